/*
 * Decodes the game's drawable resources into public Bitmap fields of one shared instance, and
 * draws digit glyphs from those fields. Images are grouped by screen: loadMain, loadHelp and
 * loadGameImage each fill a group, and releaseMain, releaseHelp and releaseGameImage recycle and
 * null the matching group, while loadStatistics, loadOption and loadCredits only fill fields. Each
 * release method dereferences its fields without checks, so it must follow its own load. The
 * groups overlap on bugs, levelupSelect, star, star2 and the skill images, so whichever load ran
 * last owns those bitmaps. The number drawing methods read digit arrays that loadMain creates.
 */
package com.lanbedex.bugking_paid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

public final class ImageManager
{
	/**
	 * Created on the first getInstance call; the constructor is private, so no other path makes an
	 * instance.
	 */
	private static ImageManager instance;
	public Bitmap levelupProduction;
	public Bitmap levelupSelect;
	public Bitmap textReady;
	public Bitmap textStart;
	public Bitmap textLevelup;
	public Bitmap textGameOver;

	public Bitmap textClear;
	public Bitmap textPause;
	public Bitmap textResume;
	public Bitmap textRestart;
	public Bitmap textQuit;
	public Bitmap gradeMark;
	
	public Bitmap intro;
	public Bitmap title;
	
	public Bitmap button1;
	public Bitmap button2;
	public Bitmap button3;

	public Bitmap pauseButton;

	public Bitmap buttonStatus1;
	public Bitmap buttonStatus2;
	public Bitmap buttonStart1;
	public Bitmap buttonStart2;
	public Bitmap buttonHelp1;
	public Bitmap buttonHelp2;
	public Bitmap buttonOption1;
	public Bitmap buttonOption2;
	public Bitmap stageBackground;
	public Bitmap buttonSound2;
	
	
	public Bitmap buttonReset1;
	public Bitmap buttonReset2;
	
	
	public Bitmap stageSelect1;
	public Bitmap stageSelect2;
	public Bitmap stageSelect3;
	public Bitmap stageSelectWindow;
	public Bitmap textStage;
	
	public Bitmap previewWindow;

	public Bitmap buttonStart3;
	public Bitmap buttonStart4;

	public Bitmap buttonCancel1;
	public Bitmap buttonCancel2;
	public Bitmap textTouch;
	
	public Bitmap textLanbedex;
	public Bitmap textMail;
	public Bitmap textCredits;
	public Bitmap iconFacebook;
	public Bitmap textBoss;

	public Bitmap textBossName1;
	public Bitmap textBossName2;
	public Bitmap bossGauge1;
	public Bitmap bossGauge2;
	public Bitmap[][] boss1Frames;
	public Bitmap[][] boss2Frames;
	
	public Bitmap blood;
	
	public Bitmap buttonCredits1;
	public Bitmap buttonCredits2;
	public Bitmap buttonBack1;
	public Bitmap buttonBack2;
	public Bitmap buttonVibration1;
	public Bitmap buttonVibration2;
	
	public Bitmap buttonExp1;
	public Bitmap buttonExp2;
	public Bitmap buttonDown1;
	public Bitmap buttonDown2;
	
	
	
	public Bitmap baseGround;

	public Bitmap speciesBee;
	public Bitmap speciesAnt;
	public Bitmap speciesSpider;
	
	public Bitmap[][] baseTiles;
	public Bitmap[][] bugs;
	public Bitmap tooltip1;
	public Bitmap tooltip2;
	public Bitmap[] tooltipMarks;
	public Bitmap baseAttack;
	public Bitmap baseChangeEffect1;
	public Bitmap baseChangeEffect2;
	public Bitmap playTimeBack;
	public Bitmap collisionEffect1;
	public Bitmap collisionEffect2;
	public Bitmap[] num1Digits;
	public Bitmap[] num2Digits;
	public Bitmap[] num3Digits;
	public Bitmap[] num4Digits;
	
	public Bitmap popup;
	public Bitmap popup2;
	public Bitmap resultTime;
	public Bitmap resultUnit;
	public Bitmap resultDefeat;
	public Bitmap resultVictory;
	public Bitmap textContinue;
	public Bitmap textResult;
	public Bitmap textLv;
	public Bitmap gauge1;
	public Bitmap gauge2;
	
	public Bitmap levelupAttack;
	public Bitmap levelupSpeed;
	
	public Bitmap textSelectSpecies;
	public Bitmap buttonEasy;
	public Bitmap buttonNormal;
	public Bitmap buttonHard;
	public Bitmap buttonEasy2;
	public Bitmap buttonNormal2;
	
	public Bitmap previewStage;
	
	
	public Bitmap star;
	public Bitmap star2;
	
	public Bitmap[] arrowRight;
	public Bitmap[] arrowLeft;
	

	public Bitmap textHelp;
	public Bitmap popup3;
	public Bitmap helpBase1;
	public Bitmap helpBase2;
	public Bitmap base1_1;
	public Bitmap base1_5;
	public Bitmap helpText1;
	public Bitmap helpText2;
	public Bitmap helpText3;
	public Bitmap helpText4;
	public Bitmap helpText5;
	public Bitmap helpText6;
	public Bitmap helpText7;
	public Bitmap helpText8;
	public Bitmap helpText9;
	public Bitmap helpText10;
	public Bitmap helpSkill;
	public Bitmap helpFinger;
	public Bitmap buttonHard2;
	public Bitmap buttonBgm1;
	public Bitmap buttonBgm2;
	public Bitmap buttonSound1;
	public Bitmap textOption;
	public Bitmap optionWindow;
	
	public Bitmap textStatistics;
	public Bitmap textBee;
	public Bitmap textAnt;
	public Bitmap textSpider;
	public Bitmap statisticsText1;
	public Bitmap statisticsText2;
	public Bitmap statisticsUnit;
	public Bitmap statisticsWindow;
	
	public Bitmap[] helpPageNums;
	
	public Bitmap helpWay1;
	public Bitmap helpWay2;
	
	public Bitmap skillMark1_1;
	public Bitmap skillMark1_2;
	public Bitmap skillMark2_1;
	public Bitmap skillMark2_2;
	public Bitmap skillMark3_1;
	public Bitmap skillMark3_2;
	public Bitmap[] skillEffects;
	public Bitmap skillGauge1;
	public Bitmap skillGauge2;
	public Bitmap skillGaugeMark1_1;
	public Bitmap skillGaugeMark1_2;
	public Bitmap skillGaugeMark2_1;
	public Bitmap skillGaugeMark2_2;
	public Bitmap skillGaugeMark3_1;
	public Bitmap skillGaugeMark3_2;

