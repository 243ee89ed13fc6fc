/*
 * Checks that the booking form's address picker returns the tapped address, with its name, mobile
 * and place, after one of three added addresses is deleted in the picker. It also checks that the
 * returned place feeds the road fee shown once a time slot is picked.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.OrderOrderActivity;

public class MyAddressListActivityTest extends MineTestBase {

    @Test
    public void theBookingFormPicksOneOfTheAddresses() {
        newCustomer("13709100101");
        OrderOrderActivity form = openBookingForm();
        click(form, R.id.ll_select_address_1);
        MyAddressListActivity list = next();
        addAddress(list, "甲", "13709100101", null);
        addAddress(list, "乙", "13709100109", "深圳湾科技园");
        addAddress(list, "丙", "13709100108", null);
        RecyclerView rows = list.findViewById(R.id.rl_list);
        // one deleted in the picker is gone from what a tap returns
        rowAt(rows, 0).findViewById(R.id.iv_address_delete).performClick();
        dialogWith(R.id.tv_sure).findViewById(R.id.tv_sure).performClick();
        waitFor("the row gone", () -> rows.getAdapter().getItemCount() == 2);
        // newest first: 乙, then 甲
        String address = text(rowAt(rows, 0), R.id.tv_address);
        // Tapping a row picks it, and returnResult hands the picker's result back to the booking
        // form.
        rowAt(rows, 0).performClick();
        returnResult(form, list);
        assertEquals("乙　13709100109", text(form, R.id.tv_name_mobile));
        assertEquals(address, text(form, R.id.tv_address_desc));

        // its place came back too: the road fee by day is that of 11.2 km
        click(form, R.id.ll_select_order_time);
        Activity time = next();
        // The slot must fall from 12:00 up to but not including 20:00. Plain string comparison
        // works because slots are zero-padded HH:mm, so 09:30 sorts before 12:00.
        pickFreeSlot(time, slot -> slot.compareTo("12:00") >= 0 && slot.compareTo("20:00") < 0);
        returnResult(form, time);
        waitFor("the road fee", () -> text(form, R.id.tv_road_cast).equals("¥16.41"));
    }
}
