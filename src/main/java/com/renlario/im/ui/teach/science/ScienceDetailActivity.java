/*
 * Shows a video's detail screen: a header with the cover image, title, play count and an HTML
 * description in a foldable WebView, above a paged list of comments and an input box for posting
 * comments or replies. onCreate inflates the header, wires the click and key listeners, and fires
 * the detail request and the first comment page. Pull-to-refresh repeats both requests, and
 * load-more asks for the next page using the adapter's count as the offset. Tapping someone else's
 * comment stores a reply target in three fields that sendComment hands to the posting request.
 * After a successful post, a locally built comment is inserted at the top of the list.
 */
package com.renlario.im.ui.teach.science;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.transition.TransitionManager;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.AdjustViewUtil;
import com.torvalio.image.ImageLoader;
import com.torvalio.widget.KeywordHighLightTextView;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.photo.util.TimeUtil;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.BaseViewHolder;
import com.renlario.im.ui.VideoPlayActivity;
import com.renlario.im.ui.adapter.BaseListViewAdapter;
import com.renlario.im.vo.BaseResponseVo;
import com.renlario.im.vo.teach.science.ScienceDetailCommentListResponseVo;
import com.renlario.im.vo.teach.science.ScienceDetailCommentVo;
import com.renlario.im.vo.teach.science.ScienceDetailResponseVo;
import com.renlario.im.vo.teach.science.ScienceDetailVo;

import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * Description: 科普视频详情
 */
@ContentView(R.layout.activity_science_detail)
public class ScienceDetailActivity extends BaseActivity {

    /**
     * Intent key for the item id; the type extra uses a literal key instead, which must match in
     * both start and onCreate.
     */
    private final static String KEY_EXTRA_SCIENCE_ID = "KEY_EXTRA_SCIENCE_ID";
    /**
     * Written into the fold label's selected state before the description loads, so the toggle
     * fired at page finish folds the description; with false it would expand instead.
     */
    private final static boolean AUTO_FOLD = true;

    /**
     * Created lazily by getXListView, which also installs the refresh and load-more listener on
     * first access.
     */
    private XListView mXListView;

    /**
     * Both values come from the launching intent and are sent with every request; getStringExtra
     * replaces the empty default with null when the extra is absent.
     */
    private String mType;
    private String mScienceId = "";

    private View mViewBack;
    private View mViewHeader;
    /**
     * Overlay shown only while the description is folded; clicking it unfolds, exactly like
     * clicking the fold label.
     */
    private View mViewMaskFolder;
    private ImageView mImageViewCover;
    private TextView mTextViewTitle;
    /**
     * The fold label's selected flag means "currently expanded": toggleInFoExpendState reads it to
     * decide direction and then inverts it.
     */
    private TextView mTextViewFolder, mTextViewPlayCount;
    private WebView mWebView;
    private ProgressBar mProgressBarInfo;

    private EditText mEditTextComment;
    private Button mButtonComment;

    // 回复
    private LinearLayout mLayoutReply;
    private TextView mTextViewReplyName;

    /**
     * Stays null until the detail request succeeds, so cover clicks before then do nothing.
     */
    private ScienceDetailVo mDetailVo;

    private CommentAdapter mCommentAdapter;

