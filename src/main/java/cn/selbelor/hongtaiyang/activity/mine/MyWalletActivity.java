/*
 * Shows the wallet balance and a list of balance records, with links to the full history, to
 * top-up and to a refund appeal. initData calls getWallet, which posts to Api.myWallet with no
 * parameters. It parses the data object with Gson into MyWalletBean, writes the balance into
 * tvBalance and hands the records to the adapter. The refund button submits nothing itself.
 * getAppealPhone asks Api.getPar, with flag 3, for a phone number and, after the user confirms in
 * a dialog, starts a call to it.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.MyWalletAdapter;
import cn.selbelor.hongtaiyang.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.domain.MyWalletBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.HttpUtil;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {

    private RelativeLayout  rlTitle;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvRighttext;
    private ImageView ivRightImg2;
    private ImageView ivRightimg;

    private TextView tvBalance;
    private TextView tvMore;
    private RecyclerView recyclerView;
    private MyWalletAdapter mAdapter;

    private TextView tvCharge;
    private TextView tvRefund;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_my_wallet);
        setTitlePadding();
        setTitleText("我的钱包");
    }

    @Override
    public void initViews() {
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRighttext = (TextView) findViewById(R.id.tv_righttext);
        ivRightImg2 = (ImageView) findViewById(R.id.iv_right_img2);
        ivRightimg = (ImageView) findViewById(R.id.iv_rightimg);

        tvBalance = (TextView) findViewById(R.id.tv_balance);
        tvMore = (TextView) findViewById(R.id.tv_more);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        tvCharge = (TextView) findViewById(R.id.tv_charge);
        tvRefund = (TextView) findViewById(R.id.tv_refund);



        mAdapter = new MyWalletAdapter();
        // Vertical and not reversed, so records appear in the order the adapter holds them.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,false));
        recyclerView.setAdapter(mAdapter);

        //点击查看所有钱包明细
        tvMore.setOnClickListener(v -> startActivity(new Intent(mActivity, MyWalletDetailActivity.class)));
        //点击充值
        tvCharge.setOnClickListener(v -> startActivity(new Intent(mActivity, ChargeActivity.class)));
        //申请退款
        tvRefund.setOnClickListener(v -> getAppealPhone());

    }

    /**
     * Fetches the appeal phone number again on every tap instead of keeping it, then wraps it in a
     * confirmation dialog.
     */
    private void getAppealPhone() {
        Request<String>request = NoHttp.createStringRequest(Api.getPar, RequestMethod.POST);
        // Chooses which parameter Api.getPar returns; the phone number comes back as
        // data.parValue.
        request.add("flag", 3);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject ob = new JSONObject(response);
                    if (ob.getInt("code") == 100) {
                        // "data" is read after the code is checked. If it is missing, getJSONObject
                        // throws, and the catch below skips the dialog.
                        JSONObject data = ob.getJSONObject("data");
                        // Captured by the anonymous dialog callback below.
                        final String phone=data.optString("parValue");
                        new Sure2DeleteDialog(mActivity, "是否要拨打客服电话进行申诉退款服务?", new DialogCallback() {
                            @Override
                            public void onCallBack(int type, Object... values) {
                                // Only callback type 1 places the call; any other type does
                                // nothing here.
                                if (type == 1) {
                                    AtyUtils.callPhone(mActivity, phone);
                                }
                            }
                        }).showDialog();
                    } else {
                        // A code other than 100 shows the server message instead of the dialog.
                        MyUtils.showToast(mActivity, ob.optString("message"));
                    }
                } catch (JSONException e) {
                    // JSON errors and any other exception are only printed, so a malformed reply
                    // shows the user nothing.
                    e.printStackTrace();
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

    @Override
    public void initData() {
        // The balance is loaded only here; nothing in this class reloads it after the user returns
        // from the top-up screen.
        getWallet();
    }

    private void getWallet() {
        // No parameters are sent; the map argument is null.
        HttpUtil.postRequest(mActivity, Api.myWallet, null, new HttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    JSONObject data = object.optJSONObject("data");
                    // Gson maps the data object's fields onto MyWalletBean, including the nested
                    // balancelog.records list used below.
                    MyWalletBean walletBean = new Gson().fromJson(data.toString(), MyWalletBean.class);
                    MyUtils.log("钱包余额"+walletBean.toString());
                    tvBalance.setText(walletBean.balance);
                    // Passes the records that arrive with the wallet; MyWalletDetailActivity loads
                    // them month by month instead.
                    mAdapter.addData(walletBean.balancelog.records);
                } catch (JSONException e) {
                    // Only JSONException is caught here, and the failure is logged with no message
                    // to the user.
                    MyUtils.log("钱包余额解析错误" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                // A failure is only logged, and the balance text keeps the value it had from the
                // layout.
                MyUtils.log("钱包余额获取失败" + msg);
            }
        });
    }
}
