// Stands in for AMap's 3D map SDK: the real one is a native renderer, and no served version
// has the privacy calls the app makes.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    /**
     * Only the hue is kept, unlike the real descriptor, which holds a marker bitmap.
     */
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
