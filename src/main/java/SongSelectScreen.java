/*
 * Draws and animates the song carousel and turns key presses into scene changes. update runs
 * handleInput and render runs drawSongSelect. A direction press sets entering or leaving, and
 * handleInput then moves the slot coordinates one step per call. When the moving slot reaches its
 * end, the seven indices rotate by one within 0..11 and the coordinates snap back to rest.
 * drawSongSelect reads those coordinates together with the shared unlock, registration and score
 * tables, dims slots with a translucent overlay, and animates the lock, register badge and arrows
 * with per-draw counters.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Song carousel: seven slots hold indices into songImages (0..11); the slot-zero index is the
 * selected song and MainCanvas.selectedSong follows it.
 */
public class SongSelectScreen implements SceneScreen {
    Image bigNumbers;
    int bigDigitWidth;
    int bigDigitHeight;
    Image smallNumbers;
    int smallDigitWidth;
    int smallDigitHeight;
    Image arrowImage;
    int arrowHalfWidth;
    int arrowHeight;
    Image levelImage;
    int levelWidth;
    int levelHeight;
    /**
     * Set from MainCanvas.keyMode in the constructor and drawn on the second text row.
     */
    byte stageCount;
    String songTime;
    String songLevelText;
    byte songTier;
    int lastIndex = -1;
    Image registerImage;
    /**
     * registerImage holds two frames stacked vertically; this is the height of one frame, and
     * frameIndex (0 or 1) picks which frame is drawn.
     */
    int registerImageHalfHeight;
    int registerImageWidth;
    /**
     * Toggles between 0 and 1 on every fourth draw of the register badge; frameCounter counts
     * those draws and resets at each toggle.
     */
    int frameIndex;
    int frameCounter;
    Image background;
    Image[] songImages;
    Image digitImage;
    int digitWidth;
    int digitHeight;
    Image lockImage;
    int lockWidth;
    int lockHeight;
    Image arrowIconImage;
    int arrowIconWidth;
    int arrowIconHeight;
    int[] lockFrames = { 0, 1, 2, 2 }; // lock animation frame sequence
    int lockFrame; // lockFrames lookup offset
    Image frameImage;
    /**
     * Static and taken from song1's image only; drawSlot clips every slot to this size.
     */
    static int songImageWidth;
    static int songImageHeight;
    /**
     * These flags are static, so they outlive a screen instance; handleInput clears each one once
     * it has started a slide or handled a selection.
     */
    static boolean leftPressed;
    static boolean rightPressed;
    static boolean selectPressed;
    /**
     * Added to every slot's y, which puts the rest rows at 65, 69, 73, 81 and 93 from the back
     * slot to the front one.
     */
    int baseOffset;

    int slotStartX;

    int introOffsetY;

    // slot positions while sliding right
    int slideX;
    /**
     * slideX/slideY carry the front slot, which rests at (62, 93); a right slide carries it out to
     * x 262.
     */
    int slideY;

    /**
     * coverX/Y carry slot one, coverX2/Y2 slot two, edgeX/Y slot three and edgeX2/Y2 slot four.
     * Each one slides onto the rest spot of the next-nearer slot.
     */
    int coverX;
    int coverY;

    int coverX2;
    int coverY2;

    int edgeX;
    int edgeY;

    int edgeX2;
    int edgeY2;

    // slot positions while sliding left
    int exitX;
    /**
     * exitX/Y carry slot six, which waits off screen at (262, 69) and comes in to the front rest
     * spot on a left move; exitX2 to exitX5 carry slots zero to three one place back.
     */
    int exitY;

    int exitX2;
    int exitY2;

    int exitX3;
    int exitY3;

    int exitX4;
    int exitY4;

    int exitX5;
    int exitY5;

    int exitX6;
    int exitY6;

    /**
     * Song indices per slot, each kept in 0..11 by the wrap checks in handleInput. Slot six holds
     * the song just before slot zero and is drawn only while exiting; slot five is the furthest
     * back.
     */
    int slotSixIndex;
    int slotZeroIndex;
    int slotOneIndex;
    int slotTwoIndex;
    int slotThreeIndex;
    int slotFourIndex;
    int slotFiveIndex;

    /**
     * Set by a left press and cleared only by a right press, so it stays true after a leftward
     * slide ends; it chooses which coordinate set drawSongSelect uses.
     */
    boolean exiting;

    /**
     * True while a rightward slide runs; it clears when slideX reaches 262 and the indices rotate.
     */
    boolean entering;

    boolean entered;

    /**
     * True while a leftward slide runs, which blocks another left press until exitX reaches 62 and
     * the indices rotate.
     */
    boolean leaving;

