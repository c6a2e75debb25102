/*
 * Offers a static push-activation entry point whose method body is empty.
 */
package com.tencent.mtt.sdk;

import android.content.Context;

public class ActivePush {

    private static boolean initialized = false;

    public static void activePush(Context context) {
    }
}
