/*
 * Builds xUtils ImageOptions and binds image URLs to ImageViews through x.image().bind, which
 * loads asynchronously and puts the placeholder and the result on the view. Each display overload
 * ends in one bind call. When no options are passed, a new set is built from the view's context.
 * The four-argument form also applies its placeholder itself for empty URLs and for load errors.
 */
package com.torvalio.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.renlario.im.R;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Loads images into views through xUtils (x.image()), with the app's default options.
 */
public class XUtilsBitmapFactory {

    /**
     * Default options: R.drawable.df_pic while loading and on failure.
     */
    public static ImageOptions getImageOptions(Context context) {
        return getImageOptions(context, R.drawable.df_pic);
    }

    /**
     * Options with the given placeholder while loading and on failure; 0 means none.
     */
    public static ImageOptions getImageOptions(Context context, int defaultResId) {
        // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, which halves
        // decoded size but drops transparency. GIFs are not skipped, and decoded images may be
        // served from the memory cache.
        ImageOptions.Builder builder = new ImageOptions.Builder()
                .setConfig(Bitmap.Config.RGB_565)
                .setUseMemCache(true)
                .setIgnoreGif(false);
        // A zero id leaves both drawables unset, so the view keeps whatever it showed while
        // loading or after a failure.
        if (defaultResId != 0) {
            builder.setLoadingDrawableId(defaultResId).setFailureDrawableId(defaultResId);
        }
        return builder.build();
    }

    public static void display(ImageView view, String url) {
        display(view, url, getImageOptions(view.getContext()));
    }

    public static void display(ImageView view, String url, ImageOptions options) {
        if (view == null) {
            return;
        }
        x.image().bind(view, url, options == null ? getImageOptions(view.getContext()) : options);
    }

    /**
     * Shows defaultResId when the url is empty or the image fails to load.
     */
    public static void display(final ImageView view, String url, final int defaultResId, ImageOptions options) {
        if (view == null) {
            return;
        }
        // Nothing is bound for an empty or null URL, and a zero defaultResId leaves the current
        // image in place.
        if (TextUtils.isEmpty(url)) {
            if (defaultResId != 0) {
                view.setImageResource(defaultResId);
            }
            return;
        }
        // Options passed in are used as they are, yet onError still sets defaultResId on the view,
        // even when those options carry their own failure drawable.
        x.image().bind(view, url, options == null ? getImageOptions(view.getContext(), defaultResId) : options,
                new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (defaultResId != 0) {
                            view.setImageResource(defaultResId);
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }
}
