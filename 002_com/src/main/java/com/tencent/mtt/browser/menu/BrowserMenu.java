/*
 * Single popup menu that builds a BrowserMenuView and adds it to the engine's overlay popup on
 * first show, then animates it in and out. Below API 11 it also adds a background ImageView that
 * catches taps. show hides the find dialog and keyboard, holds the address bar with a flag, lays
 * the view out, then fades and scales it from 0.4 up to full size; hide reverses the scale and
 * releases the flag. The static flags mIsShowing and mIsInAnimation gate repeated calls, and a
 * rotation flag makes the next show recompute layout params. Background alpha and item alpha
 * change together through setBgAlpha.
 */
package com.tencent.mtt.browser.menu;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.find.FindDialog;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.OverlayManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;

public class BrowserMenu
{
    private static BrowserMenu mInstance = null;

    public static final int ALPHA_ANIM_DURATION_DOWN = 200;
    public static final int TRANSLATE_ANIM_DURATION_DOWN = 200;

    public static final int ALPHA_ANIM_DURATION_UP = 200;
    public static final int TRANSLATE_ANIM_DURATION_UP = 200;

    /**
     * Created lazily on the first call using FunctionWindowManager's main activity, so that
     * activity must exist by then; every later call returns the same instance.
     */
    public static BrowserMenu getInstance()
    {
        if (mInstance == null)
            mInstance = new BrowserMenu(FunctionWindowManager.getInstance().getMainActivity());

        return mInstance;
    }

    /**
     * While true, show returns early and an animated hide returns without doing anything.
     * lockAnimation sets it for 250 ms (200 + 50).
     */
    static boolean mIsInAnimation = false;

    public static boolean getIsAnimation()
    {
        return mIsInAnimation;
    }

    public static final int BROWSER_SHOW = 0;
    public static final int BROWSER_HIDE = 1;

    //Constant Values
    public static final int ITEM_MAX_SIZE = 8;
    public static final int SHORTCUT_COUNT = 6;

    protected ImageView mBgView;
    protected BrowserMenuView mContentView;
    private OverlayManager floatViewManager;

    /**
     * Read from the settings once, when the class loads. When it is false, each show's start
     * action returns the menu to its first page.
     */
    public static boolean isFirstShow = BrowserEngine.getInstance().getSettings().isMenuFirstShow();

    public static final int iNumberPerLine = 4;
    public static final int iPadNumberPerLine = 3;
    private static final String TAG = "BrowserMenu";

    public static boolean hasInstance()
    {
        return mInstance != null;
    }

    private BrowserMenu(Context context)
    {
        init(context);
    }

    private boolean mFirst = true;
    private boolean mScreenRotated;
    private boolean mHasChangedNightMode = false;

    private InputMethodManager manager;
    private boolean mHardMenuKeyPressed = false;

    /**
     * mFirst makes the views get added to the popup only once. After screenRotated the existing
     * views only get their params replaced. On any other show, only the background alpha may be
     * reset.
     */
    private void addBrowserMenuRootView()
    {
        if (mContentView != null)
        {
            if (mFirst)
            {
                mContentView.buildItems();
                if(isNineOldAndroid)
                    floatViewManager.addToPopup(mBgView, getBgLayoutParams());

                floatViewManager.addToPopup(mContentView, getContentViewParams());

                floatViewManager.updatePopupLayout();

                // getContentViewParams has just set mMenuWidth and mMenuHeight, which
                // setInitialTranslation uses as the starting offsets, so this call must follow it.
                setInitialTranslation(true);
                mFirst = false;
            } else if (mScreenRotated)
            {
                // Cleared first, so only the first show after a rotation reapplies the params.
                // Those params depend on isLandscape for their gravity.
                mScreenRotated = false;

                floatViewManager.updatePopupView(mContentView, getContentViewParams());

                if(isNineOldAndroid)
                    floatViewManager.updatePopupView(mBgView, getBgLayoutParams());

                floatViewManager.updatePopupLayout();

                setInitialTranslation(true);
            } else
            {
                setInitialTranslation(false);
            }

            BrowserEngine.getInstance().getKeyEventHelper().setPopupVisibility(4);
        }
    }

    /**
     * Both are written by getContentViewParams and read by setInitialTranslation as the offsets
     * the menu starts from.
     */
    public int mMenuWidth = 0;
    public int mMenuHeight = 0;

    private FrameLayout.LayoutParams getBgLayoutParams()
    {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);

        params.gravity = Gravity.LEFT | Gravity.TOP;

