/*
 * Builds and shows a full-screen, translucent dialog with a square preview image above a row
 * holding a confirm label and a cancel label. The constructor creates the root and content
 * layouts, and initViews fills them with the image and the button row. show and markResumePending
 * both call updateTheme, which sets the night or day alpha on each widget, and onRelease
 * recomputes the window layout and the image size. Clicks are routed by view id through onClick:
 * id 100 dismisses the dialog and id 102 calls the ConfirmListener set through setListener.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BrowserDialog;
import com.tencent.mtt.base.ui.dialog.manager.DialogManager;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

/**
 * Handles its own clicks, so the view ids set in initViews decide what each tap does.
 */
public class ShareDialog extends BrowserDialog implements View.OnClickListener {

    /**
     * The root fills the window and holds contentLayout, which holds the image area and the button
     * row.
     */
    private SkinLinearLayout rootLayout;
    private SkinLinearLayout contentLayout;
    private ConfirmListener confirmListener;
    /**
     * Side length in pixels of the square preview, recomputed from the screen height.
     */
    private int imageSize;
    private SkinLinearLayout buttonRow;
    private ThemeTextView confirmButton;
    private ThemeTextView cancelButton;
    private SkinLinearLayout imageContainer;
    private QBImageView2 imageView;

    public ShareDialog(Context context, Bitmap thumb) {
        super(context, R.style.a6);
        // Title removal has to be requested before setContentView runs a few lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getWindow();
        w.setWindowAnimations(R.style.av);
        // A transparent window background lets the translucent root colour show through.
        w.setBackgroundDrawableResource(com.tencent.mtt.R.drawable.transparent);
        this.maskEnabled = false;
        this.rootLayout = new SkinLinearLayout(getContext());
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The two -1 values mean MATCH_PARENT, so the root covers the whole window.
        this.rootLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.rootLayout.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.voice_bkg));
        setContentView(this.rootLayout);
        this.contentLayout = new SkinLinearLayout(getContext());
        this.contentLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -1));
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.rootLayout.addView(this.contentLayout);
        // initViews needs contentLayout to exist, because it adds the image area and the button
        // row to it.
        initViews();
    }

    // Dims the content in night mode.
    private void updateTheme() {
        // Night mode paints the content background opaque black (-16777216 is 0xFF000000) and
        // draws the image and both buttons at half opacity.
        if (BrowserEngine.getInstance().getLoader().isNightMode()) {
            this.contentLayout.setBackgroundColor(-16777216);
            ViewAlphaHelper.setAlpha(this.imageView, 0.5f);
            ViewAlphaHelper.setAlpha(this.confirmButton, 0.5f);
            ViewAlphaHelper.setAlpha(this.cancelButton, 0.5f);
            return;
        }
        // Integer.MIN_VALUE is 0x80000000, which is black at about half alpha, so day mode keeps
        // the page faintly visible behind the dialog and restores full opacity on every widget.
        this.contentLayout.setBackgroundColor(Integer.MIN_VALUE);
        ViewAlphaHelper.setAlpha(this.imageView, 1.0f);
        ViewAlphaHelper.setAlpha(this.confirmButton, 1.0f);
        ViewAlphaHelper.setAlpha(this.cancelButton, 1.0f);
    }

    /**
     * Because the image area has weight 1 and the button row has weight 0 with a fixed height, the
     * image takes all the height the buttons leave.
     */
    private void initViews() {
        this.imageContainer = new SkinLinearLayout(getContext());
        this.imageContainer.setOrientation(LinearLayout.HORIZONTAL);
        android.widget.LinearLayout.LayoutParams imageParams = new android.widget.LinearLayout.LayoutParams(-1, -2);
        imageParams.weight = 1.0f;
        this.imageContainer.setLayoutParams(imageParams);
        // Gravity 17 is CENTER, so the square image sits in the middle of the area.
        this.imageContainer.setGravity(17);
        // This is the same id the cancel button gets, so a tap on the area around the image
        // dismisses the dialog just as cancel does.
        this.imageContainer.setId(100);
        this.imageContainer.setOnClickListener(this);
        this.contentLayout.addView(this.imageContainer);
        this.imageView = new QBImageView2(getContext());
        // The image view takes the touch itself and has no listener, so taps on the image do
        // nothing and only the empty space around it dismisses.
        this.imageView.setClickable(true);
        // The image size has to be set before the view is added, since updateImageSize replaces
        // its layout params.
        updateImageSize();
        this.imageContainer.addView(this.imageView);
        this.buttonRow = new SkinLinearLayout(getContext());
        this.buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelSize(R.dimen.ez));
        params.weight = 0.0f;
        this.buttonRow.setLayoutParams(params);
        this.contentLayout.addView(this.buttonRow);
        int buttonWidth = ResourceHelper.getDimensionPixelSize(R.dimen.qx);
        int buttonHeight = ResourceHelper.getDimensionPixelSize(R.dimen.qy);
        int expandedTextShadowColor = ResourceHelper.getColor(com.tencent.mtt.R.color.voice_text_shadow_color);
        int buttonTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hn);
        this.confirmButton = new ThemeTextView(getContext());
        // Both buttons have a fixed width and fill the row's height.
        android.widget.LinearLayout.LayoutParams params2 = new android.widget.LinearLayout.LayoutParams(buttonWidth, -1);
        params2.weight = 0.0f;
        this.confirmButton.setLayoutParams(params2);
        this.confirmButton.setText(ResourceHelper.getStringById(R.string.om));
        this.confirmButton.setShadowEnabled(true);
        this.confirmButton.setShadow(0.5f, 0.0f, -1.0f, expandedTextShadowColor);
        this.confirmButton.setTextSize(buttonTextSize);
        this.confirmButton.setTextColorKeys("theme_common_btn_text_color_light", "uifw_theme_common_color_b1");
        this.cancelButton = new ThemeTextView(getContext());
        android.widget.LinearLayout.LayoutParams params3 = new android.widget.LinearLayout.LayoutParams(buttonWidth, -1);
        params3.weight = 0.0f;
        this.cancelButton.setText(ResourceHelper.getStringById(R.string.be));
        this.cancelButton.setTextSize(buttonTextSize);
        this.cancelButton.setShadowEnabled(true);
        this.cancelButton.setShadow(0.5f, 0.0f, -1.0f, expandedTextShadowColor);
        this.cancelButton.setLayoutParams(params3);
        this.cancelButton.setTextColorKeys("theme_common_btn_text_color_light", "uifw_theme_common_color_b1");
        // This weighted spacer takes all the free width, which pushes confirm to the left edge and
        // cancel to the right.
        android.view.View space = new android.view.View(getContext());
        android.widget.LinearLayout.LayoutParams spaceParams = new android.widget.LinearLayout.LayoutParams(-1, -1);
        spaceParams.weight = 1.0f;
        space.setLayoutParams(spaceParams);
        // onClick depends on ids 102 (confirm) and 100 (cancel and image area), so changing one
        // here needs the same change in the switch.
        this.confirmButton.setId(102);
        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setId(100);
        this.cancelButton.setOnClickListener(this);
        this.buttonRow.addView(this.confirmButton);
        this.buttonRow.addView(space);
        this.buttonRow.addView(this.cancelButton);
    }

    private void updateImageSize() {
        // The size is half the screen height, for example a screen 1920 pixels tall gives a 960 by
        // 960 image.
        this.imageSize = BrowserEngine.getInstance().getScreenHeight() / 2;
        this.imageView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(this.imageSize, this.imageSize));
    }

    public void setPreviewImage(Bitmap src) {
        BitmapDrawable bd = new BitmapDrawable(src);
        if (BrowserEngine.getInstance().getLoader().isNightMode()) {
            // An alpha of 127 out of 255 is about half opacity, which matches the 0.5 alpha
            // updateTheme gives the widgets at night.
            bd.setAlpha(127);
        }
        this.imageView.setImageDrawable(bd);
        // FIT_CENTER scales the bitmap to fit inside the square and keeps its aspect ratio.
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public void markResumePending() {
        super.markResumePending();
        // Re-applies the theme on resume, so a night mode switch made while the dialog was hidden
        // is picked up.
        updateTheme();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 100:
                dismiss();
                return;
            case 102:
                // With no listener set, confirm does nothing and the dialog stays open, and the
                // listener is also responsible for any dismiss after confirming.
                if (this.confirmListener != null) {
                    this.confirmListener.onConfirm();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the constructor, so this animation replaces the one set there.
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (DeviceUtils2.NEEDS_FULLSCREEN_ON_FOCUS && hasFocus) {
            // Re-applies the fullscreen flag shortly after focus returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Flag 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, and the 200 ms
                    // delay lets the focus change settle before it is applied.
                    ShareDialog.this.getWindow().addFlags(1024);
                }
            }, 200);
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        DialogManager.layoutDialogWindow(this, false);
        // The image size is recomputed here because the screen height may differ from the value
        // used when the views were built.
        updateImageSize();
    }

    @Override
    public void show() {
        // The theme is applied before the base show, so the first frame already has the right
        // colours and alpha.
        updateTheme();
        DialogManager.layoutDialogWindow(this, false);
        super.show();
        Window window = getWindow();
        // Once the dialog is showing, the window is stretched to MATCH_PARENT both ways so the
        // translucent root covers the screen.
        window.setLayout(-1, -1);
    }

    /**
     * Called when the confirm button is tapped.
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
