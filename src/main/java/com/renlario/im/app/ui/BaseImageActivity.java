/*
 * Base screen for image editing: it loads the image named by the "image_data" intent extra on a
 * worker thread and later hands an edited bitmap and its mark list back to the caller. Each load
 * or build runs as an AsyncTask that shows the shared wait dialog before starting. The build tasks
 * save the bitmap to a temporary file and return its path as "EDIT_DATA", with the marks as
 * "MARK_LIST_DATA", under the OTHER_RESULT code, then finish. Subclasses call loadImage first and
 * override onLoadPostExecute to use the decoded bitmap.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torvalio.widget.MarkAddViewGroup;
import com.renlario.im.app.action.ImageEditAction;
import com.renlario.im.command.BitmapUtil;
import com.renlario.im.vo.SignResultVo;

import java.util.ArrayList;

public class BaseImageActivity extends BaseActivity{

	/**原图*/
	protected Bitmap background;
	
	@Override
	protected void baseInit() {
		super.baseInit();
		// The left button closes the screen without a result (see titleBtnLeft), and the right
		// button applies the edit.
		setTitleLeft("取消");
		setTitleRight("应用");
	}
	
	@Override
	protected void titleBtnLeft() {
		super.titleBtnLeft();
		finish();
	}
	
	/**
	 * 异步加载图片
	 * @param desire　期望大小
	 */
	protected void loadImage(int desire){
		String data = getIntent().getStringExtra("image_data");
		new LoadAsyn(desire).execute(data);
	}
	
	/**
	 * 加载已经签名过的
	 */
	protected ArrayList<SignResultVo> loadSignResult(){
		// Returns null when the intent has no "MARK_LIST_DATA" extra; the cast is unchecked, so a
		// wrong element type only shows up when an element is used.
		return (ArrayList<SignResultVo>) getIntent().getSerializableExtra("MARK_LIST_DATA");
	}
	
	/**
	 * 返回图片　和 标记点信息
	 * @param v 长按标记类的实体
	 */
	protected void buildImage(MarkAddViewGroup v){
		new OtherBuildAsyn(v).execute();
	}
	
	/**
	 * 返回图片　和 标记点信息
	 * @param bitmap　最终合成的bitmap
	 * @param signResultVos　标记实体
	 */
	protected void buildImage(Bitmap bitmap,ArrayList<SignResultVo> signResultVos){
		new BuildAsyn(signResultVos).execute(bitmap);
	}
	
	/**
	 * 加载图片完毕
	 */
	protected void onLoadPostExecute(Bitmap bitmap){
		// Runs on the UI thread after decoding; an override has to call this for background to be
		// set.
		background = bitmap;
	}
	
	private class LoadAsyn extends AsyncTask<String, Void, Bitmap>{
		private int width;
		public LoadAsyn(int width) {
			this.width = width;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getWaitDialog().setMessage("正在加载图片");
			getWaitDialog().setCanceledOnTouchOutside(false);
			getWaitDialog().show();
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			getWaitDialog().dismiss();
			onLoadPostExecute(result);
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			// The desire value given to loadImage arrives here as the target width passed to the
			// decoder.
			return BitmapUtil.uri2Bitmap(params[0],width);
		}
	}
	
	private class OtherBuildAsyn extends AsyncTask<Void, Void, String>{
		private MarkAddViewGroup v;
		public OtherBuildAsyn(MarkAddViewGroup v) {
			this.v = v;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getWaitDialog().setMessage("正在合成图片。。。");
			getWaitDialog().show();
		}
		@Override
		protected String doInBackground(Void... params) {
			// The composed bitmap comes from the mark view group itself, and onPostExecute reads
			// the mark list from the same view.
			Bitmap bitmap = v.buildBitmap();
			return BitmapUtil.saveEditTempBitmap(bitmap, BaseImageActivity.this);
		}
		
		@Override
		protected void onPostExecute(String result) {
			Intent intent = new Intent();
			intent.putExtra("EDIT_DATA", result);
			intent.putExtra("MARK_LIST_DATA", v.getSignResultVos(0,false));
			setResult(ImageEditAction.OTHER_RESULT, intent);
			finish();
		}
	}
	
	private class BuildAsyn extends AsyncTask<Bitmap, Void, String>{
		private ArrayList<SignResultVo> signResultVos;
		
		public BuildAsyn(ArrayList<SignResultVo> signResultVos) {
			this.signResultVos = signResultVos;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getWaitDialog().setMessage("正在合成图片。。。");
			getWaitDialog().show();
		}
		@Override
		protected String doInBackground(Bitmap... params) {
			return BitmapUtil.saveEditTempBitmap(params[0], BaseImageActivity.this);
		}
		@Override
		protected void onPostExecute(String result) {
			Intent intent = new Intent();
			intent.putExtra("EDIT_DATA", result);
			intent.putExtra("MARK_LIST_DATA", signResultVos);
			setResult(ImageEditAction.OTHER_RESULT, intent);
			finish();
		}
	}
	
	
}
