package com.valrovan.sdk.tracecheck.utils;

/**
 * The trace check's name for the official ResourceUtil (lookups by name).
 */
public class ResourceUtil extends com.valrovan.official.util.ResourceUtil {
}
