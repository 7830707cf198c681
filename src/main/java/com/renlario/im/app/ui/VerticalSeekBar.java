/*
 * Draws and drives a standard SeekBar turned upright. Measuring and sizing swap width and height
 * so the base class lays out a horizontal bar, and drawing rotates the canvas to stand it up.
 * Touches are mapped to progress here and reported through this class's own listener type rather
 * than SeekBar's.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar standing upright (minimum at the bottom), e.g. the volume of voice and accompaniment
 * while recording.
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * Separate from SeekBar's listener; setOnSeekBarChangeListener with this type is an overload,
	 * so it does not set the base class's listener.
	 */
	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passing the sizes swapped lets the base class keep working in horizontal terms.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// Rotating by -90 degrees turns the bar's length upward; shifting by the height brings it
		// back into the visible area.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Re-running the size change moves the thumb to match the new value.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (listener != null) {
			listener.onProgressChanged(this, getProgress(), false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) listener.onStartTrackingTouch(this);
			// fall through: a touch also moves the thumb
		case MotionEvent.ACTION_MOVE:
			int h = getHeight() == 0 ? 1 : getHeight();
			// The top of the bar is max and the bottom is 0: with max 100 and height 200, y 50
			// gives 100 - 25 = 75. The zero-height guard avoids dividing by zero.
			super.setProgress(getMax() - (int) (getMax() * event.getY() / h));
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			if (listener != null) listener.onProgressChanged(this, getProgress(), true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) listener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}
}
