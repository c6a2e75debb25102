/*
 * Provides the browser's editable text field. It applies an optional EditConfig for input type,
 * text size, initial text and length limit, and reports focus, text, editor-action, back-key and
 * edit start/end events back to that config. While attached, and when managesIme is set, it
 * registers an InputCallback with the engine's view manager as both input client and input-method
 * listener; the view manager reads the field's state and edits it through that callback.
 * showContextMenu builds an EditTextPopupAlt whose clicks pass through performMenuAction to the
 * base class's text actions and then to onInputCommand, which may schedule a delayed refreshInput.
 * Text changes reach a TextChangeListener through a TextWatcher, and reach the EditConfig through
 * handleTextChanged unless the updating flag is set.
 */
package com.tencent.mtt.base.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Editable;
import android.text.InputFilter;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.LongTextDialog;
import com.tencent.mtt.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.clipboard.ClipboardDialog;
import com.tencent.mtt.browser.clipboard.FeatureFlags;
import android.text.Layout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MttEditTextViewNew extends EditTextViewBaseNew implements ClipboardDialog.ClipChosenListener {
    private static final Object noCopySpan = new NoCopySpan.Concrete();
    /**
     * Empty filter array that setMaxLength(-1) applies to lift any length limit.
     */
    private static final InputFilter[] noFilters = new InputFilter[0];    
    /**
     * Computed once when the class loads. It makes onEditStart schedule a refresh, and it makes
     * onInputCommand skip the refresh for item 32 while pasteExpanded is set.
     */
    public final static boolean lowMemory = isLowMemory();
    /**
     * Current popup. showContextMenu creates it, and MenuClickListener dismisses and nulls it
     * after any click, so the next showing after a click builds a new one.
     */
    public com.tencent.mtt.browser.popup.EditTextPopupAlt popupMenu = null;
    /**
     * Null means every menu item is enabled. The map is created only when an item is first
     * disabled, and ids missing from it count as enabled.
     */
    private HashMap<Integer, Boolean> enabledItems = null;
    /**
     * Cursor line captured on DPAD up/down key-down, before the base class moves the cursor; -1
     * until then, or when there is no layout.
     */
    private int selectedIndex = -1;
    /**
     * Reset on each ACTION_DOWN; while true, the gesture's ACTION_UP and ACTION_CANCEL are
     * swallowed.
     */
    private boolean touchConsumed = false;
    /**
     * Checked before every registration and removal of the InputCallback with the view manager.
     */
    boolean managesIme = true;
    /**
     * What InputCallback.shouldShowKeyboard answers; defaults to true.
     */
    boolean showKeyboard = true;
    /**
     * Set during the 500 ms of disableTemporarily; while set, handleTextChanged doesn't pass text
     * to the EditConfig.
     */
    boolean updating = false;
    /**
     * Value reported by InputCallback.getInputMode; defaults to 1.
     */
    int inputMode = 1;
    TextWatcher textWatcher;
    TextChangeListener textChangeListener;
    SearchInputView touchHelper;

    public EditTextViewBaseNew.EditorActionListener actionListener = null;    
    /**
     * Created once and reused by refreshDelayed.
     */
    RefreshTask refreshTask = null;
    /**
     * Shared callback registered with the view manager; created lazily on attach or activation.
     */
    InputCallback inputCallback = null;
    MenuItemListener menuItemListener = null;

    public interface EditConfig {
        public int getMaxLength();
        public int getLayoutMode();
        public int getInputType();
        public int getImeOptions();
        public float getTextSize();
        public int getBackgroundColor();
        public String getHint();
        public void onFocusChanged2(boolean focused);
        public void onTextUpdated(String text);
        public void setFocusState(int state);
        public void onBackPressed();
        public void reset();
        public void onEditorAction(int actionCode);
    }

    public MttEditTextViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyConfig(context, null);
    }

    public MttEditTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        applyConfig(context, null);
    }

    public MttEditTextViewNew(Context context) {
        super(context);
        applyConfig(context, null);
    }
    
    public MttEditTextViewNew(Context context, EditConfig config) {
        super(context);
        applyConfig(context, config);
    }

    private void applyConfig(Context context, EditConfig config) {
        setBackgroundColor(Color.TRANSPARENT);
        this.editConfig = config;
        ShapeDrawable frame = new ShapeDrawable(new RectShape());
        Paint framePaint = frame.getPaint();
        framePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        Drawable bg = null;
        if (config != null) {
            bg = new ColorDrawable(config.getBackgroundColor());
        }
        bg = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(bg);

        TextPaint textPaint = getTextPaint();

        // The subpixel and anti-alias flags are ORed into the existing paint flags, so the flags
        // already set stay set.
        int nativeFlags = textPaint.getFlags();
        textPaint.setFlags(nativeFlags | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // With a config, its input type, text size, text and length limit are applied; without
        // one, the base defaults remain.
        if (config != null) {
            applyInputType(config.getInputType());
            applyTextSize(0, config.getTextSize());
            setContentText(config.getHint());
            setMaxLength(config.getMaxLength());
        }
        // Every field asks for a non-fullscreen IME with a Done action, whatever the config holds.
        applyImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        // Menu item 8, the paste path that clears pasteExpanded in performMenuAction, starts
        // disabled in the enabled-items map.
        setItemEnabled(8, false);
        if (!DeviceUtils2.SUPPORTS_EDIT_MENU) {
        }

        // The watcher forwards the complete text after each change, or "" for a null Editable, to
        // whatever TextChangeListener is set at that moment; it is registered here and removed by
        // removeTextWatcher.
        if (textWatcher == null) {
            textWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable text) {
                    if (textChangeListener != null) {
                        textChangeListener.onTextChanged2(text != null ? text.toString() : "");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            };
        }
        addWatcher(textWatcher);
    }

    /**
     * Line index of the selection end in the current layout: for three lines of text with the
     * cursor on the last line it returns 2, and it returns -1 when there is no layout yet.
     */
    private int getLineAtCursor() {
        Layout edit = getEditLayout();
        int result = edit != null ? edit.getLineForOffset(getSelectionEndOffset()) : -1;
        return result;
    }
    
    /**
     * Runs the base paste with pasteExpanded forced to false, then restores the earlier value so
     * later actions see the flag unchanged.
     */
    private void pasteText() {
        boolean holdActive = pasteExpanded;
        pasteExpanded = false;
        super.performTextAction(android.R.id.paste);
        pasteExpanded = holdActive;
    }
    
    /**
     * Activation sets the callback as both listener and client; deactivation removes the client
     * and clears the listener, with shouldKeepInputPanel() deciding whether the view manager keeps
     * its panel. Nothing happens when managesIme is false.
     */
    private void setInputCallbackActive(boolean active) {
        if (managesIme) {
            FeatureFlags vm = BrowserEngine.getInstance().getViewManager();
            if (active) {
                if (inputCallback == null) {
                    inputCallback = new InputCallback();
                }
                vm.setInputMethodListener(inputCallback, false);
                vm.setInputClient(inputCallback);
            }
            else {
                vm.removeInputClient(inputCallback);
                vm.setInputMethodListener(null, shouldKeepInputPanel());
            }
        }
    }
    
    /**
     * True when DeviceUtils2.getTotalMemory() reports less than 1024.
     */
    public static boolean isLowMemory() {
        return DeviceUtils2.getTotalMemory() < 1024;
    }

    /**
     * -1 means unlimited and installs the empty filter array. Any other value installs one
     * LengthFilter, so 20 stops input beyond 20 characters and 0 blocks all input.
     */
    private void setMaxLength(int maxLength) {
        if (-1 == maxLength) {
            applyFilters(noFilters);
        }
        else {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxLength);
            applyFilters(filters);
        }
    }

    /**
     * Decides whether an up or down key-up is consumed so the base class never sees it, and always
     * returns false while passEdgeKeys is set. With three lines, up is consumed when selectedIndex
     * is 0 or -1, and down when it is 2 or more.
     */
    private boolean isAtListEdge(int code) {
        boolean enabled = !passEdgeKeys;
        if (!enabled) {
            return false;
        }
        if (code == KeyEvent.KEYCODE_DPAD_UP && selectedIndex <= 0) {
            return true;
        }
        if (code == KeyEvent.KEYCODE_DPAD_DOWN && selectedIndex >= getLineTotal() - 1) {
            return true;
        }
        return false;
    }

    /**
     * Hook for subclasses to supply a different popup; the MenuClickListener passed here routes
     * item clicks to performMenuAction.
     */
    protected com.tencent.mtt.browser.popup.EditTextPopupAlt createPopupMenu(Context activity) {
        return new com.tencent.mtt.browser.popup.EditTextPopupAlt(activity, false,
                this, new MenuClickListener(), null);
    }

    /**
     * Expects popupMenu to be set; showContextMenu assigns it before calling this.
     */
    protected void showPopupAt(int x, int y) {
        popupMenu.setAnchor(new Point(x, y));
        popupMenu.show();
    }

    private class MenuClickListener implements
            android.view.View.OnClickListener {
        /**
         * The action runs first, then the popup is dismissed and dropped, then the
         * MenuItemListener hears about every click. onInputCommand runs only when
         * performMenuAction recognised the id.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            boolean processed = performMenuAction(view.getId());
            if (popupMenu != null) {
                popupMenu.dismiss();
                popupMenu = null;
            }
            if (menuItemListener != null) {
                menuItemListener.onMenuItemSelected(view.getId());
            }
            if (processed) {
                onInputCommand(id);
            }
        }
    }

    /**
     * Enabling while the map is null does nothing, because null already means all enabled;
     * disabling creates the map.
     */
    public void setItemEnabled(int id, boolean enabled) {
        if (enabled && enabledItems == null) {
            return;
        }
        if (enabledItems == null) {
            enabledItems = new HashMap<Integer, Boolean>();
        }
        enabledItems.put(id, enabled);
    }

    public interface MenuItemListener {
        public void onMenuItemSelected(int itemId);
    }

    public void setMenuItemListener(MenuItemListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }
    
    public interface TextChangeListener {
        public void onTextChanged2(CharSequence s);
    }
    
    public void setTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }
    
    public void setActionListener(EditTextViewBaseNew.EditorActionListener listener) {
        actionListener = listener;
    }
    
    /**
     * The EditConfig receives the whole text after the base class handles the change, unless
     * updating is set or there is no config.
     */
    @Override
    protected void handleTextChanged(CharSequence text, int start, int before, int after) {
        super.handleTextChanged(text, start, before, after);
        if (!updating && editConfig != null) {
            String str = getEditable().toString();
            editConfig.onTextUpdated(str);
        }
    }
    
    @Override
    public void onClipChosen(String content) {
        insertText(content);
    }

    /**
     * Appends each entry, in order, to the base class's items list.
     */
    public void addItems(ArrayList<SearchInputView> items) {
        for (SearchInputView item : items) {
            this.items.add(item);
        }
    }

    public void setManagesIme(boolean deferToIme) {
        this.managesIme = deferToIme;
    }

    /**
     * Focusability follows the base class's activeFocusable. Focus is requested before the
     * InputCallback is registered, which happens only when managesIme is set, and the input is
     * refreshed last.
     */
    public void activate() {
        setFocusable(activeFocusable);
        setFocusableInTouchMode(true);
        requestFocus();
        setInputCallbackActive(true);
        refreshInput();
    }
    
    public void setInputMode(int inputType) {
        this.inputMode = inputType;
    }
    
    /**
     * Hides the keyboard 50 ms later through the view's message queue; any subclass override of
     * hideInputMethod is the one called.
     */
    public void postHideKeyboard() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideInputMethod();
            }
        }, 50);
        
    }

    @Override
    public void updateKeyboard(boolean keyboardOnly) {
        super.updateKeyboard(keyboardOnly);
    }

    /**
     * Ids that were never disabled, and any id before the first disable, count as enabled.
     */
    public boolean isItemEnabled(int id) {
        if (enabledItems == null) {
            return true;
        }
        Boolean enabled = enabledItems.get(id);
        return enabled != null ? enabled : true;
    }

    /**
     * Moves the cursor to 0, drops focusability, unregisters the InputCallback, and disables the
     * view with updating set. After 500 ms only updating and enabled are restored, so focusability
     * stays off until something such as activate() sets it again.
     */
    public void disableTemporarily() {
        setCursorPosition(0);    	
        setFocusable(false);
        setInputCallbackActive(false);
        setEnabled(false);
        updating = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updating = false;
                setEnabled(true);
            }
        }, 500);
    }

    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            refreshInput();
        }
    }
    
    /**
     * Posts the one shared RefreshTask. Posting again before it runs queues a second run, since
     * earlier posts aren't removed.
     */
    public void refreshDelayed(int delayMs) {
        if (refreshTask == null) {
            refreshTask = new RefreshTask();
        }
        postDelayed(refreshTask, delayMs);
    }
    
    /**
     * After the base handling, the EditConfig hears only Done, Go and Search, while the action
     * listener hears every action id, with a null KeyEvent.
     */
    @Override
    public void handleEditorAction(int actionId) {
        super.handleEditorAction(actionId);
        if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_SEARCH) && editConfig != null) {
            editConfig.onEditorAction(actionId);
        }
        if (actionListener != null) {
            actionListener.onEditorAction(this, actionId, null);
        }
    }

    @Override
    public boolean isPopupMenuShowing() {
    	return popupMenu != null && popupMenu.isShowing();
    }
    
    /**
     * Unregisters the watcher and drops it, so the TextChangeListener gets no further updates.
     */
    public void removeTextWatcher() {
        removeWatcher(textWatcher);
        textWatcher = null;
    }
    
    /**
     * Callback the view manager uses as input client and input-method listener for this field. It
     * reads the outer fields live, and its multi-line, read-only and custom-action answers are
     * fixed.
     */
    private class InputCallback implements FeatureFlags.InputClient, FeatureFlags.InputMethodListener {
        public InputCallback() {
        }

        @Override
        public boolean onSuffixClick(View v) {
            boolean consumed = false;
            int id = v.getId();
            if (id == 65537 || id == 65538 || id == 65539) {
                String fillStr = "";
                if (v instanceof QBImageTextView) {
                    fillStr = (String) ((QBImageTextView)v).textView.getText();
                }
                Editable initialText = MttEditTextViewNew.this.getEditable();
                String text = initialText != null ? initialText.toString() : null;
                if (text != null) {
                    text = text.toLowerCase();
                    if (id == 65537 && ("w".equals(text) || "ww".equals(text) || "www".equals(text)))
                    {
                        MttEditTextViewNew.this.setContentText("www.");
                        MttEditTextViewNew.this.setCursorPosition(4);
                        return true;
                    }
                    else if (id == 65538 || id == 65539) {
                    	if (text.endsWith(".")) {
                            fillStr = fillStr.replace(".", "");
                    	}
                    }
                }
                MttEditTextViewNew.this.insertText(fillStr);
                consumed = true;
            }
            return consumed;
        }

        @Override
        public boolean isPasswordInput() {
            // An edit input type of exactly 524417 counts as password input here, and exactly 3
            // counts as phone input in isPhoneInput.
            return getInputType() == 524417;
        }
        
        @Override
        public boolean managesInputMethod() {
            return managesIme;
        }
        
        @Override
        public boolean shouldShowKeyboard() {
        	return showKeyboard;
        }

        @Override
        public boolean isPhoneInput() {
            return getInputType() == 3;
        }
        
        public int getInputType() {
            return MttEditTextViewNew.this.getEditInputType();
        }

        @Override
        public boolean hasCustomAction() {
            return false;
        }

        @Override
        public String getCustomActionLabel() {
            return null;
        }

        @Override
        public int getSelectionStartOffset() {
            return MttEditTextViewNew.this.getSelectionStartOffset();
        }

        @Override
        public int getSelectionEndOffset() {
            return MttEditTextViewNew.this.getSelectionEndOffset();
        }
        
        @Override
        public boolean isMultiLine() {
            return false;
        }

        @Override
        public boolean isReadOnly() {
            return false;
        }

        @Override
        public String getEditText() {
            Editable text = MttEditTextViewNew.this.getEditable();
            return text != null ? text.toString() : null;
        }
        
        @Override
        public void onClipboardDialogShown(ClipboardDialog dlg) {
        	
        }
        
        @Override
        public void onLongTextDialogShown(LongTextDialog dlg) {
            MttEditTextViewNew.this.postHideKeyboard();
        }
        
        @Override
        public void insertText(String text) {
            MttEditTextViewNew.this.insertText(text);
        }

        @Override
        public void replaceText(CharSequence text) {
            // Content is replaced first. The selection then comes from spans on the passed text
            // (-1 when it has none), and failures from setSelectionRange are ignored, leaving the
            // new text in place.
            MttEditTextViewNew.this.setContentText(text);
            if (text != null) {
                int selStart = Selection.getSelectionStart(text);
                int selEnd = Selection.getSelectionEnd(text);
                try {
                    MttEditTextViewNew.this.setSelectionRange(selStart, selEnd);
                }
                catch (Exception e) {
                }
            }
        }

        @Override
        public void onHiddenInputMethod() {
        }
        
        @Override
        public void onInputMethodViewSizeChange(int left, int top, int width, int height) {
        	
        }
        
        @Override
        public void onShowInputMethod() {
            // Re-registers the shared inputCallback as listener whenever the IME appears while
            // this view is focused and managesIme is set.
            if (managesInputMethod()) {
                if (MttEditTextViewNew.this.isFocused()) {
                    FeatureFlags vm = BrowserEngine.getInstance().getViewManager();
                    vm.setInputMethodListener(inputCallback, false);
                }
            }
        }
        
        @Override
        public int getInputMode() {
            return MttEditTextViewNew.this.inputMode;
        }
    }

    /**
     * Receives menu ids from MenuClickListener. Item 32 returns without a refresh when
     * pasteExpanded is set on a low-memory device, and item 8 never schedules one. Any other id
     * refreshes after 100 ms; for example id 1 (copy) queues refreshInput.
     */
    public void onInputCommand(int inputId) {
        if (inputId == 32 && pasteExpanded && lowMemory) {
            return;
        }
        if (inputId != 8) {
            refreshDelayed(100);
        }
        
    }
    
    /**
     * Reports focus state 4 to the config, and redraws the config when it is itself a View.
     */
    @Override
    protected void onEditEnd() {
        if (editConfig != null) {
            editConfig.setFocusState(4);
            if (editConfig instanceof View) {
                ((View)editConfig).invalidate();
            }
        }
    }
    
    /**
     * Maps popup ids to the base class's text actions and returns false for unknown ids. Because
     * it calls super, a subclass's performTextAction override is not consulted. Items 8 and 32
     * both paste: 8 does so through pasteText with pasteExpanded cleared, and 32 with the flag as
     * it is.
     */
    public boolean performMenuAction(int itemId) {
        switch (itemId) {
            case 8:
                pasteText();
                break;
            case 1:
                super.performTextAction(android.R.id.copy);
                break;
            case 16:
                super.performTextAction(android.R.id.cut);
                break;
            case 4:
                super.performTextAction(android.R.id.selectAll);
                break;
            case 32:
                super.performTextAction(android.R.id.paste);
                break;
            case 2:
                super.performTextAction(android.R.id.startSelectingText);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Reports focus state 0 after the base handling and, on low-memory devices, refreshes the
     * input 100 ms later.
     */
    @Override
    protected void onEditStart() {
        super.onEditStart();
        if (editConfig != null) {
            editConfig.setFocusState(0);
        }
        if (lowMemory) {
            refreshDelayed(100);
        }
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Registers the shared callback as input client and listener on attach. Detach removes both
     * only if managesIme is still true, so keep that flag unchanged while the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (managesIme) {
            if (inputCallback == null) {
                inputCallback = new InputCallback();
            }
            FeatureFlags vm = BrowserEngine.getInstance().getViewManager();
            vm.setInputClient(inputCallback);
            vm.setInputMethodListener(inputCallback, false);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (managesIme) {
            FeatureFlags vm = BrowserEngine.getInstance().getViewManager();
            vm.removeInputClient(inputCallback);
            vm.setInputMethodListener(null, false);
        }
    }

    /**
     * The config is told only after the base class has updated focus.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (editConfig != null) {
            editConfig.onFocusChanged2(gainFocus);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            // Records the cursor line before super moves the cursor, so isAtListEdge in onKeyUp
            // judges the line the key press started from.
            selectedIndex = getLineAtCursor();
            break;
    	}
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // At the first or last line the key is consumed and the base class never sees it.
                if (isAtListEdge(keyCode)) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK: {
                FeatureFlags vm = BrowserEngine.getInstance().getViewManager();
                // Back clears focus and notifies the config only when the input panel is hidden;
                // either way the key still goes on to the base class.
                if (!vm.isInputPanelShowing()) {
                    clearFocus();
                    if (editConfig != null) {
                        editConfig.onBackPressed();
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_ENTER: {
                // Enter reports a Done action to the config directly, then continues to the base
                // class.
                if (editConfig != null) {
                    editConfig.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
                break;
            }
        }
        return super.onKeyUp(keyCode, msg);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchConsumed = false;
        }
        // A cancelled gesture dismisses touchHelper before the event is handled further.
        if (touchHelper != null && action == MotionEvent.ACTION_CANCEL) {
            touchHelper.dismiss();
        }
        if (touchConsumed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            return true;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }
    
    @Override
    public boolean showContextMenu() {
        // A popup that is already showing is kept and reported as shown.
        if (popupMenu != null && popupMenu.isShowing()) {
            return true;
        }
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        boolean result = false;
        // Without a current Activity no popup is created and false is returned.
        if (activity != null) {
            popupMenu = createPopupMenu(activity);
            int height = 0;
            // The status bar height is subtracted only when the window isn't fullscreen. A view at
            // screen (10, 300) with offsets (0, 40) and a 50 px bar anchors the popup at (10,
            // 290).
            if (BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen((Window) null)) {
                height = BrowserEngine.getInstance().getStatusBarHeightInternal();
            }
            int[] pos = new int[2];
            getLocationOnScreen(pos);
            showPopupAt(pos[0] +  popupOffsetX, pos[1] + popupOffsetY - height);
            result = true;
        }
        return result;
    }
    
}
