/*
 * Runs one battle stage on a SurfaceView. A game thread repeatedly draws bases, lanes, units and
 * the HUD into an off-screen 960x640 canvas, copies it to the surface and then advances the
 * simulation by one frame. GameConfig.initState selects the screen: 4 countdown, 1 battle, 5
 * level-up choice, 8 pause, 6 and 7 the clear and game-over banners, 2 and 3 the victory and
 * defeat results; updateFrame, drawScreenOverlay and onTouchEvent each branch on it. Bases live in
 * units and lanes in lanes, and each lane carries four unit lists that updateFrame moves, fights
 * and removes, while touch handlers on the UI thread and the game loop both read and change these
 * lists and fields. The constructor loads the stage, start() spawns the loop and stop() joins it;
 * exitToMenu makes the loop's tail release resources and leave the activity.
 */
package com.lanbedex.bugking_paid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GamePlaySurfaceView extends SurfaceView implements Runnable {
	/**
	 * The context is cast, so the view must be created by an Activity; it supplies the intent, the
	 * preferences, the vibrator service and finish().
	 */
	private Activity activity;
	private DataLoader resourceLoader;
	private Vibrator vibrator;
	private ImageManager imageSet;
	private SoundManager soundPlayer;
	/**
	 * BaseData per base. A base's position in this list is its index everywhere else: lane
	 * startIndex and endIndex, unitRects, selectedUnits, move orders and the boss's baseIndex.
	 */
	private ArrayList units;
	/**
	 * One Pathway per connection, each with four unit lists. enemies move start to end and towers
	 * end to start. bullets and waypoints are boss units moving start to end and end to start. A
	 * unit's distance is measured from its own starting base.
	 */
	private ArrayList lanes;
	/**
	 * Blood marks as TripleInt (x, y, owner) added by maybeAddBloodMark; they are drawn every
	 * frame and only cleared when a stage is loaded or restarted.
	 */
	private ArrayList particles;
	/**
	 * Integer base indices the finger has dragged over in the current gesture; only player-owned
	 * bases are added, and a release or a new press on a player base resets it.
	 */
	private ArrayList selectedUnits;
	/**
	 * Scratch list for dispatchQueuedMoves: selected bases still waiting for an order toward the
	 * hovered base.
	 */
	private ArrayList pendingUnits;
	/**
	 * IntPair(source, target) orders built while dragging; drawMoveOrders shows them as dashed
	 * lines and a release on a base sends each through queueMoveOrder.
	 */
	private ArrayList moveOrders;
	/**
	 * Sized to the device screen; backCanvas scales and shifts it so all drawing uses 960x640
	 * logical coordinates. The stage background is drawn over it first on every frame.
	 */
	private Bitmap backBitmap;
	private Canvas backCanvas;
	DecimalFormat timeFormat;
	private Paint lanePaint;
	private Paint moveLinePaint;
	private Paint textPaint;
	private Paint dimPaint;
	private Paint skillPaint;
	private Rect skillRect;
	private RectF skillArcRect;
	private Rect[] buttonRects;
	private Rect[] unitRects;
	private Rect skillEffectRect;
	private Thread gameThread;
	private SurfaceHolder surfaceHolder;
	/**
	 * Read by the game loop on each iteration and written by start() and stop() from another
	 * thread, hence volatile.
	 */
	private volatile boolean running = false;
	/**
	 * Set by exitToMenu; run checks it after its loop ends to tear down and leave the activity.
	 */
	private boolean exitRequested = false;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Battle start in ms; resumeBattle pushes it forward by each pause so elapsedTime leaves
	 * paused time out.
	 */
	private long startTime;
	/**
	 * nowTime minus startTime, updated only while initState is 1, so it freezes at the finishing
	 * time for the result screens.
	 */
	private long elapsedTime;
	/**
	 * nowTime at the moment the pause menu or the level-up choice opened.
	 */
	private long pausedTime;
	/**
	 * Sampled once at the top of each frame; every timer checked in that frame compares against
	 * this one value.
	 */
	private long nowTime;
	/**
	 * Next due time of the once-per-second AI pass in updateAutoAttacks.
	 */
	private long nextSecondTime;
	/**
	 * Next due time of the boss launch attempt in launchBoss.
	 */
	private long nextSpecialTime;
	/**
	 * Frame count for animations and timed screens; reset on entering the countdown, clear,
	 * game-over and pause states, and advanced by updateFrame in states 1, 4, 6 and 7.
	 */
	private int frameCounter;
	/**
	 * 1-based index of the lit button or level-up card, 0 when none.
	 */
	private int menuChoice = 0;
	/**
	 * Tap-to-tap selection: the first base pressed, then a second one in targetIndex; -1 means
	 * none.
	 */
	private int selectedIndex;
	private int targetIndex;
	private int killCount;
	private int lossCount;
	private int touchX;
	private int touchY;
	/**
	 * Skill gauge from 0 to 100, one point per kill through addKill; the skill can be armed only
	 * at exactly 100.
	 */
	private int skillCharge;
	private boolean hasBoss = false;
	/**
	 * True while the player aims the skill after pressing the full gauge; onTouchEvent then skips
	 * the normal battle touch handling.
	 */
	private boolean skillActive = false;
	/**
	 * Frames left of the skill's effect; set to 50 on use, counted down by updateFrame while it
	 * wipes units, and read by run for the animation.
	 */
	private int tapEffectTimer = 0;
	/**
	 * The value 2 makes run's exit path open MainActivity after finishing this activity.
	 */
	private int exitCode = 0;
	private StageData levelData;
	private BossData boss;
	/**
	 * Grade time limits in ms from the stage data; checkEndConditions compares elapsedTime against
	 * them to award stars.
	 */
	private int[] timeThresholds;

	public GamePlaySurfaceView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.activity = (Activity) context;
		setFocusableInTouchMode(true);
		// Back buffer at physical size. With the scale applied before the translates, a logical
		// point (x, y) lands at screen (scale*(x+offsetX), scale*(y+offsetY)), because a translate
		// after a scale is itself scaled; onTouchEvent inverts exactly this. Example: scale 0.5
		// and offsetX 40 put logical x 100 at screen x 70.
		this.backBitmap = Bitmap.createBitmap(GameConfig.screenWidth,
				GameConfig.screenHeight, Bitmap.Config.RGB_565);
        this.backCanvas = new Canvas(this.backBitmap);
        if(GameConfig.screenScale != 1.0f){
        	this.backCanvas.scale(GameConfig.screenScale, GameConfig.screenScale);	
        }
        if(GameConfig.offsetX > 0){
        	this.backCanvas.translate(GameConfig.offsetX,0);
        }
        if(GameConfig.offsetY > 0){
        	this.backCanvas.translate(0,GameConfig.offsetY);
        }
        // The clip is in logical units, so nothing drawn outside the 960x640 play area reaches the
        // letterbox bands.
        this.backCanvas.clipRect(0,0,960,640);
		this.exitCode = 0;
		// run locks and posts the surface through this holder.
		this.surfaceHolder = getHolder();
		// The stage index from the intent; it indexes getStage and starPoints.
		GameConfig.currentStage = this.activity.getIntent().getIntExtra("stage", 0);
		this.resourceLoader = DataLoader.getInstance();
		this.vibrator = (Vibrator) this.activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		this.imageSet = ImageManager.getInstance();
		this.soundPlayer = SoundManager.getInstance();
		this.units = new ArrayList();
		this.lanes = new ArrayList();
		this.particles = new ArrayList();
		this.selectedUnits = new ArrayList();
		this.pendingUnits = new ArrayList();
		this.moveOrders = new ArrayList();
		// Pads minutes and seconds to at least two digits, so 5 becomes "05".
		this.timeFormat = new DecimalFormat("00");
		this.prefs = this.activity.getSharedPreferences(
				"userdata", Context.MODE_PRIVATE);
		// One shared editor; checkEndConditions and saveProgress put values into it and
		// saveProgress commits them together.
		this.prefsEditor = this.prefs.edit();
		// Hit box of the pause button, which run draws at 442,555; a press inside it during battle
		// opens the pause menu.
		this.skillRect = new Rect(442, 555, 517, 630);
		// 120x120 bounds of the circular skill gauge: run draws the charge arc in it and
		// onTouchEvent uses it to arm or cancel the skill.
		this.skillArcRect = new RectF(819.0F, 497.0F, 939.0F, 617.0F);
		this.lanePaint = new Paint();
		// 30 wide lane stroke; run clips each lane 15 beyond its endpoints' box, half this width.
		this.lanePaint.setStrokeWidth(30.0F);
		this.lanePaint.setARGB(255, 242, 209, 133);
		this.moveLinePaint = new Paint();
		this.moveLinePaint.setStyle(Paint.Style.STROKE);
		// Dashes 5 on and 5 off for the move-order lines drawn by drawMoveOrders.
		this.moveLinePaint.setPathEffect(new DashPathEffect(
				new float[] { 5.0F, 5.0F }, 2.0F));
		this.moveLinePaint.setStrokeWidth(3.0F);
		this.moveLinePaint.setColor(Color.BLUE);
		this.textPaint = new Paint();
		this.textPaint.setColor(Color.WHITE);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		this.textPaint.setTextSize(20.0F);
		this.dimPaint = new Paint();
		// Half-transparent black that dims the battlefield under overlays and during the skill
		// effect.
		this.dimPaint.setARGB(128, 0, 0, 0);
		this.skillPaint = new Paint();
		this.skillPaint.setARGB(255, 255, 200, 33);
		// stop() compares bgmResId with this resource to decide whether to pause the music.
		this.soundPlayer.loadBgm(this.activity, R.raw.game_background);
		this.soundPlayer.loadEffects(this.activity);
		// Must come after the lists above are created, because loadLevel fills units and lanes.
		loadLevel();
	}

	/**
	 * Returns a new Paint that multiplies sprite colours by a fixed LightingColorFilter chosen by
	 * owner index 0 to 4, adding nothing; any other index gives an unfiltered Paint. drawUnits and
	 * run call it once per unit and per blood mark each frame, so every call allocates.
	 */
	private static Paint createTintPaint(int index) {
		Paint paint = new Paint();
		switch(index) {
		case 0:
			paint.setColorFilter(new LightingColorFilter(16763227, 0));
			break;
		case 1:
			paint.setColorFilter(new LightingColorFilter(8296517, 0));
			break;
		case 2:
			paint.setColorFilter(new LightingColorFilter(12536920, 0));
			break;
		case 3:
			paint.setColorFilter(new LightingColorFilter(4645864, 0));
			break;
		case 4:
			paint.setColorFilter(new LightingColorFilter(12237498, 0));
		}
		return paint;
	}

	/**
	 * Starts or updates an order on the first lane joining the two bases, in whichever direction
	 * source lies, matching each base's stageId against the given indices. The order sends half
	 * the source's current count, rounded down: 7 gives 3, and 1 gives 0, which leaves no order. A
	 * lane side with no order gets its countdown zeroed so the first unit leaves next frame, while
	 * reissuing an active order keeps the running countdown. If no lane joins the bases, nothing
	 * changes.
	 */
	private void queueMoveOrder(int source, int target) {
		for (int i = 0; i < this.lanes.size(); i++) {
			Pathway aPathway = (Pathway)this.lanes.get(i);
			// Source at the lane's start: a forward order, which updateFrame fills into enemies.
			if ((aPathway.startBase.stageId == source) && (aPathway.endBase.stageId == target)) {
				if (aPathway.maxUnits == 0) {
					aPathway.spawnDelay = 0;
				}
				aPathway.maxUnits = (((BaseData)this.units.get(source)).number / 2);
				aPathway.spawnedCount = 1;
				return;
			}
			// Source at the lane's end: a backward order, filled into towers.
			if ((aPathway.endBase.stageId == source) && (aPathway.startBase.stageId == target)) {
				if (aPathway.unitCount == 0) {
					aPathway.spawnCount = 0;
				}
				aPathway.unitCount = (((BaseData)this.units.get(source)).number / 2);
				aPathway.minGap = 1;
				return;
			}
		}
	}
	
	private void maybeAddBloodMark(int x, int y, int type) {
		// Only about one death in ten leaves a mark, so particles grows far slower than the kill
		// count.
		if (Math.random() < 0.1f) {
			TripleInt aTripleInt = new TripleInt(x, y, type);
			this.particles.add(aTripleInt);
		}
	}

	/**
	 * Draws, lane by lane, forward units, forward boss units, backward units and backward boss
	 * units, then the lane's clash effect. Forward sprites come from row 0 and backward ones from
	 * row 1 of each image table.
	 */
	private void drawUnits(Canvas canvas) {
		Paint colorPaint = new Paint();
		int offset = 0;
		for (int i = 0; i < this.lanes.size(); i++) {
			Pathway aPathway = (Pathway)this.lanes.get(i);
			for (int j = 0; j < aPathway.enemies.size(); ++j) {
				UnitStats aUnitStats = (UnitStats)aPathway.enemies.get(j);
				colorPaint = createTintPaint(aUnitStats.type);
				// Bob offset from the unit's own frame counter delay, cycling every 20 frames in
				// steps of 5: -20, -18, -20, -22. Example: delay 27 gives 27 % 20 = 7, so -18. All
				// four lists use the same cycle.
				if (aUnitStats.delay % 20 < 5) {
					offset = -20;
				} else if (aUnitStats.delay % 20 < 10) {
					offset = -18;
				} else if (aUnitStats.delay % 20 < 15) {
					offset = -20;
				} else {
					offset = -22;
				}
				// Ordinary units pick the sprite by species and are tinted by owner.
				drawCentered(canvas, this.imageSet.bugs[0][aUnitStats.species],
						aUnitStats.x, aUnitStats.y + offset, colorPaint);
			}
			for (int j = 0; j < aPathway.bullets.size(); ++j) {
				UnitStats aUnitStats = (UnitStats)aPathway.bullets.get(j);
				if (aUnitStats.delay % 20 < 5) {
					offset = -20;
				} else if (aUnitStats.delay % 20 < 10) {
					offset = -18;
				} else if (aUnitStats.delay % 20 < 15) {
					offset = -20;
				} else {
					offset = -22;
				}
				// Only launchBoss fills bullets and waypoints, and it requires a boss, so boss
				// is set whenever these loops draw.
				if (this.boss.species == 1) {
					// Boss frames alternate every 3 frames of frameCounter; boss species 1 uses
					// boss2Frames and any other species boss1Frames, drawn untinted.
					if (this.frameCounter % 6 < 3) {
						drawCentered(canvas, this.imageSet.boss2Frames[0][0],
								aUnitStats.x, aUnitStats.y + offset, null);
					} else {
						drawCentered(canvas, this.imageSet.boss2Frames[0][1],
								aUnitStats.x, aUnitStats.y + offset, null);
					}
				} else if (this.frameCounter % 6 < 3) {
					drawCentered(canvas, this.imageSet.boss1Frames[0][0],
							aUnitStats.x, aUnitStats.y + offset, null);
				} else {
					drawCentered(canvas, this.imageSet.boss1Frames[0][1],
							aUnitStats.x, aUnitStats.y + offset, null);
				}
			}
			for (int j = 0; j < aPathway.towers.size(); ++j) {
				UnitStats aUnitStats = (UnitStats)aPathway.towers.get(j);
				colorPaint = createTintPaint(aUnitStats.type);
				if (aUnitStats.delay % 20 < 5) {
					offset = -20;
				} else if (aUnitStats.delay % 20 < 10) {
					offset = -18;
				} else if (aUnitStats.delay % 20 < 15) {
					offset = -20;
				} else {
					offset = -22;
				}
				drawCentered(canvas, this.imageSet.bugs[1][aUnitStats.species],
						aUnitStats.x, aUnitStats.y + offset, colorPaint);
			}	
			for (int j = 0; j < aPathway.waypoints.size(); ++j) {
				UnitStats aUnitStats = (UnitStats)aPathway.waypoints.get(j);
				if (aUnitStats.delay % 20 < 5) {
					offset = -20;
				} else if (aUnitStats.delay % 20 < 10) {
					offset = -18;
				} else if (aUnitStats.delay % 20 < 15) {
					offset = -20;
				} else {
					offset = -22;
				}
				if (this.boss.species == 1) {
					if (this.frameCounter % 6 < 3) {
						drawCentered(canvas, this.imageSet.boss2Frames[1][0],
								aUnitStats.x, aUnitStats.y + offset, null);
					} else {
						drawCentered(canvas, this.imageSet.boss2Frames[1][1],
								aUnitStats.x, aUnitStats.y + offset, null);
					}
				} else if (this.frameCounter % 6 < 3) {
					drawCentered(canvas, this.imageSet.boss1Frames[1][0],
							aUnitStats.x, aUnitStats.y + offset, null);
				} else {
					drawCentered(canvas, this.imageSet.boss1Frames[1][1],
							aUnitStats.x, aUnitStats.y + offset, null);
				}
			}
			// pathPosition counts down the clash effect set by updateFrame, with maxGap and
			// pathStep holding its x and y; it is drawn 20 higher. The filter is cleared on
			// whichever paint was last assigned, so the effect shows untinted at alpha 204,
			// switching images every 2 frames.
			if (aPathway.pathPosition > 0) {
				colorPaint.setColorFilter(null);
				colorPaint.setAlpha(204);
				if (this.frameCounter % 4 < 2) {
					drawCentered(canvas, this.imageSet.collisionEffect1,
							aPathway.maxGap, aPathway.pathStep - 20, colorPaint);
				} else {
					drawCentered(canvas, this.imageSet.collisionEffect2,
							aPathway.maxGap, aPathway.pathStep - 20, colorPaint);
				}
			}
		}
	}

	/**
	 * Puts the bitmap's centre at (x, y) using integer halves: a 61 wide bitmap at x 100 starts at
	 * 70.
	 */
	private static void drawCentered(Canvas canvas, Bitmap bitmap, int x,
			int y, Paint paint) {
		canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y
				- bitmap.getHeight() / 2, paint);
	}

	/**
	 * Handles both ways of ordering units. Tap-tap: a press on one base sets selectedIndex, a
	 * press on another sets targetIndex, and the release on a base sends half of the first base's
	 * units if it is the player's. Drag: pressing a player base and sliding over others collects
	 * them in selectedUnits, moveOrders is rebuilt toward the base under the finger, and a release
	 * on a base sends them. Actions 0, 1 and 2 are MotionEvent down, up and move.
	 */
	private void handleBattleTouch(MotionEvent event) {
		boolean flag = false;
		int touchedIndex = 0;
		switch (event.getAction()) {
		case 0:
			for (int i = 0; i < this.unitRects.length; i++) {
				if (this.unitRects[i].contains((int) event.getX(),
						(int) event.getY())) {
					// The first base pressed becomes the source; pressing it again keeps it, and
					// pressing a different base makes that the target.
					if (this.selectedIndex == -1) {
						this.selectedIndex = i;
					}
					else if (this.selectedIndex != i) {
						this.targetIndex = i;
					}
					// Only the player's bases start a drag selection, which restarts from this
					// base alone.
					if (((BaseData) this.units.get(i)).player == 0) {
						this.selectedUnits.clear();
						this.selectedUnits.add(Integer.valueOf(i));
						this.soundPlayer.playBaseSelect();
					}
					flag = true;
					break;
				}
			}
			// A press away from every base drops the source; targetIndex is left as it was.
			if (!flag){
				this.selectedIndex = -1;
			}
			break;
		case 1:
			flag = false;
			for (int i = 0; i < this.unitRects.length; i++) {
				if (this.unitRects[i].contains((int) event.getX(),
						(int) event.getY())) {
					flag = true;
					break;
				}
			}
			// Releasing off every base sends nothing: the orders built during the gesture are
			// cleared below.
			if (flag){
				// Both set means a tap-tap order. Ownership is checked at release, so a base lost
				// since the first press sends nothing; the selection resets either way.
				if (this.selectedIndex >= 0 && this.targetIndex >= 0) {
					if (((BaseData) this.units.get(this.selectedIndex)).player == 0) {
						queueMoveOrder(this.selectedIndex, this.targetIndex);
						this.soundPlayer.playMove();
					}
					this.selectedIndex = -1;
					this.targetIndex = -1;
				}
				else {
					// Otherwise each drag order is sent, source to target, with one move sound for
					// the whole batch.
					for (int i = 0; i < this.moveOrders.size(); i++) {
						IntPair aIntPair = (IntPair) this.moveOrders.get(i);
						queueMoveOrder(aIntPair.x, aIntPair.y);
					}
					if (this.moveOrders.size() > 0) {
						this.soundPlayer.playMove();
					}
				}
			}
			// Every release ends the gesture and clears the drag state, whether or not orders were
			// sent.
			this.moveOrders.clear();
			this.selectedUnits.clear();
			break;
		case 2:
			flag = false;
			for (int i = 0; i < this.unitRects.length; i++) {
				if (this.unitRects[i].contains((int) event.getX(),
						(int) event.getY())) {
					touchedIndex = i;
					flag = true;
					break;
				}
			}
			if (flag) {
				// Sliding over another player base adds it to the selection once.
				if ((((BaseData) this.units.get(touchedIndex)).player == 0)
						&& (!this.selectedUnits.contains(Integer.valueOf(touchedIndex)))) {
					this.selectedUnits.add(Integer.valueOf(touchedIndex));
					this.soundPlayer.playBaseSelect();
				}
				// Orders are rebuilt from scratch on each move event: every selected base except
				// the one under the finger is routed toward it.
				this.pendingUnits.clear();
				this.moveOrders.clear();
				for (int j = 0; j < this.selectedUnits.size(); j++) {
					if (touchedIndex != ((Integer) this.selectedUnits.get(j)).intValue()) {
						this.pendingUnits.add((Integer) this.selectedUnits.get(j));
					}
				}
				dispatchQueuedMoves(touchedIndex);
			}
			else {
				// Sliding through empty space clears the tap selection; the drag selection and its
				// orders are kept.
				this.selectedIndex = -1;
				this.targetIndex = -1;
			}
			break;
		}
	}

	/**
	 * A unit that emptied an enemy base takes it over. The base gets the unit's owner, one unit
	 * and the unit's stats, which the spawn code copied from its base; the unit's attack is the
	 * base's power. state 10 shows the capture effect for 10 frames.
	 */
	private void captureBase(BaseData baseData, UnitStats unitStats) {
		baseData.state = 10;
		baseData.number = 1;
		baseData.maxLife = unitStats.maxLife;
		baseData.life = unitStats.life;
		baseData.player = unitStats.type;
		baseData.species = unitStats.species;
		baseData.level = unitStats.level;
		baseData.power = unitStats.attack;
		baseData.production = unitStats.production;
		baseData.speed = unitStats.speed;
		if (GameConfig.vibrate)
			this.vibrator.vibrate(500L);
	}

	private static boolean spendUnit(BaseData baseData) {
		if (baseData.number > 1) {
			baseData.number--;
			return true;
		}
		return false;
	}

	/**
	 * Routes every pending base toward referenceIndex along lanes. Bases with a lane straight to
	 * the reference get an order to it and leave pendingUnits; each of those then becomes the
	 * reference for the rest, recursively. Example: selected A and B, hovering C, lanes A-B and
	 * B-C: the first pass orders B to C and the recursive pass orders A to B. Bases with no lane
	 * route stay pending and get no order. Each pass removes what it routes, so the recursion
	 * ends.
	 */
	private void dispatchQueuedMoves(int referenceIndex) {
		ArrayList aArrayList = new ArrayList();
		int i = 0;
		while (i < this.pendingUnits.size()) {
			int pending = (Integer) this.pendingUnits.get(i);
			int j;
			for (j = 0; j < this.lanes.size(); j++) {
				Pathway aPathway = (Pathway) this.lanes.get(j);
				// Either orientation counts, since an order can travel a lane in both directions.
				if (((aPathway.startIndex == referenceIndex) && (aPathway.endIndex == pending))
						|| ((aPathway.startIndex == pending) && (aPathway.endIndex == referenceIndex))) {
					IntPair aIntPair = new IntPair(pending, referenceIndex);
					this.moveOrders.add(aIntPair);
					break;
				}
			}
			// The index advances only when nothing was removed, because a removal shifts the next
			// base into slot i.
			if (j == this.lanes.size()) {
				i++;
			}
			else {
				this.pendingUnits.remove(i);
				aArrayList.add(Integer.valueOf(pending));
			}
		}
		for (int k = 0; k < aArrayList.size(); k++) {
			dispatchQueuedMoves(((Integer) aArrayList.get(k)).intValue());
		}
	}

	/**
	 * Draws the layer for the non-battle states on top of the finished frame; state 1 has no
	 * branch and draws nothing here. Coordinates are logical 960x640, and the buttons sit where
	 * the touch handlers' hit boxes are.
	 */
	private void drawScreenOverlay(Canvas canvas) {
		// A local paint at size 30 for the result figures, separate from the field with the same
		// name.
		Paint textPaint = new Paint();
		textPaint.setTextSize(30.0F);
		// Victory result: kill and loss counts, the clear time and the stage's stars, with the
		// continue button lit while pressed.
		if (GameConfig.initState == 2) {
			canvas.drawRect(0.0F, 0.0F, 960.0F, 640.0F, this.dimPaint);
			canvas.drawBitmap(this.imageSet.popup, 276.0F, 131.0F, null);
			canvas.drawBitmap(this.imageSet.textResult, 303.0F, 96.0F, null);
			canvas.drawBitmap(this.imageSet.resultTime, 350.0F, 200.0F, null);
			canvas.drawBitmap(this.imageSet.resultUnit, 313.0F, 291.0F, null);
			canvas.drawBitmap(this.imageSet.resultUnit, 313.0F, 291.0F, null);
			canvas.drawBitmap(this.imageSet.resultVictory, 276.0F, 420.0F, null);
			if (this.menuChoice == 1) {
				canvas.drawBitmap(this.imageSet.button2, 376.0F, 530.0F, null);
			}
			else {
				canvas.drawBitmap(this.imageSet.button1, 376.0F, 530.0F, null);
			}
			canvas.drawBitmap(this.imageSet.textContinue, 407.0F, 547.0F, null);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(killCount + "", 570.0F, 320.0F, textPaint);
			canvas.drawText(lossCount + "", 570.0F, 373.0F, textPaint);
			// Splits elapsed ms into minutes and seconds: 125000 ms is 2 min 5 s, shown as "02 :
			// 05".
			int sec = (int) ((this.elapsedTime / 1000L) % 60L);
			int min = (int) ((this.elapsedTime / 1000L) / 60L);
			textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(
					this.timeFormat.format(min) + " : "
							+ this.timeFormat.format(sec), 493.0F, 240.0F,
					textPaint);
			// Shows the stage's best star count as checkEndConditions left it, which may come from
			// an earlier, faster clear.
			for (int i = 0; i < GameConfig.starPoints[GameConfig.currentStage]; i++) {
				canvas.drawBitmap(this.imageSet.star2, 368 + i * 45, 431.0F,
						null);
			}
		}
		else if (GameConfig.initState == 3) {
			canvas.drawRect(0.0F, 0.0F, 960.0F, 640.0F, this.dimPaint);
			canvas.drawBitmap(this.imageSet.popup, 276.0F, 131.0F, null);
			canvas.drawBitmap(this.imageSet.textResult, 303.0F, 96.0F, null);
			canvas.drawBitmap(this.imageSet.resultTime, 350.0F, 200.0F, null);
			canvas.drawBitmap(this.imageSet.resultUnit, 313.0F, 291.0F, null);
			canvas.drawBitmap(this.imageSet.resultUnit, 313.0F, 291.0F, null);
			canvas.drawBitmap(this.imageSet.resultDefeat, 276.0F, 420.0F, null);
			if (this.menuChoice == 1) {
				canvas.drawBitmap(this.imageSet.button2, 376.0F, 530.0F, null);
			}
			else {
				canvas.drawBitmap(this.imageSet.button1, 376.0F, 530.0F, null);
			}
			canvas.drawBitmap(this.imageSet.textContinue, 407.0F, 547.0F, null);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(killCount + "", 570.0F, 320.0F, textPaint);
			canvas.drawText(lossCount + "", 570.0F, 373.0F, textPaint);
			int min;
			int sec = (int) ((this.elapsedTime / 1000L) % 60L);
			min = (int) ((this.elapsedTime / 1000L) / 60L);
			textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(
					this.timeFormat.format(min) + " : "
							+ this.timeFormat.format(sec), 493.0F, 240.0F,
					textPaint);
		}
		else if (GameConfig.initState == 4) {
			canvas.drawRect(0.0F, 0.0F, 960.0F, 640.0F, this.dimPaint);
			if ((this.frameCounter > 10) && (this.frameCounter < 30)) {
				drawCentered(canvas, this.imageSet.textReady, 480, 320, null);
			}
			else if ((this.frameCounter > 40) && (this.frameCounter < 50)) {
				drawCentered(canvas, this.imageSet.textStart, 480, 320, null);
			}
		}
		else if (GameConfig.initState == 5) {
			canvas.drawRect(0.0F, 0.0F, 960.0F, 640.0F, this.dimPaint);
			canvas.drawBitmap(this.imageSet.textLevelup, 263.0F, 116.0F, null);
			canvas.drawBitmap(this.imageSet.levelupAttack, 146.0F, 216.0F, null);
			canvas.drawBitmap(this.imageSet.levelupSpeed, 376.0F, 216.0F, null);
			canvas.drawBitmap(this.imageSet.levelupProduction, 606.0F, 216.0F, null);
			switch (this.menuChoice) {
			case 1:
				canvas.drawBitmap(this.imageSet.levelupSelect, 136.0F, 206.0F, null);
				break;
			case 2:
				canvas.drawBitmap(this.imageSet.levelupSelect, 366.0F, 206.0F, null);
				break;
			case 3:
				canvas.drawBitmap(this.imageSet.levelupSelect, 596.0F, 206.0F, null);
				break;
			}
		}
		else if (GameConfig.initState == 6) {
			canvas.drawRect(0.0F, 0.0F, 960.0F, 640.0F, this.dimPaint);
			drawCentered(canvas, this.imageSet.textClear, 480, 320, null);
		}
		else if (GameConfig.initState == 7) {
			canvas.drawRect(0.0F, 0.0F, 960.0F, 640.0F, this.dimPaint);
			drawCentered(canvas, this.imageSet.textGameOver, 480, 320, null);
		}
		else if (GameConfig.initState == 8) {
			canvas.drawRect(0.0F, 0.0F, 960.0F, 640.0F, this.dimPaint);
			canvas.drawBitmap(this.imageSet.popup2, 302.0F, 196.0F, null);
			canvas.drawBitmap(this.imageSet.textPause, 303.0F, 156.0F, null);
			if (this.menuChoice == 1) {
				canvas.drawBitmap(this.imageSet.button2, 376.0F, 246.0F, null);
			}
			else {
				canvas.drawBitmap(this.imageSet.button3, 376.0F, 246.0F, null);
			}
			if (this.menuChoice == 2) {
				canvas.drawBitmap(this.imageSet.button2, 376.0F, 331.0F, null);
			}
			else {
				canvas.drawBitmap(this.imageSet.button3, 376.0F, 331.0F, null);
			}
			if (this.menuChoice == 3) {
				canvas.drawBitmap(this.imageSet.button2, 376.0F, 416.0F, null);
			}
			else {
				canvas.drawBitmap(this.imageSet.button3, 376.0F, 416.0F, null);
			}
			canvas.drawBitmap(this.imageSet.textResume, 413.0F, 264.0F, null);
			canvas.drawBitmap(this.imageSet.textRestart, 424.0F, 349.0F, null);
			canvas.drawBitmap(this.imageSet.textQuit, 445.0F, 433.0F, null);
		}
	}

	/**
	 * Only presses count. The first press on a card selects it with a sound, and a second press on
	 * the same card applies the level-up. Presses outside the three x ranges or the y band keep
	 * the current choice.
	 */
	private void handleLevelUpTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case 0:
			boolean flag = false;
			if ((y >= 216) && (y <= 524)) {
				if ((x >= 146) && (x <= 354)) {
					if (this.menuChoice == 1) {
						flag = true;
					}
					else {
						this.menuChoice = 1;
						this.soundPlayer.playButtonSelect();
					}
				}
				else if ((x >= 376) && (x <= 584)) {
					if (this.menuChoice == 2) {
						flag = true;
					}
					else {
						this.menuChoice = 2;
						this.soundPlayer.playButtonSelect();
					}
				}
				else if ((x >= 606) && (x <= 814)) {
					if (this.menuChoice == 3) {
						flag = true;
					}
					else {
						this.menuChoice = 3;
						this.soundPlayer.playButtonSelect();
					}
				}
			}
			// a second tap on the already selected choice confirms it
			if (flag) {
				// Subtracts the experience needed for the current level, so any excess carries
				// over. playerLevel always rises, with the chosen power, speed or production
				// level. Each is 1-based against getLevel.
				GameConfig.experience -= this.resourceLoader.getExperience(
						GameConfig.playerLevel - 1).intValue();
				if (this.menuChoice == 1) {
					GameConfig.playerLevel++;
					GameConfig.powerLevel++;
				}
				else if (this.menuChoice == 2) {
					GameConfig.playerLevel++;
					GameConfig.speedLevel++;
				}
				else if (this.menuChoice == 3) {
					GameConfig.playerLevel++;
					GameConfig.productionLevel++;
				}
				// saveProgress adds the kill and loss counts to the totals only when the battle
				// ends, not for this save.
				saveProgress();
				// Power level gives basePower, 5 times the speed-level speed gives baseSpeed,
				// production level gives baseProduction, and player level gives baseLife.
				// Example: speed 1.0 gives baseSpeed 5, so units cover 5 per frame and a lane
				// sends one every 10 frames.
				GameConfig.basePower = this.resourceLoader.getLevel(
						GameConfig.powerLevel - 1).attack;
				GameConfig.baseSpeed = (5F * this.resourceLoader.getLevel(
						GameConfig.speedLevel - 1).speed);
				GameConfig.baseProduction = this.resourceLoader.getLevel(
						GameConfig.productionLevel - 1).production;
				GameConfig.baseLife = this.resourceLoader.getLevel(
						GameConfig.playerLevel - 1).life;
				// New stats go to every base the player owns, refilling their life to the new
				// maximum.
				for (int i = 0; i < units.size(); i++) {
					BaseData aBaseData = (BaseData) this.units.get(i);
					if (aBaseData.player == 0) {
						aBaseData.level = GameConfig.playerLevel;
						aBaseData.maxLife = GameConfig.baseLife;
						aBaseData.life = GameConfig.baseLife;
						aBaseData.power = GameConfig.basePower;
						aBaseData.production = GameConfig.baseProduction;
						aBaseData.speed = GameConfig.baseSpeed;
					}
				}
				// Units in flight are updated by the owner of the base they left from: forward
				// units on lanes that start at a player base, backward ones on lanes that end at
				// one.
				for (int i = 0; i < this.lanes.size(); i++) {
					Pathway aPathway = (Pathway) this.lanes.get(i);
					if (aPathway.startBase.player == 0) {
						for (int j = 0; j < aPathway.enemies.size(); j++) {
							UnitStats aUnitStats = (UnitStats) aPathway.enemies
									.get(j);
							aUnitStats.level = GameConfig.playerLevel;
							aUnitStats.maxLife = GameConfig.baseLife;
							aUnitStats.life = GameConfig.baseLife;
							aUnitStats.attack = GameConfig.basePower;
							aUnitStats.production = GameConfig.baseProduction;
							aUnitStats.speed = GameConfig.baseSpeed;
						}
					}
					if (aPathway.endBase.player == 0) {
						for (int j = 0; j < aPathway.towers.size(); j++) {
							UnitStats aUnitStats = (UnitStats) aPathway.towers.get(j);
							aUnitStats.level = GameConfig.playerLevel;
							aUnitStats.maxLife = GameConfig.baseLife;
							aUnitStats.life = GameConfig.baseLife;
							aUnitStats.attack = GameConfig.basePower;
							aUnitStats.production = GameConfig.baseProduction;
							aUnitStats.speed = GameConfig.baseSpeed;
						}
					}
				}
				// resumeBattle shifts the timers by the time since pausedTime, which updateFrame
				// set when the choice opened.
				resumeBattle();
				this.menuChoice = 0;
			}
		}
	}

	/**
	 * A boss unit that emptied a player base hands it to player 4, with 10 units and the stats of
	 * levelData.getPlayer(3). updateAutoAttacks never moves player 4.
	 */
	private void handBaseToPlayer4(BaseData baseData) {
		PlayerData playerData = this.levelData.getPlayer(3);
		baseData.state = 10;
		baseData.number = 10;
		baseData.maxLife = playerData.maxLife;
		baseData.life = playerData.maxLife;
		baseData.player = 4;
		baseData.species = playerData.species;
		baseData.level = playerData.level;
		baseData.power = playerData.power;
		baseData.production = playerData.production;
		baseData.speed = playerData.speed;
	}

	/**
	 * Resets battle counters, builds bases and lanes for stage GameConfig.currentStage, then enters the
	 * countdown (state 4). Only the constructor calls it, so lanes start empty.
	 */
	private void loadLevel() {
		this.skillActive = false;
		this.tapEffectTimer = 0;
		this.frameCounter = 0;
		this.selectedIndex = -1;
		this.targetIndex = -1;
		this.killCount = 0;
		this.lossCount = 0;
		this.skillCharge = 0;
		this.startTime = System.currentTimeMillis();
		this.nowTime = this.startTime;
		this.nextSecondTime = this.startTime;
		this.nextSpecialTime = this.startTime;
		// The stage index must be valid for getStage; each base becomes a new BaseData built from
		// the stage's base.
		this.levelData = this.resourceLoader.getStage(GameConfig.currentStage);
		this.units.clear();
		for (int i = 0; i < this.levelData.getBaseCount(); i++) {
			BaseData aBaseData = new BaseData(
					this.levelData.getBase(i));
			// Player bases take the player's current stats and chosen species instead of the
			// stage's values.
			if (aBaseData.player == 0) {
				aBaseData.power = GameConfig.basePower;
				aBaseData.life = GameConfig.baseLife;
				aBaseData.maxLife = GameConfig.baseLife;
				aBaseData.level = GameConfig.playerLevel;
				aBaseData.production = GameConfig.baseProduction;
				aBaseData.species = GameConfig.species;
				aBaseData.speed = GameConfig.baseSpeed;
			}
			this.units.add(aBaseData);
		}
		for (int i = 0; i < this.levelData.getPathwayCount(); i++) {
			this.lanes.add(new Pathway(this.levelData.getPathway(i)));
		}
		for (int i = 0; i < this.lanes.size(); i++) {
			Pathway aPathway = (Pathway) this.lanes.get(i);
			// speedFactor is the lane's angle in degrees from atan(dy/dx), with a vertical lane
			// (dx 0) set to 90 directly. Example: dx 100 and dy 100 give 45, dy -50 gives about
			// -26.57. atan keeps the result between -90 and 90, so the sign of dx does not show.
			// It uses the bases the Pathway was built with, before the lines below replace them.
			if (aPathway.endBase.x - aPathway.startBase.x == 0) {
				aPathway.speedFactor = 90.0F;
			}
			else {
				aPathway.speedFactor = ((float) ((float) Math
						.atan((float) (aPathway.endBase.y - aPathway.startBase.y)
								/ (aPathway.endBase.x - aPathway.startBase.x))
						* 180.0F / Math.PI));
			}
			// Repoints the lane to the live BaseData objects in units, so owner, count and life
			// changes made during the battle are seen by all lane code.
			aPathway.startBase = (BaseData) this.units.get(aPathway.startIndex);
			aPathway.endBase = (BaseData) this.units.get(aPathway.endIndex);
		}
		this.hasBoss = this.levelData.hasBoss();
		if (this.hasBoss) {
			this.boss = new BossData(this.levelData.getBoss());
		}
		// A 140x140 hit box per base, reaching 105 above and 35 below its centre to cover the
		// building drawn 35 above the centre.
		this.unitRects = new Rect[this.units.size()];
		for (int i = 0; i < this.units.size(); i++) {
			BaseData aBaseData = (BaseData) this.units.get(i);
			this.unitRects[i] = new Rect(aBaseData.x - 70, aBaseData.y - 105,
					aBaseData.x + 70, aBaseData.y + 35);
			// Production timers start now; the countdown's last frame resets them again.
			aBaseData.lastTime = this.nowTime;
		}
		this.particles.clear();
		this.timeThresholds = this.levelData.getGradeTimes();
		// Countdown state; updateFrame switches to the battle after 50 frames.
		GameConfig.initState = 4;
		this.soundPlayer.playBgm();
	}

	/**
	 * Cancels every order sent from the base, forward where it starts a lane and backward where it
	 * ends one; units already on the way keep going. It runs after a capture so the new owner does
	 * not carry on the old owner's orders.
	 */
	private void clearLaneTargets(int baseIndex) {
		for (int i = 0; i < this.lanes.size(); i++) {
			Pathway aPathway = (Pathway) this.lanes.get(i);
			if (aPathway.startIndex == baseIndex) {
				aPathway.maxUnits = 0;
			}
			if (aPathway.endIndex == baseIndex) {
				aPathway.unitCount = 0;
			}
		}
	}

	/**
	 * Draws a dashed line from the source base to the target base of each pending drag order. An
	 * exception while drawing is logged and ends the order drawing for this frame.
	 */
	private void drawMoveOrders(Canvas canvas) {
		try {
			for (int i = 0; i < this.moveOrders.size(); i++) {
				IntPair aIntPair = (IntPair) this.moveOrders.get(i);
				if (aIntPair != null) {
					BaseData aBaseData1 = (BaseData) this.units.get(aIntPair.x);
					BaseData playerData2 = (BaseData) this.units.get(aIntPair.y);
					canvas.drawLine(aBaseData1.x, 
							        aBaseData1.y, 
							        playerData2.x, 
							        playerData2.y, 
							        this.moveLinePaint);
				}
			}
		}
		catch (Exception exception) {
			Log.d("bugking", "moveList Exception!");
		}
	}

	/**
	 * A press lights the button under it; the release acts on the lit choice wherever the finger
	 * lifts and then clears it. Choice 1 resumes, 2 restarts the stage and 3 quits to the menu.
	 */
	private void handlePauseMenuTouch(MotionEvent event) {
		switch (event.getAction()) {
		case 1:
			if (this.menuChoice == 1) {
				resumeBattle();
			}
			else if (this.menuChoice == 2) {
				// Restart repeats loadLevel's setup but keeps unitRects and timeThresholds from
				// the first load, since the stage index is unchanged. The game thread reads the
				// lists rebuilt here, so it is stopped meanwhile.
				stop();
				this.skillActive = false;
				this.tapEffectTimer = 0;
				this.frameCounter = 0;
				this.selectedIndex = -1;
				this.targetIndex = -1;
				this.killCount = 0;
				this.lossCount = 0;
				this.skillCharge = 0;
				this.startTime = System.currentTimeMillis();
				this.nowTime = this.startTime;
				this.nextSecondTime = this.startTime;
				this.nextSpecialTime = this.startTime;
				this.levelData = this.resourceLoader.getStage(GameConfig.currentStage);
				this.units.clear();
				for (int i = 0; i < this.levelData.getBaseCount(); i++) {
					BaseData aBaseData = new BaseData(this.levelData.getBase(i));
					if (aBaseData.player == 0) {
						aBaseData.power = GameConfig.basePower;
						aBaseData.life = GameConfig.baseLife;
						aBaseData.maxLife = GameConfig.baseLife;
						aBaseData.level = GameConfig.playerLevel;
						aBaseData.production = GameConfig.baseProduction;
						aBaseData.species = GameConfig.species;
						aBaseData.speed = GameConfig.baseSpeed;
					}
					this.units.add(aBaseData);
				}
				// Cleared here because lanes still holds the first load's lanes and their units.
				this.lanes.clear();
				for (int i = 0; i < this.levelData.getPathwayCount(); i++) {
					this.lanes.add(new Pathway(this.levelData.getPathway(i)));
				}
				for (int i = 0; i < this.lanes.size(); i++) {
					Pathway aPathway = (Pathway) this.lanes.get(i);
					if (aPathway.endBase.x - aPathway.startBase.x == 0) {
						aPathway.speedFactor = 90.0F;
					}
					else {
						aPathway.speedFactor = ((float) ((float) Math
								.atan((float) (aPathway.endBase.y - aPathway.startBase.y)
										/ (aPathway.endBase.x - aPathway.startBase.x))
										* 180.0F / Math.PI));
					}
					aPathway.startBase = (BaseData) this.units
							.get(aPathway.startIndex);
					aPathway.endBase = (BaseData) this.units
							.get(aPathway.endIndex);
				}
				this.particles.clear();
				this.hasBoss = this.levelData.hasBoss();
				if (this.hasBoss) {
					this.boss = new BossData(this.levelData.getBoss());
				}
				// Base production timers are set when the countdown ends, so they need no reset
				// here.
				GameConfig.initState = 4;
				this.soundPlayer.playBgm();
				// start() plays the music again because the state is 4, and launches a fresh game
				// thread.
				start();
			}
			else if (this.menuChoice == 3) {
				exitToMenu();
			}
			this.menuChoice = 0;
			break;
		case 0:
			for (int i = 0; i < this.buttonRects.length; i++) {
				if (this.buttonRects[i].contains((int) event.getX(),
						(int) event.getY())) {
					this.menuChoice = (i + 1);
					this.soundPlayer.playButtonSelect();
					break;
				}
			}
		}
	}

	/**
	 * difficulty picks the key set: 0 writes _easy keys, 2 writes _hard keys, anything else writes
	 * unsuffixed keys. The battle's kills and losses join the totals except on the level-up save
	 * (state 5), so they count once. commit() writes synchronously and also saves any clearStage
	 * value put by checkEndConditions.
	 */
	private void saveProgress() {
		if (GameConfig.initState != 5) {
			GameConfig.totalKills += this.killCount;
			GameConfig.totalLosses += this.lossCount;
		}
		if (GameConfig.difficulty == 0) {
			this.prefsEditor.putInt("unitKill_easy", GameConfig.totalKills);
			this.prefsEditor.putInt("unitLost_easy", GameConfig.totalLosses);
			this.prefsEditor.putInt("playerLv_easy", GameConfig.playerLevel);
			this.prefsEditor.putInt("powerLv_easy", GameConfig.powerLevel);
			this.prefsEditor.putInt("speedLv_easy", GameConfig.speedLevel);
			this.prefsEditor.putInt("productionLv_easy", GameConfig.productionLevel);
			this.prefsEditor.putFloat("experience_easy", GameConfig.experience);
			// One key per stage index, such as starPoint_easy0 and starPoint_easy1.
			for (int i = 0; i < GameConfig.starPoints.length; i++) {
				this.prefsEditor.putInt("starPoint_easy" + i, GameConfig.starPoints[i]);
			}
		}
		else if (GameConfig.difficulty == 2) {
			this.prefsEditor.putInt("unitKill_hard", GameConfig.totalKills);
			this.prefsEditor.putInt("unitLost_hard", GameConfig.totalLosses);
			this.prefsEditor.putInt("playerLv_hard", GameConfig.playerLevel);
			this.prefsEditor.putInt("powerLv_hard", GameConfig.powerLevel);
			this.prefsEditor.putInt("speedLv_hard", GameConfig.speedLevel);
			this.prefsEditor.putInt("productionLv_hard", GameConfig.productionLevel);
			this.prefsEditor.putFloat("experience_hard", GameConfig.experience);
			for (int i = 0; i < GameConfig.starPoints.length; i++) {
				this.prefsEditor.putInt("starPoint_hard" + i, GameConfig.starPoints[i]);
			}
		}
		else {
			this.prefsEditor.putInt("unitKill", GameConfig.totalKills);
			this.prefsEditor.putInt("unitLost", GameConfig.totalLosses);
			this.prefsEditor.putInt("playerLv", GameConfig.playerLevel);
			this.prefsEditor.putInt("powerLv", GameConfig.powerLevel);
			this.prefsEditor.putInt("speedLv", GameConfig.speedLevel);
			this.prefsEditor.putInt("productionLv", GameConfig.productionLevel);
			this.prefsEditor.putFloat("experience", GameConfig.experience);
			for (int i = 0; i < GameConfig.starPoints.length; i++) {
				this.prefsEditor.putInt("starPoint" + i, GameConfig.starPoints[i]);
			}
		}
		this.prefsEditor.commit();
	}

	/**
	 * A press records the button under the finger; releasing with choice 1, the only button,
	 * leaves for the menu wherever the finger lifts.
	 */
	private void handleVictoryTouch(MotionEvent event) {
		switch (event.getAction()) {
		case 1:
			if (this.menuChoice == 1) {
				exitToMenu();
			}
			this.menuChoice = 0;
			break;
		case 0:
			for (int i = 0; i < this.buttonRects.length; i++) {
				if (this.buttonRects[i].contains((int) event.getX(), (int) event
						.getY())) {
					this.menuChoice = (i + 1);
					break;
				}
			}
		}
	}

	/**
	 * index 0 applies when the defeated base's level is at least playerLevel, 1 otherwise.
	 */
	private static void addExperience(int index) {
		GameConfig.experience += GameConfig.killExperience[index];
	}

	/**
	 * Same flow as handleVictoryTouch, for the defeat result's continue button.
	 */
	private void handleDefeatTouch(MotionEvent event) {
		switch (event.getAction()) {
		case 1:
			if (this.menuChoice == 1) {
				exitToMenu();
			}
			this.menuChoice = 0;
			break;
		case 0:
			for (int i = 0; i < this.buttonRects.length; i++) {
				if (this.buttonRects[i].contains((int) event.getX(), (int) event
						.getY())) {
					this.menuChoice = (i + 1);
					break;
				}
			}
		}
	}

	/**
	 * Called on the UI thread from the result and pause menus. stop() joins the game thread, whose
	 * run sees exitRequested after its loop and, with exitCode 2, frees game resources, finishes
	 * the activity and opens MainActivity.
	 */
	private void exitToMenu() {
		this.exitRequested = true;
		this.exitCode = 2;
		stop();
	}

	/**
	 * Enters the pause state and builds hit boxes for the three pause buttons, 208 by 68 at y 246,
	 * 331 and 416. updateFrame has no branch for state 8, so the battle stands still while run
	 * keeps drawing and sampling nowTime.
	 */
	private void openPauseMenu() {
		GameConfig.initState = 8;
		this.frameCounter = 0;
		this.menuChoice = 0;
		// resumeBattle measures the pause from this moment.
		this.pausedTime = this.nowTime;
		this.buttonRects = new Rect[3];
		this.buttonRects[0] = new Rect(376, 246, 584, 314);
		this.buttonRects[1] = new Rect(376, 331, 584, 399);
		this.buttonRects[2] = new Rect(376, 416, 584, 484);
		this.soundPlayer.pauseBgm();
	}

	/**
	 * Shifts the battle clock and every base's production timer by the time since pausedTime (the
	 * pause menu or the level-up choice), so neither counts it. Example: a 5000 ms pause moves
	 * startTime 5000 ms later.
	 */
	private void resumeBattle() {
		long pauseDuration = this.nowTime - this.pausedTime;
		GameConfig.initState = 1;
		this.startTime += pauseDuration;
		for (int i = 0; i < this.units.size(); i++) {
			BaseData aBaseData = (BaseData) this.units.get(i);
			aBaseData.lastTime += pauseDuration;
		}
		this.soundPlayer.playBgm();
	}

	/**
	 * One hit box for the continue button at 376,530, the only button on the defeat result.
	 */
	private void openDefeatResult() {
		GameConfig.initState = 3;
		this.buttonRects = new Rect[1];
		this.buttonRects[0] = new Rect(376, 530, 584, 598);
	}

	/**
	 * Counts bases and in-flight units by owner, the player (0) against every other owner, player
	 * 4 included; boss units in bullets and waypoints are not counted. The player loses when they
	 * hold no base and no unit in flight, and wins when no other owner holds any and the boss is
	 * gone. Either result changes initState, after which updateFrame no longer calls this.
	 */
	private void checkEndConditions() {
		int len = 0;
		int aliveEnemyCount = 0;
		int aliveAllyCount = 0;
		int remainingEnemies = 0;
		int remainingAllies = 0;
		for (int i = 0; i < this.units.size(); i++) {
			BaseData aBaseData = (BaseData) this.units.get(i);
			if (aBaseData.player == 0) {
				remainingAllies++;
				continue;
			}
			remainingEnemies++;
		}
		for (int i = 0; i < this.lanes.size(); i++) {
			Pathway aPathway = (Pathway) this.lanes.get(i);
			for (int j = 0; j < aPathway.enemies.size(); j++) {
				UnitStats aUnitStats = (UnitStats) aPathway.enemies.get(j);
				if (aUnitStats.type == 0) {
					aliveAllyCount++;
					continue;
				}
				aliveEnemyCount++;
			}
			for (int j = 0; j < aPathway.towers.size(); j++) {
				UnitStats aUnitStats = (UnitStats) aPathway.towers.get(j);
				if (aUnitStats.type == 0) {
					aliveAllyCount++;
					continue;
				}
				aliveEnemyCount++;
			}
		}
		// Defeat: a long vibration, the game-over banner, and a save that adds this battle's kills
		// and losses to the totals.
		if ((remainingAllies == 0) && (aliveAllyCount == 0)) {
			this.soundPlayer.pauseBgm();
			if (GameConfig.vibrate)
				this.vibrator.vibrate(2000L);
			this.frameCounter = 0;
			GameConfig.initState = 7;
			saveProgress();
			this.soundPlayer.playGameOver();
		}
		else if ((remainingEnemies == 0) && (aliveEnemyCount == 0)
				&& (!this.hasBoss)) {
			this.soundPlayer.pauseBgm();
			this.frameCounter = 0;
			GameConfig.initState = 6;
			// Clearing the furthest unlocked stage unlocks the next one; replaying an earlier
			// stage leaves clearedStages alone.
			if (GameConfig.currentStage == GameConfig.clearedStages) {
				GameConfig.clearedStages = GameConfig.clearedStages + 1;
				if (GameConfig.difficulty == 0) {
					this.prefsEditor.putInt("clearStage_easy",
							GameConfig.clearedStages);
				}
				else if (GameConfig.difficulty == 2) {
					this.prefsEditor.putInt("clearStage_hard",
							GameConfig.clearedStages);
				}
				else {
					this.prefsEditor.putInt("clearStage",
							GameConfig.clearedStages);
				}
			}
			// one star for every time limit the clear time stays within
			while (len < this.timeThresholds.length) {
				// Counting stops at the first limit missed. Example: limits 180000, 120000 and
				// 60000 ms with a 90000 ms clear give 2 stars.
				if (this.elapsedTime <= this.timeThresholds[len]) {
					len++;
					continue;
				}
				else {
					break;
				}
			}
			// The best count is kept; a slower replay never lowers it.
			if (len > GameConfig.starPoints[GameConfig.currentStage]) {
				GameConfig.starPoints[GameConfig.currentStage] = len;
			}
			saveProgress();
			this.soundPlayer.playClear();
		}
	}

	/**
	 * One kill gives one gauge point, capped at 100, so 100 kills fill an empty gauge.
	 */
	private void addKill() {
		this.killCount += 1;
		if (this.skillCharge < 100) {
			this.skillCharge += 1;
		}
	}

	private void addLoss() {
		this.lossCount += 1;
	}

	/**
	 * Every 2 s while the boss rests (state 0), tries to send it down a lane touching its base.
	 * Each lane is skipped with 70% chance, and the first lane that passes sends it. Then state 1
	 * holds until the unit lands or dies. The unit starts with the boss's current life, and fights
	 * also subtract from boss.life.
	 */
	private void launchBoss() {
		if (this.hasBoss && this.boss.state == 0) {
			// The due time steps by 2 s from its last value; it starts at startTime, so the first
			// attempt comes on the battle's first frame.
			if (this.nextSpecialTime < this.nowTime) {
				this.nextSpecialTime += 2000L;
				for (int i = 0; i < this.lanes.size(); i++) {
					Pathway aPathway = (Pathway) this.lanes.get(i);
					// The random skip comes before the lane is checked, so every lane, whether it
					// touches the boss base or not, gets its 30% chance in list order.
					if (Math.random() < 0.7) {
						continue;
					}
					// The boss starts from its base's end of the lane: forward boss units go into
					// bullets, backward ones into waypoints, and currentPath records the
					// destination base.
					if (aPathway.startIndex == this.boss.baseIndex) {
						UnitStats aUnitStats = new UnitStats();
						aUnitStats.x = aPathway.startBase.x;
						aUnitStats.y = aPathway.startBase.y;
						aUnitStats.species = this.boss.species;
						aUnitStats.life = this.boss.life;
						aUnitStats.maxLife = this.boss.lifeMax;
						aUnitStats.distance = 0.0F;
						aUnitStats.targetId = 0;
						aUnitStats.type = 4;
						aUnitStats.attack = this.boss.power;
						aUnitStats.delay = 0;
						aUnitStats.level = this.boss.level;
						aUnitStats.production = 0.0F;
						aUnitStats.speed = this.boss.speed;
						aPathway.bullets.add(aUnitStats);
						this.boss.state = 1;
						this.boss.currentPath = aPathway.endIndex;
						break;
					}
					if (aPathway.endIndex == this.boss.baseIndex) {
						UnitStats aUnitStats = new UnitStats();
						aUnitStats.x = aPathway.endBase.x;
						aUnitStats.y = aPathway.endBase.y;
						aUnitStats.species = this.boss.species;
						aUnitStats.life = this.boss.life;
						aUnitStats.maxLife = this.boss.lifeMax;
						aUnitStats.distance = 0.0F;
						aUnitStats.targetId = 0;
						aUnitStats.type = 4;
						aUnitStats.attack = this.boss.power;
						aUnitStats.delay = 0;
						aUnitStats.level = this.boss.level;
						aUnitStats.production = 0.0F;
						aUnitStats.speed = this.boss.speed;
						aPathway.waypoints.add(aUnitStats);
						this.boss.state = 1;
						this.boss.currentPath = aPathway.startIndex;
						break;
					}
				}
			}
		}
	}

	/**
	 * AI for owners 1 to 3, checked once per second. Each lane has an 80% chance of reinforcement:
	 * a same-owner base at 80% of capacity or more sends to one at 50% or less. Otherwise, an idle
	 * side of a contested lane attacks when it is at 80% of capacity or larger than the target.
	 * Capacity is GameConfig.capacities[size]. Example: capacity 50 sends at 40 and reinforces targets
	 * at 25 or less.
	 */
	private void updateAutoAttacks() {
		if (this.nextSecondTime < this.nowTime) {
			// Steps from the last due time rather than from now, so after a gap such as a pause it
			// runs on consecutive frames, one step each, until caught up.
			this.nextSecondTime += 1000L;
			for (int i = 0; i < this.lanes.size(); i++) {
				Pathway aPathway = (Pathway) this.lanes.get(i);
				if (Math.random() < 0.8) {
					// reinforce an own base that is running low from a nearly full one
					if (aPathway.startBase.player == aPathway.endBase.player) {
						// Only owners 1 to 3 act; the player and player 4 never move through this
						// pass.
						if (aPathway.startBase.player > 0 && aPathway.startBase.player < 4
								&& aPathway.startBase.number >= (float) GameConfig.capacities[aPathway.startBase.size] * 0.8
								&& aPathway.endBase.number <= (float) GameConfig.capacities[aPathway.endBase.size] * 0.5) {
							queueMoveOrder(aPathway.startIndex, aPathway.endIndex);
						}
						if (aPathway.endBase.player > 0 && aPathway.endBase.player < 4
								&& aPathway.endBase.number >= (float) GameConfig.capacities[aPathway.endBase.size] * 0.8
								&& aPathway.startBase.number <= (float) GameConfig.capacities[aPathway.startBase.size] * 0.5) {
							queueMoveOrder(aPathway.endIndex, aPathway.startIndex);
						}
					}
				}
				else {
					// Attack: an AI side with no order of its own on this lane (maxUnits 0)
					// attacks the other owner. Example: a start base at 12 of capacity 50 facing
					// an end base at 10 attacks, since 12 > 10.
					if ((aPathway.startBase.player != 0) && (aPathway.startBase.player != 4)
							&& (aPathway.maxUnits == 0) && (aPathway.startBase.player != aPathway.endBase.player)) {
						if (aPathway.startBase.number >= (float) GameConfig.capacities[aPathway.startBase.size] * 0.8) {
							queueMoveOrder(aPathway.startIndex, aPathway.endIndex);
						}
						else if (aPathway.startBase.number > aPathway.endBase.number) {
							queueMoveOrder(aPathway.startIndex, aPathway.endIndex);
						}
					}
					// The same check for the lane's end base, using the backward order count
					// unitCount.
					if ((aPathway.endBase.player != 0) && (aPathway.endBase.player != 4)
							&& (aPathway.unitCount == 0) && (aPathway.startBase.player != aPathway.endBase.player)) {
						if (aPathway.endBase.number >= (float) GameConfig.capacities[aPathway.endBase.size] * 0.8) {
							queueMoveOrder(aPathway.endIndex, aPathway.startIndex);
						}
						else if (aPathway.endBase.number > aPathway.startBase.number) {
							queueMoveOrder(aPathway.endIndex, aPathway.startIndex);
						}
					}
				}
			}
		}
	}

	/**
	 * Advances the game by one frame of the current initState; run calls it once per frame while
	 * the surface is locked.
	 */
	private void updateFrame() {
		// Battle frame, in order: production, base effect timers, then per lane the spawning,
		// forward units, forward boss units, backward units, backward boss units and the clash
		// effect; then AI orders, the boss launch, the skill wipe, the level-up check and the end
		// check.
		if (GameConfig.initState == 1) {
			for (int i = 0; i < this.units.size(); i++) {
				BaseData aBaseData = (BaseData) this.units.get(i);
				// Production interval in ms. Example: production 2 adds one unit every 500 ms up
				// to capacity. lastTime steps by the interval, not to now, so the rate holds, but
				// at most one unit is added per frame.
				int regenDelay = (int) (1000.0F / aBaseData.production);
				// A production of 0 makes the interval infinite, which the int cast turns into
				// Integer.MAX_VALUE, so that base never grows.
				if (this.nowTime > aBaseData.lastTime + regenDelay) {
					if (aBaseData.number < GameConfig.capacities[aBaseData.size])
						aBaseData.number += 1;
					aBaseData.lastTime += regenDelay;
				}
			}
			for (int i = 0; i < this.units.size(); i++) {
				BaseData aBaseData = (BaseData) this.units.get(i);
				// flags counts down the hit flash and state the capture effect that run draws;
				// both are set to 10 frames.
				if (aBaseData.flags > 0) {
					aBaseData.flags -= 1;
				}
				if (aBaseData.state > 0) {
					aBaseData.state -= 1;
				}
			}
			for (int i = 0; i < this.lanes.size(); i++) {
				Pathway aPathway = (Pathway) this.lanes.get(i);
				// Sends one unit every 50/speed frames while the order lasts. Each unit copies the
				// base's current stats. Example: speed 5 sends one every 10 frames.
				if (aPathway.maxUnits > 0) {
					if (aPathway.spawnDelay == 0) {
						// spendUnit refuses at 1 unit or fewer, which ends the order and leaves
						// the base its last unit. Example: 7 units with an order of 3 keep 4.
						if (spendUnit(aPathway.startBase)) {
							aPathway.maxUnits -= 1;
							UnitStats aUnitStats = new UnitStats();
							aUnitStats.x = aPathway.startBase.x;
							aUnitStats.y = aPathway.startBase.y;
							aUnitStats.species = aPathway.startBase.species;
							aUnitStats.life = aPathway.startBase.maxLife;
							aUnitStats.maxLife = aPathway.startBase.maxLife;
							aUnitStats.distance = 0.0F;
							aUnitStats.targetId = 0;
							aUnitStats.type = aPathway.startBase.player;
							aUnitStats.attack = aPathway.startBase.power;
							aUnitStats.delay = 0;
							aUnitStats.level = aPathway.startBase.level;
							aUnitStats.production = aPathway.startBase.production;
							aUnitStats.speed = aPathway.startBase.speed;
							aPathway.enemies.add(aUnitStats);
							// A speed above 50 gives 0, sending one unit every frame.
							aPathway.spawnDelay = (int) (50.0F / aUnitStats.speed);
						}
						else {
							aPathway.maxUnits = 0;
						}
					}
					else {
						aPathway.spawnDelay -= 1;
					}
				}
				// Backward orders work the same way from the end base into towers, timed by
				// spawnCount.
				if (aPathway.unitCount > 0) {
					if (aPathway.spawnCount == 0) {
						if (spendUnit(aPathway.endBase)) {
							aPathway.unitCount -= 1;
							UnitStats aUnitStats = new UnitStats();
							aUnitStats.x = aPathway.endBase.x;
							aUnitStats.y = aPathway.endBase.y;
							aUnitStats.species = aPathway.endBase.species;
							aUnitStats.life = aPathway.endBase.maxLife;
							aUnitStats.maxLife = aPathway.endBase.maxLife;
							aUnitStats.distance = 0.0F;
							aUnitStats.targetId = 0;
							aUnitStats.type = aPathway.endBase.player;
							aUnitStats.attack = aPathway.endBase.power;
							aUnitStats.delay = 0;
							aUnitStats.level = aPathway.endBase.level;
							aUnitStats.production = aPathway.endBase.production;
							aUnitStats.speed = aPathway.endBase.speed;
							aPathway.towers.add(aUnitStats);
							aPathway.spawnCount = ((int) (50.0F / aUnitStats.speed));
						}
						else {
							aPathway.unitCount = 0;
						}
					}
					else {
						aPathway.spawnCount -= 1;
					}
				}
				// clash positions of units moving forward (start to end) and backward (end to start)
				int hitY = 0;
				int hitX = 0;
				// isHit records that a forward unit fought this frame and checkFlag that a
				// backward one did; the clash effect needs both.
				boolean isHit = false;
				int j = 0;
				// The index advances only when the unit was not removed (flag), since a removal
				// shifts the next unit into slot j.
				while (j < aPathway.enemies.size()) {
					boolean flag = false;
					UnitStats aUnitStats = (UnitStats) aPathway.enemies.get(j);
					aUnitStats.distance += aUnitStats.speed;
					if (aUnitStats.distance > aPathway.length)
						aUnitStats.distance = aPathway.length;
					aUnitStats.delay += 1;
					boolean movePossible = true;
					// Any backward unit of another owner blocks arrival; the player's units are
					// also held while a boss unit walks backward on the lane.
					for (int k = 0; k < aPathway.towers.size(); k++) {
						if (aUnitStats.type != ((UnitStats) aPathway.towers.get(k)).type) {
							movePossible = false;
							break;
						}
					}
					if ((aUnitStats.type == 0) && (aPathway.waypoints.size() > 0)) {
						movePossible = false;
					}
					// A blocked unit waits at the far end instead of entering the base.
					if (movePossible && (aUnitStats.distance >= aPathway.length)) {
						aPathway.enemies.remove(j);
						flag = true;
						if (aUnitStats.type != aPathway.endBase.player) {
							aPathway.endBase.flags = 10;
							// Attack on a base of another owner: each round both strike once, and
							// when the base's life runs out it refills and the base loses a unit.
							// Example: base life 10 and power 3 against attack 4 and life 9: after
							// three rounds the base has lost a unit with life back at 10, and the
							// attacker is dead. A base at 0 units still fights, and its next loss
							// takes number to -1.
							while (aUnitStats.life > 0.0F) {
								if (aPathway.endBase.number >= 0) {
									aPathway.endBase.life -= aUnitStats.attack;
									aUnitStats.life -= aPathway.endBase.power;
									if (aPathway.endBase.life <= 0.0F) {
										aPathway.endBase.life = aPathway.endBase.maxLife;
										aPathway.endBase.number -= 1;
										// Casualties are credited by base ownership: a fallen
										// defender is a loss if the base is the player's, and a
										// kill if the lane's start base is.
										if (aPathway.endBase.player == 0) {
											addLoss();
										}
										else if (aPathway.startBase.player == 0) {
											addKill();
											// Experience index from the defender base's level
											// against playerLevel: 0 at or above it, 1 below.
											if (aPathway.endBase.level >= GameConfig.playerLevel) {
												addExperience(0);
											}
											else {
												addExperience(1);
											}
										}
									}
									continue;
								}
								// an empty base can still be defended by the resting boss
								if (!this.hasBoss || (this.boss.state != 0)
										|| (this.boss.baseIndex != aPathway.endIndex)) {
									// With no resting boss at this base, the empty base has
									// nothing left to fight with and the capture check below
									// follows.
									break;
								}
								// The resting boss fights with its own life and power; if it dies,
								// state 2 and hasBoss false remove it, so the capture below goes
								// ahead.
								this.boss.life -= aUnitStats.attack;
								aUnitStats.life -= this.boss.power;
								if (this.boss.life <= 0.0F) {
									this.boss.life = 0.0F;
									this.boss.baseIndex = -1;
									this.boss.currentPath = -1;
									this.boss.state = 2;
									this.hasBoss = false;
									break;
								}
							}
							// The attacker died: a loss if it came from a player base, a kill if
							// it struck one.
							if (aUnitStats.life <= 0.0F) {
								if (aPathway.startBase.player == 0) {
									addLoss();
								}
								else if (aPathway.endBase.player == 0) {
									addKill();
									if (aPathway.startBase.level >= GameConfig.playerLevel) {
										addExperience(0);
									}
									else {
										addExperience(1);
									}
								}
							}
						}
						else {
							// Same owner: the unit joins the base. This adds without a capacity
							// check; only production stops at capacity.
							aPathway.endBase.number += 1;
						}
						// Number -1 means the defenders ran out: the count goes back to 0 and,
						// unless a resting boss still holds the base, the attacker captures it.
						if (aPathway.endBase.number < 0) {
							aPathway.endBase.number = 0;
							if (!this.hasBoss || (this.boss.state != 0)
									|| (this.boss.baseIndex != aPathway.endIndex)) {
								captureBase(aPathway.endBase, aUnitStats);
								clearLaneTargets(aPathway.endIndex);
							}
						}
					}
					else {
						// Not arrived: find where this unit must stop. Opposing units measure
						// distance from the other end, so one at distance d stands at length - d
						// on this unit's scale. The stop point comes from the front boss unit or
						// from the first other-owner tower in list order, whichever stands nearer.
						int bossDistance = 0;
						if ((aUnitStats.type == 0) && (aPathway.waypoints.size() > 0)) {
							bossDistance = (int) ((UnitStats) aPathway.waypoints.get(0)).distance;
						}
						int enemyDistance = 0;
						for (int k = 0; k < aPathway.towers.size(); k++) {
							if (aUnitStats.type != ((UnitStats) aPathway.towers.get(k)).type) {
								enemyDistance = (int) ((UnitStats) aPathway.towers.get(k)).distance;
								break;
							}
						}
						int stopDistance;
						// Example: length 400, boss unit at 150 and tower at 100: 100 < 150, so
						// the stop point is 400 - 150 = 250 and the unit halts at 220. With no
						// towers enemyDistance stays 0 and the boss unit sets the stop point.
						if (enemyDistance < bossDistance) {
							stopDistance = aPathway.length - bossDistance;
						}
						else {
							stopDistance = aPathway.length - enemyDistance;
						}
						// Player unit against a boss unit: within 30 of the contact point it is
						// pinned 30 short and trades one blow per frame with the front boss unit.
						// Damage dealt to that unit is also taken from boss.life, which the boss
						// gauge shows.
						if ((aPathway.waypoints.size() > 0) && (aUnitStats.type == 0) && (enemyDistance <= bossDistance)) {
							if (aUnitStats.distance >= stopDistance - 30) {
								hitX = aUnitStats.x;
								hitY = aUnitStats.y;
								stopDistance -= 30;
								aUnitStats.distance = stopDistance;
								if (aUnitStats.distance < 0.0F)
									aUnitStats.distance = 0.0F;
								aUnitStats.targetId = 1;
								UnitStats opponent = (UnitStats) aPathway.waypoints.get(0);
								aUnitStats.life -= opponent.attack;
								opponent.life -= aUnitStats.attack;
								this.boss.life -= aUnitStats.attack;
								if (this.boss.life <= 0.0F) {
									this.boss.life = 0.0F;
									this.boss.baseIndex = -1;
									this.boss.currentPath = -1;
									this.boss.state = 2;
									this.hasBoss = false;
								}
								// Setting flag after the removal keeps the loop from skipping the
								// next unit.
								if (aUnitStats.life <= 0.0F) {
									aPathway.enemies.remove(j);
									flag = true;
									maybeAddBloodMark(aUnitStats.x, aUnitStats.y, aUnitStats.type);
									this.soundPlayer.playDie();
									if (aPathway.startBase.player == 0) {
										addLoss();
									}
									else if (aPathway.endBase.player == 0) {
										addKill();
										if (aPathway.startBase.level >= GameConfig.playerLevel) {
											addExperience(0);
										}
										else {
											addExperience(1);
										}
									}
								}
								// The boss unit died: it leaves the front of waypoints, and the
								// kill or loss follows base ownership.
								if (opponent.life <= 0.0F) {
									aPathway.waypoints.remove(0);
									maybeAddBloodMark(opponent.x, opponent.y, opponent.type);
									this.soundPlayer.playDie();
									if (aPathway.startBase.player == 0) {
										addKill();
										if (aPathway.endBase.level >= GameConfig.playerLevel) {
											addExperience(0);
										}
										else {
											addExperience(1);
										}
									}
									else if (aPathway.endBase.player == 0) {
										addLoss();
									}
								}
								isHit = true;
							}
						}
						else if (!movePossible && (aPathway.towers.size() > 0) && (aUnitStats.distance >= stopDistance - 30)) {
							hitX = aUnitStats.x;
							hitY = aUnitStats.y;
							stopDistance -= 30;
							aUnitStats.distance = stopDistance;
							if (aUnitStats.distance < 0.0F)
								aUnitStats.distance = 0.0F;
							aUnitStats.targetId = 1;
							UnitStats opponent = (UnitStats) aPathway.towers.get(0);
							aUnitStats.life -= opponent.attack;
							opponent.life -= aUnitStats.attack;
							if (aUnitStats.life <= 0.0F) {
								aPathway.enemies.remove(j);
								flag = true;
								maybeAddBloodMark(aUnitStats.x, aUnitStats.y, aUnitStats.type);
								this.soundPlayer.playDie();
								if (aPathway.startBase.player == 0) {
									addLoss();
								}
								else if (aPathway.endBase.player == 0) {
									addKill();
									if (aPathway.startBase.level >= GameConfig.playerLevel) {
										addExperience(0);
									}
									else {
										addExperience(1);
									}
								}
							}
							if (opponent.life <= 0.0F) {
								aPathway.towers.remove(0);
								maybeAddBloodMark(opponent.x, opponent.y, opponent.type);
								this.soundPlayer.playDie();
								if (aPathway.startBase.player == 0) {
									addKill();
									if (aPathway.endBase.level >= GameConfig.playerLevel) {
										addExperience(0);
									}
									else {
										addExperience(1);
									}
								}
								else if (aPathway.endBase.player == 0) {
									addLoss();
								}
							}
							isHit = true;
						}
					}
					// Screen position from distance along start to end. Example: start (100,200),
					// end (300,200) and distance 50 of length 200 give x 150.
					float ratio = aUnitStats.distance / aPathway.length;
					aUnitStats.x = (int) (aPathway.startBase.x + (aPathway.endBase.x - aPathway.startBase.x)
							* ratio);
					aUnitStats.y = (int) (aPathway.startBase.y + (aPathway.endBase.y - aPathway.startBase.y)
							* ratio);
					if (!flag) {
						j++;
					}
				}
				j = 0;
				// Forward boss units; only the player's backward units block them.
				while (j < aPathway.bullets.size()) {
					boolean flag;
					UnitStats aUnitStats = (UnitStats) aPathway.bullets.get(j);
					aUnitStats.distance += aUnitStats.speed;
					if (aUnitStats.distance > aPathway.length)
						aUnitStats.distance = aPathway.length;
					aUnitStats.delay += 1;
					boolean movePossible = true;
					for (int k = 0; k < aPathway.towers.size(); k++) {
						if (((UnitStats) aPathway.towers.get(k)).type == 0) {
							movePossible = false;
							break;
						}
					}
					// Arrival at a player base starts a siege; arrival anywhere else just moves
					// the boss there, at rest.
					if (movePossible && (aUnitStats.distance >= aPathway.length)) {
						aPathway.bullets.remove(j);
						flag = true;
						if (aPathway.endBase.player == 0) {
							aPathway.endBase.flags = 10;
							// Each round the base's power also comes off boss.life. When the base
							// runs out of units it goes to player 4 and the siege stops.
							while (aUnitStats.life > 0.0F) {
								aPathway.endBase.life -= aUnitStats.attack;
								aUnitStats.life -= aPathway.endBase.power;
								this.boss.life -= aPathway.endBase.power;
								if (this.boss.life <= 0.0F) {
									this.boss.life = 0.0F;
									this.boss.baseIndex = -1;
									this.boss.currentPath = -1;
									this.boss.state = 2;
									this.hasBoss = false;
								}
								if (!(aPathway.endBase.life <= 0.0F))
									continue;
								aPathway.endBase.life = aPathway.endBase.maxLife;
								aPathway.endBase.number -= 1;
								if (aPathway.endBase.player == 0) {
									addLoss();
								}
								else if (aPathway.startBase.player == 0) {
									addKill();
									if (aPathway.endBase.level >= GameConfig.playerLevel) {
										addExperience(0);
									}
									else {
										addExperience(1);
									}
								}
								if (aPathway.endBase.number < 0) {
									handBaseToPlayer4(aPathway.endBase);
									clearLaneTargets(aPathway.endIndex);
									break;
								}
							}
							// If the boss unit died, the kill or loss is credited by base
							// ownership; if it lived, the base was taken and the boss rests there,
							// with its next launch 2 s away.
							if (aUnitStats.life <= 0.0F) {
								if (aPathway.startBase.player == 0) {
									addLoss();
								}
								else if (aPathway.endBase.player == 0) {
									addKill();
									if (aPathway.startBase.level >= GameConfig.playerLevel) {
										addExperience(0);
									}
									else {
										addExperience(1);
									}
								}
							}
							else {
								this.boss.baseIndex = aPathway.endIndex;
								this.boss.currentPath = -1;
								this.boss.state = 0;
								this.nextSpecialTime = (this.nowTime + 2000L);
							}
						}
						else {
							// Arrival at a base the player does not own: the boss settles there
							// without a fight.
							this.boss.baseIndex = aPathway.endIndex;
							this.boss.currentPath = -1;
							this.boss.state = 0;
							this.nextSpecialTime = (this.nowTime + 2000L);
						}
					}
					else {
						flag = false;
						// In transit toward a player base with backward units on the lane: it
						// stops 30 short of the first player unit in towers, or 30 short of the
						// end when none is the player's, and each blow it takes is also taken from
						// boss.life.
						if ((aPathway.endBase.player == 0) && (aPathway.towers.size() > 0)) {
							int stopDistance = aPathway.length;
							for (int k = 0; k < aPathway.towers.size(); k++) {
								if (((UnitStats) aPathway.towers.get(k)).type == 0) {
									stopDistance = (int) (aPathway.length - ((UnitStats) aPathway.towers.get(k)).distance);
									break;
								}
							}
							if (aUnitStats.distance >= stopDistance - 30) {
								isHit = true;
								hitX = aUnitStats.x;
								hitY = aUnitStats.y;
								stopDistance -= 30;
								aUnitStats.distance = stopDistance;
								if (aUnitStats.distance < 0.0F)
									aUnitStats.distance = 0.0F;
								aUnitStats.targetId = 1;
								UnitStats opponent = (UnitStats) aPathway.towers.get(0);
								aUnitStats.life -= opponent.attack;
								opponent.life -= aUnitStats.attack;
								this.boss.life -= opponent.attack;
								if (this.boss.life <= 0.0F) {
									this.boss.life = 0.0F;
									this.boss.baseIndex = -1;
									this.boss.currentPath = -1;
									this.boss.state = 2;
									this.hasBoss = false;
								}
								// The boss unit died: removed, and the kill or loss credited by
								// base ownership.
								if (aUnitStats.life <= 0.0F) {
									aPathway.bullets.remove(j);
									flag = true;
									this.soundPlayer.playDie();
									if (aPathway.startBase.player == 0) {
										addLoss();
									}
									else if (aPathway.endBase.player == 0) {
										addKill();
										if (aPathway.startBase.level >= GameConfig.playerLevel) {
											addExperience(0);
										}
										else {
											addExperience(1);
										}
									}
								}
								if (opponent.life <= 0.0F) {
									aPathway.towers.remove(0);
									maybeAddBloodMark(opponent.x, opponent.y, opponent.type);
									this.soundPlayer.playDie();
									if (aPathway.startBase.player == 0) {
										addKill();
										if (aPathway.endBase.level >= GameConfig.playerLevel) {
											addExperience(0);
										}
										else {
											addExperience(1);
										}
									}
									else if (aPathway.endBase.player == 0) {
										addLoss();
									}
								}
							}
						}
						// Position is only updated while moving, because arrived units were
						// removed above.
						float ratio = aUnitStats.distance / aPathway.length;
						aUnitStats.x = (int) (aPathway.startBase.x + (aPathway.endBase.x - aPathway.startBase.x)
								* ratio);
						aUnitStats.y = (int) (aPathway.startBase.y + (aPathway.endBase.y - aPathway.startBase.y)
								* ratio);
					}
					if (!flag) {
						j++;
					}
				}
				// Contact point of the backward side this frame, paired with hitX and hitY for the
				// clash effect.
				int backHitY = 0;
				int backHitX = 0;
				boolean checkFlag = false;
				j = 0;
				// Backward units mirror the forward loop with the ends swapped: they leave the end
				// base, attack the start base, and are blocked by other owners' forward units or,
				// for the player, by forward boss units.
				while (j < aPathway.towers.size()) {
					boolean flag = false;
					UnitStats aUnitStats = (UnitStats) aPathway.towers.get(j);
					aUnitStats.distance += aUnitStats.speed;
					if (aUnitStats.distance > aPathway.length)
						aUnitStats.distance = aPathway.length;
					aUnitStats.delay += 1;
					boolean movePossible = true;
					for (int k = 0; k < aPathway.enemies.size(); k++) {
						if (aUnitStats.type != ((UnitStats) aPathway.enemies.get(k)).type) {
							movePossible = false;
							break;
						}
					}
					if ((aUnitStats.type == 0) && (aPathway.bullets.size() > 0)) {
						movePossible = false;
					}
					if (movePossible && (aUnitStats.distance >= aPathway.length)) {
						aPathway.towers.remove(j);
						flag = true;
						if (aPathway.startBase.player != aUnitStats.type) {
							aPathway.startBase.flags = 10;
							while (aUnitStats.life > 0.0F) {
								if (aPathway.startBase.number >= 0) {
									aPathway.startBase.life -= aUnitStats.attack;
									aUnitStats.life -= aPathway.startBase.power;
									if (aPathway.startBase.life <= 0.0F) {
										aPathway.startBase.life = aPathway.startBase.maxLife;
										aPathway.startBase.number -= 1;
										// Defender casualties of the start base: a loss if it is
										// the player's, a kill if the lane's end base is, with
										// experience from the start base's level.
										if (aPathway.startBase.player == 0) {
											addLoss();
										}
										else if (aPathway.endBase.player == 0) {
											addKill();
											if (aPathway.startBase.level >= GameConfig.playerLevel) {
												addExperience(0);
											}
											else {
												addExperience(1);
											}
										}
									}
									continue;
								}
								// an empty base can still be defended by the resting boss
								if (!this.hasBoss || (this.boss.state != 0)
										|| (this.boss.baseIndex != aPathway.startIndex)) {
									break;
								}
								this.boss.life -= aUnitStats.attack;
								aUnitStats.life -= this.boss.power;
								if (this.boss.life <= 0.0F) {
									this.boss.life = 0.0F;
									this.boss.baseIndex = -1;
									this.boss.currentPath = -1;
									this.boss.state = 2;
									this.hasBoss = false;
									break;
								}
							}
							// The attacker from the end base died: a kill when the start base it
							// hit is the player's, a loss when its own end base is.
							if (aUnitStats.life <= 0.0F) {
								if (aPathway.startBase.player == 0) {
									addKill();
									if (aPathway.endBase.level >= GameConfig.playerLevel) {
										addExperience(0);
									}
									else {
										addExperience(1);
									}
								}
								else if (aPathway.endBase.player == 0) {
									addLoss();
								}
							}
						}
						else {
							aPathway.startBase.number += 1;
						}
						// The same capture rule as the forward side, applied to the start base.
						if (aPathway.startBase.number < 0) {
							aPathway.startBase.number = 0;
							if (!this.hasBoss || (this.boss.state != 0)
									|| (this.boss.baseIndex != aPathway.startIndex)) {
								captureBase(aPathway.startBase, aUnitStats);
								clearLaneTargets(aPathway.startIndex);
							}
						}
					}
					else {
						// Stop point against the front forward boss unit or the first other-owner
						// forward unit, worked out as in the forward loop.
						int bossDistance = 0;
						if ((aUnitStats.type == 0) && (aPathway.bullets.size() > 0)) {
							bossDistance = (int) ((UnitStats) aPathway.bullets.get(0)).distance;
						}
						int enemyDistance = 0;
						for (int k = 0; k < aPathway.enemies.size(); k++) {
							if (aUnitStats.type != ((UnitStats) aPathway.enemies.get(k)).type) {
								enemyDistance = (int) ((UnitStats) aPathway.enemies.get(k)).distance;
								break;
							}
						}
						int stopDistance;
						if (enemyDistance < bossDistance) {
							stopDistance = aPathway.length - bossDistance;
						}
						else {
							stopDistance = aPathway.length - enemyDistance;
						}
						if ((aPathway.bullets.size() > 0) && (aUnitStats.type == 0) && (enemyDistance <= bossDistance)) {
							if (aUnitStats.distance >= stopDistance - 30) {
								backHitX = aUnitStats.x;
								backHitY = aUnitStats.y;
								stopDistance -= 30;
								aUnitStats.distance = stopDistance;
								if (aUnitStats.distance < 0.0F)
									aUnitStats.distance = 0.0F;
								aUnitStats.targetId = 1;
								UnitStats opponent = (UnitStats) aPathway.bullets.get(0);
								aUnitStats.life -= opponent.attack;
								opponent.life -= aUnitStats.attack;
								this.boss.life -= aUnitStats.attack;
								if (this.boss.life <= 0.0F) {
									this.boss.life = 0.0F;
									this.boss.baseIndex = -1;
									this.boss.currentPath = -1;
									this.boss.state = 2;
									this.hasBoss = false;
								}
								if (aUnitStats.life <= 0.0F) {
									aPathway.towers.remove(j);
									flag = true;
									maybeAddBloodMark(aUnitStats.x, aUnitStats.y, aUnitStats.type);
									this.soundPlayer.playDie();
									if (aPathway.startBase.player == 0) {
										addKill();
										if (aPathway.endBase.level >= GameConfig.playerLevel) {
											addExperience(0);
										}
										else {
											addExperience(1);
										}
									}
									else if (aPathway.endBase.player == 0) {
										addLoss();
									}
								}
								if (opponent.life <= 0.0F) {
									aPathway.bullets.remove(0);
									maybeAddBloodMark(opponent.x, opponent.y, opponent.type);
									this.soundPlayer.playDie();
									if (aPathway.startBase.player == 0) {
										addLoss();
									}
									else if (aPathway.endBase.player == 0) {
										addKill();
										if (aPathway.startBase.level >= GameConfig.playerLevel) {
											addExperience(0);
										}
										else {
											addExperience(1);
										}
									}
								}
								checkFlag = true;
							}
						}
						else if (!movePossible && (aPathway.enemies.size() > 0) && (aUnitStats.distance >= stopDistance - 30)) {
							checkFlag = true;
							backHitX = aUnitStats.x;
							backHitY = aUnitStats.y;
							stopDistance -= 30;
							aUnitStats.distance = stopDistance;
							if (aUnitStats.distance < 0.0F)
								aUnitStats.distance = 0.0F;
							aUnitStats.targetId = 1;
							UnitStats opponent = (UnitStats) aPathway.enemies.get(0);
							aUnitStats.life -= opponent.attack;
							opponent.life -= aUnitStats.attack;
							if (aUnitStats.life <= 0.0F) {
								aPathway.towers.remove(j);
								flag = true;
								maybeAddBloodMark(aUnitStats.x, aUnitStats.y, aUnitStats.type);
								this.soundPlayer.playDie();
								if (aPathway.startBase.player == 0) {
									addKill();
									if (aPathway.endBase.level >= GameConfig.playerLevel) {
										addExperience(0);
									}
									else {
										addExperience(1);
									}
								}
								else if (aPathway.endBase.player == 0) {
									addLoss();
								}
							}
							if (opponent.life <= 0.0F) {
								aPathway.enemies.remove(0);
								maybeAddBloodMark(opponent.x, opponent.y, opponent.type);
								this.soundPlayer.playDie();
								if (aPathway.startBase.player == 0) {
									addLoss();
								}
								else if (aPathway.endBase.player == 0) {
									addKill();
									if (aPathway.startBase.level >= GameConfig.playerLevel) {
										addExperience(0);
									}
									else {
										addExperience(1);
									}
								}
							}
						}
					}
					// Backward units interpolate from the end base toward the start base.
					float ratio = aUnitStats.distance / aPathway.length;
					aUnitStats.x = (int) (aPathway.endBase.x + (aPathway.startBase.x - aPathway.endBase.x)
							* ratio);
					aUnitStats.y = (int) (aPathway.endBase.y + (aPathway.startBase.y - aPathway.endBase.y)
							* ratio);
					if (!flag) {
						j++;
					}
				}
				j = 0;
				// Backward boss units; only the player's forward units block them, and they
				// besiege the start base when it is the player's.
				while (j < aPathway.waypoints.size()) {
					boolean flag = false;
					UnitStats aUnitStats = (UnitStats) aPathway.waypoints.get(j);
					aUnitStats.distance += aUnitStats.speed;
					if (aUnitStats.distance > aPathway.length) {
						aUnitStats.distance = aPathway.length;
					}
					aUnitStats.delay += 1;
					boolean movePossible = true;
					for (int k = 0; k < aPathway.enemies.size(); k++) {
						if (((UnitStats) aPathway.enemies.get(k)).type == 0) {
							movePossible = false;
							break;
						}
					}
					if (movePossible && (aUnitStats.distance >= aPathway.length)) {
						aPathway.waypoints.remove(j);
						flag = true;
						if (aPathway.startBase.player == 0) {
							aPathway.startBase.flags = 10;
							while (aUnitStats.life > 0.0F) {
								aPathway.startBase.life -= aUnitStats.attack;
								aUnitStats.life -= aPathway.startBase.power;
								this.boss.life -= aPathway.startBase.power;
								if (this.boss.life <= 0.0F) {
									this.boss.life = 0.0F;
									this.boss.baseIndex = -1;
									this.boss.currentPath = -1;
									this.boss.state = 2;
									this.hasBoss = false;
								}
								if (!(aPathway.startBase.life <= 0.0F))
									continue;
								aPathway.startBase.life = aPathway.startBase.maxLife;
								aPathway.startBase.number -= 1;
								if (aPathway.startBase.player == 0) {
									addLoss();
								}
								else if (aPathway.endBase.player == 0) {
									addKill();
									if (aPathway.startBase.level >= GameConfig.playerLevel) {
										addExperience(0);
									}
									else {
										addExperience(1);
									}
								}
								if (aPathway.startBase.number < 0) {
									handBaseToPlayer4(aPathway.startBase);
									clearLaneTargets(aPathway.startIndex);
									break;
								}
							}
							if (aUnitStats.life <= 0.0F) {
								if (aPathway.startBase.player == 0) {
									addKill();
									if (aPathway.endBase.level >= GameConfig.playerLevel) {
										addExperience(0);
									}
									else {
										addExperience(1);
									}
								}
								else if (aPathway.endBase.player == 0) {
									addLoss();
								}
							}
							else {
								// The surviving boss rests at the taken start base, with its next
								// launch 2 s away.
								this.boss.baseIndex = aPathway.startIndex;
								this.boss.currentPath = -1;
								this.boss.state = 0;
								this.nextSpecialTime = (this.nowTime + 2000L);
							}
						}
						else {
							this.boss.baseIndex = aPathway.startIndex;
							this.boss.currentPath = -1;
							this.boss.state = 0;
							this.nextSpecialTime = (this.nowTime + 2000L);
						}
					}
					else {
						// Engages only while heading for a player base with forward units on the
						// lane, like the forward boss loop.
						if ((aPathway.startBase.player == 0) && (aPathway.enemies.size() > 0)) {
							int stopDistance = aPathway.length;
							for (int k = 0; k < aPathway.enemies.size(); k++) {
								if (((UnitStats) aPathway.enemies.get(k)).type == 0) {
									stopDistance = (int) (aPathway.length - ((UnitStats) aPathway.enemies.get(k)).distance);
									break;
								}
							}
							if (aUnitStats.distance >= stopDistance - 30) {
								backHitX = aUnitStats.x;
								backHitY = aUnitStats.y;
								stopDistance -= 30;
								aUnitStats.distance = stopDistance;
								if (aUnitStats.distance < 0.0F)
									aUnitStats.distance = 0.0F;
								aUnitStats.targetId = 1;
								UnitStats opponent = (UnitStats) aPathway.enemies.get(0);
								aUnitStats.life -= opponent.attack;
								opponent.life -= aUnitStats.attack;
								this.boss.life -= opponent.attack;
								if (this.boss.life <= 0.0F) {
									this.boss.life = 0.0F;
									this.boss.baseIndex = -1;
									this.boss.currentPath = -1;
									this.boss.state = 2;
									this.hasBoss = false;
								}
								if (aUnitStats.life <= 0.0F) {
									aPathway.waypoints.remove(j);
									flag = true;
									this.soundPlayer.playDie();
									if (aPathway.startBase.player == 0) {
										addKill();
										if (aPathway.endBase.level >= GameConfig.playerLevel) {
											addExperience(0);
										}
										else {
											addExperience(1);
										}
									}
									else if (aPathway.endBase.player == 0) {
										addLoss();
									}
								}
								if (opponent.life <= 0.0F) {
									aPathway.enemies.remove(0);
									maybeAddBloodMark(opponent.x, opponent.y, opponent.type);
									this.soundPlayer.playDie();
									if (aPathway.startBase.player == 0) {
										addLoss();
									}
									else if (aPathway.endBase.player == 0) {
										addKill();
										if (aPathway.startBase.level >= GameConfig.playerLevel) {
											addExperience(0);
										}
										else {
											addExperience(1);
										}
									}
								}
								checkFlag = true;
							}
						}
						float ratio = aUnitStats.distance / aPathway.length;
						aUnitStats.x = (int) (aPathway.endBase.x + (aPathway.startBase.x - aPathway.endBase.x)
								* ratio);
						aUnitStats.y = (int) (aPathway.endBase.y + (aPathway.startBase.y - aPathway.endBase.y)
								* ratio);
					}
					if (!flag) {
						j++;
					}
				}
				// The clash effect starts only when both directions fought this frame, lasting 5
				// frames at the midpoint of the two contact positions. Example: (200,300) and
				// (260,300) give (230,300), which drawUnits shows 20 higher.
				if (isHit && checkFlag) {
					aPathway.pathPosition = 5;
					aPathway.maxGap = ((hitX + backHitX) / 2);
					aPathway.pathStep = ((hitY + backHitY) / 2);
				} else if (aPathway.pathPosition > 0) {
					aPathway.pathPosition -= 1;
				}
			}
			updateAutoAttacks();
			launchBoss();
			// Skill effect: on each of its 50 frames, every non-player unit in enemies or towers
			// whose position lies in the 140x140 square around the tap is removed, with no kill or
			// experience credited. Boss units are not touched.
			if (this.tapEffectTimer > 0) {
				this.tapEffectTimer -= 1;
				for (int i = 0; i < this.lanes.size(); i++) {
					Pathway aPathway1 = (Pathway) this.lanes.get(i);
					int k = 0;
					while (k < aPathway1.enemies.size()) {
						UnitStats aUnitWay1 = (UnitStats) aPathway1.enemies.get(k);
						if ((aUnitWay1.type <= 0)
								|| (!this.skillEffectRect.contains(
										aUnitWay1.x, aUnitWay1.y))) {
							k++;
						}
						else {
							aPathway1.enemies.remove(k);
							maybeAddBloodMark(aUnitWay1.x, aUnitWay1.y,
									aUnitWay1.type);
						}
					}
					k = 0;
					while (k < aPathway1.towers.size()) {
						UnitStats aUnitStats2 = (UnitStats) aPathway1.towers.get(k);
						if ((aUnitStats2.type <= 0)
								|| (!this.skillEffectRect.contains(
										aUnitStats2.x, aUnitStats2.y))) {
							k++;
						}
						else {
							aPathway1.towers.remove(k);
							maybeAddBloodMark(aUnitStats2.x, aUnitStats2.y,
									aUnitStats2.type);
						}
					}
				}
			}
			// Level-up check, skipped at the last level; getExperience(playerLevel - 1) is the
			// requirement for the current level. Entering state 5 records pausedTime so the time
			// spent choosing is later taken off the clock.
			if (GameConfig.playerLevel < this.resourceLoader.getLevelCount()) {
				if (GameConfig.experience >= this.resourceLoader.getExperience(GameConfig.playerLevel - 1).intValue()) {
					GameConfig.initState = 5;
					this.menuChoice = 0;
					this.pausedTime = this.nowTime;
					this.soundPlayer.playLevelUp();
				}
			}
			// Runs last, after every change made this frame.
			checkEndConditions();
			this.frameCounter += 1;
		}
		else if (GameConfig.initState == 4) {
			if (this.frameCounter == 40) {
				this.soundPlayer.playStart();
			}
			this.frameCounter += 1;
			if (this.frameCounter == 50) {
				GameConfig.initState = 1;
				this.startTime = System.currentTimeMillis();
				this.nowTime = this.startTime;
				this.nextSecondTime = this.startTime;
				this.nextSpecialTime = this.startTime;
				for (int i = 0; i < this.units.size(); i++) {
					BaseData aBaseData1 = (BaseData) this.units.get(i);
					aBaseData1.lastTime = this.nowTime;
				}
			}
		}
		else if (GameConfig.initState == 6) {
			this.frameCounter += 1;
			if (this.frameCounter == 50) {
				GameConfig.initState = 2;
				this.buttonRects = new Rect[1];
				this.buttonRects[0] = new Rect(376, 530, 584, 598);
			}
		}
		else if (GameConfig.initState == 7) {
			this.frameCounter += 1;
			if (this.frameCounter == 50) {
				openDefeatResult();
			}
		}
	}

	/**
	 * Each call creates a new thread, so stop() must end the previous one first. The music that
	 * stop() paused plays again on the countdown and the level-up choice, the screens it plays on.
	 */
	public final void start() {
		if ((GameConfig.initState == 4) || (GameConfig.initState == 5)) {
			this.soundPlayer.playBgm();
		}
		this.running = true;
		// A new Thread object each time, since a Thread that has finished cannot be started again.
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	/**
	 * Ends the loop and waits for the game thread, retrying if interrupted. A call on the game
	 * thread itself would never return. A running battle is left in the pause menu, so a later
	 * start() resumes behind it; any other screen stays as it is. Music is paused only if the
	 * battle track is loaded.
	 */
	public final void stop() {
		this.running = false;
		if (this.soundPlayer.bgmResId == R.raw.game_background) {
			this.soundPlayer.pauseBgm();
		}
		while (true) {
			try {
				this.gameThread.join();
				if (GameConfig.initState == 1) {
					openPauseMenu();
				}
				return;
			}
			catch (InterruptedException localInterruptedException) {
			}
		}
	}

	/**
	 * Back on key down toggles between battle and pause; other screens ignore it. The event still
	 * goes to the superclass, whose result is returned, and resuming this way leaves menuChoice as
	 * it was.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if (GameConfig.initState == 1) {
					openPauseMenu();
				}
				else if (GameConfig.initState == 8) {
					resumeBattle();
				}
			}
			break;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	/**
	 * Converts the touch to logical coordinates, then routes it by initState; events in states
	 * without a handler are dropped. Always returns true so the view keeps receiving the rest of
	 * the gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Inverse of the constructor's canvas transform: divide by the scale, then subtract the
		// offsets. Example: screen x 70 with scale 0.5 and offsetX 40 becomes 140, then 100.
		// setLocation changes the event that every handler below reads.
		if(GameConfig.screenScale != 1.0f) {
			event.setLocation(event.getX() / GameConfig.screenScale, 
				              event.getY() / GameConfig.screenScale);
		}
		if(GameConfig.offsetX > 0) {
			event.setLocation(event.getX() - GameConfig.offsetX, event.getY());
		}
		if(GameConfig.offsetY > 0) {
			event.setLocation(event.getX(), event.getY() - GameConfig.offsetY);
		}
		switch (GameConfig.initState) {
		case 1:
			// Aiming the skill: moves drag the marker and the release decides. Releasing on the
			// gauge cancels; releasing elsewhere fires there, with the 50 frame effect, a 140x140
			// square around the point and an empty gauge. Since the arming press lands on the
			// gauge, the finger must slide off before lifting to fire.
			if(skillActive) {
	          	int x = (int) event.getX();
        		int y = (int) event.getY();
				switch(event.getAction()) {
				case 1:
					if(this.skillArcRect.contains( (int)event.getX(), (int)event.getY() )) {
						if(skillActive)
							skillActive = false;
					}
					else {
						touchX = x;
	               		touchY = y;
	               		tapEffectTimer = 50;
	               		skillEffectRect = new Rect(x - 70, y - 70, x + 70, y + 70);
	               		skillCharge = 0;
	               		skillActive = false;
	               		this.soundPlayer.playUseSkill();
					}
					break;
				case 2:
					touchX = x;
	                touchY = y;
				}
			}
			else 
				handleBattleTouch(event);
			// Runs in both modes: a press on the pause button pauses, and a press on the full
			// gauge starts aiming from the press point.
			switch (event.getAction()) {
			case 0:
				if (this.skillRect.contains((int) event.getX(), (int) event
						.getY())) {
					openPauseMenu();
					this.soundPlayer.playButtonSelect();
				}
				else if ((this.skillArcRect.contains((int) event.getX(),
						(int) event.getY())) && (this.skillCharge == 100)) {
					if (this.skillActive == false) {
						this.skillActive = true;
						this.touchX = ((int) event.getX());
						this.touchY = ((int) event.getY());
					}
				}
			default:
				break;
			}
			break;
		case 3:
			handleDefeatTouch(event);
			break;
		case 8:
			handlePauseMenuTouch(event);
			break;
		case 2:
			handleVictoryTouch(event);
			break;
		case 5:
			handleLevelUpTouch(event);
			break;
		}
		return true;
	}

	/**
	 * The game loop. Each frame samples the time, draws everything into the back buffer, locks the
	 * surface, copies the buffer, calls updateFrame, posts and sleeps 25 ms, so the frame shown
	 * reflects the state before that frame's update.
	 */
	@SuppressWarnings("deprecation")
	public void run() {
		while (this.running) {
			int cX = 0, cY = 0;
			Surface surface = surfaceHolder.getSurface();
			// Without a valid surface nothing is drawn or updated, so the game stands still until
			// the surface is back.
			if (surface.isValid()) {
				nowTime = System.currentTimeMillis();
				if (GameConfig.initState == 1) {
					elapsedTime = nowTime - startTime;
				}
				Canvas canvas = backCanvas;
				// The background covers the whole buffer, replacing the previous frame's drawing.
				canvas.drawBitmap(imageSet.stageBackground, 0, 0, null);
				if (tapEffectTimer > 0) {
					canvas.drawRect(0.0F, 0.0F, 960.0F, 640.0F, this.dimPaint);
				}
				for (int i = 0; i < this.lanes.size(); i++) {
					Pathway aPathway = (Pathway) this.lanes.get(i);
					// Each lane is clipped to its endpoints' box widened by 15, half the stroke
					// width, trimming the stroke's corners that would reach past the bases.
					canvas.save();
					canvas.clipRect(
							Math.min(aPathway.startBase.x, aPathway.endBase.x) - 15, 
							Math.min(aPathway.startBase.y, aPathway.endBase.y) - 15, 
							Math.max(aPathway.startBase.x, aPathway.endBase.x) + 15, 
							Math.max(aPathway.startBase.y, aPathway.endBase.y) + 15);
					canvas.drawLine(aPathway.startBase.x, 
							         aPathway.startBase.y,
							         aPathway.endBase.x, 
							         aPathway.endBase.y, 
							         this.lanePaint);
					canvas.restore();
				}
				// Blood marks go under bases and units, tinted by the owner of the unit that left
				// them.
				for (int i = 0; i < this.particles.size(); ++i) {
					TripleInt aTripleInt = (TripleInt)this.particles.get(i);
					drawCentered(canvas, this.imageSet.blood, aTripleInt.first, aTripleInt.second,
							createTintPaint(aTripleInt.third));
				}
				for (int i = 0; i < this.units.size(); i++) {
					BaseData aBaseData = (BaseData) this.units.get(i);
					Paint paint;
					// The selected base shows a tooltip with its species mark and count; it and
					// drag-selected bases blink, the filter on for 5 of every 10 frames. The blink
					// filter sits on the paint shared by the count text and the base sprite.
					if (i == this.selectedIndex) {
						paint = new Paint();
						paint.setTextAlign(Paint.Align.CENTER);
						paint.setTextSize(20.0F);
						if (this.frameCounter % 10 < 5) {
							paint.setColorFilter(new LightingColorFilter(
									11184810, 0));
						}
						canvas.drawBitmap(this.imageSet.tooltip2,
								aBaseData.x + 40, aBaseData.y - 90, null);
						drawCentered(canvas, this.imageSet.tooltipMarks[aBaseData.species],
								aBaseData.x + 80, aBaseData.y - 100, null);
						canvas.drawText(aBaseData.number + "", aBaseData.x + 80,
								aBaseData.y - 63, paint);
					}
					else {
						paint = new Paint();
						paint.setTextAlign(Paint.Align.CENTER);
						paint.setTextSize(20.0F);
						if (this.selectedUnits.contains(Integer.valueOf(i))
								&& (this.frameCounter % 10 < 5)) {
							paint.setColorFilter(new LightingColorFilter(
									11184810, 0));
						}
						canvas.drawBitmap(this.imageSet.tooltip2,
								aBaseData.x + 40, aBaseData.y - 90, null);
						canvas.drawText(aBaseData.number + "", aBaseData.x + 80,
								aBaseData.y - 63, paint);
					}
					// Base sprite row by size 0 to 2 and column by owner; the paint carries the
					// blink.
					if (aBaseData.size == 0) {
						drawCentered(canvas, this.imageSet.baseGround,
								aBaseData.x, aBaseData.y, null);
						drawCentered(canvas,
								this.imageSet.baseTiles[0][aBaseData.player],
								aBaseData.x, aBaseData.y - 35, paint);
					}
					else if (aBaseData.size == 1) {
						drawCentered(canvas, this.imageSet.baseGround,
								aBaseData.x, aBaseData.y, null);
						drawCentered(canvas,
								this.imageSet.baseTiles[1][aBaseData.player],
								aBaseData.x, aBaseData.y - 35, paint);
					}
					else if (aBaseData.size == 2) {
						drawCentered(canvas, this.imageSet.baseGround,
								aBaseData.x, aBaseData.y, null);
						drawCentered(canvas,
								this.imageSet.baseTiles[2][aBaseData.player],
								aBaseData.x, aBaseData.y - 35, paint);
					}
					// Hit flash while flags counts down: the overlay shifts 2 px every 2 frames.
					if (aBaseData.flags > 0) {
						if (this.frameCounter % 4 < 2) {
							drawCentered(canvas, this.imageSet.baseAttack,
									aBaseData.x, aBaseData.y, null);
						}
						else {
							drawCentered(canvas, this.imageSet.baseAttack,
									aBaseData.x, aBaseData.y + 2, null);
						}
					}
					if (aBaseData.state > 0) {
						if (this.frameCounter % 4 < 2) {
							drawCentered(canvas, this.imageSet.baseChangeEffect1,
									aBaseData.x, aBaseData.y - 30, null);
						}
						else {
							drawCentered(canvas, this.imageSet.baseChangeEffect2,
									aBaseData.x, aBaseData.y - 30, null);
						}
					}
				}
				drawUnits(canvas);
				drawMoveOrders(canvas);
				// Skill effect. 50 - tapEffectTimer is the frame since use: images 0 to 4 drop in
				// over frames 1 to 5, image 5 holds, and the last frame, 49, draws it at half
				// alpha.
				if (this.tapEffectTimer > 0) {
					if (GameConfig.species == 0) {
						drawCentered(canvas, this.imageSet.skillMark1_2,
								touchX, touchY, null);
					}
					else if (GameConfig.species == 1) {
						drawCentered(canvas, this.imageSet.skillMark2_2,
								touchX, touchY, null);
					}
					else if (GameConfig.species == 2) {
						drawCentered(canvas, this.imageSet.skillMark3_2,
								touchX, touchY, null);
					}
					switch (50 - this.tapEffectTimer) {
					case 0:
						break;
					case 1:
						drawCentered(canvas, this.imageSet.skillEffects[0],
								touchX, touchY - 200, null);
						break;
					case 2:
						drawCentered(canvas, this.imageSet.skillEffects[1],
								touchX, touchY - 100, null);
						break;
					case 3:
						drawCentered(canvas, this.imageSet.skillEffects[2],
								touchX, touchY, null);
						break;
					case 4:
						drawCentered(canvas, this.imageSet.skillEffects[3],
								touchX, touchY, null);
						break;
					case 5:
						drawCentered(canvas, this.imageSet.skillEffects[4],
								touchX, touchY, null);
						break;
					case 49:
					case 50:
						Paint alphaPaint = new Paint();
						alphaPaint.setAlpha(128);
						drawCentered(canvas, this.imageSet.skillEffects[5],
								touchX, touchY, alphaPaint);
						break;
					default:
						drawCentered(canvas, this.imageSet.skillEffects[5],
								touchX, touchY, null);
					}
				}
				ColorMatrix colorMatrix = new ColorMatrix();
				colorMatrix.setSaturation(0.0F);
				Paint infoPaint = new Paint();
				infoPaint.setTextSize(30.0F);
				// HUD clock from elapsedTime, which stays frozen outside battle.
				int sec = (int) ((this.elapsedTime / 1000L) % 60L);
				int min = (int) ((this.elapsedTime / 1000L) / 60L);
				canvas.drawBitmap(this.imageSet.playTimeBack, 821.0F, 53.0F,
						null);
				canvas.drawText(this.timeFormat.format(min) + " : " + this.timeFormat.format(sec),
						835.0F, 85.0F, infoPaint);
				drawCentered(canvas, this.imageSet.tooltipMarks[GameConfig.species], 
						39, 55, null);
				canvas.drawBitmap(this.imageSet.textLv, 70.0F, 28.0F, null);
				// The level shows as two digit images, tens and ones: level 12 gives 1 and 2.
				cX = GameConfig.playerLevel / 10;
				cY = GameConfig.playerLevel % 10;
				drawCentered(canvas, this.imageSet.num1Digits[cX], 117, 42, null);
				drawCentered(canvas, this.imageSet.num1Digits[cY], 137, 42, null);
				canvas.drawBitmap(this.imageSet.gauge1, 70.0F, 53.0F, null);
				// The experience bar is clipped to experience over the current level's
				// requirement, so 30 of 120 shows a quarter; at the last level the bar is full.
				if (GameConfig.playerLevel < this.resourceLoader.getLevelCount()) {
					canvas.save();
					canvas.clipRect(
							(74.0F),
							(57.0F),
							(GameConfig.experience / this.resourceLoader
									.getExperience(GameConfig.playerLevel - 1).intValue()
									* this.imageSet.gauge2.getWidth() + 74.0F),
							(57 + this.imageSet.gauge2.getHeight()));
					canvas.drawBitmap(this.imageSet.gauge2, 74.0F, 57.0F, null);
					canvas.restore();
				}
				else {
					canvas.drawBitmap(this.imageSet.gauge2, 74.0F, 57.0F, null);
				}
				canvas.drawBitmap(this.imageSet.pauseButton, 442.0F, 555.0F,
						null);
				if (this.hasBoss) {
					canvas.drawBitmap(this.imageSet.textBoss, 28.0F,
							550.0F, null);
					if (this.boss.species == 0) {
						canvas.drawBitmap(this.imageSet.textBossName1, 129.0F,
								551.0F, null);
					}
					else if (this.boss.species == 1) {
						canvas.drawBitmap(this.imageSet.textBossName2, 129.0F,
								551.0F, null);
					}
					canvas.drawBitmap(this.imageSet.bossGauge1, 26.0F, 587.0F, null);
					// The boss life bar is clipped by life over maximum, and the text shows both
					// rounded down.
					float bossRatio = this.boss.life / this.boss.lifeMax;
					canvas.save();
					canvas.clipRect(
							(30.0F),
							(591.0F), (bossRatio * this.imageSet.bossGauge2.getWidth() + 30.0F),
							(591 + this.imageSet.bossGauge2.getHeight()));
					canvas.drawBitmap(this.imageSet.bossGauge2, 30.0F, 591.0F, null);
					canvas.restore();
					canvas.drawText((int) this.boss.life + " / " + (int) this.boss.lifeMax, 178.0F,
							610.0F, this.textPaint);
				}
				if (this.skillActive == true) {
					switch (GameConfig.species) {
					case 0:
						drawCentered(canvas, this.imageSet.skillMark1_1,
								this.touchX, this.touchY, null);
						break;
					case 1:
						drawCentered(canvas, this.imageSet.skillMark2_1,
								this.touchX, this.touchY, null);
						break;
					case 2:
						drawCentered(canvas, this.imageSet.skillMark3_1,
								this.touchX, this.touchY, null);
						break;
					}
				}
				canvas.drawBitmap(this.imageSet.skillGauge1, 810.0F,
						493.0F, null);
				// Arc from the top (270°) clockwise, 3.6 degrees per charge point: a charge of 25
				// sweeps 90.
				float skillRatio = this.skillCharge / 100.0F;
				canvas.drawArc(this.skillArcRect, 270.0F,
						(int) (skillRatio * 360.0F), true, this.skillPaint);
				if (this.skillCharge == 100) {
					canvas.drawBitmap(this.imageSet.skillGauge2, 804.0F,
							482.0F, null);
					switch (GameConfig.species) {
                    case 0:
    					canvas.drawBitmap(this.imageSet.skillGaugeMark1_2, 829.0F,
    							507.0F, null);	
    					break;
                    case 1:
    					canvas.drawBitmap(this.imageSet.skillGaugeMark2_2, 829.0F,
    							507.0F, null);	
    					break;
                    case 2:
    					canvas.drawBitmap(this.imageSet.skillGaugeMark3_2, 829.0F,
    							507.0F, null);	
    					break;
					}
				}
				else {
					switch (GameConfig.species) {
					case 0:
						canvas.drawBitmap(this.imageSet.skillGaugeMark1_1, 829.0F,
								507.0F, null);
						break;
					case 1:
						canvas.drawBitmap(this.imageSet.skillGaugeMark2_1, 829.0F,
								507.0F, null);
						break;
					case 2:
						canvas.drawBitmap(this.imageSet.skillGaugeMark3_1, 829.0F,
								507.0F, null);
						break;
					}
				}
				// The overlay goes last, so menus and results cover the battlefield.
				drawScreenOverlay(canvas);
				// The surface stays locked while the buffer is copied and while updateFrame runs;
				// the post then shows the copied frame.
				Canvas aCanvas = surfaceHolder.lockCanvas();
				aCanvas.drawBitmap(this.backBitmap, 0.0F, 0.0F, null);
				updateFrame();
				surfaceHolder.unlockCanvasAndPost(aCanvas);
				try {
					// The fixed 25 ms sleep sets the pace: each frame takes at least this plus its
					// drawing and update time.
					Thread.sleep(25L);
				}
				catch (InterruptedException localInterruptedException2) {
					localInterruptedException2.printStackTrace();
				}
			}
		}
		// Once stop() ends the loop, an exit request frees images and sounds, finishes the
		// activity and, for exitCode 2, starts MainActivity with status 14 and request code 2.
		// Without one the thread just ends, as on pause or restart.
		if (this.exitRequested) {
			this.imageSet.releaseGameImage();
			this.soundPlayer.stopBgm();
			this.soundPlayer.unloadSounds();
			this.activity.finish();
			if (this.exitCode == 2) {
				Intent intent = new Intent(this.activity, MainActivity.class);
				intent.putExtra("status", 14);
				this.activity.startActivityForResult(intent, 2);
			}
		}
	}
}
