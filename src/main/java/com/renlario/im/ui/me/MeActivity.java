/*
 * Shows the "me" screen: the user's name, role label and avatar, a set of entries that open other
 * screens, and two badges for unread notices. The role-dependent sections are built in initData
 * from the application's UserInfoVo and rebuilt when a login or logout broadcast arrives; onResume
 * refreshes the name and avatar. Badges are driven by EventBus: onResume posts
 * NoticeNeedRefreshEvent, and any NoticeListRefreshedEvent that arrives is passed to
 * updateNoticeUnread. The broadcast receiver and the EventBus subscription are both registered in
 * onCreate and removed in onDestroy.
 */
package com.renlario.im.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvalio.image.XUtilsBitmapFactory;
import com.renlario.im.Constants;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.GetClassOrChildrenList;
import com.renlario.im.notice.NoticeListRefreshedEvent;
import com.renlario.im.notice.NoticeNeedRefreshEvent;
import com.renlario.im.notice.NoticeVo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.me.charge.ChargeActivity;
import com.renlario.im.ui.me.info.MeUserInfoActivity;
import com.renlario.im.ui.me.order.OrderListActivity;
import com.renlario.im.ui.me.points.PointsActivity;
import com.renlario.im.ui.me.post.PostDraftListActivity;
import com.renlario.im.ui.me.post.PublishedPostListActivity;
import com.renlario.im.ui.me.set.MeSetActivity;
import com.renlario.im.vo.UserInfoVo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * “我的”页面
 */
@ContentView(R.layout.me_layout)
public class MeActivity extends BaseActivity {
    @ViewInject(R.id.me_layout01)
    private RelativeLayout me_layout01;
    @ViewInject(R.id.me_wddd_layout)
    private TextView me_wddd_layout;
    @ViewInject(R.id.me_wdjf_layout)
    private TextView me_wdjf_layout;
    @ViewInject(R.id.me_hzxx_layout)
    private TextView me_hzxx_layout;
    @ViewInject(R.id.me_lsbj_layout)
    private TextView me_lsbj_layout;
    @ViewInject(R.id.me_kqzp_layout)
    private TextView me_kqzp_layout;
    @ViewInject(R.id.me_lstz_layout)
    private TextView me_lstz_layout;
    @ViewInject(R.id.me_tj_layout)
    private TextView me_tj_layout;
    @ViewInject(R.id.me_invite_layout)
    private TextView me_invite_layout;
    @ViewInject(R.id.me_sz_layout)
    private TextView me_sz_layout;
    @ViewInject(R.id.me_jiazhang_layout)
    private LinearLayout me_jiazhang_layout;
    @ViewInject(R.id.me_jf_layout)
    private LinearLayout me_jf_layout;
    @ViewInject(R.id.me_jiaoshi_layout)
    private LinearLayout me_jiaoshi_layout;
    @ViewInject(R.id.me_xttz)
    private ImageView me_xttz;
    @ViewInject(R.id.title_name)
    private TextView nameTextView;
    @ViewInject(R.id.title_identity)
    private TextView titleIdentity;
    @ViewInject(R.id.img_title)
    private ImageView imgHead;
    /**
     * Snapshot of the application's user info, replaced in initData and onResume; the recommend
     * entry reads the download URL from it.
     */
    private UserInfoVo userInfoVo;

    @ViewInject(R.id.me_jf_tip)
    private ImageView me_jf_tip;

    @ViewInject(R.id.me_xxtz_tip)
    private ImageView me_xxtz_tip;

    // 用户类型
    private String type;

    /**
     * Built when the activity object is constructed and reused for every avatar load.
     */
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

    @ViewInject(R.id.tv_published_post)
    private TextView mTvPublishedPost;
    @ViewInject(R.id.tv_post_draft)
    private TextView mTvPostDraft;

    private MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
        // Must be assigned before initData, which reads the user info from it.
        application = (MyApplication) getApplication();
        baseInit();
        initData();
        addListener();
        // Subscribing last means badge updates can only arrive once the views have been filled.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        userInfoVo = application.getUserInfoVo();
        // type is a string code. Only "2" shows the parent section; every other value hides it, so
        // the teacher branch and the fallback end the same way.
        type = userInfoVo.getType();
        nameTextView.setText(userInfoVo.getNickName());
        // The position is shown only when isLogin(false) returns true; otherwise the fixed visitor
        // label is used.
        String title = isLogin(false) ? userInfoVo.getPosition() : "游客";
        titleIdentity.setText(title);
        if (type.equals("2")) {// 家长
            me_jiazhang_layout.setVisibility(View.VISIBLE);
        } else if (type.equals("1") || type.equals("3")|| type.equals("11")) {// 教师角色
            me_jiazhang_layout.setVisibility(View.GONE);
        } else {
            me_jiazhang_layout.setVisibility(View.GONE);
        }

        // The teacher section stays hidden for every type.
        me_jiaoshi_layout.setVisibility(View.GONE);

