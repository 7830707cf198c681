// Stand-in for jjmpeg (au.notzed.jjmpeg), a native FFmpeg binding that can't be had: only what the
// karaoke player calls. Streams and formats are read through android.media.MediaExtractor; no
// frames are decoded.
package au.notzed.jjmpeg;

/** The format of one stream: sample rate, channels, sample format. */
public class AVCodecContext {
    private final int sampleRate, channels;

    public AVCodecContext(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public int getSampleRate() { return sampleRate; }

    public int getChannels() { return channels; }

    public SampleFormat getSampleFmt() { return SampleFormat.SAMPLE_FMT_S16; }

    public void close() { }
}
