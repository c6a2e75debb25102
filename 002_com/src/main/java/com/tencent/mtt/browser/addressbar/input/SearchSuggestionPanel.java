/*
 * Shows the address bar's suggestion list as an editable recycler: an optional hot-word wall, one
 * header row with a clear button, and one row for each suggestion from the host's provider. On
 * phones the constructor counts the hot words returned by the homepage manager. When there are
 * any, row 0 is the wall and row 1 the header; otherwise, and always on tablets, row 0 is the
 * header. The adapter's count, heights, view types, binding and removal all apply the same row
 * offset to map positions onto its suggestions list, so a change to the row layout must touch each
 * of them. Hot-word clicks and the clear button come back to this panel, while opening
 * suggestions, press checks and refreshes go to the host.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.history.SearchManager;
import com.tencent.mtt.browser.history.SyncWordItem;
import com.tencent.mtt.browser.homepage.content.HotWord;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class SearchSuggestionPanel extends QBFrameLayout implements View.OnClickListener
{
    /**
     * Id given to the header's delete button; onClick matches on it to open the clear dialog.
     */
    private static int deleteButtonId = 2001;
        
    /**
     * Replaced each time createItemHolder builds a wall row; onBindCell uses it to rearrange the
     * rows after a rotation.
     */
    private HotWordWall historyView = null;
    /**
     * Default keyword handed to the wall; stays null on tablets.
     */
    private String keyword = null;
    private AddressBarInputView host;
    /**
     * Orientation at the last check; onBindCell compares against it to detect a rotation.
     */
    int orientation;
    final int spanCount = 1;
    final int itemHeight;
    final int historyTitleHeight;
    final int titleHeight;
    /**
     * Set only here in the constructor and never updated, so the phone row layout chosen at
     * construction holds for this panel.
     */
    private int historyCount = 0;
    
    public SearchSuggestionPanel(Context context, AddressBarInputView host)
    {
        super(context);

        orientation = getContext().getResources().getConfiguration().orientation;   
        
        itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.en);
                
        // Worked example: offsets of 10, 6 and 20 give 10*2 + 6*2 + 20 = 52 pixels for the wall
        // row.
        historyTitleHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.h3) * 2
                + ResourceHelper.getDimensionPixelOffset(R.dimen.h2) * 2
                + ResourceHelper.getDimensionPixelOffset(R.dimen.h0);
        
        // Matches the header view, whose top padding is h6 and text size hn. For example, 12 +
        // 16*1.4 = 34.4 is truncated to 34.
        titleHeight = (int) (ResourceHelper.getDimensionPixelOffset(R.dimen.h6) 
                + ResourceHelper.getDimensionPixelOffset(R.dimen.hn) * 1.4f);
                       
        this.host = host;
        
        if(!DeviceUtils2.isTablet())
        {
            keyword = BrowserEngine.getInstance().getHomepageManager().getDefaultKeyword();
            
            ArrayList<HotWord> words = BrowserEngine.getInstance().getHomepageManager().getHotWords(11);            
            if(words != null)
            {
                historyCount = words.size();
            }
        }
        
        // Runs last, because the adapter's counts read historyCount and the wall reads keyword.
        setupRecycler();
    }
    
    private EditableListView recyclerView;
    private SuggestionAdapter adapter;
    
    public class SuggestionAdapter extends EditableAdapter implements EditableAdapter.ItemListener
    {
        ArrayList<SearchSuggestion> suggestions = new ArrayList<SearchSuggestion>();
        
        public SuggestionAdapter(ScrollbarRecyclerView rv)
        {
            super(rv);
            
            // The adapter is its own item listener, so clicks and check events from the list come
            // back to these methods.
            setListener(this);
        }

        @Override
        public EditableItemBase createItemHolder(ViewGroup parent, int viewType)
        {            
            EditableItemBase holder = new EditableItemBase();
            View view = null;
                        
            // 1001 and 1002 are the wall and header values from getItemViewType. Any other value
            // is a SuggestViewFactory type, and only those rows are made draggable and wired to
            // the host's item listener.
            if(viewType == 1001)
            {
                view = createHistoryView();
            }
            else if(viewType == 1002)
            {
                view = createHeaderView();
            }
            else
            {
                SuggestionItemView v = SuggestViewFactory.createView(getContext(), viewType);
                view = v;
                v.setFocusable(false);
                v.setListener(host.itemListener);  
                
                holder.setDraggable(true);
            }
            
            holder.contentView = view;
            
            return holder;
        }
        
        /**
         * Called by removeItem on the suggestion being removed, before it leaves the list, to
         * record the removal through the bookmark helper; null is ignored.
         */
        private void setDecoration(SearchSuggestion sgs)
        {   
            if(sgs != null)
            {
                // Kind 3 entries are marked deleted by saveEntry under SearchManager.defaultName with
                // their title as content. All other kinds are deleted, matched by title and url.
                boolean isHistory = sgs.kind == 3;
                SyncWordItem item = new SyncWordItem();
                item.sequence = sgs.getSequence();
                
                if(isHistory)
                {               
                    item.title = SearchManager.defaultName;
                    item.url = sgs.title;
                    BrowserEngine.getInstance().getBookmarkHelper().saveEntry(item);
                }
                else
                {               
                    item.title = sgs.title;
                    item.url = sgs.url;
                    
                    BrowserEngine.getInstance().getBookmarkHelper().deleteEntry(item);
                }
            }
        }

        @Override
        public void onItemSelectChanged(View view, int index, EditableItemBase holder)
        {
            
        }

        @Override
        public void onItemClick(View view, int index, EditableItemBase holder)
        {            
            // Forwards list clicks on suggestion rows to the row view's own click handling; wall
            // and header rows are ignored.
            if(holder.contentView instanceof SuggestionItemView)
            {
                ((SuggestionItemView)holder.contentView).performClick();
            }
        }

        @Override
        public void onItemCheckChanged(View view, int index, boolean check)
        {
            
        }

        @Override
        public boolean onItemLongClick(View view, int index)
        {
            return false;
        }
        
        /**
         * Positions include the title rows. A removal at a title position changes only the list,
         * not suggestions.
         */
        public void removeItem(int position)
        {
            // The list row is removed first; suggestions is then trimmed at the matching offset.
            super.removeRange(position, 1);
            
            if(DeviceUtils2.isTablet())
            {
                // Adjust index, considering history title
                if(position >= 1)
                {
                    setDecoration(suggestions.get(position - 1));
                    suggestions.remove(position - 1);
                    StatManager3.getInstance().reportBehaviorOnce("N34");
                }
            }
            else
            {
                // One more history title
                if(historyCount > 0)
                {
                    // one table view and one history title
                    if(position >= 2)
                    {
                        // Example: with hot words, position 3 removes suggestions.get(1), since
                        // rows 0 and 1 are the wall and header. N34 is reported only when a
                        // suggestion is actually removed.
                        setDecoration(suggestions.get(position - 2));
                        suggestions.remove(position - 2);
                        StatManager3.getInstance().reportBehaviorOnce("N34");
                    }
                }
                else
                {
                    // one table title
                    if(position >= 1)
                    {
                        setDecoration(suggestions.get(position - 1));
                        suggestions.remove(position - 1);
                        StatManager3.getInstance().reportBehaviorOnce("N34");
                    }
                }
            }
        }
        
        @Override
        public void onBindCell(EditableItemBase holder, int index, int size)
        {
            // Phone
            if(!DeviceUtils2.isTablet() && index == 0 && historyView != null)
            {             
                holder.longPressEnabled = true;
                
                int newOrientation = getContext().getResources().getConfiguration().orientation;
                if(orientation != newOrientation)
                {
                    orientation = newOrientation;
                    historyView.arrangeRows();
                }
            }
            
            if(holder.contentView instanceof SuggestionItemView)
            {             
                holder.setDraggable(true);

                // Adjust item position considering title
                int itemIndex = index - 1;
                
                if(historyCount > 0 && !DeviceUtils2.isTablet())
                {
                    itemIndex --;
                }
                              
                SearchSuggestion item = suggestions.get(itemIndex);
                
                SuggestionItemView v = (SuggestionItemView)holder.contentView;
                v.setItem(item);
            }
        }

        /**
         * Example: a phone with hot words and 3 suggestions gives 1 + 3 + 1 = 5 rows. With no
         * suggestions only the wall row remains, and a tablet with an empty list gets 0 rows and
         * no header.
         */
        @Override
        public int getItemCount()
        {
            int count = 0;
            
            if(DeviceUtils2.isTablet())
            {
                // Only one title
                if(suggestions.size() > 0)
                {
                    count = 1 + suggestions.size();
                }
            }
            else
            {
                // One more title for history
                if(historyCount > 0)
                {
                    count = 1;
                }
                
                if(suggestions.size() > 0)
                {
                    count += suggestions.size() + 1;     // One more title for URLs
                }
            }
            
            return count;
        }

        /**
         * Heights follow the same row layout: the wall, then the header, then equal suggestion
         * rows.
         */
        @Override
        public int getItemHeight(int position)
        {
            if(DeviceUtils2.isTablet())
            {
                return (position == 0 ? titleHeight 
                        : itemHeight);
            }
                        
            if(historyCount > 0)
            {
                return (position == 0 ? historyTitleHeight
                        : (position == 1 ? titleHeight : itemHeight));
            }
            else
            {
                return (position == 0 ? titleHeight : itemHeight);
            }
        }
        
        @Override
        public int getTotalHeight()
        {
            int height = 0;
            
            // Only one title for a table view
            if(DeviceUtils2.isTablet())
            {
                if(suggestions.size() > 0)
                {
                    // Example: titleHeight 34, itemHeight 50 and 3 suggestions give 34 + 150 =
                    // 184.
                    height = titleHeight + itemHeight * suggestions.size();
                }
            }
            else
            {
                // Two titles exits
                if(historyCount > 0)
                {
                    if(suggestions.size() > 0)
                    {
                        // Must stay in step with getItemCount and getItemHeight. With no
                        // suggestions only the wall's height counts, because no header row exists
                        // then.
                        height = historyTitleHeight + titleHeight + itemHeight * suggestions.size();
                    }
                    else
                    {
                        height = historyTitleHeight;
                    }
                }
                else
                {
                    // Only one table title
                    if(suggestions.size() > 0)
                    {
                        height = titleHeight + itemHeight * suggestions.size();
                    }
                }
            }
            
            return height;
        }

        /**
         * createItemHolder branches on these values. Suggestion types use the same offsets as
         * onBindCell and removeItem.
         */
        @Override
        public int getItemViewType(int position)
        {
            int type = 0;
            
            if(DeviceUtils2.isTablet())
            {
                if(position == 0)
                {
                    type = 1002;
                }
                else
                {
                    type = SuggestViewFactory.getViewType(suggestions.get(position - 1));
                }
            }
            else
            {
                if(historyCount > 0)
                {
                    if(position == 0)
                    {
                        type = 1001;
                    }
                    else if(position == 1)
                    {
                        type = 1002;
                    }
                    else
                    {
                        type = SuggestViewFactory.getViewType(suggestions.get(position - 2));
                    }
                }
                else
                {
                    if(position == 0)
                    {
                        type = 1002;
                    }
                    else
                    {
                        type = SuggestViewFactory.getViewType(suggestions.get(position - 1));
                    }
                }
            }
            
            return type;
        }
    }
        
    /**
     * Items are loaded before the adapter is attached, so the first layout already includes them.
     */
    public void setupRecycler()
    {
	    recyclerView = new EditableListView(getContext(), false, false);
		
        adapter = new SuggestionAdapter(recyclerView);
        loadItems();
        recyclerView.setAdapter(adapter);

        addView(recyclerView);
    }
    	
    /**
     * Hiding uses GONE, so the panel takes no space. N110 is reported only when the panel changes
     * to visible, not on repeated calls.
     */
    public void setPanelVisible(boolean visible)
    {
    	int v = visible ? View.VISIBLE : View.GONE;
        
        if(v != getVisibility())
        {
            setVisibility(v);
            
            if(v == View.VISIBLE)
            {
                StatManager3.getInstance().reportBehaviorOnce("N110");
            }            
        }
    }

    /**
     * The wall gets the host's launch intent extra "key", or null without a launch intent. Weight
     * 1 with zero height makes it fill the vertical layout.
     */
    View createHistoryView()
    {
        SkinLinearLayout layout = new SkinLinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        
        String action = host.launchIntent != null ? host.launchIntent.getStringExtra("key") : null;
        
        historyView = new HotWordWall(getContext(), this, keyword, action);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        layout.addView(historyView,lp);

        return layout;
    }
    
    /**
     * The title follows host.isEditMode() when the row is created, not when it is rebound. The
     * delete button's clicks reach onClick through deleteButtonId.
     */
    View createHeaderView()
    {
        SkinLinearLayout layout = new SkinLinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        
        layout.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.transparent));
        
        int margin = ResourceHelper.getDimensionPixelOffset(R.dimen.h5);
        
        // This top padding and the text size below are the two parts that titleHeight is computed
        // from.
        int padding = ResourceHelper.getDimensionPixelOffset(R.dimen.h6);
        layout.setPadding(0, padding, 0, 0);
        
        SkinLinearLayout header = new SkinLinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setOrientation(LinearLayout.HORIZONTAL);
        
        header.setPadding(margin, 0, margin, 0);
                
        ThemeTextView title = new ThemeTextView(getContext());
        title.setText(ResourceHelper.getStringById(host.isEditMode() ? R.string.aw8 : R.string.aw7));
        title.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
        title.setColorKey("theme_adrbar_history_title_text");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        lp.weight = 1.0f;
        
        header.addView(title,lp);
        
        QBImageView2 btn = new QBImageView2(getContext());
        btn.setImageNormalPressIds(
                "adrbar_his_icon_del_normal", ViewBackgroundHelper.NONE,
                "adrbar_his_icon_del_press", ViewBackgroundHelper.NONE);
        
    	btn.setUseMaskForNightMode(true);
        header.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));  
        
        btn.setOnClickListener(this);
        btn.setId(deleteButtonId);  
        
        layout.addView(header);
        
        return layout;
    }
    
    /**
     * Called only from setupRecycler, so the list starts from that single query with an empty
     * string.
     */
    void loadItems()
    {
    	// Appends to suggestions without clearing it first.
    	ArrayList<SearchSuggestion> items = host.suggestProvider.query("", true);
        
        adapter.suggestions.addAll(items);
    }
        
    /**
     * Calls host.checkPress on a down event before the children see it. getAction is compared
     * unmasked, so later pointer downs don't match. The event is then passed on in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        
        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
                host.checkPress();
                break;
            default:
                break;
        }
        
        return super.dispatchTouchEvent(event);
    }

    /**
     * A click with id 100 clears storage in edit mode or all history otherwise. Id 101 does
     * nothing. Any dismiss schedules an address bar refresh with false.
     */
    public void showClearDialog()
    {
        host.checkPress();
        
        int content = (host.isEditMode() ? R.string.es : R.string.eq);
        
        new DialogBuilder().setMessage(content).
            setTitle(null).
            setButton1(ResourceHelper.getStringById(R.string.ey), CommonDialog.ButtonType.RED).
            setCancelable(false).setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    if(view.getId() == 100)
                    {
                    	SearchManager mgr = BrowserEngine.getInstance().getBookmarkHelper();

						if (host.isEditMode())
						{
							mgr.clearStorage();
						}
						else
						{
							mgr.clearAllHistory();
						}

						// The list is emptied here as well, because loadItems is not rerun after
						// clearing.
						adapter.suggestions.clear();
						adapter.notifyDataSetChanged();
                    }
                    else if(view.getId() == 101)
                    {
                    }
                }               
            })
            .setButton2(R.string.be)
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                public void onDismiss(DialogInterface arg0)
                {
                    host.scheduleAddressBarRefresh(false);
                }
            })
            .show();
    }
    
    
    /**
     * A hot-word button opens a new suggestion built from the word's text and url, with 10 as the
     * third argument, and reports H109. The header's delete button opens the clear dialog and
     * reports N36. Other views are ignored.
     */
    @Override
    public void onClick(View view)
    {
        if (view instanceof HotWordWall.HotWordButton)
        {
            HotWord item = ((HotWordWall.HotWordButton) view).item;

            SearchSuggestion suggestion = new SearchSuggestion(item.text, item.url, 10);
            StatManager3.getInstance().reportBehaviorOnce("H109");
            host.openSuggestion(suggestion);
        }
        else if (view.getId() == deleteButtonId)
        {
			showClearDialog();
			StatManager3.getInstance().reportBehaviorOnce("N36");
        }
    }       
}
