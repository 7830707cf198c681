package com.video.android.audiotools;

import au.notzed.jjmpeg.exception.AVIOException;
import au.notzed.jjmpeg.exception.AVInvalidCodecException;
import au.notzed.jjmpeg.exception.AVInvalidStreamException;
import au.notzed.jjmpeg.io.JJMediaReader;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens a media file through jjmpeg and holds a decoder for each of its audio streams. The
 * decoding itself is native (jjmpeg), which this build doesn't have, so start only marks the
 * reader as running.
 */
public class MediaReader {
	public final Map<Integer, MediaDecoder> streamMap = new LinkedHashMap<Integer, MediaDecoder>();
	private final JJMediaReader reader;
	private MediaSink sink;
	private volatile boolean running, paused, cancelled;

	public MediaReader(String fileName) throws IOException {
		try {
			reader = new JJMediaReader(fileName);
		} catch (AVIOException | AVInvalidStreamException | AVInvalidCodecException e) {
			throw new IOException(e.getMessage());
		}
	}

	/** One AudioDecoder for each audio stream; the sink takes the frames. */
	public void createDefaultDecoders(MediaSink sink, Object... others) {
		this.sink = sink;
		List<JJMediaReader.JJReaderStream> streams = reader.getStreams();
		for (int i = 0; i < streams.size(); i++) {
			if (streams.get(i).getType() == 1) {
				streamMap.put(i, new AudioDecoder(i, ((JJMediaReader.JJReaderAudio) streams.get(i)).getContext()));
			}
		}
	}

	/** Length in milliseconds. */
	public long getDuration() {
		return reader.getDuration() / 1000;
	}

	public void start() {
		running = true;
	}

	public void pause() {
		paused = true;
		if (sink != null) sink.onPause();
	}

	public void unpause() {
		paused = false;
		if (sink != null) sink.onRestart();
	}

	public void cancel() {
		cancelled = true;
		running = false;
		reader.dispose();
	}
}
