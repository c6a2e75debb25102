/*
 * Shows one history entry as a row with an icon and a one-line title, backed by a FastLinkPanel
 * that supplies entries and icons. When the entry's title is empty or equals the title derived
 * from its url, binding takes the snapshot account name instead, and it reports whether the shown
 * title changed. A tap opens the url, and novel store urls that convert to content urls open in a
 * novel page instead. A long press opens a popup menu that opens the url in other modes or hides
 * the entry. Hiding removes the entry from the panel and cross-fades a second view, bound to the
 * replacement entry, over the current one; the animating flag blocks taps and long presses until
 * the swap ends.
 */
package com.tencent.mtt.browser.homepage.fastlink;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.popup.BrowserPopupMenu;
import com.tencent.mtt.external.novel.ui.NovelPageContainer;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class FrequentItemView extends QBFrameLayout implements DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * The entry currently bound. Null means the row is empty, and both taps and long presses do
     * nothing.
     */
    HistoryItem item;
    public int mode = 0;
    FastLinkPanel dataSource;
    public static final int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.a6m);
    /**
     * Static and reassigned in applyTheme, so a skin change on any instance updates the fallback
     * icon for all of them.
     */
    public static Bitmap defaultIcon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.home_nav_frequent_default_icon);
    public static Bitmap cachedIcon = null;

    protected static final int iconSize = ResourceHelper.getDimensionPixelSize(R.dimen.zc);
    protected static final int labelGap = ResourceHelper.getDimensionPixelSize(R.dimen.zd);
    protected static final int innerPadding = ResourceHelper.getDimensionPixelSize(R.dimen.ze);
    protected static final int outerPadding = ResourceHelper.getDimensionPixelSize(R.dimen.zf);
    protected static final int sideMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6f);

    /**
     * Non-null only between hideItem and the end of the fade-in. It holds the view bound to the
     * replacement entry.
     */
    QBImageTextView pendingView;
    QBImageTextView iconView;

    Bitmap icon = null;
    /**
     * True from hideItem until the fade-in's end listener swaps the views.
     */
    boolean animating = false;
    String skinKey = "theme_tos_home_frequent_text_normal";
    /**
     * Cached by applyTheme and used to dim the icon of views built in hideItem.
     */
    boolean nightMode = false;

    public FrequentItemView(Context context, FastLinkPanel dataSource) {
        super(context);
        setFocusable(true);
        this.dataSource = dataSource;
        iconView = new QBImageTextView(context, 1);
        iconView.textView.setMaxLines(1);
        iconView.setImageSize(iconSize, iconSize);
        iconView.setIconMargin(innerPadding);
        iconView.setClickable(false);
        iconView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.TOP;
        lp.leftMargin = sideMargin;
        lp.rightMargin = sideMargin;
        // Starts the row empty and not clickable until an entry is bound.
        setMode(0);
        addView(iconView, lp);
        applyTheme();
        setOnClickListener(this);
        this.setLongClickable(true);
        // Only the pressed state gets a background; the other states use NONE.
        setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                "theme_home_nav_link_bkg_pressed");
    }

    public static boolean isEngineReady() {
        // Needs both a non-null config and a ready one; playFlyAnimation returns early otherwise.
        return EngineConfig.getConfig() != null && EngineConfig.getConfig().isReady();
    }

    void hideItem() {
        try {
            // The entry returned by removeItem is the one bound into the new view below.
            HistoryItem next = dataSource.removeItem(item);
            // If a fade is already pending, no second view is built, and the existing pending view
            // is faded in again.
            if (pendingView == null) {
                // The next record is bound into a new view, which then fades in over the shown one.
                QBImageTextView shown = iconView;
                iconView = new QBImageTextView(getContext(), 1);
                iconView.textView.setMaxLines(1);
                iconView.setImageSize(iconSize, iconSize);
                iconView.setIconMargin(innerPadding);
                iconView.setClickable(false);
                iconView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // Gives the new view the same dimming applyTheme uses: 77/255, about 0.30 alpha at
                // night, and fully opaque otherwise.
                ViewAlphaHelper.applyAlpha(iconView.imageView, nightMode ? 77.0f / 255.0f : 1.0f);
                // Reusing the shown view's layout params puts the new view in the same place with
                // the same side margins.
                addView(iconView, shown.getLayoutParams());
                bindItemWithIcon(next, dataSource.getIcon(next));
                pendingView = iconView;
                // iconView keeps pointing at the old view until the fade-in ends, so crossFade
                // fades out the old view and fades in pendingView.
                iconView = shown;
            }
            setClickable(false);
            animating = true;
            crossFade();
        } catch (Exception ex) {

        }
    }

    public void setMode(int m) {
        // Mode 1 sets the text colour key and size and makes the row clickable. Any other mode
        // clears the text and icon and disables clicks.
        if (m == 1) {
            iconView.setTextId(skinKey);
            iconView.setTextSize(textSize);
            setClickable(true);
        } else {
            iconView.setText((CharSequence) null);
            iconView.setImageDrawable((Drawable) null);
            setClickable(false);
        }
        mode = m;
    }

    public void setIcon(Bitmap ico) {
        // A null or recycled bitmap falls back to the shared default icon.
        if (ico != null && !ico.isRecycled())
            icon = ico;
        else
            icon = defaultIcon;
        try {
            // The icon is scaled to an iconSize square; if scaling or creating the drawable
            // throws, the icon is cleared instead.
            icon = BitmapUtils.createScaleBitmap(icon, iconSize, iconSize, 1, true);
            iconView.setImageDrawable(new BitmapDrawable(getResources(), icon));
        } catch (Exception ex) {
            iconView.setImageDrawable(null);
        }
    }

    public void setTitle(String title) {
        // Empty titles leave the old text in place, so clearing a row relies on setMode(0) setting
        // the text to null.
        if (!StringUtils.isEmpty(title)) {
            iconView.setText(title);
        }
    }

    /**
     * Returns true when binding changed the shown title or cleared a bound row. Example: the bound
     * entry has url "a" and visit time 100. A new entry with url "A" and time 100 is skipped and
     * returns false, while the same url with time 101 is rebound.
     */
    public boolean bindItem(HistoryItem i) {
        // Skip when the new entry has no url, or is the same url and not newer than the bound one
        if (item != null && i != null) {
            String url = i.url;
            if (StringUtils.isEmpty(url) || (url.equalsIgnoreCase(item.url) && i.lastVisitTime <= item.lastVisitTime))
                return false;
        }
        // When either the bound entry or the new one is null, the skip check is bypassed and the
        // new value is bound directly.
        return bindItemWithIcon(i, dataSource.getIcon(i));
    }

    public boolean bindItemWithIcon(HistoryItem i, Bitmap ico) {
        if (i != null) {
            setMode(1);
            String title = i.getTitle();
            String url = i.url;

            // The snapshot manager's account name for the url replaces this title. If no name is
            // found, the entry's own title is kept.
            if (StringUtils.isEmpty(title) || (!StringUtils.isEmpty(title) && title.equalsIgnoreCase(UrlUtils2.getTitleFromUrl(url)))) {
                AccountInfo2 accountInfo = BrowserEngine.getInstance().getSnapshotManager().findByUrl(url);
                title = accountInfo != null ? accountInfo.name : null;
                if (StringUtils.isEmpty(title)) {
                    title = i.getTitle();
                }
            }

            boolean changed = false;
            if (item != null) {
                String old_title = item.getTitle();

                // Compared case-insensitively, so "News" to "news" is not a change, while a
                // previously null title always is.
                changed = old_title == null || !old_title.equalsIgnoreCase(title);
            } else {
                changed = true;
            }

            item = i;
            setTitle(title);
            setIcon(ico);
            setClickable(true);
            return changed;
        } else if (item != null) {
            item = null;
            setMode(0);
            setTitle(null);
            setClickable(false);
            return true;
        } else {
            setMode(0);
            setTitle(null);
            setClickable(false);
            return false;
        }
    }

    /**
     * The fade-in lasts 300 ms on pendingView and the fade-out 500 ms on iconView. pendingView
     * must be non-null here, so only hideItem calls this.
     */
    void crossFade() {
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(300);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // When the fade-in ends, pendingView replaces iconView and shows the item bound now,
            // which the panel may have rebound during the fade. Clickability follows it.
            public void onAnimationEnd(Animation animation) {
                if (pendingView != null) {
                    removeView(iconView);
                    iconView = pendingView;
                    pendingView = null;
                    bindItemWithIcon(item, dataSource.getIcon(item));
                    animating = false;
                }
            }
        });
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        pendingView.startAnimation(fadeIn);
        iconView.startAnimation(fadeOut);
    }

    void applyTheme() {
        nightMode = BrowserEngine.getInstance().getLoader().isNightMode();
        defaultIcon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.home_nav_frequent_default_icon);
        // The same alpha goes to both views, so a fade in progress during a skin change matches
        // the current mode.
        float alpha = BrowserEngine.getInstance().getLoader().isNightMode() ? 77.0f / 255.0f : 1.0f;
        ViewAlphaHelper.applyAlpha(iconView.imageView, alpha);
        if (pendingView != null) {
            ViewAlphaHelper.applyAlpha(pendingView.imageView, alpha);
        }
    }

    Point getScreenLocation() {
        int[] loc = new int[2];
        // Screen coordinates are used to anchor the popup menu.
        this.getLocationOnScreen(loc);
        return new Point(loc[0], loc[1]);
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    void playFlyAnimation() {
        // A ready engine and a bound entry with a title are needed, because the title is the text
        // that flies.
        if (!isEngineReady() || item == null || TextUtils.isEmpty(item.getTitle())) {
            return;
        }

        Point loc = BrowserEngine.getInstance().getTabManager().getTabContainer().getTopBarPosition();
        ImageSizeInfo size = BrowserEngine.getInstance().getTabManager().getTabContainer().getTopBarSize();

        if (loc == null || size == null) {
            return;
        }

        // The target is the centre of the top bar. Example: a bar at (0, 40) sized 720×96 gives
        // (360, 88).
        int xA = loc.x + size.width / 2;
        int yA = loc.y + size.height / 2;


        int[] pagePos = new int[2];
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationOnScreen(pagePos);
        }
        // The start x is the parent's screen x plus this row's left, moved past the icon and
        // paddings to the middle of the title text. The start y is the row's vertical middle. If
        // the parent is not a View, pagePos stays at (0, 0).
        int xB = pagePos[0] + getLeft() + iconSize + innerPadding + outerPadding + iconView.textView.getWidth() / 2;
        int yB = pagePos[1] + getTop() + getHeight() / 2;

        QBBezierAnimView animView = new QBBezierAnimView();
        // The text travels from the row (B) to the top bar (A).
        animView.setAnimPoint(xB, yB, xA, yA);
        animView.setContentText(getContext(), item.getTitle(), FrequentItemView.textSize);
        animView.show();
        animView.startBezierAnim();
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while animating, with no entry, or with an empty url.
        if (animating || item == null || TextUtils.isEmpty(item.url)) {
            return;
        }
        String url = item.url;
        if (url.startsWith("qb://ext/novel/store")) {
            // If the converted url is a content url, it opens in a NovelPageContainer and the
            // method returns, even when there is no main activity.
            url = UrlUtils2.toContentUrl(url);
            if (url.startsWith("qb://ext/novel/content")) {
                MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
                if (mainActivity != null) {
                    NovelPageContainer page = new NovelPageContainer(mainActivity);
                    page.loadUrl(url);
                }
                return;
            }
        }

        // Every other url, including a store url that did not convert to a content url, opens
        // through the tab manager with byte 7.
        BrowserEngine.getInstance().getTabManager().openUrl(url, (byte) 7);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the selected state that performLongClick set when the menu opened.
        setSelected(false);
    }

    /**
     * Set when a long press starts, and cleared again if the press is rejected.
     */
    boolean longPressed = false;

    @Override
    public boolean performLongClick() {
        longPressed = true;
        // The base long-click handling always runs first, and its return value is ignored.
        super.performLongClick();
        // A long press is rejected under the same conditions as a tap and returns false, so no
        // menu appears.
        if (animating || item == null || StringUtils.isEmpty(item.url)) {
            longPressed = false;
            return false;
        }
        // The row stays selected until onDismiss runs when the menu closes.
        setSelected(true);
        Activity mainActivity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (mainActivity != null) {
            BrowserPopupMenu menu = new BrowserPopupMenu(mainActivity);
            menu.setAnchor(getScreenLocation());
            menu.setOnDismissListener(this);

            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.dismiss();
                    // The url is read when a menu item is chosen, so it reflects whatever entry is
                    // bound then, which may be none.
                    String url = null;

                    if (item != null)
                        url = item.url;
                    switch (v.getId()) {
                        case 500:
                            // Opening with mode 15 happens only while another window can be added,
                            // and it also plays the fly animation.
                            if (!BrowserEngine.getInstance().getTabManager().isTabLimitReached() && url != null) {
                                BrowserEngine.getInstance().openUrlWithMode(url, (byte) 7, 15);
                                playFlyAnimation();
                            }
                            break;
                        case 501:
                            if (url != null)
                                BrowserEngine.getInstance().openUrlWithMode(url, (byte) 7, 2);
                            break;
                        case 505:
                            if (url != null)
                                BrowserEngine.getInstance().openUrlWithMode(url, (byte) 7, 2);
                            break;
                        case 800:
                            hideItem();
                            // N130 is reported once, and only when the bookmark helper is not
                            // empty after the hide starts.
                            if (!BrowserEngine.getInstance().getBookmarkHelper().isEmpty()) {
                                StatManager3.getInstance().reportBehaviorOnce("N130");
                            }
                            break;
                        default:
                            break;

                    }
                }
            };
            // The menu offers ids 500, 501 and 800 in that order.
            menu.addMenuItem(500, listener);
            menu.addMenuItem(501, listener);
            menu.addMenuItem(800, listener);
            menu.show();
        }
        // Returns true even when no activity was available to show the menu.
        return true;
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // applyTheme runs before rebinding so the reloaded default icon is the one setIcon falls
        // back to.
        applyTheme();
        bindItemWithIcon(item, dataSource.getIcon(item));
        super.invalidate();
    }

}
