package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.page.PageView;

import java.util.ArrayList;

/**
 * The page stack of the novel windows, with views laid over the pages: dialogs, loading views
 * and the pay flow's screens. Overlays shown as cancelable are taken down by the back key, the
 * top one first.
 */
public class ReaderPayView extends PageContainer {
    private final ArrayList<View> overlays = new ArrayList<View>();
    private final ArrayList<View> cancelable = new ArrayList<View>();

    public ReaderPayView(Context context) {
        super(context);
    }

    /** Lays view over the pages; tail puts it above the other overlays, else below them. */
    public void attachView(View view, boolean tail) {
        if (view == null || overlays.contains(view)) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        int index = tail ? getChildCount() : getChildCount() - overlays.size();
        addView(view, index, new FrameLayout.LayoutParams(-1, -1));
        overlays.add(tail ? overlays.size() : 0, view);
    }

    public void detachView(View view) {
        cancelable.remove(view);
        if (overlays.remove(view)) {
            removeView(view);
        }
    }

    /** Shows view on top; a cancelable one is taken down by the back key. */
    public void showView(View view, boolean cancelable) {
        attachView(view, true);
        if (cancelable && overlays.contains(view) && !this.cancelable.contains(view)) {
            this.cancelable.add(view);
        }
    }

    public boolean hasOverlay() {
        return !overlays.isEmpty();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !overlays.isEmpty()) {
            View top = overlays.get(overlays.size() - 1);
            if (event.getAction() == KeyEvent.ACTION_UP && cancelable.contains(top)) {
                detachView(top);
            }
            // An overlay on top keeps the back key from the pages below it.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void switchSkin() {
        for (View view : overlays) {
            view.invalidate();
        }
    }

    @Override
    public void loadUrl(String url) {
        PageView page = getCurrentPage();
        if (page != null) {
            page.loadUrl(url);
        }
    }

    @Override
    public void reload() {
        PageView page = getCurrentPage();
        if (page != null) {
            page.reload();
        }
    }

    @Override
    public void stopLoading() {
        PageView page = getCurrentPage();
        if (page != null) {
            page.stopLoading();
        }
    }

    @Override
    public void playAudio() {
        PageView page = getCurrentPage();
        if (page != null) {
            page.playAudio();
        }
    }

    @Override
    public void pauseAudio() {
        PageView page = getCurrentPage();
        if (page != null) {
            page.pauseAudio();
        }
    }

    @Override
    public void removeSelectionView() {
        PageView page = getCurrentPage();
        if (page != null) {
            page.removeSelectionView();
        }
    }
}
