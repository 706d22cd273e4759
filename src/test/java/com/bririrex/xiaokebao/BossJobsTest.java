/*
 * Robolectric tests drive the boss side of the app, with its screens built and clicked in the test
 * JVM and HTTP going to the in-process ApiServer or to the host that AppTestCase reads from
 * -Dxkb.server. Each test seeds its users and resume or position data over HTTP through api(),
 * signUp(), employee() and boss(), then signs in and works the main screen's three tabs. Screens
 * started for a result are built separately with open(), and their result is passed back by hand
 * with receiveResult. Checks read the views and also the server's maps, always under a lock on
 * server. State shared between helpers is the static phone counter, the bossUid and bossToken
 * fields that boss() sets, and the NotificationCenter receivers, which are emptied before each
 * test.
 */
package com.bririrex.xiaokebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bririrex.adapter.ListDataAdapter;
import com.bririrex.chat.ChatActivity;
import com.bririrex.data.UserAccount;
import com.bririrex.data.extra.NotificationCenter;
import com.bririrex.data.extra.TimeUtils;
import com.bririrex.dialog.ImproveRankingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImplV10;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import utils.image.BitmapUtils;

/** Issue 10: the boss's jobs — find talent, a candidate's resume, company info, verification, ranking, preview. */
public class BossJobsTest extends AppTestCase {
    /**
     * Counter behind phone(). It is static and only ever increases, so every signUp in the JVM
     * gets a different number, across tests as well as within one.
     */
    private static int lastPhone = 0;

    @Before
    public void forgetOldListeners() throws Exception {
        // Empties the receivers list of the NotificationCenter instance through reflection, so
        // screens built by an earlier test are not notified during this one.
        java.lang.reflect.Field f = NotificationCenter.class.getDeclaredField("receivers");
        f.setAccessible(true);
        ((ArrayList<?>) f.get(NotificationCenter.getInstance())).clear();
        BitmapUtils.imageUri = null;   // a new app process starts with no picked picture
    }

    // ---- job 1: find talent ---------------------------------------------------------------------------------------

    @Test
    public void findTalentPagesRefreshesAndFilters() {
        // Created before the 21 talents, so it is the oldest row and is listed last. The update
        // then gives it degree "6" in place of signUp's "3", which is what lets the 本科 filter keep
        // it alone.
        JSONObject bachelor = employee("本科生", "移动开发", "Android", 50000, 70000);
        api("/user/update", bachelor.getString("sessionToken"), body("uid", bachelor.getString("uid"), "username", "本科生",
                "gender", "1", "workYear", "1.0", "degree", "6", "weixinId", "", "role", "1", "avatar", UserAccount.MAIN_HOST + "/avatar.jpg"));
        List<String> names = new ArrayList<>();
        // 21 talents plus the bachelor make 22 rows, so with 20 rows a page the list needs a
        // second page. Each name is inserted at index 0 to match the newest-first order.
        for (int i = 1; i <= 21; i++) {
            names.add(0, "人才" + i + " |男");   // newest first
            // Only 人才20 gets 55000-60000, which falls inside the 50k-100k filter. Every other
            // talent gets 8000-12000, which the filter drops.
            employee("人才" + i, "后端开发", "Java", i == 20 ? 55000 : 8000, i == 20 ? 60000 : 12000);
        }
        // A boss without a company. Find talent does not need one.
        MainContainerActivity main = boss("发现老板", false);
        PullToRefreshListView list = (PullToRefreshListView) tab(main, 0).findViewById(R.id.listView);
        waitUntil(() -> rows(list).size() == 20);
        assertEquals("发现人才", ((TextView) tab(main, 0).findViewById(R.id.center_tv)).getText().toString());
        // The first page holds 人才21 down to 人才2, the 20 newest.
        assertEquals(names.subList(0, 20), names(list).subList(0, 20));
        View first = row(list, 0);
        assertEquals("Java |全职", text(first, R.id.position_tv));
        // 人才21's 8000-12000 is shown in thousands.
        assertEquals("8k-12k", text(first, R.id.salary_tv));
        assertEquals("深圳市", text(first, R.id.city_tv));

        // Calls the adapter's end-of-list hook directly, the way scrolling to the last row would.
        adapter(list).onLastItemVisible();                      // scrolled to the end: the next page
        waitUntil(() -> rows(list).size() > 20);
        // The second page adds the remaining two rows: 人才1, then the oldest, the bachelor.
        assertEquals(List.of("人才1 |男", "本科生 |男"), names(list).subList(20, 22));

        employee("新人才", "厨师", "中餐厨师", 3000, 5000);
        pullDown(list);
        // The refresh reloads from the newest, so the employee created just before the pull-down
        // comes back as row 0.
        waitUntil(() -> "新人才 |男".equals(text(row(list, 0), R.id.brief_tv)));

        click(tab(main, 0).findViewById(R.id.salary_label));
        choose(6);                                              // 50k-100k
        // Trace: 人才1 (8000-12000) falls outside 50k-100k and goes. 人才20 (55000-60000) and the
        // bachelor (50000-70000) stay.
        waitUntil(() -> !names(list).contains("人才1 |男"));
        assertEquals("50k-100k", text(tab(main, 0), R.id.salary_label));
        assertTrue(names(list).contains("人才20 |男") && names(list).contains("本科生 |男"));
        click(tab(main, 0).findViewById(R.id.edu_label));
        choose(4);                                              // 本科
        // Trace: 人才20 still has signUp's degree "3", so the 本科 filter drops it. The bachelor's
        // degree "6" stays.
        waitUntil(() -> !names(list).contains("人才20 |男"));
        assertTrue(names(list).contains("本科生 |男"));
    }

    // ---- job 2: a candidate's resume ------------------------------------------------------------------------------

