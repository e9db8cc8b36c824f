/*
 * Names the login flow a screen was opened from and converts it to and from a string extra.
 */
package com.valrovan.official.common;

/**
 * 登录来源类型
 */
public enum SourceType {

    LOGIN_MAIN_NEW,

    ACCOUNT_REGISTER,

    EMAIL_REGISTER,

    FORGET_PASSWORD,

    /**
     * 未知来源
     */
    UNKNOWN;

    public static String toExtra(SourceType sourceType) {
        // null gives "UNKNOWN" in upper case, while other values are lower-cased; for example,
        // EMAIL_REGISTER becomes "email_register".
        return sourceType == null ? UNKNOWN.name() : sourceType.name().toLowerCase();
    }

    /**
     * 将外部传入的参数串转换成SourceType
     *
     * @param source 外部获取的参数串
     * @return 对应的SourceType，无法识别时返回UNKNOWN
     */
    public static SourceType fromExtra(String source) {
        if (source == null || source.isEmpty()) {
            return UNKNOWN;
        }
        // Trimming and upper-casing let the lower-case form from toExtra map back, for example "
        // forget_password " to FORGET_PASSWORD; null, empty or unrecognised text gives UNKNOWN.
        String data = source.trim().toUpperCase();
        try {
            return SourceType.valueOf(data);
        } catch (IllegalArgumentException ie) {
            if (SourceType.LOGIN_MAIN_NEW.name().equalsIgnoreCase(source)) {
                return LOGIN_MAIN_NEW;
            } else if (SourceType.ACCOUNT_REGISTER.name().equalsIgnoreCase(source)) {
                return ACCOUNT_REGISTER;
            } else if (SourceType.EMAIL_REGISTER.name().equalsIgnoreCase(source)) {
                return EMAIL_REGISTER;
            } else if (SourceType.FORGET_PASSWORD.name().equalsIgnoreCase(source)) {
                return FORGET_PASSWORD;
            } else {
                // 意外情况
                // 获取的SourceType参数串无法转换成想要的结果
                return UNKNOWN;
            }
        }
    }

}
