/*
 * Plays battles end to end through the title's real touch path, from the intro through species and
 * stage select. Each test then drives GamePlaySurfaceView one frame at a time through the shadow
 * surface gate. Tests read or set the view's private fields by reflection, then check screen
 * states, base and lane counts, saved preferences, music, the wake lock and vibration. The states
 * used are 4 countdown, 1 fighting, 6 and 7 the win and loss banners, 2 and 3 their results, 5
 * level-up and 8 pause.
 */
package com.lanbedex.bugking_paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** J8-J10: the battle, its pause menu and its results, played from stage select. */
public class BattleTest extends AppTestBase {
	/**
	 * Set by battle, or inline in the hard-difficulty test, before any step or tap.
	 */
	private GamePlayActivity play;
	private GamePlaySurfaceView view;
	private ShadowGameSurface.Gate screen;

	/**
	 * Opens the stage on easy with the bee species, as openBattle taps it, and stops on the
	 * countdown.
	 */
	private void battle(int stage) {
		play = openBattle(stage);
		view = play.findViewById(R.id.gamePlaySurfaceView1);
		screen = screen(play, R.id.gamePlaySurfaceView1);
	}

	/** Through the countdown into the battle. */
	private void fight(int stage) {
		battle(stage);
		// The countdown ends on the 49th stepped frame, as the countdown test checks frame by
		// frame.
		screen.step(49);
		assertScreen(1);
	}

	private BaseData base(int index) {
		// Reads the view's private units list, in the stage's base order.
		return (BaseData) ((ArrayList) ReflectionHelpers.getField(view, "units")).get(index);
	}

	private Pathway lane(int index) {
		return (Pathway) ((ArrayList) ReflectionHelpers.getField(view, "lanes")).get(index);
	}

	private int intField(String name) {
		return (Integer) ReflectionHelpers.getField(view, name);
	}

	/** A tap on a base's sprite, 35 above its foot. */
	private void tapBase(int index) {
		// Taps 35 field pixels above the base's foot, where its sprite is.
		tap(play, base(index).x, base(index).y - 35);
	}

	/** Steps until the screen is the given state, at most the given frames. */
	private void stepUntil(int state, int frames) {
		// frames is an upper bound; the loop stops as soon as the state is reached, and the assert
		// fails if it never is.
		for (int i = 0; i < frames && GameConfig.initState != state; i++) {
			screen.step(1);
		}
		assertScreen(state);
	}

	@Test
	public void countdownTurnsIntoTheBattleOnFrame50AndBasesBreedToCapacity() throws Exception {
		battle(0);
		assertScreen(4);
		screen.step(48);
		assertScreen(4);
		screen.step(1);
		assertScreen(1);
		// From 29, the base gains one bug after more than a second of wall time, then stays at 30,
		// its cap.
		base(0).number = 29;
		Thread.sleep(1100);
		screen.step(2);
		assertEquals(30, base(0).number);
		Thread.sleep(1100);
		screen.step(2);
		assertEquals(30, base(0).number);
	}

	@Test
	public void tapSendsHalfAlongTheLaneAndAnEmptiedBaseIsTaken() {
		fight(0);
		base(0).number = 15;
		base(1).number = 0;
		// Tapping an own base and then a target sends half of it: 15 bugs put 7 on lane 0.
		tapBase(0);
		tapBase(1);
		assertEquals(7, lane(0).maxUnits);
		stepUntil(1, 1);
		// Waits up to 200 frames for base 1 to change hands; it must then carry the player's
		// species, and kills must have counted.
		for (int i = 0; i < 200 && base(1).player != 0; i++) {
			screen.step(1);
		}
		assertEquals(0, base(1).player);
		assertEquals(GameConfig.species, base(1).species);
		assertTrue(intField("killCount") > 0);
	}

	@Test
	public void bugsMeetingOnALaneFightAndDie() {
		fight(0);
		base(0).number = 30;
		base(2).number = 30;
		// Bases 0 and 2 send at each other. The loop waits for both kills and losses, and neither
		// base changes owner.
		tapBase(0);
		tapBase(2);
		lane(2).unitCount = 15;
		for (int i = 0; i < 200 && (intField("killCount") == 0 || intField("lossCount") == 0); i++) {
			screen.step(1);
		}
		assertTrue(intField("killCount") > 0);
		assertTrue(intField("lossCount") > 0);
		assertEquals(0, base(0).player);
		assertEquals(1, base(2).player);
	}

