/*
 * Tests that logging in with the backend's support agent account leads to the agent console, which
 * lists customer chats with the unread count and the last message. Its logout asks first. Cancel
 * keeps the console and the stored user. Confirm clears the user id and the token, starts login
 * and sets Main back to tab 0. logoutQuestion() opens the confirmation dialog and checks its
 * wording, so each use starts from a fresh dialog.
 */
package cn.selbelor.hongtaiyang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;
import io.rong.imkit.MessageStore;
import io.rong.imlib.model.Conversation;

/** The customer-service agent's console. */
public class ServiceMainActivityTest extends ChatTestBase {

    /**
     * Opens the question from the title bar's right text and returns it after checking the
     * wording, so callers only pick a button.
     */
    private static Dialog logoutQuestion(ServiceMainActivity console) {
        click(console, R.id.tv_right_text);
        Dialog question = dialogWith(R.id.tv_notice_text);
        assertEquals("确定退出该帐号？", text(question.getWindow().getDecorView(), R.id.tv_notice_text));
        return question;
    }

    @Test
    public void anAgentGetsTheConsoleWithTheChatsAndLogsOut() {
        MainActivity main = SplashActivityTest.launch();
        click(main, R.id.tv_2_login_right_now);
        LoginActivity login = next();
        type(login, R.id.et_mobile, "13900000001");  // the support agent of the backend's data
        type(login, R.id.et_pwd, "sales1234");
        click(login, R.id.tv_login);
        // the login starts Main, which is singleTask: the running one gets the intent
        Intent home = startedIntent(MainActivity.class);
        // Delivering the login's intent to the running Main through its controller is what leads
        // on to the console.
        ReflectionHelpers.<ActivityController<?>>getField(shadowOf(main), "controller").newIntent(home);
        ServiceMainActivity console = next(ServiceMainActivity.class);
        // the customer 体验用户 (10001) writes
        MessageStore.receive(Conversation.ConversationType.PRIVATE, "10001", "请问可以改预约时间吗？");
        // The row text joins the customer's name with the unread count and, on a second line, the
        // last message.
        waitFor("the customer's chat", () -> shown(console, "体验用户 (1)\n请问可以改预约时间吗？") != null);

        logoutQuestion(console).findViewById(R.id.tv_cancel).performClick();
        assertFalse(console.isFinishing());
        // Cancel leaves the agent logged in, so the stored user id is still the agent's.
        assertEquals("30001", pref("user_id"));

        logoutQuestion(console).findViewById(R.id.tv_sure).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertTrue(console.isFinishing());
        assertEquals("", pref("user_id"));
        assertEquals("", pref("access_token"));
        // Logout also sets Main's selected tab back to the first one.
        assertEquals(0, main.which);
    }
}
