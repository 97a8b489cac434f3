/*
 * Runs the title menus on a SurfaceView. Touch and back-key events on the UI thread change
 * GameConfig.initState and the hit rectangles through openScreen. Meanwhile a thread started by
 * start() redraws the current screen into an off-screen 960x640 bitmap about every 25 ms and
 * copies it to the surface. openScreen and each drawScreen call lock the view, so a screen change
 * and its buttonRects never land half-way through a frame. Progress is read from and written to
 * the "userdata" preferences under keys suffixed by difficulty. Starting a previewed stage stops
 * the thread, releases images and music, and opens GamePlayActivity with the stage index.
 */
package com.lanbedex.bugking_paid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Title screen: a SurfaceView whose own thread draws the menus. GameConfig.initState picks the
 * screen: 18 intro, 10 menu, 11 difficulty and species, 12 status, 13 help, 14 stage select, 15
 * option, 16 credits, 17 stage preview. The "status" extra of the intent (14 after a battle) picks
 * the first screen.
 */
public class MainSurfaceView extends SurfaceView implements Runnable {
	/**
	 * Hosting activity; the constructor casts the context to Activity, so this view must be
	 * inflated by an Activity.
	 */
	private Activity activity;
	private DataLoader resourceLoader;
	private ImageManager imageSet;
	SoundManager soundManager;
	/**
	 * Off-screen frame at the device's pixel size in RGB_565; run copies it to the surface at (0,
	 * 0) on each frame.
	 */
	private Bitmap backBitmap;
	/**
	 * Draws into backBitmap with the scale and offsets already applied, so all drawing code works
	 * in 960x640 field coordinates.
	 */
	private Canvas backCanvas;
	private Thread gameThread;
	private SurfaceHolder surfaceHolder;
	/**
	 * Written by start and stop on the caller's thread and read by the draw loop; volatile so the
	 * loop sees the change.
	 */
	private volatile boolean running = false;
	private SharedPreferences prefs;
	/**
	 * Frames posted since the last openScreen. The intro shows its touch text while frameCounter %
	 * 20 is below 10, so the text blinks 10 frames on and 10 off.
	 */
	private int frameCounter;
	/**
	 * Button under the finger, 1-based into buttonRects; 0 when none is pressed.
	 */
	private int menuChoice = 0;
	/**
	 * Page of the stage select (10 stages a page) or of the help.
	 */
	private int page = 0;
	/**
	 * 0-based stage picked on stage select; startStage passes it as the "stage" extra, and the
	 * preview draws it plus one.
	 */
	private int previewIndex;
	/**
	 * Hit areas of the current screen in field coordinates, rebuilt by openScreen; entry i answers
	 * to choice i + 1.
	 */
	private Rect[] buttonRects;
	/**
	 * Shared by every screen that has Back, and by drawScreen, which places the Back image at this
	 * rectangle.
	 */
	private static final Rect BACK_RECT = new Rect(20, 560, 140, 620);
	private static final Rect LEFT_RECT = new Rect(10, 270, 70, 350);
	private static final Rect RIGHT_RECT = new Rect(890, 270, 950, 350);

