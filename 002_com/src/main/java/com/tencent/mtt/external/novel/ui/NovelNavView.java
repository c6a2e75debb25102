/*
 * Builds the novel reader's navigation overlay: a vertical LinearLayout that shows one of three
 * panels at a time, chosen by viewMode. Mode 1 shows a chapter bar and a bottom button bar, mode 2
 * a scrolling list of alternative serial sources, and mode 3 a settings panel with brightness,
 * font size, skin and mode rows. createSourceButton switches modes, hides the other panels and
 * sets this view's own height to the stored height of the shown panel. Engine and offline-task
 * callbacks go through MessageHandler on the main looper, which reopens or rebuilds the source
 * list or reloads the chapter slider. Clicks update local state such as progress, the skin mark or
 * the list highlight, then usually pass the clicked view's id to NovelReaderView.onMenuAction.
 */
package com.tencent.mtt.external.novel.ui;

import MTT.BookSerialSource;
import MTT.GetBackupSerialDataRsp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar.MultiWindowButton;
import com.tencent.mtt.browser.video.ScreenBrightnessUtils;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelEngineEvent;
import com.tencent.mtt.external.novel.engine.NovelEngineListener;
import com.tencent.mtt.external.novel.engine.NovelOfflineManager;
import com.tencent.mtt.external.novel.engine.NovelReaderManager;
import com.tencent.mtt.external.novel.model.BookInfo;
import com.tencent.mtt.external.novel.model.ChapterContent;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.SerialNavigator;
import com.tencent.mtt.external.novel.model.SerialProgress;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

/**
 * Serves as click handler for its own buttons, as bookshelf and offline-task listener, and as
 * ProgressListener for the chapter and brightness sliders. These callbacks share the fields below.
 * modePanel and sourcePanel are built lazily and may still be null when a callback arrives, which
 * is why several methods check them first.
 */
