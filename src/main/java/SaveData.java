/*
 * Persists settings and player progress as one record in the record store "DADA". save serializes
 * static fields of MainCanvas, Settings and Player through a DataOutputStream and writes them to
 * record 1, adding that record on the first save. load reads the same fields back in the same
 * order. Both methods must list the fields in identical order and counts, or stored records are
 * misread.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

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
			dos.writeInt(MainCanvas.volume);
			dos.writeInt(Settings.tutorialCount);
			dos.writeInt(Settings.smsSentCount);
			dos.writeBoolean(MainCanvas.tutorialSeen);

			dos.writeInt(Player.level);
			dos.writeBoolean(Settings.registered);
			dos.writeInt(Player.exp);
			// Only the low 8 bits are written and load reads them as a signed byte, so keyMode
			// round-trips only within -128..127.
			dos.write(MainCanvas.keyMode);
			for (int i = 0; i < 12; i++)
				dos.writeInt(Player.bestScores[i]);
			for (int i = 0; i < 12; i++)
				dos.writeInt(Player.unlockFlags[i]);
			for (int i = 0; i < 6; i++)
				dos.writeInt(Player.unlockStates[i]);
			dos.writeUTF(Player.playerName);

			savedata = baos.toByteArray();
			baos.close();
			dos.close();


		}
		catch (Exception ex)
		{
		}
		// If serialization failed, savedata is still null, savedata.length throws, and the catch
		// leaves the store untouched.
		RecordStore tmpS = null;
		try
		{
			tmpS = RecordStore.openRecordStore("DADA", true);
			// The first record added to a fresh store gets ID 1, which setRecord and getRecord
			// then address.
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

	public static boolean load()
	{
		RecordStore tmpE = null;

		try
		{
			// Opening with create set to true makes an empty store on first run, which returns
			// false below.
			tmpE = RecordStore.openRecordStore("DADA", true);

			if (tmpE.getNumRecords() <= 0)
			{
				tmpE.closeRecordStore();
				return false;
			}
			byte[] enc = tmpE.getRecord(1);
			ByteArrayInputStream baee = new ByteArrayInputStream(enc);
			DataInputStream dee = new DataInputStream(baee);
			MainCanvas.volume = dee.readInt();
			Settings.tutorialCount = dee.readInt();
			Settings.smsSentCount = dee.readInt();
			MainCanvas.tutorialSeen = dee.readBoolean();

			Player.level = dee.readInt();
			// Levels at or below 2 are raised to 2.
			if (Player.level <= 2)
				Player.level = 2;
			Settings.registered = dee.readBoolean();
			Player.exp = dee.readInt();
			MainCanvas.keyMode = dee.readByte();
			for (int i = 0; i < 12; i++)
				Player.bestScores[i] = dee.readInt();
			for (int i = 0; i < 12; i++)
				Player.unlockFlags[i] = dee.readInt();
			for (int i = 0; i < 6; i++)
				Player.unlockStates[i] = dee.readInt();
			Player.playerName = dee.readUTF();

			dee.close();
			tmpE.closeRecordStore();
			tmpE = null;

			return true;
		}
		catch (Exception ex)
		{
			// Fields read before the exception keep their new values even though load reports
			// failure.
			return false;
		}

	}

}
