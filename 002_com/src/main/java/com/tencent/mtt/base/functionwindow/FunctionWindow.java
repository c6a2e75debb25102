/*
 * Hosts a stack of function pages inside a PageFlipView, with a title bar layer above it, a bottom
 * bar layer below it and a night mask over everything, all inside one RelativeLayout root. Child 0
 * of the flip container holds a bitmap of the activity beneath, taken by refreshSnapshot, and the
 * page views follow it. The flip container reports drags through the StateCallback methods:
 * onStart or onFinish sets up a transition, onProgress cross-fades and slides the bar contents,
 * and onStep swaps the spare bar slots in and updates the page index. A Handler on the
 * constructing thread defers flips and puts the bars back into the root after each step.
 */
package com.tencent.mtt.base.functionwindow;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.external.novel.ui.NovelContentActivity;
import com.tencent.mtt.uifw2.base.ui.animation.view.SlideAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBListItemContent;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateCallback;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Registered as the StateCallback of pageContainer, so every drag or flip of the page container
 * drives the bar animations and the page bookkeeping here.
 */
public class FunctionWindow implements StateCallback {
    /**
     * Both heights are read once when the class loads and are shared by all windows; they size the
     * bar layouts and set the distance of the bar slide animations.
     */
    static int toolbarHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a44); // title bar height
    static int bottomBarHeight = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.ez); // bottom bar height
    /**
     * Root view returned by getContentView; children are added in the order pageContainer,
     * titleLayer, curBottomLayer, maskLayer, and it paints bgDrawable behind all of them.
     */
    protected QBRelativeLayout contentRoot;
    /**
     * Child 0 is always snapshotContainer and the page views come after it, which is why
     * isSingleChild tests for two children and pageIndex is the child count minus two.
     */
    PageFlipView pageContainer;
    /**
     * Shows the bitmap of the activity below this one so that a drag reveals it; refreshSnapshot
     * fills it and may set a null bitmap.
     */
    QBImageView2 snapshotView;
    QBFrameLayout snapshotContainer;
    QBFrameLayout titleLayer; // title bar container
    QBFrameLayout curBottomLayer; // bottom bar container
    QBListItemContent bottomLayer; // bottom bar content
    QBListItemContent prevTitleLayer; // title bar content
    QBListItemContent prevPageLayer; // spare title bar content used during transitions
    QBListItemContent curPageLayer; // spare bottom bar content used during transitions
    /**
     * Fills prevTitleLayer, the slot shown in titleLayer; after a completed flip it trades places
     * with spareCacheA, so this field always names the cache behind the slot currently shown.
     */
    private FunctionTitleBar primaryCache; // title bar
    private FunctionTitleBar secondaryCache; // bottom bar
    /**
     * Created lazily by the prepare methods and reused afterwards; releaseCaches releases them
     * along with the two main caches.
     */
    private FunctionTitleBar spareCacheA; // spare title bar for transitions
    private FunctionTitleBar spareCacheB; // spare bottom bar for transitions

    // Bar children faded in and out while a page transition runs
    private View prevTitleBar;
    /**
     * In a forward transition the plain fields hold the children of the shown slot and the Cover
     * fields hold the children of the spare slot; prepareBackTransition mirrors those roles, and
     * clearViewRefs nulls them all between transitions.
     */
    private View prevContent;
    private View prevButtons;
    private View prevTopCover;
    private View prevBottomCover;
    private View prevMiddleCover;
    /**
     * Set only in a forward transition where the incoming page has a bottomView and both pages
     * show the bottom bar; setToolbarAlpha fades it in.
     */
    private View curSpecialView;

    private View curTitleBar;
    private View curContent;
    private View curButtons;
    private View curTopCover;
    private View curBottomCover;
    private View curMiddleCover;
    /**
     * Back-transition counterpart of curSpecialView; applyBottomProgress fades it as the
     * percentage runs.
     */
    private View prevSpecialView;

    /**
     * Marks that spareCacheB filled a second bottom slot for a forward transition; onStep(2) swaps
     * the bottom slots only while this is true and then clears it.
     */
    private boolean forwardPending;
    /**
     * Same role as forwardPending for back transitions, consumed by onStep(0).
     */
    private boolean backPending;
    final int STATE_NONE = 0;
    /**
     * STATE_IDLE also serves as the message code 1 that setPagingEnabled posts to uiHandler.
     */
    final int STATE_IDLE = 1;
    final int STATE_SLIDE_IN = 2;
    final int STATE_SLIDE_OUT = 3;
    final int STATE_HIDE = 4;
    final int STATE_SWAP = 6;

    /**
     * Built by applyPageState; each stays null when the bar's visibility does not need to change.
     */
    private TranslateAnimation titleSlideAnim;
    private TranslateAnimation bottomSlideAnim;
    private SlideAnimator slideAnimator;
    /**
     * Duration in milliseconds shared by the bar TranslateAnimations and the SlideAnimator of the
     * page container.
     */
    final int DEFAULT_DURATION = 250;
    final int NO_STATE = -1;
    /**
     * Reset to NO_STATE at the start of each animated applyPageState; LAYOUT_HIDE_TITLE and
     * LAYOUT_SHOW_TITLE then pick how the page container is animated.
     */
    private int slideState = NO_STATE;
    final int LAYOUT_NONE = 0;
    final int LAYOUT_TITLE = 1;
    final int LAYOUT_TOOLBAR = 2;
    final int LAYOUT_HIDE_TITLE = 3;
    final int LAYOUT_HIDE_TOOLBAR = 4;
    final int LAYOUT_HIDE_BOTH = 5;
    final int LAYOUT_SHOW_TOOLBAR = 6;
    final int LAYOUT_SHOW_TITLE = 7;
    /**
     * Created in the constructor with no Looper argument, so it runs on the thread that built the
     * window; handleMessage dispatches the deferred flip, removal and relayout codes.
     */
    Handler uiHandler;
    /**
     * The PageStack pushed last; pageStack keeps every pushed PageStack in push order and its last
     * entry is the one the bar methods read.
     */
    PageStack currentPage;
    List<PageStack> pageStack = new ArrayList<>();
    private int pendingState = -1;
    protected Context context;
    /**
     * Set on the first onProgress of a drag and cleared at the end of onStep; while true
     * scheduleSlideOut and setPagingEnabled do nothing and isBusy reports true.
     */
    private boolean transitioning;
    /**
     * Set by onFinish so that the next onProgress calls startTransition, and checked by onStart so
     * that setup is not run twice.
     */
    private boolean preparing;
    /**
     * Set by onFinish and cleared by onStep, which uses it to decide whether to clear page
     * backgrounds and report the behaviour event.
     */
    private boolean pendingLoad;
    /**
     * Set only through setTitleBarVisible and cleared by the immediate paths of scheduleSlideOut
     * and setPagingEnabled; applyPageStyle reads it in night mode to choose the bar drawables.
     */
    private boolean nightMode;
    /**
     * True while a bar TranslateAnimation runs; applyPageState returns before starting new bar
     * animations during that time.
     */
    boolean animating;
    /**
     * While true applyPageState creates the SlideAnimator but does not start it; message 6 clears
     * it.
     */
    boolean interacting;
    private boolean animationEnabled = true;
    /**
     * Zero-based position of the top page among the page children, that is child count minus two;
     * it starts at -1 and onStep or updatePageIndex moves it.
     */
    int pageIndex = -1;
    Drawable titleBgDrawable;
    Drawable shadowDrawable;
    Drawable toolbarBgDrawable;
    /**
     * Non-null only after refreshBackground runs in night mode; contentRoot draws it under its
     * children and restoreLayers applies it to the pages.
     */
    Drawable bgDrawable;
    RotateScreenManager2 themeSettings;
    /**
     * Emptied for good by notifyListeners, which replaces the set with null.
     */
    private HashSet<Listener> listeners;
    /**
     * Full-size overlay created GONE; setMaskVisible toggles it and bringMaskToFront keeps it
     * above the bars.
     */
    private FrameLayout maskLayer;

    /**
     * When true the constructor refreshes the snapshot after a delay and layoutPage relays out the
     * window underneath.
     */
    public boolean animateSwitch = true;

    public FunctionWindow(Context context) {
        this(context, null);
    }

    public interface Listener {
        void onClosed();
    }


    /**
     * The handler is built before the context field is set, but it only reads fields once messages
     * arrive; initViews needs both the context and the setting manager, so it runs last.
     */
    public FunctionWindow(Context context, Bundle bundle) {
        this.context = null;
        this.uiHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Codes: 0 flips to the next page, 1 flips with animation and then drops the top
                // view, 2 drops the top view and restyles the bars, 3 only restyles, 4 puts the
                // bars back into the root, and 6 ends a bar slide. Codes 0 and 1 read the
                // animation flag from the message data.
                switch (message.what) {
                    case 0: {
                        Bundle data = message.getData();
                        pageContainer.flipNext(data.getBoolean("key_need_animation"));
                        break;
                    }
                    case 1: {
                        Bundle data = message.getData();
                        pageContainer.animateFlip(data.getBoolean("key_need_animation"));
                        removeTopView();
                        break;
                    }
                    case 2:
                        removeTopView();
                        refreshTop();
                        break;
                    case 3:
                        refreshTop();
                        break;
                    case 4:
                        restoreTopLayout();
                        break;
                    case 6:
                        // Posted when a bar TranslateAnimation ends; it clears both flags and lets
                        // the top page of the current stack resume.
                        animating = false;
                        interacting = false;
                        if (currentPage != null) {
                            currentPage.resumeTopPage();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        this.context = context;
        this.listeners = null;
        this.listeners = new HashSet<>();
        this.themeSettings = BrowserEngine.getInstance().getSettingManager();
        initViews();
    }

    public void onVisibilityChange(boolean visible) {
    }

    /**
     * Does nothing when the root already has the requested size; otherwise it remeasures, resizes
     * the bar caches and restyles the top page before laying out at the new bounds.
     */
    public void resizeView(int width, int height) {
        if (getContentView().getWidth() != width || getContentView().getHeight() != height) {
            // The mode value is MeasureSpec.AT_MOST, so the root may measure smaller than the
            // given width and height.
            int toolbarResizeSpecWidth = View.MeasureSpec.makeMeasureSpec(width, -2147483648);
            int toolbarResizeSpecHeight = View.MeasureSpec.makeMeasureSpec(height, -2147483648);
            getContentView().measure(toolbarResizeSpecWidth, toolbarResizeSpecHeight);
            updateCaches(width);
            refreshTop();
            getContentView().layout(0, 0, width, height);
            getContentView().postInvalidate();
        }
    }

    /**
     * Builds the view tree once; the order of the addView calls sets the drawing order, and the
     * mask is brought to the front last.
     */
    private void initViews() {
        contentRoot = new QBRelativeLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                // The background is painted before super.dispatchDraw, so it stays under every
                // child.
                Drawable background = FunctionWindow.this.bgDrawable;
                if (background != null) {
                    if (background instanceof BitmapDrawable && (((BitmapDrawable) background).getBitmap() == null
                            || ((BitmapDrawable) background).getBitmap().isRecycled())) {
                        // A BitmapDrawable with a null or recycled bitmap makes the method return
                        // early, so neither the background nor the children are drawn in that
                        // frame.
                        return;
                    }
                    // Scale the background so that it covers the whole view
                    float scale = Math.max((float) getWidth() / background.getIntrinsicWidth(),
                            (float) getHeight() / background.getIntrinsicHeight());
                    // Example: a 1080x1920 view with a 1000x1000 drawable gives scale max(1.08,
                    // 1.92) = 1.92, bounds 1920x1920 anchored at the top left, so the right part
                    // is cut off.
                    int width = (int) (background.getIntrinsicWidth() * scale);
                    int height = (int) (scale * background.getIntrinsicHeight());
                    background.setBounds(0, 0, width, height);
                    background.draw(canvas);
                }
                super.dispatchDraw(canvas);
            }

            @Override
            public void requestLayout() {
                super.requestLayout();
            }
        };
        contentRoot.setBackgroundColor(ResourceHelper.getColor(R.color.theme_func_content_bkg_normal));
        snapshotView = new QBImageView2(context);
        snapshotView.setBackgroundColor(0);
        snapshotContainer = new QBFrameLayout(context);
        // Opaque black shows wherever the snapshot bitmap is missing or does not cover the
        // container.
        snapshotContainer.setBackgroundColor(-16777216);
        snapshotContainer.addView(snapshotView, new FrameLayout.LayoutParams(-1, -1));
        // The snapshot is taken 300 ms later on this thread's looper, giving the activity below
        // time to finish drawing; it is skipped when animateSwitch is false.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animateSwitch) {
                    refreshSnapshot();
                }
            }
        }, 300L);
        // In landscape both bars use the landscape title bar drawable; the portrait drawables
        // below are a fallback when no landscape drawable loads or the device is in portrait.
        if (BrowserEngine.getInstance().isLandscape()) {
            titleBgDrawable = ResourceHelper.getDrawable(R.drawable.theme_titlebar_bkg_normal_land);
            toolbarBgDrawable = ResourceHelper.getDrawable(R.drawable.theme_titlebar_bkg_normal_land);
        }
        if (titleBgDrawable == null) {
            titleBgDrawable = ResourceHelper.getDrawable(R.drawable.theme_titlebar_bkg_normal);
        }
        shadowDrawable = ResourceHelper.getDrawable(R.drawable.theme_titlebar_bkg_shadow_normal);
        if (toolbarBgDrawable == null) {
            toolbarBgDrawable = ResourceHelper.getDrawable(R.drawable.theme_titlebar_bkg_normal);
        }
        primaryCache = new FunctionTitleBar(context, (byte) 0);
        secondaryCache = new FunctionTitleBar(context, (byte) 1);
        // In night mode the toolbar mask colour is painted over the bar's own drawing, which
        // darkens the bar and its background.
        titleLayer = new QBFrameLayout(context) {
            int maskColor = ResourceHelper.getColor("theme_toolbar_mask_color");

            @Override
            @TargetApi(11)
            public void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (BrowserEngine.getInstance().getLoader().isNightMode()) {
                    canvas.drawColor(maskColor);
                }
            }
        };
        titleLayer.setId(101);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1, toolbarHeight);
        // addChildSlot places a content slot inside titleLayer and returns it; prevTitleLayer
        // keeps that slot so styles and the transition fades can reach its children.
        prevTitleLayer = primaryCache.addChildSlot(titleLayer);
        // Rule 10 is ALIGN_PARENT_TOP, pinning the title bar to the top of the root.
        titleParams.addRule(10);
        titleLayer.setLayoutParams(titleParams);
        // The shadow drawable is drawn after the children, so it lies across the top edge of
        // whatever page is showing, full width and at its intrinsic height.
        pageContainer = new PageFlipView(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                Drawable shadow = FunctionWindow.this.shadowDrawable;
                if (shadow != null) {
                    shadow.setBounds(0, 0, getWidth(), shadow.getIntrinsicHeight());
                    shadow.draw(canvas);
                }
            }
        };
        pageContainer.setBackgroundColor(0);
        pageContainer.setId(102);
        pageContainer.setShowMask(true);
        // From here on the flip container calls onStart, onProgress, onFinish and onStep on this
        // window.
        pageContainer.addListener(this);
        RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(-1, -1);
        // Rules 3 and 2 are BELOW and ABOVE, with 101 and 103 being the ids given to the title and
        // bottom layers, so pages fit between the two bars.
        pageParams.addRule(3, 101);
        pageParams.addRule(2, 103);
        pageContainer.setLayoutParams(pageParams);
        // Added first so the snapshot is child 0 and the page views added later sit above it.
        pageContainer.addView(snapshotContainer, new FrameLayout.LayoutParams(-1, -1));
        pageContainer.flipConfig = BrowserEngine.getInstance().getUserSettings().getFlipConfig();
        // Left disabled until refreshSnapshot finds an activity beneath this one.
        pageContainer.enabled = false;
        contentRoot.addView(pageContainer);
        contentRoot.addView(titleLayer);
        curBottomLayer = new QBFrameLayout(context) {
            int maskColor = ResourceHelper.getColor("theme_toolbar_mask_color");

            @Override
            @TargetApi(11)
            public void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (BrowserEngine.getInstance().getLoader().isNightMode()) {
                    canvas.drawColor(maskColor);
                }
            }
        };
        curBottomLayer.setId(103);
        bottomLayer = secondaryCache.addChildSlot(curBottomLayer);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(-1, bottomBarHeight);
        // Rule 12 is ALIGN_PARENT_BOTTOM, pinning the bottom bar to the lower edge of the root.
        bottomParams.addRule(12);
        curBottomLayer.setLayoutParams(bottomParams);
        contentRoot.addView(curBottomLayer);
        maskLayer = new FrameLayout(BrowserEngine.getInstance().getAppContext());
        maskLayer.setBackgroundColor(ResourceHelper.getColor(R.color.light_app_night_mask));
        maskLayer.setVisibility(View.GONE);
        contentRoot.addView(maskLayer, new RelativeLayout.LayoutParams(-1, -1));
        bringMaskToFront();
        // In day mode the bars take their drawables directly; in night mode they are transparent
        // and refreshBackground loads bgDrawable for the root to paint.
        if (!BrowserEngine.getInstance().getLoader().isNightMode()) {
            titleLayer.setBackgroundDrawable(titleBgDrawable);
            curBottomLayer.setBackgroundDrawable(toolbarBgDrawable);
        } else {
            refreshBackground();
            titleLayer.setBackgroundColor(0);
            curBottomLayer.setBackgroundColor(0);
        }
        titleLayer.setPadding(0, 0, 0, 0);
        curBottomLayer.setPadding(0, 0, 0, 0);
    }

    /**
     * Used by refreshSnapshot when the activity below is the main activity.
     */
    private Bitmap captureMainSnapshot() {
        BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentWindow();
        Bitmap bitmap = null;
        try {
            // Any failure while capturing the main page results in a null snapshot, which
            // refreshSnapshot handles. The visible part is drawn at screen size.
            Picture picture = page.snapshotVisible(BrowserEngine.getInstance().getScreenWidth(),
                    BrowserEngine.getInstance().getScreenHeight(), BrowserPage.SnapshotMode.RESPECT_BOTH, 0);
            bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawPicture(picture);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Called by applyTheme before the bar drawables are reloaded; null caches are skipped.
     */
    private void releaseCaches() {
        if (primaryCache != null) {
            primaryCache.release();
        }
        if (secondaryCache != null) {
            secondaryCache.release();
        }
        if (spareCacheA != null) {
            spareCacheA.release();
        }
        if (spareCacheB != null) {
            spareCacheB.release();
        }
    }

    /**
     * Flag 2 is HIDE_NOT_ALWAYS; the input method service comes from the window manager's current
     * activity, so that activity must exist when a flip finishes.
     */
    private void hideKeyboard() {
        ((InputMethodManager) FunctionWindowManager.getInstance().getCurrentActivity().getSystemService("input_method"))
                .hideSoftInputFromWindow(pageContainer.getWindowToken(), 2);
    }

    /**
     * After this the fade, offset and clickable helpers see nulls and skip those views, so a
     * transition only touches what its prepare method set.
     */
    private void clearViewRefs() {
        prevTitleBar = null;
        prevButtons = null;
        prevContent = null;
        curTitleBar = null;
        curButtons = null;
        curContent = null;
        prevTopCover = null;
        prevBottomCover = null;
        prevMiddleCover = null;
        curTopCover = null;
        curBottomCover = null;
        curMiddleCover = null;
        prevSpecialView = null;
        curSpecialView = null;
    }

    /**
     * When the top page and the one beneath differ in showTitle, the title layer is moved out of
     * the root into the page that shows it, so the bar slides with that page; restoreTopLayout
     * later moves it back.
     */
    private void updateTopBar() {
        if (!isSingleChild() && pageStack.size() != 0) {
            WindowLayout.WindowStyle curPage = pageStack.get(pageStack.size() - 1).getTopPage();
            WindowLayout.WindowStyle prevPage = pageStack.get(pageStack.size() - 1).getPreviousPage();
            // With no previous page inside the top stack, the top page of the stack below it
            // stands in as the previous page.
            if (prevPage == null && pageStack.size() > 1) {
                prevPage = pageStack.get(pageStack.size() - 2).getTopPage();
            }
            if (prevPage != null && curPage != null && curPage.showTitle != prevPage.showTitle) {
                RelativeLayout.LayoutParams tLayoutParam = new RelativeLayout.LayoutParams(-1, toolbarHeight);
                tLayoutParam.addRule(6);
                titleLayer.setLayoutParams(tLayoutParam);
                if (curPage.showTitle) {
                    if ((ViewGroup) titleLayer.getParent() != null) {
                        ((ViewGroup) titleLayer.getParent()).removeView(titleLayer);
                    }
                    // The last child of the flip container is the top page and the one before it
                    // is the page beneath; both must be RelativeLayouts for these casts to hold.
                    RelativeLayout curLayer = (RelativeLayout) pageContainer.getChildAt(pageContainer.getChildCount() - 1);
                    curLayer.addView(titleLayer);
                    titleLayer.setVisibility(View.VISIBLE);
                } else if (prevPage.showTitle) {
                    if ((ViewGroup) titleLayer.getParent() != null) {
                        ((ViewGroup) titleLayer.getParent()).removeView(titleLayer);
                    }
                    RelativeLayout prevLayer = (RelativeLayout) pageContainer.getChildAt(pageContainer.getChildCount() - 2);
                    prevLayer.addView(titleLayer);
                    titleLayer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Same idea as updateTopBar for the bottom layer, keyed on showBack; it also invalidates the
     * root so the moved bar is redrawn.
     */
    private void updateBottomBar() {
        if (!isSingleChild()) {
            if (pageStack.size() != 0) {
                WindowLayout.WindowStyle curPage = pageStack.get(pageStack.size() - 1).getTopPage();
                WindowLayout.WindowStyle prevPage = pageStack.get(pageStack.size() - 1).getPreviousPage();
                if (prevPage == null && pageStack.size() > 1) {
                    prevPage = pageStack.get(pageStack.size() - 2).getTopPage();
                }
                if (prevPage != null && curPage != null) {
                    if (prevPage.showBack != curPage.showBack) {
                        RelativeLayout.LayoutParams bLayoutParam = new RelativeLayout.LayoutParams(-1, bottomBarHeight);
                        bLayoutParam.addRule(12);
                        curBottomLayer.setLayoutParams(bLayoutParam);
                        if (curPage.showBack) {
                            if ((ViewGroup) curBottomLayer.getParent() != null) {
                                ((ViewGroup) curBottomLayer.getParent()).removeView(curBottomLayer);
                            }
                            RelativeLayout curLayer = (RelativeLayout) (RelativeLayout) pageContainer.getChildAt(pageContainer.getChildCount() - 1);

                            curLayer.addView(curBottomLayer);
                            curBottomLayer.setVisibility(View.VISIBLE);
                        } else if (prevPage.showBack) {
                            if ((ViewGroup) curBottomLayer.getParent() != null) {
                                ((ViewGroup) curBottomLayer.getParent()).removeView(curBottomLayer);
                            }
                            RelativeLayout prevLayer = (RelativeLayout) (RelativeLayout) pageContainer.getChildAt(pageContainer.getChildCount() - 2);

                            prevLayer.addView(curBottomLayer);
                            curBottomLayer.setVisibility(View.VISIBLE);
                        }
                        contentRoot.invalidate();
                    }
                }
            }
        }
    }

    /**
     * Readies a cross-fade from the shown page's bar contents to the incoming page's. The spare
     * title slot is filled with the incoming style and starts transparent, and the progress
     * methods fade it in while the shown children fade out.
     */
    private void prepareForwardTransition() {
        clearViewRefs();
        if (pageStack.size() >= 1) {
            WindowLayout.WindowStyle curPage = pageStack.get(pageStack.size() - 1).getTopPage();
            WindowLayout.WindowStyle prevPage = pageStack.get(pageStack.size() - 1).getPreviousPage();
            if (prevPage == null && pageStack.size() > 1) {
                prevPage = pageStack.get(pageStack.size() - 2).getTopPage();
            }
            if (prevPage != null && curPage != null) {
                if (spareCacheA == null) {
                    spareCacheA = new FunctionTitleBar(context, (byte) 0);
                }
                if (spareCacheB == null) {
                    spareCacheB = new FunctionTitleBar(context, (byte) 1);
                }
                // The spare slot sits inside titleLayer beside the shown slot; after the flip
                // onStep(2) makes it the shown one.
                prevPageLayer = spareCacheA.addChildSlot(titleLayer);
                spareCacheA.applyInfo(prevPageLayer, curPage);
                // The bottom bar is cross-faded only when both pages show it; when only the
                // incoming page shows it, the shown slot is restyled at once, since that bar moves
                // with the page.
                if (curPage.showBack) {
                    if (prevPage.showBack) {
                        curPageLayer = spareCacheB.addChildSlot(curBottomLayer);
                        spareCacheB.applyInfo(curPageLayer, curPage);
                        forwardPending = true;
                    } else {
                        secondaryCache.applyInfo(bottomLayer, curPage);
                    }
                }
                // Child 0 of a slot is faded only when the titles differ and child 2 only when the
                // subtitles differ; child 1 is always cross-faded.
                if (!curPage.title.equalsIgnoreCase(prevPage.title)) {
                    prevTitleBar = prevTitleLayer.getChildAt(0);
                    prevTopCover = prevPageLayer.getChildAt(0);
                    setViewAlpha(prevTopCover, 0.0F);
                }
                prevContent = prevTitleLayer.getChildAt(1);
                prevMiddleCover = prevPageLayer.getChildAt(1);
                setViewAlpha(prevMiddleCover, 0.0F);
                if (!curPage.subtitle.equalsIgnoreCase(prevPage.subtitle)) {
                    prevButtons = prevTitleLayer.getChildAt(2);
                    prevBottomCover = prevPageLayer.getChildAt(2);
                    setViewAlpha(prevBottomCover, 0.0F);
                }
                // A bottomView on the incoming page, with both bottom bars shown, is faded in as a
                // whole in place of the per-child fades of the bottom bar.
                if (curPage.bottomView != null && forwardPending) {
                    curSpecialView = curPage.bottomView;
                } else {
                    if ((!curPage.leftText.equalsIgnoreCase(prevPage.leftText)) || curPage.moreView != prevPage.moreView) {
                        if (forwardPending) {
                            curTitleBar = bottomLayer.getChildAt(0);
                            curTopCover = curPageLayer.getChildAt(0);
                            setViewAlpha(curTopCover, 0.0F);
                        }
                    }
                    if (forwardPending) {
                        curContent = bottomLayer.getChildAt(1);
                        curMiddleCover = curPageLayer.getChildAt(1);
                        setViewAlpha(curMiddleCover, 0.0F);
                    }
                    // The right views are swapped at once instead of faded: the old one is set
                    // GONE and the new one VISIBLE.
                    if (curPage.rightView != null && prevPage.rightView != null) {
                        prevPage.rightView.setVisibility(8);
                        curPage.rightView.setVisibility(0);
                    }
                    if ((!curPage.rightText.equalsIgnoreCase(prevPage.rightText)) || curPage.leftView != prevPage.leftView) {
                        if (forwardPending) {
                            curButtons = bottomLayer.getChildAt(2);
                            curBottomCover = curPageLayer.getChildAt(2);
                            setViewAlpha(curBottomCover, 0.0F);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors prepareForwardTransition for a drag back to the previous page. The spare slots take
     * the previous page's style and the roles of the prev and cover fields are exchanged, so the
     * same progress methods, fed 100 minus the percentage, fade the shown content out and the
     * returning content in.
     */
    private void prepareBackTransition() {
        if (!isSingleChild()) {
            clearViewRefs();
            if (pageStack.size() != 0) {
                WindowLayout.WindowStyle curPage = pageStack.get(pageStack.size() - 1).getTopPage();
                WindowLayout.WindowStyle prevPage = pageStack.get(pageStack.size() - 1).getPreviousPage();
                if (prevPage == null && pageStack.size() > 1) {
                    prevPage = pageStack.get(pageStack.size() - 2).getTopPage();
                }
                if (prevPage != null && curPage != null) {
                    if (spareCacheA == null) {
                        spareCacheA = new FunctionTitleBar(context, (byte) 0);
                    }
                    if (spareCacheB == null) {
                        spareCacheB = new FunctionTitleBar(context, (byte) 1);
                    }
                    prevPageLayer = spareCacheA.addChildSlot(titleLayer);
                    spareCacheA.applyInfo(prevPageLayer, prevPage);
                    if (prevPage.showBack) {
                        if (curPage.showBack) {
                            curPageLayer = spareCacheB.addChildSlot(curBottomLayer);
                            spareCacheB.applyInfo(curPageLayer, prevPage);
                            backPending = true;
                        } else {
                            secondaryCache.applyInfo(bottomLayer, prevPage);
                        }
                    }
                    if (!curPage.title.equalsIgnoreCase(prevPage.title)) {
                        prevTopCover = prevTitleLayer.getChildAt(0);
                        prevTitleBar = prevPageLayer.getChildAt(0);
                        setViewAlpha(prevTitleBar, 0.0F);
                    }
                    prevMiddleCover = prevTitleLayer.getChildAt(1);
                    prevContent = prevPageLayer.getChildAt(1);
                    setViewAlpha(prevContent, 0.0F);
                    if (!curPage.subtitle.equalsIgnoreCase(prevPage.subtitle)) {
                        prevBottomCover = prevTitleLayer.getChildAt(2);
                        prevButtons = prevPageLayer.getChildAt(2);
                        setViewAlpha(prevButtons, 0.0F);
                    }
                    if (prevPage.bottomView != null && backPending) {
                        prevSpecialView = prevPage.bottomView;
                    } else {
                        if ((!curPage.leftText.equalsIgnoreCase(prevPage.leftText)) || curPage.moreView != prevPage.moreView) {
                            if (backPending) {
                                curTopCover = bottomLayer.getChildAt(0);
                                curTitleBar = curPageLayer.getChildAt(0);
                                setViewAlpha(curTitleBar, 0.0F);
                            }
                        }
                        if (backPending) {
                            curMiddleCover = bottomLayer.getChildAt(1);
                            curContent = curPageLayer.getChildAt(1);
                            setViewAlpha(curContent, 0.0F);
                        }
                        if (curPage.rightView != null && prevPage.rightView != null) {
                            prevPage.rightView.setVisibility(0);
                            curPage.rightView.setVisibility(8);
                        }
                        if ((!curPage.rightText.equalsIgnoreCase(prevPage.rightText)) || curPage.leftView != prevPage.leftView) {
                            if (backPending) {
                                curBottomCover = bottomLayer.getChildAt(2);
                                curButtons = curPageLayer.getChildAt(2);
                                setViewAlpha(curButtons, 0.0F);
                            }
                        }
                    }
                }
            }
        }
    }

    private void bringMaskToFront() {
        if (maskLayer != null) {
            contentRoot.bringChildToFront(maskLayer);
        }
    }

    /**
     * Slides the view vertically only; the view's final visibility is set when the animation ends,
     * and message 6 then clears the interaction flags.
     */
    private TranslateAnimation createSlideAnimation(final View view, int fromPos, int toPos, final boolean visible) {
        TranslateAnimation anim = new TranslateAnimation(0.0F, 0.0F, fromPos, toPos);
        anim.setDuration(DEFAULT_DURATION);

        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                if (visible) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                animating = false;
                uiHandler.sendEmptyMessage(6);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
                animating = true;
            }
        });
        return anim;
    }

    /**
     * Drives the Cover views and prevMiddleCover. prevMiddleCover slides from the right towards
     * the left slot while it fades, and prevBottomCover shares its fade curve.
     */
    private void applyForwardProgress(float percentage) {
        float alpha = percentage / 100.0F;
        setViewAlpha(prevTopCover, alpha);

        if (prevMiddleCover != null) {
            int leftWidth = primaryCache.getLeftSlotWidth();
            int centerWidth = primaryCache.getCenterWidth();
            int titleWidth = primaryCache.getTitleWidth();
            // Example: left slot 40, center 200 and title 100 give 50 + 100 + 40 = 190; the next
            // line then moves the view from 40 + 190 = 230 px at 0 percent to 40 px at 100
            // percent.
            int offset = (centerWidth - titleWidth) / 2 + titleWidth + leftWidth;
            offset = (int) (leftWidth + offset - offset * percentage / 100.0F);

            int rebased = 0;
            if ((prevBottomCover != null) && (prevBottomCover.getVisibility() == 0)) {
                if ((prevBottomCover.getWidth() > 0) && (prevPageLayer != null) && (prevPageLayer.getWidth() > 0)) {
                    // rebased holds the fade back until the bottom cover's share of the slot is
                    // reached: a 120 px cover in a 480 px slot gives 100 - 25 = 75, so the alpha
                    // below stays 0 up to 75 percent and rises to 1 at 100.
                    rebased = 100 - prevBottomCover.getWidth() * 100 / prevPageLayer.getWidth();
                }
            }
            alpha = (percentage - rebased) / (100 - rebased);
            setViewAlpha(prevMiddleCover, alpha);
            prevMiddleCover.offsetLeftAndRight(offset - prevMiddleCover.getLeft());
        }
        setViewAlpha(prevBottomCover, alpha);
    }

    /**
     * Index 0 is skipped so the snapshot keeps its own background. A colour other than -1 wins
     * over the drawable, so -1 is the "no colour" value and opaque white cannot be set this way;
     * with neither, pages become transparent.
     */
    private void setPageBackground(int color, Drawable bgDrawable) {
        if (pageContainer != null) {
            for (int k = 1; k < pageContainer.getChildCount(); k++) {
                View child = pageContainer.getChildAt(k);
                if (color != -1) {
                    child.setBackgroundColor(color);
                } else if (bgDrawable != null) {
                    if ((child instanceof WindowLayout.BackgroundView)) {
                        ((WindowLayout.BackgroundView) child).setBackgroundImage(bgDrawable);
                    } else {
                        child.setBackground(bgDrawable);
                    }
                } else {
                    child.setBackgroundColor(0);
                }
            }
        }
    }

    /**
     * The alpha is clamped to 0..1; AlphaAware views take an integer from 0 to 255, so 0.5 becomes
     * 127.
     */
    private void setViewAlpha(View v, float alpha) {
        if (v != null) {
            alpha = Math.min(Math.max(alpha, 0.0F), 1.0F);
            if ((v instanceof FunctionTitleBar.AlphaAware)) {
                int index = (int) (alpha * 255.0F);
                ((FunctionTitleBar.AlphaAware) v).applyAlpha(index);
            } else {
                ViewAlphaHelper.setAlpha(v, alpha);
            }
        }
    }

    private void setViewClickable(View v, boolean on) {
        if (v != null) {
            v.setClickable(on);
        }
    }

    /**
     * Fades in the Cover side of the bottom bar and the special view; factor is a percentage from
     * 0 to 100.
     */
    private void setToolbarAlpha(float factor) {
        setViewAlpha(this.curSpecialView, factor / 100.0F);
        setViewAlpha(this.curTopCover, factor / 100.0F);
        setViewAlpha(this.curMiddleCover, factor / 100.0F);
        setViewAlpha(this.curBottomCover, factor / 100.0F);
    }

    private void detachView(View v) {
        if (v != null && v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /**
     * The shown title children fade 1.2 times faster than the percentage, reaching 0 at about 83
     * percent. Example: left 40, center 200, title 100 give shift 150, so prevContent moves from x
     * = 40 at 0 percent to x = -110 at 100 percent.
     */
    private void applyBackProgress(float percentage) {
        float alpha = (100.0F - percentage * 1.2F) / 100.0F;
        setViewAlpha(this.prevTitleBar, alpha);

        if (this.prevContent != null) {
            int leftWidth = primaryCache.getLeftSlotWidth();
            int centerWidth = primaryCache.getCenterWidth();
            int titleWidth = primaryCache.getTitleWidth();
            int shift = (centerWidth - titleWidth) / 2 + titleWidth;
            int offset = (int) (leftWidth - shift * percentage / 100.0F);
            this.prevContent.offsetLeftAndRight(offset - this.prevContent.getLeft());
            setViewAlpha(this.prevContent, alpha);
        }
        setViewAlpha(this.prevButtons, alpha);
    }


    /**
     * The opposite curve to setToolbarAlpha: alpha is 1 at 0 percent and 0 at 100.
     */
    private void applyBottomProgress(float percentage) {
        percentage = (100.0F - percentage) / 100.0F;
        setViewAlpha(this.prevSpecialView, percentage);
        setViewAlpha(this.curTitleBar, percentage);
        setViewAlpha(this.curContent, percentage);
        setViewAlpha(this.curButtons, percentage);
    }

    /**
     * When the requested stack has no top page, the stack before it supplies the style;
     * out-of-range indexes do nothing.
     */
    private void updateTitle(int index) {
        if ((pageStack != null) && (index >= 0) && (pageStack.size() > index)) {
            WindowLayout.WindowStyle curPage = pageStack.get(index).getTopPage();
            if (curPage == null && pageStack.size() > index && index > 0) {
                curPage = pageStack.get(index - 1).getTopPage();
            }
            applyPageStyle(curPage);
        }
    }

    /**
     * Step 2 sets up a forward transition and any other step a back one; onProgress at 0 percent
     * then sets every prepared view to its starting alpha. Nothing happens while only one page is
     * present.
     */
    private void startTransition(int step) {
        if (!isSingleChild()) {
            if (step == 2) {
                prepareForwardTransition();
                onProgress(0.0F, step);
            } else {
                prepareBackTransition();
                onProgress(0.0F, step);
            }
        }
    }

    /**
     * Removes the last child without requesting a layout pass and recomputes pageIndex from the
     * child count.
     */
    public void removeTopView() {
        if ((pageContainer != null) && (pageContainer.getChildCount() > 0)) {
            pageContainer.removeViewsInLayout(pageContainer.getChildCount() - 1, 1);
            updatePageIndex();
        }
    }


    /**
     * Marks setup as pending for the next onProgress through preparing and pendingLoad. With a
     * single page, the bars are moved into that page instead.
     */
    @Override
    public void onFinish() {
        hideKeyboard();

        updateBottomBar();
        updateTopBar();
        this.preparing = true;
        this.pendingLoad = true;
        if (isSingleChild()) {
            restoreLayers();
        }
    }

    /**
     * The first call after onFinish runs startTransition; every call keeps the bar children
     * unclickable until onStep. All four progress helpers run each time and skip whatever the
     * prepare step left null.
     */
    @Override
    public void onProgress(float percent, int step) {
        System.currentTimeMillis();

        if ((this.preparing) && (!this.transitioning)) {
            this.transitioning = true;
            startTransition(step);
        }
        this.transitioning = true;
        setChildrenClickable(false);
        // Steps 0 and 1 use the inverted percentage so the mirrored roles from
        // prepareBackTransition fade the right way; for example 30 percent becomes 70.
        switch (step) {
            case 0:
                applyForwardProgress(100.0F - percent);
                applyBackProgress(100.0F - percent);
                setToolbarAlpha(100.0F - percent);
                applyBottomProgress(100.0F - percent);
                break;
            case 1:
                applyForwardProgress(100.0F - percent);
                applyBackProgress(100.0F - percent);
                setToolbarAlpha(100.0F - percent);
                applyBottomProgress(100.0F - percent);
                break;
            case 2:
                applyForwardProgress(percent);
                applyBackProgress(percent);
                setToolbarAlpha(percent);
                applyBottomProgress(percent);
                break;
            default:
                break;
        }
    }

    /**
     * Runs setup right away unless onFinish has already deferred it to onProgress.
     */
    @Override
    public void onStart(int step) {

        if (!this.preparing) {
            updateBottomBar();
            updateTopBar();
            startTransition(step);
        }

    }

    /**
     * Resizes this window's bar caches and the flip width, then lays out the window beneath at the
     * same size and retakes the snapshot so the revealed image matches; any exception is
     * swallowed.
     */
    public void layoutPage(int width, int height) {

        try {
            updateCaches(width);

            pageContainer.setFlipWidth(width);
            if ((this.animateSwitch) || (!pageContainer.enableDrag)) {
                // The window count minus two is the position of the activity just below the top
                // one.
                int position = FunctionWindowManager.getInstance().getWindowCount() - 2;
                if (position >= 0) {
                    Activity act = FunctionWindowManager.getInstance().getActivityAt(position);
                    if ((act instanceof MttFunctionActivity)) {
                        int specwidthSize = View.MeasureSpec.makeMeasureSpec(width, -2147483648);
                        int specheightSize = View.MeasureSpec.makeMeasureSpec(height, -2147483648);
                        ((MttFunctionActivity) act).getFunctionWindow().getContentView().measure(specwidthSize, specheightSize);
                        ((MttFunctionActivity) act).getFunctionWindow().updateCaches(width);
                        ((MttFunctionActivity) act).getFunctionWindow().refreshTop();
                        ((MttFunctionActivity) act).getFunctionWindow().getContentView().layout(0, 0, width, height);
                        ((MttFunctionActivity) act).getFunctionWindow().getContentView().invalidate();
                        refreshSnapshot();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The view must already carry RelativeLayout.LayoutParams; it is pinned to the bottom, and
     * being added last it draws above the mask until bringMaskToFront runs again.
     */
    public void addToolbarView(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(12);
        view.setId(104);
        contentRoot.addView(view);
    }

    /**
     * Index -1 appends without touching pageIndex; any other non-negative index inserts and
     * recomputes pageIndex, while an index equal to the child count or below -1 adds nothing.
     */
    void insertPageView(View view, int index, ViewGroup.LayoutParams layoutParams) {
        if (view != null) {
            if (index == -1) {
                pageContainer.addView(view, layoutParams);
            } else if ((index > -1) && (index != pageContainer.getChildCount())) {
                pageContainer.addView(view, index, layoutParams);
                updatePageIndex();
            }
        }
    }

    void addPageView(View view, ViewGroup.LayoutParams params) {
        insertPageView(view, -1, params);
    }

    /**
     * The style's own backgroundDrawable overrides the title background. In day mode the drawables
     * take the style's alpha values; in night mode with nightMode set, separate drawables are
     * loaded with those alphas. Both shown slots are then filled from the style.
     */
    void applyPageStyle(WindowLayout.WindowStyle param) {
        if (param != null) {
            Drawable titleBgDrawable2 = this.titleBgDrawable;
            Drawable navBgDrawable = this.toolbarBgDrawable;

            if (param.backgroundDrawable != null) {
                titleBgDrawable2 = param.backgroundDrawable;
            }
            this.titleLayer.setBackgroundDrawable(titleBgDrawable2);
            this.curBottomLayer.setBackgroundDrawable(navBgDrawable);

            this.shadowDrawable = ResourceHelper.getDrawable(R.drawable.theme_titlebar_bkg_shadow_normal);
            if (!BrowserEngine.getInstance().getLoader().isNightMode()) {
                if (titleBgDrawable2 != null) {
                    titleBgDrawable2.setAlpha(param.maskAlpha);
                }
                if (navBgDrawable != null) {
                    navBgDrawable.setAlpha(param.bottomAlpha);
                }
            } else if (nightMode) {
                titleBgDrawable2 = ResourceHelper.getDrawable(R.drawable.theme_adrbar_bkg_normal);
                if (titleBgDrawable2 != null) {
                    titleBgDrawable2.setAlpha(param.maskAlpha);
                    this.titleLayer.setBackgroundDrawable(titleBgDrawable2);
                }
                navBgDrawable = ResourceHelper.getDrawable(R.drawable.theme_toolbar_read_bkg_normal);
                if (navBgDrawable != null) {
                    navBgDrawable.setAlpha(param.bottomAlpha);
                    this.curBottomLayer.setBackgroundDrawable(navBgDrawable);
                }
            }
            this.titleLayer.setPadding(0, 0, 0, 0);
            this.curBottomLayer.setPadding(0, 0, 0, 0);

            this.primaryCache.applyInfo(this.prevTitleLayer, param);
            this.secondaryCache.applyInfo(this.bottomLayer, param);
            if (param.rightView != null) {
                param.rightView.setVisibility(0);
            }
            // The flip container draws its landscape mask only for pages that show the bottom bar.
            this.pageContainer.drawLandMask = param.showBack;
        }
    }

    /**
     * The style keeps the custom title, and the shown slot's text is updated in place; child 1 of
     * the slot must be a ViewGroup whose first child is a ThemeTextView.
     */
    void setTitle(WindowLayout.WindowStyle param, String title) {
        if (param != null) {
            param.customTitle = title;
        }
        if ((this.prevTitleLayer != null) && (this.prevTitleLayer.getChildAt(1) != null)) {
            ViewGroup layout = (ViewGroup) this.prevTitleLayer.getChildAt(1);
            ThemeTextView tv = (ThemeTextView) layout.getChildAt(0);
            if (tv != null) tv.setText(title);
        }
    }

    /**
     * With animate false the bars just take their visibility from the style. With animate true
     * each bar whose visibility changes slides out of or into view, and the page container either
     * fills the root or is animated to follow the title bar.
     */
    void applyPageState(final WindowLayout.WindowStyle param, boolean animate) {
        if (param != null) {
            RelativeLayout.LayoutParams l;
            if (animate) {

                l = new RelativeLayout.LayoutParams(-1, -1);
                this.slideState = NO_STATE;
                this.slideAnimator = null;
                if (this.titleLayer != null) {
                    this.titleSlideAnim = null;
                    if ((this.titleLayer.getVisibility() == 0) && (!param.showTitle)) {
                        this.slideState = LAYOUT_HIDE_TITLE;
                        this.titleSlideAnim = createSlideAnimation(this.titleLayer, 0, -toolbarHeight, param.showTitle);
                    }
                    if ((this.titleLayer.getVisibility() == 8) && (param.showTitle)) {
                        this.slideState = LAYOUT_SHOW_TITLE;
                        this.titleSlideAnim = createSlideAnimation(this.titleLayer, -toolbarHeight, 0, param.showTitle);
                    }
                }
                if (this.curBottomLayer != null) {
                    this.bottomSlideAnim = null;
                    if ((this.curBottomLayer.getVisibility() == 0) && (!param.showBack)) {
                        this.bottomSlideAnim = createSlideAnimation(this.curBottomLayer, 0, bottomBarHeight, param.showBack);
                    }
                    if ((this.curBottomLayer.getVisibility() == 8) && (param.showBack)) {
                        this.bottomSlideAnim = createSlideAnimation(this.curBottomLayer, bottomBarHeight, 0, param.showBack);
                    }
                }
                // bottomEndY is how far the page container grows at the bottom when the bottom bar
                // is hiding.
                int bottomEndY = 0;
                if ((this.curBottomLayer.getVisibility() == 0) && (!param.showBack)) {
                    bottomEndY = bottomBarHeight;
                }
                // slideState is reset at the start of this call, so only this call's title change
                // picks the branch.
                if ((this.slideState == NO_STATE) || (this.slideState == LAYOUT_NONE)) {
                    this.pageContainer.setLayoutParams(l);
                    this.contentRoot.updateViewLayout(this.pageContainer, l);
                } else if (this.slideState == LAYOUT_HIDE_TITLE) {
                    this.slideAnimator = SlideAnimator.animate(this.pageContainer);
                    // Example: title 120, container height 1600, bottom bar 140 hiding: the
                    // container goes from top 120, bottom 1720 to top 0, bottom 1860.
                    this.slideAnimator.setRects(0.0F, toolbarHeight, this.pageContainer.getWidth(), toolbarHeight + this.pageContainer.getHeight(), 0.0F, 0.0F, this.pageContainer.getWidth(),
                            bottomEndY + toolbarHeight + this.pageContainer.getHeight());
                } else if (this.slideState == LAYOUT_SHOW_TITLE) {
                    this.slideAnimator = SlideAnimator.animate(this.pageContainer);
                    this.slideAnimator.setRects(0.0F, 0.0F, this.pageContainer.getWidth(), this.pageContainer.getHeight(), 0.0F, toolbarHeight, this.pageContainer.getWidth(), this.pageContainer.getHeight() - bottomEndY);
                }
                if ((this.slideAnimator != null) && (!this.interacting) && (this.animationEnabled)) {
                    this.slideAnimator.setDuration(DEFAULT_DURATION);
                    this.slideAnimator.start();
                }
                // While a bar animation is still running, the new bar animations are kept in their
                // fields but not started.
                if (this.animating) {
                    return;
                }
                // The bar is made visible before sliding so it can be seen moving; the end
                // listener sets its final visibility.
                if (this.titleSlideAnim != null) {
                    this.titleLayer.setVisibility(View.VISIBLE);
                    this.titleLayer.startAnimation(this.titleSlideAnim);
                }
                if (this.bottomSlideAnim != null) {
                    this.curBottomLayer.setVisibility(View.VISIBLE);
                    this.curBottomLayer.startAnimation(this.bottomSlideAnim);
                }
                return;
            }
            if (this.curBottomLayer != null) {
                this.curBottomLayer.setVisibility(param.showBack ? View.VISIBLE : View.GONE);
            }
            if (this.titleLayer != null) {
                this.titleLayer.setVisibility(!param.showTitle ? View.GONE : View.VISIBLE);
            }
        }
    }


    /**
     * The old current stack is told it exits before the new one enters, then the new one becomes
     * current.
     */
    public void pushPage(PageStack window) {
        if (currentPage != null) {
            currentPage.dispatchExit();
        }
        window.dispatchEnter();
        pageStack.add(window);
        currentPage = window;
    }


    public void setTouchEnabled(boolean enable) {
        pageContainer.setCanGoNext(enable);
    }

    /**
     * Does nothing while a transition runs or when pageIndex already equals the child count minus
     * two. A positive delay posts message 0; otherwise the flip starts at once.
     */
    public void scheduleSlideOut(boolean animation, int delayMillis) {
        if ((transitioning) || (pageIndex == pageContainer.getChildCount() - 2)) {
            return;
        } else if (delayMillis > 0) {
            Bundle b = new Bundle();
            b.putBoolean("key_need_animation", animation);
            Message msg = new Message();
            msg.what = 0;
            msg.setData(b);
            this.uiHandler.sendMessageDelayed(msg, delayMillis);
        } else {
            nightMode = false;
            pendingState = 0;
            pageContainer.flipNext(animation);
        }
    }

    /**
     * Returns false when there is no page container; otherwise the container's answer.
     */
    public boolean forwardTouch(int x, int y, int width, int height, int eventSize, int eventType, int fromX, int fromY, boolean event) {
        return pageContainer != null ? pageContainer.onOverScroll(x, y, width, height, eventSize, eventType, fromX, fromY, event) : false;
    }

    /**
     * Takes the bitmap from the activity one position below this one, using a method that depends
     * on its type. A null result turns off two-page mode, and the container is enabled whenever an
     * activity below exists.
     */
    void refreshSnapshot() {
        if ((this.context instanceof Activity)) {
            int index = FunctionWindowManager.getInstance().indexOfActivity((Activity) this.context);
            index--;
            if (index >= 0) {
                Activity act = FunctionWindowManager.getInstance().getActivityAt(index);
                Bitmap snapshot = null;
                if ((act instanceof MttFunctionActivity)) {
                    snapshot = ((MttFunctionActivity) act).getFunctionWindow().captureBitmap();
                } else if ((act instanceof MainActivity)) {
                    snapshot = captureMainSnapshot();
                } else if ((act instanceof NovelContentActivity)) {
                    snapshot = ((NovelContentActivity) act).snapshot();
                }
                if (snapshot == null) {
                    pageContainer.twoPageMode = false;
                }
                snapshotView.setImageBitmap(snapshot);
                pageContainer.enabled = true;
            }
        }
    }

    /**
     * Finishes a flip. Step 2 moves forward one page, step 0 moves back one page and may close the
     * window, and step 1 leaves the pages as they were; in each case the spare slot that ended up
     * shown becomes the main slot.
     */
    @Override
    public void onStep(int step) {
        setChildrenClickable(true);
        clearViewRefs();
        QBListItemContent tmpC;
        FunctionTitleBar tmp;
        switch (step) {
            case 2:
                // The stack is told the index moved from the old value to the new one, with step
                // code 2.
                pageIndex += 1;
                if (this.currentPage != null) {
                    currentPage.onStackChanged(pageIndex - 1, pageIndex, 2);
                }
                // The spare title slot only has a parent if it was added during setup, so the swap
                // runs just for transitions that were prepared.
                if (this.prevPageLayer != null && prevPageLayer.getParent() != null) {
                    detachView(prevTitleLayer);
                    tmpC = prevTitleLayer;
                    prevTitleLayer = prevPageLayer;
                    tmp = primaryCache;
                    primaryCache = spareCacheA;
                    spareCacheA = tmp;
                    prevPageLayer = tmpC;
                }
                if ((this.curPageLayer != null) && (this.curPageLayer.getParent() != null) && (this.forwardPending)) {
                    detachView(this.bottomLayer);
                    tmpC = this.bottomLayer;
                    this.bottomLayer = this.curPageLayer;
                    tmp = this.secondaryCache;
                    this.secondaryCache = this.spareCacheB;
                    this.spareCacheB = tmp;
                    this.forwardPending = false;
                    this.curPageLayer = tmpC;
                }
                break;
            case 1:
                if ((this.pendingLoad) && (isSingleChild())) {
                    if (this.bgDrawable != null) {
                        this.setPageBackground(-1, null);
                    }
                }
                // With the pages unchanged both spare slots are detached, leaving the shown slots
                // in place, and the bars are restyled from the top page.
                detachView(this.prevPageLayer);
                detachView(this.curPageLayer);
                refreshCurrent();
                this.uiHandler.sendEmptyMessage(3);
                break;
            case 0:
                if (pendingLoad) {

                    StatManager3.getInstance().reportBehaviorOnce("H9");

                    if ((isSingleChild()) && (bgDrawable != null)) {
                        this.setPageBackground(-1, null);
                    }
                }
                // Example: three children (snapshot and two pages) give pageIndex 1, which becomes
                // 0 here; the removal below leaves two children and updatePageIndex gives 0 again.
                pageIndex -= 1;
                // This path returns before message 4 and the flag resets at the end of the method.
                if (this.pageIndex == -1) {
                    // No page left: close the window unless the current page handles it
                    if (this.currentPage == null || !this.currentPage.onHostBack()) {
                        FunctionWindowManager.finishSilently(FunctionWindowManager.getInstance().getCurrentActivity());
                    }
                    return;
                } else {
                    removeTopView();
                    if ((this.prevPageLayer != null) && (this.prevPageLayer.getParent() != null)) {
                        detachView(this.prevTitleLayer);
                        tmpC = this.prevTitleLayer;
                        this.prevTitleLayer = this.prevPageLayer;
                        tmp = this.primaryCache;
                        this.primaryCache = this.spareCacheA;
                        this.spareCacheA = tmp;
                        this.prevPageLayer = tmpC;
                    }
                    if ((this.curPageLayer != null) && (this.curPageLayer.getParent() != null) && (this.backPending)) {
                        detachView(this.bottomLayer);
                        tmpC = this.bottomLayer;
                        this.bottomLayer = this.curPageLayer;
                        // Unlike the forward swap, the old bottom cache is not kept as a spare;
                        // prepareBackTransition or prepareForwardTransition creates a new one when
                        // next needed.
                        this.secondaryCache = this.spareCacheB;
                        this.spareCacheB = null;
                        this.curPageLayer = tmpC;
                        this.backPending = false;
                    }
                    if ((this.pageIndex >= 0) && (this.currentPage != null)) {
                        this.currentPage.onStackChanged(this.pageIndex + 1, this.pageIndex, 0);
                    }
                    // Child pageIndex + 1 is the page now on top, since child 0 is the snapshot;
                    // it is made visible.
                    if (this.pageContainer.getChildCount() >= this.pageIndex + 2) {
                        this.pageContainer.getChildAt(this.pageIndex + 1).setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
        // Message 4 puts the bars back into the root once the current message has been handled.
        uiHandler.sendEmptyMessage(4);
        this.pendingLoad = false;
        this.transitioning = false;
        this.preparing = false;
    }

    void hideLayers(WindowLayout.WindowStyle windowStyle) {
        applyPageState(windowStyle, false);
    }

    /**
     * When stacks remain, the last one becomes current, enters again and is marked root active,
     * and the hosting activity drops its last window.
     */
    void popPage(PageStack window) {
        window.dispatchExit();
        pageStack.remove(window);
        if (pageStack.size() > 0) {
            currentPage = pageStack.get(pageStack.size() - 1);
            currentPage.dispatchEnter();
            currentPage.rootActive = true;
            if (context instanceof MttFunctionActivity) {
                ((MttFunctionActivity) context).removeLastWindow();
            }
        } else {
            currentPage = null;
        }
    }

    public void setEnableDragFlag(boolean enableDrag) {
        pageContainer.setEnableDrag(enableDrag);
    }

    /**
     * Runs only when no transition or flip is in progress and more than one page exists. A
     * positive delay posts message 1, which also removes the top view after flipping; the
     * immediate path only flips.
     */
    public void setPagingEnabled(boolean animation, int delayMillis) {
        if ((!transitioning) && (!isSingleChild()) && (!this.pageContainer.flipping)) {
            pendingState = STATE_IDLE;
            if (delayMillis > 0) {
                Bundle b = new Bundle();
                b.putBoolean("key_need_animation", animation);
                Message msg = new Message();
                msg.what = STATE_IDLE;
                msg.setData(b);
                uiHandler.sendMessageDelayed(msg, delayMillis);
            } else {
                nightMode = false;
                pageContainer.animateFlip(animation);
            }
        }
    }

    /**
     * Draws the root into an RGB_565 bitmap of its current size. Zero size, out of memory or any
     * exception yields null, or a bitmap drawn only in part if drawing fails.
     */
    public Bitmap captureBitmap() {
        Bitmap bitmap = null;
        Bitmap.Config bmpType = Bitmap.Config.RGB_565;
        try {
            bitmap = Bitmap.createBitmap(this.contentRoot.getWidth(), this.contentRoot.getHeight(), bmpType);
            Canvas mCanvas = new Canvas(bitmap);
            this.contentRoot.invalidate();
            this.contentRoot.draw(mCanvas);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Applies the style of the given stack without animation; the index must also be below the
     * stack size.
     */
    void hideAt(int index) {
        if ((this.pageStack != null) && (index >= 0)) {
            hideLayers(this.pageStack.get(index).getTopPage());
        }
    }

    public void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
    }

    void refreshTop() {
        if (this.pageStack != null) updateTitle(this.pageStack.size() - 1);
    }

    /**
     * Index 0 is rejected so the snapshot container is never removed this way.
     */
    @Deprecated
    void removeViewAt(int index) {
        if ((this.pageContainer != null) && (this.pageContainer.getChildCount() > index) && (index > 0)) {
            this.pageContainer.removeViewsInLayout(index, 1);
            updatePageIndex();
        }
    }

    /**
     * Full screen lets the page container fill the root under both bars; otherwise it goes back
     * between the title and bottom layers.
     */
    void setFullScreenLayout(boolean fullscreen) {
        RelativeLayout.LayoutParams pageLayoutParams;
        if (fullscreen) {
            pageLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
            this.pageContainer.setLayoutParams(pageLayoutParams);
            this.contentRoot.updateViewLayout(this.pageContainer, pageLayoutParams);
        } else {
            pageLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
            pageLayoutParams.addRule(3, 101);
            pageLayoutParams.addRule(2, 103);
            this.pageContainer.setLayoutParams(pageLayoutParams);
            this.contentRoot.updateViewLayout(this.pageContainer, pageLayoutParams);
        }
    }

    void refreshCurrent() {
        hideAt(this.pageStack.size() - 1);
    }

    /**
     * Reloads the bar drawables and page backgrounds for the current theme. The snapshot is
     * retaken after 500 ms so the image below matches. For page backgrounds, a tiled drawable is
     * tried first, then a landscape one and then the default; night mode clears them all.
     */
    public void applyTheme(int theme) {
        releaseCaches();
        this.titleBgDrawable = ResourceHelper.getDrawable(R.drawable.theme_titlebar_bkg_normal);
        this.toolbarBgDrawable = ResourceHelper.getDrawable(R.drawable.theme_toolbar_bkg_normal);
        this.shadowDrawable = ResourceHelper.getDrawable(R.drawable.theme_titlebar_bkg_shadow_normal);

        refreshTop();
        if (pageContainer != null) pageContainer.reloadMasks(theme);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                refreshSnapshot();
            }
        }, 500L);

        Drawable desert = ResourceHelper.getDrawableWithFlags(R.drawable.theme_func_content_image_bkg_normal_tile, true, true);
        if (desert == null) {
            if (BrowserEngine.getInstance().isLandscape()) {
                desert = ResourceHelper.getDrawable(R.drawable.theme_func_content_image_bkg_normal_land, true);
            }
            if (desert == null) {
                desert = ResourceHelper.getDrawable(R.drawable.theme_func_content_image_bkg_normal, true);
            }
        }
        if (BrowserEngine.getInstance().getLoader().isNightMode()) {
            setPageBackground(-1, null);
        } else {
            int bkg = ResourceHelper.getColor(R.color.theme_func_content_bkg_normal);
            if (desert != null) {
                setPageBackground(-1, desert);
            } else {
                setPageBackground(bkg, null);
            }
        }
        refreshBackground();
    }

    public void setMaskVisible(boolean visible) {
        if (visible) {
            this.maskLayer.setVisibility(View.VISIBLE);
        } else {
            this.maskLayer.setVisibility(View.GONE);
        }
    }

    int getPageCount() {
        return this.pageStack.size();
    }

    /**
     * Only the two shown caches take the width; the spare caches are not resized here.
     */
    public void updateCaches(int screenWidth) {
        this.primaryCache.setScreenWidth(screenWidth);
        this.secondaryCache.setScreenWidth(screenWidth);
    }

    public void setShadowEnabled(boolean enable) {
        if (pageContainer != null) pageContainer.setShowMask(enable);
    }

    /**
     * In night mode the root paints bgDrawable itself; in day mode its background colour is
     * cleared along with bgDrawable.
     */
    void refreshBackground() {
        if (BrowserEngine.getInstance().getLoader().isNightMode()) {
            this.bgDrawable = ResourceHelper.getDrawable(R.drawable.theme_func_content_image_bkg_normal);
        } else {
            this.contentRoot.setBackgroundColor(0);
            this.bgDrawable = null;
        }
    }

    void setScrollable(boolean scrollable) {
        pageContainer.setIntercepting(scrollable);
    }

    public void slideInImmediately() {
        setPagingEnabled(true, 0);
    }

    /**
     * Only stores the flag that applyPageStyle reads when picking night-mode bar drawables.
     */
    public void setTitleBarVisible(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * Example: snapshot plus three pages is four children, so pageIndex is 2.
     */
    void updatePageIndex() {
        this.pageIndex = (this.pageContainer.getChildCount() - 2);
    }

    /**
     * Mid-transition bar children are made unclickable by onProgress and clickable again by
     * onStep; null fields are skipped.
     */
    private void setChildrenClickable(boolean enabled) {
        setViewClickable(this.prevTitleBar, enabled);
        setViewClickable(this.prevButtons, enabled);
        setViewClickable(this.curTitleBar, enabled);
        setViewClickable(this.curButtons, enabled);
        setViewClickable(this.prevTopCover, enabled);
        setViewClickable(this.prevBottomCover, enabled);
        setViewClickable(this.curTopCover, enabled);
        setViewClickable(this.curBottomCover, enabled);
    }

    int getPageIndex() {
        return this.pageIndex;
    }

    void lockSlide() {
        this.pageContainer.resetEdgeWidthLarge();
    }

    void unlockSlide() {
        this.pageContainer.resetEdgeWidth();
    }

    public ViewGroup getContentView() {
        return this.contentRoot;
    }

    /**
     * Two children means the snapshot plus exactly one page.
     */
    public boolean isSingleChild() {
        return this.pageContainer.getChildCount() == 2;
    }

    /**
     * Takes both bars out of whichever page holds them, re-pins them to the top and bottom of the
     * root, and turns off fill mode on the top page. The mask goes back in front of the bars, and
     * the top page's style is reapplied without animation.
     */
    void restoreTopLayout() {
        if (this.titleLayer.getParent() != null) {
            ((ViewGroup) this.titleLayer.getParent()).removeView(this.titleLayer);
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(-1, toolbarHeight);
        param.addRule(10);
        this.titleLayer.setLayoutParams(param);
        this.contentRoot.addView(this.titleLayer);
        if (this.curBottomLayer.getParent() != null) {
            ((ViewGroup) this.curBottomLayer.getParent()).removeView(this.curBottomLayer);
        }
        param = new RelativeLayout.LayoutParams(-1, bottomBarHeight);
        param.addRule(12);
        this.curBottomLayer.setLayoutParams(param);
        this.contentRoot.addView(this.curBottomLayer);
        View bgLayer = this.pageContainer.getChildAt(this.pageContainer.getChildCount() - 1);
        if ((bgLayer instanceof WindowLayout.BackgroundView)) {
            ((WindowLayout.BackgroundView) bgLayer).fillMode = false;
        }
        bringMaskToFront();
        refreshCurrent();
    }

    /**
     * With a single page, both bars are moved into that page and fill mode is turned on; bars are
     * only made visible, never hidden, here. Both bars must have a parent when this runs.
     */
    protected void restoreLayers() {
        if (pageStack.size() >= 1) {

            WindowLayout.WindowStyle param = pageStack.get(pageStack.size() - 1).getTopPage();
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(-1, toolbarHeight);
            l.addRule(10);
            titleLayer.setLayoutParams(l);
            ((ViewGroup) titleLayer.getParent()).removeView(titleLayer);
            ((RelativeLayout) (RelativeLayout) pageContainer.getChildAt(pageContainer.getChildCount() - 1)).addView(titleLayer);
            if (param.showTitle) {
                titleLayer.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams backLayerParam = new RelativeLayout.LayoutParams(-1, bottomBarHeight);
            backLayerParam.addRule(12);
            curBottomLayer.setLayoutParams(backLayerParam);
            ((ViewGroup) curBottomLayer.getParent()).removeView(curBottomLayer);
            ((RelativeLayout) (RelativeLayout) pageContainer.getChildAt(pageContainer.getChildCount() - 1)).addView(curBottomLayer);
            View bgLayer = pageContainer.getChildAt(pageContainer.getChildCount() - 1);
            if ((bgLayer instanceof WindowLayout.BackgroundView)) {
                ((WindowLayout.BackgroundView) bgLayer).fillMode = true;
            }
            if (param.showBack) {
                curBottomLayer.setVisibility(View.VISIBLE);
            }
            if (bgDrawable != null) {
                setPageBackground(-1, bgDrawable);
            }
        }
    }

    public void onWindowShown() {
    }

    /**
     * True while this window's transition is running or the container is flipping.
     */
    public boolean isBusy() {
        return (this.transitioning) || (this.pageContainer.flipping);
    }

    /**
     * The set is replaced with null before iterating, so listeners run at most once and later
     * calls do nothing.
     */
    public void notifyListeners() {
        if (this.listeners != null) {
            HashSet<Listener> tmp = this.listeners;
            this.listeners = null;
            for (FunctionWindow.Listener lis : tmp) {
                lis.onClosed();
            }
        }
    }
}
