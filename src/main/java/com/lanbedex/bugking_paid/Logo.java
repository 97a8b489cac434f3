/*
 * Splash screen: it sets initState to 18, which ends the redirect in the other activities, and
 * schedules SplashTask for 3000 ms. Back cancels that timer and only finishes.
 */
package com.lanbedex.bugking_paid;

import android.app.Activity;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class Logo extends Activity {
	private TimerTask splashTask;
	private Timer timer;
	public Logo() {
		splashTask=new SplashTask(this);
	}
	@Override
	public void onBackPressed() {
		timer.cancel();
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		GameConfig.initState=18;
		timer=new Timer();
		timer.schedule(splashTask, 3000);
	}
}
