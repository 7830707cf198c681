/*
 * Lists parent reminders for one student, for one class, or for all of them when no scope is
 * given, and marks the shown scope's unread rows as read when the screen closes.
 * ParentWarnVoAdapter is at once the list's data source, its pull listener and its item-click
 * listener. A receiver registered after baseInit adds reminders that arrive by broadcast while the
 * screen is open, and onDestroy unregisters it. The detail screen's result updates an item's
 * status in place, and the title count is recomputed on resume and after each accepted broadcast.
 */
package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.adapter.ParentWarnVoAdapter;
import com.renlario.im.app.receiver.ReceiverType;
import com.renlario.im.command.PromptUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ParentWarnVo;
import com.renlario.im.vo.StudentVo;

public class ParentWarnActivity extends BaseActivity {

	public static final String TAG = "ParentWarnActivity";

	private StudentVo studentVo;

	private ParentWarnVoAdapter adapter_parent_warn;

	private XListView lstvw_parent_warn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_parent_warn);

		baseInit();
		regBroadcast();
	}

	@Override
	protected void baseInit() {
		super.baseInit();

		setBtnBack();
		setTitleContent("家长叮嘱");
		// Only user type "2" gets the edit button, which titleBtnRight turns into opening the
		// write screen for the same student.
		if ("2".equals(getUserInfoVo().getType())) {
			setTitleRightBackgound(R.drawable.title_edit);
		}

		// Without this extra, studentVo stays null, the adapter receives null, and the screen is
		// unscoped.
		if (getIntent().hasExtra(TAG)) {
			studentVo = (StudentVo) getIntent().getSerializableExtra(TAG);
		}

		lstvw_parent_warn = (XListView) findViewById(R.id.lstvw_parent_warn);
		lstvw_parent_warn.setPullLoadEnable(true);
		lstvw_parent_warn.setPullRefreshEnable(true);

		adapter_parent_warn = new ParentWarnVoAdapter(this, lstvw_parent_warn, studentVo);
		lstvw_parent_warn.setXListViewListener(adapter_parent_warn);
		lstvw_parent_warn.setAdapter(adapter_parent_warn);
		lstvw_parent_warn.setOnItemClickListener(adapter_parent_warn);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter_parent_warn.notifyDataSetChanged();
		setTitileNum(PromptUtil.parentWarnStub(getFinalDb(), 0, studentVo));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void regBroadcast() {
		IntentFilter filter = new IntentFilter("intent.action.ACTION_PARENT_WARN");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		ParentWarnWriteActivity.go(this, studentVo);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ParentWarnVo parentWarnVo = (ParentWarnVo) intent.getSerializableExtra("intent.action.DATA_PARENT_WARN");

			String type = getUserInfoVo().getType();
			Logger.i(TAG, type + ":" + (studentVo == null ? null : studentVo.getClsId()) + ":" + JSON.toJSONString(parentWarnVo));

			// Types "3" and "11" accept every reminder. Other users accept one only when its
			// studentId equals the student's sid, or failing that, when its classId equals the
			// class id. For example, a class-only StudentVo with sid null and clsId "A" skips the
			// student check and accepts a reminder whose classId is "A".
			if ("3".equals(getUserInfoVo().getType()) || "11".equals(getUserInfoVo().getType())) {
				adapter_parent_warn.addObject(parentWarnVo);
				setTitileNum(PromptUtil.parentWarnStub(getFinalDb(), 0, studentVo));
			} else if (studentVo != null && studentVo.getSid() != null && studentVo.getSid().equals(parentWarnVo.getStudentId())) {
				adapter_parent_warn.addObject(parentWarnVo);
				setTitileNum(PromptUtil.parentWarnStub(getFinalDb(), 0, studentVo));
			} else if (studentVo != null && studentVo.getClsId() != null && studentVo.getClsId().equals(parentWarnVo.getClassId())) {
				adapter_parent_warn.addObject(parentWarnVo);
				setTitileNum(PromptUtil.parentWarnStub(getFinalDb(), 0, studentVo));
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen's return code carries a list position and a new status. A value of
		// -1 means the extra was absent, and the result is then ignored.
		if (requestCode == ReceiverType.FLAG_PARENT_WARN_DETAIL_CODE && resultCode == ReceiverType.FLAG_PARENT_WARN_DETAIL_RETURN_CODE) {
			int pos = data.getIntExtra("DATA_PARENT_WARN_SEL_POS", -1);
			if (pos != -1) {
				int type = data.getIntExtra("DATA_PARENT_WARN_DETAIL_UPDATE_TYPE", -1);
				if (type != -1) {
					// pos indexes the adapter's current items, so the returned status is written
					// straight into that item before the list is redrawn.
					ParentWarnVo parentWarnVo = adapter_parent_warn.getItem(pos);
					parentWarnVo.setStatus(type);
					adapter_parent_warn.notifyDataSetChanged();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void finish() {
		// Clears every notification this app has shown before marking rows read.
		getNotificationManager().cancelAll();
		String sql;
		// The update scope follows studentVo: null marks every unread row, a null sid marks the
		// class's rows, and otherwise only the student's rows are marked.
		if (studentVo == null) {
			sql = String.format("update tb_parent_warn set chargedStatus='%s' where chargedStatus='%s';", "READ", "UNREAD");
		} else if (studentVo.getSid() == null) {
			sql = String.format("update tb_parent_warn set chargedStatus='%s' where chargedStatus='%s' and classId='%s';", "READ", "UNREAD", escapeSql(studentVo.getClsId()));
		} else {
			sql = String.format("update tb_parent_warn set chargedStatus='%s' where chargedStatus='%s' and studentId='%s';", "READ", "UNREAD", escapeSql(studentVo.getSid()));
		}
		getFinalDb().execSql(sql);

		super.finish();
	}

	/** 转义SQL字符串字面量中的单引号 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside the quoted literal, e.g. a'b becomes
		// a''b; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	public static void go(Context context, StudentVo studentVo, String clsId) {
		Intent intent = new Intent(context, ParentWarnActivity.class);

		// A class id given alone is wrapped in a StudentVo whose sid is null, which makes the
		// screen class-scoped; with neither given, no extra is put.
		if (studentVo == null && clsId != null) {
			studentVo = new StudentVo();
			studentVo.setClsId(clsId);
		}

		if (studentVo != null) {
			intent.putExtra(TAG, studentVo);
		}
		context.startActivity(intent);
	}
}
