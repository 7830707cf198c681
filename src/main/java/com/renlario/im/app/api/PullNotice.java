/*
 * Fetches a user's notice history for one notice type, stores each notice in tb_newnotice, and
 * serves the table back in pages of 10. getNoticeHis posts the request over a window from the last
 * stored pull time to now; without a stored time, NSDateGet derives the start from PULL_DAY. The
 * response goes through localResult to HandlerNotice, which stores endDate in PullTimeCache and
 * converts and inserts the notices. onPostExecute then returns a cache page. netIndex is the
 * server offset and dbIndex the local one; passing true resets each.
 */
package com.renlario.im.app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renlario.im.app.api.callback.IHttpObjectResult;
import com.renlario.im.app.api.callback.ObjectCallback;
import com.renlario.im.app.control.NSDateGet;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.service.NewNoticeVoUtil;
import com.renlario.im.vo.NewNoticeVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉通知
 */
public class PullNotice extends PanLvApi {
	private ObjectCallback callback;
	private int type;
	/**
	 * netIndex is sent as startRecord and grows by the number of notices parsed; dbIndex is the
	 * offset of the next local page.
	 */
	private int netIndex,dbIndex;
	private String ctype;
	private IHttpObjectResult Result;
	private String endDate;
	private String startDate;
	private BaseActivity activity;
	private FinalDb finalDb;
	private final String TAG = "PullNotice";
	public static final int LIMIT_NUM=10;
	/**
	 * Page size sent to the server as pageCount.
	 */
	private static final int NUM = 1000;
	private final int PULL_DAY = 30;
	private PullTimeCache pullTimeCache;

	public PullNotice(BaseActivity activity, int type, String ctype,
			IHttpObjectResult Result) {
		super("http://api.example:6091/chat/index.php/business/Index/action");
		this.activity = activity;
		this.finalDb = activity.getFinalDb();
		// The type is part of the preferences name, so each notice type keeps its own last pull
		// time.
		this.pullTimeCache = new PullTimeCache(activity, activity.getUserInfoVo(), type);
		this.Result = Result;
		this.ctype = ctype;
		// Result here is the constructor parameter, the same object stored in the field just
		// above.
		IHttpObjectResult localResult = new IHttpObjectResult() {
			@Override
			public void onSuccess(Object object) {
				String respon=(String)object;
				HandlerNotice handlerNotice=new HandlerNotice();
				handlerNotice.execute(respon);
			}

			@Override
			public void onFalse() {
				if (Result!=null) {
					Result.onFalse();
				}
			}
		};
		netIndex = 0;
		dbIndex=0;
		this.type = type;
		callback = new ObjectCallback("", activity, localResult, String.class);
		// updateEndDate must come first, because the fallback start date is counted from endDate.
		updateEndDate();
		initStartDate();
	}
	
	private class HandlerNotice extends AsyncTask<String, Void, List<NewNoticeVo>>{
		
		@Override
		protected List<NewNoticeVo> doInBackground(String... params) {
			if (params!=null&&params.length>0) {
				// The time is stored before parsing, so even a response that yields no notices
				// moves the next window's start to this request's end.
				pullTimeCache.saveTime(endDate);
				return stringToBean(params[0]);
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<NewNoticeVo> result) {
			super.onPostExecute(result);
			if (Result!=null) {
				// New notices restart local paging at the first page; otherwise the next page
				// after dbIndex is returned.
				if (result!=null&&!result.isEmpty()) {
					Result.onSuccess(getNoticeCache(true));
				} else {
					Result.onSuccess(getNoticeCache(false));
				}
			}
		}
	}

	private void initStartDate() {
		// A stored pull time wins; only when none exists is the start computed from endDate and
		// PULL_DAY.
		startDate = pullTimeCache.getTime();
		if (startDate==null) {
			NSDateGet d = NSDateGet.getInstance();
			d.setEndDate(endDate);
			d.getStartDate(PULL_DAY);
			startDate = d.getStartDate();
		}
	}

