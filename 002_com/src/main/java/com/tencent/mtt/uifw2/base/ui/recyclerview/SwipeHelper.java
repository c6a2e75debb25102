/*
 * Lets the user drag a RecyclerView item along one axis to reveal a delete button behind it, then
 * settles the item either open at minus the swipe width or closed at zero. onInterceptTouchEvent
 * watches each gesture and takes it over once it passes the slop mostly along the swipe axis.
 * onTouchEvent then feeds each move into setTranslation and, on release, picks a snap, a fling or
 * a close. All motion goes through setTranslation, which clamps the offset, damps overscroll past
 * the full width and toggles the delete button. The SwipeCallback supplies item lookup, swipe
 * width and permissions, and receives onSwipeStart and onSwiped.
 */
package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.ObjectAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyValuesHolder;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.draw.FlingScroller;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;

/**
 * Helper class for handling swipe events.
 */
public class SwipeHelper implements RecyclerView.OnItemTouchListener {
    static final String TAG = "SwipeHelper";
    static final float ALPHA_FADE_END = 0.5f;
    public static float ALPHA_FADE_START = 0f;
    public static final int X = 0;
    public static final int Y = 1;
    private static LinearInterpolator sLinearInterpolator = new LinearInterpolator();

    private static final int SNAP_ANIM_LEN = 150; // ms

    private static final boolean SLOW_ANIMATIONS = false;

    /**
     * Posted onto mCurrAnimView to step the FlingScroller; created on the first smoothScrollTo and
     * reused after that.
     */
    private ScrollRunnable mScrollRunnable;
    private FlingScroller mScroller;
    private int SMOOTH_SCROLL_DURING = 500;
    private float mLastCurScrollX;

    private float mPagingTouchSlop;

    private float mDensityScale;
    private VelocityTracker mVelocityTracker;
    private int mMinimumRemoveVelocity;
    private boolean mDragging;
    /**
     * Item under the current touch, resolved on ACTION_DOWN.
     */
    private EditableItemView mCurrView ;
    /**
     * Item that last began a drag, treated as the open one until a close reports it through
     * onSwiped.
     */
    private EditableItemView mLastHitView;
    /**
     * Content view from getSwipeContentView that is actually moved; it stays set after a gesture
     * so later touches can be tested against it.
     */
    private View mCurrAnimView;
    /**
     * Logical offset of the swiped content; in X mode it stays at or below zero and may go past
     * minus the swipe width, with the surplus shown by scrolling the content rather than by
     * translationX.
     */
    private float translation;
    private float mInitialTouchPos;
    /**
     * Coordinate across the swipe axis at ACTION_DOWN, used to tell a sideways drag from a list
     * scroll.
     */
    private float mInitialUntouchPos;
    private float mLastPos;
    /**
     * Set when a down lands on the content of an already open item, so that an up or cancel
     * reaching the release case closes it.
     */
    private boolean mTouchDown;
    /**
     * Set while a snap, fling or smooth scroll runs, and cleared once a touch falls outside the
     * moving view.
     */
    private boolean mIgnoreTouch;

    /**
     * One-shot action that computeScroll runs when the smooth scroll finishes.
     */
    private EndListener mEndListener;

    private int mSwipeDirection;

    private SwipeCallback mCallback;

    private int DEFAULT_ESCAPE_ANIMATION_DURATION = 80; // ms

    private int MAX_DISMISS_VELOCITY = 2000; // dp/sec

    public SwipeHelper(Context context, int swipeDirection,
                       SwipeCallback callback, float densityScale, float pagingTouchSlop, int minVel) {
        mCallback = callback;
        mSwipeDirection = swipeDirection;
        // The tracker is obtained once and cleared on each ACTION_DOWN, rather than obtained per
        // gesture.
        mVelocityTracker = VelocityTracker.obtain();
        mDensityScale = densityScale;
        mPagingTouchSlop = pagingTouchSlop;
        mMinimumRemoveVelocity = minVel;
        mScroller = new FlingScroller(context);
    }

