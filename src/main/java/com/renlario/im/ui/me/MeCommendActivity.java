/*
 * Encodes the URL passed in the "qrcodeurl" intent extra as a QR code image, and lets the user
 * share that same URL as a web page from the title bar's right button. onCreate calls initData
 * last, and initData stores the URL in a field that titleBtnRight reads later.
 */
package com.renlario.im.ui.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;

import com.google.zxing.WriterException;
import com.torvalio.qrcode.encoding.EncodingHandler;
import com.torvalio.widget.AppShareDialog;
import com.renlario.im.R;
import com.renlario.im.ui.ShareBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 推荐给朋友，显示二维码并分享
 */
@ContentView(R.layout.mecommend_layout)
public class MeCommendActivity extends ShareBaseActivity {

	@ViewInject(R.id.image)
	private ImageView image;
	private String qrcodeurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.baseInit();
		initData();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setBtnBack();
		setTitleContent("推荐给朋友");
		setTitleRight("分享");
	}

	private void initData() {
		qrcodeurl = getIntent().getStringExtra("qrcodeurl");
		Bitmap qrCodeBitmap;
		try {
			// The code is encoded at a size of 400; if encoding throws, the stack trace is printed
			// and the image view is left empty.
			qrCodeBitmap = EncodingHandler.createQRCode(qrcodeurl, 400);
			image.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		AppShareDialog appShareDialog = new AppShareDialog();
		String picurl = qrcodeurl;
		// The same URL is passed both as the shared link and as the picture URL, with a fixed text
		// and null in the other slots.
		appShareDialog.show(this, Platform.SHARE_WEBPAGE, null, qrcodeurl,
				"轻松点一点，孩子的世界就在眼前。", null,
				picurl, null);
	}
}
