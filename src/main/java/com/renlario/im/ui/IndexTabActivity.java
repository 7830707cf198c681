package com.renlario.im.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.NetworkUtils;
import com.renlario.im.Constants;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.notice.AppNoticeMessageHandler;
import com.renlario.im.notice.NoticeListRefreshedEvent;
import com.renlario.im.notice.NoticeListResponseVo;
import com.renlario.im.notice.NoticeNeedRefreshEvent;
import com.renlario.im.notice.NoticeVo;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.push.AppPushManager;
import com.renlario.im.ui.circle.IntoCircleActivity;
import com.renlario.im.ui.circle.posting.PostingActivity;
import com.renlario.im.ui.home.MyHome;
import com.renlario.im.ui.me.MeActivity;
import com.renlario.im.ui.me.charge.ChargeActivity;
import com.renlario.im.ui.teach.MyTeach;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.FuncInfoVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主页面
 */
public class IndexTabActivity extends TabActivity implements Handler.Callback {

    private TabHost mTabHost;
    /**
     * tabTags, tabDescs, tabDescTextColorIds, tabImgIds and the intents built in getTab are
     * parallel arrays. They must keep the same length and order. Index 2 is the post button, which
     * has no label.
     */
    private String[] tabTags = new String[]{"myClass", "circle", "post", "find", "me"};
    private String[] tabDescs = new String[]{"校园", "圈子", null, "教学", "我的"};
    private int[] tabDescTextColorIds = new int[]{
            R.drawable.selector_tab_item_text_color,
            R.drawable.selector_tab_item_text_color,
            R.drawable.selector_tab_item_text_color,
            R.drawable.selector_tab_item_text_color,
            R.drawable.selector_tab_item_text_color};
    private int[] tabImgIds = new int[]{
            R.drawable.tab_item_school,
            R.drawable.tab_item_baby_circle,
            R.drawable.ic_tab_post,
            R.drawable.tab_item_teach,
            R.drawable.tab_item_me};

    /**
     * This is the last tab the user actually stayed on. The post tab jumps back to it.
     */
    private String currTag = tabTags[0];

    public static final int MAX_DISPLAY_NUM = 1;
    private MyApplication application;
    private String uid;
    private String type;
    private UserInfoVo userInfoVo;
    private StartServiceTask serviceTask;
    private Timer timer;
    private ImageView classPrompt, circlePrompt, teachPrompt, mePrompt;

    public static final String ACTION_CALLBACK = "intent.action.ACTION_CALLBACK";
    public static final String ACTION_CIRCLE = "intent.action.ACTION_CIRCLE";
    public static final String ACTION_EXIT_PEIBAN = "intent.action.ACTION_EXIT_PEIBAN";
    public static final String ACTION_LOGIN_OUT_FINISH = "intent.action.ACTION_LOGIN_OUT_FINISH";
    public static final String ACTION_LOGIN_FINISH = "intent.action.ACTION_LOGIN_FINISH";

    private String mNoticeUserId;
    private String mNoticeStudentId;
    private Intent mNoticeIntent;
    /**
     * -123 marks "no notice type". It must match the default in handleIntentForNotification and
     * the check in startLaunchNoticeDetail.
     */
    private int mNoticeType = -123;

    private ProgressDialog loadingDialog;

