/*
 * Shows a two-page first-run pager drawn on a 720x1280 design canvas. The canvas is scaled evenly
 * to the screen height below the status bar and centred along the axis with slack. The enter image
 * lives on the pager's second page, and the skip image floats over the whole view near the bottom
 * right. dispatchTouchEvent tracks each press and release itself, and a press and release on the
 * same target call onClick. onClick fades the view out once, removes the splash, and then shows
 * the uninstall reminder for skip or opens a URL for enter. A missing button drawable stops
 * construction early and marks the story as not ready, which BeginnerViewContainer checks before
 * adding this view.
 */
package com.tencent.mtt.browser.splash;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.reminder.UninstallReminder;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerContainer;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;

import java.util.ArrayList;

public class BeginnerView extends QBFrameLayout {
    /**
     * Design canvas size; every position and size below is scaled from it by SCALE_RATE.
     */
    private final static float DENOMINATOR_WIDTH = 720F;
    private final static float DENOMINATOR_HEIGHT = 1280F;
    /**
     * Static, so the screen size is read once when the class loads and later size changes are not
     * picked up.
     */
    private static final float SCREEN_HEIGHT = BrowserEngine.getInstance().getScreenHeight()
            - BrowserEngine.getInstance().getStatusBarHeightInternal();
    private static final float SCREEN_WIDTH = BrowserEngine.getInstance().getScreenWidth();
    /**
     * Picks the smaller ratio so the canvas fits both ways. For example, a 1080x1920 screen with a
     * 72 px status bar gives ratios of 1.5 and 1848/1280 = 1.44375, so the canvas is 1039.5x1848
     * px.
     */
    private static final float SCALE_RATE = Math.min(SCREEN_WIDTH / DENOMINATOR_WIDTH,
            SCREEN_HEIGHT / DENOMINATOR_HEIGHT);
    private SplashControl mSplashControl;
    private QBImageView2 mButton;
    /**
     * Extra touch margin of 20 design px around the skip image, for example (int)(20 * 1.44375) =
     * 28 px.
     */
    private int mSkipExtraArea;
    /**
     * Latch set by the first onClick, so later clicks or key presses cannot start a second fade.
     */
    private boolean mIsClickEnter;
    /**
     * Both press flags are set on ACTION_DOWN only when the press lands inside the target, and
     * both are cleared after every ACTION_UP.
     */
    private boolean mIsPressEnter;
    private boolean mIsPressSkip;
    /**
     * Set to false when a button drawable is missing; the constructor then returns early.
     */
    private boolean mIsStoryReady = true;
    private QBImageView2 mSkip;