    public static void start(Context context, String type, String id) {
        Intent starter = new Intent(context, ScienceDetailActivity.class);
        starter.putExtra("KEY_EXTRA_TYPE", type);
        starter.putExtra(KEY_EXTRA_SCIENCE_ID, id);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getIntent().getStringExtra("KEY_EXTRA_TYPE");
        mScienceId = getIntent().getStringExtra(KEY_EXTRA_SCIENCE_ID);
        // Inflated without a parent and added as a list header, so cover, title and description
        // scroll together with the comments.
        mViewHeader = LayoutInflater.from(this).inflate(R.layout.include_header_detail_science, null);
        mViewBack = mViewHeader.findViewById(R.id.imgbtn_back);
        mImageViewCover = mViewHeader.findViewById(R.id.iv_cover);
        mTextViewTitle = mViewHeader.findViewById(R.id.tv_title);
        mTextViewFolder = mViewHeader.findViewById(R.id.tv_folder);
        mViewMaskFolder = mViewHeader.findViewById(R.id.view_mask_folder);
        mWebView = mViewHeader.findViewById(R.id.wv);
        mTextViewPlayCount = mViewHeader.findViewById(R.id.tv_play_count);
        mProgressBarInfo = mViewHeader.findViewById(R.id.pb_loading_info);
        mEditTextComment = findViewById(R.id.et_comment);
        mButtonComment = findViewById(R.id.btn_comment);
        mLayoutReply = findViewById(R.id.ll_reply);
        mTextViewReplyName = findViewById(R.id.tv_name_reply);
        setUpWebView();
        setUpEditText();
        mViewBack.setOnClickListener(this);
        mImageViewCover.setOnClickListener(this);
        mButtonComment.setOnClickListener(this);
        mTextViewFolder.setOnClickListener(this);
        mViewMaskFolder.setOnClickListener(this);
        getXListView().addHeaderView(mViewHeader);
        getXListView().setAdapter(getCommentAdapter());
        // Only the first load shows the blocking loading dialog; pull-to-refresh calls
        // requestDetail(false).
        requestDetail(true);
        requestCommentList(true);
    }

