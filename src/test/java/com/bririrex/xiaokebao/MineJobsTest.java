/*
 * Runs the app's Mine-area features end to end under Robolectric: editing personal info, avatar
 * uploads from camera or gallery, failed uploads, liked lists, reports, WeChat sharing, the
 * large-image viewer and the intro video. Each test seeds users, positions, likes and resumes
 * through api calls. It then opens each next screen by building the activity named in the latest
 * started intent, and waits for a toast, a view or the shared server object to show the outcome.
 * Reads of the server's maps are made while holding its monitor. The @Before step resets
 * process-wide singletons so no test's screens, images or share requests reach another.
 */
package com.bririrex.xiaokebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bririrex.data.UserAccount;
import com.bririrex.data.extra.NotificationCenter;
import com.bririrex.views.ZoomImageView;
import com.bririrex.xiaokebao.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImplV10;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import utils.file.FileManager;

/** Issue 8: my info, avatar, liked lists, report, WeChat share, large image, video. */
public class MineJobsTest extends AppTestCase {
    /**
     * One password for every account signed up here, so helpers that sign in need only the phone
     * number.
     */
    static final String PW = "secret8";

    /**
     * Runs before each test; the three resets below touch static state that outlives any single
     * activity.
     */
    @Before
    public void freshProcessState() throws Exception {
        // process-wide singletons: screens of earlier tests must not hear this test's events or share its images
        Field receivers = NotificationCenter.class.getDeclaredField("receivers");
        // The list is reached by reflection, so access checks are lifted first; clearing it on the
        // shared instance drops every receiver an earlier test's screens registered.
        receivers.setAccessible(true);
        ((ArrayList<?>) receivers.get(NotificationCenter.getInstance())).clear();
        // image hosts (pic.*.example) are the stand-in's upload host: Picasso fetches <host>/<key> from it
        String host = UserAccount.MAIN_HOST;
        Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).requestTransformer(r ->
                r.uri != null && "http".equals(r.uri.getScheme())
                        ? r.buildUpon().setUri(Uri.parse(host + r.uri.getPath())).build() : r).build();
        // Writing the static field directly makes the app's image loads use the redirecting
        // instance, even when an earlier test already installed one.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, picasso);
        // Cleared so assertShared can only see share requests made during the current test.
        WXApiImplV10.lastRequest = null;
    }

    // ---- job 1: edit my personal info -------------------------------------------------------------------------

    @Test
    public void editMyInfoFromMineSavesAndMineShowsIt() {
        // The uid is captured now because the server record is looked up by it after saving.
        MainContainerActivity main = openMine("13700080101", 1, "王五");
        String uid = UserAccount.account.uid;
        click(main, R.id.modify_personal_info_tv);
        UserInfoActivity info = open(UserInfoActivity.class);
        assertEquals("王五", value(info, R.id.name_layout));
        // Opened from Mine the avatar row stays hidden; only the register-mode entry in the next
        // test shows it.
        assertEquals(View.GONE, info.findViewById(R.id.avatar_layout).getVisibility());

        // A one-character name is below the limit the toast states, so saving is refused and
        // nothing is sent.
        setValue(info, R.id.name_layout, "赵");
        click(info, R.id.save_btn);
        assertEquals("姓名字数限制为2-10个字", ShadowToast.getTextOfLatestToast());

        setValue(info, R.id.name_layout, "赵六六");
        // The list positions picked here are expected to be stored as different codes: gender item
        // 1 as 2, degree item 4 as 6, work-year item 3 as 3.0, as the server checks below assert.
        pick(info, R.id.gender_layout, 1);       // 女
        pick(info, R.id.degree_layout, 4);       // 本科
        pick(info, R.id.work_year_layout, 3);    // 3年
        setValue(info, R.id.weixin_layout, "zhao66");
        assertEquals("女", value(info, R.id.gender_layout));
        click(info, R.id.save_btn);
        waitUntil(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            JSONObject u = server.users.get(uid);
            assertEquals("赵六六", u.getString("username"));
            assertEquals(2, u.getIntValue("gender"));
            assertEquals(6, u.getIntValue("degree"));
            assertEquals(3.0, u.getDoubleValue("workYear"), 0);
            assertEquals("zhao66", u.getString("weixinId"));
        }
        // fragments[2] is the Mine tab; it must pick up the saved values without being reopened.
        View mine = main.fragments[2].getView();
        waitUntil(() -> "赵六六".equals(text(mine, R.id.name_tv)));
        assertEquals("女 | 本科 | 工作3年", text(mine, R.id.position_tv));
        // The info screen closes itself some time after a successful save, so two seconds of
        // main-looper time pass before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(info.isFinishing());
    }

    @Test
    public void userInfoAvatarUploadUsesTheTokenItAsksFor() throws Exception {
        // signIn after signUp sets up the session the screen built below relies on.
        JSONObject me = signUp("13700080102", PW, 2, "钱七");
        signIn("13700080102", PW);
        // the register mode of the screen (avatar row shown); nothing in the app opens it so far
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserInfoActivity.class).putExtra(UserInfoActivity.EXTRA_FROM, UserInfoActivity.FROM_REGISTER)).setup().get();
        // Dialog item 0 is the camera; takePhoto writes the picture where the capture intent
        // asked, then the result is returned with that same intent.
        click(info, R.id.avatar_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // 拍照
        takePhoto(info, picture(30, 30));
        shadowOf(info).receiveResult(forResult(info), Activity.RESULT_OK, null);
        // The 30×30 size proves the freshly taken photo, not an older avatar, is on screen.
        assertShows((ImageView) info.findViewById(R.id.avatar_img), 30, 30);   // uploaded and shown
        String key = waitForUpload(me.getString("uid"));
        click(info, R.id.save_btn);
        waitUntil(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            // The saved avatar is the upload key under this host, so the screen must have used the
            // key its upload produced.
            assertEquals("http://pic.example/" + key, server.users.get(me.getString("uid")).getString("avatar"));
        }
    }

    // ---- job 2: change my avatar ------------------------------------------------------------------------------

    @Test
    public void changeAvatarFromGalleryThenCameraUploadsSavesAndShowsIt() throws Exception {
        MainContainerActivity main = openMine("13700080201", 2, "孙老板");
        String uid = UserAccount.account.uid;
        // Registering under the authority media routes content queries for MediaStore Uris to
        // Gallery; the two files added become ids 1 (40×30) and 2 (20×20).
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, "media");
        gallery.add(writePicture("a.jpg", picture(40, 30)));
        gallery.add(writePicture("b.jpg", picture(20, 20)));
        ImageView avatar = main.fragments[2].getView().findViewById(R.id.avatar_img);

        // a picture from the phone: ImageListActivity
        avatar.performClick();
        // Item 1 of the avatar dialog is the phone gallery; its request intent is kept to answer
        // it later.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent galleryRequest = forResult(main);
        ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class, galleryRequest).setup().get();
        // Confirming with nothing chosen must only toast and leave the picker open.
        click(list, R.id.right_tv);
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        AdapterView<?> grid = list.findViewById(R.id.image_gv);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Gallery lists newest first, so position 0 is id 2 (20×20) and position 1 is id 1
        // (40×30), which is why the avatar is expected at 40×30.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);   // newest first: the 1st picture
        click(list, R.id.right_tv);
        assertTrue(list.isFinishing());
        // The picker's result code and intent are handed back to the main screen as the answer to
        // its gallery request.
        shadowOf(main).receiveResult(galleryRequest, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        String first = waitForAvatar(uid, null);
        assertShows(avatar, 40, 30);

        // a photo from the camera
        click(main, R.id.avatar_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        takePhoto(main, picture(50, 20));
        shadowOf(main).receiveResult(forResult(main), Activity.RESULT_OK, null);
        // Passing the first URL makes the wait ignore the gallery upload and hold out for the
        // camera one.
        String second = waitForAvatar(uid, first);
        assertShows(avatar, 50, 20);
        assertEquals(second, UserAccount.account.avatarUrl);
        synchronized (server) {
            // One file per avatar change: exactly two under this user's prefix.
            assertEquals(2, server.files.keySet().stream().filter(k -> k.startsWith("xkb/avatar/" + uid + "/")).count());
        }
    }

    @Test
    public void avatarUploadThatFailsKeepsTheOldAvatar() throws Exception {
        MainContainerActivity main = openMine("13700080202", 1, "韩十四");
        String uid = UserAccount.account.uid, old = UserAccount.account.avatarUrl;
        // Every upload after this line goes to port 1 on the loopback address, so each upload in
        // this test fails; the field is static, so the change is process-wide.
        UserAccount.UPLOAD_SERVER = "http://127.0.0.1:1";   // the upload host can't be reached

        // Mine: a photo from the camera; the notice "正在上传..." goes once the upload has answered
        click(main, R.id.avatar_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        takePhoto(main, picture(50, 20));
        shadowOf(main).receiveResult(forResult(main), Activity.RESULT_OK, null);
        NotificationManager notices = main.getSystemService(NotificationManager.class);
        // One notification while the upload is pending, none once it has failed, and the account
        // keeps its old avatar URL.
        assertEquals(1, shadowOf(notices).size());
        waitUntil(() -> shadowOf(notices).size() == 0);
        assertEquals(old, UserAccount.account.avatarUrl);

        // my info in its register mode: a photo as the avatar, then 保存
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserInfoActivity.class).putExtra(UserInfoActivity.EXTRA_FROM, UserInfoActivity.FROM_REGISTER)).setup().get();
        click(info, R.id.avatar_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        takePhoto(info, picture(30, 30));
        shadowOf(info).receiveResult(forResult(info), Activity.RESULT_OK, null);
        // The upload dialog must close after the failure, and the failure toast must follow.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());   // 正在上传...
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        // Saving still succeeds after a failed upload, and the stored avatar stays the old one.
        click(info, R.id.save_btn);
        waitUntil(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            assertEquals(old, server.users.get(uid).getString("avatar"));
        }
    }

    // ---- job 3: see what I liked ------------------------------------------------------------------------------

    @Test
    public void likedListsOpenTheBossOrTheResume() {
        JSONObject boss = signUp("13700080301", PW, 2, "周老板");
        api("/user/update", boss.getString("sessionToken"), body("uid", boss.getString("uid"), "companyShortName", "周记"));
        // java is added before php, so in a newest-first list php comes first.
        int java = addPosition(boss, "Java开发"), php = addPosition(boss, "PHP开发");
        JSONObject emp = signUp("13700080302", PW, 1, "吴八");
        JSONObject emp2 = signUp("13700080303", PW, 1, "郑九");
        // The employee likes java first, then php.
        for (int id : new int[]{java, php}) {
            api("/like/position/add", emp.getString("sessionToken"), body("positionUid", boss.getString("uid"), "positionId", "" + id));
        }
        // The boss likes emp first, then emp2.
        for (JSONObject e : new JSONObject[]{emp, emp2}) {
            api("/like/profile/add", boss.getString("sessionToken"), body("uid", e.getString("uid")));
        }

        // employee: the positions I liked, newest first
        ListView rows = openLikedList(mineOf("13700080302"), "感兴趣的工作");
        // Newest first: row 1 is PHP开发 (liked last), row 2 is Java开发; both show the company short
        // name set above.
        assertEquals("PHP开发 |全职", text(row(rows, 1), R.id.position_tv));
        assertEquals("@周记", text(row(rows, 2), R.id.company_name_tv));
        // Clicking the header must start nothing, so the next started intent below can only come
        // from row 2.
        rows.performItemClick(row(rows, 0), 0, 0);   // the pull-to-refresh header is no row
        rows.performItemClick(row(rows, 2), 2, 0);
        Intent bossInfo = nextStarted();
        assertEquals(BossInfoActivity.class.getName(), bossInfo.getComponent().getClassName());
        assertEquals(boss.getString("uid"), bossInfo.getStringExtra(BossInfoActivity.EXTRA_UID));
        // Row 2 is the older like, so the boss screen opens on the java position.
        assertEquals(java, bossInfo.getIntExtra(BossInfoActivity.EXTRA_POSITION_ID, -1));

        // boss: the people I liked
        rows = openLikedList(mineOf("13700080301"), "感兴趣的人才");
        // Row 1 is emp2, liked last; row 2 is emp, whose uid the resume screen must receive.
        assertTrue(text(row(rows, 1), R.id.position_tv).startsWith("郑九 |"));
        rows.performItemClick(row(rows, 2), 2, 0);
        Intent resume = nextStarted();
        assertEquals(ResumeActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals(emp.getString("uid"), resume.getStringExtra(ResumeActivity.EXTRA_UID));
    }

    // ---- job 4: report a user or a post -----------------------------------------------------------------------

    @Test
    public void reportAPositionAndAResume() {
        JSONObject boss = signUp("13700080401", PW, 2, "冯老板");
        // The position title is what the employee later searches for on the Discovery tab.
        int job = addPosition(boss, "销售代表");
        JSONObject emp = signUp("13700080402", PW, 1, "陈十");
        api("/resume/add", emp.getString("sessionToken"), body("uid", emp.getString("uid"), "sectionId", "1",
                "position", "职能", "subPosition", "行政文员", "workType", "1"));

        tapDiscovered(home("13700080402"), R.id.position_tv, "销售代表");
        BossInfoActivity bossInfo = open(BossInfoActivity.class);
        // The boss page's list must finish loading before its menu is used.
        waitUntil(() -> ((ListView) bossInfo.findViewById(R.id.listView)).getAdapter().getCount() == 2);
        click(bossInfo, R.id.right_img);   // 更多
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);   // 举报不实职位信息
        ReportActivity report = open(ReportActivity.class);
        // An empty reason is refused with a toast and the screen stays open.
        click(report, R.id.confirm_btn);
        assertEquals("请填写举报原因", ShadowToast.getTextOfLatestToast());
        report(report, "薪资是假的");

        // The boss finds the employee on Discovery by the name shown in brief_tv.
        tapDiscovered(home("13700080401"), R.id.brief_tv, "陈十");
        ResumeActivity resume = open(ResumeActivity.class);
        waitUntil(() -> "陈十".equals(text(resume, R.id.name_tv)));
        click(resume, R.id.share_img);   // 更多
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);   // 举报不实工作经历
        report(open(ReportActivity.class), "没在那家公司干过");

        // Each report is flattened to reporter>reported:type:content so both can be matched as
        // strings.
        List<String> kept;
        synchronized (server) {
            kept = server.reports.stream().map(r -> r.getString("uid") + ">" + r.getString("nauseousUid") + ":"
                    + r.get("type") + ":" + r.getString("content")).toList();
        }
        String e = emp.getString("uid"), b = boss.getString("uid");
        // The position report is expected as type 6, the resume report as type 2, each naming the
        // other user.
        assertTrue(kept.containsAll(List.of(e + ">" + b + ":6:薪资是假的", b + ">" + e + ":2:没在那家公司干过")));
        // Exactly these two reports come from either user; reports by users of other tests are
        // ignored.
        assertEquals(2, kept.stream().filter(r -> r.startsWith(e + ">") || r.startsWith(b + ">")).count());
    }

    // ---- job 5: share to WeChat -------------------------------------------------------------------------------

    @Test
    public void shareCompanyPositionAndProfileToWeChat() {
        JSONObject boss = signUp("13700080501", PW, 2, "褚老板");
        api("/user/update", boss.getString("sessionToken"), body("uid", boss.getString("uid"), "companyShortName", "褚氏"));
        int job = addPosition(boss, "客服专员");
        JSONObject emp = signUp("13700080502", PW, 1, "卫十一");

        // boss: Mine → 个人页面预览 → share my company to a friend
        MainContainerActivity main = mineOf("13700080501");
        click(main, R.id.preview_layout);
        BossInfoActivity preview = open(BossInfoActivity.class);
        // Both the name and the loaded list are awaited so the share text is built from complete
        // data.
        waitUntil(() -> "褚老板".equals(text(preview, R.id.name_tv)) && ((ListView) preview.findViewById(R.id.listView)).getAdapter().getCount() == 2);
        click(preview, R.id.share_img);
        // Item 0 shares to a chat session; the title carries short name, boss name and a position
        // count of 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertShared(SendMessageToWX.Req.WXSceneSession, "/share/company/" + boss.getString("uid"), "【人人直聘】褚氏褚老板正直聘1个职位。虚位以待，速来！");

        // employee: a position to the timeline, then my own profile to a friend
        main = home("13700080502");
        tapDiscovered(main, R.id.position_tv, "客服专员");
        BossInfoActivity position = open(BossInfoActivity.class);
        waitUntil(() -> ((ListView) position.findViewById(R.id.listView)).getAdapter().getCount() == 2);
        click(position, R.id.right_img);
        // Item 1 on a position page shares to the timeline, with boss uid and position id in the
        // path.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertShared(SendMessageToWX.Req.WXSceneTimeline, "/share/position/" + boss.getString("uid") + "/" + job, "【人人直聘】褚氏褚老板正直聘客服专员。虚位以待，速来！");
        click(mine(main), R.id.preview_layout);   // 预览我的页面
        ResumeActivity profile = open(ResumeActivity.class);
        waitUntil(() -> "卫十一".equals(text(profile, R.id.name_tv)));
        click(profile, R.id.share_img);
        AlertDialog items = ShadowAlertDialog.getLatestAlertDialog();
        // On someone else's page the list held a report item at index 3; on my own page only two
        // items remain.
        assertEquals(2, items.getListView().getAdapter().getCount());   // no report items on my own page
        shadowOf(items).clickOnItem(0);
        // A null title skips the title check for the profile share.
        assertShared(SendMessageToWX.Req.WXSceneSession, "/share/profile/" + emp.getString("uid"), null);

        // WeChat answers: sent, or the user cancelled
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
            // The response reports its type as a send-message response; only errCode differs
            // between rounds.
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return SendMessageToWX.TYPE;
                }
            };
            resp.errCode = errCode;
            entry.onResp(resp);
            // Either answer must close the entry screen.
            assertTrue(entry.isFinishing());
        }
    }

    // ---- job 6: view a large avatar ---------------------------------------------------------------------------

    @Test
    public void tapMyAvatarOnMyPageShowsItLarge() throws Exception {
        JSONObject me = signUp("13700080601", PW, 1, "蒋十二");
        // The key sits under this user's avatar prefix, like keys the app writes.
        String key = "xkb/avatar/" + me.getString("uid") + "/1.jpg";
        upload(me, key, picture(64, 48));
        // The stored URL uses the photohost host; the redirecting Picasso from setup fetches it
        // from MAIN_HOST with the same path.
        api("/user/update", me.getString("sessionToken"), body("uid", me.getString("uid"), "avatar", "http://pic.photohost.example/" + key));
        ResumeActivity page = openMyPage("13700080601");
        waitUntil(() -> "蒋十二".equals(text(page, R.id.name_tv)));
        click(page, R.id.avatar_img);
        ViewLargeImageActivity large = open(ViewLargeImageActivity.class);
        // When viewing an avatar the save button is hidden.
        assertEquals(View.GONE, large.findViewById(R.id.save_btn).getVisibility());
        ZoomImageView zoom = large.findViewById(R.id.large_img);
        // The progress bar is hidden once the image has loaded, so the size check can follow.
        waitUntil(() -> laidOut() && large.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertShows(zoom, 64, 48);
        // Tapping the large image closes the viewer.
        zoom.performClick();
        assertTrue(large.isFinishing());
    }

    // ---- job 7: watch a video ---------------------------------------------------------------------------------

    @Test
    public void tapMyIntroVideoHandsItToAPlayer() {
        JSONObject me = signUp("13700080701", PW, 1, "沈十三");
        String url = "http://video.media-host.example/xkb/resume/" + me.getString("uid") + "/1.mp4";
        // Section 4 with introduceShow puts the video URL on the resume.
        api("/resume/add", me.getString("sessionToken"), body("uid", me.getString("uid"), "sectionId", "4", "introduceShow", url));
        ResumeActivity page = openMyPage("13700080701");
        ListView rows = page.findViewById(R.id.listView);
        // getChildAt sees only laid-out rows, hence laidOut(); a click listener on the video image
        // means child 1 has been bound to data.
        waitUntil(() -> laidOut() && rows.getChildCount() > 1 && rows.getChildAt(1).findViewById(R.id.introduce_video_img).hasOnClickListeners());
        rows.getChildAt(1).findViewById(R.id.introduce_video_img).performClick();
        Intent player = nextStarted();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(Uri.parse(url), player.getData());
        // The player intent carries the exact URL and a video MIME type, so any installed player
        // can take it.
        assertEquals("video/*", player.getType());
    }

    // ---- helpers ----------------------------------------------------------------------------------------------

    /** A new user signed up and in, on the Mine tab. */
    private MainContainerActivity openMine(String phone, int role, String name) {
        signUp(phone, PW, role, name);
        return mineOf(phone);
    }

    /** Signs in: the main screen, on its Discovery tab. */
    private static MainContainerActivity home(String phone) {
        // signIn's returned intent starts the main screen.
        return Robolectric.buildActivity(MainContainerActivity.class, signIn(phone, PW)).setup().get();
    }

    /** Signs in and opens the Mine tab once it has loaded my info. */
    private static MainContainerActivity mineOf(String phone) {
        return mine(home(phone));
    }

    private static MainContainerActivity mine(MainContainerActivity main) {
        // fragments[2] is the Mine tab once its tab button has been clicked.
        click(main, R.id.mine_layout);
        View mine = main.fragments[2].getView();
        // Both the account data and a shown name are awaited so later reads of UserAccount.account
        // are filled.
        waitUntil(() -> UserAccount.account.jsonData != null && !text(mine, R.id.name_tv).isEmpty());
        return main;
    }

    private ResumeActivity openMyPage(String phone) {
        MainContainerActivity main = mineOf(phone);
        // The preview row opens the user's own resume page.
        click(main, R.id.preview_layout);   // 预览我的页面
        return open(ResumeActivity.class);
    }

    private ListView openLikedList(MainContainerActivity main, String title) {
        View mine = main.fragments[2].getView();
        // The Mine row must show a count of 2 before it is clicked, so the list has data when it
        // opens.
        waitUntil(() -> "2".equals(text(mine.findViewById(R.id.intested_layout), R.id.item_value_tv)));
        click(main, R.id.intested_layout);
        InterestedListActivity list = open(InterestedListActivity.class);
        assertEquals(title, text(list, R.id.center_tv));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // A count of 4 includes the header at position 0 and the liked rows at 1 and 2; a tag on
        // row 2 means it has been bound to data.
        waitUntil(() -> rows.getAdapter().getCount() == 4 && row(rows, 2).getTag(R.id.tag_cell) != null);
        return rows;
    }

    /** Row i of a list as the list shows it (0 is the pull-to-refresh header). */
    private static View row(ListView rows, int i) {
        // getView with no recycled view builds a fresh view each call, so its text reflects the
        // adapter's data at that moment.
        return rows.getAdapter().getView(i, null, rows);
    }

    /** Taps the first row of the Discovery tab whose view {@code id} shows {@code text}. */
    private static void tapDiscovered(MainContainerActivity main, int id, String text) {
        ListView rows = ((PullToRefreshListView) main.fragments[0].getView().findViewById(R.id.listView)).getRefreshableView();
        // A one-element array, because the lambda below can only change the contents of an
        // effectively final variable.
        int[] at = {-1};
        waitUntil(() -> {
            // Starts at 1 to skip the header, and stops scanning once a match has been found in
            // any poll.
            for (int i = 1; i < rows.getAdapter().getCount() && at[0] < 0; i++) {
                View v = row(rows, i);
                if (v.getTag(R.id.tag_cell) != null && text(v, id).contains(text)) {
                    at[0] = i;
                }
            }
            // at[0] stays -1 until a bound row whose view shows the text is found.
            return at[0] > 0;
        });
        rows.performItemClick(row(rows, at[0]), at[0], 0);
    }

    /** Lets the screens draw a frame (lists lay out their rows then). */
    private static boolean laidOut() {
        // Advances the main looper 50 ms and always returns true, so placed first in a wait
        // condition it lets the clock run on every poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    private int addPosition(JSONObject boss, String sub) {
        // Only the title varies; the rest are fixed values. The new position's id is read from the
        // response's data object.
        return api("/position/add", boss.getString("sessionToken"), body("uid", boss.getString("uid"), "position", "职能",
                "subPosition", sub, "subPosition2", "all", "workType", "1", "workDesc", "做" + sub, "minBaseSalary", "5000",
                "maxBaseSalary", "8000", "degree", "5", "minWorkYear", "1", "maxWorkYear", "3"))
                .getJSONObject("data").getIntValue("positionId");
    }

    private void report(ReportActivity report, String reason) {
        ((EditText) report.findViewById(R.id.content_et)).setText(reason);
        // Confirming with a reason is expected to toast and close the report screen.
        click(report, R.id.confirm_btn);
        waitUntil(() -> "已举报".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(report.isFinishing());
        // Toasts are reset so the next report's wait cannot match this one's toast.
        ShadowToast.reset();
    }

    private static void assertShared(int scene, String path, String title) {
        // The cast requires the last request sent through the WeChat API to be a send-message
        // request.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiImplV10.lastRequest;
        assertNotNull(req);
        assertEquals(scene, req.scene);
        assertEquals(UserAccount.SHARE_HOST + path, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // A null title skips the title check.
        if (title != null) {
            assertEquals(title, req.message.title);
        }
        // Every share must carry a thumbnail.
        assertNotNull(req.message.thumbData);
        // Cleared so the next assertShared needs a new request.
        WXApiImplV10.lastRequest = null;
    }

    /** The next screen the app started, opened. */
    private static <T extends Activity> T open(Class<T> type) {
        Intent intent = nextStarted();
        // The next started intent must name the expected screen; the activity is then built from
        // that intent, extras included.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen this activity started for a result (also taken off the list of started screens). */
    private static Intent forResult(Activity activity) {
        // Taking the for-result intent and clearing the application's started list stops later
        // open or nextStarted calls from returning this request.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return intent;
    }

    /** Plays the camera: writes the photo where the app asked for it. */
    private static void takePhoto(Activity activity, Bitmap photo) throws IOException {
        // Peeked, not taken, so forResult can still collect the same request after the photo is
        // written.
        Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The output Uri is used as a file path, so the app must ask for a file location.
        try (FileOutputStream os = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
    }

    private static File writePicture(String name, Bitmap bitmap) throws IOException {
        // Written to the app's cache directory, which Robolectric gives each test.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return f;
    }

    private static Bitmap picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Each size gets its own color, e.g. picture(40, 30) fills with rgb(40, 30, 99); the
        // channels stay separate only while both sizes are at most 255.
        b.eraseColor(Color.rgb(w, h, 99));
        return b;
    }

    /** Uploads a picture to the stand-in's Qiniu host as the app does. */
    private static void upload(JSONObject user, String key, Bitmap bitmap) {
        // The upload token is asked for by uid, the same way the app asks for one.
        String token = api("/upload/token/qinmi-picture/avatar/" + user.getString("uid"), user.getString("sessionToken"), null)
                .getJSONObject("data").getString("uploadToken");
        boolean[] done = {false};
        // The callback sets the flag whatever the outcome, so the assert below checks that the
        // file arrived.
        FileManager.qiniuUpload(bitmap, token, key, (k, info, response) -> done[0] = true, null);
        waitUntil(() -> done[0]);
        synchronized (server) {
            assertTrue(server.files.containsKey(key));
        }
    }

    /** The key of the one avatar file uploaded for uid. */
    private static String waitForUpload(String uid) {
        String[] key = {null};
        waitUntil(() -> {
            synchronized (server) {
                // The first key under the avatar prefix; callers expect exactly one file there.
                key[0] = server.files.keySet().stream().filter(k -> k.startsWith("xkb/avatar/" + uid + "/")).findFirst().orElse(null);
            }
            return key[0] != null;
        });
        return key[0];
    }

    /** The server's new avatar url for uid (other than old), once its file is there too. */
    private static String waitForAvatar(String uid, String old) {
        String[] url = {null};
        waitUntil(() -> {
            synchronized (server) {
                // The avatar URL is reread on every poll, so a save made while waiting is noticed.
                url[0] = server.users.get(uid).getString("avatar");
                return url[0].startsWith("http://pic.photohost.example/xkb/avatar/" + uid + "/") && !url[0].equals(old)
                        && server.files.containsKey(url[0].substring("http://pic.photohost.example/".length()));
            }
        });
        return url[0];
    }

    private static void assertShows(ImageView view, int w, int h) {
        // Picasso hands decoded images over in batches, on a timer: let the clock run
        waitUntil(() -> laidOut() && view.getDrawable() instanceof BitmapDrawable && view.getDrawable().getIntrinsicWidth() == w);
        // The width is matched inside the wait; the height is checked once afterwards.
        assertEquals(h, view.getDrawable().getIntrinsicHeight());
    }

    private static void pick(Activity activity, int rowId, int item) {
        click(activity, rowId);
        // The row opens a choice dialog; item is the index of the choice clicked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static String value(Activity activity, int rowId) {
        // Each info row holds its value in an item_value_tv child.
        return text(activity.findViewById(rowId), R.id.item_value_tv);
    }

    private static void setValue(Activity activity, int rowId, String value) {
        ((EditText) activity.findViewById(rowId).findViewById(R.id.item_value_tv)).setText(value);
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView; the text is copied to a String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The phone's picture store (MediaStore): ids 1..n, newest first; files are readable by their content Uri. */
    public static class Gallery extends ContentProvider {
        /**
         * The picture at list index i has id i + 1.
         */
        final List<File> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Nothing to set up; pictures are added after the provider exists.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // projection must be non-null: it names the cursor's columns and sizes each row.
            MatrixCursor c = new MatrixCursor(projection);
            // Ids are visited from the highest down, which gives the newest-first order the picker
            // shows.
            for (int id = pictures.size(); id >= 1; id--) {
                // Only the first selection argument is used, as an id to match; the selection
                // string itself is ignored.
                if (args != null && args.length > 0 && !args[0].equals("" + id)) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // The _data column gets the file path; every other requested column gets the
                    // id.
                    row[i] = projection[i].equals("_data") ? pictures.get(id - 1).getPath() : id;
                }
                c.addRow(row);
            }
            return c;
        }

        void add(File picture) {
            pictures.add(picture);
            // The Uri ends in the new id, matching the ids query returns.
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("" + pictures.size()).build();
            // Each open gets a new stream; the checked exception is rethrown unchecked because the
            // supplier cannot throw it.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(picture);
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
            });
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts store nothing and return no Uri.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes remove nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }
    }
}
