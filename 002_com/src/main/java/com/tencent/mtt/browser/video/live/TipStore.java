/*
 * The live-TV chooser dialog. One LiveListener owns both lists and is shared by both adapters. A
 * click on a group row refills the channel list from channelsByGroup. A click on a channel row
 * records the channel and dismisses the dialog.
 */
package com.tencent.mtt.browser.video.live;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The live-TV chooser over the player: classify groups on the left, the chosen group's channels
 * on the right. Choosing a channel closes it, which hands the result back to the player.
 */
public class TipStore extends Dialog {
    final IH5VideoMediaController mediaController;
    final LiveGroupAdapter groupAdapter;
    final LiveChannelAdapter channelAdapter;
    /** The channels of each classify id, as the player hands them in. */
    final HashMap<Integer, ArrayList<LiveChannel>> channelsByGroup = new HashMap<Integer, ArrayList<LiveChannel>>();
    /**
     * Set just before dismiss(), and stays null if the dialog closes without a channel click.
     */
    LiveChannel chosenChannel;

    public TipStore(Activity activity, IH5VideoMediaController mediaController) {
        super(activity);
        this.mediaController = mediaController;
        LiveListener listener = new LiveListener(activity) {
            @Override
            public void onItemClick(View v) {
                if (v instanceof LiveGroupItemView) {
                    showGroup(((LiveGroupItemView) v).getGroup());
                } else if (v instanceof LiveChannelItemView) {
                    chosenChannel = ((LiveChannelItemView) v).getChannel();
                    dismiss();
                }
            }
        };
        groupAdapter = new LiveGroupAdapter(activity, listener);
        channelAdapter = new LiveChannelAdapter(activity, listener);
        listener.groupList.setAdapter(groupAdapter);
        listener.channelList.setAdapter(channelAdapter);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        // Weights 1 and 2 give the groups a third of the width and the channels two thirds.
        root.addView(listener.groupList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        root.addView(listener.channelList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
        setContentView(root);
    }

    void showGroup(LiveClassifyItem group) {
        // A null group, or a classify id with no stored channels, yields an empty list. The
        // channel list is then cleared rather than left showing the previous group.
        ArrayList<LiveChannel> channels = group == null ? null : channelsByGroup.get(group.classifyId);
        channelAdapter.setChannels(channels != null ? channels : new ArrayList<LiveChannel>());
        // The adapter gets new data above, so it must be told to redraw.
        channelAdapter.notifyDataSetChanged();
    }
}
