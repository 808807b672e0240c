// Stand-in for the AMap location SDK 1.x (not the real SDK): hands on the fixes of the platform LocationManager
// (its last known fix, then the updates it delivers; "lbs" = network provider, plus GPS when enabled) with the address
// parts of the platform Geocoder (getGeocoder: one per application), on the requesting thread's looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationManagerProxy {
    private static final String LBS_PROVIDER = "lbs";

    private static Geocoder sGeocoder;
    private static Context sGeocoderContext;

    private Context mContext;
    private LocationManager mLocationManager;
    private boolean mGpsEnable = true;
    private HashMap<AMapLocationListener, Relay> mRelays = new HashMap<AMapLocationListener, Relay>();

    private LocationManagerProxy(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context.getApplicationContext());
    }

    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (sGeocoder == null || sGeocoderContext != app) {
            sGeocoder = new Geocoder(app);
            sGeocoderContext = app;
        }
        return sGeocoder;
    }

    public void setGpsEnable(boolean enable) {
        mGpsEnable = enable;
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        removeUpdates(listener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Relay relay = new Relay(listener, looper);
        mRelays.put(listener, relay);
        Location last = null;
        for (String platformProvider : getPlatformProviders(provider)) {
            mLocationManager.requestLocationUpdates(platformProvider, minTime, minDistance, relay, looper);
            Location known = mLocationManager.getLastKnownLocation(platformProvider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last != null) {
            relay.post(last);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        Relay relay = mRelays.remove(listener);
        if (relay != null) {
            mLocationManager.removeUpdates(relay);
            relay.handler.removeCallbacksAndMessages(null);
        }
    }

    public void destory() {
        for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(mRelays.keySet())) {
            removeUpdates(listener);
        }
    }

    private List<String> getPlatformProviders(String provider) {
        List<String> providers = new ArrayList<String>();
        if (LBS_PROVIDER.equals(provider)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
            if (mGpsEnable) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
        } else {
            providers.add(provider);
        }
        return providers;
    }

    private AMapLocation toAMapLocation(Location location) {
        AMapLocation aMapLocation = new AMapLocation(location);
        try {
            List<Address> addresses = getGeocoder(mContext).getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                aMapLocation.setProvince(address.getAdminArea());
                aMapLocation.setCity(address.getLocality());
                aMapLocation.setDistrict(address.getSubLocality());
            }
        } catch (IOException e) {
        }
        return aMapLocation;
    }

    private class Relay implements LocationListener {
        private AMapLocationListener listener;
        private Handler handler;

        Relay(AMapLocationListener listener, Looper looper) {
            this.listener = listener;
            this.handler = new Handler(looper);
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(toAMapLocation(location));
        }

        void post(final Location location) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onLocationChanged(location);
                }
            });
        }
    }
}
