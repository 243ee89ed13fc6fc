/*
 * Books services through OrderOrderActivity, the booking form. Each test registers a fresh
 * customer with its own phone number and opens the form through bookingForm or openBookingForm. It
 * fills the form through child pages, whose results are handed back with returnResult, then checks
 * fees, validation toasts and the payment outcome. The road fee and night fee depend on the
 * distance between the chosen address and the technician and on the chosen time slot, and the
 * shown total is checked against them.
 */
package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.ConversationActivity;

public class OrderOrderActivityTest extends AppTestBase {

    @Test
    public void bookFromAServiceThenAlipayAnswersUnpaid() {
        newCustomer("13709100001");
        // 9.1 km from the technician, by day
        OrderOrderActivity form = bookingForm("世界之窗", slot -> slot.compareTo("12:00") >= 0 && slot.compareTo("20:00") < 0);
        // The slot filter takes a daytime slot from 12:00 up to but excluding 20:00, so the night
        // fee stays zero.
        assertEquals("修脚护理", text(form, R.id.tv_product_name));
        assertEquals("王芳", text(form, R.id.tv_nickname));
        assertEquals("王小明　13709100001", text(form, R.id.tv_name_mobile));
        // A new customer starts with 0.00 available.
        waitFor("the balance", () -> text(form, R.id.tv_my_commission).equals("我的可用金额0.00元"));
        click(form, R.id.iv_add);
        // The plus button raises the count from 1 to 2.
        assertEquals("2", text(form, R.id.tv_count));
        click(form, R.id.ll_add_beizhu);
        Activity mark = next();
        type(mark, R.id.et_fill_mark, "请带按摩油");
        click(mark, R.id.tv_righttext);
        // Hands the remark page's result back to the form, which shows the remark in tv_beizhu.
        returnResult(form, mark);
        assertEquals("请带按摩油", text(form, R.id.tv_beizhu));
        // the road fee comes from the backend; the total is the price times the count plus the fees
        waitFor("the road fee", () -> text(form, R.id.tv_road_cast).equals("¥12.11"));
        assertEquals("¥0.00", text(form, R.id.tv_night_road_cast));
        // 208.11 = 2 × 98 + 12.11 + 0.00, so the service costs 98 per unit.
        assertEquals("¥208.11", text(form, R.id.tv_total_price));

        click(form, R.id.iv_tech_cantact);
        Intent chat = startedIntent(ConversationActivity.class);
        // The contact icon opens a conversation whose uri carries the customer-service target
        // 30001 and the title 客服.
        assertEquals("30001", chat.getData().getQueryParameter("targetId"));
        assertEquals("客服", chat.getData().getQueryParameter("title"));

        // Cleared first, so the check below can only pass on order info sent by this order.
        PayTask.lastOrderInfo = null;
        click(form, R.id.tv_order);
        waitForToast("订单支付失败！");
        // The order info is URL-encoded; once decoded it must carry the same total as the form.
        assertTrue(URLDecoder.decode(PayTask.lastOrderInfo, StandardCharsets.UTF_8).contains("\"total_amount\":\"208.11\""));
        // After the unpaid answer the form closes.
        assertTrue(form.isFinishing());
    }

    @Test
    public void theFormNeedsAnAddressThenATimeAndACountOfOneOrMore() {
        newCustomer("13709100002");
        OrderOrderActivity form = openBookingForm();
        // At count 1 the minus button refuses with a toast, and the count stays 1.
        click(form, R.id.iv_reduce);
        waitForToast("不能再减了~");
        assertEquals("1", text(form, R.id.tv_count));
        // The address is checked before the time, and the service picker refuses until a time is
        // chosen.
        click(form, R.id.tv_order);
        waitForToast("请选择预约地址");
        click(form, R.id.ll_select_goods);
        waitForToast("请先选择预约时间");

        click(form, R.id.ll_select_address_1);
        Activity list = next();
        addAddress(list, "李四", "13709100002", null);
        // The new address is the first row; tapping it selects it for the form.
        rowAt(list.findViewById(R.id.rl_list), 0).performClick();
        returnResult(form, list);
        click(form, R.id.tv_order);
        waitForToast("请选择预约时间");
        // With the address set only the time is missing, so the form stays open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void aBalanceTooLowIsRefusedAndClosesTheForm() {
        newCustomer("13709100003");
        OrderOrderActivity form = bookingForm();
        // Switches payment to the balance, which the new customer's 0.00 cannot cover.
        click(form, R.id.ll_bc_pay);
        click(form, R.id.tv_order);
        // The confirmation dialog is found by its tv_sure button, which is then pressed.
        dialogWith(R.id.tv_sure).findViewById(R.id.tv_sure).performClick();
        waitForToast("余额不足，请先充值或选择其他支付方式");
        assertTrue(form.isFinishing());
    }

    @Test
    public void nightAndRoadFeesFollowTheTimeAndThePlace() {
        newCustomer("13709100004");
        // 11.2 km from the technician: beyond the 3 free km at 2 yuan a km by day
        OrderOrderActivity day = bookingForm("深圳湾科技园", slot -> slot.compareTo("12:00") >= 0 && slot.compareTo("20:00") < 0);
        // By day the total is 98 + 16.41 = 114.41.
        waitFor("the road fee", () -> text(day, R.id.tv_road_cast).equals("¥16.41"));
        assertEquals("¥0.00", text(day, R.id.tv_night_road_cast));
        assertEquals("¥114.41", text(day, R.id.tv_total_price));

        // at night the night fee (30 yuan, or 4 a km when more) replaces the road fee
        click(day, R.id.ll_select_order_time);
        Activity time = next();
        // Picks a free slot at 22:00 or later, moving the same form to night pricing.
        pickFreeSlot(time, slot -> slot.compareTo("22:00") >= 0);
        returnResult(day, time);
        // 44.82 is above the 30 yuan floor, so the per-km rate sets it; the road fee drops to 0.00
        // and the total is 98 + 44.82 = 142.82.
        waitFor("the night fee", () -> text(day, R.id.tv_night_road_cast).equals("¥44.82"));
        assertEquals("¥0.00", text(day, R.id.tv_road_cast));
        assertEquals("¥142.82", text(day, R.id.tv_total_price));
    }

    @Test
    public void anAddressOutOfTheTechniciansRangeBlocksTheOrder() {
        newCustomer("13709100005");
        OrderOrderActivity form = bookingForm("广州塔", slot -> true);
        // The range check runs as soon as the form loads with that address.
        waitForToast("服务地址超出技师的服务范围");
        // Without clearing the toast shown on load, the next wait would pass on that same toast
        // instead of one raised by the order button.
        ShadowToast.reset();
        click(form, R.id.tv_order);
        waitForToast("服务地址超出技师的服务范围");
        // The order is blocked and the form stays open.
        assertFalse(form.isFinishing());
    }
}
