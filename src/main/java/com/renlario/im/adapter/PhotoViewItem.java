package com.renlario.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.renlario.im.R;
import com.torvalio.widget.SclaeView;

import net.tsz.afinal.FinalBitmap;

/**
 * One page of a picture viewer: a zoomable picture, from a bitmap or loaded from a URL; reload()
 * shows the last URL again when the pager brings the page back.
 */
public class PhotoViewItem extends FrameLayout {

	public SclaeView imgPhoto;
	private String url;

	public PhotoViewItem(Context context) {
		super(context);
		imgPhoto = new SclaeView(context);
		imgPhoto.setImageResource(R.drawable.ic_launcher);
		addView(imgPhoto, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public SclaeView getImgPhoto() {
		return imgPhoto;
	}

	public void setData(Bitmap bitmap) {
		url = null;
		imgPhoto.setImageBitmap(bitmap);
	}

	/** Loads the picture at url; type names what kind of picture it is and doesn't change the loading. */
	public void setData(String url, String type) {
		this.url = url;
		reload();
	}

	public void reload() {
		if (url != null && !url.equals("")) FinalBitmap.create(getContext()).display(imgPhoto, url);
	}
}
