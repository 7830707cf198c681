/*
 * Plays one audio file. MediaReader decodes it through an AudioDecoder set to 16-bit output with
 * at most two channels, and the MediaSink callbacks here feed the frames to an
 * AndroidAudioRenderer. An optional recorder is paused, resumed and destroyed along with playback.
 * An optional mix encoder lends its KGeListPacket to decoder creation, is started on first start,
 * and receives an end marker when playback finishes. The constructor opens the file; the first
 * start begins reading and rendering, later starts resume, and destroy tears down. Duration,
 * positions, stop and open failure are posted to the Handler.
 */
package com.video.android.kgeplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import au.notzed.jjmpeg.SampleFormat;

import com.video.android.audiotools.AndroidAudioRenderer;
import com.video.android.audiotools.AudioDecoder;
import com.video.android.audiotools.AudioFrame;
import com.video.android.audiotools.MediaDecoder;
import com.video.android.audiotools.MediaReader;
import com.video.android.audiotools.MediaSink;

import java.io.File;
import java.io.IOException;

public class KGeMusicPlayer implements MediaSink {
	String fileName;
	/**
	 * Set only after open succeeds; every control method returns early while it is false, so an
	 * unopened file leaves the player inert.
	 */
	private boolean loaded = false;	
	MediaReader mediaReader;
	AndroidAudioRenderer audioRenderer;
	AudioDecoder audioDecoder;
	/**
	 * Separates the first start, which launches the reader, renderer and encoder, from later
	 * starts, which only resume.
	 */
	boolean isStarted = false;
	private float vol = 1.0f;
	
	/* 将 mixAndEncode中的音频和录音混合，并编码 */
	private KGeAudioMixAndEncode mixEncoder;
	
	/* 录音线程，将录音写入 PCM 缓冲队列 */
	private KGeAudioRecorder audioRecorder;
	
	/* 混音 和 录音 PCM缓冲队列 */
	private KGeListPacket listPacket;
	
	private Handler handlerBack;
	
	public KGeMusicPlayer(String audioFile, KGeAudioRecorder audioRecorder,
						KGeAudioMixAndEncode mixEncoder, Handler playerCallBack) {
		
		fileName = audioFile;			
		this.audioRecorder = audioRecorder;
		this.mixEncoder = mixEncoder;
		
		if (playerCallBack != null) {
			this.handlerBack = playerCallBack;
		}
		
		if (mixEncoder != null) {
			listPacket = mixEncoder.getListPacket();
		}
		
		// Any IOException from open, including its own checks for a null, empty or missing path,
		// is posted as PLAYER_FILE_NOT_FOUND.
		try {
			this.open();
			
		} catch (IOException e) {			
			if (handlerBack != null) {
				Message msg = handlerBack.obtainMessage();
				msg.what = KGeAudioPlayOrRecord.PLAYER_FILE_NOT_FOUND;
				msg.sendToTarget();
			}
			
			loaded = false;
			isStarted = false;
			e.printStackTrace();
		}		
	}
	
	private void open() throws IOException {		
		if (fileName == null) {
			throw new IOException("");
		}
		if (fileName.equals("")) {
			throw new IOException("");
		}
		
		File f = new File(fileName);		
		if (!f.exists()) {
			throw new IOException("");
		}
		
		// Decoders are created with this sink, the recorder and the list, so decoded output
		// reaches getAudioFrame and the list.
		mediaReader = new MediaReader(fileName);
		mediaReader.createDefaultDecoders(this, audioRecorder, listPacket);
		
		if (handlerBack != null) {
			Message msg = handlerBack.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putLong("duration", mediaReader.getDuration());
			msg.what = KGeAudioPlayOrRecord.PLAYER_POST_DURATION;
			msg.setData(bundle);		
			msg.sendToTarget();
		}
		
		// If the file has several audio streams, the last one checked becomes audioDecoder and
		// gets the renderer.
		for(MediaDecoder md: mediaReader.streamMap.values()) {			
			if (md instanceof AudioDecoder) {
				this.audioDecoder = (AudioDecoder) md;
				
				// Convert to 16-bit samples with at most two channels.
				int cc = Math.min(2, audioDecoder.cc.getChannels());
				audioDecoder.setOutputFormat(3L, 
						cc, SampleFormat.SAMPLE_FMT_S16, 
						audioDecoder.cc.getSampleRate());
				
				int sr = audioDecoder.cc.getSampleRate();							
				SampleFormat sf = audioDecoder.cc.getSampleFmt();
				this.audioRenderer = new AndroidAudioRenderer();
				this.audioRenderer.setAudioFormat(sr, cc, sf, handlerBack);								
			}
		}
		
		loaded = true;
		isStarted = false;
	}
	
