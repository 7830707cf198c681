/*
 * Composes and posts a notice made of text plus up to 8 picked photos. Tapping the right title
 * button checks the text and then either posts it straight away or starts a chain of photo
 * uploads. In that chain, each finished upload stores its URL and starts the next upload from the
 * listener. After the last photo, the listener builds an HTML body with one img tag per uploaded
 * photo and posts it. The shared callback shows a wait dialog that cannot be cancelled, and it
 * closes the screen only when the server answers 1.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.renlario.im.R;
import com.renlario.im.adapter.PhotoInfoAdapter;
import com.renlario.im.app.action.UploadAction;
import com.renlario.im.app.api.BaseClientAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.photo.bean.PhotoInfo;
import com.torvalio.common.ToastUtil;
import com.renlario.im.service.Logger;

import net.tsz.afinal.annotation.view.ViewInject;

public class GovWriteActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener
{
	private static final String TAG = "GovWriteActivity";
	@ViewInject(id = R.id.grdvw_add_pic)
	private GridView grdvw_add_pic;

	@ViewInject(id = R.id.edit_talk_content)
	private EditText edit_talk_content;
	/**
	 * Holds the picked photos; items whose getResId() is 0 are treated as photos to upload, and an
	 * item with a nonzero resource id ends the upload run.
	 */
	private PhotoInfoAdapter adapter_talk_pics;
	private UploadAction uploadAction;
	/**
	 * Index of the photo currently being uploaded.
	 */
	private int count = 0;

	@ViewInject(id = R.id.rdgrp_needreback)
	private RadioGroup rdgrp_needreback;

	/**
	 * Sent to the server as 1 or 0; it follows the radio group through onCheckedChanged.
	 */
	private boolean isNeedRack = false;

	private BusinessApi api;
	private BaseClientAjaxCallback callback;

	/**
	 * Notice type sent with every post; it defaults to "3" unless the launching intent carries a
	 * GovType extra, as go() always does.
	 */
	private String infoType = "3";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gov_write);
		baseInit();
	}

	@Override
	protected void baseInit()
	{
		super.baseInit();
		setTitleContent("发通知");
		setTitleRight("发布");
		setBtnBack();
		Intent intent = getIntent();
		if (intent.hasExtra("GovType"))
		{
			infoType = intent.getStringExtra("GovType");
		}

		rdgrp_needreback.setOnCheckedChangeListener(this);

		// 每行四张图片的宽度
		Resources r = getResources();
		// Fits four cells per row: for example, a 1080 px screen with a 30 px margin and 10 px
		// gaps gives (1080 - 60 - 30) / 4 = 247 px.
		int itemWidth = (r.getDisplayMetrics().widthPixels
				- r.getDimensionPixelOffset(R.dimen.notice_write_margin_left)
				* 2 - r.getDimensionPixelOffset(R.dimen.notice_write_pics_spaces)
				* 3) / 4;
		adapter_talk_pics = new PhotoInfoAdapter(this, itemWidth);

		adapter_talk_pics.setMaxNum(8);
		adapter_talk_pics.setVisualDel(true);
		grdvw_add_pic.setAdapter(adapter_talk_pics);
		grdvw_add_pic.setOnItemClickListener(adapter_talk_pics);

		uploadAction = new UploadAction(this);
		uploadAction.setListener(new UploadAction.IUploadListener()
		{

			@Override
			public void onUpload(int cnt, String fileName)
			{
				// cnt is the index of the photo whose upload just ended; its returned file name
				// becomes that item's URL.
				PhotoInfo phThis = adapter_talk_pics.getItem(cnt);
				phThis.setPhotoUrl((fileName));

				PhotoInfo phTemp = adapter_talk_pics
						.getItem(cnt + 1);
				// The chain is finished when there is no next item or the next item is not a
				// photo; only then is the notice posted.
				if (phTemp == null || phTemp.getResId() != 0)
				{
					getWaitDialog().dismiss();

					StringBuilder builder = new StringBuilder();
					builder.append(edit_talk_content.getText().toString());
					int size = adapter_talk_pics.getCount();
					if (size > 0)
					{
						// For the text "Hi" with two uploaded photos, the body becomes
						// "Hi<br/><img src="u1" alt="" /><br/><img src="u2" alt="" />".
						for (int i = 0; i < size; i++)
						{
							PhotoInfo info = adapter_talk_pics
									.getItem(i);
							if (info.getResId() == 0)
							{
								builder.append(String.format("<br/><img src=\"%s\" alt=\"\" />", info.getPhotoUrl()));
							}
						}
					}
					Logger.i(TAG, builder.toString());

					// 通知发布
					api.addGovernmentNotice(
							null,
							isNeedRack ? 1 : 0,
							"1",
							null,
							infoType, edit_talk_content.getText().toString(), null,
							builder.toString(),
							callback);
					return;
				}

				// 上传下一张图片
				count = cnt + 1;
				uploadAction.uploadBitmap(count, phTemp.getPath_absolute(),
						640, 853);

			}

			@Override
			public void onBigUpload(int successCount, String fileName)
			{

			}
		});

		api = new BusinessApi();
		// Shared by both posting paths, so the dialog handling and the success check are the same
		// with or without photos.
		callback = new BaseClientAjaxCallback(this, true)
		{
			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
			}

			@Override
			public void onStart()
			{
				super.onStart();
				getWaitDialog().setCancelable(false);
				getWaitDialog().setMessage("正在发布，请稍候。。。");
				getWaitDialog().show();
			}

			@Override
			public void onFinish(String t)
			{
				getWaitDialog().dismiss();
				try
				{
					// The response body is read as an integer, and only 1 counts as success. A
					// body that is not a number throws, which is caught here, and the screen stays
					// open without a toast.
					if (Integer.parseInt(t) == 1)
					{
						ToastUtil.showLongTime(GovWriteActivity.this, "发送成功！");
						finish();
					}
					else
					{
						ToastUtil.showLongTime(GovWriteActivity.this, "发送失败！");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		if (checkedId == R.id.rdbtn_needreback)
		{
			isNeedRack = true;
		}
		else
		{
			isNeedRack = false;
		}
	}

	@Override
	protected void titleBtnRight()
	{
		super.titleBtnRight();

		String str_edit_talk_content = edit_talk_content.getText().toString();
		if (TextUtils.isEmpty(str_edit_talk_content))
		{
			showToast("内容不能为空!");
			return;
		}

		// With fewer than two adapter items nothing is uploaded, and the plain text is sent as
		// both the content and the body.
		if (adapter_talk_pics.getCount() < 2)
		{
			api.addGovernmentNotice(
					null,
					isNeedRack ? 1 : 0,
					"1",
					null,
					infoType, edit_talk_content.getText().toString(), null,
					edit_talk_content.getText().toString(), callback);
			return;
		}

		// 从第一张开始上传
		count = 0;
		// Upload starts at index 0; every later photo is started from onUpload.
		PhotoInfo photoInfo = adapter_talk_pics.getItem(count);
		uploadAction.uploadBitmap(count, photoInfo.getPath_absolute(), 640, 853);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		adapter_talk_pics.onActivityResult(requestCode, resultCode, data);
	}

	public static void go(Context context, String type)
	{
		Intent intent = new Intent(context, GovWriteActivity.class);
		intent.putExtra("GovType", type);
		context.startActivity(intent);
	}
}
