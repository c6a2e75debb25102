/*
 * Recycler adapter with exactly one cell, as tall as the height passed in, that shows either a
 * plain watermark or a network-error icon with title, detail and action texts. The error flag is
 * read when a holder is built: setNetworkError changes the reported view type at once, but a
 * holder already built keeps its old look. The text views are adapter fields that every new holder
 * overwrites, so they refer to the latest holder. onRefresh asks the summary view to force a read.
 */
package com.tencent.mtt.external.news.article;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class NetworkErrorAdapter extends EditableAdapter
{
	private Context context = null;

	final int normalViewType = 100;
	final int errorViewType = 101;

	int viewHeight = 0;
	boolean networkError = false;

	ThemeTextView titleView = null;
	ThemeTextView detailView = null;
	ThemeTextView buttonView = null;

	private ReadSummaryView listener;

	public NetworkErrorAdapter(int height, int width, boolean error, ScrollbarRecyclerView recyclerView, ReadSummaryView listener)
	{
		super(recyclerView);
		context = BrowserEngine.getInstance().getContext();

		this.listener = listener;

		viewHeight = height;
		networkError = error;
	}

    @Override
	public EditableItemBase createItemHolder(ViewGroup parent, int viewType)
    {
		// Sets the parent's background to colour 0, which is fully transparent, and returns the
		// same holder type for either view type.
		parent.setBackgroundColor(0);
		return new ErrorHolder();
	}

	public void setNetworkError(boolean networkError)
	{
		this.networkError = networkError;
	}

    @Override
    public int getItemCount()
    {
        return 1;
    }

    @Override
    public int getItemHeight(int index)
    {
        return viewHeight;
    }

    @Override
    public int getTotalHeight()
    {
        return viewHeight;
    }

	@Override
	public int getItemViewType(int position)
	{
		// 101 marks the error state and 100 the normal one.
		if (networkError)
			return errorViewType;
		else
			return normalViewType;
	}

    @Override
    public void onDetached()
    { }

    @Override
    public void onRefresh()
    {
        listener.forceRead();
    }

	public class ErrorHolder extends EditableItemBase
	{
		public QBImageView2 imageView;

		public ErrorHolder()
		{
			SkinLinearLayout container = new SkinLinearLayout(context);
			container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			container.setOrientation(LinearLayout.VERTICAL);
			container.setGravity(Gravity.CENTER_HORIZONTAL);

			contentView = container;

			imageView = new QBImageView2(context);

			String iconId = networkError ? "theme_erroricon_network" : "read_summary_watermark";
			int icon = ResourceHelper.getDimensionPixelSize(R.dimen.ug);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
			// Centres the icon vertically, less the header height. With viewHeight 1000, an icon
			// of 100 and a header of 150, the top margin is 500 - 50 - 150 = 300.
			layoutParams.setMargins(0, viewHeight / 2 - icon / 2 - ReadSummaryView.headerHeight, 0, 0);

			imageView.setLayoutParams(layoutParams);
			imageView.setImageNormalIds(iconId);

			ReadUrlHelper.enableNightMask(imageView, 0.5f);
			container.addView(imageView);

			titleView = ReadUrlHelper.createErrorHintView();
			container.addView(titleView);

			String title = ResourceHelper.getStringById(R.string.a2e);
			titleView.setText(title);
			// The title text is set but hidden, and in the normal state all three text views stay
			// GONE.
			titleView.setVisibility(View.GONE);

			detailView = ReadUrlHelper.createErrorSubHintView();
			container.addView(detailView);
			detailView.setVisibility(View.GONE);

			buttonView = ReadUrlHelper.createErrorActionView();
			container.addView(buttonView);
			buttonView.setVisibility(View.GONE);

			// In the error state the title is replaced with the error string and the three texts
			// are shown.
			if (networkError)
			{
				title = ResourceHelper.getStringById(R.string.tj);
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
				detailView.setVisibility(View.VISIBLE);
				buttonView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLayoutChanged(int screenId, int param)
		{
			super.onLayoutChanged(screenId, param);

			// On each layout change, the night mask and the text skins are reapplied, acting on
			// the adapter's text fields.
			if (imageView != null)
			{
				ReadUrlHelper.enableNightMask(imageView, 0.5f);
				titleView.switchSkin();
				detailView.switchSkin();
				buttonView.switchSkin();
			}
		}
	}

}
