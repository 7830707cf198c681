// Stand-in for jjmpeg (au.notzed.jjmpeg), a native FFmpeg binding that can't be had: only what the
// karaoke player calls. Streams and formats are read through android.media.MediaExtractor; no
// frames are decoded.
package au.notzed.jjmpeg.io;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import au.notzed.jjmpeg.AVCodecContext;
import au.notzed.jjmpeg.exception.AVIOException;
import au.notzed.jjmpeg.exception.AVInvalidCodecException;
import au.notzed.jjmpeg.exception.AVInvalidStreamException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Opens a media file and lists its streams (type 1: audio). */
public class JJMediaReader {
    private final List<JJReaderStream> streams = new ArrayList<>();
    private long duration;

    /**
     * Only track formats are read, via a MediaExtractor released before returning, whereas the
     * library reader keeps the file open in FFmpeg for decoding.
     */
    public JJMediaReader(String name) throws AVInvalidStreamException, AVIOException, AVInvalidCodecException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(name);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (f.containsKey(MediaFormat.KEY_DURATION)) duration = Math.max(duration, f.getLong(MediaFormat.KEY_DURATION));
                if (mime != null && mime.startsWith("audio/")) {
                    streams.add(new JJReaderAudio(new AVCodecContext(f.getInteger(MediaFormat.KEY_SAMPLE_RATE), f.getInteger(MediaFormat.KEY_CHANNEL_COUNT))));
                } else {
                    // Any non-audio track gets 0, FFmpeg's video type, even subtitle or data
                    // tracks.
                    streams.add(new JJReaderStream(0));
                }
            }
        } catch (IOException e) {
            throw new AVIOException(e.getMessage());
        } finally {
            extractor.release();
        }
    }

    public List<JJReaderStream> getStreams() { return streams; }

    /** Length in microseconds. */
    public long getDuration() { return duration; }

    public void dispose() { }

    public static class JJReaderStream {
        private final int type;

        JJReaderStream(int type) { this.type = type; }

        public int getType() { return type; }

        public void dispose() { }
    }

    public static class JJReaderAudio extends JJReaderStream {
        private final AVCodecContext context;

        JJReaderAudio(AVCodecContext context) {
            super(1);
            this.context = context;
        }

        public AVCodecContext getContext() { return context; }
    }
}
