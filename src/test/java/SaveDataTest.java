/*
 * Sets player progress, the name and the volume to known values and saves them, then overwrites
 * each with another value and loads, so every assertion can pass only if that field came back from
 * the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The saved game survives a save and a load through the phone's record store. */
public class SaveDataTest {
	@Test
	public void saveThenLoadRestoresTheProgress() throws Exception {
		Emulator.start();
		Player.level = 5;
		Player.exp = 140;
		Player.bestScores[3] = 12345;
		Player.unlockFlags[2] = 1;
		Player.unlockStates[0] = 2;
		Player.playerName = "小明";
		MainCanvas.volume = 60;
		SaveData.save();

		// Each field gets a value unlike the saved one, so a field that load left alone would fail
		// its check below.
		Player.level = 2;
		Player.exp = 0;
		Player.bestScores[3] = 0;
		Player.unlockFlags[2] = 0;
		Player.unlockStates[0] = 0;
		Player.playerName = "玩家";
		MainCanvas.volume = 0;
		assertTrue(SaveData.load());

		assertEquals(5, Player.level);
		assertEquals(140, Player.exp);
		assertEquals(12345, Player.bestScores[3]);
		assertEquals(1, Player.unlockFlags[2]);
		assertEquals(2, Player.unlockStates[0]);
		assertEquals("小明", Player.playerName);
		assertEquals(60, MainCanvas.volume);
	}
}
