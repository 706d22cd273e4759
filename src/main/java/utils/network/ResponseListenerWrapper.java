/*
 * Volley success listener that passes every response to onReceiveResponse first. If the response's
 * "code" equals SESSION_TOKEN_ERROR, it then posts a "logout" notification.
 */
package utils.network;

import com.android.volley.Response;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.NotificationCenter;

public abstract class ResponseListenerWrapper implements Response.Listener<Object>
{
	@Override
	public void onResponse(Object response)
	{
		onReceiveResponse(response);
		// A missing code defaults to -1 and does not trigger logout.
		if(JsonUtils.getInteger(response, "code", -1) == YSConstants.RequestResultCode.SESSION_TOKEN_ERROR) {//logout
			NotificationCenter.getInstance().postNotification(null, "logout", null);			
		}
	}
	
	public abstract void onReceiveResponse(Object response);
}
