/*
 * Shows a technician's bookable hours for one week as a grid: a vertical list of hour labels
 * beside a seven-column grid of 168 cells, one per weekday and hour. initViews builds both lists,
 * ties their scrolling together, and fills the weekday header with the current week's dates,
 * highlighting today. initData reads the free hours passed in the launching intent as JSON and
 * marks the matching cells. initHour uses datas and hourWorkAdapter, which initViews creates, so
 * initData must run after initViews.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.HourListAdapter;
import cn.selbelor.hongtaiyang.adapter.HourWorkAdapter;
import cn.selbelor.hongtaiyang.domain.WorkDay;
import cn.selbelor.hongtaiyang.framework.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechnicianOrderTimeActivity extends BaseActivity {

    private RecyclerView rv_time_hour;
    /**
     * Grid cells in row-major order with seven columns, so index = day column + 7 × hour, where
     * column 0 is Sunday. initViews fills it with 168 unselected cells and initHour sets isSelect
     * on some of them.
     */
    private List<WorkDay> datas = new ArrayList<>();
    private RecyclerView rv_time_duration;
    private HourWorkAdapter hourWorkAdapter;
    /**
     * Raw JSON text from the "hour" intent extra, read only by initHour.
     */
    private String freeHours;
    private TextView tv_current_yue;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_technician_order_time);
        setTitlePadding();
        setTitleText("可预约时间");
    }

    @Override
    public void initViews() {

        tv_current_yue = findViewById(R.id.tv_current_yue);
        rv_time_hour = findViewById(R.id.rv_time_hour);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_time_hour.setLayoutManager(layoutManager);

        // Builds 25 labels, 00:00 through 24:00; single-digit hours get a leading zero, so 9
        // becomes "09:00".
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            if (i < 10) {
                hours.add("0" + i + ":00");
            } else {
                hours.add(i + ":00");
            }
        }
        HourListAdapter adapter = new HourListAdapter(hours);
        rv_time_hour.setAdapter(adapter);

        rv_time_duration = findViewById(R.id.rv_time_duration);

        // Seven columns match the seven weekday headers; with 168 cells this gives 24 rows, one
        // for each hour from 0 to 23.
        GridLayoutManager dayLayoutManager = new GridLayoutManager(mActivity, 7);
        rv_time_duration.setLayoutManager(dayLayoutManager);
        for (int i = 0; i < 168; i++) {
            datas.add(new WorkDay(false));
        }
        hourWorkAdapter = new HourWorkAdapter(datas);
        rv_time_duration.setAdapter(hourWorkAdapter);

        // The two lists scroll together: each one forwards its own movement to the other.
        rv_time_hour.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Movement is forwarded only while this list is being dragged or is settling after
                // a fling. A list moved by scrollBy stays idle, so its own listener does not
                // forward the offset, and the two lists don't pass the same scroll back and forth.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    rv_time_duration.scrollBy(dx, dy);
                }
            }
        });
        rv_time_duration.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Same guard as on the hour list, applied in the opposite direction.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    rv_time_hour.scrollBy(dx, dy);
                }
            }
        });


        View ll_sunday = findViewById(R.id.ll_sunday);
        TextView tv_sunday_week = findViewById(R.id.tv_sunday_week);
        TextView tv_sunday_day = findViewById(R.id.tv_sunday_day);

        View ll_monday = findViewById(R.id.ll_monday);
        TextView tv_monday_week = findViewById(R.id.tv_monday_week);
        TextView tv_monday_day = findViewById(R.id.tv_monday_day);

        View ll_tusday = findViewById(R.id.ll_tusday);
        TextView tv_tusday_week = findViewById(R.id.tv_tusday_week);
        TextView tv_tusday_day = findViewById(R.id.tv_tusday_day);

        View ll_thrday = findViewById(R.id.ll_thrday);
        TextView tv_thrday_week = findViewById(R.id.tv_thrday_week);
        TextView tv_thrday_day = findViewById(R.id.tv_thrday_day);

        View ll_thuday = findViewById(R.id.ll_thuday);
        TextView tv_thuday_week = findViewById(R.id.tv_thuday_week);
        TextView tv_thuday_day = findViewById(R.id.tv_thuday_day);

        View ll_friday = findViewById(R.id.ll_friday);
        TextView tv_friday_week = findViewById(R.id.tv_friday_week);
        TextView tv_friday_day = findViewById(R.id.tv_friday_day);

        View ll_satday = findViewById(R.id.ll_satday);
        TextView tv_satday_week = findViewById(R.id.tv_satday_week);
        TextView tv_satday_day = findViewById(R.id.tv_satday_day);

        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which is why the seven blocks
        // below test 1 through 7 in Sunday-first order.
        int mWay = calendar.get(Calendar.DAY_OF_WEEK);
        int yue = calendar.get(Calendar.MONTH);

        // Calendar.MONTH is zero-based, so January (0) is shown as 1月.
        tv_current_yue.setText((yue + 1) + "月");

        // Today's column gets R.drawable.theme_7dp and white text; every other day gets the other
        // drawable, a #F37600 weekday name and a #bbbbbb date.
        ll_sunday.setBackgroundResource(mWay == 1 ? R.drawable.theme_7dp : R.drawable.cffe9d4_7dp);
        tv_sunday_week.setTextColor(mWay == 1 ? Color.parseColor("#ffffff") : Color.parseColor("#F37600"));
        tv_sunday_day.setTextColor(mWay == 1 ? Color.parseColor("#ffffff") : Color.parseColor("#bbbbbb"));

        ll_monday.setBackgroundResource(mWay == 2 ? R.drawable.theme_7dp : R.drawable.cffe9d4_7dp);
        tv_monday_week.setTextColor(mWay == 2 ? Color.parseColor("#ffffff") : Color.parseColor("#F37600"));
        tv_monday_day.setTextColor(mWay == 2 ? Color.parseColor("#ffffff") : Color.parseColor("#bbbbbb"));

        ll_tusday.setBackgroundResource(mWay == 3 ? R.drawable.theme_7dp : R.drawable.cffe9d4_7dp);
        tv_tusday_week.setTextColor(mWay == 3 ? Color.parseColor("#ffffff") : Color.parseColor("#F37600"));
        tv_tusday_day.setTextColor(mWay == 3 ? Color.parseColor("#ffffff") : Color.parseColor("#bbbbbb"));

        ll_thrday.setBackgroundResource(mWay == 4 ? R.drawable.theme_7dp : R.drawable.cffe9d4_7dp);
        tv_thrday_week.setTextColor(mWay == 4 ? Color.parseColor("#ffffff") : Color.parseColor("#F37600"));
        tv_thrday_day.setTextColor(mWay == 4 ? Color.parseColor("#ffffff") : Color.parseColor("#bbbbbb"));

        ll_thuday.setBackgroundResource(mWay == 5 ? R.drawable.theme_7dp : R.drawable.cffe9d4_7dp);
        tv_thuday_week.setTextColor(mWay == 5 ? Color.parseColor("#ffffff") : Color.parseColor("#F37600"));
        tv_thuday_day.setTextColor(mWay == 5 ? Color.parseColor("#ffffff") : Color.parseColor("#bbbbbb"));

        ll_friday.setBackgroundResource(mWay == 6 ? R.drawable.theme_7dp : R.drawable.cffe9d4_7dp);
        tv_friday_week.setTextColor(mWay == 6 ? Color.parseColor("#ffffff") : Color.parseColor("#F37600"));
        tv_friday_day.setTextColor(mWay == 6 ? Color.parseColor("#ffffff") : Color.parseColor("#bbbbbb"));

        ll_satday.setBackgroundResource(mWay == 7 ? R.drawable.theme_7dp : R.drawable.cffe9d4_7dp);
        tv_satday_week.setTextColor(mWay == 7 ? Color.parseColor("#ffffff") : Color.parseColor("#F37600"));
        tv_satday_day.setTextColor(mWay == 7 ? Color.parseColor("#ffffff") : Color.parseColor("#bbbbbb"));

        int nowday = calendar.get(Calendar.DAY_OF_WEEK);
        int nowday1 = calendar.get(Calendar.DAY_OF_WEEK);//获取当前日期为本星期的第几天因为这个函数默认星期天为一个星期的第一天

        // This steps back to the Sunday of the current week, whatever the locale's first day is.
        // A Wednesday (4) adds -3 and lands on Sunday (1).
        calendar.add(Calendar.DATE, Calendar.SUNDAY - nowday1);
        //这样我们就有了本星期的第一天。
        tv_sunday_day.setText(String.valueOf(calendar.get(Calendar.DATE)));

        // Moves forward one day at a time from that Sunday, and Calendar rolls dates over month
        // ends: a week starting on Sunday the 30th of a 31-day month shows 31 on Monday and 1 on
        // Tuesday.
        for (int i = 1; i <= 6; i++) {
            calendar.add(Calendar.DATE, 1);
            switch (i) {
                case 1:
                    tv_monday_day.setText(String.valueOf(calendar.get(Calendar.DATE)));
                    break;
                case 2:
                    tv_tusday_day.setText(String.valueOf(calendar.get(Calendar.DATE)));
                    break;
                case 3:
                    tv_thrday_day.setText(String.valueOf(calendar.get(Calendar.DATE)));
                    break;
                case 4:
                    tv_thuday_day.setText(String.valueOf(calendar.get(Calendar.DATE)));
                    break;
                case 5:
                    tv_friday_day.setText(String.valueOf(calendar.get(Calendar.DATE)));
                    break;
                case 6:
                    tv_satday_day.setText(String.valueOf(calendar.get(Calendar.DATE)));
                    break;
                default:
                    break;
            }
        }


    }

    @Override
    public void initData() {
        // A missing or empty extra leaves every cell unselected.
        freeHours = getIntent().getStringExtra("hour");
        if (!TextUtils.isEmpty(freeHours)) {
            try {
                initHour();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects an array of objects such as {"week":"三","hours":"[9,10]"}. The hours value is read
     * as text and parsed again, so either a JSON array or a string holding one works, because
     * optString turns an array into its text. For that example the column is 3 and the marked
     * cells are 3 + 7 × 9 = 66 and 3 + 7 × 10 = 73.
     */
    private void initHour() throws JSONException {
        JSONArray array = new JSONArray(freeHours);
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            String week = jsonObject.optString("week");
            int intWeek = getIntWeek(week);
            String hours = jsonObject.optString("hours");
            JSONArray array1 = new JSONArray(hours);
            for (int j = 0; j < array1.length(); j++) {
                // optInt yields 0 for a value that isn't a number, which marks midnight. Only
                // hours 0 to 23 give an index inside the 168-cell list.
                int hour = array1.optInt(j);
                // The flag is set, not toggled, so a repeated hour has no further effect.
                datas.get(intWeek + 7 * hour).isSelect = true;
            }
        }
        // One full refresh after every cell has been marked.
        hourWorkAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a Chinese weekday character to a grid column. Both 天 and 日 give Sunday (0), and any
     * other text also falls back to 0, including the empty string optString returns for a missing
     * key.
     */
    private int getIntWeek(String week) {
        int intWeek = 0;
        switch (week) {
            case "一":
                intWeek = 1;
                break;
            case "二":
                intWeek = 2;
                break;
            case "三":
                intWeek = 3;
                break;
            case "四":
                intWeek = 4;
                break;
            case "五":
                intWeek = 5;
                break;
            case "六":
                intWeek = 6;
                break;
            case "天":
                intWeek = 0;
                break;
            case "日":
                intWeek = 0;
                break;
        }
        return intWeek;
    }
}
