/*
 * A popup menu view whose visible items are set by a bit mask. The mask is built from the switch
 * state, a plugin-gift flag, the current page's URL, whether a txt plugin is installed while a
 * page is open, and the mode. It can also play a short two-stage scale bounce on itself.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.engine.PluginEngine;
import com.tencent.mtt.browser.popup.PopupMenuView;

public class ToolbarButton extends PopupMenuView {
    /**
     * These are Byte constants, so updateFlags compares them to its int argument through
     * byteValue.
     */
    public static final Byte STATE_OFF = 0;
    public static final Byte STATE_ON = 1;
    private SelectionView webView = null;
    private int mode;

    public ToolbarButton(Context c, SelectionView wvView, View.OnClickListener itemClickListener, int mode) {
        super(c, itemClickListener);
        webView = wvView;
        this.mode = mode;
    }

    /**
     * For example, with the switch on and no plugin gift, the mask is 1|16|32|4 = 53. With the
     * switch off, mode 0, a web URL and no txt plugin, it is 1|256|64|512 = 833.
     */
    public void updateFlags(int switchState, boolean hasPluginGift) {
        int result = 0;
        if (switchState == STATE_ON.byteValue()) {
            result = 1 | 16 | 32;
            if (!hasPluginGift) {
                result |= 4;
            }
        } else {
            // Mode 2 leaves out bit 256, which every other mode adds.
            if (mode != 2)
                result |= 1 | 256;
            else
                result |= 1;

            // Bit 64 needs a non-null view and page, and then either a web URL on that page or
            // mode 1.
            if (webView != null && webView.page != null && (UrlUtils.isWebUrl(webView.page.getUrl()) || mode == 1)) {
                result |= 64;
            }

            // with a txt plugin installed and a page open, flag 512 is left out
            if (PluginEngine.getInstance().countPluginsByExt("txt") >= 1
                    && BrowserEngine.getInstance().getPageController().hasPage()) {
                if (mode != 2)
                    ;
            } else if (mode == 0 || mode == 2 || mode == 1) {
                result |= 512;
            }
        }
        setMenuItems(result);

        // After every update, the web view's layout is reset to wrap its content.
        if (webView != null)
            webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * First scales the view from 0.9 to 1.025 in 100 ms, then from 1.025 back to 1.0 in another
     * 100 ms. The pivot is the horizontal centre of the top edge. getParent must be a ViewGroup,
     * or the casts below throw.
     */
    public void playBounceAnimation() {
        final ScaleAnimation anioutAnimation = new ScaleAnimation(1.025f, 1.0f, 1.025f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        anioutAnimation.setDuration(100);
        anioutAnimation.initialize(getWidth(), getHeight(), ((ViewGroup) getParent()).getWidth(), ((ViewGroup) getParent()).getHeight());
        anioutAnimation.setInterpolator(new DecelerateInterpolator(1f));

        Animation.AnimationListener anilisten = new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation aniIn) {
                // The shrink stage starts only when the grow stage ends, which chains the two
                // animations in order.
                startAnimation(anioutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

        };

        ScaleAnimation anInAnimation = new ScaleAnimation(0.9f, 1.025f, 0.9f, 1.025f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.0f);
        anInAnimation.setDuration(100);
        anInAnimation.initialize(getWidth(), getHeight(), ((ViewGroup) getParent()).getWidth(), ((ViewGroup) getParent()).getHeight());
        anInAnimation.setInterpolator(new DecelerateInterpolator(1f));
        anInAnimation.setAnimationListener(anilisten);
        startAnimation(anInAnimation);

        invalidate();
    }
}
