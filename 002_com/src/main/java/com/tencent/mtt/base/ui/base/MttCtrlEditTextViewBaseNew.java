/*
 * Makes the editable browser text field send its paste-style actions through the clipboard history
 * and the clipboard dialog, and lets the input panel's suffix buttons edit its text.
 * performTextAction takes paste text straight from the clipboard history and records non-empty
 * copies there. Two further ids go to pasteText, which opens the dialog; the chosen clip comes
 * back through onClipChosen to insertText unless a separate listener is set. CtrlInputCallback is
 * the object handed to the view manager. It reads this field's inputType, imeEnabled and
 * managesIme values each time it is asked, and it calls back into onSuffixClick, insertText and
 * setContentText, so setter changes take effect on the next query.
 */
package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.ui.dialog.LongTextDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.clipboard.ClipboardDialog;
import com.tencent.mtt.browser.clipboard.FeatureFlags;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;

public class MttCtrlEditTextViewBaseNew extends MttEditTextViewNew implements ClipboardDialog.ClipChosenListener {
    /**
     * Created lazily by CtrlInputCallback.onShowInputMethod and registered there with the view
     * manager as its input-method listener; nothing else in this class creates it.
     */
    CtrlInputCallback inputCallback2 = null;
    /**
     * Reported by CtrlInputCallback.getInputMode. setInputMode below writes this field, not the
     * base class's inputMode, so for this class the base field keeps its default of 1.
     */
    int inputType = 1;
    /**
     * What CtrlInputCallback.shouldShowKeyboard answers; written by the public
     * setInputCallbackActive below.
     */
    boolean imeEnabled = true;
    /** Whether the clipboard dialog may be opened from this field, and who gets the chosen clip (this field when null). */
    boolean clipboardEnabled = true;
    ClipboardDialog.ClipChosenListener clipboardListener = null;
    /** Whether the input panel's suffix buttons (www., .com, .cn) act on this field. */
    boolean suffixEnabled = true;
    
    public MttCtrlEditTextViewBaseNew(Context context) {
        super(context);
        init(context);
    }

    public MttCtrlEditTextViewBaseNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MttCtrlEditTextViewBaseNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {

    }
    
