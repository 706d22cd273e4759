// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served by any registry): makes the IWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    /**
     * All three arguments are ignored; the SDK binds the handle to them.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImplV10();
    }
}
