package com.torvalio.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtil {

    private static Toast mToast;

    private static void showToast(Context pContext, String pText, int pDuration) {
        if (mToast == null) {
            mToast = Toast.makeText(pContext, pText, pDuration);
        } else {
            mToast.setText(pText);
            mToast.setDuration(pDuration);
        }
        mToast.show();
    }

    private static void showToast(Context pContext, int pResId, int pDuration) {
        if (mToast == null) {
            mToast = Toast.makeText(pContext, pResId, pDuration);
        } else {
            mToast.setText(pResId);
            mToast.setDuration(pDuration);
        }
        mToast.show();
    }

    public static void showLongTime(Context pContext, String pText) {
        showToast(pContext, pText, Toast.LENGTH_LONG);
    }

    public static void showShortTime(Context pContext, String pText) {
        showToast(pContext, pText, Toast.LENGTH_SHORT);
    }

    public static void showCustomTime(Context pContext, String pText, int pDuration) {
        showToast(pContext, pText, pDuration);
    }

    public static void showLongTime(Context pContext, int pResId) {
        showToast(pContext, pResId, Toast.LENGTH_LONG);
    }

    public static void showShortTime(Context pContext, int pResId) {
        showToast(pContext, pResId, Toast.LENGTH_SHORT);
    }

    public static void showCustomTime(Context pContext, int pResId, int pDuration) {
        showToast(pContext, pResId, pDuration);
    }
}
