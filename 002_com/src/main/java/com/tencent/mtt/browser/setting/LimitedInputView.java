/*
 * Hosts a text editor page inside a PageStack window. pushPage() pushes a WindowStyle. Later, the
 * setters and the editor's text watcher change that style and show the page again. LimitedEditor
 * strips whitespace from the text, shows the remaining count (wrapper.count minus the stripped
 * length) and turns the outer page's error state on or off against maxCount. On destroy, the
 * watcher and the edit text are detached and the keyboard is hidden.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.clipboard.FeatureFlags;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.ShareInputView;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Vertical page holding one LimitedEditor. pushPage() must run before the listener and error-state
 * setters, because they all write to style. addEditor() must run before removeEditor(), which uses
 * editor.
 */
public class LimitedInputView extends LinearLayout implements SettingsPageLifecycle {

    /**
     * Field initializers, including wrapper and handler, run before the constructor body, so both
     * exist by the time initViews() is called.
     */
    public class LimitedEditor extends SkinLinearLayout {

        public final ShareInputView wrapper = new ShareInputView(this);

        /**
         * Set through setInputMode(). It stays 0 until then, and that includes the time of
         * initViews(), which runs in the constructor.
         */
        int maxCount = 0;
        TextWatcher watcher;
        int paddingTop;
        int paddingBottom;

        public LimitedEditor(Context context) {
            super(context);

            initViews();
        }

        /**
         * Returns null for null input. Otherwise every whitespace character is removed: "a b\n"
         * becomes "ab".
         */
        String stripWhitespace(String str) {
            String dest = str;
            if (str != null) {
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(str);
                dest = m.replaceAll("");
            }
            return dest;
        }

