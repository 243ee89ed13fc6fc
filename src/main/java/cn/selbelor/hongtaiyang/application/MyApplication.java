package cn.selbelor.hongtaiyang.application;

import android.content.Context;
import android.text.TextUtils;

import com.yanzhenjie.nohttp.NoHttp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseApplication;
import io.rong.imkit.RongIM;

/**
 * The application: BaseApplication's activity list and handler, plus the current location and
 * region that the screens share. The SDKs that need the user's consent start once the protocol
 * dialog is agreed to (SplashActivity posts "agree"), or at launch when it was agreed before.
 */
public class MyApplication extends BaseApplication {
    public static Context mInstance;
    /** Shenzhen centre until a location fix arrives. */
    public static double latitude = 22.543537;
    public static double longitude = 114.057964;
    public static String province = "";
    public static String city = "";
    public static String area = "";
    public static String uId = "0";

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        NoHttp.initialize(this);
        EventBus.getDefault().register(this);
        if (!TextUtils.isEmpty(getSharedPreferences("notice_protocol", MODE_PRIVATE).getString("notice_protocol", ""))) {
            initSdk();
        }
    }

    @Subscribe
    public void onAgree(String event) {
        if ("agree".equals(event)) {
            initSdk();
        }
    }

    private void initSdk() {
        JPushInterface.init(this);
        RongIM.init(this);
        // An arriving chat message makes MainActivity recount the unread chats for its badge.
        RongIM.setOnReceiveMessageListener((message, left) -> {
            EventBus.getDefault().post(new MessageEvent(30));
            return false;
        });
    }
}
