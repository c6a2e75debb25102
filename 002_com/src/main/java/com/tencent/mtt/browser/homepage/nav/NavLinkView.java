/*
 * Displays one frequently visited site as a single icon-and-title row that opens the site on tap
 * and offers a popup menu on long press. bindItem and bindItemWithIcon set the item immediately.
 * refresh instead asks the owning FrequentVisitView for a replacement site: it builds incomingView
 * and cross-fades it over currentView, disabling clicks while the animation runs. Icons come from
 * the provider, are scaled to iconSize and are dimmed in night mode by applyTheme. Optional
 * divider lines are painted under the children in dispatchDraw.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.QBBezierAnimView;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomePageView;
import com.tencent.mtt.browser.popup.BrowserPopupMenu;
import com.tencent.mtt.external.novel.ui.NovelPageContainer;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class NavLinkView extends QBFrameLayout implements DialogInterface.OnDismissListener,
        View.OnClickListener {
    final static int defaultState = FolderTitleBar.PADDING;

    final static int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hj);

    public static Bitmap defaultIcon = ResourceHelper
            .getBitmapById(com.tencent.mtt.R.drawable.home_nav_frequent_default_icon);

    public static Bitmap iconCache = null;

    protected static final int iconSize = ResourceHelper
            .getDimensionPixelSize(R.dimen.zc);

    protected static final int iconMargin = ResourceHelper
            .getDimensionPixelSize(R.dimen.zd);

    protected static final int contentPadding = ResourceHelper
            .getDimensionPixelSize(R.dimen.ze);

    protected static final int iconGap = ResourceHelper
            .getDimensionPixelSize(R.dimen.zf);
    
    protected static final int leftMargin = ResourceHelper
            .getDimensionPixelSize(R.dimen.cd);

    public int mode = 0;

    /**
     * The bound history entry, or null when the slot is empty. Clicks, menu actions and refresh
     * all read it at the time they run.
     */
    HistoryItem item;
    Bitmap icon = null;
    /**
     * The visible row. During a cross-fade, incomingView holds its replacement until the fade-in
     * ends.
     */
    QBImageTextView currentView;
    QBImageTextView incomingView;
    /**
     * True from the start of a refresh until the fade-in ends. onClick and performLongClick ignore
     * input during this time.
     */
    boolean animating = false;
    boolean hasRightDivider = false;
    boolean hasBottomDivider = false;
    boolean hasTopDivider = false;
    /**
     * Horizontal insets from the left and right edges for the top and bottom divider lines.
     */
    int dividerStartX = 1;
    int dividerEndInset = 1;
    Paint dividerPaint;
    /**
     * The owning wall, which supplies icons via loadIcon and replacement sites via findUniqueSite.
     */
    FrequentVisitView provider;
    String textColorTheme = "theme_home_nav_link_text_normal";
    boolean nightMode = false;
    boolean longPressed = false;

    /**
     * Only a pressed background is themed, and a right padding of 30 is applied. setMode(0) runs
     * before the row is added, so the view starts empty and not clickable until an item is bound.
     */
    public NavLinkView(Context c, FrequentVisitView wall) {
        super(c);
        setFocusable(true);
        dividerPaint = new Paint();
        this.setPadding(0, 0, 30, 0);

        this.provider = wall;

        currentView = new QBImageTextView(c, 1);
        currentView.textView.setMaxLines(1);
        currentView.setImageSize(iconSize, iconSize);
        currentView.setIconMargin(contentPadding);
        currentView.setClickable(false);
        currentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        params.leftMargin = leftMargin;
        setMode(0);
        addView(currentView, params);
        applyTheme();

        setOnClickListener(this);
        setLongClickable(true);
        
        setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE, "theme_home_nav_link_bkg_pressed");
    }

    /**
     * Does nothing if the provider returns the item already bound. A replacement with an empty URL
     * or title is treated as no site. When there is no replacement and the home page reports a
     * preferred height of 0, the whole home page is refreshed instead of this cell. Any exception
     * abandons the refresh silently.
     */
    void refresh() {
        try {
            HistoryItem newItem = provider.findUniqueSite(this.item);
            if (newItem != this.item) {
                if (null != newItem && (StringUtils.isEmpty(newItem.url)
                        || StringUtils.isEmpty(newItem.getTitle()))) {
                    newItem = null;
                }
                if (newItem == null) {
                    HomePageBase home = BrowserEngine.getInstance().getWindowManager().getTabContainer()
                            .getHomePage();
                    if (home != null
                            && home.getPreferredHeight() == 0) {
                        ((HomePageView) home).refresh(true);
                        return;
                    }
                }
                // The incoming view must be built before crossFade runs, because crossFade starts
                // an animation on incomingView.
                prepareIncomingView(newItem);
                this.item = newItem;
                requestLayout();
                setClickable(false);
                animating = true;
                crossFade();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mode 1 applies the themed text colour and size and enables clicks. Any other value clears
     * the text and icon and disables clicks.
     */
    public void setMode(int newMode) {
        if (newMode == 1) {
            currentView.setTextId(textColorTheme);
            currentView.setTextSize(textSize);
            setClickable(true);
        } else {
            currentView.setText((CharSequence) null);
            currentView.setImageDrawable((Drawable) null);
            setClickable(false);
        }

        mode = newMode;
    }

    /**
     * A null or recycled bitmap is replaced by the theme's default icon. The result is scaled to
     * an iconSize square, and if scaling throws, the row shows no icon.
     */
    public void setIcon(Bitmap newIcon) {
        if (newIcon != null && !newIcon.isRecycled()) {
            icon = newIcon;
        } else {
            icon = defaultIcon;
        }

        try {
            icon = BitmapUtils.createScaleBitmap(icon, iconSize, iconSize, 1, true);
            currentView.setImageDrawable(new BitmapDrawable(getResources(), icon));
        } catch (Exception e) {
            currentView.setImageDrawable((Drawable) null);
        }
    }

    public void setTitle(String title) {
        if (!StringUtils.isEmpty(title)) {
            currentView.setText(title);
        }
    }

    /**
     * When both the old and new items exist, an empty URL is ignored. So is the same URL compared
     * case-insensitively with a timestamp not newer than the bound one, and in both cases false is
     * returned without rebinding. Otherwise the provider's icon is loaded and passed on.
     */
    public boolean bindItem(HistoryItem newItem) {
        boolean isChanged = false;
        if (item != null && newItem != null) {
            String url = newItem.url;
            // skip empty urls and entries that are not newer than the bound one
            if (StringUtils.isEmpty(url)
                    || (url.equalsIgnoreCase(item.url)
                            && newItem.timestamp <= item.timestamp)) {
                return isChanged;
            }
        }
        Bitmap cachedIcon = provider.loadIcon(newItem);
        isChanged = bindItemWithIcon(newItem, cachedIcon);

        return isChanged;
    }

    /**
     * Returns whether the visible title changed. For example, when the old title is "News" and the
     * new one is "news", the result is false because the comparison ignores case. A first bind
     * counts as a change. Binding null counts as a change only when an item was bound before.
     */
    public boolean bindItemWithIcon(HistoryItem newItem, Bitmap icon) {
        boolean isChanged = true;
        String title = null;

        if (newItem != null) {
            setMode(1);
            title = newItem.getTitle();
            String url = newItem.url;
            // An empty title, or a title that is just the URL's host, is replaced by the snapshot
            // title stored for that URL when one exists. If no usable snapshot title is found, the
            // item's own title is kept.
            if (StringUtils.isEmpty(title) || (!StringUtils.isEmpty(title)
                    && title.equalsIgnoreCase(UrlUtils2.getUrlHost(url)))) {
                AccountInfo2 info = BrowserEngine.getInstance().getSnapshotManager().findByUrl(url);
                if (info != null) {
                    title = info.title;
                }
                if (StringUtils.isEmpty(title)) {
                    title = newItem.getTitle();
                }
            } else {
                title = newItem.getTitle();
            }
            if (item != null) {
                String oldTitle = item.getTitle();
                isChanged = oldTitle == null ? true : !oldTitle.equalsIgnoreCase(title);
            }
            item = newItem;
            setTitle(title);
            setIcon(icon);
        } else {
            if (item != null) {
                item = null;
            } else {
                isChanged = false;
            }

            setMode(0);
            setTitle((String) null);
        }

        return isChanged;
    }

    /**
     * Both fades last 500 ms. When the fade-in ends, currentView is removed and the incoming view
     * takes its place, and clicks are enabled only if an item is bound. The null check stops a
     * second fade-in ending from swapping views again.
     */
    void crossFade() {
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (incomingView != null) {
                    removeView(currentView);
                    currentView = incomingView;
                    incomingView = null;
                    if (item != null) {
                        setClickable(true);
                    } else {
                        setClickable(false);
                    }
                    animating = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

        });

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        incomingView.startAnimation(fadeIn);
        currentView.startAnimation(fadeOut);

    }

    /**
     * The new view copies currentView's layout params so it fills the same place during the fade.
     * For a null item it is added empty. Otherwise it gets the provider's icon scaled to iconSize,
     * plus the item's title, before being added above the current view.
     */
    void prepareIncomingView(HistoryItem newItem) {
        incomingView = new QBImageTextView(getContext(), 1);
        incomingView.textView.setMaxLines(1);
        incomingView.setImageSize(iconSize, iconSize);
        incomingView.setIconMargin(contentPadding);
        incomingView.setClickable(false);
        incomingView.setLayoutParams(currentView.getLayoutParams());
        incomingView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        if (newItem == null) {
            addView(incomingView);
        } else {
            Bitmap cachedIcon = provider.loadIcon(newItem);
            incomingView.setTextId(textColorTheme);
            incomingView.setTextSize(textSize);
            Bitmap bitmapIcon = BitmapUtils.createScaleBitmap(cachedIcon, iconSize, iconSize, 1,
                    true);
            incomingView.setImageDrawable(new BitmapDrawable(getResources(), bitmapIcon));
            incomingView.setImageSize(iconSize, iconSize);
            incomingView.setText(newItem.getTitle());
            addView(incomingView);
        }

        applyTheme();
    }

    /**
     * Reloads the skin's default icon and divider colour. In night mode the icon alpha on both the
     * current view and the incoming view is lowered to the fixed fraction below.
     */
    void applyTheme() {
        nightMode = BrowserEngine.getInstance().getSkinManager().isNightMode();
        dividerPaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_nav_fold_line));

        defaultIcon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.home_nav_frequent_default_icon);
        
        float alpha = 1f;
        if (BrowserEngine.getInstance().getSkinManager().isNightMode()) {
            alpha = 0.3019608f;
        }
        
        ViewAlphaHelper.setAlpha(currentView.imageView, alpha);
        if (incomingView != null) {
            ViewAlphaHelper.setAlpha(incomingView.imageView, alpha);
        }
    }


    Point getScreenLocation() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    /**
     * Dividers are drawn before the children, so the row content paints over them. The top and
     * bottom lines sit 1px inside the edge and run from dividerStartX to width minus
     * dividerEndInset.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (hasTopDivider) {
            int left = dividerStartX, right = getWidth() - dividerEndInset;
            canvas.drawLine(left, 1.0f, right, 1.0f, dividerPaint);

        }
        if (hasRightDivider) {
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight(), dividerPaint);
        }
        if (hasBottomDivider) {
            int left = dividerStartX, right = getWidth() - dividerEndInset;
            canvas.drawLine(left, getHeight() - 1, right, getHeight() - 1, dividerPaint);
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Animates the title from this cell to the centre of the top bar. It returns early when the
     * engine is not ready, no titled item is bound, or the top bar position or size is unknown.
     */
    void playBezierAnim() {
        if (!NavItemView2.isEngineReady() || item == null
                || StringUtils.isEmpty(item.getTitle())) {
            return;
        }

        Point pt_t = BrowserEngine.getInstance().getWindowManager().getTabContainer().getTopBarPosition();
        ImageSizeInfo imgSize = BrowserEngine.getInstance().getWindowManager().getTabContainer()
                .getTopBarSize();

        if (pt_t == null || imgSize == null) {
            return;
        }

        int x_d = pt_t.x + imgSize.width / 2;
        int y_d = pt_t.y + imgSize.height / 2;

        int[] screenLoc = new int[2];
        if (getParent() instanceof View) {
            ((View)getParent()).getLocationOnScreen(screenLoc);
        }

        // The start point is near the middle of the title text, in screen coordinates. For
        // example, left 0, iconSize 48, contentPadding 8, iconGap 4, text width 100 and parent
        // screen x 20 give a start x of 0+48+8+4+50+20 = 130.
        int x_s = getLeft() + iconSize + contentPadding + iconGap + currentView.textView.getWidth() / 2 + screenLoc[0];
        int y_s = getTop() + getHeight() / 2 + screenLoc[1];

        QBBezierAnimView bezier = new QBBezierAnimView();
        bezier.setAnimPoint(x_s, y_s, x_d, y_d);
        bezier.setContentText(getContext(), item.getTitle(), textSize);
        bezier.show();
        bezier.startBezierAnim();

    }

    /**
     * Novel store URLs are first turned into a content URL. If the result is a novel content URL,
     * it opens in a NovelPageContainer when the main activity exists, and nothing else is opened.
     * All other URLs go to the window manager.
     */
    @Override
    public void onClick(View v) {
        if (animating) {
            return;
        }
        if (item != null && !TextUtils.isEmpty(item.url)) {
                String currentUrl = item.url;
                if (currentUrl.startsWith("qb://ext/novel/store")) {
                    currentUrl = UrlUtils2.getNovelContentUrl(currentUrl);
                    if (currentUrl.startsWith("qb://ext/novel/content")) {
                        final MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
                        if (activity != null) {
                            NovelPageContainer novelPageContainer = new NovelPageContainer(activity);
                            novelPageContainer.loadUrl(currentUrl);
                        }
                        return;
                    }
                }
                BrowserEngine.getInstance().getWindowManager().openUrl(currentUrl,  (byte) 7);
        }
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        setSelected(false);
    }

    /**
     * super.performLongClick runs before the checks, so listeners fire even when no menu is shown.
     * Without a bound URL, or while animating, it returns false. Otherwise the cell stays selected
     * until onDismiss clears it.
     */
    @Override
    public boolean performLongClick() {
        longPressed = true;
        super.performLongClick();
        if (animating || item == null
                || StringUtils.isEmpty(item.url)) {
            longPressed = false;
            return false;
        }
        setSelected(true);

        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity == null) {
            return true;
        }
        final BrowserPopupMenu m = new BrowserPopupMenu(activity);
        m.setAnchor(getScreenLocation());
        m.setOnDismissListener(this);

        // The menu is dismissed before any action. The URL is read again from item at click time,
        // so an action uses whatever item is bound then. Action 500 is skipped when the tab limit
        // is reached, and action 800 replaces the site through refresh.
        final OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                m.dismiss();
                String currentUrl = null;
                if (null != item) {
                    currentUrl = item.url;
                }
                switch (v.getId()) {
                    case 500:
                        if ((!BrowserEngine.getInstance().getWindowManager().isTabLimitReached()) &&
                                currentUrl != null) {
                            BrowserEngine.getInstance().openUrl(
                                    currentUrl,
                                    (byte) 7, 15);
                            playBezierAnim();
                        }

                        break;
                    case 501:
                        if (currentUrl != null) {
                            BrowserEngine.getInstance().openUrl(
                                    currentUrl,
                                    (byte) 7, 2);
                        }
                        break;
                    case 505:
                        if (currentUrl != null) {
                            BrowserEngine.getInstance().openUrl(
                                    currentUrl,
                                    (byte) 7, 2);
                        }
                        break;
                    case 800:
                        refresh();
                        if (!BrowserEngine.getInstance().getSettings().isPrivacyMode()) {
                            StatManager3.getInstance().countAction("N130");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        m.addMenuItem(500, l);
        m.addMenuItem(501, l);
        m.addMenuItem(800, l);
        m.show();

        return true;
    }

    /**
     * Re-themes the dividers and icon alpha, then rebinds the current item through bindItem before
     * redrawing.
     */
    @Override
    public void switchSkin() {
        super.switchSkin();
        applyTheme();
        bindItem(item);
        super.invalidate();
    }
}
