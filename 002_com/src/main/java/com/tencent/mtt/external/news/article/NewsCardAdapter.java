/*
 * Builds and binds the rows of a news article list, using several layouts chosen per row.
 * resolveItemType picks a layout type from the adapter's section value in position and the row
 * index. createItemHolder then builds a CellViewHolder whose setLayoutType assembles the view tree
 * for that type, and onBindCell fills it from a ReadItemInfo. Each builder records the type it
 * actually built as the id of mContentLayout, and the watermark placement, bindCell and
 * applyFlagBadge branch on that id rather than on the requested type. Row heights are not measured
 * here: getItemHeight returns the value stored in each item's index field.
 */
package com.tencent.mtt.external.news.article;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadArticleInfo;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadItemInfo;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.LinkedList;

/**
 * Relies on state that is used here but not declared here: the items list, the section value
 * position that drives layout choice, context, article and the autoLoad flag read in bindCell.
 * mShowTopGap and mIsLargeText are read by the builders when a holder is built, so a later change
 * to them reaches only holders created afterwards.
 */
public class NewsCardAdapter extends BaseArticleListAdapter {

    // 大屏标题字体大小
    public static final int LARGE_TITLE_TEXT_SIZE = ResourceHelper.getDimensionPixelSize(R.dimen.ho);

    // 标准标题字体大小
    public static final int TITLE_TEXT_SIZE = ResourceHelper.getDimensionPixelSize(R.dimen.hn);

    // 标准摘要字体大小
    public static final int ABSTRACT_TEXT_SIZE = ResourceHelper.getDimensionPixelSize(R.dimen.hh);

    // 大屏摘要字体大小
    public static final int LARGE_ABSTRACT_TEXT_SIZE = ResourceHelper.getDimensionPixelSize(R.dimen.hi);

    // 段子摘要字体大小
    public static final int JOKE_ABSTRACT_TEXT_SIZE = ResourceHelper.getDimensionPixelSize(R.dimen.hk);

    // 大屏段子摘要字体大小
    public static final int LARGE_JOKE_ABSTRACT_TEXT_SIZE = ResourceHelper.getDimensionPixelSize(R.dimen.hl);

    // 摘要底部间距
    public static final int ABSTRACT_BOTTOM_MARGIN = ResourceHelper.getDimensionPixelOffset(R.dimen.u7);

    // 标题底部间距
    public static final int TITLE_BOTTOM_MARGIN = ResourceHelper.getDimensionPixelOffset(R.dimen.u8);

    /**
     * Abstract bottom margin used in place of ABSTRACT_BOTTOM_MARGIN when ReadManager reports a
     * small screen; the joke layout uses the same pair as the abstract's top margin instead.
     */
    public static final int LARGE_ABSTRACT_BOTTOM_MARGIN = ResourceHelper.getDimensionPixelOffset(R.dimen.u9);

    /**
     * Title bottom margin used in place of TITLE_BOTTOM_MARGIN when ReadManager reports a small
     * screen, in the image-right, image-top and card/joke title setups.
     */
    public static final int LARGE_TITLE_BOTTOM_MARGIN = ResourceHelper.getDimensionPixelOffset(R.dimen.u_);

    // Item左右边距
    public static final int HORIZONTAL_MARGIN = ResourceHelper.getDimensionPixelOffset(R.dimen.v8);

    // Item上下间距
    public static final int VERTICAL_MARGIN = ResourceHelper.getDimensionPixelOffset(R.dimen.v9);

    public static final int CARD_MARGIN = ResourceHelper.getDimensionPixelOffset(R.dimen.v_);

    // 标准模式图片宽度
    public static final int SMALL_IMAGE_WIDTH = ResourceHelper.getDimensionPixelOffset(R.dimen.va);

    // 大屏模式图片宽度
    public static final int LARGE_IMAGE_WIDTH = ResourceHelper.getDimensionPixelOffset(R.dimen.vc);

    // 文字区右边距
    public static final int TEXT_RIGHT_MARGIN = ResourceHelper.getDimensionPixelSize(R.dimen.vf);

    // 标题行距
    public static final int TITLE_LINE_SPACING = ResourceHelper.getDimensionPixelSize(R.dimen.vg);

    // 摘要行距
    public static final int ABSTRACT_LINE_SPACING = ResourceHelper.getDimensionPixelSize(R.dimen.vi);

    // 段子行距
    public static final int JOKE_LINE_SPACING = ResourceHelper.getDimensionPixelSize(R.dimen.vj);

    public static final int LARGE_SPACING = ResourceHelper.getDimensionPixelSize(R.dimen.vk);

    // 大图渐变比例基数
    public static final int ITEM_SPACING = ResourceHelper.getDimensionPixelSize(R.dimen.vl);

    public static final int LARGE_ITEM_SPACING = ResourceHelper.getDimensionPixelSize(R.dimen.w9);

    public static final int IMAGE_RATIO_BASE = ResourceHelper.getDimensionPixelSize(R.dimen.w_);

    public static final int BOTTOM_GAP = ResourceHelper.getDimensionPixelSize(R.dimen.wa);

    // 标题底部留空
    public static final int TITLE_BOTTOM_PADDING = ResourceHelper.getDimensionPixelOffset(R.dimen.ve);

    // 顶部额外间距
    public static final int UNREAD_TOP_GAP = ResourceHelper.getDimensionPixelSize(R.dimen.vs);

    // 列表左右间距
    public static final int SIDE_PADDING = ResourceHelper.getDimensionPixelOffset(R.dimen.vw);

    // 底部间距
    public static final int BOTTOM_PADDING = ResourceHelper.getDimensionPixelOffset(R.dimen.vy);

    // item内部左右间距
    public static final int INNER_HORIZONTAL_PADDING = ResourceHelper.getDimensionPixelOffset(R.dimen.w0);

    // 卡片图片宽度
    public static final int CENTER_IMAGE_WIDTH = ResourceHelper.getDimensionPixelOffset(R.dimen.w4);

    // 卡片图片高度
    public static final int CENTER_IMAGE_HEIGHT = ResourceHelper.getDimensionPixelOffset(R.dimen.w5);

    // 卡片图片上边距
    public static final int IMAGE_TOP_MARGIN = ResourceHelper.getDimensionPixelOffset(R.dimen.w6);

    // 卡片图片右边距
    public static final int IMAGE_RIGHT_MARGIN = ResourceHelper.getDimensionPixelOffset(R.dimen.w7);

    // 内部左右边距
    public static final int SIDE_GAP = ResourceHelper.getDimensionPixelSize(R.dimen.xg);

    // 卡片内容宽度
    public static final int CONTENT_WIDTH = BrowserEngine.getInstance().getWidth2() -
            SIDE_PADDING * 2 - SIDE_GAP * 2;

    // 段子模式图片高度
    public static final int JOKE_IMAGE_HEIGHT = ResourceHelper.getDimensionPixelOffset(R.dimen.w8);

    // 底部标题栏高度
    public static final int BOTTOM_TITLE_HEIGHT = ResourceHelper.getDimensionPixelSize(R.dimen.xw);

    // Fixed row heights that ReadPageCache gives the rows it lays out, summed from the sizes the
    // card and joke builders below use: content margins, split lines, title lines with their
    // spacing and bottom margin, the info bar and the image.
    private static final int TITLE_LINE_HEIGHT = StringUtils.getStringHeight(TITLE_TEXT_SIZE) + TITLE_LINE_SPACING;

