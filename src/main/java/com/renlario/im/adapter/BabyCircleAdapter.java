/*
 * Shows feed posts from a list of TestVo items, each with an avatar, a name, text, an optional
 * picture, a like label and a comment area that opens from a button. Two pieces of adapter state
 * drive rebinding: likePosition holds the id of the single liked post, and mClickedJokeId holds
 * the id of the single post whose comment area is open, with lastPosition holding that post's
 * position. Click handlers change the visible row directly, through updateView or the row's tag,
 * and getView restores the same look from the saved ids whenever rows are rebound or recycled.
 */
package com.renlario.im.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.vo.TestVo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class BabyCircleAdapter extends BaseAdapter {

    protected static final String TAG = BabyCircleAdapter.class.getSimpleName();
    private List<TestVo> testList;
    Context mContext;
    /**
     * Id of the post whose comment container is open; null means none is open.
     */
    private String mClickedJokeId = null;
    /**
     * Position of the open post, or -1 when none is open; used to close the previous container
     * when another one opens.
     */
    private int lastPosition = -1;
    /**
     * Id of the one post shown as liked; a new like replaces it, so at most one post shows the
     * liked label.
     */
    private String likePosition = null;
    LayoutInflater inflater;
    private ListView mListView;
    private FinalBitmap finalBitmap;

    public BabyCircleAdapter(List<TestVo> testList, Context Context, ListView listView) {
        this.testList = testList;
        mContext = Context;
        mListView = listView;
        inflater = LayoutInflater.from(mContext);
        finalBitmap = FinalFactory
                .createFinalAlbumBitmap(Context);
    }

    @Override
    public int getCount() {
        return testList.size();
    }

    @Override
    public Object getItem(int position) {
        return testList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    LinearLayout linearLayout = null;

    /**
     * Shared field reassigned on every getView call; the click handlers below capture the position
     * and the item through final locals rather than through this field.
     */
    ViewHolder holder = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.listview_item2, parent, false);
            holder = new ViewHolder();
            holder.headerImage = (ImageView) convertView.findViewById(R.id.album_avatar_iv);
            holder.userName = (TextView) convertView.findViewById(R.id.nickname_tv);
            holder.time = (TextView) convertView.findViewById(R.id.album_publish_time);
            holder.decContent = (TextView) convertView.findViewById(R.id.desc_tv);
            holder.coment = (ImageButton) convertView.findViewById(R.id.album_show_comment_tv);
            holder.image = (ImageView) convertView.findViewById(R.id.images_keeper_li);
            holder.commentContainer = convertView.findViewById(R.id.album_comment_container);
            holder.albumLikeTv = (TextView) convertView.findViewById(R.id.album_like_tv);
            holder.viewLike = convertView.findViewById(R.id.album_like_img);
            holder.viewComment = convertView.findViewById(R.id.album_comment_li);
            holder.albumLikeImg = convertView.findViewById(R.id.album_like_img);
            holder.albumCommentLi = convertView.findViewById(R.id.album_comment_li);
            holder.textLike = (TextView) convertView.findViewById(R.id.text_like);
            holder.viewCommentFooter = convertView.findViewById(R.id.comment_footer);
            holder.viewCommentFooter.setVisibility(View.GONE);
            holder.edit = (EditText) convertView.findViewById(R.id.album_comment_content_et);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final int id = position;
        final TestVo test = (TestVo) getItem(id);

        // Both labels come from saved state on every bind, so a recycled row never keeps a liked
        // label or an open comment area from the post it showed before.
        if (test.getId().equals(likePosition)) {
            holder.albumLikeTv.setText("已赞");
        } else {
            holder.albumLikeTv.setText("赞");
        }

        if (test.getId().equals(mClickedJokeId)) {
            holder.commentContainer.setVisibility(View.VISIBLE);
        } else {
            holder.commentContainer.setVisibility(View.GONE);
        }

        final View view = convertView;
        holder.coment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the open post's button closes it; tapping any other post opens it,
                // closes the previously open one if it is still on screen, and scrolls so the
                // opened row fits.
                if (lastPosition == id) {
                    mClickedJokeId = null;
                    updateView(id, false);
                    lastPosition = -1;
                } else {
                    updateView(id, true);
                    mClickedJokeId = test.getId();
                    if (lastPosition != -1) {
                        updateView(lastPosition, false);
                    }
                    lastPosition = id;
                    ensureMenuShownWhenOpen(view);

                }
            }

            private void ensureMenuShownWhenOpen(final View view) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
                        int hight = metrics.heightPixels;

                        int[] loc = new int[2];
                        view.getLocationOnScreen(loc);
                        int viewHight = view.getHeight();
                        // Scrolls by the part of the row below the screen bottom, e.g. a row
                        // starting at 1700 pixels with height 400 on a 1920-pixel screen ends at
                        // 2100 and scrolls by 180 over 500 ms.
                        if (loc[1] + viewHight > hight) {
                            mListView.smoothScrollBy(loc[1] + viewHight - hight, 500);
                        }
                    }
                }, 100);
            }
        });

        // 赞
        holder.albumLikeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the adapter position to a child index the same way as updateView; if that
                // child is missing or has no holder, nothing changes, not even likePosition.
                int visiblePos = mListView.getFirstVisiblePosition();
                int offset = id - visiblePos + 1;
                View view = mListView.getChildAt(offset);
                if (view == null || view.getTag() == null)
                    return;
                ViewHolder currentholder = (ViewHolder) view.getTag();
                currentholder.albumLikeTv.setText("已赞");
                currentholder.textLike.setVisibility(View.VISIBLE);
                currentholder.textLike.setText(test.getUserName());
                likePosition = test.getId();
                // Rebinding all rows clears the liked label from any other post, since getView now
                // matches only the new likePosition.
                notifyDataSetChanged();
            }
        });


        holder.userName.setText(test.getUserName());
        finalBitmap.display(holder.headerImage, testList.get(position).getHeaderUrl());
        holder.decContent.setText(test.getContent());

        // Posts without a picture url hide the image view, so a recycled row does not keep the
        // previous post's picture visible.
        if (testList.get(position).getUrl() != null) {
            holder.image.setAdjustViewBounds(true);
            finalBitmap.display(holder.image, testList.get(position).getUrl());
            holder.image.setVisibility(View.VISIBLE);

        } else {
            holder.image.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView headerImage;
        TextView userName;
        TextView time;
        TextView decContent;
        ImageButton coment;
        ImageView image;
        TextView albumLikeTv;
        View commentContainer;
        View viewLike;
        View viewComment;
        View albumCommentLi;
        View albumLikeImg;
        TextView textLike;
        View viewCommentFooter;
        EditText edit;
    }

    /**
     * Converts an adapter position to a child index as position minus first visible position plus
     * one, e.g. position 5 with first visible 3 gives child 3. Rows off screen have no child and
     * are skipped; getView later sets their container from mClickedJokeId.
     */
    public void updateView(int id, boolean isShow) {
        int visiblePos = mListView.getFirstVisiblePosition();
        int offset = id - visiblePos + 1;
        if (offset >= 0) {
            View view = mListView.getChildAt(offset);
            if (view == null || view.getTag() == null) {
                return;
            }
            ViewHolder currentholder = (ViewHolder) view.getTag();
            if (isShow) {
                currentholder.commentContainer.setVisibility(View.VISIBLE);
            } else {
                currentholder.commentContainer.setVisibility(View.GONE);
            }
        }
    }

}
