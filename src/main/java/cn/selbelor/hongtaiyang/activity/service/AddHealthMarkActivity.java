/*
 * Lets the user edit a remark: the text field is prefilled from the intent's "remark" extra, tags
 * fetched from the server appear as chips that append their text when tapped, and the "完成" button
 * in the title bar returns the trimmed text to the caller. initData posts to Api.getTag with flag
 * 3 and, when the reply code is 100, fills tagList from each entry's tagName; setHistoryData then
 * rebuilds the chips from that list.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class AddHealthMarkActivity extends BaseActivity implements View.OnClickListener {
    private HorizontalLearLayout hll_tags;
    private EditText et_fill_mark;

    /**
     * Filled only by initData's reply and read by setHistoryData; entries are appended and never
     * cleared.
     */
    private List<String> tagList = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_add_mark);
        setTitlePadding();
        setTitleText("添加备注");
        TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
        tv_righttext.setVisibility(View.VISIBLE);
        tv_righttext.setTextColor(Color.parseColor("#1e1e1e"));
        tv_righttext.setText("完成");
        tv_righttext.setOnClickListener(this);

    }

    @Override
    public void initViews() {
        hll_tags = (HorizontalLearLayout) findViewById(R.id.hll_tags);
        et_fill_mark = (EditText) findViewById(R.id.et_fill_mark);
        String remark = getIntent().getStringExtra("remark");
        et_fill_mark.setText(remark);
    }

    @Override
    public void initData() {
        Request<String> request = NoHttp.createStringRequest(Api.getTag, RequestMethod.POST);
        request.add("flag", "3");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Any other code shows the server's message; a reply that fails to parse is
                    // only printed, leaving no chips.
                    if (object.getInt("code") == 100) {
                        JSONArray data = object.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++)
                            tagList.add(data.getJSONObject(i).optString("tagName"));
                        setHistoryData();
                    }else
                        MyUtils.showToast(mActivity,object.optString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {

            }
        }, true);

    }

    private void setHistoryData() {
        // Removing the old views first keeps the chips matching tagList if this runs again.
        hll_tags.removeAllViews();
        for (int i = 0; i < tagList.size(); i++) {
            View view = View.inflate(mActivity, R.layout.linearitem_search_text, null);
            final TextView tv_word_content = view.findViewById(R.id.tv_word_content);
            tv_word_content.setText(tagList.get(i));
            tv_word_content.setBackgroundResource(R.drawable.cd6_line_round);
            tv_word_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = tv_word_content.getText().toString().trim();
                    // Each tap appends the tag, wrapped in Chinese quotes, at the end of the text
                    // whatever the cursor position; for example, text "abc" and tag X give
                    // "abc“X”", and a second tap adds it again.
                    et_fill_mark.append("“" + content + "”");
                }
            });
            hll_tags.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_righttext:
                // Result code 19 is used rather than RESULT_OK, so the caller must check for 19
                // before reading the "remark" extra.
                setResult(19,new Intent().putExtra("remark",et_fill_mark.getText().toString().trim()));
                finish();
                break;
            default:
                break;
        }
    }
}
