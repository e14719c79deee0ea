package com.norlezo.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import androidx.core.location.LocationListenerCompat
import com.amap.api.location.AMapLocation
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint

/**
 * Platform GPS/network fixes for when the AMap SDK stays silent, handed on as AMapLocation so
 * callers treat them like SDK results: in AMap's coordinates, which the converter gives inside China
 * and leaves as they are elsewhere, as the SDK's own fixes are.
 */
class NativeLocationFallback(
    private val context: Context,
    private val onLocation: (AMapLocation) -> Unit
) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val converter = CoordinateConverter(context)
    private var started = false

    // LocationListenerCompat supplies the provider callbacks that older platforms declare abstract.
    private val listener = LocationListenerCompat { location ->
        val point = converter.from(CoordinateConverter.CoordType.GPS)
            .coord(DPoint(location.latitude, location.longitude)).convert()
        onLocation(AMapLocation(location).apply {
            errorCode = 0
            time = location.time
            latitude = point.latitude
            longitude = point.longitude
        })
    }

    @SuppressLint("MissingPermission")
    fun start() {
        if (started) return
        if (!PermissionHelper.hasAnyLocationPermission(context)) return
        val fine = PermissionHelper.hasLocationPermission(context)
        // GPS needs precise location; the network provider works with either.
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { (fine || it == LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(it) }
        providers.forEach {
            // Same pace as the AMap probe.
            locationManager.requestLocationUpdates(
                it, AmapLocationOptions.INTERVAL_MS, 0f, listener, Looper.getMainLooper()
            )
        }
        started = providers.isNotEmpty()
    }

    fun stop() {
        locationManager.removeUpdates(listener)
        started = false
    }
}
