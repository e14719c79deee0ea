// Stands in for AMap's 3D map SDK: the real one is a native renderer, and no served version
// has the privacy calls the app makes.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Polyline {
    // The map's list of drawn polylines, so remove() takes this one off its map.
    private final Collection<Polyline> map;
    private PolylineOptions options;

    public Polyline(Collection<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public void setOptions(PolylineOptions options) {
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }
}
