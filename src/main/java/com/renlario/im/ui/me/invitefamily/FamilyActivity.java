/*
 * Shows one family member's invitation card, with name, avatar, invite status, account and initial
 * password, all read from the FamilyListVo passed in the launching intent under "familyListVo".
 * initData fills the views once in onCreate and falls back to defaults when no VO was passed.
 * onClick shares the invitation in one of two ways: it opens an SMS composer addressed to the
 * member's phone, or it shares a webpage to WeChat through the inherited ShareToWechat. Both need
 * the VO and show a toast when it is missing.
 */
package com.renlario.im.ui.me.invitefamily;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ShapedImageView;
import com.renlario.im.R;
import com.renlario.im.ui.ShareBaseActivity;
import com.renlario.im.vo.me.invitefamily.FamilyListVo;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 家庭成员
 */
@ContentView(R.layout.activity_family)
public class FamilyActivity extends ShareBaseActivity {
    public static final String TAG = "FamilyActivity";

    private Context mContext = this;
    @ViewInject(R.id.civ_family_pic)
    private ShapedImageView mSivPic;
    @ViewInject(R.id.tv_family_account)
    private TextView mTvFamilyAccount;
    @ViewInject(R.id.tv_family)
    private TextView mTvName;
    @ViewInject(R.id.tv_invite_status)
    private TextView mTvInviteStatus;
    @ViewInject(R.id.tv_account_number)
    private TextView mTvAccountNum;
    @ViewInject(R.id.tv_account_pwd)
    private TextView mTvAccountPwd;

    private FamilyListVo mFamilyListVo;
    /**
     * Image options are built once for the activity and reused for the avatar load.
     */
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        baseInit();
    }

    private void initData() {
        GradientDrawable gradientDrawable = (GradientDrawable) mTvInviteStatus.getBackground();
        // mutate gives this view its own copy of the drawable state, so recoloring it does not
        // change other views that share the same background resource.
        gradientDrawable.mutate();
        gradientDrawable.setColor(Color.parseColor("#80ce6b"));
        // The large 200dp radius makes the badge ends draw fully rounded.
        gradientDrawable.setCornerRadius(DensityUtil.dip2px(200));

        mFamilyListVo = (FamilyListVo) getIntent().getSerializableExtra("familyListVo");
        // These defaults apply when no VO was passed: a generic relative label, null account
        // details, an empty status and the generic relatives icon.
        String speakName = "亲属";
        String phone = null;
        String pwd = null;
        String userPic = null;
        String inviteStatus = "";
        int defResId = R.drawable.ic_relatives;
        if (mFamilyListVo != null) {
            speakName = mFamilyListVo.getSpeakName();
            phone = mFamilyListVo.getPhone();
            // Only "1" and "0" map to a label; any other status leaves the badge text empty.
            if (mFamilyListVo.getInviteStatus().equals("1")) {
                inviteStatus = "已邀请";
            } else if (mFamilyListVo.getInviteStatus().equals("0")) {
                inviteStatus = "邀请中";
            }

            pwd = mFamilyListVo.getLoginPassword();
            // An empty stored password is replaced by a fixed initial password for display.
            if (TextUtils.isEmpty(pwd)) {
                pwd = "888888";
            }
            userPic = mFamilyListVo.getUserPic();
            // The relation-specific icon is used only when there is no photo; both pairs of
            // grandparents share an icon, and any other name keeps the generic relatives icon.
            if (TextUtils.isEmpty(userPic)) {
                if (speakName.equals("爸爸")) {
                    defResId = R.drawable.ic_father;
                } else if (speakName.equals("妈妈")) {
                    defResId = R.drawable.ic_mother;
                } else if (speakName.equals("爷爷") || speakName.equals("外公")) {
                    defResId = R.drawable.ic_grandfather;
                } else if (speakName.equals("奶奶") || speakName.equals("外婆")) {
                    defResId = R.drawable.ic_grandmother;
                }
            }
        }

        mTvInviteStatus.setText(inviteStatus);
        mTvAccountNum.setText("账号 " + phone);
        mTvAccountPwd.setText("初始密码 " + pwd);
        mTvName.setText(getString(R.string.txt_family, speakName));
        mTvFamilyAccount.setText(getString(R.string.txt_family_account, speakName));

        // userPic may be null here, in which case defResId is the image shown in its place.
        XUtilsBitmapFactory.display(mSivPic, userPic, defResId, options);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent("家庭成员");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sms:
                shareToSMS();
                break;

            case R.id.btn_wx_friend:
                if (mFamilyListVo != null) {
                    String title = "家庭成员";
                    String content = "我邀请您一起关注宝宝成长";
                    // The shared card uses the member's photo as its image and their share URL as
                    // the linked webpage.
                    String imageUrl = mFamilyListVo.getUserPic();
                    String url = mFamilyListVo.getShareUrl();
                    ShareToWechat(Wechat.NAME, Platform.SHARE_WEBPAGE, title, content, imageUrl, url);
                } else {
                    showToast("无法分享");
                }
                break;

            default:
                break;
        }
    }

    private void shareToSMS() {
        if (mFamilyListVo != null) {
            // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the member's
            // phone, with the body prefilled from the sms_body extra, which is formatted from the
            // phone and share URL.
            Uri smsToUri = Uri.parse("smsto:" + mFamilyListVo.getPhone());
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            String desc = getString(R.string.txt_invite_sms, mFamilyListVo.getPhone(), mFamilyListVo.getShareUrl());
            intent.putExtra("sms_body", desc);
            startActivity(intent);
        } else {
            showToast("无法分享");
        }
    }
}
