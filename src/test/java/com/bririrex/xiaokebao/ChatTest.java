/*
 * Drives the app's chat features end to end under Robolectric. Each test creates new users on the
 * test server, signs one in, and clicks through real screens, checking started intents, list rows,
 * dialogs, toasts and the server's stored records. Helpers create users and bosses and start
 * screens, recording each controller in started so the After method tears it down; signIn first
 * closes every open screen, so a test can switch users mid-way. Incoming texts and system notices
 * are simulated by sending EMMessages addressed to UserAccount.account, so they need a signed-in
 * account. Screens that a click would open are fetched with nextStarted and then started by hand.
 */
package com.bririrex.xiaokebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bririrex.chat.ChatActivity;
import com.bririrex.chat.ChatPushListener;
import com.bririrex.chat.VoiceManager;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.fragment.BossMineFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chat, the messages tab, notices, reminder settings, interview invitations, voice and new-message notifications. */
public class ChatTest extends AppTestCase {
    /**
     * Static, so it keeps rising across every test in the run; user() pre-increments it, so the
     * first phone ends in 0001.
     */
    static int nextPhone = 0;
    /**
     * Controllers of every screen the current test started, in start order; signIn empties it and
     * closeScreens walks it.
     */
    final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /**
     * Controller of the main screen from the latest signIn; tests whose local variable is also
     * called main reach it as this.main to deliver intents or send it to the background.
     */
    ActivityController<MainContainerActivity> main;

