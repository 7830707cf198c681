/*
 * Shows one image in a dialog and can step through a queue of drawable resources on taps. Builder
 * creates the dialog, calls initView to set the layout and find the image view, then sets a single
 * image, so initView must run before either setBackgroud overload. Each tap shows and removes the
 * next queued resource, and a tap with the queue empty or unset dismisses the dialog.
 */
package com.torvalio.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.renlario.im.R;

import java.util.List;

public class LoadDialog extends Dialog {

    private ImageView imageView;
    /**
     * Resource id currently shown; 0 until one is set.
     */
    private int res = 0;
    /**
     * Keeps the list passed in and consumes it in place, so the caller's list shrinks as images
     * are shown.
     */
    private List<Integer> resList;

    public LoadDialog(Context context) {
        super(context, R.style.dialog);
    }

    public LoadDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LoadDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void initView(LayoutInflater inflater) {
        setContentView(R.layout.dialog_load);
        imageView = (ImageView) findViewById(R.id.firstimage);

        // With a queue of [a, b], the first tap shows a, the second shows b and the third
        // dismisses.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (resList != null && resList.size() > 0) {
                    res = resList.get(0);
                    resList.remove(0);
                    imageView.setBackgroundResource(res);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setBackgroud(int res) {
        this.res = res;
        imageView.setBackgroundResource(res);
    }

    public void setBackgroud(List<Integer> res) {
        // An empty list is ignored; otherwise its first entry is shown and removed at once, and
        // the rest wait for taps.
        if (res.size() < 1) {
            return;
        }
        this.resList = res;
        this.res = res.get(0);
        res.remove(0);
        imageView.setBackgroundResource(this.res);
    }

    public int getBackground() {
        return res;
    }

    public static class Builder {
        private int imgRes;

        private Context ctx;

        public Builder(Context ctx) {
            this.ctx = ctx;
        }

        public Builder setImageResource(int resId) {
            this.imgRes = resId;
            return this;
        }

        public LoadDialog create() {
            LoadDialog dialog = new LoadDialog(ctx);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            dialog.initView(inflater);
            dialog.setBackgroud(imgRes);
            // Blocks only outside touches; the back key still cancels, as Dialog is cancelable by
            // default.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
