package com.tencent.mtt.browser.engine;

import android.util.Base64;

import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.wup.DeviceKeyManager;

/**
 * What the usage statistics report about this device (N57 and N143): its kept device key, as the
 * text DeviceKeyManager stores, and its kind (1 phone, 2 tablet, 3 television).
 */
public class DeviceFingerprint {
    /** Empty while no context is set, since the key cannot be read then. */
    public final String deviceKey;

    DeviceFingerprint() {
        byte[] key = DeviceKeyManager.getInstance().readDeviceKey();
        this.deviceKey = key == null ? "" : Base64.encodeToString(key, Base64.NO_WRAP);
    }

    public int getFingerType() {
        return DeviceUtils2.getDeviceType();
    }
}
