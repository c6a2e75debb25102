/*
 * Checks that both name tables map the app's string id R.string.a01 back to "a01", and that table
 * A returns null for zero and for an id it does not hold.
 */
package com.tencent.mtt.base.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.browserirob.R;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.ProcessorProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceNameTableTest {

    /**
     * Gives QBUIAppEngine the test application, with no processor provider, ahead of each test's
     * lookups.
     */
    @Before
    public void setUp() {
        QBUIAppEngine.getInstance().setApplicationContext(RuntimeEnvironment.getApplication(), (ProcessorProvider) null);
    }

    @Test
    public void namesTheAppsResourcesAndNothingElse() {
        assertEquals("a01", ResourceNameTableA.getName(R.string.a01));
        assertEquals("a01", ResourceNameTableB.getName(R.string.a01));
        assertNull(ResourceNameTableA.getName(0));
        assertNull(ResourceNameTableA.getName(0x7f7f7f7f));
    }
}
