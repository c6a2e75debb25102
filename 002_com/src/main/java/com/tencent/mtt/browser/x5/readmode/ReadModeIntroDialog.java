/*
 * Shows a small transparent popup with an introductory text beside an anchor view, and dismisses
 * it by itself after ReadModeManager.autoDismissDelay milliseconds. The constructor picks the text
 * and builds the layout. show then sizes the popup from that text, places it at the anchor's
 * bottom-right corner, makes the window non-modal and schedules the auto-dismiss. A tap on the
 * popup dismisses it and, when the anchor is an AddressBarReadModeButton, clicks that button.
 * setAnchor has to be called before show, because the position is only set when an anchor exists.
 */
package com.tencent.mtt.browser.x5.readmode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.addressbar.AddressBarReadModeButton;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class ReadModeIntroDialog extends BaseDialog implements View.OnClickListener {

    private SkinLinearLayout container;
    private ThemeTextView textView;
    private int popupWidth = 0;
    private String introText;
    private int margin = 0;
    private View anchor;

    /**
     * loadIntroText must run before buildContainer, which puts introText into the text view.
     * buildContainer also creates container, which setContentView needs.
     */
    public ReadModeIntroDialog(Context context) {
        super(context, com.android.browserirob.R.style.x5_readmode_introductory_dialog);

        // Window features must be requested before setContentView, so this stays ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(com.android.browserirob.R.style.x5_readmode_introductory_animation);
        loadIntroText();
        buildContainer();
        setContentView(container);
        setTransparent(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
    }

    private void buildContainer() {
        int textSize = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.x5_readmode_introductory_text_size);
        int textMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.x5_readmode_introductory_text_margin);
        int picSize = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.x5_readmode_introductory_margin);
        Drawable bk = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.x5readmode_introductory_normal);
        container = new SkinLinearLayout(context);
        container.setBackgroundDrawable(bk);
        Rect rect = new Rect();
        bk.getPadding(rect);

        // Vertical wrapper that holds the click listener, so a tap anywhere on the text reaches
        // onClick.
        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setOrientation(LinearLayout.VERTICAL);
        horizontalLayout.setOnClickListener(this);

        textView = new ThemeTextView(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColorName("x5_readmode_introductory_text_color");
        textView.setShadowLayer(1, 1, 1, 0xb2000000);
        // Extra line spacing is twice the text margin dimension, with a multiplier of 1.
        textView.setLineSpacing(textMargin * 2, 1);
        textView.setLayoutParams(llp);
        textView.setText(introText);
        horizontalLayout.addView(textView);
        container.addView(horizontalLayout);
    }

    private void updateWidth(String text) {
        // An empty or null text gives a width of 0 and leaves the container's layout params as
        // they were.
        if (TextUtils.isEmpty(text)) {
            popupWidth = 0;
            return;
        }

        int textMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.x5_readmode_introductory_text_margin);
        int picSize = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.x5_readmode_introductory_icon_size);
        int margin1 = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.x5_readmode_introductory_margin);
        Drawable bkgd = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.share_grid_bg);
        Rect padding = new Rect();
        bkgd.getPadding(padding);

        Paint paint = new Paint();
        // One extra character is appended before measuring, so the measured width covers one more
        // character than the text.
        String urlText = text + "国";
        int textRealWidth = ColorUtils.measureTextWidth(urlText, paint, picSize);
        // Width is the icon size plus the text margin, the margin on both sides, the share_grid_bg
        // horizontal padding and half the measured text width. For example, 24 + 8 + 2*10 + 6 + 6
        // + 200/2 gives 164 px.
        popupWidth = picSize + textMargin + margin1 * 2 + padding.left + padding.right
                + textRealWidth / 2;
        container.setLayoutParams(new FrameLayout.LayoutParams(popupWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void loadIntroText() {
        // The popup text is the manager's current URL. The string resource is used only when that
        // URL is null or empty.
        String text = ReadModeManager.getInstance().getCurrentUrl();
        if (TextUtils.isEmpty(text)) {
            introText = ResourceHelper.getStringById(com.android.browserirob.R.string.x5_readmode_introductory);
        } else {
            introText = text;
        }
    }

    private void setupWindow() {
        setCanceledOnTouchOutside(false);
        // Not touch-modal, so touches outside the popup reach the window behind it while it shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @SuppressLint("RtlHardcoded")
    private void updatePosition() {
        if (anchor != null) {
            // Bottom-right corner of the anchor, taken from getLeft/getTop, which are relative to
            // the anchor's parent.
            int[] location = {anchor.getLeft() + anchor.getWidth(),
                    anchor.getTop() + anchor.getHeight()};
            int rightMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.x5_readmode_introductory_right_margin);
            int topMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.x5_readmode_introductory_top_margin);
            int shadowVerticalHeight = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.x5_readmode_introductory_shadow_height);

            int screenWidth = BrowserEngine.getInstance().getWidth2();
            // With RIGHT gravity, x is the distance from the screen's right edge. For example,
            // screen width 1080, anchor right 1000 and right margin 10 give x = 90.
            int x = rightMargin + (screenWidth - location[0]);
            // y sits above the anchor's bottom by the top margin minus the shadow height. For
            // example, bottom 120, margin 20 and shadow 6 give y = 106.
            int y = location[1] - (topMargin - shadowVerticalHeight);

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.x = x;
            params.y = y;
            getWindow().setAttributes(params);
        }
    }

    public void setAnchor(View v) {
        anchor = v;
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then forwards the tap to the read-mode button as a click on it.
        dismiss();
        if (anchor instanceof AddressBarReadModeButton) {
            ((AddressBarReadModeButton) anchor).performClick();
        }
    }

    @Override
    public void show() {
        // Width and position are recomputed on every show, so a moved anchor is picked up.
        updateWidth(introText);
        updatePosition();
        setupWindow();

        Handler handler = BrowserEngine.getInstance().getHandler();
        // The auto-dismiss is posted on each show, independent of whether a tap closes the popup
        // first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismiss();
            }

        }, ReadModeManager.autoDismissDelay);
        super.show();
    }

}
