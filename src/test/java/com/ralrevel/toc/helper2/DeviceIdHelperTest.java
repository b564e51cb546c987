package com.ralrevel.toc.helper2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.privetor.util.PrefsUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdHelperTest {

    /** Every request carries the device id: a user of an old version keeps the one stored under the old key. */
    @Test
    public void oldVersionUserKeepsItsDeviceId() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsUtils.putString(context, "deviceId", "android_c2c_old-id");

        assertEquals("android_c2c_old-id", DeviceIdHelper.getDeviceId2(context));
        PrefsUtils.remove(context, "deviceId");
        assertEquals("android_c2c_old-id", DeviceIdHelper.getDeviceId2(context));
    }
}
