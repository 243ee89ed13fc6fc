package cn.jpush.android.api;

/**
 * Stand-in for JPush (not served by any registry here; needs the push server): a custom (in-app)
 * message, built by JPushMessageReceiver from a broadcast.
 */
public class CustomMessage {
    public String title;
    public String message;
    public String extra;
}
