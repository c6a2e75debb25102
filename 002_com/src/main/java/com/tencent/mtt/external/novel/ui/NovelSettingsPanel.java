/*
 * Builds a scrollable settings page for a novel reader and keeps its status line in step with
 * chapter downloads. The constructor reads stored reader settings and the book arguments from the
 * Bundle. It then builds a title bar and five sections: font size, auto-buy, auto-pay, page-turn
 * mode, and a status area with a link row. Each choice is written to AppSettings or the user
 * settings as soon as it is picked. applyMode works out the status text from the cached chapter
 * count and the book's pay state, and may ask NovelBookshelfEngine for more chapters with request
 * type 102; onNovelEvent takes those replies while the page is active and rewrites the status
 * text.
 */
package com.tencent.mtt.external.novel.ui;

import MTT.BookSerialContent;
import MTT.OptContentRsp;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.SettingsPanelBase;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelCacheManager;
import com.tencent.mtt.external.novel.engine.NovelEngineEvent;
import com.tencent.mtt.external.novel.engine.NovelEngineListener;
import com.tencent.mtt.external.novel.engine.NovelReaderManager;
import com.tencent.mtt.external.novel.model.BookInfo;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.SerialProgress;
import com.tencent.mtt.uifw2.base.ui.widget.OptionListView;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * Acts as a NovelEngineListener, added in active and removed in deactive, and as the click handler
 * that onClick uses for view ids 10 and 11.
 */
public class NovelSettingsPanel extends PortalPage implements NovelEngineListener {

