/*
 * Fills the episode panel's footer with a list of recent files for one folder and writes the
 * panel's title and count hint. initList loads the files, builds the list view and its adapter,
 * then calls setTotalCount, which stores the count and refreshes the header through updateHeader.
 * The header text lives in views owned by the EpisodeDialog that is passed in. When there are no
 * files, nothing is added and the header is not touched here.
 */
package com.tencent.mtt.browser.video.episode2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.file.FileListUtils;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class LocalFileDialog
        extends EpisodeFooterView {
    /**
     * Passed to the adapter, which reports row clicks to it.
     */
    EpisodeSelectListener listener;
    private Context context;
    private EpisodeDialog panel;
    private EditableListView listView = null;
    private LocalFileListAdapter localList;
    private String folderPath;
    private int totalCount;

    public LocalFileDialog(Context context, EpisodeDialog panel, String folderPath, EpisodeSelectListener listener) {
        super(context);
        this.context = context;
        this.panel = panel;
        this.folderPath = folderPath;
        this.listener = listener;
        initList();
    }

    public void initList() {
        ArrayList<FSFileInfo> files = FileListUtils.getRecentFiles(this.folderPath);
        if ((files != null) && (files.size() > 0)) {
            this.listView = new EditableListView(BrowserEngine.getInstance().getContext(), false, false);
            // folderPath is passed as the adapter's playingPath, so any row whose file path equals
            // it shows as playing.
            this.localList = new LocalFileListAdapter(this.context, this.listView, this.listener, files, this.folderPath);
            // Records the file count and refreshes the title and hint through updateHeader.
            setTotalCount(files.size());
            this.listView.setItemInfo(new ScrollbarRecyclerView.ItemInfo(1, ViewBackgroundHelper.NONE, "video_local_item_pressed_bg", 0, 0));
            this.listView.setAdapter(this.localList);
            this.listView.setClickable(true);
            this.listView.setBackgroundColor(0);
            this.listView.setFastScrollerEnabled(false);
            addView(this.listView);
            setBackgroundColor(0);
        }
    }

    public void setTotalCount(int count) {
        this.totalCount = count;
        updateHeader();
    }

    @Override
    public void updateHeader() {
        // The title is always rewritten, even when the count is zero.
        this.panel.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.panel.titleView.setText(ResourceHelper.getStringById(R.string.video_local_dlg_title));
        // With a zero count the hint is left as it was. With 12 files it reads " — " followed by
        // the total string formatted with 12.
        if (this.totalCount > 0) {
            this.panel.hintView.setVisibility(View.VISIBLE);
            this.panel.hintView.setText(" — " + ResourceHelper.getString(R.string.video_total, new Object[]{Integer.valueOf(this.totalCount)}));
            // Lays out and redraws the category bar so it fits the new hint.
            this.panel.categoryBar.forceLayout();
            this.panel.categoryBar.invalidate();
        }
    }
}
