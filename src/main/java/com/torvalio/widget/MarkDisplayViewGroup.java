/*
 * Shows an image in a full-size ImageView child with read-only marks overlaid and reacts to taps
 * on them. The image can come from a resource, a drawable, a bitmap, or a path decoded in an
 * AsyncTask at screen width. Marks come from ActivityTypeRelaction records, whose fractions are
 * multiplied by the view width, or from SignResultVo records. onDown collects every mark under the
 * finger into selSignViews, and onSingleTapUp consumes that list. No hit toggles all marks,
 * several hits open a MarkPopupDialog, and one hit passes its message to itemClick.
 */
package com.torvalio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import androidx.core.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlario.im.command.BitmapUtil;
import com.torvalio.common.ToastUtil;
import com.renlario.im.vo.ActivityTypeRelaction;
import com.renlario.im.vo.SignResultVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkDisplayViewGroup extends RelativeLayout implements GestureDetector.OnGestureListener{
	private float distantX, distantY;
	private List<SignView> signViews;
	private GestureDetectorCompat mDetector;
	private LayoutInflater inflater;
	private List<SignView> selSignViews;
	private ItemClick itemClick;
	private ImageView backgroud;
	/**
	 * Maps a memo label to a mark type, using the same three labels and numbers as the category
	 * dialog.
	 */
	private Map<String, Integer> signMap;
	private int imgWidth, imgHeight;
	private int width;/*设置截取图片的宽度*/
	private String path;
	private LoadImageAsyn loadImageAsyn;
	private MarkPopupDialog markPopupDialog;
	public MarkDisplayViewGroup(Context context) {
		super(context);
		init();
	}
	
	public MarkDisplayViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarkDisplayViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		this.signViews = new ArrayList<SignView>();
		this.selSignViews = new ArrayList<SignView>();
		inflater = LayoutInflater.from(getContext());
		signMap = new HashMap<String, Integer>();
		signMap.put("标签", 0);
		signMap.put("地点", 1);
		signMap.put("人物", 2);
		backgroud = new ImageView(getContext());
		// The screen width is the target width when decoding a path in the background.
		width = getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		backgroud.setLayoutParams(params);
		mDetector = new GestureDetectorCompat(getContext(), this);
		addView(backgroud);
	}
	
	public void setImageResource(int resId) {
		backgroud.setImageResource(resId);
	}
	
	public void setImageDrawable(Drawable drawable) {
		backgroud.setImageDrawable(drawable);
	}
	
	/**
	 * bm must not be null, because its size is read right after it is set.
	 */
	public void setImageBitmap(Bitmap bm){
		backgroud.setImageBitmap(bm);
		imgHeight = bm.getHeight();
		imgWidth = bm.getWidth();
	}
	
	/**
	 * The path is stored even when a running load causes this request to be refused with only a
	 * toast.
	 */
	public void setImageUri(String uri){
		this.path = uri;
		if(loadImageAsyn != null && 
				loadImageAsyn.getStatus() == AsyncTask.Status.RUNNING){
			ToastUtil.showLongTime(getContext(), "正在加载图片，请稍候。。。");
		}else{
			loadImageAsyn = new LoadImageAsyn();
			loadImageAsyn.execute(uri);
		}
	}
	
	public String getPath(){
		return path;
	}
	
	public boolean isRunnableLoad(){
		// True only while the task is RUNNING; a pending or finished task counts as not loading.
		return loadImageAsyn != null && loadImageAsyn.getStatus() == AsyncTask.Status.RUNNING;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundResource(int resId) {
		// The resource is decoded into a bitmap and shown in the inner image view rather than used
		// as the layout background.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		setImageBitmap(bitmap);
	}
	
	@Deprecated
	@Override
	public void setBackgroundDrawable(Drawable background) {
		// Sends the deprecated entry point through setBackground so both follow the same routing.
		setBackground(background);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void setBackground(Drawable background) {
		// A BitmapDrawable goes to the inner image view, not the layout background. Any other
		// drawable is set as the layout background.
		if(!(background instanceof BitmapDrawable)){
			super.setBackgroundDrawable(background);
			return;
		}
		BitmapDrawable bitmapDrawable = (BitmapDrawable) background;
		imgHeight = bitmapDrawable.getBitmap().getHeight();
		imgWidth = bitmapDrawable.getBitmap().getWidth();
		backgroud.setImageDrawable(background);
		if(imgWidth > imgHeight){
		}else{
		}
	}
	
	
	/**
	 * 初始标注，重新初始被裁减过的照片内标注
	 * @param activityTypeRelactions 标注数据
	 */
	public void initbuildMark(List<ActivityTypeRelaction> activityTypeRelactions){
		// Null or empty input returns early and leaves the existing marks in place.
		if(activityTypeRelactions == null || activityTypeRelactions.isEmpty()){
			return;
		}
		
		for(SignView signView : this.signViews){
			removeView(signView.getRootView());
		}
		signViews.clear();
		
		for(ActivityTypeRelaction activityTypeRelaction : activityTypeRelactions){
			// Both coordinates are multiplied by the view width. Example: width 1080 with x 0.25
			// and y 0.5 gives (270, 540); before layout, getWidth is 0 and every mark lands at 0.
			float topX = activityTypeRelaction.getX() * getWidth();
			float topY = activityTypeRelaction.getY() * getWidth();
			SignView signView = new SignView(inflater, signMap.get(activityTypeRelaction.getMemo()), 
					activityTypeRelaction.getTypeId(), activityTypeRelaction.getRemark(), topX, topY);
			addView(signView.getRootView());
			this.signViews.add(signView);
		}
	}
	
	/**
	 * 初始标注，重新初始被裁减过的照片内标注
	 * @param signViews 标注视图
	 */
	public void initBuildMark(List<SignView> signViews){
		// Only swaps the list contents; no views are removed or added here.
		this.signViews.clear();
		this.signViews.addAll(signViews);
	}
	
	/**
	 * 清除所有标注
	 */
	public void clearMarks(){
		for(SignView signView : this.signViews){
			removeView(signView.getRootView());
		}
		this.signViews.clear();
	}
	
	public void addMarks(List<SignResultVo> signResultVos, int whiteWidth){
		List<SignView> signViews = new ArrayList<SignView>();
		for(SignResultVo signResultVo : signResultVos){
			SignView signView = SignView.toSignView(inflater, signResultVo, whiteWidth);
			signViews.add(signView);
			addView(signView.getRootView());
		}
		this.signViews.addAll(signViews);
	}
	
	/**
	 * Unlike a first-match search, this collects every mark that strictly contains the point, so
	 * overlapping marks are all selected.
	 */
	private void findSignVos(float x, float y){
		selSignViews.clear();
		boolean isFitX, isFitY;
		for(SignView signVo : signViews){
			isFitX = signVo.getTopX() < x && signVo.getBottomX() > x;
			isFitY = signVo.getTopY() < y && signVo.getBottomY() > y;
			if(isFitX && isFitY){
				selSignViews.add(signVo);
			}
		}
		return;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super is not called, so all touches reach the gesture callbacks and child views get none
		// directly.
		return mDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true makes the detector go on to report the tap-up.
		findSignVos(e.getX(), e.getY());
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		// A tap on empty space flips each mark on its own: GONE becomes VISIBLE, and any other
		// state becomes GONE.
		if(selSignViews.isEmpty()){
			for(SignView signView : this.signViews){
				if(signView.getRootView().getVisibility() == View.GONE){
					signView.getRootView().setVisibility(View.VISIBLE);
				}else{
					signView.getRootView().setVisibility(View.GONE);
				}
			}
			return true;
		}else if(selSignViews.size() > 1){
			if(markPopupDialog == null){
				markPopupDialog = new MarkPopupDialog(getContext());
			}
			markPopupDialog.setItemClick(itemClick);
			markPopupDialog.addList(selSignViews);
			markPopupDialog.show();
		}else{
			if(itemClick != null) itemClick.onItemClick(selSignViews.get(0).getMessage());
		}
		// Clearing here makes the next tap start from an empty selection even if its onDown hits
		// nothing.
		selSignViews.clear();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}
	
	public void setItemClick(ItemClick itemClick){
		this.itemClick = itemClick;
	}
	
	public interface ItemClick{
		void onItemClick(String message);
	}
	
	private class LoadImageAsyn extends AsyncTask<String, Integer, Bitmap>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background decode starts.
			ToastUtil.showLongTime(getContext(), "正在加载图片，请稍候。。。");
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			setImageBitmap(result);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Decodes only the first path passed, at the screen width captured in init.
			return BitmapUtil.uri2Bitmap(params[0], width);
		}
		
	}
}