    /**
     * Recomputed on each leaving step and true once exitX drops below 130. This holds slots zero
     * to three still until the incoming slot is well on its way.
     */
    boolean nearDone;
    int[] arrowBounceOffsets; // arrow icon bounce offsets
    int arrowBounceIndex; // arrowBounceOffsets lookup offset
    private Image overlayImage;

    /**
     * Slot coordinates start at their resting layout; a saved carouselOrder, when present, restores
     * the carousel order from the last time a song was started.
     */
    public SongSelectScreen() {
        // At rest the front slot sits at (62, 93) and the back slots at (30, 81), (10, 73), (-2,
        // 69) and (-14, 65). The exit set matches this layout except for its first pair, which
        // parks slot six off screen at (262, 69).
        this.baseOffset = 35;
        this.slotStartX = 262;
        this.introOffsetY = 34 + this.baseOffset;
        this.slideX = 62;
        this.slideY = 58 + this.baseOffset;
        this.coverX = 30;
        this.coverY = 46 + this.baseOffset;
        this.coverX2 = 10;
        this.coverY2 = 38 + this.baseOffset;
        this.edgeX = -2;
        this.edgeY = 34 + this.baseOffset;
        this.edgeX2 = -14;
        this.edgeY2 = 30 + this.baseOffset;
        this.exitX = 262;
        this.exitY = 34 + this.baseOffset;
        this.exitX2 = 62;
        this.exitY2 = 58 + this.baseOffset;
        this.exitX3 = 30;
        this.exitY3 = 46 + this.baseOffset;
        this.exitX4 = 10;
        this.exitY4 = 38 + this.baseOffset;
        this.exitX5 = -2;
        this.exitY5 = 34 + this.baseOffset;
        this.exitX6 = -14;
        this.exitY6 = 30 + this.baseOffset;
        // The default order puts song 0 in front, songs 1..5 behind it, and song 11 in slot six,
        // which is the song a left move brings to the front.
        this.slotSixIndex = 11;
        this.slotZeroIndex = 0;
        this.slotOneIndex = 1;
        this.slotTwoIndex = 2;
        this.slotThreeIndex = 3;
        this.slotFourIndex = 4;
        this.slotFiveIndex = 5;
        this.exiting = false;
        this.entering = false;
        this.entered = false;
        this.leaving = false;
        this.nearDone = false;
        this.arrowBounceOffsets = new int[] { 1, 1, 2, 2, 3, 3, 0, 0, 0, 0, 0, 0 };

        // carouselOrder order is six, zero, one, two, three, four, five, which matches how
        // handleInput writes it.
        if (MainCanvas.carouselOrder != null) {
            this.slotSixIndex = MainCanvas.carouselOrder[0];
            this.slotZeroIndex = MainCanvas.carouselOrder[1];
            this.slotOneIndex = MainCanvas.carouselOrder[2];
            this.slotTwoIndex = MainCanvas.carouselOrder[3];
            this.slotThreeIndex = MainCanvas.carouselOrder[4];
            this.slotFourIndex = MainCanvas.carouselOrder[5];
            this.slotFiveIndex = MainCanvas.carouselOrder[6];
        }

        // Keeps the shared selection in step with the front slot from the first frame onward.
        MainCanvas.selectedSong = this.slotZeroIndex;

        // Any other keyMode value leaves stageCount at 0.
        if (MainCanvas.keyMode == 0) {
            this.stageCount = 3;
        } else if (MainCanvas.keyMode == 1) {
            this.stageCount = 5;
        }

        this.loadImages();
        // Color 0 with alpha 140 gives the translucent black layer that drawSlot lays over back
        // and locked slots; until this call, overlayImage is null and slots draw undimmed.
        makeOverlay(0, 140);
    }

    @Override
    public void render(Graphics graphics) {
        drawSongSelect(graphics);
    }

    public void drawSongSelect(Graphics graphics) {
        // Resets to the full screen because drawSlot and the lock both narrow the clip;
        // coordinates in this method are laid out for a 240 by 320 canvas.
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.background, 0, 0, 20);

