/*
 * Shows attendance notices in a pull-to-refresh list: it serves cached pages first and loads full
 * history from the network when the cache is empty or the user pulls down. The isRefresh flag
 * joins onRefresh, the shared result callback and updateTime, so only one refresh is in flight and
 * a successful one replaces the list rather than appending. Pages for load-more come from the
 * cache at an offset equal to the current row count. Tapping a row marks it finished in the local
 * database, and long-pressing deletes it after confirmation.
 */
package com.renlario.im.adapter;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.app.api.PullNotice_SafeSchool;
import com.renlario.im.app.api.callback.IHttpObjectResult;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.SafeSchoolDetailActivity;
import com.renlario.im.command.DensityUtil;
import com.renlario.im.vo.NewNoticeVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class NewSafeSchoolAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, XListView.IXListViewListener, AdapterView.OnItemLongClickListener{
	
	protected static final long MINUTES = 60000;
	/** 上下文对象 */
	private BaseActivity activity;
	
	private LayoutInflater inflater;
	
	private List<NewNoticeVo> newNoticeVos;
	/** 是否刷新中 */
	private boolean isRefresh;
	/** 是否加载更多中 */
	private boolean isLoad;

	private PullNotice_SafeSchool pullNotice;
	/** 图片加载 */
	private FinalBitmap finalBitmap;
	
	private XListView lstvw;
	
	private int imgWidth;

	public NewSafeSchoolAdapter(BaseActivity activity, final XListView lstvw, int type) {
		this.activity = activity;
		this.lstvw = lstvw;
		// Starts true so that a non-empty cache path can clear it through updateTime.
		this.isRefresh = true;
		this.isLoad = false;
		
		this.finalBitmap = FinalFactory.createFinalAlbumBitmap(activity);
		this.inflater = LayoutInflater.from(activity);
		// Screen width minus four times the pixel value of 15 dp; for example, if dip2px gives 30
		// px on a 1080-px-wide display, this is 1080 - 120 = 960.
		this.imgWidth = activity.getWindowManager().getDefaultDisplay().getWidth() -(DensityUtil.dip2px(activity, 15))*4;
		this.newNoticeVos = new ArrayList<NewNoticeVo>();
		// The result field is set by its initializer before this constructor body runs, so the
		// callback passed here is already non-null.
		this.pullNotice = new PullNotice_SafeSchool(activity, this, type, activity.getUserInfoVo().getType(), result);
		
		// Passing getCount() (0 here) reads the first cached page.
		List<NewNoticeVo> temp = pullNotice.getNoticeCache(true, getCount());
		if(null != temp && !temp.isEmpty()&& !temp.equals("[]")){
			newNoticeVos.addAll(temp);
			updateTime();
		}else{
			// The flag must be false, or onRefresh would skip the request.
			isRefresh = false;
			onRefresh();
		}
		
		lstvw.setAdapter(this);
		lstvw.setXListViewListener(this);
	}

	/**
	 * Ends a refresh: stamps the header time and releases the flag so the next pull can start.
	 */
	private void updateTime(){
		lstvw.setRefreshDateTime();
		isRefresh = false;
	}
	
	/**
	 * Shared by the initial load and every pull-to-refresh; on a refresh, the new data replaces
	 * the list only when the response has items.
	 */
	private IHttpObjectResult result = new IHttpObjectResult() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object result) {
			List<NewNoticeVo> temp = (List<NewNoticeVo>)result;
			if(null != temp && !temp.isEmpty() && !temp.equals("[]")){
				
				// A refresh clears old rows before appending; without one, results are appended
				// after the existing rows.
				if(isRefresh){
					lstvw.stopRefresh();
					newNoticeVos.clear();
					updateTime();
				}
				
				newNoticeVos.addAll(temp);
				notifyDataSetChanged();
			}else{
				// An empty response still has to stop the header spinner and release the flag, or
				// later pulls would be ignored.
				if(isRefresh){
					isRefresh = false;
					lstvw.stopRefresh();
				}
			}
		}

		// A failed request resets the same state as an empty one and leaves the current rows
		// shown.
		@Override
		public void onFalse() {
			if(isRefresh){
				isRefresh = false;
				lstvw.stopRefresh();
			}
		}
	};

	@Override
	public int getCount() {
		return newNoticeVos.size();
	}

	@Override
	public NewNoticeVo getItem(int position) {
		int sum= getCount();
		// Positions before the start or past the end give null instead of throwing.
		return (position >= 0 && sum > position) ? newNoticeVos.get(position) : null;
	}
	
	/**
	 * 添加数据到列表下的指定位置
	 * @param position		要添加到的位置
	 * @param newNoticeVo 	要添加的对象
	 */
	public void addObjectByPos(int position, NewNoticeVo newNoticeVo){
		// The position must be between 0 and the current size, or ArrayList throws.
		newNoticeVos.add(position, newNoticeVo);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Reused rows already carry a ViewHolder tag, so only new rows are inflated and looked up.
		if(null != convertView)
			viewHolder = (ViewHolder) convertView.getTag();
		else {
			convertView = inflater.inflate(R.layout.safe_school_item_layout, parent, false);
			viewHolder = ViewHolder.getInstance(convertView);
			convertView.setTag(viewHolder);
		}
		bindView( viewHolder, position);
		return convertView;
	}
	private void bindView(ViewHolder viewHolder, int position) {
		NewNoticeVo newNoticeVo = getItem(position);

		// Contents are expected to be a JSON object; the title always starts with the attendance
		// label and ends with the time in brackets.
		JSONObject object = JSON.parseObject(newNoticeVo.getContents());
		if(object.containsKey("personHeat")){
			String tempString = object.getString("personHeat");
			// A personHeat of "0", "0.00" or empty counts as no reading; "36.5" adds "  体温:36.5"
			// after the title.
			if(!TextUtils.isEmpty(tempString)  && !tempString.equals("0") && !tempString.equals("") && !tempString.equals("0.00")){
				viewHolder.title.setText("考勤信息\r\n"+newNoticeVo.getTitle() + "  体温:" + tempString+"\r\n(" +newNoticeVo.getTime()+")");
			}else{
				viewHolder.title.setText("考勤信息\r\n"+newNoticeVo.getTitle()+"\r\n(" +newNoticeVo.getTime()+")");
			}
		}else{
			viewHolder.title.setText("考勤信息\r\n"+newNoticeVo.getTitle()+"\r\n(" +newNoticeVo.getTime()+")");
		}
		viewHolder.titleTime.setText(newNoticeVo.getTime());
		String coverurl = newNoticeVo.getImgUrl();
		// Only URLs beginning with "http:" are loaded; any other value, including an "https:" one,
		// shows the default cover.
		if(!TextUtils.isEmpty(coverurl) && coverurl.startsWith("http:")){
			finalBitmap.display(viewHolder.image, coverurl);
		}else{
			viewHolder.image.setImageResource(R.drawable.noticedefaultcover);
		}
	}
		/**
		 *存储View布局对象
		 */
	  static class ViewHolder{
			ImageView image;
			TextView title;
			TextView titleTime;
			TextView des;
			Button	btnShare;
			
			/**
			 * Looks up the row's views once per inflated layout and hides the share button on
			 * every row.
			 */
			public static ViewHolder getInstance(View view){
				
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.titleTime = (TextView) view.findViewById(R.id.class_moving_title_time);
				viewHolder.title = (TextView) view.findViewById(R.id.class_moving_title);
				viewHolder.image = (ImageView) view.findViewById(R.id.class_moving_image);
				viewHolder.btnShare = (Button) view.findViewById(R.id.share_to_growth);
				viewHolder.btnShare.setVisibility(View.GONE);
				return viewHolder;
			}
		}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 减去列表头所占的位置
		NewNoticeVo notifiyVo = getItem(position-1);
		if (null != notifiyVo){

			// 取消通知
			activity.getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
				// Type 28 opens the detail screen with the notice as the "data" extra.
				int type = notifiyVo.getType();
				switch (type) {

				case 28:
					showPickUpInfo(notifiyVo);
					break;
				}
			// Every type except 1 is marked "finish" and written back through FinalDb.
			if(1!=type){
				notifiyVo.setState("finish");
				activity.getFinalDb().update(notifiyVo);
			}
			
		}		
		
	}
	private void showPickUpInfo(NewNoticeVo notifiyVo) {
		Intent intent = new Intent(activity, SafeSchoolDetailActivity.class);
		intent.putExtra("data", notifiyVo);
		activity.startActivity(intent);
	}

	@Override
	public void onRefresh() {

		// Ignores pulls while a refresh is in flight; the flag is cleared by the result callback.
		if (!isRefresh) {
			isRefresh = true;
			lstvw.setRefreshDateTime();
			pullNotice.getNoticeHis(true);
		}
	
	}

	// ==============加载更多
	private Handler handler = new Handler();

	@Override
	public void onLoadMore() {
	if(!isLoad){
			
			// After a two-second delay on the Handler's thread, reads the next cached page
			// starting at the current count; an empty page shows the no-more-history footer.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					List<NewNoticeVo> list = pullNotice.getNoticeCache(false, getCount());
					if(null != list && !list.isEmpty() && !list.equals("[]")){
						newNoticeVos.addAll(list);
						notifyDataSetChanged();
					}else{
						lstvw.setFooterNoHis();
					}
				}
			}, 2 * 1000L );
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Position is shifted by one for the list header, as in onItemClick.
		final NewNoticeVo notifiyVo = getItem(position-1);
		activity.getPromptDialog().addCannel();
		activity.getPromptDialog().setMessage("是否要删除该条记录？");
		activity.getPromptDialog().setConfirmText("删除");
		activity.getPromptDialog().addConfirm(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the row from memory and the database before closing the dialog and
				// redrawing.
				newNoticeVos.remove(notifiyVo);
				activity.getFinalDb().delete(notifiyVo);
				activity.getPromptDialog().cancel();
				notifyDataSetChanged();
				
			}
		});
		activity.getPromptDialog().show();
		return true;
	
	}
	
}
