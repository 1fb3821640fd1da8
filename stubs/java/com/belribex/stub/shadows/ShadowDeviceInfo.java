/*
 * Stands for libCommon.so, the native half of com.belribex.commons.app.DeviceInfo (not served):
 * native_getDeviceId(Context) in Java. The id is the MD5 (32 lower-case hex digits) of the device's
 * own settings: Settings.Secure.ANDROID_ID, Build.BRAND, MODEL, MANUFACTURER and FINGERPRINT, so
 * every call on one device gives the same id. The class's System.loadLibrary("Common") is a no-op
 * under Robolectric once the class is shadowed (registered in robolectric.properties).
 */
package com.belribex.stub.shadows;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.belribex.commons.app.DeviceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Implements(DeviceInfo.class)
public class ShadowDeviceInfo {

    @Implementation
    protected static String native_getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.MANUFACTURER + "|" + Build.FINGERPRINT;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
