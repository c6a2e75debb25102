/*
 * A base view for one episode entry that holds its position, episode data and a play icon, and
 * turns clicks into episode changes. onClick takes an H5VideoEpisodeInfo from the clicked view's
 * tag and passes it to the registered listener, skipping views that report they are already
 * playing.
 */
package com.tencent.mtt.browser.video.episode2;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

public class EpisodeItemView extends QBRelativeLayout implements View.OnClickListener{

    protected int position;
    /**
     * Created during field initialisation, after the superclass constructor has set the context.
     * It is not added as a child within this class.
     */
    protected QBImageView2 playIcon = new QBImageView2(getContext());
    protected H5VideoEpisodeInfo episodeInfo = null;
    private EpisodeInfoListener listener;


    public EpisodeItemView(int position,Context context) {
        super(context);
        this.position=position;
    }

    public void setListener(EpisodeInfoListener listener) {
        this.listener = listener;
    }


    public void setEpisodeInfo(H5VideoEpisodeInfo info) {
        episodeInfo = info;
    }


    /**
     * Clears or sets the drawable rather than changing visibility, so the icon's view keeps its
     * place either way.
     */
    public void setPlayIconShown(boolean show) {
        if (!show) {
            playIcon.setImageDrawable(null);
        } else {
            playIcon.setImageDrawable(ResourceHelper.getDrawable(R.drawable.video_episode_gridview_button_play));
        }
    }

    @Override
    public void onClick(View v) {
        // clicks on the episode that is already playing are ignored
        if(v instanceof EpisodeBaseView){
            if(((EpisodeBaseView)v).playing){
                return;
            }
        }
        // Only a tag that is an episode info reaches the listener. Any other tag, or a null
        // listener, makes the click do nothing.
        Object obj = v.getTag();
        if (obj instanceof H5VideoEpisodeInfo){
            H5VideoEpisodeInfo info = (H5VideoEpisodeInfo)obj;
            if(listener != null){
                listener.onEpisodeChanged(info);
            }
        }
    }
}
