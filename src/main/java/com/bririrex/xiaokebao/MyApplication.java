/*
 * Sets up the app once per process: it stores a static instance and device and build values,
 * creates the FileManager and GPSService, and loads the saved UserAccount. The chat SDK is
 * initialized only when the current process is named "com.bririrex.xiaokebao", found by matching
 * this process's pid against the running processes. It also keeps a list of activities that can be
 * finished together, works out and caches a device UUID on first request, and copies text to the
 * clipboard.
 */
package com.bririrex.xiaokebao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.easemob.chat.EMChat;
import com.bririrex.data.UserAccount;
import com.bririrex.data.extra.DeviceUuidFactory;
import com.bririrex.data.extra.NotificationCenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import utils.file.FileManager;
import utils.location.GPSService;

public class MyApplication extends Application {
	/**
	 * Set at the start of onCreate; getUUID and copyText use it, so they need onCreate to have
	 * run.
	 */
	public static MyApplication instance;
	public static String channel;
	public static String appVersion;
	public static String platform;
	public static float screenDensity;
	public static float scaledScreenDensity;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Computed on the first getUUID call and reused afterwards; access is locked on instance.
	 */
	private static String uuid;
	public FileManager fileManager;
	public GPSService gpsService;
	public String registerMessage="";
	/**
	 * Filled by addActivity and emptied by removeActivity or finishAll.
	 */
	ArrayList<Activity> activities;
	@Override
	public void onCreate() {
		super.onCreate();
		instance=this;
		NotificationCenter.getInstance();
		fileManager=new FileManager();
		gpsService=new GPSService(this);
        activities=new ArrayList<Activity>();
        onInit(this);
        loadRuntimeParams();
        
        // Created and loaded last; after onCreate, UserAccount.account is non-null for the
        // activities that read it.
        UserAccount.account=new UserAccount();
        UserAccount.account.load();
	}
	public static String getUUID() {
		synchronized (instance) {
			if (uuid == null) {
				uuid = new DeviceUuidFactory(instance).getDeviceUuid()
						.toString();
			}
			return uuid;
		}
	}
	/**
	 * If the package lookup fails, the error is printed and appVersion and channel stay null.
	 * channel comes from the "UMENG_CHANNEL" meta-data entry, and platform is built as
	 * "MANUFACTURER:MODEL".
	 */
	private void loadRuntimeParams() {
		PackageInfo packageInfo = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			applicationInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null)
			appVersion = packageInfo.versionName;
		if (applicationInfo != null)
			channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
		platform = Build.MANUFACTURER + ":" + Build.MODEL;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDensity = dm.density;
		scaledScreenDensity = dm.scaledDensity;
	}
	public void addActivity(Activity activity){
        activities.add(activity);
	}
	public void removeActivity(Activity activity){
        activities.remove(activity);
	}
	/**
	 * Finishes every tracked activity and then clears the list, so activities added later are not
	 * affected.
	 */
	public void finishAll(){
		for(Activity a: activities)
			a.finish();
        activities.clear();
	}
    /**
     * The name must equal "com.bririrex.xiaokebao" ignoring case, so a process whose name adds any
     * suffix after it skips chat initialization and returns false.
     */
    public synchronized boolean onInit(Context context) {
        int pID = android.os.Process.myPid();
        String processAppName = getAppName(pID);
        boolean isOnInit = false;
        if (processAppName != null&& processAppName.equalsIgnoreCase("com.bririrex.xiaokebao")) {
            isOnInit = true;
        }
        if (isOnInit) {
            EMChat.getInstance().init(context);
            EMChat.getInstance().setDebugMode(false);
        }
        return isOnInit;
    }
    /**
     * Returns the name of the running process with the given pid, or null if none matches. The
     * getApplicationLabel result is discarded, but getApplicationInfo throws for a name that is
     * not an installed package. That exception is swallowed, so such a process is skipped and the
     * search goes on.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    return info.processName;
                }
            } catch (Exception e) {
            	
            }
        }
        return processName;
    }
    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void copyText(String content) {
    	try {
    		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
    			ClipboardManager cmb = (ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
        		ClipData mClipData = ClipData.newPlainText("label", content);
        		cmb.setPrimaryClip(mClipData);
    		}else{
    			android.text.ClipboardManager cmb = (android.text.ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
        		cmb.setText(content);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
