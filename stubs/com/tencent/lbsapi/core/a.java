// Stand-in for the location SDK's listener (com.tencent.lbsapi.core.a): told whether a fix was
// had, and of each location.
package com.tencent.lbsapi.core;

import android.location.Location;

public abstract class a {
    public abstract void a(boolean gpsAvailable);

    public abstract void a(Location location);
}