	@Test
	public void sendingNeverTakesTheLastBug() {
		fight(0);
		// With 1 bug, nothing is sent (maxUnits 0). With 3 bugs, at least 2 remain after 30
		// frames.
		base(0).number = 1;
		tapBase(0);
		tapBase(1);
		assertEquals(0, lane(0).maxUnits);
		base(0).number = 3;
		tapBase(0);
		tapBase(1);
		screen.step(30);
		assertTrue(base(0).number >= 2);
	}

	@Test
	public void dragRoutesOwnBasesThroughNearerOnes() {
		// Stage 2 must be open, so the save marks one stage cleared before the title loads the
		// progress.
		prefs().edit().putInt("clearStage_easy", 1).commit();
		fight(1);
		base(1).player = 0;
		base(0).number = 10;
		base(1).number = 6;
		// Dragging from base 0 across own base 1 to base 3 sends 5 of base 0's 10 bugs on lane 0,
		// and 3 of base 1's 6 bugs onward on lane 2.
		touch(play, MotionEvent.ACTION_DOWN, base(0).x, base(0).y - 35);
		touch(play, MotionEvent.ACTION_MOVE, base(1).x, base(1).y - 35);
		touch(play, MotionEvent.ACTION_MOVE, base(3).x, base(3).y - 35);
		touch(play, MotionEvent.ACTION_UP, base(3).x, base(3).y - 35);
		// lanes 1-2 and 2-4 of stage 2
		assertEquals(5, lane(0).maxUnits);
		assertEquals(3, lane(2).maxUnits);
	}

	@Test
	public void winningSavesStarsOpensTheNextStageAndContinueReturnsToStageSelect() {
		fight(0);
		base(1).player = 0;
		base(2).player = 0;
		// With the enemy bases handed over, the win banner (6) comes within 2 frames and the
		// result (2) within 60. Three stars are saved, and the next stage opens.
		stepUntil(6, 2);
		stepUntil(2, 60);
		assertEquals(1, GameConfig.clearedStages);
		assertEquals(3, GameConfig.starPoints[0]);
		assertEquals(1, prefs().getInt("clearStage_easy", 0));
		assertEquals(3, prefs().getInt("starPoint_easy0", 0));
		// Continue at (480, 560) finishes the battle and reopens the title on stage select through
		// status 14.
		touch(play, MotionEvent.ACTION_DOWN, 480, 560);
		touch(play, MotionEvent.ACTION_UP, 480, 560);
		// Runs pending main-thread tasks before checking that the activity is finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(play.isFinishing());
		Intent next = nextStarted(play);
		assertEquals(14, next.getIntExtra("status", 0));
		open(next);
		assertScreen(14);
		assertEquals(1, GameConfig.clearedStages);
	}

	@Test
	public void losingShowsTheDefeatResult() {
		fight(0);
		// Handing base 0 to player 1 loses the battle. No stage opens, and the saved level stays
		// 1.
		base(0).player = 1;
		stepUntil(7, 2);
		stepUntil(3, 60);
		assertEquals(0, GameConfig.clearedStages);
		assertEquals(1, prefs().getInt("playerLv_easy", 0));
	}

	@Test
	public void pauseMenuResumesRestartsAndQuits() {
		fight(0);
		// In the pause menu, resume is at y 280, restart at 365 and quit at 450; the back key
		// reopens the menu from the battle.
		tap(play, 480, 590);
		assertScreen(8);
		touch(play, MotionEvent.ACTION_DOWN, 480, 280);
		touch(play, MotionEvent.ACTION_UP, 480, 280);
		assertScreen(1);
		back(play);
		assertScreen(8);
		base(0).number = 2;
		touch(play, MotionEvent.ACTION_DOWN, 480, 365);
		touch(play, MotionEvent.ACTION_UP, 480, 365);
		assertScreen(4);
		// Restart returns to the countdown with base 0 reset from 2 to 15 bugs.
		assertEquals(15, base(0).number);
		stepUntil(1, 60);
		back(play);
		touch(play, MotionEvent.ACTION_DOWN, 480, 450);
		touch(play, MotionEvent.ACTION_UP, 480, 450);
		ShadowLooper.idleMainLooper();
		assertTrue(play.isFinishing());
		assertEquals(14, nextStarted(play).getIntExtra("status", 0));
		// Quitting finishes with status 14 and releases the stage background.
		assertEquals(null, ImageManager.getInstance().stageBackground);
	}

