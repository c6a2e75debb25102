/*
 * Lays out a horizontal bar with three wave images on each side of a centered slot that holds a
 * supplied view and a ring, and animates the images' alpha to make the waves pulse. The left row
 * holds the outer, middle and inner images and the right row their mirrors. A FrameAnimator
 * listener sets one alpha per mirrored pair on every frame. startPulse shows the rows, hides the
 * ring and starts the animator; when the animator ends, the rows are hidden and the ring is shown.
 * switchSkin dims every image in night mode.
 */
package com.tencent.mtt.browser.share.chirp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.FrameAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.util.ArrayList;

public class WaveView extends SkinLinearLayout {
    /**
     * wave0 to wave2 form the left row, outermost first, and wave3 to wave5 the right row,
     * innermost first, so wave0 and wave5 are the outer pair and wave2 and wave3 the inner pair.
     */
    QBImageView2 wave3;
    QBImageView2 wave4;
    QBImageView2 wave5;
    SkinLinearLayout rightRow;
    SkinLinearLayout leftRow;
    QBImageView2 pulseRing;
    FrameAnimator pulseAnimator;
    QBImageView2 wave0;
    QBImageView2 wave1;
    QBImageView2 wave2;
    /**
     * True moves brightness from the ring outward; false moves it from the outside toward the
     * ring.
     */
    boolean expanding = false;

