/*
 * Shows the ad-blocking settings panel: two blocked-item counts with a clear button on top, and
 * two switches with a tip line underneath. The constructor calls isVertical, which records a
 * first-use clear time, reads both counts from a MetricsManager snapshot, then builds the count
 * section and the switch section in that order. Each switch listener writes its setting to
 * themeConfig. Turning the main switch on or off runs onShelfRefreshed or onRefreshStopped, which
 * animate the switch container's height and move the tip text. Clearing goes through a
 * confirmation dialog to clearBlockedAdCounts, which greys the counts and disables the button.
 */
package com.tencent.mtt.browser.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.GdiMeasure;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.metrics.MetricsManager;
import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.ui.animation.ValueAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

/**
 * themeConfig, headerLineHeight, createItemLayout, pulseView and the byte setOrientation are not
 * declared here, so they are inherited from SettingsPanelBase; the switch and click ids used below
 * (110, 111, 112) must stay in step with onClick.
 */
public class FlowSettingsView extends SettingsPanelBase
        implements View.OnClickListener {
    QBRelativeLayout contentLayout;//开关父布局
    SkinLinearLayout switchContainer;//开关布局
    private ThemeTextView tipText;//提示文案
    SettingItemView mainSwitch;//主开关
    SettingItemView subSwitch;//子开关
    /**
     * Holds the last clear time in milliseconds; it is loaded from or stored to themeConfig by
     * initFirstUseTime and clearBlockedAdCounts.
     */
    private long lastShownTime = 0;
    /**
     * Static, so one flag is shared by every caller of onCardClicked; it stops a second toast from
     * showing while it is true.
     */
    public static boolean toastShowing = false;
    /**
     * freeCount holds the snapshot's ad-filtered count and bonusCount its popup-blocked count;
     * isHorizontal refreshes both.
     */
    private long freeCount = 0;
    private long bonusCount = 0;
    private GdiMeasure gdiMeasure = new GdiMeasureImpl();
    /**
     * True while at least one count is above zero; it decides whether the clear button starts
     * coloured and clickable, and it is forced to false after a clear.
     */
    private boolean hasFlowQuota = true;
    private SkinLinearLayout topView1;
    private QBRelativeLayout topContainer;
    private ThemeTextView summaryTitle;
    private ThemeTextView secondTitle;
    private ThemeTextView secondSuffix;
    private ThemeTextView summarySuffix;
    private ThemeTextView caculateNum2;
    private ThemeTextView number;
    /**
     * These four ids and the next two exist only so the RelativeLayout rules in
     * buildSummarySection can place one text view next to or below another, so they must be
     * distinct within topContainer.
     */
    private int SUMMARY = 4096;
    private int TITLE_SUMMARY = 4097;
    private int SUMMARY_NUMBER = 4098;
    private int TITLE_CACULATE = 4099;
    private int CACULATE = 4100;
    private int CACULATE_2 = 4101;
    private final int highLightColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_super_flow_setting_block_saved);//屏蔽数字高亮颜色
    private String sumMaryTitle = ResourceHelper.getStringById(R.string.adi);
    private String secondTitleText = ResourceHelper.getStringById(R.string.adh);
    private final String BLOCK_NUMBER_TITLE = ResourceHelper.getStringById(R.string.adj);//屏蔽数字后缀
    private int normalColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_text);
    private final int textSize =  ResourceHelper.getDimensionPixelSize(R.dimen.ae0);
    private final int blockNumberSize = ResourceHelper.getDimensionPixelSize(R.dimen.ae1);
    private final int TITLE_MARGIN = ResourceHelper.getDimensionPixelSize(R.dimen.n6);
    private final int COUNT_MARGIN = ResourceHelper.getDimensionPixelSize(R.dimen.a88);
    private final int COUNT_MARGIN_LARGER = ResourceHelper.getDimensionPixelSize(R.dimen.a89);
    private final int COUNT_MARGIN_TOP = ResourceHelper.getDimensionPixelSize(R.dimen.a8c);

    private final int MAIN_TITLE_LEFT_MARGIN = ResourceHelper.getDimensionPixelSize(R.dimen.nb);
    private final int SUB_TITLE_LEFT_MARGIN = ResourceHelper.getDimensionPixelSize(R.dimen.nb);
    /**
     * Room for two switch rows of height nf plus one pixel; for example nf = 48 gives 97. The
     * collapsed state uses half of it (97 / 2 = 48 with integer division).
     */
    private final int TOP_SUB_SWITCH_CONTAINER_HEIGHT = ResourceHelper.getDimensionPixelSize(R.dimen.nf) * 2 + 1;
    private final int CLEAR_TEXT_COLOR = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_super_flow_clear_text);//置灰颜色
    private ThemeTextView clearButton;


    /**
     * isVertical must run first because it creates subSwitch. When the "button" argument is 111
     * (the sub-switch id), that switch is pulsed so the user's eye goes to it.
     */
    public FlowSettingsView(Context context, Bundle args) {
        super(context);
        isVertical();
        if (args != null) {
            int what = args.getInt("button");
            if (what == 111 && subSwitch != null) {
                super.pulseView(subSwitch);
            }
        }
    }

    /**
     * Builds a right-aligned text label with the block-button colour and the adz size. It is left
     * unclickable, so the caller must set clickability after attaching a listener.
     */
    private ThemeTextView buttonLabel(String text) {
        int size = ResourceHelper.getDimensionPixelOffset(R.dimen.adz);
        gdiMeasure.setFontSize(size);
        ThemeTextView button = new ThemeTextView(getContext());
        button.setText(text);
        button.setClickable(false);
        button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        button.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_flow_block_button));
        button.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.adz));
        return button;
    }

    /**
     * Builds a message from the aem string, the side number and the aen string, and shows it only
     * when an activity is current and no earlier toast is flagged as showing.
     */
    public static void onCardClicked(int side) {
        if (FunctionWindowManager.getInstance().getCurrentActivity() != null) {
            String msg = ResourceHelper.getStringById(R.string.aem) + side + ResourceHelper.getStringById(R.string.aen);
            final NotifyToast toast = new NotifyToast(msg, "", 3000);

            // new Handler() binds to the calling thread's Looper, so this method must be called on
            // a thread that has one, normally the UI thread.
            Handler mHandler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    toastShowing = false;
                }
            };
            // The reset is posted on every call, even when the toast is skipped. The 4000 ms delay
            // is longer than the toast's 3000, so the flag clears only after the toast has gone.
            mHandler.postDelayed(r, 4000);


            if (!toastShowing) {
                toast.show();
                toastShowing = true;
            }

        }
    }

    //开启所有屏蔽设置
    public static void refreshSettings() {
        // Writes both blocking preferences as on without touching any view, so an open panel keeps
        // its old switch states until it is rebuilt.
        AppSettings settings = BrowserEngine.getInstance().getPreferences();
        settings.setAutoRemoveAds(true);
        settings.setBlockAdvToaster(true);
    }


    //初始化界面
    private void isVertical() {
        // Order matters: the clear time is set up before the counts are read, and both count
        // fields and hasFlowQuota must be set before buildSummarySection reads them.
        super.setOrientation((byte) 1);
        initFirstUseTime();//获取上次清除时间
        hasFlowQuota = isHorizontal();
        buildSummarySection();
        buildSwitchSection();//2个switch
    }

    //读取屏蔽数量，有数据时返回true
    private boolean isHorizontal() {
        // Takes two separate snapshots, one per count. It returns true if either count is above
        // zero; for example 0 ads and 3 popups gives true.
        freeCount = MetricsManager.getInstance().fetchSnapshot().getAdFiltered();
        bonusCount = MetricsManager.getInstance().fetchSnapshot().getPopupBlocked();
        if (freeCount > 0 || bonusCount > 0)
            return true;
        else
            return false;
    }

    //屏蔽数量统计区域
    private void buildSummarySection() {
        // Layout, top to bottom: the popup count row (secondTitle, caculateNum2, secondSuffix),
        // then the ad count row (summaryTitle, number, summarySuffix) below it, with the clear
        // button anchored bottom-right.
        topView1 = createItemLayout(0);

        int label_top_height = ResourceHelper.getDimensionPixelOffset(R.dimen.n2);

        topContainer = new QBRelativeLayout(getContext());
        LinearLayout.LayoutParams top_ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        top_ll.setMargins(0, COUNT_MARGIN_TOP, 0, 0);
        topContainer.setLayoutParams(top_ll);

        secondTitle = new ThemeTextView(getContext());
        secondTitle.setText(secondTitleText + " ");
        secondTitle.setTextSize(textSize);
        secondTitle.setTextColor(normalColor);
        // TITLE_SUMMARY is the anchor the count to its right and the second row below both refer
        // to, so it is set before those views are added.
        secondTitle.setId(TITLE_SUMMARY);
        RelativeLayout.LayoutParams sd_rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sd_rl.topMargin = label_top_height;
        sd_rl.leftMargin = DensityUtils.DimenConstants.Dp20;
        topContainer.addView(secondTitle, sd_rl);

        caculateNum2 = new ThemeTextView(getContext());
        caculateNum2.setText("" + bonusCount);
        caculateNum2.setTextSize(blockNumberSize);
        caculateNum2.setTextColor(highLightColor);
        caculateNum2.setId(CACULATE_2);
        // A zero count is drawn in the greyed colour instead of the highlight colour, which
        // matches the look after a clear.
        if (bonusCount == 0)
            caculateNum2.setTextColor(CLEAR_TEXT_COLOR);
        RelativeLayout.LayoutParams secondTitle_rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RIGHT_OF plus ALIGN_BOTTOM puts the larger number on the same baseline edge as the
        // smaller title text to its left.
        secondTitle_rl.addRule(RelativeLayout.RIGHT_OF, TITLE_SUMMARY);
        secondTitle_rl.addRule(RelativeLayout.ALIGN_BOTTOM, TITLE_SUMMARY);
        topContainer.addView(caculateNum2, secondTitle_rl);

        secondSuffix = new ThemeTextView(getContext());
        secondSuffix.setText(" " + BLOCK_NUMBER_TITLE);
        secondSuffix.setTextSize(textSize);
        secondSuffix.setTextColor(normalColor);
        secondSuffix.setId(TITLE_CACULATE);
        RelativeLayout.LayoutParams sst_rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sst_rl.addRule(RelativeLayout.RIGHT_OF, CACULATE_2);
        sst_rl.addRule(RelativeLayout.ALIGN_BOTTOM, CACULATE_2);
        topContainer.addView(secondSuffix, sst_rl);


        summaryTitle = new ThemeTextView(getContext());
        summaryTitle.setText(sumMaryTitle + " ");
        summaryTitle.setTextSize(textSize);
        summaryTitle.setTextColor(normalColor);
        summaryTitle.setId(SUMMARY);
        RelativeLayout.LayoutParams sst_rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sst_rl2.topMargin = label_top_height + TITLE_MARGIN;
        sst_rl2.leftMargin = DensityUtils.DimenConstants.Dp20;
        // BELOW TITLE_SUMMARY stacks the ad row under the popup row. The top margin adds
        // TITLE_MARGIN to the spacing used by the first row.
        sst_rl2.addRule(RelativeLayout.BELOW, TITLE_SUMMARY);
        topContainer.addView(summaryTitle, sst_rl2);

        number = new ThemeTextView(getContext());
        number.setText("" + freeCount);
        number.setTextSize(blockNumberSize);
        number.setTextColor(highLightColor);
        number.setId(CACULATE);
        if (freeCount == 0)
            number.setTextColor(CLEAR_TEXT_COLOR);
        RelativeLayout.LayoutParams number_rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        number_rl.addRule(RelativeLayout.RIGHT_OF, SUMMARY);
        number_rl.addRule(RelativeLayout.ALIGN_BOTTOM, SUMMARY);
        topContainer.addView(number, number_rl);

        summarySuffix = new ThemeTextView(getContext());
        summarySuffix.setText(" " + BLOCK_NUMBER_TITLE);
        summarySuffix.setTextSize(textSize);
        summarySuffix.setTextColor(normalColor);
        summarySuffix.setId(SUMMARY_NUMBER);
        RelativeLayout.LayoutParams su_rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        su_rl.addRule(RelativeLayout.RIGHT_OF, CACULATE);
        su_rl.addRule(RelativeLayout.ALIGN_BOTTOM, CACULATE);
        topContainer.addView(summarySuffix, su_rl);


        int butt_height = ResourceHelper.getDimensionPixelOffset(R.dimen.a6i);
        clearButton = buttonLabel(ResourceHelper.getStringById(R.string.add));
        // With no counts the button starts greyed, just as it looks after clearBlockedAdCounts.
        if (!hasFlowQuota)
            clearButton.setTextColor(CLEAR_TEXT_COLOR);
        clearButton.setId(110);
        // setOnClickListener makes a View clickable, so setClickable(hasFlowQuota) has to come
        // after it. In the other order a panel with zero counts would still accept clicks.
        clearButton.setOnClickListener(this);
        clearButton.setClickable(hasFlowQuota);
        RelativeLayout.LayoutParams battun_rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        clearButton.setPadding(butt_height, butt_height, butt_height, butt_height);
        battun_rl.rightMargin=DensityUtils.DimenConstants.Dp20;
        battun_rl.addRule(RelativeLayout.BELOW, SUMMARY_NUMBER);
        battun_rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        battun_rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        topContainer.addView(clearButton, battun_rl);
        topView1.addView(topContainer);
        addView(topView1);
    }


    //构造switch
    private void buildSwitchSection() {

        contentLayout = new QBRelativeLayout(getContext());
        LinearLayout.LayoutParams cllp = new LinearLayout.LayoutParams(-1, -2);
        // Top margin headerLineHeight separates the switch block from the count section above it.
        cllp.setMargins(0, headerLineHeight, 0, 0);
        addView(contentLayout,cllp);

        switchContainer = createItemLayout(0);
        RelativeLayout.LayoutParams relativeLayoutP = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchContainer.setLayoutParams(relativeLayoutP);

        mainSwitch = new SettingItemView(getContext(), 100);
        mainSwitch.setTitle(ResourceHelper.getStringById(R.string.adl));
        // The switch listener writes the preference first, then runs the expand animation when the
        // switch is turned on or the collapse animation when it is turned off.
        mainSwitch.showLoading(true, new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean is_on) {
                themeConfig.setAutoRemoveAds(is_on);
                if (is_on)
                    onShelfRefreshed();
                else
                    onRefreshStopped();
            }
        });
        // The initial switch positions come from stored preferences, so the panel reflects earlier
        // choices when it opens.
        mainSwitch.setLoading(themeConfig.isAutoRemoveAds());
        mainSwitch.setId(112);
        mainSwitch.setOnClickListener(this);
        switchContainer.addView(mainSwitch);

        subSwitch = new SettingItemView(getContext(), 102);
        subSwitch.setTitle(ResourceHelper.getStringById(R.string.adm));
        subSwitch.showLoading(true, new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean is_on) {
                // Turning the sub-switch on also turns auto-remove on in themeConfig, because the
                // sub-switch only shows while the main one is on. Turning it off leaves the main
                // setting as it is.
                themeConfig.setBlockAdvToaster(is_on);
                if (is_on)
                    themeConfig.setAutoRemoveAds(is_on);
            }
        });
        subSwitch.setLoading(themeConfig.isBlockAdvToaster());
        subSwitch.setId(111);
        subSwitch.setOnClickListener(this);
        switchContainer.addView(subSwitch);
        contentLayout.addView(switchContainer);


        tipText = new ThemeTextView(getContext());
        tipText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_flow_block_text));
        tipText.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.adz));
        tipText.setText(ResourceHelper.getStringById(R.string.adk));
        tipText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tipLp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The tip sits below the full two-row height. When collapsed it is moved with translationY
        // instead of a margin change, so the animations only need to set or clear that offset.
        tipLp.topMargin = TOP_SUB_SWITCH_CONTAINER_HEIGHT + headerLineHeight;
        int margin = ResourceHelper.getDimensionPixelOffset(R.dimen.mw);
        tipLp.topMargin += margin;
        tipText.setLayoutParams(tipLp);
        contentLayout.addView(tipText);


        //主开关关闭时隐藏子开关，提示文案上移
        if (!themeConfig.isAutoRemoveAds()) {
            // Same end state as onRefreshStopped, applied without animation: sub-switch gone,
            // container at half height and tip shifted up by nf.
            subSwitch.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) switchContainer.getLayoutParams();
            layoutParams.height = TOP_SUB_SWITCH_CONTAINER_HEIGHT / 2;
            switchContainer.setLayoutParams(layoutParams);
            ViewAlphaHelper.setTranslationY(tipText, -ResourceHelper.getDimensionPixelSize(R.dimen.nf));

        }
    }


    //获得初始化清除时间 时间戳
    private void initFirstUseTime() {
        // A stored value of 0 means no clear time was ever saved. In that case the other metrics
        // are asked to be deleted and the current time is saved as the starting point.
        lastShownTime = themeConfig.getSuperFlowLastClearTime();
        if (lastShownTime == 0) {
            MetricsManager.getInstance().requestDeleteOthers();
            lastShownTime = System.currentTimeMillis();
            themeConfig.setSuperFlowLastClearTime(lastShownTime);
        }
    }


    //显示子开关 切换动画效果
    void onShelfRefreshed() {
        // The switch is made visible at alpha 0 so that the per-frame update can fade it in while
        // the container grows.
        subSwitch.setVisibility(View.VISIBLE);
        ViewAlphaHelper.setAlpha(subSwitch, 0.0F);
        bringChildToFront(mainSwitch);
        // The start height is the full height minus one row (97 − 48 = 49 with nf = 48), and the
        // end height is the full 97.
        final int ccH = TOP_SUB_SWITCH_CONTAINER_HEIGHT - ResourceHelper.getDimensionPixelSize(R.dimen.nf);
        final int container_hide_height = TOP_SUB_SWITCH_CONTAINER_HEIGHT;
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{ccH, container_hide_height});
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                // Alpha is 1 − (end − h) / (end − start). With the numbers above, h = 49 gives 0,
                // h = 73 gives 0.5 and h = 97 gives 1.
                int height = ((Integer) anim.getAnimatedValue());
                //子开关透明度从0到1显示
                ViewAlphaHelper.setAlpha(subSwitch,(1-(float)(container_hide_height-height)/(float)(container_hide_height-ccH)));
                // The mode value is MeasureSpec.EXACTLY. Measuring and laying out the container
                // directly each frame resizes it at once, without waiting for a full layout pass.
                switchContainer.measure(View.MeasureSpec.makeMeasureSpec(switchContainer.getWidth(), 1073741824),
                        View.MeasureSpec.makeMeasureSpec(height, 1073741824));
                switchContainer.layout(switchContainer.getLeft(), switchContainer.getTop(), switchContainer.getRight(),
                        height + switchContainer.getTop());
                switchContainer.invalidate();
            }
        });
        animator.addListener(new  PropertyAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(PropertyAnimator anim) {
            }

            @Override
            public void onAnimationCancel(PropertyAnimator anim) {
            }

            @Override
            public void onAnimationEnd(PropertyAnimator anim) {
                // Clears the finished TranslateAnimation, drops the −nf offset and returns the
                // container to WRAP_CONTENT, so the tip stays where the animation left it.
                tipText.setAnimation(null);
                ViewAlphaHelper.setTranslationY(tipText, 0.0F);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) switchContainer.getLayoutParams();
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                switchContainer.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(PropertyAnimator anim) {
            }
        });
        animator.setDuration(100L);
        animator.start();


        // Moves the tip down by nf over the same 100 ms as the height animator. Starting from its
        // −nf offset, it ends at offset 0, which onAnimationEnd then makes permanent.
        TranslateAnimation tis = new TranslateAnimation(0, 0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.nf));
        tis.setDuration(100L);
        tipText.startAnimation(tis);
    }


    //隐藏子开关 切换动画效果
    void onRefreshStopped() {
        bringChildToFront(mainSwitch);

        // Shrinks the container from the full height to one row less, for example 97 to 49 with nf
        // = 48. The sub-switch stays visible until the end.
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{TOP_SUB_SWITCH_CONTAINER_HEIGHT, TOP_SUB_SWITCH_CONTAINER_HEIGHT - ResourceHelper.getDimensionPixelSize(R.dimen.nf)});
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                int height = ((Integer) anim.getAnimatedValue()).intValue();
                switchContainer.measure(View.MeasureSpec.makeMeasureSpec(switchContainer.getWidth(), 1073741824),
                        View.MeasureSpec.makeMeasureSpec(height, 1073741824));
                switchContainer.layout(switchContainer.getLeft(), switchContainer.getTop(), switchContainer.getRight(),
                        height + switchContainer.getTop());
                switchContainer.invalidate();
            }
        });
        animator.addListener(new PropertyAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(PropertyAnimator anim) {
            }

            @Override
            public void onAnimationCancel(PropertyAnimator anim) {
            }

            @Override
            public void onAnimationEnd(PropertyAnimator anim) {
                tipText.setAnimation(null);
                // Repeats the collapsed state that buildSwitchSection sets when the main switch is
                // off: sub-switch gone, tip offset −nf and height set to half.
                subSwitch.setVisibility(View.GONE);
                ViewAlphaHelper.setTranslationY(tipText, -ResourceHelper.getDimensionPixelSize(R.dimen.nf));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) switchContainer.getLayoutParams();
                layoutParams.height = TOP_SUB_SWITCH_CONTAINER_HEIGHT / 2;
                switchContainer.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(PropertyAnimator anim) {
            }
        });
        animator.setDuration(100L);
        animator.start();


        // Moves the tip up by nf while the container shrinks. The matching translationY set at the
        // end holds that position once the animation is cleared.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -ResourceHelper.getDimensionPixelSize(R.dimen.nf));
        animation.setDuration(100L);
        tipText.startAnimation(animation);
    }


    //清除屏蔽数据
    @SuppressLint("SimpleDateFormat")
    void clearBlockedAdCounts() {
        // Set to false directly rather than from isHorizontal's result, so the button stays
        // disabled whatever counts are read back.
        hasFlowQuota = false;
        MetricsManager.getInstance().requestDeleteAds();
        // The return value is ignored. Only the refreshed freeCount and bonusCount are used, to
        // redraw the two numbers.
        isHorizontal();
        caculateNum2.setText("" + bonusCount);
        caculateNum2.setTextColor(CLEAR_TEXT_COLOR);
        number.setText("" + freeCount);
        number.setTextColor(CLEAR_TEXT_COLOR);
        clearButton.setTextColor(CLEAR_TEXT_COLOR);
        // After a clear the button is disabled for as long as this view exists, and the new clear
        // time is saved to themeConfig.
        clearButton.setClickable(false);
        lastShownTime = System.currentTimeMillis();
        themeConfig.setSuperFlowLastClearTime(lastShownTime);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 110:
                // The clear happens only after confirmation. Button 1 (the red clear label)
                // reports id 100 to the listener and button 2 reports 101.
                DialogBuilder dialogBuilder = new DialogBuilder();
                dialogBuilder.setTitle((String) null);
                dialogBuilder.setButton1(R.string.add, CommonDialog.ButtonType.RED);
                dialogBuilder.setButton2(R.string.be);
                dialogBuilder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only id 100 starts a clear. Id 101 and any other id do nothing.
                        if (view.getId() != 101) {
                            if (view.getId() == 100)
                                clearBlockedAdCounts();
                        }
                    }
                });

                dialogBuilder.setMessage(R.string.aep);
                dialogBuilder.build().show();
                break;
            // Clicking the sub-switch or main-switch row toggles its switch, which in turn runs
            // that switch's change listener.
            case 111:
                subSwitch.toggle();
                break;
            case 112:
                mainSwitch.toggle();
                break;
            default:
                break;
        }
    }

}
