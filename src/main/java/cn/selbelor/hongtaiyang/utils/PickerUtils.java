/*
 * Shows bottom pickers built on the pickerview library: a date picker with a half-hour time, and
 * option pickers with one, two or three levels. Each picker hands the choice to the listener given
 * to the matching constructor. The time picker lets the library draw year, month and day, while
 * two extra wheels in the custom layout carry the hour and a minute of 00 or 30. Listeners on all
 * three wheels keep shared fields in step, so the start day offers only slots from about half an
 * hour ahead. getDate must run before notifyNewStartTime, which reuses its wheels; finish buttons
 * call returnData, which fires the select callback, then dismiss.
 */
package cn.selbelor.hongtaiyang.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PickerUtils {

    private Context context;
    /**
     * Only one of the three listeners is set, by whichever constructor was used: getDate calls
     * listener, the one-list addPicker calls onBackSingleDataListener and the other two call
     * onBackSelectCityListener, so the other two fields stay null.
     */
    private onBackDateListener listener;
    private onBackSingleDataListener onBackSingleDataListener;
    private onBackSelectCityListener onBackSelectCityListener;
    /**
     * Kept in fields rather than locals because the button handlers set up inside the builder read
     * them when clicked, after build() has assigned them; popSelectCity is shared by both city
     * pickers, so the handlers act on whichever was built last.
     */
    private OptionsPickerView popProfession;
    private OptionsPickerView popSelectCity;


    public PickerUtils(Context context, onBackDateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public PickerUtils(Context context, onBackSingleDataListener listener) {
        this.context = context;
        this.onBackSingleDataListener = listener;
    }

    public PickerUtils(Context context, onBackSelectCityListener listener) {
        this.context = context;
        onBackSelectCityListener = listener;
    }


    /**
     * Only the year, month and day of date come from the library wheels; hour is 0 to 23 and min
     * is 0 or 30, as chosen in onTimeSelect.
     */
    public interface onBackDateListener {
        void getDate(Date date, int hour, int min);
    }

    public interface onBackSingleDataListener {
        void getSingleData(String msg, int options);
    }

    /**
     * The three-index form is called by the three-level picker and the two-index form by the
     * two-level picker.
     */
    public interface onBackSelectCityListener {
        void getSelectData(String msg, int options1, int options2, int options3);
        void getSelectData(String msg, int options1, int options2);
    }


    public TimePickerView pvCustomTime;

    /**
     * Earliest selectable slot, taken from now plus 30 minutes and then passed through
     * roundUpStartHour.
     */
    private int month, day, hour, min;
    /**
     * allHour is true while the hour wheel shows 0 to 23 for a later day; allMin is true while the
     * minute wheel offers both 00 and 30 without the start-day limit.
     */
    private boolean allHour, allMin;
    private int minIndex, hourIndex; // 分钟 小时 的Index
    /**
     * On the start day hourSelect = hour + hourIndex, e.g. a start hour of 14 and row 3 give 17;
     * on later days the row is the hour itself, so hourSelect = hourIndex.
     */
    private int minSelect, hourSelect; // 分钟选择的值 小时选择的值
    private int year;
    private WheelView hourView, minView;
    /**
     * Starts true and getDate does not reset it, so it keeps whatever the last date change left,
     * as do allHour, allMin and the indices.
     */
    private boolean isCurrentDay = true; //是否是当天

    /**
     * Recomputes the earliest slot from the current clock and, while the start day is chosen,
     * rebuilds the hour wheel from the new hour. Only the hour and minute wheels change; the date
     * range set in getDate stays as it was. hourView and minView come from getDate, so that must
     * run first.
     */
    public void notifyNewStartTime() {
        Calendar c1 = Calendar.getInstance();
        c1.add(Calendar.MINUTE, 30);
        year = c1.get(Calendar.YEAR);
        month = c1.get(Calendar.MONTH);
        day = c1.get(Calendar.DATE);
        hour = c1.get(Calendar.HOUR_OF_DAY);
        min = c1.get(Calendar.MINUTE);
        roundUpStartHour();

        if (isCurrentDay) {
            hourView.setAdapter(new NumericWheelAdapter(hour, 23));
            // hourIndex is kept, so the same row now maps to a later hour: row 2 with a new start
            // hour of 15 gives 17.
            hourSelect = hour + hourIndex;
            if (hourIndex == 0) {
                // The minute wheel is limited again from the new earliest minute, as in getDate.
                minView.setAdapter(new MinNumberAdapter(min > 30 ? 2 : 1));
                allMin = false;
            }
        }
    }


    /**
     * Builds and shows the time picker with dates from the start day through 31 December of next
     * year, with timeTitle as heading; it resets minSelect and hourSelect and returns the shown
     * picker.
     */
    public TimePickerView getDate(final String timeTitle, Date date) {

        Calendar startDate = Calendar.getInstance();
        int startYear = startDate.get(Calendar.YEAR);
        startYear++;
        Calendar c1 = Calendar.getInstance();
        // The earliest slot is 30 minutes after now: at 10:45 this gives hour 11 and min 15.
        c1.add(Calendar.MINUTE, 30);
        year = c1.get(Calendar.YEAR);
        month = c1.get(Calendar.MONTH);
        day = c1.get(Calendar.DATE);
        hour = c1.get(Calendar.HOUR_OF_DAY);
        min = c1.get(Calendar.MINUTE);

        minSelect = 0;

        MyUtils.log("选择时间弹窗---month=" + month + ",day=" + day + ",hour=" + hour + ",min=" + min);
        roundUpStartHour();
        // hourSelect starts at the first row of the hour wheel, which shows hour.
        hourSelect = hour;

        //当前时间
        Calendar selectedDate = Calendar.getInstance();
        Calendar startTime = Calendar.getInstance();
        // Both the range start and the initial date are midnight of the start day, so the date
        // wheels open there.
        startTime.set(year, month, day, 0, 0, 0);
        selectedDate.set(year, month, day, 0, 0, 0);
        Calendar endTime = Calendar.getInstance();
        // Calendar months are 0-based, so 11 is December.
        endTime.set(startYear, 11, 31, 0, 0, 0);


        pvCustomTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                MyUtils.log("选择时间minSelect="+minSelect+",minIndex="+minIndex);
                // A one-item minute wheel holds only "30"; with two items row 0 is "00" and row 1
                // is "30", so minSelect 0 maps to 0 and any other row to 30.
                if (minView.getItemsCount() == 1) {
                    //只有30分钟
                    listener.getDate(date, hourSelect, 30);
                } else {
                    listener.getDate(date, hourSelect, minSelect == 0 ? 0 : 30);
                }
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                MyUtils.log("当前时间：" + format.format(date));
                Calendar c1 = Calendar.getInstance();
                c1.setTime(date);
                // Compares against the stored start fields to decide whether the chosen date is
                // the start day.
                if (c1.get(Calendar.YEAR) == year && c1.get(Calendar.MONTH) == month && c1.get(Calendar.DATE) == day) {
                    //选择的当前时间
                    isCurrentDay = true;
                    // Rebuilds only when coming back from a later day, so scrolling within the
                    // start day leaves the hour wheel alone.
                    if (allHour) {
                        hourView.setAdapter(new NumericWheelAdapter(hour, 23));
                        hourSelect = hour + hourIndex;
                    }
                    // While the first (earliest) hour row is selected on the start day, the minute
                    // wheel returns to the limited adapter.
                    if (hourIndex == 0) {
                        minView.setAdapter(new MinNumberAdapter(min > 30 ? 2 : 1));
                        allMin = false;
                        // Re-reads the current row so minSelect stays within the smaller adapter.
                        minSelect = minView.getCurrentItem();
                    }

                    allHour = false;
                } else {
                    isCurrentDay = false;
                    // Moving from the start day to a later day opens all hours and both minutes;
                    // hourSelect and minSelect take the raw rows, which on these adapters equal
                    // the hour and the minute row.
                    if (!allHour) {
                        hourView.setAdapter(new NumericWheelAdapter(0, 23));
                        //从不是全天，切换到全天
                        minView.setAdapter(new MinNumberAdapter());
                        hourSelect = hourIndex;
                        minSelect = minIndex;
                    }

                    allHour = true;
                }
            }
        }).setDate(selectedDate)
                .setRangDate(startTime, endTime)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        final TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);
                        final TextView time_title = (TextView) v.findViewById(R.id.tv_time_title);
                        time_title.setText(timeTitle);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .setDividerColor(Color.parseColor("#D8D8D8"))
                .setTextColorCenter(Color.parseColor("#555555"))
                .setContentTextSize(14)
                .setLineSpacingMultiplier(3.0F)
                .build();

        //滚轮
        ViewGroup dialogView = pvCustomTime.getDialogContainerLayout();
        // R.id.hour and R.id.min are wheels in the custom layout, looked up from the built
        // dialog's container and driven by the listeners here.
        hourView = (WheelView) dialogView.findViewById(R.id.hour);
        hourView.setVisibility(View.VISIBLE);
        // Start-day hours only, from hour to 23; row 0 is the earliest hour.
        hourView.setAdapter(new NumericWheelAdapter(hour, 23));//设置
        hourView.setCurrentItem(0);
        hourView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                hourIndex = index;
                if (isCurrentDay) {
                    hourSelect = hour + hourIndex;
                } else {
                    hourSelect = hourIndex;
                }
                // Row 0 on the start day is the earliest hour, so only the minutes the start
                // allows apply; any other row, or any later day, gets both 00 and 30. With a start
                // of 11:15, row 0 (11) offers only "30" and row 1 (12) offers "00" and "30".
                // allMin skips swapping when the adapter already matches.
                if (index == 0 && isCurrentDay) {
                    if (allMin) {
                        minView.setAdapter(new MinNumberAdapter(min > 30? 2:1));
                    }
                    allMin = false;
                } else {
                    if (!allMin) {
                        minView.setAdapter(new MinNumberAdapter());
                    }
                    allMin = true;
                }
            }
        });

        minView = (WheelView) dialogView.findViewById(R.id.min);
        minView.setVisibility(View.VISIBLE);
        // With min 15 the wheel has one item, "30"; with min 40 roundUpStartHour has already moved
        // the hour up, so both "00" and "30" are offered.
        minView.setAdapter(new MinNumberAdapter(min > 30? 2:1));
        minView.setCurrentItem(0);
        minView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                MyUtils.log("更换分钟"+index);
                minSelect = index;
                minIndex = index;
                MyUtils.log("minSelect改变了---5");

            }
        });

        pvCustomTime.show();

        return pvCustomTime;
    }


    //从 00 开始
    public static class MinNumberAdapter implements WheelAdapter {
        /**
         * Two rows give "00" and "30"; any other count gives that many rows, each "30", which is
         * how the start day hides 00. The default is two.
         */
        private int dataCount=2;

        public MinNumberAdapter() {
        }

        public MinNumberAdapter(int dataCount) {
            this.dataCount = dataCount;
        }

        @Override
        public int getItemsCount() {
            return dataCount;
        }

        @Override
        public Object getItem(int index) {
            return dataCount ==2 ? (index == 0 ? "00" : "30") : "30";
        }

        @Override
        public int indexOf(Object o) {
            // Inverse of getItem: with two rows "00" is row 0 and anything else row 1; with any
            // other count every lookup gives row 0.
            return dataCount==2 ?("00".equals(o)?0 : 1): 0;
        }
    }


    /**
     * @param context
     * @param btnSure        确定按钮 名称
     * @param btnSureTextColor       确定按钮 颜色
     * @param btnCancelTextColor       取消按钮 颜色
     * @param titleTextColor       标题颜色
     * @param btnCancel      取消按钮 名称
     * @param title          标题
     * @param professionList 数据
     */
    public void addPicker(Context context, int btnSureTextColor, int btnCancelTextColor,int titleTextColor,  String btnSure, String btnCancel, String title, List<String> professionList) {
        popProfession = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                onBackSingleDataListener.getSingleData(professionList.get(options1), options1);
            }
        }).setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvFinish = v.findViewById(R.id.tv_finish);
                final TextView tvCancel = v.findViewById(R.id.tv_cancel);
                final TextView tv_title = v.findViewById(R.id.tv_title);

                tv_title.setText(title);
                tvFinish.setText(btnSure);
                tvCancel.setText(btnCancel);

                tvFinish.setTextColor(btnSureTextColor);
                tvCancel.setTextColor(btnCancelTextColor);
                tv_title.setTextColor(titleTextColor);

                tvFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popProfession.returnData();
                        popProfession.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popProfession.dismiss();
                    }
                });
            }
        })
                .setLineSpacingMultiplier(2.5f)
                .isDialog(false)
                .build();
        // The list is set after build and before show so the single wheel is filled when the
        // picker appears.
        popProfession.setPicker(professionList);
        popProfession.show();
    }


    /**
     * The lists are nested by index: options2Items.get(i) holds the entries under
     * options1Items.get(i), and options3Items.get(i).get(j) holds those under that pair.
     */
    public void addPicker(Context context, String title, int titleTv, int finishTv, int cancelTv, List<String> options1Items, List<List<String>> options2Items, final List<List<List<String>>> options3Items) {

        popSelectCity = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1)
                        + options2Items.get(options1).get(option2)
                        + (options3Items.get(options1).get(option2).get(options3));
                onBackSelectCityListener.getSelectData(tx, options1, option2, options3);
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvFinish = v.findViewById(R.id.tv_finish);
                        final TextView tvCancel = v.findViewById(R.id.tv_cancel);
                        final TextView tv_title = v.findViewById(R.id.tv_title);
                        final WheelView options3 = v.findViewById(R.id.options3);
                        options3.setVisibility(View.GONE);

                        tv_title.setText(title);
                        tv_title.setTextColor(titleTv);
                        tvFinish.setTextColor(finishTv);
                        tvCancel.setTextColor(cancelTv);

                        tvFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popSelectCity.returnData();
                                popSelectCity.dismiss();
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popSelectCity.dismiss();
                            }
                        });
                    }
                })
                .setLineSpacingMultiplier(3.0f)
                .setTextColorCenter(Color.parseColor("#666666")) //设置选中项的颜色
                .setContentTextSize(14)
                .setSelectOptions(0, 0 ,0)
                .isDialog(false)
                .build();

        popSelectCity.setPicker(options1Items, options2Items, options3Items);//三级选择器
        popSelectCity.show();
    }

    /**
     * Reports only the chosen second-level name as text, together with both indices; the
     * first-level name is not part of the text.
     */
    public void addPicker(Context context, String title, int titleTv, int finishTv, int cancelTv, List<String> options1Items, List<List<String>> options2Items) {

        popSelectCity = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx =  (options2Items.get(options1).get(option2));
                onBackSelectCityListener.getSelectData(tx, options1, option2);
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvFinish = v.findViewById(R.id.tv_finish);
                        final TextView tvCancel = v.findViewById(R.id.tv_cancel);
                        final TextView tv_title = v.findViewById(R.id.tv_title);
                        final WheelView options3 = v.findViewById(R.id.options3);
                        options3.setVisibility(View.GONE);

                        tv_title.setText(title);
                        tv_title.setTextColor(titleTv);
                        tvFinish.setTextColor(finishTv);
                        tvCancel.setTextColor(cancelTv);

                        tvFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popSelectCity.returnData();
                                popSelectCity.dismiss();
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popSelectCity.dismiss();
                            }
                        });
                    }
                })
                .setLineSpacingMultiplier(2.0f)
                .setTextColorCenter(Color.parseColor("#666666")) //设置选中项的颜色
                .setContentTextSize(15)
                .build();

        popSelectCity.setPicker(options1Items, options2Items);//二级选择器
        popSelectCity.show();
    }


    /**
     * Past :30 the first hour moves up by one. After 23:xx the start moves to the next day at hour
     * 0; a day past month end is normalised by lenient Calendar.set.
     */
    private void roundUpStartHour() {
        if (min>30){
            // 22:45 moves to hour 23; 23:45 moves to hour 0 of the next day; a min of exactly 30
            // keeps the hour, and the minute wheel then offers only 30.
            if (hour<=22){
                hour++;
            }else {
                day++;
                hour = 0;
            }
        }
    }
}
