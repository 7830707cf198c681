/*
 * Settings screen. It shows the installed version name and sends each row's tap to its target. The
 * profile and feedback rows open only when isLogin() allows. The agreement, privacy and about rows
 * open TXWebView with a fixed page address and title. The check-update row asks the server whether
 * a newer version exists and offers to start UpdateService to download it. It refuses to start
 * again while that service is already running.
 */
package com.renlario.im.ui.me.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.service.UpdateService;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.me.info.MeUserInfoActivity;
import com.renlario.im.vo.VersionVo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置
 */
@ContentView(R.layout.me_set_layout)
public class MeSetActivity extends BaseActivity {

    // 版本号
    @ViewInject(R.id.ver_tag)
    private TextView appVersion;
    // 个人资料
    @ViewInject(R.id.me_grzl_layout)
    private LinearLayout me_grzl_layout;
    //反馈意见
    @ViewInject(R.id.me_fkyj_layout)
    private LinearLayout me_fkyj_layout;
    //用户协议
    @ViewInject(R.id.me_yhxy_layout)
    private LinearLayout me_yhxy_layout;
    //隐私
    @ViewInject(R.id.me_yszc_layout)
    private LinearLayout me_yszc_layout;
    //关于我们
    @ViewInject(R.id.me_bywm_layout)
    private LinearLayout me_bywm_layout;

    /**
     * Check-update row. Its handler in addListener guards against a second download.
     */
    @ViewInject(R.id.me_jcgx_layout)
    private LinearLayout me_jcgx_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls use the injected views. baseInit fills the version label, and addListener
        // attaches the row handlers.
        baseInit();
        addListener();
    }

    @Override
    protected void initTitle() {
        setTitleContent("设置");
        setBtnBack();
    }

    /**
     * Attaches one click handler per settings row. Only the profile and feedback handlers check
     * login first.
     */
    public void addListener() {
        // 个人资料
        me_grzl_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When isLogin() is false, nothing is opened from this handler.
                if (isLogin()) {
                    Intent intent = new Intent(MeSetActivity.this, MeUserInfoActivity.class);
                    startActivity(intent);
                }
            }
        });

        //反馈意见
        me_fkyj_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    Intent intent = new Intent(MeSetActivity.this, TalkingActivity.class);
                    startActivity(intent);
                }
            }
        });
        //用户协议
        me_yhxy_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TXWebView receives the page through the "url" and "title" extras. The privacy
                // and about rows below follow the same pattern.
                Intent intent = new Intent(MeSetActivity.this, TXWebView.class);
                intent.putExtra("url", "https://www.school-portal.example/SchoolPage/module/useProtocol.html#/");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        });
        //隐私
        me_yszc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeSetActivity.this, TXWebView.class);
                intent.putExtra("url", "https://www.school-portal.example/SchoolPage/module/secretProtocol.html#/");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        });
        //关于我们
        me_bywm_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeSetActivity.this, TXWebView.class);
                intent.putExtra("url", "https://www.school-portal.example/SchoolPage/module/about.html#/");
                intent.putExtra("title", "关于我们");
                startActivity(intent);
            }
        });


        // 检测更新
        me_jcgx_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The service is looked up by its canonical class name. A tap during a running
                // download only shows a toast and sends no new version request.
                String canonicalName = UpdateService.class.getCanonicalName();
                boolean isServiceRunning = UpdateService.isServiceRunning(getApplicationContext(), canonicalName);
                if (isServiceRunning) {
                    showToast("莫急哈！已经在更新了");
                } else {
                    updateAction();

                }
            }
        });
    }

    /**
     * 基础
     */
    @Override
    protected void baseInit() {
        // Reads the installed version name from the package manager and shows it in the version
        // label.
        super.baseInit();
        // 获取当前apk的版本号
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            // Example: a version name of 1.2.0 is shown as V1.2.0.
            appVersion.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package's own info cannot be found, a fixed message replaces the version.
            appVersion.setText("程序版本：未找到! ");
        }

    }

    /**
     * Shows the server's release note with two buttons. "Update" starts UpdateService with the
     * download URL and version number as extras, and the other button only closes the dialog.
     */
    private void showUpdateVersion(String discription, final String down_url, final String version) {

        new AlertDialog.Builder(MeSetActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(discription).setPositiveButton("更新", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MeSetActivity.this, UpdateService.class);
                intent.putExtra("url", down_url);
                intent.putExtra("version", version);
                startService(intent);

            }
        }).setNegativeButton("不更新", null).show();
    }

    private void updateAction() {
        // The local version is read before the network check. It is sent as a decimal string, so
        // 12 becomes "12".
        int localVersion = ((MyApplication) getApplication()).getLocalVersion();
        if (!checkNetWork()) {
            return;
        }
        PaintApi api = new PaintApi();
        // onStart shows the loading dialog. Both the success and failure paths cancel it.
        api.GetVersionAction(this, getUserInfoVo().getUserId(), localVersion + "", new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("正在检查更新...");
                getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The dialog closes before the error check, so an error reply does not leave it
                // open.
                getLoadingDialog().cancel();
                if (ErrorCode.isError(MeSetActivity.this, t)) {
                    return;
                }
                String object = ErrorCode.getObjectData(t);
                // Empty data, or data that parses to null, ends the check silently with no dialog.
                if (!TextUtils.isEmpty(object)) {
                    VersionVo versionVo = JSONObject.parseObject(object, VersionVo.class);
                    if (versionVo == null) {
                        return;
                    }
                    String newVer = versionVo.getNewVersion();
                    // Only the exact string "1" counts as a newer version. Any other value,
                    // including empty, shows the already-latest dialog.
                    if (!TextUtils.isEmpty(newVer) && newVer.equals("1")) {
                        String new_version = versionVo.getVersionNo();
                        String memo = versionVo.getMemo();
                        String down_url = versionVo.getUrl();
                        // 当前不是最新版本
                        showUpdateVersion(memo, down_url, new_version);
                    } else {
                        new AlertDialog.Builder(MeSetActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage("当前为最新版本!").setPositiveButton(R.string.sure, null).show();
                    }

                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // Any transport failure closes the loading dialog and shows one generic message,
                // whatever the cause.
                super.onFailure(t, strMsg);
                getLoadingDialog().cancel();
                showToast("服务器响应失败!");
            }
        });
    }
}
