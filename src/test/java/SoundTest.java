import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Sound (menu item 5, scene 8): the volume in steps of 10 within 0..100; confirm saves it. */
public class SoundTest {
	private static final int LEFT = 0x4000, RIGHT = 0x8000, LEFT_SOFT = 0x10000;

	/** The sound screen acts on keys held at a frame: this holds the key for one game frame. */
	private static void tap(int keyCode, int mask) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess(Emulator.start()).getDisplayAccess();
		display.keyPressed(keyCode);
		while ((((Integer) Emulator.get("MainCanvas", "prevHeldMask")).intValue() & mask) == 0) {
			Thread.sleep(2);
		}
		display.keyReleased(keyCode);
		Thread.sleep(150);
	}

	private static void taps(int times, int keyCode, int mask) throws Exception {
		for (int i = 0; i < times; i++) {
			tap(keyCode, mask);
		}
	}

	private static int volume() throws Exception {
		return ((Integer) Emulator.get("MainCanvas", "menuMode")).intValue();
	}

	private static boolean musicPlays() throws Exception {
		Object music = Emulator.get("MainCanvas", "music");
		return music != null && (Boolean) music.getClass().getMethod("isPlaying").invoke(music);
	}

	private static int savedVolume() throws Exception {
		Emulator.set("MainCanvas", "menuMode", Integer.valueOf(77));
		Emulator.call("SaveData", "load");
		return volume();
	}

	@Test
	public void volumeStepsByTenWithinZeroAndHundredTheMusicFollowsAndConfirmSaves() throws Exception {
		MenuKeys.open(5);
		MenuKeys.awaitScreen("SoundMenu");
		assertEquals(50, volume());
		tap(Emulator.RIGHT, RIGHT);
		assertEquals(60, volume());
		taps(6, Emulator.RIGHT, RIGHT);
		assertEquals("stops at 100", 100, volume());
		taps(11, Emulator.LEFT, LEFT);
		assertEquals("stops at 0", 0, volume());
		tap(Emulator.LEFT_SOFT, LEFT_SOFT);
		MenuKeys.awaitScreen("GameScreen2");
		assertFalse("the menu is silent at volume 0", musicPlays());
		assertEquals(0, savedVolume());

		MenuKeys.open(5);
		MenuKeys.awaitScreen("SoundMenu");
		taps(3, Emulator.RIGHT, RIGHT);
		assertEquals(30, volume());
		assertTrue("raising the volume starts the music", musicPlays());
		tap(Emulator.LEFT_SOFT, LEFT_SOFT);
		MenuKeys.awaitScreen("GameScreen2");
		Thread.sleep(1000);
		assertTrue(musicPlays());
		assertEquals(30, savedVolume());
	}
}
