/*
 * Builds a dialog whose content is a 44 dp bar above a horizontal row, which subclasses fill with
 * NumberPicker wheels through addWheel. The cancel button only dismisses; confirm dismisses and
 * then calls the subclass's onSubmit to report the selection. Every dismissal, including back key
 * or outside tap when cancelable, reaches the optional OnDismissListener with this picker as
 * argument. Subclasses refill wheels with setValues, which keeps the selection within the new
 * range, and scale text with setTextSize.
 */
package com.torvalio.widget.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvalio.widget.pickerview.listener.OnDismissListener;

/**
 * Bottom dialog of the pickers: a bar with cancel, the title and confirm, above a row of wheels.
 */
abstract class BasePickerView {
    /**
     * Used to create every view and to read display density in dp and setTextSize.
     */
    protected final Context context;
    /**
     * Row of wheels, filled by addWheel in the order subclasses call it.
     */
    protected final LinearLayout wheels;
    private final Dialog dialog;
    private final TextView tvTitle;
    private OnDismissListener onDismissListener;

    BasePickerView(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // requestWindowFeature has to run before setContentView, which happens at the end of this
        // constructor.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        RelativeLayout bar = new RelativeLayout(context);
        bar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        // barButton adds each button to the bar aligned to the given parent edge and returns it so
        // a click listener can be set below.
        TextView cancel = barButton("取消", RelativeLayout.ALIGN_PARENT_LEFT, bar);
        TextView submit = barButton("确定", RelativeLayout.ALIGN_PARENT_RIGHT, bar);
        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(tvTitle, lp);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // onSubmit reads the wheels, which keep their values after the dialog closes.
                onSubmit();
            }
        });
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // No listener is required; dismissals are then silent.
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(BasePickerView.this);
                }
            }
        });
    }

    private TextView barButton(String text, int rule, RelativeLayout bar) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#037BFF"));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(16), 0, dp(16), 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(rule);
        bar.addView(tv, lp);
        return tv;
    }

    /**
     * Called after confirm; the subclass reports the current selection.
     */
    protected abstract void onSubmit();

    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are chosen by scrolling, not typed.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Width 0 with weight 1 shares the row equally among visible wheels; a GONE wheel takes no
        // space.
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * Shows values on the wheel, keeping the selection where it still fits.
     */
    protected static void setValues(NumberPicker wheel, String[] values) {
        // An empty list becomes one blank entry, since a max of length - 1 = -1 would be below the
        // min of 0, which NumberPicker rejects.
        if (values.length == 0) {
            values = new String[]{""};
        }
        int old = wheel.getValue();
        // Clearing the old displayed values before changing min and max keeps the picker from
        // indexing the old, possibly shorter, array.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        // Example: selection 5 with a new list of 3 values selects 2, the last.
        wheel.setValue(Math.min(old, values.length - 1));
    }

    protected static void setTextSize(NumberPicker wheel, float sp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // NumberPicker.setTextSize exists from Android Q and takes pixels, so sp is scaled by
            // scaledDensity; on older versions the size is left unchanged.
            wheel.setTextSize(sp * wheel.getResources().getDisplayMetrics().scaledDensity);
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Whether a tap outside or the back key closes the picker.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    public void show() {
        // Gravity and size are set on the window after show(), placing the dialog along the bottom
        // at full width with height wrapping its content.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    protected int dp(int dp) {
        // Rounds to the nearest pixel: at density 2.75, 44 dp is 121 + 0.5 + 0.5, giving 122.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
