/*
 * Phone-and-password login screen. onInitView prefills the last phone number from default shared
 * preferences, shows the stored avatar, builds the two links in the privacy text, sizes the header
 * from the screen width and registers with NotificationCenter. A tap on the login button validates
 * both fields, saves the phone number and hands it, with an MD5 hash of the password, to
 * LoginManager. A "register" notification closes the screen, and onDestroy unregisters the
 * listener.
 */
package com.bririrex.xiaokebao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.data.MD5;
import com.bririrex.data.UserAccount;
import com.bririrex.data.extra.LoginManager;
import com.bririrex.data.extra.NotificationCenter;
import com.bririrex.views.CustomToast;
import com.bririrex.views.NavigationBar;

import utils.image.BitmapUtils;
import utils.image.RoundedTransformation;

public class LoginActivity extends BaseActivity implements View.OnClickListener, NotificationCenter.OnReceiveNotificationListener {
    /**
     * Used as both the width and the height of the icons drawn at the left of the two input
     * fields.
     */
    public static final int LEFT_DRAWABLE_WIDTH = 24;
    EditText phoneEditText;
    EditText passwordEditText;

    public static void launch(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.login;
    }

    @Override
    protected void onInitView() {
        phoneEditText = findViewById(R.id.phone_number_et);
        passwordEditText = findViewById(R.id.password_et);
        findViewById(R.id.login_btn).setOnClickListener(this);
        TextView privacyTextView = findViewById(R.id.privacy_tv);
        SpannableString ss = new SpannableString(getResources().getString(R.string.privacy_tips));
        // Without LinkMovementMethod, taps on the clickable spans would not reach their onClick.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The span offsets index characters of the privacy_tips string resource, so they must be
        // kept in step with that text. The range 9 to 13 opens the user agreement page, and 16 to
        // 20 opens the privacy policy page.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openSoftwareProtocalActivity();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.text_blue));
                ds.setUnderlineText(true);//设置下划线
            }
        }, 9, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyActivity();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.text_blue));
                ds.setUnderlineText(true);//设置下划线
            }
        }, 16, 20, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        privacyTextView.setText(ss);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
        // Restores the phone number saved by onClick on the last attempt, or leaves the field
        // empty on first use.
        phoneEditText.setText(sp.getString("mobilePhone", ""));
        if (!TextUtils.isEmpty(UserAccount.account.avatarUrl)) {
            // Loads the avatar only when a URL is stored, with a fixed suffix appended to that
            // URL, and rounds it through RoundedTransformation.
            Picasso.with(this).load(UserAccount.account.avatarUrl + "?imageView2/1/h/100/w/100")
                    .transform(new RoundedTransformation(0, 0)).into((ImageView)findViewById(R.id.avatar_img));
        }
        // Listen for notifications so this screen closes once registration is done
        NotificationCenter.getInstance().registerListener(null, null, this);

        setupTopImage();
        BitmapUtils.setLeftDrawable(phoneEditText, R.drawable.ic_mobile, LEFT_DRAWABLE_WIDTH, LEFT_DRAWABLE_WIDTH);
        BitmapUtils.setLeftDrawable(passwordEditText, R.drawable.ic_lock, LEFT_DRAWABLE_WIDTH, LEFT_DRAWABLE_WIDTH);
    }

    /**
     * The header fills the screen width at a 3:2 ratio, and the avatar's top margin is half the
     * header height. Example: screenWidth 1080 gives a 1080 by 720 header and a 360 top margin.
     */
    void setupTopImage() {
        ImageView topImageView = findViewById(R.id.top_img);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)topImageView.getLayoutParams();
        lp.width = MyApplication.screenWidth;
        lp.height = MyApplication.screenWidth * 2 / 3;
        topImageView.setLayoutParams(lp);
        topImageView.setImageResource(R.drawable.login_top);
        ImageView avatarImageView = findViewById(R.id.avatar_img);
        RelativeLayout.LayoutParams avatarLp = (RelativeLayout.LayoutParams)avatarImageView.getLayoutParams();
        avatarLp.topMargin = MyApplication.screenWidth * 2 / 6;
        avatarImageView.setLayoutParams(avatarLp);
    }

    @Override
    protected void onInitNavigationBar(NavigationBar navigationBar) {
        navigationBar.setCenterText(R.string.login);
    }

    /**
     * Flips the "is_test" preference, which reads as true when never set, so the first call stores
     * false. The toast shown depends on the value before the flip.
     */
    void switchTestMode() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
        boolean isTest = sp.getBoolean("is_test", true);
        sp.edit().putBoolean("is_test", !isTest).commit();
        if (isTest) {
            CustomToast.showToast("已切换到正式环境，请杀死应用后重启", true, false);
        } else {
            CustomToast.showToast("已切换到测试环境，请杀死应用后重启", true, false);
        }
    }

    void openSoftwareProtocalActivity() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "http://www.jobsite.example/useragreement.php");
        startActivity(intent);
    }

    void openPrivacyActivity() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "http://www.jobsite.example/privacypolicy.php");
        startActivity(intent);
    }

    /**
     * Only the first failing check shows a toast. The phone number is trimmed before the empty
     * check but the password is not, so a password made of spaces passes.
     */
    boolean areAllParamsValid() {
        boolean valid = false;
        if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
            CustomToast.showToast("手机号不能为空", false, false);
        } else if (TextUtils.isEmpty(passwordEditText.getText())) {
            CustomToast.showToast("密码不能为空", false, false);
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        if (areAllParamsValid()) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
            // Stores the untrimmed phone text so onInitView can prefill it next time; commit
            // writes it before login starts.
            sp.edit().putString("mobilePhone", phoneEditText.getText().toString()).commit();
            login();
        }
    }

    void login() {
        // Only the MD5 hash of the password is handed to LoginManager, never the plain text.
        LoginManager.login(this, phoneEditText.getText().toString(), MD5.getMD5(passwordEditText.getText().toString()));
    }

    void onLoginFail() {

    }

    void onLoginError() {

    }

    public void onForgetPasswordClick(View view) {
        RetrievePasswordActivity.launch(this);
    }

    public void onRegisterClick(View view) {
        UserRegisterActivity.launch(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops NotificationCenter from calling onReceive on a destroyed activity.
        NotificationCenter.getInstance().unregisterListener(this);
    }

    @Override
    public void onReceive(Object sender, String name, Object param) {
        // Any other notification name is ignored.
        if ("register".equals(name)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause to report this screen's session to the analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
