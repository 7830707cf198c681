/*
 * Custom View that keeps the last byte array handed to updateVisualizer and redraws it as a line
 * across the full width.
 */
package com.video.android.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the wave of the sound being recorded, as the recorder hands it over.
 */
public class MyVisualizerView extends View {
	private byte[] bytes;
	private final Paint paint = new Paint();

	public MyVisualizerView(Context context) {
		this(context, null);
	}

	public MyVisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2f);
	}

	public void updateVisualizer(byte[] data) {
		bytes = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bytes == null || bytes.length < 2) {
			return;
		}
		float w = getWidth(), h = getHeight();
		for (int i = 0; i < bytes.length - 1; i++) {
			// Adding 128 and casting back wraps each byte, so -128 lands on the middle line, 0 at
			// the top and 127 just above the middle. n bytes make n - 1 segments.
			canvas.drawLine(w * i / (bytes.length - 1), h / 2 + ((byte) (bytes[i] + 128)) * (h / 2) / 128,
					w * (i + 1) / (bytes.length - 1), h / 2 + ((byte) (bytes[i + 1] + 128)) * (h / 2) / 128, paint);
		}
	}
}
