/*
 * Builds a settings panel with an optional push toggle row, a themed preload image and a centred
 * caption, and routes clicks on the row to its switch. The push row is created only when
 * EngineConfig reports push support. The row's change listener records a stat action, saves the
 * new state through the inherited themeConfig and then asks the engine to send a preload message.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class ToggleSettingView extends SettingsPanelBase implements View.OnClickListener {
    /**
     * Stays null when push is unsupported; this view is registered as a click listener only on
     * this row.
     */
    private SettingItemView pushSwitch;

    private QBImageView2 iconView;

    public ToggleSettingView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
    	SkinLinearLayout ll = createItemLayout(0);
        if (EngineConfig.getInstance().isPushSupported()) {
	        pushSwitch = new SettingItemView(context, 100, 100);
	        pushSwitch.setId(0);
	        pushSwitch.showLoading(true, new SwitchView.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(View view, boolean isChecked) {
					// Action 353 is recorded when the switch turns on and 354 when it turns off.
					if (isChecked)
						StatCollector.getInstance().recordAction(353);
					else
						StatCollector.getInstance().recordAction(354);

					// The setting is saved before the preload message goes out.
					themeConfig.setPushEnabled(isChecked);
					BrowserEngine.getInstance().sendPreloadMessage();
				}
	        });
	        // The initial state comes from the stored setting.
	        pushSwitch.setChecked(themeConfig.isPushEnabled());
	        pushSwitch.setTitle(ResourceHelper.getStringById(com.android.browserirob.R.string.ir));
	        pushSwitch.setOnClickListener(this);
	        ll.addView(pushSwitch);
        }
        iconView = new QBImageView2(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // With tinted icons the bitmap is recoloured, and setTargetDensity makes the new drawable
        // scale to the display density.
        if (BrowserEngine.getInstance().getLoader().useTintedIcons) {
        	BitmapDrawable d = new BitmapDrawable(ColorUtils.tintBitmap(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_preload_image_normal), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_bookmark_item_unchecked_image_color) ));
            d.setTargetDensity(ResourceHelper.getDisplayMetrics());
            iconView.setImageDrawable(d);
        } else {
            iconView.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_preload_image_normal));
        }
        // Full width (-1), with the height taken from a dimension resource.
        LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nk));
        iconView.setLayoutParams(ilp);
        // 0x80 / 255 = 128 / 255 ≈ 0.502, so the image is drawn at about half opacity in night
        // mode.
        float alpha = BrowserEngine.getInstance().getLoader().isNightMode() ? 0.5019608f : 1.0f;//0x80
        ViewAlphaHelper.setAlpha(iconView, alpha);
        ll.addView(iconView);

        ThemeTextView tv = new ThemeTextView(context);
        tv.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_push_text_normal));
        tv.setTextSize(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.hh));
        tv.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.kw));
        tv.setGravity(Gravity.CENTER);
        // Full width (-1) and wrap-content height (-2).
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        tv.setLayoutParams(lp);

        // The item layout is added before the caption, so the caption is the later child.
        this.addView(ll);
        this.addView(tv);
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	// Id 0 is the push row set in buildLayout, the only view this listener is attached to.
    	case 0:
    		pushSwitch.toggle();
    		break;
    	}
    }
}
