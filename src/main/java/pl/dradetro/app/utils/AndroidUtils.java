/*
 * Static helpers for permission and service checks. Runtime permissions go through
 * ContextCompat.checkSelfPermission, the overlay permission through Settings.canDrawOverlays, and
 * service state through ActivityManager's list of running services.
 */
package pl.dradetro.app.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

public class AndroidUtils {

    public static boolean hasLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Fine location comes first: MainActivity judges the whole request by the first result.
     */
    public static String[] getRequestedPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO};
    }

    public static boolean canDrawOverlayPermission(Context context) {
        // Before API 23 the overlay permission is granted at install, so the check passes.
        // Settings.canDrawOverlays exists only from API 23, and the short-circuit keeps it from
        // being called on older versions.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match is on the fully qualified
        // class name, such as OverlayService.class.getName(), and a null className throws.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
