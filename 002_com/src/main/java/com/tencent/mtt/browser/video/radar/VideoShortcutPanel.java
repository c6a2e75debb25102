/*
 * A list row that offers to add a video shortcut to the launcher, using a fading flipper that
 * holds an "add" prompt and a success message. Tapping the prompt installs the shortcut, saves
 * that choice in user settings, reports a stat and flips to the success text. One second later the
 * overlay fades out, and then the adapter given through setCallback removes the bound HistoryItem.
 * The overlay is attached only when VideoUrlHelper.isMyVideoAvailable() returns false.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ItemTextView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.nav.FadeViewFlipper;
import com.tencent.mtt.browser.intent.ShortcutInstaller;
import com.tencent.mtt.browser.video.host.VideoUrlHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

public class VideoShortcutPanel extends VideoItemView2 {
    /**
     * Kept separately because setUpViews runs inside the constructor and builds every view with
     * this context.
     */
    private Context panelContext;
    /**
     * Stays null until setCallback is called; while it is null, the row is never removed after the
     * fade.
     */
    private VideoListAdapter2 callback;
    protected ItemTextView successText = null;
    protected ItemTextView addToLauncherText = null;
    private FadeViewFlipper overlayContainer = null;

    /**
     * Calls the inherited initViews before anything is added to container. The backing frame and
     * both texts all use the same content background color.
     */
    private void setUpViews() {
        initViews();
        QBFrameLayout frameLayout = new QBFrameLayout(this.panelContext);
        frameLayout.setBackgroundColor(ResourceHelper.getColor(R.color.theme_func_content_bkg_normal));
        this.container.addView(frameLayout, new FrameLayout.LayoutParams(-1, -1));
        this.overlayContainer = new FadeViewFlipper(this.panelContext);
        this.overlayContainer.setBackgroundColor(ResourceHelper.getColor(R.color.theme_func_content_bkg_normal));
        // Switching between the prompt and the success text is a 500 ms cross-fade.
        this.overlayContainer.setAnimationDuration(500L);
        this.successText = new ItemTextView(this.panelContext, ResourceHelper.getColor(R.color.theme_color_setting_push_text_normal), ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.adz));
        this.successText.setBackgroundColor(ResourceHelper.getColor(R.color.theme_func_content_bkg_normal));
        this.successText.setText(ResourceHelper.getString(com.android.browserirob.R.string.video_send_to_desktop_success));
        // Gravity 17 is Gravity.CENTER (16 | 1), which centers the text both ways.
        this.successText.setGravity(17);
        this.overlayContainer.addView(this.successText, new FrameLayout.LayoutParams(-1, -1));
        this.addToLauncherText = new ItemTextView(this.panelContext, ResourceHelper.getColor(R.color.theme_color_setting_push_text_normal), ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.adz));
        String addText = ResourceHelper.getString(com.android.browserirob.R.string.video_add_to_launcher);
        this.addToLauncherText.setText(addText);
        this.addToLauncherText.setTextColorKey("theme_common_color_b1");
        this.addToLauncherText.setGravity(17);
        this.addToLauncherText.setBackgroundColor(ResourceHelper.getColor(R.color.theme_func_content_bkg_normal));
        this.overlayContainer.addView(this.addToLauncherText, new FrameLayout.LayoutParams(-1, -1));
        // The row starts on the add prompt. The success text appears only after a tap.
        this.overlayContainer.showView(this.addToLauncherText, false);
        this.addToLauncherText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The shortcut is installed first, then the setting is stored, the action is
                // reported and the success text is shown.
                ShortcutInstaller.installVideoShortcut();
                BrowserEngine.getInstance().getUserSettings().setVideoShortcutAdded(true);
                StatManager3.getInstance().reportAction("N388");
                VideoShortcutPanel.this.overlayContainer.showView(VideoShortcutPanel.this.successText, true);
                // After a second, fade the overlay out and then drop this item from the list.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        // Timeline: tap at 0 ms, the fade starts at 1000 ms and ends at about 1500
                        // ms, and only then does the row ask to be removed.
                        ViewPropertyAnimatorWrapper.animate(VideoShortcutPanel.this.overlayContainer).alpha(0.0f).setDuration(500L).withEndAction(new Runnable(){
                            @Override
                            public void run() {
                                if (VideoShortcutPanel.this.callback != null) {
                                    // Removes the item last given to bindData, not whatever the
                                    // row may show by then.
                                    VideoShortcutPanel.this.callback.removeItem(VideoShortcutPanel.this.data);
                                }
                            }
                        }).start();
                    }
                }, 1000L);
            }
        });
        // When this check fails, the overlay is never attached, so the row shows only the empty
        // backing frame.
        if (!VideoUrlHelper.isMyVideoAvailable()) {
            frameLayout.addView(this.overlayContainer, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    public VideoShortcutPanel(Context context, EditableListView view) {
        super(context, view);
        // The context must be stored before setUpViews, which reads it.
        this.panelContext = context;
        setUpViews();
    }

    @Override
    public void bindData(HistoryItem historyItem) {
        this.data = historyItem;
    }

    public void setCallback(VideoListAdapter2 videoListAdapter2) {
        this.callback = videoListAdapter2;
    }
}
