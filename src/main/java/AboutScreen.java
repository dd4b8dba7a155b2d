import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scene-4 "关于" screen: the game's name, version and vendor from the MIDlet's JAD
 * properties, on the menu background.
 */
public final class AboutScreen implements SceneScreen {
	Image background;// 背景图片
	String[] lines;// 显示的文字

	public AboutScreen() {
		this.lines = new String[] {
				"游戏名称：" + XMIDlet.instance.getAppProperty("MIDlet-Name"),
				"版本：" + XMIDlet.instance.getAppProperty("MIDlet-Version"),
				"开发商：" + XMIDlet.instance.getAppProperty("MIDlet-Vendor") };
		this.background = loadBackground();
	}

	public final void update() {
		// Only the 131072 key leaves this page. Scene 14 is also where the error screen and the
		// help screen's loadFrame 0 exits go.
		if (MainCanvas.isKeyPressed(131072)) {
			MainCanvas.changeScene(14);
		}
	}

	public final void render(Graphics g) {
		drawPage(g, this.background, "关于");
		int y = 60;
		for (int i = 0; i < this.lines.length; i++) {
			MainCanvas.drawOutlinedText(g, this.lines[i], 10, y, 0, 0xFFFFFF);
			// Each line drops by the shared line height plus a 10-pixel gap, so the three lines
			// start at y 60, 70 + lineHeight and 80 + 2 * lineHeight.
			y += SceneScreen.lineHeight + 10;
		}

		MainCanvas.drawMenuIcons(g, -1, 1);
		g.setClip(0, 0, 240, 320);
	}

	/** The menu background, which the text pages (about, player, PK lobby) share. */
	static Image loadBackground() {
		return new ResourceArchive("/pak_240/menu.pak").getImage("/background.png");
	}

	/** Draws a text page: the menu background and the page's title centred at the top. */
	static void drawPage(Graphics g, Image background, String title) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(background, 0, 0, 0);
		g.setFont(SceneScreen.font);
		// An x of 120 minus half the title width centres the title on the 240-pixel screen.
		MainCanvas.drawOutlinedText(g, title,
				120 - SceneScreen.font.stringWidth(title) / 2, 10, 0, 0xFFF842);
	}

	public void release() {
		this.background = null;
		this.lines = null;
	}
}
