/*
 * Shows one class's feed of posts, filtered by a search condition, in a paged list. Users can
 * like, comment on or reply to a post, delete their own posts, forward a post, and open its text,
 * pictures, video or shared content. GetClassGrowthRecord fetches each page, keeps rows of types 0
 * and 1, and appends them to MyAdapter. It then starts getUserInfo and getCommentList for each new
 * row, and their callbacks fill that row's placeholder fields. Likes and comments go through
 * addComment and the shared comment_index, comment_type and comment_val fields, then UpdateComment
 * re-reads the row. RefreshComment is the local fallback.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.ContentDetailActivity;
import com.renlario.im.ui.VideoPlayActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.DeleteData;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.ZhuanZai;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.BrowseVo;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.CommentVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.GrowthFileVo;
import com.renlario.im.vo.PicVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfo2Vo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 班级秀
 */
public class ClassGrowthRecordSearchActivity extends BaseActivity implements XListView.IXListViewListener,
        Handler.Callback {
    /**
     * Paged feed. Pulling up to load calls onLoadMore, and setPullLoadEnable(false) is how the
     * code records that the server has no further pages.
     */
    private XListView listView;
    /**
     * Holds every loaded post. Positions in this adapter are the indexes that getUserInfo,
     * getCommentList, UpdateComment and comment_index use to find the row a reply belongs to.
     */
    MyAdapter listAdapter;

    /**
     * Bottom comment bar. The comment and reply handlers show it, sending a comment hides it, and
     * onKeyDown hides it when back is pressed while it is open.
     */
    private View commentInput;
    /**
     * Text field of the comment bar. Each time the bar is opened, btnSend gets a new click
     * listener, so a send always targets whatever post or comment opened the bar last.
     */
    private EditText editInput;
    private Button btnSend;
    private EditText edtInput;

    /**
     * Session objects read once in onCreate. customerVo is read again through getMyCustomerVo
     * after the background picture changes, so the new background URL can be shown.
     */
    private MyApplication application;
    private UserInfoVo userInfoVo;
    private CustomerVo customerVo;

    private ImageView viewBackll;
    private ImageView viewAvatar;
    private TextView viewUserName;

    /**
     * Class identity taken from the classVo or studentVo extra, depending on the account type.
     * clsId filters every page request and goes to the add and growth-file screens; clsName builds
     * the title.
     */
    private String clsId;
    private String clsName;
    private String schoolId;

    /**
     * Copied from the session in onCreate. uid is sent with every request and decides whether the
     * delete link and comment deletion are offered. loginname marks the user's own posts and
     * likes, and type picks the teacher flow ('1', '3', '11') or the student flow.
     */
    private String uid;
    private String type;
    private String loginname;
    private String nickname;
    private String headImg;
    private String background;
    /**
     * Name and avatar for the current account's own posts. Teacher types use their own profile;
     * other types use the student's name and picture. bindView uses showheadImg for any row posted
     * under the current login name.
     */
    private String showName;
    private String showheadImg;
    /**
     * Search condition from the 'data' extra. It is sent unchanged with every page request,
     * including the first, each load-more and the reload after a new post.
     */
    private String searchData;

    /**
     * Only one of these two is set, chosen by type in onCreate. sid stays null for teacher types
     * and holds the student id otherwise. It goes to the growth-file screen, to ToGrowth and, for
     * type '2' only, to PicShowActivity.
     */
    private ClassVo classVo;
    private StudentVo studentVo;
    private String sid;
    /**
     * Time bound sent with each page request. The code here only ever assigns null to it, in
     * onCreate and before a reload.
     */
    private String endTime;

    /**
     * True while a page request or a comment submission is in flight, and onLoadMore sends nothing
     * while it is set. Each completion path of those requests clears it, including decode errors,
     * parse errors, failures and the UpdateComment callbacks.
     */
    private boolean isReving = false;
    /**
     * Number of rows the adapter held when the current page request was sent. The request offset
     * is built from it, and after the reply it is the first position whose profile and comments
     * are fetched.
     */
    private int startRecord = 0;
    /**
     * Rows the server sent but the list dropped (types other than 0 and 1). Added to the offset.
     */
    private int skipCount = 0;
    /**
     * Rows asked for per page. A reply counts as the last page when kept rows plus dropped rows
     * come to fewer than this. With 4, a reply of 2 kept and 1 dropped (3 < 4) turns pull-to-load
     * off.
     */
    private int pageSize = 4;

    /**
     * Image loader for avatars, single pictures and grid cells. Its cache is flushed before each
     * load-more and before the reload that follows a new post.
     */
    private FinalBitmap finalBitmap;

    /**
     * State shared by the row popup, the send buttons, addComment, UpdateComment and
     * RefreshComment. It holds the target row's adapter position, the action (0 for a like, 2 for
     * a comment or reply) and the text sent. It must be set before addComment, because the
     * callbacks read these fields, not their arguments.
     */
    private int comment_index = 0;
    private int comment_type = 0;
    private String comment_val = null;

    /**
     * Cache of poster profiles, keyed by user id and filled by getUserInfo. A row whose creator is
     * already cached gets that profile without a request, and a profile is added only if no entry
     * with the same user id exists.
     */
    private List<UserInfo2Vo> userInfo2VosList = new ArrayList<>();

    private View headView;

    ChangeConverPopupWindow menuWindow;
    SelectPicPopupWindow popupWindow;
    ArrayList<String> listString;

    /**
     * Scratch fields for forwarding a post. Each forward or share option fills them from the
     * chosen row, and the share button of ClassGrowthShareInfo reads them. zhuanzai_urlString
     * holds every picture URL of the post joined by '#'.
     */
    String zhuanzai_urlString = null;
    String zhuanzai_contentString;
    String zhuanzai_type;
    String tuidString;
    String residString;
    String picString;
    private String shareString;

    /**
     * onActivityResult acts on request codes 11, 13 and 14, and only when the result is RESULT_OK.
     */
    public static final int EDITBACKREQUEST_CODE = 11;//修改背景图片
    public static final int EDITHEADREQUEST_CODE = 12;//修改头像
    public static final int ADDREQUEST_CODE = 13;//添加看班级秀
    public static final int DELETEQUEST_CODE = 14;//返回已删除的条目

    /**
     * Reads the session and the class or student extra, builds the list, then requests the first
     * page before baseInit runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_growthrecord_layout_2);


        commentInput = findViewById(R.id.comment_input_tv);
        editInput = (EditText) findViewById(R.id.album_comment_content_et);
        btnSend = (Button) findViewById(R.id.album_comment_send_btn);

        // uid, type and loginname are copied from the session here, before the type branch below,
        // because that branch and every later request depend on them.
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        customerVo = application.getCustomerVo();
        uid = userInfoVo.getUid();
        type = userInfoVo.getType();
        loginname = userInfoVo.getLoginname();
        nickname = customerVo.getName();
        headImg = customerVo.getHead();
        background = customerVo.getBackground();
        sid = null;
        // This action is broadcast with data set to false each time the screen is created, before
        // the class or student extra is read.
        Intent intentx = new Intent("intent.action.ACTION_REFRESH_CLASS_SHOW");
        intentx.putExtra("data", false);
        sendBroadcast(intentx);

        // Types '1', '3' and '11' read the 'classVo' extra, show the user's own name and avatar,
        // and leave sid null. Any other type reads 'studentVo' and uses the student's id, name and
        // picture. The matching extra must be present, since its getters are called with no null
        // check.
        if (type.equals("1") || type.equals("3") || type.equals("11")) {
            classVo = (ClassVo) getIntent().getSerializableExtra("classVo");
            schoolId = classVo.getSchoolId();
            clsId = classVo.getClsId();
            clsName = classVo.getClsName();
            showName = nickname;
            showheadImg = headImg;
            Logger.v("xdyLog.Show", "教师信息" + "schoolId:"
                    + schoolId + "  clsId:" + clsId + "  clsName:" + clsName + "  sid:" + sid + "  showName:" + showName
                    + "  showheadImg:" + showheadImg);
        } else {
            studentVo = (StudentVo) getIntent().getSerializableExtra("studentVo");
            schoolId = studentVo.getSchoolId();
            clsId = studentVo.getClsId();
            clsName = studentVo.getClsName();
            sid = studentVo.getSid();
            showName = studentVo.getStuName();
            showheadImg = studentVo.getPicUrl();
            Logger.v("xdyLog.Show", "学生信息" + " schoolId:" + schoolId
                    + "  clsId:" + clsId + "  clsName:" + clsName + "  sid:" + sid + "  showName:" + showName
                    + "  showheadImg:" + showheadImg);
        }
        Logger.v("xdyLog.Show", "用户信息" + "uid:" + uid + "  type:" + type
                + "  loginname:" + loginname + "  nickname:" + nickname + "  headImg:" + headImg);

        // init must run before the adapter is attached, because it assigns listView.
        init();//初始化

        // The adapter is created and attached before the first request, because
        // GetClassGrowthRecord reads listAdapter.getCount() to build the offset. endTime starts as
        // null for the first page.
        searchData = (String) getIntent().getSerializableExtra("data");
        endTime = null;
        listAdapter = new MyAdapter();
        listView.setAdapter(listAdapter);

        GetClassGrowthRecord(searchData);

        baseInit();
    }

    /**
     * Binds the list and the image loader. Pull-to-load is enabled and pull-to-refresh is
     * disabled, so paging is driven only through onLoadMore.
     */
    private void init() {
        listView = (XListView) findViewById(R.id.listView);
        finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
    }

    private void addLisener() {
        viewBackll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuWindow = new ChangeConverPopupWindow(ClassGrowthRecordSearchActivity.this, itemsOnClick);
                menuWindow.showAtLocation((View) findViewById(R.id.class_growthrecord_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        viewAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type.equals("1")) {
                    CustomerVo myInfo = getMyCustomerVo();
                    Intent intent = new Intent(ClassGrowthRecordSearchActivity.this,
                            MyChattingActivity.class);
                    intent.putExtra("data", myInfo);
                    startActivityForResult(intent, EDITHEADREQUEST_CODE);
                }
            }
        });
    }

    /**
     * For type '1' accounts, opens AddMultiplePhotoActivity for this class with tag '21' and
     * ADDREQUEST_CODE, so a successful post makes onActivityResult reload the feed from offset 0.
     */
    @Override
    protected void titleBtnRight1() {
        super.titleBtnRight();

        if (type.equals("1")) {
            Intent intent = new Intent(ClassGrowthRecordSearchActivity.this,
                    AddMultiplePhotoActivity.class);
            intent.putExtra("tag", "21");
            intent.putExtra("uid", uid);
            intent.putExtra("clsId", clsId);
            intent.putExtra("title", clsName + "班级秀");
            startActivityForResult(intent, ADDREQUEST_CODE);
        }
    }

    /**
     * Same flow as titleBtnRight1, but opens AddVideoActivity with its own title. Accounts of any
     * other type get no action from this button.
     */
    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();

        if (type.equals("1")) {
            Intent intent = new Intent(ClassGrowthRecordSearchActivity.this,
                    AddVideoActivity.class);
            intent.putExtra("tag", "21");
            intent.putExtra("uid", uid);
            intent.putExtra("clsId", clsId);
            intent.putExtra("title", "精彩瞬间");
            startActivityForResult(intent, ADDREQUEST_CODE);
        }
    }

    private OnClickListener itemsOnClick = new OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_add_to_growth: {
                    Intent intent = new Intent(ClassGrowthRecordSearchActivity.this,
                            AddPhotoActivity.class);
                    intent.putExtra("tag", "0");
                    startActivityForResult(intent, EDITBACKREQUEST_CODE);
                }
                break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Background change: reads the customer record again and shows the new background only
        // when its URL is not empty.
        if (RESULT_OK == resultCode && requestCode == EDITBACKREQUEST_CODE) {
            customerVo = getMyCustomerVo();
            background = customerVo.getBackground();
            if (!TextUtils.isEmpty(background)) {
                Logger.v("xdyLog.Show", "背景图片:" + background);
                finalBitmap.display(viewBackll, background);
            }
        } else if (RESULT_OK == resultCode && requestCode == ADDREQUEST_CODE) {
            // A new post was added. Clearing the rows and resetting skipCount, the load-more flag
            // and endTime makes the next request start at offset 0, because startRecord comes from
            // the now-empty adapter.
            finalBitmap.flushCache();
            listAdapter.getLists().clear();
            listAdapter.notifyDataSetChanged();
            skipCount = 0;
            listView.setPullLoadEnable(true);
            endTime = null;
            GetClassGrowthRecord(searchData);
        } else if (RESULT_OK == resultCode && requestCode == DELETEQUEST_CODE) {
            // Posts deleted on another screen arrive as the 'blId' list. Each id removes the first
            // row with the same blId, and the break stops the inner loop right after that removal
            // so the list is not walked further once changed.
            List<String> deleteList = data.getStringArrayListExtra("blId");
            for (String blId : deleteList) {
                Logger.v("xdyLog.Show", "blId:" + blId);
                for (GrowthFileVo growthFileVo : listAdapter.getLists()) {
                    if (blId.equals(growthFileVo.getBlId())) {
                        listAdapter.removeObject(growthFileVo);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Title is the class name followed by the class-show label, with a back button.
     */
    @Override
    protected void initTitle() {
        this.setTitleContent(clsName + "班级秀");
        this.setBtnBack();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
    }


    /**
     * Back first closes an open comment bar and returns without calling super, so the screen
     * stays. When the bar is hidden, back is passed to super as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode &&
                commentInput.getVisibility() == View.VISIBLE) {
            commentInput.setVisibility(View.GONE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Flushes the image cache and then asks for the next page. While isReving is set the request
     * is skipped, so two requests never read the same startRecord and append the same page twice.
     */
    @Override
    public void onLoadMore() {
        finalBitmap.flushCache();
        if (!isReving) {
            GetClassGrowthRecord(searchData);
        } else {
            Logger.v("xdyLog.Send", "正在接收数据中");
        }
    }

    /**
     * Ends both pull animations. It is called on each page reply and failure, and in the
     * browse-record callbacks.
     */
    private void stopLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    /*********************************
     * 添加浏览记录
     * @param fuid 发表魔票的用户id
     * @param userId  发表者标识
     * @param classShowId  魔票Id
     *
     *****************************************/
    public void AddBrowseClassShow(final String fuid, final String userId,
                                   final String classShowId) {
        // The view record is sent silently: with no network it returns with no toast. Nothing else
        // depends on its result.
        if (!NetworkUtils.isnetWorkAvilable(getBaseContext())){
            return;
        }
        // Views of a post made by the current account, where uid equals the poster's uid fuid, are
        // not recorded.
        if (TextUtils.equals(uid,fuid)){
            return;
        }

        // The reply is only decoded and logged. The list does not change, and a failure only logs
        // a message.
        BusinessApi busA = new BusinessApi();
        busA.AddBrowseClassShowAction(uid, userId, classShowId, new ClientAjaxCallback() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                stopLoad();
                Logger.v("xdyLog.Rev", "添加班级浏览记录：" + t);
                String revString = ErrorCode.getData(getBaseContext(), t);
                if (!TextUtils.isEmpty(revString)) {
                    try {
                        revString = URLDecoder.decode(revString, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("数据异常!");
                        Logger.v("xdyLog.Error", "获取浏览记录异常");
                        return;
                    }
                    Logger.v("xdyLog.Rev", "data:" + revString);

                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                Logger.v("xdyLog.Rev", "添加班级浏览记录失败");
            }

        });
    }
    /*********************************
     * 获取浏览记录
     * @param classShowId
     *
     *****************************************/
    public void GetBrowseClassShow(String classShowId) {
        // With no network it only ends the pull animations and opens nothing.
        if (!checkNetWork()) {
            stopLoad();
        } else {
            BusinessApi busA = new BusinessApi();
            busA.GetBrowseClassShowAction(uid, classShowId, new ClientAjaxCallback() {
                @Override
                public void onStart() {
                    // The wait dialog cannot be closed by a touch outside it. onSuccess checks
                    // whether the dialog is still showing before it uses the reply.
                    super.onStart();
                    getWaitDialog().setMessage("获取中...");
                    Logger.v("xdyLog.Send", "获取浏览记录列表...");
                    getWaitDialog().setCanceledOnTouchOutside(false);
                    getWaitDialog().show();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    stopLoad();
                    Logger.v("xdyLog.Rev", "获取浏览记录：" + t);
                    // If the wait dialog is no longer showing when the reply arrives, the reply is
                    // dropped and BrowseActivity is not opened.
                    if (getWaitDialog().isShowing()) {
                        getWaitDialog().cancel();
                        String revString = ErrorCode.getData(getBaseContext(), t);
                        if (!TextUtils.isEmpty(revString)) {
                            try {
                                revString = URLDecoder.decode(revString, "utf-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast("数据异常!");
                                Logger.v("xdyLog.Error", "获取浏览记录异常");
                                return;
                            }
                            Logger.v("xdyLog.Rev", "data:" + revString);
                            List<BrowseVo> browseVoList = new ArrayList<>();
                            // '[]' and '0' both count as no viewers, and BrowseActivity still
                            // opens, with an empty list.
                            if (!TextUtils.isEmpty(revString) && !revString.equals("[]") && !revString.equals("0")) {
                                browseVoList = JSON.parseArray(revString, BrowseVo.class);
                            }

                            Intent intent = new Intent(ClassGrowthRecordSearchActivity.this,
                                    BrowseActivity.class);
                            intent.putExtra("browseVoList", (Serializable) browseVoList);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    getWaitDialog().cancel();
                    showToast("网络堵车，请稍后再试!");
                    Logger.v("xdyLog.Rev", "获取浏览记录失败");
                }
            });
        }
    }
    /*********************************
     * 分页获取班级秀列表，只保留类型为0和1的条目
     * @param data  搜索条件
     *
     *****************************************/

    public void GetClassGrowthRecord(final String data) {
        // The checks run in order and stop at the first failure. Only the first one also ends the
        // pull animations and clears isReving. The storage checks mean no page is requested while
        // the SD card is unmounted or unavailable.
        if (!checkNetWork()) {
            stopLoad();
            isReving = false;
        } else if (!NetworkUtils.isConnected(this)) {
            showToast(getResources().getString(R.string.toast_network));
        } else if (!FileTool.isMounted()) {
            showToast(getResources().getString(R.string.toast_sdcard_mounted));

        } else if (!FileTool.isSDCardAvailable()) {
            showToast(getResources().getString(R.string.toast_sdcard_available));
        } else {
            BusinessApi busA = new BusinessApi();
            // isReving is set before startRecord is read, so a load-more that fires during this
            // request waits instead of reusing the same offset.
            isReving = true;
            startRecord = listAdapter.getCount();

            Logger.v("xdyLog.Send", "uid:" + uid + "  clsId:" + clsId
                    + "  endTime:" + endTime + "  startRecord:" + startRecord
                    + "  pageSize:" + pageSize);
            // The offset is rows shown plus rows dropped so far. Example with pageSize 4: the
            // first request sends 0; the reply has 4 rows, one of another type, so 3 are kept and
            // skipCount becomes 1. The next request sends 3 + 1 = 4, the first row not yet
            // returned.
            busA.growShowListAction(uid, null, clsId, null, null, null, "1",
                    null, endTime, (startRecord + skipCount) + "", pageSize + "", data, null,
                    new ClientAjaxCallback() {

                        @SuppressLint("SimpleDateFormat")
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            stopLoad();
                            Logger.v("xdyLog.Rev", "获取班级秀信息[" + startRecord
                                    + "]:" + t);
                            // ErrorCode.getData pulls the payload out of the reply. An empty
                            // payload ends the request without changing the list or the load-more
                            // flag.
                            String revString = ErrorCode.getData(getBaseContext(), t);
                            if (TextUtils.isEmpty(revString)) {
                                isReving = false;
                            } else {
                                try {
                                    revString = URLDecoder.decode(revString, "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    isReving = false;
                                    showToast("数据异常!");
                                    Logger.v("xdyLog.Error", "获取班级秀异常");
                                    return;
                                }
                                Logger.v("xdyLog.Rev", "data:" + revString);

                                if (!TextUtils.isEmpty(revString)) {
                                    // '[]' means there are no further rows, so pull-to-load is
                                    // turned off. '0' is treated as an error reply and is only
                                    // logged.
                                    if (revString.equals("[]")) {
                                        listView.setPullLoadEnable(false);
                                    } else if (!revString.equals("0")) {
                                        List<GrowthFileVo> addGrowthFileVolist = new ArrayList<>();//返回结果
                                        int copy = 0;
                                        try {
                                            // 开始解析JSON数据
                                            addGrowthFileVolist = JSON.parseArray(revString, GrowthFileVo.class);
                                            // The loop runs backwards so that remove(i) does not
                                            // shift rows that are still to be checked. Each
                                            // dropped row adds one to copy, which then goes into
                                            // skipCount.
                                            for (int i = addGrowthFileVolist
                                                    .size() - 1; i >= 0; i--) {
                                                if (!addGrowthFileVolist.get(i)
                                                        .getType().equals("0")
                                                        && !addGrowthFileVolist
                                                        .get(i).getType()
                                                        .equals("1")) {
                                                    addGrowthFileVolist.remove(i);
                                                    copy++;
                                                }
                                            }

                                        } catch (Exception e) {
                                            // On a parse failure the toast is shown but processing
                                            // continues with whatever list is held. That list is
                                            // empty when parseArray itself failed.
                                            e.printStackTrace();
                                            isReving = false;
                                            showToast("数据异常!!");
                                            Logger.v("xdyLog.Error", "获取班级秀异常!");
                                        }
                                        String contentString = null;
                                        // Each kept row gets '<br>' replaced by newlines, plus
                                        // empty like, comment and profile placeholders. bindView
                                        // can then call getUserInfo2Vo() and getListcommentVos()
                                        // safely before the per-row requests return.
                                        for (GrowthFileVo gFVo : addGrowthFileVolist) {
                                            contentString = gFVo.getVal();
                                            if (!TextUtils.isEmpty(contentString)) {
                                                contentString = contentString.replace("<br>", "\n");
                                                gFVo.setVal(contentString);
                                            }
                                            String comment_like = null;
                                            List<String> comment_loginnameList = new ArrayList<>();
                                            List<CommentVo> listcommentVos = new ArrayList<>();
                                            UserInfo2Vo userInfo2Vo = new UserInfo2Vo();
                                            gFVo.setComment_like(comment_like);
                                            gFVo.setComment_loginnameList(comment_loginnameList);
                                            gFVo.setListcommentVos(listcommentVos);
                                            gFVo.setUserInfo2Vo(userInfo2Vo);
                                        }
                                        listAdapter
                                                .addList(addGrowthFileVolist);
                                        skipCount += copy;

                                        // The last-page test counts dropped rows too, so a full
                                        // page that had rows dropped does not end paging: 3 kept +
                                        // 1 dropped = 4, which is not below 4.
                                        if (addGrowthFileVolist.size()
                                                + copy < pageSize) {
                                            listView.setPullLoadEnable(false);
                                        }

                                        int listcount = listAdapter.getCount();
                                        // Fetches the profile and comments for each row this page
                                        // added, from position startRecord up to the new count.
                                        // Each reply later updates its row through that position.
                                        for (int i = startRecord; i < listcount; i++) {

                                            getUserInfo(i);
                                            getCommentList(i);

                                        }

                                    } else {
                                        Logger.v("xdyLog.Rev", "获取班级秀信息错误");
                                    }
                                } else {
                                    // A payload that is empty after decoding is treated like '[]'
                                    // and turns pull-to-load off.
                                    listView.setPullLoadEnable(false);
                                }
                                isReving = false;
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            stopLoad();
                            isReving = false;
                            showToast("网络堵车，请稍后再试!");
                            Logger.v("xdyLog.Rev", "获取班级秀信息失败");
                        }
                    });
        }

    }

    /*********************************
     * 获取班级魔票用户信息
     * @param index  班级魔票顺序
     *
     *****************************************/


    public void getUserInfo(final int index) {

        // Looks the poster up in the cache first. On a hit the row gets the cached profile and the
        // list is refreshed, with no request sent.
        final GrowthFileVo growthFileVo = listAdapter.getItem(index);
        final String userid = growthFileVo.getCreater();


        for (UserInfo2Vo vo : userInfo2VosList) {
            if (userid.equals(vo.getUserId())) {
                listAdapter.getItem(index).setUserInfo2Vo(vo);
                listAdapter.notifyDataSetChanged();
                return;
            }
        }

        // With no connection a toast is shown, and the row keeps its empty placeholder profile, so
        // it shows no name and the default avatar.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getResources().getString(R.string.toast_network));
        } else {
            BusinessApi busA = new BusinessApi();
            Logger.v("xdyLog.Send", "获取第" + index + "条班级秀的用户信息" + "  uid:" + uid
                    + "  userid:" + userid);
            busA.userInfoAction(uid, userid, null, new ClientAjaxCallback() {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Logger.v("xdyLog.Rev", "获取用户信息[uid:" + userid + "]:" + t);
                    String revString = ErrorCode.getData(getBaseContext(), t);
                    if (!TextUtils.isEmpty(revString)) {
                        try {
                            revString = URLDecoder.decode(revString, "utf-8");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            Logger.v("xdyLog.Error", "获取第" + index
                                    + "条班级秀的用户信息异常");
                            return;
                        }
                        Logger.v("xdyLog.Rev", "data:" + revString);

                        if (!TextUtils.isEmpty(revString) && !revString.equals("[]")) {
                            if (!revString.equals("0")) {

                                // The payload is one JSON object, turned into a UserInfo2Vo.
                                JSONObject jsonObject = JSON.parseObject(revString);
                                UserInfo2Vo userInfo2Vo = JSON.toJavaObject(jsonObject, UserInfo2Vo.class);
                                // The position is checked against the current count, because a
                                // reload may have cleared the list before this reply arrived.
                                if (listAdapter.getCount() > index) {
                                    listAdapter.getItem(index).setUserInfo2Vo(userInfo2Vo);
                                    listAdapter.notifyDataSetChanged();
                                }
                                boolean isadd = true;

                                // Several rows by the same poster on one page each send a request
                                // before any reply arrives. The cache is therefore checked again
                                // here, so the profile is added only once.
                                for (UserInfo2Vo vo : userInfo2VosList) {
                                    if (userInfo2Vo.getUserId().equals(vo.getUserId())) {
                                        isadd = false;
                                        break;
                                    }
                                }
                                if (isadd) {
                                    userInfo2VosList.add(userInfo2Vo);
                                }

                            } else {
                                Logger.v("xdyLog.Rev", "获取用户信息错误");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                }
            });
        }
    }

    /*********************************
     * 获取班级魔票点赞和评论
     * @param index  班级魔票顺序用于获取班级魔票id
     *
     *****************************************/

    public void getCommentList(final int index) {
        // Asks for the row's comments by its blId, from offset 0 with a limit of 1000, so a post's
        // whole comment list comes in one reply. The other fixed arguments are passed as they
        // stand.
        final GrowthFileVo growthFileVo = listAdapter.getItem(index);
        BusinessApi busA = new BusinessApi();
        Logger.v("xdyLog.Send", "获取第" + index + "条班级秀的评论");
        busA.commentListAction(uid, "6", growthFileVo.getBlId(), null, null, "0", "1000",
                new ClientAjaxCallback() {

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Logger.v("xdyLog.Rev", "获取第" + index
                                + "条班级秀评论结果:" + t);
                        String revsString = ErrorCode.getData(getBaseContext(), t);
                        if (!TextUtils.isEmpty(revsString)) {
                            try {
                                revsString = URLDecoder.decode(revsString, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                Logger.v("xdyLog.Error", "获取第" + index
                                        + "条班级秀的评论信息异常");
                                return;
                            }
                            Logger.v("xdyLog.Rev", "data:" + revsString);

                            // '[]' and '0' leave the row's placeholders as they are, and '0' is
                            // logged as an error.
                            if (!TextUtils.isEmpty(revsString) && !revsString.equals("[]")) {
                                if (!revsString.equals("0")) {
                                    List<CommentVo> commentVos_list = JSON.parseArray(revsString, CommentVo.class);
                                    String comment_like = null;
                                    String uidString, nickNameString, loginNameString;
                                    List<String> comment_loginnameList = new ArrayList<>();
                                    List<CommentVo> listcommentVos = new ArrayList<>();
                                    // Splits the reply into likes and text comments. Entries with
                                    // no nickname or uid are skipped. Content equal to
                                    // 'goodComment2014' marks a like, and its nickname is joined
                                    // with '、' once per login name. Example: likes by A, then B,
                                    // then A again give 'A、B', with two login names recorded.
                                    for (CommentVo commentVo : commentVos_list) {
                                        uidString = commentVo.getUid();
                                        nickNameString = commentVo.getNickName();
                                        loginNameString = commentVo.getLoginName();
                                        if (TextUtils.isEmpty(nickNameString)
                                                ||
                                                TextUtils.isEmpty(uidString)) {
                                            continue;
                                        }
                                        if (commentVo.getComContents().equals("goodComment2014")) {
                                            if (comment_loginnameList.contains(loginNameString)) {
                                                continue;
                                            }
                                            if (TextUtils.isEmpty(comment_like)) {
                                                comment_like = nickNameString;
                                            } else {
                                                comment_like += "、"
                                                        + nickNameString;
                                            }
                                            comment_loginnameList.add(loginNameString);
                                            continue;
                                        }
                                        // Each remaining entry is a text comment and keeps the
                                        // order of the reply.
                                        listcommentVos.add(commentVo);
                                    }

                                    // The position is checked against the current count, because
                                    // the list may have been cleared before this reply arrived.
                                    if (listAdapter.getCount() > index) {
                                        listAdapter.getItem(index).setComment_like(comment_like);
                                        listAdapter.getItem(index).setComment_loginnameList(comment_loginnameList);
                                        listAdapter.getItem(index).setListcommentVos(listcommentVos);
                                        listAdapter.notifyDataSetChanged();
                                    }

                                } else {
                                    Logger.v("xdyLog.Rev", "获取评论信息错误");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        Logger.v("xdyLog.Rev", "获取评论信息失败：" + strMsg);
                    }
                });
    }

    /**
     * Local fallback, used when UpdateComment cannot re-read the comments. It applies the action
     * in comment_type to the row at comment_index with no server round trip.
     */
    private void RefreshComment() {
        try {
            Logger.v("xdyLog.Rev", "刷新失败,本地刷新");
            // Like: appends the current nickname to the row's like string, with '、' when others
            // have already liked it. The current user is added to the row's recorded list, which
            // becomes a new list when there were no likes before.
            if (comment_type == 0) {
                String comment_like = listAdapter.getItem(comment_index)
                        .getComment_like();
                List<String> commmentLoginnameList = new ArrayList<>();
                if (TextUtils.isEmpty(comment_like)) {
                    comment_like = nickname;
                    commmentLoginnameList.add(uid);
                } else {
                    comment_like += "、" + nickname;
                    commmentLoginnameList = listAdapter.getItem(comment_index)
                            .getComment_loginnameList();
                    commmentLoginnameList.add(uid);
                }
                listAdapter.getItem(comment_index).setComment_like(comment_like);
                listAdapter.getItem(comment_index).setComment_loginnameList(
                        commmentLoginnameList);
                listAdapter.notifyDataSetChanged();
            } else if (comment_type == 2) {
                // Comment: appends a CommentVo with the current login name, nickname and
                // comment_val to the row's comment list. This entry has no uid, so tapping it
                // offers a reply rather than deletion until the list is re-read.
                List<CommentVo> listcommentVos = new ArrayList<>();
                CommentVo commentVo = new CommentVo();
                commentVo.setLoginName(loginname);
                commentVo.setNickName(nickname);
                commentVo.setComContents(comment_val);

                List<CommentVo> commentVoList = listAdapter.getItem(comment_index).getListcommentVos();
                commentVoList.add(commentVo);
                listAdapter.getItem(comment_index).setListcommentVos(
                        commentVoList);
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the soft keyboard 100 ms later through a Handler on the calling thread. By then the
     * comment bar that was just made visible and focused has had time to lay out before
     * showSoftInput is called.
     */
    private void popupInputMethodWindow(final EditText editText) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager
                        .showSoftInput(editText, 0);
            }
        }, 100);
    }
    /*********************************
     * 发布魔票评论
     * @param resId  魔票id
     * @param comContent 发布的内容   点赞：goodComment2014  被回复：回复内容
     * @param opuid 被回复人的uid 点赞：null
     * @param opnickname 被回复人的昵称 点赞：null
     *
     *****************************************/
    public void addComment(final String resId, final String comContent, final String opuid, final String opnickname) {
        // With no network it only clears isReving and shows no message.
        if (!checkNetWork()) {
            isReving = false;
        } else {
            // Marks the screen busy, so load-more waits until UpdateComment or one of the error
            // paths below clears the flag.
            isReving = true;

            BusinessApi busA = new BusinessApi();
            Logger.v("xdyLog.Send", "uid:" + uid + "  opuid:" + opuid
                    + "  opnickname:" + opnickname + "  resid:" + resId
                    + "  comContent:" + comContent);
            // Likes, comments and replies share this call. For a like or a top-level comment,
            // opuid and opnickname are null; for a reply they carry the user being replied to.
            busA.addCommentAction(uid, opuid, opnickname, "6", resId, comContent, null, new ClientAjaxCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    getWaitDialog().setMessage("正在提交,请稍候...");
                    Logger.v("xdyLog.Send", "正在提交,请稍候...");
                    getWaitDialog().setCanceledOnTouchOutside(false);
                    getWaitDialog().show();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        Logger.v("xdyLog.Rev", "发布评论结果:" + t);
                        String revsString = ErrorCode.getData(getBaseContext(), t);
                        String descString = ErrorCode.getDesc(t);

                        if (!TextUtils.isEmpty(revsString)) {
                            revsString = URLDecoder.decode(revsString, "utf-8");
                            Logger.v("xdyLog.Rev", "data:" + revsString + "  desc:" + descString);

                            // Success is the payload '1'. A server desc, if there is one, replaces
                            // the default toast. UpdateComment then re-reads the row at
                            // comment_index, and the wait dialog and isReving stay as they are
                            // until UpdateComment finishes.
                            if (revsString.equals("1")) {
                                if (TextUtils.isEmpty(descString)) {
                                    if (comment_type == 0) {
                                        showToast("点赞成功!");
                                        Logger.v("xdyLog.Rev", "点赞成功");
                                    } else if (comment_type == 2) {
                                        showToast("评论成功!");
                                        Logger.v("xdyLog.Rev", "评论成功");
                                    }
                                } else {
                                    showToast(descString);
                                }
                                UpdateComment(comment_index);
                                return;
                            }
                        }

                        // Any other payload, including an empty one, shows the desc or a failure
                        // toast for the current comment_type. It then closes the dialog and clears
                        // isReving.
                        if (TextUtils.isEmpty(descString)) {
                            if (comment_type == 0) {
                                showToast("点赞失败!");
                                Logger.v("xdyLog.Rev", "点赞失败");

                            } else if (comment_type == 2) {
                                showToast("评论失败!");
                                Logger.v("xdyLog.Rev", "评论失败");
                            }

                        } else {
                            showToast(descString);
                        }

                        getWaitDialog().cancel();
                        isReving = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        getWaitDialog().cancel();
                        isReving = false;
                        showToast("提交失败,请稍候再试");
                        Logger.v("xdyLog.Rev", "评论接收异常");
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    getWaitDialog().cancel();
                    isReving = false;
                    showToast("提交失败,请稍候再试");
                    Logger.v("xdyLog.Rev", "评论请求失败");
                }
            });
        }
    }
    /*********************************
     * 更新班级魔票评论
     * @param index  班级魔票顺序，用于获取班级魔票id
     *
     *****************************************/
    public void UpdateComment(final int index) {
        // Sends the same request as getCommentList, but with a wait dialog and a fallback. If the
        // payload is empty, cannot be decoded or parsed, or is '[]' or '0', RefreshComment applies
        // the change locally instead.
        BusinessApi busA = new BusinessApi();
        busA.commentListAction(uid, "6", listAdapter.getItem(index).getBlId(),
                null, null, "0", "1000", new ClientAjaxCallback() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        getWaitDialog().setMessage("提交成功,正在刷新...");
                        Logger.v("xdyLog.Send", "评论成功,正在刷新评论...");
                        getWaitDialog().setCanceledOnTouchOutside(false);
                        getWaitDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // The dialog and isReving are cleared first, so every branch below leaves
                        // them off.
                        getWaitDialog().cancel();
                        isReving = false;
                        Logger.v("xdyLog.Rev", "刷新第" + index + "条朋友圈的评论结果:"
                                + t);
                        String revsString = ErrorCode.getData(getBaseContext(), t);
                        if (!TextUtils.isEmpty(revsString)) {
                            try {
                                revsString = URLDecoder.decode(
                                        revsString, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                Logger.v("xdyLog.Error", "获取第" + index
                                        + "条班级秀的评论信息异常");
                                RefreshComment();
                                return;
                            }
                            Logger.v("xdyLog.Rev", "data:" + revsString);

                            try {
                                if (!TextUtils.isEmpty(revsString) && !revsString.equals("[]")
                                        && !revsString.equals("0")) {
                                    List<CommentVo> commentVos_list = JSON.parseArray(revsString, CommentVo.class);
                                    String comment_like = null;
                                    String uidString, nickNameString, loginNameString;
                                    List<String> comment_loginnameList = new ArrayList<>();
                                    List<CommentVo> listcommentVos = new ArrayList<>();
                                    // Uses the same rules as getCommentList: no nickname or uid
                                    // means skip, the marker means a like counted once per login
                                    // name, anything else is a text comment.
                                    for (CommentVo commentVo : commentVos_list) {
                                        uidString = commentVo.getUid();
                                        nickNameString = commentVo.getNickName();
                                        loginNameString = commentVo.getLoginName();
                                        if (TextUtils.isEmpty(nickNameString)
                                                ||
                                                TextUtils.isEmpty(uidString)) {
                                            continue;
                                        }
                                        if (commentVo.getComContents().equals("goodComment2014")) {
                                            if (comment_loginnameList.contains(loginNameString)) {
                                                continue;
                                            }
                                            if (TextUtils.isEmpty(comment_like)) {
                                                comment_like = nickNameString;
                                            } else {
                                                comment_like += "、"
                                                        + nickNameString;
                                            }
                                            comment_loginnameList.add(loginNameString);
                                            continue;
                                        }
                                        listcommentVos.add(commentVo);
                                    }

                                    // The server copy replaces the row's like string, like list
                                    // and comments as a whole, so no local change is kept twice.
                                    listAdapter.getItem(index).setComment_like(comment_like);
                                    listAdapter.getItem(index).setComment_loginnameList(comment_loginnameList);
                                    listAdapter.getItem(index).setListcommentVos(listcommentVos);
                                    listAdapter.notifyDataSetChanged();
                                } else {
                                    RefreshComment();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.v("xdyLog.Rev", "评论信息解析异常");
                                RefreshComment();
                                return;
                            }

                        } else {
                            RefreshComment();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        Logger.v("xdyLog.Rev", "获取评论信息失败");
                        getWaitDialog().cancel();
                        isReving = false;
                        // A failed re-read still shows the user's action, through the local
                        // fallback.
                        RefreshComment();
                    }
                });
    }

    /**
     * Sends the delete and only logs the reply. The row was removed from the adapter before this
     * call, so a failed delete does not bring it back.
     */
    public void DeleteGrowth(String resId) {
        NewBusinessApi busA = new NewBusinessApi();
        Logger.v("xdyLog.Send", "uid:" + uid + "  resid:"
                + resId);
        busA.deleteGrowAction(uid, resId, new ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String revString = ErrorCode.getData(getBaseContext(), t);
                if (!TextUtils.isEmpty(revString)) {
                    try {
                        Logger.v("xdyLog.Rev", "删除成长档案信息:"
                                + URLDecoder.decode(revString, "utf-8"));
                        if (URLDecoder.decode(revString, "utf-8").equals("1")) {
                            Logger.v("xdyLog.Rev", "删除成功");

                        } else {
                            Logger.v("xdyLog.Rev", "删除失败");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                Log.v("删除请求失败", strMsg);
            }
        });
    }

    /**
     * Handles no messages; returning false leaves each message unhandled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Child views of one feed row, stored as the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        public ImageView headImg;
        public TextView userName;
        public TextView tip;
        public TextView content;
        public RelativeLayout image_relativelayout;
        public LinearLayout share_linearlayout;
        public ImageView share_image;
        public TextView share_content;
        public ImageView onlyone_image;
        public ImageView video_image;
        public GridView multiple_image;
        public TextView time;
        public TextView address;
        public TextView delete;
        public TextView browsecount;
        public LinearLayout comcontents_linearlayout;
        public LinearLayout comcontents_like_linearlayout;
        public TextView comcontents_like_name;
        public ListView comcontents_list;
        public ImageButton ImgBtnComment;
        public ImageButton share;
        public View line;

        /**
         * Looks up each child once, when a class_growthrecord_item_2 row is inflated.
         */
        public static ViewHolder getInstance(View rowView) {
            ViewHolder vh = new ViewHolder();
            vh.headImg = (ImageView) rowView.findViewById(R.id.headImg);
            vh.userName = (TextView) rowView.findViewById(R.id.name);
            vh.tip = (TextView) rowView.findViewById(R.id.tip);
            vh.content = (TextView) rowView.findViewById(R.id.content);
            vh.image_relativelayout = (RelativeLayout) rowView.findViewById(R.id.image_relativelayout);
            vh.share_linearlayout = (LinearLayout) rowView.findViewById(R.id.share_linearlayout);
            vh.share_image = (ImageView) rowView.findViewById(R.id.share_image);
            vh.share_content = (TextView) rowView.findViewById(R.id.share_content);
            vh.onlyone_image = (ImageView) rowView.findViewById(R.id.onlyone_image);
            vh.video_image = (ImageView) rowView.findViewById(R.id.video_image);
            vh.multiple_image = (GridView) rowView.findViewById(R.id.multiple_image);
            vh.time = (TextView) rowView.findViewById(R.id.time);
            vh.address = (TextView) rowView.findViewById(R.id.address);
            vh.delete = (TextView) rowView.findViewById(R.id.delete);
            vh.browsecount = (TextView) rowView.findViewById(R.id.browsecount);
            vh.comcontents_linearlayout = (LinearLayout) rowView.findViewById(R.id.comcontents_linearLayout);
            vh.comcontents_like_linearlayout = (LinearLayout) rowView.findViewById(R.id.comcontents_like_linearLayout);
            vh.comcontents_like_name = (TextView) rowView.findViewById(R.id.comcontents_like_name);
            vh.comcontents_list = (ListView) rowView.findViewById(R.id.comcontents_list);
            vh.ImgBtnComment = (ImageButton) rowView.findViewById(R.id.addcontent);
            vh.line = rowView.findViewById(R.id.line_layout);
            vh.share = (ImageButton) rowView.findViewById(R.id.share);
            return vh;
        }
    }

    /**
     * Resets the parts of a recycled row that bindView sets only on some branches: the tip,
     * content and browse-count text, and the picture, share, video, grid and like areas, which
     * start hidden.
     */
    public static void ViewHolderInit(ViewHolder viewHolder) {
        viewHolder.tip.setText("");
        viewHolder.content.setText("");
        viewHolder.browsecount.setText("");
        viewHolder.image_relativelayout.setVisibility(View.GONE);
        viewHolder.share_linearlayout.setVisibility(View.GONE);
        viewHolder.onlyone_image.setVisibility(View.GONE);
        viewHolder.video_image.setVisibility(View.GONE);
        viewHolder.multiple_image.setVisibility(View.GONE);
        viewHolder.comcontents_like_linearlayout.setVisibility(View.GONE);
    }

    /**
     * Child views of one comment line, stored as that line's tag.
     */
    static class ComViewHolder {
        public LinearLayout linearLayout;
        public TextView comcontentname;
        public TextView opname;
        public TextView tip;
        public TextView comcontent;

        public static ComViewHolder getInstance(View rowView) {
            ComViewHolder vh = new ComViewHolder();
            vh.linearLayout = (LinearLayout) rowView.findViewById(R.id.comcontent_line);
            vh.comcontentname = (TextView) rowView.findViewById(R.id.comcontent_name);
            vh.tip = (TextView) rowView.findViewById(R.id.tip);
            vh.opname = (TextView) rowView.findViewById(R.id.op_name);
            vh.comcontent = (TextView) rowView.findViewById(R.id.comcontent_text);
            return vh;
        }
    }

    /**
     * Clears the reply label and target name, since a plain comment leaves both unset.
     */
    public static void ComViewHolderInit(ComViewHolder comviewHolder) {
        comviewHolder.tip.setText("");
        comviewHolder.opname.setText("");

    }

    /**
     * Used only to find the grid cell's ImageView; MultPhotoAdapter stores the ImageView itself as
     * the tag.
     */
    static class MultViewHolder {
        public ImageView imageView;

        public static MultViewHolder getInstance(View rowView) {
            MultViewHolder mH = new MultViewHolder();
            mH.imageView = (ImageView) rowView.findViewById(R.id.ItemImage);
            return mH;
        }
    }

    /**
     * Feed adapter. Each row shows the poster, the time, the browse count, likes and comments, and
     * media chosen by the post's type.
     */
    class MyAdapter extends ObjectBaseAdapter<GrowthFileVo> {
        /**
         * Popup for the row tapped last. It is created again on each tap of a comment button and
         * dismissed by changecommentClickListener.
         */
        private ChangeCommentWindow changecommentWindow;

        @Override
        public void addList(List<GrowthFileVo> lists) {
            if (lists != null) {
                getLists().addAll(lists);
                notifyDataSetChanged();

            }

        }

        @Override
        public void addObject(GrowthFileVo t) {
            lists.add(t);
        }

        @Override
        public GrowthFileVo getItem(int position) {
            return super.getItem(position);
        }

        /**
         * Returns the adapter's own backing list. Clearing it or removing from it changes the
         * adapter directly, so callers follow with notifyDataSetChanged.
         */
        public List<GrowthFileVo> getLists() {
            return lists;
        }

        /**
         * Reuses the holder of convertView, or inflates a row and stores a new one. The reset must
         * come before binding because bindView leaves some views untouched on some branches.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.class_growthrecord_item_2, null);
                viewHolder = ViewHolder
                        .getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            ViewHolderInit(viewHolder);
            Logger.v("xdyLog.Show", "------------position:" + position + "------------");
            bindView(viewHolder, position, convertView);
            return convertView;
        }

        /**
         * Handles the like and comment popup for the row at comment_index, which was set when the
         * popup was opened.
         */
        private OnClickListener changecommentClickListener = new OnClickListener() {

            public void onClick(View v) {
                changecommentWindow.dismiss();
                int id = comment_index;
                switch (v.getId()) {
                    // Like: comment_type and comment_val are set before addComment, because its
                    // callbacks and RefreshComment read those fields.
                    case R.id.comment_like_linearlayout: {
                        Logger.v("xdyLog.Click", "点赞第" + id + "条");
                        comment_type = 0;
                        comment_val = "goodComment2014";

                        //点赞
                        addComment(listAdapter.getItem(comment_index).getBlId(), "goodComment2014", null, null);

                    }
                    break;
                    // Comment: opens the bar with empty text and shows the keyboard. The send
                    // listener is replaced here, so a reply target chosen earlier from a comment
                    // line is dropped.
                    case R.id.comment_linearlayout:
                        Logger.v("xdyLog.Click", "开始评论第" + id + "条");
                        commentInput.setVisibility(View.VISIBLE);

                        editInput.setText("");
                        editInput.setHint("评论");

                        editInput.requestFocus();
                        editInput.setFocusable(true);
                        editInput.setFocusableInTouchMode(true);
                        popupInputMethodWindow(editInput);

                        btnSend.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {


                                String editString = editInput.getText()
                                        .toString().trim();

                                // The text is trimmed first. Blank input is refused with a toast,
                                // and the bar stays open.
                                if (TextUtils.isEmpty(editString)) {
                                    editInput.setText("");
                                    showToast("评论内容不能为空");
                                } else {
                                    // Hides the bar and the keyboard and sets type 2 and the text,
                                    // then posts a top-level comment on this row's blId.
                                    editInput.setText("");
                                    commentInput.setVisibility(View.GONE);
                                    comment_type = 2;
                                    comment_val = editString;
                                    addComment(listAdapter.getItem(comment_index)
                                            .getBlId(), editString, null, null);//评论

                                    InputMethodManager inputManager = (InputMethodManager) editInput
                                            .getContext().getSystemService(
                                                    Context.INPUT_METHOD_SERVICE);
                                    inputManager
                                            .hideSoftInputFromWindow(
                                                    editInput.getWindowToken(), 0);
                                }
                            }
                        });

                        break;
                    default:
                        break;
                }

            }
        };

        /**
         * Fills one row from its GrowthFileVo and wires every click handler, capturing the row's
         * position for the comment popup and for replies.
         */
        private void bindView(final ViewHolder viewHolder, final int position,
                              View convertView) {
            final int id = position;
            final GrowthFileVo growthFileVo = getItem(position);

            String tempString;
            final String headImg;
            // Own posts, matched by login name, use showheadImg when it is set, so student
            // accounts show the student picture. Other rows use the poster's profile, which is
            // empty until getUserInfo fills it, so they show the default avatar at first.
            if (loginname.equals(growthFileVo.getUserInfo2Vo().getLoginName()) &&
                    !TextUtils.isEmpty(showheadImg)) {
                tempString = showheadImg;
            } else {
                tempString = growthFileVo.getUserInfo2Vo().getPicAddr();
            }

            if (TextUtils.isEmpty(tempString)) {
                Logger.v("xdyLog.Show", "头像为空,加载默认");
                viewHolder.headImg.setImageResource(R.drawable.default_avatar);
            } else {
                Logger.v("xdyLog.Show", "头像:" + tempString);
                finalBitmap.display(viewHolder.headImg, tempString);
            }
            // This local holds the avatar URL actually shown. The avatar and name click handlers
            // pass it on, so the field of the same name is not used here.
            headImg = tempString;

            tempString = growthFileVo.getUserInfo2Vo().getNickName();
            if (TextUtils.isEmpty(tempString)) {
                Logger.v("xdyLog.Show", "姓名为空");
                viewHolder.userName.setText("");
            } else {
                Logger.v("xdyLog.Show", "姓名:" + tempString);
                viewHolder.userName.setText(tempString);
            }

            // A non-empty name hides the tip label but keeps its space, because INVISIBLE is used
            // rather than GONE.
            tempString = growthFileVo.getName();
            if (!TextUtils.isEmpty(tempString)) {
                viewHolder.tip.setVisibility(View.INVISIBLE);
                Logger.v("xdyLog.Show", "标题:" + tempString);
            }

            // updateTime is a 14-digit yyyyMMddHHmmss string. It is parsed into epoch
            // milliseconds, and that number, as text, goes to TextdescTool.timeDifference for
            // display. A parse failure or an empty value leaves the time blank.
            tempString = growthFileVo.getUpdateTime();
            if (!TextUtils.isEmpty(tempString)) {
                try {
                    long time = new SimpleDateFormat("yyyyMMddHHmmss").parse(tempString).getTime();
                    Logger.v("xdyLog.Show", "时间:" + tempString + "(" + time + ")");
                    viewHolder.time.setText(TextdescTool.timeDifference(time + ""));
                } catch (ParseException e) {
                    e.printStackTrace();
                    Logger.v("xdyLog.Show", "时间为空");
                    viewHolder.time.setText("");
                }
            } else {
                Logger.v("xdyLog.Show", "时间为空");
                viewHolder.time.setText("");
            }

            // The browse count is shown only when it parses to a number above 0. A value that does
            // not parse counts as 0 and shows nothing.
            tempString = growthFileVo.getSelectCount();
            if (!TextUtils.isEmpty(tempString)) {
                int num = 0;
                try {
                    num = Integer.parseInt(tempString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (num > 0) {
                    viewHolder.browsecount.setText("浏览"
                            + tempString + "次");
                }

            }

            // The delete link appears only when the profile's uid equals the current uid. The
            // placeholder profile has no uid, so the link stays hidden until getUserInfo fills it.
            if (uid.equals(growthFileVo.getUserInfo2Vo().getUid())) {
                viewHolder.delete.setVisibility(View.VISIBLE);
                viewHolder.delete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(ClassGrowthRecordSearchActivity.this)
                                .setMessage("确定删除此条信息吗?")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                // Confirming removes the row from the list at once
                                                // and then sends the delete request.
                                                listAdapter.removeObject(growthFileVo);
                                                DeleteGrowth(growthFileVo.getBlId());
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                            }
                                        }).show();
                    }
                });
            } else {
                viewHolder.delete.setVisibility(View.GONE);
            }

            // The like and comment area is hidden when the row has neither. Otherwise the like
            // line and the comment list are shown or hidden separately. Comments get a new
            // MyComAdapter carrying this row's position, which is used for replies.
            String comcontent_like = growthFileVo.getComment_like();
            List<CommentVo> commentVos_list = growthFileVo.getListcommentVos();
            if (TextUtils.isEmpty(comcontent_like) && commentVos_list.size() <= 0) {
                Logger.v("xdyLog.Show", "无赞，无评论");
                viewHolder.comcontents_linearlayout.setVisibility(View.GONE);
            } else {
                viewHolder.comcontents_linearlayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(comcontent_like)) {
                    Logger.v("xdyLog.Show", "无赞");
                    viewHolder.comcontents_like_linearlayout.setVisibility(View.GONE);
                } else {
                    Logger.v("xdyLog.Show", "赞:" + comcontent_like);
                    viewHolder.comcontents_like_linearlayout.setVisibility(View.VISIBLE);
                    viewHolder.comcontents_like_name.setText(comcontent_like);
                }
                if (commentVos_list.size() <= 0) {
                    Logger.v("xdyLog.Show", "无评论");
                    viewHolder.comcontents_list.setVisibility(View.GONE);
                } else {
                    Logger.v("xdyLog.Show", "评论条数:" + commentVos_list.size());
                    viewHolder.comcontents_list.setVisibility(View.VISIBLE);
                    MyComAdapter myComAdapter = new MyComAdapter(
                            ClassGrowthRecordSearchActivity.this,
                            commentVos_list, id);
                    viewHolder.comcontents_list.setAdapter(myComAdapter);
                }

            }

            // The type text decides the layout. A value that does not parse counts as 0 and falls
            // through to the plain-content branch.
            String typeString = growthFileVo.getType();
            int itype = 0;
            try {
                itype = Integer.parseInt(typeString);
            } catch (Exception e) {
                Logger.v("xdyLog.Error", "类型错误:" + typeString);
                e.printStackTrace();
            }
            Logger.v("xdyLog.Show", "类型:" + typeString);
            final String contentString = growthFileVo.getName();
            Logger.v("xdyLog.Show", "内容:" + contentString);
            int share_type;
            // Type 5 shows a share card that opens SystemInfoShowWebView with the post's val and
            // type 5.
            if (itype == 5) {//宝宝评估
                Logger.v("xdyLog.Show", "宝宝评估,类型:" + itype);
                viewHolder.tip.setVisibility(View.VISIBLE);
                viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
                viewHolder.share_linearlayout.setVisibility(View.VISIBLE);

                viewHolder.tip.setText("收到了一个推送");
                viewHolder.share_content.setText("这是一条宝宝评估信息，点击查看详情");

                viewHolder.share_linearlayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent111111 = new Intent(
                                ClassGrowthRecordSearchActivity.this,
                                SystemInfoShowWebView.class);
                        intent111111.putExtra("data", growthFileVo.getVal());
                        intent111111.putExtra("type", 5);
                        startActivity(intent111111);
                    }
                });


            } else if ((itype >= 21) && (itype <= 30)) {
                // Types 21 to 30 show a share card whose label depends on the type. Types 22 and
                // 29 get the generic label, and the click switch below has no case for them.
                share_type = itype;
                Logger.v("xdyLog.Show", "推送分享,类型:" + share_type);
                viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
                viewHolder.share_linearlayout.setVisibility(View.VISIBLE);
                viewHolder.share_image.setImageDrawable(null);
                viewHolder.tip.setVisibility(View.VISIBLE);
                viewHolder.tip.setText("分享了一条信息");
                switch (itype) {
                    case 21:
                        viewHolder.share_content.setText("这是一条食谱信息，点击查看详情");
                        break;
                    case 23:
                        viewHolder.share_content.setText("这是一条教师点评信息，点击查看详情");

                        break;
                    case 24:
                        viewHolder.share_content.setText("这是一条投票信息，点击查看详情");

                        break;
                    case 25:
                        viewHolder.share_content.setText("这是一条资讯推送信息，点击查看详情");

                        break;
                    case 26:
                        viewHolder.share_content.setText("这是一条教学信息，点击查看详情");

                        break;
                    case 27:
                        viewHolder.share_content.setText("这是一条教师通知，点击查看详情");

                        break;
                    case 28:
                        viewHolder.share_content.setText("这是一条考勤接送信息，点击查看详情");

                        break;
                    case 30:
                        viewHolder.share_content.setText("这是一条宝宝评估信息，点击查看详情");

                        break;
                    default:
                        viewHolder.share_content.setText("这是一条信息，点击查看详情");
                        break;
                }

                // Captured so the click handler uses this row's val even after the row view is
                // recycled.
                final String valString = growthFileVo.getVal();
                viewHolder.share_linearlayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 21 opens the recipe detail, 24 the vote screen with tag 1, and 28 the
                        // safety detail. 23, 25, 26, 27 and 30 open the web view with their type.
                        // Each screen receives val as 'data'.
                        switch (share_type) {
                            case 21: {
                                Intent i = new Intent(
                                        ClassGrowthRecordSearchActivity.this,
                                        BabyWeekRecipeDetail.class);

                                i.putExtra("data", valString);
                                i.putExtra("type", share_type);
                                startActivity(i);
                            }
                            break;
                            case 23: {
                                Intent intent11111 = new Intent(
                                        ClassGrowthRecordSearchActivity.this,
                                        SystemInfoShowWebView.class);
                                intent11111.putExtra("data", valString);
                                intent11111.putExtra("type", share_type);
                                startActivity(intent11111);
                            }
                            break;
                            case 24: {
                                Intent intent11 = new Intent(
                                        ClassGrowthRecordSearchActivity.this,
                                        VoteBehaceActivity.class);
                                intent11.putExtra("tag", 1);
                                intent11.putExtra("data", valString);
                                startActivity(intent11);
                            }
                            break;
                            case 25: {
                                Intent intent111111 = new Intent(
                                        ClassGrowthRecordSearchActivity.this,
                                        SystemInfoShowWebView.class);
                                intent111111.putExtra("data", valString);
                                intent111111.putExtra("type", share_type);
                                startActivity(intent111111);
                            }
                            break;
                            case 26: {
                                Intent intent111 = new Intent(
                                        ClassGrowthRecordSearchActivity.this,
                                        SystemInfoShowWebView.class);
                                intent111.putExtra("data", valString);
                                intent111.putExtra("type", share_type);
                                startActivity(intent111);
                            }
                            break;
                            case 27: {
                                Intent intent1111 = new Intent(
                                        ClassGrowthRecordSearchActivity.this,
                                        SystemInfoShowWebView.class);
                                intent1111.putExtra("data", valString);
                                intent1111.putExtra("type", share_type);
                                startActivity(intent1111);
                            }
                            break;
                            case 28: {
                                Intent intent11111 = new Intent(
                                        ClassGrowthRecordSearchActivity.this,
                                        SafeSchoolDetailActivity.class);
                                intent11111.putExtra("data", valString);
                                startActivity(intent11111);
                            }
                            break;
                            case 30: {
                                Intent intent111111 = new Intent(
                                        ClassGrowthRecordSearchActivity.this,
                                        SystemInfoShowWebView.class);
                                intent111111.putExtra("data", valString);
                                intent111111.putExtra("type", share_type);
                                startActivity(intent111111);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });

            } else {
                // Plain posts show their name as body text. Tapping it records a view and opens
                // ContentDetailActivity with the full text.
                if (!TextUtils.isEmpty(contentString)) {
                    viewHolder.content.setVisibility(View.VISIBLE);
                    viewHolder.content.setText(contentString);

                    viewHolder.content.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AddBrowseClassShow(growthFileVo.getUserInfo2Vo().getUid(),
                                    growthFileVo.getCreater(),
                                    growthFileVo.getBlId());
                            Intent intent = new Intent(
                                    ClassGrowthRecordSearchActivity.this,
                                    ContentDetailActivity.class);
                            intent.putExtra("title", "查看全文");
                            intent.putExtra("content", contentString);
                            startActivity(intent);
                        }
                    });
                }

                // pics holds a JSON array of PicVo entries. An empty value shows no media area.
                String pics = growthFileVo.getPics();
                if (!TextUtils.isEmpty(pics)) {
                    List<PicVo> picvoList;
                    picvoList = JSON.parseArray(pics, PicVo.class);

                    // Type 1 is a video. Tapping the video cell records a view and plays the URL
                    // of the first entry. No picture is loaded into that cell here.
                    if (itype == 1) {//视频
                        if ((picvoList != null) && (picvoList.size() > 0)) {
                            final String urlString = picvoList.get(0).getAtachUrl();
                            Logger.v("xdyLog.Show", "视频url:" + urlString);
                            viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
                            viewHolder.video_image.setVisibility(View.VISIBLE);
                            viewHolder.video_image.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    AddBrowseClassShow(growthFileVo.getUserInfo2Vo().getUid(),
                                            growthFileVo.getCreater(),
                                            growthFileVo.getBlId());
                                    Intent intent = new Intent(ClassGrowthRecordSearchActivity.this,
                                            VideoPlayActivity.class);
                                    Logger.v("xdyLog.Send", "url:" + urlString);
                                    intent.putExtra("url", urlString);
                                    startActivity(intent);
                                }
                            });
                        }
                    } else if (picvoList != null && picvoList.size() == 1) {
                        final String urlString = picvoList.get(0).getAtachUrl();
                        Logger.v("xdyLog.Show", "单图,url:" + urlString);

                        viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
                        viewHolder.onlyone_image.setVisibility(View.VISIBLE);

                        finalBitmap.display(viewHolder.onlyone_image, urlString);
                        viewHolder.onlyone_image.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AddBrowseClassShow(growthFileVo.getUserInfo2Vo().getUid(),
                                        growthFileVo.getCreater(),
                                        growthFileVo.getBlId());
                                Intent intent = new Intent(ClassGrowthRecordSearchActivity.this,
                                        PicShowActivity.class);
                                List<String> picList = new ArrayList<String>();
                                picList.add(urlString);
                                intent.putExtra("list", (Serializable) picList);
                                intent.putExtra("tag", "2");
                                // sid is sent only for type '2' accounts.
                                if (type.equals("2")) {
                                    intent.putExtra("sid", sid);
                                }

                                intent.putExtra("shareString",
                                        growthFileVo.getName());
                                intent.putExtra("fuid", growthFileVo
                                        .getUserInfo2Vo().getUid());
                                intent.putExtra("resid", growthFileVo.getBlId());
                                startActivity(intent);
                            }
                        });
                    } else if (picvoList != null && picvoList.size() > 1) {
                        Logger.v("xdyLog.Show", "多图,张数:" + picvoList.size());
                        List<GrowthFileVo> growlist = new ArrayList<>();
                        GrowthFileVo vo = getItem(position);
                        for (PicVo picVo : picvoList) {
                            GrowthFileVo growth = vo.clone();
                            growth.setUrl(picVo.getAtachUrl());
                            growth.setListcommentVos(null);
                            growlist.add(growth);
                        }
                        System.out.println(JSON.toJSONString(growlist));
                        viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
                        viewHolder.multiple_image.setVisibility(View.VISIBLE);
                        MultPhotoAdapter multPhotoAdapter = new MultPhotoAdapter(
                                ClassGrowthRecordSearchActivity.this, growlist);
                        viewHolder.multiple_image.setAdapter(multPhotoAdapter);
                    }
                }
            }

            // Opens the poster's growth file for a result. Posts deleted there come back through
            // DELETEQUEST_CODE and are removed here. The background is passed only for the user's
            // own posts.
            viewHolder.headImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            ClassGrowthRecordSearchActivity.this,
                            GrowthFileActivityNew.class);
                    intent.putExtra("tag", "2");
                    intent.putExtra("sid", sid);
                    intent.putExtra("clsId", clsId);
                    intent.putExtra("headImg", headImg);
                    intent.putExtra("uid",
                            growthFileVo.getUserInfo2Vo().getUid());
                    if (loginname.equals(growthFileVo.getUserInfo2Vo().getLoginName())
                            && !TextUtils.isEmpty(background)) {
                        intent.putExtra("backImg", background);
                    } else {
                        intent.putExtra("backImg", "");
                    }

                    intent.putExtra("nickname",
                            growthFileVo.getUserInfo2Vo().getNickName());
                    intent.putExtra("creater", growthFileVo
                            .getUserInfo2Vo().getUserId());
                    startActivityForResult(intent, DELETEQUEST_CODE);
                }
            });

            // Opens the same growth file as tapping the avatar, with the same extras.
            viewHolder.userName.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            ClassGrowthRecordSearchActivity.this,
                            GrowthFileActivityNew.class);
                    intent.putExtra("tag", "2");
                    intent.putExtra("sid", sid);
                    intent.putExtra("clsId", clsId);
                    intent.putExtra("headImg", headImg);
                    intent.putExtra("uid",
                            growthFileVo.getUserInfo2Vo().getUid());
                    if (loginname.equals(growthFileVo.getUserInfo2Vo().getLoginName())
                            && !TextUtils.isEmpty(background)) {
                        intent.putExtra("backImg", background);
                    } else {
                        intent.putExtra("backImg", "");
                    }
                    intent.putExtra("nickname",
                            growthFileVo.getUserInfo2Vo().getNickName());
                    intent.putExtra("creater", growthFileVo
                            .getUserInfo2Vo().getUserId());
                    startActivityForResult(intent, DELETEQUEST_CODE);
                }
            });

            // Stores this row's position as comment_index and closes any open comment bar and
            // keyboard. If the current login name is in the row's like list, the popup is marked
            // as already liked ('已赞').
            viewHolder.ImgBtnComment.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    comment_index = id;
                    String isLikeString = null;
                    editInput.setText("");
                    commentInput.setVisibility(View.GONE);
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
                    int curindex = comment_index;
                    Logger.v("xdyLog.Click", "开始点评第" + curindex + "条");
                    for (String loginname_i : listAdapter.getItem(comment_index).getComment_loginnameList()) {
                        if (loginname_i.equals(loginname)) {
                            isLikeString = "已赞";
                            break;
                        }
                    }

                    changecommentWindow = new ChangeCommentWindow(ClassGrowthRecordSearchActivity.this,
                            changecommentClickListener, isLikeString);
                    changecommentWindow.showAsDropDown(v, -400, -75);
                }
            });

            viewHolder.share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Teacher-type accounts get forward and cancel. Other accounts also get share
                    // to growth file, with button 0 for forward, 1 for growth file and 2 for
                    // cancel.
                    if (type.equals("1") || type.equals("3") || type.equals("11")) {

                        String[] btnStrings = new String[]{"转载到动态",
                                "取消"};
                        final DialogMultSelect dialogMultSelect = new DialogMultSelect(ClassGrowthRecordSearchActivity.this,
                                "转载", btnStrings);
                        dialogMultSelect.show();
                        dialogMultSelect.getBtnButton(0)
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogMultSelect.dismiss();
                                        // Copies the row into the scratch fields and joins the
                                        // picture URLs with '#', so URLs u1 and u2 give 'u1#u2'.
                                        // The dialog starts with the post's name, and the text the
                                        // user edits there is what ToFriend sends.
                                        zhuanzai_contentString = growthFileVo.getVal();
                                        zhuanzai_urlString = null;
                                        picString = growthFileVo.getPics();
                                        zhuanzai_type = growthFileVo.getType();
                                        tuidString = growthFileVo.getUserInfo2Vo().getUid();
                                        residString = growthFileVo.getBlId();
                                        shareString = growthFileVo.getName();
                                        List<PicVo> picvosList = JSON.parseArray(picString, PicVo.class);
                                        if (picvosList != null) {
                                            for (PicVo picVo : picvosList) {
                                                if (TextUtils.isEmpty(zhuanzai_urlString)) {
                                                    zhuanzai_urlString = picVo.getAtachUrl();
                                                } else {
                                                    zhuanzai_urlString += "#"
                                                            + picVo.getAtachUrl();
                                                }
                                            }
                                        }

                                        final ClassGrowthShareInfo classGrowthShareInfo = new ClassGrowthShareInfo(
                                                ClassGrowthRecordSearchActivity.this,
                                                shareString);
                                        classGrowthShareInfo.show();

                                        classGrowthShareInfo.getBtnCancle()
                                                .setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            View v) {
                                                        classGrowthShareInfo
                                                                .dismiss();
                                                    }
                                                });
                                        classGrowthShareInfo.getBtnShare()
                                                .setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            View v) {
                                                        shareString = classGrowthShareInfo
                                                                .getTextShare()
                                                                .getText()
                                                                .toString();
                                                        ZhuanZai.ToFriend(
                                                                ClassGrowthRecordSearchActivity.this,
                                                                2,
                                                                uid,
                                                                tuidString,
                                                                residString,
                                                                zhuanzai_type,
                                                                zhuanzai_urlString,
                                                                shareString,
                                                                null);
                                                        classGrowthShareInfo
                                                                .dismiss();
                                                    }
                                                });
                                    }
                                });
                        dialogMultSelect.getBtnButton(1)
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogMultSelect.dismiss();
                                    }
                                });
                    } else {
                        String[] btnStrings = new String[]{"转载到动态",
                                "分享到成长档案", "取消"};
                        final DialogMultSelect dialogMultSelect = new DialogMultSelect(
                                ClassGrowthRecordSearchActivity.this,
                                "转载", btnStrings);
                        dialogMultSelect.show();
                        dialogMultSelect.getBtnButton(0).setOnClickListener(
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogMultSelect.dismiss();
                                        // Same forward flow as for teacher types: fills the
                                        // scratch fields, joins the URLs with '#', and sends the
                                        // edited text through ZhuanZai.ToFriend.
                                        zhuanzai_contentString = growthFileVo.getVal();
                                        zhuanzai_urlString = null;
                                        picString = growthFileVo.getPics();
                                        zhuanzai_type = growthFileVo.getType();
                                        tuidString = growthFileVo.getUserInfo2Vo().getUid();
                                        residString = growthFileVo.getBlId();
                                        shareString = growthFileVo.getName();
                                        List<PicVo> picvosList = JSON.parseArray(picString, PicVo.class);
                                        if (picvosList != null) {
                                            for (PicVo picVo : picvosList) {
                                                if (TextUtils.isEmpty(zhuanzai_urlString)) {
                                                    zhuanzai_urlString = picVo.getAtachUrl();
                                                } else {
                                                    zhuanzai_urlString += "#" + picVo.getAtachUrl();
                                                }
                                            }
                                        }
                                        final ClassGrowthShareInfo classGrowthShareInfo = new ClassGrowthShareInfo(
                                                ClassGrowthRecordSearchActivity.this,
                                                shareString);
                                        classGrowthShareInfo.show();

                                        classGrowthShareInfo
                                                .getBtnCancle()
                                                .setOnClickListener(
                                                        new OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    View v) {
                                                                classGrowthShareInfo.dismiss();
                                                            }
                                                        });
                                        classGrowthShareInfo
                                                .getBtnShare()
                                                .setOnClickListener(
                                                        new OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    View v) {
                                                                shareString = classGrowthShareInfo
                                                                        .getTextShare()
                                                                        .getText()
                                                                        .toString();
                                                                ZhuanZai.ToFriend(
                                                                        ClassGrowthRecordSearchActivity.this,
                                                                        2,
                                                                        uid,
                                                                        tuidString,
                                                                        residString,
                                                                        zhuanzai_type,
                                                                        zhuanzai_urlString,
                                                                        shareString,
                                                                        null);
                                                                classGrowthShareInfo
                                                                        .dismiss();
                                                            }
                                                        });
                                    }
                                });
                        dialogMultSelect.getBtnButton(2).setOnClickListener(
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogMultSelect.dismiss();
                                    }
                                });
                        // Share to growth file uses the same scratch fields, but retitles the
                        // dialog and its button and sends through ZhuanZai.ToGrowth together with
                        // sid.
                        dialogMultSelect.getBtnButton(1).setOnClickListener(
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogMultSelect.dismiss();
                                        zhuanzai_contentString = growthFileVo.getVal();
                                        zhuanzai_urlString = null;
                                        picString = growthFileVo.getPics();
                                        zhuanzai_type = growthFileVo.getType();
                                        tuidString = growthFileVo.getUserInfo2Vo().getUid();
                                        residString = growthFileVo.getBlId();
                                        shareString = growthFileVo.getName();

                                        List<PicVo> picvosList = JSON.parseArray(picString, PicVo.class);

                                        if (picvosList != null) {
                                            for (PicVo picVo : picvosList) {
                                                if (TextUtils.isEmpty(zhuanzai_urlString)) {
                                                    zhuanzai_urlString = picVo.getAtachUrl();
                                                } else {
                                                    zhuanzai_urlString += "#"
                                                            + picVo.getAtachUrl();
                                                }
                                            }
                                        }
                                        final ClassGrowthShareInfo classGrowthShareInfo = new ClassGrowthShareInfo(
                                                ClassGrowthRecordSearchActivity.this,
                                                shareString);

                                        classGrowthShareInfo.getShareTitle()
                                                .setText("分享到成长档案");
                                        classGrowthShareInfo.getBtnShare()
                                                .setText("分享");
                                        classGrowthShareInfo.show();
                                        classGrowthShareInfo
                                                .getBtnCancle()
                                                .setOnClickListener(
                                                        new OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    View v) {
                                                                classGrowthShareInfo
                                                                        .dismiss();
                                                            }
                                                        });

                                        classGrowthShareInfo
                                                .getBtnShare()
                                                .setOnClickListener(
                                                        new OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    View v) {
                                                                shareString = classGrowthShareInfo
                                                                        .getTextShare()
                                                                        .getText()
                                                                        .toString();
                                                                ZhuanZai.ToGrowth(
                                                                        ClassGrowthRecordSearchActivity.this,
                                                                        2,
                                                                        uid,
                                                                        sid,
                                                                        tuidString,
                                                                        residString,
                                                                        zhuanzai_type,
                                                                        zhuanzai_urlString,
                                                                        shareString);

                                                                classGrowthShareInfo
                                                                        .dismiss();
                                                            }
                                                        });
                                    }
                                });

                    }
                }
            });

            // Tapping the count fetches the list of viewers for this post and shows it.
            viewHolder.browsecount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GetBrowseClassShow(growthFileVo.getBlId());
                }
            });

        }
    }

    /**
     * Lists one post's text comments. index is that post's position in listAdapter and becomes
     * comment_index when the user replies.
     */
    class MyComAdapter extends BaseAdapter {
        private List<CommentVo> list;
        private int index = 0;

        public MyComAdapter(Context context, List<CommentVo> list, int id) {
            this.list = list;
            this.index = id;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Removes the comment from the list given to this adapter and redraws the comment list.
         */
        public void removeObject(CommentVo t) {
            list.remove(t);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ComViewHolder comviewHolder;
            if (convertView != null) {
                comviewHolder = (ComViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.babycircle_comcontent_item, null);
                comviewHolder = ComViewHolder.getInstance(convertView);
                convertView.setTag(comviewHolder);
            }
            ComViewHolderInit(comviewHolder);
            final CommentVo commentVo = list.get(position);
            final String nameString = commentVo.getNickName();
            final String uidString = commentVo.getUid();
            final String opuid = commentVo.getOpuid();
            final String opnickname = commentVo.getOpnickname();

            // A comment with both opuid and opnickname shows as 'name 回复 target: '; otherwise it
            // shows as 'name: '. A missing nickname shows as '*'.
            if (!TextUtils.isEmpty(opuid) && !TextUtils.isEmpty(opnickname)) {
                if (TextUtils.isEmpty(nameString)) {
                    comviewHolder.comcontentname.setText("*");
                } else {
                    comviewHolder.comcontentname.setText(nameString);
                }
                comviewHolder.tip.setText("回复");
                comviewHolder.opname.setText(opnickname + ": ");
            } else {
                if (TextUtils.isEmpty(nameString)) {
                    comviewHolder.comcontentname.setText("*: ");
                } else {
                    comviewHolder.comcontentname.setText(nameString + ": ");
                }
            }
            final String contentString = commentVo.getComContents();
            if (TextUtils.isEmpty(contentString)) {
                comviewHolder.comcontent.setText("");
            } else {
                comviewHolder.comcontent.setText(contentString);
            }

            comviewHolder.linearLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping one of the user's own comments (uid match) offers deletion. Any
                    // other comment opens the bar for a reply.
                    if (uid.equals(commentVo.getUid())) {
                        new AlertDialog.Builder(ClassGrowthRecordSearchActivity.this)
                                .setMessage("确定删除此条评论吗?")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                // 删除评论
                                                DeleteData
                                                        .DeleteComment(
                                                                ClassGrowthRecordSearchActivity.this,
                                                                2, uid,
                                                                commentVo.getId());
                                                // The comment is removed locally right after the
                                                // delete request is sent, then the feed list is
                                                // refreshed so the row's height follows.
                                                removeObject(commentVo);
                                                listAdapter
                                                        .notifyDataSetChanged();
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                            }
                                        }).show();
                    } else {
                        // A reply sets comment_index to the parent post and replaces the send
                        // listener. The reply goes to the comment's resId, with the commenter's
                        // uid and nickname as its target.
                        comment_index = index;
                        commentInput.setVisibility(View.VISIBLE);

                        editInput.setText("");

                        if (TextUtils.isEmpty(nameString)) {
                            editInput.setHint("回复*:");
                        } else {
                            editInput.setHint("回复" + nameString + ":");
                        }

                        editInput.requestFocus();
                        editInput.setFocusable(true);
                        editInput.setFocusableInTouchMode(true);
                        popupInputMethodWindow(editInput);

                        btnSend.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String editString = editInput.getText()
                                        .toString().trim();

                                // Blank replies are refused with a toast, as top-level comments
                                // are.
                                if (TextUtils.isEmpty(editString)) {
                                    editInput.setText("");
                                    showToast("评论内容不能为空");
                                } else {
                                    editInput.setText("");
                                    commentInput.setVisibility(View.GONE);
                                    comment_type = 2;
                                    comment_val = editString;
                                    addComment(commentVo.getResId(), editString, uidString, nameString);//评论回复

                                    InputMethodManager inputManager = (InputMethodManager) editInput
                                            .getContext().getSystemService(
                                                    Context.INPUT_METHOD_SERVICE);
                                    inputManager
                                            .hideSoftInputFromWindow(
                                                    editInput.getWindowToken(), 0);

                                }
                            }
                        });
                    }
                }
            });
            Logger.v("xdyLog.Show", "评论:" + nameString + "：" + contentString);
            return convertView;
        }
    }

    /**
     * Picture grid for one post. Each item is a clone of the post holding one picture URL in url.
     */
    class MultPhotoAdapter extends BaseAdapter {
        private List<GrowthFileVo> list;

        public MultPhotoAdapter(Context context, List<GrowthFileVo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView holder;
            MultViewHolder mH;
            // A new cell is centre-cropped, and its ImageView itself is stored as the tag.
            if (convertView == null) {
                convertView = View
                        .inflate(ClassGrowthRecordSearchActivity.this,
                                R.layout.multiplephoto_item, null);
                mH = MultViewHolder.getInstance(convertView);
                holder = mH.imageView;
                holder.setScaleType(ScaleType.CENTER_CROP);
                convertView.setTag(holder);

            } else {
                holder = (ImageView) convertView.getTag();
            }

            // 只在首次布局该位置时加载图片和绑定点击
            if (parent.getChildCount() == position) {

                // Loads this cell's picture, and tapping it records a view.
                final String urlString = list.get(position).getUrl();
                Logger.v("xdyLog.Show", position + ":" + urlString);
                finalBitmap.display(holder, urlString);
                holder.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AddBrowseClassShow(list.get(position).getUserInfo2Vo().getUid(),
                                list.get(position).getCreater(),
                                list.get(position).getBlId());
                        Intent intent = new Intent(
                                ClassGrowthRecordSearchActivity.this,
                                PicShowActivity.class);

                        // Rebuilds every URL from the post's pics and passes this cell's position
                        // as the starting index, so the viewer opens on the tapped picture.
                        List<String> picList = new ArrayList<>();
                        GrowthFileVo growthFileVo = list.get(position);

                        String pics = growthFileVo.getPics();

                        if (!TextUtils.isEmpty(pics)) {
                            List<PicVo> picvoList = JSON.parseArray(pics, PicVo.class);
                            if ((picvoList != null) && (picvoList.size() > 0)) {
                                for (PicVo picvo : picvoList) {
                                    picList.add(picvo.getAtachUrl());
                                }
                            }
                        }
                        intent.putExtra("list", (Serializable) picList);
                        intent.putExtra("index", position);
                        intent.putExtra("tag", "2");
                        if (type.equals("2")) {
                            intent.putExtra("sid", sid);
                        }
                        intent.putExtra("shareString", growthFileVo.getName());
                        intent.putExtra("fuid", growthFileVo
                                .getUserInfo2Vo().getUid());
                        intent.putExtra("resid", growthFileVo.getBlId());
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }
    }
}
