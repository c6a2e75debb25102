/*
 * Draws one row of a file-category list. The row shows the inherited title, then a " (n)" total
 * just after the title, and, when setTaskCount gets a non-zero value, a number badge near the
 * right edge. setItem works out where the total goes, setTaskCount measures the number and sizes
 * the badge, and dispatchDraw paints both after the superclass. initSizes has to run before
 * setTaskCount, because the badge width depends on badgePadding and badgeHeight.
 */
package com.tencent.mtt.browser.file.weiyun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.file.BaseFileItemView;

public class WeiyunFileItemView extends BaseFileItemView<WeiyunFilePage.FileEntry> {

    private String countText = null;
    private int textX;

    private int numberColor;
    private int badgeWidth;

    private int badgeHeight;
    private int badgePadding;
    private int numberWidth;
    private String numberText = null;
    private Paint paint = new Paint();

    private int numberTextSize;
    private int badgeRightMargin;
    private Bitmap badgeBitmap;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    public WeiyunFileItemView(Context context) {
        super(context, 1);
        showArrow = true;
    }

    @Override
    protected void initSizes() {
        super.initSizes();
        numberColor = ResourceHelper.getColor(R.color.file_file_number_text);
        // badgeHeight is both the badge's height and its minimum width, and drawTiledBadge uses
        // half of it as the width of each end cap.
        badgeHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.b6);
        badgeRightMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.tw);
        badgeBitmap = ResourceHelper.getBitmapById(R.drawable.theme_icon_new_bkg_normal);
        numberTextSize = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.hh);
        badgePadding = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.b8);
    }

    public void setTaskCount(int downloadingCount) {
        // A zero count only clears numberText, so dispatchDraw skips the badge; the old widths
        // stay but go unused.
        if (downloadingCount == 0) {
            numberText = null;
        }
        else {
            numberText = String.valueOf(downloadingCount);
            numberWidth = ColorUtils.measureTextWidth(numberText, paint, numberTextSize);
            badgeWidth = numberWidth + badgePadding * 2;
            // The badge never gets narrower than it is tall. For example, a 10px number with 6px
            // padding gives 22, and with badgeHeight 30 the width becomes 30, so drawTiledBadge
            // draws the bitmap whole.
            badgeWidth = Math.max(badgeWidth, badgeHeight);
        }
        invalidate();
    }

    @Override
    public void setItem(WeiyunFilePage.FileEntry item) {
        super.setItem(item);
        setTitle(item.displayName);
        // The x for the total is the title width measured at titleSize, added to leftMargin, so
        // the total starts right where the title ends.
        textX = this.leftMargin + ColorUtils.measureTextWidth(item.displayName, paint, titleSize);
        // After setItem the total is never empty, so a type with no files still shows " (0)".
        countText = " (" + String.valueOf(item.count) + ")";
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (!TextUtils.isEmpty(countText)) {
            paint.setTextSize(titleSize);
            paint.setColor(numberColor);
            // This centres a titleSize-tall line: with itemHeight 60 and titleSize 20 the offset
            // is 20.
            int textY = (itemHeight - titleSize) / 2;
            ColorUtils.drawText(canvas, paint, textX, textY, countText);
        }
        if (numberText != null && badgeBitmap != null) {
            paint.setColor(ResourceHelper.getColor(R.color.msg_tips_btn_text_normal));
            paint.setTextSize(numberTextSize);
            // This is the badge's left edge. Subtracting half of badgeWidth centres the badge on
            // getWidth() - badgeRightMargin; with width 500, margin 40 and badgeWidth 30 it spans
            // 455 to 485.
            int x = getWidth() - badgeRightMargin - badgeWidth / 2;
            int y = (getHeight() - badgeHeight) / 2;
            drawTiledBadge(canvas, badgeBitmap, x, y);
            x = getWidth() - badgeRightMargin - numberWidth / 2;
            y = (getHeight() - numberTextSize) / 2;
            ColorUtils.drawText(canvas, paint, x, y, numberText);
        }
        else if (badgeBitmap == null){
        }
    }

    private void drawTiledBadge(Canvas canvas, Bitmap bitmap, int x, int y) {
        // When the width did not grow past the height, the bitmap is drawn once at its own size
        // with no slicing.
        if (badgeWidth <= badgeHeight) {
            canvas.drawBitmap(bitmap, x, y, null);
        }
        else {
            // 首先，根据矩形区域裁切左边
            canvas.save();
            // The translate makes all the rectangles below relative to the badge's top-left
            // corner; restore undoes it.
            canvas.translate(x, y);
            srcRect.set(0, 0, badgeHeight / 2, badgeHeight);
            dstRect.set(0, 0, badgeHeight / 2, badgeHeight);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            // 然后，裁切中间部分并拉伸！
            srcRect.set(badgeHeight / 2 - 1, 0, badgeHeight / 2 + 1, badgeHeight);
            dstRect.set(badgeHeight / 2, 0, badgeWidth - badgeHeight / 2, badgeHeight);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            // 最后，裁切剩下的部分
            srcRect.set(badgeHeight / 2, 0, badgeHeight, badgeHeight);
            dstRect.set(badgeWidth - badgeHeight / 2, 0, badgeWidth, badgeHeight);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            // 结束画布操作
            canvas.restore();
        }
    }
}
