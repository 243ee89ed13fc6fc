package cn.selbelor.hongtaiyang;

public final class Manifest
{

    /** Permission which must be granted for this application to receive JPush  */
    public static final class permission {
        /**
         * Fully qualified permission name, prefixed with this application's package name.
         */
        public static final String JPUSH_MESSAGE = "cn.selbelor.hongtaiyang.permission.JPUSH_MESSAGE";
    }
}
