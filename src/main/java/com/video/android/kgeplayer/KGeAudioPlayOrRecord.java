/*
 * Runs a sing-along session: two KGeMusicPlayer instances play two audio files side by side while
 * a MediaRecorder writes the microphone to aacOutputFileName. The volume setters keep one player
 * at vol and the other muted, so the listener hears one track at a time. The flags begin and
 * destroyed gate the calls: the constructor opens both players, start begins recording and
 * playback, pause stops both, and destroy ends the session for good. Progress goes to the caller's
 * Handler as Message.what codes from the constants below.
 */
package com.video.android.kgeplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import au.notzed.jjmpeg.AVCodecContext;
import au.notzed.jjmpeg.exception.AVIOException;
import au.notzed.jjmpeg.exception.AVInvalidCodecException;
import au.notzed.jjmpeg.exception.AVInvalidStreamException;
import au.notzed.jjmpeg.io.JJMediaReader;

import com.renlario.im.service.Logger;

import java.util.Iterator;

public class KGeAudioPlayOrRecord {
	/**
	 * Message.what codes for the callback Handler; KGeMusicPlayer posts POST_CURRENT and
	 * POST_DURATION with a Bundle long under the key "current" or "duration".
	 */
	public static final int PLAYER_POST_CURRENT = 0;
	public static final int PLAYER_POST_DURATION = 1;
	public static final int PLAYER_INVALID_MEDIA = 2;
	public static final int PLAYER_FILE_NOT_FOUND = 3;
	public static final int PLAYER_BEGUN = 4;
	public static final int PLAYER_PAUSED = 5;	
	public static final int PLAYER_STOPED = 6;
	public static final int PLAYER_UNKNOWN_ERROR = 7;
	public static final int MIX_FINISHED = 8;
	
	public interface AudioStateCallBack {
		
	}
	
	private KGeMusicPlayer forMixPlayer;
	private KGeMusicPlayer forListenPlayer;
	
	private KGePcmSamples pcmSampleFormat;
	
	private KGeAudioMixAndEncode audioMix;
	private MediaRecorder mediaRecorder;
	
	private Context context;
	
	private KGeAudioRecorder audioRecord;
	/**
	 * Chooses the audible player: true sends vol to forListenPlayer and mutes forMixPlayer, false
	 * does the reverse.
	 */
	private boolean isYuanChang = false;
	private float vol = 1.0f;
	
	/**
	 * begin is true from a successful start until the next pause or destroy. destroyed is cleared
	 * only by the constructor, so after destroy both start and pause return at once.
	 */
	private boolean begin = false;
	private boolean destroyed = true;
	
	private String aacOutputFileName;
	
	private Handler handlerBack;

	public KGeAudioPlayOrRecord(Context mcontext, String musicForMixFileName,
			String musicForListenFileName, String aacOutputFileName, int aacBitRateInKbps,
			Handler playerCallBack) {
		
		handlerBack = playerCallBack;
		context = mcontext;
		this.aacOutputFileName = aacOutputFileName;
		
		pcmSampleFormat = getAudioSampleFormat(musicForMixFileName);
		
		// Only the mix player gets the Handler, so duration, position, file-not-found and stopped
		// messages come from it alone.
		forMixPlayer = new KGeMusicPlayer(musicForMixFileName, null, null, 
				handlerBack);
		
		forListenPlayer = new KGeMusicPlayer(musicForListenFileName, null, null, 
				null);		
		
		begin = false;
		destroyed = false;
		
	}
	
	/**
	 * Does nothing if already running or destroyed. The recorder is created here on demand because
	 * pause releases it and sets it to null, so every resume builds and configures a new one that
	 * writes to the same file name again.
	 */
	public void start() {
		if (begin == true || destroyed == true) {			
			return;
		}
		
		if (mediaRecorder == null) {
			try {				
				mediaRecorder = new MediaRecorder();				
				
			}
			catch (Exception e) {
				e.printStackTrace();
				
				// On failure it shows a toast and finishes the screen, so context must be an
				// Activity or the cast throws ClassCastException.
				Toast.makeText(context, "请确认杀毒软件是否阻止了录音功能", 
						5000).show();
				
				((Activity) context).finish();
				
				return;
			}
		}
		
		// reset puts a new or reused recorder into its initial state; MediaRecorder needs the
		// source, format, encoder and file set in this order before prepare and start.
		mediaRecorder.reset();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);	
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		mediaRecorder.setOutputFile(aacOutputFileName);

		try {
			mediaRecorder.prepare();
			mediaRecorder.start();			
			
		}
		catch (Exception e) {
			e.printStackTrace();
			
			Toast.makeText(context, "请检查是否开启了其他录音软件", 
					5000).show();
			
			((Activity) context).finish();
		
			return;
		}
		
