/*
 * Tests ending a service early: picking a reason tag fills the text, submitting leaves the order
 * waiting for the technician with the button disabled, and one backend minute later a refresh
 * shows it finished. A blank reason is refused and the screen stays open.
 */
package cn.selbelor.hongtaiyang.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;

import cn.selbelor.hongtaiyang.R;
import stubs.backend.Backend;

/** Ending the service early. */
public class OverServiceActivityTest extends OrderTestBase {

    @Test
    public void endingEarlyWaitsForTheTechnicianThenFinishes() {
        newCustomer("13710100501");
        inService(bookPaidOrder());
        ServiceOrderDetailActivity d = detailFromMine(R.id.ll_order_3, 3);
        click(d, R.id.tv_left_blue_btn);
        OverServiceActivity over = next();
        ViewGroup tags = over.findViewById(R.id.hll_tags);
        // The screen offers five reason tags once they load.
        waitFor("the reasons", () -> tags.getChildCount() == 5);
        tags.getChildAt(0).findViewById(R.id.tv_word_content).performClick();
        // The tag text is put into the reason inside corner quotes.
        assertEquals("“身体不适”", text(over, R.id.et_fill_mark));
        click(over, R.id.tv_finish);
        waitForToast("已提交，等待技师确认");
        assertTrue(over.isFinishing());
        waitFor("the waiting state", () -> text(d, R.id.tv_left_blue_btn).equals("等待技师确认"));
        assertFalse(d.findViewById(R.id.tv_left_blue_btn).isEnabled());

        // The technician's confirmation arrives after one minute on the backend clock.
        Backend.advanceClock(1);
        refresh(d, "已完成");
    }

    @Test
    public void endingEarlyNeedsAReason() {
        OverServiceActivity over = start(new Intent(app(), OverServiceActivity.class).putExtra("id", "1"));
        type(over, R.id.et_fill_mark, " ");
        click(over, R.id.tv_finish);
        waitForToast("请输入提前完成原因");
        assertFalse(over.isFinishing());
    }
}
