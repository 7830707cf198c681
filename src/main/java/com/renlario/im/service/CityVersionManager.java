/*
 * Loads a city list of name, longitude and latitude through a version check, caches it in
 * SharedPreferences and delivers it to the caller's Handler. checkVersion fetches a remote version
 * string. If it matches the stored one, the cached data is parsed; otherwise the new version is
 * stored and fresh data is downloaded, cached and parsed. A network failure at either step falls
 * back to the cached data, and a CITY_SUCCEE message is posted only when at least one city parses.
 */
package com.renlario.im.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.receiver.ReceiverType;
import com.renlario.im.app.vo.CityVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;

public class CityVersionManager {

	private final String NAME="CITY_FILE";
	private final String VERSION="VERSION";
	private final String DATA="DATA";
	
	private FinalHttp finalHttp;
	private Handler handler;
	private SharedPreferences preferences;
	
	public CityVersionManager(Context ctx,Handler handler){
		this.preferences=ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		this.finalHttp=new FinalHttp();
		this.handler=handler;
	}
	
	
	public void checkVersion(){
		finalHttp.get("http://www.edu-server.example:9999/httpServer/areainfo/city_version.txt", new PanLvApi.ClientAjaxCallback(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				checkVersionCallBack(t);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getHistory();
			}
			
			
		});
	}
	
	
	private void getHistory(){
		String locatData=preferences.getString(DATA, null);
		if (!TextUtils.isEmpty(locatData)){
			parseData(locatData);
		}
	}
	
	private void checkVersionCallBack(String t){
		String localVersion=preferences.getString(VERSION, "");
		if (localVersion.equals(t)){
			String data=preferences.getString(DATA, null);
			if (!TextUtils.isEmpty(data)){
				parseData(data);
			}else{
				lastCityData();
			}
		}else{
			// The version is stored before the data download succeeds. If that download then
			// fails, the next check sees a matching version and parses whatever data is cached, or
			// downloads again when nothing is cached.
			preferences.edit().putString(VERSION, t).commit();
			lastCityData();
		}
	}
	
	private void lastCityData(){
		finalHttp.get("http://www.edu-server.example:9999/httpServer/areainfo/city_data.txt", new PanLvApi.ClientAjaxCallback(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!TextUtils.isEmpty(t)){
					preferences.edit().putString(DATA, t).commit();
					parseData(t);
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getHistory();
			}
		});
	}
	
	private void parseData(String t){
		// Records are split on '$' and fields on '|' as city, lon, lat. For example, "A|1|2$B|3"
		// yields only A, because B has no third field and the index error is caught and skipped.
		String[] cityArr=t.split("\\$");
		List<CityVo> cityVos=new ArrayList<CityVo>();
		for (int i = 0; i <  cityArr.length; i++) {
			CityVo cityVo=new CityVo();
			try {
				String c1=cityArr[i];
				if (!TextUtils.isEmpty(c1)){
					String[] c1Arr=c1.split("\\|");
					cityVo.setCity(c1Arr[0]);
					cityVo.setLon(c1Arr[1]);
					cityVo.setLat(c1Arr[2]);
					cityVos.add(cityVo);
				}
			} catch (Exception e) {
			}
		}
		// When nothing parses, no message is sent, so the handler never receives an empty list.
		if (!cityVos.isEmpty()){
			Message msg=handler.obtainMessage();
			msg.obj=cityVos;
			msg.what=ReceiverType.CITY_SUCCEE;
			handler.sendMessage(msg);
		}
	}
	
}
