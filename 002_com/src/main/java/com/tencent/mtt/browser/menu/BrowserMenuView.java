/*
 * Builds and drives the browser's pop-up menu: a vertical skinned layout holding a scroll view of
 * image-and-text items, one for each id in itemIds. After construction, buildItems creates the
 * item views in id order, hands them to a MenuItemLayout and then runs updateItemStates. That
 * method sets each item's enabled, selected and badge state from the current page, the settings,
 * the downloads and the skin. A click on any item first hides the menu, then branches on the
 * item's id to open a function window, toggle a setting or share, recording statistics along the
 * way. Key events are swallowed while BrowserMenu animates, and PageSaveCallback turns a saved
 * page archive into a collection entry.
 */
package com.tencent.mtt.browser.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.x5.metrics.MetricsManager;
import com.tencent.mtt.browser.x5.metrics.MetricsSnapshot;
import com.tencent.mtt.browser.x5.extension.mht.MhtCacheListener;
import com.tencent.mtt.browser.x5.extension.collect.CollectHelper;
import com.tencent.mtt.external.collect.inhost.CollectEntryLoader;
import com.tencent.mtt.external.collect.inhost.ICollectEntry;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Serves as the click listener for every item and as a page-change listener whose scroll callback
 * moves pageContainer.
 */
