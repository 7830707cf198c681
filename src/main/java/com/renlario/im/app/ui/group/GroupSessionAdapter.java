/*
 * Backs the group list with an in-memory list of GroupSessionVo, showing each group's name,
 * description and unread count. addAll, remove and removeAll leave notifying to the caller, while
 * updateGroupSession notifies itself. Incoming sessions are matched to rows by the part of their
 * fuid before the @, compared with the group name.
 */
package com.renlario.im.app.ui.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.vo.GroupSessionVo;
import com.torvalio.common.PromptUtil;
import com.renlario.im.vo.SessionList;

import java.util.ArrayList;
import java.util.List;

public class GroupSessionAdapter extends BaseAdapter {
	private List<GroupSessionVo> groupSessionVos;
	private LayoutInflater inflater = null;
	
	public GroupSessionAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		groupSessionVos = new ArrayList<GroupSessionVo>();
	}

	@Override
	public int getCount() {
		return groupSessionVos.size();
	}

	@Override
	public GroupSessionVo getItem(int position) {
		return groupSessionVos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a remove.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		
		// Inflates and caches child views only for new rows; recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_roomlist_item, parent, false);
			holder = new ViewHolder();
			
			holder.avatar_iv = (ImageView) convertView.findViewById( R.id.group_grouplist_avatar_iv);
			holder.tipcnt_tv = (TextView) convertView.findViewById( R.id.group_grouplist_tipcnt_tv);
			holder.nickname_tv = (TextView) convertView.findViewById( R.id.group_grouplist_nickname_tv);
			holder.update_time_tv = (TextView) convertView.findViewById( R.id.group_grouplist_update_time_tv);
			holder.last_msg_tv = (TextView) convertView.findViewById( R.id.group_grouplist_msg_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.nickname_tv.setText(getItem(position).getGroupVo().getGroupname());
		holder.last_msg_tv.setText(getItem(position).getGroupVo().getGroupdes());
		
		// Needs a non-null SessionList on the item, which GroupActivity.getHistory sets on every
		// item it adds.
		PromptUtil.onPrompt(holder.tipcnt_tv, getItem(position).getSessionList().getNotReadNum());
		
		return convertView;
	}
	
	/**
	 * 添加
	 */
	public void addAll(List<GroupSessionVo> list){
		groupSessionVos.addAll(list);
	}
	
	/**
	 * 移除
	 */
	public GroupSessionVo remove(int pos){
	  return groupSessionVos.remove(pos);
	}
	
   /**
    * 清空
    */
	public void removeAll(){
        groupSessionVos.clear();
	}

	/**
	 * 更新会话
	 */
	public void updateGroupSession(SessionList sessionnew) {
		// For example, team@conference yields team; a fuid without @ is used whole, and a null
		// fuid throws.
		String groupname = sessionnew.getFuid().split("@")[0]; 
		int pos = findIndex(groupname);
		// 更新对应群的会话
		if(pos != -1){
			SessionList session = getItem(pos).getSessionList();
			session.setCreateTime(sessionnew.getCreateTime());
			session.setLastContent(sessionnew.getLastContent());
			session.setNotReadNum(sessionnew.getNotReadNum());
			session.setUpdateTime(sessionnew.getUpdateTime());
			// Fields are copied into the existing SessionList rather than swapping the object, so
			// the item keeps the same instance.
			session.setId(sessionnew.getId());
			session.setFuid(sessionnew.getFuid());
		}
		notifyDataSetChanged();
	}
	
	private int findIndex(String uid){
		int index=-1;
		// A linear scan in which the first exact group-name match wins, returning -1 when there is
		// none.
		synchronized (groupSessionVos) {
			int len = groupSessionVos.size();
			for(int i=0; i<len; i++ ){
				GroupSessionVo vo = getItem(i);
				if(uid.equals(vo.getGroupVo().getGroupname())){
					index= i;
					break;
				}
			}			
		}
		return index;
	}
	
	/**
	 * Caches a row's child views so that getView avoids repeated findViewById calls.
	 */
	private class ViewHolder {
		ImageView avatar_iv;
		TextView nickname_tv,last_msg_tv,update_time_tv, tipcnt_tv;   
	}
}
