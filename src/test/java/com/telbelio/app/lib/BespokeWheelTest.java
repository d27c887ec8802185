/*
 * Tests the booking time picker on its own, in a bare Activity under a plain Application. The view
 * is measured and laid out at 480 px wide so that its wheels have row views and a height. The test
 * checks the first day label, the clamping at the last day, a touch drag on the hour wheel, and
 * the string the OK listener gets.
 */
package com.telbelio.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telbelio.android.common.utils.DateUtils;
import com.telbelio.android.common.widget.wheel.WheelVerticalView;
import com.telbelio.app.R;
import com.telbelio.app.module.shop.view.OrderBespokeSelectorWinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The booking time picker: 30 days from today with weekday names, and the hour slots. */
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class BespokeWheelTest {

    /**
     * One down, move and up sequence at x 10 with made-up timestamps 50 ms apart, so the wheel
     * sees a slow drag rather than a fling.
     */
    private static void drag(View wheel, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void pickedDayAndHourAreReported() {
        Activity act = Robolectric.setupActivity(Activity.class);
        OrderBespokeSelectorWinView win = new OrderBespokeSelectorWinView(act);
        act.setContentView(win);
        // A one-slot array, because the lambda cannot assign a local variable.
        final String[] picked = new String[1];
        win.setOnOkListener(args -> picked[0] = (String) args[0]);
        WheelVerticalView days = (WheelVerticalView) win.findViewById(R.id.shop_order_bespoke_selector_date);
        WheelVerticalView hours = (WheelVerticalView) win.findViewById(R.id.shop_order_bespoke_selector_date_part);
        // Without measure and layout the wheels have no children or height, and getChildAt and
        // getHeight would be of no use.
        win.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        win.layout(0, 0, 480, win.getMeasuredHeight());

        Calendar day = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Indexed by DAY_OF_WEEK - 1, because Calendar.SUNDAY is 1. A Monday (2) gives week[1],
        // "(一)".
        String[] week = { "(日)", "(一)", "(二)", "(三)", "(四)", "(五)", "(六)" };
        // today in the middle row, nothing above it
        assertEquals(format.format(day.getTime()) + week[day.get(Calendar.DAY_OF_WEEK) - 1],
                ((TextView) days.getChildAt(2)).getText().toString());
        assertEquals("", ((TextView) days.getChildAt(1)).getText().toString());

        // 45 lies past the 30 days, so the wheel must stop at index 29.
        days.setCurrentItem(45);
        assertEquals("the wheel ends at the 30th day", 29, days.getCurrentItem());
        // dragging up by two rows moves on two hour slots: 09, 10, 11
        int row = hours.getHeight() / 5;
        drag(hours, 4 * row, 2 * row - 1);
        assertEquals(2, hours.getCurrentItem());

        win.findViewById(R.id.ok).performClick();
        // Index 29 is 29 days after today, picked together with the 11:00 slot.
        day.add(Calendar.DAY_OF_MONTH, 29);
        assertEquals(format.format(day.getTime()) + " 11:00:00", picked[0]);
        // The reported string must parse back with the yyyy-MM-dd HH:mm:ss pattern.
        assertNotNull(DateUtils.getDate(picked[0], "yyyy-MM-dd HH:mm:ss"));
    }
}
