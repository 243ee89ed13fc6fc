/*
 * Runs the settings screen: preferences, cache, version check, contact number, protocols, logout
 * and account cancellation. initViews wires the rows and hides the logout entries when no access
 * token is stored. initData restores the message switch from preferences, shows the version name
 * and cache size, and fetches a contact number into value, which the contact row later dials.
 * Logout and cancellation both confirm first. They then post an event, wipe preferences, reset
 * MyApplication.uId, log out of IM and clear the push alias before switching the main screen to
 * tab 0 and finishing; logout also opens the login screen. The version check first needs storage
 * permissions, then compares the server's version number with the installed one.
 */
package cn.selbelor.hongtaiyang.activity.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.dialog.WaitDialog;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;
import cn.selbelor.hongtaiyang.utils.verison.NewestVersionDialog;
import cn.selbelor.hongtaiyang.utils.verison.VersionUpdateDialog;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import io.rong.imkit.RongIM;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The system-message switch; its checked state is saved under "system_message_switch" on every
     * tap.
     */
    private Switch switchs;
    private TextView tv_cache_size;
    private TextView tv_version_name;
    private TextView tv_contact_us;
    /**
     * Contact number from the getPar reply; it stays null until that request succeeds.
     */
    private String value;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_setting);

        setTitlePadding();
        setTitleText("设置");
    }

    @Override
    public void initViews() {
        findViewById(R.id.mine_system_layout).setOnClickListener(this);
        findViewById(R.id.mine_recommendation_layout).setOnClickListener(this);
        switchs = findViewById(R.id.mine_setting_switch);//系统消息开关
        switchs.setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_clear_cache).setOnClickListener(this);
        findViewById(R.id.ll_check_version).setOnClickListener(this);
        findViewById(R.id.ll_contact_us).setOnClickListener(this);
        findViewById(R.id.ll_private_protocol).setOnClickListener(this);
        findViewById(R.id.ll_user_protocol).setOnClickListener(this);
        findViewById(R.id.ll_logout_account).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);

        tv_version_name = findViewById(R.id.tv_version_name);
        tv_cache_size = findViewById(R.id.tv_cache_size);
        tv_contact_us = findViewById(R.id.tv_contact_us);

        // A missing or empty token counts as logged out. The logout button, its divider and the
        // cancel-account row are then hidden, so those handlers only run for a stored session.
        if (TextUtils.isEmpty(SpUtils.getString(mActivity, "access_token", ""))) {
            findViewById(R.id.tv_logout).setVisibility(View.GONE);

            findViewById(R.id.line).setVisibility(View.GONE);
            findViewById(R.id.ll_logout_account).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        //获取开关状态值
        boolean flag = (boolean) SpUtils.getData(this, "system_message_switch", true);
        // With nothing saved yet, the default true shows the switch as on.
        switchs.setChecked(flag);

        tv_version_name.setText("V" + AtyUtils.getVersionName(mActivity));
        try {
            // getTotalCacheSize may throw; the label then keeps its layout text and the exception
            // is only printed.
            tv_cache_size.setText(AtyUtils.getTotalCacheSize(mActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取联系电话
        Request<String> request = NoHttp.createStringRequest(Api.getPar, RequestMethod.POST);
        request.add("flag", 3);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On code 100, data.parValue is both shown and kept in value for dialing. Any
                    // other code toasts the message, and every exception is only printed.
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        value = dataObject.optString("parValue");
                        tv_contact_us.setText(value);
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // This path logs the status code and exception, then shows a fixed error toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_logout_account:
                //注销账号
                Sure2DeleteDialog sure2DeleteDialog = new Sure2DeleteDialog(mActivity, "确定注销该帐号？", new DialogCallback() {
                    @Override
                    public void onCallBack(int flag, Object... args) {
                        // The dialog reports confirmation as flag 1; any other value leaves the
                        // session untouched.
                        if (flag == 1) {
                            // MessageEvent(100) is posted before anything is cleared, while
                            // preferences still hold the old session.
                            EventBus.getDefault().post(new MessageEvent(100));
                            // 清除sp中所有数据
                            SharedPreferences sp = SpUtils.getDefaultSharedPreferences(MyUtils.getContext());
                            // Clears the default shared preferences; SpUtils.clearData then clears
                            // the app's own store as well.
                            sp.edit().clear().commit();
                            sp.edit().clear().apply();
                            SpUtils.clearData(mActivity);

                            // "0" is the user id this code writes for a logged-out state.
                            MyApplication.uId = "0";
                            // The IM logout is wrapped so that a failure there does not skip the
                            // push-alias reset and navigation that follow.
                            try {
                                RongIM.getInstance().logout();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 注销极光推送
                            JPushInterface.deleteAlias(mActivity, 0);
                            JPushInterface.setAlias(mActivity, 0, "");

                            // Goes through the static MainActivity.activity, so the main screen
                            // instance must exist when this runs.
                            MainActivity.activity.toOrtherFragment(0);
                            finish();
                        }
                    }
                });
                sure2DeleteDialog.showDialog();
                break;

            case R.id.tv_logout:
                // checkLogin returns false to stop here before the confirmation dialog is built.
                if (!checkLogin()) return;

                //退出登录
                Sure2DeleteDialog sure2OutLoginDialog = new Sure2DeleteDialog(mActivity, "确定退出该帐号？", new DialogCallback() {
                    @Override
                    public void onCallBack(int flag, Object... args) {
                        if (flag == 1) {
                            EventBus.getDefault().post(new MessageEvent(100));
                            //清除sp中所有数据
                            SharedPreferences sp = SpUtils.getDefaultSharedPreferences(MyUtils.getContext());
                            sp.edit().clear().commit();
                            sp.edit().clear().apply();
                            SpUtils.clearData(mActivity);

                            MyApplication.uId = "0";
                            try {
                                RongIM.getInstance().logout();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //注销极光推送
                            JPushInterface.deleteAlias(mActivity, 0);
                            JPushInterface.setAlias(mActivity, 0, "");
                            // Unlike account cancellation, logout also opens the login screen
                            // before returning main to tab 0.
                            startActivity(new Intent(mActivity, LoginActivity.class));

                            MainActivity.activity.toOrtherFragment(0);
                            finish();
                        }
                    }
                });
                sure2OutLoginDialog.showDialog();
                break;

            // Both protocol rows open RegistProtocolActivity with agree false: this row passes
            // flag 2 and the user-protocol row passes flag 1.
            case R.id.ll_private_protocol:
                //隐私协议
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 2).putExtra("agree", false));
                break;

            case R.id.ll_user_protocol:
                //用户协议
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 1).putExtra("agree", false));
                break;

            // Until the contact request has filled value, a tap here returns without dialing.
            case R.id.ll_contact_us:
                //联系我们
                if (TextUtils.isEmpty(value)) return;
                AtyUtils.callPhone(mActivity, value);
                break;

            case R.id.ll_check_version:
                // The version check always passes through the storage-permission gate first.
                checkPermission();
                break;

            case R.id.ll_clear_cache:
                //清除缓存
                clearCache();
                break;

            // Feedback needs a logged-in user; checkLogin returning false ends the click here.
            case R.id.ll_feedback:
                //用户反馈
                if (!checkLogin())return;
                startActivity(new Intent(mActivity, FeedbackListActivity.class));
                break;

            case R.id.mine_recommendation_layout:
                //内容推荐
                startActivity(new Intent(mActivity, ContentRecommendationActivity.class));
                break;

            case R.id.mine_system_layout:
                //系统消息
                openNotificationSettingsForApp(this);
                break;

            case R.id.mine_setting_switch:
                //系统消息开关
                //loading加载框
                final Dialog mdialog = new WaitDialog(this);
                // The wait dialog cannot be cancelled by the user. The Timer dismisses it after
                // 2000 ms and then cancels itself, which ends its background thread.
                mdialog.setCancelable(false);
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mdialog.dismiss();
                        timer.cancel();
                    }
                }, 2000);
                // The Switch has already toggled when this listener runs, so isChecked saved below
                // is the new state.
                mdialog.show();

                //1.保存开关的值
                SpUtils.putData(this, "system_message_switch", switchs.isChecked());
                break;
        }
    }

    /**
     * 打开本应用的通知设置页面
     *
     * @param context context
     */
    public void openNotificationSettingsForApp(Context context) {
        // Opens the system notification page for this app. The package name goes in as
        // "app_package" and as Settings.EXTRA_APP_PACKAGE, and the app uid as "app_uid".
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra("app_package", context.getPackageName());
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

    private void checkPermission() {
        //检查更新前需要读写存储权限
        int permission1 = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission2 = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both read and write storage must be granted. Otherwise a request with code 12 is made
        // and onRequestPermissionsResult carries on.
        if(permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED){
            checkVersion();
        } else {
            ActivityCompat.requestPermissions(mActivity, permissionList2, 12);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 12 matches the request made in checkPermission; the version check then runs from
        // here.
        if (requestCode == 12) {
            checkVersion();
        }
    }

    private void checkVersion() {
        Request<String> request = NoHttp.createStringRequest(Api.get_version, RequestMethod.POST);
        request.add("verCode", "androidUser");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    MyUtils.log("获取版本数据" + jsonObject);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String versionUrl = data.getString("verUrl");
                        String versionNum = data.getString("verNum");
                        String verContent = data.getString("verContent");
                        String forceUpdate = data.getString("forceUpdate");
                        // Only the exact string "1" marks a forced update; any other value makes
                        // it optional.
                        boolean isForce = forceUpdate.equals("1");

                        // A relative verUrl is joined onto Api.IP; for example "/apk/app.apk"
                        // becomes Api.IP + "/apk/app.apk".
                        if (!versionUrl.startsWith("http")) {
                            versionUrl = Api.IP + versionUrl;
                        }
                        // verNum is parsed as a float and compared with the installed version
                        // code. With local 5, verNum "6" shows the update dialog, while "5" or "4"
                        // shows the newest-version dialog. A non-numeric verNum throws and is
                        // caught below.
                        if (MyUtils.getVersionCode(mActivity) < Float.parseFloat(versionNum)) {
                            VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(mActivity, verContent, versionUrl, isForce);
                            versionUpdateDialog.showDialog();
                        } else {
                            //显示最新版本的弹框
                            NewestVersionDialog dialog = new NewestVersionDialog(mActivity, versionNum, versionUrl, false, verContent);
                            // Whatever flag the newest-version dialog reports, its callback
                            // finishes this screen.
                            dialog.setCallBack(new DialogCallback() {
                                @Override
                                public void onCallBack(int flag, Object... args) {
                                    finish();
                                }
                            }).show();
                        }
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    //清理缓存方法
    public void clearCache() {
        try {
            //当前缓存
            if (TextUtils.equals(AtyUtils.getTotalCacheSize(this), "0.0Byte")) {
                AtyUtils.showShort(mActivity, "清除缓存成功~", true);
            } else {
                AtyUtils.clearAllCache(mActivity);
                // The label and centered toast update only if the recomputed size reads "0.0Byte";
                // otherwise no feedback is shown after clearing.
                if (TextUtils.equals(AtyUtils.getTotalCacheSize(this), "0.0Byte")) {
                    tv_cache_size.setText(AtyUtils.getTotalCacheSize(this));
                    Toast toast = Toast.makeText(mActivity, "清除缓存成功~", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
