package com.valrovan.official.util;

/** The account layer's name for the one SDK log. */
public class LogUtil extends com.valrovan.sdk.util.LogUtil {
}
