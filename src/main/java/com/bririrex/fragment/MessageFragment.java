/*
 * Lists recent chats below a header of three system-notification entries. loadConversations takes
 * every non-empty SDK conversation except the system uid, fills the static userInfo from message
 * attributes through ChatActivity.getUserInfo, and sorts the list newest first. It can also open a
 * chat requested through MainContainerActivity.extraUid. System-message counts arrive from outside
 * through safeIncreaseSystemMessageCount and show as badges; tapping an entry clears its badge.
 * userInfo is shared with ChatActivity, which reads positions from it and writes to it after
 * sending.
 */
package com.bririrex.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.squareup.picasso.Picasso;
import com.bririrex.chat.ChatActivity;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.TimeUtils;
import com.bririrex.views.NavigationBar;
import com.bririrex.xiaokebao.MainContainerActivity;
import com.bririrex.xiaokebao.NotificationListActivity;
import com.bririrex.xiaokebao.NotifySettingActivity;
import com.bririrex.xiaokebao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.image.RoundedTransformation;

public class MessageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    // 有过会话的人：uid -> {uid, username, avatar, role, companyName, position}
    public static Map<String, JSONObject> userInfo = new HashMap<String, JSONObject>();

    // 系统通知（感兴趣、看过、新职位/新人才）对应的通知列表类型，按角色
    static final int[][] NOTICE_TYPES = {{},
            {NotificationListActivity.NOTICE_TYPE_LIKE_PROFILE_USERS, NotificationListActivity.NOTICE_TYPE_VIEW_PROFILE_USERS,
                    NotificationListActivity.NOTICE_TYPE_MATCH_POSITION_USERS},
            {NotificationListActivity.NOTICE_TYPE_LIKE_POSITION_USERS, NotificationListActivity.NOTICE_TYPE_VIEW_POSITION_USERS,
                    NotificationListActivity.NOTICE_TYPE_MATCH_PROFILE_USERS}};
    /**
     * Badge views in slot order like, view, new. This order matches systemMessageCount and the
     * columns of NOTICE_TYPES, whose row is chosen by role.
     */
    static final int[] NOTIFIER_IDS = {R.id.like_notifier_img, R.id.view_notifier_img, R.id.new_notifier_img};

    /**
     * Per-entry counts; a system message's type maps to its slot as type % 3.
     */
    int[] systemMessageCount = new int[3];
    List<EMConversation> conversations = new ArrayList<EMConversation>();
    ListView listView;
    View headerView;
    ConversationAdapter adapter;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_message;
    }

    @Override
    protected void onInitView() {
        listView = (ListView) findViewById(R.id.listView);
        // Inflated against listView without attaching. Once added as a header, it shifts item
        // positions by one, and onItemClick corrects for that.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_system_notification, listView, false);
        headerView.findViewById(R.id.like_layout).setOnClickListener(this);
        headerView.findViewById(R.id.view_layout).setOnClickListener(this);
        headerView.findViewById(R.id.new_layout).setOnClickListener(this);
        listView.addHeaderView(headerView);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        showSystemMessageCount();
        loadConversations();
    }

    @Override
    protected void onInitNavigationBar(NavigationBar navigationBar) {
        navigationBar.setCenterText("消息");
        navigationBar.setRightText("提醒设置");
        navigationBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener() {
            @Override
            public void onLeftClick(View navi) {

            }

            @Override
            public void onRightClick(View navi) {
                startActivity(new Intent(getActivity(), NotifySettingActivity.class));
            }

            @Override
            public void onCenterClick(View navi) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConversations();
    }

    /**
     * 101、102：老板的身份验证结果；0-5：通知列表的类型；不是系统消息为-1
     */
    public static int getSystemMessageType(EMMessage message) {
        // Only messages from the system uid are system messages; the type attribute defaults to
        // -1.
        if (!YSConstants.SYSTEM_UID.equals(message.getUserName())) {
            return -1;
        }
        return message.getIntAttribute("type", -1);
    }

    public void safeIncreaseSystemMessageCount(EMMessage message) {
        int type = getSystemMessageType(message);
        // Only types 0 to 5 are counted, so 101, 102 and -1 are ignored. type % 3 folds two types
        // onto each slot: type 4 lands on slot 1. The null check covers calls made before the
        // header exists.
        if (type >= 0 && type < 6) {
            systemMessageCount[type % 3]++;
            if (headerView != null) {
                showSystemMessageCount();
            }
        }
    }

    public void refreshData(String userName) {
        // A null listView means the view has not been built yet.
        if (listView != null) {
            loadConversations();
        }
    }

    void showSystemMessageCount() {
        for (int i = 0; i < NOTIFIER_IDS.length; i++) {
            // Each badge is visible only while its count is above zero.
            headerView.findViewById(NOTIFIER_IDS[i]).setVisibility(systemMessageCount[i] > 0 ? View.VISIBLE : View.GONE);
        }
    }

    void loadConversations() {
        // The list is rebuilt from scratch on every call.
        conversations.clear();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (!YSConstants.SYSTEM_UID.equals(conversation.getUserName()) && !conversation.getAllMessages().isEmpty()) {
                conversations.add(conversation);
                // Every message overwrites the entry, so the profile from the last message in
                // getAllMessages order wins.
                for (EMMessage message : conversation.getAllMessages()) {
                    userInfo.put(conversation.getUserName(), ChatActivity.getUserInfo(message));
                }
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                // Comparing rhs before lhs sorts by last-message time, newest first.
                return Long.compare(rhs.getLastMessage().getMsgTime(), lhs.getLastMessage().getMsgTime());
            }
        });
        ((TextView) headerView.findViewById(R.id.recent_tv)).setText(conversations.isEmpty() ? "暂无最近联系人" : "最近联系人");
        adapter.notifyDataSetChanged();
        // 从通知 msgs/<uid> 进来时打开和他的聊天
        if (!TextUtils.isEmpty(MainContainerActivity.extraUid) && userInfo.containsKey(MainContainerActivity.extraUid)) {
            openChatActivity(MainContainerActivity.extraUid);
        }
        MainContainerActivity.extraUid = null;
    }

    void openChatActivity(String uid) {
        // Passes an empty position, so ChatActivity falls back to the position cached here.
        JSONObject info = userInfo.get(uid);
        ChatActivity.launch(getActivity(), info.getString("username"), uid, info.getString("avatar"),
                info.getIntValue("role"), "", info.getString("companyName"));
    }

    @Override
    public void onClick(View v) {
        // Any view other than like_layout or view_layout maps to slot 2.
        int index = v.getId() == R.id.like_layout ? 0 : v.getId() == R.id.view_layout ? 1 : 2;
        systemMessageCount[index] = 0;
        showSystemMessageCount();
        // The badge is cleared before the notification list opens.
        NotificationListActivity.launch(getActivity(), NOTICE_TYPES[UserAccount.account.role][index]);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes the header offset; a tap on the header gives a negative position and is ignored.
        position -= listView.getHeaderViewsCount();
        if (position >= 0 && position < conversations.size()) {
            openChatActivity(conversations.get(position).getUserName());
        }
    }

    /**
     * Voice messages show "[语音]". Everything else, invites included, shows its text body.
     */
    static String getContent(EMMessage message) {
        if (message.getBody() instanceof VoiceMessageBody) {
            return "[语音]";
        }
        return ((TextMessageBody) message.getBody()).getMessage();
    }

    class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_conversation, parent, false);
            }
            EMConversation conversation = conversations.get(position);
            // Relies on loadConversations having stored an entry for every listed conversation.
            JSONObject info = userInfo.get(conversation.getUserName());
            String name = info.getString("username");
            // With a company name, the row reads "name | company".
            if (!TextUtils.isEmpty(info.getString("companyName"))) {
                name += " | " + info.getString("companyName");
            }
            ((TextView) convertView.findViewById(R.id.name_tv)).setText(name);
            if (!TextUtils.isEmpty(info.getString("avatar"))) {
                Picasso.with(parent.getContext()).load(info.getString("avatar") + "?imageView2/1/h/100/w/100")
                        .transform(new RoundedTransformation(0, 0)).into((ImageView) convertView.findViewById(R.id.avatar_img));
            } else {
                Picasso.with(parent.getContext()).cancelRequest((ImageView) convertView.findViewById(R.id.avatar_img));
                ((ImageView) convertView.findViewById(R.id.avatar_img)).setImageDrawable(null);
            }
            EMMessage last = conversation.getLastMessage();
            ((TextView) convertView.findViewById(R.id.content_tv)).setText(getContent(last));
            ((TextView) convertView.findViewById(R.id.ts_tv)).setText(TimeUtils.calcDaysFromNow(last.getMsgTime()));
            TextView countTextView = (TextView) convertView.findViewById(R.id.msg_count_tv);
            // The unread badge is hidden when the count is zero.
            int unread = conversation.getUnreadMsgCount();
            countTextView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            countTextView.setText(unread + "");
            return convertView;
        }
    }
}
