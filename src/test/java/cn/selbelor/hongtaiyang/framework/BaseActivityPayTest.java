/*
 * Exercises two payment paths of the customer app against the backend. In the first, a booking is
 * paid from the balance, then the deduction is checked in the wallet and the order in the order
 * list. In the second, WeChat is chosen and the order stays unpaid; it is then paid from the order
 * list by balance, through the method dialog and a confirmation. Each test registers its own
 * mobile number, so orders and wallets of the two never mix.
 */
package cn.selbelor.hongtaiyang.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;

import java.util.Locale;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.mine.MineTestBase;
import cn.selbelor.hongtaiyang.activity.mine.MyWalletActivity;
import cn.selbelor.hongtaiyang.activity.order.ServiceOrderActivity;
import cn.selbelor.hongtaiyang.activity.service.OrderOrderActivity;

/** Payment (BaseActivity.pay, payNoSelect with SelectPayDialog). */
public class BaseActivityPayTest extends MineTestBase {

    @Test
    public void byBalanceTheBackendDeductsAndTheWalletShowsIt() {
        newCustomer("13709100031");
        bookPaidOrder();
        // The amount the booking charged, read back from preferences, so the expected balance does
        // not hard-code any fee.
        double paid = Double.parseDouble(pref("pay_amount"));
        MainActivity main = mine();
        MyWalletActivity wallet = menu(main, "我的钱包");
        // The backend formats money with two decimals, so the expected text does too: a paid 128.5
        // gives "1871.50".
        String balance = String.format(Locale.ROOT, "%.2f", 2000 - paid);
        waitFor("the balance", () -> text(wallet, R.id.tv_balance).equals(balance));
        RecyclerView logs = wallet.findViewById(R.id.recyclerView);
        // Wallet rows come newest first: the order payment, then the 2000 credited to the new
        // customer.
        assertEquals(2, logs.getAdapter().getItemCount());
        assertEquals("支出", text(rowAt(logs, 0), R.id.tv_title));
        assertEquals(String.format(Locale.ROOT, "%.2f", paid), text(rowAt(logs, 0), R.id.tv_money));
        assertEquals("收入", text(rowAt(logs, 1), R.id.tv_title));
        assertEquals("+2000.00", text(rowAt(logs, 1), R.id.tv_money));

        // This opens the order list on the tab that holds orders paid but not yet accepted
        // ("待接单").
        click(main, R.id.ll_order_2);
        ServiceOrderActivity orders = next();
        waitFor("the paid order", () -> orderRows(orders).getAdapter().getItemCount() == 1 && texts(rowAt(orderRows(orders), 0)).contains("待接单"));
    }

    @Test
    public void byWeChatTheOrderStaysUnpaidThenPaysFromTheListByBalance() throws InterruptedException {
        newCustomer("13709100032");
        topUp("1000");
        OrderOrderActivity form = bookingForm();
        click(form, R.id.ll_wx_pay);
        // Clears the request captured by the WeChat SDK stub, so the assertions below see only the
        // request from this click.
        WXAPIFactory.lastReq = null;
        click(form, R.id.tv_order);
        // No WeChat client is installed under test, so the app toasts; the payment request has
        // still been built and sent by then.
        waitForToast("请先安装微信客户端");
        String orderId = pref("pay_order");
        // The backend builds the prepay id as "wx" + order id + timestamp, so only the prefix is
        // fixed.
        assertTrue(WXAPIFactory.lastReq.prepayId.startsWith("wx" + orderId));
        assertEquals("wx-stand-in", WXAPIFactory.lastReq.appId);
        // The form stays open because the order was not paid.
        assertFalse(form.isFinishing());

        MainActivity main = mine();
        click(main, R.id.ll_order_1);
        ServiceOrderActivity orders = next();
        waitFor("the unpaid order", () -> orderRows(orders).getAdapter().getItemCount() == 1);
        View row = rowAt(orderRows(orders), 0);
        assertTrue(texts(row).contains("待付款"));
        Thread.sleep(1000); // the list drops a reload asked for within a second of the last one
        row.findViewById(R.id.tv_pay).performClick();
        Dialog choose = dialogWith(R.id.iv_cancel);
        choose.findViewById(R.id.ll_bc_pay).performClick();
        choose.findViewById(R.id.tv_pay).performClick();
        Dialog sure = dialogWith(R.id.tv_notice_text);
        assertEquals("是否确定用余额支付?", text(sure.getWindow().getDecorView(), R.id.tv_notice_text));
        sure.findViewById(R.id.tv_sure).performClick();
        waitForToast("支付成功");
        // After payment the list reloads: it is either empty or its first row is no longer waiting
        // for payment.
        waitFor("the list without it", () -> orderRows(orders).getAdapter().getItemCount() == 0
                || !texts(rowAt(orderRows(orders), 0)).contains("待付款"));
    }
}
