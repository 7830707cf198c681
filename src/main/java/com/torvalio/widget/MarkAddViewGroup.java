/*
 * Shows a background image in a full-size LoadImageView child and overlays SignView marks as child
 * views that the user can drag with a finger. Every touch goes through a GestureDetectorCompat:
 * onDown hit-tests the marks and remembers the touched one and the finger position, and onScroll
 * shifts that mark by the finger's movement while it stays inside the layout. The signVos list is
 * the state that hit-testing, cropping (wipeOutRect) and export (getSignResultVos) all walk.
 * Export turns each mark back into a SignResultVo, with its position also given as a fraction of
 * the size inside the white border.
 */
package com.torvalio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import androidx.core.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlario.im.command.BitmapUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.SignResultVo;

import java.util.ArrayList;
import java.util.List;

public class MarkAddViewGroup extends RelativeLayout implements GestureDetector.OnGestureListener{
	private static final String TAG = "BaseMarkViewGroup";
	/**
	 * Holds every mark. It can include marks whose views were never added, from addSignVo or from
	 * addSignResultVo while isVisualSign is false.
	 */
	protected List<SignView> signVos;
	/**
	 * x and y hold the last finger position, reset on onDown and on each onScroll, so each scroll
	 * step moves the mark by an incremental delta.
	 */
	protected float x;
	protected float y;
	private GestureDetectorCompat mDetector;
	protected LayoutInflater inflater;
	/**
	 * Holds the mark hit by the latest onDown, or null when the press missed every mark; onScroll
	 * moves only this one.
	 */
	protected SignView signVo = null;
	private boolean isMoveSign = true;
	protected Bitmap backgroudBm;
	private boolean isVisualSign = true;
	private LoadImageView backgroup;
	private String path;
	
	public MarkAddViewGroup(Context context) {
		super(context);
		initView();
	}
	
	public MarkAddViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MarkAddViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	protected void initView(){
		inflater = LayoutInflater.from(getContext());
		
		backgroup = new LoadImageView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backgroup.setLayoutParams(params);
		backgroup.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(backgroup);
		
		signVos = new ArrayList<SignView>();
		mDetector = new GestureDetectorCompat(getContext(), this);
	}
	
	/**
	 * The new bitmap is handed to the view before the old one is recycled, so the view is never
	 * left holding a recycled bitmap.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		backgroup.setImageBitmap(bitmap);
		if(backgroudBm != null && !backgroudBm.isRecycled()){
			backgroudBm.recycle();
		}
		backgroudBm = bitmap;
	}

	
	public void setImageUri(String path){
		this.path = path;
		backgroup.setImageURI(path);
	}
	
	
	public void setImageMatrix(Matrix matrix) {
		backgroup.setImageMatrix(matrix);
	}
	
	public void setScaleType(ImageView.ScaleType scaleType) {
		backgroup.setScaleType(scaleType);
	}
	
	public void setColorFilter(ColorFilter cf){
		backgroup.setColorFilter(cf);
	}
	
	public boolean isRunnableLoad(){
		return backgroup.isRunnableLoad();
	}
	
	public String getPath(){
		return path;
	}
	
	/**
	 * Returns the first mark in list order whose box strictly contains the point; for a box
	 * (10,10)-(50,30), the point (10,20) misses because edges are excluded.
	 */
	private SignView findSignVo(float x, float y){
		SignView vo = null;
		boolean isFitX, isFitY;
		for(SignView signVo : signVos){
			isFitX = signVo.getTopX() < x && signVo.getBottomX() > x;
			isFitY = signVo.getTopY() < y && signVo.getBottomY() > y;
			if(isFitX && isFitY){
				vo = signVo;
				break;
			}
		}
		
		return vo;
	}
	
	public void clearSignVo(){
		for(SignView signView : signVos){
			removeView(signView.getRootView());
		}
		signVos.clear();
	}
	
	/**
	 * 当前标注是否可视
	 * @return 可视时为true，否则为false
	 */
	public boolean isVisualSign() {
		return isVisualSign;
	}
	
	public void setVisualSign(boolean visualSign) {
		this.isVisualSign = visualSign;
	}
	
	/**
	 * Null or empty input adds nothing; when isVisualSign is false, marks are stored and exported
	 * but their views are not added.
	 */
	public void addSignResultVo(List<SignResultVo> vos, int whiteWidth){
		if(vos == null || vos.isEmpty()){
			return;
		}
		
		SignView signView;
		for(SignResultVo signResultVo : vos){
			signView = SignView.toSignView(inflater, signResultVo, whiteWidth);
			if(isVisualSign) addView(signView.getRootView());
			signVos.add(signView);
		}
	}
	
