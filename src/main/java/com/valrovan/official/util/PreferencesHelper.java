package com.valrovan.official.util;

import android.content.Context;

/** The account layer's name for the one preferences wrapper. */
public class PreferencesHelper extends com.valrovan.sdk.util.PreferencesHelper {

    public PreferencesHelper(Context context, String name) {
        super(context, name);
    }
}
