/*
 * Checks that the request signature depends only on the parameters: recomputing it gives the same
 * value, and changing the token changes it.
 */
package com.garvalin.app.libhttp.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.garvalin.app.libhttp.model.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

    private static final String PATH = "/core/app/public/userLogin.do";

    @Test
    public void sameParamsGiveSameSignAndAChangedFieldAnother() {
        RequestParams params = RequestSigner.buildParams("{}", PATH, "token-1", "1.1.1", "7");
        String sign = RequestSigner.computeSign(PATH, params, "");

        // computeSign with an empty last argument must reproduce the sign that buildParams already
        // stored in params.
        assertEquals(params.sign, sign);
        // The sign is 32 characters long.
        assertEquals(32, sign.length());

        // The token takes part in the signature, so changing only it must give a different sign.
        params.token = "token-2";
        assertNotEquals(sign, RequestSigner.computeSign(PATH, params, ""));
    }
}
