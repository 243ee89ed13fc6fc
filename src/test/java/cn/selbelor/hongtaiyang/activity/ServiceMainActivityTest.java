package cn.selbelor.hongtaiyang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;
import io.rong.imkit.MessageStore;
import io.rong.imlib.model.Conversation;

/** J56: the customer-service agent's console. */
public class ServiceMainActivityTest extends ChatTestBase {

    private static Dialog logoutQuestion(ServiceMainActivity console) {
        click(console, R.id.tv_right_text);
        Dialog question = dialogWith(R.id.tv_notice_text);
        assertEquals("确定退出该帐号？", text(question.getWindow().getDecorView(), R.id.tv_notice_text));
        return question;
    }

    @Test
    public void anAgentGetsTheConsoleWithTheChatsAndLogsOut() {
        consent();
        login("13900000001", "sales1234");          // the support agent of the backend's data
        MainActivity main = start(MainActivity.class);
        ServiceMainActivity console = next();
        // the customer 体验用户 (10001) writes
        MessageStore.receive(Conversation.ConversationType.PRIVATE, "10001", "请问可以改预约时间吗？");
        waitFor("the customer's chat", () -> shown(console, "体验用户 (1)\n请问可以改预约时间吗？") != null);

        logoutQuestion(console).findViewById(R.id.tv_cancel).performClick();
        assertFalse(console.isFinishing());
        assertEquals("30001", pref("user_id"));

        logoutQuestion(console).findViewById(R.id.tv_sure).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertTrue(console.isFinishing());
        assertEquals("", pref("user_id"));
        assertEquals("", pref("access_token"));
        assertEquals(0, main.which);
    }
}
