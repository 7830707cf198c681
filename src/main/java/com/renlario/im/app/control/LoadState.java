/*
 * Integer codes that tell an idle state apart from a load in progress.
 */
package com.renlario.im.app.control;

public interface LoadState {

	public final int LOADSTATE_IDLE = 0;
	public final int LOADSTATE_LOADING = 1;
	
}
