/*
 * Implements a floating control that snaps to an edge; tapping its own image toggles a stack of
 * four image buttons (home, refresh, forward, back) placed directly above or below it. The buttons
 * are separate views that onAttachedToWindow adds to this view's parent, and moveWithinBounds
 * keeps their position tied to this view. updateBounds derives the area this view may occupy from
 * the container size, the HOVER_MARGIN top reserve while showing, and room for the stack while
 * expanded. onTap, setShowing and setSize call it before repositioning. The animating flag, set
 * during collapse and edge snapping, makes onTap ignore taps.
 */
package com.tencent.mtt.browser.toolbar2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class PortalPage extends EdgeSnapView implements View.OnClickListener
{
    /**
     * Gap to the container edges; setSize replaces it according to orientation.
     */
    private int edgeMargin;
    private int spacing;
    /**
     * Size of every button, taken from the open-icon drawable; it stays 0 if that drawable is
     * missing.
     */
    private int buttonWidth;
    private int buttonHeight;
    /**
     * Container size, taken from the tab container at construction (0 if there is none) and later
     * from setSize.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * expanded means the stack is visible, and stackUp means it sits above this view rather than
     * below. showing reserves HOVER_MARGIN at the top of the bounds.
     */
    private boolean expanded = true;
    private boolean animating;
    private boolean stackUp = true;
    private boolean showing;
    /**
     * Height of the whole stack, four buttons each with its spacing; for example, spacing 8 and a
     * height of 40 give 192.
     */
    private int stackHeight;

    /**
     * Index order matters: onClick maps indices 0 to 3 to home, refresh, forward and back, and
     * both icon arrays follow the same order.
     */
    private QBImageView2 buttons[] = new QBImageView2[4];
    private String normalIcons[] = {"hover_home_button", "hover_refresh_button",
            "hover_forward_button", "hover_back_button"};
    private String pressIcons[] = {"hover_home_button_click", "hover_refresh_button_click",
            "hover_forward_button_click", "hover_back_button_click"};
    /**
     * Top reserve used while showing, computed once when the class loads.
     */
    private static final int HOVER_MARGIN = ResourceHelper.getDimensionPixelSize(R.dimen.fs)
            + ResourceHelper.getDimensionPixelSize(R.dimen.fi);

    public PortalPage(Context context)
    {
        super(context);

        spacing = ResourceHelper.getDimensionPixelSize(R.dimen.ft);
        edgeMargin = ResourceHelper.getDimensionPixelSize(R.dimen.fu);

        showing = true;

        Drawable drawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.hover_more_button_open);
        if (drawable != null)
        {
            setImageNormalIds("hover_more_button_open", ViewBackgroundHelper.NONE);
            buttonWidth = drawable.getIntrinsicWidth();
            buttonHeight = drawable.getIntrinsicHeight();
        }

        // The literal 4 matches buttons.length.
        stackHeight = (spacing + buttonHeight) * 4;

        this.setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, buttonHeight));

        HomeContentView hcv = BrowserEngine.getInstance().getTabManager().getTabContainer();

        if (hcv != null)
        {
            viewWidth = hcv.getWidth();
            viewHeight = hcv.getHeight();
        }

        // The initial bounds equal what updateBounds gives for the expanded, showing, stack-above
        // case. The top leaves room for HOVER_MARGIN plus the stack, and the last extent loses the
        // same amount.
        this.setBounds(edgeMargin, HOVER_MARGIN + stackHeight + edgeMargin,
                viewWidth - 2 * edgeMargin, viewHeight - HOVER_MARGIN - stackHeight - 2
                        * edgeMargin);

        // Starts at the bottom-right corner of the bounds.
        int initX = bounds.right - buttonWidth;
        int initY = bounds.bottom - buttonHeight;

        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i] = new QBImageView2(context);
            buttons[i].setImageNormalPressIds(normalIcons[i], ViewBackgroundHelper.NONE,
                    pressIcons[i], ViewBackgroundHelper.NONE);
            buttons[i].setClickable(true);
            buttons[i].setOnClickListener(this);
            buttons[i].setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, buttonHeight));
        }

        moveWithinBounds(initX, initY);
    }

    /**
     * Example: showing, HOVER_MARGIN 100, stackHeight 192, expanded, y 250. Since 250 < 292,
     * stackUp is false, so the top stays at 100 + edgeMargin and only the height shrinks by 192,
     * leaving room below. With y 300 the stack goes above and the top becomes 292 + edgeMargin.
     */
    private void updateBounds()
    {
        int edgeDistance = showing ? HOVER_MARGIN : 0;

        int top = edgeDistance + edgeMargin;
        int height = viewHeight - 2 * edgeMargin - edgeDistance;

        if (expanded)
        {
            // stackUp is recomputed only while expanded; when collapsed it keeps its last value.
            stackUp = ViewAlphaHelper.getY(this) >= edgeDistance + stackHeight;

            if (stackUp)
            {
                top += stackHeight;
            }
            height -= stackHeight;
        }

        setBounds(edgeMargin, top, viewWidth - 2 * edgeMargin, height);
    }

    @Override
    protected void onTap()
    {
        // Taps during an animation are dropped, so a collapse or a snap cannot be interrupted by
        // another toggle.
        if (animating)
        {
            return;
        }

        if (expanded)
        {
            // collapse page
            animating = true;

            // All four buttons slide to this view's y over 200 ms. Each end action hides its
            // button, clears animating and sets the closed icon.
            final float yRef = ViewAlphaHelper.getY(this);
            for (int i = 0; i < buttons.length; i++)
            {
                final QBImageView2 btn = buttons[i];
                ViewPropertyAnimatorWrapper.animate(btn)
                        .y(yRef)
                        .setDuration(200)
                        .withEndAction(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                btn.setVisibility(View.INVISIBLE);
                                animating = false;
                                setImageNormalIds("hover_more_button_close", ViewBackgroundHelper.NONE);
                            }
                        })
                        .start();
            }

            // expanded flips at once, so updateBounds stops reserving the stack's space before the
            // animation ends.
            expanded = false;
            updateBounds();
        } else
        {
            // expand page
            expanded = true;
            // Bounds are recomputed first, which picks stackUp from the current y;
            // moveWithinBounds then repositions this view and stacks the buttons.
            updateBounds();

            moveWithinBounds((int) ViewAlphaHelper.getX(this), (int) ViewAlphaHelper.getY(this));

            for (int i = 0; i < buttons.length; i++)
            {
                buttons[i].setVisibility(View.VISIBLE);
            }

            setImageNormalIds("hover_more_button_open", ViewBackgroundHelper.NONE);
        }
    }

    @Override
    public void onOrientationChanged(Activity activity, int orientation)
    {

    }

    /**
     * Adds or removes the HOVER_MARGIN top reserve, then re-places the view at its current
     * position.
     */
    public void setShowing(boolean showing)
    {
        this.showing = showing;
        updateBounds();
        moveWithinBounds((int) ViewAlphaHelper.getX(this), (int) ViewAlphaHelper.getY(this));
    }

    @Override
    protected void moveWithinBounds(int x, int y)
    {
        // The buttons follow the position read back after super has placed this view.
        super.moveWithinBounds(x, y);

        float offsetX = ViewAlphaHelper.getX(this);
        float offsetY = ViewAlphaHelper.getY(this);

        // Button i sits (buttonHeight + spacing) * (i + 1) above when stacked up, or (buttonHeight
        // + spacing) * (4 - i) below otherwise. With a step of 48 stacked up, home is at y - 48
        // and back at y - 192; stacked down, home is at y + 192 and back at y + 48.
        for (int i = 0; i < buttons.length; i++)
        {
            ViewAlphaHelper.setX(buttons[i], offsetX);

            if (stackUp)
            {
                ViewAlphaHelper.setY(buttons[i], offsetY - (buttonHeight + spacing) * (i + 1));
            } else
            {
                ViewAlphaHelper.setY(buttons[i], offsetY + (buttonHeight + spacing) * (buttons.length - i));
            }
        }

        this.invalidate();
    }

    @Override
    public void bringToFront()
    {
        // The buttons are raised first and this view last, so this view ends up after them in its
        // parent's child order.
        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i].bringToFront();
        }

        super.bringToFront();
    }

    /**
     * Snaps to the side on which the view's left x lies relative to the container's middle.
     * Example: width 720, button 60, margin 16; x 300 snaps to 16 and x 400 to 644. Collapsed
     * buttons stay put; expanding repositions them through moveWithinBounds.
     */
    @Override
    protected void snapToEdge()
    {
        animating = true;

        int finalX = 0;

        if (ViewAlphaHelper.getX(this) < viewWidth / 2)
        {
            finalX = edgeMargin;
        } else
        {
            finalX = viewWidth - buttonWidth - edgeMargin;
        }

        ViewPropertyAnimatorWrapper.animate(this).x(finalX).setDuration(500).setInterpolator(new DecelerateInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run()
            {
                animating = false;
            }
        }).start();

        if (expanded)
        {
            for (int i = 0; i < buttons.length; i++)
            {
                ViewPropertyAnimatorWrapper.animate(buttons[i]).x(finalX).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
            }
        }
    }

    public void setSize(int width, int height)
    {
        viewWidth = width;
        viewHeight = height;

        // A container taller than it is wide uses the fu margin; otherwise fv is used.
        int edgeMarginId = viewHeight > viewWidth ? R.dimen.fu : R.dimen.fv;

        int oldEdgeMargin = edgeMargin;
        edgeMargin = ResourceHelper.getDimensionPixelSize(edgeMarginId);

        updateBounds();
        // The button stays on the left edge only if its x equals the margin in use before this
        // call. Otherwise it is placed on the right edge of the new bounds.
        moveWithinBounds(ViewAlphaHelper.getX(this) == oldEdgeMargin ? edgeMargin : bounds.right - buttonWidth, (int) ViewAlphaHelper.getY(this));
    }

    /**
     * Moves the button and its stack up or down by offset pixels from where they rest, over
     * animTime milliseconds.
     */
    public void setOffset(int offset, int animTime)
    {
        animate().translationY(offset).setDuration(animTime).start();
        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i].animate().translationY(offset).setDuration(animTime).start();
        }
    }

    public void show()
    {
        this.setVisibility(View.VISIBLE);

        for (int i = 0; i < buttons.length; i++)
        {
            // Button visibility follows expanded, so a collapsed stack stays hidden.
            buttons[i].setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
        }

        moveWithinBounds((int) ViewAlphaHelper.getX(this), (int) ViewAlphaHelper.getY(this));
    }

    /**
     * Hides this view and every button without touching expanded, so show restores the earlier
     * state.
     */
    public void hide3()
    {
        this.setVisibility(View.INVISIBLE);

        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i].setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent == null)
        {
            // Nothing to do until there is a parent to host the buttons.
            return;
        }

        // ViewGroup.addView throws if a button still has a parent, so each button is detached
        // from any earlier parent before it is added here.
        for (int i = 0; i < buttons.length; i++)
        {
            ViewGroup oldParent = (ViewGroup) buttons[i].getParent();
            if (oldParent != null)
            {
                oldParent.removeView(buttons[i]);
            }
            // The buttons are appended after this view in the same parent and made visible
            // whatever the value of expanded.
            parent.addView(buttons[i], buttons[i].getLayoutParams());
            buttons[i].setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view)
    {
        for (int i = 0; i < buttons.length; i++)
        {
            // The clicked view is matched by identity, and its index selects the action.
            if (buttons[i] == view)
            {
                switch (i)
                {
                    case 0: // home
                    {
                        // Home sends byte message 0 to the engine.
                        BrowserEngine.getInstance().sendByteMessage((byte) 0);
                        break;
                    }
                    case 1: // refresh
                    {
                        BrowserEngine.getInstance().reload();
                        break;
                    }
                    case 2: // forward
                    {
                        BrowserEngine.getInstance().goForward();
                        break;
                    }
                    case 3: // back
                    {
                        BrowserEngine.getInstance().goBack();
                        break;
                    }
                }
            }
        }
    }
}
