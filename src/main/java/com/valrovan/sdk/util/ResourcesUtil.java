package com.valrovan.sdk.util;

/** The SDK's name for the account layer's resource lookup by name. */
public class ResourcesUtil extends com.valrovan.official.util.ResourcesUtil {
}
