/*
 * Checks that a balance payment appears under Messages' transaction records as one card with five
 * key/value rows: amount, payment method, service, order number and time. messages() opens the
 * records fragment, and the card's inner ListView is read row by row.
 */
package cn.selbelor.hongtaiyang.fragment.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.mine.AccountTestBase;

/** The transaction records under Messages show a balance payment. */
public class DealRecordFragmentTest extends AccountTestBase {

    @Test
    public void aBalancePaymentIsListed() {
        newUser("13711100701", PWD);
        bookPaidOrder();
        // Locale.ROOT keeps a dot as the decimal sign; a pay_amount of "199" becomes "199.00".
        String paid = String.format(Locale.ROOT, "%.2f", Double.parseDouble(pref("pay_amount")));
        RecyclerView list = messages(R.id.ll_deal_record, DealRecordFragment.class);
        waitFor("the record", () -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1);
        // The data holds one record, but it sits at position 1 because the header takes position
        // 0.
        View card = rowAt(list, 1);                                     // under the header
        assertEquals("下单", text(card, R.id.tv_msg_type));
        ListView rows = card.findViewById(R.id.lv_msg_infos);
        List<String> lines = new ArrayList<>();
        // Only the ListView's laid-out children are read, so all five rows must fit on the card.
        for (int i = 0; i < rows.getChildCount(); i++) {                // the rows the card shows
            View row = rows.getChildAt(i);
            lines.add(text(row, R.id.tv_key) + " " + text(row, R.id.tv_value));
        }
        assertEquals(5, lines.size());
        assertEquals("流水金额 ¥" + paid, lines.get(0));
        assertEquals("支付方式 余额", lines.get(1));
        assertTrue(lines.get(2), lines.get(2).startsWith("服务详情 "));
        // The order number must be at least 14 digits.
        assertTrue(lines.get(3), lines.get(3).matches("订单编号 \\d{14,}"));
        assertTrue(lines.get(4), lines.get(4).matches("交易时间 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
