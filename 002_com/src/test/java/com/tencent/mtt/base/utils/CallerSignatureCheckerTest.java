/*
 * Checks that CallerSignatureChecker allows a call with the test process's default calling uid and
 * refuses one whose calling uid is set to the process uid plus one.
 */
package com.tencent.mtt.base.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** The program's own calls pass the caller check of its providers; another app's are refused. */
@RunWith(RobolectricTestRunner.class)
public class CallerSignatureCheckerTest {
    @Test
    public void onlyTheProgramItselfIsAllowed() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(CallerSignatureChecker.isCallerAllowed(context));
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        try {
            assertFalse(CallerSignatureChecker.isCallerAllowed(context));
        } finally {
            // Resetting in finally restores the shadow's calling uid even when the assertion
            // fails, so later tests are unaffected.
            ShadowBinder.reset();
        }
    }
}
