package com.lanbedex.bugking_paid;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
		Activity title = open(waitStarted(logo));
		assertTrue(title instanceof MainActivity);
		ShadowGameSurface.Gate screen = screen(title, R.id.titleSurfaceView1);
		screen.step(1);
		savePng(screen.screen, "title.png");
		System.out.println("Reached " + title.getClass().getSimpleName() + " (screen "
				+ GameConfig.initState + "), picture in target/title.png");
	}
}
