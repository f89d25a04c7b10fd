// Stand-in for the map SDK's GeocodeSearch (reverse geocoding by Android's Geocoder instead of the SDK's online service).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // 1000 is the SDK's success code.
                    listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(addressOf(query.getPoint()))), 1000);
                }
            }
        });
    }

    private String addressOf(LatLonPoint point) {
        String address = addressLine(context, point.getLatitude(), point.getLongitude());
        // none found: the coordinates stand for the address
        return address != null ? address : String.format(Locale.US, "%.6f, %.6f", point.getLatitude(), point.getLongitude());
    }

    // The first address line Android's Geocoder finds for the point, or null (none, or no geocoder service).
    public static String addressLine(Context context, double latitude, double longitude) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                return found.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // no geocoder service
        }
        return null;
    }
}
