/*
 * Shows the reading portal as a swipeable tab pager whose tabs come from ReadManager's saved list
 * of PictureRequest records. The constructor restores the selected tab, builds a main-thread
 * handler, the pager and a container above it, then either reuses cached tabs or asks ReadManager
 * for the portal. Load results reach onResult and become handler message 0; activation and closing
 * the guide dialog post message 2. Both call isForceNotFullscreen, which swaps `tabs` for the
 * manager's list and returns the first changed index so only changed pages are rebuilt. Per-tab
 * reading stats build up in maps while pages are left and are sent once in destroy.
 */
package com.tencent.mtt.external.news.article;

import MTT.PortalTabOrderReport;
import MTT.ReadOpInfo;
import MTT.StatInfo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.multiwindow.WindowStateListener;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.external.read.PictureLoadOptions;
import com.tencent.mtt.external.read.PictureRequest;
import com.tencent.mtt.external.read.PictureResultCallback;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.viewpager.TabPagerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Besides being a page itself, it listens to window visibility, portal load results, pager paging
 * and tab changes, and hands its own ReadInstance out through ReadPortalSource.
 */
public class PortalPage extends PageView implements View.OnClickListener, WindowStateListener, PictureResultCallback, ReadPortalSource,
        QBViewPager.OnPageChangeListener, QBViewPager.OnPageActionListener, TabPagerLayout.OnTabChangeListener {
    private EmptyStateView portalHeader;

    /**
     * TAB_GAP is used both as the pager's tab strip height and as the height of the fading cover
     * laid over that strip in message 2.
     */
    public static final int TAB_GAP = ResourceHelper.getDimensionPixelSize(R.dimen.us);
    /**
     * The nominal tab width; calcTabWidth stretches or shrinks it so a fraction of a tab shows at
     * the edge.
     */
    public static final int TAB_WIDTH = ResourceHelper.getDimensionPixelSize(R.dimen.v1);

    final int MODE_NONE = 0;
    final int MODE_LOADING = 1;
    final int MODE_ACTIVE = 2;
    final int MODE_ERROR = 4;

    private QBRelativeLayout errorLayout;
    private SkinLinearLayout errorContent;
    private QBImageView2 errorIcon;
    private ThemeTextView errorTipFirst, errorTipSecond, errorTipThird;

    /**
     * tabPadStart, tabSpacingLeft and tabSpacingRight are taken off the screen width in
     * calcTabWidth; the two spacings also widen the add-tab bar.
     */
    private final int tabPadStart = ResourceHelper.getDimensionPixelSize(R.dimen.ut);
    private final int tabGap = ResourceHelper.getDimensionPixelSize(R.dimen.uu);
    private final int tabSpacingLeft = ResourceHelper.getDimensionPixelSize(R.dimen.uv);
    private final int tabSpacingRight = ResourceHelper.getDimensionPixelSize(R.dimen.uw);
    /**
     * Set only by isForceNotFullscreen to the size of the new `tabs`; a value of 0 after a failed
     * load makes message 0 show the error view.
     */
    int tabCount = 0;
    private int sideMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ub);

    QBFrameLayout pageContainer;
    /**
     * The pager's current child is read through getPagerData by most of the delegating methods
     * below.
     */
    TabPagerLayout pager;
    ReadPortalPagerAdapter pagerAdapter;
    /**
     * Starts null and is replaced by whatever list ReadManager.getSavedList returns whenever
     * isForceNotFullscreen sees a difference.
     */
    LinkedList<PictureRequest> tabs;
    /**
     * Persisted through the browser settings in onPageChanged, so a new portal page starts on the
     * last tab the user viewed.
     */
    int selectedIndex = 0;
    /**
     * Positions whose first-show work (load, page-view report, markCreated) has already run;
     * cleared or trimmed whenever the tab list is replaced, because its positions refer to the old
     * list.
     */
    LinkedList<Integer> selectedHistory = new LinkedList<Integer>();

    /**
     * Bound to the main looper so load results, which may arrive on another thread, touch views
     * only on the UI thread. Message 0 carries a load result, message 2 re-syncs tabs, message 1
     * does nothing.
     */
    Handler handler;
    /**
     * Lets onPageChanged skip the op 84 report for the first page shown, which is not a user
     * switch.
     */
    private boolean firstRun = true;

    /**
     * Per tab key: the peak* maps keep the largest value seen, the total* maps keep a running sum;
     * recordStats fills them and reportStats sends them.
     */
    private HashMap<String, Integer> peakStatA = new HashMap<String, Integer>();
    private HashMap<String, Integer> totalStatB = new HashMap<String, Integer>();
    private HashMap<String, Integer> peakStatC = new HashMap<String, Integer>();
    private HashMap<String, Integer> totalStatD = new HashMap<String, Integer>();
    private HashMap<String, Integer> peakStatE = new HashMap<String, Integer>();
    private HashMap<String, Integer> totalStatF = new HashMap<String, Integer>();
    private HashMap<String, Integer> peakStatG = new HashMap<String, Integer>();
    private HashMap<String, Integer> totalStatH = new HashMap<String, Integer>();
    private HashMap<String, Integer> totalStatI = new HashMap<String, Integer>();

    /**
     * The summary view shown last, so its stats can be recorded when the user moves away from it.
     */
    private ReadSummaryView activeTabView = null;

    private ReadInstance portalConfig;
    String initialTabId;

    private QBImageView2 addTabButton;
    SkinLinearLayout tabBar;
    /**
     * Non-null only while the guide dialog is open; showTutorial uses it to refuse a second
     * dialog, and the dismiss listener clears it.
     */
    ReadPortalDialog tutorial;
    /**
     * Still false while the constructor runs, so a guide due at construction is deferred through
     * pendingGuide until active().
     */
    private boolean active = false;
    private boolean pendingGuide = false;

    private ReadManager portalManager;

    /**
     * Same as the full constructor with restoring false, so the guide may show and the portal is
     * always requested.
     */
    public PortalPage(ReadInstance config, String tabId, FrameLayout.LayoutParams params) {
        this(config, tabId, false, params);
    }

    public PortalPage(ReadInstance config, String tabId, boolean restoring, FrameLayout.LayoutParams params) {
        // The last argument is 1 on tablets and 0 otherwise; the listener added below is removed
        // again in destroy.
        super(BrowserEngine.getInstance().getContext(), params, config.callback, DeviceUtils2.isTablet() ? 1 : 0);
        MultiWindowManager.getInstance().addListener(this);

        portalConfig = config;
        initialTabId = tabId;
        portalManager = ReadManager.getInstance();

        // The stored index is the default; an initial tab id overrides it, but only when the
        // manager already has cached records to look the id up in.
        selectedIndex = BrowserEngine.getInstance().getSettings().getReadPortalTabIndex();
        if (!TextUtils.isEmpty(initialTabId) && portalManager.getCachedList().size() > 0) {
            // Runs before the handler and pager exist; restoreTab only touches portalManager and
            // selectedIndex, so this order is allowed.
            restoreTab(initialTabId);
        }

        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                // arg1 is the errorCode from onResult; 0 is treated as a successful load.
                case 0:
                    final int pos = msg.arg1;
                    if (pos == 0) {
                        // -1 means the manager's list equals `tabs`, so the pager already shows
                        // the right pages and nothing is rebuilt.
                        if (isForceNotFullscreen() == -1) {
                            return;
                        }

                        // Re-applies the initial tab id against the freshly loaded list, which may
                        // append it and move selectedIndex.
                        restoreTab(initialTabId);
                        reportTabOrder();

                        if (tutorial != null) {
                            tutorial.reloadTabs();
                        }

                        ViewAlphaHelper.setAlpha(tabBar, 1.0f);
                        // Removes any header (such as the error view) and forgets the error views
                        // so a later failure builds them again.
                        resetPager();
                        clearPager();

                        // The whole adapter is reset and shows position 0, so every position's
                        // first-show work must run again.
                        selectedHistory.clear();
                        pagerAdapter.setTabs(tabs, -1);
                        pagerAdapter.currentIndex = 0;
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        if (isForceNotFullscreen() == -1) {
                            return;
                        }

                        if (tabCount <= 0) {
                            if (tutorial != null) {
                                tutorial.onDismissComplete();
                            }
                            resetPager();
                            ensureErrorView();
                            requestLayout();
                            invalidate();
                        }
                    }
                    break;
                case 2:
                    // The tab selected before the list is swapped, so the same tab can be found
                    // again in the new list below.
                    final PictureRequest activeTab;
                    if (tabs != null && selectedIndex >= 0 && selectedIndex < tabs.size()) {
                        activeTab = tabs.get(selectedIndex);
                    } else {
                        activeTab = null;
                    }
                    // First index where the old and new lists differ; -1 means nothing changed and
                    // the refresh stops here.
                    int startPos = isForceNotFullscreen();
                    if (startPos == -1) {
                        return;
                    }

                    View tabView = (View) pager.getPagerData();
                    boolean loading = false;
                    if (tabView instanceof ReadSummaryView) {
                        ReadSummaryView summaryView = (ReadSummaryView) tabView;
                        loading = summaryView.loading;
                        recordStats(summaryView);
                    }
                    // Captured before the adapter is rebuilt, so the cover below shows the old tab
                    // strip while the new one appears beneath it.
                    final Bitmap bitmapCapture = pager.captureTabBitmap();
                    // If the current summary is still loading, every page is rebuilt from position
                    // 0; otherwise only positions from the first change onward are dropped from
                    // the history and handed back to the adapter.
                    if (loading) {
                        ReadUrlHelper.removeAtOrAbove(selectedHistory, 0);
                        pagerAdapter.setTabs(tabs, 0);
                    } else {
                        ReadUrlHelper.removeAtOrAbove(selectedHistory, startPos);
                        pagerAdapter.setTabs(tabs, startPos);
                    }

                    startPos = 0;
                    if (activeTab != null) {
                        // Finds the old active tab in the new list by case-insensitive referUrl;
                        // the last match wins and 0 is used if none matches. Example: active "b"
                        // was at 1, new list [c, a, b] gives startPos 2.
                        for (int i = 0; i < tabs.size(); i++) {
                            if (tabs.get(i).referUrl.equalsIgnoreCase(activeTab.referUrl)) {
                                startPos = i;
                            }
                        }
                    }
                    pagerAdapter.currentIndex = startPos;
                    pagerAdapter.notifyDataSetChanged();
                    resetPager();

                    // Full width by TAB_GAP high with the old strip as its background, placed in
                    // pageContainer, which sits above the pager.
                    final QBFrameLayout cover = new QBFrameLayout(BrowserEngine.getInstance().getContext());
                    cover.setLayoutParams(new FrameLayout.LayoutParams(-1, TAB_GAP));
                    cover.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapCapture));
                    pageContainer.addView(cover);

                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.setDuration(350);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            // Removal is posted rather than done inside onAnimationEnd, so the
                            // view leaves its parent after the animation callback has returned.
                            handler.post(new Runnable() {
                                public void run() {
                                    pageContainer.removeView(cover);
                                }
                            });
                        }
                    });
                    cover.startAnimation(anim);
                    // The new tab order is reported after every refresh that changed the list.
                    reportTabOrder();
                    break;
                case 1:
                    break;
                }
            }
        };
        // `tabs` is still null here, so findFirstDifference returns 0 and `tabs` takes the
        // manager's list before initPager hands it to the adapter.
        isForceNotFullscreen();
        initPager();

        // Added after the pager, so the cover views placed in it draw over the tab strip.
        pageContainer = new com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout(com.tencent.mtt.browser.engine.BrowserEngine.getInstance().getContext());
        pageContainer.setFocusable(false);
        addView(pageContainer, new FrameLayout.LayoutParams(-1, -1));
        // Keep the fading tab bar capture above the pager
        pageContainer.bringToFront();

        // The guide is offered at most once: the setting is cleared even when an initial tab id
        // stops it from showing. Restored pages never trigger it.
        if (BrowserEngine.getInstance().getSettings().shouldShowReadPortalGuide() && !restoring) {
            if (TextUtils.isEmpty(initialTabId)) {
                if (active) {
                    showTutorial(false);
                } else {
                    pendingGuide = true;
                }
            }
            BrowserEngine.getInstance().getSettings().setShowReadPortalGuide(false);
        }
        // onResult ignores results for other request ids, so each page only reacts to its own
        // portal request.
        portalManager.addLoadListener(this);

        // A restored page with cached tabs just shows the stored index; any other start requests
        // the portal and waits for message 0.
        if (restoring && tabs.size() > 0) {
            forceLayout();
            pagerAdapter.currentIndex = selectedIndex;
            pagerAdapter.notifyDataSetChanged();
        } else {
            if (tabCount <= 0) {
                // With no tabs a stored index would point past the end, so it falls back to the
                // first tab.
                selectedIndex = 0;
            }
            PictureLoadOptions options = new PictureLoadOptions();
            options.enabled = true;
            portalManager.requestPortal(portalConfig.instanceId, options);
        }
        invalidate();
    }

    /**
     * Returns the index of the first tab that differs between the two lists,
     * -1 if they match, or 0 if either list is null.
     */
    private int findFirstDifference(LinkedList<PictureRequest> list1, LinkedList<PictureRequest> list2) {
        // Two tabs match only when referUrl and url are equal ignoring case and requestType and
        // retryCount are equal. Two empty lists return 0, because the equal-size loop needs size1
        // > 0.
        if (list1 == null || list2 == null) {
            return 0;
        }
        int pos = 0;
        int size1 = list1.size();
        int size2 = list2.size();
        if (size1 > 0 && size1 == size2) {
            // compare each one
            for (int i = 0; i < size1; i++) {
                PictureRequest request1 = list1.get(i);
                PictureRequest request2 = list2.get(i);
                if (request1.referUrl.equalsIgnoreCase(request2.referUrl) && request1.requestType == request2.requestType && request1.url.equalsIgnoreCase(request2.url)
                        && request1.retryCount == request2.retryCount) {
                    continue;
                } else {
                    return i;
                }
            }
            return -1;
        }

        // For unequal sizes only the shared prefix is compared; if it all matches, the shorter
        // length is returned. Example: [a, b] against [a, b, c] gives 2.
        pos = (size1 > size2) ? size2 : size1;
        int varyPos = -1;
        for (int i = 0; i < pos; i++) {
            PictureRequest request1 = list1.get(i);
            PictureRequest request2 = list2.get(i);
            if (request1.referUrl.equalsIgnoreCase(request2.referUrl) && request1.requestType == request2.requestType && request1.url.equalsIgnoreCase(request2.url)
                    && request1.retryCount == request2.retryCount) {
                continue;
            } else {
                varyPos = i;
                break;
            }
        }
        return (varyPos == -1) ? pos : varyPos;
    }

    /**
     * confirm is passed to the dialog's show animation and is true only when the add-tab bar was
     * clicked. It does nothing when the portal's callback disables the guide, a dialog is already
     * open or there is no current Activity.
     */
    private void showTutorial(final boolean confirm) {
        if (!portalConfig.callback.guideEnabled) {
            return;
        }

        if (tutorial != null) {
            return;
        }

        Activity context = FunctionWindowManager.getInstance().getCurrentActivity();
        if (context == null) {
            return;
        }
        tutorial = new ReadPortalDialog(context);
        // The dialog gets a bitmap of the current tab strip to show.
        tutorial.snapshot = pager.captureTabBitmap();
        tutorial.showWithAnimation(confirm);
        tutorial.setDismissListener(new ReadPortalDialog.DismissListener() {
            public void onDismiss() {
                // Closing the guide sends message 2 after 500 ms, so tab changes made in the
                // dialog are picked up by the pager.
                Message msg = handler.obtainMessage(2);
                handler.sendMessageDelayed(msg, 500);
                tutorial = null;
            }
        });
        ReadOpInfo info = new ReadOpInfo();
        // Operation 92 is reported each time the guide is actually shown.
        info.opType = 92;
        StatManager3.getInstance().reportReadOp(info);
    }

    private void initPager() {
        // Computed from the screen width once, when the adapter is built.
        int tabWidth = calcTabWidth();
        pager = new TabPagerLayout(BrowserEngine.getInstance().getContext());
        pager.getViewPager().setOnPageChangeListener(this);
        pager.getViewPager().setOnPageActionListener(this);

        pagerAdapter = new ReadPortalPagerAdapter(portalConfig, tabWidth, BrowserEngine.getInstance().getContext());
        // -1 is passed here as in message 0 when the adapter is given a whole list.
        pagerAdapter.setTabs(tabs, -1);
        pager.setAdapter(pagerAdapter);
        pagerAdapter.currentIndex = selectedIndex;
        pagerAdapter.tabTitle = portalConfig.scrollTo;

        pager.setTabHeight(TAB_GAP);
        pager.setTabAttached(true);
        pager.setTabHighlight(false);
        pager.setTabSkin("read_tab_scrollbar_horizontal_fg_normal", ViewBackgroundHelper.NONE);
        pager.setPageSkin("read_portal_title_bkg", ViewBackgroundHelper.NONE);
        pager.setTabChangeListener(this);
        pager.setTabEnabled(true);
        addView(pager, new FrameLayout.LayoutParams(-1, -1));

        int gapWidth = ResourceHelper.getDimensionPixelSize(R.dimen.wq);
        tabBar = new com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout(com.tencent.mtt.browser.engine.BrowserEngine.getInstance().getContext());
        tabBar.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gapWidth + tabSpacingLeft + tabSpacingRight, -1);
        tabBar.setLayoutParams(params);
        // Id 4 is what onClick checks, so clicks on this bar open the guide.
        tabBar.setId(4);
        tabBar.setNormalImages("read_portal_title_bkg", ViewBackgroundHelper.NONE);
        tabBar.setOnClickListener(this);

        addTabButton = new QBImageView2(BrowserEngine.getInstance().getContext());
        addTabButton.setDuplicateParentStateEnabled(true);
        addTabButton.setImageNormalPressIds("read_portal_tab_add_icon", ViewBackgroundHelper.NONE, "read_portal_tab_add_icon_press", ViewBackgroundHelper.NONE);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addTabButton.setLayoutParams(params);
        tabBar.addView(addTabButton);
        // The add button is shown at half opacity while there are no tabs.
        if (tabs == null || (tabs != null && tabs.size() == 0)) {
            ViewAlphaHelper.setAlpha(addTabButton, 0.5f);
        }
        pager.addTabView(tabBar, 1);
        pager.scrollToPage(selectedIndex);
    }

    /**
     * Fits the tabs so part of a tab peeks at the edge. With width W and count n = W / TAB_WIDTH:
     * a remainder below half a tab gives W / (n - 0.3), above half gives W / (n + 0.7), exactly
     * half keeps TAB_WIDTH. Example: TAB_WIDTH 300, W 1000 gives n 3, remainder 100 and width 370;
     * W 1100 gives remainder 200 and width 297.
     */
    private int calcTabWidth() {
        int tabWidth = TAB_WIDTH;
        int searchableWidth = BrowserEngine.getInstance().getWidth2() - tabSpacingLeft - tabPadStart - tabSpacingRight;
        int baseWidth = (int) (TAB_WIDTH / 2);
        int cnt1 = searchableWidth / TAB_WIDTH;
        int remainWidth = searchableWidth % TAB_WIDTH;
        if (remainWidth < baseWidth) {
            tabWidth = (int) (searchableWidth / (cnt1 - 1 + 0.7f));
        } else if (remainWidth > baseWidth) {
            tabWidth = (int) (searchableWidth / (cnt1 + 0.7f));
        }
        return tabWidth;
    }

    private void reportStats() {
        for (Map.Entry<String, Integer> one : peakStatA.entrySet()) {
            String key = one.getKey();
            Integer val = one.getValue();
            StatInfo ui = new StatInfo();
            ui.key = key;
            ui.statType = 88;
            ui.value = val.intValue();
            if (ui.value <= 0) {
                continue;
            }
            StatManager3.getInstance().reportStatInfo(ui);
        }
        for (Map.Entry<String, Integer> one : totalStatB.entrySet()) {
            String key = one.getKey();
            Integer val = one.getValue();
            StatInfo ui = new StatInfo();
            ui.key = key;
            ui.statType = 89;
            ui.value = val.intValue();
            if (ui.value <= 0) {
                continue;
            }
            StatManager3.getInstance().reportStatInfoSecond(ui);
        }
        for (Map.Entry<String, Integer> one : peakStatC.entrySet()) {
            String key = one.getKey();
            Integer val = one.getValue();
            StatInfo ui = new StatInfo();
            ui.key = key;
            ui.statType = 90;
            ui.value = val.intValue();
            if (ui.value <= 0) {
                continue;
            }
            StatManager3.getInstance().reportStatInfo(ui);
        }
        for (Map.Entry<String, Integer> one : totalStatD.entrySet()) {
            String key = one.getKey();
            Integer val = one.getValue();
            StatInfo ui = new StatInfo();
            ui.key = key;
            ui.statType = 91;
            ui.value = val.intValue();
            if (ui.value <= 0) {
                continue;
            }
            StatManager3.getInstance().reportStatInfoSecond(ui);
        }
        for (Map.Entry<String, Integer> one : peakStatE.entrySet()) {
            String key = one.getKey();
            Integer val = one.getValue();
            StatInfo ui = new StatInfo();
            ui.key = key;
            ui.statType = 109;
            ui.value = val.intValue();
            if (ui.value <= 0) {
                continue;
            }
            StatManager3.getInstance().reportStatInfo(ui);
        }
        for (Map.Entry<String, Integer> one : totalStatF.entrySet()) {
            String key = one.getKey();
            Integer val = one.getValue();
            StatInfo ui = new StatInfo();
            ui.key = key;
            ui.statType = 110;
            ui.value = val.intValue();
            if (ui.value <= 0) {
                continue;
            }
            StatManager3.getInstance().reportStatInfoSecond(ui);
        }
        for (Map.Entry<String, Integer> one : peakStatG.entrySet()) {
            String key = one.getKey();
            Integer val = one.getValue();
            StatInfo ui = new StatInfo();
            ui.key = key;
            ui.statType = 107;
            ui.value = val.intValue();
            if (ui.value <= 0) {
                continue;
            }
            StatManager3.getInstance().reportStatInfo(ui);
        }
        for (Map.Entry<String, Integer> one : totalStatH.entrySet()) {
            String key = one.getKey();
            Integer val = one.getValue();
            StatInfo ui = new StatInfo();
            ui.key = key;
            ui.statType = 108;
            ui.value = val.intValue();
            if (ui.value <= 0) {
                continue;
            }
            StatManager3.getInstance().reportStatInfoSecond(ui);
        }
        for (Map.Entry<String, Integer> one : totalStatI.entrySet()) {
            String key = one.getKey();
            Integer val = one.getValue();
            StatInfo ui = new StatInfo();
            ui.key = key;
            ui.statType = 112;
            ui.value = val.intValue();
            if (ui.value <= 0) {
                continue;
            }
            StatManager3.getInstance().reportStatInfo(ui);
        }
    }

    @Override
    public void onWindowHidden() {
    }

    public void applyMode(int mode) {
    }

    @Override
    public void onWindowShown() {
        // The guide dialog is closed when the multi-window manager shows this window again.
        if (tutorial != null) {
            tutorial.dismiss();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state, int arg2) {
        // Paging ends in onPageChanged from here when arg2 is 0, and also from onPageSelected; the
        // selectedHistory check keeps the first-show work from repeating.
        if (arg2 == 0) {
            onPageChanged();
        }
    }

    /**
     * innerStatChannel of the page shown before, passed with the next page-view report.
     */
    private String lastTabKey;

    /**
     * handle page change, record read page view in {@code selectedHistory}
     * and report it the first time the page is shown
     */
    private void onPageChanged() {
        // The pager's current position becomes selectedIndex before its child is examined.
        int position = pager.getCurrentPosition();
        selectedIndex = position;
        Object v = pager.getPagerData();
        if (v instanceof ReadSummaryView) {
            ReadSummaryView current = (ReadSummaryView) v;
            current.onEmptyAction();

            // Stats of the page being left are recorded before activeTabView moves on to the new
            // page.
            if (this.activeTabView != null) {
                recordStats(activeTabView);
            }

            activeTabView = current;
            BrowserEngine.getInstance().getSettings().setReadPortalTabIndex(selectedIndex);
            // A position's first visit resumes its stream, reports a page view and is marked
            // created; later visits skip all three.
            if (!selectedHistory.contains(position)) {
                current.resumeStream();
                ReadManager.reportPageView(current.pageInfo, portalConfig.outerStatChannel, lastTabKey);
                selectedHistory.add(position);
                pagerAdapter.markCreated(position);
            }

            lastTabKey = current.pageInfo.innerStatChannel;
        } else if (v instanceof ReadListPage) {
            ReadListPage current = (ReadListPage) v;
            current.onShown();
            if (!selectedHistory.contains(position)) {
                current.requestLoad();
                com.tencent.mtt.external.read.ReadManager.reportPageView(current.dataSource, portalConfig.outerStatChannel, lastTabKey);
                selectedHistory.add(position);
                pagerAdapter.markCreated(position);
            }

            lastTabKey = current.dataSource.innerStatChannel;
        }

        if (!firstRun) {
            ReadOpInfo info = new ReadOpInfo();
            info.opType = 84;
            StatManager3.getInstance().reportReadOp(info);
        } else {
            firstRun = false;
        }
    }

    @Override
    public void onResult(int result, int errorCode, int requestID, PictureLoadOptions subTabs) {
        // Other portals share ReadManager's listeners, so results for another instance id are
        // dropped.
        if (requestID != portalConfig.instanceId) {
            return;
        }
        // errorCode goes in arg1 and is handled on the main thread as message 0.
        Message msg = handler.obtainMessage(0);
        msg.arg1 = errorCode;
        handler.sendMessage(msg);
    }

    /**
     * Merges the page's current counters into the maps under its tab key; pages without a tab
     * source are skipped. Peaks keep the maximum: total 5 then 3 stays 5. Totals add: clickCount 2
     * then 4 becomes 6.
     */
    void recordStats(ReadSummaryView page) {
        ReadInstance pane = page.getTabSource();
        if (pane == null) {
            return;
        }
        String tabKey = pane.key;
        ReadSummaryView.ReadStats stats = page.collectStats();

        final int val1 = stats.total;
        Integer peakVal1 = peakStatA.get(tabKey);
        if (peakVal1 != null) {
            int max1 = Math.max(peakVal1.intValue(), val1);
            peakStatA.put(tabKey, max1);
        } else {
            peakStatA.put(tabKey, val1);
        }

        final int val2 = stats.clickCount;
        Integer cumulateVal1 = totalStatB.get(tabKey);
        if (cumulateVal1 != null) {
            cumulateVal1 += val2;
            totalStatB.put(tabKey, cumulateVal1);
        } else {
            totalStatB.put(tabKey, val2);
        }

        final int val3 = stats.unreadCount;
        Integer peakVal2 = peakStatC.get(tabKey);
        if (peakVal2 != null) {
            int max2 = Math.max(peakVal2.intValue(), val3);
            peakStatC.put(tabKey, max2);
        } else {
            peakStatC.put(tabKey, val3);
        }

        final int val4 = stats.readCount;
        Integer cumulateVal2 = totalStatD.get(tabKey);
        if (cumulateVal2 != null) {
            cumulateVal2 += val4;
            totalStatD.put(tabKey, cumulateVal2);
        } else {
            totalStatD.put(tabKey, val4);
        }

        final int val5 = stats.favoriteCount;
        Integer peakVal3 = peakStatE.get(tabKey);
        if (peakVal3 != null) {
            int max3 = Math.max(peakVal3.intValue(), val5);
            peakStatE.put(tabKey, max3);
        } else {
            peakStatE.put(tabKey, val5);
        }

        final int val6 = stats.pinnedCount;
        Integer cumulateVal3 = totalStatF.get(tabKey);
        if (cumulateVal3 != null) {
            cumulateVal3 += val6;
            totalStatF.put(tabKey, cumulateVal3);
        } else {
            totalStatF.put(tabKey, val6);
        }

        final int val7 = stats.typeOneCount;
        Integer peakVal4 = peakStatG.get(tabKey);
        if (peakVal4 != null) {
            int max4 = Math.max(peakVal4.intValue(), val7);
            peakStatG.put(tabKey, max4);
        } else {
            peakStatG.put(tabKey, val7);
        }

        final int val8 = stats.typeTwoCount;
        Integer cumulateVal4 = totalStatH.get(tabKey);
        if (cumulateVal4 != null) {
            cumulateVal4 += val8;
            totalStatH.put(tabKey, cumulateVal4);
        } else {
            totalStatH.put(tabKey, val8);
        }

        final int val9 = stats.selectedCount;
        Integer cumulateVal5 = totalStatI.get(tabKey);
        if (cumulateVal5 != null) {
            cumulateVal5 += val9;
            totalStatI.put(tabKey, cumulateVal5);
        } else {
            totalStatI.put(tabKey, val9);
        }
    }

    /**
     * The current summary view is told to scroll to comments first; an empty tabId stops after
     * that, which is how onShow calls it.
     */
    public void openTab(String tabId) {
        Object page = pager.getPagerData();
        if (page instanceof ReadSummaryView) {
            ReadSummaryView summary = (ReadSummaryView) page;
            summary.applyScrollToComment();
        }
        if (!TextUtils.isEmpty(tabId)) {
            selectTab(tabId);
        }
    }

    @Override
    public void active() {
        super.active();
        active = true;
        // The deferred guide is shown only when this page's host is a BrowserTab that is the
        // browser's current tab; otherwise it stays pending for a later activation.
        if (pendingGuide) {
            if (this.listener instanceof ReadContainer) {
                ReadContainer host = (ReadContainer) this.listener;
                PageEventListener client = host.getWebViewClient();
                if (client instanceof BrowserTab) {
                    BrowserTab tab = (BrowserTab) client;
                    if (tab.getTabId() == BrowserEngine.getInstance().getTabManager().getCurrentTabId()) {
                        showTutorial(false);
                        pendingGuide = false;
                    }
                }
            }
        }

        View[] views = pager.getViewPagerChildren();
        for (View current : views) {
            if (current instanceof PageView) {
                PageView pageChild = (PageView) current;
                pageChild.active();
            }
        }
        // Each activation with tabs re-syncs them through message 2, so changes made while the
        // page was inactive appear.
        if (tabs != null && tabs.size() > 0) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        openTab("");
    }

    /**
     * Shows the tab with the given id, adding it from the cache if needed.
     *
     * @param tabId
     *            The tab id
     */
    public void selectTab(String tabId) {
        if (TextUtils.isEmpty(tabId)) {
            return;
        }
        // A cached id is already in the saved list: its index is found by case-insensitive
        // referUrl, falling back to 0 when no record matches.
        if (portalManager.isCachedId(tabId)) {
            LinkedList<PictureRequest> list = portalManager.getSavedList();
            int size = list.size();
            int i = 0;
            for (; i < size; i++) {
                PictureRequest req = list.get(i);
                if (req.referUrl.equalsIgnoreCase(tabId)) {
                    break;
                }
            }
            if (i == size) {
                i = 0;
            }
            pager.setCurrentItem(i);
            return;
        }

        // Otherwise a cached record is pulled in: marked useProxy, given retryCount equal to the
        // current list size and saved as a one-element list, then the pager moves to that size
        // index, the old end of the list.
        if (portalManager.isCached(tabId)) {
            LinkedList<PictureRequest> list = portalManager.getSavedList();
            int size = list.size();
            PictureRequest existingRequest = portalManager.getCachedRecord(tabId);
            if (existingRequest != null) {
                existingRequest.useProxy = true;
                existingRequest.retryCount = size;
            } else {
                return;
            }
            LinkedList<PictureRequest> arrangedList = new LinkedList<PictureRequest>();
            arrangedList.add(existingRequest);
            portalManager.saveSummaries(arrangedList);

            // The list is re-synced and the adapter rebuilt before moving to the new index, and
            // the history is cleared because positions may have shifted.
            isForceNotFullscreen();
            selectedHistory.clear();
            pagerAdapter.setTabs(tabs, -1);
            pagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem(size);
        }
    }

    @Override
    public void onPageSelected(int position) {
        onPageChanged();
    }

    /**
     * selectedIndex changes only when the tab is found or could be appended; otherwise the earlier
     * value stays.
     */
    void restoreTab(String tabId) {
        if (TextUtils.isEmpty(tabId)) {
            return;
        }
        int pos = indexOfTab(tabId);
        if (pos >= 0) {
            selectedIndex = pos;
        } else {
            pos = appendTab(tabId);
            if (pos >= 0) {
                selectedIndex = pos;
            }
        }
    }

    @Override
    public boolean can(int query) {
        // Only queries 1, 5 and 7 are answered true; every other query is false.
        switch (query) {
        case 1:
        case 5:
        case 7:
            return true;
        default:
            return false;
        }
    }

    /**
     * Returns -1 when tabId is not a cached id, so callers then try appendTab. A cached id missing
     * from the saved list gives 0, not -1.
     */
    public int indexOfTab(String tabId) {
        int index = -1;
        if (portalManager.isCachedId(tabId)) {
            LinkedList<PictureRequest> list = portalManager.getSavedList();
            int size = list.size();
            int i = 0;
            for (; i < size; i++) {
                PictureRequest req = list.get(i);
                if (req.referUrl.equalsIgnoreCase(tabId)) {
                    break;
                }
            }

            return (i == size) ? 0 : i;
        }
        return index;
    }

    @Override
    public void deactive() {
        // Load results stop arriving once the page is deactivated; only summary children are
        // deactivated, list pages are left running.
        portalManager.removeLoadListener(this);
        View[] views = pager.getViewPagerChildren();
        for (View current : views) {
            if (current instanceof ReadSummaryView) {
                ReadSummaryView pageChild = (ReadSummaryView) current;
                pageChild.deactive();
            }
        }
    }

    @Override
    public void destroy() {
        MultiWindowManager.getInstance().removeListener(this);
        // The current page's stats are added before reportStats runs, so its latest counters are
        // included.
        Object child0 = pager.getPagerData();
        if (child0 instanceof ReadSummaryView) {
            recordStats((ReadSummaryView) child0);
        }
        reportStats();
        if (portalConfig != null) {
            // 结束
            portalConfig.adapter.release();
            portalConfig.release();
        }
        View[] views = pager.getViewPagerChildren();
        for (View current : views) {
            if (current instanceof PageView) {
                PageView pageChild = (PageView) current;
                pageChild.destroy();
            }
        }

        // Pending messages are dropped so no refresh runs against the destroyed views.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    /**
     * Same record handling as selectTab: returns the old list size as the new tab's position,
     * stored also in retryCount, which findFirstDifference compares. Returns -1 when the id is not
     * cached or has no record.
     */
    public int appendTab(String tabId) {
        if (portalManager.isCached(tabId)) {
            LinkedList<PictureRequest> list = portalManager.getSavedList();
            int size = list.size();
            PictureRequest existingRequest = portalManager.getCachedRecord(tabId);
            if (existingRequest != null) {
                existingRequest.useProxy = true;
                existingRequest.retryCount = size;
            } else {
                return -1;
            }
            LinkedList<PictureRequest> arrangedList = new LinkedList<PictureRequest>();
            arrangedList.add(existingRequest);
            portalManager.saveSummaries(arrangedList);

            return size;
        }
        return -1;
    }

    /**
     * A tab already in the list is scrolled to. A new one is appended, the list re-synced and the
     * adapter rebuilt before scrolling to it.
     */
    public void goToTab(String tabId) {
        int pos = indexOfTab(tabId);
        if (pos >= 0) {
            pager.scrollToPage(pos);
        } else {
            // add new tab
            pos = appendTab(tabId);
            if (pos >= 0) {
                isForceNotFullscreen();
                pagerAdapter.setTabs(tabs, tabs.size());
                pagerAdapter.notifyDataSetChanged();
                pager.scrollToPage(pos);
            }
        }
    }

    @Override
    public String getTitle() {
        // The title and URL come from the current child page when it is a BrowserPage, else from
        // the portal-level values.
        Object child = pager.getPagerData();
        if (child instanceof BrowserPage) {
            BrowserPage page = (BrowserPage) child;
            return page.getTitle();
        }
        return SnapshotManager.readPortalTitle;
    }

    @Override
    public String getUrl() {
        Object child = pager.getPagerData();
        if (child instanceof BrowserPage) {
            BrowserPage page = (BrowserPage) child;
            return page.getUrl();
        }
        return portalConfig.getDisplayUrl();
    }

    /**
     * Syncs `tabs` with the manager's saved list and returns findFirstDifference's answer: -1
     * leaves `tabs` and tabCount as they are, any other value means `tabs` now refers to the list
     * getSavedList returned.
     */
    int isForceNotFullscreen() {
        LinkedList<PictureRequest> list = portalManager.getSavedList();
        int ret = findFirstDifference(tabs, list);
        if (ret != -1) {
            tabs = list;
            tabCount = tabs.size();
        }
        return ret;
    }

    void ensureErrorView() {
        // Built once; clearPager clears errorLayout so the next failure builds a fresh one.
        if (errorLayout != null) {
            return;
        }

        errorLayout = new QBRelativeLayout(BrowserEngine.getInstance().getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        errorLayout.setLayoutParams(layoutParams);

        errorContent = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
        RelativeLayout.LayoutParams errorContentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        errorContentParams.setMargins(sideMargin, 0, sideMargin, 0);
        errorContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorContent.setLayoutParams(errorContentParams);
        errorContent.setOrientation(LinearLayout.VERTICAL);
        errorContent.setGravity(Gravity.CENTER_HORIZONTAL);

        errorLayout.addView(errorContent);

        errorIcon = new QBImageView2(BrowserEngine.getInstance().getContext());
        LinearLayout.LayoutParams errorIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        errorIcon.setLayoutParams(errorIconParams);
        errorIcon.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_erroricon_network));
        ReadUrlHelper.enableNightMask(errorIcon, 0.5f);

        errorContent.addView(errorIcon);

        errorTipFirst = ReadUrlHelper.createErrorHintView();
        errorContent.addView(errorTipFirst);

        errorTipSecond = ReadUrlHelper.createErrorSubHintView();
        errorContent.addView(errorTipSecond);

        errorTipThird = ReadUrlHelper.createErrorActionView();
        errorContent.addView(errorTipThird);

        // Shown as the pager's header view, which resetPager or clearPager removes again.
        pager.setHeaderView(errorLayout);
    }

    @Override
    public BrowserPage getReadInfo() {
        return this;
    }

    @Override
    public Bitmap getSnapshot() {
        // No bitmap snapshot is offered; callers receive null.
        return null;
    }

    @Override
    public void onTabChanged(int from) {
        // A tab change reloads only the page now shown.
        Object child0 = pager.getPagerData();
        if (child0 instanceof PageView) {
            PageView pageChild = (PageView) child0;
            pageChild.reload();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == 4) {
            showTutorial(true);
        }
    }

    @Override
    public void onImageLoadConfigChanged() {
        View[] views = pager.getViewPagerChildren();
        for (View pageChild : views) {
            if (pageChild instanceof PageView) {
                PageView pageView = (PageView) pageChild;
                pageView.onImageLoadConfigChanged();
            }
        }
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();

        Object pageChild = pager.getPagerData();
        if (pageChild instanceof PageView) {
            PageView pageView = (PageView) pageChild;
            pageView.onSkinChanged();
        }
    }

    @Override
    public ReadInstance getTabSource() {
        return portalConfig;
    }

    /**
     * The scroll request is passed to the current child, but this page always reports false.
     */
    @Override
    public boolean pageDown(boolean hasAnimation) {
        Object child = pager.getPagerData();
        if (child instanceof BrowserPage) {
            BrowserPage page = (BrowserPage) child;
            page.pageDown(hasAnimation);
        }
        return false;
    }

    @Override
    public boolean pageUp(boolean hasAnimation) {
        Object child = pager.getPagerData();
        if (child instanceof ReadPortalSource) {
            BrowserPage page = (BrowserPage) child;
            page.pageUp(hasAnimation);
        }
        return false;
    }

    /**
     * Removes the header unconditionally and drops the error views; resetPager removes it only
     * while portalHeader is set.
     */
    void clearPager() {
        pager.removeHeaderView();
        errorLayout = null;
        errorIcon = null;
    }

    void resetPager() {
        if (portalHeader != null) {
            pager.removeHeaderView();
        }
    }

    @Override
    public void reload() {
        // 1. 没有 tab 时重新拉取
        if (tabs.size() == 0) {
            // The new list arrives through onResult and message 0.
            PictureLoadOptions options = new PictureLoadOptions();
            options.enabled = true;
            portalManager.requestPortal(portalConfig.instanceId, options);
        }

        // 2. reload 当前页面
        Object page = pager.getPagerData();
        if (page instanceof BrowserPage) {
            BrowserPage summaryView = (BrowserPage) page;
            summaryView.reload();
        }
    }

    /**
     * 获取当前tab的配置
     */
    public ReadInstance getCurrentPortal() {
        Object page = pager.getPagerData();
        if (page instanceof ReadPortalSource) {
            return ((ReadPortalSource) page).getTabSource();
        }
        // Null when the current page is not a ReadPortalSource.
        return null;
    }

    @Override
    public void switchSkin() {
        View[] views = pager.getViewPagerChildren();
        for (View pageChild : views) {
            if (pageChild instanceof PageView) {
                PageView pageView = (PageView) pageChild;
                pageView.switchSkin();
            }
        }

        // Error views exist only after a failed load, hence the null checks; the icon's night mask
        // is applied again for the new skin.
        if (errorTipFirst != null) {
            errorTipFirst.switchSkin();
        }
        if (errorTipSecond != null) {
            errorTipSecond.switchSkin();
        }
        if (errorTipThird != null) {
            errorTipThird.switchSkin();
        }
        if (errorTipFirst != null) {
            errorTipFirst.switchSkin();
        }
        if (errorIcon != null) {
            ReadUrlHelper.enableNightMask(errorIcon, 0.5f);
        }
        pager.switchSkin();
    }

    /**
     * Sends the current tabs' referUrl and url in list order under the portal key as one StatInfo;
     * nothing is sent while `tabs` is null.
     */
    void reportTabOrder() {
        if (tabs != null) {
            ArrayList<PortalTabOrderReport> order = new ArrayList<PortalTabOrderReport>();
            for (PictureRequest request : tabs) {
                PortalTabOrderReport elem = new PortalTabOrderReport();
                elem.referUrl = request.referUrl;
                elem.url = request.url;
                order.add(elem);
            }
            StatInfo info = new StatInfo();
            info.key = portalConfig.key;
            info.statType = 106;
            info.tabOrder = order;
            StatManager3.getInstance().reportStatInfo(info);
        }
    }
}
