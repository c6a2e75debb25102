/*
 * Runs a video radar page: tapping a round button plays a press animation, starts expanding
 * ripples and waits for a DiscoveryVideoRequester result, then drops location markers at random
 * spots around the centre and counts up the number of found videos on the button. Control moves
 * through messages on the handler: a success schedules message 3, which starts the counter and the
 * self-reposting tick loop; each tick moves one marker from idleItems to activeItems, and an empty
 * idle list leads to message 2, which tears the markers down and slides the button away before the
 * result page opens. A failed request becomes message 5 after a delay and resets the button to
 * idle. The running flag and the status field are shared by the animations, the request callbacks
 * and the ripple drawing.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.util.ArrayList;

public class VideoRadarView extends BaseFunctionPage implements View.OnClickListener, DiscoveryVideoRequester.Callback {
    Bitmap locationBitmap = ResourceHelper.getBitmapById(R.drawable.video_radar_location);
    /**
     * Set by the release animation that starts a search and cleared by an error or by message 2;
     * ripples are drawn only while it is set, and a failed request schedules its error only while
     * it is set.
     */
    boolean running = false;
    private Context context8;
    /**
     * Number of markers to place, set to one plus the number of groups on each success; it also
     * divides the tick period in getTickDelay.
     */
    private int itemCount = 0;
    /**
     * Number of videos in the last result, the target that the on-button counter counts up to.
     */
    int totalCount = 0;
    /**
     * Value last sent to the counter text; the counting thread continues from it and increments it
     * off the UI thread.
     */
    int shownCount = 0;
    private int buttonSize;
    DiscoveryVideoRequester radarController = null;
    private RadarInfo radarData = null;
    /**
     * -1 until a result arrives, 0 after a success, otherwise the code passed to onRequestError; a
     * tap starts the marker sequence directly only when it is 0.
     */
    int status = 0;
    private int screenWidth = BrowserEngine.getInstance().getScreenWidth();
    private int screenHeight = BrowserEngine.getInstance().getScreenHeight();
    /**
     * Markers not yet placed; tick takes them from the front and moves them to activeItems. Both
     * lists stay null until the first successful result creates them.
     */
    ArrayList<RadarItemView> idleItems = null;
    ArrayList<RadarItemView> activeItems = null;
    /**
     * Ripples start at minRadius, half the button size, so they grow out from the button's edge,
     * and each one is finished once it passes maxRadius.
     */
    float minRadius = 0.0F;
    float maxRadius = 0.0F;
    /**
     * Split the landscape height left over beside the button: the ripples get innerWeight /
     * (innerWeight + outerWeight) of it, four tenths.
     */
    int innerWeight = 4;
    int outerWeight = 6;
    RippleLayout rippleLayout;
    /**
     * Built with the no-argument constructor, so it handles messages on the thread that creates
     * the view. Codes: 1 places one marker, 2 ends the search, 3 switches the button to counting
     * and starts the tick loop, 4 sets the counter text, 5 shows an error.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    VideoRadarView.this.tick();
                    break;
                case 2:
                    // Clearing running stops ripple drawing and removing the runnable stops
                    // further ticks before the markers are detached and both lists emptied; a
                    // pop-in that ends later then finds its marker missing from activeItems, and
                    // finishItemAnimation only detaches it.
                    VideoRadarView.this.radarButton.setClickable(false);
                    VideoRadarView.this.running = false;
                    VideoRadarView.this.rippleLayout.stopRipples();
                    VideoRadarView.this.handler.removeCallbacks(VideoRadarView.this.tickRunnable);
                    for (RadarItemView item : VideoRadarView.this.activeItems) {
                        item.clearAnimation();
                        if (item.getParent() != null) {
                            ((ViewGroup) item.getParent()).removeView(item);
                        }
                    }
                    VideoRadarView.this.idleItems.clear();
                    VideoRadarView.this.activeItems.clear();
                    // Slides the button container out; the result page opens when that two-step
                    // animation ends.
                    VideoRadarView.this.hideButton();
                    break;
                case 3:
                    VideoRadarView.this.setButtonState(2);
                    VideoRadarView.this.handler.post(VideoRadarView.this.tickRunnable);
                    break;
                case 4:
                    // Sent only by the counting thread started in setButtonState(2), so the text
                    // view is changed on the handler's thread rather than on that worker thread.
                    int temp = msg.getData().getInt("radar_btn_txt_count_key");
                    VideoRadarView.this.countText.setText(Integer.toString(temp));
                    VideoRadarView.this.countText.forceLayout();
                    VideoRadarView.this.countText.invalidate();
                    break;
                case 5:
                    VideoRadarView.this.showError();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Sends message 1 and then re-posts itself after getTickDelay(), so markers appear at a steady
     * rate until tick removes the pending run once the idle list is empty. Example: three groups
     * give itemCount 4 and a 500 ms period.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = VideoRadarView.this.handler.obtainMessage(1);
            VideoRadarView.this.handler.sendMessage(msg);
            VideoRadarView.this.handler.postDelayed(VideoRadarView.this.tickRunnable, VideoRadarView.this.getTickDelay());
        }
    };
    private Bitmap buttonBackground;
    SkinLinearLayout radarButton;
    ThemeTextView descText;
    private ThemeTextView radarTitleText;
    ThemeTextView countText;
    private ThemeTextView countLabelText;
    private SkinLinearLayout radarContainer;
    boolean stopped2 = false;

    /**
     * The location listener is registered right away, so a result may already be in, with status
     * 0, by the time the user taps; status starts at -1 so a tap before that registers again
     * instead. buttonSize is read first because the bitmap and minRadius are derived from it.
     */
    public VideoRadarView(Context context, RadarController controller) {
        super(context, controller);
        this.context8 = context;
        this.title = ResourceHelper.getStringById(com.android.browserirob.R.string.video_home_radar);
        this.buttonSize = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.video_radar_btn_width);
        this.buttonBackground = createButtonBitmap();
        // The division is in integers, so a 201 px button gives a minRadius of 100.
        this.minRadius = (this.buttonSize / 2);
        updateRadius();
        this.radarController = new DiscoveryVideoRequester();
        this.radarController.callback = this;
        this.radarController.registerLocationListener();
        this.status = -1;
    }

    // In landscape the ripples only get a share of the height left beside the button.
    private void updateRadius() {
        // Example: buttonSize 200, screenHeight 720 and an a44 dimension of 100 px leave 420 px,
        // of which 4/10 in integer math is 168, so maxRadius is 100 + 168 = 268. In portrait a
        // 1080 px wide screen gives 540.
        if (this.screenWidth > this.screenHeight) {
            int navBarHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a44);
            this.maxRadius = (int) (this.buttonSize / 2 + (this.screenHeight - this.buttonSize - navBarHeight) * this.innerWeight / (this.innerWeight + this.outerWeight));
        } else {
            this.maxRadius = (this.screenWidth / 2);
        }
    }

    /**
     * Builds the round button: a circle bitmap as background, centred in the ripple layout,
     * holding a title text and a counter/label pair that setButtonState switches between. Its id
     * 12168 is what the BELOW rule on descText in createContentView refers to, so the two values
     * must match.
     */
    private SkinLinearLayout createButton() {
        this.radarButton = new SkinLinearLayout(this.context8);
        this.radarButton.setBackgroundDrawable(new BitmapDrawable(this.buttonBackground));
        this.radarButton.setId(12168);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.buttonSize, this.buttonSize);
        // Rule 13 is RelativeLayout.CENTER_IN_PARENT, so the button sits at the layout centre, the
        // same point getCenterX and getCenterY give the ripples.
        params.addRule(13);
        params.topMargin = (this.buttonSize / 5);
        params.bottomMargin = (this.buttonSize / 5);
        this.radarButton.setLayoutParams(params);
        this.radarButton.setOrientation(LinearLayout.VERTICAL);
        this.radarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks stay disabled until playSettleAnimation ends, so a second tap cannot
                // start an overlapping press sequence.
                VideoRadarView.this.radarButton.clearAnimation();
                VideoRadarView.this.radarButton.setClickable(false);
                VideoRadarView.this.playPressAnimation();
            }
        });
        this.radarTitleText = new ThemeTextView(this.context8);
        this.radarTitleText.setGravity(17);

        // -1 is MATCH_PARENT; with weight 1 for the title and 0.4 and 0.6 for the counter and its
        // label, the title fills the button when alone, and the counter and label split it 4 to 6
        // when they are shown.
        LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(-1, -1, 1.0F);

        this.radarTitleText.setTextColorId("video_radar_btn_txt_color");
        this.radarTitleText.setTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hn));
        this.radarButton.addView(this.radarTitleText, titleTextParams);
        this.radarTitleText.setVisibility(0);

        this.countText = new ThemeTextView(this.context8);
        this.countText.setTextColorId("video_radar_btn_txt_color");
        LinearLayout.LayoutParams countTextParams = new LinearLayout.LayoutParams(-1, -1, 0.4F);

        countTextParams.topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a6g);
        this.countText.setGravity(17);
        this.countText.setTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hv));
        this.countText.setText(Integer.toString(0));
        this.radarButton.addView(this.countText, countTextParams);
        // 8 is View.GONE, so the counter and its label take no space until state 2.
        this.countText.setVisibility(8);

        this.countLabelText = new ThemeTextView(this.context8);
        this.countLabelText.setTextColorId("video_radar_btn_txt_color");
        LinearLayout.LayoutParams countLabelParams = new LinearLayout.LayoutParams(-1, -1, 0.6F);

        countLabelParams.bottomMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a6i);
        this.countLabelText.setGravity(17);
        this.countLabelText.setTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hg));
        this.countLabelText.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.video_radar_video_count_des));
        this.radarButton.addView(this.countLabelText, countLabelParams);
        this.countLabelText.setVisibility(8);
        // Starts in the idle state, which is the only state that sets the title to the tap prompt.
        setButtonState(0);

        return this.radarButton;
    }

    /**
     * Pops a marker in: fade from 0 to 1 and scale from 0 to 1.2 over 300 ms, then
     * finishItemAnimation settles it. The scale pivot is the marker's centre shifted by tx and ty,
     * which tick passes as 0 and 0 on SDKs below 11, where margins place the marker.
     */
    private void showItem(final RadarItemView item, final int tx, final int ty) {
        final AnimationSet set = new AnimationSet(true);

        set.addAnimation(new AlphaAnimation(0.0F, 1.0F));
        set.addAnimation(
            new ScaleAnimation(0.0F, 1.2F, 0.0F, 1.2F, 0, item.getWidth() / 2 + tx, 0, item.getHeight() / 2 + ty));

        set.setDuration(300L);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the listener leaves the finished set with no reference back to the item
                // and this view.
                set.setAnimationListener(null);
                VideoRadarView.this.finishItemAnimation(item, tx, ty);
            }
        });
        item.startAnimation(set);
    }

    // Random distance in [offset, offset + range) with a random sign.
    private int randomOffset(int range, int offset) {
        // Example: range 308 and offset 100 give a magnitude from 100 to 407, so the result is
        // never closer than offset to zero; a range of 0 always gives plus or minus offset.
        int result = (int) (Math.random() * range) + offset;

        boolean positive = Math.random() > 0.5D;

        if (!positive) {
            result = -result;
        }
        return result;
    }

    /**
     * Replaces both lists with new ones on each successful result, so activeItems starts empty and
     * idleItems holds itemCount fresh markers.
     */
    private void initItems() {
        this.idleItems = new ArrayList();
        this.activeItems = new ArrayList();
        for (int i = 0; i < this.itemCount; i++) {
            this.idleItems.add(new RadarItemView(this.context8));
        }
    }

    @Override
    protected void prepare() {
        // Both top bar click listeners point to onClick, and the subtitle string depends on
        // whether privacy mode is currently on; onClick swaps it when the mode is toggled.
        if (this.state.normalParams == null) {
            this.state.normalParams = new WindowLayout.WindowStyle();
        }
        this.state.normalParams.leftClickListener = this;

        if (BrowserEngine.getInstance().getSettings().isPrivacyEnabled()) {
            this.state.normalParams.subtitle = ResourceHelper.getStringById(com.android.browserirob.R.string.video_radar_privacy_exit);
        } else {
            this.state.normalParams.subtitle = ResourceHelper.getStringById(com.android.browserirob.R.string.video_radar_privacy);
        }
        this.state.normalParams.leftAlpha = 105;
        this.state.normalParams.rightIconAlpha = 100;
        this.state.normalParams.rightClickListener = this;
    }

    /**
     * Button states: 0 idle prompt, 1 loading title, 2 counter with label plus a thread counting
     * up to totalCount. Visibility 0 is VISIBLE and 8 is GONE.
     */
    void setButtonState(int b) {
        switch (b) {
            case 1:
                this.radarTitleText.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.video_radar_btn_text_loading));
                this.countLabelText.setVisibility(8);
                this.radarTitleText.setVisibility(0);
                this.countText.setVisibility(8);
                break;
            case 2:
                this.radarTitleText.setVisibility(8);
                this.countText.setVisibility(0);
                this.countLabelText.setVisibility(0);
                // Steps the counter so it reaches totalCount in about 2 s; 40 videos gives 50 ms
                // per step. A zero totalCount gives no steps, and with integer division any count
                // over 2000 steps with no delay.
                final int COUNT_INTERVAL = this.totalCount > 0 ? 2000 / this.totalCount : 0;

                // The counter runs on its own thread and only sends message 4 per step, so the
                // text view is updated on the thread that owns it. It continues from shownCount,
                // so it sends nothing if shownCount already equals totalCount; an interrupted
                // sleep ends it silently.
                new Thread("RADAR_BTN_TXT_COUNT") {
                    @Override
                    public void run() {
                        try {
                            while (shownCount < totalCount) {
                                Message msg = handler.obtainMessage(4);
                                Bundle data = new Bundle();
                                data.putInt("radar_btn_txt_count_key", ++VideoRadarView.this.shownCount);
                                msg.setData(data);
                                handler.sendMessage(msg);
                                Thread.sleep(COUNT_INTERVAL);
                            }
                        } catch (Exception e) {
                        }
                    }
                }.start();
                break;
            case 0:
                this.radarTitleText.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.video_radar_btn_text));
                this.radarTitleText.setVisibility(0);
                this.countText.setVisibility(8);
                this.countLabelText.setVisibility(8);
        }
        this.radarButton.forceLayout();
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // Shows the privacy warning dialog only in portrait, where w is less than h, and only
        // while the setting asks for it; a click on the view with id 101 clears that setting and
        // dismisses the dialog, while the back key does not dismiss it.
        boolean isNeedShowNotice = BrowserEngine.getInstance().getSettings().shouldShowPrivacyWarning();

        if ((w < h) && (isNeedShowNotice)) {
            DialogBuilder builder = new DialogBuilder();

            builder.setTitle(this.context8.getResources().getString(com.android.browserirob.R.string.video_radar_privacy_title));
            builder
                .setButton2(this.context8.getResources().getString(com.android.browserirob.R.string.bd), CommonDialog.ButtonType.GREEN);
            final CommonDialog notification = builder.build();

            notification.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case 101:
                            BrowserEngine.getInstance().getSettings().setShowPrivacyWarning(
                                false);
                            notification.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
            notification
                .addCenteredText(
                    this.context8.getResources().getString(com.android.browserirob.R.string.video_radar_user_warning_text),
                    true);
            notification.setDismissOnBack(false);
            notification.show();
        }
    }

    @Override
    public void bindView(View view) {
    }

    /**
     * Second half of the pop-in: a marker still in activeItems shrinks from 1.2 to 1.0 over 200 ms
     * around the same pivot; one no longer listed, because message 2 cleared the lists meanwhile,
     * is detached from its parent instead.
     */
    void finishItemAnimation(final RadarItemView item, final int tx, final int ty) {
        if (!this.activeItems.contains(item)) {
            if (item.getParent() != null) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
        } else {
            ScaleAnimation anim =
                new ScaleAnimation(1.2F, 1.0F, 1.2F, 1.0F, 0, item.getWidth() / 2 + tx, 0,
                    item.getHeight() / 2 + ty);
            anim.setDuration(200L);
            if (item.getParent() != null) {
                item.startAnimation(anim);
            }
        }
    }

    /**
     * The error code is kept in status either way; it is shown 3 s later through message 5 only if
     * a search is running, and otherwise the next tap sees a non-zero status and registers the
     * location listener again.
     */
    @Override
    public void onRequestError(DiscoveryVideoRequester requester, int status) {
        this.status = status;
        if (this.running) {
            Message msg = this.handler.obtainMessage(5);
            this.handler.sendMessageDelayed(msg, 3000L);
        }
    }

    /**
     * Example: 40 videos and 3 groups give totalCount 40 and itemCount 4. A null or empty group
     * list still yields one marker, which keeps getTickDelay from dividing by zero. If the user
     * already tapped, the start is scheduled here; otherwise the next tap schedules it because
     * status is now 0.
     */
    @Override
    public void onRequestSuccess(DiscoveryVideoRequester requester, RadarInfo data) {
        this.status = 0;
        this.radarData = data;
        this.totalCount = this.radarData.videos.size();
        int groupCount = 0;
        if ((this.radarData.groups != null) && (this.radarData.groups.size() > 0)) {
            groupCount = this.radarData.groups.size();
        }
        this.itemCount = (1 + groupCount);
        initItems();
        if (this.running) {
            scheduleStart();
        }
    }

    @Override
    public int getPageType() {
        return 4;
    }

    /**
     * Re-reads the screen size and recomputes maxRadius; minRadius depends only on the button size
     * and is left unchanged.
     */
    @Override
    public void onScroll(int l, int t) {
        this.screenWidth = BrowserEngine.getInstance().getScreenWidth();
        this.screenHeight = BrowserEngine.getInstance().getScreenHeight();
        updateRadius();
    }

    /**
     * Draws a filled anti-aliased circle of diameter buttonSize in the button colour, used as the
     * button's background drawable.
     */
    public Bitmap createButtonBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(this.buttonSize, this.buttonSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(ResourceHelper.getColor(R.color.video_radar_btn_color));
        canvas.drawCircle(this.buttonSize / 2, this.buttonSize / 2,
            this.buttonSize / 2, paint);

        return bitmap;
    }

    /**
     * Centre of the ripple layout: ripples are drawn around it, and tick adds a random offset to
     * it to get each marker's top-left position.
     */
    int getCenterX() {
        return rippleLayout.getWidth() / 2;
    }

    int getCenterY() {
        return rippleLayout.getHeight() / 2;
    }

    /**
     * Tick period in ms that spreads all itemCount markers over about 2 s, e.g. 2000 / 4 = 500. It
     * runs only from tickRunnable, which starts only after a success has set itemCount to at least
     * 1.
     */
    int getTickDelay() {
        return 2000 / this.itemCount;
    }

    /**
     * Places the next idle marker, or, once none are left, stops the loop and sends message 2 one
     * second later, which leaves time for the last marker's 300 ms pop-in and 200 ms settle to end
     * before teardown.
     */
    void tick() {
        if (this.idleItems.size() > 0) {
            RadarItemView item = this.idleItems.remove(0);

            this.activeItems.add(item);
            // Example: minRadius 100 and maxRadius 540 give range 308, so each axis offset is 100
            // to 407 px either side of the centre, keeping markers off the button.
            int range = (int) ((this.maxRadius - this.minRadius) * 0.7F);
            int offset = (int) this.minRadius;
            int x = getCenterX() + randomOffset(range, offset);
            int y = getCenterY() + randomOffset(range, offset);

            this.rippleLayout.addView(item);
            // Translation properties exist only from API 11, so older SDKs place the marker with
            // margins and keep the scale pivot at the marker's own centre.
            if (DeviceUtils2.getSdkVersion() < 11) {
                RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(-2, -2);

                params.setMargins(x, y, 0, 0);
                item.setLayoutParams(params);
                showItem(item, 0, 0);
            } else {
                ViewAlphaHelper.setTranslationX(item, x);
                ViewAlphaHelper.setTranslationY(item, y);
                showItem(item, x, y);
            }
        } else {
            this.handler.removeCallbacks(this.tickRunnable);
            Message msg = this.handler.obtainMessage(2);

            this.handler.sendMessageDelayed(msg, 1000L);
        }
    }

    /**
     * First step of the exit: the button container moves to a translation of -100 px over 100 ms,
     * and the end of that move starts showButtonAfterHide.
     */
    void hideButton() {
        final ViewPropertyAnimatorWrapper wrapper = ViewPropertyAnimatorWrapper.animate(this.radarContainer);

        wrapper.translationY(-100.0F).setDuration(100L).setListener(new PropertyAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(PropertyAnimator animation) {
            }

            @Override
            public void onAnimationCancel(PropertyAnimator animation) {
            }

            @Override
            public void onAnimationEnd(PropertyAnimator animation) {
                wrapper.setListener(null);
                VideoRadarView.this.showButtonAfterHide();
            }

            @Override
            public void onAnimationRepeat(PropertyAnimator animation) {
            }
        }).start();
    }

    /**
     * Second step: the container moves to a translation of half the screen height over 400 ms,
     * then the result page opens unless the inherited stopped flag is set.
     */
    void showButtonAfterHide() {
        final ViewPropertyAnimatorWrapper wrapper = ViewPropertyAnimatorWrapper.animate(this.radarContainer);

        wrapper.translationY((float) (this.screenHeight / 2)).setDuration(400L)
            .setListener(new PropertyAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(PropertyAnimator animation) {
                }

                @Override
                public void onAnimationCancel(PropertyAnimator animation) {
                }

                @Override
                public void onAnimationEnd(PropertyAnimator animation) {
                    wrapper.setListener(null);
                    if (!VideoRadarView.this.stopped) {
                        VideoRadarView.this.openResultPage();
                    }
                }

                @Override
                public void onAnimationRepeat(PropertyAnimator animation) {
                }
            }).start();
    }

    /**
     * The ripple layout is the page root; descText is added before the button, but its BELOW rule
     * on id 12168 places it under the button, and rule 14 centres it horizontally. The page title
     * is also pushed to the host here.
     */
    @Override
    public View createContentView() {
        this.rippleLayout = new RippleLayout(this.context8);
        this.rippleLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.descText = new ThemeTextView(this.context8);
        this.descText.setClickable(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);

        params.addRule(14);
        params.addRule(3, 12168);
        this.descText.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.video_radar_btn_des));
        this.descText.setTextColorId("theme_color_setting_push_text_normal");
        this.descText.setTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hk));
        this.radarContainer = createButton();
        this.rippleLayout.addView(this.descText, params);
        this.rippleLayout.addView(this.radarContainer);
        this.host.setTitle(this.title);
        return this.rippleLayout;
    }

    /**
     * Stops full-screen players, stores the result in the static RadarWindow.pendingData, and
     * calls onResume to cancel pending handler work and clear the requester callback before
     * opening the around-video URL and finishing the top activity.
     */
    void openResultPage() {
        if (VideoPlayerManager.getInstance().isInFullScreen()) {
            VideoPlayerManager.getInstance().destroyAllPlayers();
        }
        RadarWindow.pendingData = this.radarData;
        onResume();
        BrowserEngine.getInstance().openUrlWithType("qb://video/aroundvideo", (byte) 0, 33);
        FunctionWindowManager.getInstance().finishTopActivity();
    }

    /**
     * Root layout that paints ripples beneath its children. Two owned ripples take turns: when one
     * passes 70% of maxRadius the other restarts, so one is always growing. Extra ripples from
     * taps during a search have no owner; once any is seen the hand-off pauses until both owned
     * ripples and all extras have finished, and then the cycle restarts.
     */
    private class RippleLayout extends QBRelativeLayout {
        private VideoRadarView.Ripple leftRipple = null;
        private VideoRadarView.Ripple rightRipple = null;
        private boolean rippleBusy = false;
        private ArrayList<VideoRadarView.Ripple> activeRipples = new ArrayList();
        private ArrayList<VideoRadarView.Ripple> finishedRipples = new ArrayList();

        public RippleLayout(Context context) {
            super(context);
            this.leftRipple = new VideoRadarView.Ripple(this);
            this.rightRipple = new VideoRadarView.Ripple(this);
            startRipples();
        }

        /**
         * Restarts the cycle with only the left ripple growing; the right one is marked finished
         * and any extra ripples are dropped.
         */
        public void startRipples() {
            this.leftRipple.resetRipple();
            this.rightRipple.finishRipple();
            this.activeRipples.clear();
        }

        /**
         * Called by an owned ripple once it passes 70%: starts its partner, unless extra ripples
         * have set rippleBusy, in which case both owned ripples run out and dispatchDraw restarts
         * the cycle.
         */
        public void onRippleFinished(VideoRadarView.Ripple ripple) {
            if (!this.rippleBusy) {
                if (ripple == this.leftRipple) {
                    this.rightRipple.resetRipple();
                } else {
                    this.leftRipple.resetRipple();
                }
            }
        }

        public void stopRipples() {
            this.leftRipple.finishRipple();
            this.rightRipple.finishRipple();
            this.activeRipples.clear();
        }

        /**
         * The ripple gets no owner, so it never starts a partner; it is drawn each frame until it
         * passes maxRadius and is removed.
         */
        public void addRipple() {
            VideoRadarView.Ripple ripple = new VideoRadarView.Ripple(null);

            ripple.resetRipple();
            this.activeRipples.add(ripple);
        }

        /**
         * Ripples are drawn before super.dispatchDraw, so the button and markers sit on top.
         * Finished extras are gathered in a second list and removed after the loop, since removing
         * from activeRipples while iterating it would throw ConcurrentModificationException.
         */
        @Override
        public void dispatchDraw(Canvas canvas) {
            if (VideoRadarView.this.running) {
                int x = VideoRadarView.this.getCenterX();
                int y = VideoRadarView.this.getCenterY();
                Paint paint = new Paint();

                paint.setAntiAlias(true);
                int startColor = ResourceHelper.getColor(R.color.video_radar_color);
                int endColor = ResourceHelper.getColor(R.color.video_radar_ripple_color);

                this.leftRipple.drawRipple(canvas, paint, x, y, startColor, endColor);
                this.rightRipple.drawRipple(canvas, paint, x, y, startColor, endColor);

                for (VideoRadarView.Ripple ripple : this.activeRipples) {
                    ripple.drawRipple(canvas, paint, x, y, startColor, endColor);
                    if (ripple.finished) {
                        this.finishedRipples.add(ripple);
                    }
                }

                for (VideoRadarView.Ripple ripple : this.finishedRipples) {
                    this.activeRipples.remove(ripple);
                }
                this.finishedRipples.clear();
                if (this.activeRipples.size() > 0) {
                    this.rippleBusy = true;
                }
                // Once the pair and all extras are finished, startRipples() starts the cycle again with
                // the left ripple.
                if ((this.leftRipple.finished) && (this.rightRipple.finished) && (
                    this.activeRipples.size() == 0)) {
                    this.rippleBusy = false;
                    startRipples();
                }
            }
            // Invalidating on every frame keeps the ripples moving; it also runs while no search
            // is active, so the layout keeps redrawing.
            invalidate();
            super.dispatchDraw(canvas);
        }
    }

    /**
     * One expanding ring with a gradient fill. resetRipple starts it at minRadius; finishRipple
     * zeroes it and marks it finished so drawRipple skips it.
     */
    private class Ripple {
        public float radius = 0.0F;
        public float growth = 0.0F;
        public float startRadius = 0.0F;
        public float velocity = 0.0F;
        public float decay = 0.0F;
        public boolean notified = false;
        public VideoRadarView.RippleLayout owner = null;
        public boolean finished = false;

        public Ripple(VideoRadarView.RippleLayout owner) {
            this.owner = owner;
        }

        /**
         * With decay 1 the velocity stays 2 and the radius grows by 2 × 1.4 = 2.8 px per frame.
         * Example: growing from 100 past a maxRadius of 540 takes about 158 frames, and the 70%
         * mark of 378 px is passed on frame 100.
         */
        public void resetRipple() {
            this.radius = VideoRadarView.this.minRadius;
            this.growth = 1.4F;
            this.startRadius = 2.0F;
            this.velocity = this.startRadius;
            this.decay = 1.0F;
            this.notified = false;
            this.finished = false;
        }

        public void drawRipple(Canvas canvas, Paint paint, int x, int y, int startColor, int endColor) {
            if (!this.finished) {
                if (this.radius > VideoRadarView.this.maxRadius) {
                    this.finished = true;
                } else {
                    // The shared paint's alpha is saved here and restored after drawing. The alpha
                    // below comes from the radius before this frame's step; e.g. a radius of 320
                    // between 100 and 540 gives 255 - (int)(0.5 × 255) = 255 - 127 = 128.
                    int oldAlpha = paint.getAlpha();
                    // Fades out as the ripple grows from the minimum to the maximum radius.
                    int alpha = 255 -
                        (int) ((this.radius - VideoRadarView.this.minRadius) / (VideoRadarView.this.maxRadius - VideoRadarView.this.minRadius) * 255.0F);

                    // A radius that passes maxRadius in this step is still drawn this frame and is
                    // marked finished on the next call.
                    this.velocity *= this.decay;
                    this.radius += this.velocity * this.growth;
                    // Past 70% of the maximum radius the owner starts the partner ripple.
                    if ((this.owner != null) && (!this.notified) && (
                        this.radius > VideoRadarView.this.maxRadius * 7.0F / 10.0F)) {
                        this.notified = true;
                        this.owner.onRippleFinished(this);
                    }
                    // Each ripple is drawn twice: a 2 px ring in startColor, then a disc filled
                    // with a radial gradient from the centre colour to endColor, both at the same
                    // alpha. The shader is reset to null first because the same Paint is reused
                    // for every ripple in one dispatchDraw.
                    if (this.radius > 0.0F) {
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setStrokeWidth(2.0F);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setShader(null);
                        paint.setColor(startColor);
                        paint.setAlpha(alpha);
                        canvas.drawCircle(x, y, this.radius, paint);
                        paint.setShader(new RadialGradient(x, y, this.radius,
                            ResourceHelper.getColor(R.color.video_radar_ripple_center_color), endColor,
                            Shader.TileMode.CLAMP));
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setAlpha(alpha);
                        canvas.drawCircle(x, y, this.radius, paint);
                        paint.setAlpha(oldAlpha);
                    }
                }
            }
        }

        /**
         * Zeroing the velocity and marking the ripple finished makes drawRipple skip it and keeps
         * it from notifying its owner until resetRipple is called.
         */
        public void finishRipple() {
            this.radius = 0.0F;
            this.growth = 0.0F;
            this.startRadius = 0.0F;
            this.velocity = 0.0F;
            this.decay = 0.0F;
            this.notified = false;
            this.finished = true;
        }
    }

    /**
     * Marker image for one placed location; tick gives it its position by margins or by
     * translation.
     */
    private class RadarItemView extends QBImageView2 {
        public RadarItemView(Context context) {
            super(context);
            setImageDrawable(ResourceHelper.getDrawable(R.drawable.video_radar_location));

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-2, -2);

            setLayoutParams(param);
        }
    }

    /**
     * Press sequence, each step 200 ms and scaled about the button's centre (pivot type 1 is
     * RELATIVE_TO_SELF at 0.5): shrink to 0.8, then grow to 1.2, then settle to 1.0, each started
     * from the end of the previous one.
     */
    void playPressAnimation() {
        final ScaleAnimation scaleAnimation =
            new ScaleAnimation(1.0F, 0.8F, 1.0F, 0.8F, 1, 0.5F, 1, 0.5F);

        scaleAnimation.setDuration(200L);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scaleAnimation.setAnimationListener(null);
                VideoRadarView.this.playReleaseAnimation();
            }
        });
        this.radarButton.startAnimation(scaleAnimation);
    }

    void playReleaseAnimation() {
        final ScaleAnimation scaleAnimation =
            new ScaleAnimation(0.8F, 1.2F, 0.8F, 1.2F, 1, 0.5F, 1, 0.5F);

        scaleAnimation.setDuration(200L);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scaleAnimation.setAnimationListener(null);
                // A tap while not running starts a search; 4 is INVISIBLE, so descText is hidden
                // but keeps its space. With status 0 the result is already in and only the start
                // is scheduled; otherwise location is requested again and onRequestSuccess
                // schedules the start. A tap while running only adds an extra ripple.
                if (!VideoRadarView.this.running) {
                    VideoRadarView.this.running = true;
                    VideoRadarView.this.descText.setVisibility(4);
                    VideoRadarView.this.setButtonState(1);
                    if (VideoRadarView.this.status == 0) {
                        VideoRadarView.this.scheduleStart();
                    } else {
                        VideoRadarView.this.radarController.registerLocationListener();
                    }
                } else {
                    VideoRadarView.this.rippleLayout.addRipple();
                }
                VideoRadarView.this.playSettleAnimation();
            }
        });

        this.radarButton.startAnimation(scaleAnimation);
    }

    void playSettleAnimation() {
        final ScaleAnimation scaleAnimation =
            new ScaleAnimation(1.2F, 1.0F, 1.2F, 1.0F, 1, 0.5F, 1, 0.5F);

        scaleAnimation.setDuration(200L);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scaleAnimation.setAnimationListener(null);
                // Taps are accepted again only here, about 600 ms after the press began.
                VideoRadarView.this.radarButton.setClickable(true);
            }
        });

        this.radarButton.startAnimation(scaleAnimation);
    }

    /**
     * Ends the search and resets the ripples and the button to idle; status 3 and status 2 each
     * pick their own description string, and any other value picks a generic one. descText, hidden
     * at the tap, is shown again with the message.
     */
    void showError() {
        this.running = false;
        this.rippleLayout.startRipples();
        setButtonState(0);
        if (this.status == 3) {
            this.descText.setText(
                ResourceHelper.getStringById(com.android.browserirob.R.string.video_radar_btn_des_net_error));
        } else if (this.status == 2) {
            this.descText.setText(
                ResourceHelper.getStringById(com.android.browserirob.R.string.video_radar_btn_des_location_failed));
        } else {
            this.descText.setText(
                ResourceHelper.getStringById(com.android.browserirob.R.string.video_radar_btn_des_failed));
        }
        this.descText.setVisibility(0);
        this.descText.forceLayout();
        this.descText.invalidate();
    }

    /**
     * Message 3 arrives 1.5 s later, so the loading state and ripples show for at least that long
     * even when the result is already available.
     */
    void scheduleStart() {
        Message msg = this.handler.obtainMessage(3);

        this.handler.sendMessageDelayed(msg, 1500L);
    }

    /**
     * Receives the top bar clicks set up in prepare: id 0 goes back and cancels pending work; id 1
     * toggles privacy mode, swaps the subtitle, refreshes the top bar and shows a toast, and
     * reports a statistic only when privacy mode is turned on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 0:
                ((MttFunctionActivity) this.context8).backPressed();
                onResume();
                break;
            case 1:

                if (BrowserEngine.getInstance().getSettings().isPrivacyEnabled()) {
                    this.state.normalParams.subtitle =
                        ResourceHelper.getStringById(com.android.browserirob.R.string.video_radar_privacy);

                    BrowserEngine.getInstance().getSettings().setPrivacyEnabled(false);
                    ToastHelper.showBottomToast(
                        ResourceHelper.getStringById(com.android.browserirob.R.string.video_radar_privacy_exit_toast),
                        2000);
                    host.setTopBar(this.state.normalParams);
                } else {
                    this.state.normalParams.subtitle =
                        ResourceHelper.getStringById(com.android.browserirob.R.string.video_radar_privacy_exit);
                    BrowserEngine.getInstance().getSettings().setPrivacyEnabled(true);

                    ToastHelper.showBottomToast(
                        ResourceHelper.getStringById(com.android.browserirob.R.string.video_radar_privacy_enter_toast),
                        2000);

                    host.setTopBar(this.state.normalParams);

                    StatManager3.getInstance().reportBehaviorOnce("N387");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancels pending radar work: clears the requester callback and removes the tick runnable and
     * messages 1, 2, 3 and 5. Message 4 is not removed, so queued counter updates may still be
     * handled afterwards.
     */
    @Override
    public void onResume() {
        this.stopped2 = true;
        if (this.radarController != null) {
            this.radarController.clearCallback();
        }
        this.handler.removeCallbacks(this.tickRunnable);
        this.handler.removeMessages(1);
        this.handler.removeMessages(3);
        this.handler.removeMessages(2);
        this.handler.removeMessages(5);
    }
}
