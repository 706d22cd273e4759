/*
 * Listens for chat SDK events and turns each incoming message into a system notification unless
 * the user is looking at the app. getInstance creates a single shared listener on first use, and
 * release drops it so the next getInstance builds a new one. For a new message,
 * generatePushMessage supplies the notification text. Tapping the notification opens
 * MainContainerActivity with a URI that ends in the sender's user name.
 */
package com.bririrex.chat;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.bririrex.data.extra.NotificationCenter;
import com.bririrex.xiaokebao.MainContainerActivity;
import com.bririrex.xiaokebao.MyApplication;

import org.json.JSONException;

public class ChatPushListener implements EMEventListener {
    Context context;
    private static ChatPushListener chatPushListener;
    public static final int NOTIFICATION_ID = 10009;

    private ChatPushListener() {
    }

    public static ChatPushListener getInstance() {
        if (chatPushListener == null) {
            chatPushListener = new ChatPushListener();

        }
        return chatPushListener;
    }

    public static void release() {
        chatPushListener = null;
    }

    @Override
    public void onEvent(EMNotifierEvent emNotifierEvent) {
        switch (emNotifierEvent.getEvent()) {
            case EventNewMessage:  //普通消息
                // The empty branch skips notifying only when the screen is on and the main
                // activity is in the foreground; any other combination falls through and notifies.
                if (isScreenOn() && MainContainerActivity.isForeground) {
                } else {
                    EMMessage message = (EMMessage) emNotifierEvent.getData();
                    // Every message notification is posted under the same NOTIFICATION_ID.
                    NotificationCenter.showNotification(MyApplication.instance, NOTIFICATION_ID,
                            generatePushMessage(message), Uri.parse("xiaokebao.ys://xkb.app/msgs/" + message.getUserName()), MainContainerActivity.class,
                            0);
                }

                break;
            default:
                break;
        }

    }

    public static String generatePushMessage(EMMessage message) {

        try {
            // Prefers a push title stored in the message's em_apns_ext attribute; if the attribute
            // or its key is missing, the exception is printed and the body-based fallback below is
            // used.
            return message.getJSONObjectAttribute("em_apns_ext").getString("em_push_title");
        } catch (EaseMobException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fallback text depends on the body type: text messages show their own content, images and
        // voice get fixed phrases, and anything else gets a generic "you received a message".
        return message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage() :
                message.getBody() instanceof ImageMessageBody ? "你收到了一张图片" :
                        message.getBody() instanceof VoiceMessageBody ? "你收到了一条语音" : "你收到了一条消息";
    }

    public static boolean isScreenOn() {
        return ((PowerManager) MyApplication.instance.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }


}
