/*
 * Stacks the pager splash under a full-screen logo image and later fades the logo away to show the
 * pager. The pager is added only when it is ready. The logo is added after it when a control is
 * given, so the logo draws on top. showEnterBtn starts a 300 ms fade after 10 ms. When the fade
 * ends, the code polls every 100 ms, for at most 3 s, for isX5Ready before removing the logo. A
 * draw listener is notified once, from dispatchDraw.
 */
package com.tencent.mtt.browser.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.ui.dialog.manager.DialogListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;

public class BeginnerViewContainer extends QBFrameLayout implements DialogListener, IBeginnerView {
    /**
     * Logo image covering the pager; created only when the constructor gets a non-null control.
     */
    QBImageView2 mAdditionalView;
    private Context mContext;
    private SplashManager.OnSplashDrawLisener mOnSplashDrawLisener;
    BeginnerView mBeginnerViewSix;

    public BeginnerViewContainer(Context ctx, SplashControl control) {
        super(ctx);
        this.mContext = ctx;
        mBeginnerViewSix = new BeginnerView(ctx, control);
        // A pager that is not ready is built but never added, so only the logo shows.
        if (mBeginnerViewSix.isStoryReady()) {
            mBeginnerViewSix.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            addView(mBeginnerViewSix);
        }

        if (control != null) {
            initAnitionalView();
        }
    }

    private void initAnitionalView() {
        mAdditionalView = new QBImageView2(mContext);
        // The bitmap from the filter is used only when the filter returns data. Otherwise the
        // image view stays empty but is still added as a full-screen layer.
        SplashManager.SplashFilterData splashFilterData = SplashManager.logoSplashFilter(BrowserEngine
                .getInstance().getScreenWidth(), BrowserEngine.getInstance().getScreenHeight(),
                ResourceHelper
                        .getBitmapById(R.drawable.splash_bkg_lite));
        if (splashFilterData != null) {
            mAdditionalView.setImageBitmap(splashFilterData.bitmap);
        }
        mAdditionalView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(mAdditionalView);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Runs before the children are drawn, then clears the listener so it fires once.
        if (mOnSplashDrawLisener != null) {
            mOnSplashDrawLisener.onSplashDraw();
            mOnSplashDrawLisener = null;
        }

        super.dispatchDraw(canvas);
    }

    @Override
    public void onDialogClosed(BaseDialog dialog) {

    }

    @Override
    public void onDialogShow(BaseDialog dialog) {
        // postStartSpeedometerAnimation has an empty body, so showing a dialog has no visible
        // effect here.
        postStartSpeedometerAnimation(50);
    }

    @Override
    public void recyle() {

    }

    public void postStartSpeedometerAnimation(int delay) {

    }

    void removeAdditionalView() {
        // Linear fade from 1 to 0 over 300 ms. setFillAfter keeps the logo transparent after the
        // fade, so it does not jump back to full opacity while the poll below waits to remove it.
        AlphaAnimation anim = new AlphaAnimation(1.f, 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(true);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Handler() binds to the looper of the thread running the animation callback, so
                // the polling and the removal run there.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    // 等待内核加载，最多3秒
                    long startTime = System.currentTimeMillis();
                    long now = startTime;

                    @Override
                    public void run() {
                        now = System.currentTimeMillis();
                        // The logo is removed as soon as the engine is ready or 3000 ms have
                        // passed, whichever comes first.
                        if (!EngineConfig.getInstance().isX5Ready() && (now - startTime) < 3000) {
                            handler.postDelayed(this, 100);
                            return;
                        }
                        removeView(mAdditionalView);
                    }
                });
            }
        });
        mAdditionalView.startAnimation(anim);
    }

    @Override
    public void setOnSplashDrawLisener(SplashManager.OnSplashDrawLisener lisener) {
        this.mOnSplashDrawLisener = lisener;
    }

    @Override
    public void showEnterBtn() {
        // The fade starts 10 ms later on this view's message queue, not inside the caller's frame.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeAdditionalView();
            }
        }, 10);
    }
}
