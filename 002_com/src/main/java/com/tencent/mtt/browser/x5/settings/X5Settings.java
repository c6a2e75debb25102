package com.tencent.mtt.browser.x5.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.browser.x5.core.X5CoreManager;

import java.util.Properties;

/** Whether the X5 engine is to be used (the user may turn it off) and the installed core's version. */
public class X5Settings {
    private static final String PREFS = "x5_settings";
    private static final String KEY_ENABLED = "x5_enabled";

    private static X5Settings instance;
    private final Context context;
    private final SharedPreferences prefs;

    private X5Settings(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized X5Settings getInstance(Context context) {
        if (instance == null) {
            instance = new X5Settings(context);
        }
        return instance;
    }

    public boolean isX5Enabled() {
        return prefs.getBoolean(KEY_ENABLED, true);
    }

    public void setX5Enabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /** browser_core_version of the installed core, or null when none is installed. */
    public String getCoreVersion() {
        Properties props = X5CoreManager.getInstance(context).getCoreProperties();
        return props == null ? null : props.getProperty("browser_core_version");
    }
}
