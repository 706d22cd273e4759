/*
 * Runs the app's main three-tab screen, with a discovery tab, a message tab and a mine tab, each
 * held by one fragment that is added once and then shown or hidden. onCreate starts the chat login
 * and then builds the views and the fragments. The URI path of the launching intent, or of any
 * later intent sent to onNewIntent, picks which tab opens. NotificationCenter keys drive avatar
 * picking, logout and chat listener registration. Chat new-message events are posted to the UI
 * thread: verification results update the mine tab, and any other message raises the unread badge
 * and refreshes the message tab. currentIndex, msgCount and the parallel fragments and
 * tabIndicators arrays are kept in step by switchContentTo and setMessageCount.
 */
package com.bririrex.xiaokebao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.bririrex.chat.ChatPushListener;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.LoginManager;
import com.bririrex.data.extra.NotificationCenter;
import com.bririrex.fragment.BossDiscoveryFragment;
import com.bririrex.fragment.BossMineFragment;
import com.bririrex.fragment.DiscoveryFragment;
import com.bririrex.fragment.MessageFragment;
import com.bririrex.fragment.MineFragment;

import java.util.List;

import utils.image.BitmapUtils;

public class MainContainerActivity extends FragmentActivity implements
        View.OnClickListener, NotificationCenter.OnReceiveNotificationListener, EMEventListener {
    /**
     * Set by handleIntent from a "msgs/<uid>" path, or set to "" when that uid equals
     * YSConstants.SYSTEM_UID; it is static, so the value is shared across instances and is not
     * cleared when a later intent carries no such path.
     */
    public static String extraUid = null;
    /**
     * True from onCreate until onDestroy; it does not follow onResume or onPause.
     */
    public static boolean isForeground = false;
    /**
     * Indexed the same as fragments (0 discovery, 1 message, 2 mine); the selected state marks the
     * tab at currentIndex.
     */
    View[] tabIndicators;
    /**
     * Guards the "loginIM" branch of onReceive so that the chat event listeners are registered at
     * most once per activity instance.
     */
    boolean isLogingIM = false;
    TextView msgCountTextView;//消息未读数
    /**
     * The unread count shown on msgCountTextView; it is reset to 0 whenever the message tab
     * becomes visible.
     */
    int msgCount = 0;
    /**
     * Starts at 0 to match the first transaction in initFragments, which shows only fragments[0].
     */
    int currentIndex = 0;
    Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isForeground = true;
        LoginManager.modifyPassword=false;
        // Registration comes before the loginIM call below, so any notification posted back during
        // that login can already reach onReceive; onDestroy undoes it.
        NotificationCenter.getInstance().registerListener(null, null, this);
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        setContentView(R.layout.activity_main_container);
        LoginManager.loginIM(this, UserAccount.account.uid,
                UserAccount.account.password);
        // onInitView must run before initFragments, because switchContentTo uses tabIndicators and
        // msgCountTextView.
        onInitView();
        initFragments();
    }
    void onInitView(){
        tabIndicators=new View[3];
        tabIndicators[0] = findViewById(R.id.discovery_layout);
        tabIndicators[1] = findViewById(R.id.message_layout);
        tabIndicators[2] = findViewById(R.id.mine_layout);
        for (View v : tabIndicators) {
            v.setOnClickListener(this);
        }
        // Only the first indicator starts selected, which matches currentIndex 0; later selection
        // changes go through switchContentTo.
        tabIndicators[0].setSelected(true);
        msgCountTextView = (TextView) findViewById(R.id.msg_count_tv);
        // The resume prompt is shown only to employee accounts whose hasResume flag is false.
        if (UserAccount.account.role == YSConstants.ROLE_EMPLOYEE&&!UserAccount.account.hasResume) {
            showAddResumeDialog();
        }
    }
    void showAddResumeDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("完成简历");
        alert.setMessage("完成简历老板才能看到你哦");
        alert.setPositiveButton("知道了", null);
        alert.show();
    }
    /**
     * The role picks the boss or the employee fragment for slots 0 and 2, while slot 1 always
     * holds MessageFragment. All three are added in one transaction with only slot 0 shown, and
     * then switchContentTo moves to the intent's page. For example, a "/chats" URI gives startPage
     * 1, so fragment 0 is hidden, fragment 1 is shown and the badge is cleared; startPage 0
     * changes nothing.
     */
    void initFragments(){
        fragments = new Fragment[3];
        if (UserAccount.account.role == YSConstants.ROLE_BOSS) {// 老板
            fragments[0]= new BossDiscoveryFragment();
            fragments[2] = new BossMineFragment();
        } else {// 员工
            fragments[0] = new DiscoveryFragment();
            fragments[2] = new MineFragment();
        }
        fragments[1]=new MessageFragment();
        int startPage = handleIntent(getIntent());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragments[0])
                .add(R.id.fragment_container, fragments[1])
                .add(R.id.fragment_container, fragments[2]).hide(fragments[1])
                .hide(fragments[2]).show(fragments[0]).commit();
        switchContentTo(startPage);
    }

    //根据intent的路径返回要显示的页面
    int handleIntent(Intent intent) {
        Uri data = intent.getData();
        if (data == null)
            return 0;
        List<String> paths = data.getPathSegments();
        if (paths == null || paths.size() == 0)
            return 0;
        if (paths.size() > 1 && paths.get(0).equals("msgs")) {
            if (!TextUtils.isEmpty(paths.get(1))) {
                extraUid = paths.get(1);
                if (YSConstants.SYSTEM_UID.equals(extraUid))
                    extraUid = "";
                return 1;
            }
        } else if (paths.get(0).equals("chats")) {
            return 1;
        }
        return 0;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int current = handleIntent(intent);
        switchContentTo(current);
        ((MessageFragment) (fragments[1])).refreshData("11");
    }

    /**
     * Does nothing when index equals currentIndex; otherwise it hides the old fragment, shows the
     * new one and moves the indicator selection. index must be 0, 1 or 2. Opening tab 1 hides the
     * badge and zeroes msgCount.
     */
    public void switchContentTo(int index) {
        if (index != currentIndex) {
            if (index == 1) {
                msgCountTextView.setVisibility(View.GONE);
                msgCount = 0;
            }
            getSupportFragmentManager().beginTransaction().hide(fragments[currentIndex])
                    .show(fragments[index]).commit();
            tabIndicators[currentIndex].setSelected(false);
            tabIndicators[index].setSelected(true);
            currentIndex = index;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().unregisterListener(this);
        EMChatManager.getInstance().unregisterEventListener(this);
        isForeground = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.discovery_layout) {
            switchContentTo(0);
        } else if (v.getId() == R.id.message_layout) {
            switchContentTo(1);
        } else if (v.getId() == R.id.mine_layout) {
            switchContentTo(2);
        }
    }

    @Override
    public void onReceive(Object obj, String key, Object value) {
        if ("chooseAvatar".equals(key)) {
        	BitmapUtils.showChooseImageDialog(this);
        } else if ("logout".equals(key)) {
            if (UserAccount.account.isLogin()) {
                UserAccount.account.logout(this);
                finish();
                LoginActivity.launch(this);
            }
        } else if ("loginIM".equals(key)) {
            if (!isLogingIM) {
                isLogingIM = true;
                // This activity receives four event types, but onEvent acts only on
                // EventNewMessage; ChatPushListener is registered for new messages alone.
                EMChatManager.getInstance().registerEventListener(this,
                        new EMNotifierEvent.Event[]{
                                //有新消息
                                EMNotifierEvent.Event.EventNewMessage,
                                //收到离线消息
                                EMNotifierEvent.Event.EventOfflineMessage,
                                //消息被对方收到
                                EMNotifierEvent.Event.EventDeliveryAck,
                                //消息被对方已读
                                EMNotifierEvent.Event.EventReadAck
                        }
                );
                EMChatManager.getInstance().registerEventListener(ChatPushListener.getInstance(),
                    new EMNotifierEvent.Event[]{
                    //有新消息
                    EMNotifierEvent.Event.EventNewMessage
                    }
                );
            }
        }else if("delayedLoginIM".equals(key)){
            // value must be a Long holding a delay in milliseconds, or the cast throws
            // ClassCastException. Posting through the view runs the retry on the UI thread.
            msgCountTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoginManager.loginIM(MainContainerActivity.this, UserAccount.account.uid,
                            UserAccount.account.password);
                }
            },(Long)value);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == BitmapUtils.REQUEST_CODE_CHOOSE_GALLERY_IMAGE) {
                BitmapUtils.imageUri = data.getData();
                NotificationCenter.getInstance().postNotification(null,"setAvatar", BitmapUtils.imageUri);
            } else if (requestCode == BitmapUtils.REQUEST_CODE_CHOOSE_CAMERA_IMAGE) {
                NotificationCenter.getInstance().postNotification(null,"setAvatar", BitmapUtils.imageUri);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Clears the chat push notification that uses ChatPushListener.NOTIFICATION_ID whenever
        // this screen returns to the front.
        NotificationCenter.cancelNotification(this, ChatPushListener.NOTIFICATION_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.exit_tips)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    };
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {  
                    }
                }).show();
    }

    @Override
    public void onEvent(final EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage:
            	msgCountTextView.post(new Runnable() {
                    @Override
                    public void run() {
                    	int type=MessageFragment.getSystemMessageType((EMMessage) event.getData());
                        Log.d("xkb","new message:"+type);
                    	// The two verification system types only update the mine tab's verify
                    	// status and do not count as unread. Any other message adds one to the
                    	// badge and refreshes the message list for its sender; for example, a
                    	// badge of 2 on the discovery tab becomes 3.
                    	if(type==BossMineFragment.SYSTEM_TYPE_VERIFIED){
                    		((BossMineFragment) fragments[2]).setVerifyStatus(BossMineFragment.VERIFY_STATUS_DONE);
                    	}else if(type==BossMineFragment.SYSTEM_TYPE_VERIFY_FAILED){
                        	((BossMineFragment) fragments[2]).setVerifyStatus(BossMineFragment.VERIFY_STATUS_FAILED);
                        }else{
                        	setMessageCount(msgCount + 1);
                            ((MessageFragment) (fragments[1])).
                                    safeIncreaseSystemMessageCount((EMMessage) event.getData());
                            ((MessageFragment) (fragments[1])).
                                    refreshData(((EMMessage) event.getData()).getUserName());
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * While the message tab is visible, the badge is hidden and msgCount set to 0 whatever count
     * is passed. Otherwise, count 3 shows "3", and 0 or a negative count hides the badge and
     * stores 0.
     */
    public void setMessageCount(int count) {
        if (currentIndex == 1) {
            msgCount = 0;
            msgCountTextView.setVisibility(View.GONE);
        } else {
            if (count > 0) {
                msgCount = count;
                msgCountTextView.setVisibility(View.VISIBLE);
                msgCountTextView.setText(count + "");
            } else {
                msgCount = 0;
                msgCountTextView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Forwards to the fragment in slot 0, cast to DiscoveryFragment.
     */
    public void showVideoTips(){
        ((DiscoveryFragment)(fragments[0])).showVideoTips();
    }
    public void hideVideoTips(){
        ((DiscoveryFragment)(fragments[0])).hideVideoTips();
    }
}
