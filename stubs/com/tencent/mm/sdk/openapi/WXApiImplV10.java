// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served by any registry): no WeChat app is there: registerApp and sendReq
// accept, and sendReq keeps the last request (a static field a test may read), and WeChat never answers.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXApiImplV10 implements IWXAPI {
    // A WeChat version that supports timeline sharing (above 0x21020001, the first one that does).
    public static final int SUPPORTED_API = 0x21050001;

    public static volatile BaseReq lastRequest;

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return SUPPORTED_API;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        lastRequest = req;
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Unlike the SDK, the handler is never called here.
        return false;
    }
}