	/**
	 * Decoding options with every setting left at its default, so the bitmap configuration falls
	 * back to the platform default. Only stageBackground and helpBackground use them, which keeps
	 * those two out of the RGB_565 preference of easyOptions.
	 */
	private BitmapFactory.Options defaultOptions;
	/**
	 * Private so that instances come only from getInstance. The constructor body only configures
	 * the two shared option objects used by every decode.
	 */
	private ImageManager()
	{
		// easyOptions is already non-null here even though its declaration comes later in the
		// class, because Java runs field initializers before the constructor body.
		easyOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
		defaultOptions = new BitmapFactory.Options();
		// The two assignments to easyOptions.inPreferredConfig run in order, so RGB_565 is the
		// value that stays and that every easyOptions decode requests.
		easyOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}
	/**
	 * The first call builds the instance and every later call returns that same object, so all
	 * screens read, load and release the same set of fields.
	 */
	public static ImageManager getInstance()
	{
		if (instance == null)
		{
			instance = new ImageManager();
		}
		return instance;
	}
	// (x, y) 좌표를 중심으로 그림을 그려주는 함수.
	private static void drawCentered(Canvas canvas, Bitmap image, int x,int y)
	{
		// Integer halving rounds down, so a 31-pixel-wide image gets its left edge at x-15. An
		// odd-sized image therefore sits half a pixel right of, or below, the exact centre.
		canvas.drawBitmap(image, x-(image.getWidth()/2), y- (image.getHeight()/2), null);
	}
	
	
	/**
	 * Draws exactly two num4Digits glyphs at a fixed y of 160, with the ones digit centred on x1
	 * and the tens digit to its left. num must not be negative, because a negative remainder would
	 * be used as an array index. Digits above the tens are dropped: 7 draws "07" and 123 draws
	 * "23". num4Digits must be loaded by loadMain and not yet released.
	 */
	public final void drawBestScore(Canvas canvas,int x1, int num)
	{
		int x = x1;
		int divider = 1;
		for (int i = 0; i < 2; ++i)
		{
			// divider is 1 and then 10, so a num of 47 yields 7 on the first pass and 4 on the
			// second.
			int curDigit = (num / divider) % 10;
			
			drawCentered(canvas, num4Digits[curDigit], x, 160);
			// The step is the width of glyph 0 minus one, so neighbouring digits overlap by one
			// pixel, and all ten glyphs are taken to be as wide as glyph 0. With 20-pixel glyphs,
			// the ones digit sits at x1 and the tens digit at x1-19.
			x -= (num4Digits[0].getWidth()-1);
			divider *= 10;
		}
	}
	
	
	
	/**
	 * Draws exactly two num3Digits glyphs, with the ones digit centred on (x, y) and the tens
	 * digit to its left, so 5 draws "05" and 123 draws "23". num must not be negative, because a
	 * negative remainder would become an array index, and num3Digits must have been created by
	 * loadMain.
	 */
	public final void drawSmallNumber(Canvas canvas, int x, int y, int num)
	{
		
		int divider = 1;
		for (int i = 0; i < 2; ++i)
		{
			int curDigit = (num / divider) % 10;
			
			drawCentered(canvas, num3Digits[curDigit], x, y);
			// The step is the width of glyph 0 plus one, which leaves a one-pixel gap between
			// digits instead of the one-pixel overlap used by the other two drawing methods. With
			// 12-pixel glyphs, the tens digit is centred at x-13.
			x -= (num3Digits[0].getWidth() +1);
			divider *= 10;
		}
	}
	
	
	/**
	 * Draws num right-aligned from num2Digits, with the ones digit centred on (x, y) and at most d
	 * digits moving leftwards. With padToLeft true it always draws d digits and fills the unused
	 * ones with zeros. Otherwise it stops once no non-zero digit remains. num must not be
	 * negative, and num2Digits must have been created by loadMain.
	 */
	public final void drawNumber(Canvas canvas, int x, int y, int d, int num,
			boolean padToLeft)
	{
		
		int divider = 1;
		for (int i = 0; i < d; ++i)
		{
			// Peels off one decimal digit per pass from the right, so 305 yields 5, then 0, then
			// 3.
			int curDigit = (num / divider) % 10;
			
			drawCentered(canvas, num2Digits[curDigit], x, y);
			x -= (num2Digits[0].getWidth()-1);
			divider *= 10;
			
			// After each digit, divider is the next power of ten, so once it exceeds num no
			// non-zero digit is left. With num 42 and d 4, divider is 10 after the "2" (not above
			// 42) and 100 after the "4", so the loop stops and "42" is drawn; padToLeft true
			// continues to "0042". The strict comparison keeps 100 as "100". num 0 draws a single
			// "0" because the check comes after the first draw.
			if (padToLeft == false && divider > num)
				break;
		}
	}
	
	
	/**
	 * Used by every decode in the class except stageBackground and helpBackground. Its
	 * inPreferredConfig is set by the constructor, which runs after this initializer.
	 */
	private BitmapFactory.Options easyOptions = new BitmapFactory.Options();