	/**
	 * Ignored before a successful open; the new volume is applied through the renderer.
	 */
	public void setVolume(float vol) {
		if (loaded == true) {
			
			this.vol = vol;
			
			if (this.audioRenderer != null) {
				this.audioRenderer.setVolume(vol);
			}
			
		}
	}
	
	public long getPosition () {
		long t = 0l;
		if (this.audioRenderer != null) {
			t = this.audioRenderer.getPosition();
		}
		
		return t;
	}
	
	public void start() {
		if (loaded == false) {
			return;
		}
		
		if (isStarted) {
			reStart();
			
		} else {
			if (this.mediaReader != null) {
				this.mediaReader.start();
			}	
			
			if (this.audioRenderer != null) {
				this.audioRenderer.play();				
			}
			
	        if (mixEncoder != null) {
	        	mixEncoder.start();
	        }
			
			isStarted = true;
		}	
	}
	
	/**
	 * Pauses the recorder and the reader; the renderer is paused only when onPause is called.
	 */
	public void pause() {
		if (loaded == false) {
			return;
		}
		
		if (audioRecorder != null) {
			audioRecorder.pause();
		}
		
		if (this.mediaReader != null) {
			this.mediaReader.pause();			
		}
		
		if (audioRecorder != null) {
			audioRecorder.pause();
		}
	}
	
	/**
	 * Resumes the reader and restarts the recorder, whose start clears its paused flag.
	 */
	private void reStart() {
		if (loaded == false) {
			return;
		}
		
		if (this.mediaReader != null) {
			this.mediaReader.unpause();			
		}
		
		if (audioRecorder != null) {
			audioRecorder.start();
		}
	}
	
	/**
	 * loaded stays true, but the reader and renderer are set to null, so later calls find those
	 * fields null and skip them.
	 */
	public void destroy() {
		if (loaded == false) {
			return;
		}
		
		if (this.mediaReader != null) {
			this.mediaReader.cancel();
			this.mediaReader = null;
		}
		
		if (this.audioRenderer != null) {
			this.audioRenderer.release();
			this.audioRenderer = null;
		}
		
		if (audioRecorder != null) {
			audioRecorder.destroy();
		}
	}
	
	// Returns the next audio frame when it's needed.
	@Override
	public AudioFrame getAudioFrame() throws InterruptedException {
		return this.audioRenderer.getFrame();
	}
	
	// Called when the track is paused.
	@Override
	public void onPause() {
		if (this.audioRenderer != null) {
			this.audioRenderer.pause();
		}
	}
	// Called when the track is started back up.
	@Override
	public void onRestart() {
		if (this.audioRenderer != null) {
			this.audioRenderer.play();
		}
	}
	
	// Called when the track has finished playing.
	@Override
	public void onFinished() {
		// Appends a 2-sample chunk flagged isLastSamples so the list closes and trims the final
		// packet, making it ready for mixing even if its voice buffer is not full.
		if (this.listPacket != null) {
        	KGePcmSamples recordSamples = new KGePcmSamples();
        	recordSamples.bufferSize = 2;
        	recordSamples.dataSize = 2;
        	recordSamples.data = new short[2];
        	recordSamples.isLastSamples = true;
        	this.listPacket.writeMusicSamples(recordSamples);
        }
		
		if (this.audioRenderer != null) {
			this.audioRenderer.stop();
		}
		
		if (audioRecorder != null) {
			audioRecorder.destroy();
		}
		
		if (handlerBack != null) {
			Message msg = handlerBack.obtainMessage();
			msg.what = KGeAudioPlayOrRecord.PLAYER_STOPED;
			msg.sendToTarget();
		}
		
	}
	
	// Posts the current position to the callback handler.
	@Override
	public void postSeek(long ms) {
		
		// Sends the position in milliseconds under the key "current".
		if (handlerBack != null) {
			Message msg = handlerBack.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putLong("current", ms);
			msg.what = KGeAudioPlayOrRecord.PLAYER_POST_CURRENT;
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}
}
