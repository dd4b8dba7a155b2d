import com.tencent.mbox.cp.PlayerInfo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scene-15 PK lobby: the four player lists fetched at login (GameData.playerGrid), one shown
 * at a time; the chosen player with a play record becomes the opponent and the PK round starts.
 */
public final class LobbyScreen implements SceneScreen {
	/** 大厅状态，回到大厅前清零 */
	public static int state;
	/** 大厅计时，购买界面清零 */
	public static int timer;
	/** 当前列表中选中的玩家 */
	public static int oppSlot;
	/** 登录用户的状态：0 或 1 */
	public static int loginState;
	/** 列表标题，顺序与 GameData.playerGrid 相同 */
	private static final String[] listTitles = { "相近", "好友", "仇家", "高手" };

	Image background;// 背景图片

	/**
	 * Shares the one background loader with the other menu pages, and release drops it again.
	 */
	public LobbyScreen() {
		this.background = AboutScreen.loadBackground();
	}

	/** The list shown now, or null when it was not fetched. */
	private static PlayerInfo[] currentList() {
		if (GameData.playerGrid == null) {
			return null;
		}
		// feedIndex indexes the grid directly. The modulo steps in update keep it in 0..3 as long
		// as it starts there.
		return GameData.playerGrid[MainCanvas.feedIndex];
	}

	public final void update() {
		PlayerInfo[] list = currentList();
		// With no list, count is 0, so the up and down keys leave oppSlot at 0 and the confirm
		// keys do nothing.
		int count = list == null ? 0 : list.length;
		if (MainCanvas.isKeyPressed(16384)) {
			// Adding 3 steps back one list modulo 4 without going negative, so 0 wraps to 3.
			// oppSlot goes back to 0 because the new list may be shorter.
			MainCanvas.feedIndex = (MainCanvas.feedIndex + 3) % 4;
			oppSlot = 0;
		} else if (MainCanvas.isKeyPressed(32768)) {
			MainCanvas.feedIndex = (MainCanvas.feedIndex + 1) % 4;
			oppSlot = 0;
		} else if (MainCanvas.isKeyPressed(4096)) {
			if (oppSlot > 0) {
				oppSlot--;
			}
		} else if (MainCanvas.isKeyPressed(8192)) {
			// Keeps oppSlot at or below the last row of the current list.
			if (oppSlot < count - 1) {
				oppSlot++;
			}
		} else if (MainCanvas.isKeyPressed(262144) || MainCanvas.isKeyPressed(32)
				|| MainCanvas.isKeyPressed(65536)) {
			// 只有带对战记录的玩家才能挑战
			if (oppSlot < count && list[oppSlot].dataValue != null
					&& list[oppSlot].dataValue.length() > 0) {
				// The opponent is copied before flagL is set and the scene changes. ResultScreen
				// opens on the versus view only while flagL is set.
				MainCanvas.copyOppFromFeed();
				MainCanvas.flagL = true;
				MainCanvas.changeScene(6);
			}
		} else if (MainCanvas.isKeyPressed(131072)) {
			// Leaving the lobby ends PK mode, so a later result screen opens on the stats view.
			MainCanvas.flagL = false;
			MainCanvas.changeScene(14);
		}
	}

	public final void render(Graphics g) {
		AboutScreen.drawPage(g, this.background, "< " + listTitles[MainCanvas.feedIndex] + " >");

		PlayerInfo[] list = currentList();
		int count = list == null ? 0 : list.length;
		if (count == 0) {
			String empty = "列表为空";
			MainCanvas.drawOutlinedText(g, empty,
					120 - SceneScreen.font.stringWidth(empty) / 2, 150, 0, 0xFFFFFF);
		} else {
			int rowHeight = SceneScreen.lineHeight + 6;
			int top = 45;
			// With lineHeight 16, a row is 22 px tall and (280 - 45) / 22 = 10 rows fit.
			int visibleRows = (280 - top) / rowHeight;
			// The list scrolls so that the chosen player stays on screen.
			int first = oppSlot - visibleRows + 1;
			if (first < 0) {
				first = 0;
			}
			for (int i = first; i < count && i < first + visibleRows; i++) {
				int y = top + (i - first) * rowHeight;
				if (i == oppSlot) {
					g.setColor(0x0F3468);
					// The bar starts 3 px above the text row and is one row tall.
					g.fillRect(4, y - 3, 232, rowHeight);
				}
				MainCanvas.drawOutlinedText(g, "" + list[i].playerName, 10, y, 0,
						0xFFFFFF);
				String score = "" + list[i].score;
				MainCanvas.drawOutlinedText(g, score,
						230 - SceneScreen.font.stringWidth(score), y, 0, 0xFFFFFF);
			}
		}

		MainCanvas.drawMenuIcons(g, 2, 1);
		// Leaves the clip at the full 240x320 screen for whatever draws next.
		g.setClip(0, 0, 240, 320);
	}

	public void release() {
		this.background = null;
	}
}
