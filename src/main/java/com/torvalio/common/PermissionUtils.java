package com.torvalio.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * android 6.0 新特性 权限检测机制
 */
public class PermissionUtils {

    public static final int REQUEST_PERMISSION = 49998;

    private static CheckResult permissionResult;

    /**
     * 检测权限并返回结果
     *
     * @param mContext
     * @param permissions
     * @param mPermissionResult
     */
    public static void checkPermission(Activity mContext, String[] permissions, CheckResult mPermissionResult) {
        permissionResult = mPermissionResult;
        String[] deniedArr = getDeniedPermissions(mContext, permissions);
        if (deniedArr != null && deniedArr.length > 0) {
            // 开始请求权限
            ActivityCompat.requestPermissions(mContext, permissions, REQUEST_PERMISSION);
        } else {
            permissionResult.success();
        }

    }

    /**
     * activity 要添加如下代码请求权限返回
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            boolean hasPermissionDismiss = false;
            StringBuffer stringBuffer = new StringBuffer().append("请在权限管理中打开");
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //没有获得授权
                    if (hasPermissionDismiss)
                        stringBuffer.append("、");
                    if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                        stringBuffer.append("录音");
                    } else if (Manifest.permission.CAMERA.equals(permissions[i])) {
                        stringBuffer.append("相机");
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        stringBuffer.append("存储");
                    } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                        stringBuffer.append("定位");
                    } else if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                        stringBuffer.append("手机信息");
                    }
                    hasPermissionDismiss = true;
                }
            }
            stringBuffer.append("权限");
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                permissionResult.fail(stringBuffer.toString());
            } else {
                //全部权限通过，可以进行下一步操作。。。
                permissionResult.success();
            }

        }

    }


    /**
     * 接收检测权限的返回结果
     */
    public interface CheckResult {
        void success();

        void fail(String permissionName);
    }

    /**
     * 获取权限集中需要申请权限的列表
     *
     * @param context
     * @param permissions
     * @return
     */
    private static String[] getDeniedPermissions(Context context, String[] permissions) {
        String[] resultArr = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mperlist = new ArrayList<String>();
            for (String permission : permissions) {
                if (!hasPermission(context, permission)) {
                    mperlist.add(permission);
                }
            }
            if (mperlist.size() > 0) {
                resultArr = mperlist.toArray(new String[mperlist.size()]);
            }
        }
        return resultArr;
    }


    /**
     * 判断该权限是否已经赋予
     *
     * @param mContext
     * @param permissionName
     * @return
     */
    private static boolean hasPermission(Context mContext, String permissionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int res = ContextCompat.checkSelfPermission(mContext, permissionName);
            return (res == PackageManager.PERMISSION_GRANTED); //判断该app是否已经取得了权限
        }
        return true;
    }

    /**
     * 向系统询问是否弹出该权限
     *
     * @param context
     * @param permissionName
     * @return
     */
    public static boolean judgePermission(Context context, String permissionName) {
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissionName)) {
            return true;
        } else {
            return false;
        }
    }

}
