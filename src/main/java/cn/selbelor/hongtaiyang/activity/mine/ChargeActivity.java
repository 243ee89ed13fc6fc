/*
 * Lets the user pick or type a top-up amount and choose a payment channel, then runs a two-step
 * payment. A first POST registers the top-up and returns a trade id. A second POST asks the server
 * for channel-specific parameters, which are handed to the WeChat or Alipay wrapper. The two
 * adapters and the click handlers share the same bean lists. initData fills those lists and
 * notifies the adapters created in initViews, so it must run after initViews. The amount grid only
 * copies text into etMoney; charge() reads the edit field, not the grid, so a typed amount and a
 * tapped preset are treated alike.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.PayResultActivity;
import cn.selbelor.hongtaiyang.adapter.ChargeMoneyAdapter;
import cn.selbelor.hongtaiyang.adapter.ChargePayAdapter;
import cn.selbelor.hongtaiyang.alipay.AliPayV2;
import cn.selbelor.hongtaiyang.domain.ChargeMoneyBean;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.domain.PayTypeBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.HttpUtil;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;
import cn.selbelor.hongtaiyang.wxpay.WXPayHttp;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity {
    private RelativeLayout rlTitle;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvRighttext;
    private ImageView ivRightImg2;
    private ImageView ivRightimg;
    private EditText etMoney;
    private RecyclerView recyclerView;
    private RecyclerView rvPay;
    private TextView tvCharge;

    /**
     * Preset amounts shown in a three-column grid; every preset is created with its flag false and
     * nothing here changes it.
     */
    private List<ChargeMoneyBean> mMoneyData = new ArrayList<>();
    private ChargeMoneyAdapter mMoneyAdapter;

    private List<PayTypeBean> mPayData = new ArrayList<>();
    private ChargePayAdapter mPayAdapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_charge);
        setTitlePadding();
        setTitleText("充值");
    }

    @Override
    public void initViews() {
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRighttext = (TextView) findViewById(R.id.tv_righttext);
        ivRightImg2 = (ImageView) findViewById(R.id.iv_right_img2);
        ivRightimg = (ImageView) findViewById(R.id.iv_rightimg);
        etMoney = (EditText) findViewById(R.id.et_money);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        rvPay = (RecyclerView) findViewById(R.id.rv_pay);
        tvCharge = (TextView) findViewById(R.id.tv_charge);

        mMoneyAdapter = new ChargeMoneyAdapter(mMoneyData);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        recyclerView.setAdapter(mMoneyAdapter);
        // Tapping a preset replaces the field text and puts the cursor at its end; for example,
        // tapping the second cell sets "300.00" with the cursor at position 6.
        mMoneyAdapter.setOnItemClickCallback(position -> {
            etMoney.setText(mMoneyData.get(position).money);
            etMoney.setSelection(etMoney.getText().length());
        });

        mPayAdapter = new ChargePayAdapter(mPayData);
        rvPay.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        rvPay.setAdapter(mPayAdapter);
        // Radio-style selection: the loop sets select to true only for the tapped index and false
        // for every other row, so exactly one channel stays selected, and the whole list is
        // redrawn.
        mPayAdapter.setOnItemClickCallback(position -> {
            for (int i = 0; i < mPayData.size(); i++) {
                mPayData.get(i).select = position == i;
            }
            mPayAdapter.notifyDataSetChanged();
        });

        tvCharge.setOnClickListener(view -> {
            charge();
        });
    }

    @Override
    public void initData() {
        // Amounts are two-decimal strings and are sent to the server exactly as they end up in the
        // edit field.
        mMoneyData.add(new ChargeMoneyBean("100.00", false));
        mMoneyData.add(new ChargeMoneyBean("300.00", false));
        mMoneyData.add(new ChargeMoneyBean("500.00", false));
        mMoneyData.add(new ChargeMoneyBean("600.00", false));
        mMoneyData.add(new ChargeMoneyBean("1000.00", false));
        mMoneyData.add(new ChargeMoneyBean("2000.00", false));

        // payId "1" and "3" are the values pay() switches on to choose the Alipay or WeChat
        // branch; Alipay starts selected.
        mPayData.add(new PayTypeBean("aliPay", "1", "支付宝支付", R.mipmap.pay_zhifubao, true));
        mPayData.add(new PayTypeBean("wxPay", "3", "微信支付", R.mipmap.pay_weixin, false));

        mMoneyAdapter.notifyDataSetChanged();
        mPayAdapter.notifyDataSetChanged();
    }

    /**
     * Takes the first selected channel and the amount text, and stops with a message if either is
     * empty; the amount is only checked for emptiness here.
     */
    private void charge() {
        String payType = "";
        String payId = "";
        for (int i = 0; i < mPayData.size(); i++) {
            if (mPayData.get(i).select) {
                payType = mPayData.get(i).payType;
                payId = mPayData.get(i).payId;
                break;
            }
        }
        String finalAmount = etMoney.getText().toString();

        if (TextUtils.isEmpty(payType) || TextUtils.isEmpty(payId)) {
            showMessage("请选择支付方式");
            return;
        }
        if (TextUtils.isEmpty(finalAmount)) {
            showMessage("请选择或输入充值金额");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("payType", payType);
        map.put("amount", finalAmount);
        map.put("payId", payId);
        // payId is reassigned inside the loop, so it is not effectively final; this copy is what
        // the anonymous callback may capture.
        String finalPayId = payId;
        HttpUtil.postRequest(mActivity, Api.charge, map, new HttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // The response's data object supplies balanceTradeNoId, which becomes the
                    // busId of the second request.
                    JSONObject res = new JSONObject(data);
                    JSONObject data1 = res.optJSONObject("data");
                    String balanceTradeNoId = data1.optString("balanceTradeNoId");
                    pay(balanceTradeNoId, finalPayId, finalAmount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * 去支付
     */
    protected void pay(String busId, String payId, String amount) {

        // Second step: busId is the trade id from charge(), payId selects the channel, and
        // handlerName and orderEntity are fixed values.
        com.yanzhenjie.nohttp.rest.Request<String> request = com.yanzhenjie.nohttp.NoHttp.createStringRequest(Api.appPay, RequestMethod.POST);
        request.add("handlerName", "orderPayHandler");
        request.add("busId", busId);
        request.add("payId", payId);
        request.add("orderEntity", "Balance");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Only code 100 continues; the amount is stored under pay_amount before either
                    // SDK starts, so it is written whatever the payment outcome.
                    if (code == 100) {
                        //请求成功
                        SpUtils.putData(mActivity, "pay_amount", amount);
                        // Only "3" and "1" have cases; any other payId does nothing after the
                        // amount is saved.
                        switch (payId) {
                            case "3":
                                //微信支付
                                String data = jsonObject.optString("data");
                                MyUtils.log(data);

                                // The data field is read as a string and parsed again; appid and
                                // partnerid go into static fields of WXPayHttp, and the remaining
                                // keys are renamed, for example noncestr becomes nonceStr and
                                // timestamp becomes timeStamp.
                                JSONObject data1 = new JSONObject(data);
                                WXPayHttp.APP_ID = data1.optString("appid");
                                WXPayHttp.PARTNER_ID = data1.optString("partnerid");

                                Map<String, String> map = new HashMap<>();
                                map.put("prepayid", data1.optString("prepayid"));
                                map.put("nonceStr", data1.optString("noncestr"));
                                map.put("timeStamp", data1.optString("timestamp"));
                                map.put("sign", data1.optString("sign"));
                                WXPayHttp.getInstance().setBody("示例商城订单");
                                WXPayHttp.getInstance().WeixinPay(mActivity, map);

                                break;
                            case "1":
                                //支付宝支付
                                JSONObject data2 = jsonObject.optJSONObject("data");
                                String aliPayInfo = data2.optString("aliPayInfo");
                                AliPayV2 aliPay = new AliPayV2(mActivity);
                                aliPay.setOnAliPayV2ResultListener(new AliPayV2.OnAliPayV2ResultListener() {
                                    @Override
                                    public void aliPayV2Success() {
                                        showMessage("订单支付成功！");
                                        startNewActivity(PayResultActivity.class);
                                        EventBus.getDefault().post(new MessageEvent(7));
                                    }

                                    @Override
                                    public void aliPayV2Failed() {
                                        showMessage("订单支付失败！");
                                        EventBus.getDefault().post(new MessageEvent(8));
                                    }
                                });
                                aliPay.payV2(aliPayInfo);

                                break;
                        }
                    } else {
                        // A non-100 code posts the same event 8 as an Alipay failure and shows the
                        // server's message.
                        EventBus.getDefault().post(new MessageEvent(8));
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Transport-level failure only; server-side errors arrive through onSucceed with a
                // non-100 code.
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
