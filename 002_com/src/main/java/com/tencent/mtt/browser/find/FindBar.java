/*
 * A find-in-page bar: a cancel label, an input box holding a search icon, a SearchInputView and an
 * "hit/count" counter, then previous and next arrow buttons. Each text change runs findAll on the
 * current tab's web view when it is an X5PageContainer and stores the query, match count and
 * current hit (1 when there are matches, else 0). refreshUi then rewrites the counter and
 * recomputes the widths from the screen width. The arrows call findNext on the web view and then
 * moveMatch, which steps the local hit index with wrap-around, so the counter tracks the page only
 * while both move in step. Input method show and hide events switch the hint's alpha, and
 * onDismiss clears the search state.
 */
package com.tencent.mtt.browser.find;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.base.SearchInputView;
import com.tencent.mtt.base.ui.base.InputTextListener;
import com.tencent.mtt.browser.account.AccountListDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.clipboard.FeatureFlags;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBListItemContent;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class FindBar extends QBListItemContent
        implements DialogInterface.OnDismissListener, View.OnClickListener, InputTextListener,
        AccountListDialog.OnTouchInsideListener, FeatureFlags.InputMethodListener {
    private QBListItemContent myFindbar = null;
    private ThemeTextView cancelBtn = null;
    private SearchInputView searchEdit = null;
    /**
     * Icon alpha used in night mode, about half of the opaque 255 used otherwise.
     */
    private int myAlpha = 127;
    /**
     * Width given to the counter: the measured "hit/count" text plus a fixed padding, recomputed
     * on each refreshUi.
     */
    private int myCountWidth = 0;
    private int myCountTextSize = 0;
    private int myCancelWidth = 0;
    private int myCancelHeight = 0;
    private int myHeight = 0;
    private int mySmallspace = 0;
    private int myMiddlespace = 0;
    /**
     * Search state shared by doSearch, moveMatch, refreshUi and onDismiss: the last query sent to
     * the web view, the 1-based current match (0 when there is none) and the match count from
     * findAll.
     */
    private String myQuery;
    private int myHit;
    private int myCount;
    private int myArrowWidth = 0;
    private int myArrowSize = 0;
    private int myArrowButtonWidth = 0;
    private int myInputspace = 0;

    /**
     * Source of the input method callbacks; the constructor registers this bar with it.
     */
    private FeatureFlags myController;

    private ThemeTextView hitText;
    private QBImageView2 find_icon;
    private QBImageView2 prevFind_bt;
    private QBImageView2 nextFind_bt;
    /**
     * Read at construction and again in switchSkin. The hint colours below are built from it.
     */
    private int myFontColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal);

    /**
     * The box width below reserves room for the cancel label, the spacers and both arrow buttons,
     * and the same formula is repeated in refreshUi so both stay in step.
     */
    public FindBar(final Context context, ViewGroup parentView) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_bkg_normal));
        myCountTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hi);
        myCancelWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.aej);
        myCancelHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.aei);
        myHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.fs);
        mySmallspace = ResourceHelper.getDimensionPixelOffset(R.dimen.aee);
        myMiddlespace = ResourceHelper.getDimensionPixelOffset(R.dimen.aef);
        myArrowWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.aeg);
        myArrowSize = ResourceHelper.getDimensionPixelOffset(R.dimen.aeh);
        myArrowButtonWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.aek);
        myInputspace = ResourceHelper.getDimensionPixelOffset(R.dimen.ael);

        int searchBtnSmallW = ResourceHelper.getDimensionPixelSize(R.dimen.eo);
        int searchBtnSmallH = ResourceHelper.getDimensionPixelSize(R.dimen.e8);
        ResourceHelper.getDimensionPixelSize(R.dimen.e9);

        FrameLayout.LayoutParams mainviewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, myHeight);
        setLayoutParams(mainviewParams);

        cancelBtn = new ThemeTextView(context);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(myCancelWidth, myCancelHeight);
        cancelParams.leftMargin = mySmallspace;
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setLayoutParams(cancelParams);
        cancelBtn.setText(ResourceHelper.getStringById(R.string.be));
        cancelBtn.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hk));
        cancelBtn.setTextColorNormalPressIds("theme_adrbar_btn_cancel_text_normal", "theme_adrbar_btn_cancel_text_pressed");
        cancelBtn.setClickable(true);
        cancelBtn.setOnClickListener(this);
        this.addView(cancelBtn);

        myFindbar = new QBListItemContent(context);
        myFindbar.setGravity(Gravity.CENTER_VERTICAL);
        myFindbar.setBackgroundDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_input_bkg));
        // Example with screen 1080, small space 10, cancel 100, middle space 20, arrow width 30,
        // arrow size 30 and arrow buttons 80: 1080 - 20 - 100 - 20 - 30 - 30 - 160 = 720 pixels
        // for the box.
        int myInputWidth = BrowserEngine.getInstance().getScreenWidth() - mySmallspace * 2 - myCancelWidth - myMiddlespace - myArrowWidth - myArrowSize - myArrowButtonWidth * 2;
        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(myInputWidth, myHeight - myInputspace * 2);
        myParams.leftMargin = myMiddlespace;
        myFindbar.setLayoutParams(myParams);
        myFindbar.setPadding(0, 0, 0, 0);
        this.addView(myFindbar);

        find_icon = new QBImageView2(context);
        find_icon.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_icon_search_normal));

        // Night mode dims the search icon; switchSkin repeats this test so a theme change updates
        // it.
        if (BrowserEngine.getInstance().getLoader().isNightMode())
            find_icon.setAlpha(myAlpha);
        else
            find_icon.setAlpha(255);

        LinearLayout.LayoutParams find_icon_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        find_icon_params.leftMargin = mySmallspace;
        find_icon_params.rightMargin = mySmallspace;
        find_icon.setLayoutParams(find_icon_params);
        find_icon.setClickable(false);
        myFindbar.addView(find_icon);

        SearchInputView tmp = new SearchInputView(context);
        tmp.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hk));
        int input_margin = ResourceHelper.getDimensionPixelSize(R.dimen.ee);
        tmp.setInnerPadding(0, input_margin, 0, 0);
        tmp.setClearButtonSize(searchBtnSmallW, searchBtnSmallH);
        tmp.setTextChangeListener(this);
        tmp.setClearMarginLeft(0);
        tmp.setHideClear(true);
        tmp.setCursorVisible(true);
        tmp.setInputMode(InputType.TYPE_CLASS_TEXT);
        tmp.setHintRes(R.string.alt);
        tmp.setEditTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hk));
        // Hint colour is the input text colour at alpha 128, the same form onShowInputMethod uses;
        // onHiddenInputMethod restores the opaque colour.
        tmp.setHintColor(Color.argb(128, Color.red(myFontColor),
                Color.green(myFontColor), Color.blue(myFontColor)));
        tmp.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal));

        int searchBtnLeftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.e7);
        tmp.applyInnerPadding(searchBtnLeftMargin, 0, 0, 0);

        LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSize(R.dimen.e6));
        tmpParams.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.aeo);
        tmp.setLayoutParams(tmpParams);

        searchEdit = tmp;
        myFindbar.addView(tmp);

        hitText = new ThemeTextView(context);
        hitText.setClickable(false);
        hitText.setGravity(Gravity.CENTER);
        hitText.setPadding(0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.aen), 0);
        hitText.setTextSize(myCountTextSize);
        hitText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal));
        // Measuring "" falls back to "0/0", so before any search the counter is already wide
        // enough for a three-character result.
        myCountWidth = measureText("") + ResourceHelper.getDimensionPixelOffset(R.dimen.aem);

        LinearLayout.LayoutParams hitTextParams = new LinearLayout.LayoutParams(myCountWidth, ResourceHelper.getDimensionPixelSize(R.dimen.e6));
        hitTextParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.aep);
        hitText.setLayoutParams(hitTextParams);
        myFindbar.addView(hitText);

        prevFind_bt = new QBImageView2(context);
        prevFind_bt.setImageNormalPressIds("theme_find_within_page_backforward", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_adrbar_btn_refresh_pressed");
        LinearLayout.LayoutParams prevparams = new LinearLayout.LayoutParams(myArrowButtonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        prevparams.leftMargin = myArrowWidth;
        prevFind_bt.setLayoutParams(prevparams);
        prevFind_bt.setOnClickListener(this);
        // Both arrows start unclickable; refreshUi enables them once a search finds more than one
        // match.
        prevFind_bt.setClickable(false);
        this.addView(prevFind_bt);

        nextFind_bt = new QBImageView2(context);
        nextFind_bt.setImageNormalPressIds("theme_find_within_page_forward", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_adrbar_btn_refresh_pressed");
        LinearLayout.LayoutParams nextparams = new LinearLayout.LayoutParams(myArrowButtonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        nextparams.leftMargin = myArrowSize;
        nextFind_bt.setLayoutParams(nextparams);
        nextFind_bt.setOnClickListener(this);
        nextFind_bt.setClickable(false);
        this.addView(nextFind_bt);

        // Registering here lets onShowInputMethod and onHiddenInputMethod reach this bar.
        myController = BrowserEngine.getInstance().getViewManager();
        myController.addInputMethodListener(this);
    }

    /**
     * Does nothing when the current tab is not an X5PageContainer, so the stored query, hit and
     * count keep their old values. Example: findAll returns 5, giving hit 1 and count 5, shown as
     * "1/5"; a return of 0 gives "0/0" in the disabled colour.
     */
    private void doSearch(String query) {
        BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentWindow();
        if (page instanceof X5PageContainer) {
            X5PageContainer wrapper = (X5PageContainer) page;

            int n = wrapper.getWebView().findAll(query);

            myCount = n;
            if (n >= 1) {
                myHit = 1;
            } else {
                myHit = 0;
            }
            myQuery = query;
            refreshUi();
        }
    }

    /**
     * An empty text is measured as "0/0" so the counter never collapses to zero width.
     */
    private int measureText(String text) {
        if (TextUtils.isEmpty(text)) {
            return StringUtils.getStringWidth("0/0", myCountTextSize);
        } else {
            return StringUtils.getStringWidth(text, myCountTextSize);
        }
    }

    /**
     * Rebuilds the counter text and re-applies layout params to the box, the counter and the edit
     * field, then enables the arrows according to the match count.
     */
    private void refreshUi() {
        String hits = myHit + "/" + myCount;
        // A count of -1 or an empty query blanks the counter instead of showing a number pair.
        if (myCount == -1 || TextUtils.isEmpty(myQuery)) {
            hitText.setText("");
        } else {
            hitText.setText(hits);
        }

        int myInputWidth = BrowserEngine.getInstance().getScreenWidth() - mySmallspace * 2 - myCancelWidth - myMiddlespace - myArrowWidth - myArrowSize - myArrowButtonWidth * 2;
        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(myInputWidth, myHeight - myInputspace * 2);
        myParams.leftMargin = myMiddlespace;
        myFindbar.setLayoutParams(myParams);
        myFindbar.setGravity(Gravity.CENTER_VERTICAL);

        myCountWidth = measureText(hits) + ResourceHelper.getDimensionPixelOffset(R.dimen.aem);
        LinearLayout.LayoutParams hitTextParams = new LinearLayout.LayoutParams(myCountWidth, ResourceHelper.getDimensionPixelSize(R.dimen.e6));
        hitTextParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.aep);
        hitText.setGravity(Gravity.CENTER);
        hitText.setLayoutParams(hitTextParams);
        hitText.setPadding(0, 0, 0, 0);

        // The edit field gets what is left of the box after the counter, the icon with its two
        // side margins, the edit's left margin and the counter's right margin.
        // find_icon.getWidth() is 0 until the icon has been laid out, so an early call makes the
        // field wider.
        int inputWidth0 = myInputWidth - myCountWidth - find_icon.getWidth() - mySmallspace * 2 - ResourceHelper.getDimensionPixelOffset(R.dimen.aeo) - ResourceHelper.getDimensionPixelSize(R.dimen.aep);
        LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(inputWidth0, ResourceHelper.getDimensionPixelSize(R.dimen.e6));
        tmpParams.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.aeo);

        searchEdit.setLayoutParams(tmpParams);

        if (myCount == 0) {
            hitText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.find_within_page_inputbox_count_disable));
        } else {
            hitText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal));
        }
        // With a single match, stepping cannot move anywhere, so the arrows are enabled only for
        // two or more.
        if (myCount > 1) {
            nextFind_bt.setClickable(true);
            prevFind_bt.setClickable(true);
        } else {
            nextFind_bt.setClickable(false);
            prevFind_bt.setClickable(false);
        }

        this.requestLayout();
        this.invalidate();
    }

    /**
     * Called by FindDialog when a touch lands outside its window.
     */
    public void clearInputFocus() {
        searchEdit.clearFocus();
        searchEdit.dismiss();
    }

    @Override
    public void onTouchInside(int x, int y) {
    }

    /**
     * Every edit, including clearing the field, reruns the search; an empty query leaves the
     * counter blank.
     */
    @Override
    public void onTextChanged(SearchInputView view, String text) {
        doSearch(text);
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Wraps at both ends. Example with count 3: forward from 3 gives 4, which exceeds 3 and
     * becomes 1; backward from 1 gives 0, which becomes 3.
     */
    public void moveMatch(boolean forward) {
        if (forward) {
            myHit++;
        } else {
            myHit--;
        }
        if (myHit > myCount) {
            myHit = 1;
        } else if (myHit < 1) {
            myHit = myCount;
        }
        refreshUi();
    }

    /**
     * Used by FindDialog after it resizes or moves its window.
     */
    public void recomputeWidths() {
        refreshUi();
    }

    /**
     * Selecting all lets the next typing replace the previous query.
     */
    public void refocusAndSelectAll() {
        searchEdit.refocusEditor();
        searchEdit.selectAllText();
    }

    public SearchInputView getSearchEdit() {
        return searchEdit;
    }

    /**
     * Skipped while no query is stored.
     */
    public void repeatSearch() {
        if (TextUtils.isEmpty(myQuery) == false) {
            doSearch(myQuery);
        }
    }

    /**
     * Each level is null-checked, so this can be called before the edit field exists.
     */
    public void hideInputMethod() {
        if (searchEdit != null) {
            if (searchEdit.getEditText() != null) {
                searchEdit.getEditText().hideInputMethod();
            }
        }
    }

    /**
     * Cancel goes through FindDialog.hide, which dismisses the dialog. For the arrows the web view
     * moves its highlight first and moveMatch then updates the counter; the keyboard is hidden
     * after either arrow, even when the tab is not an X5PageContainer.
     */
    @Override
    public void onClick(View v) {
        if (v == cancelBtn) {
            hideInputMethod();
            FindDialog dialog = FindDialog.getInstance();
            if (dialog != null) dialog.hide();
        } else if (v == prevFind_bt) {
            BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentWindow();
            if (page instanceof X5PageContainer) {
                X5PageContainer wrapper = (X5PageContainer) page;

                wrapper.getWebView().findNext(false);
                moveMatch(false);
            }
            hideInputMethod();
        } else if (v == nextFind_bt) {
            BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentWindow();
            if (page instanceof X5PageContainer) {
                X5PageContainer wrapper = (X5PageContainer) page;

                wrapper.getWebView().findNext(true);
                moveMatch(true);
            }
            hideInputMethod();
        }
    }

    /**
     * FindDialog.show registers this bar as its dismiss listener, so closing the dialog empties
     * the field, drops the stored query, zeroes both counters and disables the arrows.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        searchEdit.setInputText("");
        myQuery = null;
        myHit = 0;
        myCount = 0;
        nextFind_bt.setClickable(false);
        prevFind_bt.setClickable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the child views are drawn, so the overlay tints the bar's own
        // background and sits beneath the child views.
        super.onDraw(canvas);
        // In night mode, cover the bar with a translucent white layer
        if (BrowserEngine.getInstance().getLoader().isNightMode()) {
            Paint paint = new Paint();
            paint.setColor(0x4FFFFFFF);

            canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
        }

    }

    /**
     * With the keyboard hidden the hint uses the opaque text colour.
     */
    @Override
    public void onHiddenInputMethod() {
        searchEdit.setHintColor(myFontColor);
        searchEdit.invalidate();
    }

    @Override
    public void onInputMethodViewSizeChange(int l, int t, int r, int b) {

    }

    /**
     * With the keyboard shown the hint goes back to alpha 128.
     */
    @Override
    public void onShowInputMethod() {
        searchEdit.setHintColor(Color.argb(128, Color.red(myFontColor),
                Color.green(myFontColor), Color.blue(myFontColor)));
        searchEdit.invalidate();
    }

    /**
     * Re-reads each theme resource set in the constructor. myFontColor is refreshed before the
     * hint colour is rebuilt from it, and the counter keeps the rule of using the disabled colour
     * at zero matches.
     */
    @Override
    public void switchSkin() {
        super.switchSkin();
        setBackgroundDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_bkg_normal));
        cancelBtn.setTextColorNormalPressIds("theme_adrbar_btn_cancel_text_normal", "theme_adrbar_btn_cancel_text_pressed");
        myFindbar.setBackgroundDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_input_bkg));
        find_icon.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_icon_search_normal));
        if (BrowserEngine.getInstance().getLoader().isNightMode())
            find_icon.setAlpha(myAlpha);
        else
            find_icon.setAlpha(255);
        myFontColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal);
        searchEdit.setHintColor(Color.argb(128, Color.red(myFontColor),
                Color.green(myFontColor), Color.blue(myFontColor)));
        searchEdit.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal));

        hitText.setTextColor(ResourceHelper.getColor(myCount == 0 ? com.tencent.mtt.R.color.find_within_page_inputbox_count_disable : com.tencent.mtt.R.color.theme_adrbar_text_input_normal));

        prevFind_bt.setImageNormalPressIds("theme_find_within_page_backforward", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_adrbar_btn_refresh_pressed");
        nextFind_bt.setImageNormalPressIds("theme_find_within_page_forward", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_adrbar_btn_refresh_pressed");


    }
}