    @Test
    public void candidateResumeShowsItsEntriesAndVideoAndALikeReachesInterested() {
        JSONObject e = employee("周小舟", "移动开发", "Android", 15000, 25000);
        String uid = e.getString("uid"), token = e.getString("sessionToken");
        workExp(token, uid, "甲科技", "2012", "2015", "客户端组", "Android", "负责安卓客户端");
        // A null resign year gives resignTime 0 and isCurrentJob "1", which the resume shows as
        // "2015-至今" below.
        workExp(token, uid, "乙网络", "2015", null, "移动组", "all", "带五人团队");
        // Degree "6" is shown as 本科 and "7" as 硕士, as the assertions on the two education rows
        // check.
        education(token, uid, "北京大学", "计算机", "6", "2008", "2012");
        education(token, uid, "清华大学", "软件工程", "7", "2012", "2014");
        String video = "http://video.media-host.example/xkb/resume/" + uid + "/1.mp4";
        // Same body AddVideoActivity sends: section 4 with the video URL in introduceShow.
        api("/resume/update", token, body("uid", uid, "sectionId", "4", "introduceShow", video));   // AddVideoActivity's body
        MainContainerActivity main = boss("看简历老板", false);
        PullToRefreshListView list = (PullToRefreshListView) tab(main, 0).findViewById(R.id.listView);
        waitUntil(() -> !rows(list).isEmpty());

        tapRow(list, 0);
        // Tapping a talent row starts ResumeActivity with the candidate's uid. The test builds
        // that screen itself from the same intent.
        Intent open = nextStarted();
        assertEquals(uid, open.getStringExtra("uid"));
        ResumeActivity resume = Robolectric.buildActivity(ResumeActivity.class, open).setup().get();
        waitUntil(() -> "周小舟".equals(text(resume.getWindow().getDecorView(), R.id.name_tv)));
        // These come from signUp's profile: gender "1", degree "3" and workYear "1.0".
        assertEquals("男 | 高中 | 工作1年", text(resume.getWindow().getDecorView(), R.id.brief_tv));
        assertEquals("已离职，随时可以到岗", text(resume.getWindow().getDecorView(), R.id.status_tv));
        ListView rows = resume.findViewById(R.id.listView);
        // Eight rows. The brief is at 1, the two jobs at 3 and 4, the education title at 5 and the
        // two schools at 6 and 7.
        assertEquals(1 + 3 + 2 + 2, rows.getAdapter().getCount());
        View brief = rows.getAdapter().getView(1, null, rows);
        // Ideal position, trade, city and salary all come from the section-1 body employee() sent.
        // 15000-25000 becomes 15k-25k and the city keeps only its part after the dash.
        assertEquals("Android/互联网／软件科技/深圳市/15k-25k", String.join("/", itemValue(brief, R.id.ideal_position_layout),
                itemValue(brief, R.id.ideal_trade_layout), itemValue(brief, R.id.ideal_city_layout), itemValue(brief, R.id.ideal_salary_layout)));
        View job1 = rows.getAdapter().getView(3, null, rows), job2 = rows.getAdapter().getView(4, null, rows);
        assertEquals("互联网／软件科技 | 甲科技/客户端组 | 移动开发-Android/2012-2015/负责安卓客户端", String.join("/",
                text(job1, R.id.trade_tv), text(job1, R.id.department_tv), text(job1, R.id.time_range_tv), text(job1, R.id.work_description_tv)));
        assertEquals("移动组 | 移动开发/2015-至今", text(job2, R.id.department_tv) + "/" + text(job2, R.id.time_range_tv));
        assertEquals(" 教育经历", text(rows.getAdapter().getView(5, null, rows), R.id.title_tv));
        View edu1 = rows.getAdapter().getView(6, null, rows), edu2 = rows.getAdapter().getView(7, null, rows);
        assertEquals("北京大学/2008-2012/计算机|本科", text(edu1, R.id.school_tv) + "/" + text(edu1, R.id.time_range_tv) + "/" + text(edu1, R.id.degree_tv));
        assertEquals("清华大学/软件工程|硕士", text(edu2, R.id.school_tv) + "/" + text(edu2, R.id.degree_tv));

        // The brief row's video image opens an ACTION_VIEW intent on the video URL.
        click(brief.findViewById(R.id.introduce_video_img));                // the video plays in the phone's player
        Intent play = nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(video, play.getDataString());

        // This boss was made without a company, so chat is refused with a toast and no request is
        // sent.
        click(resume, R.id.chat_layout);                                    // no company yet: the screen refuses
        assertEquals("没有完善公司信息无法发起聊天", ShadowToast.getTextOfLatestToast());

        click(resume, R.id.like_layout);
        // Waits for both sides: the server's like record for the boss and the candidate, and the
        // pressed icon on the resume screen.
        waitUntil(() -> likes(uid) == 1 && liked(resume));
        // Mine's interested item counts the likes. Tapping it opens InterestedListActivity, which
        // shows the liked candidate.
        assertEquals("1", itemValue(tab(main, 2), R.id.intested_layout));
        click(tab(main, 2).findViewById(R.id.intested_layout));
        InterestedListActivity interested = Robolectric.buildActivity(InterestedListActivity.class, nextStarted()).setup().get();
        PullToRefreshListView likedList = interested.findViewById(R.id.listView);
        waitUntil(() -> rows(likedList).size() == 1);
        assertEquals("周小舟 |Android |全职", text(row(likedList, 0), R.id.position_tv));
        tapRow(likedList, 0);
        assertEquals(uid, nextStarted().getStringExtra("uid"));

        // A second tap on like removes it: the server count drops to 0 and Mine's count becomes
        // empty text, not "0".
        click(resume, R.id.like_layout);                                    // changed my mind
        waitUntil(() -> likes(uid) == 0 && !liked(resume));
        assertEquals("", itemValue(tab(main, 2), R.id.intested_layout));
    }