	/**
	 * Loads the menu, stage-select and species-select images. Every field loaded here is recycled
	 * by releaseMain. levelupSelect, star and star2 are also assigned by loadGameImage, so each
	 * of those fields holds whichever of the two loads ran last.
	 */
	public final void loadMain(Context context)
	{
		
		Log.d("bugking", "loadMain();");
		// r serves both the direct R.drawable decodes and the by-name getIdentifier lookups below.
		final Resources r = context.getResources();
		Matrix flip = new Matrix();
		flip.setScale(-1, 1);
		gradeMark = BitmapFactory.decodeResource(r, R.drawable.grade_mark,easyOptions);
		intro = BitmapFactory.decodeResource(r, R.drawable.intro,easyOptions);
		title = BitmapFactory.decodeResource(r, R.drawable.title,easyOptions);
		buttonStatus1 = BitmapFactory.decodeResource(r,R.drawable.button_status1,easyOptions);
		buttonStatus2 = BitmapFactory.decodeResource(r,R.drawable.button_status2,easyOptions);
		buttonStart1 = BitmapFactory.decodeResource(r,R.drawable.button_start1,easyOptions);
		buttonStart2 = BitmapFactory.decodeResource(r,R.drawable.button_start2,easyOptions);
		buttonHelp1 = BitmapFactory.decodeResource(r,R.drawable.button_help1,easyOptions);
		buttonHelp2 = BitmapFactory.decodeResource(r,R.drawable.button_help2,easyOptions);
		buttonOption1 = BitmapFactory.decodeResource(r,R.drawable.button_option1,easyOptions);
		buttonOption2 = BitmapFactory.decodeResource(r,R.drawable.button_option2,easyOptions);
		buttonCredits1 = BitmapFactory.decodeResource(r,R.drawable.button_credits1,easyOptions);
		buttonCredits2 = BitmapFactory.decodeResource(r,R.drawable.button_credits2,easyOptions);
		buttonBack1 = BitmapFactory.decodeResource(r,R.drawable.button_back1,easyOptions);
		buttonBack2 = BitmapFactory.decodeResource(r,R.drawable.button_back2,easyOptions);
		speciesBee = BitmapFactory.decodeResource(r,R.drawable.species_bee,easyOptions);
		speciesAnt = BitmapFactory.decodeResource(r,R.drawable.species_ant,easyOptions);
		speciesSpider = BitmapFactory.decodeResource(r,R.drawable.species_spider,easyOptions);
		levelupSelect = BitmapFactory.decodeResource(r,R.drawable.levelup_select,easyOptions);
		
		
		// Index i holds the glyph for digit i, which is what lets drawNumber index the array
		// directly by digit value. releaseMain relies on the fixed size of 10.
		num2Digits = new Bitmap[10];
		for (int i = 0; i < num2Digits.length; ++i)
		{
			// getIdentifier resolves the name num2_0 to num2_9 at runtime in the app's package, so
			// a missing resource of that name is not caught at compile time the way an R.drawable
			// reference is.
			int id = r.getIdentifier("num2_" + i, "drawable",
					context.getPackageName());
			num2Digits[i] = BitmapFactory.decodeResource(r,id,easyOptions);
		}
		stageSelect1 = BitmapFactory.decodeResource(r,R.drawable.stage_select1,easyOptions);
		stageSelect2 = BitmapFactory.decodeResource(r,R.drawable.stage_select2,easyOptions);
		stageSelect3 = BitmapFactory.decodeResource(r,R.drawable.stage_select3,easyOptions);
		
		// Digit glyphs for drawSmallNumber, laid out the same way as num2Digits: index i holds
		// digit i, from num3_0 to num3_9.
		num3Digits = new Bitmap[10];
		for (int i = 0; i < num3Digits.length; ++i)
		{
			int id = r.getIdentifier("num3_" + i, "drawable",
					context.getPackageName());
			num3Digits[i] = BitmapFactory.decodeResource(r,id,easyOptions);
		}
		stageSelectWindow = BitmapFactory.decodeResource(r,R.drawable.stage_select_window,easyOptions);
		textStage = BitmapFactory.decodeResource(r,R.drawable.text_stage,easyOptions);
		
		previewWindow = BitmapFactory.decodeResource(r,R.drawable.preview_window,easyOptions);

		buttonStart3 = BitmapFactory.decodeResource(r,R.drawable.button_start3,easyOptions);
		buttonStart4 = BitmapFactory.decodeResource(r,R.drawable.button_start4,easyOptions);

		buttonCancel1 = BitmapFactory.decodeResource(r,R.drawable.button_cancel1,easyOptions);
		buttonCancel2 = BitmapFactory.decodeResource(r,R.drawable.button_cancel2,easyOptions);

		// Digit glyphs for drawBestScore, with index i holding digit i, decoded from num4_0 to
		// num4_9.
		num4Digits = new Bitmap[10];
		for (int i = 0; i < num4Digits.length; ++i)
		{
			int id = r.getIdentifier("num4_" + i, "drawable",
					context.getPackageName());
			num4Digits[i] = BitmapFactory.decodeResource(r,id,easyOptions);
		}
		textTouch = BitmapFactory.decodeResource(r,R.drawable.text_touch,easyOptions);
		
		
		
		
		star = BitmapFactory.decodeResource(r,R.drawable.star,easyOptions);
		star2 = BitmapFactory.decodeResource(r,R.drawable.star2,easyOptions);
		
		

		// Resources numbered arrow_left1 to arrow_left3 and arrow_right1 to arrow_right3 go into
		// indexes 0 to 2. releaseMain walks the same fixed count of 3.
		arrowLeft = new Bitmap[3];
		arrowRight = new Bitmap[3];
		for (int i = 1; i <= 3; ++i)
		{
			int id1 = r.getIdentifier("arrow_left" + i, "drawable", context.getPackageName());
			arrowLeft[i-1] = BitmapFactory.decodeResource(r, id1, easyOptions);
			
			int id2 = r.getIdentifier("arrow_right" + i, "drawable", context.getPackageName());
			arrowRight[i-1] = BitmapFactory.decodeResource(r, id2, easyOptions);
			
	
		}
		textSelectSpecies = BitmapFactory.decodeResource(r,R.drawable.text_select_species,easyOptions);
		buttonEasy = BitmapFactory.decodeResource(r,R.drawable.button_easy,easyOptions);
		buttonNormal = BitmapFactory.decodeResource(r,R.drawable.button_normal,easyOptions);
		buttonHard = BitmapFactory.decodeResource(r,R.drawable.button_hard,easyOptions);
		buttonEasy2 = BitmapFactory.decodeResource(r,R.drawable.button_easy2,easyOptions);
		buttonNormal2 = BitmapFactory.decodeResource(r,R.drawable.button_normal2,easyOptions);
		buttonHard2 = BitmapFactory.decodeResource(r,R.drawable.button_hard2,easyOptions);
		
		buttonExp1 = BitmapFactory.decodeResource(r,R.drawable.button_exp1,easyOptions);
		buttonExp2 = BitmapFactory.decodeResource(r,R.drawable.button_exp2,easyOptions);
		buttonDown1 = BitmapFactory.decodeResource(r,R.drawable.button_down1,easyOptions);
		buttonDown2 = BitmapFactory.decodeResource(r,R.drawable.button_down2,easyOptions);
		
	}
	
	
	/**
	 * Recycles previewStage and clears the field. A null field is skipped, so calling this twice,
	 * or before previewStage was ever set, does nothing. releaseMain also calls it as part of its
	 * own cleanup.
	 */
	public final void releasePreviewStage()
	{
		Log.d("bugking", "releasePreviewStage()");
		// Recycling and then nulling within one check means a second call finds null and does not
		// touch a dead bitmap.
		if(previewStage != null)
		 {
			previewStage.recycle();
			previewStage = null;
			 
		 }
	}
	
