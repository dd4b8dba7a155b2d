/*
 * Uploads scores from several accounts, opens the ranking from menu item 3 and checks its rows
 * best first. It then uploads again and checks that '*' fetches a new list. Last, it opens the
 * community page from the ranking and comes back to the title screen.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Ranking: menu item 3 fetches the uploaded scores, best first; '*' fetches again. */
public class RankingTest {
	@Test
	public void theRankingListsTheUploadsBestFirstAndRefetchesOnStar() throws Exception {
		Emulator.signIn("甲");
		Emulator.upload(300, null);
		Emulator.signIn("乙");
		Emulator.upload(500, null);
		Emulator.menu(3);
		Emulator.screen("LoadingScreen", 10);
		Emulator.screen("RankingScreen", 20);
		// rows() prints score then name for each row: 500 before 300.
		assertEquals("500 乙 300 甲 ", rows());
		Emulator.signIn("丙");
		Emulator.upload(400, null);
		// 丙's 400 must appear between the other two, which shows the list was fetched again.
		Emulator.key('*');
		Emulator.screen("LoadingScreen", 10);
		Emulator.screen("RankingScreen", 20);
		assertEquals("500 乙 400 丙 300 甲 ", rows());

		// Opening the page sets reloginRequested and hides the canvas.
		Emulator.key(Emulator.LEFT_SOFT); // the community page
		Display display = (Display) Emulator.get("XMIDlet", "display");
		Emulator.until("the community page", 2, () -> display.getCurrent() instanceof Form);
		assertEquals("QQ社区", display.getCurrent().getTitle());
		assertEquals(Boolean.TRUE, Emulator.get("MainCanvas", "reloginRequested"));
		display.setCurrent((Displayable) Emulator.get("XMIDlet", "screen")); // its back command
		Thread.sleep(500);
		// The game stays paused after coming back until a key is pressed.
		Emulator.key('5'); // the paused game goes on
		Thread.sleep(300);
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.screen("TitleScreen", 20);
	}

	private static String rows() throws Exception {
		StringBuilder text = new StringBuilder();
		// Each row holds the score at index 0 and the name at index 1.
		for (String[] row : (String[][]) Emulator.get("MainCanvas", "rankTable")) {
			text.append(row[0]).append(' ').append(row[1]).append(' ');
		}
		return text.toString();
	}
}
