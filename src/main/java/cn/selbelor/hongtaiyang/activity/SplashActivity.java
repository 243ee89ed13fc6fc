/*
 * Runs the launch screen. If the stored notice agreement is empty it first shows a rule dialog,
 * and once that is confirmed, or straight away otherwise, it waits one second and forwards to
 * MainActivity. The delayed jump goes through MyApplication's shared handler, is cancelled in
 * onDestroy and is guarded so it fires only once. Alongside this flow sit a permission result
 * handler and an AMap location setup that writes coordinates and city into MyApplication's static
 * fields.
 */
package cn.selbelor.hongtaiyang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.RuleDialog;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.utils.TimeCounterUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = "DDS";
    /**
     * Set by the first gotoMainActivity call, so later calls return early.
     */
    private boolean isGo = false;

    public static final int ACTION_REQUEST_PERMISSIONS = 10;
    private TimeCounterUtils time;
    private AlertDialog mDialog;
    private int mAuthCount;
    private Runnable mGoRunnable;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_splash);

    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // An empty value under the notice_protocol key is treated as not yet accepted, so the
        // dialog is shown; any stored text skips it.
        if (TextUtils.isEmpty(MyApplication.mApplication.getSharedPreferences("notice_protocol", Context.MODE_PRIVATE).getString("notice_protocol", ""))) {
            RuleDialog dialog = new RuleDialog(this, R.style.rule_dialog);
            dialog.setDialogViewListener(new RuleDialog.DialogViewListener() {
                @Override
                public void onSureClick() {
                    // Posts the string "agree" on the default EventBus for any subscriber, then
                    // starts the jump.
                    EventBus.getDefault().post("agree");
                    checkPer();
                }
            });

            dialog.show();
        } else {
            checkPer();
        }
    }

    private void checkPer() {
        go();
    }


    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {   //权限申请结果，有的是同意有的是拒绝
            // Starts true and becomes false on any denied entry. An empty result array, which
            // arrives when the request is interrupted, counts as success.
            boolean isSuccess = true;
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {// 用户拒绝授权的权限
                        isSuccess &= false;
                    } else { //授权同意
                        isSuccess &= true;
                    }
                }
            }
            if (!isSuccess) {
                Toast.makeText(mActivity, "权限未开启，可能造成部分功能无法使用！", Toast.LENGTH_SHORT).show();
            }
            // The jump to MainActivity goes ahead whether or not all permissions were granted; a
            // denial only adds the toast.
            go();
        }
    }

    private void go() {
        time = new TimeCounterUtils(mActivity, 1000, 1000, null);
        time.start();//开启计时器
        mGoRunnable = new Runnable() {
            @Override
            public void run() {
                gotoMainActivity();
            }
        };
        // The runnable is kept in a field so onDestroy can remove it; otherwise a splash closed
        // within the second would still launch MainActivity.
        MyApplication.handler.postDelayed(mGoRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        if (mGoRunnable != null) {
            MyApplication.handler.removeCallbacks(mGoRunnable);
        }
        super.onDestroy();
    }

    private void getLocation() {
    }

    /**
     * 声明AMapLocationClient类对象
     */
    public AMapLocationClient mLocationClient = null;

    /**
     * 声明定位回调监听器
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null fix sets the fallback city. Error code 0 stores latitude, longitude and the
            // city, falling back when the city is empty. Any other error code leaves the stored
            // values as they were. Every path stops the client.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    MyApplication.latitude = amapLocation.getLatitude();
                    MyApplication.longitude = amapLocation.getLongitude();
                    String city = amapLocation.getCity();
                    if (TextUtils.isEmpty(city)) {
                        MyApplication.city = "深圳";
                    } else {
                        MyApplication.city = city;
                    }
                    mLocationClient.stopLocation();
                    return;
                }
            } else {
                MyApplication.city = "深圳";
            }
            mLocationClient.stopLocation();
        }
    };
    /**
     * 声明AMapLocationClientOption对象
     */
    public AMapLocationClientOption mLocationOption = null;

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(mActivity);
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving低功耗模式，Device_Sensors仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The address is requested so the listener's getCity can be filled in, and mock locations
        // are rejected.
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setMockEnable(false);
        //2s内返回一次定位信息
        mLocationOption.setInterval(2000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Synchronized together with isGo, so two overlapping go() calls, for example from the dialog
     * and a permission result, start MainActivity only once.
     */
    private synchronized void gotoMainActivity() {
        if (isGo) {
            return;
        }
        isGo = true;
        //跳转
        final String key = "FIRSTOPEN_KEY_SP";
        // The preferences file name is the key with 2 appended, that is "FIRSTOPEN_KEY_SP2".
        final SharedPreferences sp = getSharedPreferences(key + 2, Context.MODE_PRIVATE);
        String FIRSTOPEN_VALUE = sp.getString("something", "");
        Intent intent2 = getIntent();
        String id = intent2.getStringExtra("id");
        Intent intent = new Intent(mActivity, MainActivity.class);
        // The id is forwarded only when non-empty. The notification's flag ("type") is not: MainActivity
        // reads "type" as a tab.
        if (!TextUtils.isEmpty(id)) {
            intent.putExtra("id", id);
        }
        startActivity(intent);
        finish();
    }
}
