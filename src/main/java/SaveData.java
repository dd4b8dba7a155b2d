import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Persists game and player state as a single record in the "DADA" record store; load() reads
 * fields back in exactly the order save() writes them.
 */
public class SaveData
{
	public SaveData()
	{
	}

	public static void save()
	{
		byte[] savedata = null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Field order and widths here must match load() one for one; adding or moving a field
			// breaks every existing save.
			dos.writeInt(GameCanvas.menuMode);
			dos.writeInt(GameProgress.flagN);
			dos.writeInt(GameProgress.flagO);
			dos.writeBoolean(GameCanvas.flagJ);

			dos.writeInt(PlayerData.level);
			dos.writeBoolean(GameSettings.soundOn);
			dos.writeInt(GameSettings.volume);
			dos.writeInt(GameSettings.difficulty);
			dos.writeInt(PlayerData.gold);
			// write() emits only the low byte, matching readByte() in load().
			dos.write(PlayerData.state);
			dos.writeInt(PlayerData.combo);
			dos.writeInt(PlayerData.power);
			dos.writeInt(PlayerData.life);
			// Array lengths 12, 12 and 6 are fixed by the format and must equal the loops in
			// load().
			for (int i = 0; i < 12; i++)
				dos.writeInt(PlayerData.skillLevels[i]);
			for (int i = 0; i < 12; i++)
				dos.writeInt(PlayerData.skillCounts[i]);
			for (int i = 0; i < 6; i++)
				dos.writeInt(PlayerData.itemCounts[i]);

			savedata = baos.toByteArray();
			baos.close();
			dos.close();


		}
		catch (Exception ex)
		{
		}
		// If serialization threw, savedata is still null and the length access below throws, so
		// nothing is written.
		RecordStore tmpS = null;
		try
		{
			tmpS = RecordStore.openRecordStore("DADA", true);
			// The store keeps one record; record IDs start at 1, so the first save adds it and
			// later saves overwrite it.
			if (tmpS.getNumRecords() > 0)
				tmpS.setRecord(1, savedata, 0, savedata.length);
			else
				tmpS.addRecord(savedata, 0, savedata.length);
			tmpS.closeRecordStore();
			tmpS = null;
		}
		catch (Exception ex1)
		{
		}
	}

	/**
	 * Returns false when no record exists or any read fails; fields read before a failure keep
	 * their new values.
	 */
	public static boolean load()
	{
		RecordStore tmpE = null;

		try
		{
			tmpE = RecordStore.openRecordStore("DADA", true);

			if (tmpE.getNumRecords() <= 0)
				return false;
			byte[] enc = tmpE.getRecord(1);
			ByteArrayInputStream baee = new ByteArrayInputStream(enc);
			DataInputStream dee = new DataInputStream(baee);
			GameCanvas.menuMode = dee.readInt();
			GameProgress.flagN = dee.readInt();
			GameProgress.flagO = dee.readInt();
			GameCanvas.flagJ = dee.readBoolean();

			PlayerData.level = dee.readInt();
			// Stored levels of 2 or below are raised to 2.
			if (PlayerData.level <= 2)
				PlayerData.level = 2;
			GameSettings.soundOn = dee.readBoolean();
			GameSettings.volume = dee.readInt();
			GameSettings.difficulty = dee.readInt();
			PlayerData.gold = dee.readInt();
			PlayerData.state = dee.readByte();
			PlayerData.combo = dee.readInt();
			PlayerData.power = dee.readInt();
			PlayerData.life = dee.readInt();
			for (int i = 0; i < 12; i++)
				PlayerData.skillLevels[i] = dee.readInt();
			for (int i = 0; i < 12; i++)
				PlayerData.skillCounts[i] = dee.readInt();
			for (int i = 0; i < 6; i++)
				PlayerData.itemCounts[i] = dee.readInt();

			dee.close();
			tmpE.closeRecordStore();
			tmpE = null;

			return true;
		}
		catch (Exception ex)
		{
			return false;
		}

	}

}
