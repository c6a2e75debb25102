package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserTab;

import java.util.ArrayList;

/**
 * The tab strip above the address bar on tablets: one AddressBarTabView chip per tab, laid side by
 * side, with the add button after the last one. Chips can be selected, dragged to a new place and
 * closed; the strip's callback hears touches on it.
 */
public class HeaderBar extends ViewGroup {
    /** Chips and the strip's owner hear of changes to the strip. */
    public interface HeaderCallback {
        default void resetButtons() {
        }

        default void hideRemoveIfNeeded() {
        }

        default void onTabRemoved() {
        }

        default void onHeaderTouchDown() {
        }

        default void onHeaderTouchUp() {
        }

        default void onHeaderCancel() {
        }
    }

    public int tabWidth = ResourceHelper.getDimensionPixelSize(R.dimen.f7);
    public int height = ResourceHelper.getDimensionPixelSize(R.dimen.fi);

    private final ArrayList<HeaderCallback> callbacks = new ArrayList<HeaderCallback>();
    private final AddressBarTabView addButton;
    private HeaderCallback callback;
    private AddressBarTabView currentTab;
    private AddressBarTabView draggingTab;
    private int dragOffset;

    public HeaderBar(Context context) {
        super(context);
        addButton = new AddressBarTabView(context, this, true, false);
        addView(addButton);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setCallback(HeaderCallback callback) {
        this.callback = callback;
    }

    public void addCallback(HeaderCallback c) {
        if (c != null && !callbacks.contains(c)) {
            callbacks.add(c);
        }
    }

    public void removeCallback(HeaderCallback c) {
        callbacks.remove(c);
    }

    private void notifyReset() {
        for (HeaderCallback c : new ArrayList<HeaderCallback>(callbacks)) {
            c.resetButtons();
            c.hideRemoveIfNeeded();
        }
    }

    public AddressBarTabView getCurrentTab() {
        return currentTab;
    }

    /**
     * Adds a chip before the add button: bound to tab when one is given, else opening url in a new
     * tab. With select the chip becomes the current one.
     */
    public AddressBarTabView addTab(boolean select, String url, byte type, BrowserTab tab, String title) {
        AddressBarTabView view = new AddressBarTabView(getContext(), this, false, getChildCount() < 2);
        addView(view, getChildCount() - 1);
        if (tab != null) {
            view.setTab(tab);
            view.setTabIcon(null, title);
            if (select) {
                selectTab(view, true);
            }
        } else {
            view.openNewTab(select, url, type);
            if (select) {
                selectTab(view, true);
            }
        }
        notifyReset();
        updateLayout();
        return view;
    }

    /** A page opened: a new tab gets its chip, the current one shows the new title. */
    public void onOpenUrl(boolean newTab, String url, byte type, BrowserTab tab, String title) {
        if (newTab || tab != null || currentTab == null) {
            addTab(true, url, type, tab, title);
        } else {
            currentTab.setTabIcon(null, title);
        }
    }

    /** Marks the chip as the current one; with activate its tab is brought up too. */
    public void selectTab(AddressBarTabView view, boolean activate) {
        if (currentTab != null && currentTab != view) {
            currentTab.setTabSelected(false);
        }
        currentTab = view;
        if (view != null && activate) {
            view.setTabSelected(true);
        }
    }

    /** Takes the chip away and closes its tab, selecting a neighbour if it was current. */
    public void removeTab(AddressBarTabView view) {
        int index = indexOfChild(view);
        if (index < 0) {
            return;
        }
        view.slideOut();
        if (view == currentTab) {
            currentTab = null;
            int next = index > 0 ? index - 1 : index + 1;
            View neighbour = getChildAt(next);
            if (neighbour instanceof AddressBarTabView && neighbour != addButton) {
                selectTab((AddressBarTabView) neighbour, true);
            }
        }
        BrowserEngine.getInstance().getTabManager().closeTabById(view.getTabId());
        for (HeaderCallback c : new ArrayList<HeaderCallback>(callbacks)) {
            c.onTabRemoved();
        }
        notifyReset();
    }

    public void startDrag(AddressBarTabView view) {
        draggingTab = view;
        dragOffset = 0;
        invalidate();
    }

    /** Moves the dragged chip by delta pixels, swapping it with a neighbour it passes by half. */
    public void dragTab(int delta, AddressBarTabView view) {
        if (view != draggingTab) {
            return;
        }
        dragOffset += delta;
        view.offsetLeftAndRight(delta);
        int index = chipIndex(view);
        int target = index + (dragOffset > tabWidth / 2 ? 1 : dragOffset < -tabWidth / 2 ? -1 : 0);
        if (target != index && target >= 0 && target < chipCount()) {
            removeView(view);
            addView(view, target);
            dragOffset += (index - target) * tabWidth;
        }
    }

    public void endDrag(AddressBarTabView view) {
        draggingTab = null;
        dragOffset = 0;
        updateLayout();
    }

    private int chipCount() {
        return getChildCount() - 1;
    }

    private int chipIndex(AddressBarTabView view) {
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == view) {
                return index;
            }
            if (child != addButton) {
                index++;
            }
        }
        return -1;
    }

    /** Lays the chips out again in their order, the add button last. */
    public void updateLayout() {
        requestLayout();
        invalidate();
    }

    public void refreshSkin() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    /** The dragged chip is drawn last, over its neighbours, while it keeps its place among them. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int dragged = draggingTab == null ? -1 : indexOfChild(draggingTab);
        return dragged < 0 || i < dragged ? i : i == childCount - 1 ? dragged : i + 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? height
                : MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == addButton) {
                continue;
            }
            if (child != draggingTab) {
                child.layout(x, 0, x + tabWidth, b - t);
            }
            x += tabWidth;
        }
        addButton.layout(x, 0, x + tabWidth, b - t);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (callback != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    callback.onHeaderTouchDown();
                    break;
                case MotionEvent.ACTION_UP:
                    callback.onHeaderTouchUp();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    callback.onHeaderCancel();
                    break;
                default:
                    break;
            }
        }
        return false;
    }
}