	/**
	 * Loads the statistics screen images with easyOptions. Each call decodes fresh bitmaps into
	 * these fields and replaces whatever references they held.
	 */
	public final void loadStatistics(Context context)
	{
		final Resources r = context.getResources();
		textStatistics = BitmapFactory.decodeResource(r,R.drawable.text_statistics,easyOptions);
		statisticsText1 = BitmapFactory.decodeResource(r,R.drawable.statistics_text1,easyOptions);
		statisticsText2 = BitmapFactory.decodeResource(r,R.drawable.statistics_text2,easyOptions);
		statisticsUnit = BitmapFactory.decodeResource(r,R.drawable.statistics_unit,easyOptions);
		statisticsWindow = BitmapFactory.decodeResource(r,R.drawable.statistics_window,easyOptions);
		
		textBee = BitmapFactory.decodeResource(r,R.drawable.text_bee,easyOptions);
		textAnt = BitmapFactory.decodeResource(r,R.drawable.text_ant,easyOptions);
		textSpider = BitmapFactory.decodeResource(r,R.drawable.text_spider,easyOptions);
	}
	
	/**
	 * Requires loadMain to have run, because every field is dereferenced without a null check.
	 * All bitmaps are recycled first and the references are nulled afterwards. A recycled bitmap
	 * must not be drawn again, so nothing may still be drawing these images when this runs.
	 */
	public final void releaseMain()
	{
		Log.d("bugking", "releaseMain();");

		// recycle frees each bitmap's pixel memory before garbage collection would. Every recycle
		// runs before any reference is cleared, including the one in releasePreviewStage.
		gradeMark.recycle();
		intro.recycle();
		title.recycle();
		buttonStatus1.recycle();
		buttonStatus2.recycle();
		buttonStart1.recycle();
		buttonStart2.recycle();
		buttonHelp1.recycle();
		buttonHelp2.recycle();
		buttonOption1.recycle();
		buttonOption2.recycle();
		buttonCredits1.recycle();
		buttonCredits2.recycle();
		buttonBack1.recycle();
		buttonBack2.recycle();
		speciesBee.recycle();
		speciesAnt.recycle();
		speciesSpider.recycle();
		levelupSelect.recycle();
		// The counts 10 and 3 in these loops must match the array sizes created in loadMain.
		for (int i = 0; i < 10; ++i)
			num2Digits[i].recycle();
		stageSelect1.recycle();
		stageSelect2.recycle();
		stageSelect3.recycle();
		for (int i = 0; i < 10; ++i)
			num3Digits[i].recycle();
		stageSelectWindow.recycle();
		textStage.recycle();
		previewWindow.recycle();
		buttonStart3.recycle();
		buttonStart4.recycle();
		buttonCancel1.recycle();
		buttonCancel2.recycle();
		for (int i = 0; i < 10; ++i)
			num4Digits[i].recycle();
		textTouch.recycle();
		star.recycle();
		star2.recycle();
		for (int i = 1; i <= 3; ++i)
		{
			arrowLeft[i-1].recycle();
			arrowRight[i-1].recycle();
		}
		textSelectSpecies.recycle();
		buttonEasy.recycle();
		buttonNormal.recycle();
		buttonHard.recycle();
		buttonEasy2.recycle();
		buttonNormal2.recycle();
		buttonHard2.recycle();
		buttonExp1.recycle();
		buttonExp2.recycle();
		buttonDown1.recycle();
		buttonDown2.recycle();
		
		// loadMain never assigns previewStage, so its release goes through the null-checked helper
		// rather than a direct recycle.
		releasePreviewStage();
		
		// Clearing the references lets the dead Bitmap objects be collected, and makes any later
		// use fail with a null reference instead of drawing a recycled bitmap.
		gradeMark = null;
		intro  = null;
		title = null;
		buttonStatus1 = null;
		buttonStatus2 = null;
		buttonStart1 = null;
		buttonStart2 = null;
		buttonHelp1 = null;
		buttonHelp2 = null;
		buttonOption1 = null;
		buttonOption2 = null;
		buttonCredits1 = null;
		buttonCredits2 = null;
		buttonBack1 = null;
		buttonBack2 = null;
		speciesBee = null;
		speciesAnt = null;
		speciesSpider = null;
		levelupSelect = null;
		// Each slot is cleared before the array reference itself is dropped. The fixed count of 10
		// again matches the size from loadMain.
		for (int i = 0; i < 10; ++i)
			num2Digits[i] = null;
		num2Digits = null;
		stageSelect1 = null;
		stageSelect2 = null;
		stageSelect3 = null;
		for (int i = 0; i < 10; ++i)
			num3Digits[i] = null;
		num3Digits = null;
		stageSelectWindow = null;
		textStage = null;
		previewWindow = null;
		buttonStart3 = null;
		buttonStart4 = null;
		buttonCancel1 = null;
		buttonCancel2 = null;
		for (int i = 0; i < 10; ++i)
			num4Digits[i] = null;
		num4Digits = null;
		textTouch = null;
		iconFacebook  = null;
		star  = null;
		star2 = null;
		for (int i = 1; i <= 3; ++i)
		{
			arrowLeft[i-1] = null;
			arrowRight[i-1] = null;
		}
		
		arrowLeft = null;
		arrowRight = null;
		textSelectSpecies = null;
		buttonEasy = null;
		buttonNormal = null;
		buttonHard = null;
		buttonEasy2 = null;
		buttonNormal2 = null;
		buttonHard2 = null;
		buttonExp1 = null;
		buttonExp2 = null;
		buttonDown1 = null;
		buttonDown2 = null;
	}
	

