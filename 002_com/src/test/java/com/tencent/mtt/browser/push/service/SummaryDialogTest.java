/*
 * Checks the shown-push log that SummaryDialog keeps as one string under "summary" in the
 * "push_settings" preferences. The records are separated by semicolons, and each record starts
 * with the push's two numbers and its top flag. The test records one push twice, then adds enough
 * new pushes to pass MAX_RECORDS, and splits the stored string after each step.
 */
package com.tencent.mtt.browser.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shown pushes: one record a push, the later top flag wins, the oldest go past the cap. */
@RunWith(RobolectricTestRunner.class)
public class SummaryDialogTest
{
    @Test
    public void aPushIsRecordedOnceAndTheOldestGoPastTheCap()
    {
        Context context = RuntimeEnvironment.getApplication();
        SummaryDialog summary = SummaryDialog.getInstance(context);
        summary.record(5, 1);
        // The same push (5, 1) comes again, now with top flag 1. It replaces the earlier record
        // instead of adding a second one, so one record remains and it carries flag 1.
        summary.record(5, 1, 1);
        String[] records = TextUtils.split(context.getSharedPreferences("push_settings", 0).getString("summary", ""), ";");
        assertEquals(1, records.length);
        assertTrue(records[0].startsWith("5,1,1,"));

        // Ids 2 to MAX_RECORDS+1 add MAX_RECORDS new records to the one already stored. The total
        // of MAX_RECORDS+1 is one over the cap, so the oldest record, for id 1, is dropped and id
        // 2 becomes the first record.
        for (int i = 2; i <= SummaryDialog.MAX_RECORDS + 1; i++)
            summary.record(5, i, 0);
        records = TextUtils.split(context.getSharedPreferences("push_settings", 0).getString("summary", ""), ";");
        assertEquals(SummaryDialog.MAX_RECORDS, records.length);
        assertTrue(records[0].startsWith("5,2,0,"));
    }
}
