/*
 * Builds a settings panel that shows how much data traffic was used and saved since a recorded
 * start time, with switches for related saving settings below it. The constructor calls refresh,
 * which reads the start time, has computeFlowData pull totals from MetricsManager into shared
 * fields (scaled values, display strings, savedPercent, canShare), then builds the header and the
 * settings group, and finally posts the message that counts the percentage up. The build methods
 * read those shared fields, so computeFlowData must run first. The push switch expands or
 * collapses the settings group with a 300 ms animation between collapsedHeight and expandedHeight.
 * The clear button resets the statistics after a confirming dialog, and the share button hands a
 * ShareInfo with a generated thumbnail to BrowserEngine.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.GdiMeasure;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.x5.metrics.MetricsManager;
import com.tencent.mtt.uifw2.base.res.DensityUtils.DimenConstants;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.ValueAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Panel view that also serves as the click listener for every item and button it creates; onClick
 * tells them apart by view id.
 */
public class FlowSavingSettingPage extends SettingsPanelBase implements View.OnClickListener
{
    private final String appDetailUrl = "qb://market/softdetail?pkgname=com.tencent.qqpimsecure";

    /**
     * Colors and sizes are resolved once, when the page object is created, and the fields keep
     * those values afterwards.
     */
    private int titleTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_flow_title_text);
    private final int titleTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.adz);

    private final int clearTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_super_flow_clear_text);
    private final int percentTextSize = ResourceHelper.getDimensionPixelOffset(R.dimen.ae1);
    private final int savedTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_super_flow_setting_block_saved);
    private final int itemTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_text);
    private final int itemExplainTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.ady);
    private final int itemExplainTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_explain_text);

    private final int bottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.n8);
    private final int smallMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.n2);
    private final int cardPaddingSmall = ResourceHelper.getDimensionPixelSize(R.dimen.n6);
    private final int cardPaddingLarge = ResourceHelper.getDimensionPixelSize(R.dimen.n6);
    private final int barTopMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a8a);
    private final int barHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a8_);
    private final int sectionSpacing = ResourceHelper.getDimensionPixelOffset(R.dimen.a8d);
    private final int detailTopMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.a8f);
    private final int buttonSpacing = ResourceHelper.getDimensionPixelOffset(R.dimen.a8e);

    /**
     * reducedFlow and usedFlow start as byte totals, but computeFlowData divides them in place for
     * display, so afterwards they hold the scaled figure (for example 4.77 rather than 5000000).
     * flowPercent is the saving ratio as a fraction, such as 0.456.
     */
    private float flowPercent = 0.0f;
    private float reducedFlow = 0.0f;
    private float usedFlow = 0.0f;
    /**
     * Rounded whole-number saving percentage. It is the target of the count-up animation, and it
     * picks the share variant at the 20 mark.
     */
    int savedPercent = 0;
    /**
     * Byte totals captured before scaling, including each side's share of the unattributed flow,
     * truncated to long. The share URL carries them as query values.
     */
    private long reducedFlowBytes = 0L;
    private long usedFlowBytes = 0L;
    private String reducedFlowText = "";
    private String usedFlowText = "";
    private String reducedUnitText = "";
    private String usedUnitText = "";
    /**
     * Epoch milliseconds at which the statistics period began. It is shown as the date before the
     * percentage.
     */
    private long lastResetTime = 0L;

    private SkinLinearLayout flowGroupLayout = null;
    /**
     * The two heights differ by one nf dimension plus 1 px. With nf at 50 px, expanded is 254 and
     * collapsed is 203, so the rows below the hidden item shift by 51 px.
     */
    private int expandedHeight = 4 + ResourceHelper.getDimensionPixelOffset( R.dimen.nf) * 5;
    private int collapsedHeight = 3 + ResourceHelper.getDimensionPixelOffset( R.dimen.nf) * 4;

    /**
     * Chosen in refresh: with no flow data, both segments use the plain used-text color instead of
     * the used and saved block colors.
     */
    int usedBarColor;
    int savedBarColor;
    int barBackgroundColor;
    private ThemeTextView pushTitleView = null;
    private SettingItemView pushSwitch = null;
    private SettingItemView flowStateButton = null;
    private SettingItemView savingModeItem = null;
    private SettingItemView autoSaveToggle = null;
    private SettingItemView imageLoadToggle = null;

    private ThemeTextView dateText = null;
    private QBRelativeLayout contentLayout = null;
    SkinnableView savedBar = null;

    private QBRelativeLayout bottomLayout = null;
    private SkinnableView usedBar = null;
    private QBRelativeLayout summaryLayout = null;
    private QBRelativeLayout detailLayout = null;
    private ThemeTextView percentText = null;
    ThemeTextView usedText = null;
    ThemeTextView savedText = null;
    private ThemeTextView percentSuffixText = null;
    private ThemeTextView clearButton = null;
    private ThemeTextView shareButton = null;
    SkinLinearLayout barContainer = null;
    private GdiMeasure fontMeasure = new GdiMeasureImpl();

    /**
     * True when either raw total was above zero. It decides whether the clear and share buttons
     * start clickable and which bar colors are used.
     */
    private boolean hasFlowData = false;
    private boolean canShare = true;
    private AppSettings settingsManager = BrowserEngine.getInstance().getPreferences();
    /**
     * Mirrors the push switch: read from themeConfig when the item is built and updated by its
     * listener.
     */
    boolean pushEnabled = true;

    /**
     * Value currently shown by the count-up. It starts at 0 and only grows.
     */
    int animProgress = 0;

    // Counts the shown percentage up one step every 10 ms until it reaches savedPercent.
    Handler animHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // Until animProgress reaches savedPercent, each message shows the current
                    // value, queues the next message 10 ms later, then increments. For
                    // savedPercent 3 the views show 0, 1, 2 and then 3, after which no further
                    // message is queued.
                    if(animProgress != savedPercent){
                        onCardClicked(animProgress);
                        animHandler.sendEmptyMessageDelayed(0, 10);
                        animProgress++;
                    }else{
                        onCardClicked(savedPercent);
                    }
                    break;
            }
        }
    };

    public boolean isMobileQQMode = false;
    Bundle launchArguments = null;

    /**
     * isMobileQQMode must be read before refresh, because buildSettingItems checks it while
     * building. launchArguments is stored afterwards; it is only read later, inside the auto-save
     * listener.
     */
    public FlowSavingSettingPage(Context context, Bundle launchArguments){
        super(context);
        if(launchArguments != null) {
            this.isMobileQQMode = launchArguments.getBoolean("isMobileQQMode",false);
        }
        refresh();
        this.launchArguments = launchArguments;
        if(launchArguments != null &&  launchArguments.getInt("button") == 4){
            if(autoSaveToggle != null){
            }
        }
    }

    /**
     * Gravity 17 is Gravity.CENTER. Both text color keys come from the theme, so the color follows
     * the view's pressed state.
     */
    private ThemeTextView createTextItem(String text) {
        ThemeTextView ret = new ThemeTextView(this.getContext());
        ret.setText(text);
        ret.setGravity(17);
        ret.setTextColorKeys("theme_color_flow_tip_qqbrowser_normal",
                "theme_color_flow_tip_qqbrowser_pressed");
        ret.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.adz));
        return ret;
    }

    /**
     * Writes a fixed preset to the preferences (level 1, flow saving on, auto-save off, push on
     * only where supported, image loading off), then applies it engine-wide and refreshes
     * FlowSettingsView. It touches no instance state, so it works without a page object.
     */
    public static void isHorizontal() {
        AppSettings settingsManager = BrowserEngine.getInstance()
                .getPreferences();
        settingsManager.setFlowSaveLevel(1);
        settingsManager.setFlowSaveEnabled(true);
        settingsManager.setAutoSaveEnabled(false);
        settingsManager.setFlowPushEnabled(EngineConfig.getInstance().isFlowPushSupported());
        settingsManager.setImageLoadEnabled(false);
        BrowserEngine.getInstance().applySettings();
        FlowSettingsView.refreshSettings();
    }

    private void initStartTime(){
        lastResetTime = themeConfig.getFlowStatStartTime();
        // A stored start time of 0 means none was recorded. The current time becomes the start,
        // and requestDeleteOthers is called, as the reset in resetFlowStats also does.
        if(lastResetTime == 0){
            MetricsManager.getInstance().requestDeleteOthers();
            lastResetTime = System.currentTimeMillis();
            themeConfig.setFlowStatStartTime(lastResetTime);
        }
    }

    /**
     * The order matters. hasFlowData and the bar colors must be set before buildHeader reads them.
     * The count-up message goes out last because its handler writes to percentText, usedBar and
     * savedBar. The Handler is bound to this thread's looper, so the first step runs only after
     * construction returns.
     */
    private void refresh(){
        initStartTime();
        computeFlowData();
        // Testing the scaled values is enough, because the scaling divisions keep zero at zero and
        // positive values positive.
        this.hasFlowData = ((this.usedFlow > 0.0F) || (this.reducedFlow > 0.0F));
        this.usedBarColor = ResourceHelper.getColor(this.hasFlowData ? com.tencent.mtt.R.color.theme_super_flow_setting_block_used : com.tencent.mtt.R.color.theme_color_flow_used_text);
        this.savedBarColor = ResourceHelper.getColor(this.hasFlowData ? com.tencent.mtt.R.color.theme_super_flow_setting_block_saved : com.tencent.mtt.R.color.theme_color_flow_used_text);
        this.barBackgroundColor = ResourceHelper.getColor( com.tencent.mtt.R.color.theme_super_flow_setting_block_default);
        buildHeader();
        buildSettingItems();
        animHandler.sendEmptyMessage(0);
    }

    /**
     * contentLayout is a RelativeLayout. The detail row, the bar and the buttons are each placed
     * BELOW a sibling by id, so all of them must be added to this same parent.
     */
    private void buildHeader() {
        this.contentLayout = new QBRelativeLayout(getContext());
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(DimenConstants.Dp20, 0, DimenConstants.Dp20, 0);
        this.contentLayout.setLayoutParams(lp2);
        addView(this.contentLayout);
        buildSummaryViews();
        buildProgressBar();
        buildBottomButtons();
    }

    private void computeFlowData() {
        // getFlowRatio fills two slots. Index 0 becomes the saved total and index 1 the used
        // total.
        long[] data = new long[2];
        // Total of the snapshot's sumType4Flow. It is split between saved and used below, by the
        // same ratio as the rest of the flow.
        long unknownFlow = MetricsManager.getInstance().fetchSnapshot().sumType4Flow();
        this.flowPercent = MetricsManager.getInstance().getFlowRatio(data);
        this.reducedFlow = data[0];
        this.usedFlow = data[1];
        // Rounds flowPercent to a whole percent using the third decimal. 0.456 gives 456 % 10 = 6,
        // which is at least 5, so 45 + 1 = 46. 0.454 leaves 4 and stays 45. The test uses a float
        // remainder, so 0.4549 leaves 4.9 and also stays 45.
        if (flowPercent * 1000.0F % 10.0F >= 5.0F) {
            savedPercent = ((int)(flowPercent * 100.0F) + 1);
        } else {
            savedPercent = ((int)(flowPercent * 100.0F));
        }
        // Split the unattributed flow between saved and used by the saving ratio.
        this.reducedFlow += unknownFlow * this.flowPercent;
        // Example: unknownFlow 1000 bytes with flowPercent 0.25 adds 250 bytes to reducedFlow and
        // 750 bytes to usedFlow.
        this.usedFlow += unknownFlow * (1.0F - this.flowPercent);
        this.reducedFlowBytes = (long)this.reducedFlow;
        this.usedFlowBytes = (long)this.usedFlow;
        // canShare is only ever cleared here, never set back to true. A period below 1% stays
        // unshareable until the page is rebuilt.
        if(savedPercent < 1){
            canShare = false;
        }
        // Unit ladder on the 1024-byte scale. Exactly zero gets the ad0 unit. Below 1000 it shows
        // a whole number with acz. Past that it divides by 1024 again for acy: two decimals below
        // 10240, one decimal below 102400, whole numbers below 1024000. Beyond that it divides by
        // 1024 twice more for acx: two decimals below 10485760, whole numbers above. Example:
        // 5000000 bytes gives 4882.8, then 4882.8 / 1024 = 4.768, shown as "4.77" with acy.
        this.reducedFlow /= 1024.0F;
        // The test is for exact zero. A total of 500 bytes gives 0.49 here, so it takes the next
        // branch and shows "0" with the acz unit, not ad0.
        if (this.reducedFlow == 0.0F) {
            reducedFlowText = ("" + (int)this.reducedFlow);
            reducedUnitText = ResourceHelper.getStringById(R.string.ad0);
        } else if (this.reducedFlow < 1000.0F) {
            reducedFlowText = ("" + (int)this.reducedFlow);
            reducedUnitText = ResourceHelper.getStringById( R.string.acz);
        }else if(this.reducedFlow < 10240.0F){
            DecimalFormat df = new DecimalFormat("0.00");
            this.reducedFlow /= 1024.0F;
            reducedFlowText = ("" + df.format(this.reducedFlow));
            reducedUnitText = ResourceHelper.getStringById( R.string.acy);
        }else if(this.reducedFlow < 102400.0F){
            DecimalFormat df = new DecimalFormat("0.0");
            this.reducedFlow /= 1024.0F;
            reducedFlowText = ("" + df.format(this.reducedFlow));
            reducedUnitText = ResourceHelper.getStringById( R.string.acy);
        } else if (this.reducedFlow < 1000 * 1024) {
            this.reducedFlow /= 1024.0F;
            reducedFlowText = ("" + (int)this.reducedFlow);
            reducedUnitText = ResourceHelper.getStringById( R.string.acy);
        }else if (this.reducedFlow < 10 * 1024 * 1024){
            DecimalFormat df = new DecimalFormat("0.00");
            this.reducedFlow /= 1024 * 1024.0F;
            reducedFlowText = df.format(this.reducedFlow);
            reducedUnitText = ResourceHelper.getStringById( R.string.acx);
        }else {
            this.reducedFlow /= 1024 * 1024.0F;
            reducedFlowText = ("" + (int)this.reducedFlow);
            reducedUnitText = ResourceHelper.getStringById( R.string.acx);
        }



        // Same ladder as for the saved total, applied to the used total.
        this.usedFlow /= 1024.0F;
        if (this.usedFlow == 0.0F) {
            usedFlowText = ("" + (int)this.usedFlow);
            usedUnitText = ResourceHelper.getStringById( R.string.ad0);
        } else if (this.usedFlow < 1000.0F) {
            usedFlowText = ("" + (int)this.usedFlow);
            usedUnitText = ResourceHelper.getStringById( R.string.acz);
        }else if(this.usedFlow < 10240.0F){
            DecimalFormat df = new DecimalFormat("0.00");
            this.usedFlow /= 1024.0F;
            usedFlowText = ("" + df.format(this.usedFlow));
            usedUnitText = ResourceHelper.getStringById( R.string.acy);
        }else if(this.usedFlow < 102400.0F){
            DecimalFormat df = new DecimalFormat("0.0");
            this.usedFlow /= 1024.0F;
            usedFlowText = ("" + df.format(this.usedFlow));
            usedUnitText = ResourceHelper.getStringById( R.string.acy);
        } else if (this.usedFlow < 1000 * 1024) {
            this.usedFlow /= 1024.0F;
            usedFlowText = ("" + (int)this.usedFlow);
            usedUnitText = ResourceHelper.getStringById( R.string.acy);
        }else if (this.usedFlow < 10 * 1024 * 1024){
            DecimalFormat df = new DecimalFormat("0.00");
            this.usedFlow /= 1024 * 1024.0F;
            usedFlowText = df.format(this.usedFlow);
            usedUnitText = ResourceHelper.getStringById( R.string.acx);
        }else {
            this.usedFlow /= 1024 * 1024.0F;
            usedFlowText = ("" + (int)this.usedFlow);
            usedUnitText = ResourceHelper.getStringById( R.string.acx);
        }
    }

    /**
     * Builds two rows. The summary row reads start date, then percentage, then suffix text,
     * chained left to right by id. The detail row below it puts the used text at the left edge and
     * the saved text at the right.
     */
    private void buildSummaryViews() {
        this.summaryLayout = new QBRelativeLayout(getContext());
        this.summaryLayout.setId(R.id.ID_P_SUMMARY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin scales with the bar height: a 20 px bar gives a 26 px margin.
        lp.setMargins(0, (int)(1.3 * this.barHeight), 0, 0);
        this.summaryLayout.setLayoutParams(lp);
        // The date pattern itself comes from string ae8. SimpleDateFormat formats lastResetTime
        // using the default locale and time zone.
        String date = new SimpleDateFormat(ResourceHelper.getStringById(R.string.ae8)).format(new Date(this.lastResetTime));
        this.dateText = new ThemeTextView(getContext());
        this.dateText.setText(date + " ");
        this.dateText.setTextSize(this.titleTextSize);
        this.dateText.setTextColor(this.itemTextColor);
        this.dateText.setGravity(19);
        this.dateText.setId(R.id.ID_P_SUMMARY_START);
        lp = new RelativeLayout.LayoutParams(-2, -2);
        lp.topMargin = smallMargin;
        this.dateText.setLayoutParams(lp);
        this.summaryLayout.addView(this.dateText);
        this.percentText = new ThemeTextView(getContext());
        // This initial text is soon overwritten, because the count-up restarts from 0% once the
        // posted message runs.
        this.percentText.setText(savedPercent + "%");
        this.percentText.setTextSize(this.percentTextSize);
        this.percentText.setTextColor(this.savedTextColor);
        // A zero percentage is drawn in clearTextColor, the same color used for the disabled
        // buttons.
        if (savedPercent == 0) {
            this.percentText.setTextColor(this.clearTextColor);
        }
        this.percentText.setId(R.id.ID_P_SUMMARY_PERCENT);
        lp = new RelativeLayout.LayoutParams(-2, -2);
        // RIGHT_OF plus ALIGN_BOTTOM lines the larger percentage up with the bottom of the date
        // text to its left.
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.ID_P_SUMMARY_START);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ID_P_SUMMARY_START);
        this.percentText.setLayoutParams(lp);
        this.summaryLayout.addView(this.percentText);
        this.percentSuffixText = new ThemeTextView(getContext());
        this.percentSuffixText.setText(" " + ResourceHelper.getStringById( R.string.ae0));
        this.percentSuffixText.setTextSize(this.titleTextSize);
        this.percentSuffixText.setTextColor(this.itemTextColor);
        this.percentSuffixText.setId(R.id.ID_P_SUMMARY_END);
        lp = new RelativeLayout.LayoutParams(-2, -2);
        lp.topMargin = smallMargin;

        lp.addRule(RelativeLayout.RIGHT_OF, R.id.ID_P_SUMMARY_PERCENT);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ID_P_SUMMARY_PERCENT);
        this.percentSuffixText.setLayoutParams(lp);
        this.summaryLayout.addView(this.percentSuffixText);
        this.contentLayout.addView(this.summaryLayout);
        this.detailLayout = new QBRelativeLayout(getContext());
        this.detailLayout.setId(R.id.ID_P_DETAIL);
        // Fixed row height of the title text size plus 3 px. Explain text taller than that would
        // be clipped.
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.titleTextSize + 3);
        lp.addRule(RelativeLayout.BELOW, R.id.ID_P_SUMMARY);
        lp.setMargins(0, this.detailTopMargin, 0, 0);
        this.detailLayout.setLayoutParams(lp);
        this.usedText = new ThemeTextView(getContext());
        lp = new RelativeLayout.LayoutParams(-2, -2);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.usedText.setLayoutParams(lp);
        this.usedText.setText(ResourceHelper.getStringById( R.string.adp) + this.usedFlowText + this.usedUnitText);
        this.usedText.setTextSize(this.itemExplainTextSize);
        this.usedText.setTextColor(this.itemExplainTextColor);
        this.usedText.setGravity(19);
        this.detailLayout.addView(this.usedText);
        this.savedText = new ThemeTextView(getContext());
        lp = new RelativeLayout.LayoutParams(-2, -2);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.savedText.setLayoutParams(lp);
        this.savedText.setText(ResourceHelper.getStringById( R.string.ado) + this.reducedFlowText + this.reducedUnitText);
        this.savedText.setTextSize(this.itemExplainTextSize);
        this.savedText.setTextColor(this.itemExplainTextColor);
        this.detailLayout.addView(this.savedText);
        this.contentLayout.addView(this.detailLayout);
    }

    /**
     * The bar container's own background fills any part the two segments leave uncovered. Both
     * segments start at weight 1, an even split, until onCardClicked sets their weights from the
     * progress value.
     */
    private void buildProgressBar() {
        this.barContainer = new SkinLinearLayout(getContext());
        this.barContainer.setBackgroundColor(this.barBackgroundColor);
        this.barContainer.setId(R.id.ID_P_BAR_CONTAINER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.barHeight);
        lp.setMargins(0, this.barTopMargin, 0, 0);
        lp.addRule(RelativeLayout.BELOW, R.id.ID_P_DETAIL);
        this.barContainer.setLayoutParams(lp);
        this.contentLayout.addView(this.barContainer);
        this.usedBar = new SkinnableView(getContext());
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.weight = 1.0F;
        this.usedBar.setLayoutParams(lp2);
        this.usedBar.setBackgroundColor(this.usedBarColor);
        this.barContainer.addView(this.usedBar);
        this.savedBar = new SkinnableView(getContext());
        this.savedBar.setBackgroundColor(this.savedBarColor);
        lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.weight = 1.0F;
        this.savedBar.setLayoutParams(lp2);
        this.barContainer.addView(this.savedBar);
        // With both totals at zero, the segments are hidden and detached, so only the container's
        // background color shows.
        if ((this.reducedFlow == 0.0F) && (this.usedFlow == 0.0F)) {
            this.savedBar.setVisibility(View.GONE);
            this.usedBar.setVisibility(View.GONE);
            this.barContainer.removeAllViews();
        }
    }

    /**
     * Clear sits at the left and share at the right, both inside bottomLayout, which sits below
     * the bar and at the bottom of contentLayout.
     */
    private void buildBottomButtons() {
        this.bottomLayout = new QBRelativeLayout(getContext());
        // Gravity 21 is CENTER_VERTICAL combined with RIGHT.
        this.bottomLayout.setGravity(21);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, this.bottomMargin);
        lp.addRule(RelativeLayout.BELOW, R.id.ID_P_BAR_CONTAINER);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.bottomLayout.setLayoutParams(lp);
        this.clearButton = createTextItem(ResourceHelper.getStringById(R.string.add));
        if (!this.hasFlowData) {
            this.clearButton.setTextColor(this.clearTextColor);
        }
        this.clearButton.setGravity(3);
        this.clearButton.setId(R.id.ID_P_CLEAR);
        this.clearButton.setOnClickListener(this);
        // This must follow setOnClickListener, because Android's setOnClickListener marks the view
        // clickable. Doing it earlier would leave the button active even without data.
        this.clearButton.setClickable(this.hasFlowData);
        lp = new RelativeLayout.LayoutParams(-2, -1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.clearButton.setLayoutParams(lp);
        this.shareButton = createTextItem(ResourceHelper.getStringById( R.string.al6));

        lp = new RelativeLayout.LayoutParams(-2, -1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.shareButton.setLayoutParams(lp);
        this.shareButton.setId(R.id.ID_P_SHARE);
        this.bottomLayout.addView(this.clearButton);
        this.shareButton.setOnClickListener(this);
        // Share is disabled when there is no data or when the percentage rounded below 1. As with
        // clear, this comes after the listener is set so that it sticks.
        if ((!this.hasFlowData || !this.canShare)){
            this.shareButton.setTextColor(this.clearTextColor);
            this.shareButton.setClickable(false);
        }
        this.bottomLayout.addView(this.shareButton);
        this.contentLayout.addView(this.bottomLayout);
    }
    /**
     * Shrinks both bar segments to zero width over 300 ms, starting from their current on-screen
     * widths. Each frame measures and lays out the segments directly instead of calling
     * requestLayout, so LinearLayout weights do not take over mid-animation. When it finishes,
     * both segments are set to GONE.
     */
    private void animateBarsCollapse() {
        final int savedWidth = this.savedBar.getWidth();
        final int usedWidth = this.usedBar.getWidth();
        ValueAnimator shrinkAnim = ValueAnimator.ofFloat(new float[] { 1.0F, 0.0F });
        shrinkAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Example: with used at 100 px and saved at 300 px, the value 0.5 gives used 50 px
                // and saved 150 px. Saved starts at used's new right edge, so the two stay joined.
                float value = ((Float)animator.getAnimatedValue()).floatValue();
                int savedW = (int)(savedWidth * value);
                int usedW = (int)(value * usedWidth);
                FlowSavingSettingPage.this.usedBar.measure(View.MeasureSpec.makeMeasureSpec(usedW, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(FlowSavingSettingPage.this.usedBar.getHeight(), MeasureSpec.EXACTLY));
                FlowSavingSettingPage.this.usedBar.layout(FlowSavingSettingPage.this.usedBar.getLeft(), FlowSavingSettingPage.this.usedBar.getTop(), usedW + FlowSavingSettingPage.this.usedBar.getLeft(), FlowSavingSettingPage.this.usedBar.getBottom());
                FlowSavingSettingPage.this.savedBar.measure(View.MeasureSpec.makeMeasureSpec(savedW, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(FlowSavingSettingPage.this.savedBar.getHeight(), MeasureSpec.EXACTLY));
                FlowSavingSettingPage.this.savedBar.layout(FlowSavingSettingPage.this.usedBar.getRight(), FlowSavingSettingPage.this.savedBar.getTop(), savedW + FlowSavingSettingPage.this.usedBar.getRight(), FlowSavingSettingPage.this.savedBar.getBottom());
                FlowSavingSettingPage.this.barContainer.invalidate();
            }
        });
        shrinkAnim.addListener(new PropertyAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(PropertyAnimator animator) {
            }

            @Override
            public void onAnimationCancel(PropertyAnimator animator) {
            }

            @Override
            public void onAnimationEnd(PropertyAnimator animator) {
                FlowSavingSettingPage.this.savedBar.setVisibility(View.GONE);
                FlowSavingSettingPage.this.usedBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(PropertyAnimator animator) {
            }
        });
        shrinkAnim.setDuration(300L);
        shrinkAnim.start();
    }

    /**
     * Builds nothing when the engine does not support flow push. The item fields then stay null,
     * which is why endTouch and isVertical check them. In isMobileQQMode the group is created and
     * added but holds no items.
     */
    private void buildSettingItems() {
        int margin;
        if (!EngineConfig.getInstance().isFlowPushSupported()) {
            return;
        }
        this.flowGroupLayout = createItemLayout(2);
        if (!isMobileQQMode) {
            this.pushTitleView = new ThemeTextView(getContext());
            this.pushTitleView.setText(ResourceHelper.getStringById( R.string.ad7));
            this.pushTitleView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_push_text_normal));
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp3.setMargins(DimenConstants.Dp20, headerLineHeight, 0, 0);
            this.pushTitleView.setLayoutParams(lp3);
            addView(this.pushTitleView);
            pushEnabled = themeConfig.isFlowPushEnabled();
            this.pushSwitch = new SettingItemView(getContext(), 0x64);
            // Turning the switch on or off saves the flag, keeps pushEnabled in step, and plays
            // the expand or collapse animation for the mode item.
            this.pushSwitch.showLoading(true, new SwitchView.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(View view, boolean isChecked) {
                    FlowSavingSettingPage.this.themeConfig.setFlowPushEnabled(isChecked);
                    FlowSavingSettingPage.this.pushEnabled = isChecked;
                    if (!isChecked) {
                        FlowSavingSettingPage.this.onRefreshStopped();
                        return;
                    }
                    FlowSavingSettingPage.this.onShelfRefreshed();
                }
            });
            this.pushSwitch.setLoading(themeConfig.isFlowPushEnabled());
            this.pushSwitch.setId(R.id.ID_S_PUSH_ENABLED);
            this.pushSwitch.setTitle(ResourceHelper.getStringById( R.string.iu));
            this.pushSwitch.setOnClickListener(this);
            this.flowGroupLayout.addView(this.pushSwitch);
            this.flowStateButton = new SettingItemView(getContext(), 0x65);
            // A literal id of 17. onClick matches it with case 17 and forwards it as item event
            // 17.
            this.flowStateButton.setId(17);
            this.flowStateButton.setOnClickListener(this);
            this.flowStateButton.setTitle(ResourceHelper.getStringById( R.string.adr));
            this.flowStateButton.setDescription(getSaveModeText());
            this.flowGroupLayout.addView(this.flowStateButton);
            this.savingModeItem = new SettingItemView(getContext(), 0x65);
            this.savingModeItem.setId(R.id.ID_S_SAVING_MODE);
            this.savingModeItem.setTitle(ResourceHelper.getStringById( R.string.adv));
            this.savingModeItem.setOnClickListener(this);
            // The description reflects the current saving-mode flag. isVertical repeats this
            // choice when the page is refreshed.
            if (this.settingsManager.isSavingModeEnabled()) {
                this.savingModeItem.setDescription(ResourceHelper.getStringById( R.string.lo));
            } else {
                this.savingModeItem.setDescription(ResourceHelper.getStringById( R.string.i5));
            }
            this.flowGroupLayout.addView(this.savingModeItem);
            this.autoSaveToggle = new SettingItemView(getContext(), 0x65);
            // Saves the auto-save flag and re-syncs every item. When the page was opened with
            // button 4 and the switch is turned on, it also reports behavior N353 once.
            this.autoSaveToggle.showLoading(true, new SwitchView.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(View view, boolean isChecked) {
                    FlowSavingSettingPage.this.themeConfig.setAutoSaveEnabled(isChecked);
                    FlowSavingSettingPage.this.isVertical();
                    if(launchArguments != null && launchArguments.getInt("button") == 4 && isChecked){
                        StatManager3.getInstance().reportBehaviorOnce("N353");
                    }
                }
            });
            this.autoSaveToggle.setLoading(themeConfig.isAutoSaveEnabled());
            this.autoSaveToggle.setId(R.id.ID_S_SCREEN_LOCK);
            this.autoSaveToggle.setTitle(ResourceHelper.getStringById( R.string.adw));
            this.autoSaveToggle.setOnClickListener(this);
            this.flowGroupLayout.addView(this.autoSaveToggle);
            this.imageLoadToggle = new SettingItemView(getContext(), 0x66);
            // applySettings runs before the re-sync, so the engine uses the new image-loading flag
            // straight away.
            this.imageLoadToggle.showLoading(true, new SwitchView.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(View view, boolean isChecked) {
                    FlowSavingSettingPage.this.themeConfig.setImageLoadEnabled(isChecked);
                    BrowserEngine.getInstance().applySettings();
                    FlowSavingSettingPage.this.isVertical();
                }
            });
            this.imageLoadToggle.setLoading(themeConfig.isImageLoadEnabled());
            this.imageLoadToggle.setId(R.id.ID_S_SCREEN_IMAGE);
            this.imageLoadToggle.setTitle(ResourceHelper.getStringById( R.string.adx));
            this.imageLoadToggle.setOnClickListener(this);
            this.flowGroupLayout.addView(this.imageLoadToggle);
        }
        // When push is off, the group starts collapsed, matching the end state of
        // onRefreshStopped: the mode item is invisible at alpha 0 and the three rows below are
        // lifted by the height difference, such as 51 px in the example above. In isMobileQQMode
        // the else branch runs, and the empty group gets the expanded height.
        if (!isMobileQQMode && !themeConfig.isFlowPushEnabled()){
            margin = this.expandedHeight - this.collapsedHeight;
            this.flowStateButton.setVisibility(View.INVISIBLE);
            ViewAlphaHelper.setAlpha(this.flowStateButton, 0.0F);
            ViewAlphaHelper.setTranslationY(this.savingModeItem, -margin);
            ViewAlphaHelper.setTranslationY(this.autoSaveToggle, -margin);
            ViewAlphaHelper.setTranslationY(this.imageLoadToggle, -margin);
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)this.flowGroupLayout.getLayoutParams();
            lp2.height = this.collapsedHeight;
            lp2.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.a6g);
            this.flowGroupLayout.setLayoutParams(lp2);
        } else {
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)this.flowGroupLayout.getLayoutParams();
            lp2.height = this.expandedHeight;
            lp2.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.a6g);
            this.flowGroupLayout.setLayoutParams(lp2);
        }
        addView(this.flowGroupLayout);
    }

    /**
     * Draws the share thumbnail. At 20% or more it uses the above drawable and writes the
     * percentage in savedTextColor over it, at x 0 and y equal to a8g plus a8h. Otherwise it uses
     * the below drawable with no text. The bitmap is RGB_565, with both sides set to the
     * drawable's intrinsic width.
     */
    private Bitmap createShareBitmap() {
        Bitmap ret = null;
        try {
            Bitmap.Config config = Bitmap.Config.RGB_565;
            Drawable image = null;
            if (this.savedPercent > 19) {
                image = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_super_flow_share_above);
            }else {
                image = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_super_flow_share_below);
            }
            if (image != null) {
                ret = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicWidth(), config);
                Canvas canvas = new Canvas(ret);

                image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicWidth());
                image.draw(canvas);
                if (this.savedPercent > 19)
                {
                    Paint paint = new Paint();
                    // Flag 1 is Paint.ANTI_ALIAS_FLAG.
                    paint.setFlags(1);
                    paint.setColor(this.savedTextColor);
                    paint.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.a8g));
                    int y = ResourceHelper.getDimensionPixelOffset(R.dimen.a8g) + ResourceHelper.getDimensionPixelOffset(R.dimen.a8h);
                    canvas.drawText(this.savedPercent + "%", 0.0F, y, paint);
                }
            }
        }catch (OutOfMemoryError oom){
        } catch (Exception e){
        }
        // The result is null when the drawable is missing or bitmap creation fails, because those
        // errors are caught above; the share then goes out with a null thumbnail.
        return ret;
    }

    /**
     * Save mode 0, 1 and 2 map to strings ae5, ae4 and ae3. Any other mode gives an empty
     * description.
     */
    private String getSaveModeText(){
        String ret = "";
        if(themeConfig.getSaveMode() == 0){
            ret = ResourceHelper.getStringById( R.string.ae5);
        }else if(themeConfig.getSaveMode() == 1){
            ret = ResourceHelper.getStringById( R.string.ae4);
        }else if(themeConfig.getSaveMode() == 2){
            ret = ResourceHelper.getStringById( R.string.ae3);
        } return ret;
    }

    /**
     * Expand animation run when push is turned on. The mode item becomes visible first so that it
     * can fade in from alpha 0. As before, each frame measures and lays out the group directly,
     * and the final LayoutParams height makes the next real layout pass keep the expanded size.
     */
    void onShelfRefreshed(){
        bringChildToFront(this.pushSwitch);
        this.flowStateButton.setVisibility(View.VISIBLE);
        final int startHeight = this.collapsedHeight;
        final int endHeight = this.expandedHeight;
        ValueAnimator expandAnim = ValueAnimator.ofInt(new int[] { startHeight, endHeight });
        expandAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentHeight = ((Integer)animator.getAnimatedValue()).intValue();
                // Example with heights 203 and 254: at 228 the rows below sit at -26 px and the
                // mode item's alpha is 25 / 51, about 0.49. At 254 the translation is 0 and the
                // alpha is 1.
                int translation = currentHeight - endHeight;
                float scale = 1.0F * (currentHeight - startHeight) / (endHeight - startHeight);
                ViewAlphaHelper.setAlpha(FlowSavingSettingPage.this.flowStateButton, scale);
                ViewAlphaHelper.setTranslationY(FlowSavingSettingPage.this.savingModeItem, translation);
                ViewAlphaHelper.setTranslationY(FlowSavingSettingPage.this.autoSaveToggle, translation);
                ViewAlphaHelper.setTranslationY(FlowSavingSettingPage.this.imageLoadToggle, translation);
                FlowSavingSettingPage.this.flowGroupLayout.measure(View.MeasureSpec.makeMeasureSpec(FlowSavingSettingPage.this.flowGroupLayout.getWidth(), MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY));
                FlowSavingSettingPage.this.flowGroupLayout.layout(FlowSavingSettingPage.this.flowGroupLayout.getLeft(), FlowSavingSettingPage.this.flowGroupLayout.getTop(), FlowSavingSettingPage.this.flowGroupLayout.getRight(), currentHeight + FlowSavingSettingPage.this.flowGroupLayout.getTop());
                FlowSavingSettingPage.this.flowGroupLayout.invalidate();
            }
        });
        expandAnim.addListener(new PropertyAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(PropertyAnimator animator) {
            }

            @Override
            public void onAnimationCancel(PropertyAnimator animator) {
            }

            @Override
            public void onAnimationEnd(PropertyAnimator animator) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)FlowSavingSettingPage.this.flowGroupLayout.getLayoutParams();
                lp.height = endHeight;
                FlowSavingSettingPage.this.flowGroupLayout.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(PropertyAnimator animator) {
            }
        });
        expandAnim.setDuration(300L);
        expandAnim.start();
    }

    /**
     * Updates the count-up display. The percentage text is set to progress, and the bar weights
     * split as progress/100 for usedBar and the rest for savedBar: 46 gives 0.46 and 0.54. Both
     * segments are made visible on every call.
     */
    void onCardClicked(int progress){
        percentText.setText(progress + "%");
        percentText.setTextColor(savedTextColor);
        if (progress == 0) {
            percentText.setTextColor(clearTextColor);
        }
        float barWeight = progress / 100.0F;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)usedBar.getLayoutParams();
        lp.weight = barWeight;
        usedBar.setLayoutParams(lp);
        usedBar.setVisibility(View.VISIBLE);
        lp = (LinearLayout.LayoutParams)savedBar.getLayoutParams();
        lp.weight = (1.0F - barWeight);
        savedBar.setLayoutParams(lp);
        savedBar.setVisibility(View.VISIBLE);
        invalidate();
    }

    /**
     * Reverse of onShelfRefreshed. The height falls from expanded to collapsed, the rows below
     * move up to minus the difference, and the mode item fades from 1 to 0. At the end the item is
     * INVISIBLE, which keeps its layout slot, and the group height is fixed at the collapsed
     * value.
     */
    void onRefreshStopped(){
        bringChildToFront(pushSwitch);
        final int startHeight = expandedHeight;
        final int endHeight = collapsedHeight;
        ValueAnimator collapseAnim = ValueAnimator.ofInt(new int[] { startHeight, endHeight });
        collapseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentHeight = ((Integer)animator.getAnimatedValue()).intValue();
                int translation = currentHeight - startHeight;
                // Example with heights 254 and 203: at 228 the translation is -26 and the alpha is
                // 25 / 51, about 0.49, falling to 0 at 203.
                float scale = 1.0F * (currentHeight - endHeight) / (startHeight - endHeight);
                ViewAlphaHelper.setAlpha(FlowSavingSettingPage.this.flowStateButton, scale);
                ViewAlphaHelper.setTranslationY(FlowSavingSettingPage.this.savingModeItem, translation);
                ViewAlphaHelper.setTranslationY(FlowSavingSettingPage.this.autoSaveToggle, translation);
                ViewAlphaHelper.setTranslationY(FlowSavingSettingPage.this.imageLoadToggle, translation);
                FlowSavingSettingPage.this.flowGroupLayout.measure(View.MeasureSpec.makeMeasureSpec(FlowSavingSettingPage.this.flowGroupLayout.getWidth(), MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY));
                FlowSavingSettingPage.this.flowGroupLayout.layout(FlowSavingSettingPage.this.flowGroupLayout.getLeft(), FlowSavingSettingPage.this.flowGroupLayout.getTop(), FlowSavingSettingPage.this.flowGroupLayout.getRight(), currentHeight + FlowSavingSettingPage.this.flowGroupLayout.getTop());
                FlowSavingSettingPage.this.flowGroupLayout.invalidate();
            }
        });
        collapseAnim.addListener(new PropertyAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(PropertyAnimator animator) {
            }

            @Override
            public void onAnimationCancel(PropertyAnimator animator) {
            }

            @Override
            public void onAnimationEnd(PropertyAnimator animator) {
                FlowSavingSettingPage.this.flowStateButton.setVisibility(View.INVISIBLE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)FlowSavingSettingPage.this.flowGroupLayout.getLayoutParams();
                lp.height = endHeight;
                FlowSavingSettingPage.this.flowGroupLayout.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(PropertyAnimator animator) {
            }
        });
        collapseAnim.setDuration(300L);
        collapseAnim.start();
    }

    /**
     * Starts a new statistics period. It stores the current time as the start, updates the date
     * text, calls requestDeleteOthers, and recomputes from MetricsManager. The recomputation
     * overwrites the "0" texts set just above with whatever totals remain. Both buttons are then
     * dimmed and made unclickable whatever the new totals are, and the bars shrink away.
     */
    void resetFlowStats() {
        this.usedFlow = 0.0f;
        this.reducedFlow = 0.0f;
        this.usedFlowText = "0";
        this.reducedFlowText = "0";
        this.hasFlowData = false;
        this.canShare = false;
        lastResetTime = System.currentTimeMillis();
        themeConfig.setFlowStatStartTime(lastResetTime);
        String date = new SimpleDateFormat(ResourceHelper.getStringById(R.string.ae8)).format(new Date(lastResetTime));
        this.fontMeasure.setFontSize(this.titleTextSize);
        this.dateText.setText(date + " ");
        MetricsManager.getInstance().requestDeleteOthers();
        computeFlowData();
        this.fontMeasure.setFontSize(this.percentTextSize);
        this.percentText.setText(savedPercent + "%");
        // The color changes only for 0%; any other value keeps the color the percentage already
        // had.
        if (savedPercent == 0) {
            this.percentText.setTextColor(this.clearTextColor);
        }
        this.usedText.setText(ResourceHelper.getStringById( R.string.adp) + this.usedFlowText + this.usedUnitText);
        this.savedText.setText(ResourceHelper.getStringById( R.string.ado) + this.reducedFlowText + this.reducedUnitText);
        this.clearButton.setTextColor(this.clearTextColor);
        this.shareButton.setTextColor(this.clearTextColor);
        this.clearButton.setClickable(false);
        this.shareButton.setClickable(false);
        animateBarsCollapse();
    }

    /**
     * Refreshes the mode item's description from the stored save mode. It does nothing when
     * buildSettingItems created no items.
     */
    public void endTouch(){
        if (flowStateButton != null) {
            flowStateButton.setDescription(getSaveModeText());
            flowStateButton.invalidate();
        }
    }
    /**
     * Re-syncs every settings item from settingsManager. Each item is checked for null because it
     * exists only when push is supported and the page is not in isMobileQQMode.
     */
    public void isVertical(){
        if(settingsManager != null){
            if (pushSwitch != null) {
                pushSwitch.setLoading(settingsManager.isFlowPushEnabled());
            }
            endTouch();
            if (autoSaveToggle != null) {
                autoSaveToggle.setLoading(settingsManager.isAutoSaveEnabled());
            }
            if (this.imageLoadToggle != null) {
                this.imageLoadToggle.setLoading(this.settingsManager.isImageLoadEnabled());
            }
            if (savingModeItem != null) {
                if (this.settingsManager.isSavingModeEnabled()) {
                    this.savingModeItem.setDescription(ResourceHelper.getStringById( R.string.lo));
                } else {
                    this.savingModeItem.setDescription(ResourceHelper.getStringById( R.string.i5));
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Syncs the items once the panel is created, picking up any changes made since
        // construction.
        isVertical();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onClick(View v) {
        // Rows with a switch simply toggle it, and the switch listener does the rest. The two
        // navigation rows share lastClickTime, so a second tap on either within 1000 ms is
        // ignored. Example: taps at 0 and 800 ms fire once, while a tap at 1200 ms fires again.
        long clickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.ID_S_PUSH_ENABLED:
                pushSwitch.toggle();
                break;
            case 17:
                if (clickTime - this.lastClickTime > 1000L) {
                    this.lastClickTime = clickTime;
                    dispatchItemEvent(17, null);
                }
                break;
            case R.id.ID_S_SCREEN_IMAGE:
                this.imageLoadToggle.toggle();
                break;
            case R.id.ID_S_SCREEN_LOCK:
                this.autoSaveToggle.toggle();
                break;
            case R.id.ID_S_SAVING_MODE:
                if (clickTime - this.lastClickTime > 1000L) {
                    this.lastClickTime = clickTime;
                    dispatchItemEvent(21, null);
                }
                break;
            case R.id.ID_P_CLEAR:
                // Confirmation dialog for clearing. Only the view with id 100 runs resetFlowStats;
                // id 101 and anything else just close the dialog.
                DialogBuilder builder = new DialogBuilder();
                builder.setTitle((String) null);
                builder.setButton1(R.string.add, CommonDialog.ButtonType.RED);
                builder.setButton2(R.string.be);
                builder.setOnClickListener(new OnClickListener(){
                                                   @Override
                                                   public void onClick(View v) {
                                                       if (v.getId() != 101 && v.getId() == 100) {
                                                           FlowSavingSettingPage.this.resetFlowStats();
                                                       }
                                                   }});
                builder.setMessage(R.string.aep);
                builder.build().show();
                break;
            case R.id.ID_P_SHARE:
                // At 20% or more, the share uses a URL carrying usedFlowBytes and
                // reducedFlowBytes, a description built around savedPercent, and owner text
                // formatted with it. Below 20% it uses a fixed URL and fixed texts. The variable
                // named title holds the URL.
                ShareInfo shareInfo = new ShareInfo();

                Bitmap image = createShareBitmap();
                shareInfo.setThumbnail(image);
                shareInfo.setType(0);
                String title = "";
                shareInfo.setTitle(ResourceHelper.getStringById( R.string.aeq));
                String description = "";
                shareInfo.setDisplayMode(5);
                if (this.savedPercent > 19) {
                    title = "http://promo.example/index?aid=act13&cid=save_flow_update&UsedLengthSum=" + this.usedFlowBytes + "&ReduceLengthSum=" + this.reducedFlowBytes+"&isappinstalled=1";
                    description = ResourceHelper.getStringById( R.string.aej) + this.savedPercent + ResourceHelper.getStringById( R.string.aek);
                    shareInfo.setOwnerPage(ResourceHelper.getString(R.string.aer, new Object[]{savedPercent}));
                } else if(this.savedPercent < 20) {
                    title = "http://promo.example/index?aid=act13&cid=save_flow_low_update";
                    description = ResourceHelper.getStringById( R.string.ael);
                    shareInfo.setOwnerPage(ResourceHelper.getStringById( R.string.aes));
                }
                shareInfo.setUrl(title);
                shareInfo.setValidUrl(false);
                shareInfo.setDescription(description);
                if (shareInfo != null)
                {
                    BrowserEngine.getInstance().share(shareInfo);
                }
                break;
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK. Android requires it because the activity
            // is started from the engine's context rather than from an activity.
            case R.id.ID_P_MOBILEQQ:
                Intent intent = new Intent();
                intent.setClass(this.getContext(), MainActivity.class);
                intent.addFlags(268435456);
                BrowserEngine.getInstance().getContext().startActivity(intent);
                break;
            // Opens the market detail page in a tab, using the same address as appDetailUrl.
            case R.id.ID_P_QQPIM:
                BrowserEngine.getInstance().getTabManager().openUrl("qb://market/softdetail?pkgname=com.tencent.qqpimsecure",  (byte)13);
                break;
        }
    }
}
