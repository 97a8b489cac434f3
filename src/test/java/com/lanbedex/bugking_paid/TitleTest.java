/*
 * Covers the launch path and the title activity. The launcher hands off to the splash, the splash
 * opens the title, and screens entered without going through the launcher send the user back to
 * it. The tests check the tables and saved progress loaded for the chosen difficulty, then follow
 * the menu, species and stage screens by tapping fixed coordinates, ending either in a started
 * battle or in the confirmed quit. State is read from the game's static config, the image and
 * sound managers, and the intents each activity starts.
 */
package com.lanbedex.bugking_paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J1-J7 and J15: start, splash, redirect, title data, menu, species, stage select, quit. */
public class TitleTest extends AppTestBase {
	@Test
	public void launcherGoesThroughLogoToTheTitleAfterThreeSeconds() throws Exception {
		// Real wall-clock time is taken here, because the splash's 3 s wait actually passes in
		// this test.
		long started = System.currentTimeMillis();
		Activity launcher = open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanbedex.bugking_paid"));
		assertTrue(launcher instanceof BugKingActivity);
		assertTrue(launcher.isFinishing());
		Activity logo = open(nextStarted(launcher));
		assertTrue(logo instanceof Logo);
		// The splash sets the screen state to 18 before the title opens, and the title then shows
		// screen 18.
		assertEquals(18, GameConfig.initState);
		Activity title = open(waitStarted(logo));
		assertTrue(System.currentTimeMillis() - started >= 3000);
		assertTrue(logo.isFinishing());
		assertTrue(title instanceof MainActivity);
		assertScreen(18);
	}

	@Test
	public void backOnTheSplashCancelsIt() throws Exception {
		Activity launcher = open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanbedex.bugking_paid"));
		Logo logo = open(nextStarted(launcher));
		logo.onBackPressed();
		assertTrue(logo.isFinishing());
		// Waiting past the 3 s splash and then running the main looper lets any delayed start
		// fire; none must.
		Thread.sleep(3300);
		ShadowLooper.idleMainLooper();
		assertNull(nextStarted(logo));
	}

