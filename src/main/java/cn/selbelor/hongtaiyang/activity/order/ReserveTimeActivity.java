/*
 * Lets the user pick an appointment day and time slot, then hands the choice back to the caller. A
 * horizontal strip holds seven days, today first, and a four-column grid holds the slots the
 * server returns for the selected day. Picking a day sets only its select flag and reloads the
 * grid. The bean lists are handed to their adapters at construction, and each change to them or
 * their select flags is followed by notifyDataSetChanged. Submit returns RESULT_OK with a "time"
 * extra built from the selected day's postDate and the selected slot's timestr.
 */
package cn.selbelor.hongtaiyang.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.ReserveDateAdapter;
import cn.selbelor.hongtaiyang.adapter.ReserveTimeAdapter;
import cn.selbelor.hongtaiyang.domain.ReserveDateBean;
import cn.selbelor.hongtaiyang.domain.ReserveTimeBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveTimeActivity extends BaseActivity {
    private RecyclerView rvTop;
    private RecyclerView rvBottom;
    private TextView tvSubmit;
    private ReserveDateAdapter mTopAdapter;
    private List<ReserveDateBean> mTopData = new ArrayList<>();
    private ReserveTimeAdapter mBottomAdapter;
    private List<ReserveTimeBean.DataBean> mBottomData = new ArrayList<>();

    /**
     * Starts the screen with request code 201, so the caller reads the answer in onActivityResult
     * under that code. The id is passed on to the slot request as "userId".
     */
    public static void enterThis(Activity activity, String id) {
        Intent intent = new Intent(activity, ReserveTimeActivity.class);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, 201);
    }

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_reserve_time);
        setTitlePadding();
        setTitleText("预约时间");
    }

    @Override
    public void initViews() {
        rvTop = findViewById(R.id.rv_top);
        rvBottom = findViewById(R.id.rv_bottom);
        tvSubmit = findViewById(R.id.tv_submit);
        rvTop.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        rvTop.setAdapter(mTopAdapter = new ReserveDateAdapter(mActivity, mTopData));
        // After a tap exactly one day is marked selected, and the slot request goes out only for
        // the tapped day.
        mTopAdapter.setOnItemClickCallback(position -> {
            for (int i = 0; i < mTopData.size(); i++) {
                mTopData.get(i).select = i == position;
                if (i == position) {
                    getData(mTopData.get(i).postDate);
                }
            }
            mTopAdapter.notifyDataSetChanged();
        });
        rvBottom.setLayoutManager(new GridLayoutManager(mActivity, 4));
        rvBottom.setAdapter(mBottomAdapter = new ReserveTimeAdapter(mActivity, mBottomData));
        // Time slots are single-select: every slot is cleared, then the tapped one is marked. A
        // full slot (isWork 1) cannot be picked.
        mBottomAdapter.setOnItemClickCallback(position -> {
            if (mBottomData.get(position).isWork == 1) return;
            for (int i = 0; i < mBottomData.size(); i++) {
                mBottomData.get(i).select = false;
            }
            mBottomData.get(position).select = true;
            mBottomAdapter.notifyDataSetChanged();
        });
        tvSubmit.setOnClickListener(view -> {
            // Takes the first selected day and the first selected slot. With no slot chosen, time
            // stays empty and the extra is the date followed by a single space.
            String date = "";
            for (int i = 0; i < mTopData.size(); i++) {
                if (mTopData.get(i).select) {
                    date = mTopData.get(i).postDate;
                    break;
                }
            }
            String time = "";
            for (int i = 0; i < mBottomData.size(); i++) {
                if (mBottomData.get(i).select) {
                    time = mBottomData.get(i).timestr;
                    break;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("time", date + " " + time);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public void initData() {
        // Builds the seven day entries from one captured moment; each entry gets a short MM-dd
        // form and a full yyyy-MM-dd form. Calendar.add rolls over month and year ends, so
        // starting on the last day of a month yields the 1st of the next month for i = 1.
        Date date = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String format = sdf1.format(date);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        String format1 = sdf.format(date);
        mTopData.add(new ReserveDateBean(format1, format));
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // i runs from 1 to 6, adding one day each time, so together with today this gives 7
        // entries.
        for (int i = 1; i < 7; i++) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            Date date1 = c.getTime();
            mTopData.add(new ReserveDateBean(sdf.format(date1), sdf1.format(date1)));
        }
        mTopAdapter.notifyDataSetChanged();
        // Today is marked selected and its slots are requested, matching the day a first tap would
        // select.
        mTopData.get(0).select = true;
        getData(format);
    }

    /**
     * Fetches the slots for one yyyy-MM-dd day. A code of 100 replaces mBottomData wholesale with
     * the parsed "data" list, so any slot selected for a previous day is dropped. Other codes show
     * the server message, and a network failure logs and toasts, leaving the grid as it was.
     */
    private void getData(String appointDate) {
        Request<String> request = NoHttp.createStringRequest(Api.getReserveTime, RequestMethod.POST);
        request.add("userId", getIntent().getStringExtra("id"));
        request.add("appointDate", appointDate);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                MyUtils.log("hong_tai_yang获取预约时间" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (100 == object.optInt("code")) {
                        // The whole body is parsed again by Gson into ReserveTimeBean; the
                        // JSONObject pass above is used only to read the code and message.
                        ReserveTimeBean bean = new Gson().fromJson(result, ReserveTimeBean.class);
                        mBottomData.clear();
                        mBottomData.addAll(bean.data);
                        mBottomAdapter.notifyDataSetChanged();
                    } else {
                        showMessage(object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }
}
