/*
 * Tests the appeal form reached from Mine's 申诉 entry. With both a text and a phone, the appeal is
 * sent, a confirming toast shows and the screen closes. A missing phone or a blank text each gets
 * its own toast and keeps the form open.
 */
package cn.selbelor.hongtaiyang.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.mine.AccountTestBase;

/** An appeal from Mine's 申诉. */
public class JuBaoActivityTest extends AccountTestBase {

    @Test
    public void anAppealIsSentAndConfirmed() {
        newUser("13711100501", PWD);
        JuBaoActivity appeal = menu(mine(), "申诉");
        type(appeal, R.id.et_fill_mark, "技师未按时上门，订单却已扣费");
        type(appeal, R.id.et_fill_phone, "13711100501");
        click(appeal, R.id.tv_commit);
        waitForToast("我们将会对您申诉的内容进行落实，确认后给予恢复！");
        assertTrue(appeal.isFinishing());
    }

    @Test
    public void anAppealNeedsAPhoneAndAText() {
        newUser("13711100502", PWD);
        JuBaoActivity appeal = start(JuBaoActivity.class);
        type(appeal, R.id.et_fill_mark, "技师迟到");
        clickFor(appeal, R.id.tv_commit, "请输入您的联系方式");
        type(appeal, R.id.et_fill_phone, "13711100502");
        // Three spaces must count as no text, so the second click is refused for the text even
        // though a phone is now given.
        type(appeal, R.id.et_fill_mark, "   ");
        clickFor(appeal, R.id.tv_commit, "请输入您要申诉的内容！");
        assertFalse(appeal.isFinishing());
    }
}
