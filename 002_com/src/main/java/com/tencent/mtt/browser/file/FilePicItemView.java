/*
 * Shows one picture file as a center-cropped thumbnail filling its cell. An optional GIF badge
 * sits in the bottom-right corner, and a color mask is drawn over everything. The embedded image
 * view decodes thumbnails for absolute paths and caches each successful load. It falls back to a
 * placeholder icon shared by all instances through static fields. bindFile sets the path and
 * starts a load; the badge and mask flags take effect only at the next draw. The mask color
 * follows night mode and is re-read on skin switches.
 */
package com.tencent.mtt.browser.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.iconlabel.WebImageView;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileConsts;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

import java.io.File;
import java.lang.ref.WeakReference;

public class FilePicItemView extends QBRelativeLayout {
    private WebImageView thumbView;
    /**
     * defaultIconRef tracks which resource bitmap the sized placeholder was made from, and
     * defaultIconCacheRef weakly holds that sized copy. Both are consulted only while
     * defaultIconBitmap is null.
     */
    static WeakReference<Bitmap> defaultIconRef = null;
    static WeakReference<Bitmap> defaultIconCacheRef = null;
    static Bitmap defaultIconBitmap = null;

    protected boolean badgeShown = false;
    protected Bitmap gifBadge = ResourceHelper.getBitmapById(R.drawable.file_icon_gif);
    private boolean maskVisible = false;
    Paint paint = new Paint();
    private int maskColor  = BrowserEngine.getInstance().getLoader().isNightMode() ? ResourceHelper.getColor(R.color.file_picwall_pic_night_mask)
                         : ResourceHelper.getColor(R.color.transparent);
    public FilePicItemView(Context context) {
        super(context);
        thumbView = new WebImageView(context) {
            @Override
            protected Bitmap decodeBitmap(String url, String param) {
                Bitmap bitmap = null;
                // Only params starting with the file separator are decoded; any other param
                // returns null, without the placeholder.
                if (!TextUtils.isEmpty(param) && param.startsWith(File.separator)) {
                    // The requested size is the view's current size, which is 0 by 0 before the
                    // first layout.
                    bitmap = FileThumbnails.loadThumbnail(param, getThumbSize());
                    if (bitmap != null) {
                        // Successful thumbnails are saved under the url key; failures fall back to
                        // the placeholder and are not saved.
                        ThumbnailManager.saveThumbnail(url, bitmap);
                    } else {
                        bitmap = loadDefaultIcon();
                    }
                }
                return bitmap;
            }
            
            // shared placeholder bitmap, cached through weak references
            Bitmap loadDefaultIcon() {
                if (defaultIconBitmap == null) {
                    int resId = FileConsts.FileIcon.FILE_ICON_PICTURE.resId;
                    Bitmap bm = ResourceHelper.getBitmapById(resId);
                    // Identity comparison: if the resource lookup returns a different bitmap
                    // instance, the old sized copy is dropped and rebuilt from the new one.
                    boolean isSame = (defaultIconRef != null && defaultIconRef.get() == bm);
                    if (!isSame) {
                        defaultIconRef = new WeakReference<Bitmap>(bm);
                        defaultIconCacheRef = null;
                    }


                    if (defaultIconCacheRef != null) {
                        defaultIconBitmap = defaultIconCacheRef.get();
                    }
                    // Rebuilt at thumbnail size when no sized copy is still reachable through the
                    // weak reference.
                    if (defaultIconBitmap == null) {
                        ImageSizeInfo size = BrowserFileHelper.createThumbnailSizeInfo();
                        defaultIconBitmap = ResourceHelper.getSizedBitmap(resId, size.width, size.height);
                        defaultIconCacheRef = new WeakReference<Bitmap>(defaultIconBitmap);
                    }
                }
                return defaultIconBitmap;
            }
        };

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        thumbView.setLayoutParams(lp);
        addView(thumbView);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbView.refreshDefaultDrawable();
        thumbView.setLoadEnabled(true);
    }

    protected ImageSizeInfo getThumbSize() {
        // Reads the live view size on every call, so it follows any resize of the cell.
        int width = thumbView.getWidth();
        int height = thumbView.getHeight();
        return new ImageSizeInfo(width, height);
    }
    public void bindFile(FSFileInfo file) {
        thumbView.setImageUrl(file.filePath);
        thumbView.requestLoad();
    }

    public void setBadgeShown(boolean shown) {
        badgeShown = shown;
    }
    public void setMaskVisible(boolean visible) {
        maskVisible = visible;
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The paint's alpha is saved and raised to 255 while the mask is visible, then restored
        // after the mask is drawn. Without the mask, the badge uses whatever alpha the paint
        // already has.
        int alpha = paint.getAlpha();
        if(maskVisible) {
            paint.setAlpha(255);
        }
        if (badgeShown && BitmapUtils.isAvailable(gifBadge)) {
            int width = getWidth();
            int height = getHeight();

            // Anchored bottom-right: a 200 by 200 view with a 40 by 30 badge draws at (160, 170).
            canvas.drawBitmap(gifBadge, width - gifBadge.getWidth(), height - gifBadge.getHeight(), paint);
        }
        if(maskVisible){
            // The mask is drawn after the children and the badge, so it tints both.
            canvas.drawColor(maskColor);
            paint.setAlpha(alpha);
        }
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // Re-reads the mask color so a night-mode change applies from the next draw.
        maskColor = BrowserEngine.getInstance().getLoader().isNightMode() ? ResourceHelper.getColor(R.color.file_picwall_pic_night_mask)
                : ResourceHelper.getColor(R.color.transparent);
    }
}
