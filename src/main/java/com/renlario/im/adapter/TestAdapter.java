package com.renlario.im.adapter;

import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.vo.TestVo;

/**
 * Turns TestVo items into rows inflated from listview_item2, caching their subviews in a
 * ViewHolder. getView reuses the holder from a recycled row or builds one for a new row, then
 * passes it to bindView, which fetches the item at that position.
 */
public class TestAdapter extends ObjectBaseAdapter<TestVo> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflate = LayoutInflater.from(parent.getContext());
            convertView = inflate.inflate(R.layout.listview_item2, null);
            viewHolder = ViewHolder.getInstance(convertView);
        }
        // Tagging after both branches keeps each row paired with its holder, whether it was newly
        // inflated or recycled.
        convertView.setTag(viewHolder);

        bindView(viewHolder, position);

        return convertView;
    }

    private void bindView(ViewHolder viewHolder, int position) {
        TestVo data = getItem(position);
    }

    /**
     * Holds one row's subviews so a recycled row skips repeated findViewById lookups.
     */
    static class ViewHolder {
        ImageView headerImage;
        //album info
        TextView userName;
        TextView time;
        TextView decContent;
        ImageView image;
        ImageButton coment;
        //like's
        TextView textLike;
        TextView albumLikeTv;
        View albumLikeImg;
        View viewLike;

        //comment
        View commentContainer;
        View albumCommentLi;
        EditText edit;

        View viewComment;
        View viewCommentFooter;
        /**
         * Finds each subview once by id in a freshly inflated row; each cast must match the widget
         * type in the layout, or a ClassCastException is thrown.
         */
        public static ViewHolder getInstance(View convertView) {
            ViewHolder holder = new ViewHolder();
            // header
            holder.headerImage = (ImageView) convertView.findViewById(R.id.album_avatar_iv);
            // album info;
            holder.userName = (TextView) convertView.findViewById(R.id.nickname_tv);
            holder.time = (TextView) convertView.findViewById(R.id.album_publish_time);
            holder.decContent = (TextView) convertView.findViewById(R.id.desc_tv);
            holder.coment = (ImageButton) convertView.findViewById(R.id.album_show_comment_tv);
            holder.image = (ImageView) convertView.findViewById(R.id.images_keeper_li);
            //like comment container
            holder.commentContainer = convertView.findViewById(R.id.album_comment_container);
            //like info;
            holder.albumLikeTv = (TextView) convertView.findViewById(R.id.album_like_tv);
            holder.albumLikeImg = convertView.findViewById(R.id.album_like_img);
            //comment info;
            holder.albumCommentLi = convertView.findViewById(R.id.album_comment_li);
            holder.textLike = (TextView) convertView.findViewById(R.id.text_like);
            holder.viewCommentFooter = convertView.findViewById(R.id.comment_footer);
            
            holder.edit=(EditText)convertView.findViewById(R.id.album_comment_content_et);
            
            return holder;
        }
       
    }

}
