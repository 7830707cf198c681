package com.renlario.im.command;

import android.view.View;
import android.widget.TextView;

import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.SessionList;
import com.renlario.im.vo.StudentVo;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 未读角标(旧版): counts of unread rows kept in the local database, and the badges showing them.
 * Each *Stub gets the count shown now and returns the new one.
 */
public class PromptUtil {
	/**
	 * 定义标记消息展示最大数字
	 */
	public static final int MAXDISPLAYNUM = 10;

	private PromptUtil() {
	}

	/**
	 * 设置提示的文本和是否可见性: hidden at 0, "9+" from 10 on.
	 */
	public static void onPrompt(TextView prompt, int num) {
		com.torvalio.common.PromptUtil.onPrompt(prompt, num);
	}

	/**
	 * Same, showing the whole number.
	 */
	public static void onPromptNum(TextView prompt, int num) {
		if (prompt == null) {
			return;
		}
		prompt.setText(String.valueOf(num));
		prompt.setVisibility(num == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * 开启线程, unless type (the count shown) is already at the maximum or the last run is not done.
	 */
	public static void StartThread(ExecutorService threadPool, Runnable run, Future<?> future, int type) {
		com.torvalio.common.PromptUtil.StartThread(threadPool, run, future, type);
	}

	/**
	 * 教学通知: unfinished notices of the given types.
	 */
	public static int NewNoticeStub(FinalDb finalDb, int num, int... types) {
		return count(finalDb, "select count(*) num from tb_newnotice where state='nofinish' and type in (" + marks(types) + ")", texts(types));
	}

	/**
	 * 新朋友: unread friend applications.
	 */
	public static int NewFriendStub(FinalDb finalDb, int num) {
		return count(finalDb, "select count(*) num from tb_friends where readStatus='UNREAD'");
	}

	/**
	 * 缴费: unread orders.
	 */
	public static int payStub(FinalDb finalDb, int num) {
		return count(finalDb, "select count(*) num from tb_order where status='UNREAD'");
	}

	/**
	 * 政务: unread notices of one infoType (3 政务信息, 4 政策公告).
	 */
	public static int govStub(FinalDb finalDb, int num, String infoType) {
		return count(finalDb, "select count(*) num from tb_gov where status='UNREAD' and infoType=?", infoType);
	}

	/**
	 * 家长叮嘱: unread ones, all (no student), of the student's class (no sid) or of the student.
	 */
	public static int parentWarnStub(FinalDb finalDb, int num, StudentVo studentVo) {
		String sql = "select count(*) num from tb_parent_warn where chargedStatus='UNREAD'";
		if (studentVo == null) {
			return count(finalDb, sql);
		} else if (studentVo.getSid() == null) {
			return count(finalDb, sql + " and classId=?", studentVo.getClsId());
		}
		return count(finalDb, sql + " and studentId=?", studentVo.getSid());
	}

	/**
	 * 晨检, 考勤接送 (types 22, 28).
	 */
	public static int SafeStub(FinalDb finalDb, int num) {
		return notifyStub(finalDb, 22, 28);
	}

	/**
	 * 宝宝食谱 (type 21).
	 */
	public static int CookieStub(FinalDb finalDb, int num) {
		return notifyStub(finalDb, 21);
	}

	/**
	 * 系统消息: the kinds NotifyActivity lists.
	 */
	public static int SystemStub(FinalDb finalDb) {
		return notifyStub(finalDb, 1, 3, 4, 5, 6, 8, 31, 42, 43, 45, 49);
	}

	/**
	 * 对话: unread chat messages of all sessions.
	 */
	public static int MessageStub(FinalDb finalDb, int num) {
		int sum = 0;
		try {
			for (SessionList s : finalDb.findAll(SessionList.class)) {
				sum += s.getNotReadNum();
			}
		} catch (Exception e) {
		}
		return sum;
	}

	private static int notifyStub(FinalDb finalDb, int... types) {
		return count(finalDb, "select count(*) num from \"" + FinalDb.tableName(NotifiyVo.class)
				+ "\" where state='nofinish' and type in (" + marks(types) + ")", texts(types));
	}

	private static String marks(int[] types) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < types.length; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	private static String[] texts(int[] types) {
		String[] r = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			r[i] = String.valueOf(types[i]);
		}
		return r;
	}

	private static int count(FinalDb finalDb, String sql, String... args) {
		try {
			DbModel db = finalDb.findDbModelBySQL(sql, args);
			return db == null ? 0 : db.getInt("num");
		} catch (Exception e) {
			return 0;
		}
	}
}
