package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for JPush (not served by any registry here; needs the push server): the SDK's service
 * base class, empty here (the app subclasses it as jpush.PushService).
 */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
