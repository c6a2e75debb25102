package com.tencent.mtt.browser.bookmark.engine;

/**
 * Told how a bookmark sync goes. The engine calls the onBookmarkSync methods; a listener that
 * implements the onSync ones instead (start, end on success, stop on failure) hears the same events.
 */
public interface BookmarkSyncCallback
{
    default void onBookmarkSyncStart()
    {
        onSyncStart();
    }

    default void onBookmarkSyncSuccess()
    {
        onSyncEnd();
    }

    default void onBookmarkSyncFail()
    {
        onSyncStop();
    }

    default void onSyncStart()
    {
    }

    default void onSyncEnd()
    {
    }

    default void onSyncStop()
    {
    }
}
