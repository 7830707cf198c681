/*
 * Full-screen pager of images. The start methods turn any list into strings through an
 * ImagePathConverter and send them as the "list" extra with "index" and "savable". onCreate reads
 * them through onGetExtra, clamps the index, gives a copy of the paths to PicAdapter, runs the
 * subclass hooks, then sets the title. Paging calls onSelectPic, which keeps curPostion and the
 * title in step.
 */
package com.renlario.im.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlario.im.R;
import com.renlario.im.photo.util.CheckImageLoaderConfiguration;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen image viewer: pages through the "list" extra (image URLs or file paths), opening at
 * "index"; pinch or double tap zooms. The title shows the position, e.g. "(2/5)". When opened
 * with savable, a long press saves the shown image to the device's pictures. Subclasses can read
 * another list type (onGetExtra), add views (initData, AddLister) and follow paging (onSelectPic).
 */
@ContentView(R.layout.activity_image_display)
public class ImageDisplayActivity extends BaseActivity {

    /** Gives the image URL or path of one element of a list to show. */
    public interface ImagePathConverter<T> {
        String getPath(T element);
    }

    /**
     * Extra key for whether a long press saves the image.
     */
    private static final String EXTRA_SAVABLE = "savable";

    public static void start(Context context, String path, boolean savable) {
        List<String> paths = new ArrayList<>();
        paths.add(path);
        // A single path is passed through unchanged and opened at index 0.
        start(context, paths, new ImagePathConverter<String>() {
            @Override
            public String getPath(String element) {
                return element;
            }
        }, 0, savable);
    }

    public static <T> void start(Context context, List<T> elements, ImagePathConverter<T> converter, int index, boolean savable) {
        ArrayList<String> paths = new ArrayList<>();
        for (T element : elements) {
            // The converter is called once per element, in order, so paths keep the list's order.
            paths.add(converter.getPath(element));
        }
        Intent intent = new Intent(context, ImageDisplayActivity.class);
        // An ArrayList is Serializable, which is how onGetExtra receives it.
        intent.putExtra("list", paths);
        intent.putExtra("index", index);
        intent.putExtra(EXTRA_SAVABLE, savable);
        // A context that isn't an activity can only start an activity in a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @ViewInject(R.id.pager)
    private ViewPager mPager;
    protected PicAdapter picAdapter;
    /** Index of the image shown. */
    protected int curPostion;
    /** Title before the position; the "title" extra, or empty. */
    protected String titleString;
    private boolean mSavable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes sure the image loader is set up before any page loads an image.
        CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
        baseInit();
        titleString = getIntent().getStringExtra("title") == null ? "" : getIntent().getStringExtra("title");
        mSavable = getIntent().getBooleanExtra(EXTRA_SAVABLE, false);
        List<String> paths = onGetExtra(getIntent().getSerializableExtra("list"));
        // With nothing to show the screen closes at once.
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }
        // Clamped into range: index 7 with 5 paths gives 4, and -2 gives 0.
        curPostion = Math.max(0, Math.min(paths.size() - 1, getIntent().getIntExtra("index", 0)));
        picAdapter = new PicAdapter(paths);
        mPager.setAdapter(picAdapter);
        mPager.setCurrentItem(curPostion);
        // The listener is added after setCurrentItem, so the first title comes from the explicit
        // onSelectPic call below.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onSelectPic(position);
            }
        });
        // The hooks run after the adapter is set, so subclasses can use picAdapter and curPostion.
        initData();
        AddLister();
        onSelectPic(curPostion);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
    }

    /** The paths to show from the "list" extra; by default a list whose elements are the paths. */
    protected List<String> onGetExtra(Serializable extra) {
        List<String> paths = new ArrayList<>();
        if (extra instanceof List) {
            for (Object o : (List<?>) extra) {
                // Each element becomes its string form; an extra that isn't a List gives an empty
                // result, which closes the screen.
                paths.add(String.valueOf(o));
            }
        }
        return paths;
    }

    protected void initData() {
    }

    protected void AddLister() {
    }

    protected void onSelectPic(int position) {
        curPostion = position;
        // With title "Photos", position 1 of 5 reads "Photos(2/5)"; the count comes from the
        // adapter, so it follows removals.
        setTitleContent(titleString + "(" + (position + 1) + "/" + picAdapter.getCount() + ")");
    }

    private void save(PhotoView view) {
        Drawable drawable = view.getDrawable();
        // Only a bitmap can be inserted; insertImage returns null when storing fails, which gives
        // the failure toast.
        String uri = drawable instanceof BitmapDrawable ? MediaStore.Images.Media.insertImage(getContentResolver(),
                ((BitmapDrawable) drawable).getBitmap(), "IMG_" + System.currentTimeMillis(), null) : null;
        showToast(uri != null ? "图片已保存到相册" : "图片保存失败");
    }

    /** The pages; remove takes one out. */
    protected class PicAdapter extends PagerAdapter {
        private final List<String> mPaths;
        private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        PicAdapter(List<String> paths) {
            // A copy, so remove leaves the caller's list alone.
            mPaths = new ArrayList<>(paths);
        }

        /**
         * Out-of-range positions are ignored.
         */
        public void remove(int position) {
            if (position >= 0 && position < mPaths.size()) {
                mPaths.remove(position);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mPaths.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final PhotoView view = new PhotoView(container.getContext());
            String path = mPaths.get(position);
            // Paths starting with "/" become file URIs for the loader; URLs pass unchanged.
            ImageLoader.getInstance().displayImage(path != null && path.startsWith("/") ? "file://" + path : path, view, mOptions);
            // The long press is only attached for savable screens.
            if (mSavable) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        save(view);
                        return true;
                    }
                });
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so
            // pages after a removed one show their new images.
            return POSITION_NONE;
        }
    }
}
