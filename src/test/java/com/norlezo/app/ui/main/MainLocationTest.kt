/*
 * Checks the home screen's location path from two ends. In the first case, a GPS reading pushed
 * through the shadow LocationManager must turn the status line to the ready text and bring the map
 * camera onto that spot. In the second, NativeLocationFallback, fed a platform reading directly,
 * must hand on exactly one AMapLocation close to where the SDK places that spot. Both cases grant
 * fine location and enable the GPS provider before anything listens.
 */
package com.norlezo.app.ui.main

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.maps.MapView
import com.norlezo.app.NorleZoApplication
import com.norlezo.app.R
import com.norlezo.app.util.NativeLocationFallback
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The AMap location SDK keeps per-process state: this class holds the one test fed through its client;
 * the other feeds only the platform fallback.
 */
@RunWith(RobolectricTestRunner::class)
class MainLocationTest {
    @Test
    fun fixMovesCameraAndStatusReadsReady() {
        val app = RuntimeEnvironment.getApplication() as NorleZoApplication
        app.isPrivacyAgreed = true
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        ).setup().get()
        val status = activity.findViewById<TextView>(R.id.tvGpsStatus)
        // The ready text carries the accuracy, so the 12 here must match the 12 m given to each
        // reading below.
        val ready = activity.getString(R.string.home_location_ready, 12)

        // Readings are repeated, at most 20 times, until the status turns ready, rather than
        // relying on one delivery. Each round advances the main looper by a second and sleeps 100
        // ms of real time so that work on other threads can catch up.
        for (i in 0 until 20) {
            if (status.text.toString() == ready) break
            shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 39.9087
                longitude = 116.3975
                accuracy = 12f
                time = System.currentTimeMillis()
                // Both the wall-clock and the elapsed-realtime stamps are current, so the reading
                // is recent by either clock.
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Thread.sleep(100)
        }

        assertEquals(ready, status.text.toString())
        val target = activity.findViewById<MapView>(R.id.mapView).map.cameraTarget
        val metres = FloatArray(1)
        Location.distanceBetween(39.9087, 116.3975, target.latitude, target.longitude, metres)
        // The 1 km allowance covers the shift between platform and map coordinates. In the second
        // case that shift is about 600 m: 0.0027° of latitude and 0.0051° of longitude in
        // Shenzhen.
        assertTrue("camera ${metres[0]} m away", metres[0] < 1_000f)
    }

    @Test
    fun fallbackHandsOnPlatformFixInAmapCoordinates() {
        // No activity is launched here, so privacy consent is not set.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val fixes = mutableListOf<AMapLocation>()
        // Every reading the fallback passes on is collected in fixes, and start begins listening.
        NativeLocationFallback(app) { fixes += it }.start()

        // A raw platform (WGS-84) fix in Shenzhen; the SDK itself puts this spot at 22.540396, 114.063007.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.5431
            longitude = 114.0579
            // A coarse 150 m accuracy is still expected to be passed on.
            accuracy = 150f
            time = System.currentTimeMillis()
        })
        ShadowLooper.idleMainLooper()

        val metres = FloatArray(1)
        Location.distanceBetween(22.540396, 114.063007, fixes.single().latitude, fixes.single().longitude, metres)
        // single fails unless exactly one reading was handed on, and that reading must sit within
        // 5 m of the SDK's own conversion.
        assertTrue("fallback fix ${metres[0]} m from the SDK's point", metres[0] < 5f)
    }
}
