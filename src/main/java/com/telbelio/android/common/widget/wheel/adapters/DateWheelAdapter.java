/*
 * A text adapter listing dateNum consecutive days, with index 0 being today. Each call builds a
 * new calendar from the current time and adds index days, so labels follow the clock. getItemText
 * may add a weekday name; getItem gives only the formatted date. For an index out of range, the
 * text is null and the item is an empty string.
 */
package com.telbelio.android.common.widget.wheel.adapters;

import android.content.Context;

import com.telbelio.android.common.utils.DateUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateWheelAdapter extends AbstractWheelTextAdapter {

    public static final int DEFAULT_DATE_NUM = 30;

    private int dateNum;// 所能显示的日期个数

    private String format;// 日期格式， 参考 DateUtils#getFormatDateTime

    /**
     * Used only when it holds exactly seven names, Sunday first.
     */
    private String[] week;

    /**
     * 默认30天
     * 
     * @param context
     *            the current context
     */
    public DateWheelAdapter(Context context) {
        // week is null, so no weekday names are added.
        this(context, DEFAULT_DATE_NUM, "yyyy-MM-dd", null);
    }

    public DateWheelAdapter(Context context, int dateNum, String format, String[] week) {
        super(context);
        this.dateNum = dateNum;
        this.format = format;
        this.week = week;
    }

    @Override
    public CharSequence getItemText(int index) {
        CharSequence s = null;

        if (index >= 0 && index < getItemsCount()) {
            Calendar cal = new GregorianCalendar();
            // Adding days rolls over months and years: January 30 plus 3 is February 2.
            cal.add(Calendar.DAY_OF_MONTH, index);
            StringBuffer text = new StringBuffer();
            text.append(DateUtils.getFormatDateTime(cal.getTime(), format));
            if (week != null && week.length == 7) {
                // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so Wednesday, 4, picks week[3].
                text.append(week[cal.get(Calendar.DAY_OF_WEEK) - 1]);
            }
            s = text.toString();
        }

        return s;
    }

    /**
     * 获取日期 {@link #format}
     */
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            Calendar cal = new GregorianCalendar();
            cal.add(Calendar.DAY_OF_MONTH, index);
            return DateUtils.getFormatDateTime(cal.getTime(), format);
        }

        return "";
    }

    @Override
    public int getItemsCount() {
        return dateNum;
    }

}
