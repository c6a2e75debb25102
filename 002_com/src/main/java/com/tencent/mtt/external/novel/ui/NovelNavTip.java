/*
 * Shows a full-screen overlay tip, added straight to the window manager, that pairs a text bubble
 * with a finger image animated up and down as a gesture hint. show() attaches the view and posts
 * ANIMATECONTENTUP after one second. The end of each animation posts the next step through a
 * main-looper handler, running up, down, back and then hide. Any key or touch sets userInteracted
 * and posts HIDE, and the down and back steps check that flag, so an interrupted sequence ends by
 * hiding instead of animating. isShowing reflects whether show() or hide() ran last.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class NovelNavTip extends QBFrameLayout {
    /**
     * Holds the most recently started finger animation; each step overwrites it.
     */
    ViewPropertyAnimatorWrapper animator;
    private Context context;
    float downX = 0.0f;
    float downY = 0.0f;
    /**
     * Set by any key or touch and never reset in this class, so once true every later down or back
     * step hides the tip instead of animating.
     */
    boolean userInteracted = false;
    private SkinLinearLayout tipContainer;
    private QBImageView2 arrowImage;
    private ThemeTextView tipText;
    private QBImageView2 fingerImage;

    /**
     * True from show() until hide(), and set even when attaching the window threw.
     */
    boolean isShowing = false;
    private int marginLeft = ResourceHelper.getDimensionPixelSize(R.dimen.aiz);
    private int marginTop = ResourceHelper.getDimensionPixelSize(R.dimen.aj0);
    private int tipWidth = ResourceHelper.getDimensionPixelSize(R.dimen.aj2);
    private int tipHeight = ResourceHelper.getDimensionPixelSize(R.dimen.aj3);
    /**
     * Vertical travel unit for the finger: up one unit, then down to two units below rest, then
     * back to zero.
     */
    private int slideDistance = ResourceHelper.getDimensionPixelSize(R.dimen.aj1);
    /**
     * Message codes for the handler, each driving one step of the show sequence.
     */
    private static final int ANIMATECONTENTUP = 0x0101;
    private static final int ANIMATECONTENTDOWN = 0x0201;
    private static final int ANIMATECONTENTBACK = 0x0301;
    private static final int HIDE = 0x0401;
    private int extraHeight = ResourceHelper.getDimensionPixelSize(R.dimen.aj4);
    /**
     * Bound to the main looper so the delayed steps and the window removal run on the UI thread,
     * whichever thread posts the messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ANIMATECONTENTUP:
                    animateFingerUp();
                    break;
                case ANIMATECONTENTDOWN:
                    animateFingerDown();
                    break;
                case ANIMATECONTENTBACK:
                    animateFingerBack();
                    break;
                case HIDE:
                    hide();
                    break;
                default:
                    break;
            }
        }
    };

    public NovelNavTip(Context context) {
        super(context);
        this.context = context;
        ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.novel_nav_content_tips_arrow_fg_normal);
        // Inner frame of fixed size tipWidth by tipHeight, centred in this full-screen view by
        // framelayoutlp; it holds both the bubble and the finger.
        QBFrameLayout tipcontainer = new QBFrameLayout(getContext());
        FrameLayout.LayoutParams framelayoutlp = new FrameLayout.LayoutParams(tipWidth, tipHeight);
        framelayoutlp.gravity = Gravity.CENTER;
        //tip文本和背景
        tipContainer = new SkinLinearLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipContainer.setLayoutParams(lp);
        tipContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The bubble background spans the inner frame's width, and the arrow and text sit left to
        // right inside it.
        tipContainer.setNormalImages("novel_nav_content_tips_bg_normal",
                ViewBackgroundHelper.NONE);
        tipcontainer.addView(tipContainer, lp);
        arrowImage = new QBImageView2(getContext());
        arrowImage.setImageNormalIds("novel_nav_content_tips_arrow_fg_normal");
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowImage.setLayoutParams(llp);
        //tip文本
        tipText = new ThemeTextView(getContext());
        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLP.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        // Puts the text this far to the right of the arrow, centred vertically in the bubble.
        textLP.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.aj6);
        tipText.setLayoutParams(textLP);
        tipText.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
        tipText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a5));
        tipText.setText(ResourceHelper.getStringById(R.string.as2));
        tipContainer.addView(arrowImage);
        tipContainer.addView(tipText);

        fingerImage = new QBImageView2(getContext());
        // The finger image is animated vertically by slideDistance
        FrameLayout.LayoutParams framelp = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, tipHeight + extraHeight);
        // The finger rests at fixed offsets inside the inner frame and is taller than the bubble
        // by extraHeight; translationY later moves it from this resting place.
        framelp.topMargin = marginTop;
        framelp.leftMargin = marginLeft;
        fingerImage.setLayoutParams(framelp);
        fingerImage.setImageNormalIds("novel_nav_content_tips_finger_fg_normal");
        tipcontainer.addView(fingerImage);
        // Only the inner frame is a direct child, while this view fills the window and so receives
        // touches anywhere in it.
        addView(tipcontainer, framelayoutlp);
    }

    public void animateFingerUp() {
        // First step: rise by slideDistance over 1000 ms, then post ANIMATECONTENTDOWN 10 ms after
        // it ends; unlike the later steps it does not check userInteracted.
        animator = ViewPropertyAnimatorWrapper.animate(fingerImage).translationY(-slideDistance).setDuration(1000).setListener(new PropertyAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(PropertyAnimator propertyAnimator) {

            }

            @Override
            public void onAnimationCancel(PropertyAnimator propertyAnimator) {

            }

            @Override
            public void onAnimationEnd(PropertyAnimator propertyAnimator) {
                handler.sendEmptyMessageDelayed(ANIMATECONTENTDOWN, 10);
            }

            @Override
            public void onAnimationRepeat(PropertyAnimator propertyAnimator) {

            }
        });
        animator.start();
    }

    /**
     * Second step, or an immediate hide after user input: moves from -slideDistance to twice
     * slideDistance over 2000 ms, e.g. with 20 px from -20 to 40, a 60 px travel, and then posts
     * ANIMATECONTENTBACK.
     */
    public void animateFingerDown() {
        if (userInteracted) {
            hide();
        } else {
            animator = ViewPropertyAnimatorWrapper.animate(fingerImage).translationY(slideDistance * 2).setDuration(2000).setListener(new PropertyAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(PropertyAnimator propertyAnimator) {

                }

                @Override
                public void onAnimationCancel(PropertyAnimator propertyAnimator) {

                }

                @Override
                public void onAnimationEnd(PropertyAnimator propertyAnimator) {
                    handler.sendEmptyMessageDelayed(ANIMATECONTENTBACK, 10);
                }

                @Override
                public void onAnimationRepeat(PropertyAnimator propertyAnimator) {

                }
            });
            animator.start();
        }
    }

    /**
     * Last step, or an immediate hide after user input: returns the finger to translationY 0 over
     * 1000 ms, then posts HIDE.
     */
    public void animateFingerBack() {
        if (userInteracted) {
            hide();
        } else {
            animator = ViewPropertyAnimatorWrapper.animate(fingerImage).translationY(0).setDuration(1000).setListener(new PropertyAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(PropertyAnimator propertyAnimator) {

                }

                @Override
                public void onAnimationCancel(PropertyAnimator propertyAnimator) {

                }

                @Override
                public void onAnimationEnd(PropertyAnimator propertyAnimator) {
                    handler.sendEmptyMessageDelayed(HIDE, 10);
                }

                @Override
                public void onAnimationRepeat(PropertyAnimator propertyAnimator) {

                }
            });
            animator.start();
        }
    }

    /**
     * Attaches this view as a full-screen translucent application window, or only updates its
     * layout if it already has a parent, since adding an attached view a second time would fail.
     */
    public void show() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        // The hardware acceleration flag only exists from API 11, so older devices leave it off.
        if (DeviceUtils2.getSdkVersion() >= 11) {
            params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Any failure from the window manager is swallowed, and the animation is still scheduled
        // and isShowing set.
        try {
            ViewParent parent = this.getParent();
            if (parent != null) {
                windowManager.updateViewLayout(this, params);
            } else {
                windowManager.addView(this, params);
            }
        } catch (Exception e) {

        }
        // The finger waits one second before its first move.
        handler.sendEmptyMessageDelayed(ANIMATECONTENTUP, 1000);
        isShowing = true;
    }

    /**
     * Any key marks the user as having interacted and queues HIDE, while the event still goes on
     * to normal dispatch; several events queue several HIDE messages.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        this.userInteracted = true;
        handler.sendEmptyMessageDelayed(HIDE, 10);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // As with keys, a touch anywhere in the overlay ends the tip 10 ms later, and the touch
        // itself is still dispatched.
        this.userInteracted = true;
        handler.sendEmptyMessageDelayed(HIDE, 10);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Guarded by getParent() so that calling it on a view that was never attached only clears
     * isShowing.
     */
    public void hide() {
        ViewParent parent = getParent();
        if (parent != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(this);
        }
        isShowing = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down events that reach this view also mark interaction and queue HIDE.
        this.userInteracted = true;
        handler.sendEmptyMessageDelayed(HIDE, 10);
        return super.onKeyDown(keyCode, event);
    }

}