	public MainSurfaceView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.activity = (Activity) context;
		setFocusableInTouchMode(true);
		this.backBitmap = Bitmap.createBitmap(GameConfig.screenWidth,
				GameConfig.screenHeight, Bitmap.Config.RGB_565);
		this.backCanvas = new Canvas(this.backBitmap);
		// The same 960x640 logical space as GamePlaySurfaceView: scaled first, then translated.
		if (GameConfig.screenScale != 1.0f) {
			this.backCanvas.scale(GameConfig.screenScale, GameConfig.screenScale);
		}
		if (GameConfig.offsetX > 0) {
			this.backCanvas.translate(GameConfig.offsetX, 0);
		}
		if (GameConfig.offsetY > 0) {
			this.backCanvas.translate(0, GameConfig.offsetY);
		}
		// Clips to the field so nothing drawn beyond 960x640 spills into the margins that the
		// offsets leave.
		this.backCanvas.clipRect(0, 0, 960, 640);
		this.surfaceHolder = getHolder();
		this.resourceLoader = DataLoader.getInstance();
		this.imageSet = ImageManager.getInstance();
		this.soundManager = SoundManager.getInstance();
		// Mode 0 is MODE_PRIVATE. This is the same "userdata" file the battle saves progress into.
		this.prefs = this.activity.getSharedPreferences("userdata", 0);
		// On the UI thread, as here, the task runs at once.
		this.activity.runOnUiThread(new SurfaceInitTask(this));
		// With no "status" extra the intro (18) opens. initSurface has already run at this point,
		// so a return from a battle with status 14 finds the progress loaded.
		openScreen(this.activity.getIntent().getIntExtra("status", 18));
	}

	/**
	 * Loads the stage, experience and level tables and the saved progress, then the title music.
	 */
	final void initSurface() {
		// Order matters: loadProgress sizes starPoints by getStageCount and reads stats through
		// getLevel, so the stage and level tables must be loaded first.
		this.resourceLoader.loadStages(this.activity);
		this.resourceLoader.loadExperiences(this.activity);
		this.resourceLoader.loadLevelData(this.activity);
		loadProgress();
		this.soundManager.loadBgm(this.activity, R.raw.title_background);
	}

	/**
	 * Key suffix of the current difficulty, as saveProgress writes it.
	 */
	private static String keySuffix() {
		// Difficulty 1 (normal) has no suffix, so its keys are the bare names; any other value
		// besides 0 and 2 also maps to them.
		if (GameConfig.difficulty == 0) {
			return "_easy";
		}
		else if (GameConfig.difficulty == 2) {
			return "_hard";
		}
		return "";
	}

	/**
	 * Reads the progress of the current difficulty back into the GameConfig fields saveProgress
	 * wrote it from, then sets the player's stats from the levels as handleLevelUpTouch does.
	 */
	private void loadProgress() {
		String suffix = keySuffix();
		// Missing keys fall back to a fresh start: zero kills, losses, experience and cleared
		// stages, and every level at 1.
		GameConfig.totalKills = this.prefs.getInt("unitKill" + suffix, 0);
		GameConfig.totalLosses = this.prefs.getInt("unitLost" + suffix, 0);
		GameConfig.playerLevel = this.prefs.getInt("playerLv" + suffix, 1);
		GameConfig.powerLevel = this.prefs.getInt("powerLv" + suffix, 1);
		GameConfig.speedLevel = this.prefs.getInt("speedLv" + suffix, 1);
		GameConfig.productionLevel = this.prefs.getInt("productionLv" + suffix, 1);
		GameConfig.experience = this.prefs.getFloat("experience" + suffix, 0);
		GameConfig.clearedStages = this.prefs.getInt("clearStage" + suffix, 0);
		// A new array sized to the stage table holds one best star count per stage, keyed by name,
		// suffix and index, e.g. starPoint_easy0 for the first stage on easy.
		GameConfig.starPoints = new int[this.resourceLoader.getStageCount()];
		for (int i = 0; i < GameConfig.starPoints.length; i++) {
			GameConfig.starPoints[i] = this.prefs.getInt("starPoint" + suffix + i, 0);
		}
		// Levels are 1-based and the level table is 0-based, hence the minus 1.
		GameConfig.basePower = this.resourceLoader.getLevel(GameConfig.powerLevel - 1).attack;
		// Speed is the table value times 5; e.g. a table speed of 0.6 gives 3.
		GameConfig.baseSpeed = 5F * this.resourceLoader.getLevel(GameConfig.speedLevel - 1).speed;
		GameConfig.baseProduction =
				this.resourceLoader.getLevel(GameConfig.productionLevel - 1).production;
		GameConfig.baseLife = this.resourceLoader.getLevel(GameConfig.playerLevel - 1).life;
	}

	/**
	 * Clears the saved progress of the current difficulty only, then reads the first values back.
	 */
	private void resetProgress() {
		String suffix = keySuffix();
		SharedPreferences.Editor editor = this.prefs.edit();
		// Only these keys and the per-stage star keys are removed, so the other difficulties keep
		// their progress. loadProgress then refills GameConfig with the defaults.
		String[] keys = { "unitKill", "unitLost", "playerLv", "powerLv", "speedLv",
				"productionLv", "experience", "clearStage" };
		for (int i = 0; i < keys.length; i++) {
			editor.remove(keys[i] + suffix);
		}
		for (int i = 0; i < this.resourceLoader.getStageCount(); i++) {
			editor.remove("starPoint" + suffix + i);
		}
		editor.commit();
		loadProgress();
	}

	/**
	 * Enters a screen and sets up its buttons, never in the middle of a frame. On every screen but
	 * the menu and the preview the first button is Back.
	 */
	private synchronized void openScreen(int state) {
		// Resetting menuChoice drops a press made on the previous screen, so its release does
		// nothing here; frameCounter restarts the intro blink.
		GameConfig.initState = state;
		this.menuChoice = 0;
		this.frameCounter = 0;
		switch (state) {
		case 10:
			// Five stacked buttons of 200x60, 75 apart: the first spans y 250-310 and the fifth y
			// 550-610.
			this.buttonRects = new Rect[5];
			for (int i = 0; i < 5; i++) {
				this.buttonRects[i] = new Rect(380, 250 + i * 75, 580, 310 + i * 75);
			}
			break;
		case 11:
			// Back comes first. Difficulty buttons 2-4 are 160 wide, 170 apart from x 230. Species
			// tiles 5-7 are 220x260, 260 apart from x 110.
			this.buttonRects = new Rect[7];
			this.buttonRects[0] = BACK_RECT;
			for (int i = 0; i < 3; i++) {
				this.buttonRects[1 + i] = new Rect(230 + i * 170, 130, 390 + i * 170, 190);
				this.buttonRects[4 + i] = new Rect(110 + i * 260, 230, 330 + i * 260, 490);
			}
			break;
		case 13:
			this.buttonRects = new Rect[] { BACK_RECT, LEFT_RECT, RIGHT_RECT };
			break;
		case 14:
			// Back, the two arrows, then ten 120x120 tiles as choices 4-13 in two rows of five.
			// Tile i sits at x 120 + (i % 5) * 150, y 120 + (i / 5) * 200; e.g. tile 7 is at (420,
			// 320).
			this.buttonRects = new Rect[13];
			this.buttonRects[0] = BACK_RECT;
			this.buttonRects[1] = LEFT_RECT;
			this.buttonRects[2] = RIGHT_RECT;
			for (int i = 0; i < 10; i++) {
				int x = 120 + (i % 5) * 150;
				int y = 120 + (i / 5) * 200;
				this.buttonRects[3 + i] = new Rect(x, y, x + 120, y + 120);
			}
			break;
		case 15:
			// Back plus the music, sound, vibration and reset buttons, at y 160, 250, 340 and 430.
			this.buttonRects = new Rect[5];
			this.buttonRects[0] = BACK_RECT;
			for (int i = 0; i < 4; i++) {
				this.buttonRects[1 + i] = new Rect(350, 160 + i * 90, 610, 220 + i * 90);
			}
			break;
		case 17:
			// Start is choice 1 and cancel is choice 2.
			this.buttonRects = new Rect[] { new Rect(250, 475, 430, 535),
					new Rect(530, 475, 710, 535) };
			break;
		default:
			// Status (12), credits (16) and the intro (18) get Back only; on the intro a press
			// opens the menu before any rectangle is tested.
			this.buttonRects = new Rect[] { BACK_RECT };
			break;
		}
	}

	/**
	 * Help pages come from the loaded page-number images. Stage pages round up, e.g. 23 stages
	 * give (23 + 9) / 10 = 3 pages.
	 */
	private int pageCount() {
		if (GameConfig.initState == 13) {
			return this.imageSet.helpPageNums.length;
		}
		return (this.resourceLoader.getStageCount() + 9) / 10;
	}

	/**
	 * Acts on a released button of the current screen.
	 */
	private void pressButton(int choice) {
		switch (GameConfig.initState) {
		case 10:
			if (choice == 1) {
				openScreen(11);
			}
			else if (choice == 2) {
				// Each submenu's images load before openScreen switches the screen that the draw
				// thread paints.
				this.imageSet.loadStatistics(this.activity);
				openScreen(12);
			}
			else if (choice == 3) {
				this.imageSet.loadHelp(this.activity);
				this.page = 0;
				openScreen(13);
			}
			else if (choice == 4) {
				this.imageSet.loadOption(this.activity);
				openScreen(15);
			}
			else if (choice == 5) {
				this.imageSet.loadCredits(this.activity);
				openScreen(16);
			}
			break;
		case 11:
			if (choice == 1) {
				goBack();
			}
			else if (choice <= 4) {
				// Buttons 2, 3 and 4 give difficulty 0, 1 and 2. The level table is reloaded and
				// the progress is re-read under the new difficulty's keys.
				GameConfig.difficulty = choice - 2;
				this.resourceLoader.loadLevelData(this.activity);
				loadProgress();
			}
			else {
				// Tiles 5-7 give species 0-2, drawn as bee, ant and spider, and open stage select
				// on its first page.
				GameConfig.species = choice - 5;
				this.page = 0;
				openScreen(14);
			}
			break;
		case 13:
		case 14:
			if (choice == 1) {
				goBack();
			}
			else if (choice == 2 && this.page > 0) {
				this.page--;
			}
			else if (choice == 3 && this.page < pageCount() - 1) {
				this.page++;
			}
			else if (choice > 3) {
				// Tile choice c on page p is stage p * 10 + c - 4; e.g. choice 6 on page 1 is
				// stage 12, the thirteenth. Only cleared stages and the next one (index
				// clearedStages) open the preview.
				int stage = this.page * 10 + choice - 4;
				if (stage < this.resourceLoader.getStageCount() && stage <= GameConfig.clearedStages) {
					this.previewIndex = stage;
					// The preview image is looked up by name in the drawables: preview_stage plus
					// the 1-based stage number.
					int id = getResources().getIdentifier("preview_stage" + (stage + 1),
							"drawable", this.activity.getPackageName());
					this.imageSet.previewStage = BitmapFactory.decodeResource(getResources(), id);
					openScreen(17);
				}
			}
			break;
		case 15:
			if (choice == 1) {
				goBack();
			}
			else if (choice == 2) {
				GameConfig.musicOn = !GameConfig.musicOn;
				if (GameConfig.musicOn) {
					this.soundManager.playBgm();
				}
				else {
					this.soundManager.pauseBgm();
				}
			}
			else if (choice == 3) {
				GameConfig.soundOn = !GameConfig.soundOn;
			}
			else if (choice == 4) {
				GameConfig.vibrate = !GameConfig.vibrate;
			}
			else {
				// Choice 5, the reset button, clears only the current difficulty's progress.
				resetProgress();
			}
			break;
		case 17:
			if (choice == 1) {
				startStage();
			}
			else {
				goBack();
			}
			break;
		// Any press on status and credits, whose only button is Back.
		default:
			goBack();
			break;
		}
	}

	/**
	 * Returns one screen; on the intro and the menu it asks whether to quit.
	 */
	private void goBack() {
		switch (GameConfig.initState) {
		case 10:
		case 18:
			// Quitting asks first. Each of the three dialog buttons gets a listener built with
			// this view.
			new AlertDialog.Builder(this.activity)
					.setMessage(R.string.quit_message)
					.setPositiveButton(R.string.quit_yes, new ConfirmDialogListener(this))
					.setNeutralButton(R.string.quit_back, new NeutralDialogListener(this))
					.setNegativeButton(R.string.quit_no, new DismissDialogListener(this))
					.show();
			break;
		case 13:
			// The draw thread must not be drawing the help images while they are recycled.
			synchronized (this) {
				openScreen(10);
				this.imageSet.releaseHelp();
			}
			break;
		case 14:
			// Stage select returns to the species choice, not to the menu.
			openScreen(11);
			break;
		case 17:
			// Same reason as for help: the preview bitmap is released with the lock held, after
			// the screen has already stopped drawing it.
			synchronized (this) {
				openScreen(14);
				this.imageSet.releasePreviewStage();
			}
			break;
		default:
			openScreen(10);
			break;
		}
	}

	/**
	 * Leaves the title for the battle of the previewed stage.
	 */
	private void startStage() {
		// The draw thread is stopped before images are released, so no frame draws a released
		// bitmap. The battle later reopens the title with a new intent carrying status 14.
		stop();
		this.imageSet.releaseMain();
		this.soundManager.stopBgm();
		Intent intent = new Intent(this.activity, GamePlayActivity.class);
		intent.putExtra("stage", this.previewIndex);
		this.activity.startActivity(intent);
		this.activity.finish();
	}

	/**
	 * Ends the title: the draw thread stops, images and music are released, the activity closes.
	 */
	public final void endNotice() {
		stop();
		this.imageSet.releaseMain();
		this.soundManager.stopBgm();
		this.activity.finish();
	}

	/**
	 * Returns the down image when this button is the one under the finger, else the normal one.
	 */
	private Bitmap pressed(int choice, Bitmap normal, Bitmap down) {
		return this.menuChoice == choice ? down : normal;
	}

	/**
	 * Draws at the rectangle's top-left corner only; the rectangle's size plays no part in
	 * drawing.
	 */
	private void drawAt(Canvas canvas, Bitmap bitmap, Rect rect) {
		canvas.drawBitmap(bitmap, rect.left, rect.top, null);
	}

	/**
	 * Draws the arrows of a paged screen: 3 where there is no page that way, 2 while pressed.
	 */
	private void drawArrows(Canvas canvas) {
		int last = pageCount() - 1;
		// E.g. on page 0 of 3, the left arrow uses image 2, and the right arrow uses image 0, or
		// image 1 while choice 3 is held.
		drawAt(canvas, this.imageSet.arrowLeft[this.page == 0 ? 2 : this.menuChoice == 2 ? 1 : 0], LEFT_RECT);
		drawAt(canvas, this.imageSet.arrowRight[this.page >= last ? 2 : this.menuChoice == 3 ? 1 : 0], RIGHT_RECT);
	}

	/**
	 * Paints a whole frame of the current screen. run calls it under the view's lock, so
	 * initState, page and buttonRects cannot change during it; the state is still read once into a
	 * local.
	 */
	private void drawScreen(Canvas canvas) {
		ImageManager im = this.imageSet;
		int state = GameConfig.initState;
		if (state == 18) {
			canvas.drawBitmap(im.intro, 0, 0, null);
			if (this.frameCounter % 20 < 10) {
				canvas.drawBitmap(im.textTouch, 330, 520, null);
			}
			return;
		}
		// Help has its own background; every other screen after the intro draws the title picture.
		canvas.drawBitmap(state == 13 ? im.helpBackground : im.title, 0, 0, null);
		if (state != 10 && state != 17) {
			drawAt(canvas, pressed(1, im.buttonBack1, im.buttonBack2), BACK_RECT);
		}
		switch (state) {
		case 10:
			Bitmap[][] menu = { { im.buttonStart1, im.buttonStart2 }, { im.buttonStatus1, im.buttonStatus2 },
					{ im.buttonHelp1, im.buttonHelp2 }, { im.buttonOption1, im.buttonOption2 },
					{ im.buttonCredits1, im.buttonCredits2 } };
			for (int i = 0; i < 5; i++) {
				drawAt(canvas, pressed(i + 1, menu[i][0], menu[i][1]), this.buttonRects[i]);
			}
			break;
		case 11:
			canvas.drawBitmap(im.textSelectSpecies, 260, 40, null);
			Bitmap[][] levels = { { im.buttonEasy, im.buttonEasy2 }, { im.buttonNormal, im.buttonNormal2 },
					{ im.buttonHard, im.buttonHard2 } };
			// Highlights one difficulty button: 0 is easy, 2 is hard, and any other value is
			// normal.
			int chosen = GameConfig.difficulty == 0 ? 0 : GameConfig.difficulty == 2 ? 2 : 1;
			Bitmap[] species = { im.speciesBee, im.speciesAnt, im.speciesSpider };
			for (int i = 0; i < 3; i++) {
				drawAt(canvas, levels[i][i == chosen ? 1 : 0], this.buttonRects[1 + i]);
				drawAt(canvas, species[i], this.buttonRects[4 + i]);
			}
			break;
		case 12:
			canvas.drawBitmap(im.textStatistics, 300, 50, null);
			canvas.drawBitmap(im.statisticsWindow, 180, 130, null);
			Bitmap[] names = { im.textBee, im.textAnt, im.textSpider };
			// species indexes this array directly, so it must be 0 to 2.
			canvas.drawBitmap(names[GameConfig.species], 400, 170, null);
			canvas.drawBitmap(im.statisticsText1, 260, 260, null);
			im.drawNumber(canvas, 600, 280, 6, GameConfig.totalKills, false);
			canvas.drawBitmap(im.statisticsUnit, 630, 260, null);
			canvas.drawBitmap(im.statisticsText2, 260, 360, null);
			im.drawNumber(canvas, 600, 380, 6, GameConfig.totalLosses, false);
			canvas.drawBitmap(im.statisticsUnit, 630, 360, null);
			break;
		case 13:
			drawHelpPage(canvas);
			break;
		case 14:
		case 17:
			drawStageSelect(canvas);
			break;
		case 15:
			canvas.drawBitmap(im.textOption, 360, 40, null);
			canvas.drawBitmap(im.optionWindow, 200, 120, null);
			drawAt(canvas, GameConfig.musicOn ? im.buttonBgm1 : im.buttonBgm2, this.buttonRects[1]);
			drawAt(canvas, GameConfig.soundOn ? im.buttonSound1 : im.buttonSound2, this.buttonRects[2]);
			drawAt(canvas, GameConfig.vibrate ? im.buttonVibration1 : im.buttonVibration2, this.buttonRects[3]);
			drawAt(canvas, pressed(5, im.buttonReset1, im.buttonReset2), this.buttonRects[4]);
			break;
		case 16:
			canvas.drawBitmap(im.textCredits, 330, 60, null);
			canvas.drawBitmap(im.textLanbedex, 280, 220, null);
			canvas.drawBitmap(im.textMail, 280, 320, null);
			canvas.drawBitmap(im.iconFacebook, 450, 400, null);
			break;
		}
	}

	private void drawHelpPage(Canvas canvas) {
		ImageManager im = this.imageSet;
		canvas.drawBitmap(im.textHelp, 360, 40, null);
		canvas.drawBitmap(im.popup3, 80, 120, null);
		Bitmap[] texts = { im.helpText1, im.helpText2, im.helpText3, im.helpText4, im.helpText5,
				im.helpText6, im.helpText7, im.helpText8, im.helpText9, im.helpText10 };
		// Two text lines per page: page p shows helpText 2p+1 and 2p+2, so the ten texts cover
		// pages 0-4; page 4 has text and no pictures.
		canvas.drawBitmap(texts[this.page * 2], 300, 150, null);
		canvas.drawBitmap(texts[this.page * 2 + 1], 300, 210, null);
		switch (this.page) {
		case 0:
			canvas.drawBitmap(im.helpBase1, 200, 300, null);
			canvas.drawBitmap(im.helpBase2, 600, 300, null);
			break;
		case 1:
			canvas.drawBitmap(im.base1_1, 250, 320, null);
			canvas.drawBitmap(im.base1_5, 600, 320, null);
			canvas.drawBitmap(im.helpFinger, 330, 380, null);
			break;
		case 2:
			canvas.drawBitmap(im.helpWay1, 180, 320, null);
			canvas.drawBitmap(im.helpWay2, 580, 320, null);
			for (int i = 0; i < 3; i++) {
				canvas.drawBitmap(im.bugs[1][i], 200 + i * 50, 365, null);
				canvas.drawBitmap(im.bugs[0][i], 600 + i * 50, 365, null);
			}
			break;
		case 3:
			canvas.drawBitmap(im.helpSkill, 160, 300, null);
			canvas.drawBitmap(im.skillMark1_1, 360, 340, null);
			canvas.drawBitmap(im.skillMark1_2, 460, 310, null);
			canvas.drawBitmap(im.skillGauge1, 620, 310, null);
			canvas.drawBitmap(im.skillGaugeMark1_1, 639, 329, null);
			canvas.drawBitmap(im.skillGauge2, 614, 304, null);
			canvas.drawBitmap(im.skillGaugeMark1_2, 639, 329, null);
			break;
		}
		canvas.drawBitmap(im.helpPageNums[this.page], 440, 570, null);
		drawArrows(canvas);
	}

	/**
	 * Cleared stages, the next open one and locked ones use stage_select1, 2 and 3; a star slot
	 * per grade time, filled up to the stage's best count.
	 */
	private void drawStageSelect(Canvas canvas) {
		ImageManager im = this.imageSet;
		canvas.drawBitmap(im.textStage, 360, 20, null);
		canvas.drawBitmap(im.stageSelectWindow, 80, 90, null);
		// The arrows are drawn only when there is more than one page, while their hit areas stay
		// in buttonRects either way.
		if (pageCount() > 1) {
			drawArrows(canvas);
		}
		// The loop stops at the last stage, so a short last page shows fewer tiles; e.g. page 2 of
		// 23 stages shows 3.
		for (int i = 0; i < 10 && this.page * 10 + i < this.resourceLoader.getStageCount(); i++) {
			int stage = this.page * 10 + i;
			int x = 120 + (i % 5) * 150;
			int y = 120 + (i / 5) * 200;
			// E.g. with clearedStages 2, stages 0 and 1 are cleared, stage 2 is the open one, and
			// stages 3 and up are locked.
			Bitmap tile = stage < GameConfig.clearedStages ? im.stageSelect1
					: stage == GameConfig.clearedStages ? im.stageSelect2 : im.stageSelect3;
			canvas.drawBitmap(tile, x, y, null);
			im.drawSmallNumber(canvas, x + 70, y + 60, stage + 1);
			int[] grades = this.resourceLoader.getStage(stage).getGradeTimes();
			// A zero grade time ends the row, so a stage gets one slot per leading positive time.
			// Slot k is filled when k is below the stage's saved star count.
			for (int k = 0; k < grades.length && grades[k] > 0; k++) {
				canvas.drawBitmap(k < GameConfig.starPoints[stage] ? im.star2 : im.star,
						x + k * 40, y + 125, null);
			}
		}
		// On the preview, the stage select stays drawn beneath the window.
		if (GameConfig.initState == 17) {
			canvas.drawBitmap(im.previewWindow, 200, 90, null);
			canvas.drawBitmap(im.textStage, 330, 130, null);
			im.drawBestScore(canvas, 620, this.previewIndex + 1);
			canvas.drawBitmap(im.previewStage, 240, 200, null);
			drawAt(canvas, pressed(1, im.buttonStart3, im.buttonStart4), this.buttonRects[0]);
			drawAt(canvas, pressed(2, im.buttonCancel1, im.buttonCancel2), this.buttonRects[1]);
		}
	}

	/**
	 * Each call makes a new thread. running is set before the thread starts, so the loop does not
	 * exit at once.
	 */
	public final void start() {
		this.running = true;
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	/**
	 * Ends the loop and waits for the draw thread. Safe to call again once it has ended.
	 */
	public final void stop() {
		this.running = false;
		// The join is retried after an interrupt, so stop returns only once the loop has ended;
		// the interrupt itself is swallowed.
		while (true) {
			try {
				this.gameThread.join();
				return;
			}
			catch (InterruptedException localInterruptedException) {
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back goes through goBack, the same as a Back button, and is consumed so the activity's
		// default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			this.soundManager.playButtonSelect();
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	/**
	 * A press shows the button under the finger pressed; the release acts on it. On the intro a
	 * press opens the menu.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Maps screen pixels back to field coordinates by undoing the canvas transform in reverse:
		// divide by the scale, then subtract the offsets. E.g. with scale 0.75 and offsetX 53, x
		// 400 becomes 400 / 0.75 - 53 ≈ 480.
		if (GameConfig.screenScale != 1.0f) {
			event.setLocation(event.getX() / GameConfig.screenScale,
					event.getY() / GameConfig.screenScale);
		}
		if (GameConfig.offsetX > 0) {
			event.setLocation(event.getX() - GameConfig.offsetX, event.getY());
		}
		if (GameConfig.offsetY > 0) {
			event.setLocation(event.getX(), event.getY() - GameConfig.offsetY);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (GameConfig.initState == 18) {
				this.soundManager.playButtonSelect();
				openScreen(10);
				break;
			}
			// The first rectangle holding the point wins; a press outside every rectangle selects
			// nothing.
			for (int i = 0; i < this.buttonRects.length; i++) {
				if (this.buttonRects[i].contains((int) event.getX(), (int) event.getY())) {
					this.menuChoice = i + 1;
					this.soundManager.playButtonSelect();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The release acts on the button the press chose, even if the finger has slid off it.
			// Moves are ignored, and after the intro's press menuChoice is 0, so that release does
			// nothing.
			int choice = this.menuChoice;
			this.menuChoice = 0;
			if (choice > 0) {
				pressButton(choice);
			}
			break;
		}
		// Returning true for every action keeps the following move and up events coming to this
		// view.
		return true;
	}

	/**
	 * Draw loop: draws into backBitmap, copies it to the surface, then sleeps 25 ms.
	 */
	public void run() {
		// Only drawScreen holds the lock; the copy to the surface does not, so openScreen and
		// goBack wait at most for one drawScreen call.
		while (this.running) {
			// While the surface is not valid, e.g. before it exists, frames are skipped but the
			// loop keeps sleeping.
			if (this.surfaceHolder.getSurface().isValid()) {
				synchronized (this) {
					drawScreen(this.backCanvas);
				}
				Canvas canvas = this.surfaceHolder.lockCanvas();
				canvas.drawBitmap(this.backBitmap, 0.0F, 0.0F, null);
				this.frameCounter += 1;
				this.surfaceHolder.unlockCanvasAndPost(canvas);
			}
			try {
				Thread.sleep(25L);
			}
			catch (InterruptedException localInterruptedException) {
			}
		}
	}
}
