/*
 * Shows home-page picture cards through a two-view flipper, picking one item from the card's list
 * and flipping from the old picture to the new one. Item bitmaps come from CardManager and are
 * scaled to a width computed from the shorter screen side minus both side margins, then given
 * rounded corners; the flipper and its two ImageItemView children are resized to that width and
 * the bitmap's height. Each child has a close button whose clicks land in onClick, which records
 * statistics and dismisses the current item on the first tap only. In night mode both children are
 * drawn at half alpha.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.browserirob.R;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.cache.HomepageConfig;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.content.HomepageCard;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;

import java.util.ArrayList;
import java.util.Random;

public class PictureCardView extends CardFlipper {
    private static int cornerRadius = ResourceHelper.getDimensionPixelSize(R.dimen.cr);
    private Paint paint;
    private RectF bounds = new RectF();
    /**
     * Seeded with the current time in initPaint; used only when no valid configured index exists.
     */
    private Random random = null;
    /**
     * Becomes true after the first close tap and is never cleared by this class.
     */
    private boolean reported = false;

    /**
     * One page of the flipper: an image filling the frame with a pressed-state mask, plus a square
     * close button at the right, vertically centred (gravity 21). The bitmap is kept so
     * showCurrentItem can hand the previous picture from one page to the other.
     */
    class ImageItemView extends QBFrameLayout {
        private QBImageView2 imageView = null;
        private QBImageView2 closeButton = null;
        private Bitmap bitmap = null;

        public ImageItemView(Context context) {
            super(context);
            this.imageView = new QBImageView2(context);
            this.imageView.setImageMaskColorId("theme_home_nav_image_pressed_mask");
            addView(this.imageView, new FrameLayout.LayoutParams(-1, -1));
            Drawable drawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.home_nav_push_barnner_close);
            // Without the close drawable no button is made, and setCloseListener does nothing.
            if (drawable != null) {
                int dimensionPixelSize = ResourceHelper.getDimensionPixelSize(R.dimen.cs);
                this.closeButton = new QBImageView2(context) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        super.onDraw(canvas);
                    }
                };
                this.closeButton.setImageDrawable(drawable);
                // Id 2 is the id that onClick checks for the close action.
                this.closeButton.setId(2);
                this.closeButton.setFocusable(true);
                this.closeButton.setScaleType(ImageView.ScaleType.CENTER);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dimensionPixelSize, dimensionPixelSize);
                layoutParams.gravity = 21;
                addView(this.closeButton, layoutParams);
            }
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.imageView.setImageBitmap(bitmap);
        }

        public void setCloseListener(View.OnClickListener onClickListener) {
            if (this.closeButton != null) {
                this.closeButton.setOnClickListener(onClickListener);
            }
        }
    }

    public PictureCardView(Context context) {
        super(context);
        initPaint();
        updateOverlayAlpha();
    }

    private void initPaint() {
        this.paint = new Paint();
        // Opaque black (-16777216) with alpha 90 of 255, anti-aliased.
        this.paint.setColor(-16777216);
        this.paint.setAlpha(90);
        this.paint.setAntiAlias(true);
        this.random = new Random();
        this.random.setSeed(System.currentTimeMillis());
    }

    /**
     * Target picture width: the shorter screen side minus twice the margin, where the margin is
     * dimen bv plus the item shadow width. For example, a 1080 by 1920 screen with a 40-pixel
     * margin gives 1080 - 80 = 1000. If the engine throws, display metrics supply the screen size.
     */
    public static int getParentStyle() {
        int dimensionPixelSize = ResourceHelper.getDimensionPixelSize(R.dimen.bv) + NavItemView2.shadowWidth;
        try {
            return Math.min(BrowserEngine.getInstance().getScreenWidth(), BrowserEngine.getInstance().getScreenHeight()) - (dimensionPixelSize * 2);
        } catch (Exception e) {
            DisplayMetrics displayMetrics = BrowserEngine.getInstance().getContext().getResources().getDisplayMetrics();
            return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - (dimensionPixelSize * 2);
        }
    }

    /**
     * Scales to the target width keeping the aspect ratio, so a 500 by 250 bitmap with a 1000
     * target becomes 1000 by 500, then rounds the corners with radius cr. The input bitmap is
     * recycled whenever it is replaced, so callers must not use it afterwards; on OutOfMemoryError
     * null is returned and the input is not recycled.
     */
    public static Bitmap roundCorners(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int parentStyle = getParentStyle();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (getParentStyle() != width) {
            int scaledHeight = (int) ((float) height * parentStyle / width);
            try {
                Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, parentStyle, scaledHeight, true);
                bitmap.recycle();
                bitmap = createScaledBitmap;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
        Bitmap bitmapToRoundCorner = BitmapUtils.bitmapToRoundCorner(bitmap, cornerRadius);
        if (bitmapToRoundCorner != bitmap) {
            bitmap.recycle();
        }
        return bitmapToRoundCorner;
    }

    private void updateOverlayAlpha() {
        // Night mode draws the pictures at half alpha; day mode restores full alpha, which is why
        // refresh reapplies it.
        float f = BrowserEngine.getInstance().getLoader().isNightMode() ? 0.5f : 1.0f;
        if (this.firstView != null) {
            ViewAlphaHelper.setViewAlpha(this.firstView, f);
        }
        if (this.secondView != null) {
            ViewAlphaHelper.setViewAlpha(this.secondView, f);
        }
    }

    @Override
    public void setData(NaviCard naviCard, ArrayList<HomepageCard> arrayList) {
        super.setData(naviCard, arrayList);
        showRandomItem();
    }

    /**
     * Uses HomepageConfig.cardLayout when the config is loaded and the index fits the list,
     * otherwise a random index. For example, with 4 items and cardLayout 7 a random index from 0
     * to 3 is shown; an empty list leaves the forced index unchanged.
     */
    void showRandomItem() {
        int size = this.items != null ? this.items.size() : 0;
        int i = -1;
        if (HomepageConfig.getInstance().isLoaded()) {
            i = HomepageConfig.getInstance().cardLayout;
        }
        if (i < 0 || i >= size) {
            i = size > 0 ? this.random.nextInt(size) : -1;
        }
        if (i >= 0) {
            setForcedIndex(i);
        }
    }

    @Override
    protected View createFirstView() {
        ImageItemView imageItemView = new ImageItemView(getContext());
        imageItemView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        imageItemView.setClickable(false);
        // Both pages use this view as the close listener, so close taps on either page reach
        // onClick.
        imageItemView.setCloseListener(this);
        return imageItemView;
    }

    @Override
    protected View createSecondView() {
        ImageItemView imageItemView = new ImageItemView(getContext());
        imageItemView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        imageItemView.setClickable(false);
        imageItemView.setCloseListener(this);
        return imageItemView;
    }

    @Override
    protected boolean showCurrentItem() {
        // Returns false when there is no current item or no usable bitmap, leaving the pages as
        // they were.
        if (this.currentItem == null) {
            return false;
        }
        int parentStyle2 = getParentStyle();
        Bitmap bitmap = CardManager.getCardBitmap(this.account, this.currentItem.imageRes);
        // A cached bitmap made for another width is dropped and rebuilt
        if (bitmap == null || bitmap.getWidth() != parentStyle2) {
            if (bitmap != null && bitmap.getWidth() != parentStyle2) {
                CardManager.deleteRoundedImage(this.account, this.currentItem.imageRes);
            }
            bitmap = roundCorners(CardManager.getCardBitmap(this.account, this.currentItem.imageRes));
        }
        if (bitmap == null) {
            return false;
        }
        int height = bitmap.getHeight();
        // Both pages and the flipper itself take exactly the picture's size, so the card height
        // follows each image.
        this.firstView.setLayoutParams(new FrameLayout.LayoutParams(parentStyle2, height));
        this.secondView.setLayoutParams(new FrameLayout.LayoutParams(parentStyle2, height));
        ((ImageItemView) this.firstView).setBitmap(((ImageItemView) this.secondView).getBitmap());
        ((ImageItemView) this.secondView).setBitmap(bitmap);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = parentStyle2;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        // Jumping back to the first page with animation off puts the old picture on screen before
        // the flip.
        setAnimationEnabled(false);
        showPreviousView();
        // On the first display there is no old picture, so the new one is shown without animation;
        // later changes animate.
        if (((ImageItemView) this.firstView).getBitmap() == null) {
            showNextView();
        } else {
            setAnimationEnabled(true);
            showNextView();
        }
        return true;
    }

    @Override
    protected void onItemClicked() {
        super.onItemClicked();
    }

    @Override
    public void refresh() {
        super.refresh();
        updateOverlayAlpha();
    }

    public void refresh2() {
        showRandomItem();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Id 2 is the close button of an ImageItemView; other ids only get the base class
        // handling.
        switch (view.getId()) {
            case 2:
                if (this.reported) {
                    return;
                }
                StatCollector.getInstance().recordAction(123);
                StatManager3.getInstance().reportBehaviorOnce("H170");
                // Only the first close tap records the action, reports H170 once and dismisses;
                // later taps on this view return early without dismissing.
                dismissCurrent();
                this.reported = true;
                return;
            default:
                return;
        }
    }
}
