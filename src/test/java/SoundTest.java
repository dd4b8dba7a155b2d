/*
 * Drives the sound menu with the arrow keys and checks that the volume moves in tens and clamps at
 * 0 and 100, that the music follows it, and that leaving by left soft stores a value a later load
 * restores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Sound (menu item 5, scene 8): the volume in steps of 10 within 0..100; confirm saves it. */
public class SoundTest {
	private static void keys(int times, int keyCode) throws Exception {
		for (int i = 0; i < times; i++) {
			Emulator.key(keyCode);
		}
	}

	private static int volume() throws Exception {
		return ((Integer) Emulator.get("MainCanvas", "volume")).intValue();
	}

	private static int savedVolume() throws Exception {
		// 77 is not a multiple of 10, so no key press can leave it; the value read after load must
		// come from the record store.
		Emulator.set("MainCanvas", "volume", Integer.valueOf(77));
		Emulator.call("SaveData", "load");
		return volume();
	}

	@Test
	public void volumeStepsByTenWithinZeroAndHundredTheMusicFollowsAndConfirmSaves() throws Exception {
		Emulator.menu(5);
		Emulator.screen("SoundMenu", 15);
		assertEquals(50, volume());
		Emulator.key(Emulator.RIGHT);
		assertEquals(60, volume());
		keys(6, Emulator.RIGHT);
		assertEquals("stops at 100", 100, volume());
		// Eleven presses from 100 go one step past 0, so the low clamp is tested as well as the
		// walk down.
		keys(11, Emulator.LEFT);
		assertEquals("stops at 0", 0, volume());
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.screen("TitleScreen", 15);
		assertFalse("the menu is silent at volume 0", Emulator.musicPlays());
		assertEquals(0, savedVolume());

		Emulator.menu(5);
		Emulator.screen("SoundMenu", 15);
		keys(3, Emulator.RIGHT);
		assertEquals(30, volume());
		assertTrue("raising the volume starts the music", Emulator.musicPlays());
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.screen("TitleScreen", 15);
		Thread.sleep(1000);
		assertTrue(Emulator.musicPlays());
		assertEquals(30, savedVolume());
	}
}
