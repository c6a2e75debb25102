// Stand-in for the location SDK's client (com.tencent.lbsapi.core.b), on Android's own
// LocationManager and TelephonyManager: a(boolean) asks for one fix (GPS or network), d() gives the
// last fix as "latitude,longitude,accuracy" bytes, c() the serving cell.
package com.tencent.lbsapi.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import LBSAPIProtocol.Cell;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class b {
    private final ArrayList<a> listeners = new ArrayList<a>();
    private Location last;
    private LocationListener pending;

    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void a(a listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void b(a listener) {
        listeners.remove(listener);
    }

    private synchronized a[] listeners() {
        return listeners.toArray(new a[0]);
    }

    /**
     * Asks for one fix, from GPS when useGps and it is on, else from the network: the provider's last known one when it
     * has one, else the next. Without a provider or a fix, the listeners hear "no fix" and a null location.
     */
    @SuppressWarnings("MissingPermission")
    public void a(boolean useGps) {
        Context c = context();
        LocationManager lm = c == null ? null : (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (lm != null) {
            if (useGps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
        }
        Location known = null;
        try {
            known = provider == null ? null : lm.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            provider = null;
        }
        if (provider == null || known != null) {
            report(known);
            return;
        }
        a();
        pending = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                synchronized (b.this) {
                    pending = null;
                }
                report(location);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        };
        try {
            lm.requestSingleUpdate(provider, pending, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            pending = null;
            report(null);
        }
    }

    /** Tells the listeners whether there is a fix, then the fix (null: none). */
    private void report(Location location) {
        synchronized (this) {
            last = location != null ? location : last;
        }
        for (a l : listeners()) {
            l.a(location != null);
            l.a(location);
        }
    }

    /** Stops a request under way. */
    public void a() {
        Context c = context();
        LocationManager lm = c == null ? null : (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null && pending != null) {
            lm.removeUpdates(pending);
        }
        pending = null;
    }

    /** Stops and forgets the last fix. */
    public void b() {
        a();
        synchronized (this) {
            last = null;
        }
    }

    /** The serving GSM or LTE cell; null when none can be read. */
    @SuppressWarnings("MissingPermission")
    public Cell c() {
        Context c = context();
        TelephonyManager tm = c == null ? null : (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cells;
        try {
            cells = tm == null ? null : tm.getAllCellInfo();
        } catch (SecurityException e) {
            return null;
        }
        if (cells == null) {
            return null;
        }
        for (CellInfo info : cells) {
            if (!info.isRegistered()) {
                continue;
            }
            Cell cell = new Cell();
            if (info instanceof CellInfoGsm) {
                CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
                cell.shMcc = (short) id.getMcc();
                cell.shMnc = (short) id.getMnc();
                cell.iLac = id.getLac();
                cell.iCellId = id.getCid();
                return cell;
            }
            if (info instanceof CellInfoLte) {
                CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
                cell.shMcc = (short) id.getMcc();
                cell.shMnc = (short) id.getMnc();
                cell.iLac = id.getTac();
                cell.iCellId = id.getCi();
                return cell;
            }
        }
        return null;
    }

    /** The last fix as "latitude,longitude,accuracy" in UTF-8; null before the first fix. */
    public synchronized byte[] d() {
        if (last == null) {
            return null;
        }
        return String.format(Locale.US, "%.6f,%.6f,%.1f", last.getLatitude(), last.getLongitude(), last.getAccuracy()).getBytes();
    }
}
