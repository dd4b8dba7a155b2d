import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** About (item 9), recommended games (item 6), more games (item 7) and community (item 2). */
public class MenuPagesTest {
	private static final String DOWNLOAD = "http://csg13.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=";

	@Test
	public void aboutShowsNameVersionAndVendorFromTheJadAndGoesBack() throws Exception {
		MenuKeys.open(9);
		Object about = MenuKeys.awaitScreen("AboutScreen");
		assertEquals(Arrays.asList("游戏名称：Rhythm Game", "版本：1.0.0", "开发商：Rhythm Game developers"),
				Arrays.asList((String[]) MenuKeys.field(about, "lines")));
		MenuKeys.press(Emulator.RIGHT_SOFT);
		MenuKeys.awaitScreen("GameScreen2");
	}

	@Test
	public void recommendedGamesWrapAroundAndAskThePhoneForTheModelsDownloadAddress() throws Exception {
		MenuKeys.open(6);
		Object page = MenuKeys.awaitScreen("DownloadPage");
		MenuKeys.press(Emulator.LEFT);
		assertEquals("LEFT from the first goes to the eighth", 7, MenuKeys.field(page, "index"));
		MenuKeys.press(Emulator.RIGHT);
		MenuKeys.press(Emulator.RIGHT);
		assertEquals(1, MenuKeys.field(page, "index"));
		int n = MenuKeys.urls.size();
		MenuKeys.press(Emulator.LEFT_SOFT);
		assertEquals(DOWNLOAD + "MA2010082700013&chargeMethod=S&feeType=F&brand=Nokia&series=N73",
				MenuKeys.url(n, 5));
		// The brand follows the phone model the JAD names.
		Emulator.set("XMIDlet", "term", "K790");
		MenuKeys.press(Emulator.LEFT_SOFT);
		Emulator.set("XMIDlet", "term", "N73");
		assertEquals(DOWNLOAD + "MA2010082700013&chargeMethod=S&feeType=F&brand=Sonyericsson&series=K790",
				MenuKeys.url(n + 1, 5));
		MenuKeys.press(Emulator.RIGHT_SOFT);
		MenuKeys.awaitScreen("GameScreen2");
	}

	@Test
	public void moreGamesAsksThePhoneForItsAddressAndCommunityOpensTheMBoxPage() throws Exception {
		int n = MenuKeys.urls.size();
		MenuKeys.open(7);
		assertEquals("http://g.games.example/g/s?aid=g_cp_adver&series=N73", MenuKeys.url(n, 5));

		Display display = Display.getDisplay(Emulator.start());
		Displayable canvas = display.getCurrent();
		MenuKeys.open(2);
		Thread.sleep(500);
		assertTrue(display.getCurrent() instanceof Form);
		assertEquals("QQ社区", display.getCurrent().getTitle());
		assertEquals(Boolean.TRUE, Emulator.get("MainCanvas", "flagI"));
		// The community page hides the game; back from it, any key resumes the menu.
		assertEquals(Boolean.TRUE, Emulator.get("MainCanvas", "paused"));
		display.setCurrent(canvas);
		Thread.sleep(300);
		MenuKeys.press('5');
		assertEquals(Boolean.FALSE, Emulator.get("MainCanvas", "paused"));
		MenuKeys.menu();
	}
}
