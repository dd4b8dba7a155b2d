import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The phone hides the game (pauseApp): "按任意键返回游戏" until a key resumes where it was. */
public class PauseTest {
	/** Hides the game as the emulator does when its window is minimised, then shows it again. */
	private static void hideAndShow() throws Exception {
		MIDletAccess access = MIDletBridge.getMIDletAccess(Emulator.start());
		access.pauseApp();
		// Gives the game time to handle pauseApp before its flag and the music are read.
		Thread.sleep(600);
		assertEquals(Boolean.TRUE, Emulator.get("MainCanvas", "paused"));
		assertFalse("the music pauses", Emulator.musicPlays());
		access.startApp();
		Thread.sleep(300);
		// startApp alone does not resume; the game still waits for a key.
		assertEquals("the prompt waits for a key", Boolean.TRUE, Emulator.get("MainCanvas", "paused"));
	}

	@Test
	public void aKeyResumesTheMenuOrTheRoundWhereTheyWere() throws Exception {
		Object menu = Emulator.menu();
		Thread.sleep(1000);
		assertTrue(Emulator.musicPlays());
		hideAndShow();
		Emulator.key(Emulator.DOWN);
		assertEquals(Boolean.FALSE, Emulator.get("MainCanvas", "paused"));
		// The key that resumes is swallowed, so the selection stays on item 0.
		assertEquals("the resuming key does not act", 0, Emulator.field(menu, "selectedIndex"));
		// The same menu object comes back, not a rebuilt one.
		assertSame(menu, Emulator.menu());
		Thread.sleep(1000);
		assertTrue(Emulator.musicPlays());
		// Only a key after the resume moves the selection.
		Emulator.key(Emulator.DOWN);
		Thread.sleep(500);
		assertEquals(1, Emulator.field(menu, "selectedIndex"));

		Object round = Emulator.play();
		Thread.sleep(1500);
		hideAndShow();
		// Any key resumes, a lane key included.
		Emulator.key('5');
		assertEquals(Boolean.FALSE, Emulator.get("MainCanvas", "paused"));
		// A round comes back in its pause menu.
		Emulator.await("GameScreen", "state", Integer.valueOf(3), 5);
		assertSame(round, Emulator.get("MainCanvas", "currentScreen"));
		assertTrue(Emulator.musicPlays());
	}
}
