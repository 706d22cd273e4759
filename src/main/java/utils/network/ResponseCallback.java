/*
 * Lets one object serve Volley as both the success listener and the error listener.
 */
package utils.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class ResponseCallback extends ResponseListenerWrapper implements Response.ErrorListener
{
	/**
	 * Does nothing on error or success. The inherited session-token check in onResponse still runs
	 * for successful responses.
	 */
	public static ResponseCallback emptyCallback = new ResponseCallback()
	{

		@Override
		public void onErrorResponse(VolleyError error)
		{
			// total failure
		}

		@Override
		public void onReceiveResponse(Object response)
		{
			// request failure or success
		}
		
	};
}
