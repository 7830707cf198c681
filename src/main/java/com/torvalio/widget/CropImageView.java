package com.torvalio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.renlario.im.vo.SignResultVo;

import java.util.ArrayList;
import java.util.List;

/**
 * edmodo's crop view that also carries the image's marks: they lie in a MarkAddViewGroup between
 * the image and the crop window, and a crop keeps the marks inside the window, moved with it.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {
	private MarkAddViewGroup marks;
	private Bitmap bitmap;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		marks = new MarkAddViewGroup(context);
		marks.setMoveSign(false);
		addView(marks, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
	}

	public void addSignResultVo(List<SignResultVo> vos, int whiteWidth) {
		marks.addSignResultVo(vos, whiteWidth);
	}

	public ArrayList<SignResultVo> getSignResultVos(int whiteWidth, boolean isChangePos) {
		return marks.getSignResultVos(whiteWidth, isChangePos);
	}

	/** Keeps the marks inside the crop window and moves them as the cropped image will show. */
	public void wipeOutRect() {
		if (bitmap != null) marks.wipeOutRect(getActualCropRect(), new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
	}
}
