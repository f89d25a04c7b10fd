// Stand-in for the map SDK's AMapLocationListener (receives the phone's position).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
