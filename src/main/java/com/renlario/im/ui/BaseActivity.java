/*
 * Base screen for the app's activities. On creation it injects annotated views, prepares a
 * progress dialog, and shows a one-time load dialog the first time a screen is opened for the
 * current app version and user type. A subclass calls baseInit after setting its layout. That
 * looks up the shared title bar, calls the initTitle hook, and sends taps on each title widget
 * through TitleOnClickListener to overridable titleBtn* methods. The other methods read the
 * logged-in user held by MyApplication, map its type to roles, and wrap toasts, dialogs, keyboard
 * hiding, and network and storage checks.
 */
package com.renlario.im.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.torvalio.common.FileTool;
import com.torvalio.common.NetworkUtils;
import com.torvalio.common.PermissionUtils;
import com.torvalio.db.XUtilsDbFactory;
import com.torvalio.widget.LoadDialog;
import com.torvalio.widget.XListView;
import com.umeng.analytics.MobclickAgent;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so one timestamp is shared by every BaseActivity instance. A tap on one screen
     * followed by a tap on another within 500 ms counts as a fast double click.
     */
    private static long lastClickTimeMills;
    private MyApplication application;
    public static final String FIRST_LOAD = "first_load";
    /**
     * Only created in onCreate when this screen is loaded for the first time under the current
     * key. On later launches it stays null.
     */
    protected LoadDialog loadDialog;
    public static final int PAGE_COUNT = 10;
    public static final int PAGE_COUNT_MORE = 20;
    /**
     * The toast currently on screen, kept so the next showToast can cancel it instead of queueing
     * behind it.
     */
    private Toast mToast;
    /**
     * Built in every onCreate, so the showLoadingDialog overloads can use it without a null check.
     */
    private ProgressDialog loadingDialog;

    /**
     * These fields are filled by x.view().inject in onCreate. initTitleWidget later looks most of
     * them up again, but the right-side text buttons and images keep only the injected values.
     */
    @ViewInject(R.id.title)
    private TextView txtTitle;
    @ViewInject(R.id.title_left)
    private TextView mTvTitleLeft;
    @ViewInject(R.id.title_right)
    private TextView btnTitleRight;
    @ViewInject(R.id.title_right_2)
    private TextView btnTitleRight2;
    @ViewInject(R.id.title_back)
    private ImageButton imageTitleBack;
    @ViewInject(R.id.title_img_left)
    private ImageButton imageTitleLeft;
    @ViewInject(R.id.title_select)
    private CheckBox btnTitleSelect;
    @ViewInject(R.id.title_img_right)
    private ImageView imageTitleRight;
    @ViewInject(R.id.title_img_right_2)
    private ImageView imageTitleRight2;
    @ViewInject(R.id.title_relayout)
    private View viewTitle;
    /**
     * Containers around the right-hand images. TitleOnClickListener treats a tap on them like a
     * tap on the matching right text button.
     */
    private View viewTitleRight;// 右侧点击处
    private View viewTitleRight2;

    protected boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Registers the receiver so that only broadcasts sent from inside this app reach it. */
    protected void registerNotExportedReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the platform flag blocks outside senders. Older versions have no such flag,
        // so the receiver instead requires senders to hold a permission named after this package.
        // The null scheduler delivers on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the reverse animation in onBackPressed, so screens slide in from the right
        // and slide back out to the right.
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
        x.view().inject(this);
        // getParent() is non-null when this activity is embedded inside another activity. The
        // dialog is then built on the parent's context so it can attach to a visible window.
        if (getParent() != null)
            loadingDialog = new ProgressDialog(getParent(),
                    ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        else
            loadingDialog = new ProgressDialog(this,
                    ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

        application = (MyApplication) getApplication();
        UserInfoVo infoVo = application.getUserInfoVo();
        String type = infoVo != null ? infoVo.getType() : "";
        SharedPreferences sp = getSharedPreferences(FIRST_LOAD,
                Context.MODE_PRIVATE);
        // The key is version, screen class and user type, e.g.
        // "2.0_com.renlario.im.ui.LoginActivity_1". With no user it ends in "_", so the first run is
        // tracked per version, screen and role.
        String key = application.getLocalVersion() + "_" + getClass().getName()
                + "_" + type;
        // A missing key means the screen has never been opened under this version, class and type,
        // so it defaults to true.
        boolean isFirstLoad = sp.getBoolean(key, true);
        Logger.v("appLog.Show", "key:" + key + " isFirstLoad:" + isFirstLoad);
        if (isFirstLoad) {
            if (getParent() != null) {
                loadDialog = new LoadDialog.Builder(getParent())
                        .setImageResource(R.drawable.ic_launcher).create();
            } else {
                loadDialog = new LoadDialog.Builder(this)
                        .setImageResource(R.drawable.ic_launcher).create();
            }
            // onFirstLoad runs before the flag is written. If it throws, the key is never marked
            // and the next launch treats the screen as first-loaded again. commit writes
            // synchronously, so the flag is stored before onCreate returns.
            onFirstLoad();
            sp.edit().putBoolean(key, false).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in,
                R.anim.slide_out_right);
    }

    /**
     * Asks XUtilsDbFactory for a database manager tied to the current user on every call, so a
     * user switch is picked up on the next call.
     */
    public DbManager getDB() {
        return XUtilsDbFactory.createFinalDb(this, application.getUserInfoVo());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng page session opened here must be closed by the MobclickAgent.onPause call in
        // onPause.
        MobclickAgent.onResume(this);
        getUserId_2();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * @return 当点击间隔小于或等于500ms时返回true
     */
    protected boolean isFastDoubleClick() {
        // The timestamp is updated even when the result is true. For example, taps at 1000, 1400
        // and 1800 ms all count as fast, because each is measured from the one before. The very
        // first call compares against 0 and returns false.
        long timeMillis = System.currentTimeMillis();
        long timeD = timeMillis - lastClickTimeMills;
        lastClickTimeMills = timeMillis;
        return timeD <= 500;
    }

    public void onFirstLoad() {
        // Shows loadDialog stretched over the whole window, but only when the background it
        // reports is not the launcher-icon resource. Padding is zeroed and both layout sizes are
        // set to MATCH_PARENT after show, once the window exists.
        if (loadDialog.getBackground() != R.drawable.ic_launcher) {
            loadDialog.show();

            Window window = loadDialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    public ProgressDialog getLoadingDialog() {
        return loadingDialog;
    }

    public void showLoadingDialog() {
        showLoadingDialog(false);
    }

    public void showLoadingDialog(boolean isCanceledOnTouch) {
        showLoadingDialog(getString(R.string.loading), isCanceledOnTouch);
    }

    public void showLoadingDialog(int resId) {
        showLoadingDialog(getString(resId));
    }

    public void showLoadingDialog(int resId, boolean isCanceledOnTouch) {
        showLoadingDialog(getString(resId), isCanceledOnTouch);
    }

    public void showLoadingDialog(String content) {
        showLoadingDialog(content, false);
    }

    /**
     * When the dialog is already visible, only the message changes and the earlier cancelable
     * setting stays. isCanceledOnTouch is passed to setCancelable only when the dialog is about to
     * be shown.
     */
    public void showLoadingDialog(String content, boolean isCanceledOnTouch) {
        if (isLoadingDialogShowing()) {
            loadingDialog.setMessage(content);
        } else {
            loadingDialog.setCancelable(isCanceledOnTouch);
            loadingDialog.setMessage(content);
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (isLoadingDialogShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isLoadingDialogShowing() {
        // Also false before onCreate has built the dialog, so hideLoadingDialog is harmless at any
        // time.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * 初始化Title
     */
    protected void baseInit() {
        // Order matters. Widgets must be looked up before setOnClick attaches listeners, and
        // initTitle runs in between so subclasses can fill in text and icons. All lookups use
        // findViewById, so the layout must already be set.
        initTitleWidget();
        initTitle();// 子类实现
        setOnClick();
    }

    private void initTitleWidget() {
        // These lookups overwrite the injected values, so views that are not in the current layout
        // become null here.
        viewTitle = findViewById(R.id.title_relayout);
        imageTitleBack = (ImageButton) findViewById(R.id.title_back);
        mTvTitleLeft = (TextView) findViewById(R.id.title_left);
        imageTitleLeft = (ImageButton) findViewById(R.id.title_img_left);
        btnTitleSelect = (CheckBox) findViewById(R.id.title_select);
        txtTitle = (TextView) findViewById(R.id.title);
        viewTitleRight = findViewById(R.id.view_title_img_right);
        viewTitleRight2 = findViewById(R.id.view_title_img_right_2);
    }

    protected View getTitleView() {
        return viewTitle;
    }

    protected void initTitle() {
    }

    protected void setOnClick() {
        // A layout without a title view skips all listener setup. When a title exists, every other
        // title widget listed below must also be present, or setOnClick fails. The title is capped
        // at half the screen width, for example 540 px on a 1080 px wide screen.
        if (txtTitle == null)
            return;
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        txtTitle.setMaxWidth(width);
        TitleOnClickListener onClickListener = new TitleOnClickListener();
        imageTitleBack.setOnClickListener(onClickListener);
        mTvTitleLeft.setOnClickListener(onClickListener);
        imageTitleLeft.setOnClickListener(onClickListener);
        btnTitleSelect.setOnClickListener(onClickListener);
        txtTitle.setOnClickListener(onClickListener);
        btnTitleRight.setOnClickListener(onClickListener);
        btnTitleRight2.setOnClickListener(onClickListener);
        viewTitleRight.setOnClickListener(onClickListener);
        viewTitleRight2.setOnClickListener(onClickListener);
    }

    @Override
    public void onClick(View v) {
    }

    protected void titleOnClick() {
    }

    protected void titleBtnLeft() {

    }

    protected void titleBtnBack() {
        onBackPressed();
    }

    protected void titleBtnSelect() {
    }

    protected void titleBtnRight() {

    }

    protected void titleBtnRight2() {
    }

    public CheckBox getBtnTitleSelect() {
        return btnTitleSelect;
    }

    /**
     * 默认不显示
     */
    protected void showTitleSelect() {
        btnTitleSelect.setVisibility(View.VISIBLE);
    }

    /**
     * 默认不显示
     *
     * @param resId
     */
    public void setTitleContent(int resId) {
        setTitleContent(getResources().getString(resId));
    }

    /**
     * 默认不显示
     *
     * @param title
     */
    public void setTitleContent(String title) {
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(title);
    }

    private void setViewText(TextView textView, String text) {
        textView.setVisibility(View.VISIBLE);
        // The concatenation shows a null argument as the text null instead of failing.
        textView.setText("" + text);
    }

    /**
     * 显示返回箭头
     */
    public void setBtnBack() {
        imageTitleBack.setVisibility(View.VISIBLE);
    }

    public void setTitleLeft(String title) {
        setViewText(mTvTitleLeft, title);
    }

    public void setTitleLeftBackground(int resId) {
        imageTitleLeft.setImageResource(resId);
        imageTitleLeft.setVisibility(View.VISIBLE);
    }

    public void setTitleRight(String title) {
        setViewText(btnTitleRight, title);
    }

    public void setTitleRight(int resId) {
        setTitleRight(getResources().getString(resId));
    }

    public void hideTitleRight() {
        btnTitleRight.setVisibility(View.GONE);
    }

    public void showTitleRight() {
        btnTitleRight.setVisibility(View.VISIBLE);
    }

    public void setTitleRightBackground(int resId) {
        imageTitleRight.setImageResource(resId);
        // Makes the container visible rather than the image, so the tap target that
        // TitleOnClickListener listens on appears together with the icon.
        viewTitleRight.setVisibility(View.VISIBLE);
    }

    public void setTitleRight2(String title) {
        setViewText(btnTitleRight2, title);
    }

    public void setTitleRightBackgound1(int resId) {
        imageTitleRight2.setImageResource(resId);
        viewTitleRight2.setVisibility(View.VISIBLE);
    }

    /**
     * 设置右侧有图片
     *
     * @param text
     * @param image
     * @param type  1:上，2：下，3：左，其他：右
     */
    public void setTitleRight(String text, int image, int type) {
        setViewText(btnTitleRight, text);
        // setCompoundDrawables uses the drawable's own bounds, so the bounds are set to its
        // minimum size first. Without that the icon would have zero size. For example, type 3
        // places the icon to the left of the text, and any value other than 1 to 3 places it on
        // the right.
        Drawable drawable = getResources().getDrawable(image);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        if (type == 1) {
            btnTitleRight.setCompoundDrawables(null, drawable, null, null);
        } else if (type == 2) {
            btnTitleRight.setCompoundDrawables(null, null, null, drawable);
        } else if (type == 3) {
            btnTitleRight.setCompoundDrawables(drawable, null, null, null);
        } else {
            btnTitleRight.setCompoundDrawables(null, null, drawable, null);
        }
    }

    public void setTitleRight2(String text, int image, int type) {
        setViewText(btnTitleRight2, text);
        // Same placement rules as the three-argument setTitleRight, applied to the second right
        // button.
        Drawable drawable = getResources().getDrawable(image);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        if (type == 1) {
            btnTitleRight2.setCompoundDrawables(null, drawable, null, null);
        } else if (type == 2) {
            btnTitleRight2.setCompoundDrawables(null, null, null, drawable);
        } else if (type == 3) {
            btnTitleRight2.setCompoundDrawables(drawable, null, null, null);
        } else {
            btnTitleRight2.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * 显示内容的TextView
     */
    public TextView getTitleTextView() {
        return txtTitle;
    }

    /**
     * 显示Toast
     *
     * @param resId
     * @param formatArgs
     */
    public void showToast(int resId, Object... formatArgs) {
        // The string resource is formatted with formatArgs through getString before being shown.
        showToast(getString(resId, formatArgs));
    }

    /**
     * 显示Toast
     *
     * @param text
     */
    public void showToast(final String text) {

        runOnUiThread(new Runnable() {// 保证显示过程都在主线程中，过滤在子线程中出现的显示Toast引起程序崩溃
            @Override
            public void run() {
                // Cancelling the previous toast means rapid calls replace the message at once
                // instead of stacking several short toasts in sequence.
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(getBaseContext(), text,
                        Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * 检查网络状态
     */
    public boolean checkNetWork() {

        if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
            showToast(getResources().getString(R.string.toast_network));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检测SD卡状态
     */
    public boolean checkSdcard() {
        // Checks mounting first, so a removed card reports the unplugged message rather than the
        // low-space one.
        if (!FileTool.isMounted()) {
            showToast("SD卡拔出，不能使用此功能!");
            return false;
        }
        if (!FileTool.isSDCardAvailable()) {
            showToast("SD卡存储空间不足!");
            return false;
        }
        return true;
    }

    public UserInfoVo getUserInfoVo() {
        return application.getUserInfoVo();
    }

    public String getUserId_2() {
        // Returns an empty string rather than null when no user is stored.
        String userId = "";
        UserInfoVo infoVo = getUserInfoVo();
        if (infoVo != null) {
            userId = infoVo.getUserId();
        }
        return userId;
    }

    public void setUserInfoVo(UserInfoVo userInfo) {
        application.setUserInfoVo(userInfo);
    }

    public String getToken() {
        return application.getToken();
    }

    public FragmentActivity getActivity() {
        return this;
    }

    public Boolean isLogin() {
        return isLogin(true);
    }

    public Boolean isLogin(boolean isToLogin) {
        // A uid of "0" is treated as not logged in. With isToLogin true, LoginActivity is opened
        // with extra "tag" set to "2" before false is returned. This reads getUid directly, so a
        // stored UserInfoVo is required.
        if ("0".equals(application.getUserInfoVo().getUid())) {
            if (isToLogin) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("tag", "2");
                startActivity(intent);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 用户查看权限的类型
     *
     * @return 0其他，1教师，2校长，3家长
     */
    public int getUserType() {
        String type = getUserInfoVo().getType();
        // Type codes map to view levels as follows: "2" → 3, "3" and "11" both → 2, "1" → 1,
        // anything else → 0. A user of type "11" therefore sees what type "3" sees.
        if ("2".equals(type)) {
            return 3;
        } else if ("3".equals(type) || "11".equals(type)) {
            return 2;
        } else if ("1".equals(type)) {
            return 1;
        } else {
            return 0;
        }
    }

    public TextView getBtnTitleRight() {
        return btnTitleRight;
    }

    public TextView getBtnTitleRight2() {
        return btnTitleRight2;
    }

    public String getUserTypeString() {
        return getUserInfoVo().getType();
    }

    /**
     * These isUserType* checks read the type from getUserInfoVo without a null check of their own.
     */
    public boolean isUserTypeTeacher() {
        return "1".equals(getUserTypeString());
    }

    public boolean isUserTypeExecutiveTeacher() {
        return "11".equals(getUserTypeString());
    }

    public boolean isUserTypeHeadMaster() {
        return "3".equals(getUserTypeString());
    }

    public void hideSoftKeyboard() {
        // getCurrentFocus may be null when nothing has focus. The overload below then does
        // nothing.
        hideSoftKeyboard(getCurrentFocus());
    }

    /**
     * 隐藏小软盘
     *
     * @param view 当前窗口中的某个View, 用于获取WindowToken
     */
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            IBinder token = view.getWindowToken();
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    public void stopRefreshing(XListView listView) {
        // Updates the list's refresh time, ends both the pull-up and pull-down states, and closes
        // the loading dialog, so one call finishes any kind of load.
        listView.setRefreshDateTime();
        listView.stopLoadMore();
        listView.stopRefresh();
        hideLoadingDialog();
    }

    /**
     * 设置title的背景颜色
     *
     * @param colorResId 颜色资源
     */
    public void setTitleBackgroundColorRes(int colorResId) {
        viewTitle.setBackgroundColor(getResources().getColor(colorResId));
    }

    /**
     * 设置title的背景颜色
     *
     * @param color 颜色值
     */
    public void setTitleBackgroundColor(int color) {
        viewTitle.setBackgroundColor(color);
    }

    public void showAlertDialog(String text, DialogInterface.OnClickListener listenerPositive) {
        // Shows a message with default Chinese cancel and confirm buttons and no title.
        showAlertDialog(null, text, null, null, null, listenerPositive);
    }

    public void showAlertDialog(String title, String message, String negativeText, DialogInterface.OnClickListener listenerNegative, String positiveText, DialogInterface.OnClickListener listenerPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // An empty or null label falls back to the default text, and a null negative listener is
        // replaced by one that just dismisses. The positive listener may stay null, since an
        // AlertDialog button still closes the dialog after calling its listener.
        if (TextUtils.isEmpty(negativeText)) {
            negativeText = "取消";
        }
        if (listenerNegative == null) {
            listenerNegative = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        builder.setNegativeButton(negativeText, listenerNegative);
        if (TextUtils.isEmpty(positiveText)) {
            positiveText = "确定";
        }
        builder.setPositiveButton(positiveText, listenerPositive);
        builder.show();
    }

    public boolean isUserParent() {
        UserInfoVo vo = getUserInfoVo();
        // Unlike getUserType, these isUser* checks return false when no user is stored.
        return (vo != null && "2".equals(vo.getType()));
    }

    public boolean isUserTeacher() {
        UserInfoVo vo = getUserInfoVo();
        return (vo != null && "1".equals(vo.getType()));
    }

    public boolean isUserHeadMaster() {
        UserInfoVo vo = getUserInfoVo();
        return (vo != null && "3".equals(vo.getType()));
    }

    public boolean isUserExecutiveTeacher() {
        UserInfoVo vo = getUserInfoVo();
        return (vo != null && "11".equals(vo.getType()));
    }

    public List<StudentVo> getUserInfoStudentList() {
        // A null list from the user object becomes a new empty list, so callers can iterate
        // without checking. Changes to that replacement list are not stored back.
        List<StudentVo> studentVos = getUserInfoVo().getStudentList();
        if (studentVos == null) {
            studentVos = new ArrayList<>();
        }
        return studentVos;
    }

    public List<ClassVo> getUserClassList() {
        List<ClassVo> classVos = getUserInfoVo().getClassList();
        if (classVos == null) {
            classVos = new ArrayList<>();
        }
        return classVos;
    }

    /**
     * 根据班级ID获取班级名称
     *
     * @param classId 班级ID
     */
    public String getUserClassName(String classId) {
        // An empty or null id returns "" without scanning. Otherwise the name of the first class
        // with an equal id is returned, or "" when none matches.
        if (TextUtils.isEmpty(classId)) {
            return "";
        }
        List<ClassVo> classVos = getUserClassList();
        for (ClassVo classVo : classVos) {
            if (classId.equals(classVo.getClsId())) {
                return classVo.getClsName();
            }
        }
        return "";
    }

    public String getStudentName(String sid) {
        List<StudentVo> studentVos = getUserInfoStudentList();
        for (StudentVo studentVo : studentVos) {
            // sid is the receiver of equals, so it must not be null. A sid with no match returns
            // "".
            if (sid.equals(studentVo.getSid())) {
                return studentVo.getStuName();
            }
        }
        return "";
    }

    public void startH5Activity(String url) {
        // TXWebView reads the address from the "url" extra.
        Intent intent = new Intent(this, TXWebView.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results so that permission requests made through PermissionUtils get their
        // callbacks.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Inner class, so it calls this activity's hooks. The left text and left image share one hook,
     * and each right text button shares a hook with its right image container. Ids not listed are
     * ignored.
     */
    class TitleOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.title_left:
                case R.id.title_img_left:
                    titleBtnLeft();
                    break;
                case R.id.title_back:
                    titleBtnBack();
                    break;
                case R.id.title_select:
                    titleBtnSelect();
                    break;
                case R.id.title:
                    titleOnClick();
                    break;
                case R.id.title_right:
                case R.id.view_title_img_right:
                    titleBtnRight();
                    break;
                case R.id.title_right_2:
                case R.id.view_title_img_right_2:
                    titleBtnRight2();
                    break;
                default:
                    break;
            }
        }

    }

}
