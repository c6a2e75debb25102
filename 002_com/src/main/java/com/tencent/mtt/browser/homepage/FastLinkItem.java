/*
 * Models one home-page shortcut tile and draws it, with its icon, title, a "new" badge, a small
 * label pill, a delete badge and press or focus highlights, onto a Canvas supplied by the caller.
 * Its owner moves, scales, wobbles, cross-fades and fades the tile by calling the step methods
 * (updateMove, updateScale, stepWobble, stepTransition, stepFadeOut, stepFadeAlpha). Each step
 * changes position, scale, rotation or alpha fields that draw then reads. When a scale, cross-fade
 * or text fade is running, the tile raises a numbered flag on its HomeWorkspaceBase and clears
 * that flag when the animation ends. All instances share the static paints, the scratch rect and
 * the default icon. Each tile owns its other bitmaps and recycles them when they are replaced.
 */
package com.tencent.mtt.browser.homepage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.Random;

public class FastLinkItem {
    /**
     * Runs the cross-fade timeout and the delayed recycling of the previous icon on the main
     * looper, so that both happen after the current call returns.
     */
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    private static final Random random = new Random();
    /**
     * Factor 3 makes updateMove's curve 1 - (1 - x)^6, so a tile covers most of its distance in
     * the first frames and slows down near the target.
     */
    private static final DecelerateInterpolator interpolator = new DecelerateInterpolator(3.0f);
    
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG. Every instance shares this paint, so each draw helper saves
     * its alpha and restores it after use.
     */
    protected static Paint textPaint = new Paint(1);
    protected static Paint shadowPaint = new Paint();
    /**
     * Shared scratch rectangle that computeContentRect fills. Callers must use it straight after
     * filling it, because the next call overwrites it.
     */
    protected static RectF contentRect = new RectF();
    
