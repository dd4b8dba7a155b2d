import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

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

	/** Presses and releases a key through the phone's display, as press does, for any number of presses. */
	static void key(int keyCode) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess(start()).getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(120);
		display.keyReleased(keyCode);
		Thread.sleep(120);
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

	/** Reads an instance field of one of the game's objects. */
	static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/** Calls a method of the game by name and argument count, on target or, for a class name, statically. */
	static Object call(Object target, String method, Object... args) throws Throwable {
		Class<?> cls = target instanceof String ? game((String) target) : target.getClass();
		for (Method m : cls.getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				// a method handle: Method.invoke fails after 15 calls under MicroEmulator's class loader
				MethodHandle h = MethodHandles.lookup().unreflect(m);
				return (target instanceof String ? h : h.bindTo(target)).invokeWithArguments(args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Waits for the scene's screen to be built and its transition to end, and returns it. */
	static Object screen(String name, int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(50)) {
			Object screen = get("MainCanvas", "currentScreen");
			if (screen != null && screen.getClass().getName().equals(name) && Boolean.FALSE.equals(get("MainCanvas", "fadeActive"))) {
				return screen;
			}
		}
		throw new AssertionError("no " + name + ", scene " + get("MainCanvas", "sceneId"));
	}

	/** From the start: sound on, and the main menu once its items are in place. */
	static Object menu() throws Exception {
		if (!Byte.valueOf((byte) 2).equals(get("GameScreen2", "screenState"))) {
			await("GameScreen2", "screenState", Byte.valueOf((byte) 6), 20);
			Thread.sleep(500);
			key(LEFT_SOFT);
		}
		Object menu = screen("GameScreen2", 20);
		while (!Byte.valueOf((byte) 1).equals(field(menu, "menuMode"))) {
			Thread.sleep(50);
		}
		return menu;
	}

	/** The main menu's item, chosen with UP/DOWN and FIRE. */
	static void menu(int item) throws Exception {
		Object menu = menu();
		for (int at; (at = (Integer) field(menu, "selectedIndex")) != item; Thread.sleep(300)) {
			key(at < item ? DOWN : UP);
		}
		key(FIRE);
	}

	/** The notes of the round's chart (a half-density chart leaves its unused tail at Long.MAX_VALUE). */
	static int notes(Object round) throws Exception {
		long[] times = (long[]) field(round, "noteTimes");
		int notes = 0;
		while (notes < times.length && times[notes] != Long.MAX_VALUE) {
			notes++;
		}
		return notes;
	}

	/**
	 * Plays the round on screen as a player: each note's key as it reaches the line, but for the
	 * notes listed; returns how many notes the chart has.
	 */
	static int playRound(int... skipped) throws Exception {
		Object round = screen("GameScreen", 20);
		long[] times = (long[]) field(round, "noteTimes");
		byte[] lanes = (byte[]) field(round, "noteLanes");
		int[] keys = (int[]) get("GameScreen", "laneOrder");
		int notes = notes(round);
		for (int i = 0, s = 0; i < notes; i++) {
			while ((Long) field(round, "currentTime") < times[i] - 30) {
				Thread.sleep(5);
			}
			if (s < skipped.length && skipped[s] == i) {
				s++;
			} else {
				key('0' + keys[lanes[i]]);
			}
		}
		return notes;
	}

	/** Signs the nickname in on the MBox platform, as the main menu's PK item does. */
	static void signIn(String nick) throws Throwable {
		System.setProperty("mbox.nick", nick);
		call(get("XMIDlet", "mboxClient"), "a", 1, 12);
	}

	/** Uploads a round's record as the result screen does (against opp when given) and waits for the reply. */
	static void upload(int score, Object opp, int... ops) throws Throwable {
		Vector<Object> record = new Vector<Object>();
		MethodHandle box = MethodHandles.lookup().unreflectConstructor(game("ByteBox").getConstructor(byte.class));
		for (int op : ops) {
			record.addElement(box.invoke((byte) op));
		}
		set("GameScreen", "score", score);
		if (opp != null) {
			set("GameData", "oppUserInfo", opp);
		}
		set("MainCanvas", "uploadLines", null);
		call("DataCodec", "buildInfo", score, 0, (byte) 0, 2, record);
		call(get("XMIDlet", "screen"), opp == null ? "uploadScore" : "uploadPkScore");
		for (int i = 0; get("MainCanvas", "uploadLines") == null; i++) {
			if (i > 250) {
				throw new AssertionError("no reply to the upload");
			}
			Thread.sleep(20);
		}
		set("MainCanvas", "uploadLines", null); // as the result screen's release does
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

	/** Waits up to 20 s for the named screen to show with no scene transition running; returns it. */
	static Object awaitScreen(String name) throws Exception {
		return screen(name, 20);
	}
}
