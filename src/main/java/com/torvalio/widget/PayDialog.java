/*
 * Shows a bottom sheet with two choices; tapping either reports the matching Item to the listener,
 * if one is set, and then dismisses. The constructor sets the layout, pins the window to the
 * bottom at full display width, and only then wires the two views in init.
 */
package com.torvalio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renlario.im.R;

/**
 * 充值弹框
 */
public class PayDialog extends Dialog {

    private View mVWxPay;
    private View mVAliPay;
    private Context mContext;
    private OnItemClickListener mListener;

    public PayDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        setContentView(R.layout.charge_dialog_view);
        mContext = context;
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        // 设置显示位置
        window.setGravity(Gravity.BOTTOM);
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = mContext.getResources().getDisplayMetrics().widthPixels;
        // Applies the width taken from the display metrics so the sheet spans the screen.
        window.setAttributes(wl);
        init();
    }

    private void init() {
        mVWxPay = findViewById(R.id.wxzf_layout);
        mVAliPay = findViewById(R.id.zfb_layout);

        mVWxPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is optional; the dialog closes even without one.
                if (mListener != null){
                    mListener.onItemClick(Item.WXPAY);
                }
                dismiss();
            }
        });
        mVAliPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onItemClick(Item.ALIPAY);
                }
                dismiss();
            }
        });
    }

    /**
     * May be called after the dialog is shown, since the click handlers read the field when they
     * run.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public enum Item{
        ALIPAY, WXPAY
    }

    public interface OnItemClickListener{
        void onItemClick(Item item);
    }

}
