/*
 * Bottom-anchored year-and-month picker with an optional title, built on two WheelView wheels from
 * the citypickerview library. onCreate builds the year and month label lists. getCurrentPosition
 * then turns initYear and initMonth from calendar values into indexes into those lists, and
 * onCreate uses those indexes to position the wheels. The range setters must be called before the
 * dialog is first shown, since they compare against initYear as a calendar year. On confirm, each
 * selected label loses its last character and goes to the listener.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.selbelor.hongtaiyang.R;

import com.lljjcoder.style.citypickerview.widget.wheel.OnWheelChangedListener;
import com.lljjcoder.style.citypickerview.widget.wheel.WheelView;
import com.lljjcoder.style.citypickerview.widget.wheel.adapters.ArrayWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseTimeDialog extends Dialog implements OnWheelChangedListener {

    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
    Date date;
    public onResultListener listener;
    private int initYear;
    private int initMonth;
    private int startYear;
    private int endYear;
    private List<String> years, months;
    private String currentYear, currentMonth, currentDay;
    WheelView loop1, loop2, loop3, loop4, loop5;
    TextView tvLeft, tvRight, tvTitle;
    private Context mContext;
    private String titleStr;

    public ChooseTimeDialog(@NonNull Context context, String title) {
        super(context);
        date = new Date(System.currentTimeMillis());
        initYear = Integer.parseInt(yearFormat.format(date));
        initMonth = Integer.parseInt(monthFormat.format(date));
        startYear = -1;
        endYear = -1;
        mContext = context;
        titleStr = title;
    }

    private void initView() {
        tvLeft = findViewById(R.id.tv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        loop1 = findViewById(R.id.loop1);
        loop2 = findViewById(R.id.loop2);
        loop3 = findViewById(R.id.loop3);
        loop4 = findViewById(R.id.loop4);
        loop5 = findViewById(R.id.loop5);

        tvLeft.setOnClickListener(this::onViewClicked);
        tvRight.setOnClickListener(this::onViewClicked);
    }


    /**
     * A start year is taken only if it is earlier than the current year; anything else leaves
     * startYear as it was, by default twenty years back. This keeps the current year inside the
     * range, which getCurrentPosition needs.
     */
    public void setStartYear(int startYear) {
        if (startYear < initYear) {
            this.startYear = startYear;
        }

    }

    /**
     * An end year before the current year is raised to the current year, so the range always
     * reaches it.
     */
    public void setEndYear(int endYear) {
        if (endYear >= initYear) {
            this.endYear = endYear;
        } else {
            this.endYear = initYear;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose);
        initView();
        // A null title keeps whatever text the layout gives tv_title.
        if (titleStr != null) {
            tvTitle.setText(titleStr);
        }
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setWindowAnimations(R.style.bottomDialogStyle);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            }
            if (params != null) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
            }
        }
        // Order matters here: both lists must exist before getCurrentPosition runs. Only after it
        // do initYear and initMonth hold list indexes, so get(initYear) below reads the current
        // year's label rather than indexing by a calendar number.
        years = getYear();
        months = getMonth();
        getCurrentPosition();
        currentYear = years.get(initYear);
        currentMonth = months.get(initMonth);

        // An all-zero ARGB string makes the wheel divider lines fully transparent.
        loop1.setLineColorStr("#00000000");
        loop2.setLineColorStr("#00000000");
        loop1.setDrawShadows(false);
        loop2.setDrawShadows(false);
        // Context.getColor(int) exists only from API 23, hence the M check; older devices keep the
        // default wheel background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            loop1.setWheelBackground(getContext().getColor(R.color.transparent));
            loop2.setWheelBackground(getContext().getColor(R.color.transparent));
            loop1.setBackgroundColor(getContext().getColor(R.color.transparent));
            loop2.setBackgroundColor(getContext().getColor(R.color.transparent));
        }
        // Each wheel gets its own adapter over its label list, and items are drawn with the
        // default_item_city row layout and its text view.
        ArrayWheelAdapter adapter = new ArrayWheelAdapter<>(mContext, years);
        adapter.setItemResource(R.layout.default_item_city);
        adapter.setItemTextResource(R.id.default_item_city_name_tv);
        loop1.setViewAdapter(adapter);
        // initYear is now an index, for example 20 for the current year under the default range.
        loop1.setCurrentItem(initYear);
        adapter = new ArrayWheelAdapter<>(mContext, months);
        adapter.setItemResource(R.layout.default_item_city);
        adapter.setItemTextResource(R.id.default_item_city_name_tv);
        loop2.setViewAdapter(adapter);
        loop2.setCurrentItem(initMonth);

        loop1.setVisibleItems(6);
        loop2.setVisibleItems(6);

        loop3.setVisibility(View.GONE);
        loop4.setVisibility(View.GONE);
        loop5.setVisibility(View.GONE);

        // Listeners are attached only after the initial setCurrentItem calls, so that initial
        // positioning cannot reach onChanged.
        loop1.addChangingListener(this);
        loop2.addChangingListener(this);
        loop3.addChangingListener(this);
    }


    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                dismiss();
                break;
            case R.id.tv_right:
                if (listener != null) {
                    // Labels are read at the wheels' current indexes and the trailing unit
                    // character is cut off, so 2000年 becomes 2000 and 03月 becomes 03.
                    currentYear = years.get(loop1.getCurrentItem());
                    currentMonth = months.get(loop2.getCurrentItem());
                    currentYear = currentYear.substring(0, currentYear.length() - 1);
                    currentMonth = currentMonth.substring(0, currentMonth.length() - 1);
                    listener.result(currentYear, currentMonth, currentDay);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Turning the year wheel rebuilds the month wheel, and turning the month wheel goes to
        // updateDay.
        if (wheel == loop1) {
            updateMonth();
        } else if (wheel == loop2) {
            updateDay();
        }
    }

    private void updateDay() {

    }

    /**
     * 年变化刷新月
     */
    private void updateMonth() {
        // The month list does not depend on the year, so the new adapter shows the same twelve
        // labels; only currentYear changes.
        currentYear = years.get(loop1.getCurrentItem());
        ArrayWheelAdapter adapter = new ArrayWheelAdapter<>(mContext, months);
        adapter.setItemResource(R.layout.default_item_city);
        adapter.setItemTextResource(R.id.default_item_city_name_tv);
        loop2.setViewAdapter(adapter);
        updateDay();
    }

    public void setOnResultListener(onResultListener listener) {
        this.listener = listener;
    }


    /**
     * Builds labels from startYear to endYear inclusive. On the first call it fills in the -1
     * defaults of twenty years either side of initYear, and later calls reuse the stored ends.
     */
    public List<String> getYear() {
        List<String> list = new ArrayList<>();
        if (startYear == -1) {
            startYear = initYear - 20;
        }
        if (endYear == -1) {
            endYear = initYear + 20;
        }
        for (int i = startYear; i <= endYear; i++) {
            list.add(i + "年");
        }
        return list;
    }

    /**
     * 获取当前年月索引
     */
    private void getCurrentPosition() {
        String curYear = initYear + "年";
        // Overwrites initYear with the list index of the current year's label, for example 2000年
        // at index 20 when the list starts at 1980年. currentYear holds that index as a string
        // until onCreate replaces it.
        for (int i = 0; i < years.size(); i++) {
            if (curYear.equals(years.get(i))) {
                initYear = i;
                currentYear = String.valueOf(i);
            }
        }
        // 月份列表中个位数月份带前导0
        String curMonth = (initMonth < 10 ? "0" : "") + initMonth + "月";
        // Month m sits at index m-1, so for March initMonth goes from 3 to 2.
        for (int i = 0; i < months.size(); i++) {
            if (curMonth.equals(months.get(i))) {
                initMonth = i;
                currentMonth = String.valueOf(i);
            }
        }
    }

    private List<String> getMonth() {
        List<String> list = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            if (i < 10) {
                list.add("0" + i + "月");

            } else {
                list.add(i + "月");
            }

        }
        return list;
    }

    public interface onResultListener {
        void result(String year, String month, String day);
    }
}