    private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_CALLBACK.equals(action)) {
                callbackLocation();
            } else if (ACTION_EXIT_PEIBAN.equals(action)) {
                pointExit();
            } else if (ACTION_LOGIN_FINISH.equals(action)) {
                initData();
            } else if (ACTION_LOGIN_OUT_FINISH.equals(action)) {
                // Passing null to updateTabNoticeState hides all four unread dots.
                initData();
                updateTabNoticeState(null);
                // 清除所有通知
                AppNoticeMessageHandler.cancelAllNotifications(IndexTabActivity.this);
                // 解绑定所有账号
                AppPushManager.getInstance().unbindAccountAll(IndexTabActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_tab_mini);

        // The order matters. initData must set userInfoVo and type before the notice check,
        // initWidget must set mTabHost before getTab and checkIntent, and getTab must create the
        // prompt views before EventBus can deliver notice events.
        registerRecevier();
        initData();
        initWidget();
        getTab();
        checkIntent(getIntent());

        EventBus.getDefault().register(this);
        handleIntentForNotification(getIntent());
        // 进度条
        loadingDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // 定时启动SnsService，登录后即连接
        timer = new Timer();
        serviceTask = new StartServiceTask(this);
        timer.schedule(serviceTask, 1000, 10 * 1000);
    }

    /**
     * This is rerun on login and logout to reload the user. uid "0" is a guest and loads nothing.
     * Type "2" loads students; types "1", "3" and "11" load classes.
     */
    private void initData() {
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        uid = userInfoVo.getUid();
        type = userInfoVo.getType();
        // 不是游客，就取出学生或班级信息
        if (!uid.equals("0")) {
            if (type.equals("2")) {
                getStudentMessage();
            } else if (type.equals("1") || type.equals("3") || type.equals("11")) {
                getClassMessage();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppPushManager.getInstance().startPushService(this, null);

        // 每次回到前台时刷新一次通知状态
        refreshNotice();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        checkIntent(intent);
        handleIntentForNotification(intent);
    }

    /**
     * The "tag" extra must equal one of tabTags. An empty or missing tag keeps the current tab.
     */
    private void checkIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            String tag = extras.getString("tag");

            if (!TextUtils.isEmpty(tag)) {
                currTag = tag;
                mTabHost.setCurrentTabByTag(currTag);
            }
        }
    }

    /**
     * The notice fields are kept on the activity so getStudentMessage can retry the launch after
     * the student list arrives.
     */
    private void handleIntentForNotification(Intent intent) {
        mNoticeUserId = intent.getStringExtra("KEY_EXTRA_NOTICE_USER_ID");
        mNoticeIntent = intent.getParcelableExtra("KEY_EXTRA_NOTICE_INTENT");
        mNoticeType = intent.getIntExtra("KEY_EXTRA_NOTICE_TYPE", -123);
        mNoticeStudentId = intent.getStringExtra("KEY_EXTRA_NOTICE_STUDENT_ID");

        startLaunchNoticeDetail(mNoticeUserId, mNoticeIntent, mNoticeType, mNoticeStudentId);
    }

    /**
     * The launch needs both a launch intent and a real notice type. A logged-out user is not sent
     * to login here. The notice's user id must equal the current userId, so an empty id is
     * dropped.
     */
    private void startLaunchNoticeDetail(String userId, Intent launchIntent, int noticeType, String noticeStudentId) {
        if (launchIntent == null || -123 == noticeType) {
            return;
        }

        boolean notLogin = !isLogin(false);
        if (notLogin) {
            // 未登录直接返回
            return;
        }

        // 通知须属于当前登录用户
        if (!TextUtils.isEmpty(userId) && userId.equals(userInfoVo.getUserId())) {
            checkFuncPermissionIfNeed(launchIntent, noticeType, noticeStudentId);
        }
    }

    /**
     * 判断是否需要调接口查看辅助功能
     */
    private void checkFuncPermissionIfNeed(Intent launchIntent, int noticeType, String noticeStudentId) {
        // 用户类型不是 2 时不用判断
        if (!"2".equals(type)) {
            launchNoticeDetailInternal(launchIntent, noticeType, noticeStudentId);
            return;
        }

        // 用户类型为 2 时按通知类型判断是否需要权限
        boolean needPermission = Constants.NoticeType.isInNoticeTypesNeedPermission(noticeType);
        if (!needPermission) {
            launchNoticeDetailInternal(launchIntent, noticeType, noticeStudentId);
        } else {
            requestNoticePermission(launchIntent, noticeType, noticeStudentId);
        }
    }

    /**
     * The student id sent is the notice's own id when present, "0" when the user has no students,
     * and otherwise every sid joined with a leading comma. For sids 11 and 12 it is ",11,12".
     */
    private void requestNoticePermission(final Intent innerIntent, final int innerNoticeType, final String innerNoticeStudentId) {
        // 先查询功能权限
        String paramFuncCode = Constants.NoticeType.getFuncCode(innerNoticeType);
        String paramStuId;
        if (!TextUtils.isEmpty(innerNoticeStudentId)) {
            paramStuId = innerNoticeStudentId;
        } else {
            List<StudentVo> stuList = userInfoVo.getStudentList();
            if (stuList == null || stuList.isEmpty()) {
                paramStuId = "0";
            } else {
                String tmpId = "";
                for (StudentVo vo : stuList) {
                    tmpId += ("," + vo.getSid());
                }
                paramStuId = tmpId;
            }
        }
        final String finalParamStuId = paramStuId;
        PaintApi.getInstance().queryFunc(this, userInfoVo.getUserId(), paramStuId, paramFuncCode, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(String date) {
                super.onSuccess(date);
                hideLoadingDialog();

                if (ErrorCode.isError(IndexTabActivity.this, date)) {
                    return;
                }

                String dateString = ErrorCode.getObjectData(date);
                // 后台返回的返回信息
                String desc = ErrorCode.getObjectDesc(date);

                FuncInfoVo vo = JSON.toJavaObject(JSON.parseObject(dateString), FuncInfoVo.class);

                // isUse decides the outcome. Empty or "1" means no access, "2" opens the page, "4"
                // means the package is not active yet, and any other value offers purchase.
                String funcNoope = vo.getIsUse();
                if (TextUtils.isEmpty(funcNoope) || funcNoope.equals("1")) {
                    // 无权限，有描述则直接展示，否则提示
                    if (!TextUtils.isEmpty(desc)) {
                        showToast(desc);
                    } else {
                        showToast("该功能暂未开放");
                    }
                } else if (funcNoope.equals("2")) {
                    // 有权限
                    launchNoticeDetailInternal(innerIntent, innerNoticeType, innerNoticeStudentId);
                } else if (funcNoope.equals("4")) {
                    // 套餐未生效
                    String dialogString = TextUtils.isEmpty(desc) ? "套餐还未生效" : desc;
                    new AlertDialog.Builder(IndexTabActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setMessage(dialogString)
                            .setPositiveButton(R.string.sure,
                                    null).show();
                } else {
                    // 可开通
                    String dialogString = "此功能为收费功能，需开通后方可使用";
                    Boolean isResetVisible = false;
                    // SPJK 还有剩余免费次数时显示试用按钮
                    if (paramFuncCode.equals("SPJK")) {
                        // A non-numeric freeVal counts as 0, so it hides the trial button instead
                        // of failing. "3" shows the button; "0" or "abc" does not.
                        int enableTimes = 0;
                        String freeVal = vo.getFreeVal();
                        if (!TextUtils.isEmpty(freeVal)) {
                            try {
                                enableTimes = Integer.parseInt(freeVal);
                            } catch (Exception e) {
                                enableTimes = 0;
                            }
                        }
                        if (enableTimes > 0) {
                            isResetVisible = true;
                        }
                    }
                    // The dialog cannot be cancelled by back or an outside touch, so the user must
                    // pick a button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(IndexTabActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setCancelable(false);
                    builder.setMessage(dialogString)
                            .setPositiveButton("前往开通", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(
                                            IndexTabActivity.this,
                                            ChargeActivity.class);
                                    // This is the same student id string sent to queryFunc,
                                    // including the comma-joined form.
                                    intent.putExtra("stuId", finalParamStuId);
                                    intent.putExtra("code", paramFuncCode);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(R.string.cancel,
                            null);
                    if (isResetVisible) {
                        builder.setNeutralButton("免费试用", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                launchNoticeDetailInternal(innerIntent, innerNoticeType, innerNoticeStudentId);
                            }
                        });
                    }
                    builder.show();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                hideLoadingDialog();
            }
        });
    }

    private void launchNoticeDetailInternal(Intent innerIntent, int innerNoticeType, String innerNoticeStudentId) {
        // 只打开本应用内的页面
        ComponentName target = innerIntent.resolveActivity(getPackageManager());
        if (target == null || !getPackageName().equals(target.getPackageName())) {
            return;
        }
        // Pinning the resolved component stops the intent from resolving to a different target
        // when it is started.
        innerIntent.setComponent(target);
        // The URI read and write grant flags are cleared, so starting this intent grants no URI
        // access.
        innerIntent.setFlags(innerIntent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        startActivity(innerIntent);
        // Opened once: a later reload of the student list must not open it again.
        mNoticeIntent = null;
    }

    private void initWidget() {
        mTabHost = getTabHost();
        mTabHost.getTabWidget().setDividerDrawable(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to the superclass, so this activity does not run its default back
        // handling for the key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    void pointExit() {
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(R.string.exit_app_name)
                .setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The application cache is cleared before finishing, so the next
                                // start reloads its data.
                                application.clearCache();
                                finish();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
    }

    void callbackLocation() {
        currTag = tabTags[0];
        mTabHost.setCurrentTabByTag(currTag);
    }

    /**
     * 初始化底部按钮
     */
    private void getTab() {
        Intent[] intents = new Intent[]{new Intent(this, MyHome.class),
                new Intent(this, IntoCircleActivity.class),
                new Intent(this, PostingActivity.class),
                new Intent(this, MyTeach.class),
                new Intent(this, MeActivity.class),
        };

        for (int i = 0; i < tabTags.length; i++) {
            // Only tabs 0, 1, 3 and 4 get an unread-dot view. updateTabNoticeState depends on
            // these four having been set here.
            View view = LayoutInflater.from(this).inflate(R.layout.tab_mini, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_tab_img);
            TextView tv = (TextView) view.findViewById(R.id.tv_tab_desc);

            switch (i) {
                case 0:
                    classPrompt = (ImageView) view.findViewById(R.id.iv_unread_tip);
                    break;
                case 1:
                    circlePrompt = (ImageView) view.findViewById(R.id.iv_unread_tip);
                    break;
                case 2:
                    tv.setVisibility(View.GONE);
                    break;
                case 3:
                    teachPrompt = (ImageView) view.findViewById(R.id.iv_unread_tip);
                    break;
                case 4:
                    mePrompt = (ImageView) view.findViewById(R.id.iv_unread_tip);
                    break;
                default:
                    break;
            }
            iv.setBackgroundResource(tabImgIds[i]);
            tv.setText(tabDescs[i]);
            tv.setTextColor(getResources().getColorStateList(tabDescTextColorIds[i]));
            mTabHost.addTab(mTabHost.newTabSpec(tabTags[i]).setIndicator(view).setContent(intents[i]));
        }

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                Logger.v("xdyLog.Show", "上一个:" + currTag + " 当前点击:"
                        + tabId);
                // Selecting the post tab switches straight back to currTag, so post never stays
                // selected. PostingActivity opens only for logged-in users; guests are sent to
                // login.
                if (tabTags[2].equals(tabId)) {
                    // 发布页不作为标签停留，回到上一个标签后再打开
                    mTabHost.setCurrentTabByTag(currTag);
                    if (isLogin()) {
                        Intent intent = new Intent(IndexTabActivity.this, PostingActivity.class);
                        startActivity(intent);
                    }
                } else if (tabTags[1].equals(tabId)) {
                    // ACTION_CIRCLE is broadcast every time the circle tab is selected.
                    currTag = tabId;
                    sendBroadcast(new Intent(ACTION_CIRCLE));
                } else {
                    currTag = tabId;
                }
            }
        });
    }

    /**
     * 注册刷新
     */
    private void registerRecevier() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CALLBACK);
        filter.addAction(ACTION_EXIT_PEIBAN);
        filter.addAction(ACTION_LOGIN_OUT_FINISH);
        filter.addAction(ACTION_LOGIN_FINISH);
        filter.addAction("intent.action.ACTION_REFRESH_CLASS");
        filter.addAction("intent.action.ACTION_REFRESH_SERVICE");
        filter.addAction("intent.action.ACTION_PAY_MONEY");
        registerReceiver(refreshUiReceiver, filter);
    }

    /**
     * 反注册
     */
    private void unregisterRecevier() {
        // Any failure to unregister is ignored, so destroy continues.
        try {
            unregisterReceiver(refreshUiReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterRecevier();

        try {
            timer.cancel();
            // All of this app's notifications are removed when this activity is destroyed.
            NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false means no message is handled here.
        return false;
    }

    /**
     * 获取学生列表
     */
    private void getStudentMessage() {
        PaintApi api = new PaintApi();
        api.getStuListByUserId(getBaseContext(), userInfoVo.getUserId(), new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onSuccess(String date) {
                super.onSuccess(date);
                if (ErrorCode.isError(getBaseContext(), date)) {
                    return;
                }

                String dateString = ErrorCode.getObjectData(date);
                // "0" and "[]" count as no data, just like an empty string.
                if (!TextUtils.isEmpty(dateString) && !dateString.equals("0") && !dateString.equals("[]")) {

                    try {
                        List<StudentVo> StudentList = JSON.parseArray(dateString, StudentVo.class);
                        if (StudentList != null && StudentList.size() > 0) {
                            userInfoVo.setStudentList(StudentList);
                            application.setUserInfoVo(userInfoVo);

                            // The student id is re-read from getIntent(), not taken from
                            // mNoticeStudentId. onNewIntent calls setIntent, so this is the
                            // latest intent the activity received.
                            mNoticeStudentId = getIntent().getStringExtra("KEY_EXTRA_NOTICE_STUDENT_ID");
                            // Once the student list is stored, the pending notice is tried again,
                            // because requestNoticePermission may need that list to build its
                            // student id.
                            startLaunchNoticeDetail(mNoticeUserId, mNoticeIntent, mNoticeType, mNoticeStudentId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    private void getClassMessage() {

        PaintApi api = new PaintApi();
        api.classList(getBaseContext(), userInfoVo.getUserId(), "1", new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onSuccess(String date) {
                super.onSuccess(date);
                if (ErrorCode.isError(null, date)) {
                    return;
                }
                String dateString = ErrorCode.getObjectData(date);
                if (!TextUtils.isEmpty(dateString) && !dateString.equals("0") && !dateString.equals("[]")) {
                    List<ClassVo> list = JSON.parseArray(dateString, ClassVo.class);
                    if (list != null && list.size() > 0) {
                        // The first class in the list becomes the current class and school.
                        String clsId = list.get(0).getClsId();
                        String schoolId = list.get(0).getSchoolId();

                        userInfoVo.setClsId(clsId);
                        userInfoVo.setSchoolId(schoolId);
                        userInfoVo.setClassList(list);
                        application.setUserInfoVo(userInfoVo);
                    }
                }
            }
        });
    }

    @Subscribe
    public void onEventNoticeListRefreshed(NoticeListRefreshedEvent event) {
        updateTabNoticeState(event.getNoticeList());
    }

    /**
     * Each notice lights at most one tab, checked in the order school, circle, teach, me. A null
     * or empty list hides every dot.
     */
    private void updateTabNoticeState(List<NoticeVo> vos) {
        boolean showTabSchool = false;
        boolean showTabCircle = false;
        boolean showTabTeach = false;
        boolean showTabMe = false;

        if (vos != null && !vos.isEmpty()) {
            for (NoticeVo vo : vos) {
                int type = vo.getNoticeType();
                if (Constants.NoticeType.isInNoticeTypesTabSchool(type)) {
                    showTabSchool = true;
                } else if (Constants.NoticeType.isInNoticeTypesTabCircle(type)) {
                    showTabCircle = true;
                } else if (Constants.NoticeType.isInNoticeTypesTabTeach(type)) {
                    showTabTeach = true;
                } else if (Constants.NoticeType.isInNoticeTypesTabMe(type)) {
                    showTabMe = true;
                }
            }
        }

        classPrompt.setVisibility(showTabSchool ? View.VISIBLE : View.GONE);
        circlePrompt.setVisibility(showTabCircle ? View.VISIBLE : View.GONE);
        teachPrompt.setVisibility(showTabTeach ? View.VISIBLE : View.GONE);
        mePrompt.setVisibility(showTabMe ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onEventDoRefreshNotice(NoticeNeedRefreshEvent event) {
        refreshNotice();
    }

    private void refreshNotice() {

        // Type "0" is skipped here, while isLogin tests uid "0".
        if ("0".equals(userInfoVo.getType())) {    // 初级游客
            return;
        }

        PaintApi.getInstance().getNoticeReadStates(this, userInfoVo.getUserId(), new PanLvApi.ClientAjaxCallback(){
            @Override
            public void onSuccess(String date) {
                super.onSuccess(date);
                NoticeListResponseVo vo = JSON.parseObject(date, NoticeListResponseVo.class);
                // Only a successful response posts an event. onEventNoticeListRefreshed then
                // updates the dots.
                if (vo != null && vo.isOk()) {
                    EventBus.getDefault().post(new NoticeListRefreshedEvent(vo.getData()));
                }
            }
        });
    }


    //  用于登录与游客判断
    public Boolean isLogin() {
        return isLogin(true);
    }

    /**
     * uid "0" means a guest. If isGoToLogin is true, a guest is also sent to LoginActivity.
     */
    public Boolean isLogin(boolean isGoToLogin) {
        if ("0".equals(application.getUserInfoVo().getUid())) {
            if (isGoToLogin) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("tag", "2");
                startActivity(intent);
            }
            return false;
        }
        return true;
    }

    public void showLoadingDialog() {
        showLoadingDialog(false);
    }

    public void showLoadingDialog(boolean canCancel) {
        showLoadingDialog(getString(R.string.loading), canCancel);
    }

    public void showLoadingDialog(int resId) {
        showLoadingDialog(getString(resId));
    }

    public void showLoadingDialog(String msg) {
        showLoadingDialog(msg, false);
    }

    public void showLoadingDialog(int resId, boolean canCancel) {
        showLoadingDialog(getString(resId), canCancel);
    }

    public void showLoadingDialog(String msg, boolean canCancel) {
        // When the dialog is already showing, only its text changes. The cancelable setting from
        // the first call stays.
        if (isLoadingDialogShowing()) {
            loadingDialog.setMessage(msg);
        } else {
            loadingDialog.setCancelable(canCancel);
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (isLoadingDialogShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    private void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    public boolean checkNetWork() {
        if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
            showToast(getResources().getString(R.string.toast_network));
            return false;
        }
        return true;
    }


    private final class StartServiceTask extends TimerTask {

        private Context context;

        StartServiceTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // uid is read each time the task runs, so a login after scheduling is seen. Guests
            // never start SnsService.
            if (!uid.equals("0")) {
                Intent intent = new Intent(IndexTabActivity.this.getBaseContext(), SnsService.class);
                context.startService(intent);
            }
        }

    }
}
