/*
 * Base for a network request: it holds a request id, a return id, a name and an address, and
 * subclasses supply the request bytes and the response object.
 */
package com.video.android.data;

import com.video.android.network.SystemNetworkInterface;

public abstract class DataPackage {
	public int reqId         = 0;
	public int retId         = 0;
	public String reqName;
	public String reqAddress;
	
    SystemNetworkInterface service;
    
    public DataPackage(){
    	
    }
	protected DataPackage(SystemNetworkInterface service) {
		this.service = service;
	}

	/**
	 * This works only after the service-taking constructor, because the no-argument one leaves
	 * service null.
	 */
	protected void appendRequest(DataPackage request) {
		service.processPackage(request);
	}

	public abstract Object getData() throws Exception;

	public abstract byte[] getRequestData();

	public String getReqAddress() {
		return reqAddress;
	}

	public int getReqId() {
		return reqId;
	}
	
	
}
