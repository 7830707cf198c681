/*
 * Shows one circle article with its author header, content blocks, comments and a list of
 * recommended circles, and lets the user comment with emoji and photos, reply, like, report, share
 * and join circles. The outer XListView's own rows are the recommended circles; its header view
 * holds a non-scrolling list of the article's content blocks, whose header carries the author and
 * title and whose footer carries the comment list. onCreate runs bindView, baseInit, initData and
 * addListener in that order and then requests the article. initData runs twice: first to create
 * the API, the adapters and the uploader while no article is loaded, then again from the detail
 * callback to fill the views and fetch the first page of comments. Sending a comment first uploads
 * any attached photos one at a time through UploadAction, and the index field says which comment,
 * if any, is being replied to.
 */
package com.renlario.im.ui.circle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.EmojiUtil;
import com.torvalio.common.FileTool;
import com.torvalio.common.FormatUtil;
import com.torvalio.common.ParseEmojiUtil;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.UploadAction;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ActionSheetDialog;
import com.torvalio.widget.AppShareDialog;
import com.torvalio.widget.NoScrollListView;
import com.torvalio.widget.ShapedImageView;
import com.torvalio.widget.XListView;
import com.torvalio.widget.emojikeyboard.ArticleCommentEkb;
import com.torvalio.widget.emojikeyboard.interfaces.OnEmojiClickListener;
import com.torvalio.widget.emojikeyboard.interfaces.OnEmojiDisplayListener;
import com.torvalio.widget.emojikeyboard.interfaces.OnPageInstantiateListener;
import com.torvalio.widget.emojikeyboard.widget.EmojiEditText;
import com.torvalio.widget.emojikeyboard.widget.EmojiGridView;
import com.torvalio.widget.emojikeyboard.widget.FuncLayout;
import com.torvalio.widget.grid.DynamicHeightImageView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.ShareBaseActivity;
import com.renlario.im.ui.adapter.EmojiAdapter;
import com.renlario.im.ui.adapter.EmojiPagerAdapter;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.SentPicAdapter;
import com.renlario.im.vo.circle.ArticleDetailVo;
import com.renlario.im.vo.circle.CircleInfoVo;
import com.renlario.im.vo.circle.CommentPicUploadVo;
import com.renlario.im.vo.circle.CommentVo;
import com.renlario.im.vo.circle.ContentVo;
import com.renlario.im.vo.circle.OtherCircleVo;
import com.renlario.im.vo.emoji.EmojiEntity;
import com.renlario.im.vo.emoji.EmojiPageEntity;
import com.renlario.im.vo.emoji.EmojiPageSetEntity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 帖子详情
 */
