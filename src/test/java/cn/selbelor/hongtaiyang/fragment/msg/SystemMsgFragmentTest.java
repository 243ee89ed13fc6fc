/*
 * Checks the system messages under Messages for a user with one paid order. There is a payment
 * message above a welcome message, each with its unread dot, and opening one clears only its dot
 * and shows its HTML in the detail. Opening the list again checks that the read state is kept.
 */
package cn.selbelor.hongtaiyang.fragment.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MsgDetailActivity;
import cn.selbelor.hongtaiyang.activity.mine.AccountTestBase;

/** The system messages under Messages, each with its unread dot, each opening its detail. */
public class SystemMsgFragmentTest extends AccountTestBase {

    /**
     * The red dot's visibility stands for the row's unread state.
     */
    private static int dot(View row) {
        return row.findViewById(R.id.iv_red_point).getVisibility();
    }

    @Test
    public void messagesShowUnreadDotsAndOpenTheirDetail() {
        newUser("13711100601", PWD);
        bookPaidOrder();
        RecyclerView list = messages(R.id.ll_system_msg, SystemMsgFragment.class);
        waitFor("the messages", () -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 2);
        // The payment message is newer, so it comes first.
        View paid = rowAt(list, 0), welcome = rowAt(list, 1);
        assertEquals("订单支付成功", text(paid, R.id.tv_title));
        assertTrue(text(paid, R.id.tv_subtitle).endsWith("已支付，等待技师接单。"));
        assertEquals("欢迎加入", text(welcome, R.id.tv_title));
        assertEquals(View.VISIBLE, dot(paid));
        assertEquals(View.VISIBLE, dot(welcome));

        welcome.performClick();
        // The dot clears as soon as the row is clicked, and only for that row.
        assertEquals(View.GONE, dot(welcome));
        assertEquals(View.VISIBLE, dot(paid));
        MsgDetailActivity detail = next();
        assertTrue(page(detail).contains("<h3>欢迎加入</h3><p>注册成功，快去预约您的第一次上门服务吧。</p>"));

        // A fresh list must bring back the welcome message as read and the payment one still
        // unread.
        RecyclerView again = messages(R.id.ll_system_msg, SystemMsgFragment.class);   // the next start of the app
        waitFor("the messages", () -> ((BaseQuickAdapter<?, ?>) again.getAdapter()).getData().size() == 2);
        assertEquals(View.VISIBLE, dot(rowAt(again, 0)));
        assertEquals(View.GONE, dot(rowAt(again, 1)));
    }
}
