/*
 * Holds the app-wide state. onCreate sets up xUtils, the image loader and the downloader, then
 * opens the store of accounts that have logged in, which getLoginUserVos and UpdateLoginUserVos
 * need. The current user is kept as JSON in the "user_info" preferences and cached in a field.
 * getUserInfoVo fills the cache when it is empty, setUserInfoVo writes the user back and empties
 * the cache, and getToken and getCustomerVo both read the user through that cache. The rest is
 * in-memory state for the older screens; the screen stack, the pool and the friend list are each
 * created on first use, under the object's lock.
 */
package com.renlario.im;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.IMuserInfoVo;
import com.renlario.im.vo.LoginUserVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfo2Vo;
import com.renlario.im.vo.UserInfoVo;
import com.torvalio.db.XUtilsDbFactory;

import net.tsz.afinal.FinalDb;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用程序:保存登录用户、登录过的账号，初始化xUtils和图片加载
 */
public class MyApplication extends Application {
    /**
     * The current user is stored under this key of this preference file as one JSON string.
     */
    private static final String PREFS_USER = "user_info";
    private static final String KEY_USER = "user";
    /** 推送注册得到的设备token */
    public static String pushToken;
    /**
     * Assigned in onCreate, so getInstance and getContext return null until the application has
     * been created.
     */
    private static MyApplication instance;
    /**
     * A null value means the next getUserInfoVo reads the user from the preferences again.
     */
    private UserInfoVo userInfoVo;
    /**
     * Opened in onCreate; it is null before that, and the login-account methods below use it.
     */
    private DbManager db;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        x.Ext.setDebug(BuildConfig.DEBUG);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FileDownloader.setup(this);
        // 登录过的账号保存在登录名"888"的库中，登录页删除账号时用的也是它
        UserInfoVo loginUsers = new UserInfoVo();
        loginUsers.setLoginName("888");
        db = XUtilsDbFactory.createFinalDb(this, loginUsers);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static MyApplication getContext() {
        return instance;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return new DisplayMetrics();
    }

    /**
     * @return 当前用户，没有登录时是游客(uid为"0")
     */
    public UserInfoVo getUserInfoVo() {
        // The user is parsed from the preferences only when the cache is empty. A missing or empty
        // string, or JSON that parses to null, gives a guest user with uid "0" and type "0", so
        // this method never returns null.
        if (userInfoVo == null) {
            String json = getSharedPreferences(PREFS_USER, MODE_PRIVATE).getString(KEY_USER, null);
            userInfoVo = TextUtils.isEmpty(json) ? null : JSON.parseObject(json, UserInfoVo.class);
            if (userInfoVo == null) {
                userInfoVo = new UserInfoVo();
                userInfoVo.setUid("0");
                userInfoVo.setType("0");
            }
        }
        return userInfoVo;
    }

