/*
 * Shows the status of an existing refund for the order passed in the intent's "id" extra. initData
 * posts that id to the refund-detail endpoint and fills the reason, the technician's reply and
 * state, the platform's decision and the refund images from the response. When the response flag
 * is "1", an apply button appears; tapping it posts the same id to the application endpoint and
 * closes the screen on success.
 */
package cn.selbelor.hongtaiyang.activity.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.JustShowImageAdapter;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退款信息
 */
public class BackMoneyInfo2Activity extends BaseActivity implements View.OnClickListener {


    private TextView et_fill_mark;
    private JustShowImageAdapter justShowImageAdapter;
    /**
     * Image URLs parsed from refundImage. It is filled once in initData and never cleared, and it
     * is the list the adapter displays.
     */
    private List<String> imgs = new ArrayList<>();
    private TextView tv_tech_status;
    private TextView et_technician_feedback;
    private View ll_tech_reply;
    private TextView tv_apply;
    private TextView tv_template_reply;
    /**
     * Set in initData and reused by onClick, so the apply request targets the same order that was
     * loaded.
     */
    private String id;
    private View ll_reason_title;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_back_money_info2);
        setTitlePadding();
        setTitleText("订单退款");
    }

    @Override
    public void initViews() {
        tv_template_reply = (TextView) findViewById(R.id.tv_template_reply);
        et_fill_mark = (TextView) findViewById(R.id.et_fill_mark);
        // The reason field is display-only on this screen.
        et_fill_mark.setEnabled(false);
        GridView iv_select_imgs = (GridView) findViewById(R.id.iv_select_imgs);
        et_technician_feedback = (TextView) findViewById(R.id.et_technician_feedback);
        ll_tech_reply = findViewById(R.id.ll_tech_reply);
        ll_reason_title = findViewById(R.id.ll_reason_title);
        tv_apply = (TextView) findViewById(R.id.tv_apply);
        tv_tech_status = (TextView) findViewById(R.id.tv_tech_status);
        iv_select_imgs.setAdapter(justShowImageAdapter = new JustShowImageAdapter(mActivity, imgs, true, false));
        tv_apply.setOnClickListener(this);
    }

    @Override
    public void initData() {
        id = getIntent().getStringExtra("id");
        Request<String> request = NoHttp.createStringRequest(Api.refundDetail, RequestMethod.POST);
        request.add("orderId", id);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    // Only code 100 fills the views; any other code just toasts the server
                    // message. A parse error part-way through leaves the views set so far and is
                    // only logged.
                    if (object.getInt("code") == 100) {
                        object = object.getJSONObject("data");
                        String falg = object.optString("flag");
                        String refundCause = object.optString("refundCause");
                        String refundImage = object.optString("refundImage");
                        String sysRefundRemark = object.optString("sysRefundRemark");
                        String waiterRefundRemark = object.optString("waiterRefundRemark");
                        String waiterRefundState = object.optString("waiterRefundState");
                        String sysRefundState = object.optString("sysRefundState");
                        et_fill_mark.setText(refundCause);
                        // An empty technician state hides the whole reply block. Otherwise the
                        // block is shown, and the remark line is shown only when a remark exists.
                        if (TextUtils.isEmpty(waiterRefundState)) {
                            ll_tech_reply.setVisibility(View.GONE);
                        } else {
                            ll_tech_reply.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(waiterRefundRemark)) {
                                et_technician_feedback.setVisibility(View.GONE);
                            } else {
                                et_technician_feedback.setVisibility(View.VISIBLE);
                                et_technician_feedback.setText(waiterRefundRemark);
                            }
                            // "-1" is shown as waiting for a reply, "0" as refund refused and "1"
                            // as refund accepted. Any other value leaves the status text
                            // unchanged.
                            if (waiterRefundState.equals("-1")) {
                                tv_tech_status.setText("等待回复");
                            } else if (waiterRefundState.equals("0")) {
                                tv_tech_status.setText("拒绝退款");
                            } else if (waiterRefundState.equals("1")) {
                                tv_tech_status.setText("接受退款");
                            }
                        }
                        // Only the exact string "1" shows the apply button; a missing flag reads
                        // as "" and hides it.
                        if (falg.equals("1")) {
                            tv_apply.setVisibility(View.VISIBLE);
                        } else {
                            tv_apply.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(sysRefundState)) {
                            tv_template_reply.setVisibility(View.VISIBLE);
                            StringBuilder build = new StringBuilder();
                            // The platform state picks a heading: "-1" means intervention
                            // requested, "0" refused, "1" agreed. An unknown state gives an empty
                            // heading. For example, state "0" with remark "X" produces the refused
                            // heading, then a newline, then "X".
                            if (sysRefundState.equals("-1"))
                                build.append("已申请平台介入");
                            else if (sysRefundState.equals("0"))
                                build.append("平台不同意退款");
                            else if (sysRefundState.equals("1"))
                                build.append("平台同意退款");
                            if (!TextUtils.isEmpty(sysRefundRemark)) {
                                build.append("\n").append(sysRefundRemark);
                            }
                            tv_template_reply.setText(build.toString());
                        } else {
                            tv_template_reply.setVisibility(View.GONE);
                        }
                        // refundImage may hold a single object or an array of objects, each with a
                        // "url" key. A value starting with neither brace adds no images, and the
                        // grid stays empty.
                        if (refundImage.startsWith("{")) {
                            JSONObject object1 = new JSONObject(refundImage);
                            imgs.add(object1.optString("url"));
                        } else if (refundImage.startsWith("[")) {
                            JSONArray array = new JSONArray(refundImage);
                            for (int i = 0; i < array.length(); i++) {
                                imgs.add(array.getJSONObject(i).optString("url"));
                            }
                        }
                        justShowImageAdapter.notifyDataSetChanged();
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_apply:
                Request<String> request = NoHttp.createStringRequest(Api.application, RequestMethod.POST);
                request.add("orderId", id);
                CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
                    @Override
                    public void onSucceed(int what, String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            MyUtils.showToast(mActivity, object.optString("message"));
                            // On code 100 the screen closes after toasting the server message; any
                            // other code keeps it open.
                            if (object.getInt("code") == 100) {
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
                    }
                }, true);
                break;
        }
    }
}
