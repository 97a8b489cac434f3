/*
 * Timer task for Logo: on the Timer's thread it finishes Logo, starts MainActivity from it, then
 * cancels itself.
 */
package com.lanbedex.bugking_paid;

import android.content.Intent;

import java.util.TimerTask;

/**
 * 
 * <p>스플래쉬태스크(spash타이밍조정용)</p>
 *
 */
final class SplashTask extends TimerTask {
	final Logo logo;
	SplashTask(Logo logo) {
		super();
		this.logo=logo;
	}
	@Override
	public final void run() {
		logo.finish();
		Intent intent = new Intent(logo,MainActivity.class);
		logo.startActivityForResult(intent,2);
		cancel();
	}
}
