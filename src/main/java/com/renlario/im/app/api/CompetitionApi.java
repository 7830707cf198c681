/*
 * PanLvApi subclass for competition requests that only passes actionUrl to its parent.
 */
package com.renlario.im.app.api;

/**
 * 球赛
 * 
 * */
public class CompetitionApi extends PanLvApi {

	public CompetitionApi(String actionUrl) {
		super(actionUrl);

	}

}
