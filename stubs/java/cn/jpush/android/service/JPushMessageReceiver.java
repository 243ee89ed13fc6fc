/*
 * Dispatches on the kind extra alone; a broadcast with any other kind, or none, reaches no
 * callback.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Stand-in for JPush (not served by any registry here; needs the push server): turns the broadcast
 * a push brings into the callbacks. A push is sent with sendBroadcast of
 * <pre>
 * new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(packageName)
 *     .putExtra("cn.jpush.android.KIND", "arrived" | "opened" | "message")
 *     .putExtra("cn.jpush.android.TITLE", title)
 *     .putExtra("cn.jpush.android.MESSAGE", content)
 *     .putExtra("cn.jpush.android.EXTRA", extrasJson)   // default "{}"
 * </pre>
 * "arrived"/"opened": onNotifyMessageArrived/onNotifyMessageOpened with a NotificationMessage
 * (notificationTitle, notificationContent, notificationExtras); "message": onMessage with a
 * CustomMessage (title, message, extra). Kind "alias" (ALIAS, SEQUENCE extras) is JPushInterface's
 * answer: onAliasOperatorResult.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String KIND = "cn.jpush.android.KIND";
    public static final String TITLE = "cn.jpush.android.TITLE";
    public static final String MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA = "cn.jpush.android.EXTRA";
    public static final String ALIAS = "cn.jpush.android.ALIAS";
    public static final String SEQUENCE = "cn.jpush.android.SEQUENCE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(KIND);
        String extra = intent.hasExtra(EXTRA) ? intent.getStringExtra(EXTRA) : "{}";
        if ("alias".equals(kind)) {
            // In this stub, every alias answer carries error code 0, unlike the SDK, which reports
            // a non-zero code when the operation fails.
            onAliasOperatorResult(context, new JPushMessage(intent.getStringExtra(ALIAS), 0, intent.getIntExtra(SEQUENCE, 0)));
        } else if ("message".equals(kind)) {
            CustomMessage message = new CustomMessage();
            message.title = intent.getStringExtra(TITLE);
            message.message = intent.getStringExtra(MESSAGE);
            message.extra = extra;
            onMessage(context, message);
        } else if ("arrived".equals(kind) || "opened".equals(kind)) {
            NotificationMessage message = new NotificationMessage();
            message.notificationTitle = intent.getStringExtra(TITLE);
            message.notificationContent = intent.getStringExtra(MESSAGE);
            message.notificationExtras = extra;
            if ("arrived".equals(kind)) {
                onNotifyMessageArrived(context, message);
            } else {
                onNotifyMessageOpened(context, message);
            }
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
    }

    /**
     * This stub never calls this method, or onConnected, unlike the SDK, which reports the
     * registration id and connection changes through them.
     */
    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean connected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
