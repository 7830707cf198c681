/*
 * Installs the shared image loader's configuration only when
 * UniversalImageLoadTool.checkImageLoader() returns false, so a second call does nothing. The disk
 * cache uses MD5 file names under the app cache directory, and requests are taken newest first.
 */
package com.renlario.im.photo.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {
    /**
     * This is a maximum file age in seconds for LimitedAgeDiskCache: 60*60*24*15 = 1,296,000
     * seconds, which is fifteen days.
     */
    private static final long discCacheLimitTime=60*60*24*15;
   public static void  checkImageLoaderConfiguration(Context context){
       if(!UniversalImageLoadTool.checkImageLoader()){
           ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                   .threadPriority(5)
                   .denyCacheImageMultipleSizesInMemory()
                   .discCacheFileNameGenerator(new Md5FileNameGenerator())
                   .discCache(new LimitedAgeDiskCache(StorageUtils.getCacheDirectory(context), null, new Md5FileNameGenerator(),discCacheLimitTime))
                   .tasksProcessingOrder(QueueProcessingType.LIFO)
                   .build();
           ImageLoader.getInstance().init(config);
       }
    }

}
