/*
 * Abstract media frame ordered by presentation timestamp, ascending, so sorting or a priority
 * queue yields the earliest frame first.
 */
package com.video.android.audiotools;

public abstract class MediaFrame implements Comparable<MediaFrame> {

    abstract void recycle();
    abstract long getPTS();
    abstract void dispose();
    abstract void enqueue() throws InterruptedException;

    @Override
    public int compareTo(MediaFrame another) {
        return Long.compare(this.getPTS(), another.getPTS());
    }
}
