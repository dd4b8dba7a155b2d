import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Main menu item 4, the player screen (scene 13), and its name entry form. */
public class PlayerScreenTest {
	@Test
	public void menuItemFourShowsThePlayerAndItsNameEntryKeepsTheNameAfterARestart() throws Exception {
		Emulator.menu(4);
		Emulator.screen("Player", 10);
		// The default name before any entry.
		assertEquals("玩家", Emulator.get("Player", "playerName"));

		Displayable form = openNameForm();
		field().setString("小明");
		command("okCommand", form);
		backToPlayerScreen();
		assertEquals("小明", Emulator.get("Player", "playerName"));

		// A restart reads the name back from the record store (MainCanvas's constructor does).
		Emulator.set("Player", "playerName", "玩家");
		assertEquals(Boolean.TRUE, Emulator.call("SaveData", "load"));
		assertEquals("小明", Emulator.get("Player", "playerName"));
	}

	@Test
	public void nameEntryAnswersAnEmptyOrTooWideNameAndCancelKeepsTheDefault() throws Exception {
		Emulator.start();
		Emulator.changeScene(13);
		Emulator.screen("Player", 10);

		Displayable form = openNameForm();
		field().setString("");
		command("okCommand", form);
		// An empty name is refused, and the field gets this prompt text.
		assertEquals("请输入名称", field().getString());
		command("okCommand", form);
		// OK on the prompt text empties the field again instead of taking the prompt as a name.
		assertEquals("", field().getString());

		// The shortest row at least 120 px wide, summed as the game does, is refused. It is made of
		// the wider of 国 and m in the game's font (a phone without CJK glyphs draws 国 narrow),
		// so it stays within the field's size.
		char widest = width('国') >= width('m') ? '国' : 'm';
		String wide = "";
		// Worked: at 12 px a character this stops at 10 characters, the first count reaching 120.
		while (wide.length() * width(widest) < 120) {
			wide += widest;
		}
		// TextField.setString rejects text longer than the field's maximum size.
		assertTrue(wide.length() <= field().getMaxSize());
		field().setString(wide);
		command("okCommand", form);
		assertEquals("字数输入过长", field().getString());
		// A refused name keeps the form on the phone.
		assertSame(form, Display.getDisplay(Emulator.start()).getCurrent());

		field().setString(wide);
		// Cancel discards the wide name.
		command("cancelCommand", form);
		backToPlayerScreen();
		assertEquals("玩家", Emulator.get("Player", "playerName"));
		Emulator.set("Player", "playerName", "x");
		// The save still holds the default name, so cancel saved nothing.
		Emulator.call("SaveData", "load");
		assertEquals("玩家", Emulator.get("Player", "playerName"));

		form = openNameForm();
		// One character less fits.
		String fits = wide.substring(1);
		field().setString(fits);
		command("okCommand", form);
		backToPlayerScreen();
		assertEquals(fits, Emulator.get("Player", "playerName"));
	}

	/** Back from the name entry, which hid the canvas: the game asks for a key, then builds the player screen again. */
	private static void backToPlayerScreen() throws Exception {
		Display phone = Display.getDisplay(Emulator.start());
		// The name entry hides the canvas; this waits until the canvas is shown again.
		Emulator.until("the game on the phone again", 5, () -> phone.getCurrent() == Emulator.get("XMIDlet", "screen"));
		Emulator.await("MainCanvas", "paused", true, 5);
		Emulator.key(Emulator.FIRE);
		Emulator.screen("Player", 10);
	}

	private static Displayable openNameForm() throws Exception {
		Emulator.key(Emulator.FIRE);
		Display phone = Display.getDisplay(Emulator.start());
		// Checking for null first stops an empty display from matching a form that is not built
		// yet.
		Emulator.until("the name entry", 2, () -> phone.getCurrent() != null && phone.getCurrent() == Emulator.get("MainCanvas", "nameForm"));
		return (Displayable) Emulator.get("MainCanvas", "nameForm");
	}

	private static TextField field() throws Exception {
		return (TextField) Emulator.get("MainCanvas", "nameField");
	}

	/** What the phone does when the soft key under the form's command is pressed. */
	private static void command(String name, Displayable form) throws Exception {
		((CommandListener) Emulator.get("XMIDlet", "screen")).commandAction((Command) Emulator.get("MainCanvas", name), form);
	}

	private static int width(char c) throws Exception {
		Object font = Emulator.get("SceneScreen", "font");
		// Widths come from the font object the game measures with, so the sum matches the game's
		// own.
		return ((Integer) font.getClass().getMethod("charWidth", char.class).invoke(font, c)).intValue();
	}
}
