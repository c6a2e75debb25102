package com.tencent.mtt.browser.engine.abnormalrecovery;

import java.util.ArrayList;

/**
 * The saved session as AbnormalRecoveryManager reads and writes it: the pages in file order, the
 * index of the current and of the selected page, and the exit state (1000 no pages, 1001 clean
 * exit, 1002 recovering, 1003 interrupted, 1004 dirty exit; 0 until one is known).
 */
public class RecoveryStack {
    private final ArrayList<AbnormalPageData> pages = new ArrayList<AbnormalPageData>();
    private int currentIndex = 0;
    private int selectedIndex = 0;
    private int state = 0;

    public ArrayList<AbnormalPageData> getPages() {
        return pages;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
