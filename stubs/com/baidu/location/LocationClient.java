// Stand-in for the Baidu location SDK's LocationClient. Positioning is the device's job, so it
// hands on to Android's own LocationManager: while started it listens to the network provider
// (and the GPS provider when setOpenGps(true)) on the main looper, first delivers the newest last
// known fix, and turns each android.location.Location into a BDLocation for the registered
// BDLocationListeners. With setIsNeedAddress(true) the city and address come from Android's
// Geocoder when one is present. A scan span below 1000 ms asks for a single fix.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The started flag gates every delivery, so a last known fix posted by start() or an update
 * arriving after stop() is dropped; with a single-fix span, deliver() calls stop() before
 * notifying the listeners.
 */
public final class LocationClient {
    private static final String TAG = "LocationClient";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final AndroidListener androidListener = new AndroidListener();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        LocationManager manager = locationManager();
        if (manager == null) {
            Log.w(TAG, "start(): no location service");
            return;
        }
        started = true;
        long minTime = option.scanSpan >= 1000 ? option.scanSpan : 0;
        Location newest = null;
        for (String provider : providers(manager)) {
            try {
                manager.requestLocationUpdates(provider, minTime, 0f, androidListener, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "start(): no permission for provider " + provider);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "start(): provider " + provider + " not available");
            }
        }
        if (newest != null) {
            final Location first = newest;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        deliver(first);
                    }
                }
            });
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        LocationManager manager = locationManager();
        if (manager != null) {
            manager.removeUpdates(androidListener);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private List<String> providers(LocationManager manager) {
        List<String> all = manager.getAllProviders();
        List<String> providers = new ArrayList<String>();
        if (option.openGps && all.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private void deliver(Location location) {
        BDLocation bdLocation = new BDLocation();
        // Only the two success types are produced, and a failed start or missing fix delivers
        // nothing, whereas the Baidu SDK reports failures through onReceiveLocation with an error
        // locType.
        bdLocation.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        // Coordinates are copied as Android reports them and coorType is ignored, unlike the Baidu
        // SDK, which returns them in the requested coordinate system such as bd09ll.
        bdLocation.setLatitude(location.getLatitude());
        bdLocation.setLongitude(location.getLongitude());
        bdLocation.setRadius(location.getAccuracy());
        bdLocation.setDirection(location.getBearing());
        if (option.isNeedAddress) {
            fillAddress(bdLocation);
        }
        if (option.scanSpan < 1000) {
            stop();
        }
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    @SuppressWarnings("deprecation")
    private void fillAddress(BDLocation bdLocation) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(bdLocation.getLatitude(), bdLocation.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                bdLocation.setCity(address.getLocality());
                if (address.getMaxAddressLineIndex() >= 0) {
                    bdLocation.setAddrStr(address.getAddressLine(0));
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "fillAddress(): " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "fillAddress(): " + e.getMessage());
        }
    }

    private class AndroidListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (started && location != null) {
                deliver(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
