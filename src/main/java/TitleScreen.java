/*
 * Runs the title flow as a state machine kept in the static screenState. On first start it shows
 * up to two timed splash images, a short black screen, a sound yes/no choice and an intro
 * animation, then settles on a scrolling menu; a later instance goes straight to the menu. The
 * constructor loads every image through loadResources. update advances timers and slide animations
 * and calls handleInput while input is not locked, and render draws the current state, sometimes
 * moving the state on itself. Menu rows slide in from the left (menuMode 0), then scroll up or
 * down through 11 labels (menuMode 1), and a choice switches scenes through MainCanvas or opens a
 * confirm dialog.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * screenState is static, so it is shared between instances; every other field belongs to one menu
 * instance and is set up again by the constructor.
 */
public class TitleScreen implements SceneScreen
//主菜单界面
{
    byte menuMode;// menuMode:0=入场动画 1=可选择

    /**
     * Resting x of every menu row, set by the constructor to minus an eighth of labelWidth once
     * loadResources has measured the labels.
     */
    int baseX;

    /**
     * Vertical shift added to every row in menuMode 1. Each scroll tick moves it by a quarter of
     * the row pitch, and it goes back to 0 when the scroll ends.
     */
    int scrollY;

    int itemWidth;

    int itemHeight;

    int spacing;

    int selectedIndex;// 当前选中索引

    /**
     * Horizontal offset. In menuMode 0 it slides all rows in from the left. In menuMode 1 it moves
     * only the row leaving or entering, and it is reset to labelWidth >> 3 after each scroll.
     */
    int scrollOffset;

    /**
     * menuLength is 4, so only bits 0..3 are set; a value of 15 tells update that every row has
     * arrived.
     */
    byte arrivedMask;// 位掩码, 第0~3位表示对应条目已到位

    /**
     * handleInput sets this only while it is 0, so a key pressed mid-scroll is ignored until
     * update finishes the scroll and puts it back to 0.
     */
    byte scrollDirection;// 0=停止 1=下一项 2=上一项

    /**
     * The two halves are drawn at y 0 and y 160; bgWidth and bgHeight are measured from the top
     * half only.
     */
    Image bgTop, bgBottom;

    int bgWidth;

    int bgHeight;

    /**
     * selectedLabelImage is drawn over the resting selected row using the same frame index; both
     * images share the labelWidth by labelFrameHeight frame size.
     */
    Image labelImage, selectedLabelImage;

    int labelWidth;

    int labelFrameHeight;

    /**
     * render returns at once while this is false; handleInput clears it after a menu choice unless
     * the screen still has to draw.
     */
    boolean visible;

    static byte screenState;// 0=启动提示 1=背景 2=主菜单
    // 3=开场动画 4=黑屏 5=开始播放音乐 6=声音选择 7=链接网络
    // 8=是否链接网络 9=是否退出游戏

    int itemCount = 11;

    /**
     * Row background, drawn 5 pixels left of rowX. Its height sets the row pitch (pieceHeight +
     * gapY), and -pieceWidth is the x used to hold a row off screen.
     */
    Image pieceImage;

    int pieceWidth;

    int pieceHeight;

    Image splashImage;

    Image secondSplashImage;

    /**
     * Drawn and advanced on every frame of state 2 at a fixed spot; release frees it and sets it
     * to null.
     */
    AnimationPlayer glowEffect;

    /**
     * Drawn in states 3 and 6 with anchor 33 (HCENTER | BOTTOM), so its bottom centre sits at the
     * screen centre.
     */
    Image soundInfoImage;

    int soundInfoWidth;

    int soundInfoHeight;

    /**
     * Holds two frames side by side: frame 0 goes in the bottom-left corner of the sound screen
     * and frame 1 in the bottom-right.
     */
    Image yesNoImage;

    int yesNoHalfWidth;

    int yesNoHeight;

    Image overlayImage;

    int frameSkip;

    int[] frameTable;

    int lastFrame;

    int alphaMask;
    
    byte[] offsetTable;

    /**
     * Set by the constructor and by startIntro. Cleared after a few frames of state 6, on entering
     * state 5, or at once when the menu is reopened.
     */
    boolean inputLocked;

    /**
     * Set once the intro animation reaches frame 15, so state 3 never runs its side-bar sequence a
     * second time.
     */
    boolean introShown;

    /**
     * Set when the intro hands over to state 5. While it is set and fadeTick is 0, the menu draws
     * side bars until the loading animation reaches frame 15, then sets fadeTick to 1 and clears
     * this flag.
     */
    boolean fadeActive;

    /**
     * True from frame 15 of the intro; in the same render pass state 3 draws the loading image and
     * moves on to state 5.
     */
    boolean introDone;

    /**
     * Number of resting rows. render also draws one extra row above (count -1) and one below
     * (count menuLength) so that rows can scroll in.
     */
    int menuLength;
    /**
     * Minus labelWidth, so during the entrance each lower row starts one label width further left
     * and arrives later.
     */
    int stepX;
    /**
     * Negative, so adjacent rows overlap by 5 pixels; the row pitch is pieceHeight + gapY.
     */
    int gapY;
    TitleScreen() {
    	this.menuLength = 4;
        this.frameSkip = 7;
        this.frameTable = new int[itemCount];
        this.lastFrame = -1;
        this.alphaMask = 255;
        this.offsetTable = new byte[] { 3, 2, 1, 0, 0, 0, 1, 2 };
        // Any music left playing from an earlier scene is stopped and dropped; state 6 or state 5
        // creates or restarts it later.
        if (MainCanvas.music != null) {
            MainCanvas.music.stop();
            MainCanvas.music.close();
            MainCanvas.music = null;
        }
        // This must run before firstStart is cleared below, because loadResources loads the splash
        // images only while firstStart is still true.
        loadResources();
        // Needs labelWidth, so it must come after loadResources.
        this.baseX = -(this.labelWidth >> 3);
        // Row 0 starts one piece width left of its rest position and reaches baseX once
        // scrollOffset is at least 0.
        this.scrollOffset = -this.pieceWidth;
        this.scrollY = 0;
        this.arrivedMask = 0;
        this.visible = true;
        // Restarts the frame counter used to time the splashes, the black screen and the unlock on
        // the sound screen.
        MainCanvas.frameCount = 0;
        this.inputLocked = true;
        // firstStart true means the full start-up sequence runs. It is then cleared, so a later menu
        // goes straight to state 2 with input enabled (inputLocked false).
        if (MainCanvas.firstStart) {
            TitleScreen.screenState = 0;
            MainCanvas.firstStart = false;
        } else {
            TitleScreen.screenState = 2;// 主菜单
            this.inputLocked = false;
        }
    }

    /**
     * Splash images load only on first start and only for flags that are set. An IOException is
     * printed and leaves that image null.
     */
    private void loadResources() {
        if (MainCanvas.firstStart) {
            try {
                if (Settings.smsEnabled) {
                    this.splashImage = Image.createImage("/sp.png");
                }
                if (Settings.autoSend) {
                    this.secondSplashImage = Image.createImage("/hkn.png");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // All menu images after this point come from this one archive.
        ResourceArchive archive = new ResourceArchive("/pak_240/menu.pak");
        this.bgTop = archive.getImage("/main.png");// 上半背景
        this.bgBottom = archive.getImage("/main1.png");// 下半背景
        this.bgWidth = this.bgTop.getWidth();
        this.bgHeight = this.bgTop.getHeight();

        this.glowEffect = new AnimationPlayer("/crd/onelight.png",
                "/crd/onelight.crd");

        if (MainCanvas.firstStart) {
        }
        this.pieceImage = archive.getImage("/menupiece.png"); // 条目背景
        this.pieceWidth = pieceImage.getWidth();
        this.pieceHeight = pieceImage.getHeight();
        this.labelImage = archive.getImage("/menuTXT1.png"); // 文字1
        this.selectedLabelImage = archive.getImage("/menuTXT2.png"); // 文字2
        this.labelWidth = this.labelImage.getWidth();
        // menuTXT1 holds itemCount (11) label frames stacked vertically, one per menu item.
        // selectedIndex and the selection switch use the same 0..10 range.
        this.labelFrameHeight = this.labelImage.getHeight() / itemCount;
        this.stepX = -this.labelWidth;
        this.gapY = -5;

        this.soundInfoImage = archive.getImage("/soundinfo.png"); // 声音条
        this.soundInfoWidth = this.soundInfoImage.getWidth();
        this.soundInfoHeight = this.soundInfoImage.getHeight();
        this.yesNoImage = archive.getImage("/yn.png");// 是否
        // Halved because yn.png holds two frames side by side.
        this.yesNoHalfWidth = this.yesNoImage.getWidth() >> 1;
        this.yesNoHeight = this.yesNoImage.getHeight();
    }

    /**
     * Frees the menu images and the glow animation after MainCanvas.cleanupOldData runs.
     */
    public void release() {
        MainCanvas.cleanupOldData();
        this.bgTop = null;
        this.labelImage = null;
        this.selectedLabelImage = null;
        if (this.glowEffect != null) {
            this.glowEffect.release();
            this.glowEffect = null;
        }
        this.yesNoImage = null;
        this.soundInfoImage = null;
        this.overlayImage = null;
    }

    /**
     * Some states change state from inside render: state 0 moves to 4, state 3 moves to 5 and
     * state 5 moves to 2. Progress therefore depends on render being called.
     */
    public final void render(Graphics graphics) {
        if (!this.visible) {
            return;
        }

        switch (TitleScreen.screenState) {
            default:// 无
                break;
            case 1:// 背景
                graphics.drawImage(this.bgTop, 0, 0, 0);
                graphics.drawImage(this.bgBottom, 0, 160, 0);
                return;
            case 8:// 是否链接网络
                // Clears the full 240 by 320 screen to black before drawing the question, with yes
                // at the bottom left and no at the bottom right.
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFFFF);
                // Shift binds more loosely than subtraction, so x is (240 - 5 * charWidth) / 2.
                graphics.drawString("是否链接网络", 240 - 5 * SceneScreen.charWidth >> 1, 160, 0);
                graphics.drawString("是", 2, 300, 0);
                graphics.drawString("否", 240 - SceneScreen.charWidth - 2, 300, 0);
                return;
            case 9:// 是否退出游戏
                graphics.setFont(SceneScreen.font);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFFFF);
                // With a charWidth of 16, x is (240 - 112) / 2 = 64, which centres seven
                // characters.
                graphics.drawString("是否退出游戏？", 240 - 7 * SceneScreen.charWidth >> 1, 160, 0);
                graphics.drawString("是", 2, 300 - 5, 0);
                graphics.drawString("否", 240 - SceneScreen.charWidth - 2, 300 - 5, 0);
                return;
            case 7:// 链接网络
                graphics.setFont(SceneScreen.font);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFFFF);
                // The labels sit in the bottom corners, matching the two keys that handleInput
                // checks in state 7.
                graphics.drawString("http://wap.portal.example?", 240 >> 1,
                        106 + (SceneScreen.lineHeight + 10), Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("是", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("否", 240 - 5, 315, Graphics.BOTTOM | Graphics.RIGHT);
                return;

            case 0:// 启动提示图
                graphics.setColor(0xFFFFFFFF);
                graphics.fillRect(0, 0, 240, 320);
                if (Settings.smsEnabled) {
                    // Each splash is shown for 20 frames. At frame 20 the counter is reset and the
                    // flag cleared, so the next frame starts the second splash from 0.
                    if (MainCanvas.frameCount < 20) {
                        graphics.drawImage(this.splashImage, 120, 160, 3);
                    } else {
                        MainCanvas.frameCount = 0;
                        Settings.smsEnabled = false;
                    }
                    return;
                }
                if (Settings.autoSend) {
                    if (MainCanvas.frameCount < 20) {
                        graphics.drawImage(this.secondSplashImage, 120, 160, 3);
                    } else {
                        MainCanvas.frameCount = 0;
                        Settings.autoSend = false;
                    }
                    return;
                }
                // Both splashes are done, so their images are dropped and the black screen of
                // state 4 follows.
                this.splashImage = null;
                this.secondSplashImage = null;
                TitleScreen.screenState = 4;
                return;
            case 2:// 主界面
                graphics.drawImage(this.bgTop, 0, 0, 0);// 画背景
                graphics.drawImage(this.bgBottom, 0, 160, 0);
                this.glowEffect.draw(graphics, 115, 93);// 画中间光圈
                this.glowEffect.update();
                // count runs from -1 to menuLength, which draws six rows: four visible ones and
                // one spare above and below for scrolling.
                for (int count = -1; count < this.menuLength + 1; ++count)
                // 画条目
                {
                	int rowX = 0;
                	int rowY = 0;
                    switch (menuMode) {
                        case 0: {
                            // With labelWidth 100, baseX -12 and scrollOffset 150, row 1 is at -12
                            // + 150 - 100 = 38 and has passed baseX, so it snaps back; row 2 is at
                            // -62 and is still sliding.
                            rowX = this.baseX + this.scrollOffset + count * this.stepX;
                            rowY = 156 + count * (this.pieceHeight + this.gapY);
                            // The spare rows stay off screen during the entrance.
                            if ((count == -1) || (count == this.menuLength)) {
                                rowX = -pieceWidth;
                            } else if (rowX >= this.baseX && count != this.menuLength) {
                                // 条目首次到位时先向右偏移一次
                                if ((this.arrivedMask >> count & 0x1) == 0x0) {
                                    // The bit is set in the same pass, so the 3-pixel bump lasts a
                                    // single frame.
                                    rowX = this.baseX + 3;
                                    this.arrivedMask |= 0x1 << count;
                                } else {
                                    rowX = this.baseX;
                                }
                            }
                            break;
                        }
                        case 1: {
                            // The row that slides is row 0 for a scroll to the next item or at
                            // rest, and the last row for a scroll to the previous item.
                            if (count == 0 && this.scrollDirection != 2) {
                                rowX = this.baseX + this.scrollOffset;
                            } else if (count == this.menuLength - 1 && this.scrollDirection == 2) {
                                rowX = this.baseX + this.scrollOffset;
                            } else {
                                rowX = this.baseX;
                            }
                            if (count == this.menuLength && this.scrollDirection != 1) {
                                rowX = -this.pieceWidth;
                            } else if (count == this.menuLength && this.scrollDirection == 1) {
                                // scrollOffset falls below zero during a scroll, so the spare row
                                // slides in from the left; with pieceWidth 100 and scrollOffset
                                // -88 it sits at -100 + 44 = -56.
                                rowX = -this.pieceWidth - (this.scrollOffset >> 1);
                            } else if (count == -1 && this.scrollDirection != 2) {
                                rowX = - this.pieceWidth;
                            } else if (count == -1 && this.scrollDirection == 2) {
                                rowX = -this.pieceWidth - (this.scrollOffset >> 1);
                            }
                            // scrollY shifts all rows together during a scroll; it is 0 at rest.
                            rowY = 156 + this.scrollY + count * (this.pieceHeight + this.gapY);
                            break;
                        }
                    }
                    // Rows with rowX of 240 or more are skipped.
                    if (rowX < 240) {
                        // 取模结果为负时使用最后一帧文字
                        if ((this.selectedIndex + count) % itemCount == -1) {
                            graphics.drawImage(this.pieceImage, rowX - 5, rowY, 0);
                            // The label frame is drawn 30 pixels right of rowX and centred
                            // vertically inside the piece.
                            SpriteDrawer.draw(graphics, this.labelImage, rowX + 10
                                            + 20, rowY + (this.pieceHeight - this.labelFrameHeight >> 1),
                                    itemCount - 1, this.labelWidth,
                                    this.labelFrameHeight);
                        } else {
                            graphics.drawImage(this.pieceImage, rowX - 5, rowY, 0);
                            SpriteDrawer.draw(graphics, this.labelImage, rowX + 10
                                    + 20, rowY
                                    + (this.pieceHeight - this.labelFrameHeight >> 1),
                                    (this.selectedIndex + count) % itemCount,
                                    this.labelWidth, this.labelFrameHeight);
                        }
                    }
                    // The highlighted label covers only row 0, and only while the menu is at rest.
                    if (this.menuMode == 1 && count == 0 && scrollDirection == 0) {
                        graphics.setClip(0, 0, 240, 320);
                        SpriteDrawer.draw(graphics, this.selectedLabelImage, rowX + 10 + 20,
                                rowY + (this.pieceHeight - this.labelFrameHeight >> 1),
                                (this.selectedIndex + count) % itemCount,
                                this.labelWidth,
                                this.labelFrameHeight);

                    }
                }
                // Runs while fadeTick is 0: the loading animation plays on top of the menu, and if
                // fadeActive is set, side bars cover the edges up to frame 13.
                if (MainCanvas.fadeTick == 0) {
                    if (this.fadeActive) {
                        if (MainCanvas.loadingAnimation.sequenceFrame <= 13) {
                            this.introDone = false;
                            graphics.setColor(2894892);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.fillRect(0, 0, 40, 320);
                            graphics.fillRect(200, 0, 40, 320);
                        }
                        if (MainCanvas.loadingAnimation.sequenceFrame >= 15) {
                            MainCanvas.fadeTick = 1;
                            this.fadeActive = false;
                        }
                    }
                    // Sequence 1 is played from frame 0 at one tick per frame; sequence 0 is used
                    // by the intro in state 3.
                    MainCanvas.loadingAnimation.startFrame = 0;
                    MainCanvas.loadingAnimation.sequenceIndex = 1;
                    MainCanvas.loadingAnimation.ticksPerFrame = 1;
                    MainCanvas.loadingAnimation.update();
                    MainCanvas.loadingAnimation.draw(graphics,114, 162);
                }
                return;
            case 3:// 开场动画
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(this.soundInfoImage, 120, 160, 33);// 声音条
                graphics.setClip(0, 0, 240, 320);
                // Runs only the first time. It draws side bars from frame 2 and marks the intro
                // done at frame 15.
                if (!this.introShown && !this.fadeActive) {// 再次播放不进来
                    MainCanvas.loadingAnimation.sequenceIndex = 0;
                    if (MainCanvas.loadingAnimation.sequenceFrame >= 2) {
                        graphics.setColor(2894892);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.fillRect(0, 0, 40, 320);
                        graphics.fillRect(200, 0, 40, 320);
                    }
                    if (MainCanvas.loadingAnimation.sequenceFrame >= 15) {
                        this.introDone = true;
                        this.introShown = true;
                    }
                }
                if (this.introDone) {
                    graphics.setColor(2894892);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.fillRect(0, 0, 40, 320);
                    graphics.fillRect(200, 0, 40, 320);
                }
                MainCanvas.loadingAnimation.ticksPerFrame = 1;
                MainCanvas.loadingAnimation.update();
                MainCanvas.loadingAnimation.draw(graphics, 114, 162);
                // In the same pass the loading image is drawn centred 3 pixels low, and the flow
                // moves to state 5.
                if (this.introDone) {
                    graphics.setColor(255, 0, 255);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(MainCanvas.loadingImage,
                            240 - MainCanvas.loadingImage.getWidth() >> 1,
                            (320 - MainCanvas.loadingImage.getHeight() >> 1)
                                    + 3, 0);
                    this.fadeActive = true;
                    // Restarting the frame count lets the menu's fade check in state 2 count from
                    // 0 again.
                    MainCanvas.loadingAnimation.sequenceFrame = 0;
                    this.fadeActive = true;
                    TitleScreen.screenState = 5;
                }
                graphics.setClip(0, 0, 240, 320);
                return;
            case 4:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                return;
            case 5:
                // Render only sets the frame delay, unlocks input and moves to the menu; update
                // handles the music and the save for state 5.
                XMIDlet.frameDelay = 80;
                this.inputLocked = false;
                TitleScreen.screenState = 2;
                return;
            case 6:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(this.soundInfoImage, 120, 160, 33);// 声音条
                // The menu bar image is drawn in both bottom corners, under the yes and no frames.
                graphics.drawImage(MainCanvas.menuBarImage, 0, 320 - MainCanvas.menuBarHeight + 2, 0);// 画菜单条
                graphics.drawImage(MainCanvas.menuBarImage, 240 - MainCanvas.menuBarWidth, 320 - MainCanvas.menuBarHeight + 2, 0);
                SpriteDrawer.draw(graphics, this.yesNoImage,  33, 320 - this.yesNoHeight - 7 - 2, 0, this.yesNoHalfWidth, this.yesNoHeight);
                graphics.setClip(0, 0, 240, 320);
                SpriteDrawer.draw(graphics, this.yesNoImage, 240 - this.yesNoHalfWidth - 28 - 5, 320 - this.yesNoHeight - 7 - 2, 1,
                        this.yesNoHalfWidth, this.yesNoHeight);
                graphics.setClip(0, 0, 240, 320);
                return;
        }
    }

    /**
     * Input is read only when inputLocked is false. It is true while the splashes and the intro
     * play, so keys do nothing there.
     */
    public final void update() {
        // update reads keys before advancing the state, so a key press acts on the state as it was
        // at the start of the tick.
        if (!this.inputLocked) {
            handleInput();
        }
        switch (TitleScreen.screenState) {
            default:
                return;
            case 2:// 主菜单
                switch (this.menuMode) {
                    case 0: {// 未展开
                        // stepX is negative, so the cap is 3 * labelWidth for four rows. Row count
                        // reaches baseX once scrollOffset is at least count * labelWidth, so lower
                        // rows arrive later.
                        if (this.scrollOffset >= -(this.menuLength - 1) * this.stepX) {
                            this.scrollOffset = -(this.menuLength - 1) * this.stepX;
                        } else {
                            // scrollOffset grows by 30 each tick. With pieceWidth 80 it runs -80,
                            // -50, -20, 10, so row 0 arrives on the fourth tick.
                            this.scrollOffset += 30;
                        }
                        // 四个条目都已到位
                        if (this.arrivedMask == 15 && MainCanvas.frameCount % 2 == 1) {
                            this.menuMode = 1;
                            XMIDlet.frameDelay = 60;
                            // With baseX = -(labelWidth >> 3), this puts the selected row at x 0,
                            // an eighth of a label width to the right of the others.
                            this.scrollOffset = this.labelWidth >> 3;
                        }
                        break;
                    }
                    case 1: {// 展开
                        switch (this.scrollDirection) {
                            case 1: {
                                // Each tick moves scrollOffset by half a piece width. With
                                // labelWidth 96 and pieceWidth 100 it runs 12, -38, -88, -138, so
                                // the index changes on the fourth tick.
                                if (this.scrollOffset >= -pieceWidth) {
                                    this.scrollOffset -= pieceWidth >> 1;
                                    // Shift binds more loosely than addition, so this is
                                    // (pieceHeight + gapY) / 4, a quarter of the row pitch.
                                    this.scrollY -= this.pieceHeight + this.gapY >> 2;
                                    return;
                                }
                                // Pre-increment then modulo, so 10 becomes 11 and wraps to 0.
                                this.selectedIndex = ++this.selectedIndex
                                        % TitleScreen.this.itemCount;
                                this.scrollOffset = this.labelWidth >> 3;
                                this.scrollDirection = 0;
                                this.scrollY = 0;
                                return;
                            }
                            case 2: {
                                if (this.scrollOffset >= -this.pieceWidth) {
                                    this.scrollOffset -= this.pieceWidth >> 1;
                                    this.scrollY += this.pieceHeight + this.gapY >> 2;
                                    return;
                                }
                                // Adding itemCount - 1 instead of subtracting 1 keeps the result
                                // non-negative, so 0 wraps to 10.
                                this.selectedIndex = (this.selectedIndex + itemCount - 1)
                                        % TitleScreen.this.itemCount;
                                this.scrollOffset = this.labelWidth >> 3;
                                this.scrollDirection = 0;
                                this.scrollY = 0;
                                return;
                            }
                        }
                        return;
                    }
                }
                return;
            case 4:
                // The black screen lasts until frameCount reaches exactly 3, then the sound choice
                // appears. A count already above 3 is reset and counted again.
                if (MainCanvas.frameCount > 3) {
                    MainCanvas.frameCount = 0;
                } else if (MainCanvas.frameCount == 3) {
                    TitleScreen.screenState = 6;
                    MainCanvas.frameCount = 0;
                }
                break;

            case 5://音乐&存档
                // MainCanvas.volume doubles as the music volume: 0 means sound off, and the
                // sound screen sets 50 when sound is chosen.
                if (MainCanvas.volume != 0) {
                	// When sound is on, MainCanvas.loadLogo runs first and any existing player is
                	// muted before its volume is set.
                	MainCanvas.loadLogo();
                    if (MainCanvas.music != null) {
                        MainCanvas.music.setVolume(0);
                    }
                }
                // The player is created in handleInput state 6 when sound is chosen, and plays
                // here at the chosen volume.
                if (MainCanvas.volume != 0 && MainCanvas.music != null) {
                    MainCanvas.music.setVolume(MainCanvas.volume);
                    if (MainCanvas.volume != 0) {
                        MainCanvas.music.play();
                    }
                }
                // The save runs on every update tick while the state is still 5.
                SaveData.save();
                break;
            case 6:// 声音选择
                if (MainCanvas.frameCount > 2) {
                    this.inputLocked = false;
                }
                break;
        }
    }

    /**
     * Enters the intro and blocks input until state 5 clears inputLocked.
     */
    private void startIntro() {
        TitleScreen.screenState = 3;
        this.inputLocked = true;
    }

    /**
     * States 0, 3, 4 and 5 have no key handling here.
     */
    public final void handleInput() {
        switch (TitleScreen.screenState) {
            case 1:// 背景
                // Key code -1 moves from the plain background straight to the menu and sets a 40
                // ms frame delay.
                if (MainCanvas.isKeyPressed(-1)) {
                    TitleScreen.screenState = 2;
                    XMIDlet.frameDelay = 40;
                }
                break;
            case 2:// 主界面
                // Keys are ignored during the entrance slide of menuMode 0.
                if (this.menuMode != 1) {
                    break;
                }
                if (MainCanvas.isKeyPressed(4096)
                        || MainCanvas.isKeyPressed(4)) {
                    // Either of two keys starts a scroll to the previous item, but only while no
                    // scroll is running.
                    if (this.scrollDirection == 0) {
                        this.scrollDirection |= 2;
                    }
                } else if (MainCanvas.isKeyPressed(8192)
                        || MainCanvas.isKeyPressed(256)) {
                    if (this.scrollDirection == 0) {
                        this.scrollDirection |= 1;
                    }
                } else if (MainCanvas.isKeyPressed(262144)
                        || MainCanvas.isKeyPressed(32)
                        || MainCanvas.isKeyPressed(65536)) {
                    // A selection made mid-scroll is dropped, so selectedIndex always matches the
                    // highlighted label.
                    if (this.scrollDirection != 0) {
                        break;
                    }
                    // selectedIndex is the label frame shown on the resting row, so index n runs
                    // the action for label frame n.
                    switch (this.selectedIndex) {
                        case 0: {
                            MainCanvas.flagL = false;
                            // Whether the tutorial has been seen decides both the loadFrame and
                            // the scene: 0 and scene 11 if seen, 1 and scene 3 if not.
                            if (MainCanvas.tutorialSeen) {
                                MainCanvas.loadFrame = 0;
                                MainCanvas.changeScene(11);
                            } else {
                                MainCanvas.loadFrame = 1;
                                MainCanvas.changeScene(3);
                            }
                            SaveData.save();
                            break;
                        }
                        case 1: {
                            SaveData.save();
                            // The branch depends on the result of mboxClient.a_4(); when it is
                            // false the code calls a(1, 12) instead of changing scene.
                            if (!XMIDlet.mboxClient.a_4()) {// 没登录
                                System.out.println("用户登录");
                                XMIDlet.mboxClient.a(1, 12);
                            } else {
                                GameData.oppUserInfo = XMIDlet.mboxClient
                                        .a_2();
                                // Scene 15 opens when opponent info came back and login was not
                                // cancelled, or when user data is loaded and no relogin is
                                // pending. Otherwise the login flow in scene 18 starts.
                                if (GameData.oppUserInfo != null
                                        && !MainCanvas.loginCancelled) {
                                    MainCanvas.changeScene(15);
                                } else if (MainCanvas.dataLoaded
                                        && GameData.userInfo != null
                                        && !MainCanvas.loginCancelled
                                        && !MainCanvas.reloginRequested) {
                                    MainCanvas.changeScene(15);
                                } else {
                                    MainCanvas.loginStep = 1;
                                    MainCanvas.serviceMode = 1;
                                    MainCanvas.changeScene(18);
                                    // The relogin flag is cleared after scene 18 has been
                                    // requested.
                                    MainCanvas.reloginRequested = false;
                                }
                            }
                            break;
                        }
                        case 2: {
                            // The flag is set before the client call, so option 1 later sends the
                            // player to scene 18.
                            MainCanvas.reloginRequested = true;
                            XMIDlet.mboxClient.a(1, 10);
                            break;
                        }
                        case 3: {
                            // Scene 19 is used while no rank table is loaded, and scene 17 once
                            // one is.
                            if (MainCanvas.rankTable == null) {
                                MainCanvas.changeScene(19);
                            } else {
                                MainCanvas.changeScene(17);
                            }
                            break;
                        }
                        case 4: {
                            MainCanvas.changeScene(13);
                            break;
                        }
                        case 5: {
                            MainCanvas.changeScene(8);
                            break;
                        }
                        case 6: {
                            MainCanvas.changeScene(16);
                            break;
                        }
                        case 7: {
                            XMIDlet.instance
                                    .launchUrl("http://g.games.example/g/s?aid=g_cp_adver&series=N73");
                            break;
                        }
                        case 8: {
                            MainCanvas.loadFrame = 0;
                            MainCanvas.changeScene(3);
                            break;
                        }
                        case 9: {
                            MainCanvas.changeScene(4);
                            break;
                        }
                        case 10: {// 退出游戏
                            // The exit question is drawn by this screen, so visible stays true
                            // through the check below.
                            TitleScreen.screenState = 9;
                            break;
                        }
                    }
                    // visible is set again when screenState is 2, 7 or 9, or when item 6 was
                    // chosen.
                    this.visible = false;
                    if (TitleScreen.screenState == 7 || this.selectedIndex == 6 || TitleScreen.screenState == 2 || TitleScreen.screenState == 9) {
                        this.visible = true;
                    }
                }
                break;
            default:
                break;
            case 6:// 声音选择
                // In states 6 to 9, 65536 acts as yes and 131072 as no, matching the left and
                // right labels that render draws.
                if (MainCanvas.isKeyPressed(131072)) {
                    startIntro();
                    // Volume 0 means sound off, so state 5 neither loads the logo nor plays music.
                    MainCanvas.volume = 0;
                    break;
                }
                if (MainCanvas.isKeyPressed(65536)) {
                    startIntro();
                    // A volume that is already non-zero is kept; 50 is used only when sound was
                    // off.
                    if (MainCanvas.volume == 0) {
                        MainCanvas.volume = 50;
                    }
                    // The player is built only once, from midPath plus the logo file name, and is
                    // played later in update state 5.
                    if (MainCanvas.music == null) {
                    	StringBuffer sb = new StringBuffer();
                    	sb.append(MainCanvas.midPath);
                    	sb.append("logo.mid");
                        MainCanvas.music = new MusicPlayer(sb.toString(), "audio/midi", -1, 0);
                    }
                }
                break;
            case 7://链接网络
                if (MainCanvas.isKeyPressed(131072)) {
                    // Both answers end the application; yes opens the game centre link first.
                    XMIDlet.instance.destroyApp(false);
                } else if (MainCanvas.isKeyPressed(65536)) {
                    XMIDlet.instance.launchUrl(XMIDlet.gameCenterUrl);
                    XMIDlet.instance.destroyApp(false);
                }
                break;
            case 8://是否链接网络
                if (MainCanvas.isKeyPressed(131072)) {
                    XMIDlet.instance.destroyApp(false);
                } else if (MainCanvas.isKeyPressed(65536)) {
                    XMIDlet.instance.launchUrl("http://g.games.example/g/s?aid=g_cp_adver&series=N73");
                    XMIDlet.instance.destroyApp(false);
                }
                break;
            case 9: {// 是否退出游戏
                if (MainCanvas.isKeyPressed(131072)) {
                    // No returns to the menu, which is still loaded and visible.
                    TitleScreen.screenState = 2;
                   
                } else if (MainCanvas.isKeyPressed(65536)) {
                    XMIDlet.instance.destroyApp(false);
                }
                break;
            }
        }
    }
}
