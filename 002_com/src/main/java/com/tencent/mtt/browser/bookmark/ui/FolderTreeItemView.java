/*
 * Builds one row of a folder tree: a single-line checkable title whose left padding grows with the
 * row's depth. The owner sets the bookmark, which fills the title, and toggles the check mark.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.tencent.mtt.browser.bookmark.engine.Bookmark;

/**
 * One folder of the folder picker's tree: its title indented by its depth, checked when it is the
 * folder the bookmark lies in.
 */
public class FolderTreeItemView extends LinearLayout
{
    private static final int INDENT_DP = 16;

    private final CheckedTextView titleView;
    private Bookmark bookmark;

    public FolderTreeItemView(Context context, int levelCount, int level)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new CheckedTextView(context);
        titleView.setSingleLine(true);
        titleView.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
        // Converts 16 dp to pixels; at density 2.0 this is 32 px.
        int indent = (int) (INDENT_DP * context.getResources().getDisplayMetrics().density);
        // Depth is capped at levelCount and one step is added, so at density 2.0 level 0 pads 32
        // px, and level 3 with levelCount 2 pads 3 × 32 = 96 px.
        titleView.setPadding(indent * (Math.min(level, levelCount) + 1), 0, indent, 0);
        addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setChecked(false);
    }

    public void setBookmark(Bookmark bookmark)
    {
        this.bookmark = bookmark;
        setTitle(bookmark == null ? "" : bookmark.title);
    }

    public Bookmark getBookmark()
    {
        return bookmark;
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    public void setChecked(boolean checked)
    {
        titleView.setChecked(checked);
        // The drawable is removed when unchecked, so only the checked row shows a box.
        titleView.setCheckMarkDrawable(checked ? android.R.drawable.checkbox_on_background : 0);
    }

    public boolean isChecked()
    {
        return titleView.isChecked();
    }
}
