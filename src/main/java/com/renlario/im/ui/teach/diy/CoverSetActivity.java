/*
 * Shows the pictures of a DIY work in a three-column grid and lets the user pick one as the cover.
 * The list arrives as a Serializable extra and is shown by an inline BaseAdapter. Tapping a cell
 * sets isChoose on that picture only and redraws the grid. The title's right button returns the
 * same list, with its choose flags, as the result and finishes.
 */
package com.renlario.im.ui.teach.diy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.renlario.im.R;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the cover of a DIY work among its pictures ("list"): the tapped picture becomes the only
 * chosen one; "完成" returns the whole list under "list".
 */
@ContentView(R.layout.cover_set_layout)
public class CoverSetActivity extends BaseActivity {
    @ViewInject(R.id.cover_grid)
    private GridView mGrid;
    private List<PhotoInfo> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = (List<PhotoInfo>) getIntent().getSerializableExtra("list");
        // A missing extra gives an empty grid instead of handing a null list to the adapter.
        if (mList == null) mList = new ArrayList<>();
        baseInit();
        // Cells are square and one third of the screen width wide: on a screen 1080 pixels wide,
        // each cell is 360 by 360.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mList.size();
            }

            @Override
            public PhotoInfo getItem(int position) {
                return mList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled view when the grid passes one back; every cell this adapter
                // makes is an ImageView, so the cast holds.
                ImageView iv = convertView != null ? (ImageView) convertView : new ImageView(CoverSetActivity.this);
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setPadding(6, 6, 6, 6);
                // The chosen cover is framed.
                iv.setBackgroundColor(getItem(position).isChoose() ? Color.parseColor("#FF9900") : Color.TRANSPARENT);
                x.image().bind(iv, getItem(position).getPath_absolute());
                return iv;
            }
        };
        mGrid.setAdapter(adapter);
        mGrid.setOnItemClickListener((parent, view, position, id) -> {
            // Clears every other flag so that at most one picture stays chosen: tapping position 2
            // of 4 leaves only index 2 true.
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setChoose(i == position);
            }
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("设置封面");
        setTitleRight("完成");
    }

    @Override
    protected void titleBtnRight() {
        Intent data = new Intent();
        data.putExtra("list", (Serializable) mList);
        setResult(RESULT_OK, data);
        finish();
    }
}