	/**
	 * Loads the help screen images. bugs, skillMark1_1, skillMark1_2, skillGauge1, skillGauge2 and
	 * the skillGaugeMark1_ pair use the same fields as loadGameImage, so this replaces whatever
	 * those fields currently hold.
	 */
	public final void loadHelp(Context context)
	{
		// Scaling x by -1 mirrors horizontally. This matrix produces the row-0 copies of the bugs
		// sprites below.
		final Resources r = context.getResources();
		Matrix flip = new Matrix();
		flip.setScale(-1, 1);
		textHelp = BitmapFactory.decodeResource(r,R.drawable.text_help,easyOptions);
		popup3 = BitmapFactory.decodeResource(r,R.drawable.popup3,easyOptions);
		helpBase1 = BitmapFactory.decodeResource(r,R.drawable.help_base1,easyOptions);
		helpBase2 = BitmapFactory.decodeResource(r,R.drawable.help_base2,easyOptions);
		base1_1 = BitmapFactory.decodeResource(r,R.drawable.base1_1,easyOptions);
		base1_5 = BitmapFactory.decodeResource(r,R.drawable.base1_5,easyOptions);
		helpText1 = BitmapFactory.decodeResource(r,R.drawable.help_text1,easyOptions);
		helpText2 = BitmapFactory.decodeResource(r,R.drawable.help_text2,easyOptions);
		helpText3 = BitmapFactory.decodeResource(r,R.drawable.help_text3,easyOptions);
		helpText4 = BitmapFactory.decodeResource(r,R.drawable.help_text4,easyOptions);
		helpText5 = BitmapFactory.decodeResource(r,R.drawable.help_text5,easyOptions);
		helpText6 = BitmapFactory.decodeResource(r,R.drawable.help_text6,easyOptions);
		helpText7 = BitmapFactory.decodeResource(r,R.drawable.help_text7,easyOptions);
		helpText8 = BitmapFactory.decodeResource(r,R.drawable.help_text8,easyOptions);
		helpText9 = BitmapFactory.decodeResource(r,R.drawable.help_text9,easyOptions);
		helpText10 = BitmapFactory.decodeResource(r,R.drawable.help_text10,easyOptions);
		helpSkill = BitmapFactory.decodeResource(r,R.drawable.help_skill,easyOptions);
		// Five page-number glyphs, decoded from help_page_num0 to help_page_num4. releaseHelp
		// loops over the array length, so the two stay in step if the size changes.
		helpPageNums = new Bitmap[5];
		for (int i = 0; i < helpPageNums.length; ++i)
		{
			int id = r.getIdentifier("help_page_num" + i, "drawable", context.getPackageName());
			helpPageNums[i] = BitmapFactory.decodeResource(r,id,easyOptions);
		}
		
		helpFinger = BitmapFactory.decodeResource(r,R.drawable.help_finger,easyOptions);
		// Decoded with defaultOptions rather than easyOptions, so this background keeps the
		// default bitmap configuration instead of RGB_565.
		helpBackground = BitmapFactory.decodeResource(r,R.drawable.help_background,defaultOptions);
		helpWay1 = BitmapFactory.decodeResource(r,R.drawable.help_way1,easyOptions);
		helpWay2 = BitmapFactory.decodeResource(r,R.drawable.help_way2,easyOptions);
		
		// Row 1 holds each decoded bugs image and row 0 holds its horizontal mirror, so bugs[0][i]
		// and bugs[1][i] are the same sprite facing opposite ways. Resources bugs1 to bugs3 fill
		// columns 0 to 2. This replaces any bugs array loadGameImage created.
		bugs = new Bitmap[2][3];
		for (int i = 1; i <= 3; ++i)
		{
			int id = r.getIdentifier("bugs" + i, "drawable", context.getPackageName());
			bugs[1][i-1] = BitmapFactory.decodeResource(r,id,easyOptions);
			// createBitmap applies the flip over the full source rectangle and yields a separate
			// bitmap. Because it is separate, releaseHelp recycles both rows. Passing false turns
			// off filtering, which an exact mirror does not need.
			bugs[0][i-1] = Bitmap.createBitmap(bugs[1][i-1], 0 , 0,bugs[1][i-1].getWidth(), bugs[1][i-1].getHeight(),
					flip, false);
		}
		
		// These skill marks and the skill gauge images below use the same fields as loadGameImage.
		// Loading help while the game images are loaded replaces those references.
		skillMark1_1 = BitmapFactory.decodeResource(r,R.drawable.skill_mark1_1,easyOptions);
		skillMark1_2 = BitmapFactory.decodeResource(r,R.drawable.skill_mark1_2,easyOptions);
		
		skillGauge1 = BitmapFactory.decodeResource(r,R.drawable.skill_gauge1,easyOptions);
		skillGauge2 = BitmapFactory.decodeResource(r,R.drawable.skill_gauge2,easyOptions);
		skillGaugeMark1_1 = BitmapFactory.decodeResource(r,R.drawable.skill_gauge_mark1_1,easyOptions);
		skillGaugeMark1_2 = BitmapFactory.decodeResource(r,R.drawable.skill_gauge_mark1_2,easyOptions);
		
	}
	
	/**
	 * Requires loadHelp to have run, because each field is dereferenced without a null check. bugs
	 * and the skill fields are shared with loadGameImage, so this recycles whichever copies those
	 * fields hold at the time of the call.
	 */
	public final void releaseHelp()
	{
		textHelp.recycle();
		popup3.recycle();
		helpBase1.recycle();
		helpBase2.recycle();
		base1_1.recycle();
		base1_5.recycle();
		helpText1.recycle();
		helpText2.recycle();
		helpText3.recycle();
		helpText4.recycle();
		helpText5.recycle();
		helpText6.recycle();
		helpText7.recycle();
		helpText8.recycle();
		helpText9.recycle();
		helpText10.recycle();
		helpSkill.recycle();
		for (int i = 0; i < helpPageNums.length; ++i)
		{
			helpPageNums[i].recycle();
		}
		helpFinger.recycle();
		
		helpBackground.recycle();
		helpWay1.recycle();
		helpWay2.recycle();
		
		
		// Both rows are recycled because row 0 holds mirrored copies created separately from the
		// decoded row 1.
		for (int i = 1; i <= 3; ++i)
		{
			bugs[1][i-1].recycle();
			bugs[0][i-1].recycle();
		}
		
		skillMark1_1.recycle();
		skillMark1_2.recycle();
		skillGauge1.recycle();
		skillGauge2.recycle();
		skillGaugeMark1_1.recycle();
		skillGaugeMark1_2.recycle();
		
		// As in releaseMain, references are cleared only after every recycle above has run. This
		// lets the helpPageNums loop still read the array length.
		textHelp = null;
		popup3 = null;
		helpBase1 = null;
		helpBase2 = null;
		base1_1 = null;
		base1_5 = null;
		helpText1 = null;
		helpText2 = null;
		helpText3 = null;
		helpText4 = null;
		helpText5 = null;
		helpText6 = null;
		helpText7 = null;
		helpText8 = null;
		helpText9 = null;
		helpText10 = null;
		helpSkill  = null;
		for (int i = 0; i < helpPageNums.length; ++i)
		{
			helpPageNums[i] = null;
		}
		helpPageNums  = null;
		helpFinger = null;
		helpBackground = null;
		helpWay1 = null;
		helpWay2 = null;
		for (int i = 1; i <= 3; ++i)
		{
			bugs[1][i-1]  = null;
			bugs[0][i-1]  = null;
		}
		bugs = null;
		
		skillMark1_1 = null;
		skillMark1_2 = null;
		skillGauge1 = null;
		skillGauge2 = null;
		skillGaugeMark1_1 = null;
		skillGaugeMark1_2 = null;
	}

