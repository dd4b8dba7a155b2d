/*
 * Shows the ranking table as up to ten rows shifted by the shared scrollOffset, between fixed
 * header and footer labels. Three keys are mapped to a network call and two scene changes. render
 * only draws and update only reacts to keys.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RankingScreen implements SceneScreen {
	static int scrollOffset = 0;
	int headerY = 24;
	int active = 1;
	int visibleRows;
	Image refreshImage;

	public RankingScreen() {
		this.loadRefreshImage();
		if (MainCanvas.rankTable.length > 5) {
			this.visibleRows = 2;
		}

	}

	public void render(Graphics g) {
		this.drawRanking(g);
	}

	public void drawRanking(Graphics g) {
		g.setFont(font);
		int rowHeight = lineHeight + 2;
		int charWidth = g.getFont().stringWidth("国");
		g.setColor(16234247);
		g.fillRect(0, 0, 240, 320);
		// The shift binds after the subtraction, so the three-character title is centred: with
		// charWidth 12, (240 - 36) >> 1 = 102.
		MainCanvas.drawOutlinedText(g, "排行榜", 240 - charWidth * 3 >> 1, 2, 0,
				16764928);
		g.setColor(16777215);
		g.drawString("排名", 2, this.headerY, 0);
		g.drawString("玩家姓名(积分)", 70, this.headerY, 0);
		if (MainCanvas.rankTable != null) {
			for (int row = 0; row < 10; ++row) {
				if (row < MainCanvas.rankTable.length) {
					// The clip height is rounded down to whole rows, so no half row shows; for
					// example, 205 / 18 * 18 = 198 with rowHeight 18.
					g.setClip(0, this.headerY + 20, 240, 205 / rowHeight
							* rowHeight);
					g.drawString("" + (row + 1), 5, this.headerY + 20 + row
							* rowHeight + scrollOffset, 17);
					// Column 1 of each entry is drawn first, with column 0 in parentheses after
					// it.
					g.drawString(MainCanvas.rankTable[row][1] + "("
							+ MainCanvas.rankTable[row][0] + ")", 30,
							this.headerY + 20 + row * rowHeight
									+ scrollOffset, 0);
				}
			}
		}
		g.setClip(0, 0, 240, 320);
		g.setColor(255, 255, 255);

		MainCanvas.drawOutlinedText(g, "返回", 240 - charWidth * 2, 320 - rowHeight,
				20688, 16777215);
		MainCanvas.drawOutlinedText(g, "QQ社区", 0, 320 - rowHeight, 16711680, 16764928);

		g.setClip(0, 0, 240, 320);

		g.drawImage(this.refreshImage, 240 - this.refreshImage.getWidth() >> 1, 320 - this.refreshImage.getHeight()-5, 0);
	}

	@Override
	public void release() {
		this.active = 0;
		this.refreshImage = null;

		MainCanvas.cleanupOldData();
	}

	public void update() {
		if (MainCanvas.isKeyPressed(65536)) {
			XMIDlet.mboxClient.a(1, 10);
			MainCanvas.reloginRequested = true;
		} else if (MainCanvas.isKeyPressed(131072)) {
			MainCanvas.changeScene(14);
		} else if (MainCanvas.isKeyPressed(2048)) {
			MainCanvas.changeScene(19);
		}
	}

	public void loadRefreshImage() {
		try {
			this.refreshImage = Image.createImage("/crd/shuaxin.png");
		} catch (IOException e) {

			e.printStackTrace();
		}
	}
}
