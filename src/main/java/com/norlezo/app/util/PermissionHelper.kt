/*
 * Wraps the runtime checks and requests for location, notifications, nearby Wi-Fi and background
 * location. Each request carries its own request code, so the activity's result callback can tell
 * which request a result answers. Each check for a permission that only exists from a given
 * Android release returns true on older releases, so callers need no version tests of their own.
 * Background location from Android 11 goes to the app's settings page instead of a prompt, and
 * showSettingsDialog leads there as well, so no request result arrives on those paths.
 */
package com.norlezo.app.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelper {

    /**
     * These four codes come back in the activity's permission-result callback and are the only
     * thing that tells one request's result from another's, so they must stay distinct.
     */
    const val REQUEST_LOCATION = 100
    const val REQUEST_NOTIFICATION = 101
    const val REQUEST_BACKGROUND_LOCATION = 102
    const val REQUEST_NEARBY_WIFI = 103

    /**
     * A denied permission and an unknown permission both give false, because anything other than
     * PERMISSION_GRANTED counts as not granted.
     */
    private fun granted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * The vararg is spread into a plain array for ActivityCompat. The outcome never returns from
     * this call; it arrives later at the activity under requestCode.
     */
    private fun request(activity: Activity, requestCode: Int, vararg permissions: String) =
        ActivityCompat.requestPermissions(activity, arrayOf(*permissions), requestCode)

    /**
     * Approximate location is enough for the home map.
     */
    fun hasAnyLocationPermission(context: Context) =
        hasLocationPermission(context) || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Recording a track needs precise location.
     */
    fun hasLocationPermission(context: Context) =
        granted(context, Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * If the user picks approximate, the result comes back under REQUEST_LOCATION with only coarse
     * granted: hasLocationPermission then stays false while hasAnyLocationPermission turns true.
     */
    fun requestLocationPermission(activity: Activity) {
        // Both are asked for so that the user can still choose approximate on Android 12+.
        request(
            activity,
            REQUEST_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    // Notifications need a runtime grant only from Android 13.
    fun hasNotificationPermission(context: Context) =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            granted(context, Manifest.permission.POST_NOTIFICATIONS)

    /**
     * Pairs with hasNotificationPermission; the result comes back under REQUEST_NOTIFICATION.
     */
    fun requestNotificationPermission(activity: Activity) {
        request(activity, REQUEST_NOTIFICATION, Manifest.permission.POST_NOTIFICATIONS)
    }

    // Wi-Fi scans for positioning need this runtime grant only from Android 13.
    fun hasNearbyWifiPermission(context: Context) =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            granted(context, Manifest.permission.NEARBY_WIFI_DEVICES)

    fun requestNearbyWifiPermission(activity: Activity) {
        request(activity, REQUEST_NEARBY_WIFI, Manifest.permission.NEARBY_WIFI_DEVICES)
    }

    // Below Android 10 foreground location also covers the background.
    fun hasBackgroundLocationPermission(context: Context) =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    fun requestBackgroundLocationPermission(activity: Activity) {
        // From Android 11 "allow all the time" is only offered in the settings screen; MainActivity
        // starts the run when it resumes, so no request result must arrive as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            openAppSettings(activity)
        } else {
            // Only Android 10 takes this branch and still needs the grant, because
            // hasBackgroundLocationPermission already returns true below it; the result comes back
            // under REQUEST_BACKGROUND_LOCATION.
            request(activity, REQUEST_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
    }

    /**
     * The package URI is built from the app's own package name, so the app details page opens on
     * this app. The user comes back by navigating back, and no result is delivered.
     */
    fun openAppSettings(activity: Activity) {
        activity.startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.packageName, null)
            )
        )
    }

    /**
     * For permissions the system no longer asks for: only the settings screen can grant them.
     */
    fun showSettingsDialog(activity: Activity, message: String) {
        // Cancel passes a null listener, so it only dismisses the dialog; only the positive button
        // calls openAppSettings.
        AlertDialog.Builder(activity)
            .setTitle("需要权限")
            .setMessage(message)
            .setPositiveButton("去设置") { _, _ -> openAppSettings(activity) }
            .setNegativeButton("取消", null)
            .show()
    }
}
