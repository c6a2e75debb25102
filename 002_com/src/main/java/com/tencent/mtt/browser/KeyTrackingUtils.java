/*
 * Lets an EditTextViewBaseNew track a key from press to release through its
 * KeyEvent.DispatcherState. startKeyTracking runs on the down event and handleKeyUp on the up
 * event; handleKeyUp calls onTrackedKeyUp and returns true only for a tracked, uncanceled press.
 */
package com.tencent.mtt.browser;

import android.annotation.TargetApi;
import android.view.KeyEvent;

import com.tencent.mtt.base.ui.edittext.EditTextViewBaseNew;

@TargetApi(5)
public class KeyTrackingUtils
{

    public static KeyEvent.DispatcherState getKeyDispatcher(
            EditTextViewBaseNew editText)
    {
        return editText.getKeyDispatcherState();
    }

    public static void startKeyTracking(EditTextViewBaseNew editText, KeyEvent event)
    {
        KeyEvent.DispatcherState keyDisp = editText.getKeyDispatcherState();
        if (keyDisp != null)
        {
            keyDisp.startTracking(event, editText);
        }
    }

    public static boolean isKeyPressActive(KeyEvent event)
    {
        return event.isTracking() && !event.isCanceled();
    }

    public static boolean handleKeyUp(
            EditTextViewBaseNew editText, KeyEvent event)
    {
        KeyEvent.DispatcherState keyDisp = editText.getKeyDispatcherState();
        if (keyDisp != null)
        {
            // handleUpEvent is what marks the up event as tracked, so it must run before the check
            // below.
            keyDisp.handleUpEvent(event);
        }

        if (event.isTracking() && !event.isCanceled())
        {
            editText.onTrackedKeyUp();
            return true;
        }
        return false;
    }
}