@ContentView(R.layout.activity_article_detail)
public class ArticleDetailActivity extends ShareBaseActivity implements XListView.IXListViewListener, FuncLayout.OnFuncKeyBoardListener,
        OnEmojiClickListener<EmojiEntity>, OnEmojiDisplayListener<EmojiEntity>, SentPicAdapter.OnSpecifiedItemListener {
    /**
     * One set of xUtils image options, reused for every avatar and picture load on this screen,
     * including those made inside the inner adapters.
     */
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
    private ShapedImageView article_head;
    private UploadAction mUploadAction;
    private TextView nickname;
    private TextView pubtime;
    private TextView read_num;
    private TextView title;
    /**
     * Content blocks of the loaded article, replaced by detailVo's content list in initData and
     * then appended to imageAdapter.
     */
    private List<ContentVo> imageList = new ArrayList<>();
    private NoScrollListView image_listview;
    @ViewInject(R.id.listView)
    private XListView listView;
    private NoScrollListView comment_listview;
    private ArticleDetailVo detailVo;
    private PaintApi api;
    private ReCommendAdapter reAdapter;
    private CommentAdapter commentAdapter;
    private ImageAdapter imageAdapter;
    private List<OtherCircleVo> otherCirclelist = new ArrayList<>();
    /**
     * True while a recommended-circle request is in flight. changeCircle sets it, each of its
     * callbacks clears it, and onLoadMore checks it so two requests never overlap.
     */
    private boolean isReving = false;

    /**
     * Number of recommended circles asked for per request, sent to getOtherCircle as a string.
     */
    private int pageSize = 3;
    private String circleId;
    private View base_view;
    private String articleId;
    private String shareUrl;
    @ViewInject(R.id.join_btn)
    private TextView join_btn;
    @ViewInject(R.id.ekb_article_comment)
    private ArticleCommentEkb mAcekb;
    @ViewInject(R.id.from_tv)
    private TextView from_tv;
    /**
     * Bundle key under which onSaveInstanceState stores the camera output path, so onCreate can
     * rebuild mPhotoFile after the activity is recreated.
     */
    private static final String KEY_PHOTO_FILE = "KEY_PHOTO_FILE";
    private File mPhotoFile;
    private Context mContext;
    private String mCameraDir;
    private SentPicAdapter mSentPicAdapter;
    /**
     * Sent to uploadBitmap as its action argument. It starts at 0 and goes up by one each time a
     * photo finishes and another is still waiting.
     */
    private int mStartPos = 0;
    /**
     * Number of comments appended locally by publishCommentAction since the last load-more. The
     * load-more handler strips that many rows from the end before it fetches the next page.
     */
    private int itemNum;
    /**
     * Position in commentAdapter of the comment being replied to, kept as a string. When it is
     * null or empty, the send button posts a top-level comment. The reply button sets it, DEL on
     * an empty input clears it, and a successful publish clears it.
     */
    private String index;
    @ViewInject(R.id.iv_like_article)
    private ImageView mIvLikeArticle;

    /**
     * Builds an intent that carries the article id under "articleId", the key initData reads back.
     * It starts the activity only when isStart is true, and returns the intent either way so a
     * caller can start it with its own flags or request code.
     */
    public static Intent getStartIntent(Context context, boolean isStart, String articleId) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("articleId", articleId);
        if (isStart) {
            context.startActivity(intent);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app can run long enough for this activity to be recreated. Restoring the
        // saved path here keeps request code 1 in onActivityResult from finding mPhotoFile null.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_FILE) != null) {
            mPhotoFile = new File(savedInstanceState.getString(KEY_PHOTO_FILE));
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // The order matters: initData creates api and mUploadAction, addListener then attaches a
        // listener to mUploadAction, and articleDetailAction calls through api. Reordering these
        // steps would dereference null fields.
        bindView();
        baseInit();
        initData();
        addListener();
        // Starts the network load of the article. Its success callback stores detailVo and runs
        // initData again to fill the views.
        articleDetailAction(articleId, shareUrl);
    }

    private void bindView() {
        mContext = this;
        base_view = findViewById(R.id.base_view);
        // circleView becomes the header of the outer list, so the content blocks, author info and
        // comments all scroll above the recommended-circle rows.
        View circleView = LayoutInflater.from(ArticleDetailActivity.this).inflate(R.layout.article_listview_item, null);
        listView.addHeaderView(circleView);


        image_listview = (NoScrollListView) circleView.findViewById(R.id.image_listview);
        // The author and title view is the inner list's header and the comment area is its footer.
        // Because both sit inside a NoScrollListView, they scroll with the outer list rather than
        // on their own.
        View headView = LayoutInflater.from(ArticleDetailActivity.this).inflate(R.layout.artitle_detail_layout, null);
        image_listview.addHeaderView(headView);
        View footView = LayoutInflater.from(ArticleDetailActivity.this).inflate(R.layout.article_listview_foot, null);
        image_listview.addFooterView(footView);
        article_head = (ShapedImageView) headView.findViewById(R.id.article_head);
        nickname = (TextView) headView.findViewById(R.id.nickname);
        pubtime = (TextView) headView.findViewById(R.id.pubtime);
        read_num = (TextView) headView.findViewById(R.id.read_num);
        title = (TextView) headView.findViewById(R.id.title);
        comment_listview = (NoScrollListView) footView.findViewById(R.id.comment_listview);
    }

    @Override
    protected void baseInit() {
        super.baseInit();

        //评论Ekb
        mAcekb.addOnFuncKeyboardListener(this);

        // 动态表情初始化
        EmojiPageSetEntity ldPageEntity =
                new EmojiPageSetEntity.Builder<>()
                        .setColumns(7)
                        .setRows(3)
                        .setDelBtnStatus(EmojiPageEntity.DEL_BTN_STATUS.LAST)
                        .setEmojiList(ParseEmojiUtil.parseHashMap(EmojiUtil.sLdEmojiHashMap))
                        .setOnPageInstantiateListener(new OnPageInstantiateListener<EmojiPageEntity>() {
                            @Override
                            public View instantiateItem(ViewGroup container, int position, EmojiPageEntity pageEntity) {
                                // The grid is built only when the page has no root view yet. Later
                                // calls return the cached view, so swiping back to a page does not
                                // rebuild its adapter. An exception while building the adapter is
                                // swallowed, which leaves the grid empty.
                                if (pageEntity.getRootView() == null) {
                                    EmojiGridView backPageView = new EmojiGridView(mContext);
                                    backPageView.setNumColumns(pageEntity.getColumns());
                                    pageEntity.setRootView(backPageView);

                                    try {
                                        EmojiAdapter backAdapter = new EmojiAdapter(mContext, pageEntity, ArticleDetailActivity.this);
                                        backAdapter.setOnEmojiDisplayListener(ArticleDetailActivity.this);

                                        GridView gridView = backPageView.getRealGridView();
                                        gridView.setAdapter(backAdapter);
                                    } catch (Exception e) {

                                    }
                                }
                                return pageEntity.getRootView();
                            }
                        })
                        .build();


        // Only one page set is added, so the pager holds just this emoji family. The activity is
        // passed as both click and display listener, which routes the work to onEmojiClick and
        // onBindView.
        EmojiPagerAdapter commonPagerAdapter = new EmojiPagerAdapter();
        commonPagerAdapter.add(ldPageEntity);

        mAcekb.setAdaper(commonPagerAdapter);

        // 照片添加,拍照添加
        GridView picGV = (GridView) LayoutInflater.from(mContext).inflate(R.layout.layout_face_grid, null);
        mSentPicAdapter = new SentPicAdapter();
        mSentPicAdapter.setOnSpecifiedItemListener(this);
        picGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell of the photo grid is the add tile. getCount() - 1 is therefore the
                // number of photos already chosen and is passed on as selectedCount; with 3 photos
                // the count is 4 and onAddPicClick receives 3.
                if (position == mSentPicAdapter.getCount() - 1) {
                    onAddPicClick(mSentPicAdapter.getCount() - 1);
                }
            }
        });
        picGV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-pressing any cell except the add tile asks whether to delete that photo.
                // Returning true consumes the gesture, while the add tile returns false and
                // behaves as a normal click.
                if (position != mSentPicAdapter.getCount() - 1) {
                    CommentPicUploadVo vo = mSentPicAdapter.getItem(position);
                    onPicLongClick(vo);
                    return true;
                }
                return false;
            }
        });
        picGV.setAdapter(mSentPicAdapter);
        // Four thumbnails per row, with 10dp of padding converted to pixels for the current screen
        // density.
        picGV.setNumColumns(4);
        int padding = DensityUtil.dip2px(10f);
        picGV.setPadding(padding, padding, padding, padding);
        mAcekb.addFuncView(picGV);
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("帖子详情");
        // Starts with the normal "more" icon. titleBtnRight swaps it for the pressed variant, and
        // the popup's dismiss handling swaps it back.
        setTitleRightBackground(R.drawable.title_more_n);
    }

    @Override
    protected void titleBtnRight() {
        // Marks the right title button as active and opens the report/forward menu below
        // base_view.
        super.titleBtnRight();
        setTitleRightBackground(R.drawable.title_more);
        showTitlePopupWindow(base_view);
    }


    /**
     * Called once from onCreate and again each time the article detail arrives; only the second
     * kind of call gets past the null check on detailVo.
     */
    private void initData() {
        articleId = getIntent().getStringExtra("articleId");
        // api doubles as a once-only flag, so the adapters, the uploader and the first
        // recommended-circle request are set up exactly once no matter how often initData runs.
        if (api == null) {
            api = new PaintApi();

            // Pull-up loading is turned on for more comments and pull-down refresh is off.
            // getCommentList turns loading off again once a short or empty page comes back.
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(false);
            commentAdapter = new CommentAdapter();
            reAdapter = new ReCommendAdapter();
            imageAdapter = new ImageAdapter();
            listView.setAdapter(reAdapter);
            image_listview.setAdapter(imageAdapter);
            comment_listview.setAdapter(commentAdapter);

            // 拍照保存的缓存文件夹
            mCameraDir = FileTool.getExternalCacheDir(this, "Camera");
            mUploadAction = new UploadAction(this);
            // Fetches the first batch of recommended circles while the article itself is still
            // loading.
            changeCircle();

        }

        // On the first call from onCreate no article has arrived yet, so the view filling below is
        // skipped.
        if (null == detailVo) {
            return;
        }
        mAcekb.setVisibility(View.VISIBLE);
        // circleId and shareUrl are kept in fields because the forward menu and the join button
        // read them after this method returns.
        circleId = detailVo.getResCircleId();
        shareUrl = detailVo.getShareUrl();
        if (!TextUtils.isEmpty(detailVo.getResCircle())) {
            from_tv.setText("来自:" + detailVo.getResCircle());
        } else {
            from_tv.setText("");
        }
        XUtilsBitmapFactory.display(article_head, detailVo.getPicAddr(),
                R.drawable.default_avatar, options);
        nickname.setText(detailVo.getNickName());
        pubtime.setText(detailVo.getPubTime());
        read_num.setText(detailVo.getReadNum());
        // "0" shows the like icon and "1" shows the un-like icon. Any other value leaves the icon
        // unchanged, and articlePubLikeAction flips between the two after a successful request.
        if (detailVo.getIsLike().equals("0")) {
            mIvLikeArticle.setImageResource(R.drawable.btn_like_article);
        } else if (detailVo.getIsLike().equals("1")) {
            mIvLikeArticle.setImageResource(R.drawable.btn_dislike_article);
        }
        try {
            SpannableStringBuilder span = EmojiUtil.getEmojiText(detailVo.getTitle(), this);
            title.setText(span);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null content list is ignored by ImageAdapter.addList, so an article without blocks
        // just shows an empty inner list.
        imageList = detailVo.getContentList();
        imageAdapter.addList(imageList);

        try {
            if (circleId.equals(detailVo.getResCircleId()) ||
                    (!TextUtils.isEmpty(detailVo.getIsCanJoin())) && detailVo.getIsCanJoin().equals("0")) {
                join_btn.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(detailVo.getIsCanJoin()) && detailVo.getIsCanJoin().equals("1")) {
                join_btn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commentAdapter is still empty here, so getCommentList asks for the first page from
        // position 0.
        getCommentList(detailVo.getArticleId());
    }

    private void addListener() {
        // Opens the source circle's list screen by first fetching its info. The handler reads
        // detailVo, so it relies on the detail having loaded.
        join_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCircleInfo(detailVo.getResCircleId());
            }
        });

        // Pressing delete while the input is already empty cancels reply mode: index is cleared
        // and the "reply to ..." hint removed. Returning false lets the key event go on to the
        // normal deletion.
        mAcekb.getCurEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (mAcekb.getCurEditText().getText().toString().length() == 0) {
                        index = "";
                        mAcekb.getCurEditText().setHint("");
                    }

                }
                return false;
            }
        });

        // Posting needs a logged-in user and non-blank text, and the text is trimmed before the
        // check.
        mAcekb.getSendCommentBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    EmojiEditText commentText = mAcekb.getCurEditText();
                    final String content = commentText.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        showToast("输入内容不能为空");
                        return;
                    }
                    commentText.setHint("");

                    String commentUserId = "";
                    String commentId = "";
                    // In reply mode the stored position is parsed back to an int and used to read
                    // the target comment's user id and comment id. Both stay empty for a top-level
                    // comment.
                    if (!TextUtils.isEmpty(index)) {
                        commentUserId = commentAdapter.getItem(Integer.parseInt(index)).getUserId();
                        commentId = commentAdapter.getItem(Integer.parseInt(index)).getCommentId();
                    }

                    // With no photo waiting to upload, the comment is posted at once using the
                    // adapter's JSON of photos. Otherwise the first pending photo starts the
                    // upload chain, and the post happens in onUpload after the last one.
                    CommentPicUploadVo vo = mSentPicAdapter.getCurUploadVo();
                    if (null == vo) {
                        publishCommentAction(detailVo.getArticleId(), commentUserId, commentId,
                                mSentPicAdapter.getJSONString(), content);
                    } else {
                        String path = vo.getPhotoAbsPath();
                        // Photos are uploaded with 640 and 853 as the size arguments, tagged with
                        // mStartPos as the action.
                        mUploadAction.uploadBitmap(mStartPos, path, 640, 853);
                    }
                }
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Removes the comments this user posted locally since the last page load, so the
                // count sent as the next offset covers only server-loaded rows. For example, with
                // 10 loaded and 2 posted the count is 12, the loop removes 2, and the request
                // starts from 10.
                for (int i = 0; i < itemNum; i++) {
                    commentAdapter.removeObject(commentAdapter.getItem(commentAdapter.getCount() - 1));
                }
                itemNum = 0;
                getCommentList(detailVo.getArticleId());
            }
        });

        // Starting a drag on the list resets the comment keyboard panel so it does not stay open
        // over the content while scrolling.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    mAcekb.reset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Runs after each photo upload. It stores the returned URL on the current photo and then
        // either uploads the next photo or, once none remain, posts the comment.
        mUploadAction.setListener(new UploadAction.IUploadListener() {
            @Override
            public void onUpload(int action, String imgUrl) {
                // The chain relies on getCurUploadVo returning a different photo once setPhotoUrl
                // has been called on this one, and null once every photo has a URL. appendWh
                // combines the local file path with the returned URL before it is stored.
                CommentPicUploadVo vo = mSentPicAdapter.getCurUploadVo();
                vo.setPhotoUrl(FormatUtil.appendWh(vo.getPhotoAbsPath(), imgUrl));
                CommentPicUploadVo nextVo = mSentPicAdapter.getCurUploadVo();
                if (null == nextVo) {
                    if (getLoadingDialog().isShowing()) {
                        getLoadingDialog().dismiss();
                    }

                    String commentUserId = "";
                    String commentId = "";
                    // The reply target is looked up again at this point rather than captured when
                    // the user pressed send, so the index in effect when the last upload finishes
                    // is used.
                    if (!TextUtils.isEmpty(index)) {
                        commentUserId = commentAdapter.getItem(Integer.parseInt(index)).getUserId();
                        commentId = commentAdapter.getItem(Integer.parseInt(index)).getCommentId();
                    }

                    // The comment text is also read again from the input at this moment, after the
                    // whole upload chain has finished.
                    String content = mAcekb.getCurEditText().getText().toString().trim();
                    publishCommentAction(detailVo.getArticleId(), commentUserId, commentId,
                            mSentPicAdapter.getJSONString(), content);
                } else {
                    // Moves the action counter forward before starting the next upload, so each
                    // photo after the first gets a higher action value.
                    mStartPos++;
                    Logger.d("devLog.Show", "当前上传：\n" + nextVo + "已上传：" + mStartPos);
                    mUploadAction.uploadBitmap(mStartPos, nextVo.getPhotoAbsPath(), 640, 853);
                }
            }

            @Override
            public void onBigUpload(int action, String imgUrl) {

            }
        });

        mIvLikeArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articlePubLikeAction();
            }
        });
    }

    /**
     * Fetches the article for the current user. On success the parsed detail replaces detailVo and
     * initData fills the screen; an error response or empty data leaves the screen unfilled.
     */
    public void articleDetailAction(String articleId, final String shareUrl) {
        api.articleDetailAction(getActivity(), articleId, getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {


                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // ErrorCode.isError is given the activity as context and ends processing
                        // when the response is an error.
                        if (ErrorCode.isError(getActivity(), response)) {
                            return;
                        }
                        String dataStr = ErrorCode.getObjectData(response);
                        if (!TextUtils.isEmpty(dataStr)) {
                            ArticleDetailVo vo = JSON.parseObject(dataStr, ArticleDetailVo.class);
                            detailVo = vo;
                            initData();
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                    }
                }

        );
    }


    /**
     * Joins the circle with id resId. On success it shows the server's description, or a default
     * message when that is empty, marks the row joined and hides its join button directly through
     * the passed ViewHolder.
     */
    public void joinCircle(String resId, final ViewHolder viewHolder, final int position) {
        api.joinCircleAction(this, resId, getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {


                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (ErrorCode.isError(ArticleDetailActivity.this, response)) {
                            return;
                        }
                        String obj = ErrorCode.getObjectDesc(response);
                        if (TextUtils.isEmpty(obj)) {
                            showToast("加入成功");
                        } else {
                            showToast(obj);
                        }
                        // Setting the model flag as well as hiding the view keeps the row correct
                        // when bindView runs for it again.
                        reAdapter.getItem(position).setJoin(true);
                        viewHolder.add_layout.setVisibility(View.GONE);

                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                    }
                }

        );
    }


    /**
     * Loads circle info behind a loading dialog and, when the data is neither empty nor "[]",
     * opens ArticleListActivity with the parsed CircleInfoVo. The dialog is dismissed on both
     * success and failure.
     */
    public void getCircleInfo(String circleId) {
        api.circleInfoAction(this, circleId, getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingDialog().setMessage("获取中,请稍候...");
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (getLoadingDialog().isShowing()) {
                            getLoadingDialog().dismiss();
                        }
                        if (ErrorCode.isError(ArticleDetailActivity.this, response)) {
                            return;
                        }
                        String dataStr = ErrorCode.getObjectData(response);
                        // A literal "[]" reply is treated the same as no data, so no screen opens.
                        if (!TextUtils.isEmpty(dataStr) && !dataStr.equals("[]")) {
                            CircleInfoVo vo = JSON.parseObject(dataStr, CircleInfoVo.class);
                            Intent intent = new Intent(mContext, ArticleListActivity.class);
                            intent.putExtra("circleInfoVo", vo);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        if (getLoadingDialog().isShowing()) {
                            getLoadingDialog().dismiss();
                        }
                    }
                }

        );
    }

    /**
     * Same as the single-argument version, but passes the row position and starts the circle
     * screen for a result, so a join made there can update this list.
     */
    public void getCircleInfo(String circleId, final int position) {
        api.circleInfoAction(this, circleId, getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingDialog().setMessage("获取中,请稍候...");
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (getLoadingDialog().isShowing()) {
                            getLoadingDialog().dismiss();
                        }
                        if (ErrorCode.isError(ArticleDetailActivity.this, response)) {
                            return;
                        }
                        String dataStr = ErrorCode.getObjectData(response);
                        if (!TextUtils.isEmpty(dataStr) && !dataStr.equals("[]")) {
                            CircleInfoVo vo = JSON.parseObject(dataStr, CircleInfoVo.class);
                            Intent intent = new Intent(mContext, ArticleListActivity.class);
                            intent.putExtra("circleInfoVo", vo);
                            intent.putExtra("position", position);
                            // Request code 11 is handled in onActivityResult, which reads back
                            // "position" and "show" to mark the row joined.
                            startActivityForResult(intent, 11);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        if (getLoadingDialog().isShowing()) {
                            getLoadingDialog().dismiss();
                        }
                    }
                }

        );
    }

    /**
     * Posts a comment with the article id, the user id, the text, the reply target ids (empty for
     * a top-level comment) and the photo list JSON. On success it appends the returned comment and
     * resets the whole input state.
     */
    public void publishCommentAction(String articleId, String commentUserId, String commentId,
                                     String imgList, String content) {
        api.pubCommentAction(this, articleId, getUserInfoVo().getUserId(),
                content, commentUserId, commentId, imgList, new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (ErrorCode.isError(ArticleDetailActivity.this, response)) {
                            return;
                        }
                        // Counted before parsing, so a success whose data fails to parse still
                        // adds one to the number of rows the next load-more removes.
                        itemNum += 1;
                        try {
                            String dataStr = ErrorCode.getObjectData(response);
                            if (!TextUtils.isEmpty(dataStr)) {
                                CommentVo vo = JSON.parseObject(dataStr, CommentVo.class);
                                // CommentAdapter.addObject does not notify by itself, which is why
                                // notifyDataSetChanged follows.
                                commentAdapter.addObject(vo);
                                commentAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Clears reply mode, the chosen photos and the text, then resets the
                        // keyboard panel so the next comment starts fresh.
                        index = "";
                        showToast("评论成功");
                        mSentPicAdapter.removeAll();
                        mAcekb.getCurEditText().setText(null);
                        mAcekb.reset();
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                    }
                }

        );
    }


    /**
     * Requests the next page of comments, using the number of rows already shown as the starting
     * position and 5 as the page size.
     */
    public void getCommentList(String articleId) {
        int size = commentAdapter.getCount();

        // Example: with 10 comments shown, the request passes "10" and "5", and the result is
        // appended after the existing rows.
        api.getCommentList(this, "" + size, "5", articleId, getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The load-more footer is stopped before any checks, so it stops even when the
                // response is an error.
                listView.stopLoadMore();
                if (ErrorCode.isError(ArticleDetailActivity.this, response)) {
                    return;
                }
                try {
                    String dataStr = ErrorCode.getObjectData(response);
                    if (!TextUtils.isEmpty(dataStr)) {
                        List<CommentVo> list = JSON.parseArray(dataStr, CommentVo.class);
                        // A page shorter than 5, or no data at all, means no more comments, so
                        // pull-up loading is turned off. For example, 3 results disable it while 5
                        // leave it on.
                        if (list.size() < 5) {
                            listView.setPullLoadEnable(false);
                        }
                        commentAdapter.addList(list);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                listView.stopLoadMore();
            }
        });
    }


    /**
     * Loads recommended circles unless there is no network, in which case it clears isReving and
     * returns without a request.
     */
    public void changeCircle() {
        if (!checkNetWork()) {
            isReving = false;
            return;
        }
        isReving = true;
        // Sends the current row count and pageSize as strings. A non-empty, non-"[]" reply
        // replaces every row rather than appending.
        int size = reAdapter.getCount();
        api.getOtherCircle(this, ""+size, "" + pageSize, getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingDialog().setMessage("获取中,请稍候...");
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        isReving = false;
                        if (getLoadingDialog().isShowing()) {
                            getLoadingDialog().dismiss();
                        }
                        try {
                            if (ErrorCode.isError(ArticleDetailActivity.this, response)) {
                                return;
                            }

                            String dataStr = ErrorCode.getObjectData(response);
                            if (!TextUtils.isEmpty(dataStr) && !dataStr.equals("[]")) {
                                otherCirclelist = JSON.parseArray(dataStr, OtherCircleVo.class);
                                reAdapter.removeAll();
                                reAdapter.addList(otherCirclelist);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isReving = false;
                        }
                    }


                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        if (getLoadingDialog().isShowing()) {
                            getLoadingDialog().dismiss();
                        }
                        isReving = false;
                    }
                }

        );
    }

    /**
     * Toggles the current user's like on a comment. On success the comment at position gets the
     * opposite of the isLike value captured when the menu opened: "0" becomes "1", anything else
     * becomes "0".
     */
    public void commentPubLike(final String commentId, final String isLike, final int position) {
        api.commentPubLikeAction(this, commentId, getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {


                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (ErrorCode.isError(ArticleDetailActivity.this, response)) {
                            return;
                        }
                        String obj = ErrorCode.getObjectDesc(response);
                        if (!TextUtils.isEmpty(obj)) {
                            showToast(obj);
                        }

                        // Only the model is updated here, with no notifyDataSetChanged, so the new
                        // value is read the next time the row is bound or its menu opened.
                        if (isLike.equals("0")) {
                            commentAdapter.getItem(position).setIsPubLike("1");
                        } else {
                            commentAdapter.getItem(position).setIsPubLike("0");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);

                    }
                }

        );
    }

    /**
     * Toggles the like on the article itself. It reads detailVo, so it needs the detail to have
     * loaded before the icon is tapped.
     */
    public void articlePubLikeAction() {
        api.articlePubLikeAction(this, detailVo.getArticleId(), getUserInfoVo().getUserId(),
                new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (ErrorCode.isError(ArticleDetailActivity.this, response)) {
                            return;
                        }
                        String obj = ErrorCode.getObjectDesc(response);
                        if (!TextUtils.isEmpty(obj)) {
                            showToast(obj);
                        }

                        // After success the stored flag and the icon are flipped together, keeping
                        // the icon in step with detailVo for the next tap.
                        if (detailVo.getIsLike().equals("0")) {
                            detailVo.setIsLike("1");
                            mIvLikeArticle.setImageResource(R.drawable.btn_dislike_article);
                        } else {
                            detailVo.setIsLike("0");
                            mIvLikeArticle.setImageResource(R.drawable.btn_like_article);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                    }
                }
        );
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Loads recommended circles again when no such request is already running.
     */
    @Override
    public void onLoadMore() {
        if (!isReving) {
            changeCircle();
        }
    }


    /**
     * Width-to-height ratio read from the URL's width and height parameters. An empty URL gives 1
     * and a URL missing either parameter gives 1.5; for example, width 800 and height 400 give
     * 2.0.
     */
    public float getWebRatio(String url) {
        float retio = 1;
        if (!TextUtils.isEmpty(url)) {
            String w = FormatUtil.getValueByName(url, "width");
            String h = FormatUtil.getValueByName(url, "height");
            if (TextUtils.isEmpty(w) || TextUtils.isEmpty(h)) {
                retio = 1.5f;
            } else {
                retio = Float.parseFloat(w) / Float.parseFloat(h);
            }

        }
        return retio;
    }

    /**
     * Drop-down menu under the title bar with report and forward actions. It is created as
     * focusable, and its dismiss listener restores the title icon however it closes.
     */
    private void showTitlePopupWindow(View view) {

        //设置contentView
        View contentView = LayoutInflater.from(ArticleDetailActivity.this).inflate(R.layout.popwindow_title_layout, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        LinearLayout report_layout = (LinearLayout) contentView.findViewById(R.id.report_layout);
        LinearLayout forward_layout = (LinearLayout) contentView.findViewById(R.id.forward_layout);
        report_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    setTitleRightBackground(R.drawable.title_more_n);
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(ArticleDetailActivity.this, ReportActivity.class);
                // Report type "2" is sent with the article id, while the comment menu sends "3"
                // with a comment id.
                intent.putExtra("reportType", "2");
                intent.putExtra("relationId", detailVo.getArticleId());
                startActivity(intent);
            }
        });

        forward_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    setTitleRightBackground(R.drawable.title_more_n);
                    popupWindow.dismiss();
                }

                // The first content block's image, if any, becomes the share thumbnail. With no
                // blocks, null is passed and the share has no image.
                String imgUrl = null;
                if (detailVo.getContentList() != null
                        && detailVo.getContentList().size() != 0) {
                    imgUrl = detailVo.getContentList().get(0).getImagUrl();
                }
                AppShareDialog shareDialog = new AppShareDialog();
                shareDialog.show(ArticleDetailActivity.this, Platform.SHARE_WEBPAGE, detailVo.getTitle(),
                        null, null, imgUrl, shareUrl, null);
            }
        });


        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                Log.i("popupTouch", "onTouch : ");
                return false;
            }

        });
        // 菜单消失时恢复标题右侧按钮图标
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTitleRightBackground(R.drawable.title_more_n);
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.nothing_bg));
        popupWindow.showAsDropDown(view);
    }


    /**
     * Per-comment menu anchored to the row's more button, offering like/unlike and report. isLike
     * and position are captured when the menu opens.
     */
    private void showPopupWindow(final ImageView view, final String commentId, final String isLike, final int position) {

        //设置contentView
        View contentView = LayoutInflater.from(ArticleDetailActivity.this).inflate(R.layout.popwindow_layout, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                Log.i("popupTouch", "onTouch : ");
                return false;
            }

        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.nothing_bg));
        popupWindow.showAsDropDown(view);
        TextView like_tv = (TextView) contentView.findViewById(R.id.like_tv);
        TextView report_tv = (TextView) contentView.findViewById(R.id.report_tv);
        // "0" shows the like label and "1" the liked label. Other values keep the layout's default
        // text.
        if (isLike.equals("0")) {
            like_tv.setText("赞");
        } else if (isLike.equals("1")) {
            like_tv.setText("已赞");
        }

        like_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Liking needs a logged-in user; the menu is dismissed before the check either
                // way.
                if (isLogin()) {
                    commentPubLike(commentId, isLike, position);
                }

            }
        });

        report_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(ArticleDetailActivity.this, ReportActivity.class);
                // Reports this comment, with type "3" and the comment id as the relation id.
                intent.putExtra("reportType", "3");
                intent.putExtra("relationId", commentId);
                startActivity(intent);
            }
        });
        // 菜单消失时恢复更多按钮图标
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setImageResource(R.drawable.comment_more);
            }
        });
    }

    /**
     * Adapter for the recommended-circle rows of the outer list. Each row shows the circle's face,
     * name and counts, and a join button that is hidden once the circle is joined.
     */
    class ReCommendAdapter extends ObjectBaseAdapter<OtherCircleVo> {
        @Override
        public void addList(List<OtherCircleVo> list) {
            if (list == null) return;
            getLists().addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public void addList(List<OtherCircleVo> list, int pos) {
            if (list == null) return;
            getLists().addAll(pos, list);
            notifyDataSetChanged();
        }

        /**
         * Unlike addList, addObject does not notify, so callers must call notifyDataSetChanged
         * themselves.
         */
        @Override
        public void addObject(OtherCircleVo obj) {
            lists.add(obj);
        }

        @Override
        public OtherCircleVo getItem(int pos) {
            return super.getItem(pos);
        }

        @Override
        public List<OtherCircleVo> getLists() {
            return lists;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the ViewHolder kept in the view tag when a row is recycled, and inflates and
            // tags a new one otherwise. Binding errors are printed and the row is still returned.
            ViewHolder viewHolder = null;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.other_circle_item, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            try {
                bindView(viewHolder, position, convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
            final OtherCircleVo vo = lists.get(position);
            XUtilsBitmapFactory.display(viewHolder.img, vo.getFaceUrl(), R.drawable.df_pic, options);
            viewHolder.other_circle_name.setText(vo.getTitle());
            viewHolder.artitle_num.setText(vo.getArticleNum());
            viewHolder.member_num.setText(vo.getMemberNum());

            // Visibility is set in both branches because recycled rows may carry the previous
            // circle's state.
            if (vo.isJoin()) {
                viewHolder.add_layout.setVisibility(View.GONE);
            } else {
                viewHolder.add_layout.setVisibility(View.VISIBLE);
            }

            viewHolder.add_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinCircle(vo.getId(), viewHolder, position);

                }
            });

            viewHolder.other_circle_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the overload with a position so the result from the circle screen can
                    // mark this row joined.
                    getCircleInfo(vo.getId(), position);
                }
            });

        }
    }

    /**
     * Adapter for the comment list in the inner footer. Rows show a floor label, author, text with
     * emoji, images and more and reply buttons.
     */
    class CommentAdapter extends ObjectBaseAdapter<CommentVo> {
        @Override
        public void addList(List<CommentVo> list) {
            if (list == null) return;
            getLists().addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public void addList(List<CommentVo> list, int pos) {
            if (list == null) return;
            getLists().addAll(pos, list);
            notifyDataSetChanged();
        }

        @Override
        public void addObject(CommentVo obj) {
            lists.add(obj);
        }

        @Override
        public CommentVo getItem(int pos) {
            return super.getItem(pos);
        }

        @Override
        public List<CommentVo> getLists() {
            return lists;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.artitle_comment_layout, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            try {
                bindView(viewHolder, position, convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
            final CommentVo vo = lists.get(position);
            String curStr = "";
            // The first three positions get fixed names, and later rows show position + 1 followed
            // by the floor suffix, so position 3 shows "4楼".
            if (position == 0) {
                curStr = "沙发";
            } else if (position == 1) {
                curStr = "板凳";
            } else if (position == 2) {
                curStr = "地板";
            } else {
                curStr = (position + 1) + "楼";
            }
            viewHolder.floor_num.setText(curStr);
            viewHolder.nickname.setText(vo.getNickName());
            viewHolder.pubtime.setText(vo.getPubTime());
            String comment_content = vo.getContent();
            // A comment that has a target user is shown as a reply, prefixed with "回复 " and the
            // target's nickname; otherwise only its content is shown.
            if (!TextUtils.isEmpty(vo.getComUserId())) {
                comment_content = "回复 " + vo.getComNickName() + ":" + vo.getContent();
            } else {
                comment_content = vo.getContent();
            }
            try {
                SpannableStringBuilder span = EmojiUtil.getEmojiText(comment_content, ArticleDetailActivity.this);
                viewHolder.comment_content.setText(span);
            } catch (IOException e) {
                e.printStackTrace();
            }
            XUtilsBitmapFactory.display(viewHolder.head_article, vo.getPicAddr(),
                    R.drawable.default_avatar, options);

            // Each bind creates a fresh image adapter, so recycled rows never keep a previous
            // comment's pictures.
            CommentImageAdapter commentImageAdapter = new CommentImageAdapter();
            viewHolder.img_listview.setAdapter(commentImageAdapter);

            List<String> imgCommentList = vo.getImgList();
            // With no images the nested list is hidden rather than left showing an empty area.
            if (imgCommentList == null || imgCommentList.equals("[]") || imgCommentList.size() == 0) {
                viewHolder.img_listview.setVisibility(View.GONE);
            } else {
                viewHolder.img_listview.setVisibility(View.VISIBLE);
                commentImageAdapter.addList(imgCommentList);
            }

            viewHolder.more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the pressed icon while the menu is open; the menu's dismiss listener
                    // restores it.
                    viewHolder.more_btn.setImageResource(R.drawable.comment_more_n);
                    showPopupWindow(viewHolder.more_btn, vo.getCommentId(), vo.getIsPubLike(), position);
                }
            });

            viewHolder.reply_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String nickName = vo.getNickName();
                    mAcekb.getCurEditText().setText("");
                    if (TextUtils.isEmpty(nickName)) {
                        mAcekb.getCurEditText().setHint("回复*:");
                    } else {
                        mAcekb.getCurEditText().setHint("回复" + nickName + ":");
                    }

                    // Stores the row position as a string for the send handler, which reads the
                    // target's ids from commentAdapter at that position. The input is cleared and
                    // the hint names the nickname, or "*" when it is empty.
                    index = "" + position;
                }
            });
        }
    }

    /**
     * Adapter for one comment's image URLs. Each picture is sized to the screen width, and a tap
     * opens the full list in the image viewer at that position.
     */
    class CommentImageAdapter extends ObjectBaseAdapter<String> {
        @Override
        public void addList(List<String> list) {
            if (list == null) return;
            getLists().addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public void addList(List<String> list, int pos) {
            if (list == null) return;
            getLists().addAll(pos, list);
            notifyDataSetChanged();
        }

        @Override
        public void addObject(String obj) {
            lists.add(obj);
        }

        @Override
        public String getItem(int pos) {
            return super.getItem(pos);
        }

        @Override
        public List<String> getLists() {
            return lists;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.comment_image_item, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            try {
                bindView(viewHolder, position, convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
            String url = lists.get(position);

            if (!TextUtils.isEmpty(url)) {
                String urlStr = "";
                try {
                    // A URL without "?" makes indexOf return -1 and substring throw. The catch
                    // then leaves urlStr empty, so the original URL is loaded unchanged.
                    urlStr = url.substring(0, url.indexOf("?"));
                } catch (Exception e) {
                    urlStr = "";
                }
                String w = FormatUtil.getValueByName(url, "width");
                String h = FormatUtil.getValueByName(url, "height");
                if (TextUtils.isEmpty(w) || TextUtils.isEmpty(h)) {
                } else {
                    // The view height comes from the URL's aspect ratio and the screen width.
                    // Example: width=800, height=600 on a 1080-pixel screen gives a ratio of about
                    // 1.333 and a height of 810, so the request becomes the base URL plus
                    // "?wh=1080/810/s1".
                    float retio = Float.parseFloat(w) / Float.parseFloat(h);
                    int width = getResources().getDisplayMetrics().widthPixels;
                    ViewGroup.LayoutParams params = viewHolder.comment_img.getLayoutParams();
                    params.height = (int) (width / retio);
                    if (!TextUtils.isEmpty(urlStr)) {
                        urlStr = urlStr + "?wh=" + width + "/" + params.height + "/s1";
                    }

                }
                if (!TextUtils.isEmpty(urlStr)) {
                    XUtilsBitmapFactory.display(viewHolder.comment_img, urlStr, R.drawable.df_pic, options);
                } else {
                    XUtilsBitmapFactory.display(viewHolder.comment_img, url, R.drawable.df_pic, options);
                }

            }

            viewHolder.comment_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArticleDetailActivity.this, ImageDisplayActivity.class);
                    // The whole image list is passed, with this position as "index", so the viewer
                    // can page through every image of the comment.
                    intent.putExtra("list", (Serializable) lists);
                    intent.putExtra("index", position);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * One holder type shared by all four row layouts. findViewById returns null for ids a layout
     * lacks, so each adapter only touches the fields its own layout provides.
     */
    static class ViewHolder {
        public DynamicHeightImageView article_content_img;
        public TextView other_circle_name;
        public TextView artitle_num;
        public TextView member_num;
        public ImageView my_circle_img;
        public LinearLayout add_layout;
        public TextView my_circle_name;
        public TextView my_circle_content;
        public LinearLayout my_circle_layout;
        public ImageView img;
        public ShapedImageView head_article;
        public TextView floor_num;
        public TextView nickname;
        public TextView comment_content;
        public TextView pubtime;
        public ImageView more_btn;
        public DynamicHeightImageView comment_img;
        public ImageView reply_btn;
        public TextView article_content_tv;
        public LinearLayout other_circle_layout;
        public NoScrollListView img_listview;


        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.article_content_img = (DynamicHeightImageView) view.findViewById(R.id.article_content_img);
            viewHolder.other_circle_name = (TextView) view.findViewById(R.id.other_circle_name);
            viewHolder.artitle_num = (TextView) view.findViewById(R.id.artitle_num);
            viewHolder.member_num = (TextView) view.findViewById(R.id.member_num);
            viewHolder.my_circle_img = (ImageView) view.findViewById(R.id.my_circle_img);
            viewHolder.add_layout = (LinearLayout) view.findViewById(R.id.add_layout);
            viewHolder.my_circle_name = (TextView) view.findViewById(R.id.my_circle_name);
            viewHolder.my_circle_content = (TextView) view.findViewById(R.id.my_circle_content);
            viewHolder.my_circle_layout = (LinearLayout) view.findViewById(R.id.my_circle_layout);

            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.head_article = (ShapedImageView) view.findViewById(R.id.article_head);
            viewHolder.floor_num = (TextView) view.findViewById(R.id.floor_num);
            viewHolder.nickname = (TextView) view.findViewById(R.id.nickname);
            viewHolder.pubtime = (TextView) view.findViewById(R.id.pubtime);
            viewHolder.comment_content = (TextView) view.findViewById(R.id.comment_content);
            viewHolder.more_btn = (ImageView) view.findViewById(R.id.more_btn);
            viewHolder.reply_btn = (ImageView) view.findViewById(R.id.reply_btn);
            viewHolder.img_listview = (NoScrollListView) view.findViewById(R.id.img_listview);
            viewHolder.comment_img = (DynamicHeightImageView) view.findViewById(R.id.comment_img);


            viewHolder.article_content_tv = (TextView) view.findViewById(R.id.article_content_tv);
            viewHolder.other_circle_layout = (LinearLayout) view.findViewById(R.id.other_circle_layout);
            return viewHolder;
        }
    }


    /**
     * Adapter for the article's content blocks. Each row shows an optional image, sized by the
     * same width/height rule as comment images, above the block's text with emoji rendered.
     */
    class ImageAdapter extends ObjectBaseAdapter<ContentVo> {
        @Override
        public void addList(List<ContentVo> list) {
            if (list == null) return;
            getLists().addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public void addList(List<ContentVo> list, int pos) {
            if (list == null) return;
            getLists().addAll(pos, list);
            notifyDataSetChanged();
        }

        @Override
        public void addObject(ContentVo obj) {
            lists.add(obj);
        }

        @Override
        public ContentVo getItem(int pos) {
            return super.getItem(pos);
        }

        @Override
        public List<ContentVo> getLists() {
            return lists;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.content_item, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            try {
                bindView(viewHolder, position, convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
            final ContentVo vo = lists.get(position);
            String imgurl = vo.getImagUrl();
            String urlStr = "";
            if (!TextUtils.isEmpty(imgurl)) {
                try {
                    // Same fallback as the comment images: with no "?" in the URL the exception
                    // leaves urlStr empty and the original URL is used.
                    urlStr = imgurl.substring(0, imgurl.indexOf("?"));
                } catch (Exception e) {
                    urlStr = "";
                }
                String w = FormatUtil.getValueByName(imgurl, "width");
                String h = FormatUtil.getValueByName(imgurl, "height");
                if (TextUtils.isEmpty(w) || TextUtils.isEmpty(h)) {
                } else {
                    // For example, a block tagged width=600 and height=900 has a ratio of about
                    // 0.667, so on a 1080-pixel screen the image is 1620 pixels tall.
                    float retio = Float.parseFloat(w) / Float.parseFloat(h);
                    int width = getResources().getDisplayMetrics().widthPixels;
                    ViewGroup.LayoutParams params = viewHolder.article_content_img.getLayoutParams();
                    params.height = (int) (width / retio);
                    if (!TextUtils.isEmpty(urlStr)) {
                        urlStr = urlStr + "?wh=" + width + "/" + params.height + "/s1";
                    }

                }
            }

            // Blocks without an image URL hide the image view, so text-only blocks take no image
            // space, including on recycled rows.
            if (!TextUtils.isEmpty(vo.getImagUrl())) {
                if (!TextUtils.isEmpty(urlStr)) {
                    XUtilsBitmapFactory.display(viewHolder.article_content_img, urlStr, R.drawable.df_pic, options);
                } else {
                    XUtilsBitmapFactory.display(viewHolder.article_content_img, vo.getImagUrl(), R.drawable.df_pic, options);
                }
                viewHolder.article_content_img.setVisibility(View.VISIBLE);
            } else {
                viewHolder.article_content_img.setVisibility(View.GONE);
            }

            try {
                SpannableStringBuilder span = EmojiUtil.getEmojiText(vo.getContent(), ArticleDetailActivity.this);
                viewHolder.article_content_tv.setText(span);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 动态表情绑定
     *
     * @param index
     * @param parent
     * @param rootView
     * @param iconIv
     * @param emojiEntity
     * @param isDelBtn
     */
    @Override
    public void onBindView(int index, ViewGroup parent, RelativeLayout rootView, ImageView iconIv, EmojiEntity emojiEntity, boolean isDelBtn) {
        // Cells with neither an emoji nor the delete role are left untouched.
        if (null == emojiEntity && !isDelBtn) {
            return;
        }
        rootView.setBackgroundResource(R.drawable.selector_bg_emoji);
        if (isDelBtn) {
            iconIv.setImageResource(R.drawable.face_delete);
        } else {
            // The emoji's icon URI holds a drawable resource id as text and is parsed into an int
            // here.
            iconIv.setImageResource(Integer.parseInt(emojiEntity.getIconUri()));
        }
    }

    /**
     * 表情点击：删除键删除一个字符，否则在光标处插入表情
     *
     * @param emojiEntity
     * @param isDelBtn
     */
    @Override
    public void onEmojiClick(EmojiEntity emojiEntity, boolean isDelBtn) {
        if (null == emojiEntity && !isDelBtn) {
            return;
        }

        EmojiEditText curEt = mAcekb.getCurEditText();
        if (isDelBtn) {
            // Deletion is done by handing a synthesized KEYCODE_DEL key-down straight to the edit
            // text's onKeyDown, so the edit text's own key handling removes the text. Nothing
            // happens when there is no current edit text.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            if (curEt != null)
                curEt.onKeyDown(KeyEvent.KEYCODE_DEL, event);
        } else {
            String iconText = emojiEntity.getContent();
            if (curEt != null) {
                int actStart = curEt.getSelectionStart();
                Editable editable = curEt.getText();
                // The emoji's text is inserted at the selection start, so it lands at the cursor
                // rather than at the end.
                editable.insert(actStart, iconText);
            }
        }
    }

    @Override
    public void onAddPicClick(final int selectedCount) {
        // At most nine photos per comment. With nine chosen the grid holds ten cells including the
        // add tile, so selectedCount is 9 and the picker does not open.
        if (selectedCount == 9) {
            showToast(R.string.pic_at_most, selectedCount);
            return;
        }

        new ActionSheetDialog(mContext).builder().setCancelable(true).setTitle(R.string.action_sheet_dialog_title)
                .addSheetItem(R.string.from_camera, null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        PermissionUtils.checkPermission(getActivity(),
                                new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"},
                                new PermissionUtils.CheckResult() {
                                    @Override
                                    public void success() {
                                        // The photo goes to a newly named file in the camera cache
                                        // folder. Its path stays in mPhotoFile, which survives
                                        // recreation through onSaveInstanceState, for request code
                                        // 1.
                                        mPhotoFile = new File(mCameraDir, FileTool.createFileName("comment_", ".jpg"));
                                        Uri uri = Uri.fromFile(mPhotoFile);
                                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                        intent.putExtra("output", uri);
                                        startActivityForResult(intent, 1);
                                    }

                                    @Override
                                    public void fail(String tip) {
                                        ToastUtil.showShortTime(getActivity(), tip);
                                    }
                                });
                    }
                })
                .addSheetItem(R.string.from_gallery, null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        PermissionUtils.checkPermission(getActivity(),
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                new PermissionUtils.CheckResult() {
                                    @Override
                                    public void success() {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, SelectMultiplePhotoActivity.class);
                                        // The gallery picker receives how many photos are already
                                        // chosen. Its result comes back under request code 2.
                                        intent.putExtra("count", selectedCount);
                                        startActivityForResult(intent, 2);
                                    }

                                    @Override
                                    public void fail(String tip) {
                                        ToastUtil.showShortTime(getActivity(), tip);
                                    }
                                });
                    }
                })
                .show();
    }

    @Override
    public void onPicLongClick(final CommentPicUploadVo curVo) {
        new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(getString(R.string.del_msg, "图片"))
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal goes through the adapter, so the photo also drops out of the
                        // upload queue and the JSON sent with the comment.
                        mSentPicAdapter.removeObject(curVo);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a camera capture has been started, to pair with the restore in onCreate.
        if (mPhotoFile != null) {
            outState.putString(KEY_PHOTO_FILE, mPhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Case 1 uses the file chosen before the camera launched, not anything in
                    // data, since the capture intent wrote to that file.
                    String path = mPhotoFile.getAbsolutePath();
                    Uri uri = Uri.fromFile(mPhotoFile);
                    // Asks the media scanner to index the new photo so it shows up in galleries.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    CommentPicUploadVo vo = new CommentPicUploadVo();
                    vo.setPhotoAbsPath(path);
                    // Inserting at getCount() - 1 puts the photo just before the add tile, which
                    // keeps the tile last.
                    mSentPicAdapter.addObject(vo, mSentPicAdapter.getCount() - 1);
                    break;
                case 2:
                    // The multi-photo picker returns PhotoInfo objects under "ImageList". Each
                    // absolute path becomes a pending upload, and they are inserted together
                    // before the add tile.
                    List<PhotoInfo> imageList = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
                    List<CommentPicUploadVo> subList = new ArrayList<>();
                    for (PhotoInfo info : imageList) {
                        vo = new CommentPicUploadVo();
                        vo.setPhotoAbsPath(info.getPath_absolute());
                        subList.add(vo);
                    }

                    mSentPicAdapter.addList(subList, mSentPicAdapter.getCount() - 1);
                    break;
                case 11:
                    // Result of the circle screen opened with a position. A "show" value of 1
                    // marks that recommended circle joined and refreshes the list; a missing
                    // position defaults to -1.
                    int index = data.getIntExtra("position", -1);
                    boolean isJoin = data.getIntExtra("show", 0) == 1 ? true : false;
                    if (isJoin) {
                        reAdapter.getItem(index).setJoin(true);
                        reAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }


    @Override
    public void onFuncPop(int height) {

    }

    @Override
    public void onFuncClose() {
    }
}
