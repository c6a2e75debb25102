// Stand-in for the voice plug-in's location helper, which comes from its asset jar (com.tencent.mtt.yiya.jar) and
// uses the location SDK. This one asks Android's LocationManager for the last known fix and reports it as UTF-8 JSON
// {"lat":..,"lng":..,"acc":..,"time":..}; no fix (or no permission) is reported as a failure with no data.
package com.tencent.mtt.external.yiya.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class YiyaLBSManagerProxy implements IYiyaLBSManagerProxy {
    private final Context context;
    private final ArrayList<YiyaLBSListener> listeners = new ArrayList<YiyaLBSListener>();

    public YiyaLBSManagerProxy(Context context) {
        this.context = context;
    }

    public synchronized void addLBSListener(YiyaLBSListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void startLocation() {
        byte[] data = encode(lastKnownLocation());
        ArrayList<YiyaLBSListener> targets;
        synchronized (this) {
            targets = new ArrayList<YiyaLBSListener>(listeners);
        }
        for (YiyaLBSListener listener : targets) {
            listener.onLocationEnd(data != null, data);
        }
    }

    public synchronized void shutdown() {
        listeners.clear();
    }

    private Location lastKnownLocation() {
        LocationManager manager = context != null ? (LocationManager) context.getSystemService(Context.LOCATION_SERVICE) : null;
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    static byte[] encode(Location location) {
        if (location == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("lat", location.getLatitude());
            json.put("lng", location.getLongitude());
            json.put("acc", (double) location.getAccuracy());
            json.put("time", location.getTime());
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }
}
