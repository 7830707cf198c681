/*
 * Builds a dialog at the bottom of the screen, in code, each time show runs, from the title and
 * the SheetItem records gathered by the fluent setters. builder creates the Dialog. setCancelable
 * and setCanceledOnTouchOutside use that Dialog directly, so builder must be called before them,
 * while show creates it when needed. The view tree is rebuilt on every show and the items stay in
 * the list afterwards, so showing again repeats them unless they are removed. Tapping any row
 * dismisses the dialog before that item's listener runs.
 */
package com.torvalio.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS-style action sheet at the bottom of the screen: an optional title, the items in the order
 * added, and a cancel button. An item's listener gets the item's zero-based index. The dialog may
 * be reused: removeAllSheetItems, add new items, show again.
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        /**
         * Each constant holds a color string that show passes to Color.parseColor.
         */
        Blue("#037BFF"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getName() {
            return color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        String value;
        SheetItemColor color;
        OnSheetItemClickListener listener;
    }

    private final Context context;
    private Dialog dialog;
    private String title;
    private final List<SheetItem> sheetItems = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Every call replaces the Dialog, which drops the cancel settings made on the previous one.
     */
    public ActionSheetDialog builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionSheetDialog setTitle(int resId) {
        return setTitle(context.getString(resId));
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * value is kept as the item view's tag; a null color means blue.
     */
    public ActionSheetDialog addSheetItem(String name, String value, SheetItemColor color, OnSheetItemClickListener listener) {
        SheetItem item = new SheetItem();
        item.name = name;
        item.value = value;
        item.color = color == null ? SheetItemColor.Blue : color;
        item.listener = listener;
        sheetItems.add(item);
        return this;
    }

    public ActionSheetDialog addSheetItem(int nameId, SheetItemColor color, OnSheetItemClickListener listener) {
        // Items added by resource id carry a null value, so their row tag is null.
        return addSheetItem(context.getString(nameId), null, color, listener);
    }

    public ActionSheetDialog removeAllSheetItems() {
        sheetItems.clear();
        return this;
    }

    public int getItemCount() {
        return sheetItems.size();
    }

    public void show() {
        if (dialog == null) {
            builder();
        }
        // The outer column holds the item box and then the cancel button, with 8 dp of padding
        // around both.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(8);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(roundRect());
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = newRow(title, Color.GRAY, 13);
            box.addView(tvTitle);
        }
        for (int i = 0; i < sheetItems.size(); i++) {
            // The listener captures a copy of the loop index. The index counts items only, not the
            // title.
            final int which = i;
            final SheetItem item = sheetItems.get(i);
            // A divider goes before every child except the first. With a title, the title is also
            // separated from the first item; without one, the sheet starts with an item.
            if (box.getChildCount() > 0) {
                box.addView(divider());
            }
            TextView tv = newRow(item.name, Color.parseColor(item.color.getName()), 17);
            tv.setTag(item.value);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so anything the listener
                    // opens appears after this sheet is gone.
                    dialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(which);
                    }
                }
            });
            box.addView(tv);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(box);
        // More than six items cap the scroll area at half the screen height. With 7 items on a
        // display 1920 px tall, it is 960 px high and scrolls; with six or fewer, it wraps its
        // content.
        int height = sheetItems.size() > 6 ? context.getResources().getDisplayMetrics().heightPixels / 2
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        // Cancel sits in its own rounded box below the items and only dismisses the dialog; no
        // item listener is called.
        TextView cancel = newRow("取消", Color.parseColor(SheetItemColor.Blue.getName()), 17);
        cancel.setBackground(roundRect());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        root.addView(cancel, lp);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background lets only the rounded boxes show. Bottom gravity
            // and full width pin the sheet to the lower edge of the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView newRow(String text, int color, int sp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight(dp(48));
        return tv;
    }

    private View divider() {
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#DDDDDD"));
        // The divider is one raw pixel high and is not converted from dp.
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    private GradientDrawable roundRect() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        return bg;
    }

    private int dp(int dp) {
        // Adding 0.5 rounds to the nearest pixel instead of cutting off: 48 dp at density 1.33 is
        // 63.84, which gives 64 px rather than 63.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
