/*
 * Runs the teaching home screen: a grid of tiles sized from the screen width, each opening a
 * section screen or web page once isLogin() passes, plus red dots driven by notice lists received
 * over EventBus. onCreate caches the user's type and ids from the application, then sizes the
 * tiles and wires their click handlers. A broadcast receiver reloads that cached data after login
 * or logout broadcasts. Each onResume posts a NoticeNeedRefreshEvent, and any
 * NoticeListRefreshedEvent delivered recomputes all five dots. The receiver and the EventBus
 * subscription are both released in onDestroy.
 */
package com.renlario.im.ui.teach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.GetClassOrChildrenList;
import com.renlario.im.notice.NoticeListRefreshedEvent;
import com.renlario.im.notice.NoticeNeedRefreshEvent;
import com.renlario.im.notice.NoticeVo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.teach.diy.DiyListActivity;
import com.renlario.im.ui.teach.live.LiveActivity;
import com.renlario.im.ui.teach.picbook.PictureMuseumActivity;
import com.renlario.im.ui.teach.science.ScienceHomeActivity;
import com.renlario.im.ui.teach.song.SongActivitys;
import com.renlario.im.vo.UserInfoVo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 教学主页
 */
@ContentView(R.layout.my_teach_layout)

public class MyTeach extends BaseActivity {
    @ViewInject(R.id.teach_layout_jzbd)
    private LinearLayout teach_layout_jzbd;
    /**
     * Shared by several click handlers, which overwrite it on each click; the picture book handler
     * and intoBooksManagement use their own local Intent instead.
     */
    private Intent intent;


    /**
     * The fields below are filled by initData and re-read by every click handler, so they reflect
     * the user as of onCreate or the last login/logout broadcast.
     */
    private MyApplication application;
    private String type;
    private String uid;
    private UserInfoVo userInfoVo;
    @ViewInject(R.id.teach_layout11)
    private LinearLayout teach_layout11;
    @ViewInject(R.id.teach_layout12)
    private LinearLayout teach_layout12;
    @ViewInject(R.id.teach_layout13)
    private LinearLayout teach_layout13;

    @ViewInject(R.id.teach_layout31)
    private LinearLayout teach_layout31;
    @ViewInject(R.id.teach_layout32)
    private LinearLayout teach_layout32;
    @ViewInject(R.id.teach_layout33)
    private LinearLayout teach_layout33;
    @ViewInject(R.id.teach_layout_ddkc)
    private LinearLayout teach_layout_ddkc;