    /** Rows scrolled in for a candidate with no picture show and open no other's, in find talent and in the interested list. */
    @Test
    public void scrolledInRowsOfACandidateWithoutPictureShowNoOtherPicture() {
        List<JSONObject> candidates = new ArrayList<>();
        // The first candidate's avatar is then set to an empty string, so its row has no picture
        // to load.
        candidates.add(employee("无头像", "会计", "all", 5000, 8000));
        api("/user/update", candidates.get(0).getString("sessionToken"), body("uid", candidates.get(0).getString("uid"), "avatar", ""));
        // A real 8x8 JPEG is stored under this key so that the other eight rows load an actual
        // image. The put is under a lock because the server answers on other threads.
        String key = "xkb/avatar/" + candidates.get(0).getString("uid") + "/others.jpg";
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        synchronized (server) {
            server.files.put(key, jpeg.toByteArray());
        }
        for (int i = 0; i < 8; i++) {
            JSONObject e = employee("有头像" + i, "会计", "all", 5000, 8000);
            api("/user/update", e.getString("sessionToken"), body("uid", e.getString("uid"), "avatar", UserAccount.MAIN_HOST + "/" + key));
            candidates.add(e);
        }
        // The boss likes all nine candidates through the API, so the same rows also fill the
        // interested list checked second.
        MainContainerActivity main = boss("会计老板", false);
        for (JSONObject e : candidates) {
            api("/like/profile/add", bossToken, body("uid", e.getString("uid")));
        }
        // Each list's rows are found by the text view that holds the name: brief_tv in find
        // talent, position_tv in the interested list.
        assertNoOtherPicture(((PullToRefreshListView) tab(main, 0).findViewById(R.id.listView)).getRefreshableView(), R.id.brief_tv);
        click(tab(main, 2).findViewById(R.id.intested_layout));
        InterestedListActivity interested = open(nextStarted());
        assertNoOtherPicture(((PullToRefreshListView) interested.findViewById(R.id.listView)).getRefreshableView(), R.id.position_tv);
    }

    @Test
    public void chattingFromAResumeAsksWhichOfMyPositions() {
        JSONObject e = employee("吴一凡", "后端开发", "Java", 10000, 20000);
        // Publishes Java, then PHP, and waits for Mine to load the company and both positions,
        // which the chat dialog needs.
        boss("招人老板", true, "Java", "PHP");                         // Mine loads the company and positions
        ResumeActivity resume = Robolectric.buildActivity(ResumeActivity.class,
                new Intent().putExtra("uid", e.getString("uid"))).setup().get();
        waitUntil(() -> "吴一凡".equals(text(resume.getWindow().getDecorView(), R.id.name_tv)));

        click(resume, R.id.chat_layout);
        AlertDialog positions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择职位", shadowOf(positions).getTitle().toString());
        // The dialog lists the newer position, PHP, first.
        assertEquals("技术-后端开发-PHP/技术-后端开发-Java", shadowOf(positions).getItems()[0] + "/" + shadowOf(positions).getItems()[1]);
        // Item 1 is Java. The chat intent carries the uid and the chosen position as JSON.
        choose(1);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(e.getString("uid"), chat.getStringExtra(ChatActivity.EXTRA_UID));
        assertEquals("Java", JSONObject.parseObject(chat.getStringExtra(ChatActivity.EXTRA_POSITION)).getString("subPosition2"));
    }

    // ---- job 3: publish a position --------------------------------------------------------------------------------

    @Test
    public void publishPositionsFromMineAndFromThePositionList() {
        // A boss with a company starts at 60% and still needs a published position.
        MainContainerActivity main = boss("发布老板", true);
        View mine = tab(main, 2);
        waitUntil(() -> "完成度60%".equals(text(mine, R.id.percent_tv)));
        assertEquals("还需要：发布工作 40%", text(mine, R.id.required_percent_tv));
        click(mine.findViewById(R.id.publish_new_job_tv));
        EditPositionActivity first = open(nextStarted());
        assertEquals("发布新的职位", text(first.findViewById(R.id.navi_bar), R.id.center_tv));
        // The description is filled first, so the failed add below is refused only because no
        // position has been picked.
        typeItem(first, R.id.product_layout, "负责安卓客户端的开发与维护");
        click(first, R.id.add_btn);
        assertEquals("请选择职位", ShadowToast.getTextOfLatestToast());
        // Trace: top 1, middle 1 and leaf 1 pick 技术-移动开发-Android. Min wheel 10 plus 5 on the max
        // wheel gives 10k-15k. Items 3, 4 and 1 pick 1-3年, 本科 and 全职.
        fillPosition(first, 1, 1, 1, 10, 5, 3, 4, 1);                       // 技术-移动开发-Android, 10k-15k, 1-3年, 本科, 全职
        assertEquals("技术-移动开发-Android/10k-15k/1-3年/本科/全职", String.join("/", itemValue(first, R.id.position_layout),
                itemValue(first, R.id.salary_layout), itemValue(first, R.id.work_year_layout), itemValue(first, R.id.degree_layout),
                itemValue(first, R.id.position_type_layout)));
        click(first, R.id.add_btn);
        waitUntil(first::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Stored as 10000/15000, work years 1/3, degree "6" for 本科 and type "1" for 全职.
        assertEquals("技术/移动开发/Android/10000/15000/1/3/6/1/负责安卓客户端的开发与维护", positionOnServer("Android"));
        assertEquals("1", itemValue(mine, R.id.position_list_layout));
        assertEquals("完成度100%", text(mine, R.id.percent_tv));
        // At 100% the "还需要" hint is hidden, not cleared.
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.required_percent_tv).getVisibility());

