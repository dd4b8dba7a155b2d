import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * The songs a saved result unlocks, group by group, each group told once by a dialog on the song
 * choice; the last group, every song played, gives 300 experience and with it a skill level.
 */
public class SongUnlockTest {
	@Test
	public void savedResultsUnlockTheSongsGroupByGroupWithTheirDialogs() throws Exception {
		Emulator.menu();
		// The songs whose saved results open each group, and the group's dialog.
		int[][] songs = { { 0 }, { 1, 2 }, { 3, 4 }, { 5, 6 }, { 7, 8 }, { 9, 10, 11 } };
		String[] dialogs = { "[新的歌曲已开启：, [广岛之恋], [光辉岁月]]", "[新的歌曲已开启：, [有没有人告诉你], [曹操]]",
				"[新的歌曲已开启：, [隐形的翅膀], [大海]]", "[新的歌曲已开启：, [江南], [挪威的森林]]",
				"[新的歌曲已开启：, [为你写诗], [约定][稻香]]", "[恭喜，您已完成所有歌曲！, 获得特殊经验奖励！, \n]" };
		for (int group = 0; group < songs.length; group++) {
			for (int i = 0; i < songs[group].length; i++) {
				// This is a copy taken before the save, so the expected array starts from the
				// states before this song's result.
				int[] told = ((int[]) Emulator.get("Player", "unlockStates")).clone();
				saveResultOf(songs[group][i]);
				told[group] = i == songs[group].length - 1 ? 1 : 0; // a group needs all its songs
				assertEquals(Arrays.toString(told), Arrays.toString((int[]) Emulator.get("Player", "unlockStates")));
			}
			// The vector is taken before entering the song choice, and the group's dialogs are
			// later read from it.
			Vector<?> shown = (Vector<?>) Emulator.get("ScreenStack", "screens");
			scene(9, "SongSelectScreen");
			int g = group;
			// State 2 means this group's dialog has been shown. State 1 only means the group is
			// unlocked.
			Emulator.until("the dialog of group " + group, 5, () -> ((int[]) Emulator.get("Player", "unlockStates"))[g] == 2);
			assertEquals(dialogs[group], Arrays.toString((String[]) Emulator.field(shown.firstElement(), "lines")));
			if (group == 5) {
				// The last group also stacks a level-up dialog, which is read from element 2.
				assertEquals("恭喜，您的技能升级到2级！", ((String[]) Emulator.field(shown.elementAt(2), "lines"))[0]);
			}
			scene(14, "TitleScreen");
		}
		int[] playable = (int[]) Emulator.get("Player", "unlockFlags");
		assertEquals("[1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1]", Arrays.toString(playable));
		// After the 300-experience bonus the test expects level 3 with no experience left over.
		assertEquals(3, Emulator.get("Player", "level"));
		assertEquals(0, Emulator.get("Player", "exp"));
	}

	/** What right soft on the result screen saves, here for a round of the song scoring 100. */
	private static void saveResultOf(int song) throws Exception {
		Emulator.set("GameScreen", "score", Integer.valueOf(100));
		Emulator.set("MainCanvas", "selectedSong", Integer.valueOf(song));
		Emulator.call("ResultScreen", "saveResult");
	}

	private static void scene(int id, String screen) throws Exception {
		Emulator.changeScene(id);
		Emulator.screen(screen, 20);
	}
}
