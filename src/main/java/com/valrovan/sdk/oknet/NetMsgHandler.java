package com.valrovan.sdk.oknet;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;

/** The SDK server's address and the requests the SDK sends it. */
public class NetMsgHandler {

    /** The server's base URL, from the sdk_url setting. */
    public static String getBaseUrl() {
        return ConfigWrapper.getInstance().get("sdk_url", "");
    }
}
