/*
 * Lays children out in one horizontal row where each child owns a slot, and every add of a tracked
 * child rebuilds the row from scratch. The add methods check the slot against childFlags, record
 * the child in childLocations and call rebuildLayout. rebuildLayout detaches every view and
 * re-adds the tracked ones in start, mid, end order, with the mid child stretched between the
 * others. The remove overrides clear the slot bit and map entry but do not rebuild. Padding is
 * kept in fields that the overridden getters return, and the setters push those fields back
 * through setPadding.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.res.DensityUtils.DimenConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Horizontal row with at most one child at each location: 1 for start, 2 for mid, 4 for end.
 * childLocations is the record of children, and rebuildLayout() rebuilds the attached views from it.
 */
public class QBListItemContent extends SkinLinearLayout
{
    /**
     * Bit set of occupied locations, OR-ed in on add and masked off on remove; for example, start
     * plus end gives 5.
     */
    private int childFlags = 0;
    /**
     * Maps each tracked view to its location. Its size, not the attached child count, decides
     * whether rebuildLayout runs and at which index the end child goes.
     */
    private Map<View, Integer> childLocations = new HashMap<View, Integer>();

    /**
     * Shared by getStartMargin and getEndMargin, and applied to the mid child's sides only during
     * rebuildLayout.
     */
    private int margin;
    private int paddingLeft = DimenConstants.Dp16B;
    private int paddingRight = DimenConstants.Dp16B;
    private int paddingTop = DimenConstants.Dp13;
    private int paddingBottom = DimenConstants.Dp13;

    /**
     * Builds the text used in the duplicate-location exception; any value other than 1, 2 or 4
     * gives an empty label.
     */
    private String getLocationLabel(int position)
    {
        String ret = "";
        switch (position)
        {
        case (1):
            ret = "location:start";
            break;
        case (2):
            ret = "location:mid";
            break;
        case (4):
            ret = "location:end";
            break;
        }
        return ret;
    }

    private void rebuildLayout()
    {
        // Nothing is rebuilt when zero or more than three children are tracked.
        int childCount = childLocations.size();
        if(childCount > 0 && childCount <= 3)
        {
            // Going through superRemoveAllViews skips the overridden removeAllViews. Every view is
            // detached while childFlags and childLocations stay intact, and untracked views added
            // with addView are dropped here for good.
            superRemoveAllViews();
            // 起始位置
            if ((childFlags & 1) != 0)
            {
                View child = getChildAtLocation(1);

                if (child.getParent() == null || child.getParent() != this)
                {
                    if (child != null)
                    {
                        // The LinearLayout.LayoutParams copy constructor keeps the width and
                        // height from params of any other type.
                        ViewGroup.LayoutParams params = child.getLayoutParams();
                        if (!(params instanceof LinearLayout.LayoutParams))
                           child.setLayoutParams(new LinearLayout.LayoutParams(params));

                        super.addView(child, 0);
                    }

                }

            }
            // 中间位置
            if ((childFlags & 2) != 0)
            {
                View child = getChildAtLocation(2);
                if (child != null)
                {
                    if (child.getParent() == null || child.getParent() != this)
                    {
                        ViewGroup.LayoutParams pLayoutParams = child.getLayoutParams();                        
                        LayoutParams params;
                        if (!(pLayoutParams instanceof LinearLayout.LayoutParams))
                        params = new LayoutParams(pLayoutParams);
                        else 
                        params = (LayoutParams) pLayoutParams;
                        
                        // The mid child takes weight 1 whenever a start or end child exists, so it
                        // fills the space left between them. For example, with margin 8 and all
                        // three slots filled, it gets leftMargin 8, rightMargin 8 and weight 1.
                        if ((childFlags & 4) != 0)
                        {
                            params.rightMargin = getEndMargin();
                            params.weight = 1;
                        }
                        if ((childFlags & 1) != 0)
                        {
                            params.weight = 1;
                            params.leftMargin = getStartMargin();
                        }
                        params.gravity = Gravity.CENTER_VERTICAL;
                        child.setLayoutParams(params);

                        // Index 1 places it after the start child; without a start child it goes
                        // first.
                        super.addView(child, (childFlags & 1) != 0 ? 1 : 0);
                    }

                }
            }
            // 末尾位置
            if ((childFlags & 4) != 0)
            {
                View child = getChildAtLocation(4);
                if (child != null)
                {

                    ViewGroup.LayoutParams pLayoutParams = child.getLayoutParams();                        
                    LayoutParams params;
                    if (!(pLayoutParams instanceof LinearLayout.LayoutParams))
                    params = new LayoutParams(pLayoutParams);
                    else 
                    params = (LayoutParams) pLayoutParams;
                    
                    // Left gravity is used when the end child is the only tracked child, and right
                    // gravity otherwise.
                    if(childLocations.size() == 1)
                    {
                        params.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
                    } else {
                        params.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
                    }
                    child.setLayoutParams(params);

                }
                 // The index is the tracked count minus one, which is the last position: 2 with
                 // three children, 1 with one other child, and 0 when alone.
                 super.addView(child,childLocations.size()-1);
            }
        }

    }

