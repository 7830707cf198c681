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

public class SameClassDialog {
	private AlertDialog dialog;
	private IDialogResult result;
	private String selClsId;
	private String selName;
	private String selSchoolId;
	private long time;

	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int index) {
			// 同一个班级在五分钟内不允许再次发送；其他班级或超过五分钟才允许发送。
			boolean isSend = !schoolVos.get(index).getClsId().equals(selClsId) || System.currentTimeMillis() - time >= 5 * 60 * 1000;

			if (isSend) {

				updateTime();

				selClsId = schoolVos.get(index).getClsId();
				selSchoolId = schoolVos.get(index).getSchoolId();
				selName = schoolVos.get(index).getSchoolName();

				schoolVos.get(index).setUnRead(0);

				if (result != null) {
					result.onResult(selSchoolId, selClsId, selName, true);
				}
			} else if (result != null) {
				// 不允许，
				result.onResult(selSchoolId, selClsId, selName, false);
			}
			dialog.dismiss();
		}
	};
	protected BaseActivity activity;
	protected List<SchoolVo> schoolVos;

	private SchoolVoAdapter adapter;

	public SameClassDialog(BaseActivity activity) {
		schoolVos = new ArrayList<SchoolVo>();
		adapter = new SchoolVoAdapter(activity, schoolVos);
		this.activity = activity;

		String type = activity.getUserInfoVo().getType();
		if ("1".equals(type)) {
			initTeacher(activity);
		} else if ("2".equals(type)) {
			initParent(activity);
		}

		time = 0;
	}

	/**
	 * 更新时间，以做到五分钟只能相同班级一次
	 */
	public void updateTime() {
		time = System.currentTimeMillis();
	}

	public void setTitle(String title) {
		if (dialog != null) {
			dialog.setTitle(title);
		}
	}

	public int getKeysNum() {
		return schoolVos.size();
	}

	private void initTeacher(BaseActivity activity) {
		try {
			String sql = "SELECT clsId,clsName FROM tb_class;";
			List<DbModel> temps = activity.getFinalDb().findDbModelListBySQL(sql);

			if (temps != null && temps.size() > 0) {
				for (DbModel model : temps) {
					String clsId = model.getString("clsId");
					String clsName = model.getString("clsName");

					SchoolVo schoolVo = new SchoolVo();
					schoolVo.setSchoolName(clsName);
					schoolVo.setClsId(clsId);
					schoolVo.setUnRead(0);

					schoolVos.add(schoolVo);
				}

				selName = schoolVos.get(0).getSchoolName();
				selClsId = schoolVos.get(0).getClsId();
				selSchoolId = schoolVos.get(0).getSchoolId();
			}

			dialog = new AlertDialog.Builder(activity).setAdapter(adapter, listener).create();

		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initParent(BaseActivity activity) {
		try {
			String sql = "SELECT DISTINCT clsId,clsName,schoolId FROM tb_student;";
			List<DbModel> temps = activity.getFinalDb().findDbModelListBySQL(sql);

			if (temps != null && temps.size() > 0) {
				for (DbModel model : temps) {
					String schoolId = model.getString("schoolId");
					String clsName = model.getString("clsName");
					String clsId = model.getString("clsId");

					SchoolVo schoolVo = new SchoolVo();
					schoolVo.setSchoolName(clsName);
					schoolVo.setClsId(clsId);
					schoolVo.setUnRead(0);

					schoolVo.setSchoolId(schoolId);
					//定位是否能加好友。
					for (SchoolConfigVo schoolConfigVo : activity.getUserInfoVo().getSchoolConfigList()) {
						if (schoolId.equals(schoolConfigVo.getCompInfoId())) {
							if (schoolConfigVo.getIsAddFriend().equals("1")) {
								schoolVos.add(schoolVo);		
							}
						}
					}

				}

				selName = schoolVos.get(0).getSchoolName();
				selClsId = schoolVos.get(0).getClsId();
				selSchoolId = schoolVos.get(0).getSchoolId();
				dialog = new AlertDialog.Builder(activity).setAdapter(adapter, listener).create();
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

	public String getSelClsId() {
		return selClsId;
	}

	public void setSelClsId(String selClsId) {
		this.selClsId = selClsId;
	}

	public String getSelName() {
		return selName;
	}

	public void show() {
		if (dialog != null && !dialog.isShowing()) {
			adapter.notifyDataSetChanged();
			dialog.show();
		}
	}

	public void setResult(IDialogResult result) {
		this.result = result;
	}

	public interface IDialogResult {
		/**
		 * isSend: 是否可发送
		 */
		public void onResult(String schoolId, String clsId, String className, boolean isSend);
	}
}
