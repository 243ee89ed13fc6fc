/*
 * Second step of a password reset: validates a new password typed twice and posts it with the
 * mobile number and SMS code that FixPwdStep1Activity put in the intent. On code 100 it posts
 * MessageEvent(10), which closes step 1, and then finishes itself.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.login.RegisterActivity;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FixPwdStep2Activity extends BaseActivity implements View.OnClickListener{

    private EditText et_pwd;
    private EditText et_confirm_pwd;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_fix_pwd_step_2);
        setTitlePadding();
        setTitleText("设置新密码");
    }

    @Override
    public void initViews() {
        et_pwd = findViewById(R.id.et_pwd);
        et_confirm_pwd = findViewById(R.id.et_confirm_pwd);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_confirm){
            String pwd = et_pwd.getText().toString().trim();
            // Checks run in order and the first failure shows its toast and returns: password
            // typed, confirmation typed, both equal, length, then character mix.
            if (TextUtils.isEmpty(pwd)){
                MyUtils.showToast(mActivity,"请输入密码");
                return;
            }
            String confirmPwd = et_confirm_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(confirmPwd)){
                MyUtils.showToast(mActivity,"请确认密码");
                return;
            }
            if (!pwd.equals(confirmPwd)){
                MyUtils.showToast(mActivity,"两次密码输入不一致");
                return;
            }
            // Bounds are inclusive: 7 characters fail, while 8 and 32 pass.
            if (pwd.length() < 8 || pwd.length() > 32){
                MyUtils.showToast(mActivity,"请输入8-32位密码");
                return;
            }
            // The character rule lives in RegisterActivity.isPassword; the toast states what it
            // requires.
            if (!RegisterActivity.isPassword(pwd)) {
                MyUtils.showToast(mActivity,"密码需包含数字、字母、符号至少2种或以上元素");
                return;
            }
            resetPwd();
        }
    }

    private void resetPwd(){
        Request<String> request = NoHttp.createStringRequest(Api.resetPwdBySmsCode, RequestMethod.POST);
        // Both values come from step 1's extras; getStringExtra returns null if the page is opened
        // without them.
        request.add("mobile",getIntent().getStringExtra("mobile"));
        request.add("smsCode",getIntent().getStringExtra("code"));
        request.add("newPassword",et_pwd.getText().toString().trim());
        request.add("userType","AGENT");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    MyUtils.showToast(mActivity,object.optString("message"));
                    // The message is shown for any parsed response, but only code 100 posts the
                    // event and closes the page.
                    if (object.getInt("code") == 100){
                        // Posted before finish so the subscribed step 1 page also closes.
                        EventBus.getDefault().post(new MessageEvent(10));
                        finish();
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
}
