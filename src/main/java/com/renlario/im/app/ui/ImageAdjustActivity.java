package com.renlario.im.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.torvalio.widget.AdjustColorView;
import com.renlario.im.R;
import com.torvalio.common.ToastUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class ImageAdjustActivity extends BaseImageActivity implements
		RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	private final static int LIGHT = 127;// 亮度
	private final static int COMPARE = 127;// 对比度
	private final static int COLOR = 127;// 色彩
	private final static int SATURATION = 127;// 饱和度

	@ViewInject(id = R.id.imgvw_background)
	private AdjustColorView imgvw_background;
	@ViewInject(id = R.id.rdgrp_adjust)
	private RadioGroup rdgrp_adjust;
	@ViewInject(id = R.id.seek_adjust_value)
	private SeekBar seek_adjust_value;

	private int checkAdjust = R.id.rdbtn_adjust_light;
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_adjust);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();

		setTitleContent("调整");

		ViewGroup.LayoutParams params = imgvw_background.getLayoutParams();
		params.width = getResources().getDisplayMetrics().widthPixels;
		params.height = params.width;

		imgvw_background.setMoveSign(false);
		imgvw_background.setVisualSign(false);
		imgvw_background.addSignResultVo(loadSignResult(), 0);

		rdgrp_adjust.setOnCheckedChangeListener(this);
		seek_adjust_value.setOnSeekBarChangeListener(this);

		loadImage(getResources().getDisplayMetrics().widthPixels);
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();

		if (!isEdit) {
			ToastUtil.showLongTime(this, "请先进行调整图片!");
			return;
		}

		buildImage(imgvw_background);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		float value = 0;
		seek_adjust_value.setOnSeekBarChangeListener(null);
		switch (checkedId) {
		case R.id.rdbtn_adjust_light:
			value = imgvw_background.getLight() + LIGHT;
			break;
		case R.id.rdbtn_adjust_compare:
			value = imgvw_background.getCompare() * COMPARE;
			break;
		case R.id.rdbtn_adjust_color:
			value = imgvw_background.getColor() + COLOR;
			break;
		case R.id.rdbtn_adjust_saturation:
			value = imgvw_background.getSaturation() * SATURATION;
			break;

		default:
			break;
		}

		seek_adjust_value.setProgress((int) value);
		checkAdjust = checkedId;
		seek_adjust_value.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void onLoadPostExecute(Bitmap result) {
		imgvw_background.setImageBitmap(result);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		isEdit = true;
		switch (checkAdjust) {
		case R.id.rdbtn_adjust_light:
			imgvw_background.setLight(progress - LIGHT);
			break;
		case R.id.rdbtn_adjust_compare:
			imgvw_background.setCompare(progress * 1.0f / COMPARE);
			break;
		case R.id.rdbtn_adjust_color:
			imgvw_background.setColor(progress - COLOR);
			break;
		case R.id.rdbtn_adjust_saturation:
			imgvw_background.setSaturation(progress * 1.0f / SATURATION);
			break;

		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
