/*
 * Splash entry screen that waits 2000 ms and then routes by account state. A login older than 12
 * hours is renewed through LoginManager, status 0 forces a password change, and a missing
 * username, avatar or role sends the user to choose a role. A complete account opens the main
 * container, and users who are not logged in go to LoginActivity. Each route then checks whether
 * to show the guide page. All files held by the video file helper are deleted during onCreate.
 */
package com.bririrex.xiaokebao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bririrex.data.UserAccount;
import com.bririrex.data.extra.LoginManager;
import com.bririrex.xiaokebao.register.RegisterStepChooseRoleActivity;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        switchTestMode();
        findViewById(R.id.name_tv).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips routing if the user left during the delay.
                if (isFinishing()) {
                    return;
                }
                if (UserAccount.account.isLogin()) {
                    if (shouldRelogin()) {
                        // This branch leaves MainActivity open; it is the only logged-in route
                        // that does not call finish.
                        LoginManager.login(MainActivity.this, UserAccount.account.loginId, UserAccount.account.password);
                    } else if (UserAccount.account.status == 0) {
                        ModifyPasswordActivity.launch(MainActivity.this, true);
                        finish();
                    } else if (TextUtils.isEmpty(UserAccount.account.username) ||
                            TextUtils.isEmpty(UserAccount.account.avatarUrl) ||
                            UserAccount.account.role == 0) {
                        RegisterStepChooseRoleActivity.launch(MainActivity.this);
                        finish();
                    } else {
                        startMainContainerActivity();
                        finish();
                    }
                } else {
                    LoginActivity.launch(MainActivity.this);
                    finish();
                }
                checkShowGuidePage();
            }
        }, 2000);
        MyApplication.instance.fileManager.getVideoFileHelper().deleteAll();
    }

    void switchTestMode() {
    }

    void checkShowGuidePage() {
        if (!GuideActivity.hasShownGuidePage()) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
        }
    }

    void startMainContainerActivity() {
        Intent intent = new Intent(this, MainContainerActivity.class);
        // Passes on the data URI this activity was launched with.
        intent.setData(getIntent().getData());
        startActivity(intent);
    }

    /**
     * True when at least 43,200,000 ms (12 hours) have passed since "last_login". With no stored
     * value, the default 0 makes the gap equal the whole current time, so it returns true.
     */
    boolean shouldRelogin() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
        return System.currentTimeMillis() - sp.getLong("last_login", 0) >=
                12l * 3600l * 1000l;
    }
}
