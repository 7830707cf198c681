/*
 * Captures microphone PCM on a background thread. AudioRecord uses the sample rate and channel
 * count of a given format, each read is copied into a new KGePcmSamples, and that chunk is handed
 * to a shared KGeListPacket. start launches the thread once and clears paused, pause sets the flag
 * the thread spins on, and destroy clears running so the loop ends and releases the AudioRecord.
 * The thread itself creates arRecorder, so pause and the unpause in start take effect only after
 * it exists.
 */
package com.video.android.kgeplayer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class KGeAudioRecorder {
	private int arBufferSize;
	private AudioRecord arRecorder;
	private boolean running = false;
	private boolean paused = false;
	private UpdataThread updataThread;
	private short[] arData;
	private KGePcmSamples pcmSampleFormat;
	private KGeListPacket listPacket;
	
	public KGeAudioRecorder(KGePcmSamples pcmSampleFormat, KGeListPacket mixListPacket) {
		this.listPacket = mixListPacket;
		// Copies the format fields so the caller's template is not modified through this object.
		this.pcmSampleFormat = new KGePcmSamples(pcmSampleFormat);
		
		updataThread = new UpdataThread();
	}
	
	class UpdataThread extends Thread {
        @Override
        public void run() {			
        	arBufferSize = AudioRecord.getMinBufferSize(pcmSampleFormat.sampleRate,
        			pcmSampleFormat.channelCount < 2 ? AudioFormat.CHANNEL_IN_MONO :
        				AudioFormat.CHANNEL_IN_STEREO, 
        			AudioFormat.ENCODING_PCM_16BIT);
        	        	
        	arRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
        			pcmSampleFormat.sampleRate,        			
        			pcmSampleFormat.channelCount < 2 ? AudioFormat.CHANNEL_IN_MONO :
        				AudioFormat.CHANNEL_IN_STEREO,        			
        			AudioFormat.ENCODING_PCM_16BIT, arBufferSize);
        	
        	// buffer size is in bytes, the read buffer holds 16-bit samples
        	arBufferSize = arBufferSize / 2;            	
        	// Worked number: a minimum buffer of 3528 bytes gives a read buffer of 1764 shorts.
        	arData = new short[arBufferSize];
        	int length;
            arRecorder.startRecording();
            while (running) {
               // Each read is copied into a fresh array, so arData can be reused on the next pass
               // while the list keeps its own copy.
               length = arRecorder.read(arData, 0, arBufferSize);
               KGePcmSamples recordSamples = new KGePcmSamples(pcmSampleFormat);
               recordSamples.data = new short[length];
               recordSamples.ioSeek = 0;
               recordSamples.dataSize = length;
               recordSamples.bufferSize = length;
               System.arraycopy(arData, 0, recordSamples.data, 0, length);        
           
               // The list spreads this chunk over as many packets as their record buffers need.
               listPacket.writeRecordSamples(recordSamples);
               
               while (paused && running);    
            }
            
            arRecorder.release();
            arRecorder = null;
        }
	}	
	
	/**
	 * Estimates the level from five random samples of the last read buffer: it takes the largest
	 * signed value, then its absolute value. For example, {-300, 20, -5, 10, 7} gives 20, and
	 * all-negative points such as {-300, -40, -90, -60, -55} give 40. Returns -1 before the thread
	 * has allocated arData.
	 */
	public int getMaxAmplitude () {
		if (arData == null || arData.length == 0) {
			return -1;
		}
		
		int MPOINT_NUM = 5;
		
		int ret = -1;        	
    	int[] points = new int[MPOINT_NUM];
    	
    	// sample a few random points of the last read buffer
    	for (int i = 0; i < MPOINT_NUM; i++) {
    		points[i] = arData[(int)(Math.random() * (arData.length - 2))];
    	}
    	
    	ret = points[0];
    	for (int i = 1; i < MPOINT_NUM; i++) {
    		if (points[i] > ret) {
    			ret = points[i];
    		}
    	}
    	
    	if (ret < 0) {
    		ret = -1 * ret;
    	}
    	
    	return ret;
	}
	
	/**
	 * running guards updataThread.start because a Thread can be started only once. paused is
	 * cleared only once the thread has created arRecorder.
	 */
	public void start() {
		if (running != true) {
			running = true;
			updataThread.start();
		}
		
		if (arRecorder != null) {
			paused = false;
		}
	}
	
	public void pause() {
		if (arRecorder != null) {
			paused = true;
		}
	}
	
	/**
	 * The loop notices this only after its current blocking read returns, then releases the
	 * AudioRecord.
	 */
	public void destroy() {
		running = false;
	}	
}