        // Slots are drawn back to front so nearer slots cover farther ones. Without exiting, the
        // right-slide coordinates are used and slot six is skipped; with exiting, the left-slide
        // set is used and slot six is drawn last.
        if (!this.exiting) {
            // Slot five stays at the back rest spot in both layouts; during a right slide, slot
            // four moves onto it.
            drawSlot(graphics, this.songImages[this.slotFiveIndex], -14, 30 + this.baseOffset,
                    songImageWidth, songImageHeight, 140);
            drawSlot(graphics, this.songImages[this.slotFourIndex], this.edgeX2, this.edgeY2,
                    songImageWidth, songImageHeight, 140);
            drawSlot(graphics, this.songImages[this.slotThreeIndex], this.edgeX, this.edgeY,
                    songImageWidth, songImageHeight, 140);
            drawSlot(graphics, this.songImages[this.slotTwoIndex], this.coverX2, this.coverY2, songImageWidth,
                    songImageHeight, 140);

            // Once a right slide is under way (coverX past 30), slot one is heading for the front,
            // so an unlocked song there is drawn without the overlay.
            if (this.coverX > 30 && Player.unlockFlags[this.slotOneIndex] == 1) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.songImages[this.slotOneIndex], this.coverX, this.coverY, 0);
            } else {
                drawSlot(graphics, this.songImages[this.slotOneIndex], this.coverX, this.coverY, songImageWidth,
                        songImageHeight, 140);
            }
            graphics.setClip(0, 0, 240, 320);
            // An unlocked front song is drawn at full brightness; a locked one is dimmed and gets
            // the lock badge.
            if (Player.unlockFlags[this.slotZeroIndex] == 1) {
                graphics.drawImage(this.songImages[this.slotZeroIndex], this.slideX, this.slideY, 0);
                // While unregistered, songs 1 and 2 get the icon row with -1 instead of 2, plus
                // the menu bar and the blinking register badge.
                if (!(this.slotZeroIndex == 1 || this.slotZeroIndex == 2)
                        || Settings.registered) {
                    MainCanvas.drawMenuIcons(graphics, 2, 1);
                } else {
                    MainCanvas.drawMenuIcons(graphics, -1, 1);
                    graphics.drawImage(MainCanvas.menuBarImage, -3,
                            320 - MainCanvas.menuBarHeight + 4, 0);

                    SpriteDrawer.draw(graphics, this.registerImage, 8,
                            320 - this.registerImageHalfHeight - 7, this.frameIndex,
                            this.registerImageWidth, this.registerImageHalfHeight);
                    // frameCounter values 1, 2 and 3 keep the frame and 4 flips it and resets the
                    // counter, so each badge frame shows for four draws.
                    this.frameCounter++;
                    if (this.frameCounter % 4 == 0) {
                        if (this.frameIndex == 0) {
                            this.frameIndex = 1;
                            this.frameCounter = 0;
                        } else {
                            this.frameIndex = 0;
                            this.frameCounter = 0;
                        }
                    }
                }
            } else {
                drawSlot(graphics, this.songImages[this.slotZeroIndex], this.slideX, this.slideY,
                        songImageWidth, songImageHeight, 140);

                // The lock sheet is three frames wide. The clip is one frame wide at the front
                // slot's rest spot, and shifting the sheet left by frame times lockWidth brings
                // that frame under the clip.
                graphics.setClip(this.exitX2 + songImageWidth - 45,
                        this.exitY2 + songImageHeight - 90, this.lockWidth, this.lockHeight);
                graphics.drawImage(this.lockImage, this.slideX + songImageWidth - 45
                        - this.lockFrames[this.lockFrame] * this.lockWidth, this.slideY
                        + songImageHeight - 90, 20);

                // lockFrame climbs 0, 1, 2, 3 and then holds at 3, so lockFrames plays frames 0,
                // 1, 2 once and stays on 2; handleInput resets lockFrame after each slide.
                this.lockFrame++;
                if (this.lockFrame >= 3) {
                    this.lockFrame = 3;
                }

                // For a locked front song, the register badge appears only if song 1 is unlocked
                // and the game is unregistered.
                if (Player.unlockFlags[1] == 1 && !Settings.registered) {
                    MainCanvas.drawMenuIcons(graphics, -1, 1);
                    graphics.drawImage(MainCanvas.menuBarImage, -3,
                            320 - MainCanvas.menuBarHeight + 4, 0);

                    SpriteDrawer.draw(graphics, this.registerImage, 8,
                            320 - this.registerImageHalfHeight - 7, this.frameIndex,
                            this.registerImageWidth, this.registerImageHalfHeight);
                    this.frameCounter++;
                    if (this.frameCounter % 4 == 0) {
                        if (this.frameIndex == 0) {
                            this.frameIndex = 1;
                            this.frameCounter = 0;
                        } else {
                            this.frameIndex = 0;
                            this.frameCounter = 0;
                        }
                    }
                } else {
                    MainCanvas.drawMenuIcons(graphics, -1, 1);
                }
            }
        } else {
            drawSlot(graphics, this.songImages[this.slotFiveIndex], -14, 30 + this.baseOffset,
                    songImageWidth, songImageHeight, 140);
            drawSlot(graphics, this.songImages[this.slotFourIndex], this.exitX6, this.exitY6,
                    songImageWidth, songImageHeight, 140);
            drawSlot(graphics, this.songImages[this.slotThreeIndex], this.exitX5, this.exitY5,
                    songImageWidth, songImageHeight, 140);
            drawSlot(graphics, this.songImages[this.slotTwoIndex], this.exitX4, this.exitY4, songImageWidth,
                    songImageHeight, 140);
            drawSlot(graphics, this.songImages[this.slotOneIndex], this.exitX3, this.exitY3, songImageWidth,
                    songImageHeight, 140);

            // Until the left slide starts pushing slot zero back (exitX2 below 62), an unlocked
            // slot zero stays undimmed; the lock is drawn only while slot zero sits exactly at 62.
            if (this.exitX2 >= 62 && Player.unlockFlags[this.slotZeroIndex] != 0) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.songImages[this.slotZeroIndex], this.exitX2, this.exitY2, 0);
            } else {
                drawSlot(graphics, this.songImages[this.slotZeroIndex], this.exitX2, this.exitY2,
                        songImageWidth, songImageHeight, 140);

                if (this.exitX2 == 62) {
                    graphics.setClip(this.exitX2 + songImageWidth - 45,
                            this.exitY2 + songImageHeight - 90, this.lockWidth, this.lockHeight);
                    graphics.drawImage(this.lockImage, this.exitX2 + songImageWidth - 45
                            - this.lockFrames[this.lockFrame] * this.lockWidth, this.exitY2
                            + songImageHeight - 90, 20);

                    this.lockFrame++;
                    if (this.lockFrame >= 3) {
                        this.lockFrame = 3;
                    }
                }
            }
            graphics.setClip(0, 0, 240, 320);
            // Slot six goes last so the incoming song covers the rest, and it skips the overlay
            // when its song is unlocked.
            if (Player.unlockFlags[this.slotSixIndex] == 1) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.songImages[this.slotSixIndex], this.exitX, this.exitY, 0);
            } else {
                drawSlot(graphics, this.songImages[this.slotSixIndex], this.exitX, this.exitY,
                        songImageWidth, songImageHeight, 140);
            }

            // The icon and badge rules are the same as in the non-exiting branch and are keyed on
            // slot zero's song.
            if (Player.unlockFlags[this.slotZeroIndex] == 1) {
                if (!(this.slotZeroIndex == 1 || this.slotZeroIndex == 2)
                        || Settings.registered) {
                    MainCanvas.drawMenuIcons(graphics, 2, 1);
                } else {
                    MainCanvas.drawMenuIcons(graphics, -1, 1);
                    graphics.drawImage(MainCanvas.menuBarImage, -3,
                            320 - MainCanvas.menuBarHeight + 4, 0);

                    SpriteDrawer.draw(graphics, this.registerImage, 8,
                            320 - this.registerImageHalfHeight - 7, this.frameIndex,
                            this.registerImageWidth, this.registerImageHalfHeight);
                    this.frameCounter++;
                    if (this.frameCounter % 4 == 0) {
                        if (this.frameIndex == 0) {
                            this.frameIndex = 1;
                            this.frameCounter = 0;
                        } else {
                            this.frameIndex = 0;
                            this.frameCounter = 0;
                        }
                    }
                }
            } else if (Player.unlockFlags[1] == 1 && !Settings.registered) {
                MainCanvas.drawMenuIcons(graphics, -1, 1);
                graphics.drawImage(MainCanvas.menuBarImage, -3,
                        320 - MainCanvas.menuBarHeight + 4, 0);

                SpriteDrawer.draw(graphics, this.registerImage, 8,
                        320 - this.registerImageHalfHeight - 7, this.frameIndex,
                        this.registerImageWidth, this.registerImageHalfHeight);
                this.frameCounter++;
                if (this.frameCounter % 4 == 0) {
                    if (this.frameIndex == 0) {
                        this.frameIndex = 1;
                        this.frameCounter = 0;
                    } else {
                        this.frameIndex = 0;
                        this.frameCounter = 0;
                    }
                }
            } else {
                MainCanvas.drawMenuIcons(graphics, -1, 1);
            }
        }
        graphics.setClip(0, 0, 240, 320);
        if (this.frameImage != null) {
            // Placed so the right edge of the frame runs 8 pixels past the right side of the
            // screen.
            graphics.drawImage(this.frameImage,
                    240 - this.frameImage.getWidth() + 8, 55, 20);
        }

        int textX = 188;
        int textY = 74;
        int lineGap = 30;

        SpriteDrawer.draw(graphics, this.smallNumbers, this.songTime, textX, textY, this.smallDigitWidth, 0);
        // Rows are 30 pixels apart and start 2 pixels above textY; the song time row uses the
        // small digit font.
        SpriteDrawer.draw(graphics, this.bigNumbers, this.stageCount + "", textX, textY - 2 + lineGap, this.bigDigitWidth, 0);
        SpriteDrawer.draw(graphics, this.bigNumbers, this.songLevelText + "", textX, textY - 2 + lineGap * 2,
                this.bigDigitWidth, 0);

        // levelImage holds three frames side by side, and songTier selects which one is drawn.
        SpriteDrawer.draw(graphics, this.levelImage, textX, textY - 2 + lineGap * 3, this.songTier,
                this.levelWidth / 3, this.levelHeight);

        // score digits, lowest digit rightmost
        long score = 0;
        int scoreNum;
        // Digit n is score * 10 / 10^(n+1) % 10. For a score of 12345: n = 0 gives 123450 / 10 %
        // 10 = 5, and n = 2 gives 123450 / 1000 % 10 = 3. All nine places are drawn, leading zeros
        // included.
        for (scoreNum = 0; scoreNum < 9; scoreNum++) {
            int scoreBase = 10;
            for (int i = 0; i < scoreNum; i++) {
                scoreBase *= 10;
            }
            score = Player.bestScores[this.slotZeroIndex];
            score = score * 10 / scoreBase % 10;
            SpriteDrawer.draw(graphics, this.digitImage, score + "", 240 - this.digitWidth * (scoreNum + 1)
                    - 8, 212, this.digitWidth, this.digitHeight);
        }
        // The two arrows move in opposite directions by the same offset; the right one is mirrored.
        graphics.drawImage(this.arrowIconImage, 50 - this.arrowBounceOffsets[this.arrowBounceIndex],
                147, 20);
        SpriteDrawer.draw(graphics, this.arrowIconImage, 0, 0, this.arrowIconWidth, this.arrowIconHeight,
                Sprite.TRANS_MIRROR, 136 + this.arrowBounceOffsets[this.arrowBounceIndex], 147);

        // The index is 0 only on the first draw and is then set to 11. From there it counts down
        // 11..1 and jumps back to 11, so each 11-draw cycle has six still draws (offset 0)
        // followed by offsets 3, 3, 2, 2, 1.
        if (this.arrowBounceIndex != 0) {
            this.arrowBounceIndex--;
        }
        if (this.arrowBounceIndex == 0) {
            this.arrowBounceIndex = 11;
        }
    }

    @Override
    public void update() {
        handleInput();
    }

    public void handleInput() {
        // Right is checked first, so it wins if both directions register; if neither registers,
        // both flags clear.
        if (MainCanvas.isKeyPressed(16384)
                || MainCanvas.isKeyPressed(16)) {
            rightPressed = true;
        } else if (MainCanvas.isKeyPressed(32768)
                || MainCanvas.isKeyPressed(64)) {
            leftPressed = true;
        } else {
            rightPressed = false;
            leftPressed = false;
        }

        // selectPressed is only set here and is cleared after the select handling below, so each
        // press is acted on once.
        if (MainCanvas.isKeyPressed(65536)
                || MainCanvas.isKeyPressed(32)
                || MainCanvas.isKeyPressed(262144)) {
            selectPressed = true;
        }

        // Clearing carouselOrder means the next visit starts from the default order.
        if (MainCanvas.isKeyPressed(131072)) {
            MainCanvas.carouselOrder = null;
            // handleInput carries on after changeScene, so the rest of this call still runs.
            MainCanvas.changeScene(11);
        }

        if (selectPressed) {
            // For any song other than 0, an unregistered player with song 1 unlocked goes to the
            // purchase screen (state 6, scene 12), whether or not that song is itself unlocked.
            if (this.slotZeroIndex != 0
                    && !Settings.registered
                    && Player.unlockFlags[1] == 1) {
                PurchaseScreen.state = 6;
                MainCanvas.changeScene(12);
            } else {
                if (Player.unlockFlags[this.slotZeroIndex] == 1) {
                    // The rotation is saved only when a song actually starts, and selectedSong
                    // already holds slot zero's song.
                    MainCanvas.carouselOrder = new int[7];
                    MainCanvas.carouselOrder[0] = this.slotSixIndex;
                    MainCanvas.carouselOrder[1] = this.slotZeroIndex;
                    MainCanvas.carouselOrder[2] = this.slotOneIndex;
                    MainCanvas.carouselOrder[3] = this.slotTwoIndex;
                    MainCanvas.carouselOrder[4] = this.slotThreeIndex;
                    MainCanvas.carouselOrder[5] = this.slotFourIndex;
                    MainCanvas.carouselOrder[6] = this.slotFiveIndex;
                    MainCanvas.changeScene(6);
                } else {
                    // A locked song only logs a console message; no state changes.
                    System.out.println("不能开启游戏");
                }
            }

            selectPressed = false;
        }

        // While the moving slot is off its rest spot, direction flags are dropped and
        // MainCanvas.inputEnabled is false, so keys pressed mid-slide cannot queue another slide.
        if (!this.exiting) {
            if (this.slideX != 62) {
                this.lockFrame = 0;
                leftPressed = false;
                rightPressed = false;
                MainCanvas.inputEnabled = false;
            } else {
                MainCanvas.inputEnabled = true;
            }
        } else {

            if (this.exitX != 262) {
                // exitX equals 62 only on the call just before the rotation below, so resetting
                // lockFrame here replays the lock on the new front song.
                if (this.exitX == 62) {
                    this.lockFrame = 0;
                }
                leftPressed = false;
                rightPressed = false;
                MainCanvas.inputEnabled = false;
            } else {
                MainCanvas.inputEnabled = true;
            }
        }

        // Clearing exiting switches drawSongSelect back to the right-slide coordinates.
        if (rightPressed && !this.entered) {
            this.exiting = false;
            this.entering = true;
            rightPressed = false;
        }

        // Rotation step: every index goes up by one and wraps from 11 to 0, so slot zero takes
        // slot one's song. For example, order 11,0,1,2,3,4,5 becomes 0,1,2,3,4,5,6. This runs on
        // the call after the slide has put slideX at 262, before that call's entering step.
        if (this.slideX == 262) {
            this.slotZeroIndex++;
            this.slotOneIndex++;
            this.slotTwoIndex++;
            this.slotThreeIndex++;
            this.slotFourIndex++;
            this.slotFiveIndex++;
            this.slotSixIndex++;
            if (this.slotZeroIndex > 11) {
                this.slotZeroIndex = 0;
            }
            if (this.slotOneIndex > 11) {
                this.slotOneIndex = 0;
            }
            if (this.slotTwoIndex > 11) {
                this.slotTwoIndex = 0;
            }
            if (this.slotThreeIndex > 11) {
                this.slotThreeIndex = 0;
            }
            if (this.slotFourIndex > 11) {
                this.slotFourIndex = 0;
            }
            if (this.slotFiveIndex > 11) {
                this.slotFiveIndex = 0;
            }
            if (this.slotSixIndex > 11) {
                this.slotSixIndex = 0;
            }

            // Coordinates go back to rest, and the new front song's time, level and tier are
            // loaded for drawing.
            this.slideX = 62;
            this.slideY = 58 + this.baseOffset;
            this.coverX = 30;
            this.coverY = 46 + this.baseOffset;
            this.coverX2 = 10;
            this.coverY2 = 38 + this.baseOffset;
            this.edgeX = -2;
            this.edgeY = 34 + this.baseOffset;
            this.edgeX2 = -14;
            this.edgeY2 = 30 + this.baseOffset;

            MainCanvas.selectedSong = this.slotZeroIndex;
            applySongInfo(MainCanvas.selectedSong);

            this.entering = false;
        }
        if (this.entering) {
            // Front slot path: slideX goes 62, 82, 102, 122, 142 in steps of 20, then 172, 202,
            // 232, 262 while slideY falls 6 per step from 93 to 69, for eight steps in all.
            if (this.slideX >= 62) {
                if (this.slideX > 140) {
                    if (this.slideX > 240) {
                        this.entered = true;
                    } else {
                        this.slideY -= 6;
                        this.slideX += 30;
                    }
                } else {
                    this.slideX += 20;
                }
            }
            // Each back slot takes four equal steps to the next rest spot: 30 to 62, 10 to 30, -2
            // to 10, and -14 to -2 (12 / 4 = 3 per step). They arrive halfway through the front
            // slot's eight steps.
            if (this.coverX >= 30 && this.coverX < 62) {
                this.coverX += 8;
                this.coverY += 3;
            }
            if (this.coverX2 >= 10 && this.coverX2 < 30) {
                this.coverX2 += 5;
                this.coverY2 += 2;
            }
            if (this.edgeX >= -2 && this.edgeX < 10) {
                this.edgeX += 3;
                this.edgeY += 1;
            }
            if (this.edgeX2 >= -14 && this.edgeX2 < -2) {
                this.edgeX2 += Math.abs(-12) / (5 - 1);
                this.edgeY2 += 1;
            }
        }

        // Setting exiting at once makes drawSongSelect switch to the left-slide coordinates on the
        // next draw.
        if (leftPressed && !this.leaving) {
            this.exiting = true;
            this.leaving = true;
            leftPressed = false;
        }
        // Reverse rotation: each index drops by one and wraps from below 0 to 11, so slot zero
        // takes slot six's song. For example, order 11,0,1,2,3,4,5 becomes 10,11,0,1,2,3,4.
        if (this.exitX == 62) {
            this.slotSixIndex--;
            this.slotZeroIndex--;
            this.slotOneIndex--;
            this.slotTwoIndex--;
            this.slotThreeIndex--;
            this.slotFourIndex--;
            this.slotFiveIndex--;
            if (this.slotZeroIndex < 0) {
                this.slotZeroIndex = 11;
            }
            if (this.slotOneIndex < 0) {
                this.slotOneIndex = 11;
            }
            if (this.slotTwoIndex < 0) {
                this.slotTwoIndex = 11;
            }
            if (this.slotThreeIndex < 0) {
                this.slotThreeIndex = 11;
            }
            if (this.slotFourIndex < 0) {
                this.slotFourIndex = 11;
            }
            if (this.slotFiveIndex < 0) {
                this.slotFiveIndex = 11;
            }
            if (this.slotSixIndex < 0) {
                this.slotSixIndex = 11;
            }

            this.exitX = 262;
            this.exitY = 34 + this.baseOffset;
            this.exitX2 = 62;
            this.exitY2 = 58 + this.baseOffset;
            this.exitX3 = 30;
            this.exitY3 = 46 + this.baseOffset;
            this.exitX4 = 10;
            this.exitY4 = 38 + this.baseOffset;
            this.exitX5 = -2;
            this.exitY5 = 34 + this.baseOffset;
            this.exitX6 = -14;
            this.exitY6 = 30 + this.baseOffset;

            MainCanvas.selectedSong = this.slotZeroIndex;
            applySongInfo(MainCanvas.selectedSong);
            this.leaving = false;
        }
        if (this.leaving) {
            // Incoming slot six: exitX goes 262, 232, 202, 172, 142 while exitY climbs 6 per step
            // from 69 to 93, then 122, 102, 82, 62 in steps of 20.
            if (this.exitX > 62) {
                if (this.exitY < 58 + this.baseOffset) {
                    this.exitX -= 30;
                    this.exitY += 6;
                } else {
                    this.exitX -= 20;
                }
            }
            // exitX first drops below 130 on the fifth step (122). The back slots then make four
            // steps (exitX2 going 54, 46, 38, 30) and finish on the same call that exitX reaches
            // 62.
            if (this.exitX < 130) {
                this.nearDone = true;
            } else {
                this.nearDone = false;
            }
            if (this.nearDone) {
                if (this.exitX2 > 30) {
                    this.exitX2 -= 8;
                    this.exitY2 -= 3;

                }
                if (this.exitX3 > 10) {
                    this.exitX3 -= 5;
                    this.exitY3 -= 2;
                }
                if (this.exitX4 > -2) {
                    this.exitX4 -= 3;
                    this.exitY4 -= 1;
                }
                if (this.exitX5 > -14) {
                    // 12 / 4 gives 3 per step, so exitX5 moves from -2 to -14 in four steps, like
                    // the other back slots.
                    this.exitX5 -= Math.abs(12) / (5 - 1);
                    this.exitY5 -= 1;
                }
            }
        }
    }

    public void loadImages() {
        // menu.pak is found under MainCanvas.pakPath, while song.pak comes from a fixed path.
        ResourceArchive menuPak = new ResourceArchive(MainCanvas.pakPath
                + "/menu.pak");
        ResourceArchive songPak = new ResourceArchive(
                "/pak_240/song.pak");

        this.background = songPak.getImage("/selectsongbg.png");

        // song1.png to song12.png fill indices 0..11, which is the same range the slot indices
        // wrap within.
        int count = 12;
        this.songImages = new Image[count];
        for (int i = 0; i < count; i++) {
            this.songImages[i] = songPak.getImage("/song" + (i + 1) + ".png");
        }

        songImageWidth = this.songImages[0].getWidth();
        songImageHeight = this.songImages[0].getHeight();
        // If this load fails, registerImage stays null and its size fields stay 0; the register
        // badge draws use it.
        try {
            this.registerImage = Image.createImage("/crd/zhuce.png");
            this.registerImageWidth = this.registerImage.getWidth();
            this.registerImageHalfHeight = this.registerImage.getHeight() / 2;
        } catch (IOException e) {
        }

        this.smallNumbers = menuPak.getImage("/number.png");
        // number.png holds 11 glyphs side by side and numberbig.png holds 10, so each width field
        // is one glyph wide.
        this.smallDigitWidth = this.smallNumbers.getWidth() / 11;
        this.smallDigitHeight = this.smallNumbers.getHeight();

        this.bigNumbers = menuPak.getImage("/numberbig.png");
        this.bigDigitWidth = this.bigNumbers.getWidth() / 10;
        this.bigDigitHeight = this.smallNumbers.getHeight();

        this.arrowImage = menuPak.getImage("/arrow.png");
        this.arrowHalfWidth = this.arrowImage.getWidth() >> 1;
        this.arrowHeight = this.arrowImage.getHeight();

        this.levelImage = songPak.getImage("/level.png");
        this.levelWidth = this.levelImage.getWidth();
        this.levelHeight = this.levelImage.getHeight();

        // Needs MainCanvas.selectedSong, which the constructor sets before it calls loadImages.
        applySongInfo(MainCanvas.selectedSong);

        this.frameImage = songPak.getImage("/kuang.png");
        // One try covers three images: if one fails, the images after it stay null and only a
        // stack trace is printed.
        try {
            this.digitImage = Image.createImage("/crd/num.png");
            this.digitWidth = this.digitImage.getWidth() / 11;
            this.digitHeight = this.digitImage.getHeight();

            this.lockImage = Image.createImage("/crd/suo.png");
            // The lock sheet has three frames, matching the 0..2 values in lockFrames.
            this.lockWidth = this.lockImage.getWidth() / 3;
            this.lockHeight = this.lockImage.getHeight();

            this.arrowIconImage = Image.createImage("/crd/jiantou.png");
            this.arrowIconWidth = this.arrowIconImage.getWidth();
            this.arrowIconHeight = this.arrowIconImage.getHeight();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * songIndex must be valid for MainCanvas.songTimes, songLevels and songTier, which are read in
     * parallel.
     */
    private void applySongInfo(int songIndex) {
        this.songTime = MainCanvas.songTimes[songIndex];
        this.songLevelText = MainCanvas.songLevels[songIndex];
        this.songTier = MainCanvas.songTier[songIndex];
    }

    @Override
    public void release() {

        // Only these four images are dropped; drawSongSelect indexes songImages, so it must not
        // run after release.
        this.digitImage = null;
        this.songImages = null;
        this.background = null;
        this.frameImage = null;
    }

    /**
     * color is passed to setColor as a full RGB value. The fill is then re-encoded with the given
     * alpha; for alpha 140 each pixel becomes 0x8C000000.
     */
    public void makeOverlay(int color, int alpha) {
        this.overlayImage = null;
        int width = 94;
        int height = 225;
        // The overlay is 94 by 225, and drawSlot clips it to the song image size, so only the part
        // over the slot is visible.
        this.overlayImage = Image.createImage(width, height);
        Graphics g = this.overlayImage.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        // An alpha over 255 skips re-encoding and leaves the overlay opaque.
        if (alpha <= 255) {
            int[] rgb = new int[width * height];
            this.overlayImage.getRGB(rgb, 0, width, 0, 0, width, height);
            for (int i = 0; i < width * height; i++) {
                // The masks keep each pixel's red, green and blue bytes and replace the top byte
                // with alpha.
                rgb[i] = alpha << 24 | (rgb[i] >> 16 & 0xff) << 16
                        | (rgb[i] >> 8 & 0xff) << 8 | rgb[i] & 0xff;

            }
            // true makes the new image keep the alpha channel from the array.
            this.overlayImage = Image.createRGBImage(rgb, width, height, true);
        }
    }

    private void drawSlot(Graphics graphics, Image slotImage, int drawX, int drawY,
            int imageW, int imageH, int alpha) {
        // The clip is the slot's own rectangle at the static song-image size, so the overlay dims
        // only that area; the clip is left narrowed for the caller to reset.
        graphics.setClip(drawX, drawY, songImageWidth, songImageHeight);

        graphics.drawImage(slotImage, drawX, drawY, 0);
        if (this.overlayImage != null) {
            graphics.drawImage(this.overlayImage, drawX, drawY, 0);
        }
    }
}
