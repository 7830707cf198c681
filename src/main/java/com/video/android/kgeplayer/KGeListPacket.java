/*
 * Ordered list of KGeSamplePacket shared by the music decoder and the microphone thread. Each
 * writer fills the earliest packet with room in its own buffer and appends empty packets as
 * needed, so music and voice line up by sample offset. A consumer takes the head with
 * getCanMixAndEncodePacket and then drops it with remove. Every access locks the packets list.
 */
package com.video.android.kgeplayer;

import java.util.ArrayList;
import java.util.List;

public class KGeListPacket {
	/**
	 * The template's bufferSize sets the length of both buffers in every packet created here.
	 */
	public KGeListPacket(KGePcmSamples mixSampleFormat) {
		this.pcmSampleFormat = mixSampleFormat;
	};
	
	KGePcmSamples pcmSampleFormat;
	
	List<KGeSamplePacket> packets = new ArrayList<KGeSamplePacket>();
	
	public void add(KGeSamplePacket packet) {
		synchronized (packets) {
			packets.add(packet);
		}
	}
	
	/**
	 * Looks only at the head, never at later packets even if they are full, so packets are handed
	 * out in order.
	 */
	public KGeSamplePacket getCanMixAndEncodePacket() {
		synchronized (packets) {
			if (packets.size() < 1) {
				return null;
			} else if (packets.get(0).isCanMixAndEcode()) {
				return packets.get(0);
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Drops the head only if it is still ready; meant to follow a successful
	 * getCanMixAndEncodePacket.
	 */
	public void remove() {
		synchronized (packets) {
			if (packets.size() >= 1) {
				if (packets.get(0).isCanMixAndEcode()) {
					packets.remove(0);
				}
			}
		}
	}
	
	/**
	 * Returns the first packet, in list order, whose music buffer still has room.
	 */
	private KGeSamplePacket findCanWriteMusicPacket() {
		synchronized (packets) {
			if (packets.size() >= 1) {
				for (int i = 0; i < packets.size(); i++) {
					if (packets.get(i).isMusicBufferCanWrite()) {
						return packets.get(i);
					}
				}
				
				return null;
				
			} else {
				return null;
			}
		}
	}
	
	private KGeSamplePacket findCanWriteRecordPacket() {
		synchronized (packets) {
			if (packets.size() >= 1) {
				for (int i = 0; i < packets.size(); i++) {
					if (packets.get(i).isRecordBufferCanWrite()) {
						return packets.get(i);
					}
				}
				
				return null;
				
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Repeats find-or-append and copy until the chunk is consumed. For example, with bufferSize
	 * 1024 and a packet holding 1000 music samples, a 50-sample chunk puts 24 there and 26 into a
	 * newly appended packet. When a chunk flagged isLastSamples runs out, the packet is marked
	 * last and both buffers' bufferSize is cut to the music written, which fills them and makes
	 * the packet ready.
	 */
	public void writeMusicSamples (KGePcmSamples musicSamples) {		
		synchronized (packets) {
			KGeSamplePacket tmpPacket = null;
			while (musicSamples.ioSeek < musicSamples.dataSize) {					
				tmpPacket = findCanWriteMusicPacket();
				if (tmpPacket == null) {
					tmpPacket = new KGeSamplePacket(pcmSampleFormat);
					packets.add(tmpPacket);
					continue;
				} else {
					tmpPacket.writeMusicSamples(musicSamples);
				}
				
				if (musicSamples.ioSeek < musicSamples.dataSize) {
					continue;
				}
				
				if (musicSamples.ioSeek >= musicSamples.dataSize && musicSamples.isLastSamples) {
					tmpPacket.isLastPacket = true;
					tmpPacket.dpMusicSamples.bufferSize = tmpPacket.dpMusicSamples.dataSize;
					tmpPacket.dpRecordSamples.bufferSize = tmpPacket.dpMusicSamples.dataSize;
					
				}
				break;
			}
		}
	}
	
	/**
	 * Same split as writeMusicSamples but for the voice buffers, with no end-of-stream handling.
	 */
	public void writeRecordSamples (KGePcmSamples recordSamples) {
		synchronized (packets) {
			KGeSamplePacket tmpPacket = null;
			while (recordSamples.ioSeek < recordSamples.dataSize) {					
				tmpPacket = findCanWriteRecordPacket();
				if (tmpPacket == null) {
					tmpPacket = new KGeSamplePacket(pcmSampleFormat);
					packets.add(tmpPacket);
					continue;
				} else {
					tmpPacket.writeRecordSamples(recordSamples);
				}
			}
		}
	}
}
