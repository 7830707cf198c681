/*
 * Bottom popup offering two WeChat share targets for a single web page. The constructor stores the
 * owning WeixinShareBaseActivity together with the url, title and content, inflates
 * R.layout.alert_share_layout and wires both share buttons to itemsOnClick. That listener closes
 * the popup and hands the stored values to the activity's getShareParams, with either the Wechat
 * or the WechatMoments platform name and Platform.SHARE_WEBPAGE. A touch released above the panel
 * also closes the popup.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renlario.im.R;

public class KG_SharePopupWindow extends PopupWindow
{
    /**
     * The activity that builds the share request; the click handler calls back into it instead of
     * sharing from this class.
     */
    private WeixinShareBaseActivity activity;
    private View mMenuView;
    private String titleString;
    private String contentString;
    private String url;

    private ImageView btn_cancel;
    private TextView btnShare, btnShareCircle;

    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    public KG_SharePopupWindow(final WeixinShareBaseActivity context, String myurl,
            String title, String content)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity = context;
        url = myurl;
        titleString = title;
        contentString = content;
        // 获取自定义布局文件的视图
        mMenuView = inflater.inflate(R.layout.alert_share_layout, null);
        btnShare = (TextView) mMenuView.findViewById(R.id.share_friend);
        btnShareCircle = (TextView) mMenuView.findViewById(R.id.share_friend_cricle);

        // itemsOnClick is a field initializer, which Java runs after super(context) and before the
        // rest of this constructor, so it is already set when attached here.
        btnShare.setOnClickListener(itemsOnClick);
        btnShareCircle.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The popup closes only on ACTION_UP when the finger is above the top of
                // pop_layout. For example, with the panel top at 800, a release at y 300 dismisses
                // and one at 900 does not. Returning true consumes every touch on this view.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (y < height)
                    {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The popup is dismissed before the share call whichever button was pressed; any other
            // view id only dismisses.
            dismiss();
            switch (v.getId())
            {
            case R.id.share_friend:
                activity.getShareParams(Wechat.NAME, Platform.SHARE_WEBPAGE,titleString,contentString,url);
                break;
            case R.id.share_friend_cricle:
                activity.getShareParams(WechatMoments.NAME, Platform.SHARE_WEBPAGE,titleString,contentString,url);
                break;
            default:
                break;
            }
        }

    };
}
