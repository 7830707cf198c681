/*
 * Fetches attendance or sign-in records for the user, chosen by ctype, starting at the last stored
 * pull time. Each record becomes a NewNoticeVo in tb_newnotice, and the table is served back in
 * pages of 20. getNoticeHis posts the request, localResult starts HandlerNotice, and that task
 * stores endDate as the pull time. It then parses the records, replaces rows with the same type
 * and noticeId, and returns the first cache page through onPostExecute. The server side is paged
 * by a page number that starts at 1. The local side is paged by a row offset.
 */
package com.renlario.im.app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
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
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullNotice_SafeSchool extends PanLvApi {
	private ObjectCallback callback;
	private int type;
	/**
	 * netIndex is the page number sent as current, starting at 1; dbIndex is the offset of the
	 * local page.
	 */
	private int netIndex, dbIndex;
	private String ctype;
	private IHttpObjectResult Result;
	private String endDate;
	private String startDate;
	private BaseActivity activity;
	private FinalDb finalDb;
	private final String TAG = "PullNotice";
	private final int NUM = 1000;
	private final int PULL_DAY = 30;
	private PullTimeCache pullTimeCache;
	/**
	 * Only its item count is read, passed as the offset in onPostExecute.
	 */
	private BaseAdapter adapter;

	public PullNotice_SafeSchool(BaseActivity activity, BaseAdapter adapter, int type,
			String ctype, IHttpObjectResult Result) {
		super("http://api.example:6091/chat/index.php/business/Index/action");
		this.adapter=adapter;
		this.activity = activity;
		this.finalDb = activity.getFinalDb();
		this.pullTimeCache = new PullTimeCache(activity,
				activity.getUserInfoVo(), type);
		this.Result = Result;
		this.ctype=ctype;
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
		netIndex = 1;
		dbIndex = 0;
		this.type = type;
		callback = new ObjectCallback("", activity, localResult, String.class);
		updateEndDate();
		initStartDate();
	}
	
	private class HandlerNotice extends AsyncTask<String, Void, List<NewNoticeVo>>{
		
		@Override
		protected List<NewNoticeVo> doInBackground(String... params) {
			if (params!=null&&params.length>0&& !params.equals("[]")) {
				// The pull time is stored before parsing, so the next window starts at this
				// request's end even when nothing is parsed.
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
					// update is true here, so the adapter count is ignored and the newest 20 rows
					// are returned whether or not anything new arrived.
					Result.onSuccess(getNoticeCache(true,adapter.getCount()));
			}
		}
	}

	private void initStartDate() {
		startDate = pullTimeCache.getTime();
		if (startDate == null) {
			NSDateGet d = NSDateGet.getInstance();
			d.setEndDate(endDate);
			d.getStartDate(PULL_DAY);
			startDate = d.getStartDate();
		}
	}

	/**
	 * With update false, the caller's index, such as the number of rows already shown, becomes the
	 * offset: index 20 reads rows 21 to 40.
	 */
	public List<NewNoticeVo> getNoticeCache(Boolean update,int index) {
		String sql;
		if (update) {
			dbIndex = 0;
		}else {
			dbIndex=index;
		}
		// Type 2 reads only type 28 rows, matched bare and quoted; any other type reads every row
		// of tb_newnotice.
		switch (type) {
		case 2:
			sql = String.format("select * from tb_newnotice"
					+ " where type in (%d,'%d') order by time desc limit %d,20",
					28, 28, 
							dbIndex);
			break;
		default:
			sql = String.format("select * from tb_newnotice"
					+ " order by time desc limit %d,20",dbIndex);
			break;
		}
		List<NewNoticeVo> newNoticeVos = finalDb.findAllBySql(
				NewNoticeVo.class, sql);
		if (newNoticeVos != null && !newNoticeVos.isEmpty()) {
			dbIndex += newNoticeVos.size();
		}
		return newNoticeVos;
	}

	public void updateEndDate() {
		endDate = FormatUtil.getDate("yyyyMMddHHmmss");
	}

	public void updateEndDate(String format, String date) {
		endDate = FormatUtil.getDate(format, "yyyyMMddHHmmss", date);
	}

	public long getUpdateDate() {
		return (pullTimeCache.getTime() == null ? 0 : FormatUtil.getDate(
				"yyyyMMddHHmmss", pullTimeCache.getTime()));
	}

	public void getNoticeHis(boolean update) {
		if (update) {
			netIndex = 1;
			updateEndDate();
			initStartDate();
		}
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		// ctype "3" or "11" selects selectSignInByTeacher, anything else getAttHis; only begtime
		// is sent, so endDate serves only as the stored pull time.
		if (ctype.equals("3")||ctype.equals("11")) {
			params.put("action", "selectSignInByTeacher");
		} else {
			params.put("action", "getAttHis");
		}
		params.put("uid", activity.getUserInfoVo().getUid());
		params.put("begtime", startDate);
		params.put("size", String.valueOf(NUM));
		params.put("current", String.valueOf(netIndex));
		Logger.i(TAG, params.getParamString());
		postPanLv(params, callback);
	}

	private List<NewNoticeVo> stringToBean(String response) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(response);

			int num = jsonArray.length();
			if (num > 0) {
				List<NewNoticeVo> newNoticeVos = new ArrayList<NewNoticeVo>(num);
				for (int i = 0; i < num; i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					NewNoticeVo newNoticeVo = new NewNoticeVo();
					newNoticeVo.setContents(jsonObject.toString());
					newNoticeVo.setTitle(NewNoticeVoUtil.getString(jsonObject,
							"studentName"));
					// pics holds a JSON array; only its first non-empty entry becomes the image
					// URL.
					String pics = NewNoticeVoUtil.getString(jsonObject, "pics");
					List<Object> urlList = JSON.parseArray(pics);
					if (urlList != null && urlList.size() > 0) {
						String url = (String) urlList.get(0);
						if (!TextUtils.isEmpty(url)) {
							newNoticeVo.setImgUrl(url);
						}
					}
					// startdate is stored as the time without reformatting.
					newNoticeVo.setTime(NewNoticeVoUtil.getString(jsonObject,
							"startdate"));
					newNoticeVo.setNoticeId(NewNoticeVoUtil.getString(
							jsonObject, "id"));
					newNoticeVo.setOtherStr(jsonObject.toString());
					// For any type other than 2, setType is not called.
					if (type == 2) {
						newNoticeVo.setType(28);
					}
					newNoticeVo.setState("finish");
					newNoticeVos.add(newNoticeVo);

					// Stored rows with this type and noticeId are deleted so the re-pulled record
					// replaces them; the type is matched bare and quoted.
					String where = String.format(
							" type in (%d,'%d') and noticeId='%s'",
							newNoticeVo.getType(), newNoticeVo.getType(),
							escapeSql(newNoticeVo.getNoticeId()));
					List<NewNoticeVo> _temp = finalDb.findAllByWhere(
							NewNoticeVo.class, where);
					for (NewNoticeVo temp : _temp) {
						finalDb.delete(temp);
					}

				}
				// The page number advances once per non-empty response. Saving only after the loop
				// means a JSONException mid-loop leaves earlier deletions in place with nothing
				// saved, and duplicates within one response are all saved.
				netIndex++;
				finalDb.saveList(newNoticeVos);
				return newNoticeVos;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Keeps the pull time under the key UPDATE_TIME_SAFE in preferences named from the phone
	 * number and type.
	 */
	public static class PullTimeCache {
		private SharedPreferences preferences;
		private final String UPDATE_TIME = "UPDATE_TIME_SAFE";

		public PullTimeCache(Context mCtx, UserInfoVo userInfoVo, int type) {
			preferences = mCtx.getSharedPreferences(userInfoVo.getPhone()
					+ "_" + type + "_cache",
					Context.MODE_PRIVATE);
		}

		public void saveTime(String time) {
			preferences.edit().putString(UPDATE_TIME, time).commit();
		}

		public String getTime() {
			return preferences.getString(UPDATE_TIME, null);
		}

		public void clear() {
			preferences.edit().clear().commit();
		}
	}
}
