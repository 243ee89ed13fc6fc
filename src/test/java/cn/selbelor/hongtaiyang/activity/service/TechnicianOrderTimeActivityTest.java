/*
 * Checks that the free-hours grid marks exactly the hours a technician works on working days, by
 * reading the marker of every cell.
 */
package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Set;
import java.util.TreeSet;

import cn.selbelor.hongtaiyang.R;

/** The technician's weekly free hours. */
public class TechnicianOrderTimeActivityTest extends DiscoveryTestBase {

    @Test
    public void freeHoursGridShowsWorkingHoursOnWorkingDays() {
        newUser("13708200051", "abc12345");
        // 陈晨 works 9-18 and rests on Saturday and Sunday
        TechnicianDetailActivity tech = technicianFromHome("小儿推拿");
        click(tech, R.id.tv_can_order_time);
        TechnicianOrderTimeActivity hours = next();
        RecyclerView grid = hours.findViewById(R.id.rv_time_duration);
        Set<Integer> marked = new TreeSet<>(), expected = new TreeSet<>();
        // 168 cells are seven columns per row over 24 hour rows; a cell counts as marked when its
        // iv_rect is visible.
        for (int cell = 0; cell < 168; cell++) {
            if (rowAt(grid, cell).findViewById(R.id.iv_rect).getVisibility() == View.VISIBLE) marked.add(cell);
        }
        for (int day = 1; day <= 5; day++) {
            // Cell index is day + 7 * hour, so day 1 at hour 9 is cell 64 and day 5 at hour 18 is
            // cell 131; hours 9 through 18 inclusive on five days give 50 cells.
            for (int hour = 9; hour <= 18; hour++) expected.add(day + 7 * hour);
        }
        assertEquals(expected, marked);
    }
}
