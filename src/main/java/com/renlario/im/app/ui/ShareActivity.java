/*
 * Shows one ranking entry passed in the intent and lets the user share a picture of it. Tapping
 * share opens a four-choice dialog; each sharing choice captures the share_content view, centres
 * it on a background frame and uploads the result through AlbumApi. The returned photoUrl then
 * goes, by a type code, to a friend-circle post with user text (1), a ShareSDK image share to a
 * Wechat friend (2) or to Wechat Moments (3). ShareSDK callbacks are forwarded through UIHandler
 * to handleMessage, which shows the outcome as a toast.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.mob.tools.utils.UIHandler;
import com.renlario.im.R;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.vo.RankingVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class ShareActivity extends BaseActivity implements View.OnClickListener,
		PlatformActionListener, Handler.Callback {

	/**
	 * Path of a local JPEG set by the background thread in initImagePath; it is left null if that
	 * preparation fails.
	 */
	public static String TEST_IMAGE;

	public static final int outWidth = 640;

	public static final int outHeight = 853;
	/** 返回 */
	@ViewInject(id = R.id.btn_back)
	private ImageView btnBack;

	/** 分享 */
	@ViewInject(id = R.id.btn_share)
	private ImageView btnShare;

	/**
	 * The view whose drawing cache becomes the shared image when a sharing choice is made.
	 */
	@ViewInject(id = R.id.share_content)
	private View shareitle;

	@ViewInject(id = R.id.share_btns)
	private View viewBtns;

	/** 头像 */
	@ViewInject(id = R.id.share_head)
	private ImageView imgHead;

	/** 名字 */
	@ViewInject(id = R.id.share_name)
	private TextView txtName;

	/** 歌名 */
	@ViewInject(id = R.id.share_song)
	private TextView txtSong;

	/** 试听人数 */
	@ViewInject(id = R.id.audition_num)
	private TextView txtAudition;

	/** 点赞人数 */
	@ViewInject(id = R.id.praise_num)
	private TextView txtPraise;

	/** 评论条数 */
	@ViewInject(id = R.id.discuss_num)
	private TextView txtDiscuss;

	/** 排名 */
	@ViewInject(id = R.id.img_ranking)
	private TextView imgRank;

	@ViewInject(id = R.id.txt_share1)
	private TextView txtShare1;

	/** 评语 */
	@ViewInject(id = R.id.txt_share2)
	private TextView txtShare2;

	/**
	 * Last text the user typed for a friend-circle post.
	 */
	private String shareString = null;
	private AlbumApi albumApi = new AlbumApi();

	/**
	 * URL returned by the last successful upload, handed to the chosen share target.
	 */
	private String photoUrl = null;
	final private static String FILE_NAME = "/share_qimingxingyry.jpg";

	private FinalBitmap fBitmap;
	private RankingVo rankingVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kg_share_layout);
		// A missing or wrongly typed "data" extra throws in the cast or in initData; it is only
		// logged, leaving the card unfilled while the rest of onCreate still runs.
		try {
			rankingVo = (RankingVo) getIntent().getSerializableExtra("data");
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ShareSDK is set up here and stopped in onDestroy, so it is active for the whole life of
		// the screen.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(50000);
		ShareSDK.setReadTimeout(100000);
		// The image file is prepared off the main thread because it may decode and write a bitmap
		// to storage.
		new Thread() {
			public void run() {
				initImagePath();
			};
		}.start();

		btnShare.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	private void initData() {
		fBitmap = FinalBitmap.create(this);
		// An empty picture URL falls back to the launcher icon instead of loading through
		// FinalBitmap.
		if (TextUtils.isEmpty(rankingVo.getPicUrl())) {
			imgHead.setImageResource(R.drawable.ic_launcher);
		} else {
			fBitmap.display(imgHead, rankingVo.getPicUrl());
		}
		txtName.setText(rankingVo.getTrueName());
		txtSong.setText(rankingVo.getSongName());
		txtAudition.setText(rankingVo.getAuditionNum() + "人试听");
		txtDiscuss.setText(rankingVo.getDiscussNum() + "条评论");
		txtPraise.setText(rankingVo.getPraiseNum() + "个点赞");
		txtShare1.setText(rankingVo.getShare1());
		txtShare2.setText(rankingVo.getShare2());
		// Ranks 1 to 3 get their own drawables with no text; any other rank uses a common
		// background with the number written on it, so rank 7 shows "7".
		if (rankingVo.getSort() == 1) {
			imgRank.setBackgroundResource(R.drawable.u603);
		} else if (rankingVo.getSort() == 2) {
			imgRank.setBackgroundResource(R.drawable.u605);
		} else if (rankingVo.getSort() == 3) {
			imgRank.setBackgroundResource(R.drawable.u607);
		} else {
			imgRank.setBackgroundResource(R.drawable.rank);
			imgRank.setText(rankingVo.getSort() + "");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	private void initImagePath() {
		try {
			// External storage is used only when it is mounted and its directory exists; otherwise
			// the file goes under the app's private files directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}
			File file = new File(TEST_IMAGE);
			// The file is written once: an existing file is kept as is, else it is created and
			// filled with the launcher icon as a JPEG at quality 100.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}

		} catch (Throwable t) {
			// Any failure removes a partly written file and clears TEST_IMAGE, so later code sees
			// null rather than a broken path.
			t.printStackTrace();
			if (TEST_IMAGE != null) {
				new File(TEST_IMAGE).delete();
			}
			TEST_IMAGE = null;
		}
	}

	@SuppressLint("NewApi")
	public void onClick_CaptureScreen(View view, String contentstring, int type) {
		// 开启绘图缓存
		view.setDrawingCacheEnabled(true);
		// 强制创建绘图缓存
		view.buildDrawingCache();
		// 获取绘图缓存中的Bitmap
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		// 与背景图拼接
		bitmap = cr(bitmap);
		// The drawing cache is switched off after the copy is composited; type is passed through
		// to pick the share target after upload.
		view.setDrawingCacheEnabled(false);
		uploadBitmap(bitmap, contentstring, type);
	}

	/**
	 * 拼接图片，将source居中画到背景图上
	 * 
	 * @param source
	 * @return
	 */
	private Bitmap cr(Bitmap source) {
		Bitmap frame = BitmapFactory.decodeResource(getResources(),
				R.drawable.u899);
		// 获得一个可变的BitMap
		if (!frame.isMutable()) {
			// Canvas needs a mutable bitmap, so an immutable decoded frame is copied into a
			// mutable ARGB_8888 one.
			frame = frame.copy(Bitmap.Config.ARGB_8888, true);
		}
		Paint paint = new Paint();
		// 获取绘图工具
		Canvas canvas = new Canvas(frame);

		// 获取两图的宽高
		int b_w = frame.getWidth();
		int b_h = frame.getHeight();
		int s_w = source.getWidth();
		int s_h = source.getHeight();
		// 居中的位置
		int left = (b_w - s_w) / 2;
		int top = (b_h - s_h) / 2;
		// 将图画到背景上
		canvas.drawBitmap(source, left, top, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return frame;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:
			share(shareitle);
			break;
		}
	}

	private void share(final View view) {
		super.titleBtnRight();
		String[] btnStrings = { "转载到动态", "发送给微信好友", "分享到微信朋友圈", "取消" };
		final DialogMultSelect dialogMultSelect = new DialogMultSelect(this,
				"选择操作", btnStrings);
		dialogMultSelect.show();
		// Buttons are wired by index in the order of btnStrings, so reordering that array changes
		// which action each label triggers.
		int index = 0;
		dialogMultSelect.getBtnButton(index).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						// The first choice asks for text in a second dialog; empty text keeps that
						// dialog open with a toast, and non-empty text is kept in shareString and
						// sent with type 1.
						final ClassGrowthShareInfo info = new ClassGrowthShareInfo(
								ShareActivity.this, null);
						info.show();

						info.getBtnCancle().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										info.dismiss();
									}
								});

						info.getBtnShare().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										shareString = info.getTextShare()
												.getText().toString();
										if (TextUtils.isEmpty(shareString)) {
											showToast("内容不能为空，请重新输入！");
											return;
										} else {
											info.dismiss();
											onClick_CaptureScreen(view, shareString, 1);
										}
									}
								});
					}
				});

		index++;
		dialogMultSelect.getBtnButton(index).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						try {
							// The second and third choices capture and upload with type 2 and type
							// 3 and no text; errors during capture are only logged.
							onClick_CaptureScreen(view, null, 2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		index++;
		dialogMultSelect.getBtnButton(index).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						try {
							onClick_CaptureScreen(view, null, 3);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		index++;
		dialogMultSelect.getBtnButton(index).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The last choice only closes the dialog.
						dialogMultSelect.dismiss();
					}
				});
	}

	private void getShareParams(String platfrom, String url) {
		// Builds an image share whose image is the uploaded URL; this activity receives the result
		// through its PlatformActionListener methods.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setTitle("来自点点学园");
		sp.setImageUrl(url);
		Platform plat = ShareSDK.getPlatform(platfrom);
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Each listener callback packs its outcome into a Message: arg1 is 3 for cancel, 1 for
		// complete and 2 for error, arg2 the action, obj the platform or the error. UIHandler then
		// delivers it to handleMessage on this Callback.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> result) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text;
		switch (msg.arg1) {
		case 1:
			// 成功
			text = getString(R.string.share_completed);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			break;
		case 2:
			// 失败
			text = getString(R.string.share_failed);
			// For errors obj holds the Throwable, and its simple class name selects the
			// client-unavailable text for the two named exceptions; any other error keeps the
			// generic failure text.
			if ("WechatClientNotExistException".equals(msg.obj.getClass()
					.getSimpleName())) {
				text = getString(R.string.wechat_client_inavailable);
			} else if ("WechatTimelineNotSupportedException".equals(msg.obj
					.getClass().getSimpleName())) {
				text = getString(R.string.wechat_client_inavailable);
			}
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			break;
		case 3:
			// 取消
			text = getString(R.string.share_canceled);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			break;
		}

		return false;
	}

	private void uploadBitmap(final Bitmap bitmap, final String contentstring, final int type) {

		// Without a network connection the method returns before touching the wait dialog or
		// calling the server.
		if (!NetworkUtils.haveInternet(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.toast_network),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// A null bitmap only shows a toast and closes the wait dialog if it is open.
		if (null == bitmap) {
			Toast.makeText(this, "相片不存在", Toast.LENGTH_SHORT).show();
			if (getWaitDialog().isShowing()) {
				getWaitDialog().dismiss();
			}
		} else {
			// The wait dialog opens in onStart and is closed on each success or failure path
			// below.
			albumApi.upload(getUserInfoVo().getUid(), "2", bitmap,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("正在上传图片，请稍等。");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// ErrorCode.getData extracts the payload; an empty payload or an empty
							// photoUrl is reported as a timeout. A type other than 1, 2 or 3
							// uploads but shares nothing.
							String data = ErrorCode
									.getData(getBaseContext(), t);
							if (TextUtils.isEmpty(data)) {
								getWaitDialog().dismiss();
								Toast.makeText(ShareActivity.this,
										"网络超时,请稍候再试", Toast.LENGTH_LONG).show();
							} else {
								getWaitDialog().dismiss();

								photoUrl = JSON.parseObject(data).getString(
										"photoUrl");
								if (!TextUtils.isEmpty(photoUrl)) {
									if(type == 1){
										addFirendCirCle(photoUrl, contentstring);
									}else if(type == 2){
										getShareParams(Wechat.NAME, photoUrl);
									}else if(type == 3){
										getShareParams(WechatMoments.NAME, photoUrl);
									}
								} else {
									Toast.makeText(ShareActivity.this,
											"网络超时,请稍候再试", Toast.LENGTH_LONG)
											.show();
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().dismiss();
							Toast.makeText(ShareActivity.this,
									"服务器响应错误:" + strMsg, Toast.LENGTH_LONG)
									.show();
						}
					});
		}
	}

	public void addFirendCirCle(String photoUrl, String contentstring) {
		NewBusinessApi busA = new NewBusinessApi();
		String type = "0";
		String s = "";
		// A null or empty text is sent as an empty string.
		if (TextUtils.isEmpty(contentstring)) {
			s = "";
		} else {
			s = contentstring;
		}
		busA.addFirendCircleAction(getUserInfoVo().getUid(), type, "1",
				getUserInfoVo().getSchoolId(), null, photoUrl, null, s,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在分享到亲子圈...");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().cancel();
						String data = ErrorCode
								.getData(getBaseContext(), t);
						String desc = ErrorCode.getDesc(t);
						// The payload is URL-decoded as UTF-8: an empty result or "[]" shows the
						// timeout toast, "1" shows the server's description or a default success
						// message, and anything else shows a failure message. An empty payload
						// only closes the wait dialog.
						if (!TextUtils.isEmpty(data)) {
							String revString = null;
							try {
								revString = URLDecoder.decode(data, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							if (TextUtils.isEmpty(revString)
									|| revString.equals("[]")) {
								Toast.makeText(ShareActivity.this, "网络超时,请稍候再试",
										Toast.LENGTH_LONG).show();
							} else {
								if (revString.equals("1")) {
									if (TextUtils.isEmpty(desc)) {
										showToast("分享成功!");
									} else {
										showToast(desc);
									}
								} else {
									showToast("发布失败!");
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
						Toast.makeText(ShareActivity.this,
								"网络超时,请稍候再试", Toast.LENGTH_LONG).show();
					}
				});

	}
}
