/*
 * Robolectric tests of three H5Utils behaviours: which SSL errors let a page proceed, the JSON
 * form of JS API answers, and crosswalk start-up failing without a context.
 */
package com.tencent.qqlivetv.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.http.SslCertificate;
import android.net.http.SslError;

import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5UtilsTest {
    /**
     * One day in milliseconds; error() places the certificate's validity window relative to now
     * using it.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * The SslCertificate constructor used below is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private static SslError error(int primaryError, long notBefore, long notAfter) {
        long now = System.currentTimeMillis();
        SslCertificate certificate = new SslCertificate("tv.example.com", "Example CA",
                new Date(now + notBefore), new Date(now + notAfter));
        return new SslError(primaryError, certificate, "https://tv.example.com/");
    }

    @Test
    public void publicRules() {
        // An untrusted certificate inside its dates may proceed and a date-invalid one may not. An
        // expired one may proceed, and a null error may not.
        assertTrue(H5Utils.isSSLProceed(error(SslError.SSL_UNTRUSTED, -DAY, DAY)));
        assertFalse(H5Utils.isSSLProceed(error(SslError.SSL_DATE_INVALID, -DAY, DAY)));
        assertTrue(H5Utils.isSSLProceed(error(SslError.SSL_EXPIRED, -2 * DAY, -DAY)));
        assertFalse(H5Utils.isSSLProceed(null));

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("kept", "v");
        data.put("dropped", null);
        // A null msg becomes "", and a null data value is left out, so only "kept" remains.
        assertEquals("{\"ret\":0,\"msg\":\"\",\"data\":{\"kept\":\"v\"}}", H5Utils.getJSAPIReturnMsg(0, null, data));
    }

    @Test
    public void initCrossWalkWithoutContextFails() {
        assertFalse(H5Utils.initCrossWalk(null));
    }
}
