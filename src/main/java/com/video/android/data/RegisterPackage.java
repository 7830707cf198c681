/*
 * Concrete request holding the encoded request string and its path; the response string arrives
 * later through setResponseData and is what getData returns, which is null until then.
 */
package com.video.android.data;

import com.video.android.network.SystemNetworkInterface;

public class RegisterPackage extends DataPackage{

	private String requestData     = null;
	
	private String responseData;
	
	public RegisterPackage(SystemNetworkInterface service, String requestData,int respondId, String url) {
		super(service);
		this.service     = service;
		this.requestData = requestData;
		this.reqAddress  = url;
		this.reqId      = respondId;
		// This runs last so the service sees every field already set.
		appendRequest(this);
	}

	@Override
	public byte[] getRequestData() {
		
		return requestData.getBytes();
	}

	@Override
	public Object getData() throws Exception { 
        
		return responseData;
	}

	public void setResponseData(String responseData)
	{
		this.responseData = responseData;
	}
}
