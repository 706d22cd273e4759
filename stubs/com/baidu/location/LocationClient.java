// Stand-in for the Baidu location SDK (a device service, not served by any registry): the client starts and stops but never gets a fix,
// so its listeners are never called.
package com.baidu.location;

import android.content.Context;

public class LocationClient {
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    // 0 = request made (Baidu's code), 1 = client not started; no fix follows either way.
    public int requestLocation() {
        return started ? 0 : 1;
    }
}
