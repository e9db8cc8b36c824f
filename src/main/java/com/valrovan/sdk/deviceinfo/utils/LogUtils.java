package com.valrovan.sdk.deviceinfo.utils;

/**
 * The device-info side's name for the SDK's one LogUtils.
 */
public class LogUtils extends com.valrovan.sdk.tracecheck.utils.LogUtils {
}
