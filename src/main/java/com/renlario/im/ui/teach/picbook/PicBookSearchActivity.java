/*
 * Runs a picture-book search screen that first lists hot keywords and, once a search is submitted,
 * swaps the same pull-up list to matching books, with a related-album list in its header. A search
 * can start from the launch extra, the keyboard search action or a tapped hot keyword. Each of
 * these goes through getSearchResultList, whose paged response is routed by search type to refill
 * or extend the two adapters. Locally stored books are read from the database at startup into
 * userList and used to mark search results as downloaded. Tapping a book either starts its audio
 * download, reports one in progress, or fetches its detail and opens the detail screen with the
 * local audio path.
 */
package com.renlario.im.ui.teach.picbook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.FileTool;
import com.torvalio.common.FormatUtil;
import com.torvalio.common.SoftKeyboardUtil;
import com.torvalio.common.TextdescTool;
import com.torvalio.db.XUtilsDbFactory;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.NoScrollListView;
import com.torvalio.widget.XListView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.vo.HotKeyVo;
import com.renlario.im.vo.teach.picbook.AlbumVo;
import com.renlario.im.vo.teach.picbook.ImgListVo;
import com.renlario.im.vo.teach.picbook.PaintDetailVo;
import com.renlario.im.vo.teach.picbook.PaintMuseumSearchVo;
import com.renlario.im.vo.teach.picbook.PaintVo;
import com.renlario.im.vo.teach.picbook.PicBook;
import com.renlario.im.vo.teach.picbook.UserDown;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 绘本搜索
 */

@ContentView(R.layout.activity_pic_book_search)
public class PicBookSearchActivity extends BaseActivity {

    @ViewInject(R.id.ll_search_root)
    private LinearLayout mLlRoot;// 根布局

    @ViewInject(R.id.title_search)
    private EditText mEtSearch;// 搜索输入框

    @ViewInject(R.id.title_right)
    private TextView mTvCancel;// 取消搜索

    @ViewInject(R.id.iv_clear_input)
    private ImageView mIvClearInput;// 清空输入内容

    @ViewInject(R.id.article_listview)
    private XListView mXlvPicBook;// 绘本列表

    @ViewInject(R.id.circle_listview)
    private NoScrollListView mLvAlbum;// 相关专辑列表

    private TextView mTvAlbum;// 相关专辑列表头

    private TextView mTvAlbumMore;// 专辑更多

    /**
     * Kept as a field so the anonymous listeners and inner adapters can pass the activity as their
     * context.
     */
    private Context mContext = this;

    private PicBookResultListAdapter mPicBookAdapter;// 绘本列表适配器

    private AlbumResultListAdapter mAlbumAdapter;// 专辑列表适配器

    private HotListAdapter mHotListAdapter;// 热词列表适配器

    /**
     * Header row above the book results; it is shown only when the latest new search returned at
     * least one book.
     */
    private RelativeLayout mPicBookHeader;

    /**
     * Shows the total book count from the response; the text is left unchanged when that count is
     * zero.
     */
    private TextView mTvPicBookNum;

    /**
     * Locally stored entries copied from the PicBook table in initData; a search result whose id
     * matches an entry's data_id is marked downloaded (isDown 2).
     */
    private List<UserDown> userList = new ArrayList<UserDown>();

    private String mSearchVal;// 上次提交的搜索词

    /**
     * Convenience launcher; a non-empty searchVal makes the new screen search for it as soon as it
     * is created.
     */
    public static void start(Context context, String searchVal) {
        context.startActivity(getStartIntent(context, searchVal));
    }

