// Stand-in for the Naver Game lounge (com.navercorp.nng.android.sdk.NNGLink): records what it is given.
package com.navercorp.nng.android.sdk;

import android.app.Activity;

public final class NNGLink {
    /** What initModule was given and how often startHome ran, for tests to read. */
    public static String loungeId;
    public static String clientId;
    public static String clientSecret;
    public static int homeStarts;

    private NNGLink() {
    }

    public static void initModule(Activity activity, String loungeId, String clientId, String clientSecret) {
        NNGLink.loungeId = loungeId;
        NNGLink.clientId = clientId;
        NNGLink.clientSecret = clientSecret;
    }

    public static void startHome(Activity activity) { homeStarts++; }
}
