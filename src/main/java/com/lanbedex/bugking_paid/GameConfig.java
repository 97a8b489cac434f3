/*
 * Process-wide mutable statics shared by the activities and loaders: screen mapping values, stage
 * progress, player base stats, audio options, difficulty and language. Every field returns to
 * these defaults when the process restarts.
 */
package com.lanbedex.bugking_paid;

/**
 * <p>정적 게임설정/값</p>
 *
 */
public final class GameConfig {
	public static final int[] capacities= new int[]{20,30,40};
	public static int screenWidth,screenHeight;
	public static int gameWidth,gameHeight;
	public static int offsetX=0,offsetY=0;
	public static float screenScale=1.0f;
	
	/**
	 * Stays 0 until Logo runs; while it is 0, MainActivity and GamePlayActivity send the user back
	 * to BugKingActivity.
	 */
	public static int initState=0;

	public static int currentStage=0;
	public static int clearedStages=0;

	public static int wave=0;

	public static int playerLevel=1;
	public static int powerLevel=1;

	//능력치 레벨
	public static int speedLevel=1;
	public static int productionLevel=1;

	//기본기지
	public static int species=0;
	public static int killCount=0;
	public static int totalLosses=0;
	public static float baseLife=10f;
	public static float basePower=1f;
	public static float baseSpeed=5f;
	public static float baseProduction=0.5f;
	public static float experience=0;
	public static int timeLimit=2000;
	public static boolean musicOn=true;
	public static boolean soundOn=true;
	public static boolean vibrate=false;

	public static float[] killExperience= new float[]{1,0.2f};

	//사망
	public static int totalKills=0;

	public static boolean paused=false;
	public static int stageIndex=0;

	/**
	 * starPoints starts null.
	 */
	public static int[] starPoints;

	public static int languageId=0;
	//난이도 0:쉬움,2:어려움,그 외:보통
	public static int difficulty=0;
	public static boolean firstRun=true;
}
