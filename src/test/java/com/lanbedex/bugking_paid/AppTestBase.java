package com.lanbedex.bugking_paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app in its host: a landscape 800x480 screen (scale 0.75, offsetX 53), real drawing,
 * and the test-only window surface of ShadowGameSurface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi",
		shadows = ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
	private final List<ActivityController<? extends Activity>> paused = new ArrayList<>();

	@Before
	public void resetGame() {
		ReflectionHelpers.setStaticField(ImageManager.class, "instance", null);
		ReflectionHelpers.setStaticField(SoundManager.class, "instance", null);
		ReflectionHelpers.setStaticField(DataLoader.class, "instance", null);
		GameConfig.initState = 0;
		GameConfig.difficulty = 0;
		GameConfig.species = 0;
		GameConfig.musicOn = true;
		GameConfig.soundOn = true;
		GameConfig.vibrate = false;
		for (int id : new int[] { R.raw.title_background, R.raw.game_background }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
					Uri.parse("android.resource://com.lanbedex.bugking_paid/" + id)),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	@After
	public void stopThreads() {
		for (ActivityController<? extends Activity> controller : opened) {
			if (!paused.contains(controller)) {
				controller.pause();
			}
		}
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userdata", 0);
	}

	/** Opens an activity from an intent the app started, the way Android runs it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) {
		assertNotNull("no activity was started", intent);
		// As on the device, the screen that is left pauses before the next one is created.
		for (ActivityController<? extends Activity> controller : opened) {
			if (controller.get().isFinishing() && !paused.contains(controller)) {
				controller.pause();
				paused.add(controller);
			}
		}
		Class<T> type;
		try {
			type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		if (controller.get().isFinishing()) {
			paused.add(controller);
		}
		else {
			controller.start().resume().visible();
		}
		opened.add(controller);
		return controller.get();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Launcher to the title, with the splash's wait left out: Logo is what sets initState 18. */
	protected MainActivity openTitle() {
		Activity launcher = open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanbedex.bugking_paid"));
		nextStarted(launcher);
		GameConfig.initState = 18;
		return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** Title, species bee and stage select to the battle of a stage, as a player opens it. */
	protected GamePlayActivity openBattle(int stage) {
		return openBattle(stage, EASY);
	}

	protected static final int EASY = 310, HARD = 650;

	/** The same, with the difficulty button at x picked on the species screen. */
	protected GamePlayActivity openBattle(int stage, int difficultyX) {
		MainActivity title = openTitle();
		tap(title, 480, 320);
		tap(title, 480, 280);
		tap(title, difficultyX, 160);
		tap(title, 220, 350);
		tap(title, 180 + stage * 150, 180);
		tap(title, 340, 500);
		return open(nextStarted(title));
	}

	protected static ShadowGameSurface.Gate screen(Activity activity, int id) {
		return ShadowGameSurface.gateOf(activity.findViewById(id));
	}

	/** The intent an activity starts from a timer, waited for up to 5 s of wall time. */
	protected static Intent waitStarted(Activity activity) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = nextStarted(activity);
		}
		return next;
	}

	/** A press or release at a point of the 960x640 field, sent in screen pixels. */
	protected static void touch(Activity activity, int action, int x, int y) {
		float sx = (x + GameConfig.offsetX) * GameConfig.screenScale;
		float sy = (y + GameConfig.offsetY) * GameConfig.screenScale;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, sx, sy, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
	}

	protected static void tap(Activity activity, int x, int y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	/** The back key, sent down and up as the device sends it. */
	protected static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	protected static void savePng(Bitmap bitmap, String name) throws Exception {
		File file = new File("target", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	protected static boolean musicPlaying() {
		MediaPlayer player = ReflectionHelpers.getField(SoundManager.getInstance(), "bgmPlayer");
		return player.isPlaying();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> ActivityController<T> controllerOf(T activity) {
		for (ActivityController<? extends Activity> controller : opened) {
			if (controller.get() == activity) {
				return (ActivityController<T>) controller;
			}
		}
		throw new AssertionError("not opened here");
	}

	protected static void assertScreen(int state) {
		assertEquals("screen", state, GameConfig.initState);
	}
}
