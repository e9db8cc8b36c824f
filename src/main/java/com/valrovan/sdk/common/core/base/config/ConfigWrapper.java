/*
 * Loads the SDK settings lazily into one shared Properties object on the first getInstance call,
 * and get then reads keys with a default.
 */
package com.valrovan.sdk.common.core.base.config;

import android.content.Context;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.ResourcesUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK settings: assets/channel.properties, then assets/ln_version.properties (a key there wins),
 * read once.
 */
public class ConfigWrapper {
    private static ConfigWrapper instance;
    private final Properties properties = new Properties();

    public static synchronized ConfigWrapper getInstance() {
        if (instance == null) {
            instance = new ConfigWrapper();
        }
        return instance;
    }

    private ConfigWrapper() {
        // Falls back to the application found by reflection when the SDK context is not set yet;
        // with neither, no file is read and every get returns its default.
        Context context = ValroVanContext.context != null ? ValroVanContext.context : ResourcesUtil.getApplicationByReflection();
        if (context == null) {
            return;
        }
        for (String name : new String[]{"channel.properties", "ln_version.properties"}) {
            // A missing or unreadable file is only printed, and the next file is still read.
            try (InputStream in = context.getAssets().open(name)) {
                properties.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String get(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /** All settings, as GooglePlatform.init takes them. */
    public Properties getProperties() {
        return properties;
    }
}
