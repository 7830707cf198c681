/*
 * Pairs two buffers of equal capacity, one for music and one for recorded voice, so that index i
 * in each holds matching samples. Each write copies as much of a source chunk as fits and moves
 * both cursors forward. The packet is ready for mixing when both buffers are full or when the
 * music side has received the last chunk.
 */
package com.video.android.kgeplayer;

public class KGeSamplePacket {
	
	/* data Packet for music */
	public KGePcmSamples dpMusicSamples;
	
	/* data Packet for recorde voice */
	public KGePcmSamples dpRecordSamples;
	
	/**
	 * Both buffers get fresh arrays of the template's bufferSize; the template's data, cursor and
	 * fill level are ignored.
	 */
	public KGeSamplePacket(KGePcmSamples mixSampleFormat) {
		dpMusicSamples = new KGePcmSamples(mixSampleFormat);
		dpMusicSamples.data = new short[dpMusicSamples.bufferSize];
		dpMusicSamples.ioSeek = 0;
		dpMusicSamples.dataSize = 0;
		
		dpRecordSamples = new KGePcmSamples(mixSampleFormat);
		dpRecordSamples.data = new short[dpRecordSamples.bufferSize];
		dpRecordSamples.ioSeek = 0;
		dpRecordSamples.dataSize = 0;
	}	
	
	public boolean isLastPacket = false;
	
	/**
	 * The last music chunk makes the packet ready even if the voice buffer is only partly filled.
	 */
	public boolean isCanMixAndEcode() {
		if (dpMusicSamples.isLastSamples == true) {
			return true;
		}
		
		if (isMusicBufferCanWrite() == false && 
			isRecordBufferCanWrite() == false) {
			
			return true;
		} 
		
		return false;
	}
	
	public boolean isMusicBufferCanWrite() {
		if (dpMusicSamples.dataSize < dpMusicSamples.bufferSize) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isRecordBufferCanWrite() {
		if (dpRecordSamples.dataSize < dpRecordSamples.bufferSize) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Copies min(room left here, unread source) from the source cursor. With bufferSize 1024,
	 * ioSeek 1000 and a fresh 50-sample source, it writes 24, moves the source to 24 and returns
	 * 27 (remaining plus one, never 0). It returns 0 when the source is used up or rejected, and a
	 * rejected source is not advanced.
	 */
	public int writeMusicSamples (KGePcmSamples musicSamples) {
		// make sure the src KGePcmSamples is ok to read
		if (musicSamples == null || 
			musicSamples.bufferSize <= 0 || 
			musicSamples.dataSize > musicSamples.bufferSize || 
			musicSamples.dataSize <= 0) {
			
			return 0;
		}
		
		// srccSize is the room left in dpMusicSamples; dstcSize is the unread part of the source.
		int srccSize = dpMusicSamples.bufferSize - dpMusicSamples.ioSeek;
		int dstcSize = musicSamples.dataSize - musicSamples.ioSeek;
		int writeSize = 0;
		if (srccSize > dstcSize) {
			writeSize = dstcSize;
			
		} else {
			writeSize = srccSize;
			
		}
		
		System.arraycopy(musicSamples.data,					          
				musicSamples.ioSeek,
				dpMusicSamples.data,
				dpMusicSamples.ioSeek,
				writeSize);		
		dpMusicSamples.ioSeek += writeSize;
		dpMusicSamples.dataSize = dpMusicSamples.ioSeek;
		musicSamples.ioSeek += writeSize;
		
		if (musicSamples.ioSeek < musicSamples.dataSize) {
			return musicSamples.dataSize - musicSamples.ioSeek + 1;
		}
		
		// Set only on the call that consumes the rest of a final chunk.
		if (musicSamples.isLastSamples == true) {
			dpMusicSamples.dataSize = dpMusicSamples.ioSeek;
			dpMusicSamples.isLastSamples = true;
		}
		
		return 0;
	}
	
	/**
	 * Same copy rule as writeMusicSamples for the voice buffer, but it never sets an end flag, so
	 * only music can finish a packet early.
	 */
	public int writeRecordSamples (KGePcmSamples recordSamples) {
		// make sure the src KGePcmSamples is ok to read
		if (recordSamples == null || 
			recordSamples.bufferSize <= 0 || 
			recordSamples.dataSize > recordSamples.bufferSize || 
			recordSamples.dataSize <= 0) {
			
			return 0;
		}
		
		int srccSize = dpRecordSamples.bufferSize - dpRecordSamples.ioSeek;
		int dstcSize = recordSamples.dataSize - recordSamples.ioSeek;
		int writeSize = 0;
		if (srccSize > dstcSize) {
			writeSize = dstcSize;
			
		} else {
			writeSize = srccSize;
			
		}
		
		System.arraycopy(recordSamples.data,					          
				recordSamples.ioSeek,
				dpRecordSamples.data,
				dpRecordSamples.ioSeek,
				writeSize);		
		dpRecordSamples.ioSeek += writeSize;
		dpRecordSamples.dataSize = dpRecordSamples.ioSeek;
		recordSamples.ioSeek += writeSize;
		
		if (recordSamples.ioSeek < recordSamples.dataSize) {
			return recordSamples.dataSize - recordSamples.ioSeek + 1;
		}
		
		return 0;
	}
}
