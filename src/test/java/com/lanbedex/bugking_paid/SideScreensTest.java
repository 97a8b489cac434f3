/*
 * Drives the title activity's side screens through taps at fixed coordinates and checks the game's
 * static config, its saved preferences and its loaded images after each step. Each test reaches
 * the menu the same way, then opens one side screen from there. Where a screen draws, the surface
 * gate lets single frames through so the draw thread renders between the test's actions without
 * running alongside them.
 */
package com.lanbedex.bugking_paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** J11-J14: Help, Option, Credits and Status, opened from the title's menu. */
public class SideScreensTest extends AppTestBase {
	private MainActivity title;

	/**
	 * Tapping the intro screen at its centre opens the menu, screen 10; every test starts from
	 * here.
	 */
	private void menu() {
		title = openTitle();
		tap(title, 480, 320);
		assertScreen(10);
	}

	@Test
	public void statusShowsTheSavedKillsAndLossesOfTheDifficulty() {
		// The unsuffixed unitKill of 99 must be ignored: the totals come from the easy-suffixed
		// keys only.
		prefs().edit().putInt("unitKill_easy", 40).putInt("unitLost_easy", 12).putInt("unitKill", 99).commit();
		menu();
		tap(title, 480, 355);
		assertScreen(12);
		assertNotNull(ImageManager.getInstance().statisticsWindow);
		assertEquals(40, GameConfig.totalKills);
		assertEquals(12, GameConfig.totalLosses);
		// Draws one frame of the statistics window before leaving it with back.
		screen(title, R.id.titleSurfaceView1).step(1);
		back(title);
		assertScreen(10);
	}

	@Test
	public void helpPagesTurnWithTheArrowsAndBackReleasesThem() {
		menu();
		tap(title, 480, 430);
		assertScreen(13);
		ShadowGameSurface.Gate screen = screen(title, R.id.titleSurfaceView1);
		// The left arrow on page 0 leaves the page at 0, so paging never goes below the first
		// page.
		tap(title, 40, 310);
		assertEquals(0, (int) (Integer) ReflectionHelpers.getField(title.findViewById(R.id.titleSurfaceView1), "page"));
		// Six right taps from page 0 end on page 4, so paging stops at the last page; each tap is
		// followed by one drawn frame.
		for (int i = 0; i < 6; i++) {
			tap(title, 920, 310);
			screen.step(1);
		}
		assertEquals(4, (int) (Integer) ReflectionHelpers.getField(title.findViewById(R.id.titleSurfaceView1), "page"));
		tap(title, 40, 310);
		assertEquals(3, (int) (Integer) ReflectionHelpers.getField(title.findViewById(R.id.titleSurfaceView1), "page"));
		tap(title, 80, 590);
		assertScreen(10);
		assertNull(ImageManager.getInstance().helpBackground);
		// One more frame is drawn after the help images are released on leaving the screen.
		screen.step(1);
	}

	@Test
	public void optionTogglesMusicSoundAndVibration() {
		menu();
		tap(title, 480, 505);
		assertScreen(15);
		assertTrue(musicPlaying());
		// Each tap on the music row flips musicOn and starts or stops the playing music with it.
		tap(title, 480, 190);
		assertFalse(GameConfig.musicOn);
		assertFalse(musicPlaying());
		tap(title, 480, 190);
		assertTrue(GameConfig.musicOn);
		assertTrue(musicPlaying());
		tap(title, 480, 280);
		assertFalse(GameConfig.soundOn);
		tap(title, 480, 370);
		// Vibration starts off here, so one tap turns it on.
		assertTrue(GameConfig.vibrate);
		screen(title, R.id.titleSurfaceView1).step(1);
		back(title);
		assertScreen(10);
	}

	@Test
	public void resetClearsOnlyTheCurrentDifficulty() {
		// The unsuffixed clearStage of 2 is the control: the reset must leave it in place.
		prefs().edit().putInt("clearStage_easy", 2).putInt("starPoint_easy0", 3).putInt("playerLv_easy", 4)
				.putInt("clearStage", 2).commit();
		menu();
		assertEquals(2, GameConfig.clearedStages);
		tap(title, 480, 505);
		// On the option screen this tap resets progress: cleared stages go to 0 and the player
		// level to 1, down from the saved 4.
		tap(title, 480, 460);
		assertEquals(0, GameConfig.clearedStages);
		assertEquals(1, GameConfig.playerLevel);
		assertEquals(0, GameConfig.starPoints[0]);
		assertFalse(prefs().contains("clearStage_easy"));
		assertFalse(prefs().contains("starPoint_easy0"));
		assertEquals(2, prefs().getInt("clearStage", 0));
	}

	@Test
	public void creditsShowsItsImages() {
		menu();
		tap(title, 480, 580);
		assertScreen(16);
		assertNotNull(ImageManager.getInstance().textCredits);
		screen(title, R.id.titleSurfaceView1).step(1);
		tap(title, 80, 590);
		assertScreen(10);
	}
}
