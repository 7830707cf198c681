/*
 * A full-screen dialog that lets the user pan and zoom a picked image inside a square frame and
 * then crops what the frame shows. show(path, pos) loads the image, and a PhotoViewAttacher is
 * attached once loading finishes. The confirm button does nothing until both the bitmap and the
 * attacher exist. Confirming starts a background task that draws the bitmap through the attacher's
 * display matrix onto a black square of screen width. The task saves that as a temporary file and
 * hands the path and position to ImageEditAction.startEditActivity before the dialog closes.
 */
package com.renlario.im.app.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.torvalio.widget.LoadImageView;
import com.renlario.im.R;
import com.renlario.im.app.action.ImageEditAction;
import com.renlario.im.command.BitmapUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 编辑图片时的预览图
 */
public class ImageEditPreActivity extends Dialog implements View.OnClickListener {
	private BaseActivity activity;
	private ImageEditAction action;
	// 编辑操作
	private LoadImageView imgvw_select_zone;
	private PhotoViewAttacher attacherZone;
	/**
	 * Set by the load listener; together with attacherZone it tells onClick that the image is
	 * ready to crop.
	 */
	private Bitmap background;
	/**
	 * Only stored here and passed on to startEditActivity.
	 */
	private int pos;
	private BuildAsync buildAsync;

	public ImageEditPreActivity(BaseActivity activity, ImageEditAction action) {
		super(activity, R.style.dialog);
		this.activity = activity;
		this.action = action;
		setContentView(R.layout.activity_image_edit_pre);
		init();
	}

	private void init() {
		imgvw_select_zone = (LoadImageView) findViewById(R.id.imgvw_select_zone);
		imgvw_select_zone
				.setLoadFinishListener(new LoadImageView.LoadFinishListener() {
					@Override
					public void onLoadFinish(Bitmap bitmap) {
						background = bitmap;
						// 让其居中
						int paddingBottom = (imgvw_select_zone.getHeight() - imgvw_select_zone
								.getWidth()) / 2;
						Matrix matrix = new Matrix();
						matrix.setTranslate(0, paddingBottom);
						imgvw_select_zone.setPadding(0, paddingBottom, 0,
								paddingBottom);
						attacherZone = new PhotoViewAttacher(imgvw_select_zone);
						attacherZone.setScaleType(ImageView.ScaleType.FIT_CENTER);
						attacherZone.setDisplayMatrix(matrix);
						// Zoom is limited to between the fitted size and three times it.
						attacherZone.setMinimumScale(1f);
						attacherZone.setMaximumScale(3f);
					}
				});
		ImageView imgvw_select_zone_borden = (ImageView) findViewById(R.id.imgvw_select_zone_borden);
		ViewGroup.LayoutParams params = imgvw_select_zone_borden
				.getLayoutParams();
		// The frame and the image view are both squares of screen width, matching the size of the
		// output bitmap that BuildAsync builds.
		params.width = activity.getResources().getDisplayMetrics().widthPixels;
		params.height = params.width;

		params = imgvw_select_zone.getLayoutParams();
		params.width = activity.getResources().getDisplayMetrics().widthPixels;
		params.height = params.width;

		Button btn_sel_zone_cancel = (Button) findViewById(R.id.btn_sel_zone_cancel);
		Button btn_sel_zone_sure = (Button) findViewById(R.id.btn_sel_zone_sure);
		btn_sel_zone_cancel.setOnClickListener(this);
		btn_sel_zone_sure.setOnClickListener(this);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = activity.getResources().getDisplayMetrics().widthPixels;
		p.height = activity.getResources().getDisplayMetrics().heightPixels;
		getWindow().setAttributes(p);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sel_zone_cancel:
			dismiss();
			break;
		case R.id.btn_sel_zone_sure:
			// While a build is running, pressing confirm again only shows the wait dialog again
			// rather than starting a second task.
			if (buildAsync != null
					&& buildAsync.getStatus() == AsyncTask.Status.RUNNING) {
				activity.getWaitDialog().show();
			} else if (background != null && attacherZone != null) {
				buildAsync = new BuildAsync(activity);
				buildAsync.execute(imgvw_select_zone);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 生成图片操作
	 */
	private class BuildAsync extends AsyncTask<View, Integer, String> {
		private BaseActivity activity;

		public BuildAsync(BaseActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.getWaitDialog().setMessage("正在处理中。。。");
			activity.getWaitDialog().setCancelable(false);
			activity.getWaitDialog().show();
		}

		@Override
		protected String doInBackground(View... params) {
			// 创建输出图片的缓存区域
			int w = activity.getResources().getDisplayMetrics().widthPixels;
			// The height also uses the screen width, so the output is square like the frame.
			int h = activity.getResources().getDisplayMetrics().widthPixels;
			Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(newb);// 将前景图与缓存进行结合
			Paint paint = new Paint();
			// 去锯齿
			paint.setAntiAlias(true);
			paint.setDither(true);// 防抖动
			paint.setFilterBitmap(true);// 图像过滤

			// 设置图层
			cv.drawColor(activity.getResources().getColor(android.R.color.black));
			// The attacher's display matrix maps the bitmap into view coordinates; since the
			// canvas has the view's size, the output matches what the frame shows, with black
			// wherever the image does not reach.
			cv.drawBitmap(background, attacherZone.getDisplayMatrix(), null);
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
			return BitmapUtil.saveEditTempBitmap(newb, activity);
		}

		@Override
		protected void onPostExecute(String result) {
			activity.getWaitDialog().dismiss();
			// Opens the editor on the cropped temporary file, keeping the position given to show.
			action.startEditActivity(result, pos);
			dismiss();
		}
	}

	/**
	 * Use this instead of the plain show so that the image and the position are set before the
	 * dialog appears.
	 */
	public void show(String pathAbs, int pos) {
		imgvw_select_zone.setImageURI(pathAbs);
		this.pos = pos;
		super.show();
	}


}
