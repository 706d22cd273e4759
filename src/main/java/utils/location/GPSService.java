/*
 * Wraps the Baidu LocationClient, configured for high accuracy, gcj02 coordinates and addresses,
 * and starts it at construction. Each fix is cached in location and passed to every registered
 * listener in order. The client is then stopped, which makes each request one-shot. For that
 * reason requestLocation calls start again before asking for a new fix.
 */
package utils.location;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bririrex.data.extra.Log;
import com.bririrex.xiaokebao.MyApplication;

import java.util.ArrayList;

public class GPSService {

	LocationClient locationClient;
	/**
	 * Duplicates are allowed and are notified once per entry. remove deletes only one occurrence.
	 */
	ArrayList<BDLocationListener> locationListeners = new ArrayList<BDLocationListener>();
	BDLocation location;
	
	public GPSService(Context context) {
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(new MyLocationListener());
		
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("gcj02");//设置坐标类型为gcj02
		option.setIsNeedAddress(true);
		option.SetIgnoreCacheException(false);
		option.setAddrType("all");
		locationClient.setLocOption(option);
		locationClient.start();
		
	}
	
	public void requestLocation() {
		// Needed because onReceiveLocation stops the client after every fix.
		locationClient.start();
		locationClient.requestLocation();
	}
	
	public void addLocationLisener(BDLocationListener l) {
		locationListeners.add(l);
	}
	
	public void removeLocationListener(BDLocationListener l) {
		locationListeners.remove(l);
	}
	
	/**
	 * Null until the first fix arrives.
	 */
	public BDLocation getLocation() {
		return location;
	}
	
	/**
	 * True when either the GPS or the network provider is enabled. This says nothing about whether
	 * a fix is actually available.
	 */
	public static final boolean isOpen() {
    	LocationManager locationManager 
                = (LocationManager) MyApplication.instance.getSystemService(Context.LOCATION_SERVICE);	
    	boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);	
    	boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);	
    	if (gps || network) {	
    		return true;	
    	} else {
    		return false;
    	}
    }
	
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			location = bdLocation;
			Log.d("qinmi", "loc" + location.getAddrStr() + "lat=" + location.getLatitude());
			
			for(BDLocationListener l : locationListeners) {
				l.onReceiveLocation(bdLocation);
			}
			locationClient.stop();
		}

		@Override
		public void onReceivePoi(BDLocation bdLocation) {
		}
	}
}