	/**
	 * Loads the option screen images: the title text, the window, and the two-state bgm, sound,
	 * reset and vibration buttons. Each call decodes fresh bitmaps into these fields.
	 */
	public final void loadOption(Context context)
	{
		
		final Resources r = context.getResources();
		textOption = BitmapFactory.decodeResource(r,R.drawable.text_option,easyOptions);
		optionWindow = BitmapFactory.decodeResource(r,R.drawable.option_window,easyOptions);
		buttonBgm1 = BitmapFactory.decodeResource(r,R.drawable.button_bgm1,easyOptions);
		buttonBgm2 = BitmapFactory.decodeResource(r,R.drawable.button_bgm2,easyOptions);
		buttonSound1 = BitmapFactory.decodeResource(r,R.drawable.button_sound1,easyOptions);
		buttonSound2 = BitmapFactory.decodeResource(r,R.drawable.button_sound2,easyOptions);	
	
		buttonReset1 = BitmapFactory.decodeResource(r,R.drawable.button_reset1,easyOptions);
		buttonReset2 = BitmapFactory.decodeResource(r,R.drawable.button_reset2,easyOptions);	
		
		buttonVibration1 = BitmapFactory.decodeResource(r,R.drawable.button_vibration1,easyOptions);
		buttonVibration2 = BitmapFactory.decodeResource(r,R.drawable.button_vibration2,easyOptions);	
	}

	/**
	 * Requires loadGameImage to have run, because every field is dereferenced without a null
	 * check. It recycles shared fields (bugs, levelupSelect, star, star2 and the skill images)
	 * whichever group last loaded them. Loop counts not taken from array lengths (3, 10, 2, 6)
	 * must match the sizes used in loadGameImage.
	 */
	public final void releaseGameImage()
	{
		Log.d("bugking", "releaseGameImage();");
		stageBackground.recycle();
		baseGround.recycle();

		// Loop variables are 1-based to mirror the resource naming used in loadGameImage, hence
		// the minus-one indexing.
		for (int y = 1; y <= baseTiles.length; ++y)
			for (int x = 1; x <= baseTiles[y - 1].length; ++x)
			{
				baseTiles[y - 1][x - 1].recycle();
			}
		// The fixed count of 3 matches the three columns loadGameImage gives bugs. Row 0 is
		// recycled too, since it holds separately created mirrors.
		for (int i = 1; i <= 3; ++i)
		{
			bugs[1][i-1].recycle();
			bugs[0][i-1].recycle();
		}
		tooltip1.recycle();
		tooltip2.recycle();
		for (int i = 1; i <= tooltipMarks.length; ++i)
		{
			tooltipMarks[i - 1].recycle();
		}
		baseAttack.recycle();
		baseChangeEffect1.recycle();
		baseChangeEffect2.recycle();
		playTimeBack.recycle();
		collisionEffect1.recycle();
		collisionEffect2.recycle();
		popup.recycle();
		popup2.recycle();
		resultTime.recycle();
		resultUnit.recycle();
		resultDefeat.recycle();
		resultVictory.recycle();
		textContinue.recycle();
		textResult.recycle();
		textLv.recycle();
		gauge1.recycle();
		gauge2.recycle();
		button1.recycle();
		button2.recycle();
		button3.recycle();
		// The fixed count of 10 matches the num1Digits size in loadGameImage.
		for (int i = 0; i < 10; ++i)
			num1Digits[i].recycle();
		textReady.recycle();
		textStart.recycle();
		textLevelup.recycle();
		textGameOver.recycle();
		textClear.recycle();
		textPause.recycle();
		textResume.recycle();
		textRestart.recycle();
		textQuit.recycle();
		levelupAttack.recycle();
		levelupSpeed.recycle();
		levelupProduction.recycle();
		levelupSelect.recycle();
		pauseButton.recycle();
		textBoss.recycle();
		textBossName1.recycle();
		textBossName2.recycle();
		bossGauge1.recycle();
		bossGauge2.recycle();
		// Both boss frame arrays are 2 by 2. Each pass recycles one decoded frame in row 1 and its
		// mirror in row 0, for both bosses.
		for (int i = 1; i <= 2; ++i)
		{
			boss1Frames[1][i-1].recycle();
			boss1Frames[0][i-1].recycle();
			
			boss2Frames[1][i-1].recycle();
			boss2Frames[0][i-1].recycle();
		}
		blood.recycle();
		star.recycle();
		star2.recycle();
		skillMark1_1.recycle();
		skillMark1_2.recycle();
		skillMark2_1.recycle();
		skillMark2_2.recycle();
		skillMark3_1.recycle();
		skillMark3_2.recycle();
		// The fixed count of 6 matches the skillEffects size in loadGameImage.
		for (int i = 1; i <= 6; ++i)
			skillEffects[i-1].recycle();
		skillGauge1.recycle();
		skillGauge2.recycle();
		skillGaugeMark1_1.recycle();
		skillGaugeMark1_2.recycle();
		skillGaugeMark2_1.recycle();
		skillGaugeMark2_2.recycle();
		skillGaugeMark3_1.recycle();
		skillGaugeMark3_2.recycle();
	
		// References are dropped only after all the recycles above. This keeps baseTiles and
		// tooltipMarks in place while their loops still read array lengths.
		stageBackground = null;
		baseGround = null;

		// Each tile slot is cleared while baseTiles still exists, and then the array itself is
		// dropped.
		for (int y = 1; y <= baseTiles.length; ++y)
			for (int x = 1; x <= baseTiles[y - 1].length; ++x)
			{
				baseTiles[y - 1][x - 1] = null;
			}
		baseTiles = null;
		for (int i = 1; i <= 3; ++i)
		{
			bugs[1][i-1]  = null;
			bugs[0][i-1]  = null;
		}
		bugs = null;
		tooltip1 = null;
		tooltip2 = null;
		for (int i = 1; i <= tooltipMarks.length; ++i)
		{
			tooltipMarks[i - 1] = null;
		}
		tooltipMarks  = null;
		baseAttack  = null;
		baseChangeEffect1  = null;
		baseChangeEffect2  = null;
		playTimeBack  = null;
		
		collisionEffect1  = null;
		collisionEffect2  = null;
		popup  = null;
		popup2  = null;
		resultTime  = null;
		resultUnit  = null;
		resultDefeat  = null;
		resultVictory  = null;
		textContinue  = null;
		textResult  = null;
		textLv  = null;
		gauge1  = null;
		gauge2  = null;
		button1  = null;
		button2  = null;
		button3  = null;
		for (int i = 0; i < 10; ++i)
			num1Digits[i]  = null;
		num1Digits  = null;
		textReady  = null;
		textStart  = null;
		textLevelup  = null;
		textGameOver  = null;
		textClear  = null;
		textPause  = null;
		textResume  = null;
		textRestart  = null;
		textQuit  = null;
		levelupAttack  = null;
		levelupSpeed  = null;
		levelupProduction  = null;
		levelupSelect  = null;

		pauseButton = null;
		textBoss = null;
		textBossName1 = null;
		bossGauge1 = null;
		bossGauge2 = null;
		for (int i = 1; i <= 2; ++i)
		{
			boss1Frames[1][i-1]  = null;
			boss1Frames[0][i-1]  = null;
		}
		boss1Frames = null;
		blood = null;
		
		star = null;
		star2 = null;
		
		skillMark1_1 = null;
		skillMark1_2 = null;
		skillMark2_1 = null;
		skillMark2_2 = null;
		skillMark3_1 = null;
		skillMark3_2 = null;
		for (int i = 1; i <= 6; ++i)
			skillEffects[i-1] = null;
		skillEffects = null;
		skillGauge1 = null;
		skillGauge2 = null;
		skillGaugeMark1_1 = null;
		skillGaugeMark1_2 = null;
		skillGaugeMark2_1 = null;
		skillGaugeMark2_2 = null;
		skillGaugeMark3_1 = null;
		skillGaugeMark3_2 = null;
	}

