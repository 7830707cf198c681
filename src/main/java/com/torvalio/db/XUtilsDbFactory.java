package com.torvalio.db;

import android.content.Context;
import android.text.TextUtils;

import com.renlario.im.vo.UserInfoVo;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Opens the xUtils database of one user, so each account keeps its own downloads and records.
 */
public class XUtilsDbFactory {
    private static final int DB_VERSION = 1;

    /**
     * The database file is named after the user's login name, else the uid ("guest" for none),
     * e.g. "u_13800000000.db". On a version change all tables are dropped and made again on use.
     */
    public static DbManager createFinalDb(Context context, UserInfoVo userInfoVo) {
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbName("u_" + userKey(userInfoVo) + ".db")
                .setDbVersion(DB_VERSION)
                .setAllowTransaction(true)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        try {
                            db.dropDb();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
        try {
            return x.getDb(config);
        } catch (DbException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String userKey(UserInfoVo userInfoVo) {
        if (userInfoVo == null) {
            return "guest";
        }
        if (!TextUtils.isEmpty(userInfoVo.getLoginname())) {
            return userInfoVo.getLoginname();
        }
        return TextUtils.isEmpty(userInfoVo.getUid()) ? "guest" : userInfoVo.getUid();
    }
}
