/*
 * End-to-end Robolectric tests of the account journeys: start-up with a saved login, phone login,
 * registration and onboarding for both roles, the agreement and privacy links, and forgotten and
 * changed passwords. They also cover the forced password change and logout. Screens are built one
 * at a time from the intents the previous screen started: nextStarted or started reads each
 * intent, and Robolectric.buildActivity opens it. The inherited test server supplies SMS codes,
 * and tests read or edit its users, resumes and uploaded files directly, always inside
 * synchronized(server). Pickers are driven through their wheels and lists, and their results are
 * handed back to the asking screen with receiveResult.
 */
package com.bririrex.xiaokebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bririrex.data.MD5;
import com.bririrex.data.UserAccount;
import com.bririrex.data.extra.NotificationCenter;
import com.bririrex.views.NavigationBar;
import com.bririrex.xiaokebao.register.RegisterStepChooseRoleActivity;
import com.bririrex.xiaokebao.register.RegisterStepCompanyInfoActivity;
import com.bririrex.xiaokebao.register.RegisterStepPersonalInfoActivity;
import com.bririrex.xiaokebao.register.RegisterStepTextResumeActivity;
import com.bririrex.xiaokebao.wxapi.WXEntryActivity;
import com.easemob.chat.EMChatManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kankan.wheel.widget.WheelView;
import utils.image.BitmapUtils;

/** Issue 7: start, log in, register and onboarding, passwords, log out. */
public class AccountJobsTest extends AppTestCase {

    /**
     * Runs before every test. receivers is private, so reflection reaches it. The cast expects an
     * ArrayList, and a renamed field makes every test error out instead of passing silently.
     */
    @Before
    public void forgetOldListeners() throws Exception {
        // NotificationCenter is a process-wide singleton: screens of earlier tests must not hear this test's events
        java.lang.reflect.Field f = NotificationCenter.class.getDeclaredField("receivers");
        // setAccessible is required because the field is private.
        f.setAccessible(true);
        ((ArrayList<?>) f.get(NotificationCenter.getInstance())).clear();
    }

    // ---- job 1: start with a saved login ----------------------------------------------------------------------

