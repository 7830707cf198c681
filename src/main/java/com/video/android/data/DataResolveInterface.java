package com.video.android.data;

import com.video.android.network.SystemNetworkInterface;
import com.video.android.utils.ActivityContext;

import java.util.ArrayList;

/**
 * Two-way codec: builds outgoing request packages by numeric id and turns server replies into
 * ActivityContext lists.
 */
public interface DataResolveInterface {
	
	/*
	 * The method to package request sending to server.
	 * @param SystemNetworkInterface for sending this request package.
	 * @param RespondId for identify this package.
	 * @param Map which deliver need send content.
	 */
	public DataPackage setRequestPackage(SystemNetworkInterface service,int respondId, ActivityContext map);

	/*
	 * The method to resolve data return from server.
	 * @param DataPackage which deliver data.
	 * @return ArrayList<ActivityContext> which deliver data to activity client.
	 */
	public  ArrayList<ActivityContext> getData(DataPackage respont);
}
