/*
 * Plays the game's audio through one shared instance: a looping background track held in a
 * MediaPlayer, and short effects held in a SoundPool of up to five streams at once. Callers load
 * the effects with a Context first and then call the play methods. Effect playback needs
 * GameConfig.soundOn and music needs GameConfig.musicOn. loadBgm releases any earlier track before
 * replacing it.
 */
package com.lanbedex.bugking_paid;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

public final class SoundManager {
	/**
	 * Created on the first getInstance call; this class never clears it.
	 */
	private static SoundManager instance;
	private SoundPool soundPool;
	/**
	 * Holds the stream of the most recent effect; each play call overwrites it.
	 */
	private int streamId;

	private MediaPlayer bgmPlayer;
	/**
	 * Resource id of the loaded track, reset to 0 by stopBgm.
	 */
	public int bgmResId;

	/**
	 * These ids come from SoundPool.load and stay 0 until loadEffects runs.
	 */
	public int baseSelectSoundId;
	public int baseSelect2SoundId;
	public int clearSoundId;
	public int dieSoundId;
	public int gameOverSoundId;
	public int levelUpSoundId;
	public int moveSoundId;
	public int startSoundId;
	public int useSkillSoundId;
	
	public int buttonSelectSoundId;

	private SoundManager() {
		// Allows five simultaneous effect streams on the music stream; quality 0 is the default.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	}

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}
	
	public void loadButtonSelectSound(Context context){
		buttonSelectSoundId = soundPool.load(context, R.raw.button_select, 1);
	}

	public void loadBgm(Context context, int resId) {
		Log.d("bugking", "loadBGM()");
		if (bgmPlayer != null)
			bgmPlayer.release();

		// MediaPlayer.create returns null when loading fails, and playBgm then does nothing.
		bgmPlayer = MediaPlayer.create(context, resId);
		bgmResId = resId;
	}

	public void stopBgm() {
		if (bgmPlayer != null) {
			bgmPlayer.release();
			bgmPlayer = null;
		}
		bgmResId = 0;
	}

	public void loadEffects(Context context) {
		baseSelectSoundId = soundPool.load(context, R.raw.base_select, 1);
		baseSelect2SoundId = soundPool.load(context, R.raw.base_select2, 1);
		clearSoundId = soundPool.load(context, R.raw.clear, 1);
		dieSoundId = soundPool.load(context, R.raw.die, 1);
		gameOverSoundId = soundPool.load(context, R.raw.gameover, 1);
		levelUpSoundId = soundPool.load(context, R.raw.levelup, 1);
		moveSoundId = soundPool.load(context, R.raw.move, 1);
		startSoundId = soundPool.load(context, R.raw.start, 1);
		useSkillSoundId = soundPool.load(context, R.raw.use_skill, 1);
	}

	public void playBgm() {
		// Music plays only while GameConfig.musicOn is true, and it repeats until paused or
		// stopped.
		if (GameConfig.musicOn && bgmPlayer != null) {
			bgmPlayer.setLooping(true);
			bgmPlayer.start();
		}
	}

	public void pauseBgm() {
		if (bgmPlayer != null) {
			bgmPlayer.pause();
		}
	}

	/**
	 * Frees the nine game effects; the button sound loaded separately stays in the pool.
	 */
	public void unloadSounds() {
		soundPool.unload(baseSelectSoundId);
		soundPool.unload(baseSelect2SoundId);
		soundPool.unload(clearSoundId);
		soundPool.unload(dieSoundId);
		soundPool.unload(gameOverSoundId);
		soundPool.unload(levelUpSoundId);
		soundPool.unload(moveSoundId);
		soundPool.unload(startSoundId);
		soundPool.unload(useSkillSoundId);
	}
	
	public void playButtonSelect(){
		// Each effect plays only while GameConfig.soundOn is true, at full volume, once, at normal
		// rate.
		if (GameConfig.soundOn) {
			streamId = soundPool.play(buttonSelectSoundId, 1, 1, 1, 0, 1);
		}
	}

	public void playBaseSelect() {
		if (GameConfig.soundOn) {
			// Math.random returns a value in [0, 1), so each variant plays about half the time.
			if (Math.random() < 0.5) {
				streamId = soundPool.play(baseSelectSoundId, 1, 1, 1, 0, 1);
			} else {
				streamId = soundPool.play(baseSelect2SoundId, 1, 1, 1, 0, 1);
			}
		}
	}

	public void playClear() {
		if (GameConfig.soundOn) {
			streamId = soundPool.play(clearSoundId, 1, 1, 1, 0, 1);
		}
	}

	public void playGameOver() {
		if (GameConfig.soundOn) {
			streamId = soundPool.play(gameOverSoundId, 1, 1, 1, 0, 1);
		}
	}

	public void playDie() {
		if (GameConfig.soundOn) {
			streamId = soundPool.play(dieSoundId, 1, 1, 1, 0, 1);
		}
	}

	public void playLevelUp() {
		if (GameConfig.soundOn) {
			streamId = soundPool.play(levelUpSoundId, 1, 1, 1, 0, 1);
		}
	}

	public void playMove() {
		if (GameConfig.soundOn) {
			streamId = soundPool.play(moveSoundId, 1, 1, 1, 0, 1);
		}
	}

	public void playStart() {
		if (GameConfig.soundOn) {
			streamId = soundPool.play(startSoundId, 1, 1, 1, 0, 1);
		}
	}

	public void playUseSkill() {
		if (GameConfig.soundOn) {
			streamId = soundPool.play(useSkillSoundId, 1, 1, 1, 0, 1);
		}
	}
}
