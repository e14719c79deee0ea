// Stands in for AMap's 3D map SDK: the real one is a native renderer, and no served version
// has the privacy calls the app makes.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    // NaN keeps the map's current zoom.
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