	@Test
	public void levelUpChoiceRaisesTheLevelAndAppliesIt() throws Exception {
		fight(0);
		// 3 kills and 12 experience bring up the level-up screen (5). The press alone changes
		// nothing; after the release, a frame and another press, the battle is back with every
		// checked value raised and experience down to 2.
		ReflectionHelpers.setField(view, "killCount", 3);
		GameConfig.experience = 12;
		stepUntil(5, 2);
		touch(play, MotionEvent.ACTION_DOWN, 250, 300);
		assertEquals(1, GameConfig.playerLevel);
		touch(play, MotionEvent.ACTION_UP, 250, 300);
		// the time spent choosing is not battle time
		Thread.sleep(1200);
		screen.step(1);
		touch(play, MotionEvent.ACTION_DOWN, 250, 300);
		assertScreen(1);
		assertEquals(2, GameConfig.playerLevel);
		assertEquals(2, GameConfig.powerLevel);
		assertEquals(2f, GameConfig.experience, 0.001f);
		assertEquals(2, prefs().getInt("playerLv_easy", 0));
		assertEquals(1.15f, base(0).power, 0.001f);
		assertEquals(3 * 1.2f * 5, base(0).maxLife, 0.001f);
		screen.step(1);
		// Under 1000 ms of battle time even though 1200 ms of wall time passed while choosing.
		assertTrue((Long) ReflectionHelpers.getField(view, "elapsedTime") < 1000L);
		// the level-up saved too, but the battle's kills count once in the totals
		base(1).player = 0;
		base(2).player = 0;
		stepUntil(6, 2);
		assertEquals(3, prefs().getInt("unitKill_easy", 0));
	}

	@Test
	public void leavingTheAppOnTheCountdownOrTheClearBannerComesBackToIt() {
		battle(0);
		ActivityController<GamePlayActivity> controller = controllerOf(play);
		// Pausing and resuming on the countdown keeps state 4 and restarts the music; the same
		// holds later on the win banner.
		controller.pause();
		controller.resume();
		assertScreen(4);
		assertTrue(musicPlaying());
		stepUntil(1, 60);
		base(1).player = 0;
		base(2).player = 0;
		stepUntil(6, 2);
		controller.pause();
		controller.resume();
		assertScreen(6);
		stepUntil(2, 60);
	}

	@Test
	public void skillClearsEnemyBugsAroundTheRelease() {
		fight(0);
		// Full charge, then a drag from the skill button at (880, 560) to an enemy bug on lane 2,
		// released there. The charge empties, and the bug is gone after one frame.
		ReflectionHelpers.setField(view, "skillCharge", 100);
		base(2).number = 30;
		lane(2).unitCount = 10;
		for (int i = 0; i < 60 && lane(2).towers.size() < 3; i++) {
			screen.step(1);
		}
		// The first bug in lane 2's towers list, once at least three have entered it.
		UnitStats bug = (UnitStats) lane(2).towers.get(0);
		touch(play, MotionEvent.ACTION_DOWN, 880, 560);
		touch(play, MotionEvent.ACTION_MOVE, bug.x, bug.y);
		touch(play, MotionEvent.ACTION_UP, bug.x, bug.y);
		assertEquals(0, intField("skillCharge"));
		screen.step(1);
		assertFalse(lane(2).towers.contains(bug));
	}

	@Test
	public void theBossLeavesFightsAndHandsAnEmptiedPlayerBaseToPlayer4() {
		// Stage 3 needs two stages cleared. Two player bases are left empty, and nextSpecialTime 0
		// lets the boss act at once.
		prefs().edit().putInt("clearStage_easy", 2).commit();
		fight(2);
		base(1).player = 0;
		base(1).number = 0;
		base(2).player = 0;
		base(2).number = 0;
		ReflectionHelpers.setField(view, "nextSpecialTime", 0L);
		BossData boss = ReflectionHelpers.getField(view, "boss");
		stepUntilBossRests(boss, 3);
		// The base the boss rests on belongs to player 4 with 10 bugs and that player's stats, and
		// the boss has lost life.
		BaseData taken = base(boss.baseIndex);
		assertEquals(4, taken.player);
		assertEquals(10, taken.number);
		// Player 4's stats: power 1.5, production 0.4, speed 0.6 * 5
		assertEquals(1.5f, taken.power, 0.001f);
		assertEquals(0.4f, taken.production, 0.001f);
		assertEquals(3f, taken.speed, 0.001f);
		assertTrue(boss.life < boss.lifeMax);
		assertTrue((Boolean) ReflectionHelpers.getField(view, "hasBoss"));
	}

