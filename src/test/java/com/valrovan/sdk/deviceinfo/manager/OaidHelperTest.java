package com.valrovan.sdk.deviceinfo.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
    public void missingCertificateGivesEmpty() throws Exception {
        helper.init(app);
        helper.request(app, ids::add);
        ids.add(helper.requestSync(app));
        assertEquals("[, ]", ids.toString());
        assertEquals(0, field("mFetchAttemptCount").get(helper));
    }

    @Test
    public void emptyIdIsFetchedThreeTimesAtMostThenCached() throws Exception {
        helper.init(app);
        // A device whose MSA certificate (the game's own asset) passed the check.
        MdidSdkHelper.InitCert(app, "-----BEGIN CERTIFICATE-----\n");
        field("isCertInit").set(helper, true);
        helper.request(app, ids::add);
        ids.add(helper.requestSync(app));
        assertEquals(2, field("mFetchAttemptCount").get(helper));
        helper.request(app, ids::add);
        helper.request(app, ids::add);
        ids.add(helper.requestSync(app));
        assertEquals("[, , , , ]", ids.toString());
        assertEquals(3, field("mFetchAttemptCount").get(helper));
        assertEquals(true, field("hasResult").get(helper));
    }
}
