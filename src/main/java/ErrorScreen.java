import javax.microedition.lcdui.Graphics;

/**
 * The scene-20 screen shown when a network fetch fails or times out; any key goes back to the
 * title.
 */
public final class ErrorScreen implements SceneScreen {
	/** 提示文字 */
	private static final String message = "联网失败，请稍后再试";
	private static final String hint = "按任意键返回";

	public ErrorScreen() {
	}

	public final void update() {
		// A mask of -1 has every bit set, so any mapped key returns.
		if (MainCanvas.isKeyPressed(-1)) {
			MainCanvas.changeScene(14);
		}
	}

	public final void render(Graphics g) {
		MainCanvas.fillScreen(g, 0);
		g.setFont(SceneScreen.font);
		g.setColor(0xFFFFFF);
		g.drawString(message, 120, 140, Graphics.HCENTER | Graphics.TOP);
		// Both strings are centred on x 120, the middle of the 240-pixel width. The hint sits one
		// line height plus 6 pixels below the message.
		g.drawString(hint, 120, 140 + SceneScreen.lineHeight + 6,
				Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * This screen loads no images, so it has nothing to drop.
	 */
	public void release() {
	}
}
