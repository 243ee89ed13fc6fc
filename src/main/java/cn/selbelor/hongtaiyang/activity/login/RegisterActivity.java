/*
 * Drives phone-number registration: it collects the mobile number, an SMS code and a password
 * twice, but only after both protocols have been accepted. Acceptance arrives as EventBus events
 * from RegistProtocolActivity; the bus is registered in onCreateThisActivity and unregistered in
 * onDestroy. Requesting a code chains fixMobile into getCode, which stores the server's code and
 * starts the resend countdown. Submitting validates the input locally and then chains register,
 * login, getUserInfo and getShouldCertification. Each step runs only when the previous response
 * carries code 100, and the screen closes only at the end of that chain.
 */
package cn.selbelor.hongtaiyang.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.CodeTimeUtils;
import cn.selbelor.hongtaiyang.utils.HttpUtil;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tapping this asks for an SMS code. The same view is handed to the CodeTimeUtils countdown.
     */
    private TextView tv_get_code;
    protected EditText et_mobile;
    protected EditText et_pwd;
    private EditText et_confirm_pwd;
    private EditText et_code;
    private ImageView iv_agree;
    /**
     * These two flags are set only by onAgree and are never cleared while the activity lives.
     */
    private boolean agreeUserProtocol;
    private boolean agreePrivateProtocol;
    private CodeTimeUtils timeUtils;
    /**
     * Holds the SMS code returned by the server in getCode. It stays null until that call
     * succeeds, and it is compared with the typed code and also sent as smsCode.
     */
    private String code;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_register);
        setTitlePadding();
        setTitleText("注册");
        // Registering here lets the activity receive acceptance events while
        // RegistProtocolActivity sits on top; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread because it may update iv_agree. Any event type other than 1 or 2
     * returns before checkProtocol.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgree(MessageEvent messageEvent) {
        if (messageEvent.type == 1) {
            agreeUserProtocol = true;
        } else if (messageEvent.type == 2) {
            agreePrivateProtocol = true;
        } else {
            return;
        }
        checkProtocol();
    }

    /**
     * The checkbox image changes only once both flags are true. No path switches it back.
     */
    private void checkProtocol() {
        if (agreeUserProtocol && agreePrivateProtocol) {
            iv_agree.setImageResource(R.mipmap.checkbox_select);
        }
    }

    @Override
    public void initViews() {
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
        tv_get_code.setOnClickListener(this);
        findViewById(R.id.tv_register_next).setOnClickListener(this);
        iv_agree = (ImageView) findViewById(R.id.iv_agree);
        iv_agree.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setProtocolText();
        // The countdown is 60000 ms with 1000 ms ticks. It is started only after getCode succeeds
        // and is cancelled in onDestroy.
        timeUtils = new CodeTimeUtils(mActivity, 60000, 1000, tv_get_code);
    }

    private void setProtocolText() {
        TextView tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        tv_protocol.setHighlightColor(Color.TRANSPARENT);//消除背景
        tv_protocol.setMovementMethod(LinkMovementMethod.getInstance()); //设置textview可点击
        // The span offsets depend on this exact text. The prefix is 10 characters, so 《注册协议》
        // covers 10 to 16 and 《隐私政策》 covers 16 to 22 (end exclusive). Editing the text means
        // recomputing every offset below.
        SpannableString spannableString = new SpannableString("本人已清楚了解并同意" + "《注册协议》" + "《隐私政策》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Opening the text does not count as accepting it. Acceptance comes only from the
                // agree button inside that screen.
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 1));
            }
        }, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F37600")), 10, 16, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 2));
            }
        }, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F37600")), 16, 22, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_protocol.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        // The trimmed number is read once and shared by both branches.
        String mobile = et_mobile.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_get_code:
                if (TextUtils.isEmpty(mobile)) {
                    MyUtils.showToast(mActivity, "请输入手机号");
                    return;
                }
                // Only the first character and the length are checked. A string passes when it
                // starts with "1" and has exactly 11 characters.
                if (!mobile.startsWith("1") || mobile.length() != 11) {
                    MyUtils.showToast(mActivity, "请输入正确的手机号");
                    return;
                }
                // The number is first sent through fixMobile. The SMS request itself is made only
                // from that call's success path.
                fixMobile(mobile);
                break;
            // Both the checkbox and the next button run the protocol checks, and each opens the
            // first protocol not yet accepted.
            case R.id.iv_agree:
            case R.id.tv_register_next:
                if (!agreeUserProtocol) {
                    MyUtils.showToast(mActivity, "请先阅读并同意《注册协议》");
                    startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 1));
                    return;
                }
                if (!agreePrivateProtocol) {
                    MyUtils.showToast(mActivity, "请先阅读并同意《隐私政策》");
                    startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 2));
                    return;
                }
                // For the checkbox, the work ends once both protocols are accepted. Only the next
                // button goes on to validate the form.
                if (v == iv_agree) {
                    return;
                }
                if (TextUtils.isEmpty(mobile)) {
                    MyUtils.showToast(mActivity, "请输入手机号");
                    return;
                }
                if (!mobile.startsWith("1") || mobile.length() != 11) {
                    MyUtils.showToast(mActivity, "请输入正确的手机号");
                    return;
                }
                // code is null until a getCode request succeeds, so submitting before requesting a
                // code stops here. This check must stay ahead of the equals call below.
                if (TextUtils.isEmpty(code)) {
                    MyUtils.showToast(mActivity, "请先获取手机验证码");
                    return;
                }
                if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入手机验证码");
                    return;
                }
                // The typed code is compared with the code the server returned, before any
                // registration request is made.
                if (!code.equals(et_code.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "验证码错误");
                    return;
                }
                String pwd = et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    MyUtils.showToast(mActivity, "请输入密码");
                    return;
                }
                String password2 = et_confirm_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(password2)) {
                    MyUtils.showToast(mActivity, "请确认密码");
                    return;
                }
                if (!pwd.equals(password2)) {
                    MyUtils.showToast(mActivity, "两次密码输入不一致");
                    return;
                }
                // This gives a specific message for a bad length before the regex, which also
                // enforces the 8 to 32 range.
                if (pwd.length() < 8 || pwd.length() > 32) {
                    MyUtils.showToast(mActivity, "请输入8-32位密码");
                    return;
                }
                if (!isPassword(pwd)) {
                    MyUtils.showToast(mActivity, "密码需包含数字、字母、符号至少2种或以上元素");
                    return;
                }
                // Reached only after every check above passed.
                register();
                break;
        }
    }

    /**
     * Posts the typed number with useType REG. On code 100, the "data" string from the response,
     * not the typed number, is passed to getCode as its mobile value. Any other code shows the
     * server message.
     */
    private void fixMobile(String mobile) {
        Request<String> request = NoHttp.createStringRequest(Api.getMobile, RequestMethod.POST);
        request.add("mobile", mobile);
        request.add("useType", "REG");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        String msg = jsonObject.optString("data");
                        getCode(msg);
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
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * On code 100, stores data.code in the field and starts the countdown. On any other code it
     * only shows the server message, and the countdown does not start.
     */
    private void getCode(String mobile) {
        Request<String> request = NoHttp.createStringRequest(Api.getSmsCode, RequestMethod.POST);
        request.add("mobile", mobile);
        request.add("useType", "REG");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        // The qualifier is needed because the local int named code shadows the
                        // String field.
                        RegisterActivity.this.code = jsonObject.optString("code");
                        timeUtils.start();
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
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Sends the typed phone and password, the stored SMS code, and fixed values for userType,
     * handlerName and inviteUserId. The server message is shown whatever the result, and only code
     * 100 goes on to log in with the same credentials.
     */
    private void register() {
        Request<String> request = NoHttp.createStringRequest(Api.register, RequestMethod.POST);
        request.add("telephone", et_mobile.getText().toString().trim());
        request.add("password", et_pwd.getText().toString().trim());
        request.add("smsCode", code);
        request.add("userType", "USER");
        request.add("handlerName", "registerAppUserHandler");
        request.add("inviteUserId", "0");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        login();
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
     * Logs in by username with the just-registered phone and password. On code 100 it posts
     * MessageEvent(5), saves data.access_token through SpUtils, and only then calls getUserInfo,
     * so the token is stored before the profile request is sent.
     */
    protected void login() {
        Request<String> request = NoHttp.createStringRequest(Api.login, RequestMethod.POST);
        request.add("username", et_mobile.getText().toString().trim());
        request.add("password", et_pwd.getText().toString().trim());
        request.add("accountType", "USERNAME");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        EventBus.getDefault().post(new MessageEvent(5));
                        jsonObject = jsonObject.getJSONObject("data");
                        String token = jsonObject.optString("access_token");
                        SpUtils.putData(mActivity, "access_token", token);
                        getUserInfo();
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
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    private void getUserInfo() {
        Request<String> request = NoHttp.createStringRequest(Api.userInfo, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        // Copies the profile into default SharedPreferences with optString, so a
                        // missing key is stored as an empty string. apply updates the in-memory
                        // values at once and writes to disk later.
                        SpUtils.getDefaultSharedPreferences(mActivity)
                                .edit().putString("user_id", jsonObject.optString("userId")).
                                putString("ava", jsonObject.optString("avatar")).
                                putString("rong_token", jsonObject.optString("communicationToken")).
                                putString("nickName", jsonObject.optString("nickName")).
                                putString("isAuthen", jsonObject.optString("isAuthen")).
                                putString("mobile", jsonObject.optString("mobile")).
                                putString("lat", jsonObject.optString("lat")).
                                putString("lon", jsonObject.optString("lon")).
                                putString("userType", jsonObject.optString("userType")).apply();
                        // The push alias comes from the stored user_id, using sequence 0.
                        JPushInterface.setAlias(mActivity, 0, SpUtils.getString(mActivity, "user_id", ""));//设置别名
                        // The order here is: announce the login with MessageEvent(0), open
                        // MainActivity, then ask whether real-name verification is on. This screen
                        // itself is finished only inside that last callback.
                        EventBus.getDefault().post(new MessageEvent(0));
                        startActivity(new Intent(mActivity, MainActivity.class));
                        getShouldCertification();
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

    //获取是否需要实名认证
    private void getShouldCertification() {
        // 获取是否开启认证
        HttpUtil.postRequest(mActivity, Api.authSwitch, null, new HttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess(String jsonData) {
                MyUtils.log("是否开启实名认证" + jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // A parValue of "1" opens VerifyIdActivity first. Any other value only
                    // finishes this screen.
                    String code = jsonObject.optJSONObject("data").optString("parValue");
                    if ("1".equals(code)) {
                        startActivity(new Intent(mActivity, VerifyIdActivity.class));
                    }
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // When this request fails, nothing happens and the register screen stays open under
            // MainActivity.
            @Override
            public void onFail(String msg) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timeUtils is created in initData, so the null check covers a destroy that comes before
        // it exists.
        if (timeUtils != null) {
            timeUtils.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The three lookaheads reject input made only of digits, only of letters, or only of
     * non-alphanumerics, so at least two kinds are required. The body allows letters, digits and
     * the listed symbols, 8 to 32 characters in total. For example, "abcd1234" passes, while
     * "abcdefgh" and "12345678" fail. The pattern is compiled again on each call.
     */
    public static boolean isPassword(String pwd) {
        Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)(?![^0-9A-Za-z]+$)[0-9A-Za-z!@#$%\\^&*(){}\\[\\]+-=|;:'<,>.?/]{8,32}$");
        Matcher m = p.matcher(pwd);
        return m.matches();
    }

}
