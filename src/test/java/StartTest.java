/*
 * Starts the game in the emulator and checks three things: the start-up sound question leads to
 * the menu with music playing, each listed scene id opens its screen and renders a frame with no
 * exception logged, and a resource archive read through a stream that gives at most 100 bytes a
 * read ends with the same bytes as one loaded from its path.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/** The game starts to its main menu, and every scene's screen is built from its resources. */
public class StartTest {
	@Test
	public void startsThroughTheSoundQuestionToTheMenuWithMusic() throws Exception {
		Emulator.start();
		Emulator.await("TitleScreen", "screenState", Byte.valueOf((byte) 6), 20);
		Emulator.menu(); // answers yes
		assertEquals(Byte.valueOf((byte) 2), Emulator.get("TitleScreen", "screenState"));
		assertEquals(50, Emulator.get("MainCanvas", "volume"));
		Thread.sleep(1500);
		assertTrue(Emulator.musicPlays());
	}

	@Test
	public void everySceneBuildsAndDrawsWithoutAMissingResource() throws Exception {
		Emulator.start();
		Emulator.set("MainCanvas", "rankTable", new String[0][]);
		int[] scenes = { 3, 4, 6, 7, 8, 9, 11, 12, 13, 15, 16, 17, 18, 19, 20 };
		String[] screens = { "HelpScreen", "AboutScreen", "GameScreen", "ResultScreen", "SoundMenu",
				"SongSelectScreen", "ModeSelectScreen", "PurchaseScreen", "Player", "LobbyScreen",
				"DownloadPage", "RankingScreen", "TitleScreen", "RankingScreen", "ErrorScreen" };
		// 18 sends a player who is not signed in back to the menu, 19 goes on to the ranking.
		final StringBuffer failures = new StringBuffer();
		// Collects every throwable the emulator logs during the loop; the final assertion turns
		// any of them into one failure that lists their texts.
		Logger.addAppender(new LoggerAppender() {
			public void append(LoggingEvent event) {
				if (event.getThrowable() != null) {
					failures.append(event.getThrowable()).append('\n');
				}
			}
		});
		for (int i = 0; i < scenes.length; i++) {
			Emulator.set("MainCanvas", "serviceMode", Integer.valueOf(1));
			Emulator.changeScene(scenes[i]);
			Object screen = Emulator.screen(screens[i], 10);
			Image frame = Image.createImage(240, 320);
			// Draws one frame of the screen into a 240 by 320 image, so a missing image or other
			// resource surfaces as a logged exception.
			Emulator.onPhone(() -> screen.getClass().getMethod("render", Graphics.class).invoke(screen, frame.getGraphics()));
		}
		assertEquals("", failures.toString());
	}

	@Test
	public void anArchiveThatItsStreamGivesInPiecesIsReadWhole() throws Exception {
		Emulator.start();
		Object whole = Emulator.game("ResourceArchive").getConstructor(String.class).newInstance("/pak_240/menu.pak");
		Object pieces = Emulator.game("ResourceArchive").getConstructor(String.class).newInstance("/none");
		// as a JAR's stream may give a large entry: at most 100 bytes a read
		Emulator.call(pieces, "readFrom", new FilterInputStream(StartTest.class.getResourceAsStream("/pak_240/menu.pak")) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 100));
			}
		});
		// Both archives must hold identical bytes, so a reader that took only the first short read
		// would fail here.
		assertTrue(Arrays.equals((byte[]) Emulator.field(whole, "data"), (byte[]) Emulator.field(pieces, "data")));
		assertTrue((Boolean) Emulator.field(pieces, "loaded"));
	}
}
