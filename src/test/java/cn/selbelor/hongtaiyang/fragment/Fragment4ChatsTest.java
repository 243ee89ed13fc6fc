/*
 * Checks the Messages tab's chat list and the unread badge, using the IM stub in which
 * MessageStore.receive adds an incoming message. A chat row shows the sender's name, its unread
 * count and the last text, and opening the chat marks it read. The bottom tab badge adds up the
 * unread messages and is refreshed when the main screen resumes.
 */
package cn.selbelor.hongtaiyang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.ChatTestBase;
import cn.selbelor.hongtaiyang.activity.ConversationActivity;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import io.rong.imkit.MessageStore;
import io.rong.imlib.model.Conversation;

/** The chats sub-tab of the Messages tab lists the IM conversations of the user logged in. */
public class Fragment4ChatsTest extends ChatTestBase {

    @Test
    public void chatsListTheUsersConversationsAndOpenOne() {
        consent();
        newUser("13712100001", "abc12345");
        MainActivity main = start(MainActivity.class);
        // A customer's start opens nothing else.
        assertNull(nextStarted());                  // a customer stays here: only agents get the console
        // the technician 李静 (20001) writes to the user
        MessageStore.receive(Conversation.ConversationType.PRIVATE, "20001", "您好，明天几点上门？");

        click(main, R.id.ll_tab4);
        // The row joins the name, the unread count in brackets and the last message with a
        // newline.
        waitFor("the chat row", () -> shown(main, "李静 (1)\n您好，明天几点上门？") != null);

        shown(main, "李静 (1)").performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        // Opening a row starts a conversation URI carrying the target id and the percent-encoded
        // name as title.
        assertEquals("rong://cn.selbelor.hongtaiyang/conversation/private?targetId=20001&title=%E6%9D%8E%E9%9D%99",
                open.getDataString());
        ConversationActivity chat = start(open);
        assertNotNull(shown(chat, "李静: 您好，明天几点上门？"));
        chat.finish();
        // read now: the row no longer counts it
        waitFor("the read row", () -> shown(main, "李静\n您好") != null);
        // No text on the main screen may still show (1) once the chat was read.
        assertNull(shown(main, "(1)"));
    }

    @Test
    public void theMessagesTabCountsTheUnreadChats() {
        consent();
        newUser("13712100002", "abc12345");
        // The controller is kept so the test can pause and resume the screen, which is when the
        // badge is recounted.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        TextView badge = main.findViewById(R.id.tv_oval_count4);
        assertEquals(View.GONE, badge.getVisibility());

        MessageStore.receive(Conversation.ConversationType.PRIVATE, "20001", "到了吗？");
        MessageStore.receive(Conversation.ConversationType.PRIVATE, "20003", "我已出发");
        MessageStore.receive(Conversation.ConversationType.PRIVATE, "20003", "十分钟到");
        screen.pause().resume();                    // back on the main screen
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        // 3 is one message from the first sender plus two from the second.
        assertEquals("3", badge.getText().toString());

        click(main, R.id.ll_tab4);
        waitFor("the chat row", () -> shown(main, "张伟 (2)") != null);
        shown(main, "张伟 (2)").performClick();
        next();
        screen.pause().resume();
        // Reading the chat with two unread leaves the other one, so the badge shows 1.
        waitFor("the badge", () -> badge.getText().toString().equals("1"));

        // 99 more plus the 1 still unread make 100, above 99, so the badge must show 99+.
        for (int i = 0; i < 99; i++) {
            MessageStore.receive(Conversation.ConversationType.PRIVATE, "20002", "消息" + i);
        }
        screen.pause().resume();
        waitFor("the badge", () -> badge.getText().toString().equals("99+"));
    }
}
