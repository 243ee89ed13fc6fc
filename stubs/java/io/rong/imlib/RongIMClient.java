package io.rong.imlib;

/**
 * Stand-in for RongCloud IMLib (not served by any registry here; needs the RongCloud server): the
 * callback and status types the app uses with io.rong.imkit.RongIM.
 */
public class RongIMClient {
    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public enum ErrorCode {
        UNKNOWN, IPC_DISCONNECT
    }

    /** Told of each message that arrives (here the kit's MessageStore.Message); left: how many more are coming. */
    public interface OnReceiveMessageListener {
        boolean onReceived(io.rong.imkit.MessageStore.Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, CONNECTING, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }
}
