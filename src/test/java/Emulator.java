import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test run in MicroEmulator (headless, memory record store) and reaches
 * it the way a player does: keys on the current screen. The game's classes come from the
 * emulator's class loader, so their statics are read through it. Every wait ends: past its
 * deadline the test fails, saying what it waited for.
 */
final class Emulator {
	/**
	 * Key codes handed to the emulator's key events. Digit and '#' keys are passed as their
	 * characters, e.g. '5'.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	private static MIDlet midlet;

	/** A condition a test waits for. */
	interface Check {
		boolean done() throws Exception;
	}

	/**
	 * The game starts at most once per JVM. Every helper goes through here, so the first helper a
	 * test calls starts it. Synchronized so two callers cannot start two emulators.
	 */
	static synchronized MIDlet start() {
		if (midlet == null) {
			Headless.main(new String[] { "--propertiesjad", "game.jad", "XMIDlet" });
			midlet = MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	/**
	 * Ends the running game, if any, as its exit does, and starts it again over a file record store
	 * under home, so what the game saved is there at the next start (a new folder is a first
	 * start). The emulator reads home once per JVM: restart before anything else starts it.
	 */
	static synchronized MIDlet restart(File home) throws Exception {
		// XMIDlet is looked up through the old instance's own loader (start() returns it here), so
		// destroyApp is the one that instance has.
		if (midlet != null) {
			game("XMIDlet").getMethod("destroyApp", boolean.class).invoke(midlet, Boolean.FALSE);
		}
		// Set before Headless.main, because the emulator reads user.home only once for the file
		// record store.
		System.setProperty("user.home", home.getPath());
		Headless.main(new String[] { "--rms", "file", "--propertiesjad", "game.jad", "XMIDlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/**
	 * Game classes must come from the MIDlet's loader. The test's own loader would give a second
	 * copy with its own statics.
	 */
	static Class<?> game(String name) throws Exception {
		return start().getClass().getClassLoader().loadClass(name);
	}

	/**
	 * Reading with get(null) works only for static fields. An instance field fails here.
	 */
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

	/** Reads an instance field of one of the game's objects. */
	static Object field(Object target, String name) throws Exception {
		// Looks only at the object's own class, not its superclasses, so an inherited field is not
		// found.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/** Calls a method of the game by name and argument count, on target or, for a class name, statically. */
	static Object call(Object target, String method, Object... args) throws Exception {
		// Takes the first declared method with that name and argument count. Overloads with the
		// same count are not told apart, and inherited methods are not searched.
		Class<?> cls = target instanceof String ? game((String) target) : target.getClass();
		for (Method m : cls.getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(target instanceof String ? null : target, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/**
	 * Runs work on the phone's event thread, where the game's key and command handlers run, never
	 * in the middle of a paint, and waits for it; returns its result.
	 */
	static Object onPhone(Callable<Object> work) throws Exception {
		// Slot 0 holds the result and slot 1 any throwable. Both are written before done is set,
		// and read here only after done reads true.
		Object[] result = new Object[2];
		AtomicBoolean done = new AtomicBoolean();
		Display.getDisplay(start()).callSerially(() -> {
			try {
				result[0] = work.call();
			} catch (Throwable t) {
				result[1] = t;
			}
			done.set(true);
		});
		// Ten seconds, which includes the time the work itself takes.
		until("a call on the phone's event thread", 10, done::get);
		if (result[1] != null) {
			// Rethrown on the test thread, so a failure inside the work fails the test.
			throw new AssertionError("the call on the phone failed", (Throwable) result[1]);
		}
		return result[0];
	}

	/** Changes the scene as the game's command handlers do, on the phone's event thread. */
	static void changeScene(int sceneId) throws Exception {
		onPhone(() -> call("MainCanvas", "changeScene", sceneId));
	}

	/** Waits up to seconds for the check to hold, or fails saying what did not come. */
	static void until(String what, int seconds, Check check) throws Exception {
		// Polls every 5 ms. The check runs before the deadline test, so a check that first holds
		// on the last poll still passes.
		for (long end = System.currentTimeMillis() + seconds * 1000L; !check.done(); Thread.sleep(5)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited " + seconds + " s for " + what + "; scene " + get("MainCanvas", "sceneId"));
			}
		}
	}

	/** Waits up to seconds for a field to hold the value: a static one of the named class, or one of the game's object. */
	static void await(Object target, String name, Object value, int seconds) throws Exception {
		// equals is called on value, so value must not be null, and the boxed types must match:
		// (byte) 2 never equals an Integer 2.
		Check holds = () -> value.equals(target instanceof String ? get((String) target, name) : field(target, name));
		until(target + "." + name + " to be " + value, seconds, holds);
	}

	/**
	 * Waits up to seconds for the scene's screen to be built, its transition over and the screen
	 * running, then for its first frames (some screens take no key in their first); returns it.
	 */
	static Object screen(String name, int seconds) throws Exception {
		Object[] shown = new Object[1];
		until(name + " on the phone", seconds, () -> {
			// Kept on every poll, so the screen returned is the one that passed the check.
			Object screen = shown[0] = get("MainCanvas", "currentScreen");
			return screen != null && screen.getClass().getName().equals(name) && Boolean.FALSE.equals(get("MainCanvas", "fadeActive"))
					&& Boolean.TRUE.equals(get("MainCanvas", "screenActive"));
		});
		// Two frames, e.g. a frameDelay of 50 waits 100 ms.
		Thread.sleep(2 * (Integer) get("XMIDlet", "frameDelay"));
		return shown[0];
	}

	/**
	 * Presses a key on the phone's keypad (the emulator's own key events) once the game takes keys,
	 * and holds it until the game has read it in a frame, so the screens that read held keys take
	 * it too; returns a frame after the release, once the game has acted on the press.
	 */
	static void key(int keyCode) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess(start()).getDisplayAccess();
		// This key's bit in pressedMask, taken before the press.
		int mask = (Integer) call(get("XMIDlet", "screen"), "toKeyMask", keyCode);
		await("MainCanvas", "inputEnabled", true, 10);
		display.keyPressed(keyCode);
		onPhone(() -> null); // queued behind the key, so it has reached the game
		// Releasing before the bit clears could let a screen that reads held keys miss the press.
		until("the game to read key " + keyCode, 10, () -> ((Integer) get("MainCanvas", "pressedMask") & mask) == 0);
		display.keyReleased(keyCode);
		// One frame after the release, for the game to act on the press.
		Thread.sleep((Integer) get("XMIDlet", "frameDelay"));
	}

	/**
	 * The idle main menu, from the start (the sound question answered yes) or from another scene,
	 * which it leaves the way the screens do, by changeScene(14).
	 */
	static Object menu() throws Exception {
		Object current = get("MainCanvas", "currentScreen");
		// Already on the title screen: no scene change, so an open question there is kept.
		if (current != null && !current.getClass().getName().equals("TitleScreen")) {
			changeScene(14);
		}
		Object menu = screen("TitleScreen", 30);
		until("the sound question or the menu", 20, () -> {
			Object state = get("TitleScreen", "screenState");
			// 2 is the menu and 6 the sound question. && binds tighter than ||, so inputLocked
			// matters only for 6.
			return state.equals((byte) 2) || state.equals((byte) 6) && Boolean.FALSE.equals(field(menu, "inputLocked"));
		});
		if (get("TitleScreen", "screenState").equals((byte) 6)) {
			// LEFT_SOFT answers the sound question yes.
			key(LEFT_SOFT);
		}
		await("TitleScreen", "screenState", (byte) 2, 20);
		await(menu, "menuMode", (byte) 1, 20);
		await(menu, "inputLocked", false, 20);
		return menu;
	}

	/** The main menu's item (0..10), scrolled to with UP/DOWN and chosen with FIRE. */
	static void menu(int item) throws Exception {
		Object menu = menu();
		// At most eleven presses, one per step across items 0 to 10. Past that, the menu is not
		// moving.
		for (int at, presses = 0; (at = (Integer) field(menu, "selectedIndex")) != item; presses++) {
			if (presses > 10) {
				throw new AssertionError("the menu stays at item " + at + ", not " + item);
			}
			key(at < item ? DOWN : UP);
			// Lets the scroll finish before the next key or the next read of selectedIndex.
			await(menu, "scrollDirection", (byte) 0, 5);
		}
		key(FIRE);
	}

	/** Start game (item 0) to a round of the first song with 3 keys; the first start shows the tutorial. */
	static Object play() throws Exception {
		// Read before the menu is chosen, because going through the tutorial may change it.
		boolean tutorial = Boolean.FALSE.equals(get("MainCanvas", "tutorialSeen"));
		menu(0);
		if (tutorial) {
			screen("HelpScreen", 20);
			key(LEFT_SOFT);
		}
		await(screen("ModeSelectScreen", 20), "introShowing", false, 20);
		key(FIRE);
		screen("SongSelectScreen", 20);
		key(FIRE);
		return screen("GameScreen", 20);
	}

	/** The notes of the round's chart (a half-density chart leaves its unused tail at Long.MAX_VALUE). */
	static int notes(Object round) throws Exception {
		long[] times = (long[]) field(round, "noteTimes");
		int notes = 0;
		// Counts up to the first Long.MAX_VALUE; a full chart counts its whole length.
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
			// Aimed 30 ms early: a note at 2000 ms is pressed once currentTime reaches 1970.
			long at = times[i] - 30;
			until("note " + i + " of the round, at " + times[i] + " ms", 20, () -> (Long) field(round, "currentTime") >= at);
			// skipped must be ascending. An index given out of order is never matched, and that
			// note is played.
			if (s < skipped.length && skipped[s] == i) {
				s++;
			} else {
				// Presses the digit for the lane's entry in laneOrder, e.g. an entry of 5 presses
				// '5'.
				key('0' + keys[lanes[i]]);
			}
		}
		return notes;
	}

	static boolean musicPlays() throws Exception {
		Object music = get("MainCanvas", "music");
		// A null music object counts as not playing.
		return music != null && (Boolean) call(music, "isPlaying");
	}

	/** Signs the nickname in on the MBox platform, as the main menu's PK item does. */
	static void signIn(String nick) throws Exception {
		System.setProperty("mbox.nick", nick);
		Object client = get("XMIDlet", "mboxClient");
		call(client, "a", 1, 12);
		await(client, "delivering", false, 5); // its answer, so no later wait takes it for its own
	}

	/** Uploads a round's record as the result screen does (against opp when given) and waits for the reply. */
	static void upload(int score, Object opp, int... ops) throws Exception {
		Vector<Object> record = new Vector<Object>();
		for (int op : ops) {
			record.addElement(game("ByteBox").getConstructor(byte.class).newInstance((byte) op));
		}
		set("GameScreen", "score", score);
		if (opp != null) {
			set("GameData", "oppUserInfo", opp);
		}
		set("MainCanvas", "uploadLines", null);
		call("DataCodec", "buildInfo", score, 0, (byte) 0, 2, record);
		call(get("XMIDlet", "screen"), opp == null ? "uploadScore" : "uploadPkScore");
		// uploadLines was cleared before the upload, so a non-null value is this upload's reply.
		until("the reply to the upload", 5, () -> get("MainCanvas", "uploadLines") != null);
		set("MainCanvas", "uploadLines", null); // as the result screen's release does
	}
}
