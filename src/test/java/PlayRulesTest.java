import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The judging of a round against the song clock: early hits, a press too early to count, notes let
 * pass, the combo they break, and the life they cost down to the game over, which opens the pause
 * menu rather than the result.
 */
public class PlayRulesTest {
	@Test
	public void missesCostLifeDownToAGameOverThatOpensThePauseMenu() throws Exception {
		Object round = Emulator.play();

		// Good gives 5 points, combo 1, and 2 life (50 to 52).
		RoundTest.hit(round, 0, -150); // early, inside the window: good
		assertRound(round, 5, 1, 52, 0);
		// Perfect gives 20 points and another 2 life.
		RoundTest.hit(round, 1, -60); // perfect, early enough to leave time for the next note
		assertRound(round, 25, 2, 54, 0);
		// 200 to 250 ms early the press is a miss: no points, the combo broken, 6 life gone.
		RoundTest.hit(round, 2, -225);
		assertRound(round, 25, 0, 48, 1);
		// Notes let pass cost 6 life each until a miss at 20 or less empties it.
		int[] life = { 42, 36, 30, 24, 18, 0 };
		for (int i = 0; i < life.length; i++) {
			RoundTest.awaitJudged(round, 3 + i);
			assertRound(round, 25, 0, life[i], 2 + i);
		}
		Emulator.await("GameScreen", "state", 3, 5);
		assertEquals(Boolean.TRUE, Emulator.get("GameScreen", "menuOpen"));
		// The game over puts life back to 50.
		assertEquals(50, Emulator.get("GameScreen", "life")); // for a restart from the menu
		assertEquals("GameScreen", Emulator.get("MainCanvas", "currentScreen").getClass().getName());
	}

	private static void assertRound(Object round, int score, int combo, int life, int misses) throws Exception {
		// Lets a frame pass so the values are updated.
		Thread.sleep(20);
		assertEquals(score, Emulator.get("GameScreen", "score"));
		assertEquals(combo, Emulator.field(round, "combo"));
		// A life of 0 is not checked, because the game over already puts it back to 50.
		if (life > 0) {
			assertEquals(life, Emulator.get("GameScreen", "life"));
		}
		assertEquals(misses, Emulator.get("GameScreen", "missCount"));
	}
}
