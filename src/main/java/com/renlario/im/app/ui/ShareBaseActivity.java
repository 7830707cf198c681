/*
 * Base activity that sets up ShareSDK, prepares a local fallback image, and builds share
 * parameters for several platforms. onCreate starts the SDK and starts a thread that writes the
 * launcher icon to disk. That thread records the icon's path in the static TEST_IMAGE, which the
 * share methods use whenever no image URL is given. Each share method registers this activity as
 * the platform listener. onComplete, onError and onCancel wrap the outcome in a Message with a
 * code in arg1 and route it through UIHandler to handleMessage, which shows a toast; onDestroy
 * stops the SDK.
 */
package com.renlario.im.app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.mob.tools.utils.UIHandler;
import com.renlario.im.R;
import com.renlario.im.service.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * 分享基类
 */
public class ShareBaseActivity extends BaseActivity implements
		PlatformActionListener, Handler.Callback {
	/**
	 * Static, so one path is shared by every instance; initImagePath sets it, and sets it back to
	 * null when writing the image fails.
	 */
	public static String TEST_IMAGE;
	public static final String FILE_NAME = "/share_qimingxingyry.jpg";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(50000);
		ShareSDK.setReadTimeout(100000);
		// The image is written off the main thread so that onCreate does not wait on disk I/O.
		new Thread() {
			public void run() {
				initImagePath();
			}
		}.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出的时候需要执行这个清除操作
		ShareSDK.stopSDK();
	}
	/**
	 * 初始化分享图标
	 */
	public void initImagePath() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				// 判断sd卡是否挂载，当sd卡存在的时候，选择使用sd卡
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				// 当sd卡不存在的时候选择使用应用下的files目录
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}
			File file1 = new File(TEST_IMAGE);
			// An existing file is reused as it is: the method returns early, and TEST_IMAGE
			// already holds that file's path. Only a missing file is created and filled.
			if (!file1.exists()) {
				file1.createNewFile();
			} else {
				return;
			}
			// The launcher icon is encoded as a JPEG at quality 100 into the newly created file.
			Bitmap pic = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			FileOutputStream fos = new FileOutputStream(file1);
			pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Throwable t) {
			t.printStackTrace();
			// On any failure the partly written file is removed and the path is cleared, so later
			// share calls pass a null image path.
			if (TEST_IMAGE != null) {
				new File(TEST_IMAGE).delete();
			}
			TEST_IMAGE = null;
		}
	}

	/**
	 * 分享
	 * 
	 * 微信
	 * 
	 * @param platfrom
	 *            平台名称
	 * @param sharetype
	 *            分享类型 2:图片，4：链接
	 * @param title
	 *            分享标题
	 * @param text
	 *            分享内容
	 * @param imgUrl
	 *            图片网络地址
	 * @param url
	 *            网页链接
	 */
	public void ShareToWechat(String platfrom, int sharetype, String title,
			String text, String imgUrl, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(sharetype);

		// A missing title falls back to the app name, while text is set only when it is non-empty.
		if (TextUtils.isEmpty(title)) {
			sp.setTitle(getResources().getString(R.string.app_name));
		} else {
			sp.setTitle(title);
		}

		if (!TextUtils.isEmpty(text)) {
			sp.setText(text);
		}
		Platform plat = ShareSDK.getPlatform(platfrom);

		// Image shares carry only imgUrl. Webpage shares use imgUrl if one is given, else the
		// local TEST_IMAGE, plus the link; for example, SHARE_WEBPAGE with an empty imgUrl sends
		// TEST_IMAGE and url. Any other share type gets neither an image nor a link.
		if (sharetype == Platform.SHARE_IMAGE) {
			sp.setImageUrl(imgUrl);
		} else {
			if (sharetype == Platform.SHARE_WEBPAGE) {
				if (!TextUtils.isEmpty(imgUrl)) {
					sp.setImageUrl(imgUrl);
				} else {
					sp.setImagePath(TEST_IMAGE);
				}
				sp.setUrl(url);
			}
		}
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

	/**
	 * 分享
	 * 
	 * 腾讯
	 * 
	 * @param platfrom
	 *            平台名称
	 * @param title
	 *            分享标题
	 * @param titleUrl
	 *            标题链接
	 * @param text
	 *            分享内容
	 * @param imageUrl
	 *            图片网络地址
	 */
	public void ShareToTencent(String platfrom, String title, String titleUrl,
			String text, String imageUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Title, title link and text are passed through unchecked, so null values reach the SDK
		// unchanged; the site name is the app name.
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl);
		sp.setText(text);
		if (TextUtils.isEmpty(imageUrl)) {
			sp.setImagePath(TEST_IMAGE);
		} else {
			sp.setImageUrl(imageUrl);
		}
		sp.setSite(getResources().getString(R.string.app_name));
		sp.setSiteUrl("http://www.share-site.example");

		Platform plat = ShareSDK.getPlatform(platfrom);
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}
	/**
	 * 分享
	 * 新浪
	 * @param url
	 *            网页链接
	 * @param text
	 *            分享内容
	 * @param imageUrl
	 *            图片网络地址
	 */
	public void ShareToSina(String url, String text, String imageUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		if(TextUtils.isEmpty(text)){
			text = getResources().getString(R.string.app_name);
		}
		// An empty text first becomes the app name. The link is then appended straight after the
		// text with no separator, so text "Hi" and url "u" give "Hiu".
		if(!TextUtils.isEmpty(url)){
			text = new StringBuilder(text).append(url).toString();
		}
		sp.setText(text);
		if (TextUtils.isEmpty(imageUrl)) {
			sp.setImagePath(TEST_IMAGE);
		} else {
			sp.setImageUrl(imageUrl);
		}
		// This method always targets the SinaWeibo platform, whatever the caller shares.
		Platform qzone = ShareSDK.getPlatform(SinaWeibo.NAME);
		qzone.setPlatformActionListener(this);
		qzone.share(sp);
	}

	public boolean handleMessage(Message msg) {
		String text;
		Logger.v("xdyLog.Show", "msg:" + msg);

		// arg1 carries the outcome code set by the listener callbacks: 1 is completed, 2 is error,
		// 3 is cancelled. Any other value shows nothing.
		switch (msg.arg1) {
		case 1: {

			// 成功
			text = getString(R.string.share_completed);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
			break;
		case 2: {
			// 失败
			text = getString(R.string.share_failed);
			// For errors, obj holds the Throwable. Its simple class name selects the
			// client-unavailable message for the two named WeChat exceptions; every other error
			// shows the generic failure text.
			if ("WechatClientNotExistException".equals(msg.obj.getClass()
					.getSimpleName())) {
				text = getString(R.string.wechat_client_inavailable);
			} else if ("WechatTimelineNotSupportedException"
					.equals(msg.obj.getClass().getSimpleName())) {
				text = getString(R.string.wechat_client_inavailable);
			}
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
			break;
		case 3: {
			// 取消
			text = getString(R.string.share_canceled);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
			break;
		}

		return false;
	}

	public void onCancel(Platform platform, int action) {
		// 取消
		Logger.v("xdyLog.Rev", "分享取消");
		// Cancel and complete put the Platform in obj; only onError puts the Throwable there, and
		// the error branch of handleMessage depends on that.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// 成功
		Logger.v("xdyLog.Rev", "分享成功");
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		// 失败
		Logger.v("xdyLog.Rev", "分享错误");
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}
}
