/*
 * Drives the service order list through its row actions, against the stub backend, and checks
 * which status text and buttons a row shows for each order state and what each button leads to.
 * Each test makes its own customer, prepares orders through the OrderTestBase helpers and opens
 * the list from a Mine shortcut. It then clicks inside a row and follows the dialog, toast or
 * started intent that results. The shortcuts and list indexes pair as used here: ll_order_5 with
 * list 0, ll_order_2 with list 2, and ll_order_4 with list 4.
 */
package cn.selbelor.hongtaiyang.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.order.OrderTestBase;
import cn.selbelor.hongtaiyang.activity.order.ServiceOrderActivity;
import cn.selbelor.hongtaiyang.activity.order.ServiceOrderDetailActivity;
import cn.selbelor.hongtaiyang.activity.service.OrderOrderActivity;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.domain.OrderItem;
import stubs.backend.Backend;

/** The actions of an order row, by the order's state. */
public class ServiceOrderListAdapterTest extends OrderTestBase {

    /**
     * An unpaid order goes from 待付款 to 待接单 when paid by balance from its row. After the stub clock
     * moves and the list is refreshed, it shows 待服务. Cancelling through the warning dialog then
     * leaves it 已取消 with no buttons.
     */
    @Test
    public void payFromTheRowThenCancelAfterTheWarning() {
        newCustomer("13710100201");
        topUp("500");
        bookUnpaidOrders(1);
        ServiceOrderActivity orders = ordersFromMine(R.id.ll_order_5);
        waitForRows(orders, 0, 1);
        View row = rowAt(list(orders, 0), 0);
        assertEquals("待付款", text(row, R.id.tv_order_status));
        assertEquals("待支付金额：", text(row, R.id.tv_pay_text));
        assertEquals("[取消订单, 去支付]", buttons(row));

        // pause() comes before each click that starts a backend round trip, here and in the other
        // tests.
        pause();
        row.findViewById(R.id.tv_pay).performClick();
        chooseBalance();
        dialogSaying("是否确定用余额支付?").findViewById(R.id.tv_sure).performClick();
        waitForToast("支付成功");
        // The row is looked up again inside each check rather than reusing row, so the condition
        // reads whatever view holds position 0 after the list reloads.
        waitFor("the paid row", () -> text(rowAt(list(orders, 0), 0), R.id.tv_order_status).equals("待接单"));
        assertEquals("[取消订单]", buttons(rowAt(list(orders, 0), 0)));

        // Moving the stub's clock is what turns the paid order into an accepted one; the
        // pull-to-refresh below makes the list fetch it again.
        Backend.advanceClock(1);
        pause();
        pull(orders.fragmentList.get(0).getView().findViewById(R.id.refresh), true);
        waitFor("the accepted row", () -> text(rowAt(list(orders, 0), 0), R.id.tv_order_status).equals("待服务"));
        row = rowAt(list(orders, 0), 0);
        assertEquals("[更改订单, 取消订单]", buttons(row));

        pause();
        row.findViewById(R.id.tv_cancel_order).performClick();
        // The dialog is matched by its whole text, so any change to that warning string breaks
        // this lookup.
        dialogSaying("服务人员接单后,在开始服务前1小时内取消订单,须赔付服务人员路费及赔偿金30元,以致信用度下降。")
                .findViewById(R.id.tv_sure).performClick();
        waitFor("the cancelled row", () -> text(rowAt(list(orders, 0), 0), R.id.tv_order_status).equals("已取消"));
        // Only the start of the toast is fixed, since more may follow it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("订单已取消"));
        assertEquals("[]", buttons(rowAt(list(orders, 0), 0)));
    }

    @Test
    public void cancellingAPaidOrderGivesTheBalanceBack() {
        newCustomer("13710100202");
        bookPaidOrder();
        // Paying takes money out of the balance, and cancelling must bring it back to 2000.00
        // exactly.
        assertNotEquals("2000.00", balance());
        ServiceOrderActivity orders = ordersFromMine(R.id.ll_order_2);
        waitForRows(orders, 2, 1);
        pause();
        rowAt(list(orders, 2), 0).findViewById(R.id.tv_cancel_order).performClick();
        waitForToast("订单已取消，款项已退回");
        // A cancelled order leaves list 2, so the wait is for zero rows.
        waitForRows(orders, 2, 0);
        assertEquals("2000.00", balance());
    }

    @Test
    public void aFinishedOrderCanBeAppealedOrderedAgainAndDeleted() {
        newCustomer("13710100203");
        String id = bookPaidOrder();
        // A second finished order of the same booking form is made so that, after the delete, one
        // row with the same productId remains to be checked.
        String other = payByBalance(bookingForm());
        finished(id);
        finished(other);
        ServiceOrderActivity orders = ordersFromMine(R.id.ll_order_4);
        waitForRows(orders, 4, 2);
        View row = rowAt(list(orders, 4), 0);
        // The order is read from the adapter's data rather than assumed, because either booking
        // may sort first.
        OrderItem order = (OrderItem) ((ServiceOrderListAdapter) list(orders, 4).getAdapter()).getData().get(0);
        assertEquals("服务完成 |", text(row, R.id.tv_order_status));
        assertTrue(text(row, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("[申诉, 再来一单]", buttons(row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_delete).getVisibility());

        // The started-activity queue is emptied so that the next read returns the avatar's intent
        // and not an earlier one.
        clearStarted();
        row.findViewById(R.id.iv_avatar).performClick();
        Intent tech = shadowOf(app()).getNextStartedActivity();
        assertEquals(TechnicianDetailActivity.class.getName(), tech.getComponent().getClassName());
        assertEquals(order.waiterId, tech.getStringExtra("id"));
        row.performClick();
        assertEquals(order.orderId, shadowOf(app()).getNextStartedActivity().getStringExtra("id"));

        row.findViewById(R.id.tv_appeal).performClick();
        dialogSaying("是否要拨打客服电话进行申诉退款服务?").findViewById(R.id.tv_sure).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-860-1234", dial.getDataString());

        row.findViewById(R.id.tv_reconfiem_order).performClick();
        // Ordering again starts its screen only after an asynchronous step, so the test waits
        // until an intent is queued.
        waitFor("the booking form", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent again = shadowOf(app()).getNextStartedActivity();
        assertEquals(OrderOrderActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(order.productId, ((GoodsItem) again.getSerializableExtra("data")).productId);

        row.findViewById(R.id.iv_delete).performClick();
        waitForToast("删除成功");
        // Deleting leaves one row in list 4, and its productId matches because both orders came
        // from the same form.
        waitForRows(orders, 4, 1);
        assertEquals(order.productId, ((OrderItem) ((ServiceOrderListAdapter) list(orders, 4).getAdapter()).getData().get(0)).productId);
        // Opening the detail of the deleted id must end in the 订单不存在 toast.
        start(new Intent(app(), ServiceOrderDetailActivity.class).putExtra("id", order.orderId));
        waitForToast("订单不存在");
        // the other finished order of the same service stays
        assertEquals("已完成", title(detail(order.orderId.equals(id) ? other : id)));
    }
}
