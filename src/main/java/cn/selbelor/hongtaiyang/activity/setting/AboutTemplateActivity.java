/*
 * Shows the platform's about page. After the layout and WebView are set up, initData posts a
 * request to Api.getHtml with flag 5 and loads the HTML content from the reply into the WebView.
 */
package cn.selbelor.hongtaiyang.activity.setting;

import android.webkit.WebView;

import cn.selbelor.hongtaiyang.R;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于平台
 */
public class AboutTemplateActivity extends BaseActivity {

    private WebView web_agreement;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_webview);
        setTitlePadding();
        setTitleText("关于平台");
    }

    @Override
    public void initViews() {
        web_agreement = findViewById(R.id.web_agreement);
    }

    @Override
    public void initData() {
        Request<String> request = NoHttp.createStringRequest(Api.getHtml, RequestMethod.POST);
        request.add("flag", "5");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code 100 means success; any other code shows the server's message as a
                    // toast. A missing code or message field throws JSONException, which is only
                    // printed, and nothing is loaded.
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // optString gives an empty string when content is absent, so an empty page
                        // is loaded instead of an error being raised.
                        String content = data.optString("content");
                        WebUtils.loadData(web_agreement, content);
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Logs the HTTP response code and the exception text, then tells the user the
                // network request failed.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }
}
