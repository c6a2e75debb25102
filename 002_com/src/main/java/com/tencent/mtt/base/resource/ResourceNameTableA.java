/*
 * Maps drawable resource ids to skin names through NightSkinDefaults.tableA; preload does nothing.
 */
package com.tencent.mtt.base.resource;

public class ResourceNameTableA {

    public static void preload() {
    }

    public static String getName(int resId) {
        return NightSkinDefaults.tableA.get(resId);
    }
}
