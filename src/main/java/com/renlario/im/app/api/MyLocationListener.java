/*
 * Receives location updates from the Baidu location SDK as a BDLocationListener; both the
 * constructor and onReceiveLocation have empty bodies.
 */
package com.renlario.im.app.api;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 
 * 定位监听
 * 
 * 
 */
public class MyLocationListener implements BDLocationListener {

	private Context context;

	public MyLocationListener(Context context) {
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
	}
}
