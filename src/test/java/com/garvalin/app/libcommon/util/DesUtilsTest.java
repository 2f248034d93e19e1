/*
 * Checks that the default-key helpers give back the exact login JSON after encrypting and
 * decrypting it.
 */
package com.garvalin.app.libcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesUtilsTest {

    @Test
    public void defaultKeyRoundTripGivesBackWhatAutoLoginStored() {
        String loginInfo = "{\"phone_number\":\"13800138000\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\"}";
        String stored = DesUtils.encryptWithDefaultKey(loginInfo);

        // Encryption must change the text, or a helper that returned its input unchanged would
        // also pass the round trip.
        assertNotEquals(loginInfo, stored);
        assertEquals(loginInfo, DesUtils.decryptWithDefaultKey(stored));
    }
}
