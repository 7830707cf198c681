/*
 * Exposes native encoder entry points implemented in the aac-encoder library, which the static
 * block loads when the class is first initialized.
 */
package com.renreno.pcm2aac;

public class AACEncoder {
    static {
        System.loadLibrary("aac-encoder");
    }

    public native void create(int kBitrate, int kSamplerate, int kChannel, int kBuffersize, String filePath);
 
    public native void encode(byte[] music);
    
    public native void mixAndEncode(short[] music, short[] voice);
    
    public native void finish();
}
