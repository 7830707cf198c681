/*
 * Lists nearby people. On creation it asks the backend once for users near the current uid and
 * school id, and appends the returned customers to a search-style adapter that also handles taps
 * on its rows.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.adapter.AddFriendSearchAdapter;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.vo.CustomerVo;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 附近的人: the people the backend's location action finds near the user's school; tapping one
 * opens a chat, as in the number search.
 */
public class LocationActivity extends BaseActivity {
	@ViewInject(id = R.id.lstvw_location)
	private ListView lstvw_location;
	private AddFriendSearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		baseInit();
	}

	@Override
	protected void initTitle() {
		setTitleContent("附近的人");
		setBtnBack();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		adapter = new AddFriendSearchAdapter(this);
		lstvw_location.setAdapter(adapter);
		// The adapter doubles as the click listener, so a tap is resolved against the same list it
		// displays.
		lstvw_location.setOnItemClickListener(adapter);
		new BusinessApi().locationAction(getUserInfoVo().getUid(), getUserInfoVo().getSchoolId(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				// Only a non-null result is parsed as a JSON array of CustomerVo and appended, so
				// a reply with no payload leaves the list unchanged.
				String data = ErrorCode.getData(getBaseContext(), t);
				if (data != null) adapter.addList(JSON.parseArray(data, CustomerVo.class));
			}
		});
	}
}
