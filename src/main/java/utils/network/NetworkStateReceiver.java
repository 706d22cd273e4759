/*
 * Keeps a static flag that records whether the active network is available. The flag is updated on
 * each broadcast received.
 */
package utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStateReceiver extends BroadcastReceiver {
	
	/**
	 * Starts true, so readers see the network as available until an "off" broadcast arrives.
	 */
	public static boolean networkAvailable = true;

	@Override
	public void onReceive(Context context, Intent intent) { 
		ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
		
		try {
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				Log.d("mqtt", "network on");
				networkAvailable = true;
			} else {
				Log.d("mqtt", "network off");
				networkAvailable = false;
			}
		} catch(Exception e) {}
	}
}