public class NovelNavView extends SkinLinearLayout implements View.OnClickListener, NovelEngineListener, NovelOfflineManager.OfflineTaskListener, ProgressSlider.ProgressListener {
    QBFrameLayout ebookSkinButton;
    QBFrameLayout eyeshieldSkinButton;
    /**
     * Upper bound in pixels for the visible source list. rebuildSourceList caps its height here
     * and scrollToCurrentSource centres against it. It is set from one of two dimension resources
     * depending on orientation.
     */
    int maxListHeight;
    int mediumGap;
    /**
     * Holds 1 or 2, taken from settings, from the boolean constructor or from
     * Configuration.orientation. With 2 the larger list bound and the selected rotate icon are
     * used and the multi-window button is hidden. The value is also passed to layoutModePanel as
     * its layout mode.
     */
    private int orientation;
    QBFrameLayout parchmentSkinButton;
    private SkinLinearLayout sourceContentRow;
    private SkinLinearLayout fontSizeRow;
    QBFrameLayout defaultSkinButton = null;
    /**
     * Sources shown as rows in the source panel and read by index in createSourceItem.
     * onNovelEvent replaces the list wholesale; loadSourceList clears it and may add one entry.
     */
    public ArrayList<BookSerialSource> serialSources = new ArrayList<>();
    ThemeTextView skinDivider = null;
    QBImageTextView moreButton = null;
    ThemeTextView bottomSeparator = null;
    BrightnessSlider brightnessBar = null;
    QBImageTextView rotateButton = null;
    private Context context = null;
    NovelReaderView navListener = null;
    /**
     * Row whose source URL matched the current chapter when the rows were built, or the row the
     * user last picked. onClick uses it to move the highlight and scrollToCurrentSource uses it to
     * centre the list.
     */
    SourceItemView curSourceItem = null;
    SerialNavigator novelParams = new SerialNavigator();
    SkinLinearLayout shelfHeader = null;
    ThemeTextView fontSizeDivider = null;
    PageSlider chapterPanel = null;
    DownloadProgressView sourceList = null;
    MultiWindowButton multiWindowButton = null;
    ThemeTextView prevChapterButton = null;
    ThemeTextView nextChapterButton = null;
    SkinLinearLayout chapterBar = null;
    private SkinLinearLayout skinRow = null;
    QBImageTextView fontUpButton = null;
    QBImageTextView fontDownButton = null;
    ThemeTextView sourceTitleRow = null;
    ThemeTextView leftDivider = null;
    ThemeTextView rightDivider = null;
    ThemeTextView chapterPopup = null;
    SkinLinearLayout topPanel = null;
    SkinLinearLayout bottomPanel = null;
    SkinLinearLayout modePanel = null;
    SkinLinearLayout fontModeBar = null;
    QBImageTextView lightDownButton = null;
    QBImageTextView lightUpButton = null;
    QBCheckBox nightModeSwitch = null;
    ThemeTextView fontSizeSeparator = null;
    private ThemeTextView fontTrailingSeparator = null;
    private ThemeTextView fontModeDivider = null;
    private ThemeTextView sourceRowDivider = null;
    private QBImageView2 currentSkinMark = null;
    SkinLinearLayout sourceSelectorRow = null;
    ThemeTextView sourceLabel = null;
    ThemeTextView sourceDivider = null;
    /**
     * Standard row height in pixels. Most panel heights are sums of this value, mediumGap and
     * smallGap.
     */
    int itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.agu);
    int smallGap = ResourceHelper.getDimensionPixelSize(R.dimen.agv);
    SkinLinearLayout sourcePanel = null;
    OrientedScrollView sourceRecycler = null;
    ThemeTextView shelfEditButton = null;
    ThemeTextView shelfTitleText = null;
    QBImageView2 sourceArrow = null;
    ThemeTextView sourceNameText = null;
    ThemeTextView sourceModeText = null;
    ThemeTextView sourceBottomDivider = null;
    QBImageView2 selectorArrow = null;
    SkinLinearLayout shelfTitleRow = null;
    ThemeTextView shelfSwitchButton = null;
    ThemeTextView shelfDivider = null;
    ThemeTextView shelfBottomButton = null;
    ThemeTextView sourceToggleText = null;
    private SkinLinearLayout chapterModeRow = null;
    /**
     * Created only by the first constructor, which is also the only one that registers for engine
     * events, so events always find it set.
     */
    MessageHandler messageHandler = null;
    /**
     * Height of the settings panel. It is recomputed from zero in layoutModePanel for each
     * supported mode and becomes this view's height in mode 3.
     */
    int modePanelHeight = 0;
    /**
     * Sum of the chapter popup strip, the chapter bar and the bottom button bar, all added in
     * initBottomPanel. Used as this view's height in mode 1.
     */
    int topPanelHeight = 0;
    int sourcePanelHeight = 0;
    int sourceCount = 0;
    /**
     * 1 shows the top and bottom bars, 2 the source panel, 3 the settings panel. Only
     * createSourceButton assigns it.
     */
    public int viewMode = 1;
    /**
     * Becomes true once layoutModePanel has created the settings widgets; later calls only detach
     * and re-add them.
     */
    private boolean initialized = false;
    /**
     * Together with lastSourceKey, records which book link and serial index the cached
     * serialSources belong to. loadSourceList refetches when either differs from its arguments.
     */
    private int lastSourceIndex = -1;
    String lastSourceKey = "";

    /**
     * Registers with two engine singletons. removeListeners() must be called to remove this view again;
     * otherwise the engines keep it reachable.
     */
    public NovelNavView(Context context, NovelReaderView listener, SerialNavigator params) {
        super(context);
        this.mediumGap = ResourceHelper.getDimensionPixelSize(R.dimen.agw);
        this.maxListHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ago);
        this.context = context;
        this.navListener = listener;
        this.novelParams = params;
        // Bound to the main looper so the view changes made for engine callbacks run on the UI
        // thread, whichever thread delivers the event.
        this.messageHandler = new MessageHandler(Looper.getMainLooper());
        NovelBookshelfEngine.getInstance().addListener((NovelEngineListener) this);
        NovelOfflineManager.getInstance().addListener(this);
        // Must run before initBottomPanel, which reads orientation to pick the rotate icon and the
        // multi-window button's visibility.
        loadRotateConfig();
        initBottomPanel();
    }

    /**
     * Builds only the bars, with the default SerialNavigator and no reader listener or handler. It
     * does not register with either engine, so no engine events reach a view built this way.
     */
    public NovelNavView(Context context, boolean horizontal) {
        super(context);
        this.mediumGap = ResourceHelper.getDimensionPixelSize(R.dimen.agw);
        this.maxListHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ago);
        this.context = context;
        // true maps to orientation 1 and false to 2; initBottomPanel then uses this value for the
        // rotate icon and multi-window visibility.
        this.orientation = horizontal ? 1 : 2;
        initBottomPanel();
    }

    /**
     * Replaces the scroll view's rows with one row for each of the first total sources and returns
     * the list height to reserve, capped at maxListHeight. Example: 7 sources, itemHeight 100,
     * maxListHeight 450 gives 700, capped to 450. With no sources it adds one disabled placeholder
     * row (height itemHeight) while the engine reports loadingChapters; otherwise it returns 0 and
     * the list takes no space.
     */
    private int rebuildSourceList(int total) {
        int height = 0;
        this.sourceRecycler.setScrollPos(0);
        this.sourceRecycler.removeAllViews();
        if (total > 0) {
            for (int i = 0; i < total; i++) {
                // The second argument is false only for the last row, so each row except the last
                // draws a separator line along its bottom edge.
                ThemeTextView tv = createSourceItem(i, i != total + (-1));
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, this.itemHeight);
                this.sourceRecycler.addView(tv, itemParams);
                height += this.itemHeight;
            }
        } else if (NovelBookshelfEngine.getInstance().loadingChapters) {
            ThemeTextView placeholder = new ThemeTextView(this.context);
            placeholder.setTextColorNormalIds("novel_nav_content_source_item_text");
            placeholder.setText(ResourceHelper.getString(R.string.arq));
            placeholder.setGravity(17);
            placeholder.setEnabled(false);
            LinearLayout.LayoutParams placeholderParams = new LinearLayout.LayoutParams(-1, this.itemHeight);
            this.sourceRecycler.addView(placeholder, placeholderParams);
            height = this.itemHeight;
        }
        if (height > this.maxListHeight) {
            height = this.maxListHeight;
        }
        // Runs even for an empty list. It then only resets the scroll position and relays out
        // sourcePanel, so sourcePanel must exist before this method is called; initSourcePanel
        // creates it before the first call.
        scrollToCurrentSource(height);
        return height;
    }

    /**
     * Builds one skin swatch: a frame with weight 1 that fills the row height and holds the swatch
     * image. Its id is the skin mode number that onClick forwards. The check mark is placed
     * separately by updateSkinSelection.
     */
    private QBFrameLayout createSkinButton(String skinImage, int skinType, boolean selected) {
        QBFrameLayout button = new QBFrameLayout(this.context);
        button.setOnClickListener(this);
        button.setFocusable(true);
        // the skin type doubles as the view id handled in onClick
        button.setId(skinType);
        LinearLayout.LayoutParams frlp = new LinearLayout.LayoutParams(-1, -1);
        frlp.weight = 1.0f;
        button.setLayoutParams(frlp);
        QBImageView2 iv = new QBImageView2(this.context);
        iv.setImageNormalIds(skinImage);
        iv.setEnabled(false);
        button.addView(iv, new FrameLayout.LayoutParams(-1, -1));
        return button;
    }

    /**
     * Creates an image button with the given id and this view as its click listener.
     * initBottomPanel uses it for the rotate and more buttons in the bottom bar.
     */
    private QBImageTextView createFontButton(int btnId, String imageId) {
        QBImageTextView btn = new QBImageTextView(this.context);
        btn.setId(btnId);
        btn.setOnClickListener(this);
        btn.setImageNormalPressIds(imageId, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_item_image_pressed");
        return btn;
    }

    /**
     * Returns a clickable line view. With horizontal true it spans the parent's width and is
     * mediumGap tall when bFat is set, otherwise smallGap tall. With horizontal false it spans the
     * height with that width instead. bDarkColor picks the thicker line colour. Being clickable,
     * it consumes taps that land on the line.
     */
    private ThemeTextView createDivider(boolean horizontal, boolean bFat, boolean bDarkColor) {
        ThemeTextView div = new ThemeTextView(this.context);
        div.setClickable(true);
        div.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, bDarkColor ? "novel_nav_content_fat_item_line" : "novel_nav_content_item_line", ViewBackgroundHelper.NONE);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(-1, bFat ? this.mediumGap : this.smallGap);
        LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(bFat ? this.mediumGap : this.smallGap, -1);
        div.setLayoutParams(horizontal ? vlp : hlp);
        return div;
    }

    /**
     * Builds the row for serialSources[index], labelled with the host of showUrl, or of url when
     * showUrl is empty. A row whose url equals the URL of the chapter now loaded gets the
     * current-item text colour and is stored in curSourceItem. If several rows match, the last one
     * built ends up in curSourceItem.
     */
    private ThemeTextView createSourceItem(int index, boolean bDark) {
        SourceItemView tv = new SourceItemView(this.context);
        BookSerialSource cm = this.serialSources.get(index);
        tv.source = cm;
        tv.selected = bDark;
        tv.setFocusable(true);
        if (TextUtils.isEmpty(cm.showUrl)) {
            tv.setText(UrlUtils.getHost(cm.url));
        } else {
            tv.setText(UrlUtils.getHost(cm.showUrl));
        }
        // The reader's cached chapter for this book is preferred; if it is absent, the engine is
        // asked for the content of the current serial.
        ChapterContent content = NovelReaderManager.getInstance().getChapter(this.novelParams.bookId);
        if (content == null) {
            content = NovelBookshelfEngine.getInstance().getChapterContent(this.novelParams.getCurSerialId(), this.novelParams, false, 0, "", 100, 0, false);
        }
        if (content != null) {
            String mCurUrl = content.url;
            // Both URLs must be non-empty, so two rows with empty URLs never count as a match.
            if (!TextUtils.isEmpty(mCurUrl) && !TextUtils.isEmpty(cm.url) && cm.url.equals(mCurUrl)) {
                this.curSourceItem = tv;
                tv.setTextColorNormalIds("novel_nav_content_source_cur_item_text");
            }
        }
        tv.setOnClickListener(this);
        return tv;
    }

    /**
     * On the first call it creates every settings widget and attaches modePanel to this view. Each
     * call then detaches the shared widgets and re-adds them for mode. Mode 1 stacks brightness,
     * font size, the shelf header, skins and the source selector vertically. Mode 2 puts font
     * size, the shelf header and the skins in one row, and brightness and the source selector in a
     * second row. Any other mode leaves the panel empty and its stored height unchanged.
     */
    private void layoutModePanel(int mode) {
        LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(-1, -2);
        int titleTextsize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
        Drawable arrowDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.novel_item_arrow_normal);
        // When the arrow drawable cannot be loaded, fixed dimensions stand in for its intrinsic
        // size so the arrow's layout params stay valid.
        int arrowWidth = arrowDrawable == null ? ResourceHelper.getDimensionPixelOffset(R.dimen.aij) : arrowDrawable.getIntrinsicWidth();
        int arrowHeigth = arrowDrawable == null ? ResourceHelper.getDimensionPixelOffset(R.dimen.aik) : arrowDrawable.getIntrinsicHeight();
        // At this point on the first call modePanelHeight is still 0. The panel is attached with
        // that height, and the real height is written into its params at the end of the method.
        if (!this.initialized) {
            this.modePanel = new SkinLinearLayout(this.context);
            this.modePanel.setOrientation(1);
            this.modePanel.setBackgroundNormalIds("novel_nav_content_mode_bar_bkg", ViewBackgroundHelper.NONE);
            this.fontModeBar = new SkinLinearLayout(this.context);
            this.fontModeBar.setOrientation(0);
            this.fontModeBar.setClickable(true);
            this.lightDownButton = new QBImageTextView(this.context);
            this.lightDownButton.setEnabled(false);
            Bitmap bitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.novel_nav_content_light_down);
            // The icon width comes from the bitmap when it loads, otherwise from a dimension; the
            // light-up icon uses the same rule.
            int brightnessDownWidth = bitmap != null ? bitmap.getWidth() : ResourceHelper.getDimensionPixelOffset(R.dimen.agz);
            this.lightDownButton.setImageId("novel_nav_content_light_down");
            LinearLayout.LayoutParams lightDownButtonParams = new LinearLayout.LayoutParams(brightnessDownWidth, -1);
            lightDownButtonParams.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.agy);
            this.fontModeBar.addView(this.lightDownButton, lightDownButtonParams);
            this.brightnessBar = new BrightnessSlider(this.context);
            this.brightnessBar.addListener(this);
            // Both this view and the reader listen to the brightness slider. Here,
            // onProgressChanged with index 1 turns the switch off when it is on.
            this.brightnessBar.addListener(this.navListener);
            LinearLayout.LayoutParams brightnessBarParams = new LinearLayout.LayoutParams(-1, -1);
            brightnessBarParams.weight = 1.0f;
            this.fontModeBar.addView(this.brightnessBar, brightnessBarParams);
            this.lightUpButton = new QBImageTextView(this.context);
            Bitmap bitmap2 = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.novel_nav_content_light_up);
            int brightnessUpWidth = bitmap2 != null ? bitmap2.getWidth() : ResourceHelper.getDimensionPixelOffset(R.dimen.agz);
            this.lightUpButton.setImageId("novel_nav_content_light_up");
            LinearLayout.LayoutParams lightUpButtonParams = new LinearLayout.LayoutParams(brightnessUpWidth, -1);
            lightUpButtonParams.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.agy);
            this.fontModeBar.addView(this.lightUpButton, lightUpButtonParams);
            this.nightModeSwitch = new QBCheckBox(this.context);
            this.nightModeSwitch.setFocusable(true);
            int switchSize = ResourceHelper.getDimensionPixelSize(R.dimen.zp);
            // The switch is checked when the preference says the reader does not use a custom
            // brightness, so it always shows the inverse of the stored flag.
            this.nightModeSwitch.setChecked(BrowserEngine.getInstance().getPreferences().isNovelCustomBrightness() ? false : true);
            // On change, stores the inverse of isChecked as the custom-brightness flag. On the
            // activity returned for id 125, it then calls resetBrightness when the switch is
            // checked, or applies the saved novel brightness to the window when it is unchecked.
            // If that activity is not found, only the preference changes.
            this.nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    BrowserEngine.getInstance().getPreferences().setNovelCustomBrightness(!isChecked);
                    Activity activity = FunctionWindowManager.getInstance().getActivityById(125);
                    if (activity != null) {
                        if (isChecked) {
                            ScreenBrightnessUtils.resetBrightness(activity.getWindow());
                        } else {
                            int value = BrowserEngine.getInstance().getPreferences().getNovelBrightness();
                            ChannelInfo.setWindowBrightness(activity.getWindow(), value);
                        }
                    }
                }
            });
            LinearLayout.LayoutParams nightModeSwitchParams = new LinearLayout.LayoutParams(switchSize, switchSize);
            nightModeSwitchParams.gravity = 16;
            this.fontModeBar.addView(this.nightModeSwitch, nightModeSwitchParams);
            this.sourceToggleText = new ThemeTextView(this.context);
            this.sourceToggleText.setFocusable(true);
            String modeText = ResourceHelper.getString(R.string.aps);
            int textSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hj);
            this.sourceToggleText.setTextColorNormalPressIds("novel_nav_content_source_item_text", "novel_nav_content_source_cur_item_text");
            this.sourceToggleText.setText(modeText);
            this.sourceToggleText.setTextSize(textSize);
            this.sourceToggleText.setSingleLine();
            this.sourceToggleText.setGravity(16);
            // Tapping the text beside the switch does the switch's work by hand. It reads the
            // current state, stores the flipped flag, applies the matching brightness and then
            // sets the switch to the flipped state, all inside the activity check.
            this.sourceToggleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = NovelNavView.this.nightModeSwitch.isChecked();
                    BrowserEngine.getInstance().getPreferences().setNovelCustomBrightness(!checked);
                    Activity activity = FunctionWindowManager.getInstance().getActivityById(125);
                    if (activity != null) {
                        if (!checked) {
                            ScreenBrightnessUtils.resetBrightness(activity.getWindow());
                        } else {
                            int value = BrowserEngine.getInstance().getPreferences().getNovelBrightness();
                            ChannelInfo.setWindowBrightness(activity.getWindow(), value);
                        }
                        NovelNavView.this.nightModeSwitch.setChecked(!checked);
                        NovelNavView.this.nightModeSwitch.invalidate();
                    }
                }
            });
            LinearLayout.LayoutParams sourceToggleTextParams = new LinearLayout.LayoutParams(-2, -1);
            int textLeftPad = ResourceHelper.getDimensionPixelOffset(R.dimen.agx);
            int textRightPad = ResourceHelper.getDimensionPixelOffset(R.dimen.agy);
            this.sourceToggleText.setPadding(textLeftPad, 0, textRightPad, 0);
            this.fontModeBar.addView(this.sourceToggleText, sourceToggleTextParams);
            // Vertical thin line that separates the brightness bar from the source selector;
            // layoutModePanel shows it only in mode 2.
            this.fontModeDivider = createDivider(false, false, false);
            this.fontModeBar.addView(this.fontModeDivider);
            this.fontSizeDivider = createDivider(true, true, true);
            this.fontSizeRow = new SkinLinearLayout(this.context);
            this.fontSizeRow.setOrientation(0);
            this.fontDownButton = new QBImageTextView(this.context);
            this.fontDownButton.setFocusable(true);
            // onClick passes ids 111 (smaller text) and 110 (larger text) straight to the reader,
            // and setFontButtonsEnabled dims them when the reader reports a limit.
            this.fontDownButton.setId(111);
            this.fontDownButton.setOnClickListener(this);
            this.fontDownButton.setImageNormalPressIds("novel_nav_content_font_size_down", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_item_image_pressed");
            LinearLayout.LayoutParams fontDownButtonParams = new LinearLayout.LayoutParams(-1, -1);
            fontDownButtonParams.weight = 1.0f;
            this.fontSizeRow.addView(this.fontDownButton, fontDownButtonParams);
            this.fontSizeSeparator = createDivider(false, false, false);
            this.fontSizeRow.addView(this.fontSizeSeparator);
            this.fontUpButton = new QBImageTextView(this.context);
            this.fontUpButton.setFocusable(true);
            this.fontUpButton.setId(110);
            this.fontUpButton.setOnClickListener(this);
            this.fontUpButton.setImageNormalPressIds("novel_nav_content_font_size_up", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_item_image_pressed");
            LinearLayout.LayoutParams fontUpButtonParams = new LinearLayout.LayoutParams(-1, -1);
            fontUpButtonParams.weight = 1.0f;
            this.fontSizeRow.addView(this.fontUpButton, fontUpButtonParams);
            this.fontTrailingSeparator = createDivider(false, false, false);
            this.fontSizeRow.addView(this.fontTrailingSeparator);
            this.skinDivider = createDivider(true, false, false);
            this.skinRow = new SkinLinearLayout(this.context);
            this.skinRow.setOrientation(0);
            // The reader's current skin mode decides which swatch gets the check mark. The ids 1,
            // 5, 4 and 3 given to the swatches are the same mode numbers onClick forwards.
            int skinMode = this.navListener.getSkinMode();
            this.defaultSkinButton = createSkinButton("novel_nav_content_skin_defaut", 1, skinMode == 1);
            this.skinRow.addView(this.defaultSkinButton);
            this.eyeshieldSkinButton = createSkinButton("novel_nav_content_skin_eyeshield", 5, skinMode == 5);
            this.skinRow.addView(this.eyeshieldSkinButton);
            this.parchmentSkinButton = createSkinButton("novel_nav_content_skin_parchment", 4, skinMode == 4);
            this.skinRow.addView(this.parchmentSkinButton);
            this.ebookSkinButton = createSkinButton("novel_nav_content_skin_ebook", 3, skinMode == 3);
            this.skinRow.addView(this.ebookSkinButton);
            // Must come after all four swatches exist, because updateSkinSelection removes the
            // mark from each of them before re-adding it.
            updateSkinSelection(skinMode);
            this.bottomSeparator = createDivider(true, true, true);
            this.shelfHeader = new SkinLinearLayout(this.context);
            // onClick handles id 120 by sending a page request through the reader's listener
            // before forwarding the action.
            this.shelfHeader.setId(120);
            this.shelfHeader.setOrientation(0);
            this.shelfHeader.setOnClickListener(this);
            this.shelfHeader.setFocusable(true);
            this.shelfHeader.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_item_bkg_pressed", ViewBackgroundHelper.NONE);
            this.sourceModeText = new ThemeTextView(this.context);
            this.sourceModeText.setText(ResourceHelper.getString(R.string.ar9));
            this.sourceModeText.setTextColorNormalIds("theme_common_color_a1");
            this.sourceModeText.setTextSize(titleTextsize);
            this.sourceModeText.setSingleLine();
            this.sourceModeText.setGravity(16);
            this.sourceNameText = new ThemeTextView(this.context);
            this.sourceNameText.setTextColorNormalIds("theme_common_color_a4");
            this.sourceNameText.setTextSize(titleTextsize);
            this.sourceArrow = new QBImageView2(this.context);
            this.sourceArrow.setImageNormalIds("novel_item_arrow_normal");
            this.sourceRowDivider = createDivider(false, false, false);
            this.sourceTitleRow = createDivider(true, true, true);
            this.sourceSelectorRow = new SkinLinearLayout(this.context);
            // onClick handles id 121 by recording statistics and forwarding the action.
            this.sourceSelectorRow.setId(121);
            this.sourceSelectorRow.setOnClickListener(this);
            this.sourceSelectorRow.setFocusable(true);
            this.sourceSelectorRow.setOrientation(0);
            this.sourceSelectorRow.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_item_bkg_pressed", ViewBackgroundHelper.NONE);
            this.sourceLabel = new ThemeTextView(this.context);
            this.sourceLabel.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));
            this.sourceLabel.setTextSize(titleTextsize);
            this.sourceLabel.setGravity(16);
            this.selectorArrow = new QBImageView2(this.context);
            this.selectorArrow.setImageNormalIds("novel_item_arrow_normal");
            this.sourceBottomDivider = createDivider(true, false, false);
            // Row used only in mode 2 to place font size, the shelf header and the skins side by
            // side.
            this.sourceContentRow = new SkinLinearLayout(this.context);
            this.sourceContentRow.setOrientation(0);
            this.sourceContentRow.setClickable(true);
            // Row used only in mode 2 to place the brightness bar beside the source selector.
            this.chapterModeRow = new SkinLinearLayout(this.context);
            this.chapterModeRow.setOrientation(0);
            this.chapterModeRow.setClickable(true);
            this.initialized = true;
            LinearLayout.LayoutParams sourceModePanelLayout = new LinearLayout.LayoutParams(-1, this.modePanelHeight);
            addView(this.modePanel, sourceModePanelLayout);
        }
        // Clears all three containers so each shared widget has no parent before it is re-added;
        // Android refuses to add a view that already has a parent. The contents of shelfHeader and
        // sourceSelectorRow are cleared inside each branch.
        this.modePanel.removeAllViews();
        this.sourceContentRow.removeAllViews();
        this.chapterModeRow.removeAllViews();
        String modeText2 = ResourceHelper.getString(R.string.ara);
        int leftWidth = 0;
        int columnWidth = 0;
        int rightWidth = 0;
        // Mode 1 height trace, with example values itemHeight 100, mediumGap 10 and smallGap 1:
        // brightness 100, divider 10, font row 100, divider 1, shelf header 100, divider 10, skins
        // 150, divider 10, selector 100, divider 1, for a total of 582.
        if (mode == 1) {
            this.modePanelHeight = 0;
            LinearLayout.LayoutParams fontModeBarParams = new LinearLayout.LayoutParams(-1, this.itemHeight);
            this.modePanel.addView(this.fontModeBar, fontModeBarParams);
            // The brightness row's trailing divider is only needed when the source selector sits
            // beside it in mode 2.
            this.fontModeDivider.setVisibility(8);
            this.modePanelHeight += this.itemHeight;
            this.modePanel.addView(this.fontSizeDivider);
            this.modePanelHeight += this.mediumGap;
            LinearLayout.LayoutParams fontSizeRowParams = new LinearLayout.LayoutParams(-1, this.itemHeight);
            this.modePanel.addView(this.fontSizeRow, fontSizeRowParams);
            this.modePanelHeight += this.itemHeight;
            // The font row ends the line in this layout, so its trailing separator is hidden; mode
            // 2 shows it again.
            this.fontTrailingSeparator.setVisibility(8);
            this.modePanel.addView(this.skinDivider);
            this.modePanelHeight += this.smallGap;
            this.shelfHeader.removeAllViews();
            LinearLayout.LayoutParams shelfHeaderParams = new LinearLayout.LayoutParams(-1, this.itemHeight);
            this.modePanel.addView(this.shelfHeader, shelfHeaderParams);
            this.modePanelHeight = this.itemHeight + this.modePanelHeight;
            LinearLayout.LayoutParams sourceModeTextParams = new LinearLayout.LayoutParams(-1, -1);
            sourceModeTextParams.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.aig);
            sourceModeTextParams.gravity = 3;
            sourceModeTextParams.weight = 1.0f;
            this.shelfHeader.addView(this.sourceModeText, sourceModeTextParams);
            // The first option label names the current setting; an empty label falls back to a
            // default string. refreshSourceTitle repeats this lookup later.
            String label = BrowserEngine.getInstance().getSettings().getNovelOptionLabels()[0];
            if (TextUtils.isEmpty(label)) {
                label = ResourceHelper.getString(R.string.ar_);
            }
            this.sourceNameText.setText(label);
            this.sourceNameText.setSingleLine();
            this.sourceNameText.setGravity(16);
            LinearLayout.LayoutParams sourceNameTextParams = new LinearLayout.LayoutParams(-2, -1);
            sourceNameTextParams.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.aii);
            this.shelfHeader.addView(this.sourceNameText, sourceNameTextParams);
            LinearLayout.LayoutParams sourceArrowParams = new LinearLayout.LayoutParams(arrowWidth, arrowHeigth);
            sourceArrowParams.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.aih);
            // Gravity 21 is right combined with centre-vertical, keeping the arrow at the row's
            // right edge.
            sourceArrowParams.gravity = 21;
            this.shelfHeader.addView(this.sourceArrow, sourceArrowParams);
            this.shelfHeader.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_item_bkg_pressed", ViewBackgroundHelper.NONE);
            this.sourceModeText.setGravity(0);
            this.sourceModeText.setGravity(16);
            this.sourceModeText.setTextColorNormalPressIds("theme_common_color_a1", ViewBackgroundHelper.NONE);
            this.modePanel.addView(this.sourceTitleRow);
            this.modePanelHeight += this.mediumGap;
            // Skin swatches get one and a half rows. Integer arithmetic rounds down: itemHeight 99
            // gives 148.
            LinearLayout.LayoutParams skinRowParams = new LinearLayout.LayoutParams(-1, (this.itemHeight * 3) / 2);
            this.modePanel.addView(this.skinRow, skinRowParams);
            this.modePanelHeight = ((this.itemHeight * 3) / 2) + this.modePanelHeight;
            this.modePanel.addView(this.bottomSeparator);
            this.modePanelHeight += this.mediumGap;
            this.sourceSelectorRow.removeAllViews();
            this.sourceSelectorRow.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_item_bkg_pressed", ViewBackgroundHelper.NONE);
            this.sourceLabel.setTextColorNormalPressIds("novel_nav_content_source_item_text", ViewBackgroundHelper.NONE);
            LinearLayout.LayoutParams sourceSelectorRowParams = new LinearLayout.LayoutParams(-1, this.itemHeight);
            sourceSelectorRowParams.gravity = 1;
            this.modePanel.addView(this.sourceSelectorRow, sourceSelectorRowParams);
            this.modePanelHeight += this.itemHeight;
            // Two weighted empty views on either side centre the label and arrow inside the
            // selector row.
            ThemeTextView v2 = new ThemeTextView(this.context);
            LinearLayout.LayoutParams leftSpacerParams = new LinearLayout.LayoutParams(-1, -1);
            leftSpacerParams.weight = 1.0f;
            this.sourceSelectorRow.addView(v2, leftSpacerParams);
            this.sourceLabel.setSingleLine();
            this.sourceLabel.setText(modeText2);
            this.sourceLabel.setGravity(17);
            LinearLayout.LayoutParams sourceLabelParams = new LinearLayout.LayoutParams(-2, -1);
            this.sourceSelectorRow.addView(this.sourceLabel, sourceLabelParams);
            LinearLayout.LayoutParams selectorArrowParams = new LinearLayout.LayoutParams(arrowWidth, arrowHeigth);
            selectorArrowParams.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.aih);
            selectorArrowParams.gravity = 16;
            this.sourceSelectorRow.addView(this.selectorArrow, selectorArrowParams);
            ThemeTextView v3 = new ThemeTextView(this.context);
            LinearLayout.LayoutParams rightSpacerParams = new LinearLayout.LayoutParams(-1, -1);
            rightSpacerParams.weight = 1.0f;
            this.sourceSelectorRow.addView(v3, rightSpacerParams);
            this.modePanel.addView(this.sourceBottomDivider);
            this.modePanelHeight += this.smallGap;
        } else if (mode == 2) {
            this.modePanelHeight = 0;
            int leftwidthSmallPad = ResourceHelper.getDimensionPixelOffset(R.dimen.aic);
            int leftwidthLargePad = ResourceHelper.getDimensionPixelOffset(R.dimen.aid);
            int rightwidthSmallPad = ResourceHelper.getDimensionPixelOffset(R.dimen.aif);
            // Height of the combined font, shelf and skin row in mode 2.
            int height = ResourceHelper.getDimensionPixelOffset(R.dimen.aie);
            // The larger screen side is used so the column widths come out the same whichever way
            // the device is held.
            int max = Math.max(BrowserEngine.getInstance().getScreenWidth(), BrowserEngine.getInstance().getScreenHeight());
            int lattiude = ResourceHelper.getDimensionPixelOffset(R.dimen.aia);
            int iconWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.ai_);
            int fourLattitude = lattiude * 4;
            int fullwidth = fourLattitude + (iconWidth * 6);
            int maxRight = ResourceHelper.getDimensionPixelOffset(R.dimen.aib);
            // on narrow screens the two left columns share the space left over by the icons
            if (max <= fullwidth || max <= leftwidthSmallPad + leftwidthLargePad || max - (leftwidthSmallPad + leftwidthLargePad) >= fullwidth) {
                leftWidth = leftwidthSmallPad;
                columnWidth = leftwidthLargePad;
            } else {
                // Example with max 1920, fullwidth 1200 and fixed pads 300 and 500: 1920 - 800 =
                // 1120 is less than 1200, so the fixed widths are not used. The spare 720 is
                // split, giving leftWidth (720 / 3) * 2 = 480 and columnWidth 240.
                leftWidth = ((max - fullwidth) / 3) * 2;
                columnWidth = (max - fullwidth) / 3;
            }
            // Example with max 1920, fullwidth 1200, rightwidthSmallPad 800 and maxRight 1000:
            // 1920 - 800 = 1120 < 1200, so rightWidth = 1920 - 1000 = 920. When 1920 - 800 would
            // reach 1200 or more, the fixed 800 is used.
            if (max > rightwidthSmallPad && max > maxRight && max - rightwidthSmallPad < fullwidth) {
                rightWidth = max - maxRight;
            } else {
                rightWidth = rightwidthSmallPad;
            }
            LinearLayout.LayoutParams lineP1 = new LinearLayout.LayoutParams(leftWidth, -1);
            this.sourceContentRow.addView(this.fontSizeRow, lineP1);
            // Here the font row is followed by the shelf header, so its trailing separator is
            // shown again.
            this.fontTrailingSeparator.setVisibility(0);
            this.shelfHeader.removeAllViews();
            // Press highlights are removed from the shelf header and the selector in this layout;
            // mode 1 restores them.
            this.shelfHeader.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);
            this.sourceModeText.setTextColorNormalPressIds("theme_common_color_a1", "novel_nav_content_source_cur_item_text");
            this.sourceModeText.setGravity(0);
            this.sourceModeText.setGravity(17);
            LinearLayout.LayoutParams sourceModeTextParams = new LinearLayout.LayoutParams(-1, -1);
            sourceModeTextParams.weight = 1.0f;
            sourceModeTextParams.gravity = 3;
            this.shelfHeader.addView(this.sourceModeText, sourceModeTextParams);
            LinearLayout.LayoutParams shelfHeaderParams = new LinearLayout.LayoutParams(columnWidth, -1);
            this.sourceContentRow.addView(this.shelfHeader, shelfHeaderParams);
            this.sourceContentRow.addView(this.sourceRowDivider);
            LinearLayout.LayoutParams skinRowParams = new LinearLayout.LayoutParams(-1, -1);
            skinRowParams.weight = 1.0f;
            this.sourceContentRow.addView(this.skinRow, skinRowParams);
            LinearLayout.LayoutParams sourceContentRowParams = new LinearLayout.LayoutParams(-1, height);
            this.modePanel.addView(this.sourceContentRow, sourceContentRowParams);
            this.modePanelHeight += height;
            this.modePanel.addView(this.bottomSeparator);
            this.modePanelHeight += this.mediumGap;
            // The brightness bar gets the fixed rightWidth and the source selector fills the rest
            // of the second row through its weight.
            LinearLayout.LayoutParams fontModeBarParams = new LinearLayout.LayoutParams(rightWidth, -1);
            this.chapterModeRow.addView(this.fontModeBar, fontModeBarParams);
            this.fontModeDivider.setVisibility(0);
            this.sourceSelectorRow.removeAllViews();
            this.sourceSelectorRow.setGravity(17);
            this.sourceSelectorRow.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);
            this.sourceLabel.setTextColorNormalPressIds("novel_nav_content_source_item_text", "novel_nav_content_source_cur_item_text");
            this.sourceLabel.setSingleLine();
            this.sourceLabel.setText(modeText2);
            this.sourceLabel.setGravity(17);
            LinearLayout.LayoutParams sourceLabelParams = new LinearLayout.LayoutParams(-2, -1);
            sourceLabelParams.gravity = 17;
            this.sourceSelectorRow.addView(this.sourceLabel, sourceLabelParams);
            LinearLayout.LayoutParams selectorArrowParams = new LinearLayout.LayoutParams(arrowWidth, arrowHeigth);
            selectorArrowParams.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.aih);
            selectorArrowParams.gravity = 17;
            this.sourceSelectorRow.addView(this.selectorArrow, selectorArrowParams);
            LinearLayout.LayoutParams sourceSelectorRowParams = new LinearLayout.LayoutParams(-1, -1);
            sourceSelectorRowParams.weight = 1.0f;
            this.chapterModeRow.addView(this.sourceSelectorRow, sourceSelectorRowParams);
            LinearLayout.LayoutParams chapterModeRowParams = new LinearLayout.LayoutParams(-1, this.itemHeight);
            this.modePanel.addView(this.chapterModeRow, chapterModeRowParams);
            this.modePanelHeight += this.itemHeight;
        }
        // modePanel got LinearLayout params when it was added on the first call. Writing the
        // computed height into them makes the panel match the sum built above.
        LinearLayout.LayoutParams modePanelParams = (LinearLayout.LayoutParams) this.modePanel.getLayoutParams();
        modePanelParams.height = this.modePanelHeight;
        this.modePanel.setLayoutParams(modePanelParams);
    }

    /**
     * Does nothing until both chapter buttons exist. An index of 1 or less disables only the
     * previous button. When the local shelf book exists and the chapter's updateFlag equals that
     * book's chapterCount, only the next button is disabled. Otherwise both are enabled. Example:
     * index 1 gives prev off and next on; index 20 with updateFlag 20 and chapterCount 20 gives
     * prev on and next off.
     */
    private void updateChapterButtons(String bookId, int currentIndex) {
        if (this.prevChapterButton != null && this.nextChapterButton != null) {
            BookInfo chapterInfo = NovelBookshelfEngine.getInstance().getChapterInfo(bookId, currentIndex);
            NovelBook book = NovelBookshelfEngine.getInstance().findShelfItem(this.novelParams, 2, NovelBookshelfEngine.MODE_LOCAL);
            if (currentIndex <= 1) {
                this.prevChapterButton.setEnabled(false);
                this.nextChapterButton.setEnabled(true);
            } else if (book != null && chapterInfo.updateFlag == book.chapterCount) {
                this.prevChapterButton.setEnabled(true);
                this.nextChapterButton.setEnabled(false);
            } else {
                this.prevChapterButton.setEnabled(true);
                this.nextChapterButton.setEnabled(true);
            }
            this.prevChapterButton.invalidate();
            this.nextChapterButton.invalidate();
        }
    }

    /**
     * Moves a single shared check-mark image onto the swatch for skin mode 1, 3, 4 or 5. A View
     * can have only one parent, so after the first call the mark is removed from all four swatches
     * before being re-added; any other mode leaves it detached. Nothing happens before modePanel
     * exists, so the swatch buttons are assumed to exist whenever modePanel does.
     */
    private void updateSkinSelection(int skinMode) {
        if (this.modePanel != null) {
            if (this.currentSkinMark == null) {
                this.currentSkinMark = new QBImageView2(this.context);
                this.currentSkinMark.setImageNormalIds("novel_nav_content_current_skin");
                this.currentSkinMark.setEnabled(false);
            } else {
                this.defaultSkinButton.removeView(this.currentSkinMark);
                this.ebookSkinButton.removeView(this.currentSkinMark);
                this.eyeshieldSkinButton.removeView(this.currentSkinMark);
                this.parchmentSkinButton.removeView(this.currentSkinMark);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
            switch (skinMode) {
                case 1:
                    this.defaultSkinButton.addView(this.currentSkinMark, lp);
                    return;
                case 3:
                    this.ebookSkinButton.addView(this.currentSkinMark, lp);
                    return;
                case 4:
                    this.parchmentSkinButton.addView(this.currentSkinMark, lp);
                    return;
                case 5:
                    this.eyeshieldSkinButton.addView(this.currentSkinMark, lp);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Updates the download progress view for read-state and offline-task events. It acts only when
     * the event's book is the one being read, the shelf item and pay state exist and sourceList is
     * built. On failure the view goes idle. On success it shows progress and either resets
     * (completed) or leaves the loading state.
     */
    private void onReadStateChanged(NovelEngineEvent event) {
        // Checking both ids for emptiness first lets the equals call below assume a non-null
        // event.bookId.
        boolean haveBook = (TextUtils.isEmpty(event.bookId) || TextUtils.isEmpty(this.novelParams.bookId)) ? false : true;
        // This lookup runs before the book match check, so it happens for every event routed here.
        NovelBook cm = NovelBookshelfEngine.getInstance().findOrCreateShelfItem(event.bookId, 0, event.shelfMode);
        SerialProgress state = NovelBookshelfEngine.getInstance().getBookPayState(event.bookId);
        if (haveBook && event.bookId.equals(this.novelParams.bookId) && cm != null && this.sourceList != null && state != null) {
            if (event.success) {
                // A positive localStatus reports local progress as serialCount against the stored
                // localSerialCount. Otherwise the current serial is shown against the total, for
                // example 30 of 120.
                if (cm.localStatus > 0) {
                    this.sourceList.setProgress(state.serialCount, this.novelParams.localSerialCount);
                    if (!event.completed) {
                        this.sourceList.setLoading(false);
                        return;
                    } else {
                        this.sourceList.reset();
                        return;
                    }
                }
                this.sourceList.setProgress(state.curSerialId, this.novelParams.totalSerials);
                if (!event.completed) {
                    this.sourceList.setLoading(false);
                } else {
                    this.sourceList.reset();
                }
            } else {
                this.sourceList.setIdle();
            }
        }
    }

    /**
     * Resets the scroll and, only when the rows are taller than maxListHeight, scrolls so the
     * current row sits about mid-list. Example: itemHeight 100, maxListHeight 450, 10 rows,
     * current row 6: 1000 > 450, the threshold is (450 - 100) / 2 = 175, and 600 > 175, so the
     * position becomes -(600 - 175) = -425. Rows near the top, or a missing current row, keep
     * position 0.
     */
    private void scrollToCurrentSource(int maxHeight) {
        this.sourceRecycler.setScrollPos(0);
        if (this.itemHeight * this.sourceRecycler.getChildCount() > this.maxListHeight) {
            int index = this.sourceRecycler.indexOfChild(this.curSourceItem);
            if (index == -1) {
                return;
            }
            // keep the current source roughly centered in the visible list
            if (this.itemHeight * index > (this.maxListHeight - this.itemHeight) / 2) {
                this.sourceRecycler.setScrollPos(-((this.itemHeight * index) - ((this.maxListHeight - this.itemHeight) / 2)));
            }
        }
        this.sourcePanel.requestLayout();
        this.sourcePanel.invalidate();
    }

    /**
     * Reads the stored screen orientation and picks the matching list bound. Values other than 1
     * and 2 keep the bound set by the constructor.
     */
    private void loadRotateConfig() {
        this.orientation = BrowserEngine.getInstance().getSettings().getNovelScreenOrientation();
        if (this.orientation == 2) {
            this.maxListHeight = ResourceHelper.getDimensionPixelSize(R.dimen.agp);
        } else if (this.orientation == 1) {
            this.maxListHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ago);
        }
    }

    /**
     * Builds the mode-1 widgets: a top panel holding the chapter popup strip over the chapter bar
     * (previous button, slider, next button), then a bottom bar of equal-width buttons centred by
     * two weighted spacers. Every height added here also goes into topPanelHeight.
     */
    private void initBottomPanel() {
        setOrientation(1);
        LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(-1, -2);
        int chapterSwitchHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.ah5);
        // The top panel is one bar row plus the strip that holds the chapter popup.
        LinearLayout.LayoutParams topPanelParams = new LinearLayout.LayoutParams(-1, this.itemHeight + chapterSwitchHeight);
        this.topPanel = new SkinLinearLayout(this.context);
        this.topPanel.setOrientation(1);
        addView(this.topPanel, topPanelParams);
        this.topPanelHeight += this.itemHeight + chapterSwitchHeight;
        this.chapterPopup = new ThemeTextView(this.context);
        this.chapterPopup.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hj));
        this.chapterPopup.setTextColorNormalIds("novel_nav_chapter_text_normal");
        this.chapterPopup.setText(ResourceHelper.getString(R.string.aq8));
        this.chapterPopup.setGravity(17);
        this.chapterPopup.setPadding(ResourceHelper.getDimensionPixelOffset(R.dimen.ah7), 0, ResourceHelper.getDimensionPixelOffset(R.dimen.ah7), 0);
        this.chapterPopup.setEllipsize(TextUtils.TruncateAt.END);
        this.chapterPopup.setBackgroundNormalPressIds("novel_nav_chapter_popup_window_bkg", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);
        // Visibility 4 (invisible) keeps the popup's space reserved, so the bar below does not
        // move when the popup appears. The same view is handed to PageSlider below, and onHide
        // hides it again.
        this.chapterPopup.setVisibility(4);
        int popupMarginBottom = ResourceHelper.getDimensionPixelOffset(R.dimen.ah6);
        // The popup's height is the strip height minus its bottom margin, so popup and margin
        // together fill the strip.
        LinearLayout.LayoutParams popupLayoutParam = new LinearLayout.LayoutParams(-1, chapterSwitchHeight - popupMarginBottom);
        popupLayoutParam.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ah3);
        popupLayoutParam.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ah3);
        popupLayoutParam.bottomMargin = popupMarginBottom;
        this.topPanel.addView(this.chapterPopup, popupLayoutParam);
        LinearLayout.LayoutParams chapterLayoutIndicator = new LinearLayout.LayoutParams(-1, this.itemHeight);
        this.chapterBar = new SkinLinearLayout(this.context);
        this.chapterBar.setBackgroundNormalIds("novel_nav_content_mode_bar_bkg", ViewBackgroundHelper.NONE);
        this.topPanel.addView(this.chapterBar, chapterLayoutIndicator);
        this.prevChapterButton = new ThemeTextView(this.context);
        String chapterText = ResourceHelper.getString(R.string.aqo);
        int chapterTextSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hj);
        StringUtils.getStringWidth(chapterText, chapterTextSize);
        this.prevChapterButton.setTextSize(chapterTextSize);
        this.prevChapterButton.setText(chapterText);
        this.prevChapterButton.setGravity(17);
        this.prevChapterButton.setSingleLine();
        this.prevChapterButton.setFocusable(true);
        this.prevChapterButton.setTextColorNormalPressDisableIds("novel_nav_content_source_item_text", "novel_nav_content_source_cur_item_text", ViewBackgroundHelper.NONE, 77);
        this.prevChapterButton.setId(108);
        this.prevChapterButton.setOnClickListener(this);
        int buttonPad = ResourceHelper.getDimensionPixelOffset(R.dimen.aha);
        this.prevChapterButton.setPadding(buttonPad, 0, buttonPad, 0);
        LinearLayout.LayoutParams prevChapterButtonParams = new LinearLayout.LayoutParams(-2, -1);
        prevChapterButtonParams.gravity = 3;
        this.chapterBar.addView(this.prevChapterButton, prevChapterButtonParams);
        this.leftDivider = createDivider(false, false, false);
        this.leftDivider.setId(122);
        // The 1-pixel width replaces the params createDivider set, giving thin vertical lines on
        // both sides of the slider.
        LinearLayout.LayoutParams leftDividerParams = new LinearLayout.LayoutParams(1, -1);
        this.chapterBar.addView(this.leftDivider, leftDividerParams);
        this.chapterPanel = new PageSlider(this.context, this.novelParams, NovelBookshelfEngine.getInstance().getChapterList(this.novelParams.bookId), this.chapterPopup);
        this.chapterPanel.addListener(this.navListener);
        this.chapterPanel.addListener(this);
        this.chapterPanel.setId(124);
        // Must come after the PageSlider is created, because updateProgress passes straight to
        // chapterPanel.
        updateProgress(this.novelParams.getCurSerialId(), this.novelParams.totalSerials, false, false);
        LinearLayout.LayoutParams chapterPanelParams = new LinearLayout.LayoutParams(-1, -1);
        chapterPanelParams.weight = 1.0f;
        this.chapterBar.addView(this.chapterPanel, chapterPanelParams);
        this.rightDivider = createDivider(false, false, false);
        this.rightDivider.setId(123);
        LinearLayout.LayoutParams rightDividerParams = new LinearLayout.LayoutParams(1, -1);
        this.chapterBar.addView(this.rightDivider, rightDividerParams);
        this.nextChapterButton = new ThemeTextView(this.context);
        this.nextChapterButton.setTextSize(chapterTextSize);
        this.nextChapterButton.setSingleLine();
        this.nextChapterButton.setFocusable(true);
        this.nextChapterButton.setGravity(17);
        this.nextChapterButton.setText(ResourceHelper.getString(R.string.aqp));
        this.nextChapterButton.setTextColorNormalPressDisableIds("novel_nav_content_source_item_text", "novel_nav_content_source_cur_item_text", ViewBackgroundHelper.NONE, 127);
        this.nextChapterButton.setId(109);
        this.nextChapterButton.setOnClickListener(this);
        this.nextChapterButton.setPadding(buttonPad, 0, buttonPad, 0);
        LinearLayout.LayoutParams nextChapterButtonParams = new LinearLayout.LayoutParams(-2, -1);
        nextChapterButtonParams.gravity = 5;
        this.chapterBar.addView(this.nextChapterButton, nextChapterButtonParams);
        this.bottomPanel = new SkinLinearLayout(this.context);
        LinearLayout.LayoutParams bottomPanelLayout = new LinearLayout.LayoutParams(-1, this.itemHeight);
        this.bottomPanel.setBackgroundNormalIds("novel_nav_content_bottom_bar_bkg", ViewBackgroundHelper.NONE);
        this.bottomPanel.setOrientation(0);
        addView(this.bottomPanel, bottomPanelLayout);
        // The bottom bar is counted in topPanelHeight too, so the mode-1 height covers both the
        // top panel and the bottom bar.
        this.topPanelHeight += this.itemHeight;
        int minSize = Math.min(BrowserEngine.getInstance().getScreenWidth(), BrowserEngine.getInstance().getScreenHeight());
        // Each button is a fifth of the shorter screen side, for example 1080 / 5 = 216, so widths
        // stay the same after rotation.
        int buttonWidth = minSize / 5;
        ThemeTextView v0 = new ThemeTextView(this.context);
        LinearLayout.LayoutParams leftSpacerParams = new LinearLayout.LayoutParams(-1, -1);
        leftSpacerParams.weight = 1.0f;
        this.bottomPanel.addView(v0, leftSpacerParams);
        // The download progress button, id 103. onClick checks pay state and storage before
        // forwarding it, and onReadStateChanged feeds it progress.
        this.sourceList = new DownloadProgressView(this.context);
        this.sourceList.setId(103);
        this.sourceList.setOnClickListener(this);
        this.sourceList.updateFromTask(this.novelParams);
        this.sourceList.setFocusable(true);
        LinearLayout.LayoutParams sourceListParams = new LinearLayout.LayoutParams(buttonWidth, -1);
        this.bottomPanel.addView(this.sourceList, sourceListParams);
        if (this.orientation == 2) {
            this.rotateButton = createFontButton(126, "novel_nav_content_bottom_rotate_screen_selected");
        } else {
            this.rotateButton = createFontButton(126, "novel_nav_content_bottom_rotate_screen");
        }
        LinearLayout.LayoutParams rotateButtonParams = new LinearLayout.LayoutParams(buttonWidth, -1);
        this.rotateButton.setFocusable(true);
        this.bottomPanel.addView(this.rotateButton, rotateButtonParams);
        this.moreButton = createFontButton(104, "novel_nav_content_bottom_bar_more");
        // The more button shows a corner badge while the tip flag is set. onClick clears the flag
        // for id 104, and resyncState then removes the badge.
        if (BrowserEngine.getInstance().getSettings().isNovelMoreTipVisible()) {
            this.moreButton.setTopRightIcon(true, null, 0, 0);
        }
        this.moreButton.setFocusable(true);
        LinearLayout.LayoutParams moreButtonParams = new LinearLayout.LayoutParams(buttonWidth, -1);
        this.bottomPanel.addView(this.moreButton, moreButtonParams);
        this.multiWindowButton = new MultiWindowButton(this.context);
        this.multiWindowButton.setImageNormalPressDisableIds("novel_nav_content_bottom_bar_multi_window", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_item_image_pressed", ViewBackgroundHelper.NONE, 76);
        this.multiWindowButton.setId(115);
        this.multiWindowButton.setOnClickListener(this);
        this.multiWindowButton.applyCount(BrowserEngine.getInstance().getTabManager().getTabCount(), false);
        this.multiWindowButton.setNormalColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_content_multi_item_text));
        this.multiWindowButton.setPressedColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_item_image_pressed));
        this.multiWindowButton.setTag("" + System.currentTimeMillis());
        this.multiWindowButton.setFocusable(true);
        // Visibility 0 (shown) only for orientation 1, otherwise 8 (gone), matching what
        // onConfigurationChanged and createSourceButton do later.
        this.multiWindowButton.setVisibility(this.orientation == 1 ? 0 : 8);
        LinearLayout.LayoutParams multiWindowButtonParams = new LinearLayout.LayoutParams(buttonWidth, -1);
        this.bottomPanel.addView(this.multiWindowButton, multiWindowButtonParams);
        ThemeTextView v1 = new ThemeTextView(this.context);
        LinearLayout.LayoutParams rightSpacerParams = new LinearLayout.LayoutParams(-1, -1);
        rightSpacerParams.weight = 1.0f;
        this.bottomPanel.addView(v1, rightSpacerParams);
    }

    /**
     * Builds the source panel once. sourcePanelHeight sums only the fixed parts: the title row,
     * two dividers and the bottom button. The list height is kept apart in sourceCount so refreshSourceList()
     * can change it without a rebuild.
     */
    private void initSourcePanel() {
        LinearLayout.LayoutParams modePanelLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        this.sourcePanel = new SkinLinearLayout(this.context);
        this.sourcePanel.setOrientation(1);
        this.sourcePanel.setBackgroundNormalIds("novel_nav_content_mode_bar_bkg", ViewBackgroundHelper.NONE);
        this.shelfTitleRow = new SkinLinearLayout(this.context);
        this.shelfTitleRow.setOrientation(0);
        this.shelfTitleRow.setBackgroundNormalIds(ViewBackgroundHelper.NONE, "novel_nav_content_source_title_bkg");
        int shelfTitleHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.agq);
        LinearLayout.LayoutParams headerLayout = new LinearLayout.LayoutParams(-1, shelfTitleHeight);
        this.sourcePanel.addView(this.shelfTitleRow, headerLayout);
        this.sourcePanelHeight += shelfTitleHeight;
        int horizontalMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ah3);
        this.shelfEditButton = new ThemeTextView(this.context);
        this.shelfEditButton.setOnClickListener(this);
        this.shelfEditButton.setFocusable(true);
        this.shelfEditButton.setId(125);
        // The edit button is sized to its text's measured width plus 6 pixels, so the label fits
        // on one line.
        int cancelWidth = StringUtils.getStringWidth(ResourceHelper.getString(R.string.aq8), ResourceHelper.getDimensionPixelOffset(R.dimen.hj)) + 6;
        this.shelfEditButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hj));
        this.shelfEditButton.setTextColorNormalPressIds("novel_nav_shelf_switch_eidt_text_normarl", "novel_nav_content_source_cur_item_text");
        this.shelfEditButton.setText(ResourceHelper.getString(R.string.aq8));
        this.shelfEditButton.setGravity(16);
        LinearLayout.LayoutParams editButtonLayoutParams = new LinearLayout.LayoutParams(cancelWidth, -1);
        editButtonLayoutParams.leftMargin = horizontalMargin;
        editButtonLayoutParams.rightMargin = horizontalMargin;
        this.shelfTitleRow.addView(this.shelfEditButton, editButtonLayoutParams);
        this.shelfTitleText = new ThemeTextView(this.context);
        this.shelfTitleText.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hj));
        this.shelfTitleText.setTextColorNormalIds("novel_nav_content_source_title_text");
        this.shelfTitleText.setText(ResourceHelper.getString(R.string.aq3));
        this.shelfTitleText.setGravity(17);
        this.shelfTitleText.setClickable(true);
        LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(-1, -1);
        titleLayout.weight = 1.0f;
        this.shelfTitleRow.addView(this.shelfTitleText, titleLayout);
        this.shelfSwitchButton = new ThemeTextView(this.context);
        this.shelfSwitchButton.setFocusable(true);
        this.shelfSwitchButton.setOnClickListener(this);
        this.shelfSwitchButton.setId(116);
        this.shelfSwitchButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hj));
        this.shelfSwitchButton.setTextColorNormalPressIds("novel_nav_shelf_switch_eidt_text_normarl", "novel_nav_content_source_cur_item_text");
        this.shelfSwitchButton.setText(ResourceHelper.getString(R.string.aq5));
        this.shelfSwitchButton.setGravity(16);
        LinearLayout.LayoutParams switchButtonLayoutParam = new LinearLayout.LayoutParams(-2, -1);
        switchButtonLayoutParam.leftMargin = horizontalMargin;
        switchButtonLayoutParam.rightMargin = horizontalMargin;
        this.shelfTitleRow.addView(this.shelfSwitchButton, switchButtonLayoutParam);
        this.shelfDivider = createDivider(true, false, false);
        this.sourcePanel.addView(this.shelfDivider);
        this.sourcePanelHeight += this.smallGap;
        // Vertical scroller with weight 1, so it takes whatever height the panel's params leave
        // after the fixed rows.
        this.sourceRecycler = new OrientedScrollView(this.context);
        this.sourceRecycler.setOrientation((byte) 1);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(-1, -1);
        slp.weight = 1.0f;
        this.sourcePanel.addView(this.sourceRecycler, slp);
        int listHeight = rebuildSourceList(this.serialSources.size());
        this.sourceCount = listHeight;
        this.sourceDivider = createDivider(true, false, false);
        this.sourcePanel.addView(this.sourceDivider);
        this.sourcePanelHeight += this.smallGap;
        this.shelfBottomButton = new ThemeTextView(this.context);
        this.shelfBottomButton.setFocusable(true);
        this.shelfBottomButton.setId(127);
        this.shelfBottomButton.setOnClickListener(this);
        this.shelfBottomButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
        this.shelfBottomButton.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_content_source_item_bkg_pressed");
        this.shelfBottomButton.setTextColorNormalPressIds("novel_nav_content_source_item_text", "novel_nav_content_source_cur_item_text");
        this.shelfBottomButton.setText(ResourceHelper.getString(R.string.aq4));
        this.shelfBottomButton.setGravity(17);
        this.shelfBottomButton.setClickable(true);
        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(-1, this.itemHeight);
        this.sourcePanel.addView(this.shelfBottomButton, buttonLayoutParam);
        this.sourcePanelHeight += this.itemHeight;
        // The panel height is the fixed parts plus the list. Example: title 80, two dividers of 2,
        // button 100 makes 184; with a capped list of 450 the panel is 634.
        LinearLayout.LayoutParams sourceLayoutParams = new LinearLayout.LayoutParams(-1, this.sourcePanelHeight + listHeight);
        addView(this.sourcePanel, sourceLayoutParams);
    }

    /**
     * Does nothing until initSourcePanel has run. Otherwise it rebuilds the rows from the current
     * serialSources and resizes the panel to the fixed parts plus the new list height. This view's
     * own height is not changed here; createSourceButton sets it.
     */
    void refreshSourceList() {
        if (this.sourcePanel != null) {
            int listHeight = rebuildSourceList(this.serialSources.size());
            this.sourceCount = listHeight;
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) this.sourcePanel.getLayoutParams();
            layoutParam.height = this.sourceCount + this.sourcePanelHeight;
            this.sourcePanel.setLayoutParams(layoutParam);
        }
    }

    /**
     * Index 0 treats percentage as the chapter index and refreshes the previous/next buttons for
     * it. Index 1 turns the night-mode switch off when it is on.
     */
    @Override
    public void onProgressChanged(int percentage, int barIndex, int index) {
        if (index == 0) {
            updateChapterButtons(this.novelParams.bookId, percentage);
        } else if (1 == index && this.nightModeSwitch != null && this.nightModeSwitch != null && this.nightModeSwitch.isChecked()) {
            this.nightModeSwitch.setChecked(false);
            this.nightModeSwitch.postInvalidate();
        }
    }

    /**
     * Passes straight to the chapter slider, so it requires chapterPanel to exist; initBottomPanel
     * creates it before the first call.
     */
    public void updateProgress(int level, int total, boolean force, boolean visual) {
        this.chapterPanel.setProgress(level, total, force, visual);
    }

    /**
     * Switches to newMode, shows its panels, hides the others and sets this view's height to that
     * panel's stored height. Example: with viewMode 3, calling (3, false) returns to 1, while (3,
     * true) keeps 3. Mode 2 builds the source panel on first use and rebuilds its rows only when
     * isReset is true.
     */
    public void createSourceButton(int newMode, boolean isReset) {
        int height = 0;
        // selecting the active mode again toggles back to the default mode
        if (newMode == this.viewMode && !isReset) {
            this.viewMode = 1;
        } else {
            this.viewMode = newMode;
        }
        if (this.chapterPanel != null) {
            // Slider sizes are recomputed before every mode change.
            this.chapterPanel.initSizes();
        }
        if (this.viewMode == 1) {
            if (this.modePanel != null) {
                this.modePanel.setVisibility(8);
            }
            if (this.sourcePanel != null) {
                this.sourcePanel.setVisibility(8);
            }
            if (this.bottomPanel != null) {
                this.bottomPanel.setVisibility(0);
            }
            if (this.topPanel != null) {
                this.topPanel.setVisibility(0);
            }
            // The multi-window button follows orientation here too, since mode 1 is where the
            // bottom bar is shown.
            if (this.orientation != 2) {
                if (this.multiWindowButton != null) {
                    this.multiWindowButton.setVisibility(0);
                }
            } else if (this.multiWindowButton != null) {
                this.multiWindowButton.setVisibility(8);
            }
            // On return to the bars, the chapter buttons are refreshed for the current serial.
            updateChapterButtons(this.novelParams.bookId, this.novelParams.getCurSerialId());
            height = 0 + this.topPanelHeight;
        } else if (this.viewMode == 3) {
            // The current orientation is passed as the layout mode, so the settings panel is
            // rebuilt for the orientation in effect when it opens.
            layoutModePanel(this.orientation);
            if (this.sourcePanel != null) {
                this.sourcePanel.setVisibility(8);
            }
            if (this.topPanel != null) {
                this.topPanel.setVisibility(8);
            }
            if (this.bottomPanel != null) {
                this.bottomPanel.setVisibility(8);
            }
            if (this.modePanel != null) {
                this.modePanel.setVisibility(0);
            }
            // Each button is enabled according to the reader's limits; the result for true drives
            // fontDownButton.
            setFontButtonsEnabled(this.navListener.canChangeFontSize(true), this.navListener.canChangeFontSize(false));
            // Re-read from preferences each time the panel opens, so the switch matches the stored
            // flag even after changes made elsewhere, such as through onProgressChanged.
            this.nightModeSwitch.setChecked(BrowserEngine.getInstance().getPreferences().isNovelCustomBrightness() ? false : true);
            height = 0 + this.modePanelHeight;
        } else if (this.viewMode == 2) {
            if (this.sourcePanel == null) {
                initSourcePanel();
            } else if (isReset) {
                refreshSourceList();
            }
            if (this.modePanel != null) {
                this.modePanel.setVisibility(8);
            }
            if (this.sourcePanel != null) {
                this.sourcePanel.setVisibility(0);
            }
            if (this.topPanel != null) {
                this.topPanel.setVisibility(8);
            }
            if (this.bottomPanel != null) {
                this.bottomPanel.setVisibility(8);
            }
            // sourceCount holds the list height in pixels returned by rebuildSourceList, added to the
            // fixed parts of the panel.
            height = 0 + this.sourcePanelHeight + this.sourceCount;
        }
        // Requires this view to already have layout params, that is, to have been added to a
        // parent.
        ViewGroup.LayoutParams vglp = getLayoutParams();
        vglp.height = height;
        setLayoutParams(vglp);
        // The reader's content layout is relaid out so the neighbouring views adjust to this
        // view's new height.
        this.navListener.getContentLayout().requestLayout();
        this.navListener.getContentLayout().invalidate();
    }

    /**
     * Type 7 carries backup sources: a successful response replaces the list and posts message 1,
     * while failure or missing data posts message 0 to return to the bars. Successful data of any
     * other class is ignored. Type 5 posts message 3 on success and message 2 on failure. Type 2
     * read events with event type 105 or 106 update the download view.
     */
    @Override
    public void onNovelEvent(NovelEngineEvent event) {
        if (event.type == 7) {
            if (event.success && event.data != null) {
                if (event.data instanceof GetBackupSerialDataRsp) {
                    this.serialSources = ((GetBackupSerialDataRsp) event.data).sources;
                    this.lastSourceKey = event.bookId;
                    this.lastSourceIndex = event.serialIndex;
                    // drop sources whose URL appears again later in the list
                    for (int i = this.serialSources.size() - 1; i >= 0; i--) {
                        BookSerialSource bookSerialSource = this.serialSources.get(i);
                        for (int j = i + 1; j < this.serialSources.size(); j++) {
                            BookSerialSource bookSerialSource2 = this.serialSources.get(j);
                            if (bookSerialSource.url.equals(bookSerialSource2.url)) {
                                this.serialSources.remove(i);
                                break;
                            }
                        }
                    }
                    // event.extra travels with the message. MessageHandler casts it to Boolean
                    // when viewMode is 1, so type 7 events must carry a Boolean there.
                    Message msg = Message.obtain();
                    msg.obj = event.extra;
                    msg.what = 1;
                    this.messageHandler.sendMessage(msg);
                    return;
                }
                return;
            }
            this.messageHandler.obtainMessage(0).sendToTarget();
        } else if (event.type == 5) {
            if (!event.success) {
                Message msg2 = this.messageHandler.obtainMessage(2);
                this.messageHandler.sendMessage(msg2);
            } else {
                Message msg3 = this.messageHandler.obtainMessage(3);
                this.messageHandler.sendMessage(msg3);
            }
        } else if (event.type == 2 && (event.eventType == 106 || event.eventType == 105)) {
            onReadStateChanged(event);
        }
    }

    /**
     * Opens the source list. When the view is already showing sources it only forwards action 105.
     * Without a network it shows a toast, and while chapters are loading it returns silently.
     * Otherwise it reuses the cached list when link, index and a non-empty list all match, or else
     * clears and refills the list and opens the source panel.
     */
    public void loadSourceList(String linkUrl, int index) {
        // Action 105 is forwarded at the end of each path except the two early returns.
        int newMode = 105;
        int lastIndex = this.lastSourceIndex;
        StatCollector.getInstance().recordAction(813);
        if (this.viewMode != 2) {
            if (!Apn.isNetworkConnected()) {
                ToastHelper.showBottomToast(R.string.apy, 0);
                return;
            }
            if (NovelBookshelfEngine.getInstance().loadingChapters) {
                return;
            }
            // Example: cached for link L at index 3; a call with L and 4 refetches, and so does a
            // call with L and 3 when the list is empty.
            if (!this.lastSourceKey.equals(linkUrl) || lastIndex != index || this.serialSources.size() < 1) {
                this.serialSources.clear();
                if (this.novelParams.sourceType == 0) {
                    // For sourceType 0 the list arrives later through onNovelEvent type 7, which
                    // also records lastSourceKey and lastSourceIndex. Meanwhile refreshSourceList() sizes the
                    // panel for the now empty list: a placeholder row if the engine reports
                    // loadingChapters, otherwise zero height.
                    NovelBookshelfEngine.getInstance().loadChapterList(this.novelParams.bookId, this.novelParams.getCurSerialId(), true);
                    refreshSourceList();
                } else {
                    // Other source types need no request. The key and the current serial id are
                    // recorded at once, and a single source is built from the loaded chapter if
                    // there is one.
                    this.lastSourceKey = linkUrl;
                    this.lastSourceIndex = this.novelParams.getCurSerialId();
                    ChapterContent chapter = NovelReaderManager.getInstance().getChapter(this.novelParams.bookId);
                    if (chapter != null) {
                        BookSerialSource source = new BookSerialSource();
                        source.url = chapter.url;
                        source.showUrl = chapter.showUrl;
                        this.serialSources.add(source);
                    }
                }
                // viewMode is not 2 in this branch, so this call always switches to the source
                // panel instead of toggling back.
                createSourceButton(2, false);
                this.navListener.onMenuAction(newMode);
                return;
            }
            // Matching cached sources only need their rows rebuilt.
            refreshSourceList();
        }
        this.navListener.onMenuAction(newMode);
    }

    /**
     * Puts the download progress view into its loading state; the boolean argument does not affect
     * this.
     */
    public void setReadingEnabled(boolean bUpdate) {
        if (this.sourceList != null) {
            this.sourceList.setLoading(true);
        }
    }

    /**
     * bIncreased enables fontDownButton and bDecreased enables fontUpButton. A disabled button is
     * drawn at half opacity, an enabled one fully opaque.
     */
    public void setFontButtonsEnabled(boolean bIncreased, boolean bDecreased) {
        this.fontDownButton.setEnabled(bIncreased);
        ViewAlphaHelper.setAlpha(this.fontDownButton, bIncreased ? 1.0f : 0.5f);
        this.fontUpButton.setEnabled(bDecreased);
        ViewAlphaHelper.setAlpha(this.fontUpButton, bDecreased ? 1.0f : 0.5f);
    }

    /**
     * Removes this view from the two engines it registered with in the first constructor; without
     * this call the engines keep delivering events to it.
     */
    public void removeListeners() {
        NovelBookshelfEngine.getInstance().removeListener((NovelEngineListener) this);
        NovelOfflineManager.getInstance().removeListener(this);
    }

    /**
     * Offline-task updates with event type 107 go through the same handling as read-state events.
     */
    @Override
    public void onTaskUpdate(NovelEngineEvent event) {
        if (event.type == 2 && event.eventType == 107) {
            onReadStateChanged(event);
        }
    }

    /**
     * Brings every part back in line with the engine: reloads download state and restarts its
     * animation, reloads the chapter list and forces the slider to the current serial, returns to
     * mode 1, refreshes the tab count and source title, and removes the more-button badge once its
     * tip flag is off.
     */
    public void resyncState() {
        if (this.sourceList != null) {
            this.sourceList.updateFromTask(this.novelParams);
            this.sourceList.startAnimation();
        }
        if (this.chapterPanel != null) {
            this.chapterPanel.setChapters(NovelBookshelfEngine.getInstance().getChapterList(this.novelParams.bookId));
            this.chapterPanel.setProgress(this.novelParams.getCurSerialId(), this.novelParams.totalSerials, true, false);
        }
        createSourceButton(1, false);
        int windowCount = BrowserEngine.getInstance().getTabManager().getTabCount();
        // Only a positive tab count is applied; zero leaves the previous count on the button.
        if (windowCount > 0 && this.multiWindowButton != null) {
            this.multiWindowButton.applyCount(windowCount, false);
        }
        refreshSourceTitle();
        if (!BrowserEngine.getInstance().getSettings().isNovelMoreTipVisible() && this.moreButton != null) {
            this.moreButton.setTopRightIconEnabled(false);
        }
    }

    /**
     * Updates the label only while sourceNameText sits in a parent, which holds after a mode-1
     * settings layout and not after mode 2 removed it from the shelf header. The width is set to
     * the label's measured text width at the title text size.
     */
    public void refreshSourceTitle() {
        if (this.sourceNameText != null && this.sourceNameText.getParent() != null) {
            String label = BrowserEngine.getInstance().getSettings().getNovelOptionLabels()[0];
            if (TextUtils.isEmpty(label)) {
                label = ResourceHelper.getString(R.string.ar_);
            }
            int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
            this.sourceNameText.setText(label);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.sourceNameText.getLayoutParams();
            lp.width = StringUtils.getStringWidth(label, textSize);
            this.sourceNameText.setLayoutParams(lp);
        }
    }

    /**
     * Stops the download animation and hides the chapter popup while keeping its space, so the top
     * panel keeps its height.
     */
    public void onHide() {
        if (this.sourceList != null) {
            this.sourceList.stopAnimation();
        }
        if (this.chapterPopup != null && this.topPanel != null) {
            this.chapterPopup.setVisibility(4);
            this.topPanel.requestLayout();
            this.topPanel.invalidate();
        }
    }

    /**
     * Source rows switch the reading source; any other view is dispatched by id. Most ids update
     * local state first and then forward the id to the reader's onMenuAction.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof SourceItemView) {
            StatCollector.getInstance().recordAction(818);
            SourceItemView item = (SourceItemView) view;
            BookSerialSource source = item.source;
            if (this.sourceRecycler != null) {
                int oldIndex = this.sourceRecycler.indexOfChild(this.curSourceItem);
                int newIndex = this.sourceRecycler.indexOfChild(view);
                // indexOfChild returns -1 for a null curSourceItem, so with no current row any tap
                // counts as a new selection.
                if (newIndex == oldIndex) {
                    // Tapping the current row again does nothing, unless it is the only row; then
                    // the bars are hidden.
                    if (this.sourceRecycler.getChildCount() <= 1) {
                        this.navListener.setBarsVisible(false, true, 0, true);
                    }
                } else {
                    if (this.curSourceItem != null) {
                        this.curSourceItem.setTextColorNormalIds("novel_nav_content_source_item_text");
                    }
                    item.setTextColorNormalIds("novel_nav_content_source_cur_item_text");
                    this.curSourceItem = item;
                    StatManager3.getInstance().reportBehaviorOnce("H40");
                    // Requests chapters for the current serial from the picked source's url, then
                    // notifies the reader with action 114.
                    NovelBookshelfEngine.getInstance().requestChapters(this.novelParams.bookId, this.novelParams.srcCpId, this.novelParams.contentType, this.novelParams.getCurSerialId(), 1, this.novelParams.totalSerials, 1, source.url, 104, 0, "");
                    this.navListener.onMenuAction(114);
                    return;
                }
                return;
            }
            return;
        }
        int id = view.getId();
        String strBookUrl = this.novelParams.bookId;
        int level = this.novelParams.getCurSerialId();
        int selected = this.novelParams.totalSerials;
        switch (id) {
            case 1:
            case 3:
            case 4:
            case 5:
                // The mark moves only when the reader is not already on this skin; the action is
                // forwarded either way.
                if (this.navListener.getSkinMode() != id) {
                    updateSkinSelection(id);
                }
                this.navListener.onMenuAction(id);
                return;
            case 2:
                this.navListener.onMenuAction(id);
                // After the action, the mark follows the skin mode stored in preferences.
                updateSkinSelection(BrowserEngine.getInstance().getPreferences().getNovelSkinMode());
                break;
            case 103:
                StatCollector.getInstance().recordAction(812);
                createSourceButton(1, false);
                StatManager3.getInstance().reportBehaviorOnce("H26");
                SerialProgress state = NovelBookshelfEngine.getInstance().getBookPayState(strBookUrl);
                // A pending update clears the badge and calls setExtend1 with the total serial
                // count before the download checks run.
                if (this.sourceList.hasUpdate) {
                    StatManager3.getInstance().reportBehaviorOnce("H99");
                    this.sourceList.setNeedTopRightIcon(false);
                    this.sourceList.hasUpdate = false;
                    NovelOfflineManager.getInstance().setExtend1(strBookUrl, selected);
                } else if (state != null && (state.status == 1 || state.status == 3)) {
                    StatManager3.getInstance().reportBehaviorOnce("H100");
                }
                // Example: status 3 with 120 serials and curSerialId 120 shows the toast and
                // stops. The next check does the same when serialCount reaches the total.
                if (state != null && state.status == 3 && state.curSerialId >= selected) {
                    ToastHelper.showBottomToast(R.string.apf, 0);
                    return;
                }
                if (state != null && state.status == 3 && state.serialCount >= selected) {
                    ToastHelper.showBottomToast(R.string.apf, 0);
                    return;
                }
                if (FileUtils2.isStorageUnavailable()) {
                    ToastHelper.showBottomToast(R.string.aq0, 0);
                    return;
                } else if (BrowserFileHelper.getFreeSpace(null) <= 10485760L) {
                    ToastHelper.showBottomToast(R.string.nr, 0);
                    return;
                } else {
                    this.navListener.onMenuAction(id);
                    return;
                }
            case 104:
                StatCollector.getInstance().recordAction(815);
                StatManager3.getInstance().reportBehaviorOnce("H28");
                this.navListener.onMenuAction(id);
                BrowserEngine.getInstance().getSettings().setNovelMoreTipVisible(false);
                return;
            case 108:
                StatCollector.getInstance().recordAction(809);
                // Only the upper bound is checked here; the lower bound relies on
                // updateChapterButtons disabling the button at index 1 or less. Example: level 5
                // of 20 moves to 4 and refreshes both buttons for 4.
                if (level > selected) {
                    return;
                }
                updateProgress(level - 1, selected, true, true);
                int level2 = level - 1;
                updateChapterButtons(strBookUrl, level2);
                this.navListener.onMenuAction(id);
                StatManager3.getInstance().reportBehaviorOnce("H30");
                return;
            case 109:
                StatCollector.getInstance().recordAction(810);
                // Example: level 20 of 20 does nothing; level 19 moves to 20.
                if (level >= selected) {
                    return;
                }
                updateProgress(level + 1, selected, true, true);
                updateChapterButtons(strBookUrl, level + 1);
                this.navListener.onMenuAction(id);
                StatManager3.getInstance().reportBehaviorOnce("H31");
                return;
            case 110:
            case 111:
                this.navListener.onMenuAction(id);
                return;
            case 115:
                // delayed is non-zero when another panel was open, in which case
                // createSourceButton below returns to the bars first.
                int delayed = this.viewMode != 1 ? 1 : 0;
                createSourceButton(1, false);
                // after leaving another mode, run the action once the layout change is posted
                if (delayed != 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            NovelNavView.this.navListener.onMenuAction(id);
                        }
                    });
                    return;
                } else {
                    this.navListener.onMenuAction(id);
                    return;
                }
            case 116:
            case 127:
                this.navListener.onMenuAction(id);
                return;
            case 120:
                ((NovelPageContainer2) this.navListener.getListener()).sendPage(28, null, null);
                this.navListener.onMenuAction(id);
                return;
            case 121:
                StatCollector.getInstance().recordAction(815);
                this.navListener.onMenuAction(id);
                StatManager3.getInstance().reportBehaviorOnce("H29");
                return;
            case 125:
                this.navListener.onMenuAction(id);
                return;
            case 126:
                StatManager3.getInstance().reportBehaviorOnce("H158");
                this.navListener.onMenuAction(id);
                return;
            default:
                return;
        }
    }

    /**
     * The orientation stored here is what the next layoutModePanel call receives, so the settings
     * panel follows the new configuration the next time mode 3 opens. rotateButton is assumed to
     * exist, which initBottomPanel ensures.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape (2) hides the multi-window button and switches maxListHeight. An already built
        // source list keeps its old height until refreshSourceList() rebuilds it.
        this.orientation = newConfig.orientation;
        if (newConfig.orientation == 2) {
            if (this.multiWindowButton != null) {
                this.multiWindowButton.setVisibility(8);
            }
            this.rotateButton.setImageId("novel_nav_content_bottom_rotate_screen_selected");
            this.maxListHeight = ResourceHelper.getDimensionPixelSize(R.dimen.agp);
        } else if (newConfig.orientation == 1) {
            if (this.multiWindowButton != null) {
                this.multiWindowButton.setVisibility(0);
            }
            this.rotateButton.setImageId("novel_nav_content_bottom_rotate_screen");
            this.maxListHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ago);
        }
    }

    /**
     * Beyond the base skin switch, it refreshes child views that keep their own drawing state and
     * re-reads the multi-window colours. Those colours were set as resolved values rather than
     * resource ids, so they would not follow a new skin otherwise.
     */
    @Override
    public void switchSkin() {
        super.switchSkin();
        if (this.sourceList != null) {
            this.sourceList.switchSkin();
        }
        if (this.chapterPanel != null) {
            this.chapterPanel.refresh();
        }
        if (this.brightnessBar != null) {
            this.brightnessBar.refresh();
        }
        if (this.multiWindowButton != null) {
            this.multiWindowButton.setNormalColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_content_multi_item_text));
            this.multiWindowButton.setPressedColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_item_image_pressed));
        }
        if (this.fontSizeDivider != null) {
            this.fontSizeDivider.switchSkin();
        }
        if (this.sourceTitleRow != null) {
            this.sourceTitleRow.switchSkin();
        }
        if (this.sourceRowDivider != null) {
            this.sourceRowDivider.switchSkin();
        }
        if (this.bottomSeparator != null) {
            this.bottomSeparator.switchSkin();
        }
        if (this.sourceNameText != null) {
            this.sourceNameText.switchSkin();
        }
        if (this.sourceArrow != null) {
            this.sourceArrow.switchSkin();
        }
        if (this.skinDivider != null) {
            this.skinDivider.switchSkin();
        }
        postInvalidate();
    }

    /**
     * Runs engine results on the main thread. Message 0 returns to the bars, 1 opens or refreshes
     * the source list, 3 reloads the chapter slider, and 2 and unknown codes do nothing.
     */
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    NovelNavView.this.createSourceButton(1, false);
                    return;
                case 1:
                    // The source panel is reopened with isReset true when it is already showing,
                    // or when the bars are up and the event's flag is true. The Boolean cast is
                    // evaluated only in the second case.
                    if (NovelNavView.this.viewMode == 2 || (NovelNavView.this.viewMode == 1 && ((Boolean) msg.obj).booleanValue())) {
                        NovelNavView.this.createSourceButton(2, true);
                        return;
                    } else {
                        // In any other mode only the list height is refreshed. refreshSourceList() does
                        // nothing until the source panel has been built.
                        NovelNavView.this.refreshSourceList();
                        return;
                    }
                case 2:
                default:
                    return;
                case 3:
                    // The chapter list is fetched again for the current book and handed to the
                    // slider if it exists.
                    ArrayList<BookInfo> chapters = NovelBookshelfEngine.getInstance().getChapterList(NovelNavView.this.novelParams.bookId);
                    if (NovelNavView.this.chapterPanel != null) {
                        NovelNavView.this.chapterPanel.setChapters(chapters);
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * List row for one BookSerialSource. When selected is true it draws a smallGap-high line in
     * the item-line color; rebuildSourceList sets it false only for the last row.
     */
    class SourceItemView extends ThemeTextView {
        /**
         * The paint and rectangle are created once in the constructor and reused on every draw.
         */
        private Paint highlightPaint;
        private Rect highlightRect;
        public BookSerialSource source = null;
        /**
         * Resolved once when the row is created.
         */
        private int lineColor = ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_content_item_line);
        public boolean selected = true;

        public SourceItemView(Context context) {
            super(context);
            setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_content_source_item_bkg_pressed");
            setTextColorNormalPressIds("novel_nav_content_source_item_text", "novel_nav_content_source_cur_item_text");
            setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
            setGravity(17);
            this.highlightRect = new Rect();
            this.highlightPaint = new Paint();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // draw the separator line along the bottom edge
            if (this.selected) {
                this.highlightPaint.setAntiAlias(true);
                this.highlightPaint.setColor(this.lineColor);
                // Example: a 100-pixel row with smallGap 2 gets a line from y 98 to 100 across the
                // full width.
                this.highlightRect.set(0, getHeight() - NovelNavView.this.smallGap, getWidth(), getHeight());
                canvas.drawRect(this.highlightRect, this.highlightPaint);
            }
        }
    }
}
