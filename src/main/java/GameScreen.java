/*
 * Runs the play screen of a rhythm game. The constructor resets shared state, reads the chart and
 * loads images; update drives a small state machine (1 playing, 3 pause menu, 6 quit prompt);
 * render draws the current frame. MainCanvas.flagL selects one of two layouts. In the versus
 * layout, the opponent's lanes, life, score and power bar fill the upper half, fed from MainCanvas
 * fields. In the other layout, a single player plays over a scrolling track background. Each play
 * tick builds a song clock from the music position plus wall time, then judges a sliding window of
 * chart notes against lane key presses, updating score, combo, life and a gauge that, once full,
 * lets a key start a timed fever. Results stay in static fields for ResultScreen, and hits, misses
 * and fever changes go to MainCanvas.recordOp unless recording is disabled.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.control.MIDIControl;

public final class GameScreen implements SceneScreen {

	/**
	 * Set once in the constructor; it is false only when MainCanvas.musicVolume is 3.
	 */
	private static boolean soundEnabled = true;
	private static boolean autoPlay = true;
	/**
	 * Chart mode. The constructor sets 3 for keyMode 0 and 1 for keyMode 1, then lowers it by one
	 * when the song's songFree entry is 0. Modes 3 and 2 fold lane bytes modulo 3 in loadSong, and
	 * modes 3 and 1 keep only every other chart entry.
	 */
	static byte mode = 3;
	private static int bpm = 4;
	/**
	 * Key number for each of the five lanes; initLaneKeys turns each number n into the bit mask 1
	 * << n, and the key-hint images are drawn for the same five positions.
	 */
	private static int[] laneOrder;
	public static int maxCombo;
	public static int perfectCount;
	public static int goodCount;
	public static int missCount;
	public static int score;
	private int musicRestartsLeft;
	/**
	 * Frame of the judgement label for each draw after a judgement: step 0 shows frame 0 and steps
	 * 1 to 12 show frame 1, so a label stays for 13 draws after effectStep or opEffectStep is
	 * reset to 0.
	 */
	private static final int[] judgeFrameSequence = new int[] { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	private int[] laneKeyMask;
	private int[] laneKeyNumber;
	static boolean[] laneActive;
	private int elapsedSeconds;
	/**
	 * Per-lane value set to a random 0..99 on each beat (Math.abs of nextInt() % 100) and lowered
	 * by 4 per tick while it is above 5, so it decays toward the 1..5 range between beats.
	 */
	private int[] laneShake = new int[] { 10, 10, 10, 10, 10, 10, 10 };
	private int combo;
	private int baseSpeed;
	/**
	 * Hit time in milliseconds of each chart slot, index-aligned with noteLanes. In modes 3 and 1,
	 * slots not filled by the halved chart keep Long.MAX_VALUE.
	 */
	private long[] noteTimes;
	private byte[] noteLanes;
	int tempoBpm;
	/**
	 * Marks a note as judged, hit or missed. advanceCursor only moves noteCursor over leading done
	 * notes.
	 */
	boolean[] noteDone;
	int noteTotal;
	/**
	 * Music position in milliseconds read in loadSong. The tick methods compare it with
	 * lastPosition: while they are equal, currentTime is extrapolated from lastPosition plus wall
	 * time since lastSyncMillis.
	 */
	long songPosition;
	long songDuration;
	long lastPosition;
	long currentTime;
	/**
	 * Milliseconds per beat, 60000 / tempoBpm; for example a tempo of 120 gives 500, so beatIndex
	 * advances roughly twice per second of song time.
	 */
	long beatMs;
	long scrollSpeed;
	static int speedFactor = 4;
	/**
	 * Judgement window in milliseconds, set to 200 in loadSong: a press within 200 ms of a note's
	 * time hits it, and within half that, 100 ms, it counts as perfect.
	 */
	int hitWindow;
	int beatIndex;
	/**
	 * First chart index of the player's note window; visibleNotes is the window length, 32 at
	 * start, and shrinks only near the chart's end so the window never runs past noteTotal.
	 */
	int noteCursor;
	int visibleNotes;
	int[] noteX;
	int[] noteY;
	boolean[] noteVisible;
	boolean[] opponentNoteVisible;
	int[] opponentNoteX;
	int[] opponentNoteY;
	/**
	 * Start and length (noteWindowSize) of the opponent's note window over the same chart; the
	 * opponent tick keeps start plus length from passing noteTotal the same way advanceCursor does
	 * for the player.
	 */
	int noteWindowStart;
	private long[] opponentNoteTimes;
	private byte[] opponentNoteLanes;
	int[] opponentNoteXStart;
	int[] opponentNoteYStart;
	int beatIndexB;
	boolean[] opponentNoteDone;
	int noteCountAlt;
	int noteWindowSize;
	private int[] laneJitter = new int[] { 10, 10, 10, 10, 10, 10, 10 };
	boolean[] opponentLanePressed;
	boolean[] opponentLaneActive;
	boolean hitFlag;
	int comboBounce;
	int comboSpread;
	int comboRise;
	int opponentComboBounce;
	int opponentComboSpread;
	int opponentComboRise;
	int[] laneEffectTicks;
	boolean[] lanePressed;
	long nowMillis;
	long lastSyncMillis;
	/**
	 * Last player judgement: 0 perfect, 1 good, 2 miss. The same byte is recorded as an op and
	 * selects the judgement label image.
	 */
	byte hitType;
	/**
	 * Starts at Integer.MAX_VALUE so no judgement label is drawn until the first hit or miss
	 * resets it to 0.
	 */
	int effectStep;
	int opEffectStep;
	private static boolean imagesLoaded = false;
	public static boolean midiSupported = false;
	/**
	 * Row of a note sprite strip chosen by screen y: the highest threshold not above the note's y
	 * wins, so a note at y 210 uses row 2 and grows as it descends.
	 */
	private static final int[] noteSizeYThresholds = new int[] { 155, 180, 200, 220, 240 };
	int[] noteXStart;
	int[] noteYStart;
	/**
	 * Left x of lanes 0..2 for hit lights and key hints; lanes 3 and 4 are mirrored from lanes 1
	 * and 0 around the 240-pixel screen width.
	 */
	private static final int[] laneXPositions = new int[] { 20, 64, 108, 134, 162 };
	private static int feverGauge;
	private static int angleIndex;
	private static int[] feverSteps = new int[] { 1, 2, 3, 4, 5, 6 };
	private static int feverTimer;
	public static boolean feverActive;
	private static int basePoints = 20;
	public static boolean autoPlayEnabled = false;
	public static int opponentFeverGauge;
	static int opponentFeverTimer;
	int[] opponentLaneEffectTicks;
	public static AnimationPlayer opponentHitSprite;
	private AnimationPlayer landingSprite;
	/**
	 * 8.png动画
	 */
	private AnimationPlayer glowSprite;
	private AnimationPlayer fireSprite;
	private AnimationPlayer opponentFireSprite;
	AnimationPlayer shineSprite;
	int lifeBlinkTicks = 0;
	int opponentLifeBlinkTicks = 0;
	int lifeScroll = 0;
	int lifeX = 2;
	int lifeY = 163;
	int lifeSlideY = -40;
	int lifeTargetY = 3;
	int opponentLifeX = 2;
	int opponentLifeY = 3;
	int lifeBaseY = 163;
	int opponentScoreY = 3;
	int judgeY = 198;
	int opponentJudgeY = 38;
	int opponentNameScroll;
	int playerNameScroll;
	boolean opponentNameReturning;
	boolean playerNameReturning;
	/**
	 * Screen state read by update: 1 playing, 3 pause menu open, 6 quit confirmation. It is
	 * static, so the constructor resets it to 1.
	 */
	public static int state = 1;
	public static boolean crashed;
	private static final int[][] shakeOffsets = { { 2, -1 }, { 1, 2 }, { -2, 1 }, { -2, 0 } };
	/**
	 * Shake position in shakeOffsets, or -1 when idle. A miss caused by a press sets it to 0.
	 * drawTrackLanes, drawBackgroundLayers, drawScoreboard, drawScoreboardAlt and drawPowerBar
	 * each advance it when they run, so one frame can step it several times.
	 */
	private static int shakeIndex = -1;
	private static final int[][] laneTrackBounds = { { 80, 155, 15, 290 }, { 105, 155, 70, 290 }, { 0, 0, 0, 0 },
			{ 135, 155, 170, 290 }, { 160, 155, 230, 290 } };
	private static long totalPlaySeconds = 0L;
	boolean gameOver;
	/**
	 * Fever length in ticks, indexed by Player.level - 2, so levels 2 to 11 map onto the ten
	 * entries; level 2 gives 250 ticks.
	 */
	int[] feverDurations = new int[] { 250, 400, 250, 400, 300, 450, 350, 500, 500, 500 };
	static int roundCounter;
	int opponentFlashTicks;
	boolean feverEnding;
	boolean opponentMissed;
	Image pendingImage;
	public static final int[][] modeLaneSets = new int[][] { { 1, 5 }, { 1 }, { 0 }, { 1, 3, 4 }, { 1, 2, 3 },
			{ 1, 3 }, { 1, 2 }, { 1 }, { 1, 3, 5 }, { 1, 3 }, { 1, 3 }, { 1, 3 } };
	private Image backgroundImage;
	private Image bgHalfImage;
	private Image[] hitBgLights;
	/**
	 * Widths of hitBgLight1 (low byte) and hitBgLight2 (high byte) packed into one short, so each
	 * width must be below 256 to unpack intact.
	 */
	private short hitLightWidths;
	private int hitLightHeight;
	private Image[] noteImages;
	private int noteImageWidth;
	private int noteImageHeight;
	/**
	 * While notes blink, the sprite for lane i is drawn from image 4 - i mirrored, so the left and
	 * right lanes swap artwork.
	 */
	private static final int[] mirroredNoteIndex = new int[] { 4, 3, 2, 1, 0 };
	private boolean blinkNotes;
	public static boolean opponentBlinkNotes;
	private AnimationPlayer hitSprite;
	private static final int[] hitEffectX = new int[] { 16, 64 };
	private Image perfectImage;
	private Image goodImage;
	private Image missImage;
	private int perfectWidth;
	private int perfectHeight;
	private int goodWidth;
	private int goodHeight;
	private int missWidth;
	private int missHeight;
	private int gauge;
	/**
	 * 0 and 1 alternate each tick while the gauge is full and fever has not started; 2 is set by
	 * updateBonusWindow when fever starts, and makes notes blink and angleIndex climb.
	 */
	private byte feverPhase;
	public static int opponentGauge;
	private Image powerImageA;
	private Image powerImageB;
	private Image powerLensImage;
	private Image powerLeftImage;
	private Image powerRightImage;
	Image powerDrawImage;
	int powerScroll;
	int lensFrame;
	int powerTicks;
	int powerFrameStep = 2;
	/**
	 * Hits needed to fill the gauge. A hit at gauge 40 sets gaugeFull, so from empty it takes 41
	 * hits without misses.
	 */
	int gaugeMax = 40;
	int feverBarMax;
	int opponentPowerTicks;
	int opponentPowerScroll;
	int opponentLensFrame;
	int opponentPowerFrameStep = 2;
	public static boolean opponentFeverActive;
	public static int opponentFeverBarMax;
	public static int opponentGaugeMax = 40;
	public static Image opponentPowerDrawImage;
	private boolean gaugeFull;
	private boolean gaugeJustFull;
	public static boolean opponentGaugeFull;
	public static boolean opponentGaugeJustFull;
	private AnimationPlayer lightSprite;
	private AnimationPlayer lightSprite1;
	private AnimationPlayer midLightSprite;
	int lightSequence = 0;
	int lightLoops = 0;
	boolean feverStarted;
	private AnimationPlayer multiplierSprite;
	int multiplierTicks = 0;
	boolean multiplierDone;
	private AnimationPlayer opponentMultiplierSprite;
	int opponentMultiplierTicks = 0;
	boolean opponentMultiplierDone;
	private Image numberImage;
	private int digitWidth;
	private Image continueHitImage;
	private Image lifeImage;
	private Image lifeAltImage;
	private Image lifeFrameImage;
	private int lifeWidth;
	private int lifeHeight;
	/**
	 * Player life, starting at 50. A hit adds 2 while it is below 110, so it tops out at 111. It
	 * is also the clip width in pixels of the life bar, so the bar length equals the life value.
	 */
	private static int life = 50;
	private Image scoreNumberImage;
	private int scoreNumberWidth;
	private int scoreNumberHeight;
	private final int laneSlotCount = 9;
	private Image keyNumberImage;
	private int keyNumberWidth;
	private int keyNumberHeight;
	byte[] bounceOffsets = new byte[] { 0, 1, 2, 1 };
	private boolean lifeLow;
	public boolean warningShown;
	public static int warningTicks;
	private boolean opponentLifeLow;
	private Image unusedImage1;
	private Image unusedImage2;
	private Image unusedImage3;
	private Image unusedImage4;
	public Image playMenuImage;
	public int playMenuWidth;
	public int playMenuItemHeight;
	public Image playMenuAltImage;
	public int playMenuAltWidth;
	public int playMenuAltHeight;
	private final int menuSlotCount = 4;
	static boolean menuOpen;
	private Image menuImage;
	private Image gameOverImage;
	private static boolean fading;
	private static int fadeHeight;
	int menuIndex = 0;
	int menuLift = 2;
	private Image comboBannerX2;
	private Image comboBannerX3;
	private Image comboBannerX4;
	private Image comboBannerX5;
	Image comboBanner;
	int bannerScrollA;
	int bannerScrollB;
	int bannerFrame;
	int bannerTicks;
	boolean secondBannerActive;
	private boolean introActive;
	/**
	 * Lane lights swept by the intro, one entry per two ticks: lanes 0 to 4 and back, with 5
	 * drawing nothing for that frame.
	 */
	private static final byte[] introSequence = new byte[] { 0, 1, 2, 3, 4, 5, 5, 4, 3, 2, 1, 0 };
	private int introFrame;
	private int introTicks;

	/**
	 * The order matters. laneOrder and mode are set before initLaneKeys and loadSong read them,
	 * noteImages is allocated before loadImages fills it, and Player.level must already hold a
	 * value that loadImages and the fever tables handle.
	 */
	public GameScreen() {
		warningShown = false;
		warningTicks = 0;
		roundCounter = 0;
		MainCanvas.hidden = false;
		MainCanvas.resetGameData();
		MainCanvas.cleanupOldData();
		PurchaseScreen.unlocked = false;
		soundEnabled = MainCanvas.musicVolume != 3;
		musicRestartsLeft = 20;
		laneKeyMask = new int[5];
		laneKeyNumber = new int[5];
		laneActive = new boolean[5];
		elapsedSeconds = 0;
		combo = 0;
		noteXStart = new int[5];
		noteYStart = new int[5];
		laneEffectTicks = new int[5];
		lanePressed = new boolean[5];
		opponentLaneEffectTicks = new int[5];
		opponentNoteXStart = new int[5];
		opponentNoteYStart = new int[5];
		opponentLanePressed = new boolean[5];
		opponentLaneActive = new boolean[5];
		nowMillis = System.currentTimeMillis();
		lastSyncMillis = System.currentTimeMillis();
		hitType = 0;
		effectStep = Integer.MAX_VALUE;
		comboBounce = 0;
		comboRise = 0;
		opponentComboBounce = 0;
		opponentComboSpread = 0;
		opponentComboRise = 0;
		feverPhase = 0;
		MainCanvas.inputEnabled = true;
		MainCanvas.screenActive = true;
		MainCanvas.drawEnabled = true;
		MainCanvas.frameCount = 0;
		lifeLow = false;
		menuOpen = false;
		state = 1;
		// In versus play, song, key mode and partner level come from GameData.rankTable, and any
		// key mode above 1 is forced to 0.
		if (MainCanvas.flagL) {
			MainCanvas.keyMode = (byte) GameData.rankTable[2];
			MainCanvas.selectedSong = GameData.rankTable[1];
			Player.partnerLevel = GameData.rankTable[3];
			System.out.println("歌曲" + GameData.rankTable[1] + " 模式" + GameData.rankTable[2] + " 人物级别" + GameData.rankTable[3]);
			if (MainCanvas.keyMode > 1) {
				MainCanvas.keyMode = 0;
			}
		}
		System.out.println(MainCanvas.keyMode + "||" + MainCanvas.selectedSong + "||" + Player.partnerLevel);
		bpm = MainCanvas.songTempos[MainCanvas.selectedSong];
		// keyMode 0 gives key numbers 4,0,5,0,6. Number 0 becomes mask 1, which the tick methods
		// never treat as a press, so only lanes 0, 2 and 4 are played; this matches the modulo-3
		// lane folding in loadSong. keyMode 1 uses all five lanes with keys 4,1,5,3,6.
		if (MainCanvas.keyMode == 0) {
			mode = 3;
			laneOrder = new int[] { 4, 0, 5, 0, 6 };
		} else if (MainCanvas.keyMode == 1) {
			mode = 1;
			laneOrder = new int[] { 4, 1, 5, 3, 6 };
		}
		// For a song whose songFree entry is 0, the mode drops by one: 3 becomes 2 (still three
		// lanes) and 1 becomes 0 (five lanes, no chart halving).
		if (MainCanvas.songFree[MainCanvas.selectedSong] == 0) {
			--mode;
		}
		// baseSpeed keeps the song tempo; every exit path copies it back into bpm.
		baseSpeed = bpm;
		noteImages = new Image[6];
		feverGauge = 0;
		opponentFeverGauge = 0;
		opponentGauge = 0;
		angleIndex = 0;
		initLaneKeys();
		loadSong();
		loadImages();
		MainCanvas.frameCount = 0;
		gauge = 0;
		// When returning from pause, score and life carry over from the earlier session because
		// both are static.
		if (!MainCanvas.returnedFromPause) {
			score = 0;
			life = 50;
		}
		gaugeFull = false;
		feverActive = false;
		feverEnding = false;
		maxCombo = 0;
		resetStats();
		ResultScreen.saved = false;
		try {
			// MIDI support is taken as true when the player has the control. The control itself is
			// not used.
			MIDIControl control = (MIDIControl) MainCanvas.music.player.getControl("MIDIControl");
			midiSupported = control != null;
		} catch (Exception e) {
			midiSupported = false;
		}
		// In versus play, tutorialCount is raised by one per game until it reaches 4, and saved at
		// once.
		if (MainCanvas.flagL && Settings.tutorialCount < 4) {
			++Settings.tutorialCount;
			SaveData.save();
			System.out.println("++");
		}
		MainCanvas.bigFontFlag = false;
	}

	/**
	 * Runs once per frame. In state 1 it plays, in state 3 it moves the pause menu, and in state 6
	 * it waits for the quit answer; a pending gameOver is handled after the switch whatever the
	 * state.
	 */
	public final void update() {
		switch (state) {
		case 1: {
			// Coming back from a paused session skips straight into the pause menu with music
			// playing, and clears the flag so this happens once.
			if (MainCanvas.returnedFromPause) {
				state = 3;
				if (MainCanvas.music != null) {
					MainCanvas.music.play();
				}
				menuOpen = true;
				MainCanvas.returnedFromPause = false;
				return;
			}
			// Life reaching 0 starts the game-over fade. Resetting life to 50 makes this branch
			// run only once, and input is blocked until the menu opens.
			if (life <= 0) {
				life = 50;
				MainCanvas.frameCount = 0;
				fading = true;
				MainCanvas.inputBlocked = true;
				MainCanvas.music.play();
			}
			// The fade adds 10 pixels per frame, so both bars reach 160 after 16 frames. The menu
			// then opens once frameCount, reset to 0 when the fade started, passes 20. Gameplay
			// does not run while fading.
			if (fading) {
				if (fadeHeight >= 160) {
					if (MainCanvas.frameCount > 20) {
						menuOpen = true;
						state = 3;
						MainCanvas.inputBlocked = false;
					}
				} else {
					fadeHeight += 10;
				}
				return;
			}
			// On the first frame the music restarts from the beginning and the wall-clock anchors
			// are reset, so the song clock starts from the music's start.
			if (MainCanvas.frameCount == 1) {
				restartMusic();
			} else if (MainCanvas.frameCount > 1) {
				// A stopped song is restarted while the app is not hidden. The counter is checked
				// before it is decremented, so starting at 20 the checks see 20 down to 0 on the
				// first 21 restarts and -1 on the 22nd, which sets gameOver.
				if (!MainCanvas.hidden && !MainCanvas.music.isPlaying()) {
					MainCanvas.music.play();
					if (musicRestartsLeft-- < 0) {
						gameOver = true;
					}
				}
				// This key opens the pause menu and returns, so no gameplay tick runs on that
				// frame.
				if (MainCanvas.isKeyPressed(131072)) {
					state = 3;
					MainCanvas.music.play();
					menuOpen = true;
					return;
				}
			}
			// Fever input and countdown run before the note tick, so a fever started this frame
			// already gives its combo bonus to hits judged in the same tick.
			updateBonusWindow();
			if (MainCanvas.flagL) {
				updateScoreDecay();
				updateGameplayTick();
			} else {
				updateGameplayTickSimple();
			}
			// At frame 10 the lane-light intro sweep starts; the tick methods advance and end it.
			if (MainCanvas.frameCount == 10) {
				introActive = true;
			}
			break;
		}
		case 3: {
			if (MainCanvas.isKeyPressed(4096) || MainCanvas.isKeyPressed(4)) {
				// Up or left moves to the previous of six items, wrapping from 0 to 5 by adding 5
				// modulo 6.
				menuIndex = (menuIndex + 6 - 1) % 6;
			} else if (MainCanvas.isKeyPressed(8192) || MainCanvas.isKeyPressed(256)) {
				menuIndex = ++menuIndex % 6;
			} else if (MainCanvas.isKeyPressed(262144) || MainCanvas.isKeyPressed(32) || MainCanvas.isKeyPressed(65536)) {
				runMenuAction();
			}
			break;
		}
		case 6: {
			// Confirming the quit adds this session's seconds to totalPlaySeconds, switches to the
			// lobby in versus play or scene 9 otherwise, releases the music and clears the fade so
			// the next session starts clean.
			if (MainCanvas.isKeyPressed(65536)) {
				bpm = baseSpeed;
				totalPlaySeconds += elapsedSeconds;
				if (MainCanvas.flagL) {
					LobbyScreen.state = 0;
					MainCanvas.changeScene(15);
				} else {
					MainCanvas.changeScene(9);
				}
				if (MainCanvas.music != null) {
					MainCanvas.music.stop();
					MainCanvas.music.close();
					MainCanvas.music = null;
				}
				MainCanvas.returnedFromPause = false;
				fading = false;
				fadeHeight = 0;
				break;
			}
			if (MainCanvas.isKeyPressed(131072)) {
				state = 3;
			}
			break;
		}
		default:
			break;
		}
		// A game over waits while the app is hidden. Once visible, it switches to scene 7, closes
		// the music and clears the flag.
		if (gameOver && !MainCanvas.hidden) {
			System.out.println("----------------------");
			MainCanvas.changeScene(7);
			if (MainCanvas.music != null) {
				MainCanvas.music.stop();
				MainCanvas.music.close();
				MainCanvas.music = null;
			}
			gameOver = false;
		}
	}

	/**
	 * Runs the selected pause-menu item. Items 1 to 4 add the elapsed seconds to totalPlaySeconds,
	 * restore bpm and mark returnedFromPause, so a new GameScreen keeps score and life and reopens
	 * this menu.
	 */
	private void runMenuAction() {
		switch (menuIndex) {
		case 0: {
			// Item 0 in versus play, after at least one counted game on an unregistered copy, goes
			// to PurchaseScreen state 6 instead of scene 6; both paths clear the pause flag and
			// the fade.
			if (Settings.tutorialCount >= 1 && !Settings.registered && MainCanvas.flagL) {
				PurchaseScreen.state = 6;
				MainCanvas.changeScene(12);
				MainCanvas.returnedFromPause = false;
				state = 1;
				fading = false;
				fadeHeight = 0;
				break;
			}
			bpm = baseSpeed;
			MainCanvas.changeScene(6);
			MainCanvas.returnedFromPause = false;
			state = 1;
			fading = false;
			fadeHeight = 0;
			break;
		}
		case 1: {
			bpm = baseSpeed;
			totalPlaySeconds += elapsedSeconds;
			MainCanvas.sceneStep = 6;
			PurchaseScreen.state = 5;
			MainCanvas.changeScene(12);
			MainCanvas.returnedFromPause = true;
			break;
		}
		case 2: {
			bpm = baseSpeed;
			totalPlaySeconds += elapsedSeconds;
			MainCanvas.reloginRequested = true;
			XMIDlet.mboxClient.a(1, 10);
			if (MainCanvas.flagL) {
				MainCanvas.returnedFromPause = false;
				MainCanvas.reloginRequested = true;
				MainCanvas.changeScene(14);
				break;
			}
			MainCanvas.returnedFromPause = true;
			MainCanvas.reloginRequested = true;
			break;
		}
		case 3: {
			bpm = baseSpeed;
			totalPlaySeconds += elapsedSeconds;
			MainCanvas.changeScene(8);
			MainCanvas.returnedFromPause = true;
			break;
		}
		case 4: {
			bpm = baseSpeed;
			totalPlaySeconds += elapsedSeconds;
			MainCanvas.loadFrame = 0;
			MainCanvas.changeScene(3);
			MainCanvas.returnedFromPause = true;
			break;
		}
		// Item 5 only moves to the quit prompt; update case 6 handles the answer.
		case 5: {
			state = 6;
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Starts fever when key 256 is pressed right after the gauge filled, then counts the fever
	 * down each tick and records fever start and end ops when recording is enabled.
	 */
	private void updateBonusWindow() {
		if (MainCanvas.isKeyPressed(256) && gaugeJustFull) {
			if (!MainCanvas.recordingDisabled) {
				MainCanvas.currentOp.setValue((byte) 3);
				MainCanvas.recordOp(MainCanvas.currentOp);
				feverStarted = true;
			}
			feverActive = true;
			gauge = 0;
			feverPhase = 2;
			gaugeJustFull = false;
			// Fever lasts feverDurations[level - 2] ticks, and the bar maximum is fixed at 50
			// units for drawPowerBar.
			feverTimer = feverDurations[Player.level - 2];
			feverBarMax = 50;
		}
		if (feverActive) {
			--feverTimer;
			// The gauge is the remaining ticks divided by duration / 50. For level 2, with 250
			// ticks, the divisor is 5: after the first tick 249 gives 49, and fever ends when the
			// timer reaches 4, after 246 ticks.
			feverGauge = feverTimer / (feverDurations[Player.level - 2] / 50);
			if (feverGauge <= 0) {
				if (!MainCanvas.recordingDisabled) {
					MainCanvas.currentOp.setValue((byte) 4);
					MainCanvas.recordOp(MainCanvas.currentOp);
				}
				feverEnding = true;
				feverActive = false;
			}
		}
	}

	/**
	 * Drains the opponent's fever by 5 per tick, with the gauge being the timer divided by 10; a
	 * timer of 500 gives 49 after the first tick and ends after 100 ticks, when the leftover gauge
	 * value becomes opponentGauge.
	 */
	private void updateScoreDecay() {
		if (opponentFeverActive) {
			opponentFeverTimer -= 5;
			opponentFeverGauge = opponentFeverTimer / 10;
			if (opponentFeverTimer <= 0) {
				opponentGauge = opponentFeverGauge;
				opponentGaugeFull = false;
				opponentFeverActive = false;
			}
		}
	}

	/**
	 * Draws nothing until loadImages has finished. Otherwise it draws the layout chosen by flagL,
	 * then the fade bars and the menu over it.
	 */
	public final void render(Graphics g) {
		if (!imagesLoaded) {
			return;
		}
		MainCanvas.fillScreen(g, 0);
		g.setFont(SceneScreen.font);
		// Any exception while drawing a layout is printed and skipped, so the fade and the menu
		// are still drawn that frame.
		try {
			if (MainCanvas.flagL) {
				drawBackgroundLayers(g);
				drawNotesAndHud(g);
				drawScoreboard(g);
				drawPowerBar(g);
				drawOpponentPowerBar(g);
			} else {
				drawTrackLanes(g);
				drawHitEffects(g);
				drawScoreboardAlt(g);
				drawNotesAndHudWide(g);
				drawPowerBar(g);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Two black bars grow from the top and bottom; at 160 each they cover the 320-pixel
		// screen, and only then is the game-over image shown.
		if (fading) {
			g.setColor(0);
			g.fillRect(0, 0, 240, fadeHeight);
			g.fillRect(0, 320 - fadeHeight, 240, fadeHeight);
			if (fadeHeight == 160) {
				g.drawImage(gameOverImage, 120, 20, 17);
			}
		}
		// The quit prompt blanks the whole screen. The centring, (240 - 8 character widths) >> 1,
		// assumes an eight-character line.
		if (menuOpen) {
			drawMenu(g);
			if (state == 6) {
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(-1);
				if (!MainCanvas.flagL) {
					g.drawString("是否返回选歌菜单", 240 - SceneScreen.charWidth * 8 >> 1, 160, 0);
				} else {
					g.drawString("是否返回PK大厅", 240 - SceneScreen.charWidth * 8 >> 1, 160, 0);
				}
				g.drawString("是", 2, 320 - SceneScreen.lineHeight, 0);
				g.drawString("否", 240 - SceneScreen.charWidth - 2, 320 - SceneScreen.lineHeight, 0);
			}
		}
	}

	/**
	 * Versus scoreboard: the player's life bar at lifeY, the opponent's at the top from
	 * MainCanvas.health, and both nine-digit scores.
	 */
	private void drawScoreboard(Graphics g) {
		int shakeX = 0;
		int shakeY = 0;
		if (shakeIndex != -1) {
			shakeX = shakeOffsets[shakeIndex][0];
			shakeY = shakeOffsets[shakeIndex][1];
			++shakeIndex;
			if (shakeIndex > shakeOffsets.length - 1) {
				shakeIndex = -1;
			}
		}
		// The bar image is drawn twice, one image width apart, and shifted by lifeScroll, which
		// grows by 5 and wraps near the width, giving an endless scroll inside the clip.
		if (lifeScroll >= lifeImage.getWidth() - 3) {
			lifeScroll = 0;
		}
		lifeScroll += 5;
		Image lifeBar;
		if (lifeLow) {
			++lifeBlinkTicks;
			lifeBar = lifeAltImage;
			// Low life flashes the frame background between two colours, three frames each, since
			// ticks % 6 in 0..2 picks the first.
			if (lifeBlinkTicks % 6 <= 2) {
				g.setColor(8060928);
			} else {
				g.setColor(14483456);
			}
			g.setClip(0, 0, 240, 320);
			g.fillRect(lifeX, lifeY + 1, lifeFrameImage.getWidth() - 2, lifeFrameImage.getHeight() - 2);
		} else {
			lifeBlinkTicks = 0;
			lifeBar = lifeImage;
		}
		// The clip width is life - 1 pixels, so the visible bar tracks the life value.
		g.setClip(lifeX + shakeX, lifeY + shakeY, life - 1, lifeHeight);
		g.drawImage(lifeBar, lifeX + shakeX + lifeScroll, lifeY + shakeY, 0);
		g.drawImage(lifeBar, lifeX + shakeX - lifeImage.getWidth() + lifeScroll, lifeY + shakeY, 0);
		g.setClip(0, 0, 240, 320);
		g.drawImage(lifeFrameImage, lifeX, lifeY, 0);
		Image opponentBar = lifeImage;
		if (opponentLifeLow) {
			++opponentLifeBlinkTicks;
			if (opponentLifeBlinkTicks % 6 <= 2) {
				g.setColor(8060928);
			} else {
				g.setColor(14483456);
			}
			g.setClip(0, 0, 240, 320);
			g.fillRect(opponentLifeX, opponentLifeY + 1, lifeFrameImage.getWidth() - 2, lifeFrameImage.getHeight() - 2);
		} else {
			opponentLifeBlinkTicks = 0;
		}
		g.setClip(opponentLifeX + shakeX, opponentLifeY + shakeY, MainCanvas.health - 1, lifeHeight);
		g.drawImage(opponentBar, opponentLifeX + shakeX + lifeScroll, opponentLifeY + shakeY, 0);
		g.drawImage(opponentBar, opponentLifeX + shakeX - lifeImage.getWidth() + lifeScroll, opponentLifeY + shakeY, 0);
		g.setClip(0, 0, 240, 320);
		g.drawImage(lifeFrameImage, opponentLifeX, opponentLifeY, 0);
		// Digit d is value * 10 / 10^(d+1) % 10, that is value / 10^d % 10; for a score of 1234
		// and d = 2 this gives 12340 / 1000 = 12, then 2. The long arithmetic keeps score * 10
		// from overflowing at the 999999999 cap.
		for (int digit = 0; digit < 9; digit++) {
			int divisor = 10;
			for (int i = 0; i < digit; i++) {
				divisor *= 10;
			}
			SpriteDrawer.draw(g, scoreNumberImage, score * 10L / divisor % 10L + "",
					240 - scoreNumberWidth * (digit + 1) - 3 + shakeX, lifeY + shakeY, scoreNumberWidth, scoreNumberHeight);
			SpriteDrawer.draw(g, scoreNumberImage, MainCanvas.score * 10L / divisor % 10L + "",
					240 - scoreNumberWidth * (digit + 1) - 3 + shakeX, opponentScoreY + shakeY, scoreNumberWidth, scoreNumberHeight);
		}
	}

	/**
	 * Single-player scoreboard: only the player's life bar and score. The bar slides down from y
	 * -40 by 2 per frame while music plays, so it settles at lifeTargetY 3 after 22 frames.
	 */
	private void drawScoreboardAlt(Graphics g) {
		int shakeX = 0;
		int shakeY = 0;
		if (shakeIndex != -1) {
			shakeX = shakeOffsets[shakeIndex][0];
			shakeY = shakeOffsets[shakeIndex][1];
			++shakeIndex;
			if (shakeIndex > shakeOffsets.length - 1) {
				shakeIndex = -1;
			}
		}
		if (lifeScroll >= lifeImage.getWidth() - 3) {
			lifeScroll = 0;
		}
		lifeScroll += 5;
		Image lifeBar;
		if (lifeLow) {
			++lifeBlinkTicks;
			lifeBar = lifeAltImage;
			if (lifeBlinkTicks % 6 <= 2) {
				g.setColor(8060928);
			} else {
				g.setColor(14483456);
			}
			g.setClip(0, 0, 240, 320);
			g.fillRect(lifeX, lifeSlideY + 1, lifeFrameImage.getWidth() - 2, lifeFrameImage.getHeight() - 2);
		} else {
			lifeBlinkTicks = 0;
			lifeBar = lifeImage;
		}
		// the bar slides in from above while the music plays
		if (lifeSlideY >= lifeTargetY) {
			lifeSlideY = lifeTargetY;
		} else if (MainCanvas.music != null && MainCanvas.music.isPlaying()) {
			lifeSlideY += 2;
		}
		g.setClip(lifeX + shakeX, lifeSlideY + shakeY, life - 1, lifeHeight);
		g.drawImage(lifeBar, lifeX + shakeX + lifeScroll, lifeSlideY + shakeY, 0);
		g.drawImage(lifeBar, lifeX + shakeX - lifeImage.getWidth() + lifeScroll, lifeSlideY + shakeY, 0);
		g.setClip(0, 0, 240, 320);
		g.drawImage(lifeFrameImage, lifeX, lifeSlideY, 0);
		for (int digit = 0; digit < 9; digit++) {
			int divisor = 10;
			for (int i = 0; i < digit; i++) {
				divisor *= 10;
			}
			SpriteDrawer.draw(g, scoreNumberImage, score * 10L / divisor % 10L + "",
					240 - scoreNumberWidth * (digit + 1) - 10 + shakeX, 5 + shakeY, scoreNumberWidth, scoreNumberHeight);
		}
	}

	/**
	 * Versus background: the lower half image is drawn with shake, the player's lane lights go
	 * over it, then the same image unshaken at the top, with the opponent lanes over that.
	 */
	private void drawBackgroundLayers(Graphics g) {
		int shakeX = 0;
		int shakeY = 0;
		if (shakeIndex != -1) {
			shakeX = shakeOffsets[shakeIndex][0];
			shakeY = shakeOffsets[shakeIndex][1];
			++shakeIndex;
			if (shakeIndex > shakeOffsets.length - 1) {
				shakeIndex = -1;
			}
		}
		g.setClip(0, 0, 240, 320);
		g.drawImage(bgHalfImage, shakeX, 320 - bgHalfImage.getHeight() + shakeY, 0);
		g.setClip(0, 0, 240, 320);
		drawHitEffects(g);
		g.setClip(0, 0, 240, 320);
		g.drawImage(bgHalfImage, 0, 0, 0);
		drawOpponentLanes(g);
	}

	/**
	 * Single-player background: the landing animation, scrolling combo banners, backgrounds and
	 * light animations. Each animation switches sequence and speed depending on whether fever is
	 * active or ending.
	 */
	private void drawTrackLanes(Graphics g) {
		int shakeX = 0;
		int shakeY = 0;
		if (shakeIndex != -1) {
			shakeX = shakeOffsets[shakeIndex][0];
			shakeY = shakeOffsets[shakeIndex][1];
			++shakeIndex;
			if (shakeIndex > shakeOffsets.length - 1) {
				shakeIndex = -1;
			}
		}
		landingSprite.draw(g, 114, 160);
		if (feverActive) {
			landingSprite.setSequenceIndex(1);
			landingSprite.ticksPerFrame = 1;
		} else {
			landingSprite.setSequenceIndex(0);
			landingSprite.ticksPerFrame = 3;
		}
		landingSprite.update();
		// The banner image holds two frames stacked; the clip shows half its height and
		// bannerFrame picks which half. During fever, frames alternate every two ticks.
		g.setClip(0, 173, 240, comboBanner.getHeight() / 2);
		g.drawImage(comboBanner, bannerScrollA - comboBanner.getWidth(), 173 - bannerFrame * (comboBanner.getHeight() / 2), 0);
		g.drawImage(comboBanner, bannerScrollA - comboBanner.getWidth() + 170, 173 - bannerFrame * (comboBanner.getHeight() / 2), 0);
		g.drawImage(comboBanner, bannerScrollB - comboBanner.getWidth(), 173 - bannerFrame * (comboBanner.getHeight() / 2), 0);
		g.drawImage(comboBanner, bannerScrollB - comboBanner.getWidth() + 170, 173 - bannerFrame * (comboBanner.getHeight() / 2), 0);
		// During fever each banner copy moves 4 pixels per frame and wraps to 0 after 80 plus the
		// banner width. The second copy starts once the first is more than 20 pixels past the
		// banner width, so the two stay spaced apart.
		if (feverActive) {
			++bannerTicks;
			if (bannerTicks % 2 == 1) {
				if (bannerTicks % 4 == 1) {
					bannerFrame = 0;
				} else {
					bannerFrame = 1;
				}
			}
			if (bannerScrollA <= 80 + comboBanner.getWidth()) {
				bannerScrollA += 4;
			} else {
				bannerScrollA = 0;
			}
			if (bannerScrollA >= comboBanner.getWidth() + 20) {
				secondBannerActive = true;
			}
			if (secondBannerActive) {
				if (bannerScrollB <= 80 + comboBanner.getWidth()) {
					bannerScrollB += 4;
				} else {
					bannerScrollB = 0;
					secondBannerActive = false;
				}
			}
		}
		// After fever, banners already in motion finish their run and stop at 0 instead of jumping
		// back.
		if (!feverActive) {
			if (bannerScrollA != 0) {
				bannerScrollA += 4;
				if (bannerScrollA > 80 + comboBanner.getWidth()) {
					bannerScrollA = 0;
				}
			}
			if (bannerScrollB != 0) {
				bannerScrollB += 4;
				if (bannerScrollB > 80 + comboBanner.getWidth()) {
					bannerScrollB = 0;
				}
			}
			secondBannerActive = false;
		}
		g.setClip(0, 0, 240, 320);
		g.drawImage(backgroundImage, shakeX, shakeY, 0);
		g.drawImage(bgHalfImage, shakeX, 160 + shakeY, 0);
		// Each completed pass of lightSprite1 counts a loop. Outside fever it cycles sequences 0,
		// 1, 2 (3, 3 and 2 loops). Fever start jumps to 3 for one loop, then alternates 4 and 5 (3
		// and 9 loops).
		if (lightSprite1.sequenceFrame == lightSprite1.sequenceLength - 1) {
			++lightLoops;
			switch (lightSequence) {
			case 0: {
				if (lightLoops >= 3) {
					lightLoops = 0;
					lightSequence = 1;
				}
				break;
			}
			case 1: {
				if (lightLoops >= 3) {
					lightLoops = 0;
					lightSequence = 2;
				}
				break;
			}
			case 2: {
				if (lightLoops >= 2) {
					lightLoops = 0;
					lightSequence = 0;
				}
				break;
			}
			case 3: {
				if (lightLoops >= 1) {
					lightLoops = 0;
					lightSequence = 4;
				}
				break;
			}
			case 4: {
				if (lightLoops >= 3) {
					lightLoops = 0;
					lightSequence = 5;
				}
				break;
			}
			case 5: {
				if (lightLoops >= 9) {
					lightLoops = 0;
					lightSequence = 4;
				}
				break;
			}
			default:
				break;
			}
			lightSprite1.sequenceFrame = 0;
		}
		// The fever-start flag set by updateBonusWindow restarts the light at sequence 3 and is
		// consumed here.
		if (feverStarted) {
			lightSprite1.sequenceFrame = 0;
			lightSequence = 3;
			feverStarted = false;
		}
		if (!feverActive) {
			lightSequence = 0;
			lightSprite1.ticksPerFrame = 3;
		}
		if (lightSequence == 3) {
			lightSprite1.ticksPerFrame = 1;
		}
		if (lightSequence == 4 || lightSequence == 5) {
			lightSprite1.ticksPerFrame = 2;
		}
		lightSprite1.setSequenceIndex(lightSequence);
		lightSprite1.draw(g, 116, 83);
		lightSprite1.update();
		if (feverActive && lightSprite.sequenceFrame == lightSprite.sequenceLength - 1) {
			switch (lightSprite.sequenceIndex) {
			case 0: {
				lightSprite.setSequenceIndex(1);
				break;
			}
			case 1: {
				lightSprite.setSequenceIndex(1);
				break;
			}
			default:
				break;
			}
			lightSprite.sequenceFrame = 0;
		}
		// After fever, the light plays out: case 0 has no break, so it also ends on sequence 2
		// like case 1, and sequence 2 then clears feverEnding so the light stops being drawn.
		if (!feverActive && feverEnding && lightSprite.sequenceFrame == lightSprite.sequenceLength - 1) {
			switch (lightSprite.sequenceIndex) {
			case 0: {
				lightSprite.setSequenceIndex(1);
			}
			case 1: {
				lightSprite.setSequenceIndex(2);
				break;
			}
			case 2: {
				lightSprite.setSequenceIndex(0);
				feverEnding = false;
				break;
			}
			default:
				break;
			}
			lightSprite.sequenceFrame = 0;
		}
		if (!feverActive) {
			if (lightSprite != null) {
				lightSprite.ticksPerFrame = 2;
			}
			// Outside fever, each completed pass picks sequence 0 or 1 at random; the unsigned
			// shift makes the value non-negative so the modulo is 0 or 1.
			if (midLightSprite.sequenceFrame == midLightSprite.sequenceLength - 1) {
				switch ((MainCanvas.random.nextInt() >>> 1) % 2) {
				case 0: {
					midLightSprite.sequenceIndex = 1;
					break;
				}
				case 1: {
					midLightSprite.sequenceIndex = 0;
					break;
				}
				default:
					break;
				}
				++midLightSprite.sequenceFrame;
				midLightSprite.sequenceFrame = 0;
			}
		} else {
			if (lightSprite != null) {
				lightSprite.ticksPerFrame = 1;
			}
			midLightSprite.sequenceIndex = 2;
		}
		midLightSprite.ticksPerFrame = 2;
		midLightSprite.update();
		midLightSprite.draw(g, 114, 127);
		if (feverActive || feverEnding) {
			lightSprite.draw(g, 113, 125);
			lightSprite.update();
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws the held-lane lights and, while the intro runs, one sweeping light. Lanes 0..2 use
	 * their own image anchored bottom-left (36); lanes 3 and 4 mirror lanes 1 and 0 at x = 240
	 * minus the lane x minus the image width.
	 */
	private void drawHitEffects(Graphics g) {
		for (int lane = 0; lane < 5; ++lane) {
			if (laneActive[lane]) {
				if (lane <= 1) {
					g.drawImage(hitBgLights[lane], laneXPositions[lane], 275, 36);
				} else if (lane == 2) {
					g.drawImage(hitBgLights[lane], laneXPositions[lane], 276, 36);
				} else if (lane == 3) {
					// The right-hand lanes reuse the left-hand light images mirrored. The
					// width comes from the matching byte of hitLightWidths: the low byte
					// for lane 4, the high byte for lane 3.
					SpriteDrawer.draw(g, hitBgLights[lane % 2], 0, 0, hitLightWidths >> (lane % 2 << 3) & 0xFF,
							hitLightHeight, Sprite.TRANS_MIRROR, 240 - laneXPositions[lane % 2] - (hitLightWidths >> (lane % 2 << 3) & 0xFF),
							275 - hitLightHeight - 1);
				} else {
					SpriteDrawer.draw(g, hitBgLights[lane % 2], 0, 0, hitLightWidths >> (lane % 2 << 3) & 0xFF,
							hitLightHeight, Sprite.TRANS_MIRROR, 240 - laneXPositions[lane % 2] - (hitLightWidths >> (lane % 2 << 3) & 0xFF),
							275 - hitLightHeight);
				}
				g.setClip(0, 0, 240, 320);
			}
		}
		// The intro draws the lane named by the current sequence entry; entry 5 returns early,
		// leaving a dark frame.
		if (introActive) {
			if (introSequence[introFrame] == 5) {
				return;
			}
			if (introSequence[introFrame] <= 2) {
				g.drawImage(hitBgLights[introSequence[introFrame]], laneXPositions[introSequence[introFrame]], 275, 36);
			} else {
				SpriteDrawer.draw(g, hitBgLights[introSequence[introFrame] % 2], 0, 0,
						hitLightWidths >> (introSequence[introFrame] % 2 << 3) & 0xFF, hitLightHeight, Sprite.TRANS_MIRROR,
						240 - laneXPositions[introSequence[introFrame] % 2]
								- (hitLightWidths >> (introSequence[introFrame] % 2 << 3) & 0xFF),
						275 - hitLightHeight);
			}
			g.setClip(0, 0, 240, 320);
		}
	}

	/**
	 * Maps each lane's key number n in 0..9 to the key bit 1 << n; lane 2's number 5 becomes 32.
	 * Key number 0 gives mask 1, which the tick methods skip for presses.
	 */
	private void initLaneKeys() {
		for (int lane = 0; lane < 5; ++lane) {
			switch (laneOrder[lane]) {
			case 0: {
				laneKeyMask[lane] = 1;
				break;
			}
			case 1: {
				laneKeyMask[lane] = 2;
				break;
			}
			case 2: {
				laneKeyMask[lane] = 4;
				break;
			}
			case 3: {
				laneKeyMask[lane] = 8;
				break;
			}
			case 4: {
				laneKeyMask[lane] = 16;
				break;
			}
			case 5: {
				laneKeyMask[lane] = 32;
				break;
			}
			case 6: {
				laneKeyMask[lane] = 64;
				break;
			}
			case 7: {
				laneKeyMask[lane] = 128;
				break;
			}
			case 8: {
				laneKeyMask[lane] = 256;
				break;
			}
			case 9: {
				laneKeyMask[lane] = 512;
				break;
			}
			default:
				break;
			}
			laneKeyNumber[lane] = laneOrder[lane];
		}
	}

	/**
	 * Rewinds and starts the music at the current volume, then resets both wall-clock anchors so
	 * currentTime extrapolation starts from now.
	 */
	private void restartMusic() {
		MainCanvas.music.rewind();
		MainCanvas.music.start(MainCanvas.volume);
		nowMillis = System.currentTimeMillis();
		lastSyncMillis = System.currentTimeMillis();
	}

	/**
	 * Stops any previous music, starts the song's MIDI file, then reads the chart from the .vos
	 * resource into noteTimes and noteLanes and sets up timing and the note windows for both
	 * sides.
	 */
	private void loadSong() {
		combo = 0;
		perfectCount = 0;
		goodCount = 0;
		missCount = 0;
		if (MainCanvas.music != null) {
			MainCanvas.music.stop();
			MainCanvas.music.close();
			MainCanvas.music = null;
		}
		MainCanvas.music = new MusicPlayer(MainCanvas.midPath + MainCanvas.songIds[MainCanvas.selectedSong] + ".mid", "audio/midi", 1, 0);
		MainCanvas.music.play();
		byte[] data = readSongData("/" + MainCanvas.songIds[MainCanvas.selectedSong] + ".vos");
		int offset = 0;
		offset++;
		offset++;
		offset++;
		offset++;
		// Bytes 0..3 form a big-endian value, but the tempo used for timing comes from
		// MainCanvas.songTempos for the selected song.
		tempoBpm = data[3] << 0 & 0xFF | data[2] << 8 & 0xFF00 | data[1] << 16 & 0xFF0000 | data[0] << 24 & 0xFF000000;
		tempoBpm = MainCanvas.songTempos[MainCanvas.selectedSong];
		System.out.println("===" + tempoBpm + "||" + MainCanvas.selectedSong);
		offset++;
		offset++;
		offset++;
		offset++;
		// Bytes 4..7 are a little-endian count; the number of entries read is that count minus 5.
		noteTotal = data[4] << 0 & 0xFF | data[5] << 8 & 0xFF00 | data[6] << 16 & 0xFF0000 | data[7] << 24 & 0xFF000000;
		noteTotal -= 5;
		Logger.println("Song Node Count ====== " + noteTotal);
		noteTimes = new long[noteTotal];
		noteLanes = new byte[noteTotal];
		noteCountAlt = noteTotal;
		opponentNoteTimes = new long[noteTotal];
		opponentNoteLanes = new byte[noteTotal];
		// Folds the chart's lane byte onto screen lanes: remainder 0..4 maps to 0,2,4,1,3, so the
		// modulo-3 modes only use lanes 0, 2 and 4.
		int[] laneMap = new int[] { 0, 2, 4, 1, 3 };
		if (mode == 3 || mode == 1) {
			for (int i = 0; i < noteTotal; i++) {
				noteTimes[i] = Long.MAX_VALUE;
			}
		}
		// Entries start 30 bytes after the 8-byte header, at offset 38. Each entry is 6 bytes: a
		// 4-byte little-endian time, one lane byte and one skipped byte.
		offset += 30;
		int read = 0;
		int slot = 0;
		while (read < noteTotal) {
			noteTimes[slot] = data[offset++] << 0 & 0xFF | data[offset++] << 8 & 0xFF00 | data[offset++] << 16 & 0xFF0000
					| data[offset++] << 24 & 0xFF000000;
			// Tracing reads 0 to 4 in modes 3 and 1 writes slots 0, 1, 1, 2, 2, so entries 0, 2
			// and 4 remain and the rest of the arrays keeps Long.MAX_VALUE.
			noteLanes[slot] = (byte) laneMap[data[offset++] % (mode != 3 && mode != 2 ? 5 : 3)];
			offset++;
			// in these modes every second entry overwrites the previous one
			if ((mode == 3 || mode == 1) && read % 2 == 1) {
				slot--;
			}
			read++;
			slot++;
		}
		// The opponent side is given the same arrays, not a copy, so both players see identical
		// note timing.
		opponentNoteTimes = noteTimes;
		opponentNoteLanes = noteLanes;
		int speed = speedFactor * baseSpeed;
		beatIndex = 0;
		beatIndexB = 0;
		songDuration = MainCanvas.music.player.getDuration();
		songPosition = MainCanvas.music.player.getMediaTime() / 1000L;
		lastPosition = songPosition + 1L;
		// Integer division, so a tempo that does not divide 60000 is rounded down; 0 would throw.
		beatMs = 60000 / tempoBpm;
		scrollSpeed = speed;
		hitWindow = 200;
		noteDone = new boolean[noteTotal];
		for (int i = 0; i < noteTotal; i++) {
			noteDone[i] = false;
		}
		noteCursor = 0;
		visibleNotes = 32;
		noteX = new int[visibleNotes];
		noteY = new int[visibleNotes];
		noteVisible = new boolean[visibleNotes];
		noteWindowStart = 0;
		noteWindowSize = 32;
		opponentNoteX = new int[noteWindowSize];
		opponentNoteY = new int[noteWindowSize];
		opponentNoteVisible = new boolean[noteWindowSize];
		opponentNoteDone = new boolean[noteTotal];
		for (int i = 0; i < noteTotal; i++) {
			opponentNoteDone[i] = false;
		}
		noteXStart[0] = 81;
		noteXStart[1] = 101;
		noteXStart[2] = 120;
		noteXStart[3] = 139;
		noteXStart[4] = 155;
		opponentNoteXStart[0] = 81;
		opponentNoteXStart[1] = 101;
		opponentNoteXStart[2] = 120;
		opponentNoteXStart[3] = 139;
		opponentNoteXStart[4] = 155;
		for (int i = 0; i < 5; i++) {
			noteYStart[i] = 278;
			laneEffectTicks[i] = 10;
			opponentNoteYStart[i] = 270;
			opponentLaneEffectTicks[i] = 10;
		}
		System.out.println("|||||" + songDuration);
	}

	/**
	 * Reads a chart from the vos.pak archive: a 4-byte little-endian length, then that many bytes.
	 * An IOException is caught, and the method returns whatever data holds at that point.
	 */
	private static byte[] readSongData(String name) {
		System.out.println("歌曲名字=" + name);
		byte[] data = null;
		ResourceArchive archive = new ResourceArchive("/pak_240/vos.pak");
		try {
			InputStream stream = archive.openStream(name);
			DataInputStream input = new DataInputStream(stream);
			data = new byte[4];
			input.readFully(data);
			// The buffer is replaced by one sized from the length prefix; for example prefix bytes
			// 0x10,0,0,0 give a 16-byte chart.
			data = new byte[data[0] << 0 & 0xFF | data[1] << 8 & 0xFF00 | data[2] << 16 & 0xFF0000 | data[3] << 24 & 0xFF000000];
			input.readFully(data);
			input.close();
		} catch (IOException e) {
		}
		return data;
	}

	/**
	 * Versus play tick: reads lane input, advances the song clock and beat effects, moves the
	 * opponent's notes, judges the player's notes, then updates combo, life flags, animations and
	 * the intro sweep.
	 */
	private void updateGameplayTick() {
		// The opponent pass below raises MainCanvas.opIndex. On the next tick that difference
		// triggers one replayNextOp call, and opCounter catches up.
		if (MainCanvas.opIndex > MainCanvas.opCounter) {
			XMIDlet.screen.replayNextOp();
			MainCanvas.opCounter = MainCanvas.opIndex;
		}
		if (feverGauge == 0) {
			autoPlay = false;
			if (gaugeFull && feverPhase == 2) {
				feverPhase = 0;
				gaugeFull = false;
				feverActive = false;
			}
		}
		if (autoPlayEnabled) {
			autoPlay = true;
		} else {
			autoPlay = false;
		}
		// lanePressed is true only on the tick a key goes down and is consumed by a hit;
		// laneActive stays true until release and drives the lane lights. With auto-play, both are
		// cleared here and set from the chart below.
		for (int lane = 0; lane < 5; lane++) {
			lanePressed[lane] = false;
			if (autoPlay) {
				laneActive[lane] = false;
			} else {
				if (MainCanvas.isKeyPressed(laneKeyMask[lane]) && laneKeyMask[lane] != 1) {
					lanePressed[lane] = true;
					laneActive[lane] = true;
				}
				if (MainCanvas.isKeyReleased(laneKeyMask[lane])) {
					laneActive[lane] = false;
				}
			}
		}
		nowMillis = System.currentTimeMillis();
		// The clock resyncs to songPosition when it changes. Otherwise it adds wall time since the
		// last sync, or one frameDelay when no time has passed, so notes keep moving between
		// position updates.
		if (MainCanvas.music.isPlaying()) {
			if (songPosition == lastPosition) {
				if (nowMillis == lastSyncMillis) {
					currentTime = lastPosition + XMIDlet.frameDelay;
				} else {
					currentTime = lastPosition + nowMillis - lastSyncMillis;
				}
			} else {
				currentTime = songPosition;
				lastPosition = songPosition;
				lastSyncMillis = nowMillis;
			}
			// One beat is counted per tick even if several have passed, and each beat re-rolls
			// laneShake and updates elapsedSeconds.
			if (currentTime > beatIndex * beatMs) {
				++beatIndex;
				elapsedSeconds = (int) (currentTime / 1000L);
				for (int i = laneShake.length - 1; i >= 0; i--) {
					laneShake[i] = Math.abs(MainCanvas.random.nextInt() % 100);
				}
			}
			if (currentTime > beatIndexB * beatMs) {
				++beatIndexB;
				elapsedSeconds = (int) (currentTime / 1000L);
				for (int i = laneJitter.length - 1; i >= 0; i--) {
					laneJitter[i] = Math.abs(MainCanvas.random.nextInt() % 100);
				}
			}
		}
		for (int i = laneShake.length - 1; i >= 0; i--) {
			if (laneShake[i] - 5 > 0) {
				laneShake[i] -= 4;
			}
		}
		for (int i = laneJitter.length - 1; i >= 0; i--) {
			if (laneJitter[i] - 5 > 0) {
				laneJitter[i] -= 4;
			}
		}
		int opponentPassed = 0;
		// Opponent notes have no input here: each undone note in the window is positioned like the
		// player's and counted as passed once it is more than 100 ms late, which resets the
		// opponent judgement label and raises opIndex.
		for (int note = noteWindowStart; note < noteWindowStart + noteWindowSize; note++) {
			if (!opponentNoteDone[note]) {
				opponentNoteX[note - noteWindowStart] = opponentNoteXStart[opponentNoteLanes[note]];
				opponentNoteY[note - noteWindowStart] = opponentNoteYStart[opponentNoteLanes[note]]
						- (int) ((opponentNoteTimes[note] - currentTime) * speedFactor * baseSpeed / 1000L);
				if (opponentNoteY[note - noteWindowStart] >= 0 && opponentNoteY[note - noteWindowStart] <= 320) {
					opponentNoteVisible[note - noteWindowStart] = true;
				} else {
					opponentNoteVisible[note - noteWindowStart] = false;
				}
				if (currentTime - opponentNoteTimes[note] > 100L || opponentNoteTimes[note] - currentTime > 100L
						&& opponentLanePressed[opponentNoteLanes[note]] && opponentNoteTimes[note] - currentTime < 100L) {
					opponentNoteVisible[note - noteWindowStart] = false;
					opponentLaneEffectTicks[opponentNoteLanes[note]] = -1;
					opponentFlashTicks = 0;
					opponentMissed = true;
					opEffectStep = 0;
					MainCanvas.opIndex++;
					opponentPassed++;
				}
			} else {
				opponentNoteVisible[note - noteWindowStart] = false;
			}
		}
		// Near the chart's end the window shrinks by the same count it moves, so start plus size
		// stays unchanged instead of running past noteTotal.
		if (noteWindowStart + opponentPassed <= noteTotal - noteWindowSize) {
			noteWindowStart += opponentPassed;
		} else {
			noteWindowSize -= opponentPassed;
			noteWindowStart += opponentPassed;
		}
		int passed = 0;
		// The loop uses window slots note - noteCursor and also stops at noteTotal. The cursor is
		// only moved after the loop, so slot numbers stay fixed during it.
		for (int note = noteCursor; note < noteCursor + visibleNotes && note != noteTotal; note++) {
			if (autoPlay) {
				// In auto-play, presses are driven by the chart: a lane counts as
				// pressed while a note lies within half the hit window.
				if (Math.abs(currentTime - noteTimes[note]) < hitWindow >> 1) {
					lanePressed[noteLanes[note]] = true;
					laneActive[noteLanes[note]] = true;
				} else {
					lanePressed[noteLanes[note]] = false;
					laneActive[noteLanes[note]] = false;
				}
			}
			if (!noteDone[note]) {
				noteX[note - noteCursor] = noteXStart[noteLanes[note]];
				noteY[note - noteCursor] = noteYStart[noteLanes[note]]
						- (int) ((noteTimes[note] - currentTime) * speedFactor * baseSpeed / 1000L);
				if (noteY[note - noteCursor] >= 0 && noteY[note - noteCursor] <= 320) {
					noteVisible[note - noteCursor] = true;
				} else {
					noteVisible[note - noteCursor] = false;
				}
				// A hit needs a press this tick within 200 ms of the note; clearing the press
				// means one key press can hit only one note.
				if (Math.abs(currentTime - noteTimes[note]) < hitWindow && lanePressed[noteLanes[note]]) {
					lanePressed[noteLanes[note]] = false;
					noteDone[note] = true;
					laneEffectTicks[noteLanes[note]] = -1;
					passed++;
					effectStep = 0;
					hitFlag = false;
					comboBounce = 0;
					comboSpread = 0;
					comboRise = 0;
					opponentComboBounce = 0;
					opponentComboSpread = 0;
					opponentComboRise = 0;
					// Each hit adds 2 life below 110 and restarts the shared hit animation; the
					// lane's effect counter is set to -1 so drawing shows it from frame 0.
					if (life < 110) {
						life += 2;
					}
					hitSprite.sequenceFrame = 0;
					// The gauge rises by one per hit; a hit at gaugeMax sets gaugeFull and
					// gaugeJustFull, which arms fever for updateBonusWindow.
					if (!gaugeFull) {
						if (gauge >= gaugeMax) {
							gaugeFull = true;
							gaugeJustFull = true;
							gauge = gaugeMax;
						} else {
							gauge++;
						}
					}
					if (Math.abs(currentTime - noteTimes[note]) < hitWindow >> 1) {
						hitType = 0;
						// A perfect scores basePoints plus combo * (combo / 5), and a good a
						// quarter of basePoints plus the same bonus; with combo 12, a perfect adds
						// 20 + 12 * 2 = 44 and a good 5 + 24 = 29. The score is capped at
						// 999999999.
						if (score + 20 * combo < 999999999) {
							score += basePoints + combo * (combo / 5);
						} else {
							score = 999999999;
						}
						perfectCount++;
						if (!MainCanvas.recordingDisabled) {
							MainCanvas.currentOp.setValue(hitType);
							MainCanvas.recordOp(MainCanvas.currentOp);
						}
					} else {
						hitType = 1;
						if (score + 10 * combo < 999999999) {
							score += basePoints / 4 + combo * (combo / 5);
						} else {
							score = 999999999;
						}
						goodCount++;
						if (!MainCanvas.recordingDisabled) {
							MainCanvas.currentOp.setValue(hitType);
							MainCanvas.recordOp(MainCanvas.currentOp);
						}
					}
					// During fever, each hit adds a level-based bonus to the combo instead of 1: 2
					// for levels 2-3, 3 for 4-5, 4 for 6-7, 5 for 8-9, and 2 otherwise.
					if (feverActive) {
						int bonus = 2;
						switch (Player.level) {
						case 2:
						case 3:
							bonus = 2;
							break;
						case 4:
						case 5:
							bonus = 3;
							break;
						case 6:
						case 7:
							bonus = 4;
							break;
						case 8:
						case 9:
							bonus = 5;
							break;
						default:
							break;
						}
						combo += bonus;
					} else {
						combo++;
					}
				}
				// A miss is a note more than 200 ms late, or a press 200 to 250 ms early on that
				// lane. The hit check runs first and consumes a press, so the early case only sees
				// presses that hit nothing.
				if (currentTime - noteTimes[note] > hitWindow || noteTimes[note] - currentTime > hitWindow
						&& lanePressed[noteLanes[note]] && noteTimes[note] - currentTime < 250L) {
					noteDone[note] = true;
					noteVisible[note - noteCursor] = false;
					passed++;
					// Outside a full gauge, each miss removes 2, with 1 dropping to 0 and never
					// below zero.
					if (!gaugeFull) {
						if (gauge <= 0) {
							gauge = 0;
						} else if (gauge == 1) {
							gauge--;
						} else {
							gauge -= 2;
						}
					}
					effectStep = 0;
					comboBounce = 0;
					comboSpread = 0;
					comboRise = 0;
					opponentComboBounce = 0;
					opponentComboSpread = 0;
					opponentComboRise = 0;
					hitFlag = false;
					hitType = 2;
					if (!MainCanvas.recordingDisabled) {
						MainCanvas.currentOp.setValue((byte) 2);
						MainCanvas.recordOp(MainCanvas.currentOp);
					}
					combo = 0;
					if (lanePressed[noteLanes[note]]) {
						shakeIndex = 0;
					}
					// Above 20 life, a miss costs 6; at 20 or below it drops straight to 0, which
					// triggers the game-over fade in update. For example, 21 becomes 15 and 20
					// becomes 0.
					if (life > 0) {
						life = life - 20 > 0 ? life - 6 : 0;
					}
					missCount++;
				}
			} else {
				noteVisible[note - noteCursor] = false;
			}
		}
		// Moves the window only after all judgements, since the loop indexes noteX and noteY
		// relative to the old cursor.
		advanceCursor(passed);
		if (maxCombo < combo) {
			maxCombo = combo;
		}
		if (life <= 35) {
			lifeLow = true;
		} else {
			lifeLow = false;
		}
		if (MainCanvas.health <= 35) {
			opponentLifeLow = true;
		} else {
			opponentLifeLow = false;
		}
		if (hitSprite != null) {
			hitSprite.update();
		}
		if (opponentHitSprite != null) {
			opponentHitSprite.update();
		}
		switch (feverPhase) {
		case 0:
		case 1:
			if (gaugeFull) {
				feverPhase = (byte) (feverPhase == 0 ? 1 : 0);
			}
			break;
		default:
			break;
		}
		// The intro shows one entry per two ticks; (ticks >> 1) % 13 reaches 12, past the 12
		// entries, at tick 24, which ends the sweep and resets it.
		if (introActive) {
			introTicks++;
			introFrame = (introTicks >> 1) % (introSequence.length + 1);
			if (introFrame > introSequence.length - 1) {
				introActive = false;
				introTicks = 0;
				introFrame = 0;
			}
		}
	}

	/**
	 * The cursor only moves over a leading run of done notes: a note that is still pending holds
	 * the window even if later notes were judged. Near the end the visible count shrinks instead.
	 */
	private void advanceCursor(int passed) {
		// If the window can move by passed and still fit inside noteTotal, its length stays 32.
		// Otherwise cursor and length change by the same count, so with noteTotal 40, cursor 8 and
		// length 32, advancing 3 gives cursor 11 and length 29.
		if (noteCursor + passed <= noteTotal - visibleNotes) {
			for (int note = noteCursor; note < noteCursor + visibleNotes && noteDone[note]; note++) {
				noteCursor++;
			}
		} else {
			int advanced = 0;
			for (int note = noteCursor; note < noteCursor + visibleNotes && note < noteTotal && noteDone[note]; note++) {
				advanced++;
				noteCursor++;
			}
			visibleNotes -= advanced;
		}
	}

	/**
	 * Single-player tick: the same input, clock and judging as the versus tick, without the
	 * opponent window or replay.
	 */
	private void updateGameplayTickSimple() {
		if (feverGauge == 0) {
			autoPlay = false;
			if (gaugeFull && feverPhase == 2) {
				feverPhase = 0;
				gaugeFull = false;
			}
		}
		if (autoPlayEnabled) {
			autoPlay = true;
		} else {
			autoPlay = false;
		}
		for (int lane = 0; lane < 5; lane++) {
			lanePressed[lane] = false;
			if (autoPlay) {
				laneActive[lane] = false;
			} else {
				if (MainCanvas.isKeyPressed(laneKeyMask[lane]) && laneKeyMask[lane] != 1) {
					lanePressed[lane] = true;
					laneActive[lane] = true;
				}
				// Unlike the versus tick, releases are also ignored for mask 1, so a lane with key
				// number 0 never toggles laneActive from input.
				if (MainCanvas.isKeyReleased(laneKeyMask[lane]) && laneKeyMask[lane] != 1) {
					laneActive[lane] = false;
				}
			}
		}
		nowMillis = System.currentTimeMillis();
		if (MainCanvas.music.isPlaying()) {
			if (songPosition == lastPosition) {
				if (nowMillis == lastSyncMillis) {
					currentTime = lastPosition + XMIDlet.frameDelay;
				} else {
					currentTime = lastPosition + nowMillis - lastSyncMillis;
				}
			} else {
				currentTime = songPosition;
				lastPosition = songPosition;
				lastSyncMillis = nowMillis;
			}
			if (currentTime > beatIndex * beatMs) {
				++beatIndex;
				elapsedSeconds = (int) (currentTime / 1000L);
				for (int i = laneShake.length - 1; i >= 0; i--) {
					laneShake[i] = Math.abs(MainCanvas.random.nextInt() % 100);
				}
			}
		}
		for (int i = laneShake.length - 1; i >= 0; i--) {
			if (laneShake[i] - 5 > 0) {
				laneShake[i] -= 4;
			}
		}
		int passed = 0;
		// The loop has no noteTotal check; it relies on advanceCursor keeping noteCursor +
		// visibleNotes within the chart.
		for (int note = noteCursor; note < noteCursor + visibleNotes; note++) {
			if (autoPlay) {
				if (Math.abs(currentTime - noteTimes[note]) < hitWindow >> 1) {
					lanePressed[noteLanes[note]] = true;
					laneActive[noteLanes[note]] = true;
				} else {
					lanePressed[noteLanes[note]] = false;
					laneActive[noteLanes[note]] = false;
				}
			}
			if (!noteDone[note]) {
				noteX[note - noteCursor] = noteXStart[noteLanes[note]];
				noteY[note - noteCursor] = noteYStart[noteLanes[note]]
						- (int) ((noteTimes[note] - currentTime) * speedFactor * baseSpeed / 1000L);
				if (noteY[note - noteCursor] >= 0 && noteY[note - noteCursor] <= 320) {
					noteVisible[note - noteCursor] = true;
				} else {
					noteVisible[note - noteCursor] = false;
				}
				if (Math.abs(currentTime - noteTimes[note]) < hitWindow && lanePressed[noteLanes[note]]) {
					lanePressed[noteLanes[note]] = false;
					noteDone[note] = true;
					laneEffectTicks[noteLanes[note]] = -1;
					passed++;
					effectStep = 0;
					hitFlag = false;
					comboBounce = 0;
					comboSpread = 0;
					comboRise = 0;
					if (life < 110) {
						life += 2;
					}
					hitSprite.sequenceFrame = 0;
					if (!gaugeFull) {
						if (gauge >= gaugeMax) {
							gaugeFull = true;
							gaugeJustFull = true;
							gauge = gaugeMax;
						} else {
							gauge++;
						}
					}
					if (Math.abs(currentTime - noteTimes[note]) < hitWindow >> 1) {
						hitType = 0;
						if (score + 20 * combo < 999999999) {
							score += basePoints + combo * (combo / 5);
						} else {
							score = 999999999;
						}
						perfectCount++;
						if (!MainCanvas.recordingDisabled) {
							MainCanvas.currentOp.setValue(hitType);
							MainCanvas.recordOp(MainCanvas.currentOp);
							System.out.println("=" + hitType);
						}
					} else {
						hitType = 1;
						if (score + 10 * combo < 999999999) {
							score += basePoints / 4 + combo * (combo / 5);
						} else {
							score = 999999999;
						}
						goodCount++;
						if (!MainCanvas.recordingDisabled) {
							MainCanvas.currentOp.setValue(hitType);
							MainCanvas.recordOp(MainCanvas.currentOp);
							System.out.println("=" + hitType);
						}
					}
					if (feverActive) {
						int bonus = 2;
						switch (Player.level) {
						case 2:
						case 3:
							bonus = 2;
							break;
						case 4:
						case 5:
							bonus = 3;
							break;
						case 6:
						case 7:
							bonus = 4;
							break;
						case 8:
						case 9:
							bonus = 5;
							break;
						default:
							break;
						}
						combo += bonus;
					} else {
						combo++;
					}
				}
				if (currentTime - noteTimes[note] > hitWindow || noteTimes[note] - currentTime > hitWindow
						&& lanePressed[noteLanes[note]] && noteTimes[note] - currentTime < 250L) {
					noteDone[note] = true;
					noteVisible[note - noteCursor] = false;
					passed++;
					if (!gaugeFull) {
						if (gauge <= 0) {
							gauge = 0;
						} else if (gauge == 1) {
							gauge--;
						} else {
							gauge -= 2;
						}
					}
					effectStep = 0;
					comboBounce = 0;
					comboSpread = 0;
					comboRise = 0;
					hitFlag = false;
					hitType = 2;
					if (!MainCanvas.recordingDisabled) {
						MainCanvas.currentOp.setValue(hitType);
						MainCanvas.recordOp(MainCanvas.currentOp);
						System.out.println("=" + hitType);
					}
					combo = 0;
					if (lanePressed[noteLanes[note]]) {
						shakeIndex = 0;
					}
					if (life > 0) {
						life = life - 20 > 0 ? life - 6 : 0;
					}
					// After a miss, already-hit notes directly behind it in the window each add to
					// the combo again (with the fever bonus) and record op 6.
					missCount++;
					// notes already hit right behind the missed one still count towards the combo
					for (int next = note + 1; next < noteCursor + visibleNotes && next < noteTotal && noteDone[next]; next++) {
						if (!MainCanvas.recordingDisabled) {
							MainCanvas.currentOp.setValue((byte) 6);
							MainCanvas.recordOp(MainCanvas.currentOp);
							System.out.println("==6");
						}
						if (feverActive) {
							int bonus = 2;
							switch (Player.level) {
							case 2:
							case 3:
								bonus = 2;
								break;
							case 4:
							case 5:
								bonus = 3;
								break;
							case 6:
							case 7:
								bonus = 4;
								break;
							case 8:
							case 9:
								bonus = 5;
								break;
							default:
								break;
							}
							combo += bonus;
						} else {
							combo++;
						}
					}
				}
			} else {
				noteVisible[note - noteCursor] = false;
			}
		}
		advanceCursor(passed);
		if (maxCombo < combo) {
			maxCombo = combo;
		}
		if (life <= 35) {
			lifeLow = true;
		} else {
			lifeLow = false;
		}
		if (hitSprite != null) {
			hitSprite.update();
		}
		switch (feverPhase) {
		case 0:
		case 1:
			if (gaugeFull) {
				feverPhase = (byte) (feverPhase == 0 ? 1 : 0);
			}
			break;
		default:
			break;
		}
		if (introActive) {
			introTicks++;
			introFrame = (introTicks >> 1) % (introSequence.length + 1);
			if (introFrame > introSequence.length - 1) {
				introActive = false;
				introTicks = 0;
				introFrame = 0;
			}
		}
	}

	/**
	 * Draws the player's notes, key hints, hit effects, judgement label, combo counter and fever
	 * multiplier, then the opponent's judgement, combo and multiplier, and both scrolling
	 * nicknames in the versus layout.
	 */
	private void drawNotesAndHud(Graphics g) {
		if (feverPhase == 2) {
			blinkNotes = !blinkNotes;
		} else {
			blinkNotes = false;
		}
		int sprite = 0;
		// Slots are drawn from last to first, so earlier notes, which lie lower on screen, are
		// painted on top of later ones. Only notes below y 155 and above 290 are drawn.
		for (int slot = visibleNotes - 1; slot >= 0; slot--) {
			if (noteVisible[slot] && noteY[slot] > 155) {
				int offset = 0;
				// A note's start x identifies its lane. Outer lanes drift sideways as they descend
				// by (y - 155) * 100 divided by RangeUtil.span of that lane's bounds, and the
				// centre lane stays straight.
				switch (noteX[slot]) {
				case 81: {
					int span = RangeUtil.span(laneTrackBounds[0][0], laneTrackBounds[0][1], laneTrackBounds[0][2], laneTrackBounds[0][3]);
					offset = (noteY[slot] - 155) * 100 / span;
					sprite = 0;
					break;
				}
				case 101: {
					int span = RangeUtil.span(laneTrackBounds[1][0], laneTrackBounds[1][1], laneTrackBounds[1][2], laneTrackBounds[1][3]);
					offset = (noteY[slot] - 155) * 100 / span;
					sprite = 1;
					break;
				}
				case 120:
					offset = 0;
					sprite = 2;
					break;
				case 139: {
					int span = RangeUtil.span(laneTrackBounds[3][0], laneTrackBounds[3][1], laneTrackBounds[3][2], laneTrackBounds[3][3]);
					offset = (noteY[slot] - 155) * 100 / span;
					sprite = 3;
					break;
				}
				case 155: {
					int span = RangeUtil.span(laneTrackBounds[4][0], laneTrackBounds[4][1], laneTrackBounds[4][2], laneTrackBounds[4][3]);
					offset = (noteY[slot] - 155) * 100 / span;
					sprite = 4;
					break;
				}
				default:
					break;
				}
				// Note images are strips of five size rows, since noteImageHeight is a fifth of
				// the height. The row comes from noteSizeYThresholds; a note at y 160 uses row 0.
				int size = 0;
				for (int t = noteSizeYThresholds.length - 1; t >= 0; t--) {
					if (noteY[slot] >= noteSizeYThresholds[t]) {
						size = t;
						break;
					}
				}
				if (noteImages.length == 1) {
					sprite = 0;
				}
				int drawX = noteX[slot] + offset - noteImageWidth / 2;
				if (noteY[slot] < 290) {
					if (blinkNotes) {
						if (sprite == 2) {
							SpriteDrawer.draw(g, noteImages[5], drawX, noteY[slot], size, noteImageWidth, noteImageHeight);
							continue;
						}
						SpriteDrawer.draw(g, noteImages[mirroredNoteIndex[sprite]], 0, size * noteImageHeight, noteImageWidth,
								noteImageHeight, Sprite.TRANS_MIRROR, drawX, noteY[slot]);
						continue;
					}
					SpriteDrawer.draw(g, noteImages[sprite], drawX, noteY[slot], size, noteImageWidth, noteImageHeight);
				}
			}
		}
		// Key-number hints bob for the first 20 seconds. In modes 2 and 3, lanes 1 and 3 are
		// skipped because those lanes are not played.
		if (elapsedSeconds < 20) {
			for (int lane = 0; lane < laneOrder.length; lane++) {
				if (mode != 2 && mode != 3 || lane != 1 && lane != 3) {
					SpriteDrawer.draw(g, keyNumberImage, laneXPositions[0] - 4 + lane * (keyNumberWidth + 37),
							270 - bounceOffsets[(MainCanvas.frameCount >> 2) % bounceOffsets.length], lane, keyNumberWidth,
							keyNumberHeight);
				}
			}
		}
		// A hit sets the lane's counter to -1, and each draw raises it, so the shared hit
		// animation shows at that lane for sequenceLength + 1 draws. Lanes 3 and 4 mirror the x of
		// lanes 1 and 0.
		for (int lane = 4; lane >= 0; lane--) {
			if (++laneEffectTicks[lane] < hitSprite.sequenceLength + 1) {
				int effectX;
				if (lane < 2) {
					effectX = hitEffectX[lane];
				} else if (lane == 2) {
					effectX = 112;
				} else {
					effectX = 240 - hitEffectX[lane % 2] - 18;
				}
				hitSprite.draw(g, effectX, 281);
			}
		}
		// These counters restart at 0 on every judgement and ease up to 3, 4 and 6, giving the
		// combo digits a short bounce and spread after each note.
		if (comboBounce < 3) {
			comboBounce++;
		}
		if (comboRise < 4) {
			comboRise++;
		}
		if (comboSpread < 6) {
			comboSpread += 2;
		}
		// The label image holds two frames stacked, so half its height is passed, and
		// judgeFrameSequence picks the frame for each of the 13 steps.
		if (effectStep < judgeFrameSequence.length) {
			int frame = judgeFrameSequence[effectStep];
			effectStep++;
			Image judgeImage = null;
			int width = 0;
			int height = 0;
			switch (hitType) {
			case 0:
				judgeImage = perfectImage;
				width = perfectWidth;
				height = perfectHeight;
				break;
			case 1:
				judgeImage = goodImage;
				width = goodWidth;
				height = goodHeight;
				break;
			case 2:
				judgeImage = missImage;
				width = missWidth;
				height = missHeight;
				break;
			default:
				break;
			}
			SpriteDrawer.draw(g, judgeImage, 240 - width - 3, judgeY, frame, width, height >> 1);
		}
		int digitW = numberImage.getWidth() / 10;
		int comboY = 177;
		int comboX = 5;
		int digitY = comboY - 3 + 2;
		int digitX = comboX + continueHitImage.getWidth() / 2 - 7;
		int height = numberImage.getHeight();
		int ones = combo % 10;
		int tens = combo / 10 % 10;
		int hundreds = combo / 100 % 10;
		int thousands = combo / 1000 % 10;
		// A combo shows from 2 upward. Digits are placed around digitX with gaps that narrow as
		// comboBounce rises; four-digit combos also use comboSpread.
		if (combo > 1) {
			g.drawImage(continueHitImage, comboX, comboY + comboRise - 4, 0);
			if (combo < 10) {
				drawNumber(g, numberImage, ones, digitX, digitY + height - comboBounce + 1);
			} else if (combo < 100) {
				drawNumber(g, numberImage, ones, digitX - comboBounce + digitW / 2 + 3, digitY + height);
				drawNumber(g, numberImage, tens, digitX + comboBounce - digitW / 2 - 3, digitY + height);
			} else if (combo < 1000) {
				drawNumber(g, numberImage, ones, digitX - comboBounce + 3 + digitW, digitY + height);
				drawNumber(g, numberImage, tens, digitX, digitY + height);
				drawNumber(g, numberImage, hundreds, digitX + comboBounce - digitW - 3, digitY + height);
			} else if (combo >= 1000) {
				drawNumber(g, numberImage, ones, digitX - comboBounce + digitW + digitW / 2 + 7 - comboSpread, digitY + height);
				drawNumber(g, numberImage, tens, digitX - comboBounce + digitW / 2 + 3, digitY + height);
				drawNumber(g, numberImage, hundreds, digitX + comboBounce - digitW / 2 - 3, digitY + height);
				drawNumber(g, numberImage, thousands, digitX + comboBounce - digitW - digitW / 2 - 7 + comboSpread, digitY + height);
			}
		}
		// During fever the multiplier plays sequence 0 once, then sequence 1 for nine more passes,
		// and stops after the tenth pass until fever ends and resets it.
		if (feverActive && !multiplierDone) {
			if (multiplierSprite.sequenceFrame == multiplierSprite.sequenceLength - 1) {
				multiplierTicks++;
				multiplierSprite.sequenceFrame = 0;
			}
			switch (multiplierTicks) {
			case 0:
				multiplierSprite.setSequenceIndex(0);
				break;
			default:
				if (multiplierTicks > 9) {
					multiplierDone = true;
					break;
				}
				multiplierSprite.setSequenceIndex(1);
				break;
			}
			multiplierSprite.ticksPerFrame = 1;
			multiplierSprite.draw(g, 110, 215);
			multiplierSprite.update();
		}
		if (!feverActive) {
			multiplierTicks = 0;
			multiplierSprite.sequenceFrame = 0;
			multiplierDone = false;
		}
		if (opponentComboBounce < 3) {
			opponentComboBounce++;
		}
		if (opponentComboRise < 4) {
			opponentComboRise++;
		}
		if (opponentComboSpread < 6) {
			opponentComboSpread += 2;
		}
		// The opponent's label uses MainCanvas.lastOpCode, 0 to 2 like hitType. Codes 3 and above,
		// such as fever ops, show no label.
		if (opEffectStep < judgeFrameSequence.length && MainCanvas.lastOpCode < 3) {
			int frame = judgeFrameSequence[opEffectStep];
			opEffectStep++;
			Image judgeImage = null;
			int width = 0;
			int judgeHeight = 0;
			switch (MainCanvas.lastOpCode) {
			case 0:
				judgeImage = perfectImage;
				width = perfectWidth;
				judgeHeight = perfectHeight;
				break;
			case 1:
				judgeImage = goodImage;
				width = goodWidth;
				judgeHeight = goodHeight;
				break;
			case 2:
				judgeImage = missImage;
				width = missWidth;
				judgeHeight = missHeight;
				break;
			default:
				break;
			}
			SpriteDrawer.draw(g, judgeImage, 240 - width - 3, opponentJudgeY, frame, width, judgeHeight >> 1);
		}
		int opponentComboY = 17;
		int opponentComboX = 5;
		int opponentDigitY = opponentComboY - 3 + 2;
		int opponentDigitX = opponentComboX + continueHitImage.getWidth() / 2 - 7;
		int opponentOnes = MainCanvas.comboCount % 10;
		int opponentTens = MainCanvas.comboCount / 10 % 10;
		int opponentHundreds = MainCanvas.comboCount / 100 % 10;
		int opponentThousands = MainCanvas.comboCount / 1000 % 10;
		if (MainCanvas.comboCount > 1) {
			g.setClip(0, 0, 240, 320);
			g.drawImage(continueHitImage, opponentComboX, opponentComboY + opponentComboRise - 4, 0);
			if (MainCanvas.comboCount < 10) {
				drawNumber(g, numberImage, opponentOnes, opponentDigitX, opponentDigitY + height - opponentComboBounce + 1);
			} else if (MainCanvas.comboCount < 100) {
				drawNumber(g, numberImage, opponentOnes, opponentDigitX - opponentComboBounce + digitW / 2 + 3, opponentDigitY + height);
				drawNumber(g, numberImage, opponentTens, opponentDigitX + opponentComboBounce - digitW / 2 - 3, opponentDigitY + height);
			} else if (MainCanvas.comboCount < 1000) {
				drawNumber(g, numberImage, opponentOnes, opponentDigitX - opponentComboBounce + 3 + digitW, opponentDigitY + height);
				drawNumber(g, numberImage, opponentTens, opponentDigitX, opponentDigitY + height);
				drawNumber(g, numberImage, opponentHundreds, opponentDigitX + opponentComboBounce - digitW - 3, opponentDigitY + height);
			} else if (MainCanvas.comboCount >= 1000) {
				drawNumber(g, numberImage, opponentOnes,
						opponentDigitX - opponentComboBounce + digitW + digitW / 2 + 7 - opponentComboSpread, opponentDigitY + height);
				drawNumber(g, numberImage, opponentTens, opponentDigitX - opponentComboBounce + digitW / 2 + 3, opponentDigitY + height);
				drawNumber(g, numberImage, opponentHundreds, opponentDigitX + opponentComboBounce - digitW / 2 - 3, opponentDigitY + height);
				drawNumber(g, numberImage, opponentThousands,
						opponentDigitX + opponentComboBounce - digitW - digitW / 2 - 7 + opponentComboSpread, opponentDigitY + height);
			}
		}
		if (opponentFeverActive && !opponentMultiplierDone) {
			if (opponentMultiplierSprite.sequenceFrame == opponentMultiplierSprite.sequenceLength - 1) {
				opponentMultiplierTicks++;
				opponentMultiplierSprite.sequenceFrame = 0;
			}
			switch (opponentMultiplierTicks) {
			case 0:
				opponentMultiplierSprite.setSequenceIndex(0);
				break;
			default:
				if (opponentMultiplierTicks > 9) {
					opponentMultiplierDone = true;
					break;
				}
				opponentMultiplierSprite.setSequenceIndex(1);
				break;
			}
			opponentMultiplierSprite.ticksPerFrame = 1;
			opponentMultiplierSprite.draw(g, 110, 55);
			opponentMultiplierSprite.update();
		}
		if (!opponentFeverActive) {
			opponentMultiplierTicks = 0;
			opponentMultiplierSprite.sequenceFrame = 0;
			opponentMultiplierDone = false;
		}
		// Names are clipped to the right 75 pixels and drawn at 240 minus the scroll. A name wider
		// than 75 pixels runs until the scroll passes its width plus 20, then runs back to 60 and
		// repeats; a shorter name slides in to its width plus 3 and stops.
		g.setClip(165, 0, 75, 320);
		if (GameData.oppUserInfo != null) {
			int length = GameData.oppUserInfo.nickName.length();
			if (SceneScreen.charWidth * length > 75) {
				if (opponentNameReturning) {
					opponentNameScroll--;
					if (opponentNameScroll < 60) {
						opponentNameReturning = false;
					}
				} else {
					opponentNameScroll++;
				}
				if (opponentNameScroll > SceneScreen.charWidth * length + 5 + 15 && !opponentNameReturning) {
					opponentNameReturning = true;
				}
			} else if (opponentNameScroll < SceneScreen.charWidth * length + 3) {
				opponentNameScroll++;
			}
			MainCanvas.drawOutlinedText(g, "" + GameData.oppUserInfo.nickName, 240 - opponentNameScroll, 20, 13120526, 16777215);
		} else {
			// Without opponent info, a fixed name is chosen by LobbyScreen.oppSlot. That index
			// must be 0 or 1.
			String name = new String[] { "名字长才够霸气", "小白兔爱吃胡萝卜" }[LobbyScreen.oppSlot];
			int length = name.length();
			if (SceneScreen.charWidth * length > 75) {
				if (opponentNameReturning) {
					opponentNameScroll--;
					if (opponentNameScroll < 60) {
						opponentNameReturning = false;
					}
				} else {
					opponentNameScroll++;
				}
				if (opponentNameScroll > SceneScreen.charWidth * length + 5 + 15 && !opponentNameReturning) {
					opponentNameReturning = true;
				}
			} else if (opponentNameScroll < SceneScreen.charWidth * length + 3) {
				opponentNameScroll++;
			}
			MainCanvas.drawOutlinedText(g, "" + name, 240 - opponentNameScroll, 20, 13120526, 16777215);
		}
		g.setClip(0, 0, 240, 320);
		g.setClip(165, 0, 75, 320);
		if (GameData.userInfo != null) {
			int length = GameData.userInfo.nickName.length();
			if (SceneScreen.charWidth * length > 75) {
				if (playerNameReturning) {
					playerNameScroll--;
					if (playerNameScroll < 60) {
						playerNameReturning = false;
					}
				} else {
					playerNameScroll++;
				}
				if (playerNameScroll > SceneScreen.charWidth * length + 5 + 15 && !playerNameReturning) {
					playerNameReturning = true;
				}
			} else if (playerNameScroll < SceneScreen.charWidth * length + 3) {
				playerNameScroll++;
			}
			MainCanvas.drawOutlinedText(g, "" + GameData.userInfo.nickName, 240 - playerNameScroll, 180, 13120526, 16777215);
		} else {
			String name = "测试玩家";
			int length = name.length();
			if (SceneScreen.charWidth * length > 75) {
				if (playerNameReturning) {
					playerNameScroll--;
					if (playerNameScroll < 60) {
						playerNameReturning = false;
					}
				} else {
					playerNameScroll++;
				}
				if (playerNameScroll > SceneScreen.charWidth * length + 5 + 15 && !playerNameReturning) {
					playerNameReturning = true;
				}
			} else if (playerNameScroll < SceneScreen.charWidth * length + 3) {
				playerNameScroll++;
			}
			MainCanvas.drawOutlinedText(g, "" + name, 240 - playerNameScroll, 180, 13120526, 16777215);
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Single-player version of the note and HUD drawing: the same notes, hints and hit effects,
	 * with the label and combo centred near the top and no opponent parts.
	 */
	private void drawNotesAndHudWide(Graphics g) {
		if (feverPhase == 2) {
			blinkNotes = !blinkNotes;
		} else {
			blinkNotes = false;
		}
		int sprite = 0;
		for (int slot = visibleNotes - 1; slot >= 0; slot--) {
			if (noteVisible[slot] && noteY[slot] > 155) {
				int offset = 0;
				switch (noteX[slot]) {
				case 81: {
					int span = RangeUtil.span(laneTrackBounds[0][0], laneTrackBounds[0][1], laneTrackBounds[0][2], laneTrackBounds[0][3]);
					offset = (noteY[slot] - 155) * 100 / span;
					sprite = 0;
					break;
				}
				case 101: {
					int span = RangeUtil.span(laneTrackBounds[1][0], laneTrackBounds[1][1], laneTrackBounds[1][2], laneTrackBounds[1][3]);
					offset = (noteY[slot] - 155) * 100 / span;
					sprite = 1;
					break;
				}
				case 120:
					offset = 0;
					sprite = 2;
					break;
				case 139: {
					int span = RangeUtil.span(laneTrackBounds[3][0], laneTrackBounds[3][1], laneTrackBounds[3][2], laneTrackBounds[3][3]);
					offset = (noteY[slot] - 155) * 100 / span;
					sprite = 3;
					break;
				}
				case 155: {
					int span = RangeUtil.span(laneTrackBounds[4][0], laneTrackBounds[4][1], laneTrackBounds[4][2], laneTrackBounds[4][3]);
					offset = (noteY[slot] - 155) * 100 / span;
					sprite = 4;
					break;
				}
				default:
					break;
				}
				int size = 0;
				for (int t = noteSizeYThresholds.length - 1; t >= 0; t--) {
					if (noteY[slot] >= noteSizeYThresholds[t]) {
						size = t;
						break;
					}
				}
				if (noteImages.length == 1) {
					sprite = 0;
				}
				int drawX = noteX[slot] + offset - noteImageWidth / 2;
				if (noteY[slot] < 290) {
					if (blinkNotes) {
						if (sprite == 2) {
							SpriteDrawer.draw(g, noteImages[5], drawX, noteY[slot], size, noteImageWidth, noteImageHeight);
							continue;
						}
						SpriteDrawer.draw(g, noteImages[mirroredNoteIndex[sprite]], 0, size * noteImageHeight, noteImageWidth,
								noteImageHeight, Sprite.TRANS_MIRROR, drawX, noteY[slot]);
						continue;
					}
					SpriteDrawer.draw(g, noteImages[sprite], drawX, noteY[slot], size, noteImageWidth, noteImageHeight);
				}
			}
		}
		if (elapsedSeconds < 20) {
			for (int lane = 0; lane < laneOrder.length; lane++) {
				if (mode != 2 && mode != 3 || lane != 1 && lane != 3) {
					SpriteDrawer.draw(g, keyNumberImage, laneXPositions[0] - 4 + lane * (keyNumberWidth + 37),
							270 - bounceOffsets[(MainCanvas.frameCount >> 2) % bounceOffsets.length], lane, keyNumberWidth,
							keyNumberHeight);
				}
			}
		}
		for (int lane = 4; lane >= 0; lane--) {
			if (++laneEffectTicks[lane] < hitSprite.sequenceLength + 1) {
				int effectX;
				if (lane < 2) {
					effectX = hitEffectX[lane];
				} else if (lane == 2) {
					effectX = 112;
				} else {
					effectX = 240 - hitEffectX[lane % 2] - 18;
				}
				hitSprite.draw(g, effectX, 281);
			}
		}
		if (comboBounce < 3) {
			comboBounce++;
		}
		if (comboRise < 4) {
			comboRise++;
		}
		if (comboSpread < 6) {
			comboSpread += 2;
		}
		if (effectStep < judgeFrameSequence.length) {
			int frame = judgeFrameSequence[effectStep];
			effectStep++;
			Image judgeImage = null;
			int width = 0;
			int height = 0;
			switch (hitType) {
			case 0:
				judgeImage = perfectImage;
				width = perfectWidth;
				height = perfectHeight;
				break;
			case 1:
				judgeImage = goodImage;
				width = goodWidth;
				height = goodHeight;
				break;
			case 2:
				judgeImage = missImage;
				width = missWidth;
				height = missHeight;
				break;
			default:
				break;
			}
			// Shift binds looser than minus, so 240 - width >> 1 is (240 - width) / 2, which
			// centres the label.
			SpriteDrawer.draw(g, judgeImage, 240 - width >> 1, 90, frame, width, height >> 1);
		}
		int digitW = numberImage.getWidth() / 10;
		int comboY = 35;
		int digitY = comboY - 15;
		int height = numberImage.getHeight();
		int ones = combo % 10;
		int tens = combo / 10 % 10;
		int hundreds = combo / 100 % 10;
		int thousands = combo / 1000 % 10;
		if (combo > 1) {
			// Digit positions are offset from the centred spot (240 - digitW) >> 1 the same way
			// the versus layout offsets them from digitX.
			g.drawImage(continueHitImage, 240 - continueHitImage.getWidth() >> 1, comboY + comboRise - 4, 0);
			if (combo < 10) {
				drawNumber(g, numberImage, ones, 240 - digitW >> 1, digitY + height - comboBounce + 1);
			} else if (combo < 100) {
				drawNumber(g, numberImage, ones, (240 - digitW >> 1) - comboBounce + digitW / 2 + 3, digitY + height);
				drawNumber(g, numberImage, tens, (240 - digitW >> 1) + comboBounce - digitW / 2 - 3, digitY + height);
			} else if (combo < 1000) {
				drawNumber(g, numberImage, ones, (240 + digitW >> 1) - comboBounce + 3, digitY + height);
				drawNumber(g, numberImage, tens, 240 - digitW >> 1, digitY + height);
				drawNumber(g, numberImage, hundreds, (240 - digitW >> 1) + comboBounce - digitW - 3, digitY + height);
			} else if (combo >= 1000) {
				drawNumber(g, numberImage, ones, (240 - digitW >> 1) - comboBounce + digitW + digitW / 2 + 7 - comboSpread, digitY + height);
				drawNumber(g, numberImage, tens, (240 - digitW >> 1) - comboBounce + digitW / 2 + 3, digitY + height);
				drawNumber(g, numberImage, hundreds, (240 - digitW >> 1) + comboBounce - digitW / 2 - 3, digitY + height);
				drawNumber(g, numberImage, thousands, (240 - digitW >> 1) + comboBounce - digitW - digitW / 2 - 7 + comboSpread, digitY + height);
			}
		}
		if (feverActive && !multiplierDone) {
			if (multiplierSprite.sequenceFrame == multiplierSprite.sequenceLength - 1) {
				multiplierTicks++;
				multiplierSprite.sequenceFrame = 0;
			}
			switch (multiplierTicks) {
			case 0:
				multiplierSprite.setSequenceIndex(0);
				break;
			default:
				if (multiplierTicks > 9) {
					multiplierDone = true;
					break;
				}
				multiplierSprite.setSequenceIndex(1);
				break;
			}
			multiplierSprite.ticksPerFrame = 1;
			multiplierSprite.draw(g, 110, 165);
			multiplierSprite.update();
		}
		if (!feverActive) {
			multiplierTicks = 0;
			multiplierSprite.sequenceFrame = 0;
			multiplierDone = false;
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws one digit from a strip of ten equal cells: the clip is one cell wide and the image is
	 * shifted left by digit * width. The digit must be 0..9, and the clip is left set for the
	 * caller to reset.
	 */
	public void drawNumber(Graphics g, Image sprite, int digit, int x, int y) {
		int width = sprite.getWidth() / 10;
		int height = sprite.getHeight();
		int[] offsets = new int[] { 0, width, width * 2, width * 3, width * 4, width * 5, width * 6, width * 7, width * 8, width * 9 };
		g.setClip(x, y, width, height);
		g.drawImage(sprite, x - offsets[digit], y, 0);
	}

	/**
	 * Draws the opponent's hit effects and notes 160 pixels higher in the upper half, plus the
	 * fire sprites for either side's fever.
	 */
	private void drawOpponentLanes(Graphics g) {
		if (opponentFeverActive) {
			opponentBlinkNotes = !opponentBlinkNotes;
		} else {
			opponentBlinkNotes = false;
		}
		int lift = 160;
		for (int lane = 4; lane >= 0; lane--) {
			// The opponent's lane counter is set to -1 by the pass in the versus tick.
			// opponentFlashTicks is shared by all lanes, so after each pass only the first four
			// light draws happen.
			if (++opponentLaneEffectTicks[lane] < opponentHitSprite.sequenceLength + 1) {
				if (opponentFlashTicks < 4) {
					opponentFlashTicks++;
					if (lane <= 2) {
						g.drawImage(hitBgLights[lane], laneXPositions[lane], 275 - lift, 36);
					} else {
						SpriteDrawer.draw(g, hitBgLights[lane % 2], 0, 0, hitLightWidths >> (lane % 2 << 3) & 0xFF,
								hitLightHeight, Sprite.TRANS_MIRROR, 240 - laneXPositions[lane % 2] - (hitLightWidths >> (lane % 2 << 3) & 0xFF),
								275 - hitLightHeight - lift);
					}
					g.setClip(0, 0, 240, 320);
				}
				int effectX;
				if (lane < 2) {
					effectX = hitEffectX[lane];
				} else if (lane == 2) {
					effectX = 112;
				} else {
					effectX = 240 - hitEffectX[lane % 2] - 18;
				}
				opponentHitSprite.draw(g, effectX, 281 - lift);
				g.setClip(0, 0, 240, 320);
			}
		}
		int sprite = 0;
		for (int slot = noteWindowSize - 1; slot >= 0; slot--) {
			if (opponentNoteVisible[slot] && opponentNoteY[slot] > 155) {
				int offset = 0;
				switch (opponentNoteX[slot]) {
				case 81: {
					int span = RangeUtil.span(laneTrackBounds[0][0], laneTrackBounds[0][1], laneTrackBounds[0][2], laneTrackBounds[0][3]);
					offset = (opponentNoteY[slot] - 155) * 100 / span;
					sprite = 0;
					break;
				}
				case 101: {
					int span = RangeUtil.span(laneTrackBounds[1][0], laneTrackBounds[1][1], laneTrackBounds[1][2], laneTrackBounds[1][3]);
					offset = (opponentNoteY[slot] - 155) * 100 / span;
					sprite = 1;
					break;
				}
				case 120:
					offset = 0;
					sprite = 2;
					break;
				case 139: {
					int span = RangeUtil.span(laneTrackBounds[3][0], laneTrackBounds[3][1], laneTrackBounds[3][2], laneTrackBounds[3][3]);
					offset = (opponentNoteY[slot] - 155) * 100 / span;
					sprite = 3;
					break;
				}
				case 155: {
					int span = RangeUtil.span(laneTrackBounds[4][0], laneTrackBounds[4][1], laneTrackBounds[4][2], laneTrackBounds[4][3]);
					offset = (opponentNoteY[slot] - 155) * 100 / span;
					sprite = 4;
					break;
				}
				default:
					break;
				}
				int size = 0;
				for (int t = noteSizeYThresholds.length - 1; t >= 0; t--) {
					if (opponentNoteY[slot] >= noteSizeYThresholds[t]) {
						size = t;
						break;
					}
				}
				if (noteImages.length == 1) {
					sprite = 0;
				}
				int drawX = opponentNoteX[slot] + offset - noteImageWidth / 2;
				// Opponent notes stop at y 277 before the 160-pixel lift, a shorter run than the
				// player's 290.
				if (opponentNoteY[slot] < 277) {
					if (opponentBlinkNotes) {
						if (sprite == 2) {
							SpriteDrawer.draw(g, noteImages[5], drawX, opponentNoteY[slot] - lift, size, noteImageWidth, noteImageHeight);
							continue;
						}
						SpriteDrawer.draw(g, noteImages[mirroredNoteIndex[sprite]], 0, size * noteImageHeight, noteImageWidth,
								noteImageHeight, Sprite.TRANS_MIRROR, drawX, opponentNoteY[slot] - lift);
						continue;
					}
					SpriteDrawer.draw(g, noteImages[sprite], drawX, opponentNoteY[slot] - lift, size, noteImageWidth, noteImageHeight);
				}
			}
		}
		if (feverActive) {
			fireSprite.loopCount = 0;
			fireSprite.ticksPerFrame = 1;
			fireSprite.draw(g, 114, 307);
			fireSprite.update();
		} else {
			fireSprite.sequenceFrame = 0;
		}
		if (opponentFeverActive) {
			opponentFireSprite.loopCount = 0;
			opponentFireSprite.ticksPerFrame = 1;
			opponentFireSprite.draw(g, 114, 147);
			opponentFireSprite.update();
		} else {
			opponentFireSprite.sequenceFrame = 0;
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Loads every image and animation from play.pak and /crd, then sets imagesLoaded so render
	 * starts drawing. The background and light animations are only loaded for single-player play,
	 * and the combo banner only there.
	 */
	private void loadImages() {
		ResourceArchive archive = new ResourceArchive("/pak_240/play.pak");
		perfectImage = archive.getImage("/perfect.png");
		goodImage = archive.getImage("/good.png");
		missImage = archive.getImage("/miss.png");
		perfectWidth = perfectImage.getWidth();
		perfectHeight = perfectImage.getHeight();
		goodWidth = goodImage.getWidth();
		goodHeight = goodImage.getHeight();
		missWidth = missImage.getWidth();
		missHeight = missImage.getHeight();
		bgHalfImage = archive.getImage("/bg_2.png");
		powerImageA = archive.getImage("/power1.png");
		powerImageB = archive.getImage("/power2.png");
		powerLensImage = archive.getImage("/powerlens.png");
		powerLeftImage = archive.getImage("/powerui1.png");
		powerRightImage = archive.getImage("/powerui2.png");
		for (int i = 0; i < noteImages.length; i++) {
			noteImages[i] = archive.getImage("/node" + i + ".png");
		}
		noteImageWidth = noteImages[0].getWidth();
		// Digit strips are sized here: note strips hold five rows, the score digits eleven cells,
		// key numbers five cells and the play menu six rows.
		noteImageHeight = noteImages[0].getHeight() / 5;
		hitBgLights = new Image[3];
		hitBgLights[0] = archive.getImage("/hitBgLight1.png");
		hitBgLights[1] = archive.getImage("/hitBgLight2.png");
		hitBgLights[2] = archive.getImage("/hitBgLight3.png");
		// both widths are packed into one short, one byte each
		hitLightWidths |= hitBgLights[0].getWidth();
		hitLightWidths |= hitBgLights[1].getWidth() << 8;
		hitLightHeight = hitBgLights[0].getHeight();
		hitSprite = new AnimationPlayer("/crd/hitEffect.png", "/crd/hitEffect.crd");
		hitSprite.ticksPerFrame = 2;
		hitSprite.loopCount = 0;
		opponentHitSprite = new AnimationPlayer("/crd/hitEffect.png", "/crd/hitEffect.crd");
		opponentHitSprite.ticksPerFrame = 2;
		opponentHitSprite.loopCount = 0;
		if (!MainCanvas.flagL) {
			backgroundImage = archive.getImage("/bg_1.png");
			landingSprite = new AnimationPlayer("/crd/landai.png", "/crd/landai.crd");
			lightSprite = new AnimationPlayer("/crd/light.png", "/crd/light.crd");
			lightSprite1 = new AnimationPlayer("/crd/light1.png", "/crd/light1.crd");
			String[] frames = { "/crd/m1.png", "/crd/m2.png" };
			midLightSprite = new AnimationPlayer(frames, "/crd/midlight.crd");
			midLightSprite.setSequenceIndex(0);
		}
		// The multiplier artwork follows the fever bonus bands, x2 to x5 for levels 2 to 9; other
		// levels leave the sprite null.
		switch (Player.level) {
		case 2:
		case 3:
			multiplierSprite = new AnimationPlayer("/crd/x2.png", "/crd/x2.crd");
			break;
		case 4:
		case 5:
			multiplierSprite = new AnimationPlayer("/crd/x3.png", "/crd/x2.crd");
			break;
		case 6:
		case 7:
			multiplierSprite = new AnimationPlayer("/crd/x4.png", "/crd/x2.crd");
			break;
		case 8:
		case 9:
			multiplierSprite = new AnimationPlayer("/crd/x5.png", "/crd/x2.crd");
			break;
		default:
			break;
		}
		switch (Player.partnerLevel) {
		case 2:
		case 3:
			opponentMultiplierSprite = new AnimationPlayer("/crd/x2.png", "/crd/x2.crd");
			break;
		case 4:
		case 5:
			opponentMultiplierSprite = new AnimationPlayer("/crd/x3.png", "/crd/x2.crd");
			break;
		case 6:
		case 7:
			opponentMultiplierSprite = new AnimationPlayer("/crd/x4.png", "/crd/x2.crd");
			break;
		case 8:
		case 9:
			opponentMultiplierSprite = new AnimationPlayer("/crd/x5.png", "/crd/x2.crd");
			break;
		default:
			break;
		}
		glowSprite = new AnimationPlayer("/crd/8.png", "/crd/8.crd");
		fireSprite = new AnimationPlayer("/crd/fire2.png", "/crd/fire2.crd");
		opponentFireSprite = new AnimationPlayer("/crd/fire2.png", "/crd/fire2.crd");
		shineSprite = new AnimationPlayer("/crd/shanguang.png", "/crd/shanguang.crd");
		if (MainCanvas.flagL) {
			try {
				numberImage = Image.createImage("/crd/numsmall.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			numberImage = archive.getImage("/number.png");
		}
		digitWidth = numberImage.getWidth() / 10;
		continueHitImage = archive.getImage("/continuehit.png");
		lifeImage = archive.getImage("/life.png");
		lifeAltImage = archive.getImage("/life2.png");
		lifeFrameImage = archive.getImage("/life3.png");
		lifeWidth = lifeImage.getWidth();
		lifeHeight = lifeImage.getHeight();
		try {
			scoreNumberImage = Image.createImage("/crd/num.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// scoreNumberWidth divides by 11 while SpriteDrawer.draw receives the digit text for each
		// score digit.
		scoreNumberWidth = scoreNumberImage.getWidth() / 11;
		scoreNumberHeight = scoreNumberImage.getHeight();
		keyNumberImage = archive.getImage("/keynumber.png");
		keyNumberWidth = keyNumberImage.getWidth() / 5;
		keyNumberHeight = keyNumberImage.getHeight();
		menuImage = archive.getImage("/menu.png");
		gameOverImage = archive.getImage("/gameover.png");
		try {
			playMenuImage = Image.createImage("/crd/playmenu.png");
			playMenuWidth = playMenuImage.getWidth();
			playMenuItemHeight = playMenuImage.getHeight() / 6;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (MainCanvas.flagL) {
			try {
				playMenuAltImage = Image.createImage("/crd/playmenu2.png");
				playMenuAltWidth = playMenuAltImage.getWidth();
				playMenuAltHeight = playMenuAltImage.getHeight();
			} catch (Exception e) {
			}
		}
		if (!MainCanvas.flagL) {
			try {
				switch (Player.level) {
				case 2:
				case 3:
					comboBannerX2 = Image.createImage("/crd/lianji_x2.png");
					comboBanner = comboBannerX2;
					break;
				case 4:
				case 5:
					comboBannerX3 = Image.createImage("/crd/lianji_x3.png");
					comboBanner = comboBannerX3;
					break;
				case 6:
				case 7:
					comboBannerX4 = Image.createImage("/crd/lianji_x4.png");
					comboBanner = comboBannerX4;
					break;
				case 8:
				case 9:
					comboBannerX5 = Image.createImage("/crd/lianji_x5.png");
					comboBanner = comboBannerX5;
					break;
				default:
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.gc();
		imagesLoaded = true;
	}

	/**
	 * Clears imagesLoaded first, so render draws nothing from here on, then releases the images
	 * and animations.
	 */
	public void release() {
		imagesLoaded = false;
		if (pendingImage != null) {
			pendingImage = null;
		}
		perfectImage = null;
		goodImage = null;
		missImage = null;
		backgroundImage = null;
		bgHalfImage = null;
		MainCanvas.clearArray(noteImages);
		MainCanvas.clearArray(hitBgLights);
		// hitSprite, opponentHitSprite, glowSprite and the player's multiplier sprite are released
		// without a null check. The multipliers are only created for levels 2..9.
		hitSprite.release();
		hitSprite = null;
		opponentHitSprite.release();
		opponentHitSprite = null;
		if (landingSprite != null) {
			landingSprite.release();
			landingSprite = null;
		}
		glowSprite.release();
		glowSprite = null;
		if (fireSprite != null) {
			fireSprite.release();
			fireSprite = null;
		}
		if (opponentFireSprite != null) {
			opponentFireSprite.release();
			opponentFireSprite = null;
		}
		if (shineSprite != null) {
			shineSprite.release();
			shineSprite = null;
		}
		if (lightSprite != null) {
			lightSprite.release();
			lightSprite = null;
		}
		if (midLightSprite != null) {
			midLightSprite.release();
			midLightSprite = null;
		}
		if (lightSprite1 != null) {
			lightSprite1.release();
			lightSprite1 = null;
		}
		multiplierSprite.release();
		multiplierSprite = null;
		if (opponentMultiplierSprite != null) {
			opponentMultiplierSprite.release();
			opponentMultiplierSprite = null;
		}
		numberImage = null;
		continueHitImage = null;
		lifeImage = null;
		lifeAltImage = null;
		scoreNumberImage = null;
		keyNumberImage = null;
		unusedImage1 = null;
		unusedImage2 = null;
		unusedImage3 = null;
		unusedImage4 = null;
		menuImage = null;
		playMenuImage = null;
		playMenuAltImage = null;
		gameOverImage = null;
		powerImageA = null;
		powerImageB = null;
		powerLensImage = null;
		powerLeftImage = null;
		powerRightImage = null;
		MainCanvas.cleanupOldData();
		System.gc();
	}

	/**
	 * Draws the player's gauge or fever bar, growing from x 114 both ways, plus the lens
	 * animations, the full-gauge glow, the menu icon and the fever fire.
	 */
	private void drawPowerBar(Graphics g) {
		if (shakeIndex != -1) {
			++shakeIndex;
			if (shakeIndex > shakeOffsets.length - 1) {
				shakeIndex = -1;
			}
		}
		if (powerScroll < -powerImageA.getWidth()) {
			powerScroll = 0;
		}
		++powerTicks;
		// A full gauge scrolls the bar twice as fast, runs the lens every tick and flashes:
		// powerTicks cycles 1 to 11, image A for 1..4 and image B for the rest.
		if (gaugeFull) {
			if (powerTicks < 5) {
				powerDrawImage = powerImageA;
			} else {
				powerDrawImage = powerImageB;
			}
			powerScroll -= 10;
			powerFrameStep = 1;
		} else {
			powerDrawImage = powerImageA;
			powerScroll -= 5;
			powerFrameStep = 2;
		}
		int barY = 303;
		int barCenter = 114;
		int barHalf = 84;
		// Bar reach is gauge * (84 * 10000 / (max + 3)) / 10000. With gauge 20 of 40 that is 39,
		// so the clip starts at x 75 and is 88 wide, and the end caps sit at 70 and 158 using max
		// + 2.
		if (feverActive) {
			g.setClip(barCenter - feverGauge * (barHalf * 10000 / (feverBarMax + 3)) / 10000, barY,
					14 + feverGauge * (barHalf * 10000 / (3 + feverBarMax)) / 5000 - 4, powerImageA.getHeight() + 2);
			g.drawImage(powerDrawImage, 36 + powerScroll, barY, 20);
			g.drawImage(powerDrawImage, powerImageA.getWidth() + 36 + powerScroll, barY, 20);
			g.setClip(0, 0, 240, 320);
			g.drawImage(powerLeftImage, 110 - feverGauge * (barHalf * 10000 / (2 + feverBarMax)) / 10000, barY, 20);
			g.drawImage(powerRightImage, 118 + feverGauge * (barHalf * 10000 / (2 + feverBarMax)) / 10000, barY, 20);
		} else {
			g.setClip(barCenter - gauge * (barHalf * 10000 / (gaugeMax + 3)) / 10000, barY,
					14 + gauge * (barHalf * 10000 / (gaugeMax + 3)) / 5000 - 4, powerImageA.getHeight() + 2);
			g.drawImage(powerDrawImage, 36 + powerScroll, barY, 20);
			g.drawImage(powerDrawImage, powerImageA.getWidth() + 36 + powerScroll, barY, 20);
			g.setClip(0, 0, 240, 320);
			g.drawImage(powerLeftImage, 110 - gauge * (barHalf * 10000 / (gaugeMax + 2)) / 10000, barY, 20);
			g.drawImage(powerRightImage, 118 + gauge * (barHalf * 10000 / (gaugeMax + 2)) / 10000, barY, 20);
			feverBarMax = 0;
		}
		// The lens strip has three cells plus a fourth offset; nine entries give frames 0,1,2,1,0
		// and then four steps at offset 3, wrapping at 9.
		int lensWidth = powerLensImage.getWidth() / 3;
		int[] lensOffsets = new int[] { 0, lensWidth, lensWidth * 2, lensWidth, 0, lensWidth * 3, lensWidth * 3, lensWidth * 3, lensWidth * 3 };
		g.setClip(19, 300, lensWidth, powerLensImage.getHeight());
		g.drawImage(powerLensImage, 19 - lensOffsets[lensFrame], 301, 20);
		g.setClip(202, 300, lensWidth, powerLensImage.getHeight());
		g.drawImage(powerLensImage, 202 - lensOffsets[lensFrame], 301, 20);
		if (powerTicks % powerFrameStep == 0) {
			++lensFrame;
		}
		if (lensFrame >= 9) {
			lensFrame = 0;
		}
		if (powerTicks > 10) {
			powerTicks = 0;
		}
		switch (feverPhase) {
		case 2:
			if (angleIndex < feverSteps.length - 1) {
				++angleIndex;
			}
			break;
		default:
			break;
		}
		// The glow shows while the gauge is full and fever has not started, in either of the
		// alternating phases 0 and 1.
		if (gaugeFull && (feverPhase == 1 || feverPhase == 0)) {
			glowSprite.draw(g, 115, 303);
			glowSprite.update();
		}
		g.setClip(0, 0, 240, 320);
		// The menu icon is anchored bottom-right (40) and bobs using bounceOffsets, three frames
		// out of step with the key hints.
		if (!menuOpen) {
			g.drawImage(menuImage, 235, 318 - bounceOffsets[(MainCanvas.frameCount + 3 >> 2) % bounceOffsets.length], 40);
		}
		if (feverActive) {
			fireSprite.loopCount = 0;
			fireSprite.ticksPerFrame = 1;
			fireSprite.draw(g, 114, 307);
			fireSprite.update();
		} else {
			fireSprite.sequenceFrame = 0;
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws the opponent's bar like drawPowerBar, 160 pixels higher and clipped to the upper half.
	 * It also shows the low-life warning image for 70 frames after the player's life first drops
	 * low.
	 */
	private void drawOpponentPowerBar(Graphics g) {
		if (opponentPowerScroll < -powerImageA.getWidth()) {
			opponentPowerScroll = 0;
		}
		++opponentPowerTicks;
		if (opponentGaugeFull) {
			if (opponentPowerTicks < 5) {
				opponentPowerDrawImage = powerImageA;
			} else {
				opponentPowerDrawImage = powerImageB;
			}
			opponentPowerScroll -= 10;
			opponentPowerFrameStep = 1;
		} else {
			opponentPowerDrawImage = powerImageA;
			opponentPowerScroll -= 5;
			opponentPowerFrameStep = 2;
		}
		int barY = 303;
		int barHalf = 84;
		int barCenter = 114;
		int offsetY = 0;
		if (opponentFeverActive) {
			g.setClip(barCenter - opponentFeverGauge * (barHalf * 10000 / (opponentFeverBarMax + 3)) / 10000, barY - 160,
					14 + opponentFeverGauge * (barHalf * 10000 / (3 + opponentFeverBarMax)) / 5000 - 4, powerImageA.getHeight());
			g.drawImage(opponentPowerDrawImage, 36 + opponentPowerScroll, barY - 160, 20);
			g.drawImage(opponentPowerDrawImage, powerImageA.getWidth() + 36 + opponentPowerScroll, barY - 160, 20);
			// The end caps are clipped to the top 160 pixels so they cannot spill into the
			// player's half.
			g.setClip(0, 0, 240, 160);
			g.drawImage(powerLeftImage, 110 - opponentFeverGauge * (barHalf * 10000 / (2 + opponentFeverBarMax)) / 10000, barY + offsetY - 160, 20);
			g.drawImage(powerRightImage, 118 + opponentFeverGauge * (barHalf * 10000 / (2 + opponentFeverBarMax)) / 10000, barY + offsetY - 160, 20);
		} else {
			g.setClip(barCenter - opponentGauge * (barHalf * 10000 / (opponentGaugeMax + 3)) / 10000, barY - 160,
					14 + opponentGauge * (barHalf * 10000 / (opponentGaugeMax + 3)) / 5000 - 4, powerImageA.getHeight());
			g.drawImage(opponentPowerDrawImage, 36 + opponentPowerScroll, barY - 160, 20);
			g.drawImage(opponentPowerDrawImage, powerImageA.getWidth() + 36 + opponentPowerScroll, barY - 160, 20);
			g.setClip(0, 0, 240, 160);
			g.drawImage(powerLeftImage, 110 - opponentGauge * (barHalf * 10000 / (opponentGaugeMax + 2)) / 10000, barY + offsetY - 160, 20);
			g.drawImage(powerRightImage, 118 + opponentGauge * (barHalf * 10000 / (opponentGaugeMax + 2)) / 10000, barY + offsetY - 160, 20);
			opponentFeverBarMax = 0;
		}
		int lensWidth = powerLensImage.getWidth() / 3;
		int[] lensOffsets = new int[] { 0, lensWidth, lensWidth * 2, lensWidth, 0, lensWidth * 3, lensWidth * 3, lensWidth * 3, lensWidth * 3 };
		g.setClip(19, 140, lensWidth, powerLensImage.getHeight());
		g.drawImage(powerLensImage, 19 - lensOffsets[opponentLensFrame], 141, 20);
		g.setClip(202, 140, lensWidth, powerLensImage.getHeight());
		g.drawImage(powerLensImage, 202 - lensOffsets[opponentLensFrame], 141, 20);
		if (opponentPowerTicks % opponentPowerFrameStep == 0) {
			++opponentLensFrame;
		}
		if (opponentLensFrame >= 9) {
			opponentLensFrame = 0;
		}
		if (opponentPowerTicks > 10) {
			opponentPowerTicks = 0;
		}
		g.setClip(0, 0, 240, 320);
		// warningShown stays set once life is low, and warningTicks is static and reset in the
		// constructor, so the warning shows once per game.
		if (lifeLow) {
			warningShown = true;
		}
		if (warningShown && warningTicks < 70) {
			warningTicks++;
			g.drawImage(MainCanvas.warningImage, 240 - MainCanvas.warningImage.getWidth() >> 1, 30, 0);
		}
	}

	/**
	 * Draws six menu rows 28 pixels apart from y 80, lifting the selected row by menuLift. In
	 * versus play, row 5 uses the alternate image. Shine animations mark both sides of the
	 * selected row.
	 */
	public void drawMenu(Graphics g) {
		g.setClip(0, 0, 240, 320);
		SpriteDrawer.draw(g, MainCanvas.keyImage, 48, 52, 9, 6);
		for (int item = 0; item < 6; item++) {
			if (MainCanvas.flagL) {
				if (menuIndex == item) {
					if (item == 5) {
						SpriteDrawer.draw(g, playMenuAltImage, 240 - playMenuAltWidth >> 1, 80 + item * 28 - menuLift, 0,
								playMenuAltWidth, playMenuAltHeight);
					} else {
						SpriteDrawer.draw(g, playMenuImage, 240 - playMenuWidth >> 1, 80 + item * 28 - menuLift, item,
								playMenuWidth, playMenuItemHeight);
					}
				} else if (item == 5) {
					SpriteDrawer.draw(g, playMenuAltImage, 240 - playMenuAltWidth >> 1, 80 + item * 28, 0, playMenuAltWidth,
							playMenuAltHeight);
				} else {
					SpriteDrawer.draw(g, playMenuImage, 240 - playMenuWidth >> 1, 80 + item * 28, item, playMenuWidth,
							playMenuItemHeight);
				}
			} else if (menuIndex == item) {
				SpriteDrawer.draw(g, playMenuImage, 240 - playMenuWidth >> 1, 80 + item * 28 - menuLift, item, playMenuWidth,
						playMenuItemHeight);
			} else {
				SpriteDrawer.draw(g, playMenuImage, 240 - playMenuWidth >> 1, 80 + item * 28, item, playMenuWidth,
						playMenuItemHeight);
			}
		}
		// menuIndex cycles 0..5, so the shine is drawn whenever the menu is drawn.
		if (menuIndex != -1) {
			shineSprite.ticksPerFrame = 2;
			shineSprite.draw(g, 168, 82 + menuIndex * 28);
			shineSprite.draw(g, 60, 82 + menuIndex * 28);
			shineSprite.update();
		}
	}

	/**
	 * Clears the counters ResultScreen shows so a new game starts them from zero.
	 */
	private void resetStats() {
		ResultScreen.shownPerfect = 0;
		ResultScreen.shownGood = 0;
		ResultScreen.shownMisses = 0;
		ResultScreen.shownMaxCombo = 0;
		ResultScreen.hitRate = 0;
		ResultScreen.shownScore = 0;
		ResultScreen.shownOpponentScore = 0;
	}
}
