package cn.selbelor.hongtaiyang.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.order.ServiceOrderDetailActivity;
import cn.selbelor.hongtaiyang.activity.service.OrderOrderActivity;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.domain.OrderItem;
import cn.selbelor.hongtaiyang.fragment.Fragment1;
import cn.selbelor.hongtaiyang.fragment.Fragment2;
import cn.selbelor.hongtaiyang.fragment.Fragment3;
import cn.selbelor.hongtaiyang.fragment.Fragment4;
import cn.selbelor.hongtaiyang.fragment.Fragment5;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;
import cn.selbelor.hongtaiyang.utils.verison.VersionUpdateDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.utils.DemoUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_tab1, ll_tab2, ll_tab3, ll_tab4, ll_tab5;
    private ImageView iv_tab1, iv_tab2, iv_tab3, iv_tab4, iv_tab5;
    private TextView tv1, tv2, tv3, tv4, tv5, tv_oval_count3;
    private Fragment1 fragmentFirst;
    private Fragment2 fragmentSecond;
    public Fragment3 fragmentThird;
    public Fragment4 fragmentForth;
    private Fragment5 fragmentFifth;


    private FragmentManager fm = getSupportFragmentManager();
    public int which = 0;
    private int selectTextColor = Color.parseColor("#F37600");

    /**
     * Set in onCreateThisActivity and cleared in onDestroy, so other code must check it for null.
     */
    public static MainActivity activity;
    private boolean isFous;
    public boolean isLoginChat;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_main);
        activity = this;
        getHuaweiVerify();
        tv_oval_count3 = (TextView) findViewById(R.id.tv_oval_count4);
        setPos();
        // commit writes synchronously, so the marker is stored before anything else reads it.
        getSharedPreferences("FIRSTOPEN_KEY_SP2", Context.MODE_PRIVATE).edit().putString("isfist", "123").commit();
        EventBus.getDefault().register(this);
        // The push alias is set only when a user_id is stored.
        if (!TextUtils.isEmpty(SpUtils.getString(mActivity, "user_id", "")))
            JPushInterface.setAlias(mActivity, 0, SpUtils.getString(mActivity, "user_id", ""));
        // The status listener is registered before connecting, so a kick by another device is
        // caught even during the first connect.
        RongIM.setConnectionStatusListener(new MyConnectionStatusListener());
        if (!TextUtils.isEmpty(SpUtils.getString(mActivity, "rong_token", "")))
            connectRongIM();
        if (!TextUtils.isEmpty(SpUtils.getString(mActivity, "access_token", ""))) {
            checkDown();
        }
        openConsoleForSales();
        initLocation();
    }

    /**
     * SALES users get ServiceMainActivity started on top; this activity stays underneath. Also on
     * a new intent: a login starts this singleTask activity, which may be running already.
     */
    private void openConsoleForSales() {
        if (SpUtils.getString(mActivity, "userType", "").equals("SALES")) {
            startActivity(new Intent(mActivity, ServiceMainActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        intent.getIntExtra("ok", 0);
        openConsoleForSales();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Event types: 0 after login, 100 stops the countdown, 30 refreshes the unread count, 9
        // reloads orders, 91 means the login expired, 15 reloads the first tab.
        if (event.type == 0) {
            checkDown();
            connectRongIM();
            if (fragmentForth != null) {
                fragmentForth.resetConversationList();
            }
        } else if (event.type == 100) {
            stopDown();
        } else if (event.type == 30) {
            getNoReadCount();
        } else if (event.type == 9) {
            checkDown();
            // The unpaid count is refreshed only when tab 4 is showing and its fragment exists.
            boolean b = which == 4 & fragmentFifth != null;
            if (b) {
                fragmentFifth.getUnPayCount();
            }
        } else if (event.type == 91) {
            MyUtils.showToast(mActivity, "登录失效，请重新登录", 17);
            // Logs out with false, unlike the kicked-offline path, which passes true.
            logout(false);
        } else if (event.type == 15) {
            if (fragmentFirst != null) {
                fragmentFirst.initData();
            }
        }

        // Event types 21 to 25 all open the order detail for event.content.
        if (event.type >= 21 && event.type <= 25) {
            startActivity(new Intent(mActivity, ServiceOrderDetailActivity.class).putExtra("id", event.content));
        }
        // Type 40 opens the same detail with show set, which asks about adding time.
        if (event.type == 40) {
            startActivity(new Intent(mActivity, ServiceOrderDetailActivity.class).putExtra("id", event.content)
                    .putExtra("show", true));
        }
        if (event.type == 50) {
            // Type 50 finishes every other tracked activity so this one is on top, then opens tab
            // 3 at sub-page 1.
            for (int i = 0; i < MyApplication.mApplication.list_activities.size(); i++) {
                if (MyApplication.mApplication.list_activities.get(i) != this) {
                    MyApplication.mApplication.list_activities.get(i).finish();
                }
            }
            toOrtherFragment(3, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is refreshed on every return to this screen.
        getNoReadCount();
    }

    private void getHuaweiVerify() {
        Request<String> request = NoHttp.createStringRequest(Api.HUAWEIVerify, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                MyUtils.log("获取上架状态" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Code 100 means success in every response handled here. Other codes show the
                    // server message.
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        SpUtils.putData(mActivity, "华为应用市场审核状态", data.optString("parValue"));
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Without an access token the badge is cleared and RongIM isn't asked. Otherwise only group
     * and private conversations are counted.
     */
    private void getNoReadCount() {
        if (TextUtils.isEmpty(SpUtils.getString(mActivity, "access_token", ""))) {
            setRedRound4(0);
            return;
        }
        RongIM.getInstance().getUnreadCount(new Conversation.ConversationType[]{Conversation.ConversationType.GROUP, Conversation.ConversationType.PRIVATE}, new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                setRedRound4(integer);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On error the badge is cleared rather than left at its old value.
                setRedRound4(0);
            }
        });
    }

    private void setPos() {

        ViewTreeObserver vto = tv_oval_count3.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the margin is applied once, after the
                // first layout pass.
                tv_oval_count3.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_oval_count3.getLayoutParams();
                // The margin is one eighteenth of the window width. A 1080 px wide window gives 60
                // px.
                layoutParams.rightMargin = MyUtils.getWindowWidth(MainActivity.this) / 18;
                tv_oval_count3.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Values below 1 clear the badge. Values above 99 show "99+": 150 shows "99+" and 7 shows "7".
     * The launcher badge from DemoUtils is set or removed in step with the red dot.
     */
    public void setRedRound4(int code) {
        if (code < 1)
            code = 0;
        if (code != 0) {//有未读的消息
            DemoUtils.show(mActivity, code);
            tv_oval_count3.setVisibility(View.VISIBLE);
            if (code > 99)
                tv_oval_count3.setText("99+");
            else
                tv_oval_count3.setText(code + "");
        } else {
            DemoUtils.remove(mActivity);
            tv_oval_count3.setVisibility(View.GONE);
        }
    }

    private void getUp() {
        Request<String> request = NoHttp.createStringRequest(Api.get_version, RequestMethod.POST);
        request.add("verCode", "androidUser");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String url = data.optString("verUrl");
                        String content = data.optString("verContent");
                        String versionStr = data.optString("verNum");
                        boolean forceUpdate = data.optString("forceUpdate").equals("1");
                        // A relative verUrl is made absolute by prefixing Api.IP.
                        if (!url.startsWith("http")) {
                            url = Api.IP + url;
                        }
                        // These are kept in fields because the dialog may only open later, from
                        // onRequestPermissionsResult, after the storage permissions are granted.
                        updateContent = content;
                        updatePath = url;
                        MainActivity.this.forceUpdate = forceUpdate;
                        // Compares the installed version code with verNum parsed as a float. For
                        // example, local 12 against "13" prompts an update. If verNum doesn't
                        // parse, the catch below swallows the error and no dialog appears.
                        if (MyUtils.getVersionCode(mActivity) < Float.parseFloat(versionStr))
                            checkPermission(content, url, forceUpdate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    private String updateContent;
    private String updatePath;
    private boolean forceUpdate;

    private void checkPermission(String content, String path, boolean forceUpdate) {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new VersionUpdateDialog(mActivity, content, path, forceUpdate).showDialog();

        } else {
            // Request code 12 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(mActivity, permissionList2, 12);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        switch (requestCode) {
            case 12: {
                // Shows the dialog when the result array has as many entries as permissionList2.
                if (grantResults.length == permissionList2.length && allGranted(grantResults)) {
                    new VersionUpdateDialog(mActivity, updateContent, updatePath, forceUpdate).showDialog();
                }
                break;
            }
            default:
                break;
        }
    }


    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void initViews() {
        ll_tab1 = (LinearLayout) findViewById(R.id.ll_tab1);
        ll_tab2 = (LinearLayout) findViewById(R.id.ll_tab2);
        ll_tab3 = (LinearLayout) findViewById(R.id.ll_tab3);
        ll_tab4 = (LinearLayout) findViewById(R.id.ll_tab4);
        ll_tab5 = (LinearLayout) findViewById(R.id.ll_tab5);

        iv_tab1 = (ImageView) findViewById(R.id.iv_tab1);
        iv_tab2 = (ImageView) findViewById(R.id.iv_tab2);
        iv_tab3 = (ImageView) findViewById(R.id.iv_tab3);
        iv_tab4 = (ImageView) findViewById(R.id.iv_tab4);
        iv_tab5 = (ImageView) findViewById(R.id.iv_tab5);

        tv1 = (TextView) findViewById(R.id.tv_tab1);
        tv2 = (TextView) findViewById(R.id.tv_tab2);
        tv3 = (TextView) findViewById(R.id.tv_tab3);
        tv4 = (TextView) findViewById(R.id.tv_tab4);
        tv5 = (TextView) findViewById(R.id.tv_tab5);

        ll_tab1.setOnClickListener(this);
        ll_tab2.setOnClickListener(this);
        ll_tab3.setOnClickListener(this);
        ll_tab4.setOnClickListener(this);
        ll_tab5.setOnClickListener(this);

        // A positive "type" extra opens that tab directly. fragmentForth is only called when it
        // exists, since setTabSelection only creates it when type is 3.
        int currentItem = getIntent().getIntExtra("type", 0);
        if (currentItem > 0) {
            which = currentItem;
            setTabSelection(currentItem, 0);
            if (fragmentForth != null) {
                fragmentForth.selectIndex(1);
            }
        } else {
            setTabSelection(0, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void unselect_img() {
        iv_tab1.setImageResource(R.mipmap.main_c1);
        iv_tab2.setImageResource(R.mipmap.main_c2);
        iv_tab3.setImageResource(R.mipmap.main_c3);
        iv_tab4.setImageResource(R.mipmap.main_c4);
        iv_tab5.setImageResource(R.mipmap.main_c5);

        tv1.setTextColor(ContextCompat.getColor(mActivity, R.color.tabunSelect));
        tv2.setTextColor(ContextCompat.getColor(mActivity, R.color.tabunSelect));
        tv3.setTextColor(ContextCompat.getColor(mActivity, R.color.tabunSelect));
        tv4.setTextColor(ContextCompat.getColor(mActivity, R.color.tabunSelect));
        tv5.setTextColor(ContextCompat.getColor(mActivity, R.color.tabunSelect));
    }

    @Override
    public void initData() {

        String id = getIntent().getStringExtra("id");
        // An "id" extra opens that order's detail right after start-up.
        if (!TextUtils.isEmpty(id)) {
            startActivity(new Intent(mActivity, ServiceOrderDetailActivity.class).putExtra("id", id));
        }

        // Offers to open settings only when notifications are turned off. what == 1 is the confirm
        // choice.
        if (!NotificationManagerCompat.from(mActivity).areNotificationsEnabled()) {
            new Sure2DeleteDialog(mActivity, "您尚未允许通知栏消息，是否去设置开启？", new DialogCallback() {
                @Override
                public void onCallBack(int what, Object... e) {
                    if (what == 1) {
                        // 跳转到系统设置页，让用户打开App通知权限
                        if (Build.VERSION.SDK_INT < 21) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        } else if (Build.VERSION.SDK_INT >= 21) {
                            Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }
                    }
                }

            }).showDialog();

        }
        getUp();
    }


    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragments(transaction);
        switch (v.getId()) {
            case R.id.ll_tab1:
                // Tapping the tab that is already selected does nothing, so its fragment isn't
                // refreshed again.
                if (which == 0) {
                    return;
                }
                which = 0;
                setTabSelection(0, 0);
                break;
            case R.id.ll_tab2:
                // Tabs 2 and 4 stop here when checkLogin() returns false.
                if (!checkLogin())
                    return;
                if (which == 1) {
                    return;
                }
                which = 1;
                setTabSelection(1, 0);
                break;
            case R.id.ll_tab3:
                if (which == 2) {
                    return;
                }
                which = 2;
                setTabSelection(2, 0);
                break;
            case R.id.ll_tab4:
                if (!checkLogin())
                    return;
                if (which == 3) {
                    return;
                }
                which = 3;
                setTabSelection(3, 0);
                break;
            case R.id.ll_tab5:
                if (which == 4) {
                    return;
                }
                which = 4;
                setTabSelection(4, 0);
                break;
        }
    }

    /**
     * 隐藏Fragment
     *
     * @param transaction fragment管理器
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fragmentFirst != null) {
            transaction.hide(fragmentFirst);
        }
        if (fragmentThird != null) {
            transaction.hide(fragmentThird);
        }
        if (fragmentSecond != null) {
            transaction.hide(fragmentSecond);
        }
        if (fragmentForth != null) {
            transaction.hide(fragmentForth);
        }
        if (fragmentFifth != null) {
            transaction.hide(fragmentFifth);
        }

    }

    /**
     * On the first visit to a tab its fragment is added to ll_container. Later visits show it
     * again and call its refresh method. This method doesn't update which; callers set it so the
     * same-tab check in onClick stays correct.
     */
    public void setTabSelection(int index, int f3Index) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 隐藏所有的fragment避免重复
        hideFragments(transaction);
        unselect_img();
        switch (index) {

            case 0:
                if (fragmentFirst == null) {
                    fragmentFirst = new Fragment1();
                    transaction.add(R.id.ll_container, fragmentFirst);
                } else {
                    transaction.show(fragmentFirst);
                }
                iv_tab1.setImageResource(R.mipmap.main_s1);
                tv1.setTextColor(selectTextColor);
                break;

            case 1:
                if (fragmentSecond == null) {
                    fragmentSecond = new Fragment2();
                    transaction.add(R.id.ll_container, fragmentSecond);
                } else {
                    transaction.show(fragmentSecond);
                    fragmentSecond.initData();
                }
                iv_tab2.setImageResource(R.mipmap.main_s2);
                tv2.setTextColor(selectTextColor);
                break;
            case 2:
                if (fragmentThird == null) {
                    fragmentThird = new Fragment3();
                    transaction.add(R.id.ll_container, fragmentThird);
                } else {
                    transaction.show(fragmentThird);
                    fragmentThird.getUserInfo();
                }
                iv_tab3.setImageResource(R.mipmap.main_s3);
                tv3.setTextColor(selectTextColor);
                break;
            case 3:
                if (fragmentForth == null) {
                    fragmentForth = new Fragment4();
                    // f3Index is set before add or initData, so the fragment reads the requested
                    // sub-page.
                    fragmentForth.f3Index = f3Index;
                    transaction.add(R.id.ll_container, fragmentForth);
                } else {
                    transaction.show(fragmentForth);
                    fragmentForth.f3Index = f3Index;
                    fragmentForth.initData();
                }
                iv_tab4.setImageResource(R.mipmap.main_s4);
                tv4.setTextColor(selectTextColor);
                break;
            case 4:
                if (fragmentFifth == null) {
                    fragmentFifth = new Fragment5();
                    transaction.add(R.id.ll_container, fragmentFifth);
                } else {
                    transaction.show(fragmentFifth);
                    fragmentFifth.initData();
                }
                iv_tab5.setImageResource(R.mipmap.main_s5);
                tv5.setTextColor(selectTextColor);
                break;
        }
        // commitAllowingStateLoss lets event callbacks switch tabs even after the state has been
        // saved, without throwing.
        transaction.commitAllowingStateLoss();
    }

    long waitTime = 2000;
    long touchTime = 0;

    @Override
    // 响应返回键，两次按下间隔小于waitTime时退出
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            // Two back presses less than 2000 ms apart finish the activity. For example, a second
            // press 1500 ms later exits, while one 2500 ms later only shows the toast again.
            if ((currentTime - touchTime) >= waitTime) {
                MyUtils.showToast(mActivity, "再按一次，退出程序");
                touchTime = currentTime;
            } else {
                finish();
            }
            // The back key is always consumed here, so super never sees it.
            return true;
        }


        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to fragmentThird, since it starts activities through this
        // host.
        if (fragmentThird != null) {
            fragmentThird.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets which before selecting, so onClick's same-tab check matches the tab shown.
     */
    public void toOrtherFragment(int index, int f3Index) {
        which = index;
        setTabSelection(which, f3Index);
    }

    public void toOrtherFragment(int index) {
        which = index;
        setTabSelection(which, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared first, so nothing reaches this activity during teardown.
        activity = null;
        super.onDestroy();
        // Unregistering stops events from arriving after destruction.
        EventBus.getDefault().unregister(this);
        mp.release();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    private void connectRongIM() {
        MyUtils.log("登录：" + SpUtils.getString(mActivity, "rong_token", ""));
        RongIM.connect(SpUtils.getString(mActivity, "rong_token", ""), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                MyUtils.log("登录成功=" + s);
                RongIM.getInstance().setCurrentUserInfo(new UserInfo(SpUtils.getString(mActivity, "user_id", ""),
                        SpUtils.getString(mActivity, "nickName", ""), Uri.parse(SpUtils.getString(mActivity, "ava", ""))));

                // RongIM calls this to resolve unknown user ids. It makes a blocking request, uses
                // only the first entry of data, and returns null when the response is empty or
                // can't be parsed.
                RongIM.setUserInfoProvider(userId -> {
                    Log.e("TAG", "用户::::::" + userId);
                    Request<String> request = NoHttp.createStringRequest(Api.rongGetUserInfo, RequestMethod.POST);
                    request.add("userIds", userId);
                    Response<String> response = NoHttp.startRequestSync(request);
                    UserInfo userInfo = null;
                    try {
                        JSONObject jsonObject = new JSONObject(response.get());
                        JSONArray dataArr = jsonObject.getJSONArray("data");
                        if (dataArr.length() > 0) {
                            JSONObject data = dataArr.getJSONObject(0);
                            userInfo = new UserInfo(userId, data.optString("nickName"), Uri.parse(data.optString("avatar")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return userInfo;
                }, true);
                // The unread count is fetched again once connected, since before that it may be
                // out of date.
                getNoReadCount();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onTokenIncorrect() {
                MyUtils.log("登录失败");
            }
        });
    }

    private class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {

        @Override
        public void onChanged(ConnectionStatus connectionStatus) {

            switch (connectionStatus) {
                case CONNECTED:// 连接成功。
                    MyUtils.log("连接成功。");
                    break;
                case DISCONNECTED:// 断开连接。
                    MyUtils.log("断开连接。");
                    break;
                case CONNECTING:// 连接中。
                    MyUtils.log("连接中。");
                    break;
                case NETWORK_UNAVAILABLE:// 网络不可用。
                    MyUtils.log("网络不可用。");
                    break;
                case KICKED_OFFLINE_BY_OTHER_CLIENT: // 用户账户在其他设备登录，本机会被踢掉线
                    // Being logged in on another device logs this one out.
                    logout(true);
                    MyUtils.log("在其他设备登录。");
                    break;
            }

        }
    }

    private void stopDown() {
        // While no is true, both stopDown and checkDown return without touching the handler or
        // sending the request.
        if (no)
            return;
        timeCounterHandler.removeMessages(0);
    }

    private void checkDown() {
        if (no)
            return;
        // Cancels the running countdown before refetching, so the ticks don't overlap with the new
        // data.
        timeCounterHandler.removeMessages(0);
        Request<String> request = NoHttp.createStringRequest(Api.countDown, RequestMethod.POST);
        request.add("userId", SpUtils.getString(mActivity, "user_id", ""));
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray arr = jsonObject.getJSONArray("data");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject data = arr.getJSONObject(i);
                            OrderItem item = new OrderItem();
                            int difSecond = data.optInt("difSecond");
                            String orderId = data.optString("orderId");
                            item.difSecond = difSecond;
                            item.orderId = orderId;
                            orderList.add(item);
                        }
                        // The handler is only started when the server returned at least one order.
                        if (orderList.size() > 0)
                            timeCounterHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }
        }, false);
    }

    /**
     * Filled by checkDown and read by timeCounterHandler, both on the main thread.
     */
    private List<OrderItem> orderList = new ArrayList<>();
    private boolean no = true;

    /**
     * Ticks once a second while orderList is non-empty, counting each order's difSecond down by
     * one. At exactly 300 it offers to add time; at exactly 0 it plays the alarm. Both checks use
     * equality, so an order that arrives with difSecond already below 300 never gets the prompt.
     * For example, an order at 302 prompts after 2 ticks and rings 300 ticks later.
     */
    private Handler timeCounterHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Drops any pending tick before queuing the next one, so only one tick is ever waiting
            // even if checkDown also posted one.
            timeCounterHandler.removeMessages(0);
            int size = orderList.size();
            if (size == 0)
                return;
            // The next tick is queued before the loop runs, so the countdown keeps going even if a
            // dialog or the sound fails.
            timeCounterHandler.sendEmptyMessageDelayed(0, 1000);
            for (int i = 0; i < size; i++) {
                final OrderItem orderItem = orderList.get(i);
                orderItem.difSecond--;
                if (orderItem.difSecond == 300) {
                    // The last entry of list_activities is taken as the screen on top, and the
                    // dialog is attached to it. This needs the list to be non-empty.
                    Activity lastActivity = MyApplication.mApplication.list_activities.get(MyApplication.mApplication.list_activities.size() - 1);
                    if (lastActivity instanceof ServiceOrderDetailActivity) {
                        // No prompt is shown when the top screen is already the detail page for
                        // this same order.
                        if (!((ServiceOrderDetailActivity) lastActivity).id.equals(orderItem.orderId)) {
                            new Sure2DeleteDialog(lastActivity, "您的订单服务时间到了是否要加钟？", new DialogCallback() {
                                @Override
                                public void onCallBack(int what, Object... e) {
                                    if (what == 1) {
                                        startActivity(new Intent(mActivity, ServiceOrderDetailActivity.class)
                                                .putExtra("id", orderItem.orderId).putExtra("show", true));
                                    }
                                }
                            }).showDialog();
                        }
                    } else {
                        new Sure2DeleteDialog(lastActivity, "您的订单服务时间到了是否要加钟？", new DialogCallback() {
                            @Override
                            public void onCallBack(int what, Object... e) {
                                if (what == 1) {
                                    startActivity(new Intent(mActivity, ServiceOrderDetailActivity.class)
                                            .putExtra("id", orderItem.orderId).putExtra("show", true));
                                }
                            }
                        }).showDialog();
                    }
                } else if (orderItem.difSecond == 0) {
                    playSound(mActivity, R.raw.clock3);
                }
            }
        }
    };
    private MediaPlayer mp = new MediaPlayer();

    public void playSound(Context context, int resId) {
        try {
            // reset lets the single MediaPlayer be reused for each alarm. The descriptor can be
            // closed once setDataSource has taken it. The sound plays on the ring stream, so it
            // follows ring volume.
            mp.reset();
            AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(resId);
            mp.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mp.setAudioStreamType(AudioManager.STREAM_RING);
            assetFileDescriptor.close();
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the order, then hands its productId to getDetail, which opens OrderOrderActivity with
     * add set to 1.
     */
    private void getOrderDetail(String orderId) {
        Request<String> request = NoHttp.createStringRequest(Api.orderDetail, RequestMethod.POST);
        request.add("orderId", orderId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        OrderItem orderItem = ParseProtocol.parseOrderDetail(jsonObject.getJSONObject("data"));
                        getDetail(orderItem.productId);
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    public void getDetail(String proId) {
        Request<String> proDetailRequest = NoHttp.createStringRequest(Api.proDetail, RequestMethod.POST);
        proDetailRequest.add("productId", proId);
        // Uses whatever coordinates MyApplication holds, which may still be from an earlier fix.
        proDetailRequest.add("lon", MyApplication.longitude);
        proDetailRequest.add("lat", MyApplication.latitude);
        CallServer.getRequestInstance().add(mActivity, proDetailRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        GoodsItem item = ParseProtocol.parseSingleGoods(jsonObject.getJSONObject("data"));
                        startActivity(new Intent(mActivity, OrderOrderActivity.class).putExtra("data", item).putExtra("add", 1));
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    public AMapLocationClient mLocationClient = null;

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    if ((amapLocation.getLatitude() == 22.543537 && amapLocation.getLongitude() == 114.057964) || (amapLocation.getLatitude() == 0 && amapLocation.getLongitude() == 0)) {
                        return;
                    }
                    MyUtils.log("获取定位lat=" + amapLocation.getLatitude() + ",lon=" +
                            amapLocation.getLongitude() + ",ama" + amapLocation.getProvince() + amapLocation.getCity() + amapLocation.getDistrict());
                    MyApplication.latitude = amapLocation.getLatitude();
                    MyApplication.longitude = amapLocation.getLongitude();
                    String city = amapLocation.getCity();
                    // With no city in the fix, the region falls back to fixed province and city
                    // names and an empty area.
                    if (TextUtils.isEmpty(city)) {
                        MyApplication.province = "广东省";
                        MyApplication.city = "深圳市";
                        MyApplication.area = "";
                    } else {
                        MyApplication.province = amapLocation.getProvince();
                        MyApplication.city = city;
                        MyApplication.area = amapLocation.getDistrict();
                    }
                }
            }


        }
    };
    public AMapLocationClientOption mLocationOption = null;

    private void initLocation() {
        // A single high-accuracy fix with address details and mock locations disabled. Results
        // reach mLocationListener.
        mLocationClient = new AMapLocationClient(mActivity);
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        //设置是否允许模拟位置，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(10000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }
}
