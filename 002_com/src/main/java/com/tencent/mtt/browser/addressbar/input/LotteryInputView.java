/*
 * Shows a lottery suggestion in the address bar input list as a row of ball labels above one title
 * line. Each setItem call throws the old children away and builds the tree again: base views from
 * super.createViews(), then the lottery rows, then a divider, and only then the base binding and
 * the lottery text. The public view fields stay null until the first setItem.
 */
package com.tencent.mtt.browser.addressbar.input;

import MTT.AssWordLottery;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class LotteryInputView extends SuggestionItemView {
    public SkinLinearLayout container;
    public TextIconRowView lotteryView;
    public ThemeTextView titleText;

    public LotteryInputView(Context context) {
        super(context);
    }

    /**
     * This adds the lottery rows to contentLayout and sets iconView, so setItem runs it after
     * super.createViews().
     */
    private void createLotteryRows() {
        container = new SkinLinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        contentLayout.addView(container, layoutParams);

        lotteryView = new TextIconRowView(getContext());
        // The ball row gets a fixed height and a bottom margin from dimension resources, which
        // space it from the title below it; the red background goes with the left texts and the
        // blue one with the right texts.
        LinearLayout.LayoutParams lotteryParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelOffset(R.dimen.gn));
        lotteryParams.bottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.gr);
        lotteryView.leftIcon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.adrbar_input_lottory_red_bkg);
        lotteryView.rightIcon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.adrbar_input_lottory_blue_bkg);
        container.addView(lotteryView, lotteryParams);

        int textSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hh);
        titleText = new ThemeTextView(getContext());
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleText.setTextSize(textSize);
        titleText.setTextColorKey("theme_adrbar_input_list_url_normal");
        titleText.setGravity(Gravity.LEFT);
        container.addView(titleText, titleParams);

        iconView.setIconRes(com.tencent.mtt.R.drawable.adrbar_input_icon_lottory);
    }

    /**
     * Left empty. setItem calls super.createViews() itself just before rebuilding the rows.
     */
    @Override
    public void createViews() {

    }

    @Override
    public void setItem(SearchSuggestion item) {
        // Views are created anew on every call, so without this each rebind would stack another
        // set of rows under the old ones.
        removeAllViews();

        super.createViews();
        createLotteryRows();
        // The divider goes in after the rows, and super.setItem runs only once every view it may
        // touch exists.
        addDivider();
        super.setItem(item);

        // The lottery data is the suggestion's payload. If that is not an AssWordLottery, the rows
        // get no text.
        if (item.payload instanceof AssWordLottery) {
            AssWordLottery szWordLottery = (AssWordLottery) item.payload;
            // Empty strings are dropped before the balls are stored; when redBalls is null,
            // leftTexts keeps whatever the new TextIconRowView starts with, and leftCount is read
            // from that.
            if (szWordLottery.redBalls != null) {
                lotteryView.leftTexts = StringUtils.removeEmptyStr(szWordLottery.redBalls);
            }
            // The count follows the filtered list, so redBalls {"03", "", "17"} gives two texts
            // and a leftCount of 2.
            lotteryView.leftCount = lotteryView.leftTexts.size();
            if (szWordLottery.blueBalls != null) {
                lotteryView.rightTexts = StringUtils.removeEmptyStr(szWordLottery.blueBalls);
            }
            lotteryView.rightCount = lotteryView.rightTexts.size();
            // Title and subtitle are joined with no separator, then a space, then the description.
            titleText.setText(szWordLottery.title + szWordLottery.subtitle + " " + szWordLottery.description);
        }
    }
}
