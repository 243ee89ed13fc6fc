package cn.selbelor.hongtaiyang.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Random;
import java.util.UUID;

/**
 * Context-free forms of MyUtils helpers (the application context is used), plus the path and
 * name helpers of the OSS upload.
 */
public class WUtils extends MyUtils {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static int dp2px(int dp) {
        return dip2px(getContext(), dp);
    }

    public static int getScreenWidth(Context context) {
        return getWindowWidth(context);
    }

    /**
     * A content:// uri gives the file path the media store holds for it; any other text is taken
     * to be a path already and comes back as given.
     */
    public static String getRealPathFromUri(String uri) {
        if (!uri.startsWith("content://")) {
            return uri;
        }
        String path = uri;
        Cursor cursor = getContext().getContentResolver().query(Uri.parse(uri),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * length letters and digits, picked at random.
     */
    public static String getRandomStr(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * A random UUID without its dashes (32 hex digits).
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
