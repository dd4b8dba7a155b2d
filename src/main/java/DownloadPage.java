/*
 * Shows one of eight recommended items at a time on a 240x320 screen: its image, its title between
 * two pulsing arrows, two soft-key labels, and a description that scrolls upward inside a clipped
 * band. update handles key presses: it can build a download link for the current item, switch to
 * scene 14, or step index backward or forward with wraparound. render draws the item at index and
 * moves the scroll and arrow state on by one step per frame. The constructor loads the images, and
 * release drops them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 产品推荐界面
 * 
 */
public class DownloadPage implements SceneScreen {

	/**
	 * One image per item, filled by loadImages and indexed by the same index as titles,
	 * descriptions and productIds.
	 */
	Image[] images;

	/**
	 * render draws only column 0; rows must keep the same order as descriptions, productIds and
	 * the numbered images.
	 */
	String[][] titles = { { "黄金矿工-索马里海盗", "about01" }, { "疯狂吞食鱼", "about02" },
			{ "3D玩具飞行棋", "about03" }, { "星辰变-四九天劫", "about04" },
			{ "哥是传说-小宝外传", "about05" }, { "快男音乐狂潮  ", "about05" },
			{ "功夫足球-精武英雄 ", "about05" }, { "苍魔幻世录 ", "about05" }, };

	String[] descriptions = {
			"在美轮美奂的场景中尽情的攫取各种金银财宝，成为富甲一方的大海盗吧！免费下载（不含通信费），游戏过程中会收取部分功能费具体资费游戏中会提示确认！",
			"这是一个弱肉强食的世界，拿出你的勇气，登上食物链的顶端吧！免费下载（不含通信费），游戏过程中会收取部分功能费具体资费游戏中会提示确认！",
			"驾驶四种飞行器来争夺空中之王的头衔，带您回味童年的乐趣。免费下载（不含通信费），游戏过程中会收取部分功能费具体资费游戏中会提示确认！",
			"小说与游戏的完美结合，让您随主角秦羽一起大战3界，上天入地，自由翱翔！免费下载（不含通信费），游戏过程中会收取部分功能费具体资费游戏中会提示确认！",
			"一位平凡少年偶然间得到了一件价值连城的宝贝，由此开启了一段充满传奇色彩的人生旅程！免费下载（不含通信费），游戏过程中会收取部分功能费具体资费游戏中会提示确认！",
			"精选历届大赛的顶级作品，快男超女一网打尽，史无前例的劲爆音乐游戏！免费下载（不含通信费），游戏过程中会收取部分功能费具体资费游戏中会提示确认！",
			"在南非世界杯上过关斩将，与强队一决雌雄，体会万夫莫敌的爽快感觉！免费下载（不含通信费），游戏过程中会收取部分功能费具体资费游戏中会提示确认！",
			"精美的画面,丰富的关卡,繁多的武器装备,还有超多可控制的角色!来创造属于自己的战争篇章吧！免费下载（不含通信费），游戏过程中会收取部分功能费具体资费游戏中会提示确认！" };

	/**
	 * productIds[index] becomes the resId passed to downloadApp.
	 */
	String[] productIds = { "MA2010100800003", "MA2010082700013",
			"MA2010111200006", "MA2010080300076", "MA2010101400006",
			"MA2010110200002", "MA2010102800214", "MA2010090200006" };

	/**
	 * Rebuilt on every render from the current description, wrapped to 240 - 60 = 180 pixels.
	 */
	String[] wrappedLines;

	int index;
	/**
	 * Vertical offset added to every description line; it drops by 1 per frame, so the text moves
	 * up.
	 */
	int scrollCountdown;

	/**
	 * Total horizontal margin: it sets the wrap width to 180 and the text x to 30.
	 */
	int textMargin = 60;
	int imageY = 30;
	int imageBottom = 0;
	/**
	 * Cycles 0, 1, 2, 3, 0, so both arrows move inward by up to 3 pixels and then jump back.
	 */
	int arrowOffset = 0;

	public DownloadPage() {
		loadImages();

	}

	public void render(Graphics g) {
		g.setFont(SceneScreen.font);
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);

		// Every image is centred using the first image's width.
		g.drawImage(images[index], (240 - images[0].getWidth()) >> 1, imageY, 0);

		g.setColor(255, 0, 0);
		g.drawString(titles[index][0],
				(240 - SceneScreen.font.stringWidth(titles[index][0])) >> 1,
				4, 0);

		// This cycle has no effect: imageBottom is set again below before it is read.
		if (imageBottom < 2) {
			imageBottom++;
		} else {
			imageBottom = 0;
		}
		if (arrowOffset > 2) {
			arrowOffset = 0;
		} else {
			arrowOffset++;
		}

