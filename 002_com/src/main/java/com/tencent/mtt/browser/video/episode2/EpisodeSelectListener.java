/*
 * Callback interface with one method that receives a LocalFileItemView.
 */
package com.tencent.mtt.browser.video.episode2;

public interface EpisodeSelectListener {
    public void onItemSelected(LocalFileItemView view);
}
