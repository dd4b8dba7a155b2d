import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 5, upload: a played round goes up with its record, the reply and the reward follow. */
public class UploadTest {
	@Test
	public void leftSoftUploadsTheRoundAndShowsTheRankThenTheReward() throws Exception {
		Emulator.menu(1); // not signed in yet: the PK item signs in
		Object client = Emulator.get("XMIDlet", "mboxClient");
		assertTrue((Boolean) Emulator.call(client, "a_4"));
		Emulator.play();
		int notes = Emulator.playRound(8, 9);
		Emulator.await(Emulator.screen("ConfirmFlags", 30), "animDone", true, 20);
		int score = (Integer) Emulator.get("GameScreen", "score");
		Emulator.key(Emulator.LEFT_SOFT);
		Thread.sleep(1000);
		assertEquals(Byte.valueOf((byte) 2), Emulator.get("ConfirmFlags", "mode"));
		assertEquals("上传成功！您的排名：第1名", ((String[]) Emulator.get("MainCanvas", "uploadLines"))[0]);
		// score|song|mode|level| and one op per note: the two left out are misses (2)
		String[] record = ((String) Emulator.get("MainCanvas", "playerName")).split("\\|");
		assertEquals(score + "|0|0|2", record[0] + "|" + record[1] + "|" + record[2] + "|" + record[3]);
		assertEquals(4 + notes, record.length);
		for (int i = 0; i < notes; i++) {
			assertEquals("op " + i, i == 8 || i == 9, record[4 + i].equals("2"));
		}
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.await("ConfirmFlags", "mode", Byte.valueOf((byte) 1), 5);
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.await("Player", "exp", Integer.valueOf(70), 5);
		Emulator.screen("SongSelectScreen", 20);
	}
}
