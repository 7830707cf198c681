/*
 * Runs request commands on an IntentService worker thread and reports results as sticky
 * broadcasts. onHandleIntent reads the command id, the broadcast action and an ActivityContext
 * from the intent extras. It then hands the service itself, as a SystemNetworkInterface, to the
 * resolver's setRequestPackage. processPackage sends a package through the shared Network
 * instance. processRetData then broadcasts the resolved data list, or requestID 0 with no content
 * when the result is null.
 */
package com.video.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.video.android.data.DataPackage;
import com.video.android.data.DataResolveInterface;
import com.video.android.data.DataResolveInterfaceImpl;
import com.video.android.network.Network;
import com.video.android.network.SystemNetworkInterface;
import com.video.android.utils.ActivityContext;
import com.renlario.im.MyApplication;

import java.util.ArrayList;

public class SystemDataService extends IntentService implements
		SystemNetworkInterface {
	private DataResolveInterface dataResolve;
	/**
	 * Set from each intent before its command is processed, and used by sendBroadCast as the
	 * broadcast action.
	 */
	private String actionIntent;

	public Network network = Network.getInstance();

	public SystemDataService() {
		super("workthread");
	}

	public void processRequestCommand(int requestCommand, ActivityContext parm) {
		getDataResolveInterface().setRequestPackage(this, requestCommand, parm);
	}

	public void setActionIntent(String actionIntent) {
		this.actionIntent = actionIntent;
	}

	public DataResolveInterface getDataResolveInterface() {
		// The resolver is created on first use and reused for every later intent.
		if (dataResolve == null) {
			dataResolve = new DataResolveInterfaceImpl();
		}
		return dataResolve;
	}

	private void sendBroadCast(int requestCommandID,
			ArrayList<ActivityContext> dataList) {
		Intent broastCastIntent = new Intent(actionIntent);
		Bundle dataBundle = new Bundle();
		dataBundle.putInt("requestID", requestCommandID);
		dataBundle.putParcelableArrayList("content", dataList);
		broastCastIntent.putExtras(dataBundle);
		// Sticky, so a receiver registered after the broadcast still gets the latest result.
		MyApplication.getContext().sendStickyBroadcast(broastCastIntent);

	}

	public void processRetData(DataPackage pack) {
		if (pack != null) {
			sendBroadCast(pack.reqId, getDataResolveInterface().getData(pack));
		} else {
			sendBroadCast(0, null);
		}

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle dataBundle = intent.getExtras();
			int command = dataBundle.getInt("requestID");
			String action = dataBundle.getString("action");
			setActionIntent(action);
			ActivityContext parm = dataBundle.getParcelable("request");
			processRequestCommand(command, parm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void processPackage(DataPackage pack) {
		try {
			// Any exception is only logged, so in that case no broadcast is sent.
			processRetData(network.processPackage(pack));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
