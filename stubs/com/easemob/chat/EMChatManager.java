// Stand-in for the EaseMob chat SDK (not served by any registry): a small in-process chat store.
// One static store for the whole process holds every user's conversations, so a message sent by one user
// is in the receiver's conversation when the receiver signs in. Listeners are called on the calling thread.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager {
    private static final int ERROR_GENERAL = -1;
    private static final int ERROR_NOT_LOGGED_IN = -1001;

    private static final EMChatManager instance = new EMChatManager();

    // owner user -> (other user -> conversation)
    private static final Map<String, Map<String, EMConversation>> store =
            new HashMap<String, Map<String, EMConversation>>();

    private final Map<EMEventListener, Set<EMNotifierEvent.Event>> listeners =
            new LinkedHashMap<EMEventListener, Set<EMNotifierEvent.Event>>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    // Any non-empty user and password sign in.
    public void login(String user, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            if (callback != null) {
                callback.onError(ERROR_GENERAL, "user name or password is empty");
            }
            return;
        }
        synchronized (this) {
            currentUser = user;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized void logout() {
        currentUser = null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized boolean updateCurrentUserNick(String nick) {
        return currentUser != null;
    }

    // Conversations live in memory; nothing to load.
    public void loadAllConversations() {
    }


    // The listener gets only the events given (registering again replaces them).
    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        if (listener == null) {
            return;
        }
        Set<EMNotifierEvent.Event> set = EnumSet.noneOf(EMNotifierEvent.Event.class);
        if (events != null) {
            set.addAll(Arrays.asList(events));
        }
        listeners.put(listener, set);
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    // The signed-in user's conversation with username (created empty if new; a detached empty one when
    // nobody is signed in).
    public synchronized EMConversation getConversation(String username) {
        if (currentUser == null) {
            return new EMConversation(username);
        }
        return conversation(currentUser, username);
    }

    // The signed-in user's conversations that hold messages, keyed by the other user.
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> result = new LinkedHashMap<String, EMConversation>();
        Map<String, EMConversation> mine = currentUser == null ? null : store.get(currentUser);
        if (mine != null) {
            for (Map.Entry<String, EMConversation> e : mine.entrySet()) {
                if (e.getValue().getMsgCount() > 0) {
                    result.put(e.getKey(), e.getValue());
                }
            }
        }
        return result;
    }


    // Stores the message in the conversation of its sender (setFrom, by default the signed-in user) and of its
    // receiver (setReceipt). Listeners get EventNewMessage when the receiver is the signed-in user.
    public void sendMessage(EMMessage message, EMCallBack callback) {
        String error = null;
        EMMessage received = null;
        List<EMEventListener> toNotify = new ArrayList<EMEventListener>();
        synchronized (this) {
            if (currentUser == null) {
                error = "not logged in";
            } else if (message == null || message.body == null || TextUtils.isEmpty(message.to)) {
                error = "message has no body or no receiver";
            } else {
                if (TextUtils.isEmpty(message.from)) {
                    message.from = currentUser;
                }
                message.direct = EMMessage.Direct.SEND;
                boolean isNew = conversation(message.from, message.to).store(message);
                if (!message.from.equals(message.to)) {
                    received = message.copyForReceiver();
                    isNew = conversation(message.to, message.from).store(received);
                }
                if (isNew && received != null && message.to.equals(currentUser)) {
                    for (Map.Entry<EMEventListener, Set<EMNotifierEvent.Event>> e : listeners.entrySet()) {
                        if (e.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
                            toNotify.add(e.getKey());
                        }
                    }
                }
            }
        }
        if (error != null) {
            if (callback != null) {
                callback.onError(error.startsWith("not") ? ERROR_NOT_LOGGED_IN : ERROR_GENERAL, error);
            }
            return;
        }
        for (EMEventListener listener : toNotify) {
            listener.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, received));
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static EMConversation conversation(String owner, String other) {
        Map<String, EMConversation> conversations = store.get(owner);
        if (conversations == null) {
            conversations = new LinkedHashMap<String, EMConversation>();
            store.put(owner, conversations);
        }
        EMConversation c = conversations.get(other);
        if (c == null) {
            c = new EMConversation(other);
            conversations.put(other, c);
        }
        return c;
    }
}
