// Stand-in for jjmpeg (au.notzed.jjmpeg), a native FFmpeg binding that can't be had: only what the
// karaoke player calls. Streams and formats are read through android.media.MediaExtractor; no
// frames are decoded.
package au.notzed.jjmpeg;

/** PCM sample formats. */
public enum SampleFormat {
    SAMPLE_FMT_NONE, SAMPLE_FMT_U8, SAMPLE_FMT_S16, SAMPLE_FMT_S32, SAMPLE_FMT_FLT, SAMPLE_FMT_DBL
}
