/*
 * Lets the user edit a child's profile, passed in as a StudentVo, and sends the changes to the
 * server. The name and birthday sit in fixed views. Height, weight, interests, QQ, phone and
 * address are list rows that init builds as maps and MyAdapter shows; each row's text watcher
 * writes edits back into that row's CONTENT entry. The right title button runs titleBtnRight,
 * which reads those maps and the birthday text into both the StudentVo and a parameter map for
 * editStudent. On a reply of "1", the changed StudentVo is returned as the activity result under
 * "data" and the screen closes.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.im.R;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.DatePickerLisenerImpl;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.StudentVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class ChildInfoDetailActvity extends BaseActivity {
	private final String TAG = "ChildInfoDetailActvity";
	@ViewInject(id = R.id.lstvw_child_info)
	private ListView lstvw_child_info;
	private MyAdapter adapter_child_info;
	/**
	 * Backing rows for the list, one map per editable field, keyed by the TITLE to LEN constants.
	 * The adapter holds this same list, so text typed into a row lands here and is read on submit.
	 */
	private List<Map<String, Object>> child_info_data;
	private Context ctx;

	@ViewInject(id = R.id.editdata_layout_birthday)
	private RelativeLayout editdata_layout_birthday;

	// 操作信息的属性
	private final String TITLE = "TITLE", CONTENT = "CONTENT",
			INPUTTYPE = "INPUTTYPE", PARAM = "PARAM", HINT = "HINT",
			LEN = "LEN";

	// 被编辑的对象
	private StudentVo studentVo;

	@ViewInject(id = R.id.editdata_info_name)
	private TextView editdata_info_name;
	@ViewInject(id = R.id.editdata_info_birthday)
	private TextView editdata_info_birthday;

	private NewBusinessApi businessApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_info_detail);
		baseInit();
		initListener();
	}

	@Override
	protected void initTitle() {
		setTitleContent("编辑资料");
		ctx = this;
		setTitleLeftBackgound(R.drawable.title_back);
		setTitleRightBackgound(R.drawable.confirm);

		// Read from the extra named "data". Every later step dereferences studentVo, so the
		// launching intent must carry it.
		studentVo = (StudentVo) getIntent().getSerializableExtra("data");

		editdata_info_name.setText(studentVo.getStuName());
		try {
			// Stored birthdays are yyyyMMdd and shown as yyyy/MM/dd; for example "20150307"
			// becomes "2015/03/07". titleBtnRight strips the slashes out again.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// A missing birth is parsed as an empty string, which fails and falls through to the
			// catch.
			Date birthDay = sdf.parse(studentVo.getBirth() == null ? ""
					: studentVo.getBirth());
			sdf = new SimpleDateFormat("yyyy/MM/dd");
			editdata_info_birthday.setText(sdf.format(birthDay));
		} catch (ParseException e) {
			e.printStackTrace();
			// A value that does not parse is shown exactly as stored.
			editdata_info_birthday.setText(studentVo.getBirth());
		}

		child_info_data = new ArrayList<Map<String, Object>>();
		// init fills child_info_data before the adapter is built on it, so the list starts with
		// all six rows.
		init();
		adapter_child_info = new MyAdapter(this, child_info_data);
		lstvw_child_info.setAdapter(adapter_child_info);
		businessApi = new NewBusinessApi();
	}

	private void initListener() {
		editdata_layout_birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The birthday text view is handed to the picker, and titleBtnRight reads the
				// birthday only from that view's text.
				new DatePickerLisenerImpl(ChildInfoDetailActvity.this,
						editdata_info_birthday).show();
			}
		});
	}

	@Override
	protected void titleBtnLeft() {
		super.titleBtnLeft();
		// A successful submit also leaves the screen through this method, since onSuccess calls
		// it.
		finish();
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();

		// 提交
		Map<String, String> modifyMap = new HashMap<String, String>();
		// Every row contributes its PARAM key and current text, and a null CONTENT is sent as an
		// empty string. Only the six keys below are also copied onto studentVo.
		for (Map<String, Object> cm : child_info_data) {
			String param = String.valueOf(cm.get(PARAM));
			String content = cm.get(CONTENT) == null ? "" : String
					.valueOf(cm.get(CONTENT));
			modifyMap.put(param, content);

			if ("sheight".equals(param)) {
				studentVo.setHeight(content);
			} else if ("sweight".equals(param)) {
				studentVo.setWeight(content);
			} else if ("interests".equals(param)) {
				studentVo.setInterests(content);
			} else if ("sqq".equals(param)) {
				studentVo.setQq(content);
			} else if ("sphone".equals(param)) {
				studentVo.setPhone(content);
			} else if ("saddr".equals(param)) {
				studentVo.setAddr(content);
			}
		}

		// Removing the slashes restores the stored form; for example "2015/03/07" becomes
		// "20150307". Text that was never reformatted is sent as it is.
		String birth = editdata_info_birthday.getText().toString()
				.replace("/", "");
		// studentVo is changed here, before the server answers, so it holds the new values even if
		// the request fails.
		studentVo.setBirth(birth);

		modifyMap.put("sbirth", birth);
		// Picture URL and name cannot be edited on this screen, but they are sent unchanged with
		// the other fields.
		modifyMap.put("surl", studentVo.getPicUrl());
		modifyMap.put("sname", studentVo.getStuName());

		businessApi.editStudent(getUserInfoVo().getUid(), studentVo.getSid(),
				modifyMap, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在提交数据");
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().dismiss();
						Logger.i(TAG, t);
						// ErrorCode.getData reduces the raw reply. An empty result is treated as a
						// busy network, "1" as success, and anything else as a rejected change.
						t = ErrorCode.getData(getBaseContext(), t);
						if (TextUtils.isEmpty(t)) {
							Toast.makeText(ctx, "网络繁忙，稍后重试!",
									Toast.LENGTH_LONG).show();
						} else if ("1".equals(t)) {
							Intent it = new Intent();
							it.putExtra("data", studentVo);
							// The caller gets the updated studentVo under "data" with RESULT_OK.
							setResult(RESULT_OK, it);
							titleBtnLeft();
							Toast.makeText(ctx, "修改成功!", Toast.LENGTH_LONG)
									.show();
						} else {
							Toast.makeText(ctx, "修改失败!", Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Logger.i(TAG, strMsg);
						// On failure only the wait dialog is closed: no message is shown and the
						// screen stays open.
						getWaitDialog().dismiss();
					}
				});
	}

	/**
	 * Builds the six editable rows in display order. The LEN values cap input at 4, 2, 30, 11, 11
	 * and 30 characters, and the PARAM names are the keys sent to editStudent and matched in
	 * titleBtnRight.
	 */
	private void init() {
		// 1身高
		addMap("身高：", studentVo.getHeight(),
				InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_SIGNED
						| InputType.TYPE_NUMBER_FLAG_DECIMAL, "sheight", "", 4);
		// 2体重
		addMap("体重：", studentVo.getWeight(),
				InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_SIGNED
						| InputType.TYPE_NUMBER_FLAG_DECIMAL, "sweight", "", 2);
		// 3兴趣
		addMap("兴趣爱好：", studentVo.getInterests(),
				InputType.TYPE_CLASS_TEXT, "interests", "", 30);
		// 4QQ
		addMap("QQ：", studentVo.getQq(), InputType.TYPE_CLASS_NUMBER, "sqq", "",
				11);
		// 5联系电话
		addMap("联系方式：", studentVo.getPhone(), InputType.TYPE_CLASS_PHONE,
				"sphone", "", 11);
		// 6地址
		addMap("家庭地址：", studentVo.getAddr(), InputType.TYPE_CLASS_TEXT,
				"saddr", "", 30);
	}

	/**
	 * @param len
	 *            ，如果len <=0 则无限制，否则必须大于0
	 */
	private void addMap(String title, String content, int inputType,
			String param, String hint, int len) {
		// Each call appends one row, so the order of calls is the order of rows in the list.
		Map<String, Object> m = new HashMap<String, Object>();
		m.put(TITLE, title);
		m.put(CONTENT, content);
		m.put(INPUTTYPE, inputType);
		m.put(PARAM, param);
		m.put(HINT, hint);
		m.put(LEN, len);
		child_info_data.add(m);
	}

	class MyAdapter extends BaseAdapter {
		private List<Map<String, Object>> data;
		private LayoutInflater inflater;

		public MyAdapter(Context ctx, List<Map<String, Object>> data) {
			this.inflater = LayoutInflater.from(ctx);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are located by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.child_info_detail_item,
						parent, false);
				vh = new ViewHoder();
				vh.txtvw_title = (TextView) convertView
						.findViewById(R.id.txtvw_title);
				vh.edtxt_content = (EditText) convertView
						.findViewById(R.id.edtxt_content);

				convertView.setTag(vh);

			} else {
				vh = (ViewHoder) convertView.getTag();
			}

			// The position is stored on the EditText before setText, so any watcher already on
			// this recycled view writes into the row now being shown, not the row it was first
			// bound to.
			vh.edtxt_content.setTag(position);

			Map<String, Object> m = getItem(position);
			int inputType = (Integer) m.get(INPUTTYPE);
			String title = (String) m.get(TITLE);
			String content = (String) m.get(CONTENT);
			String hint = (String) m.get(HINT);
			int len = (Integer) m.get(LEN);
			// A length of 0 or less leaves the filters untouched, as addMap's rule allows.
			if (len > 0) {
				InputFilter[] filter = { new InputFilter.LengthFilter(len) };
				vh.edtxt_content.setFilters(filter);
			}

			// An empty hint leaves the view's current hint as it is.
			if (!"".equals(hint)) {
				vh.edtxt_content.setHint(hint);
			}
			vh.edtxt_content.setInputType(inputType);
			vh.txtvw_title.setText(title);
			vh.edtxt_content.setText(content);
			// A new watcher is added on every bind. It finds its row through the EditText's tag
			// rather than a fixed position.
			vh.edtxt_content.addTextChangedListener(new ContentTextWatcher(
					vh.edtxt_content));

			return convertView;
		}

		class ViewHoder {
			TextView txtvw_title;
			EditText edtxt_content;
		}

		class ContentTextWatcher implements TextWatcher {
			private EditText edtxt;

			public ContentTextWatcher(EditText edtxt) {
				this.edtxt = edtxt;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The tag is read at edit time, so the write goes to whichever row the view
				// currently shows. A missing or out-of-range tag is ignored.
				Integer pos = (Integer) edtxt.getTag();
				int len = getCount();
				if (pos != null && pos >= 0 && pos < len) {
					Map<String, Object> oMap = getItem(pos);
					// Writing into the shared map is what makes the edit visible to titleBtnRight.
					oMap.put(CONTENT, s.toString());
				}
			}
		}
	}
}
