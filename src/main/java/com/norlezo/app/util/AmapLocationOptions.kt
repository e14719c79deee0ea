package com.norlezo.app.util

import com.amap.api.location.AMapLocationClientOption

object AmapLocationOptions {

    // Matches the map's location style interval; the platform fallback keeps the same pace.
    const val INTERVAL_MS = 2_000L

    /**
     * Continuous high-accuracy fixes without reverse geocoding, which the map does not need. The
     * recording service uses the same option.
     */
    fun homeProbe(): AMapLocationClientOption = AMapLocationClientOption()
        .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        .setOnceLocation(false)
        .setInterval(INTERVAL_MS)
        .setNeedAddress(false)
}