    /**
     * Height of one text line at the focus header's text size, counted as the info bar or joke
     * source line in the row-height sums. For example, with BOTTOM_PADDING 8, the two blank strips
     * 6 and 10, TITLE_LINE_HEIGHT 40, TITLE_BOTTOM_MARGIN 4 and this value 30, textItemHeight is
     * 16 + 6 + 80 + 4 + 30 + 10 = 146.
     */
    private static final int INFO_BAR_HEIGHT = StringUtils.getStringHeight(ReadFocusHeaderView.headerTextSize);

    // 卡片无图高度: two title lines between the split lines
    public static final int textItemHeight = BOTTOM_PADDING * 2 + ResourceHelper.getDimensionPixelSize(R.dimen.w2)
            + TITLE_LINE_HEIGHT * 2 + TITLE_BOTTOM_MARGIN + INFO_BAR_HEIGHT + ResourceHelper.getDimensionPixelSize(R.dimen.w3);

    // 卡片有图高度: the image with its top margin
    public static final int imageItemHeight = BOTTOM_PADDING * 2 + IMAGE_TOP_MARGIN + CENTER_IMAGE_HEIGHT;

    // 段子有图高度: one title line, the source line and the image
    public static final int previewImageItemHeight = BOTTOM_PADDING * 2 + TITLE_LINE_HEIGHT + TITLE_BOTTOM_MARGIN
            + INFO_BAR_HEIGHT + JOKE_IMAGE_HEIGHT;

