/*
 * Bottom-anchored year-and-month picker built on two LoopView wheels: one holds the years from
 * twenty before to twenty after the current year, the other holds the twelve months. The
 * constructors capture the current year and month. onCreate sets the layout, and initView styles
 * the window, fills the wheels and wires the buttons. The right button looks up each wheel's
 * selected index in freshly built label lists and passes those labels, suffixes included, to the
 * onResultListener with an empty day; the left button only dismisses.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.annotation.Nullable;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.weidgt.LoopView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseMonthDialog extends Dialog {
    /**
     * Both formatters read the constructor's date once, and Integer.parseInt turns the text into
     * plain numbers such as 2000 and 3.
     */
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
    Date date;
    private int initYear;
    private int initMonth;
    private int yearPos;    // 年开始滑动的位置
    private int monthPos;   // 月开始滑动的位置
    private onResultListener mListener;
    private int startYear;
    private int endYear;
    private List<String> years, months;
    private String currentYear, currentMonth, currentDay;
    private LoopView loop1, loop2, loop3, loop4, loop5;
    private TextView tvLeft, tvRight, tvTitle;
    private Context mContext;


    public ChooseMonthDialog(@NonNull Context context) {
        super(context);
        date = new Date(System.currentTimeMillis());
        initYear = Integer.parseInt(yearFormat.format(date));
        initMonth = Integer.parseInt(monthFormat.format(date));
        yearPos = 0;
        monthPos = 0;
        // -1 marks the range ends as unset; getYear replaces them with the current year minus and
        // plus twenty on its first call.
        startYear = -1;
        endYear = -1;
    }

    public ChooseMonthDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        date = new Date(System.currentTimeMillis());
        initYear = Integer.parseInt(yearFormat.format(date));
        initMonth = Integer.parseInt(monthFormat.format(date));
        yearPos = 0;
        monthPos = 0;
        startYear = -1;
        endYear = -1;
    }

    protected ChooseMonthDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        date = new Date(System.currentTimeMillis());
        initYear = Integer.parseInt(yearFormat.format(date));
        initMonth = Integer.parseInt(monthFormat.format(date));
        yearPos = 0;
        monthPos = 0;
        startYear = -1;
        endYear = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_month);
        initView();
    }

    private void initView() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setWindowAnimations(R.style.bottomDialogStyle);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            }
            // Full width, content height and bottom gravity make the dialog sit as a sheet along
            // the bottom edge.
            if (params != null) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
            }
        }
        tvLeft = findViewById(R.id.tv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        loop1 = findViewById(R.id.loop1);
        loop2 = findViewById(R.id.loop2);
        loop3 = findViewById(R.id.loop3);
        loop4 = findViewById(R.id.loop4);
        loop5 = findViewById(R.id.loop5);

        // The shared layout holds five wheels, and only the year and month wheels are used here.
        loop3.setVisibility(View.GONE);
        loop4.setVisibility(View.GONE);
        loop5.setVisibility(View.GONE);

        // getYear must run before setInitPosition because it is what sets yearPos; swapping the
        // lines would start the wheel at index 0.
        loop1.setDataList(getYear());
        loop1.setInitPosition(yearPos);
        loop2.setDataList(getMonth());

        tvLeft.setOnClickListener(v -> dismiss());
        tvRight.setOnClickListener(v -> {
            if (mListener != null) {
                // The lists are rebuilt on each confirm and give the same labels, because
                // startYear and endYear were fixed on the first getYear call; the values keep
                // their 年 and 月 suffixes.
                mListener.result(
                        getYear().get(loop1.getSelectedItem()),
                        getMonth().get(loop2.getSelectedItem()),
                        "");
            }
            dismiss();
        });
    }

    public void setOnResultListener(onResultListener listener) {
        this.mListener = listener;
    }


    /**
     * Builds one label per year from startYear to endYear inclusive and records the current year's
     * index in yearPos. With the defaults and a current year of 2000, the list runs from 1980年 to
     * 2020年, 41 entries, and yearPos becomes 20.
     */
    public List<String> getYear() {
        List<String> list = new ArrayList<>();
        int pos = 0;
        if (startYear == -1) {
            startYear = initYear - 20;
        }
        if (endYear == -1) {
            endYear = initYear + 20;
        }
        for (int i = startYear; i <= endYear; i++) {
            list.add(i + "年");
            if (i == initYear) {
                yearPos = pos;
            }
            pos++;
        }
        return list;
    }


    private List<String> getMonth() {
        List<String> list = new ArrayList<>();
        // Months below ten get a leading zero, giving 01月 through 12月, and index i-1 holds month
        // i.
        for (int i = 1; i < 13; i++) {
            if (i < 10) {
                list.add("0" + i + "月");

            } else {
                list.add(i + "月");
            }

        }
        return list;
    }


    /**
     * This dialog always passes day as an empty string.
     */
    public interface onResultListener {
        void result(String year, String month, String day);
    }
}
