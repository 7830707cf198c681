/*
 * Shows picked photos as 80 dp square, centre-cropped thumbnails and reuses recycled ImageViews;
 * removePosition drops a photo by its index.
 */
package com.renlario.im.app.ui.adpater;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.renlario.im.R;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;

/**
 * The photos picked for an upload, one square cell each: the photo's own bitmap, else its file
 * (sampled down), else a placeholder.
 */
public class AddMultiplePhotoAdapter extends ObjectBaseAdapter<PhotoInfo> {
	private final Context ctx;

	public AddMultiplePhotoAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void removePosition(int position) {
		removeObject(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = (ImageView) convertView;
		if (img == null) {
			// Converts 80 dp to pixels: at density 2.0 the cell is 160 px square.
			int size = (int) (80 * ctx.getResources().getDisplayMetrics().density);
			img = new ImageView(ctx);
			img.setLayoutParams(new AbsListView.LayoutParams(size, size));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		PhotoInfo info = getItem(position);
		// A bitmap already held in memory takes priority over reading the file again.
		if (info.getBitmap() != null) {
			img.setImageBitmap(info.getBitmap());
		} else if (info.getPath_absolute() != null) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Sampling by 4 decodes a quarter of the width and height, which is a sixteenth of the
			// pixels and enough for a thumbnail.
			o.inSampleSize = 4;
			img.setImageBitmap(BitmapFactory.decodeFile(info.getPath_absolute(), o));
		} else {
			img.setImageResource(R.drawable.ic_launcher);
		}
		return img;
	}
}
