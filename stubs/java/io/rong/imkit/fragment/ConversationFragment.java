/*
 * Builds its view in code rather than from a layout: a scrolling list of the conversation's
 * messages, redrawn on every store change while started, and an input bar whose button stores the
 * trimmed text.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.MessageStore;
import io.rong.imlib.model.Conversation;

/**
 * Stand-in for RongCloud IMKit (not served by any registry here): one conversation, built in code,
 * for the rong://…/conversation/<type>?targetId=… URI. Shows its messages (marking them read) and
 * an EditText (hint "输入消息") with a "发送" button that sends the typed text.
 */
public class ConversationFragment extends Fragment {
    private Uri uri;
    private ScrollView scroll;
    private LinearLayout list;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public void setUri(Uri uri) {
        this.uri = uri;
        if (list != null) {
            show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        scroll = new ScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getContext());
        final EditText input = new EditText(getContext());
        input.setHint("输入消息");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (uri != null && !text.isEmpty()) {
                    MessageStore.send(type(), uri.getQueryParameter("targetId"), text);
                    input.setText("");
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        MessageStore.observe(refresh);
        show();
    }

    @Override
    public void onStop() {
        MessageStore.forget(refresh);
        super.onStop();
    }

    /**
     * A missing or unrecognised type segment falls back to PRIVATE.
     */
    private Conversation.ConversationType type() {
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equals(uri.getLastPathSegment())) {
                return type;
            }
        }
        return Conversation.ConversationType.PRIVATE;
    }

    private void show() {
        if (uri == null) {
            return;
        }
        String targetId = uri.getQueryParameter("targetId");
        MessageStore.markRead(type(), targetId);
        list.removeAllViews();
        for (MessageStore.Message m : MessageStore.messages(type(), targetId)) {
            TextView row = new TextView(getContext());
            row.setText((m.incoming ? MessageStore.name(targetId) : "我") + ": " + m.text);
            row.setGravity(m.incoming ? Gravity.START : Gravity.END);
            row.setPadding(32, 16, 32, 16);
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
