/*
 * A popup list menu that dims the host activity's window while open and restores it when closed.
 * An inner adapter renders the items and highlights the row at mCurPos. Clicking a row records it,
 * dismisses the popup and forwards the click to the listener set from outside. Showing and
 * dismissing each post a loop to mHandler that changes mCurAlpha in steps of 0.03 every 4 ms. Each
 * value is queued back to the same handler, which applies it as the window alpha. An attached
 * CheckBox, if given, is checked on show and unchecked on dismiss.
 */
package com.torvalio.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;

import java.util.List;

public class DropDownMenu extends PopupWindow {
    private Context mContext;
    private List<String> mItems;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Shared by both loops: showing lowers it below 0.5 and dismissing raises it until it is at
     * least 1.0.
     */
    private float mCurAlpha = 1.0f;
    private View mAttachedView;

    /**
     * The selected index starts at 0, so the first row is highlighted before any click; -1 means
     * no selection.
     */
    int mCurPos = 0;

    public DropDownMenu(Context context, List<String> items, View attachedView) {
        super(context);
        this.mContext = context;
        this.mItems = items;
        this.mAttachedView = attachedView;
        init();
    }

    private void init() {
        // The inflated root is cast to ListView, so drop_down_list must have a ListView as its
        // root.
        ListView lv = (ListView) LayoutInflater.from(mContext).inflate(R.layout.drop_down_list, null);
        final DropListAdapter adapter = new DropListAdapter();
        lv.setAdapter(adapter);
        // A null item list leaves the adapter empty, and getItemCount then reports 0.
        if (mItems != null) {
            for (String s : mItems) {
                adapter.addObject(s);
            }
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored before dismissing, so the highlighted row is already
                // correct the next time the menu opens.
                adapter.setSelectedItemPos(position);
                //选择后关闭菜单，不显示当前选择的项了
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setContentView(lv);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
        // Makes the attached view visible as soon as the menu is constructed.
        if (mAttachedView != null) {
            mAttachedView.setVisibility(View.VISIBLE);// 展开其按键
        }
    }
    /**
     * 设置背景透明度变化
     *
     * @param bgAlpha 透明度
     */
    private void setBackgroundAlpha(float bgAlpha) {
        // mContext must be an Activity or this cast fails. The alpha applies to that activity's
        // whole window.
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        window.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mAttachedView != null && mAttachedView instanceof CheckBox) {
            ((CheckBox) mAttachedView).setChecked(false);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The loop runs on the handler's thread and sleeps between steps. Each message
                // carries that step's alpha for handleMessage to apply.
                while (mCurAlpha < 1.0f) {
                    try {
                        Thread.sleep(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message msg = mHandler.obtainMessage();
                    msg.what = IMsg.MSG_GRADIENT;
                    mCurAlpha += 0.03f;
                    msg.obj = mCurAlpha;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public int getSelectedPos() {
        return mCurPos;
    }

    public String getTxt(int pos) {
        // An out-of-range position returns a text instead of throwing; e.g. pos 5 with 3 items
        // gives "5index out of bound".
        return pos >= 0 && pos <= mItems.size() - 1 ? mItems.get(pos) : pos + "index out of bound";
    }

    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (mAttachedView != null && mAttachedView instanceof CheckBox) {
            ((CheckBox) mAttachedView).setChecked(true);
        }
        super.showAsDropDown(anchor);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // From 1.0 the loop stops after 17 steps, at about 0.49, the first value not above
                // 0.5.
                while (mCurAlpha > 0.5) {
                    try {
                        Thread.sleep(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message msg = mHandler.obtainMessage();
                    msg.what = IMsg.MSG_GRADIENT;
                    mCurAlpha -= 0.03f;
                    msg.obj = mCurAlpha;
                    mHandler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs the menu. Every message is marked handled,
     * but only MSG_GRADIENT changes the window.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == IMsg.MSG_GRADIENT) {
                setBackgroundAlpha((Float) msg.obj);
            }
            return true;
        }
    });
    private interface IMsg {
        int MSG_GRADIENT = 1;
    }


    private class DropListAdapter extends ObjectBaseAdapter<String> {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are reused through the ViewHolder helper when convertView is supplied.
            ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_drop_list, position);
            TextView tv = (TextView) holder.getView(R.id.tv_sort);
            // The text comes from mItems by position rather than from the adapter's own objects,
            // so the two lists must stay in step.
            tv.setText(mItems == null ? "null" : mItems.get(position));
            View dividerLine = holder.getView(R.id.divider_line);
            // Only the last row hides its divider.
            if (position == getCount() - 1) {
                dividerLine.setVisibility(View.GONE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }
            if (position == mCurPos) {
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv.setTextColor(mContext.getResources().getColor(R.color.drop_list_blue));
            } else {
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv.setTextColor(mContext.getResources().getColor(R.color.my_black_text));
            }

            return holder.getConvertView();
        }

        public void setSelectedItemPos(int position) {
            // Any negative position is stored as -1, which matches no row, so nothing is
            // highlighted.
            mCurPos = position < 0 ? -1 : position;
        }

        @Override
        public void addObject(String t) {
            // The list refreshes after each single addition, so the loop in init triggers one
            // refresh per item.
            super.addObject(t);
            notifyDataSetChanged();
        }
    }
}
