/*
 * Mixes music and recorded PCM packets into one AAC file on a background thread. The constructor
 * creates the AACEncoder for the output file, sizes packets to aacSeconds of samples and creates
 * the shared KGeListPacket, which is reached through getListPacket. After start, the Encoder
 * thread polls the list for a packet that is ready, mixes and encodes it, then removes it. This
 * repeats until the last packet is handled or destroy clears running. The encoder is then finished
 * and MIX_FINISHED is posted to the callback handler.
 */
package com.video.android.kgeplayer;

import android.os.Handler;
import android.os.Message;

import com.renreno.pcm2aac.AACEncoder;

/**
 * 合成(AAC)
 * 音乐和录音合成编码并写成一个文件
 * 
 */
public class KGeAudioMixAndEncode{
	
 	private String inputFile,outputMP4File,outputAACFile;
 	private KGePcmSamples mixSampleFormat;
 	private int packetSize = 0;
 	private Encoder mixEncoder;
 	private KGeListPacket listPacket; //包列表
 	private AACEncoder aacEncoder;  
 	private int aacBitRate , aacSeconds;
 	private boolean running;
 	private Handler handler;
	/**
	 * 
	 * @param inputVideoFileName mp4视频文件名
	 * @param outputMP4FileName 输出mp4文件名
	 * @param outputAACFileName 输出aac文件名
	 * @param aacBitRateInKbps 比特率
	 * @param aacWriteSeconds 每次aac写入的时长
	 * @param mixSampleFormat 音频参数(采样率,单声道/立体声,16bit)
	 * @param callBack 编码完成回调
	 */
	public KGeAudioMixAndEncode(String inputVideoFileName , String outputMP4FileName , String outputAACFileName , 
			int aacBitRateInKbps , int aacWriteSeconds , KGePcmSamples mixSampleFormat , Handler callBack ) {
    	
		super();
		inputFile = inputVideoFileName;
		outputMP4File = outputMP4FileName;
		this.outputAACFile = outputAACFileName;
		this.aacBitRate = aacBitRateInKbps;
		this.aacSeconds = aacWriteSeconds;
		aacEncoder = new AACEncoder();
		this.mixSampleFormat = mixSampleFormat;
		// The bitrate is converted from kbps to bits per second, and samples are encoded at 16
		// bits.
		this.aacEncoder.create(aacBitRateInKbps * 1000 , mixSampleFormat.channelCount , mixSampleFormat.sampleRate , 16 , outputAACFile);
		// The packet size counts samples across all channels: 44100 Hz stereo with 2 seconds gives
		// 176400 shorts. It also overwrites the shared format's bufferSize before the packet list
		// is built from it.
		packetSize = mixSampleFormat.sampleRate * mixSampleFormat.channelCount * aacSeconds;
		this.mixSampleFormat.bufferSize = packetSize;
		this.mixEncoder = new Encoder();
		listPacket = new KGeListPacket(this.mixSampleFormat);
		this.handler = callBack;
	}
	
	public void start(){
		// The running flag keeps repeated calls from starting the thread a second time, which
		// Thread.start does not allow.
		if(!running){
			running = true;
			this.mixEncoder.start();
		}
	}

	public void destroy(){
		// Only clears the flag; the thread ends its current pass, then still finishes the encoder
		// and posts MIX_FINISHED.
		this.running = false;
	}
	
	public KGeListPacket getListPacket() {
		return listPacket;
	}
	
	
	
	
	
	
	class Encoder extends Thread {

		private KGeSamplePacket mixPacket;
		private int packetIdex = 0;
		@Override
		public void run() {
			
			// When no packet is ready, the loop checks again at once without waiting.
			while(running ){
				
				mixPacket = listPacket.getCanMixAndEncodePacket();
				
				if(mixPacket != null){
					
					packetIdex++;
					if(mixPacket.isLastPacket){
						short[] mData = new short[mixPacket.dpMusicSamples.dataSize];
						short[] rData = new short[mixPacket.dpMusicSamples.dataSize];
						System.arraycopy(mixPacket.dpMusicSamples.data, 0, mData, 0, mixPacket.dpMusicSamples.dataSize);
						System.arraycopy(mixPacket.dpRecordSamples.data, 0, rData, 0, mixPacket.dpMusicSamples.dataSize);
					}

					
					short[] mData = mixPacket.dpMusicSamples.data;
					short[] rData = mixPacket.dpRecordSamples.data;
					
					// The last packet may be partly filled, so both buffers are cut to the music
					// ioSeek count; an ioSeek of 1000 encodes the first 1000 samples of each.
					// Clearing running then ends the loop.
					if(mixPacket.isLastPacket){
						int lsize = mixPacket.dpMusicSamples.ioSeek;
						short[] lmd = new short[lsize];
						short[] lrd = new short[lsize];
						System.arraycopy(mData, 0, lmd, 0, lsize);
						System.arraycopy(rData, 0, lrd, 0, lsize);
						aacEncoder.mixAndEncode(lmd, lrd);
						running = false;
					}else{
						aacEncoder.mixAndEncode(mData, rData);
					}
					
					// Every packet, including the last one, is removed only after mixAndEncode has
					// returned for it.
					listPacket.remove();
					
				}
				
			}
			// Runs once after the loop, whether it ended on the last packet or through destroy.
			aacEncoder.finish();
			if(handler != null){
				Message m = handler.obtainMessage();
				m.what = KGeAudioPlayOrRecord.MIX_FINISHED;
				m.sendToTarget();
			}
		}
	}
}
