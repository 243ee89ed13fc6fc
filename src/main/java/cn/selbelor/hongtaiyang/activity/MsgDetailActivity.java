/*
 * Displays message content as HTML in a WebView through WebUtils.loadData. With an "id" extra it
 * fetches the content from Api.newDetail using that id as newsId. Otherwise it renders the
 * "content" extra directly. A click on tv_agree posts a MessageEvent built from flag on the
 * default EventBus and closes the screen.
 */
package cn.selbelor.hongtaiyang.activity;

import android.view.View;
import android.webkit.WebView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.WebUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView web_agreement;
    private int flag;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_web_detail);
        setTitlePadding();
    }

    @Override
    public void initViews() {
        web_agreement = (WebView) findViewById(R.id.web_agreement);
    }

    @Override
    public void initData() {
        // "id" takes precedence when both extras are present. With neither extra, the WebView
        // stays empty.
        if (getIntent().hasExtra("id")) {
            getMsgDetail();
        } else if (getIntent().hasExtra("content")) {
            WebUtils.loadData(web_agreement, getIntent().getStringExtra("content"));
        }

    }

    public void getMsgDetail() {
        Request<String> request = NoHttp.createStringRequest(Api.newDetail, RequestMethod.POST);
        request.add("newsId", getIntent().getStringExtra("id"));
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only code 100 loads content. For other codes the message is read with
                    // getString, which throws JSONException if the key is absent; that exception
                    // is caught below and only printed.
                    if (object.getInt("code") == 100) {
                        JSONObject data = object.getJSONObject("data");
                        WebUtils.loadData(web_agreement, data.optString("content"));
                    } else {
                        MyUtils.showToast(mActivity, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Logs the HTTP code and the exception, then tells the user the network request
                // failed.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    public void onClick(View view) {
        // Only tv_agree reacts. Any other view passed here is ignored.
        if (view.getId() == R.id.tv_agree) {
            EventBus.getDefault().post(new MessageEvent(flag));
            finish();
        }
    }
}
