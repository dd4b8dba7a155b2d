/*
 * Runs the key-mode choice screen by driving one animation player through an intro sequence, two
 * looping selection sequences and two exit sequences. The constructor makes sure music is playing
 * and loads images. update advances the animation and reads keys, and when an exit sequence
 * finishes it changes scene and stops the music. The chosen value lives in the shared static
 * MainCanvas.keyMode, which render also reads to place the arrow.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ModeSelectScreen implements SceneScreen {
	boolean active;
	Image background;// 背景图片
	Image arrowImage;// 箭头图片
	int arrowWidth;// 宽度
	int arrowHeight;// 高度
	Image titleImage;// 标题图片
	int titleWidth;// 宽度
	int titleHeight;// 高度
	AnimationPlayer modeMenu;
	/**
	 * Also set again while an exit sequence plays, so it blocks input and hides the arrow during
	 * every non-looping sequence.
	 */
	boolean introShowing;// 引入动作显示

	public ModeSelectScreen() {
		if (MainCanvas.music == null) {
			MainCanvas.ensureMusic();
			MainCanvas.music.play(MainCanvas.volume);
		}

		MainCanvas.keyMode = 0;
		this.introShowing = true;// 显示引入动作标志为true
		MainCanvas.inputEnabled = true;
		this.loadImages();
		this.active = true;
		MainCanvas.frameCount = 0;
	}

	public final void update() {
		// Sequences 0, 3 and 4 get ticksPerFrame 1, and the looping selection sequences 1 and 2
		// get 2.
		if (this.modeMenu.sequenceIndex == 3 || this.modeMenu.sequenceIndex == 4
				|| this.modeMenu.sequenceIndex == 0) {
			this.modeMenu.ticksPerFrame = 1;
		} else {
			this.modeMenu.ticksPerFrame = 2;
		}

		// On the last frame of a sequence, the intro (0) hands over to sequence 1 and enables
		// input, and an exit sequence (3 or 4) ends the screen. Any other sequence rewinds to
		// frame 0 and loops.
		if (this.modeMenu.sequenceFrame == this.modeMenu.sequenceLength - 1) {
			if (this.introShowing) {
				if (this.modeMenu.sequenceIndex == 0) {
					this.modeMenu.sequenceIndex = 1;
					this.introShowing = false;
					MainCanvas.inputEnabled = true;
				}

				if (this.modeMenu.sequenceIndex >= 3) {
					MainCanvas.changeScene(9);
					this.active = false;
					if (MainCanvas.music != null) {
						MainCanvas.music.stop();
					}
					return;
				}
			}

			this.modeMenu.sequenceFrame = 0;
		}

		if (!this.introShowing) {
			if ((MainCanvas.isKeyPressed(4096) || MainCanvas.isKeyPressed(4)
					|| MainCanvas.isKeyPressed(8192) || MainCanvas
					.isKeyPressed(256)) && !MainCanvas.flagL) {
				// 切换单双模式
				MainCanvas.keyMode = (byte) (++MainCanvas.keyMode % 2);
				// keyMode alternates between 0 and 1, which gives sequence 1 or 2.
				this.modeMenu.sequenceIndex = (byte) (MainCanvas.keyMode + 1);
				this.modeMenu.sequenceFrame = 0;
			} else if (MainCanvas.isKeyPressed(262144)
					|| MainCanvas.isKeyPressed(32)
					|| MainCanvas.isKeyPressed(65536)) {
				// Confirming turns sequence 1 into 3, or 2 into 4, and sets introShowing, so input
				// stops and the end of that sequence triggers the scene change above.
				this.modeMenu.sequenceIndex = (byte) (this.modeMenu.sequenceIndex + 2);
				this.introShowing = true;
				this.modeMenu.sequenceFrame = 0;
			} else if (MainCanvas.isKeyPressed(131072)) {
				MainCanvas.changeScene(14);
			}
		}

		this.modeMenu.update();
	}

	public final void render(Graphics g) {
		if (!this.active) {
			return;
		}

		g.drawImage(this.background, 0, 0, 0);
		if (!MainCanvas.flagL) {
			SpriteDrawer.draw(g, this.titleImage, 5, 7, 0, this.titleWidth,
					this.titleHeight);
			this.modeMenu.draw(g, 120, 160);// 将modeMenu绘制 模式单双按钮
		}

		if (!this.introShowing) {
			MainCanvas.drawMenuIcons(g, 2, 1);
			short baseX = 20;
			int baseOffset = 0;
			int yOffset;
			// keyMode 0 gives y 160 - 50 = 110 and keyMode 1 gives 160 + 35 = 195.
			if (MainCanvas.keyMode == 0) {
				yOffset = baseOffset - 50;
			} else {
				yOffset = baseOffset + 35;
			}
			// The x position wobbles through flagOrder by frame count, and frameCount % 4 cycles
			// the four arrow frames.
			SpriteDrawer.draw(g, this.arrowImage, baseX
					+ MainCanvas.flagOrder[MainCanvas.frameCount
							% MainCanvas.flagOrder.length], 160 + yOffset,
					MainCanvas.frameCount % 4, this.arrowWidth, this.arrowHeight);
		}

	}

	private void loadImages() {
		ResourceArchive menuPak = new ResourceArchive("/pak_240/menu.pak");
		this.background = menuPak.getImage("/background.png");
		String[] modeImages = new String[] {
				"/crd/keymode1.png", "/crd/keymode2.png"};// 获取模式

		this.modeMenu = new AnimationPlayer(modeImages,
				"/crd/keymode.crd");
		this.modeMenu.sequenceFrame = 0;
		this.arrowImage = menuPak.getImage("/selectmodearrow.png");
		// The arrow image holds four frames side by side, so one frame is a quarter of the width.
		this.arrowWidth = this.arrowImage.getWidth() >> 2;
		this.arrowHeight = this.arrowImage.getHeight();
		this.titleImage = menuPak.getImage("/title.png");
		this.titleWidth = this.titleImage.getWidth();
		this.titleHeight = this.titleImage.getHeight();
		menuPak = null;
	}

	@Override
	public void release() {
		MainCanvas.cleanupOldData();
		this.titleImage = null;
		this.background = null;
		this.arrowImage = null;
		this.modeMenu.release();
		this.modeMenu = null;
	}
}
