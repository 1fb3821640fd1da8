/*
 * Checks under Robolectric that DeviceInfo.create gives a non-empty userDeviceId that stays the
 * same across calls, and that toJson writes that id as its first field.
 */
package com.belribex.commons.app;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceIdIsStableAndSentInTheJson() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceInfo first = DeviceInfo.create(context, "42", "Ann");
        DeviceInfo second = DeviceInfo.create(context, "7", "Bo");

        assertNotNull(first.userDeviceId);
        assertFalse(first.userDeviceId.isEmpty());
        // The second call passes a different user id and name, and the device id must still match.
        assertEquals(first.userDeviceId, second.userDeviceId);
        // startsWith pins userDeviceId as the JSON's first key, placed right after the opening
        // brace.
        assertTrue(first.toJson().startsWith("{\"userDeviceId\":\"" + first.userDeviceId + "\""));
    }
}
