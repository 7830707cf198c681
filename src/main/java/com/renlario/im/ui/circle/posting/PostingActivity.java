/*
 * Lets the user write a post for a circle: a title field with emoji input and a length counter, a
 * list of body items (text and photos) held by the post adapter, and a chosen target circle.
 * Publishing first uploads pending photos one at a time through the upload action's listener,
 * writing each returned file name back onto its item, and only then sends the title and the
 * adapter's JSON content. A successful post deletes the draft and opens the circle's article list.
 * Leaving with any content offers to save a draft in the local database, and starting with a draft
 * id reloads that draft.
 */
package com.renlario.im.ui.circle.posting;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.EmojiUtil;
import com.torvalio.common.FileTool;
import com.torvalio.common.FormatUtil;
import com.torvalio.common.ParseEmojiUtil;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.UploadAction;
import com.torvalio.widget.emojikeyboard.EmojiKeyboard;
import com.torvalio.widget.emojikeyboard.interfaces.OnEmojiClickListener;
import com.torvalio.widget.emojikeyboard.interfaces.OnEmojiDisplayListener;
import com.torvalio.widget.emojikeyboard.interfaces.OnPageInstantiateListener;
import com.torvalio.widget.emojikeyboard.widget.EmojiEditText;
import com.torvalio.widget.emojikeyboard.widget.EmojiGridView;
import com.torvalio.widget.emojikeyboard.widget.FuncLayout;
import com.torvalio.widget.emojikeyboard.widget.LdFilter;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.EmojiAdapter;
import com.renlario.im.ui.adapter.EmojiPagerAdapter;
import com.renlario.im.ui.adapter.PostAdapter;
import com.renlario.im.ui.circle.ArticleListActivity;
import com.renlario.im.ui.circle.SelectCircleActivity;
import com.renlario.im.vo.circle.CircleInfoVo;
import com.renlario.im.vo.circle.OtherCircleVo;
import com.renlario.im.vo.circle.PostDraftVo;
import com.renlario.im.vo.circle.PostingVo;
import com.renlario.im.vo.emoji.EmojiEntity;
import com.renlario.im.vo.emoji.EmojiPageEntity;
import com.renlario.im.vo.emoji.EmojiPageSetEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_posting)
public class PostingActivity extends BaseActivity implements OnEmojiClickListener<EmojiEntity>,
        OnEmojiDisplayListener<EmojiEntity>, FuncLayout.OnFuncKeyBoardListener {
    /**
     * Int extra naming the stored draft to load, update or delete; an absent extra reads as 0,
     * which means no draft was given.
     */
    public static final String KEY_DRAFT_ID = "draftId";
    /**
     * Serializable circle extra, used both for the circle passed in at start and for the current
     * circle handed to the circle picker. The picker's result is read under the literal
     * "curCircle", which has the same value.
     */
    public static final String KEY_CIRCLE_TO_POST = "curCircle";
    public static final int REQUEST_CIRCLE_TO_POST = 3;

    private Context mContext;

    @ViewInject(R.id.lv_post)
    private ListView mLvPost;
    private EmojiEditText mEetTitle;
    private TextView mTvCircleToPost;
    private TextView mTvTitleNum;

    @ViewInject(R.id.ekb)
    private EmojiKeyboard mEkb;

    private PostAdapter mAdapter;

    /**
     * Bundle key that keeps the camera output path across recreation, so a capture result can
     * still find its file.
     */
    private static final String KEY_PHOTO_FILE = "KEY_PHOTO_FILE";
    /**
     * File the camera app is told to write into. It is read back when request code 1 returns.
     */
    private File mPhotoFile;
    private String mCameraDir;
    private UploadAction mUploadAction;

    /**
     * Index passed to each uploadBitmap call. It starts at 0 and goes up by one after each
     * finished upload that is followed by another.
     */
    private int mStartPos = 0;

    /**
     * Circle the post goes to. It comes from the intent, then from a loaded draft, then from the
     * circle picker, and publishing is refused while it or its id is empty.
     */
    private OtherCircleVo mCurCircle;

    private DbManager mDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_FILE) != null) {
            mPhotoFile = new File(savedInstanceState.getString(KEY_PHOTO_FILE));
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Order matters here. initViews finds the header fields that baseInit uses, since the
        // title filter is added in initEmojiKeyboard. baseInit creates mDb and mAdapter, which
        // initData reads. initData creates mUploadAction, which addListener attaches a listener
        // to.
        initViews();
        baseInit();
        initData();
        addListener();
    }

    private void initViews() {
        mContext = this;

        // The title, circle and counter views sit in a list header, so they are looked up only
        // after it is inflated.
        View v = LayoutInflater.from(this).inflate(R.layout.ll_posting_header, null);
        // The header is added before initLv sets the adapter, because older ListView versions
        // reject headers added after an adapter.
        mLvPost.addHeaderView(v);

        mEetTitle = (EmojiEditText) findViewById(R.id.eet_title);
        mTvCircleToPost = (TextView) findViewById(R.id.tv_circle_to_post);
        mTvTitleNum = (TextView) findViewById(R.id.tv_title_num);
    }

    @Override
    protected void baseInit() {
        super.baseInit();

        mDb = getDB();

        initEmojiKeyboard();
        initLv();
    }


    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("发帖");

        setTitleLeft("放弃");

        setTitleRight("发布");

    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        // Checks run in order: network, then a chosen circle, then some text. Only then does an
        // upload or the publish start.
        if (!checkNetWork()) {
            return;
        }

        if (mCurCircle == null || TextUtils.isEmpty(mCurCircle.getId())) {
            showToast("请选择圈子");
            return;
        }

        // Photos alone do not count: a post with an empty trimmed title and only photo items is
        // rejected.
        if (TextUtils.isEmpty(mEetTitle.getText().toString().trim()) && mAdapter.isAllTxtEmpty()) {
            showToast("标题和正文至少写一个");
            return;
        }

        // A non-null item means a photo still needs uploading. The chain continues in the upload
        // listener, which calls publishArticle once the adapter has no item left to upload.
        PostingVo curUploadVo = mAdapter.getCurUploadVo();
        if (curUploadVo == null) {
            publishArticle();
        } else {
            String photoAbsPath = curUploadVo.getPhotoAbsPath();
            // Each photo is uploaded with the fixed size arguments 640 and 853.
            mUploadAction.uploadBitmap(mStartPos, photoAbsPath, 640, 853);
        }

    }

    private void publishArticle() {
        if (!checkNetWork()) {
            return;
        }

        PaintApi paintApi = new PaintApi();

        String title = mEetTitle.getText().toString().trim();
        // The body is sent as the adapter's JSON string, and it carries the photo URLs filled in
        // by the upload listener.
        String content = mAdapter.getJSONString();

        paintApi.pubArticleAction(mContext, mCurCircle.getId(), title,
                content, null, null, null, getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingDialog().setMessage("发布中...");
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                        getLoadingDialog().dismiss();
                        showToast(errorMessage);
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        getLoadingDialog().dismiss();
                        if (ErrorCode.isError(mContext, t)) {
                            return;
                        }

                        // A missing draft id gives 0, and deleteById is still called with it.
                        // RESULT_OK is set only if the delete does not throw.
                        int intExtra = getIntent().getIntExtra(KEY_DRAFT_ID, 0);
                        try {
                            mDb.deleteById(PostDraftVo.class, intExtra);
                            setResult(RESULT_OK);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        // The server's description text is shown when present; otherwise a default
                        // success toast is shown.
                        String objectDesc = ErrorCode.getObjectDesc(t);
                        if (TextUtils.isEmpty(objectDesc)) {
                            showToast("发布成功");
                        } else {
                            showToast(objectDesc);
                        }

                        // After posting, the circle's details are fetched so its article list can
                        // be opened in place of this screen.
                        getCircleInfo(mCurCircle.getId());
                    }
                });
    }

    private void getCircleInfo(String circleId) {
        if (!checkNetWork()) {
            return;
        }

        PaintApi paintApi = new PaintApi();
        paintApi.circleInfoAction(this, circleId, getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("获取中,请稍候...");
                getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getLoadingDialog().dismiss();
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }

                String objectData = ErrorCode.getObjectData(t);

                // The response data is parsed with fastjson into a CircleInfoVo, which is handed
                // to ArticleListActivity together with tag 1.
                CircleInfoVo circleInfoVo = JSON.parseObject(objectData, CircleInfoVo.class);

                Intent intent = new Intent(mContext, ArticleListActivity.class);
                intent.putExtra("circleInfoVo", circleInfoVo);
                intent.putExtra("tag", 1);
                startActivityForResult(intent, 11);
                // finish() right after the launch removes this editor from the back stack, so
                // going back from the list does not return to the posted form.
                finish();
            }

            @Override
            public void onFailure(Throwable t, String errorMessage) {
                super.onFailure(t, errorMessage);
                getLoadingDialog().dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same discard-or-save path as the left title button, rather than
        // closing straight away.
        titleBtnLeft();
    }

    @Override
    protected void titleBtnLeft() {
        super.titleBtnLeft();

        // The screen closes without asking only when the trimmed title is empty, all text items
        // are empty and there are no photos. Any one of these present brings up the save dialog.
        if (TextUtils.isEmpty(mEetTitle.getText().toString().trim()) && mAdapter.isAllTxtEmpty()
                && !mAdapter.hasPics()) {
            finish();
        } else {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons share this listener. Yes saves and then closes, while No closes
                    // without saving.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        saveToDraft();
                    }
                    finish();
                }
            };

            new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(R.string.post_save_to_draft_msg)
                    .setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener).show();
        }
    }

    private void saveToDraft() {

        PostDraftVo draftVo = new PostDraftVo();

        // With a nonzero id the draft keeps its existing id, so saveOrUpdate rewrites that row
        // instead of adding another.
        int intExtra = getIntent().getIntExtra(KEY_DRAFT_ID, 0);
        if (intExtra != 0) {
            draftVo.setDraftId(intExtra);
        }
        draftVo.setCircleInfo(mCurCircle);
        // The adapter's items are stored as they are, including photo paths and any URLs already
        // uploaded, so a reload restores the same list.
        draftVo.setContentList(mAdapter.getDataList());
        draftVo.setTitle(mEetTitle.getText().toString().trim());
        draftVo.setUserId(getUserInfoVo().getUserId());

        try {
            mDb.saveOrUpdate(draftVo);
            // The saved draft goes back to the caller in the result intent under "curDraft".
            setResult(RESULT_OK, new Intent().putExtra("curDraft", draftVo));
            showToast(R.string.success_msg, "保存");
        } catch (DbException e) {
            e.printStackTrace();
            showToast(R.string.failed_msg, "保存");
        }
    }

    private void initEmojiKeyboard() {
        // One emoji page set is built with a 7-column, 3-row grid, the delete button placed last,
        // and emoji taken from the shared emoji map.
        EmojiPageSetEntity ldPageSetEntity = new EmojiPageSetEntity.Builder()
                .setColumns(7).setRows(3).setDelBtnStatus(EmojiPageEntity.DEL_BTN_STATUS.LAST)
                .setEmojiList(ParseEmojiUtil.parseHashMap(EmojiUtil.sLdEmojiHashMap))
                .setOnPageInstantiateListener(new OnPageInstantiateListener<EmojiPageEntity>() {
                    @Override
                    public View instantiateItem(ViewGroup parent, int position, EmojiPageEntity pageEntity) {
                        // Each page builds its grid once and caches it on the page entity. When
                        // the pager asks for the page again, the cached view is returned.
                        if (pageEntity.getRootView() == null) {
                            EmojiGridView gridView = new EmojiGridView(mContext);
                            gridView.setNumColumns(pageEntity.getColumns());
                            pageEntity.setRootView(gridView);

                            try {
                                // This activity serves as both the click and the display listener,
                                // so taps reach onEmojiClick and cell drawing goes through
                                // onBindView.
                                EmojiAdapter ldGridViewAdapter = new EmojiAdapter(mContext, pageEntity, PostingActivity.this);
                                ldGridViewAdapter.setOnEmojiDisplayListener(PostingActivity.this);
                                gridView.getRealGridView().setAdapter(ldGridViewAdapter);
                            } catch (Exception e) {
                                //适配器创建失败时忽略，页面不显示表情
                            }
                        }
                        return pageEntity.getRootView();
                    }
                })
                .build();

        EmojiPagerAdapter adapter = new EmojiPagerAdapter();
        adapter.add(ldPageSetEntity);

        mEkb.setAdaper(adapter);

        // The filter is added only to the title field. Body fields come from the adapter, which is
        // given the keyboard itself.
        mEetTitle.addEmoticonFilter(new LdFilter());

        mEkb.addOnFuncKeyboardListener(this);
    }

    private void initLv() {
        mAdapter = new PostAdapter(mEkb);
        mLvPost.setAdapter(mAdapter);
    }

    private void addListener() {
        mTvCircleToPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectCircleActivity.class);
                // The current circle is passed so the picker can show it. The choice returns
                // through onActivityResult with REQUEST_CIRCLE_TO_POST.
                intent.putExtra(KEY_CIRCLE_TO_POST, mCurCircle);
                startActivityForResult(intent, REQUEST_CIRCLE_TO_POST);
            }
        });

        mEetTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the title makes it the keyboard's target, so emoji and delete taps edit
                // it. Returning false lets the normal touch handling still place the cursor.
                mEkb.setCurEditText(mEetTitle);
                return false;
            }
        });

        mEetTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        mEetTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is the UTF-16 length, so an emoji inserted as a multi-character
                // content string adds its full length. Inserting a 4-character code raises the
                // count by 4.
                int length = s.length();
                String format = getString(R.string.posting_title_num, length);

                mTvTitleNum.setText(format);
            }
        });

        mEkb.getTakePicView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionUtils.checkPermission(getActivity(), permissions, new PermissionUtils.CheckResult() {
                    @Override
                    public void success() {
                        // A new uniquely named jpg under the camera cache dir is created on each
                        // tap. It is kept in mPhotoFile so the result handler knows where the
                        // image was written.
                        mPhotoFile = new File(mCameraDir, FileTool.createFileName("posting_", ".jpg"));

                        Uri fromFile = Uri.fromFile(mPhotoFile);

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);

                        // Request code 1 is handled in onActivityResult as a camera capture.
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void fail(String errorTip) {
                        ToastUtil.showShortTime(getActivity(), errorTip);
                    }
                });
            }
        });

        mEkb.getSelPicView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionUtils.checkPermission(getActivity(), permissions, new PermissionUtils.CheckResult() {
                    @Override
                    public void success() {
                        Intent intent = new Intent();

                        intent.setClass(mContext, SelectMultiplePhotoActivity.class);
                        // Request code 2 comes back with the chosen photos under "ImageList".
                        startActivityForResult(intent, 2);
                    }

                    @Override
                    public void fail(String errorTip) {
                        ToastUtil.showShortTime(getActivity(), errorTip);
                    }
                });

            }
        });

        mUploadAction.setListener(new UploadAction.IUploadListener() {
            @Override
            public void onUpload(int code, String filename) {
                // The item just uploaded is still the adapter's current upload item at this point.
                // Setting its URL lets the next getCurUploadVo call move past it.
                PostingVo curUploadVo = mAdapter.getCurUploadVo();
                // The stored URL is built from the local path and the returned file name through
                // FormatUtil.appendWh.
                String s = FormatUtil.appendWh(curUploadVo.getPhotoAbsPath(), filename);
                curUploadVo.setPhotoUrl(s);

                PostingVo curUploadVo1 = mAdapter.getCurUploadVo();
                // When the adapter returns no further item, every photo has a URL. The loading
                // dialog is closed and the post is sent.
                if (curUploadVo1 == null) {
                    if (getLoadingDialog().isShowing()) {
                        getLoadingDialog().dismiss();
                    }

                    publishArticle();
                } else {
                    // The position is advanced before the next upload. For example, the third
                    // photo is uploaded with index 2.
                    mStartPos++;
                    Logger.d("xdyLog.Show", "当前上传：\n" + curUploadVo1 + "已上传：" + mStartPos);
                    mUploadAction.uploadBitmap(mStartPos, curUploadVo1.getPhotoAbsPath(), 640, 853);
                }
            }

            @Override
            public void onBigUpload(int code, String filename) {

            }

        });
    }

    /**
     * @param view
     * @param scrollState <pre>
     *                                    当 scrollState = SCROLL_STATE_TOUCH_SCROLL = 1 触摸滚动状态，手指在屏幕上并且正在滑动时
     *                                    当 scrollState = SCROLL_STATE_FLING = 2 惯性滚动，手指松开后列表依然在滚动时
     *                                    当 scrollState = SCROLL_STATE_IDLE = 0 滚动停止状态，手指松开后，列表停止了滚动
     *                                    </pre>
     */
    @Event(value = R.id.lv_post, type = AbsListView.OnScrollListener.class,
            method = "onScrollStateChanged")
    private void onEditListScrollStateChanged(AbsListView view, int scrollState) {
        // Dragging the body list resets the keyboard. Flinging and idle states leave it as it is.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            mEkb.reset();
        }
    }

    private void initData() {
        // The counter starts at 0. A title loaded from a draft below does not update it, because
        // the watcher is attached later in addListener.
        mTvTitleNum.setText(getString(R.string.posting_title_num, 0));
        // The camera output folder is resolved once, here, before any capture can be started.
        mCameraDir = FileTool.getExternalCacheDir(this, "Camera");

        mUploadAction = new UploadAction(this);

        // The circle from the intent is a default that a stored draft overrides.
        mCurCircle = (OtherCircleVo) getIntent().getSerializableExtra(KEY_CIRCLE_TO_POST);
        int intExtra = getIntent().getIntExtra(KEY_DRAFT_ID, 0);

        try {
            // The draft id defaults to 0 when absent. A null result, meaning no matching draft,
            // leaves the form empty.
            PostDraftVo draft = mDb.findById(PostDraftVo.class, intExtra);
            Logger.d("xdyLog.Show", "draft: " + draft);
            if (draft != null) {
                mCurCircle = draft.getCircleInfo();
                mEetTitle.setText(draft.getTitle());
                // Items the adapter already holds are cleared before the draft's items are added,
                // so the list contains only the draft content.
                mAdapter.removeAll();
                mAdapter.addList(draft.getContentList());
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            // The circle label is set even when the database lookup throws, as long as a circle is
            // known from the intent.
            if (mCurCircle != null) {
                mTvCircleToPost.setText(mCurCircle.getTitle());
            }
        }
    }


    @Override
    public void onEmojiClick(EmojiEntity entity, boolean isDelBtn) {
        // A null entity is ignored unless it is the delete cell. This mirrors the check in
        // onBindView.
        if (entity == null && !isDelBtn) {
            return;
        }
        EmojiEditText focusEditText = mEkb.getCurEditText();

        if (isDelBtn) {
            // Delete is done by sending a synthetic DEL key-down to the target field, so removal
            // follows the field's own delete handling.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL);
            if (null != focusEditText) {
                focusEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        } else {
            String content = entity.getContent();
            if (null != focusEditText) {
                // Emoji text is inserted at the selection start. Any selected text is kept and is
                // not replaced.
                int start = focusEditText.getSelectionStart();
                focusEditText.getText().insert(start, content);
            }
        }

    }

    @Override
    public void onBindView(int position, ViewGroup parent, RelativeLayout bar, ImageView emojiIcon, EmojiEntity entity, boolean isDelBtn) {
        if (entity == null && !isDelBtn) {
            return;
        }
        bar.setBackgroundResource(R.drawable.selector_bg_emoji);
        if (isDelBtn) {
            emojiIcon.setImageResource(R.drawable.face_delete);
        } else {
            // The icon URI holds a drawable resource id as decimal text. A value that is not
            // numeric makes parseInt throw.
            emojiIcon.setImageResource(Integer.parseInt(entity.getIconUri()));
        }

    }

    @Override
    public void onFuncPop(int height) {
        //功能区弹出时的回调
        EmojiEditText curEditText = mEkb.getCurEditText();
        // When the panel opens and the target field has lost focus, focus is given back so
        // inserted emoji appear at a visible cursor.
        if (curEditText != null && !curEditText.isFocused()) {
            Logger.i("xdyLog.Show", "onFuncPop: " + curEditText.getId());
            curEditText.setFocusable(true);
            curEditText.setFocusableInTouchMode(true);
            curEditText.requestFocus();
        }
    }

    @Override
    public void onFuncClose() {
        //功能区弹回时的回调
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            // Only the path is kept. onCreate rebuilds mPhotoFile from it if the activity was
            // recreated while the camera was open.
            outState.putString(KEY_PHOTO_FILE, mPhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all request codes, so nothing is added when
        // the user backs out.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                String photoPath = mPhotoFile.getAbsolutePath();

                // 通知图库更新
                Uri uri = Uri.fromFile(mPhotoFile);
                // A media scan broadcast for the new photo lets the gallery list it.
                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(scannerIntent);

                PostingVo postingVo = new PostingVo();
                postingVo.setPhotoAbsPath(photoPath);
                // One capture adds one photo item with a local path and no URL, so it is uploaded
                // on the next publish.
                mAdapter.addObject(postingVo);
                break;
            case 2:
                List<PostingVo> listVo = new ArrayList<>();
                // Each picked photo becomes one item holding only its absolute path. The items are
                // appended in the picker's order.
                List<PhotoInfo> dataList = (List<PhotoInfo>) data.getSerializableExtra("ImageList");

                for (PhotoInfo photoInfo : dataList) {

                    PostingVo postingVo1 = new PostingVo();

                    postingVo1.setPhotoAbsPath(photoInfo.getPath_absolute());

                    listVo.add(postingVo1);
                }

                mAdapter.addList(listVo);
                break;
            case REQUEST_CIRCLE_TO_POST:
                // The picked circle replaces the current one, and the label is updated to its
                // title.
                mCurCircle = (OtherCircleVo) data.getSerializableExtra("curCircle");
                mTvCircleToPost.setText(mCurCircle.getTitle());
                break;

            default:
                break;
        }

    }


}
