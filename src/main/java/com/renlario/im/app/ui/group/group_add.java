package com.renlario.im.app.ui.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renlario.im.R;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;

import net.tsz.afinal.http.AjaxParams;

/**
 * Makes a group (name and description) on the group server with the user as its owner; answers
 * RESULT_OK to GroupActivity, which then asks the chat service for the new group list.
 */
public class group_add extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_add);
		baseInit();
		setBtnBack();
		setTitleContent("创建群组");
		findViewById(R.id.group_add_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = ((EditText) findViewById(R.id.group_add_name)).getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					showToast("请输入群名称");
					return;
				}
				AjaxParams params = new AjaxParams();
				params.put("username", getUserInfoVo().getUid());
				params.put("groupname", name);
				params.put("groupdes", ((EditText) findViewById(R.id.group_add_des)).getText().toString());
				getFinalHttp().post("http://www.edu-server.example:6091/chatting/group/addgroup.php", params, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if ("1".equals(t == null ? null : t.trim())) {
							setResult(RESULT_OK);
							finish();
						} else {
							showToast("创建群组失败");
						}
					}
				});
			}
		});
	}
}
