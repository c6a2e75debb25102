/*
 * Builds and fills the rows of a focus-news list on top of BaseArticleListAdapter. Each item's
 * itemState is returned as the view type. createItemHolder passes it to
 * ReadFocusItemHolder.applyCardState, which picks one of three layout builders (top card, news
 * card with image, bottom card) and stores the state as topContainer's id. bindItem later reads
 * that id back through isSpecialType to choose between loading an image and recolouring the title
 * for read items. It fills only the views the chosen layout created and skips the null ones. The
 * row height comes from each item's index field, both in getItemHeight and in bindItem.
 */
package com.tencent.mtt.external.news.article;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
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
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.LinkedList;

public class ReadFocusAdapter extends BaseArticleListAdapter implements View.OnClickListener
{
	/**
	 * View ids used as RelativeLayout anchors inside one card. They start at 1001, so they never
	 * equal the 0–12 card states that are stored as topContainer's id in the same frame.
	 */
	final int idCoverIcon = 1001;
	final int idTypeIcon = idCoverIcon + 1;
	final int idTitle = idCoverIcon + 2;
	final int idTimeLabel = idCoverIcon + 3;
	final int idDivider = idCoverIcon + 4;
	final int idFirstItem = idCoverIcon + 5;
	final int idMoreLayout = idCoverIcon + 6;
	final int idMoreText = idCoverIcon + 7;
	final int idSourceText = idCoverIcon + 8;
	final int idSourceSuffix = idCoverIcon + 9;
	final int idCommentText = idCoverIcon + 10;

	/**
	 * Card states are the values of ReadItemInfo.itemState, used both as view types and as
	 * topContainer's id. They are final ints with constant initializers, so they are constant
	 * variables, and that is what lets applyCardState use them as case labels.
	 */
	public final int stateOne = 1;
	public final int stateTwo = 2;
	public final int stateThree = 3;
	public final int stateFour = 4;
	public final int stateFive = 5;
	public final int stateSix = 6;
	public final int stateSeven = 7;
	public final int stateEight = 8;
	public final int stateNine = 9;
	public final int stateTen = 10;
	public final int stateEleven = 11;
	public final int stateTwelve = 12;

