import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The screen of one scene: MainCanvas builds one per scene, updates and renders it each frame and
 * releases it when the scene changes.
 */
public interface SceneScreen {
	/** 系统字体 */
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/** 一个汉字的宽度 */
	int charWidth = font.charWidth('中');
	/** 字体高度 */
	int lineHeight = font.getHeight();

	/**
	 * Advances the screen by one frame of the scene.
	 */
	void update();

	void render(Graphics g);

	/**
	 * Drops what the screen holds; MainCanvas calls it when the scene changes.
	 */
	void release();
}
