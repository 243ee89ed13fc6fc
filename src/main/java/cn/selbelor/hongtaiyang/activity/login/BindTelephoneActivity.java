/*
 * Lets a user attach a phone number and password to an account through a chain of POST requests. A
 * tap on the get-code view validates the number and calls fixMobile. Its data string is passed to
 * getCode, which requests an SMS code, keeps the returned code in the code field and starts
 * timeUtils. A tap on commit checks the form against that stored code, then phoneIsBind asks the
 * server for the number's isBind flag. It hands that flag to bindMobile, which closes the screen
 * with result 17 when the server answers with code 100.
 */
package cn.selbelor.hongtaiyang.activity.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.CodeTimeUtils;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in initViews as the click listener for both the get-code and commit views; onClick
 * tells them apart by view id.
 */
public class BindTelephoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_get_code;
    private EditText et_mobile;
    private EditText et_code;
    private EditText et_pwd;
    private EditText et_confirm_pwd;
    private CodeTimeUtils timeUtils;
    /**
     * SMS code from the last successful getCode response. It is null until then, and optString
     * makes it empty when the response has no code entry, so in either case commit stops at the
     * get-code-first check.
     */
    private String code;

    @Override
    public void onCreateThisActivity() {
        // Reuses the forget-password layout; initViews expects it to hold tv_get_code, et_mobile,
        // et_code, et_pwd, et_confirm_pwd and tv_commit.
        setContentView(R.layout.activity_forget_pwd);
        setTitlePadding();
        setTitleText("绑定手机号");
    }

    @Override
    public void initViews() {
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);

        tv_get_code.setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Takes tv_get_code, so initViews must already have run; the timer is started only after
        // an SMS code arrives and is cancelled in onDestroy.
        timeUtils = new CodeTimeUtils(mActivity, 60000, 1000, tv_get_code);
    }

    @Override
    public void onClick(View v) {
        // Read once for both branches and trimmed, so spaces around the number do not affect the
        // checks below.
        String mobile = et_mobile.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_get_code:
                if (TextUtils.isEmpty(mobile)) {
                    MyUtils.showToast(mActivity, "请输入手机号");
                    return;
                }
                // Only an 11-character string starting with 1 passes; 1 followed by ten digits is
                // accepted, while a 10-character or 2-prefixed entry is rejected. The other
                // characters are not checked.
                if (!mobile.startsWith("1") || mobile.length() != 11) {
                    MyUtils.showToast(mActivity, "请输入正确的手机号");
                    return;
                }
                fixMobile(mobile);
                break;
            case R.id.tv_commit:
                if (TextUtils.isEmpty(mobile)) {
                    MyUtils.showToast(mActivity, "请输入手机号");
                    return;
                }
                if (!mobile.startsWith("1") || mobile.length() != 11) {
                    MyUtils.showToast(mActivity, "请输入正确的手机号");
                    return;
                }
                // Blocks submission until getCode has stored a code, and runs before the
                // typed-code checks so the message asks the user to request a code first.
                if (TextUtils.isEmpty(code)) {
                    MyUtils.showToast(mActivity, "请先获取手机验证码");
                    return;
                }
                if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入手机验证码");
                    return;
                }
                // The typed code must equal the stored one exactly after trimming; the stored
                // value is also what bindMobile sends as smsCode.
                if (!code.equals(et_code.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "验证码错误");
                    return;
                }
                String pwd = et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    MyUtils.showToast(mActivity, "请输入密码");
                    return;
                }
                String confirm_pwd = et_confirm_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(confirm_pwd)) {
                    MyUtils.showToast(mActivity, "请确认密码");
                    return;
                }
                if (!pwd.equals(confirm_pwd)) {
                    MyUtils.showToast(mActivity, "两次密码输入不一致");
                    return;
                }
                // Runs on the trimmed value after the match check: 8 to 32 characters inclusive,
                // so 7 is rejected and 32 accepted.
                if (pwd.length() < 8 || pwd.length() > 32) {
                    MyUtils.showToast(mActivity, "请输入8-32位密码");
                    return;
                }
                // Further content rule delegated to RegisterActivity.isPassword.
                if (!RegisterActivity.isPassword(pwd)) {
                    MyUtils.showToast(mActivity, "密码需包含数字、字母、符号至少2种或以上元素");
                    return;
                }
                // Reached only when every check above passed; the bind request itself is sent from
                // phoneIsBind's success callback.
                phoneIsBind();
                break;

        }
    }

    //判断手机号是否已经被绑定
    private void phoneIsBind() {
        // Sends the current mobile field with userType AGENT. Code 100 forwards data.isBind to
        // bindMobile; any other code shows the server message and stops the chain.
        Request<String> request = NoHttp.createStringRequest(Api.verifyMobileBind, RequestMethod.POST);
        request.add("mobile",et_mobile.getText().toString().trim());
        request.add("userType","AGENT");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        JSONObject data = object.getJSONObject("data");
                        bindMobile(data.optString("isBind"));
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (JSONException e) {
                    // A missing code or data entry throws here and is only printed, so the user
                    // sees no toast.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Logs the HTTP response code and exception, then shows a generic network error
                // toast; every request in this class fails the same way.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },true);
    }

    /**
     * First step of the code request. On code 100 the data entry, read as a string, goes to
     * getCode and is sent there as the mobile value in place of the typed number.
     */
    private void fixMobile(String mobile) {
        Request<String> request = NoHttp.createStringRequest(Api.getMobile, RequestMethod.POST);
        request.add("mobile", mobile);
        request.add("useType", "BIND");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        String data = object.optString("data");
                        getCode(data);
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
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * On code 100, stores data.code and starts the timer. On any other code the field keeps any
     * earlier value, so a code from a previous request still passes the commit checks.
     */
    private void getCode(String mobile) {
        Request<String> request = NoHttp.createStringRequest(Api.getSmsCode, RequestMethod.POST);
        request.add("mobile", mobile);
        request.add("useType", "BIND");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        JSONObject data = object.getJSONObject("data");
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
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }


    /**
     * Reads mobile and password from the fields at send time and sends the stored code as smsCode;
     * the Authorization header is the string saved under temp_token, or empty if none was saved.
     */
    private void bindMobile(String isBind) {
        Request<String> request = NoHttp.createStringRequest(Api.bindMobile, RequestMethod.POST);
        request.addHeader("Authorization", SpUtils.getString(mActivity, "temp_token", ""));
        request.add("mobile", et_mobile.getText().toString().trim());
        request.add("password", et_pwd.getText().toString().trim());
        request.add("smsCode", code);
        // userType is added only when isBind is exactly "0". For "1", any other value, or a
        // missing isBind (which optString turns into "") the parameter is left out.
        if(isBind.equals("0")){
            request.add("userType", "USER");
        }
        request.add("handlerName", "registerAppUserHandler");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The server message is shown whether the bind succeeded or not.
                    MyUtils.showToast(mActivity, object.optString("message"));
                    if (object.getInt("code") == 100) {
                        // Result 17 with an empty Intent reports success to the caller before the
                        // screen closes.
                        setResult(17, new Intent());
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },true);
    }

    @Override
    protected void onDestroy() {
        // Null if onDestroy runs before initData; otherwise any countdown that getCode started is
        // cancelled before the activity is torn down.
        if (timeUtils != null) {
            timeUtils.cancel();
        }
        super.onDestroy();
    }
}
