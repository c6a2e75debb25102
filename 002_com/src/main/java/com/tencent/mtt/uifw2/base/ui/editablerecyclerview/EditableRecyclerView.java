/*
 * A RecyclerView whose items are split into groups by the adapter; an item can move into another
 * group by dragging it or, for a click, into its paired group. currRegion tracks which group the
 * dragged item is in. When the pointer leaves that group's vertical span, findDraggableChildAt
 * swaps groups through the adapter, queues a range update and sets isMoving. While isMoving is
 * set, drop-target and drag-position callbacks are ignored until dispatchLayout replays the
 * pending drop target. The view's height follows adapter.getTotalCount(), and it can draw a zone
 * background behind the first group and a background in the dragged item's slot.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.ResourceFacade;
import com.tencent.mtt.uifw2.base.ui.draw.DeviceInfo;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter.GroupInfo;
import com.tencent.mtt.uifw2.base.ui.recyclerview.ColumnTouchListener;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerLayoutManager;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class EditableRecyclerView extends RecyclerView
{
    /**
     * Index of the group the dragged item currently sits in; findDraggableChildAt compares the
     * pointer against it and onShelfRefreshed re-reads it from the adapter.
     */
    private int currRegion = 0;
    private ViewBackgroundHelper resourceManager;
    EditableRecyclerAdapter adapter;
    /**
     * Last height applied from adapter.getTotalCount(); queueRangeUpdate compares against it to
     * decide whether dispatchLayout must resize, and HeightAnimatorListener also writes it.
     */
    int previousHeight;
    /**
     * True from an accepted group change until the next dispatchLayout; while set, hit-testing
     * returns null and drop-target and drag-position callbacks are ignored.
     */
    private boolean isMoving = false;
    /**
     * Source and destination group indices handed to the adapter by onItemLongClick; set by
     * onItemClicked, animateDisappearance and animateDragBack.
     */
    private int anchorRegion;
    private int anchorNext;
    /**
     * Drop target replayed by dispatchLayout once layout has run after a group change.
     */
    private int pendingPos = -1;

    public EditableRecyclerView(Context context, int column)
    {
        super(context);
        addOnItemTouchListener(new ColumnTouchListener(context, column));
        setDragMode(2);
        setTouchEnabled(true);
        setEdgeOverscroll(false);
        setSwipeEnabled(false);
        mScrollDuration = 0;
        setLayoutDeferred(false);
        resourceManager = new ViewBackgroundHelper(this);
        setLayoutManager(new RecyclerLayoutManager(this));
    }

    /**
     * Finds an item whose vertical span strictly contains y and whose right edge lies left of x,
     * so the pointer is past the item's right side on its row; when several match, the last in
     * child order wins, and null means none.
     */
    private EditableItemView findChildAtPoint(float f, float f2)
    {
        EditableItemView result = null;
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++)
        {
            View v = getChildAt(i);
            if (v instanceof EditableItemView)
            {
                int y0 = v.getTop();
                int y1 = v.getBottom();
                int x1 = v.getRight();
                if (f2 > y0 && f2 < y1 && x1 < f)
                {
                    result = (EditableItemView) v;
                }
            }
        }
        return result;
    }

    /**
     * Tests y against group l's span, from the top of the view at group.start to the bottom of the
     * view at start + count; an end view that is not a child falls back to 0 or the view height.
     * Requires a set adapter and l within the group list.
     */
    private boolean isOutsideRegion(float f, float f2, int l)
    {
        boolean result = false;
        ArrayList<GroupInfo> groups = adapter.getGroups();
        if (groups != null)
        {
            GroupInfo group = groups.get(l);
            if (group != null)
            {
                int y0 = 0;
                EditableItemView header = findDraggedChildByPosition(group.start);
                if (header != null)
                {
                    y0 = header.getTop();
                }
                int position = group.start + group.count;
                int y1 = getHeight();
                EditableItemView footer = findDraggedChildByPosition(position);
                if (footer != null)
                {
                    y1 = footer.getBottom();
                }
                if (f2 < y0 || f2 > y1)
                {
                    result = true;
                }
            }
        }
        return result;
    }

    private void layoutFocusedChild()
    {
        resourceManager.setColorFilter2(0x7fffffff);
    }

    /**
     * Returns start + count + 1 of the group whose index equals position, or 0 if no group
     * matches; for example start 4 and count 3 give 8, and callers subtract 1 to get 7.
     */
    private int setScrollState(int position)
    {
        int result = 0;
        ArrayList<GroupInfo> marray = this.adapter.getGroups();
        for (int i = 0; i < marray.size(); i++)
        {
            GroupInfo group = marray.get(i);
            if (group.index == position)
            {
                result = group.start + group.count + 1;
                break;
            }
        }
        return result;
    }

    // applies the day or night mask when masking is enabled
    private void runPendingUpdates()
    {
        boolean isDay = QBUIAppEngine.sIsDayMode;
        if (resourceManager.skipDraw)
        {
            if (!isDay)
            {
                // Night mode passes Integer.MIN_VALUE to the colour filter; day mode goes through
                // layoutFocusedChild, which passes 0x7fffffff.
                computePositionWithOffsets(Integer.MIN_VALUE);
            } else
            {
                layoutFocusedChild();
            }
        }
    }

    private void computePositionWithOffsets(int filter)
    {
        resourceManager.setColorFilter2(filter);
    }

    private boolean needsResize = false;
    private boolean firstLayout = true;

    @Override
    protected void dispatchLayout()
    {
        // Consumes the flag set by queueRangeUpdate and applies the total count as a pixel height;
        // View.setBottom exists only from API 11, hence the version check.
        if (needsResize)
        {
            needsResize = false;
            int height = adapter.getTotalCount();
            Log.d("TMYSEPGRID", "onlayout height=" + height + ",previous height=" + previousHeight);
            if (height != previousHeight && DeviceInfo.getSdkVersion() >= 11)
            {
                setBottom(getTop() + height);
                previousHeight = height;
            }
        }
        super.dispatchLayout();
        if (isMoving)
        {
            // isMoving is cleared before calling setDropTarget because that override ignores calls
            // while the flag is set.
            isMoving = false;
            setDropTarget(pendingPos);
        }
        firstLayout = false;
    }

    @Override
    protected void resetAfterDrop()
    {
        super.resetAfterDrop();
    }

    @Override
    protected EditableItemView findDraggableChildAt(float x, float y, PointF out)
    {
        EditableItemView result = null;
        EditableItemView resultByXY = null;
        // While a group change is pending, the method returns null without hit-testing.
        if (!isMoving)
        {
            // Walks children from last to first and keeps overwriting, so the lowest-index child
            // containing the point is the hit.
            for (int cnt = getChildCount() - 1; cnt >= 0; cnt--)
            {
                View child = getChildAt(cnt);
                if (child instanceof EditableItemView)
                {
                    EditableItemView currChild = (EditableItemView) child;
                    if (isPointInChild(x, y, currChild, out))
                    {
                        resultByXY = currChild;
                    }
                }
            }
            // With no drag in progress the plain hit is returned.
            if (mDraggedItem == null)
            {
                result = resultByXY;
            } else
            {
                // dragged outside the current region: move the group to the region under the pointer
                if (isOutsideRegion(x, y, currRegion))
                {
                    EditableItemView tmp = resultByXY;
                    if (resultByXY == null)
                    {
                        // Off every item, fall back to an item on the pointer's row that lies left
                        // of x; with neither, null is returned.
                        tmp = findChildAtPoint(x, y);
                        if (tmp == null)
                        {
                            return result;
                        }
                    }
                    int nTargetPosition = tmp.viewHolder.position;
                    Point p = adapter.findPosition(nTargetPosition, false);
                    if (p != null)
                    {
                        int currDragPos = mDraggedItem.viewHolder.position;
                        // Groups are swapped first so the setScrollState calls below see the new
                        // order; the swap is reverted if the move is refused.
                        adapter.swapGroups(currRegion, p.x);
                        int nextLastPos = setScrollState(p.x) - 1;
                        int currLastPos = setScrollState(currRegion) - 1;
                        Log.d("TMYSPGRID", "change rigion from " + currRegion + " to" + p.x + ",nextLastPos=" + nextLastPos + ",currDragPos=" + mDragOrigin);
                        // Example: dragged item at 3 and target group ending at 8 give moveAhead
                        // false, range 3..8 and nTargetPosition min(3, currLastPos); with
                        // moveAhead true the maximum is taken instead.
                        boolean moveAhead = currDragPos > nextLastPos;
                        int start = moveAhead ? nextLastPos : currDragPos;
                        int end = moveAhead ? currDragPos : nextLastPos;
                        if (moveAhead)
                        {
                            nTargetPosition = currDragPos >= currLastPos ? currDragPos : currLastPos;
                        } else
                        {
                            nTargetPosition = currDragPos <= currLastPos ? currDragPos : currLastPos;
                        }
                        // On acceptance, the region, drag origin and pending drop target move to
                        // the target group's end, and isMoving blocks further hits until
                        // dispatchLayout.
                        if (!isRangeBeingDragged(nTargetPosition, nextLastPos))
                        {
                            mMoveAhead = moveAhead;
                            queueRangeUpdate(start, end);
                            currRegion = p.x;
                            mDragOrigin = nextLastPos;
                            isMoving = true;
                            pendingPos = nextLastPos;
                        } else
                        {
                            adapter.swapGroups(p.x, currRegion);
                        }
                        // Whenever a target group was found the result is null, accepted or not; a
                        // hit is returned only when findPosition gives no group.
                        tmp = null;
                    }
                    result = tmp;
                    return result;
                } else
                {
                    // Inside the region, a miss or a hit whose findPosition y is -1 maps to the
                    // view at the current group's last position, start + count.
                    boolean footer = false;
                    if (resultByXY != null)
                    {
                        int nTargetPosition = resultByXY.viewHolder.position;
                        Point p = adapter.findPosition(nTargetPosition, false);
                        footer = (p != null) && (p.y == -1);
                    }
                    if ((resultByXY == null) || footer)
                    {
                        int last = setScrollState(currRegion);
                        result = findDraggedChildByPosition(last - 1);
                    } else
                    {
                        result = resultByXY;
                    }
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Re-reads which group the dragged item belongs to; nothing changes without a dragged item or
     * when findPosition returns null.
     */
    public void onShelfRefreshed()
    {
        if (mDraggedItem != null)
        {
            int pos = mDraggedItem.viewHolder.position;
            Point p = adapter.findPosition(pos, false);
            if (p != null)
            {
                currRegion = p.x;
            }
        }
    }

    /**
     * Moves a clicked item to its paired group without a drag gesture: even group indices pair
     * with the next group, odd with the previous. It sets the base drag fields (mAutoMove,
     * mPendingDragPosition, mDraggedItem, mPendingTarget) as if a drag were under way and queues
     * the affected range.
     */
    public void onItemClicked(int position, EditableItemView itemView)
    {
        Log.d("TMYSEP", "onItemClicked");
        int leftSource = -1;
        int rightSource = -1;
        int leftDest = -1;
        Point p = adapter.findPosition(position, false);
        if (p != null)
        {
            if (p.x % 2 == 0)
            {
                leftSource = position;
                leftDest = p.x + 1;
                mMoveAhead = false;
            } else
            {
                leftDest = p.x - 1;
                rightSource = position;
                mMoveAhead = true;
            }
        }
        // nextLastPos is taken before the swap; 0 means no destination group was found, and then
        // nothing is changed.
        int nextLastPos = setScrollState(leftDest);
        int start = leftSource == -1 ? nextLastPos : leftSource;
        int end = rightSource == -1 ? nextLastPos : rightSource;
        if (nextLastPos != 0)
        {
            adapter.snapshotGroups();
            adapter.swapGroups(p.x,leftDest);

            mAutoMove = true;
            mPendingDragPosition = position;
            mDraggedItem = itemView;

            anchorRegion = p.x;
            anchorNext = leftDest;
            // Example: item 2 in group 0 with group 1 at start 5, count 3 gives nextLastPos 9,
            // target 8 and range update (2, 8); from an odd group the target is nextLastPos itself
            // and the range runs (nextLastPos, position).
            mPendingTarget = nextLastPos - (mMoveAhead ? 0 : 1);
            updateDraggedViewOrder();
            queueRangeUpdate(start, end - (mMoveAhead ? 0 : 1));
        }
    }

    @Override
    protected void animateDisappearance(EditableItemView itemView)

    {
        super.animateDisappearance(itemView);
        // After the base animation, groups are snapshotted, currRegion is refreshed and
        // anchorRegion moves to the group now holding the pending drag position.
        adapter.snapshotGroups();
        onShelfRefreshed();
        Point p = adapter.findPosition(mPendingDragPosition, false);
        if(p != null)
        {
            anchorRegion = p.x;
        }
    }

    public void onItemLongClick(EditableItemView itemView, long duration)
    {
        // Forwards the item's first child with the anchored source and destination groups to the
        // adapter; ignored without adapter or item.
        if(adapter != null && itemView != null)
        {
            adapter.onGroupItemEvent(itemView.getChildAt(0), duration, anchorRegion, anchorNext);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        super.setAdapter(adapter);
        // Only an EditableRecyclerAdapter is accepted; anything else, including null, throws
        // IllegalStateException.
        if (adapter instanceof EditableRecyclerAdapter)
        {
            this.adapter = (EditableRecyclerAdapter) adapter;
        } else
        {
            throw new IllegalStateException("wrong adapter");
        }

    }

    @Override
    public void setResourceKeys(String pressKey, String selectedKey)
    {
        // Delegates with the disabled, tint and normal keys set to NONE and alpha 0xff.
        setResourceKeysFull(pressKey, selectedKey, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 0xff);
    }

    @Override
    public void setResourceKeysWithTint(String pressKey, String selectedKey, String disabledKey, String tintColor)
    {
        setResourceKeysFull(pressKey, selectedKey, disabledKey, tintColor, ViewBackgroundHelper.NONE, 0xff);
    }

    @Override
    public void setResourceKeysFull(String pressKey, String selectedKey, String disabledKey, String tintColor, String normalKey, int alpha)
    {
        resourceManager.setPressedBackground(pressKey, selectedKey, disabledKey, tintColor, normalKey, alpha);
    }

    @Override
    protected void onDragPositionChanged(int position)
    {
        // Ignored while a group change is pending; dispatchLayout clears isMoving afterward.
        if (!isMoving)
        {
            Log.d("TMYSPGRID", "enter called,pos=" + position);
            super.onDragPositionChanged(position);
        }
    }

    @Override
    protected void queueRangeUpdate(int positionStart, int count)
    {
        // A resize is needed when the recorded height differs from the total count; layout
        // deferral is switched off exactly when a resize is pending, and dispatchLayout applies
        // it.
        needsResize = previousHeight != adapter.getTotalCount();
        setLayoutDeferred(!needsResize);
        super.queueRangeUpdate(positionStart, count);
    }

    @Override
    protected boolean animateDragBack(EditableItemView child)
    {
        boolean result = super.animateDragBack(child);
        // When the base accepts the drag back, anchorNext becomes the child's group and the
        // adapter is notified, using the animator's move duration as the event duration.
        if (result)
        {
            Point p = adapter.findPosition(child.viewHolder.position,false);
            if(p != null)
            {
                anchorNext = p.x;
            }
            onItemLongClick(child,mItemAnimator.getMoveDuration());
        }
        return result;
    }

    @Override
    protected void setDropTarget(int position)
    {
        // Suppressed while isMoving; dispatchLayout replays pendingPos once it has cleared the
        // flag.
        if (!isMoving)
        {
            Log.d("TMYSPGRID", "exit called,pos=" + position);
            super.setDropTarget(position);
        }
    }

    /**
     * NONE in both fields means no zone background is drawn.
     */
    private String zoneBgKey = ViewBackgroundHelper.NONE, zoneBgColor = ViewBackgroundHelper.NONE;
    private Drawable dragTargetBackground;

    /** Drawn behind the first group (the selected items): a drawable key, else a colour name. */
    public void setSelectedZoneBackground(String bgKey, String bgColor)
    {
        zoneBgKey = bgKey;
        zoneBgColor = bgColor;
        invalidate();
    }

    /** Drawn in the slot the dragged item drops into. */
    public void setDragTargetBackground(Drawable background)
    {
        dragTargetBackground = background;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        ArrayList<GroupInfo> groups = adapter == null ? null : adapter.getGroups();
        if (groups != null && !groups.isEmpty() && !(zoneBgKey.equals(ViewBackgroundHelper.NONE) && zoneBgColor.equals(ViewBackgroundHelper.NONE)))
        {
            GroupInfo group = groups.get(0);
            EditableItemView first = findDraggedChildByPosition(group.start);
            EditableItemView last = findDraggedChildByPosition(group.start + group.count);
            // The key wins over the colour, and the colour name is resolved through
            // ResourceFacade.getDimenByName; a new drawable is built on every draw.
            Drawable zone = !zoneBgKey.equals(ViewBackgroundHelper.NONE) ? ResourceFacade.loadDrawable(zoneBgKey)
                    : new ColorDrawable(ResourceFacade.getDimenByName(zoneBgColor));
            if (zone != null)
            {
                // Spans the full width from the top of the group's first view to the bottom of the
                // view at start + count, falling back to 0 and the view height when those views
                // are not children.
                zone.setBounds(0, first != null ? first.getTop() : 0, getWidth(), last != null ? last.getBottom() : getHeight());
                zone.draw(canvas);
            }
        }
        // Drawn only while the dragged item is still a child of this view.
        if (dragTargetBackground != null && mDraggedItem != null && mDraggedItem.getParent() == this)
        {
            // the slot's own bounds: the dragged view is only translated away from it
            dragTargetBackground.setBounds(mDraggedItem.getLeft(), mDraggedItem.getTop(), mDraggedItem.getRight(), mDraggedItem.getBottom());
            dragTargetBackground.draw(canvas);
        }
        // Backgrounds are drawn before super.dispatchDraw so the children paint over them.
        super.dispatchDraw(canvas);
    }

    @Override
    public ViewBackgroundHelper getQBViewResourceManager()
    {
        return resourceManager;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if(adapter != null)
        {
            // Groups are built on attach, and the layout height is set to the total count, the
            // same value dispatchLayout compares with previousHeight.
            adapter.buildGroups();
            getLayoutParams().height = adapter.getTotalCount();
        }
    }

    @Override
    public void setUseMaskForNightMode(boolean useMask)
    {
        // Stores the mask flag and applies the mask at once.
        this.resourceManager.skipDraw = useMask;
        this.runPendingUpdates();
    }

    @Override
    public void switchSkin()
    {
        super.switchSkin();
        // After the skin changes, the background is reloaded if one is set and the day or night
        // mask is reapplied.
        if(this.resourceManager.hasBackground())
        {
            this.resourceManager.refresh();
        }

        this.runPendingUpdates();
    }

    @Override
    public boolean isOverscrollEnabled()
    {
        return false;
    }

}