    // Types 3 to 5 are the mirrored counterparts of types 2 to 0.
    public QBImageView2 createWaveView(int type) {
        QBImageView2 view = new QBImageView2(getContext());
        Bitmap bitmap = null;
        switch (type) {
            case 0:
                bitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_chirp_wave_3);
                break;
            case 1:
                bitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_chirp_wave_2);
                break;
            case 2:
                bitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_chirp_wave_1);
                break;
            case 3:
                bitmap = ColorUtils.flipBitmap(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_chirp_wave_1), true);
                break;
            case 4:
                bitmap = ColorUtils.flipBitmap(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_chirp_wave_2), true);
                break;
            case 5:
                bitmap = ColorUtils.flipBitmap(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_chirp_wave_3), true);
                break;
        }
        // Only types 0 to 5 get a bitmap and layout params sized to it, and the constructor reads
        // those params back, so it passes only these types.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            view.setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        }
        return view;
    }

    public WaveView(Context context, View flyView) {
        super(context);
        // One spacing value serves as the left margin of wave1 and wave2 and the right margin of
        // wave3 and wave4. That spaces the images within each row and leaves no gap at the outer
        // ends or beside the ring.
        int leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.r3);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        setLayoutParams(params);
        setGravity(17);
        setOrientation(0);
        SkinLinearLayout barLayout = new SkinLinearLayout(getContext());
        // This single vertically centered (gravity 16) params object is shared by the bar, both
        // row containers and both rows.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = 16;
        barLayout.setLayoutParams(lp);
        addView(barLayout);
        this.wave0 = createWaveView(0);
        LinearLayout.LayoutParams lp_wave0 = (LinearLayout.LayoutParams) this.wave0.getLayoutParams();
        this.wave0.setLayoutParams(lp_wave0);
        this.wave1 = createWaveView(1);
        LinearLayout.LayoutParams lp_wave1 = (LinearLayout.LayoutParams) this.wave1.getLayoutParams();
        lp_wave1.leftMargin = leftMargin;
        this.wave1.setLayoutParams(lp_wave1);
        this.wave2 = createWaveView(2);
        LinearLayout.LayoutParams lp_wave2 = (LinearLayout.LayoutParams) this.wave2.getLayoutParams();
        lp_wave2.leftMargin = leftMargin;
        this.wave2.setLayoutParams(lp_wave2);
        this.wave3 = createWaveView(3);
        LinearLayout.LayoutParams lp_wave3 = (LinearLayout.LayoutParams) this.wave3.getLayoutParams();
        lp_wave3.rightMargin = leftMargin;
        this.wave3.setLayoutParams(lp_wave3);
        this.wave4 = createWaveView(4);
        LinearLayout.LayoutParams lp_wave4 = (LinearLayout.LayoutParams) this.wave4.getLayoutParams();
        lp_wave4.rightMargin = leftMargin;
        this.wave4.setLayoutParams(lp_wave4);
        this.wave5 = createWaveView(5);
        LinearLayout.LayoutParams lp_wave5 = (LinearLayout.LayoutParams) this.wave5.getLayoutParams();
        this.wave5.setLayoutParams(lp_wave5);
        SkinLinearLayout leftLayout = new SkinLinearLayout(getContext());
        leftLayout.setLayoutParams(lp);
        this.leftRow = new SkinLinearLayout(getContext());
        this.leftRow.setLayoutParams(lp);
        this.leftRow.setOrientation(0);
        this.leftRow.addView(this.wave0);
        this.leftRow.addView(this.wave1);
        this.leftRow.addView(this.wave2);
        leftLayout.addView(this.leftRow);
        SkinLinearLayout rightLayout = new SkinLinearLayout(getContext());
        rightLayout.setLayoutParams(lp);
        this.rightRow = new SkinLinearLayout(getContext());
        this.rightRow.setLayoutParams(lp);
        this.rightRow.setOrientation(0);
        this.rightRow.addView(this.wave3);
        this.rightRow.addView(this.wave4);
        this.rightRow.addView(this.wave5);
        rightLayout.addView(this.rightRow);
        // The ring is a square of this diameter, centered over flyView in the same frame.
        int diameter = ResourceHelper.getDimensionPixelOffset(R.dimen.r6);
        GradientDrawable ringDrawable = (GradientDrawable) ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.share_chirp_stop_ring);
        this.pulseRing = new QBImageView2(getContext());
        FrameLayout.LayoutParams fl_ringParams = new FrameLayout.LayoutParams(diameter, diameter);
        fl_ringParams.gravity = 17;
        this.pulseRing.setLayoutParams(fl_ringParams);
        this.pulseRing.setBackgroundDrawable(ringDrawable);
        // Non-clickable, so the ring on top does not take taps from flyView beneath it.
        this.pulseRing.setClickable(false);
        this.pulseRing.setVisibility(4);
        QBFrameLayout ringContainer = new QBFrameLayout(getContext());
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-2, -2);
        ringContainer.setLayoutParams(containerParams);
        ringContainer.addView(flyView);
        ringContainer.addView(this.pulseRing);
        // Left row, ring slot and right row are added in that order, placing the ring between the
        // mirrored waves.
        barLayout.addView(leftLayout);
        barLayout.addView(ringContainer);
        barLayout.addView(rightLayout);
        this.pulseAnimator = new FrameAnimator();
        // Alpha drops by 5 per frame, so a pair fading from 100 to 0 takes 20 frames.
        this.pulseAnimator.setFrameInterval(25);
        this.pulseAnimator.setListener(new FrameAnimator.Listener() { // from class: com.tencent.mtt.browser.share.chirp.WaveView.1
            // Alpha for the outer, middle and inner pairs; the pulse begins with only the outer
            // pair lit, at 100.
            int step = 5;
            int alphaOuter = 100;
            int alphaMiddle = 0;
            int alphaInner = 0;

            @Override // com.tencent.mtt.uifw2.base.ui.animation.FrameAnimator.Listener
            public void onFrame(ArrayList<View> views) {
                WaveView.this.wave0.setImageAlpha(this.alphaOuter);
                WaveView.this.wave1.setImageAlpha(this.alphaMiddle);
                WaveView.this.wave2.setImageAlpha(this.alphaInner);
                WaveView.this.wave3.setImageAlpha(this.alphaInner);
                WaveView.this.wave4.setImageAlpha(this.alphaMiddle);
                WaveView.this.wave5.setImageAlpha(this.alphaOuter);
                // Expanding hand-off: outer at or below 10 relights inner at 100, inner at or
                // below 70 sets middle to 70, and middle at or below 40 sets outer to 40. These
                // checks repeat every frame while the fading pair stays under its threshold, so
                // the relit pair holds that value until the fading pair reaches 0. From the start,
                // outer needs 18 steps to reach 10.
                if (WaveView.this.expanding) {
                    if (this.alphaOuter > 0) {
                        this.alphaOuter -= this.step;
                        if (this.alphaOuter <= 10) {
                            this.alphaInner = 100;
                        }
                    }
                    if (this.alphaMiddle > 0) {
                        this.alphaMiddle -= this.step;
                        if (this.alphaMiddle <= 40) {
                            this.alphaOuter = 40;
                        }
                    }
                    if (this.alphaInner > 0) {
                        this.alphaInner -= this.step;
                        if (this.alphaInner <= 70) {
                            this.alphaMiddle = 70;
                        }
                    }
                    return;
                }
                // Contracting hand-off in the reverse order: outer at or below 70 sets middle to
                // 70, middle at or below 40 sets inner to 40, and inner at or below 10 relights
                // outer at 100, so brightness moves toward the ring and the cycle restarts from
                // outside.
                if (this.alphaOuter > 0) {
                    this.alphaOuter -= this.step;
                    if (this.alphaOuter <= 70) {
                        this.alphaMiddle = 70;
                    }
                }
                if (this.alphaMiddle > 0) {
                    this.alphaMiddle -= this.step;
                    if (this.alphaMiddle <= 40) {
                        this.alphaInner = 40;
                    }
                }
                if (this.alphaInner > 0) {
                    this.alphaInner -= this.step;
                    if (this.alphaInner <= 10) {
                        this.alphaOuter = 100;
                    }
                }
            }

            @Override // com.tencent.mtt.uifw2.base.ui.animation.FrameAnimator.Listener
            public void onAnimationEnd() {
                // When the animator ends, the wave rows are hidden and the ring is shown; startPulse()
                // reverses this.
                WaveView.this.pulseRing.setVisibility(0);
                WaveView.this.leftRow.setVisibility(4);
                WaveView.this.rightRow.setVisibility(4);
            }
        });
        // Runs last because switchSkin sets alpha on all six wave images, which must already
        // exist.
        switchSkin();
    }

    public void startPulse() {
        // The listener keeps its alpha fields between runs, so a restart continues from the last
        // values rather than from the initial ones.
        this.pulseAnimator.start();
        this.pulseRing.setVisibility(4);
        this.leftRow.setVisibility(0);
        this.rightRow.setVisibility(0);
    }

    public void setExpanding(boolean expanding) {
        this.expanding = expanding;
    }

    public void stopPulse() {
        // Only the animator is stopped here; the row and ring visibility is left to
        // onAnimationEnd.
        this.pulseAnimator.stop();
    }

    @Override
    public void switchSkin() {
        // Night mode gives every wave image one alpha read from a theme color resource; day mode
        // restores the full 255.
        if (BrowserEngine.getInstance().getLoader().isNightMode()) {
            int alpha128 = ResourceHelper.getAlpha(com.tencent.mtt.R.color.theme_common_128_alpha);
            this.wave0.setAlpha(alpha128);
            this.wave1.setAlpha(alpha128);
            this.wave2.setAlpha(alpha128);
            this.wave3.setAlpha(alpha128);
            this.wave4.setAlpha(alpha128);
            this.wave5.setAlpha(alpha128);
            return;
        }
        this.wave0.setAlpha(255);
        this.wave1.setAlpha(255);
        this.wave2.setAlpha(255);
        this.wave3.setAlpha(255);
        this.wave4.setAlpha(255);
        this.wave5.setAlpha(255);
    }
}