    @Test
    public void startWithOldSavedLoginLogsInAgainShowsGuideAndMainTabs() {
        // signUp creates a complete role-1 account on the server. signIn then saves the login
        // locally, where the start screen finds it.
        signUp("13900000101", "secret1", 1, "张三");
        signIn("13900000101", "secret1");
        String oldToken = UserAccount.account.authToken;
        // 13 hours back counts as an old login here. The start screen logs in afresh, which the
        // changed token and the newer last_login below confirm.
        long halfDayAgo = System.currentTimeMillis() - 13 * 3600 * 1000L;
        prefs().edit().putLong("last_login", halfDayAgo).commit();

        // setup() runs create, start and resume. Idling the main looper for two seconds lets the
        // start screen's pending work and its login answer complete.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Exactly two screens are expected, in no fixed order, hence the map keyed by class name.
        Map<String, Intent> opened = started(2);
        assertEquals(Set.of(GuideActivity.class.getName(), MainContainerActivity.class.getName()), opened.keySet());
        assertTrue(main.isFinishing());
        // A different token shows that a new login really took place.
        assertNotEquals(oldToken, UserAccount.account.authToken);
        // The new token is checked against the server: code 0 means the user info call accepted
        // it.
        assertEquals(0, api("/user/info/" + UserAccount.account.uid + "/" + UserAccount.account.uid,
                UserAccount.account.authToken, null).getIntValue("code"));
        // The saved login time is refreshed to the new login.
        assertTrue(prefs().getLong("last_login", 0) > halfDayAgo);

        // Each screen is built from the intent it was started with, so it sees the same extras.
        GuideActivity guideScreen = Robolectric.buildActivity(GuideActivity.class,
                opened.get(GuideActivity.class.getName())).setup().get();
        ViewGroup dots = guideScreen.findViewById(R.id.slideDotView);
        // Three dots, one per guide page. The first dot is selected until the pager moves to the
        // third page, which then selects only the third dot.
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        ((ViewPager) guideScreen.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertTrue(dots.getChildAt(2).isSelected() && !dots.getChildAt(0).isSelected());

        MainContainerActivity home = Robolectric.buildActivity(MainContainerActivity.class,
                opened.get(MainContainerActivity.class.getName())).setup().get();
        // Home opens on the discovery tab. After switching to the mine tab, it shows the name
        // given at sign-up.
        assertTrue(home.findViewById(R.id.discovery_layout).isSelected());
        click(home, R.id.mine_layout);
        assertTrue(home.findViewById(R.id.mine_layout).isSelected());
        assertEquals("张三", ((TextView) home.findViewById(R.id.name_tv)).getText().toString());
    }

    // ---- job 2: log in ------------------------------------------------------------------------------------------

    @Test
    public void loginWithPhoneAndPassword() {
        signUp("13900000201", "secret2", 2, "李老板");
        // The password is still empty at the first click, which gives a toast and starts no
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_number_et, "13900000201");
        click(login, R.id.login_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.password_et, "wrong22");
        click(login, R.id.login_btn);
        // A wrong password makes the login screen start a fresh copy of itself with the phone
        // number kept, and finish the current one.
        Intent again = nextStarted();
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertFalse(UserAccount.account.isLogin());

        LoginActivity retry = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        // The number typed before the failure is restored in the new screen.
        assertEquals("13900000201", text(retry, R.id.phone_number_et));
        type(retry, R.id.password_et, "secret2");
        click(retry, R.id.login_btn);
        // A correct login for a complete account goes straight to home.
        assertEquals(MainContainerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(2, UserAccount.account.role);
        assertEquals("李老板", UserAccount.account.username);
        // The account keeps the MD5 digest of the password, not the typed text.
        assertEquals(MD5.getMD5("secret2"), UserAccount.account.password);
    }

    @Test
    public void loginAndStartRouteUnfinishedAccountsToOnboarding() {
        // register creates the account only through the API, without a role or profile, so login
        // routes to choosing the role.
        register("13900000301", "secret3");
        assertEquals(RegisterStepChooseRoleActivity.class.getName(), signIn("13900000301", "secret3").getComponent().getClassName());
        // a recent login: the splash routes by what it saved, without logging in again
        String token = UserAccount.account.authToken;
        // This time two screens come from the start screen, onboarding and the guide, and the
        // token stays the same.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Set.of(RegisterStepChooseRoleActivity.class.getName(), GuideActivity.class.getName()), started(2).keySet());
        assertEquals(token, UserAccount.account.authToken);

        JSONObject noProfile = register("13900000302", "secret3");
        // Setting role 2 on the server, still without profile data, moves the route one step on:
        // to personal info, with the role in the extras.
        api("/user/update", noProfile.getString("sessionToken"), body("uid", noProfile.getString("uid"), "role", "2"));
        Intent personal = signIn("13900000302", "secret3");
        assertEquals(RegisterStepPersonalInfoActivity.class.getName(), personal.getComponent().getClassName());
        assertEquals(2, personal.getIntExtra("role", 0));
    }

    // ---- job 3: register ----------------------------------------------------------------------------------------

    @Test
    public void registerEmployeeWithCameraAvatarAndFirstResume() throws Exception {
        // registerThroughScreens ends on the role chooser. Pressing next before picking a role
        // only shows a toast.
        Activity role = registerThroughScreens("13900000401", "secret4");
        click(role, R.id.next_btn);
        assertEquals("请选择你的身份", ShadowToast.getTextOfLatestToast());
        click(role, R.id.employee_tv);
        click(role, R.id.next_btn);
        RegisterStepPersonalInfoActivity info = Robolectric.buildActivity(RegisterStepPersonalInfoActivity.class,
                nextStarted()).setup().get();
        String uid = UserAccount.account.uid;
        // Waits for the role to be saved locally and for the screen's private qiniuToken, read by
        // reflection, before the avatar step begins.
        waitUntil(() -> UserAccount.account.role == 1 && field(info, "qiniuToken") != null);

        click(info, R.id.avatar_img);
        choose(0);                                     // 拍照
        // The camera is asked for by action. The test then writes the JPEG to BitmapUtils.imageUri
        // itself and returns RESULT_OK with no data.
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writeJpeg(new File(BitmapUtils.imageUri.getPath()));
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The upload completes asynchronously; the success toast is the signal.
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        typeItem(info, R.id.name_layout, "王小明");
        clickThenChoose(info, R.id.gender_layout, 1);          // 女
        clickThenChoose(info, R.id.work_year_layout, 1);       // 1年
        clickThenChoose(info, R.id.degree_layout, 4);          // 本科
        // Wheel item 1 reads "1年" in the row's value view.
        assertEquals("1年", itemText(info, R.id.work_year_layout));
        click(info, R.id.next_btn);
        RegisterStepTextResumeActivity resume = Robolectric.buildActivity(RegisterStepTextResumeActivity.class,
                nextStarted()).setup().get();
        // Chosen items reach the server as codes, not indexes: gender item 1 is stored as 2,
        // degree item 4 as 6, and work-year item 1 as 1.0.
        synchronized (server) {
            JSONObject u = server.users.get(uid);
            assertEquals("王小明", u.getString("username"));
            assertEquals(2, u.getIntValue("gender"));
            assertEquals(1.0, u.getDoubleValue("workYear"), 0);
            assertEquals(6, u.getIntValue("degree"));
            // The avatar URL is the image host followed by the key. The key must sit under this
            // user's avatar folder and be present among the uploaded files.
            String key = u.getString("avatar").replace("http://pic.avatar-host.example/", "");
            assertTrue(key.startsWith("xkb/avatar/" + uid + "/") && server.files.containsKey(key));
        }

        click(resume, R.id.ideal_job_layout);
        returnResult(resume, pickPosition(resume, 1, 1, 1));            // 技术 - 移动开发 - Android
        click(resume, R.id.salary_layout);
        returnResult(resume, pickSalary(resume, 5, 3));                // 5k-8k
        clickThenChoose(resume, R.id.ideal_trade_layout, 0);
        click(resume, R.id.ideal_location_layout);
        returnResult(resume, pickCity(resume, 2, 1));                  // 广东省-深圳市
        typeItem(resume, R.id.summary_layout, "五年安卓开发经验，熟悉客户端架构");
        click(resume, R.id.next_btn);
        // Saving the resume opens a choice dialog, and item 1 goes straight to home.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        choose(1);                                             // 先看看工作
        assertEquals(MainContainerActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Every onboarding screen, the role chooser included, is finished.
        assertTrue(resume.isFinishing() && info.isFinishing() && role.isFinishing());
        assertTrue(UserAccount.account.hasResume);
        synchronized (server) {
            JSONObject brief = server.resumes.get(uid).getJSONObject("brief");
            // The brief joins the picks in order: the three position levels, 5000 and 8000 from
            // the 5k-8k salary, the city as province-city, and trade item 0.
            assertEquals("技术/移动开发/Android/5000/8000/广东省-深圳市/互联网／软件科技",
                    String.join("/", brief.getString("position"), brief.getString("subPosition"),
                            brief.getString("subPosition2"), brief.getString("minSalary"), brief.getString("maxSalary"),
                            brief.getString("city"), brief.getString("trade")));
        }
    }

    @Test
    public void registerBossWithGalleryAvatarAndCompanyInfo() throws Exception {
        Activity role = registerThroughScreens("13900000501", "secret5");
        click(role, R.id.boss_tv);
        click(role, R.id.next_btn);
        RegisterStepPersonalInfoActivity info = Robolectric.buildActivity(RegisterStepPersonalInfoActivity.class,
                nextStarted()).setup().get();
        String uid = UserAccount.account.uid;
        // Same wait as in the employee path, now for role 2.
        waitUntil(() -> UserAccount.account.role == 2 && field(info, "qiniuToken") != null);

        // Here the avatar comes through upload_tv and the gallery item instead of the camera.
        click(info, R.id.upload_tv);
        choose(1);                                             // 选择手机中的图片
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        // The gallery is the app's own ImageListActivity. Its result is the picked file as a file:
        // URI in the intent data.
        assertEquals(ImageListActivity.class.getName(), gallery.intent.getComponent().getClassName());
        File picked = new File(MyApplication.instance.getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        typeItem(info, R.id.name_layout, "赵老板");
        clickThenChoose(info, R.id.gender_layout, 0);
        typeItem(info, R.id.position_layout, "CEO");
        click(info, R.id.next_btn);
        RegisterStepCompanyInfoActivity company = Robolectric.buildActivity(RegisterStepCompanyInfoActivity.class,
                nextStarted()).setup().get();

        typeItem(company, R.id.company_short_name_layout, "小客宝");
        clickThenChoose(company, R.id.trade_layout, 3);         // 金融
        clickThenChoose(company, R.id.company_size_layout, 2);  // 100-499人
        click(company, R.id.city_layout);
        returnResult(company, pickCity(company, 3, 0));                 // 浙江省-杭州市
        click(company, R.id.next_btn);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        choose(0);                                             // 继续完善公司信息
        // Item 0 opens the company info screen alongside home, in either order.
        assertEquals(Set.of(MainContainerActivity.class.getName(), CompanyInfoActivity.class.getName()), started(2).keySet());
        assertTrue(company.isFinishing() && info.isFinishing());
        synchronized (server) {
            JSONObject u = server.users.get(uid);
            // companySize is stored as 100 for the 100-499 choice, and the city as province-city.
            assertEquals("赵老板/CEO/小客宝/金融/100/浙江省-杭州市", String.join("/", u.getString("username"),
                    u.getString("companyPosition"), u.getString("companyShortName"), u.getString("companyTrade"),
                    u.getString("companySize"), u.getString("companyCity")));
            // The gallery avatar also reached the upload store under its key.
            assertTrue(server.files.containsKey(u.getString("avatar").replace("http://pic.avatar-host.example/", "")));
        }
    }

    @Test
    public void registrationTellsWhenTheRoleOrTheAvatarDidNotReachTheServer() throws Exception {
        Activity role = registerThroughScreens("13900001101", "secret11");
        click(role, R.id.employee_tv);
        String host = UserAccount.MAIN_HOST;
        // A closed port makes the role update fail while the local flow continues.
        UserAccount.MAIN_HOST = "http://127.0.0.1:1";          // nothing answers there
        click(role, R.id.next_btn);
        Activity failed = Robolectric.buildActivity(RegisterStepPersonalInfoActivity.class, nextStarted()).setup().get();
        waitUntil(failed::isFinishing);                          // back to choosing the role
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            // The server still holds role 0 after the failed attempt.
            assertEquals(0, server.users.get(UserAccount.account.uid).getIntValue("role"));
        }

        // Restored before retrying from the same role chooser, which is still open.
        UserAccount.MAIN_HOST = host;
        click(role, R.id.next_btn);
        RegisterStepPersonalInfoActivity info = Robolectric.buildActivity(RegisterStepPersonalInfoActivity.class,
                nextStarted()).setup().get();
        waitUntil(() -> UserAccount.account.role == 1 && field(info, "qiniuToken") != null);
        // Now only uploads fail. uploadManager reads UPLOAD_SERVER on every call, so the change
        // applies immediately.
        UserAccount.UPLOAD_SERVER = "http://127.0.0.1:1";
        click(info, R.id.avatar_img);
        choose(0);
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        writeJpeg(new File(BitmapUtils.imageUri.getPath()));
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitUntil(() -> "上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload leaves avatarUrl empty, and next is refused with a toast until an avatar
        // is uploaded.
        assertEquals("", UserAccount.account.avatarUrl);
        typeItem(info, R.id.name_layout, "王小明");
        clickThenChoose(info, R.id.gender_layout, 1);
        click(info, R.id.next_btn);
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAuthorizationAnswerClosesItsScreen() {
        // An empty authorization response is enough to close the WeChat entry screen.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(new SendAuth.Resp());
        assertTrue(entry.isFinishing());
    }

    // ---- job 4: agreement and privacy policy --------------------------------------------------------------------

    @Test
    public void agreementAndPrivacyLinksOpenTheirPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each text holds two clickable spans: index 0 opens the user agreement and index 1 the
        // privacy policy. The login and register screens point to different hosts.
        assertEquals("http://www.jobsite.example/useragreement.php", openLink(login, R.id.privacy_tv, 0));
        assertEquals("http://www.jobsite.example/privacypolicy.php", openLink(login, R.id.privacy_tv, 1));
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        assertEquals("http://www.app.example/useragreement.php", openLink(register, R.id.register_tips_tv, 0));
        assertEquals("http://www.app.example/privacypolicy.php", openLink(register, R.id.register_tips_tv, 1));
    }

    // ---- job 5: forgotten password -----------------------------------------------------------------------------

    @Test
    public void retrieveForgottenPasswordThenOnlyTheNewOneLogsIn() {
        signUp("13900000601", "oldpass", 1, "周六");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickText(login, "忘记密码");
        RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class, nextStarted()).setup().get();
        // The sign-up code is kept to prove that the retrieve screen asks for a fresh one.
        String registerCode = server.lastSmsCode("13900000601");
        type(retrieve, R.id.phone_et, "13900000601");
        click(retrieve, R.id.get_identifying_code_btn);
        waitUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(registerCode, server.lastSmsCode("13900000601"));
        // The newest code is read back from the server, as a user would read the SMS.
        type(retrieve, R.id.identifying_code_et, server.lastSmsCode("13900000601"));
        type(retrieve, R.id.new_password_et, "newpass");
        click(retrieve, R.id.confirm_btn);
        // A successful change finishes the screen and shows a toast asking the user to log in.
        waitUntil(retrieve::isFinishing);
        assertEquals("密码修改成功，请登录", ShadowToast.getTextOfLatestToast());

        // The original login screen is reused. The old password now fails and the screen restarts
        // itself.
        type(login, R.id.phone_number_et, "13900000601");
        type(login, R.id.password_et, "oldpass");
        click(login, R.id.login_btn);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // Only the new password leads to home.
        assertEquals(MainContainerActivity.class.getName(), signIn("13900000601", "newpass").getComponent().getClassName());
    }

    // ---- job 6: change password --------------------------------------------------------------------------------

    @Test
    public void changePasswordFromMineSettings() {
        signUp("13900000701", "before7", 1, "吴七");
        MainContainerActivity home = Robolectric.buildActivity(MainContainerActivity.class,
                signIn("13900000701", "before7")).setup().get();
        click(home, R.id.mine_layout);
        click(home, R.id.setting_img);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup().get();
        click(setting, R.id.modify_password_layout);
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, nextStarted()).setup().get();
        type(modify, R.id.old_password_et, "before7");
        type(modify, R.id.new_password_et, "after77");
        // A mismatched confirmation is caught locally with a toast, before any request is made.
        type(modify, R.id.confirm_password_et, "after78");
        clickText(modify, "确认修改");
        assertEquals("两次输入的密码不匹配", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.confirm_password_et, "after77");
        clickText(modify, "确认修改");
        waitUntil(modify::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The saved digest follows the new password.
        assertEquals(MD5.getMD5("after77"), UserAccount.account.password);
        assertEquals(0, login("13900000701", "after77").getIntValue("code"));
        // The server answers the old password with -104.
        assertEquals(-104, login("13900000701", "before7").getIntValue("code"));
    }

    @Test
    public void forcedPasswordChangeAfterStatusZeroLoginGoesOnToMainOrOnboarding() {
        // One complete role-2 account and one without a role, both set to status 0 directly on the
        // server.
        String complete = signUp("13900000801", "initial8", 2, "郑八").getString("uid");
        String noRole = register("13900000802", "initial8").getString("uid");
        synchronized (server) {
            // Status 0 sends the next login to the forced password change.
            server.users.get(complete).put("status", 0);
            server.users.get(noRole).put("status", 0);
        }

        ModifyPasswordActivity first = forcedChange("13900000801", "initial8", "changed8");
        // After the forced change, routing continues as for a normal login: the complete account
        // goes home.
        assertEquals(MainContainerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(first.isFinishing());
        ModifyPasswordActivity second = forcedChange("13900000802", "initial8", "changed8");
        // The account without a role continues to the role chooser.
        assertEquals(RegisterStepChooseRoleActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(second.isFinishing());
        synchronized (server) {
            // The change sets the server status back to 1.
            assertEquals(1, server.users.get(complete).getIntValue("status"));
            // The server now stores the new password as its MD5 digest.
            assertEquals(MD5.getMD5("changed8"), server.users.get(noRole).getString("password"));
        }
    }

    // ---- job 7: log out ----------------------------------------------------------------------------------------

    @Test
    public void logoutFromSettingsEndsSessionAndChat() {
        signUp("13900000901", "secret9", 2, "冯九");
        MainContainerActivity home = Robolectric.buildActivity(MainContainerActivity.class,
                signIn("13900000901", "secret9")).setup().get();
        String uid = UserAccount.account.uid, token = UserAccount.account.authToken;
        // Signing in also logs in to the chat library, under the uid.
        assertEquals(uid, EMChatManager.getInstance().getCurrentUser());
        click(home, R.id.mine_layout);
        click(home, R.id.setting_img);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup().get();
        click(setting, R.id.logout_btn);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout finishes both settings and home and opens login.
        assertTrue(setting.isFinishing() && home.isFinishing());
        assertFalse(UserAccount.account.isLogin());
        // The chat user is cleared too.
        assertNull(EMChatManager.getInstance().getCurrentUser());
        // Polled until the old token gets -3, since the server-side logout need not finish before
        // the screen changes.
        waitUntil(() -> api("/user/info/" + uid + "/" + uid, token, null).getIntValue("code") == -3);
    }

    @Test
    public void expiredTokenAnswerLogsOut() {
        signUp("13900001001", "secret10", 1, "陈十");
        Intent main = signIn("13900001001", "secret10");
        api("/user/logout", UserAccount.account.authToken, body("uid", UserAccount.account.uid));  // the server forgets it
        // Home's server call with the forgotten token gets an answer that sends the app to login
        // and ends both the local login and the chat user.
        MainContainerActivity home = Robolectric.buildActivity(MainContainerActivity.class, main).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(UserAccount.account.isLogin());
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }

    // ---- helpers ------------------------------------------------------------------------------------------------

    private static android.content.SharedPreferences prefs() {
        // The same default preferences the start screen reads last_login from.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
    }

    /** The next n screens the app started, by class name (in any order). */
    private static Map<String, Intent> started(int n) {
        // Keyed by class name, so two starts of the same screen would keep only the later intent.
        // Callers expect distinct screens.
        Map<String, Intent> opened = new HashMap<>();
        for (int i = 0; i < n; i++) {
            Intent intent = nextStarted();
            opened.put(intent.getComponent().getClassName(), intent);
        }
        return opened;
    }

    /** Registers with the API only (no role, no profile); returns {uid, sessionToken}. */
    private static JSONObject register(String phone, String password) {
        // Registration needs the code this request produced, read back with server.lastSmsCode.
        api("/sms/sendcode", null, body("mobilePhone", phone, "module", "register"));
        // Passwords go to the server as MD5 digests, which matches the account's saved password.
        return api("/user/register", null, body("type", "2", "deviceId", "test", "mobilePhone", phone,
                "smsCode", server.lastSmsCode(phone), "password", MD5.getMD5(password))).getJSONObject("data");
    }

    private static JSONObject login(String phone, String password) {
        // Login is called through the API directly, without any screen, to check which password
        // the server accepts.
        return api("/user/login", null, body("type", "2", "loginId", phone, "password", MD5.getMD5(password)));
    }

    /** LoginActivity 注册 → UserRegisterActivity (a wrong code first) → the choose-role screen. */
    private static Activity registerThroughScreens(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register entry has no id, so it is clicked by its text.
        clickText(login, "注册新用户");
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, nextStarted()).setup().get();
        type(register, R.id.phone_et, phone);
        click(register, R.id.get_identifying_code_btn);
        // Waits until the server has issued the code.
        waitUntil(() -> server.lastSmsCode(phone) != null);
        type(register, R.id.password_et, password);
        String code = server.lastSmsCode(phone);
        // Picks a code certain to be wrong: "111111" if the real code is "000000", otherwise
        // "000000".
        type(register, R.id.identifying_code_et, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.register_btn);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(register, R.id.identifying_code_et, code);
        click(register, R.id.register_btn);
        Intent next = nextStarted();
        assertEquals(RegisterStepChooseRoleActivity.class.getName(), next.getComponent().getClassName());
        // Registering finishes both the register and login screens.
        assertTrue(register.isFinishing() && login.isFinishing());
        synchronized (server) {
            // The server stores the password as its MD5 digest.
            assertEquals(MD5.getMD5(password), server.users.get(UserAccount.account.uid).getString("password"));
        }
        // The chooser is built from the started intent, so the caller continues from there.
        return Robolectric.buildActivity(RegisterStepChooseRoleActivity.class, next).setup().get();
    }

    /** Logs in a status-0 user and changes the password on the forced screen (a blocked back press first). */
    private static ModifyPasswordActivity forcedChange(String phone, String oldPassword, String newPassword) {
        Intent intent = signIn(phone, oldPassword);
        // A status-0 login opens the password screen instead of home or onboarding.
        assertEquals(ModifyPasswordActivity.class.getName(), intent.getComponent().getClassName());
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();
        // first_time_tv shows only in this forced mode.
        assertEquals(View.VISIBLE, modify.findViewById(R.id.first_time_tv).getVisibility());
        // Back is refused with a toast, and the screen stays open.
        modify.onBackPressed();
        assertEquals("首次登陆需要修改密码！", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        type(modify, R.id.old_password_et, oldPassword);
        type(modify, R.id.new_password_et, newPassword);
        type(modify, R.id.confirm_password_et, newPassword);
        clickText(modify, "确认修改");
        // Waits on the toast rather than on finishing, leaving the next screen and finishing to
        // the caller to check.
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        return modify;
    }

    /** TopPositionListActivity row → ChoosePositionActivity rows → 保存; returns what the top list hands back. */
    private Activity pickPosition(Activity from, int top, int middle, int leaf) {
        // lastForResult stores the request in pending, so returnResult can answer it after the
        // pick. The top list, not the leaf screen, is what answers the asking screen.
        TopPositionListActivity list = Robolectric.buildActivity(TopPositionListActivity.class, lastForResult(from)).setup().get();
        clickRow(list.findViewById(R.id.listView), top);
        // A top row opens ChoosePositionActivity for a result, and that result is fed back to the
        // top list by hand.
        ShadowActivity.IntentForResult sub = shadowOf(list).getNextStartedActivityForResult();
        ChoosePositionActivity choose = Robolectric.buildActivity(ChoosePositionActivity.class, sub.intent).setup().get();
        // The middle list fills the leaf list, so the middle row is clicked first.
        clickRow(choose.findViewById(R.id.position_listView), middle);
        clickRow(choose.findViewById(R.id.listView), leaf);
        ((NavigationBar) choose.findViewById(R.id.navi_bar)).findViewById(R.id.right_tv).performClick();
        shadowOf(list).receiveResult(sub.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        return list;
    }

    private Activity pickSalary(Activity from, int min, int above) {
        // min and above are wheel indexes, not amounts.
        ChooseSalaryActivity salary = Robolectric.buildActivity(ChooseSalaryActivity.class, lastForResult(from)).setup().get();
        ((WheelView) salary.findViewById(R.id.min_salary_wheel)).setCurrentItem(min);
        ((WheelView) salary.findViewById(R.id.max_salary_wheel)).setCurrentItem(above);
        // Saving sets the result and finishes the picker.
        click(salary, R.id.save_btn);
        return salary;
    }

    private Activity pickCity(Activity from, int province, int city) {
        // province and city are wheel indexes. The city wheel is set after the province, whose
        // choice it depends on.
        EditAddressActivity address = Robolectric.buildActivity(EditAddressActivity.class, lastForResult(from)).setup().get();
        ((WheelView) address.findViewById(R.id.province_wheel)).setCurrentItem(province);
        ((WheelView) address.findViewById(R.id.city_wheel)).setCurrentItem(city);
        click(address, R.id.save_btn);
        return address;
    }

    /**
     * Set by lastForResult and read by returnResult. There is only one slot, so each pick must be
     * returned before the next one starts.
     */
    private ShadowActivity.IntentForResult pending;

    private Intent lastForResult(Activity from) {
        pending = shadowOf(from).getNextStartedActivityForResult();
        return pending.intent;
    }

    /** Hands the picker's result back to the screen that asked for it. */
    private void returnResult(Activity screen, Activity picker) {
        // A picker that saved has finished. Its result code and intent are replayed to the asking
        // screen, and the looper is idled so the screen updates its rows.
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pending.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(ListView list, int row) {
        // The row view is made fresh from the adapter, and row is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String openLink(Activity activity, int textId, int index) {
        TextView tv = activity.findViewById(textId);
        // Calls the span's onClick directly instead of touching the text. The page address is read
        // back as the WebView's last loaded URL.
        ClickableSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.getText().length(), ClickableSpan.class);
        spans[index].onClick(tv);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static void choose(int item) {
        // Acts on the latest dialog only, so each choose must follow the click that opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        // Idled so the item's handler and anything it posts have run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickThenChoose(Activity activity, int layoutId, int item) {
        click(activity, layoutId);
        choose(item);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void typeItem(Activity activity, int layoutId, String text) {
        ((EditText) activity.findViewById(layoutId).findViewById(R.id.item_value_tv)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String itemText(Activity activity, int layoutId) {
        return ((TextView) activity.findViewById(layoutId).findViewById(R.id.item_value_tv)).getText().toString();
    }

    /** Clicks the view showing this text (views whose click is an android:onClick handler have no id). */
    private static void clickText(Activity activity, String label) {
        // Searches from the window's root view.
        View v = findText(activity.getWindow().getDecorView(), label);
        // Throws NullPointerException when no view shows the label, which fails the test.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View v, String label) {
        // contentEquals compares against any CharSequence, so styled text matches too. The first
        // match in depth-first order wins.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Finds only fields declared on the object's own class, not inherited ones. Failures become
     * unchecked exceptions, so lambdas can call it.
     */
    private static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates missing parent folders, such as the camera target's, then writes a solid 40x30 JPEG
     * at quality 90.
     */
    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
