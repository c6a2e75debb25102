/*
 * Builds one row of a file list: a thumbnail box, a title and an optional arrow, laid out by
 * setupItem after initSizes fills in the pixel sizes. Subclasses override initSizes,
 * buildThumbnail and buildTitle, and setupItem calls them in that order, so any layout flag they
 * read must be set before setupItem runs. Later, setThumbnail swaps an image into the thumbnail
 * view, resizes the view to the bitmap's size and can fade the image in. handler runs on the main
 * looper with this view as its callback, so subclasses can send it messages that update the row on
 * the UI thread.
 */
package com.tencent.mtt.browser.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.ObjectAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBListItemContent;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class BaseFileItemView<T> extends QBListItemContent
        implements Handler.Callback {
    /**
     * Created on the first getDefaultThumbSize call and then returned to every row.
     */
    private static ImageSizeInfo sharedThumbSize = null;
    protected int arrowWidth;
    protected ThemeTextView titleText = null;

    public T item;

    /**
     * The last bitmap given to setThumbnail. setThumbnail ignores a bitmap equal to this one, so a
     * reused row must reset it to null to show the same bitmap again.
     */
    protected Bitmap thumbBitmap = null;

    /**
     * When true, setThumbnail paints backgroundColor on thumbContainer behind the image.
     */
    protected boolean hasBackground = false;

    protected int backgroundColor = ResourceHelper.getColor(R.color.theme_thumbnail_bg);

    /**
     * Stored for subclasses; FileListItemView picks the fields for its secondary line by this
     * value, using subtitleFields when it is 2.
     */
    protected int displayMode = 1;

    /**
     * Only buildArrow reads this, so it must be set before setupItem for the arrow to be created.
     */
    public boolean showArrow = false;

    protected boolean highlighted = false;

    protected int itemHeight;

    protected int leftMargin;

    protected int rightMargin;

    protected int thumbWidth;

    protected int thumbHeight;

    protected int titleSize;

    protected String titleStyle;

    /**
     * Posts to the main thread. Messages sent to it go to handleMessage, which declines every
     * message in this class.
     */
    protected Handler handler = new Handler(Looper.getMainLooper(), this);

    protected QBImageView2 thumbView;

    protected QBRelativeLayout thumbContainer;

    protected QBImageTextView arrowView;

    public BaseFileItemView(Context context, int displayMode) {
        super(context);
        // Padding is cleared, so the gaps come from the margins of the child views.
        setPadding(0, 0, 0, 0);
        this.displayMode = displayMode;
    }

    /**
     * Builds the shared size the first time it is asked for, and returns that same object on later
     * calls.
     */
    public static ImageSizeInfo getDefaultThumbSize() {
        if (sharedThumbSize == null) {
            sharedThumbSize = BrowserFileHelper.createThumbnailSizeInfo();
        }
        return sharedThumbSize;
    }

    /**
     * Default sizes. They must be set before buildThumbnail and buildTitle read them; setupItem keeps
     * that order.
     */
    protected void initSizes() {
        this.itemHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.ta);
        this.thumbWidth = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.tc);
        this.thumbHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.te);
        this.leftMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.se);
        this.rightMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.ti);
        this.titleSize = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.ae0);
        this.titleStyle = "file_item_main_text";
        this.arrowWidth = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.si);
    }

    /**
     * Needs buildThumbnail to have created thumbView. A null or repeated bitmap is ignored. The view
     * is resized to the given size. When animate is true the image fades in from 0 to the
     * loader's image alpha over 400 ms, for example 255 becomes 1.0 and 128 about 0.5; otherwise
     * that alpha is set at once.
     */
    public void setThumbnail(Bitmap bitmap, boolean animate, ImageSizeInfo sizeInfo) {
        if ((bitmap != null) && (bitmap != this.thumbBitmap)) {
            this.thumbBitmap = bitmap;
            this.thumbView.setImageSize(sizeInfo.width, sizeInfo.height);
            // The cast holds because buildThumbnail puts thumbView inside a RelativeLayout
            // container. updateViewLayout makes the new width and height take effect right away.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.thumbView.getLayoutParams();
            layoutParams.width = sizeInfo.width;
            layoutParams.height = sizeInfo.height;
            ((ViewGroup) this.thumbView.getParent()).updateViewLayout(this.thumbView, layoutParams);
            if (animate) {
                this.thumbView.setImageBitmap(this.thumbBitmap);
                if (this.hasBackground) {
                    this.thumbContainer.setBackgroundColor(this.backgroundColor);
                }
                PropertyAnimator animator = ObjectAnimator.ofFloat(this.thumbView, "alpha",
                        new float[]{0.0F, BrowserEngine.getInstance().getLoader().getBackgroundAlpha() / 255.0F});
                animator.setDuration(400L);
                animator.start();
            } else {
                ViewAlphaHelper.setAlpha(thumbView, BrowserEngine.getInstance().getLoader().getBackgroundAlpha() / 255.0F);
                this.thumbView.setImageBitmap(this.thumbBitmap);
                if (this.hasBackground)
                    this.thumbContainer.setBackgroundColor(this.backgroundColor);
            }
        }

    }

    public void setItem(T item) {
        this.item = item;
    }

    public void setTitle(String title) {
        if (this.titleText != null)
            this.titleText.setText(title);
    }

    /**
     * Wraps thumbView in a container that is thumbWidth by thumbHeight, carries leftMargin and
     * rightMargin, and is centered vertically. The image starts at the same size. Rule 13 is
     * RelativeLayout.CENTER_IN_PARENT, which keeps the image centered after setThumbnail resizes
     * it.
     */
    public void buildThumbnail() {
        this.thumbContainer = new QBRelativeLayout(getContext());
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(this.thumbWidth, this.thumbHeight);
        containerParams.gravity = Gravity.CENTER_VERTICAL;
        containerParams.leftMargin = this.leftMargin;
        containerParams.rightMargin = this.rightMargin;
        this.thumbContainer.setLayoutParams(containerParams);
        addChild(this.thumbContainer, 1);

        this.thumbView = new QBImageView2(getContext());
        this.thumbView.setUseMaskForNightMode(true);
        RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(this.thumbWidth,
                this.thumbHeight);
        thumbParams.addRule(13);
        this.thumbView.setLayoutParams(thumbParams);
        this.thumbContainer.addView(this.thumbView);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Reads titleSize and titleStyle as set by initSizes. The text wraps to at most two lines and
     * does not take clicks itself.
     */
    public void buildTitle() {
        this.titleText = new ThemeTextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        this.titleText.setLayoutParams(layoutParams);
        this.titleText.setMaxLines(2);
        this.titleText.setTextSize(this.titleSize);
        this.titleText.setTextColorName(this.titleStyle);
        this.titleText.setClickable(false);
        addChild(this.titleText, 2);
    }

    /**
     * Needs buildThumbnail to have run first. The container carries leftMargin itself, so hiding
     * it moves that gap onto the row's left padding and the title keeps its indent. Showing the
     * container again sets the padding back to 0.
     */
    public void setCollapsed(boolean collapsed) {
        if (collapsed) {
            this.thumbContainer.setVisibility(View.GONE);
            setPaddingLeft(this.leftMargin);
        } else {
            this.thumbContainer.setVisibility(View.VISIBLE);
            setPaddingLeft(0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false makes Handler fall back to its own handleMessage, so a base row handles
        // no message here.
        return false;
    }

    public T getItem() {
        return this.item;
    }

    /**
     * Order matters: sizes come first, then the row height taken from itemHeight, then the
     * thumbnail, title and arrow, each of which reads those sizes.
     */
    public void setupItem() {
        initSizes();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, this.itemHeight);
        setLayoutParams(layoutParams);
        buildThumbnail();
        buildTitle();
        buildArrow();
    }

    public void buildArrow() {
        if (this.showArrow) {
            this.arrowView = new QBImageTextView(getContext(), 2);
            // The arrow is arrowWidth wide and fills the row height, since -1 is MATCH_PARENT. Its
            // right margin is set on these params after setLayoutParams; this still takes effect
            // because the view holds the same object. In night mode the arrow is dimmed to 0.4
            // alpha.
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(this.arrowWidth, -1);
            this.arrowView.setLayoutParams(itemLayoutParams);
            itemLayoutParams.rightMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.lt);
            this.arrowView.setClickable(false);
            this.arrowView.setImageId("theme_item_arrow_normal");
            if (BrowserEngine.getInstance().getLoader().isNightMode())
                ViewAlphaHelper.setAlpha(this.arrowView, 0.4F);
            else
                ViewAlphaHelper.setAlpha(this.arrowView, 1.0F);
            addChild(this.arrowView, 4);
        }
    }
}
