/*
 * Supplies a list with one row of a fixed height. The row shows one of two variants: an error
 * picture with a hint, a sub-hint and a footer line, or a watermark picture with the text 无购买记录.
 * The hasRecords flag picks the variant. The item view type follows the flag, and EmptyHolder
 * reads it once, in its constructor, to choose the picture and which texts to show. The three
 * create methods build the text views, each one sized to its default string at its font size, and
 * store them in adapter fields.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.external.news.article.ReadSummaryView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

/**
为空默认提示页
 */
public class EmptyStateAdapter extends EditableAdapter{
    final int viewTypePlain = 500; //容纳无购买记录的页面
    final int viewTypeRecords = 501; //容纳系统异常图像的页面
    Context context = null;
    /**
     * Row height in pixels, used for the item height, the total height, the holder's layouts and
     * the image's vertical offset.
     */
    int height = 0;
    /**
     * True selects the error variant and false selects the watermark with 无购买记录; getItemViewType
     * and each new EmptyHolder read it.
     */
    boolean hasRecords = false;
    public EmptyStateAdapter(Context context, int height, boolean hasRecords, ScrollbarRecyclerView listView){
        super(listView);
        this.context = context;
        this.height = height;
        this.hasRecords = hasRecords;
    }
    public void onAttached() {

    }

    public void onRelease() {

    }

    /**
     * Builds a new holder for any view type; the variant comes from hasRecords at construction,
     * not from viewType.
     */
    @Override
    public EditableItemBase createItemHolder(ViewGroup parent, int viewType) {
        return new EmptyHolder();
    }

    /**
     * Only changes the flag. A holder that is already built keeps its views, so PurchaseListPage
     * calls this before setAdapter.
     */
    public void setHasRecords(boolean hasRecords) {
        this.hasRecords = hasRecords;
    }
    /**
     * Always exactly one row, in both variants.
     */
    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Item height and total height both equal the constructor height, because the single row fills
     * the list.
     */
    @Override
    public int getItemHeight(int pos) {
        return height;
    }

    @Override
    public int getTotalHeight() {
        return height;
    }

    /**
     * Returns 501 when the flag is set and 500 otherwise.
     */
    @Override
    public int getItemViewType(int pos) {
        return (hasRecords)? viewTypeRecords: viewTypePlain;
    }

