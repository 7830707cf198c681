package com.torvalio.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;

public class PromptUtil {
    /**
     * 定义标记消息展示最大数字
     */
    public static final int MAXDISPLAYNUM = 10;
    /**
     * 构造函数
     */
    private PromptUtil() {
    }

    /**
     * 设置提示的文本和是否可见性
     */
    public static void onPrompt(TextView prompt,int num) {

        if (prompt==null) {
            return;
        }
        if (num==0) {
        	prompt.setVisibility(View.GONE);
		}else {
			if (num>=10) {
				prompt.setText(9+"+");
			}else {
				prompt.setText(""+num);
			}
			prompt.setVisibility(View.VISIBLE);
		}
    }


    /**
     * 开启线程
     *
     * @param threadPool 线程池对象
     * @param run        Runnable实例对象
     * @param future     Future实例对象
     * @param type       已标记的数量
     */
    public static void StartThread(ExecutorService threadPool, Runnable run,
                                   Future<?> future, int type) {

      if (!isReload(type)) // 判断是否重新加载数据
            return;
      if (future != null) {
            if (future.isDone())
            	threadPool.submit(run);
      } else {
    	    threadPool.submit(run);
        }
    }

    /**
     * 教学通知
     */
    public static int NoticeStub(DbManager finalDb) {

        int  number = 0;
        try {
            DbModel db=finalDb.findDbModelFirst(new SqlInfo("select count(*) num from pushnotifiy"));
            if (db!=null) {
                number = db.getInt("num", 0);
            }
        } catch (Exception e) {
        }
        return number;
    }
    /**
     * 教学点评
     */
    public static int TeachCommentStub(DbManager finalDb, String studentInfoId) {

        int  marknum = 0;
        try {
            SqlInfo sqlInfo=new SqlInfo("select count(*) num from pushteachcomment");
            if (!TextUtils.isEmpty(studentInfoId)) {
                sqlInfo=new SqlInfo("select count(*) num from pushteachcomment where studentInfoId=?;");
                sqlInfo.addBindArg(new KeyValue("studentInfoId", studentInfoId));
            }
            DbModel db=finalDb.findDbModelFirst(sqlInfo);
            if (db!=null) {
                marknum = db.getInt("num", 0);
            }
        } catch (Exception e) {
        }
        return marknum;
    }


    /**
     * 加载 食谱
     */
    public static int CookieStub(DbManager finalDb, String schoolId) {

        int  num = 0;
        try {
            SqlInfo sqlInfo=new SqlInfo("select count(*) num from pushrecipevo;");
            if (!TextUtils.isEmpty(schoolId)) {
                sqlInfo=new SqlInfo("select count(*) num from pushrecipevo where schoolId=?;");
                sqlInfo.addBindArg(new KeyValue("schoolId", schoolId));
            }
            DbModel db=finalDb.findDbModelFirst(sqlInfo);
            if (db!=null) {
                num = db.getInt("num", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }


    /**
     * 加载 安全
     */
    public static int SafeStub(DbManager finalDb) {
        int  num = 0;
        try {
            DbModel db=finalDb.findDbModelFirst(new SqlInfo("select count(*) num from pushregistration"));
            if (db!=null) {
                num = db.getInt("num", 0);
            }
        } catch (Exception e) {
        }
        return num;

    }

    /**
     * 加载 系统通知
     */
    public static int SystemStub(DbManager finalDb) {
        int num = 0;
        try {
            DbModel db=finalDb.findDbModelFirst(new SqlInfo("select count(*) num from pushsystemnotify"));
            if (db!=null) {
                num = db.getInt("num", 0);
            }
        } catch (Exception e) {
        }
        return num;
    }

    /**
     * 加载 支付
     */
    public static int payStub(DbManager finalDb) {
        int num = 0;
        try {
            DbModel db=finalDb.findDbModelFirst(new SqlInfo("select count(*) num from pushcharge"));
            if (db!=null) {
               num= db.getInt("num", 0);
            }
        } catch (Exception e) {
        }
        return num;
    }
    
    /**
     *  根据班级id查询 是否有数据
     */
    public static int parentWarnStub(DbManager finalDb, String classId, String studentId) {
        int whetherNum = 0;
        SqlInfo sqlInfo;
        if (TextUtils.isEmpty(classId)) {
            sqlInfo = new SqlInfo("select count(*) num from pushparentwarn");
        } else if(!TextUtils.isEmpty(studentId)){
            sqlInfo = new SqlInfo("select count(*) num from pushparentwarn where studentId=?;");
            sqlInfo.addBindArg(new KeyValue("studentId", studentId));
        } else {
            sqlInfo = new SqlInfo("select count(*) num from pushparentwarn where classId=?;");
            sqlInfo.addBindArg(new KeyValue("classId", classId));
        }
        try {
            DbModel db=finalDb.findDbModelFirst(sqlInfo);
            if (db!=null) {
                whetherNum = db.getInt("num", 0);
            }
        } catch (Exception e) {
        }
        return whetherNum;
    }
    
    /**
     * 是否重新加载数据
     *
     * @param type 已标记的数量
     * @return 返回是否重新加载
     */
    private static boolean isReload(int type) {
        boolean result = false;
        if (type < MAXDISPLAYNUM) {
            result = true;
        }
        return result;
    }
}
