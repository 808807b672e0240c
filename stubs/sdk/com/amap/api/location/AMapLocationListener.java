// Stand-in for the AMap location SDK 1.x (not the real SDK): receives fixes with their address parts.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
