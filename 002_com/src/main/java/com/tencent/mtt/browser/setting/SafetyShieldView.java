/*
 * Builds a security-status panel: a centred container holds a scan image, and text rows are
 * stacked under it, each placed below the child added just before it. A caller shows the scanning
 * state with showScanning(), which resizes the image and lays a ring over it. It then shows a
 * result with setIconImage(), which drops the ring and moves the image to the top of the
 * container. Rows come from addDescription() for fixed texts or addCountDescription() for a
 * number. revealItems() and fadeOutScanImage() animate opacity. The lastViewId counter links the
 * rows, and descriptionViews keeps every row so the reveal animation can reach it.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.List;

public class SafetyShieldView extends QBRelativeLayout {
    /**
     * Created by buildScanImage(), which the constructor calls, so it exists once construction
     * ends.
     */
    QBImageView2 scanBackground;
    /**
     * Exists only between showScanning() and removeScanCircle(). It has no id, so it is never an
     * anchor for a text row.
     */
    QBImageView2 scanCircle;
    /**
     * Parent of the image, the ring and every text row. It is centred in this view and sized to
     * its content.
     */
    QBRelativeLayout container;

    /**
     * Id of the most recently added child. Each new child takes ++lastViewId, so ids run 1, 2, 3
     * and so on, and the scan image gets 1 once buildScanImage() has run.
     */
    int lastViewId = 0;

    /**
     * Created lazily with the first row. A null or empty list tells createTextView that the next
     * row is the first one.
     */
    List<ThemeTextView> descriptionViews;


    public final static String TAG = SafetyShieldView.class.getSimpleName();

    /**
     * The first two rows carry a number and go through addCountDescription(). The other four are
     * fixed texts for addDescription().
     */
    enum ShieldRow {
        USED_DAYS,
        UNSAFE_SITE_COUNT,
        PAGE_SAFE_DESC,
        DOWNLOAD_SAFE_DESC,
        DEEP_DEFENSE_OFF,
        DEEP_DEFENSE_ON
    }

    public SafetyShieldView(Context context) {

        super(context);
        // Full width, with a fixed height from a dimension resource.
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelOffset(R.dimen.ol));
        setLayoutParams(params);
        setUseMaskForNightMode(true);
        // Must run before any row is added, since both add methods put their rows into container.
        buildScanImage();

    }

    //创建一个text
    private ThemeTextView createTextView(float alpha) {
        ThemeTextView mTextView = new ThemeTextView(getContext());

        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The first row gets the top margin from dimen op, and every later row gets the one from
        // dimen oq.
        if (descriptionViews == null || descriptionViews.size() == 0) {
            params.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.op);
        } else {
            params.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.oq);
        }

        // lastViewId still holds the previous child's id here, because the caller increments it
        // only afterwards. For example, after the image (id 1) and one row (id 2), the next row is
        // placed below 2 and then takes id 3.
        params.addRule(RelativeLayout.BELOW, lastViewId);

        mTextView.setLayoutParams(params);

        mTextView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));

        mTextView.setTextColorId("theme_color_setting_safety_shield_text_normal");

        ViewAlphaHelper.setViewAlpha(mTextView, alpha);

        return mTextView;
    }


    //添加描述
    public ThemeTextView addDescription(ShieldRow row, float alpha) {

        //计数类描述由 addCountDescription 处理
        if (row == ShieldRow.USED_DAYS || row == ShieldRow.UNSAFE_SITE_COUNT) {
            // Nothing is added for the counting rows, and null is returned.
            return null;
        }

        ThemeTextView mTextView = createTextView(alpha);

        if (row == ShieldRow.PAGE_SAFE_DESC) {

            mTextView.setText(ResourceHelper.getStringById(R.string.a9z));

        } else if (row == ShieldRow.DOWNLOAD_SAFE_DESC) {
            mTextView.setText(ResourceHelper.getStringById(R.string.a_0));
        } else if (row == ShieldRow.DEEP_DEFENSE_OFF) {

            mTextView.setText(ResourceHelper.getStringById(R.string.a_1));

        } else if (row == ShieldRow.DEEP_DEFENSE_ON) {

            mTextView.setText(ResourceHelper.getStringById(R.string.a_2));

        }

        // Set only after createTextView has used the old value as this row's anchor, so the next
        // row will sit below this one.
        mTextView.setId(++lastViewId);

        container.addView(mTextView);

        if (descriptionViews == null) {
            descriptionViews = new ArrayList<ThemeTextView>();
        }

        // Kept so revealItems() can animate it.
        descriptionViews.add(mTextView);


        return mTextView;
    }

    public ThemeTextView addCountDescription(ShieldRow row, int count, float alpha) {

        ThemeTextView mTextView = null;

        // For other rows, or a count of zero or less, nothing is added and null is returned, so no
        // gap is left in the stack.
        if ((row == ShieldRow.USED_DAYS
                || row == ShieldRow.UNSAFE_SITE_COUNT)
                && count > 0) {

            mTextView = createTextView(alpha);

            ViewAlphaHelper.setViewAlpha(mTextView, alpha);

            StringBuilder sb = new StringBuilder();

            if (row == ShieldRow.USED_DAYS) {
                // The text is prefix, space, count, space, suffix. For count 12, the digits are
                // the two characters after the prefix and its space.
                sb.append(ResourceHelper.getStringById(R.string.a9v)).append(" ").append(count).append(" ").append(ResourceHelper.getStringById(R.string.a9w));
            } else if (row == ShieldRow.UNSAFE_SITE_COUNT) {
                sb.append(ResourceHelper.getStringById(R.string.a9x)).append(" ").append(count).append(" ").append(ResourceHelper.getStringById(R.string.a9y));
            }

            String content = sb.toString();


            SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(content);

            String countStr = String.valueOf(count);

            // indexOf finds the first place the digits appear anywhere in the text, and the span
            // starts there. With countStr "12" it covers counStart to counStart + 2.
            int counStart = content.indexOf(countStr);

            mSpannableStringBuilder.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_safety_shield_text_highlight)), counStart, counStart + countStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            mTextView.setText(mSpannableStringBuilder);

            mTextView.setId(++lastViewId);

            container.addView(mTextView);

            if (descriptionViews == null) {
                descriptionViews = new ArrayList<ThemeTextView>();
            }

            descriptionViews.add(mTextView);
        }

        return mTextView;
    }

    public SafetyShieldView(Context context, String background_normal) {
        this(context);
        // Same setup as the one-argument constructor, then this view's background is set from the
        // given resource id, with NONE as the second id.
        setBackgroundNormalIds(background_normal, ViewBackgroundHelper.NONE);
    }

    public void buildScanImage() {

        // Calling buildScanImage() again builds a second container and image on top of the first, and
        // lastViewId keeps counting.
        container = new QBRelativeLayout(getContext());
        LayoutParams containerParms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParms.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(containerParms);

        scanBackground = new QBImageView2(getContext());

        // As the first child given an id, the image becomes the anchor for the first text row.
        scanBackground.setId(++lastViewId);

        container.addView(scanBackground);

        addView(container);

    }

    public void fadeOutScanImage(int duration) {
        // Only opacity changes. The image keeps its place, so rows anchored below it do not move,
        // and revealItems() brings it back.
        ViewPropertyAnimatorWrapper.animate(scanBackground).alpha(0.0f).setDuration(duration).start();
    }

    //检测完毕，设置展示
    public void setIconImage(String background_normal_id) {
        if (scanBackground != null) {


            // The ring goes first, so the result icon is not drawn under a leftover scanning ring.
            removeScanCircle();

            int pressedWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.oj);
            int pressedHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.ok);


            LayoutParams params = new RelativeLayout.LayoutParams(pressedWidth, pressedHeight);

            // On fresh params this leaves no centring rule. Together with the next line, the image
            // sits at the top of the container, centred horizontally.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);

            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            scanBackground.setLayoutParams(params);

            scanBackground.setImageNormalIds(background_normal_id);


        }
    }

    public void setIconImageAlpha(String background_normal_id, float alpha) {
        if (scanBackground != null) {
            // Alpha is set before setIconImage(), which does not touch opacity, so the new icon
            // appears at this alpha.
            ViewAlphaHelper.setViewAlpha(scanBackground, alpha);
            setIconImage(background_normal_id);
        }
    }

    //进行检测
    public void showScanning() {

        // The image is centred at one size and a ring of another size is laid over it, also
        // centred. The ring is created only when none exists, so repeated calls just reset the
        // image.
        if (scanBackground != null) {

            int center_size = ResourceHelper.getDimensionPixelOffset(R.dimen.oh);

            LayoutParams params = new RelativeLayout.LayoutParams(center_size, center_size);

            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            scanBackground.setLayoutParams(params);

            scanBackground.setImageNormalIds("setting_safety_scanning_bg");

            if (scanCircle == null) {

                scanCircle = new QBImageView2(getContext());

                int circle_size = ResourceHelper.getDimensionPixelOffset(R.dimen.oi);

                LayoutParams params1 = new RelativeLayout.LayoutParams(circle_size, circle_size);

                params1.addRule(RelativeLayout.CENTER_IN_PARENT);

                scanCircle.setLayoutParams(params1);

                scanCircle.setImageNormalIds("setting_safety_scanning_circle");

                // Added after the image, so it is drawn on top of it. With no id, it leaves
                // lastViewId and the row anchors unchanged.
                container.addView(scanCircle);

            }

        }

    }

    public void setShieldTitle(String title) {
        // The string is used as a background resource id for this view, the same call the
        // two-argument constructor makes.
        setBackgroundNormalIds(title, ViewBackgroundHelper.NONE);
    }


    public void revealItems(int duration) {
        // Brings the image to full opacity and every stored row to 0.75, all over the same
        // duration, so rows created with a lower alpha fade in this way.
        ViewPropertyAnimatorWrapper.animate(scanBackground).alpha(1.0f).setDuration(duration).start();

        if (descriptionViews != null) {
            for (int i = 0; i < descriptionViews.size(); i++) {
                ViewPropertyAnimatorWrapper.animate(descriptionViews.get(i)).alpha(.75f).setDuration(duration).start();
            }
        }
    }

    public QBImageView2 getScanCircle() {
        // Null whenever no scan is shown, that is, before showScanning() or after removeScanCircle().
        return scanCircle;
    }


    //移除扫描圆圈
    public void removeScanCircle() {
        if (scanCircle != null) {
            // The ring is blanked and made invisible before it leaves the container.
            scanCircle.setImageNormalIds("transparent");
            ViewAlphaHelper.setViewAlpha(scanCircle, 0f);
            container.removeView(scanCircle);
            // Cleared so the next showScanning() creates a new ring.
            scanCircle = null;
        }
    }
}
