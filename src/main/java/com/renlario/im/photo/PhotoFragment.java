/*
 * Shows one album's photos in a three-column grid and lets the user check them up to a limit. The
 * photos come from the "list" argument; the checked state lives on each PhotoInfo's choose flag,
 * so the list from the arguments is itself changed. After each toggle the whole list goes to the
 * host, which picks the checked items. The limit is "maxpicsize" (default 20) minus "count"
 * (default 0).
 */
package com.renlario.im.photo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renlario.im.R;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.photo.bean.PhotoSerializable;
import com.renlario.im.photo.imageaware.RotateImageViewAware;
import com.renlario.im.photo.util.ThumbnailsUtil;
import com.renlario.im.photo.util.UniversalImageLoadTool;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's second step: one album's photos in a grid. Tapping a photo checks or unchecks it;
 * at most maxpicsize - count photos can be checked (count: how many the caller already holds).
 * Every change hands the whole list to the activity.
 */
public class PhotoFragment extends Fragment {

    /**
     * The host gets every photo of the album, checked or not, after each toggle and reads isChoose
     * to find the selection.
     */
    public interface OnPhotoSelectClickListener {
        void onPhotoSelectClickListener(List<PhotoInfo> list);
    }

    private OnPhotoSelectClickListener mListener;
    /**
     * Empty by default, so the grid shows nothing when no list argument is given.
     */
    private List<PhotoInfo> mList = new ArrayList<>();
    /**
     * Zero or negative when the caller already holds maxpicsize photos or more; then no photo can
     * be checked.
     */
    private int mAllowed;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnPhotoSelectClickListener) {
            mListener = (OnPhotoSelectClickListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        PhotoSerializable serializable = (PhotoSerializable) args.getSerializable("list");
        if (serializable != null && serializable.getList() != null) {
            mList = serializable.getList();
        }
        // For example maxpicsize 9 and count 4 allow 5 more.
        mAllowed = args.getInt("maxpicsize", 20) - args.getInt("count", 0);

        final int columns = 3;
        // Square cells a third of the screen width: 1080px gives 360px cells and a 90px check
        // badge.
        final int cell = getResources().getDisplayMetrics().widthPixels / columns;
        GridView grid = new GridView(getActivity());
        grid.setBackgroundColor(Color.WHITE);
        grid.setNumColumns(columns);
        final PhotoAdapter adapter = new PhotoAdapter(cell);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoInfo info = mList.get(position);
                // Unchecking is always allowed; only a new check is refused, when the checked
                // photos of this list already reach mAllowed.
                if (!info.isChoose() && chosenCount() >= mAllowed) {
                    // Math.max keeps a negative limit from showing; it reads as 0.
                    Toast.makeText(getActivity(), "最多只能选择" + Math.max(mAllowed, 0) + "张", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Flips the flag on the shared PhotoInfo, then redraws so the badge follows.
                info.setChoose(!info.isChoose());
                adapter.notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onPhotoSelectClickListener(mList);
                }
            }
        });
        return grid;
    }

    /**
     * Recounts the whole list on each tap; nothing is cached.
     */
    private int chosenCount() {
        int n = 0;
        for (PhotoInfo info : mList) {
            if (info.isChoose()) {
                n++;
            }
        }
        return n;
    }

    private class PhotoAdapter extends BaseAdapter {
        /**
         * Side of a square cell in pixels.
         */
        private final int cell;

        PhotoAdapter(int cell) {
            this.cell = cell;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused cell is one built below; child 0 is the image, child 1 the check badge.
            FrameLayout frame = (FrameLayout) convertView;
            if (frame == null) {
                frame = new FrameLayout(getActivity());
                // AbsListView.LayoutParams because the GridView is the parent.
                frame.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                ImageView image = new ImageView(getActivity());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setPadding(2, 2, 2, 2);
                frame.addView(image, new FrameLayout.LayoutParams(cell, cell));
                TextView check = new TextView(getActivity());
                check.setText("✓");
                check.setTextColor(Color.WHITE);
                check.setGravity(Gravity.CENTER);
                check.setBackgroundColor(0xFF19B5FE);
                frame.addView(check, new FrameLayout.LayoutParams(cell / 4, cell / 4, Gravity.TOP | Gravity.END));
            }
            PhotoInfo info = mList.get(position);
            // Set on every bind since cells are reused for other photos.
            frame.getChildAt(1).setVisibility(info.isChoose() ? View.VISIBLE : View.GONE);
            // Same thumbnail-or-file lookup and EXIF turn as the album covers.
            UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(info.getImage_id(), info.getPath_file()),
                    new RotateImageViewAware((ImageView) frame.getChildAt(0), info.getPath_absolute()), R.drawable.ic_launcher);
            return frame;
        }
    }
}
