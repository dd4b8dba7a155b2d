import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The player's saved state (skill level, experience, name, best scores and song unlocks) and the
 * scene-13 "人物属性" screen that shows it.
 * <p>
 * Experience rule: each level takes 300 experience. When the count reaches 300 the level goes up
 * by one (at most 9), levelUp is set and the count starts again from what is left over.
 */
public final class Player implements SceneScreen {
	/** 每升一级所需经验 */
	private static final int EXP_PER_LEVEL = 300;
	/** 最高等级 */
	private static final int MAX_LEVEL = 9;
	/** 技能等级 2..9，显示为 level-1 */
	public static int level = 2;
	/** 当前经验 */
	public static int exp;
	/** 最近一次加经验或购买是否升级 */
	public static boolean levelUp;
	/** Screen.countDown 结束时清除 */
	public static boolean busy;
	/** 人物名称 */
	public static String playerName = "玩家";
	/** PK对手的等级 */
	public static int partnerLevel;
	/** 每首歌的最高分 */
	public static int[] bestScores = new int[12];
	/** 每首歌是否可玩（1 可玩），第一首开始就可玩 */
	public static int[] unlockFlags = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/** 每组歌曲开启提示的状态：0 无，1 待提示，2 已提示 */
	public static int[] unlockStates = new int[6];
	/** 分数倍数 */
	public static int multiplier = 1;

	Image background;// 背景图片

	public Player() {
		this.background = AboutScreen.loadBackground();
	}

	/**
	 * Adds n experience; see the rule at the top of the class.
	 */
	public static void addExp(int n) {
		exp += n;
		// Only one level per call. From level 2 with exp 0, addExp(700) gives level 3 with exp
		// 400. At level 9, exp keeps growing past 300.
		if (exp >= EXP_PER_LEVEL && level < MAX_LEVEL) {
			exp -= EXP_PER_LEVEL;
			level++;
			levelUp = true;
		}
	}

	/**
	 * One paid level up from the given level, at most 9; the skill dialog shows it.
	 */
	public static void applyLevel(int level) {
		// The new level comes from the argument, not from the current level. applyLevel(9) changes
		// nothing and requests no dialog.
		if (level < MAX_LEVEL) {
			Player.level = level + 1;
			levelUp = true;
			MainCanvas.pendingSkillDialog = true;
		}
	}

	/**
	 * The coins a saved score earns: one coin for every 100 points.
	 */
	public static int calcReward(int score) {
		// Integer division: 250 earns 2 coins, and anything under 100 earns 0.
		return score / 100;
	}

	public static void loadState() {
		SaveData.load();
	}

	public final void update() {
		if (MainCanvas.isKeyPressed(65536)) {
			// 购买技能升级
			MainCanvas.sceneStep = 13;
			PurchaseScreen.state = 5;
			MainCanvas.changeScene(12);
		} else if (MainCanvas.isKeyPressed(262144) || MainCanvas.isKeyPressed(32)) {
			// 输入名称；MainCanvas.commandAction 处理确定和取消并回到场景13
			MainCanvas.nameForm = new Form("人物名称");
			// playerName must fit the 16-character limit, or the TextField constructor throws.
			MainCanvas.nameField = new TextField("请输入名称", playerName, 16,
					TextField.ANY);
			MainCanvas.okCommand = new Command("确定", Command.OK, 1);
			MainCanvas.cancelCommand = new Command("取消", Command.CANCEL, 1);
			MainCanvas.nameForm.append(MainCanvas.nameField);
			MainCanvas.nameForm.addCommand(MainCanvas.okCommand);
			MainCanvas.nameForm.addCommand(MainCanvas.cancelCommand);
			MainCanvas.nameForm.setCommandListener(XMIDlet.screen);
			// The flag is set before the display switches away from the canvas.
			MainCanvas.nameDialogOpen = true;
			XMIDlet.display.setCurrent(MainCanvas.nameForm);
		} else if (MainCanvas.isKeyPressed(131072)) {
			MainCanvas.changeScene(14);
		}
	}

	public final void render(Graphics g) {
		AboutScreen.drawPage(g, this.background, "人物属性");
		int rowHeight = SceneScreen.lineHeight + 6;
		int y = 45;
		MainCanvas.drawOutlinedText(g, "名称：" + playerName, 10, y, 0, 0xFFFFFF);
		y += rowHeight;
		// Levels 2..9 display as 1..8.
		MainCanvas.drawOutlinedText(g, "技能等级：" + (level - 1) + "级", 10, y, 0,
				0xFFFFFF);
		y += rowHeight;
		MainCanvas.drawOutlinedText(g, "经验：" + exp + "/" + EXP_PER_LEVEL, 10, y,
				0, 0xFFFFFF);
		// The extra 6 px separates the skill heading from the stats above it.
		y += rowHeight + 6;
		MainCanvas.drawOutlinedText(g, "技能说明：", 10, y, 0, 0xFFF842);
		y += rowHeight;
		// wrapText counts every character as 12 px, so the 220 px line is scaled to the font.
		String[] lines = BitmapFont.wrapText(MainCanvas.skillText,
				220 * 12 / SceneScreen.charWidth);
		// With charWidth 16 the width passed is 220 * 12 / 16 = 165. Each wrapped line then takes
		// lineHeight + 2 px.
		for (int i = 0; i < lines.length; i++) {
			MainCanvas.drawOutlinedText(g, lines[i], 10, y, 0, 0xFFFFFF);
			y += SceneScreen.lineHeight + 2;
		}

		MainCanvas.drawMenuIcons(g, 2, 1);
		g.setClip(0, 0, 240, 320);
	}

	public void release() {
		this.background = null;
	}
}
