/*
 * Labels a timestamp as 今天, 昨天 or 明天 by comparing its year and day of year with the current date.
 * When none of these apply, it returns the weekday of a separate yyyy-MM-dd string instead.
 */
package cn.selbelor.hongtaiyang.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {


    /**
     * 将时间戳转换成“今天”“昨天”“明天”，其余情况返回星期几
     *
     * @return
     */
    public static String getDateToString(long date, String yearAndMonth) {
        // date is in epoch milliseconds; year and day of year are read in the default time zone.
        Date d = new Date(date);
        int year = Integer.valueOf(new SimpleDateFormat("yyyy").format(d));
        int day = Integer.valueOf(new SimpleDateFormat("D").format(d));
        Date dt2 = new Date(System.currentTimeMillis());
        int nowYear = Integer.valueOf(new SimpleDateFormat("yyyy").format(dt2));//获取年份
        int nowDay = Integer.valueOf(new SimpleDateFormat("D").format(dt2));
        String result = "";
        // Across a year boundary only yesterday is matched; for example, day 1 of 2024 now and day
        // 365 of 2023 gives 昨天.
        if (nowYear - year == 1) {
            if (nowDay == 1) {
                // Gregorian leap rule: 2000 is leap (divisible by 400), 1900 is not (divisible by
                // 100 only).
                boolean leapYear = year % 400 == 0 || (year % 4 == 0 && year % 100 != 0);
                if (day == (leapYear ? 366 : 365)) {
                    result = "昨天";
                }
            }
        } else if (nowYear == year) {
            // Day-of-year numbers within the same year are compared. For example, 15 today and 14
            // for date gives 昨天.
            int diff = nowDay - day;
            if (diff == 1) {
                result = "昨天";
            } else if (diff == 0) {
                result = "今天";
            } else if (diff == -1) {
                result = "明天";
            }
        }
        // The fallback reads yearAndMonth, not date, so callers must pass the same day as a
        // yyyy-MM-dd string.
        if (TextUtils.isEmpty(result)) {
            return getWeek(yearAndMonth);
        }
        return result;
    }

    /**
     * Returns 周 followed by the weekday; for example, "2024-01-01" is a Monday and gives 周一.
     */
    public static String getWeek(String pTime) {
        String Week = "周";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();

        try {
            // If parsing fails, c keeps the current time, so today's weekday is returned.
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so exactly one branch matches.
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            Week += "日";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            Week += "一";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            Week += "二";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            Week += "三";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            Week += "四";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            Week += "五";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            Week += "六";
        }
        return Week;
    }

}
