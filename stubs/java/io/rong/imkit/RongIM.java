package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for RongCloud IMKit (not served by any registry here; needs the RongCloud server and
 * native code): a chat service on this device only. connect accepts any non-empty token (the token
 * is the user id), conversations live in memory (MessageStore), and the kit's fragments show them.
 * Callbacks come on the main thread, later, as the SDK's do.
 */
public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    /** The connected user (the token given to connect), null when not connected. */
    static String userId;
    static UserInfoProvider userInfoProvider;
    static final Map<String, UserInfo> users = Collections.synchronizedMap(new HashMap<String, UserInfo>());
    private static RongIMClient.ConnectionStatusListener statusListener;
    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private UserInfo currentUserInfo;
    private boolean messageAttachedUserInfo;

    public static void init(Context context) {
        // a new process: nothing connected, nothing kept
        userId = null;
        userInfoProvider = null;
        statusListener = null;
        receiveListener = null;
        users.clear();
        MessageStore.clear();
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                    return;
                }
                userId = token;
                status(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
                callback.onSuccess(token);
                MessageStore.changed();
            }
        });
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** An incoming message reaches the connected user: the receive listener hears of it. */
    static void received(final MessageStore.Message message) {
        final RongIMClient.OnReceiveMessageListener listener = receiveListener;
        if (listener != null && userId != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceived(message, 0);
                }
            });
        }
    }

    /** The provider is asked off the main thread for users not in the cache; answers are cached. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public void getUnreadCount(final Conversation.ConversationType[] types, final RongIMClient.ResultCallback<Integer> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    callback.onError(RongIMClient.ErrorCode.IPC_DISCONNECT);
                } else {
                    callback.onSuccess(MessageStore.unread(types));
                }
            }
        });
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        refreshUserInfoCache(userInfo);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
        MessageStore.changed();
    }

    public void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    public void logout() {
        userId = null;
        post(new Runnable() {
            @Override
            public void run() {
                status(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            }
        });
        MessageStore.changed();
    }

    /** Opens rong://<package>/conversation/<type>?targetId=..&title=.. (the app's ConversationActivity). */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void status(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }
}
