/*
 * Wraps an inflated marker view made of an animated type icon and a message shown on the left or
 * right side of it. The view keeps a bounding box whose top corner is its position and whose
 * bottom corner adds the measured width and height. The constructor sets the message, then the
 * type, then the position. This order matters because the icon size is derived from the measured
 * text height, and bottomX depends on the icon's measured width. toSignView converts stored
 * fractional coordinates into screen pixels.
 */
package com.torvalio.widget;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.vo.SignResultVo;

public class SignView {

	private View rootView;

	private TextView left_name;
	private ImageView type_icon;
	private TextView right_name;

	/**
	 * These fields form the bounding box; the bottom values go stale if the message or type
	 * changes after positioning.
	 */
	private float topX;
	private float topY;
	private float bottomX;
	private float bottomY;

	/**
	 * When false, setX and setY update only the stored box and leave the root view where it is.
	 */
	private boolean isChangePos = true;

	private String typeValue;

	public static final int SIGN_FLAG = 0;
	public static final int SIGN_ADDR = 1;
	public static final int SIGN_PERSON = 2;
	public static final String SIGN_FLAG_VALUE = "标签";
	public static final String SIGN_ADDR_VALUE = "地点";
	public static final String SIGN_PERSON_VALUE = "人物";

	private int type;
	private String typeId;

	public SignView(LayoutInflater inflater, int type, String typeId,
			String msg, float topX, float topY) {
		// The view is inflated without a parent, so the caller must add getRootView to a
		// container.
		rootView = inflater.inflate(R.layout.markview, null);
		left_name = (TextView) rootView
				.findViewById(R.id.txtvw_type_left_name);
		type_icon = (ImageView) rootView.findViewById(R.id.imgvw_type_icon);
		right_name = (TextView) rootView
				.findViewById(R.id.txtvw_type_right_name);
		setTypeId(typeId);
		setMessage(msg);
		setType(type);
		setPos(topX, topY);
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public boolean isChangePos() {
		return isChangePos;
	}

	public void setChangePos(boolean isChangePos) {
		this.isChangePos = isChangePos;
	}

	public void setPos(float x, float y) {
		topX = x;
		topY = y;
		setX(x);
		setY(y);
	}

	public void setX(float x) {
		topX = x;
		// Example: with an icon 20 wide and text 80 wide, x = 100 gives bottomX = 200.
		bottomX = getWidth() + x;
		if (isChangePos)
			rootView.setX(x);
	}

	public void setY(float y) {
		topY = y;
		bottomY = getHeigth() + y;
		if (isChangePos)
			rootView.setY(y);
	}

	public float getTopX() {
		return topX;
	}

	public float getTopY() {
		return topY;
	}

	public float getBottomX() {
		return bottomX;
	}

	public float getBottomY() {
		return bottomY;
	}

	public void setMessage(String msg) {
		left_name.setText(msg);
		right_name.setText(msg);
		// Measuring with unspecified specs records the text's natural size, which getWidth and
		// getHeigth read; left_name is never measured.
		right_name.measure(0, 0);
	}

	public String getMessage() {
		return left_name.getText().toString();
	}

	public void setType(int type) {
		this.type = type;
		switch (type) {
		case SIGN_FLAG:
			type_icon.setImageResource(R.anim.mark_flag_bg);
			typeValue = SIGN_FLAG_VALUE;
			break;
		case SIGN_ADDR:
			type_icon.setImageResource(R.anim.mark_addr_bg);
			typeValue = SIGN_ADDR_VALUE;
			break;
		case SIGN_PERSON:
		// Any unknown type falls back to the person icon and label.
		default:
			type_icon.setImageResource(R.anim.mark_person_bg);
			typeValue = SIGN_PERSON_VALUE;
			break;
		}
		// The cast requires each of these resources to be an animation-list drawable; the frame
		// animation starts immediately.
		AnimationDrawable animationDrawable = (AnimationDrawable) type_icon
				.getDrawable();
		animationDrawable.start();
		// Icon is a square two thirds of the text height
		ViewGroup.LayoutParams params = type_icon.getLayoutParams();
		// Example: a text height of 30 gives an icon 20 by 20; before setMessage has measured the
		// text, this is 0.
		params.width = getHeigth() * 2 / 3;
		params.height = params.width;
		// The icon is re-measured so getWidth reads a fresh measured width.
		type_icon.measure(0, 0);
	}

	public String getTypeValue() {
		return typeValue;
	}

	public int getWidth() {
		// The width counts only the icon and the right-hand text, even while switchText shows the
		// left one.
		return type_icon.getMeasuredWidth() + right_name.getMeasuredWidth();
	}

	public int getHeigth() {
		return right_name.getMeasuredHeight();
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Toggles between the two text views; whichever is visible hides the other.
	 */
	public void switchText() {
		if (left_name.getVisibility() == View.GONE) {
			left_name.setVisibility(View.VISIBLE);
			right_name.setVisibility(View.GONE);
		} else {
			left_name.setVisibility(View.GONE);
			right_name.setVisibility(View.VISIBLE);
		}
	}

	public int getType() {
		return type;
	}

	public static SignView toSignView(LayoutInflater inflater,
			SignResultVo signResultVo, int whiteWidth) {
		// Stored coordinates are relative to the usable width between the margins
		int wp = inflater.getContext().getResources().getDisplayMetrics().widthPixels
				- 2 * whiteWidth;
		float x = wp * signResultVo.getX() + whiteWidth;
		float y = wp * signResultVo.getY() + whiteWidth;
		SignView signView = new SignView(inflater, signResultVo.getType(),
				signResultVo.getType_id(), signResultVo.getContent(), x, y);
		return signView;
	}
}
