/*
 * Fetches information items of one type from the server and caches them in tb_infomation for paged
 * local reads. The time window ends at construction time and starts at the value NSDateGet derives
 * from it with 90. infomationLis posts the request, and localResult hands the response text to
 * HandlerInfomation. That task parses and stores the items in the background, then passes the
 * first local page to the caller's result. getInfomationCache shares the index field with that
 * final step, so a refresh resets paging for later reads.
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
import com.renlario.im.vo.InfomationVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * 拉班级资讯
 */
public class PullInfomation extends PanLvApi {
	/**
	 * Page size sent to the server; with startRecord fixed at 0, one request returns at most the
	 * first 1000 records of the window.
	 */
	private final int NUM = 1000;
	private final int COUNT=20;
	private ObjectCallback callback;
	/**
	 * Caller's result: receives the first cached page after a stored response, or onFalse when the
	 * request fails or the response is empty.
	 */
	private  IHttpObjectResult Result;
	private String endDate;
	private String startDate;
	private String infoTypeId;
	private BaseActivity activity;
	private FinalDb finalDb;
	private String TAG = PullInfomation.class.getSimpleName();
	/**
	 * Offset of the next local page; grows by each read's row count and returns to 0 on a refresh.
	 */
	private int index;

	public PullInfomation(BaseActivity activity,String infoTypeId,
			IHttpObjectResult result) {
		super("http://api.example:6091/chat/index.php/business/Index/action");
		this.activity = activity;
		this.infoTypeId = infoTypeId;
		this.Result=result;
		// localResult is a field initializer, so it has already run (right after the super
		// constructor) and is not null here.
		callback = new ObjectCallback(null, activity, localResult, String.class);
		// endDate must be set before initStartDate, which derives the start of the window from it.
		endDate = FormatUtil.getDate("yyyyMMddHHmmss");
		initStartDate();
		finalDb = activity.getFinalDb();
	}
	
	/**
	 * NSDateGet is a shared instance, so its end date is set first, then the start is computed,
	 * then read back; reordering would read a start from another caller's state.
	 */
	private void initStartDate() {
		NSDateGet d = NSDateGet.getInstance();
		d.setEndDate(endDate);
		d.getStartDate(90);
		startDate = d.getStartDate();
	}
	
	public void infomationLis(){
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "infomationList");
		params.put("uid", activity.getUserInfoVo().getUid());
		params.put("infoTypeId", infoTypeId);
		params.put("startTime", startDate);
		params.put("endTime", endDate);
		params.put("startRecord", String.valueOf(0));
		params.put("pageCount", String.valueOf(NUM));
		Logger.i("ss",params.toString());
		Logger.v(TAG, params.toString());
		postPanLv(params, callback);
	}
	
	/**
	 * 获取缓存
	 * @param isUpdate 判断是否从头开始获取的boolean，true代表从头开始
	 * @return
	 */
	public List<InfomationVo> getInfomationCache(boolean isUpdate) {
		if(isUpdate){
			index=0;
		}
		
		// The type id appears twice, bare and quoted, so rows whose typeId was stored as a number
		// or as text both match; for example, with index 20 the query ends "limit 20,20" and
		// returns rows 21 to 40, newest first.
		String sql = String.format("select * from tb_infomation"
				+ " where typeId in (%s,'%s') order by creTime desc limit %d,%d",
				infoTypeId, infoTypeId,index,COUNT);
		List<InfomationVo> infomationVos = finalDb
				.findAllBySql(InfomationVo.class, sql);
		// An empty page leaves index unchanged, so further reads keep returning empty lists until
		// a refresh.
		if(infomationVos!=null&&!infomationVos.isEmpty()){
			index+=infomationVos.size();
		}
		return infomationVos;
	}

	// doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// A null stays null, which String.format then writes as the text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	private IHttpObjectResult localResult = new IHttpObjectResult() {
		@Override
		public void onSuccess(Object object) {
			String respon=(String)object;
			Logger.i("ss",respon);
			HandlerInfomation handlerInfomation=new HandlerInfomation();
			handlerInfomation.execute(respon);
			
		}
		
		@Override
		public void onFalse() {
			if (Result!=null) {
				Result.onFalse();
			}
		}
	};
	
	private class HandlerInfomation extends AsyncTask<String, Void, List<InfomationVo>>{

		@Override
		protected List<InfomationVo> doInBackground(String... params) {
			// A missing or empty response returns null, which onPostExecute reports through
			// onFalse.
			if (params==null||params.length<=0||TextUtils.isEmpty(params[0])) {
				return null;
			}
			List<InfomationVo> saveDb=null;
			String result=params[0];
			JSONArray jsonArray= JSON.parseArray(result);;
			int jsonSize=jsonArray.size();
			saveDb=new ArrayList<InfomationVo>(jsonSize);
			for (int i = 0; i < jsonSize; i++) {
				// Each element is kept as JSON text so it can both be mapped to InfomationVo and
				// stored whole, encoded, in allString.
				String jsonObject=jsonArray.getString(i);
				InfomationVo infomationVo=JSON.parseObject(jsonObject, InfomationVo.class);
				String creat_time=infomationVo.getCreTime();
				// When creTime is empty, updTime is used instead; if both are empty, creTime stays
				// empty.
				if (TextUtils.isEmpty(creat_time)) {
					creat_time=infomationVo.getUpdTime();
					if (!TextUtils.isEmpty(creat_time)) {
						infomationVo.setCreTime(FormatUtil.getDate("yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss", creat_time));
					}
				}else {
					infomationVo.setCreTime(FormatUtil.getDate("yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss", creat_time));
				}
				infomationVo.setI_status("finish");
				infomationVo.setAllString(TranscodingUtil.encodeData(jsonObject));
				// Stored rows with the same title and resDesc are deleted so the new item replaces
				// them; quotes are doubled so the values stay inside the literals.
				String temp="title='%s' and resDesc='%s'";
				temp=String.format(temp, escapeSql(infomationVo.getTitle()),escapeSql(infomationVo.getResDesc()));
				List<InfomationVo> list=finalDb.findAllByWhere(InfomationVo.class,temp);
				for (InfomationVo infomationVo2 : list) {
					finalDb.delete(infomationVo2);
				}
				saveDb.add(infomationVo);
			
			}
			// Saving happens only after all deletes, so two items in one response with the same
			// title and resDesc are both kept.
			for (InfomationVo vo : saveDb) {
				finalDb.save(vo);
			}
			return saveDb;
		}


		@Override
		protected void onPostExecute(List<InfomationVo> result) {
			super.onPostExecute(result);
			// Without braces, the if/else below belongs to this check, so a null Result gets no
			// callback.
			if(Result!=null)
			if (result != null ) {
				// Rereading from offset 0 gives the caller the newest 20 rows and sets index to
				// their count.
				Result.onSuccess(getInfomationCache(true));
			} else {
				Result.onFalse();
			}
		}
		
	}
	
}
