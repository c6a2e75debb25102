package com.tencent.mtt.base.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Resource values that the code uses as patterns work in the form the code reads them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDataValuesTest {
    @Test
    public void datePatternsFormatAndATextReadWithoutArgumentsSurvivesTheFormat() {
        Application app = RuntimeEnvironment.getApplication();
        BrowserEngine.initEngine(app);
        BrowserEngine.getInstance().setContext(app);
        long time = new Date(0).getTime();

        // the safety check's date (SecurityPageLoader) and the sync time a page asks for (AccountJsApi)
        new SimpleDateFormat(ResourceHelper.getStringById(R.string.o7)).format(new Date(time));
        assertFalse(StringUtils.dataFormatTranslator(time, ResourceHelper.getString(R.string.s6)).isEmpty());
        // the bookmark page's account prefix, read through the formatting getter with no arguments
        assertEquals(ResourceHelper.getStringById(R.string.d1), ResourceHelper.getString(R.string.d1));
    }
}
