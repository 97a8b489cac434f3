package com.lanbedex.bugking_paid;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host: the launcher activity, Logo and its 3 s splash, then the title
 * screen, whose picture goes to target/title.png. Run with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Activity launcher = open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanbedex.bugking_paid"));
		Activity logo = open(nextStarted(launcher));
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = nextStarted(logo);
		}
		Activity title = open(next);
		assertTrue(title instanceof MainActivity);
		ShadowGameSurface.Gate screen = screen(title, R.id.titleSurfaceView1);
		screen.step(1);
		savePng(screen.screen, "title.png");
		System.out.println("Reached " + title.getClass().getSimpleName() + " (screen "
				+ GameConfig.initState + "), picture in target/title.png");
	}
}
