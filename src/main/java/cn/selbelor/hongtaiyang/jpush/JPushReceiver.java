/*
 * Receives JPush SDK callbacks. When a notification is opened, its nested extra JSON picks the
 * route: if MainActivity is set, an EventBus MessageEvent is posted, otherwise SplashActivity is
 * launched with the flag and id. When a notification arrives, known flags play a raw-resource
 * sound through one static MediaPlayer. Flag 20 can also open an add-clock dialog on the latest
 * tracked activity. Custom messages, button clicks, registration, connection and command callbacks
 * are only logged.
 */
package cn.selbelor.hongtaiyang.jpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.SplashActivity;
import cn.selbelor.hongtaiyang.activity.order.ServiceOrderDetailActivity;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends JPushMessageReceiver {
    private static final String TAG = "TAG";
    /**
     * One player shared by all receiver instances, reset before every sound.
     */
    private static MediaPlayer mp = new MediaPlayer();


    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] " + customMessage.extra);
        MyUtils.log("onmessage::::" + customMessage.title);
        MyUtils.log("onmessage::::" + customMessage.message);
        MyUtils.log("onmessage::::" + customMessage.extra);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageOpened] " + notificationMessage);
        MyUtils.log("onNotifyMessageOpened::::" + notificationMessage.notificationTitle);
        MyUtils.log("onNotifyMessageOpened::::" + notificationMessage.notificationContent);
        MyUtils.log("onNotifyMessageOpened::::" + notificationMessage.notificationExtras);
        Log.d(TAG, "[JPushReceiver] 用户点击打开了通知");

        try {
            // notificationExtras must be JSON with a string field "extra" that is itself JSON. A
            // missing field or bad text throws JSONException, which the catch below prints and
            // otherwise ignores.
            JSONObject ob = new JSONObject(notificationMessage.notificationExtras);
            String extra = ob.getString("extra");

            JSONObject extraOb = new JSONObject(extra);
            // optInt yields 0 when flag is absent and optString yields an empty string, so a
            // payload without a flag matches no branch and nothing happens.
            int type = extraOb.optInt("flag");
            String id = extraOb.optString("value");
            if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 10 || type == 20) {
                // Flag 10 is folded into 5 before routing, so flags 5 and 10 produce the same
                // event code and launch type.
                if (type == 10) {
                    type = 5;
                }
                // A non-null static MainActivity.activity selects an in-process event, and null
                // selects starting SplashActivity. The event code is 20 plus the type: flag 3
                // posts 23, flag 10 posts 25, and flag 20 posts 40.
                if (MainActivity.activity != null) {
                    EventBus.getDefault().post(new MessageEvent(20 + type, id));
                } else {
                    Intent intent = new Intent(context, SplashActivity.class);
                    // NEW_TASK is required because the receiver's context is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type", type);
                    intent.putExtra("id", id);
                    context.startActivity(intent);
                }
            } else if (type == 30) {
                if (MainActivity.activity != null) {
                    // Flag 30 posts event 50 carrying the id, but the launch path below passes an
                    // empty id.
                    EventBus.getDefault().post(new MessageEvent(20 + type, id));
                } else {
                    Intent intent = new Intent(context, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type", type);
                    intent.putExtra("id", "");
                    context.startActivity(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle nBundle = intent.getExtras();
        // Reads the extra attached to the clicked notification button; without it the click is
        // logged and ignored.
        String nActionExtra = nBundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        if (nActionExtra == null) {
            Log.e(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }

        // Three extra values are recognised, and each only logs; any other value is logged as
        // undefined.
        if (nActionExtra.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    /**
     * Renders each bundle key on its own line for logging. NOTIFICATION_ID is read as an int,
     * CONNECTION_CHANGE as a boolean, EXTRA is expanded one JSON entry per line, and any other key
     * is read as a string. For example, EXTRA {"a":"1"} yields "\nkey:cn.jpush.android.EXTRA,
     * value: [a - 1]".
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA is logged and skipped; JSON that fails to parse adds no lines for
                // that key.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    private boolean isEmpty(String str) {
        if (str == null) {
            return true;
        }
        if (str.length() == 0) {
            return true;
        }
        if (str.trim().length() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageArrived] " + notificationMessage);
        try {
            JSONObject ob = new JSONObject(notificationMessage.notificationExtras);
            String extra = ob.getString("extra");

            JSONObject extraOb = new JSONObject(extra);
            int type = extraOb.optInt("flag");
            String id = extraOb.optString("value");
            // Flags 1 to 5 and 10 play the message sound and post event 9 with the id; flag 20 is
            // left out here and handled below.
            if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 10) {
                MyUtils.log("播放隐约。。。。。。");
                playSound(context, R.raw.msg);
                EventBus.getDefault().post(new MessageEvent(9, id));
            }
            // Flag 30 only plays the message sound and posts no event.
            if (type == 30) {
                playSound(context, R.raw.msg);
            }
            // Flag 20 plays the clock sound and shows the add-clock dialog on the top activity
            // if there is one, unless a ServiceOrderDetailActivity for the same id is already open.
            if (type == 20) {
                MyUtils.log("通知：服务时间快到了--用户端" + extra);
                boolean isShow = false;
                List<Activity> list_activities = MyApplication.mApplication.list_activities;
                // A match needs both the activity type and an equal id, so a detail screen open
                // for a different id does not suppress the alert.
                for (int i = 0; i < list_activities.size(); i++) {
                    if (list_activities.get(i) instanceof ServiceOrderDetailActivity && ((ServiceOrderDetailActivity) list_activities.get(i)).id.equals(id)) {
                        isShow = true;
                        break;
                    }
                }
                if (!isShow) {
                    playSound(context, R.raw.clock3);
                    // The last entry in the list is cast to BaseActivity, so it must extend that
                    // class. With an empty list the sound still plays but no dialog is shown.
                    if (!list_activities.isEmpty()) {
                        ((BaseActivity) list_activities.get(list_activities.size() - 1)).showAddClockDialog(id);
                    }
                }
                return;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void playSound(Context context, int rid) {
        try {
            // Resetting first returns the shared player to idle whatever its state, so a new sound
            // cuts off any sound still playing.
            mp.reset();
            AssetFileDescriptor file = context.getResources()
                    .openRawResourceFd(rid);
            mp.setDataSource(file.getFileDescriptor(),
                    file.getStartOffset(), file.getLength());
            // Ring stream, so ringer volume governs these sounds; it has to be set before prepare
            // for MediaPlayer to apply it.
            mp.setAudioStreamType(AudioManager.STREAM_RING);
            file.close();
            // Prepares synchronously on the calling thread. Any exception from opening the
            // resource onward is printed, and the sound is skipped.
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + notificationMessage);
    }

    @Override
    public void onRegister(Context context, String s) {
        Log.e(TAG, "[onRegister] " + s);
    }


    @Override
    public void onConnected(Context context, boolean b) {
        Log.e(TAG, "[onConnected] " + b);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }


    /**
     * The tag, check-tag and mobile-number callbacks only defer to the superclass.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        MyUtils.log("getAlias:::" + jPushMessage.getAlias());
        MyUtils.log("getErrorCode:::" + jPushMessage.getErrorCode());
        MyUtils.log("getSequence:::" + jPushMessage.getSequence());
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }
}
