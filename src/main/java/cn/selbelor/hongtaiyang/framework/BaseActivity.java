/*
 * Base class for the app's screens. onCreate adds the activity to the application's shared list,
 * can lay the content under a transparent status bar, and then calls onCreateThisActivity,
 * initViews and initData in that order. Subclasses also get helpers for title-bar padding, refresh
 * layouts, date strings, empty views and image or video pickers. A payment starts in the
 * method-chooser dialog, passes through pay, and reaches getPayList, which posts the order to the
 * server and hands the reply to the branch for the chosen payId. logout clears stored preferences,
 * finishes listed activities other than MainActivity and opens the login screen.
 */
package cn.selbelor.hongtaiyang.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.PayResultActivity;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.activity.order.ServiceOrderDetailActivity;
import cn.selbelor.hongtaiyang.alipay.AliPayV2;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.SelectPayDialog;
import cn.selbelor.hongtaiyang.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.GlideEngine;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;
import cn.selbelor.hongtaiyang.utils.StatusBarUtil;
import cn.selbelor.hongtaiyang.utils.StatusBarUtils;
import cn.selbelor.hongtaiyang.utils.ThreadUtils;
import cn.selbelor.hongtaiyang.weidgt.LoadMoreLoadingView;
import cn.selbelor.hongtaiyang.wxpay.WXPayHttp;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import io.rong.imkit.RongIM;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 所有Activity的基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The application object cast to BaseApplication, so the manifest's application class must
     * extend it or onCreate throws ClassCastException.
     */
    protected BaseApplication myApp;
    /**
     * Always this activity, set in onCreate. The helpers below use it as their Context, so they
     * only work once onCreate has run.
     */
    protected Activity mActivity;
    /**
     * Starts at 1. Nothing in this class reads or changes it, so subclasses manage it.
     */
    protected int pageIndex = 1;

    /**
     * Not used in this class. selectVideo launches its picker with REQUEST_VIDEO_CODE instead.
     */
    public static final int REQUEST_VIDEO = 101;
    public static final int REQUEST_VIDEO_CODE = 75; // 起个名字作为视频调用系统相册的requestCode


    //=======================================权限申请================================================
    //- - - - - - - - -- - - - - - - -- - - - - - - - - -- - - - - - - - - - - - - - - - - - - - - - - - -

    public final String[] permissionList = new String[]{ // 申请权限列表
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA
    };
    /**
     * These permission arrays are only declared here for callers to request. Nothing in this class
     * requests them.
     */
    public final String[] permissionList4 = new String[]{ // 申请权限列表
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION

    };
    public final String[] permissionList2 = new String[]{ // 申请权限列表
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public final String[] permissionList3 = new String[]{ // 申请权限列表
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    public final String[] permissionList5 = new String[]{
            Manifest.permission.READ_CONTACTS
    };


    /**
     * 对当前activity进行初始化
     */
    public abstract void onCreateThisActivity();

    /**
     * 初始化控件, 注册监听器
     */
    public abstract void initViews();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 是否支持全屏
     * @return
     */
    public boolean isFull() {
        // Returning false skips every status-bar change in onCreate: no layout-under-status-bar
        // flags, no transparent bar and no light-mode setup.
        return true;
    }

    public boolean isDark() {
        // Only checked when isFull returns true.
        return true;
    }

    /**
     * onCreate uses this below Android M to paint the status bar a fixed light grey, where light
     * mode is not available.
     */
    public void setStatusBearColor(int color) {
        StatusBarUtils.setWindowStatusBarColor(this, color);
    }

    /**
     * 设置 标题栏的间距
     * 默认 rl_title
     */
    protected void setTitlePadding() {
        // Pushes the title bar down by the status-bar height. This is needed because onCreate's
        // LAYOUT_FULLSCREEN flag lets content draw under the status bar on Lollipop and later. A
        // layout without rl_title is simply skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View rlTitle = findViewById(R.id.rl_title);
            if (rlTitle != null) {
                rlTitle.setPadding(0, AtyUtils.getStatusHeight(mActivity), 0, 0);
            }
            checkDeviceHasNavigationBar(mActivity);
        }
    }

    /**
     * Same padding for a view the caller already holds. The view must not be null.
     */
    protected void setTitlePadding(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setPadding(0, AtyUtils.getStatusHeight(mActivity), 0, 0);
            checkDeviceHasNavigationBar(mActivity);
        }
    }

    /**
     * Variant for layouts whose title bar uses a different id. The id must exist in the current
     * layout.
     */
    protected void setTitlePadding(int resourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View rlTitle = findViewById(resourceId);
            rlTitle.setPadding(0, AtyUtils.getStatusHeight(mActivity), 0, 0);

            checkDeviceHasNavigationBar(mActivity);
        }
    }

    /**
     * Starts from the framework resource config_showNavigationBar, then lets the system property
     * qemu.hw.mainkeys override it. A value of "1" forces false and "0" forces true. Any other
     * value, or a reflection failure, keeps the resource result. For example, a resource value of
     * true with the property set to "1" returns false.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {

        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is not part of the public SDK, so it is reached by reflection. Any
            // exception here is caught and ignored.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }

    /**
     * Returns the platform dimension navigation_bar_height, converted to pixels for this device.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * 设置标题栏文字
     */
    protected void setTitleText(String string) {
        ((TextView) findViewById(R.id.tv_title)).setText(string);
    }

    /**
     * Like the String overload, this needs a TextView with id tv_title in the current layout.
     */
    protected void setTitleText(int resId) {
        ((TextView) findViewById(R.id.tv_title)).setText(resId);
    }


    /**
     * Shows a toast through MyUtils, using this activity as the context.
     */
    protected void showMessage(String message) {
        MyUtils.showToast(mActivity, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the activity before the init hooks run, so logout can reach it. onDestroy
        // removes it again.
        myApp = (BaseApplication) getApplication();
        myApp.list_activities.add(this);
        mActivity = this;

        //设置窗口的显示样式
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置窗口无标题

        // On Lollipop and later, LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the layout extend under
        // a transparent status bar. This is why title bars need setTitlePadding.
        if (isFull()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            if (isDark()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android M, the status bar is switched to light mode through
                    // StatusBarUtil. Older versions get the fixed #eeeeee colour instead.
                    StatusBarUtil.StatusBarLightMode(mActivity, StatusBarUtil.StatusBarLightMode(mActivity));
                } else {
                    setStatusBearColor(Color.parseColor("#eeeeee"));
                }
            }


        }
        // The three hooks run once, in this order, after the window setup above. Anything
        // initViews looks up must already exist once onCreateThisActivity returns.
        onCreateThisActivity();
        initViews();
        initData();
    }

    /**
     * Takes a View so it can serve as a click handler, and simply forwards to onBackPressed.
     */
    public void back(View view) {
        onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Keeps list_activities limited to activities that have not been destroyed.
        myApp.list_activities.remove(this);
    }


    /**
     * FLAG_FULLSCREEN hides the status bar completely, unlike the layout-only flags in onCreate.
     * The platform requires requestWindowFeature to be called before content is set.
     */
    public void setFullActivity() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);        // 去除标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);        // 去除状态栏
    }




    /**
     * Empty hook that runs after each startNewActivity call. Subclasses can override it to add a
     * transition.
     */
    protected void activityAnim() {
    }


    /**
     * Launches the class with a plain intent and no extras, then calls activityAnim.
     */
    public void startNewActivity(Class<? extends Activity> activity) {
        startActivity(new Intent(mActivity, activity));
        activityAnim();
    }


    /**
     * Pull-to-refresh only. Load-more is disabled.
     */
    protected void setRefresh(RefreshListenerAdapter listenerAdapter) {
        setRefresh(listenerAdapter, false);
    }

    /**
     * Looks for a TwinklingRefreshLayout with id refresh and returns quietly if the layout has
     * none. Otherwise it installs a progress header and a LoadMoreLoadingView footer, hides the
     * over-scroll refresh effect, and enables load-more only when canLoad is true.
     */
    protected void setRefresh(RefreshListenerAdapter listenerAdapter, boolean canLoad) {
        TwinklingRefreshLayout refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        if (refreshLayout == null) return;
        ProgressLayout headerView = new ProgressLayout(mActivity);

        LoadMoreLoadingView bottomView = new LoadMoreLoadingView(mActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(bottomView);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setEnableLoadmore(canLoad);
        refreshLayout.setOnRefreshListener(listenerAdapter);
    }

    /**
     * Formats as year-month-day.
     */
    public String getTimeNYR(Date date) {
        return getTimeNYR(date, "yyyy-MM-dd");
    }

    /**
     * A null or empty format falls back to full date and time. A new SimpleDateFormat is made on
     * each call, using the default locale and time zone.
     */
    public String getTimeNYR(Date date, String format) {
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * Strings of 13 characters or fewer come back unchanged. Longer ones have spaces turned into
     * hyphens, are cut to 13 characters, and get 时 appended. For example, a value shaped like
     * "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd-HH时".
     */
    public String getDirectTime(String str) {
        if (str.length() <= 13) return str;
        return str.replaceAll(" ", "-").substring(0, 13) + "时";
    }

    /**
     * Inflates layout_empty without a parent, so the caller must attach the returned view itself.
     */
    public View getEmptyView(int drawableId, String msg) {
        View view = View.inflate(mActivity, R.layout.layout_empty, null);
        ImageView imageView = view.findViewById(R.id.iv_empty_img);
        imageView.setImageResource(drawableId);
        TextView tvMsg = view.findViewById(R.id.tv_empty_text);
        tvMsg.setText(msg);
        return view;
    }


    //  调用系统相册选择视频
    public void selectVideo() {

        if (MyUtils.isMIUI()) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
            startActivityForResult(Intent.createChooser(intent, "选择要导入的视频"), REQUEST_VIDEO_CODE);
        } else {
            //Android原生系统就这么写
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT < 19) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*"); //选择视频 （mp4 3gp 是android支持的视频格式）
            } else {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");
            }
            startActivityForResult(Intent.createChooser(intent, "选择要导入的视频"), REQUEST_VIDEO_CODE);
        }
    }

    /**
     * Picks one image, with the camera allowed and no cropping. The result arrives under request
     * code 188, the same code selectMorePic uses.
     */
    public void selectOnePic() {
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .isCamera(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .isEnableCrop(false)
                .forResult(188);
    }


    /**
     * size sets the maximum number of images. If only a single image is picked, the picker returns
     * at once.
     */
    public void selectMorePic(int size) {
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.MULTIPLE)
                .maxSelectNum(size)
                .isSingleDirectReturn(true) // 有单图 自动返回
                .isCamera(true) // 是否允许拍照
                .imageEngine(GlideEngine.createGlideEngine())
                .isEnableCrop(false) // 裁剪
                .forResult(188);
    }


    /**
     * The dialog reports the chosen method as status, which is passed on to pay as payId.
     */
    public void payNoSelect(String orderId, String companyMoney) {
        new SelectPayDialog(mActivity, new DialogCallback() {
            @Override
            public void onCallBack(int status, Object... message) {
                pay(orderId, companyMoney, status);
            }
        }).showDialog();
    }

    /**
     * payId 4 first shows a confirmation dialog, and only status 1 continues. Any other payId goes
     * straight to the request. Both paths save companyMoney under pay_amount before getPayList is
     * called.
     */
    public void pay(String orderId, String companyMoney, int payId) {
        if (payId == 4) {
            new Sure2DeleteDialog(mActivity, "是否确定用余额支付?", new DialogCallback() {
                @Override
                public void onCallBack(int status, Object... message) {
                    if (status == 1) {
                        SpUtils.putData(mActivity, "pay_amount", companyMoney);
                        getPayList(orderId, payId);
                    }
                }
            }).showDialog();
        } else {
            SpUtils.putData(mActivity, "pay_amount", companyMoney);
            getPayList(orderId, payId);
        }
    }


    /**
     * Sends a POST to Api.appPay with the order id as busId and the payId as a string. The reply
     * is handled in onSucceed according to the payId captured here.
     */
    protected void getPayList(String orderId, final int payId) {

        Request<String> request = NoHttp.createStringRequest(Api.appPay, RequestMethod.POST);
        request.add("handlerName", "orderPayHandler");
        request.add("busId", orderId);
        request.add("payId", payId == 4 ? "4" : String.valueOf(payId));
        request.add("orderEntity", "Order");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code of 100 counts as success. Any other code posts MessageEvent(8) and
                    // shows the server's message.
                    if (jsonObject.getInt("code") == 100) {
                        switch (payId) {
                            // Case 1 reads data.aliPayInfo and passes it to AliPayV2. On success
                            // it shows a toast, opens PayResultActivity and posts MessageEvent(7).
                            // On failure it shows a toast and posts MessageEvent(8).
                            case 1: // 支付宝
                                String message = jsonObject.optJSONObject("data").optString("aliPayInfo");
                                AliPayV2 pay = new AliPayV2(mActivity);
                                pay.setOnAliPayV2ResultListener(new AliPayV2.OnAliPayV2ResultListener() {
                                    @Override
                                    public void aliPayV2Success() {
                                        showMessage("订单支付成功！");
                                        startNewActivity(PayResultActivity.class);
                                        EventBus.getDefault().post(new MessageEvent(7));
                                    }

                                    @Override
                                    public void aliPayV2Failed() {
                                        showMessage("订单支付失败！");
                                        EventBus.getDefault().post(new MessageEvent(8));
                                    }
                                });
                                pay.payV2(message);
                                break;
                            // Case 3 parses data, which is itself a JSON string. appid and
                            // partnerid are written into static WXPayHttp fields, which later
                            // calls share. The remaining fields are copied into the map under
                            // renamed keys: noncestr becomes nonceStr and timestamp becomes
                            // timeStamp.
                            case 3: // 微信
                                String wxMessage = jsonObject.optString("data");
                                MyUtils.log(wxMessage);
                                JSONObject wx = new JSONObject(wxMessage);
                                WXPayHttp.APP_ID = wx.optString("appid");
                                WXPayHttp.PARTNER_ID = wx.optString("partnerid");

                                Map<String, String> parmas = new HashMap<>();
                                parmas.put("prepayid", wx.optString("prepayid"));
                                parmas.put("nonceStr", wx.optString("noncestr"));
                                parmas.put("timeStamp", wx.optString("timestamp"));
                                parmas.put("sign", wx.optString("sign"));
                                WXPayHttp.getInstance().setBody("鸿泰洋订单");
                                WXPayHttp.getInstance().WeixinPay(mActivity, parmas);

                                break;
                            // Case 4 needs no client-side payment step once the server answers
                            // 100, so it just posts MessageEvent(7) and shows the server message.
                            // Any other payId falls through the switch and does nothing.
                            case 4: // 余额
                                EventBus.getDefault().post(new MessageEvent(7));
                                showMessage(jsonObject.optString("message"));
                                break;
                        }

                    } else {
                        EventBus.getDefault().post(new MessageEvent(8));
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    // Any JSON or payment-setup exception is only printed, and no event is posted.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // A network failure only shows a toast and posts no MessageEvent.
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }


    public boolean checkLogin() {
        // A non-empty access_token in SpUtils counts as logged in. Otherwise it shows a toast,
        // opens LoginActivity and returns false so the caller can stop.
        if (!TextUtils.isEmpty(SpUtils.getString(mActivity, "access_token", ""))) {
            return true;
        }
        MyUtils.showToast(mActivity, "请先进行登录");
        startActivity(new Intent(mActivity, LoginActivity.class));
        return false;
    }

    /**
     * Static version for callers that only hold a Context.
     */
    public static boolean checkLogin(Context context) {
        if (!TextUtils.isEmpty(SpUtils.getString(context, "access_token", ""))) {
            return true;
        }
        MyUtils.showToast(context, "请先进行登录");
        context.startActivity(new Intent(context, LoginActivity.class));
        return false;
    }


    public void logout(boolean isRelogin) {
        // Runs on the UI thread so it can be called from background callbacks. The order is: post
        // MessageEvent(100), log out of RongIM, clear the preferences, close activities, reset the
        // push alias, then open the login screen.
        ThreadUtils.runUIThread(new Runnable() {
            @Override
            public void run() {
                if (isRelogin) {
                    MyUtils.showToast(mActivity, "您的帐号在另一终端登录，如不是本人操作，请及时修改密码");
                }
                EventBus.getDefault().post(new MessageEvent(100));
                RongIM.getInstance().logout(); // 融云退出
                SharedPreferences mPreferences = SpUtils
                        .getDefaultSharedPreferences(MyUtils.getContext());
                mPreferences.edit().clear().commit();
                mPreferences.edit().clear().apply();
                SpUtils.clearData(mActivity);
                for (int i = 0; i < MyApplication.mApplication.list_activities.size(); i++) {
                    // MainActivity is kept open and switched with toOrtherFragment(0) through its
                    // static reference. Every other listed activity is finished.
                    if (MyApplication.mApplication.list_activities.get(i) instanceof MainActivity) {
                        MainActivity.activity.toOrtherFragment(0);
                    } else {
                        MyApplication.mApplication.list_activities.get(i).finish();
                    }
                }
                JPushInterface.setAlias(mActivity, 0, "");
                Intent intent = new Intent(mActivity, LoginActivity.class);
                // The relogin extra is set only when the logout came from a login on another
                // device.
                if (isRelogin) {
                    intent.putExtra("relogin", true);
                }
                startActivity(intent);
            }
        });
    }


    public void showAddClockDialog(String id) {
        // Posts to the application's Handler so it can be called off the UI thread. Confirming
        // with status 1 opens ServiceOrderDetailActivity with the order id and show set to true.
        MyApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                new Sure2DeleteDialog(mActivity, "服务时间已到，请到\n订单中查看详细信息？", new DialogCallback() {
                    @Override
                    public void onCallBack(int status, Object... message) {
                        if (status == 1) {
                            startActivity(new Intent(mActivity, ServiceOrderDetailActivity.class).putExtra("id", id).putExtra("show", true));
                        }
                    }
                }).showDialog();
            }
        });
    }

}
