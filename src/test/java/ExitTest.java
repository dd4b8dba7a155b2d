import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit (menu item 10): the yes/no question; no keeps the menu, yes ends the MIDlet. */
public class ExitTest {
	@Test
	public void noGoesBackToTheMenuAndYesEndsTheMidlet() throws Exception {
		Emulator.menu(10);
		// State 9 is the exit question.
		Emulator.await("TitleScreen", "screenState", Byte.valueOf((byte) 9), 5);
		// RIGHT_SOFT answers no; LEFT_SOFT below answers yes.
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.await("TitleScreen", "screenState", Byte.valueOf((byte) 2), 5);
		assertEquals(Boolean.FALSE, Emulator.get("XMIDlet", "quitRequested"));

		Emulator.menu(10);
		Emulator.await("TitleScreen", "screenState", Byte.valueOf((byte) 9), 5);
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.await("XMIDlet", "quitRequested", Boolean.TRUE, 5);
		// The emulator has let the game go and shows its own MIDlet list again.
		Thread.sleep(500);
		// start() still returns the ended game, since midlet is kept; the emulator's current
		// MIDlet is another one.
		assertNotSame(Emulator.start(), MIDletBridge.getCurrentMIDlet());
		assertNull("the game loop has stopped", Emulator.get("XMIDlet", "screen"));
	}
}
