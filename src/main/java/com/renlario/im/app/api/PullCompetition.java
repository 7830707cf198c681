/*
 * Fetches a user's competition activity history for a fixed date window, stores each item as an
 * InfomationVo row in the local FinalDb, and serves pages of those rows to a listener. Control
 * runs from infomationLis through the inherited postPanLv to localResult, which starts a
 * HandlerInfomation task. That task parses and saves on a background thread, then on the main
 * thread reports the first cached page through the IHttpObjectResult given to the constructor.
 * Later calls to getInfomationCache read further pages, sharing the index offset with that first
 * read.
 */
package com.renlario.im.app.api;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.renlario.im.app.api.callback.IHttpObjectResult;
import com.renlario.im.app.api.callback.ObjectCallback;
import com.renlario.im.app.control.NSDateGet;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CompetitionVo;
import com.renlario.im.vo.InfomationVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

public class PullCompetition extends PanLvApi
{
	private final int NUM = 1000;
    private final int COUNT = 20;
	private ObjectCallback callback;
	private IHttpObjectResult Result;
	private BaseActivity activity;
	private String startDate;
	private String endDate;
	private String infoTypeId;
	private String TAG = "PullCompetition";

	private FinalDb finalDb;
	private int index;
	/**
	 * localResult is set by its field initializer before this body runs, so the ObjectCallback
	 * built here receives a non-null listener. endDate must be set before initStartDate runs,
	 * because startDate is derived from it.
	 */
	public PullCompetition(BaseActivity activity, String infoTypeId,IHttpObjectResult result)
	{
		super("http://service.example:6091/chat/index.php/business/Index/action");

		this.activity = activity;
		this.infoTypeId = infoTypeId;
		this.Result = result;
		callback = new ObjectCallback(null, activity, localResult, String.class);
		endDate = FormatUtil.getDate("yyyyMMddHHmmss");
		
		initStartDate();
		
		finalDb = activity.getFinalDb();
	}
	
	private void initStartDate()
	{		
		// The NSDateGet instance is shared, so its end date is set here right before the start
		// date is read back; the 30 is handed to it unchanged.
		NSDateGet dateGet = NSDateGet.getInstance();
		dateGet.setEndDate(endDate);
		dateGet.getStartDate(30);
		startDate = dateGet.getStartDate();
	}
	
	public void infomationLis()
	{
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getActivityHis");
		params.put("uid", activity.getUserInfoVo().getUid());
		params.put("type", "1");
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		// One request from record 0 with pageCount NUM; no further pages are requested from the
		// server.
		params.put("startRecord", String.valueOf(0));
		params.put("pageCount", String.valueOf(NUM));
		params.put("utype", "1");
		params.put("areaCode", "350100");
        
		Logger.i("ss", params.toString());
		Logger.v(TAG, params.toString());
		
        // No URL is passed here, unlike the PaintApi calls. The response reaches localResult as a
        // String because the callback was built with String.class.
        postPanLv(params, callback);
	}
	
	private class HandlerInfomation extends AsyncTask<String, Void, List<InfomationVo>>
	{
		@Override
		protected List<InfomationVo> doInBackground(String... params) {
			// A null or empty response yields null, which onPostExecute reports as onFalse; an
			// empty JSON array instead yields an empty list and a success.
			if(params != null && params.length > 0 && !TextUtils.isEmpty(params[0]))
			{
				JSONArray jsonArray = JSON.parseArray(params[0]);
				int len = jsonArray.size();
				
				List<InfomationVo> results = new ArrayList<InfomationVo>(len);
				for(int i = 0; i < len; i++)
				{
					String competitionJson = jsonArray.getString(i);
					CompetitionVo competitionVo = JSON.parseObject(competitionJson, CompetitionVo.class);
					 
					InfomationVo infomationVo = new InfomationVo();
					String time = competitionVo.getCreateTime();
					// createTime and checkTime each hold a JSON object whose time field is the
					// timestamp. createTime is preferred, and when both are empty creTime stays
					// unset.
					if(TextUtils.isEmpty(time))
					{
						time = TextUtils.isEmpty(competitionVo.getCheckTime()) ? null : JSON.parseObject(competitionVo.getCheckTime()).getString("time");
						if(!TextUtils.isEmpty(time))
						{
							String time2 = FormatUtil.getDate("yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss", time);
							infomationVo.setCreTime(time2);
						}
					}else
					{
						time = JSON.parseObject(time).getString("time");
						String time2 = FormatUtil.getDate2("yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss", time);
						infomationVo.setCreTime(time2);
					}

					infomationVo.setI_status("finish");
					infomationVo.setAllString(TranscodingUtil.encodeData(competitionJson));
					infomationVo.setTitle(competitionVo.getName());
					
					infomationVo.setTypeId(48);
					infomationVo.setCompetitionId(competitionVo.getActivityId());
					
					// Stored rows with the same competitionId are removed first, so a repeated
					// fetch replaces them instead of adding copies; the %d format needs
					// getActivityId to return an integer type.
					String sql = String.format("competitionId=%d", competitionVo.getActivityId());
					List<InfomationVo> vos = finalDb.findAllByWhere(InfomationVo.class, sql);
					for(InfomationVo infomationVo2 : vos)
					{
						finalDb.delete(infomationVo2);
					}
					finalDb.delete(infomationVo);
					results.add(infomationVo);
				}
				
				// Rows are saved only after the loop, so nothing new is written until every
				// element has been converted.
				for(InfomationVo infomationVo : results)
				{
					finalDb.save(infomationVo);
				}
				
				return results;
			}
			return null;
		}
		@Override
		protected void onPostExecute(List<InfomationVo> result) {
			super.onPostExecute(result);
			if(Result != null)
			{
				// The listener receives a freshly reset first page read back from the database
				// rather than the parsed list, so it sees every cached row matching infoTypeId.
				if(result != null)
				{
					Result.onSuccess(getInfomationCache(true));
				}else
				{
					Result.onFalse();
				}
			}
		}
	}
	
	private IHttpObjectResult localResult = new IHttpObjectResult() {
		@Override
		public void onSuccess(Object result) {
			String response = (String)result;
			Logger.i("ss", response);
			HandlerInfomation handlerInfomation = new HandlerInfomation();
			handlerInfomation.execute(response);
		}
		@Override
		public void onFalse() {
			if(Result != null)
        	{
        		Result.onFalse();
        	}
		}
	};
	
	/**
	 * Offset paging over the cached rows, COUNT at a time. Example: a call with true resets index
	 * to 0 and reads limit 0,20; if 20 rows return, index becomes 20 and a later call with false
	 * reads limit 20,20. An empty page leaves index unchanged.
	 */
	public List<InfomationVo> getInfomationCache(boolean isUpdate)
	{	
		 if(isUpdate)
         {
         	index = 0;
         }

		 //typeId=48 48是比赛的分类的type值
		 String sql = String.format("select * from tb_infomation where typeId in (%s,'%s') order by creTime desc limit %d,%d",
		 		infoTypeId,infoTypeId, index, COUNT);
		 // infoTypeId is matched both as a bare value and as a quoted string, and is inserted into
		 // the SQL text as given.
		 List<InfomationVo> infomationVos = finalDb.findAllBySql(InfomationVo.class, sql);
		 finalDb.findAll(InfomationVo.class);
		 if(infomationVos != null && !infomationVos.isEmpty())
		 {
			 index += infomationVos.size();
		 }

		 return infomationVos;
	}
}
