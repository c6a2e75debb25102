/*
 * Paints the pull-to-refresh header of a ScrollbarRecyclerView straight onto a canvas. The header
 * sits in a band headerHeight tall, just above the list content at y = -mOffsetY - headerHeight.
 * drawHeader picks what to paint from the recycler's mSettleState: 0 shows an arrow with pull or
 * release text according to the pull distance, 1 spins the progress icon, and 2 and 3 show the
 * success or failure icon with its text. Each icon and label is centred as one block, using text
 * sizes measured once in the constructor. reloadResources re-reads the four drawables and the text
 * colour.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.res.ResourceFacade;
import com.tencent.mtt.uifw2.base.ui.draw.CanvasTextUtils;
import com.tencent.mtt.uifw2.base.ui.draw.TextMeasurer;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;

public class RefreshHeaderDrawer {
	
	//顶部下拉刷新
	public ScrollbarRecyclerView recycler;
	public int textSize;
	public int textColor;
	public int pullTextSize;
	public int textPadding;
	public int iconPadding;
	public int arrowPadding;
	public int contentGap;//icon和字符之间的gap
	public int headerHeight;//下拉刷新的高度
	public int contentWidth;
	private int refreshThreshold;//像素，箭头开始翻转的下拉范围
	
	public String pullText;
	public ImageSizeInfo pullTextStyle;
	public String releaseText;
	public ImageSizeInfo releaseTextStyle;
	public String refreshingText;
	public ImageSizeInfo refreshingTextStyle;
	public String successText;
	public ImageSizeInfo successTextStyle;
	public String failText;
	public ImageSizeInfo failTextStyle;
	public ImageSizeInfo emptyTextStyle;
	public int iconMargin;
	public int iconSpacing;
	
	/**
	 * Spinner angle in degrees, kept between draws so the progress icon keeps turning.
	 */
	private int rotateAngle;
	
	public Drawable arrowDrawable;
	public Drawable progressDrawable;
	public Drawable successDrawable;
	public Drawable failDrawable;
	/**
	 * Shared by all states; its size and colour are set before text is drawn.
	 */
	Paint paint = new Paint();
	
	public RefreshHeaderDrawer(ScrollbarRecyclerView rv){
		recycler = rv;
		textSize = DensityUtils.DimenConstants.Dp14;
		textColor = ResourceFacade.getDimenByName("uifw_theme_recyclerview_refresh_text_color");
		pullTextSize = DensityUtils.DimenConstants.Dp12;
		textPadding = DensityUtils.DimenConstants.Dp9B;
		iconPadding = DensityUtils.DimenConstants.Dp48;
		arrowPadding = DensityUtils.DimenConstants.Dp25;
		contentGap = DensityUtils.DimenConstants.Dp8;
		refreshThreshold = DensityUtils.DimenConstants.Dp10;
		pullText = "下拉刷新";
		pullTextStyle = new ImageSizeInfo();
		releaseText = "松开刷新";
		releaseTextStyle = new ImageSizeInfo();
		refreshingText = "正在刷新...";
		refreshingTextStyle = new ImageSizeInfo();
		successText = "刷新成功";
		successTextStyle = new ImageSizeInfo();
		failText = "刷新失败";
		failTextStyle = new ImageSizeInfo();
		emptyTextStyle = new ImageSizeInfo();
		iconMargin = DensityUtils.DimenConstants.Dp50;
		arrowDrawable = ResourceFacade.loadDrawable("uifw_recycler_refresh_arrow");
		progressDrawable = ResourceFacade.loadDrawable("uifw_recycler_refresh_progress");
		successDrawable = ResourceFacade.loadDrawable("uifw_recycler_refresh_suc");
		failDrawable = ResourceFacade.loadDrawable("uifw_recycler_refresh_fail");

		iconSpacing = DensityUtils.DimenConstants.Dp130;
		headerHeight = DensityUtils.DimenConstants.Dp50;
		// Progress icon width plus iconSpacing, or just iconSpacing when the progress drawable is
		// null.
		contentWidth = (progressDrawable != null ? progressDrawable.getIntrinsicWidth() : 0) + iconSpacing;
		// Width and height of each label are measured once at textSize into its ImageSizeInfo, and
		// drawHeader centres with these values; emptyTextStyle is not filled here.
		TextMeasurer tm = new TextMeasurer();
		tm.setTextSize(textSize);
		tm.measureInto(pullText, pullTextStyle);
		tm.measureInto(releaseText, releaseTextStyle);
		tm.measureInto(refreshingText, refreshingTextStyle);
		tm.measureInto(successText, successTextStyle);
		tm.measureInto(failText, failTextStyle);
	}
	
	/**
	 * Only the drawables and colour are refreshed; the measured text sizes stay as the constructor
	 * left them.
	 */
	public void reloadResources(){
		successDrawable = ResourceFacade.loadDrawable("uifw_recycler_refresh_suc");
		failDrawable = ResourceFacade.loadDrawable("uifw_recycler_refresh_fail");
		arrowDrawable = ResourceFacade.loadDrawable("uifw_recycler_refresh_arrow");
		progressDrawable = ResourceFacade.loadDrawable("uifw_recycler_refresh_progress");
		textColor = ResourceFacade.getDimenByName("uifw_theme_recyclerview_refresh_text_color");
	}
	
	public void drawHeader(Canvas canvas, RecyclerView rv){
		
		// Width comes from the drawer's own recycler, not from the rv argument.
		int width = recycler.getWidth();
		int left, top;

		if (recycler.mSettleState == 0) {// none 快松手了     pulltext  releasetext
			
			if (arrowDrawable != null) {
				// The arrow, contentGap and pull text form one block centred across the width.
				// With width 1080, gap 24, text 168 and arrow 48, the block is 240 px wide and
				// starts at 420, and the text starts at 420 + 48 + 24 = 492.
				left = (width - (contentGap + pullTextStyle.width + arrowDrawable.getIntrinsicWidth())) / 2;
				top = -recycler.mOffsetY - headerHeight + (headerHeight - arrowDrawable.getIntrinsicHeight())/2;
				
				arrowDrawable.setBounds(left,
						top, left + arrowDrawable.getIntrinsicWidth(), -recycler.mOffsetY - headerHeight + (headerHeight + arrowDrawable.getIntrinsicHeight())/2);
				
				// Past headerHeight the arrow is drawn flipped. In the last refreshThreshold
				// pixels before that it turns in proportion: with headerHeight 150 and threshold
				// 30, a 135 px pull gives -(135 - 120) / 30 * 180 = -90 degrees. Shorter pulls
				// draw it upright. The save/restore pairs keep the rotation off the text.
				if (-recycler.mOffsetY > headerHeight) {
					canvas.save();
					canvas.rotate(
							180,
							left + arrowDrawable.getIntrinsicWidth() / 2,//  left already计算过
							-recycler.mOffsetY - headerHeight + headerHeight / 2);
					arrowDrawable.draw(canvas);
					canvas.restore();
				} else if(-recycler.mOffsetY > headerHeight - refreshThreshold) {
					canvas.save();
					canvas.rotate(
							-((-recycler.mOffsetY - (headerHeight - refreshThreshold)) / (float)refreshThreshold *180 ),
							left + arrowDrawable.getIntrinsicWidth() / 2,//  left already计算过
							-recycler.mOffsetY - headerHeight + headerHeight / 2);
					arrowDrawable.draw(canvas);
					canvas.restore();
				} else{
					arrowDrawable.draw(canvas);
				}
			}

			paint.setTextSize(textSize);
			paint.setColor(textColor);

			// The release label replaces the pull label at the distance where the arrow finishes
			// flipping. Both labels are placed using the pull text's width, so the block's left
			// edge stays put when the label changes.
			if (-recycler.mOffsetY > headerHeight) {
				
				left = (width - (contentGap + pullTextStyle.width + (arrowDrawable != null ? arrowDrawable.getIntrinsicWidth() : 0))) / 2 + (arrowDrawable != null ? arrowDrawable.getIntrinsicWidth() : 0) + contentGap;
				
				// The y passed is the band top plus half of the height left after the measured
				// text.
				CanvasTextUtils.drawTextBaseline(canvas, paint, left, -recycler.mOffsetY - headerHeight + (headerHeight - releaseTextStyle.height)/2, releaseText);
			} else {
				left = (width - (contentGap + pullTextStyle.width + (arrowDrawable != null ? arrowDrawable.getIntrinsicWidth() : 0))) / 2 + (arrowDrawable != null ? arrowDrawable.getIntrinsicWidth() : 0) + contentGap;
				
				CanvasTextUtils.drawTextBaseline(canvas, paint, left, -recycler.mOffsetY - headerHeight + (headerHeight - pullTextStyle.height)/2, pullText);
			}
		} else if (recycler.mSettleState == 1) {// running

			if (progressDrawable != null) {
				
				// Advances 8 degrees per drawn frame and wraps at 360.
				rotateAngle += 8;
				rotateAngle = rotateAngle % 360;
				
				left = (width - (contentGap + refreshingTextStyle.width + progressDrawable.getIntrinsicWidth())) / 2;
				top = -recycler.mOffsetY - headerHeight + (headerHeight - progressDrawable.getIntrinsicHeight())/2;
				progressDrawable.setBounds(left,
						top,
						left + progressDrawable.getIntrinsicWidth(),
						-recycler.mOffsetY - headerHeight + (headerHeight + progressDrawable.getIntrinsicHeight())/2);
				canvas.save();
				canvas.rotate(
						rotateAngle,
						left + progressDrawable.getIntrinsicWidth() / 2, //progressLeft已经处理过
						-recycler.mOffsetY - headerHeight + headerHeight / 2);
				progressDrawable.draw(canvas);
				canvas.restore();

				paint.setColor(textColor);
				paint.setTextSize(textSize);
			} 

			left = (width - (contentGap + refreshingTextStyle.width + (progressDrawable != null ? progressDrawable.getIntrinsicWidth() : 0))) / 2 + (progressDrawable != null ? progressDrawable.getIntrinsicWidth() : 0) + contentGap;
			CanvasTextUtils.drawTextBaseline(canvas, paint, left, -recycler.mOffsetY - headerHeight + (headerHeight - refreshingTextStyle.height)/2, refreshingText);
			// Requests another frame so the spinner keeps moving for as long as the state stays 1;
			// the other states schedule no redraw here.
			recycler.postInvalidate();
		} else if (recycler.mSettleState == 2) {// end
			if (successDrawable != null) {
				
				// The success and failure states draw a still icon and label centred the same way.
				// When the icon is null its width counts as 0, but the gap is still included.
				left = (width - (contentGap + successTextStyle.width + successDrawable.getIntrinsicWidth())) / 2;
				top = -recycler.mOffsetY - headerHeight + (headerHeight - successDrawable.getIntrinsicHeight())/2;
								
				successDrawable.setBounds(left,
						top, left + successDrawable.getIntrinsicWidth(), -recycler.mOffsetY - headerHeight + (headerHeight + successDrawable.getIntrinsicHeight())/2);
				successDrawable.draw(canvas);
			}

			paint.setColor(textColor);
			paint.setTextSize(textSize);
			
			left = (width - (contentGap + successTextStyle.width + (successDrawable != null ? successDrawable.getIntrinsicWidth() : 0))) / 2 + (successDrawable != null ? successDrawable.getIntrinsicWidth() : 0) + contentGap;
			CanvasTextUtils.drawTextBaseline(canvas, paint, left, -recycler.mOffsetY - headerHeight + (headerHeight - successTextStyle.height)/2, successText);
		} else if (recycler.mSettleState == 3) {// end
			if (failDrawable != null) {

				left = (width - (contentGap + failTextStyle.width + failDrawable.getIntrinsicWidth())) / 2;
				top = -recycler.mOffsetY - headerHeight + (headerHeight - failDrawable.getIntrinsicHeight())/2;
								
				failDrawable.setBounds(left,
						top, left + failDrawable.getIntrinsicWidth(), -recycler.mOffsetY - headerHeight + (headerHeight + failDrawable.getIntrinsicHeight())/2);
				failDrawable.draw(canvas);
			}
			
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			
			
			left = (width - (contentGap + failTextStyle.width + (failDrawable != null ? failDrawable.getIntrinsicWidth() : 0))) / 2 + (failDrawable != null ? failDrawable.getIntrinsicWidth() : 0) + contentGap;
			CanvasTextUtils.drawTextBaseline(canvas, paint, left, -recycler.mOffsetY - headerHeight + (headerHeight - failTextStyle.height)/2, failText);
		}
	}

}
