/*
 * Bottom-anchored popup with two action buttons and a cancel button, each labelled with text the
 * caller supplies. Both action buttons report to the single listener the caller passes in, which
 * has to tell them apart by view id, and the popup does not close on its own when they are tapped.
 * Cancel closes the popup, and so does a tap that lifts above the pop_layout panel, which the
 * popup detects with a touch listener on its root view.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.renlario.im.R;

public class CallMePopupWindow extends PopupWindow {

	private Button btn_first, btn_second, btn_cancel;
	private View mMenuView;
	
	private String firstText;
	private String secondText;
	private String cancelText;
	
	public CallMePopupWindow(Activity context, View.OnClickListener itemsOnClick, String firstText, String secondText, String cancelText) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.me_alert_dialog, null);
		btn_first = (Button) mMenuView.findViewById(R.id.btn_add_to_growth);
		btn_first.setText(firstText);
		btn_second = (Button) mMenuView.findViewById(R.id.btn_save_to_phone);
		// Made visible explicitly, so it shows whatever visibility the layout gives it.
		btn_second.setVisibility(View.VISIBLE);
		btn_second.setText(secondText);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btn_cancel.setText(cancelText);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁彈出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_second.setOnClickListener(itemsOnClick);
		// Shared listener: both taps reach the same callback, distinguished by the clicked view's
		// id.
		btn_first.setOnClickListener(itemsOnClick);
		// 设置可触摸
		this.setFocusable(true);
		// 设置整个popupwindow的样式。
		this.setContentView(mMenuView);
		// 设置宽度
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置高度
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置显示隐藏动画
		this.setAnimationStyle(R.style.AnimBottom);
		// 设置背景透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// 设置背景透明，获取背景透明的布局总高度，获取顶部的位置
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Both values are measured from mMenuView's top. Example: with the panel's top at
				// 600 px, a finger lifting at y=300 closes the popup, while one lifting at y=700
				// does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 如果点击位置在控件内容外面，则消失
					if (y < height) {
						dismiss();
					}
				}
				// Consumes every touch on the root, including those inside the panel, once the
				// action is handled.
				return true;
			}
		});

	}

}
