/*
 * Backs a session search list: each filter call starts a background query that scans local
 * messages for the text, builds one SessionVo per matching chat session and swaps the results into
 * the list, sorted by SessionComparator. Person sessions have an fuid not ending in @conference
 * and carry a CustomerVo; group sessions end in @conference and carry the GroupVo named by the
 * fuid prefix. getView and onItemClick both branch on whether a CustomerVo is present, taking the
 * person path when it is and the group path otherwise. Each new filter call cancels the previous
 * task, so a superseded query does not publish its results.
 */
package com.renlario.im.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.ChatMainActivity;
import com.torvalio.common.EmojiUtil;
import com.renlario.im.app.ui.common.FinalOnloadBitmap;
import com.renlario.im.app.ui.group.group_main;
import com.renlario.im.app.vo.SessionVo;
import com.renlario.im.command.PromptUtil;
import com.renlario.im.command.SessionComparator;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.GroupVo;
import com.renlario.im.vo.SessionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public class SearchSessionAdapter extends SearchAdapter<SessionVo> {
	private BaseActivity activity;
	private LayoutInflater inflater;
	/**
	 * Newest search task, kept so the next filter call can cancel it; a cancelled AsyncTask runs
	 * onCancelled instead of onPostExecute, so its list is dropped.
	 */
	private QueryTask queryTask;
	/**
	 * Backing list for getCount, getItem and getView; every mutator below changes it and then
	 * calls notifyDataSetChanged so the list view redraws.
	 */
	private List<SessionVo> sessionLists;
	private SessionComparator mSessionComparator;
	
	public SearchSessionAdapter(BaseActivity context){
		this.activity = context;
		inflater = LayoutInflater.from(context);
		sessionLists = new ArrayList<SessionVo>();
		mSessionComparator = new SessionComparator();
	}

	@Override
	public int getCount() {
		return sessionLists.size();
	}

	@Override
	public SessionVo getItem(int position) {
		return sessionLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	@Override
	public void filter(CharSequence filter) {
		// cancel(true) also interrupts the worker thread if the older query is still running;
		// filter must be non-null because toString is called on it.
		if(queryTask != null){
			queryTask.cancel(true);
		}
		queryTask = new QueryTask();
		queryTask.execute(filter.toString());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// When checkSdcard reports false the click is ignored and nothing else in this method
		// runs.
		if(!activity.checkSdcard()){return ;}
		SessionList session = getItem(position).getSessionList();
		// Clears the unread badge on the in-memory session before leaving the screen, redrawing
		// only when there was something to clear.
		if(session.getNotReadNum() > 0){
			session.setNotReadNum(0);
			notifyDataSetChanged();
		}
		CustomerVo vo = getItem(position).getCustomerVo();
		// A CustomerVo opens the one-to-one chat; otherwise a GroupVo opens the group screen, and
		// a row with neither does nothing.
		if(vo != null){
			Intent intent = new Intent(activity,ChatMainActivity.class);
			intent.putExtra("data", vo);
			activity.startActivity(intent);
		}else{
			GroupVo groupVo = getItem(position).getGroupVo();
			if(groupVo != null){
			 Intent intent = new Intent(activity, group_main.class);
             intent.putExtra("RoomName", groupVo.getGroupname());
             intent.putExtra("role", groupVo.getRole());
             activity.startActivity(intent);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		SessionVo vo = sessionLists.get(position);
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
		// per inflated row.
		if(convertView != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			convertView = inflater.inflate(R.layout.chat_list_item, viewGroup, false);
			holder = ViewHolder.getViewHolder(convertView);
			convertView.setTag(holder);
		}
		bindViewHolder(holder,vo);
		return convertView;
	}
	
	/**
	 * Rows without a CustomerVo go to the group binder; the rest set every view so a recycled row
	 * keeps nothing from its previous item.
	 */
	private void bindViewHolder(ViewHolder viewHolder,SessionVo vo){
		if(vo.getCustomerVo()==null){
			bindViewHolderGroupVo(viewHolder,vo);
			return;
		}
		// Only "1" shows the male icon; any other value, null included, shows the female icon.
		if("1".equals(vo.getCustomerVo().getSex())){
			viewHolder.imgSex.setImageResource(R.drawable.sex_man);
		}else{
			viewHolder.imgSex.setImageResource(R.drawable.sex_woman);
		}
		String userType = vo.getCustomerVo().getCustomertype();
		// Customer type "1" gets the agent badge if agent is "1", else the auth badge if
		// headattest is "1"; any other type gets the VIP badge only when vip is "1". With no match
		// the badge is GONE.
		if("1".equals(userType)){
			if("1".equals(vo.getCustomerVo().getAgent())){
				viewHolder.imgSubscript.setImageResource(R.drawable.subscript_economic);
				viewHolder.imgSubscript.setVisibility(View.VISIBLE);
			}else if("1".equals(vo.getCustomerVo().getHeadattest())){
				viewHolder.imgSubscript.setImageResource(R.drawable.subscript_auth);
				viewHolder.imgSubscript.setVisibility(View.VISIBLE);
			}else{
				viewHolder.imgSubscript.setVisibility(View.GONE);
			}
		}else{
			if("1".equals(vo.getCustomerVo().getVip())){
				viewHolder.imgSubscript.setImageResource(R.drawable.subscript_vip);
				viewHolder.imgSubscript.setVisibility(View.VISIBLE);
			}else{
				viewHolder.imgSubscript.setVisibility(View.GONE);
			}
		}
		long time = vo.getSessionList().getUpdateTime();
		String userName = TextdescTool.getCustomerName(vo.getCustomerVo());
		int noReadNum = vo.getSessionList().getNotReadNum();
		String age = vo.getCustomerVo().getBirthday();
		String location = vo.getCustomerVo().getLocal();
		String line = vo.getCustomerVo().getOnline();
		
		viewHolder.txtUsername.setText(userName);
		viewHolder.txtLocation.setText(location);
		// The count is shown as text, e.g. 3 becomes "3"; zero hides the view.
		if(noReadNum != 0){
			viewHolder.txtNoreadNum.setVisibility(View.VISIBLE);
			viewHolder.txtNoreadNum.setText(noReadNum+"");
		}else{
			viewHolder.txtNoreadNum.setVisibility(View.GONE);
		}
		
		viewHolder.txtTime.setVisibility(View.VISIBLE);
		viewHolder.txtTime.setText(TextdescTool.timeDifference(time));
		// Only a positive age is shown, e.g. 25 renders as "25岁"; zero or less clears the field.
		int ageint = TextdescTool.dateToAge(age);
   	 	if(ageint>0){
   	 		viewHolder.txtAge.setText(ageint+"岁");
   	 	}else{
   	 		viewHolder.txtAge.setText("");
   	 	}
   	 	viewHolder.txtLocation.setText(location);
   	 	viewHolder.txtLine.setText(line);
   	 	FinalOnloadBitmap.finalDisplay(activity, vo.getCustomerVo(), viewHolder.imgHead,activity.getHeadBitmap());
   	 	// The row's head image carries its customer as a tag for code that later reads the view.
   	 	viewHolder.imgHead.setTag(vo.getCustomerVo());
   	 	/*	最后一条聊天内容	*/
   	 	if(!TextUtils.isEmpty(vo.getSessionList().getLastContent())){
   	 		viewHolder.txtSign.setText(EmojiUtil.getExpressionString(activity,
   	 				vo.getSessionList().getLastContent(),"emoji_[\\d]{0,3}"));
   	 	}
	}

	/**
	 * Also reached when a session has no CustomerVo, so the person-only fields are blanked here.
	 */
	private void bindViewHolderGroupVo(ViewHolder holder, SessionVo vo) {
		// Group rows never show a badge, and a recycled person row may still have one visible.
		holder.imgSubscript.setVisibility(View.GONE);
		if (vo.getGroupVo() != null) {
			holder.imgHead.setImageResource(R.drawable.banjiqun);
			String userName = vo.getGroupVo().getGroupname();
			
			holder.imgSex.setImageBitmap(null);
			holder.txtLocation.setText("");
			holder.txtAge.setText("");
			holder.txtLine.setText("");
			holder.txtUsername.setText(userName);
			// The search builds group SessionVos with a SessionList, but this binder still
			// tolerates a missing one by hiding the count and blanking time and text.
			if(vo.getSessionList()!=null) {
				int noReadNum = vo.getSessionList().getNotReadNum();
				PromptUtil.onPrompt(holder.txtNoreadNum,noReadNum);
			}else {
				holder.txtNoreadNum.setVisibility(View.GONE);
			}
			holder.txtTime.setVisibility(View.VISIBLE);
			if(vo.getSessionList()!=null) {
				long time = vo.getSessionList().getUpdateTime();
				holder.txtTime.setText(TextdescTool.timeDifference(time));
			}else {
				holder.txtTime.setText("");
			}

			/*	最后一条聊天内容	*/
			if(vo.getSessionList()!=null && !TextUtils.isEmpty(vo.getSessionList().getLastContent())){
				holder.txtSign.setText(EmojiUtil.getExpressionString(activity,
						vo.getSessionList().getLastContent(),"emoji_[\\d]{0,3}"));
			}else {
				holder.txtSign.setText("");
			}
		} else {
			holder.imgHead.setImageBitmap(null);
			holder.imgSex.setImageBitmap(null);
			holder.txtUsername.setText("");
			holder.txtLocation.setText("");
			holder.txtAge.setText("");
			holder.txtLine.setText("");
			holder.txtNoreadNum.setVisibility(View.GONE);
			holder.txtTime.setText("");
			holder.txtSign.setText("");
		}

	}
	
	/**
	 * Appends rather than replaces; with isSort the whole list, old items included, is re-sorted
	 * before the redraw.
	 */
	public void addSessionList(List<SessionVo> lists,boolean isSort){
		sessionLists.addAll(lists);
		if (isSort) {
			 sort();
		}
		notifyDataSetChanged();
	}

	/**
	 * 排序
	 */
	public void sort(){
		 Collections.sort(sessionLists, mSessionComparator); 
	}

	
	/**
	 * Unlike addSessionList, a single add always re-sorts.
	 */
	public void addSession(SessionVo session){
		sessionLists.add(session);
		this.sort();
		notifyDataSetChanged();
	}

	public void removeSessionListAll(){
		sessionLists.clear();
		notifyDataSetChanged();
	}
	
	public void removeSession(SessionVo session){
		sessionLists.remove(session);
		notifyDataSetChanged();
	}

	public void removeSession(int index){
		// Out-of-range indexes such as -1 or getCount() are ignored instead of throwing.
		if(index<getCount()&&index>-1){
			sessionLists.remove(index);
			notifyDataSetChanged();
		}
	}
	
	public void removeSession(List<SessionVo> session){
		sessionLists.removeAll(session);
		notifyDataSetChanged();
	}

	/**
	 * Returns the backing list itself; changing it directly skips notifyDataSetChanged.
	 */
	public List<SessionVo> getSessionVos(){
		return sessionLists;
	}
	
	static class ViewHolder{
		ImageView imgHead;			/*	头像	*/
		ImageView imgSex;			/*	性别	*/
		TextView txtUsername;		/*	用户名	*/
		TextView txtNoreadNum;		/*	未读信息条数	*/
		TextView txtAge;			/*	年龄	*/
		TextView txtLocation;		/*	位置	*/
		TextView txtLine;			/*	在线状态	*/
		TextView txtSign;
		TextView txtTime;			/*	时间	*/
		ImageView imgSubscript;		/*	角标	*/
		
		public static ViewHolder getViewHolder(View convertView){
			ViewHolder holder = new ViewHolder();
			holder.imgSubscript = (ImageView) convertView.findViewById(R.id.list_item_img_subscript);
			holder.imgHead = (ImageView) convertView.findViewById(R.id.list_item_img_head);
			holder.imgSex = (ImageView) convertView.findViewById(R.id.list_img_sex);
			holder.txtUsername = (TextView) convertView.findViewById(R.id.list_txt_title);
			holder.txtNoreadNum = (TextView) convertView.findViewById(R.id.list_txt_type);
			holder.txtAge = (TextView) convertView.findViewById(R.id.list_txt_age);
			holder.txtLocation = (TextView) convertView.findViewById(R.id.list_txt_location);
			holder.txtLine = (TextView) convertView.findViewById(R.id.list_txt_state);
			holder.txtSign = (TextView) convertView.findViewById(R.id.list_txt_message_info);
			holder.txtTime = (TextView) convertView.findViewById(R.id.list_txt_time);
			return holder;
		}
	}
	
	private class QueryTask extends AsyncTask<String,Integer,List<SessionVo>>{
		@Override
		protected List<SessionVo> doInBackground(String... params) {
			List<SessionVo> list =  new ArrayList<SessionVo>(); 
			// An empty params array yields null, which onPostExecute treats like no results.
			if(params != null && params.length > 0){
				try{
					querySession(params[0],list);
					queryGroup(params[0],list);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				list = null;
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<SessionVo> result) {
			super.onPostExecute(result);
			// The list is cleared before adding, so a search with no matches leaves the view empty
			// rather than showing the previous results.
			removeSessionListAll();
			if(result != null && !result.isEmpty()){
				addSessionList(result,true);
			}
		}
		
		/**
		 * 查询本地SessionVo
		 * @param contetn
		 * @param data
		 */
		private void querySession(String contetn,List<SessionVo> data) throws Exception{
			/*	单引号转义，防止拼接SQL出错	*/
			String escaped = contetn.replace("'", "''");
			// The join yields one row per matching message; DISTINCT collapses them, so three hits
			// in one session give one row.
			List<DbModel> list = activity.getFinalDb().findDbModelListBySQL(
					"SELECT DISTINCT session.id, " +
					" session.notReadNum, " +
					"session.fuid, " +
					"session.lastContent, " +
					"session.updateTime" +
					" FROM message,session" +
					" WHERE content like '%"+escaped+"%' and session.id=message.sessionId" +
					" and fuid NOT like '%@conference' and type in (3,'3');");
			for(DbModel db : list){
				SessionList session =  new SessionList();
				session.setId(db.getInt("id"));
				session.setNotReadNum(db.getInt("notReadNum"));
				session.setFuid(db.getString("fuid"));
				session.setLastContent(db.getString("lastContent"));
				session.setUpdateTime(db.getLong("updateTime"));					
				// If no customer has this fuid, customerVo is null and the row is later bound as a
				// blank group row.
				CustomerVo customerVo = activity.getFinalDb().findById(session.getFuid(), CustomerVo.class);
				SessionVo vo = new SessionVo();
				vo.setSessionList(session);
				vo.setCustomerVo(customerVo);
				data.add(vo);
			}
		}
		
		
		/**
		 * 查询本地SessionVo
		 * @param contetn
		 * @param data
		 */
		private void queryGroup(String contetn,List<SessionVo> data) throws Exception{
			/*	单引号转义，防止拼接SQL出错	*/
			String escaped = contetn.replace("'", "''");
			List<DbModel> list = activity.getFinalDb().findDbModelListBySQL(
					"SELECT DISTINCT session.id, session.createTime," +
							" session.notReadNum," +
							" session.fuid, " +
							"session.lastContent, " +
							"session.updateTime" +
							" FROM message,session" +
							" WHERE content like '%"+escaped+"%' and session.id=message.sessionId" +
							" and fuid like '%@conference' and type in (3,'3');");
			for(DbModel db : list){
				SessionList session =  new SessionList();
				session.setId(db.getInt("id"));
				session.setCreateTime(db.getLong("createTime"));
				session.setNotReadNum(db.getInt("notReadNum"));
				session.setFuid(db.getString("fuid"));
				session.setLastContent(db.getString("lastContent"));
				session.setUpdateTime(db.getLong("updateTime"));

				// The group name is the fuid up to the first "@", e.g. "team@conference" becomes
				// groupname='team', with quotes doubled as above.
				String where = String.format("groupname='%s'",session.getFuid().split("@")[0].replace("'", "''"));
				List<GroupVo> groupVos = activity.getFinalDb().findAllByWhere(GroupVo.class, where);
				SessionVo vo = new SessionVo();
				vo.setSessionList(session);
				// Without a matching group the SessionVo is still added, with only its SessionList
				// set.
				if (groupVos!=null && !groupVos.isEmpty()) {
					vo.setGroupVo(groupVos.get(0));
				}
				data.add(vo);
			}
		}
	}
}