    public class EmptyHolder extends EditableItemBase{
        /**
         * Nests three layouts, each height pixels tall or filling its parent; the innermost is
         * vertical and stacks the image, hint, sub-hint and footer.
         */
        public EmptyHolder(){
            SkinLinearLayout contentLayout = new SkinLinearLayout(context);
            contentLayout.setFocusable(false);
            contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.contentView = contentLayout;
            // Replaces the params set above, so the row ends up full width and exactly height
            // pixels tall.
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

            SkinLinearLayout baseLayout = new SkinLinearLayout(context);
            contentLayout.addView(baseLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

            SkinLinearLayout wrapper = new SkinLinearLayout(context);
            wrapper.setOrientation(LinearLayout.VERTICAL);
            baseLayout.addView(wrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            QBImageView2 title = new QBImageView2(context);
            int imageSide = ResourceHelper.getDimensionPixelSize(R.dimen.ug);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(imageSide, imageSide);
            // Centres the image in the row and then raises it by the summary header height; for
            // example, a height of 1000 with a 200 pixel image and a header of 100 gives 500 - 100
            // - 100 = 300.
            layoutParam.topMargin = height / 2 - imageSide / 2 - ReadSummaryView.headerHeight;
            layoutParam.gravity = Gravity.CENTER;
            // The error icon for the flagged variant, the watermark otherwise.
            if(hasRecords){
                title.setImageNormalIds("theme_erroricon_network");
            }
            else {
                title.setImageNormalIds("read_summary_watermark");
            }
            title.setLayoutParams(layoutParam);
            wrapper.addView(title);

            // The text views are stored in adapter fields, so each new holder replaces the
            // references from the previous one. All three start GONE, and the branch below shows
            // the ones its variant needs.
            hintView = createHintView();
            wrapper.addView(hintView);
            int contentFontSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
            // The width is measured at the hint font size so the view is just wide enough for its
            // text; both branches below measure again for the text they set.
            int textWidth = StringUtils.getStringWidth(ResourceHelper.getStringById(R.string.a2e), contentFontSize);
            hintView.setText(ResourceHelper.getStringById(R.string.a2e));
            hintView.setWidth(textWidth);
            hintView.setVisibility(View.GONE);

            subHintView = createSubHintView();
            wrapper.addView(subHintView);
            subHintView.setVisibility(View.GONE);

            footerView3 = createFooterView();
            wrapper.addView(footerView3);
            footerView3.setVisibility(View.GONE);

            // Error variant: the hint gets R.string.tj at its measured width, and all three texts
            // become visible.
            if(hasRecords){
                String emptyString = ResourceHelper.getStringById(R.string.tj);
                textWidth = StringUtils.getStringWidth(emptyString, contentFontSize);
                hintView.setText(emptyString);
                hintView.setWidth(textWidth);
                hintView.setVisibility(View.VISIBLE);
                subHintView.setVisibility(View.VISIBLE);
                footerView3.setVisibility(View.VISIBLE);
            }
            else {
                // Watermark variant: only the hint is shown, sized to 无购买记录; the sub-hint and
                // footer stay GONE.
                textWidth = StringUtils.getStringWidth("无购买记录", contentFontSize);
                hintView.setText("无购买记录");
                hintView.setWidth(textWidth);
                hintView.setVisibility(View.VISIBLE);
            }
        }
    }

    ThemeTextView hintView = null,subHintView = null, footerView3 = null;
    /**
     * Builds a centred themed text view. Its layout width is the measured width of R.string.tj,
     * and its height is R.dimen.xh plus one text line at the R.dimen.hl size. It sits below a top
     * margin of R.dimen.xc.
     */
    public ThemeTextView createHintView() {

        int contentFontSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
        String emptyString = ResourceHelper.getStringById(R.string.tj);
        ThemeTextView mEmptyView = new ThemeTextView(context);
        int textWidth = StringUtils.getStringWidth(emptyString, contentFontSize);
        int textHeight = ResourceHelper.getDimensionPixelSize(R.dimen.xh)
                + StringUtils.getStringHeight(contentFontSize);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(textWidth, textHeight);
        layoutParam.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xc);
        layoutParam.gravity = Gravity.CENTER;
        mEmptyView.setTextSize(contentFontSize);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setLayoutParams(layoutParam);
        mEmptyView.setText(emptyString);
        mEmptyView.setTextColorId("read_error_hint_text");
        return mEmptyView;
    }

    /**
     * Same shape as createHintView, but with the R.dimen.hj size, R.string.tk, a top margin of
     * R.dimen.xd and the sub-hint colour.
     */
    public ThemeTextView createSubHintView() {

        int contentFontSize = ResourceHelper.getDimensionPixelSize(R.dimen.hj);
        String emptyString = ResourceHelper.getStringById(R.string.tk);
        ThemeTextView mEmptyView = new ThemeTextView(context);
        int textWidth = StringUtils.getStringWidth(emptyString, contentFontSize);
        int textHeight = ResourceHelper.getDimensionPixelSize(R.dimen.xh)
                + StringUtils.getStringHeight(contentFontSize);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(textWidth, textHeight);
        layoutParam.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xd);
        layoutParam.gravity = Gravity.CENTER;
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setTextSize(contentFontSize);
        mEmptyView.setLayoutParams(layoutParam);
        mEmptyView.setText(emptyString);
        mEmptyView.setTextColorId("read_error_sub_hint_text");
        return mEmptyView;
    }

    /**
     * Identical to createSubHintView except that its text is R.string.tl.
     */
    public ThemeTextView createFooterView() {
        int contentFontSize = ResourceHelper.getDimensionPixelSize(R.dimen.hj);
        String emptyString = ResourceHelper.getStringById(R.string.tl);
        ThemeTextView mEmptyView = new ThemeTextView(context);
        int textWidth = StringUtils.getStringWidth(emptyString, contentFontSize);
        int textHeight = ResourceHelper.getDimensionPixelSize(R.dimen.xh)
                + StringUtils.getStringHeight(contentFontSize);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(textWidth, textHeight);
        layoutParam.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xd);
        layoutParam.gravity = Gravity.CENTER;
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setTextSize(contentFontSize);
        mEmptyView.setLayoutParams(layoutParam);
        mEmptyView.setText(emptyString);
        mEmptyView.setTextColorId("read_error_sub_hint_text");
        return mEmptyView;
    }
}
