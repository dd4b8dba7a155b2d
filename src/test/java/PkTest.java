import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** PK: from the menu through sign-in and the fetch to the lobby, then a won and a lost round. */
public class PkTest {
	@Test
	public void aPlayerBeatsAnUploadedRecordThenLosesToIt() throws Exception {
		Emulator.menu(1); // signs in
		assertTrue((Boolean) Emulator.call(Emulator.get("XMIDlet", "mboxClient"), "a_4"));
		// The record a round of song 0 (3 keys) leaves with two misses after eight perfects: one
		// op per note of the chart the game loads, and the score those ops make.
		int[] ops = new int[notesOfSongZero()];
		// Op 2 is a miss; with indexes from 0, notes 8 and 9 are missed after eight perfects.
		ops[8] = ops[9] = 2;
		int recorded = 0;
		for (int i = 0, combo = 0; i < ops.length; i++) {
			// Eight perfects give 8*20 + 5 + 6 + 7 = 178; a miss scores 0 and resets the combo, so
			// the bonus starts again at 0.
			recorded += ops[i] == 0 ? 20 + combo * (combo / 5) : 0;
			combo = ops[i] == 0 ? combo + 1 : 0;
		}
		Emulator.upload(recorded, null, ops);
		Emulator.menu(1); // fetches user, opponent and the four lists
		Emulator.screen("LoadingScreen", 10);
		Emulator.screen("LobbyScreen", 20);
		Object[][] lists = (Object[][]) Emulator.get("GameData", "playerGrid");
		// The only upload is the player's own record, which is listed only under 高手.
		assertEquals("相近 好友 仇家 hold only others", 0, lists[0].length + lists[1].length + lists[2].length);
		assertEquals("QQ玩家", Emulator.field(lists[3][0], "playerName"));
		Emulator.key(Emulator.LEFT); // to 高手
		Emulator.key(Emulator.FIRE);
		Emulator.playRound();
		Object result = Emulator.screen("ResultScreen", 30);
		assertEquals(Byte.valueOf((byte) 0), Emulator.get("ResultScreen", "mode"));
		assertEquals("the opponent's replay", recorded, Emulator.get("MainCanvas", "score"));
		// A full round of hits must beat the record with two misses.
		assertTrue((Integer) Emulator.get("GameScreen", "score") > recorded);
		assertEquals("QQ玩家", Emulator.field(Emulator.get("GameData", "oppUserInfo"), "nickName"));
		Emulator.await("ResultScreen", "canUpload", Boolean.TRUE, 2);
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.await("ResultScreen", "mode", Byte.valueOf((byte) 2), 5);
		Thread.sleep(500);
		assertEquals("上传成功！您的排名：第1名", ((String[]) Emulator.get("MainCanvas", "uploadLines"))[0]);
		Emulator.key(Emulator.RIGHT_SOFT);
		// Beating 高手 gives 200 experience.
		Emulator.await("Player", "exp", Integer.valueOf(200), 5); // 高手 gives 200
		Emulator.screen("LobbyScreen", 20);
		assertEquals(1, Emulator.get("Settings", "tutorialCount"));

		Emulator.key(Emulator.FIRE); // the same record again, now playing badly
		// the note let pass last lies 160 ms before the final one, which is hit while it is pending
		int notes = Emulator.playRound(3, 7, 11, 15, 19, ops.length - 2);
		Emulator.screen("ResultScreen", 30);
		Emulator.await("ResultScreen", "canUpload", Boolean.FALSE, 2);
		assertEquals(recorded, Emulator.get("MainCanvas", "score"));
		assertEquals("every note judged once", 6, Emulator.get("GameScreen", "missCount"));
		// Every note that was not a miss is counted once, as perfect or good.
		assertEquals(notes - 6, (Integer) Emulator.get("GameScreen", "perfectCount")
				+ (Integer) Emulator.get("GameScreen", "goodCount"));
		// continue on a lost trial round: experience, then the full version's purchase
		Emulator.key(Emulator.LEFT_SOFT);
		// The lost round adds 70: 200 + 70 = 270.
		Emulator.await("Player", "exp", Integer.valueOf(270), 5);
		Emulator.screen("PurchaseScreen", 20);
		// A trial player who goes on is sent to the full-version offer.
		assertEquals(Byte.valueOf((byte) 6), Emulator.get("PurchaseScreen", "state"));
	}

	/** How many notes song 0 has in 3-key mode (the uploaded record's song and mode), from a round the game loads. */
	static int notesOfSongZero() throws Exception {
		Emulator.set("MainCanvas", "selectedSong", 0);
		// Key mode 0 is 3 keys. The song and mode are set before the scene so that the loaded
		// chart is the record's chart.
		Emulator.set("MainCanvas", "keyMode", (byte) 0);
		Emulator.changeScene(6);
		int notes = Emulator.notes(Emulator.screen("GameScreen", 20));
		// Returns to the menu so that callers start from there.
		Emulator.menu();
		return notes;
	}
}
