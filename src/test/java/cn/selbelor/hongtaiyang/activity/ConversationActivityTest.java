package cn.selbelor.hongtaiyang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;
import cn.selbelor.hongtaiyang.activity.setting.FeedbackActivity;
import io.rong.imkit.MessageStore;
import io.rong.imlib.model.Conversation;

/** A private chat, opened the way the IM kit opens it. */
public class ConversationActivityTest extends ChatTestBase {

    private static Intent chat(String targetId, String title) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.selbelor.hongtaiyang/conversation/private").buildUpon()
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build());
    }

    @Test
    public void chatWithATechnician() {
        consent();
        newUser("13712100011", "abc12345");
        MainActivity main = start(MainActivity.class);
        // The message arrives before the Messages tab is opened, so the row must already show the
        // sender's nickname with one unread, "(1)".
        MessageStore.receive(Conversation.ConversationType.PRIVATE, "20002", "在吗？");
        click(main, R.id.ll_tab4);
        waitFor("the chat row", () -> shown(main, "王芳 (1)") != null);
        shown(main, "王芳 (1)").performClick();
        ConversationActivity chat = next();

        // The technician button appears only once the screen has loaded who the target is, so the
        // test waits before checking the title and the message.
        waitFor("the technician's button", () -> chat.findViewById(R.id.tv_righttext).getVisibility() == View.VISIBLE);
        assertEquals("王芳", text(chat, R.id.tv_title));
        assertNotNull(shown(chat, "王芳: 在吗？"));

        ((EditText) shown(chat, "输入消息")).setText("在的，请问什么时候有空？");
        shown(chat, "发送").performClick();
        waitFor("the message sent", () -> shown(chat, "我: 在的，请问什么时候有空？") != null);

        click(chat, R.id.tv_righttext);
        // The started intent is only inspected, not opened: its target class and its id extra,
        // which must equal the chat's targetId.
        Intent tech = shadowOf(app()).getNextStartedActivity();
        assertEquals(TechnicianDetailActivity.class.getName(), tech.getComponent().getClassName());
        assertEquals("20002", tech.getStringExtra("id"));

        click(chat, R.id.iv_jubao);
        FeedbackActivity report = next();
        assertEquals("举报", text(report, R.id.tv_title));
    }

    @Test
    public void theTitleIsTheNicknameAndCustomerServiceHasNoTechnicianPage() {
        consent();
        newUser("13712100012", "abc12345");
        // the order and help screens open the customer-service chat titled "客服"
        ConversationActivity chat = start(chat("30001", "客服"));
        // The link's title "客服" is replaced by the loaded nickname, which the wait polls for.
        waitFor("the nickname", () -> text(chat, R.id.tv_title).equals("客服小悦"));
        assertEquals(View.GONE, chat.findViewById(R.id.tv_righttext).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.iv_rightimg).getVisibility());

        MessageStore.receive(Conversation.ConversationType.PRIVATE, "30001", "您好，有什么可以帮您？");
        waitFor("the agent's message", () -> shown(chat, "客服小悦: 您好，有什么可以帮您？") != null);

        // the screen is singleTask: a link to another chat comes to the running one
        ReflectionHelpers.<ActivityController<?>>getField(shadowOf(chat), "controller").newIntent(chat("20002", "王芳"));
        waitFor("the technician's button", () -> chat.findViewById(R.id.tv_righttext).getVisibility() == View.VISIBLE);
        assertEquals("王芳", text(chat, R.id.tv_title));
    }
}
