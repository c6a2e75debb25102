/*
 * Builds one vertical row for a channel: a title above up to four text lines taken from the
 * channel's summary strings in SummaryDialog. setData stores the channel, then bindData sizes the
 * row from currentHeight, styles the title, resets each line view through styleGroupTitle and
 * chooses which lines are visible. With no summaries, primaryView and statusView both show a fixed
 * text. Otherwise both show the first summary, and the second and third summaries fill
 * secondaryView and tertiaryView. Last, the layout type hides lines: type 2 keeps only the title
 * and primaryView, and type 1 hides primaryView.
 */
package com.tencent.mtt.browser.video.live;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.Map;

public class LiveChannelItemView extends SkinLinearLayout
{
    private QBImageTextView  primaryView;
    private QBImageTextView  secondaryView;
    private QBImageTextView  tertiaryView;
    private QBImageTextView  statusView;
    private ThemeTextView  titleView;
    private Context context;
    private String title;
    /**
     * The channel from the last setData call, returned by getChannel for click handling.
     */
    private LiveChannel group;
    /**
     * Refetched from SummaryDialog on every bind and keyed by channel id.
     */
    private Map<Long, ArrayList<String>> episodes;
    private int height;
    
    public LiveChannelItemView(Context c, EditableListView listview) {
        super(c);
        this.context = c;
        titleView = new ThemeTextView( this.context);
        primaryView = new QBImageTextView(this.context);
        statusView = new QBImageTextView(this.context);
        secondaryView = new QBImageTextView(this.context);
        tertiaryView = new QBImageTextView(this.context);
        // Children are added once, and this add order is their top-to-bottom order in the vertical
        // layout.
        addView(titleView);
        addView(primaryView);
        addView(statusView);
        addView(secondaryView);
        addView(tertiaryView);
    }
    
    
    public LiveChannel getChannel(){
        return this.group;
    }
    
