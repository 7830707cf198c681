/*
 * Carries a PCM format and, optionally, a chunk of 16-bit samples. The chunk uses a fill level
 * (dataSize), a capacity (bufferSize) and a read/write cursor (ioSeek), all counted in shorts. The
 * same type serves as a format template and as the data passed between the recorder, the list and
 * the packets.
 */
package com.video.android.kgeplayer;

public class KGePcmSamples {	
	
	/* the pcm sample rate */
	public int sampleRate;
	
	/* bits per sample */
	public int bitRate;
	
	/* set to 1 for mono, set to 2 for stereo */
	public int channelCount;	
	
	/* used for mix and encode */
	public int bufferSize = 0;
	
	public short[] data;
	public int dataSize = 0;
	public int ioSeek = 0;
	
	/**
	 * Boxed Boolean that other code compares with == true, which unboxes it, so it must never be
	 * null.
	 */
	public Boolean isLastSamples = false;
	
	public KGePcmSamples () {
		
	}
	
	public KGePcmSamples (int sampleRateInHz,
			int bitRate, 
			int channelCount, 
			short[] sampleData, 
			int dataSizeInShort, 
			int SampleBufferSizeInShort) {		
		
		sampleRate = sampleRateInHz;
		this.bitRate = bitRate;
		this.channelCount = channelCount;		
		this.data = sampleData;
		this.dataSize = dataSizeInShort;
		this.bufferSize = SampleBufferSizeInShort;
		this.ioSeek = 0;
		
		// When an array is given, its length replaces dataSizeInShort.
		if (data != null) {
			dataSize = data.length;
		}
	}
	
	/**
	 * The copy shares the source's data array and leaves isLastSamples false, so a copied chunk
	 * never carries the end flag.
	 */
	public KGePcmSamples (KGePcmSamples pcmSampleFormat) {		
		
		this.sampleRate = pcmSampleFormat.sampleRate;
		this.bitRate = pcmSampleFormat.bitRate;
		this.channelCount = pcmSampleFormat.channelCount;		
		this.data = pcmSampleFormat.data;
		this.ioSeek = pcmSampleFormat.ioSeek;
		this.dataSize = pcmSampleFormat.dataSize;
		this.bufferSize = pcmSampleFormat.bufferSize;
	}	
}
