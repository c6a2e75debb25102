package com.tencent.mtt.base.stat;

/**
 * Checks for statistics left unsaved and saves them; listeners learn when that is done.
 */
public class StatCheck {
    /** onCheckResult: the check found nothing pending, or saved it; onUploadResult: an upload ended. */
    public interface StatCheckListener {
        void onCheckResult(boolean ok);

        void onUploadResult(boolean ok);
    }

    private static StatCheck sInstance;

    public static synchronized StatCheck getInstance() {
        if (sInstance == null) {
            sInstance = new StatCheck();
        }
        return sInstance;
    }

    /**
     * Saves what was collected to the stat files; with rotate the current data moves to the
     * upload list and collecting starts afresh.
     */
    public void runCheck(boolean rotate, boolean saveToFile) {
        StatManager3.getInstance().checkPending(rotate, saveToFile);
    }
}
