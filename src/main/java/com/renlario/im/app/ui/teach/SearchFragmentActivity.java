/*
 * Hosts the search screen: it reads the launch extras and the current user, wires the title-bar
 * cancel button, and places a SearchFragment in content_fragment with the same extras as its
 * arguments. In onCreate, the layout must be set first, because the fragment looks up title_search
 * and title_right in this activity. initData must then fill the fields before setDefaultFragment
 * copies them into the bundle.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.MyApplication;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.HotKeyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.TaskVo;
import com.renlario.im.vo.UserInfoVo;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @Description: 搜索
 */
public class SearchFragmentActivity extends FragmentActivity implements
		View.OnClickListener {
	private String TAG = "SearchActivity";
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private List<HotKeyVo> searchHis;
	@ViewInject(id = R.id.title_search)
	private EditText editSearch;
	private FragmentTransaction transaction;
	private  FragmentManager fm ;
	public SearchFragment searchfragment;
	private List<HotKeyVo> hotKeyList;
	@ViewInject(id = R.id.title_right)
	private TextView btnCancle;
	private ClassVo classVo;
	private StudentVo studentVo;
	private int platform = 1;
	private int tag = 1;
	private int type = 0;// 搜索分类（0：绘本，1：歌曲，2：绘本+歌曲）
	private String stuId;
	private TaskVo taskVo;
	private String userId;
	private TagAdapter<HotKeyVo> tagAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sercher_layout_new);
		initData();
		addListener();
		setDefaultFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press (repeat count 0) finishes the activity at once, so results
		// fragments that SearchFragment pushed onto the back stack are not popped one by one.
		boolean bool = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			bool = true;
		} else {
			// Every other key, and repeated Back events, get the default handling.
			bool = super.onKeyDown(keyCode, event);
		}

		return bool;
	}
	@SuppressLint("NewApi")
	private void setDefaultFragment() {
		fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();
		searchfragment= new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("platform", platform);
		bundle.putInt("tag", tag);
		bundle.putInt("type", type);
		bundle.putString("stuId", stuId);
		bundle.putSerializable("taskVo", taskVo);
		bundle.putSerializable("studentVo", studentVo);
		bundle.putSerializable("classVo", classVo);
		searchfragment.setArguments(bundle);
		// This replace is not added to the back stack, so the search page is the base of the
		// content area.
		transaction.replace(R.id.content_fragment,searchfragment);
		transaction.commit();
	}

	private void initData() {
		btnCancle = (TextView) findViewById(R.id.title_right);
		editSearch = (EditText) findViewById(R.id.title_search);

		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getEcode();
		searchHis = userInfoVo.getHotKeyList();
		// The launching intent must carry extras. Missing keys default to platform 1, tag 1 and
		// type 2, the same defaults SearchFragment uses.
		Bundle bundle = getIntent().getExtras();
		platform = bundle.getInt("platform", 1);
		tag = bundle.getInt("tag", 1);
		type = bundle.getInt("type", 2);
		stuId = bundle.getString("stuId");
		taskVo = (TaskVo) bundle.getSerializable("taskVo");
		studentVo = (StudentVo) bundle.getSerializable("studentVo");
		classVo = (ClassVo) bundle.getSerializable("classVo");

	}

	private void addListener() {
		
		btnCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			finish();
			break;
		case R.id.clear_history:
			userInfoVo.setHotKeyList(null);
			tagAdapter.removeAll();
			break;
		default:
			break;
		}
	}
}
