/*
 * Lets the user finish an order's service early by giving a reason. On load it fetches a list of
 * tag phrases from the server and shows each one as a tappable chip. Tapping a chip appends that
 * phrase, in quotes, to the reason box, so tags and free text can be mixed. The finish button
 * sends the order id from the launching intent's "id" extra together with the trimmed reason. On a
 * code of 100 it posts MessageEvent(9) on the default EventBus before closing, which lets
 * listening screens reload their order lists.
 */
package cn.selbelor.hongtaiyang.activity.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.weidgt.HorizontalLearLayout;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class OverServiceActivity extends BaseActivity implements View.OnClickListener {
    private HorizontalLearLayout hll_tags;
    private EditText et_fill_mark;
    /**
     * Tag texts in server order; filled by initData and read by setHistoryData to build the chips.
     */
    private List<String> tagList = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_over_service);
        setTitlePadding();
        setTitleText("提前结束订单服务");
    }

    @Override
    public void initViews() {
        hll_tags = findViewById(R.id.hll_tags);
        et_fill_mark = findViewById(R.id.et_fill_mark);
        findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    @Override
    public void initData() {
        Request<String> request = NoHttp.createStringRequest(Api.getTag, RequestMethod.POST);
        request.add("flag", 5);
        // Success is a JSON body whose "code" is 100, with a "data" array of objects. Each
        // "tagName" (empty string if absent) is added to tagList, and then the chips are rebuilt.
        // Any other code shows the server's "message", and a parse error is only printed, which
        // leaves the chip row empty.
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 100) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject data = jsonArray.getJSONObject(j);
                            tagList.add(data.optString("tagName"));
                        }
                        setHistoryData();
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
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

    /**
     * Clears the chip row first, so each call shows exactly the current tagList rather than adding
     * to earlier chips.
     */
    private void setHistoryData() {
        hll_tags.removeAllViews();
        for (int i = 0; i < tagList.size(); i++) {
            View view = View.inflate(mActivity, R.layout.linearitem_search_text, null);
            final TextView tv_word_content = view.findViewById(R.id.tv_word_content);
            tv_word_content.setText(tagList.get(i));
            tv_word_content.setBackgroundResource(R.drawable.cd6_line_round);
            tv_word_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the text back from the chip itself. A chip with text "A" appends “A”
                    // at the end of whatever is typed, and tapping it twice appends it twice.
                    String trim = tv_word_content.getText().toString().trim();
                    et_fill_mark.append("“" + trim + "”");
                }
            });
            hll_tags.addView(view);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_finish:
                // A reason made only of spaces counts as empty, because the text is trimmed before
                // the check; no request is sent then.
                if (TextUtils.isEmpty(et_fill_mark.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入提前完成原因");
                    return;
                }
                Request<String> request = NoHttp.createStringRequest(Api.aheadCause, RequestMethod.POST);
                request.add("orderId", getIntent().getStringExtra("id"));
                request.add("aheadCause", et_fill_mark.getText().toString().trim());
                CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
                    @Override
                    public void onSucceed(int what, String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // The server message is shown whatever the code. Only 100 notifies
                            // listeners and closes the screen, so any other code leaves the reason
                            // in place for another try.
                            MyUtils.showToast(mActivity, object.optString("message"));
                            if (object.getInt("code") == 100) {
                                // ServiceOrderActivity reloads its visible page and badge counts
                                // when it receives type 9.
                                EventBus.getDefault().post(new MessageEvent(9));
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
                break;
        }
    }
}
