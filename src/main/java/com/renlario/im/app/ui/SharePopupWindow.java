/*
 * Bottom popup that offers share targets for one piece of content and forwards the chosen target
 * to the owning ShareBaseActivity's share methods. The constructors store the content, inflate
 * share_layout and attach one shared click listener to each target view. They also set a
 * half-transparent background and a touch handler that closes the popup on taps outside it. A
 * click dismisses the popup, then shares to WeChat friends, WeChat Moments or QZone, or saves the
 * bitmap to the gallery. When a ruleCode was given, the two WeChat targets also call addIntegral,
 * which shows the server's desc text in a toast.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renlario.im.R;
import com.torvalio.image.ImageInfoAction;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.ui.ShareBaseActivity;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.utils.Utils;

public class SharePopupWindow extends PopupWindow {
	private View mMenuView;
	private LinearLayout share_01, share_02, share_03, share_04, share_05,
			share_06;
	private int sharetype;
	private String title, text, imageUrl, url;
    private String titleUrl;
    private Bitmap bitmap;
    /**
     * The owning activity; all sharing, toasts and storage checks go through it.
     */
    private ShareBaseActivity activity;
    /**
     * Only the second constructor sets this field; while it is null or empty, WeChat shares skip
     * addIntegral.
     */
    private String ruleCode;
	@SuppressWarnings("deprecation")
	public SharePopupWindow(ShareBaseActivity context, int sharetype, String title,String titleUrl, String text, String imageUrl, String url,Bitmap bitmap) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
		this.sharetype = sharetype;
		this.imageUrl = imageUrl;
        this.bitmap=bitmap;
		// For image shares the text fields stay null. A WeChat share then falls back to the app
		// name as its title, and a QZone share passes nulls.
		if (sharetype != Platform.SHARE_IMAGE) {
			this.title = title;
            this.titleUrl=titleUrl;
			this.text = text;
			this.url = url;
		}
		mMenuView = inflater.inflate(R.layout.share_layout, null);
		share_01 = (LinearLayout) mMenuView.findViewById(R.id.share_01);
		share_02 = (LinearLayout) mMenuView.findViewById(R.id.share_02);
		share_04 = (LinearLayout) mMenuView.findViewById(R.id.share_04);
        share_06 = (LinearLayout) mMenuView.findViewById(R.id.share_06);

		// Listeners are attached only to share_01, share_02, share_04 and share_06.
		share_01.setOnClickListener(itemsOnClick);
		share_02.setOnClickListener(itemsOnClick);
		share_04.setOnClickListener(itemsOnClick);
        share_06.setOnClickListener(itemsOnClick);
        // The save target shows only for an image share that has a bitmap. INVISIBLE still keeps
        // its space in the layout, unlike GONE.
        if(sharetype == Platform.SHARE_IMAGE && bitmap!=null){
            share_06.setVisibility(View.VISIBLE);
        }else{
            share_06.setVisibility(View.INVISIBLE);
        }

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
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
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Releasing a touch above the top edge of pop_layout closes the popup. With that
				// top at 800 px, lifting at y=300 dismisses it, while lifting at y=900 leaves it
				// open. Returning true consumes every touch on the root view.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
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
     * Same setup as the first constructor, plus ruleCode and the application, user info and
     * PaintApi that addIntegral needs. Only this constructor makes those fields non-null, matching
     * the only case in which addIntegral is called.
     */
    public SharePopupWindow(ShareBaseActivity context, int sharetype, String title,String titleUrl, String text, String imageUrl, String url,Bitmap bitmap, String ruleCode) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
        this.sharetype = sharetype;
        this.imageUrl = imageUrl;
        this.bitmap=bitmap;
        this.ruleCode = ruleCode;
        if (sharetype != Platform.SHARE_IMAGE) {
            this.title = title;
            this.titleUrl=titleUrl;
            this.text = text;
            this.url = url;
        }
        application = (MyApplication) context.getApplication();
        userInfoVo = application.getUserInfoVo();
        api = new PaintApi();

        mMenuView = inflater.inflate(R.layout.share_layout, null);
        share_01 = (LinearLayout) mMenuView.findViewById(R.id.share_01);
        share_02 = (LinearLayout) mMenuView.findViewById(R.id.share_02);
        share_04 = (LinearLayout) mMenuView.findViewById(R.id.share_04);
        share_06 = (LinearLayout) mMenuView.findViewById(R.id.share_06);

        share_01.setOnClickListener(itemsOnClick);
        share_02.setOnClickListener(itemsOnClick);
        share_04.setOnClickListener(itemsOnClick);
        share_06.setOnClickListener(itemsOnClick);
        if(sharetype == Platform.SHARE_IMAGE && bitmap!=null){
            share_06.setVisibility(View.VISIBLE);
        }else{
            share_06.setVisibility(View.INVISIBLE);
        }

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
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
        mMenuView.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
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
	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		// The popup is dismissed first, then the view id is dispatched. The share_04 and share_06
		// branches never call addIntegral.
		public void onClick(View v) {
			dismiss();
			switch (v.getId()) {
			case R.id.share_01:
				activity.ShareToWechat(Wechat.NAME, 
						sharetype, title, text, imageUrl, url);
                if(!TextUtils.isEmpty(ruleCode)){
                    addIntegral();
                }
				break;
			case R.id.share_02:
                // Moments gets the text as its title when no title was given; this also overwrites
                // the stored title field.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(text)) {
                    title = text;
                }
                activity.ShareToWechat(WechatMoments.NAME, sharetype, title, text,
                                imageUrl, url);
                if(!TextUtils.isEmpty(ruleCode)){
                    addIntegral();
                }
				break;
			case R.id.share_04:
				activity.ShareToTencent(QZone.NAME,title, titleUrl, text, imageUrl);
				break;
            case R.id.share_06:
               saveBitmap(bitmap);
                break;
			default:
				break;
			}
		}
	};

    private void saveBitmap(Bitmap drawable) {
        // Nothing happens, not even a toast, when activity.checkSdcard() returns false.
        if(activity.checkSdcard()){
            if (drawable == null) {
                activity.showToast("保存失败!");
            } else {
                // Images go into a chatImg folder beside the external cache directory. A failed
                // mkdirs only shows a toast, and the write is still attempted.
                File folder = new File(
                        Utils.getExternalCacheDir(activity).getParentFile(),
                        "chatImg");
                if (!folder.exists()) {
                    if (!folder.mkdirs())
                        activity.showToast("创建目录失败!");
                }
                // The file name comes from ImageInfoAction.getPhotoFileName(); FileOutputStream
                // overwrites any existing file with that name.
                String photoFileName = ImageInfoAction.getPhotoFileName();
                File file= new File(folder,photoFileName);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    // The stream is closed before the result is checked. A false result from
                    // compress shows the failure toast, and any exception shows it too.
                    boolean flag = drawable.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    if (flag) {
                        Toast.makeText(activity, "保存成功:" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                        // After a successful save, the file is also inserted into the media store
                        // under a 14-digit yyyyMMddHHmmss title. A media-scan broadcast is then
                        // sent for the returned URI string.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date date = new Date();
                        String timeStamp = sdf.format(date);
                        String imageUri= MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), timeStamp, null);
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ imageUri)));
                    } else {
                        activity.showToast("保存失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.showToast("保存失败");
                }
            }
        }
    }

	private MyApplication application;
	private UserInfoVo userInfoVo;
	private PaintApi api;
	/**
	 * Sends the user's uid and ruleCode to the server. On success, if ErrorCode.isError reports no
	 * error, the response's desc field is shown as a short toast when it is non-empty. Failures
	 * reach only the superclass handler.
	 */
	public void addIntegral() {
		api.addIntegralAction(activity, userInfoVo.getUid(),
				ruleCode, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!ErrorCode.isError(activity, t)) {

							String desc = ErrorCode.getDataEx(null, t, "desc");
							if (!TextUtils.isEmpty(desc)) {
								Toast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}
	PanLvApi.ClientAjaxCallback callBack = new PanLvApi.ClientAjaxCallback() {

		@Override
		public void onSuccess(String t) {
			if (ErrorCode.isError(activity, t)) {
			}

		}
		@Override
		public void onFailure(Throwable t, String strMsg) {
		}

	};
}