        // The points/charge entry is hidden only for type "11" and shown for all others.
        if ("11".equals(type)) {
            me_jf_layout.setVisibility(View.GONE);
        } else {
            me_jf_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entries that need an account check isLogin() and do nothing when it returns false; the
     * settings, child-info and attendance entries skip that check.
     */
    private void addListener() {

        me_xttz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    Intent intent = new Intent(MeActivity.this,
                            NotifyActivity.class);
                    startActivity(intent);
                }
            }
        });


        me_layout01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isLogin()) {
                    Intent intent = new Intent(MeActivity.this,
                            MeUserInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        me_wddd_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isLogin()) {
                    Intent intent = new Intent(MeActivity.this,
                            OrderListActivity.class);
                    startActivity(intent);
                }
            }
        });
        me_wdjf_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    Intent intent = new Intent(MeActivity.this,
                            PointsActivity.class);
                    startActivity(intent);
                }
            }
        });
        me_jf_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    Intent intent = new Intent(MeActivity.this,
                            ChargeActivity.class);
                    startActivity(intent);
                }
            }
        });
        me_hzxx_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Child-info, attendance and invite all go through GetChildrenList, with only the
                // first argument differing (10, 23, 13).
                GetClassOrChildrenList.GetChildrenList(MeActivity.this, 10, 0);
            }
        });

        // Hidden here, yet a listener is still set, so it fires only if the view is shown again.
        me_kqzp_layout.setVisibility(View.GONE);
        me_kqzp_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GetClassOrChildrenList.GetChildrenList(MeActivity.this, 23, 0);
            }
        });

        me_invite_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    GetClassOrChildrenList.GetChildrenList(MeActivity.this, 13, 0);
                }
            }
        });
        me_lsbj_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        me_lstz_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        me_tj_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    // The recommend screen receives the download URL as qrcodeurl; when the URL is
                    // null or empty, a not-yet-available toast is shown instead.
                    String qrcodeurl = userInfoVo.getAppDownUrl();
                    if (!TextUtils.isEmpty(qrcodeurl)) {
                        Intent intent = new Intent(MeActivity.this,
                                MeCommendActivity.class);
                        intent.putExtra("qrcodeurl", qrcodeurl);
                        startActivity(intent);
                    } else {
                        showToast("此功能暂未开放!");
                    }
                }
            }
        });

        me_sz_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeActivity.this, MeSetActivity.class);
                startActivity(intent);
            }
        });

        mTvPublishedPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogin()) {
                    return;
                }

                Intent intent = new Intent(MeActivity.this, PublishedPostListActivity.class);
                startActivity(intent);
            }
        });
        mTvPostDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogin()) {
                    return;
                }

                Intent intent = new Intent(MeActivity.this, PostDraftListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Event(R.id.tv_picbook_me)
    private void onMyPicBookClick(View view) {
        if (!isLogin()) {
            return;
        }
        startActivity(new Intent(this, MyPicBookActivity.class));
    }

    // 屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is turned into an ACTION_CALLBACK broadcast and super is skipped, so Activity's own
        // back handling does not run; only if sending throws does super handle the key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            try {
                this.sendBroadcast(new Intent(
                        "intent.action.ACTION_CALLBACK"));
                return false;
            } catch (Exception e) {
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    private void registerReceiver() {

        IntentFilter filter = new IntentFilter();
        // Four actions are registered, but onReceive acts only on login-finish and logout-finish;
        // the refresh-service and pay actions change nothing here.
        filter.addAction("intent.action.ACTION_REFRESH_SERVICE");
        filter.addAction("intent.action.ACTION_PAY_MONEY");
        filter.addAction("intent.action.ACTION_LOGIN_FINISH");
        filter.addAction("intent.action.ACTION_LOGIN_OUT_FINISH");

        registerReceiver(refreshUiReceiver, filter);
    }

    private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("intent.action.ACTION_LOGIN_FINISH".equals(action)) {
                initData();
            } else if ("intent.action.ACTION_LOGIN_OUT_FINISH".equals(action)) {
                initData();
                // After logout the notice list is treated as empty, which hides both badges.
                updateNoticeUnread(null);
            }
        }
    };

    private void unregisterReceiver() {
        unregisterReceiver(refreshUiReceiver);
    }

    private void getRelation() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes to the stored user info since the last visit show
        // up.
        userInfoVo = application.getUserInfoVo();
        nameTextView.setText(userInfoVo.getNickName());
        String sex = userInfoVo.getSex();
        if (TextUtils.isEmpty(sex)) {// 性别为空时使用默认头像
            XUtilsBitmapFactory.display(imgHead, userInfoVo.getPicAddr(), R.drawable.default_avatar, options);
        } else if (sex.equals("0")) {
            // Sex "0" uses the male placeholder, and any other non-empty value uses the female
            // one.
            XUtilsBitmapFactory.display(imgHead, userInfoVo.getPicAddr(), R.drawable.default_user_male, options);
        } else {
            XUtilsBitmapFactory.display(imgHead, userInfoVo.getPicAddr(), R.drawable.default_user_female, options);
        }
        // The badges change only when a NoticeListRefreshedEvent reaches
        // onEventNoticeListRefreshed.
        EventBus.getDefault().post(new NoticeNeedRefreshEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate, so neither the receiver nor the subscriber
        // outlives the activity.
        unregisterReceiver();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventNoticeListRefreshed(NoticeListRefreshedEvent event) {
        // A null event leaves the badges as they are, while an event carrying a null list hides
        // both.
        if (event == null) return;
        updateNoticeUnread(event.getNoticeList());
    }

    /**
     * Scans the whole list. Type 202 turns on the points badge, and any type in the system set
     * turns on the notice badge; one notice can set both. For example, types [202, t] with t
     * outside the system set show only me_jf_tip.
     */
    private void updateNoticeUnread(List<NoticeVo> noticeVoList) {
        boolean me_jf_tip_show = false;
        boolean me_xxtz_tip_show = false;
        if (noticeVoList != null && !noticeVoList.isEmpty()) {
            for (NoticeVo noticeVo : noticeVoList) {
                if (202 == noticeVo.getNoticeType()) {
                    me_jf_tip_show = true;
                }

                if (Constants.NoticeType.isInNoticeTypesSystem(noticeVo.getNoticeType())) {
                    me_xxtz_tip_show = true;
                }
            }
        }
        me_jf_tip.setVisibility(me_jf_tip_show ? View.VISIBLE : View.GONE);
        me_xxtz_tip.setVisibility(me_xxtz_tip_show ? View.VISIBLE : View.GONE);
    }
}