		g.drawString("<", arrowOffset, 4, 0);
		g.drawString(">",
				240 - SceneScreen.font.stringWidth(">") - arrowOffset,
				4, 0);

		g.setColor(255, 255, 255);
		g.drawString("下载", 10, 318 - SceneScreen.font.getHeight(),
				0);
		g.drawString("返回", 240 - SceneScreen.font.stringWidth("返回")
				- 10, 318 - SceneScreen.font.getHeight(), 0);

		// 介绍
		wrappedLines = BitmapFont.wrapText(descriptions[index], 240 - textMargin);

		// Bottom edge of the image area, used as the scroll reset base; for example, a
		// 100-pixel-high image gives 130.
		imageBottom = images[0].getHeight() + imageY;
		// Lines are visible only between y 145 and 275, so a line drawn at 10 + lineHeight*i +
		// scrollCountdown appears only once that sum falls inside this band.
		g.setClip(0, 145, 240, 130);

		for (int i = 0; i < wrappedLines.length; i++) {
			int textX = (textMargin >> 1);
			g.drawString(wrappedLines[i], textX, 10 + SceneScreen.font.getHeight() * i
					+ scrollCountdown, 0);
		}
		scrollCountdown--;
		// Once the offset goes negative it restarts at twice imageBottom, for example 260 for a
		// 100-pixel image, and the text scrolls in again from below.
		if (scrollCountdown < 0) {
			scrollCountdown = imageBottom * 2;
		}
	}

	public void release() {
		MainCanvas.cleanupOldData();

		// render must not run after release, since it reads images.
		images = null;

	}

	/**
	 * 下载应用
	 * 
	 * @param resId
	 * @param brand
	 * @param series
	 */
	public void downloadApp(String resId, String brand, String series) {
		//http://csg13.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=MA2010092100554&chargeMethod=S&feeType=F&brand=Panasonicx&series=A7

		XMIDlet.instance
				.launchUrl("http://csg13.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId="
						+ resId
						+ "&chargeMethod=S&feeType=F&brand="
						+ brand
						+ "&series=" + series);
	}

	int brandIndex = 0;
	String[][] brandModels = {
			{ "N73", "N5500", "N6101", "N6230i", "N7210", "N7260", "N7370",
					"N7610" },
			{ "C650", "E2", "E398", "E680", "K1", "L6", "L7", "V600", "E6" },
			{ "K300C", "K506", "K700C", "K790", "S700", "W958C" }, { "X800" },
			{ "KG90n" } };
	String[] brands = { "Nokia", "Motorola", "Sonyericsson", "Panasonicx", "LG" };

	public void update() {
		// 下载
		if (MainCanvas.isKeyPressed(65536)) {

			// The break only leaves the inner loop. If XMIDlet.term matches no model, brandIndex
			// keeps its previous value, which starts at 0 (Nokia).
			for (int i = 0; i < brandModels.length; i++) {
				for (int j = 0; j < brandModels[i].length; j++) {
					if (XMIDlet.term.equals(brandModels[i][j])) {
						brandIndex = i;
						break;
					}
				}
			}
			// The device model string is sent as the series, and the brand comes from the row
			// where it was found.
			downloadApp(productIds[index], brands[brandIndex], XMIDlet.term);

		} else if (MainCanvas.isKeyPressed(131072)) {
			// 返回
			MainCanvas.changeScene(14);
		}

		// 上一个 / 下一个
		if (MainCanvas.isKeyPressed(16384)) {
			// A new item restarts its text at offset 140, so its first line starts at y 150, just
			// inside the clip band.
			scrollCountdown = 70 * 2;
			index--;
			if (index < 0) {
				// Stepping back from item 0 wraps to the last item (7).
				index = descriptions.length - 1;
			}
		} else if (MainCanvas.isKeyPressed(32768)) {
			scrollCountdown = 70 * 2;
			index++;
			if (index > descriptions.length - 1) {
				index = 0;
			}
		}

	}

	public void loadImages() {
		// Archive entries are named by position, so item i uses "/i.png".
		ResourceArchive arc = new ResourceArchive("/pak_240/tuijian.pak");
		images = new Image[descriptions.length];
		for (int i = 0; i < descriptions.length; i++) {
			images[i] = arc.getImage("/" + i + ".png");
		}

		arc = null;

		// The initial scroll offset equals the image bottom, for example 130 for a 100-pixel
		// image.
		scrollCountdown = images[0].getHeight() + imageY;
	}

}
