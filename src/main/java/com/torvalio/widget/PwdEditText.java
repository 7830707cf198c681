/*
 * Collects a six-digit numeric password and paints it itself. The input type and a length filter
 * keep the text to at most six digits. onDraw splits the width into six equal boxes and puts a dot
 * in each box up to the text length. A text watcher calls the listener each time the text reaches
 * six characters.
 */
package com.torvalio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Six-box payment password field: digits only, each typed digit drawn as a dot in its box.
 * The listener is told once the sixth digit is entered.
 */
public class PwdEditText extends EditText {
    private static final int LENGTH = 6;

    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }

    private OnInputFinishListener mListener;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public PwdEditText(Context context) {
        this(context, null);
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter rejects input past six characters, so the text never exceeds the box
        // count.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // No cursor or background is shown, because only the boxes drawn in onDraw should appear.
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2);
        mBorderPaint.setColor(Color.parseColor("#CCCCCC"));
        mDotPaint.setColor(Color.BLACK);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires whenever the length becomes six, so deleting and retyping the last digit
                // reports again; it never fires with fewer digits or without a listener.
                if (s.length() == LENGTH && mListener != null) {
                    mListener.onInputFinish(s.toString());
                }
            }
        });
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the typed characters themselves are never drawn, only
        // boxes and dots.
        float box = (float) getWidth() / LENGTH;
        float h = getHeight();
        // A null text counts as no digits, so all six boxes are drawn empty.
        int len = getText() == null ? 0 : getText().length();
        for (int i = 0; i < LENGTH; i++) {
            // Each box is inset by 1 px so neighbouring 2 px borders do not overlap: with width
            // 600, box 1 spans x 101 to 199.
            mRect.set(i * box + 1, 1, (i + 1) * box - 1, h - 1);
            canvas.drawRect(mRect, mBorderPaint);
            if (i < len) {
                // The dot radius is an eighth of the box's smaller side, so it scales with the
                // view.
                canvas.drawCircle(mRect.centerX(), mRect.centerY(), Math.min(box, h) / 8, mDotPaint);
            }
        }
    }
}
