import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Help (menu item 8, scene 3): nine pages turned by soft keys and LEFT/RIGHT, animated demos. */
public class HelpTest {
	private static int page(Object help) throws Exception {
		return ((Integer) MenuKeys.field(help, "scene")).intValue();
	}

	@Test
	public void helpFromTheMenuTurnsItsNinePagesAnimatesAndGoesBackToTheMenu() throws Exception {
		MenuKeys.open(8);
		Object help = MenuKeys.awaitScreen("RhythmGame");
		assertEquals(1, page(help));
		MenuKeys.press(Emulator.LEFT);
		assertEquals("LEFT stops at the first page", 1, page(help));
		MenuKeys.press(Emulator.RIGHT_SOFT);
		assertEquals(2, page(help));
		Object demo = MenuKeys.field(help, "helpSprite");
		int frame = ((Integer) MenuKeys.field(demo, "sequenceFrame")).intValue();
		Thread.sleep(400);
		assertNotEquals("the page-2 demo plays", frame, MenuKeys.field(demo, "sequenceFrame"));
		MenuKeys.press(Emulator.RIGHT);
		assertEquals(3, page(help));
		MenuKeys.press(Emulator.LEFT_SOFT);
		assertEquals(2, page(help));
		for (int i = 0; i < 8; i++) {
			MenuKeys.press(Emulator.RIGHT);
		}
		assertEquals("RIGHT stops at the last page", 9, page(help));
		MenuKeys.press(Emulator.RIGHT_SOFT);
		MenuKeys.awaitScreen("GameScreen2");
		assertEquals(14, MenuKeys.scene());
	}

	@Test
	public void helpFromTheGamesPauseMenuGoesBackToTheGame() throws Exception {
		MenuKeys.play();
		Thread.sleep(1000);
		MenuKeys.press(Emulator.RIGHT_SOFT);
		Emulator.await("GameScreen", "state", Integer.valueOf(3), 5);
		for (int i = 0; i < 4; i++) {
			MenuKeys.press(Emulator.DOWN);
		}
		MenuKeys.press(Emulator.FIRE);
		Object help = MenuKeys.awaitScreen("RhythmGame");
		assertEquals(1, page(help));
		MenuKeys.press(Emulator.LEFT_SOFT);
		MenuKeys.awaitScreen("GameScreen");
		assertEquals(6, MenuKeys.scene());
	}
}
