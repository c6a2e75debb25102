/*
 * Draws the open-tab count over a toolbar button and slides the old number out and the new one in
 * when the count changes. applyCount is the entry point: without animation it stores the count and
 * its text width at once, with animation it waits one second on a Handler and then goes through
 * setCount to animateCount. animateCount records both texts, their widths and the slide direction
 * and starts a timer; drawCount, called from onDraw, turns elapsed time into progress over 200 ms
 * and keeps requesting frames until it reaches 1.
 */
package com.tencent.mtt.browser.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;

public class MultiWindowButton extends ToolbarButton
{
	/**
	 * Class-wide pixel sizes read once: the count is clipped to a box textWidth wide and
	 * clipHeight tall, textTop below the top, whose left edge lies centerOffset left of the
	 * center.
	 */
	private static int textTop=ResourceHelper.getDimensionPixelSize(R.dimen.aak);
	private static int textWidth=ResourceHelper.getDimensionPixelSize(R.dimen.aan);
	private static int clipHeight=ResourceHelper.getDimensionPixelSize(R.dimen.aao);
	private static int centerOffset= ResourceHelper.getDimensionPixelSize(R.dimen.aal);
	private static int baselineOffset=ResourceHelper.getDimensionPixelSize(R.dimen.aam);
	private static int slideDistance=ResourceHelper.getDimensionPixelSize(R.dimen.aap);
	
	private int currentCount;
	private String currentText;
	private String previousText;
	private int normalColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_toolbar_multi_windows_number_text_normal);
    private int pressedColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_toolbar_multi_windows_number_text_pressed);
    private int currentTextWidth=-1;
    private int previousTextWidth=-1;
	private int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hh);
	private boolean isAnimating=false;
	/**
	 * Signed slide distance for the running animation: textSize plus slideDistance, positive when
	 * the count rose and negative when it fell.
	 */
	private int slideDelta=0;
	private float animProgress=0;
	long animStartTime;
	/**
	 * Set by each animated applyCount and cleared by an immediate one, which cancels any delayed
	 * update still waiting.
	 */
	boolean pendingUpdate;
	boolean isSameCount = false;
	Paint textPaint=new Paint();
	private int shadowColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_shadow_text);

	public MultiWindowButton(Context ctx)
	{
		super(ctx);
	}
	/**
	 * Draws the current tab count on top of the button.
	 * @param canvas
	 */
	private void drawCount(Canvas canvas)
	{
		final int x1=(this.getWidth()/2)-centerOffset;

        canvas.save ();
		// Clipping hides the parts of the old and new number that slide outside the box.
		canvas.clipRect(x1, textTop, x1+textWidth, textTop+clipHeight);
		textPaint.setAntiAlias(true);
		if (isPressed())
			textPaint.setColor(pressedColor);
		else textPaint.setColor(normalColor);

		// The shadow is applied only when shadowColor is not -2 and not fully opaque, and cleared
		// again after drawing so the shared paint does not keep it.
		if (shadowColor != -2 && Color.alpha(shadowColor) != 0xFF)
		{
			textPaint.setShadowLayer(1, 0, 1, shadowColor);
		}
		
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);

		if (isAnimating)
		{
			// Progress runs 0 to 1 over 200 ms; e.g. 100 ms in it is 0.5, and past 200 ms it is
			// clamped and the animation ends after this frame.
			animProgress=(System.currentTimeMillis()-animStartTime)/200f;
			if (animProgress > 1) {
				animProgress = 1;
				isAnimating = false;
			}
			
			ViewAlphaHelper.postInvalidateOnAnimation(this);
			
			// With slideDelta 40 and progress 0.5 the old number sits 20 px below the baseline and
			// the new one 20 px above; at 1 the new one is on the baseline.
			canvas.drawText(previousText, (textWidth-previousTextWidth)/2+x1, textTop+baselineOffset+(int)(slideDelta*animProgress), textPaint);
			canvas.drawText(currentText,x1+(textWidth-currentTextWidth)/2, textTop+baselineOffset -slideDelta+ (int)(slideDelta*animProgress), textPaint);
		}
		else
		{
			if (currentText!=null) {
				canvas.drawText(currentText,x1+(textWidth-currentTextWidth)/2, textTop+baselineOffset, textPaint);
			}
		}
		textPaint.setAntiAlias(false);
		canvas.restore ();

		if (shadowColor != -2 && Color.alpha(shadowColor) != 0xFF)
		{
			textPaint.clearShadowLayer();
		}
		
	}
	/**
	 * Sets the number on the button.
	 * @see #applyCount(int, boolean)
	 */
	public void setCount(int count)
	{
		animateCount(count, true);
	}

	public void applyCount(final int count, boolean animate)
	{
		if (currentCount != count)
		{
			isSameCount = false;
		}
		else
		{
			isSameCount = true;
		}
		
		if (animate)
		{
			// When present a new number, wait a second. 
			// Then, if the number is still different, slide it. Otherwise, don't.
			pendingUpdate = true;
			// new Handler() binds to the calling thread's Looper, so this path must be called from
			// a thread that has one, such as the UI thread.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Each runnable keeps its own count but reads the shared flags, so a later
					// immediate call, or a later call with the count already shown, suppresses it.
					if (pendingUpdate && !isSameCount)
					{
						setCount(count);
					}
				}
			}, 1000);
		}
		else
		{
			pendingUpdate = false;

			// Counts below 1 and the count already shown are ignored.
			if (count >= 1 && currentCount != count)
			{
				currentCount = count;
				currentText = String.valueOf(Math.abs(currentCount));
				textPaint.setAntiAlias(true);
				textPaint.setTypeface(Typeface.DEFAULT_BOLD);
				currentTextWidth = ColorUtils.getTextWidth(currentText,textPaint,textSize);
				textPaint.setAntiAlias(false);
				invalidate ();
			}
		}
	}
	/**
	 * @param normalColor the normalColor to set
	 */
	public void setNormalColor(int normalColor)
	{
		this.normalColor = normalColor;
	}

	// The slide animation always runs; the second argument is not used.
	public void animateCount(int count, boolean animate)
	{
		if (count >= 1 && currentCount != count)
		{
			int prevCount = currentCount;
			currentCount = count;
			textPaint.setAntiAlias(true);
			currentText = String.valueOf(Math.abs(currentCount));
			currentTextWidth = ColorUtils.getTextWidth(currentText,textPaint,textSize);
			previousText= String.valueOf(Math.abs(prevCount));
			previousTextWidth = ColorUtils.getTextWidth(previousText,textPaint,textSize);
			textPaint.setAntiAlias(false);

			if (currentCount > prevCount)
				slideDelta= (textSize+slideDistance);
			else if (currentCount < prevCount)
				slideDelta = -(textSize+slideDistance);
			isAnimating=true;
			animStartTime = System.currentTimeMillis();
			
			postInvalidate ();
		}
	}
	/**
	 * @param pressedColor the pressedColor to set
	 */
	public void setPressedColor(int pressedColor)
	{
		this.pressedColor = pressedColor;
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawCount(canvas);
	}

	@Override
	public void switchSkin()
	{
		super.switchSkin();
		
		// Shadow color is re-read after a skin change and used from the next draw.
		shadowColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_shadow_text);
	}
}
