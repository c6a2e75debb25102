/*
 * Shows an image beside or above a line of text and spins the image while loading. The mode fixes
 * the orientation, and initLayout rebuilds both children's layout params whenever size, spacing or
 * image margin change. Many setters are aliases that funnel into a few underlying ones. A text
 * colour given by resource name, and a background set by skin names, are resolved again in
 * switchSkin.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A loading indicator: an image that spins while loading, with a line of text beside it or below
 * it. Without loading, the image stands turned by the progress set (100 is a full turn). A view
 * made to hide itself when detached stops loading as it leaves the window.
 */
public class LoadingView extends LinearLayout {

    /**
     * ImageLeftTextRight gives a horizontal row where spacing becomes the text's left margin;
     * ImageTopTextBottom gives a column where it becomes the text's top margin.
     */
    public enum LoadingViewMode {
        ImageLeftTextRight, ImageTopTextBottom
    }

    /**
     * Milliseconds per full turn; with a linear interpolator and infinite repeats the image spins
     * at a constant speed.
     */
    static final long TURN_DURATION = 1000L;

    protected final ImageView imageView;
    protected final TextView textView;
    private final LoadingViewMode mode;
    private final boolean autoHideOnDetachedWindow;
    /**
     * Guards startLoading so repeated calls do not restart the spin.
     */
    private boolean loading;
    /**
     * The value last given to setProgress, returned by getProgress; the image rotation is derived
     * from it.
     */
    private float progress;
    /**
     * Both width and height of the image, so the image is square; WRAP_CONTENT until set.
     */
    private int imageSize = LayoutParams.WRAP_CONTENT;
    private int spacing;
    private int imageTopMargin;
    /**
     * The colour resource name to resolve on each skin switch; null when a colour value was set
     * directly, so switchSkin leaves the colour alone.
     */
    private String textColorName;
    /**
     * Created on the first call to setBackgroundNormalIds.
     */
    private ViewBackgroundHelper background;

    public LoadingView(Context context, LoadingViewMode mode, boolean autoHideOnDetachedWindow) {
        super(context);
        this.mode = mode;
        this.autoHideOnDetachedWindow = autoHideOnDetachedWindow;
        setOrientation(mode == LoadingViewMode.ImageTopTextBottom ? VERTICAL : HORIZONTAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(imageView);
        addView(textView);
        initLayout();
    }

    /** Lays out the image and the text after a change of size or spacing. */
    public void initLayout() {
        // The image box is imageSize by imageSize, pushed down by imageTopMargin.
        LayoutParams imageParams = new LayoutParams(imageSize, imageSize);
        imageParams.topMargin = imageTopMargin;
        imageView.setLayoutParams(imageParams);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (mode == LoadingViewMode.ImageTopTextBottom) {
            textParams.topMargin = spacing;
        } else {
            textParams.leftMargin = spacing;
        }
        textView.setLayoutParams(textParams);
        // An empty text is GONE, so the linear layout gives it no room, margin included.
        textView.setVisibility(textView.getText().length() > 0 ? VISIBLE : GONE);
    }

    public void setLoadingDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setIcon(Drawable drawable) {
        setLoadingDrawable(drawable);
    }

    public void setLoadingIcon(Drawable drawable) {
        setLoadingDrawable(drawable);
    }

    public void setImageDrawable(Drawable drawable) {
        setLoadingDrawable(drawable);
    }

    public void setImage(Drawable drawable) {
        setLoadingDrawable(drawable);
    }

    public void setProgressDrawable(Drawable drawable) {
        setLoadingDrawable(drawable);
    }

    public void setLoadingImage(Bitmap bitmap) {
        setLoadingDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    public void setBitmap(Bitmap bitmap) {
        setLoadingImage(bitmap);
    }

    public void setProgressBitmap(Bitmap bitmap) {
        setLoadingImage(bitmap);
    }

    public void setImageSize(int size) {
        imageSize = size;
        initLayout();
    }

    public void setIconSize(int size) {
        setImageSize(size);
    }

    public void setProgressSize(int size) {
        setImageSize(size);
    }

    /** The gap between the image and the text, in pixels. */
    public void setSpacing(int pixels) {
        spacing = pixels;
        initLayout();
    }

    public void setImageTextSpacing(int pixels) {
        setSpacing(pixels);
    }

    public void setIconPadding(int pixels) {
        setSpacing(pixels);
    }

    public void setImageMargin(int pixels) {
        setSpacing(pixels);
    }

    public void setImageTopMargin(int pixels) {
        imageTopMargin = pixels;
        initLayout();
    }

    public void setLoadingHeight(int pixels) {
        setMinimumHeight(pixels);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        // Null or empty text hides the text view.
        textView.setVisibility(text != null && text.length() > 0 ? VISIBLE : GONE);
    }

    public void setLoadingText(CharSequence text) {
        setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setTextColor(int color) {
        // Dropping the name keeps switchSkin from overwriting the colour set directly here.
        textColorName = null;
        textView.setTextColor(color);
    }

    public void setLoadingTextColor(int color) {
        setTextColor(color);
    }

    /** Takes the text colour from the colour resource of that name, again on every skin switch. */
    public void setTextColorName(String name) {
        textColorName = name;
        applyTextColorName();
    }

    public void setTextColorKey(String name) {
        setTextColorName(name);
    }

    public void setTextColorId(String name) {
        setTextColorName(name);
    }

    public void setTextColor(String name) {
        setTextColorName(name);
    }

    private void applyTextColorName() {
        if (textColorName == null) {
            return;
        }
        Context context = getContext();
        // Looks the name up as a colour resource in the app's own package; an id of 0 means no
        // such resource, and the colour is left unchanged.
        int id = context.getResources().getIdentifier(textColorName, "color", context.getPackageName());
        if (id != 0) {
            textView.setTextColor(context.getResources().getColor(id));
        }
    }

    /** The text size in pixels. */
    public void setTextSize(int pixels) {
        // Pixel units, so the size is not scaled by density or font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
    }

    public void setLoadingTextSize(int pixels) {
        setTextSize(pixels);
    }

    public void setTextSizePx(int pixels) {
        setTextSize(pixels);
    }

    public void setFontSize(int pixels) {
        setTextSize(pixels);
    }

    public void setProgressVisibility(int visibility) {
        imageView.setVisibility(visibility);
    }

    public void startLoading() {
        if (loading) {
            return;
        }
        loading = true;
        // Turns from 0 to 360 degrees about the image's centre (half its own width and height).
        RotateAnimation spin = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(TURN_DURATION);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(spin);
    }

    public void start() {
        startLoading();
    }

    public void startAnimation() {
        startLoading();
    }

    public void stopLoading() {
        loading = false;
        // Removes the spin; the image goes back to the angle set by setProgress.
        imageView.clearAnimation();
    }

    public void stop() {
        stopLoading();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Progress maps to degrees at 3.6 per unit: 100 is 360 degrees and 25 is 90.
        imageView.setRotation(progress * 3.6f);
    }

    public float getProgress() {
        return progress;
    }

    /** A skin background: the drawable named normalId, or the colour named by the second key (NONE for none). */
    public void setBackgroundNormalIds(String normalId, String pressedId) {
        if (background == null) {
            background = new ViewBackgroundHelper(this);
        }
        background.setPressedBackground(normalId, pressedId, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE, 255);
    }

    public void switchSkin() {
        // Re-resolves the named text colour against the new skin's resources and refreshes the
        // background.
        applyTextColorName();
        if (background != null) {
            background.refresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the spin when the view leaves the window, only for views made with this option.
        if (autoHideOnDetachedWindow) {
            stopLoading();
        }
    }
}
