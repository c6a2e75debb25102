package com.tencent.mtt.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The browser the user made the default for web addresses is found, when it answers a web address itself. */
@RunWith(RobolectricTestRunner.class)
public class DefaultBrowserTest {
    @Test
    public void theDefaultIsThisBrowserOnceTheUserChoseIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BrowserEngine.initEngine(app);
        BrowserEngine.getInstance().setContext(app);
        // a picture viewer the user made the default for pictures is no browser
        IntentFilter pictures = new IntentFilter(Intent.ACTION_VIEW);
        pictures.addDataType("image/*");
        ComponentName viewer = new ComponentName("com.example.gallery", "com.example.gallery.Viewer");
        app.getPackageManager().addPreferredActivity(pictures, IntentFilter.MATCH_CATEGORY_TYPE, new ComponentName[] {viewer}, viewer);
        assertNull(PackageUtils.getDefaultBrowserPackage());

        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        ComponentName browser = new ComponentName(app, MainActivity.class);
        // what the system's chooser records when the user picks this browser "always"
        app.getPackageManager().addPreferredActivity(web, IntentFilter.MATCH_CATEGORY_SCHEME, new ComponentName[] {browser}, browser);
        assertEquals(app.getPackageName(), PackageUtils.getDefaultBrowserPackage());
    }
}
