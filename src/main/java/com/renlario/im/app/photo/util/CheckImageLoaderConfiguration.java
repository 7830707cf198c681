package com.renlario.im.app.photo.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Sets up the shared ImageLoader for photo screens; callable repeatedly, since setup only runs
 * while UniversalImageLoadTool.checkImageLoader() returns false.
 */
public class CheckImageLoaderConfiguration {
	// 设置限定条件
	private static final long discCacheLimitTime = 60 * 60 * 24 * 15;

	public static void checkImageLoaderConfiguration(Context context) {
		// Disc entries expire after discCacheLimitTime seconds: 60*60*24*15 = 1,296,000, i.e. 15
		// days. LIFO loads the newest requests first.
		if (!UniversalImageLoadTool.checkImageLoader()) {
			// This configuration tuning is custom. You can tune every option,
			// you may tune some of them,
			// or you can create default configuration by
			// ImageLoaderConfiguration.createDefault(this);
			// method.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCache(new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(context), new Md5FileNameGenerator(),
							discCacheLimitTime))
							.tasksProcessingOrder(QueueProcessingType.LIFO)
							.build();

			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);

		}
	}

}
