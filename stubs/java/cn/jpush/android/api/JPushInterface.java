package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * Stand-in for JPush (not served by any registry here; needs the push server): there is no push
 * server, so init only accepts the context, and an alias set or deleted is answered at once (error
 * code 0) by a broadcast to the app's JPushMessageReceiver (kind "alias", see there), as the SDK
 * answers through onAliasOperatorResult.
 */
public class JPushInterface {
    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.sendBroadcast(new Intent(JPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(JPushMessageReceiver.KIND, "alias")
                .putExtra(JPushMessageReceiver.ALIAS, alias)
                .putExtra(JPushMessageReceiver.SEQUENCE, sequence));
    }

    public static void deleteAlias(Context context, int sequence) {
        setAlias(context, sequence, null);
    }
}
