package com.belribex.prettygirls;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.PackageManager;

import com.belribex.commons.app.DeviceInfo;
import com.cameras.prettygirls.R;

/**
 * The application: keeps the process-wide instance and sets up the statics the screens read.
 */
public class PrettyGirlsApplication extends Application {
    /**
     * Null until onCreate; the static helpers here all go through it.
     */
    public static PrettyGirlsApplication instance;
    /**
     * Downloads APKs linked from web pages; made on first use.
     */
    public ApkDownloader apkDownloader;
    private static DeviceInfo deviceInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Called by the launcher screen before its first request: points ApiClient at the server
     * named in the settings.
     */
    public static void init(Context context) {
        ApiClient.baseUrl = context.getString(R.string.api_base_url);
        ApiClient.appId = context.getString(R.string.a_);
        ApiClient.appSecret = context.getString(R.string.ab);
    }

    public static String getVersionName() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string when the package can't be looked up.
            return "";
        }
    }

    /**
     * The device's details and id, sent with feedback; taken once. The built screens keep no
     * user id or name (the session is a token), so those fields stay empty.
     */
    public static synchronized DeviceInfo getDeviceInfo() {
        // synchronized keeps two threads from each creating the info on first use.
        if (deviceInfo == null) {
            deviceInfo = DeviceInfo.create(instance, "", "");
        }
        return deviceInfo;
    }

    /**
     * Whether the device has a network connection.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no network at all.
        return network != null && network.isConnected();
    }

    /** Whether the app's process is the one in front of the user. */
    public static boolean isForeground() {
        android.app.ActivityManager.RunningAppProcessInfo info = new android.app.ActivityManager.RunningAppProcessInfo();
        // Fills info with this process's own state; no list of other processes is needed.
        android.app.ActivityManager.getMyMemoryState(info);
        return info.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
