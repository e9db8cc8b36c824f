// Stand-in for the MSA OAID SDK MdidSdkHelper: the device is not supported, so no id is ever given.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    /** Real InitSdk codes. */
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    private static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static boolean sCertOk;

    /** Accepts a PEM certificate; empty or other text is refused. */
    public static boolean InitCert(Context context, String pem) {
        sCertOk = pem != null && pem.contains("-----BEGIN CERTIFICATE-----");
        return sCertOk;
    }

    public static void setGlobalTimeout(long timeoutMillis) {
    }

    /** Calls no listener: answers "cert not checked" or "device not supported" at once. */
    public static int InitSdk(Context context, boolean logOn, boolean oaid, boolean vaid, boolean aaid,
                              IIdentifierListener listener) {
        return sCertOk ? INIT_ERROR_DEVICE_NOSUPPORT : INIT_ERROR_CERT_ERROR;
    }
}
