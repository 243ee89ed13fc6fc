/*
 * Shows one agreement or rules text in a WebView, chosen by the integer "flag" intent extra, which
 * defaults to 1. onCreateThisActivity reads flag and sets the title, and the other callbacks reuse
 * the same field. initViews decides whether an agree button appears, and initData fetches HTML
 * from Api.getHtml and loads it. Tapping agree posts a MessageEvent built from flag on the default
 * EventBus and closes the screen, which is how RegisterActivity learns that a protocol was
 * accepted.
 */
package cn.selbelor.hongtaiyang.activity.login;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.TimeUtils;
import cn.selbelor.hongtaiyang.utils.WebUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistProtocolActivity extends BaseActivity implements View.OnClickListener {

    private WebView web_agreement;
    /**
     * Holds the intent value, which defaults to 1. It selects the title, the key sent to the
     * server, whether the agree button shows, and the payload of the posted event.
     */
    private int flag;
    private TextView tv_agree;
    private TimeUtils time;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_agreement);
        // Any value other than 1, 2, 4, 6, 7 or 8 matches no branch, so no title is set.
        flag = getIntent().getIntExtra("flag", 1);
        if (flag == 2) {
            setTitleText("隐私政策");
        } else if (flag == 1) {
            setTitleText("用户协议");
        } else if (flag == 4) {
            setTitleText("更换手机号协议");
        } else if (flag == 6) {
            setTitleText("提现规则");
        } else if (flag == 7) {
            setTitleText("一键报警使用条款");
        } else if (flag == 8) {
            setTitleText("下单须知");
        }
        setTitlePadding();
    }

    @Override
    public void initViews() {

        web_agreement = (WebView) findViewById(R.id.web_agreement);

        // Defaults to true, so a caller has to pass false explicitly to hide the button for flags
        // 1 and 2.
        boolean agree = getIntent().getBooleanExtra("agree", true);

        tv_agree = (TextView) findViewById(R.id.tv_agree);
        // The button appears only for flags 1 and 2. It starts grey and disabled. Nothing in this
        // class enables it again, so that is left to the TimeUtils started below.
        if (agree) {
            if (flag == 1 || flag == 2) {
                tv_agree.setOnClickListener(this);
                tv_agree.setBackgroundResource(R.drawable.grey_round);
                tv_agree.setEnabled(false);
                startCount(tv_agree);
            } else {
                tv_agree.setVisibility(View.GONE);
            }
        } else {
            tv_agree.setVisibility(View.GONE);
        }
    }

    // 开始计时
    private void startCount(TextView tv) {
        // Built with a 5000 ms total and 1000 ms steps, and given the button and the flag.
        time = new TimeUtils(mActivity, 5000, 1000, tv, flag);
        time.start();
    }

    @Override
    public void initData() {
        getAgreement();
    }

    public void getAgreement() {
        // Maps the screen flag to the request flag: 1 sends "0", 2 sends "1", 4 sends "14", 6
        // sends "7", 7 sends "13" and 8 sends "8". Any other flag sends no flag parameter at all.
        Request<String> request = NoHttp.createStringRequest(Api.getHtml, RequestMethod.POST);
        if (flag == 1) {
            request.add("flag", "0");
        } else if (flag == 2) {
            request.add("flag", "1");
        } else if (flag == 4) {
            request.add("flag", "14");
        } else if (flag == 6) {
            request.add("flag", "7");
        } else if (flag == 7) {
            request.add("flag", "13");
        } else if (flag == 8) {
            request.add("flag", "8");
        }
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Only code 100 loads data.content into the WebView. Any other code shows the
                    // server's message, and a parse error is only printed.
                    if (code == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        WebUtils.loadData(web_agreement, jsonObject.optString("content"));
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agree:
                // RegisterActivity.onAgree records event types 1 and 2 as acceptance of the user
                // agreement and the privacy policy, respectively.
                EventBus.getDefault().post(new MessageEvent(flag));
                finish();
                break;
        }
    }
}