    private ObjectAnimator createTranslationAnimation(View v, float newPos) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(v,
                mSwipeDirection == X ? "translationX" : "translationY", new float[]{newPos});
        return anim;
    }

    private float getPerpendicularVelocity(VelocityTracker vt) {
        return mSwipeDirection == X ? vt.getYVelocity() : vt.getXVelocity();
    }

    private float getPos(MotionEvent ev) {
        return mSwipeDirection == X ? ev.getX() : ev.getY();
    }

    private float getTranslation(View v) {
        return mSwipeDirection == X ? ViewAlphaHelper.getTranslationX(v)
                : ViewAlphaHelper.getTranslationY(v);
    }


    private float getUntouchPos(MotionEvent ev) {
        return mSwipeDirection == X ? ev.getY() : ev.getX();
    }


    private float getVelocity(VelocityTracker vt) {
        return mSwipeDirection == X ? vt.getXVelocity() : vt.getYVelocity();
    }

    /**
     * Tests only the horizontal extent: x must lie strictly between the view's left and right
     * edges shifted by its translationX, so a view moved to -200 is hit between left-200 and
     * right-200.
     */
    private boolean isPointInView(float x, View v) {
        if(v != null && (v.getLeft() + ViewAlphaHelper.getTranslationX(v))< x
                && x < (v.getRight() + ViewAlphaHelper.getTranslationX(v))){
            return true;
        }
        return false;
    }

    private void refreshDeleteButton(){
        if(mCurrView != null){
            mCurrView.invalidateDeleteButton();
        }
    }

    /**
     * Ends the gesture state but keeps translation, mCurrView and mLastHitView, so an open item
     * stays open; long click is turned back on here.
     */
    private void resetVariables() {
        mDragging = false;
        mInitialTouchPos = 0;
        mLastPos = 0;
        mTouchDown = false;
        mIgnoreTouch = false;
        enableLongClick(true);
    }

    private void enableLongClick(boolean enable){
        if(mCurrView != null){
            mCurrView.setLongClickable(enable);
        }
    }

    /**
     * Closes the open item. The end listener reports onSwiped for mLastHitView and clears it, and
     * long click stays off until then. With a non-zero offset, the open item becomes mCurrView so
     * setTranslation updates its delete button while scrolling back to 0. With the offset already
     * 0, the listener runs at once.
     */
    private void scrollToReset(){
        enableLongClick(false);
        mEndListener = new EndListener() {
            @Override
            public void onEnd() {
                mCallback.onSwiped(mLastHitView);
                resetVariables();
                mLastHitView = null;
                mEndListener = null;
                mCurrView = null;
            }
        };
        if(translation != 0){
            mCurrView = mLastHitView;
            smoothScrollTo(0);
        } else{
            mEndListener.onEnd();
            enableLongClick(true);
        }
    }

    /**
     * One step of smoothScrollTo. While the scroller runs, its current X goes through
     * setTranslation and the step is posted again. When it stops, the pending end listener runs
     * once and is cleared before the gesture state resets.
     */
    public void computeScroll() {
        if (mCurrAnimView == null) {
            return;
        }

        if (mScroller.computeScrollOffset()) {
            setTranslation(mScroller.getCurrX());
            ViewAlphaHelper.postRunnable(mCurrAnimView, mScrollRunnable);
        } else {
            // run animation end callbacks
            if (mEndListener != null) {
                mEndListener.onEnd();
                mEndListener = null;
            }

            // release
            resetVariables();
            mCurrAnimView.removeCallbacks(mScrollRunnable);
        }
    }

    public float getTranslation() {
        return translation;
    }

    /**
     * Drops all swipe state without animating, for when the item has been removed; translation is
     * zeroed directly, so no view is moved.
     */
    public void onDelete(){
        translation = 0f;
        resetVariables();
        mLastHitView = null;
        mCurrView = null;
        mCurrAnimView = null;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent ev) {
        boolean result;
        Log.d("TMY2.X", "onintercept ev=" + ev.getAction());
        // Swipes never start while swiping is off or the list itself is scrolling.
        if (mCallback == null ||!mCallback.isSwipeEnabled() || mCallback.isScrolling()) {
            return false;
        }

        do {
            if (mCurrAnimView != null) {
                // The flag survives only while touches stay inside the moving view; one touch
                // outside clears it until another animation sets it again.
                mIgnoreTouch = mIgnoreTouch & isPointInView(getPos(ev), mCurrAnimView);
            }
            // while an animation is running, keep the touch stream for this helper
            if(mIgnoreTouch) { return true; }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDragging = false;
                    mCurrView = mCallback.findViewAt(ev);
                    // 此时有view已经展开，且此次触摸不是在该view上的
                    if (mLastHitView != null && (mLastHitView != mCurrView || !mCallback.canSwipeTo(mLastHitView, mCurrView))) {
                        scrollToReset();
                        return true;
                    }

                    if (mCurrView != null && !mCallback.isSwipeable(mCurrView)) {
                        mCurrView = null;
                        return false;
                    }

                    mVelocityTracker.clear();

                    if (mCurrView != null) {
                        mVelocityTracker.addMovement(ev);
                        mInitialTouchPos = getPos(ev);
                        mLastPos = mInitialTouchPos;
                        mInitialUntouchPos = getUntouchPos(ev);
                        // A non-zero translation means an item is already open.
                        if(translation != 0){
                            // 如果有view已经展开, disable长按
                            enableLongClick(false);
                            // 如果在展开view的按钮上, return true到onTouchEvent处理
                            if(mCurrAnimView!=null && isPointInView(mInitialTouchPos, mCurrAnimView)) {
                                mTouchDown = true;
                                return true;
                            }
                        } else{
                            enableLongClick(true);
                        }

                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mDragging = false;
                    if(mTouchDown){
                        scrollToReset();
                        mTouchDown = false;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mCurrView != null && mCallback.isSwipeable(mCurrView)) {
                        mVelocityTracker.addMovement(ev);
                        float pos = getPos(ev);
                        float universePos = getUntouchPos(ev);
                        float dist = pos - mInitialTouchPos;
                        float dist2 = universePos - mInitialUntouchPos;
                        // Example: with slop 16, a down at (100, 50) and a move to (70, 60) give
                        // dist -30 and dist2 10; 30 passes the slop and exceeds twice 10, so a
                        // drag starts. At (70, 70) dist2 is 20, and 30 is not above 40, so the
                        // gesture is left to the list.
                        if (Math.abs(dist) > mPagingTouchSlop && !mCallback.isScrolling()) {
                            mTouchDown = false;
                            // 只考虑横向的滑动
                            if(Math.abs(dist) > 2 * Math.abs(dist2)){
                                mCurrAnimView = mCallback.getSwipeContentView(mCurrView);
                                // Reapplying the stored offset to the newly fetched content view
                                // brings it in line with translation before move deltas are added.
                                setTranslation(translation);
                                mCallback.onSwipeStart(mCurrView);
                                mDragging = true;
                                mLastPos = pos;
                                // This item is now the open one that a later down elsewhere will
                                // close.
                                mLastHitView = mCurrView;
                            }
                            else{
                                resetVariables();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } while (false);
        // Apart from the early returns above, the stream is intercepted only once a drag has
        // begun.
        result = mDragging;
        return result;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent ev) {
        Log.d("TMY2.X", "ontouch ev=" + ev.getAction());
        if (mCurrAnimView != null) {
            mIgnoreTouch = mIgnoreTouch & isPointInView(getPos(ev), mCurrAnimView);
        }
        if (mCallback == null) {
            return;
        }
        if (!mCallback.isSwipeEnabled() || mIgnoreTouch) {
            return;
        }

        if (mCallback.isScrolling()) {
            return;
        }

        mVelocityTracker.addMovement(ev);
        do {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_OUTSIDE:
                    float newPos = getPos(ev);
                    // Each delta is taken from the last applied position, so a move adds only the
                    // step since the previous one.
                    float delta = newPos - mLastPos;
                    if (mCurrView != null && mCallback.isSwipeable(mCurrView) && mDragging) {
                        setTranslation(delta+translation);
                        mLastPos = getPos(ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mCurrView != null) {
                        // Velocity in px per second, capped at MAX_DISMISS_VELOCITY scaled to
                        // pixels; a negative value means leftward or upward.
                        final float maxVelocity = MAX_DISMISS_VELOCITY * mDensityScale;
                        mVelocityTracker.computeCurrentVelocity(1000 /* px/sec
                         */, maxVelocity);
                        final float vel = getVelocity(mVelocityTracker);
                        // This local reads the view's real translationX, while the field
                        // this.translation used for the snap choice also includes the scrolled
                        // overscroll.
                        final float translation = ViewAlphaHelper
                                .getTranslationX(mCurrAnimView);
                        // Example with swipe width 200 and minimum velocity 1000: a view at -120
                        // moving at -1500 flings; a view at -80 does not.
                        boolean shouldFling = translation < -mCallback.getSwipeWidth(mCurrView)*(1/2f)
                                && vel <= -mMinimumRemoveVelocity;
                        if (mDragging) {
                            int snapTranslation;
                            // Rests open at minus the full width only when dragged past half of it
                            // and not moving back. With width 200 and translation -120, a velocity
                            // of -300 gives -200, while 50 gives 0.
                            if (this.translation > -mCallback.getSwipeWidth(mCurrView)*(1/2f) || vel > 0) {
                                snapTranslation = 0;
                            } else {
                                snapTranslation = -mCallback.getSwipeWidth(mCurrView);
                            }


                            if (shouldFling) {
                                flingchild(mCurrView, vel);
                            } else if (snapTranslation != 0) {
                                snapChild(snapTranslation);
                            } else {
                                snapChild(0);
                            }
                        }
                        resetVariables();
                    }
                    break;
            }
        } while (false);
    }

    private interface EndListener {
        void onEnd();
    }

    /**
     * If the item being swiped is recycled, its animation and offset are dropped so the reused
     * view does not carry them.
     */
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.itemView == mCurrView){
            stopScroll();
        }
    }

    public void setDensityScale(float densityScale) {
        mDensityScale = densityScale;
    }

    public void setPagingTouchSlop(float pagingTouchSlop) {
        mPagingTouchSlop = pagingTouchSlop;
    }

    /**
     * Takes the target offset, not a step, and splits it between translationX up to the full swipe
     * width and content scrolling beyond that.
     */
    public void setTranslation(float delta) {
        if(mCurrAnimView != null) {
            float change = delta - this.translation;
            // add is true when the target moves right, back toward closed.
            boolean add = change>0;
            int gap = - mCallback.getSwipeWidth(mCurrView);
            // 水平方向上调整位移
            if(mSwipeDirection == X) {
                // Rightward drags are clamped, so the offset never goes above 0.
                if(delta >= 0) {
                    delta = 0;
                }
                if(delta <= gap) {
                    // Crossing the full width in this step pins translationX at gap and scrolls
                    // the rest at one third. Example with gap -200, going from -180 to -230:
                    // offset is -10, the content scrolls by 10 and translation becomes -210.
                    if (this.translation > gap) {
                        ViewAlphaHelper.setTranslationX(mCurrAnimView, gap);
                        refreshDeleteButton();
                        float offset = (delta - gap)/3;
                        mCurrAnimView.scrollBy(-(int) offset, 0);
                        this.translation = (int)offset + gap;
                    } else {
                        // Already beyond the width, moving further out is damped to a third, while
                        // moving back is taken at full rate. Going from -210 to -240 gives change
                        // -10 and translation -220.
                        if (!add) {
                            change /= 3;
                        }
                        mCurrAnimView.scrollBy(-(int)change, 0);
                        this.translation = (int)change + this.translation;
                    }
                } else {
                    // Coming back inside the width clears any overscroll the content had.
                    if(this.translation < gap) {
                        mCurrAnimView.scrollTo(0, 0);
                    }
                    ViewAlphaHelper.setTranslationX(mCurrAnimView, delta);
                    refreshDeleteButton();
                    this.translation = delta;
                }
            } else {
                ViewAlphaHelper.setTranslationY(mCurrAnimView, delta);
                refreshDeleteButton();
                this.translation = delta;
            }

            if (mCurrView != null) {
                // The delete button shows for any offset except exactly 0.
                mCurrView.setDeleteVisibility(this.translation == 0? View.INVISIBLE:View.VISIBLE);
            }
        }
    }

    /**
     * Scrolls from the current offset to scrollPos over SMOOTH_SCROLL_DURING ms, or effectively
     * without end in the scroller's debug mode, stepping through computeScroll; touches are
     * ignored while it runs.
     */
    public void smoothScrollTo(int scrollPos) {
        if (mCurrAnimView != null) {
            mLastCurScrollX = getTranslation();

            mScroller.startScroll((int) mLastCurScrollX, 0,
                    (int) (scrollPos - mLastCurScrollX), 0,
                    FlingScroller.debugMode  ?  Integer.MAX_VALUE : SMOOTH_SCROLL_DURING);

            if (mScrollRunnable == null) {
                mScrollRunnable = new ScrollRunnable();
            }
            ViewAlphaHelper.postRunnable(mCurrAnimView, mScrollRunnable);
            mIgnoreTouch = true;

        }
    }

    private class ScrollRunnable implements Runnable {

        @Override
        public void run() {
            computeScroll();

        }

    }

    public void snapChild(int finalPos) {
        Log.d("TMYSWIP", "snapChild!!");

        // Reaching 0 means the item closed, so the end callback reports onSwiped and forgets the
        // open item; snapping open keeps mLastHitView.
        final boolean canAnimViewBeDismissed = finalPos == 0;
        // Animates this helper's translation property from the current offset to finalPos over
        // SNAP_ANIM_LEN ms.
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{
                PropertyValuesHolder.ofFloat("translation", new float[]{translation, finalPos})});
        anim.setDuration(SNAP_ANIM_LEN);
        mIgnoreTouch = true;
        anim.addListener(new PropertyAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(PropertyAnimator animation) {

            }

            @Override
            public void onAnimationCancel(PropertyAnimator animation) {

            }

            @Override
            public void onAnimationEnd(PropertyAnimator animation) {
                resetVariables();
                if (canAnimViewBeDismissed) {
                    mCallback.onSwiped(mCurrView);
                    mLastHitView = null;
                }
            }

            @Override
            public void onAnimationRepeat(PropertyAnimator animation) {
                resetVariables();
            }
        });
        anim.start();
    }

    public void flingchild(View view, float velocity) {
        Log.d("TMYSWIP", "snapChild!!");

        // Overshoots past the full width by the current offset plus velocity/40. With width 200,
        // translation -150 and velocity -2000 this gives -200 - 150 - 50 = -400.
        float destination = -mCallback.getSwipeWidth(mCurrView) + translation + velocity/40;
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{
                PropertyValuesHolder.ofFloat("translation", new float[]{translation, destination})});
        anim.setInterpolator(sLinearInterpolator);
        anim.setDuration(DEFAULT_ESCAPE_ANIMATION_DURATION);
        mIgnoreTouch = true;
        anim.addListener(new PropertyAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(PropertyAnimator animation) {

            }

            @Override
            public void onAnimationCancel(PropertyAnimator animation) {

            }

            @Override
            public void onAnimationEnd(PropertyAnimator animation) {
                // After the short linear overshoot, the item settles back at exactly minus the
                // width through a smooth scroll.
                smoothScrollTo(-mCallback.getSwipeWidth(mCurrView));
            }

            @Override
            public void onAnimationRepeat(PropertyAnimator animation) {

            }
        });
        anim.start();
    }

    /**
     * swipe动画释放
     */
    public void stopScroll() {
        // Aborting the scroller and dropping the pending step keeps computeScroll from running the
        // old end listener.
        if (mScroller != null && !mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        if (mCurrAnimView != null && mScrollRunnable != null) {
            mCurrAnimView.removeCallbacks(mScrollRunnable);
        }
        // The listener is discarded, so onSwiped is called directly here instead.
        mEndListener = null;
        mCallback.onSwiped(mCurrView);
        setTranslation(0);
        resetVariables();
        mCurrView = null;
        mLastHitView = null;
    }

}
