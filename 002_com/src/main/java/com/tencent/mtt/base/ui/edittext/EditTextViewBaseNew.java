package com.tencent.mtt.base.ui.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.ui.base.SearchInputView;

import java.util.ArrayList;

/**
 * The app's text editor: an edit field with the text, selection, keyboard and edit-action calls
 * the input views use, and hooks for when editing starts and ends (focus), the text changes, or
 * the keyboard's action key is pressed.
 */
public class EditTextViewBaseNew extends EditText {

    /** Hears the keyboard's action key (done, go, search...). */
    public interface EditorActionListener {
        boolean onEditorAction(EditTextViewBaseNew view, int actionId, KeyEvent event);
    }

    /** Settings the owner gives the editor; null for none. */
    protected MttEditTextViewNew.EditConfig editConfig;
    /** Set while a paste may expand into a long-text editor. */
    protected boolean pasteExpanded;
    /** Let up/down keys leave the field at its first and last lines. */
    protected boolean passEdgeKeys;
    /** Whether activating the editor makes it focusable. */
    protected boolean activeFocusable = true;
    /** Where the edit menu shows, from the field's top left corner. */
    protected int popupOffsetX;
    protected int popupOffsetY;
    /** The input views that feed this editor with suggestions. */
    protected final ArrayList<SearchInputView> items = new ArrayList<SearchInputView>();

    private Animation.AnimationListener animationListener;
    private KeyListener typingKeys;
    private boolean readOnly;
    private String allowedChars;

    public EditTextViewBaseNew(Context context) {
        super(context);
    }

    public EditTextViewBaseNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ---- text

    public Editable getEditable() {
        return getText();
    }

    public void setContentText(CharSequence text) {
        setText(text);
    }

    /** Replaces the selection (or inserts at the cursor) with the text, leaving the cursor after it. */
    public void insertText(String text) {
        Editable editable = getText();
        if (editable == null || text == null) {
            return;
        }
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        editable.replace(start, end, text);
        setSelection(Math.min(editable.length(), start + text.length()));
    }

    public void addWatcher(TextWatcher watcher) {
        if (watcher != null) addTextChangedListener(watcher);
    }

    public void removeWatcher(TextWatcher watcher) {
        if (watcher != null) removeTextChangedListener(watcher);
    }

    public void applyFilters(InputFilter[] filters) {
        setFilters(filters);
    }

    public void applyInputType(int type) {
        setInputType(type);
    }

    public int getEditInputType() {
        return getInputType();
    }

    public void applyImeOptions(int options) {
        setImeOptions(options);
    }

    public void applyTextSize(int unit, float size) {
        setTextSize(unit, size);
    }

    public TextPaint getTextPaint() {
        return getPaint();
    }

    public Layout getEditLayout() {
        return getLayout();
    }

    public int getLineTotal() {
        return getLineCount();
    }

    /** The look of a plain input row: one line of text, centred vertically, no padding. */
    public void applyDefaultStyle() {
        setSingleLine(true);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        setPadding(0, 0, 0, 0);
    }

    /** A read-only field shows and selects its text but takes no typing. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        applyKeys();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** Only these characters may be typed; null or empty allows all. */
    public void setAllowedChars(String chars) {
        allowedChars = chars;
        applyKeys();
    }

    private void applyKeys() {
        if (typingKeys == null) {
            typingKeys = getKeyListener();
        }
        if (readOnly) {
            setKeyListener(null);
        } else if (allowedChars != null && allowedChars.length() > 0) {
            setKeyListener(DigitsKeyListener.getInstance(allowedChars));
        } else {
            setKeyListener(typingKeys);
        }
    }

    /** Hears every animation started on the field. */
    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    @Override
    public void startAnimation(Animation animation) {
        if (animation != null && animationListener != null) {
            animation.setAnimationListener(animationListener);
        }
        super.startAnimation(animation);
    }

    // ---- selection

    public int getSelectionStartOffset() {
        return getSelectionStart();
    }

    public int getSelectionEndOffset() {
        return getSelectionEnd();
    }

    private int clamp(int offset) {
        return Math.max(0, Math.min(length(), offset));
    }

    public void setCursorPosition(int offset) {
        setSelection(clamp(offset));
    }

    public void setSelectionRange(int start, int end) {
        setSelection(clamp(start), clamp(end));
    }

    /** Runs an edit action (android.R.id.copy, paste, cut, selectAll...); false when not done. */
    public boolean performTextAction(int id) {
        return onTextContextMenuItem(id);
    }

    public boolean isPopupMenuShowing() {
        return false;
    }

    // ---- keyboard

    private InputMethodManager inputMethods() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Asks the keyboard to take up this field again, as after the input type changed. */
    public void refreshInput() {
        InputMethodManager imm = inputMethods();
        if (imm != null) imm.restartInput(this);
    }

    public void hideInputMethod() {
        InputMethodManager imm = inputMethods();
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /** Shows the keyboard for this field if it has focus; keyboardOnly skips restarting the input. */
    public void updateKeyboard(boolean keyboardOnly) {
        InputMethodManager imm = inputMethods();
        if (imm == null || !isFocused()) return;
        if (!keyboardOnly) imm.restartInput(this);
        imm.showSoftInput(this, 0);
    }

    /** Whether the keyboard stays up when this field stops taking input. */
    protected boolean shouldKeepInputPanel() {
        return false;
    }

    /** Called when a key press that was tracked from its down event ends. */
    public void onTrackedKeyUp() {
        performClick();
    }

    // ---- hooks

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        handleTextChanged(text, start, lengthBefore, lengthAfter);
    }

    /** The text changed: lengthBefore characters at start became lengthAfter. */
    protected void handleTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    }

    @Override
    public void onEditorAction(int actionCode) {
        handleEditorAction(actionCode);
    }

    /**
     * The keyboard's action key was pressed. Go and search are the editors' own: the platform would also send them on
     * as an Enter key, which the editors and the input window take once more.
     */
    public void handleEditorAction(int actionCode) {
        if (actionCode != EditorInfo.IME_ACTION_GO && actionCode != EditorInfo.IME_ACTION_SEARCH) {
            super.onEditorAction(actionCode);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            onEditStart();
        } else {
            onEditEnd();
        }
    }

    /** Editing starts: the field took focus. */
    protected void onEditStart() {
    }

    /** Editing ends: the field lost focus. */
    protected void onEditEnd() {
    }
}
