/*
 * Shows a list dialog of schools read from the local database and reports which one the user
 * picks. The constructor fills the shared schoolVos list by user type: type "1" reads distinct
 * schools from tb_class, and type "2" reads them from tb_student, keeping only those whose config
 * allows adding friends. The first listed school becomes the preselected one. A tap goes to the
 * listener, which compares it with the current selection and the time of the last accepted pick,
 * passes the selection to the result callback with a flag saying whether it counts as new, and
 * dismisses. show needs the dialog that the constructor builds.
 */
package com.torvalio.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;

import com.renlario.im.adapter.SchoolVoAdapter;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.vo.SchoolConfigVo;
import com.renlario.im.vo.SchoolVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public class SameSchoolDialog {

	/**
	 * Receives the selection on each tap; while it is null, taps only update the selection and
	 * dismiss.
	 */
	private SameClassDialog.IDialogResult result;
	private AlertDialog dialog;
	/**
	 * Time in milliseconds of the last accepted pick, compared against a five-minute window.
	 */
	private long time;
	private String selSchoolId;
	private String selName;
	private String selClsId;

	/**
	 * which is a row index into schoolVos, which lines up with the rows because the adapter wraps
	 * that same list.
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface d, int which) {
			boolean isSend;
			// Picking the same school again within five minutes does not count as a new selection
			if (schoolVos.get(which).getSchoolId().equals(selSchoolId))
				if ((System.currentTimeMillis() - time) < 300 * 1000)
					isSend = false;
				else
					isSend = true;
			else
				isSend = true;
			// Example: the same school tapped 120000 ms after the last accepted pick gives 120000
			// < 300000, so isSend is false and the callback gets the old selection with false.
			if (isSend) {
				updateTime();
				selSchoolId = schoolVos.get(which).getSchoolId();
				selName = schoolVos.get(which).getSchoolName();
				selClsId = schoolVos.get(which).getClsId();
				schoolVos.get(which).setUnRead(0);
				if (result != null)
					result.onResult(selSchoolId, selClsId, selName, true);
			} else {
				if (result != null)
					result.onResult(selSchoolId, selClsId, selName, false);
			}

			d.dismiss();
		}
	};
	private SchoolVoAdapter adapter;
	private List<SchoolVo> schoolVos = new ArrayList<SchoolVo>();

	public SameSchoolDialog(BaseActivity activity) {
		// The adapter holds the list instance that the init methods fill afterwards, so the rows
		// appear once show calls notifyDataSetChanged.
		adapter = new SchoolVoAdapter(activity, schoolVos);
		String type = activity.getUserInfoVo().getType();
		// Any other type leaves the list empty and the dialog null.
		if ("1".equals(type)) {
			initTeacher(activity);
		} else if ("2".equals(type)) {
			initParent(activity);
		}
		// With time 0, the elapsed time at the first tap far exceeds five minutes, so even
		// re-picking the preselected school counts as new.
		time = 0;
	}

	public void updateTime() {
		time = System.currentTimeMillis();
	}

	public int getKeysNum() {
		return schoolVos.size();
	}

	public void setTitle(String title) {
		if (dialog != null)
			dialog.setTitle(title);
	}

	private void initTeacher(BaseActivity activity) {

		try {
			// DISTINCT applies to the schoolId and compName pair, so one id with two names yields
			// two rows.
			List<DbModel> temps = activity.getFinalDb().findDbModelListBySQL(
					"SELECT DISTINCT schoolId,compName FROM tb_class;");
			if (temps != null) {
				int len = temps.size();

				if (len > 0) {
					for (int i = 0; i < len; i++) {
						DbModel m = temps.get(i);
						String schoolId = m.getString("schoolId");
						String schoolName = m.getString("compName");
						SchoolVo vo = new SchoolVo();
						vo.setSchoolId(schoolId);
						vo.setSchoolName(schoolName);
						vo.setUnRead(0);
						schoolVos.add(vo);
					}
					selName = schoolVos.get(0).getSchoolName();
					selSchoolId = schoolVos.get(0).getSchoolId();
					selClsId = schoolVos.get(0).getClsId();
				}
				// The dialog is built even when the query returns no rows, but not when the result
				// is null.
				dialog = new AlertDialog.Builder(activity)
						.setAdapter(adapter, listener).create();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initParent(BaseActivity activity) {
		try {
			List<DbModel> temps = activity.getFinalDb().findDbModelListBySQL(
					"SELECT DISTINCT schoolId,schoolName FROM tb_student;");
			if (temps != null) {
				int len = temps.size();

				if (len > 0) {
					for (int i = 0; i < len; i++) {
						DbModel m = temps.get(i);
						String schoolId = m.getString("schoolId");
						String schoolName = m.getString("schoolName");
						SchoolVo vo = new SchoolVo();
						vo.setSchoolId(schoolId);
						vo.setSchoolName(schoolName);
						vo.setUnRead(0);
						// Only schools that allow adding friends are listed
						for (SchoolConfigVo scv : activity.getUserInfoVo()
								.getSchoolConfigList()) {
							// A school is added only when a config entry has the same compInfoId
							// and isAddFriend equals "1".
							if (schoolId.equals(scv.getCompInfoId())
									&& scv.getIsAddFriend().equals("1"))
								schoolVos.add(vo);
						}
					}
					// This check is needed because the config filter can drop every row, unlike
					// the teacher path.
					if (!schoolVos.isEmpty()) {
						selName = schoolVos.get(0).getSchoolName();
						selSchoolId = schoolVos.get(0).getSchoolId();
						selClsId = schoolVos.get(0).getClsId();
					}
				}
				dialog = new AlertDialog.Builder(activity)
						.setAdapter(adapter, listener).create();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getSelSchoolId() {
		return selSchoolId;
	}

	public void setSelSchoolId(String selSchoolId) {
		this.selSchoolId = selSchoolId;
	}

	public String getSelName() {
		return selName;
	}

	public void setSelName(String selName) {
		this.selName = selName;
	}

	public String getSelClsId() {
		return selClsId;
	}

	public void setSelClsId(String selClsId) {
		this.selClsId = selClsId;
	}

	/**
	 * Refreshing first makes list changes, such as a reset unread count, visible; the call does
	 * nothing while the dialog is already showing.
	 */
	public void show() {
		if (!dialog.isShowing()) {
			adapter.notifyDataSetChanged();
			dialog.show();
		}
	}

	public void setResult(SameClassDialog.IDialogResult result) {
		this.result = result;
	}
}
