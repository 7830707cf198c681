/*
 * Lists the current user's groups from the local FinalDb, pairing each with its conference
 * SessionList, and asks ChatService to refresh group data. isUpdate gates all interaction:
 * actionUpdateGroup clears it, and an intent.action.ACTION_REFRESH_GROUP broadcast sets it from
 * its extra and reloads the list. Until then, taps, long presses and the add button only show a
 * toast. The receiver is registered in onResume and unregistered in onPause, so broadcasts are
 * handled only between those calls.
 */
package com.renlario.im.app.ui.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvalio.widget.DissvlveGroupDialog;
import com.renlario.im.R;
import com.renlario.im.app.receiver.ReceiverType;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.vo.GroupSessionVo;
import com.renlario.im.service.ChatService;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.GroupVo;
import com.renlario.im.vo.SessionList;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类表示群组页面显示所有的群
 */
public class GroupActivity extends BaseActivity {
	private static final String TAG="GroupActivity";
	
	private ListView lstvw_group; //群组列表
	private GroupSessionAdapter adapter_group; 
	private MyBroadcastReceiver receiver; 
	
	/**
	 * Starts false, is set only from the refresh broadcast's extra, and is reset to false by every
	 * actionUpdateGroup call.
	 */
	private boolean isUpdate; // 用于标识 页面是否更新完毕
	private DissvlveGroupDialog dialog; // 解散群的页面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		lstvw_group=(ListView) findViewById(R.id.lstvw_group);
		setTitleLeftBackgound(R.drawable.title_back);
		setTitleRightBackgound(R.drawable.title_add);
		setTitleContent("我的群组");
		
		receiver = new MyBroadcastReceiver();
		
		adapter_group = new GroupSessionAdapter(GroupActivity.this);
		lstvw_group.setAdapter(adapter_group);
		
		lstvw_group.setOnItemClickListener(itemClickListener);
		lstvw_group.setOnItemLongClickListener(itemLongClickListener);
		
		dialog = new DissvlveGroupDialog(GroupActivity.this).setOnDissvlveGroupListener(new DissvlveGroupDialog.DissvlveGroupListener() {
			
			@Override
			public void onSuccee(int postion) {
				// The position is the one captured at long-press time, so the removed row is the
				// one at that index when the dialog reports success.
				adapter_group.remove(postion);
				adapter_group.notifyDataSetChanged();
			}
		});
		
