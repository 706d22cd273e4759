/*
 * Drives the employee-side screens end to end under Robolectric: each test creates users and data
 * through the app's own HTTP requests, signs in, then taps, types and scrolls through real
 * activities and checks both what the views show and what the server object recorded. Every
 * activity is opened from the intent the app itself started, so `open` checks that the app
 * launched the expected screen. Screens started for a result are paired with their starter in
 * `starters`, and `handBack` delivers their result as the system would. Every opened controller is
 * collected in `opened` and torn down after each test. Reads of the server's collections always
 * hold its monitor.
 */
package com.bririrex.xiaokebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bririrex.data.UserAccount;
import com.bririrex.fragment.DiscoveryFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImplV10;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Issue 9: the employee's jobs, each from the screen a signed-in employee starts at, against the stand-in server
 * (positions published with the body EditPositionActivity sends): find jobs, a job's page, like, the resume, the intro video.
 */
public class EmployeeJobsTest extends AppTestCase {
    /**
     * Phone-number counter. The random start between 1,000,000 and 8,999,999 gives each run its
     * own range, and `incrementAndGet` gives each call within a run a distinct number, so sign-ups
     * never clash on the same phone.
     */
    private static final AtomicInteger SEQ = new AtomicInteger(ThreadLocalRandom.current().nextInt(1_000_000, 9_000_000));
    private static final String WANG = "鲸落科技", QINGHE = "青禾科技", ZHAO = "知味小馆";
    /**
     * Controllers of every activity `open` created, in the order opened; `closeScreens` walks it
     * backwards.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Maps a screen opened by `openForResult` to {starter activity, the `IntentForResult` it
     * sent}; `handBack` removes the entry when it returns the result.
     */
    private final java.util.Map<Activity, Object[]> starters = new java.util.HashMap<>();