		// The players start only after the recorder is running; if prepare or start fails,
		// playback is never begun.
		if (forMixPlayer != null) {
			forMixPlayer.start();
		} else {
			Logger.v("xdyLog.KG", "forMixPlayer==null");
		}
		
		if (forListenPlayer != null) {
			forListenPlayer.start();
		} else {
			Logger.v("xdyLog.KG", "forListenPlayer==null");
		}		
		
		begin = true;
		if (handlerBack != null) {
			Message msg = handlerBack.obtainMessage();
			msg.what = PLAYER_BEGUN;
			msg.sendToTarget();
		}
	}
	
	public long getPosition (){
		long position = 0l;
		if (forMixPlayer == null) {
			Logger.v("xdyLog.KG", "forMixPlayer==null");
		} else {
			position = forMixPlayer.getPosition();
		}	
		
		return position;
	}
	
	/**
	 * Returns -1 while no recorder exists (before start, or after pause or destroy); otherwise it
	 * returns MediaRecorder's peak amplitude.
	 */
	public int getMaxAmplitude () {
		int amp = -1;
		if (mediaRecorder != null) {
			amp = mediaRecorder.getMaxAmplitude();
		}
		
		return amp;
	}
	
	/**
	 * Stops and releases the recorder instead of pausing it; stop errors are printed and ignored
	 * so release still runs.
	 */
	public void pause() {
		if (begin == false || destroyed == true) {
			return;
		}
		
		if (forMixPlayer != null) {
			forMixPlayer.pause();			
		}
		
		if (forListenPlayer != null) {
			forListenPlayer.pause();			
		}		
		
		if (mediaRecorder != null) {	
			try {
				mediaRecorder.stop();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mediaRecorder.release();
			mediaRecorder = null;
		}
		
		begin = false;
		
		if (handlerBack != null) {
			Message msg = handlerBack.obtainMessage();
			msg.what = PLAYER_PAUSED;
			msg.sendToTarget();
		}
	}	
	
	/**
	 * Stores vol and reapplies it to whichever player is selected; for example, with isYuanChang
	 * false, setVolume(0.5f) sets forMixPlayer to 0.5 and forListenPlayer to 0.
	 */
	public void setVolume(float vol) {
		this.vol = vol;
		
		if (isYuanChang) {
			selectYuanChang();
		} else {
			selectBanChang();
		}
	}
	
	public void selectBanChang() {		
		
		if (forMixPlayer != null) {
			forMixPlayer.setVolume(vol);
		}
		
		if (forListenPlayer != null) {
			forListenPlayer.setVolume(0.0f);
		}			
		
		isYuanChang = false;
	}
	
	public void selectYuanChang() {		
		
		if (forMixPlayer != null) {
			forMixPlayer.setVolume(0.0f);
		}
		
		if (forListenPlayer != null) {
			forListenPlayer.setVolume(vol);
		}
		
		isYuanChang = true;
	}
	
	/**
	 * Not gated by the flags, so it also tears down a session that never started; afterwards start
	 * and pause are no-ops.
	 */
	public void destroy() {		
		if (forMixPlayer != null) {
			forMixPlayer.destroy();		
		}
		
		if (forListenPlayer != null) {
			forListenPlayer.destroy();
		}
		
		if (mediaRecorder != null) {
			
			try {
				mediaRecorder.stop();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mediaRecorder.release();
			mediaRecorder = null;
		}
		
		destroyed = true;
		begin = false;
	}
	
	/**
	 * Reads the first audio stream's sample rate and channel count and returns a 16-bit format
	 * with no data; for example, 44100 Hz with 6 channels gives (44100, 16, 2). Returns null if
	 * the file has no audio stream or one of the three caught exceptions is raised.
	 */
	public KGePcmSamples getAudioSampleFormat (String filename) {
		
		try {
			JJMediaReader mr = new JJMediaReader(filename);
			JJMediaReader.JJReaderStream rs;
			JJMediaReader.JJReaderAudio ra;
			
			for(Iterator<JJMediaReader.JJReaderStream> si = mr.getStreams().iterator();si.hasNext();) {
				rs = si.next();
				
				// 1 is the audio stream type
				if (rs.getType() != 1)
					continue;
					
				ra = (JJMediaReader.JJReaderAudio) rs;
				AVCodecContext cc = ra.getContext();
				KGePcmSamples ret = new KGePcmSamples(cc.getSampleRate(), 16, cc.getChannels() < 2 ? 1 : 2, null, 0, 0);
				cc.close();
				ra.dispose();
				mr.dispose();
				
				return ret;
			}
			
		} catch (AVInvalidStreamException e) {
			e.printStackTrace();
			
		} catch (AVIOException e) {
			e.printStackTrace();
			
		} catch (AVInvalidCodecException e) {
			e.printStackTrace();
			
		}
		
		return null;
	}

}