    private void superRemoveAllViews()
    {
        super.removeAllViews();
    }

    /**
     * The getters are overridden to return the fields, so this writes the four stored values into
     * the view's padding.
     */
    private void applyPadding()
    {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public QBListItemContent(Context context)
    {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        // Baseline alignment is off, so children line up by their gravity rather than by text
        // baselines.
        setBaselineAligned(false);
    }

    /**
     * location must be 1, 2 or 4, because rebuildLayout() places nothing else. Throws when three views
     * are attached or the location is taken.
     */
    public void addChild(View child, int location)
    {
        if (getChildCount() > 2)
        {
            throw new IllegalStateException("QBListItemContentBasecan have only 3 children!");
        }
        if ((childFlags & location) != 0)
        {
            throw new IllegalStateException("child in " + getLocationLabel(location) + " has already exists!");
        }

        childFlags |= location;
        // Params are generated only when the child has none; existing params are converted later
        // by rebuildLayout if needed.
        if (child.getLayoutParams() == null)
        {
        	child.setLayoutParams(generateDefaultLayoutParams());
        }
        childLocations.put(child, location);
        rebuildLayout();
    }

    /**
     * Runs the same checks as addChild. widthDp and heightDp go into fresh default params
     * unchanged and replace any params the child already had.
     */
    public void addChildWithSize(View child, int widthDp, int heightDp, int location)
    {
        if (getChildCount() > 2)
        {
            throw new IllegalStateException("QBListItemContentBasecan have only 3 children!");
        }
        if ((childFlags & location) != 0)
        {
            throw new IllegalStateException("child in " + getLocationLabel(location) + " has already exists!");
        }

        childFlags |= location;
        LayoutParams params = generateDefaultLayoutParams();
        params.width = widthDp;
        params.height = heightDp;

        child.setLayoutParams(params);
        childLocations.put(child, location);
        rebuildLayout();
    }

    /**
     * params are used as given; rebuildLayout() converts params that are not LinearLayout params.
     */
    public void addChildWithParams(View child, ViewGroup.LayoutParams params, int location)
    {
        if (getChildCount() > 2)
        {
            throw new IllegalStateException("QBListItemContentBasecan have only 3 children!");
        }
        if ((childFlags & location) != 0)
        {
            throw new IllegalStateException("child in " + getLocationLabel(location) + " has already exists!");
        }

        childFlags |= location;

        child.setLayoutParams(params);
        childLocations.put(child, location);
        rebuildLayout();
    }

    /**
     * Views added through these overloads are not tracked. The next rebuildLayout() drops them, and
     * removeView on them throws.
     */
    @Deprecated
    @Override
    public void addView(View child)
    {
        super.addView(child);
    }

    @Deprecated
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        super.addView(child, index, params);
    }

