/*
 * Lets the user report an item: it loads report reasons from the server into a grid of
 * single-choice check images, then submits the chosen reason with optional text. onCreate reads
 * the target's reportType and relationId from the launching intent, sets up the adapter and
 * requests the reasons, whose response fills the adapter's list. Tapping a row's check image
 * changes the selection flags on the ReportReasonVo objects and redraws only the affected rows,
 * with old_positon holding the last tapped row. The submit button reads the selected reason back
 * from the adapter list and sends the report, and the activity finishes on success.
 */
package com.renlario.im.ui.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.circle.ReportReasonVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 举报
 */

@ContentView(R.layout.report_layout)
public class ReportActivity extends BaseActivity {

	@ViewInject(R.id.report_gridview)
	private GridView report_gridview;
	@ViewInject(R.id.report_btn)
	private TextView report_btn;
	@ViewInject(R.id.report_edit)
	private EditText report_edit;
	
	private MyAdapter adapter;
	private PaintApi api;
	private String TAG = "ReportActivity";
	private List<ReportReasonVo> reportReasonList = new ArrayList<ReportReasonVo>();
	/**
	 * Grid position of the last tapped reason, or -1 before any tap; it is used to clear the
	 * previous selection, so at most one reason is flagged.
	 */
	private int old_positon = -1;
	private String reportType;
	/**
	 * Filled from the selected reason when submit is tapped, and it keeps its value between taps.
	 */
	private String reason;
	private String relationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.baseInit();
		initData();
		addLisener();
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("举报");
	}

	private void initData() {
		api = new PaintApi();
		
		// Both extras go unchanged to reportAction; a missing extra gives null.
		reportType = getIntent().getStringExtra("reportType");
		relationId = getIntent().getStringExtra("relationId");
		adapter = new MyAdapter();
		report_gridview.setAdapter(adapter);
		
		reportReasonAction();
	}
	
	private void addLisener() {
		report_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The loop has no break, so if several items were flagged the last would win; the
				// row listener in bindView keeps at most one flagged.
				for (ReportReasonVo vo : adapter.getLists()) {
					if (vo.isSelete()) {
						reason = vo.getItemName();
					}
				}
				
				// Empty until some reason has been chosen, in which case nothing is sent.
				if (TextUtils.isEmpty(reason)) {
					showToast("请先选择举报理由");
					return;
				}
				
				// The free text is trimmed and may be empty; it is sent as it is.
				String content = report_edit.getText().toString().trim();
				reportAction(relationId, reportType, reason, content);
			}
		});
	}
	
	public void reportReasonAction(){
		api.reportReasonAction(this, getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback(){

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(ErrorCode.isError(ReportActivity.this, t)){
					return;
				}
				String json = ErrorCode.getObjectData(t);
				// An empty or "[]" payload leaves the grid empty; otherwise the parsed reasons are
				// appended to the adapter, whose list is what the submit button scans.
				if(!TextUtils.isEmpty(json) && !json.equals("[]")){
					reportReasonList = JSON.parseArray(json, ReportReasonVo.class);
					adapter.addList(reportReasonList);
				}
			}
			
		});
	}
	
	public void reportAction(String relationId, String reportType, String reason, String content){
		api.reportAction(this, getUserInfoVo().getUserId(), relationId, reportType, reason, content, new PanLvApi.ClientAjaxCallback(){

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(ErrorCode.isError(ReportActivity.this, t)){
					return;
				}
				// The server's description, when present, replaces the default toast; either way
				// the activity then closes.
				String desc = ErrorCode.getObjectDesc(t);
				if(!TextUtils.isEmpty(desc)){
					showToast(desc);
				}else{
					showToast("举报成功");
				}
				
				finish();
			}
			
		});
	}
	
	class MyAdapter extends ObjectBaseAdapter<ReportReasonVo> {

		public MyAdapter() {
			super();
		}

		@Override
		public void addList(List<ReportReasonVo> lst) {
			if (lst == null)
				return;
			getLists().addAll(lst);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<ReportReasonVo> lst, int location) {
			if (lst == null)
				return;
			getLists().addAll(location, lst);
			notifyDataSetChanged();
		}

		/**
		 * Unlike addList this does not call notifyDataSetChanged, so the caller has to refresh the
		 * grid.
		 */
		@Override
		public void addObject(ReportReasonVo t) {

			this.lists.add(t);
		}

		@Override
		public ReportReasonVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<ReportReasonVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled: a reused convertView already carries its ViewHolder as tag,
			// otherwise report_item is inflated and a new holder is attached.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.report_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// An exception while binding is printed and the row is returned as far as it was
			// bound.
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
			final ReportReasonVo reasonVo = lists.get(position);
			// The image follows the model's isSelete flag, so a recycled row redraws to match its
			// item after scrolling.
			if(reasonVo.isSelete()){
				viewHolder.selete_btn.setImageResource(R.drawable.login_remember_d);
			}else{
				viewHolder.selete_btn.setImageResource(R.drawable.login_remember_n);
			}
			viewHolder.report_tv.setText(reasonVo.getItemName());
			
			viewHolder.selete_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Tapping an already selected reason changes nothing, so a choice can be
					// switched but not cleared. Otherwise the old reason is unset first: tapping
					// row 3 after row 1 unsets row 1, sets row 3 and redraws both.
					if(!reasonVo.isSelete()){
						if(old_positon != -1){
							adapter.getItem(old_positon).setSelete(false);
						}
						
						reasonVo.setSelete(true);
						refreshView(position, old_positon);
					}
					
					// Updated after refreshView, which needs the previous position as its second
					// argument.
					old_positon = position;
				}
			});
		}
		
		//局部刷新item
		public void refreshView(int position, int old_postion) {
			// 第一个可见的位置  
			int firstVisiblePos = report_gridview.getFirstVisiblePosition();  
	        // 最后一个可见的位置  
			int lastVisiblePos = report_gridview.getLastVisiblePosition();  
			Log.e(TAG, "index:" + position + "old_index：" + old_postion + "visiblePos:" + firstVisiblePos);
	        // GridView children cover only the visible rows, so the adapter position is shifted by
	        // the first visible one: with rows 2 to 7 on screen, position 5 is child 3. The tapped
	        // row is on screen, so this child exists.
	        View view = report_gridview.getChildAt(position - firstVisiblePos);
	        ViewHolder viewHolder = (ViewHolder) view.getTag();
			
			ReportReasonVo reasonVo = lists.get(position);
			if(reasonVo.isSelete()){
				viewHolder.selete_btn.setImageResource(R.drawable.login_remember_d);
			}else{
				viewHolder.selete_btn.setImageResource(R.drawable.login_remember_n);
			}
			
			// The old row is redrawn only while it is on screen; an off-screen row takes its image
			// from the model flag when getView next binds it.
			if(old_postion != -1 && old_postion >= firstVisiblePos && old_postion <= lastVisiblePos){	// 可见
				View old_view = report_gridview.getChildAt(old_postion - firstVisiblePos);  
				ViewHolder old_viewHolder = (ViewHolder) old_view.getTag();
				
				ReportReasonVo reasonVo2 = lists.get(old_postion);
				if(reasonVo2.isSelete()){
					old_viewHolder.selete_btn.setImageResource(R.drawable.login_remember_d);
				}else{
					old_viewHolder.selete_btn.setImageResource(R.drawable.login_remember_n);
				}
			}
		}
		
	}
	
	/**
	 * Caches the two child views of a report_item row so getView avoids repeated lookups.
	 */
	static class ViewHolder {
		public ImageView selete_btn; 	// 选择按钮
		public TextView report_tv;	// 理由描述

		public static ViewHolder getInstance(View convertView) {
			ViewHolder vh = new ViewHolder();
			vh.selete_btn = (ImageView) convertView.findViewById(R.id.selete_btn);
			vh.report_tv = (TextView) convertView.findViewById(R.id.report_tv);
			return vh;
		}
	}
	
}
