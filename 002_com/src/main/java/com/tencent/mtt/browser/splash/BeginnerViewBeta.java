/*
 * Shows a light splash: one background image on the same scaled 720x1280 canvas, plus a styled
 * enter button that is added only when showEnterBtn is called. This view takes every touch itself.
 * A press and release inside the button's bounds fade the view out and ask SplashControl to remove
 * the splash. A draw listener set from outside is notified once, just before the first draw after
 * it is set.
 */
package com.tencent.mtt.browser.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

import java.util.ArrayList;

public class BeginnerViewBeta extends QBFrameLayout implements IBeginnerView {

    /**
     * Same scaling as BeginnerView: a fixed design canvas fitted to the screen height below the
     * status bar, read once when the class loads.
     */
    private final static float DENOMINATOR_WIDTH = 720F;
    private final static float DENOMINATOR_HEIGHT = 1280F;
    private static final float SCREEN_HEIGHT = BrowserEngine.getInstance().getScreenHeight()
            - BrowserEngine.getInstance().getStatusBarHeightInternal();
    private static final float SCREEN_WIDTH = BrowserEngine.getInstance().getScreenWidth();
    private static final float SCALE_RATE = Math.min(SCREEN_WIDTH / DENOMINATOR_WIDTH,
            SCREEN_HEIGHT / DENOMINATOR_HEIGHT);
    /**
     * Latch that keeps onClick from starting the fade more than once.
     */
    private boolean mIsClickEnter;
    private boolean mIsPressEnter;
    private SplashControl mSplashControl;
    /**
     * Built in the constructor but attached only by showEnterBtn. Until it is laid out its width
     * and height are 0, so the strict bounds checks in dispatchTouchEvent cannot match it.
     */
    private StyledButton mButton;
    /**
     * One-shot listener that draw clears after notifying it.
     */
    private SplashManager.OnSplashDrawLisener mOnSplashDrawLisener;

    public BeginnerViewBeta(Context context, SplashControl mSplashControl) {
        super(context);

        this.mSplashControl = mSplashControl;

        setBackgroundColor(0xFFFFFFFF);
        setFocusable(true);

        QBImageView2 qbImageView = new QBImageView2(context);
        qbImageView.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.splash_bkg_lite));
        // The image takes the scaled canvas size and is centred along the axis with slack, as in
        // BeginnerView.
        qbImageView.setLayoutParams(new FrameLayout.LayoutParams((int) (DENOMINATOR_WIDTH * SCALE_RATE),
                (int) (DENOMINATOR_HEIGHT * SCALE_RATE)));
        // 宽高比差别较大时居中显示
        if (SCALE_RATE == SCREEN_WIDTH / DENOMINATOR_WIDTH)
            ViewAlphaHelper.setTranslationY(qbImageView, (SCREEN_HEIGHT - DENOMINATOR_HEIGHT * SCALE_RATE) / 2);
        else
            ViewAlphaHelper.setTranslationX(qbImageView, (SCREEN_WIDTH - DENOMINATOR_WIDTH * SCALE_RATE) / 2);

        addView(qbImageView);

        mButton = new StyledButton(context);
        mButton.setStyle(12);
        mButton.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.a7s));
        int width = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a2x);
        int height = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a2y);
        mButton.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        mButton.setTextSize(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.ae1));
        // The button is centred on the screen width, with its top at three quarters of the usable
        // height; for example 3 * 1848 / 4 = 1386 px with integer division.
        ViewAlphaHelper.setTranslationX(mButton, (SCREEN_WIDTH - width) / 2);
        ViewAlphaHelper.setTranslationY(mButton, 3 * (int) SCREEN_HEIGHT / 4);
    }

    /**
     * Fades to transparent over 200 ms, then removes the splash through the control if one was
     * given.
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
                        }
                    }).start();
        }
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // Clearing the list first leaves only this view and its descendants as focus candidates.
        views.clear();
        super.addFocusables(views, direction, focusableMode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The button is a direct child with no layout offset, so its translation plus its size
        // give its on-screen bounds in this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 遇到Button
                if (event.getX() > ViewAlphaHelper.getTranslationX(mButton)
                        && event.getX() < ViewAlphaHelper.getTranslationX(mButton) + mButton.getWidth()
                        && event.getY() > ViewAlphaHelper.getTranslationY(mButton)
                        && event.getY() < ViewAlphaHelper.getTranslationY(mButton) + mButton.getHeight()) {
                    mIsPressEnter = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsPressEnter && event.getX() > ViewAlphaHelper.getTranslationX(mButton)
                        && event.getX() < ViewAlphaHelper.getTranslationX(mButton) + mButton.getWidth()
                        && event.getY() > ViewAlphaHelper.getTranslationY(mButton)
                        && event.getY() < ViewAlphaHelper.getTranslationY(mButton) + mButton.getHeight()) {
                    onClick(mButton);
                }
                mIsPressEnter = false;
                break;
        }

        // Always consumes the event and never calls super, so no child sees touches and the manual
        // hit test here is the only way to press the button.
        return true;
    }

    @Override
    public void recyle() {

    }

    @Override
    public void setOnSplashDrawLisener(SplashManager.OnSplashDrawLisener lisener) {
        mOnSplashDrawLisener = lisener;
    }

    /**
     * The button is built in the constructor without a parent. Calling this a second time would
     * add a view that already has one, which Android rejects, so call it at most once.
     */
    @Override
    public void showEnterBtn() {
        addView(mButton);
    }

    /**
     * The listener is notified before the first frame is drawn and then cleared, so it fires once
     * per time it is set.
     */
    @Override
    public void draw(Canvas canvas) {
        if (mOnSplashDrawLisener != null) {
            mOnSplashDrawLisener.onSplashDraw();
            mOnSplashDrawLisener = null;
        }
        super.draw(canvas);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // D-pad centre triggers enter even when the button has not been shown yet, and the key is
        // consumed.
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
