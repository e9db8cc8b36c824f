/*
 * Gives each install one push id: the first call saves a random UUID in the valrovan_push
 * preferences, and later calls read it back.
 */
package com.valrovan.push;

import android.content.Context;

import com.valrovan.sdk.util.PreferencesHelper;

import java.util.UUID;

/** The push id this install registered: made once, then kept in preferences. */
public class ValroVanPush {
    private static final String PUSH_ID = "push_id";

    /**
     * Synchronized so two first calls at the same moment cannot save two different ids.
     */
    public static synchronized String getPushId(Context context) {
        PreferencesHelper preferences = new PreferencesHelper(context, "valrovan_push");
        String pushId = preferences.getString(PUSH_ID, null);
        if (pushId == null) {
            pushId = UUID.randomUUID().toString();
            preferences.setString(PUSH_ID, pushId);
        }
        return pushId;
    }
}
