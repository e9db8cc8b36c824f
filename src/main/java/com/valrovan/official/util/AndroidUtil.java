package com.valrovan.official.util;

/** The account layer's name for the one AndroidUtil. */
public class AndroidUtil extends com.valrovan.sdk.util.AndroidUtil {
}
