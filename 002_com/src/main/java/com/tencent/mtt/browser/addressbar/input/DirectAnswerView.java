/*
 * Suggestion row for a direct answer, filled from a weather or time payload. It shows a large
 * first line on the left and two small lines stacked on the right. createViews builds the base row
 * first and then these text views, so setItem depends on createViews having run.
 */
package com.tencent.mtt.browser.addressbar.input;

import MTT.AssWordTime;
import MTT.AssWordWeather;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class DirectAnswerView extends SuggestionItemView
{
    private ThemeTextView firstTextView;
    private ThemeTextView secondTextView;
    private ThemeTextView thirdTextView;
    
    public DirectAnswerView(Context context) {
        super(context);
        // The row is made non-clickable, unlike ListAnswerView.
        setClickable(false);
    }
    
    /**
     * Adds its views into contentLayout from SuggestionItemView, so it must run after
     * super.createViews. It also sets a right margin on contentLayout and hides actionButton.
     */
    private void initViews() {
        this.firstTextView = new ThemeTextView(getContext());
        this.firstTextView.setThemeColorKey("theme_adrbar_input_direct_first_text_normal");
        this.firstTextView.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hu));
        this.contentLayout.addView(this.firstTextView, new FrameLayout.LayoutParams(-2,-2, 19));
        
        SkinLinearLayout container = new SkinLinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.RIGHT);
        contentLayout.addView(container, new FrameLayout.LayoutParams(-2,-2, 21));
        
        LinearLayout.LayoutParams params;
        
        this.secondTextView = new ThemeTextView(getContext());
        params = new LinearLayout.LayoutParams(-2,-2);
        // Only the second line gets a bottom margin, which separates it from the third.
        params.bottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.gh);
        this.secondTextView.setTextSize(smallTextSize);
        this.secondTextView.setThemeColorKey("theme_adrbar_input_direct_second_text_normal");
        container.addView(this.secondTextView, params);
        
        this.thirdTextView = new ThemeTextView(getContext());
        params = new LinearLayout.LayoutParams(-2,-2);
        this.thirdTextView.setTextSize(smallTextSize);
        this.thirdTextView.setThemeColorKey("theme_adrbar_input_direct_second_text_normal");
        container.addView(this.thirdTextView, params);
        
        // The cast requires contentLayout to carry RelativeLayout params; any other type throws
        // ClassCastException.
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
        rp.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.gt);
        contentLayout.setLayoutParams(rp);
        
        actionButton.setVisibility(View.GONE);
    }
    
    @Override
    public void createViews() {
        super.createViews();
        initViews();
    }
    
    @Override
    public void setItem(SearchSuggestion item) {
        super.setItem(item);
        // The summary is passed to the icon for every payload type.
        iconView.setSummary(item.summary);
        if (item.payload instanceof AssWordWeather) {
            AssWordWeather weather = (AssWordWeather)item.payload;
            // The temperature is followed by the degree Celsius sign, so a value of 25 shows as
            // "25℃".
            String firstText = weather.temperature + "\u2103";
            firstTextView.setText(firstText);
            // Each small line joins a start and an end value with one space.
            secondTextView.setText(weather.upperStart + " " + weather.upperEnd);
            thirdTextView.setText(weather.lowerStart + " " + weather.lowerEnd);
        }
        else if (item.payload instanceof AssWordTime) {
            AssWordTime time = (AssWordTime)item.payload;
            firstTextView.setText(time.time);
            secondTextView.setText(time.upperStart + " " + time.upperEnd);
            thirdTextView.setText(time.lowerStart + " " + time.lowerEnd);
        }
    }
}
