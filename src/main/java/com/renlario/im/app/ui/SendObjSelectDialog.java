/*
 * Lets the user pick one class from a list and passes the chosen entry to a registered
 * ItemClickListener. The constructor fills schoolVos, the list the adapter also shows, from a
 * source chosen by the user's type: the local tb_class table, a server class list for a company
 * id, or a server class list for the user alone. Callers set the listener and then call show,
 * which skips the list when only one entry exists and shows the wait dialog while none have
 * arrived.
 */
package com.renlario.im.app.ui;

import android.app.Dialog;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.adapter.SchoolVoAdapter;
import com.renlario.im.app.api.ArrayAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.CompVo;
import com.renlario.im.vo.SchoolVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public class SendObjSelectDialog extends Dialog implements AdapterView.OnItemClickListener
{
	private ListView lstvw_send_obj;

	private ItemClickListener itemClickListener;

	protected BaseActivity activity;

	private BusinessApi api;

	/**
	 * Shared with adapter_send_obj, so its order is the order of the rows and of the positions
	 * onItemClick receives.
	 */
	protected List<SchoolVo> schoolVos;
	private Button btn_send_obj_cancel;
	private SchoolVoAdapter adapter_send_obj;

	public interface ItemClickListener
	{
		public void onItemClick(SchoolVo schoolVo);
	}

	public SendObjSelectDialog(BaseActivity activity) {
		super(activity, R.style.dialog);
		// The layout must be set before init, whose findViewById calls look up views in it.
		this.setContentView(R.layout.dialog_send_obj_select);
		this.activity = activity;
		init(activity);
	}

	private void init(BaseActivity activity) {
		btn_send_obj_cancel = (Button) findViewById(R.id.btn_send_obj_cancel);
		btn_send_obj_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		lstvw_send_obj = (ListView) findViewById(R.id.lstvw_send_obj);
		schoolVos = new ArrayList<SchoolVo>();
		adapter_send_obj = new SchoolVoAdapter(getContext(), schoolVos);
		lstvw_send_obj.setAdapter(adapter_send_obj);
		lstvw_send_obj.setOnItemClickListener(this);
		// Type "1" reads local classes, "3" goes through a company id, and any other value asks
		// the server for the user's classes with a null school id.
		String type = activity.getUserInfoVo().getType();
		api = new BusinessApi();
		if ("1".equals(type)) {
			initTeacher(activity);
		} else if ("3".equals(type)) {
			initLeader(activity);
		} else {
			initLeaderClass(activity.getUserInfoVo().getUid(), null);
		}
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	/**
	 * 如果使用左边的按钮，设置背景图片的资源id
	 */
	public void setLeftBitton(int resid)
	{
		btn_send_obj_cancel.setText("");
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its intrinsic size first.
		Drawable drawable = activity.getResources().getDrawable(resid);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		btn_send_obj_cancel.setCompoundDrawables(drawable,null, null,null);
		btn_send_obj_cancel.setBackgroundColor(Color.TRANSPARENT);
	};

	/**
	 * 如果使用左边的按钮，设置按钮的文字
	 */
	public void setLeftBitton(String text)
	{
		btn_send_obj_cancel.setText(text);
		btn_send_obj_cancel.setBackgroundResource(0);
	};

	/**
	 * 获取本地班级数据
	 * 
	 * @param activity
	 */
	private void initTeacher(BaseActivity activity) {
		// Each tb_class row becomes one entry with the class name as display name and an unread
		// count of 0; a failure is only logged, keeping any rows already added.
		try {
			List<DbModel> temps = activity
					.getFinalDb()
					.findDbModelListBySQL(
							"SELECT clsId,clsName FROM tb_class;");
			if (null != temps && temps.size() > 0) {
				for (DbModel model : temps) {
					String clsId = model.getString("clsId");
					String clsName = model.getString("clsName");
					SchoolVo schoolVo = new SchoolVo();
					schoolVo.setSchoolName(clsName);
					schoolVo.setClsId(clsId);
					schoolVo.setUnRead(0);
					schoolVos.add(schoolVo);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initLeader(BaseActivity activity) {
		// Stored CompVo rows are used first and the server is asked only when none exist; either
		// way just the first entry's compInfoId is passed on, and an empty server result loads no
		// classes.
		List<CompVo> compVos = activity.getFinalDb().findAll(CompVo.class);
		if (null == compVos || compVos.isEmpty()) {
			api.getSchoolInfo(activity.getUserInfoVo().getUid(), activity
					.getUserInfoVo().getType(),
					new ArrayAjaxCallback<CompVo>(activity, CompVo.class, true) {

						@Override
						public void onStart() {
							super.onStart();
							activity.getWaitDialog().setMessage("正在获取数据。。。");
							activity.getWaitDialog().setCancelable(false);
						}

						@Override
						public void onResult(List<CompVo> t) {
							if (null != t && t.size() > 0) {
								initLeaderClass(activity.getUserInfoVo()
										.getUid(), t.get(0).getCompInfoId());
							}
						}
					});
		} else {
			initLeaderClass(activity.getUserInfoVo().getUid(), compVos.get(0)
					.getCompInfoId());
		}
	}

	public SchoolVo getSchoolVo() {
		return !schoolVos.isEmpty() ? schoolVos.get(0) : null;
	}

	private void initLeaderClass(String uid, String schoolId) {
		api.classListAction(uid, schoolId, "1",
				new ArrayAjaxCallback<SchoolVo>(getContext(), SchoolVo.class,
						true) {
					@Override
					public void onStart() {
						activity.getWaitDialog().setMessage("正在获取数据。。。");
						activity.getWaitDialog().setCancelable(false);
						super.onStart();
					}

					@Override
					public void onFinish(String t) {
						if (null != t) {
							// The local list built here is separate from the field; only onResult
							// appends to the field, and a null response reaches it as null.
							List<ClassVo> classVos = JSON.parseArray(t,
									ClassVo.class);
							List<SchoolVo> schoolVos = new ArrayList<SchoolVo>();
							for (ClassVo classVo : classVos) {
								SchoolVo schoolVo = new SchoolVo();
								schoolVo.setClsId(classVo.getClsId());
								schoolVo.setSchoolId(classVo.getSchoolId());
								schoolVo.setSchoolName(classVo.getClsName());
								schoolVos.add(schoolVo);
							}
							onResult(schoolVos);
						} else {
							onResult(null);
						}
					}

					@Override
					public void onResult(List<SchoolVo> t) {
						// show is called again only while the wait dialog is up, the state show
						// leaves when it found no entries, and only if entries now exist.
						if (null != t) {
							schoolVos.addAll(t);
							if (activity.getWaitDialog().isShowing()) {
								activity.getWaitDialog().dismiss();
								if (!schoolVos.isEmpty()) {
									show();
								}
							}
						}
					}
				});
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (null != itemClickListener) {
			itemClickListener.onItemClick(schoolVos.get(position));
		}
		dismiss();
	}

	@Override
	public void show() {
		// No entries shows the wait dialog instead; exactly one entry goes straight to the
		// listener and the list is never displayed; two or more show the list.
		int num = schoolVos.size();
		if (num > 0) {
			if (num == 1) {
				if (null != itemClickListener) {
					itemClickListener.onItemClick(schoolVos.get(0));
				}
			} else {
				super.show();
			}
		} else {
			activity.getWaitDialog().show();
		}
	}
}