    private XListView getXListView() {
        if (mXListView == null) {
            mXListView = findViewById(R.id.xlv_comment);
            mXListView.setPullRefreshEnable(true);
            mXListView.setPullLoadEnable(true);
            // Refresh reloads the detail and restarts comments at offset 0; load-more only appends
            // the next comment page.
            mXListView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    requestDetail(false);
                    requestCommentList(true);
                }

                @Override
                public void onLoadMore() {
                    requestCommentList(false);
                }
            });
        }
        return mXListView;
    }

    private void setUpWebView() {
        // 创建 WebSettings 设置 WebView 属性
        WebSettings settings = mWebView.getSettings();
        // Wide viewport and overview mode are off, so the HTML lays out at the WebView's own
        // width, and scripts in the description are allowed to run.
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);
    }

    private void setUpEditText() {
        mEditTextComment.setOnKeyListener(new View.OnKeyListener() {
            // Remembers across key events whether the previous delete on an empty input was
            // already seen, so that a second consecutive one cancels reply mode.
            boolean shouldDelete;

            // 输入框为空时连按两次删除键取消回复
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                String content = mEditTextComment.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (shouldDelete) {
                            setReplayState(false);
                            shouldDelete = false;
                        } else {
                            shouldDelete = true;
                        }
                        // Delete on an empty input is consumed here, so the EditText never handles
                        // it.
                        return true;
                    }
                }
                // Any other key, or any key while text is present, resets the pending delete so
                // the two deletes must be consecutive.
                shouldDelete = false;
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mViewBack) {
            onBackPressed();
        } else if (view == mImageViewCover) {
            if (mDetailVo != null) {
                VideoPlayActivity.start(getActivity(), mDetailVo.getVideoUrl(), mDetailVo.getTitle(), "");
            }
        } else if (view == mButtonComment) {
            sendComment();
        } else if (view == mTextViewFolder) {
            toggleInFoExpendState();
        } else if (view == mViewMaskFolder) {
            toggleInFoExpendState();
        }
    }

    private void showInfoLoading() {
        mProgressBarInfo.setVisibility(View.VISIBLE);
    }

    private void hideInfoLoading() {
        mProgressBarInfo.setVisibility(View.GONE);
    }

    private synchronized void toggleInFoExpendState() {
        boolean isExpend = mTextViewFolder.isSelected();
        ViewGroup.LayoutParams params = mWebView.getLayoutParams();
        // The cast requires the WebView's parent in the header layout to be a FrameLayout; any
        // other parent would throw ClassCastException here.
        FrameLayout.LayoutParams layoutParamsWebViewFrame = (FrameLayout.LayoutParams) params;
        // Started before the layout changes below, so the height change and the mask visibility
        // animate.
        beginDelayedTransition();
        if (isExpend) {
            // Folding uses a computed pixel height; expanding uses MATCH_PARENT so the WebView
            // takes its full content height.
            layoutParamsWebViewFrame.height = getHeightInfoFolded();
            mTextViewFolder.setText("全文");
        } else {
            layoutParamsWebViewFrame.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mTextViewFolder.setText("收起");
        }
        layoutParamsWebViewFrame.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The mask is shown only in the folded state, hiding the cut-off edge and giving a second
        // tap target to unfold.
        mViewMaskFolder.setVisibility(isExpend ? View.VISIBLE : View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mTextViewFolder.setSelected(!isExpend);
    }

    /**
     * Folded height is the screen height minus the measured heights of the cover, title block,
     * comment heading, fold label and input card, minus 37dp. For example, screen 1920, cover 600,
     * title 200, heading 100, label 60, input 150 and 37dp = 111px at density 3 give 699px.
     * Unmeasured views count as 0.
     */
    private int getHeightInfoFolded() {
        return AdjustViewUtil.getScreenHeightPx(getActivity()) -
                mViewHeader.findViewById(R.id.fl_cover).getMeasuredHeight() -
                mViewHeader.findViewById(R.id.ll_title_info).getMeasuredHeight() -
                mViewHeader.findViewById(R.id.tv_title_comment).getMeasuredHeight() -
                mTextViewFolder.getMeasuredHeight() -
                findViewById(R.id.card_input_comment).getMeasuredHeight() -
                AdjustViewUtil.dp2px(getActivity(), 37.0F);
    }

    /**
     * Leaving reply mode clears all three reply fields; entering it only shows the bar with the
     * name already stored by the caller. Either way focus returns to the input.
     */
    private void setReplayState(boolean replayState) {
        beginDelayedTransition();
        if (!replayState) {
            mReplyName = null;
            mReplyUserId = null;
            mReplyCommentId = null;
        }
        mLayoutReply.setVisibility(replayState ? View.VISIBLE : View.GONE);
        mTextViewReplyName.setText(replayState ? mReplyName : "");
        mEditTextComment.requestFocus();
    }

    private CommentAdapter getCommentAdapter() {
        if (mCommentAdapter == null) {
            mCommentAdapter = new CommentAdapter(getActivity()) {
                @Override
                public void onCommentClick(View view, int position, ScienceDetailCommentVo commentVo) {
                    // A tap on one's own comment cancels any reply instead of replying to oneself.
                    if (getUserInfoVo().getUserId().equals(commentVo.getUserId())) {
                        setReplayState(false);
                        return;
                    }
                    mReplyName = commentVo.getUserName();
                    mReplyUserId = commentVo.getUserId();
                    mReplyCommentId = commentVo.getCommentId();
                    setReplayState(true);

                }
            };
        }
        return mCommentAdapter;
    }

    /**
     * Reply target shared between the comment click handler, which sets it, setReplayState(false),
     * which clears it, and sendComment, which reads it; all null means a plain comment.
     */
    private String mReplyName;
    private String mReplyUserId;
    private String mReplyCommentId;

    // 发送评论
    private void sendComment() {
        // Without a login, the send is ignored and the input is left unchanged.
        if (!isLogin()) {
            return;
        }
        String content = mEditTextComment.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.empty_input_comment));
            return;
        }
        hideSoftKeyboard();
        // The input is cleared before the request is sent; the reply target stays until the post
        // succeeds.
        mEditTextComment.setText("");
        requestComment(content, mReplyName, mReplyUserId, mReplyCommentId);
    }

    // 网络请求
    private void requestDetail(final boolean showLoadingDialog) {
        PaintApi.getInstance().getScienceVideoDetail(getActivity(), mType, getUserInfoVo().getUserId(), mScienceId,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (showLoadingDialog) {
                            showLoadingDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        super.onSuccess(responseString);
                        ScienceDetailResponseVo responseVo = JSON.parseObject(responseString, ScienceDetailResponseVo.class);
                        if (responseVo != null && responseVo.isOk()) {
                            // The detail object is read through getDate on the response data, as
                            // the response class names it.
                            mDetailVo = responseVo.getData().getDate();
                            if (mDetailVo != null) {
                                ImageLoader.load(getActivity(), mDetailVo.getFaceUrl(), mImageViewCover);
                                mTextViewTitle.setText(mDetailVo.getTitle());
                                mTextViewPlayCount.setText(mDetailVo.getTimes() + "次播放");
                                // The WebView is loaded only when there is a description, so the
                                // fold toggle at page finish only runs in that case.
                                if (!TextUtils.isEmpty(mDetailVo.getMemo())) {
                                    mTextViewFolder.setSelected(AUTO_FOLD);
                                    mWebView.loadDataWithBaseURL(null, getNewContent(mDetailVo.getMemo()), "text/html", "utf-8", null);
                                }
                            }
                        }
                        // The dialog is hidden on every success path, including a failed parse or
                        // a non-ok response.
                        hideLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable error, boolean isOnCallback) {
                        super.onError(error, isOnCallback);
                        hideLoadingDialog();
                        // Also hides the description progress bar, since no page load will finish
                        // to hide it.
                        hideInfoLoading();
                    }
                });
    }

    private void requestCommentList(final boolean isRefresh) {
        // Offset is 0 on refresh, otherwise the number of comments already shown, with a page size
        // of 10; with 25 comments loaded, load-more asks from offset 25.
        PaintApi.getInstance().getScienceCommentList(getActivity(), mType, getUserInfoVo().getUserId(), mScienceId,
                isRefresh ? 0 : getCommentAdapter().getCount(), 10,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        super.onSuccess(responseString);
                        ScienceDetailCommentListResponseVo responseVo = JSON.parseObject(responseString, ScienceDetailCommentListResponseVo.class);
                        if (responseVo != null && responseVo.isOk()) {
                            List<ScienceDetailCommentVo> list = responseVo.getData().getCommentList();
                            // A refresh clears the old comments only after a good response
                            // arrives, so a failed refresh keeps the current list.
                            if (isRefresh) {
                                getCommentAdapter().removeAll();
                            }
                            getCommentAdapter().addList(responseVo.getData().getCommentList());
                            stopRefreshing(getXListView());
                            // A page shorter than the page size means the end was reached;
                            // receiving 7 comments marks the footer as all loaded.
                            if (list.size() < 10) {
                                getXListView().setFooterLoadAll();
                            }
                        } else {
                            stopRefreshing(getXListView());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String msg) {
                        super.onFailure(error, msg);
                        stopRefreshing(getXListView());
                    }
                });
    }

    /**
     * The reply name is not sent to the server; it is used only to build the local copy of the new
     * comment.
     */
    private void requestComment(final String content, final String replyName, final String replyUserId, final String replyCommentId) {
        PaintApi.getInstance().scienceDetailComment(getActivity(), mType, getUserInfoVo().getUserId(), mScienceId,
                content, replyCommentId, replyUserId, new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        super.onSuccess(responseString);
                        hideLoadingDialog();
                        BaseResponseVo responseVo = JSON.parseObject(responseString, BaseResponseVo.class);
                        if (responseVo.isOk()) {
                            // The local copy is marked as a reply only when both the reply name
                            // and the reply user id are non-empty.
                            boolean isReply = !TextUtils.isEmpty(replyName) && !TextUtils.isEmpty(replyUserId);
                            ScienceDetailCommentVo commentVo = new ScienceDetailCommentVo();
                            commentVo.setUserId(getUserInfoVo().getUserId());
                            commentVo.setUserName(getUserInfoVo().getNickName());
                            commentVo.setContent(content);
                            commentVo.setTime(TimeUtil.getCurrentTimeHHSSMM());
                            commentVo.setUserPic(getUserInfoVo().getPicAddr());
                            if (isReply) {
                                commentVo.setCommId(replyCommentId);
                                commentVo.setComUserId(replyUserId);
                                commentVo.setComNickName(replyName);
                            }
                            setReplayState(false);
                            // The new comment is shown at the top immediately without reloading
                            // the list, and reply mode ends only on success.
                            getCommentAdapter().addObject(commentVo, 0);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String msg) {
                        super.onFailure(error, msg);
                        hideLoadingDialog();
                    }
                });
    }


    /**
     * Shows the description progress bar while the HTML loads, and applies the fold toggle once it
     * finishes.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showInfoLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideInfoLoading();
            // Each finished page load flips the fold state once; with the label preselected by the
            // detail response, the first finish folds the description.
            toggleInFoExpendState();
        }


    };

    // 评论列表适配器
    private abstract class CommentAdapter extends BaseListViewAdapter<ScienceDetailCommentVo> {

        public CommentAdapter(Context context) {
            super(context);
        }

        /**
         * Implemented in getCommentAdapter, where a tap chooses between cancelling reply mode and
         * entering it for the tapped comment.
         */
        public abstract void onCommentClick(View view, int position, ScienceDetailCommentVo commentVo);

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ScienceDetailActivity.CommentAdapter.ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in their tag; new rows inflate the item
            // layout and store a fresh holder there.
            if (convertView != null) {
                viewHolder = (ScienceDetailActivity.CommentAdapter.ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(ScienceDetailActivity.this.getBaseContext()).inflate(R.layout.item_comment_science, parent, false);
                viewHolder = new ScienceDetailActivity.CommentAdapter.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            viewHolder.bind(getItem(position), position);
            return convertView;
        }

        class ViewHolder extends BaseViewHolder<ScienceDetailCommentVo> {

            ImageView ivAvatar;
            TextView tvName, tvDate;
            KeywordHighLightTextView tvContent;

            public ViewHolder(View view) {
                super(view);
                ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
                tvName = (TextView) findViewById(R.id.tv_name);
                tvDate = (TextView) findViewById(R.id.tv_date);
                tvContent = (KeywordHighLightTextView) findViewById(R.id.tv_content);
            }

            @Override
            public void bind(final ScienceDetailCommentVo entity, final int position) {
                ImageLoader.load(CommentAdapter.this.getContext(), entity.getUserPic(), ivAvatar, R.drawable.default_avatar,
                        R.drawable.default_avatar, false);
                String content = entity.getContent();
                // A reply is shown as "回复 name : content", with the replied-to name in the name
                // color and the rest in the content color.
                if (entity.isReply()) {
                    String replyTo = "回复 " + entity.getComNickName() + " : " + content;
                    tvContent.setPartText(replyTo, entity.getComNickName(), tvContent.getCurrentTextColor(), tvName.getCurrentTextColor());
                } else {
                    tvContent.setText(content);
                }
                tvName.setText(entity.getUserName());
                tvDate.setText(entity.getTime());
                // The listener is replaced on every bind, so a recycled row always reports its
                // current position and entity.
                getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCommentClick(v, position, entity);
                    }
                });
            }
        }
    }

    /**
     * Gives every img tag an inline style that scales images down to the WebView width; "<img
     * src=a>" becomes "<img style='max-width:100%;height:auto;' src=a>".
     */
    private String getNewContent(String htmltext){
        return htmltext.replace("<img","<img style='max-width:100%;height:auto;'");
    }

    private void beginDelayedTransition() {
        // Animates the next layout changes under the root layout, which are the fold height, the
        // mask and the reply bar visibility.
        TransitionManager.beginDelayedTransition((LinearLayout) findViewById(R.id.ll_root));
    }
}
