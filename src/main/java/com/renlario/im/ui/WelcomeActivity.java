/*
 * Splash screen that either checks the server for a newer build or goes straight to
 * IndexTabActivity. onCreate registers a receiver for update broadcasts and then skips the check
 * when UpdateService is already running, there is no network, or the local version is -1. If the
 * server reports newVersion "1", a dialog offers the update; accepting asks for storage permission
 * and then starts UpdateService with the download details. When forceUpdate is "1", declining
 * closes the screen and an accepted update shows a blocking progress dialog, fed by the
 * broadcasts, until ACTION_UPDATE_FINISH. Every other path ends in GotoIndex, which opens the
 * index after a fixed delay.
 */
package com.renlario.im.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.torvalio.common.PermissionUtils;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.service.UpdateService;
import com.renlario.im.vo.VersionVo;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.welcome_layout)
public class WelcomeActivity extends BaseActivity
{
    /**
     * Broadcast actions handled by refreshUiReceiver: a progress step and the end of the update.
     */
    public static final String ACTION_UPDATE_STEP = "intent.action.ACTION_UPDATE_STEP";
    public static final String ACTION_UPDATE_FINISH = "intent.action.ACTION_UPDATE_FINISH";

    /**
     * Milliseconds GotoIndex waits before opening the index screen.
     */
    private long waitTime = 1500;
    private MyApplication application;
    /**
     * Set only by a successful version reply; the dialog and update methods read it and are
     * reached only after it is non-null.
     */
    private VersionVo versionVo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // this activity.
        registerRecevier();
        application = (MyApplication) getApplication();
        //init update serivce
        initUpdateService();
    }

    /**
     * 初始化更新服务
     */
    private void initUpdateService()
    {
        // When a download is already in progress, the check is skipped so that a second download
        // does not start.
        if (UpdateService.isServiceRunning(getApplicationContext(), UpdateService.class.getCanonicalName())) {
            Logger.v("xdyLog.Show", "更新服务已经运行,跳转到首页");
            GotoIndex();
        } else {
            //检查网络
            if (!checkNetWork()) {
                Logger.v("xdyLog.Show", "没有网络,跳转到首页");
                GotoIndex();
            } else {
                //有网络
                checkVersion();
            }

        }
    }

    /**
     * 检查版本更新
     */
    public void checkVersion()
    {
        // 获取当前软件版本号
        int ver = application.getLocalVersion();
        Logger.v("xdyLog.Show", "检查版本是否更新" + "ver:" + ver);
        // A version of -1 skips the server check.
        if (ver != -1)
            checkUpdate(ver);
        else {
            //不检查更新
            Logger.v("xdyLog.Show", "不检查更新,跳转到首页");
            GotoIndex();
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate(int ver)
    {
        PaintApi updateApi = new PaintApi();
        // The local version is sent as a string, e.g. 23 becomes "23".
        updateApi.GetVersionAction(this, "0", ver + "", new PanLvApi.ClientAjaxCallback()
        {
            @Override
            public void onSuccess(String strMsg)
            {
                super.onSuccess(strMsg);
                // Each failure branch ends in GotoIndex: an error reply, empty data and an
                // unparsable object alike, so the splash always moves on.
                if (!ErrorCode.isError(getBaseContext(), strMsg)) {
                    String objDate = ErrorCode.getObjectData(strMsg);
                    if (!TextUtils.isEmpty(objDate)) {
                        versionVo = JSONObject.parseObject(objDate, VersionVo.class);
                        if (null == versionVo) {
                            Logger.v("xdyLog.Rev", "更新失败,跳到首页");
                            GotoIndex();
                        } else {
                            String newver = versionVo.getNewVersion();
                            // Only exactly "1" counts as a newer build; null or any other value
                            // goes to the index.
                            if (!TextUtils.isEmpty(newver) && newver.equals("1")) {
                                //有新版本
                                showUpdateVersion();
                            } else {
                                //已经是最新版本
                                Logger.v("xdyLog.Rev", "已经是最新版本,跳到首页");
                                GotoIndex();
                            }
                        }
                    } else {
                        Logger.v("xdyLog.Rev", "更新失败,跳到首页");
                        GotoIndex();
                    }
                } else {
                    Logger.v("xdyLog.Rev", "更新失败,跳到首页");
                    GotoIndex();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg)
            {
                super.onFailure(t, strMsg);
                Logger.v("xdyLog.Show", "检查更新失败,跳转到首页");
                GotoIndex();
            }
        });
    }

    /**
     * 显示提示更新对话框
     */
    private void showUpdateVersion()
    {
        AppUpdateDialogFragment appUpdateDialogFragment = AppUpdateDialogFragment.newInstance();
        // A forced update labels the negative button "退出应用", which exits instead of skipping.
        String stringNegative = "1".equals(versionVo.getForceUpdate()) ? "退出应用" : "取消";
        appUpdateDialogFragment.setUpText(versionVo.getMemo(), "更新", stringNegative);
        appUpdateDialogFragment.setCallback(new AppUpdateDialogFragment.Callback()
        {
            @Override
            public void onClickPositive(View v)
            {
                //申请权限
                requestPermissions();
            }

            @Override
            public void onClickNegative(View v)
            {
                // A forced update closes the screen without opening the index; otherwise the user
                // continues to the index.
                if ("1".equals(versionVo.getForceUpdate())) {
                    //选择不更新就结束应用程序
                    Logger.v("xdyLog.Show", "需要强制更新选择不更新,结束应用");
                    finish();
                } else {
                    // 取消更新,直接进入首页
                    Logger.v("xdyLog.Show", "选择不更新,跳转到首页");
                    GotoIndex();
                }
            }
        });

        appUpdateDialogFragment.show(this);
    }

    /**
     * 进入首页
     */
    private void GotoIndexActivity()
    {
        // Checks storage permission and goes to the index on both success and failure.
        String[] strPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionUtils.checkPermission(getActivity(), strPermission, new PermissionUtils.CheckResult()
        {
            @Override
            public void success()
            {
                //到首页
                GotoIndex();
            }

            @Override
            public void fail(String info)
            {
                GotoIndex();
            }
        });

    }

    /**
     * 跳转到首页
     */
    private void GotoIndex()
    {
        // The delay runs on a Handler made on the main thread. finish() drops the splash, so back
        // from the index does not return to it.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // 进入首页
                Intent mainIntent = new Intent(WelcomeActivity.this, IndexTabActivity.class);
                startActivity(mainIntent);
                finish();// 不保留Activity
            }
        }, waitTime);
    }

    /**
     * With permission granted, the download starts. Without it, a dialog that cannot be dismissed
     * offers the app's system settings page or cancel, and both reopen the update dialog, except
     * that cancel on a forced update closes the screen.
     */
    private void requestPermissions()
    {
        String[] strPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionUtils.checkPermission(this, strPermission, new PermissionUtils.CheckResult()
        {
            @Override
            public void success()
            {
                startUpdate();
            }

            @Override
            public void fail(String info)
            {
                new AlertDialog.Builder(WelcomeActivity.this)
                        .setMessage(info)
                        .setCancelable(false)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // 引导用户到设置中去进行设置
                                Uri packageURI = Uri.parse("package:com.renlario.im");
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                                dialog.cancel();
                                showUpdateVersion();
                            }
                        }).setNegativeButton("1".equals(versionVo.getForceUpdate()) ? "退出应用" : "取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        // 取消更新
                        if ("1".equals(versionVo.getForceUpdate())) {
                            finish();
                        } else {
                            showUpdateVersion();
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * 开始下载安装包
     */
    private void startUpdate()
    {
        Intent updateintent = new Intent(this, UpdateService.class);
        // Download URL, version number and force flag are handed to UpdateService as intent
        // extras.
        updateintent.putExtra("url", versionVo.getUrl());
        updateintent.putExtra("version", versionVo.getVersionNo());
        updateintent.putExtra("isForceClose", versionVo.getForceUpdate());
        startService(updateintent);
        // A forced update blocks with a loading dialog that cannot be dismissed and waits for
        // ACTION_UPDATE_FINISH; otherwise the download continues in the service while the index
        // opens.
        if ("1".equals(versionVo.getForceUpdate())) {
            getLoadingDialog().setMessage("更新中，请耐心等待...");
            getLoadingDialog().setCancelable(false);
            getLoadingDialog().setCanceledOnTouchOutside(false);
            getLoadingDialog().show();
        } else {
            // 在后面更新,直接进入首页
            Logger.v("xdyLog.Show", "在后面更新,跳转到首页");
            GotoIndex();
        }
    }

    private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The "step" extra is shown as a percentage, e.g. 42 gives "更新中,请耐心等待42%..."; a
            // missing step shows 0. The dialog is reopened if it is hidden.
            if (ACTION_UPDATE_STEP.equals(action)) {
                String showText = "更新中,请耐心等待" + intent.getIntExtra("step", 0) + "%...";
                getLoadingDialog().setMessage(showText);
                if (!getLoadingDialog().isShowing()) {
                    getLoadingDialog().show();
                }
            } else if (ACTION_UPDATE_FINISH.equals(action)) {
                // The finish broadcast closes the splash without opening the index.
                finish();
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterRecevier();
    }

    private void unregisterRecevier()
    {
        unregisterReceiver(refreshUiReceiver);
    }

    private void registerRecevier()
    {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ACTION_UPDATE_STEP);
        iFilter.addAction(ACTION_UPDATE_FINISH);
        registerReceiver(refreshUiReceiver, iFilter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results on to PermissionUtils, the helper that issued the checks in
        // requestPermissions and GotoIndexActivity.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
