/*
 * Activity for the title screen. It redirects to BugKingActivity while initState is 0. Otherwise
 * it fills GameConfig's screen size, scale and offsets, loads the main images, inflates the title
 * layout and sets languageId from the locale. Background music and the title surface view start in
 * onResume and stop in onPause, so both run only while the activity is in the foreground.
 */
package com.lanbedex.bugking_paid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class MainActivity extends Activity {
	private MainSurfaceView surfaceView;
	private SoundManager audioManager;
	/**
	 * Back presses are ignored on the title screen.
	 */
	@Override
	public void onBackPressed() {
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("bugKing","onConfigurationChanged");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("bugking","onCreate");
		// audioManager and surfaceView are only assigned in the other branch. Calling finish
		// inside onCreate skips onResume and onPause, so their null values are never used here.
		if (GameConfig.initState==0) {
			Intent intent=new Intent(this,BugKingActivity.class);
			startActivityForResult(intent, 0);
			finish();
		} else {
			//화면크기/비율구하기,화면내비율비교하여 실제 그려낼 영역크기/시작(x,y)를 정하자
			DisplayMetrics dm = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The larger side is always treated as width, whatever the current orientation.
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
			Log.d("jelly","widthScale="+widthScale);
			Log.d("jelly","heightScale="+heightScale);
			// Example for 1024×768: widthScale 1.0667 is not above heightScale 1.2, so the scale
			// is 1.0667 and offsetY = (int)(720−640)/2 = 40. gameWidth is 1024 and gameHeight is
			// 682.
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

			// The SoundManager singleton fetched here is used by onResume and onPause.
			audioManager=SoundManager.getInstance();
			ImageManager.getInstance().loadMain(this);
			setContentView(R.layout.title);
			surfaceView=(MainSurfaceView)findViewById(R.id.titleSurfaceView1);
			
			// Set after the layout is inflated, so code that runs while the surface view is built
			// sees the earlier languageId.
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
		Log.d("bugking","onPause()");
		// Music pauses before the surface stops; onResume restarts them in the same order.
		audioManager.pauseBgm();
		surfaceView.stop();
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("bugking","onResume()");
		audioManager.playBgm();
		surfaceView.start();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onStart() {
		Log.d("bugKing","onStart()");
		super.onStart();
	}
	@Override
	protected void onStop() {
		Log.d("bugKing","onStop()");
		super.onStop();
	}
}