    /**
     * Asks the system input method manager to hide the soft keyboard for this view's window; the
     * base class's postHideKeyboard ends up in this override after its delay.
     */
    @Override
    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }
    
    @Override
    public void onClipChosen(String content) {
        // Inserts the chosen clip at the cursor; pasteText passes this view as the dialog's
        // listener when no clipboardListener is set.
        insertText(content);
    }
    
    @Override
    public void setManagesIme(boolean deferToIme) {
        // Writes the inherited managesIme flag, which the base class checks on attach and detach
        // and CtrlInputCallback checks on IME show and hide.
        this.managesIme = deferToIme;
    }
    
    /**
     * Returns the selected text. The two selection ends are ordered with min/max so a selection
     * made backwards (start 7, end 3) still yields subSequence(3, 7). On OutOfMemoryError the
     * engine is asked to free memory and null is returned, which the copy branch treats as empty.
     */
    private String getLineAtCursor() {
        CharSequence allText = getEditable();
        int selStart = Selection.getSelectionStart(allText);
        int selEnd = Selection.getSelectionEnd(allText);
        int min = Math.min(selStart, selEnd);
        int max = Math.max(selStart, selEnd);
        String selText = null;
        try
        {
            CharSequence selected = allText.subSequence(min, max);
            if (selected != null) {
                selText = selected.toString();
            }
        }
        catch (OutOfMemoryError e)
        {
            BrowserEngine.getInstance().clearMemory(com.android.browserirob.R.string.mk);
        }
        return selText;
    }
    
    @Override
    public boolean performTextAction(int id) {
        // Paste never reaches super: the clipboard history's current text is inserted at the
        // cursor and the action is reported as handled.
        if (id == android.R.id.paste)
        {
            String copyText = BrowserEngine.getInstance().getClipboardHistory().getClipboardText();
            insertText(copyText);
            return true;
        }
        else if (id == android.R.id.copy)
        {
            // Only a non-empty selection is copied, into the clipboard and its history (the one
            // listener of copies in the program). Copy then still falls through to super.
            String selText = getLineAtCursor();
            if (!StringUtils.isEmpty(selText)) {
                BrowserEngine.getInstance().getClipboardHistory().setText2(selText);
            }
        }
        else if (id == 74565 || id == android.R.id.home)
        {
            // Both ids open the clipboard dialog instead of pasting directly; the choice comes
            // back through onClipChosen, or to the clipboard listener when one is set.
            pasteText();
            return true;
        }
        return super.performTextAction(id);
    }
    
    protected boolean onSuffixClick(View v) {
        int id = v.getId();
        // Only these three suffix ids are handled, and none while suffixes are off. Any other view
        // returns false so the caller can handle it.
        if (!suffixEnabled || (id != 65537 && id != 65538 && id != 65539)) {
            return false;
        }
        // Stays empty when the tapped view isn't a QBImageTextView, so such a click inserts
        // nothing yet still returns true.
        String fillStr = "";
        if (v instanceof QBImageTextView) {
            fillStr = (String) ((QBImageTextView)v).textView.getText();
        }

        CharSequence initialText = getEditable();
        String text = initialText != null ? initialText.toString() : null;
        if (text != null) {
            text = text.toLowerCase();
            if (id == 65537 && ("w".equals(text) || "ww".equals(text) || "www".equals(text)))
            {
                setContentText("www.");
                setCursorPosition(4);
                return true;
            }
            else if (id == 65538 || id == 65539) {
                // When the text already ends with a dot, every dot is removed from the label: a
                // label ".com" after "abc." inserts "com", giving "abc.com" rather than
                // "abc..com".
                if (text.endsWith(".")) {
                    fillStr = fillStr.replace(".", "");
                }
            }
        }
        // Inserts at the cursor, so text after the cursor is kept.
        insertText(fillStr);
        return true;
    }
    
    /**
     * Adapter the view manager queries for this field's state and uses to edit it. Most answers
     * are read live from the outer view, while the multi-line, read-only and custom-action answers
     * are fixed.
     */
    private class CtrlInputCallback implements FeatureFlags.InputClient, FeatureFlags.InputMethodListener {
        public CtrlInputCallback() {
        }

        @Override
        public boolean onSuffixClick(View v) {
            return MttCtrlEditTextViewBaseNew.this.onSuffixClick(v);
        }
        
        @Override
        public boolean isPhoneInput() {
            // Only an edit input type of exactly 3 counts as phone input here, and only 524417
            // counts as password input below.
            return getInputType() == 3;
        }
        
        public int getInputType() {
            return MttCtrlEditTextViewBaseNew.this.getEditInputType();
        }

        @Override
        public boolean isPasswordInput() {
            return getInputType() == 524417;
        }
        
        @Override
        public int getInputMode() {
            return MttCtrlEditTextViewBaseNew.this.inputType;
        }

        @Override
        public void replaceText(CharSequence text) {
            // Replaces the whole content, then copies the selection carried by the passed text.
            // Selection reports -1 when the text carries none, and any exception from
            // setSelectionRange is swallowed, so the new text stays even when the range is
            // rejected.
            MttCtrlEditTextViewBaseNew.this.setContentText(text);
            if (text != null) {
                int selStart = Selection.getSelectionStart(text);
                int selEnd = Selection.getSelectionEnd(text);
                try {
                    MttCtrlEditTextViewBaseNew.this.setSelectionRange(selStart, selEnd);
                }
                catch (Exception e) {
                }
            }
        }
        
        @Override
        public boolean managesInputMethod() {
            return MttCtrlEditTextViewBaseNew.this.managesIme;
        }

        @Override
        public int getSelectionEndOffset() {
            return MttCtrlEditTextViewBaseNew.this.getSelectionEndOffset();
        }        

        @Override
        public String getEditText() {
            Editable text = MttCtrlEditTextViewBaseNew.this.getEditable();
            return text != null ? text.toString() : null;
        }

        @Override
        public boolean shouldShowKeyboard() {
            return MttCtrlEditTextViewBaseNew.this.imeEnabled;
        }
        
        @Override
        public void onClipboardDialogShown(ClipboardDialog dlg) {
        	
        }
        
        @Override
        public void onLongTextDialogShown(LongTextDialog dlg) {
            // The keyboard is hidden on a short posted delay rather than at once.
            MttCtrlEditTextViewBaseNew.this.postHideKeyboard();
        }
        
        @Override
        public void insertText(String text) {
            MttCtrlEditTextViewBaseNew.this.insertText(text);
        }

        @Override
        public void onHiddenInputMethod() {
            // Clearing the view manager's listener on hide means onShowInputMethod has to register
            // a listener again the next time the IME appears.
            if (MttCtrlEditTextViewBaseNew.this.managesIme) {
                BrowserEngine.getInstance().getViewManager().setInputMethodListener(null, false);
            }
        }
        
        @Override
        public void onInputMethodViewSizeChange(int left, int top, int width, int height) {
            
        }

        @Override
        public void onShowInputMethod() {
            if (MttCtrlEditTextViewBaseNew.this.managesIme) {
                // Registers only while this view has both view focus and window focus; the base
                // class's callback checks view focus alone.
                if (MttCtrlEditTextViewBaseNew.this.isFocused() && MttCtrlEditTextViewBaseNew.this.hasWindowFocus()) {
                    // Created once and reused on later shows.
                    if (MttCtrlEditTextViewBaseNew.this.inputCallback2 == null) {
                        MttCtrlEditTextViewBaseNew.this.inputCallback2 = new CtrlInputCallback();
                    }
                    BrowserEngine.getInstance().getViewManager().setInputMethodListener(MttCtrlEditTextViewBaseNew.this.inputCallback2, false);
                }
            }
        }

        @Override
        public int getSelectionStartOffset() {
            return MttCtrlEditTextViewBaseNew.this.getSelectionStartOffset();
        }

        @Override
        public boolean isMultiLine() {
            return false;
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
        public boolean isReadOnly() {
            return false;
        }
    }

    private void pasteText() {
        // Does nothing while the clipboard is disabled. This private method is separate from the
        // base class's private pasteText, which the base popup's item 8 still uses.
        if (clipboardEnabled) {
            BrowserEngine.getInstance().getViewManager().showClipboard(clipboardListener != null ? clipboardListener : this);
        }
    }

    public void setClipboardEnabled(boolean enabled) {
        clipboardEnabled = enabled;
    }

    public void setClipboardListener(ClipboardDialog.ClipChosenListener listener) {
        clipboardListener = listener;
    }

    public void setSuffixEnabled(boolean enabled) {
        suffixEnabled = enabled;
    }
    
    @Override
    public void setInputMode(int inputType) {
        this.inputType = inputType;
    }

    /**
     * Only sets the keyboard flag that CtrlInputCallback reports. The base class's private method
     * of the same name, called by activate() and disableTemporarily(), is not overridden by this
     * one.
     */
    public void setInputCallbackActive(boolean active) {
        imeEnabled = active;
    }
    
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
    
    @Override
    public boolean showContextMenu() {
        // Hides the soft keyboard first when the input panel and the keyboard are both showing,
        // then lets the base class build and place the popup menu.
        FeatureFlags vm = BrowserEngine.getInstance().getViewManager();
        if (vm.isInputPanelShowing()) {
            if (vm.isKeyboardShowing()) {
                hideInputMethod();
            }
        }
        return super.showContextMenu();
    }
}
