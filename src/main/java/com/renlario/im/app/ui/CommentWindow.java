/*
 * A bottom popup holding a text field and a send button for writing a comment; the caller's click
 * listener goes on the send button and can read the text through GetEditText. It fills the screen
 * width, takes focus, slides with the AnimBottom style, and closes when the user taps above the
 * input area.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renlario.im.R;

public class CommentWindow extends PopupWindow {
	private EditText sendEditText;
	private Button sendButton;
	private LinearLayout inputLayout;
	private View mMenuView;

	public CommentWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup's content is inflated without a parent, so its size comes from the width and
		// height set below.
		mMenuView = inflater.inflate(R.layout.comment_layout, null);
		inputLayout = (LinearLayout) mMenuView.findViewById(R.id.input_linearlayout);
		sendButton = (Button) mMenuView.findViewById(R.id.comment_send_btn);
		sendEditText = (EditText) mMenuView.findViewById(R.id.comment_send_text);
		// Focus is requested so the text field is ready for typing when the popup shows.
		sendEditText.requestFocus();
		sendEditText.setFocusableInTouchMode(true);
		// 设置按钮监听
		sendButton.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);

		// 点击空白处消除窗口
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch y is in mMenuView's coordinates, so it is compared with the top of the
				// input area; a release above it dismisses the popup.
				int height = mMenuView.findViewById(R.id.input_linearlayout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch is consumed, including those on the input area.
				return true;
			}
		});

	}

	public EditText GetEditText() {
		return this.sendEditText;
	}

	public LinearLayout GetinputLayout() {
		return this.inputLayout;
	}

	private void popupInputMethodWindow() {
		// Runs on a Handler of the calling thread's looper, 100 ms later, asking the input method
		// to show the keyboard for the text field.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) sendEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

				inputManager.showSoftInput(sendEditText, 0);

			}
		}, 100);

	}

}