        click(mine.findViewById(R.id.position_list_layout));
        PositionListActivity positions = open(nextStarted());
        PullToRefreshListView list = positions.findViewById(R.id.listView);
        waitUntil(() -> rows(list).size() == 1);
        click(positions.findViewById(R.id.navi_bar).findViewById(R.id.right_tv));   // 新增
        // 新增 starts EditPositionActivity for a result. Its intent is taken from the shadow and
        // built here.
        ShadowActivity.IntentForResult add = shadowOf(positions).getNextStartedActivityForResult();
        EditPositionActivity second = open(add.intent);
        typeItem(second, R.id.product_layout, "电话回访客户，维护老客户关系");
        fillPosition(second, 0, 0, 1, 5, 3, 1, 0, 2);                       // 销售-销售代表-电话销售, 5k-8k, 应届生, 不限, 兼职
        click(second, R.id.add_btn);
        waitUntil(second::isFinishing);
        // Sends the editor's result back, which makes the position list add the new row.
        shadowOf(positions).receiveResult(add.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        assertEquals("Android|/电话销售|", text(row(list, 0), R.id.position_tv) + "/" + text(row(list, 1), R.id.position_tv));
        assertEquals("兼职/5k-8k/应届生/不限", String.join("/", text(row(list, 1), R.id.position_type_tv),
                text(row(list, 1), R.id.salary_tv), text(row(list, 1), R.id.work_year_tv), text(row(list, 1), R.id.degree_tv)));
        // Trace: 应届生 is stored as 0.5/0.5, 不限 as degree "0" and 兼职 as workType "2". Min wheel 5
        // plus 3 gives 5000-8000.
        assertEquals("销售/销售代表/电话销售/5000/8000/0.5/0.5/0/2/电话回访客户，维护老客户关系", positionOnServer("电话销售"));
        assertEquals("2", itemValue(mine, R.id.position_list_layout));
    }

    // ---- job 4: manage my positions -------------------------------------------------------------------------------