    /**
     * group must be non-null, because its fields are read at once.
     */
    public void bindData(LiveChannel group){
        this.title = group.channelTitle;
        this.height = group.currentHeight;
        this.episodes = SummaryDialog.getInstance().getChannelSummaries();
        
        // Fixing the height to currentHeight keeps the view in line with what the adapter reports
        // from getItemHeight and getTotalHeight.
        FrameLayout.LayoutParams itemLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        setLayoutParams(itemLayoutParams);

        setOrientation(LinearLayout.VERTICAL);
        // Plain background at rest, with a pressed-state drawable when touched.
        this.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, "transparent", ViewBackgroundHelper.NONE, "video_local_item_pressed_bg");
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        titleView.setSingleLine();
        titleView.setText(title);
        int size = ResourceHelper.getDimensionPixelSize(R.dimen.adz);
        titleView.setTextSize(size);
        titleView.setTextColorName("notify_text_white");
        // Type 1 overrides the white title colour set just above.
        if(group.layoutType == 1) {
            titleView.setTextColorName("video_episode_list_item_text_playing");
        }
        // Weight 1 lets the title share spare vertical space with the line views.
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        titleLayoutParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.a6r), ResourceHelper.getDimensionPixelSize(R.dimen.a6k), 0, 0);

        titleView.setLayoutParams(titleLayoutParams);
        titleView.setClickable(false);
        
        // styleGroupTitle installs LinearLayout params, so the casts of getLayoutParams below find
        // the expected type.
        styleGroupTitle(primaryView);
        // With no summary map, only primaryView has been reset at this point, and the other three
        // line views keep their earlier state until the layout-type checks at the end.
        if(this.episodes != null) {
            ArrayList<String> episodeTitles = this.episodes.get(group.channelId);
            
            // A null list and an empty list are both treated as having no summaries.
            if(episodeTitles == null || episodeTitles.size() < 1) {
                LinearLayout.LayoutParams primaryParams = (LinearLayout.LayoutParams) primaryView.getLayoutParams();
                // In this branch primaryView gets no right margin.
                primaryParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.a6r),0 , 0, ResourceHelper.getDimensionPixelSize(R.dimen.a6d));
                primaryView.setVisibility(VISIBLE);
                primaryView.setText("正在直播");
                primaryView.setLayoutParams(primaryParams);
                
                // 正在直播
                styleGroupTitle(statusView);
                // The status line shows the fixed text in the playing colour with the live icon
                // beside it.
                LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) statusView.getLayoutParams();
                statusParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.a6k), 0, ResourceHelper.getDimensionPixelSize(R.dimen.a6r), 0);
                statusView.setVisibility(VISIBLE);
                statusView.setText("正在直播");
                statusView.setTextId("video_episode_list_item_text_playing");
                statusView.setBitmap( ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.video_live_play));
                statusView.setIconMargin(ResourceHelper.getDimensionPixelSize(R.dimen.a6d));
                statusView.setLayoutParams(statusParams);
                // The secondary and tertiary lines are reset before being hidden, which clears
                // text left from a reused view.
                styleGroupTitle(secondaryView);
                secondaryView.setVisibility(GONE);
                styleGroupTitle(tertiaryView);
                tertiaryView.setVisibility(GONE);
            }
            else {
                LinearLayout.LayoutParams primaryParams = (LinearLayout.LayoutParams) primaryView.getLayoutParams();
                // Here primaryView gets margins on both sides.
                primaryParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.a6r),0 , ResourceHelper.getDimensionPixelSize(R.dimen.a6r), ResourceHelper.getDimensionPixelSize(R.dimen.a6d));
                primaryView.setVisibility(VISIBLE);
                // Surrounding whitespace is trimmed, so "  News " shows as "News".
                primaryView.setText(episodeTitles.get(0).trim());
                primaryView.textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                primaryView.textView.setSingleLine();
                primaryView.setLayoutParams(primaryParams);
                
                // first entry, shown with the live icon
                styleGroupTitle(statusView);
                // The status line repeats the first summary, adding the playing colour and the
                // live icon.
                LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) statusView.getLayoutParams();
                statusParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.a6k), 0, ResourceHelper.getDimensionPixelSize(R.dimen.a6r), 0);
                statusView.setVisibility(VISIBLE);
                statusView.setText(episodeTitles.get(0).trim());
                statusView.setTextId("video_episode_list_item_text_playing");
                statusView.setBitmap( ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.video_live_play));
                statusView.setIconMargin(ResourceHelper.getDimensionPixelSize(R.dimen.a6d));
                statusView.setLayoutParams(statusParams);
                
                // 其余项
                if(episodeTitles.size() < 2 || TextUtils.isEmpty(episodeTitles.get(1))) {
                    styleGroupTitle(secondaryView);
                    secondaryView.setVisibility(GONE);
                }
                else {
                    styleGroupTitle(secondaryView);
                    secondaryView.setVisibility(VISIBLE);
                    secondaryView.setTextId("video_episode_list_item_text_playing");
                    secondaryView.setText(episodeTitles.get(1).trim());
                }
                
                // The third entry works the same way. Entries past index 2 are never shown, so a
                // list of four shows at most three.
                if(episodeTitles.size() < 3 || TextUtils.isEmpty(episodeTitles.get(2))) {
                    styleGroupTitle(tertiaryView);
                    tertiaryView.setVisibility(GONE);
                }
                else {
                    styleGroupTitle(tertiaryView);
                    tertiaryView.setVisibility(VISIBLE);
                    tertiaryView.setTextId("video_episode_list_item_text_playing");
                    tertiaryView.setText(episodeTitles.get(2).trim());
                }
            }
        }
        // The layout type is applied last, so it overrides the visibility chosen above whatever
        // the summaries are.
        if(group.layoutType == 2) {
            statusView.setVisibility(GONE);
            secondaryView.setVisibility(GONE);
            tertiaryView.setVisibility(GONE);
        }
        // With primaryView hidden, the status line carries the first summary together with the
        // icon.
        if(group.layoutType == 1) {
            primaryView.setVisibility(GONE);
        }
    }
    /**
     * Resets a line view to a baseline: horizontal, weighted width, side margins, single line with
     * middle ellipsis, group title colour, empty text and not clickable. Callers then set text,
     * and any margin change must go on the fresh params installed here.
     */
    public void styleGroupTitle(QBImageTextView that) {
        that.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams areaTitleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        areaTitleLayoutParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.a6w), 0, ResourceHelper.getDimensionPixelSize(R.dimen.a6r), 0);
        that.textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        that.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.a6k));
        that.setTextId("video_live_group_item_title_color");
        that.textView.setSingleLine();
        that.setText("");
        that.setClickable(false);
        that.setLayoutParams(areaTitleLayoutParams);
    }
    
    /**
     * The channel is stored before binding, so getChannel returns it to click handlers.
     */
    public void setData(LiveChannel group){
        this.group = group;
        bindData(this.group);
    }

}
