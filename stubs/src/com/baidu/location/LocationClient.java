// Stand-in for Baidu's LocationClient over Android's LocationManager and Geocoder: start() hands the newest
// last-known fix with its city to the listeners (worker thread); with no fix nothing comes and it stays started.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Each call starts a one-shot thread that hands on the newest cached fix once. It asks for no
     * fresh fix and never repeats, whatever scan span was set, whereas the Baidu client keeps
     * locating.
     */
    public void start() {
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Location fix = lastKnownFix();
                if (fix == null || !started) return;
                BDLocation location = toBDLocation(fix);
                for (BDLocationListener listener : listeners) listener.onReceiveLocation(location);
            }
        }, "LocationClient").start();
    }

    public void stop() {
        started = false;
    }

    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException e) {
                // no location permission for this provider
            }
        }
        return best;
    }

    private BDLocation toBDLocation(Location fix) {
        String city = null;
        String district = null;
        // City and district come from Android's Geocoder locality and sub-locality, not from
        // Baidu's own reverse geocoding. A failed or empty lookup leaves both null.
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    city = found.get(0).getLocality();
                    district = found.get(0).getSubLocality();
                }
            } catch (IOException | IllegalArgumentException e) {
                // no address for this fix
            }
        }
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), city, district);
    }
}
