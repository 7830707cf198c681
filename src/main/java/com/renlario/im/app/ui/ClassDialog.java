/*
 * Lets the user pick a class from the local tb_class table in a list dialog and reports the choice
 * through IDialogResultClass. The constructor fills the parallel keys and ids arrays only for user
 * types "1" and "2", both with the same query, and preselects the first row. A click on the
 * already selected class within five minutes of the last sent pick reports isSend false. Any other
 * click updates the selection and the timestamp and reports true.
 */
package com.renlario.im.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public class ClassDialog {
	private HashMap<String, String> school;
	private AlertDialog dialog;
	private String[] keys;
	private String[] ids;
	private String selId;
	private String selName;
	private IDialogResultClass result;
	/**
	 * Time of the last sent pick; it starts at 0, so the first click is always sent.
	 */
	private long time;

	public ClassDialog(BaseActivity activity) {

		school = new HashMap<String, String>();
		String type = activity.getUserInfoVo().getType();
		if ("1".equals(type)) {
			initTeacher(activity);
		} else if ("2".equals(type)) {
			initParent(activity);
		}

		time = 0;
	}

	public void updateTime() {
		time = System.currentTimeMillis();
	}

	public int getKeysNum() {
		// 0 for an empty table, a failed query, or a user type other than "1" or "2".
		return keys == null ? 0 : keys.length;
	}

	private void initTeacher(BaseActivity activity) {
		try {

			// DISTINCT applies to the pair, so one id listed under two names gives two rows.
			// Exceptions are only printed, which leaves keys, ids and dialog null.
			List<DbModel> temps = activity.getFinalDb().findDbModelListBySQL(
					"SELECT DISTINCT clsId,clsName FROM tb_class;");
			if (temps != null) {

				int len = temps.size();
				if (len > 0) {
					keys = new String[len];
					ids = new String[len];
					for (int i = 0; i < len; i++) {
						DbModel model = temps.get(i);
						String schoolId = model.getString("clsId");
						String schoolName = model.getString("clsName");
						// Classes that share a name keep their own ids, held by list position.
						school.put(schoolName, schoolId);
						keys[i] = schoolName;
						ids[i] = schoolId;
					}
					// The first row is preselected, so getSelId returns a value before any click.
					selName = keys[0];
					selId = ids[0];
				}
				// Built whenever the query returns a list, even an empty one with keys still null.
				dialog = new AlertDialog.Builder(activity).setItems(keys,
						listener).create();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化
	 * 
	 * @param activity
	 */
	private void initParent(BaseActivity activity) {
		try {

			List<DbModel> temps = activity.getFinalDb().findDbModelListBySQL(
					"SELECT DISTINCT clsId,clsName FROM tb_class;");
			if (temps != null) {

				int len = temps.size();
				if (len > 0) {
					keys = new String[len];
					ids = new String[len];
					for (int i = 0; i < len; i++) {
						DbModel model = temps.get(i);
						String schoolId = model.getString("clsId");
						String schoolName = model.getString("clsName");
						school.put(schoolName, schoolId);
						keys[i] = schoolName;
						ids[i] = schoolId;
					}
					selName = keys[0];
					selId = ids[0];
				}
				dialog = new AlertDialog.Builder(activity).setItems(keys,
						listener).create();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取选中的班级id
	 * 
	 * @return class id
	 */
	public String getSelId() {
		return selId;
	}

	/**
	 * 获取选中的班级名称
	 * 
	 * @return class name
	 */
	public String getSelName() {
		return selName;
	}

	/**
	 * 显示
	 */
	public void show() {
		// Requires the dialog to have been built; it is null for other user types and failed
		// queries.
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	/**
	 * 设置接口回调
	 * 
	 * @param result
	 *            回调接口
	 */
	public void setResult(IDialogResultClass result) {
		this.result = result;
	}

	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String key = keys[which];
			boolean isSend;

			// A click on the same id 2 minutes after the last send gives isSend false; the same
			// click after 6 minutes, or any other id, gives true.
			if (TextUtils.equals(ids[which], selId)
					&& System.currentTimeMillis() - time < 5 * 60 * 1000) {
				isSend = false;
			} else {
				isSend = true;
			}

			if (isSend) {
				updateTime();
				String value = ids[which];
				selId = value;
				selName = key;
				if (result != null) {
					result.onResult(selId, selName, true);
				}
			} else {
				if (result != null) {
					result.onResult(selId, selName, false);
				}
			}

			// This closes the DialogInterface passed to the callback, which is the dialog being
			// clicked.
			dialog.dismiss();
		}
	};

	public interface IDialogResultClass {

		void onResult(String schoolId, String schoolName, boolean isSend);
	}

}
