/*
 * Tests the payment result screen after a booking paid through Alipay. The pay task's result is
 * set around the order click, and the backend is told that the order was paid. The result screen,
 * built from the started intent, must show the amount and lead to the order detail or back home.
 */
package cn.selbelor.hongtaiyang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.order.ServiceOrderDetailActivity;
import cn.selbelor.hongtaiyang.activity.service.OrderOrderActivity;
import stubs.backend.Backend;

public class PayResultActivityTest extends AppTestBase {

    @Test
    public void afterAPaidAlipayOrderItShowsTheAmountAndLeadsToTheOrderOrHome() {
        newCustomer("13709100041");
        OrderOrderActivity form = bookingForm();
        Intent shown;
        // The static PayTask result is set only around this click; the finally puts back "6001" so
        // the value does not carry into later tests, even if the click throws.
        PayTask.nextResult = "9000";
        try {
            click(form, R.id.tv_order);
            shown = startedIntent(PayResultActivity.class);
        } finally {
            PayTask.nextResult = "6001";
        }
        // The id of the order being paid, used both for the payment notice and to check the detail
        // screen's id extra.
        String orderId = pref("pay_order");
        assertTrue(Backend.paymentNotify(orderId));
        waitForToast("订单支付成功！");
        assertTrue(form.isFinishing());
        PayResultActivity result = start(shown);
        // The expected amount comes from the order info handed to PayTask: it is URL-decoded, then
        // the regex keeps the total_amount value, e.g. ..."total_amount":"198.00"... gives
        // ¥198.00.
        String biz = URLDecoder.decode(PayTask.lastOrderInfo, StandardCharsets.UTF_8);
        assertEquals("¥" + biz.replaceAll(".*\"total_amount\":\"([^\"]+)\".*", "$1"), text(result, R.id.tv_pay_amount));

        click(result, R.id.tv_2_order);
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(ServiceOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderId, detail.getStringExtra("id"));
        assertTrue(result.isFinishing());

        // The same intent builds a new result screen to test the other button, which closes it
        // while Main stays open.
        PayResultActivity again = start(shown);
        click(again, R.id.tv_finish);
        assertTrue(again.isFinishing());
        assertTrue(!MainActivity.activity.isFinishing());
    }
}
