/*
 * Describes the device and app for the init call; NetMsgHandler.createInitRequest fills it and
 * sets no access token, because the token comes in the init answer.
 */
package com.valrovan.sdk.dto;

/** The SDK's init: which device and package start it. */
public class InitRequest extends BaseRequest {
    private String device_id;
    private String package_name;
    private String sdk_version;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }
}