public class BrowserMenuView extends SkinLinearLayout implements
        View.OnClickListener, QBViewPager.OnPageChangeListener {
    /**
     * Moved sideways by onPageScrolled and faded by setContentAlpha; both do nothing while it is
     * null.
     */
    private QBImageView2 pageContainer;
    /**
     * The view built for itemIds index 0, kept so focusFirstItem can give it key focus; null until
     * buildItems runs with at least one id.
     */
    private QBImageTextView firstItem;

    public static int maxColumns = 6;

    private int pageIndex = 0;

    private boolean isScrolling = false;

    /**
     * Every item view built by buildItems, in itemIds order; updateItemStates walks this list.
     */
    private ArrayList<QBImageTextView> menuItems = new ArrayList<QBImageTextView>();
    /**
     * Public and read once by buildItems, so any change must happen before that call; each id both
     * labels an item and selects its branch in onClick and updateItemStates.
     */
    public ArrayList<Integer> itemIds = new ArrayList<Integer>();

    /**
     * Height in pixels given to every item's layout params in createMenuItem.
     */
    public int itemHeight = ResourceHelper
            .getDimensionPixelSize(R.dimen.k6);
    public int itemPadding = ResourceHelper
            .getDimensionPixelSize(R.dimen.k5);
    /**
     * Filled by buildItems with the padding of the menu background drawable; stays all zero if
     * that drawable can't be loaded.
     */
    public Rect backgroundPadding = new Rect();

    private int iconSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hl);
    private int itemInnerPadding = ResourceHelper
            .getDimensionPixelOffset(R.dimen.k_);

    public int horizontalSpacing = ResourceHelper.getDimensionPixelOffset(R.dimen.k7);
    public int verticalSpacing = ResourceHelper.getDimensionPixelOffset(R.dimen.k8);

    /**
     * Subtracted from half the view width to get the per-page shift in onPageScrolled.
     */
    private int pageOffset = ResourceHelper.getDimensionPixelSize(R.dimen.aeq);

    public QBViewPager viewPager;

    /**
     * Receives the result of saving a page archive and, on success, collects the page that was
     * given to the constructor.
     */
    public static class PageSaveCallback implements MhtCacheListener {
        private String title;
        private String url;

        private int source;

        /**
         * site is stored as the source later passed on to CollectHelper.collect.
         */
        public PageSaveCallback(String url, String title, int site) {
            this.url = url;
            this.title = title;
            this.source = site;
        }

        @Override
        public void onResult(String filePath, String url, String title,
                boolean isSaveOK) {
            // Success needs both the flag and a non-empty file path; anything else shows the
            // failure toast in the else branch.
            if (isSaveOK && !StringUtils.isEmpty(filePath)) {
                // the home page is not collected
                if ("qb://home".equalsIgnoreCase(this.url)) {
                    ToastHelper.showBottomToast(R.string.ahy, 0);
                } else {
                    // this.title and this.url are the constructor's values; the url handed to
                    // onResult goes in separately as the fourth argument.
                    CollectHelper.getInstance().collect(this.title, this.url, null,
                        url, null, this.source);

                    // The archive path is linked to the page only when the collect entry loader
                    // returns an entry.
                    ICollectEntry entry = CollectEntryLoader.getEntry();
                    if (entry != null) {
                        entry.addMhtInfo(0, this.url, filePath);
                    }
                }
            } else {
                ToastHelper.showBottomToast(R.string.aih, 0);
            }
        }

    }

    /**
     * Only the id list is filled here. The item views are created later, in buildItems().
     */
    public BrowserMenuView(Context context) {
        super(context);
        initView();
        // The container itself takes no focus; its items are made focusable in createMenuItem.
        setFocusable(false);
    }

    /**
     * Builds one full-width item of height itemHeight whose clicks go to onClick; its id and label
     * are set afterwards by buildItems.
     */
    private QBImageTextView createMenuItem(boolean isVerticalLayout) {
        QBImageTextView new_item = new QBImageTextView(this.getContext(), 1);
        new_item.getQBViewResourceManager().supportSkin = true;
        new_item.setOnClickListener(this);
        new_item.setGravity(Gravity.CENTER_VERTICAL);
        new_item.setTextSize(iconSize);
        new_item.setImageNormalPressIds(ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_menu_pressed");

        new_item.setPressGradient(true);
        
        new_item.setFocusable(true);
        new_item.setTextNormalIds("theme_menu_item_text_normal",
                "theme_menu_item_text_pressed", ViewBackgroundHelper.NONE, 127);

        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        new_item.setIconMargin(itemInnerPadding);
        new_item.setLayoutParams(layoutParams);
        // Starts with no badge; updateItemStates decides later whether one shows.
        new_item.clearTopRightIcon();
        return new_item;
    }

    /**
     * Picks the label string resource from the item's id, so setId must run first; ids outside 100
     * to 117 are left without text.
     */
    private void applyItemLabel(QBImageTextView item) {

        switch (item.getId()) {
            case 100:
                setItemTextRes(item, R.string.ap);
                break;

            case 101:
                setItemTextRes(item, R.string.an);
                break;

            case 102:
                setItemTextRes(item, R.string.ao);
                break;

            case 103:
                setItemTextRes(item, R.string.my);
                break;

            case 104:
                setItemTextRes(item, R.string.at);
                break;

            case 105:
                setItemTextRes(item, R.string.aq);
                break;

            case 106:
                setItemTextRes(item, R.string.ar);
                break;

            case 107:
                setItemTextRes(item, R.string.ax);
                break;

            case 108:
                setItemTextRes(item, R.string.mr);
                break;

            case 109:
                setItemTextRes(item, R.string.i6);
                break;

            case 110:
                setItemTextRes(item, R.string.ko);
                break;

            case 111:
                setItemTextRes(item, R.string.lc);
                break;
            case 112:
                setItemTextRes(item, R.string.au);
                break;
            case 113:
                setItemTextRes(item, R.string.ju);
                break;
            case 114:
                setItemTextRes(item, R.string.video_home);
                break;
            case 115:
                setItemTextRes(item, R.string.n3);
                break;
            case 116:
                setItemTextRes(item, R.string.ae);
                break;
            case 117:
                setItemTextRes(item, R.string.aj);
                break;
            default:
                break;
        }
    }

    private static void setItemTextRes(QBImageTextView item, int strID) {
        String string = ResourceHelper.getStringById(strID);
        item.setText(string);
    }

    /**
     * Null-safe, so a missing item is simply skipped.
     */
    private void setItemSelected(QBImageTextView item, boolean isSelected) {
        if (item != null) {
            item.setSelected(isSelected);
        }
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // On API level 11 and below, the animation drawing cache is turned off for this layout.
        if (Build.VERSION.SDK_INT <= 11) {
            this.setAnimationCacheEnabled(false);
        }
        // ids of the items shown in the menu, in display order
         itemIds.add(100);
         itemIds.add(106);
         itemIds.add(101);
         itemIds.add(102);
         itemIds.add(105);
         itemIds.add(104);
    }

    /**
     * Sums the three flow totals of the session snapshot, divides by 1024 and shows the result in
     * a short toast; results under 200 show nothing.
     */
    private void showCacheSize() {
        MetricsSnapshot snapshot = MetricsManager.getInstance()
                .fetchSessionSnapshot();
        long totalFlow = (snapshot.sumType1Flow() + snapshot.sumType2Flow() + snapshot
                .sumType0Flow()) / 1024;
        if (totalFlow >= 200) {
            String size;
            String sizeUnit;
            // Example: a sum of 3,000,000 gives 2929 after integer division, which is not below
            // 1024, so 2929 / 1024.0 = 2.86 is formatted as 2.9 with the second unit string; a sum
            // of 300,000 gives 292, shown as is with the first unit.
            if (totalFlow < 1024) {
                size = "" + totalFlow;
                sizeUnit = ResourceHelper.getStringById(R.string.acz);
            } else {
                DecimalFormat format = new DecimalFormat("0.0");
                double sizeMb = totalFlow / 1024.0;
                size = format.format(sizeMb);
                sizeUnit = ResourceHelper.getStringById(R.string.acy);
            }
            Context context = this.getContext();
            if (context != null) {
                // Any exception while building or showing the toast is caught and ignored, so the
                // click that called this carries on.
                try {
                    String string = ResourceHelper
                            .getStringById(R.string.acw)
                            + size + sizeUnit;
                    Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Builds the item views from itemIds and lays them out in a scroll view; every call adds
     * another scroll view and appends more items to menuItems.
     */
    public void buildItems() {
        // The drawable is read only to copy its padding into backgroundPadding; the background
        // itself is set by name on the next line.
        Drawable bgDrawable = ResourceHelper
                .getDrawable(com.tencent.mtt.R.drawable.theme_browser_menu_bg_drawable);
        if (bgDrawable != null) {
            bgDrawable.getPadding(backgroundPadding);
        }
        this.setBackgroundNormalIds("theme_browser_menu_bg_drawable", ViewBackgroundHelper.NONE);

        OrientedScrollView scrollView = new OrientedScrollView(this.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Over-scroll is turned off at both ends of the list.
        scrollView.setStartOverscrollEnabled(false);
        scrollView.setEndOverscrollEnabled(false);
        this.addView(scrollView,lp);
        
        MenuItemLayout menuLayout = new MenuItemLayout(this.getContext());
        QBImageTextView item = null;
        int itemCount = itemIds.size();
        for (int i = 0; i < itemCount; i++) {

            item = createMenuItem(true);

            // Only index 0 is kept; with an empty itemIds, firstItem stays null.
            if (i == 0) {
                firstItem = item;
            }

            menuItems.add(item);
            // The id is set before applyItemLabel because the label lookup switches on it.
            item.setId(itemIds.get(i));

            applyItemLabel(item);

            menuLayout.addItem(item);

        }

        // Items are collected with addItem first and attached in one step once all are added.
        menuLayout.attachItems();

        scrollView.addView(menuLayout, new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Sets the initial enabled, selected and badge state from the page that is current at
        // build time.
        updateItemStates(BrowserEngine.getInstance().getCurrentPage());
    }

    /**
     * Resets every item to enabled, focusable and fully opaque, then applies the rule for its id.
     * A null webView leaves page-dependent items enabled. The branches for 114 and 104 also clear
     * the settings' new mark while the home tab is shown, so this call changes settings as well as
     * views.
     */
    public void updateItemStates(BrowserPage webView) {
        Iterator<QBImageTextView> iter = menuItems.iterator();
        while (iter.hasNext()) {
            QBImageTextView item = iter.next();
            item.setEnabled(true);
            item.setFocusable(true);
            ViewAlphaHelper.setAlpha(item, 1.0f);
            if (item.getId() == 117) {
                // Selected while the rotation is locked (the setting is anything other than 1).
                setItemSelected(item, BrowserEngine.getInstance().getPreferences().getRotateScreen() != 1);
                item.setEnabled(true);
                item.setFocusable(true);
            } else if (item.getId() == 106) {
                // Disabled only when a page exists and can(9) is false; ids 100, 110, 109 and 103
                // follow the same pattern with their own codes.
                if (webView != null && !webView.can(9)) {
                    item.setEnabled(false);
                    item.setFocusable(false);
                }
            } else if (item.getId() == 100) {
                if (webView != null && !webView.can(1)) {
                    item.setEnabled(false);
                    item.setFocusable(false);
                }
            } else if (item.getId() == 110) {
                if (webView != null && !webView.can(4)) {
                    item.setEnabled(false);
                    item.setFocusable(false);
                }
                // Selected while bit 16 of the full-screen manager's window flags is set; the 110
                // and 111 clicks set and clear this same bit.
                setItemSelected(item, (BrowserEngine.getInstance().getFullScreenManager().getWindowFlags(null) & 16) != 0);
            } else if (item.getId() == 109) {
                if (webView != null && !webView.can(5)) {
                    item.setEnabled(false);
                    item.setFocusable(false);
                }
                // Selected when image loading is off.
                setItemSelected(item, !BrowserEngine.getInstance().getPublicSettings().isLoadImageEnabled());
            } else if (item.getId() == 114) {
                // The new mark is cleared while the home tab is showing; the badge below depends
                // only on downloads and new videos.
                PublicSettings mPublicSettings = BrowserEngine.getInstance().getPublicSettings();
                if (mPublicSettings != null && BrowserEngine.getInstance().getPageController().getState().isHomeTab) {
                    mPublicSettings.setShowNewMark(false);
                }
                // The badge shows when any download task matches flag 262144 or VideoPlayerManager
                // reports a new video.
                int count = BrowserEngine.getInstance().getDownloadManager().getTaskCountByFlag(262144);
                boolean hasNew = VideoPlayerManager.hasNewVideo();
                item.setTopRightIcon((count > 0 || hasNew), null, 0, 0, 3);
            } else if (item.getId() == 103) {
                if (webView != null && !webView.can(7)) {
                    item.setEnabled(false);
                    item.setFocusable(false);
                }
            } else if (item.getId() == 104) {
            	 
            	PublicSettings mPublicSettings = BrowserEngine.getInstance().getPublicSettings();
                // Example: on the home tab the mark is cleared first, so the badge then shows only
                // if hasNewContent is true and the mark has not been read.
                boolean mShowNew = false;
                if (mPublicSettings != null) {
                	if (BrowserEngine.getInstance().getPageController().getState().isHomeTab) {
                		 mPublicSettings.setShowNewMark(false);
                	}
                    if ((mPublicSettings.isShowNewMark() || mPublicSettings.hasNewContent()) && !mPublicSettings.isNewMarkRead()) {
                    	mShowNew = true;
                    }
                }
                if (mShowNew) {
                    item.setTopRightIconEnabled(true);
                } else {
                    item.setTopRightIconEnabled(false);
                }
            } else if (item.getId() == 105) {
                int count = BrowserEngine.getInstance().getDownloadManager().getNewTaskCount();
                if (count > 0) {
                    // The badge carries the count as text, so 3 new tasks show "3"; zero or fewer
                    // hides it.
                    item.setTopRightIcon(true, "" + count, 0, 0, 3);
                } else {
                    item.setTopRightIconEnabled(false);
                }
            } else if (item.getId() == 111) {
            	setItemSelected(item, BrowserEngine.getInstance().getPublicSettings().isFullScreen()); 
            } else if (item.getId() == 108) {
                setItemSelected(item, BrowserEngine.getInstance().getSkinManager().isNightMode());
            }

        }
    }

    /**
     * Clears the list before collecting, so anything the caller already gathered is dropped and
     * focus search sees only views inside this menu.
     */
    @Override
    public void addFocusables(ArrayList<View> views, int direction,
            int focusableMode) {
        views.clear();
        super.addFocusables(views, direction, focusableMode);
    }

    /** The show animation is over and the menu takes input: key focus goes to its first item. */
    public void onShowAnimationEnd() {
        focusFirstItem();
    }

    /**
     * Does nothing before buildItems has made a first item.
     */
    public void focusFirstItem() {
        if (firstItem != null) {
            firstItem.requestFocus();
        }
    }

    /**
     * Acts only while pageContainer exists and is attached to a parent.
     */
    public void setContentAlpha(int alpha) {
        if (pageContainer != null && pageContainer.getParent() != null) {
            pageContainer.setAlpha(alpha);
        }
    }

    /**
     * Returns the pager to page 0 and undoes the sideways shift that onPageScrolled applied.
     */
    public void resetToFirstPage() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
            if (pageContainer != null) {
                ViewAlphaHelper.setTranslationX(pageContainer, 0.0f);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int oldState, int newState) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageContainer != null) {
            // The shift per page is half the width minus pageOffset. Example: a width of 720 and a
            // pageOffset of 40 give 320; at position 1 with offset 0.5, the container moves 320 *
            // 0.5 + 320 = 480 px.
            int pageWidth = getWidth() / 2 - pageOffset;
            ViewAlphaHelper.setTranslationX(pageContainer, pageWidth * positionOffset + pageWidth * position);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While BrowserMenu animates, every key event is consumed here and reaches no child.
        if (!BrowserMenu.getIsAnimation()) {
            // Back or menu while the menu is showing is consumed after calling
            // setMenuVisible(true); other keys go through normal dispatch.
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event
                    .getKeyCode() == KeyEvent.KEYCODE_MENU)
                    && BrowserMenu.isShowing()) {
                BrowserEngine.getInstance().setMenuVisible(true);
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every click first resets the hardware menu key state and hides a showing menu, then acts
        // on the id.
        BrowserMenu.getInstance().setHardMenuKeyState(false);
        if (BrowserMenu.isShowing()) {
            BrowserEngine.getInstance().setMenuVisible(false);
        }
        switch (v.getId()) {
            case 100: {
                StatCollector.getInstance().recordAction(51);
                BrowserPage webView = BrowserEngine.getInstance().getCurrentPage();
                // Without a current page no window opens, but the behaviour report below still
                // runs.
                if (webView != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_url", webView.getUrl());
                    bundle.putString("key_title", webView.getTitle());
                    bundle.putInt("bm_key_from_where", 1);
                    FunctionWindowManager.getInstance().openFunctionWindow(
                            101, bundle);
                }
                StatManager.getInstance().reportBehaviorOnce("N10");
                break;
            }
            case 101: {
                StatCollector.getInstance().recordAction(52);
                FunctionWindowManager.getInstance().startFunctionWindow(101);
                StatManager.getInstance().reportBehaviorOnce("N9");
                break;
            }
            case 102: {
                StatCollector.getInstance().recordAction(53);
                Bundle bundle = new Bundle();
                bundle.putInt("his_key_from_where", 0);
                FunctionWindowManager.getInstance().openFunctionWindow(
                        103, bundle);
                StatManager.getInstance().reportBehaviorOnce("N7");
                break;
            }
            case 103: {
                StatManager.getInstance().reportBehaviorOnce("H101");
                StatCollector.getInstance().recordAction(54);
                final BrowserPage currentPage = BrowserEngine.getInstance()
                        .getCurrentPage();
                // Loading is stopped only when a page exists and can(7) holds.
                if (null != currentPage && currentPage.can(7)) {
                    BrowserEngine.getInstance().stopLoading();

                }
                final String url = currentPage != null ? currentPage.getUrl()
                        : "";
                // 刷新后检查一下当前网页是否已经收藏过
                 boolean isCollect = !TextUtils.isEmpty(BrowserEngine
                            .getInstance().getBookmarkManager().getBookmarkTitle(url));
                // H108 is reported only when the bookmark manager returns a non-empty title for
                // this url.
                if (isCollect) {
                 StatManager.getInstance().reportBehaviorOnce("H108");
                }
                break;
            }
            case 104: {
                StatCollector.getInstance().recordAction(59);
                FunctionWindowManager.getInstance().startFunctionWindow(104);
                StatManager.getInstance().reportBehaviorOnce("N8");
                break;
            }
            case 105: {
                StatCollector.getInstance().recordAction(56);
                FunctionWindowManager.getInstance().startFunctionWindow(102);
                StatManager.getInstance().reportBehaviorOnce("N12");
                break;
            }
            case 106: {
                StatCollector.getInstance().recordAction(57);
                StatManager.getInstance().reportBehaviorOnce("N5");
                BrowserPage webView = BrowserEngine.getInstance().getCurrentPage();
                if (webView != null) {
                    // A page without share info gets a toast instead of the share call.
                    ShareInfo info = webView.getShareBundle();
                    if (info != null) {
                        BrowserEngine.getInstance().share(info);
                    } else {
                        ToastHelper.showBottomToast(R.string.p7, 0);
                    }
                }
                break;
            }
            case 107: {
                StatCollector.getInstance().recordAction(58);
                // The traffic toast is shown before clearMemory(0) runs.
                this.showCacheSize();
                StatManager.getInstance().reportBehaviorOnce("N141");
                BrowserEngine.getInstance().clearMemory(0);
                break;
            }
            case 108: {
                // Night mode is read once at click time and captured, so the dialog's confirm
                // branch and its show call both use that value even if the skin changes in
                // between.
                final boolean isNightMode = BrowserEngine.getInstance().getSkinManager()
                        .isNightMode();
                Activity activity = FunctionWindowManager.getInstance()
                        .getCurrentActivity();
                // No dialog opens when there is no current activity.
                if (activity != null) {
                    ChangeSkinDialog mChangeSkinDialog = new ChangeSkinDialog(
                            activity, isNightMode, new ChangeSkinDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm(ChangeSkinDialog dlg) {
                                    if (isNightMode) {// 回到正常模式
                                        String skinName = BrowserEngine
                                                .getInstance().getPublicSettings()
                                                .getSkinName();
                                        BrowserEngine
                                                .getInstance().getSkinManager()
                                                .switchSkin(skinName, 2);
                                        StatCollector.getInstance()
                                                .recordAction(60);
                                    } else {// 进入夜间模式
                                        BrowserEngine
                                                .getInstance().getSkinManager()
                                                .switchSkin("night_mode", 2);
                                        StatCollector.getInstance()
                                                .recordAction(61);
                                    }
                                    StatManager.getInstance()
                                            .reportBehaviorOnce("N142");
                                }
                            });
                    mChangeSkinDialog.show(isNightMode);
                }
                break;
            }
            case 109: {
                boolean imageLoadMode = BrowserEngine.getInstance().getPublicSettings()
                        .isLoadImageEnabled();
                // The statistic records the state before the toggle; setLoadImage then receives
                // the opposite of the current setting.
                if (imageLoadMode) {
                    StatCollector.getInstance().recordAction(62);
                } else {
                    StatCollector.getInstance().recordAction(63);
                }
                BrowserEngine
                        .getInstance()
                        .getImageModeManager()
                        .setLoadImage(!imageLoadMode);
                StatManager.getInstance().reportBehaviorOnce("N206");
                break;
            }
            case 110: {
                // Toggles bit 16 of the window flags, setting it when clear and clearing it when
                // set, with a different statistic for each direction.
                if ((BrowserEngine.getInstance().getFullScreenManager().getWindowFlags(null) & 16) == 0) {
                    StatCollector.getInstance().recordAction(64);
                    BrowserEngine.getInstance().getFullScreenManager().addWindowFlag(null, 16);
                } else {
                    StatCollector.getInstance().recordAction(65);
                    BrowserEngine.getInstance().getFullScreenManager().removeWindowFlag(null, 16);
                }
                StatManager.getInstance().reportBehaviorOnce("N131");
                break;
            }
            case 111: {
                // The direction comes from isFullScreen, not from the window flag read in case
                // 110; the toast and statistic are picked first, then bit 16 is added or removed.
                boolean toFullScreen = !BrowserEngine.getInstance().getPublicSettings().isFullScreen();
                if (toFullScreen) {
                    ToastHelper.showBottomToast(
                            ResourceHelper.getStringById(R.string.aa3), 1);
                    StatCollector.getInstance().recordAction(350);
                } else {
                    ToastHelper.showBottomToast(
                            ResourceHelper.getStringById(R.string.aa4), 1);
                    StatCollector.getInstance().recordAction(351);
                }
                if (toFullScreen) {
                    BrowserEngine.getInstance().getFullScreenManager().addWindowFlag(null, 16);
                } else {
                    BrowserEngine.getInstance().getFullScreenManager().removeWindowFlag(null, 16);
                }
                StatManager.getInstance().reportBehaviorOnce("H122");
                break;
            }
            case 112: {
                StatCollector.getInstance().recordAction(67);
                FunctionWindowManager.getInstance().startFunctionWindow(105);
                StatManager.getInstance().reportBehaviorOnce("N11");
                break;
            }
            case 113: {
                StatCollector.getInstance().recordAction(68);
                Bundle bd = new Bundle();
                bd.putInt("ViewID", 7);
                FunctionWindowManager.getInstance().openFunctionWindow(
                        104, bd);
                StatManager.getInstance().reportBehaviorOnce("N145");
                break;
            }
            case 114: {
                // With no video service, a failure toast shows and no window or report follows.
                if (BrowserEngine.getInstance().getVideoService() != null) {
                    FunctionWindowManager.getInstance().startFunctionWindow(112);
                    StatManager.getInstance().reportBehaviorOnce("N309");
                } else {
                	ToastHelper.showBottomToast(R.string.video_loadingdex_failed, 0);
                }
                break;
            }
            case 115: {
                StatCollector.getInstance().recordAction(69);
                JarPluginLoader.getInstance().getPlugin().launch();
                StatManager.getInstance().reportBehaviorOnce("N146");
                break;
            }
            case 116: {
                StatCollector.getInstance().recordAction(55);
                Bundle bundle = new Bundle();
                // Both the bundle key and its value come from resources.
                bundle.putInt(ResourceHelper.getStringById(R.string.ao1),
                        ResourceHelper.getInteger(R.integer.b));
                FunctionWindowManager.getInstance().openFunctionWindow(
                        106, bundle);
                StatManager.getInstance().reportBehaviorOnce("N6");
                break;
            }
            case 117: {
            	// The rotation setting toggles: a lock (2 portrait, 3 landscape) goes back to 1,
            	// following the sensor; 1 locks the current orientation. The open windows follow at once.
            	boolean splitModeOpen = BrowserEngine
                        .getInstance().getPreferences().getRotateScreen() == 1;
                if (!splitModeOpen) {
                    ToastHelper.showBottomToast(
                            ResourceHelper
                                    .getStringById(R.string.av8),
                            1);
                    BrowserEngine
                            .getInstance()
                            .getPreferences().setRotateScreen(1);
                    BrowserEngine
                            .getInstance()
                            .getRotateScreenManager().refreshOrientations();
                } else {
                    ToastHelper.showBottomToast(
                            ResourceHelper
                                    .getStringById(R.string.av9),
                            1);

                    boolean isLandScape = BrowserEngine.getInstance()
                            .isLandscape();
                    BrowserEngine
                            .getInstance()
                            .getPreferences().setRotateScreen(
                                    isLandScape ? 3
                                            : 2);
                    BrowserEngine
                            .getInstance()
                            .getRotateScreenManager().refreshOrientations();
                }
                break;
            }
            default:
                break;
        }
    }

}
