/*
 * Builds a one-line row for a LiveClassifyItem. setData stores the entry, and bindData sizes the
 * row to currentHeight, picks the background by view type and styles the single title view. The
 * title colour is set in order: white, then the group title colour for view type 1, then the
 * playing colour when status is 1. Because each later setting overwrites the earlier one, the last
 * matching rule wins.
 */
package com.tencent.mtt.browser.video.live;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class LiveGroupItemView extends SkinLinearLayout{
    private QBImageTextView  titleView;
    private Context context;
    private String title;
    private LiveClassifyItem group;
    private int height;
    
    
    public LiveGroupItemView(Context c, EditableListView listview) {
        super(c);
        this.context = c;
        titleView = new QBImageTextView( this.context);
        addView(titleView);
    }
    
    
    /**
     * Returns the entry from the last setData call, or null before the first bind.
     */
    public LiveClassifyItem getGroup(){
        return this.group;
    }
    
    public void bindData(LiveClassifyItem group){
        this.title = group.classifyName;
        this.height = group.currentHeight;
        
        // The row height matches what LiveGroupAdapter reports for this entry.
        FrameLayout.LayoutParams itemLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        setLayoutParams(itemLayoutParams);
        // Type 1 rows get a flat colour background, and other rows get a background that changes
        // when pressed.
        if(group.viewType == 1) {
            setBackgroundColor(ResourceHelper.getColor(R.color.video_live_group_item_bg_color));
        }
        else {
            this.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, "transparent", ViewBackgroundHelper.NONE, "video_local_item_pressed_bg");
        }
        
        // The title width starts at the name's measured pixel width at the same text size used
        // below, and weight 1 lets it take leftover row width.
        int stringWidth = StringUtils.getStringWidth(this.title, ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.adz));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(stringWidth, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        titleParams.setMargins(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a6w), 0, 0, 0);
        titleView.setText(title);
        int size = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.adz);
        titleView.setTextSize(size);
        titleView.setTextId("notify_text_white");
        titleView.setClickable(false);
        titleView.textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        
        if(group.viewType == 1) {
            int nameWidth = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a6i);
            titleView.setTextId("video_live_group_item_title_color");
        }
        

        // Coming after the view-type colour, status 1 overrides it.
        if(group.status== 1) {
            titleView.setTextId("video_episode_list_item_text_playing");
        }
        titleView.setLayoutParams(titleParams);
    }
    public void setData(LiveClassifyItem group){
        // The entry is stored before binding, so getGroup returns it to the click listener.
        this.group = group;
        bindData(this.group);
    }

}
