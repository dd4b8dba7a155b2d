import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/** The menu of a round (right soft while playing): each item leads where the code says and back. */
public class PauseMenuTest {
	@Test
	public void eachPauseMenuItemComesBackToTheRoundOrGoesOnToTheSongChoice() throws Exception {
		Emulator.start();
		RoundTest.answerSoundQuestion();
		RoundTest.key(Emulator.FIRE);
		Emulator.awaitScreen("RhythmGame");
		RoundTest.key(Emulator.LEFT_SOFT);
		RoundTest.chooseThreeKeys();
		RoundTest.key(Emulator.FIRE);
		Emulator.awaitScreen("GameScreen");
		Thread.sleep(1000);
		RoundTest.key(Emulator.RIGHT_SOFT);
		awaitMenu();

		item(1); // buy a skill level: refused while unregistered, and back
		Emulator.awaitScreen("PurchaseScreen");
		assertEquals(Byte.valueOf((byte) 5), Emulator.get("PurchaseScreen", "state"));
		RoundTest.key(Emulator.LEFT_SOFT);
		assertEquals(2, Emulator.get("Player", "level"));
		RoundTest.key(Emulator.RIGHT_SOFT);
		awaitMenu();

		item(2); // the community page, over the round
		Object page = null;
		for (int i = 0; i < 40 && !((page = Display.getDisplay(Emulator.start()).getCurrent()) instanceof Form); i++) {
			Thread.sleep(50);
		}
		assertTrue(page instanceof Form);
		DisplayAccess display = MIDletBridge.getMIDletAccess(Emulator.start()).getDisplayAccess();
		CommandUI back = (CommandUI) display.getCurrentUI().getCommandsUI().firstElement();
		display.commandAction(back.getCommand(), display.getCurrent());
		Thread.sleep(500);
		RoundTest.key(Emulator.FIRE); // "press any key to return to the game"
		awaitMenu();
		assertEquals("GameScreen", Emulator.get("MainCanvas", "currentScreen").getClass().getName());

		item(3); // sound: one step down, saved on confirm
		Emulator.awaitScreen("SoundMenu");
		Thread.sleep(300); // it takes no key in its first frame
		hold(Emulator.LEFT);
		int volume = (Integer) Emulator.get("MainCanvas", "menuMode");
		assertTrue(volume < 50);
		hold(Emulator.FIRE);
		awaitMenu();
		assertEquals(volume, Emulator.get("MainCanvas", "menuMode"));

		item(4); // help, left on its first page
		Emulator.awaitScreen("RhythmGame");
		RoundTest.key(Emulator.LEFT_SOFT);
		awaitMenu();

		item(5); // back to the song choice? no, then yes
		Emulator.await("GameScreen", "state", 6, 2);
		RoundTest.key(Emulator.RIGHT_SOFT);
		Emulator.await("GameScreen", "state", 3, 2);
		RoundTest.key(Emulator.FIRE);
		RoundTest.key(Emulator.LEFT_SOFT);
		Emulator.awaitScreen("SongSelectScreen");
	}

	/** Moves down the open menu to the item and chooses it. */
	private static void item(int index) throws Exception {
		Object round = Emulator.get("MainCanvas", "currentScreen");
		for (int i = 0; i < 6 && !Integer.valueOf(index).equals(Emulator.field(round, "menuIndex")); i++) {
			RoundTest.key(Emulator.DOWN);
		}
		RoundTest.key(Emulator.FIRE);
	}

	private static void awaitMenu() throws Exception {
		Emulator.awaitScreen("GameScreen");
		Emulator.await("GameScreen", "state", 3, 5);
		Emulator.await("GameScreen", "menuOpen", Boolean.TRUE, 5);
	}

	/** Holds a key over a frame, for the screens that read held keys. */
	private static void hold(int keyCode) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess(Emulator.start()).getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(100);
		display.keyReleased(keyCode);
		Thread.sleep(300);
	}
}
