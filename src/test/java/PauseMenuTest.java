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
		Emulator.play();
		// The round gets a second to start before the right soft key opens its menu.
		Thread.sleep(1000);
		Emulator.key(Emulator.RIGHT_SOFT);
		awaitMenu();

		// Menu items count from 1 here; item() presses down until the round's menuIndex equals
		// this number.
		item(1); // buy a skill level: refused while unregistered, and back
		Emulator.screen("PurchaseScreen", 20);
		// State 5 is the refusal shown to an unregistered player.
		assertEquals(Byte.valueOf((byte) 5), Emulator.get("PurchaseScreen", "state"));
		Emulator.key(Emulator.LEFT_SOFT);
		// The refused purchase leaves the skill level as it was.
		assertEquals(2, Emulator.get("Player", "level"));
		Emulator.key(Emulator.RIGHT_SOFT);
		awaitMenu();

		item(2); // the community page, over the round
		Display phone = Display.getDisplay(Emulator.start());
		Emulator.until("the community page", 2, () -> phone.getCurrent() instanceof Form);
		DisplayAccess display = MIDletBridge.getMIDletAccess(Emulator.start()).getDisplayAccess();
		// This assumes the community page's first command is its back command.
		CommandUI back = (CommandUI) display.getCurrentUI().getCommandsUI().firstElement();
		// The command goes to the emulator's display the way a soft key press under it would.
		display.commandAction(back.getCommand(), display.getCurrent());
		Thread.sleep(500);
		// Showing the canvas again leaves the game paused, so this key only resumes it, and the
		// round comes back in its menu.
		Emulator.key(Emulator.FIRE); // "press any key to return to the game"
		awaitMenu();
		assertEquals("GameScreen", Emulator.get("MainCanvas", "currentScreen").getClass().getName());

		item(3); // sound: one step down, saved on confirm
		Emulator.screen("SoundMenu", 20);
		Thread.sleep(300); // it takes no key in its first frame
		Emulator.key(Emulator.LEFT);
		int volume = (Integer) Emulator.get("MainCanvas", "volume");
		// The volume starts at 50, so one step left must give less.
		assertTrue(volume < 50);
		Emulator.key(Emulator.FIRE);
		awaitMenu();
		// Confirming keeps the lowered value.
		assertEquals(volume, Emulator.get("MainCanvas", "volume"));

		item(4); // help, left on its first page, goes back to the round
		Object help = Emulator.screen("HelpScreen", 20);
		assertEquals(1, Emulator.field(help, "scene"));
		Emulator.key(Emulator.LEFT_SOFT);
		awaitMenu();
		// Scene 6 is the round's scene, the one a round is loaded in.
		assertEquals(6, Emulator.get("MainCanvas", "sceneId"));

		item(5); // back to the song choice? no, then yes
		Emulator.await("GameScreen", "state", 6, 2);
		Emulator.key(Emulator.RIGHT_SOFT);
		// Answering no returns to the open menu (state 3) with item 5 still selected, so FIRE asks
		// again and left soft answers yes.
		Emulator.await("GameScreen", "state", 3, 2);
		Emulator.key(Emulator.FIRE);
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.screen("SongSelectScreen", 20);
	}

	/** Moves down the open menu to the item and chooses it. */
	private static void item(int index) throws Exception {
		Object round = Emulator.get("MainCanvas", "currentScreen");
		// At most six presses, so an index the menu never reaches fails on the screen check
		// instead of looping.
		for (int i = 0; i < 6 && !Integer.valueOf(index).equals(Emulator.field(round, "menuIndex")); i++) {
			Emulator.key(Emulator.DOWN);
		}
		Emulator.key(Emulator.FIRE);
	}

	private static void awaitMenu() throws Exception {
		Emulator.screen("GameScreen", 20);
		// State 3 with menuOpen set is the round's pause menu.
		Emulator.await("GameScreen", "state", 3, 5);
		Emulator.await("GameScreen", "menuOpen", Boolean.TRUE, 5);
	}
}
