import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** About (item 9), recommended games (item 6), more games (item 7) and community (item 2). */
public class MenuPagesTest {
	private static final String DOWNLOAD = "http://csg13.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=";
	private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";
	/** The addresses the game asked the phone to open: the emulator reports each platformRequest as an info message. */
	private static final Vector<String> urls = new Vector<String>();

	static {
		// Registered once per class load. urls keeps growing across tests, so each test reads from
		// the size it noted first.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				if (text != null && text.startsWith(REQUEST)) {
					urls.addElement(text.substring(REQUEST.length()));
				}
			}
		});
	}

	/** Waits up to 5 s for the n-th address the game asked the phone to open. */
	private static String url(int n) throws Exception {
		// n counts from 0, so this waits for n + 1 addresses in all.
		Emulator.until("address " + n + " asked of the phone", 5, () -> urls.size() > n);
		return urls.elementAt(n);
	}

	@Test
	public void aboutShowsNameVersionAndVendorFromTheJadAndGoesBack() throws Exception {
		Emulator.menu(9);
		Object about = Emulator.screen("AboutScreen", 15);
		assertEquals(Arrays.asList("游戏名称：Rhythm Game", "版本：1.0.0", "开发商：Rhythm Game developers"),
				Arrays.asList((String[]) Emulator.field(about, "lines")));
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.screen("TitleScreen", 15);
	}

	@Test
	public void recommendedGamesWrapAroundAndAskThePhoneForTheModelsDownloadAddress() throws Exception {
		Emulator.menu(6);
		Object page = Emulator.screen("DownloadPage", 15);
		Emulator.key(Emulator.LEFT);
		// Eight games numbered 0 to 7, so LEFT from the first wraps to 7.
		assertEquals("LEFT from the first goes to the eighth", 7, Emulator.field(page, "index"));
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.RIGHT);
		assertEquals(1, Emulator.field(page, "index"));
		// Addresses before this one came from earlier tests or steps.
		int n = urls.size();
		Emulator.key(Emulator.LEFT_SOFT);
		assertEquals(DOWNLOAD + "MA2010082700013&chargeMethod=S&feeType=F&brand=Nokia&series=N73",
				url(n));
		// The brand follows the phone model the JAD names.
		Emulator.set("XMIDlet", "term", "K790");
		Emulator.key(Emulator.LEFT_SOFT);
		// Set back right after the press, since later requests in this JVM read term too.
		Emulator.set("XMIDlet", "term", "N73");
		assertEquals(DOWNLOAD + "MA2010082700013&chargeMethod=S&feeType=F&brand=Sonyericsson&series=K790",
				url(n + 1));
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.screen("TitleScreen", 15);
	}

	@Test
	public void moreGamesAsksThePhoneForItsAddressAndCommunityOpensTheMBoxPage() throws Exception {
		int n = urls.size();
		Emulator.menu(7);
		assertEquals("http://g.games.example/g/s?aid=g_cp_adver&series=N73", url(n));

		// Kept so the game's canvas can be shown again after the community page.
		Display display = Display.getDisplay(Emulator.start());
		Displayable canvas = display.getCurrent();
		Emulator.menu(2);
		// Gives the emulator time to show the form; no field signals when it is shown.
		Thread.sleep(500);
		assertTrue(display.getCurrent() instanceof Form);
		assertEquals("QQ社区", display.getCurrent().getTitle());
		assertEquals(Boolean.TRUE, Emulator.get("MainCanvas", "reloginRequested"));
		// The community page hides the game; back from it, any key resumes the menu.
		assertEquals(Boolean.TRUE, Emulator.get("MainCanvas", "paused"));
		// Shows the game's canvas again, as coming back from the page does. The game stays paused
		// until a key.
		display.setCurrent(canvas);
		Thread.sleep(300);
		Emulator.key('5');
		assertEquals(Boolean.FALSE, Emulator.get("MainCanvas", "paused"));
		Emulator.menu();
	}
}
