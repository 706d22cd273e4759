// Stand-in for the Baidu location SDK (a device service, not served by any registry): location request options; no fix follows, so they are not kept.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setAddrType(String addrType) {
    }
}
