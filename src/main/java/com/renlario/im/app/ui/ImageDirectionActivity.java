/*
 * Lets the user turn the loaded image by quarter turns, mirror it vertically or horizontally, and
 * tilt it with a seek bar, showing the result in a square view through an image matrix. Quarter
 * turns and flips build up in bakMatrix and in the degreeFlag, vFlag and hFlag counters, while
 * curMatrix holds what the view shows. Each redraw from the seek bar or a turn button goes through
 * setImageRotation. It rebuilds curMatrix from the tilt angle, the scale limits that
 * initBitmapWidget works out once the bitmap has loaded, a centring offset picked by the counters,
 * and bakMatrix. The apply button hands the view to buildImage only after some edit has been made.
 */
package com.renlario.im.app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.torvalio.widget.MarkAddViewGroup;
import com.renlario.im.R;
import com.torvalio.common.ToastUtil;
import com.renlario.im.service.Logger;

public class ImageDirectionActivity extends BaseImageActivity implements
		SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "ImageDirectionActivity";
	/*********** 方向 **********/
	private MarkAddViewGroup imgvw_background;// 方向加载图片
	private SeekBar seek_direction;
	private Matrix curMatrix;// 记录加载的矩阵
	private Matrix bakMatrix;// 记录垂直或者水平旋转的矩阵
	private int width, height;// imgvw_background的宽高
	private int bmWidth, bmHeight;// bitmap的宽高
	private float maxRatio;// 最大的缩放比例
	private float minRatio;// 最小的缩放比例
	/**
	 * Extra scale added per degree of tilt, rounded to three decimals; it stays zero until
	 * initBitmapWidget runs.
	 */
	private float distantRatio;// 缩放因子
	/**
	 * Count of quarter turns modulo 4; onClick brings it back into 0 to 3 after every turn button
	 * press.
	 */
	private int degreeFlag = 0;// 角度旋转标记
	private int vFlag = 0;// 垂直的标记
	private int hFlag = 0;// 水平的标记
	private boolean isDirection = false;// 是否编辑了图片
	private float centerX;
	private float centerY;// 图片中心点的x和y坐标
	/**
	 * Parity of flips: each vertical or horizontal flip toggles it.
	 */
	private boolean isHVChange = false; // 水平垂直旋转标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_direction);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		setTitleContent("方向");
		setTitleLeft("取消");
		setTitleRight("应用");
		curMatrix = new Matrix();
		bakMatrix = new Matrix();
		imgvw_background = (MarkAddViewGroup) findViewById(R.id.imgvw_background);
		imgvw_background.setScaleType(ImageView.ScaleType.MATRIX);
		imgvw_background.addSignResultVo(loadSignResult(), 0);
		imgvw_background.setVisualSign(false);
		seek_direction = (SeekBar) findViewById(R.id.seek_direction);
		// 获取当前view的宽高
		Resources r = getResources();
		width = r.getDisplayMetrics().widthPixels;
		// The image view is square, with the screen width on both sides, which is why the flips
		// below shift by width on either axis.
		height = width;
		ViewGroup.LayoutParams params = imgvw_background.getLayoutParams();
		params.width = width;
		params.height = height;
		centerX = 1.0f * width / 2.0f;
		centerY = 1.0f * height / 2.0f;
		// 图片加载
		loadImage(width);
	}

	/**
	 * 执行完成操作
	 */
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// isDirection is set by any button click or seek bar change, so applying an unchanged
		// image only shows a toast.
		if (!isDirection) {
			ToastUtil.showLongTime(this, "请先进行编辑图片!");
		} else {
			buildImage(imgvw_background);
		}
	}

	public void onClick(View v) {
		isDirection = true;
		int degree;
		switch (v.getId()) {
		case R.id.btn_direction_left:
			// Resets the tilt to the middle of the bar, where onProgressChanged works out an angle
			// of zero.
			seek_direction.setProgress(seek_direction.getMax() / 2);
			// After an odd number of flips the turn is applied the other way round, because
			// bakMatrix.preRotate acts before the mirror and a mirror reverses how the turn looks
			// on screen.
			if (!isHVChange) {
				curMatrix.preRotate(-90, centerX, centerX);
				bakMatrix.preRotate(-90, centerX, centerX);
				degreeFlag--;
				// Adding 4 before the modulo keeps the counter non-negative: 0 goes to -1, then to
				// 3, and 3 % 4 is 3.
				degreeFlag += 4;
			} else {
				curMatrix.preRotate(90, centerX, centerX);
				bakMatrix.preRotate(90, centerX, centerX);
				degreeFlag++;
			}
			degreeFlag = degreeFlag % 4;
			// Rebuilds curMatrix from bakMatrix and the updated degreeFlag with no tilt;
			// setImageRotation starts with setRotate, so it replaces whatever curMatrix held.
			setImageRotation(0);
			break;
		case R.id.btn_direction_right:
			seek_direction.setProgress(seek_direction.getMax() / 2);
			if (!isHVChange) {
				curMatrix.preRotate(90, centerX, centerX);
				bakMatrix.preRotate(90, centerX, centerX);
				degreeFlag++;
			} else {
				curMatrix.preRotate(-90, centerX, centerX);
				bakMatrix.preRotate(-90, centerX, centerX);
				degreeFlag--;
			}
			degreeFlag += 4;
			degreeFlag = degreeFlag % 4;
			setImageRotation(0);
			break;
		case R.id.btn_direction_v:
			isHVChange = !isHVChange;
			seek_direction.setProgress(seek_direction.getMax() / 2);
			// 首先镜像 后向下移动
			degree = 1;
			// With degree 1 this is a mirror across the x axis (y becomes -y); the translate by
			// width that follows moves the mirrored image back into the square view.
			Matrix d = new Matrix();
			d.setValues(new float[] { 1, 0, 0, 0, -degree, 0, 0, 0,
					degree <= 0 ? 1 : 1 / degree });
			curMatrix.postConcat(d);
			curMatrix.postTranslate(0, width);

			bakMatrix.postConcat(d);
			bakMatrix.postTranslate(0, width);
			vFlag++;
			vFlag = vFlag % 2;
			break;
		case R.id.btn_direction_h:
			isHVChange = !isHVChange;
			seek_direction.setProgress(seek_direction.getMax() / 2);
			// 首先镜像 后向左移动
			degree = -1;
			Matrix m = new Matrix();
			// Mirror across the y axis (x becomes -x), then a shift right by width so the image
			// lands back in the square view.
			m.setValues(new float[] { degree, 0, 0, 0, 1, 0, 0, 0, 1 });
			curMatrix.postConcat(m);
			curMatrix.postTranslate(width, 0);

			bakMatrix.postConcat(m);
			bakMatrix.postTranslate(width, 0);
			hFlag++;
			hFlag = hFlag % 2;
			break;
		default:
			break;
		}

		// Pushes the matrix to the view in every case, including flips, which change curMatrix
		// directly rather than through setImageRotation.
		imgvw_background.setImageMatrix(curMatrix);
	}

	@Override
	protected void onLoadPostExecute(Bitmap result) {
		super.onLoadPostExecute(result);
		bmWidth = background.getWidth();
		bmHeight = background.getHeight();
		// 初始化获取bitmap的宽高后需要初始化的组件
		initBitmapWidget();
		// 初始化图片放大缩小至适应控件显示大小
		curMatrix.setScale(minRatio, minRatio);
		imgvw_background.setImageBitmap(background);
		imgvw_background.setImageMatrix(curMatrix);
	}

	/**
	 * 图片加载完成后，可以获取bitmap的长度 初始化其他的组件
	 */
	private void initBitmapWidget() {
		// 计算缩放比例 当底部横边刚好填满屏幕的时候最小
		double radian = Math.atan(1.0 * bmHeight / bmWidth);
		// Half the angle of the bitmap diagonal, truncated: for 800x600, atan(600/800) is about
		// 36.87 degrees, which gives 18, so the bar runs from 0 to 36 and the middle, 18, means no
		// tilt.
		int degree = (int) (Math.toDegrees(radian) / 2);
		// 先置空 然后再设置 不然会调用到onProgressChanged
		seek_direction.setOnSeekBarChangeListener(null);
		seek_direction.setProgress(degree);
		seek_direction.setMax(degree * 2);
		double cx = 1.0 * Math.sqrt(Math.pow(bmWidth, 2) + Math.pow(bmHeight, 2));
		// minRatio fits the bitmap width to the view width, and maxRatio scales that by diagonal
		// over width: with a 1080 wide view and an 800x600 bitmap, minRatio is 1.35, the diagonal
		// is 1000 and maxRatio is 1.25 × 1.35 = 1.6875.
		minRatio = 1.0f * width / bmWidth;
		maxRatio = (float) (cx / bmWidth);
		maxRatio = maxRatio * minRatio;
		// Spreads the zoom range over the half range: (1.6875 - 1.35) / 18 = 0.01875, rounded to
		// 0.019, so a full tilt of 18 degrees scales by about 1.692.
		distantRatio = (maxRatio - minRatio) / degree;
		distantRatio = 1.0f * Math.round(distantRatio * 1000) / 1000f;
		// 进行重新设置监听
		seek_direction.setOnSeekBarChangeListener(this);
	}

	/*******************
	 ********** 实现拖动条的相关方法 *****************/
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		isDirection = true;
		// The middle of the bar means zero tilt: with max 36, progress 0 gives +18 degrees and
		// progress 36 gives -18.
		setImageRotation(seekBar.getMax() / 2 - progress);
		imgvw_background.setImageMatrix(curMatrix);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void setImageRotation(float angle) {
		// Zoom grows linearly with the size of the tilt in either direction, from minRatio at zero
		// towards maxRatio at full tilt.
		float temp = Math.abs(angle) * distantRatio;
		Logger.i(TAG, new StringBuilder(String.valueOf(temp)).append(":")
				.append(width).toString());
		// setRotate discards the previous curMatrix, so each call rebuilds it from scratch rather
		// than adding to earlier tilts.
		curMatrix.setRotate(angle, centerX, centerY);
		curMatrix.postScale(minRatio + temp, minRatio + temp, centerX, centerY);
		// 平移
		switch (degreeFlag) {
		case 1:
			if (vFlag == 1 && hFlag == 1) {
				curMatrix.preTranslate((width - bmWidth) / 2f,
						(height - bmHeight) / -2f);
			} else if (vFlag == 1) {
				curMatrix.preTranslate((width - bmWidth) / -2f,
						(height - bmHeight) / -2f);
			} else if (hFlag == 1) {
				curMatrix.preTranslate((width - bmWidth) / 2f,
						(height - bmHeight) / 2f);
			} else {
				curMatrix.preTranslate((width - bmWidth) / -2f,
						(height - bmHeight) / 2f);
			}
			break;
		case 2:
			if (vFlag == 1 && hFlag == 1) {
				curMatrix.preTranslate((width - bmWidth) / 2f,
						(height - bmHeight) / 2f);
			} else if (vFlag == 1) {
				curMatrix.preTranslate((width - bmWidth) / -2f,
						(height - bmHeight) / 2f);
			} else if (hFlag == 1) {
				curMatrix.preTranslate((width - bmWidth) / 2f,
						(height - bmHeight) / -2f);
			} else {
				curMatrix.preTranslate((width - bmWidth) / -2f,
						(height - bmHeight) / -2f);
			}
			break;
		case 3:
			if (vFlag == 1 && hFlag == 1) {
				curMatrix.preTranslate((width - bmWidth) / -2f,
						(height - bmHeight) / 2f);
			} else if (vFlag == 1) {
				curMatrix.preTranslate((width - bmWidth) / 2f,
						(height - bmHeight) / 2f);
			} else if (hFlag == 1) {
				curMatrix.preTranslate((width - bmWidth) / -2f,
						(height - bmHeight) / -2f);
			} else {
				curMatrix.preTranslate((width - bmWidth) / 2f,
						(height - bmHeight) / -2f);
			}
			break;
		default:
			if (vFlag == 1 && hFlag == 1) {
				curMatrix.preTranslate((width - bmWidth) / -2f,
						(height - bmHeight) / -2f);
			} else if (vFlag == 1) {
				curMatrix.preTranslate((width - bmWidth) / 2f,
						(height - bmHeight) / -2f);
			} else if (hFlag == 1) {
				curMatrix.preTranslate((width - bmWidth) / -2f,
						(height - bmHeight) / 2f);
			} else {
				curMatrix.preTranslate((width - bmWidth) / 2f,
						(height - bmHeight) / 2f);
			}
			break;
		}
		// 当水平或者垂直旋转的时候 后乘
		curMatrix.preConcat(bakMatrix);
	}
}