    @After
    public void closeScreens() {
        // Tears screens down newest first, so a screen is destroyed before the one that started
        // it, the reverse of how they were opened.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    /** Job 1: the Discovery tab lists the bosses' positions, its three filters narrow it, pull refreshes, the end loads page 2. */
    @Test
    public void findJobs() {
        JSONObject wang = boss("王老板", QINGHE, "广东省-深圳市");
        JSONObject zhao = boss("赵老板", ZHAO, "浙江省-杭州市");
        // Six positional arguments become the row text: workType 1 shows 全职 and 2 shows 兼职, degree
        // 6 shows 本科, 5 大专 and 0 不限, and years 1-3 show 1-3年, 0.5-0.5 应届生 and 10-20 10年以上, as the
        // row assertions below confirm.
        publish(wang, "技术", "后端开发", "Java", 1, 12, 18, 6, 1f, 3f);
        publish(wang, "销售", "销售代表", "all", 2, 3, 4, 0, 0.5f, 0.5f);
        publish(zhao, "餐饮", "厨师", "中餐厨师", 1, 6, 9, 5, 10f, 20f);
        // With 19 waiter posts plus the chef, this test's bosses publish the 20 newest positions,
        // exactly one page, so Java and the sales post fall onto page 2.
        for (int i = 0; i < 19; i++) {
            publish(zhao, "餐饮", "服务员", "传菜员", 1, 1, 2, 0, 1f, 3f);
        }
        MainContainerActivity main = employeeHome();
        DiscoveryFragment discovery = (DiscoveryFragment) main.fragments[0];
        PullToRefreshListView ptr = discovery.getView().findViewById(R.id.listView);
        ListView list = ptr.getRefreshableView();

        // The list shows newest first, so page 1 is the 19 传菜员 rows plus the 中餐厨师 row; `mine`
        // keeps only rows whose text contains QINGHE or ZHAO.
        waitUntil(() -> rows(list).size() == 20);
        List<String> firstPage = mine(list);
        assertEquals(20, firstPage.size());
        assertEquals(19, java.util.Collections.frequency(firstPage, "传菜员 |全职"));
        assertTrue(firstPage.contains("中餐厨师 |全职"));

        // A position published after the first load appears only once the list is refreshed; the
        // pull must bring it to the top while the page stays at 20 rows.
        publish(wang, "技术", "后端开发", "PHP", 1, 15, 25, 6, 3f, 5f);
        pull(ptr);
        waitUntil(() -> rows(list).get(0).startsWith("PHP |全职"));
        assertEquals(20, rows(list).size());

        // Scrolling past row 20 makes the list request page 2, after which the two oldest posts
        // (Java and 销售代表) become visible.
        scrollToEnd(list);
        waitUntil(() -> rows(list).size() > 20);
        // Traces the row format: city 广东省-深圳市 shows only 深圳市, companySize "21" shows 21-99人, and
        // the boss's name, short company name and position CEO are joined with " | ".
        assertEquals("Java |全职 / 12k-18k / 深圳市 / 1-3年 / 本科 / 王老板 | " + QINGHE + " | CEO / 公司规模：21-99人 / 公司行业：互联网／软件科技",
                row(list, "Java"));
        assertEquals("销售代表 |兼职 / 3k-4k / 深圳市 / 应届生 / 不限 / 王老板 | " + QINGHE + " | CEO / 公司规模：21-99人 / 公司行业：互联网／软件科技",
                row(list, "销售代表"));
        assertEquals("中餐厨师 |全职 / 6k-9k / 杭州市 / 10年以上 / 大专 / 赵老板 | " + ZHAO + " | CEO / 公司规模：21-99人 / 公司行业：互联网／软件科技",
                row(list, "中餐厨师"));

        View salary = discovery.getView().findViewById(R.id.salary_label);
        salary.performClick();
        // Salary item 4 is labelled 10k-20k and keeps PHP (15k-25k) and Java (12k-18k) while 6k-9k
        // is dropped, so a range that only partly overlaps the filter still matches.
        choose(4);
        assertEquals("10k-20k", ((TextView) salary).getText().toString());
        waitUntil(() -> mine(list).equals(Arrays.asList("PHP |全职", "Java |全职")));

        salary.performClick();
        // Item 0 clears the salary filter and restores the label 薪水, so the experience filter
        // below is checked on its own.
        choose(0);
        View experience = discovery.getView().findViewById(R.id.experience_label);
        experience.performClick();
        // Experience item 6 (10年以上) leaves only the chef post, published with 10-20 years.
        choose(6);
        assertEquals("薪水", ((TextView) salary).getText().toString());
        assertEquals("10年以上", ((TextView) experience).getText().toString());
        waitUntil(() -> mine(list).equals(Arrays.asList("中餐厨师 |全职")));

        experience.performClick();
        choose(0);
        View degree = discovery.getView().findViewById(R.id.edu_label);
        degree.performClick();
        // Degree item 4 (本科) keeps the two posts published with degree 6 and drops degree 5 (大专)
        // and 0 (不限).
        choose(4);
        assertEquals("本科", ((TextView) degree).getText().toString());
        waitUntil(() -> mine(list).equals(Arrays.asList("PHP |全职", "Java |全职")));
    }

    /** Job 2: tapping a job opens its page: the company, the job, the boss's other jobs; tapping another shows that one. */
    @Test
    public void jobPage() {
        JSONObject wang = boss("王老板", WANG, "广东省-深圳市");
        // Sets the full name, address and description the job page shows in its company section.
        company(wang, "鲸落网络科技有限公司", "深圳市南山区科技园", "做企业级云服务");
        publish(wang, "技术", "后端开发", "Java", 1, 12, 18, 6, 1f, 3f);
        // `publish` returns the server's positionId, used below to check the recorded view.
        int android = publish(wang, "技术", "移动开发", "Android", 2, 10, 15, 5, 10f, 20f);
        MainContainerActivity main = employeeHome();
        ListView list = discoveryList(main);
        waitUntil(() -> row(list, "Java") != null);

        tapRow(list, "Java");
        BossInfoActivity page = open(BossInfoActivity.class, nextStarted());
        ListView jobs = page.findViewById(R.id.listView);
        // The adapter count of 3 is one header row (the selected job with boss and company) plus
        // the boss's two jobs; the name check waits for the boss's details to arrive.
        waitUntil(() -> text(page.findViewById(R.id.name_tv)).equals("王老板") && jobs.getAdapter().getCount() == 3);
        // `shown` returns the laid-out children, so index 0 is the header row drawn at the top.
        View brief = shown(jobs).get(0);
        assertEquals("Java", text(page.findViewById(R.id.center_tv)));
        assertEquals("CEO | 鲸落网络科技有限公司", text(page.findViewById(R.id.position_tv)));
        assertEquals("深圳市", text(page.findViewById(R.id.location_tv)));
        // The count comes from the boss's two published positions.
        assertEquals("正在招聘2个职位", text(page.findViewById(R.id.position_count_tv)));
        assertStarts("Java|全职 / 12k-18k / 1-3年 / 本科 / 深圳市 / 王老板", text(brief.findViewById(R.id.selected_position_layout)));
        // `publish` builds the description as 负责 + sub-position + 相关的日常工作, here from 后端开发.
        assertEquals("负责后端开发相关的日常工作", text(brief.findViewById(R.id.position_description_tv)));
        assertEquals("CEO | " + WANG, text(brief.findViewById(R.id.boss_position_tv)));
        assertEquals("做企业级云服务", text(brief.findViewById(R.id.company_description_tv)));
        assertEquals("公司全称： / 鲸落网络科技有限公司", text(brief.findViewById(R.id.company_fullname_layout)));
        assertEquals("公司地址： / 深圳市南山区科技园", text(brief.findViewById(R.id.company_addr_layout)));
        // Rows from adapter index 1 on skip the header and list the boss's jobs in publish order,
        // without city or boss name.
        assertEquals(Arrays.asList("Java|全职 / 12k-18k / 1-3年 / 本科", "Android|兼职 / 10k-15k / 10年以上 / 大专"),
                rowsFrom(jobs, 1));

        // Tapping another of the boss's jobs opens a fresh BossInfoActivity whose header is that
        // job.
        tapRow(jobs, "Android");
        BossInfoActivity other = open(BossInfoActivity.class, nextStarted());
        View otherBrief = shown(other.findViewById(R.id.listView)).get(0);
        assertEquals("Android", text(other.findViewById(R.id.center_tv)));
        assertStarts("Android|兼职 / 10k-15k / 10年以上 / 大专 / 深圳市 / 王老板",
                text(otherBrief.findViewById(R.id.selected_position_layout)));
        // Viewing a job must leave a record in `server.showPositions` linking viewer, position id
        // and the position's owner; it is polled because the request runs asynchronously.
        String me = UserAccount.account.uid;
        waitUntil(() -> {
            synchronized (server) {
                return server.showPositions.stream().anyMatch(r -> me.equals(r.getString("viewerUid"))
                        && r.getIntValue("positionId") == android && wang.getString("uid").equals(r.getString("positionUid")));
            }
        });
    }

    /** A job's detail page, opened and closed, leaves none of its request threads running. */
    @Test
    public void jobDetailStopsItsRequestThreadsWhenClosed() {
        JSONObject wang = boss("王老板", WANG, "广东省-深圳市");
        int java = publish(wang, "技术", "后端开发", "Java", 1, 12, 18, 6, 1f, 3f);
        MainContainerActivity main = employeeHome();
        // Snapshots existing threads before the screen starts, so only threads created by this
        // detail screen are counted.
        java.util.Set<Thread> before = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());
        PositionDetailActivity.launch(main, wang.getString("uid"), java);
        // Built directly rather than through `open`, so this test owns the controller and destroys
        // it itself.
        ActivityController<PositionDetailActivity> detail = Robolectric.buildActivity(PositionDetailActivity.class, nextStarted()).setup();
        List<Thread> started = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getClass().getName().startsWith("com.android.volley.")).collect(Collectors.toList());
        waitUntil(() -> text(detail.get().findViewById(R.id.boss_name_tv)).equals("王老板")
                && text(detail.get().findViewById(R.id.position_tv)).equals("技术-后端开发-Java"));
        // Five matches one Volley RequestQueue started with its default four network dispatchers
        // and one cache dispatcher.
        assertEquals(5, started.size());
        detail.pause().stop().destroy();
        // Destroying the screen must end every one of those threads; `waitUntil` allows them time
        // to exit.
        waitUntil(() -> started.stream().noneMatch(Thread::isAlive));
    }

    /** Job 3: the heart on a job's page likes and unlikes it; Mine's count and the interested list follow. */
    @Test
    public void likeAndUnlikeJobs() {
        JSONObject wang = boss("王老板", WANG, "广东省-深圳市");
        publish(wang, "技术", "后端开发", "Java", 1, 12, 18, 6, 1f, 3f);
        publish(wang, "技术", "移动开发", "Android", 2, 10, 15, 5, 10f, 20f);
        MainContainerActivity main = employeeHome();
        String me = UserAccount.account.uid;
        // Mine is `fragments[2]`; its view is kept so later steps can read the liked count after
        // other screens open on top.
        View mine = main.fragments[2].getView();
        click(main, R.id.mine_layout);
        // With no likes, the label's count view shows nothing, so `text` yields only the label;
        // after one like it becomes "label / 1".
        assertEquals("    感兴趣的工作", text(mine.findViewById(R.id.intested_layout)));
        ListView list = discoveryList(main);
        waitUntil(() -> row(list, "Java") != null);

        tapRow(list, "Java");
        BossInfoActivity page = open(BossInfoActivity.class, nextStarted());
        waitUntil(() -> ((ListView) page.findViewById(R.id.listView)).getAdapter().getCount() == 3);
        // `heart` compares the like image's source resource id: `ic_like` is not liked,
        // `ic_like_pressed` is liked.
        assertEquals(R.drawable.ic_like, heart(page));
        click(page, R.id.like_layout);
        // Polled from `server.likePositions` because the like request completes asynchronously.
        waitUntil(() -> likes(me) == 1);
        assertEquals(R.drawable.ic_like_pressed, heart(page));
        assertEquals("    感兴趣的工作 / 1", text(mine.findViewById(R.id.intested_layout)));

        tapRow(page.findViewById(R.id.listView), "Android");
        BossInfoActivity other = open(BossInfoActivity.class, nextStarted());
        assertEquals(R.drawable.ic_like, heart(other));
        click(other, R.id.like_layout);
        waitUntil(() -> likes(me) == 2);
        assertEquals("    感兴趣的工作 / 2", text(mine.findViewById(R.id.intested_layout)));

        mine.findViewById(R.id.intested_layout).performClick();
        InterestedListActivity liked = open(InterestedListActivity.class, nextStarted());
        ListView likedList = ((PullToRefreshListView) liked.findViewById(R.id.listView)).getRefreshableView();
        waitUntil(() -> rows(likedList).size() == 2);
        // The interested list shows the most recent like first (Android, then Java), each row
        // ending with @ and the company short name.
        assertEquals(Arrays.asList("Android |兼职 / 10k-15k / 10年以上 / 大专 / @" + WANG, "Java |全职 / 12k-18k / 1-3年 / 本科 / @" + WANG),
                rows(likedList));

        tapRow(likedList, "Java");
        BossInfoActivity again = open(BossInfoActivity.class, nextStarted());
        // A page opened for an already-liked job must show the pressed heart once its like state
        // has loaded.
        waitUntil(() -> heart(again) == R.drawable.ic_like_pressed);
        click(again, R.id.like_layout);
        // Waits for both the server record and the page's own `hasLiked` flag, so the heart
        // assertion below reads the settled state.
        waitUntil(() -> likes(me) == 1 && !again.hasLiked);
        assertEquals(R.drawable.ic_like, heart(again));
        assertEquals("    感兴趣的工作 / 1", text(mine.findViewById(R.id.intested_layout)));

        mine.findViewById(R.id.intested_layout).performClick();
        InterestedListActivity reopened = open(InterestedListActivity.class, nextStarted());
        ListView reopenedList = ((PullToRefreshListView) reopened.findViewById(R.id.listView)).getRefreshableView();
        // A freshly opened list must reload from the server and drop the unliked job.
        waitUntil(() -> rows(reopenedList).size() == 1);
        assertTrue(rows(reopenedList).get(0).startsWith("Android |兼职"));
    }

    /** A boss's page opened from a notice names no job: the heart likes the job it shows; a job tapped there before the boss's details arrive opens. */
    @Test
    public void bossPageFromANotice() {
        JSONObject wang = boss("王老板", WANG, "广东省-深圳市");
        publish(wang, "技术", "后端开发", "Java", 1, 12, 18, 6, 1f, 3f);
        int android = publish(wang, "技术", "移动开发", "Android", 2, 10, 15, 5, 10f, 20f);
        MainContainerActivity main = employeeHome();
        String me = UserAccount.account.uid;
        // The boss likes this employee's profile, which creates the notice the employee then
        // opens.
        api("/like/profile/add", wang.getString("sessionToken"), body("uid", me));
        NotificationListActivity.launch(main, NotificationListActivity.NOTICE_TYPE_LIKE_PROFILE_USERS);
        NotificationListActivity notices = open(NotificationListActivity.class, nextStarted());
        // Waits on the list's data model, so the row exists before it is tapped.
        waitUntil(() -> notices.listViewHelper.getDataModel().getListSize() == 1);
        ListView list = ((PullToRefreshListView) notices.findViewById(R.id.listView)).getRefreshableView();
        // The pull-to-refresh list's adapter holds a header at position 0, so the single notice is
        // at position 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        BossInfoActivity page = open(BossInfoActivity.class, nextStarted());
        // Opened from a notice with no job named, the page shows one of the boss's jobs in its
        // header; here it is Android, the newest.
        waitUntil(() -> text(page.findViewById(R.id.center_tv)).equals("Android"));
        click(page, R.id.like_layout);
        waitUntil(() -> likes(me) == 1);
        assertEquals(R.drawable.ic_like_pressed, heart(page));
        synchronized (server) {
            // The like must be recorded against the job the page shows, Android's id.
            assertEquals(android, server.likePositions.stream().filter(r -> me.equals(r.getString("uid"))).findFirst().get()
                    .getIntValue("positionId"));
        }

        // Taps the same notice again for a second page whose boss-info request will be cancelled.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent again = nextStarted();
        BossInfoActivity waiting;
        synchronized (server) {   // the boss's details don't come back, as when that request fails
            // Opening the page while holding the server's monitor keeps that request from being
            // answered before `cancelAll` drops every request whose URL has /user/info/, so the
            // boss's details never arrive.
            waiting = open(BossInfoActivity.class, again);
            waiting.requestQueue.cancelAll(r -> r.getUrl().contains("/user/info/"));
        }
        ListView jobs = waiting.findViewById(R.id.listView);
        // The job list still loads (header plus two jobs) without the boss's details.
        waitUntil(() -> jobs.getAdapter().getCount() == 3);
        tapRow(jobs, "Java");
        // The tapped job must still open its own page even though the previous page never received
        // the boss's details.
        BossInfoActivity java = open(BossInfoActivity.class, nextStarted());
        assertStarts("Java|全职 / 12k-18k / 1-3年 / 本科", text(shown(java.findViewById(R.id.listView)).get(0)
                .findViewById(R.id.selected_position_layout)));
    }

    /** Job 1 again: a row scrolled in for a boss with no picture shows and opens no other boss's picture. */
    @Test
    public void scrolledInRowOfABossWithoutPictureShowsNoOtherPicture() {
        JSONObject qian = boss("钱老板", "云杉科技", "广东省-深圳市");
        // Clears the first boss's avatar, so rows of 钱老板 have no picture to show.
        api("/user/update", qian.getString("sessionToken"), body("uid", qian.getString("uid"), "avatar", ""));
        publish(qian, "财务", "出纳", "all", 1, 5, 8, 5, 1f, 3f);
        JSONObject sun = boss("孙老板", "云杉科技", "广东省-深圳市");
        // The second boss's avatar is an 8x8 JPEG stored in `server.files` under this key and
        // referenced through `MAIN_HOST`.
        String key = "xkb/avatar/" + sun.getString("uid") + "/1.jpg";
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        synchronized (server) {
            server.files.put(key, jpeg.toByteArray());
        }
        api("/user/update", sun.getString("sessionToken"), body("uid", sun.getString("uid"), "avatar", UserAccount.MAIN_HOST + "/" + key));
        // Eight posts published after the 出纳 post put its row below theirs (newest first), so it
        // is reached only by scrolling and its row view is likely reused from one that showed a
        // picture.
        for (int i = 0; i < 8; i++) {
            publish(sun, "财务", "会计", "总账会计", 1, 6, 9, 5, 1f, 3f);
        }
        ListView list = discoveryList(employeeHome());
        // Waits until at least one avatar has loaded, so a reused row could carry a picture.
        waitUntil(() -> shown(list).stream().anyMatch(v -> picture(v) != null));

        View row = scrollTo(list, "出纳");
        assertNull(picture(row));
        // Clears earlier starts so the check below sees only what the avatar click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.findViewById(R.id.avatar_img).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Job 4: Mine → my resume: the intention (position, salary, city, trade, status, highlights) → 保存, shown again on reopening. */
    @Test
    public void jobIntention() {
        MainContainerActivity main = employeeHome();
        String me = UserAccount.account.uid;
        View mine = mineTab(main);
        MyResumeActivity resume = openResume(mine);
        // Saving with nothing filled in must stop at the missing-position check.
        click(resume, R.id.right_tv);
        assertEquals("请填写期望职位", ShadowToast.getTextOfLatestToast());

        click(resume, R.id.ideal_job_layout);
        pickPosition(resume, "技术", "移动开发", "Android");
        click(resume, R.id.salary_layout);
        // `openForResult` picks up the screen the salary row started for a result.
        ChooseSalaryActivity salary = openForResult(resume, ChooseSalaryActivity.class);
        // `turnTo` taps the wheels until they read exactly 8k and 15k; these become 8000 and 15000
        // in the saved brief.
        turnTo(salary.findViewById(R.id.min_salary_wheel), "8k");
        turnTo(salary.findViewById(R.id.max_salary_wheel), "15k");
        click(salary, R.id.save_btn);
        handBack(salary);
        click(resume, R.id.ideal_location_layout);
        EditAddressActivity city = openForResult(resume, EditAddressActivity.class);
        turnTo(city.findViewById(R.id.province_wheel), "广东省");
        turnTo(city.findViewById(R.id.city_wheel), "深圳市");
        click(city, R.id.save_btn);
        handBack(city);
        click(resume, R.id.ideal_trade_layout);
        // Trade item 0 is 互联网／软件科技.
        choose(0);
        click(resume, R.id.current_status_layout);
        // Status item 1 is shown as 在职，一个月内到岗 and saved as status 2 with workType 1.
        choose(1);
        type(resume, R.id.summary_layout, "三年安卓开发经验，熟悉性能优化");
        List<String> shownIntention = Arrays.asList("技术-移动开发-Android", "8k-15k", "互联网／软件科技", "广东省-深圳市",
                "在职，一个月内到岗", "三年安卓开发经验，熟悉性能优化");
        assertEquals(shownIntention, intention(resume));

        click(resume, R.id.right_tv);
        // Polled because the save is an asynchronous request whose success toast arrives later.
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The saved brief must equal this object exactly, so any extra or missing field fails.
        assertEquals(JSONObject.parseObject("{\"position\":\"技术\",\"subPosition\":\"移动开发\",\"subPosition2\":\"Android\","
                + "\"minSalary\":8000,\"maxSalary\":15000,\"trade\":\"互联网／软件科技\",\"city\":\"广东省-深圳市\",\"status\":2,"
                + "\"workType\":1,\"summary\":\"三年安卓开发经验，熟悉性能优化\"}"), brief(me));
        click(resume, R.id.left_img);
        assertTrue(resume.isFinishing());

        MyResumeActivity again = openResume(mine);
        assertEquals(shownIntention, intention(again));
        click(again, R.id.current_status_layout);
        choose(4);
        // Resets the toast record, so the earlier 保存成功 cannot satisfy the wait for the second
        // save.
        ShadowToast.reset();
        click(again, R.id.right_tv);
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Status item 4 saves workType 2 and status 1, so both fields follow the status choice.
        assertEquals(2, brief(me).getIntValue("workType"));
        assertEquals(1, brief(me).getIntValue("status"));
    }

    /** Job 5: MyResumeActivity → WorkExpActivity, twice, then one entry edited; each is listed in the resume. */
    @Test
    public void workExperience() {
        // Signs up with the intention already saved, so the resume starts with only the intention
        // filled.
        MainContainerActivity main = employeeHome(true);
        String me = UserAccount.account.uid;
        MyResumeActivity resume = openResume(mineTab(main));
        // An empty work list shows one placeholder row, 无.
        assertEquals(Arrays.asList("无"), entries(resume, R.id.work_exp_layout));

        click(resume, R.id.add_work_exp_btn);
        WorkExpActivity work = openForResult(resume, WorkExpActivity.class);
        click(work, R.id.position_layout);
        pickPosition(work, "技术", "后端开发", "Java");
        type(work, R.id.company_layout, "蓝鲸科技");
        click(work, R.id.trade_layout);
        choose(0);
        click(work, R.id.time_range_layout);
        pickYears(work, "2016年", "2019年");
        type(work, R.id.description_layout, "负责订单系统");
        click(work, R.id.add_btn);
        // Everything but the department is filled, so the first add stops at that check.
        assertEquals("请填写所在部门", ShadowToast.getTextOfLatestToast());
        type(work, R.id.department_layout, "研发部");
        click(work, R.id.add_btn);
        waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        handBack(work);
        // Each entry row shows the company and the start-end years taken from `pickYears`.
        waitUntil(() -> entries(resume, R.id.work_exp_layout).equals(Arrays.asList("蓝鲸科技 / 2016-2019")));

        click(resume, R.id.add_work_exp_btn);
        WorkExpActivity second = openForResult(resume, WorkExpActivity.class);
        click(second, R.id.position_layout);
        // Choosing 全部 as the third level is saved as subPosition2 "all", checked below.
        pickPosition(second, "技术", "移动开发", "全部");
        type(second, R.id.company_layout, "青禾网络");
        type(second, R.id.department_layout, "移动组");
        click(second, R.id.trade_layout);
        choose(4);
        click(second, R.id.time_range_layout);
        // An end of 至今 is shown as -至今 in the row and saved as resignTime 0.
        pickYears(second, "2019年", "至今");
        click(second, R.id.add_btn);
        // Without a toast check, waits for the screen to finish on its own after a successful add.
        waitUntil(() -> second.isFinishing());
        handBack(second);
        waitUntil(() -> entries(resume, R.id.work_exp_layout).size() == 2);
        assertEquals(Arrays.asList("蓝鲸科技 / 2016-2019", "青禾网络 / 2019-至今"), entries(resume, R.id.work_exp_layout));

        ((ViewGroup) resume.findViewById(R.id.work_exp_layout)).getChildAt(0).performClick();
        // Tapping an existing entry reopens WorkExpActivity filled with that entry, and saving
        // then edits instead of adding.
        WorkExpActivity edit = openForResult(resume, WorkExpActivity.class);
        assertEquals("技术-后端开发-Java", itemValue(edit, R.id.position_layout));
        assertEquals("2016-2019", itemValue(edit, R.id.time_range_layout));
        type(edit, R.id.company_layout, "蓝鲸云科技");
        click(edit, R.id.add_btn);
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        handBack(edit);
        // The list reloads after the edit; the first entry must carry the new company name.
        waitUntil(() -> entries(resume, R.id.work_exp_layout).get(0).startsWith("蓝鲸云科技"));
        // The server's resume keeps both jobs in the order added, with the edit applied in place.
        JSONArray jobs = resumeOf(me).getJSONArray("jobs");
        assertEquals(2, jobs.size());
        JSONObject first = jobs.getJSONObject(0), latest = jobs.getJSONObject(1);
        assertEquals(Arrays.asList("蓝鲸云科技", "研发部", "技术", "后端开发", "Java", "互联网／软件科技", "负责订单系统", 0),
                Arrays.asList(first.get("companyName"), first.get("department"), first.get("position"), first.get("subPosition"),
                        first.get("subPosition2"), first.get("trade"), first.get("workDesc"), first.get("isCurrentJob")));
        assertEquals(Arrays.asList("青禾网络", "移动开发", "all", 0, 1), Arrays.asList(latest.get("companyName"),
                latest.get("subPosition"), latest.get("subPosition2"), latest.get("resignTime"), latest.get("isCurrentJob")));
    }

    /** Job 6: MyResumeActivity → EduExpActivity, twice, then one entry edited; each is listed in the resume. */
    @Test
    public void education() {
        MainContainerActivity main = employeeHome(true);
        String me = UserAccount.account.uid;
        MyResumeActivity resume = openResume(mineTab(main));

        click(resume, R.id.add_edu_exp_btn);
        EduExpActivity edu = openForResult(resume, EduExpActivity.class);
        type(edu, R.id.school_layout, "北大");
        type(edu, R.id.department_layout, "计算机科学");
        click(edu, R.id.edu_level_layout);
        choose(4);
        assertEquals("本科", itemValue(edu, R.id.edu_level_layout));
        click(edu, R.id.time_range_layout);
        pickYears(edu, "2012年", "2016年");
        click(edu, R.id.add_btn);
        // A 2-character school name fails the 4-10 character rule; the 6-character name below
        // passes.
        assertEquals("学校名称应在4-10字之间", ShadowToast.getTextOfLatestToast());
        type(edu, R.id.school_layout, "北京理工大学");
        click(edu, R.id.add_btn);
        waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        handBack(edu);
        waitUntil(() -> entries(resume, R.id.edu_exp_layout).equals(Arrays.asList("北京理工大学 / 2012-2016")));

        click(resume, R.id.add_edu_exp_btn);
        EduExpActivity master = openForResult(resume, EduExpActivity.class);
        type(master, R.id.school_layout, "深圳大学");
        type(master, R.id.department_layout, "软件工程");
        click(master, R.id.edu_level_layout);
        // Item 5 is 硕士, saved as degree 7, as item 4 (本科) is saved as 6.
        choose(5);
        click(master, R.id.time_range_layout);
        pickYears(master, "2016年", "2019年");
        click(master, R.id.add_btn);
        waitUntil(() -> master.isFinishing());
        handBack(master);
        waitUntil(() -> entries(resume, R.id.edu_exp_layout).size() == 2);
        assertEquals(Arrays.asList("北京理工大学 / 2012-2016", "深圳大学 / 2016-2019"), entries(resume, R.id.edu_exp_layout));

        ((ViewGroup) resume.findViewById(R.id.edu_exp_layout)).getChildAt(1).performClick();
        // Reopens the second entry (child 1); its degree row shows 硕士.
        EduExpActivity edit = openForResult(resume, EduExpActivity.class);
        assertEquals("硕士", itemValue(edit, R.id.edu_level_layout));
        type(edit, R.id.department_layout, "人工智能");
        click(edit, R.id.add_btn);
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        handBack(edit);
        // Polls the server for the new specialty because the edit's reload is asynchronous.
        waitUntil(() -> "人工智能".equals(resumeOf(me).getJSONArray("educations").getJSONObject(1).getString("specialty")));
        JSONArray educations = resumeOf(me).getJSONArray("educations");
        assertEquals(Arrays.asList("北京理工大学", "计算机科学", 6), Arrays.asList(educations.getJSONObject(0).get("school"),
                educations.getJSONObject(0).get("specialty"), educations.getJSONObject(0).get("degree")));
        assertEquals(Arrays.asList("深圳大学", "人工智能", 7), Arrays.asList(educations.getJSONObject(1).get("school"),
                educations.getJSONObject(1).get("specialty"), educations.getJSONObject(1).get("degree")));
        assertEquals(Arrays.asList("北京理工大学 / 2012-2016", "深圳大学 / 2016-2019"), entries(resume, R.id.edu_exp_layout));
    }

    /** Job 7: a long-press on a work or education entry → 删除 → it is gone from the resume (and from Mine's percent). */
    @Test
    public void deleteEntries() {
        String phone = phone();
        JSONObject user = signUp(phone, "secret1", 1, "小李");
        // Writes the resume directly through the API: intention, two jobs (the second with end 0,
        // 至今) and one education.
        writeIntention(user);
        writeJob(user, "蓝鲸科技", 2016, 2019);
        writeJob(user, "青禾网络", 2019, 0);
        writeEducation(user, "北京理工大学", 2012, 2016);
        MainContainerActivity main = open(MainContainerActivity.class, signIn(phone, "secret1"));
        View mine = mineTab(main);
        // Completion: 30% base, plus 15% each for intention, work and education, gives 75%; the
        // video's 25% is missing.
        waitUntil(() -> text(mine.findViewById(R.id.percent_tv)).equals("完成度75%"));
        MyResumeActivity resume = openResume(mine);
        assertEquals(Arrays.asList("蓝鲸科技 / 2016-2019", "青禾网络 / 2019-至今"), entries(resume, R.id.work_exp_layout));

        ((ViewGroup) resume.findViewById(R.id.work_exp_layout)).getChildAt(0).performLongClick();
        // A long-press asks for confirmation; `confirm` checks the message and presses the
        // positive button.
        confirm("删除该工作经历？");
        waitUntil(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> entries(resume, R.id.work_exp_layout).equals(Arrays.asList("青禾网络 / 2019-至今")));
        // One job remains, so the work section still counts and the percent is not checked here.
        assertEquals(1, resumeOf(user.getString("uid")).getJSONArray("jobs").size());

        ((ViewGroup) resume.findViewById(R.id.edu_exp_layout)).getChildAt(0).performLongClick();
        // Resets the toast record so the previous 已删除 cannot end the next wait early.
        ShadowToast.reset();
        confirm("删除该教育经历？");
        waitUntil(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        // Removing the only education drops its 15%: 75 - 15 = 60%.
        waitUntil(() -> text(mine.findViewById(R.id.percent_tv)).equals("完成度60%"));
        assertEquals(0, resumeOf(user.getString("uid")).getJSONArray("educations").size());
        assertEquals(Arrays.asList("无"), entries(resume, R.id.edu_exp_layout));
        assertEquals("还需要：教育简历 15%, 自荐视频 25%", text(mine.findViewById(R.id.required_percent_tv)));

        ((ViewGroup) resume.findViewById(R.id.work_exp_layout)).getChildAt(0).performLongClick();
        ShadowToast.reset();
        confirm("删除该工作经历？");
        waitUntil(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        // Removing the last job drops another 15%: 60 - 15 = 45%.
        waitUntil(() -> text(mine.findViewById(R.id.percent_tv)).equals("完成度45%"));
        assertEquals(Arrays.asList("无"), entries(resume, R.id.work_exp_layout));
        assertEquals(0, resumeOf(user.getString("uid")).getJSONArray("jobs").size());
    }

    /** Job 8: Mine → 自荐视频 → pick a video (too short first) → upload token, Qiniu uploads, /resume/add section 4 → shown. */
    @Test
    public void introVideo() throws Exception {
        // Clears videos left by an earlier test, since VIDEOS is static.
        MediaStoreStandIn.VIDEOS.clear();
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        String shortVideo = videoFile(5000, frame), video = videoFile(30000, frame);
        // VIDEOS is listed newest first, so grid index 0 is the 30 s video and index 1 the 5 s
        // one.
        MediaStoreStandIn.VIDEOS.add(new Object[]{12L, "video/mp4", video, 30000L});
        MediaStoreStandIn.VIDEOS.add(new Object[]{11L, "video/mp4", shortVideo, 5000L});
        // Registers the provider under the "media" authority, so media store queries reach it.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn());
        MainContainerActivity main = employeeHome();
        String me = UserAccount.account.uid;
        View mine = mineTab(main);
        // A new employee with nothing in the resume starts at the 30% base.
        waitUntil(() -> text(mine.findViewById(R.id.percent_tv)).equals("完成度30%"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.introduce_video_tips_tv).getVisibility());

        mine.findViewById(R.id.introduce_video_tv).performClick();
        AddVideoActivity add = open(AddVideoActivity.class, nextStarted());
        assertEquals("自我介绍", text(add.findViewById(R.id.video_name_tv)));
        click(add, R.id.upload_tv);
        // The 5-second video fails the duration rule in the toast, which requires more than 10 s
        // and less than 2 min.
        pickVideo(add, 1);
        assertEquals("视频时长应大于10秒钟且小于2分钟", ShadowToast.getTextOfLatestToast());

        click(add, R.id.upload_tv);
        pickVideo(add, 0);
        // Success shows as an `introduceShow` URL in the brief and the button text returning to 上传
        // after the upload finishes.
        waitUntil(() -> brief(me) != null && brief(me).getString("introduceShow") != null
                && text(add.findViewById(R.id.upload_tv)).equals("上传"));
        String url = brief(me).getString("introduceShow");
        String key = url.substring("http://video.media-host.example/".length());
        // The key is xkb/resume/, the uid, then a number and .mp4; the message argument prints the
        // URL if it does not match.
        assertTrue(url, key.matches("xkb/resume/" + me + "/\\d+\\.mp4"));
        synchronized (server) {
            // The uploaded bytes must match the file exactly, and a .jpg of the same name (the
            // first frame) must be stored alongside.
            assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(new File(video).toPath()), server.files.get(key)));
            assertTrue(server.files.containsKey(key.replace(".mp4", ".jpg")));
        }
        // The preview shows the first frame `videoFile` registered with the metadata retriever.
        assertTrue(((BitmapDrawable) ((ImageView) add.findViewById(R.id.video_img)).getDrawable()).getBitmap().sameAs(frame));
        assertEquals(View.GONE, add.findViewById(R.id.video_tips_img).getVisibility());

        // Adding the intro video adds its 25%: 30 + 25 = 55%.
        assertEquals("完成度55%", text(mine.findViewById(R.id.percent_tv)));
        assertEquals(View.GONE, mine.findViewById(R.id.introduce_video_tips_tv).getVisibility());
        assertEquals("还需要：文字简历 15%, 工作简历 15%, 教育简历 15%", text(mine.findViewById(R.id.required_percent_tv)));
        mine.findViewById(R.id.introduce_video_tv).performClick();
        Intent again = nextStarted();
        // With a video saved, Mine passes its URL to the screen, which then hides the tips image.
        assertEquals(url, again.getStringExtra(AddVideoActivity.EXTRA_VIDEO_URL));
        assertEquals(View.GONE, open(AddVideoActivity.class, again).findViewById(R.id.video_tips_img).getVisibility());
    }

    /** Job 8, the case video (the same screen of type 2; nothing opens it so far): a failed upload saves nothing; the case is no intro. */
    @Test
    public void caseVideoUploadFailsThenSavesOnlyTheCase() throws Exception {
        MediaStoreStandIn.VIDEOS.clear();
        String video = videoFile(20000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        MediaStoreStandIn.VIDEOS.add(new Object[]{14L, "video/mp4", video, 20000L});
        // Both entries point at the same file, so either pick is a valid 20-second video.
        MediaStoreStandIn.VIDEOS.add(new Object[]{13L, "video/mp4", video, 20000L});
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn());
        MainContainerActivity main = employeeHome();
        String me = UserAccount.account.uid, host = UserAccount.UPLOAD_SERVER;
        View mine = mineTab(main);
        waitUntil(() -> text(mine.findViewById(R.id.percent_tv)).equals("完成度30%"));
        // Opened directly, with the showcase type in the intent; the screen's title is then 实力展示.
        AddVideoActivity add = open(AddVideoActivity.class, new Intent(main, AddVideoActivity.class)
                .putExtra(AddVideoActivity.EXTRA_VIDEO_TYPE, AddVideoActivity.VIDEO_TYPE_SHOWCASE));
        assertEquals("实力展示", text(add.findViewById(R.id.video_name_tv)));
        // The loop's last pass sets `UPLOAD_SERVER` back to the value read before it, so later
        // tests see the original host.
        for (String uploadHost : new String[]{"http://127.0.0.1:1", host}) {   // the upload host can't be reached, then can
            UserAccount.UPLOAD_SERVER = uploadHost;
            click(add, R.id.upload_tv);
            pickVideo(add, 0);
            // Effectively final copy for the lambda below; true only on the unreachable-host pass.
            boolean fails = !uploadHost.equals(host);
            // On failure there is no brief to wait for, only the button returning to 上传.
            waitUntil(() -> (fails || brief(me) != null) && text(add.findViewById(R.id.upload_tv)).equals("上传"));
            if (fails) {
                assertEquals("上传失败，请重试", ShadowToast.getTextOfLatestToast());
                // A failed upload must leave no resume sections at all on the server.
                assertEquals(new JSONObject(), resumeOf(me));
            }
        }
        String url = brief(me).getString("caseShow");
        synchronized (server) {
            assertTrue(server.files.containsKey(url.substring("http://video.media-host.example/".length())));
        }
        // The showcase video is saved as `caseShow`, not `introduceShow`.
        assertEquals(null, brief(me).getString("introduceShow"));
        // A showcase video adds nothing to the percent, and 自荐视频 is still listed as missing.
        assertEquals("完成度30%", text(mine.findViewById(R.id.percent_tv)));
        assertEquals("还需要：文字简历 15%, 工作简历 15%, 教育简历 15%, 自荐视频 25%", text(mine.findViewById(R.id.required_percent_tv)));
    }

    /** Job 9: Mine shows how complete the resume is; 预览我的页面 opens my ResumeActivity, with share and no chat bar. */
    @Test
    public void previewMyPage() {
        String phone = phone();
        JSONObject user = signUp(phone, "secret1", 1, "小李");
        writeIntention(user);
        writeJob(user, "蓝鲸科技", 2016, 2019);
        MainContainerActivity main = open(MainContainerActivity.class, signIn(phone, "secret1"));
        View mine = mineTab(main);
        // Intention plus one job: 30 + 15 + 15 = 60%.
        waitUntil(() -> text(mine.findViewById(R.id.percent_tv)).equals("完成度60%"));
        assertEquals("还需要：教育简历 15%, 自荐视频 25%", text(mine.findViewById(R.id.required_percent_tv)));

        mine.findViewById(R.id.preview_layout).performClick();
        ResumeActivity page = open(ResumeActivity.class, nextStarted());
        ListView rows = page.findViewById(R.id.listView);
        // Six rows: three section headers, each followed by its content row; 未填写 stands in for the
        // missing education.
        waitUntil(() -> text(page.findViewById(R.id.name_tv)).equals("小李") && rows.getAdapter().getCount() == 6);
        // Previewing one's own page hides the chat bar.
        assertEquals(View.GONE, page.findViewById(R.id.chat_bar).getVisibility());
        // The brief line is built from the profile and resume, with one year of work from the
        // single job.
        assertEquals("男 | 高中 | 工作1年", text(page.findViewById(R.id.brief_tv)));
        assertEquals("已离职，随时可以到岗", text(page.findViewById(R.id.status_tv)));
        assertEquals(Arrays.asList(" 求职信息",
                "期望职位： / Android / 期望行业： / 互联网／软件科技 / 期望城市： / 深圳市 / 期望薪水： / 8k-15k / 三年安卓开发经验，熟悉性能优化",
                " 工作经历", "互联网／软件科技 | 蓝鲸科技 / 研发部 | 后端开发-Java / 2016-2019 / 负责订单系统", " 教育经历", "未填写"),
                rowsFrom(rows, 0));

        click(page, R.id.share_img);
        assertEquals(Arrays.asList("分享给微信好友", "分享到微信朋友圈"),
                Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).stream().map(Object::toString)
                        .collect(Collectors.toList()));
        // Item 0 is the share to a friend; the request must carry a web page whose URL is
        // `SHARE_HOST` plus /share/profile/ and the uid.
        choose(0);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiImplV10.lastRequest;
        assertEquals(UserAccount.SHARE_HOST + "/share/profile/" + user.getString("uid"),
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    // ---- the app's screens ------------------------------------------------------------------------------------

    /** A new employee with a complete profile, signed in: the main screen the app opens. */
    private MainContainerActivity employeeHome() {
        // Without the intention, the resume starts empty.
        return employeeHome(false);
    }

    /** The same, with the job intention saved first (as MyResumeActivity saves it) when withIntention. */
    private MainContainerActivity employeeHome(boolean withIntention) {
        // Each call signs up a fresh phone number with role 1, the employee role; `boss` uses role
        // 2.
        String phone = phone();
        JSONObject user = signUp(phone, "secret1", 1, "小李");
        if (withIntention) {
            writeIntention(user);
        }
        // `signIn` yields the intent the app starts after signing in, which must be
        // MainContainerActivity.
        Intent next = signIn(phone, "secret1");
        return open(MainContainerActivity.class, next);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails if the app started a different screen than the test expects to open next.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // `setup` drives the activity through create, start and resume to visible, so its views
        // are laid out.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static void assertStarts(String expected, String actual) {
        // Compares only a prefix of the same length as expected; if actual is shorter, all of it
        // is compared and the mismatch is shown. For example, expected "abc" and actual "ab"
        // compares "ab" with "abc" and fails.
        assertEquals(expected, actual.substring(0, Math.min(actual.length(), expected.length())));
    }

    private static ListView discoveryList(MainContainerActivity main) {
        return ((PullToRefreshListView) ((DiscoveryFragment) main.fragments[0]).getView().findViewById(R.id.listView))
                .getRefreshableView();
    }

    private static int heart(Activity page) {
        // Robolectric records the drawable's source resource id, which is how liked and not-liked
        // are told apart.
        return shadowOf(((ImageView) page.findViewById(R.id.like_img)).getDrawable()).getCreatedFromResId();
    }

    private static long likes(String uid) {
        synchronized (server) {
            // Counts every like record of this user, so it drops when a job is unliked.
            return server.likePositions.stream().filter(r -> uid.equals(r.getString("uid"))).count();
        }
    }

    /** The rows the list shows now (laid out on screen). */
    private static List<View> shown(ListView list) {
        // Lets 100 ms of main-looper work run first, so pending layout and image callbacks have
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<View> views = new ArrayList<>();
        // Only the attached children are returned, so rows scrolled off screen are absent.
        for (int i = 0; i < list.getChildCount(); i++) views.add(list.getChildAt(i));
        return views;
    }

    private static Object picture(View row) {
        ImageView avatar = row.findViewById(R.id.avatar_img);
        // Null when the row has no avatar view or the view holds no drawable.
        return avatar == null ? null : avatar.getDrawable();
    }

    /** Drags the list up a third of its height at a time until a row of the position shows whole; returns it. */
    private static View scrollTo(ListView list, String position) {
        // Gives up after 60 drags with the rows it can draw in the message.
        for (int n = 0; n < 60; n++) {
            for (View v : shown(list)) {
                // A match counts only when its bottom lies within the list's height, so the row is
                // fully in view.
                if (text(v).startsWith(position + " |") && v.getBottom() <= list.getHeight()) return v;
            }
            dragUp(list);
        }
        throw new AssertionError("no row " + position + " in " + rows(list));
    }

    /** The texts of a plain list's rows from the given one on, as its adapter draws them. */
    private static List<String> rowsFrom(ListView list, int first) {
        List<String> rows = new ArrayList<>();
        // Passes no convert view, so each row is freshly inflated, including rows off screen.
        for (int i = first; i < list.getAdapter().getCount(); i++) rows.add(text(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    private static View mineTab(MainContainerActivity main) {
        click(main, R.id.mine_layout);
        // Clicking the tab first makes the Mine fragment's view the one shown.
        return main.fragments[2].getView();
    }

    /** Mine → 我的简历, loaded. */
    private MyResumeActivity openResume(View mine) {
        mine.findViewById(R.id.resume_layout).performClick();
        MyResumeActivity resume = open(MyResumeActivity.class, nextStarted());
        // The resume has loaded once its loading view is detached.
        waitUntil(() -> resume.loadingView.getParent() == null);
        return resume;
    }

    private static List<String> intention(MyResumeActivity resume) {
        // Fixed order: position, salary, trade, city, status, summary; `shownIntention` lists them
        // the same way.
        return Arrays.asList(itemValue(resume, R.id.ideal_job_layout), itemValue(resume, R.id.salary_layout),
                itemValue(resume, R.id.ideal_trade_layout), itemValue(resume, R.id.ideal_location_layout),
                itemValue(resume, R.id.current_status_layout), itemValue(resume, R.id.summary_layout));
    }

    /** The rows of a work or education list in MyResumeActivity. */
    private static List<String> entries(Activity resume, int listId) {
        ViewGroup list = resume.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // Each child is one entry row, its visible texts joined by `text`.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(text(list.getChildAt(i)));
        return rows;
    }

    private static String itemValue(Activity a, int layoutId) {
        // Every item layout holds its value in a child with id `item_value_tv`.
        return ((TextView) a.findViewById(layoutId).findViewById(R.id.item_value_tv)).getText().toString();
    }

    private static void type(Activity a, int layoutId, String text) {
        ((EditText) a.findViewById(layoutId).findViewById(R.id.item_value_tv)).setText(text);
    }

    /** Confirms the dialog just shown with its positive button. */
    private static void confirm(String message) {
        // Uses the newest dialog, so it must be called right after the long-press that shows it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the delete request and its callbacks are queued and run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen just started for a result, opened; handBack later returns its result to the starter. */
    private <T extends Activity> T openForResult(Activity starter, Class<T> type) {
        // Takes the for-result start the starter just made; it fails if the starter started none.
        ShadowActivity.IntentForResult request = shadowOf(starter).getNextStartedActivityForResult();
        // Drains the same start from the application-wide queue, so a later `nextStarted` does not
        // return it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        T screen = open(type, request.intent);
        starters.put(screen, new Object[]{starter, request});
        return screen;
    }

    /** Returns a finished screen's result to the screen that started it, as the system does. */
    private void handBack(Activity screen) {
        // The screen must already have finished itself (by saving or confirming) before its result
        // is handed back.
        assertTrue(screen.isFinishing());
        Object[] starter = starters.remove(screen);
        // Sends the original request intent with the screen's result code and data, so the
        // starter's result handling runs.
        shadowOf((Activity) starter[0]).receiveResult(((ShadowActivity.IntentForResult) starter[1]).intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** TopPositionListActivity → ChoosePositionActivity → 保存, back on the screen that asked. */
    private void pickPosition(Activity screen, String top, String second, String third) {
        // Two nested for-result screens: the choose screen's result goes back to the top list
        // first, and only then can the top list finish and hand its result on, so the order of the
        // `handBack` calls matters.
        TopPositionListActivity tops = openForResult(screen, TopPositionListActivity.class);
        tapItem(tops.findViewById(R.id.listView), top);
        ChoosePositionActivity choose = openForResult(tops, ChoosePositionActivity.class);
        // Second level in one list, third in another, then 保存 on the title bar.
        tapItem(choose.findViewById(R.id.position_listView), second);
        tapItem(choose.findViewById(R.id.listView), third);
        click(choose, R.id.right_tv);
        handBack(choose);
        handBack(tops);
    }

    /** TimeRangeActivity: the start and end wheels turned to these years, 保存, back on the screen that asked. */
    private void pickYears(Activity screen, String start, String end) {
        // The wheels take year labels such as …年 or 至今.
        TimeRangeActivity range = openForResult(screen, TimeRangeActivity.class);
        turnTo(range.findViewById(R.id.start_wheel), start);
        turnTo(range.findViewById(R.id.end_wheel), end);
        click(range, R.id.save_btn);
        handBack(range);
    }

    private static void tapItem(ListView list, String startsWith) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            // Taps the first item whose text starts with the given words, then idles so the
            // click's effects run.
            if (text(item).startsWith(startsWith)) {
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No match fails the test at once, naming the missing item.
        throw new AssertionError("no item " + startsWith);
    }

    /** Taps the wheel's upper or lower half until it shows the target (years and amounts go the shorter way). */
    private static void turnTo(WheelView wheel, String target) {
        // At most 120 taps; the assertion below reports the wheel's text if the target is never
        // reached.
        for (int i = 0; i < 120 && !wheel.getText().toString().equals(target); i++) {
            Integer want = leadingNumber(target), now = leadingNumber(wheel.getText().toString());
            // Taps near the top (y = 1) when both labels begin with a number and the target is
            // smaller, otherwise near the bottom. For example, from 15k to 8k it taps the top; for
            // 至今 or a province name, with no leading number, it always taps the bottom.
            float y = want != null && now != null && want < now ? 1 : wheel.getHeight() - 1;
            long t = SystemClock.uptimeMillis();
            // A down and an up at the same place and time make a tap.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        }
        assertEquals(target, wheel.getText().toString());
    }

    private static Integer leadingNumber(String s) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d+)").matcher(s);
        // "8k" gives 8, "15k" gives 15, and 至今 gives null.
        return m.find() ? Integer.valueOf(m.group(1)) : null;
    }

    /** VideoListActivity, started for a result: tap a video, 确定, back on AddVideoActivity. */
    private void pickVideo(AddVideoActivity add, int index) {
        VideoListActivity videos = openForResult(add, VideoListActivity.class);
        android.widget.GridView grid = videos.findViewById(R.id.image_gv);
        // The grid must list exactly the two rows in VIDEOS.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, 0);
        click(videos, R.id.right_tv);
        handBack(videos);
    }

    /** A video file on the device whose length and first frame MediaMetadataRetriever reports. */
    private static String videoFile(long millis, Bitmap frame) throws Exception {
        File f = File.createTempFile("video", ".mp4");
        // The length grows with the duration, and the seed is the duration, so two calls with the
        // same duration write identical bytes.
        byte[] bytes = new byte[40_000 + (int) millis];
        new java.util.Random(millis).nextBytes(bytes);
        java.nio.file.Files.write(f.toPath(), bytes);
        // Robolectric's retriever reports this duration and this frame for the path; the content
        // is never decoded.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1, frame);
        return f.getPath();
    }

    /** The system's media store, as VideoListActivity and FileManager.UriToPath query it: videos and (no) thumbnails. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Shared by every test; each test clears it and refills it before registering the
         * provider.
         */
        static final List<Object[]> VIDEOS = new ArrayList<>();   // {_id, mime_type, _data, duration}, newest first

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each projection column must be one of these four, since its value is looked up by
            // index in the video row.
            List<String> columns = Arrays.asList("_id", "mime_type", "_data", "duration");
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> path = uri.getPathSegments();
            // Only paths that contain a "media" segment (as the video table's external/video/media
            // does) return videos; any other path, such as the thumbnails one, gets an empty
            // cursor with the requested columns.
            if (!path.contains("media")) {
                return cursor;
            }
            for (Object[] video : VIDEOS) {
                // A fourth segment is a single video's id: external/video/media/12 returns only
                // the row whose id is 12.
                if (path.size() == 4 && !path.get(3).equals(String.valueOf(video[0]))) continue;
                Object[] row = new Object[projection.length];
                // Copies the values in the caller's column order.
                for (int i = 0; i < projection.length; i++) row[i] = video[columns.indexOf(projection[i])];
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Picks an item of the dialog just shown. */
    private static void choose(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails if the newest dialog is already closed, so a stale dialog from an earlier step is
        // not clicked.
        assertTrue(dialog.isShowing());
        shadowOf(dialog).clickOnItem(item);
        // Idles so the choice's effects, such as a filter reload, are queued and run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down from its top and lets go. */
    private static void pull(PullToRefreshListView ptr) {
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves from y=30 to y=390 in 20-pixel steps, well past the pull threshold, and releases
        // at 400.
        for (int y = 30; y <= 400; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
        // Runs a second of main-looper time so the release animation and refresh start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drags the list up, slowly, until its last row shows and it comes to rest. */
    private static void scrollToEnd(ListView list) {
        // Stops once the adapter's last item is visible, or after 60 drags.
        for (int n = 0; n < 60 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; n++) {
            long t = SystemClock.uptimeMillis();
            // Drags from 5 px above the bottom to y = 5 in ten steps over two seconds, slow enough
            // to move without a fling. With height 800, the steps run 795, 716, 637, … down to 5.
            float x = list.getWidth() / 2f, bottom = list.getHeight() - 5;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
            for (int i = 1; i <= 10; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, bottom - i * (bottom - 5) / 10, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 5, 0));
            // Half a second of looper time lets the list settle and any load-more request start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** The texts of the list's data rows, as its adapter draws them, one string per row. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // An absent adapter yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Only views tagged `tag_cell` count as data rows, so headers and footers the list
            // adds are skipped.
            if (row != null && row.getTag(R.id.tag_cell) != null) {
                rows.add(text(row));
            }
        }
        return rows;
    }

    /** The position and type ("Java |全职") of the rows that this test's bosses published, in list order. */
    private static List<String> mine(ListView list) {
        // The text up to the first " / " is the position and work type, such as "Java |全职". Rows
        // of bosses with other company names (left by other tests) are dropped.
        return rows(list).stream().filter(r -> r.contains(QINGHE) || r.contains(ZHAO))
                .map(r -> r.substring(0, r.indexOf(" / "))).collect(Collectors.toList());
    }

    private static String row(ListView list, String position) {
        // Null when no row starts with that position, which the waits above rely on.
        return rows(list).stream().filter(r -> r.startsWith(position + " |")).findFirst().orElse(null);
    }

    /** Taps the list row whose text starts with the given position name. */
    private static void tapRow(ListView list, String position) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Discovery rows put a space before |, the job page's rows do not, so both forms are
            // accepted.
            if (text(row).startsWith(position + " |") || text(row).startsWith(position + "|")) {
                list.performItemClick(row, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + position + " in " + rows(list));
    }

    /** The visible texts under a view, joined by " / ". */
    private static String text(View v) {
        // GONE and INVISIBLE views both yield "", and an empty string is never appended, so hidden
        // parts drop out of the joined text.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            // Includes EditText and buttons, which are TextViews, and stops there without looking
            // at children.
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                // Texts are joined in child order, e.g. "期望职位：" and "Android" give "期望职位： /
                // Android".
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? " / " : "").append(t);
            }
        }
        return sb.toString();
    }

    // ---- setup through the app's own requests ------------------------------------------------------------------

    private static String phone() {
        // "136" plus eight zero-padded digits makes an 11-digit number, such as 13601234568 when
        // the counter reaches 1234568.
        return "136" + String.format("%08d", SEQ.incrementAndGet());
    }

    private static JSONObject resumeOf(String uid) {
        synchronized (server) {
            JSONObject resume = server.resumes.get(uid);
            // A deep copy made through JSON under the server's lock, so later server changes
            // cannot alter it; a user with no resume gets an empty object.
            return resume == null ? new JSONObject() : JSONObject.parseObject(resume.toJSONString());
        }
    }

    private static JSONObject brief(String uid) {
        // Null when no intention or video has been saved yet, since the copy has no "brief" key.
        return resumeOf(uid).getJSONObject("brief");
    }

    /** The job intention as MyResumeActivity saves it (section 1). */
    private static void writeIntention(JSONObject user) {
        JSONObject r = api("/resume/add", user.getString("sessionToken"), body("uid", user.getString("uid"), "sectionId", "1",
                "status", "1", "workType", "1", "trade", "互联网／软件科技", "city", "广东省-深圳市", "position", "技术",
                "subPosition", "移动开发", "subPosition2", "Android", "minSalary", "8000", "maxSalary", "15000",
                "summary", "三年安卓开发经验，熟悉性能优化"));
        // Code 0 means the server accepted the section.
        assertEquals(0, r.getIntValue("code"));
    }

    /** A work entry as WorkExpActivity adds it (section 2); end 0 is 至今. */
    private static void writeJob(JSONObject user, String company, int start, int end) {
        // An end of 0 sends resignTime 0 and isCurrentJob "1"; any other end sends "0".
        JSONObject r = api("/resume/add", user.getString("sessionToken"), body("uid", user.getString("uid"), "sectionId", "2",
                "companyName", company, "joinTime", "" + seconds(start), "resignTime", "" + seconds(end),
                "isCurrentJob", end == 0 ? "1" : "0", "position", "技术", "subPosition", "后端开发", "subPosition2", "Java",
                "trade", "互联网／软件科技", "workDesc", "负责订单系统", "department", "研发部"));
        assertEquals(0, r.getIntValue("code"));
    }

    /** An education entry as EduExpActivity adds it (section 3). */
    private static void writeEducation(JSONObject user, String school, int start, int end) {
        JSONObject r = api("/resume/add", user.getString("sessionToken"), body("uid", user.getString("uid"), "sectionId", "3",
                "school", school, "specialty", "计算机科学", "degree", "6", "enrollTime", "" + seconds(start),
                "graduationTime", "" + seconds(end)));
        assertEquals(0, r.getIntValue("code"));
    }

    /** The start of a year in seconds, as TimeRangeActivity gives it; 0 stays 0 (至今). */
    private static long seconds(int year) {
        // Converts a year label to milliseconds through the app's `TimeUtils` and then to seconds.
        return year == 0 ? 0 : com.bririrex.data.extra.TimeUtils.dateStringToTimestamp("" + year, "yyyy") / 1000;
    }

    /** A boss with a complete profile and company, as the register screens leave one. */
    private static JSONObject boss(String name, String company, String city) {
        // Role 2 is a boss, as opposed to the employee role 1 used by `employeeHome`.
        JSONObject b = signUp(phone(), "secret1", 2, name);
        String uid = b.getString("uid"), token = b.getString("sessionToken");
        // The position is set in its own update before the company fields, all with the boss's own
        // session token.
        api("/user/update", token, body("uid", uid, "companyPosition", "CEO"));
        // companySize "21" is what the rows show as 21-99人.
        api("/user/update", token, body("uid", uid, "companyShortName", company, "companyTrade", "互联网／软件科技",
                "companyCity", city, "companySize", "21"));
        return b;
    }

    /** The company details as CompanyInfoActivity saves them. */
    private static void company(JSONObject boss, String fullName, String address, String description) {
        // Always sets the short name to WANG whatever boss is passed, so it fits only bosses
        // created with WANG as their company.
        api("/user/update", boss.getString("sessionToken"), body("uid", boss.getString("uid"), "companyName", fullName,
                "companyShortName", WANG, "companyTrade", "互联网／软件科技", "companyDesc", description,
                "companyCity", "广东省-深圳市", "companyAddr", address, "companySize", "21", "companyProductDesc", ""));
    }

    /** Publishes a position with the body EditPositionActivity sends; returns its positionId. */
    private static int publish(JSONObject boss, String position, String sub, String sub2, int workType, int minK, int maxK,
                               int degree, float minYear, float maxYear) {
        // Salaries are sent in yuan (12 becomes 12000); work years are sent as floats, such as
        // "1.0".
        JSONObject r = api("/position/add", boss.getString("sessionToken"), body("uid", boss.getString("uid"),
                "position", position, "subPosition", sub, "subPosition2", sub2, "workDesc", "负责" + sub + "相关的日常工作",
                "workType", "" + workType, "minBaseSalary", "" + minK * 1000, "maxBaseSalary", "" + maxK * 1000,
                "degree", "" + degree, "salaryDesc", "", "minWorkYear", "" + minYear, "maxWorkYear", "" + maxYear));
        // On failure the message carries the whole response.
        assertEquals(r.toJSONString(), 0, r.getIntValue("code"));
        // The new position's id is read from the response's data object.
        return r.getJSONObject("data").getIntValue("positionId");
    }
}
