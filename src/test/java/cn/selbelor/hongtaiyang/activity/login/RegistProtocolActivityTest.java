/*
 * Opens the agreement screen directly through open, which sets the flag and agree extras the
 * screen reads. One test checks the title and the HTML heading for six flags. The other times the
 * agree button and checks that flag 4 hides it.
 */
package cn.selbelor.hongtaiyang.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.mine.AccountTestBase;

/** The agreement screen shows the document of its flag; only flags 1 and 2 can be agreed to, after 5 s. */
public class RegistProtocolActivityTest extends AccountTestBase {

    private static RegistProtocolActivity open(int flag, boolean agree) {
        return start(new Intent(app(), RegistProtocolActivity.class).putExtra("flag", flag).putExtra("agree", agree));
    }

    @Test
    public void eachFlagShowsItsDocument() {
        String[][] documents = {{"1", "用户协议"}, {"2", "隐私政策"}, {"4", "更换手机号协议"}, {"6", "提现规则"},
                {"7", "一键报警使用条款"}, {"8", "下单须知"}};
        for (String[] document : documents) {
            RegistProtocolActivity read = open(Integer.parseInt(document[0]), true);
            assertEquals(document[1], text(read, R.id.tv_title));
            // The document's title doubles as the assertion message, so a failure names the flag
            // that broke.
            assertTrue(document[1], page(read).contains("<h3>" + document[1] + "</h3>"));
        }
    }

    @Test
    public void theUserAgreementCanBeAgreedToAfterFiveSeconds() {
        RegistProtocolActivity read = open(1, true);
        View agree = read.findViewById(R.id.tv_agree);
        assertFalse(agree.isEnabled());
        // 4 s of looper time leave the button disabled and the fifth second enables it, which
        // brackets the delay.
        runFor(4000);
        assertFalse(agree.isEnabled());
        runFor(1000);
        assertTrue(agree.isEnabled());
        agree.performClick();
        assertTrue(read.isFinishing());

        assertEquals(View.GONE, open(4, true).findViewById(R.id.tv_agree).getVisibility());
    }
}
