/*
 * Feeds LiveChannel rows into the listener's channelList. It creates a LiveChannelItemView for
 * each holder, binds the channel at each position and sends clicks back to the listener. Row and
 * total heights come from each channel's currentHeight, so the channels' layout types should be
 * set before heights are asked for. setChannels only swaps the list reference and does not start a
 * refresh by itself.
 */
package com.tencent.mtt.browser.video.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;

import java.util.ArrayList;

public class LiveChannelAdapter extends EditableAdapter
{
    private ArrayList<LiveChannel> channels = new ArrayList<LiveChannel>();
    protected LiveListener listener = null;
    
    public LiveChannelAdapter(Context context, LiveListener listener)
    {
        // The listener must be non-null, because its channelList is read here before the field is
        // assigned.
        super(listener.channelList);
        this.listener = listener;
        

    }

    /**创建对应的ItemHolder
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public EditableItemBase createItemHolder(ViewGroup parent, int viewType)
    {
        EditableItemBase holder = new EditableItemBase();
        // Each row view is built against the same channelList that was handed to the base class.
        holder.contentView = new LiveChannelItemView(parent.getContext(), listener.channelList);
        return holder;
    };


    public ArrayList<LiveChannel> getChannels() {
        return channels;
    }

    /**绑定数据
     * @param holder
     * @param dataPosition
     * @param viewType
     */
    @Override
    public void onBindCell(EditableItemBase holder, int dataPosition, int viewType){
        super.onBindCell(holder, dataPosition, viewType);
        final LiveChannelItemView group = (LiveChannelItemView)holder.contentView;
        // Holder views can be reused, so setData rebinds every child view for this channel. A
        // fresh click listener replaces the one from the previous bind.
        LiveChannel channel = channels.get(dataPosition);
        group.setData(channel);
        group.setClickable(true);
        group.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The clicked view is passed on, and the listener can get its channel through
                // LiveChannelItemView.getChannel.
                listener.onItemClick(v);
            }
        });
    };

    /**重置数据源
     * @param channels
     */
    public void setChannels(ArrayList<LiveChannel> channels) {
       this.channels = channels;
    }


    /**返回所有aItem的个数
     * @return
     */
    @Override
    public int getItemCount()
    {
        return this.channels.size();
    }

    /**返回第position得高度
     * @param position
     * @return
     */
    @Override
    public int getItemHeight(int position)
    {
        // An out-of-range position falls back to the base class height instead of throwing.
        if(position < 0 || channels.size() <= position)
            return super.getItemHeight(position);
        return channels.get(position).currentHeight;
    }

    /**返回所有Item的总高度
     * @return
     */
    @Override
    public int getTotalHeight()
    {
        int total = 0;
        int count = channels.size();
        
        // For example, rows at one-item, two-item and default height sum to oneItemHeight +
        // twoItemHeight + defaultItemHeight.
        for(int i = 0; i < count; i++)
        {
            total = total + channels.get(i).currentHeight;
        }
        return total;
    }
}
