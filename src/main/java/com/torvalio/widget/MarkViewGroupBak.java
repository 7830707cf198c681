package com.torvalio.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import androidx.core.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renlario.im.R;
import com.renlario.im.app.ui.MarkSearchDialog;
import com.renlario.im.command.BitmapUtil;
import com.renlario.im.command.DensityUtil;
import com.renlario.im.service.Logger;

import java.util.ArrayList;
import java.util.List;

public class MarkViewGroupBak extends RelativeLayout implements GestureDetector.OnGestureListener {
	private static final String TAG = "MarkViewGroup";
	private ImageView backgroup;
	private ImageView dot;
	private List<SignView> signVos;
	private LayoutInflater inflater;
	private float x;
	private float y;
	SignView signVo = null;
	private GestureDetectorCompat mDetector;
	private MarkCatDialog categoryDialog;
	private MarkSearchDialog.OnItemClick itemClick;
	private int type = -1;
	private int width;
	private LoadAsync loadAsync;
	private AlertDialog deleteDialog;

	public MarkViewGroupBak(Context context) {
		super(context);
		initView();
	}

	public MarkViewGroupBak(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MarkViewGroupBak(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		width = getContext().getResources().getDisplayMetrics().widthPixels;

		inflater = LayoutInflater.from(getContext());

		backgroup = new ImageView(getContext());
		dot = new ImageView(getContext());

		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backgroup.setLayoutParams(params);
		backgroup.setScaleType(ImageView.ScaleType.FIT_CENTER);

		int w = DensityUtil.dip2px(getContext(), 10.0f);
		params = new ViewGroup.LayoutParams(w, w);
		dot.setLayoutParams(params);
		dot.setBackgroundColor(Color.WHITE);

		addView(backgroup);
		addView(dot);
		dot.setBackgroundResource(R.drawable.white_cicle);
		dot.setVisibility(GONE);

		signVos = new ArrayList<SignView>();
		mDetector = new GestureDetectorCompat(getContext(), this);

		categoryDialog = new MarkCatDialog(getContext());
		categoryDialog.setItemClick(new MarkSearchDialog.OnItemClick() {
			@Override
			public void onItemClick(int type, String content, String id) {
				MarkViewGroupBak.this.type = type;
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
					itemClick.onItemClick(MarkViewGroupBak.this.type, null, null);
				}

				MarkViewGroupBak.this.type = -1;
			}
		});

	}

	public void clearDot() {
		dot.setVisibility(GONE);
	}

	public void displayDot() {
		dot.setVisibility(VISIBLE);
	}

	private class LoadAsync extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			Toast.makeText(getContext(), "正在加载，请稍候。。。", Toast.LENGTH_LONG).show();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return BitmapUtil.uri2Bitmap(params[0], width);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			backgroup.setImageBitmap(result);
		}
	}

	public void setImageBitmap(Bitmap bitmap) {
		backgroup.setImageBitmap(bitmap);
	}

	public void setImageUri(String path) {
		if (loadAsync == null || loadAsync.getStatus() != AsyncTask.Status.RUNNING) {
			loadAsync = new LoadAsync();
			loadAsync.execute(path);
		}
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

	private SignView findSignVo(float x, float y) {
		SignView vo = null;
		for (SignView signVo : signVos) {
			boolean isFitX = signVo.getTopX() < x && signVo.getBottomX() > x;
			boolean isFitY = signVo.getTopY() < y && signVo.getBottomY() > y;
			if (isFitX && isFitY) {
				vo = signVo;
				break;
			}
		}
		return vo;
	}

	private SignView createSignVo(float x, float y, int type, String typeId, String content) {
		SignView signView = new SignView(inflater, type, typeId, content, x, y);
		signVos.add(signView);

		return signView;
	}

	public List<SignView> getSignVos() {
		return signVos;
	}

	public void setItemClick(MarkSearchDialog.OnItemClick itemClick) {
		this.itemClick = itemClick;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}


	@Override
	public boolean onDown(MotionEvent event) {
		x = event.getX();
		y = event.getY();

		signVo = findSignVo(x, y);

		if (dot.getVisibility() == VISIBLE) {
			if (itemClick != null) {
				itemClick.onItemClick(-1, null, null);
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@SuppressLint("NewApi")
	@Override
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

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (signVo != null) {
			float distantX = e2.getX() - x;
			float distantY = e2.getY() - y;

			if (distantX != 0 || distantY != 0) {
				float newX = distantX + signVo.getTopX();
				float newY = distantY + signVo.getTopY();

				boolean isFitX = getLeft() < newX && getRight() - signVo.getWidth() > newX;
				boolean isFitY = 0 < newY && getBottom() - getTop() - signVo.getHeigth() > newY;

				if (isFitX && isFitY) {
					signVo.setPos(newX, newY);
				}

				Logger.i(TAG, "onScroll removeCallbacks");
			}

			x = e2.getX();
			y = e2.getY();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (signVo != null) {
			signVo.switchText();
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

}