	@Test
	public void coldScreensGoBackThroughTheLauncher() {
		for (Class<? extends Activity> type : new Class[] { MainActivity.class, GamePlayActivity.class }) {
			// Each pass starts at state 0, so both the title and the battle activity see a launch
			// that skipped the launcher.
			GameConfig.initState = 0;
			Activity activity = open(new Intent(RuntimeEnvironment.getApplication(), type));
			assertTrue(activity.isFinishing());
			assertEquals(BugKingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		}
	}

	@Test
	public void titleLoadsTheTablesAndTheProgressOfTheDifficulty() {
		// Only the easy-suffixed keys count; the unsuffixed playerLv of 9 must not reach
		// playerLevel.
		prefs().edit().putInt("playerLv_easy", 3).putInt("powerLv_easy", 2).putInt("speedLv_easy", 2)
				.putInt("productionLv_easy", 1).putFloat("experience_easy", 7f).putInt("clearStage_easy", 2)
				.putInt("starPoint_easy1", 2).putInt("unitKill_easy", 40).putInt("playerLv", 9).commit();
		openTitle();
		DataLoader data = DataLoader.getInstance();
		// The loaded tables give 3 stages, 10 levels and 10 experience for the first level.
		assertEquals(3, data.getStageCount());
		assertEquals(10, data.getLevelCount());
		assertEquals(10, data.getExperience(0).intValue());
		assertEquals(3, GameConfig.playerLevel);
		assertEquals(2, GameConfig.powerLevel);
		assertEquals(7f, GameConfig.experience, 0f);
		assertEquals(2, GameConfig.clearedStages);
		assertEquals(40, GameConfig.totalKills);
		assertEquals(3, GameConfig.starPoints.length);
		assertEquals(2, GameConfig.starPoints[1]);
		// easy level 3 life 3*1.4*5, level-2 attack and 5 * level-2 speed, level-1 production
		assertEquals(21f, GameConfig.baseLife, 0.01f);
		assertEquals(1.15f, GameConfig.basePower, 0.01f);
		assertEquals(5.25f, GameConfig.baseSpeed, 0.01f);
		assertEquals(1f, GameConfig.baseProduction, 0.01f);
	}

	@Test
	public void introTouchOpensTheMenuAndItsButtonsShowPressed() {
		MainActivity title = openTitle();
		ShadowGameSurface.Gate screen = screen(title, R.id.titleSurfaceView1);
		screen.step(1);
		tap(title, 480, 320);
		assertScreen(10);
		touch(title, android.view.MotionEvent.ACTION_DOWN, 480, 280);
		// A frame is drawn while the Start button is held down, so the pressed look is on the
		// screen.
		screen.step(1);
		// the pressed Start button is drawn in its second colour, yellow instead of blue
		int pixel = screen.screen.getPixel((int) ((400 + 53) * 0.75f), (int) (255 * 0.75f));
		assertTrue(android.graphics.Color.red(pixel) > 200 && android.graphics.Color.blue(pixel) < 60);
		// Releasing the button is what opens screen 11; pressing it alone keeps the menu.
		touch(title, android.view.MotionEvent.ACTION_UP, 480, 280);
		assertScreen(11);
	}

	@Test
	public void speciesScreenSetsDifficultyAndSpecies() {
		prefs().edit().putInt("clearStage_hard", 1).commit();
		MainActivity title = openTitle();
		tap(title, 480, 320);
		tap(title, 480, 280);
		// Picking difficulty 2 loads that difficulty's progress: 1 cleared stage from the hard key
		// and a base life of 7.5.
		tap(title, 650, 160);
		assertEquals(2, GameConfig.difficulty);
		assertEquals(1, GameConfig.clearedStages);
		assertEquals(7.5f, GameConfig.baseLife, 0.01f);
		// Switching back to difficulty 1 reloads its progress, and easy has nothing saved, so
		// cleared stages drop to 0.
		tap(title, 480, 160);
		assertEquals(1, GameConfig.difficulty);
		assertEquals(0, GameConfig.clearedStages);
		tap(title, 740, 350);
		assertEquals(2, GameConfig.species);
		assertScreen(14);
	}

	@Test
	public void stageSelectPreviewsAnOpenStageAndStartsItsBattle() {
		// With 1 stage cleared, the stages at x 180 and 330 open, while the one at x 480 stays
		// locked and leaves screen 14 showing.
		prefs().edit().putInt("clearStage_easy", 1).commit();
		MainActivity title = openTitle();
		tap(title, 480, 320);
		tap(title, 480, 280);
		tap(title, 220, 350);
		tap(title, 480, 180);
		assertScreen(14);
		tap(title, 180, 180);
		assertScreen(17);
		assertTrue(ImageManager.getInstance().previewStage != null);
		// Closing the preview releases its image and returns to stage select.
		tap(title, 620, 500);
		assertScreen(14);
		assertNull(ImageManager.getInstance().previewStage);
		tap(title, 330, 180);
		assertScreen(17);
		// Starting the battle finishes the title, passes the stage index 1 as an extra and
		// releases the title image.
		tap(title, 340, 500);
		assertTrue(title.isFinishing());
		Intent battle = nextStarted(title);
		assertEquals(GamePlayActivity.class.getName(), battle.getComponent().getClassName());
		assertEquals(1, battle.getIntExtra("stage", -1));
		assertNull(ImageManager.getInstance().title);
		GamePlayActivity play = open(battle);
		assertEquals(1, GameConfig.currentStage);
		assertScreen(4);
	}

	@Test
	public void lockedStagesDoNotOpenAndBackReturnsOneScreen() {
		MainActivity title = openTitle();
		tap(title, 480, 320);
		tap(title, 480, 280);
		tap(title, 220, 350);
		// With no saved progress the second stage is locked, so the tap leaves stage select
		// showing.
		tap(title, 330, 180);
		assertScreen(14);
		back(title);
		assertScreen(11);
		tap(title, 80, 590);
		assertScreen(10);
	}

	@Test
	public void finishedBattleOpensTheTitleOnStageSelect() {
		// The launcher is opened first and its next start is taken, so the title below is not
		// treated as a cold start.
		nextStarted(open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanbedex.bugking_paid")));
		// Setting state 8 and passing status 14 opens the title directly on stage select.
		GameConfig.initState = 8;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("status", 14);
		open(intent);
		assertScreen(14);
	}

	@Test
	public void backOnTheMenuAsksAndConfirmEndsTheTitle() {
		MainActivity title = openTitle();
		tap(title, 480, 320);
		back(title);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancelling the dialog keeps the title running; only the confirm button finishes it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(title.isFinishing());
		back(title);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(title.isFinishing());
		// Confirming releases the intro image and clears the background music id to 0.
		assertNull(ImageManager.getInstance().intro);
		assertEquals(0, SoundManager.getInstance().bgmResId);
	}
}
