/*
 * Caches the child views of one notice list row so they are looked up once. It then makes the
 * image and status icons square, using pixel sizes given by the caller.
 */
package com.renlario.im.vo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlario.im.R;

public class NoticeViewHodler {

	/** 状态根布局 **/
	public RelativeLayout rltvlyt_status;
	/** 展示的图片 **/
	public ImageView image;
	/** 展示的时间 **/
	public TextView titleTime;
	/** 展示的标题 **/
	public TextView title;
	/** 状态 **/
	public ImageView status;
	/** 展示的描述 **/
	public TextView des;
	/** 展示的类型 **/
	public TextView type;
	/** 展示的内容 **/
	public TextView detail;
	/** 展示的来自 **/
	public TextView total;

	/**
	 * v must contain the image and status ids, and those views must already have layout params, or
	 * the sizing step throws NullPointerException. Any other missing id just leaves its field
	 * null.
	 */
	public NoticeViewHodler(View v, int imagePx, int statusPx) {
		rltvlyt_status = (RelativeLayout) v.findViewById(R.id.rltvlyt_status);
		image = (ImageView) v.findViewById(R.id.newnotice_image);
		titleTime = (TextView) v.findViewById(R.id.newnotice_time);
		title = (TextView) v.findViewById(R.id.newnotice_title);
		status = (ImageView) v.findViewById(R.id.newnotice_status);
		des = (TextView) v.findViewById(R.id.newnotice_des);
		type = (TextView) v.findViewById(R.id.newnotice_type);
		detail = (TextView) v.findViewById(R.id.newnotice_detail);
		total = (TextView) v.findViewById(R.id.newnotice_total);

		// 图片与状态图标按给定宽度设为正方形
		ViewGroup.LayoutParams vl = null;
		vl = image.getLayoutParams();
		vl.width = imagePx;
		// Changes the existing params object in place and copies height from width, so an imagePx
		// of 96 gives a 96 by 96 image.
		vl.height = vl.width;
		vl = status.getLayoutParams();
		vl.width = statusPx;
		vl.height = vl.width;
	}
}
