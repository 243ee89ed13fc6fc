package cn.jpush.android.api;

/**
 * Stand-in for JPush (not served by any registry here; needs the push server): a notification,
 * built by JPushMessageReceiver from a broadcast; notificationExtras is a JSON object string.
 */
public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
