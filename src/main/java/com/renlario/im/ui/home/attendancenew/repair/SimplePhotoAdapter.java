/*
 * Shows a horizontal strip of photo thumbnails. Each SimplePhotoVo is either local, meaning a file
 * path still to upload, or network, meaning a URL already saved. Items live in the base adapter's
 * data list. addImage rejects duplicate URLs, getLocalPhotoList picks the photos that still need
 * uploading, updateToNetPhoto turns one into a network photo once its upload finishes, and
 * getNetPhotoUrlString joins the network URLs for saving. Subclasses supply onImageClick, and each
 * row can show a delete control.
 */
package com.renlario.im.ui.home.attendancenew.repair;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.torvalio.image.ImageLoader;
import com.renlario.im.R;
import com.renlario.im.module.homework.SimplePhotoVo;
import com.renlario.im.ui.adapter.BaseRecyclerViewAdapter;
import com.renlario.im.ui.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class SimplePhotoAdapter extends BaseRecyclerViewAdapter<SimplePhotoVo, SimplePhotoAdapter.VH> {

    /**
     * When true, every row shows its delete control; the one-argument constructor leaves it false.
     */
    private boolean showDelete;

    public SimplePhotoAdapter(Context context) {
        super(context);
    }

    public SimplePhotoAdapter(Context context, boolean showDelete) {
        super(context);
        this.showDelete = showDelete;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Snaps the scrolled strip so that a single thumbnail settles in place.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.item_simple_photo, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getImageVoList().get(position), position);
    }

    @Override
    public int getItemCount() {
        return getImageVoList().size();
    }

    public List<SimplePhotoVo> getImageVoList() {
        return getDataList();
    }

    public void setImageVoList(List<SimplePhotoVo> imageVoList) {
        setDataList(imageVoList);
        notifyDataSetChanged();
    }

    /**
     * Two photos count as the same when their URLs are equal. A duplicate is not added and the
     * method returns false; otherwise the photo is appended and it returns true.
     */
    public boolean addImage(final SimplePhotoVo imageVo) {
        boolean exist = isExist(new Judgment<SimplePhotoVo>() {
            @Override
            public boolean test(SimplePhotoVo obj) {
                return obj.getUrl().equals(imageVo.getUrl());
            }
        });
        if (exist) {
            return false;
        }
        add(imageVo);
        return true;
    }

    public boolean hasLocalPhoto() {
        return !getLocalPhotoList().isEmpty();
    }

    /**
     * Builds a new list in adapter order holding only the items marked local; it is empty when the
     * adapter has no items.
     */
    public List<SimplePhotoVo> getLocalPhotoList() {
        final List<SimplePhotoVo> temp = new ArrayList<>();

        if (isEmpty()) {
            return temp;
        }

        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            SimplePhotoVo photo = getData(i);
            if (photo.isLocal()) {
                temp.add(photo);
            }
        }

        return temp;
    }

    /**
     * Finds local items by URL, points each one at netUrl and clears its local flag, so it is
     * excluded from later uploads and included in getNetPhotoUrlString. It returns early for a
     * null photo, an empty list or no local items.
     */
    public void updateToNetPhoto(SimplePhotoVo local, String netUrl) {
        if (local == null) {
            return;
        }
        if (isEmpty()) {
            return;
        }

        if (!hasLocalPhoto()) {
            return;
        }

        List<SimplePhotoVo> items = getLocalPhotoList();
        for (SimplePhotoVo item : items) {
            if (item.getUrl().equals(local.getUrl())) {
                item.setUrl(netUrl);
                item.setLocal(false);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Appends each network URL followed by the separator, then cuts off the last separator. For
     * example, items "a" (network), "/x" (local) and "b" (network) give "a,b," and then "a,b".
     * With no network items it returns "". A null or empty separator becomes ",".
     */
    public String getNetPhotoUrlString(String separator) {
        if (TextUtils.isEmpty(separator)) {
            separator = ",";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("");
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            SimplePhotoVo photo = getData(i);
            if (!photo.isLocal()) {
                sb.append(photo.getUrl());
                sb.append(separator);
            }
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - separator.length());
        }

        return sb.toString();
    }

    /**
     * Called with the thumbnail view, the tapped item, the full list and its position.
     */
    public abstract void onImageClick(View v, SimplePhotoVo vo, List<SimplePhotoVo> voList, int position);

    class VH extends BaseRecyclerViewHolder<SimplePhotoVo> {
        ImageView iv;
        View delete;

        public VH(View view) {
            super(view);
            iv = (ImageView) view.findViewById(R.id.iv);
            delete = view.findViewById(R.id.fl_delete);
        }

        @Override
        public void bind(final SimplePhotoVo vo, final int position) {
            ImageLoader.load(getContext(), vo.getUrl(), iv);

            if (showDelete) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick(iv, vo, getImageVoList(), position);
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(position);
                }
            });
        }
    }
}
