/*
 * Shows an array of page drawables and lets the user drag or animate between the current page and
 * its neighbours. Touch moves in onTouchEvent add horizontal translation to the shared matrix.
 * onDraw reads that translation as an offset and lays out the current, previous and next pages
 * from it: the page on top follows the offset fully, while the page underneath moves at 35% under
 * a fading shade. On release, or on scrollToPage, a TranslateAnimation is stored in animation and
 * stepped by each onDraw, which copies its matrix into the same field until it ends. The start and
 * end of each slide reach the listener through handler messages, and setPages must come first:
 * without pages nothing is drawn, touches are refused and scrollToPage throws.
 */
package com.tencent.mtt.browser.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.tencent.mtt.browser.x5.x5webview.TouchVelocityTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PageSlideView extends View
{
    /**
     * Index into pages of the page shown at rest. Within this class it is set only by setPages;
     * after a slide the listener receives the target index instead.
     */
    int currentIndex;
    /**
     * The running slide, or null when idle. onDraw steps it and clears it once it reports no more
     * frames, and isScrolling is true while it is set.
     */
    Animation animation;
    Listener listener;
    /**
     * Created in init on the constructing thread's looper. It delivers listener callbacks as
     * message 1 (start) and message 0 (end), with the from and to indexes in arg1 and arg2.
     */
    Handler handler;
    private Drawable[] pages;
    private Drawable shade;
    /**
     * Extra horizontal space between pages. It is added to one page width in the slide distance
     * and in the overscroll limits.
     */
    private int pageGap;
    private Drawable edge;
    private int edgeWidth;
    private Drawable divider;
    private int dividerWidth;
    /**
     * The last touch X, or null. A move is ignored while this is null, and reset clears it.
     */
    private Float lastX;
    /**
     * Collects move events so that a release can read a horizontal velocity for the fling
     * decision.
     */
    private TouchVelocityTracker flingTracker;
    private boolean touchEnabled;
    private Transformation transformation = new Transformation();
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    /**
     * The velocity a release must reach, compared against the tracker's velocityX, to turn a short
     * drag into a page change.
     */
    private int flingThreshold = 1000;
    /** How long a slide to another page takes, in ms. */
    private int animationDuration = 300;
    private Drawable background = null;
    /**
     * Reported by isDragging. onTouchEvent sets it on down and clears it on up or cancel, and it
     * starts out true.
     */
    private boolean touching = true;
    private Rect currentBounds = new Rect();
    private Rect previousBounds = new Rect();
    private Rect nextBounds = new Rect();
    private RectF clipBounds = new RectF();
    /**
     * Reused every frame to list the bounds of pages that report no transparent region; these are
     * cut out of the background.
     */
    private ArrayList<Rect> opaqueRects = new ArrayList<Rect>(3);
    /**
     * Held weakly so this view does not keep the overlay alive; once that view is collected,
     * drawOverlay draws nothing.
     */
    private WeakReference<View> overlayView = new WeakReference<View>(null);
    // -1 until the drag direction is known, 1 towards the next page, 0 towards the previous one
    private int direction = -1;

    public interface Listener
    {
        void onPageScrollStart(int from, int to);

        void onPagesReleased(Drawable[] pages);

        void onPageScrollEnd(int from, int to);
    }

    public PageSlideView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs the listener callbacks on the handler's looper, after the draw or animation step that
     * posted them has returned. The listener is checked again here because setListener may have
     * cleared it after posting.
     */
    private class FlipHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (listener != null)
                        listener.onPageScrollEnd(msg.arg1, msg.arg2);
                    break;

                case 1:
                    if (listener != null)
                        listener.onPageScrollStart(msg.arg1, msg.arg2);
                    break;
            }
        }
    }

    private void drawOverlay(Canvas canvas) {
        View view = overlayView.get();
        if (view != null)
            view.draw(canvas);
    }

    /**
     * Copies the paint's alpha, colour filter, bitmap-filter flag and dither flag onto a drawable,
     * since drawables are drawn with their own state rather than with a Paint.
     */
    private static void applyPaint(Drawable drawable, Paint paint) {
        drawable.setAlpha(paint.getAlpha());
        drawable.setColorFilter(paint.getColorFilter());
        drawable.setFilterBitmap((paint.getFlags() & Paint.FILTER_BITMAP_FLAG) != 0);
        drawable.setDither((paint.getFlags() & Paint.DITHER_FLAG) != 0);
    }

    /**
     * A shade backed by a bitmap counts as ready only while that bitmap exists and is not
     * recycled, because drawing a recycled bitmap throws. Any other non-null shade is ready.
     */
    private boolean isShadeReady() {
        if (shade instanceof BitmapDrawable) {
            return ((BitmapDrawable) shade).getBitmap() != null && !((BitmapDrawable) shade).getBitmap().isRecycled();
        }
        return shade != null;
    }

    private boolean hasEdge() {
        return edge != null;
    }

    private boolean hasDivider() {
        return divider != null;
    }

    private void init() {
        handler = new FlipHandler();
        flingTracker = new TouchVelocityTracker(5, 10, 200);
    }

    /**
     * Neighbours are null at the ends of the array and before setPages. onDraw and the release
     * logic read null as "no page to reach".
     */
    private Drawable getPreviousPage() {
        return pages != null && currentIndex > 0 ? pages[currentIndex - 1] : null;
    }

    private Drawable getNextPage() {
        return pages != null && currentIndex < pages.length - 1 ? pages[currentIndex + 1] : null;
    }

    /**
     * These limits decide when a drag counts as overscroll. With a previous page, the offset may
     * reach pageGap plus one width to the right; with a next page, the same distance to the left;
     * otherwise no distance at all. For example, with no previous page any positive offset is
     * overscroll.
     */
    private int getMinOffset() {
        return getPreviousPage() != null ? -(pageGap + getWidth()) : 0;
    }

    private int getMaxOffset() {
        return getNextPage() != null ? pageGap + getWidth() * 2 : getWidth();
    }

    public void setFlingVelocity(int velocity) {
        flingTracker.setVelocity(velocity, 0);
    }

    /**
     * Applies the paint to the pages already held and keeps it, so setPages applies it to later
     * pages too.
     */
    public void setPaint(Paint paint) {
        if (this.pages != null) {
            for (Drawable drawable : this.pages) {
                applyPaint(drawable, paint);
            }
        }
        this.paint = paint;
    }

    public void setMask(Drawable drawable) {
        shade = drawable;
    }

    public void setTitleBarView(View view) {
        View current = overlayView.get();
        if (current != view) {
            overlayView = new WeakReference<View>(view);
            invalidate();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDragging(boolean touching) {
        this.touching = touching;
    }

    /**
     * Replaces the pages without touching the matrix, so a translation left by an earlier drag or
     * slide stays in place. An index outside the array makes onDraw fail on pages[currentIndex]
     * and draw nothing, because its exceptions are caught.
     */
    public void setPages(Drawable[] pages, int index) {
        this.pages = pages;
        currentIndex = index;
        if (pages != null && paint != null)
            setPaint(paint);
    }

    public Drawable[] getPages() {
        return pages;
    }

    /**
     * Hands the pages to onPagesReleased before forgetting them, then clears the translation, the
     * drag start and any animation. Removing all handler messages means no start or end callback
     * from an earlier slide arrives after the reset.
     */
    public void reset() {
        if (pages != null && listener != null)
            listener.onPagesReleased(pages);
        matrix.reset();
        lastX = null;
        animation = null;
        pages = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    /** Where the drag that begins now started, so the first move is measured from it. */
    public void setTouchStartX(int x) {
        lastX = (float) x;
    }

    public void setFlingThreshold(int threshold) {
        flingThreshold = threshold;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * The slide always covers one width plus pageGap, because onDraw initializes it with that
     * size. It moves towards the previous page when index is lower and towards the next page
     * otherwise, including when index equals currentIndex. Only adjacent pages are drawn, so a
     * farther index still slides one page; the listener receives index as the target.
     */
    public void scrollToPage(final int index) {
        if (pages == null)
            throw new RuntimeException("You should call setPages first");

        int step = index < currentIndex ? 1 : -1;
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, step,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(animationDuration);
        anim.setInterpolator(new DecelerateInterpolator(4.0f));
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
                if (listener != null)
                    handler.obtainMessage(1, currentIndex, index).sendToTarget();
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                if (listener != null)
                    handler.obtainMessage(0, currentIndex, index).sendToTarget();
                animation = null;
            }
        });
        // The start time is taken from the first frame that asks for a transformation. onDraw's
        // first pass only initializes the animation, so motion begins on the frame after that.
        anim.setStartTime(Animation.START_ON_FIRST_FRAME);
        // Pending notifications from an earlier slide are dropped, so the listener gets no stale
        // start or end after this slide begins.
        handler.removeMessages(0);
        handler.removeMessages(1);
        animation = anim;
        invalidate();
    }

    public boolean isDragging() {
        return touching;
    }

    public boolean isScrolling() {
        return animation != null;
    }

    /**
     * Declares that the view fully covers its bounds, so the framework may skip drawing what lies
     * behind it.
     */
    @Override
    public boolean isOpaque() {
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            if (pages != null) {
                // Each frame with a running animation advances it and invalidates again, so frames
                // keep coming until getTransformation reports the end and the field is cleared.
                // The matrix keeps the last transformation, which becomes the resting offset.
                if (animation != null) {
                    if (!animation.isInitialized()) {
                        // The size given is one width plus pageGap, so the relative translation
                        // set in scrollToPage becomes exactly one page step in pixels.
                        int size = pageGap + getWidth();
                        animation.initialize(size, getHeight(), size, getHeight());
                        matrix.reset();
                    } else if (animation.getTransformation(getDrawingTime(), transformation)) {
                        matrix.set(transformation.getMatrix());
                    } else {
                        animation = null;
                    }
                    invalidate();
                }
                if (pages != null) {
                    Drawable current = pages[currentIndex];
                    Drawable previous = getPreviousPage();
                    Drawable next = getNextPage();
                    int width = getWidth();
                    int height = getHeight();
                    float[] values = new float[9];
                    matrix.getValues(values);
                    // A positive offset reveals the previous page on the left and a negative one
                    // reveals the next page on the right. progress is how far the slide has gone,
                    // as a fraction of the width.
                    float offset = values[Matrix.MTRANS_X];
                    float progress = Math.abs(offset) / width;
                    // Clamp to [0, 1]
                    if (progress < 0.0f)
                        progress = 0.0f;
                    else if (progress > 1.0f)
                        progress = 1.0f;

                    // The page underneath moves at 35% of the drag offset
                    if (offset >= 0.0f) {
                        // Dragging right: the current page follows the offset in full, while the
                        // previous page starts 35% of a width to the left and closes in at 35% of
                        // the offset. With width 1000 and offset 400, the current page spans 400
                        // to 1400 and the previous one spans -210 to 790; at offset 1000 the
                        // previous page sits at 0.
                        currentBounds.set((int) offset, 0, (int) offset + width, height);
                        if (previous != null) {
                            int left = (int) (-0.35f * width + 0.35f * offset);
                            previousBounds.set(left, 0, left + width, height);
                        }
                    }
                    // At an offset of exactly 0 both blocks run, and this one sets the current
                    // page's bounds last.
                    if (offset <= 0.0f) {
                        // Dragging left with a next page: the next page comes in from the right
                        // with the full offset while the current page moves at 35%. With width
                        // 1000 and offset -400, the current page starts at -140 and the next at
                        // 600. At the last page, the current page follows the offset in full
                        // instead.
                        if (next != null) {
                            currentBounds.set((int) (0.35f * offset), 0, (int) (0.35f * offset) + width, height);
                            nextBounds.set((int) (width + offset), 0, (int) (width + offset) + width, height);
                        } else {
                            currentBounds.set((int) offset, 0, (int) offset + width, height);
                        }
                    }

                    // Draw the background only where no opaque page covers it
                    if (background != null) {
                        // A page counts as opaque when getTransparentRegion returns null. Each
                        // such rectangle is mapped through the matrix and removed from the clip
                        // with DIFFERENCE, and save/restore keeps that clip away from the page
                        // drawing that follows.
                        opaqueRects.clear();
                        if (previous != null && previous.getTransparentRegion() == null)
                            opaqueRects.add(previousBounds);
                        if (current != null && current.getTransparentRegion() == null)
                            opaqueRects.add(currentBounds);
                        if (next != null && next.getTransparentRegion() == null)
                            opaqueRects.add(nextBounds);
                        canvas.save();
                        for (Rect rect : opaqueRects) {
                            clipBounds.set(rect);
                            matrix.mapRect(clipBounds);
                            canvas.clipRect(clipBounds, Region.Op.DIFFERENCE);
                        }
                        background.draw(canvas);
                        canvas.restore();
                    }

                    canvas.save();
                    if (offset >= 0.0f) {
                        if (previous != null) {
                            previous.setBounds(previousBounds);
                            previous.draw(canvas);
                            if (isShadeReady()) {
                                shade.setBounds(previousBounds);
                                // The shade darkens the revealed previous page and lightens as
                                // that page arrives: alpha is 255 at offset 0, 153 at 40% of the
                                // width and 0 at a full width.
                                shade.setAlpha((int) (255.0f * (1.0f - progress)));
                                shade.draw(canvas);
                            }
                            if (hasDivider()) {
                                divider.setBounds(-pageGap, 0, -pageGap + dividerWidth, getHeight());
                                divider.draw(canvas);
                            }
                            if (hasEdge()) {
                                edge.setBounds(-edgeWidth, 0, 0, getHeight());
                                edge.draw(canvas);
                            }
                        } else if (hasEdge()) {
                            int left = -edgeWidth;
                            edge.setBounds(left, 0, edgeWidth + left, getHeight());
                            edge.draw(canvas);
                        }
                        current.setBounds(currentBounds);
                        current.draw(canvas);
                    }
                    if (offset <= 0.0f) {
                        // The current page is drawn before the next one so the incoming page
                        // covers it. Its shade grows with progress, for example to alpha 102 at
                        // 40% of the width.
                        current.setBounds(currentBounds);
                        current.draw(canvas);
                        if (isShadeReady()) {
                            shade.setBounds(currentBounds);
                            shade.setAlpha((int) (progress * 255.0f));
                            shade.draw(canvas);
                        }
                        if (next != null) {
                            next.setBounds(nextBounds);
                            next.draw(canvas);
                            if (hasDivider()) {
                                divider.setBounds(width, 0, dividerWidth + width, getHeight());
                                divider.draw(canvas);
                            }
                            if (hasEdge()) {
                                edge.setBounds(pageGap + width - edgeWidth, 0, pageGap + width, getHeight());
                                edge.draw(canvas);
                            }
                        } else if (hasDivider()) {
                            divider.setBounds(width, 0, dividerWidth + width, getHeight());
                            divider.draw(canvas);
                        }
                    }
                    canvas.restore();
                    // The overlay view is drawn last, on top of every page.
                    drawOverlay(canvas);
                }
            }
        } catch (Exception e) {
            // drawing errors are ignored
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while touch is disabled, a slide is animating or no pages are set leaves
        // the event to other handlers. lastX and the drag state stay unchanged in that case.
        if (!touchEnabled || isScrolling() || pages == null)
            return false;

        if (flingTracker == null)
            flingTracker = new TouchVelocityTracker(5, 10, 100);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // direction is cleared so that the first move of this gesture decides it. lastX is
                // set to this point at the end of the method.
                touching = true;
                direction = -1;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                touching = false;
                float[] values = new float[9];
                matrix.getValues(values);
                flingTracker.compute(true, false);
                float velocity = flingTracker.velocityX;
                float offset = values[Matrix.MTRANS_X];
                Drawable previous = getPreviousPage();
                Drawable next = getNextPage();
                // A release goes to the next page when all of these hold: the finger is not moving
                // right, the page is shifted left, a next page exists, and either the shift is at
                // least half a width or the gesture began leftwards and is flung at the threshold
                // or faster. With width 1000: offset -300 at velocity -1500 with direction 1 goes
                // next; offset -300 at -500 springs back; offset -600 goes next at any
                // non-positive velocity.
                boolean toNext = velocity <= 0.0f && offset < 0.0f && next != null
                        && (-offset >= getWidth() / 2 || direction == 1 && velocity <= -flingThreshold);
                // The previous page is chosen by the mirror of that rule towards the right. If
                // neither rule applies, the page springs back to offset 0.
                boolean toPrevious = velocity >= 0.0f && offset > 0.0f && previous != null
                        && (offset >= getWidth() / 2 || direction == 0 && velocity >= flingThreshold);
                float toX;
                int target;
                if (toPrevious) {
                    // Targets are relative to the width passed to initialize below. For example, 1
                    // + pageGap/width ends the slide exactly one width plus pageGap away.
                    toX = 1.0f + (float) pageGap / getWidth();
                    target = currentIndex - 1;
                } else if (toNext) {
                    toX = -((float) pageGap / getWidth() + 1.0f);
                    target = currentIndex + 1;
                } else {
                    target = currentIndex;
                    toX = 0.0f;
                }
                // Starting from the current offset, as a fraction of width, keeps the page from
                // jumping when the animation takes over from the finger.
                float fromX = offset / getWidth();
                TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                        Animation.RELATIVE_TO_SELF, toX,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                anim.setDuration(animationDuration);
                anim.setInterpolator(new DecelerateInterpolator(4.0f));
                final int targetIndex = target;
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation a) {
                        if (listener != null)
                            handler.obtainMessage(1, currentIndex, targetIndex).sendToTarget();
                    }

                    public void onAnimationRepeat(Animation a) {
                    }

                    public void onAnimationEnd(Animation a) {
                        if (listener != null)
                            handler.obtainMessage(0, currentIndex, targetIndex).sendToTarget();
                        animation = null;
                    }
                });
                handler.removeMessages(0);
                handler.removeMessages(1);
                // Unlike in scrollToPage, the animation is initialized and started here, so onDraw
                // skips its initializing pass and reads a transformation from the first frame.
                anim.initialize(getWidth(), getHeight(), getWidth(), getHeight());
                animation = anim;
                anim.start();
                invalidate();
                // The tracker is cleared so the next gesture's velocity does not include these
                // moves.
                flingTracker.reset();
                break;
            }

            case MotionEvent.ACTION_MOVE:
                if (lastX != null) {
                    float[] values = new float[9];
                    matrix.getValues(values);
                    int minOffset = getMinOffset();
                    int maxOffset = getMaxOffset();
                    float offset = values[Matrix.MTRANS_X];
                    // Dragging beyond the available pages moves at half speed
                    boolean overScroll = offset > 0.0f ? -offset < minOffset
                            : offset < 0.0f ? -offset + getWidth() > maxOffset : false;
                    float dx = event.getX() - lastX;
                    // The first non-zero dx fixes the direction for the gesture: a leftwards
                    // (negative) move gives 1, a rightwards move gives 0.
                    if (direction == -1 && dx != 0.0f)
                        direction = dx < 0.0f ? 1 : 0;
                    // Half-speed example with width 1000, pageGap 0 and no previous page: at
                    // offset 30, a move of dx 20 shifts the page by only 10.
                    float move = overScroll ? 0.5f * dx : dx;
                    matrix.postTranslate(move, 0.0f);
                    invalidate();
                    flingTracker.addMovement(event);
                }
                break;

            default:
                break;
        }
        // Recorded for every accepted event, including down and up, so the next move is measured
        // from here.
        lastX = event.getX();
        return true;
    }

    /**
     * The drawable is kept for onDraw instead of being passed to View, so the framework never
     * draws it. onDraw paints it only around opaque pages.
     */
    @Override
    public void setBackgroundDrawable(Drawable d) {
        background = d;
    }
}
