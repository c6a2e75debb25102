/*
 * Draws a row of page dots for a bound QBViewPager, with the current page shown by the checked
 * drawable and the others by the unchecked one. Binding registers this view as both the pager's
 * page-change listener and an indicator callback, so the pager can ask for a redraw. Every draw
 * re-reads the pager's current item and page count, centres or aligns the row horizontally, and
 * anchors it bottomMargin above the view's bottom edge. The current page is saved and restored
 * across instance state, and a skin switch reloads both dot drawables.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.res.ResourceFacade;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;

/**
 * 页面指示器
 */
public class QBPageIndicator extends SkinnableView implements QBViewPager.OnPageChangeListener, QBViewPager.IndicatorCallback {

    /**
     * Null until setViewPager is called; onDraw draws nothing while it is null.
     */
    private QBViewPager viewPager;
    // 1: 水平居中, 2: 靠右, 其他: 从startOffset开始
    protected byte gravity = 1;
    public int startOffset = 0;

    public Drawable checkedDrawable = ResourceFacade.loadDrawable("uifw_theme_indicator_checked_fg_normal");
    public Drawable uncheckedDrawable = ResourceFacade.loadDrawable("uifw_theme_indicator_unchecked_fg_normal");
    /**
     * Cached index of the highlighted dot; onDraw overwrites it from the pager before drawing.
     */
    private int currentPage;
    private Paint paint;
    public Drawable backgroundDrawable;
    public int bottomMargin = DensityUtils.DimenConstants.Dp6;

    private boolean showSinglePage = true;
    public int itemSpacing;
    public int edgePadding;

    public QBPageIndicator(Context context) {
        super(context);
        startOffset = DensityUtils.DimenConstants.IndicatorStartOffset;
        setWillNotDraw(false);
        itemSpacing = DensityUtils.DimenConstants.Dp5;
        edgePadding = DensityUtils.DimenConstants.Dp5B;
        bottomMargin = DensityUtils.DimenConstants.Dp6;
    }

