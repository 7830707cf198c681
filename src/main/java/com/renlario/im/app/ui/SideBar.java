/*
 * Draws 27 index letters ('#' then A to Z) in equal vertical slots and maps a touch to one of
 * them. While the finger is down, the letter shows in the overlay TextView and the linked list
 * jumps to that letter's section; lifting the finger hides the overlay. The list and the overlay
 * are each optional.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Letter index beside a contact list: touching a letter shows it in the overlay text and moves
 * the list to the first row of that letter (the list's adapter is a SectionIndexer taking the
 * letter as its section).
 */
public class SideBar extends View {
	private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private ListView list;
	private TextView textView;
	private Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Each letter owns height/27 pixels. On a 540 px bar a touch at y 45 falls in slot 2,
		// which is 'B'. The clamp keeps drags above or below the bar on '#' or 'Z'.
		int i = (int) (event.getY() / (getHeight() / (float) LETTERS.length));
		i = Math.max(0, Math.min(LETTERS.length - 1, i));
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(String.valueOf(LETTERS[i]));
		}
		ListAdapter adapter = list == null ? null : list.getAdapter();
		if (adapter instanceof SectionIndexer) {
			// The char widens to its character code, so 'B' asks for section 66. A result of -1
			// means no row has that letter, and the list stays where it is.
			int position = ((SectionIndexer) adapter).getPositionForSection(LETTERS[i]);
			if (position != -1) {
				list.setSelection(position);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A text size of 0.8 of a slot leaves a gap between letters; each baseline sits at the
		// bottom of its slot.
		float h = getHeight() / (float) LETTERS.length;
		paint.setColor(Color.GRAY);
		paint.setTextSize(h * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, h * (i + 1), paint);
		}
	}
}
