/*
 * Draws a small badge onto a host view's canvas at one of four anchor spots. With text, the badge
 * is a background drawable sized to the measured text; without text, it is a plain prompt
 * drawable. The constructor picks the offsets and drawable, measures the text, and derives
 * badgeWidth and badgeHeight. refresh reloads the theme resources and recomputes the size from the
 * stored text bounds. draw lays the drawable out from the host's width and height and, for text
 * badges, centers the text through drawText; setPosition and refresh may be called between draws,
 * and each draw reads the current fields.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.res.DensityUtils.DimenConstants;
import com.tencent.mtt.uifw2.base.res.ResourceFacade;
import com.tencent.mtt.uifw2.base.ui.draw.CanvasTextUtils;
import com.tencent.mtt.uifw2.base.ui.draw.TextMeasurer;

public class BadgeDrawer
{

	private int textSize;
	private int textColor;

	/**
	 * Filled only in the text branch of the constructor; refresh and draw read it only when text
	 * is non-empty, and no setter changes the text afterwards.
	 */
	private ImageSizeInfo textBounds;
	private Drawable badgeDrawable;
	private TextMeasurer textLayout;
	private Paint textPaint = new Paint ( );
	
	private String text;

	/**
	 * Badge size in pixels; stays 0 when the drawable fails to load, and draw then skips all
	 * layout because badgeDrawable is null.
	 */
	private int badgeWidth;
	private int badgeHeight;

	// 0: above center, 1: right top, 2: left middle, 3: right middle
	private int position = 1;
	
	/**
	 * Distance from the anchored edge or center in pixels; a negative value in either makes draw
	 * return without drawing the badge.
	 */
	private int offsetX = 0;
	private int offsetY = 0;

	public BadgeDrawer ( String text, int paddingTop, int paddingRight )
	{
		if ( false == CanvasTextUtils.isEmpty ( text ) )
		{
			textSize = DimenConstants.Dp11;
			textColor = ResourceFacade.getDimenByName ( "new_icon_text_color" );

			// Integer.MAX_VALUE from the caller means use the default offset; any other value,
			// including 0, is taken as given.
			if ( paddingRight == Integer.MAX_VALUE )
			{
				offsetX = DimenConstants.Dp4;
			}
			else
			{
				offsetX = paddingRight;	
			}
			
			if ( paddingTop == Integer.MAX_VALUE )
			{
				offsetY = DimenConstants.Dp10B;
			}
			else
			{
				offsetY = paddingTop;
			}

			badgeDrawable = ResourceFacade.loadDrawable ( "theme_icon_new_bkg_normal" );

			this.text = text;

			textLayout = new TextMeasurer ( );
			textBounds = new ImageSizeInfo ( );

			textLayout.setTextSize ( textSize );
			textLayout.measureInto ( this.text, textBounds );

			// Width grows with the text once the text reaches half the drawable width: for an
			// intrinsic width of 40, a 15px text keeps 40, while a 30px text gives 20 + 30 = 50.
			// Height always follows the drawable.
			if ( null != badgeDrawable )
			{
				if ( textBounds.width < badgeDrawable.getIntrinsicWidth ( ) / 2 )
				{
					badgeWidth = badgeDrawable.getIntrinsicWidth ( );
				}
				else
				{
					badgeWidth = badgeDrawable.getIntrinsicWidth ( ) / 2
							+ textBounds.width;
				}

				badgeHeight = badgeDrawable.getIntrinsicHeight ( );
			}

		}
		else
		{
			if ( paddingRight == Integer.MAX_VALUE )
			{
				offsetX = DimenConstants.Dp4;
			}
			else
			{
				offsetX = paddingRight;	
			}
			
			if ( paddingTop == Integer.MAX_VALUE )
			{
				offsetY = DimenConstants.Dp10B;
			}
			else
			{
				offsetY = paddingTop;
			}

			// Without text a different drawable is used, sized exactly at its intrinsic width and
			// height.
			badgeDrawable = ResourceFacade.loadDrawable ( "menu_intercalate_right_prompt" );

			if ( null != badgeDrawable )
			{
				badgeWidth = badgeDrawable.getIntrinsicWidth ( );
				badgeHeight = badgeDrawable.getIntrinsicHeight ( );
			}
		}
	}

	/**
	 * Reloads the color and drawable for the current theme and reapplies the constructor's sizing
	 * rule, so a theme whose drawable has another intrinsic size is laid out to match.
	 */
	public void refresh ( )
	{
		if ( false == CanvasTextUtils.isEmpty ( text ) )
		{
			textColor = ResourceFacade.getDimenByName ( "new_icon_text_color" );
			badgeDrawable = ResourceFacade.loadDrawable ( "theme_icon_new_bkg_normal" );

		}
		else
		{
			badgeDrawable = ResourceFacade.loadDrawable ( "menu_intercalate_right_prompt" );
		}

		if ( false == CanvasTextUtils.isEmpty ( text ) )
		{
			if ( null != badgeDrawable )
			{
				if ( textBounds.width < badgeDrawable.getIntrinsicWidth ( ) / 2 )
				{
					badgeWidth = badgeDrawable.getIntrinsicWidth ( );
				}
				else
				{
					badgeWidth = badgeDrawable.getIntrinsicWidth ( ) / 2
							+ textBounds.width;
				}

				badgeHeight = badgeDrawable.getIntrinsicHeight ( );
			}

		}
		else
		{

			if ( null != badgeDrawable )
			{
				badgeWidth = badgeDrawable.getIntrinsicWidth ( );
				badgeHeight = badgeDrawable.getIntrinsicHeight ( );
			}
		}
	}

	public void setPosition ( int pos )
	{
		position = pos;
	}
	
	/**
	 * Draws text whose top edge sits at y: subtracting the paint's negative ascent moves y down to
	 * the baseline, and Dp1B lifts it slightly. A shadowColor of Integer.MAX_VALUE adds no shadow
	 * layer. Anti-aliasing is switched off again afterwards because the paint is reused.
	 */
	public void drawText ( Canvas canvas, Paint p, float x, float y, String text, int shadowColor )
	{
		Paint.FontMetricsInt fmi = new Paint.FontMetricsInt ( );
		int adjustTop = DimenConstants.Dp1B;
	
		if ( shadowColor != Integer.MAX_VALUE )
		{
			p.setShadowLayer ( 1, 1, 1, shadowColor );
		}

		p.setAntiAlias ( true );
		p.setTextAlign ( Paint.Align.LEFT );
		p.setStyle ( Paint.Style.FILL );
		p.getFontMetricsInt ( fmi );
		
		float fixY = y - p.ascent ( ) - adjustTop;
		
		canvas.drawText ( text, x, fixY, p );
		
		p.setAntiAlias ( false );
	}

	/**
	 * The host's parent must be a ViewGroup. Its clipChildren is turned off so the badge may
	 * extend past the host's bounds, then turned back on at every exit.
	 */
	public void draw ( View parent, Canvas c )
	{
		((ViewGroup) parent.getParent ( )).setClipChildren ( false );
		c.save ( );

		int width = parent.getWidth ( );
		int height = parent.getHeight ( );
		
		if ( null != badgeDrawable )
		{

			// Restoring here keeps the save/restore pair balanced and clipping re-enabled on this
			// early return.
			if ( offsetX < 0 || offsetY < 0 )
			{
				c.restore ( );
				((ViewGroup) parent.getParent ( )).setClipChildren ( true );
				return;
			}

			if ( CanvasTextUtils.isEmpty ( text ) )
			{
				// The drawable's bottom-left corner sits offsetX right of and offsetY above the
				// host's center, at intrinsic size.
				if ( position == 0 )
				{
					badgeDrawable
							.setBounds (
									width / 2 + offsetX,
									height / 2 - offsetY
											- badgeDrawable.getIntrinsicHeight ( ),
									width / 2 + offsetX
											+ badgeDrawable.getIntrinsicWidth ( ),
									height / 2 - offsetY );
					badgeDrawable.draw ( c );
				}
				else if ( position == 1 )
				{
					// Right-aligned: for width 100, offsetX 4 and badgeWidth 50, left is 46 and
					// right is 96.
					int left = width - offsetX - this.badgeWidth;
					int top = offsetY;
					int right = left + this.badgeWidth;
					int bottom = top + badgeHeight;

					badgeDrawable.setBounds ( left, top, right, bottom );

					badgeDrawable.draw ( c );
				}
				else if ( position == 2 )
				{
					int left = offsetX;
					// Centered vertically on the host, then moved down by offsetY.
					int top = height / 2 + offsetY - badgeHeight / 2;
					int right = left + this.badgeWidth;
					int bottom = top + badgeHeight;

					badgeDrawable.setBounds ( left, top, right, bottom );
					badgeDrawable.draw ( c );

				}
				else if ( position == 3 )
				{
					int left = width - offsetX - this.badgeWidth;
					int top = height / 2 + offsetY - badgeHeight / 2;
					int right = left + this.badgeWidth;
					int bottom = top + badgeHeight;
					
					badgeDrawable.setBounds ( left, top, right, bottom );
					badgeDrawable.draw ( c );
				}
			}
			else
			{
				// draw badge with text
				if ( position == 0 )
				{
					int left = width / 2 + offsetX;
					int top = height / 2 - offsetY
							- badgeDrawable.getIntrinsicHeight ( );
					int right = left
							+ badgeDrawable.getIntrinsicWidth ( );
					int bottom = height / 2 - offsetY;
					int sw =0;

					// This branch recomputes the width instead of using badgeWidth and keeps the
					// badge's center fixed. For intrinsic width 40, a narrow text gives left =
					// w/2+offsetX and center +20. A 30px text gives sw = 50 and left =
					// w/2+offsetX+10-15, so the center is again w/2+offsetX+20.
					if ( textBounds.width < badgeDrawable.getIntrinsicWidth ( ) / 2 )
					{
						sw = badgeDrawable.getIntrinsicWidth ( );
						right = left + sw;
					}
					else
					{
						sw = badgeDrawable.getIntrinsicWidth ( ) * 2 / 4
								+ textBounds.width;
	
						left = width / 2 + offsetX + badgeDrawable.getIntrinsicWidth ( ) / 4
								- textBounds.width / 2;
						right = left + sw;
					}

					badgeDrawable.setBounds ( left, top, right,
							bottom );
					badgeDrawable.draw ( c );

					textPaint.setColor ( textColor );
					textPaint.setTextSize ( textSize );

					// Text is centered across sw and within the drawable's intrinsic height; ty is
					// the text's top, which drawText turns into a baseline.
					float tx = left
							+ (sw - textBounds.width)
							/ 2;
					float ty = height / 2 - offsetY
							- badgeDrawable.getIntrinsicHeight ( ) + (badgeDrawable.getIntrinsicHeight ( ) - textBounds.height)
							/ 2;
					
					drawText ( c, textPaint, tx, ty, text, Integer.MAX_VALUE );
				}
				else if ( position == 1 )
				{
					int left = width - offsetX - this.badgeWidth;
					int top = offsetY;
					int right = left + this.badgeWidth;
					int bottom = top + badgeHeight;

					badgeDrawable.setBounds ( left, top, right, bottom );

					badgeDrawable.draw ( c );

					textPaint.setColor ( textColor );
					textPaint.setTextSize ( textSize );

					// Centers the text box inside badgeWidth by badgeHeight; positions 2 and 3
					// repeat this arithmetic.
					float tx = left + (this.badgeWidth - textBounds.width) / 2;
					float ty = top + (badgeHeight - textBounds.height) / 2;

					drawText ( c, textPaint, tx, ty, text, Integer.MAX_VALUE );

				}
				else if ( position == 2 )
				{
					int left = offsetX;
					int top = height / 2 + offsetY - badgeHeight / 2;
					int right = left + this.badgeWidth;
					int bottom = top + badgeHeight;

					badgeDrawable.setBounds ( left, top, right, bottom );
					badgeDrawable.draw ( c );

					textPaint.setColor ( textColor );
					textPaint.setTextSize ( textSize );

					float tx = left + (this.badgeWidth - textBounds.width) / 2;
					float ty = top + (badgeHeight - textBounds.height) / 2;

					drawText ( c, textPaint, tx, ty, text, Integer.MAX_VALUE );

				}
				else if ( position == 3 )
				{
					int left = width - offsetX - this.badgeWidth;
					int top = height / 2 + offsetY - badgeHeight / 2;
					int right = left + this.badgeWidth;
					int bottom = top + badgeHeight;
					
					badgeDrawable.setBounds ( left, top, right, bottom );
					badgeDrawable.draw ( c );

					textPaint.setColor ( textColor );
					textPaint.setTextSize ( textSize );

					float tx = left + (this.badgeWidth - textBounds.width) / 2;
					float ty = top + (badgeHeight - textBounds.height) / 2;

					drawText ( c, textPaint, tx, ty, text, Integer.MAX_VALUE );
				}
			}
		}

		// Pairs with the save at the top of draw.
		c.restore ( );
		((ViewGroup) parent.getParent ( )).setClipChildren ( true );

	}
}
