/*
 * Shows clipboard history in a panel at the bottom of a full-screen dialog and hands the tapped
 * entry's text to a ClipChosenListener. initWindow builds every view once in the constructor.
 * onStart registers for input-method events, sizes the list to the input area's height and loads
 * history into ClipListAdapter. A row tap travels from the adapter to this dialog's onClick, which
 * reports the text and dismisses. isEmpty is set whenever data changes and is read while the list
 * draws, so the list paints a placeholder text when it is empty. onStop posts an unregister
 * message that a quick restart can cancel.
 */
package com.tencent.mtt.browser.clipboard;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.bookmark.listener.ItemClickListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.clipboard.ClipboardHistory;
import com.tencent.mtt.browser.engine.clipboard.ClipboardItem;
import com.tencent.mtt.browser.engine.clipboard.ClipboardListener;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class ClipboardDialog extends BaseDialog implements View.OnClickListener,
        ItemClickListener, FeatureFlags.InputMethodListener, ClipboardListener {

    private SkinLinearLayout container;
    private EditableListView listView = null;
    private ClipListAdapter clipAdapter;
    private ThemeTextView emptyView;
    private ThemeTextView confirmButton;
    private ThemeTextView cancelButton;

    /**
     * When true, onKeyDown consumes the back key so the dialog stays open.
     */
    private boolean backBlocked = false;

    /**
     * Row height in pixels, used for every row, for the adapter's content height and for the
     * fallback dialog height.
     */
    int itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a4a);
    private final int baseOffset = 0;

    /**
     * Height of the title bar, subtracted from the computed dialog height to get the list height.
     */
    private int titleHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a4_);

    /**
     * Cleared by dismiss, so a row chosen after closing reports nothing.
     */
    private ClipChosenListener callback = null;
    /**
     * Only stored here. The listener that actually fires on dismiss is the one the constructor
     * passes to the base class.
     */
    private DialogInterface.OnDismissListener dismissListener = null;

    /**
     * Source of the input-area height, of input-method listener registration and of the
     * fullscreen-input flag.
     */
    private FeatureFlags clipManager;

    /**
     * Written by refreshList and onClipItemRemoved and read by the list's dispatchDraw to decide
     * whether to paint emptyText.
     */
    boolean isEmpty = false;
    Paint emptyPaint = new Paint();
    String emptyText = ResourceHelper.getStringById(R.string.a97);
    /**
     * Measured once in initWindow. The list centres emptyText horizontally with this width.
     */
    int emptyTextWidth = 0;
    int emptyTextHeight = 0;
    private int emptyTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);

    /**
     * clipManager must be assigned before initWindow, because initWindow ends in buildContent,
     * which calls computeListHeight and reads clipManager.
     */
    public ClipboardDialog(Context context, DialogInterface.OnDismissListener dismissListener) {
        super(context, R.style.y);
        // Calls the base version directly, because this class's override only stores the listener
        // and would not register it with the dialog.
        super.setOnDismissListener(dismissListener);
        this.clipManager = BrowserEngine.getInstance().getViewManager();
        this.initWindow();
    }

    /**
     * Fills the title bar from left to right: a weighted label that takes the spare width, then a
     * wrap-content container holding the confirm and cancel buttons. The ids given to the buttons
     * are what onClick switches on.
     */
    private void buildButtons(SkinLinearLayout titleBar) {
        String strConfirm = ResourceHelper.getStringById(R.string.km);
        String strCancel = ResourceHelper.getStringById(R.string.a7);
        String strEmpty = ResourceHelper.getStringById(R.string.a95);

        int width = ResourceHelper.getDimensionPixelSize(R.dimen.a47);
        int height = ResourceHelper.getDimensionPixelSize(R.dimen.a48);
        int rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a49);

        // This local shadows the field of the same name and uses a different dimension, so the
        // title label and the empty-list text can differ in size.
        int emptyTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hp);
        int buttonTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
        int leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.t2);

        emptyView = new ThemeTextView(context);
        emptyView.setTextSize(emptyTextSize);
        emptyView.setText(strEmpty);
        emptyView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.clipboard_text_normal));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the label absorb all leftover width, which pushes the button container to
        // the right edge.
        params.weight = 1;
        params.leftMargin = leftMargin;
        emptyView.setLayoutParams(params);
        emptyView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        emptyView.setClickable(false);
        emptyView.setEnabled(false);
        titleBar.addView(emptyView);

        SkinLinearLayout container = new SkinLinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        containerParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        container.setLayoutParams(containerParams);
        container.setClickable(false);
        container.setEnabled(false);
        titleBar.addView(container);

        confirmButton = new ThemeTextView(context);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                width, height
        );
        btnParams.rightMargin = rightMargin;
        btnParams.gravity = Gravity.CENTER_VERTICAL;
        confirmButton.setLayoutParams(btnParams);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setBackgroundNormalPressIds("theme_clipboard_button_bkg_normal", ViewBackgroundHelper.NONE,
                "theme_clipboard_button_bkg_pressed", ViewBackgroundHelper.NONE);
        confirmButton.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.clipboard_text_normal));
        confirmButton.setTextSize(buttonTextSize);
        confirmButton.setText(strConfirm);
        confirmButton.setFocusable(true);
        confirmButton.setClickable(true);
        // Id 1 sends clicks to the branch of onClick that clears the history.
        confirmButton.setId(1);
        confirmButton.setOnClickListener(this);
        container.addView(confirmButton);

        cancelButton = new ThemeTextView(context);
        LinearLayout.LayoutParams btnParams2 = new LinearLayout.LayoutParams(
                width, height
        );
        btnParams2.rightMargin = rightMargin;
        btnParams2.gravity = Gravity.CENTER_VERTICAL;
        cancelButton.setLayoutParams(btnParams2);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundNormalPressIds("theme_clipboard_button_bkg_normal", ViewBackgroundHelper.NONE,
                "theme_clipboard_button_bkg_pressed", ViewBackgroundHelper.NONE);
        cancelButton.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.clipboard_text_normal));
        cancelButton.setTextSize(buttonTextSize);
        cancelButton.setText(strCancel);
        cancelButton.setFocusable(true);
        cancelButton.setClickable(true);
        // Id 2 sends clicks to the plain-dismiss branch of onClick.
        cancelButton.setId(2);
        cancelButton.setOnClickListener(this);
        container.addView(cancelButton);
    }

    @Override
    public void onRelease() {
        super.onRelease();

        this.dismiss();
    }

    public void setCallback(ClipChosenListener cb) {
        callback = cb;
    }

    /**
     * The callback runs before dismiss, because dismiss sets callback to null.
     */
    private void notifyAndDismiss(String content) {
        if (callback != null)
            callback.onClipChosen(content);

        dismiss();
    }

    /**
     * Stores the listener only, without registering it with the dialog. It is handed back through
     * getDismissListener.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public OnDismissListener getDismissListener() {
        return dismissListener;
    }

    /**
     * The adapter's removeAt calls this before dropping the item from its own list. The item is
     * removed from the shared history, clearIfMatches is called with its text, and the history is
     * read again to set the empty state. This returns early before the list exists or when item is
     * null. No redraw is triggered here.
     */
    @Override
    public void onClipItemRemoved(ClipboardItem item) {
        if (listView == null)
            return;

        if (item == null)
            return;

        ClipboardHistory dm = BrowserEngine.getInstance().getClipboardHistory();
        dm.removeItem(item);

        dm.clearIfMatches(item.content);

        ArrayList<ClipboardItem> items = dm.getHistoryList();
        if (items == null || items.size() == 0) {
            isEmpty = true;
            updateButtons(true);
        } else {
            isEmpty = false;
            updateButtons(false);
        }
    }

    /**
     * A null list is treated as empty. The adapter is created and attached on the first call only,
     * with this dialog as both its click and its removal listener. Later calls just replace its
     * items. The empty flag and button state follow the new size, then the list redraws.
     */
    private void refreshList(ArrayList<ClipboardItem> items) {
        if (items == null)
            items = new ArrayList<ClipboardItem>();

        if (clipAdapter == null) {
            clipAdapter = new ClipListAdapter(listView);
            clipAdapter.setClipboardListener(this);
            clipAdapter.setItemClickListener(this);

            listView.setAdapter(clipAdapter);
        }

        // The adapter keeps this exact list reference, so its removeAt changes the same list
        // object.
        clipAdapter.setItems(items);

        if (items.size() == 0) {
            isEmpty = true;
            updateButtons(true);
        } else {
            isEmpty = false;
            updateButtons(false);
        }

        refreshAdapter();
    }

    /**
     * Only the confirm button is toggled, so cancel stays usable on an empty list. When disabled
     * it gets a lower alpha value, no clicks and the disabled text colour.
     */
    private void updateButtons(boolean disable) {
        if (confirmButton != null) {
            if (disable) {
                ViewAlphaHelper.setAlpha(confirmButton, 77.0f);
                confirmButton.setClickable(false);
                confirmButton.setEnabled(false);
                confirmButton.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.clipboard_text_disable));
            } else {
                ViewAlphaHelper.setAlpha(confirmButton, 255.0f);
                confirmButton.setClickable(true);
                confirmButton.setEnabled(true);
                confirmButton.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.clipboard_text_normal));
            }
        }
    }

    /**
     * Measures emptyText for centring, then sets up the window. requestWindowFeature must run
     * before any content is set, which is why buildContent and its setContentView come last.
     */
    private void initWindow() {
        emptyPaint.setTextSize(emptyTextSize);
        emptyPaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.clip_win_list_empty_text));

        emptyTextHeight = StringUtils.getStringHeight(emptyTextSize);
        emptyTextWidth = StringUtils.getStringWidth(emptyText, emptyTextSize);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window win = getWindow();
        WindowManager.LayoutParams attr = win.getAttributes();
        // The window covers the whole screen, so the transparent root frame can catch taps outside
        // the panel.
        attr.gravity = Gravity.BOTTOM | Gravity.LEFT;
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.format = PixelFormat.RGB_565;
        win.setAttributes(attr);
        win.setWindowAnimations(R.style.bp);
        // With FLAG_NOT_FOCUSABLE the dialog does not take input focus, so key input stays with
        // the window beneath it.
        win.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // The fullscreen flag follows the settings loader's answer, so the dialog matches the
        // browser's fullscreen state.
        if (BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen((Window) null))
            win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        buildContent();
    }

    /**
     * One history row: a single-line text that is cut off with an ellipsis, plus a draft label
     * that is added only when needed. A 1-pixel separator is drawn along the bottom.
     */
    public class ClipItemView extends SkinLinearLayout {

        ClipboardItem clipItem;
        public ThemeTextView textView;
        public ThemeTextView draftLabel;

        private Paint pt = new Paint();

        public ClipItemView(Context context, ClipboardItem item) {
            super(context);
            pt.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.clip_board_list_item_bottom_line_color));
            createViews();
            bind(item);
        }

        private void createViews() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    itemHeight);
            setLayoutParams(params);
            setOrientation(LinearLayout.HORIZONTAL);

            textView = new ThemeTextView(context);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1
            );
            textView.setLayoutParams(textParams);
            int textPadding = ResourceHelper.getDimensionPixelSize(R.dimen.se);
            textView.setPadding(textPadding, 0, textPadding, 0);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.clipboard_text_normal));
            textView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
            textView.setLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setHorizontallyScrolling(true);
            textView.setClickable(false);
            textView.setEnabled(false);
            addView(textView);
        }

        /**
         * Can be called again on a recycled row. The label view is created once, on the first
         * draft item, and is then switched between VISIBLE and GONE instead of being added again.
         */
        void bind(ClipboardItem item) {
            clipItem = item;
            textView.setText(clipItem.content);

            // type 1 marks a draft entry, which gets an extra label
            if (clipItem.type == 1) {
                if (draftLabel == null) {
                    ThemeTextView labelView = new ThemeTextView(context);
                    int width = ResourceHelper.getDimensionPixelSize(R.dimen.a4b);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
                    labelView.setLayoutParams(params);
                    labelView.setGravity(Gravity.CENTER);
                    labelView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));
                    labelView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.clip_win_list_draft_text));
                    labelView.setText(ResourceHelper.getStringById(R.string.a96));
                    labelView.setClickable(false);
                    labelView.setEnabled(false);
                    addView(labelView);
                    draftLabel = labelView;
                } else {
                    if (draftLabel.getVisibility() != View.VISIBLE)
                        draftLabel.setVisibility(View.VISIBLE);
                }
            } else {
                if (draftLabel != null && draftLabel.getVisibility() == View.VISIBLE) {
                    draftLabel.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The separator is drawn after the children, so it sits above them.
         */
        @Override
        public void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            canvas.drawRect(getLeft(), getBottom() - 1, getRight(), getBottom(), pt);
        }
    }

    /**
     * Acts as its own ItemListener through setListener(this), so taps come back to onItemClick.
     * Clicks are forwarded to itemClickListener and removals to clipListener. refreshList sets
     * both of these before use.
     */
    public class ClipListAdapter extends EditableAdapter implements EditableAdapter.ItemListener {

        private ArrayList<ClipboardItem> items;
        private Context context;
        private ItemClickListener itemClickListener;
        private ClipboardListener clipListener;

        public ClipListAdapter(ScrollbarRecyclerView scrollView) {
            super(scrollView);
            setListener(this);
            context = scrollView.getContext();
        }

        public void setItems(ArrayList<ClipboardItem> items) {
            this.items = items;
        }

        /**
         * Builds each holder with an empty placeholder item. The real content arrives later in
         * onBindCell.
         */
        @Override
        public EditableItemBase createItemHolder(ViewGroup viewGroup, int i) {
            EditableItemBase stockHolder = new EditableItemBase();

            ClipboardItem item = new ClipboardItem();
            stockHolder.contentView = new ClipItemView(context, item);
            return stockHolder;
        }

        /**
         * Positions inside items get their entry and can be dragged. Any position past the end is
         * bound to a blank item and cannot be dragged. Selection is turned off in every case.
         */
        @Override
        public void onBindCell(EditableItemBase editableItemBase, int i, int i1) {
            if (i < items.size()) {
                ClipboardItem item = items.get(i);
                if (editableItemBase.contentView instanceof ClipItemView)
                    ((ClipItemView) editableItemBase.contentView).bind(item);
                else {
                    ClipItemView contentView = new ClipItemView(context, item);
                }
                editableItemBase.setDraggable(true);
            } else {
                ClipboardItem item = new ClipboardItem();
                if (editableItemBase.contentView instanceof ClipItemView)
                    ((ClipItemView) editableItemBase.contentView).bind(item);
                else {
                    ClipItemView contentView = new ClipItemView(context, item);
                }
                editableItemBase.setDraggable(false);
            }

            editableItemBase.setSelectable(false);
        }

        @Override
        public boolean onItemLongClick(View view, int i) {
            return false;
        }

        /**
         * Passes the row view to the dialog's onClick, which reads clipItem from it.
         */
        @Override
        public void onItemClick(View convertView, int positon, EditableItemBase itemBase) {
            if (itemBase.contentView instanceof ClipItemView) {
                ClipItemView view = (ClipItemView) itemBase.contentView;
                itemClickListener.onClick(view);
            }
        }

        @Override
        public void onItemSelectChanged(View view, int i, EditableItemBase editableItemBase) {

        }

        @Override
        public void onItemCheckChanged(View view, int i, boolean b) {

        }

        /**
         * Needs setItems to have been called first. refreshList does this right after creating the
         * adapter.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemHeight(int i) {
            return itemHeight;
        }

        /**
         * Every row has the same height, so with 5 items and itemHeight 60 this gives 300.
         */
        @Override
        public int getContentHeight() {
            return getItemCount() * itemHeight;
        }

        /**
         * The listener is told before removal, so items.get(i) still refers to the row being
         * removed.
         */
        public void removeAt(int i) {
            clipListener.onClipItemRemoved(items.get(i));
            items.remove(i);
        }

        /**
         * Returns the same base type for every position, so all rows share one holder type.
         */
        @Override
        public int getBaseType(int i) {
            return 2147483543;
        }

        public void setItemClickListener(ItemClickListener l) {
            itemClickListener = l;
        }

        public void setClipboardListener(ClipboardListener l) {
            clipListener = l;
        }
    }

    /**
     * Returns the full dialog height, title included. The input-area height is used when it lies
     * between 1 and one less than the screen height. Otherwise the fallback is the title plus four
     * and a half rows: with title 40 and itemHeight 60 this gives 40 + 240 + 30 = 310.
     */
    private int computeListHeight() {
        int screenHeight = BrowserEngine.getInstance().getScreenHeight();
        int recommendHeight = clipManager.getInputAreaHeight();

        if (recommendHeight < 1 || recommendHeight >= screenHeight) {
            recommendHeight = titleHeight + itemHeight * 4 + itemHeight / 2;
        }

        return recommendHeight;
    }

    /**
     * The root frame (id 3) is clickable and sends taps on its empty area to onClick, which
     * dismisses. The bottom panel (id 4) is also clickable, so taps on it are absorbed instead of
     * reaching the frame, and onClick has no case for id 4. The panel stacks the title bar above
     * the list.
     */
    private void buildContent() {
        Context context = getContext();
        FrameLayout layout = new FrameLayout(context);
        layout.setClickable(true);
        layout.setId(3);
        layout.setBackgroundColor(0);
        layout.setOnClickListener(this);

        container = new SkinLinearLayout(context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT);
        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setClickable(true);
        container.setId(4);
        container.setOnClickListener(this);
        layout.addView(container);

        SkinLinearLayout titleContainer = new SkinLinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));
        titleContainer.setNormalImages("clipboard_title_bkg", ViewBackgroundHelper.NONE);
        titleContainer.setClickable(false);
        titleContainer.setEnabled(false);

        buildButtons(titleContainer);

        container.addView(titleContainer);

        // Draws the placeholder after the rows, centred horizontally, with its baseline
        // emptyTextHeight below the list's top edge.
        listView = new EditableListView(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                if (isEmpty) {
                    // For example, a width of 720 and a text width of 200 put the text's left edge
                    // at 260.
                    int frameLeft = (getWidth() - emptyTextWidth) / 2;
                    int baseline = emptyTextHeight;
                    ColorUtils.drawText(canvas, emptyPaint, frameLeft, baseline, emptyText);
                }
            }
        };

        // The initial list height. onStart recomputes it through updateListHeight each time the
        // dialog is shown.
        int height = computeListHeight();
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height - titleHeight);
        listView.setLayoutParams(listParams);
        listView.setResourceKeys(ViewBackgroundHelper.NONE, "clip_board_input_list_bkg");
        listView.setClickable(false);
        listView.setEnabled(false);
        container.addView(listView);

        setContentView(layout);
    }

    /**
     * Passing false sets animation resource 0, so the window shows or hides without animation.
     */
    public void setAnimated(boolean anim) {
        Window win = getWindow();
        int animRes = 0;

        if (anim) {
            animRes = R.style.bp;
        } else {
            animRes = 0;
        }

        win.setWindowAnimations(animRes);
    }

    /**
     * Clears the callback first so nothing is reported after closing. It also restores the
     * animation style, so an earlier setAnimated(false) does not affect the exit.
     */
    @Override
    public void dismiss() {
        setCallback(null);
        Window win = getWindow();
        win.setWindowAnimations(R.style.bp);
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Rows are checked before the id switch. Their views are never given ids, so they would
        // match none of the cases.
        if (view instanceof ClipItemView) {
            ClipboardItem item = ((ClipItemView) view).clipItem;
            notifyAndDismiss(item.content);
            return;
        }

        switch (view.getId()) {
            case 1: // Clear all
                // After clearing, the data is reloaded so the empty state shows, and the dismiss
                // is delayed 200 ms so that state is briefly visible. The Handler uses the looper
                // of the thread that delivers the click.
                BrowserEngine.getInstance().getClipboardHistory().clearAll();
                loadClipData();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ClipboardDialog.this.dismiss();
                    }
                }, 200);
                break;
            case 2: // Cancel
                this.dismiss();
                break;
            case 3: // Outside touch
                this.dismiss();
                break;
        }
    }

    @Override
    public void onShowInputMethod() {
    }

    @Override
    public void onHiddenInputMethod() {
        dismiss();
    }

    /**
     * When the input method switches to fullscreen mode, the dialog closes and clipManager is told
     * about fullscreen input. Otherwise the list is resized to the new input-area height.
     */
    @Override
    public void onInputMethodViewSizeChange(int w, int h, int oldw, int oldh) {
        InputMethodManager imm = (InputMethodManager) BrowserEngine.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isFullscreenMode()) {
            this.dismiss();
            clipManager.setFullscreenInput(true);
        } else {
            updateListHeight();
        }
    }

    /**
     * The search key is always consumed. The back key is consumed only while backBlocked is true;
     * otherwise it goes to the base handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backBlocked)
                return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Subtracts the title height from computeListHeight. If the list has no layout params yet, it
     * creates LinearLayout params, because the list sits inside a LinearLayout.
     */
    private void updateListHeight() {
        int height = computeListHeight() - titleHeight;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        listView.setLayoutParams(params);
        refreshAdapter();
    }

    private void loadClipData() {
        ClipboardHistory dm = BrowserEngine.getInstance().getClipboardHistory();
        refreshList(dm.getHistoryList());
    }

    private void refreshAdapter() {
        if (clipAdapter != null)
            clipAdapter.notifyDataSetChanged();
    }

    /**
     * Message 0 unregisters this dialog as an input-method listener on the main thread. It is
     * posted rather than run directly, so onStart can cancel it if the dialog restarts first.
     */
    private Handler imeListenerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                BrowserEngine.getInstance().getViewManager().removeInputMethodListener(ClipboardDialog.this);
            }
        }
    };

    /**
     * If an unregister message is still pending, cancelling it leaves the existing registration in
     * place. Otherwise the dialog registers now. Either way it ends up registered exactly once.
     * The height update and data load run on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (imeListenerHandler.hasMessages(0))
            imeListenerHandler.removeMessages(0);
        else
            clipManager.addInputMethodListener(this);
        updateListHeight();
        loadClipData();
        if (getContext() instanceof MainActivity) {
            BrowserEngine.getInstance().getTabManager().requestBarVisibility(8);
        }
    }

    /**
     * Earlier pending messages are removed before one new message is sent, so at most one
     * unregister is ever queued.
     */
    @Override
    protected void onStop() {
        super.onStop();
        imeListenerHandler.removeMessages(0);
        imeListenerHandler.sendEmptyMessage(0);
    }

    /**
     * Receives the content string of the tapped row.
     */
    public interface ClipChosenListener {
        void onClipChosen(String str);
    }

    /**
     * Reapplies the skin to the panel and redraws the rows before the base class runs.
     */
    @Override
    public void clearResumePending() {
        if (container != null)
            container.switchSkin();
        if (clipAdapter != null)
            clipAdapter.notifyDataSetChanged();
        super.clearResumePending();
    }
}
