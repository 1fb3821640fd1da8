package com.belribex.commons.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system's page for this app, where the user grants refused permissions.
 */
public final class AppSettingsUtil {
    private AppSettingsUtil() {
    }

    /**
     * The settings page needs a "package:" URI naming this app.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
