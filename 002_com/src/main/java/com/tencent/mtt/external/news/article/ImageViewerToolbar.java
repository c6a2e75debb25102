/*
 * Builds a horizontal bar of text buttons from a list of entries, all sharing one click listener
 * and told apart by each entry's id, which is set as the view id. The first entry sits at the left
 * edge with a left margin. Every later entry is preceded by a weight-1 spacer, so spare width is
 * split evenly among the gaps while the buttons keep their natural width. Each created button is
 * also kept in itemViews.
 */
package com.tencent.mtt.external.news.article;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class ImageViewerToolbar extends SkinLinearLayout {
    private final int barHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.ez);
    private final int itemMargin = ResourceHelper.getDimensionPixelSize(R.dimen.x9);
    private final int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hj);
    private ArrayList<ThemeTextView> itemViews = new ArrayList<ThemeTextView>();

    public static class ToolbarEntry {
        public String label;
        public int id;
        public boolean visible = true;
        public View customView = null;
    }

    public ImageViewerToolbar(View.OnClickListener clickListener, ArrayList<ToolbarEntry> toolbarEntries) {
        super(BrowserEngine.getInstance().getContext());
        setNormalImages(ViewBackgroundHelper.NONE, "imageviewer_toolbar_bkg");

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));

        LinearLayout.LayoutParams layoutParams;
        ThemeTextView textView;

        // The list must hold at least one entry; get(0) throws on an empty list.
        ToolbarEntry entry = toolbarEntries.get(0);
        textView = new ThemeTextView(BrowserEngine.getInstance().getContext());
        textView.setGravity(Gravity.CENTER);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(itemMargin, 0, 0, 0);
        layoutParams.weight = 0;
        textView.setLayoutParams(layoutParams);
        //显示底bar文字
        if (entry.customView == null) {
            textView.setText(entry.label);
            textView.setTextColorKeys("barcode_viewfinder_text", "barcode_text_press");
            textView.setTextSize(textSize);
            textView.setId(entry.id);
            textView.setOnClickListener(clickListener);
            addView(textView);

            itemViews.add(textView);
        }


        for (int i=1; i<toolbarEntries.size(); i++) {
            // The spacer is added before the visibility check, so a hidden entry still leaves one
            // behind; with A, hidden B and C the bar holds A, two spacers, C, and C stays at the
            // right end.
            SkinLinearLayout menuSpacer = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            menuSpacer.setLayoutParams(layoutParams);
            addView(menuSpacer);

            entry = toolbarEntries.get(i);
            if (!entry.visible) {
                continue;
            }
            //显示底bar文字
            textView = new ThemeTextView(BrowserEngine.getInstance().getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setText(entry.label);
            textView.setTextColorNormalPressDisableIds("barcode_viewfinder_text", "barcode_text_press", ViewBackgroundHelper.NONE, 90);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 0;
            // Only the last index gets the right margin, mirroring the first item's left margin;
            // if the last entry is hidden, no button carries it.
            if (i == toolbarEntries.size()-1) {
                layoutParams.setMargins(0,0,itemMargin,0);
            }
            textView.setLayoutParams(layoutParams);
            textView.setId(entry.id);
            textView.setOnClickListener(clickListener);
            textView.setTextSize(textSize);
            addView(textView);

            itemViews.add(textView);
        }
    }
}
