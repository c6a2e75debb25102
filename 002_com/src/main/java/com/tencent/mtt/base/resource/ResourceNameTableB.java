/*
 * Maps color resource ids to skin names through NightSkinDefaults.tableB; preload does nothing.
 */
package com.tencent.mtt.base.resource;

public class ResourceNameTableB {

    public static void preload() {
    }

    public static String getName(int resId) {
        return NightSkinDefaults.tableB.get(resId);
    }
}
