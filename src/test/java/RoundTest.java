import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A single-player round as a player plays it: from the menu through the tutorial, the key mode and
 * the song choice, by the chart's notes and the lane keys, to the counted-up result, uploaded with
 * its record, saved with its experience and song unlocks, and still there when the game is started
 * again.
 */
public class RoundTest {
	@Test
	public void aRoundFromTheMenuEndsInASavedResultThatARestartKeeps() throws Exception {
		// A fresh directory starts with an empty record store; restarting on the same directory
		// shows what was saved.
		File home = Files.createTempDirectory("round").toFile();
		Emulator.restart(home);
		// Menu item 1 signs the player in, so that the score can be uploaded for experience.
		Emulator.menu(1);
		Object client = Emulator.get("XMIDlet", "mboxClient");
		// a_4 is called only after the client has signed in.
		Emulator.until("the sign-in", 2, () -> Emulator.get("com.tencent.mbox.MBoxClient", "current") != null);
		assertTrue((Boolean) Emulator.call(client, "a_4"));
		Emulator.menu(0);
		Emulator.screen("HelpScreen", 20);
		Emulator.key(Emulator.LEFT_SOFT); // skips the tutorial
		chooseThreeKeys();
		Emulator.key(Emulator.FIRE);

		Object round = Emulator.screen("GameScreen", 20);
		int notes = Emulator.notes(round);
		awaitJudged(round, 0); // let pass: a miss
		// With an empty gauge the fever key does nothing and adds no op.
		Emulator.key('8'); // the power gauge is empty: no fever
		// Late by 150 ms is good: 5 points and combo 1.
		hit(round, 1, 150); // late: good
		int score = 5, combo = 1, gauge = 1;
		StringBuilder ops = new StringBuilder("2|1|"); // the record: one op per note, fever's start (3) after its note
		boolean fever = false;
		for (int n = 2; n < notes; n++) {
			hit(round, n, 0);
			// The bonus comes from the combo before this hit.
			score += 20 + combo * (combo / 5);
			// During fever at skill level 1 the combo rises by 2 a note.
			combo += fever ? 2 : 1;
			ops.append("0|");
			// gauge counts hits with the good one included, so the post-increment check is true on
			// the 41st hit.
			if (!fever && gauge++ == 40) { // the 41st hit fills the gauge
				assertEquals(Boolean.FALSE, Emulator.get("GameScreen", "feverActive"));
				Emulator.key('8'); // fever: the combo goes up 2 a note at skill level 1
				Emulator.await("GameScreen", "feverActive", Boolean.TRUE, 2);
				ops.append("3|");
				fever = true;
			}
		}
		assertTrue(fever);
		assertEquals(score, Emulator.get("GameScreen", "score"));

		Object result = Emulator.screen("ResultScreen", 30);
		Emulator.await(result, "animDone", true, 20);
		String[] shown = { "shownPerfect", "shownGood", "shownMisses", "shownMaxCombo", "hitRate", "shownScore" };
		// Integer percent: with 120 notes, 119 * 100 / 120 gives 99.
		int[] counts = { notes - 2, 1, 1, combo, (notes - 1) * 100 / notes, score };
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], counts[i], Emulator.get("ResultScreen", shown[i]));
		}
		Emulator.key(Emulator.LEFT_SOFT); // upload
		// uploadLines is set when the server's reply arrives.
		Emulator.until("the reply to the upload", 2, () -> Emulator.get("MainCanvas", "uploadLines") != null);
		assertEquals(Byte.valueOf((byte) 2), Emulator.get("ResultScreen", "mode"));
		assertEquals("上传成功！您的排名：第1名", ((String[]) Emulator.get("MainCanvas", "uploadLines"))[0]);
		// score|song|mode|level| and the ops
		assertEquals(score + "|0|0|2|" + ops, Emulator.get("MainCanvas", "gameInfo"));
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.await("ResultScreen", "mode", Byte.valueOf((byte) 1), 5);
		Emulator.key(Emulator.RIGHT_SOFT); // saves, with the experience dialog
		Emulator.screen("SongSelectScreen", 20);
		// the song-unlock dialog
		Emulator.until("the song-unlock dialog", 5, () -> ((int[]) Emulator.get("Player", "unlockStates"))[0] == 2);
		assertSaved(score);

		Emulator.restart(home);
		// Screen state 6 is the point where the title screen takes keys.
		Emulator.await("TitleScreen", "screenState", Byte.valueOf((byte) 6), 20);
		assertSaved(score);
		assertEquals(50, Emulator.get("MainCanvas", "volume")); // the volume
		Emulator.menu(0); // the tutorial was seen: straight to the key mode
		Object songs = chooseThreeKeys();
		assertEquals(0, Emulator.field(songs, "slotZeroIndex")); // shows the best score of song 0
	}

	private static void assertSaved(int score) throws Exception {
		assertEquals(score, ((int[]) Emulator.get("Player", "bestScores"))[0]);
		int[] playable = (int[]) Emulator.get("Player", "unlockFlags");
		// Songs 0 to 2 playable and song 3 locked.
		assertEquals("1110", "" + playable[0] + playable[1] + playable[2] + playable[3]);
		assertEquals(2, ((int[]) Emulator.get("Player", "unlockStates"))[0]);
		// A single round gives 70 experience.
		assertEquals(70, Emulator.get("Player", "exp"));
		assertEquals(Boolean.TRUE, Emulator.get("MainCanvas", "tutorialSeen")); // tutorial seen
	}

	/** On the key-mode screen: 3 keys (4, 5, 6); returns the song choice it leads to. */
	private static Object chooseThreeKeys() throws Exception {
		Emulator.await(Emulator.screen("ModeSelectScreen", 20), "introShowing", false, 20);
		assertEquals(Byte.valueOf((byte) 0), Emulator.get("MainCanvas", "keyMode"));
		Emulator.key(Emulator.FIRE);
		return Emulator.screen("SongSelectScreen", 20);
	}

	/** Presses the lane key of the note so that the game judges it late ms after its time (±20). */
	static void hit(Object round, int note, int late) throws Exception {
		long at = ((long[]) Emulator.field(round, "noteTimes"))[note] + late;
		int lane = ((byte[]) Emulator.field(round, "noteLanes"))[note];
		// The game judges a press in its next frame, 40 ms after the one seen here.
		Emulator.until("the time to hit note " + note, 20, () -> (Long) Emulator.field(round, "currentTime") >= at - 60);
		// The digit key for the lane comes from the round's laneOrder.
		Emulator.key('0' + ((int[]) Emulator.get("GameScreen", "laneOrder"))[lane]);
		awaitJudged(round, note);
	}

	static void awaitJudged(Object round, int note) throws Exception {
		Emulator.until("note " + note + " judged", 20, () -> ((boolean[]) Emulator.field(round, "noteDone"))[note]);
	}
}
