/*
 * Spawns floating like icons. Each addImageView call adds an ImageView with a random praise
 * drawable, fades and scales it for 4000 ms, and moves it along a random cubic Bezier curve from
 * the bottom centre toward the top, then removes it. onMeasure stores the layout size that the
 * path end points and the BezierEvaluator control points are computed from, so icons should only
 * be added after a measure pass.
 */
package com.renlario.im.ui.teach.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlario.im.R;

import java.util.Random;

public class MeipaiLayout extends RelativeLayout{

	private static final String TAG = MeipaiLayout.class.getSimpleName();
	/**
	 * Only an icon whose measured width is exactly 128 px grows to full scale; any other width
	 * stops at 0.8.
	 */
	private static final int BIG_SIZE = 128;
	/**
	 * Margin taken off the layout size so path points keep about one icon width inside the edges;
	 * it is also the bound for the random end Y near the top.
	 */
	private static final int SMALL_SIZE = 64;
	private static final int DURATION = 3000;
	/**
	 * Measured size of this layout; 0 until the first onMeasure.
	 */
	private int mLayoutWidth;
	private int mLayoutHeight;
	private int mImageWidth;
	private int mImageHeight;
	//点赞图片数组
	private int[] likeArray = {
			R.drawable.ic_praise_sm1,
			R.drawable.ic_praise_sm2,
			R.drawable.ic_praise_sm3,
			R.drawable.ic_praise_sm4,
			R.drawable.ic_praise_sm5,
			R.drawable.ic_praise_sm6,
			R.drawable.ic_praise_sm7,
			R.drawable.ic_praise_sm8
	};
	//插值器数组，插值器用于实现动画的快进快出，渐进渐出效果
	private Interpolator[] inteceptors = {new DecelerateInterpolator(), new LinearInterpolator(), new OvershootInterpolator() };
	private Random random = new Random();
	public MeipaiLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mLayoutWidth = getMeasuredWidth();
		mLayoutHeight = getMeasuredHeight();
	}
	
	public void addImageView(){
		final ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), likeArray[random.nextInt(likeArray.length)]));
		//先获取图片的宽高
				imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			//当图片布局好了以后就获取图片的宽高
			@Override
			public void onGlobalLayout() {
				// Removing the listener first means the size is captured once per icon rather than
				// on every later layout pass.
				imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mImageWidth = imageView.getWidth();
				mImageHeight = imageView.getHeight();
				Log.d(TAG, "the mImageWidth is :"+mImageWidth+"===the mImageHeight is :"+mImageHeight);
			}
		});
		//添加到布局中
		addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		//Alpha动画，透明
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(imageView, View.ALPHA, 1f, 0f);
		ObjectAnimator anim2,anim3;
		//scaleX和scaleY动画
		if(mImageWidth == BIG_SIZE){
			//第一帧到第二帧放大到原尺寸
			anim2 = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.5f, 1f);
			anim3 = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0.5f, 1f);
		}else{
			//第一帧到第二帧放大
			 anim2 = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.5f, 0.8f);
			 anim3 = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0.5f, 0.8f);
		}
		
		//贝塞尔曲线
		int offsetX = mLayoutWidth - SMALL_SIZE > 0 ? mLayoutWidth - SMALL_SIZE : SMALL_SIZE - mLayoutWidth;
		int offsetY = mLayoutHeight - SMALL_SIZE > 0 ? mLayoutHeight - SMALL_SIZE : SMALL_SIZE - mLayoutHeight;
		
		// ofObject with only an evaluator and values resolves to the inherited ValueAnimator
		// factory, so no property is bound; the listener below copies each point into X and Y.
		ValueAnimator bezierAnim = ObjectAnimator.ofObject(new BezierEvaluator(), new PointF(offsetX / 2, offsetY), 
				new PointF(random.nextInt(offsetX), random.nextInt(SMALL_SIZE)));
		bezierAnim.setDuration(4000);
		bezierAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				PointF pointF = (PointF) animation.getAnimatedValue();
				imageView.setX(pointF.x);
				imageView.setY(pointF.y);
			}
		});
		bezierAnim.setTarget(imageView);
		// One reverse repeat sends the icon back along the curve for a second 4000 ms.
		bezierAnim.setRepeatCount(1);
		bezierAnim.setRepeatMode(ValueAnimator.REVERSE);
		bezierAnim.setInterpolator(inteceptors[random.nextInt(inteceptors.length)]);
		bezierAnim.start();
		AnimatorSet animSet = new AnimatorSet();
		// The set's duration overrides its three children, so fade and scale both run for 4000 ms
		// at linear pace.
		animSet.setDuration(4000);
		animSet.setInterpolator(new LinearInterpolator());
		animSet.playTogether(anim1, anim2, anim3);
		animSet.setTarget(imageView);
		// Removal is tied to the end of the fade, which is when the icon is fully transparent.
		animSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				//动画结束后删除父视图中的图片
				removeView(imageView);
			}
		});
		animSet.start();
		
	}
	
	/**
	 * 贝塞尔曲线
	 */
	class BezierEvaluator implements TypeEvaluator<PointF>{

		private PointF point1;
		private PointF point2;
		
		/**
		 * Control points are drawn once per evaluator: point1 lies near the top within half the
		 * usable width, and point2 lies down to offsetY within half of width plus SMALL_SIZE. Each
		 * icon gets its own evaluator, so each gets its own curve.
		 */
		public BezierEvaluator() {
			point1 = new PointF();
			point2 = new PointF();
			int offsetX = mLayoutWidth - SMALL_SIZE > 0 ? mLayoutWidth - SMALL_SIZE : SMALL_SIZE - mLayoutWidth;
			int offsetY = mLayoutHeight - SMALL_SIZE > 0 ? mLayoutHeight - SMALL_SIZE : SMALL_SIZE - mLayoutHeight;
			//控制点1
			point1.set(random.nextInt(offsetX/2), random.nextInt(SMALL_SIZE));
			//控制点2
			point2.set(random.nextInt((mLayoutWidth + SMALL_SIZE)/2), random.nextInt(offsetY));
		}
		@Override
		public PointF evaluate(float t, PointF startValue,
				PointF endValue) {
			// The cubic Bezier weights (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3 sum to 1. At t = 0.5
			// they are 0.125, 0.375, 0.375 and 0.125.
			float timeLeft = 1.0f - t;
			PointF point = new PointF();
			point.x = timeLeft * timeLeft * timeLeft * (startValue.x) 
	           +3 * t * timeLeft* timeLeft * point1.x
	           +3 * t * t * timeLeft * point2.x
	           + t * t * t * (endValue.x);
	           point.y = timeLeft * timeLeft * timeLeft * (startValue.y)
	           + 3 * t * timeLeft * timeLeft * point1.y
	           + 3 * t * t * timeLeft * point2.y
	           + t * t * t * (endValue.y);
	          return point;
		}
		
	}
	
}
