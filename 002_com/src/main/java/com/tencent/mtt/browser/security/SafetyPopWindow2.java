/*
 * Shows a security status popup under an anchor view. The popup is a horizontal, skinnable row
 * whose width is the shorter screen side, and it fades and scales in on show and out on dismiss.
 * The constructor stores the level and URL, takes a snapshot of night mode and builds the empty
 * root layout. showAtView first checks that no competing UI is open and the main activity is
 * alive. It then re-skins if night mode changed since the snapshot, picks a background from the
 * level and orientation, and anchors the window. initIconView and initTextView build the child
 * views, but nothing in this class calls them or adds them to rootLayout.
 */
package com.tencent.mtt.browser.security;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.browserirob.R;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public abstract class SafetyPopWindow2 extends PopupWindow implements RotateScreenManager2.OrientationListener
{
    public static final String TAG = SafetyPopWindow2.class.getSimpleName();

    protected Context context;

    protected SkinLinearLayout rootLayout;
    protected QBImageView2 iconView;
    protected ThemeTextView textView;

    /**
     * Security level from the caller. It picks the icon in setIconImage, and in showAtView it
     * decides between level 4's own background and the shared force-tip background.
     */
    protected int level;
    protected String url;

    /**
     * Night mode as of the last skin sync. showAtView and refreshSkin compare it with the loader's
     * current value to decide whether rootLayout must switch skin.
     */
    protected boolean nightMode;

    public SafetyPopWindow2(Context context, int level, String url)
    {
        super(context);
        this.context = context;
        this.level = level;
        this.url = url;
        this.nightMode = BrowserEngine.getInstance().getLoader().isNightMode();

        Context ctx = BrowserEngine.getInstance().getContext();
        int screenWidth = GdiMeasureImpl.getScreenWidth(ctx);
        int screenHeight = GdiMeasureImpl.getScreenHeight(ctx);
        // Uses the shorter screen side so the popup keeps the same width in either orientation.
        // For example, 1080 x 1920 gives 1080, and 1920 x 1080 after a rotation also gives 1080.
        this.setWidth(Math.min(screenWidth, screenHeight));
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // Transparent, so only the skinned background of the root layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // rootLayout must exist before setContentView below. This runs inside the superclass
        // constructor, so a subclass override of initRootLayout runs before that subclass's own
        // field initialisers.
        this.initRootLayout();

        this.setContentView(rootLayout);
    }

    public boolean showAtView(View view)
    {
        // Refuses to show while the address bar input, the browser menu or the multi-window view
        // is open, and returns false so the caller knows nothing was shown.
        if (AddressBarController.getInstance().hasInputWindow() || BrowserMenu.isShowing()
                || MultiWindowManager.isShowing())
        {
            return false;
        }

        MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
        // Also refuses when there is no main activity, the activity is finishing, or any exit type
        // other than -1 is set.
        if (activity == null || activity.isFinishing() || ShutManager.getExitType() != -1)
        {
            return false;
        }

        AnimationSet animSet = new AnimationSet(true);
        // Scales from 90% to full size with the pivot at the left edge and bottom of the view,
        // together with a fade-in, over 80 ms. The animation is set on the content view, not on
        // the window.
        ScaleAnimation s = new ScaleAnimation(0.9f, 1, 0.9f, 1, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 1f);
        AlphaAnimation a = new AlphaAnimation(0f, 1f);
        animSet.addAnimation(s);
        animSet.addAnimation(a);
        animSet.setDuration(80);
        getContentView().setAnimation(animSet);

        BrowserEngine engine = BrowserEngine.getInstance();
        // Night mode may have changed since construction or the last show. refreshSkin checks
        // again and flips the stored flag only when it differs.
        if (this.nightMode != engine.getLoader().isNightMode())
        {
            this.refreshSkin();
        }

        // Level 4 gets an orientation-specific background and every other level shares one. The
        // choice is made on each show, so a rotation between shows is picked up.
        if (level == 4)
        {
            if (!engine.isLandscape())
            {
                rootLayout.setBackgroundNormalIds("safety_pop_window_bg", ViewBackgroundHelper.NONE);
            }
            else
            {
                rootLayout.setBackgroundNormalIds("safety_pop_window_landscape_bg", ViewBackgroundHelper.NONE);
            }
        }
        else
        {
            rootLayout.setBackgroundNormalIds("safety_force_tip_bg",
                    ViewBackgroundHelper.NONE);
        }

        // Portrait uses no vertical offset. In landscape the offset is the address bar top minus a
        // resource dimension; for example, a top of 0 and a dimension of 12 px give -12, which
        // moves the popup up.
        int top = 0;
        if (engine.isLandscape())
        {
            top = AddressBarController.getInstance().getAddressBarTop()
                    - ResourceHelper.getDimensionPixelSize(R.dimen.pf);
        }

        // Any Throwable from the platform show is swallowed and reported as false.
        try
        {
            super.showAsDropDown(view, 0, top);
            return true;
        }
        catch (Throwable e)
        {
        }
        return false;
    }

    @Override
    public void dismiss()
    {
        // Mirror of the show animation: shrinks to 90% toward the bottom-right corner while fading
        // out, over 80 ms.
        AnimationSet animSet = new AnimationSet(true);
        ScaleAnimation s = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        AlphaAnimation a = new AlphaAnimation(1f, 0f);
        animSet.addAnimation(s);
        animSet.addAnimation(a);
        animSet.setDuration(80);
        getContentView().setAnimation(animSet);
        // super.dismiss runs straight after setAnimation. Any Throwable it raises is swallowed, so
        // platform dismiss failures do not reach the caller.
        try
        {
            super.dismiss();
        }
        catch (Throwable e)
        {
        }
    }

    protected void initIconView()
    {
        // Builds a square icon of a resource-defined size, vertically centred with side margins.
        // The view is not added to rootLayout here.
        iconView = new QBImageView2(context);
        int iconSize = ResourceHelper.getDimensionPixelSize(R.dimen.p4);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(iconSize, iconSize);
        p.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.p5);
        p.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.p6);
        p.gravity = Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(p);

        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setAdjustViewBounds(true);
        iconView.setUseMaskForNightMode(true);
        // setIconImage dereferences iconView, so it can only run after the view is created above.
        setIconImage();
    }

    protected void initRootLayout()
    {
        rootLayout = new SkinLinearLayout(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(p);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    protected void setIconImage()
    {
        switch (level)
        {
            // -1 and 0 share the unknown icon, 4 gets the safe icon, and any other level gets the
            // danger icon. Only the resource name is set here.
            case -1:
            case 0:
                iconView.setImageNormalIds("safety_pop_window_unknown_icon");
                break;
            case 4:
                iconView.setImageNormalIds("safety_pop_window_safe_icon");
                break;
            default:
                iconView.setImageNormalIds("safety_pop_window_danger_icon");
                break;
        }
    }

    protected void initTextView()
    {
        textView = new ThemeTextView(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // Weight 1 with wrap_content lets the text take whatever width the icon leaves in the
        // horizontal row.
        p.weight = 1.0f;
        textView.setLayoutParams(p);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        int padding = ResourceHelper.getDimensionPixelSize(R.dimen.p3);
        textView.setPadding(0, padding, 0, padding);
        textView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ady));
        textView.setTextColorNormalIds("theme_color_safety_pop_window_text");
        textView.setHighlightColor(Color.TRANSPARENT);
        // At most three lines, with the last one cut off by an ellipsis.
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    public String getUrl()
    {
        return url;
    }

    protected void refreshSkin()
    {
        if (rootLayout != null)
        {
            boolean isNightMode = BrowserEngine.getInstance().getLoader().isNightMode();

            if (this.nightMode != isNightMode)
            {
                // Inside the inequality check, negating the flag is the same as assigning
                // isNightMode, which keeps it in step with the switched skin.
                this.nightMode = !this.nightMode;
                rootLayout.switchSkin();
            }
        }
    }
}