    public static Intent getStartIntent(Context context, String searchVal) {
        Intent starter = new Intent(context, PicBookSearchActivity.class);
        // Read back in onCreate under the same "searchVal" key.
        starter.putExtra("searchVal", searchVal);
        return starter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and adapters must exist before initData runs, because initData resets them and
        // loads the hot keywords.
        initView();
        initData();

        // The launch search runs after initData because initData's resetView clears the input box
        // and switches to the hot list; in the other order the text would be wiped. The search
        // response later switches the list to book results.
        String searchVal = getIntent().getStringExtra("searchVal");
        if (!TextUtils.isEmpty(searchVal)) {
            mEtSearch.setText(searchVal);
            mEtSearch.setSelection(searchVal.length());
            getSearchResultList(0, searchVal);
        }
    }

    /**
     * 一系列基本设置
     */
    private void initView() {
        // 设置搜索页面背景为白色
        mLlRoot.setBackgroundResource(R.color.white);
        // The album label, the more button, the album list and the book-count header are looked up
        // by id below, after this header has been added to the list.
        View albumHeadView = LayoutInflater.from(this).inflate(R.layout.album_story_head, null);
        mXlvPicBook.addHeaderView(albumHeadView);

        // 查找组件
        mLvAlbum = (NoScrollListView) findViewById(R.id.album_listview);
        mTvAlbum = (TextView) findViewById(R.id.album_tv);
        mTvAlbumMore = (TextView) findViewById(R.id.more_btn);
        mPicBookHeader = (RelativeLayout) findViewById(R.id.story_layout);
        mTvPicBookNum = (TextView) findViewById(R.id.story_num);

        // 代码设置
        mXlvPicBook.setPullRefreshEnable(false);// 不允许下拉刷新
        // Enabled here, but resetView turns it off again until a search returns books.
        mXlvPicBook.setPullLoadEnable(true);// 允许上拉加载

        // 创建适配器
        mPicBookAdapter = new PicBookResultListAdapter();
        mHotListAdapter = new HotListAdapter();
        mAlbumAdapter = new AlbumResultListAdapter();
        // The album adapter lives in the header's album list, while the book adapter and the hot
        // adapter take turns on mXlvPicBook through switchAdapter.
        mLvAlbum.setAdapter(mAlbumAdapter);
        mTvAlbumMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more button opens the album screen with only a fixed results title; the
                // current search word is not passed along.
                Intent i = new Intent(mContext, PicAlbumActivity.class);
                i.putExtra("title", "搜索结果");
                startActivity(i);
            }
        });
    }

    /**
     * 初始数据
     */
    private void initData() {
        try {
            // Loads every PicBook row whose ismusic column equals "1" from the current user's
            // database.
            List<PicBook> list = XUtilsDbFactory.createFinalDb(this, getUserInfoVo())
                    .selector(PicBook.class).where("ismusic", "=", "1").findAll();
            for (int i = 0; i < list.size(); i++) {
                PicBook item = list.get(i);
                // Each row is copied field by field into a UserDown; only data_id is read later,
                // when search results are marked.
                UserDown down = new UserDown();
                down.setId(item.getId());
                down.setName(item.getName());
                down.setData_id(item.getData_id());
                down.setOriginal_path(item.getOriginal_path());
                down.setAccompany_path(item.getAccompany_path());
                down.setLyrics_path(item.getLyrics_path());
                down.setSonger(item.getSonger());
                down.setIsMusic(item.getIsMusic());
                down.setPoint(item.getPoint());
                userList.add(down);
            }
        } catch (Exception e) {
            // A database failure is only printed; userList keeps whatever rows were copied before
            // it, possibly none, and setup continues.
            e.printStackTrace();
        }

        resetView();

        // 获取热词列表
        getHotKeyList();

        // 切换适配器
        switchAdapter(true);
    }

    /**
     * 重置界面
     */
    private void resetView() {
        // Setting null text fires afterInputTextChange, which hides the clear icon.
        mEtSearch.setText(null);
        mTvAlbum.setVisibility(View.GONE);
        mTvAlbumMore.setVisibility(View.GONE);
        mPicBookHeader.setVisibility(View.GONE);
        // Load-more stays off until a new search returns at least one book.
        mXlvPicBook.setPullLoadEnable(false);
        // Emptying the adapters also resets the load-more offsets, which getSearchResultList takes
        // from their counts.
        mAlbumAdapter.removeAll();
        mPicBookAdapter.removeAll();

        // 打开键盘
        SoftKeyboardUtil.openSkb(mEtSearch);
    }

    /**
     * 获取热词列表
     */
    private void getHotKeyList() {
        // Without a network the hot list simply stays empty; this method schedules no retry.
        if (!checkNetWork()) {
            return;
        }
        new PaintApi().getHotKeyAction(mContext, getUserInfoVo().getUserId(), "0",
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);

                        // ErrorCode.isError handles the error response itself, and nothing is
                        // added to the list in that case.
                        if (ErrorCode.isError(mContext, t)) {
                            return;
                        }

                        List<HotKeyVo> hotKeyList = JSON.parseArray(ErrorCode.getObjectData(t), HotKeyVo.class);

                        // Appended to the hot adapter, which switchAdapter(true) in initData
                        // attaches to the list.
                        mHotListAdapter.addList(hotKeyList);
                    }
                });
    }

    /**
     * 切换热词适配器和绘本搜索结果
     *
     * @param hotList 切换到热词搜索
     */
    private void switchAdapter(final boolean hotList) {
        // The swap is posted to the list's message queue, so it runs on the UI thread after the
        // current work, while the keyboard is hidden right away below.
        mXlvPicBook.post(new Runnable() {
            @Override
            public void run() {
                ListAdapter adapter = mXlvPicBook.getAdapter();
                Drawable divider;

                if (hotList) {
                    // The adapter is only replaced when a different one is attached, so repeated
                    // calls keep the current list and its scroll position.
                    if (!(adapter instanceof HotListAdapter)) {
                        mXlvPicBook.setAdapter(mHotListAdapter);
                    }
                    divider = getResources().getDrawable(R.drawable.bg_posting_divide_line);
                    mXlvPicBook.setDivider(divider);

                    // The same caption serves as the hot-search title here and as the album title
                    // for results.
                    mTvAlbum.setVisibility(View.VISIBLE);
                    mTvAlbum.setText(R.string.hot_search);
                } else {
                    if (!(adapter instanceof PicBookResultListAdapter)) {
                        mXlvPicBook.setAdapter(mPicBookAdapter);
                    }
                    // Results are separated by a white 5dp gap instead of a line drawable.
                    divider = new ColorDrawable(Color.WHITE);
                }

                mXlvPicBook.setDivider(divider);// 设置分割线
                if (!hotList) {
                    mXlvPicBook.setDividerHeight(DensityUtil.dip2px(5));// 设置分割线高度
                }
            }
        });

        // 隐藏键盘
        hideSoftKeyboard();
    }

    /**
     * 上拉加载
     */
    @Event(type = XListView.IXListViewListener.class,
            setter = "setXListViewListener",
            method = "onLoadMore",
            value = R.id.article_listview)
    private void onPicBookLoadMore() {
        // Repeats the last submitted search, with the offset of the books already shown.
        getSearchResultList(1, mSearchVal);
    }

    /**
     * 取消 和 清空按钮点击事件
     */
    @Event({R.id.title_right, R.id.iv_clear_input})
    private void onCancelAndClearClick(View v) {
        // Cancel closes the screen; clear resets the input and both result lists and returns to
        // the hot keywords, which stay loaded in their adapter.
        switch (v.getId()) {
            case R.id.title_right: // 点击取消
                finish();
                break;
            case R.id.iv_clear_input: // 点击清空按钮
                resetView();
                switchAdapter(true);
                break;
        }
    }

    /**
     * 搜索绘本 和 相关专辑
     */
    @Event(type = TextView.OnEditorActionListener.class, value = R.id.title_search)
    private boolean onSearchClick(TextView v, int actionId, KeyEvent event) {
        // Other editor actions return false so the system handles them; the search action is
        // consumed by returning true.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        // 搜索
        getSearchResultList(0,
                mEtSearch.getText().toString().trim());
        return true;
    }

    /**
     * 绘本列表滚动中
     */
    @Event(type = AbsListView.OnScrollListener.class,
            method = "onScrollStateChanged",
            value = R.id.article_listview)
    private void onXlvScrollStateChange(AbsListView view, int scrollState) {
        // The keyboard closes as soon as the user starts dragging the list, not on fling or idle.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            // 关闭键盘
            SoftKeyboardUtil.closeSkb(mContext);
        }
    }

    /**
     * 输入框内容改变
     */
    @Event(type = TextWatcher.class,
            setter = "addTextChangedListener",
            method = "afterTextChanged",
            value = R.id.title_search)
    private void afterInputTextChange(Editable s) {
        // The clear icon is visible only while the box holds text, including text that is only
        // spaces.
        if (TextUtils.isEmpty(s)) {
            mIvClearInput.setVisibility(View.GONE);
        } else {
            mIvClearInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取搜索结果列表
     *
     * @param searchType 0 新搜索，1 加载更多绘本，其他 加载更多专辑
     */
    private void getSearchResultList(final int searchType, final String searchVal) {
        if (!checkNetWork()) {
            return;
        }
        int startRow = 0;

        // Only a new search stores the term; load-more calls pass mSearchVal back in, so paging
        // continues the last submitted term even if the box has been edited since.
        if (searchType == 0) {
            startRow = 0;
            mSearchVal = searchVal;
        } else if (searchType == 1) {
            // The offset is the number of books already in the adapter; for example, with 10 books
            // shown the next page is requested from row 10.
            startRow = mPicBookAdapter.getCount();
        } else {
            startRow = mAlbumAdapter.getCount();
        }

        // Requests at most 5 rows starting at startRow, and the searchType is sent along to the
        // server.
        new PaintApi().searchPaintAlbum(mContext, getUserInfoVo().getUserId(),
                searchType, null, null, searchVal, null, startRow, 5,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Resets the caption to the album label, replacing the hot-search text
                        // that switchAdapter(true) set.
                        mTvAlbum.setText("专辑");
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMsg) {
                        super.onFailure(t, errorMsg);
                        // Stops the footer's loading state so the user can pull again.
                        mXlvPicBook.stopLoadMore();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);

                        // Called before the error check so the footer resets even when the
                        // response is an error.
                        mXlvPicBook.stopLoadMore();

                        // 判断是否返回错误
                        if (ErrorCode.isError(mContext, t)) {
                            return;
                        }

                        PaintMuseumSearchVo paintMuseumSearchVo = JSON.parseObject(ErrorCode.getObjectData(t), PaintMuseumSearchVo.class);
                        addBy(searchType, paintMuseumSearchVo);

                    }

                    // No case before 2 ends with break: a new search (0) resets the screen and
                    // then runs the book and album steps, and a book page (1) also runs the album
                    // step, appending any albums in that response.
                    private void addBy(int searchType, PaintMuseumSearchVo paintMuseumSearchVo) {
                        switch (searchType) {
                            case 0:
                                // 切换到绘本搜索结果适配器
                                switchAdapter(false);

                                List<PaintVo> paintList = paintMuseumSearchVo.getPaintList();
                                List<AlbumVo> albumList = paintMuseumSearchVo.getAlbumList();

                                // Load-more is enabled only when the first page has books; an
                                // empty result also hides the count header.
                                if (paintList.isEmpty()) {
                                    mPicBookHeader.setVisibility(View.GONE);
                                    mXlvPicBook.setPullLoadEnable(false);
                                } else {
                                    mPicBookHeader.setVisibility(View.VISIBLE);
                                    mXlvPicBook.setPullLoadEnable(true);
                                }

                                if (albumList.isEmpty()) {
                                    mTvAlbum.setVisibility(View.GONE);
                                    mTvAlbumMore.setVisibility(View.GONE);
                                } else {
                                    mTvAlbum.setVisibility(View.VISIBLE);
                                    mTvAlbumMore.setVisibility(View.VISIBLE);
                                }

                                // Both adapters are emptied before the following cases add this
                                // first page, so a new search replaces the old results rather than
                                // extending them.
                                mAlbumAdapter.removeAll();
                                mPicBookAdapter.removeAll();

                                // The toast appears only when both lists are empty; if either list
                                // has entries, no toast is shown.
                                if (paintList.isEmpty() && albumList.isEmpty()) {
                                    showToast(R.string.no_search_result);
                                }
                            case 1:
                                paintList = paintMuseumSearchVo.getPaintList();
                                int paintCount = paintMuseumSearchVo.getPaintCount();
                                // A zero count leaves the previous count text in place.
                                if (paintCount != 0) {
                                    mTvPicBookNum.setText(getString(R.string.pic_book_sum, paintCount));
                                }
                                // Fewer rows than the page size of 5 means there is no further
                                // page; for example, 3 books returned marks the footer as all
                                // loaded.
                                if (paintList.size() < 5) {
                                    mXlvPicBook.setFooterLoadAll();
                                }
                                for (int i = 0; i < paintList.size(); i++) {
                                    String data_id = paintList.get(i).getId();
                                    // Items are checked only when something is stored locally and
                                    // the id is not "0"; otherwise isDown keeps the value from the
                                    // response.
                                    if (userList != null && userList.size() > 0 && !"0".equals(data_id)) {
                                        // Every non-matching entry sets isDown to 0, and a match
                                        // sets 2 and stops, so the result is 2 if any stored
                                        // data_id equals the id and 0 otherwise; for example,
                                        // stored ids [7, 9] and id 9 give 0 and then 2.
                                        for (int j = 0; j < userList.size(); j++) {
                                            if (data_id.equals(userList.get(j).getData_id())) {
                                                paintList.get(i).setIsDown(2);
                                                break;
                                            }
                                            paintList.get(i).setIsDown(0);
                                        }
                                    }

                                }
                                // addList appends, so a later page of books lands after the books
                                // already shown.
                                mPicBookAdapter.addList(paintList);
                            case 2:
                                albumList = paintMuseumSearchVo.getAlbumList();
                                // Reached from all three cases; a new search fills the album list
                                // that was just emptied, and later calls append to it.
                                mAlbumAdapter.addList(albumList);
                                break;
                        }
                    }
                });
    }

    /**
     * 绘本列表适配器
     */
    private class PicBookResultListAdapter extends ObjectBaseAdapter<PaintVo> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder = ViewHolder.get(mContext,
                    convertView, parent, R.layout.album_story_item, position);
            View view = holder.getConvertView();

            ImageView mIvPicBook = (ImageView) holder.getView(R.id.story_cover_img);
            TextView mTvName = (TextView) holder.getView(R.id.story_name);
            TextView mTvTime = (TextView) holder.getView(R.id.story_time);
            final FrameLayout fl_process = (FrameLayout) holder.getView(R.id.songItem_fram); // 下载展示页
            final ProgressBar pb_process = (ProgressBar) holder.getView(R.id.songItem_progress);// 下载进度与总进度显示控件
            final TextView tv_point = (TextView) holder.getView(R.id.songItem_point);// 下载百分比显示控件
            final PaintVo paint = getItem(position);

            // 加载绘本封面图片
            int widthPixels = getResources().getDisplayMetrics().widthPixels / 3;
            // Covers are requested as squares one third of the screen width wide, through
            // compressPhoto.
            ImageOptions options = XUtilsBitmapFactory.getImageOptions(mContext);
            XUtilsBitmapFactory.display(mIvPicBook, FormatUtil.compressPhoto(paint.getFaceUrl(), widthPixels, widthPixels, true), options);

            mTvTime.setText(TextdescTool.formatMilliseconds(paint.getAudioLen()));
            mTvName.setText(paint.getPaintName());

            // Only state 1 (downloading) shows the progress frame with its text and bar; every
            // other state hides it, which also clears recycled rows.
            switch (paint.getIsDown()) {
                case 1:
                    fl_process.setVisibility(View.VISIBLE);
                    tv_point.setText(paint.getDownpoint());
                    pb_process.setProgress(paint.getProgressLength());
                    break;
                default:
                    fl_process.setVisibility(View.GONE);
                    break;
            }
            // 设置Item点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String local_path = null;
                    // Without a network the tap does nothing, even when the audio is already
                    // stored locally.
                    if (!checkNetWork()) return;
                    int isDown = paint.getIsDown();
                    String ori_path = paint.getAudioUrl();
                    // A book without an audio URL goes straight to its detail with an empty local
                    // path.
                    if (TextUtils.isEmpty(ori_path)) {
                        getPicBookDetail(paint.getId(), "");
                        return;
                    }
                    local_path = getLocalPath(ori_path);
                    if ((isDown != 0) && (isDown != 1) && !TextUtils.isEmpty(local_path) && !new File(local_path).exists()) {// 若为2或3，则需查阅sdcard
                        // 中是否有具体资源 ，如果存在=应答对应状态，如果不存在=应答为0
                        Logger.v("xdyLog.Error", "文件被删除,需重新下载");
                        isDown = 0;
                    }
                    switch (isDown) {
                        case 0:
                            // The download helper receives this adapter, its list, the row
                            // position, the mp3 type, the audio URL and the user info; the row is
                            // then marked 1 and redrawn so its progress frame appears.
                            new UploadUtilsStory(mContext, PicBookResultListAdapter.this, lists, position, "mp3", ori_path, getUserInfoVo());
                            paint.setIsDown(1);
                            notifyDataSetChanged();
                            break;
                        case 1:
                            showToast("努力下载中,请稍等");
                            break;
                        default:
                            // A stored download opens the detail screen with the local file path.
                            getPicBookDetail(paint.getId(), local_path);
                            break;
                    }
                }
            });
            return view;
        }

        /**
         * Builds the local path from the last "/" segment of the URL inside the mp3 folder; for
         * example, ".../audio/abc.mp3" becomes the mp3 folder plus "abc.mp3". An empty URL or the
         * literal text "null" gives null.
         */
        public String getLocalPath(String ori_path) {
            String local_path = null;
            if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
                String[] split = ori_path.split("/");
                local_path = getPatch("mp3") + split[split.length - 1];
            }
            return local_path;
        }

        /**
         * Returns the type's folder under external storage's youqusong directory, creating it if
         * absent. It returns an empty string when storage is not mounted (with a toast) or the
         * canonical path fails, so getLocalPath then yields just the file name.
         */
        protected String getPatch(String type) {
            String audio_patch = "";
            if (FileTool.isMounted()) {
                String sdcardBasePath;
                try {
                    sdcardBasePath = Environment.getExternalStorageDirectory().getCanonicalFile() + "/youqusong/";
                    audio_patch = sdcardBasePath + type + "/"/* 加上配制的文件夹名称 */;
                    File file = new File(audio_patch);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(R.string.toast_sdcard_unavailable);
            }
            return audio_patch;
        }

        /**
         * 获取绘本详情数据
         *
         * @param picBookId 绘本Id
         */
        private void getPicBookDetail(String picBookId, final String local_path) {
            if (!checkNetWork()) {
                return;
            }

            // The loading dialog is shown when the request starts and dismissed on both success
            // and failure.
            new PaintApi().getPaintDetail(mContext, getUserInfoVo().getUserId(),
                    picBookId, new PanLvApi.ClientAjaxCallback() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            getLoadingDialog().setMessage(getString(R.string.loading));
                            getLoadingDialog().show();
                        }

                        @Override
                        public void onFailure(Throwable t, String errorMsg) {
                            super.onFailure(t, errorMsg);
                            getLoadingDialog().dismiss();
                            showToast(errorMsg);
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);

                            getLoadingDialog().dismiss();

                            // 判断是否返回错误
                            if (ErrorCode.isError(mContext, t)) {
                                return;
                            }

                            PaintDetailVo paintDetailVo = JSON.parseObject(ErrorCode.getObjectData(t), PaintDetailVo.class);
                            // One empty ImgListVo is appended to the end of the image list before
                            // it is passed on.
                            paintDetailVo.getImgList().add(new ImgListVo());
                            Intent intent = new Intent(mContext, PicBookDetailActivity.class);
                            intent.putExtra("detailVo", paintDetailVo);
                            // local_path is empty for books without audio, or holds the stored
                            // file path for downloaded ones.
                            intent.putExtra("ori_path", local_path);
                            startActivity(intent);
                        }
                    });
        }
    }

    /**
     * 专辑列表适配器
     */
    private class AlbumResultListAdapter extends ObjectBaseAdapter<AlbumVo> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(mContext,
                    convertView, parent, R.layout.pic_album_item, position);
            View view = holder.getConvertView();

            final ImageView mIvAlbum = (ImageView) holder.getView(R.id.cover_img);
            TextView mTvTitle = (TextView) holder.getView(R.id.album_name);
            TextView mTvPicBookNum = (TextView) holder.getView(R.id.album_num);
            final AlbumVo album = getItem(position);
            // Album covers use the same one-third-width square size as the book covers.
            int widthPixels = getResources().getDisplayMetrics().widthPixels / 3;
            ImageOptions options = XUtilsBitmapFactory.getImageOptions(mContext);
            XUtilsBitmapFactory.display(mIvAlbum, FormatUtil.compressPhoto(album.getFaceUrl(), widthPixels, widthPixels, true), options);

            mTvTitle.setText(album.getTitle());
            // Shows the album's book count followed by the 本 suffix.
            mTvPicBookNum.setText(album.getPaintNum() + "本");

            // 设置Item点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicStoryActivity.getStartIntent(mContext, true, album.getId());
                }
            });

            return view;
        }
    }

    /**
     * 热词列表适配器
     */
    private class HotListAdapter extends ObjectBaseAdapter<HotKeyVo> {

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows use the platform simple_list_item_1 layout, restyled below with a white
            // background and black 16sp text.
            ViewHolder holder = ViewHolder.get(mContext,
                    convertView, parent, android.R.layout.simple_list_item_1, position);
            View view = holder.getConvertView();

            // 设置ListView的item样式
            view.setBackgroundColor(Color.WHITE);

            TextView textView = (TextView) holder.getView(android.R.id.text1);
            textView.setTextSize(16);
            textView.setTextColor(Color.BLACK);
            // A recycled row may already carry ListView params, which are reused with only the
            // height changed; a new row gets fill-parent width and a 45dp height.
            ListView.LayoutParams params = (ListView.LayoutParams) view.getLayoutParams();

            int height = DensityUtil.dip2px(45);
            if (params == null) {
                params = new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, height);
            } else {
                params.height = height;
            }
            view.setLayoutParams(params);

            final HotKeyVo curVo = getItem(position);
            textView.setText(curVo.getHotKey());

            // 点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyword is written into the box with the cursor at its end (at 0 for a
                    // null keyword), and the trimmed box text then starts a new search.
                    String hotKey = curVo.getHotKey();
                    mEtSearch.setText(hotKey);
                    mEtSearch.setSelection(hotKey == null ? 0 : hotKey.length());

                    String trim = mEtSearch.getText().toString().trim();
                    getSearchResultList(0, trim);
                }
            });

            return view;
        }
    }
}
