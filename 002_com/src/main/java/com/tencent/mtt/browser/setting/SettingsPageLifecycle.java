package com.tencent.mtt.browser.setting;

/**
 * A page of a function window that wants to know when it is shown, hidden or left. Hosts call the
 * page events (shown, hidden, active, inactive, window event, back); a page overrides the ones it
 * needs, or the life-cycle steps (start, stop, resume, pause, ...) that the page events lead to.
 */
public interface SettingsPageLifecycle
{
    default void onCreate()
    {
    }

    default void onStart()
    {
    }

    default void onResume()
    {
    }

    default void onPause()
    {
    }

    default void onStop()
    {
    }

    default void onDestroy()
    {
    }

    /** True when the page used the back key. */
    default boolean onBackPressed()
    {
        return false;
    }

    default void onPageShown()
    {
        onStart();
    }

    default void onPageHidden()
    {
        onStop();
    }

    default void onActive()
    {
        onResume();
    }

    default void onInactive()
    {
        onPause();
    }

    default void onWindowEvent()
    {
    }
}
