package com.renlario.im.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.LinkedHashMap;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

/**
 * Lets the user pick a school from the schools of the classes in tb_class, as ClassDialog does for
 * classes. The first school is preselected; picking the current school again within 5 minutes is
 * reported as no change.
 */
public class SchoolDialog {
	private LinkedHashMap<String, String> school = new LinkedHashMap<String, String>();
	private AlertDialog dialog;
	private String[] keys;
	private String selId;
	private String selName;
	private IDialogResult result;
	private long time;

	public SchoolDialog(BaseActivity activity) {
		try {
			List<DbModel> temps = activity.getFinalDb().findDbModelListBySQL("SELECT DISTINCT schoolId,compName FROM tb_class;");
			if (temps != null) {
				for (DbModel model : temps) {
					school.put(model.getString("compName"), model.getString("schoolId"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		keys = school.keySet().toArray(new String[0]);
		if (keys.length > 0) {
			selName = keys[0];
			selId = school.get(selName);
		}
		dialog = new AlertDialog.Builder(activity).setItems(keys, listener).create();
	}

	public void updateTime() {
		time = System.currentTimeMillis();
	}

	public int getKeysNum() {
		return keys.length;
	}

	public String getSelId() {
		return selId;
	}

	/** Selects the school of this id, when it is one of the list. */
	public void setSelId(String id) {
		for (String key : keys) {
			if (key != null && id != null && id.equals(school.get(key))) {
				selId = id;
				selName = key;
			}
		}
	}

	public String getSelName() {
		return selName;
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void setResult(IDialogResult result) {
		this.result = result;
	}

	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface d, int which) {
			String key = keys[which];
			boolean isChange = !(key.equals(selName) && System.currentTimeMillis() - time < 5 * 60 * 1000);
			if (isChange) {
				updateTime();
				selId = school.get(key);
				selName = key;
			}
			if (result != null) {
				result.onResult(selId, selName, isChange);
			}
			d.dismiss();
		}
	};

	public interface IDialogResult {
		void onResult(String id, String name, boolean isChange);
	}
}