	public List<NewNoticeVo> getNoticeCache(boolean update) {
		String sql;
		if (update) {
			dbIndex = 0;
		}
		// Type 0 reads types 23, 24, 27, 30 and 46, type 1 reads 26, and any other type reads all
		// six. Each appears bare and quoted to match integer or text storage. With dbIndex 10 the
		// query ends "limit 10,10", giving rows 11 to 20.
		switch (type) {
		case 0:
			sql = String.format(
					"select * from tb_newnotice"
							+ " where type in(%d,'%d',%d,'%d',%d,'%d',%d,'%d',%d,'%d') order by time desc limit %d,%d",
							23,23,
							24,24,
							27,27,
							30,30,
							46,46,
					dbIndex,LIMIT_NUM);
			break;
		case 1:
			sql = String.format(
					"select * from tb_newnotice"
							+ " where type in (%d,'%d') order by time desc limit %d,%d", 
							26,26,
							dbIndex,LIMIT_NUM);
			break;
		default:
			sql = String.format(
					"select * from tb_newnotice"
							+ " where type in(%d,'%d',%d,'%d',%d,'%d',%d,'%d',%d,'%d',%d,'%d') order by time desc limit %d,%d",
							23,23,
							24,24,
							27,27,
							30,30,
							46,46,
							26,26,
							dbIndex,LIMIT_NUM);
			break;
		}
		List<NewNoticeVo> newNoticeVos = finalDb.findAllBySql(
				NewNoticeVo.class, sql);
		if (newNoticeVos!=null&&!newNoticeVos.isEmpty()) {
			dbIndex+=newNoticeVos.size();
		}
		return newNoticeVos;
	}

	public void updateEndDate() {
		endDate = FormatUtil.getDate("yyyyMMddHHmmss");
	}
	
	/**
	 * Reparses date from the given pattern into the yyyyMMddHHmmss form used in requests.
	 */
	public void updateEndDate(String format,String date) {
		endDate = FormatUtil.getDate(format, "yyyyMMddHHmmss", date);
	}

	public long getUpdateDate() {
		// Returns 0 when no pull has been stored, otherwise FormatUtil's value for the stored
		// time.
		return (pullTimeCache.getTime() == null ? 0 : FormatUtil
				.getDate("yyyyMMddHHmmss", pullTimeCache.getTime()));
	}

	/**
	 * With false, the same window and the advanced netIndex are reused, asking the server for the
	 * records after those already parsed.
	 */
	public void getNoticeHis(boolean update) {
		if(update){
			netIndex=0;
			updateEndDate();	
			initStartDate();
		}
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getNoticeHis");
		params.put("uid", activity.getUserInfoVo().getUid());
		// Type -1 sends types "0,1" instead of a single type.
		if (type != -1)
			params.put("type", String.valueOf(type));
		else
			params.put("types", "0,1");
		params.put("ctype", ctype);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", String.valueOf(netIndex));
		params.put("pageCount", String.valueOf(NUM));
		Logger.i(TAG, params.getParamString());
		postPanLv(params, callback);
	}