        void initViews() {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final int marginLeft = ResourceHelper.getDimensionPixelOffset(R.dimen.nc);
            final int marginTop = ResourceHelper.getDimensionPixelOffset(R.dimen.nc);
            final int marginRight = ResourceHelper.getDimensionPixelOffset(R.dimen.nc);
            lp.leftMargin = marginLeft;
            lp.topMargin = marginTop;
            lp.rightMargin = marginRight;
            super.setLayoutParams(lp);

            watcher = new TextWatcher() {

                public void afterTextChanged(Editable editable) {

                }

                public void beforeTextChanged(CharSequence text, int start, int count,
                        int after) {

                }

                // The text is read from the wrapper on each change, not taken from the callback's
                // arguments, and then compared with whitespace removed.
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    String source = wrapper.getText();
                    String target = stripWhitespace(source);

                    // Example: count 10 and stripped text "hello world!" (11 characters) gives
                    // pendingCount -1.
                    wrapper.pendingCount = wrapper.count - target.length();

                    // length > maxCount - 1 is the same as length >= maxCount. Example: maxCount 1
                    // and "a b" stripped to "ab" (2) turns error state on. Empty text gives 0,
                    // which is below 1, so it turns off. setErrorState is the outer page's method,
                    // so it needs style from pushPage().
                    if (target.length() > maxCount - 1) {
                        setErrorState(true);
                        wrapper.requestInputFocus();
                    }
                    else if (target.length() < maxCount) {
                        setErrorState(false);
                        wrapper.requestInputFocus();
                    }

                    // A negative remaining count is shown in color c1, and zero or more in color
                    // a3.
                    if (wrapper.pendingCount < 0) {
                        wrapper.countView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_c1));
                    }
                    else {
                        wrapper.countView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a3));
                    }

                    wrapper.countView.setText(String.valueOf(wrapper.pendingCount));
                }

            };
            wrapper.addTextWatcher(watcher);
            // The maximum length passed here is the pixel value from maxEditorHeight().
            wrapper.setMaxLength(maxEditorHeight());
            // Message 0 is handled 300 ms later by the handler below, which focuses the edit text
            // and opens the keyboard.
            handler.sendEmptyMessageDelayed(0, 300);
        }

        /** The text length from which the send button shows (PortalPage asks for 1 when there is no title). */
        public void setInputMode(int max) {
            maxCount = max;
        }

        /**
         * Example: screen height 1920, input method 800, input bar 100, reserved 0 and status bar
         * 60 give 1920 - 900 - 0 - 60 = 960.
         */
        int maxEditorHeight() {
            FeatureFlags manager = BrowserEngine.getInstance().getViewManager();
            final int reserved = reservedHeight();

            final int keyboardHeight = manager.getInputMethodHeight()
                    + manager.getInputBarHeight();

            int maxHeight;

            // a fixed height is used while the keyboard height is not known
            if (manager.getInputMethodHeight() == 0 || keyboardHeight == 0) {
                maxHeight = 300;
            }
            else {
                int DEFAULT_TOOLBAR_HEIGHT = TabManager.statusBarHeight;
                maxHeight = BrowserEngine.getInstance().getScreenHeight()
                        - keyboardHeight
                        - reserved
                        - DEFAULT_TOOLBAR_HEIGHT;
            }
            return maxHeight;
        }

        /**
         * Removes the watcher registered in initViews(), so that later text changes no longer
         * write to the page style.
         */
        public void removeWatcher() {
            wrapper.editText.removeWatcher(watcher);
        }

        /**
         * paddingTop and paddingBottom are not assigned here, so this is 0 unless they are set
         * elsewhere.
         */
        int reservedHeight() {
            return paddingTop + paddingBottom;
        }

        /**
         * Created with no Looper argument, so it runs on the looper of the thread that builds the
         * editor.
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        wrapper.editText.requestFocus();
                        wrapper.editText.showKeyboard();
                        break;
                }
            }
        };
    }


    public WindowLayout.WindowStyle style; //函数窗口风格数据类


    public LimitedEditor editor;
    PageStack windowHost;
    Context context;

    public LimitedInputView(Context c, PageStack windowHost) {
        super(c);
        this.windowHost = windowHost;
        this.context = c;
    }

    /**
     * The style is built and pushed first. It is then changed to showRight false and used to
     * replace the top page just pushed, and finally this view becomes that page's content.
     */
    public void pushPage() {
        style = new WindowLayout.WindowStyle();
        style.showBack = false;

        style.customTitle = ResourceHelper.getStringById(R.string.jf);
        style.titleAlpha = 105;

        style.title = ResourceHelper.getStringById(R.string.be);
        style.leftAlpha = 105;

        style.subtitle = ResourceHelper.getStringById(R.string.m7);

        windowHost.pushNewPage(style);

        style.showRight = false;
        windowHost.replaceTopPage(style, null);

        windowHost.updateTopView(this);
    }

    public void setPositiveListener(OnClickListener s) {
        style.leftClickListener = s;
        windowHost.resumeTopPage();
    }

    /**
     * Each call shows the style again. An error state also sets the right icon alpha to 101, and
     * clearing the error does not reset that alpha.
     */
    public void setErrorState(boolean errorState) {
        if (errorState) {
            style.rightIconAlpha = 101;
        }

        style.showRight = errorState;
        windowHost.showPageOnTop(style);
    }

    /**
     * The editor is made after the orientation is set to vertical, and its constructor schedules
     * the delayed keyboard request.
     */
    public void addEditor() {
        super.setOrientation(LinearLayout.VERTICAL);
        editor = new LimitedEditor(context);
        editor.setNormalImages("theme_item_bg_normal", ViewBackgroundHelper.NONE);
        this.addView(editor);
    }

    public void setNegativeListener(OnClickListener t) {
        style.rightClickListener = t;
        windowHost.resumeTopPage();
    }

    /**
     * The watcher is removed before the view, so that no text callback changes the style during
     * teardown.
     */
    public void removeEditor() {
        editor.removeWatcher();
        removeView(editor);

        // The edit text is also removed from whatever ViewGroup is its parent, so it does not stay
        // attached somewhere else.
        View p = editor.wrapper.editText;
        if (p != null) {
            ViewParent vp = p.getParent();
            if (vp instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)vp;
                vg.removeView(p);
            }
        }
    }


    public void onHide() {
    }

    /**
     * Hides the keyboard for this view's window, using HIDE_NOT_ALWAYS.
     */
    public void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Destroying the page tears the editor down, if addEditor() created it, and closes the keyboard.
        if (editor != null) {
            removeEditor();
        }
        hideKeyboard();
    }

    @Override
    public void onStop() {
    }
}
