/*
 * Lets the user pick a business-card photo, uploads it to Qiniu storage, and then records the
 * resulting picture URL on the user's profile. Tapping the image opens BitmapUtils' image chooser,
 * and onActivityResult shows the chosen picture as a rounded preview. Submit fetches an upload
 * token from the app server unless one is cached, passes the decoded bitmap to
 * FileManager.qiniuUpload, and on success POSTs the URL to /user/update. The isUploading flag is
 * set when this chain starts and cleared on every failure path and on the final server reply, so
 * repeated taps are rejected meanwhile. The selected image is shared through the static
 * BitmapUtils.imageUri rather than held by this activity.
 */
package com.bririrex.xiaokebao;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.picasso.Picasso;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.views.CustomToast;

import java.util.HashMap;

import org.json.JSONObject;

import utils.file.FileManager;
import utils.image.BitmapUtils;
import utils.image.RoundedTransformation;
import utils.network.ResponseListenerWrapper;

public class UploadCardActivity extends BaseActivity implements View.OnClickListener {

    RequestQueue requestQueue;
    ImageView cardImageView;
    Button submitButton;
    /**
     * Cached after the first successful token request, so later submits from this activity skip
     * straight to the upload.
     */
    String qiniuToken;
    boolean isUploading = false;
    /**
     * Passed as the first argument to RoundedTransformation for the placeholder and for every
     * preview.
     */
    static final int CARD_RADIUS = 10;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_upload_card;
    }

    @Override
    protected void onInitView() {
        requestQueue = Volley.newRequestQueue(this);

        cardImageView = (ImageView) findViewById(R.id.card_img);
        submitButton = (Button)findViewById(R.id.submit_btn);
        cardImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        Picasso.with(this).load(R.drawable.upload_card).transform(new RoundedTransformation(CARD_RADIUS, 0)).into(cardImageView);
    }

    void requestQiniuToken(){
        // The token is requested per user, with the uid appended to the path.
        String uri = "/upload/token/qinmi-picture/vcard/" + UserAccount.account.uid;
        isUploading = true;
        FastJsonRequest request = new FastJsonRequest(Request.Method.GET, uri, null, new ResponseListenerWrapper() {
            @Override
            public void onReceiveResponse(Object data) {
                Log.d("xkb", "requestToken:" + data);
                int code = JsonUtils.getInteger(data, "code", -1);
                // A missing or non-numeric code reads as -1 and takes the failure branch, which
                // only resets the button without a toast.
                if(code == 0) {
                    Object result = JsonUtils.getObject(data, "data");
                    qiniuToken = JsonUtils.getString(result, "uploadToken", "");
                    onReceiveQiniuToken(qiniuToken);
                } else {
                    isUploading = false;
                    submitButton.setText(R.string.submit_to_verify);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isUploading = false;
                submitButton.setText(R.string.submit_to_verify);
            }
        });
        requestQueue.add(request);
    }

    /**
     * Acts as the step between having a token and starting the upload, and is reached both from
     * the token response and directly from onClick when a token is cached.
     */
    void onReceiveQiniuToken(String token){
        uploadCard();
    }

    void uploadCard(){
        isUploading = true;
        // The millisecond timestamp gives each upload its own key, e.g. uid 42 yields
        // "xkb/vcard/42/<millis>.jpg". The public URL below reuses the same key.
        final String key = "xkb/vcard/" + UserAccount.account.uid + "/" + System.currentTimeMillis() + ".jpg";
        final String url = "http://pic.example/" + key;
        submitButton.setText("正在上传...0.0%");
        // The picture is decoded from BitmapUtils.imageUri at call time, which must still be
        // non-null here since onClick checked it.
        FileManager.qiniuUpload(
            BitmapUtils.decodeBitmap(this, BitmapUtils.imageUri, 1),
            qiniuToken, key, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                // The profile is changed only after storage reports success; otherwise the flag
                // and button text are reset so the user can submit again.
                if (respInfo.isOK()) {
                    updateCard(url);
                } else {
                    isUploading = false;
                    submitButton.setText(R.string.submit_to_verify);
                    CustomToast.showToast("上传失败", false, false);
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // percent is a fraction, so 0.537 becomes "正在上传...53.7%". The text is applied
                // through runOnUiThread so the button is changed on the UI thread.
                final String txt = "正在上传..." + String.format("%.1f", percent * 100) + "%";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitButton.setText(txt);
                    }
                });
            }
        }, null));

        // Cleared once the upload call returns, so after a failed upload the submit check asks for
        // a new image before retrying.
        BitmapUtils.imageUri = null;
    }

    void updateCard(final String url){
        final String uri = "/user/update";
        HashMap<String, String> body = new HashMap<>();
        body.put("uid", UserAccount.account.uid);
        body.put("vCard", url);
        FastJsonRequest request = new FastJsonRequest(Request.Method.POST, uri, JSON.toJSONString(body), new ResponseListenerWrapper() {
            @Override
            public void onReceiveResponse(Object data) {
                // The button and flag are reset before the code check, so they recover whether the
                // update succeeds or fails.
                submitButton.setText(R.string.submit_to_verify);
                isUploading = false;
                int code = JsonUtils.getInteger(data, "code", -1);
                if(code == 0){
                    CustomToast.showToast("上传成功", true, false);
                    // RESULT_OK with no data tells the caller only that the card was saved.
                    setResult(RESULT_OK);
                    finish();
                }else{
                    CustomToast.showToast("上传失败", false, false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isUploading = false;
                submitButton.setText(R.string.submit_to_verify);
                CustomToast.showToast("连接服务器失败", false, false);
            }
        });
        requestQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if(requestCode == BitmapUtils.REQUEST_CODE_CHOOSE_GALLERY_IMAGE) {
                // A gallery pick supplies its URI in the result. For the camera case, imageUri is
                // read as BitmapUtils already holds it.
                BitmapUtils.imageUri = data.getData();
                Picasso.with(this).load(BitmapUtils.imageUri).transform(new RoundedTransformation(CARD_RADIUS, 0)).into(cardImageView);
            } else if (requestCode == BitmapUtils.REQUEST_CODE_CHOOSE_CAMERA_IMAGE) {
                Picasso.with(this).load(BitmapUtils.imageUri).transform(new RoundedTransformation(CARD_RADIUS, 0)).into(cardImageView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.card_img){
            BitmapUtils.showChooseImageDialog(this);
        }else if(v.getId() == R.id.submit_btn){
            // The checks run in order: an upload in progress, then a chosen image, then a cached
            // token, so a token is only fetched once an image exists.
            if(isUploading) {
                CustomToast.showToast("正在上传，请稍后", false, false);
            }else if(BitmapUtils.imageUri == null){
                CustomToast.showToast("请选择名片", false, false);
            }else if(TextUtils.isEmpty(qiniuToken)){
                requestQiniuToken();
            }else{
                onReceiveQiniuToken(qiniuToken);
            }
        }
    }
}