    /**
     * 保存登录的用户，null表示退出登录
     */
    public void setUserInfoVo(UserInfoVo userInfoVo) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit();
        if (userInfoVo == null) {
            editor.remove(KEY_USER);
        } else {
            // The whole user is serialised, including its student and class lists.
            editor.putString(KEY_USER, JSON.toJSONString(userInfoVo));
            // the older screens read the user's students and classes from their local tables
            FinalDb older = FinalFactory.createFinalDb(this, userInfoVo);
            // The older tables are cleared only when the user has that list. A user without a
            // class list therefore leaves the ClassVo rows of an earlier login in place.
            if (userInfoVo.getStudentList() != null) older.deleteAll(StudentVo.class);
            if (userInfoVo.getClassList() != null) older.deleteAll(ClassVo.class);
            older.saveList(userInfoVo.getStudentList());
            older.saveList(userInfoVo.getClassList());
            // and the user's id, as the older registration keeps it ("userInfo"), e.g. for competition entries
            getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString("userId", userInfoVo.getLoginname()).commit();
        }
        // The "userInfo" preference is committed on its own above; this commits the "user_info"
        // change. On logout that change is only the removal of the user.
        editor.commit();
        // The cache is emptied instead of storing the argument, so the next read parses the saved
        // JSON. Later changes to the passed object are not seen, and after a logout the next read
        // gives the guest.
        this.userInfoVo = null;
    }

    /**
     * 接口请求用的token，即登录用户的uid
     */
    public String getToken() {
        // For a guest this is "0", because getUserInfoVo never returns null.
        return getUserInfoVo().getUid();
    }

    public void clearCache() {
        // Forces the next getUserInfoVo to read the user from the preferences again.
        userInfoVo = null;
    }

    /**
     * @return 当前软件版本号，取不到时返回-1
     */
    public int getLocalVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get -1 instead of an exception when the package's own info can't be found.
            return -1;
        }
    }

    /**
     * @return 登录过的账号
     */
    public List<LoginUserVo> getLoginUserVos() {
        try {
            List<LoginUserVo> list = db.findAll(LoginUserVo.class);
            // A null result or a DbException both give a new empty list, so callers can iterate
            // without a null check.
            return list == null ? new ArrayList<LoginUserVo>() : list;
        } catch (DbException e) {
            Logger.e("MyApplication", e.getMessage());
            return new ArrayList<LoginUserVo>();
        }
    }

    /**
     * 保存登录的账号，它成为最后登录的账号
     */
    public void UpdateLoginUserVos(LoginUserVo loginUserVo) {
        try {
            // Only one account should carry islast "1". Each account marked "1" is reset to "0",
            // and only that column is updated. For example, if A is "1" and B is "0", saving C
            // leaves A "0", B "0" and C "1".
            for (LoginUserVo vo : getLoginUserVos()) {
                if ("1".equals(vo.getIslast())) {
                    vo.setIslast("0");
                    db.update(vo, "islast");
                }
            }
            loginUserVo.setIslast("1");
            // saveOrUpdate either inserts the account or overwrites the stored one. If a
            // DbException occurs earlier in the loop, the accounts already reset stay "0" and this
            // account is not saved.
            db.saveOrUpdate(loginUserVo);
        } catch (DbException e) {
            Logger.e("MyApplication", e.getMessage());
        }
    }

    // ---- 旧版界面 (com.renlario.im.app) 用的成员 ----
    private CustomerVo customerVo;
    private UserInfo2Vo userInfo2Vo;
    private final List<UserInfo2Vo> listUserInfo2Vos = new ArrayList<UserInfo2Vo>();
    private final List<IMuserInfoVo> listIMuserInfoVos = new ArrayList<IMuserInfoVo>();
    private String areaName = "全国";
    private String areaCode = "000000";
    private boolean isLoad;
    private Activity activity;
    private ExecutorService threadPool;

    /** The older screens' profile: the logged-in user's, made from the login's details until a screen sets it. */
    public CustomerVo getCustomerVo() {
        UserInfoVo u = getUserInfoVo();
        // The profile is rebuilt from the current user when there is none or when its uid differs
        // from the user's uid. A profile set by a screen therefore lasts only while the same user
        // is logged in, and a changed name or picture of the same uid is not picked up.
        if (customerVo == null || !TextUtils.equals(u.getUid(), customerVo.getUid())) {
            customerVo = new CustomerVo();
            customerVo.setUid(u.getUid());
            customerVo.setName(u.getTrueName());
            customerVo.setHead(u.getPicAddr());
            customerVo.setPhone(u.getPhone());
            customerVo.setSex(u.getSex());
        }
        return customerVo;
    }

    public void setCustomerVo(CustomerVo customerVo) {
        this.customerVo = customerVo;
    }

    public UserInfo2Vo getUserInfo2Vo() {
        return userInfo2Vo;
    }

    public void setUserInfo2Vo(UserInfo2Vo userInfo2Vo) {
        this.userInfo2Vo = userInfo2Vo;
    }

    /** 看过的其他用户, 同一用户只留一个 */
    public List<UserInfo2Vo> getListUserInfo2Vos() {
        return listUserInfo2Vos;
    }

    public void AddUserInfo2Vo(UserInfo2Vo vo) {
        for (int i = 0; i < listUserInfo2Vos.size(); i++) {
            // TextUtils.equals treats two null ids as equal. A match is replaced in place, so the
            // entry keeps its position and the list keeps one entry per id.
            if (TextUtils.equals(listUserInfo2Vos.get(i).getUserId(), vo.getUserId())) {
                listUserInfo2Vos.set(i, vo);
                return;
            }
        }
        listUserInfo2Vos.add(vo);
    }

    public List<IMuserInfoVo> getListIMuserInfoVos() {
        return listIMuserInfoVos;
    }

    public void AddIMuserInfoVos(IMuserInfoVo vo) {
        // Unlike AddUserInfo2Vo, this adds duplicates.
        listIMuserInfoVos.add(vo);
    }

    public void CleanListIMuserInfoVos() {
        listIMuserInfoVos.clear();
    }

    /** 选择的地区, 未选时是全国 ("000000") */
    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public boolean GetIsLoad() {
        return isLoad;
    }

    public void SetIsLoad(boolean isLoad) {
        this.isLoad = isLoad;
    }

    /** 当前显示作品的界面 */
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private com.renlario.im.app.ScreenManager activityManager;

    /** 打开着的界面 (旧版K歌界面创建时登记) */
    public synchronized com.renlario.im.app.ScreenManager getActivityManager() {
        // Created on first use under the object's lock, so concurrent callers share one instance.
        if (activityManager == null) {
            activityManager = new com.renlario.im.app.ScreenManager();
        }
        return activityManager;
    }

    public synchronized ExecutorService getThreadPool() {
        if (threadPool == null) {
            // A pool of three threads, created on first request and then shared by every caller.
            threadPool = Executors.newFixedThreadPool(3);
        }
        return threadPool;
    }

    private com.renlario.im.app.control.FriendListAction friendListAction;

    /** 好友列表 (旧版通讯录), 登录期间保留 */
    public synchronized com.renlario.im.app.control.FriendListAction getFriendListAction() {
        if (friendListAction == null) {
            // The friend list is built on first request with the application as its context and
            // then kept in this object.
            friendListAction = new com.renlario.im.app.control.FriendListAction(this);
        }
        return friendListAction;
    }
}
