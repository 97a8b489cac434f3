/*
 * Activity that hosts the gameplay surface. If initState is still 0 it restarts at BugKingActivity
 * and finishes. Otherwise it recomputes the screen fit into GameConfig, loads the game images,
 * inflates the gameplay layout and sets languageId. onResume and onPause start and stop the
 * surface view and hold a screen-bright wake lock only while the activity is resumed.
 */
package com.lanbedex.bugking_paid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class GamePlayActivity extends Activity {
	private GamePlaySurfaceView surfaceView;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Back presses are ignored on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calling finish inside onCreate skips onStart, onResume and onPause, so the null
		// surfaceView and wakeLock are never used on this path.
		if (GameConfig.initState==0) {
			Intent intent=new Intent(this,BugKingActivity.class);
			startActivityForResult(intent, 0);
			finish();
		} else {
			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");

			//화면크기/비율구하기,화면내비율비교하여 실제 그려낼 영역크기/시작(x,y)를 정하자
			DisplayMetrics dm = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Same landscape-order metrics and 960×640 fit as in BugKingActivity, recomputed for
			// the current device configuration.
			if (dm.widthPixels>dm.heightPixels) {
				GameConfig.screenWidth=dm.widthPixels;
				GameConfig.screenHeight=dm.heightPixels;
			} else {
				GameConfig.screenWidth=dm.heightPixels;
				GameConfig.screenHeight=dm.widthPixels;
			}
			
			//가로/혹은 세로부분을 더 채우도록 크기조절한다
			//게임내부크기는 screenScale을 이용하여 좌표변환을 해야한다
			float widthScale=(float)GameConfig.screenWidth/960.0f;
			float heightScale=(float)GameConfig.screenHeight/640.0f;
			if (widthScale>heightScale) {
				//높이에 맞추고 좌우 여백을 offsetX로 둔다
				GameConfig.screenScale=heightScale;
				GameConfig.offsetX=(int)(((float)GameConfig.screenWidth/(float)GameConfig.screenScale)-960.0f)/2;
			} else {
				//너비에 맞추고 상하 여백을 offsetY로 둔다
				GameConfig.screenScale=widthScale;
				GameConfig.offsetY=(int)(((float)GameConfig.screenHeight/(float)GameConfig.screenScale)-640.0f)/2;
			}
			
			GameConfig.gameWidth=(int)(960.0f*GameConfig.screenScale);
			GameConfig.gameHeight=(int)(640.0f*GameConfig.screenScale);
			
			ImageManager bitmapManager = ImageManager.getInstance();
			// Images are loaded before the layout holding GamePlaySurfaceView is inflated.
			bitmapManager.loadGameImage(this);
					
			setContentView(R.layout.gameplay);
			surfaceView=(GamePlaySurfaceView)findViewById(R.id.gamePlaySurfaceView1);

			// languageId is set after setContentView, so code that runs while the view is built
			// sees the earlier value.
			if (Locale.getDefault().getLanguage().equals("ko")) {
				GameConfig.languageId=1;
			} else if (Locale.getDefault().getLanguage().equals("ja")) {
				GameConfig.languageId=2;
			} else if (Locale.getDefault().getLanguage().equals("zh")) {
				if (Locale.getDefault().getCountry().equals("TW")) {
					GameConfig.languageId=3;
				} else {
					GameConfig.languageId=4;
				}
			} else if (Locale.getDefault().getLanguage().equals("th")) {
				GameConfig.languageId=5;
			} else if (Locale.getDefault().getLanguage().equals("in")) {
				GameConfig.languageId=6;
			} else {
				GameConfig.languageId=0;
			}
		}
	}
	@Override
	public void onDestroy () {
		super.onDestroy();
	}
	@Override
	protected void onPause () {
		super.onPause();
		// Releases the lock taken in onResume before stopping the surface, so there is one acquire
		// and one release per resume and pause.
		if (wakeLock!=null) {
			wakeLock.release();
		}
		surfaceView.stop();
	}
	@Override
	protected void onResume() { 
		super.onResume();
		surfaceView.start();
		if (wakeLock!=null) {
			wakeLock.acquire();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
