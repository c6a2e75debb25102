/*
 * Builds and draws a view's skinnable background. Keys, color names or resource ids become
 * drawables through ResourceFacade, and these are combined into a FadingStateDrawable set on the
 * view for the pressed, selected, disabled and default states. refresh() drops the resolved
 * drawables, resolves the normal one at once, and resolves the pressed and disabled ones only when
 * the view needs them or the SDK is below 16. On newer SDKs updatePressed and updateDisabled
 * resolve the rest lazily. draw paints overlays, a focus highlight, a badge, a bottom line and a
 * fading flash on the canvas it receives, while drawUnder and drawOver pass the canvas to the
 * decorator.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import com.tencent.mtt.uifw2.base.res.ResourceFacade;
import com.tencent.mtt.uifw2.base.ui.animation.AnimationListenerAdapter;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.ValueAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.VisibilityAnimation;
import com.tencent.mtt.uifw2.base.ui.draw.DeviceInfo;

public class ViewBackgroundHelper {
    /**
     * Sentinel meaning "not set" for the key and color-name fields below; they start as NONE and
     * the resolve methods skip fields that still hold it.
     */
    public static String NONE = "NONE";
    public NightMask decorator;
    public boolean animationEnabled = false;
    public boolean skipDraw = false;
    public int orientation;
    /**
     * State specs for the FadingStateDrawable; a negative attribute means that state must be
     * absent, so STATE_DISABLED matches any set without state_enabled, and EMPTY_STATE matches
     * every set.
     */
    public static int[] EMPTY_STATE = new int[]{};
    public static int[] STATE_PRESSED_ENABLED = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static int[] STATE_DISABLED = new int[]{-android.R.attr.state_enabled};
    public static int[] STATE_SELECTED_ENABLED = new int[]{android.R.attr.state_selected, android.R.attr.state_enabled};
    protected View view;
    private String normalBgKey = NONE;
    private int normalBgResId = 0;
    private String normalBgColor = NONE;
    private String pressedBgKey = NONE;
    private int pressedBgResId = 0;
    private String pressedBgColor = NONE;
    private String overlayBgKey = NONE;
    private String overlayBgColor = NONE;
    /**
     * Integer.MAX_VALUE marks "no overlay color"; draw only fills with overlayColor when it
     * differs.
     */
    private int overlayColor = Integer.MAX_VALUE;
    private String disabledBgKey = NONE;
    private int alpha = 255;
    private String bottomBgKey = NONE;
    private String bottomBgColor = NONE;
    private int bottomColor = 0;
    /**
     * Height in pixels of the strip that draw paints just above the bottom padding.
     */
    private int bottomLineHeight = 1;
    private Paint paint = new Paint();
    /**
     * Integer.MAX_VALUE means no color filter; any other value tints the state drawable with
     * SRC_ATOP.
     */
    protected int colorFilter = Integer.MAX_VALUE;
    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    private Drawable disabledDrawable;
    private Drawable bottomDrawable;
    private StateListDrawable stateDrawable;
    private String[] normalGradientColors;
    private String[] pressedGradientColors;
    private Animation pendingAnimation;
    private boolean exitFade;
    private BadgeDrawer overlay;
    /**
     * Color painted over the view while flashing; its top byte is overwritten with the animator's
     * current alpha.
     */
    private int flashColor = -1;
    private Drawable overlayDrawable;
    private Drawable focusDrawable;
    /**
     * Set by startFlash so that the next draw call starts the animator, then cleared.
     */
    private boolean animating;
    private boolean flashing = false;
    private ValueAnimator animator;

    /**
     * Set once resolvePressed has run, so repeated updatePressed calls skip the resource lookups
     * until refresh clears it.
     */
    private boolean pressedResolved = false;

    private boolean disabledResolved = false;

    /**
     * When false, applyBackground no longer reuses the pressed drawable for the selected state.
     */
    private boolean selectedStateEnabled = true;
    private ValueAnimator.AnimatorUpdateListener animationStartListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // 动画值作为闪烁颜色的alpha
            int color = (int) animation.getAnimatedValue();
            // Example: a value of 128 with flashColor 0xFFFF0000 gives 0x80FF0000; as the value
            // falls from 255 to 0, the flash fades to transparent and keeps its RGB.
            flashColor = color << 24 | (flashColor & 0xffffff);
            if (view != null) {
                view.invalidate();
            }
        }
    };

    private AnimationListenerAdapter animationEndListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationEnd(PropertyAnimator animation) {
            // Makes draw stop painting the flash color after the last frame.
            flashing = false;
        }
    };

    public ViewBackgroundHelper(View v) {
        view = v;
        // Orientation is read once here; nothing in this class updates it later.
        int orientation = view.getContext().getResources().getConfiguration().orientation;
        this.orientation = orientation;
    }

    /**
     * Loads the bottom-line drawable and color from their names; a name left as NONE keeps its
     * previous value, and draw paints whichever is set.
     */
    private void resolveBottom() {
        if (!bottomBgKey.equals(NONE)) {
            bottomDrawable = ResourceFacade.loadDrawable(bottomBgKey);
            view.invalidate();
        }
        if (!bottomBgColor.equals(NONE)) {
            // The value is read through getDimenByName and used as an ARGB int; 0 means no colored
            // line.
            bottomColor = ResourceFacade.getDimenByName(bottomBgColor);
            view.invalidate();
        }
    }

    /**
     * StateListDrawable uses the first matching spec, so pressed and selected come first, disabled
     * next, and EMPTY_STATE, which matches anything, last as the fallback. A new drawable is built
     * on each call, so alpha set earlier through setAlpha2 is back at 255, and the color filter is
     * reapplied below.
     */
    private void applyBackground() {
        if (normalDrawable != null || pressedDrawable != null || disabledDrawable != null) {
            stateDrawable = new FadingStateDrawable();
            if (pressedDrawable != null) {
                stateDrawable.addState(STATE_PRESSED_ENABLED, pressedDrawable);
                if (selectedStateEnabled) {
                    stateDrawable.addState(STATE_SELECTED_ENABLED, pressedDrawable);
                }
            }
            if (disabledDrawable != null) {
                stateDrawable.addState(STATE_DISABLED, disabledDrawable);
            }
            if (normalDrawable != null) {
                stateDrawable.addState(EMPTY_STATE, normalDrawable);
            }
            if (colorFilter == Integer.MAX_VALUE) {
                stateDrawable.clearColorFilter();
            } else {
                stateDrawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
            }

            view.setBackgroundDrawable(stateDrawable);
        } else {
            // With no drawable at all, the view's background is cleared.
            stateDrawable = null;
            view.setBackgroundDrawable(null);
        }
    }

    /**
     * Sources are tried in priority order: resource id, drawable key, color name, then gradient
     * colors; the first one set wins. If none is set, normalDrawable stays null as refresh left
     * it.
     */
    private void resolveNormal() {
        if (normalBgResId != 0) {
            normalDrawable = ResourceFacade.getDrawable(normalBgResId);
        } else if (!normalBgKey.equals(NONE)) {
            normalDrawable = ResourceFacade.loadDrawable(normalBgKey);
        } else if (!normalBgColor.equals(NONE)) {
            int c = ResourceFacade.getDimenByName(normalBgColor);
            normalDrawable = new ColorDrawable(c);
        } else if (normalGradientColors != null && normalGradientColors.length > 0) {
            int[] colors = new int[normalGradientColors.length];
            for (int i = 0; i < normalGradientColors.length; i++) {
                colors[i] = ResourceFacade.getDimenByName(normalGradientColors[i]);
            }
            // The gradient runs top to bottom through the colors in array order.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            normalDrawable = gradientDrawable;
        }
    }

    /**
     * Uses the same priority as resolveNormal for the pressed drawable. The overlay key and
     * overlay color are only resolved when no pressed source is set, so a view gets either a
     * pressed background or an overlay painted by draw, not both.
     */
    private void resolvePressed() {
        if (pressedResolved)
            return;

        if (pressedBgResId != 0) {
            pressedDrawable = ResourceFacade.getDrawable(pressedBgResId);
        } else if (!pressedBgKey.equals(NONE)) {
            pressedDrawable = ResourceFacade.loadDrawable(pressedBgKey);

        } else if (!pressedBgColor.equals(NONE)) {
            int c = ResourceFacade.getDimenByName(pressedBgColor);
            pressedDrawable = new ColorDrawable(c);
        } else if (pressedGradientColors != null && pressedGradientColors.length > 0) {
            int[] colors = new int[pressedGradientColors.length];
            for (int i = 0; i < pressedGradientColors.length; i++) {
                colors[i] = ResourceFacade.getDimenByName(pressedGradientColors[i]);
            }
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            pressedDrawable = gradientDrawable;
        } else if (!overlayBgKey.equals(NONE)) {
            overlayDrawable = ResourceFacade.loadDrawable(overlayBgKey);
        } else if (!overlayBgColor.equals(NONE)) {
            overlayColor = ResourceFacade.getDimenByName(overlayBgColor);
        }

        // Marked even when nothing was found, so the lookups are not repeated.
        pressedResolved = true;
    }

    /**
     * Loads the disabled drawable once per refresh; this state is only sourced from a drawable
     * key.
     */
    private void resolveDisabled() {
        if (disabledResolved)
            return;
        if (disabledBgKey != NONE) {
            disabledDrawable = ResourceFacade.loadDrawable(disabledBgKey);
        }
        disabledResolved = true;
    }

    /**
     * Stores the filter so that later rebuilds in applyBackground reuse it, and applies it at once
     * to the current drawable if one exists.
     */
    public void setColorFilter2(int color) {
        colorFilter = color;
        if (stateDrawable != null) {
            if (colorFilter == Integer.MAX_VALUE) {
                stateDrawable.clearColorFilter();
            } else {
                stateDrawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }


    /**
     * The animator is only configured here; draw starts it on the next frame through the animating
     * flag, and draw keeps painting flashColor until the end listener clears flashing.
     */
    public void startFlash(long duration, int color) {
        flashing = true;
        flashColor = color;
        // Alpha animates from 255 down to 0 over the given duration.
        animator = ValueAnimator.ofInt(new int[]{255, 0});
        animator.addUpdateListener(animationStartListener);
        animator.addListener(animationEndListener);
        animator.setDuration(duration);
        animating = true;
        view.invalidate();
    }

    public void drawUnder(Canvas canvas) {
        if (decorator != null) {
            decorator.clipCanvas(canvas);
        }
    }

    /**
     * Replaces all key and color-name sources and the disabled alpha, then rebuilds through
     * refresh; resource ids and gradients keep their values, and resource ids still take priority
     * over keys.
     */
    public void setBackgroundKeys(String normalBgKey, String normalBgColor,
                                  String pressedBgKey, String pressedBgColor,
                                  String overlayBgKey, String overlayBgColor,
                                  String disabledBgKey, int alpha) {
        this.normalBgKey = normalBgKey;
        this.normalBgColor = normalBgColor;
        this.pressedBgKey = pressedBgKey;
        this.pressedBgColor = pressedBgColor;
        this.overlayBgKey = overlayBgKey;
        this.overlayBgColor = overlayBgColor;
        this.disabledBgKey = disabledBgKey;
        this.alpha = alpha;
        refresh();
    }

    /**
     * Only acts on SDK 16 and above, where refresh may have skipped the disabled drawable; it
     * resolves that drawable at most once per refresh and rebuilds the background only if one
     * exists.
     */
    public void updateDisabled(boolean state) {
        if (DeviceInfo.getSdkVersion() >= 16) {
            resolveDisabled();
            if (disabledDrawable != null) {

                int paddingLeft = view.getPaddingLeft();
                int paddingTop = view.getPaddingTop();
                int paddingRight = view.getPaddingRight();
                int paddingBottom = view.getPaddingBottom();

                applyBackground();

                // setBackground会丢padding属性
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }

    }

    /**
     * Creates a new BadgeDrawer on each show call and drops it on hide; setWillNotDraw(false)
     * makes Android call the view's onDraw.
     */
    public void setOverlay(boolean show, String text, int textSize, int textColor, int backColor) {
        if (show) {
            overlay = new BadgeDrawer(text, textSize, textColor);
            overlay.setPosition(backColor);
            view.setWillNotDraw(false);
        } else
            overlay = null;
        view.invalidate();
    }

    /**
     * Returns true when the animation is stored instead of applied: only below SDK 11, only for a
     * VisibilityAnimation, and only while the view is not visible. onVisibilityChanged attaches it
     * once the view becomes visible.
     */
    public boolean deferAnimation(Animation animation) {
        if (android.os.Build.VERSION.SDK_INT < 11 && view.getVisibility() != View.VISIBLE && animation instanceof VisibilityAnimation) {
            pendingAnimation = animation;
            return true;
        }
        return false;
    }

    /**
     * Resource ids take priority in resolveNormal and resolvePressed; the third argument is stored
     * as the pressed color name and is only used when pressedResId is 0 and no pressed key is set.
     */
    public void setBackgroundRes(int normalResId, int pressedResId, String animKey) {
        this.normalBgResId = normalResId;
        this.pressedBgResId = pressedResId;
        this.pressedBgColor = animKey;
        refresh();
    }

    public void drawOver(Canvas canvas) {
        if (decorator != null) {
            decorator.drawOverlay(canvas);
        }
    }

    /**
     * Sets the bottom-line drawable key and color name and resolves them at once; the state
     * background is not rebuilt.
     */
    public void setBottomBackground(String normalBgKey, String normalBgColor) {
        this.bottomBgKey = normalBgKey;
        this.bottomBgColor = normalBgColor;
        resolveBottom();
    }

    /**
     * Works like setBackgroundKeys but resets both overlay sources to NONE, so resolvePressed
     * finds no overlay when no pressed source is given.
     */
    public void setPressedBackground(String normalBgKey, String normalBgColor,
                                     String pressedBgKey, String pressedBgColor,
                                     String disabledBgKey, int alpha) {
        this.normalBgKey = normalBgKey;
        this.normalBgColor = normalBgColor;
        this.pressedBgKey = pressedBgKey;
        this.pressedBgColor = pressedBgColor;
        this.overlayBgKey = NONE;
        this.overlayBgColor = NONE;
        this.disabledBgKey = disabledBgKey;
        this.alpha = alpha;

        refresh();
    }


    /**
     * On SDK 16 and above the pressed drawable is resolved lazily on first use after refresh; once
     * it exists, each call rebuilds the whole background with the pressed and selected states.
     * Below 16 refresh already resolved it eagerly, so nothing happens here.
     */
    public void updatePressed(boolean state) {

        if (DeviceInfo.getSdkVersion() >= 16) {
            resolvePressed();
            if (pressedDrawable != null) {

                int paddingLeft = view.getPaddingLeft();
                int paddingTop = view.getPaddingTop();
                int paddingRight = view.getPaddingRight();
                int paddingBottom = view.getPaddingBottom();

                applyBackground();

                // setBackground会丢padding属性
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
    }

    /**
     * Goes through FadingStateDrawable.setAlpha, which remembers the value so that onStateChange
     * reapplies it.
     */
    public void setAlpha2(int alpha) {
        if (stateDrawable != null)
            stateDrawable.setAlpha(alpha);
    }

    /**
     * Paint order: pressed overlay, selected overlay, focus highlight, badge, bottom line, then
     * the flash on top of everything. Overlay and flash colors use drawColor, which fills the
     * whole clip.
     */
    public void draw(Canvas canvas) {
        if (view.isPressed()) {
            if (overlayDrawable != null) {
                overlayDrawable.setBounds(0, 0, view.getWidth(), view.getHeight());
                overlayDrawable.draw(canvas);
            } else if (overlayColor != Integer.MAX_VALUE) {
                canvas.drawColor(overlayColor);
            }
        }

        if (view.isSelected()) {
            if (overlayDrawable != null) {
                overlayDrawable.setBounds(0, 0, view.getWidth(), view.getHeight());
                overlayDrawable.draw(canvas);
            } else if (overlayColor != Integer.MAX_VALUE) {
                canvas.drawColor(overlayColor);
            }
        }
        if (view.isFocused()) {
            final boolean bHandleKey = DeviceInfo.canHandleKey();
            if (bHandleKey) {
                // Loaded on the first focused draw and cached; reset clears it so it is loaded
                // again.
                if (focusDrawable == null) {
                    focusDrawable = ResourceFacade.loadDrawable("focus_bg");
                }
                focusDrawable.setBounds(0, 0, view.getWidth(), view.getHeight());
                focusDrawable.draw(canvas);
            }
        }

        if (overlay != null)
            overlay.draw(view, canvas);

        // The strip spans the width inside the horizontal padding and sits just above the bottom
        // padding; for example, height 100, paddingBottom 10 and line height 1 give top 89 and
        // bottom 90.
        if (bottomDrawable != null) {
            bottomDrawable.setBounds(view.getPaddingLeft(),
                    view.getHeight() - view.getPaddingBottom() - bottomLineHeight, view.getWidth()
                            - view.getPaddingRight(), view.getHeight() - view.getPaddingBottom());
            bottomDrawable.draw(canvas);
        }

        if (bottomColor != 0) {
            paint.setColor(bottomColor);
            canvas.drawRect(view.getPaddingLeft(), view.getHeight() - view.getPaddingBottom()
                    - bottomLineHeight, view.getWidth() - view.getPaddingRight(), view.getHeight()
                    - view.getPaddingBottom(), paint);
        }


        // The flag is cleared before starting, so later draws do not restart the animator.
        if (animating) {
            animating = false;
            animator.start();
        }

        if (flashing) {
            canvas.drawColor(flashColor);
        }
    }

    /**
     * Read by FadingStateDrawable on entering the pressed state, where it enables a 200 ms exit
     * fade on SDK 11 and above.
     */
    public void setExitFade(boolean e) {
        exitFade = e;
    }

    /**
     * Only stops the pressed drawable from being mapped to the selected state, and only from the
     * next applyBackground on; the exit fade itself stays governed by setExitFade.
     */
    public void disableExitFade() {
        selectedStateEnabled = false;
    }

    /**
     * 按内置的列表项样式设置背景
     *
     * @param builtinOption
     */
    public void applyListItemStyle(int builtinOption) {
        // Each recognised option applies a fixed set of card item drawable keys, or for one option
        // theme list color names; the card styles reuse the normal key for the disabled state. Any
        // other value leaves the background unchanged.
        switch (builtinOption) {
            case 2147483544:
                setPressedBackground("uifw_card_recycler_item_full_bg", NONE, "uifw_card_recycler_item_full_bg_press", NONE, "uifw_card_recycler_item_full_bg", 255);
                break;
            case 2147483547:
                setPressedBackground("uifw_card_recycler_item_top_bg", NONE, "uifw_card_recycler_item_top_bg_press", NONE, "uifw_card_recycler_item_top_bg", 255);
                break;
            case 2147483546:
                setPressedBackground("uifw_card_recycler_item_mid_bg", NONE, "uifw_card_recycler_item_mid_bg_press", NONE, "uifw_card_recycler_item_mid_bg", 255);
                break;
            case 2147483545:
                setPressedBackground("uifw_card_recycler_item_bottom_bg", NONE, "uifw_card_recycler_item_bottom_bg_press", NONE, "uifw_card_recycler_item_bottom_bg", 255);
                break;
            case 2147483543:
                setPressedBackground(NONE, "uifw_theme_list_item_bg_normal", NONE, "uifw_theme_list_item_bg_pressed", NONE, 255);
                break;
            default:
                break;

        }
    }

    /**
     * Clears the normal, pressed, disabled and overlay results so that stale resources from
     * earlier keys do not survive, then rebuilds. Pressed and disabled are resolved now only if
     * the view is in that state or the SDK is below 16, where updatePressed and updateDisabled do
     * nothing.
     */
    public void refresh() {
        pressedResolved = false;
        disabledResolved = false;
        normalDrawable = null;
        pressedDrawable = null;
        disabledDrawable = null;
        overlayDrawable = null;
        overlayColor = Integer.MAX_VALUE;
        resolveNormal();
        if (view.isPressed() || view.isSelected() || DeviceInfo.getSdkVersion() < 16) {
            resolvePressed();
        }
        if (!view.isEnabled() || DeviceInfo.getSdkVersion() < 16) {
            resolveDisabled();
        }
        applyBackground();
    }

    /**
     * Only acts below SDK 11 and when the new visibility differs from the current one. Works with
     * deferAnimation: a VisibilityAnimation on a view being hidden is detached and kept in
     * pendingAnimation, then attached again when the view becomes visible.
     */
    public void onVisibilityChanged(int visibility) {
        if (view.getVisibility() != visibility && android.os.Build.VERSION.SDK_INT < 11) {
            // Makes the parent run its own drawing pass as well.
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).setWillNotDraw(false);
            }

            if (visibility == View.VISIBLE) { // 设置当前view的动画
                if (pendingAnimation != null) {
                    view.setAnimation(pendingAnimation);
                    pendingAnimation = null;
                }
            } else {
                // 隐藏时先保存动画，重新可见时再设置
                Animation anim = view.getAnimation();
                if (anim != null && anim instanceof VisibilityAnimation) {
                    pendingAnimation = anim;
                    view.clearAnimation();
                }

            }
        }
    }

    /** The view is refreshed on every skin switch, whatever its own background keys. */
    public boolean supportSkin;

    /**
     * True if skin support is on, any resource id, key or color name is set, or the disabled alpha
     * differs from 255; gradients and the bottom line are not checked.
     */
    public boolean hasBackground() {
        return supportSkin | normalBgResId != 0 | pressedBgResId != 0 | normalBgKey != NONE | normalBgColor != NONE
                | pressedBgKey != NONE | pressedBgColor != NONE | overlayBgKey != NONE
                | overlayBgColor != NONE | disabledBgKey != NONE | alpha != 255;
    }

    /**
     * Reloads what refresh does not touch: the focus drawable is dropped so draw loads it again,
     * the badge is refreshed, and the bottom line is resolved again.
     */
    public void reset() {
        focusDrawable = null;
        if (overlay != null) {
            overlay.refresh();
            view.invalidate();
        }
        resolveBottom();
    }

    /**
     * StateListDrawable that keeps its own alpha so that each state change can restore it, and
     * that picks fade timings per state.
     */
    public class FadingStateDrawable extends android.graphics.drawable.StateListDrawable {
        int alpha = 255;

        @Override
        protected boolean onStateChange(int[] stateSet) {

            // 状态切换时重新应用当前透明度
            super.setAlpha(alpha);
            // A match needs both pressed and enabled in the new set, so a pressed but disabled
            // view takes the disabled branch; an empty state set skips both checks and takes the
            // last branch.
            if (stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(STATE_PRESSED_ENABLED, stateSet)) {
                if (exitFade && DeviceInfo.getSdkVersion() >= 11) {
                    setExitFadeDuration(200);
                }
            } else if (stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(STATE_DISABLED, stateSet)) {
                // The helper's alpha is applied without storing it here, so the next state change
                // outside disabled restores the stored value.
                if (ViewBackgroundHelper.this.alpha != 255) {
                    super.setAlpha(ViewBackgroundHelper.this.alpha);
                }
            } else {
                // Any other state switches in without an enter fade.
                if (DeviceInfo.getSdkVersion() >= 11) {
                    setEnterFadeDuration(0);
                }
            }
            return super.onStateChange(stateSet);
        }

        /**
         * Stores the value so that onStateChange can reapply it.
         */
        @Override
        public void setAlpha(int val) {
            super.setAlpha(val);
            alpha = val;
        }
    }


}
