package com.torvalio.image;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Image loading for the newer screens, through xUtils; nothing is loaded for a finishing
 * activity.
 */
public class ImageLoader {

    public static void load(Context context, String url, ImageView view) {
        load(context, url, view, 0, 0, false);
    }

    public static void load(Context context, int resId, ImageView view) {
        if (isAlive(context) && view != null) {
            view.setImageResource(resId);
        }
    }

    /**
     * @param placeholderResId shown while loading (a drawable or colour), 0 for none
     * @param errorResId       shown when the url is empty or fails, 0 for none
     * @param fadeIn           fades the loaded image in
     */
    public static void load(Context context, String url, ImageView view, int placeholderResId, int errorResId, boolean fadeIn) {
        if (!isAlive(context) || view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            if (errorResId != 0) {
                view.setImageResource(errorResId);
            } else {
                view.setImageDrawable(null);
            }
            return;
        }
        ImageOptions.Builder builder = new ImageOptions.Builder().setFadeIn(fadeIn).setUseMemCache(true);
        if (placeholderResId != 0) {
            builder.setLoadingDrawableId(placeholderResId);
        }
        if (errorResId != 0) {
            builder.setFailureDrawableId(errorResId);
        }
        x.image().bind(view, url, builder.build());
    }

    private static boolean isAlive(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }
}
