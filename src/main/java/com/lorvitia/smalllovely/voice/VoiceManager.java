/*
 * Plays one alarm clip through a shared static SoundPool limited to one stream. getInstance must
 * run first to build the pool and load the clip. startVoice plays the clip unless isVoice shows it
 * is already playing, stopVoice stops the stream id kept in musicId, and release frees the pool.
 */
package com.lorvitia.smalllovely.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lorvitia.smalllovely.R;

public class VoiceManager {

	static SoundPool mSoundPool;
	public static VoiceManager mVoiceManager;
	public static boolean isVoice;
	static int musicId;
	/**
	 * Loop count passed to play: 1 repeats the clip once after its first play, so it sounds twice.
	 */
	static int number = 1;

	public VoiceManager(Context context) {
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSoundPool.load(context, R.raw.alarm, 0);
	}

	/**
	 * 获取实例
	 */
	public static VoiceManager getInstance(Context context) {
		if (mVoiceManager == null) {
			mVoiceManager = new VoiceManager(context);
		}
		// Every call clears the flag, even when the instance already exists, so a later startVoice
		// can play again.
		isVoice = false;
		return mVoiceManager;
	}

	/**
	 * 开始播放
	 */
	public static void startVoice() {
		if (!isVoice) {
			isVoice = true;
			// Sound id 1 is the id SoundPool gives the first sample loaded, the alarm from the
			// constructor.
			musicId = mSoundPool.play(1, 1, 1, 0, number, 1);
		}
	}

	/**
	 * 开始播放，传入循环次数
	 * 
	 * @param num 循环次数
	 */
	public static void startVoice(int num) {
		if (!isVoice) {
			isVoice = true;
			musicId = mSoundPool.play(1, 1, 1, 0, num, 1);
		}
	}

	/**
	 * 停止播放
	 */
	public static void stopVoice() {
		isVoice = false;
		mSoundPool.stop(musicId);
	}

	/**
	 * 释放资源
	 */
	public static void release() {
		isVoice = false;
		// The next getInstance builds a new pool.
		mSoundPool.release();
		mVoiceManager = null;
	}

}