	/**
	 * Resolved once in pixels when the class loads, and shared by every adapter instance.
	 */
	public static final int headerGap = ResourceHelper.getDimensionPixelSize(R.dimen.xa);
	public static final int titleTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hn);
	public static final int smallPadding = ResourceHelper.getDimensionPixelOffset(R.dimen.wz);
	public static final int largePadding = ResourceHelper.getDimensionPixelOffset(R.dimen.x0);
	public static final int lineSpacing = ResourceHelper.getDimensionPixelSize(R.dimen.vg);
	public static final int cardSideMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.vx);
	public static final int innerPadding = ResourceHelper.getDimensionPixelOffset(R.dimen.w1);
	public static final int thumbHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.wr);
	public static final int thumbWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.ws);
	public static final int iconSize = ResourceHelper.getDimensionPixelOffset(R.dimen.wt);
	public static final int iconMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.wu);
	public static final int bottomPadding = ResourceHelper.getDimensionPixelOffset(R.dimen.wv);
	public static final int moreTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.wx);
	public static final int groupGap = ResourceHelper.getDimensionPixelSize(R.dimen.x1);
	public static final int timeMarginTop = ResourceHelper.getDimensionPixelSize(R.dimen.x2);
	public static final int groupMarginTop = ResourceHelper.getDimensionPixelSize(R.dimen.x3);
	public static final int dividerHeight = ResourceHelper.getDimensionPixelSize(R.dimen.x4);
	public static final int titleMarginTop = ResourceHelper.getDimensionPixelSize(R.dimen.x5);
	public static final int contentMargin = ResourceHelper.getDimensionPixelSize(R.dimen.x6);
	public static final int sepHeight = ResourceHelper.getDimensionPixelSize(R.dimen.x_);
	
	/**
	 * Unlike the static sizes above, these are resolved again for each adapter instance.
	 */
	public final int bodyTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hn);
	public final int sourceSize = ResourceHelper.getDimensionPixelSize(R.dimen.ww);
	public final int sourceTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hh);
	public final int timeTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
	public final int commentTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);

	/**
	 * Read once when the adapter is constructed; bindItem derives the image width from it.
	 */
	int screenWidth = BrowserEngine.getInstance().getWidth2();
	int shadowColor = ResourceHelper.getColor(com.tencent.mtt.R.color.read_focus_text_shadow);
	final String moreLabel = ResourceHelper.getStringById(R.string.a2m);
	final int moreIconMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xx);
	final String sourceSuffix = ResourceHelper.getStringById(R.string.a20);

	public ReadFocusAdapter(LinkedList<ReadItemInfo> items, int itemCount, ReadInstance rInstance,
			ScrollbarRecyclerView recyclerView, ReadSummaryView summaryView)
	{
		super(recyclerView, rInstance, summaryView, itemCount, items);
	}

	@Override
	public EditableItemBase createItemHolder(ViewGroup parent, int viewType)
	{
		// 0 is a fully transparent ARGB colour, so the list parent is cleared each time a holder
		// is created and only the card backgrounds show.
		parent.setBackgroundColor(0);

		ReadFocusItemHolder holder = new ReadFocusItemHolder();
		// The view type is the item's itemState, so a holder's layout is fixed for its whole life
		// and bindItem only changes its content.
		holder.applyCardState(viewType);

		return holder;
	}

	@Override
	public void onBindCell(EditableItemBase holderView, int index, int cellIndex)
	{
		// The base binding runs first, then the card content is filled; index must be valid in
		// items.
		super.onBindCell(holderView, index, cellIndex);

		ReadItemInfo item = items.get(index);
		((ReadFocusItemHolder) holderView).bindItem(item, index);
	}

	@Override
	public void setEnabled(boolean b)
	{
		// Only records the flag; the base implementation is not called.
		enabled = b;
	}
	
	@Override
	public void onItemBound(EditableItemBase holderView, int index)
	{
		// After the base work, any pending image request on the holder is cancelled. The null
		// check covers holders whose layout never created an image view (top and bottom cards).
		super.onItemBound(holderView, index);
		
		if(holderView instanceof ArticleViewHolder)
		{
			if(((ArticleViewHolder) holderView).imageView != null)
			{
				((ArticleViewHolder) holderView).imageView.cancelLoad();
			}
		}
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public int getItemHeight(int position)
	{
		// An out-of-range position gives 0 instead of throwing. The item's index field holds the
		// row height in pixels, the same value bindItem sets on contentFrame.
		if(position >= 0 && position < items.size())
		{
			return items.get(position).index;
		}

		return 0;
	}

	@Override
	public int getItemViewType(int position)
	{
		// position must be within items. itemState picks the layout in applyCardState.
		return items.get(position).itemState;
	}

	// card types built by layoutNewsCard, which carry an image view
	public boolean isSpecialType(int id)
	{
		return (id == 0 || id == stateOne || id == stateFive || id == stateSeven);
	}

	/**
	 * Holder whose view tree is built once by applyCardState. Fields that a layout leaves null are
	 * skipped in bindItem.
	 */
	public class ReadFocusItemHolder extends ArticleViewHolder
	{
		/**
		 * Holds the card body. Its id is overwritten with the card state, so that bindItem can
		 * tell which layout was built.
		 */
		public QBRelativeLayout topContainer = new QBRelativeLayout(context);

		public QBRelativeLayout bottomContainer = new QBRelativeLayout(context);
		public ThemeTextView titleView = new ThemeTextView(context);
		/**
		 * Root of the row, assigned to contentView. Pieces outside the card body are added here
		 * directly: the spacer, the "more" row, the time label and the top-card divider.
		 */
		ReadFocusItemFrame contentFrame;
		
		public ThemeTextView sourceView;
		private SkinnableView dividerView;
		private QBImageView2 typeIconView;
		private ThemeTextView groupNameView;
		private ThemeTextView timeView;
		private ThemeTextView sourceSuffixView;
		/**
		 * Created with every holder, but only given a parent by buildTitleRow.
		 */
		public ThemeTextView commentView = new ThemeTextView(context);

		public ReadFocusItemHolder()
		{
			super();

			// The frame fills the cell. Duplicating the parent state passes the pressed state down
			// to the frame and from there to topContainer, whose pressed backgrounds depend on it.
			contentFrame = new ReadFocusItemFrame(this);
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			contentFrame.setLayoutParams(params1);
			contentView = contentFrame;

			contentFrame.setDuplicateParentStateEnabled(true);
		}

		private void applyCardState(int state)
		{
			// States 2, 6 and 8 build a top card; 6 and 8 add a time label, and 8 also adds the
			// "more" row. States 0, 1, 5 and 7 build a news card; 1 has no header, 5 and 7 add a
			// time label, and 7 also adds the "more" row. State 4 builds a bottom card flagged as
			// top. State 3 and any other value (for example 9) build a plain bottom card, whose
			// stored id becomes 3.
			switch(state)
			{
			case stateSix:
				layoutTopCard(true, false);
				break;
			case stateTwo:
				layoutTopCard(false, false);
				break;
			case stateFive:
				layoutNewsCard(true, true, false);
				break;
			case stateEight:
				layoutTopCard(true, true);
				break;
			case stateSeven:
				layoutNewsCard(true, true, true);
				break;
			case 0:
				layoutNewsCard(true, false, false);
				break;
			case stateOne:
				layoutNewsCard(false, false, false);
				break;
			case stateThree:
				layoutBottomCard(false);
				break;
			case stateFour:
				layoutBottomCard(true);
				break;
			default:
				layoutBottomCard(false);
				break;
			}

		}

		private void applyTypeIcon(ReadArticleInfo info)
		{
			// The night mask is applied on every bind. A rank outside 1–12 matches no case and
			// keeps the image already set, either the initial one from buildGroupHeader or the
			// last bound item's.
			ReadUrlHelper.enableNightMask(typeIconView, 0.5f);

			switch(info.rank)
			{
			case 1:
				typeIconView.setImageNormalIds("read_focus_type_day");
				break;
			case 2:
				typeIconView.setImageNormalIds("read_focus_type_night");
				break;
			case 3:
				typeIconView.setImageNormalIds("read_focus_type_fun");
				break;
			case 4:
				typeIconView.setImageNormalIds("read_focus_type_female");
				break;
			case 5:
				typeIconView.setImageNormalIds("read_focus_type_fresh");
				break;
			case 6:
				typeIconView.setImageNormalIds("read_focus_type_hardtaste");
				break;
			case 7:
				typeIconView.setImageNormalIds("read_focus_type_breaknews");
				break;
			case 8:
				typeIconView.setImageNormalIds("read_focus_type_entertainment");
				break;
			case 9:
				typeIconView.setImageNormalIds("read_focus_type_life");
				break;
			case 10:
				typeIconView.setImageNormalIds("read_focus_type_love");
				break;
			case 11:
				typeIconView.setImageNormalIds("read_focus_type_nighttalk");
				break;
			case 12:
				typeIconView.setImageNormalIds("read_focus_type_social");
				break;
			}
		}

		private void buildGroupHeader(QBRelativeLayout container)
		{
			// The icon carries idSourceText, which the title row (buildTitleRow) and the image
			// (layoutNewsCard) use as their BELOW anchor.
			typeIconView = new QBImageView2(context);
			typeIconView.setId(idSourceText);
			typeIconView.setImageNormalIds("read_focus_type_day");

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
			params.setMargins(contentMargin, groupGap, iconMargin, 0);
			typeIconView.setLayoutParams(params);
			container.addView(typeIconView);

			groupNameView = new ThemeTextView(context);
			groupNameView.setGravity(Gravity.CENTER);

			// Same height as the icon, aligned to its top and centred, so the group name sits
			// vertically centred beside the icon.
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, thumbHeight);
			params1.addRule(RelativeLayout.RIGHT_OF, idSourceText);
			params1.addRule(RelativeLayout.ALIGN_TOP, idSourceText);

			groupNameView.setTextSize(commentTextSize);
			groupNameView.setColorKey("read_focus_news_group_name");
			groupNameView.setLayoutParams(params1);

			container.addView(groupNameView);
		}

		/**
		 * isBanner chooses what sits above the card: a time label from buildMoreEntry or an empty
		 * spacer of height headerGap. top additionally adds the "more" row. Both the label and the
		 * spacer carry idFirstItem.
		 */
		private void layoutTopCard(boolean isBanner, boolean top)
		{
			if(isBanner)
			{
				if(top)
				{
					topContainer.setId(stateEight);
				}
				else
				{
					topContainer.setId(stateSix);
				}
			}
			else
			{
				topContainer.setId(stateTwo);
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(cardSideMargin, 0, cardSideMargin, 0);

			if(isBanner)
			{
				buildMoreEntry(top);
			}
			else
			{
				SkinnableView topDivider = new SkinnableView(context);
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						headerGap);
				topDivider.setLayoutParams(params1);
				topDivider.setId(idFirstItem);
				contentFrame.addView(topDivider);
			}

			// Whichever view carries idFirstItem, this rule places the card under it.
			params.addRule(RelativeLayout.BELOW, idFirstItem);
			topContainer.setLayoutParams(params);
			topContainer.setBackgroundNormalPressIds("read_focus_top_item_bkg", ViewBackgroundHelper.NONE,
					"read_focus_top_item_bkg_pressed", ViewBackgroundHelper.NONE);

			topContainer.setDuplicateParentStateEnabled(true);

			topContainer.setLayoutParams(params);
			contentFrame.addView(topContainer);

			// The group header comes first, and the title row then hangs below its icon through
			// idSourceText.
			buildGroupHeader(topContainer);
			buildTitleRow(true);

			// The divider goes into contentFrame, not topContainer, so it aligns to the bottom of
			// the whole row.
			dividerView = createDivider();
			contentFrame.addView(dividerView);
		}

		private void layoutNewsCard(boolean haveHeader, boolean isBanner, boolean top)
		{
			long start = System.currentTimeMillis();
			
			if(haveHeader)
			{
				if(isBanner)
				{
					if(top)
					{
						topContainer.setId(stateSeven);
					}
					else
					{
						topContainer.setId(stateFive);
					}
				}
				else
				{
					topContainer.setId(0);
				}
			}
			else
			{
				topContainer.setId(stateOne);
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(cardSideMargin, 0, cardSideMargin, 0);

			// The anchors follow layoutTopCard. Without a header (state 1) there is no BELOW rule
			// and no group header, so the card starts at the top of the frame.
			if(haveHeader)
			{
				if(isBanner)
				{
					buildMoreEntry(top);
				}
				else
				{
					SkinnableView topDivider = new SkinnableView(context);
					topDivider.setId(idFirstItem);
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							headerGap);
					topDivider.setLayoutParams(params1);
					contentFrame.addView(topDivider);
				}

				params.addRule(RelativeLayout.BELOW, idFirstItem);

				buildGroupHeader(topContainer);
			}

			// Header cards use the top background and state 1 uses the normal one. Neither gets a
			// pressed variant here, unlike the other two layouts.
			if(haveHeader)
			{
				topContainer.setBackgroundNormalIds("read_focus_top_item_bkg", ViewBackgroundHelper.NONE);
			}
			else
			{
				topContainer.setBackgroundNormalIds("read_focus_normal_item_bkg", ViewBackgroundHelper.NONE);
			}

			topContainer.setLayoutParams(params);
			contentFrame.addView(topContainer);

			topContainer.setDuplicateParentStateEnabled(true);

			// imageView is the base-class field that bindItem loads into and onItemBound cancels.
			// It fills the container below the type icon.
			imageView = new ArticleImageView(context, ReadFocusAdapter.this.article);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params1.addRule(RelativeLayout.BELOW, idSourceText);
			params1.setMargins(contentMargin, titleMarginTop, contentMargin, 0);
			imageView.setLayoutParams(params1);
			topContainer.addView(imageView);

			if(DeviceUtils2.getSdkVersion() >= 11)
			{
				titleView.setEllipsize(TextUtils.TruncateAt.END);
			}
			// The news title overlays the bottom of the image. It is aligned to the parent bottom
			// with a fixed height and bottom gravity, and it is added after the image, so it is
			// drawn over it.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					NewsCardAdapter.BOTTOM_TITLE_HEIGHT);
			params2.setMargins(contentMargin, 0, contentMargin, 0);
			params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			titleView.setLayoutParams(params2);
			titleView.setGravity(Gravity.BOTTOM);
			// The horizontal padding innerPadding − contentMargin, plus the contentMargin margin,
			// puts the text innerPadding from the container edge. For example, 24 and 16 give 8
			// padding plus 16 margin, which is 24.
			titleView.setPadding(innerPadding - contentMargin, titleMarginTop, innerPadding - contentMargin, sourceSize);

			// The gradient split point is 1 − BOTTOM_TITLE_HEIGHT / SIDE_GAP. The float cast
			// avoids integer division, which would give 0 whenever the height is below the gap and
			// push the split to 1. For example, 60 and 200 give 0.7.
			imageView.setGradient(ResourceHelper.getColor("read_focus_item_bkg_color0"),
					ResourceHelper.getColor("read_focus_item_bkg_color1"), 1 - (float)NewsCardAdapter.BOTTOM_TITLE_HEIGHT
							/ NewsCardAdapter.SIDE_GAP);

			// Default of two lines; bindItem overrides it with info.offset.
			titleView.setMaxLines(2);
			titleView.setColorKey("read_long_cell_title");
			titleView.setLineSpacing(lineSpacing, 1);
			topContainer.addView(titleView);
		}

		/**
		 * No group header, spacer or BELOW rule, so the card starts at the top of the frame. isTop
		 * chooses the bottom background and leaves out the divider.
		 */
		private void layoutBottomCard(boolean isTop)
		{
			if(isTop)
			{
				topContainer.setId(stateFour);
			}
			else
			{
				topContainer.setId(stateThree);
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(cardSideMargin, 0, cardSideMargin, 0);
			topContainer.setLayoutParams(params);

			topContainer.setDuplicateParentStateEnabled(true);

			contentFrame.addView(topContainer);

			if(isTop)
			{
				topContainer.setBackgroundNormalPressIds("read_focus_bottom_item_bkg", ViewBackgroundHelper.NONE,
						"read_focus_bottom_item_bkg_pressed", ViewBackgroundHelper.NONE);
			}
			else
			{
				topContainer.setBackgroundNormalPressIds("read_focus_normal_item_bkg", ViewBackgroundHelper.NONE,
						"read_focus_normal_item_bkg_pressed", ViewBackgroundHelper.NONE);
			}

			buildTitleRow(false);

			// Only non-top bottom cards get the divider, placed inside topContainer at its bottom.
			if(!isTop)
			{
				dividerView = createDivider();
				topContainer.addView(dividerView);
			}
		}

		/**
		 * A 1-pixel line inset 3 pixels on each side and anchored to the parent bottom; its look
		 * comes from a theme key.
		 */
		private SkinnableView createDivider()
		{
			SkinnableView dView = new SkinnableView(context);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			params1.setMargins(3, 0, 3, 0);
			params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			dView.setLayoutParams(params1);
			dView.setResourceKeys(ViewBackgroundHelper.NONE, "read_focus_top_flag_divider");

			return dView;
		}

		/**
		 * The parameter receives the layout's top flag, so the "more" row is built only for states
		 * 7 and 8. Its top margin is groupMarginTop − dividerHeight; for example, 40 and 30 give
		 * 10.
		 */
		private void buildMoreEntry(boolean isBanner)
		{
			if(isBanner)
			{
				QBRelativeLayout moreFrame = new QBRelativeLayout(context);
				moreFrame.setId(idMoreLayout);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						dividerHeight);
				params.setMargins(cardSideMargin + 4, groupMarginTop - dividerHeight, cardSideMargin + 4, 0);
				moreFrame.setLayoutParams(params);
				moreFrame.setBackgroundNormalPressIds("read_card_bkg", ViewBackgroundHelper.NONE, "read_card_bkg_pressed", ViewBackgroundHelper.NONE);

				// Clicks reach the adapter's onClick, which recognises this row by idMoreLayout.
				moreFrame.setOnClickListener(ReadFocusAdapter.this);

				ThemeTextView moreTextView = new ThemeTextView(context);
				moreTextView.setId(idMoreText);
				moreTextView.setTextSize(titleTextSize);
				moreTextView.setText(moreLabel);
				moreTextView.setColorKey("read_title");
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				moreTextView.setLayoutParams(params);
				moreFrame.addView(moreTextView);

				QBImageView2 moreIcon = new QBImageView2(context);
				moreIcon.setImageNormalIds("read_focus_more_icon");
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.RIGHT_OF, idMoreText);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.leftMargin = moreIconMargin;
				moreIcon.setLayoutParams(params);
				moreFrame.addView(moreIcon);

				contentFrame.addView(moreFrame);
			}

			// The time label is built for every caller and takes idFirstItem, so the card lands
			// below it. It also registers the adapter as listener, but onClick does not match its
			// id.
			timeView = new ThemeTextView(context);
			timeView.setOnClickListener(ReadFocusAdapter.this);
			timeView.setId(idFirstItem);
			timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
			timeView.setColorKey("read_focus_day_sep_time");
			timeView.setGravity(Gravity.CENTER);

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sepHeight);
			// Without the "more" row the label has no vertical rule and sits at the top of the
			// frame.
			if(isBanner)
			{
				params1.addRule(RelativeLayout.BELOW, idMoreLayout);
			}

			timeView.setLayoutParams(params1);
			contentFrame.addView(timeView);
		}

		/**
		 * Builds a chain inside topContainer: the title, the source below it, the suffix right of
		 * the source, and the count right of the suffix. While the suffix is GONE, RelativeLayout
		 * follows the gone view's own RIGHT_OF rule, so the count then sits right of the source.
		 */
		private void buildTitleRow(boolean isTop)
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(innerPadding, smallPadding, innerPadding, smallPadding);
			// Top cards put the title below the type icon; bottom cards start it at the top of the
			// container.
			if(isTop)
			{
				params.addRule(RelativeLayout.BELOW, idSourceText);
			}
			titleView.setLayoutParams(params);
			titleView.setId(idTitle);

			if(DeviceUtils2.getSdkVersion() >= 11)
			{
				titleView.setEllipsize(TextUtils.TruncateAt.END);
			}

			titleView.setColorKey("read_title");

			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			titleView.setLineSpacing(lineSpacing, 1);
			topContainer.addView(titleView);

			sourceView = new ThemeTextView(context);
			sourceView.setId(idSourceSuffix);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.BELOW, idTitle);
			params1.setMargins(innerPadding, 0, 0, 0);
			sourceView.setLayoutParams(params1);

			sourceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sourceTextSize);
			sourceView.setColorKey("read_focus_news_cell_from");

			topContainer.addView(sourceView);

			sourceSuffixView = new ThemeTextView(context);
			sourceSuffixView.setId(idCommentText);
			sourceSuffixView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sourceTextSize);
			sourceSuffixView.setColorKey("read_focus_news_cell_from");
			// The leading space separates the suffix from the source text. The suffix stays hidden
			// until bindItem sees loadState 1.
			String text = " " + sourceSuffix;
			sourceSuffixView.setText(text);
			params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.RIGHT_OF, idSourceSuffix);
			params1.addRule(RelativeLayout.ALIGN_TOP, idSourceSuffix);
			sourceSuffixView.setLayoutParams(params1);
			sourceSuffixView.setVisibility(View.GONE);

			topContainer.addView(sourceSuffixView);

			params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.RIGHT_OF, idCommentText);
			params1.addRule(RelativeLayout.ALIGN_TOP, idSourceSuffix);
			params1.setMargins(0, 0, innerPadding, 0);

			commentView.setLayoutParams(params1);
			commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sourceTextSize);
			commentView.setColorKey("read_news_cell_comment");
			commentView.setVisibility(View.GONE);

			topContainer.addView(commentView);
		}

		public void bindItem(ReadItemInfo info, int index)
		{
			article = info;
			// The height is applied on every bind because a holder is reused for items of
			// different heights.
			contentFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, article.index));

			ReadArticleInfo data = info.article;

			// The image load width is the screen width minus the card margins and the image
			// margins. For example, 1080 − 2×24 − 2×16 gives 1000.
			if(isSpecialType(topContainer.getId()))
			{
				applyItem(imageView, data.extraInfo, screenWidth - cardSideMargin * 2 - contentMargin * 2,
						bottomPadding - titleMarginTop * 2, index);
			}

			// Read colouring applies only to cards without an image; a position of 1 marks the
			// item as read.
			if(!isSpecialType(topContainer.getId()))
			{
				if(data.position == 1)
				{
					titleView.setColorKey("read_cell_readed_text");

					if(this.sourceView != null)
					{
						this.sourceView.setColorKey("read_cell_readed_text");
					}
				}
				else
				{
					titleView.setColorKey("read_title");

					if(this.sourceView != null)
					{
						this.sourceView.setColorKey("read_focus_news_cell_from");
					}
				}
			}

			// An offset of 0 hides the title; any other value becomes its line limit.
			if(info.offset == 0)
			{
				titleView.setVisibility(View.GONE);
			}
			else
			{
				titleView.setVisibility(View.VISIBLE);
				titleView.setMaxLines(info.offset);
			}

			titleView.setText(data.coverImage);

			if(this.sourceView != null)
			{
				String url = data.linkUrl;

				// When linkUrl is non-empty, the source shows the decoded "mtttitle" parameter of
				// that URL; otherwise it shows the category.
				if(!TextUtils.isEmpty(url))
				{
					String text = UrlUtils.decode(UrlUtils.getDataFromQbUrl(url, "mtttitle"));
					sourceView.setText(text);
				}
				else
				{
					sourceView.setText(data.category);
				}
			}

			if(sourceSuffixView != null)
			{
				if(data.loadState == 1)
				{
					sourceSuffixView.setVisibility(View.VISIBLE);
				}
				else
				{
					sourceSuffixView.setVisibility(View.GONE);
				}
			}

			if(groupNameView != null)
			{
				groupNameView.setText(data.hint);
			}

			if(timeView != null)
			{
				// region holds seconds. parseLong falls back to 0, so empty, non-numeric or
				// non-positive values leave the text empty. For example, "90" becomes 90000 ms for
				// formatTime. Setting the empty string also clears the time of a previously bound
				// item.
				String time = "";

				if(!TextUtils.isEmpty(data.region))
				{
					long timeStamp = StringUtils.parseLong(data.region, 0);

					if(timeStamp > 0)
					{
						time = ChannelInfo.formatTime(timeStamp * 1000);
					}
				}

				timeView.setText(time);
			}

			if(typeIconView != null)
			{
				applyTypeIcon(data);
			}

			// The count appears only when autoLoad is set, formatted from viewCount by
			// ReadManager.formatCount.
			if(autoLoad && commentView != null)
			{
				String count = ReadManager.formatCount(data.viewCount);
				commentView.setText(count);
				commentView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Row root that keeps a back-reference, so code holding the row view can reach its holder.
	 */
	public class ReadFocusItemFrame extends QBRelativeLayout
	{
		public ReadFocusItemHolder holder;

		public ReadFocusItemFrame(ReadFocusItemHolder h)
		{
			super(context);
			holder = h;
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the "more" row matches. Clicks on a time label also arrive here, carrying
		// idFirstItem, and do nothing.
		if(v.getId() == idMoreLayout)
		{
			StatManager3.getInstance().reportBehaviorOnce("10798");
		}
	}
}