    /**
     * Pauses, stops and destroys every recorded screen after each test, so no activity outlives
     * its test. The main screen is in the list too, so it is closed here unless a test removed it
     * after closing it itself.
     */
    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> c : started) {
            c.pause().stop().destroy();
        }
    }

    /** A new user with a phone number of its own; returns {uid, sessionToken, phone}. */
    static JSONObject user(int role, String name) {
        // The %04d pads the counter to four digits: the first call gives 13911000001, an 11-digit
        // number, and the number only gets longer once the counter passes 9999.
        String phone = String.format("1391100%04d", ++nextPhone);
        // fluentPut returns the same object, so the sign-up result gains phone, name and role;
        // signIn reads phone, while receive reads uid, name and role.
        return signUp(phone, "pw1234", role, name).fluentPut("phone", phone).fluentPut("name", name).fluentPut("role", role);
    }

    /** A boss with a company and one position; returns the boss. */
    static JSONObject boss(String name) {
        // Role 2 is the value receive treats as a boss when it adds a company name; employees are
        // created with role 1.
        JSONObject boss = user(2, name);
        String uid = boss.getString("uid"), token = boss.getString("sessionToken");
        // The company name and the position added next are the values later tests expect to see:
        // 小客科技 beside a boss's name and 销售-电话销售 as the interview position.
        api("/user/update", token, body("uid", uid, "companyName", "小客科技", "companyPosition", "经理"));
        api("/position/add", token, body("uid", uid, "position", "销售", "subPosition", "电话销售", "workType", "1"));
        return boss;
    }

    /** Starts the screen the intent names and keeps it to close after the test. */
    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded so closeScreens destroys it after the test.
        started.add(controller);
        return controller.get();
    }

    /** Signs the user in on LoginActivity and starts the main screen it opens. */
    MainContainerActivity signIn(JSONObject user) {
        // Closes the previous user's screens before signing in, so nothing from the old account
        // keeps running while the new one is set up.
        for (ActivityController<? extends Activity> c : started) {
            c.pause().stop().destroy();
        }
        // Cleared so closeScreens does not destroy these controllers a second time.
        started.clear();
        // The inherited two-argument signIn, given the password every user here is created with;
        // it returns the intent the login screen started.
        Intent next = signIn(user.getString("phone"), "pw1234");
        assertEquals(MainContainerActivity.class.getName(), next.getComponent().getClassName());
        // Starting the main screen from that intent is what lets the tests use it for the new
        // account.
        main = Robolectric.buildActivity(MainContainerActivity.class, next).setup();
        started.add(main);
        return main.get();
    }

    /** A text the other user's app sends to me while I am signed in: it carries its sender's name, role and company. */
    static void receive(JSONObject from, String text) {
        // A send message stands in for an incoming one: the sender is set to the other user and
        // the receipt to the signed-in account, which must already be set by signIn.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setFrom(from.getString("uid"));
        message.setReceipt(UserAccount.account.uid);
        message.addBody(new TextMessageBody(text));
        // The username, role and companyName attributes are what the messages tab shows beside the
        // conversation; for example, a boss sender is shown as "赵老板 | 小客科技".
        message.setAttribute("username", from.getString("name"));
        message.setAttribute("role", from.getIntValue("role"));
        // Only a role-2 sender carries the company name; an employee sender gets an empty one.
        message.setAttribute("companyName", from.getIntValue("role") == 2 ? "小客科技" : "");
        EMChatManager.getInstance().sendMessage(message, null);
        // The condition is true at once, so the wait ends at its first check; tests assert on the
        // message's effects right after this returns.
        waitUntil(() -> true);
    }

    /** A system message (from the system account 10000) of the given type. */
    static void systemMessage(int type) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // Sent from the system account, so the app handles it as a system notice rather than as a
        // chat.
        message.setFrom(YSConstants.SYSTEM_UID);
        message.setReceipt(UserAccount.account.uid);
        message.addBody(new TextMessageBody("系统消息"));
        // The type attribute picks the kind of notice; callers pass a like-profile notice or a
        // verification result.
        message.setAttribute("type", type);
        EMChatManager.getInstance().sendMessage(message, null);
        waitUntil(() -> true);
    }

    /**
     * The chat screen's message list; the notice list uses the same id but is a
     * PullToRefreshListView, so that test takes its refreshable view instead of using this cast.
     */
    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /** The list of the messages tab. */
    static ListView conversations(MainContainerActivity main) {
        // The fragment's getView() is null until its view exists, so tests open the messages tab
        // before calling this.
        return (ListView) main.fragments[1].getView().findViewById(R.id.listView);
    }

    /**
     * Fails with a ClassCastException if the view with that id is not a TextView, and with a
     * NullPointerException if the row has no view with that id.
     */
    static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void employeeChatsWithBossAndBossSeesItInMessagesTab() {
        JSONObject boss = boss("王老板"), employee = user(1, "小李");
        signIn(employee);
        BossInfoActivity bossInfo = start(BossInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BossInfoActivity.class).putExtra(BossInfoActivity.EXTRA_UID, boss.getString("uid")));
        // Positions and user info arrive asynchronously; clicking chat before both are loaded
        // would find nothing to offer.
        waitUntil(() -> bossInfo.positions != null && bossInfo.userInfo != null);
        click(bossInfo, R.id.chat_layout);
        AlertDialog positions = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the only position boss() added, so the chat is tied to 电话销售.
        shadowOf(positions).clickOnItem(0);

        Intent chatIntent = nextStarted();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        // The role extra is 2, the boss role this chat was opened with.
        assertEquals(2, chatIntent.getIntExtra(ChatActivity.EXTRA_ROLE, 0));
        assertEquals("小客科技", chatIntent.getStringExtra(ChatActivity.EXTRA_COMPANY_NAME));
        assertTrue(chatIntent.getStringExtra(ChatActivity.EXTRA_POSITION).contains("电话销售"));
        ChatActivity chat = start(ChatActivity.class, chatIntent);
        ((EditText) chat.findViewById(R.id.input_et)).setText("你好，这个职位还招人吗");
        click(chat, R.id.send_btn);

        // Exactly one row: the message just sent, with no earlier history for a new pair of users.
        assertEquals(1, list(chat).getAdapter().getCount());
        assertEquals("你好，这个职位还招人吗", text(list(chat).getAdapter().getView(0, null, list(chat)), R.id.tv_chatcontent));
        // The conversation is keyed by the partner's uid, taken from the chat intent.
        EMMessage sent = EMChatManager.getInstance().getConversation(chat.getIntent().getStringExtra(ChatActivity.EXTRA_UID)).getLastMessage();
        assertEquals("你好，这个职位还招人吗", ((TextMessageBody) sent.getBody()).getMessage());

        // Signing in as the boss closes the employee's chat and main screens first.
        MainContainerActivity main = signIn(boss);
        click(main, R.id.message_layout);
        ListView conversations = conversations(main);
        assertEquals(2, conversations.getAdapter().getCount());   // the notice header and the conversation
        android.view.View row = conversations.getAdapter().getView(1, null, conversations);
        assertEquals("小李", text(row, R.id.name_tv));
        assertEquals("你好，这个职位还招人吗", text(row, R.id.content_tv));
        // One unread message, the employee's only text.
        assertEquals("1", text(row, R.id.msg_count_tv));
    }

    @Test
    public void messagesTabListsConversationsNewestFirstAndOpensThem() {
        JSONObject boss1 = boss("王老板"), boss2 = boss("赵老板"), employee = user(1, "小李");
        MainContainerActivity main = signIn(employee);
        ChatActivity.launch(main, "王老板", boss1.getString("uid"), "", 2, "小客科技");   // as PositionDetailActivity does
        ChatActivity chat = start(ChatActivity.class, nextStarted());
        ((EditText) chat.findViewById(R.id.input_et)).setText("您好");
        click(chat, R.id.send_btn);
        receive(boss2, "来面试吧");
        // The badge counts only the received text; the user's own sent message is not unread.
        assertEquals("1", main.msgCountTextView.getText().toString());

        click(main, R.id.message_layout);
        ListView conversations = conversations(main);
        assertEquals(3, conversations.getAdapter().getCount());
        // Position 0 is the notice header, so rows 1 and 2 are the conversations, newest first:
        // boss2's reply came after the text to boss1.
        View first = conversations.getAdapter().getView(1, null, conversations);
        View second = conversations.getAdapter().getView(2, null, conversations);
        assertEquals("赵老板 | 小客科技", text(first, R.id.name_tv));
        assertEquals("来面试吧", text(first, R.id.content_tv));
        assertEquals("1", text(first, R.id.msg_count_tv));
        assertEquals("王老板 | 小客科技", text(second, R.id.name_tv));
        assertEquals("您好", text(second, R.id.content_tv));
        // The conversation with boss1 has only the user's own message, so no unread count is
        // shown.
        assertEquals(View.GONE, second.findViewById(R.id.msg_count_tv).getVisibility());

        // List position 1 is passed because the header takes position 0.
        conversations.performItemClick(first, 1, 0);
        Intent opened = nextStarted();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(boss2.getString("uid"), opened.getStringExtra(ChatActivity.EXTRA_UID));
        assertEquals("赵老板", opened.getStringExtra(ChatActivity.EXTRA_NAME));
        assertEquals(2, opened.getIntExtra(ChatActivity.EXTRA_ROLE, 0));
        ChatActivity withBoss2 = start(ChatActivity.class, opened);   // the earlier message, now read
        assertEquals("来面试吧", text(list(withBoss2).getAdapter().getView(0, null, list(withBoss2)), R.id.tv_chatcontent));
        // Opening the chat marks its messages read, so the unread count drops from 1 to 0.
        assertEquals(0, EMChatManager.getInstance().getConversation(boss2.getString("uid")).getUnreadMsgCount());

        this.main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xiaokebao.ys://xkb.app/msgs/" + boss1.getString("uid"))));
        assertEquals(boss1.getString("uid"), nextStarted().getStringExtra(ChatActivity.EXTRA_UID));

        // boss1 already has a conversation from the text sent earlier, so the chat button opens
        // the chat directly and no position dialog appears.
        BossInfoActivity bossInfo = start(BossInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BossInfoActivity.class).putExtra(BossInfoActivity.EXTRA_UID, boss1.getString("uid")));
        waitUntil(() -> bossInfo.positions != null && bossInfo.userInfo != null);
        click(bossInfo, R.id.chat_layout);
        Intent known = nextStarted();   // no position to pick for a known contact
        assertEquals(boss1.getString("uid"), known.getStringExtra(ChatActivity.EXTRA_UID));
        assertEquals("", known.getStringExtra(ChatActivity.EXTRA_POSITION));
    }

    @Test
    public void noticeHeaderOpensTheNoticeListWhoseCellsOpenTheBoss() {
        JSONObject boss = boss("王老板"), employee = user(1, "小李");
        // The boss's like is stored before the employee signs in, giving the notice list the one
        // entry waited for below.
        api("/like/profile/add", boss.getString("sessionToken"), body("uid", employee.getString("uid")));
        MainContainerActivity main = signIn(employee);
        click(main, R.id.message_layout);
        // Sent after the tab is open, so its header is on screen to show the like marker.
        systemMessage(NotificationListActivity.NOTICE_TYPE_LIKE_PROFILE_USERS);

        ListView conversations = conversations(main);
        View header = conversations.getAdapter().getView(0, null, conversations);
        assertEquals(View.VISIBLE, header.findViewById(R.id.like_notifier_img).getVisibility());
        // Only the like marker appears; the marker for the other notice kind stays hidden.
        assertEquals(View.GONE, header.findViewById(R.id.view_notifier_img).getVisibility());
        header.findViewById(R.id.like_layout).performClick();
        // Clicking the like area clears its marker before the notice list opens.
        assertEquals(View.GONE, header.findViewById(R.id.like_notifier_img).getVisibility());

        Intent intent = nextStarted();
        assertEquals(NotificationListActivity.class.getName(), intent.getComponent().getClassName());
        NotificationListActivity notices = start(NotificationListActivity.class, intent);
        assertEquals("对我的简历感兴趣", ((TextView) notices.findViewById(R.id.center_tv)).getText().toString());
        waitUntil(() -> notices.listViewHelper.getDataModel().getListSize() == 1);
        ListView list = ((PullToRefreshListView) notices.findViewById(R.id.listView)).getRefreshableView();
        // Adapter position 1 holds the single notice here, as its text check confirms.
        View cell = list.getAdapter().getView(1, null, list);
        assertTrue(text(cell, R.id.content_tv).endsWith("对你的简历感兴趣"));
        // A notice cell opens the profile of the boss who liked the résumé.
        list.performItemClick(cell, 1, 0);
        Intent bossInfo = nextStarted();
        assertEquals(BossInfoActivity.class.getName(), bossInfo.getComponent().getClassName());
        assertEquals(boss.getString("uid"), bossInfo.getStringExtra(BossInfoActivity.EXTRA_UID));
    }

    @Test
    public void reminderSettingsFromTheMessagesTabSaveTheIntervals() {
        JSONObject employee = user(1, "小李");
        MainContainerActivity main = signIn(employee);
        click(main, R.id.message_layout);
        // The tab's right-hand button opens the reminder settings.
        main.fragments[1].getView().findViewById(R.id.right_tv).performClick();
        NotifySettingActivity settings = start(NotifySettingActivity.class, nextStarted());
        click(settings, R.id.like_layout);
        // Item 2 shows 每周提醒, and the save below stores it on the server as 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("每周提醒", text(settings.findViewById(R.id.like_layout), R.id.item_value_tv));
        click(settings, R.id.save_btn);

        // The settings screen finishes only once the save has succeeded.
        waitUntil(settings::isFinishing);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        // Server maps are read under the server's lock.
        synchronized (server) {
            assertEquals(3, server.users.get(employee.getString("uid")).getIntValue("likeNotifyInterval"));
        }
    }

    @Test
    public void bossInvitesCandidateToInterviewFromTheChat() {
        JSONObject boss = boss("王老板"), employee = user(1, "小李");
        signIn(boss);
        // Waits until the boss's mine tab reports a positive value, so the account data it depends
        // on has loaded.
        waitUntil(() -> BossMineFragment.percentPublishJob > 0);
        ResumeActivity resume = start(ResumeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ResumeActivity.class).putExtra(ResumeActivity.EXTRA_UID, employee.getString("uid")));
        waitUntil(() -> "小李".equals(resume.username));
        click(resume, R.id.chat_layout);
        // Item 0 is the boss's only position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ChatActivity chat = start(ChatActivity.class, nextStarted());

        click(chat, R.id.right_tv);   // 约面试
        Intent invite = nextStarted();
        assertEquals(employee.getString("uid"), invite.getStringExtra(EditInterviewActivity.EXTRA_UID));
        EditInterviewActivity edit = start(EditInterviewActivity.class, invite);
        // The position carries over from the chat, shown as position-subPosition.
        assertEquals("销售-电话销售", text(edit.findViewById(R.id.position_layout), R.id.item_value_tv));
        click(edit, R.id.right_tv);
        // Without an address the form shows a toast and does not save.
        assertEquals("请填写预约地点", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.address_layout).findViewById(R.id.item_value_tv)).setText("中关村大街1号");
        ((EditText) edit.findViewById(R.id.remark_layout).findViewById(R.id.item_value_tv)).setText("带上简历");
        click(edit, R.id.right_tv);
        waitUntil(edit::isFinishing);
        synchronized (server) {
            // The interview just created is the last one the server recorded.
            JSONObject interview = server.interviews.get(server.interviews.size() - 1);
            assertEquals(employee.getString("uid"), interview.getString("candidate"));
            assertEquals("中关村大街1号", interview.getString("addr"));
            assertEquals(boss.getString("uid"), interview.getString("uid"));
        }

        // Hands the edit screen's result back to the chat as if it had returned normally; the chat
        // then sends the invitation.
        shadowOf(chat).receiveResult(invite, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The invitation is the last row of the chat.
        View row = list(chat).getAdapter().getView(list(chat).getAdapter().getCount() - 1, null, list(chat));
        String shown = text(row, R.id.tv_chatcontent);
        assertTrue(shown, shown.contains("面试邀请") && shown.contains("销售-电话销售") && shown.contains("中关村大街1号")
                && shown.contains("带上简历"));
        EMMessage sent = EMChatManager.getInstance().getConversation(employee.getString("uid")).getLastMessage();
        // The sent message carries the invitation in its interview attribute; the empty default
        // makes the check fail instead of throwing if the attribute is absent.
        assertTrue(sent.getStringAttribute("interview", "").contains("中关村大街1号"));
    }

    @Test
    public void interviewFromAConversationWithNoPositionWaitsForThePickedPosition() {
        JSONObject boss = boss("王老板"), employee = user(1, "小李");
        // The id of the second position, read from the response's data object, to match against
        // the interview saved later.
        int backend = api("/position/add", boss.getString("sessionToken"), body("uid", boss.getString("uid"), "position", "技术",
                "subPosition", "后端开发", "workType", "1")).getJSONObject("data").getIntValue("positionId");
        MainContainerActivity main = signIn(boss);
        // Waits until the signed-in account holds both positions, so the picker below can list
        // them.
        waitUntil(() -> JsonUtils.length(UserAccount.account.positions) == 2);
        receive(employee, "您好，我想应聘");   // no position in it
        click(main, R.id.message_layout);
        ListView conversations = conversations(main);
        // Position 1 is the employee's conversation, right after the header.
        conversations.performItemClick(conversations.getAdapter().getView(1, null, conversations), 1, 0);
        ChatActivity chat = start(ChatActivity.class, nextStarted());
        click(chat, R.id.right_tv);   // 约面试
        EditInterviewActivity edit = start(EditInterviewActivity.class, nextStarted());
        ((EditText) edit.findViewById(R.id.address_layout).findViewById(R.id.item_value_tv)).setText("中关村大街1号");
        click(edit, R.id.right_tv);
        // A conversation that carries no position leaves the interview without one, so saving is
        // refused and the screen stays open.
        assertEquals("请选择面试职位", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        click(edit, R.id.position_layout);
        AlertDialog positions = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the item by its label, so the test does not depend on the order in which the two
        // positions are listed.
        shadowOf(positions).clickOnItem(Arrays.asList(shadowOf(positions).getItems()).indexOf("技术-后端开发"));
        click(edit, R.id.right_tv);
        waitUntil(edit::isFinishing);
        synchronized (server) {
            JSONObject interview = server.interviews.get(server.interviews.size() - 1);
            assertEquals(employee.getString("uid"), interview.getString("candidate"));
            assertEquals(backend, interview.getIntValue("positionId"));
        }
    }

    /** 小李 (an employee) opens a chat with 王老板 of 小客科技. */
    private ChatActivity employeeChatWithBoss() {
        JSONObject boss = boss("王老板"), employee = user(1, "小李");
        MainContainerActivity main = signIn(employee);
        // Opens the chat through the seven-argument launch, with the company as the last argument.
        ChatActivity.launch(main, "王老板", boss.getString("uid"), "", 2, "", "小客科技");
        return start(ChatActivity.class, nextStarted());
    }

    @Test
    public void aMessageTheChatServerRefusesIsReported() {
        ChatActivity chat = employeeChatWithBoss();
        EMChatManager.getInstance().logout();   // the chat connection is gone
        ((EditText) chat.findViewById(R.id.input_et)).setText("您好");
        click(chat, R.id.send_btn);
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        // A refused message is not added to the list.
        assertEquals(0, list(chat).getAdapter().getCount());
    }

    @Test
    public void voiceButtonRecordsAndSendsAVoiceMessageThatPlaysOnTap() {
        ChatActivity chat = employeeChatWithBoss();
        // The voice button swaps the text field for the hold-to-record area.
        click(chat, R.id.voice_btn);
        View record = chat.findViewById(R.id.record_voice_layout);
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.input_et).getVisibility());

        long down = SystemClock.uptimeMillis();
        // Touch down starts recording and shows the recording animation.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.recording_anim_layout).getVisibility());
        // Lifting 2500 ms after the press ends recording and sends it; the test expects a length
        // of 3 and a 3'' label.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 2500, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, chat.findViewById(R.id.recording_anim_layout).getVisibility());

        EMMessage sent = EMChatManager.getInstance().getConversation(chat.getIntent().getStringExtra(ChatActivity.EXTRA_UID)).getLastMessage();
        VoiceMessageBody voice = (VoiceMessageBody) sent.getBody();
        assertEquals(3, voice.getLength());
        assertTrue(voice.getLocalUrl().startsWith(MyApplication.instance.fileManager.getAudioDir()));
        View row = list(chat).getAdapter().getView(0, null, list(chat));
        assertEquals("3''", text(row, R.id.tv_length));

        // Registers the recorded file with ShadowMediaPlayer as 3000 ms long with no preparation
        // delay, so the shadow player has media data for that source when the row is tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getLocalUrl()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row.findViewById(R.id.iv_voice).performClick();
        assertTrue(VoiceManager.getInstance().isPlaying());
        // The player remembers which message it is playing.
        assertEquals(sent.getMsgId(), VoiceManager.getInstance().msgId);
    }

    @Test
    public void verificationResultAndNewMessageNotificationWhoseLinkOpensTheMessagesTab() {
        JSONObject boss = boss("王老板"), employee = user(1, "小李");
        MainContainerActivity main = signIn(boss);
        // Waits until the mine tab shows the boss's name, so its view is loaded before the
        // verification notice arrives.
        waitUntil(() -> "王老板".equals(text(main.fragments[2].getView(), R.id.name_tv)));
        systemMessage(BossMineFragment.SYSTEM_TYPE_VERIFIED);
        // The verification notice updates both the account's status and the mine tab.
        assertEquals(BossMineFragment.VERIFY_STATUS_DONE, UserAccount.account.verifyStatus);
        assertEquals(View.VISIBLE, main.fragments[2].getView().findViewById(R.id.verified_img).getVisibility());

        this.main.pause().stop().destroy();   // the app goes to the background
        // Removed so closeScreens does not destroy it again.
        started.remove(this.main);
        receive(employee, "您好，我想应聘");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // New chat messages are posted under ChatPushListener's notification id.
        Notification notification = shadowOf(manager).getNotification(ChatPushListener.NOTIFICATION_ID);
        assertEquals("您好，我想应聘", notification.tickerText.toString());
        // The intent saved inside the notification's PendingIntent is the messages deep link with
        // the sender's uid.
        Intent link = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("xiaokebao.ys://xkb.app/msgs/" + employee.getString("uid"), link.getDataString());

        MainContainerActivity opened = start(MainContainerActivity.class, link);
        // The deep link opens the messages tab, index 1, and then the chat with the sender; the
        // role extra is 1 because the sender is an employee.
        assertEquals(1, opened.currentIndex);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(employee.getString("uid"), chat.getStringExtra(ChatActivity.EXTRA_UID));
        assertEquals("小李", chat.getStringExtra(ChatActivity.EXTRA_NAME));
        assertEquals(1, chat.getIntExtra(ChatActivity.EXTRA_ROLE, 0));
    }
}
