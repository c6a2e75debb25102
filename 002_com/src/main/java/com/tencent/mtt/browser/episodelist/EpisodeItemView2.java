/*
 * Handles clicks on checkable child rows tagged with an H5VideoEpisodeInfo. Each click flips the
 * row's checked state, adds or removes that episode in the browser-wide episode selector, and
 * reports it to the registered EpisodeInfoListener. isDownloadable combines the entry's task state
 * with the selector's in-progress check.
 */
package com.tencent.mtt.browser.episodelist;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.video.episode2.EpisodeInfoListener;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

public class EpisodeItemView2 extends QBRelativeLayout implements View.OnClickListener {
	protected QBImageView2 selectIcon = new QBImageView2(getContext());
	private EpisodeInfoListener actionListener = null;
	
	public EpisodeItemView2(Context context) {
		super(context);
	}

	/**
	 * Only a CheckableRelativeLayout is flipped; the result is true for any view, and onClick
	 * ignores it.
	 */
	private boolean toggleSelect(View v) {
		if (v instanceof CheckableRelativeLayout) {
			if (((CheckableRelativeLayout) v).isChecked()) {
				((CheckableRelativeLayout) v).setChecked(false);
			} else {
				((CheckableRelativeLayout) v).setChecked(true);
			}
		}
		return true;
	}

	public void notifyEpisodeCleared() {
		if (actionListener != null) {
			actionListener.onEpisodeChanged(null);
		}
	}

	public void setActionListener(EpisodeInfoListener listener) {
		this.actionListener = listener;
	}

	public boolean isDownloadable(H5VideoEpisodeInfo entry) {
		// An entry counts as already handled when it has a nonzero task id and one of the listed
		// statuses; either that or the selector reporting it in progress makes it not
		// downloadable.
		boolean bCommandListShow = entry.mTaskId != 0 && (entry.mTaskStatus == 0
				|| entry.mTaskStatus == 1 || entry.mTaskStatus == 2
				|| entry.mTaskStatus == 6 || entry.mTaskStatus == 3
				|| entry.mTaskStatus == 5
				|| entry.mTaskStatus == 4);
		return !bCommandListShow && !BrowserEngine.getInstance().getEpisodeSelector().isDownloading(entry);
	}

	@Override
	public void onClick(View v) {
		Object o = v.getTag();
		if (o instanceof H5VideoEpisodeInfo) {
			toggleSelect(v);
			H5VideoEpisodeInfo episode = (H5VideoEpisodeInfo) o;

			// The cast requires every view tagged with an episode to be a CheckableRelativeLayout,
			// otherwise it throws here.
			if (((CheckableRelativeLayout) v).isChecked()) {
				BrowserEngine.getInstance().getEpisodeSelector().addEpisode(episode);
			} else {
				BrowserEngine.getInstance().getEpisodeSelector().removeEpisode(episode);
			}
			
			if (actionListener != null) {
				actionListener.onEpisodeChanged(episode);
			}
		}
	}
}
