/*
 * Runs a nine-page interactive help screen that replays a scripted gameplay demo. update reads
 * keys to turn pages or leave, then drives per-page demo state from the current frame of
 * helpSprite, and render paints that state. Page 1 and page 9 are full-screen text pages
 * prerendered once into offscreen images. Pages 2 to 8 show a tip strip, rebuilt into topBuffer on
 * each page change, above an animated playfield with life bar, power bar, hit judgements and combo
 * counter. update and the paint methods share fields such as progress, maxBarWidth, powerFull,
 * skillActive, flashing, effectIndex and comboCount: update sets them and the paint methods
 * consume and advance them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen implements SceneScreen {
   /**
    * Current page, kept in 1..maxScene by the navigation in update; pages 1 and 9 are text pages,
    * 2 to 8 demo pages.
    */
   int scene = 1;
   int maxScene = 9;
   /**
    * Screen point where helpSprite is drawn on each render.
    */
   int judgeX = 114;
   int judgeY = 190;
   String tipText = "游戏中出现下落的音符落到相应的音符框处，按下相应的按钮即可按照乐谱演奏音乐";
   /**
    * Each entry becomes the wrapped tip strip of one page.
    */
   String[] tips = new String[]{
      "注意下方的圆形判定区域，每个区域对应一个数字键。",
      "歌曲进行时会有音符落下，并经过判定区域。",
      "当音符进入判定区域时，按下对应的数字键以弹奏音符。",
      "每次成功弹奏音符都会增加你的音乐能量，但如果失误能量就会减少。",
      "音乐能量集满后就不会因为失误而减少了，这时候按下8键就可以释放技能。",
      "释放技能后一段时间内，你击中音符的连击数会X2倍，直到能量用尽。随着技能等级提升，乘以的倍数也会增加。你可以通过上传积分或者挑战其他玩家来获得经验用于升级技能。",
      "每次弹奏失误同样会减少你的体力值，体力值减到0游戏就失败了哦！",
      "123",
      "321"
   };
   /**
    * Heading and body for the last page, drawn once into expHelpBuffer by renderHelpText.
    */
   String[] expHelp = new String[]{
      "关于经验获得：",
      "在游戏中上传自己的积分可以获得少量的经验奖励。但主要的经验来源还是去[挑战大厅]进行联网挑战。击败玩家之后上传你的成绩会获得大量的经验，战胜越强的玩家获得的经验越多。如果您挑战失败了，依然可以获得少许的经验值，所以多多进行联网挑战吧，高等级的技能才是获得高分的利器哦！"
   };
   /**
    * Body text for the first page, drawn once into introBuffer by renderIntroText.
    */
   String[] introText = new String[]{
      "新一轮的音乐风暴来袭了，新颖的音乐游戏模式、超炫丽的演奏特效，经典名曲的全新演绎！享受听觉、视觉、操作的三重盛宴！特创的挑战模式，实现实时挑战，真人PK，来争夺冠军的宝座吧，体验乐团巅峰的快感！"
   };
   Image lifeBar;
   Image lifeBarAlt;
   Image lifeBarFrame;
   int lifeBarWidth;
   int lifeBarHeight;
   Image bgImage;
   Image hitEffect;
   Image laneNodeA;
   Image laneNodeB;
   Image laneNodeC;
   Image keyNumber;
   Image hitBgLightA;
   Image hitBgLightB;
   AnimationPlayer helpSprite;
   Image[] imageCache;
   Image powerBar1;
   Image powerBar2;
   Image powerLens;
   Image powerUi1;
   Image powerUi2;
   Image menuBackground;
   AnimationPlayer key8Sprite;
   AnimationPlayer x2Sprite;
   /**
    * Blinking highlight drawn on pages 2, 5 and 8; update resets it on pages 3 and 7 and at the
    * start and end of the page 8 demo.
    */
   FrameFlasher highlightFlasher;
   /**
    * Static Graphics of the 240x95 topBuffer; renderTopBar draws through it, and render blits the
    * buffer at y 24.
    */
   public static Graphics topGraphics;
   Image topBuffer;
   public static Graphics expHelpGraphics;
   Image expHelpBuffer;
   public static Graphics introGraphics;
   Image introBuffer;
   boolean active = true;
   Image pageTurnImage;
   int pageTurnWidth;
   int pageTurnHalfHeight;
   Image skipImage;
   int skipWidth;
   int skipHeight;
   /**
    * Set during the page 8 miss demo; paintLifeBar then swaps to lifeBarAlt and flashes a colored
    * fill behind it.
    */
   boolean flashing;
   int barX = 2;
   int barY = 5;
   /**
    * Static clip width of the life bar. Page 8 shrinks it by 3 per miss and every demo page resets
    * it to 50, so the bar looks drained without changing the image.
    */
   private static int maxBarWidth = 50;
   /**
    * Horizontal scroll of the life bar texture, from 0 up to about the image width minus 3.
    */
   int scrollOffset;
   int flashTimer;
   /**
    * Power bar texture scroll, decreasing each frame and wrapping once it passes minus the image
    * width.
    */
   int scrollX;
   /**
    * Counts up to 11 in paintPowerBar and then wraps to 0; it paces the lens animation and the
    * powerBar1/powerBar2 swap.
    */
   int frameCounter;
   /**
    * Skill demo state on page 7: draws the x2 and fire animations and lets update drain progress.
    */
   boolean skillActive;
   static int defaultBarWidth = 50;
   /**
    * Power full state: faster bar scroll, alternating bar images, and the key8Sprite prompt while
    * the skill is not active.
    */
   boolean powerFull;
   int animSpeed = 2;
   int lensFrame;
   public static Image powerCurrent;
   /**
    * Shared static power level from 0 to maxProgress; the power bar clip grows with it.
    */
   public static int progress;
   public int maxProgress = 40;
   /**
    * Set once the x2 animation has looped more than nine times, stopping it until skillActive
    * clears.
    */
   boolean finished;
   int x2LoopCount;
   private AnimationPlayer fireEffect;
   /**
    * Step into effectOffsets for the current judgement; update sets it to 0 to start a new
    * four-step judgement, and paintEffects draws nothing once it reaches 4.
    */
   int effectIndex;
   private Image perfectImg;
   private Image goodImg;
   private Image missImg;
   private int perfectW;
   private int perfectH;
   private int goodW;
   private int goodH;
   private int missW;
   private int missH;
   int hitLineY = 134;
   /**
    * Judgement image choice: 0 selects perfectImg, 1 goodImg, 2 missImg; 3 or more draws nothing.
    */
   int effectType;
   /**
    * Per-step argument passed to SpriteDrawer together with half the image height, so a judgement
    * uses 0 for two renders and then 1 for two renders.
    */
   private static final int[] effectOffsets = new int[]{0, 0, 1, 1};
   /**
    * Slide-in step of the combo banner, 0 to 4.
    */
   int comboSlideFrame;
   int comboCount;
   String[] tipLines = null;
   String[] helpLines = null;
   /**
    * Step counter used for the page 7 drain pacing and the page 8 frame holds.
    */
   int stepCounter;
   Image tutorialImage;
   Image numSmallImage;
   Image continueHitImage;
   int numSmallDigitWidth;

   /**
    * Creates the three offscreen pages and publishes their Graphics in static fields. It then
    * loads images before any rendering, because renderTopBar needs menuBackground.
    */
   public HelpScreen() {
      this.expHelpBuffer = Image.createImage(240, 320);
      expHelpGraphics = this.expHelpBuffer.getGraphics();
      this.introBuffer = Image.createImage(240, 320);
      introGraphics = this.introBuffer.getGraphics();
      this.topBuffer = Image.createImage(240, 95);
      topGraphics = this.topBuffer.getGraphics();
      this.loadImages();
      // The constructor uses tips[scene-1], while update uses tips[scene-2] for scenes 2..9; scene
      // 1 shows the prerendered introBuffer instead of tips.
      this.tipLines = wrapText(this.tips[this.scene - 1], 200);
      // Prerenders the tip strip and both text pages once; after this, only the tip strip is
      // rebuilt, when update changes page.
      this.renderTopBar();
      this.renderHelpText();
      this.renderIntroText();
   }

   /**
    * Paints in layers: background, black playfield and top bands, the demo animation, the bars and
    * effects, then the tip strip, and the HUD last. Because the HUD is last, the full-screen text
    * pages it draws hide everything beneath them.
    */
   public void render(Graphics g) {
      g.drawImage(this.menuBackground, 0, 0, 0);
      g.setColor(0);
      g.fillRect(0, 121, 240, 160);
      g.fillRect(0, 0, 240, 25);
      // Draw, then advance: helpSprite.update moves the sequence whose frame update() reads to
      // trigger demo events.
      this.helpSprite.ticksPerFrame = 2;
      this.helpSprite.draw(g, this.judgeX, this.judgeY);
      this.helpSprite.update();
      this.paintLifeBar(g);
      this.paintPowerBar(g);
      this.paintEffects(g);
      // paintEffects can leave a one-digit clip set, so the clip is reset before topBuffer is
      // blitted at y 24, the row it was rendered against.
      g.setClip(0, 0, 240, 320);
      g.drawImage(this.topBuffer, 0, 24, 0);
      this.paintHud(g);
   }

   /**
    * Draws the tutorial badge at the top right, the text pages, the bottom bar with the page
    * counter, and per-page soft key icons.
    */
   public void paintHud(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.drawImage(this.tutorialImage, 240 - this.tutorialImage.getWidth() - 3, 2, 0);
      // Scenes 1 and 9 are full-screen text pages prerendered into introBuffer and expHelpBuffer,
      // drawn over everything else.
      if (this.scene == 1) {
         g.drawImage(this.introBuffer, 0, 0, 0);
      }

      if (this.scene == 9) {
         g.drawImage(this.expHelpBuffer, 0, 0, 0);
      }

      // The bar image is drawn at both bottom corners, 2 pixels lower than its height alone would
      // place it.
      g.drawImage(MainCanvas.menuBarImage, 0, 320 - MainCanvas.menuBarHeight + 2, 0);
      g.drawImage(MainCanvas.menuBarImage, 240 - MainCanvas.menuBarWidth, 320 - MainCanvas.menuBarHeight + 2, 0);
      g.setColor(16777215);
      // Page counter such as 3 / 9, split into two strings at x 100 and x 110.
      g.drawString(new StringBuffer().append("").append(this.scene).toString(), 100, 290, 0);
      g.drawString(new StringBuffer().append(" / ").append(this.maxScene).toString(), 110, 290, 0);
      // On page 1 the left key shows the skip image when loadFrame is 1, otherwise the menu icon,
      // and the right key shows the page-turn icon. Centering works as (menuBarWidth - skipWidth)
      // >> 1 because >> binds looser than -; for example, a bar of 60 and an icon of 20 give x 20.
      if (this.scene == 1) {
         if (MainCanvas.loadFrame == 1) {
            g.drawImage(this.skipImage, MainCanvas.menuBarWidth - this.skipWidth >> 1, 320 - (MainCanvas.menuBarHeight + this.skipHeight >> 1), 0);
         } else {
            SpriteDrawer.draw(g, MainCanvas.menuImage, MainCanvas.menuBarWidth - MainCanvas.menuIconWidth >> 1, 320 - (MainCanvas.menuBarHeight + MainCanvas.menuIconHeight >> 1) + 2, 1, MainCanvas.menuIconWidth, MainCanvas.menuIconHeight);
         }

         // Right-key icons are centered in the right bar: with a bar of 60 and an icon of 20, x =
         // 240 - (80 >> 1) = 200, centered on 210. Vertically, 320 - (barHeight + iconHeight) / 2
         // centers the icon in the bottom bar.
         SpriteDrawer.draw(g, this.pageTurnImage, 240 - (MainCanvas.menuBarWidth + this.pageTurnWidth >> 1), 320 - (MainCanvas.menuBarHeight + this.pageTurnHalfHeight >> 1), 1, this.pageTurnWidth, this.pageTurnHalfHeight);
      }

      // Middle pages show the page-turn icon on both keys, with argument 0 on the left and 1 on
      // the right.
      if (this.scene > 1 && this.scene < 9) {
         SpriteDrawer.draw(g, this.pageTurnImage, MainCanvas.menuBarWidth - this.pageTurnWidth >> 1, 320 - (MainCanvas.menuBarHeight + this.pageTurnHalfHeight >> 1), 0, this.pageTurnWidth, this.pageTurnHalfHeight);
         SpriteDrawer.draw(g, this.pageTurnImage, 240 - (MainCanvas.menuBarWidth + this.pageTurnWidth >> 1), 320 - (MainCanvas.menuBarHeight + this.pageTurnHalfHeight >> 1), 1, this.pageTurnWidth, this.pageTurnHalfHeight);
      }

      // The last page mirrors page 1: page-turn on the left and skip or menu on the right. This
      // matches update, where key 131072 leaves from page 9 and key 65536 leaves from page 1.
      if (this.scene == 9) {
         SpriteDrawer.draw(g, this.pageTurnImage, MainCanvas.menuBarWidth - this.pageTurnWidth >> 1, 320 - (MainCanvas.menuBarHeight + this.pageTurnHalfHeight >> 1), 0, this.pageTurnWidth, this.pageTurnHalfHeight);
         if (MainCanvas.loadFrame == 1) {
            g.drawImage(this.skipImage, 240 - (MainCanvas.menuBarWidth + this.skipWidth >> 1), 320 - (MainCanvas.menuBarHeight + this.skipHeight >> 1), 0);
         } else {
            SpriteDrawer.draw(g, MainCanvas.menuImage, 240 - (MainCanvas.menuBarWidth + MainCanvas.menuIconWidth >> 1), 320 - (MainCanvas.menuBarHeight + MainCanvas.menuIconHeight >> 1) + 2, 1, MainCanvas.menuIconWidth, MainCanvas.menuIconHeight);
         }
      }

   }

   /**
    * Paints the scrolling life bar clipped to maxBarWidth - 1 pixels, with an optional flashing
    * fill, then the frame and the page's highlight.
    */
   public void paintLifeBar(Graphics g) {
      // The wrap check runs before advancing: scrollOffset moves 5 pixels a frame and returns to 0
      // once it reaches width minus 3, so it stays within one image width.
      if (this.scrollOffset >= this.lifeBar.getWidth() - 3) {
         this.scrollOffset = 0;
      }

      this.scrollOffset += 5;
      Image currentBar = this.lifeBar;
      if (this.flashing) {
         ++this.flashTimer;
         currentBar = this.lifeBarAlt;
         // flashTimer % 6 splits each six frames into three of one color and three of the other.
         if (this.flashTimer % 6 <= 2) {
            g.setColor(8060928);
         } else {
            g.setColor(14483456);
         }

         g.setClip(0, 0, 240, 320);
         // The fill is sized 2 pixels smaller than the frame in each direction and is painted
         // before the bar is drawn over it.
         g.fillRect(this.barX, this.barY + 1, this.lifeBarFrame.getWidth() - 2, this.lifeBarFrame.getHeight() - 2);
      } else {
         this.flashTimer = 0;
         currentBar = this.lifeBar;
      }

      // Two copies, one at the offset and one a full width to its left, tile the texture across
      // the clip so no gap shows while it scrolls. The clip width is what makes the bar look
      // shorter.
      g.setClip(this.barX, this.barY, maxBarWidth - 1, this.lifeBarHeight);
      g.drawImage(currentBar, this.barX + this.scrollOffset, this.barY, 0);
      g.drawImage(currentBar, this.barX - this.lifeBar.getWidth() + this.scrollOffset, this.barY, 0);
      g.setClip(0, 0, 240, 320);
      g.drawImage(this.lifeBarFrame, this.barX, this.barY, 0);
      // Each highlighted page passes its own fixed arguments to drawBlink; other pages draw no
      // highlight.
      if (this.scene == 8) {
         this.highlightFlasher.drawBlink(g, 0, 1, 116, 20, 6);
      } else if (this.scene == 2) {
         this.highlightFlasher.drawBlink(g, 3, 230, 233, 30, 9999);
      } else if (this.scene == 5) {
         this.highlightFlasher.drawBlink(g, 79, 255, 80, 30, 9999);
      }

   }

   /**
    * Rebuilds the tip strip. The menu background is drawn 24 pixels up so the buffer, later shown
    * at y 24, matches the background behind it, and then the key image and wrapped tipLines
    * follow. It has to be called again whenever tipLines changes.
    */
   public void renderTopBar() {
      topGraphics.drawImage(this.menuBackground, 0, -24, 0);
      SpriteDrawer.draw(topGraphics, MainCanvas.keyImage, 0, 0, 4, 10);
      this.paintTips(topGraphics);
   }

   /**
    * Prerenders page 9 in white on black: heading at (0, 10), body wrapped to 200 pixels starting
    * at (12, 40).
    */
   public void renderHelpText() {
      expHelpGraphics.setColor(0);
      expHelpGraphics.fillRect(0, 0, 240, 320);
      MainCanvas.helpFont.drawWrapped(this.expHelp[0], expHelpGraphics, 0, 10, 16777215, 200, 6);
      MainCanvas.helpFont.drawWrapped(this.expHelp[1], expHelpGraphics, 12, 40, 16777215, 200, 6);
   }

   /**
    * Uses the same layout as renderHelpText for page 1, with a fixed heading.
    */
   public void renderIntroText() {
      introGraphics.setColor(0);
      introGraphics.fillRect(0, 0, 240, 320);
      MainCanvas.helpFont.drawWrapped("游戏帮助：", introGraphics, 0, 10, 16777215, 200, 6);
      MainCanvas.helpFont.drawWrapped(this.introText[0], introGraphics, 12, 40, 16777215, 200, 6);
   }

   /**
    * Draws tipLines 14 pixels apart starting at y 13 in buffer coordinates, which is y 37 on
    * screen; the first line starts at x 32, later ones at x 20.
    */
   public void paintTips(Graphics g) {
      g.setClip(0, 0, 240, 320);
      if (this.tipLines != null) {
         for(int i = 0; i < this.tipLines.length; ++i) {
            if (i == 0) {
               MainCanvas.helpFont.drawString(this.tipLines[i], g, 24 + 8, 37 + i * 14 - 24, 16777215, 0);
            } else {
               MainCanvas.helpFont.drawString(this.tipLines[i], g, 20, 37 + i * 14 - 24, 16777215, 0);
            }
         }
      }

   }

   /**
    * Paints the power bar growing outward from the center in proportion to progress, along with
    * the two end caps, two lens animations, and the full, skill and fire animations.
    */
   public void paintPowerBar(Graphics g) {
      // Wraps the scroll once a full image width has passed; two copies one width apart keep the
      // texture continuous.
      if (this.scrollX < -powerBar1.getWidth()) {
         this.scrollX = 0;
      }

      ++this.frameCounter;
      if (this.powerFull) {
         if (this.frameCounter < 5) {
            powerCurrent = this.powerBar1;
         } else {
            powerCurrent = this.powerBar2;
         }

         this.scrollX -= 10;
         this.animSpeed = 1;
      } else {
         powerCurrent = this.powerBar1;
         this.scrollX -= 5;
         this.animSpeed = 2;
      }

      int powerBarY = 263;
      // The clip grows from the center with progress. With maxProgress 40, 840000 / 43 = 19534.
      // Progress 0 gives x 114 and width 10; progress 40 gives x 114 - 78 = 36 and width 14 + 156
      // - 4 = 166, reaching x 202.
      int clipX = 114 - progress * (840000 / (this.maxProgress + 3)) / 10000;
      int clipWidth = 14 + progress * (840000 / (this.maxProgress + 3)) / 5000 - 4;
      g.setClip(clipX, powerBarY, clipWidth, powerBar1.getHeight());
      g.drawImage(powerCurrent, 36 + this.scrollX, powerBarY, 20);
      g.drawImage(powerCurrent, powerBar1.getWidth() + 36 + this.scrollX, powerBarY, 20);
      g.setClip(0, 0, 240, 320);
      // End caps use the divisor maxProgress + 2, so 840000 / 42 = 20000; at progress 40 they sit
      // 80 pixels out, at x 30 and x 198. Anchor 20 is TOP | LEFT.
      g.drawImage(this.powerUi1, 110 - progress * (840000 / (this.maxProgress + 2)) / 10000, 263, 20);
      g.drawImage(this.powerUi2, 118 + progress * (840000 / (this.maxProgress + 2)) / 10000, 263, 20);
      int lensFrameWidth = this.powerLens.getWidth() / 3;
      // Nine entries match the lensFrame range 0..8; the lens image is treated as three frames,
      // and offset 3*width points past the last one, so those steps show nothing inside the clip.
      int[] lensFrameOffsets = new int[]{0, lensFrameWidth, lensFrameWidth * 2, lensFrameWidth, 0, lensFrameWidth * 3, lensFrameWidth * 3, lensFrameWidth * 3, lensFrameWidth * 3};
      // The same lens frame is shown in two windows at x 19 and x 202, each clipped to one frame
      // width.
      g.setClip(19, 260, lensFrameWidth, this.powerLens.getHeight());
      g.drawImage(this.powerLens, 19 - lensFrameOffsets[this.lensFrame], 261, 20);
      g.setClip(202, 260, lensFrameWidth, this.powerLens.getHeight());
      g.drawImage(this.powerLens, 202 - lensFrameOffsets[this.lensFrame], 261, 20);
      // animSpeed 1 while powerFull advances the lens every frame, 2 otherwise every other frame;
      // frameCounter wraps after 10 and also switches powerBar1/powerBar2 at 5.
      if (this.frameCounter % this.animSpeed == 0) {
         ++this.lensFrame;
      }

      if (this.lensFrame >= 9) {
         this.lensFrame = 0;
      }

      if (this.frameCounter > 10) {
         this.frameCounter = 0;
      }

      // The key8Sprite prompt shows only while power is full and the skill has not started.
      if (this.powerFull && !this.skillActive) {
         this.key8Sprite.draw(g, 115, 264);
         this.key8Sprite.update();
      }

      if (this.skillActive && !this.finished) {
         // Each time the x2 sequence reaches its last frame one more loop is counted and the
         // sequence restarts; after more than 9 loops finished stops drawing until skillActive
         // turns off.
         if (this.x2Sprite.sequenceFrame == this.x2Sprite.sequenceLength - 1) {
            ++this.x2LoopCount;
            this.x2Sprite.sequenceFrame = 0;
         }

         switch(this.x2LoopCount) {
         case 0:
            this.x2Sprite.setSequenceIndex(0);
            break;
         default:
            if (this.x2LoopCount > 9) {
               this.finished = true;
               break;
            }

            this.x2Sprite.setSequenceIndex(1);
         }

         this.x2Sprite.ticksPerFrame = 1;
         this.x2Sprite.draw(g, 110, 165);
         this.x2Sprite.update();
      }

      // Leaving the skill state resets the loop count and finished flag so the next skill use
      // starts the x2 animation from the beginning.
      if (!this.skillActive) {
         this.x2LoopCount = 0;
         this.x2Sprite.sequenceFrame = 0;
         this.finished = false;
      }

      // fireEffect is drawn only while the skill is active; otherwise its sequenceFrame is rewound
      // so it restarts from the first frame.
      if (this.skillActive) {
         this.fireEffect.loopCount = 0;
         this.fireEffect.ticksPerFrame = 2;
         this.fireEffect.draw(g, 114, 268);
         this.fireEffect.update();
      } else {
         this.fireEffect.sequenceFrame = 0;
      }

      // Leaves a full-screen clip for the paint methods that follow.
      g.setClip(0, 0, 240, 320);
   }

   /**
    * Paints one step of a four-step judgement and the combo banner.
    */
   public void paintEffects(Graphics g) {
      // Runs only for four calls after update sets effectIndex to 0; effectIndex is advanced here,
      // so each render consumes one step.
      if (this.effectIndex < effectOffsets.length && this.effectType < 3) {
         int offset = effectOffsets[this.effectIndex];
         ++this.effectIndex;
         Image effectImage = null;
         int effectWidth = 0;
         int effectHeight = 0;
         switch(this.effectType) {
         case 0:
            effectImage = this.perfectImg;
            effectWidth = this.perfectW;
            effectHeight = this.perfectH;
            break;
         case 1:
            effectImage = this.goodImg;
            effectWidth = this.goodW;
            effectHeight = this.goodH;
            break;
         case 2:
            effectImage = this.missImg;
            effectWidth = this.missW;
            effectHeight = this.missH;
            break;
         default:
         }

         if (effectImage != null) {
            // Drawn right-aligned 3 pixels from the screen edge at hitLineY, using half the image
            // height and the per-step argument.
            SpriteDrawer.draw(g, effectImage, 240 - effectWidth - 3, this.hitLineY, offset, effectWidth, effectHeight >> 1);
         }
      }

      // comboSlideFrame counts up to 4 and stops there, driving the slide below.
      if (this.comboSlideFrame < 4) {
         ++this.comboSlideFrame;
      }

      int comboX = 5;
      int comboY = 133 + 3;
      int digitOffsetX = comboX + this.continueHitImage.getWidth() / 2 - 7;
      int digitOffsetY = comboY - 3 + 2;
      int digitHeight = this.numSmallImage.getHeight();
      int unitDigit = this.comboCount % 10;
      // The combo banner is only shown for counts 2, 4 and 6; any other count resets comboSlideFrame so
      // the next shown count slides in again over 4 frames.
      if (this.comboCount != 2 && this.comboCount != 4 && this.comboCount != 6) {
         this.comboSlideFrame = 0;
      } else {
         g.setClip(0, 0, 240, 320);
         // The banner moves down from y 133 to y 136 while the digit moves up by 3 over the same
         // steps. Only the unit digit is shown, so a count of 12 would show 2.
         g.drawImage(this.continueHitImage, comboX, comboY + this.comboSlideFrame - 4, 0);
         this.drawDigits(g, this.numSmallImage, unitDigit, digitOffsetX, digitOffsetY + digitHeight - this.comboSlideFrame + 1);
      }

   }

   /**
    * Draws one digit 0..9 from a strip of ten equal cells. The clip is one cell wide and the strip
    * is shifted left by number times the cell width; for example, a 100-pixel strip and number 7
    * draw the image at drawX - 70, so only cell 7 shows. A number outside 0..9 throws
    * ArrayIndexOutOfBoundsException, and the clip is left set.
    */
   public void drawDigits(Graphics g, Image digitImage, int number, int drawX, int drawY) {
      int digitWidth = digitImage.getWidth() / 10;
      int digitHeight = digitImage.getHeight();
      int[] digitXOffsets = new int[]{0, digitWidth, digitWidth * 2, digitWidth * 3, digitWidth * 4, digitWidth * 5, digitWidth * 6, digitWidth * 7, digitWidth * 8, digitWidth * 9};
      g.setClip(drawX, drawY, digitWidth, digitHeight);
      g.drawImage(digitImage, drawX - digitXOffsets[number], drawY, 0);
   }

   /**
    * Drops image references and releases the animation players. helpSprite, key8Sprite and
    * x2Sprite are released unconditionally, while fireEffect is null-checked.
    * MainCanvas.cleanupOldData runs last.
    */
   public void release() {
      this.tutorialImage = null;
      this.perfectImg = null;
      this.goodImg = null;
      this.missImg = null;
      this.lifeBar = null;
      this.lifeBarAlt = null;
      this.lifeBarFrame = null;
      this.bgImage = null;
      this.hitEffect = null;
      this.laneNodeA = null;
      this.laneNodeB = null;
      this.laneNodeC = null;
      this.keyNumber = null;
      this.hitBgLightA = null;
      this.hitBgLightB = null;
      this.imageCache = null;
      this.powerBar1 = null;
      this.powerBar2 = null;
      this.powerLens = null;
      this.powerUi1 = null;
      this.powerUi2 = null;
      this.menuBackground = null;
      this.topBuffer = null;
      this.helpSprite.release();
      this.helpSprite = null;
      this.key8Sprite.release();
      this.key8Sprite = null;
      this.x2Sprite.release();
      this.x2Sprite = null;
      if (this.fireEffect != null) {
         this.fireEffect.release();
         this.fireEffect = null;
      }

      this.expHelpBuffer = null;
      MainCanvas.cleanupOldData();
   }

   /**
    * Splits text into lines for a fixed glyph width; every character counts glyphWidth pixels, so
    * with maxWidth 200 a line breaks at the 17th character (17*12 = 204 >= 200) and holds 16.
    */
   public static String[] wrapText(String text, int maxWidth) {
      // fixed glyph width in pixels
      int glyphWidth = 12;
      // start is where the next line begins; end is the last break position, which the tail copy
      // after the loop reuses.
      int start = 0;
      int end = 0;
      int lineWidth = 0;
      int lineCount = 0;
      int lineIndex = 0;
      String[] lines = new String[text.length()];

      for(int pos = 0; pos < text.length(); ++pos) {
         lineWidth += glyphWidth;
         // A newline forces a break: the line ends just before it, and start then skips past it.
         if (lineWidth >= maxWidth || text.charAt(pos) == '\n') {
            if (lineCount == 0) {
               end = pos;
            } else {
               end = pos;
            }

            // The character at the break starts the next line, unless it is a newline.
            lines[lineIndex] = new String(text.substring(start, end));
            start = pos;
            if (text.charAt(pos) == '\n') {
               ++start;
            }

            ++lineCount;
            // Resetting to 0 while the loop then adds glyphWidth for the next character means later
            // lines start counting from the character after the break, so they can hold one more
            // character than the first line.
            lineWidth = 0;
            ++lineIndex;
         }
      }

      // Copies what follows the last break. With no break, end is 0 and the whole text becomes one
      // line, and empty text yields an empty array. For example, 24 characters at width 200 break
      // once at index 16, giving lines of 16 and 8 characters.
      if (end < text.length()) {
         if (text.charAt(end) == '\n') {
            ++end;
         }

         lines[lineIndex] = new String(text.substring(end, text.length()));
         ++lineIndex;
      }

      // Trims the oversized working array to the lines actually written.
      String[] result = new String[lineIndex];
      for(int i = 0; i < lineIndex; ++i) {
         result[i] = lines[i];
      }

      return result;
   }

   /**
    * Handles one tick of input and demo script: first page navigation or leaving, then the
    * per-page switch that forces the demo state and reacts to helpSprite's current frame.
    */
   public void update() {
      // On page 9, key 131072 leaves help instead of turning the page; on other pages it moves
      // forward, stopping at maxScene.
      if (this.scene == 9) {
         if (MainCanvas.isKeyPressed(131072)) {
            // Leaving goes to scene 6 when returnedFromPause is set. Otherwise, loadFrame 0 goes
            // to scene 14, and loadFrame 1 marks the tutorial seen, saves, and goes to scene 11.
            // Any other loadFrame keeps this page.
            if (MainCanvas.returnedFromPause) {
               MainCanvas.changeScene(6);
            } else {
               switch(MainCanvas.loadFrame) {
               case 0:
                  MainCanvas.changeScene(14);
                  break;
               case 1:
                  MainCanvas.tutorialSeen = true;
                  SaveData.save();
                  MainCanvas.changeScene(11);
                  break;
               default:
                  break;
               }
            }
         }
      } else if (MainCanvas.isKeyPressed(131072)) {
         if (this.scene != this.maxScene) {
            // Rewinds helpSprite so the new page's demo starts from its first frame.
            this.helpSprite.sequenceFrame = 0;
            ++this.scene;
         }

         // Entry setup: page 5 starts with empty power, page 7 with full power, and page 8 with a
         // zeroed step counter.
         if (this.scene == 5) {
            progress = 0;
         }

         if (this.scene == 7) {
            progress = this.maxProgress;
         }

         if (this.scene == 8) {
            this.stepCounter = 0;
         }

         // Rebuilds the tip strip for the new page; tips[scene - 2] means page 2 shows the first
         // tip.
         if (this.scene != 1) {
            this.tipLines = wrapText(this.tips[this.scene - 2], 200);
            this.renderTopBar();
         }
      }

      // Page 1 mirrors page 9: key 65536 leaves help there, and on other pages it goes back one
      // page.
      if (this.scene == 1) {
         if (MainCanvas.isKeyPressed(65536)) {
            if (MainCanvas.returnedFromPause) {
               MainCanvas.changeScene(6);
            } else {
               switch(MainCanvas.loadFrame) {
               case 0:
                  MainCanvas.changeScene(14);
                  break;
               case 1:
                  MainCanvas.tutorialSeen = true;
                  SaveData.save();
                  MainCanvas.changeScene(11);
                  break;
               default:
                  break;
               }
            }
         }
      } else if (MainCanvas.isKeyPressed(65536)) {
         // Going back does not zero stepCounter here, but the page 8 case still does, because
         // helpSprite restarts at frame 0.
         if (this.scene != 1) {
            this.helpSprite.sequenceFrame = 0;
            --this.scene;
         }

         if (this.scene == 5) {
            progress = 0;
         }

         if (this.scene == 7) {
            progress = this.maxProgress;
         }

         if (this.scene != 1) {
            this.tipLines = wrapText(this.tips[this.scene - 2], 200);
            this.renderTopBar();
         }
      }

      // Keys 16384 and 32768 move back and forward on every page, including 1 and 9, with the same
      // entry setup.
      if (MainCanvas.isKeyPressed(16384)) {
         if (this.scene != 1) {
            this.helpSprite.sequenceFrame = 0;
            --this.scene;
         }

         if (this.scene == 5) {
            progress = 0;
         }

         if (this.scene == 7) {
            progress = this.maxProgress;
         }

         if (this.scene != 1) {
            this.tipLines = wrapText(this.tips[this.scene - 2], 200);
            this.renderTopBar();
         }
      } else if (MainCanvas.isKeyPressed(32768)) {
         if (this.scene != this.maxScene) {
            this.helpSprite.sequenceFrame = 0;
            ++this.scene;
         }

         if (this.scene == 5) {
            progress = 0;
         }

         if (this.scene == 7) {
            progress = this.maxProgress;
         }

         if (this.scene == 8) {
            this.stepCounter = 0;
         }

         if (this.scene != 1) {
            this.tipLines = wrapText(this.tips[this.scene - 2], 200);
            this.renderTopBar();
         }
      }

      // Per-page script, run on every update. Each demo page forces its flags and picks
      // helpSprite.sequenceIndex, and events fire when the sprite is on particular frames. Pages 1
      // and 9 fall to default and leave the state as it was.
      switch(this.scene) {
      // Page 2: idle demo with everything cleared, using sequence 0.
      case 2:
         this.flashing = false;
         maxBarWidth = 50;
         this.skillActive = false;
         this.powerFull = false;
         progress = 0;
         this.helpSprite.sequenceIndex = 0;
         break;
      case 3:
         this.highlightFlasher.reset();
         this.flashing = false;
         maxBarWidth = 50;
         this.skillActive = false;
         this.powerFull = false;
         progress = 0;
         this.helpSprite.sequenceIndex = 1;
         break;
      // Page 4: hit demo in which frames 19, 21 and 23 each start a perfect judgement.
      case 4:
         this.comboCount = 0;
         this.flashing = false;
         maxBarWidth = 50;
         this.skillActive = false;
         this.powerFull = false;
         progress = 0;
         if (this.helpSprite.sequenceFrame == 19 || this.helpSprite.sequenceFrame == 21 || this.helpSprite.sequenceFrame == 23) {
            this.effectIndex = 0;
            this.effectType = 0;
         }

         this.helpSprite.sequenceIndex = 2;
         break;
      // Page 5: the perfect hits at frames 24, 26 and 28 each add one to progress, and frame 44
      // empties it so the fill repeats.
      case 5:
         this.flashing = false;
         maxBarWidth = 50;
         this.skillActive = false;
         this.powerFull = false;
         if (this.helpSprite.sequenceFrame == 24 || this.helpSprite.sequenceFrame == 26 || this.helpSprite.sequenceFrame == 28) {
            this.effectIndex = 0;
            this.effectType = 0;
            ++progress;
         }

         if (this.helpSprite.sequenceFrame == 44) {
            progress = 0;
         }

         this.helpSprite.sequenceIndex = 3;
         break;
      // Page 6: power is held full, and the hits at frames 19, 21 and 23 show miss judgements
      // while progress stays at maxProgress.
      case 6:
         this.comboCount = 0;
         this.flashing = false;
         maxBarWidth = 50;
         this.skillActive = false;
         progress = this.maxProgress;
         this.powerFull = true;
         if (this.helpSprite.sequenceFrame == 19 || this.helpSprite.sequenceFrame == 21 || this.helpSprite.sequenceFrame == 23) {
            this.effectIndex = 0;
            this.effectType = 2;
         }

         this.helpSprite.sequenceIndex = 1;
         break;
      // Page 7: hits raise comboCount; the skill turns on at frame 21, and the sprite is then held
      // at frame 43.
      case 7:
         this.highlightFlasher.reset();
         this.flashing = false;
         maxBarWidth = 50;
         this.powerFull = true;
         if (this.helpSprite.sequenceFrame == 24 || this.helpSprite.sequenceFrame == 26 || this.helpSprite.sequenceFrame == 28) {
            ++this.comboCount;
            this.effectIndex = 0;
            this.effectType = 0;
         }

         if (this.helpSprite.sequenceFrame == 21) {
            this.skillActive = true;
         } else if (this.helpSprite.sequenceFrame >= 43) {
            this.helpSprite.sequenceFrame = 43;
         }

         // While the skill is active progress drains by one every 5 steps; at 10 the demo restarts
         // at frame 0 with full progress.
         if (this.skillActive && this.stepCounter % 5 == 0) {
            --progress;
            // Starting from maxProgress 40, thirty decrements reach 10, so at one per 5 steps a
            // skill demo lasts about 150 updates.
            if (progress == 10) {
               this.comboCount = 0;
               this.helpSprite.sequenceFrame = 0;
               this.skillActive = false;
               progress = this.maxProgress;
            }
         }

         this.helpSprite.sequenceIndex = 3;
         ++this.stepCounter;
         break;
      // Page 8: miss demo that drains the life bar.
      case 8:
         this.comboCount = 0;
         if (this.helpSprite.sequenceFrame == 0) {
            this.flashing = false;
            maxBarWidth = 50;
            this.stepCounter = 0;
            this.highlightFlasher.reset();
         }

         this.skillActive = false;
         this.powerFull = false;
         progress = 0;
         // Holds the sprite at frame 2 for 40 updates before the misses play.
         if (this.helpSprite.sequenceFrame >= 2 && this.stepCounter < 40) {
            ++this.stepCounter;
            this.helpSprite.sequenceFrame = 2;
         }

         // Each miss frame narrows the life bar by 3 for each update that lands on it; one visit
         // to each of the five frames takes it from 50 to 35. Flashing starts at frame 18.
         if (this.helpSprite.sequenceFrame == 16 || this.helpSprite.sequenceFrame == 18 || this.helpSprite.sequenceFrame == 20 || this.helpSprite.sequenceFrame == 22 || this.helpSprite.sequenceFrame == 24) {
            this.effectIndex = 0;
            this.effectType = 2;
            maxBarWidth -= 3;
            if (this.helpSprite.sequenceFrame == 18) {
               this.flashing = true;
            }
         }

         // Then holds at frame 31 until stepCounter, continuing from 40, reaches 100, which takes
         // 60 more updates.
         if (this.helpSprite.sequenceFrame >= 31 && this.stepCounter < 100) {
            ++this.stepCounter;
            this.helpSprite.sequenceFrame = 31;
         }

         // Frame 32 restores the full bar and clears the flash, the counter and the highlight.
         if (this.helpSprite.sequenceFrame == 32) {
            this.flashing = false;
            maxBarWidth = 50;
            this.stepCounter = 0;
            this.highlightFlasher.reset();
         }

         this.helpSprite.sequenceIndex = 4;
         break;
      default:
         break;
      }

   }

   /**
    * Loads all images and animations from the play and menu archives and from loose resources; the
    * constructor calls it before anything is rendered.
    */
   public void loadImages() {
      this.highlightFlasher = new FrameFlasher();
      this.imageCache = new Image[8];
      ResourceArchive playPak = new ResourceArchive("/pak_240/play.pak");
      this.bgImage = playPak.getImage("/bg_2.png");

      // A failed createImage only prints the stack trace and leaves the field null.
      try {
         this.hitEffect = Image.createImage("/crd/hitEffect.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.laneNodeA = playPak.getImage("/node0.png");
      this.laneNodeB = playPak.getImage("/node4.png");
      this.laneNodeC = playPak.getImage("/node2.png");
      this.keyNumber = playPak.getImage("/keynumber.png");
      this.hitBgLightA = playPak.getImage("/hitBgLight3.png");
      this.hitBgLightB = playPak.getImage("/hitBgLight1.png");
      // The order of this array is what AnimationPlayer receives together with help.crd.
      Image[] imgArray = new Image[]{this.bgImage, this.hitEffect, this.laneNodeA, this.laneNodeB, this.laneNodeC, this.keyNumber, this.hitBgLightA, this.hitBgLightB};
      this.helpSprite = new AnimationPlayer(imgArray, "/crd/help.crd");
      this.fireEffect = new AnimationPlayer("/crd/fire2.png", "/crd/fire2.crd");
      this.lifeBar = playPak.getImage("/life.png");
      this.lifeBarAlt = playPak.getImage("/life2.png");
      this.lifeBarFrame = playPak.getImage("/life3.png");
      this.lifeBarWidth = this.lifeBar.getWidth();
      this.lifeBarHeight = this.lifeBar.getHeight();
      this.powerBar1 = playPak.getImage("/power1.png");
      this.powerBar2 = playPak.getImage("/power2.png");
      this.powerLens = playPak.getImage("/powerlens.png");
      this.powerUi1 = playPak.getImage("/powerui1.png");
      this.powerUi2 = playPak.getImage("/powerui2.png");

      try {
         this.tutorialImage = Image.createImage("/crd/jiaoxue.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      try {
         this.pageTurnImage = Image.createImage("/crd/huanye.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Half the height is stored because the page-turn icon is always drawn with half the image
      // height, once with argument 0 and once with 1.
      this.pageTurnWidth = this.pageTurnImage.getWidth();
      this.pageTurnHalfHeight = this.pageTurnImage.getHeight() / 2;

      try {
         this.skipImage = Image.createImage("/crd/tiaoguo.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.skipWidth = this.skipImage.getWidth();
      this.skipHeight = this.skipImage.getHeight();
      ResourceArchive menuPak = new ResourceArchive("/pak_240/menu.pak");
      this.menuBackground = menuPak.getImage("/background.png");
      this.perfectImg = playPak.getImage("/perfect.png");
      this.goodImg = playPak.getImage("/good.png");
      this.missImg = playPak.getImage("/miss.png");
      this.perfectW = this.perfectImg.getWidth();
      this.perfectH = this.perfectImg.getHeight();
      this.goodW = this.goodImg.getWidth();
      this.goodH = this.goodImg.getHeight();
      this.missW = this.missImg.getWidth();
      this.missH = this.missImg.getHeight();
      this.key8Sprite = new AnimationPlayer("/crd/8.png", "/crd/8.crd");
      this.x2Sprite = new AnimationPlayer("/crd/x2.png", "/crd/x2.crd");

      try {
         this.numSmallImage = Image.createImage("/crd/numsmall.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.numSmallDigitWidth = this.numSmallImage.getWidth() / 10;
      this.continueHitImage = playPak.getImage("/continuehit.png");
   }
}
