/*
 * Shows the screen that appears after a book's last chapter. It has a title bar and a scroll view
 * holding an end-of-book tip, a return button, and either a web view loading the read-end URL or a
 * network error view. A loading bar sits on top of the web view until the URL has loaded.
 * PageSwitchWatcher instances are registered on activation, deactivation, show and hide, so the
 * container's view flipper is reconsidered after each page switch. The nested SwipeGestureHandler
 * is bound to a NovelReaderView. It watches touches and reader scrolling, and opens this page
 * through NovelPageContainer2.sendPage with type 31.
 */
package com.tencent.mtt.external.novel.ui;

import MTT.NovelSysConfig;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelReaderManager;
import com.tencent.mtt.external.novel.engine.NovelThemeColors;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.UrlFactory;
import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadEndPage extends PortalPage implements View.OnClickListener, NovelWebView.PageListener {
    /**
     * Comes from the constructor's obj or from setArguments' parameter. It must be non-null,
     * because the title bar, the tip text, the URL and onClick all read its fields.
     */
    NovelBook novelBook = null;
    /**
     * Default source tag. It is replaced whenever the incoming bundle carries "book_from_where".
     */
    String fromWhere = ResourceHelper.getStringById(R.string.aoj);
    TitleBar titleBar = null;
    OrientedScrollView contentLayout = null;
    NovelWebView webView = null;
    /**
     * A LoadingView laid over the web view. onUrlLoaded hides it, and destroy releases it.
     */
    LoadingView bottomBar = null;
    NovelNetErrorView noNetworkView = null;
    ThemeTextView tvBookEndTips = null;


    /**
     * The bundle must be non-null, since containsKey is called on it, and obj must be a non-null
     * NovelBook. novelBook is assigned before TitleBar is built because TitleBar reads the book's
     * shelfType and name.
     */
    public ReadEndPage(Context ctx, PageContainer pageContainer, final Bundle bundle, Object obj) {
        super(ctx, new FrameLayout.LayoutParams(-1, -1, Gravity.TOP), pageContainer, bundle);
        novelBook = (NovelBook) obj;
        if (bundle.containsKey("book_from_where"))
            fromWhere = bundle.getString("book_from_where");

        titleBar = new TitleBar();
        FrameLayout.LayoutParams titleBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, NovelTopBar.barHeight);
        titleBarParams.topMargin = NovelWindowManager.getTopOffset();
        titleBarParams.gravity = Gravity.TOP;
        addView(titleBar, titleBarParams);

        contentLayout = new OrientedScrollView(getContext());
        contentLayout.setResourceKeys(ViewBackgroundHelper.NONE, NovelThemeColors.getCurrentBgColorKey());
        FrameLayout.LayoutParams contentLayoutParam = new FrameLayout.LayoutParams(-1, -1, Gravity.TOP);
        // Puts the content just under the title bar. For example, a top offset of 50 and a bar
        // height of 120 give a content top margin of 170.
        contentLayoutParam.topMargin = titleBarParams.topMargin + titleBarParams.height;
        addView(contentLayout, contentLayoutParam);

        tvBookEndTips = new ThemeTextView(getContext());
        tvBookEndTips.setGravity(Gravity.CENTER);
        tvBookEndTips.setTextColorNames("novel_content_afterread_the_fin", "novel_nav_content_back_pressed");
        tvBookEndTips.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hm));
        // A non-zero chargeType picks arv and zero picks arw. The same test sets isfinish in
        // buildContentUrl and chooses the stat code in onClick.
        tvBookEndTips.setText(ResourceHelper.getStringById(0 != novelBook.chargeType ? R.string.arv : R.string.arw));
        FrameLayout.LayoutParams tipsParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        tipsParam.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ajo);
        contentLayout.addView(tvBookEndTips, tipsParam);

        StyledButton btnBookshelfReturn = new StyledButton(getContext());
        // Id 1 routes this button's clicks to the store-opening branch of onClick.
        btnBookshelfReturn.setId(1);
        btnBookshelfReturn.setGravity(Gravity.CENTER);
        btnBookshelfReturn.setText(ResourceHelper.getStringById(R.string.arx));
        btnBookshelfReturn.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hk));
        btnBookshelfReturn.setTextColorNormalPressDisableIds("novel_pay_chpsel_confirm_text", "novel_pay_chpsel_confirm_text",
                "novel_pay_chpsel_confirm_text_disable", 255);
        btnBookshelfReturn.setOnClickListener(this);
        //set bg map
        btnBookshelfReturn.setResourceKeysFull("novel_pay_chpsel_comfirm", ViewBackgroundHelper.NONE,
                "novel_pay_chpsel_comfirm", ViewBackgroundHelper.NONE,
                "novel_pay_chpsel_comfirm_disable", 255);
        FrameLayout.LayoutParams btnParam = new FrameLayout.LayoutParams(
                ResourceHelper.getDimensionPixelSize(R.dimen.ajq),
                ResourceHelper.getDimensionPixelSize(R.dimen.ajr));
        btnParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        btnParam.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ajp);
        btnParam.bottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ajo);
        contentLayout.addView(btnBookshelfReturn, btnParam);

        int preSkinIndex = BrowserEngine.getInstance().getPreferences().getNovelSkinIndex();
        int bkColor = NovelThemeColors.getCurrentBgColor();
        int textColor = NovelThemeColors.getContentTextColor(preSkinIndex);
        String barText = ResourceHelper.getStringById(R.string.arr);
        bottomBar = new LoadingView(getContext());
        // The bar is only colored here from the current skin; refreshContent's online branch is
        // what puts it into the content layout.
        bottomBar.setState(0, barText, bkColor, textColor, preSkinIndex);

        refreshContent();
        isForceNotFullscreen();
    }

    @Override
    public void onChildAttached(PageView childView) {
        super.onChildAttached(childView);
        if (childView == this) {
            isForceNotFullscreen();
        } else {
            enableFlipper();
        }
    }

    /**
     * When the orientation preference is 7 the container's flipper is disabled; otherwise it is
     * enabled. The translations are reset so the page sits at its origin even if a switch
     * animation moved it.
     */
    void isForceNotFullscreen() {
        if (BrowserEngine.getInstance().getPreferences().getScreenOrientation() == 7) {
            getListener().getViewFlipper().enabled = false;
        } else {
            getListener().getViewFlipper().enabled = true;
        }

        ViewAlphaHelper.setTranslationX(this, 0.0f);
        ViewAlphaHelper.setTranslationY(this, 0.0f);
    }

    void enableFlipper() {
        getListener().getViewFlipper().enabled = true;
    }

    @Override
    public void onTitleChanged(String title) {
        if (null != webView)
            webView.loadUrl(title);
    }

    @Override
    public void onJsCommand(String cmd, JSONObject param) {
        String type = null;
        if ("gotopage".equalsIgnoreCase(cmd)) {
            String url = null;
            try {
                url = param.getString("url");
                type = param.getString("page");
            } catch (JSONException e) {
            }
            if ("forums".equalsIgnoreCase(type)) {
                if (novelBook.chargeType == 0) {
                    if (UrlUtils.getStringAfterHost(url).contains("#chapter/")) {
                        StatManager3.getInstance().reportBehaviorOnce("AKH14");
                    } else {
                        StatManager3.getInstance().reportBehaviorOnce("AKH15");
                    }
                } else {
                    StatManager3.getInstance().reportBehaviorOnce("AKH17");
                }
            }
        }
    }

    /**
     * 页面被激活，添加监听处理
     */
    @Override
    public void active() {
        // Each activation registers a fresh watcher, and that watcher removes itself once its
        // stages run out.
        super.active();
        getListener().addNativeContainerAnimationListeners(new PageSwitchWatcher());
    }

    /**
     * 页面被使用显示
     */
    @Override
    public void onShow() {
        super.onShow();
        // Here the watcher is posted directly as a Runnable, so it steps through its stages
        // without waiting for an animation.
        post(new PageSwitchWatcher());
    }

    @Override
    public void setArguments(Bundle extras, Object parameter) {
        super.setArguments(extras, parameter);
        novelBook = (NovelBook) parameter;
        if (extras.containsKey("book_from_where"))
            fromWhere = extras.getString("book_from_where");
        tvBookEndTips.setText(ResourceHelper.getStringById(0 != novelBook.chargeType ? R.string.arv : R.string.arw));
        refreshContent();
        isForceNotFullscreen();

        FrameLayout.LayoutParams titleBarParams = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
        titleBarParams.topMargin = NovelWindowManager.getTopOffset();
        updateViewLayout(titleBar, titleBarParams);

        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayoutParams.topMargin = titleBarParams.topMargin + titleBarParams.height;
        updateViewLayout(contentLayout, contentLayoutParams);
    }

    @Override
    public void onUrlLoaded(String url) {
        // Posted so the visibility change runs on the UI thread, whichever thread reports the
        // load.
        post(new Runnable() {
            @Override
            public void run() {
                if (bottomBar != null)
                    bottomBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void back(boolean fast) {
        // Only steps back through the web view's history; with no history this does nothing.
        if (webView != null && webView.canGoBack())
            webView.goBack();
    }

    /**
     * 页面切走，触发的监听
     */
    @Override
    public void onHide() {
        super.onHide();
        post(new PageSwitchWatcher());
    }

    @Override
    public boolean canGoBack() {
        return (webView != null ? webView.canGoBack() : false);
    }

    /**
     * 监听页面切换
     */
    class PageSwitchWatcher implements PageContainer.AnimationListener, Runnable {
        /**
         * Stage 0 waits for the end of an animation, stage 1 applies the flipper rule, and any
         * later stage removes the watcher from the container.
         */
        public int stage = 0;

        public PageSwitchWatcher() {
        }

        @Override
        public void onAnimationStart() {
        }

        @Override
        public void onAnimationProgress(float completePercent, int currentPageIndex) {
        }

        @Override
        public void onAnimationEnd(int currentPageIndex) {
            // Only a watcher still in stage 0 reacts. If the animation ends on a non-zero page
            // index, the watcher jumps to stage 2, so run removes it without touching the flipper.
            // On index 0, run goes from stage 0 to 1 and then applies the rule.
            if (stage == 0) {
                if (0 != currentPageIndex)
                    stage = 2;
                post(this);
            }
        }

        @Override
        public void run() {
            // Each stage reposts itself, so the flipper is updated one message-queue turn after
            // the first run, and removal happens one turn after that.
            if (stage == 0) {
                ++stage;
                post(this);
            } else if (stage == 1) {
                // The page that ends up current applies the orientation rule; if another page is
                // current, the flipper is just enabled.
                if (getListener().getCurrentPage() == ReadEndPage.this) {
                    isForceNotFullscreen();
                } else {
                    enableFlipper();
                }
                ++stage;
                post(this);
            } else {
                getListener().mNativeContainerAnimationListeners.remove(this);
            }
        }
    }

    @Override
    public void deactive() {
        // Leaving the page also registers a watcher, so the flipper state is reconsidered for
        // whichever page replaces this one.
        super.deactive();
        getListener().addNativeContainerAnimationListeners(new PageSwitchWatcher());
    }

    @Override
    public void destroy() {
        // Both views are set to null after release, so the null checks in refreshContent and
        // onUrlLoaded skip them afterwards.
        if (null != bottomBar) {
            contentLayout.removeView(bottomBar);
            bottomBar.enable();
            bottomBar = null;
        }
        if (null != webView) {
            contentLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean pageDown(boolean top) {
        return false;
    }

    @Override
    public boolean pageUp(boolean top) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // With volume-key mode 2, volume up scrolls up, or goes back in the container once at the
        // top, and volume down scrolls down. Both ACTION_DOWN and ACTION_UP are consumed, so the
        // keys never reach the system. In any other mode, BrowserEngine gets the volume key first.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (BrowserEngine.getInstance().getPreferences().getVolumeKeyMode() == 2) {
                if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_MULTIPLE) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if (!tryScrollUp()) {
                            getListener().back(true);
                        }
                    } else {
                        tryScrollDown();
                    }
                }
                return true;
            }
            if (BrowserEngine.getInstance().dispatchVolumeKey(event))
                return true;
        }

        // D-pad down and right scroll down; up and left scroll up, and go back in the container
        // once nothing is left above.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    tryScrollDown();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!tryScrollUp()) {
                        getListener().back(true);
                    }
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Positions run from 0 at the top to -(content size - view height) at the bottom. Each step
     * moves one view height toward 0. For example, with a height of 800, -1000 becomes -200 and
     * -300 becomes 0. It returns false once the position is already 0.
     */
    boolean tryScrollUp() {
        int currentScroll = contentLayout.getScrollPos();
        int maxScroll = contentLayout.getContentSize() - contentLayout.getHeight();
        if (currentScroll < 0) {
            contentLayout.scrollToPosition(Math.min(0, currentScroll + contentLayout.getHeight()));
            return true;
        }
        return false;
    }

    /**
     * It keeps scrolling while currentScroll + maxScroll > 0. For example, content of 2000 in a
     * view of 800 gives maxScroll 1200. Position 0 goes to -800, then -800 goes to -1200, and at
     * -1200 the sum is 0, so it returns false.
     */
    boolean tryScrollDown() {
        int currentScroll = contentLayout.getScrollPos();
        int maxScroll = contentLayout.getContentSize() - contentLayout.getHeight();
        if (currentScroll + maxScroll > 0) {
            contentLayout.scrollToPosition(Math.max(-maxScroll, currentScroll - contentLayout.getHeight()));
            return true;
        }
        return false;
    }

    void refreshContent() {
        // Offline, the error view is created once and then only shown again. Its height is the
        // screen height minus the title bar and the tip and button dimensions. The web view and
        // loading bar are hidden.
        if (!Apn.isNetworkConnected()) {
            if (null == noNetworkView) {
                int height = BrowserEngine.getInstance().getScreenHeight() - NovelTopBar.barHeight -
                        ResourceHelper.getDimensionPixelOffset(R.dimen.ajo) * 2 -
                        ResourceHelper.getDimensionPixelOffset(R.dimen.ajp) -
                        ResourceHelper.getDimensionPixelSize(R.dimen.ajr) -
                        ResourceHelper.getDimensionPixelSize(R.dimen.hm);
                noNetworkView = new NovelNetErrorView(this.getContext(), false, this, null);
                noNetworkView.setNormalImages(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        height);
                param.gravity = Gravity.CENTER;
                contentLayout.addView(noNetworkView, param);
            } else {
                noNetworkView.setVisibility(View.VISIBLE);
            }
            if (null != webView)
                webView.setVisibility(View.GONE);
            if (null != bottomBar)
                bottomBar.setVisibility(View.GONE);
        } else {
            // Online, any old web view is destroyed and replaced on every call, so a retry loads
            // the URL afresh. The loading bar is added after the web view so it draws above it
            // until onUrlLoaded.
            if (null != webView) {
                contentLayout.removeView(webView);
                webView.destroy();
            }
            webView = new NovelWebView(getContext(), buildContentUrl(), this,
                    novelBook.srcCpId);
            webView.listener = this;
            webView.setBackgroundColor(0);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            contentLayout.addView(webView, param);

            if (null != bottomBar) {
                // Android refuses to add a view that already has a parent, so the bar is detached
                // before being added again.
                if (bottomBar.getParent() == contentLayout)
                    contentLayout.removeView(bottomBar);
                contentLayout.addView(bottomBar,
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                Gravity.CENTER));
                bottomBar.setVisibility(View.VISIBLE);
            }

            if (null != noNetworkView)
                noNetworkView.setVisibility(View.GONE);
        }
        // Reapplied so a skin chosen since construction also sets this background.
        contentLayout.setResourceKeys(ViewBackgroundHelper.NONE, NovelThemeColors.getCurrentBgColorKey());
        contentLayout.requestLayout();
    }

    /**
     * Takes config.readEndUrl without its query, or UrlFactory.getUrl(3) when that URL is
     * malformed. It then appends the book parameters. For example, bookId 42, chapterCount 100 and
     * chargeType 0 add bookid=42, chapterid=100 and isfinish=0. nocircle=1 is also added when the
     * book has no shelf entry.
     */
    String buildContentUrl() {
        NovelSysConfig config = NovelReaderManager.getInstance().config;
        String url = null;
        try {
            url = UrlUtils.stripQuery(new URL(config.readEndUrl)).toString();
        } catch (MalformedURLException e) {
            url = UrlFactory.getUrl(3);
        }
        url = UrlUtils.addParamsToUrl(url, "bookid=" + novelBook.bookId);
        url = UrlUtils.addParamsToUrl(url, "chapterid=" + novelBook.chapterCount);
        url = UrlUtils.addParamsToUrl(url, "isfinish=" + (novelBook.chargeType == 0 ? 0 : 1));
        if (NovelBookshelfEngine.getInstance().findShelfItem(novelBook, 0, NovelBookshelfEngine.MODE_AUTO) == null)
            url = UrlUtils.addParamsToUrl(url, "nocircle=1");
        return url;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 301:
                refreshContent();
                break;
            case 1: {
                NovelContentActivity act = ((NovelPageContainer2) getListener()).getActivity();
                if (act != null) {
                    act.finishWithAnim(false);
                }
                String url = "qb://ext/novel/store";
                if (novelBook.srcCpId != 0)
                    url = ResourceHelper.getStringById(R.string.as1);
                BrowserEngine.getInstance().getTabManager().openUrl(url, (byte) 39);
                StatManager3.getInstance().reportBehaviorOnce(0 == novelBook.chargeType ? "AKH13" : "AKH16");
                break;
            }
            case 100:
            case 2: {
                NovelContentActivity act = ((NovelPageContainer2) getListener()).getActivity();
                if (act != null)
                    act.finishWithAnim(false);
                break;
            }
            default:
                PortalPage page = ((NovelPageContainer2) getListener()).findPage(21);
                if(page instanceof View.OnClickListener) {
                    ((View.OnClickListener) page).onClick(view);
                }
        }
    }

    @Override
    public void switchSkin() {
        // Only direct children that implement SkinManager are told to switch.
        setBackgroundColor(NovelThemeColors.getCurrentBgColor());
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if (v instanceof SkinManager)
                ((SkinManager) v).switchSkin();
        }
    }

    /**
     * Opens the read-end page from a NovelReaderView in one of two ways. For a swipe, ACTION_DOWN
     * sets STATE_POTENTIAL, a move in the positive direction denies it, onIdleCheck promotes it to
     * STATE_POTENTIAL_IDLE, and lifting the finger in that state opens the page. For a scroll,
     * setScrolling(true) enters STATE_NORMAL, and onIdleCheck opens the page once the reader
     * position stops growing. bind must be called before any event arrives, since host is read
     * without a null check.
     */
    public static class SwipeGestureHandler {
        private final static int STATE_IDLE = 0;
        private final static int STATE_POTENTIAL = 1;
        private final static int STATE_POTENTIAL_IDLE = 2;
        private final static int STATE_DENIED = 3;

        private final static int STATE_NORMAL = 10;

        private int state = STATE_IDLE;

        private NovelReaderView host = null;
        private String sourceTag = null;

        private final Point downPoint = new Point();
        private final Point lastPoint = new Point();
        /**
         * Holds the value from getPointerId, which getX and getY then use as the pointer index.
         */
        private int pointerIndex = -1;
        private int maxScroll = 0;

        public SwipeGestureHandler() {
        }

        private int getPointerId(MotionEvent motionEvent) {
            // Masks the pointer bits out of the raw action; for a plain ACTION_DOWN this is 0.
            return (motionEvent.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        }

        private void onTouchDown(MotionEvent event) {
            switch (state) {
                case STATE_IDLE:
                    state = STATE_POTENTIAL;
                    pointerIndex = getPointerId(event);
                    downPoint.set((int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
                    lastPoint.set(0, 0);
                    break;
                default:
                    break;
            }
        }

        private void onTouchMove(MotionEvent event) {
            switch (state) {
                case STATE_POTENTIAL:
                case STATE_POTENTIAL_IDLE: {
                    final int xInc = (int) event.getX(pointerIndex);
                    final int yInc = (int) event.getY(pointerIndex);

                    // Moving right of the down point, or right of the previous move, denies the
                    // swipe; in orientation 7 the same test is applied to y. lastPoint is cleared
                    // on down, so the first move is compared only with the down point. Example: a
                    // down at x=500 then moves to 480 and 470 still count, but a move back to 475
                    // denies the swipe.
                    if (BrowserEngine.getInstance().getPreferences().getScreenOrientation() == 7) {
                        if (yInc > downPoint.y || (lastPoint.y > 0 && yInc > lastPoint.y))
                            state = STATE_DENIED;
                    } else {
                        if (xInc > downPoint.x || (lastPoint.x > 0 && xInc > lastPoint.x))
                            state = STATE_DENIED;
                    }

                    lastPoint.set(xInc, yInc);
                    break;
                }
                default:
                    break;
            }
        }

        private void onTouchUp(MotionEvent event) {
            switch (state) {
                case STATE_POTENTIAL:
                case STATE_DENIED:
                    state = STATE_IDLE;
                    break;
                case STATE_POTENTIAL_IDLE: {
                    boolean accept = true;
                    if (BrowserEngine.getInstance().getPreferences().getScreenOrientation() == 7) {
                        // In orientation 7, the finger must end more than a quarter of the host
                        // height above the down point. With a height of 1600 that means more than
                        // 400 px up. Any other orientation accepts the swipe as it is.
                        accept = (event.getY(pointerIndex) - downPoint.y) < -host.getHeight() * 25 / 100;
                    }

                    if (accept)
                        openFromPage();

                    state = STATE_IDLE;
                    break;
                }
                default:
                    break;
            }
        }

        private void onTouchCancel(MotionEvent event) {
            switch (state) {
                case STATE_POTENTIAL:
                case STATE_POTENTIAL_IDLE:
                    state = STATE_DENIED;
                    break;
                default:
                    break;
            }
        }

        private void openFromPage() {
            // State 100 matches no case, so every later touch, idle or scroll call is ignored
            // until bind resets the handler. This keeps the page from being opened twice.
            state = 100;

            NovelSysConfig config = NovelReaderManager.getInstance().config;
            // Nothing opens when config is missing or readEndSwitch is 1. Otherwise host.bookInfo
            // becomes the new ReadEndPage's novelBook, and sourceTag becomes its fromWhere.
            if (config != null && config.readEndSwitch != 1) {
                Bundle b = new Bundle();
                b.putString("book_from_where", sourceTag);
                ((NovelPageContainer2) host.getListener()).sendPage(31, b,
                        host.bookInfo);
            }
        }

        public void onIdleCheck() {
            switch (state) {
                case STATE_POTENTIAL:
                    state = STATE_POTENTIAL_IDLE;
                    break;
                case STATE_NORMAL:
                    // Example: with maxScroll at 5000, a check that reads 5000 opens the page,
                    // while one that reads 5200 records 5200 and waits for the next check.
                    final int currentMaxScroll = host.getReaderPosition();
                    if (currentMaxScroll <= maxScroll)
                        openFromPage();
                    else
                        maxScroll = currentMaxScroll;
                    break;
                default:
                    break;
            }
        }

        public void onTouchEvent(MotionEvent event) {
            // The raw action is not masked, so pointer-down, pointer-up and every other action
            // reach onTouchCancel; a second finger therefore denies the swipe.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp(event);
                    break;
                default:
                    onTouchCancel(event);
                    break;
            }
        }

        /**
         * Also the only way out of the state 100 that openFromPage leaves behind.
         */
        public void bind(NovelReaderView host, String sourcePageTag) {
            state = STATE_IDLE;
            this.sourceTag = sourcePageTag;
            this.host = host;
            maxScroll = 0;
        }

        public void setScrolling(boolean isScrolling) {
            // From idle, scrolling starts tracking and records the current position. While
            // tracking, continued scrolling raises maxScroll to the furthest position seen, and a
            // stop returns to idle. Swipe states ignore scrolling.
            switch (state) {
                case STATE_IDLE:
                    if (isScrolling) {
                        state = STATE_NORMAL;
                        maxScroll = host.getReaderPosition();
                    }
                    break;
                case STATE_NORMAL:
                    if (!isScrolling)
                        state = STATE_IDLE;
                    else
                        maxScroll = Math.max(maxScroll, host.getReaderPosition());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The left button is labeled from the shelf config for the book's shelfType and uses click id
     * 2, which onClick treats as close. The center shows the book name, and the right button is
     * left empty.
     */
    class TitleBar extends NovelTopBar
    {
        public TitleBar() {
            super(ReadEndPage.this.getContext());
            addLeftButton(ResourceHelper.getStringById(getShelfConfig(novelBook.shelfType).titleRes),
                    "novel_nav_titlebar_back_fg_normal",
                    ReadEndPage.this, 2);
            addCenterButton(novelBook.name, ViewBackgroundHelper.NONE, 0, null, 0);
            addRightButton(null, ViewBackgroundHelper.NONE, null, 0);
        }

    }
}
