/*
 * Renders text with a bitmap font read from a resource file, plotting each glyph pixel by pixel on
 * an LCDUI Graphics. loadFont fills a static Hashtable that maps one-character strings to 1-bit
 * glyph bitmaps. Because the table is static, the latest load serves every instance, and it must
 * run before any draw call. drawString, drawBordered and the wrapped variants look up each
 * character through getGlyph and pass the bitmap to drawGlyph, which draws nothing for characters
 * the font lacks. wrapText breaks text into lines on a fixed width of 12 pixels per character.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class BitmapFont
{
	/**
	 * Keyed by one-character String; each value holds glyphSize rows of ((glyphSize-1)/8)+1 bytes.
	 */
	private static Hashtable glyphs;
	private static int glyphSize = 12;
	private byte spacingX;
	private byte spacingY;

	public BitmapFont()
	{
	}

	public void setSpacing(int x, int y)
	{
		spacingX = (byte) x;
		spacingY = (byte) y;
	}

	public void loadFont(String path) throws IOException
	{
		InputStream fontfile = path.getClass().getResourceAsStream(path);

		DataInputStream in = new DataInputStream(fontfile);

		// Resource layout is one byte giving bytes per glyph, an int glyph count, then for each
		// glyph a UTF key followed by that many bitmap bytes; a stream that ends early throws
		// EOFException out of loadFont.
		byte len = in.readByte();
		int size = in.readInt();
		byte[][] glyphData = new byte[size][len];
		glyphs = new Hashtable(size);

		String key;
		for (int glyph = 0; glyph < size; glyph++) {
			key = in.readUTF();
			for (int i = 0; i < glyphData[glyph].length; i++) //读取glyph数据并写入缓冲区
				glyphData[glyph][i] = in.readByte();

			// A repeated key replaces the earlier glyph.
			glyphs.put(key, glyphData[glyph]);

		}

		in.close();
		in = null;
		fontfile = null;
	}

	private byte[] getGlyph(Object c) {
		if (glyphs.containsKey(c))
			return (byte[]) glyphs.get(c);
		else
			return null;
	}

	public void drawString(String str, Graphics g, int X, int Y, int color,
		int mode) {

		int penX = X;
		int penY = Y;

		// Mode 0 draws left to right using spacingX, mode 1 top to bottom using spacingY; any
		// other mode draws nothing.
		switch (mode) {
		case 0:
			for (int i = 0; i < str.length(); i++) //依次读取string中的char数据, 并计算偏移offset
			{
				// Printable ASCII other than space advances (12>>1)+3 = 9 pixels plus spacing, and
				// anything else, including space, advances the full 12. For "A中" at X=0 with
				// spacingX 1, A draws at 0, 中 at 10, and the pen ends at 23.
				if (str.charAt(i) >= 33 && str.charAt(i) <= 126) //如果是英文标点字符，则使用窄字型显示
				{
					drawGlyph(getGlyph(str.substring(i, i + 1)), g, penX, penY,
						color);
					penX += ( (glyphSize >> 1) + 3 + spacingX);
				} else //否则， 认为是2byte 字符 (中文 、日语)
				{
					drawGlyph(getGlyph(str.substring(i, i + 1)), g, penX, penY,
						color);
					penX += (glyphSize + spacingX);
				}
			}
			break;
		case 1:
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) >= 33 && str.charAt(i) <= 126) //如果是英文标点字符，则使用窄字型显示
				{
					drawGlyph(getGlyph(str.substring(i, i + 1)), g, penX, penY,
						color);
					penY += ( (glyphSize >> 1) + 3 + spacingY);
				} else {
					drawGlyph(getGlyph(str.substring(i, i + 1)), g, penX, penY,
						color);
					penY += (glyphSize + spacingY);
				}
			}
			break;
		}
	}

	public void drawBordered(String str, Graphics g, int X, int Y, int color,
		int edgeColor) {
		byte[] glyphBytes = null;
		// Each character advances a full glyphSize whatever its width or the spacing; the four
		// edgeColor copies offset by one pixel go first so the final draw in color lands on top.
		for (int i = 0; i < str.length(); i++) { //依次读取string, 在5个位置各画一次，形成边框
			glyphBytes = getGlyph(str.substring(i, i + 1));
			drawGlyph(glyphBytes, g, X + i * glyphSize + 1, Y, edgeColor);
			drawGlyph(glyphBytes, g, X + i * glyphSize - 1, Y, edgeColor);
			drawGlyph(glyphBytes, g, X + i * glyphSize, Y + 1, edgeColor);
			drawGlyph(glyphBytes, g, X + i * glyphSize, Y - 1, edgeColor);

			drawGlyph(glyphBytes, g, X + i * glyphSize, Y, color);
		}
	}

	// missing glyphs are left blank
	private void drawMissing(Graphics g, int dstX, int dstY) {
	}

	private void drawGlyph(byte[] buffer, Graphics g, int dstX, int dstY,
						   int color) {
		if (buffer != null) {
			// With glyphSize 12 this is 2 bytes per row, so each glyph buffer needs at least 24
			// bytes; bits run most significant first, so 0x80 is the leftmost pixel of each byte.
			int bytesPerRow = ( (glyphSize - 1) / 8) + 1;
			g.setColor(color);
			for (int y = 0; y < glyphSize; ++y) {
				for (int x = 0; x < bytesPerRow; ++x) {
					for (int b = 0; b < 8; ++b)
						if ( (buffer[y * bytesPerRow + x] & (0x80 >> b)) != 0) {
							// Equal endpoints make drawLine plot a single pixel.
							g.drawLine(dstX + x * 8 + b, dstY + y, dstX + x * 8 + b,
								dstY + y);
						}
				}
			}
		} else
			drawMissing(g, dstX, dstY);
	}

	/**
	 * Each character counts as 12 pixels; when the running width reaches lineLength the line ends
	 * before the current character, and a newline ends a line and is dropped. With lineLength 36
	 * the first line takes 2 characters and later ones 3, because the width restarts at 0 although
	 * the breaking character moves to the next line. Empty text gives an empty array.
	 */
	public static String[] wrapText(String text, int lineLength) {
		int preStart = 0;
		int index = 0;
		int pos = 0;
		int count = 0;
		int linecount = 0;
		String[] strArray = new String[text.length() + 1];

		for (int i = 0; i < text.length(); i++) {
			pos += 12;

			if (pos >= lineLength || text.charAt(i) == '\n') {
				index = i;
				strArray[count] = new String(text.substring(preStart, index));
				preStart = i;
				if (text.charAt(i) == '\n')
					preStart++;

				linecount++;
				pos = 0;
				count++;
			}
		}

		// Text after the last break becomes the final line; with no break at all it is the whole
		// text.
		if (index < text.length()) {
			if (text.charAt(index) == '\n')
				index++;
			strArray[count] = new String(text.substring(index, text.length()));
			count++;
		}

		String[] strArray2 = new String[count];
		for (int i = 0; i < count; i++) {
			strArray2[i] = strArray[i];
		}

		return strArray2;
	}

	public void drawWrapped(String text, Graphics g, int X, int Y, int color,
		int lineLength, int lineSpace) {
		if (text == null)
			return;
		String[] strArray = null;
		strArray = wrapText(text, lineLength);
		// The first line is indented by 12 pixels, and lines sit 12 + lineSpace apart; a null text
		// draws nothing.
		for (int i = 0; i < strArray.length; i++) {
			if (i == 0)
				drawString(strArray[i], g, X + 12, Y + i * (12 + lineSpace), color,
					0);
			else
				drawString(strArray[i], g, X, Y + i * (12 + lineSpace), color, 0);
		}
	}

	public void drawWrappedBordered(String text, Graphics g, int X, int Y,
									int color, int edgecolor, int lineLength, int lineSpace) {
		if (text == null)
			return;
		String[] strArray = null;
		strArray = wrapText(text, lineLength);
		for (int i = 0; i < strArray.length; i++) {
			if (i == 0)
				drawBordered(strArray[i], g, X + 12, Y + i * (12 + lineSpace),
					color, edgecolor);
			else
				drawBordered(strArray[i], g, X, Y + i * (12 + lineSpace), color,
					edgecolor);
		}
	}

}
