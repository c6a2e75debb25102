/*
 * Lists RadarInfo.VideoGroup entries as GroupItemView rows that all share one height. A tap asks
 * the RadarWindow listener to show that group's detail page. The group list must be given through
 * setGroups before the list measures or binds.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;

import java.util.ArrayList;

public class GroupListAdapter extends EditableAdapter {

    private Context context;
    /**
     * Replaced wholesale by setGroups, which stores the reference it is given.
     */
    private ArrayList<RadarInfo.VideoGroup> groups = new ArrayList<RadarInfo.VideoGroup>();
    private int itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.video_group_item_height);
    private RadarWindow listener = null;
    private EditableListView recyclerView = null;

    public GroupListAdapter(Context ctx, RadarWindow listener, EditableListView recyclerView) {
        super(recyclerView);
        context = ctx;

        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup parent, int viewType) {
        // There is only one row type, so viewType is ignored.
        EditableItemBase b = new EditableItemBase();

            b.contentView = new GroupItemView(context, recyclerView, itemHeight);

        return b;
    }


    @Override
    public void onBindCell(final EditableItemBase holder, final int position, int sub) {
        super.onBindCell(holder, position, sub);

        RadarInfo.VideoGroup group = groups.get(position);
        final GroupItemView group_item = (GroupItemView) holder.contentView;
        group_item.setClickable(true);

        group_item.setTitle(group.name);
        // Shows the size of group.videos as the count.
        group_item.setCount(group.videos.size());

        group_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Looks up the group again at click time using the position captured at bind
                    // time.
                    RadarInfo.VideoGroup group = groups.get(position);
                    listener.showDetail(group, group.name);
                }
            }
        });
    }

    public void setGroups(ArrayList<RadarInfo.VideoGroup> groups) {
        // The list passed here becomes the adapter's own; the counts and binds read it directly.
        this.groups = groups;
    }

    @Override
    public int getBaseType(int position) {
        return 2147483543;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemHeight(int position) {
        return itemHeight;
    }

    @Override
    public int getTotalHeight() {
        // For example, 6 groups give six times itemHeight.
        return itemHeight * getItemCount();
    }
}
