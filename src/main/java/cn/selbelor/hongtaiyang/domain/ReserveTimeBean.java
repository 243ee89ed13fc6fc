/*
 * Wraps a response that returns bookable time slots: code, message, path, an extra object, a
 * timestamp and the slot list.
 */
package cn.selbelor.hongtaiyang.domain;

import java.util.List;

public class ReserveTimeBean {

    public int code;
    public String message;
    public String path;
    public ExtraBean extra;
    public String timestamp;
    public List<DataBean> data;

    @Override
    public String toString() {
        return "ReserveTimeBean{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", path='" + path + '\'' +
                ", extra=" + extra +
                ", timestamp='" + timestamp + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Declares no fields, so any content in extra carries no values into this object.
     */
    public static class ExtraBean {
    }

    /**
     * One time slot, given by its time string and a work flag.
     */
    public static class DataBean {
        /**
         * isWork : 0
         * timestr : 14:00
         */

        public int isWork = 0;
        public String timestr;
        /**
         * Selection state for the slot; it starts false and is not part of the fields shown in the
         * sample above.
         */
        public boolean select = false;

        @Override
        public String toString() {
            return "DataBean{" +
                    "isWork=" + isWork +
                    ", timestr='" + timestr + '\'' +
                    ", select=" + select +
                    '}';
        }
    }
}
