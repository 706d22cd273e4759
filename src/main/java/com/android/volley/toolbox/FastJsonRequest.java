/*
 * Sends a Volley request with a JSON string body and parses the reply with fastjson into a generic
 * object tree. Relative URLs are resolved against UserAccount.MAIN_HOST in the constructor. Each
 * request gets the same fixed headers, with the auth token read from the current account at send
 * time. The short constructor routes both success and failure to one ResponseCallback.
 */
package com.android.volley.toolbox;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bririrex.data.UserAccount;
import com.bririrex.data.extra.Log;
import com.bririrex.xiaokebao.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import utils.network.ResponseCallback;

public class FastJsonRequest extends JsonRequest<Object> {
    public FastJsonRequest(int method, String url,
                        String jsonRequest, Response.Listener<Object> listener,
                        Response.ErrorListener errorListener) {
        // Any url starting with "http" (https included) is kept as is; otherwise MAIN_HOST is
        // prefixed, so "/user/info" becomes MAIN_HOST + "/user/info".
        super(method, url.startsWith("http") ? url : UserAccount.MAIN_HOST + url,
                jsonRequest, listener,
                errorListener);
        Log.d("xkb", "host:" + UserAccount.MAIN_HOST + "--url:" + url);
    }

    public FastJsonRequest(int method,String url, String postData, ResponseCallback callback) {
        // The callback is passed twice, so ResponseCallback has to be both a Listener<Object> and
        // an ErrorListener.
        this(method,url,postData,callback,callback);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        Response<Object> parsed;
        try {
            // The charset comes from the Content-Type header and falls back to utf-8 when none is
            // given.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // JSON.parse yields whatever the body's top-level value is, such as an object or array
            // map, and the cache entry is built from the response headers.
            parsed = Response.success(JSON.parse(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        }
        return parsed;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call, so these headers replace rather than extend any from
        // the superclass.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "Android/" + MyApplication.appVersion + " Channel/" + MyApplication.channel);
        // The token is read on each call, so a login after the request is built still applies.
        headers.put("Authorization", UserAccount.account.authToken);
        headers.put("Accept-Language", "zh-CN");
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