	private List<NewNoticeVo> stringToBean(String response) {
		JSONArray jsonArray;
		try {
			Logger.i(TAG, response);
			jsonArray=new JSONArray(response);
			int num = jsonArray.length();
			if (num > 0) {
				List<NewNoticeVo> newNoticeVos = new ArrayList<NewNoticeVo>(num);
				for (int i = 0; i < num; i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);;
					NewNoticeVo newNoticeVo = new NewNoticeVo();
					newNoticeVo.setTitle(NewNoticeVoUtil.getString(jsonObject, "topic"));
					newNoticeVo.setImgUrl(NewNoticeVoUtil.getString(jsonObject, "coverurl"));
					String contents = NewNoticeVoUtil.getString(jsonObject, "contents");
					// Contents get "&username=" plus the login name appended unless that text
					// already occurs in them, so re-parsing never appends it twice.
					String verify = "&username=" + activity.getUserInfoVo().getLoginname();
					if (contents.lastIndexOf(verify) != -1) {
						newNoticeVo.setContents(contents);
					}else {
						newNoticeVo.setContents(contents + verify);
					}
					newNoticeVo.setDesc(NewNoticeVoUtil.getString(jsonObject, "tips"));
					newNoticeVo.setIsNeedReback(NewNoticeVoUtil.getInt(jsonObject, "isNeedReback"));
					newNoticeVo.setLoginName(NewNoticeVoUtil.getString(jsonObject, "loginName"));
					newNoticeVo.setNoticeId(NewNoticeVoUtil.getString(jsonObject, "infoId"));
					String creTime=NewNoticeVoUtil.getString(jsonObject,"creTime");
					int infoType=NewNoticeVoUtil.getInt(jsonObject, "infoType");
					// creTime is itself JSON text holding a time field; a malformed value throws
					// JSONException, ending the parse with null while notices saved earlier in the
					// loop stay stored.
					if (!TextUtils.isEmpty(creTime)) {
						JSONObject tempObj = new JSONObject(creTime);
						String temp=NewNoticeVoUtil.getString(tempObj,"time");
						newNoticeVo.setTime(FormatUtil.longToDate(temp, "yyyy-MM-dd HH:mm:ss"));
					}
					newNoticeVo.setOtherStr(jsonObject.toString());
					// Server infoType 0 is stored as type 27, any other value as 26; these are the
					// types that getNoticeCache's type 0 and type 1 queries read.
					if(infoType==0){
				    	newNoticeVo.setType(27);
				    }else{
				    	newNoticeVo.setType(26);
				    }
					newNoticeVo.setState("finish");
					newNoticeVos.add(newNoticeVo);

					// The id is matched both as quoted text and through sqlLiteral: id 15 gives
					// "noticeId in ('15',15)", while a non-numeric id appears quoted twice.
					String w= String.format("noticeId in ('%s',%s)", escapeSql(newNoticeVo.getNoticeId()),sqlLiteral(newNoticeVo.getNoticeId()));
					String sql=String.format("select count(*) num from tb_newnotice where %s",w);
					int _count=0;
					// Thanks to finally, the save decision runs even if the count query throws;
					// _count is then 0, so the notice is saved before the exception propagates.
					try {
						DbModel dbModel=finalDb.findDbModelBySQL(sql);
						if (dbModel!=null) {
							_count=dbModel.getInt("num");
						}
					} finally{
						// More than one copy: all are deleted and one is saved. None: the notice
						// is inserted. Exactly one: the existing row is left as it is.
						if (_count>1) {
							sql=String.format("delete from tb_newnotice where %s",w);
							finalDb.execSql(sql);
							finalDb.save(newNoticeVo);
						}else if(_count==0){
							finalDb.save(newNoticeVo);
						}
					}
					
				}

				// netIndex grows by the array length, so the next non-refresh request starts after
				// these records.
				netIndex += num;
				return newNoticeVos;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// String.valueOf turns null into the text null before quotes are doubled.
		return String.valueOf(value).replace("'", "''");
	}

	// numeric values stay unquoted, anything else becomes a quoted SQL literal
	private static String sqlLiteral(String value) {
		if (value == null) {
			return "null";
		}
		// Plain integers or decimals, optionally negative, stay bare: "12.5" stays 12.5 while
		// "1e3" is quoted.
		if (value.matches("-?\\d+(\\.\\d+)?")) {
			return value;
		}
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Stores one pull time per phone number and type, in preferences named "time_", phone, "_",
	 * type and "_cache".
	 */
	public static class PullTimeCache {
		private SharedPreferences preferences;
		private final String UPDATE_TIME="UPDATE_TIME";

		public PullTimeCache(Context mCtx, UserInfoVo userInfoVo,int type) {
			preferences = mCtx.getSharedPreferences("time_" + userInfoVo.getPhone()
					+"_"+type+ "_cache", Context.MODE_PRIVATE);
		}

		public void saveTime(String time) {
			// commit writes synchronously; saveTime is called from doInBackground, off the main
			// thread.
			preferences.edit().putString(UPDATE_TIME, time).commit();
		}

		public String getTime() {
			return preferences.getString(UPDATE_TIME, null);
		}

		public void clear() {
			// Clearing removes the stored time, so the next initStartDate falls back to a window
			// computed from endDate.
			preferences.edit().clear().commit();
		}
	}
}
