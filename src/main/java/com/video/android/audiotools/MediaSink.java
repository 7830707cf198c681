package com.video.android.audiotools;

/**
 * Consumer side of a media pipeline that pulls audio frames and is notified
 * about playback state changes.
 */
public interface MediaSink { 

	/**
	 * May block until a frame is available; interruption of the waiting thread ends it with
	 * InterruptedException.
	 */
	public void onRestart();

	public AudioFrame getAudioFrame() throws InterruptedException;

	public void postSeek(long seekPos);

	public void onFinished();

	public void onPause();

}
