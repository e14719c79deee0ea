// Stands in for AMap's 3D map SDK: the real one is a native renderer, and no served version
// has the privacy calls the app makes.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
