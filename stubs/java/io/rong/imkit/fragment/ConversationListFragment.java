/*
 * Builds a plain scrolling list of conversations from the in-memory MessageStore and redraws it on
 * each store change between onStart and onStop. Rows are filtered by the URI's query parameter
 * names, and a null URI shows every type. A click calls RongIM.startConversation.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.MessageStore;
import io.rong.imkit.RongIM;

/**
 * Stand-in for RongCloud IMKit (not served by any registry here): the conversation list, built in
 * code. One row per conversation whose type is named in the rong://…/conversationlist?<type>=…
 * URI: partner name, unread count, last message; a click opens the conversation.
 */
public class ConversationListFragment extends Fragment {
    private Uri uri;
    private LinearLayout list;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        return scroll;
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

    private void show() {
        list.removeAllViews();
        for (final MessageStore.Message last : MessageStore.conversations()) {
            if (uri != null && uri.getQueryParameter(last.type.getName()) == null) {
                continue;
            }
            final String name = MessageStore.name(last.targetId);
            int unread = MessageStore.unread(last.type, last.targetId);
            TextView row = new TextView(getContext());
            row.setText(name + (unread > 0 ? " (" + unread + ")" : "") + "\n" + last.text);
            row.setPadding(32, 24, 32, 24);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.getInstance().startConversation(getContext(), last.type, last.targetId, name);
                }
            });
            list.addView(row);
        }
        if (list.getChildCount() == 0) {
            TextView empty = new TextView(getContext());
            empty.setText("暂无会话");
            empty.setPadding(32, 24, 32, 24);
            list.addView(empty);
        }
    }
}