	/**
	 * Only appends to the list; no child views are added here.
	 */
	public void addSignVo(List<SignView> signVos){
		this.signVos.addAll(signVos);
	}
	
	/**
	 * Removes every mark view, then keeps a mark in the list only if its left or right x and its
	 * top or bottom y both fall inside the crop rectangle shifted by the white margins. Walking
	 * backwards keeps removals from shifting the indices still to visit.
	 */
	private void filterSign(RectF wipeoutRectF, RectF canWipeoutRectF){
		//左右空白区域的宽度
		float whiteWidth = (getResources().getDisplayMetrics().widthPixels-canWipeoutRectF.right)/2;
		//上下空白区域的宽度
		float whiteHeight = (getHeight()-canWipeoutRectF.bottom)/2;
		
		// The horizontal margin is half of the screen width minus the croppable right edge; for a
		// screen 1080 wide and right 1000, that is 40.
		int len = signVos.size();
		SignView signView;
		for(int i=len-1; i> -1; i--){
			signView = signVos.get(i);
			removeView(signView.getRootView());
			if(/*判断Sign文本的X轴坐标范围*/
					(wipeoutRectF.left+whiteWidth < signView.getTopX() && wipeoutRectF.right+whiteWidth > signView.getTopX() &&
					/*判断Sign文本的Y轴左上角顶点坐标*/((signView.getTopY() > wipeoutRectF.top+whiteHeight && signView.getTopY() < wipeoutRectF.bottom+whiteHeight) ||
					/*判断Sign文本的Y轴左下角顶点坐标*/(signView.getBottomY() > wipeoutRectF.top+whiteHeight && signView.getBottomY() < wipeoutRectF.bottom+whiteHeight))) || 
					(/*判断Sign文本的X轴右上角坐标显示*/
					wipeoutRectF.left+whiteWidth < signView.getBottomX() && wipeoutRectF.right+whiteWidth > signView.getBottomX() &&
					/*判断Sign文本的Y轴左上角顶点显示*/((signView.getTopY() > wipeoutRectF.top+whiteHeight && signView.getTopY() < wipeoutRectF.bottom+whiteHeight) ||
					/*判断Sign文本的Y轴左下角顶点显示*/(signView.getBottomY() > wipeoutRectF.top+whiteHeight && signView.getBottomY() < wipeoutRectF.bottom+whiteHeight)))){
				continue;
			}
			signVos.remove(signView);
		}
	}
	
	/**
	 * 重新计算Sign位置
	 * @param wipeoutRectF
	 * @param canWipeoutRectF
	 */
	public void wipeOutRect(RectF wipeoutRectF, RectF canWipeoutRectF){
		Logger.i(TAG, "裁剪区域:" + wipeoutRectF.toString() + "---可裁剪区域:" + canWipeoutRectF.toString());
		/*筛选符合裁剪区域之类的文本标记*/
		filterSign(wipeoutRectF, canWipeoutRectF);
		// Margins between the crop rectangle and the croppable area; left/right and top/bottom are
		// averaged below for the plain case.
		float right = Math.abs(canWipeoutRectF.right - wipeoutRectF.right);
		float left = Math.abs(wipeoutRectF.left - canWipeoutRectF.left);
		float top = Math.abs(wipeoutRectF.top - canWipeoutRectF.top);
		float bottom = Math.abs(canWipeoutRectF.bottom - wipeoutRectF.bottom);
		float bodyWidth = canWipeoutRectF.right - canWipeoutRectF.left;
		float wipeoutWidth = wipeoutRectF.right - wipeoutRectF.left;
		/*算出左右距离差距平均值*/
		float mediumValueX = (right+left)/2;
		/*算出上下距离差距平均值*/
		float mediumValueY = (bottom+top)/2;
		// Example: a croppable width of 2160 on a 1080 screen gives scale 2. disValue is half the
		// screen width left over beside the crop, and never goes below 0.
		float scale = bodyWidth / getResources().getDisplayMetrics().widthPixels;
		float disValue = getResources().getDisplayMetrics().widthPixels - wipeoutWidth;
		disValue /=2;
		if(disValue < 0) disValue = 0; 
		/*计算重新绘制在裁剪位置的标注文本*/
		float x, y;
		// Each surviving mark is scaled when scale > 1, shifted by the left/top margins, then
		// placed by one of three cases.
		for(SignView signVo : signVos){
			
			if(scale > 1){
				x = signVo.getTopX()*scale;
				y = signVo.getTopY()*scale;
			}else{
				x = signVo.getTopX();
				y = signVo.getTopY();
			}

			y = y - top;
			x = x - left;
			
			// A crop wider than the screen is mapped proportionally: x 400 in a crop 2160 wide on
			// a 1080 screen becomes 400/2160*1080 = 200.
			if(wipeoutWidth > getResources().getDisplayMetrics().widthPixels){
				y = y/wipeoutWidth;
				x = x/wipeoutWidth;
				x *= getResources().getDisplayMetrics().widthPixels;
				y *= getResources().getDisplayMetrics().widthPixels;
			}else if(scale > 1){
				x += disValue;
				y += disValue;
			}else{
				x += mediumValueX;
				y += mediumValueY;
			}
			signVo.setPos(x, y);
			// The view must be re-added because filterSign removed every mark view.
			addView(signVo.getRootView());
		}
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super is not called, so child views never receive touches directly; all interaction
		// comes through the gesture callbacks.
		return mDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		this.x = event.getX();
		this.y = event.getY();
		signVo = findSignVo(x, y);
		// Returning true lets the detector go on to deliver scroll events for this gesture.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if(!isMoveSign || signVo == null){
			return true;
		}
		float x = e2.getX() - this.x;
		float y = e2.getY() - this.y;
		// A zero delta only resyncs the stored finger position.
		if(x == 0 && y == 0){
			this.x = e2.getX();
			this.y = e2.getY();
			return true;
		}
		