	/**
	 * Loads the credit screen images with easyOptions. Of these, only iconFacebook is set to null
	 * elsewhere, by releaseMain.
	 */
	public final void loadCredits(Context context)
	{
		
		final Resources r = context.getResources();
		textCredits = BitmapFactory.decodeResource(r,R.drawable.text_credits,easyOptions);
		textLanbedex = BitmapFactory.decodeResource(r,R.drawable.text_lanbedex,easyOptions);
		textMail = BitmapFactory.decodeResource(r,R.drawable.text_mail,easyOptions);
		
		iconFacebook = BitmapFactory.decodeResource(r,R.drawable.icon_facebook,easyOptions);
		
		
	}
	
	/**
	 * Loads every in-game image, including the shared bugs, levelupSelect, star, star2 and skill
	 * fields, which replaces any references loadMain or loadHelp left in them. The flip matrix
	 * produces the mirrored row 0 of bugs, boss1Frames and boss2Frames.
	 */
	public final void loadGameImage(Context context)
	{
		Matrix flip = new Matrix();
		flip.setScale(-1, 1);
		Log.d("bugking", "loadGameImage();");
		final Resources r = context.getResources();
		// The stage background uses defaultOptions, so it is not decoded with the RGB_565
		// preference of easyOptions.
		stageBackground = BitmapFactory.decodeResource(r,R.drawable.stage_background,defaultOptions);
		baseGround = BitmapFactory.decodeResource(r,R.drawable.base_ground,easyOptions);
		// 3 rows of 5 tiles. releaseGameImage walks the same shape through the array lengths.
		baseTiles = new Bitmap[3][5];

		for (int y = 1; y <= baseTiles.length; ++y)
			for (int x = 1; x <= baseTiles[y - 1].length; ++x)
			{
				// The name is built from the 1-based row and column, so base2_4 lands in
				// baseTiles[1][3] and base3_5 lands in baseTiles[2][4].
				int id = r.getIdentifier("base" + y + "_" + x, "drawable",
						context.getPackageName());
				baseTiles[y - 1][x - 1] = BitmapFactory.decodeResource(r,id,easyOptions);
			}
		
		// A fresh array replaces any bugs array loadHelp created. Row 1 holds the decoded images
		// and row 0 their mirrors, as in loadHelp.
		bugs = new Bitmap[2][3];
		for (int i = 1; i <= 3; ++i)
		{
			int id = r.getIdentifier("bugs" + i, "drawable", context.getPackageName());
			bugs[1][i-1] = BitmapFactory.decodeResource(r,id,easyOptions);
			bugs[0][i-1] = Bitmap.createBitmap(bugs[1][i-1], 0 , 0,bugs[1][i-1].getWidth(), bugs[1][i-1].getHeight(),
					flip, false);
		}

		tooltip1 = BitmapFactory.decodeResource(r,R.drawable.tooltip1,easyOptions);
		tooltip2 = BitmapFactory.decodeResource(r,R.drawable.tooltip2,easyOptions);
		// Three marks, decoded from tooltip_mark1 to tooltip_mark3 into indexes 0 to 2.
		tooltipMarks = new Bitmap[3];
		for (int i = 1; i <= tooltipMarks.length; ++i)
		{
			int id = r.getIdentifier("tooltip_mark" + i, "drawable",
					context.getPackageName());
			tooltipMarks[i - 1] = BitmapFactory.decodeResource(r,id,easyOptions);
		}
		baseAttack = BitmapFactory.decodeResource(r,R.drawable.base_attack,easyOptions);
		baseChangeEffect1 = BitmapFactory.decodeResource(r,R.drawable.base_change_effect1,easyOptions);
		baseChangeEffect2 = BitmapFactory.decodeResource(r,R.drawable.base_change_effect2,easyOptions);
		playTimeBack = BitmapFactory.decodeResource(r,R.drawable.play_time_back,easyOptions);
	
		collisionEffect1 = BitmapFactory.decodeResource(r,R.drawable.collision_effect1,easyOptions);
		collisionEffect2 = BitmapFactory.decodeResource(r,R.drawable.collision_effect2,easyOptions);
		popup = BitmapFactory.decodeResource(r,R.drawable.popup,easyOptions);
		popup2 = BitmapFactory.decodeResource(r,R.drawable.popup2,easyOptions);
		resultTime = BitmapFactory.decodeResource(r,R.drawable.result_time,easyOptions);
		resultUnit = BitmapFactory.decodeResource(r,R.drawable.result_unit,easyOptions);
		resultDefeat = BitmapFactory.decodeResource(r,R.drawable.result_defeat,easyOptions);
		resultVictory = BitmapFactory.decodeResource(r,R.drawable.result_victory,easyOptions);
		textContinue = BitmapFactory.decodeResource(r,R.drawable.text_continue,easyOptions);
		textResult = BitmapFactory.decodeResource(r,R.drawable.text_result,easyOptions);
		textLv = BitmapFactory.decodeResource(r,R.drawable.text_lv,easyOptions);
		gauge1 = BitmapFactory.decodeResource(r,R.drawable.gauge1,easyOptions);
		gauge2 = BitmapFactory.decodeResource(r,R.drawable.gauge2,easyOptions);
		button1 = BitmapFactory.decodeResource(r,R.drawable.button1,easyOptions);
		
		button2 = BitmapFactory.decodeResource(r,R.drawable.button2,easyOptions);
		button3 = BitmapFactory.decodeResource(r,R.drawable.button3,easyOptions);

		// Index i holds the glyph for digit i, decoded from num1_0 to num1_9. releaseGameImage's
		// fixed count of 10 must match this size.
		num1Digits = new Bitmap[10];
		for (int i = 0; i < num1Digits.length; ++i)
		{
			int id = r.getIdentifier("num1_" + i, "drawable",
					context.getPackageName());
			num1Digits[i] = BitmapFactory.decodeResource(r,id,easyOptions);
		}
		
		textReady = BitmapFactory.decodeResource(r,R.drawable.text_ready,easyOptions);
		textStart = BitmapFactory.decodeResource(r,R.drawable.text_start,easyOptions);
		textLevelup = BitmapFactory.decodeResource(r,R.drawable.text_levelup,easyOptions);
		textGameOver = BitmapFactory.decodeResource(r,R.drawable.text_game_over,easyOptions);
		textClear = BitmapFactory.decodeResource(r,R.drawable.text_clear,easyOptions);
		textPause = BitmapFactory.decodeResource(r,R.drawable.text_pause,easyOptions);
		textResume = BitmapFactory.decodeResource(r,R.drawable.text_resume,easyOptions);
		textRestart = BitmapFactory.decodeResource(r,R.drawable.text_restart,easyOptions);
		textQuit = BitmapFactory.decodeResource(r,R.drawable.text_quit,easyOptions);
		levelupAttack = BitmapFactory.decodeResource(r,R.drawable.levelup_attack,easyOptions);
		levelupSpeed = BitmapFactory.decodeResource(r,R.drawable.levelup_speed,easyOptions);
		levelupProduction = BitmapFactory.decodeResource(r,R.drawable.levelup_production,easyOptions);
		// This also assigns the levelupSelect field set by loadMain, replacing that reference.
		levelupSelect = BitmapFactory.decodeResource(r,R.drawable.levelup_select,easyOptions);
		
		
		pauseButton = BitmapFactory.decodeResource(r,R.drawable.button_pause,easyOptions);
		textBoss = BitmapFactory.decodeResource(r,R.drawable.text_boss,easyOptions);
		textBossName1 = BitmapFactory.decodeResource(r,R.drawable.text_boss_name1,easyOptions);
		textBossName2 = BitmapFactory.decodeResource(r,R.drawable.text_boss_name2,easyOptions);
		bossGauge1 = BitmapFactory.decodeResource(r,R.drawable.boss_gauge1,easyOptions);
		bossGauge2 = BitmapFactory.decodeResource(r,R.drawable.boss_gauge2,easyOptions);
		
		// Same layout as bugs: row 1 holds the decoded boss1_1 and boss1_2, and row 0 holds their
		// horizontal mirrors.
		boss1Frames = new Bitmap[2][2];
		for (int i = 1; i <= 2; ++i)
		{
			int id = r.getIdentifier("boss1_" + i, "drawable", context.getPackageName());
			boss1Frames[1][i-1] = BitmapFactory.decodeResource(r,id,easyOptions);
			boss1Frames[0][i-1] = Bitmap.createBitmap(boss1Frames[1][i-1], 0 , 0,boss1Frames[1][i-1].getWidth(), boss1Frames[1][i-1].getHeight(),
					flip, false);
		}
		
		// Second boss, same 2 by 2 layout built from boss2_1 and boss2_2.
		boss2Frames = new Bitmap[2][2];
		for (int i = 1; i <= 2; ++i)
		{
			int id = r.getIdentifier("boss2_" + i, "drawable", context.getPackageName());
			boss2Frames[1][i-1] = BitmapFactory.decodeResource(r,id,easyOptions);
			boss2Frames[0][i-1] = Bitmap.createBitmap(boss2Frames[1][i-1], 0 , 0,boss2Frames[1][i-1].getWidth(), boss2Frames[1][i-1].getHeight(),
					flip, false);
		}
		
		blood = BitmapFactory.decodeResource(r,R.drawable.blood,easyOptions);
		
		// star and star2 are also decoded by loadMain; these lines replace whichever references
		// the fields currently hold.
		star = BitmapFactory.decodeResource(r,R.drawable.star,easyOptions);
		star2 = BitmapFactory.decodeResource(r,R.drawable.star2,easyOptions);
		
		
		skillMark1_1 = BitmapFactory.decodeResource(r,R.drawable.skill_mark1_1,easyOptions);
		skillMark1_2 = BitmapFactory.decodeResource(r,R.drawable.skill_mark1_2,easyOptions);
		skillMark2_1 = BitmapFactory.decodeResource(r,R.drawable.skill_mark2_1,easyOptions);
		skillMark2_2 = BitmapFactory.decodeResource(r,R.drawable.skill_mark2_2,easyOptions);
		skillMark3_1 = BitmapFactory.decodeResource(r,R.drawable.skill_mark3_1,easyOptions);
		skillMark3_2 = BitmapFactory.decodeResource(r,R.drawable.skill_mark3_2,easyOptions);
		
		// Six effects, decoded from skill_effect1 to skill_effect6 into indexes 0 to 5.
		// releaseGameImage recycles them by the fixed count 6.
		skillEffects = new Bitmap[6];
		for (int i = 1; i <= 6; ++i)
		{
			int id = r.getIdentifier("skill_effect" + i, "drawable", context.getPackageName());
			skillEffects[i-1] = BitmapFactory.decodeResource(r,id,easyOptions);
		}
		skillGauge1 = BitmapFactory.decodeResource(r,R.drawable.skill_gauge1,easyOptions);
		skillGauge2 = BitmapFactory.decodeResource(r,R.drawable.skill_gauge2,easyOptions);
		skillGaugeMark1_1 = BitmapFactory.decodeResource(r,R.drawable.skill_gauge_mark1_1,easyOptions);
		skillGaugeMark1_2 = BitmapFactory.decodeResource(r,R.drawable.skill_gauge_mark1_2,easyOptions);
		skillGaugeMark2_1 = BitmapFactory.decodeResource(r,R.drawable.skill_gauge_mark2_1,easyOptions);
		skillGaugeMark2_2 = BitmapFactory.decodeResource(r,R.drawable.skill_gauge_mark2_2,easyOptions);
		skillGaugeMark3_1 = BitmapFactory.decodeResource(r,R.drawable.skill_gauge_mark3_1,easyOptions);
		skillGaugeMark3_2 = BitmapFactory.decodeResource(r,R.drawable.skill_gauge_mark3_2,easyOptions);
		

	}
	/**
	 * Filled by loadHelp with defaultOptions, and recycled and cleared by releaseHelp.
	 */
	public Bitmap helpBackground;
	
}