	@Test
	public void aLiveBossKeepsTheStageFromBeingWonUntilItDies() {
		prefs().edit().putInt("clearStage_easy", 2).commit();
		fight(2);
		// The player holds bases 0-2 strongly. Giving the player base 3 too does not end the
		// battle while the boss lives; the win comes only once the boss's life is 0.
		for (int i = 0; i < 3; i++) {
			base(i).player = 0;
			base(i).number = 30;
			base(i).power = 10;
		}
		ReflectionHelpers.setField(view, "nextSpecialTime", 0L);
		BossData boss = ReflectionHelpers.getField(view, "boss");
		for (int i = 0; i < 50 && boss.state == 0; i++) {
			screen.step(1);
		}
		base(3).player = 0;
		screen.step(5);
		assertScreen(1);
		stepUntil(6, 300);
		assertEquals(0f, boss.life, 0f);
	}

	private void stepUntilBossRests(BossData boss, int home) {
		// Steps up to 300 frames until the boss is in state 0 at a base other than home.
		for (int i = 0; i < 300 && (boss.state != 0 || boss.baseIndex == home); i++) {
			screen.step(1);
		}
	}

	@Test
	public void computerOwnersReinforceTheirLowBasesAndLeavePlayerBasesAlone() {
		fight(0);
		base(0).number = 30;
		base(1).number = 2;
		base(2).number = 30;
		// nextSecondTime 0 makes the timed decision due at once. Lane 1 gets bugs, and lanes 0 and
		// 2 get no sends.
		ReflectionHelpers.setField(view, "nextSecondTime", 0L);
		for (int i = 0; i < 20 && lane(1).unitCount == 0; i++) {
			screen.step(1);
		}
		assertTrue(lane(1).unitCount > 0);
		assertEquals(0, lane(0).maxUnits);
		assertEquals(0, lane(2).maxUnits);
	}

	@Test
	public void starsCountUpToTheFirstMissedTimeAndAReplayOpensNoStage() {
		prefs().edit().putInt("clearStage_easy", 2).commit();
		fight(1);
		// 300 s is within stage 2's first two times, 900 s and 420 s, and misses 240 s
		ReflectionHelpers.setField(view, "startTime", System.currentTimeMillis() - 300000L);
		for (int i = 1; i < 5; i++) {
			base(i).player = 0;
		}
		stepUntil(6, 2);
		// Two stars, and clearedStages stays at 2 because it was already 2 before this replay.
		assertEquals(2, GameConfig.starPoints[1]);
		assertEquals(2, GameConfig.clearedStages);
		assertEquals(2, prefs().getInt("starPoint_easy1", 0));
	}

	@Test
	public void progressIsSavedUnderTheKeysOfTheDifficulty() {
		// The hard button sits at x 650 on the species screen.
		play = openBattle(0, HARD);
		view = play.findViewById(R.id.gamePlaySurfaceView1);
		screen = screen(play, R.id.gamePlaySurfaceView1);
		screen.step(49);
		base(1).player = 0;
		base(2).player = 0;
		stepUntil(6, 2);
		assertEquals(1, prefs().getInt("clearStage_hard", 0));
		assertEquals(3, prefs().getInt("starPoint_hard0", 0));
		// Nothing is written under the easy or the unsuffixed keys.
		assertFalse(prefs().contains("clearStage_easy"));
		assertFalse(prefs().contains("clearStage"));
	}

	@Test
	public void musicPausesWithTheMenuAndTheActivityAndTheWakeLockIsHeldBetween() {
		battle(0);
		// The lock is held from the countdown, released on pause and taken again on resume.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertTrue(musicPlaying());
		screen.step(49);
		tap(play, 480, 590);
		assertFalse(musicPlaying());
		touch(play, MotionEvent.ACTION_DOWN, 480, 280);
		touch(play, MotionEvent.ACTION_UP, 480, 280);
		assertTrue(musicPlaying());
		ActivityController<GamePlayActivity> controller = controllerOf(play);
		controller.pause();
		assertFalse(musicPlaying());
		assertFalse(lock.isHeld());
		assertScreen(8);
		controller.resume();
		assertTrue(lock.isHeld());
	}

	@Test
	public void effectsAndVibrationFollowTheOptions() {
		// Set before the battle opens, so they are in force from its first frame.
		GameConfig.soundOn = false;
		GameConfig.vibrate = true;
		fight(0);
		base(0).number = 15;
		base(1).number = 0;
		tapBase(0);
		tapBase(1);
		for (int i = 0; i < 200 && base(1).player != 0; i++) {
			screen.step(1);
		}
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool"));
		assertFalse(pool.wasResourcePlayed(R.raw.move));
		// No move sound was played, and the vibrator's last duration is 500 ms.
		assertEquals(500L, shadowOf((Vibrator) play.getSystemService("vibrator")).getMilliseconds());
	}
}
