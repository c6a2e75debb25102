/*
 * Writes settings through WebSettingsWrapper and reads them back, either from the system
 * WebSettings underneath or from the wrapper itself. The first test goes through X5WebViewAdapter,
 * whose view is a system WebView. The second wraps a WebView's settings directly. The third covers
 * values the wrapper keeps.
 */
package com.tencent.mtt.base.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page's settings reach the web view under it, the X5 stand-in's or the system one's. */
@RunWith(RobolectricTestRunner.class)
public class WebSettingsWrapperTest {
    @Test
    public void x5SettingsReachTheSystemWebViewUnderTheStandIn() {
        // The adapter's view is cast to WebView, so its own WebSettings can be read next to the
        // wrapped ones.
        X5WebViewAdapter adapter = new X5WebViewAdapter(RuntimeEnvironment.getApplication(), false);
        WebSettingsWrapper wrapper = new WebSettingsWrapper(adapter.getSettings());
        WebSettings system = ((WebView) adapter.getView()).getSettings();

        wrapper.setJavaScriptEnabled(true);
        wrapper.setDomStorageEnabled(true);
        wrapper.setLoadsImagesAutomatically(false);
        // The value given to setUserAgent on the wrapper is read back through getUserAgentString
        // on the system settings.
        wrapper.setUserAgent("QB-test");

        assertTrue(system.getJavaScriptEnabled());
        assertTrue(system.getDomStorageEnabled());
        assertFalse(system.getLoadsImagesAutomatically());
        assertEquals("QB-test", system.getUserAgentString());
    }

    @Test
    public void systemSettingsAreSetDirectly() {
        WebSettings system = new WebView(RuntimeEnvironment.getApplication()).getSettings();
        WebSettingsWrapper wrapper = new WebSettingsWrapper(system);
        wrapper.setJavaScriptEnabled(true);
        wrapper.setAllowFileAccess(false);
        assertTrue(system.getJavaScriptEnabled());
        assertFalse(system.getAllowFileAccess());
    }

    @Test
    public void settingsTheCoreLacksAreKeptByTheWrapper() {
        WebSettingsWrapper wrapper = new WebSettingsWrapper(new WebView(RuntimeEnvironment.getApplication()).getSettings());
        // Image quality reads true before anything is set; after that, each value reads back
        // through the wrapper's own getters as it was written.
        assertTrue(wrapper.getImageQuality());
        wrapper.setPageCacheCapacity(5);
        wrapper.setImageQuality(false);
        wrapper.setNightMode(true);
        assertEquals(5, wrapper.getPageCacheCapacity());
        assertFalse(wrapper.getImageQuality());
        assertTrue(wrapper.isNightMode());
    }
}