    // 来源字号
    public final int sourceTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hf);

    // 大标题字号(大字号)
    public final int longTitleLargeTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hp);

    // 大标题字号
    public final int longTitleTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.ho);

    // 标准模式图片高度
    public final int smallImageHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.vb);

    // 大屏模式图片高度
    public final int largeImageHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.vd);

    // 大标题行距
    public final int longTitleLineSpacing = ResourceHelper.getDimensionPixelSize(R.dimen.vh);

    /**
     * Layout type codes returned by getItemViewType and switched on in setLayoutType. They are
     * declared final with constant initializers so they can serve as case labels. Builders also
     * store them as the id of mContentLayout, which is how a bound holder knows its layout.
     */
    final byte TYPE_FOCUS = 0;

    /**
     * Text column on the left and a fixed-size image aligned right and centred vertically, with a
     * divider line at the bottom. It is the type for rows after the first in sections other than 1
     * to 3.
     */
    final byte TYPE_IMAGE_RIGHT = 1;

    /**
     * Same text column and right-aligned image as TYPE_IMAGE_RIGHT but without the LEFT_OF rule,
     * and with UNREAD_TOP_GAP added above when mShowTopGap is false. It is chosen for a first row
     * whose article has an empty extraInfo, in sections other than 2.
     */
    final byte TYPE_IMAGE_TOP = 2;

    /**
     * Card row: a title and info bar column beside a CENTER_IMAGE_WIDTH by CENTER_IMAGE_HEIGHT
     * image at the top right.
     */
    final byte TYPE_CARD = 3;

    /**
     * Card row with the larger top margin; buildThreeImageLayout records it as the id only when
     * called with largePadding.
     */
    final byte TYPE_CARD_TOP = 4;

    /**
     * Joke row: title, source line and abstract stacked above a full-width image of
     * JOKE_IMAGE_HEIGHT.
     */
    final byte TYPE_JOKE = 5;

    /**
     * Top joke row; buildJokeLayout records it as the id only when mShowTopGap is false, otherwise
     * the id stays TYPE_JOKE.
     */
    final byte TYPE_JOKE_TOP = 6;

    /**
     * Full-width image with a title of up to two lines over a gradient at its bottom; this is the
     * first row of section 1 when extraInfo is present.
     */
    final byte TYPE_FULL_IMAGE = 8;

    /**
     * Requested for a first row with an image outside sections 1 to 3. setLayoutType builds it
     * with largePadding false, which leaves TYPE_FOCUS as the content id, while a TYPE_FOCUS
     * request leaves TYPE_FOCUS_PADDED as the id.
     */
    final byte TYPE_FOCUS_PADDED = 9;

    // 角标上边距
    public final int FLAG_TOP_MARGIN = ResourceHelper.getDimensionPixelOffset(R.dimen.vz);

    // 标题上方留白高度
    public final int SPLIT_LINE_HEIGHT = ResourceHelper.getDimensionPixelSize(R.dimen.w2);

    // 信息条下方留白高度
    public final int SPLIT_LINE_HEIGHT_LARGE = ResourceHelper.getDimensionPixelSize(R.dimen.w3);

    // 是否显示顶部分割边
    public boolean mShowTopGap = false;

    // 是否使用大屏字号
    public boolean mIsLargeText = false;

    private int mPendingType = 0;

    // 列表屏幕宽度
    int mScreenWidth = BrowserEngine.getInstance().getWidth2();

    // 占位字符串
    final String mEmptyText = ResourceHelper.getString(R.string.a20);

    // 文字区view id
    final int TITLE_VIEW_ID = 10001;

    // 图片view id
    final int IMAGE_VIEW_ID = 10002;

    /**
     * Passes the list, source data, summary view, section value and article list to the base class
     * in its own order. mShowTopGap copies data.shown and mIsLargeText comes from
     * ReadManager.isLargeScreen(); both are read once, here.
     */
    public NewsCardAdapter(LinkedList<ReadItemInfo> inAticles, int position, ReadInstance data,
            ScrollbarRecyclerView list, ReadSummaryView summaryView) {
        super(list, data, summaryView, position, inAticles);
        mShowTopGap = data.shown;
        mIsLargeText = ReadManager.isLargeScreen();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemHeight(int position) {
        // An out-of-range position gives 0 instead of throwing. Otherwise the item's index field
        // is returned as the height, the same value bindCell uses as the image height of focus and
        // full-image rows.
        if (0 <= position && position < items.size()) {
            return items.get(position).index;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // position must be a valid index into items.
        return resolveItemType(items.get(position), position);
    }

    /**
     * Maps the section value in position and the row index to a layout type, and only row 0
     * depends on the article. For row 0, a non-empty extraInfo picks TYPE_FULL_IMAGE in section 1,
     * TYPE_FOCUS in sections 2 and 3 and TYPE_FOCUS_PADDED elsewhere, while an empty one picks
     * TYPE_JOKE_TOP in section 2 and TYPE_IMAGE_TOP otherwise. Later rows get TYPE_CARD in
     * sections 1 and 3, TYPE_JOKE in section 2 and TYPE_IMAGE_RIGHT elsewhere; for example,
     * section 2, row 4 gives TYPE_JOKE.
     */
    public int resolveItemType(ReadItemInfo info, int index) {
        // Every branch below overwrites this starting value.
        int type = TYPE_IMAGE_TOP;
        if (this.position == 1) {
            if (index == 0) {
                if (TextUtils.isEmpty(info.article.extraInfo)) {
                    type = TYPE_IMAGE_TOP;
                } else {
                    type = TYPE_FULL_IMAGE;
                }
            } else {
                type = TYPE_CARD;
            }
        } else if (this.position == 2) {
            if (index == 0) {
                if (TextUtils.isEmpty(info.article.extraInfo)) {
                    type = TYPE_JOKE_TOP;
                } else {
                    type = TYPE_FOCUS;
                }
            } else {
                type = TYPE_JOKE;
            }
        } else if (this.position == 3) {
            if (index == 0) {
                if (TextUtils.isEmpty(info.article.extraInfo)) {
                    type = TYPE_IMAGE_TOP;
                } else {
                    type = TYPE_FOCUS;
                }
            } else {
                type = TYPE_CARD;
            }
        } else {
            if (index == 0) {
                if (TextUtils.isEmpty(info.article.extraInfo)) {
                    type = TYPE_IMAGE_TOP;
                } else {
                    type = TYPE_FOCUS_PADDED;
                }
            } else {
                type = TYPE_IMAGE_RIGHT;
            }
        }
        return type;
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup parent, int type) {
        // Makes the parent list's background transparent each time a holder is created; the row
        // backgrounds come from applyCellBackground.
        parent.setBackgroundColor(Color.TRANSPARENT);
        // Creating the inner class through this binds the holder to this adapter, whose context,
        // article, mShowTopGap and mIsLargeText the builders read.
        CellViewHolder holder = this.new CellViewHolder();
        // Builds the whole view tree now. Binding later changes only visibility, text, images,
        // colours and margins, never which views exist.
        holder.setLayoutType(type);
        return holder;
    }

    @Override
    public void onBindCell(EditableItemBase holder, int position, int offset) {
        // The base binding runs first, then the background is chosen from the section and row, and
        // bindCell fills the content. The cast holds because createItemHolder only makes
        // CellViewHolder instances.
        super.onBindCell(holder, position, offset);
        ReadItemInfo info = items.get(position);
        CellViewHolder cell = (CellViewHolder) holder;
        cell.applyCellBackground(info, position);
        cell.bindCell(info, position);
    }

    /**
     * One holder per row view. Its views are created once per holder and reused by whichever
     * builder setLayoutType calls. mSourceView, mFromView and mCommentView either point at
     * mInfoBar's children or, in the joke layout, at views made by addSourceViews.
     */
    public class CellViewHolder extends ArticleViewHolder {
        /**
         * Holds the abstract text, which bindCell sets from tagName. It stays null until the
         * image-right, image-top or joke builder creates it, which is why bindCell null-checks it.
         */
        public ThemeTextView mLargeTitleView;

        /**
         * Source line text; in the image and card layouts it is the info bar's titleView.
         */
        public ThemeTextView mSourceView;

        private ThemeTextView mFromView;

        private ThemeTextView mCommentView;

        /**
         * Inner layout whose view id is set to the layout type that was built; setLayoutType,
         * bindCell and applyFlagBadge read the type back through getId().
         */
        public QBRelativeLayout mContentLayout = new QBRelativeLayout(context);

        public SkinLinearLayout mTextColumn = new SkinLinearLayout(context);

        public ThemeTextView mTitleView = new ThemeTextView(context);

        /**
         * Info bar used by the image and card layouts, where its children become mSourceView,
         * mFromView and mCommentView.
         */
        public ReadFocusHeaderView mInfoBar = new ReadFocusHeaderView(context);

        /**
         * One-pixel divider, which only bindAbstractLayout adds, at the bottom of mCellLayout.
         */
        private SkinLinearLayout mDividerView = new SkinLinearLayout(context);

        /**
         * Root of the row view; it is given this holder so the view can lead back to it.
         */
        public CellContainer mCellLayout = new CellContainer(this);

        public CellViewHolder() {
            // The root fills its FrameLayout parent in both directions. Duplicate parent state
            // lets the row's pressed state reach the root, and the builders enable the same on
            // mContentLayout so the pressed backgrounds show.
            mCellLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            contentView = mCellLayout;
            contentView.setDuplicateParentStateEnabled(true);
        }

        /**
         * Dispatches to one builder per type. The watermark is added after the builder has set
         * mContentLayout's id, so its margins can depend on the type actually built and it sits
         * above the content. An unknown type builds no content, leaving only the watermark in
         * mCellLayout.
         */
        public void setLayoutType(int type) {
            switch (type) {
                case TYPE_FOCUS:
                    buildLargeTitleLayout(true);
                    break;
                case TYPE_IMAGE_RIGHT:
                    buildImageRightLayout();
                    break;
                case TYPE_IMAGE_TOP:
                    buildImageTopLayout();
                    break;
                case TYPE_CARD:
                    buildThreeImageLayout(false);
                    break;
                case TYPE_CARD_TOP:
                    buildThreeImageLayout(true);
                    break;
                case TYPE_JOKE:
                    buildJokeLayout(false);
                    break;
                case TYPE_JOKE_TOP:
                    buildJokeLayout(true);
                    break;
                case TYPE_FULL_IMAGE:
                    buildFullImageLayout(true);
                    break;
                case TYPE_FOCUS_PADDED:
                    buildLargeTitleLayout(false);
                    break;

                default:
                    break;
            }
            // The watermark starts hidden; bindCell decides whether to show it and which flag
            // image it uses.
            watermark = new QBImageView2(context);
            watermark.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            watermark.setImageNormalIds("read_summary_hot_flag");
            // Top rows place the flag below their larger top margin: with mShowTopGap it sits at 2
            // × BOTTOM_PADDING + FLAG_TOP_MARGIN, matching a top card's doubled margin, and
            // without it at BOTTOM_PADDING + UNREAD_TOP_GAP. Other card and joke rows use
            // BOTTOM_PADDING + FLAG_TOP_MARGIN, and every other type keeps the flag at the
            // top-left corner. For example, BOTTOM_PADDING 8 and FLAG_TOP_MARGIN 4 give 20 for a
            // top card with the gap.
            if (mContentLayout.getId() == TYPE_CARD_TOP || mContentLayout.getId() == TYPE_JOKE_TOP) {
                if (mShowTopGap) {
                    params.setMargins(SIDE_PADDING, BOTTOM_PADDING + BOTTOM_PADDING + FLAG_TOP_MARGIN, 0, 0);
                } else {
                    params.setMargins(SIDE_PADDING, BOTTOM_PADDING + UNREAD_TOP_GAP, 0, 0);
                }
            } else if (mContentLayout.getId() == TYPE_CARD || mContentLayout.getId() == TYPE_JOKE) {
                params.setMargins(SIDE_PADDING, BOTTOM_PADDING + FLAG_TOP_MARGIN, 0, 0);
            }
            watermark.setLayoutParams(params);
            ReadUrlHelper.enableNightMask(watermark, 0.5f);
            // Added after the content, so it draws over it within the RelativeLayout.
            mCellLayout.addView(watermark);
        }

        /**
         * 大图布局
         */
        private void buildFullImageLayout(boolean largePadding) {
            // Clears the root first. The content fills the row except for BOTTOM_PADDING at the
            // bottom, the image fills the content, and a title strip of BOTTOM_TITLE_HEIGHT is
            // pinned to the bottom, over the image.
            mCellLayout.removeAllViews();
            // Recorded before anything else, since setLayoutType reads it back to place the
            // watermark.
            mContentLayout.setId(TYPE_FULL_IMAGE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, BOTTOM_PADDING);
            mContentLayout.setLayoutParams(params);
            mContentLayout.setDuplicateParentStateEnabled(true);
            mCellLayout.addView(mContentLayout);

            imageView = new ArticleImageView(context, NewsCardAdapter.this.article);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params2);
            mContentLayout.addView(imageView);

            // A fresh title view replaces the field's initial one, which this layout never
            // attaches.
            mTitleView = new ThemeTextView(context);
            mTitleView.setGravity(Gravity.BOTTOM);
            // setEllipsize is applied only on SDK level 11 and above, the same guard used for
            // every ellipsis in this file.
            if (DeviceUtils2.getSdkVersion() >= 11) {
                mTitleView.setEllipsize(TruncateAt.END);
            }
            if (mIsLargeText) {
                mTitleView.setTextSize(TITLE_TEXT_SIZE);
            } else {
                mTitleView.setTextSize(TITLE_TEXT_SIZE);
            }
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    BOTTOM_TITLE_HEIGHT);
            params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The text is inset by SIDE_PADDING + INNER_HORIZONTAL_PADDING on both sides and
            // lifted by TITLE_BOTTOM_PADDING inside its fixed-height strip; gravity BOTTOM keeps
            // the last line at the foot of the strip.
            mTitleView.setPadding(SIDE_PADDING + INNER_HORIZONTAL_PADDING, 0,
                    SIDE_PADDING + INNER_HORIZONTAL_PADDING, TITLE_BOTTOM_PADDING);
            mTitleView.setLayoutParams(params3);

            mTitleView.setMaxLines(2);
            mTitleView.setTextColorNormalIds("read_long_cell_title");
            mTitleView.setLineSpacing(longTitleLineSpacing, 1f);
            String[] colors = {
                    "read_focus_item_bkg_color0", "read_focus_item_bkg_color1"
            };
            // The ratio passed to setGradient is 1 minus the title strip's share of ITEM_SPACING,
            // computed in float. For example, a 120 px strip and an ITEM_SPACING of 400 give 1 -
            // 0.3 = 0.7, where integer division would give 1 - 0 = 1.
            imageView.setGradient(ResourceHelper.getColor("read_focus_item_bkg_color0"),
                    ResourceHelper.getColor("read_focus_item_bkg_color1"), 1f - (float) BOTTOM_TITLE_HEIGHT
                            / (float) ITEM_SPACING);
            mContentLayout.addView(mTitleView);
        }

        /**
         * 大图标题渐变布局
         */
        private void buildLargeTitleLayout(boolean largePadding) {
            // Same structure as the full-image layout, but the content fills the whole row, the
            // image carries IMAGE_VIEW_ID and the title uses the long-title sizes. With
            // largePadding true the id ends as TYPE_FOCUS_PADDED, and BOTTOM_PADDING is kept below
            // the image and added to the title's bottom padding. With false the id stays
            // TYPE_FOCUS and both extras are 0.
            mCellLayout.removeAllViews();
            // Provisional id, replaced below when largePadding is true.
            mContentLayout.setId(TYPE_FOCUS);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mContentLayout.setLayoutParams(params);
            mContentLayout.setDuplicateParentStateEnabled(true);
            mCellLayout.addView(mContentLayout);

            imageView = new ArticleImageView(context, NewsCardAdapter.this.article);
            imageView.setId(IMAGE_VIEW_ID);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            int bottomMargin;
            if (largePadding) {
                mContentLayout.setId(TYPE_FOCUS_PADDED);
                bottomMargin = BOTTOM_PADDING;
            } else {
                bottomMargin = 0;
            }
            params2.setMargins(0, 0, 0, bottomMargin);
            imageView.setLayoutParams(params2);
            mContentLayout.addView(imageView);

            mTitleView = new ThemeTextView(context);
            mTitleView.setGravity(Gravity.BOTTOM);
            if (DeviceUtils2.getSdkVersion() >= 11) {
                mTitleView.setEllipsize(TruncateAt.END);
            }
            if (mIsLargeText) {
                mTitleView.setTextSize(longTitleLargeTextSize);
            } else {
                mTitleView.setTextSize(longTitleTextSize);
            }
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    BOTTOM_TITLE_HEIGHT);
            params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mTitleView.setLayoutParams(params3);
            // The bottom padding is bottomMargin + TITLE_BOTTOM_PADDING, because the strip reaches
            // the content bottom while the image stops bottomMargin above it. For example, this
            // gives 8 + 6 = 14 with padding and 6 without.
            mTitleView.setPadding(HORIZONTAL_MARGIN, 0, HORIZONTAL_MARGIN,
                    bottomMargin + TITLE_BOTTOM_PADDING);

            mTitleView.setMaxLines(2);
            mTitleView.setTextColorNormalIds("read_long_cell_title");
            mTitleView.setLineSpacing(longTitleLineSpacing, 1f);
            String[] colors = {
                    "read_focus_item_bkg_color0", "read_focus_item_bkg_color1"
            };
            imageView.setGradient(ResourceHelper.getColor("read_focus_item_bkg_color0"),
                    ResourceHelper.getColor("read_focus_item_bkg_color1"), 1f - (float) BOTTOM_TITLE_HEIGHT
                            / (float) ITEM_SPACING);
            mContentLayout.addView(mTitleView);
        }

        /**
         * 左文右图
         */
        private void buildImageRightLayout() {
            // Content is inset by HORIZONTAL_MARGIN and VERTICAL_MARGIN. The text column sits
            // LEFT_OF the image that bindAbstractLayout adds later, and RelativeLayout resolves
            // that rule at layout time whatever the add order. The column holds a spacer, title,
            // abstract, info bar and a second spacer, so the text block is centred vertically.
            mCellLayout.removeAllViews();
            mContentLayout.setId(TYPE_IMAGE_RIGHT);
            mContentLayout.setDuplicateParentStateEnabled(true);
            mCellLayout.addView(mContentLayout);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(HORIZONTAL_MARGIN, VERTICAL_MARGIN, HORIZONTAL_MARGIN, VERTICAL_MARGIN);
            mContentLayout.setLayoutParams(layoutParams);
            mContentLayout.addView(mTextColumn);

            final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams2.setMargins(0, 0, TEXT_RIGHT_MARGIN, 0);
            layoutParams2.addRule(RelativeLayout.LEFT_OF, IMAGE_VIEW_ID);
            mTextColumn.setLayoutParams(layoutParams2);
            mTextColumn.setOrientation(LinearLayout.VERTICAL);
            // 填充整个高度
            SkinnableView view5 = createWeightSpacer();
            // First of two weight-1 spacers; together with the one bindAbstractLayout adds, they
            // share the leftover height equally.
            mTextColumn.addView(view5);

            if (DeviceUtils2.getSdkVersion() >= 11) {
                mTitleView.setEllipsize(TruncateAt.END);
            }
            mTitleView.setMaxLines(3);
            mTitleView.setTextColorNormalIds("read_title");
            mTitleView.setLineSpacing(TITLE_LINE_SPACING, 1f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (ReadManager.getInstance().isSmallScreen()) {
                params.setMargins(0, 0, 0, LARGE_TITLE_BOTTOM_MARGIN);
            } else {
                params.setMargins(0, 0, 0, TITLE_BOTTOM_MARGIN);
            }
            mTitleView.setLayoutParams(params);
            mTextColumn.addView(mTitleView);
            // Created here so its text size can follow mIsLargeText before bindAbstractLayout
            // configures the rest of it.
            mLargeTitleView = new ThemeTextView(context);
            if (mIsLargeText) {
                mTitleView.setTextSize(LARGE_TITLE_TEXT_SIZE);
                mLargeTitleView.setTextSize(LARGE_ABSTRACT_TEXT_SIZE);
            } else {
                mTitleView.setTextSize(TITLE_TEXT_SIZE);
                mLargeTitleView.setTextSize(ABSTRACT_TEXT_SIZE);
            }
            // Must run after the title is added: it appends the abstract, info bar and closing
            // spacer to the column in that order, and it creates imageView.
            bindAbstractLayout();
        }

        /**
         * Builds the same column and right-aligned image as buildImageRightLayout, with two
         * differences. The text column has no LEFT_OF rule and the title is MATCH_PARENT wide. The
         * top margin also grows by UNREAD_TOP_GAP when mShowTopGap is false; for example,
         * VERTICAL_MARGIN 12 + gap 10 = 22.
         */
        private void buildImageTopLayout() {
            mCellLayout.removeAllViews();
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int topMargin = VERTICAL_MARGIN;
            if (!mShowTopGap) {
                topMargin += UNREAD_TOP_GAP;
            }
            layoutParams.setMargins(HORIZONTAL_MARGIN, topMargin, HORIZONTAL_MARGIN, VERTICAL_MARGIN);
            mContentLayout.setLayoutParams(layoutParams);
            mContentLayout.setId(TYPE_IMAGE_TOP);
            mContentLayout.setDuplicateParentStateEnabled(true);
            mCellLayout.addView(mContentLayout);
            mContentLayout.addView(mTextColumn);

            final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams2.setMargins(0, 0, TEXT_RIGHT_MARGIN, 0);
            mTextColumn.setLayoutParams(layoutParams2);
            mTextColumn.setOrientation(LinearLayout.VERTICAL);
            // 填充整个高度
            SkinnableView view5 = createWeightSpacer();
            mTextColumn.addView(view5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mTitleView.setMaxLines(3);
            if (DeviceUtils2.getSdkVersion() >= 11) {
                mTitleView.setEllipsize(TruncateAt.END);
            }
            mTitleView.setTextColorNormalIds("read_title");
            if (ReadManager.getInstance().isSmallScreen()) {
                params.setMargins(0, 0, 0, LARGE_TITLE_BOTTOM_MARGIN);
            } else {
                params.setMargins(0, 0, 0, TITLE_BOTTOM_MARGIN);
            }

            mTitleView.setLayoutParams(params);
            mTitleView.setLineSpacing(TITLE_LINE_SPACING, 1f);
            mLargeTitleView = new ThemeTextView(context);
            if (mIsLargeText) {
                mTitleView.setTextSize(LARGE_TITLE_TEXT_SIZE);
                mLargeTitleView.setTextSize(LARGE_ABSTRACT_TEXT_SIZE);
            } else {
                mTitleView.setTextSize(TITLE_TEXT_SIZE);
                mLargeTitleView.setTextSize(ABSTRACT_TEXT_SIZE);
            }
            mTextColumn.addView(mTitleView);
            bindAbstractLayout();
        }

        /**
         * MATCH_PARENT height with weight 1 in a vertical LinearLayout gives each spacer an equal
         * share of the height the other children leave. Two spacers therefore centre the content,
         * and a single one pushes what follows it to the bottom.
         */
        private SkinnableView createWeightSpacer() {
            SkinnableView view5 = new SkinnableView(context);
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams5.weight = 1f;
            view5.setLayoutParams(layoutParams5);
            return view5;
        }

        /**
         * Finishes the image-right and image-top layouts. It appends the abstract (at most two
         * lines), the info bar and a closing spacer to mTextColumn, then adds a right-aligned,
         * vertically centred image sized by mIsLargeText and a one-pixel divider at the bottom of
         * mCellLayout. mLargeTitleView must already exist.
         */
        private void bindAbstractLayout() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mLargeTitleView.setMaxLines(2);
            if (DeviceUtils2.getSdkVersion() >= 11) {
                mLargeTitleView.setEllipsize(TruncateAt.END);
            }
            mLargeTitleView.setTextColorNormalIds("read_cell_abstract_text");
            mLargeTitleView.setLineSpacing(ABSTRACT_LINE_SPACING, 1f);
            if (ReadManager.getInstance().isSmallScreen()) {
                params.setMargins(0, 0, 0, LARGE_ABSTRACT_BOTTOM_MARGIN);
            } else {
                params.setMargins(0, 0, 0, ABSTRACT_BOTTOM_MARGIN);
            }
            mLargeTitleView.setLayoutParams(params);
            mTextColumn.addView(mLargeTitleView);

            // 新闻信息条
            mSourceView = mInfoBar.titleView;
            // These fields point at the info bar's children, so bindCell's source, from and
            // comment writes land in the bar.
            mFromView = mInfoBar.sourceView;
            mCommentView = mInfoBar.commentView;
            // Below SDK level 11 the bar is not added, yet the fields above still point at its
            // children, so bindCell's writes to them are not shown.
            if (DeviceUtils2.getSdkVersion() >= 11) {
                mTextColumn.addView(mInfoBar);
            }

            // 填充整个高度
            SkinnableView view5 = createWeightSpacer();
            mTextColumn.addView(view5);
            RelativeLayout.LayoutParams layoutParams3;
            if (mIsLargeText) {
                layoutParams3 = new RelativeLayout.LayoutParams(LARGE_IMAGE_WIDTH, largeImageHeight);
            } else {
                layoutParams3 = new RelativeLayout.LayoutParams(SMALL_IMAGE_WIDTH, smallImageHeight);
            }
            // Anchored to the content's right edge and centred vertically; IMAGE_VIEW_ID is the id
            // the image-right text column's LEFT_OF rule refers to.
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
            imageView = new ArticleImageView(context, NewsCardAdapter.this.article);
            imageView.setId(IMAGE_VIEW_ID);
            imageView.setLayoutParams(layoutParams3);
            mContentLayout.addView(imageView);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mDividerView.setLayoutParams(layoutParams);
            mDividerView.setBackgroundNormalIds("read_summary_splite_line", ViewBackgroundHelper.NONE);
            mCellLayout.addView(mDividerView);
        }

        /**
         * Shared by the card and joke layouts. It styles mTitleView with a WRAP_CONTENT width, a
         * text size from mIsLargeText, the small-screen-dependent bottom margin and title line
         * spacing, then appends it to mTextColumn, so callers add whatever goes above the title
         * first. The line count is left to bindCell, which takes it from item.offset.
         */
        private void configureTitleView() {
            LinearLayout.LayoutParams params;
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (DeviceUtils2.getSdkVersion() >= 11) {
                mTitleView.setEllipsize(TruncateAt.END);
            }
            mTitleView.setTextColorNormalIds("read_title");
            if (mIsLargeText) {
                mTitleView.setTextSize(LARGE_TITLE_TEXT_SIZE);
            } else {
                mTitleView.setTextSize(TITLE_TEXT_SIZE);
            }
            if (ReadManager.getInstance().isSmallScreen()) {
                params.setMargins(0, 0, 0, LARGE_TITLE_BOTTOM_MARGIN);
            } else {
                params.setMargins(0, 0, 0, TITLE_BOTTOM_MARGIN);
            }
            mTitleView.setLayoutParams(params);
            mTitleView.setLineSpacing(TITLE_LINE_SPACING, 1f);
            mTextColumn.addView(mTitleView);
        }

        /**
         * 卡片列表项布局(右上角图片)
         */
        private void buildThreeImageLayout(boolean largePadding) {
            // Lays out a card with content inset by SIDE_PADDING and a BOTTOM_PADDING top margin.
            // For a top card the margin grows by another BOTTOM_PADDING when mShowTopGap is true
            // and by UNREAD_TOP_GAP otherwise, for example 8 + 8 = 16 or 8 + 10 = 18. The text
            // column, LEFT_OF the image, stacks a SPLIT_LINE_HEIGHT blank, the title, a spacer,
            // the info bar and a SPLIT_LINE_HEIGHT_LARGE blank, the parts that textItemHeight adds
            // up.
            mContentLayout.setId(TYPE_CARD);
            mContentLayout.setDuplicateParentStateEnabled(true);
            mCellLayout.addView(mContentLayout);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int topMargin = BOTTOM_PADDING;
            if (largePadding) {
                mContentLayout.setId(TYPE_CARD_TOP);
                if (mShowTopGap) {
                    topMargin += BOTTOM_PADDING;
                } else {
                    topMargin += UNREAD_TOP_GAP;
                }
            }
            layoutParams.setMargins(SIDE_PADDING, topMargin, SIDE_PADDING, BOTTOM_PADDING);
            mContentLayout.addView(mTextColumn);
            mContentLayout.setLayoutParams(layoutParams);

            final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams2.setMargins(INNER_HORIZONTAL_PADDING, 0, INNER_HORIZONTAL_PADDING, 0);
            layoutParams2.addRule(RelativeLayout.LEFT_OF, IMAGE_VIEW_ID);
            mTextColumn.setId(TITLE_VIEW_ID);
            mTextColumn.setLayoutParams(layoutParams2);
            mTextColumn.setOrientation(LinearLayout.VERTICAL);

            // 标题上方留白
            SkinnableView spliteLineView = new SkinnableView(context);
            LinearLayout.LayoutParams spliteLineLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, SPLIT_LINE_HEIGHT);
            spliteLineView.setLayoutParams(spliteLineLp);
            mTextColumn.addView(spliteLineView);
            configureTitleView();

            // 填充整个高度
            SkinnableView view5 = createWeightSpacer();
            mTextColumn.addView(view5);

            // 新闻信息条
            mSourceView = mInfoBar.titleView;
            mFromView = mInfoBar.sourceView;
            mCommentView = mInfoBar.commentView;
            if (DeviceUtils2.getSdkVersion() >= 11) {
                mTextColumn.addView(mInfoBar);
            }

            // 信息条下方留白
            SkinnableView lineView = new SkinnableView(context);
            LinearLayout.LayoutParams spliteLineLp2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, SPLIT_LINE_HEIGHT_LARGE);
            lineView.setLayoutParams(spliteLineLp2);
            mTextColumn.addView(lineView);

            imageView = new ArticleImageView(context, NewsCardAdapter.this.article);
            imageView.setId(IMAGE_VIEW_ID);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CENTER_IMAGE_WIDTH,
                    CENTER_IMAGE_HEIGHT);
            // Fixed-size image at the top right, pushed down by IMAGE_TOP_MARGIN and in by
            // IMAGE_RIGHT_MARGIN; imageItemHeight counts this top margin and height plus the two
            // BOTTOM_PADDINGs.
            params.setMargins(0, IMAGE_TOP_MARGIN, IMAGE_RIGHT_MARGIN, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageView.setLayoutParams(params);
            mContentLayout.addView(imageView);
        }

        /**
         * Stacks the text column ABOVE a full-width image of JOKE_IMAGE_HEIGHT pinned to the
         * content bottom. The column holds a spacer, the title, a source row from addSourceViews,
         * the abstract and a closing spacer. Only a top row without mShowTopGap gains
         * UNREAD_TOP_GAP and the TYPE_JOKE_TOP id. previewImageItemHeight sums one title line, the
         * source line and this image.
         */
        private void buildJokeLayout(boolean largePadding) {
            mCellLayout.removeAllViews();
            mContentLayout.setId(TYPE_JOKE);
            mContentLayout.setDuplicateParentStateEnabled(true);
            mCellLayout.addView(mContentLayout);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int topMargin = BOTTOM_PADDING;
            if (largePadding && !mShowTopGap) {
                mContentLayout.setId(TYPE_JOKE_TOP);
                topMargin += UNREAD_TOP_GAP;
            }
            layoutParams.setMargins(SIDE_PADDING, topMargin, SIDE_PADDING, BOTTOM_PADDING);
            mContentLayout.setLayoutParams(layoutParams);
            mContentLayout.addView(mTextColumn);

            final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams2.setMargins(INNER_HORIZONTAL_PADDING, 0, INNER_HORIZONTAL_PADDING, 0);
            layoutParams2.addRule(RelativeLayout.ABOVE, IMAGE_VIEW_ID);
            mTextColumn.setLayoutParams(layoutParams2);
            mTextColumn.setOrientation(LinearLayout.VERTICAL);
            // 填充整个高度
            SkinnableView view5 = createWeightSpacer();
            mTextColumn.addView(view5);

            // 标题和信息条
            configureTitleView();
            // The source row is built here instead of using mInfoBar, so the source fields point
            // at new views, which bindCell fills the same way.
            SkinLinearLayout sourceContainer = new SkinLinearLayout(context);
            sourceContainer.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            sourceContainer.setLayoutParams(params);
            addSourceViews(sourceContainer);
            // As with the info bar, the source row is attached only on SDK level 11 and above,
            // though its views are still bound.
            if (DeviceUtils2.getSdkVersion() >= 11) {
                mTextColumn.addView(sourceContainer);
            }
            mLargeTitleView = new ThemeTextView(context);
            if (DeviceUtils2.getSdkVersion() >= 11) {
                mLargeTitleView.setEllipsize(TruncateAt.END);
            }
            mLargeTitleView
                    .setTextColorNormalIds("read_joke_cell_abstract_text");
            if (mIsLargeText) {
                mLargeTitleView.setTextSize(LARGE_JOKE_ABSTRACT_TEXT_SIZE);
            } else {
                mLargeTitleView.setTextSize(JOKE_ABSTRACT_TEXT_SIZE);
            }
            mLargeTitleView.setLineSpacing(JOKE_LINE_SPACING, 1f);
            // The abstract's margin goes on top, separating it from the source row above, unlike
            // the bottom margin bindAbstractLayout uses.
            final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (ReadManager.getInstance().isSmallScreen()) {
                params2.setMargins(0, LARGE_ABSTRACT_BOTTOM_MARGIN, 0, 0);
            } else {
                params2.setMargins(0, ABSTRACT_BOTTOM_MARGIN, 0, 0);
            }
            mLargeTitleView.setLayoutParams(params2);
            mTextColumn.addView(mLargeTitleView);
            // 填充整个高度
            SkinnableView view7 = createWeightSpacer();
            mTextColumn.addView(view7);

            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, JOKE_IMAGE_HEIGHT);
            layoutParams3.setMargins(0, 0, 0, 0);
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imageView = new ArticleImageView(context, NewsCardAdapter.this.article);
            imageView.setId(IMAGE_VIEW_ID);
            imageView.setLayoutParams(layoutParams3);
            mContentLayout.addView(imageView);
        }

        /**
         * 添加信息栏
         */
        private void addSourceViews(SkinLinearLayout container) {
            // Fills a horizontal row with the source text, a comment count and a from label, in
            // that order, all at sourceTextSize. The comment and from views start hidden; bindCell
            // shows the comment when autoLoad is set and the from label when loadState is 1. The
            // from label's text is fixed here as a space followed by mEmptyText, and bindCell
            // never changes it.
            mSourceView = new ThemeTextView(context);
            mSourceView.setTextColorNormalIds("read_focus_news_cell_from");
            mSourceView.setTextSize(sourceTextSize);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mSourceView.setLayoutParams(params);

            mCommentView = new ThemeTextView(context);
            mCommentView.setTextColorNormalIds("read_news_cell_comment");
            mCommentView.setTextSize(sourceTextSize);
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mCommentView.setLayoutParams(params);
            mCommentView.setVisibility(View.GONE);

            container.addView(mSourceView);
            container.addView(mCommentView);

            mFromView = new ThemeTextView(context);
            mFromView.setTextSize(sourceTextSize);
            mFromView.setTextColorNormalIds("read_focus_news_cell_from");
            String fromTxt = " " + mEmptyText;
            mFromView.setText(fromTxt);
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mFromView.setLayoutParams(params);
            mFromView.setVisibility(View.GONE);
            container.addView(mFromView);
        }

        /**
         * Fills a built holder for one item in fixed stages: image size and visibility, read-state
         * colours, line counts, texts, the source line, the from label, the watermark flag and the
         * comment count. Every stage branches on mContentLayout's id. Most stages set both the
         * shown and the hidden state, since a recycled holder still carries what the previous item
         * left.
         */
        public void bindCell(ReadItemInfo item, int position) {
            article = item;
            ReadArticleInfo info = item.article;
            if (mContentLayout.getId() == TYPE_FOCUS || mContentLayout.getId() == TYPE_FOCUS_PADDED) {
                // Focus rows size the image to the full screen width and to item.index, the same
                // value getItemHeight returns for the row.
                applyItem(imageView, info.extraInfo, mScreenWidth, item.index, position);
            } else {
                if (mContentLayout.getId() == TYPE_FULL_IMAGE) {
                    // Full-image rows use the width inside both SIDE_PADDINGs and take three
                    // UNREAD_TOP_GAPs off the row height; for example, 1080 - 2 × 24 = 1032 wide
                    // and 600 - 3 × 10 = 570 high.
                    applyItem(imageView, info.extraInfo, mScreenWidth -
                            SIDE_PADDING * 2, item.index - UNREAD_TOP_GAP * 3, position);
                } else {
                    // With no image URL the image is hidden. Card and joke rows show the abstract
                    // instead, while image-right and image-top rows drop every text-column margin
                    // so the text takes the freed width.
                    if (TextUtils.isEmpty(info.extraInfo)) {
                        ReadUrlHelper.setViewVisibility(imageView,
                                View.GONE);
                        if (mContentLayout.getId() == TYPE_CARD || mContentLayout.getId() == TYPE_CARD_TOP ||
                                mContentLayout.getId() == TYPE_JOKE || mContentLayout.getId() == TYPE_JOKE_TOP) {
                            if (mLargeTitleView != null) {
                                mLargeTitleView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ViewGroup.LayoutParams params = mTextColumn.getLayoutParams();
                            if (params instanceof RelativeLayout.LayoutParams) {
                                ((RelativeLayout.LayoutParams) params).setMargins(0, 0, 0, 0);
                            } else if (params instanceof LinearLayout.LayoutParams) {
                                ((LinearLayout.LayoutParams) params).setMargins(0, 0, 0, 0);
                            }
                        }
                    } else {
                        ReadUrlHelper.setViewVisibility(imageView,
                                View.VISIBLE);
                        // With an image, each layout gets the size its builder reserved: the
                        // CENTER_IMAGE dimensions for cards, and the large or small pair, chosen
                        // by mIsLargeText, for image rows.
                        if (mContentLayout.getId() == TYPE_CARD || mContentLayout.getId() == TYPE_CARD_TOP) {
                            applyItem(imageView, info.extraInfo,
                                    CENTER_IMAGE_WIDTH, CENTER_IMAGE_HEIGHT, position);
                        } else {
                            // A plain joke row with an image hides the abstract. The image loads
                            // at CONTENT_WIDTH by JOKE_IMAGE_HEIGHT less two SIDE_GAPs, where
                            // CONTENT_WIDTH is the screen width less two SIDE_PADDINGs and two
                            // SIDE_GAPs, for example 1080 - 48 - 32 = 1000.
                            if (mContentLayout.getId() == TYPE_JOKE) {
                                if (mLargeTitleView != null) {
                                    mLargeTitleView.setVisibility(View.GONE);
                                }
                                applyItem(imageView, info.extraInfo,
                                        CONTENT_WIDTH, JOKE_IMAGE_HEIGHT -
                                                SIDE_GAP * 2, position);
                            } else {
                                if (mIsLargeText) {
                                    applyItem(imageView, info.extraInfo,
                                            LARGE_IMAGE_WIDTH, largeImageHeight, position);
                                } else {
                                    applyItem(imageView, info.extraInfo,
                                            SMALL_IMAGE_WIDTH, smallImageHeight, position);
                                }
                            }
                        }
                        // Restores the TEXT_RIGHT_MARGIN that the no-image branch removes, since
                        // this holder may last have shown an item without an image.
                        if (mContentLayout.getId() != TYPE_CARD && mContentLayout.getId() != TYPE_CARD_TOP &&
                                mContentLayout.getId() != TYPE_JOKE && mContentLayout.getId() != TYPE_JOKE_TOP) {
                            ViewGroup.LayoutParams params = mTextColumn.getLayoutParams();
                            if (params instanceof RelativeLayout.LayoutParams) {
                                ((RelativeLayout.LayoutParams) params).setMargins(
                                        0, 0, TEXT_RIGHT_MARGIN, 0);
                            } else if (params instanceof LinearLayout.LayoutParams) {
                                ((LinearLayout.LayoutParams) params).setMargins(
                                        0, 0, TEXT_RIGHT_MARGIN, 0);
                            }
                        }
                    }
                }
            }

            // Read-state colours, skipped for focus and full-image rows. An info.position of 1
            // selects the read colours for the title, source and abstract, and any other value
            // selects the normal ones.
            if (mContentLayout.getId() != TYPE_FOCUS &&
                    mContentLayout.getId() != TYPE_FOCUS_PADDED && mContentLayout.getId() != TYPE_FULL_IMAGE) {
                if (info.position == 1) {
                    mTitleView.setTextColorNormalIds("read_cell_readed_text");
                    mSourceView.setTextColorNormalIds("read_cell_readed_text");
                    if (mLargeTitleView != null) {
                        mLargeTitleView.setTextColorNormalIds("read_cell_joke_abstract_readed_text");
                    }
                } else {
                    mTitleView.setTextColorNormalIds("read_title");
                    mSourceView.setTextColorNormalIds("read_focus_news_cell_from");
                    if (mLargeTitleView != null) {
                        mLargeTitleView.setTextColorNormalIds("read_joke_cell_abstract_text");
                    }
                }
            }

            // 动态title maxLine
            if (mContentLayout.getId() == TYPE_IMAGE_TOP || mContentLayout.getId() == TYPE_IMAGE_RIGHT ||
                    mContentLayout.getId() == TYPE_CARD || mContentLayout.getId() == TYPE_CARD_TOP ||
                    mContentLayout.getId() == TYPE_JOKE || mContentLayout.getId() == TYPE_JOKE_TOP) {
                // item.offset is the title's line count: 0 hides the title and 2 allows two lines.
                // item.size is the abstract's line count and is used only when there is no image;
                // with an image, or a size of 0, the abstract is hidden. Because this runs after
                // the image stage, it overrides the abstract visibility set there.
                if (item.offset == 0) {
                    mTitleView.setVisibility(View.GONE);
                } else {
                    mTitleView.setVisibility(View.VISIBLE);
                    mTitleView.setMaxLines(item.offset);
                }
                if (item.size != 0 && TextUtils.isEmpty(info.extraInfo)) {
                    if (mLargeTitleView != null) {
                        mLargeTitleView.setVisibility(View.VISIBLE);
                        mLargeTitleView.setMaxLines(item.size);
                    }
                } else {
                    if (mLargeTitleView != null) {
                        mLargeTitleView.setVisibility(View.GONE);
                    }
                }
            }

            // The title text comes from coverImage and the abstract from tagName.
            mTitleView.setText(info.coverImage);
            if (mLargeTitleView != null) {
                mLargeTitleView.setText(info.tagName);
            }
            if (mSourceView != null) {
                // A likeCount of 1 shows tagName on one ellipsized line as the source. It also
                // hides the from label and comment count and, where the flag can appear, uses
                // read_summary_ad_flag.
                if (info.likeCount == 1) {
                    if (DeviceUtils2.getSdkVersion() >= 11) {
                        mSourceView.setSingleLine();
                        mSourceView.setEllipsize(TruncateAt.END);
                    }
                    mSourceView.setText(info.tagName);
                } else if (mShowTopGap) {
                    String linkUrl = info.linkUrl;
                    if (!TextUtils.isEmpty(linkUrl)) {
                        String title = UrlUtils.getDataFromQbUrl(linkUrl, "mtttitle");
                        title = UrlUtils.decode(title);
                        mSourceView.setText(title);
                    } else {
                        mSourceView.setText(info.category);
                    }
                } else {
                    mSourceView.setText(info.sourceUrl);
                }
            }
            if (mFromView != null) {
                if (info.likeCount == 1) {
                    mFromView.setVisibility(View.GONE);
                } else {
                    // The from label shows only for items whose likeCount is not 1 and whose
                    // loadState is 1.
                    if (info.loadState == 1) {
                        mFromView.setVisibility(View.VISIBLE);
                    } else {
                        mFromView.setVisibility(View.GONE);
                    }
                }
            }
            // Flag choice, in priority order. A likeCount of 1 shows read_summary_ad_flag, and an
            // item that is neither visible nor has a loadedCount takes its badge from clickCount.
            // Otherwise a visible item with an unexpired coverLink shows the hot flag, an expired
            // one falls back to the clickCount badge, and a non-zero loadedCount sets the hot flag
            // last. Focus, full-image, image-top and top joke rows never show the flag, because
            // every path that makes it visible skips those ids.
            if (info.likeCount == 1) {
                if (mContentLayout.getId() != TYPE_FOCUS && mContentLayout.getId() != TYPE_JOKE_TOP &&
                        mContentLayout.getId() != TYPE_IMAGE_TOP && mContentLayout.getId() != TYPE_FULL_IMAGE &&
                        mContentLayout.getId() != TYPE_FOCUS_PADDED) {
                    ReadUrlHelper.setViewVisibility(watermark,
                            View.VISIBLE);
                    watermark.setImageNormalIds("read_summary_ad_flag");
                }
            } else if (!info.visible && info.loadedCount == 0) {
                applyFlagBadge(info);
            } else {
                if (mContentLayout.getId() == TYPE_FOCUS || mContentLayout.getId() == TYPE_JOKE_TOP ||
                        mContentLayout.getId() == TYPE_IMAGE_TOP || mContentLayout.getId() == TYPE_FULL_IMAGE ||
                        mContentLayout.getId() == TYPE_FOCUS_PADDED) {
                    ReadUrlHelper.setViewVisibility(watermark,
                            View.GONE);
                } else {
                    if (info.visible) {
                        if (!ReadUrlHelper.isExpired(info.coverLink)) {
                            watermark.setImageNormalIds("read_summary_hot_flag");
                            ReadUrlHelper
                                    .setViewVisibility(watermark, View.VISIBLE);
                        } else {
                            ReadUrlHelper.setViewVisibility(watermark,
                                    View.GONE);
                            applyFlagBadge(info);
                        }
                    }
                    // Checked after the visible branch, so a non-zero loadedCount replaces an
                    // expiry fallback badge with the hot flag.
                    if (info.loadedCount != 0) {
                        watermark.setImageNormalIds("read_summary_hot_flag");
                        ReadUrlHelper.setViewVisibility(watermark,
                                View.VISIBLE);
                    }
                }
            }
            if (info.likeCount == 1) {
                if (mCommentView != null) {
                    mCommentView.setVisibility(View.GONE);
                }
            } else {
                // The comment count is filled only when the autoLoad flag is set; otherwise the
                // view keeps the text and visibility it already had.
                if (autoLoad && mCommentView != null) {
                    String commenttxt = ReadManager.formatCount(info.viewCount);
                    mCommentView.setText(commenttxt);
                    mCommentView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Maps clickCount to the flag: 0 hides it, 1 shows read_summary_hot_flag, and 2 or 3 show
         * read_summary_selfmedia_flag; any other value leaves the flag as it was. Like the ad
         * flag, it never touches the five ids of the focus, full-image, image-top and top joke
         * rows.
         */
        private void applyFlagBadge(ReadArticleInfo info) {
            if (mContentLayout.getId() != TYPE_FOCUS && mContentLayout.getId() != TYPE_JOKE_TOP &&
                    mContentLayout.getId() != TYPE_IMAGE_TOP && mContentLayout.getId() != TYPE_FULL_IMAGE &&
                    mContentLayout.getId() != TYPE_FOCUS_PADDED) {
                switch (info.clickCount) {
                    case 0:
                        ReadUrlHelper.setViewVisibility(watermark,
                                View.GONE);
                        break;
                    case 1:
                        ReadUrlHelper.setViewVisibility(watermark,
                                View.VISIBLE);
                        watermark.setImageNormalIds("read_summary_hot_flag");
                        break;
                    case 2:
                        ReadUrlHelper.setViewVisibility(watermark,
                                View.VISIBLE);
                        watermark.setImageNormalIds("read_summary_selfmedia_flag");
                        break;
                    case 3:
                        ReadUrlHelper.setViewVisibility(watermark,
                                View.VISIBLE);
                        watermark.setImageNormalIds("read_summary_selfmedia_flag");
                        break;

                    default:
                        break;
                }
            }
        }

        /**
         * Chooses backgrounds by the adapter's section value and the row, not by layout id.
         * Sections 1 and 2 give every row's content the read_card_bkg background with a pressed
         * variant. Section 3 does the same except for row 0 with an image, which is left
         * unchanged. Other sections put read_summary_bkg on the whole row, with the
         * read_summary_item_bkg_pressed variant on all rows except row 0 with an image.
         */
        public void applyCellBackground(ReadItemInfo item, int position) {
            if (NewsCardAdapter.this.position == 1
                    || NewsCardAdapter.this.position == 2) {
                mContentLayout.setBackgroundNormalPressIds("read_card_bkg",
                        ViewBackgroundHelper.NONE, "read_card_bkg_pressed", ViewBackgroundHelper.NONE);
            } else if (NewsCardAdapter.this.position == 3) {
                if (TextUtils.isEmpty(item.article.extraInfo) || position != 0) {
                    mContentLayout.setBackgroundNormalPressIds("read_card_bkg",
                            ViewBackgroundHelper.NONE, "read_card_bkg_pressed", ViewBackgroundHelper.NONE);
                }
            } else {
                if (!TextUtils.isEmpty(item.article.extraInfo) && position == 0) {
                    mCellLayout.setBackgroundNormalIds(ViewBackgroundHelper.NONE,
                            "read_summary_bkg");
                } else {
                    mCellLayout.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE,
                            "read_summary_bkg",
                            "read_summary_item_bkg_pressed", ViewBackgroundHelper.NONE);
                }
            }
        }

    }

    /**
     * Row root that keeps a reference to the holder that built it, so code given only the view can
     * reach its holder; it is created with the adapter's context.
     */
    public class CellContainer extends QBRelativeLayout {
        public CellContainer(CellViewHolder holder) {
            super(context);
            mHolder = holder;
        }

        public CellViewHolder mHolder;
    }
}
