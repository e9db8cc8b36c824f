/*
 * Checks OaidHelper's two ways to get an OAID, the callback request and the blocking requestSync,
 * reading private fields by reflection through field. Without a certificate both give empty
 * strings. With isCertInit forced true, mFetchAttemptCount stands at 2 after two requests and at 3
 * after five, and every answer stays empty.
 */
package com.valrovan.sdk.deviceinfo.manager;

import static org.junit.Assert.*;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final OaidHelper helper = new OaidHelper();
    private final List<String> ids = new ArrayList<>();

    private Field field(String name) throws Exception {
        Field f = OaidHelper.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void noCertificate() {
        helper.init(app);
        helper.request(app, ids::add);
        ids.add(helper.requestSync(app));
        // Two empty results, one from the callback and one from requestSync, print as "[, ]".
        assertEquals("[, ]", ids.toString());
    }

    @Test
    public void threeAttemptsThenCached() throws Exception {
        helper.init(app);
        MdidSdkHelper.InitCert(app, "-----BEGIN CERTIFICATE-----\n");
        field("isCertInit").set(helper, true);
        helper.request(app, ids::add);
        ids.add(helper.requestSync(app));
        // Each of the first two requests counted one fetch attempt.
        assertEquals(2, field("mFetchAttemptCount").get(helper));
        helper.request(app, ids::add);
        helper.request(app, ids::add);
        ids.add(helper.requestSync(app));
        assertEquals("[, , , , ]", ids.toString());
        assertEquals(3, field("mFetchAttemptCount").get(helper));
    }
}
