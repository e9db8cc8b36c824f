package com.valrovan.sdk.common;

/**
 * Constants shared by the SDK.
 */
public class Constant {

    /**
     * The kinds of notice FusionNoticeDialogActivity shows.
     */
    public static class Message {
        /**
         * The pay notice from the init answer, shown before an order.
         */
        public static final int GLOBAL_NOTICE = 1;
    }
}
