/*
 * Feeds LiveClassifyItem entries into the listener's groupList. It creates a LiveGroupItemView for
 * each holder and binds the entry at each position. Entries of view type 1 are made non-clickable,
 * and type 2 entries send clicks to the listener. Heights come from each entry's currentHeight,
 * which setClassifyInfo fixes. setGroups swaps the list reference without starting a refresh.
 */
package com.tencent.mtt.browser.video.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;

import java.util.ArrayList;

public class LiveGroupAdapter extends EditableAdapter
{
    private ArrayList<LiveClassifyItem> groups = new ArrayList<LiveClassifyItem>();
    protected LiveListener listener = null;
    
    public LiveGroupAdapter(Context context, LiveListener listener)
    {
        // The listener must be non-null, because its groupList is read before the field is set.
        super(listener.groupList);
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
        holder.contentView = new LiveGroupItemView(parent.getContext(), listener.groupList);
        return holder;
    };
    
    /**
     * The empty body replaces the base class handling, because super is not called.
     */
    @Override
    public void onItemChanged(int itemIndex) {
    }
    

    /**绑定数据
     * @param holder
     * @param dataPosition
     * @param viewType
     */
    @Override
    public void onBindCell(EditableItemBase holder, int dataPosition, int viewType){
        super.onBindCell(holder, dataPosition, viewType);
        final LiveGroupItemView group = (LiveGroupItemView)holder.contentView;
        // Reused holders are rebound fully by setData before clickability is set.
        LiveClassifyItem videoGroup = groups.get(dataPosition);
        group.setData(videoGroup);
        // Clickability follows viewType: type 1 is made non-clickable, type 2 gets a click
        // listener, and any other value leaves the view's earlier state.
        if(videoGroup.viewType == 1) {
            group.setClickable(false);    
        };
        if(videoGroup.viewType == 2) {
            group.setClickable(true);
            group.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onItemClick(v);
                }
            });
        }
    };

    /**重置数据源
     * @param groups
     */
    public void setGroups(ArrayList<LiveClassifyItem> groups) {
       this.groups = groups;
    }


    /**返回所有aItem的个数
     * @return
     */
    @Override
    public int getItemCount()
    {
        return this.groups.size();
    }

    /**返回第position得高度
     * @param position
     * @return
     */
    @Override
    public int getItemHeight(int position)
    {
        // position must lie within 0 to size-1, or ArrayList throws IndexOutOfBoundsException.
        return groups.get(position).currentHeight;
    }

    /**返回所有Item的总高度
     * @return
     */
    @Override
    public int getTotalHeight()
    {
        int total = 0;
        int count = groups.size();
        
        // For example, one type 1 entry and two type 2 entries sum to compactHeight + 2 ×
        // fullHeight.
        for(int i = 0; i < count; i++)
        {
            total = total + groups.get(i).currentHeight;
        }
        return total;
    }
}
