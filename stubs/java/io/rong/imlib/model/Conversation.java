package io.rong.imlib.model;

/**
 * Stand-in for RongCloud IMLib (not served by any registry here; needs the RongCloud server): the
 * conversation types; getName() is the name used in rong:// URIs.
 */
public class Conversation {
    public enum ConversationType {
        PRIVATE("private"), GROUP("group"), DISCUSSION("discussion"), SYSTEM("system");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
