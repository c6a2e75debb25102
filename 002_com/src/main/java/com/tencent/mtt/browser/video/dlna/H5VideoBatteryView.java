/*
 * ImageView that draws its image and then, unless hidden is set, a filled rectangle in a themed
 * colour, with its edges taken from dimension resources.
 */
package com.tencent.mtt.browser.video.dlna;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;

public class H5VideoBatteryView extends ImageView {
	
	public boolean hidden = false;
	
	private Paint paint = new Paint();
	private final int rightEdge = ResourceHelper.getDimensionPixelSize(R.dimen.video_battery_right);
	private final int topEdge = ResourceHelper.getDimensionPixelSize(R.dimen.video_battery_top);
	private final int bottomEdge = ResourceHelper.getDimensionPixelSize(R.dimen.video_battery_bottom);
	private final int leftEdge = ResourceHelper.getDimensionPixelSize(R.dimen.video_battery_left);
	/**
	 * The left edge of the rectangle, which spans from currentLeft to rightEdge; it starts at
	 * leftEdge.
	 */
	private int currentLeft = leftEdge;
	
	public H5VideoBatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateColor();
	}
	
	public H5VideoBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateColor();
    }
	
	/**
	 * Re-reads the colour resource into the shared paint; the new colour appears on the next draw.
	 */
	public void updateColor(){
		paint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.video_battery_color));
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if(this.hidden==false)
		canvas.drawRect(currentLeft, topEdge, rightEdge, bottomEdge, paint);
	}

}
