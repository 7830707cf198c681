/*
 * Shows a bottom share panel whose two buttons pass a titled web page link to
 * ShareBaseActivity.ShareToWechat: one button targets the ShareSDK Wechat friends platform and the
 * other targets WechatMoments. Both constructors inflate alert_share_layout, connect the two
 * buttons to the shared itemsOnClick listener, and make the window full width, focusable and
 * animated from the bottom. When shareId and userId are both non-empty, a click first calls
 * PaintApi.shareRecordAction with callBack as its result handler, then shares. Only the
 * seven-argument constructor supplies those ids and the PaintApi instance.
 */
package com.renlario.im.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;

public class KG_SharePopupWindow extends PopupWindow {
    private View mMenuView;
    private TextView btnShare, btnShareCircle;
    private ImageView btn_cancel;
    private ShareBaseActivity activity;
    /**
     * type, shareId and userId are set only by the seven-argument constructor and stay null
     * otherwise. They are read only as arguments to shareRecordAction.
     */
    private String url, type, shareId, userId;
    /**
     * This stays null when the four-argument constructor builds the window. onClick reaches it
     * only after the shareId/userId check passes, and that constructor's null ids never pass it.
     */
    private PaintApi api;

    private String contentString;
    private String titleString;

    @SuppressLint("InflateParams")
    public KG_SharePopupWindow(ShareBaseActivity context, String url, String title, String content, String type, String shareId,
                               String userId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
        this.url = url;
        this.titleString = title;
        this.contentString = content;
        this.type = type;
        this.shareId = shareId;
        this.userId = userId;
        api = new PaintApi();
        mMenuView = inflater.inflate(R.layout.alert_share_layout, null);
        btnShare = (TextView) mMenuView
                .findViewById(R.id.share_friend);
        btnShareCircle = (TextView) mMenuView
                .findViewById(R.id.share_friend_cricle);

        // itemsOnClick and callBack are field initializers, so they are already assigned when the
        // constructor body runs after super(). The listener registered here is therefore never
        // null.
        btnShare.setOnClickListener(itemsOnClick);
        btnShareCircle.setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // Translucent black fill for the window area not covered by the panel.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        // Dismisses the window when a touch is released above the panel. y is relative to
        // mMenuView, and pop_layout's top is where the panel starts, so with a top of 600 a
        // release at y 300 closes the window and a release at y 700 does not. Every touch reaching
        // this listener is consumed by returning true.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The window closes first for either button; any other view id does nothing more.
            dismiss();
            switch (v.getId()) {
                case R.id.share_friend:
                    // The share is reported only when both ids are non-empty. The friends button
                    // passes "0" and the moments button passes "1" as the sixth argument. Sharing
                    // itself runs whether or not this call is made.
                    if (!TextUtils.isEmpty(shareId) && !TextUtils.isEmpty(userId))
                        api.shareRecordAction(activity, userId,
                                url, type, shareId, "0", callBack);
                    // Shares a web page with the given title, content and url; null fills the slot
                    // between content and url.
                    activity.ShareToWechat(
                            Wechat.NAME,
                            Platform.SHARE_WEBPAGE, titleString,
                            contentString, null, url);
                    break;
                case R.id.share_friend_cricle:
                    if (!TextUtils.isEmpty(shareId) && !TextUtils.isEmpty(userId))
                        api.shareRecordAction(activity, userId,
                                url, type, shareId, "1", callBack);
                    activity.ShareToWechat(
                            WechatMoments.NAME,
                            Platform.SHARE_WEBPAGE, titleString,
                            contentString, null, url);
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Builds the same panel without type, shareId, userId or api. Clicks from this instance only
     * share and never call shareRecordAction.
     */
    public KG_SharePopupWindow(ShareBaseActivity context, String url, String title, String content) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
        this.url = url;
        this.titleString = title;
        this.contentString = content;
        mMenuView = inflater.inflate(R.layout.alert_share_layout, null);
        btnShare = (TextView) mMenuView
                .findViewById(R.id.share_friend);
        btnShareCircle = (TextView) mMenuView
                .findViewById(R.id.share_friend_cricle);

        btnShare.setOnClickListener(itemsOnClick);
        btnShareCircle.setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Handles the reply to shareRecordAction. A success body is passed only to ErrorCode.isError
     * and nothing else uses it, and onFailure does nothing.
     */
    PanLvApi.ClientAjaxCallback callBack = new PanLvApi.ClientAjaxCallback() {
        @Override
        public void onSuccess(String data) {
            if (ErrorCode.isError(activity, data)) {
                return;
            }
        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
        }
    };

}
