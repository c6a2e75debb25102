package com.tencent.mtt.browser.clipboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.LongTextDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.clipboard.ClipboardHistory;

import java.util.ArrayList;

/**
 * The input-method manager of the main window: watches the window for the soft keyboard, tells
 * the listeners when it shows, hides or changes size, keeps the edit field and the web input that
 * take typing, and shows the clipboard for an edit field.
 */
public class FeatureFlags {
    /** Hears the soft keyboard of the main window. */
    public interface InputMethodListener {
        void onShowInputMethod();

        void onHiddenInputMethod();

        void onInputMethodViewSizeChange(int left, int top, int right, int bottom);
    }

    /** The edit field that takes typing. */
    public interface InputClient {
        default boolean isPasswordInput() {
            return false;
        }

        default boolean isPhoneInput() {
            return false;
        }

        default boolean managesInputMethod() {
            return false;
        }

        default boolean shouldShowKeyboard() {
            return true;
        }

        default int getInputMode() {
            return 0;
        }

        default void updateKeyboard(boolean keyboardOnly) {
        }

        default void onClipChosen(String content) {
        }

        default void onClipboardDialogShown(ClipboardDialog dialog) {
        }

        /** A suffix button of the input panel was tapped; true when the editor handled it. */
        default boolean onSuffixClick(View v) {
            return false;
        }

        default boolean hasCustomAction() {
            return false;
        }

        default String getCustomActionLabel() {
            return null;
        }

        default int getSelectionStartOffset() {
            return 0;
        }

        default int getSelectionEndOffset() {
            return 0;
        }

        default boolean isMultiLine() {
            return false;
        }

        default boolean isReadOnly() {
            return false;
        }

        default String getEditText() {
            return null;
        }

        default void onLongTextDialogShown(LongTextDialog dialog) {
        }

        default void insertText(String text) {
        }

        default void replaceText(CharSequence text) {
        }
    }

    /** The input panel above the keyboard, when one is open. */
    public interface InputController {
        void close(boolean animate, boolean hideKeyboard);
    }

    private final ArrayList<InputMethodListener> listeners = new ArrayList<InputMethodListener>();
    private InputMethodListener primaryListener;
    private InputClient inputClient;
    private Object inputTarget;
    private InputController inputController;
    private ClipboardHistory clipboard;
    private View decorView;
    private boolean keyboardShowing = false;
    private boolean fullscreenInput = false;
    private int inputMethodHeight = 0;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            update();
        }
    };

    public static boolean isFeatureEnabled() {
        return com.tencent.mtt.browser.FeatureFlags.featureEnabled;
    }

    public static boolean isEtypeEnabled() {
        return com.tencent.mtt.browser.FeatureFlags.featureDebug;
    }

    /** Watches this window for the keyboard. */
    public void bindDecorView(View view) {
        if (decorView != null) {
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutWatcher);
        }
        decorView = view;
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutWatcher);
        }
    }

    /**
     * Measures again what the keyboard covers: more than a quarter of the window counts as the
     * keyboard showing. Listeners hear of each change.
     */
    public void update() {
        if (decorView == null) {
            return;
        }
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int total = decorView.getRootView().getHeight();
        int covered = Math.max(0, total - visible.bottom);
        boolean showing = total > 0 && covered > total / 4;
        int oldHeight = inputMethodHeight;
        inputMethodHeight = showing ? covered : 0;
        if (showing != keyboardShowing) {
            keyboardShowing = showing;
            for (InputMethodListener l : copyListeners()) {
                if (showing) {
                    l.onShowInputMethod();
                } else {
                    l.onHiddenInputMethod();
                }
            }
        } else if (showing && oldHeight != inputMethodHeight) {
            for (InputMethodListener l : copyListeners()) {
                l.onInputMethodViewSizeChange(visible.width(), inputMethodHeight, visible.width(), oldHeight);
            }
        }
    }

    public void refresh() {
        update();
    }

    private ArrayList<InputMethodListener> copyListeners() {
        ArrayList<InputMethodListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<InputMethodListener>(listeners);
        }
        if (primaryListener != null && !copy.contains(primaryListener)) {
            copy.add(primaryListener);
        }
        return copy;
    }

    public void addInputMethodListener(InputMethodListener l) {
        synchronized (listeners) {
            if (l != null && !listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public void removeInputMethodListener(InputMethodListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /** The one listener of the field being edited; null clears it. */
    public void setInputMethodListener(InputMethodListener l, boolean notifyNow) {
        primaryListener = l;
        if (l != null && notifyNow) {
            if (keyboardShowing) {
                l.onShowInputMethod();
            } else {
                l.onHiddenInputMethod();
            }
        }
    }

    public void setInputClient(InputClient client) {
        inputClient = client;
    }

    public void removeInputClient(InputClient client) {
        if (inputClient == client) {
            inputClient = null;
        }
    }

    /** The web input that takes clipboard text; null clears it. */
    public void setInputTarget(Object target, boolean keep) {
        if (target != null || !keep) {
            inputTarget = target;
        }
    }

    public Object getInputTarget() {
        return inputTarget;
    }

    public InputController getInputController() {
        return inputController;
    }

    /** Shows the clipboard history; a clip chosen goes into the field. */
    public void showClipboard(ClipboardDialog.ClipChosenListener field) {
        if (clipboard == null) {
            clipboard = new ClipboardHistory(BrowserEngine.getInstance().getContext());
        }
        ClipboardDialog dialog = clipboard.showDialog(field, true);
        if (dialog != null && inputClient != null) {
            inputClient.onClipboardDialogShown(dialog);
        }
    }

    /** Typing in a full-screen editor: no bars above or below it. */
    public void setFullscreenInput(boolean fullscreen) {
        fullscreenInput = fullscreen;
    }

    public boolean isFullScreen() {
        return fullscreenInput || !BrowserEngine.getInstance().getFullscreenManager().isWindowNotFullscreen((android.view.Window) null);
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /** The keyboard shows, or the input panel that stands in for it. */
    public boolean isInputPanelShowing() {
        return keyboardShowing || inputController != null;
    }

    public int getInputMethodHeight() {
        return inputMethodHeight;
    }

    public int getSystemBarHeight() {
        return BrowserEngine.getInstance().getStatusBarHeightInternal();
    }

    public int getTopBarHeight() {
        return isFullScreen() ? 0 : ResourceHelper.getDimensionPixelSize(R.dimen.fs);
    }

    public int getBottomBarHeight() {
        return isFullScreen() ? 0 : ResourceHelper.getDimensionPixelSize(R.dimen.fs);
    }

    /** Height of the input helper bar above the keyboard. */
    public int getInputBarHeight() {
        return ResourceHelper.getDimensionPixelSize(R.dimen.py);
    }

    /** What the window has left above the keyboard and the input bar. */
    public int getInputAreaHeight() {
        return BrowserEngine.getInstance().getScreenHeight() - getSystemBarHeight() - inputMethodHeight - getInputBarHeight();
    }

    public void updateInputToolbar() {
        if (inputClient != null) {
            inputClient.updateKeyboard(false);
        }
    }
}
