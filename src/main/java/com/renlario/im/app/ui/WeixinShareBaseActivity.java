/*
 * Shares a link card through a ShareSDK platform chosen by name, using the app's launcher icon as
 * the card's picture, and reports success or failure as a short toast; a cancel shows nothing.
 */
package com.renlario.im.app.ui;

import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.renlario.im.R;
import com.torvalio.common.ToastUtil;

import java.util.HashMap;

/** 微信分享基类: getShareParams shares a titled link to the given WeChat platform. */
public class WeixinShareBaseActivity extends BaseActivity implements PlatformActionListener {

	public void getShareParams(String platfrom, int shareType, String title, String text, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(shareType);
		sp.setTitle(title);
		sp.setText(text);
		sp.setUrl(url);
		// The launcher icon is decoded again on every call to serve as the card's image.
		sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
		Platform plat = ShareSDK.getPlatform(platfrom);
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// runOnUiThread posts the toast to the main thread, whichever thread the platform reports
		// on.
		runOnUiThread(() -> ToastUtil.showShortTime(this, "分享成功"));
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		runOnUiThread(() -> ToastUtil.showShortTime(this, "分享失败"));
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}
}
