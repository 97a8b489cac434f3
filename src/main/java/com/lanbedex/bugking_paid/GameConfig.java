package com.lanbedex.bugking_paid;

/**
 * <p>정적 게임설정/값</p>
 *
 */
public final class GameConfig {
	public static final int[] costs= new int[]{20,30,40};
	public static int screenWidth,screenHeight;
	public static int gameWidth,gameHeight;
	/**
	 * Offsets are in 960x640 game units. Each scaling pass sets only one of them, and the other
	 * keeps its earlier value.
	 */
	public static int offsetX=0,offsetY=0;
	public static float screenScale=1.0f;
	
	/**
	 * 0 until Logo.onCreate sets 18. Activities that see 0 send startup back through
	 * BugKingActivity.
	 */
	public static int initState=0;

	public static int score=0;
	public static int gold=0;

	public static int wave=0;

	public static int maxLevel=1;
	public static int lives=1;

	//소리
	public static int soundOn=1;
	public static int musicOn=1;

	//기본기지
	public static int baseCost=0;
	public static int killCount=0;
	public static int totalLosses=0;
	public static float baseLife=10f;
	public static float baseScale=1f;
	public static float pathWidth=5f;
	public static float pathFactor=0.5f;
	public static float angleOffset=0;
	public static int timeLimit=2000;
	public static boolean showHints=true;
	public static boolean vibrate=true;
	public static boolean debugMode=false;

	public static float[] unitSpeeds= new float[]{1,0.2f};

	//사망
	public static int totalKills=0;

	public static boolean paused=false;
	public static int stageIndex=0;

	/**
	 * levelCounts starts null.
	 */
	public static int[] levelCounts;

	public static int languageId=0;
	//난이도 0:쉬움,2:어려움,그 외:보통
	public static int difficulty=0;
	public static boolean firstRun=true;
}
