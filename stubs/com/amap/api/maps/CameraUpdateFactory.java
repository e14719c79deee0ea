// Stands in for AMap's 3D map SDK: the real one is a native renderer, and no served version
// has the privacy calls the app makes.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, Float.NaN);
    }

    // With no real viewport to fit, padding is ignored and the zoom kept.
    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int left, int right, int top, int bottom) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        return new CameraUpdate(
            new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2), Float.NaN);
    }
}