    /**
     * Prefers the adapter's count and falls back to the pager's own item count when there is no
     * adapter; 0 when unbound.
     */
    private int getPageCount() {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            return adapter == null ? viewPager.getItemCount() : adapter.getCount();
        }
        return 0;
    }

    public int getIndicatorHeight() {
        return resetAlpha();
    }

    // 指示器所需的高度
    public int resetAlpha() {
        int selfHeight = 0;
        if (checkedDrawable != null) {
            selfHeight = checkedDrawable.getIntrinsicHeight();
            if (null != backgroundDrawable) {
                selfHeight += backgroundDrawable.getIntrinsicHeight();
            }
        }
        return selfHeight + bottomMargin * 2;
    }

    @Override
    public void onPageSelected(int position) {
        // does nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // does nothing
    }

    @Override
    public void onPageScrollStateChanged(int oldState, int newState) {
        // Only state 0 re-reads the current item and redraws; all other states are ignored.
        if (newState == 0) {
            currentPage = viewPager.getCurrentItem();
            invalidate();
        }
    }

    /**
     * Bind the {@link QBPageIndicator} to a {@link QBViewPager}.
     *
     * @param view the pager to bind
     */
    public void setViewPager(QBViewPager view) {
        // Rebinding the same pager returns early so it does not register this view twice.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setIndicatorCallback(null);
        }
        viewPager = view;
        // From here on the pager drives redraws through both the page-change listener and the
        // indicator callback.
        viewPager.setOnPageChangeListener(this);
        viewPager.addIndicatorCallback(this);
        invalidate();
    }

    @Override
    public void redraw() {
        invalidate();
    }

    /**
     * 更新当前的页码
     *
     * @param page 页码
     */
    public void setCurrentPage(int page) {
        // Throws when no pager is bound, because the page change is pushed to the pager first.
        if (viewPager == null) {
            throw new IllegalStateException("QBViewPager has not been bound.");
        }
        viewPager.setCurrentItem(page);
        currentPage = page;
        invalidate();
    }

    @Override
    public void postRedraw() {
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) {
            return;
        }
        // The pager stays the source of truth, so a restored or externally set currentPage is
        // replaced here.
        currentPage = viewPager.getCurrentItem();
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // When the count shrinks below the current item (say 3 pages while item 4 is current), the
        // pager is moved to the last page. That call invalidates, so this frame is skipped and the
        // next one draws the clamped page.
        if (currentPage >= count) {
            setCurrentPage(count - 1);
            return;
        }

        if (count <= 1 && !showSinglePage) {
            return;
        }

        final int saveCount = canvas.save();
        final int curItem = currentPage;
        // Translating by the scroll offset keeps the dots fixed to the visible area even if this
        // view is scrolled.
        canvas.translate(getScrollX(), getScrollY());
        if (paint == null) {
            paint = new Paint();
        }
        // The canvas is restored before the early return so the save count stays balanced.
        if (checkedDrawable == null || uncheckedDrawable == null) {
            canvas.restoreToCount(saveCount);
            return;
        }

        // Row width is count dots, count - 1 gaps and edgePadding on each side. With 3 dots 10
        // wide, spacing 5 and padding 5 this gives 30 + 10 + 10 = 50; in a 200 wide view, gravity
        // 1 places the row at 75.
        int containerWidth = checkedDrawable.getIntrinsicWidth() * count + (count - 1) * itemSpacing;
        containerWidth = containerWidth + (edgePadding * 2);

        int startX = startOffset;
        if (gravity == 1) {
            startX = (getWidth() - containerWidth) / 2;
        } else if (gravity == 2) {
            // With gravity 2, startOffset works as a margin from the right edge rather than from
            // the left.
            startX = getWidth() - containerWidth - startOffset;
        }

        if (null != backgroundDrawable) {
            // The background spans the whole row and sits with its bottom bottomMargin above the
            // view's bottom.
            backgroundDrawable.setBounds(startX, getHeight() - backgroundDrawable.getIntrinsicHeight() - bottomMargin, startX + containerWidth, getHeight() - bottomMargin);
            backgroundDrawable.draw(canvas);
        }

        startX += edgePadding;

        for (int i = 0; i < count; i++) {
            // With a background, this offset centres each dot vertically inside it; otherwise the
            // dot's bottom sits at bottomMargin.
            int yPos = checkedDrawable.getIntrinsicHeight();
            if (null != backgroundDrawable) {
                yPos = (backgroundDrawable.getIntrinsicHeight() + checkedDrawable.getIntrinsicHeight()) / 2;
            }

            if (curItem == i) {
                int startY = getHeight() - yPos - bottomMargin;
                checkedDrawable.setBounds(startX, startY, startX + checkedDrawable.getIntrinsicWidth(), startY + checkedDrawable.getIntrinsicHeight());
                checkedDrawable.draw(canvas);
            } else {
                int startY = getHeight() - yPos - bottomMargin;
                uncheckedDrawable.setBounds(startX, startY, startX + uncheckedDrawable.getIntrinsicWidth(), startY + uncheckedDrawable.getIntrinsicHeight());
                uncheckedDrawable.draw(canvas);
            }
            // Every step uses the checked drawable's width plus itemSpacing, matching how
            // containerWidth was summed. In the example above the dots start at 80, 95 and 110.
            startX += checkedDrawable.getIntrinsicWidth() + itemSpacing;
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * 状态保持
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState written by onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        currentPage = savedState.savedPage;
        requestLayout();
    }

    /**
     * 状态保持
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.savedPage = currentPage;
        return ss;
    }

    @Override
    public void switchSkin() {
        // Reloads both dot drawables so they follow the new skin.
        checkedDrawable = ResourceFacade.loadDrawable("uifw_theme_indicator_checked_fg_normal");
        uncheckedDrawable = ResourceFacade.loadDrawable("uifw_theme_indicator_unchecked_fg_normal");
        invalidate();
    }

    /**
     * Carries the current page across view state save and restore, after the platform's own view
     * state.
     */
    static class SavedState extends View.BaseSavedState {
        int savedPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads fields in the same order writeToParcel writes them: the parent state first, then
         * the page.
         */
        private SavedState(Parcel in) {
            super(in);
            savedPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedPage);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
