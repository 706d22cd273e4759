/*
 * Runs a one-to-one chat screen with the user whose uid arrives in the launch intent. launch packs
 * the other party's name, avatar, role, position and company into extras, and onInitView rebuilds
 * them into otherUser; when no position was passed it falls back to MessageFragment.userInfo.
 * Outgoing text, voice and interview-invite messages all go through sendMessage, which stamps the
 * profiles of both sides onto the message so getUserInfo can rebuild the other party from any
 * message later. While the screen is resumed it listens for new messages from this uid and calls
 * refresh, which marks the conversation read and reloads the list. MessageAdapter picks one of six
 * row layouts from the message kind and direction.
 */
package com.bririrex.chat;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.squareup.picasso.Picasso;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.TimeUtils;
import com.bririrex.fragment.MessageFragment;
import com.bririrex.views.CustomToast;
import com.bririrex.views.NavigationBar;
import com.bririrex.xiaokebao.BaseActivity;
import com.bririrex.xiaokebao.EditInterviewActivity;
import com.bririrex.xiaokebao.R;

import java.io.File;
import java.util.List;

import utils.image.RoundedTransformation;

public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener {
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_AVATAR = "avatar";
    public static final String EXTRA_ROLE = "role";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_COMPANY_NAME = "company_name";

    /**
     * Passed to EditInterviewActivity; onActivityResult matches it before sending an invite.
     */
    static final int REQUEST_CODE_INTERVIEW = 104;

    // 消息类型：文字、语音、面试邀请；发出的在前，收到的在后
    static final int[] ROW_LAYOUTS = {R.layout.row_sent_message, R.layout.row_sent_voice,
            R.layout.row_sent_interview_invite, R.layout.row_received_message, R.layout.row_received_voice,
            R.layout.row_received_interview_invite};

    /**
     * Other party's uid: the conversation key, the receipt of every sent message, and the filter
     * for incoming events.
     */
    String uid;
    /**
     * Other party's profile with keys uid, username, avatar, role, companyName and position. It is
     * copied into every sent message and cached in MessageFragment.userInfo after a successful
     * send.
     */
    JSONObject otherUser;
    EMConversation conversation;
    /**
     * Snapshot from conversation.getAllMessages(). It is null until the first refresh, and
     * getCount treats null as an empty list.
     */
    List<EMMessage> messages;
    MessageAdapter adapter;

    ListView listView;
    EditText inputEditText;
    TextView voiceButton;
    TextView voiceTipsTextView;
    View recordVoiceLayout;
    View recordingAnimLayout;

    /**
     * 6个参数：role为2（对方是老板）时最后一个参数是公司名，为1（对方是员工）时是职位
     */
    public static void launch(Context context, String name, String uid, String avatar, int role, String extra) {
        // The role decides which slot extra fills. For a boss it becomes companyName with an empty
        // position; otherwise it becomes position with an empty companyName. Example: role
        // ROLE_BOSS with extra "X" gives position "" and companyName "X".
        if (role == YSConstants.ROLE_BOSS) {
            launch(context, name, uid, avatar, role, "", extra);
        } else {
            launch(context, name, uid, avatar, role, extra, "");
        }
    }

    /**
     * @param role     对方的角色
     * @param position 聊天所关于的职位（json），已有会话时为""
     */
    public static void launch(Context context, String name, String uid, String avatar, int role, String position,
                              String companyName) {
        // All six extras are always set, possibly to "", and onInitView reads each one back.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_AVATAR, avatar);
        intent.putExtra(EXTRA_ROLE, role);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_COMPANY_NAME, companyName);
        context.startActivity(intent);
    }

    /**
     * 对方的信息：消息里带着发送者和接收者的名字、头像、角色、公司，以及聊天所关于的职位
     */
    public static JSONObject getUserInfo(EMMessage message) {
        // For a sent message the other party's data sits in the attributes with the to_ prefix;
        // for a received one it sits in the plain attributes written by the sender. position
        // carries no prefix because sendMessage writes it only once. Missing attributes become ""
        // or 0.
        String prefix = message.direct == EMMessage.Direct.SEND ? "to_" : "";
        JSONObject info = new JSONObject();
        info.put("uid", message.getUserName());
        info.put("username", message.getStringAttribute(prefix + "username", ""));
        info.put("avatar", message.getStringAttribute(prefix + "avatar", ""));
        info.put("role", message.getIntAttribute(prefix + "role", 0));
        info.put("companyName", message.getStringAttribute(prefix + "companyName", ""));
        info.put("position", message.getStringAttribute("position", ""));
        return info;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_chat;
    }

    @Override
    protected CharSequence getNavigationTitle() {
        return getIntent().getStringExtra(EXTRA_NAME);
    }

    @Override
    protected void onInitView() {
        // Builds otherUser from the intent, with the same keys that getUserInfo produces.
        uid = getIntent().getStringExtra(EXTRA_UID);
        otherUser = new JSONObject();
        otherUser.put("uid", uid);
        otherUser.put("username", getIntent().getStringExtra(EXTRA_NAME));
        otherUser.put("avatar", getIntent().getStringExtra(EXTRA_AVATAR));
        otherUser.put("role", getIntent().getIntExtra(EXTRA_ROLE, 0));
        otherUser.put("companyName", getIntent().getStringExtra(EXTRA_COMPANY_NAME));
        String position = getIntent().getStringExtra(EXTRA_POSITION);
        // Chats opened from the conversation list pass position as "", so the last position cached
        // for this uid is used instead; getString's default is "".
        if (TextUtils.isEmpty(position)) {
            position = JsonUtils.getString(MessageFragment.userInfo.get(uid), "position", "");
        }
        otherUser.put("position", position);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        inputEditText = (EditText) findViewById(R.id.input_et);
        voiceButton = (TextView) findViewById(R.id.voice_btn);
        voiceTipsTextView = (TextView) findViewById(R.id.voice_touch_tips_tv);
        recordVoiceLayout = findViewById(R.id.record_voice_layout);
        recordingAnimLayout = findViewById(R.id.recording_anim_layout);
        voiceButton.setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
        // Press-and-hold recording: down starts, up stops and sends, and cancel stops without
        // sending.
        recordVoiceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopRecord();
                    // Hold time is rounded up to whole seconds: 1500 ms gives (1500+999)/1000 = 2,
                    // and exactly 1000 ms gives 1.
                    sendVoice((int) ((event.getEventTime() - event.getDownTime() + 999) / 1000));
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecord();
                }
                return true;
            }
        });

        // Fetched once by uid and reused by every refresh.
        conversation = EMChatManager.getInstance().getConversation(uid);
    }

    @Override
    protected void onInitNavigationBar(NavigationBar navigationBar) {
        super.onInitNavigationBar(navigationBar);
        // 老板和员工聊天时可以约面试
        if (UserAccount.account.role == YSConstants.ROLE_BOSS && getIntent().getIntExtra(EXTRA_ROLE, 0) == YSConstants.ROLE_EMPLOYEE) {
            navigationBar.setRightText("约面试");
            navigationBar.getRightTextView().setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is active only between onResume and onPause. Messages that arrive while
        // paused are picked up by the refresh that follows.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMChatManager.getInstance().unregisterEventListener(this);
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // Only new-message events from this uid count. refresh touches views, so it is posted to
        // the UI thread.
        if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage
                && uid.equals(((EMMessage) event.getData()).getUserName())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    void refresh() {
        // Marks the messages read before reloading, so the conversation list shows no unread badge
        // for a chat that has been viewed.
        conversation.markAllMessagesAsRead();
        messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id across the send button, the voice/keyboard toggle, the
        // navigation-bar text and the voice bubbles.
        if (v.getId() == R.id.send_btn) {
            String text = inputEditText.getText().toString();
            // Empty input is ignored. The field is cleared as soon as the message is handed to
            // sendMessage, before the send result is known.
            if (!TextUtils.isEmpty(text)) {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                message.addBody(new TextMessageBody(text));
                sendMessage(message);
                inputEditText.setText("");
            }
        } else if (v.getId() == R.id.voice_btn) {
            // Toggles between keyboard mode and hold-to-talk mode. The button label names the mode
            // a tap would switch to.
            boolean toVoice = recordVoiceLayout.getVisibility() != View.VISIBLE;
            recordVoiceLayout.setVisibility(toVoice ? View.VISIBLE : View.GONE);
            inputEditText.setVisibility(toVoice ? View.GONE : View.VISIBLE);
            findViewById(R.id.send_btn).setVisibility(toVoice ? View.GONE : View.VISIBLE);
            voiceButton.setText(toVoice ? "键盘" : "语音");
        } else if (v.getId() == R.id.right_tv) {
            // positionId is read from the JSON stored in otherUser's position; -1 is the default
            // passed to getInteger.
            EditInterviewActivity.launch(this, REQUEST_CODE_INTERVIEW, uid,
                    JsonUtils.getInteger(JsonUtils.Parse(otherUser.getString("position")), "positionId", -1));
        } else if (v.getId() == R.id.iv_voice) {
            // getView stores each voice message as its bubble's tag.
            EMMessage message = (EMMessage) v.getTag();
            VoiceManager voiceManager = VoiceManager.getInstance();
            // Tapping the bubble that is playing stops it. Any other tap plays that message's
            // local file and records its msgId, so a second tap can stop it; the completion
            // listener clears isPlaying.
            if (voiceManager.isPlaying() && message.getMsgId().equals(voiceManager.msgId)) {
                voiceManager.stop();
            } else {
                voiceManager.play(((VoiceMessageBody) message.getBody()).getLocalUrl(),
                        new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                VoiceManager.getInstance().isPlaying = false;
                            }
                        }, message.getMsgId());
            }
        }
    }

    void startRecord() {
        VibrateUtils.vibrate(50);
        // The file name is the current user's uid, an underscore, the current millis, then .amr.
        // sendVoice later reads the path back from VoiceManager.getPath().
        VoiceManager.getInstance().startRecord(UserAccount.account.uid + "_" + System.currentTimeMillis() + ".amr", null);
        recordingAnimLayout.setVisibility(View.VISIBLE);
        voiceTipsTextView.setText("松开 发送");
    }

    /**
     * Shared by the up and cancel paths; only the up path goes on to send.
     */
    void stopRecord() {
        VoiceManager.getInstance().stopRecord();
        recordingAnimLayout.setVisibility(View.GONE);
        voiceTipsTextView.setText("按住 说话");
    }

    // length：按住的秒数
    void sendVoice(int length) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
        // Wraps whatever file the just-stopped recording produced, with the rounded length in
        // seconds.
        message.addBody(new VoiceMessageBody(new File(VoiceManager.getInstance().getPath()), length));
        sendMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An invite is a text message with body "[面试邀请]" plus an interview attribute that holds
        // the editor's JSON string. The presence of that attribute is what makes the adapter
        // render the message as an invite.
        if (requestCode == REQUEST_CODE_INTERVIEW && resultCode == RESULT_OK) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.addBody(new TextMessageBody("[面试邀请]"));
            message.setAttribute("interview", data.getStringExtra("interview"));
            sendMessage(message);
        }
    }

    // 带上双方的信息发给对方
    void sendMessage(EMMessage message) {
        // The to_ attributes let the sender's own copy of the message yield the other party's
        // profile through getUserInfo, just as the plain attributes do for the receiver.
        message.setReceipt(uid);
        message.setAttribute("username", UserAccount.account.username);
        message.setAttribute("avatar", UserAccount.account.avatarUrl);
        message.setAttribute("role", UserAccount.account.role);
        message.setAttribute("companyName", UserAccount.account.companyName);
        message.setAttribute("to_username", otherUser.getString("username"));
        message.setAttribute("to_avatar", otherUser.getString("avatar"));
        message.setAttribute("to_role", otherUser.getIntValue("role"));
        message.setAttribute("to_companyName", otherUser.getString("companyName"));
        message.setAttribute("position", otherUser.getString("position"));
        // On success otherUser is cached so the conversation list has this profile. Both success
        // and error refresh on the UI thread so the message's row is redrawn.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment.userInfo.put(uid, otherUser);
                        refresh();
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.showToast("发送失败", false, false);
                        refresh();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * Builds multi-line invite text from the position, appointmentTime, addr and remark fields.
     * appointmentTime is multiplied by 1000 to turn seconds into milliseconds; missing fields give
     * "" or time 0.
     */
    static String interviewText(String interview) {
        Object json = JsonUtils.Parse(interview);
        return "面试邀请\n职位：" + JsonUtils.getString(json, "position", "")
                + "\n时间：" + TimeUtils.timestampToDateString(JsonUtils.getLong(json, "appointmentTime", 0) * 1000,
                EditInterviewActivity.START_TIME_FORMAT)
                + "\n地点：" + JsonUtils.getString(json, "addr", "")
                + "\n备注：" + JsonUtils.getString(json, "remark", "");
    }

    /**
     * Declares six view types, so a recycled row always has the layout its message needs.
     */
    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return ROW_LAYOUTS.length;
        }

        @Override
        public int getItemViewType(int position) {
            EMMessage message = messages.get(position);
            // Type 0 is text, 1 is voice and 2 is an invite; a voice body wins over the interview
            // attribute. Received messages add 3, so a received voice message gives 4, which
            // selects row_received_voice.
            int type = message.getBody() instanceof VoiceMessageBody ? 1
                    : message.getStringAttribute("interview", null) != null ? 2 : 0;
            return message.direct == EMMessage.Direct.SEND ? type : type + 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = messages.get(position);
            if (convertView == null) {
                // Inflates only when no recycled view is offered. A recycled view already has the
                // layout for this type.
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(ROW_LAYOUTS[getItemViewType(position)], parent, false);
            }
            TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            // A timestamp shows on the first row and wherever the gap from the previous message
            // exceeds 60 s. A 30 s gap hides it; a 90 s gap shows it.
            if (position == 0 || message.getMsgTime() - messages.get(position - 1).getMsgTime() > 60 * 1000) {
                timestamp.setVisibility(View.VISIBLE);
                timestamp.setText(TimeUtils.calcDaysFromNow(message.getMsgTime()));
            } else {
                timestamp.setVisibility(View.GONE);
            }

            String avatar = message.direct == EMMessage.Direct.SEND ? UserAccount.account.avatarUrl
                    : otherUser.getString("avatar");
            // Sent rows use the current user's avatar and received rows use otherUser's. A fixed
            // query suffix is appended to the URL, and the image is drawn through
            // RoundedTransformation.
            if (!TextUtils.isEmpty(avatar)) {
                Picasso.with(parent.getContext()).load(avatar + "?imageView2/1/h/100/w/100")
                        .transform(new RoundedTransformation(0, 0))
                        .into((ImageView) convertView.findViewById(R.id.iv_userhead));
            }

            // Voice rows show the length with a '' suffix and make the icon clickable; other rows
            // show the invite text or the plain text body.
            if (message.getBody() instanceof VoiceMessageBody) {
                ((TextView) convertView.findViewById(R.id.tv_length))
                        .setText(((VoiceMessageBody) message.getBody()).getLength() + "''");
                convertView.findViewById(R.id.iv_voice).setTag(message);
                convertView.findViewById(R.id.iv_voice).setOnClickListener(ChatActivity.this);
            } else if (message.getStringAttribute("interview", null) != null) {
                ((TextView) convertView.findViewById(R.id.tv_chatcontent))
                        .setText(interviewText(message.getStringAttribute("interview", "")));
            } else {
                ((TextView) convertView.findViewById(R.id.tv_chatcontent))
                        .setText(((TextMessageBody) message.getBody()).getMessage());
            }
            return convertView;
        }
    }
}
