/*
 * Drives the order list screen (ServiceOrderActivity) from the Mine tab of MainActivity, using
 * orders booked through the base class helpers. The first test books one paid and one unpaid
 * order. It checks the Mine badges and that a Mine shortcut opens the ViewPager on the page for
 * that state, then walks the other tabs. The second test books eleven unpaid orders to see the
 * next page load on a pull. The third recreates the screen before a tab is used.
 */
package cn.selbelor.hongtaiyang.activity.order;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;

/** The order tabs reached from Mine, their badges and paging. */
public class ServiceOrderActivityTest extends OrderTestBase {

    @Test
    public void minesShortcutsOpenTheTabsByState() {
        newCustomer("13710100101");
        bookPaidOrder();
        bookUnpaidOrders(1);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_tab5);
        // The badges fill in only after the counts arrive, so the test polls until the second
        // badge turns visible before reading any of them.
        waitFor("the badges", () -> main.findViewById(R.id.tv_oval2).getVisibility() == View.VISIBLE);
        // The one unpaid order and the one order awaiting acceptance each count 1; the third badge
        // stays gone because no order is in that state.
        assertEquals("1", text(main, R.id.tv_oval));
        assertEquals("1", text(main, R.id.tv_oval2));
        assertEquals(View.GONE, main.findViewById(R.id.tv_oval3).getVisibility());

        click(main, R.id.ll_order_2);
        ServiceOrderActivity orders = next();
        assertEquals(2, ((ViewPager) orders.findViewById(R.id.vp_content)).getCurrentItem());
        // The arguments read as page index and expected row count: page 2 holds the paid order,
        // page 1 the unpaid one, page 0 both, and pages 3 and 4 none.
        waitForRows(orders, 2, 1);
        assertEquals("待接单", text(rowAt(list(orders, 2), 0), R.id.tv_order_status));
        assertEquals("1", text(orders, R.id.tv_oval));
        assertEquals("1", text(orders, R.id.tv_oval2));

        click(orders, R.id.rl_tab_2);
        waitForRows(orders, 1, 1);
        assertEquals("待付款", text(rowAt(list(orders, 1), 0), R.id.tv_order_status));
        click(orders, R.id.rl_tab_1);
        waitForRows(orders, 0, 2);
        click(orders, R.id.rl_tab_4);
        waitForRows(orders, 3, 0);
        click(orders, R.id.rl_tab_5);
        waitForRows(orders, 4, 0);
    }

    @Test
    public void aLongListLoadsItsNextPageWhenPulledUp() {
        newCustomer("13710100102");
        bookUnpaidOrders(11);
        ServiceOrderActivity orders = ordersFromMine(R.id.ll_order_1);
        // Eleven orders are booked, but only ten rows come at first while the badge counts all
        // eleven, so the list pages by ten.
        waitForRows(orders, 1, 10);
        assertEquals("11", text(orders, R.id.tv_oval));
        // Bringing the tenth row into view puts the list at its end, so the pull that follows is
        // taken as loading more.
        rowAt(list(orders, 1), 9);
        pause();
        pull(orders.fragmentList.get(1).getView().findViewById(R.id.refresh), false);
        waitForRows(orders, 1, 11);
    }

    @Test
    public void theTabsStillLoadAfterTheScreenIsRecreated() {
        newCustomer("13710100103");
        bookUnpaidOrders(1);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_tab5);
        waitFor("Mine", () -> main.findViewById(R.id.ll_order_1) != null);
        click(main, R.id.ll_order_1);
        // The activity is built from the intent Mine started, so it gets the same extras; recreate
        // then destroys and rebuilds it, and the tab must still load in the new instance.
        ActivityController<ServiceOrderActivity> screen =
                Robolectric.buildActivity(ServiceOrderActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        screen.recreate();
        ServiceOrderActivity orders = screen.get();
        click(orders, R.id.rl_tab_2);
        waitForRows(orders, 1, 1);
        assertEquals("待付款", text(rowAt(list(orders, 1), 0), R.id.tv_order_status));
    }
}
