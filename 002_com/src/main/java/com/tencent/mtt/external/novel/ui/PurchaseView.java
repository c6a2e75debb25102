/*
 * Builds a purchase panel that is drawn into a bitmap and driven by coordinates passed to
 * touchHandle. initLayout(type) creates the title, price line, checkbox row and two option
 * buttons, and sets their text and tags. prepareDrawingCache measures and lays the panel out at a
 * given width, and getDrawingCache renders it into a cached bitmap only when cacheDirty is set.
 * touchHandle hit-tests and clicks the buttons or checkbox, and a button click passes its tag and
 * serialId to readerView.handlePayAction. updateViewState syncs the checkbox, skin and price, and
 * it and touchHandle use views that initLayout must create first.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.reader.IReaderPurchaseView;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class PurchaseView extends SkinLinearLayout implements IReaderPurchaseView {

    StyledButton firstOption;
    StyledButton secondOption;

    ThemeTextView titleText;
    ThemeTextView priceText;
    ThemeTextView checkboxLabel;

    QBCheckBox checkBox;

    //尺寸参数，单位pixels
    final int titleSize = ResourceHelper.getDimensionPixelSize(R.dimen.akg);
    final int optionHeight = ResourceHelper.getDimensionPixelSize(R.dimen.akh);//按钮高度
    final int smallGap = ResourceHelper.getDimensionPixelSize(R.dimen.aki);
    final int optionGap = ResourceHelper.getDimensionPixelSize(R.dimen.akj);
    final int largeGap = ResourceHelper.getDimensionPixelSize(R.dimen.akk);//第一二个按钮间距
    final int sideMargin = ResourceHelper.getDimensionPixelSize(R.dimen.akl);//各个控件左右边距
    final int verticalMargin = ResourceHelper.getDimensionPixelSize(R.dimen.akm);//上下间距
    final int checkboxMargin = ResourceHelper.getDimensionPixelSize(R.dimen.akn);
    final int bottomGap = ResourceHelper.getDimensionPixelSize(R.dimen.ako);

    //颜色参数
    final int fontColor = ResourceHelper.getColor(com.tencent.mtt.R.color.novel_contentpage_purchase_font_color);
    final int checkboxColor = ResourceHelper.getColor(com.tencent.mtt.R.color.novel_contentpage_checkbox_color);

    //文本信息
    final String firstOptionText = ResourceHelper.getStringById(R.string.auk);
    final String secondOptionText = ResourceHelper.getStringById(R.string.aul);
    final String thirdOptionText = ResourceHelper.getStringById(R.string.aum);
    final String fourthOptionText = ResourceHelper.getStringById(R.string.aun);
    final String checkboxText = ResourceHelper.getStringById(R.string.auo);
    
    /**
     * Built anew by each initLayout call.
     */
    SkinLinearLayout contentLayout = null;
    SkinLinearLayout checkRow = null;
    protected boolean nightMode = false;
    /**
     * The view held down by the current gesture, or null. touchHandle sets and clears it.
     */
    View pressedView = null;

    /**
     * Reused by getDrawingCache while its size matches the view. cacheDirty forces a redraw into
     * it and is set by each state change in touchHandle and updateViewState.
     */
    Bitmap cachedBitmap = null;
    boolean cacheDirty = false;

    /**
     * The type passed to the latest touchHandle release that clicked, sent as SerialId in the pay
     * action Bundle.
     */
    private int serialId = 0;

    public PurchaseView(Context ctx, NovelReaderView v) {
        super(ctx);
        context = ctx;
        percent = 0;
        
        readerView = v;

        nightMode = BrowserEngine.getInstance().getLoader().isNightMode();
        if (Build.VERSION.SDK_INT > 10) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        setDrawingCacheEnabled(true);
    }

    Context context;
    int percent;

    /**
     * Tests the first button, then the second, then the checkbox row, skipping hidden ones, and
     * returns the first hit or null. Each hit rect is in contentLayout coordinates and is moved
     * down by that view's own top margin before the test.
     */
    private View findTouchedView(int x, int y) {
        Rect r1 = new Rect();
        Rect r2 = new Rect();
        Rect r3 = new Rect();

        firstOption.getHitRect(r1);
        r1.offset(0, ((LayoutParams)firstOption.getLayoutParams()).topMargin);
        secondOption.getHitRect(r2);
        r2.offset(0, ((LayoutParams)secondOption.getLayoutParams()).topMargin);
        checkRow.getHitRect(r3);
        r3.offset(0, ((LayoutParams)checkRow.getLayoutParams()).topMargin);

        if (firstOption.getVisibility() == View.VISIBLE && r1.contains(x, y)) {
            return firstOption;
        }
        else if (secondOption.getVisibility() == View.VISIBLE && r2.contains(x, y)) {
            return secondOption;
        }
        else if (checkRow.getVisibility() == View.VISIBLE && r3.contains(x, y)) {
            return checkRow;
        }
        else {
            return null;
        }
    }

    /**
     * Creates checkRow with the checkbox and a multi-line label indented by checkboxMargin.
     * Ticking the box writes the static NovelReaderView.isVipBook, which updateViewState reads
     * back, so the value is not held by this instance alone.
     */
    private void enable() {
        checkRow = new SkinLinearLayout(context);
        checkRow.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = checkboxMargin;
        lp.gravity = Gravity.CENTER_VERTICAL;

        this.checkBox = new QBCheckBox(context);

        this.checkboxLabel = new ThemeTextView(context);
        checkboxLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.hi));
        checkboxLabel.setText(checkboxText);
        checkboxLabel.setTextColor(checkboxColor);
        checkboxLabel.setSingleLine(false);

        checkRow.addView(checkBox);
        checkRow.addView(checkboxLabel, lp);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NovelReaderView.isVipBook = isChecked;
            }
        });
    }

    @Override
    public Bitmap getDrawingCache() {
        try {
            Bitmap b = cachedBitmap;
            int width = getWidth();
            int height = getHeight();
            // A missing bitmap or a size change recycles the old bitmap, makes a new ARGB_8888 one
            // and forces a redraw. An unchanged size reuses the bitmap.
            if (b == null || b.getWidth() != width || b.getHeight() != height) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
                b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                cachedBitmap = b;
                cacheDirty = true;
            }

            // Erasing first keeps old pixels from showing under transparent parts of the new
            // drawing.
            if (cacheDirty) {
                b.eraseColor(Color.TRANSPARENT);
                Canvas cacheCanvas = new Canvas(b);
                draw(cacheCanvas);
                cacheDirty = false;
            }
            return b;
        }
        catch (Throwable t) {
            return null;
        }
    }

    @Override
    public void initLayout(int type) {

        // Clears the views from a previous call so the panel can be rebuilt for another type.
        removeAllViews();
        contentLayout = new SkinLinearLayout(this.getContext());
        contentLayout.removeAllViews();
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        {//title label
            this.titleText = new ThemeTextView(context);
            titleText.setTextSize((int)ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
            titleText.setLines(2);
            titleText.setTextColor(fontColor);
            params.leftMargin = sideMargin;
            params.rightMargin = sideMargin;

            contentLayout.addView(titleText, params);
        }

        {//price label
            this.priceText = new ThemeTextView(context);
            priceText.setTextSize((int)ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
            // Formats percent both as is and divided by 100, for example 150 and 1.5.
            // updateViewState repeats this when the percent changes.
            String temp = ResourceHelper.getString(R.string.auj, percent, percent / 100.0f);
            priceText.setText(temp);
            priceText.setTextColor(fontColor);

            LinearLayout.LayoutParams ppp = new LinearLayout.LayoutParams((MarginLayoutParams)params);
            ppp.topMargin = verticalMargin;
            ppp.leftMargin = sideMargin;
            // The later assignment wins, so the top margin is smallGap.
            ppp.topMargin = smallGap;

            contentLayout.addView(priceText, ppp);
        }

        {//checkbox row
            enable();
            LinearLayout.LayoutParams sdgs = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            sdgs.topMargin = verticalMargin;
            sdgs.leftMargin = sideMargin;
            sdgs.rightMargin = sideMargin;
            // As above, optionGap replaces verticalMargin as the top margin.
            sdgs.topMargin = optionGap;
            contentLayout.addView(checkRow, sdgs);
        }

        {//first option button
            this.firstOption = new StyledButton(context, 12);
            firstOption.setTextSize((int)ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
            firstOption.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag set in the switch below becomes the ViewTag string, for example "1"
                    // for this button in type 1. When the click comes through touchHandle,
                    // serialId was set just before performClick.
                    if (v instanceof StyledButton) {
                        StyledButton btn = ((StyledButton)v);
                        Bundle data = new Bundle();
                        data.putString("ViewTag", btn.getTag().toString());
                        data.putInt("SerialId", serialId);
                        if (readerView != null) {
                            readerView.handlePayAction(data);
                        }
                    }

                }
            });

            LinearLayout.LayoutParams sdgs1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, optionHeight);
            sdgs1.topMargin = verticalMargin;
            sdgs1.leftMargin = sideMargin;
            sdgs1.topMargin = smallGap;
            sdgs1.rightMargin = sideMargin;
            contentLayout.addView(firstOption, sdgs1);
        }

        {//second option button
            secondOption = new StyledButton(context, 12);
            secondOption.setTextSize((int)ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
            secondOption.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v instanceof StyledButton) {
                        StyledButton btn = ((StyledButton)v);
                        Bundle data = new Bundle();
                        data.putString("ViewTag", btn.getTag().toString());
                        data.putInt("SerialId", serialId);
                        if (readerView != null) {
                            readerView.handlePayAction(data);
                        }
                    }

                }
            });

            LinearLayout.LayoutParams sdgs1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, optionHeight);
            sdgs1.topMargin = verticalMargin;
            sdgs1.leftMargin = sideMargin;
            // largeGap sets the space between the two buttons.
            sdgs1.topMargin = largeGap;
            sdgs1.rightMargin = sideMargin;
            contentLayout.addView(secondOption, sdgs1);
        }

        // Type 1 shows both buttons and the checkbox row, tagged 1 and 2. Types 2 to 4 hide the
        // second button and the row and keep one button, tagged 3 for type 2 and 0 for types 3 and
        // 4, which differ only in title. Other types set no texts or tags.
        switch (type) {
        case 1:
        {
            titleText.setText(ResourceHelper.getStringById(R.string.auh));
            titleText.setLines(2);

            firstOption.setText(firstOptionText);
            firstOption.setTag(Integer.valueOf(1));

            secondOption.setText(secondOptionText);
            secondOption.setStyle(6);
            secondOption.setTag(Integer.valueOf(2));
            break;
        }
        case 2:
        {
            titleText.setText(ResourceHelper.getStringById(R.string.aui));
            titleText.setLines(2);

            firstOption.setText(thirdOptionText);
            firstOption.setTag(Integer.valueOf(3));

            secondOption.setVisibility(View.GONE);
            checkRow.setVisibility(View.GONE);

            break;
        }
        case 3:
        {
            titleText.setText(ResourceHelper.getStringById(R.string.auf));
            titleText.setLines(2);

            firstOption.setText(fourthOptionText);
            firstOption.setTag(Integer.valueOf(0));

            secondOption.setVisibility(View.GONE);
            checkRow.setVisibility(View.GONE);

            break;
        }
        case 4:
        {
            titleText.setText(ResourceHelper.getStringById(R.string.aug));
            titleText.setLines(2);

            firstOption.setText(fourthOptionText);
            firstOption.setTag(Integer.valueOf(0));

            secondOption.setVisibility(View.GONE);
            checkRow.setVisibility(View.GONE);

            break;
        }
        default:
            break;
        }

        // contentLayout gets vertical margins and is centred vertically in this panel.
        LinearLayout.LayoutParams dsfdsfds = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dsfdsfds.topMargin = verticalMargin;
        dsfdsfds.bottomMargin = verticalMargin;
        dsfdsfds.gravity = Gravity.CENTER_VERTICAL;
        this.addView(contentLayout, dsfdsfds);

    }

    NovelReaderView readerView;

    @Override
    public void prepareDrawingCache(int width) {
        // An exact width and an unspecified height let the panel take its natural height. This
        // must run before getDrawingCache, which uses the laid-out size.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void switchSkin() {
        // The null checks let this run before initLayout has made the labels.
        if (titleText != null) {
            titleText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_contentpage_purchase_font_color));
        }

        if (priceText != null) {
            priceText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_contentpage_purchase_font_color));
        }

        if (checkboxLabel != null) {
            checkboxLabel.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_contentpage_checkbox_color));
        }

        super.switchSkin();
    }

    @Override
    public boolean touchHandle(int x, int y, int action, int type) {
        Rect tempRect = new Rect();
        switch (action) {
        // A down consumes the gesture only when it lands on a visible button or the checkbox row.
        case MotionEvent.ACTION_DOWN: {
            pressedView = findTouchedView(x, y);
            if (pressedView != null) {
                pressedView.setPressed(true);
                cacheDirty = true;
            }
            return (pressedView != null);
        }
        case MotionEvent.ACTION_UP: {
            if (pressedView != null) {

                pressedView.getHitRect(tempRect);
                tempRect.offset(0, ((LayoutParams)pressedView.getLayoutParams()).topMargin);

                // serialId is set before the click so that a button's pay action carries this
                // type. The checkbox row forwards its click to the checkbox, which toggles it and
                // so updates NovelReaderView.isVipBook.
                if (tempRect.contains(x, y)) {
                    pressedView.setPressed(false);
                    serialId = type;

                    if (pressedView instanceof SkinLinearLayout) {
                        checkBox.performClick();
                    }
                    else {
                        pressedView.performClick();
                    }
                    pressedView = null;
                    cacheDirty = true;
                }
                else {
                    // A release outside the pressed view falls through to the code after the
                    // switch, which unpresses it. Every release path ends with pressedView null,
                    // so a release always returns false.
                    break;
                }
            }

            return (pressedView != null);

        }
        case MotionEvent.ACTION_MOVE: {
            if (pressedView != null) {
                pressedView.getHitRect(tempRect);
                tempRect.offset(0, ((LayoutParams)pressedView.getLayoutParams()).topMargin);
                // Sliding off the pressed view ends the press, and moving back in does not press
                // it again.
                if (!tempRect.contains(x, y)) {
                    pressedView.setPressed(false);
                    pressedView = null;
                    cacheDirty = true;
                }
            }

            return (pressedView != null);
        }
        default:
            break;
        }

        // Reached on cancel and other actions, and on a release outside the pressed view.
        if (pressedView != null) {
            pressedView.setPressed(false);
            pressedView = null;
            cacheDirty = true;
        }

        return (pressedView != null);

    }

    @Override
    public void updateViewState(int p) {
        boolean night = BrowserEngine.getInstance().getLoader().isNightMode();
        // Setting the checkbox runs its listener, which writes the same value back to isVipBook.
        if (checkBox.isChecked() != NovelReaderView.isVipBook) {
            checkBox.setChecked(NovelReaderView.isVipBook);
            cacheDirty = true;
        }

        // nightMode is updated after switchSkin, so the next call only reskins on another change.
        if (night != nightMode) {
            switchSkin();
            cacheDirty = true;
            nightMode = BrowserEngine.getInstance().getLoader().isNightMode();
        }

        // The price text is reformatted only when the percent changes, and each change in this
        // method marks the bitmap for redraw.
        if (p != percent) {
            percent = p;
            String temp = ResourceHelper.getString(R.string.auj, percent, percent / 100.0f);
            priceText.setText(temp);
            cacheDirty = true;
        }

    }

}
