package com.tencent.mtt.browser.engine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Reads the mobile network the device is on, for the user record (MTT.UserBase): the signal level
 * and radio network type into signal[0] and signal[1], the connection's type name and the
 * operator's name into name[0] and name[1]. The phone is only asked while the app holds the
 * phone-state permission; without it the runtime counts as restricted and the caller keeps its
 * defaults.
 */
public class SignalReader {
    private final Context context;

    SignalReader(Context context) {
        this.context = context;
    }

    public boolean isRestricted() {
        return this.context == null || this.context.checkCallingOrSelfPermission(
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    /** Slots the phone does not answer keep what the caller put there. */
    public void readSignalInfo(int[] signal, String[] name) {
        TelephonyManager phone = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phone != null) {
            if (Build.VERSION.SDK_INT >= 28) {
                SignalStrength strength = phone.getSignalStrength();
                if (strength != null) {
                    signal[0] = strength.getLevel();
                }
            }
            signal[1] = phone.getDataNetworkType();
            name[1] = phone.getNetworkOperatorName();
        }
        ConnectivityManager connectivity = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (info != null) {
            name[0] = info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
        }
    }
}
