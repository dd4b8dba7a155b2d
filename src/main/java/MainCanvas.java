/*
 * Hosts the game's single full-screen canvas. It turns raw key events into per-frame bit masks,
 * runs a scene state machine whose screens are swapped behind a loading-animation transition, and
 * draws queued reward and unlock dialogs over the current screen. gameLoop repaints, snapshots the
 * keys, updates the active screen and advances the transition. changeScene only marks a switch;
 * applySceneChange later releases the old screen and builds the new one once the closing half of
 * the animation has covered the display. The class also answers the network client's callbacks,
 * steps through login and ranking requests one call at a time, caches the results in a record
 * store, and replays a stored opponent op list into score, combo, health and gauge values.
 */
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.PlayerInfo;
import com.tencent.mbox.cp.ResponseInfo;
import com.tencent.mbox.cp.UserInfo;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.MediaException;

/**
 * Provides the SceneScreen entry points, but update and render here are empty; the real work runs
 * through gameLoop and paint, while the listener interfaces bring in callback a and commandAction.
 */
public final class MainCanvas extends Canvas implements InfoListener,
		CommandListener, SceneScreen {
	/** 播放音频对象 */
	public static MusicPlayer music = null;
	/** 分发后的按键分组 */
	private static int pressedMask = 0, heldMask = 0, releasedMask = 0;
	/**
	 * Snapshot taken by saveKeyState; isKeyPressed, isKeyHeld and isKeyReleased read only these,
	 * so every query within one frame sees the same keys.
	 */
	private static int prevPressedMask = 0, prevHeldMask = 0,
			prevReleasedMask = 0;
	/** 当前场景的控制指针 */
	private static SceneScreen currentScreen = null;
	/** 标识是否需要切换场景 */
	private static boolean sceneChangePending = false;
	/** 场景id */
	static int sceneId;
	static int sceneStep;
	/** 场景模式 */
	static int sceneMode;
	/** Graphics */
	public static Graphics graphics = null;
	/**
	 * Cleared while a scene switch is pending, so the key callbacks drop events and wipe the masks
	 * instead of recording them.
	 */
	public static boolean inputEnabled = true;
	/**
	 * When false, gameLoop skips currentScreen.update; changeScene clears it and updateState sets
	 * it again once the transition is over.
	 */
	public static boolean screenActive = false;
	public static boolean drawEnabled = true;
	/** 标识是否需要过渡  */
	public static boolean fadeActive = false;
	/** 标识FrameCount */
	public static int frameCount = 0;
	public static boolean suspended = false;
	/**
	 * Set by hideNotify; while it holds, paint draws only the resume prompt.
	 */
	public static boolean paused = false;
	public static byte musicVolume = 1;
	public static String pakPath = "/pak_240";
	/**
	 * Prefix for the music file, giving "/mid_240/logo.mid" with this default.
	 */
	public static String midPath = "/mid_240/";
	public static int menuSelection = 0;
	public static int menuPage = 0;
	public static int menuIndex = 0;
	public static int menuFlag = 0;
	public static String recordName = "Record_YYKC";
	public static int sceneTick = 0;
	/** 姓名表格 */
	public static Form nameForm;
	/** 姓名输入框 */
	public static TextField nameField;
	/** OK CANCEL指令 */
	public static Command okCommand;
	public static Command cancelCommand;
	static int[] carouselOrder;
	/**
	 * Holds copies made by recordOp; resetGameData replaces it with an empty Vector.
	 */
	static Vector opRecord;
	static ByteBox currentOp;
	static boolean dataLoaded;
	private static boolean initDone = false;
	public static int loginStep;
	public static String[] loginArgs;
	public static boolean responseReady;
	/**
	 * loginTicks grows by one per checkLoginState call, so this limit counts calls rather than
	 * milliseconds.
	 */
	public static int loginTimeout = 8000;
	public static int loginTicks = 0;
	/**
	 * Index of the playerGrid row that the ranking-list callback (op code 9) fills;
	 * checkLoginState sets it before each list request.
	 */
	static int gridGroup;
	static int feedIndex;
	static int serviceMode;
	/**
	 * Filled by callback op code 12, with one row per '#|'-terminated entry split into its
	 * '|'-terminated fields.
	 */
	static String[][] rankTable;
	public static int progress = 0;
	public static String gameInfoKey = "gameInfo";
	public static String gameInfo = "";
	public static boolean reloginRequested = false;
	public static boolean tutorialSeen = false;
	static boolean recordingDisabled = false;
	public static boolean flagL = false;
	/**
	 * Last op code read by replayNextOp; when a modifier ends the list it keeps the modifier's own
	 * code, which scores nothing.
	 */
	static byte lastOpCode;
	static int comboCount;
	/**
	 * Points for op code 0; op code 1 gives baseScore / 4, which is 5 at the default of 20.
	 */
	public static int baseScore = 20;
	static int comboStep = 2;
	public static boolean doubleScore = false;
	public static int opIndex;
	static int opCounter;
	public static int maxHealth = 50;
	/**
	 * Replayed hits add 2 while health is below 110, so it can rise above maxHealth.
	 */
	public static int health = maxHealth;
	public static int score;
	/**
	 * Drawn every frame by drawOverlays; each new reward or unlock message replaces it with a
	 * fresh ScreenStack.
	 */
	static ScreenStack dialog = null;
	static boolean uploadDone = false;
	/** 随机数！ */
	public static Random random;
	/** 技能描述 */
	static String skillText = "使用技能之后的一段时间内，你的连击数X4倍。下一级使用技能之后的一段时间内，你的连击数X4倍，持续时间比第5级更长。";
	/**
	 * These flags request dialogs; drawOverlays builds each one once its conditions hold and then
	 * clears the flag.
	 */
	static boolean pendingLevelDialog;
	static boolean pendingExpDialog;
	static boolean pendingSongDialog;
	static boolean songDialogShown;
	static boolean pendingSkillDialog;
	/**
	 * Selects the reward in rewardLevelDialog: 0, 1, 2 and 3 give the 70, 100, 200 and 300
	 * experience messages.
	 */
	static int rewardType;
	static BitmapFont helpFont;
	public static AnimationPlayer loadingAnimation;
	public static Image helpImage;
	static Image keyImage;
	static int loadFrame;
	static boolean loginCancelled = false;
	boolean introDone;
	int introTick;
	/**
	 * Set by drawLoading when the closing half of a transition reaches frame 15; updateState waits
	 * for it before swapping scenes.
	 */
	boolean introFinished;
	/**
	 * True from applySceneChange until the opening half of the animation reaches frame 15.
	 */
	static boolean outroActive;
	/**
	 * Keeps the side bars and the loading image drawn between the two halves of a transition.
	 */
	static boolean blackout;
	static int fadeTick;
	/**
	 * Receives the exception text when a screen's update throws in gameLoop.
	 */
	String errorText = "haha";
	static boolean nameDialogOpen;
	static boolean hidden;
	public static boolean inputBlocked;
	public static boolean firstStart = true;
	public static byte keyMode;
	/** 歌曲编号 */
	public static final String[] songIds = { "11", "5", "6", "2", "4", "8",
			"3", "1", "9", "7", "12", "10" };
	/** 歌名 */
	public static final String[] songNames = { "宁夏", "广岛之恋", "光辉岁月",
			"有没有人告诉你", "曹操", "隐形的翅膀", "大海", "江南", "挪威的森林", "为你写诗", "约定", "稻香" };
	/**
	 * All seven song tables are parallel to songIds and songNames: index i in each describes the
	 * same song, and each table has 12 entries.
	 */
	public static final String[] songTimes = { "3:16", "2:20", "3:26", "3:30",
			"3:24", "3:33", "3:13", "2:50", "3:52", "3:47", "3:32", "3:45" };
	public static final int[] songTempos = { 20, 20, 15, 35, 30, 20, 17, 35,
			15, 50, 20, 30 };
	public static final String[] songLevels = { "5", "5", "3", "7", "6", "5",
			"4", "7", "3", "9", "5", "6" };
	public static final byte[] songFree = { 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 };
	public static final byte[] songTier = { 2, 2, 1, 0, 1, 1, 1, 1, 0, 0, 0, 1 };
	public static int selectedSong = 0;
	/**
	 * Zero means sound off; ensureMusic and resumeSceneMusic start playback only when it is
	 * nonzero.
	 */
	public static int volume = 0;
	public static boolean bigFontFlag;
	/**
	 * Set by hideNotify in scene 6. While it holds, updateState stops the music at the next
	 * transition, and the name form and resume path do not restart it.
	 */
	public static boolean returnedFromPause;
	
	static Image menuImage;
	/**
	 * menu.png holds five icons stacked vertically, so one icon is a fifth of the image height.
	 */
	static int menuIconWidth, menuIconHeight;
	static Image menuBarImage;
	static int menuBarWidth, menuBarHeight;
	static Image loadingImage;
	/** 低血量警告 */
	static Image warningImage;
	static int fadeCounter;
	/**
	 * False during the closing half of a transition. applySceneChange sets it, and only then does
	 * updateState run its cleanup branch.
	 */
	static boolean transitionPending;
	static final byte[] flagOrder = { 0, 1, 2, 3, 2, 1 };
	static boolean adFlag;
	/**
	 * Built in the constructor from three random numbers.
	 */
	public static String userId;
	public String testString;
	/**
	 * uploadResponse is wrapped into uploadLines at 180 pixels and drawn from (uploadTextX,
	 * uploadTextY), set to (10, 40) by callback op code 3.
	 */
	public static String uploadResponse;
	public static String[] uploadLines;
	public static int uploadTextX;
	public static int uploadTextY;
	
	/**
	 * Loads images, saved settings and the cached login record, then installs TitleScreen directly
	 * as scene 14 without a transition.
	 */
	public MainCanvas() {
		// Force full screen mode
		setFullScreenMode(true);

		init();

		// Load resources
		loadImages();

		// Set default menu mode
		volume = 0;

		SaveData.load();
		
		// Restores the cached user, opponent and ranking data, or writes an empty record when none
		// is stored.
		loadQQInfo();

		// Set initial screen
		currentScreen = new TitleScreen();
		screenActive = true;
		sceneId = 14; // Screen ID for title screen

		// Player.loadState runs only when bit 0 of PurchaseScreen.counter is 1.
		if (((PurchaseScreen.counter >> 0) & 0x1) == 1) {
			Player.loadState();
		}

		random = new Random();
		// Generate userId using timestamp + random
		Random rng = new Random(System.currentTimeMillis());
		// The first two numbers are added as ints before the string conversion, and the third is
		// appended as text: 123 and 45 with 6 give "168" + "6" = "1686".
		userId = Math.abs(rng.nextInt() % 900000000)
				+ Math.abs(rng.nextInt() % 90000000) + "";
		userId = userId + Math.abs(rng.nextInt() % 99999) + "";
		
		// Replay recording starts with an empty op list and a fresh ByteBox.
		opRecord = new Vector();
		currentOp = new ByteBox();

		// Load help font data
		helpFont = new BitmapFont();
		// A missing font file is only logged, and construction continues.
		try {
			helpFont.loadFont("/help.dzk");
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
	
	/**
	 * 加载图片！
	 */
	public void loadImages() {
		// Help and key images are loaded once across calls, while the menu, bar, loading and
		// warning images are loaded again on each call. Each try block stops at its first failing
		// image and logs the failure.
		if(helpImage == null) {
			try {
				helpImage = Image.createImage("/crd/help.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		if (keyImage == null) {
			
			try {
				keyImage = Image.createImage("/crd/k.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		try {
			menuImage = Image.createImage("/crd/menu.png");
			menuIconWidth = menuImage.getWidth();
			menuIconHeight = menuImage.getHeight() / 5;
			
			menuBarImage = Image.createImage("/crd/menu2.png");
			menuBarWidth = menuBarImage.getWidth();
			menuBarHeight = menuBarImage.getHeight();
 		} catch (IOException ex) {
 			ex.printStackTrace();
 		}
		
		try {
			loadingImage = Image.createImage("/crd/loding.png");
			warningImage = Image.createImage("/crd/warning.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		loadingAnimation = new AnimationPlayer("/crd/loading.png",
				"/crd/loading.crd");
	}

	/**
	 * Runs from updateState once the closing half of the transition has covered the screen. It
	 * releases the old screen, ignoring any exception, and builds the screen for sceneId with the
	 * flags that scene needs. It then restarts the loading animation on sequence 1 so drawLoading
	 * plays the opening half. Ids 1, 2 and unlisted values leave currentScreen null, so paint and
	 * gameLoop skip it.
	 */
	private static final void applySceneChange() {
		if (!sceneChangePending) {
			return;
		}
		inputEnabled = false;
		clearKeys();
		sceneChangePending = false;
		try {
			currentScreen.release();
		} catch (Exception e) {
		}
		currentScreen = null;
		// The old screen is dropped and collected before the next one allocates its resources.
		System.gc();
		inputEnabled = true;
		suspended = false;

		switch (sceneId) {
		case 1:
		case 2:
			break;

		case 3:
			sceneMode = 1;
			bigFontFlag = true;
			currentScreen = new HelpScreen();
			break;

		case 4:
			bigFontFlag = false;
			currentScreen = new AboutScreen();
			break;

		case 6:
			uploadDone = false;
			PurchaseScreen.state = 0;
			currentScreen = new GameScreen();
			break;

		case 7:
			PurchaseScreen.state = 0;
			Player.levelUp = false;
			sceneMode = 0;
			currentScreen = new ResultScreen();
			break;

		case 8:
			sceneMode = 1;
			currentScreen = new SoundMenu();
			break;

		case 9:
			uploadDone = false;
			sceneMode = 0;
			currentScreen = new SongSelectScreen();
			break;

		case 11:
			sceneMode = 0;
			currentScreen = new ModeSelectScreen();
			break;

		case 12:
			Player.levelUp = false;
			sceneMode = 1;
			currentScreen = new PurchaseScreen();
			break;

		case 13:
			PurchaseScreen.state = 0;
			currentScreen = new Player();
			break;

		case 14:
			PurchaseScreen.state = 0;
			currentScreen = new TitleScreen();
			break;

		case 15:
			uploadDone = false;
			currentScreen = new LobbyScreen();
			break;

		case 16:
			currentScreen = new DownloadPage();
			break;

		case 17:
			currentScreen = new RankingScreen();
			break;

		case 18:
			currentScreen = new LoadingScreen();
			break;

		case 19:
			// Builds the same LoadingScreen as scene 18, but serviceMode 2 makes checkLoginState
			// run its single-request sequence.
			serviceMode = 2;
			currentScreen = new LoadingScreen();
			break;

		case 20:
			currentScreen = new ErrorScreen();
			break;

		default:
			currentScreen = null;
			break;
		}

		// Setting outroActive and transitionPending together moves drawLoading to the opening half
		// and updateState to its cleanup branch.
		drawEnabled = true;
		outroActive = true;
		loadingAnimation.sequenceFrame = 0;
		loadingAnimation.sequenceIndex = 1;
		transitionPending = true;
		System.gc();
		try {
			Thread.sleep(1L);
		} catch (Exception ex) {
		}
	}

	/**
	 * Digit keys take bits 0 to 9 (KEY_NUM0 is 0x1, KEY_NUM9 is 0x200), '#' takes 0x400 and '*'
	 * 0x800, and the negative device codes take 0x1000 upward. The pairs -6/-21 and -7/-22 share a
	 * bit each. Unmapped codes return 0 and set no bit.
	 */
	private int keyCodeToMask(int keyCode) {
		switch (keyCode) {
		case -22:
		case -7:
			return 0x20000;

		case -21:
		case -6:
			return 0x10000;

		case -5:
			return 0x40000;

		case -4:
			return 0x8000;

		case -3:
			return 0x4000;

		case -2:
			return 0x2000;

		case -1:
			return 0x1000;

		case Canvas.KEY_POUND:
			return 0x400; // #

		case Canvas.KEY_STAR:
			return 0x800; // *

		case Canvas.KEY_NUM0:
			return 0x1;

		case Canvas.KEY_NUM1:
			return 0x2;

		case Canvas.KEY_NUM2:
			return 0x4;

		case Canvas.KEY_NUM3:
			return 0x8;

		case Canvas.KEY_NUM4:
			return 0x10;

		case Canvas.KEY_NUM5:
			return 0x20;

		case Canvas.KEY_NUM6:
			return 0x40;

		case Canvas.KEY_NUM7:
			return 0x80;

		case Canvas.KEY_NUM8:
			return 0x100;

		case Canvas.KEY_NUM9:
			return 0x200;
		}
		return 0;
	}

	private final int toKeyMask(int keyCode) {
		return keyCodeToMask(keyCode);
	}

	/**
	 * A press sets both the one-frame pressed bit and the held bit; while input is disabled the
	 * event is dropped and all masks are cleared.
	 */
	public final void keyPressed(int keyCode) {
		if (!inputEnabled) {
			clearKeys();
			return;
		}
		int mask = toKeyMask(keyCode);
		pressedMask |= mask;
		heldMask |= mask;
	}

	/**
	 * Repeats are ignored, so a key kept down shows only in heldMask.
	 */
	protected void keyRepeated(int keyCode) {
	}

	/**
	 * A release sets the one-frame released bit and clears the held bit.
	 */
	public final void keyReleased(int keyCode) {
		if (!inputEnabled) {
			clearKeys();
			return;
		}
		int mask = toKeyMask(keyCode);
		releasedMask |= mask;
		heldMask &= ~mask;
	}

	public static final void clearKeys() {
		heldMask = 0;
		pressedMask = 0;
		releasedMask = 0;
	}

	/**
	 * Copies the collected masks into the snapshot and clears the edge masks, so a press counts
	 * for exactly one frame. heldMask is kept because keys stay down across frames. A press and
	 * release of 5 between two snapshots sets 0x20 in both the pressed and released snapshots.
	 */
	private static final void saveKeyState() {
		prevPressedMask = pressedMask;
		prevHeldMask = heldMask;
		prevReleasedMask = releasedMask;
		pressedMask = 0;
		releasedMask = 0;
	}

	/**
	 * A mask of -1 matches every bit, meaning any key. Returns false while a transition has
	 * inputBlocked set.
	 */
	public static final boolean isKeyPressed(int mask) {
		if (inputBlocked) {
			return false;
		}
		return (prevPressedMask & mask) != 0;
	}

	public static final boolean isKeyHeld(int mask) {
		return (prevHeldMask & mask) != 0;
	}

	public static final boolean isKeyReleased(int mask) {
		return (prevReleasedMask & mask) != 0;
	}

	/**
	 * Only records the target and starts the animation; the screen swap happens later in
	 * applySceneChange. Input stays off until applySceneChange has released the old screen.
	 */
	public static final void changeScene(int sceneId) {
		inputEnabled = false;
		clearKeys();
		sceneChangePending = true;
		startTransition();
		screenActive = false;
		MainCanvas.sceneId = sceneId;
		MainCanvas.sceneTick = 0;
	}

	public final void update() {
	}

	/**
	 * Called by gameLoop only while fadeActive. In the closing half it waits for introFinished and
	 * then swaps the screen. Once transitionPending is set and drawLoading has cleared
	 * outroActive, it ends the transition, settles the music for the new scene and applies the
	 * scene's frame delay.
	 */
	private final void updateState() {
		if (!transitionPending) {
			if (introFinished) {
				applySceneChange();
			}
		} else if (!outroActive) {
			// Transition completing cleanup
			introFinished = false;
			fadeActive = false;
			transitionPending = false;
			screenActive = true;
			if (music != null) {
				music.setVolume(volume);
			}
			// Scenes 9, 7 and 12, or a return from a pause taken in scene 6, stop the current
			// music. Scenes 9 and 12 also drop the player, so ensureMusic later builds a new one.
			// Other scenes except 6 start music when sound is on.
			if (sceneId == 9 || sceneId == 7 || returnedFromPause || sceneId == 12) {
				if (music != null && sceneId != 6) {
					music.stop();
					if (sceneId == 9 || sceneId == 12) {
						music = null;
					}
				}
			} else {
				if (sceneId != 6 && volume != 0) {
					ensureMusic();
				}
			}
			if (music != null) {
				music.setVolume(volume);
			}
			drawEnabled = true;
			inputBlocked = false;
			fadeCounter = 0;
			applySceneSettings();
		}
	}

	public final void render(Graphics g) {
	}

	/**
	 * While paused nothing else is drawn. paint takes its own key snapshot because gameLoop skips
	 * it then, and any key resumes the scene and its music.
	 */
	public final void paint(Graphics g) {
		if (paused) {
			saveKeyState();
			fillScreen(g, 0);
			g.setColor(-1);
			g.setClip(0, 0, 240, 320);
			// Anchor 33 is HCENTER | BOTTOM, which centres the prompt on the 240 by 320 screen.
			g.drawString("按任意键返回游戏", 120, 160, 33);

			if (isKeyPressed(-1)) {
				hidden = false;
				introTick = 0;
				paused = false;
				screenActive = true;
				PurchaseScreen.unlocked = false;
				resumeSceneMusic();
				clearKeys();
				introDone = true;
			}
			return;
		}

		frameCount++;
		if (currentScreen != null && drawEnabled) {
			currentScreen.render(g);
		}

		// The transition animation is drawn over the screen for as long as fadeActive holds.
		if (fadeActive) {
			drawLoading(g);
		}

		g.setFont(SceneScreen.font);

		g.setColor(16711680);
		drawOverlays(g);
	}

	/**
	 * Draws the current dialog first and then turns pending flags into new dialogs, so a dialog
	 * created here appears from the next frame. Level and experience rewards are skipped at level
	 * 9. The song and skill dialogs wait until the loading animation is on sequence 1 at frame 13
	 * or later.
	 */
	public static void drawOverlays(Graphics g) {
		if (dialog != null)
			dialog.drawTop(g);

		if (pendingLevelDialog && Player.level < 9) {
			dialog = new ScreenStack();
			rewardLevelDialog();
			pendingLevelDialog = false;
		}
		if (pendingExpDialog && Player.level < 9) {
			dialog = new ScreenStack();
			// The award is made before Player.levelUp is tested, so the test sees this award.
			Player.addExp(70);
			String[] levelUpMsg;
			if (Player.levelUp) {
				levelUpMsg = new String[] {
						"恭喜，您的技能升级到" + (Player.level - 1) + "级！",
						"到[人物属性]选项了解详细信息。", };
				dialog.push(ScreenStack.newSettingsMenu(levelUpMsg));
			}
			levelUpMsg = new String[] { "获得70经验" };
			dialog.push(ScreenStack.newSettingsMenu(levelUpMsg));
			pendingExpDialog = false;
		}
		if (pendingSongDialog && sceneId == 9
				&& loadingAnimation.sequenceFrame >= 13
				&& loadingAnimation.sequenceIndex == 1) {
			songDialogShown = true;
			SongSelectScreen.leftPressed = false;
			SongSelectScreen.rightPressed = false;
			// Every unlock slot in state 1 gets a dialog, is moved to state 2 and is saved, so
			// each unlock is announced once. Slot i names songs (i+1)*2-1 and (i+1)*2, which for i
			// = 0 are songNames[1] and songNames[2].
			for (int i = 0; i < 6; i++) {
				if (Player.unlockStates[i] == 1) {
					dialog = new ScreenStack();
					// The branch depends on slots 4 and 5, not on i. When slot 4 is 1, a third
					// song (i+1)*2+1 joins the last line. When slot 5 is 1, the all-songs message
					// replaces the list, with a 300-experience award below level 9.
					if (Player.unlockStates[4] == 1) {
						showThreeLines("新的歌曲已开启：",
								"[" + songNames[(i + 1) * 2 - 1] + "]",
								"[" + songNames[(i + 1) * 2] + "]"
										+ "[" + songNames[(i + 1) * 2 + 1] + "]");
					} else if (Player.unlockStates[5] == 1) {
						if (Player.level == 9) {
							showThreeLines("恭喜，您已完成所有歌曲！", "\n", "\n");
						} else {
							// Experience is added here, and rewardType 3 makes rewardLevelDialog
							// push only the messages.
							Player.addExp(300);
							rewardType = 3;
							rewardLevelDialog();
							showThreeLines("恭喜，您已完成所有歌曲！",
									"获得特殊经验奖励！", "\n");
						}
					} else {
						showThreeLines("新的歌曲已开启：",
								"[" + songNames[(i + 1) * 2 - 1] + "]",
								"[" + songNames[(i + 1) * 2] + "]");
					}
					Player.unlockStates[i] = 2;
					System.out.println("=保存了=");
					SaveData.save();
				}
			}

			pendingSongDialog = false;
		}
		// Waits while the purchase screen is in state 20, 21 or 22. In scene 6 the message adds
		// the line about the attributes option.
		if (pendingSkillDialog
				&& Player.levelUp
				&& (sceneId == 13 || sceneId == 6)
				&& loadingAnimation.sequenceFrame >= 13
				&& loadingAnimation.sequenceIndex == 1
				&& PurchaseScreen.state != 22
				&& PurchaseScreen.state != 21
				&& PurchaseScreen.state != 20) {
			dialog = new ScreenStack();
			if (sceneId == 6) {
				String[] levelUpMsg2 = new String[] {

				"恭喜，您的技能升级到" + (Player.level - 1) + "级！",
						"到[人物属性]选项了解详细信息。", };
				dialog.push(ScreenStack.newConfirmMenu(levelUpMsg2));
			} else {
				String[] levelUpMsg2 = new String[] {

				"恭喜，您的技能升级到" + (Player.level - 1) + "级！" };
				dialog.push(ScreenStack.newConfirmMenu(levelUpMsg2));
			}
			pendingSkillDialog = false;
		}
	}

	/**
	 * Pushes onto the existing stack, so dialog must already hold a ScreenStack.
	 */
	public static void showThreeLines(String line1, String line2, String line3) {
		String[] lines = new String[] { line1, line2, line3 };

		dialog.push(ScreenStack.newTextMenu(lines));
	}

	/**
	 * Adds the experience for rewardType, then pushes the level-up message when Player.levelUp is
	 * set, followed by the amount message. Type 3 adds nothing because its caller already added
	 * 300. Unknown types push nothing but still reach the save step.
	 */
	public static void rewardLevelDialog() {
		String[] levelUpMsg;
		switch (rewardType) {
		case 0:
			Player.addExp(70);
			if (Player.levelUp) {
				levelUpMsg = new String[] {
						"恭喜，您的技能升级到" + (Player.level - 1) + "级！",
						"到[人物属性]选项了解详细信息。", };
				dialog.push(ScreenStack.newListMenu(levelUpMsg));
			}
			levelUpMsg = new String[] { "获得70经验" };
			dialog.push(ScreenStack.newListMenu(levelUpMsg));
			break;

		case 1:
			Player.addExp(100);
			if (Player.levelUp) {
				levelUpMsg = new String[] {
						"恭喜，您的技能升级到" + (Player.level - 1) + "级！",
						"到[人物属性]选项了解详细信息。", };
				dialog.push(ScreenStack.newListMenu(levelUpMsg));
			}
			levelUpMsg = new String[] { "获得100经验" };
			dialog.push(ScreenStack.newListMenu(levelUpMsg));
			break;

		case 2:
			Player.addExp(200);
			if (Player.levelUp) {
				levelUpMsg = new String[] {
						"恭喜，您的技能升级到" + (Player.level - 1) + "级！",
						"到[人物属性]选项了解详细信息。", };
				dialog.push(ScreenStack.newListMenu(levelUpMsg));
			}
			levelUpMsg = new String[] { "获得200经验" };
			dialog.push(ScreenStack.newListMenu(levelUpMsg));
			break;

		case 3:
			if (Player.levelUp) {
				levelUpMsg = new String[] {
						"恭喜，您的技能升级到" + (Player.level - 1) + "级！",
						"到[人物属性]选项了解详细信息。", };
				dialog.push(ScreenStack.newListMenu(levelUpMsg));
			}
			levelUpMsg = new String[] { "获得300经验" };
			dialog.push(ScreenStack.newListMenu(levelUpMsg));
			break;

		default:
			break;
		}
		// Progress is persisted and levelUp cleared at most once, until ResultScreen.saved is
		// reset elsewhere.
		if (!ResultScreen.saved) {
			System.out.println("-保存了-");
			ResultScreen.saveResult();
			Player.levelUp = false;
			ResultScreen.saved = true;
		}
	}

	/**
	 * Draws both halves of a scene transition from the animation's frame. In the closing half it
	 * uses sequence 0, draws the side bars from frame 2, and at frame 15 sets blackout and
	 * introFinished. In the opening half it draws the bars up to frame 13, clears blackout, and
	 * ends outroActive at frame 15.
	 */
	private void drawLoading(Graphics g) {
		if (!introFinished && !outroActive) {
			loadingAnimation.sequenceIndex = 0;
			if (loadingAnimation.sequenceFrame >= 2) {
				g.setColor(2894892);
				g.setClip(0, 0, 240, 320);
				// The bars are 40 pixels wide on each side of the 240-pixel screen, leaving the
				// middle 160 pixels uncovered.
				g.fillRect(0, 0, 40, 320);
				g.fillRect(200, 0, 40, 320);
			}
			if (loadingAnimation.sequenceFrame >= 15) {
				blackout = true;
				introFinished = true;
			}
		}

		if (outroActive) {
			if (loadingAnimation.sequenceFrame <= 13) {
				blackout = false;
				g.setColor(2894892);
				g.setClip(0, 0, 240, 320);
				g.fillRect(0, 0, 40, 320);
				g.fillRect(200, 0, 40, 320);
			}
			if (loadingAnimation.sequenceFrame >= 15) {
				outroActive = false;
			}
		}

		if (blackout) {
			g.setColor(2894892);
			g.setClip(0, 0, 240, 320);
			g.fillRect(0, 0, 40, 320);
			g.fillRect(200, 0, 40, 320);
		}
		loadingAnimation.ticksPerFrame = 2;
		loadingAnimation.update();
		loadingAnimation.draw(g, 114, 162);

		if (blackout) {
			g.setColor(255, 0, 255);
			g.setClip(0, 0, 240, 320);
			// Subtraction binds tighter than >>, so a 100 by 40 image lands at x = (240-100)/2 =
			// 70 and y = (320-40)/2 + 3 = 143.
			g.drawImage(loadingImage, 240 - loadingImage.getWidth() >> 1,
					(320 - loadingImage.getHeight() >> 1) + 3, 0);
		}
	}

	/**
	 * Each call repaints synchronously, snapshots the keys, updates the active screen and then
	 * advances any transition. A screen update therefore sees keys from this frame, and the
	 * transition moves on only after the update.
	 */
	public final void gameLoop() {
		// During a transition on scenes above 2, an extra synchronous repaint gives one more
		// paint, and so one more animation step, per loop.
		if (fadeActive && currentScreen != null && sceneId > 2) {
			repaint();
			serviceRepaints();
		}
		repaint(0, 0, 240, 320);
		serviceRepaints();
		if (currentScreen != null) {
			// While paused the prompt's paint reads the keys, so a press is left for it.
			if (inputEnabled) {
				if (!paused) {
					saveKeyState();
				}
			} else {
				clearKeys();
			}
			// If update throws, the game goes to scene 6 with GameScreen.crashed set and the
			// message kept in errorText; the music player is prefetched first.
			try {
				if (screenActive) {
					currentScreen.update();
				}
			} catch (Exception e) {
				try {
					if (music != null) {
						music.player.prefetch();
					}
				} catch (MediaException e2) {
					e2.printStackTrace();
				}
				errorText = e.toString();
				changeScene(6);
				GameScreen.crashed = true;
			}
		}
		if (fadeActive) {
			updateState();
		}
	}

	public static final void fillScreen(Graphics g, int color) {
		g.setClip(0, 0, 240, 320);
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	/**
	 * Pauses the game so paint shows the resume prompt; a pause taken in scene 6 is remembered in
	 * returnedFromPause.
	 */
	public void hideNotify() {
		hidden = true;
		paused = true;
		screenActive = false;
		if (sceneId == 6) {
			returnedFromPause = true;
		}
		if (music != null) {
			music.pause();
		}
	}

	public void init() {
	}

	/**
	 * Turns input back on whenever the canvas becomes visible again, including after setCurrent
	 * returns from the name form or the error path.
	 */
	public final void showNotify() {
		inputBlocked = false;
		inputEnabled = true;
	}

	/**
	 * On OK, a leftover prompt text is cleared first, an empty name gets the prompt written back,
	 * and a name whose summed glyph width in SceneScreen.font reaches 120 pixels is rejected. An
	 * accepted name, or cancel with the default name, is saved before the form is discarded and
	 * scene 13 is entered.
	 */
	public void commandAction(Command cmd, Displayable d) {
		if (cmd == okCommand) {
			if (nameField.getString().equals("请输入名称")
					|| nameField.getString().equals("字数输入过长")) {
				nameField.setString("");
			} else {
				if (nameField.getString().equals("")
						|| nameField.getString() == null
						|| nameField.getString().equals("请输入名称")) {
					nameField.setString("请输入名称");
					return;
				}
				Player.playerName = nameField.getString();
				int stringWidth = 0;
				int strLen = Player.playerName.length();
				// With 12-pixel glyphs, ten characters reach 120 and are rejected, while nine give
				// 108 and pass.
				for (int i = 0; i < strLen; ++i) {
					stringWidth += SceneScreen.font
							.charWidth(Player.playerName.charAt(i));
				}
				if (stringWidth >= 120) {
					nameField.setString("字数输入过长");
				} else {
					SaveData.save();
					nameForm.deleteAll();
					nameForm = null;
					changeScene(13);
					XMIDlet.display.setCurrent(XMIDlet.screen);
					if (!returnedFromPause) {
						ensureMusic();
					}
					nameDialogOpen = false;
				}
			}
		}
		if (cmd == cancelCommand) {
			nameForm.deleteAll();
			Player.playerName = "玩家";
			SaveData.save();
			nameForm.deleteAll();
			nameForm = null;
			changeScene(13);
			XMIDlet.display.setCurrent(XMIDlet.screen);
			if (!returnedFromPause) {
				ensureMusic();
			}
			nameDialogOpen = false;
		}
	}

	/**
	 * Nulls every element in place, last to first; null input is ignored.
	 */
	public static final void clearArray(Object[] arrays) {
		if (arrays != null) {
			int i = arrays.length - 1;

			while (i >= 0) {
				arrays[i] = null;
				i--;
			}
			arrays = null;
		}
	}

	/**
	 * Empties each row with clearArray, then detaches the row from the outer array.
	 */
	public static final void clearArray2(Object[][] arrays) {
		if (arrays != null) {
			for (int i = arrays.length - 1; i >= 0; i--) {
				clearArray(arrays[i]);
				arrays[i] = null;
			}
			arrays = null;
		}
	}

	/**
	 * Rewinds the loading animation and turns on fadeActive, which makes paint draw the animation
	 * and gameLoop call updateState. frameDelay 40 holds until applySceneSettings sets the new
	 * scene's delay, so scenes it does not list keep 40.
	 */
	private static void startTransition() {
		loadingAnimation.sequenceFrame = 0;
		loadingAnimation.ticksPerFrame = 2;
		fadeActive = true;
		fadeCounter = 0;
		frameCount = 0;
		XMIDlet.frameDelay = 40;
		inputBlocked = true;
	}

	/**
	 * Restarts music after a pause only when sound is on and the pause was not taken during play.
	 * Scenes 6, 7 and 9 are not listed and stay silent. Listed menu scenes skip the restart while
	 * adFlag is set or the title screen is in state 0 or 3 to 7, and scene 12 skips it in purchase
	 * states 5 and 6.
	 */
	private final void resumeSceneMusic() {
		if (!returnedFromPause) {
			if (volume != 0) {
				switch (sceneId) {
				// Scene cases that restart the music
				case 3:
				case 4:
				case 8:

				case 11:

				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
					if (adFlag || TitleScreen.screenState == 0 || TitleScreen.screenState == 7
							|| TitleScreen.screenState == 6 || TitleScreen.screenState == 5
							|| TitleScreen.screenState == 4 || TitleScreen.screenState == 3) {

					} else {
						ensureMusic();
					}
					break;

				case 12:
					if (PurchaseScreen.savedState == 5
							|| PurchaseScreen.savedState == 6) {

					} else {
						ensureMusic();
					}
					break;
				}
			}
		}
	}

	/**
	 * Scenes 2, 7, 8, 11 and 12 run with frameDelay 80 and the other listed scenes with 40;
	 * frameCount restarts at 0 for the new scene.
	 */
	private final void applySceneSettings() {
		frameCount = 0;
		switch (sceneId) {
		case 1:
			XMIDlet.frameDelay = 40;
			break;

		case 2:
			XMIDlet.frameDelay = 80;
			break;

		case 3:
			XMIDlet.frameDelay = 40;
			break;

		case 4:
			XMIDlet.frameDelay = 40;
			System.out.println("===关于");
			break;

		case 6:
			XMIDlet.frameDelay = 40;
			break;

		case 7:
			XMIDlet.frameDelay = 80;
			break;

		case 8:
			XMIDlet.frameDelay = 80;
			break;

		case 9:
			XMIDlet.frameDelay = 40;
			break;

		case 11:
			XMIDlet.frameDelay = 80;
			break;

		case 12:
			XMIDlet.frameDelay = 80;
			break;

		case 13:
			XMIDlet.frameDelay = 40;
			break;

		case 14:
			XMIDlet.frameDelay = 40;
			break;

		case 15:
			XMIDlet.frameDelay = 40;
			break;

		case 18:
		case 19:
		case 20:
			XMIDlet.frameDelay = 40;
			break;
		}
	}

	/**
	 * 绘制layer！
	 * 
	 * @param g
	 *            Graphics
	 * @param leftIndex
	 *            第一层layer索引（左）
	 * @param rightIndex
	 *            第二层layer索引（右）
	 */
	public static void drawMenuIcons(Graphics g, int leftIndex,
			int rightIndex) {

		// An index of -1 leaves that side's bar and icon undrawn.
		if (leftIndex != -1) {

			// The bar is drawn 4 pixels past the screen edge and sits 4 pixels lower than flush
			// with the bottom, clipped to its own size.
			g.setClip(-4, 320 - menuBarHeight + 4, menuBarWidth, menuBarHeight);
			g.drawImage(menuBarImage, -4, 320 - menuBarHeight + 4, 0);
			SpriteDrawer.draw(g, menuImage, 11, 315 - menuIconHeight,
					leftIndex, menuIconWidth, menuIconHeight);
		}

		if (rightIndex != -1) {
			g.setClip(240 - menuBarWidth + 4, 320 - menuBarHeight + 4,
					menuBarWidth, menuBarHeight);
			g.drawImage(menuBarImage, 240 - menuBarWidth + 4, 320 - menuBarHeight + 4, 0);
			// The right icon sits 12 pixels in from the right edge, close to the left icon's
			// 11-pixel inset.
			SpriteDrawer.draw(g, menuImage, 240 - menuIconWidth - 5 - 7,
					315 - menuIconHeight, rightIndex, menuIconWidth,
					menuIconHeight);
		}

	}

	/**
	 * 加载logo音乐！
	 */
	public static void loadLogo() {
		// Builds the player for midPath + "logo.mid", which is "/mid_240/logo.mid" with the
		// default path; an existing player is kept.
		if (music == null) {
			StringBuffer sb = new StringBuffer();
			sb.append(midPath).append("logo").append(".mid");
			music = new MusicPlayer(sb.toString(), "audio/midi", -1, 0);
			sb = null;
		}
	}
	
	/**
	 * 播放音频！
	 */
	public static void ensureMusic() {
		// Creates the same logo player as loadLogo when none exists and applies the current volume
		// to it.
		if (music == null) {
			StringBuffer sb = new StringBuffer();
			sb.append(midPath).append("logo").append(".mid");
			music = new MusicPlayer(sb.toString(), "audio/midi", -1, 0);
			music.setVolume(volume);
			sb = null;
		}
		// The player is created even when sound is off, but it plays only when volume is
		// nonzero.
		if (volume != 0) {
			music.play();
		}
	}

	public void release() {
		cleanupOldData();
	}

	/**
	 * Stores a new ByteBox holding op's byte value, so later changes to op leave the record as it
	 * was.
	 */
	static void recordOp(ByteBox op) {
		ByteBox copy = new ByteBox(op.getValue());
		opRecord.addElement(copy);
	}

	/**
	 * Applies one step of the opponent's recorded ops from GameData.opponentOps, reading at
	 * opIndex + 2 so the first two entries are never treated as ops. Codes 0 and 1 score, 2 resets
	 * the combo and drains health, and 3, 4 and 6 are modifiers that apply the following op in the
	 * same call. This method moves opIndex only past a modifier, never past the op it scores.
	 */
	public void replayNextOp() {
		// comboStep is the per-hit combo increment while doubleScore is on. partnerLevel 2–3
		// gives 2, 4–5 gives 3, 6–7 gives 4, 8–9 gives 5, and any other value gives 2.
		switch (Player.partnerLevel) {
		default:
			comboStep = 2;
			break;

		case 2:
		case 3:
			comboStep = 2;
			break;

		case 4:
		case 5:
			comboStep = 3;
			break;

		case 6:
		case 7:
			comboStep = 4;
			break;

		case 8:
		case 9:
			comboStep = 5;
			break;
		}

		if (GameData.opponentOps != null) {
			int len = GameData.opponentOps.size();
			if (opIndex + 2 < len) {

				lastOpCode = ((ByteBox) GameData.opponentOps
						.elementAt(opIndex + 2)).getValue();
				switch (lastOpCode) {
				case 0:
					GameScreen.opponentHitSprite.sequenceFrame = 0;
					// With baseScore 20 and comboCount 12, a code 0 adds 20 + 12 * (12 / 5) = 44.
					// The integer division makes the bonus step up only every five combo points.
					// Score is pinned at rankTable[0] once reached, and set to 999999999 when the
					// projected total would reach that.
					if (score + 20 * comboCount < 999999999) {
						if (score >= GameData.rankTable[0]) {
							score = GameData.rankTable[0];
						} else {
							score += (baseScore + comboCount * (comboCount / 5));
						}
					} else {
						score = 999999999;
					}
					// Health stops rising once it is 110 or more.
					if (health < 110) {
						health += 2;
					}
					if (!GameScreen.opponentGaugeFull) {
						// On reaching opponentGaugeMax the progress is clamped and locked, and later
						// hits and misses no longer move it until it is unlocked.
						if (GameScreen.opponentGauge >= GameScreen.opponentGaugeMax) {
							GameScreen.opponentGaugeFull = true;
							GameScreen.opponentGaugeJustFull = true;
							GameScreen.opponentGauge = GameScreen.opponentGaugeMax;
						} else {
							GameScreen.opponentGauge++;
						}
					}
					if (doubleScore) {
						comboCount += comboStep;
					} else {
						comboCount++;
					}
					System.out.println("-0-");
					break;

				case 1:
					GameScreen.opponentHitSprite.sequenceFrame = 0;
					if (score + 10 * comboCount < 999999999) {
						if (score >= GameData.rankTable[0]) {
							score = GameData.rankTable[0];
						} else {
							// For code 1 with comboCount 12 the gain is 20 / 4 + 12 * 2 = 29.
							score += (baseScore / 4 + comboCount
									* (comboCount / 5));
						}
					} else {
						score = 999999999;
					}
					if (health < 110) {
						health += 2;
					}
					if (!GameScreen.opponentGaugeFull) {
						if (GameScreen.opponentGauge >= GameScreen.opponentGaugeMax) {
							GameScreen.opponentGaugeFull = true;
							GameScreen.opponentGaugeJustFull = true;
							GameScreen.opponentGauge = GameScreen.opponentGaugeMax;
						} else {
							GameScreen.opponentGauge++;
						}
					}
					if (doubleScore) {
						comboCount += comboStep;
					} else {
						comboCount++;
					}
					System.out.println("-1-");
					break;

				case 2:
					comboCount = 0;
					if (health > 0) {
						// A code 2 costs 6 health while more than 10 remains, otherwise all that
						// is left: health 50 becomes 44, and health 8 becomes 0.
						int healthDrain = 10;

						if (health - healthDrain > 0) {
							healthDrain -= 4;
						} else {
							healthDrain = health;
						}

						health -= healthDrain;
					}
					if (!GameScreen.opponentGaugeFull) {
						// The gauge falls by 2 but never below 0, so a gauge of 1 becomes 0.
						if (GameScreen.opponentGauge <= 0) {
							GameScreen.opponentGauge = 0;
						} else if (GameScreen.opponentGauge == 1) {
							GameScreen.opponentGauge--;
						} else {
							GameScreen.opponentGauge -= 2;
						}
					}
					System.out.println("-2-");
					break;

				// Starts fever with timer 500 and bar max 50. doubleScore makes each later scoring
				// op add comboStep to the combo until a code 4.
				case 3:
					GameScreen.opponentGaugeJustFull = false;
					GameScreen.opponentFeverActive = true;
					GameScreen.opponentFeverTimer = 500;
					GameScreen.opponentFeverBarMax = 50;
					doubleScore = true;
					opIndex++;
					if (opIndex + 2 < len) // a record that ends on a modifier has no op for it to score
						lastOpCode = ((ByteBox) GameData.opponentOps
							.elementAt(opIndex + 2)).getValue();
					switch (lastOpCode) {
					case 0:
						GameScreen.opponentHitSprite.sequenceFrame = 0;
						if (score + 20 * comboCount < 999999999) {
							if (score >= GameData.rankTable[0]) {
								score = GameData.rankTable[0];
							} else {
								score += (baseScore + comboCount
										* (comboCount / 5));
							}
						} else {
							score = 999999999;
						}
						if (health < 110) {
							health += 2;
						}
						if (!GameScreen.opponentGaugeFull) {
							if (GameScreen.opponentGauge >= GameScreen.opponentGaugeMax) {
								GameScreen.opponentGaugeFull = true;
								GameScreen.opponentGaugeJustFull = true;
								GameScreen.opponentGauge = GameScreen.opponentGaugeMax;
							} else {
								GameScreen.opponentGauge++;
							}
						}
						if (doubleScore) {
							comboCount += comboStep;
						} else {
							comboCount++;
						}
						System.out.println("-0-");
						break;

					case 1:
						GameScreen.opponentHitSprite.sequenceFrame = 0;
						if (score + 10 * comboCount < 999999999) {
							if (score >= GameData.rankTable[0]) {
								score = GameData.rankTable[0];
							} else {
								score += (baseScore / 4 + comboCount
										* (comboCount / 5));
							}
						} else {
							score = 999999999;
						}
						if (health < 110) {
							health += 2;
						}
						if (!GameScreen.opponentGaugeFull) {
							if (GameScreen.opponentGauge >= GameScreen.opponentGaugeMax) {
								GameScreen.opponentGaugeFull = true;
								GameScreen.opponentGaugeJustFull = true;
								GameScreen.opponentGauge = GameScreen.opponentGaugeMax;
							} else {
								GameScreen.opponentGauge++;
							}
						}
						if (doubleScore) {
							comboCount += comboStep;
						} else {
							comboCount++;
						}
						System.out.println("-1-");
						break;

					case 2:
						comboCount = 0;
						if (health > 0) {
							int healthDrain = 10;

							if (health - healthDrain > 0) {
								healthDrain -= 4;
							} else {
								healthDrain = health;
							}

							health -= healthDrain;
						}
						if (!GameScreen.opponentGaugeFull) {
							if (GameScreen.opponentGauge <= 0) {
								GameScreen.opponentGauge = 0;
							} else if (GameScreen.opponentGauge == 1) {
								GameScreen.opponentGauge--;
							} else {
								GameScreen.opponentGauge -= 2;
							}
						}
						System.out.println("-2-");
						break;
					}
					System.out.println("-3-");
					break;

				// Ends fever and doubleScore before the next op, so that op already counts the
				// combo by one.
				case 4:
					GameScreen.opponentFeverActive = false;
					doubleScore = false;
					opIndex++;
					if (opIndex + 2 < len) // a record that ends on a modifier has no op for it to score
						lastOpCode = ((ByteBox) GameData.opponentOps
							.elementAt(opIndex + 2)).getValue();
					switch (lastOpCode) {
					case 0:
						GameScreen.opponentHitSprite.sequenceFrame = 0;
						if (score + 20 * comboCount < 999999999) {
							if (score >= GameData.rankTable[0]) {
								score = GameData.rankTable[0];
							} else {
								score += (baseScore + comboCount
										* (comboCount / 5));
							}
						} else {
							score = 999999999;
						}
						if (health < 110) {
							health += 2;
						}
						if (!GameScreen.opponentGaugeFull) {
							if (GameScreen.opponentGauge >= GameScreen.opponentGaugeMax) {
								GameScreen.opponentGaugeFull = true;
								GameScreen.opponentGaugeJustFull = true;
								GameScreen.opponentGauge = GameScreen.opponentGaugeMax;
							} else {
								GameScreen.opponentGauge++;
							}
						}
						if (doubleScore) {
							comboCount += comboStep;
						} else {
							comboCount++;
						}
						System.out.println("-0-");
						break;

					case 1:
						GameScreen.opponentHitSprite.sequenceFrame = 0;
						if (score + 10 * comboCount < 999999999) {
							if (score >= GameData.rankTable[0]) {
								score = GameData.rankTable[0];
							} else {
								score += (baseScore / 4 + comboCount
										* (comboCount / 5));
							}
						} else {
							score = 999999999;
						}
						if (health < 110) {
							health += 2;
						}
						if (!GameScreen.opponentGaugeFull) {
							if (GameScreen.opponentGauge >= GameScreen.opponentGaugeMax) {
								GameScreen.opponentGaugeFull = true;
								GameScreen.opponentGaugeJustFull = true;
								GameScreen.opponentGauge = GameScreen.opponentGaugeMax;
							} else {
								GameScreen.opponentGauge++;
							}
						}
						if (doubleScore) {
							comboCount += comboStep;
						} else {
							comboCount++;
						}
						System.out.println("-1-");
						break;

					case 2:
						comboCount = 0;
						if (health > 0) {
							int healthDrain = 10;

							if (health - healthDrain > 0) {
								healthDrain -= 4;
							} else {
								healthDrain = health;
							}

							health -= healthDrain;
						}
						if (!GameScreen.opponentGaugeFull) {
							if (GameScreen.opponentGauge <= 0) {
								GameScreen.opponentGauge = 0;
							} else if (GameScreen.opponentGauge == 1) {
								GameScreen.opponentGauge--;
							} else {
								GameScreen.opponentGauge -= 2;
							}
						}
						System.out.println("-2-");
						break;
					}
					System.out.println("-4-");
					break;

				// Restarts the combo at comboStep, or at 1, before the next op; a following code 2
				// still resets it to 0.
				case 6:
					if (doubleScore) {
						comboCount = comboStep;
					} else {
						comboCount = 1;
					}
					opIndex++;
					if (opIndex + 2 < len) // a record that ends on a modifier has no op for it to score
						lastOpCode = ((ByteBox) GameData.opponentOps
							.elementAt(opIndex + 2)).getValue();
					switch (lastOpCode) {
					case 0:
						GameScreen.opponentHitSprite.sequenceFrame = 0;
						if (score + 20 * comboCount < 999999999) {
							if (score >= GameData.rankTable[0]) {
								score = GameData.rankTable[0];
							} else {
								score += (baseScore + comboCount
										* (comboCount / 5));
							}
						} else {
							score = 999999999;
						}
						if (health < 110) {
							health += 2;
						}
						if (!GameScreen.opponentGaugeFull) {
							if (GameScreen.opponentGauge >= GameScreen.opponentGaugeMax) {
								GameScreen.opponentGaugeFull = true;
								GameScreen.opponentGaugeJustFull = true;
								GameScreen.opponentGauge = GameScreen.opponentGaugeMax;
							} else {
								GameScreen.opponentGauge++;
							}
						}
						if (doubleScore) {
							comboCount += comboStep;
						} else {
							comboCount++;
						}
						System.out.println("-0-");
						break;

					case 1:
						GameScreen.opponentHitSprite.sequenceFrame = 0;
						if (score + 10 * comboCount < 999999999) {
							if (score >= GameData.rankTable[0]) {
								score = GameData.rankTable[0];
							} else {
								score += (baseScore / 4 + comboCount
										* (comboCount / 5));
							}
						} else {
							score = 999999999;
						}
						if (health < 110) {
							health += 2;
						}
						if (!GameScreen.opponentGaugeFull) {
							if (GameScreen.opponentGauge >= GameScreen.opponentGaugeMax) {
								GameScreen.opponentGaugeFull = true;
								GameScreen.opponentGaugeJustFull = true;
								GameScreen.opponentGauge = GameScreen.opponentGaugeMax;
							} else {
								GameScreen.opponentGauge++;
							}
						}
						if (doubleScore) {
							comboCount += comboStep;
						} else {
							comboCount++;
						}
						System.out.println("-1-");
						break;

					case 2:
						comboCount = 0;
						if (health > 0) {
							int healthDrain = 10;

							if (health - healthDrain > 0) {
								healthDrain -= 4;
							} else {
								healthDrain = health;
							}

							health -= healthDrain;
						}
						if (!GameScreen.opponentGaugeFull) {
							if (GameScreen.opponentGauge <= 0) {
								GameScreen.opponentGauge = 0;
							} else if (GameScreen.opponentGauge == 1) {
								GameScreen.opponentGauge--;
							} else {
								GameScreen.opponentGauge -= 2;
							}
						}
						System.out.println("-2-");
						break;
					}
					System.out.println("-6-");
					break;

				default:
					break;
				}

			} else {
				// A list too short for opIndex + 2 is only logged and changes nothing.
				System.out.println("--录像数据 出错-");
			}
		}
	}

	/**
	 * Any purchaseType other than 5 or 6 sends nothing; the result is handled when callback a
	 * reports op code 4.
	 */
	public void payCoins() {
		// Purchase types 5 and 6 charge through the client with different amounts. Type 6 charges
		// less when Settings.smsSentCount is nonzero.
		if (PurchaseScreen.purchaseType == 5) {
			XMIDlet.mboxClient.a(1, 20, "YOUR_APP_ID", "", "");
		} else {
			if (PurchaseScreen.purchaseType == 6) {
				if (Settings.smsSentCount != 0) {
					XMIDlet.mboxClient.a(1, 20, "YOUR_APP_ID", "", "");
					System.out.println("2Q币");
				} else {
					XMIDlet.mboxClient.a(1, 40, "YOUR_APP_ID", "", "");
					System.out.println("4Q币");
				}
			}
		}
	}

	/**
	 * Advances at most one step per call and returns true only on the call that reaches the final
	 * step of the active serviceMode. Every other call counts toward loginTimeout.
	 */
	public boolean checkLoginState() {
		if (serviceMode == 1) {
			// The login sequence alternates request and wait steps. A request step clears
			// responseReady and the wait step advances once the callback sets it. Grid slots are
			// filled in order 0, 1, 2, 3, with gridGroup choosing the slot the rank callback
			// writes. Step 7 saves the result and reports completion.
			switch (loginStep) {
			default:
				break;

			case 1:
				loginArgs = null;
				loginTicks = 0;
				responseReady = false;
				XMIDlet.mboxClient.a(1001);
				loginStep++;
				break;

			case 2:
				if (responseReady) {
					checkUserInfo();
					loginStep++;
				}
				break;

			case 3:
				// Without a valid user, opponent and ranking data are cleared, and the opponent
				// request is skipped in favour of the ranking lists.
				if (GameData.userInfo == null) {
					GameData.oppUserInfo = null;
					GameData.playerGrid = null;
					gridGroup = 0;
					GameData.scoreTable = new int[4];
					for (int i = 0; i < 4; i++) {
						GameData.scoreTable[i] = 0;
					}
					loginStep = 5;
				} else {
					loginArgs = null;
					loginTicks = 0;
					responseReady = false;
					XMIDlet.mboxClient.a(1002);
					loginStep++;
				}
				break;

			case 4:
				if (responseReady) {
					checkOppUserInfo();
					loginStep++;
				}
				break;

			case 5:
				// The grid is allocated here once, so callback op code 9 has a row array to fill
				// at playerGrid[gridGroup].
				if (GameData.playerGrid == null)
					GameData.playerGrid = new PlayerInfo[4][];
				loginArgs = null;
				loginTicks = 0;
				gridGroup = 0;
				responseReady = false;
				System.out.println("相近");
				XMIDlet.mboxClient.a(3, 10, 1);
				loginStep++;
				break;

			case 6:
				if (responseReady) {
					// Each wait step sets the row for the next request, so the lists land in rows
					// 0, 1, 2 and 3 in turn, and the last wait resets the index to 0.
					gridGroup = 1;
					loginStep = 8;
				}
				break;

			// Reached only from step 13, this step writes all gathered data to the record store
			// before reporting completion.
			case 7:
				dataLoaded = true;
				saveQQInfo();
				return true;

			// ==================== GET FRIENDS ====================
			case 8:
				loginArgs = null;
				loginTicks = 0;

				responseReady = false;
				System.out.println("好友");

				XMIDlet.mboxClient.a(1, 10, 1);
				loginStep++;

				break;

			case 9:
				if (responseReady) {
					gridGroup = 2;
					loginStep = 10;
				}
				break;

			// ==================== GET ENEMIES ====================
			case 10:
				loginArgs = null;
				loginTicks = 0;

				responseReady = false;
				System.out.println("仇家");

				XMIDlet.mboxClient.a(2, 10, 1);
				loginStep++;

				break;

			case 11:
				if (responseReady) {
					gridGroup = 3;
					loginStep = 12;
				}
				break;

			// ==================== GET MASTERS ====================
			case 12:
				loginArgs = null;
				loginTicks = 0;

				responseReady = false;
				System.out.println("高手");

				XMIDlet.mboxClient.a(4, 10, 1);
				loginStep++;
				break;

			case 13:
				if (responseReady) {
					gridGroup = 0;
					loginStep = 7;
				}
				break;

			}
		}

		// Mode 2 sends one request, restores loginTimeout to 8000, and finishes on the call after
		// its callback sets responseReady.
		if (serviceMode == 2) {
			switch (loginStep) {
			case 1: // ==================== SEND REQUEST ====================
				loginTimeout = 8000;
				loginTicks = 0;
				responseReady = false;
				XMIDlet.mboxClient.a(2005);
				loginStep++;
				break;

			case 2: // ==================== WAIT RESPONSE ====================
				if (responseReady) {
					loginStep++;
				}
				break;

			case 3: // ==================== DONE ====================
				dataLoaded = true;
				return true;
			}
		}

		// Each request step resets loginTicks to 0, so the limit applies to each wait separately.
		// On timeout serviceMode becomes -1, so neither sequence runs again, and scene 20 is
		// entered.
		if (loginTicks > loginTimeout) {
			responseReady = false;
			serviceMode = -1;

			// The scene change disables input before setCurrent, whose showNotify enables it again.
			changeScene(20);
			XMIDlet.display.setCurrent(XMIDlet.screen);
			return false;
		}
		loginTicks++;

		// Keeps the counter above the timeout instead of letting it wrap to a negative value.
		if (loginTicks == Integer.MAX_VALUE) {
			loginTicks = loginTimeout + 1;
		}

		return false;
	}

	public static void checkUserInfo() {
		System.out.println("checkUserInfo");
		// A user record with a missing or empty userId or nickName is discarded.
		if (GameData.userInfo == null
				|| GameData.userInfo.userId == null
				|| GameData.userInfo.nickName == null
				|| GameData.userInfo.userId.length() <= 0
				|| GameData.userInfo.nickName.length() <= 0) {
			GameData.userInfo = null;
		}
	}

	/**
	 * A valid opponent record has its replay data parsed at once, and an invalid one is dropped.
	 */
	public static void checkOppUserInfo() {
		System.out.println("checkOppUserInfo");
		if (GameData.oppUserInfo == null
				|| GameData.oppUserInfo.openId == null
				|| GameData.oppUserInfo.nickName == null
				|| GameData.oppUserInfo.openId.length() <= 0
				|| GameData.oppUserInfo.nickName.length() <= 0) {
			GameData.oppUserInfo = null;
		} else {
			getOppUserDataValue();
		}
	}

	/**
	 * Needs a non-null GameData.oppUserInfo; both callers shown here ensure one before calling.
	 */
	public static void getOppUserDataValue() {
		System.out.println("getOppUserDataValue");
		// Opp data without a key or with an empty value is cleared. Only a non-empty value is
		// parsed into rankTable and the op list that replayNextOp replays.
		if (GameData.oppUserInfo.dataKey == null
				|| GameData.oppUserInfo.dataValue == null
				|| (GameData.oppUserInfo.dataValue != null && GameData.oppUserInfo.dataValue
						.getBytes().length == 0)) {

			System.out.println("UserRecord.opp_ai_key = true");
			GameData.oppUserInfo.dataKey = null;
			GameData.oppUserInfo.dataValue = null;
		} else {
			GameData.rankTable = DataCodec
					.parseHead(GameData.oppUserInfo.dataValue);
			GameData.opponentOps = DataCodec
					.parseItems(GameData.oppUserInfo.dataValue);
		}
	}

	/**
	 * Writes one int array and one string array that loadQQInfo reads back field by field in the
	 * same order, so the two methods must change together. Each block starts with a 1 or 0
	 * presence flag in ints. Strings hold 2 per user, 4 per opponent and 4 per grid entry.
	 */
	public static void saveQQInfo() {
		System.out.println("---saveQQInfo---");
		RecordStorage.open("QQInfo");
		int feedCount = 0;
		if (GameData.playerGrid != null) {
			for (int i = 0; i < 4; i++) {
				if (GameData.playerGrid[i] != null) {
					feedCount += GameData.playerGrid[i].length;
				}
			}
		}

		// With user and opponent present and grid rows of 3 and 2 entries, ints gets 9 + 5 + (5 +
		// 10) + 7 = 36 slots, of which 30 are written and the rest stay 0, and strings gets 2 + 4
		// + 20 = 26.
		int[] ints = new int[(GameData.userInfo == null ? 1 : 9)
				+ (GameData.oppUserInfo == null ? 1 : 5)
				+ (GameData.playerGrid == null ? 1 : 5 + feedCount * 2) + 7];
		String[] strings = new String[(GameData.userInfo == null ? 0 : 2)
				+ (GameData.oppUserInfo == null ? 0 : 4)
				+ (GameData.playerGrid == null ? 0 : feedCount * 4)];
		int intIndex = 0;
		int strIndex = 0;
		if (GameData.userInfo != null) {
			ints[intIndex++] = 1;
			strings[strIndex++] = GameData.userInfo.userId;
			strings[strIndex++] = GameData.userInfo.nickName;
			ints[intIndex++] = GameData.userInfo.score;
			ints[intIndex++] = GameData.userInfo.level;
			ints[intIndex++] = GameData.userInfo.experience;
			ints[intIndex++] = GameData.userInfo.win;
			ints[intIndex++] = GameData.userInfo.lost;
			ints[intIndex++] = GameData.userInfo.rank;
			ints[intIndex++] = GameData.userInfo.coins;
			ints[intIndex++] = GameData.userInfo.status;
			System.out
					.println("---user_info.uid = " + GameData.userInfo.userId);
			System.out.println("---user_info.nickName = "
					+ GameData.userInfo.nickName);
			System.out.println("---user_info.score = "
					+ GameData.userInfo.score);
			System.out.println("---user_info.status = "
					+ GameData.userInfo.status);
			System.out
					.println("---user_info.win = " + GameData.userInfo.win);
			System.out.println("---user_info.lost = "
					+ GameData.userInfo.lost);
		} else {
			ints[intIndex++] = 0;
			System.out.println("---user_info = null");
		}
		if (GameData.oppUserInfo != null) {
			ints[intIndex++] = 1;
			strings[strIndex++] = GameData.oppUserInfo.openId;
			strings[strIndex++] = GameData.oppUserInfo.nickName;
			ints[intIndex++] = GameData.oppUserInfo.score;
			ints[intIndex++] = GameData.oppUserInfo.level;
			ints[intIndex++] = GameData.oppUserInfo.rank;
			ints[intIndex++] = GameData.oppUserInfo.seatIndex;
			strings[strIndex++] = GameData.oppUserInfo.dataKey;
			strings[strIndex++] = GameData.oppUserInfo.dataValue;
			System.out.println("---oppUser_info.uid = "
					+ GameData.oppUserInfo.openId);
			System.out.println("---oppUser_info.nickName = "
					+ GameData.oppUserInfo.nickName);
			System.out.println("---oppUser_info.score = "
					+ GameData.oppUserInfo.score);
			System.out.println("---oppUser_info.dataKey = "
					+ GameData.oppUserInfo.dataKey);
			System.out.println("---oppUser_info.dataValue = "
					+ GameData.oppUserInfo.dataValue);
		} else {
			ints[intIndex++] = 0;
			System.out.println("---oppUser_info = null");
		}
		if (GameData.playerGrid != null) {
			ints[intIndex++] = 1;
			// A null row is written as count 0, which loadQQInfo reads back as a null row.
			for (int group = 0; group < 4; group++) {
				if (GameData.playerGrid[group] == null) {
					ints[intIndex++] = 0;
				} else {
					ints[intIndex++] = GameData.playerGrid[group].length;
					for (int slot = 0; slot < GameData.playerGrid[group].length; slot++) {
						strings[strIndex++] = GameData.playerGrid[group][slot].playerId;
						strings[strIndex++] = GameData.playerGrid[group][slot].playerName;
						ints[intIndex++] = GameData.playerGrid[group][slot].score;
						ints[intIndex++] = GameData.playerGrid[group][slot].sex;
						strings[strIndex++] = GameData.playerGrid[group][slot].dataKey;
						strings[strIndex++] = GameData.playerGrid[group][slot].dataValue;
						System.out.println("---feed_info["
								+ group
								+ "]["
								+ slot
								+ "].uid = "
								+ GameData.playerGrid[group][slot].playerId);
						System.out.println("---feed_info["
								+ group
								+ "]["
								+ slot
								+ "].nickName = "
								+ GameData.playerGrid[group][slot].playerName);
						System.out.println("---feed_info["
								+ group
								+ "]["
								+ slot
								+ "].score = "
								+ GameData.playerGrid[group][slot].score);
						System.out.println("---feed_info["
								+ group
								+ "]["
								+ slot
								+ "].sex = "
								+ GameData.playerGrid[group][slot].sex);
						System.out
								.println("---feed_info["
										+ group
										+ "]["
										+ slot
										+ "].dataKey = "
										+ GameData.playerGrid[group][slot].dataKey);
						System.out
								.println("---feed_info["
										+ group
										+ "]["
										+ slot
										+ "].dataValue = "
										+ GameData.playerGrid[group][slot].dataValue);
					}
				}
			}
		}
		// Final 0 written after the three blocks.
		ints[intIndex++] = 0;
		RecordStorage.addIntArray(ints);
		RecordStorage.addStringArray(strings);
		RecordStorage.save();
		RecordStorage.close();
	}

	/**
	 * Reads the arrays in the order saveQQInfo wrote them, with separate indexes into ints and
	 * strings. A restored user and opponent are checked again, which also parses the opponent's
	 * replay data. With no stored record, all cached data is cleared and an empty record is
	 * written for later loads.
	 */
	public static void loadQQInfo() {
		System.out
				.println("------------------loadQQInfo-----------------------");
		if (RecordStorage.open("QQInfo")) {
			RecordStorage.load();
			int[] ints = RecordStorage.nextIntArray();
			String[] strings = RecordStorage.nextStringArray();
			RecordStorage.close();
			int intIndex = 0;
			int strIndex = 0;
			if (ints[intIndex++] == 1) {
				GameData.userInfo = new UserInfo();
				GameData.userInfo.userId = strings[strIndex++];
				GameData.userInfo.nickName = strings[strIndex++];
				GameData.userInfo.score = ints[intIndex++];
				GameData.userInfo.level = ints[intIndex++];
				GameData.userInfo.experience = ints[intIndex++];
				GameData.userInfo.win = ints[intIndex++];
				GameData.userInfo.lost = ints[intIndex++];
				GameData.userInfo.rank = ints[intIndex++];
				GameData.userInfo.coins = ints[intIndex++];
				GameData.userInfo.status = ints[intIndex++];
				System.out.println("===user_info.uid = "
						+ GameData.userInfo.userId);
				System.out.println("===user_info.nickName = "
						+ GameData.userInfo.nickName);
				System.out.println("===user_info.score = "
						+ GameData.userInfo.score);
				System.out.println("===user_info.status = "
						+ GameData.userInfo.status);
				System.out.println("===user_info.win = "
						+ GameData.userInfo.win);
				System.out.println("===user_info.lost = "
						+ GameData.userInfo.lost);
				checkUserInfo();
			} else {
				GameData.userInfo = null;
				System.out.println("user_info = null");
			}
			if (ints[intIndex++] == 1) {
				GameData.oppUserInfo = new OppUserInfo();
				GameData.oppUserInfo.openId = strings[strIndex++];
				GameData.oppUserInfo.nickName = strings[strIndex++];
				GameData.oppUserInfo.score = ints[intIndex++];
				GameData.oppUserInfo.level = ints[intIndex++];
				GameData.oppUserInfo.rank = ints[intIndex++];
				GameData.oppUserInfo.seatIndex = ints[intIndex++];
				GameData.oppUserInfo.dataKey = strings[strIndex++];
				GameData.oppUserInfo.dataValue = strings[strIndex++];
				System.out.println("===oppUser_info.uid = "
						+ GameData.oppUserInfo.openId);
				System.out.println("===oppUser_info.nickName = "
						+ GameData.oppUserInfo.nickName);
				System.out.println("===oppUser_info.score = "
						+ GameData.oppUserInfo.score);
				System.out.println("===oppUser_info.dataKey = "
						+ GameData.oppUserInfo.dataKey);
				System.out.println("===oppUser_info.dataValue = "
						+ GameData.oppUserInfo.dataValue);
				checkOppUserInfo();
			} else {
				GameData.oppUserInfo = null;
				System.out.println("===oppUser_info = null!!");
			}
			if (ints[intIndex++] == 1) {
				GameData.playerGrid = new PlayerInfo[4][];
				for (int group = 0; group < 4; group++) {
					int count = ints[intIndex++];
					// A count of 0 leaves the row null.
					if (count > 0) {
						GameData.playerGrid[group] = new PlayerInfo[count];
						for (int slot = 0; slot < count; slot++) {
							GameData.playerGrid[group][slot] = new PlayerInfo();
							GameData.playerGrid[group][slot].playerId = strings[strIndex++];
							GameData.playerGrid[group][slot].playerName = strings[strIndex++];
							GameData.playerGrid[group][slot].score = ints[intIndex++];
							GameData.playerGrid[group][slot].sex = ints[intIndex++];
							GameData.playerGrid[group][slot].dataKey = strings[strIndex++];
							GameData.playerGrid[group][slot].dataValue = strings[strIndex++];
							System.out.println("===feed_info["
									+ group
									+ "]["
									+ slot
									+ "].uid = "
									+ GameData.playerGrid[group][slot].playerId);
							System.out
									.println("===feed_info["
											+ group
											+ "]["
											+ slot
											+ "].nickName = "
											+ GameData.playerGrid[group][slot].playerName);
							System.out
									.println("===feed_info["
											+ group
											+ "]["
											+ slot
											+ "].score = "
											+ GameData.playerGrid[group][slot].score);
							System.out
									.println("===feed_info["
											+ group
											+ "]["
											+ slot
											+ "].sex = "
											+ GameData.playerGrid[group][slot].sex);
							System.out
									.println("===feed_info["
											+ group
											+ "]["
											+ slot
											+ "].dataKey = "
											+ GameData.playerGrid[group][slot].dataKey);
							System.out
									.println("===feed_info["
											+ group
											+ "]["
											+ slot
											+ "].dataValue = "
											+ GameData.playerGrid[group][slot].dataValue);
						}
					}
				}
			} else {
				GameData.playerGrid = null;
				System.out.println("feed_info = null");
			}
			// Opponent and ranking data are kept only alongside a valid user.
			if (GameData.userInfo == null) {
				GameData.oppUserInfo = null;
				GameData.playerGrid = null;
			}
		} else {
			RecordStorage.close();
			GameData.userInfo = null;
			GameData.oppUserInfo = null;
			GameData.playerGrid = null;
			gridGroup = 0;
			GameData.scoreTable = new int[4];
			for (int i = 0; i < 4; i++) {
				GameData.scoreTable[i] = 0;
			}
			saveQQInfo();
		}
	}

	/**
	 * Returns only pieces that are followed by the separator, and text after the last separator is
	 * dropped. Splitting "x|1|#|y|2|#|" on "#|" gives "x|1|" and "y|2|".
	 */
	public static String[] splitByString(String text, String separator) {
		Vector vector = new Vector();
		char[] separatorChars = separator.toCharArray();

		while (true) {
			int index = text.indexOf(separator);
			if (index == -1) {
				String[] parts = new String[vector.size()];
				for (int i = 0; i < vector.size(); i++) {
					parts[i] = (String) vector.elementAt(i);
				}
				return parts;
			}
			vector.addElement(text.substring(0, index));
			text = text.substring(separatorChars.length + index, text.length());
		}
	}

	/**
	 * Follows the same rule for a single character: "x|1|" split on '|' gives "x" and "1", and a
	 * string without the separator gives an empty array.
	 */
	public static String[] splitByChar(String text, char separator) {
		Vector vector = new Vector();

		while (true) {
			int index = text.indexOf(separator);
			if (index == -1) {
				String[] parts = new String[vector.size()];
				for (int i = 0; i < vector.size(); i++) {
					parts[i] = (String) vector.elementAt(i);
				}
				return parts;
			}
			vector.addElement(text.substring(0, index));
			text = text.substring(1 + index, text.length());
		}
	}

	/**
	 * Draws the text four times in outlineColor, offset one pixel left, right, up and down, then
	 * once in fillColor on top. An anchor of 0 means TOP | LEFT, so all five draws line up. Null
	 * text draws nothing.
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y,
			int outlineColor, int fillColor) {
		if (text == null)
			return;
		// 设置描边颜色

		g.setColor(outlineColor);
		// 绘制描边（四个方向）
		g.drawString(text, x - 1, y, 0);
		g.drawString(text, x + 1, y, 0);
		g.drawString(text, x, y - 1, 0);
		g.drawString(text, x, y + 1, 0);

		// 绘制主要文本（填充色）
		g.setColor(fillColor);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** 清理旧的数据  */
	public static void cleanupOldData() {
		// Clears slots 0 to length - 2 of the four parallel cache arrays, then sets both load
		// counts back to 0.
		for (int i = 0; i < AnimationPlayer.imageCache.length - 1; i++) {
			AnimationPlayer.imageKeys[i] = null;
			AnimationPlayer.imageCache[i] = null;
			AnimationPlayer.dataKeys[i] = null;
			AnimationPlayer.dataCache[i] = null;
		}
		AnimationPlayer.loadedImageCount = 0;
		AnimationPlayer.loadedDataCount = 0;
	}

	/**
	 * Puts replay and score values back to their starting state: health to maxHealth, the opponent
	 * gauge to 0 with a max of 40, fever and doubleScore off, and an empty op record.
	 */
	public static void resetGameData() {
		opIndex = 0;
		opCounter = 0;
		comboCount = 0;
		lastOpCode = 0;
		health = maxHealth;
		score = 0;
		doubleScore = false;
		GameScreen.opponentGaugeJustFull = false;
		GameScreen.opponentFeverActive = false;
		GameScreen.opponentFeverTimer = 0;
		GameScreen.opponentFeverBarMax = 0;
		GameScreen.opponentGauge = 0;
		GameScreen.opponentFeverGauge = 0;
		GameScreen.opponentGaugeMax = 40;
		GameScreen.opponentGaugeFull = false;
		currentOp = null;
		opRecord.removeAllElements();
		opRecord = null;
		opRecord = new Vector();
		currentOp = new ByteBox();
		System.out.println("初始化一些PK数据");
	}

	/**
	 * Makes the ranking entry at row feedIndex, slot LobbyScreen.oppSlot, the current opponent by
	 * copying its id, name, score and replay data, then parses that data for replayNextOp. Level,
	 * rank and seat index keep whatever an earlier opponent left.
	 */
	public static void copyOppFromFeed() {
		if (GameData.oppUserInfo == null) {
			GameData.oppUserInfo = new OppUserInfo();
		}
		GameData.oppUserInfo.nickName = GameData.playerGrid[feedIndex][LobbyScreen.oppSlot].playerName;
		GameData.oppUserInfo.openId = GameData.playerGrid[feedIndex][LobbyScreen.oppSlot].playerId;
		GameData.oppUserInfo.dataKey = GameData.playerGrid[feedIndex][LobbyScreen.oppSlot].dataKey;
		GameData.oppUserInfo.score = GameData.playerGrid[feedIndex][LobbyScreen.oppSlot].score;
		GameData.oppUserInfo.dataValue = GameData.playerGrid[feedIndex][LobbyScreen.oppSlot].dataValue;
		getOppUserDataValue();
	}

	/**
	 * Callback for every network request. On success it stores what the request returned and sets
	 * responseReady for checkLoginState. On failure, a purchase (op code 4) moves the purchase
	 * screen to state 22 and returns, while any other failure enters scene 20. Every path except
	 * the failed purchase ends by setting responseReady.
	 */
	public void a(int opCode, ResponseInfo response) {
		// Before the result is handled, the lobby's loginState is refreshed from the user's
		// status: status 0 gives 0 and any other status gives 1.
		if (XMIDlet.mboxClient.a_4()) {
			System.out.println("登录");
			if (GameData.userInfo != null) {
				if (GameData.userInfo.status == 0) {
					LobbyScreen.loginState = 0;
				} else {
					LobbyScreen.loginState = 1;
				}
			}
		} else {
			System.out.println("未登录");
		}
		System.out.println(new StringBuffer().append(sceneId)
				.append("执行了  联网接口的回调").append("==>>>").append(opCode).toString());
		if (response.a() == 0) { // Success
			switch (opCode) {
			case 1:
				System.out.println("==3");

				break;

			case 2:
				System.out.println("==6");
				break;

			case 3: // 上传积分
				System.out.println("==9");

				uploadResponse = response.a_2();
				System.out.println("上传返回信息==" + uploadResponse);
				// The response text is wrapped to 180-pixel lines and placed at (10, 40) for
				// display.
				uploadLines = BitmapFont.wrapText(uploadResponse, 180);
				uploadTextX = 10;
				uploadTextY = 40;
				System.out.println("---" + gameInfo);

				break;

			case 4: // 支付
				System.out.println("==12");

				// A payment counts only when the purchase screen is in state 10 with option 1
				// selected. Type 5 sets smsSent and applies the current level, type 6 sets
				// Settings.registered, and both save and move to state 21.
				if (PurchaseScreen.state == 10 && PurchaseScreen.selectedOption == 1) {
					System.out.println("Q币支付成功");
					if (PurchaseScreen.purchaseType == 5) {
						PurchaseScreen.smsSent = true;
						Player.applyLevel(Player.level);
						SaveData.save();
						PurchaseScreen.state = 21;
					} else if (PurchaseScreen.purchaseType == 6) {
						Settings.registered = true;
						SaveData.save();
						PurchaseScreen.state = 21;
					}
				}

				break;

			case 5:
				System.out.println("==14");
				break;

			case 6:
				System.out.println("==17");
				break;

			case 7: // 获取用户信息
				System.out.println("==21");

				GameData.userInfo = null;
				GameData.userInfo = XMIDlet.mboxClient.a();
				responseReady = true;
				break;

			case 8: // 获取对手用户信息
				System.out.println("==23");

				GameData.oppUserInfo = null;
				GameData.oppUserInfo = XMIDlet.mboxClient.a_2();
				responseReady = true;

				break;

			case 9: // 排行数据list集合
				System.out.println("==27");

				// The list goes into the row that gridGroup named when the request was sent.
				GameData.playerGrid[gridGroup] = null;
				GameData.playerGrid[gridGroup] = XMIDlet.mboxClient.a_3();

				responseReady = true;

				break;

			case 10:
				System.out.println("==29");

				break;

			case 11:
				System.out.println("==32");

				break;

			case 12: // 获取排行信息
				System.out.println("获取排行信息");

				String receivedStr = response.a_2();
				System.out.println("===>testStr" + testString);
				// Each '#|'-terminated entry becomes one row of '|'-terminated fields; the rows
				// initially sized at 2 are replaced by the split results.
				String[] parts = splitByString(receivedStr, "#|");
				rankTable = null;
				rankTable = new String[parts.length][2];
				for (int p = 0; p < parts.length; p++) {
					rankTable[p] = splitByChar(parts[p], '|');

				}
				responseReady = true;
				break;

			case 13:

				System.out.println("==036");
			}

		} else {
			if (opCode == 4) {
				PurchaseScreen.state = 22;
				System.out.println("支付失败");
				return;
			} else if (opCode == 3) {
				responseReady = true;
				String responseText = response.a_2();
				System.out.println("上传回调信息==>>>" + responseText);
				System.out.println("上传失败");
			}
			changeScene(20);
		}
		responseReady = true;
		String responseText = response.a_2();
		System.out.println("回调信息==>>>" + responseText);
	}

	/**
	 * Sends GameScreen.score with gameInfo; the outcome comes back through callback op code 3.
	 * ResultScreen.mode is set to 2 right after the call.
	 */
	public void uploadScore() {
		System.out.println("****上传积分****");
		XMIDlet.mboxClient.a(GameScreen.score,//积分
				"", 0, 0, "", gameInfo, "");
		ResultScreen.mode = 2;
	}

	/**
	 * Sends the same data as uploadScore plus the opponent's id and score, so GameData.oppUserInfo
	 * must be set.
	 */
	public void uploadPkScore() {
		System.out.println("****上传PK积分****");
		XMIDlet.mboxClient.a(GameScreen.score,
				GameData.oppUserInfo.openId,
				GameData.oppUserInfo.score, 0, "", gameInfo, "");
		System.out.println("uid="+GameData.oppUserInfo.openId);//对手的用户名
		System.out.println("uid="+GameData.oppUserInfo.score);//对手的积分
		ResultScreen.mode = 2;

	}

}
