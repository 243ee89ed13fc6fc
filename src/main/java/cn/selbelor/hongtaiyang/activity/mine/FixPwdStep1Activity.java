/*
 * First step of a password reset: validates an 11-digit mobile number, fetches an SMS code for it
 * and checks the code the user types. Fetching takes two chained posts: fixMobile sends the number
 * to Api.getMobile, and on code 100 getCode requests an "UPDATE" code for the returned data
 * string, stores it in code and starts the timer. The next button passes the number and typed code
 * to FixPwdStep2Activity. This page also finishes when an event of type 10 arrives, which step 2
 * posts after a successful reset.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.CodeTimeUtils;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码,先发送验证码
 */
public class FixPwdStep1Activity extends BaseActivity implements View.OnClickListener{

    private EditText et_mobile;
    private TextView tv_get_code;
    private EditText et_code;
    /**
     * Null until getCode succeeds; TextUtils.isEmpty treats null as empty, so the next button's
     * check also covers that case.
     */
    private String code;
    private CodeTimeUtils timeUtils;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_fix_pwd_step_1);
        setTitlePadding();
        setTitleText("修改密码");
        EventBus.getDefault().register(this);
    }

    /**
     * FixPwdStep2Activity posts type 10 after a successful reset, so this page closes along with
     * it; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(MessageEvent event){
        if (event.type == 10) {
            finish();
        }
    }

    @Override
    public void initViews() {
        et_mobile = findViewById(R.id.et_mobile);
        et_code = findViewById(R.id.et_code);
        tv_get_code = findViewById(R.id.tv_get_code);
        findViewById(R.id.tv_next).setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // 60000 and 1000 go to the timer tied to the get-code button; getCode starts it once a
        // code is stored.
        timeUtils = new CodeTimeUtils(mActivity,60000,1000,tv_get_code);
    }

    @Override
    public void onClick(View view) {
        // Validation runs before the switch, so both buttons need a number that starts with "1"
        // and has exactly 11 characters.
        String trim = et_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(trim)){
            MyUtils.showToast(mActivity,"请输入手机号");
            return;
        }
        if (!trim.startsWith("1") || trim.length() != 11) {
            MyUtils.showToast(mActivity,"请输入正确的手机号");
            return;
        }
        switch (view.getId()){
            case R.id.tv_get_code:
                fixMobile(trim);
                break;
            case R.id.tv_next:
                String trim2 = et_code.getText().toString().trim();
                // Checks run in order: code fetched, code typed, then typed code equal to the
                // fetched one.
                if (TextUtils.isEmpty(code)){
                    MyUtils.showToast(mActivity,"请先获取验证码");
                    return;
                }
                if (TextUtils.isEmpty(trim2)){
                    MyUtils.showToast(mActivity,"请输入验证码");
                    return;
                }
                if (!code.equals(trim2)){
                    MyUtils.showToast(mActivity,"验证码有误");
                    return;
                }
                // The extras are read by FixPwdStep2Activity's resetPwd as the mobile and smsCode
                // parameters.
                startActivity(new Intent(mActivity,FixPwdStep2Activity.class)
                .putExtra("mobile",trim)
                .putExtra("code",trim2));
                break;
        }
    }

    /**
     * Two-step chain: on code 100 the data string returned here, not the typed text, is the number
     * passed to getCode.
     */
    private void fixMobile(String mobile){
        Request<String> request = NoHttp.createStringRequest(Api.getMobile, RequestMethod.POST);
        request.add("mobile", mobile);
        request.add("useType", "UPDATE");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        String mobile = object.optString("data");
                        getCode(mobile);
                    } else {
                        // Any code other than 100 only shows the server message; nothing is
                        // stored.
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:"+response.responseCode()+"\n数据：："+response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    private void getCode(String mobile){
        Request<String> request = NoHttp.createStringRequest(Api.getSmsCode, RequestMethod.POST);
        request.add("mobile", mobile);
        request.add("useType", "UPDATE");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        JSONObject data = object.getJSONObject("data");
                        // A missing "data" object throws and is only logged, leaving code
                        // unchanged and the timer idle.
                        code = data.optString("code");
                        timeUtils.start();
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:"+response.responseCode()+"\n数据：："+response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check lets onDestroy run even when initData did not create the timer;
        // unregister matches the register in onCreateThisActivity.
        if (timeUtils != null) {
            timeUtils.cancel();
        }
        EventBus.getDefault().unregister(this);
    }
}
