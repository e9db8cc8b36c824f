package com.valrovan.official.common;

import android.content.Context;

/**
 * The account layer's shared state: the application context, the SDK language and the init answer.
 */
public class ValroVanContext {
    public static Context context;
    public static String language;
    /** "1" shows the e-mail entries of the account screens. */
    public static String is_mail;
    public static InitResultBean initResultBean;

    /** The init answer's account settings. */
    public static class InitResultBean {
        public String protocalUrl;
        public String is_mail;
        public String language;
    }
}
