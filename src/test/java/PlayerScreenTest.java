import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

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
		Object screen = toPlayerScreenFromTheMenu();
		assertEquals("Player", screen.getClass().getName());
		assertEquals("玩家", Emulator.get("Player", "playerName"));

		Displayable form = openNameForm();
		field().setString("小明");
		command("okCommand", form);
		awaitPlayerScreen(screen);
		assertEquals("小明", Emulator.get("Player", "playerName"));

		// A restart reads the name back from the record store (MainCanvas's constructor does).
		Emulator.set("Player", "playerName", "玩家");
		assertEquals(Boolean.TRUE, Emulator.call("SaveData", "load"));
		assertEquals("小明", Emulator.get("Player", "playerName"));
	}

	@Test
	public void nameEntryAnswersAnEmptyOrTooWideNameAndCancelKeepsTheDefault() throws Exception {
		Emulator.start();
		scene(13);
		Object screen = awaitPlayerScreen(Emulator.get("MainCanvas", "currentScreen"));

		Displayable form = openNameForm();
		field().setString("");
		command("okCommand", form);
		assertEquals("请输入名称", field().getString());
		command("okCommand", form);
		assertEquals("", field().getString());

		// The shortest row of CJK characters at least 120 px wide in the game's font is refused.
		String wide = "国";
		while (width(wide) < 120) {
			wide += "国";
		}
		field().setString(wide);
		command("okCommand", form);
		assertEquals("字数输入过长", field().getString());
		assertSame(form, Display.getDisplay(Emulator.start()).getCurrent());

		field().setString(wide);
		command("cancelCommand", form);
		awaitPlayerScreen(screen);
		assertEquals("玩家", Emulator.get("Player", "playerName"));
		Emulator.set("Player", "playerName", "x");
		Emulator.call("SaveData", "load");
		assertEquals("玩家", Emulator.get("Player", "playerName"));

		form = openNameForm();
		// One character less fits.
		String fits = wide.substring(1);
		field().setString(fits);
		command("okCommand", form);
		awaitPlayerScreen(screen);
		assertEquals(fits, Emulator.get("Player", "playerName"));
	}

	/** Through the sound question if it is asked, or back from another scene, to the main menu. */
	static Object toMenu() throws Exception {
		Emulator.start();
		if (!Integer.valueOf(14).equals(Emulator.get("MainCanvas", "sceneId"))) {
			scene(14);
		}
		for (int i = 0; i < 400; i++) {
			Object menu = Emulator.get("MainCanvas", "currentScreen");
			Object state = Emulator.get("GameScreen2", "screenState");
			if (Byte.valueOf((byte) 6).equals(state)) {
				Thread.sleep(500);
				Emulator.press(Emulator.LEFT_SOFT);
			} else if (Byte.valueOf((byte) 2).equals(state) && menu != null && menu.getClass().getName().equals("GameScreen2")
					&& Boolean.FALSE.equals(Emulator.get("MainCanvas", "fadeActive"))
					&& Byte.valueOf((byte) 1).equals(instanceField(menu, "menuMode"))) {
				return menu;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no main menu");
	}

	/** Four rows down the main menu and FIRE. */
	static Object toPlayerScreenFromTheMenu() throws Exception {
		toMenu();
		for (int i = 0; i < 4; i++) {
			Emulator.press(Emulator.DOWN);
			Thread.sleep(300);
		}
		Emulator.press(Emulator.FIRE);
		return awaitPlayerScreen(null);
	}

	static void scene(int id) throws Exception {
		Emulator.game("MainCanvas").getMethod("changeScene", int.class).invoke(null, id);
	}

	/** Waits for the player screen (a new one unless old is given) with the transition over. */
	static Object awaitPlayerScreen(Object old) throws Exception {
		for (int i = 0; i < 200; i++) {
			Object screen = Emulator.get("MainCanvas", "currentScreen");
			if (Boolean.TRUE.equals(Emulator.get("MainCanvas", "paused"))
					&& Display.getDisplay(Emulator.start()).getCurrent() == Emulator.get("XMIDlet", "screen")) {
				// Showing the form hid the canvas; the game asks for a key to go on.
				Emulator.press(Emulator.FIRE);
			} else if (screen != null && screen.getClass().getName().equals("Player") && screen != old
					&& Boolean.FALSE.equals(Emulator.get("MainCanvas", "fadeActive"))) {
				return screen;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no player screen, scene " + Emulator.get("MainCanvas", "sceneId"));
	}

	private static Displayable openNameForm() throws Exception {
		Emulator.press(Emulator.FIRE);
		for (int i = 0; i < 40 && Display.getDisplay(Emulator.start()).getCurrent() != Emulator.get("MainCanvas", "nameForm"); i++) {
			Thread.sleep(50);
		}
		Displayable form = (Displayable) Emulator.get("MainCanvas", "nameForm");
		assertSame(form, Display.getDisplay(Emulator.start()).getCurrent());
		return form;
	}

	private static TextField field() throws Exception {
		return (TextField) Emulator.get("MainCanvas", "nameField");
	}

	/** What the phone does when the soft key under the form's command is pressed. */
	private static void command(String name, Displayable form) throws Exception {
		((CommandListener) Emulator.get("XMIDlet", "screen")).commandAction((Command) Emulator.get("MainCanvas", name), form);
	}

	private static int width(String s) throws Exception {
		Object font = Emulator.get("Screen2", "font");
		return ((Integer) font.getClass().getMethod("stringWidth", String.class).invoke(font, s)).intValue();
	}

	static Object instanceField(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
