/*
 * A floating voice-input dialog that shows one of three microphone views (idle, listening,
 * processing) over a themed background, and paints a pulsing circle and a volume-cropped
 * foreground image while the user speaks. The constructor resets the voice manager singleton,
 * makes this dialog its UI callback target and registers for rotation events, then builds the
 * views; dismiss reverses both registrations and stops recording. The manager drives the dialog
 * through setState and setVolume, and mLastState decides whether a state change cross-fades or
 * switches at once. The container's dispatchDraw reads the record manager's button state on each
 * frame and keeps requesting frames to animate. A rotation rebuilds the whole view tree, carrying
 * the microphone visibilities over.
 */
package com.tencent.mtt.external.yiya.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.external.yiya.manager.YiyaDataCache;
import com.tencent.mtt.external.yiya.manager.YiyaManager;
import com.tencent.mtt.external.yiya.manager.YiyaMicRecordManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class VoiceDialog extends BaseDialog implements View.OnClickListener, IUiInterface, Handler.Callback, RotateScreenManager2.OrientationListener  {
    // 声波图片
    public QBImageView2 mDefaultMicPhone = null;
    /**
     * Microphone view shown while listening, in states 1 and 2.
     */
    public QBImageView2 mInputtingMicPhone = null;
    /**
     * Loading view shown in state 3; its loading animation is started and stopped together with
     * its visibility.
     */
    public com.tencent.mtt.uifw2.base.ui.widget.LoadingView mProcessingMicPhone = null;
    /**
     * Microphone background image, added first so every other child draws over it.
     */
    public QBImageView2 mBg;
    /**
     * Container whose overridden dispatchDraw paints the listening animation between and over its
     * children.
     */
    public QBRelativeLayout mContainer;
    /**
     * Root view passed to setContentView; setVolume and the draw loop post delayed redraws through
     * it.
     */
    SkinLinearLayout mContentView;
    ThemeTextView mTipTxt;
    ThemeTextView mHintTxt;
    //说话动画，开始值
    public int mInputBgColor;
    /**
     * Only its width and height are used, to place the listening view and to size the circle's
     * starting radius.
     */
    public Bitmap mInputBitmap;
    /**
     * Drawn in state 2 with its top rows cropped away by mInputFgHeight.
     */
    public Bitmap mInputFgBitmap;
    public Bitmap mBgNormalBitmap;
    public Bitmap mDefaultNormalBitmap;
    public Drawable mProcessingDrawable;
    /**
     * Bounds the circle radius bounces between once it has first passed mInputBgRadiusMax.
     */
    public float mInputBgRadiusMin;
    public float mInputBgRadiusMax;
    public float mInputBgRadiusInputtingMax;
    /**
     * Multiplier applied to mInputBgRadiusStep on each frame; 1.1 makes the first growth
     * accelerate, and it becomes 1 after the first overshoot so later steps stay constant.
     */
    public float mInputBgRadiusIncreaseRate;
    public float mInputBgRadius;
    /**
     * Direction of the radius change: +1 grows, -1 shrinks.
     */
    public float mInputBgRadiusIncrease = 1.0f;
    public float mInputBgRadiusIncreaseRateDefault = 1.1f;
    /**
     * Pixels the radius moves per frame, before the direction sign is applied.
     */
    public float mInputBgRadiusStep;
    public float mInputBgRadiusStepDefault = 0.6f;
    /**
     * View ids that onClick recognises; each one routes to the same voice-button call.
     */
    public final static int DEFAULT_MICPHONE_ID = 101;
    public final static int WAIT_MICPHONE_ID = 102;

    public final static int INPUTTING_MICPHONE_ID = 103;
    public final static int PROCESSING_MICPHONE_ID = 104;
    /**
     * Duration in milliseconds of the cross-fades in setState.
     */
    public int mAnimationDuring = 250;
    public int mStartAnimationDuring = 350;
    /**
     * Last volume passed to setVolume; the foreground crop is only recomputed when this changes.
     */
    public int mVolume;
    public float mInputFgHeightMin;
    public float mInputFgHeightMax;
    /**
     * One eighth of the foreground height range, the crop change per volume level.
     */
    public float mInputFgHeightInputtingDis;
    public float mInputBgRadiusInputtingDis;
    /**
     * Pixels added to mInputFgHeight on each state-2 frame, so the visible part shrinks between
     * volume updates.
     */
    public float mInputFgHeightStep;
    public float mInputFgHeightIncrease = -1.0f;
    /**
     * Top row of mInputFgBitmap from which it is drawn; larger values show less of the image.
     */
    public int mInputFgHeight;
    /**
     * State last applied by setState; only 0, 1, 2 and 3 are ever stored.
     */
    public int mLastState = 0;

    /**
     * Content width; it must be set before initWindow, which adds the padding to it.
     */
    int width;
    /**
     * 背景图padding
     */
    Rect padding = new Rect();

    /**
     * Pixel sizes for portrait (_V) and landscape (_H), resolved once at construction; initUI
     * picks one set by the current orientation.
     */
    int height_V = ResourceHelper.getDimensionPixelOffset(VoiceResMgr
            .getInstance().getResId(
                    VoiceResMgr.key_yiya_voice_dialog_height));
    int height_H = ResourceHelper.getDimensionPixelOffset(VoiceResMgr
            .getInstance().getResId(
                    VoiceResMgr.key_yiya_voice_dialog_height_H));
    int cancelBtn_height_V = ResourceHelper.getDimensionPixelOffset(VoiceResMgr
            .getInstance().getResId(
                    VoiceResMgr.key_dialog_button_height));
    int cancelBtn_height_H = ResourceHelper.getDimensionPixelOffset(VoiceResMgr
            .getInstance().getResId(
                    VoiceResMgr.key_dialog_button_height_H));

    int tipTxt_topMargin_V = ResourceHelper.getDimensionPixelSize(VoiceResMgr
            .getInstance().getResId(
                    VoiceResMgr.key_yiya_voicedialog_tiptxt_top_margin));
    int tipTxt_topMargin_H = ResourceHelper.getDimensionPixelSize(VoiceResMgr
            .getInstance().getResId(
                    VoiceResMgr.key_yiya_voicedialog_tiptxt_top_margin_H));
    int hintTxt_topMargin_V = ResourceHelper.getDimensionPixelSize(VoiceResMgr
            .getInstance().getResId(
                    VoiceResMgr.key_yiya_voicedialog_hinttxt_top_margin));
    int hintTxt_topMargin_H = ResourceHelper.getDimensionPixelSize(VoiceResMgr
            .getInstance().getResId(
                    VoiceResMgr.key_yiya_voicedialog_hinttxt_top_margin_H));
    /**
     * Downward shift applied in landscape to the microphone views and to the circle's centre, so
     * both stay aligned.
     */
    int offset_H = ResourceHelper.getDimensionPixelSize(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_btn_offset));
    int offset_H_L_DPI = 0;

    /**
     * Main-looper handler with this dialog as callback; handleMessage returns false for every
     * message.
     */
    Handler handler;
    public VoiceDialog(Context context)
    {
        // The dialog theme comes from a resource id resolved through VoiceResMgr.
        super(context, VoiceResMgr.getInstance().getResId(VoiceResMgr.key_FloatDlgStyle));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        YiyaDataCache.getInstance().clearCache();
        handler = new Handler(Looper.getMainLooper(), this);
        YiyaManager yiyaMgr = YiyaManager.getInstance();
        // Any existing manager is shut down before createInstance, and the instance obtained after
        // that gets this dialog as its UI interface.
        if (yiyaMgr != null) {
            yiyaMgr.shutdown();
        }

        YiyaManager.createInstance();
        YiyaManager.getInstance().setUiInterface(this);

        // Registered here and removed in dismiss, so onOrientationChanged only fires while the
        // dialog is in use.
        RotateScreenManager2 rMgr = BrowserEngine.getInstance().getRotateScreenManager();
        if (rMgr != null) {
            rMgr.addListener(this);
        }
        // initUI runs again on every rotation, through onOrientationChanged.
        initUI();
    }

    /**
     * Stops drawing and recording on close: button state 0 makes dispatchDraw skip both
     * animations, and clearing the UI interface stops the manager from calling back into this
     * dialog. The manager itself stays alive; shutdown also ends it.
     */
    public void dismiss() {
        super.dismiss();

        RotateScreenManager2 rMgr = BrowserEngine.getInstance().getRotateScreenManager();
        if (rMgr != null) {
            rMgr.removeListener(this);
        }

        YiyaManager yiyaMgr = YiyaManager.getInstance();
        if (yiyaMgr != null) {
            YiyaMicRecordManager mMicRecordManager = yiyaMgr.getMicRecordManager();
            if (mMicRecordManager != null) {
                mMicRecordManager.setButtonState(0);
            }

            yiyaMgr.stopRecordingIndirect();
            yiyaMgr.setUiInterface(null);
        }
    }

    /**
     * Rebuilds the full view tree from scratch and replaces the previous content view; it runs at
     * construction and after each rotation.
     */
    protected void initUI()
    {
        boolean isHorizontal = BrowserEngine.getInstance().isLandscape();
        // Must run first: it fills padding, which getDlgHeight uses to clamp the height and
        // initWindow uses to size the window.
        Drawable bg = initBgDrawableAndPadding();
        width = getDlgWidth();
        int height = getDlgHeight();
        //init window
        initWindow(height);
        setCanceledOnTouchOutside(false);

        //init root
        mContentView = new SkinLinearLayout(getContext());
        setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Draw order is children, then the circle in states 1 and 2, then the children again so
        // the microphone sits above the circle, then the cropped foreground in state 2.
        mContainer = new QBRelativeLayout(getContext()){

            Rect mInputFgBitmapSrc = new Rect();
            Rect mInputFgBitmapDst = new Rect();

            @Override
            protected void dispatchDraw(Canvas canvas) {

                super.dispatchDraw(canvas);
                YiyaManager yiyaMgr = YiyaManager.getInstance();
                if (yiyaMgr != null) {
                    YiyaMicRecordManager micMgr = yiyaMgr.getMicRecordManager();
                    if (micMgr != null) {

                        // A new Paint on each frame; the saved and restored colour only affects
                        // this local paint.
                        Paint mPaint = new Paint();
                        switch (micMgr.mButtonState)
                        {
                            default:
                                break;
                            case 1:
                            case 2:
                                int color = mPaint.getColor();
                                mPaint.setAntiAlias(true);
                                mPaint.setColor(mInputBgColor);
                                boolean isHorizontal = BrowserEngine.getInstance().isLandscape();
                                // Centre is the container's middle, moved down by offset_H in
                                // landscape to match the microphone topMargins.
                                canvas.drawCircle(mContainer.getWidth()/2,mContainer.getHeight()/2 + (isHorizontal ? offset_H : 0), mInputBgRadius, mPaint);
                                mPaint.setColor(color);
                                // Radius trace with default step 0.6 and rate 1.1: steps 0.66,
                                // 0.726, 0.799 and so on grow the radius faster each frame until
                                // it passes the max; then the step resets to 0.6, the rate to 1
                                // and the direction to -1, and after that it moves 0.6 px per
                                // frame, turning up again below the min.
                                mInputBgRadiusStep *= mInputBgRadiusIncreaseRate;
                                mInputBgRadius += mInputBgRadiusIncrease * mInputBgRadiusStep;
                                if (mInputBgRadius > mInputBgRadiusMax) {
                                    mInputBgRadiusStep =  mInputBgRadiusStepDefault;
                                    mInputBgRadiusIncrease =  -1;
                                    mInputBgRadiusIncreaseRate = 1;
                                }
                                else if ( mInputBgRadius < mInputBgRadiusMin){
                                    mInputBgRadiusIncrease =  1;
                                }
                                // Requests the next frame, so the circle keeps animating for as
                                // long as the button state stays 1 or 2.
                                invalidate();
                                break;
                        }

                        super.dispatchDraw(canvas);
                        switch (micMgr.mButtonState)
                        {
                            default:
                                break;
                            case 2:
                                if (mInputFgBitmap != null) {
                                    // Source and destination have equal height and share their
                                    // bottom edge with the centred image. Example: a 100x100 image
                                    // in a 300x200 container with mInputFgHeight 40 gives source
                                    // (0,40,100,100) and destination (100,90,200,150).
                                    mInputFgBitmapSrc.set(0, mInputFgHeight, mInputFgBitmap.getWidth(), mInputFgBitmap.getHeight());
                                    mInputFgBitmapDst.set((mContainer.getWidth() - mInputFgBitmap.getWidth())/2,
                                            (mContainer.getHeight() - mInputFgBitmap.getHeight())/2 + mInputFgHeight,(mContainer.getWidth() + mInputFgBitmap.getWidth())/2,
                                            (mContainer.getHeight() + mInputFgBitmap.getHeight())/2);
                                    canvas.drawBitmap(mInputFgBitmap,  mInputFgBitmapSrc,  mInputFgBitmapDst,  mPaint);
                                }
                                // Drift between volume updates; setVolume and setState(2) set the
                                // value again.
                                mInputFgHeight += mInputFgHeightStep;
                                // Schedules another redraw about 10 ms later, keeping the state-2
                                // animation running.
                                mContentView.postInvalidateDelayed(10);
                                break;
                        }
                    }
                }
            }
        };
        mContainer.setBackgroundDrawable(bg);
        initTopView();
        // The container fills the window interior, because the window is sized as content plus the
        // background padding and these margins take that padding back out.
        LinearLayout.LayoutParams marginLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        marginLayoutParams.setMargins(padding.left, padding.top, padding.right, padding.bottom);
        mContainer.setLayoutParams(marginLayoutParams);
        mContentView.addView(mContainer);

        // Loaded only to measure sizes for the layout margins and the circle radius.
        mBgNormalBitmap = ResourceHelper.getBitmapById(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_theme_yiya_microphone_bank));
        mDefaultNormalBitmap = ResourceHelper.getBitmapById(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_theme_yiya_microphone_normal));
        mInputBitmap = ResourceHelper.getBitmapById(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_theme_yiya_microphone_input));
        mInputBgColor = ResourceHelper.getColor(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_btn_bg_color));

        mInputFgBitmap = ResourceHelper.getBitmapById(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_theme_yiya_microphone_input_fg));
        mInputBgRadiusStep = mInputBgRadiusStepDefault;
        mInputBgRadiusInputtingMax = ResourceHelper.getDimensionPixelSize(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_btn_bg_inputting_max));
        mInputBgRadiusMax = ResourceHelper.getDimensionPixelSize(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_btn_bg_max));
        mInputBgRadiusMin = ResourceHelper.getDimensionPixelSize(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_btn_bg_min));
        // One third of the range between the inputting max and min radius.
        mInputBgRadiusInputtingDis = (mInputBgRadiusInputtingMax - mInputBgRadiusMin)/3;
        mProcessingDrawable = ResourceHelper.getDrawable(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_theme_yiya_voice_processing));

        // Starts at the max crop, showing the smallest part of the foreground image.
        mInputFgHeight = ResourceHelper.getDimensionPixelSize(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_btn_fg_max));
        mInputFgHeightIncrease = -1;

        mInputFgHeightMax = ResourceHelper.getDimensionPixelSize(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_btn_fg_max));
        mInputFgHeightMin = ResourceHelper.getDimensionPixelSize(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_btn_fg_min));
        // Example: max 80 and min 16 give 8 px per volume level.
        mInputFgHeightInputtingDis = (mInputFgHeightMax - mInputFgHeightMin)/8;
        mInputFgHeightStep = ResourceHelper.getDimensionPixelSize(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_btn_fg_step));

        mBg = new QBImageView2(getContext());
        mBg.setBackgroundNormalIds("theme_yiya_microphone_bank", ViewBackgroundHelper.NONE);
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        bgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Top margin is half the spare height plus offset_H in landscape; for example height 300
        // and a 100 px image give 100 in portrait.
        bgParams.topMargin = (height - mBgNormalBitmap.getHeight()) / 2 + (isHorizontal ? offset_H : 0);
        mBg.setLayoutParams(bgParams);
        mContainer.addView(mBg);

        // On a rebuild the previous view's visibility is carried over; on the first build the
        // default microphone starts visible.
        int initVisible = View.VISIBLE;
        if (mDefaultMicPhone != null) {
            initVisible = mDefaultMicPhone.getVisibility();
        }

        mDefaultMicPhone = new QBImageView2(getContext());
        mDefaultMicPhone.setId(DEFAULT_MICPHONE_ID);
        RelativeLayout.LayoutParams defaultMicParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        defaultMicParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        defaultMicParams.topMargin = (height - mDefaultNormalBitmap.getHeight()) / 2 + (isHorizontal ? offset_H : 0);
        mDefaultMicPhone.setLayoutParams(defaultMicParams);
        mDefaultMicPhone.setBackgroundNormalIds("theme_yiya_microphone_normal", ViewBackgroundHelper.NONE);
        mDefaultMicPhone.setVisibility(initVisible);
        mContainer.addView(mDefaultMicPhone);

        initVisible = View.INVISIBLE;
        if (mProcessingMicPhone != null) {
            initVisible = mProcessingMicPhone.getVisibility();
        }
        mProcessingMicPhone = new com.tencent.mtt.uifw2.base.ui.widget.LoadingView(getContext(),com.tencent.mtt.uifw2.base.ui.widget.LoadingView.LoadingViewMode.ImageTopTextBottom,false);
        mProcessingMicPhone.setId(PROCESSING_MICPHONE_ID);
        RelativeLayout.LayoutParams processingMicParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        processingMicParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        processingMicParams.topMargin = (height - mProcessingDrawable.getIntrinsicHeight()) / 2 + (isHorizontal ? offset_H : 0);
        mProcessingMicPhone.setLayoutParams(processingMicParams);
        mProcessingMicPhone.setBackgroundNormalIds("theme_yiya_voice_processing", ViewBackgroundHelper.NONE);
        mProcessingMicPhone.setVisibility(initVisible);
        // The new loading view is not loading yet, so it is restarted if the old one was showing.
        if (initVisible == View.VISIBLE) {
            mProcessingMicPhone.startLoading();
        }
        mContainer.addView(mProcessingMicPhone);

        initVisible = View.INVISIBLE;
        if (mInputtingMicPhone != null) {
            initVisible = mInputtingMicPhone.getVisibility();
        }

        mInputtingMicPhone = new QBImageView2(getContext());
        mInputtingMicPhone.setId(INPUTTING_MICPHONE_ID);
        RelativeLayout.LayoutParams inputtingMicParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        inputtingMicParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        inputtingMicParams.topMargin = (height - mInputBitmap.getHeight()) / 2 + (isHorizontal ? offset_H : 0);
        mInputtingMicPhone.setLayoutParams(inputtingMicParams);
        mInputtingMicPhone.setBackgroundNormalIds("theme_yiya_microphone_input", ViewBackgroundHelper.NONE);
        mInputtingMicPhone.setVisibility(initVisible);
        mContainer.addView(mInputtingMicPhone);

        mTipTxt = new ThemeTextView(getContext());
        mTipTxt.setText(ResourceHelper.getString(VoiceResMgr
                .getInstance().getResId(VoiceResMgr.key_yiya_voice_speak_tip)));
        mTipTxt.setTextColor(ResourceHelper.getColor(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_theme_common_color_a1)));
        // Disabled, so the label takes no input.
        mTipTxt.setEnabled(false);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int tipTxtTopMargin = tipTxt_topMargin_V;
        if (isHorizontal) {
            tipTxtTopMargin = tipTxt_topMargin_H;
        }
        // Aligned to the container top, pushed down by the background padding plus an
        // orientation-specific margin.
        tipParams.setMargins(padding.left, padding.top + tipTxtTopMargin, padding.right, 0);
        mTipTxt.setTextSize(ResourceHelper.getDimensionPixelSize(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_common_fontsize_t4)));
        mTipTxt.setLayoutParams(tipParams);
        mContainer.addView(mTipTxt);

        // Hint text starts with one tip from VoiceResMgr; showTipView can replace it.
        String strTip = VoiceResMgr.getInstance().getOneTip();
        mHintTxt = new ThemeTextView(getContext());
        mHintTxt.setText(strTip);
        mHintTxt.setTextColor(ResourceHelper.getColor(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_theme_common_color_a1)));
        mHintTxt.setEnabled(false);
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        hintParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int hintTxtTopMargin = hintTxt_topMargin_V;
        isHorizontal = BrowserEngine.getInstance().isLandscape();
        if (isHorizontal) {
            hintTxtTopMargin = hintTxt_topMargin_H;
        }
        hintParams.setMargins(padding.left, padding.top + hintTxtTopMargin, padding.right, 0);
        mHintTxt.setTextSize(ResourceHelper.getDimensionPixelSize(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_common_fontsize_t2)));
        mHintTxt.setLayoutParams(hintParams);
        mContainer.addView(mHintTxt);

        // All three microphone views share onClick, which sorts them by id.
        mDefaultMicPhone.setOnClickListener(this);
        mInputtingMicPhone.setOnClickListener(this);
        mProcessingMicPhone.setOnClickListener(this);
    }

    /**
     * Empty hook that subclasses can override; it runs before the container is added to the
     * content view.
     */
    protected void initTopView() {

    }

    /**
     * Fills padding as a side effect, besides returning the background for the container.
     */
    protected Drawable initBgDrawableAndPadding() {
        Drawable bg = ResourceHelper.getDrawable(VoiceResMgr
                .getInstance().getResId(VoiceResMgr.key_common_dialog_background));
        bg.getPadding(padding);
        return bg;
    }

    protected int getDlgWidth() {
        return ResourceHelper.getDimensionPixelOffset(VoiceResMgr
                .getInstance().getResId(VoiceResMgr.key_yiya_voice_dialog_width));
    }

    /**
     * Clamps the orientation height so that height plus padding plus twice the status bar height
     * fits the screen. Example: screen 800, status bar 50, padding 20+20, height 760 gives 900 >
     * 800, so the height becomes 800 - 100 - 40 = 660.
     */
    protected int getDlgHeight() {
        int height;
        boolean isHorizontal = BrowserEngine.getInstance().isLandscape();
        int screenH = BrowserEngine.getInstance().getHeight();
        if (isHorizontal) {
            height = height_H;
        } else {
            height = height_V;
        }
        if ((height + padding.top + padding.bottom + BrowserEngine.getInstance().getStatusBarHeight() * 2) > screenH) {
            height = screenH - BrowserEngine.getInstance().getStatusBarHeight() * 2 - padding.top - padding.bottom;
        }
        return height;
    }

    protected void onBottomBtnClick() {
        shutdown();
    }

    /**
     * Closes the dialog through dismiss, which detaches the UI interface and stops recording, and
     * then shuts the manager down.
     */
    protected void shutdown() {
        dismiss();
        YiyaManager yiyaMgr = YiyaManager.getInstance();
        if (yiyaMgr != null) {
            yiyaMgr.shutdown();
        }
    }

    protected String getBottomBtnText() {
        return ResourceHelper.getString(VoiceResMgr
                .getInstance().getResId(VoiceResMgr.key_cancel));
    }

    /**
     * Window size is content plus padding on each side, centred, with the content behind it dimmed
     * to half.
     */
    protected void initWindow(int height) {
        Window window = getWindow();
        int animation = VoiceResMgr.getInstance().getResId(VoiceResMgr.key_alertdialogAnimation);
        window.setWindowAnimations(animation);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width + this.padding.left + this.padding.right;
        params.height = this.padding.top + height + this.padding.bottom ;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
    }

    /**
     * Returns -1 in every case.
     */
    public int getBid() {
        return -1;
    }

    /**
     * Shows the dialog, pauses music when the current page is a Yiya native page, then starts
     * recording as if the voice button were pressed (true) and tells the manager how the dialog
     * was opened.
     */
    public void show(int startType) {
        super.show();
        BrowserPage container = BrowserEngine.getInstance().getCurrWebView();
        if (container != null && container instanceof YiyaContainer)
        {
            YiyaContainer nativeContainer = (YiyaContainer)container;
            PageView nativePage = nativeContainer.getCurrentPage();
            if (nativePage != null && nativePage instanceof YiyaNativePage) {
                ((YiyaNativePage) nativePage).pauseMusic();
            }
        }
        YiyaManager yiyaMgr = YiyaManager.getInstance();
        if (yiyaMgr != null) {
            yiyaMgr.getMicRecordManager().onClickVoiceButton(true);
        }
        YiyaManager.getInstance().onYiyaShow(context,startType);
    }

    /**
     * Maps volume to the crop row: height = max - dis * (volume - 1). With max 80 and dis 8,
     * volume 1 gives 80 (least shown) and volume 9 gives 16; the int cast truncates fractions. A
     * redraw is posted even when the volume is unchanged.
     */
    @Override
    public void setVolume(int volume) {
        if (mVolume != volume) {
            mInputFgHeight = (int) (mInputFgHeightMax - mInputFgHeightInputtingDis *(volume - 1));
        }
        mVolume = volume;
        mContentView.postInvalidateDelayed(10);
    }

    /**
     * Calls from the manager always reset the circle animation in state 1.
     */
    @Override
    public void setState(int state) {
        setState(state, false);
    }

    /**
     * Applies a UI state: 0, 4 and 5 show the idle microphone, 1 and 2 the listening one, 3 the
     * processing view; other values leave the views unchanged apart from the cleared animations.
     * bFromAnimation true keeps the running circle animation in state 1.
     */
    public void setState(int state, final boolean bFromAnimation) {
        // Clears any view animation on the three microphone views before the new state sets their
        // visibility.
        if (mDefaultMicPhone != null) {
            mDefaultMicPhone.clearAnimation();
        }
        if (mProcessingMicPhone != null) {
            mProcessingMicPhone.clearAnimation();
        }
        if (mInputtingMicPhone != null) {
            mInputtingMicPhone.clearAnimation();
        }

        switch(state)
        {
            default:
                break;
            case 0:
            case 4:
            case 5:
                // After processing, the idle microphone grows from half size and fades in while
                // the processing view fades out; the end action then sets the final visibilities
                // and stops loading.
                if (mLastState == 3 || mLastState == 4){
                    if (mDefaultMicPhone != null) {
                        mDefaultMicPhone.setVisibility(View.VISIBLE);
                        ViewAlphaHelper.setAlpha(mDefaultMicPhone, 0);
                        ViewAlphaHelper.setScaleX(mDefaultMicPhone, 0.5f);
                        ViewAlphaHelper.setScaleY(mDefaultMicPhone, 0.5f);
                        ViewPropertyAnimatorWrapper.animate(mDefaultMicPhone).alpha(1).scaleX(1f).scaleY(1f).setDuration(mAnimationDuring).start();
                    }
                    if (mProcessingMicPhone != null) {
                        mProcessingMicPhone.setVisibility(View.VISIBLE);
                        ViewAlphaHelper.setAlpha(mProcessingMicPhone, 1);
                        ViewAlphaHelper.setScaleX(mProcessingMicPhone, 1f);
                        ViewAlphaHelper.setScaleY(mProcessingMicPhone, 1f);
                        ViewPropertyAnimatorWrapper.animate(mProcessingMicPhone).alpha(0).withEndAction(new Runnable() {

                            @Override
                            public void run() {
                                if (mDefaultMicPhone != null) {
                                    mDefaultMicPhone.setVisibility(View.VISIBLE);
                                }
                                if (mInputtingMicPhone != null) {
                                    mInputtingMicPhone.setVisibility(View.INVISIBLE);
                                }
                                if (mProcessingMicPhone != null) {
                                    mProcessingMicPhone.stopLoading();
                                    mProcessingMicPhone.setVisibility(View.INVISIBLE);
                                }
                            }
                        }).setDuration(mAnimationDuring).start();
                    }
                } else {
                    if (mDefaultMicPhone != null) {
                        mDefaultMicPhone.setVisibility(View.VISIBLE);
                        ViewAlphaHelper.setAlpha(mDefaultMicPhone, 1);
                        ViewAlphaHelper.setScaleX(mDefaultMicPhone, 1f);
                        ViewAlphaHelper.setScaleY(mDefaultMicPhone, 1f);
                    }
                    if (mInputtingMicPhone != null) {
                        mInputtingMicPhone.setVisibility(View.INVISIBLE);
                    }
                    if (mProcessingMicPhone != null) {
                        mProcessingMicPhone.stopLoading();
                        mProcessingMicPhone.setVisibility(View.INVISIBLE);
                    }
                }
                // States 0, 4 and 5 all record 0.
                mLastState = 0;
                break;
            case 1:
                if (mDefaultMicPhone != null) {
                    mDefaultMicPhone.setVisibility(View.INVISIBLE);
                }
                if (mInputtingMicPhone != null) {
                    mInputtingMicPhone.setVisibility(View.VISIBLE);
                    ViewAlphaHelper.setAlpha(mInputtingMicPhone, 1);
                    ViewAlphaHelper.setScaleX(mInputtingMicPhone, 1f);
                    ViewAlphaHelper.setScaleY(mInputtingMicPhone, 1f);
                }
                if (mProcessingMicPhone != null) {
                    mProcessingMicPhone.setVisibility(View.INVISIBLE);
                    mProcessingMicPhone.stopLoading();
                }
                if (!bFromAnimation) {
                    // Starting radius is 0.8 of half the listening image width, with integer
                    // halving: width 101 gives 50 * 0.8 = 40.
                    mInputBgRadius = mInputBitmap.getWidth()/2 * 0.8f;
                    mInputBgRadiusStep = mInputBgRadiusStepDefault;
                    mInputBgRadiusIncreaseRate = mInputBgRadiusIncreaseRateDefault;
                }
                mLastState = 1;
                break;
            case 2:
                if (mDefaultMicPhone != null) {
                    mDefaultMicPhone.setVisibility(View.INVISIBLE);
                }
                if (mInputtingMicPhone != null) {
                    ViewAlphaHelper.setAlpha(mInputtingMicPhone, 1);
                    ViewAlphaHelper.setScaleX(mInputtingMicPhone, 1f);
                    ViewAlphaHelper.setScaleY(mInputtingMicPhone, 1f);
                    mInputtingMicPhone.setVisibility(View.VISIBLE);
                }
                if (mProcessingMicPhone != null) {
                    mProcessingMicPhone.stopLoading();
                    mProcessingMicPhone.setVisibility(View.INVISIBLE);
                }
                // Each entry into state 2 restarts the foreground at the max crop.
                mInputFgHeight = ResourceHelper.getDimensionPixelSize(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_btn_fg_max));
                mInputFgHeightIncrease = -1;
                mLastState = 2;
                break;


            case 3:
                // Coming from state 2, the processing view fades in over the listening view as
                // that fades out; otherwise it appears at once.
                if (mLastState == 2){
                    if (mProcessingMicPhone != null) {
                        ViewAlphaHelper.setAlpha(mProcessingMicPhone, 0);
                        ViewAlphaHelper.setScaleX(mProcessingMicPhone, 1f);
                        ViewAlphaHelper.setScaleY(mProcessingMicPhone, 1f);
                        mProcessingMicPhone.setVisibility(View.VISIBLE);
                        mProcessingMicPhone.startLoading();
                        ViewPropertyAnimatorWrapper.animate(mProcessingMicPhone).setDuration(mAnimationDuring).alpha(1).withEndAction(new Runnable() {

                            @Override
                            public void run() {
                                if (mDefaultMicPhone != null ) {
                                    mDefaultMicPhone.setVisibility(View.INVISIBLE);
                                }
                                if (mInputtingMicPhone != null) {
                                    mInputtingMicPhone.setVisibility(View.INVISIBLE);
                                }
                                if (mProcessingMicPhone != null) {
                                    mProcessingMicPhone.setVisibility(View.VISIBLE);
                                }
                            }
                        }).start();
                    }
                    if (mInputtingMicPhone != null) {
                        ViewAlphaHelper.setAlpha(mInputtingMicPhone, 1);
                        ViewPropertyAnimatorWrapper.animate(mInputtingMicPhone).setDuration(mAnimationDuring).alpha(0).start();
                    }
                } else {
                    if (mDefaultMicPhone != null) {
                        mDefaultMicPhone.setVisibility(View.INVISIBLE);
                    }
                    if (mInputtingMicPhone != null) {
                        mInputtingMicPhone.setVisibility(View.INVISIBLE);
                    }
                    if (mProcessingMicPhone != null) {
                        ViewAlphaHelper.setAlpha(mProcessingMicPhone, 1);
                        ViewAlphaHelper.setScaleX(mProcessingMicPhone, 1f);
                        ViewAlphaHelper.setScaleY(mProcessingMicPhone, 1f);
                        mProcessingMicPhone.setVisibility(View.VISIBLE);
                        mProcessingMicPhone.startLoading();
                    }
                }
                mLastState = 3;
                break;

        }
        // Redraws the content so dispatchDraw picks up the new button state.
        mContentView.invalidate();
    }

    public boolean needAddYIYAMessage() {
        // Returns true in every case.
        return true;
    }

    /**
     * Null arguments leave their text as it is. The tip fades to half, changes text in the end
     * action and fades back to full; the hint changes at once and fades in from 0. requestLayout
     * lets the wrap-content labels resize to the new text.
     */
    public void showTipView(final String strTips, String strHint) {
        if (strTips != null) {
            ViewPropertyAnimatorWrapper.animate(mTipTxt).alpha(0.5f).setDuration(200)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mTipTxt.setText(strTips);
                            mContainer.requestLayout();
                            ViewPropertyAnimatorWrapper.animate(mTipTxt).alpha(1).setDuration(200).start();
                        }
                    })
                    .start();
        }
        if (strHint != null){
            mHintTxt.setText(strHint);
            mContainer.requestLayout();
            ViewAlphaHelper.setAlpha(mHintTxt, 0);
            ViewPropertyAnimatorWrapper.animate(mHintTxt).alpha(1).setDuration(200).start();
        }
    }
    @Override
    public void onResult(ArrayList<String> text) {

    }
    @Override
    public void onWinxinSdkMsg(int errorCode) {

    }

    /**
     * Does nothing when the tip is already empty; otherwise it fades out and then clears the text,
     * leaving alpha at 0 until showTipView fades it back in.
     */
    public void dismissTipView() {
        if (!TextUtils.isEmpty(mTipTxt.getText())) {
            ViewPropertyAnimatorWrapper.animate(mTipTxt).alpha(0).setDuration(200)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mTipTxt.setText("");
                        }
                    })
                    .start();
        }
    }

    /**
     * Same fade and clear as dismissTipView, for the hint text.
     */
    public void dismissHintView() {
        if (!TextUtils.isEmpty(mHintTxt.getText())) {
            ViewPropertyAnimatorWrapper.animate(mHintTxt).alpha(0).setDuration(200)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mHintTxt.setText("");
                        }
                    })
                    .start();
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Each microphone view id calls onClickVoiceButton(false), while show calls it with true.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id)
        {
            default:
                break;

            case DEFAULT_MICPHONE_ID:
            case WAIT_MICPHONE_ID:
            case INPUTTING_MICPHONE_ID:
            case PROCESSING_MICPHONE_ID:
                YiyaManager yiyaMgr = YiyaManager.getInstance();
                if (yiyaMgr != null) {
                    yiyaMgr.getMicRecordManager().onClickVoiceButton(false);
                }
                break;


        }
    }

    /**
     * Rebuilds the dialog for the new orientation; the listener registration made in the
     * constructor is not repeated.
     */
    @Override
    public void onOrientationChanged(Activity activity, int orientation) {
        LogUtils.d("VoiceDialog", "[onOrientationChanged] orientation:" + orientation);
        initUI();
    }

}
