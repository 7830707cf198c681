package com.torvalio.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlario.im.R;
import com.renlario.im.app.ui.MarkSearchDialog;
import com.renlario.im.command.DensityUtil;

import java.util.ArrayList;

public class MarkViewGroup extends MarkAddViewGroup {
	private ImageView dot;
	private MarkCatDialog categoryDialog;
	private MarkSearchDialog.OnItemClick itemClick;
	private int type = -1;
	private AlertDialog deleteDialog;

	public MarkViewGroup(Context context) {
		super(context);
	}

	public MarkViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarkViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView() {
		super.initView();

		inflater = LayoutInflater.from(getContext());

		dot = new ImageView(getContext());

		new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		int w = DensityUtil.dip2px(getContext(), 10.0f);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, w);
		dot.setLayoutParams(params);
		dot.setBackgroundColor(Color.WHITE);

		addView(dot);
		dot.setBackgroundResource(R.drawable.white_cicle);
		dot.setVisibility(GONE);

		signVos = new ArrayList<SignView>();

		categoryDialog = new MarkCatDialog(getContext());
		categoryDialog.setItemClick(new MarkSearchDialog.OnItemClick() {
			@Override
			public void onItemClick(int type, String content, String id) {
				MarkViewGroup.this.type = type;
				if (itemClick != null) {
					itemClick.onItemClick(type, null, null);
				}

				if (type == 0) {
					addMark(type, id, content);
				}
			}
		});

		categoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (itemClick != null) {
					itemClick.onItemClick(MarkViewGroup.this.type, null, null);
				}

				MarkViewGroup.this.type = -1;
			}
		});
	}

	public void clearDot() {
		dot.setVisibility(GONE);
	}

	public void displayDot() {
		dot.setVisibility(VISIBLE);
	}


	public void addMark(int type, String id, String content) {
		signVo = createSignVo(x, y, type, id, content);

		// 是否在布局内
		boolean isFitX = 0 < x && getWidth() - signVo.getWidth() > x;
		boolean isFitY = 0 < y && getHeight() - signVo.getHeigth() > y;

		float tempX = x;
		float tempY = y;

		if (!isFitX) {// 在屏幕外部
			tempX = getRight() - signVo.getWidth();
		}

		if (!isFitY) {
			tempY = getBottom() - getTop() - signVo.getHeigth();
		}

		if (!isFitX || !isFitY) {
			signVo.setPos(tempX, tempY);
		}

		addView(signVo.getRootView());
		dot.setVisibility(GONE);

		x = tempX;
		y = tempY;
	}

	private SignView createSignVo(float x, float y, int type, String typeId, String content) {
		SignView signView = new SignView(inflater, type, typeId, content, x, y);
		signVos.add(signView);

		return signView;
	}

	public void setItemClick(MarkSearchDialog.OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		super.onDown(event);
		if (dot.getVisibility() == VISIBLE) {
			if (itemClick != null) {
				itemClick.onItemClick(-1, null, null);
			}
		}
		return true;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onSingleTapUp(MotionEvent e) {
		if (signVo != null) {
			if (deleteDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

				deleteDialog = builder.setMessage("您要删除当前标签?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (signVo != null) {
							signVos.remove(signVo);
							removeView(signVo.getRootView());
							signVo = null;
						}
					}
				}).setNegativeButton("取消", null).create();
			}
			deleteDialog.show();
		} else {
			categoryDialog.show();

			dot.setX(x);
			dot.setY(y);
			dot.setVisibility(VISIBLE);
		}
		return true;
	}
}
