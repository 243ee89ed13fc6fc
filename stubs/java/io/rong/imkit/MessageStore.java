/*
 * Keeps each connected user's messages in memory in arrival order and answers queries from that
 * list. After each change it posts a run of every observer to the main thread.
 */
package io.rong.imkit;

import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for RongCloud IMKit (needs the RongCloud server): not in the real kit. The messages of
 * each connected user, kept in memory (RongIM.init starts empty), and the kit fragments told of
 * changes on the main thread. send() is what the conversation screen's send button does;
 * receive() lets a test play the other side of a chat (an unread incoming message, which RongIM's
 * receive listener hears of). Main thread.
 */
public final class MessageStore {
    private static final Map<String, List<Message>> byUser = new HashMap<>();
    private static final List<Runnable> observers = new ArrayList<>();
    /** Users already asked of the UserInfoProvider. */
    private static final Set<String> asked = new HashSet<>();

    private MessageStore() {
    }

    public static final class Message {
        public final Conversation.ConversationType type;
        public final String targetId;
        public final boolean incoming;
        public final String text;
        private boolean read;

        Message(Conversation.ConversationType type, String targetId, boolean incoming, String text) {
            this.type = type;
            this.targetId = targetId;
            this.incoming = incoming;
            this.text = text;
            this.read = !incoming;
        }

        boolean in(Conversation.ConversationType type, String targetId) {
            return this.type == type && TextUtils.equals(this.targetId, targetId);
        }
    }

    static void clear() {
        byUser.clear();
        asked.clear();
    }

    private static List<Message> mine() {
        // Without a connected user, messages go into the list kept under the empty key.
        String user = RongIM.userId == null ? "" : RongIM.userId;
        List<Message> list = byUser.get(user);
        if (list == null) {
            list = new ArrayList<>();
            byUser.put(user, list);
        }
        return list;
    }

    public static List<Message> messages(Conversation.ConversationType type, String targetId) {
        List<Message> found = new ArrayList<>();
        for (Message m : mine()) {
            if (m.in(type, targetId)) {
                found.add(m);
            }
        }
        return found;
    }

    /** The newest message of each conversation, newest conversation first. */
    public static List<Message> conversations() {
        List<Message> last = new ArrayList<>();
        List<Message> all = mine();
        // Walks from newest to oldest and keeps the first message met for each type and target, so
        // the result is newest first.
        for (int i = all.size() - 1; i >= 0; i--) {
            boolean seen = false;
            for (Message m : last) {
                seen |= m.in(all.get(i).type, all.get(i).targetId);
            }
            if (!seen) {
                last.add(all.get(i));
            }
        }
        return last;
    }

    public static void send(Conversation.ConversationType type, String targetId, String text) {
        mine().add(new Message(type, targetId, false, text));
        changed();
    }

    public static void receive(Conversation.ConversationType type, String targetId, String text) {
        Message message = new Message(type, targetId, true, text);
        mine().add(message);
        changed();
        RongIM.received(message);
    }

    public static void markRead(Conversation.ConversationType type, String targetId) {
        boolean any = false;
        for (Message m : mine()) {
            if (m.in(type, targetId) && !m.read) {
                m.read = true;
                any = true;
            }
        }
        if (any) {
            changed();
        }
    }

    public static int unread(Conversation.ConversationType type, String targetId) {
        int count = 0;
        for (Message m : mine()) {
            if (m.in(type, targetId) && !m.read) {
                count++;
            }
        }
        return count;
    }

    static int unread(Conversation.ConversationType[] types) {
        int count = 0;
        for (Conversation.ConversationType type : types) {
            for (Message m : mine()) {
                if (m.type == type && !m.read) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The user's name from the cache; else the id, while the UserInfoProvider is asked off the main thread. */
    public static String name(final String userId) {
        UserInfo info = RongIM.users.get(userId);
        if (info != null && !TextUtils.isEmpty(info.getName())) {
            return info.getName();
        }
        final RongIM.UserInfoProvider provider = RongIM.userInfoProvider;
        // The provider is asked at most once per id until clear, and only when nothing is cached.
        if (info == null && provider != null && asked.add(userId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final UserInfo answer = provider.getUserInfo(userId);
                    if (answer != null) {
                        RongIM.post(new Runnable() {
                            @Override
                            public void run() {
                                RongIM.getInstance().refreshUserInfoCache(answer);
                            }
                        });
                    }
                }
            }).start();
        }
        return userId;
    }

    public static void observe(Runnable observer) {
        observers.add(observer);
    }

    public static void forget(Runnable observer) {
        observers.remove(observer);
    }

    static void changed() {
        RongIM.post(new Runnable() {
            @Override
            public void run() {
                for (Runnable observer : new ArrayList<>(observers)) {
                    observer.run();
                }
            }
        });
    }
}
