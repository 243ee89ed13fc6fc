/*
 * Tests the quick-booking tab, MainActivity's fragmentThird. One test goes from the preloaded
 * default address through service, time, quantity and balance payment. The other checks the guards
 * a guest and a user without an address meet. The private helpers open the tab, click a view
 * inside it and look for a toast among several.
 */
package cn.selbelor.hongtaiyang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.ConversationActivity;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.activity.mine.MineTestBase;

/** Quick booking on the 送健康 tab. */
public class Fragment3Test extends MineTestBase {

    private static View quickBooking(MainActivity main) {
        click(main, R.id.ll_tab3);
        // runFor(100) gives the tab time to attach, so getView returns its layout.
        runFor(100);
        return main.fragmentThird.getView();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** The toast was shown (a guest's tab gets other toasts from its loads meanwhile). */
    private static void toasted(String text) {
        // showedToast looks at every toast shown, not just the latest, so later toasts from the
        // tab's loads do not hide the one asked for.
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    @Test
    public void bookWithTheDefaultAddressPreloadedAndPayByBalance() {
        newCustomer("13709100121");
        topUp("1000");
        MainActivity main = mine();
        click(main, R.id.ll_edit_avater);
        Activity info = next();
        click(info, R.id.ll_service_address);
        // The address added here is expected to be the default, which the tab then preloads.
        addAddress(next(), "赵六", "13709100121", "深圳湾科技园");

        View f3 = quickBooking(main);
        // Name and mobile are joined by a full-width space.
        waitFor("the default address", () -> text(f3, R.id.tv_name_mobile).equals("赵六　13709100121"));
        tap(f3, R.id.ll_select_goods);
        Activity picker = next();
        RecyclerView results = picker.findViewById(R.id.rl_list);
        waitFor("the services", () -> results.getAdapter().getItemCount() > 1);
        rowAt(results, 0).performClick();
        returnResult(main, picker);
        assertEquals(View.VISIBLE, f3.findViewById(R.id.ll_goods_layout).getVisibility());
        String product = text(f3, R.id.tv_product_name);
        assertTrue(!product.isEmpty());

        tap(f3, R.id.ll_select_order_time);
        Activity time = next();
        // Only a slot from 12:00 up to but not including 20:00 is taken, so the order falls in the
        // day.
        pickFreeSlot(time, slot -> slot.compareTo("12:00") >= 0 && slot.compareTo("20:00") < 0);
        returnResult(main, time);
        assertTrue(text(f3, R.id.tv_order_time_value).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The road fee is requested after the night fee answer arrives, so the test waits until it
        // is no longer ¥0.00.
        waitFor("the road fee", () -> !text(f3, R.id.tv_road_cast).equals("¥0.00"));   // asked for after the night fee's answer

        tap(f3, R.id.iv_contact_custom);
        Intent chat = startedIntent(ConversationActivity.class);
        assertEquals("30001", chat.getData().getQueryParameter("targetId"));

        tap(f3, R.id.iv_add);
        // iv_add raises the count from 1 to 2.
        assertEquals("2", text(f3, R.id.tv_count));
        String bar = String.join("", texts((View) f3.findViewById(R.id.tv_total_price).getParent()));
        // The bar must read 合计：¥ with a non-zero amount to two decimals, followed by the button
        // text.
        assertTrue(bar, bar.matches("合计：¥[1-9]\\d*\\.\\d\\d立即下单"));
        tap(f3, R.id.ll_bc_pay);
        tap(f3, R.id.tv_order);
        // The total is read before confirming so it can be compared with the saved pay_amount once
        // paid.
        String total = text(f3, R.id.tv_total_price);
        dialogWith(R.id.tv_sure).findViewById(R.id.tv_sure).performClick();
        waitForToast("支付成功");
        // by day the total has the road fee in it, as the order has
        assertEquals("¥" + pref("pay_amount"), total);
    }

    @Test
    public void theTabAsksForLoginThenAnAddressThenATechnician() {
        // A guest's address tap asks for login and opens LoginActivity. The time tap asks for a
        // technician first.
        consent();
        MainActivity guest = start(MainActivity.class);
        View f3 = quickBooking(guest);
        tap(f3, R.id.ll_select_address_1);
        toasted("请先进行登录");
        assertEquals(LoginActivity.class.getName(), nextStarted());
        tap(f3, R.id.ll_select_order_time);
        toasted("请先选择技师");

        newCustomer("13709100122");
        MainActivity main = start(MainActivity.class);
        View mine = quickBooking(main);
        // A logged-in user with no address is stopped at 下单 and at choosing a service, each with
        // its own address toast.
        tap(mine, R.id.tv_order);
        waitForToast("请选择预约地址");
        tap(mine, R.id.ll_select_goods);
        waitForToast("请选择服务地址");
    }
}
