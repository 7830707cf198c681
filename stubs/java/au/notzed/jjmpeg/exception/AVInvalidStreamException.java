// Stand-in for jjmpeg (au.notzed.jjmpeg), a native FFmpeg binding that can't be had: only what the
// karaoke player calls. Streams and formats are read through android.media.MediaExtractor; no
// frames are decoded.
package au.notzed.jjmpeg.exception;

public class AVInvalidStreamException extends Exception {
    public AVInvalidStreamException(String message) { super(message); }
}
