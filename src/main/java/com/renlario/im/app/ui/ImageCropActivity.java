package com.renlario.im.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torvalio.widget.CropImageView;
import com.renlario.im.R;
import com.renlario.im.vo.SignResultVo;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class ImageCropActivity extends BaseImageActivity {
	@ViewInject(id = R.id.cropImgvwCanvas)
	private CropImageView cropImgvwCanvas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_crop);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();

		setTitleContent("裁切");

		ViewGroup.LayoutParams params = cropImgvwCanvas.getLayoutParams();
		params.width = getResources().getDisplayMetrics().widthPixels;
		params.height = params.width;

		cropImgvwCanvas.setGuidelines(1);
		cropImgvwCanvas.setFixedAspectRatio(true);
		cropImgvwCanvas.setAspectRatio(2, 2);

		loadImage(getResources().getDisplayMetrics().widthPixels);
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		Bitmap bitmap = cropImgvwCanvas.getCroppedImage();
		int whiteWidth = (getResources().getDisplayMetrics().widthPixels - bitmap
				.getWidth()) / 2;

		if (whiteWidth < 0) {
			whiteWidth = 0;
		}

		buildImage(bitmap, cropImgvwCanvas.getSignResultVos(whiteWidth, false));
	}

	@Override
	protected void onLoadPostExecute(Bitmap result) {
		super.onLoadPostExecute(result);
		int whiteWidth = (getResources().getDisplayMetrics().widthPixels - result
				.getWidth()) / 2;
		ArrayList<SignResultVo> vos = loadSignResult();
		if (whiteWidth < 0) {
			whiteWidth = 0;
		}

		cropImgvwCanvas.addSignResultVo(vos, whiteWidth);
		cropImgvwCanvas.setImageBitmap(result);
	}

	public void onClick(View v) {
		cropImgvwCanvas.wipeOutRect();
		Bitmap bitmap = cropImgvwCanvas.getCroppedImage();
		if (background != bitmap) {
			cropImgvwCanvas.setImageBitmap(bitmap);
			if (background != null && !background.isRecycled()) {
				background.recycle();
			}
			background = bitmap;
		}
	}
}