    @Test
    public void manageMyPositionsEditOneAndDeleteAnother() {
        // Two positions are published in this order: Java, then PHP. The list shows PHP first.
        MainContainerActivity main = boss("管理老板", true, "Java", "PHP");
        View mine = tab(main, 2);
        waitUntil(() -> "2".equals(itemValue(mine, R.id.position_list_layout)));
        click(mine.findViewById(R.id.position_list_layout));
        PositionListActivity positions = open(nextStarted());
        assertEquals("职位列表", text(positions.findViewById(R.id.navi_bar), R.id.center_tv));
        PullToRefreshListView list = positions.findViewById(R.id.listView);
        waitUntil(() -> rows(list).size() == 2);
        assertEquals("PHP|/Java|", text(row(list, 0), R.id.position_tv) + "/" + text(row(list, 1), R.id.position_tv));

        click(row(list, 0).findViewById(R.id.edit_img));
        ShadowActivity.IntentForResult edit = shadowOf(positions).getNextStartedActivityForResult();
        EditPositionActivity editor = open(edit.intent);
        // Opened on an existing position, the editor switches its title and button text to edit
        // mode and fills in the stored values.
        assertEquals("修改职位/确认修改", text(editor.findViewById(R.id.navi_bar), R.id.center_tv) + "/" + text(editor.getWindow().getDecorView(), R.id.add_btn));
        assertEquals("技术-后端开发-PHP/10k-20k/1-3年/本科", String.join("/", itemValue(editor, R.id.position_layout),
                itemValue(editor, R.id.salary_layout), itemValue(editor, R.id.work_year_layout), itemValue(editor, R.id.degree_layout)));
        click(editor, R.id.salary_layout);
        ShadowActivity.IntentForResult salary = shadowOf(editor).getNextStartedActivityForResult();
        // 20 on the min wheel plus 10 on the max wheel gives 20k-30k.
        pickSalary(editor, salary, 20, 10);                                 // 20k-30k
        click(editor, R.id.work_year_layout);
        choose(6);                                                          // 10年以上
        typeItem(editor, R.id.product_layout, "负责PHP服务端开发与运维");
        click(editor, R.id.add_btn);
        waitUntil(editor::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        shadowOf(positions).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The edited row is updated in place, so the count stays 2 and PHP is still row 0.
        assertEquals(2, rows(list).size());
        assertEquals("PHP|/20k-30k/10年以上", String.join("/", text(row(list, 0), R.id.position_tv), text(row(list, 0), R.id.salary_tv),
                text(row(list, 0), R.id.work_year_tv)));
        // 10年以上 is stored as work years 10/20.
        assertEquals("技术/后端开发/PHP/20000/30000/10/20/6/1/负责PHP服务端开发与运维", positionOnServer("PHP"));

        ListView lv = list.getRefreshableView();
        // The long-click position must include the pull-to-refresh header, so data row 1 is passed
        // as 1 plus the header count.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(list, 1), 1 + lv.getHeaderViewsCount(), 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除该职位？", shadowOf(confirm).getMessage().toString());
        // Confirming deletes on the server and drops the row. Mine's position count follows it to
        // 1.
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(() -> rows(list).size() == 1);
        assertEquals("PHP|", text(row(list, 0), R.id.position_tv));
        assertNull(positionOnServer("Java"));
        assertEquals("1", itemValue(mine, R.id.position_list_layout));
    }

    // ---- job 5: company info --------------------------------------------------------------------------------------

    @Test
    public void companyInfoIsSavedAndMineShowsTheCompany() {
        MainContainerActivity main = boss("公司老板", false);
        View mine = tab(main, 2);
        // Without a company a boss starts at 30%.
        assertEquals("完成度30%", text(mine, R.id.percent_tv));
        click(mine.findViewById(R.id.company_info_layout));
        CompanyInfoActivity company = open(nextStarted());
        // Waits until the screen has loaded its values; the company size starts at 1-20人.
        waitUntil(() -> "1-20人".equals(itemValue(company.getWindow().getDecorView(), R.id.company_size_layout)));

        typeItem(company, R.id.company_name_layout, "上海好工作网络科技有限公司");
        typeItem(company, R.id.company_short_name_layout, "好");
        click(company, R.id.save_btn);
        // A one-character short name is refused before anything is sent, because it must be 2-10
        // characters.
        assertEquals("公司简称应在2-10字之间", ShadowToast.getTextOfLatestToast());
        typeItem(company, R.id.company_short_name_layout, "好工作");
        click(company, R.id.company_trade_layout);
        choose(3);                                                          // 金融
        click(company, R.id.company_size_layout);
        choose(2);                                                          // 100-499人
        click(company, R.id.city_layout);
        // The city item starts EditAddressActivity for a result. The wheels are set directly, and
        // the result is passed back by hand.
        ShadowActivity.IntentForResult city = shadowOf(company).getNextStartedActivityForResult();
        EditAddressActivity address = open(city.intent);
        ((WheelView) address.findViewById(R.id.province_wheel)).setCurrentItem(2);   // 广东省
        ((WheelView) address.findViewById(R.id.city_wheel)).setCurrentItem(1);       // 深圳市
        click(address, R.id.save_btn);
        shadowOf(company).receiveResult(city.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertEquals("广东省-深圳市", itemValue(company.getWindow().getDecorView(), R.id.city_layout));
        typeItem(company, R.id.company_address_layout, "深南大道100号");
        typeItem(company, R.id.company_description_layout, "弹性工作，年终双薪");
        typeItem(company, R.id.product_description_layout, "面向白领的招聘平台");
        click(company, R.id.save_btn);
        waitUntil(company::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Checks the saved user under the server lock. Picking 100-499人 stores companySize "100",
        // and the city is stored as "province-city".
        synchronized (server) {
            JSONObject u = server.users.get(bossUid);
            assertEquals("上海好工作网络科技有限公司/好工作/金融/100/广东省-深圳市/深南大道100号/弹性工作，年终双薪/面向白领的招聘平台",
                    String.join("/", u.getString("companyName"), u.getString("companyShortName"), u.getString("companyTrade"),
                            u.getString("companySize"), u.getString("companyCity"), u.getString("companyAddr"),
                            u.getString("companyDesc"), u.getString("companyProductDesc")));
        }
        // Mine reloads the user: the company item shows the full name and position_tv shows the
        // short name after " | ".
        waitUntil(() -> "上海好工作网络科技有限公司".equals(itemValue(mine, R.id.company_info_layout)));
        assertEquals(" | 好工作", text(mine, R.id.position_tv));
        assertEquals("完成度60%", text(mine, R.id.percent_tv));
    }

    // ---- job 6: verify with a business card -----------------------------------------------------------------------

    @Test
    public void businessCardUploadPutsVerificationUnderReview() throws Exception {
        MainContainerActivity main = boss("名片老板", false);
        View mine = tab(main, 2);
        // Before any upload, Mine's verify tips ask for a business card.
        assertEquals("上传名片，完成身份验证", text(mine, R.id.verify_tips_tv));
        click(mine.findViewById(R.id.verify_container));
        ShadowActivity.IntentForResult upload = shadowOf(main).getNextStartedActivityForResult();
        UploadCardActivity card = open(upload.intent);
        click(card, R.id.submit_btn);
        // Submitting with no picture picked only shows a toast.
        assertEquals("请选择名片", ShadowToast.getTextOfLatestToast());

        click(card, R.id.card_img);
        // Item 1 of the picture-source dialog opens ImageListActivity. Its answer is simulated
        // with a file URI to a JPEG written into the cache directory.
        choose(1);                                                          // 选择手机中的图片
        ShadowActivity.IntentForResult gallery = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(ImageListActivity.class.getName(), gallery.intent.getComponent().getClassName());
        File picture = new File(card.getCacheDir(), "card.jpg");
        writeJpeg(picture);
        shadowOf(card).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        click(card, R.id.submit_btn);
        waitUntil(card::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            JSONObject u = server.users.get(bossUid);
            // vCard holds a URL. Once its host prefix is removed, the rest must be a file key
            // under this boss's vcard folder that the server actually stores. The upload also sets
            // isVip to 1.
            String key = u.getString("vCard").replace("http://pic.example/", "");
            assertTrue(key.startsWith("xkb/vcard/" + bossUid + "/") && server.files.containsKey(key));
            assertEquals(1, u.getIntValue("isVip"));
        }

        // Passing the upload screen's result back to the main screen switches the tips to "under
        // review". A second tap then only shows that text as a toast and starts nothing.
        shadowOf(main).receiveResult(upload.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertEquals("你的身份验证正在审核中，请耐心等待", text(mine, R.id.verify_tips_tv));
        click(mine.findViewById(R.id.verify_container));
        assertEquals("你的身份验证正在审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void businessCardUploadThatFailsSavesNothing() throws Exception {
        MainContainerActivity main = boss("名片老板", false);
        click(tab(main, 2).findViewById(R.id.verify_container));
        UploadCardActivity card = open(shadowOf(main).getNextStartedActivityForResult().intent);
        click(card, R.id.card_img);
        choose(1);                                                          // 选择手机中的图片
        File picture = new File(card.getCacheDir(), "card.jpg");
        writeJpeg(picture);
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // Port 1 on loopback refuses the connection, so the upload fails. AppTestCase's @Before
        // sets UPLOAD_SERVER again for the next test.
        UserAccount.UPLOAD_SERVER = "http://127.0.0.1:1";                  // the upload host can't be reached
        click(card, R.id.submit_btn);
        // Waits for any toast, because the failure arrives from another thread.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        // On failure the button gets its original text back, the screen stays open and vCard on
        // the server is still empty.
        assertEquals(card.getString(R.string.submit_to_verify), ((TextView) card.findViewById(R.id.submit_btn)).getText().toString());
        assertFalse(card.isFinishing());
        synchronized (server) {
            assertEquals("", server.users.get(bossUid).getString("vCard"));
        }
    }

    // ---- job 7: improve my ranking --------------------------------------------------------------------------------

    @Test
    public void improveRankingDialogCallsCustomerService() {
        MainContainerActivity main = boss("排名老板", false);
        View mine = tab(main, 2);
        // The item name begins with four spaces; the comparison needs them.
        assertEquals("    提升排名", text(mine.findViewById(R.id.ranking_layout), R.id.item_name_tv));
        click(mine.findViewById(R.id.ranking_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ImproveRankingDialog && dialog.isShowing());
        // Cancel closes the dialog and starts no activity.
        click(dialog.findViewById(R.id.cancel_btn));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        click(mine.findViewById(R.id.ranking_layout));
        Dialog again = ShadowDialog.getLatestDialog();
        // The call button starts an ACTION_CALL intent to the customer service number and closes
        // the dialog.
        click(again.findViewById(R.id.call_btn));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-55501234", call.getDataString());
        assertFalse(again.isShowing());
    }

    // ---- job 8: preview my company page ---------------------------------------------------------------------------

    @Test
    public void previewShowsMyCompanyPageWithOnlyAShareButton() {
        // With a company and two positions, Python published last.
        MainContainerActivity main = boss("预览老板", true, "Java", "Python");
        click(tab(main, 2).findViewById(R.id.preview_layout));
        BossInfoActivity page = open(nextStarted());
        View screen = page.getWindow().getDecorView();
        waitUntil(() -> "预览老板".equals(text(screen, R.id.name_tv)) && "正在招聘2个职位".equals(text(screen, R.id.position_count_tv)));
        // In preview the navigation and chat bars are hidden and only the share image is shown.
        assertEquals(View.GONE, page.findViewById(R.id.navi_bar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.chat_bar).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.share_img).getVisibility());
        assertEquals(" | 北京小客宝科技有限公司/北京市", text(screen, R.id.position_tv) + "/" + text(screen, R.id.location_tv));
        ListView rows = page.findViewById(R.id.listView);
        // The brief row followed by one row for each of the two positions, newest first.
        assertEquals(3, rows.getAdapter().getCount());
        View brief = rows.getAdapter().getView(0, null, rows);
        // companySize "21" is shown as 21-99人. The brief row's selected-position part is hidden in
        // preview.
        assertEquals("人和老板直接聊/21-99人/北京小客宝科技有限公司/中关村大街1号", String.join("/", text(brief, R.id.company_description_tv),
                itemValue(brief, R.id.company_size_layout), itemValue(brief, R.id.company_fullname_layout), itemValue(brief, R.id.company_addr_layout)));
        assertEquals(View.GONE, brief.findViewById(R.id.selected_position_layout).getVisibility());
        View newest = rows.getAdapter().getView(1, null, rows);
        assertEquals("Python|全职/10k-20k/1-3年/本科", String.join("/", text(newest, R.id.position_tv), text(newest, R.id.salary_tv),
                text(newest, R.id.work_year_tv), text(newest, R.id.degree_tv)));

        click(page, R.id.share_img);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, shadowOf(share).getItems().length);
        // Item 0 of the two share items sends to a WeChat session. The test reads the request that
        // WXApiImplV10 kept, and checks its page URL and scene.
        choose(0);                                                          // 分享给微信好友
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiImplV10.lastRequest;
        assertEquals(UserAccount.SHARE_HOST + "/share/company/" + bossUid, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    // ---- helpers ---------------------------------------------------------------------------------------------------

    private String bossUid, bossToken;

    /** Signs up and in as a boss, with the company CompanyInfoActivity saves and positions published with
     *  EditPositionActivity's body when asked; returns the main screen once Mine has loaded. */
    private MainContainerActivity boss(String name, boolean withCompany, String... positions) {
        // Every boss gets a fresh phone number and the password "secret". Role 2 makes the account
        // a boss.
        String phone = phone();
        JSONObject b = signUp(phone, "secret", 2, name);
        bossUid = b.getString("uid");
        bossToken = b.getString("sessionToken");
        if (withCompany) {
            // Same fields CompanyInfoActivity saves. companySize "21" is what the preview shows as
            // 21-99人.
            api("/user/update", bossToken, body("uid", bossUid, "companyName", "北京小客宝科技有限公司", "companyShortName", "小客宝",
                    "companyTrade", "互联网／软件科技", "companyDesc", "人和老板直接聊", "companyCity", "北京市-北京市",
                    "companyAddr", "中关村大街1号", "companySize", "21", "companyProductDesc", "招聘应用"));
        }
        for (String leaf : positions) {
            // Same body EditPositionActivity sends. Every position is 10000-20000, 1-3 years,
            // degree "6" and full-time, and only the leaf differs.
            api("/position/add", bossToken, body("uid", bossUid, "position", "技术", "subPosition", "后端开发", "subPosition2", leaf,
                    "workDesc", "负责" + leaf + "服务端开发", "workType", "1", "minBaseSalary", "10000", "maxBaseSalary", "20000",
                    "degree", "6", "salaryDesc", "", "minWorkYear", "1.0", "maxWorkYear", "3.0"));
        }
        MainContainerActivity main = Robolectric.buildActivity(MainContainerActivity.class, signIn(phone, "secret")).setup().get();
        // Mine is the third child of the fragment container. It is read here without tapping its
        // tab.
        View mine = ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildAt(2);
        // Waits for Mine's first load: the account's positions are set and position_tv has the " |
        // " separator that Mine writes.
        waitUntil(() -> UserAccount.account.positions != null && text(mine, R.id.position_tv).contains("|"));
        return main;
    }

    /** Fills EditPositionActivity through its pickers and dialogs (indexes as the user taps them). */
    private static void fillPosition(EditPositionActivity edit, int top, int middle, int leaf, int minK, int aboveK,
                                     int workYears, int degree, int type) {
        // The position picker is a chain of two result screens. The test taps the rows in
        // ChoosePositionActivity, saves, and passes each result back up: first to the top list,
        // which then finishes, then to the editor.
        click(edit, R.id.position_layout);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        TopPositionListActivity tops = open(pick.intent);
        tapRow((ListView) tops.findViewById(R.id.listView), top);
        ShadowActivity.IntentForResult sub = shadowOf(tops).getNextStartedActivityForResult();
        ChoosePositionActivity choose = open(sub.intent);
        tapRow((ListView) choose.findViewById(R.id.position_listView), middle);
        tapRow((ListView) choose.findViewById(R.id.listView), leaf);
        click(choose.findViewById(R.id.navi_bar).findViewById(R.id.right_tv));   // 保存
        shadowOf(tops).receiveResult(sub.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertTrue(tops.isFinishing());
        shadowOf(edit).receiveResult(pick.intent, shadowOf(tops).getResultCode(), shadowOf(tops).getResultIntent());
        click(edit, R.id.salary_layout);
        // Each remaining picker is a dialog, so choose() taps the given item index.
        pickSalary(edit, shadowOf(edit).getNextStartedActivityForResult(), minK, aboveK);
        click(edit, R.id.work_year_layout);
        choose(workYears);
        click(edit, R.id.degree_layout);
        choose(degree);
        click(edit, R.id.position_type_layout);
        choose(type);
    }

    /**
     * Sets both salary wheels, saves, and returns the result to the screen that asked. The
     * comments in this class read the max wheel index as thousands above the minimum, for example
     * 10 and 5 for 10k-15k.
     */
    private static void pickSalary(Activity from, ShadowActivity.IntentForResult request, int minK, int aboveK) {
        ChooseSalaryActivity salary = open(request.intent);
        ((WheelView) salary.findViewById(R.id.min_salary_wheel)).setCurrentItem(minK);
        ((WheelView) salary.findViewById(R.id.max_salary_wheel)).setCurrentItem(aboveK);
        click(salary, R.id.save_btn);
        shadowOf(from).receiveResult(request.intent, shadowOf(salary).getResultCode(), shadowOf(salary).getResultIntent());
    }

    /** The boss's position with this leaf as the server holds it, or null. */
    private String positionOnServer(String leaf) {
        // Scans every position on the server under its lock and returns the first one owned by
        // this boss with the given leaf. The fields are joined in the same order as the expected
        // strings in the tests.
        synchronized (server) {
            for (JSONObject p : server.positions.values()) {
                if (p.getString("uid").equals(bossUid) && leaf.equals(p.getString("subPosition2"))) {
                    return String.join("/", p.getString("position"), p.getString("subPosition"), leaf,
                            p.getString("minBaseSalary"), p.getString("maxBaseSalary"), p.getString("minWorkYear"),
                            p.getString("maxWorkYear"), p.getString("degree"), p.getString("workType"), p.getString("workDesc"));
                }
            }
            return null;
        }
    }

    /**
     * For plain ListViews with no header: the row view comes from the adapter with no view to
     * reuse, and it is clicked at its own position with the same number as id.
     */
    private static void tapRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads an item's value from the activity's whole window.
     */
    private static String itemValue(Activity activity, int layoutId) {
        return itemValue(activity.getWindow().getDecorView(), layoutId);
    }

    /** A work entry with the body WorkExpActivity sends (resign year null: still there). */
    private static void workExp(String token, String uid, String company, String join, String resign, String department,
                                String leaf, String desc) {
        // A resign year of null gives 0, and resignTime 0 marks the job as current.
        long resignTime = resign == null ? 0 : year(resign);
        api("/resume/add", token, body("uid", uid, "sectionId", "2", "companyName", company, "joinTime", "" + year(join),
                "resignTime", "" + resignTime, "isCurrentJob", "" + (resignTime == 0 ? 1 : 0), "position", "技术",
                "subPosition", "移动开发", "subPosition2", leaf, "trade", "互联网／软件科技", "workDesc", desc, "department", department));
    }

    /** An education entry with the body EduExpActivity sends. */
    private static void education(String token, String uid, String school, String specialty, String degree, String enroll,
                                  String graduation) {
        // The degree is passed as the code string the server stores, for example "6".
        api("/resume/add", token, body("uid", uid, "sectionId", "3", "school", school, "specialty", specialty, "degree", degree,
                "enrollTime", "" + year(enroll), "graduationTime", "" + year(graduation)));
    }

    /** Seconds at the start of that year, as TimeRangeActivity computes them. */
    private static long year(String year) {
        // dateStringToTimestamp gives milliseconds. Dividing by 1000 gives the seconds the resume
        // bodies carry.
        return TimeUtils.dateStringToTimestamp(year, "yyyy") / 1000;
    }

    /** Once a row shows a picture, drags the list up until the row of 无头像 (its text id) shows whole: no picture, none opens. */
    private static void assertNoOtherPicture(ListView list, int id) {
        // The check only means something once images are loading, so it first waits until any row
        // shows a picture. The looper is advanced 100 ms on each pass so that images handed over
        // on a timer arrive.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // Picasso hands images over on a timer
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView avatar = list.getChildAt(i).findViewById(R.id.avatar_img);
                if (avatar != null && avatar.getDrawable() != null) return true;
            }
            return false;
        });
        // Up to 60 rounds: each advances 100 ms, then looks for a no-avatar row fully inside the
        // list. If none is found, the list is dragged up a third of its height and the next round
        // looks again.
        for (int n = 0; n < 60; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                ImageView avatar = row.findViewById(R.id.avatar_img);
                // Rows with no avatar view are skipped, and so are other candidates' rows and a
                // matching row cut off at the bottom, where recycling could still be changing it.
                if (avatar == null || !text(row, id).startsWith("无头像 |") || row.getBottom() > list.getHeight()) continue;
                assertNull(avatar.getDrawable());
                // Pending started activities are cleared first, so the null check below sees only
                // what the avatar click started.
                shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
                click(avatar);
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
                return;
            }
            dragUp(list);
        }
        throw new AssertionError("no row of 无头像");
    }

    private long likes(String uid) {
        synchronized (server) {
            // Counts the server's like records from this boss to the given uid. The test uses it
            // to check that one like adds exactly one record and the second tap removes it.
            return server.likeProfiles.stream().filter(r -> r.getString("uid").equals(bossUid) && r.getString("targetUid").equals(uid)).count();
        }
    }

    private static boolean liked(ResumeActivity resume) {
        ImageView like = resume.findViewById(R.id.like_img);
        // Asks Robolectric which resource the like icon was made from. Only the pressed icon
        // counts as liked.
        return shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.ic_like_pressed;
    }

    /** An employee whose resume was written with the bodies MyResumeActivity sends; returns {uid, sessionToken}. */
    private static JSONObject employee(String name, String subPosition, String subPosition2, int minSalary, int maxSalary) {
        // Role 1, then the resume's section 1 with status "1", full-time work, a fixed trade and
        // city, and the given position and salary range.
        JSONObject e = signUp(phone(), "secret", 1, name);
        api("/resume/add", e.getString("sessionToken"), body("uid", e.getString("uid"), "sectionId", "1", "status", "1",
                "workType", "1", "trade", "互联网／软件科技", "city", "广东省-深圳市", "position", "技术",
                "subPosition", subPosition, "subPosition2", subPosition2, "minSalary", "" + minSalary,
                "maxSalary", "" + maxSalary, "summary", name + "的自我介绍"));
        return e;
    }

    private static String phone() {
        // Trace: the first call raises the counter to 1 and pads it to four digits, 0001, after
        // the fixed seven-digit prefix.
        return String.format("1361010%04d", ++lastPhone);
    }

    /** The view of a main tab (0 discovery, 1 messages, 2 mine) after tapping it. */
    private static View tab(MainContainerActivity main, int index) {
        // Tapping the tab's button first lets that fragment load. The view is then taken as the
        // container child at the same index, so the tab order and the child order must match.
        click(main, new int[]{R.id.discovery_layout, R.id.message_layout, R.id.mine_layout}[index]);
        return ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildAt(index);
    }

    private static ListDataAdapter adapter(PullToRefreshListView list) {
        Adapter a = list.getRefreshableView().getAdapter();
        // With a header, the ListView wraps the adapter in a HeaderViewListAdapter. The app's
        // ListDataAdapter sits inside it.
        return (ListDataAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** The data rows the list shows (its empty, error and "more" rows left out). */
    private static List<View> rows(PullToRefreshListView list) {
        // Builds a fresh view for every adapter position and keeps only those tagged tag_cell. The
        // placeholder rows carry no such tag, so indexes here count data rows only.
        List<View> rows = new ArrayList<>();
        ListDataAdapter a = adapter(list);
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list.getRefreshableView());
            if (v.getTag(R.id.tag_cell) != null) {
                rows.add(v);
            }
        }
        return rows;
    }

    private static View row(PullToRefreshListView list, int index) {
        // Views are rebuilt on each call, so a row taken earlier does not show later data.
        return rows(list).get(index);
    }

    private static List<String> names(PullToRefreshListView list) {
        // Each data row's brief_tv text, in list order.
        List<String> names = new ArrayList<>();
        for (View v : rows(list)) {
            names.add(text(v, R.id.brief_tv));
        }
        return names;
    }

    /** Taps a data row (the list's first row is the pull-to-refresh header). */
    private static void tapRow(PullToRefreshListView list, int index) {
        ListView lv = list.getRefreshableView();
        // The ListView position must include the header count. The id is not checked and is passed
        // as 0.
        lv.performItemClick(row(list, index), index + lv.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list down from its top and lets go, as a finger does to refresh it. */
    private static void pullDown(PullToRefreshListView list) {
        // Advances the looper a little so the list has been laid out before the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // the list is drawn
        long t = SystemClock.uptimeMillis();
        // Presses near the top, moves down in 30-pixel steps to y 900, and lifts there one second
        // after the press, long enough to pass the refresh threshold.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 900; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) {
        try {
            // Needs an explicit component in the intent: the activity class is loaded from its
            // name and built through the full lifecycle with that intent.
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Editable items hold their text in an EditText with the id item_value_tv.
     */
    private static void typeItem(Activity activity, int layoutId, String text) {
        ((EditText) activity.findViewById(layoutId).findViewById(R.id.item_value_tv)).setText(text);
    }

    private static void writeJpeg(File file) throws Exception {
        // A 60x40 bitmap in one solid colour, written as a JPEG at quality 90, gives the upload a
        // real picture file.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2266aa);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void click(View v) {
        // Idling afterwards runs whatever the click posted to the main looper before the test
        // checks anything.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(int item) {
        // Taps an item of the most recent AlertDialog, whichever screen opened it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        // Throws if the view is missing or not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String itemValue(View parent, int layoutId) {
        // Item layouts show their value in a child with the id item_value_tv.
        return text(parent.findViewById(layoutId), R.id.item_value_tv);
    }
}
