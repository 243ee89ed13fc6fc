package me.leolin.shortcutbadger.utils;

import android.content.Context;

/**
 * Stand-in for the ShortcutBadger demo helper (not in the served ShortcutBadger): there is no
 * launcher badge here, so it only keeps the count it was given.
 */
public class DemoUtils {
    private static int sCount;

    public static void show(Context context, int count) {
        sCount = count;
    }

    public static void remove(Context context) {
        sCount = 0;
    }
}
