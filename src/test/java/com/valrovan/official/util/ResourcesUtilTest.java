/*
 * Checks how ResourcesUtil.selectLocale turns SDK language codes into Locale values.
 */
package com.valrovan.official.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesUtilTest {

    @Test
    public void sdkLanguageSelectsLocale() {
        assertEquals(Locale.SIMPLIFIED_CHINESE, ResourcesUtil.selectLocale("zh"));
        assertEquals(Locale.TRADITIONAL_CHINESE, ResourcesUtil.selectLocale("tw"));
        assertEquals(Locale.ENGLISH, ResourcesUtil.selectLocale("en"));
        // A code with "-r" splits into language and region, so "pt-rBR" gives pt and BR. A plain
        // code such as "fr" gives a Locale with an empty country.
        assertEquals(new Locale("pt", "BR"), ResourcesUtil.selectLocale("pt-rBR"));
        assertEquals(new Locale("fr", ""), ResourcesUtil.selectLocale("fr"));
    }
}
