/*
 * Shows a search page inside the host activity's content area, using the activity's title-bar
 * search box and cancel button. The user's search history and hot keywords fetched from the server
 * appear as tag chips, and a chip tap or a keyboard search opens a results fragment. Launch
 * arguments are read in initData; tag picks which results fragment replaces this one, and the
 * other values are passed on in its arguments. initData must run before addListener, which
 * attaches the adapters and listeners to the views that initData looks up.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.common.Logger;
import com.renlario.im.R;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.ClassShowFragment;
import com.renlario.im.app.ui.HomeWorkFragment;
import com.renlario.im.app.ui.TeachingTaskFragment;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.HotKeyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.TaskVo;
import com.renlario.im.vo.UserInfoVo;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;
import java.util.Set;

/**
 * @Description: 搜索
 */
@SuppressLint("NewApi")
public class SearchFragment extends Fragment implements View.OnClickListener {
	private View view;
	private TextView btnCancle;
	private EditText editSearch;
	private Activity activity;
	private String TAG = "SearchActivity";
	private MyApplication application;
	private UserInfoVo userInfoVo;
	/**
	 * History entries read from the user record; after each keyboard search the list is written
	 * back with setHotKeyList.
	 */
	private List<HotKeyVo> searchHis;
	/**
	 * Latest hot-keyword list parsed from the server; chip taps index into it, so it must stay the
	 * list the hot-key adapter was built on.
	 */
	private List<HotKeyVo> hotKeyList;
	private TextView clearHis;
	private TagFlowLayout mFlowLayout;
	private TagFlowLayout hotKeyFlowLayout;
	private LayoutInflater mInflater;
	private TagAdapter<HotKeyVo> tagAdapter;
	private ClassVo classVo;
	private StudentVo studentVo;
	private int platform = 1;
	/**
	 * Selects the results fragment in searchForResult: 0 PicBookList, 1 MyPicBookList, 2 teaching
	 * task, 3 homework, 4 class show, 5 SongList, 6 MySongList; any other value does nothing on
	 * search.
	 */
	private int tag = 1;
	private int type = 0;// 搜索分类（0：绘本，1：歌曲，2：绘本+歌曲）
	private String stuId;
	private TaskVo taskVo;
	private String userId;
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.search_fragment_layout, container, false);
		initData();
		addListener();
		return view;
	}

	@SuppressLint("NewApi")
	private void initData() {
		activity = getActivity();
		mFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);
		hotKeyFlowLayout = (TagFlowLayout) view.findViewById(R.id.hotkey_flowlayout);
		clearHis = (TextView) view.findViewById(R.id.clear_history);
		// These two views are looked up in the activity's layout, not the fragment's, so the host
		// must have set a content view containing title_right and title_search before this runs.
		btnCancle = (TextView) activity.findViewById(R.id.title_right);
		editSearch = (EditText) activity.findViewById(R.id.title_search);

		application = (MyApplication) getActivity().getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getEcode();
		searchHis = userInfoVo.getHotKeyList();
		// Chip views are built with mInflater, which is only assigned in addListener, so this
		// adapter must not be attached before that assignment.
		tagAdapter = new TagAdapter<HotKeyVo>(searchHis) {
			@Override
			public View getView(FlowLayout parent, int position, HotKeyVo s) {
				TextView tv = (TextView) mInflater.inflate(R.layout.tv, mFlowLayout, false);
				tv.setText(s.getHotKey());
				return tv;
			}
		};
		// getArguments() must be non-null. Missing keys fall back to platform 1, tag 1 and type 2,
		// so type defaults to both books and songs, not to the field's initial 0.
		platform = getArguments().getInt("platform", 1);
		tag = getArguments().getInt("tag", 1);
		type = getArguments().getInt("type", 2);
		stuId = getArguments().getString("stuId");
		taskVo = (TaskVo) getArguments().getSerializable("taskVo");
		studentVo = (StudentVo) getArguments().getSerializable("studentVo");
		classVo = (ClassVo) getArguments().getSerializable("classVo");
		// Any type other than 0 or 2 gets the songs hint.
		if (type == 0) {
	    	editSearch.setHint("绘本");
		} else if (type == 2) {
	    	editSearch.setHint("绘本、歌曲");
		} else {
	    	editSearch.setHint("歌曲");
		}
		// Starts the hot-keyword request; the chips fill in later from its callback.
		getHotKey();
	}

	private void addListener() {
		mInflater = LayoutInflater.from(activity);
		
		mFlowLayout.setSelected(false);
		mFlowLayout.setAdapter(tagAdapter);
		mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				// Position indexes searchHis, the same list the history adapter wraps, so tap
				// positions match the chips.
				searchForResult(searchHis.get(position).getHotKey());
				return false;
			}
		});
		mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
			@Override
			public void onSelected(Set<Integer> selectPosSet) {
			}
		});
		clearHis.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		// 键盘搜索：记入搜索历史并搜索
				editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the IME search action triggers a search; other editor actions fall
						// through.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String search = v.getText().toString();
							// The text is appended even when it is empty or already in the
							// history, so repeated searches add duplicate chips.
							searchHis.add(new HotKeyVo(search, 1));
							userInfoVo.setHotKeyList(searchHis);
							// Redraws the history chips so the new entry shows up before the page
							// is replaced.
							tagAdapter.notifyDataChanged();
							searchForResult(search);
						}
						// Returning false leaves the default editor handling in place.
						return false;
					}

				});
	}
	
	/**
	 * Each branch builds a new results fragment with its own arguments and adds the transaction to
	 * the back stack before replacing content_fragment, so Back returns to this search page. For
	 * example, tag 5 opens SongListFragment with platform, type, searchVal and userId. Tag 6 also
	 * forwards tag, and tag 3 forwards stuId and taskVo instead of platform and type.
	 */
	private void searchForResult(String searchVal) {
		if(tag == 1){
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transactions = fm.beginTransaction(); 
			Fragment  singleCourseFragment =MyPicBookListFragment.getFragment(userInfoVo.getEcode());
			Bundle bundle = new Bundle();
			bundle.putInt("platform", platform);
			bundle.putInt("type", type);
			bundle.putString("searchVal", searchVal);
			bundle.putString("userId", userInfoVo.getEcode());
			singleCourseFragment.setArguments(bundle);
			transactions.addToBackStack(null);
			transactions.replace(R.id.content_fragment, singleCourseFragment);
			transactions.commit();
		} else if(tag == 0){
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transactions = fm.beginTransaction(); 
			Fragment  singleCourseFragment =PicBookListFragment.getFragment(userInfoVo.getEcode());
			Bundle bundle = new Bundle();
			bundle.putInt("platform", platform);
			bundle.putInt("type", type);
			bundle.putString("searchVal", searchVal);
			bundle.putString("userId", userInfoVo.getEcode());
			singleCourseFragment.setArguments(bundle);
			transactions.addToBackStack(null);
			transactions.replace(R.id.content_fragment, singleCourseFragment);
			transactions.commit();
		}else if(tag == 5){
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transactions = fm.beginTransaction(); 
			Fragment  singleCourseFragment =SongListFragment.getFragment(userInfoVo.getEcode());
			Bundle bundle = new Bundle();
			bundle.putInt("platform", platform);
			bundle.putInt("type", type);
			bundle.putString("searchVal", searchVal);
			bundle.putString("userId", userInfoVo.getEcode());
			singleCourseFragment.setArguments(bundle);
			transactions.addToBackStack(null);
			transactions.replace(R.id.content_fragment, singleCourseFragment);
			transactions.commit();
		}else if(tag == 6){
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transactions = fm.beginTransaction(); 
			Fragment  singleCourseFragment =MySongListFragment.getFragment(userInfoVo.getEcode());
			Bundle bundle = new Bundle();
			bundle.putInt("platform", platform);
			bundle.putInt("tag", tag);
			bundle.putInt("type", type);
			bundle.putString("searchVal", searchVal);
			bundle.putString("userId", userInfoVo.getEcode());
			singleCourseFragment.setArguments(bundle);
			transactions.addToBackStack(null);
			transactions.replace(R.id.content_fragment, singleCourseFragment);
			transactions.commit();
		}else if(tag == 2){
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transactions = fm.beginTransaction(); 
			Fragment  singleCourseFragment =
			TeachingTaskFragment.getFragment(userInfoVo.getEcode());
			Bundle bundle = new Bundle();
			// A user whose type is "2" takes the class id and student id from studentVo. Any other
			// user type reads only classVo, so the launcher must supply the object that matches
			// the user type.
			if(userInfoVo.getType().equals("2")){
				bundle.putString("clsId", studentVo.getClsId());
				bundle.putString("stuId", studentVo.getSid());
			} else {
				bundle.putString("clsId", classVo.getClsId());
			}
			bundle.putString("searchVal", searchVal);
			bundle.putString("userId", userInfoVo.getEcode());
			singleCourseFragment.setArguments(bundle);
			transactions.addToBackStack(null);
			transactions.replace(R.id.content_fragment, singleCourseFragment);
			transactions.commit();
		}else if(tag == 3){
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transactions = fm.beginTransaction(); 
			Fragment  singleCourseFragment =HomeWorkFragment.getFragment(userInfoVo.getEcode());
			Bundle bundle = new Bundle();
			bundle.putString("stuId", stuId);
			bundle.putSerializable("taskVo", taskVo);
			bundle.putString("searchVal", searchVal);
			bundle.putString("userId", userInfoVo.getEcode());
			singleCourseFragment.setArguments(bundle);
			transactions.addToBackStack(null);
			transactions.replace(R.id.content_fragment, singleCourseFragment);
			transactions.commit();
		}else if(tag == 4){
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transactions = fm.beginTransaction(); 
			Fragment  singleCourseFragment =ClassShowFragment.getFragment(userInfoVo.getEcode());
			Bundle bundle = new Bundle();
			if(userInfoVo.getType().equals("2")){
				bundle.putString("clsId", studentVo.getClsId());
			} else {
				bundle.putString("clsId", classVo.getClsId());
			}
			bundle.putString("searchVal", searchVal);
			bundle.putString("userId", userInfoVo.getEcode());
			singleCourseFragment.setArguments(bundle);
			transactions.addToBackStack(null);
			transactions.replace(R.id.content_fragment, singleCourseFragment);
			transactions.commit();
		}
	}

	// 获取热门搜索词
	public void getHotKey() {
		// Runs only when the network is connected and storage is mounted and available. Otherwise
		// the hot-keyword area stays empty and nothing retries.
		if (NetworkUtils.isConnected(activity)) {
			if (!FileTool.isMounted()) {
				return;
			}
			if (!FileTool.isSDCardAvailable()) {
				return;
			}
			PaintApi paintApi = new PaintApi();
			// Type 2 sends an empty filter; any other type is sent as its decimal text, for
			// example 1 becomes "1".
			String hotType = type == 2? "" : type+"";
			paintApi.getHotKeyAction(activity, userId, hotType, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					String data = ErrorCode.getData(activity, t);
					Logger.logE(TAG, data);
					// An empty payload leaves the hot-keyword chips and listener unchanged.
					if (!TextUtils.isEmpty(data)) {
						hotKeyList = JSON.parseArray(data, HotKeyVo.class);
						hotKeyFlowLayout.setSelected(false);
						// A new adapter is attached on each successful response, replacing any
						// earlier hot-keyword chips.
						hotKeyFlowLayout.setAdapter(new TagAdapter<HotKeyVo>(hotKeyList) {
							@Override
							public View getView(FlowLayout parent, int position, HotKeyVo s) {
								TextView tv = (TextView) mInflater.inflate(R.layout.tv, hotKeyFlowLayout, false);
								tv.setText(s.getHotKey());
								return tv;
							}
						});
						hotKeyFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
							@Override
							public boolean onTagClick(View view, int position, FlowLayout parent) {
								searchForResult(hotKeyList.get(position).getHotKey());
								return false;
							}
						});
					}
					
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			// Closes the whole host activity rather than just this fragment.
			activity.finish();
			break;
		case R.id.clear_history:
			// Clears the history stored on the user record and empties the history chip adapter.
			userInfoVo.setHotKeyList(null);
			tagAdapter.removeAll();
			break;
		default:
			break;
		}
	}
}
