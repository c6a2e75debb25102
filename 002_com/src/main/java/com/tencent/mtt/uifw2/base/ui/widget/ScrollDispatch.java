/*
 * Decides whether something under a point can scroll by walking down the view tree, trying topmost
 * children first. A Scrollable nested deeper in the hit path is asked before its ancestors, and
 * the first one that reports it can scroll ends the search with true.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;

public class ScrollDispatch
{
	public interface Scrollable
	{
		boolean canScrollForward(int dx);

		boolean canScrollBackward(int dx);
	}

	public static boolean dispatchScroll(View view, boolean canScroll, boolean forward, int disSize, int x, int y)
	{
		if (view instanceof ViewGroup)
		{
			ViewGroup container = (ViewGroup) view;

			// Scroll plus transform offset moves the point into content coordinates, rounded by
			// adding 0.5 before truncating; for example, 10 + 2.6 gives 13.
			int tOffX = (int) (view.getScrollX() + ViewAlphaHelper.getTransformOffset(view) + 0.5f);
			int tOffY = (int) (view.getScrollY() + ViewAlphaHelper.getTransformOffset(view) + 0.5f);
			
			// Goes from the last child to the first, since later children draw on top.
			for (int i = container.getChildCount() - 1; i >= 0; --i)
			{
				View child = container.getChildAt(i);

				if (child.getVisibility() == View.GONE)
					continue;

				if (x + tOffX >= child.getLeft() && x + tOffX < child.getRight() && y + tOffY >= child.getTop() && y + tOffY < child.getBottom())
				{
					if (dispatchScroll(child, true, forward, disSize, x + tOffX - child.getLeft(), y + tOffY - child.getTop()))
						return true;
				}
			}
		}// if

		// Reached only when no child took the scroll; disSize is negated before the view itself is
		// asked.
		if (!(view instanceof Scrollable))
			return false;

		Scrollable scrollable = (Scrollable) view;

		if (!canScroll)
			return false;

		return forward ? scrollable.canScrollForward(-disSize) : scrollable.canScrollBackward(-disSize);
	}

}
