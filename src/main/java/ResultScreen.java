/*
 * Shows the end-of-song result in one of three modes: a versus comparison when flagL is set, a
 * statistics page otherwise, and an upload result page in mode 2. Results come from GameScreen's
 * static counters and are copied into static shown values. update counts these up each frame until
 * they match, while render picks the drawing method for the current mode. Confirm and upload keys
 * lead to saveResult, to score upload calls, or to scene changes and pending dialog flags.
 * canUpload is written during drawing and read by update.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResultScreen implements SceneScreen {

	String uploadTip = "上传积分即可保存至社区与其他QQ玩家分享！并获得经验奖励。";

	/**
	 * The shown values are static and the constructor does not reset them, so counting resumes
	 * from whatever they held before.
	 */
	public static int shownPerfect;
	public static int shownGood;
	public static int shownMisses;
	public static int shownMaxCombo;
	public static int hitRate;
	public static int shownScore;
	public static int shownOpponentScore;
	/**
	 * Set once the shown values equal the real ones or a key skips the count. On the statistics
	 * page update accepts keys only while it is true.
	 */
	public boolean animDone;
	/**
	 * Written by drawVersus and true only when the player's score beats the opponent's. update
	 * reads it in mode 0, so it reflects the last drawn frame.
	 */
	public static boolean canUpload;
	public static boolean saved;
	private boolean paused;
	private static boolean initialized = false;
	public static int totalScore;
	public static int rewardCoins;
	private int phase = 0;
	/**
	 * 0 is the versus page, 1 the statistics page and 2 the upload result page. render draws
	 * nothing for any other value.
	 */
	public static byte mode;
	/**
	 * Graphics of tipBuffer, kept after buildTipImage returns.
	 */
	public static Graphics bufGraphics;

	Image tipBuffer;
	Image background;
	Image countScoreA;
	Image statsImage;
	int statsFrameWidth;
	int statsFrameHeight;
	Image challengeButton;
	Image uploadButton;
	Image continueButton;
	Image countScoreBg;
	Image countScorePk;
	Image scoreDigits;
	/**
	 * Width of one glyph in the score digit strip, which loadImages cuts into 11 equal parts.
	 */
	private static int digitWidth;
	private static int digitHeight;
	Image otherTitle;
	int otherTitleWidth;
	int otherTitleHeight;
	String[] hints;

	static boolean pkPending;
	public static int peakStreak = 0;
	public static int peakScore = 0;
	Image communityButton;

	public ResultScreen() {
		this.animDone = false;
		MainCanvas.inputEnabled = true;
		MainCanvas.screenActive = true;
		MainCanvas.drawEnabled = true;
		MainCanvas.frameCount = 0;
		// The spacing is set before loadImages, because buildTipImage wraps the tip text with this
		// font.
		MainCanvas.helpFont.setSpacing(0, 5);
		this.loadImages();
		this.paused = false;
		this.phase = 0;
		// The page starts as versus when flagL is set and as statistics otherwise.
		if (MainCanvas.flagL) {
			mode = 0;
		} else {
			mode = 1;
		}

		// After a pause the count-up is skipped, so the page accepts keys at once.
		if (MainCanvas.returnedFromPause) {
			this.animDone = true;
		}
	}

	public final void update() {
		if (mode == 2) {
			if (MainCanvas.isKeyPressed(131072)) {
				// Because uploadDone is set right here, the test below depends only on the level
				// being under 9 and on uploadLines existing. In that case feedIndex 3 selects
				// reward type 2 and any other value selects 1.
				MainCanvas.uploadDone = true;
				if (MainCanvas.flagL) {
					if (MainCanvas.uploadDone && Player.level < 9
							&& MainCanvas.uploadLines != null) {
						if (MainCanvas.feedIndex == 3) {
							MainCanvas.rewardType = 2;
						} else {
							MainCanvas.rewardType = 1;
						}

						MainCanvas.pendingLevelDialog = true;
					} else {
						// The saved flag keeps the result from being stored again while it stays
						// true.
						if (!saved) {
							System.out.println("保存了");
							this.saveResult();
							saved = true;
						}

						if (Player.level < 9) {
							MainCanvas.rewardType = 0;
							MainCanvas.pendingLevelDialog = true;
						}

						LobbyScreen.state = 0;
					}
				} else {
					mode = 1;
				}
			} else if (MainCanvas.isKeyPressed(65536)) {
				// A null uploadLines is the case drawUploadFailed shows as a failure, so this key
				// rebuilds the score info and sends the upload again.
				if (MainCanvas.uploadLines == null) {
					DataCodec.buildInfo(GameScreen.score,
							MainCanvas.selectedSong, MainCanvas.keyMode,
							Player.level, MainCanvas.opRecord);
					XMIDlet.instance.screen.uploadScore();
					System.out.println("--------------");
				} else {
					XMIDlet.mboxClient.a(1, 10);
					System.out.println("=============");
					// With flagL set this raises pkPending and, below level 9, the level dialog.
					// Without flagL a relogin is requested.
					if (MainCanvas.flagL) {
						pkPending = true;

						if (Player.level < 9) {
							MainCanvas.rewardType = 0;
							MainCanvas.pendingLevelDialog = true;
						}
					} else {
						MainCanvas.reloginRequested = true;
					}
				}
			}

			return;
		}

		// On the versus page canUpload, set while drawing, decides whether the player gets the
		// save and upload path or only the level dialog.
		if (mode == 0) {
			if (MainCanvas.isKeyPressed(131072)) {
				if (canUpload) {
					if (MainCanvas.uploadDone && Player.level < 9
							&& MainCanvas.uploadLines != null) {
						MainCanvas.rewardType = 1;
						MainCanvas.pendingLevelDialog = true;
					} else {
						if (!saved) {
							System.out.println("保存了");
							this.saveResult();
							saved = true;
						}

						if (Player.level < 9) {
							MainCanvas.rewardType = 0;
							MainCanvas.pendingLevelDialog = true;
						}
					}
				} else if (Player.level < 9) {
					MainCanvas.rewardType = 0;
					MainCanvas.pendingLevelDialog = true;
				}
			} else if (MainCanvas.isKeyPressed(65536)) {
				if (canUpload) {
					if (MainCanvas.uploadLines == null) {
						DataCodec.buildInfo(GameScreen.score,
								MainCanvas.selectedSong, MainCanvas.keyMode,
								Player.level, MainCanvas.opRecord);
						XMIDlet.instance.screen.uploadPkScore();
						System.out.println("==胜利之后上传==");
					} else {
						XMIDlet.mboxClient.a(1, 10);
					}
				} else if (Player.level < 9) {
					MainCanvas.rewardType = 0;
					MainCanvas.pendingExpDialog = true;
				}
			}

			return;
		}

		// On the statistics page keys act only once the count-up has finished.
		if (this.animDone) {
			// The upload entry is drawn only when uploadDone is false, and the key is honoured
			// under the same condition.
			if (MainCanvas.isKeyPressed(65536)
					&& !MainCanvas.uploadDone) {
				DataCodec.buildInfo(GameScreen.score,
						MainCanvas.selectedSong, MainCanvas.keyMode,
						Player.level, MainCanvas.opRecord);
				XMIDlet.instance.screen.uploadScore();
			} else if (MainCanvas.isKeyPressed(131072)) {
				// Here saveResult runs without the saved check, and no scene change happens while
				// the level dialog is pending.
				if (MainCanvas.uploadDone && Player.level < 9
						&& MainCanvas.uploadLines != null) {
					MainCanvas.rewardType = 0;
					MainCanvas.pendingLevelDialog = true;
					System.out.println("保存了");
					this.saveResult();

				} else {
					if (!saved) {
						System.out.println("保存了");
						this.saveResult();
						saved = true;
					}

					// flagL selects scene 15, otherwise scene 9.
					if (MainCanvas.flagL) {
						MainCanvas.changeScene(15);
					} else {
						MainCanvas.changeScene(9);
					}
				}
			}
		} else if (shownPerfect == GameScreen.perfectCount
				&& shownPerfect == GameScreen.perfectCount
				&& shownGood == GameScreen.goodCount
				&& shownMisses == GameScreen.missCount
				&& shownMaxCombo == GameScreen.maxCombo
				&& shownScore >= GameScreen.score) {
			// All checked counters have reached their targets; shownScore can only land exactly,
			// since the steps never overshoot. shownOpponentScore is not part of the test but is
			// copied too, so it jumps to its final value here.
			shownPerfect = GameScreen.perfectCount;
			shownGood = GameScreen.goodCount;
			shownMisses = GameScreen.missCount;
			shownMaxCombo = GameScreen.maxCombo;
			shownScore = GameScreen.score;
			if (GameData.oppUserInfo != null) {
				shownOpponentScore = GameData.oppUserInfo.score;
			}

			this.animDone = true;
		} else {
			System.out.println("000");
			// This key check skips the count-up by copying every final value at once.
			if (MainCanvas.isKeyPressed(-1)) {
				shownPerfect = GameScreen.perfectCount;
				shownGood = GameScreen.goodCount;
				shownMisses = GameScreen.missCount;
				shownMaxCombo = GameScreen.maxCombo;
				shownScore = GameScreen.score;
				if (GameData.oppUserInfo != null) {
					shownOpponentScore = GameData.oppUserInfo.score;
				}

				this.animDone = true;
			}
		}

		// Count the displayed values up towards the actual results
		if (!MainCanvas.returnedFromPause) {
			// Percentage of entries that were not misses, in whole numbers: 30, 10 and 10 give 40
			// * 100 / 50 = 80. This is skipped when all three are zero to avoid dividing by zero,
			// and hitRate then keeps its previous value.
			if (GameScreen.perfectCount + GameScreen.goodCount
					+ GameScreen.missCount != 0) {
				hitRate = (GameScreen.perfectCount + GameScreen.goodCount)
						* 100
						/ (GameScreen.perfectCount + GameScreen.goodCount + GameScreen.missCount);
			}

			// Each counter steps by 1, then by 8 more if over 10 remain, then by 98 more if over
			// 100 remain. Every step is smaller than its threshold, so the shown value never
			// passes the real one. A gap of 250 shrinks to 249, 241 and then 143 in one update.
			if (shownPerfect < GameScreen.perfectCount) {
				if (GameScreen.perfectCount - shownPerfect >= 1) {
					++shownPerfect;
				}

				if (GameScreen.perfectCount - shownPerfect > 10) {
					shownPerfect += 8;
				}

				if (GameScreen.perfectCount - shownPerfect > 100) {
					shownPerfect += 98;
				}

				this.animDone = false;
			}

			if (shownGood < GameScreen.goodCount) {
				if (GameScreen.goodCount - shownGood >= 1) {
					++shownGood;
				}

				if (GameScreen.goodCount - shownGood > 10) {
					shownGood += 8;
				}

				if (GameScreen.goodCount - shownGood > 100) {
					shownGood += 98;
				}

				this.animDone = false;
			}

			if (shownMisses < GameScreen.missCount) {
				if (GameScreen.missCount - shownMisses >= 1) {
					++shownMisses;
				}

				if (GameScreen.missCount - shownMisses > 10) {
					shownMisses += 8;
				}

				if (GameScreen.missCount - shownMisses > 100) {
					shownMisses += 98;
				}

				this.animDone = false;
			}

			if (shownMaxCombo < GameScreen.maxCombo) {
				if (GameScreen.maxCombo - shownMaxCombo >= 1) {
					++shownMaxCombo;
				}

				if (GameScreen.maxCombo - shownMaxCombo > 10) {
					shownMaxCombo += 8;
				}

				if (GameScreen.maxCombo - shownMaxCombo > 100) {
					shownMaxCombo += 98;
				}

				this.animDone = false;
			}

			// The score adds larger steps, each still below its own threshold. A gap of 50000
			// becomes 49999, 49991, 49893, 49227 and 40339, so 9661 is added in this update.
			if (shownScore < GameScreen.score) {
				if (GameScreen.score - shownScore >= 1) {
					++shownScore;
				}

				if (GameScreen.score - shownScore > 10) {
					shownScore += 8;
				}

				if (GameScreen.score - shownScore > 100) {
					shownScore += 98;
				}

				if (GameScreen.score - shownScore > 1000) {
					shownScore += 666;
				}

				if (GameScreen.score - shownScore > 10000) {
					shownScore += 8888;
				}

				if (GameScreen.score - shownScore > 100000) {
					shownScore += 77777;
				}

				if (GameScreen.score - shownScore > 1000000) {
					shownScore += 888888;
				}

				if (GameScreen.score - shownScore > 10000000) {
					shownScore += 6888888;
				}

				this.animDone = false;
			}

			// The opponent counter runs only when opponent info exists and uses the same steps as
			// the score.
			if (GameData.oppUserInfo != null) {
				if (shownOpponentScore < GameData.oppUserInfo.score) {
					if (GameData.oppUserInfo.score - shownOpponentScore >= 1) {
						++shownOpponentScore;
					}

					if (GameData.oppUserInfo.score - shownOpponentScore > 10) {
						shownOpponentScore += 8;
					}

					if (GameData.oppUserInfo.score - shownOpponentScore > 100) {
						shownOpponentScore += 98;
					}

					if (GameData.oppUserInfo.score - shownOpponentScore > 1000) {
						shownOpponentScore += 666;
					}

					if (GameData.oppUserInfo.score - shownOpponentScore > 10000) {
						shownOpponentScore += 8888;
					}

					if (GameData.oppUserInfo.score - shownOpponentScore > 100000) {
						shownOpponentScore += 77777;
					}

					if (GameData.oppUserInfo.score - shownOpponentScore > 1000000) {
						shownOpponentScore += 888888;
					}

					if (GameData.oppUserInfo.score - shownOpponentScore > 10000000) {
						shownOpponentScore += 6888888;
					}

					this.animDone = false;
				}
			}
		}
	}

	/**
	 * totalScore is set before the peaks because getPeak(2) compares against it. With a score of
	 * 1200 and a multiplier of 3, totalScore is 3600, and that is the value passed to calcReward.
	 */
	public static void saveResult() {

		totalScore = GameScreen.score;
		totalScore *= Player.multiplier;
		rewardCoins = Player.calcReward(totalScore);
		peakStreak = getPeak(1);
		peakScore = getPeak(2);

		if (!MainCanvas.flagL) {
			// Song unlocks are applied only when flagL is clear.
			unlockAchievements();
		}

		SaveData.save();
	}

	/**
	 * Records the best score of the current song, then walks the unlock chain, where each block
	 * unlocks the next group once every entry of the previous group has a best score above 0. A
	 * state of 2 is left as it is; any other state becomes 1 and raises pendingSongDialog, so the
	 * flag is raised again on every call while a state stays at 1.
	 */
	public static void unlockAchievements() {
		// selectedSong picks the entry whose best score is kept.
		if (totalScore > Player.bestScores[MainCanvas.selectedSong]) {
			Player.bestScores[MainCanvas.selectedSong] = totalScore;
		}

		// The first group depends on unlockFlags[0] being 1 rather than on a best score.
		if (Player.unlockFlags[0] == 1) {
			Player.unlockFlags[1] = 1;
			Player.unlockFlags[2] = 1;
			if (Player.unlockStates[0] != 2) {
				Player.unlockStates[0] = 1;
				MainCanvas.pendingSongDialog = true;
			}
		}

		if (Player.bestScores[1] > 0 && Player.bestScores[2] > 0) {
			Player.unlockFlags[3] = 1;
			Player.unlockFlags[4] = 1;
			if (Player.unlockStates[1] != 2) {
				Player.unlockStates[1] = 1;
				MainCanvas.pendingSongDialog = true;
			}
		}

		if (Player.bestScores[3] > 0 && Player.bestScores[4] > 0) {
			Player.unlockFlags[5] = 1;
			Player.unlockFlags[6] = 1;
			if (Player.unlockStates[2] != 2) {
				Player.unlockStates[2] = 1;
				MainCanvas.pendingSongDialog = true;
			}
		}

		if (Player.bestScores[5] > 0 && Player.bestScores[6] > 0) {
			Player.unlockFlags[7] = 1;
			Player.unlockFlags[8] = 1;
			if (Player.unlockStates[3] != 2) {
				Player.unlockStates[3] = 1;
				MainCanvas.pendingSongDialog = true;
			}
		}

		if (Player.bestScores[7] > 0 && Player.bestScores[8] > 0) {
			Player.unlockFlags[9] = 1;
			Player.unlockFlags[10] = 1;
			Player.unlockFlags[11] = 1;
			if (Player.unlockStates[4] != 2) {
				Player.unlockStates[4] = 1;
				MainCanvas.pendingSongDialog = true;
			}
		}

		// The last check only updates state 5 and unlocks no further entries.
		if (Player.bestScores[9] > 0 && Player.bestScores[10] > 0
				&& Player.bestScores[11] > 0) {
			if (Player.unlockStates[5] != 2) {
				Player.unlockStates[5] = 1;
				MainCanvas.pendingSongDialog = true;
			}
		}

	}

	/**
	 * Type 1 returns the larger of peakStreak and the game's maxCombo, and any other type returns
	 * the larger of peakScore and totalScore. With peakScore 5000 and totalScore 7200 it returns
	 * 7200. The stored peaks change only through the caller's assignment.
	 */
	public static int getPeak(int type) {
		int streakPeak = peakStreak;
		int scorePeak;
		scorePeak = peakScore;

		if (type != 1) {
			if (scorePeak < totalScore) {
				scorePeak = totalScore;
			}

			return scorePeak;
		} else {
			if (streakPeak < GameScreen.maxCombo) {
				streakPeak = GameScreen.maxCombo;
			}

			return streakPeak;
		}
	}

	public final void render(Graphics g) {
		switch (mode) {
		case 0:
			this.drawVersus(g);
			break;
		case 1:
			this.drawStats(g);
			break;
		case 2:
			drawUploadFailed(g);
			break;
		default:
			break;
		}
	}

	/**
	 * Pre-renders the bottom panel once. The background is drawn at y -218, so its strip from y
	 * 218 down fills the 80-pixel buffer, which lines up with where drawStats draws the buffer at
	 * y 218. The tip text is wrapped to width 200.
	 */
	public void buildTipImage() {
		this.tipBuffer = Image.createImage(240, 80);
		bufGraphics = this.tipBuffer.getGraphics();
		bufGraphics.drawImage(this.background, 0, -218, 0);
		bufGraphics.drawImage(this.countScoreA, 9, 3, 0);

		MainCanvas.helpFont.drawWrapped(this.uploadTip, bufGraphics, 20 + 2,
				8 + 4, 16777215, 200, 2);
	}

	public void drawUploadFailed(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(996456);
		g.fillRect(0, 0, 240, 320);
		g.setColor(16777215);
		g.setFont(font);
		// Lines are spaced lineHeight plus 2 apart, starting at uploadTextY.
		if (MainCanvas.uploadLines != null) {
			for (int i = 0; i < MainCanvas.uploadLines.length; i++) {
				g.drawString("" + MainCanvas.uploadLines[i],
						MainCanvas.uploadTextX, MainCanvas.uploadTextY
								+ i * (lineHeight + 2), 0);
			}
			g.drawImage(MainCanvas.menuBarImage, -4, 320
					- MainCanvas.menuBarHeight + 4, 0);
			g.drawImage(this.communityButton, 4, 320
					- this.communityButton.getHeight() - 7, 0);
			MainCanvas.drawMenuIcons(g, -1, 1);
		} else {
			g.setClip(0, 0, 240, 320);
			g.drawString("上传失败！", 240 - 5 * charWidth >> 1, 160, 0);
			g.drawImage(MainCanvas.menuBarImage, -3, 320
					- MainCanvas.menuBarHeight + 4, 0);
			g.drawImage(this.uploadButton, 4, 320 - MainCanvas.menuBarHeight
					+ 11, 0);
			MainCanvas.drawMenuIcons(g, -1, 1);

		}

	}

	/**
	 * Draws only while paused is false. The six numbers come from the shown counters, so the
	 * count-up animation appears here.
	 */
	public void drawStats(Graphics g) {
		if (!this.paused) {
			g.drawImage(this.background, 0, 0, 0);
			g.drawImage(this.countScoreBg, 18, 38, 0);
			SpriteDrawer.draw(g, this.statsImage, 4, 4, 0,
					this.statsFrameWidth, this.statsFrameHeight);

			g.drawImage(this.tipBuffer, 0, 218, 0);

			int col = 130;
			// Rows start digitHeight above y 64 and are 27 apart. With digitHeight 16 they sit at
			// 48, 75, 102, 129, 156 and 183, in the order perfect, good, misses, max combo, hit
			// rate and score.
			int row = 64 - digitHeight;
			int yGap = 27;

			for (int cnt = 0; cnt < 6; ++cnt) {
				String outStr = null;
				switch (cnt) {
				case 0:
					outStr = String.valueOf(shownPerfect);
					break;
				case 1:
					outStr = String.valueOf(shownGood);
					break;
				case 2:
					outStr = String.valueOf(shownMisses);
					break;
				case 3:
					outStr = String.valueOf(shownMaxCombo);
					break;
				case 4:
					outStr = String.valueOf(hitRate);
					break;
				case 5:
					outStr = String.valueOf(shownScore);
					break;
				default:
				}

				SpriteDrawer.draw(g, this.scoreDigits, outStr, col, row
						+ yGap * cnt, digitWidth, 0);
			}

			MainCanvas.drawMenuIcons(g, -1, 2);

			if (!MainCanvas.uploadDone) {
				g.drawImage(MainCanvas.menuBarImage, -3, 320
						- MainCanvas.menuBarHeight + 4, 0);
				g.drawImage(this.uploadButton, 4, 320 - MainCanvas.menuBarHeight
						+ 11, 0);
			}

		}
	}

	public void drawVersus(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(this.background, 0, 0, 0);
		g.drawImage(this.countScorePk, 31, 55, 0);

		// Without opponent info a plain placeholder is drawn, and canUpload keeps its last value.
		if (GameData.oppUserInfo != null) {
			// A tie counts as not winning: frame 2 of the stats image and the continue button are
			// shown and canUpload is cleared. A higher player score shows frame 1 and the upload
			// button.
			if (GameData.oppUserInfo.score >= GameScreen.score) {
				SpriteDrawer.draw(g, this.statsImage, 240
						- this.statsFrameWidth >> 1, 6, 2, this.statsFrameWidth,
						this.statsFrameHeight);
				g.drawImage(MainCanvas.menuBarImage, -3, 320
						- MainCanvas.menuBarHeight + 4, 0);
				g.drawImage(this.continueButton, 6, 298, 0);
				canUpload = false;
			} else {
				canUpload = true;
				SpriteDrawer.draw(g, this.statsImage, 240
						- this.statsFrameWidth >> 1, 6, 1, this.statsFrameWidth,
						this.statsFrameHeight);
				g.drawImage(MainCanvas.menuBarImage, -3, 320
						- MainCanvas.menuBarHeight + 4, 0);
				g.drawImage(this.uploadButton, 4, 320 - MainCanvas.menuBarHeight
						+ 11, 0);
			}

			g.setColor(-1);
			g.drawString("" + GameData.oppUserInfo.nickName, 54, 205, 0);
			g.drawString("" + GameData.userInfo.nickName, 54, 73, 0);
			SpriteDrawer.drawNumber(GameScreen.score, g, this.scoreDigits, 11,
					1, 1, 188, 105, 0, 0);
			SpriteDrawer.drawNumber(GameData.oppUserInfo.score, g,
					this.scoreDigits, 11, 1, 1, 188, 237, 0, 0);
			g.setClip(0, 0, 240, 320);
			g.drawImage(this.challengeButton, 92, 145, 0);
		} else {
			g.setColor(-1);
			g.fillRect(0, 0, 100, 100);
			g.setColor(0);
			g.drawString("没有对手", 10, 10, 0);
		}

		MainCanvas.drawMenuIcons(g, -1, 2);
	}

	/**
	 * Loads images from the two archives and from loose files, then derives frame sizes from them.
	 * buildTipImage must come last because it draws background and countScoreA.
	 */
	public void loadImages() {

		ResourceArchive menuPak = new ResourceArchive("/pak_240/menu.pak");
		ResourceArchive playPak = new ResourceArchive("/pak_240/play.pak");
		try {
			this.uploadButton = Image.createImage("/crd/shangchuan.png");
			this.challengeButton = Image.createImage("/crd/tiaozhan.png");
			this.communityButton = Image.createImage("/crd/shequ.png");
		} catch (IOException e) {

			e.printStackTrace();
		}
		try {
			this.continueButton = Image.createImage("/crd/jixu.png");
		} catch (IOException e) {

			e.printStackTrace();
		}
		this.countScoreA = menuPak.getImage("/countscore1.png");
		this.countScoreBg = menuPak.getImage("/countscore.png");
		this.background = menuPak.getImage("/background.png");
		this.countScorePk = menuPak.getImage("/countscorepk.png");
		try {
			this.statsImage = Image.createImage("/crd/tongji.png");
		} catch (IOException e) {

			e.printStackTrace();
		}
		this.statsFrameWidth = this.statsImage.getWidth();
		// The stats image holds three frames stacked vertically, drawn as frame 0 by drawStats and
		// frames 1 and 2 by drawVersus.
		this.statsFrameHeight = this.statsImage.getHeight() / 3;
		this.scoreDigits = playPak.getImage("/scorenumber.png");
		// The digit strip holds 11 glyphs side by side, matching the 11 passed to drawNumber in
		// drawVersus.
		digitWidth = this.scoreDigits.getWidth() / 11;
		digitHeight = this.scoreDigits.getHeight();
		this.otherTitle = menuPak.getImage("/othertitle.png");
		this.otherTitleWidth = this.otherTitle.getWidth();
		this.otherTitleHeight = this.otherTitle.getHeight() / 2;
		this.buildTipImage();
		playPak = null;
		menuPak = null;
	}

	@Override
	public void release() {
		// Drops the images and the upload lines. The static shown values and flags such as saved
		// are left as they are.
		MainCanvas.cleanupOldData();
		this.countScoreBg = null;
		this.scoreDigits = null;

		this.uploadButton = null;
		this.otherTitle = null;

		this.countScoreA = null;
		this.background = null;
		this.countScoreBg = null;
		this.countScorePk = null;
		MainCanvas.uploadLines = null;
		MainCanvas.clearArray(this.hints);
	}
}
