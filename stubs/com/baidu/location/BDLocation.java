// Stand-in for the Baidu location SDK (a device service, not served by any registry): a location fix; none is ever produced.
package com.baidu.location;

public class BDLocation {
    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }

    public String getAddrStr() {
        return null;
    }
}
