/*
 * Shows a 200 by 200 pixel hue wheel in a dialog and reports one chosen color. ColorWheelView
 * holds all the touch state. A press or drag on the ring maps the touch angle to a color that
 * fills the center disc. Releasing a gesture that both began and ended inside the disc reports
 * that color. onCreate wraps the caller's listener so the dialog also dismisses after reporting.
 * The wheel's start color comes from the initialColor passed to the constructor, which onCreate
 * hands to the view.
 */
package com.tencent.mtt.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog
{
	public interface OnColorSelectedListener
	{
		void onColorSelected(int color);
	}

	/**
	 * Caller's listener, called by the wrapper built in onCreate; it is not null-checked there, so
	 * it must be set.
	 */
	OnColorSelectedListener listener;
	  
	private int initialColor;
  
	private static class ColorWheelView extends View
	{
		private Paint wheelPaint;
	    private Paint centerPaint;
	    private OnColorSelectedListener listener;

	    /**
	     * Seven gradient stops with red at both ends, so the sweep closes without a seam.
	     * interpolateColor reads the same array, so the picked color matches the drawn one.
	     */
	    private final int[] colors = new int[] {
	        0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
	        0xFFFFFF00, 0xFFFF0000
	    };
	    
	    private RectF ovalBounds = new RectF();
	    /**
	     * True while the current gesture began inside the center disc; it is cleared on release.
	     */
	    private boolean touchingCenter;
	    /**
	     * Tracks whether a gesture that began in the center is still inside it, which sets the
	     * ring's alpha.
	     */
	    private boolean centerHighlighted;

	    ColorWheelView(Context context, OnColorSelectedListener listener, int color)
	    {
	    	super(context);
	    	this.listener = listener;

	    	SweepGradient s = new SweepGradient(0, 0, colors, null);

	    	wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    	wheelPaint.setShader(s);
	    	wheelPaint.setStyle(Paint.Style.STROKE);
	    	wheelPaint.setStrokeWidth(32);

	    	centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    	centerPaint.setColor(color);
	    	centerPaint.setStrokeWidth(5);
	    }

	    /**
	     * Maps unit in [0,1] onto the six segments between stops. For unit 0.25, p = 1.5 and i =
	     * 1, so it blends 0xFFFF00FF and 0xFF0000FF halfway: red = 255 + round(-127.5) = 128,
	     * giving 0xFF8000FF. Values at or past either end return the end stop, which also keeps
	     * i+1 in range.
	     */
	    private int interpolateColor(int colors[], float unit) {
	        if (unit <= 0) {
	            return colors[0];
	        }
	        if (unit >= 1) {
	            return colors[colors.length - 1];
	        }

	        float p = unit * (colors.length - 1);
	        int i = (int)p;
	        p -= i;

	        // now p is just the fractional part [0...1) and i is the index
	        int c0 = colors[i];
	        int c1 = colors[i+1];
	        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
	        int r = ave(Color.red(c0), Color.red(c1), p);
	        int g = ave(Color.green(c0), Color.green(c1), p);
	        int b = ave(Color.blue(c0), Color.blue(c1), p);

	        return Color.argb(a, r, g, b);
	    }

	    private int ave(int s, int d, float p) {
	        return s + Math.round(p * (d - s));
	    }
	    
	    protected void onDraw(Canvas canvas){
	    	// Radius 84 (100 minus half of the 32 px stroke) keeps the stroke's outer edge inside
	    	// the 200 px view.
	    	float r = 100 - wheelPaint.getStrokeWidth() * 0.5f;

	    	// The shader's sweep is centered at 0,0, so moving the origin to the view center
	    	// centers both the gradient and the wheel.
	    	canvas.translate(100, 100);
	    	ovalBounds.set(-r, -r, r, r);
	    	canvas.drawOval(ovalBounds, wheelPaint);
	    	canvas.drawCircle(0, 0, 32, centerPaint);

	    	// During a center gesture, draws a ring just outside the disc: opaque while the finger
	    	// is inside, half alpha once it leaves. Afterwards style and color are restored,
	    	// because setAlpha changed the paint's color.
	    	if (touchingCenter) {
	    		int color = centerPaint.getColor();
	    		centerPaint.setStyle(Paint.Style.STROKE);
	    		
	    		if (centerHighlighted) {
	    			centerPaint.setAlpha(255);
	    		} else {
	    			centerPaint.setAlpha(128);
	    		}
	          
	    		canvas.drawCircle(0, 0, 32 + centerPaint.getStrokeWidth(), centerPaint);

	    		centerPaint.setStyle(Paint.Style.FILL);
	    		centerPaint.setColor(color);
	    	}
	    }
	  
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
	    	setMeasuredDimension(200, 200);
	    }
	  
	    public boolean onTouchEvent(MotionEvent event)
	    {
	    	float x = event.getX() - 100;
	    	float y = event.getY() - 100;
	    	// Same 32 px radius as the drawn disc, measured from the view center.
	    	boolean touchedCenter = Math.sqrt(x * x + y * y) <= 32.0D;
	    	
	    	// Codes 0, 1 and 2 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE.
	    	switch (event.getAction()) {
	    	default:
	    		break;
	    	case 0:
	    		this.touchingCenter = touchedCenter;

	    		if (touchedCenter) {
	    			this.centerHighlighted = true;
	    			invalidate();
	    			break;
	    		}
	    		// a press outside the center picks a color like a move does
	    	case 2:
	    		if (this.touchingCenter) {
	    			if (this.centerHighlighted != touchedCenter) {
	    				this.centerHighlighted = touchedCenter;
	    				invalidate();
	    			}
	    		} else {
	    			// atan2 gives (-π, π]; dividing by 2π gives (-0.5, 0.5], shifted to [0, 1). A
	    			// touch straight below the center gives π/2, so unit 0.25, which picks
	    			// 0xFF8000FF.
	    			float unit = (float)Math.atan2(y, x) / 6.283185F;
	    			if (unit < 0.0F) {
	    				unit += 1.0F;
	    			}
	    			this.centerPaint.setColor(interpolateColor(this.colors, unit));
	    			invalidate();
	    		}
	    		break;
	    	case 1:
	    		if (this.touchingCenter) {
	    			if (touchedCenter) {
	    				// The color is reported only when the release is also inside the disc;
	    				// sliding out first cancels the pick.
	    				this.listener.onColorSelected(this.centerPaint.getColor());
	    			}
	    			this.touchingCenter = false;
	    			invalidate();
	    		}
	    		
	    		break;
	    	}
	    	
	    	// Every event is consumed so that move and up events keep arriving for the gesture.
	    	return true;
	    }
	}
	  
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
      
		// Forwards the color and then dismisses, so the view never needs a reference to the
		// dialog.
		OnColorSelectedListener wrapper = new OnColorSelectedListener()
		{
			public void onColorSelected(int color)
			{
				ColorPickerDialog.this.listener.onColorSelected(color);
				ColorPickerDialog.this.dismiss();
			}
		};

		setContentView(new ColorWheelView(getContext(), wrapper, this.initialColor));
      
		setTitle("Pick a Color");
	}
  
	public ColorPickerDialog(Context context, OnColorSelectedListener listener, int initialColor)
	{
		super(context);
		this.listener = listener;
		this.initialColor = initialColor;
	}
}
