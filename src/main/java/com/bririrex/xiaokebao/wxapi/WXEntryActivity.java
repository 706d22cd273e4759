/*
 * Receives the WeChat SDK callback intent, lets the SDK dispatch it to onReq or onResp, records an
 * analytics event for share outcomes and closes the activity. onCreate and onNewIntent both route
 * incoming intents through the same handleIntent call.
 */
package com.bririrex.xiaokebao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import utils.social.WeixinUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration runs before handleIntent, which calls back into this activity as the event
		// handler.
		WeixinUtils.register(this);
		WeixinUtils.getWXAPI().handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp.errCode == BaseResp.ErrCode.ERR_OK){
			// Auth responses and responses of type 5 close without an event; any other successful
			// response is counted as a share.
			if(resp instanceof SendAuth.Resp || resp.getType() == 5){
				finish();
			}else {
				MobclickAgent.onEvent(this,"分享成功");
				finish();
			}
		}else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
			MobclickAgent.onEvent(this,"取消分享");

			finish();
		}else {
			// Any error code other than success or user cancel is logged as a failure; every
			// branch ends by finishing the activity.
			MobclickAgent.onEvent(this,"分享失败");
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps later getIntent calls in step with the callback being
		// handled.
		setIntent(intent);
		WeixinUtils.getWXAPI().handleIntent(intent,this);
	}
}
