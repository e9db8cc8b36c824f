package com.valrovan.sdk.util;

/** The SDK's name for the account layer's MD5 helpers. */
public class Md5Util extends com.valrovan.official.util.Md5Util {
}
