/*
 * Shows an HTML string from the intent's "content" extra in a WebView through WebUtils.loadData.
 * getAgreement is a separate path: it sends a GET to Api.ROOT_URL with code registerWorker and,
 * when the reply code is 100, loads the reply's data.htmlContent into the same WebView; otherwise
 * it shows the server's message.
 */
package cn.selbelor.hongtaiyang.activity.service;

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

public class BannerDetailActivity extends BaseActivity implements View.OnClickListener {
    private WebView web_agreement;
    /**
     * Sent as the MessageEvent type when tv_agree is tapped; nothing in this class assigns it, so
     * it keeps Java's default of 0.
     */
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
        // A missing "content" extra passes null to WebUtils.loadData.
        WebUtils.loadData(web_agreement,getIntent().getStringExtra("content"));
    }

    public void getAgreement() {
        Request<String> request = NoHttp.createStringRequest(Api.ROOT_URL, RequestMethod.GET);
        request.add("code", "registerWorker");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A non-100 code toasts the server message; getString throws if "message" is
                    // absent, and that exception is only printed.
                    if (object.getInt("code") == 100) {
                        JSONObject data = object.getJSONObject("data");
                        WebUtils.loadData(web_agreement,data.optString("htmlContent"));
                    }else
                        MyUtils.showToast(mActivity,object.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // A failure logs the response code and the exception text, then shows a network
                // error toast.
                MyUtils.log("失败 返回的:" + response.responseCode()+"\n数据：："+response.getException().toString());
                MyUtils.showToast(mActivity,"网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agree:
                // Any MessageEvent subscriber receives flag as the event type; the screen closes
                // right after posting.
                EventBus.getDefault().post(new MessageEvent(flag));
                finish();
                break;
            default:
                break;
        }
    }
}
