/*
 * Lists wallet income and expense records for one month that the user picks. currentDate holds
 * that month as year-dash-month text. initData fills it with the current month, and the month
 * picker behind the title button replaces it; both then call getDetail. getDetail empties the
 * adapter, posts currentDate as dateTime to Api.balanceDetail, converts each returned record with
 * Gson and adds it to the adapter.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.MyWalletAdapter;
import cn.selbelor.hongtaiyang.dialog.ChooseMonthDialog;
import cn.selbelor.hongtaiyang.domain.MyWalletBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.utils.HttpUtil;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包明细
 */
public class MyWalletDetailActivity extends BaseActivity {

    private RelativeLayout rlTitle;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvRighttext;
    private ImageView ivRightImg2;
    private ImageView ivRightimg;

    private RecyclerView recyclerView;
    private List<MyWalletBean.BalancelogBean.RecordsBean> mData = new ArrayList<>();
    private MyWalletAdapter mAdapter;


    /**
     * Month sent as dateTime in the yyyy-MM form built by initData or the picker; getDetail reads
     * it when it builds the request, so it has to be set before that.
     */
    private String currentDate;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_my_wallet_detail);
        setTitlePadding();
        setTitleText("收支明细");
    }

    @Override
    public void initViews() {
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRighttext = (TextView) findViewById(R.id.tv_righttext);
        ivRightImg2 = (ImageView) findViewById(R.id.iv_right_img2);
        ivRightimg = (ImageView) findViewById(R.id.iv_rightimg);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        Drawable drawable=getDrawable(R.mipmap.xiajiantou);
        // setCompoundDrawables draws a drawable only inside its existing bounds, so they are set
        // to the minimum size first; without this the arrow would not appear.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        tvRighttext.setVisibility(View.VISIBLE);
        tvRighttext.setCompoundDrawables(null, null, drawable, null);

        mAdapter = new MyWalletAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        tvRighttext.setOnClickListener(v -> {
            ChooseMonthDialog dialog = new ChooseMonthDialog(mActivity);

            dialog.setOnResultListener((year, month, day) -> {
                // The label shows the picker's year and month strings side by side, while
                // currentDate below strips their 年 and 月 markers and joins them with a dash.
                tvRighttext.setText(year + month);
                currentDate = year.replaceAll("年", "") + "-" + month.replace("月", "");
                getDetail();
            });

            dialog.show();
        });
    }

    @Override
    public void initData() {
        // The pattern gives a zero-padded yyyy年MM月 label; replacing 年 with a dash and dropping 月
        // turns the same text into the yyyy-MM value for currentDate.
        String s = new SimpleDateFormat("yyyy年MM月").format(new Date());
        MyUtils.log("");
        currentDate = s.replace("年", "-").replace("月", "");
        tvRighttext.setText(s);

        getDetail();
    }

    private void getDetail() {
        // Clearing first means that a month with no records, or a failed request, leaves the list
        // empty instead of still showing the previous month.
        mAdapter.getData().clear();
        mAdapter.notifyDataSetChanged();
        Map<String, Object> params = new HashMap<>();
        params.put("dateTime", currentDate);
        HttpUtil.postRequest(mActivity, Api.balanceDetail, params, new HttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess(String json) {

                try {
                    JSONObject object = new JSONObject(json);
                    JSONObject data = object.optJSONObject("data");
                    // The records sit under data.balancelog.records, and each element is converted
                    // on its own with Gson into a RecordsBean.
                    JSONArray records = data.optJSONObject("balancelog").optJSONArray("records");

                    for (int i = 0; i < records.length(); i++) {
                        String recordJson = records.get(i).toString();
                        MyWalletBean.BalancelogBean.RecordsBean recordsBean = new Gson().fromJson(recordJson, MyWalletBean.BalancelogBean.RecordsBean.class);
                        // Adds one record on each pass of the loop, so the list keeps the order
                        // the server sent.
                        mAdapter.addData(recordsBean);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }
}