    public BeginnerView(Context context, SplashControl mSplashControl) {
        super(context);

        this.mSplashControl = mSplashControl;

        setBackgroundColor(0xFFEDEADF);
        setFocusable(true);
        // Truncated to whole pixels once, here.
        mSkipExtraArea = (int) (20 * SCALE_RATE);

        // 图
        PagerContainer container = new PagerContainer(context);
        container.setIndicatorVisible(true);
        container.setIndicatorBackground(ResourceHelper
                .getDrawable(R.drawable.splash_indicator_selected));
        container.setIndicatorDrawable(ResourceHelper
                .getDrawable(R.drawable.splash_indicator_normal));
        container.setIndicatorSize(ResourceHelper
                .getDimensionPixelOffset(com.android.browserirob.R.dimen.u3));

        QBImageView2 qbImageView = new QBImageView2(context);
        qbImageView.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.splash_1));
        QBFrameLayout lastFrame = new QBFrameLayout(context);
        QBImageView2 second = new QBImageView2(context);
        second.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.splash_2));
        lastFrame.addView(second);

        container.appendPage(qbImageView);
        container.appendPage(lastFrame);

        // The pager gets the scaled canvas size, not the screen size, so it keeps the 720:1280
        // shape.
        container.setLayoutParams(new FrameLayout.LayoutParams((int) (DENOMINATOR_WIDTH * SCALE_RATE),
                (int) (DENOMINATOR_HEIGHT * SCALE_RATE)));

        // 宽高比差别较大时居中显示
        if (SCALE_RATE == SCREEN_WIDTH / DENOMINATOR_WIDTH)
            ViewAlphaHelper.setTranslationY(container, (SCREEN_HEIGHT - DENOMINATOR_HEIGHT * SCALE_RATE) / 2);
        else
            ViewAlphaHelper.setTranslationX(container, (SCREEN_WIDTH - DENOMINATOR_WIDTH * SCALE_RATE) / 2);
        addView(container);

        // Button
        mButton = new QBImageView2(context);
        Drawable enterDrawable = ResourceHelper.getDrawable(R.drawable.splash_button);
        // Returning here leaves mIsStoryReady false and the skip image unbuilt.
        if (enterDrawable == null) {
            mIsStoryReady = false;
            return;
        }
        mButton.setBackgroundDrawable(enterDrawable);
        mButton.setLayoutParams(new FrameLayout.LayoutParams(enterDrawable.getIntrinsicWidth(),
                enterDrawable.getIntrinsicHeight()));
        // These translations are in lastFrame's coordinates inside the pager. The button is
        // centred on the canvas width, with its bottom offset1 px above the canvas bottom. Because
        // of this, isOnButton tests global rectangles and not these values.
        ViewAlphaHelper.setTranslationX(mButton, (DENOMINATOR_WIDTH * SCALE_RATE - enterDrawable
                .getIntrinsicWidth()) / 2);
        int offset1 = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.u1);
        ViewAlphaHelper.setTranslationY(mButton, DENOMINATOR_HEIGHT * SCALE_RATE - offset1
                - enterDrawable.getIntrinsicHeight());

        lastFrame.addView(mButton);

        // Skip
        mSkip = new QBImageView2(context);
        Drawable skipDrawable = ResourceHelper.getDrawable(R.drawable.splash_skip);
        if (skipDrawable == null) {
            mIsStoryReady = false;
            return;
        }
        mSkip.setBackgroundDrawable(skipDrawable);
        mSkip.setLayoutParams(new FrameLayout.LayoutParams(skipDrawable.getIntrinsicWidth(), skipDrawable
                .getIntrinsicHeight()));
        // The skip image is a direct child of this view with no layout offset, so its translation
        // is its on-screen position in this view. Its right edge sits 46 design px from the
        // screen's right side, and its bottom sits u2 above the usable height.
        ViewAlphaHelper.setTranslationX(mSkip, SCREEN_WIDTH - (int) (46 * SCALE_RATE)
                - skipDrawable.getIntrinsicWidth());
        int offset = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.u2);
        ViewAlphaHelper.setTranslationY(mSkip, SCREEN_HEIGHT - offset - skipDrawable.getIntrinsicHeight());
        // Added to this view rather than to the pager, so the skip image stays visible on both
        // pages.
        addView(mSkip);

    }

    /**
     * The follow-up action runs only after the 200 ms fade ends, and the view passed in decides
     * which action it is.
     */
    private void onClick(final View view) {
        if (!mIsClickEnter) {
            mIsClickEnter = true;
            ViewPropertyAnimatorWrapper.animate(this).alpha(0f).setDuration(200).setStartDelay(0)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (mSplashControl != null) {
                                mSplashControl.removeSplash();
                            }

                            if (view == mSkip) {
                                UninstallReminder.showReminder();
                            }

                            if (view == mButton) {
                                HomePageBase homepage = BrowserEngine.getInstance().getBrowserWindowManager()
                                        .getTabContainer().getHomePage();
                                if (homepage != null) {
                                    // The home page is only checked for presence; the URL itself
                                    // is opened through the engine.
                                    BrowserEngine.getInstance().openUrl("qb://ext/novel/shelf?ch=001307", (byte) 5, 33);
                                }
                            }
                        }
                    }).start();
        }
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // Clearing the list first leaves only this view and its descendants as focus candidates,
        // so focus cannot move to views collected before it.
        views.clear();
        super.addFocusables(views, direction, focusableMode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only watches events: each event is still passed to super, so the pager keeps receiving
        // swipes.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 遇到Button
            if (isOnButton(event)) {
                mIsPressEnter = true;
            }
            // 遇到Skip
            if (event.getX() > ViewAlphaHelper.getTranslationX(mSkip) - mSkipExtraArea
                    && event.getX() < ViewAlphaHelper.getTranslationX(mSkip) + mSkip.getWidth() + mSkipExtraArea
                    && event.getY() > ViewAlphaHelper.getTranslationY(mSkip) - mSkipExtraArea
                    && event.getY() < ViewAlphaHelper.getTranslationY(mSkip) + mSkip.getHeight() + mSkipExtraArea) {
                mIsPressSkip = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            // A click needs both the press and the release on the target, so a swipe that starts
            // on the button and ends elsewhere does not count.
            if (mIsPressEnter && isOnButton(event)) {
                onClick(mButton);
            }
            if (mIsPressSkip && event.getX() > ViewAlphaHelper.getTranslationX(mSkip) - mSkipExtraArea
                    && event.getX() < ViewAlphaHelper.getTranslationX(mSkip) + mSkip.getWidth() + mSkipExtraArea
                    && event.getY() > ViewAlphaHelper.getTranslationY(mSkip) - mSkipExtraArea
                    && event.getY() < ViewAlphaHelper.getTranslationY(mSkip) + mSkip.getHeight() + mSkipExtraArea) {
                onClick(mSkip);
            }
            mIsPressEnter = false;
            mIsPressSkip = false;
            break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * The enter button sits inside the pager's last page and the centred canvas, so it is hit
     * only where it shows on screen: not while another page is in, and shifted by the centring
     * offset.
     */
    private boolean isOnButton(MotionEvent event) {
        Rect shown = new Rect();
        Point origin = new Point();
        // The first call also returns this view's global offset. Adding that offset turns the
        // event's local coordinates into global ones, for example (100, 1700) with an origin of
        // (0, 72) is tested as (100, 1772) against the button's visible global rectangle.
        return getGlobalVisibleRect(shown, origin) && mButton.getGlobalVisibleRect(shown)
                && shown.contains((int) event.getX() + origin.x, (int) event.getY() + origin.y);
    }

    /**
     * Read by BeginnerViewContainer to decide whether to add this view.
     */
    public boolean isStoryReady() {
        return mIsStoryReady;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // D-pad centre always acts as enter, whichever page is showing, and the key is consumed;
        // other keys go to the default handling.
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
            onClick(mButton);
            break;
        default:
        	result = super.onKeyUp(keyCode, event);
            break;
        }
        return result;
    }

}
