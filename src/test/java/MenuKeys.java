import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Walks the main menu by keys as a player does, and keeps the addresses the game asked the phone
 * to open (the emulator reports each platformRequest as an info message).
 */
final class MenuKeys {
	static final Vector<String> urls = new Vector<String>();
	private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";

	static {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				if (text != null && text.startsWith(REQUEST)) {
					urls.addElement(text.substring(REQUEST.length()));
				}
			}
		});
	}

	/**
	 * Presses and releases a key the way the emulator's keypad does. (Emulator.press calls
	 * keyPressed by reflection, which stops working after some fifteen calls: the accessor the JDK
	 * then generates cannot be loaded by the MIDlet's class loader.)
	 */
	static void press(int keyCode) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess(Emulator.start()).getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(120);
		display.keyReleased(keyCode);
		Thread.sleep(120);
	}

	static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	static int scene() throws Exception {
		return ((Number) Emulator.get("MainCanvas", "sceneId")).intValue();
	}

	/** Waits until the scene's screen is built and its transition is over, and returns it. */
	static Object awaitScreen(String name) throws Exception {
		for (int i = 0; i < 300; i++) {
			Object screen = Emulator.get("MainCanvas", "currentScreen");
			if (screen != null && screen.getClass().getName().equals(name)
					&& Boolean.FALSE.equals(Emulator.get("MainCanvas", "fadeActive"))
					&& Boolean.TRUE.equals(Emulator.get("MainCanvas", "screenActive"))) {
				Thread.sleep(200);
				return screen;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + name + " on the phone, but " + Emulator.get("MainCanvas", "currentScreen"));
	}

	/**
	 * The idle main menu, answering the start-up sound question with yes if it is asked; from
	 * another scene it goes back the way the screens do, by changeScene(14).
	 */
	static Object menu() throws Exception {
		Emulator.start();
		Object current = Emulator.get("MainCanvas", "currentScreen");
		if (current != null && !current.getClass().getName().equals("GameScreen2")) {
			Emulator.game("MainCanvas").getMethod("changeScene", int.class).invoke(null, 14);
		}
		for (int i = 0; i < 400; i++) {
			Object screen = Emulator.get("MainCanvas", "currentScreen");
			byte state = ((Byte) Emulator.get("GameScreen2", "screenState")).byteValue();
			if (state == 6 && screen != null && screen.getClass().getName().equals("GameScreen2")) {
				Thread.sleep(300);
				press(Emulator.LEFT_SOFT);
			} else if (state == 2 && screen == awaitScreen("GameScreen2")
					&& ((Byte) field(screen, "menuMode")).byteValue() == 1
					&& Boolean.FALSE.equals(field(screen, "needsRedraw"))) {
				return screen;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the main menu did not come up");
	}

	/** Scrolls the menu to the item (0..10) and confirms it with FIRE. */
	static void open(int item) throws Exception {
		Object menu = menu();
		while (((Integer) field(menu, "selectedIndex")).intValue() != item) {
			press(Emulator.DOWN);
			while (((Byte) field(menu, "scrollDirection")).byteValue() != 0) {
				Thread.sleep(20);
			}
		}
		press(Emulator.FIRE);
	}

	/** Start game (item 0) to a round of the first song; the first start shows the tutorial. */
	static Object play() throws Exception {
		boolean tutorial = Boolean.FALSE.equals(Emulator.get("MainCanvas", "flagJ"));
		open(0);
		if (tutorial) {
			awaitScreen("RhythmGame");
			press(Emulator.LEFT_SOFT);
		}
		Object modes = awaitScreen("ModeSelectScreen");
		while (Boolean.TRUE.equals(field(modes, "introShowing"))) {
			Thread.sleep(50);
		}
		press(Emulator.FIRE);
		awaitScreen("SongSelectScreen");
		press(Emulator.FIRE);
		return awaitScreen("GameScreen");
	}

	/** Waits up to seconds for the n-th address the game asked the phone to open. */
	static String url(int n, int seconds) throws Exception {
		for (int i = 0; i < seconds * 20 && urls.size() <= n; i++) {
			Thread.sleep(50);
		}
		return urls.size() > n ? urls.elementAt(n) : null;
	}
}
