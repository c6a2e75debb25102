/*
 * Builds a horizontal action bar of clickable text labels from a list of ActionItem entries. The
 * first entry always becomes a label at the left edge. Each later entry is preceded by a spacer
 * with weight 1, so the spacers share the free width between labels. An invisible entry is
 * skipped, but the spacer before it is still added. The whole bar can be faded in or out.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.animation.AnimationHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.util.ArrayList;

public class ActionBar2 extends SkinLinearLayout
{
	/**
	 * Pixel inset used as the first label's left margin and as the last label's right margin.
	 */
	private final int leftMargin;
	private final int textSize;
	/**
	 * Labels in display order; invisible entries have no label here.
	 */
	private ArrayList<ThemeTextView> items = new ArrayList<ThemeTextView>();

	/**
	 * Description of one bar entry, passed to the constructor. The constructor never assigns the
	 * view field.
	 */
	public static class ActionItem
	{
		public String text;
		public boolean visible = true;
		public ThemeTextView view = null;
		public View.OnClickListener clickListener = null;
	}

	/**
	 * menuItems must hold at least one entry, because get(0) throws on an empty list. The first
	 * entry's visible flag is not checked.
	 */
	public ActionBar2(Context context, ArrayList<ActionItem> menuItems)
	{
		super(context);
		leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.x9);
		textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hj);
		setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.imageviewer_toolbar_bkg));
		setOrientation(LinearLayout.HORIZONTAL);

		ActionItem leftItem = menuItems.get(0);
		ThemeTextView leftText = new ThemeTextView(context);
		StringUtils.getStringWidth(leftItem.text, textSize);
		// Weight 0 keeps the label at its text width; only the spacers grow.
		LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp0.weight = .0f;
		lp0.setMargins(leftMargin, 0, 0, 0);
		leftText.setLayoutParams(lp0);
		leftText.setText(leftItem.text);
		leftText.setTextSize(textSize);
		leftText.setGravity(Gravity.CENTER_VERTICAL);
		leftText.setTextColorNormalPressIds("barcode_viewfinder_text", "barcode_text_press");
		leftText.setOnClickListener(leftItem.clickListener);
		leftText.setFocusable(true);
		addView(leftText);
		items.add(leftText);

		// Example with three visible entries: label, spacer, label, spacer, label. The two equal
		// spacers split the leftover width, which pushes the last label against the right margin.
		for(int i = 1; i < menuItems.size(); i++ ) {
			SkinnableView spaceView = new SkinnableView(context);
			LinearLayout.LayoutParams spaceParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			spaceParam.weight = 1.0f;
			spaceView.setLayoutParams(spaceParam);
			// The spacer is added before the visibility check. Hiding the middle of three entries
			// therefore gives label, spacer, spacer, label.
			addView(spaceView);

			ActionItem item = menuItems.get(i);
			if(!item.visible) {
                continue;
            }

			ThemeTextView tv = new ThemeTextView(context);
            StringUtils.getStringWidth(item.text, textSize);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.weight = .0f;
			tv.setLayoutParams(lp);

            // The right inset goes only on the last entry, and only if that entry is visible. lp
            // is the same object already set on tv, so the margin still applies.
            if( i == menuItems.size() - 1) {
				lp.setMargins(0, 0, leftMargin, 0);
			}

			tv.setText(item.text);
			tv.setTextSize(textSize);
			tv.setTextColorNormalPressIds("barcode_viewfinder_text", "barcode_text_press");
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setOnClickListener(item.clickListener);
			tv.setFocusable(true);
			addView(tv);
			items.add(tv);
		}
	}


	/**
	 * Fades the whole bar by animating the alpha property from 0 to 255 when shown and from 255 to
	 * 0 when hidden.
	 */
	public void animateVisibility(boolean show)
	{
		if(show) {
			AnimationHelper.animate(this, "alpha", new int[] {0, 255});
		}
		else {
			AnimationHelper.animate(this, "alpha", new int[] { 255, 0 });
		}
	}

}
