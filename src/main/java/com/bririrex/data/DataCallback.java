/*
 * Receives each finished load from RemoteListDataModel; json is null after a failed request.
 */
package com.bririrex.data;

public interface DataCallback{
	public void onDataReceived(RemoteListDataModel dataModel,Object json);
	
}