		// Shows the cached local groups right away, then requests a server refresh that will set
		// isUpdate when its broadcast arrives.
		getHistory(); // 查看列表
		actionUpdateGroup(); // 请求刷新群主状态
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterReceiver in onPause, so the same receiver instance is registered
		// again on each resume.
		registerReceiver();
		// Reloads only if the last refresh has finished; otherwise the reload waits for the
		// refresh broadcast.
		updateGroupList(); // 查看群组列表
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		if(!isUpdate){
			showToast("正在刷新列表，请稍候！");
		}else{
		    Intent intent = new Intent(this, group_add.class);
	    	// The same request code is checked in onActivityResult.
	    	startActivityForResult(intent, ReceiverType.GROUP_ADD);
		}
	}
	
	@Override 
	public void updateGroupList() {
		if(isUpdate){
			getHistory();	
		}
	}
	
	/**
	 * 刷新群列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful return from group_add starts a new server refresh rather than a local
		// reload; the list reloads when that refresh's broadcast arrives.
		if(requestCode==ReceiverType.GROUP_ADD && resultCode==RESULT_OK){
			actionUpdateGroup();
		}else{
		    super.onActivityResult(requestCode, resultCode, data);
		}
	}

	
	/**
	 * 进入群详情
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Logger.i(TAG, "刷新群主状态 "+isUpdate);
			if(isUpdate){
				GroupVo group = adapter_group.getItem(position).getGroupVo();
				Intent intent = new Intent(GroupActivity.this, group_main.class);
		    	intent.putExtra("RoomName", group.getGroupname());
		    	intent.putExtra("role", group.getRole());
		    	startActivity(intent);
			}else{
				showToast("正在刷新列表，请稍候！");
			}
			
		}
	};
	/**
	 * 解散或退出群
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			Logger.i(TAG, "刷新群主状态 "+isUpdate);
			if(isUpdate){
				GroupVo group = adapter_group.getItem(position).getGroupVo();
				// Role "1" gets the dissolve-group item and any other role gets leave-group; a
				// null role would throw here.
				if (group.getRole().equals("1")) {
					dialog.setItems(new String[]{"解散群组"});
				}else{
					dialog.setItems(new String[]{"退出群组"});
				}
				dialog.show(group, position);
			}else{
				showToast("正在刷新列表，请稍候！");
			}
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};
	
	/**
	 * 获得本地群信息
	 */
	private void getHistory() {
		List<GroupVo> groups = new ArrayList<GroupVo>();
		// 找出对应关系列表
		List<GroupVo> list = getFinalDb().findAllByWhere(GroupVo.class, String.format(" uid='%s'", getUserInfoVo().getUid()));
		if(list != null && list.size()>0){
			groups.addAll(list);
		}
		// Clears the adapter before refilling so that repeated reloads do not duplicate rows.
		adapter_group.removeAll();
		// 转换为 Group对象
		if(groups.size() >0 ){
			List<GroupSessionVo> array = new ArrayList<GroupSessionVo>(groups.size());
			for(GroupVo group:list){
				// 转义群名中的单引号
				String sql = String.format(" fuid='%s@conference'", String.valueOf(group.getGroupname()).replace("'", "''"));
				GroupSessionVo vo = new GroupSessionVo();
				vo.setGroupVo(group);
				List<SessionList> list2 = getFinalDb().findAllByWhere(SessionList.class, sql);
				if(list2 !=null && list2.size()>0){
					vo.setSessionList(list2.get(0));
				}else{
					// When no session row exists yet, one is created and saved, so later loads
					// find it and every row carries a non-null SessionList.
					SessionList sessionList = new SessionList();
					sessionList.setFuid(String.format("%s@conference", group.getGroupname()));
					// SessionList 和 GroupVo 建立关联
					getFinalDb().save(sessionList);
					vo.setSessionList(sessionList);
				}
				array.add(vo);
			}
			adapter_group.addAll(array);
			adapter_group.notifyDataSetChanged();
		}
		
	}
	/** 
	 * 弹出活动
	 */
	@Override
	protected void titleBtnLeft() {
		onBackPressed();
	}
	
	/**
	 * 注册广播
	 */
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
	    filter.addAction("intent.action.ACTION_REFRESH_GROUP");
	    filter.addAction("ACTION_GROUP_NEWS_MESSAGE");
	    registerReceiver(receiver, filter);
	}
	
	/**
	 * 请求刷新群组列表
	 */
	private void actionUpdateGroup() {
		// Cleared before the service call so the list stays locked until the refresh broadcast
		// reports completion.
		isUpdate = false;
		ChatService.ActionUpdateGroup(this);
	}
	// 广播接收器        
	class MyBroadcastReceiver extends BroadcastReceiver{		
		@Override		
		public void onReceive(Context context, Intent intent){
			Logger.d("Session:",intent.getAction());
			String action = intent.getAction();
			if("intent.action.ACTION_REFRESH_GROUP".equals(action)){
				// A missing extra reads as false, which keeps interaction locked.
				isUpdate = intent.getBooleanExtra("extra_group_update", false);
				updateGroupList();
			}else if ("ACTION_GROUP_NEWS_MESSAGE".equals(intent.getAction())) {
				// 刷新
				SessionList session = (SessionList)intent.getSerializableExtra("extras_session");
				// Updates the matching row's session in place, then sends
				// intent.action.ACTION_REFRESH_SESSION.
				adapter_group.updateGroupSession(session);
				// 发广播刷新未读  行数
				Intent in = new Intent("intent.action.ACTION_REFRESH_SESSION");
				sendBroadcast(in);
			}	
		}
	}
}