		// The new top-left is the old one plus the finger delta. Example: layout left 0 and right
		// 1080 with a mark 200 wide accepts x only in (0, 880).
		x = x + signVo.getTopX();
		y = y + signVo.getTopY();
		boolean fitX = getLeft() < x && getRight() - signVo.getWidth() > x;
		boolean fitY = 0 < y && getBottom()-getTop() - signVo.getHeigth() > y;
		if(fitX && fitY){
			signVo.setPos(x, y);
		}
		// The finger position updates even when a move is rejected, so the mark does not jump once
		// the finger comes back in range.
		this.x = e2.getX();
		this.y = e2.getY();
		Logger.i(TAG, "onScroll removeCallbacks");
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
	
	public void setMoveSign(boolean enable){
		this.isMoveSign = enable;
	}
	
	/**
	 * 是否为空
	 */
	public boolean isEmpty(){
		return signVos.isEmpty();
	}

	/**
	 * 业务获得标注数据
	 * @param whiteWidth 白边宽度大小
	 * @param isChangePos 设置到各signView的changePos中
	 */
	public ArrayList<SignResultVo> getSignResultVos(int whiteWidth, boolean isChangePos){
		
		// With a border, each mark is first moved by -whiteWidth on both axes through setPos. This
		// changes the marks themselves, so a repeated call shifts them again.
		ArrayList<SignResultVo> resultVos = new ArrayList<SignResultVo>(signVos.size());
		if(whiteWidth > 0){
			float x, y;
			for(SignView signView : signVos){
				x = signView.getTopX() - whiteWidth;
				y = signView.getTopY() - whiteWidth;
				signView.setChangePos(isChangePos);
				signView.setPos(x, y);
			}
		}

		// Example: getWidth 1080 with whiteWidth 40 gives 1000, so a topX of 250 is exported as X
		// 0.25.
		int width = getWidth() - whiteWidth*2;
		int height = getHeight() - whiteWidth*2;
		for(SignView signView : signVos){
			SignResultVo vo = new SignResultVo();
			vo.setTopX(signView.getTopX());
			vo.setTopY(signView.getTopY());
			vo.setBottomX(signView.getBottomX());
			vo.setBottomY(signView.getBottomY());
			vo.setType(signView.getType());
			vo.setX(signView.getTopX() / width);
			vo.setY(signView.getTopY() / height);
			vo.setContent(signView.getMessage());
			vo.setType_value(signView.getTypeValue());
			vo.setType_id(signView.getTypeId());
			resultVos.add(vo);
		}
		return resultVos;
	}
	
	public Bitmap buildBitmap(){
		// Renders only the background view, not the marks.
		return BitmapUtil.viewToBitmap(backgroup);
	}
}
