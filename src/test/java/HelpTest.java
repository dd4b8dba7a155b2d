/*
 * Drives the help screen from the main menu with keys and reads its page from the screen's scene
 * field after each press: LEFT and LEFT_SOFT go back, RIGHT and RIGHT_SOFT go forward, and pages
 * stay within 1..9. RIGHT_SOFT on page 9 returns to the title menu (scene 14). Page 2's demo
 * sprite must change its frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Help (menu item 8, scene 3): nine pages turned by soft keys and LEFT/RIGHT, animated demos. */
public class HelpTest {
	private static int page(Object help) throws Exception {
		return ((Integer) Emulator.field(help, "scene")).intValue();
	}

	@Test
	public void helpFromTheMenuTurnsItsNinePagesAnimatesAndGoesBackToTheMenu() throws Exception {
		Emulator.menu(8);
		Object help = Emulator.screen("HelpScreen", 15);
		assertEquals(1, page(help));
		Emulator.key(Emulator.LEFT);
		assertEquals("LEFT stops at the first page", 1, page(help));
		Emulator.key(Emulator.RIGHT_SOFT);
		assertEquals(2, page(help));
		Object demo = Emulator.field(help, "helpSprite");
		int frame = ((Integer) Emulator.field(demo, "sequenceFrame")).intValue();
		// Gives the demo time to step, so an unchanged sequenceFrame means it is not playing.
		Thread.sleep(400);
		assertNotEquals("the page-2 demo plays", frame, Emulator.field(demo, "sequenceFrame"));
		Emulator.key(Emulator.RIGHT);
		assertEquals(3, page(help));
		Emulator.key(Emulator.LEFT_SOFT);
		assertEquals(2, page(help));
		// From page 2, eight presses would reach page 10 if unclamped, so landing on 9 shows the
		// limit.
		for (int i = 0; i < 8; i++) {
			Emulator.key(Emulator.RIGHT);
		}
		assertEquals("RIGHT stops at the last page", 9, page(help));
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.screen("TitleScreen", 15);
		assertEquals(14, Emulator.get("MainCanvas", "sceneId"));
	}
}
