/*
 * Shows the signed-in user's own posts in a paged list with pull-to-refresh, and puts like,
 * comment and share actions on each row. Pulling down and scrolling to the end both call
 * getPublishedPostList. It asks PaintApi for ten posts, starting at zero or at the current row
 * count, and then replaces or appends the adapter's rows. PostListAdapter binds each post row and
 * wires its buttons. A row with images holds a nested PostImgAdapter that shows up to nine square
 * thumbnails and opens a full-size viewer on tap. A like call updates the post object in place and
 * redraws the list from it.
 */
package com.renlario.im.ui.me.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.EmojiUtil;
import com.torvalio.common.FormatUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.AppShareDialog;
import com.torvalio.widget.NoScrollGridView;
import com.torvalio.widget.ShapedImageView;
import com.torvalio.widget.XListView;
import com.torvalio.widget.grid.DynamicHeightImageView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.ShareBaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.ui.circle.ArticleDetailActivity;
import com.renlario.im.vo.circle.NewestArticleVo;
import com.renlario.im.vo.circle.PubLikeVo;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_xlv)
public class PublishedPostListActivity extends ShareBaseActivity implements XListView.IXListViewListener {
    /**
     * Set in baseInit. The adapters, click handlers and API callbacks use it as their context, so
     * it must be assigned before any of them run.
     */
    private Context mContext;
    @ViewInject(R.id.xlv)
    private XListView mXlv;
    /**
     * Its row count doubles as the paging offset for the next load-more request.
     */
    private PostListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // baseInit configures the list and starts the first load, so it must run after
        // super.onCreate has bound the injected views.
        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        mContext = this;
        mXlv.setPullRefreshEnable(true);
        mXlv.setPullLoadEnable(true);
        mXlv.setXListViewListener(this);
        mAdapter = new PostListAdapter();
        mXlv.setAdapter(mAdapter);
        // Runs last, once the listener and adapter are attached, so the first page has a listener
        // to report to and an adapter to fill.
        mXlv.startLoadMore();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent("我发布的帖子");
    }

    @Override
    public void onRefresh() {
        // A refresh asks again from offset zero and replaces the rows.
        getPublishedPostList(true);
    }

    @Override
    public void onLoadMore() {
        // Load-more continues from the number of rows already shown.
        getPublishedPostList(false);
    }

    /**
     * Shared fetch for both gestures. isRefresh picks the start offset and whether the old rows
     * are cleared. Each outcome, success, error or no network, ends the list's loading indicators.
     */
    private void getPublishedPostList(final boolean isRefresh) {
        if (!checkNetWork()) {
            // Without a network the request is never sent, so the indicators are stopped here or
            // they would keep spinning.
            stopLoad();
            return;
        }
        PaintApi api = new PaintApi();
        // Example: with 23 rows shown, load-more asks for posts starting at 23, while a refresh
        // always asks from 0.
        int location = (isRefresh) ? 0 : mAdapter.getCount();
        // The page size of 10 must match the size check in onSuccess that decides when everything
        // is loaded.
        api.getPublishedPostList(mContext, getUserInfoVo().getUserId(), location, 10, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onFailure(Throwable t, String errorMessage) {
                super.onFailure(t, errorMessage);
                stopLoad();
                showToast(errorMessage);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The indicators stop before the error check, so a server-side error still ends
                // the spinner.
                stopLoad();
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                List<NewestArticleVo> list = JSON.parseArray(ErrorCode.getObjectData(t), NewestArticleVo.class);
                // Old rows are cleared only once a good reply arrives, so a failed refresh leaves
                // the previous list on screen.
                if (isRefresh) {
                    mAdapter.removeAll();
                }
                mAdapter.addList(list);
                // A short page means the server has no more posts. Example: asking from 20 and
                // getting 3 back sets the footer to its all-loaded state.
                if (list.size() < 10) {
                    mXlv.setFooterLoadAll();
                }
            }
        });
    }

    /**
     * Stops both indicators because the callers do not track which gesture started the load. It
     * also stamps the refresh time.
     */
    private void stopLoad() {
        mXlv.stopRefresh();
        mXlv.stopLoadMore();
        mXlv.setRefreshDateTime();
    }

    /**
     * Binds one post per row from the NewestArticleVo list, and routes the row's like, comment and
     * share taps to the methods below by view id.
     */
    private class PostListAdapter extends ObjectBaseAdapter<NewestArticleVo> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.artitle_list_item, position);
            View convertv = holder.getConvertView();
            ShapedImageView imageHead = holder.getView(R.id.head_img);
            TextView textNickname = holder.getView(R.id.nickname);
            TextView textPubtime = holder.getView(R.id.pubtime);
            TextView textTitle = holder.getView(R.id.title);
            TextView textContent = holder.getView(R.id.content);
            NoScrollGridView gridView = holder.getView(R.id.image_gridview);
            LinearLayout layoutLike = holder.getView(R.id.like_layout);
            TextView textLikeNum = holder.getView(R.id.like_num);
            ImageView imageLike = holder.getView(R.id.like_img);
            LinearLayout layoutComment = holder.getView(R.id.comment_layout);
            TextView textCommentNum = holder.getView(R.id.comment_num);
            LinearLayout layoutShare = holder.getView(R.id.share_layout);

            NewestArticleVo curVo = getItem(position);
            //头像
            XUtilsBitmapFactory.display(imageHead, curVo.getPicAddr(), R.drawable.default_avatar, XUtilsBitmapFactory.getImageOptions(mContext));
            //昵称
            String nickname = curVo.getNickName();
            // An empty or null nickname shows a placeholder string instead of a blank label.
            textNickname.setText(TextUtils.isEmpty(nickname) ? getString(R.string.empty_nickname) : nickname);
            //发布时间
            textPubtime.setText(curVo.getPubTime());
            //标题
            String title = curVo.getTitle();
            // An empty title hides the view so no blank gap is left. Otherwise it is run through
            // EmojiUtil, and plain text is used if that throws IOException.
            if (TextUtils.isEmpty(title)) {
                textTitle.setVisibility(View.GONE);
            } else {
                textTitle.setVisibility(View.VISIBLE);
                try {
                    textTitle.setText(EmojiUtil.getEmojiText(title, mContext));
                } catch (IOException e) {
                    textTitle.setText(title);
                }
            }
            //内容
            String content = curVo.getContent();
            // Same rule as the title: hide when empty, convert emoji when possible, fall back to
            // raw text.
            if (TextUtils.isEmpty(content)) {
                textContent.setVisibility(View.GONE);
            } else {
                textContent.setVisibility(View.VISIBLE);
                try {
                    textContent.setText(EmojiUtil.getEmojiText(content, mContext));
                } catch (IOException e) {
                    textContent.setText(content);
                }
            }
            //图片
            List<String> imgList = curVo.getImgList();
            // The image grid is shown only when the post has at least one image URL.
            if (imgList == null || imgList.isEmpty()) {
                gridView.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                // A recycled row already carries a grid adapter from an earlier bind, so it is
                // reused instead of being created again.
                PostImgAdapter gridAdapter = (PostImgAdapter) gridView.getAdapter();
                if (gridAdapter == null) {
                    gridAdapter = new PostImgAdapter();
                    gridView.setAdapter(gridAdapter);
                }
                // Clearing first keeps a recycled row from showing the previous post's images
                // alongside the new ones.
                gridAdapter.removeAll();
                gridAdapter.addList(imgList);
            }
            //点赞人数
            textLikeNum.setText(curVo.getLikeNum());
            //点赞图标
            if (curVo.getIsLike()) {
                imageLike.setImageResource(R.drawable.circle_prise_select);
            } else {
                imageLike.setImageResource(R.drawable.like_article);
            }
            //评论数量
            textCommentNum.setText(curVo.getCommentNum());
            // Listeners are set again on every bind because a recycled view now stands for a
            // different position.
            addListener(position, convertv, layoutLike, layoutComment, layoutShare);
            return convertv;
        }

        /**
         * Gives each non-null view the same click handler, which picks the action by the clicked
         * view's id. The position is captured at bind time. A null varargs array or a null entry
         * is skipped.
         */
        private void addListener(final int position, View... views) {
            if (views == null) {
                return;
            }
            for (int i = 0; i < views.length; i++) {
                View view = views[i];
                if (view == null) {
                    continue;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item and comment ids both open the post detail. A view whose id
                        // matches no case does nothing when tapped.
                        switch (v.getId()) {
                            case R.id.item_layout:
                            case R.id.comment_layout:
                                getPostDetail(position);
                                break;
                            case R.id.like_layout:
                                likePost(position);
                                break;
                            case R.id.share_layout:
                                popSppw(position, v);
                                break;
                        }
                    }
                });
            }
        }

        /**
         * Sends the like action for the row's post. The reply carries the new like flag and count,
         * which replace the post's fields before the list redraws. Without a network nothing is
         * sent.
         */
        private void likePost(int position) {
            if (!checkNetWork()) {
                return;
            }
            PaintApi api = new PaintApi();
            // Held final so the callback writes to the same post object that was tapped.
            final NewestArticleVo curVo = lists.get(position);
            api.articlePubLikeAction(mContext, curVo.getArticleId(), getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {
                @Override
                public void onFailure(Throwable t, String errorMessage) {
                    super.onFailure(t, errorMessage);
                    showToast(errorMessage);
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (ErrorCode.isError(mContext, t)) {
                        return;
                    }
                    // The server's description is shown as a toast before the new state is
                    // applied.
                    String desc = ErrorCode.getObjectDesc(t);
                    showToast(desc);
                    PubLikeVo pubLikeVo = JSON.parseObject(ErrorCode.getObjectData(t), PubLikeVo.class);
                    curVo.setIsLike(pubLikeVo.getIsPubLike());
                    curVo.setLikeNum(pubLikeVo.getLikeNum());
                    // Redraws every visible row so the icon and count reflect the updated post
                    // object.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Requires a network, then calls ArticleDetailActivity.getStartIntent with the post's
         * article id.
         */
        private void getPostDetail(int position) {
            if (!checkNetWork()) {
                return;
            }
            NewestArticleVo curVo = lists.get(position);
            ArticleDetailActivity.getStartIntent(getActivity(), true, curVo.getArticleId());
        }

        /**
         * Shares the post as a web page, using its title and share URL. The first image is the
         * thumbnail, or null when the post has no images.
         */
        private void popSppw(int position, View view) {
            NewestArticleVo curVo = lists.get(position);
            List<String> img = curVo.getImgList();
            String imgUrl = null;
            if (img != null && !img.isEmpty()) {
                imgUrl = img.get(0);
            }
            AppShareDialog shareDialog = new AppShareDialog();
            shareDialog.show(PublishedPostListActivity.this, Platform.SHARE_WEBPAGE, curVo.getTitle(), null, null, imgUrl, curVo.getShareUrl(), null);
            return;
        }
    }

    /**
     * Fills a post's image grid. Cells are square thumbnails sized to a third of the screen width,
     * and tapping one opens the full image list.
     */
    private class PostImgAdapter extends ObjectBaseAdapter<String> {
        private int mPhotoSize;

        public PostImgAdapter() {
            // Computed once per adapter. Example: a 1080 px wide screen gives 360 px cells.
            mPhotoSize = getResources().getDisplayMetrics().widthPixels / 3;
        }

        @Override
        public int getCount() {
            // Caps the grid at nine cells. Example: a post with 12 URLs shows 9, and one with 4
            // shows 4.
            return super.getCount() <= 9 ? super.getCount() : 9;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_image, position);
            View view = holder.getConvertView();
            DynamicHeightImageView imageView = holder.getView(R.id.dhiv);
            // A height ratio of 1.0 makes each cell square.
            imageView.setHeightRatio(1.0);
            String url = getItem(position);
            // Asks for a compressed copy at cell size rather than the full image.
            XUtilsBitmapFactory.display(imageView, FormatUtil.compressPhoto(url, mPhotoSize, mPhotoSize, true), XUtilsBitmapFactory.getImageOptions(PublishedPostListActivity.this));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看大图
                    Intent intent = new Intent(mContext, ImageDisplayActivity.class);
                    // Passes the whole URL list, including any images past the ninth, plus the
                    // tapped index, so the viewer opens on the tapped image.
                    intent.putExtra("list", (Serializable) lists);
                    intent.putExtra("index", position);
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
