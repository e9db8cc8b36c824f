package com.valrovan.sdk.common;

/**
 * What the SDK knows after init: the game's app id and secret, the SDK language and the init answer.
 */
public class FusionSdkContext {
    public static String fusionAppId;
    public static String fusionAppKey;
    public static String language;
    public static String rebate_tk;
    public static InitResult initResult = new InitResult();

    /** The init answer's data. */
    public static class InitResult {
        public String access_token;
        public String pay_notice;
        public int sdk_log;
        public String rebate_url;
        public int online_time_interval;

        public String getAccessToken() {
            return access_token;
        }

        public String getPayNotice() {
            return pay_notice;
        }

        public boolean isSdkLog() {
            return sdk_log == 1;
        }

        public String getRebateUrl() {
            return rebate_url;
        }

        public int getOnlineTimeInterval() {
            return online_time_interval;
        }
    }
}
