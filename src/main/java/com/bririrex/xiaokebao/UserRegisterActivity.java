/*
 * Registers a new user by phone number, SMS code and password, then signs that user in locally.
 * The first button validates the phone and posts a send-code request, then starts a per-second
 * countdown that blocks re-sending. The second button validates all fields and posts the
 * registration. On success it fills and saves the shared account, opens the role-choosing screen,
 * broadcasts a "register" notification and closes. Both requests go through one Volley queue that
 * lives from onInitView until onDestroy.
 */
package com.bririrex.xiaokebao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.MD5;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.NotificationCenter;
import com.bririrex.views.CustomToast;
import com.bririrex.views.LoadingDialog;
import com.bririrex.xiaokebao.register.RegisterStepChooseRoleActivity;

import java.util.HashMap;
import java.util.Map;

import utils.image.BitmapUtils;
import utils.network.ResponseListenerWrapper;

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener{

    RequestQueue requestQueue;

    EditText phoneEditText,codeEditText,passwordEditText;

    Button sendSmsButton;

    /**
     * Seconds left before another code may be requested; 0 means no countdown is running.
     * requestCode refuses to send while this is above zero.
     */
    int ticker=0;

    public static void launch(Context context){
        Intent intent=new Intent(context,UserRegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With ticker at 0, a countdown runnable that is still queued stops rescheduling itself on
        // its next run instead of ticking on after the screen is gone.
        ticker = 0;
        requestQueue.stop();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.register;
    }

    @Override
    protected void onInitView() {
        // Created here rather than in onCreate, so it exists before either button can fire. It is
        // stopped in onDestroy.
        requestQueue= Volley.newRequestQueue(this);
        phoneEditText=(EditText)findViewById(R.id.phone_et);
        codeEditText=(EditText)findViewById(R.id.identifying_code_et);
        passwordEditText=(EditText)findViewById(R.id.password_et);
        sendSmsButton=(Button)findViewById(R.id.get_identifying_code_btn);
        sendSmsButton.setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);

        initRegisterTips();
        setupTopImage();

        BitmapUtils.setLeftDrawable(phoneEditText,R.drawable.ic_mobile,LoginActivity.LEFT_DRAWABLE_WIDTH,LoginActivity.LEFT_DRAWABLE_WIDTH);
        BitmapUtils.setLeftDrawable(passwordEditText,R.drawable.ic_lock,LoginActivity.LEFT_DRAWABLE_WIDTH,LoginActivity.LEFT_DRAWABLE_WIDTH);
        BitmapUtils.setLeftDrawable(codeEditText,R.drawable.ic_code,LoginActivity.LEFT_DRAWABLE_WIDTH,LoginActivity.LEFT_DRAWABLE_WIDTH);

    }

    /**
     * Makes two ranges of the register_tips string tappable and styled as blue underlined links.
     * Characters 9 to 13 open the user agreement and 16 to 20 open the privacy policy. These
     * offsets must be kept in step with the string resource, or the links will cover the wrong
     * words.
     */
    void initRegisterTips(){
        final TextView privacyTextView=(TextView)findViewById(R.id.register_tips_tv);
        SpannableString ss=new SpannableString(getResources().getString(R.string.register_tips));
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openSoftwareProtocalActivity();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.text_blue));
                ds.setUnderlineText(true);
            }
        },9,13,Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyActivity();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.text_blue));
                ds.setUnderlineText(true);
            }
        },16,20,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        privacyTextView.setText(ss);
    }

    /**
     * Sizes the header image to the full screen width at a 3:2 ratio. For example, a width of 1080
     * gives a height of 1080*2/3 = 720.
     */
    void setupTopImage(){
        ImageView topImageView=(ImageView)findViewById(R.id.top_img);
        // This cast only works while the image's parent in the layout is a RelativeLayout.
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) topImageView.getLayoutParams();
        lp.width=MyApplication.screenWidth;
        lp.height=MyApplication.screenWidth*2/3;
        topImageView.setLayoutParams(lp);
        topImageView.setImageResource(R.drawable.register_top);
    }

    @Override
    protected CharSequence getNavigationTitle() {
        return "新用户注册";
    }

    void openSoftwareProtocalActivity(){
        Intent intent=new Intent(this,WebActivity.class);
        intent.putExtra("url","http://www.app.example/useragreement.php");
        startActivity(intent);
    }

    void openPrivacyActivity(){
        Intent intent=new Intent(this,WebActivity.class);
        intent.putExtra("url","http://www.app.example/privacypolicy.php");
        startActivity(intent);
    }

    /**
     * Checks the fields in a fixed order: phone, then a password that is non-empty and at least 6
     * characters, then a non-empty code. It stops at the first failure, so only one toast shows
     * per attempt.
     */
    boolean areAllParamValid(){
        if(!isPhoneNumberValid()){
            return false;
        }
        if(TextUtils.isEmpty(passwordEditText.getText())){
            CustomToast.showToast("密码不能为空",false,false);
            return false;
        }else if(passwordEditText.getText().length()<6){
            CustomToast.showToast("密码长度不能低于6位",false,false);
            return false;
        }
        if(TextUtils.isEmpty(codeEditText.getText())){
            CustomToast.showToast("请填写验证码",false,false);
            return false;
        }
        return true;
    }

    /**
     * Accepts exactly 11 characters that start with "1". For example, "13800000000" passes,
     * "23800000000" gets the wrong-number toast, and a 10-character entry gets the 11-digit toast.
     * It shows its own toast, so callers only need to return.
     */
    boolean isPhoneNumberValid(){
        if(!TextUtils.isEmpty(phoneEditText.getText())&&phoneEditText.getText().length()==11){
            if(phoneEditText.getText().toString().startsWith("1")){
                return true;
            }else{
                CustomToast.showToast("请填写正确的手机号码",false,false);
                return false;
            }
        }else{
            CustomToast.showToast("请填写11位手机号码",false,false);
            return false;
        }
    }

    /**
     * The dialog is created before the request but shown only after the request is built. Both
     * listeners dismiss it, so it closes on success, on a server error code and on a network
     * failure.
     */
    void requestRegister(){
        if(!areAllParamValid()){
            return;
        }
        final LoadingDialog loadingDialog=LoadingDialog.createLoadingDialog(this);
        Map<String,String> postBody=new HashMap<String,String>();
        // "2" marks a phone registration. onRegisterSuccess stores the same value as loginType.
        postBody.put("type","2");
        postBody.put("deviceId",MyApplication.getUUID());
        postBody.put("mobilePhone",phoneEditText.getText().toString());
        postBody.put("smsCode",codeEditText.getText().toString());
        // Only the MD5 digest of the password is sent. The same digest is later saved on the
        // account.
        postBody.put("password", MD5.getMD5(passwordEditText.getText().toString()));
        String url= UserAccount.MAIN_HOST+"/user/register";
        FastJsonRequest request=new FastJsonRequest(Request.Method.POST, url, JSON.toJSONString(postBody), new ResponseListenerWrapper() {
            @Override
            public void onReceiveResponse(Object response) {
                loadingDialog.dismiss();
                // A missing "code" reads as -1, so only an explicit 0 counts as success.
                if(JsonUtils.getInteger(response,"code",-1)==0){
                    onRegisterSuccess(JsonUtils.getObject(response,"data"));
                }else{
                    // If the response has no "code", the message falls back to the one for
                    // USER_ALREADY_EXISTED.
                    CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(response,"code",YSConstants.RequestResultCode.USER_ALREADY_EXISTED)),false,false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                CustomToast.showToast("连接服务器失败", false, false);
            }
        });
        loadingDialog.show();
        requestQueue.add(request);
    }

    // Counts down once per second on the send button until the code may be requested again
    void startTicker(){
        // Starts at 61 because the first run fires at once and decrements before displaying. The
        // label therefore begins at 60 and counts down to 1, and the run that reaches 0 restores
        // the button text.
        ticker=61;
        codeEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ticker>0){
                    ticker--;
                }
                if(ticker>0){
                    codeEditText.postDelayed(this,1000);
                    sendSmsButton.setText(ticker+"秒后重新发送");
                }else{
                    sendSmsButton.setText("获取验证码");
                }
            }
        },0);
    }

    /**
     * Does nothing while a countdown is running, so a code cannot be requested again until it
     * ends. The countdown starts only after the server confirms the send, not when the request is
     * posted.
     */
    void requestCode(){
        if(!isPhoneNumberValid()){
            return;
        }

        if(ticker>0){
            return;
        }

        final LoadingDialog loadingDialog=LoadingDialog.createLoadingDialog(this);
        loadingDialog.show();
        HashMap<String,String> postBody=new HashMap<String,String>();
        postBody.put("mobilePhone",phoneEditText.getText().toString());
        // "register" tells the SMS endpoint which flow the code belongs to.
        postBody.put("module","register");
        String url=UserAccount.MAIN_HOST+"/sms/sendcode";
        FastJsonRequest request=new FastJsonRequest(Request.Method.POST, url, JSON.toJSONString(postBody), new ResponseListenerWrapper() {
            @Override
            public void onReceiveResponse(Object response) {
                loadingDialog.dismiss();
                if(JsonUtils.getInteger(response,"code",-1)==0){
                    CustomToast.showToast("验证码已发送，请注意查收",true,false);
                    startTicker();
                }else{
                    // A response without "code" shows the message for USER_NOT_EXIST.
                    CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(response,"code",YSConstants.RequestResultCode.USER_NOT_EXIST)),false,false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                CustomToast.showToast("服务器连接错误",false,false);
            }
        });
        requestQueue.add(request);
    }

    /**
     * Records the login time, then fills the shared account from the response data. "uid",
     * "sessionToken" and "avatar" default to empty strings. The phone and the hashed password come
     * from the form. The account is saved before the next screen opens and this one finishes, so
     * later screens read a saved account.
     */
    void onRegisterSuccess(Object dataJson){
        MobclickAgent.onEvent(this,"kEvtRegister");
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
        sp.edit().putLong("last_login",System.currentTimeMillis()).commit();
        UserAccount.account.uid= JsonUtils.getString(dataJson,"uid","");
        UserAccount.account.authToken= JsonUtils.getString(dataJson,"sessionToken","");
        UserAccount.account.avatarUrl=JsonUtils.getString(dataJson,"avatar","");
        UserAccount.account.status=1;
        UserAccount.account.loginId=phoneEditText.getText().toString();
        UserAccount.account.loginType="2";
        UserAccount.account.password=MD5.getMD5(passwordEditText.getText().toString());
        UserAccount.account.pushType="2";
        UserAccount.account.jsonData=dataJson;
        UserAccount.account.save();
        RegisterStepChooseRoleActivity.launch(this);
        NotificationCenter.getInstance().postNotification(null,"register",null);
        finish();
    }

    /**
     * Routes by view id: the send-code button goes to requestCode and the register button goes to
     * requestRegister.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.get_identifying_code_btn){
            requestCode();
        }else if(v.getId()==R.id.register_btn){
            requestRegister();
        }
    }

    public void onBackClick(View v){
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
