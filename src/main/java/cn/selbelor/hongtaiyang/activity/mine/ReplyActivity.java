/*
 * Lets the user reply to a review. initData reads the review id from the intent extra "id".
 * Tapping the submit button posts that id, the stored user id and the trimmed text to
 * Api.commentReply, and the feedback layout is reused with a reply hint. On a success code the
 * activity posts MessageEvent(11), which MyRecommendActivity listens for to reload its first page,
 * and then closes.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ReplyActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_fill_suggestion;
    /**
     * Review id taken from the launching intent and sent as productCommentId.
     */
    private String id;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_feedback);
        setTitlePadding();
        setTitleText("回复");
    }

    @Override
    public void initViews() {
        et_fill_suggestion = findViewById(R.id.et_fill_suggestion);
        et_fill_suggestion.setHint("请输入您的回复内容");
        findViewById(R.id.tv_feedback).setOnClickListener(this);
    }

    @Override
    public void initData() {
        id = getIntent().getStringExtra("id");
    }

    @Override
    public void onClick(View v) {
        // Text that is empty after trimming is rejected with a toast before any request is made.
        if (TextUtils.isEmpty(et_fill_suggestion.getText().toString().trim())) {
            MyUtils.showToast(mActivity, "请输入回复内容");
            return;
        }
        reply();
    }

    private void reply() {
        Request<String>request = NoHttp.createStringRequest(Api.commentReply, RequestMethod.POST);
        request.add("productCommentId", id);
        // Read from SpUtils under "user_id", with an empty string as the fallback.
        request.add("userId", SpUtils.getString(mActivity, "user_id", ""));
        request.add("content", et_fill_suggestion.getText().toString().trim());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject ob = new JSONObject(response);
                    // The server's message is shown whether or not the code is 100.
                    MyUtils.showToast(mActivity, ob.optString("message"));
                    if (ob.getInt("code") == 100) {
                        // Posted before finish so that MyRecommendActivity, if it is registered,
                        // reloads page 1; any other code leaves this screen open so the user can
                        // try again.
                        EventBus.getDefault().post(new MessageEvent(11));
                        finish();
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

}
