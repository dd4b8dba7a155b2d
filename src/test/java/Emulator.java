import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test run in MicroEmulator (headless, memory record store) and reaches
 * it the way a player does: keys on the current screen. The game's classes come from the
 * emulator's class loader, so their statics are read through it.
 */
final class Emulator {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	private static MIDlet midlet;

	static synchronized MIDlet start() {
		if (midlet == null) {
			Headless.main(new String[] { "--propertiesjad", "game.jad", "XMIDlet" });
			midlet = MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	static Class<?> game(String name) throws Exception {
		return start().getClass().getClassLoader().loadClass(name);
	}

	static Object get(String cls, String field) throws Exception {
		Field f = game(cls).getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	static void set(String cls, String field, Object value) throws Exception {
		Field f = game(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Object call(String cls, String method) throws Exception {
		Method m = game(cls).getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(null);
	}

	/** Presses and releases a key on the screen the phone shows, a game frame apart. */
	static void press(int keyCode) throws Exception {
		Object screen = Display.getDisplay(start()).getCurrent();
		invokeKey(screen, "keyPressed", keyCode);
		Thread.sleep(120);
		invokeKey(screen, "keyReleased", keyCode);
		Thread.sleep(120);
	}

	private static void invokeKey(Object screen, String name, int keyCode) throws Exception {
		Method m = screen.getClass().getMethod(name, int.class);
		m.invoke(screen, keyCode);
	}

	/**
	 * Ends the running game, if any, as its exit does, and starts it again over a file record store
	 * under home, so what the game saved is there at the next start (a new folder is a first
	 * start). The emulator reads home once per JVM: restart before anything else starts it.
	 */
	static synchronized MIDlet restart(File home) throws Exception {
		if (midlet != null) {
			game("XMIDlet").getMethod("destroyApp", boolean.class).invoke(midlet, Boolean.FALSE);
		}
		System.setProperty("user.home", home.getPath());
		Headless.main(new String[] { "--rms", "file", "--propertiesjad", "game.jad", "XMIDlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/**
	 * Presses and releases a key at once, through the emulator's own key events (no reflection, so
	 * it can be called any number of times); the game sees the press in its next frame.
	 */
	static void tap(int keyCode) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess(start()).getDisplayAccess();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
	}

	/** Reads a field of one of the game's objects (a screen, say). */
	static Object field(Object object, String name) throws Exception {
		Field f = object.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(object);
	}

	/** Waits up to 20 s for the named screen to show with no scene transition running; returns it. */
	static Object awaitScreen(String name) throws Exception {
		for (int i = 0; i < 400; i++) {
			Object screen = get("MainCanvas", "currentScreen");
			if (screen != null && screen.getClass().getName().equals(name)
					&& Boolean.FALSE.equals(get("MainCanvas", "fadeActive"))) {
				return screen;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the phone does not show " + name);
	}

	/** Waits up to seconds for the static field to hold the value. */
	static void await(String cls, String field, Object value, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!value.equals(get(cls, field))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(cls + "." + field + " is " + get(cls, field) + ", not " + value);
			}
			Thread.sleep(50);
		}
	}
}
