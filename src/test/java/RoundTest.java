import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A single-player round as a player plays it: from the menu through the tutorial, the key mode and
 * the song choice, by the chart's notes and the lane keys, to the counted-up result, saved with its
 * experience and song unlocks, and still there when the game is started again.
 */
public class RoundTest {
	@Test
	public void aRoundFromTheMenuEndsInASavedResultThatARestartKeeps() throws Exception {
		File home = Files.createTempDirectory("round").toFile();
		Emulator.restart(home);
		answerSoundQuestion();
		// Menu item 1 signs the player in, so that the score can be uploaded for experience.
		Object menu = Emulator.awaitScreen("GameScreen2");
		key(Emulator.DOWN);
		await(menu, "selectedIndex", 1);
		key(Emulator.FIRE);
		for (int i = 0; i < 40 && Emulator.get("com.tencent.mbox.MBoxClient", "current") == null; i++) {
			Thread.sleep(50);
		}
		key(Emulator.UP);
		await(menu, "selectedIndex", 0);
		key(Emulator.FIRE);
		Emulator.awaitScreen("RhythmGame");
		key(Emulator.LEFT_SOFT); // skips the tutorial
		chooseThreeKeys();
		key(Emulator.FIRE);

		Object round = Emulator.awaitScreen("GameScreen");
		long[] times = (long[]) Emulator.field(round, "noteTimes");
		int notes = 0;
		while (times[notes] < Long.MAX_VALUE) {
			notes++;
		}
		awaitJudged(round, 0); // let pass: a miss
		Emulator.tap('8'); // the power gauge is empty: no fever
		hit(round, 1, 150); // late: good
		int score = 5, combo = 1, gauge = 1;
		boolean fever = false;
		for (int n = 2; n < notes; n++) {
			hit(round, n, 0);
			score += 20 + combo * (combo / 5);
			combo += fever ? 2 : 1;
			if (!fever && gauge++ == 40) { // the 41st hit fills the gauge
				assertEquals(Boolean.FALSE, Emulator.get("GameScreen", "feverActive"));
				Emulator.tap('8'); // fever: the combo goes up 2 a note at skill level 1
				Emulator.await("GameScreen", "feverActive", Boolean.TRUE, 2);
				fever = true;
			}
		}
		assertTrue(fever);
		assertEquals(score, Emulator.get("GameScreen", "score"));

		Object result = Emulator.awaitScreen("ConfirmFlags");
		await(result, "animDone", true);
		String[] shown = { "shownWins", "shownLosses", "shownDraws", "shownStreak", "winRate", "shownScore" };
		int[] counts = { notes - 2, 1, 1, combo, (notes - 1) * 100 / notes, score };
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], counts[i], Emulator.get("ConfirmFlags", shown[i]));
		}
		key(Emulator.LEFT_SOFT); // upload
		for (int i = 0; i < 40 && Emulator.get("MainCanvas", "uploadLines") == null; i++) {
			Thread.sleep(50);
		}
		key(Emulator.RIGHT_SOFT);
		key(Emulator.RIGHT_SOFT); // saves, with the experience dialog
		Emulator.awaitScreen("SongSelectScreen");
		for (int i = 0; i < 100 && ((int[]) Emulator.get("Player", "unlockStates"))[0] != 2; i++) {
			Thread.sleep(50); // the song-unlock dialog
		}
		assertSaved(score);

		Emulator.restart(home);
		Emulator.await("GameScreen2", "screenState", Byte.valueOf((byte) 6), 20);
		assertSaved(score);
		assertEquals(50, Emulator.get("MainCanvas", "menuMode")); // the volume
		answerSoundQuestion();
		key(Emulator.FIRE); // the tutorial was seen: straight to the key mode
		Object songs = chooseThreeKeys();
		assertEquals(0, Emulator.field(songs, "slotZeroIndex")); // shows the best score of song 0
	}

	private static void assertSaved(int score) throws Exception {
		assertEquals(score, ((int[]) Emulator.get("Player", "bestScores"))[0]);
		int[] playable = (int[]) Emulator.get("Player", "unlockFlags");
		assertEquals("1110", "" + playable[0] + playable[1] + playable[2] + playable[3]);
		assertEquals(2, ((int[]) Emulator.get("Player", "unlockStates"))[0]);
		assertEquals(70, Emulator.get("Player", "exp"));
		assertEquals(Boolean.TRUE, Emulator.get("MainCanvas", "flagJ")); // tutorial seen
	}

	/** A key as a player presses it, with a pause for the game to take it. */
	static void key(int keyCode) throws Exception {
		Emulator.tap(keyCode);
		Thread.sleep(300);
	}

	static void answerSoundQuestion() throws Exception {
		Emulator.await("GameScreen2", "screenState", Byte.valueOf((byte) 6), 20);
		Thread.sleep(500);
		key(Emulator.LEFT_SOFT);
		Emulator.await("GameScreen2", "screenState", Byte.valueOf((byte) 2), 20);
		await(Emulator.awaitScreen("GameScreen2"), "menuMode", (byte) 1); // the menu is in
	}

	/** Waits up to 10 s for a field of one of the game's objects to hold the value. */
	static void await(Object object, String field, Object value) throws Exception {
		for (int i = 0; i < 200 && !value.equals(Emulator.field(object, field)); i++) {
			Thread.sleep(50);
		}
		assertEquals(field, value, Emulator.field(object, field));
	}

	/** On the key-mode screen: 3 keys (4, 5, 6); returns the song choice it leads to. */
	static Object chooseThreeKeys() throws Exception {
		await(Emulator.awaitScreen("ModeSelectScreen"), "introShowing", false);
		assertEquals(Byte.valueOf((byte) 0), Emulator.get("MainCanvas", "soundFlag"));
		key(Emulator.FIRE);
		return Emulator.awaitScreen("SongSelectScreen");
	}

	/** Presses the lane key of the note so that the game judges it late ms after its time (±20). */
	static void hit(Object round, int note, int late) throws Exception {
		long at = ((long[]) Emulator.field(round, "noteTimes"))[note] + late;
		int lane = ((byte[]) Emulator.field(round, "noteLanes"))[note];
		// The game judges a press in its next frame, 40 ms after the one seen here.
		for (int i = 0; i < 10000 && (Long) Emulator.field(round, "currentTime") < at - 60; i++) {
			Thread.sleep(2);
		}
		Emulator.tap('0' + ((int[]) Emulator.get("GameScreen", "laneOrder"))[lane]);
		awaitJudged(round, note);
	}

	static void awaitJudged(Object round, int note) throws Exception {
		for (int i = 0; i < 200 && !((boolean[]) Emulator.field(round, "noteDone"))[note]; i++) {
			Thread.sleep(5);
		}
	}
}
