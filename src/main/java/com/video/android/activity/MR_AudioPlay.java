/*
 * Plays back one audio file, whose path is fixed at construction, through a single lazily created
 * MediaPlayer. init or onResume creates and prepares the player and rewinds it to the start.
 * start, onPause, seekTo, setVolume, getPosition and getDuration then act on it, and each does
 * nothing or returns 0 while it is null. end stops and releases the player, so init or onResume
 * must run again before playing.
 */
package com.video.android.activity;

import android.content.Context;
import android.media.MediaPlayer;

import com.renlario.im.service.Logger;

public class MR_AudioPlay{
	
	private MediaPlayer mMediaPlayer = null;
	private String recordFilePath;
	private Context context;
    public MR_AudioPlay(Context context,String FileName) {
    	this.context = context;
    	recordFilePath=FileName;
    }
    /**
     * Like onResume: it creates and prepares the player once, then rewinds to 0. If
     * setDataSource or prepare throws, the player is dropped, so the next call creates it again.
     */
    public void init()
    {
    	Logger.v("xdyLog.KG","mMediaPlayer init");
    	try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
	        	mMediaPlayer.setDataSource(recordFilePath);
	        	mMediaPlayer.prepare(); 
	        }
			mMediaPlayer.seekTo(0);
		} catch (Exception e) {
			e.printStackTrace();
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
    }
    /**
     * Same steps as init, but a failure here only logs and leaves whatever player was already
     * assigned in the field.
     */
    public void onResume() {
    	Logger.v("xdyLog.KG","mMediaPlayer onResume");
    	try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
	        	mMediaPlayer.setDataSource(recordFilePath);
	        	mMediaPlayer.prepare();
	        }
			mMediaPlayer.seekTo(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void onPause() {
    	if (mMediaPlayer != null) {
    		if(mMediaPlayer.isPlaying())
    		{
    			Logger.v("xdyLog.KG","mMediaPlayer onPause");
    			mMediaPlayer.pause();
    		}    		
    	}
    }
    public void start()
    {
    	if (mMediaPlayer != null){
    		Logger.v("xdyLog.KG","mMediaPlayer start");
    		mMediaPlayer.start();			
        }
			
    }
    /**
     * If stop, reset or release throws, it waits 100 ms, retries stop and ignores that failure,
     * then waits again. It resets and releases anyway, so the field ends up null unless that
     * second reset or release also throws.
     */
    public void end()
    {
    	if (mMediaPlayer != null) {
    		try {
    			Logger.v("xdyLog.KG","mMediaPlayer end");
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
 				} catch (Exception e1) {
 					Logger.v("xdyLog.KG", "stop error2");
 				}
 				try {
 					Thread.sleep(100);
 				} catch (InterruptedException e1) {
 					Logger.v("xdyLog.Show", "sleep error2");
 				}
 				mMediaPlayer.reset();
 	            mMediaPlayer.release();
 	            mMediaPlayer = null;
 			}    		
    	}
    }
    /**
     * Playback position in milliseconds, widened to long, or 0 while there is no player.
     */
    public long getPosition()
    {
    	long p=0;
    	if (mMediaPlayer != null) {
			p=mMediaPlayer.getCurrentPosition();
		}else
			{
				Logger.v("xdyLog.KG", "mMediaPlayer==null");
			}
    	return p;
    	
    }
    /**
     * Applies the same level to the left and right channels; MediaPlayer takes levels from 0.0 to
     * 1.0.
     */
    public void setVolume(float vol)
    {
    	if (mMediaPlayer != null) {
    	mMediaPlayer.setVolume(vol, vol);
    	}
    }
    /**
     * Length in milliseconds of the prepared file, or 0 when there is no player.
     */
    public int getDuration()
    {
    	if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
    	}else
		{
			Logger.v("xdyLog.KG", "mMediaPlayer==null");
		}
    	return 0;
    }
    
    public void seekTo(int msec)
    {
    	if (mMediaPlayer != null) {
    	mMediaPlayer.seekTo(msec);
    	}
    }
}
