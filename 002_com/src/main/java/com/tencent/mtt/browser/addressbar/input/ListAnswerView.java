/*
 * Answer row in list style that builds the same three text views as DirectAnswerView, but with
 * list colour keys. It fills them the same way from a weather or time payload. It stays clickable
 * and keeps the base row's action button and contentLayout params. createViews must run before
 * setItem.
 */
package com.tencent.mtt.browser.addressbar.input;

import MTT.AssWordTime;
import MTT.AssWordWeather;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class ListAnswerView extends SuggestionItemView
{
    private ThemeTextView firstTextView;
    private ThemeTextView secondTextView;
    private ThemeTextView thirdTextView;
    
    public ListAnswerView(Context context) {
        super(context);
    }
    
    /**
     * Must run after super.createViews, because it adds views into contentLayout from the base
     * row.
     */
    private void initViews() {
        this.firstTextView = new ThemeTextView(getContext());
        this.firstTextView.setThemeColorKey("theme_adrbar_input_list_text_normal"); //list的主文字样式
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
        this.secondTextView.setThemeColorKey("theme_adrbar_input_list_url_normal"); //list的次文字样式
        container.addView(this.secondTextView, params);
        
        this.thirdTextView = new ThemeTextView(getContext());
        params = new LinearLayout.LayoutParams(-2,-2);
        this.thirdTextView.setTextSize(smallTextSize);
        this.thirdTextView.setThemeColorKey("theme_adrbar_input_list_url_normal");
        container.addView(this.thirdTextView, params);
    }
    
    @Override
    public void createViews() {
        super.createViews();
        initViews();
    }
    
    @Override
    public void setItem(SearchSuggestion item) {
        super.setItem(item);
        // The summary is passed to the icon whatever the payload type.
        iconView.setSummary(item.summary);
        if (item.payload instanceof AssWordWeather) {
            AssWordWeather weather = (AssWordWeather)item.payload;
            // The temperature is followed by the degree Celsius sign, so a value of 25 shows as
            // "25℃".
            String firstText = weather.temperature + "\u2103";
            firstTextView.setText(firstText);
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
