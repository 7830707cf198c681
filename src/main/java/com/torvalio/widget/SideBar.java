/*
 * Divides its height into one equal band per LETTERS entry, paints each letter centred in its
 * band, and maps a touch's y position to a band. While a finger moves, each change to a new band
 * updates choose, reports the letter to the listener and shows it in the optional dialog. Lifting
 * or cancelling clears the choice and hides the dialog, and every event triggers a redraw so the
 * chosen letter is painted blue.
 */
package com.torvalio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter index bar beside a contact list: touching a letter reports it to the listener and shows
 * it in the text dialog while the finger is down.
 */
public class SideBar extends View {
    public static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /**
     * Index of the band under the finger, -1 when none; it stops repeated moves within one band
     * from reporting again.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextDialog(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division: a 550 px bar over 27 entries gives 20 px bands, leaving 10 px unused
        // at the bottom.
        int h = getHeight() / LETTERS.length;
        paint.setTextSize(Math.max(h * 0.8f, 1f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            // The baseline sits at the bottom of band i, so each letter is drawn within its own
            // band.
            canvas.drawText(LETTERS[i], x, h * (i + 1), paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch at y 275 in a 550 px bar gives 275 / 550 * 27 = 13.5, truncated to 13, which is
        // "M".
        int c = getHeight() <= 0 ? 0 : (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) textDialog.setVisibility(View.INVISIBLE);
        } else if (c != choose && c >= 0 && c < LETTERS.length) {
            choose = c;
            if (listener != null) listener.onTouchingLetterChanged(LETTERS[c]);
            if (textDialog != null) {
                textDialog.setText(LETTERS[c]);
                textDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Consumes every event at dispatch, so the bar keeps the whole gesture and its ordinary
        // touch handling is bypassed.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
