/*
 * Provides the picture book and song search page, drawn inside a host activity whose title bar
 * holds the search box and cancel button. initData reads the fragment arguments and the user's
 * stored history, sets the search hint and asks the server for hot keys. addListener then binds
 * the history tags, the clear and cancel clicks and the keyboard search action. A submitted query
 * or a tapped tag goes to searchForResult, which swaps the shared content container for a result
 * list chosen by tag and pushes the swap onto the back stack. The history list is read from, and
 * written back to, the user info held by MyApplication.
 */
package com.renlario.im.ui.teach.picbook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.FileTool;
import com.torvalio.common.NetworkUtils;
import com.torvalio.widget.flowlayout.FlowLayout;
import com.torvalio.widget.flowlayout.TagAdapter;
import com.torvalio.widget.flowlayout.TagFlowLayout;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.teach.song.MySongListFragment;
import com.renlario.im.ui.teach.song.SongListFragment;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.HotKeyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.picbook.TaskVo;

import java.util.List;
import java.util.Set;

public class SearchFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "PicBookSearchActivity";
	private MyApplication application;
	private EditText editSearch;
	private List<HotKeyVo> searchHis;// 历史搜索

	private UserInfoVo userInfoVo;
	private TextView btnCancle;// 取消按钮
	private String userId;

	private View view;
	private Activity activity;
	private TagFlowLayout mFlowLayout;// 历史搜索
	private int platform = 1;// 转跳区分
	private TextView clearHis;// 清空搜索历史
	private LayoutInflater mInflater;
	private TagAdapter<HotKeyVo> tagAdapter;// 历史搜索

	/**
	 * Chooses the result screen in searchForResult: 1 MyPicBookListFragment, 0
	 * PicBookListFragment, -1 RecommendBookListFragment, 5 SongListFragment, 6 MySongListFragment;
	 * any other value makes a search do nothing.
	 */
	private int tag=1;// 决定搜索结果显示在哪个列表
	private int type=0;// 0：绘本  2：绘本和歌曲  其他：歌曲
	private String stuId;
	private String clsId;
	private String sid;
	private TaskVo taskVo;	
	private StudentVo studentVo;
	private ClassVo classVo;
	private List<HotKeyVo> hotKeyList;
	private TagFlowLayout hotKeyFlowLayout;// 热门搜索
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.search_fragment_layout, container, false);
		initData();
		addListener();
		return view;
	}

	private void initData() {
		activity = getActivity();
		mFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);
		hotKeyFlowLayout = (TagFlowLayout) view.findViewById(R.id.hotkey_flowlayout);
		clearHis = (TextView) view.findViewById(R.id.clear_history);
		// The search box and cancel button are looked up in the activity, not in this fragment's
		// view, so the host layout must contain title_right and title_search.
		btnCancle = (TextView) activity.findViewById(R.id.title_right);
		editSearch = (EditText) activity.findViewById(R.id.title_search);
		application = (MyApplication) getActivity().getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getUserId();

		searchHis = userInfoVo.getHotKeyList();
		
		tagAdapter = new TagAdapter<HotKeyVo>(searchHis) {

			@Override
			public View getView(FlowLayout parent, int position, HotKeyVo hotKey) {

				// mInflater is assigned in addListener before setAdapter asks for any views, so it
				// is ready when history tags are built.
				TextView tv = (TextView) mInflater.inflate(R.layout.tv, mFlowLayout, false);
				tv.setText(hotKey.getHotKey());
				return tv;
			}
		};
		platform = getArguments().getInt("platform", 1);
		tag=getArguments().getInt("tag",1);
		// The argument default is 2, so the field's initial 0 only holds until this line runs.
		type=getArguments().getInt("type",2);
		stuId=getArguments().getString("stuId");
		sid=getArguments().getString("sid");
		clsId=getArguments().getString("clsId");
		taskVo=(TaskVo) getArguments().getSerializable("taskVo");
		studentVo=(StudentVo)getArguments().getSerializable("studentVo");
		classVo=(ClassVo) getArguments().getSerializable("classVo");
		if(type==0){
			editSearch.setHint("绘本");
		}else if(type==2){
			editSearch.setHint("绘本、歌曲");
		}else{
			editSearch.setHint("歌曲");
		}
		// Runs last so that type, which decides the hot key request, is already read from the
		// arguments.
		getHotKey();

	}

	private void addListener() {
		// Must be set before setAdapter below, because the history adapter's getView inflates with
		// it.
		mInflater = LayoutInflater.from(activity);
		mFlowLayout.setSelected(false);
		mFlowLayout.setAdapter(tagAdapter);

		mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				// Searches the tapped history entry directly without adding it to the history
				// again; returning false leaves the click unconsumed.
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
		// 搜索绘本
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled. The typed text is appended as a
				// new HotKeyVo even when it is empty or already listed, stored back on the user
				// info, and the history tags are redrawn before the search runs. Returning false
				// lets the editor apply its default handling as well.
				switch (actionId) {
					case EditorInfo.IME_ACTION_SEARCH:
						String value = v.getText().toString();
						searchHis.add(new HotKeyVo(value,1));
						userInfoVo.setHotKeyList(searchHis);

						tagAdapter.notifyDataChanged();

						searchForResult(value);
						break;
				}

				return false;
			}
		});

	}

	/**
	 * Each branch builds a fresh argument bundle and replaces content_fragment, and addToBackStack
	 * keeps the search page under the results. For example, tag 0 with searchVal "cat" opens
	 * PicBookListFragment with platform, type, "cat", sid and clsId.
	 */
	private void searchForResult(String searchVal) {
		
		if(tag==1){
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment fragment = MyPicBookListFragment.getFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("platform", platform);
			bundle.putInt("type", type);
			bundle.putString("searchVal", searchVal);
			bundle.putString("sid", sid);
			bundle.putString("clsId", clsId);
			fragment.setArguments(bundle);
			transaction.addToBackStack(null);
			transaction.replace(R.id.content_fragment, fragment);
			transaction.commit();
		}else if(tag==0){
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment fragment = PicBookListFragment.getFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("platform", platform);
			bundle.putInt("type", type);
			bundle.putString("searchVal", searchVal);
			bundle.putString("sid", sid);
			bundle.putString("clsId", clsId);
			fragment.setArguments(bundle);
			transaction.addToBackStack(null);
			transaction.replace(R.id.content_fragment, fragment);
			transaction.commit();
		}else if(tag==-1){
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment fragment = RecommendBookListFragment.getFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("platform", platform);
		
			bundle.putInt("type", type);
			bundle.putString("searchVal", searchVal);
			
			bundle.putString("sid", sid);
			bundle.putString("clsId", clsId);
			fragment.setArguments(bundle);
			transaction.addToBackStack(null);
			transaction.replace(R.id.content_fragment, fragment);
			transaction.commit();
		}else if(tag==5){
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment fragment = SongListFragment.getFragment();
		
			Bundle bundle = new Bundle();
			bundle.putInt("platform", platform);
		
			bundle.putInt("type", type);
			bundle.putString("searchVal", searchVal);
		
			fragment.setArguments(bundle);
			transaction.addToBackStack(null);
			transaction.replace(R.id.content_fragment, fragment);
			transaction.commit();
		}else if(tag==6){
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment fragment = MySongListFragment.getFragment();

			Bundle bundle = new Bundle();
			bundle.putInt("platform", platform);
			bundle.putInt("tag", tag);
			bundle.putInt("type", type);
			bundle.putString("searchVal", searchVal);

			fragment.setArguments(bundle);
			transaction.addToBackStack(null);
			transaction.replace(R.id.content_fragment, fragment);
			transaction.commit();
		}
	}
	/**
	 * Hot keys are requested only when the network is reachable and external storage is mounted
	 * and available; otherwise the hot key area stays empty. isFindSong is empty for type 2 and
	 * the decimal type otherwise, so type 0 sends "0" and type 1 sends "1".
	 */
	public void getHotKey() {
		if (NetworkUtils.isnetWorkAvilable(activity)) {
			if (FileTool.isMounted() && FileTool.isSDCardAvailable()) {
				PaintApi api = new PaintApi();
				String isFindSong="";
				if(this.type!=2){
					isFindSong +=this.type;
				}

				api.getHotKeyAction(activity, userId, isFindSong, new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String objectData = ErrorCode.getObjectData(t);
						// An empty payload returns early and leaves the hot key tags without an
						// adapter.
						if (TextUtils.isEmpty(objectData)) {
							return;
						}
						// Kept in a field because the tag click handler below looks up the tapped
						// entry by position in this list.
						hotKeyList = JSON.parseArray(objectData, HotKeyVo.class);
						hotKeyFlowLayout.setSelected(false);
						hotKeyFlowLayout.setAdapter(new TagAdapter<HotKeyVo>(hotKeyList) {
							@Override
							public View getView(FlowLayout parent, int position, HotKeyVo hotKey) {
								TextView tv = (TextView) mInflater.inflate(R.layout.tv, hotKeyFlowLayout, false);
								tv.setText(hotKey.getHotKey());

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

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}

				});
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.clear_history:
				// Drops the stored history on the user info and empties the shown tags; the next
				// search writes searchHis back through setHotKeyList.
				userInfoVo.setHotKeyList(null);
				tagAdapter.removeAll();
				break;
			case R.id.title_right:
				// This listener replaces the one the activity set on the same button, and it also
				// closes the whole host activity.
				activity.finish();
				break;
		default:
			break;
		}
	}

}
