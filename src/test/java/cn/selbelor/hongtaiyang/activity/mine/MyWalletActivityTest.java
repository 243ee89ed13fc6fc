/*
 * Tests the wallet reached from Mine: the balance and its log after a top-up, the month picker of
 * the log detail, a top-up that is started but never paid, and a refund appeal that opens the
 * dialer. spin drags the month wheel with touch events. The top-up test reads the last payment
 * request recorded by the payment SDK's factory.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.weidgt.LoopView;

public class MyWalletActivityTest extends MineTestBase {

    /** Drags the wheel up by this many items, as a finger would. */
    private static void spin(LoopView wheel, int items) {
        // One fifth of the wheel's height counts as one item, and the drag starts at its middle:
        // on a 500-pixel wheel, one item drags from y 250 to y 150.
        float step = wheel.getHeight() / 5f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share the down time t, with the move half a second later and the up a
        // second later, so the wheel sees a single gesture.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, y - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y - items * step, 0));
    }

    @Test
    public void theWalletShowsTheBalanceAndTheMonthlyLogs() {
        newCustomer("13709100021");
        // topUp puts 300 into the account before the app starts, so the balance and the single
        // income log are there on the first load.
        topUp("300");
        MainActivity main = mine();
        MyWalletActivity wallet = menu(main, "我的钱包");
        waitFor("the balance", () -> text(wallet, R.id.tv_balance).equals("300.00"));
        RecyclerView logs = wallet.findViewById(R.id.recyclerView);
        assertEquals(1, logs.getAdapter().getItemCount());
        assertEquals("收入", text(rowAt(logs, 0), R.id.tv_title));
        assertEquals("+300.00", text(rowAt(logs, 0), R.id.tv_money));

        click(wallet, R.id.tv_more);
        MyWalletDetailActivity detail = next();
        // The detail screen opens on the current month, written as yyyy年MM月.
        String month = new SimpleDateFormat("yyyy年MM月").format(new Date());
        assertEquals(month, text(detail, R.id.tv_righttext));
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        waitFor("this month's logs", () -> rows.getAdapter().getItemCount() == 1);

        // another month of the picker: none there
        int other = Integer.parseInt(month.substring(5, 7)) == 1 ? 2 : 1;
        // Characters 5 and 6 of the title are the month digits: any month but 01 picks 01, and 01
        // picks 02, so the picked month always differs from the current one.
        click(detail, R.id.tv_righttext);
        Dialog picker = dialogWith(R.id.loop2);
        // The drag is other minus one items: none for month 1, one for month 2.
        spin(picker.findViewById(R.id.loop2), other - 1);
        picker.findViewById(R.id.tv_right).performClick();
        // The title keeps the year part, characters 0 to 4, and takes the picked month with two
        // digits, such as 01月.
        assertEquals(month.substring(0, 5) + String.format("%02d月", other), text(detail, R.id.tv_righttext));
        runFor(100);
        waitFor("the other month's logs", () -> rows.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aTopUpByAlipayOrWeChatStaysUnpaidAndTheBalanceStays() {
        newCustomer("13709100022");
        MyWalletActivity wallet = menu(mine(), "我的钱包");
        waitFor("the balance", () -> text(wallet, R.id.tv_balance).equals("0.00"));
        click(wallet, R.id.tv_charge);
        ChargeActivity charge = next();
        // Paying before any amount is chosen or typed is refused.
        click(charge, R.id.tv_charge);
        waitForToast("请选择或输入充值金额");
        RecyclerView amounts = charge.findViewById(R.id.recyclerView);
        assertEquals(6, amounts.getAdapter().getItemCount());
        // The third preset amount fills the field with 500.00.
        rowAt(amounts, 2).performClick();
        assertEquals("500.00", text(charge, R.id.et_money));

        // With the first payment way selected, the order fails with a toast.
        click(charge, R.id.tv_charge);
        waitForToast("订单支付失败！");
        rowAt(charge.findViewById(R.id.rv_pay), 1).performClick();
        // Cleared so that the checks below see only the request this click makes.
        WXAPIFactory.lastReq = null;
        click(charge, R.id.tv_charge);
        waitForToast("请先安装微信客户端");
        assertEquals("wx-stand-in", WXAPIFactory.lastReq.appId);
        // The request carries the configured app id and a prepay id from the backend order, even
        // though no client is installed to take it.
        assertTrue(WXAPIFactory.lastReq.prepayId.startsWith("wx"));

        // A new wallet screen loads again; the balance and the log list are unchanged because
        // nothing was paid.
        MyWalletActivity again = start(MyWalletActivity.class);
        waitFor("the balance", () -> text(again, R.id.tv_balance).equals("0.00"));
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aRefundAppealDialsTheServicePhone() {
        newCustomer("13709100023");
        MyWalletActivity wallet = start(MyWalletActivity.class);
        click(wallet, R.id.tv_refund);
        // The refund button asks first in a dialog, and confirming it starts a dial intent.
        Dialog sure = dialogWith(R.id.tv_notice_text);
        assertEquals("是否要拨打客服电话进行申诉退款服务?", text(sure.getWindow().getDecorView(), R.id.tv_notice_text));
        sure.findViewById(R.id.tv_sure).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-860-1234", dial.getDataString());
    }
}
