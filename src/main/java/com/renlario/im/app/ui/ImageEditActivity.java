/*
 * Shows one picked image in a square view with a five-item tool grid and sends the outcome of the
 * edit back to the activity that started this one. The image path and its position come in through
 * the intent. The mark, direction, crop and adjust tools start further activities through
 * ImageEditAction, whose onActivityResult handling reports back through the listener set here,
 * replacing the signs and possibly the image. Delete returns a delete command with the position.
 * The finish button renders the view to a file on a background task and returns the signs, the new
 * file path and the position.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.torvalio.widget.MarkAddViewGroup;
import com.renlario.im.R;
import com.renlario.im.app.action.ImageEditAction;
import com.renlario.im.command.AdapterUtil;
import com.renlario.im.command.BitmapUtil;
import com.torvalio.common.ToastUtil;
import com.renlario.im.vo.SignResultVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class ImageEditActivity extends BaseActivity {
	private ImageEditAction action;

	@ViewInject(id = R.id.imgvw_backgroud)
	private MarkAddViewGroup imgvw_backgroud;
	@ViewInject(id = R.id.grdvw_index)
	private GridView grdvw_index;
	private SimpleAdapter adapter_index;
	private List<Map<String, Object>> data_index;
	/**
	 * The current signs; each edit result replaces them as a whole, and they are sent back when
	 * finishing.
	 */
	private ArrayList<SignResultVo> signResultVos;
	private BuildAsync buildAsync;
	// 当前被编辑图片所处的位置
	private int pos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_edit);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		setTitleLeft("取消");
		setTitleRight("完成");
		setTitleContent("图片编辑器");

		Intent intent = getIntent();
		// The incoming "image_data" is a path string, while the result sent back by BuildAsync
		// reuses the same key for the signs list.
		String pathAbs = intent.getStringExtra("image_data");
		pos = intent.getIntExtra("image_pos", -1);
		ViewGroup.LayoutParams params = imgvw_backgroud.getLayoutParams();
		// The view is made square, with the screen width on both sides.
		params.width = getResources().getDisplayMetrics().widthPixels;
		params.height = params.width;
		imgvw_backgroud.setImageUri(pathAbs);
		imgvw_backgroud.setMoveSign(false);
		data_index = new ArrayList<Map<String, Object>>();
		// The order of these entries sets the grid positions that onItemClick switches on, so any
		// tool added or reordered here must be matched there.
		AdapterUtil.putData(R.drawable.mark_icon, "标签", data_index);
		AdapterUtil.putData(R.drawable.direction_icon, "方向", data_index);
		AdapterUtil.putData(R.drawable.cut_icon, "裁切", data_index);
		AdapterUtil.putData(R.drawable.adjust_icon, "调整", data_index);
		AdapterUtil.putData(R.drawable.delete_icon, "删除", data_index);

		signResultVos = new ArrayList<SignResultVo>();

		adapter_index = new SimpleAdapter(this, data_index,
				R.layout.adapter_image_edit, new String[] { "MSG", "ICON" },
				new int[] { R.id.name, R.id.icon });
		grdvw_index.setAdapter(adapter_index);

		action = new ImageEditAction(this);
		action.setImageEditListener(new ImageEditAction.IImageEditListener() {

			@Override
			public void onImageEditResult(int pos, String tempFile,
					ArrayList<SignResultVo> signViews) {
				// Replaces the signs rather than merging them; a null list leaves none, and a null
				// tempFile keeps the current image.
				signResultVos.clear();
				if (signViews != null)
					signResultVos.addAll(signViews);
				imgvw_backgroud.clearSignVo();
				imgvw_backgroud.addSignResultVo(signResultVos, 0);
				if (tempFile != null)
					imgvw_backgroud.setImageUri(tempFile);
			}
		});
		grdvw_index.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 判断图片是否加载完成
				if (imgvw_backgroud.isRunnableLoad()) {
					ToastUtil.showLongTime(ImageEditActivity.this,
							"正在加载图片，请稍候。。。");
				} else {
					switch (position) {
					case 0:
						// 标签
						action.startMarkActivity(imgvw_backgroud.getPath(),
								signResultVos);
						break;
					case 1:
						// 方向
						action.startOtherActivity(imgvw_backgroud.getPath(),
								signResultVos, ImageDirectionActivity.class);
						break;
					case 2:
						// 裁切
						action.startOtherActivity(imgvw_backgroud.getPath(),
								signResultVos, ImageCropActivity.class);
						break;
					case 3:
						// 调整
						action.startOtherActivity(imgvw_backgroud.getPath(),
								signResultVos, ImageAdjustActivity.class);
						break;
					case 4:
						// 删除
						Intent intent = new Intent();
						// Delete returns at once with no image; only the command and the position
						// go back.
						intent.putExtra("EDIT_COMMOND", ImageEditAction.EDIT_COMMOND_DELETE);
						intent.putExtra("image_pos", pos);
						ImageEditActivity.this.setResult(ImageEditAction.EDIT_RESULT, intent);
						ImageEditActivity.this.finish();
						break;
					default:
						break;
					}
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result from the tool activities is routed to ImageEditAction, which then calls
		// onImageEditResult.
		action.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void titleBtnLeft() {
		finish();
	}

	/**
	 * 右面控件操作
	 */
	@Override
	protected void titleBtnRight() {
		// 判断当前是否有要编辑的图片
		if (TextUtils.isEmpty(imgvw_backgroud.getPath())) {
			showToast("请先进行编辑图片");
		} else {
			// An AsyncTask can run only once, so a new one is made when none exists or the last
			// one has finished; while one is still running, the wait dialog is shown again instead
			// of starting a second build.
			if (buildAsync == null
					|| (buildAsync != null && buildAsync.getStatus() == AsyncTask.Status.FINISHED)) {
				buildAsync = new BuildAsync();
				buildAsync.execute();
			} else {
				getWaitDialog().show();
			}
		}
	}

	/**
	 * 生成图片操作
	 */
	private class BuildAsync extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getWaitDialog().setMessage("正在处理中。。。");
			getWaitDialog().setCancelable(false);
			getWaitDialog().show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Renders the view as it currently looks into a bitmap and saves it; the path is read
			// from the map that saveBitmap returns, under the "PATH" key.
			Bitmap bitmap = BitmapUtil.viewToBitmap(imgvw_backgroud);
			return BitmapUtil.saveBitmap(bitmap, ImageEditActivity.this).get("PATH");
		}

		@Override
		protected void onPostExecute(String result) {

			// The result goes back under EDIT_RESULT with the other-edit command, carrying the
			// signs, the saved path and the original position.
			Intent intent = new Intent();
			intent.putExtra("EDIT_COMMOND", ImageEditAction.EDIT_COMMOND_OTHER);
			intent.putExtra("image_data", signResultVos);
			intent.putExtra("EDIT_AFTER_IMAGE", result);
			intent.putExtra("image_pos", pos);
			ImageEditActivity.this.setResult(ImageEditAction.EDIT_RESULT, intent);
			ImageEditActivity.this.finish();

		}
	}
}
