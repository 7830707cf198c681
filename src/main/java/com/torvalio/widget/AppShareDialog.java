/*
 * Presents a bottom-sheet grid of share targets and routes the chosen one. The two WeChat entries
 * hand the content to the hosting activity's share method. A third entry, offered only for share
 * type 2, saves the given bitmap to external storage after a permission check. show stores the
 * activity, rule code and (unless type 2) the URL in fields that the click listener, saveBitmap
 * and addIntegral read later, so show must run before either helper. When a rule code is set, each
 * WeChat share also reports an integral action for the current user.
 */
package com.torvalio.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cocosw.bottomsheet.BottomSheet;
import com.torvalio.common.FileTool;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.ShareBaseActivity;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.FileOutputStream;

public class AppShareDialog {
    private ShareBaseActivity activity;
    private MyApplication application;
    private UserInfoVo userInfoVo;
    private String url;
    private String ruleCode;

    /**
     * Passes an empty rule code, so sharing through this overload never triggers addIntegral.
     */
    public void show(final ShareBaseActivity context, final int sharetype, final String title, String titleUrl, final String text, final String imageUrl, final String url, final Bitmap bitmap) {
        show(context, sharetype, title, titleUrl, text, imageUrl, url, bitmap, "");
    }

    /**
     * For share type 2 the url field is left as it was, so addIntegral sends whatever an earlier
     * call stored, or null on a fresh instance. The listener itself always passes the url
     * parameter to the share call.
     */
    public void show(final ShareBaseActivity context, final int sharetype, final String title, String titleUrl, final String text, final String imageUrl, final String url, final Bitmap bitmap, final String ruleCode) {
        this.activity = context;
        this.ruleCode = ruleCode;
        if (sharetype != 2) {
            this.url = url;
        }
        application = (MyApplication) context.getApplication();
        // The user is read once here, at show time, and addIntegral later takes the uid from this
        // object.
        userInfoVo = application.getUserInfoVo();
        BottomSheet.Builder builder = new BottomSheet.Builder(context);
        builder.title("分享到");
        builder.grid();
        builder.sheet(1, R.drawable.share_01, R.string.share_wechat);
        builder.sheet(2, R.drawable.share_02, R.string.share_wechat_moment);
        // The listener dispatches on the item ids 1 to 3. Only type 2 adds the save entry with id
        // 3.
        if (sharetype == 2) {
            builder.sheet(3, R.drawable.share_06, R.string.share_save);
        }
        builder.listener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    activity.ShareToWechat(Wechat.NAME, sharetype, title, text, imageUrl, url);
                    if (!TextUtils.isEmpty(ruleCode)) {
                        addIntegral();
                    }
                } else if (item.getItemId() == 2) {
                    // Moments falls back to the text when the title is empty; e.g. title "" and
                    // text "Hi" are shared with the title "Hi".
                    String sharetitle = title;
                    if (TextUtils.isEmpty(sharetitle) && !TextUtils.isEmpty(text)) {
                        sharetitle = text;
                    }
                    activity.ShareToWechat(WechatMoments.NAME, sharetype, sharetitle, text, imageUrl, url);
                    if (!TextUtils.isEmpty(ruleCode)) {
                        addIntegral();
                    }
                } else if (item.getItemId() == 3) {
                    // Saving needs write access to external storage. If access is refused, the
                    // helper's error tip is shown in a long toast and nothing is saved.
                    PermissionUtils.checkPermission(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionUtils.CheckResult() {
                        @Override
                        public void success() {
                            saveBitmap(bitmap);
                        }

                        @Override
                        public void fail(String errorTip) {
                            ToastUtil.showLongTime(activity, errorTip);
                        }
                    });
                }
                // The click counts as handled for every item id, including ids that match no
                // branch.
                return true;
            }
        });
        builder.build().show();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the "pic" cache directory under a generated
     * IMG_ name, then broadcasts a media-scanner request for the new file. It returns silently
     * when checkSdcard fails or the directory path is empty. It shows a failure toast for a null
     * bitmap, a failed compress, or any exception.
     */
    private void saveBitmap(Bitmap drawable) {
        if (!activity.checkSdcard()) {
            return;
        }
        if (drawable != null) {
            String picDir = FileTool.getExternalCacheDir(activity, "pic");
            if (TextUtils.isEmpty(picDir)) return;
            String fileName = FileTool.createFileName("IMG_", ".jpg");
            File file = new File(picDir, fileName);
            try {
                FileOutputStream out = new FileOutputStream(file);
                if (drawable.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    Toast.makeText(activity, "保存成功:" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    //文件夹变化通知广播
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } else {
                    activity.showToast("保存失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.showToast("保存失败");
            }

        } else {
            activity.showToast("保存失败!");
        }
    }

    /**
     * Does nothing for uid "0". Otherwise it posts the uid, the rule code and the stored url, and
     * on a successful reply shows the server's description in a toast if one is present.
     */
    private void addIntegral() {
        if (userInfoVo.getUid().equals("0")) {
            return;
        }
        new PaintApi().addIntegralAction(activity, userInfoVo.getUid(), ruleCode, url, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // An error reply ends the callback here, before any description is read.
                boolean isError = ErrorCode.isError(activity, t);
                if (isError) {
                    return;
                }
                String desc = ErrorCode.getObjectDesc(t);
                if (!TextUtils.isEmpty(desc)) {
                    Toast.makeText(activity, desc, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);

            }
        });

    }
}
