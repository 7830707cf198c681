// Stand-in for afinal's FinalBitmap (afinal is not served): hands image loading on to xUtils'
// image loader (memory and disk cache, sizes, loading and failure pictures); keeps the config calls
// and a memory cache of bitmaps the app adds itself. While paused (list flung) a view only gets the
// loading picture; the caller redraws after onResume.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Loading goes through xUtils' image loader, not through afinal's own loader threads and disk
 * cache.
 */
public class FinalBitmap {
    private final Context context;
    private final FinalBitmapConfig config = new FinalBitmapConfig();
    private LruCache<String, Bitmap> memory = newCache(4 * 1024 * 1024);
    private boolean paused;

    private FinalBitmap(Context context) { this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context; }

    public static FinalBitmap create(Context ctx) { return new FinalBitmap(ctx); }

    private static LruCache<String, Bitmap> newCache(int bytes) {
        return new LruCache<String, Bitmap>(Math.max(1, bytes)) {
            @Override protected int sizeOf(String key, Bitmap b) { return b.getByteCount(); }
        };
    }

    /**
     * The path is stored, but nothing here reads it; afinal keeps its disk cache in this folder.
     */
    public FinalBitmap configDiskCachePath(String path) { config.diskCachePath = path; return this; }
    public FinalBitmap configMemoryCachePercent(float percent) { return configMemoryCacheSize((int) (Runtime.getRuntime().maxMemory() * Math.min(percent, 0.8f))); }
    public FinalBitmap configMemoryCacheSize(int size) { memory = newCache(size); return this; }
    /**
     * The size is ignored here; afinal uses it as the number of bitmap-loading threads.
     */
    public FinalBitmap configBitmapLoadThreadSize(int size) { return this; }
    public FinalBitmap configLoadingImage(int resId) { config.loadingRes = resId; return this; }
    public FinalBitmap configLoadfailImage(int resId) { config.failRes = resId; return this; }
    /**
     * The flag is ignored here; afinal uses it to decide whether bitmaps are recycled at once.
     */
    public FinalBitmap configRecycleImmediately(boolean recycle) { return this; }
    public FinalBitmap configBitmapMaxWidth(int w) { config.defaultDisplayConfig.width = w; return this; }
    public FinalBitmap configBitmapMaxHeight(int h) { config.defaultDisplayConfig.height = h; return this; }

    public FinalBitmapConfig getConfig() { return config; }

    public void display(View view, String uri) { display(view, uri, null, null); }

    public void display(View view, String uri, Bitmap loadingBitmap, Bitmap failBitmap) {
        if (view == null) return;
        Bitmap cached = uri == null ? null : memory.get(uri);
        if (cached != null) { show(view, new BitmapDrawable(context.getResources(), cached)); return; }
        Drawable loading = loadingBitmap != null ? new BitmapDrawable(context.getResources(), loadingBitmap)
                : config.loadingRes != 0 ? context.getResources().getDrawable(config.loadingRes) : null;
        final Drawable fail = failBitmap != null ? new BitmapDrawable(context.getResources(), failBitmap)
                : config.failRes != 0 ? context.getResources().getDrawable(config.failRes) : null;
        if (paused || uri == null || uri.isEmpty()) { show(view, uri == null || uri.isEmpty() ? fail : loading); return; }
        ImageOptions.Builder b = new ImageOptions.Builder().setSize(config.defaultDisplayConfig.width, config.defaultDisplayConfig.height);
        if (loading != null) b.setLoadingDrawable(loading);
        if (fail != null) b.setFailureDrawable(fail);
        ImageOptions options = b.build();
        if (view instanceof ImageView) { x.image().bind((ImageView) view, uri, options); return; }
        if (loading != null) show(view, loading);
        x.image().loadDrawable(uri, options, new Callback.CommonCallback<Drawable>() {
            @Override public void onSuccess(Drawable d) { show(view, d); }
            @Override public void onError(Throwable ex, boolean isOnCallback) { show(view, fail); }
            @Override public void onCancelled(CancelledException cex) { }
            @Override public void onFinished() { }
        });
    }

    private static void show(View view, Drawable d) {
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(d);
        else view.setBackground(d);
    }

    public void addBitmapToCache(String key, Bitmap bitmap) { if (key != null && bitmap != null) memory.put(key, bitmap); }

    public Bitmap getBitmapFromMemoryCache(String key) { return key == null ? null : memory.get(key); }

    public void clearMemoryCache() { memory.evictAll(); x.image().clearMemCache(); }

    public void clearCache() { clearMemoryCache(); x.image().clearCacheFiles(); }

    /**
     * Empty here; afinal's FinalBitmap flushes its disk cache on this call.
     */
    public void flushCache() { }

    public void onPause() { paused = true; }

    public void onResume() { paused = false; }

    public void onDestroy() { }

    public static class FinalBitmapConfig {
        public final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
        String diskCachePath;
        int loadingRes, failRes;
    }

    public static class BitmapDisplayConfig {
        int width, height;
        public int getBitmapWidth() { return width; }
        public int getBitmapHeight() { return height; }
    }
}