    /**
     * These pixel sizes are read while the instance is initialised, so they are ready before the
     * constructor body builds the sections that use them.
     */
    protected int sectionTopMargin = ResourceHelper.getDimensionPixelSize(R.dimen.mr);
    protected int horizontalMargin = ResourceHelper.getDimensionPixelSize(R.dimen.mu);
    protected int itemIndent = ResourceHelper.getDimensionPixelSize(R.dimen.ai7);
    protected int smallTopMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ai6);
    protected int itemTopMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ai8);

    SkinLinearLayout contentLayout = null;
    private OrientedScrollView contentContainer;
    /**
     * Page-turn mode 1 to 4, matching page-turn options 0 to 3. readArguments replaces the default
     * 2 with the stored setting, and applyMode forces it to 1 when animation is disabled.
     */
    public int pageTurnMode = 2;
    /**
     * Font size level. readArguments and the font option listener keep it in 5..7, and levels 5, 6
     * and 7 match options 0, 1 and 2.
     */
    private int fontSizeLevel = 5;

    /**
     * Kept as a field so the anonymous click listener can call toggle on it.
     */
    private NovelSettingItem autoPayItem;
    /**
     * Status line that applyMode and onNovelEvent rewrite. It is null until addStatusSection runs,
     * and applyMode dereferences it, so applyMode must not be called before then.
     */
    private QBImageTextView statusView;

    /**
     * Copied from the Bundle in readArguments and passed unchanged to the bookshelf engine.
     * serialId and serialNum are also compared with the cached chapter count in applyMode.
     */
    private int payAuto;
    private int importSrcCpId;
    private int serialNum;
    private int serialId;
    private String bookId;

    /**
     * Every type-102 reply in onNovelEvent and every setArguments call sets it back to -1, so the
     * next applyMode call may send a request again.
     */
    private int lastRequestedCount = -1; //已经请求过的最大章节数
    private NovelTitleBar titleBar = null;

    /**
     * readArguments must run before the views are built, because the initial option selections and
     * the first applyMode call read the values it sets.
     */
    public NovelSettingsPanel(Context context, FrameLayout.LayoutParams params, PageContainer container,
                              Bundle bundle) {
        super(context, params, container);
        readArguments(bundle);

        isForceNotFullscreen();
    }

    /**
     * Chooses the status text for the current book and, when the cache is behind, requests the
     * next chapters. canReadNum is the price tier that NovelReaderManager returns for
     * pageTurnMode. No request is made when animation is disabled or when the cached count already
     * equals serialNum.
     */
    private void applyMode(int canReadNum) {
        // With animation disabled the mode is forced to 1 in memory only; this method does not
        // write it to AppSettings.
        if (FileUtils2.isAnimationDisabled()) {
            pageTurnMode = 1;
            statusView.setText(ResourceHelper.getStringById(R.string.ar1));
            statusView.invalidate();
        } else {
            // srcSerialId is the cached chapter count for the book, and the rest of the method
            // treats it as the last chapter already present.
            int srcSerialId = NovelBookshelfEngine.getInstance()
                    .getCachedChapterCount(bookId, importSrcCpId, serialId, serialNum);
            BookInfo nttBookInfo = NovelBookshelfEngine.getInstance().getChapterInfo(bookId, srcSerialId);
            // The source name comes from the engine's chapter info when there is one; otherwise it
            // comes from the cache manager's serial name.
            String srcName = nttBookInfo != null ? nttBookInfo.sourceName
                    : NovelCacheManager.getInstance().getSerialName(bookId, srcSerialId, 0L, 0);

            String cacheStr = ResourceHelper.getStringById(R.string.ar1);

            // The R.string.ar1 text is replaced at once. The status defaults to the R.string.aqy
            // text built from the source name, and the branches below override it only in some
            // cases.
            cacheStr = ResourceHelper.getString(R.string.aqy, srcName);

            statusView.setText(cacheStr);
            // The cache already holds serialNum chapters, so no request is made. A pay state with
            // status 3 switches the text to R.string.ar0.
            if (srcSerialId == serialNum) {
                SerialProgress serialProgress = NovelBookshelfEngine.getInstance().getBookPayState(bookId);
                if (serialProgress != null && serialProgress.status == 3) {
                    statusView.setText(ResourceHelper.getStringById(R.string.ar0));
                }
                statusView.invalidate();
                return;
            }

            NovelBook novelBook = NovelBookshelfEngine.getInstance()
                    .findOrCreateShelfItem(bookId, 2, importSrcCpId);
            // A null shelf item leaves the source-name text in place and sends no request.
            if (novelBook == null) {
                statusView.setText(cacheStr);
            } else {
                boolean autoStatus = novelBook.isAutoPay();
                // This branch runs when auto-pay is off and the cache is at or within canReadNum +
                // 1 chapters of novelBook.serverUpdateTime, which this code compares with chapter
                // numbers.
                if (!autoStatus && (srcSerialId >= novelBook.serverUpdateTime || srcSerialId + 1 + canReadNum >= novelBook.serverUpdateTime)) {
                    // Example: srcSerialId 40, serverUpdateTime 45 and canReadNum 10 give 40 < 45
                    // and 51 > 45, so chapters are requested from 41 with count 45 - 40 = 5.
                    if (srcSerialId < novelBook.serverUpdateTime
                            && srcSerialId + 1 + canReadNum > novelBook.serverUpdateTime) {
                        NovelBookshelfEngine.getInstance().requestChapters(bookId, importSrcCpId, payAuto, srcSerialId + 1,
                                ((int) novelBook.serverUpdateTime) - srcSerialId, serialNum, 0, "",
                                102, 0, "");
                    } else {
                        // Reached when srcSerialId is at or past serverUpdateTime, or exactly
                        // canReadNum + 1 short of it. A cache ahead of serialId just shows the
                        // source text; otherwise the one chapter after the cache is requested.
                        if (srcSerialId > serialId) {
                            statusView.setText(cacheStr);
                        } else {
                            NovelBookshelfEngine.getInstance().requestChapters(bookId, importSrcCpId, payAuto, srcSerialId + 1, 1, serialNum, 0, "",
                                    102, 0, "");
                        }
                    }
                } else {
                    // The checks run from the widest gap down. If the cache is at least 50, 20 or
                    // 10 chapters ahead of serialId, and canReadNum is no larger than that step,
                    // the source text is shown and nothing is requested.
                    if (srcSerialId - serialId >= 50 && 50 >= canReadNum) {
                        statusView.setText(cacheStr);
                    } else if (srcSerialId - serialId >= 20 && 20 >= canReadNum) {
                        statusView.setText(cacheStr);
                    } else if (srcSerialId - serialId >= 10 && 10 >= canReadNum) {
                        statusView.setText(cacheStr);
                    } else if (canReadNum > 0) {
                        statusView.setText(ResourceHelper.getStringById(R.string.ar2));
                        if (canReadNum > lastRequestedCount) {
                            // The tier is stored before it is trimmed below, so the check above
                            // compares against the untrimmed value.
                            lastRequestedCount = canReadNum;
                            // The count is cut by the chapters already cached past serialId.
                            // Example: serialId 10, srcSerialId 13 and canReadNum 8 give gap 4 and
                            // 8 - 4 + 1 = 5. With serialNum 100, min(87, 5) = 5, so chapters 14 to
                            // 18 are requested, reaching serialId + 8.
                            int gap = srcSerialId - serialId + 1;
                            // If the trimmed count would be zero or less, the untrimmed tier is
                            // used as the count instead.
                            if (canReadNum - gap + 1 > 0) {
                                canReadNum = canReadNum - gap + 1;
                            }
                            // The min with serialNum - srcSerialId keeps the request from running
                            // past the chapter count the Bundle reports.
                            NovelBookshelfEngine.getInstance()
                                    .requestChapters(bookId, importSrcCpId, payAuto, srcSerialId + 1,
                                            Math.min(serialNum - srcSerialId, canReadNum), serialNum, 0, "",
                                            102, 0, "");
                        }

                    } else if (canReadNum == 0) {
                        // A tier of 0 shows R.string.ar1. A negative tier leaves the source text
                        // set earlier.
                        statusView.setText(ResourceHelper.getStringById(R.string.ar1));
                    }

                }
            }
            statusView.invalidate();
        }

    }

    /**
     * Running state for type-102 replies: the largest serialId seen and its name. Both are kept
     * across partial replies until one arrives with finished set.
     */
    private int maxSerialNum;
    private String currentContent;

    /**
     * Reads the stored reader settings and the book arguments. For a missing key, Bundle.getString
     * gives null and getInt gives 0.
     */
    private void readArguments(Bundle bundle) {
        AppSettings settings = BrowserEngine.getInstance().getAppSettings();
        pageTurnMode = settings.getPageTurnMode();
        fontSizeLevel = settings.getFontSizeLevel();
        // Only 6 and 7 are kept; any other stored value, 5 included, becomes 5. For example, 8 and
        // 4 both map to 5.
        if (fontSizeLevel > 7 || fontSizeLevel < 6) {
            fontSizeLevel = 5;
        }

        bookId = bundle.getString("book_id");
        serialNum = bundle.getInt("book_serial_num");
        serialId = bundle.getInt("book_serial_id");
        importSrcCpId = bundle.getInt("book_import_src_cp_id");
        payAuto = bundle.getInt("book_pay_auto");
    }

    /**
     * Builds a grey text view for the status area. The size from R.dimen.hj is applied last, so it
     * is the one that stays.
     */
    private QBImageTextView createStatusText(String text) {
        QBImageTextView settingText = new QBImageTextView(getContext());
        settingText.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.adz));
        settingText.setTextId("novel_nav_personcenter_text_grey");
        settingText.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hj));
        settingText.setText(text);

        return settingText;
    }

    /**
     * Builds the whole view tree: a vertical layout inset by the navigation bar height and the
     * window offset, a title bar, and a scroll view that receives every section. addStatusSection
     * creates statusView and makes the first applyMode call.
     */
    private void isForceNotFullscreen() {
        contentLayout = new SkinLinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout
                .setNormalImages(ViewBackgroundHelper.NONE, "theme_func_content_bkg_normal");

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // setArguments sets both margins again, reading the window offset and navigation bar
        // height at that time.
        params.bottomMargin = NovelWindowManager.getNavBarHeight();
        params.topMargin = NovelWindowManager.getWindowOffset();
        params.gravity = Gravity.NO_GRAVITY;

        addView(contentLayout, params);

        NovelTitleBar.TitleBarConfig titleBarConfig = new NovelTitleBar.TitleBarConfig();
        // The value 11 equals the id that onClick turns into a back action.
        titleBarConfig.leftFlag = 11;
        titleBarConfig.leftIconName = "novel_nav_titlebar_back_fg_normal";
        titleBarConfig.titleText = ResourceHelper.getStringById(R.string.ap6);
        titleBarConfig.subtitleText = ResourceHelper.getStringById(R.string.ar3);

        titleBarConfig.style = 3;

        titleBar = new NovelTitleBar(this, titleBarConfig);
        contentLayout.addView(titleBar);

        // Each add method below adds its views to contentContainer, so the call order here is the
        // order on screen.
        contentContainer = new OrientedScrollView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.addView(contentContainer, lp);

        addFontSizeSection();
        addAutoBuySection();

        addAutoPaySection();

        addPageTurnSection();
        addStatusSection();

    }

    /**
     * Builds the auto-pay switch row and a centred explanation line below it. The listener given
     * to showLoading stores the new state with setAutoPayEnabled and reports stat key H96 through
     * reportBehaviorOnce.
     */
    private void addAutoPaySection() {
        autoPayItem = new NovelSettingItem(getContext(), 103);
        autoPayItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                autoPayItem.toggle();
            }
        });
        autoPayItem.showLoading(true, new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean currentSwitchStatus) {
                StatManager3.getInstance().reportBehaviorOnce("H96");
                BrowserEngine.getInstance().getUserSettings().setAutoPayEnabled(currentSwitchStatus);
            }
        });

        autoPayItem.setChecked(BrowserEngine.getInstance().getUserSettings().isAutoPayEnabled());

        autoPayItem.setTitle(ResourceHelper.getStringById(R.string.apm));
        autoPayItem.setTitleColorKey("novel_nav_personcenter_maintext");

        // The background is picked once, from the night-mode flag, when the row is built.
        boolean nightMode = BrowserEngine.getInstance().getSkinManager().isNightMode();
        if (nightMode) {
            autoPayItem
                    .setBackgroundNormalIds("novel_report_item_bg_normal", ViewBackgroundHelper.NONE);
        } else {
            autoPayItem.setBackgroundNormalIds("theme_item_bg_normal", ViewBackgroundHelper.NONE);
        }

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        ResourceHelper.getDimensionPixelSize(R.dimen.nf));
        lp.topMargin = sectionTopMargin;
        lp.leftMargin = horizontalMargin;
        lp.rightMargin = horizontalMargin;
        autoPayItem.setLayoutParams(lp);

        contentContainer.addView(autoPayItem);

        // The explanation line uses R.string.apq and is centred horizontally under the switch row.
        ThemeTextView settingText = new ThemeTextView(getContext());
        settingText.setTextColorKey("novel_nav_personcenter_text_grey");
        LinearLayout.LayoutParams lp1 =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp1.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ai1);
        lp1.bottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.akq);
        lp1.leftMargin = horizontalMargin;
        lp1.rightMargin = horizontalMargin;
        settingText.setLayoutParams(lp1);

        settingText.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hj));
        settingText.setGravity(Gravity.CENTER_HORIZONTAL);
        settingText.setText(ResourceHelper.getStringById(R.string.apq));

        contentContainer.addView(settingText);
    }

    /**
     * Follows the same pattern as the auto-pay row but stores the state with setAutoBuyEnabled and
     * reports no stat key. autoBuyItem is a final local because the click listener captures it.
     */
    private void addAutoBuySection() {

        final NovelSettingItem autoBuyItem = new NovelSettingItem(getContext(), 103);

        autoBuyItem.showLoading(true, new SwitchView.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(View view, boolean currentSwitchStatus) {
                BrowserEngine.getInstance().getUserSettings().setAutoBuyEnabled(currentSwitchStatus);
            }
        });

        autoBuyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoBuyItem.toggle();
            }
        });


        autoBuyItem.setChecked(BrowserEngine.getInstance().getUserSettings().isAutoBuyEnabled());

        autoBuyItem.setTitle(ResourceHelper.getStringById(R.string.apn));
        autoBuyItem.setTitleColorKey("novel_nav_personcenter_maintext");

        boolean nightMode = BrowserEngine.getInstance().getSkinManager().isNightMode();
        if (nightMode) {
            autoBuyItem
                    .setBackgroundNormalIds("novel_report_item_bg_normal", ViewBackgroundHelper.NONE);
        } else {
            autoBuyItem.setBackgroundNormalIds("theme_item_bg_normal", ViewBackgroundHelper.NONE);
        }

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        ResourceHelper.getDimensionPixelSize(R.dimen.nf));
        lp.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ai1);
        lp.leftMargin = horizontalMargin;
        lp.rightMargin = horizontalMargin;
        autoBuyItem.setLayoutParams(lp);

        contentContainer.addView(autoBuyItem);
    }

    /**
     * Builds a left-aligned heading and a three-option list. Choosing option 0, 1 or 2 stores font
     * size 5, 6 or 7 in AppSettings, marks the novel settings as changed and reports H51.
     */
    private void addFontSizeSection() {
        ThemeTextView settingText = new ThemeTextView(getContext());
        settingText.setTextColorKey("novel_nav_personcenter_text_grey");
        LinearLayout.LayoutParams lp1 =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp1.topMargin = smallTopMargin;
        lp1.bottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.akq);
        lp1.leftMargin = horizontalMargin + itemIndent;
        lp1.rightMargin = horizontalMargin;
        settingText.setLayoutParams(lp1);

        settingText.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hj));
        settingText.setGravity(Gravity.LEFT);
        settingText.setText(ResourceHelper.getStringById(R.string.aqu));

        contentContainer.addView(settingText);


        OptionListView textSizeOptions = new OptionListView(getContext(), new OptionListView.OnSelectListener() {

            @Override
            public void onSelect(int index) {

                // An index outside 0..2 keeps the current level, but the level is still stored and
                // the stat is still reported.
                if (index == 0) {

                    fontSizeLevel = 5;
                } else if (index == 1) {

                    fontSizeLevel = 6;
                } else if (index == 2) {

                    fontSizeLevel = 7;
                }

                StatManager3.getInstance().reportBehaviorOnce("H51");
                AppSettings settings = BrowserEngine.getInstance().getAppSettings();
                settings.setFontSizeLevel(fontSizeLevel);
                settings.setNovelSettingChanged(true);
            }

        });

        textSizeOptions.setCheckedIconName("novel_radiobutton_on_fg");

        boolean nightMode = BrowserEngine.getInstance().getSkinManager().isNightMode();
        if (nightMode) {
            textSizeOptions
                    .setNormalImages("novel_report_item_bg_normal", ViewBackgroundHelper.NONE);
        } else {
            textSizeOptions.setNormalImages("theme_item_bg_normal", ViewBackgroundHelper.NONE);
        }

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = itemTopMargin;
        lp.bottomMargin = SettingsPanelBase.SEPARATOR_LINE_HEIGHT;
        lp.rightMargin = horizontalMargin;
        lp.leftMargin = horizontalMargin;
        textSizeOptions.setLayoutParams(lp);

        textSizeOptions.addOption(ResourceHelper.getStringById(R.string.aqs));
        textSizeOptions.addOption(ResourceHelper.getStringById(R.string.aqr));
        textSizeOptions.addOption(ResourceHelper.getStringById(R.string.aqt));


        textSizeOptions.setOptionHeight(0, ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
        textSizeOptions.setOptionHeight(1, ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
        textSizeOptions.setOptionHeight(2, ResourceHelper.getDimensionPixelSize(R.dimen.ae0));

        textSizeOptions.getOptionItem(0).titleView.setTextColorKeys("novel_nav_personcenter_maintext", "theme_color_setting_item_text");
        textSizeOptions.getOptionItem(1).titleView.setTextColorKeys("novel_nav_personcenter_maintext", "theme_color_setting_item_text");
        textSizeOptions.getOptionItem(2).titleView.setTextColorKeys("novel_nav_personcenter_maintext", "theme_color_setting_item_text");

        // Only the first option uses the top-row pressed background; the others use the plain
        // pressed one.
        textSizeOptions.getOptionItem(0)
                .setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, "theme_setting_item_top_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);


        textSizeOptions.getOptionItem(1)
                .setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, "theme_setting_item_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);


        textSizeOptions.getOptionItem(2)
                .setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, "theme_setting_item_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);


        // Options 0 and 1 get a bottom divider. The last option gets no divider; only its padding
        // is cleared.
        addDividerLine(textSizeOptions.getOptionItem(0));
        addDividerLine(textSizeOptions.getOptionItem(1));
        textSizeOptions.getOptionItem(2).setPadding(0, 0, 0, 0);

        // Preselects the option that matches the level read in readArguments, which keeps the
        // level in 5..7.
        if (fontSizeLevel == 5) {
            textSizeOptions.selectOption(0);
        } else if (fontSizeLevel == 6) {
            textSizeOptions.selectOption(1);
        } else if (fontSizeLevel == 7) {
            textSizeOptions.selectOption(2);
        } else {
            textSizeOptions.selectOption(1);
        }

        contentContainer.addView(textSizeOptions);
    }

    /**
     * Builds the page-turn heading and four options mapped to modes 1 to 4. A choice is written to
     * AppSettings, marks the novel settings as changed, reports H52, and recomputes the status
     * through applyMode with the tier for the new mode.
     */
    private void addPageTurnSection() {
        ThemeTextView settingText = new ThemeTextView(getContext());
        settingText.setTextColorKey("novel_nav_personcenter_text_grey");
        LinearLayout.LayoutParams lp1 =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp1.topMargin = smallTopMargin;
        lp1.bottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.akq);
        lp1.leftMargin = horizontalMargin + itemIndent;
        lp1.rightMargin = horizontalMargin;
        settingText.setLayoutParams(lp1);
        settingText.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hj));
        settingText.setGravity(Gravity.LEFT);
        settingText.setText(ResourceHelper.getStringById(R.string.aqw));

        contentContainer.addView(settingText);

        OptionListView pageTurnOptions = new OptionListView(getContext(), new OptionListView.OnSelectListener() {

            @Override
            public void onSelect(int index) {
                // With animation disabled only option 0 is accepted. Any other pick shows the
                // R.string.aq1 toast and stores nothing.
                if (index != 0 && FileUtils2.isAnimationDisabled()) {
                    ToastHelper.showBottomToast(R.string.aq1, 0);
                } else {
                    if (index == 0) {
                        pageTurnMode = 1;
                    } else if (index == 1) {
                        pageTurnMode = 2;
                    } else if (index == 2) {
                        pageTurnMode = 3;
                    } else if (index == 3) {
                        pageTurnMode = 4;
                    }

                    StatManager3.getInstance().reportBehaviorOnce("H52");
                    AppSettings settings = BrowserEngine.getInstance().getAppSettings();
                    settings.setPageTurnMode(pageTurnMode);
                    settings.setNovelSettingChanged(true);

                    // The price tier depends on the mode just chosen, so this call may start a new
                    // chapter request.
                    applyMode(NovelReaderManager.getPriceTier(pageTurnMode));
                }

            }

        });

        boolean nightMode = BrowserEngine.getInstance().getSkinManager().isNightMode();
        if (nightMode) {
            pageTurnOptions
                    .setNormalImages("novel_report_item_bg_normal", ViewBackgroundHelper.NONE);
        } else {
            pageTurnOptions.setNormalImages("theme_item_bg_normal", ViewBackgroundHelper.NONE);
        }

        pageTurnOptions.setCheckedIconName("novel_radiobutton_on_fg");

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = itemTopMargin;
        lp.rightMargin = horizontalMargin;
        lp.leftMargin = horizontalMargin;
        pageTurnOptions.setLayoutParams(lp);

        pageTurnOptions.addOption(ResourceHelper.getStringById(R.string.ar8));
        pageTurnOptions.addOption(ResourceHelper.getStringById(R.string.ar4));
        pageTurnOptions.addOption(ResourceHelper.getStringById(R.string.ar5));
        pageTurnOptions.addOption(ResourceHelper.getStringById(R.string.ar7));

        pageTurnOptions.setOptionHeight(0, ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
        pageTurnOptions.setOptionHeight(1, ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
        pageTurnOptions.setOptionHeight(2, ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
        pageTurnOptions.setOptionHeight(3, ResourceHelper.getDimensionPixelSize(R.dimen.ae0));


        pageTurnOptions.getOptionItem(0).titleView.setTextColorKeys("novel_nav_personcenter_maintext", "theme_color_setting_item_text");
        pageTurnOptions.getOptionItem(1).titleView.setTextColorKeys("novel_nav_personcenter_maintext", "theme_color_setting_item_text");
        pageTurnOptions.getOptionItem(2).titleView.setTextColorKeys("novel_nav_personcenter_maintext", "theme_color_setting_item_text");
        pageTurnOptions.getOptionItem(3).titleView.setTextColorKeys("novel_nav_personcenter_maintext", "theme_color_setting_item_text");


        pageTurnOptions.getOptionItem(0).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, "theme_setting_item_top_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);


        pageTurnOptions.getOptionItem(1)
                .setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, "theme_setting_item_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);


        pageTurnOptions.getOptionItem(2)
                .setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, "theme_setting_item_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);


        pageTurnOptions.getOptionItem(3)
                .setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, "theme_setting_item_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);


        addDividerLine(pageTurnOptions.getOptionItem(0));
        addDividerLine(pageTurnOptions.getOptionItem(1));
        addDividerLine(pageTurnOptions.getOptionItem(2));
        pageTurnOptions.getOptionItem(3).setPadding(0, 0, 0, 0);


        // A mode outside 1..4 preselects option 1, the mode-2 option, without changing the stored
        // mode.
        if (pageTurnMode == 1) {
            pageTurnOptions.selectOption(0);
        } else if (pageTurnMode == 2) {
            pageTurnOptions.selectOption(1);
        } else if (pageTurnMode == 3) {
            pageTurnOptions.selectOption(2);
        } else if (pageTurnMode == 4) {
            pageTurnOptions.selectOption(3);
        } else {
            pageTurnOptions.selectOption(1);
        }

        contentContainer.addView(pageTurnOptions);

    }

    /**
     * Builds the status line, a tip below it and the link row. statusView is created here, so the
     * applyMode call in this method is the first one.
     */
    private void addStatusSection() {
        statusView = createStatusText(ResourceHelper.getStringById(R.string.ar1));

        // applyMode runs before the view is attached and sets its starting text, replacing
        // R.string.ar1 in most branches.
        applyMode(NovelReaderManager.getPriceTier(pageTurnMode));

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ai9);
        lp.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ai9);
        lp.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ai1);
        lp.gravity = Gravity.CENTER;
        contentContainer.addView(statusView, lp);

        QBImageTextView statusTip = createStatusText(ResourceHelper.getStringById(R.string.aqx));

        LinearLayout.LayoutParams lp12 =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp12.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ai9);
        lp12.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ai9);
        lp12.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ai1);
        lp12.bottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ai2);
        lp12.gravity = Gravity.LEFT;
        contentContainer.addView(statusTip, lp12);


        // Giving the row id 10 and this page as its listener routes its clicks to the case-10
        // branch of onClick.
        NovelSettingItem phoneBrowser = new NovelSettingItem(getContext(), 103);
        phoneBrowser.setId(10);
        phoneBrowser.setOnClickListener(this);

        phoneBrowser.setTitle(ResourceHelper.getStringById(R.string.aqv));
        phoneBrowser.setTitleColorKey("novel_nav_personcenter_maintext");
        phoneBrowser.setDescriptionColorKey("novel_nav_personcenter_explain_text");

        boolean nightMode = BrowserEngine.getInstance().getSkinManager().isNightMode();
        if (nightMode) {
            phoneBrowser
                    .setBackgroundNormalIds("novel_report_item_bg_normal", ViewBackgroundHelper.NONE);
        } else {
            phoneBrowser.setBackgroundNormalIds("theme_item_bg_normal", ViewBackgroundHelper.NONE);
        }


        LinearLayout.LayoutParams lp1 =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        ResourceHelper.getDimensionPixelSize(R.dimen.nf));
        lp1.bottomMargin = sectionTopMargin;
        lp1.leftMargin = horizontalMargin;
        lp1.rightMargin = horizontalMargin;
        phoneBrowser.setLayoutParams(lp1);

        contentContainer.addView(phoneBrowser);
    }

    /**
     * Adds a 1-pixel line pinned to the bottom of parent and clears parent's padding so the line
     * spans the full width and sits on the bottom edge. The ALIGN_PARENT_BOTTOM rule only takes
     * effect when parent lays out its children as a RelativeLayout.
     */
    protected void addDividerLine(ViewGroup parent) {
        SkinnableView divierLine = new SkinnableView(getContext());
        divierLine.setResourceKeys(ViewBackgroundHelper.NONE, "novel_color_setting_item_line");

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        divierLine.setLayoutParams(params);
        parent.addView(divierLine);
        parent.setPadding(0, 0, 0, 0);

    }

    /**
     * Touch state for onInterceptTouchEvent. 0x7fffffff as a float marks that no start point is
     * being tracked.
     */
    private boolean touchDown = false;
    private float touchStartY = (float) 0x7fffffff;

    @Override
    public void onNovelEvent(NovelEngineEvent engineEvent) {
        if (engineEvent.action == 2) {
            if (engineEvent.requestType == 102) {
                lastRequestedCount = -1;
                if (statusView != null) {
                    // A failed reply resets the running maximum and name and shows R.string.aqz.
                    if (engineEvent.success) {
                        //成功
                        if (engineEvent.data instanceof OptContentRsp) {
                            OptContentRsp rsp = (OptContentRsp) engineEvent.data;
                            // Example: entries with serialIds 5, 9 and 7 raise maxSerialNum to 9.
                            // Only the entry with 9 sets currentContent; 7 leaves it alone.
                            // Entries without a serial or bookInfo are skipped.
                            for (BookSerialContent content : rsp.serialContents) {
                                if (content.serial != null && content.serial.bookInfo != null) {
                                    maxSerialNum = Math.max(maxSerialNum, content.serial.serialId);
                                    // Keeps the name of the entry whose serialId equals the
                                    // largest serialId seen so far.
                                    if (maxSerialNum == content.serial.serialId) {
                                        currentContent = content.serialName;
                                    }
                                }
                            }
                            // Only a reply with finished set writes the status, using the name
                            // kept across the partial replies. The running state is then reset,
                            // with maxSerialNum set to 1 rather than its initial 0.
                            if (engineEvent.finished) {
                                maxSerialNum = 1;
                                statusView.setText(ResourceHelper
                                        .getString(R.string.aqy, currentContent));
                                currentContent = "";
                            }
                        }

                    } else {
                        maxSerialNum = 1;
                        currentContent = "";
                        statusView.setText(ResourceHelper.getStringById(R.string.aqz));
                    }
                    // A successful reply whose data is not an OptContentRsp only causes a redraw.
                    statusView.invalidate();
                }
            }
        }
    }

    @Override
    public void active() {
        super.active();
        NovelBookshelfEngine.getInstance().addListener(this);
    }

    @Override
    public void setArguments(Bundle bundle, Object nativePageObject) {
        super.setArguments(bundle, nativePageObject);

        lastRequestedCount = -1;
        readArguments(bundle);

        FrameLayout.LayoutParams _param = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        _param.topMargin = NovelWindowManager.getWindowOffset();
        _param.bottomMargin = NovelWindowManager.getNavBarHeight();
        updateViewLayout(contentLayout, _param);

        applyMode(NovelReaderManager.getPriceTier(pageTurnMode));
        postInvalidate();
    }

    @Override
    public boolean can(int feature) {
        switch (feature) {

        }
        return false;
    }

    @Override
    public void deactive() {
        super.deactive();
        NovelBookshelfEngine.getInstance().removeListener(this);
    }

    @Override
    public void destroy() {
    }

    public boolean isNovelPage() {

        return true;
    }

    @Override
    public void onClick(View v) {
        // View id 11 goes back through the listener. View id 10 closes the activity registered
        // under 125 if there is one, reports H54 and opens the URL held in R.string.arz. Other ids
        // are ignored.
        if (v != null) {
            switch (v.getId()) {
                case 11:
                    getListener().back(false);
                    break;

                case 10: {
                    // The lookup result is cast to NovelContentActivity, so an activity of any
                    // other type under id 125 would throw ClassCastException.
                    if (FunctionWindowManager.getInstance()
                            .getActivityById(125) != null) {
                        ((NovelContentActivity) FunctionWindowManager.getInstance()
                                .getActivityById(125))
                                .finishWithAnim(false);
                    }

                    StatManager3.getInstance().reportBehaviorOnce("H54");
                    String url = ResourceHelper.getStringById(R.string.arz);
                    BrowserEngine.getInstance().getTabManager()
                            .openUrl(url, (byte) 13);
                }
                break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean pageUp(boolean bFromKeyBoard) {
        return false;
    }

    @Override
    public boolean pageDown(boolean bFromKeyBoard) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = BrowserEngine.getInstance().getStatusBarHeight();
            // Example: with a status bar height of 60, a down at y 30 followed by a move to y 45
            // gives 15 > 10, so the move is intercepted. A down at y 500 clears touchDown, and
            // nothing is intercepted here.
            if (event.getY() < statusBarHeight || event.getY() > rect.bottom - ResourceHelper.getDimensionPixelSize(R.dimen.a6x)) {
                touchStartY = event.getY();
                touchDown = true;
            } else {
                touchStartY = (float) 0x7fffffff;
                touchDown = false;
            }
        }

        // UP or CANCEL ends tracking, so the next gesture starts from a clean state.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchStartY = (float) 0x7fffffff;
            touchDown = false;
        }
        if (touchDown && event.getAction() == MotionEvent.ACTION_MOVE) {
            if (Math.abs(event.getY() - touchStartY) > 10) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