    @Deprecated
    @Override
    public void addView(View child, int width, int height)
    {
        super.addView(child, width, height);
    }

    @Deprecated
    @Override
    public void addView(View child, ViewGroup.LayoutParams params)
    {
        super.addView(child, params);
    }

    /**
     * Linear scan of the map; because each location is held by at most one child, map order does
     * not matter. Returns null when the slot is empty, for example location 2 when only start and
     * end are set.
     */
    public View getChildAtLocation(int location)
    {
        View result = null;
        for (Iterator<View> iterator = childLocations.keySet().iterator(); iterator.hasNext();)
        {
            View view = iterator.next();
            if (childLocations.get(view) == location)
            {
                result = view;
                break;
            }
        }
        return result;
    }

    /** 0 is a plain pressed state; any other style fades the pressed state out. */
    public void setRippleStyle(int style)
    {
        resourceManager.setExitFade(style != 0);
    }

    /**
     * Only re-applies padding. The new margin is used the next time rebuildLayout() runs.
     */
    public void setMargin(int margin)
    {
        this.margin = margin;
        applyPadding();
    }

    public void setPaddingLeft(int padding)
    {
        this.paddingLeft = padding;
        applyPadding();
    }

    /**
     * Applies one value to both left and right padding; setVerticalPadding below does the same for
     * top and bottom.
     */
    public void setHorizontalPadding(int paddingLeft)
    {
    	this.paddingLeft = paddingLeft;
		this.paddingRight = paddingLeft;
		applyPadding();
	}
    
    public void setVerticalPadding(int paddingTop)
    {
    	this.paddingTop = paddingTop;
		this.paddingBottom = paddingTop;
		applyPadding();
	}
    
    public void setPaddingRight(int padding)
    {
        this.paddingRight = padding;
        applyPadding();
    }

    /**
     * These getters return the fields, not the padding stored in the view, so padding set through
     * setPadding directly is not what they report.
     */
    @Override
    public int getPaddingBottom()
    {
        return paddingBottom;
    }

    @Override
    public int getPaddingLeft()
    {
        return paddingLeft;
    }

    @Override
    public int getPaddingRight()
    {
        return paddingRight;
    }

    @Override
    public int getPaddingTop()
    {
        return paddingTop;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Both sides return the same margin. A subclass can override either method to give the mid
     * child different left and right margins.
     */
    protected int getEndMargin()
    {
        return margin;
    }
    

    protected int getStartMargin()
    {
        return margin;
    }

    /**
     * Unlike superRemoveAllViews(), this also clears tracking.
     */
    @Override
    public void removeAllViews()
    {
        childFlags = 0;
        childLocations.clear();
        super.removeAllViews();
    }

    @Override
    public void removeView(View child)
    {
        // Clears the slot bit with the location's complement, for example flags 7 minus mid (2)
        // gives 5. The row is not rebuilt, so the remaining children keep the weight, margins and
        // gravity from the last rebuild.
        if (childLocations.get(child) == null)
        {
            throw new IllegalStateException("try reomving an untracked child,this shouldn't happen");
        }
        childFlags &= ~childLocations.get(child);
        childLocations.remove(child);
        super.removeView(child);
    }

    @Override
    public void removeViews(int start, int count)
    {
        // Tracking is cleared for each child in the index range before the views are detached,
        // since getChildAt could no longer find them afterwards.
        View child = null;
        for (int i = start; i < start + count; i++)
        {
            child = getChildAt(i);
            if (childLocations.get(child) == null)
            {
                throw new IllegalStateException("try reomving an untracked child,this shouldn't happen");
            }
            childFlags &= ~childLocations.get(child);
            childLocations.remove(child);
        }

        super.removeViews(start, count);
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params)
    {
        super.updateViewLayout(view, params);
        // rebuildLayout() rebuilds the row, so the gravity, weight and margins it sets can overwrite the
        // params just given for mid and end children.
        rebuildLayout();
    }

}
