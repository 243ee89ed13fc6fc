package cn.jpush.android.api;

/**
 * Stand-in for JPush (not served by any registry here; needs the push server): a command result;
 * the app only logs it and the stand-in sends none.
 */
public class CmdMessage {
}