    /**
     * Red-dot badges, shown or hidden only by updateTabNoticeState; tiles 13, 32 and 33 have no
     * badge.
     */
    @ViewInject(R.id.tv_red_dot_gsh)
    private View tv_red_dot_gsh;
    @ViewInject(R.id.tv_red_dot_hb)
    private View tv_red_dot_hb;
    @ViewInject(R.id.tv_red_dot_diy)
    private View tv_red_dot_diy;
    @ViewInject(R.id.tv_red_dot_ddkc)
    private View tv_red_dot_ddkc;
    @ViewInject(R.id.tv_red_dot_jzbd)
    private View tv_red_dot_jzbd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // baseInit runs before anything here touches the injected views or the application's user
        // data.
        super.baseInit();
        application = (MyApplication) getApplication();
        // The receiver is registered before initData so a login or logout broadcast that arrives
        // after this point reloads the cached user fields.
        registerReceiver();
        initData();
        InitView();
        addListener();
        // Registration happens at the end of onCreate, which the activity lifecycle runs before
        // onResume, so this activity is already subscribed when onResume posts its refresh
        // request.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void initTitle() {
        setTitleContent("教学");
    }

    /**
     * Requires application.getUserInfoVo() to be non-null; type must also be non-null, because
     * every click handler calls type.equals.
     */
    private void initData() {
        userInfoVo = application.getUserInfoVo();
        type = userInfoVo.getType();
        uid = userInfoVo.getUid();
    }

    /**
     * 从屏幕宽度减去 marginNum 个 1dp 的间距后按比例计算高度(像素)
     */
    private int calSize(int widthPixels, int marginNum, double heightPixel) {
        // The dp dimension is an int pixel offset, so the subtraction is integer and only the
        // division is done in double. For example, a 1080px width with 1dp = 3px and marginNum 40
        // gives (1080 - 120) / 3 = 320.
        double hp = (widthPixels - getResources().getDimensionPixelOffset(R.dimen.dimen_1dp) * marginNum) / heightPixel;
        // The cast truncates toward zero, so 320.9 becomes 320.
        return (int) hp;
    }

    private void InitView() {
        // All eight tiles get the same height from the current display width, so the grid scales
        // with the device; this only sets the params on views that have not been laid out yet.
        int widthPixels = getResources().getDisplayMetrics().widthPixels;

        teach_layout11.getLayoutParams().height = calSize(widthPixels, 40, 3);
        teach_layout12.getLayoutParams().height = calSize(widthPixels, 40, 3);
        teach_layout13.getLayoutParams().height = calSize(widthPixels, 40, 3);

        teach_layout31.getLayoutParams().height = calSize(widthPixels, 40, 3);
        teach_layout32.getLayoutParams().height = calSize(widthPixels, 40, 3);
        teach_layout33.getLayoutParams().height = calSize(widthPixels, 40, 3);
        teach_layout_ddkc.getLayoutParams().height = calSize(widthPixels, 40, 3);
        teach_layout_jzbd.getLayoutParams().height = calSize(widthPixels, 40, 3);
    }

    private void addListener() {
        teach_layout11.setOnClickListener(new View.OnClickListener() {//故事汇h5
            @Override
            public void onClick(View view) {
                // Each tile handler does nothing unless isLogin() returns true.
                if (isLogin()) {
                    // For type "2", the tile calls GetChildrenList with its own number instead of
                    // opening the section directly; all six upper tiles follow this pattern with
                    // numbers 1, 16, 4, 19, 14 and 24.
                    if (type.equals("2")) {
                        //如果是家长的
                        GetClassOrChildrenList.GetChildrenList(MyTeach.this, 1, 0);
                    } else {
                        // User id and nick name are concatenated into the query string unencoded.
                        String url = "https://www.learning-portal.example/SchoolPage/module/bookStory.html#/?userId="
                                + userInfoVo.getUserId()
                                + "&nickName="
                                + userInfoVo.getNickName();
                        intent = new Intent(MyTeach.this, TXWebView.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", "故事汇");
                        // isShare is passed as the string "1", not a boolean.
                        intent.putExtra("isShare", "1");
                        startActivity(intent);
                    }
                }
            }
        });


        teach_layout12.setOnClickListener(new View.OnClickListener() {//绘本
            @Override
            public void onClick(View view) {
                if (isLogin()) {
                    if (type.equals("2")) {
                        //如果是家长的
                        GetClassOrChildrenList.GetChildrenList(MyTeach.this, 16, 0);
                    } else {
                        Intent intent = new Intent(MyTeach.this, PictureMuseumActivity.class);
                        startActivity(intent);
                    }
                }

            }
        });


        teach_layout13.setOnClickListener(new View.OnClickListener() {//童谣
            @Override
            public void onClick(View view) {
                if (isLogin()) {
                    if (type.equals("2")) {
                        //如果是家长的
                        GetClassOrChildrenList.GetChildrenList(MyTeach.this, 4, 0);
                    } else {
                        intent = new Intent(MyTeach.this, SongActivitys.class);
                        startActivity(intent);
                    }
                }


            }
        });

        teach_layout31.setOnClickListener(new View.OnClickListener() {//DIY
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    if (type.equals("2")) {
                        //如果是家长的
                        GetClassOrChildrenList.GetChildrenList(MyTeach.this, 19, 0);
                    } else {
                        intent = new Intent(MyTeach.this, DiyListActivity.class);
                        // The tag extra is the string "0".
                        intent.putExtra("tag", "0");
                        startActivity(intent);
                    }
                }
            }
        });

        teach_layout32.setOnClickListener(new View.OnClickListener() {//直播
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    if (type.equals("2")) {
                        //如果是家长的
                        GetClassOrChildrenList.GetChildrenList(MyTeach.this, 14, 0);
                    } else {
                        intent = new Intent(MyTeach.this, LiveActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        teach_layout33.setOnClickListener(new View.OnClickListener() {//图书管理

            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    if (type.equals("2")) {
                        //如果是家长的
                        GetClassOrChildrenList.GetChildrenList(MyTeach.this, 24, 0);
                    } else {
                        // Only non-"2" types reach here from this tile, so intoBooksManagement
                        // takes its class-list branch or its fallback toast.
                        intoBooksManagement();
                    }
                }
            }
        });

        teach_layout_ddkc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin()) {
                    // These last two tiles skip the type check and open the same screen, differing
                    // only in the "2" or "3" argument.
                    ScienceHomeActivity.start(MyTeach.this, "2");
                }

            }
        });

        teach_layout_jzbd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin()) {
                    ScienceHomeActivity.start(MyTeach.this, "3");
                }

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, the callback broadcast is sent and false is returned without calling super, so
        // the default back handling is not started by this key press.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            try {
                sendBroadcast(new Intent("intent.action.ACTION_CALLBACK"));
                return false;
            } catch (Exception e) {
            }
        }
        // Other keys, and back when sending throws, go through the normal Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the book management page URL from a school id taken from the first student (type "2")
     * or the first class (types "1", "3", "11"); any other type, or an empty or null list, only
     * shows the not-joined toast.
     */
    private void intoBooksManagement() {
        String schoolId;
        if (type.equals("2")) {
            if (userInfoVo.getStudentList() == null || userInfoVo.getStudentList().isEmpty()) {
                showToast(R.string.not_join_the_class);
                return;
            }
            schoolId = userInfoVo.getStudentList().get(0).getSchoolId();
        } else if (type.equals("1") || type.equals("3") || type.equals("11")) {
            if (userInfoVo.getClassList() == null || userInfoVo.getClassList().isEmpty()) {
                showToast(R.string.not_join_the_class);
                return;
            }
            schoolId = userInfoVo.getClassList().get(0).getSchoolId();
        } else {
            showToast(R.string.not_join_the_class);
            return;
        }
        // The URL carries the user id, school id, token and user type as query parameters.
        Intent intent = new Intent(this, TXWebView.class);
        intent.putExtra("url", "https://www.learning-portal.example/SchoolPage/pages/borrowerManage/borrowerManage.html?userId="
                + userInfoVo.getUserId() + "&schoolId=" + schoolId + "&token=" + getToken() + "&userType=" + userInfoVo
                .getType());
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fires on every return to the screen, so the badges are refreshed each time the user
        // comes back.
        EventBus.getDefault().post(new NoticeNeedRefreshEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register in onCreate; skipping it would leave this destroyed
        // activity subscribed.
        EventBus.getDefault().unregister(this);
        unregisterReceiver();
    }


    private void unregisterReceiver() {
        unregisterReceiver(refreshUiReceiver);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.action.ACTION_LOGIN_FINISH");
        intentFilter.addAction("intent.action.ACTION_LOGIN_OUT_FINISH");
        registerReceiver(refreshUiReceiver, intentFilter);
    }

    /**
     * Login and logout are handled the same way, by reloading the user fields from the
     * application; the views are not rebuilt.
     */
    private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("intent.action.ACTION_LOGIN_FINISH".equals(action)) {
                initData();
            } else if ("intent.action.ACTION_LOGIN_OUT_FINISH".equals(action)) {
                initData();
            }
        }
    };

    @Subscribe
    public void onEventNoticeListRefreshed(NoticeListRefreshedEvent event) {
        updateTabNoticeState(event.getNoticeList());
    }

    /**
     * Each flag starts false and all five badges are set on every call, so a notice type that is
     * absent hides its badge; an empty list hides them all.
     */
    private void updateTabNoticeState(List<NoticeVo> list) {
        boolean hasNoticeGsh, hasNoticeHb, hasNoticeDiy, hasNoticeDdkc, hasNoticeJzbd;
        hasNoticeGsh = false;
        hasNoticeHb = false;
        hasNoticeDiy = false;
        hasNoticeDdkc = false;
        hasNoticeJzbd = false;
        // Types 210 and 214 both light the hb badge, and types outside 209 to 214 are ignored. For
        // example, types [210, 213, 300] show the hb and jzbd badges and hide the other three.
        for (NoticeVo noticeVo : list) {
            if (209 == noticeVo.getNoticeType()) {
                hasNoticeGsh = true;
            } else if (210 == noticeVo.getNoticeType() || 214 == noticeVo.getNoticeType()) {
                hasNoticeHb = true;
            } else if (211 == noticeVo.getNoticeType()) {
                hasNoticeDiy = true;
            } else if (212 == noticeVo.getNoticeType()) {
                hasNoticeDdkc = true;
            } else if (213 == noticeVo.getNoticeType()) {
                hasNoticeJzbd = true;
            }
        }
        tv_red_dot_gsh.setVisibility(hasNoticeGsh ? View.VISIBLE : View.GONE);
        tv_red_dot_hb.setVisibility(hasNoticeHb ? View.VISIBLE : View.GONE);
        tv_red_dot_diy.setVisibility(hasNoticeDiy ? View.VISIBLE : View.GONE);
        tv_red_dot_ddkc.setVisibility(hasNoticeDdkc ? View.VISIBLE : View.GONE);
        tv_red_dot_jzbd.setVisibility(hasNoticeJzbd ? View.VISIBLE : View.GONE);
    }
}
