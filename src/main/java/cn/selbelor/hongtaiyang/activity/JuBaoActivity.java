/*
 * Appeal form in which the user enters contact details and the appeal text. Tapping commit checks
 * that both fields are non-empty after trimming, then posts them to Api.newDetail. A code of 100
 * shows a confirmation and closes the screen; every other outcome shows a toast and keeps the form
 * open.
 */
package cn.selbelor.hongtaiyang.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONObject;

public class JuBaoActivity extends BaseActivity{
    private EditText et_fill_mark;
    private EditText et_fill_phone;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_jubao);
        setTitlePadding();
        setTitleText("申诉");
    }

    @Override
    public void initViews() {
        et_fill_mark = (EditText) findViewById(R.id.et_fill_mark);
        et_fill_phone = (EditText) findViewById(R.id.et_fill_phone);
        findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact field is checked first, so when both are blank only the contact
                // prompt appears. trim makes whitespace-only input count as empty.
                if (TextUtils.isEmpty(et_fill_phone.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入您的联系方式");
                    return;
                }
                if (TextUtils.isEmpty(et_fill_mark.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入您要申诉的内容！");
                    return;
                }
                getMsgDetail();
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Shows the confirmation toast and then closes the form. It is called only after a code-100
     * reply.
     */
    public void showAppealReceived() {
        MyUtils.showToast(mActivity,"我们将会对您申诉的内容进行落实，确认后给予恢复！",17);
        finish();
    }

    public void getMsgDetail() {
        Request<String> request = NoHttp.createStringRequest(Api.newDetail, RequestMethod.POST);
        // The trimmed content and contact phone are sent.
        request.add("content", et_fill_mark.getText().toString().trim());
        request.add("mobile", et_fill_phone.getText().toString().trim());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // On success the user sees the confirmation and the screen closes; a refusal shows
                // the server's message.
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 100) {
                        showAppealReceived();
                    } else {
                        // optString yields "" when the server sends no message, giving an empty
                        // toast.
                        MyUtils.showToast(mActivity, obj.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyUtils.showToast(mActivity, "提交失败，请稍后重试");
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(mActivity, "提交失败，请稍后重试");
            }
        }, true);
    }

}
