/*
 * Edits the user's nickname. The field is prefilled from the SharedPreferences key nickName. On
 * commit, the trimmed text is posted to the server. On code 100 the new name is returned to the
 * caller as the "nickname" extra with RESULT_OK and the screen finishes; this class does not write
 * the stored preference itself.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称
 */

public class EditNicknameActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_nickname;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_edit_nickname);
        setTitlePadding();
        setTitleText("修改昵称");
    }

    @Override
    public void initViews() {
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        String nickName = SpUtils.getString(mActivity, "nickName", "");
        et_nickname.setText(nickName);

        View tv_commit = findViewById(R.id.tv_commit);
        // Only the commit view is wired to this listener, so onClick does not check the view id.
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }


    @Override
    public void onClick(View v) {
        // Whitespace-only input trims to empty and is rejected before any request is sent.
        String trim = et_nickname.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            MyUtils.showToast(mActivity, "请输入昵称");
            return;
        }

        Request<String> request = NoHttp.createStringRequest(Api.upNickName, RequestMethod.POST);
        request.add("nickName", trim);

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws if message is absent, before the code is read, and the
                    // catch then ends the handler silently.
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        String data = jsonObject.getString("data");
                        // Shows the server message, or the data text when the message is empty.
                        MyUtils.showToast(mActivity, TextUtils.isEmpty(message) ? data : message, Gravity.CENTER);
                        // trim is never reassigned, so the anonymous listener may capture it for
                        // the result intent.
                        setResult(RESULT_OK, new Intent().putExtra("nickname", trim));
                        finish();

                    } else {
                        MyUtils.showToast(mActivity, jsonObject.getString("message"), Gravity.CENTER);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Logs the HTTP response code and the request exception before showing the generic
                // network toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);


    }
}
