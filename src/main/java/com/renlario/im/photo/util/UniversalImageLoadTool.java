package com.renlario.im.photo.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/** Shows images through Universal Image Loader (set up by CheckImageLoaderConfiguration). */
public class UniversalImageLoadTool {

    public static boolean checkImageLoader() {
        return ImageLoader.getInstance().isInited();
    }

    /** Loads uri into imageAware, showing defaultRes while loading, for an empty uri or on failure. */
    public static void disPlay(String uri, ImageAware imageAware, int defaultRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(uri, imageAware, options);
    }
}
