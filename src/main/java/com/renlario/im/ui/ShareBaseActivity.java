/*
 * Base activity that shares content through ShareSDK for subclasses. ShareToWechat builds the
 * share parameters, looks up the platform by name and attaches a listener before calling share.
 * The listener turns each outcome into a Message, with arg1 1 for complete, 2 for error and 3 for
 * cancel, and posts it through UIHandler back to this activity. handleMessage then shows the
 * matching toast. ShareToTencent reuses the same path as a webpage share.
 */
package com.renlario.im.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.utils.UIHandler;
import com.renlario.im.Logger;
import com.renlario.im.R;

import java.util.HashMap;

/** 封装一些公共分享方法，提供其他界面继承 */
public class ShareBaseActivity extends BaseActivity implements Handler.Callback {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 点击分享
	 * 
	 * <li>shareType：2是图片，4是图文信息(带url)，8是文件</li>
	 * <li>subURL 链接地址，shareType为8时为文件路径</li>
	 **/
	public void ShareToWechat(String share, int shareType, String title,
			String content, String imgUrl, String subURL) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(shareType);
		// An empty title falls back to the app name. Empty content leaves the text unset.
		if (TextUtils.isEmpty(title)) {
			sp.setTitle(getResources().getString(R.string.app_name));
		} else {
			sp.setTitle(title);
		}
		if (!TextUtils.isEmpty(content)) {
			sp.setText(content);
		}

		// share is the platform name given to ShareSDK.getPlatform.
		Platform plf = ShareSDK.getPlatform(share);
		// SHARE_IMAGE sends imgUrl as is. SHARE_WEBPAGE links subURL, with the launcher icon when
		// imgUrl is empty. Type 8 treats subURL as a file path. Other types attach no media.
		if (shareType == Platform.SHARE_IMAGE) {
			sp.setImageUrl(imgUrl);
		} else if (shareType == Platform.SHARE_WEBPAGE) {
			if (!TextUtils.isEmpty(imgUrl)) {
				sp.setImageUrl(imgUrl);
			} else {
				sp.setImageData(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.ic_launcher));
			}
			sp.setUrl(subURL);
		} else if (shareType == 8) {
			sp.setFilePath(subURL);
		}

		// The callbacks do not touch the UI themselves. They forward to handleMessage through
		// UIHandler, and that is where the toasts are shown.
		plf.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				// 失败的回调，platform:平台对象，action:表示当前的动作，throwable:异常信息
				throwable.printStackTrace();
				Logger.v("xdyLog.Rev", "分享错误");
				Message msg = new Message();
				// arg1 picks the toast case, arg2 carries the action, and obj holds the throwable
				// so handleMessage can check its class.
				msg.arg1 = 2;
				msg.arg2 = action;
				msg.obj = throwable;
				UIHandler.sendMessage(msg, ShareBaseActivity.this);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
				// 成功的回调
				Logger.v("xdyLog.Rev", "分享成功");
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = action;
				msg.obj = platform;
				UIHandler.sendMessage(msg, ShareBaseActivity.this);

			}

			@Override
			public void onCancel(Platform platform, int action) {
				// 取消的回调
				Logger.v("xdyLog.Rev", "分享取消");
				Message msg = new Message();
				msg.arg1 = 3;
				msg.arg2 = action;
				msg.obj = platform;
				UIHandler.sendMessage(msg, ShareBaseActivity.this);
			}
		});

		// 执行分享
		plf.share(sp);
	}

	/** QZone (older screens' share popup): text and image with the title linking titleUrl. */
	public void ShareToTencent(String share, String title, String titleUrl, String text, String imageUrl) {
		// Maps text to content and titleUrl to the link, with imageUrl following the webpage rule:
		// it is used if present, otherwise the launcher icon.
		ShareToWechat(share, Platform.SHARE_WEBPAGE, title, text, imageUrl, titleUrl);
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.arg1) {
		case 1: {
			Toast.makeText(ShareBaseActivity.this,
					getString(R.string.share_completed), Toast.LENGTH_LONG)
					.show();
		}
			break;
		case 2: {
			// 失败
			String expName = msg.obj.getClass().getSimpleName();
			String failed = getString(R.string.share_failed);
			if ("WechatClientNotExistException".equals(expName)) {
				failed = getString(R.string.wechat_client_inavailable);
				// 微信朋友圈不支持
			} else if ("WechatTimelineNotSupportedException".equals(expName)) {
				failed = getString(R.string.wechat_client_inavailable);
			}
			Toast.makeText(ShareBaseActivity.this, failed, Toast.LENGTH_LONG)
					.show();
		}
			break;
		case 3: {
			Toast.makeText(ShareBaseActivity.this,
					getString(R.string.share_canceled), Toast.LENGTH_LONG)
					.show();
		}
			break;
		}
		// Returns false for every message. An arg1 outside 1 to 3 shows nothing.
		return false;
	}

}
