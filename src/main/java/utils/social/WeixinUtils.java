/*
 * Shares a web page link to WeChat through one static IWXAPI handle held by the class. register
 * must run before shareToWX, which uses the handle directly. Targets not starting with "http" get
 * UserAccount.SHARE_HOST prepended, and the toSession flag picks a chat session or the timeline.
 */
package utils.social;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bririrex.data.UserAccount;
import com.bririrex.views.CustomToast;

public class WeixinUtils {
	
	final static String APP_ID = "YOUR_WEIXIN_APP_ID";
	
	static IWXAPI wxapi ;
	
	public static void register(Context ctx){
		// The handle is created only once, but registerApp still runs on every call.
		if (wxapi == null) {
			wxapi = WXAPIFactory.createWXAPI(ctx, APP_ID, true);
		}
		wxapi.registerApp(APP_ID);
	}
	
	public static IWXAPI getWXAPI(){
		return wxapi;
	}
	
	public static void shareToWX(String targetUrl,String title,
			String acticle,boolean toSession,Bitmap img){
		WXWebpageObject webObj = new WXWebpageObject();
		// For example, "/a/1" becomes SHARE_HOST followed by "/a/1", while a value starting with
		// "http" is kept as given.
		webObj.webpageUrl = targetUrl.startsWith("http") ? targetUrl : UserAccount.SHARE_HOST + targetUrl;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webObj;
		msg.title = title;
		msg.description = acticle;
		msg.setThumbImage(img);	
			
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds fills the request's transaction field.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		if (toSession) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			// Older WeChat clients cannot share to the timeline
			if(wxapi.getWXAppSupportAPI() < 0x21020001){
				// Below that supported API level, only a toast is shown and no request is sent.
				CustomToast.showToast("你的微信版本不支持分享到朋友圈，请升级微信客户端",false,false);
				return;
			}
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		wxapi.sendReq(req);
	}
}
