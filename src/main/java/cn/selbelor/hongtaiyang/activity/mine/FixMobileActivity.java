/*
 * Changes the account's mobile number in two SMS rounds, one for the stored number and one for a
 * new number typed by the user. Each "get code" button calls fixMobile, which posts to
 * Api.getMobile and, on code 100, passes the returned data string to getCode. getCode posts to
 * Api.getSmsCode and stores the returned code in oldCode or newCode, then starts that button's
 * timer. The commit button needs the agreement box ticked, a valid new number, both codes fetched
 * and both typed codes matching before changeMobile sends the new number. On success the new
 * number replaces "mobile" in SpUtils and the page finishes with result code 17.
 */
package cn.selbelor.hongtaiyang.activity.mine;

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

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FixMobileActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Starts as true, so commit passes the agreement check unless the user unticks the box;
     * onAgree can only set it back to true.
     */
    private boolean agree = true;
    private ImageView iv_agree;
    /**
     * Empty means no code has been fetched yet, which commit checks; getCode overwrites the value
     * on each successful fetch.
     */
    private String oldCode = "";
    private String newCode = "";
    private TextView tv_mobile;
    private EditText et_old_code;
    private TextView tv_get_old_code;
    private EditText et_new_mobile;
    private EditText et_new_code;
    private TextView tv_get_new_code;
    /**
     * One timer per "get code" button, so each can be started and cancelled on its own.
     */
    private CodeTimeUtils oldTimeUtils;
    private CodeTimeUtils newTimeUtils;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_fix_mobile);
        setTitlePadding();
        setTitleText("修改手机号");
        // Without this registration onAgree gets no events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread because it updates the ImageView. Only type 4 is acted on, and it
     * always ticks the box, whatever its current state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgree(MessageEvent event){
        if (event.type == 4){
            agree = true;
            iv_agree.setImageResource(R.mipmap.checkbox_select);
        }
    }

    @Override
    public void initViews() {
        tv_mobile = findViewById(R.id.tv_mobile);
        et_old_code = findViewById(R.id.et_old_code);
        tv_get_old_code = findViewById(R.id.tv_get_old_code);
        et_new_mobile = findViewById(R.id.et_new_mobile);
        et_new_code = findViewById(R.id.et_new_code);
        tv_get_new_code = findViewById(R.id.tv_get_new_code);
        iv_agree = findViewById(R.id.iv_agree);
        iv_agree.setOnClickListener(this);
        tv_get_old_code.setOnClickListener(this);
        tv_get_new_code.setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
    }

    @Override
    public void initData() {
        String mobile = SpUtils.getString(mActivity, "mobile", "");
        // Masks the middle four digits of an 11-character number, e.g. "13812345678" becomes "138"
        // + "****" + "5678"; any other length is shown unmasked.
        if (mobile.length() == 11){
            tv_mobile.setText(mobile.substring(0,3)+"****"+mobile.substring(7));
        } else {
            tv_mobile.setText(mobile);
        }
        setProtocolText();
        // Both timers get 60000 and 1000 plus the button they belong to; getCode starts them only
        // after a code has been stored.
        oldTimeUtils = new CodeTimeUtils(mActivity,60000,1000, tv_get_old_code);
        newTimeUtils = new CodeTimeUtils(mActivity,60000,1000, tv_get_new_code);
    }

    @Override
    public void onClick(View view) {
        // Read on every click, even the checkbox, because the new-code and commit branches both
        // validate it.
        String trim = et_new_mobile.getText().toString().trim();
        switch (view.getId()){
            case R.id.iv_agree:
                agree = !agree;
                iv_agree.setImageResource(agree ? R.mipmap.checkbox_select : R.mipmap.checkbox_noselect);
                break;
            case R.id.tv_get_old_code: //获取老的手机号验证码
                // No input check here: fixMobile(0) uses the number stored in SpUtils, not the
                // text field.
                fixMobile(0);
                break;
            case R.id.tv_get_new_code: //获取新的手机号验证码
                if (TextUtils.isEmpty(trim)){
                    MyUtils.showToast(mActivity,"请输入手机号");
                    return;
                }
                // A number is accepted only if it starts with "1" and has exactly 11 characters;
                // "1381234567" (10 characters) gets the "correct number" toast.
                if (trim.startsWith("1") && trim.length() == 11) {
                    fixMobile(1);
                } else {
                    MyUtils.showToast(mActivity,"请输入正确的手机号");
                    return;
                }
                break;
            case R.id.tv_commit:
                // Checks run in a fixed order and the first failure shows its toast and returns:
                // agreement, non-empty number, number format, both codes fetched, both codes
                // typed, then both codes matching.
                if (!agree){
                    MyUtils.showToast(mActivity,"请先阅读并同意《更换手机号协议》");
                    return;
                }
                if (TextUtils.isEmpty(trim)){
                    MyUtils.showToast(mActivity,"请输入手机号");
                    return;
                }
                if (trim.startsWith("1") && trim.length() == 11) {
                    if (TextUtils.isEmpty(oldCode)){
                        MyUtils.showToast(mActivity,"请先获取手机验证码");
                        return;
                    }
                    if (TextUtils.isEmpty(newCode)){
                        MyUtils.showToast(mActivity,"请先获取新手机号验证码");
                        return;
                    }
                    if (TextUtils.isEmpty(et_old_code.getText().toString().trim())){
                        MyUtils.showToast(mActivity,"请输入手机验证码");
                        return;
                    }
                    if (TextUtils.isEmpty(et_new_code.getText().toString().trim())){
                        MyUtils.showToast(mActivity,"请输入新手机号验证码");
                        return;
                    }
                    // The typed codes are compared with the codes returned by getCode; both must
                    // match before any change request is sent.
                    if (!oldCode.equals(et_old_code.getText().toString().trim())){
                        MyUtils.showToast(mActivity,"验证码错误");
                        return;
                    }
                    if (!newCode.equals(et_new_code.getText().toString().trim())){
                        MyUtils.showToast(mActivity,"验证码错误");
                        return;
                    }
                    changeMobile();
                } else {
                    MyUtils.showToast(mActivity,"请输入正确的手机号");
                    return;
                }
                break;
        }
    }

    private void changeMobile(){
        // Sends the stored newCode, which equals the typed new code once the checks in onClick
        // have passed.
        Request<String> request = NoHttp.createStringRequest(Api.changeMobile, RequestMethod.POST);
        request.add("mobile",et_new_mobile.getText().toString().trim());
        request.add("smsCode",newCode);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The server message is shown for every response that parses, whether or not
                    // it succeeded.
                    MyUtils.showToast(mActivity,object.optString("message"));
                    // Only code 100 counts as success. The new number is saved under "mobile" so
                    // later reads, such as initData and fixMobile(0), use it. The page then
                    // finishes with result code 17.
                    if (object.getInt("code") == 100){
                        SpUtils.putData(mActivity,"mobile", et_new_mobile.getText().toString().trim());
                        setResult(17,new Intent());
                        finish();
                    }
                } catch (JSONException e) {
                    // A response that fails to parse is only logged; no toast is shown and the
                    // page stays open.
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

    /**
     * First request of the two-step chain. Type 0 sends the stored number with useType "UPDATE";
     * type 1 sends the typed new number with "REG".
     */
    private void fixMobile(int type){
        Request<String> request = NoHttp.createStringRequest(Api.getMobile, RequestMethod.POST);
        if (type == 0) {
            request.add("mobile", SpUtils.getString(mActivity, "mobile", ""));
            request.add("useType", "UPDATE");
        } else {
            request.add("mobile", et_new_mobile.getText().toString().trim());
            request.add("useType", "REG");
        }
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // On code 100 the data string, not the local input, becomes the number passed
                    // to getCode; any other code only shows the server message.
                    if (object.getInt("code") == 100) {
                        String mobile = object.optString("data");
                        getCode(type, mobile);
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

    /**
     * Second step of the chain; type is captured by the listener and picks which code field and
     * timer the result goes to.
     */
    private void getCode(int type, String mobile){
        Request<String> request = NoHttp.createStringRequest(Api.getSmsCode, RequestMethod.POST);
        request.add("mobile", mobile);
        if (type == 0)
            request.add("useType", "UPDATE");
        else
            request.add("useType", "REG");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        // Throws if "data" is missing or not an object; the catch below then only
                        // logs it, so no code is stored and no timer starts.
                        JSONObject data = object.getJSONObject("data");
                        if (type == 0){
                            oldCode = data.optString("code");
                            // The timer starts only after the code is stored, so a failed fetch
                            // leaves the button's timer untouched.
                            oldTimeUtils.start();
                        } else {
                            newCode = data.optString("code");
                            newTimeUtils.start();
                        }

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

    private void setProtocolText(){
        TextView tv_protocol = findViewById(R.id.tv_protocol);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
        // highlight stops a colored background showing on tap.
        tv_protocol.setHighlightColor(Color.TRANSPARENT);
        tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());// 设置可点击
        String text1="请先阅读";
        String text2="《更换手机号协议》";
        SpannableString spanStr = new SpannableString(text1+text2);
        // The span covers only the second text, from index 4 (length of text1) to 13 (4 + 9
        // characters of text2), so tapping the first text does nothing.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the default link styling but drops its underline.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Opens the protocol page with flag 4 as an extra.
                startActivity(new Intent(mActivity, RegistProtocolActivity.class)
                .putExtra("flag",4)
                );
            }
        }, text1.length(), text1.length() + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //前景色span
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#F37600")), text1.length(), text1.length()+text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_protocol.setText(spanStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels each timer that initData created; the null checks let onDestroy run even if it
        // did not create them.
        if (oldTimeUtils != null) {
            oldTimeUtils.cancel();
        }
        if (newTimeUtils != null) {
            newTimeUtils.cancel();
        }
        // Matches the register call in onCreateThisActivity.
        EventBus.getDefault().unregister(this);
    }
}
