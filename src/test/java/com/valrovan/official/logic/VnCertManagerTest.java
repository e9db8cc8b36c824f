/*
 * Tests VnCertManager against the shared SdkServer. checkCertStatus asks the server's CHECK route
 * once, and after notifyCertResult it answers from the cached VnCertResult without another
 * request. checkPopupAndShow starts the certification screen only when the server's popup flag,
 * the third setFlags value, is 1, while showCertFlow starts it regardless. VnCertResult is cleared
 * before each test, and the role id is unique so requests can be counted by role_id.
 */
package com.valrovan.official.logic;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.valrovan.official.vo.VnCertResult;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.stubserver.CertRoutes;
import com.valrovan.stubserver.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VnCertManagerTest {
    private Activity game;
    private final String role = "r" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        FusionSdkContext.fusionAppId = "cert-app";
        FusionSdkContext.fusionAppKey = "cert-secret";
        SdkServer.shared().addApp("cert-app", "cert-secret");
        VnCertResult.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void checkCertStatusAnswersZeroThenCachedOne() throws Exception {
        List<Integer> results = new ArrayList<>();
        VnCertManager.getInstance().checkCertStatus(game, "s1", role, results::add);
        await(() -> results.size() == 1);
        // Records success as the cached result; the next check answers 1 at once, with no await,
        // and sends no request.
        VnCertManager.getInstance().notifyCertResult(VnCertManager.CERT_RESULT_SUCCESS);
        VnCertManager.getInstance().checkCertStatus(game, "s1", role, results::add);
        assertEquals("[0, 1]", results.toString());
        // Only one CHECK request with this role was received, so the second answer came from the
        // cache.
        assertEquals(1, SdkServer.shared().received(CertRoutes.CHECK).stream()
                .filter(f -> role.equals(f.get("role_id"))).count());
    }

    @Test
    public void popupOnlyWhenIsPopupUnlessShowCertFlow() throws Exception {
        // Before any setFlags for this role, the answer does not ask for a popup, so no screen is
        // started once the result is cached.
        VnCertManager.getInstance().checkPopupAndShow(game, "s1", role);
        await(VnCertResult::isValid);
        assertNull(Shadows.shadowOf(game).getNextStartedActivity());
        VnCertManager.getInstance().showCertFlow(game, "s1", role, r -> { });
        // With the result already cached, showCertFlow starts the screen at once, carrying the
        // role id as the roleId extra.
        assertEquals(role, Shadows.shadowOf(game).getNextStartedActivity().getStringExtra("roleId"));

        CertRoutes.setFlags("s1", role, 1, 0);
        // Clears the cache so the next check fetches the new popup flag.
        VnCertResult.clear();
        VnCertManager.getInstance().checkPopupAndShow(game, "s1", role);
        await(VnCertResult::isValid);
        Intent shown = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals("s1", shown.getStringExtra("serverId"));
    }
}
