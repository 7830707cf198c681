/*
 * Plays back one audio file with a single MediaPlayer that is built on demand and prepared
 * synchronously. init or onResume must run before start, since start, volume and seek do nothing
 * and position and duration return 0 while no player exists. end stops and releases the player, so
 * the next init builds a fresh one.
 */
package com.renlario.im.ui.teach.song;

import android.content.Context;
import android.media.MediaPlayer;

import com.renlario.im.Logger;

public class MR_AudioPlay {

	private MediaPlayer mMediaPlayer = null;
	private Context context;
	private String recordFilePath;//文件路径
	public MR_AudioPlay(Context con,String FileName){
		context = con;
		recordFilePath = FileName;
	}

	/**
	 * Like onResume: on the first call builds and synchronously prepares the player, then
	 * always rewinds to 0. A failure is logged and the player dropped, so the next call builds it
	 * again.
	 */
	public void init(){
		Logger.v("xdyLog.KG", "mMediaPlayer init");
		try {
			if(mMediaPlayer==null){
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(recordFilePath);
				mMediaPlayer.prepare();
			}
			mMediaPlayer.seekTo(0);
		}catch(Exception e) {
			e.printStackTrace();
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}

	}

	/**
	 * Same set-up as init, but a failure leaves any player already assigned in place instead of
	 * releasing it.
	 */
	public void onResume() {
		Logger.v("xdyLog.KG", "mMediaPlayer onResume");
		try {
			if(mMediaPlayer==null){
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(recordFilePath);
				mMediaPlayer.prepare();
			}
			mMediaPlayer.seekTo(0);
		}catch(Exception e) {
			e.printStackTrace();
		}

	}
	public void onPause() {
		if (mMediaPlayer != null
				&& mMediaPlayer.isPlaying()) {
			Logger.v("xdyLog.KG", "mMediaPlayer onPause");
			mMediaPlayer.pause();

		}
	}

	public void start(){
		if (mMediaPlayer != null) {
			Logger.v("xdyLog.KG", "mMediaPlayer start");
			mMediaPlayer.start();
		}
	}

	/**
	 * If the first stop, reset or release throws, it waits 100 ms on the calling thread, tries
	 * stop again, waits again, then resets, releases and clears the field.
	 */
	public void end() {
		if (mMediaPlayer != null)

			try {
				Logger.v("xdyLog.KG", "mMediaPlayer end");
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
				
			} catch (Exception e) {
				e.printStackTrace();
				Logger.v("xdyLog.KG", "stop error");
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e2) {
					Logger.v("xdyLog.KG", "sleep error");
				}
				
				try {
					mMediaPlayer.stop();
				} catch (Exception e3) {
					Logger.v("xdyLog.KG", "stop error2");
				}
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e2) {
					Logger.v("xdyLog.Show", "sleep error2");
				}
				
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		
	}

	/**
	 * The player's int position is widened to long; 0 while no player exists.
	 */
	public long getPosition() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getCurrentPosition();
		else
			{
			Logger.v("xdyLog.KG", "mMediaPlayer==null");
			return 0;
			}
	}

	/**
	 * The same level goes to the left and right channels.
	 */
	public void setVolume(float vol) {
		if (mMediaPlayer != null)
			mMediaPlayer.setVolume(vol, vol);
	}

	public int getDuration()  {
		if (mMediaPlayer != null)
			return mMediaPlayer.getDuration();
		else{
			Logger.v("xdyLog.KG", "mMediaPlayer==null");
			return 0;
		}
	}
	
	public void seekTo(final int msec) {
		if (mMediaPlayer != null)
			mMediaPlayer.seekTo(msec);
	}
	
	

}
