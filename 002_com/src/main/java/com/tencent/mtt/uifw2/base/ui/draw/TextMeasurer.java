/*
 * Measures string widths with one Paint at a chosen text size, turning antialiasing on at
 * construction and before each measure or read. Blank strings measure as 0.
 */
package com.tencent.mtt.uifw2.base.ui.draw;

import android.graphics.Paint;

import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;

/**
 * 用于测量文字的工具类
 *
 */
public class TextMeasurer {
	private Paint paint ;
	public TextMeasurer() {
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	/**
	 * The given Paint is used directly, so setTextSize here also changes it for its other users.
	 */
	public TextMeasurer(Paint p) {
		paint = p;
		paint.setAntiAlias(true);
	}
	public float getTextSize(){
		paint.setAntiAlias(true);
		return paint.getTextSize();
	}
	
	
	/**
	 * 测量文字的宽度
	 * @param str
	 */
	public float measureText(String str){
		if(CanvasTextUtils.isEmpty(str)){
			return 0;
		}
		paint.setAntiAlias(true);
		return  paint.measureText(str);
		
	}

	public void setTextSize(int size){
		paint.setTextSize(size);
	}
	/**
	 * 将文字的宽度和字号写入obj
	 * @param str
	 * @param obj
	 */
	public void measureInto(String str,ImageSizeInfo obj){
		// The height written is the text size, not the font's line height. For example, a size of
		// 14.6 stores 14.
		obj.width = (int)measureText(str);
		obj.height = (int)getTextSize();
	}
	/**
	 * 测量文字的宽度（向上取整）
	 * @param str
	 */
	public int getTextWidth(String str){
		if(CanvasTextUtils.isEmpty(str)){
			return 0;
		}
		
		paint.setAntiAlias(true);
		// Rounds up, so 10.2 becomes 11, while measureText returns the raw float.
		return (int)Math.ceil(paint.measureText(str));
		
	}
}
