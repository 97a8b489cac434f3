/*
 * Launch activity: it sets GameConfig.languageId from the default locale and stores the display
 * size in landscape order. It then derives the scale and letterbox offset that fit the 960×640
 * game area onto the screen, loads the button sound, starts Logo and finishes itself.
 */
package com.lanbedex.bugking_paid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class BugKingActivity extends Activity {
	private ImageManager gameManager;
	private SoundManager audioManager;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.d("bugking","lang="+Locale.getDefault().getLanguage()+"");
		Log.d("bugking","country="+Locale.getDefault().getCountry()+"");
		Log.d("bugking","variant="+Locale.getDefault().getVariant()+"");
		// Mapping: ko gives 1, ja 2, zh with country TW 3, any other zh 4, th 5, in 6, anything
		// else 0.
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

		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The larger side is always taken as width, so portrait metrics give the same values as
		// landscape.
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
		// Example for 1920×1080: widthScale 2.0 beats heightScale 1.6875, so the scale is 1.6875
		// and offsetX = (int)(1137.78−960)/2 = 177/2 = 88. gameWidth is 1620 and gameHeight is
		// 1080. Only the offset on the padded side is assigned; the other keeps its earlier value.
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
		
		gameManager=ImageManager.getInstance();

		audioManager=SoundManager.getInstance();
		audioManager.loadButtonSelectSound(this);
		
		Intent intent=new Intent(this,Logo.class);
		startActivityForResult(intent, 1);
		finish();
	}
}
