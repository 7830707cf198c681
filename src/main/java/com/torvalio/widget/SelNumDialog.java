/*
 * Dialog for picking a count up to a given total, with plus and minus buttons, a long-press repeat
 * and a confirm button. Taps change mNumCur on the main thread; a long press starts a background
 * thread that keeps stepping while the button stays pressed. Both paths post to one Handler, which
 * updates the label and calls the listener on the thread that built the dialog. The listener hears
 * each change, each attempt to pass the total, and the value chosen on confirm.
 */
package com.torvalio.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;

public class SelNumDialog extends Dialog implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Message codes for mHandler: refresh the label and report the count, or report that the total
     * has been reached.
     */
    public static final int MSG_REFRESH_UI = 1;
    public static final int MSG_NO_MORE = 2;
    /**
     * 长按事件间隔时间
     */
    public static final long INTERVAL = 200;
    private Context mContext;
    private int mNumCur;
    private int mTotalNum;
    private ImageView mIvAdd;
    private ImageView mIvMinus;
    private TextView mTvCurNum;
    private TextView mTvTotalVal;
    private TextView mTvConfirm;
    private ISelNumDialogListener mListener;

    /**
     * At most one long-press thread runs; a new one starts only after the previous one has ended.
     */
    private Thread mLongClickThread;
    private Handler mHandler;

    /**
     * mNumCur starts at 0 here, and init raises it to 1 when the total is positive.
     */
    public SelNumDialog(Context context, int total_num) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_sel_num);
        mContext = context;
        mTotalNum = total_num;
        init();
        addListener();
    }

    public SelNumDialog(Context context, int total_num, int cur_num) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_sel_num);
        mContext = context;
        mTotalNum = total_num;
        mNumCur = cur_num;
        init();
        addListener();
    }

    private void init() {
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is five sevenths of the screen, e.g. 1080 * 5 / 7 = 771 px on a 1080 px screen.
        lp.width = width * 5 / 7;
        getWindow().setAttributes(lp);

        mIvAdd = (ImageView) findViewById(R.id.iv_add_num);
        mIvMinus = (ImageView) findViewById(R.id.iv_minus_num);
        mTvCurNum = (TextView) findViewById(R.id.tv_cur_num);
        mTvTotalVal = (TextView) findViewById(R.id.tv_total_val);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);

        // A total of zero or less forces 0; otherwise a starting count of zero or less becomes 1,
        // and a starting count above the total is kept as given.
        if (mTotalNum <= 0) {
            mNumCur = 0;
        } else {
            if (mNumCur <= 0) {
                mNumCur = 1;
            }
        }

        // 初始化数字
        mTvCurNum.setText(mNumCur + "");

        // Bound to the looper of the thread that constructs the dialog; the long-press thread only
        // posts messages, leaving view updates and listener calls to that thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REFRESH_UI:
                        mTvCurNum.setText(mNumCur + "");
                        if (mListener != null) {
                            mListener.onNumChange(mNumCur, mTvTotalVal);
                        }
                        break;
                    case MSG_NO_MORE:
                        if (mListener != null) {
                            mListener.onNoMore(mTotalNum);
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    private void addListener() {
        mIvAdd.setOnClickListener(this);
        mIvMinus.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);

        mIvAdd.setOnLongClickListener(this);
        mIvMinus.setOnLongClickListener(this);
    }

    /**
     * Reports the current count at once so the listener can fill the total label before any click.
     */
    public void setISelNumDialogListener(ISelNumDialogListener listener) {
        mListener = listener;
        if (listener != null) {
            listener.onNumChange(mNumCur,mTvTotalVal);
        }
    }

    public void setConfirmText(String text) {
        mTvConfirm.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_num:
                // At the total, a press sends MSG_NO_MORE instead of stepping.
                if (mNumCur < mTotalNum) {
                    mNumCur++;
                    mHandler.sendEmptyMessage(MSG_REFRESH_UI);
                } else if (mNumCur == mTotalNum) {
                    mHandler.sendEmptyMessage(MSG_NO_MORE);
                }
                break;
            case R.id.iv_minus_num:
                // Minus stops at 1 and sends nothing there.
                if (mNumCur > 1) {
                    mNumCur--;
                    mHandler.sendEmptyMessage(MSG_REFRESH_UI);
                }
                break;
            case R.id.tv_confirm:
                // Dismisses before reporting, so the listener runs with the dialog already
                // closing.
                SelNumDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onConfirmClick(mNumCur);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_add_num || id == R.id.iv_minus_num) {
            if (mLongClickThread == null || !mLongClickThread.isAlive()) {
                mLongClickThread = new Thread(new LongClickRunnable(v));
                mLongClickThread.start();
            }
            // Returning true consumes the long press, so no click fires when the finger lifts.
            return true;
        }
        return false;
    }

    private class LongClickRunnable implements Runnable {
        private View mV;
        private int mCounter;

        public LongClickRunnable(View v) {
            mV = v;
        }

        @Override
        public void run() {
            synchronized (this) {
                // Runs until the view stops reporting pressed, which happens when the finger
                // lifts.
                while (mV.isPressed()) {
                    ++mCounter;
                    // Polls every INTERVAL / 5 = 40 ms and steps on every fifth poll, so about one
                    // step per 200 ms, the first about 200 ms after the long press.
                    if (mCounter % 5 == 0) {
                        switch (mV.getId()) {
                            case R.id.iv_add_num:
                                // Same bounds as onClick; the change is shown through a message
                                // because this thread must not touch views.
                                if (mNumCur < mTotalNum) {
                                    mNumCur++;
                                    mHandler.sendEmptyMessage(MSG_REFRESH_UI);
                                } else if (mNumCur == mTotalNum) {
                                    mHandler.sendEmptyMessage(MSG_NO_MORE);
                                }
                                break;
                            case R.id.iv_minus_num:
                                if (mNumCur > 1) {
                                    mNumCur--;
                                    mHandler.sendEmptyMessage(MSG_REFRESH_UI);
                                }
                                break;
                        }
                    }

                    SystemClock.sleep(INTERVAL / 5);
                }
            }
        }
    }

    /**
     * onNumChange receives the total label so the listener can fill it from the count; onNoMore
     * receives the total.
     */
    public interface ISelNumDialogListener {
        void onConfirmClick(int curNum);

        void onNoMore(int total);

        void onNumChange(int curNum, TextView tvTotal);
    }

}