        return params;
    }

    private FrameLayout.LayoutParams getContentViewParams()
    {
        if (mContentView == null)
            return null;

        // Width is the item padding plus the horizontal background padding; for example 300 + 12 +
        // 12 gives 324.
        mMenuWidth = mContentView.itemPadding + mContentView.backgroundPadding.left + mContentView.backgroundPadding.right;
        mMenuHeight = getPadMenuHeight();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mMenuWidth, mMenuHeight);
        params.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6i);

        // The anchor corner matches the offsets in setInitialTranslation: top-right in landscape,
        // bottom-right in portrait.
        if (BrowserEngine.getInstance().isLandscape())
            params.gravity = Gravity.RIGHT | Gravity.TOP;
        else
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        return params;
    }

    private void enableLayers(boolean enable)
    {
    }

    private int getPadMenuHeight()
    {
        // Example: itemHeight 100 with 8 items and 10 + 10 padding gives 820. With a screen of 800
        // and extra height 100, the limit is 700, so the height becomes 4 × 100 = 400, with no
        // padding added.
        int contentHeight = mContentView.itemHeight * mContentView.itemIds.size()
                + mContentView.backgroundPadding.top
                + mContentView.backgroundPadding.bottom;

        final AddressBarController controller = AddressBarController.getInstance();
        int iExtHeight = controller.getExtraHeight();

        // too tall for the screen: limit to four rows
        if (contentHeight > BrowserEngine.getInstance().getScreenHeight() - iExtHeight)
            contentHeight = mContentView.itemHeight * 4;

        return contentHeight;
    }

    /**
     * Set during field initialization, which runs before the constructor body calls init, so init
     * can read it. mBgView exists only when this is true, and every use of it is guarded by this
     * flag.
     */
    private boolean isNineOldAndroid = Build.VERSION.SDK_INT < 11;

    private void init(Context context)
    {
        mContentView = new BrowserMenuView(context);


        mContentView.setFocusableInTouchMode(false);
        mContentView.setFocusable(false);

        if(isNineOldAndroid)
        {
            mBgView = new ImageView(context);
            // A tap on the background while the menu is showing is passed to the engine as
            // setMenuVisible(true).
            mBgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isShowing())
                    {
                        BrowserEngine.getInstance().setMenuVisible(true);
                    }
                }
            });
        }

        // Fetched once. It is the same helper that show and hide later reach through
        // getKeyEventHelper to set popup visibility.
        floatViewManager = BrowserEngine.getInstance().getKeyEventHelper();


        manager = (InputMethodManager) FunctionWindowManager
                .getInstance()
                .getMainActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Only compared in setInitialTranslation: when the background alpha is exactly this value,
     * even a show without a reset restarts it at 0.
     */
    private static final int BG_MAX_ALPHA = 102;

    /**
     * Static, so isShowing can be read without an instance.
     */
    private static boolean mIsShowing = false;


    public static boolean isShowing()
    {
        return mIsShowing;
    }

    private void lockAnimation()
    {
        mIsInAnimation = true;
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mIsInAnimation = false;
            }
        }, ALPHA_ANIM_DURATION_DOWN + 50);
    }


    public boolean isHardMenuKeyPressed()
    {
        return mHardMenuKeyPressed;
    }

    public void setHardMenuKeyState(boolean pressed)
    {
        mHardMenuKeyPressed = pressed;
    }

    /**
     * With reset true, the content starts invisible at scale 0.4, pushed right by mMenuWidth and,
     * in portrait only, down by mMenuHeight.
     */
    private void setInitialTranslation(boolean reset)
    {
        if (reset)
        {
            ViewAlphaHelper.setAlpha(mContentView, 0.0f);
            ViewAlphaHelper.setScaleX(mContentView, 0.4f);
            ViewAlphaHelper.setScaleY(mContentView, 0.4f);

            if (BrowserEngine.getInstance().isLandscape())
            {
                ViewAlphaHelper.setTranslationX(mContentView, mMenuWidth);
                ViewAlphaHelper.setTranslationY(mContentView, 0);
            } else
            {
                ViewAlphaHelper.setTranslationX(mContentView, mMenuWidth);
                ViewAlphaHelper.setTranslationY(mContentView, mMenuHeight);
            }
        }

        if (reset || bgAlpha == BG_MAX_ALPHA)
        {
            setBgAlpha(0);
        }
    }

    private int bgAlpha = 0;
    private int mTabAlpha = 0;

    /**
     * The change in background alpha is multiplied by 5 and added, then clamped to 0..255.
     * Example: 0 → 20 adds 100 (giving 100), 20 → 60 adds 200 (300, clamped to 255), and 60 → 0
     * subtracts 300 (-45, clamped to 0).
     */
    private void setTabAlpha(int alpha)
    {
        mTabAlpha += alpha * 5;
        if (mTabAlpha < 0)
            mTabAlpha = 0;
        if (mTabAlpha > 255)
            mTabAlpha = 255;

        mContentView.setContentAlpha(mTabAlpha);
    }


    public static void setIsShowing(boolean isShow)
    {
        BrowserMenu.mIsShowing = isShow;
    }

    public void setBgAlpha(int alpha)
    {
        if(isNineOldAndroid)
        {
            // can you set alpha in sdk < 11?
            mBgView.setAlpha(alpha);
        }
        else {
            floatViewManager.setBackgroundAlpha(alpha);
        }

        // The difference must be taken before bgAlpha is overwritten, otherwise setTabAlpha would
        // always receive 0.
        setTabAlpha(alpha - bgAlpha);
        bgAlpha = alpha;
    }

    public int getBgAlpha()
    {
        return bgAlpha;
    }

    public void setContentViewTouchEnable(boolean enable)
    {
        mContentView.setEnabled(enable);
    }

    public BrowserMenuView getContentView()
    {
        return mContentView;
    }

    /**
     * Always returns the 3-per-line constant, never iNumberPerLine.
     */
    public int getNumPerLine()
    {
        return iPadNumberPerLine;
    }

    public boolean hasChangedNightMode()
    {
        return mHasChangedNightMode;
    }

    public void resetChangedNightMode()
    {
        mHasChangedNightMode = false;
    }

    public void resetPageIndex()
    {
        mContentView.resetToFirstPage();
    }

    public void screenRotated()
    {
        mScreenRotated = true;
    }

    public void show()
    {
        // The tab flag is set and the find dialog hidden even when a running animation makes show
        // return early.
        BrowserEngine.getInstance().getTabManager().getCurrentTab().setMenuShowing(true);
        FindDialog l_find_dialog = FindDialog.getInstance();
        if (l_find_dialog != null)
            l_find_dialog.hide();

        if (mIsInAnimation)
            return;

        if (mContentView != null)
        {
            final AddressBarController addressBarController = AddressBarController.getInstance();
            // This flag value is released with releaseFlags(256) in hide.
            addressBarController.showAddressBarFor(256);

            // hide ime
            try
            {
                long sta = System.currentTimeMillis();
                // Any exception from hiding the keyboard is ignored, so the menu still opens.
                manager.hideSoftInputFromWindow(
                        BrowserEngine.getInstance().getTabManager().getCurrentTab().getWindowToken(),
                        0);
            } catch (Exception e)
            {

            }

            // Marked as showing before layout and animation, so isShowing is already true while
            // the menu animates in.
            setIsShowing(true);
            addBrowserMenuRootView();
            ViewPropertyAnimatorWrapper.animate(mContentView)
                    .setDuration(ALPHA_ANIM_DURATION_UP)
                    .setInterpolator(new DecelerateExpoInterpolator())
                    .withStartAction(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // The start action makes the popup visible, resets the page when
                            // isFirstShow is false, and refreshes item states from the current
                            // page. The end action re-enables touch and tells the view the show
                            // has finished.
                            BrowserEngine.getInstance().getKeyEventHelper().setPopupVisibility(0);

                            if (!isFirstShow)
                                resetPageIndex();

                            updateStatus();

                            enableLayers(true);
                        }
                    })
                    .withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mContentView.setEnabled(true);
                            mContentView.onShowAnimationEnd();

                            enableLayers(false);

                        }
                    });

            // Animates alpha up to 1 and scale up to 1.
            ViewPropertyAnimatorWrapper.animate(mContentView)
                    .alpha(1.0f)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .start();


            BrowserEngine.getInstance().notifyMenuVisibility(true);
        }
    }

    public void hide(boolean animate)
    {
        // A hide without animation goes ahead even when the menu is not showing or is
        // mid-animation; only an animated hide returns in those cases.
        if (!mIsShowing || mIsInAnimation)
        {
            if (animate)
                return;
        }

        if (mContentView != null)
        {

            // Cleared before the fade starts, so isShowing already reports hidden during the hide
            // animation.
            setIsShowing(false);

            if (animate)
            {
                enableLayers(true);

                ViewPropertyAnimatorWrapper.animate(mContentView)
                        .setDuration(ALPHA_ANIM_DURATION_DOWN)
                        .setInterpolator(new DecelerateExpoInterpolator())
                        .withEndAction(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Posting to the view moves the popup visibility change to a later
                                // message on the UI thread, after the animator's end callback has
                                // returned.
                                mContentView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        BrowserEngine.getInstance().getKeyEventHelper().setPopupVisibility(8);
                                        enableLayers(false);
                                    }
                                });

                            }
                        })
                        .withStartAction(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                            }
                        });

                ViewPropertyAnimatorWrapper.animate(mContentView)
                        .alpha(0.0f)
                        .scaleX(0.4f)
                        .scaleY(0.4f)
                        .start();
            } else
            {
                // Because bgAlpha is zeroed first, the setBgAlpha(0) inside setInitialTranslation
                // passes a difference of 0 to setTabAlpha, so the item alpha keeps its current
                // value.
                bgAlpha = 0;
                setInitialTranslation(true);
                BrowserEngine.getInstance().getKeyEventHelper().setPopupVisibility(8);
            }

            BrowserEngine.getInstance().notifyMenuVisibility(false);

            final AddressBarController addressBarController = AddressBarController.getInstance();
            //cancle the flag

            addressBarController.releaseFlags(256);
        }
    }

    public void updateStatus(BrowserPage page)
    {
        mContentView.updateItemStates(page);
        // postInvalidate can be called from any thread; it schedules a redraw after the item
        // states change.
        mContentView.postInvalidate();
    }

    private void updateStatus()
    {
        updateStatus(BrowserEngine.getInstance().getCurrentPage());
    }
}