    protected static final int cornerRadius = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.aq);
    
    /**
     * Five x/y pairs that stepWobble cycles through. getWobbleOffset returns the current pair.
     */
    private static final float[][] wobbleOffsets = {{-0.5f, 0.5f}, {0.5f, 0.5f}, {0.5f, 0.0f}, {0.0f, -0.5f}, {-0.5f, 0.0f}};
    
    private static final int wobbleFrameCount = wobbleOffsets.length;
    
    /**
     * Picks the label background path. On low-density screens the label is stretched from bgBitmap
     * by drawBackgroundTiles; on other screens a labelBitmap sized to the label is built once by
     * createBgBitmap.
     */
    private static final boolean lowDensity = DeviceUtils2.getDensityLevel() <= 3;
    
    /**
     * The resting scale. draw skips the scale transform at this value, and isScaling treats this
     * value as not animating.
     */
    public static float normalScale = 1.0f;
    public static float enlargedScale = 1.2f;
    
    private static final int shadowOffset = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.b2);
    /**
     * One bitmap shared by all tiles and built lazily by loadDefaultIcon. recycleIcon and
     * recycleOldIcon both skip it, so one tile can never recycle the fallback that other tiles
     * still draw.
     */
    private static Bitmap defaultIcon;
    
    /**
     * setOriginState sets originState; hasMoved compares it with the current state.
     */
    private int originState;
    private int lastState;
    protected int posX;
    protected int posY;
    protected int width;
    protected int height;
    protected int liftX = 0;
    protected int liftY = 0;
    protected int iconWidth;
    protected int iconHeight;
    protected int iconLeft;
    protected int iconTop;
    /**
     * Start point of a move. updateMove interpolates from here, so saveOrigin or setPosition must
     * record it before moving begins.
     */
    private int savedX;
    private int savedY;
    /**
     * Destination of the current move. updateMove snaps to it on overshoot and reports done once
     * both axes reach it.
     */
    private int targetX;
    private int targetY;
    /**
     * Pixels added to travelX/travelY on each updateMove call past the delay; moveTo computes
     * them.
     */
    private int stepX;
    private int stepY;
    /**
     * Distance accumulated along each axis. Divided by the full delta, it gives the 0..1 fraction
     * fed to the interpolator.
     */
    private int travelX;
    private int travelY;
    private int state;
    /**
     * Index into wobbleOffsets, kept in 0..4 by the modulo in startWobble and stepWobble.
     */
    private int wobbleIndex = 0;
    
    protected Bitmap deleteIcon = null;
    private Drawable focusDrawable = null;
    protected Bitmap labelBitmap = null;
    protected Bitmap bgBitmap = null;
    /**
     * Base width of the label pill taken from a dimension. Once the label is laid out, itemWidth
     * is never narrower than this. It is 0 for dot-only labels.
     */
    private int bgWidth = 0;
    /**
     * True when the label is exactly ".", ".." or "...". Such a label draws as a small badge with
     * no text.
     */
    private boolean isEllipsis = false;
    private String labelText = null;
    protected int textSize = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.hh);
    protected Bitmap pressShadow = null;
    /**
     * Size of the label background bitmap as computed by setLabel. Zero until a label is set.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private float labelWidth = 0;
    private int textBaseline = 0;
    private int textTop = Math.round(DimenRemapper.getRemappedDimen(com.android.browserirob.R.dimen.ax));
    private final int labelTextSize = Math.round(DimenRemapper.getRemappedDimen(com.android.browserirob.R.dimen.b0));
    protected int textColor = ResourceHelper.getColor(R.color.theme_common_color_a5);
    protected Bitmap newBadge = null;
    protected Rect tempRect = new Rect();
    private int paddingX = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.au);
    private int paddingY = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.au);
    
    /**
     * Wobble angle in degrees. stepWobble keeps it between bounds that depend on
     * rotationDirection.
     */
    private float rotation;
    private float rotationSpeed = 0.8f;
    /**
     * Sign picked at wobble start. -1 bounds the swing to [-2, 1.4]; 1 bounds it to [-1.4, 2].
     */
    private byte rotationDirection = -1;
    
    protected boolean pressed;
    protected boolean hovered;
    private boolean selected;
    protected boolean touchable = true;
    protected boolean disabled;
    private boolean enabled = true;
    private boolean removed;
    private boolean visible = true;
    private boolean isWobbling;
    private boolean showNewBadge;
    protected boolean deleteMode;
    protected boolean nightMode = BrowserEngine.getInstance().getLoader().isNightMode();
    protected boolean extraDecor;
    protected boolean shadowVisible = true;
    protected boolean highlighted;
    /**
     * Pre-rendered image of the tile. While it is set and no render is in progress, draw paints
     * only this bitmap instead of icon, title and label.
     */
    private Bitmap snapshot;
    /**
     * Stays true for the whole of draw, so that recycleIcon cannot recycle the icon while it is
     * being painted.
     */
    private boolean drawing;
    
    protected int dragOffsetX = 0;
    protected int dragOffsetY = 0;
    /**
     * Shift applied to the content rect and the snapshot. It equals the lift offset only when a
     * snapshot with a lift margin exists.
     */
    private int touchOffsetX = 0;
    private int touchOffsetY = 0;
    
    protected String displayText;
    protected int titleWidth = 0;
    protected int titleSpacing = 0;
    
    private boolean fadingOut;
    protected int normalTextColor = -10130316;
    protected int pressedTextColor = -10130316;
    protected boolean hasTextShadow;
    protected int textShadowColor = 2130706432;
    /**
     * True only inside renderToBitmap. It makes draw paint the full tile even when a snapshot
     * exists.
     */
    protected boolean rendering;
    protected Path clipPath = null;
    /**
     * Time of the first updateMove call of a move. Zero means not started. updateMove waits
     * duration ms from this moment before moving.
     */
    private long startTime;
    private int duration;
    private int defaultDuration = 50;
    
    protected HomeWorkspaceBase workspace;
    protected Bitmap icon;
    /**
     * Old icon kept only for the cross-fade. recycleOldIcon recycles it once the transition is
     * over.
     */
    private Bitmap previousIcon = null;
    /**
     * Alpha of the old icon during a cross-fade. The new icon is drawn at 255 minus this value.
     */
    private int transitionAlpha = 255;
    private boolean isTransitioning;
    protected int alpha = 255;
    protected int iconAlpha = 255;
    protected int textAlpha = 255;
    protected int fadeAlpha = 255;
    /**
     * Icon alpha used while fade-out runs on a tile with an overlay. It climbs from 0 in
     * stepFadeOut.
     */
    private int flashAlpha = 255;
    private float currentScale = normalScale;
    private float targetScale = normalScale;
    private float scaleStep;
    private boolean scaleJump;
    /**
     * Rows of [target scale, duration]. keyframeIndex is the running row, or -1 when no row is
     * running.
     */
    private float[][] scaleKeyframes;
    private int keyframeIndex = -1;
    
    protected boolean fadeOutActive;
    protected boolean locked;
    protected boolean dragging;
    protected int primaryAlpha = 255;
    private Rect clipRect = new Rect();
    private Rect srcRect = new Rect();
    
    /**
     * Timeout for the cross-fade. It ends the transition even if stepTransition has not yet
     * brought transitionAlpha to zero.
     */
    private Runnable resetAction = new Runnable() {
        @Override
        public void run() {
            endTransition();
        }
    };

    static {
        // textPaint starts from a fixed ARGB color. shadowPaint is black at alpha 90 of 255.
        textPaint.setColor(-10130316);
        shadowPaint.setColor(-16777216);
        shadowPaint.setAlpha(90);
        shadowPaint.setAntiAlias(true);
        defaultIcon = null;
    }

    /**
     * Loads the theme text colors and sets an equal lift on both axes. No snapshot exists yet, so
     * setLiftOffset leaves the touch offsets at 0.
     */
    public FastLinkItem(HomeWorkspaceBase workspaceBase) {
        this.workspace = workspaceBase;
        loadColors();
        int liftDim = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.aw);
        setLiftOffset(liftDim, liftDim);
    }

    /**
     * The step is one tenth of the remaining distance, so updateScale reaches the target in about
     * ten calls. For example, 0.2 to 1.2 gives a step of 0.1. jumpEnd decides whether
     * onAnimationEnd keeps the target scale or snaps back to normal.
     */
    private void startScaleAnimation(float targetScaleValue, boolean jumpEnd, float duration) {
        this.targetScale = targetScaleValue;
        this.scaleStep = (this.targetScale - this.currentScale) / 10.0f;
        this.scaleJump = jumpEnd;
    }

    /**
     * Skips null and recycled bitmaps, because drawing a recycled bitmap throws.
     */
    private void drawBitmapAt(Canvas canvas, Bitmap bitmap, int x, int y, Paint paint) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, x, y, paint);
        }
    }

    private void drawBitmapRect(Canvas canvas, Bitmap bitmap, Rect srcRect, Rect dstRect, Paint paint) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }
    }

    /**
     * Three-slice horizontal stretch of bgBitmap. If the target is no wider than the bitmap, it is
     * drawn as is. Otherwise the left half is copied, a 2-px column from the middle is stretched
     * across the gap, and the right half is copied. Example with bgWidth 40 and itemWidth 100:
     * source 0-20 goes to 0-20, source 19-21 to 20-80, and source 20-40 to 80-100. The method does
     * nothing when the bitmap is missing or any size is below 1.
     */
    private void drawBackgroundTiles(Canvas canvas, Paint paint, int bgAlpha) {
        Bitmap bitmap = this.bgBitmap;
        int targetWidth = this.itemWidth;
        int targetHeight = this.itemHeight;
        int totalTiles = this.bgWidth;
        if (bitmap == null) {
            return;
        }
        if (bitmap.isRecycled()) {
            return;
        }
        if (targetWidth < 1) {
            return;
        }
        if (targetHeight < 1) {
            return;
        }
        if (totalTiles < 1) {
            return;
        }
        // Multiplies bgAlpha into the paint's alpha; the old alpha is restored at the end.
        int oldAlpha = applyAlpha(paint, bgAlpha);
        if (targetWidth <= totalTiles) {
            drawBitmapAt(canvas, bitmap, 0, 0, paint);
        } else {
            this.srcRect.set(0, 0, totalTiles / 2, targetHeight);
            this.clipRect.set(0, 0, totalTiles / 2, targetHeight);
            drawBitmapRect(canvas, bitmap, this.srcRect, this.clipRect, paint);
            this.srcRect.set((totalTiles / 2) - 1, 0, (totalTiles / 2) + 1, targetHeight);
            this.clipRect.set(totalTiles / 2, 0, targetWidth - (totalTiles / 2), targetHeight);
            drawBitmapRect(canvas, bitmap, this.srcRect, this.clipRect, paint);
            this.srcRect.set(totalTiles / 2, 0, totalTiles, targetHeight);
            this.clipRect.set(targetWidth - (totalTiles / 2), 0, targetWidth, targetHeight);
            drawBitmapRect(canvas, bitmap, this.srcRect, this.clipRect, paint);
        }
        paint.setAlpha(oldAlpha);
    }

    /**
     * Icon bounds, shifted by the touch offset and inset by the padding on each side. Example:
     * iconLeft 10, paddingX 4 and iconWidth 60 give left 14 and right 14 + 60 - 8 = 66.
     */
    private void computeContentRect(RectF rect) {
        int left = touchOffsetX + iconLeft + paddingX;
        int top = touchOffsetY + iconTop + paddingY;
        rect.set(left, top, (left + iconWidth) - (paddingX * 2), (top + iconHeight) - (paddingY * 2));
    }

    /**
     * Setting the index to -1 makes advanceKeyframe start the first row.
     */
    private void setKeyframes(float[][] keyframes) {
        this.scaleKeyframes = keyframes;
        this.keyframeIndex = -1;
        advanceKeyframe();
    }

    /**
     * Starts the next row as a scale animation with jumpEnd true and returns true. Past the last
     * row, the index goes back to -1 and the method returns false. The array itself stays set, so
     * hasKeyframes stays true until reset clears it.
     */
    private boolean advanceKeyframe() {
        if (this.scaleKeyframes == null || this.scaleKeyframes.length <= 0) {
            return false;
        }
        this.keyframeIndex++;
        if (this.keyframeIndex >= 0 && this.keyframeIndex < this.scaleKeyframes.length) {
            startScaleAnimation(this.scaleKeyframes[this.keyframeIndex][0], true, this.scaleKeyframes[this.keyframeIndex][1]);
            return true;
        }
        this.keyframeIndex = -1;
        return false;
    }

    /**
     * Float comparison with a 1e-5 tolerance. Scale steps are summed in floats, so current and
     * target rarely match exactly.
     */
    private boolean nearlyEqual(float a, float b) {
        return Math.abs(a - b) < 1.0E-5;
    }

    public static Bitmap getDefaultIcon() {
        return defaultIcon;
    }

    /**
     * Rebuilds the shared default icon only if one already exists, for example after a theme
     * change. If the copy fails with OutOfMemoryError, the existing bitmap stays in place.
     */
    public static void reloadDefaultIcon() {
        if (defaultIcon != null) {
            int iconSize = DimenRemapper.getRemappedDimen(com.android.browserirob.R.dimen.ak);
            Bitmap sizedBitmap = ResourceHelper.getSizedBitmap(R.drawable.home_fastlink_default_icon, iconSize, iconSize);
            if (sizedBitmap != null && !sizedBitmap.isRecycled()) {
                try {
                    defaultIcon = sizedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (OutOfMemoryError e) {
                }
            }
        }
    }

    public static void clearStaticCache() {
    }

    /**
     * Builds the shadow drawn under a pressed label. The bitmap is shadowInset smaller than the
     * label. It is painted as a pill whose corner radius is half the label height minus 3, with
     * the icon's rounded content area cut out. Any previous shadow is recycled first. Returns null
     * if allocation fails.
     */
    private Bitmap createPressShadow() {
        recyclePressShadow();
        int targetWidth = this.itemWidth;
        int targetHeight = this.itemHeight;
        int shadowInset = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.b_);
        int offsetX = this.width - targetWidth;
        int shadowLeft = offsetX + (this.bgWidth / 5);
        int shadowTop = computeLabelY(targetHeight);
        int outWidth = targetWidth - shadowInset;
        int outHeight = targetHeight - shadowInset;
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        // Shifts the canvas so that it uses the same item coordinates as drawLabel, which draws
        // this bitmap at (labelLeft, labelTop). This way the icon clip computed below lines up
        // with the icon on screen.
        canvas.translate(-shadowLeft, -shadowTop);
        computeContentRect(contentRect);
        if (this.clipPath == null) {
            this.clipPath = new Path();
        }
        this.clipPath.reset();
        this.clipPath.addRoundRect(contentRect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        // Shadow is only painted outside the icon's rounded content area
        canvas.clipPath(this.clipPath, Region.Op.DIFFERENCE);
        contentRect.set(shadowLeft + shadowInset, shadowTop + shadowInset, (targetWidth + shadowLeft) - shadowInset, (shadowTop + targetHeight) - shadowInset);
        canvas.drawRoundRect(contentRect, (targetHeight / 2) - 3, (targetHeight / 2) - 3, shadowPaint);
        return bitmap;
    }

    /**
     * Draws the snapshot at minus the touch offset, so that the lift margin baked into the
     * snapshot falls outside the item origin. Using textPaint lets the item alpha set in draw
     * apply.
     */
    private void drawSnapshot(Canvas canvas) {
        Bitmap bitmap = this.snapshot;
        if (bitmap != null && !bitmap.isRecycled()) {
            int left = -this.touchOffsetX;
            int top = -this.touchOffsetY;
            this.clipRect.set(left, top, bitmap.getWidth() + left, bitmap.getHeight() + top);
            drawBitmapRect(canvas, bitmap, null, this.clipRect, textPaint);
        }
    }

    private void recyclePressShadow() {
        if (this.pressShadow != null && !this.pressShadow.isRecycled()) {
            this.pressShadow.recycle();
            this.pressShadow = null;
        }
    }

    /**
     * The label sits above the item top by two fifths of its own height. For example, a height of
     * 30 gives -12.
     */
    private int computeLabelY(int targetHeight) {
        return (targetHeight * (-2)) / 5;
    }

    private void recycleLabelBitmap() {
        if (this.labelBitmap != null && !this.labelBitmap.isRecycled()) {
            this.labelBitmap.recycle();
            this.labelBitmap = null;
        }
    }

    /**
     * Returns null for a zero size, a failed allocation or a missing drawable; in the last case it
     * recycles the partly built bitmap. The filter flags 6 are FILTER_BITMAP_FLAG and DITHER_FLAG,
     * and they smooth the scaled drawable.
     */
    private Bitmap createBgBitmap() {
        Bitmap bitmap;
        if (this.itemWidth < 1) {
            return null;
        }
        if (this.itemHeight < 1) {
            return null;
        }
        try {
            bitmap = Bitmap.createBitmap(this.itemWidth, this.itemHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e2) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 6));
        if (!this.isEllipsis) {
            Drawable drawable = ResourceHelper.getDrawable(R.drawable.theme_icon_new_bkg_normal);
            if (drawable == null) {
                bitmap.recycle();
                return null;
            }
            drawable.setBounds(0, 0, this.itemWidth, this.itemHeight);
            drawable.draw(canvas);
        } else {
            Drawable smallDrawable = ResourceHelper.getDrawable(R.drawable.theme_icon_new_small_bkg_normal);
            if (smallDrawable == null) {
                bitmap.recycle();
                return null;
            }
            int intrinsicWidth = smallDrawable.getIntrinsicWidth();
            int intrinsicHeight = smallDrawable.getIntrinsicHeight();
            // For a dot-only label, the small drawable is pushed right by one seventh of its width
            // and placed two thirds of the way down the free height. Example: itemWidth 40 and
            // intrinsic width 21 give left 19 + 3 = 22.
            int left = this.itemWidth - intrinsicWidth;
            int shiftedLeft = left + (intrinsicWidth / 7);
            int top = ((this.itemHeight - intrinsicHeight) / 3) * 2;
            smallDrawable.setBounds(shiftedLeft, top, shiftedLeft + intrinsicWidth, top + intrinsicHeight);
            smallDrawable.draw(canvas);
        }
        return bitmap;
    }

    public int getState() {
        return this.state;
    }

    public int getX() {
        return this.posX;
    }

    public int getRight() {
        return this.posX + this.width;
    }

    public int getY() {
        return this.posY;
    }

    public int getBottom() {
        return this.posY + this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getLiftX() {
        return this.liftX;
    }

    public int getLiftY() {
        return this.liftY;
    }

    /**
     * Width to reserve for the "new" badge: twice its bitmap width, or 0 when the badge is hidden
     * or not loaded.
     */
    public int getBadgeWidthOffset() {
        if (!this.showNewBadge || this.newBadge == null) {
            return 0;
        }
        return this.newBadge.getWidth() * 2;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isRemoved() {
        return this.removed;
    }

    public boolean isDeleteMode() {
        return this.deleteMode;
    }

    /**
     * Snaps the scale back to normal and drops all keyframes. The workspace flag 128 is cleared
     * and onStateChanged fires only if a scale was actually in progress, so reset can be called
     * when idle without side effects.
     */
    public void reset() {
        boolean scaling = isScaling();
        this.targetScale = normalScale;
        this.currentScale = normalScale;
        this.scaleKeyframes = (float[][]) null;
        this.keyframeIndex = -1;
        this.scaleStep = 0.0f;
        this.scaleJump = false;
        if (scaling) {
            if (this.workspace != null) {
                this.workspace.removeAnimationFlag(128);
            }
            onStateChanged();
        }
    }

    /**
     * Pops the tile in from 0.2 scale up to 1.2 and then settles at 1.0. The steps are 0.1 for the
     * first row and (1.0 - 1.2) / 10 = -0.02 for the second. Any pending move is cut short by
     * jumping to the target, and the tile is made visible before flag 128 is raised.
     */
    public void playBounceAnimation() {
        this.currentScale = 0.2f;
        setKeyframes(new float[][]{new float[]{1.2f, 20.0f}, new float[]{1.0f, 7.0f}});
        boolean positionChanged = this.posX != this.targetX || this.posY != this.targetY;
        if (positionChanged) {
            setPosition(this.targetX, this.targetY);
        }
        if (!isVisible()) {
            setVisible(true);
        }
        invalidateIfScaled();
    }

    /**
     * Raises flag 128 only when a scale step is pending, so an idle tile does not keep the
     * workspace animating.
     */
    public void invalidateIfScaled() {
        if (this.scaleStep != 0.0f && this.workspace != null) {
            this.workspace.addAnimationFlag(128);
        }
    }

    /**
     * Keyframe rows always use jumpEnd true, so they keep their final scale. A plain animateScale
     * with jumpEnd false reaches its target and then reset snaps it back to normal.
     */
    protected void onAnimationEnd() {
        if (!this.scaleJump) {
            reset();
        } else {
            this.scaleStep = 0.0f;
        }
        if (this.workspace != null) {
            this.workspace.removeAnimationFlag(128);
        }
        onStateChanged();
    }

    /**
     * The old icon starts fully opaque. Flag 8 marks the cross-fade, and any earlier timeout is
     * replaced by a fresh 300 ms one. Without a workspace, no flag or timeout is set, so only
     * stepTransition can end the fade.
     */
    public void startTransition() {
        this.transitionAlpha = 255;
        this.isTransitioning = true;
        if (this.workspace != null) {
            this.workspace.addAnimationFlag(8);
            mainHandler.removeCallbacks(this.resetAction);
            mainHandler.postDelayed(this.resetAction, 300L);
        }
    }

    public boolean isTransitioning() {
        return this.isTransitioning;
    }

    /**
     * Fades the old icon by 20 per call, so 255 reaches 15 after 12 calls and drops below zero on
     * the 13th, which ends the transition.
     */
    public void stepTransition() {
        if (!this.isTransitioning) {
            return;
        }
        this.transitionAlpha -= 20;
        if (this.transitionAlpha <= 0) {
            endTransition();
        }
    }

    /**
     * The guard makes repeated calls harmless, for example from both the timeout and
     * stepTransition. Recycling is posted so it runs later, and recycleOldIcon checks
     * isTransitioning again, so an old icon is kept if a new fade has started in the meantime.
     */
    public void endTransition() {
        if (!this.isTransitioning) {
            return;
        }
        this.isTransitioning = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FastLinkItem.this.recycleOldIcon();
            }
        });
        if (this.workspace != null) {
            this.workspace.removeAnimationFlag(8);
        }
    }

    public float getCurrentScale() {
        return this.currentScale;
    }

    public boolean isScaling() {
        // Reports true only when a step is pending and the scale is away from normal; a keyframe
        // row that targets normal scale therefore counts as not scaling.
        return (this.scaleStep == 0.0f || nearlyEqual(this.currentScale, normalScale)) ? false : true;
    }

    public boolean hasKeyframes() {
        return this.scaleKeyframes != null;
    }

    /**
     * In night mode the icons are dimmed to 102 of 255; text stays fully opaque. The clamp keeps
     * iconAlpha within 0..255.
     */
    public void resetAlphas() {
        this.alpha = 255;
        this.textAlpha = 255;
        this.iconAlpha = this.nightMode ? 102 : 255;
        if (this.iconAlpha > 255) {
            this.iconAlpha = 255;
        } else if (this.iconAlpha < 0) {
            this.iconAlpha = 0;
        }
    }

    /**
     * A fully transparent shadow color turns the text shadow off, so drawTitle skips
     * setShadowLayer.
     */
    protected void loadColors() {
        this.normalTextColor = ResourceHelper.getColor(R.color.theme_home_fastlink_text_normal);
        this.pressedTextColor = ResourceHelper.getColor(R.color.theme_home_fastlink_text_presedd);
        int shadowColor = ResourceHelper.getColor(R.color.theme_home_fastlink_text_shadow);
        if (shadowColor == 0 || Color.alpha(shadowColor) == 0) {
            this.hasTextShadow = false;
            this.textShadowColor = 0;
            return;
        }
        this.hasTextShadow = true;
        this.textShadowColor = shadowColor;
    }

    /**
     * Multiplies the paint's alpha by alpha/255 using integer maths and returns the old alpha so
     * the caller can restore it. Example: old 200 and alpha 128 give 25600 / 255 = 100. Values
     * above 255 are clamped to 255 first.
     */
    protected int applyAlpha(Paint paint, int alpha) {
        int oldAlpha = paint.getAlpha();
        int clamped = alpha > 255 ? 255 : alpha;
        int newAlpha = Math.round((oldAlpha * clamped) / 255);
        if (newAlpha > 255) {
            newAlpha = 255;
        }
        paint.setAlpha(newAlpha);
        return oldAlpha;
    }

    public void setRotation(float rot) {
        this.rotation = rot;
    }

    /**
     * Always passes 10 for the duration; the step is still one tenth of the distance.
     */
    public void animateScale(float targetScaleValue, boolean jumpEnd) {
        startScaleAnimation(targetScaleValue, jumpEnd, 10.0f);
    }

    public void setLastState(int lastState) {
        this.lastState = lastState;
    }

    /**
     * The touch offset follows the lift only when a snapshot exists and the tile has a delete
     * badge or a label. That is the same condition under which renderToBitmap adds a lift margin,
     * so the snapshot and the content rect line up.
     */
    public void setLiftOffset(int liftX, int liftY) {
        this.liftX = liftX;
        this.liftY = liftY;
        if (this.snapshot != null && (this.deleteMode || hasLabel())) {
            this.touchOffsetX = liftX;
            this.touchOffsetY = liftY;
        } else {
            this.touchOffsetX = 0;
            this.touchOffsetY = 0;
        }
    }

    /**
     * Each step is one thirtieth of the distance plus one thirtieth of half the tile size,
     * pointing toward the target. Example: posX 0, targetX 300 and width 90 give 10 + 45 / 30 =
     * 11. The start point is not recorded here, so saveOrigin must come first. If both steps round
     * to zero, updateMove reports done without moving.
     */
    public void moveTo(int targetX, int targetY, int duration) {
        this.targetX = targetX;
        this.targetY = targetY;
        if (targetX == this.posX && targetY == this.posY) {
            this.stepX = 0;
            this.stepY = 0;
            this.duration = 0;
            return;
        }
        this.stepX = (targetX - this.posX) / 30;
        this.stepY = (targetY - this.posY) / 30;
        this.stepX += targetX - this.posX > 0 ? (this.width / 2) / 30 : (-(this.width / 2)) / 30;
        this.stepY += targetY - this.posY > 0 ? (this.height / 2) / 30 : (-(this.height / 2)) / 30;
        this.travelX = 0;
        this.travelY = 0;
        this.duration = duration;
    }

    /**
     * Setting the same non-null bitmap again does nothing. A null bitmap falls back to the default
     * icon. Any other bitmap is resized to the icon size by scaleIcon.
     */
    protected void setIconInternal(Bitmap newIcon) {
        if (newIcon != null && this.icon == newIcon) {
            return;
        }
        this.icon = newIcon;
        if (this.icon == null) {
            resetIcon();
        }
        scaleIcon();
    }

    /**
     * Keeps the current icon as previousIcon for the cross-fade. The fade runs only when animating
     * between two real bitmaps. Otherwise isTransitioning is forced true so that endTransition
     * still does its cleanup: it posts recycling of the old icon and clears flag 8. The workspace
     * is notified in both cases.
     */
    public void setIcon(Bitmap iconBitmap, boolean animate) {
        Bitmap currentIcon = getIcon();
        if (currentIcon != null) {
            if (iconBitmap == currentIcon) {
                return;
            }
        }
        this.previousIcon = currentIcon;
        setIconInternal(iconBitmap);
        if (animate && iconBitmap != null && currentIcon != null) {
            startTransition();
        } else {
            this.isTransitioning = true;
            endTransition();
        }
        if (this.workspace != null) {
            this.workspace.onIconChanged(this, iconBitmap);
        }
    }

    /**
     * Paint order: icon, title, label, overlay and optional shadow (or just the snapshot), then
     * the press or focus highlight, the ellipsis badge, the delete badge and extras. The alpha and
     * the canvas are restored at the end.
     */
    public void draw(Canvas canvas) {
        if (!this.visible || this.removed) {
            return;
        }
        this.drawing = true;
        Paint paint = textPaint;
        int saveCount = canvas.save();
        int oldAlpha = applyAlpha(paint, this.alpha);
        boolean isDeletePanel = this.deleteMode;
        Bitmap snapshot = this.snapshot;
        float scale = this.currentScale;
        boolean scaled = true;
        if (nearlyEqual(scale, normalScale)) {
            scaled = false;
        }
        if (scaled) {
            // Scales about the tile centre. Example: width 100 at scale 1.2 shifts left by (100 -
            // 120) / 2 = -10 before scaling.
            canvas.translate((this.width - (this.width * scale)) / 2.0f, (this.height - (this.height * scale)) / 2.0f);
            canvas.scale(scale, scale);
        }
        if (isDeletePanel) {
            // A snapshot already contains the lift margin, so the canvas is shifted only when
            // drawing live or while rendering one.
            if (snapshot == null || this.rendering) {
                canvas.translate(this.liftX, this.liftY);
            }
            // The wobble rotates about the centre of whatever is drawn: the live tile or the
            // larger snapshot.
            if (this.isWobbling) {
                if (snapshot == null) {
                    canvas.rotate(this.rotation, this.width / 2, this.height / 2);
                } else {
                    canvas.rotate(this.rotation, snapshot.getWidth() / 2, snapshot.getHeight() / 2);
                }
            }
        }
        boolean useSnapshot = snapshot != null && !this.rendering;
        if (useSnapshot) {
            drawSnapshot(canvas);
        } else {
            drawIconWithAlpha(canvas, paint);
            drawTitle(canvas, paint);
            if (!this.isEllipsis) {
                drawLabel(canvas, paint);
            }
            drawOverlay(canvas, paint);
            if (!this.shadowVisible) {
                drawShadow(canvas, shadowPaint);
            }
        }
        if (!isSelected()) {
            if (isPressed()) {
                drawHighlight(canvas, shadowPaint);
            }
        } else {
            drawFocus(canvas);
        }
        if (this.highlighted) {
            drawPressHighlight(canvas, shadowPaint);
        }
        // A dot-only label is drawn after the highlights so the small badge stays on top of them.
        if (!useSnapshot && this.isEllipsis) {
            drawLabel(canvas, paint);
        }
        if (this.locked || this.rendering || !this.dragging) {
        }
        if (snapshot == null && this.deleteMode && this.touchable) {
            drawDeleteIcon(canvas, paint);
        }
        if (this.extraDecor) {
            drawExtra(canvas, paint);
        }
        paint.setAlpha(oldAlpha);
        canvas.restoreToCount(saveCount);
        this.drawing = false;
    }

    /**
     * Draws at the bitmap's own size from the icon origin. scaleIcon is what keeps that size equal
     * to iconWidth and iconHeight.
     */
    protected void drawIcon(Canvas canvas, Bitmap bitmap, Paint paint) {
        if (bitmap != null && !bitmap.isRecycled()) {
            this.clipRect.set(this.iconLeft, this.iconTop, this.iconLeft + bitmap.getWidth(), this.iconTop + bitmap.getHeight());
            drawBitmapRect(canvas, bitmap, null, this.clipRect, paint);
        }
    }

    /**
     * Falls back to the shared default icon when there is no usable icon. The icon alpha is
     * multiplied into the paint first, and each branch then layers its own alpha on top.
     */
    protected void drawIconWithAlpha(Canvas canvas, Paint paint) {
        Bitmap bitmap;
        Bitmap currentIcon = this.icon;
        if (currentIcon == null || currentIcon.isRecycled()) {
            bitmap = loadDefaultIcon();
        } else {
            bitmap = currentIcon;
        }
        if (bitmap == null) {
            return;
        }
        if (bitmap.isRecycled()) {
            return;
        }
        int oldAlpha = paint.getAlpha();
        applyAlpha(paint, this.iconAlpha);
        if (!usesCustomIcon()) {
            Bitmap oldIcon = this.previousIcon;
            // Example: with transitionAlpha 155 and full icon alpha, the old icon draws at 155 and
            // the new one at 100.
            if (this.isTransitioning && oldIcon != null && !oldIcon.isRecycled()) {
                // Cross-fade from the previous icon to the new one
                int tempOldAlpha = applyAlpha(paint, this.transitionAlpha);
                this.tempRect.set(this.iconLeft, this.iconTop, this.iconLeft + oldIcon.getWidth(), this.iconTop + oldIcon.getHeight());
                drawBitmapRect(canvas, oldIcon, null, this.tempRect, paint);
                paint.setAlpha(tempOldAlpha);
                applyAlpha(paint, 255 - this.transitionAlpha);
                drawIcon(canvas, bitmap, paint);
                paint.setAlpha(tempOldAlpha);
            } else {
                drawIcon(canvas, bitmap, paint);
            }
        } else if (this.fadeOutActive && hasOverlay()) {
            int fadeOldAlpha = paint.getAlpha();
            applyAlpha(paint, this.flashAlpha);
            drawIcon(canvas, bitmap, paint);
            paint.setAlpha(fadeOldAlpha);
        } else {
            drawIcon(canvas, bitmap, paint);
        }
        paint.setAlpha(oldAlpha);
    }

    /**
     * Clears the label and its bitmaps for null or empty text. For other text it measures the
     * label, truncates it to fit, and sizes and builds the pill background. The old press shadow
     * is always dropped because the label size may change.
     */
    public void setLabel(String text) {
        recyclePressShadow();
        this.labelText = text;
        if (TextUtils.isEmpty(this.labelText)) {
            this.labelText = null;
            recycleLabelBitmap();
            recyclePressShadow();
        } else {
            this.isEllipsis = "...".equals(this.labelText) || "..".equals(this.labelText) || ".".equals(this.labelText);
            if (!this.isEllipsis) {
                int paddingH;
                // Single-character labels get the dimension for short labels as side padding.
                if (this.labelText.length() < 2) {
                    paddingH = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.b8);
                } else {
                    paddingH = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.b9);
                }
                this.bgWidth = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.b7);
                this.itemHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.b6);
                Paint paint = textPaint;
                float oldTextSize = paint.getTextSize();
                paint.setTextSize(this.textSize);
                int expectedWidth = this.bgWidth;
                int labelWidth = ColorUtils.getTextWidth(this.labelText, paint, this.textSize);
                // Truncation happens only once the tile has a width, so setSize must come before
                // setLabel. The cut text has its last three characters replaced with "..."; a text
                // of three characters or fewer is left as textCutoff returned it.
                if (this.width > 0) {
                    int maxWidth = this.width - (paddingH * 2);
                    if (labelWidth > maxWidth) {
                        this.labelText = StringUtils.textCutoff(this.labelText, paint, maxWidth);
                        // If nothing fits, the label is dropped. The shared paint's text size is
                        // not restored on this path.
                        if (StringUtils.isEmpty(this.labelText)) {
                            this.labelText = null;
                            return;
                        }
                        if (this.labelText.length() > 3) {
                            this.labelText = this.labelText.substring(0, this.labelText.length() - 3);
                            this.labelText += "...";
                        }
                        labelWidth = ColorUtils.getTextWidth(this.labelText, paint, this.textSize);
                    }
                }
                paint.setTextSize(oldTextSize);
                // The pill is never narrower than bgWidth. Example: bgWidth 40, label 30 and
                // padding 8 give max(40, 46) = 46.
                if (expectedWidth < labelWidth + paddingH + paddingH) {
                    expectedWidth = labelWidth + paddingH + paddingH;
                }
                this.itemWidth = expectedWidth;
                this.labelWidth = labelWidth;
                this.textBaseline = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.ba);
                if (!lowDensity) {
                    // The label bitmap is rebuilt only when missing, recycled or of the wrong
                    // size, so setting the same label twice keeps the existing bitmap.
                    if (this.labelBitmap == null || this.labelBitmap.isRecycled() || this.labelBitmap.getWidth() != this.itemWidth || this.labelBitmap.getHeight() != this.itemHeight) {
                        recycleLabelBitmap();
                        this.labelBitmap = createBgBitmap();
                        return;
                    }
                    return;
                }
                // Low-density screens load the stretchable background once; drawBackgroundTiles
                // adapts it to itemWidth at draw time.
                if (this.bgBitmap == null) {
                    this.bgBitmap = ResourceHelper.getSizedBitmap(R.drawable.theme_icon_new_bkg_normal, this.bgWidth, this.itemHeight);
                }
            } else {
                // A dot-only label gets a square background at the base width and draws no text.
                this.itemWidth = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.b7);
                this.itemHeight = this.itemWidth;
                this.bgWidth = 0;
                recycleLabelBitmap();
                this.labelBitmap = createBgBitmap();
            }
        }
    }

    /**
     * In delete mode the hover zone is the delete badge area: to the right of contentLeft, 2*liftX
     * wide and 2*liftY tall, centred on contentTop. A touch also hits if it falls inside the tile
     * expanded by half the content size on each side. Example: contentWidth 80 gives 40 px of
     * slack left and right. The left and top edges are exclusive and the right and bottom edges
     * inclusive.
     */
    public boolean hitTest(int touchX, int touchY, int contentLeft, int contentTop, int contentWidth, int contentHeight) {
        boolean touchInRect = false;
        if (isDeleteMode() && isTouchable()) {
            int lx = this.liftX;
            int ly = this.liftY;
            this.hovered = touchX > contentLeft && touchX < (lx * 2) + contentLeft && touchY > contentTop - ly && touchY < contentTop + ly;
        } else {
            this.hovered = false;
        }
        int halfWidth = contentWidth / 2;
        int halfHeight = contentHeight / 2;
        if (this.hovered || (touchX > contentLeft - halfWidth && touchX <= this.width + contentLeft + halfWidth && touchY > contentTop - halfHeight && touchY <= contentTop + this.height + halfHeight)) {
            touchInRect = true;
        }
        return touchInRect;
    }

    /**
     * Returns true once the move is finished. It waits while a scale keyframe is running. startTime
     * is taken on the first call and cleared when the move finishes or by setPosition.
     */
    public boolean updateMove(long time) {
        boolean completed = true;
        // There is nothing to animate when both steps are zero or the tile is already at the
        // target.
        if ((this.stepX == 0 && this.stepY == 0) || (this.posX == this.targetX && this.posY == this.targetY)) {
            return true;
        }
        // The move waits until the running scale keyframe has finished.
        if (hasKeyframes() && this.keyframeIndex >= 0) {
            return false;
        }
        // Zero marks not started, so the first call past this point starts the delay.
        if (this.startTime == 0) {
            this.startTime = time;
        }
        if (time - this.startTime < this.duration) {
            return false;
        }
        // The position is taken from the interpolated fraction of the whole delta, not by adding
        // steps. Example: savedX 0, targetX 300 and step 11 give a first fraction of 11/300, which
        // is about 0.037; 1 - 0.963^6 is about 0.20, so posX becomes 60.
        int deltaX = this.targetX - this.savedX;
        if (deltaX != 0) {
            this.travelX += this.stepX;
            int absTx = Math.abs(this.travelX);
            int absX = Math.abs(deltaX);
            if (absTx <= absX) {
                this.posX = ((int) (interpolator.getInterpolation((float) this.travelX / deltaX) * deltaX)) + this.savedX;
            }
        }
        int deltaY = this.targetY - this.savedY;
        if (deltaY != 0) {
            this.travelY += this.stepY;
            int absTy = Math.abs(this.travelY);
            int absY = Math.abs(deltaY);
            if (absTy <= absY) {
                this.posY = ((int) (interpolator.getInterpolation((float) this.travelY / deltaY) * deltaY)) + this.savedY;
            }
        }
        // Snaps to the target if the tile reached or passed it in the direction of travel.
        if ((this.stepX > 0 && this.posX >= this.targetX) || (this.stepX < 0 && this.posX <= this.targetX)) {
            this.posX = this.targetX;
        }
        if ((this.stepY > 0 && this.posY >= this.targetY) || (this.stepY < 0 && this.posY <= this.targetY)) {
            this.posY = this.targetY;
        }
        // A finished move clears startTime, so the next move waits for its own delay again.
        if (this.posX != this.targetX || this.posY != this.targetY) {
            completed = false;
        } else {
            this.startTime = 0L;
        }
        return completed;
    }

    public void enablePressed() {
        this.pressed = true;
    }

    public void disablePressed() {
        this.pressed = false;
        this.hovered = false;
    }

    /**
     * Starting a drag also clears the locked flag; repeated calls during a drag do nothing.
     */
    public void startDrag() {
        if (!this.dragging) {
            this.dragging = true;
            setLocked(false);
        }
    }

    public void endDrag() {
        this.dragging = false;
    }

    public boolean isDragging() {
        return this.dragging;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * The sign of the random angle picks the swing bounds: zero or negative gives -1. Math.abs of
     * a remainder by five gives a start frame from 0 to 4.
     */
    public void startWobble() {
        this.isWobbling = true;
        int rand = random.nextInt();
        this.rotation = rand % 2.0f;
        this.rotationDirection = !(this.rotation > 0.0f) ? (byte) -1 : (byte) 1;
        this.wobbleIndex = Math.abs(rand % wobbleFrameCount);
    }

    public void stopWobble() {
        setRotation(0.0f);
        this.isWobbling = false;
    }

    /**
     * Adds 0.8 degrees per call and reverses at the bounds. Example with direction -1 starting at
     * 0: 0.8, then 1.6 clamped to 1.4, then the swing heads back down. The offset frame advances
     * every call and wraps after five.
     */
    public void stepWobble() {
        if (!this.isWobbling) {
            return;
        }
        this.rotation += this.rotationSpeed;
        if (this.rotationDirection == -1) {
            if (this.rotation < -2.0f) {
                this.rotation = -2.0f;
                this.rotationSpeed = Math.abs(this.rotationSpeed);
            } else if (this.rotation > 1.4f) {
                this.rotation = 1.4f;
                this.rotationSpeed = -Math.abs(this.rotationSpeed);
            }
        } else if (this.rotation > 2.0f) {
            this.rotation = 2.0f;
            this.rotationSpeed = -Math.abs(this.rotationSpeed);
        } else if (this.rotation < -1.4f) {
            this.rotation = -1.4f;
            this.rotationSpeed = Math.abs(this.rotationSpeed);
        }
        this.wobbleIndex = (this.wobbleIndex + 1) % wobbleFrameCount;
    }

    public float[] getWobbleOffset() {
        return wobbleOffsets[this.wobbleIndex];
    }

    /**
     * Starts the delete-badge fade. The badge alpha drops from 255 while the overlay icon alpha
     * rises from 0.
     */
    public void startFadeOut() {
        this.fadeAlpha = 255;
        this.flashAlpha = 0;
        this.fadeOutActive = true;
    }

    /**
     * The badge reaches 0 after 5 calls (51 * 5 = 255). The icon reaches 255 after 13 calls (20 *
     * 13 = 260, clamped).
     */
    public void stepFadeOut() {
        this.fadeAlpha -= 51;
        if (this.fadeAlpha < 0) {
            this.fadeAlpha = 0;
        }
        this.flashAlpha += 20;
        if (this.flashAlpha > 255) {
            this.flashAlpha = 255;
        }
    }

    public void stopFadeOut() {
        this.fadeOutActive = false;
    }

    public boolean isFadingOut() {
        return this.fadingOut;
    }

    /**
     * Raises the text alpha by 30 per call and returns true while the fade continues. At 255 or
     * more, finishFade pins the alpha to 255, clears flag 64 and the method returns false.
     */
    public boolean stepFadeAlpha() {
        if (!this.fadingOut) {
            return false;
        }
        this.textAlpha += 30;
        if (this.textAlpha >= 255) {
            finishFade();
            return false;
        }
        return true;
    }

    public void finishFade() {
        if (this.fadingOut) {
            this.textAlpha = 255;
            this.fadingOut = false;
            if (this.workspace != null) {
                this.workspace.removeAnimationFlag(64);
            }
        }
    }

    public boolean hasMoved() {
        return this.originState != this.state;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isHovered() {
        return this.hovered;
    }

    /**
     * Fills in the icon size from a dimension the first time it is needed; the icon height works
     * the same way.
     */
    public int getIconWidth() {
        if (this.iconWidth < 1) {
            this.iconWidth = DimenRemapper.getRemappedDimen(com.android.browserirob.R.dimen.ak);
        }
        return this.iconWidth;
    }

    public int getIconHeight() {
        if (this.iconHeight < 1) {
            this.iconHeight = DimenRemapper.getRemappedDimen(com.android.browserirob.R.dimen.al);
        }
        return this.iconHeight;
    }

    public int getIconLeft() {
        return this.iconLeft;
    }

    public int getIconTop() {
        return this.iconTop;
    }

    /**
     * Centres the icon horizontally and aligns it to the top. Example: width 100 and icon 60 give
     * iconLeft 20.
     */
    protected void layoutIcon() {
        this.iconLeft = (this.width - this.iconWidth) / 2;
        this.iconTop = 0;
    }

    /**
     * Records the current position as the start point that updateMove interpolates from.
     */
    public void saveOrigin() {
        this.savedX = this.posX;
        this.savedY = this.posY;
    }

    /**
     * Returns true while a scale animation should keep running. A step of magnitude 1e-4 is
     * treated as stalled and reset. When the step reaches or passes the target, the scale is
     * pinned to it and the next keyframe row is tried. onAnimationEnd runs only when no row is
     * left.
     */
    public boolean updateScale() {
        if (!nearlyEqual(this.currentScale, this.targetScale)) {
            if (nearlyEqual(1.0E-4f, Math.abs(this.scaleStep))) {
                reset();
                return false;
            }
            boolean continueAnimation = true;
            this.currentScale += this.scaleStep;
            boolean atLimit = (this.scaleStep > 0.0f && this.currentScale >= this.targetScale) || (this.scaleStep < 0.0f && this.currentScale <= this.targetScale);
            if (atLimit) {
                continueAnimation = false;
            }
            if (!continueAnimation) {
                this.currentScale = this.targetScale;
                continueAnimation = advanceKeyframe();
                if (!continueAnimation) {
                    onAnimationEnd();
                }
            }
            return continueAnimation;
        }
        // Already at the target: the method only tries to start the next keyframe row.
        return advanceKeyframe();
    }

    public boolean isTouchable() {
        return this.touchable;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Returns null for a zero size or a failed allocation. With a delete badge or a label, the
     * bitmap gets a lift margin on every side, because both stick out above and to the left of the
     * tile. Example: width 100 and lift 20 give a width of 140. The rendering flag makes draw
     * paint the live tile instead of the snapshot.
     */
    public Bitmap renderToBitmap() {
        if (this.width < 1) {
            return null;
        }
        if (this.height < 1) {
            return null;
        }
        Bitmap bitmap = null;
        this.rendering = true;
        this.touchOffsetX = 0;
        this.touchOffsetY = 0;
        try {
            if (this.deleteMode || hasLabel()) {
                bitmap = Bitmap.createBitmap(this.width + (this.liftX * 2), this.height + (this.liftY * 2), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.translate(this.liftX, this.liftY);
                draw(canvas);
            } else {
                bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
                draw(new Canvas(bitmap));
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e2) {
        }
        this.rendering = false;
        return bitmap;
    }

    protected Bitmap getIcon() {
        return this.icon;
    }

    protected int getLabelTextSize() {
        return this.labelTextSize;
    }

    public String getLabel() {
        return this.labelText;
    }

    public String getLabelText() {
        return this.labelText;
    }

    public boolean hasLabel() {
        return this.labelText != null;
    }

    public void resetIcon() {
        this.icon = loadDefaultIcon();
    }

    /**
     * Compares by identity with the shared bitmap; a copy made from the same resource does not
     * count.
     */
    public boolean isUsingDefaultIcon() {
        return defaultIcon != null && getIcon() == defaultIcon;
    }

    /**
     * Builds the shared fallback as a mutable copy sized to the calling tile's icon size. The
     * first tile to call this sets the size for all tiles, until the bitmap is recycled or
     * reloadDefaultIcon rebuilds it.
     */
    public Bitmap loadDefaultIcon() {
        if (defaultIcon == null || defaultIcon.isRecycled()) {
            Bitmap bitmap = ResourceHelper.getSizedBitmap(R.drawable.home_fastlink_default_icon, getIconWidth(), getIconHeight());
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    defaultIcon = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (OutOfMemoryError e) {
                }
            }
        }
        return defaultIcon;
    }

    /**
     * The method does nothing during draw or when the icon is the shared default. Otherwise it
     * recycles the icon, clears the reference and drops the press shadow as well.
     */
    public void recycleIcon() {
        if (this.drawing || this.icon == null || isUsingDefaultIcon()) {
            return;
        }
        if (!this.icon.isRecycled()) {
            this.icon.recycle();
        }
        this.icon = null;
        recyclePressShadow();
    }

    /**
     * Runs after the cross-fade ends. It does nothing if a new fade has started, and it only
     * forgets previousIcon when that bitmap is the shared default or still the current icon.
     */
    void recycleOldIcon() {
        if (this.isTransitioning) {
            return;
        }
        if (defaultIcon == this.previousIcon || this.icon == this.previousIcon) {
            this.previousIcon = null;
            return;
        }
        if (this.previousIcon != null) {
            if (!this.previousIcon.isRecycled()) {
                this.previousIcon.recycle();
            }
            this.previousIcon = null;
        }
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    public boolean isPressed() {
        return this.pressed;
    }

    /**
     * Hook that reset and onAnimationEnd call after a scale animation ends; it does nothing here.
     */
    protected void onStateChanged() {
    }

    /**
     * Sets both fields, so hasMoved stays false until setState changes state.
     */
    public void setOriginState(int state) {
        this.originState = state;
        this.state = state;
    }

    /**
     * Teleports the tile. Any running move is cancelled and the new point becomes both its start
     * and its target.
     */
    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.savedX = x;
        this.savedY = y;
        this.targetX = x;
        this.targetY = y;
        this.stepX = 0;
        this.stepY = 0;
        this.travelX = 0;
        this.travelY = 0;
        this.startTime = 0L;
        this.duration = 0;
    }

    /**
     * Loads the focus drawable once and stretches it over the padded icon rect.
     */
    protected void drawFocus(Canvas canvas) {
        if (this.focusDrawable == null) {
            this.focusDrawable = ResourceHelper.getDrawable(R.drawable.focus_bg);
        }
        if (this.focusDrawable != null) {
            computeContentRect(contentRect);
            this.focusDrawable.setBounds((int) contentRect.left, (int) contentRect.top, (int) contentRect.right, (int) contentRect.bottom);
            this.focusDrawable.draw(canvas);
        }
    }

    protected void drawShadow(Canvas canvas, Paint paint) {
        drawRoundBackground(canvas, paint);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDragOffset(int x, int y) {
        this.dragOffsetX = x;
        this.dragOffsetY = y;
    }

    protected void drawHighlight(Canvas canvas, Paint paint) {
        drawRoundBackground(canvas, paint);
    }

    /**
     * Empty titles clear the title. With the "new" badge on, the title is cut to leave room for
     * the badge's width; if the badge bitmap cannot be loaded, the previous title is kept. The
     * shared paint's text size is changed here and not restored.
     */
    public void setTitle(String title) {
        if (StringUtils.isEmpty(title)) {
            this.displayText = null;
            this.titleWidth = 0;
            return;
        }
        if (this.showNewBadge) {
            this.newBadge = ResourceHelper.getBitmapById(R.drawable.home_fastlink_new);
            if (this.newBadge != null) {
                textPaint.setTextSize(getLabelTextSize());
                this.displayText = StringUtils.textCutoff(title, textPaint, this.width - this.newBadge.getWidth());
                this.titleWidth = (int) textPaint.measureText(this.displayText);
                return;
            }
            return;
        }
        textPaint.setTextSize(getLabelTextSize());
        this.displayText = StringUtils.textCutoff(title, textPaint, this.width);
        this.titleWidth = (int) textPaint.measureText(this.displayText);
    }

    public void onOffset(int offset) {
    }

    /**
     * Shifts only the current position; the start and target of any move stay where they were.
     */
    public void offsetPosition(int offsetX, int offsetY) {
        this.posX += offsetX;
        this.posY += offsetY;
    }

    /**
     * Fills the rounded icon area with a fixed ARGB color, then restores the shared paint's color.
     */
    protected void drawPressHighlight(Canvas canvas, Paint paint) {
        int oldPaintColor = paint.getColor();
        paint.setColor(2137244671);
        drawRoundBackground(canvas, paint);
        paint.setColor(oldPaintColor);
    }

    /**
     * Re-centres the icon. An existing label is not re-truncated to the new width.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        layoutIcon();
    }

    /**
     * The item alpha is multiplied in only when the tile is not fully opaque, to avoid touching
     * the paint otherwise.
     */
    protected void drawRoundBackground(Canvas canvas, Paint paint) {
        int oldPaintAlpha = paint.getAlpha();
        if (this.alpha != 255) {
            applyAlpha(paint, this.alpha);
        }
        computeContentRect(contentRect);
        canvas.drawRoundRect(contentRect, cornerRadius, cornerRadius, paint);
        paint.setAlpha(oldPaintAlpha);
    }

    /**
     * Resizes the icon bitmap to the new size before re-centring it.
     */
    public void setIconSize(int width, int height) {
        this.iconWidth = width;
        this.iconHeight = height;
        scaleIcon();
        layoutIcon();
    }

    /**
     * Centres the title using the width measured in setTitle and places its baseline textTop below
     * the icon bottom. The "new" badge sits left of the text by four thirds of its width and 1.1
     * of its height above the baseline. For example, textStartX 30 and a badge 12 wide give a left
     * edge of 14. The badge uses the icon alpha rather than the text alpha.
     */
    protected void drawTitle(Canvas canvas, Paint paint) {
        if (this.displayText == null) {
            return;
        }
        boolean oldAntiAlias = paint.isAntiAlias();
        paint.setAntiAlias(true);
        if (this.pressed) {
            paint.setColor(this.pressedTextColor);
        } else {
            paint.setColor(this.normalTextColor);
        }
        int oldPaintAlpha = paint.getAlpha();
        paint.setAlpha(this.textAlpha);
        paint.setTextSize(this.labelTextSize);
        if (this.hasTextShadow) {
            paint.setShadowLayer(2.0f, shadowOffset, shadowOffset, this.textShadowColor);
        }
        int textStartX = (this.width - this.titleWidth) / 2;
        int textTopY = this.iconTop + getIconHeight() + this.textTop;
        canvas.drawText(this.displayText, textStartX, textTopY, paint);
        if (this.hasTextShadow) {
            paint.clearShadowLayer();
        }
        if (this.showNewBadge) {
            if (this.newBadge == null || this.newBadge.isRecycled()) {
                this.newBadge = ResourceHelper.getBitmapById(R.drawable.home_fastlink_new);
            }
            if (this.newBadge != null && !this.newBadge.isRecycled()) {
                int newHeight = this.newBadge.getHeight();
                int newLeft = textStartX - ((this.newBadge.getWidth() * 4) / 3);
                int newTop = (int) (textTopY - (newHeight * 1.1f));
                paint.setAlpha(oldPaintAlpha);
                applyAlpha(paint, this.iconAlpha);
                canvas.drawBitmap(this.newBadge, newLeft, newTop, paint);
            }
        }
        paint.setAlpha(oldPaintAlpha);
        paint.setAntiAlias(oldAntiAlias);
    }

    public boolean hasOverlay() {
        return false;
    }

    protected void drawOverlay(Canvas canvas, Paint paint) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Also true during a cross-fade away from the default icon, since previousIcon still holds it.
     */
    public boolean isShowingDefaultIcon() {
        return defaultIcon != null && (isUsingDefaultIcon() || this.previousIcon == defaultIcon);
    }

    protected void drawExtra(Canvas canvas, Paint paint) {
    }

    /**
     * Loads the delete badge only while delete mode is on.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        if (deleteMode) {
            this.deleteIcon = ResourceHelper.getBitmapById(R.drawable.theme_delete_fg_normal);
        } else {
            this.deleteIcon = null;
        }
    }

    /**
     * Draws the label pill near the tile's top-right corner. Its left edge is width - itemWidth +
     * bgWidth/5; for example, width 100, itemWidth 50 and bgWidth 40 give 58. The text is centred
     * inside the pill, and a pressed tile also gets the press shadow, built on first use. The
     * method does nothing for an empty label or when the item alpha is 0 or less.
     */
    protected void drawLabel(Canvas canvas, Paint paint) {
        int labelAlpha = this.alpha;
        if (StringUtils.isEmpty(this.labelText)) {
            return;
        }
        if (labelAlpha <= 0) {
            return;
        }
        int oldAlpha = applyAlpha(paint, labelAlpha);
        int oldWidth = this.itemWidth;
        int oldHeight = this.itemHeight;
        int labelOffset = this.width - oldWidth;
        int labelLeft = labelOffset + (this.bgWidth / 5);
        int labelTop = computeLabelY(oldHeight);
        if (!lowDensity || this.isEllipsis) {
            Bitmap background = this.labelBitmap;
            if (background == null || background.isRecycled()) {
                return;
            }
            drawBitmapAt(canvas, background, labelLeft, labelTop, paint);
        } else {
            if (this.bgBitmap == null) {
                return;
            }
            canvas.save();
            canvas.translate(labelLeft, labelTop);
            drawBackgroundTiles(canvas, paint, 255);
            canvas.restore();
        }
        if (!this.isEllipsis) {
            Paint.Align oldAlign = paint.getTextAlign();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(this.textColor);
            paint.setTextSize(this.textSize);
            float textX = labelLeft + ((oldWidth - this.labelWidth) / 2.0f);
            // Vertical centring: half the pill height plus half the text size, raised by the
            // baseline adjustment from the dimension set in setLabel.
            float textY = (oldHeight / 2) + labelTop + (this.textSize / 2) - this.textBaseline;
            canvas.drawText(this.labelText, textX, textY, paint);
            paint.setFakeBoldText(false);
            paint.setTextAlign(oldAlign);
        }
        if (this.pressed && !this.isEllipsis) {
            if (this.pressShadow == null) {
                this.pressShadow = createPressShadow();
            }
            if (this.pressShadow != null && !this.pressShadow.isRecycled()) {
                drawBitmapAt(canvas, this.pressShadow, labelLeft, labelTop, paint);
            }
        }
        paint.setAlpha(oldAlpha);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Restores the default flags and alphas. setLabel(null) also recycles the label bitmap and the
     * press shadow.
     */
    public void resetState() {
        this.shadowVisible = true;
        this.visible = true;
        this.enabled = true;
        this.showNewBadge = false;
        this.touchable = true;
        this.removed = false;
        this.disabled = false;
        this.locked = false;
        this.dragging = false;
        this.highlighted = false;
        resetAlphas();
        setLabel((String) null);
    }

    /**
     * Places the badge at the icon's left edge, moved left by a third of its own width and above
     * the top by two fifths of liftY. While fade-out runs it uses fadeAlpha instead of the item
     * alpha.
     */
    protected void drawDeleteIcon(Canvas canvas, Paint paint) {
        Bitmap deleteIcon = this.deleteIcon;
        if (deleteIcon == null || deleteIcon.isRecycled()) {
            return;
        }
        int iconLeft = (((this.width - this.iconWidth) / 2) - (deleteIcon.getWidth() / 3));
        int iconTop = (this.liftY * (-2)) / 5;
        int oldPaintAlpha = paint.getAlpha();
        Rect clip = this.clipRect;
        if (this.fadeOutActive) {
            applyAlpha(paint, this.fadeAlpha);
            clip.set(iconLeft, iconTop, deleteIcon.getWidth() + iconLeft, deleteIcon.getHeight() + iconTop);
            drawBitmapRect(canvas, deleteIcon, null, clip, paint);
            paint.setAlpha(oldPaintAlpha);
            return;
        }
        int normalOldAlpha = applyAlpha(paint, this.alpha);
        clip.set(iconLeft, iconTop, deleteIcon.getWidth() + iconLeft, deleteIcon.getHeight() + iconTop);
        drawBitmapRect(canvas, deleteIcon, null, clip, paint);
        paint.setAlpha(normalOldAlpha);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onDetach() {
    }

    /**
     * Turning the badge off recycles its bitmap. Turning it on cuts the current title again to
     * leave room for the badge; since the cut starts from the already-shortened displayText, text
     * removed earlier does not come back.
     */
    public void setNewBadge(boolean enabled) {
        this.showNewBadge = enabled;
        if (!enabled) {
            if (this.newBadge != null && !this.newBadge.isRecycled()) {
                this.newBadge.recycle();
            }
            this.newBadge = null;
            return;
        }
        if (this.displayText != null) {
            this.newBadge = ResourceHelper.getBitmapById(R.drawable.home_fastlink_new);
            if (this.newBadge != null) {
                textPaint.setTextSize(getLabelTextSize());
                this.displayText = StringUtils.textCutoff(this.displayText, textPaint, this.width - this.newBadge.getWidth());
                this.titleWidth = (int) textPaint.measureText(this.displayText);
            }
        }
    }

    public void setShadowVisible(boolean shadowVisible) {
        this.shadowVisible = shadowVisible;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    /** Whether the item still shows its "new" badge (not launched yet). */
    public boolean isNew() {
        return this.showNewBadge;
    }

    /** Ends every running scale, fade and cross-fade animation at once. */
    public void stopAnimation() {
        reset();
        stopFadeOut();
        endTransition();
    }

    public void remove() {
        this.removed = true;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Selecting also sets pressed. Deselecting clears pressed and hovered.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            enablePressed();
        } else {
            disablePressed();
        }
        this.selected = selected;
    }

    /**
     * Resizes the icon to iconWidth by iconHeight unless it is missing, recycled, the shared
     * default or already that size. If resizing runs out of memory, the original is kept.
     * Otherwise the old bitmap is recycled through recycleIcon, which skips it during draw, and
     * the scaled copy takes its place.
     */
    protected void scaleIcon() {
        if (this.icon == null || this.icon.isRecycled() || getIconWidth() <= 0 || getIconHeight() <= 0 || isUsingDefaultIcon()) {
            return;
        }
        if (this.icon.getWidth() == this.iconWidth && this.icon.getHeight() == this.iconHeight) {
            return;
        }
        Bitmap scaledIcon;
        try {
            scaledIcon = Bitmap.createScaledBitmap(this.icon, this.iconWidth, this.iconHeight, true);
        } catch (OutOfMemoryError e) {
            scaledIcon = this.icon;
        }
        if (scaledIcon != this.icon) {
            recycleIcon();
        }
        this.icon = scaledIcon;
    }

    public boolean usesCustomIcon() {
        return false;
    }

    /**
     * Reloads only the resources the tile is already using, rebuilds the label through setLabel,
     * and then refreshes the night mode, the text colors and the alphas, so icon dimming follows a
     * theme change.
     */
    public void reloadResources() {
        if (this.deleteIcon != null) {
            this.deleteIcon = ResourceHelper.getBitmapById(R.drawable.theme_delete_fg_normal);
        }
        if (this.focusDrawable != null) {
            this.focusDrawable = ResourceHelper.getDrawable(R.drawable.focus_bg);
        }
        if (!StringUtils.isEmpty(this.labelText)) {
            if (!lowDensity) {
                if (this.labelBitmap != null) {
                    recycleLabelBitmap();
                    setLabel(this.labelText);
                }
            } else if (this.bgBitmap != null) {
                this.bgBitmap = ResourceHelper.getSizedBitmap(R.drawable.theme_icon_new_bkg_normal, this.bgWidth, this.itemHeight);
                setLabel(this.labelText);
            }
        }
        this.textColor = ResourceHelper.getColor(R.color.theme_common_color_a5);
        this.nightMode = BrowserEngine.getInstance().getLoader().isNightMode();
        loadColors();
        resetAlphas();
    }

    public int getLastState() {
        return this.lastState;
    }

    public int getOriginState() {
        return this.originState;
    }
}
