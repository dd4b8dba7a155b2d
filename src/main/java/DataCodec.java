/*
 * Encodes and decodes pipe-separated game data. buildInfo writes level, stage, sex, flagN and each
 * equipment value into MainCanvas.gameInfo, with every field followed by '|'. parseHead and
 * parseItems read such strings back: cutField takes the part before or after a given separator,
 * and split and toShorts turn it into numbers.
 */
import java.util.Vector;

public class DataCodec
{
	public DataCodec()
	{
	}

	public static void buildInfo(int level, int stage, byte sex,int flagN, Vector equipments)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(level).append("|");
		sb.append(stage).append("|");
		sb.append(sex).append("|");
		sb.append(flagN).append("|");
		for (int i = 0; i < equipments.size(); i++)
		{
			sb.append(((ByteBox) equipments.elementAt(i)).getValue()).append("|");
		}
		MainCanvas.gameInfo = sb.toString();
	}

	public static Vector parseItems(String data)
	{
		Vector vector = new Vector();
		// Drops the first field, so "a|7|9|" leaves "7|9|", which becomes ByteBoxes 7 and 9;
		// values are cut to 8 bits.
		String info = DataCodec.cutField(data, '|', 1, 1);
		short equips[] = toShorts(split(info, '|'));
		for (int i = 0; i < equips.length; i++)
		{
			vector.addElement(new ByteBox((byte) equips[i]));
		}
		System.out.println("downloadQQ()_info="+info);
		return vector;

	}

	public static int[] parseHead(String msg)
	{
		int[] hInfo = new int[4];
		// Keeps the text before the fourth '|', so "3|5|0|1|7|" yields {3,5,0,1}.
		String info = cutField(msg, '|', 4, 0);
		String fields[] = split(info, '|');
		for (int i = 0; i < hInfo.length; i++)
			hInfo[i] = Integer.parseInt(fields[i]);
		System.out.println("getHead()_info="+info);
		return hInfo;
	}

	public static String[] split(String source, char pattern)
	{
		int len = 0;
		int i, preIndex;
		// Counts each separator plus a final unterminated piece, so "1|2|" and "1|2" both give two
		// strings, "1||2" gives an empty middle one, and an empty source gives none.
		for (i = 0; i < source.length(); i++)
		{
			if (source.charAt(i) == pattern ||
				i == (source.length() - 1))
				len++;
		}
		String[] strRet = new String[len];
		for (i = 0, preIndex = 0, len = 0; i < source.length(); i++)
		{
			if (source.charAt(i) == pattern)
			{
				strRet[len] = source.substring(preIndex, i);
				preIndex = i + 1;
				len++;
			}
			if (i == source.length() - 1 && source.charAt(i) != pattern)
				strRet[len++] = source.substring(preIndex, source.length());
		}
		return strRet;
	}

	public static short[] toShorts(String str[])
	{
		short values[] = new short[str.length];
		for (int i = 0; i < values.length; i++)
			values[i] = (short) Integer.parseInt(str[i]);
		return values;
	}

	public static String cutField(String from, char pattern, int fields,int cutModel)
	{
		// Mode 0 returns the text before the fields-th separator and any other mode the text after
		// it; with fewer separators the whole input comes back unchanged.
		int separators = 0;
		for (int i = 0; i < from.length(); i++)
			if (from.charAt(i) == pattern)
			{
				separators++;
				if (separators == fields)
				{
					String retStr = null;
					switch (cutModel)
					{
						case 0:
							retStr = from.substring(0, i);
							break;
						default:
							retStr = from.substring(i + 1);
							break;
					}
					return retStr;
				}
			}
		System.out.println("fileter_Error"+from);
		return from;
	}

}
