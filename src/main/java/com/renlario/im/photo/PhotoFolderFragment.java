/*
 * Shows the device's photo albums as a list and hands the tapped album's photos to the host
 * activity. Building the list checks the read-storage permission, then reads on a background
 * thread in two passes: thumbnails go into the shared ThumbnailsUtil, and images are grouped by
 * folder name into an ordered map. The results replace mNames and mAlbums together on the UI
 * thread, and FolderAdapter draws each row from those two lists by position. The host must
 * implement OnPageLodingClickListener to receive taps.
 */
package com.renlario.im.photo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renlario.im.R;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.photo.imageaware.RotateImageViewAware;
import com.renlario.im.photo.util.ThumbnailsUtil;
import com.renlario.im.photo.util.UniversalImageLoadTool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker's first step: the device's photo albums (one per folder, newest photos first), each
 * with its cover, name and count. Tapping one hands its photos to the activity.
 */
public class PhotoFolderFragment extends Fragment {

    /**
     * The host activity implements this; it gets the same list object that mAlbums holds for the
     * tapped row.
     */
    public interface OnPageLodingClickListener {
        void onPageLodingClickListener(List<PhotoInfo> list);
    }

    /**
     * Request code that onRequestPermissionsResult matches before loading.
     */
    private static final int REQUEST_READ = 1;
    /**
     * mNames and mAlbums are parallel lists: index i of each describes the same album, and the
     * adapter and the click handler both rely on that.
     */
    private final List<String> mNames = new ArrayList<>();
    private final List<List<PhotoInfo>> mAlbums = new ArrayList<>();
    private OnPageLodingClickListener mListener;
    private FolderAdapter mAdapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host doesn't implement the interface, mListener stays null and taps are ignored.
        if (context instanceof OnPageLodingClickListener) {
            mListener = (OnPageLodingClickListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        mAdapter = new FolderAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // position indexes mAlbums directly, because getItemId is the position and the
                    // rows follow mAlbums' order.
                    mListener.onPageLodingClickListener(mAlbums.get(position));
                }
            }
        });
        // With the permission already granted, albums load at once; otherwise loading waits for
        // the permission result.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadAlbums();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ);
        }
        return listView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked because only one permission is requested; a denial
        // leaves the list empty with no message.
        if (requestCode == REQUEST_READ && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadAlbums();
        }
    }

    /** Reads the albums off the main thread, then shows them. */
    private void loadAlbums() {
        // The application context is taken on the UI thread before the thread starts, so
        // readAlbums doesn't need getActivity(), which is null once the fragment detaches.
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, List<PhotoInfo>> albums = readAlbums(context);
                // If the fragment detached during the query, the results are dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling both lists in one UI-thread step keeps them
                        // parallel before the adapter redraws.
                        mNames.clear();
                        mAlbums.clear();
                        mNames.addAll(albums.keySet());
                        mAlbums.addAll(albums.values());
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the background thread and returns album name to photos, in insertion order; the
     * result may be empty.
     */
    static Map<String, List<PhotoInfo>> readAlbums(Context context) {
        Map<String, List<PhotoInfo>> albums = new LinkedHashMap<>();
        String[] thumbColumns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, null, null, null)) {
            while (c != null && c.moveToNext()) {
                if (c.getString(1) != null) {
                    ThumbnailsUtil.put(c.getInt(0), "file://" + c.getString(1));
                }
            }
        } catch (RuntimeException e) {
            // A failed thumbnail query only logs; the second pass still runs, and images then fall
            // back to their own file.
            e.printStackTrace();
        }
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Sorted by DATE_MODIFIED descending, so each album is newest first and, through the
        // LinkedHashMap, albums are ordered by their newest photo: photos newest to oldest in
        // Camera, Screenshots, Camera give [Camera(2), Screenshots(1)].
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(1);
                if (path == null) {
                    continue;
                }
                // Images with no folder name are grouped together under an empty name.
                String name = c.getString(2) == null ? "" : c.getString(2);
                PhotoInfo info = new PhotoInfo();
                info.setImage_id(c.getInt(0));
                info.setPath_absolute(path);
                info.setPath_file("file://" + path);
                // An album is created only when its first photo is added, so no album is ever
                // empty.
                List<PhotoInfo> album = albums.get(name);
                if (album == null) {
                    album = new ArrayList<>();
                    albums.put(name, album);
                }
                album.add(info);
            }
        } catch (RuntimeException e) {
            // On failure the albums read so far are returned, possibly none.
            e.printStackTrace();
        }
        return albums;
    }

    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAlbums.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlbums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 72dp in pixels; at density 3.0 that is 216px, with 36px row padding and a 54px name
            // indent.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
            // A reused row is one built below; its child 0 is the cover and child 1 the name,
            // which the binding code reads by index.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getActivity());
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(size / 6, size / 6, size / 6, size / 6);
                ImageView cover = new ImageView(getActivity());
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(cover, new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(getActivity());
                name.setTextColor(Color.DKGRAY);
                name.setPadding(size / 4, 0, 0, 0);
                row.addView(name);
            }
            List<PhotoInfo> album = mAlbums.get(position);
            // Safe because readAlbums never leaves an album empty; element 0 is the album's newest
            // photo.
            PhotoInfo first = album.get(0);
            ((TextView) row.getChildAt(1)).setText(mNames.get(position) + "（" + album.size() + "）");
            // The cover uses the known thumbnail or else the photo file, turned upright by the
            // original's EXIF, with ic_launcher while loading or on failure.
            UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(first.getImage_id(), first.getPath_file()),
                    new RotateImageViewAware((ImageView) row.getChildAt(0), first.getPath_absolute()), R.drawable.ic_launcher);
            return row;
        }
    }
}
