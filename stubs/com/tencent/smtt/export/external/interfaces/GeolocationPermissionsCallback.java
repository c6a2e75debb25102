package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 web engine's GeolocationPermissionsCallback. */
public interface GeolocationPermissionsCallback {

    void invoke(String origin, boolean allow, boolean retain);
}
