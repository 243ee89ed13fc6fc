/*
 * Tests the booking time screen. A first order, paid from the balance, fills one slot, and a
 * second booking form opens the picker. That slot must be marked full, grey, and not selectable.
 * The first free slot, on the booked day or the next, is then chosen and returned to the form as
 * date plus time.
 */
package cn.selbelor.hongtaiyang.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.LocalDate;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.ReserveTimeAdapter;
import cn.selbelor.hongtaiyang.domain.ReserveTimeBean;
import cn.selbelor.hongtaiyang.activity.service.OrderOrderActivity;

public class ReserveTimeActivityTest extends AppTestBase {

    /**
     * Robolectric's shadow reports the drawable resource the background was created from, so
     * states compare as `R.drawable` ids.
     */
    private static int background(View slot) {
        return shadowOf(slot.findViewById(R.id.rl_container).getBackground()).getCreatedFromResId();
    }

    /**
     * Taps a day in the top row and waits until the first slot is a different object, which means
     * that day's slots have replaced the old ones.
     */
    private static void showDay(ReserveTimeActivity time, int day) {
        ReserveTimeAdapter slots = (ReserveTimeAdapter) ((RecyclerView) time.findViewById(R.id.rv_bottom)).getAdapter();
        ReserveTimeBean.DataBean before = slots.getData().get(0);
        rowAt(time.findViewById(R.id.rv_top), day).performClick();
        waitFor("the slots of day " + day, () -> slots.getData().get(0) != before);
    }

    @Test
    public void pickADateAndAFreeSlotWhileFullSlotsAreGreyAndCannotBePicked() {
        newCustomer("13709100051");
        topUp("2000");
        OrderOrderActivity first = bookingForm();
        // The form's value is split at the space into the date and the slot's time string.
        String[] booked = text(first, R.id.tv_order_time_value).split(" ");
        payByBalance(first);

        OrderOrderActivity form = openBookingForm();
        click(form, R.id.ll_select_order_time);
        ReserveTimeActivity time = next();
        RecyclerView days = time.findViewById(R.id.rv_top);
        assertEquals(7, days.getAdapter().getItemCount());
        RecyclerView grid = time.findViewById(R.id.rv_bottom);
        ReserveTimeAdapter slots = (ReserveTimeAdapter) grid.getAdapter();
        // Each day shows 48 slots.
        waitFor("the slots", () -> slots.getItemCount() == 48);
        // today's first slot is past: full
        assertEquals(1, slots.getData().get(0).isWork);
        assertEquals(View.VISIBLE, rowAt(grid, 0).findViewById(R.id.tv_full).getVisibility());

        // The booked day's offset from today, e.g. 1 for tomorrow; 0 means today's slots are
        // already shown.
        int day = (int) (LocalDate.parse(booked[0]).toEpochDay() - LocalDate.now().toEpochDay());
        if (day > 0) showDay(time, day);
        int full = 0;
        while (!slots.getData().get(full).timestr.equals(booked[1])) full++;
        View slot = rowAt(grid, full);
        assertEquals(1, slots.getData().get(full).isWork);
        assertEquals(View.VISIBLE, slot.findViewById(R.id.tv_full).getVisibility());
        assertEquals(R.drawable.cd7d7d7_7dp, background(slot));
        slot.performClick();
        // A full slot ignores the tap and stays unselected.
        assertFalse(slots.getData().get(full).select);

        int free = 0;
        while (free < 48 && slots.getData().get(free).isWork == 1) free++;
        if (free == 48) {
            showDay(time, ++day);
            free = 0;
            while (slots.getData().get(free).isWork == 1) free++;
        }
        rowAt(grid, free).performClick();
        assertEquals(R.drawable.main_7dp, background(rowAt(grid, free)));
        click(time, R.id.tv_submit);
        returnResult(form, time);
        // The expected value is rebuilt as today plus `day`, a space, and the chosen slot's time.
        assertEquals(LocalDate.now().plusDays(day) + " " + slots.getData().get(free).timestr, text(form, R.id.tv_order_time_value));
        assertTrue(time.isFinishing());
    }
}
