/*
 * Draws one category tile by hand: an optional tinted icon, a centred name and a bracketed count
 * beneath it, stacked and centred vertically as a group. Sizes and colours are loaded once in the
 * constructor. setName and setCount measure their text up front, so onDraw only has to position
 * it. The controller sets the count again after the cache loads and calls postInvalidate to
 * redraw.
 */
package com.tencent.mtt.browser.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.uifw2.base.ui.draw.DrawUtils;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;

public class FileItemView extends SkinnableView {
   private int iconColor;
   private int iconTextGap;
   private int nameTextSize;
   private int nameColor;
   private int nameWidth;
   private int nameHeight;
   private int nameCountGap;
   private int countTextSize;
   private int countColor;
   private int countWidth;
   private int countHeight;
   private Bitmap icon = null;
   private String name = null;
   /**
    * Only a placeholder; the constructor replaces it at once with the passed count.
    */
   private String countText = "(--)";
   private Rect srcRect = new Rect(0, 0, 0, 0);
   private Rect dstRect = new Rect(0, 0, 0, 0);
   private Paint paint = new Paint();

   /**
    * initResources must come before setCount, because setCount measures with countTextSize.
    */
   public FileItemView(Context context, int index, FilePageController controller, int count) {
      super(context);
      this.initResources();
      this.setCount(count);
      this.setFocusable(true);
   }

   private void initResources() {
      this.iconColor = ResourceHelper.getColor(R.color.file_item_icon);
      this.iconTextGap = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.t8);
      this.nameTextSize = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.ae0);
      this.nameColor = ResourceHelper.getColor(R.color.file_item_main_text);
      this.nameHeight = DrawUtils.getTextHeight(this.paint, this.nameTextSize);
      // The name's line height is taken as 80% of the measured text height, which tightens the
      // stack; a measured 25 gives 20.
      this.nameHeight = (int)(this.nameHeight * 0.8);
      this.nameCountGap = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.t9);
      this.countTextSize = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.ady);
      this.countColor = ResourceHelper.getColor(R.color.file_file_number_text);
      this.countHeight = DrawUtils.getTextHeight(this.paint, this.countTextSize);
   }

   /**
    * Wraps the count in brackets and measures the width for centring; 12 becomes "(12)".
    */
   public void setCount(int count) {
      this.countText = "(" + count + ")";
      this.countWidth = StringUtils.getStringWidth(this.countText, this.countTextSize);
   }

   /**
    * Stores the result of tinting the given bitmap with iconColor, and that result is what onDraw
    * paints.
    */
   public void setIcon(Bitmap bitmap) {
      this.icon = BitmapDecoder.tintBitmap(this.paint, bitmap, this.iconColor);
   }

   public void setName(String name) {
      this.name = name;
      this.nameWidth = StringUtils.getStringWidth(this.name, this.nameTextSize);
   }

   /**
    * Worked example: height 200, icon 60, gaps 10 and 5, name 20 and count 15 give iconTop
    * (200-60-10-20-5-15)/2 = 45, nameY 45+60+10 = 115 and countY 115+20+5 = 140. Without an icon,
    * the name and count block alone is centred.
    */
   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      int width = this.getWidth();
      int height = this.getHeight();
      int nameY;
      if(this.icon != null) {
         int iconWidth = this.icon.getWidth();
         int iconHeight = this.icon.getHeight();
         // icon, name and count are centred vertically as one block
         int iconTop = (height - iconHeight - this.iconTextGap - this.nameHeight - this.nameCountGap - this.countHeight) / 2;
         this.srcRect.set(0, 0, iconWidth, iconHeight);
         this.dstRect.set((width - iconWidth) / 2, iconTop, iconWidth + (width - iconWidth) / 2, iconTop + iconHeight);
         // Alpha is forced to full for the icon and restored afterwards, so the icon draws opaque
         // whatever alpha the paint held before.
         int alpha = this.paint.getAlpha();
         this.paint.setAlpha(255);
         DrawUtils.drawBitmapRect(canvas, this.paint, this.srcRect, this.dstRect, this.icon);
         this.paint.setAlpha(alpha);
         nameY = iconTop + iconHeight + this.iconTextGap;
      } else {
         nameY = (height - this.nameHeight - this.nameCountGap - this.countHeight) / 2;
      }

      this.paint.setTextSize(this.nameTextSize);
      this.paint.setColor(this.nameColor);
      DrawUtils.drawText(canvas, this.paint, (width - this.nameWidth) / 2, nameY, this.name);
      int countY = nameY + (this.nameHeight + this.nameCountGap);
      this.paint.setTextSize(this.countTextSize);
      this.paint.setColor(this.countColor);
      DrawUtils.drawText(canvas, this.paint, (width - this.countWidth) / 2, countY, this.countText);
   }
}
