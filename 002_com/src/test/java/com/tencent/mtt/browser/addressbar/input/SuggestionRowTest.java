package com.tencent.mtt.browser.addressbar.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.AddressBarController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A tap on a row the address bar suggests opens that row's address. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.addressbar.input.SuggestionRowTest")
public class SuggestionRowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSuggestionRowOpensItsAddress() throws Exception {
        StartProgram.run("http://example.com/a", folder.newFile("start.png"));
        BrowserEngine.getInstance().openUrl("qb://home", (byte) 5, 33);
        AddressBarController.getInstance().showInput(true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        AddressBarInputView input = AddressBarController.getInstance().getInputWindow();
        // the text as the address bar's edit field hands it on
        input.onTextSubmitted("example.com");
        SuggestionItemView row = null;
        for (int i = 0; i < 100 && (row = row(input, "example.com")) == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(row);
        row.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("http://example.com", BrowserEngine.getInstance().getTabManager().getCurrentPage().getUrl());
    }

    private static SuggestionItemView row(View view, String url) {
        if (view instanceof SuggestionItemView && view.isShown() && ((SuggestionItemView) view).item != null
                && url.equals(((SuggestionItemView) view).item.url)) {
            return (SuggestionItemView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SuggestionItemView found = row(((ViewGroup) view).getChildAt(i), url);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
