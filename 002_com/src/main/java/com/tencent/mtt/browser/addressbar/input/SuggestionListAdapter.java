/*
 * Feeds the address bar suggestion list to an editable recycler view, with an optional first
 * section, a second section and a trailing clear button. With headerCount above zero, positions
 * run: a title row at 0, the first headerCount suggestions, a second title row at headerCount + 1,
 * then the rest. getAdjustedPosition turns a position into a suggestion index, and getItemViewType
 * picks 1002 for titles, 1001 for the footer and a factory type otherwise. setItems, removeItem
 * and the clear dialog keep suggestions, headerCount, showFooter and the cached totalHeight in
 * step, and getTotalHeight returns that cache instead of summing rows.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.history.SearchManager;
import com.tencent.mtt.browser.history.SyncWordItem;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class SuggestionListAdapter extends EditableAdapter implements EditableAdapter.ItemListener {
    /**
     * Backs every suggestion row; title and footer rows have no entry here.
     */
    public ArrayList<SearchSuggestion> suggestions = new ArrayList<>();

    /**
     * setItems assigns this value; removeItem and the clear dialog adjust it.
     */
    private int totalHeight = 0;
    private Context context;
    private SuggestionItemView.ItemActionListener itemListener;
    /**
     * Both heights are read once, when the adapter is built.
     */
    private int itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.en);
    private int sectionHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.n_);
    /**
     * Number of suggestions in the first section; zero or less means no title rows at all.
     */
    private int headerCount = 0;
    /**
     * Adds one row of type 1001 after all other rows.
     */
    private boolean showFooter = false;
    /**
     * Picks the clear button and dialog strings and which SearchManager clear call runs.
     */
    private boolean isHistoryMode = false;

    public SuggestionListAdapter(ScrollbarRecyclerView scrollbarRecyclerView, SuggestionItemView.ItemActionListener searchListener, boolean historyMode, AddressSuggestionProvider suggestionProvider) {
        super(scrollbarRecyclerView);
        isHistoryMode = historyMode;
        // The item callbacks below are all empty; item actions go to itemListener, which
        // createItemHolder sets on each suggestion view.
        setListener(this);
        this.context = scrollbarRecyclerView.getContext();
        this.itemListener = searchListener;
    }

    /**
     * Runs on a suggestion just before it leaves the list: kind 3 is saved through saveEntry with
     * the default search name as title and the suggestion's title as url, any other kind is
     * deleted by title and url, and both carry the suggestion's sequence.
     */
    private void setDecoration(SearchSuggestion suggestion) {
        if (suggestion == null) {
            return;
        }
        boolean isSearchWord = suggestion.kind == 3;
        SyncWordItem item = new SyncWordItem();
        item.sequence = suggestion.getSequence();
        if (isSearchWord) {
            item.title = SearchManager.defaultName;
            item.url = suggestion.title;
            BrowserEngine.getInstance().getBookmarkHelper().saveEntry(item);
        } else {
            item.title = suggestion.title;
            item.url = suggestion.url;
            BrowserEngine.getInstance().getBookmarkHelper().deleteEntry(item);
        }
    }

    private View createTitleView() {
        ThemeTextView view = new ThemeTextView(context);
        view.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, "theme_history_title_item_bkg_color_normal", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        view.setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.se), 0, 0, 0);
        view.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hj));
        view.setTextColorKey("theme_history_title_item_text_color_normal");
        return view;
    }

    public int getDataCount() {
        // The two title rows count only when there is a first section, so 5 suggestions with
        // headerCount 2 give 7.
        int i = headerCount > 0 ? 2 : 0;
        return i + suggestions.size();
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup viewGroup, int type) {
        EditableItemBase item = new EditableItemBase();

        // 1001: clear button, 1002: section title
        if (type == 1001) {
            item.contentView = createClearButton();
        } else if (type == 1002) {
            item.contentView = createTitleView();
        } else {
            // Any type other than the two fixed ones is built by the factory, with focus turned
            // off.
            SuggestionItemView view = SuggestViewFactory.createView(context, type);
            view.setFocusable(false);
            view.setListener(itemListener);
            item.contentView = view;
        }
        return item;
    }

    @Override
    public void onItemClick(View view, int position, EditableItemBase item) {

    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void onItemSelectChanged(View view, int position, EditableItemBase item) {

    }

    @Override
    public void onItemCheckChanged(View view, int position, boolean isChecked) {
    }

    @Override
    public void onBindCell(EditableItemBase item, int position, int itemType) {
        // Holders are recycled, so draggable is reset first; only suggestion rows turn draggable,
        // and only while the footer is shown.
        item.setDraggable(false);

        if (item.contentView instanceof SuggestionItemView) {
            SearchSuggestion szSuggestion = suggestions.get((int) getAdjustedPosition(position));
            ((SuggestionItemView) item.contentView).setItem(szSuggestion);
            if (showFooter) item.setDraggable(true);
        }
        // Title rows at 0 and headerCount + 1 get their text from two string resources.
        if (headerCount > 0 && position == 0 && item.contentView instanceof ThemeTextView) {
            ((ThemeTextView) item.contentView).setText(ResourceHelper.getStringById(R.string.aw0));
        }

        if (headerCount > 0 && position == headerCount + 1 && item.contentView instanceof ThemeTextView) {
            ((ThemeTextView) item.contentView).setText(ResourceHelper.getStringById(R.string.aw1));
        }
    }

    public void removeItem(int position) {
        // setDecoration has to run before the removal because it reads the suggestion; position
        // must be a suggestion row.
        setDecoration(suggestions.get((int) getAdjustedPosition(position)));
        suggestions.remove((int) getAdjustedPosition(position));
        // Only rows in the first section change the cache: with headerCount 2, removing position 1
        // leaves headerCount 1 and takes off one itemHeight, and removing position 1 again reaches
        // 0 and also drops both section heights, since getDataCount no longer counts the titles.
        if (headerCount > 0 && position > 0 && position <= headerCount) {
            headerCount--;
            totalHeight -= itemHeight;
            if (headerCount == 0) totalHeight -= sectionHeight * 2;
        }
        StatManager3.getInstance().reportBehaviorOnce("N34");
    }

    @Override
    public int getItemCount() {
        return showFooter ? getDataCount() + 1 : getDataCount();
    }

    @Override
    public int getItemHeight(int position) {
        // Title rows exist only when headerCount is above zero, so otherwise every row, the footer
        // included, is itemHeight.
        return (headerCount > 0 && (position == 0 || position == headerCount + 1)) ? sectionHeight : itemHeight;
    }

    @Override
    public int getTotalHeight() {
        return totalHeight;
    }

    @Override
    public int getItemViewType(int position) {
        // The default covers the footer position, which no branch below matches.
        int type = 1001;
        if (headerCount > 0) {
            // suggestions.size() + 2 is the first position after both title rows and all data rows.
            if (!showFooter || position < suggestions.size() + 2) {
                type = (position == 0 || position == headerCount + 1) ? 1002 : SuggestViewFactory.getViewType(suggestions.get((int) getAdjustedPosition(position)));
            }
        } else {
            // Without sections, suggestion rows sit at positions 0 to size - 1, and anything past
            // them is the footer.
            if (!showFooter || position < suggestions.size()) {
                type = SuggestViewFactory.getViewType(suggestions.get((int) getAdjustedPosition(position)));
            }
        }
        return type;
    }

    public void setItems(ArrayList<SearchSuggestion> array, int cookies, boolean changed) {
        // A null array clears the list and always hides the footer, whatever changed says.
        showFooter = false;
        if (array != null) {
            showFooter = changed;
            suggestions.clear();
            suggestions.addAll(array);

            // Matches the sum of getItemHeight over all rows: 5 suggestions, cookies 2 and a
            // footer give 6 * itemHeight + 2 * sectionHeight.
            totalHeight = itemHeight * suggestions.size();
            if (showFooter) totalHeight += itemHeight;
            if (cookies > 0) totalHeight += (sectionHeight * 2);
            // The position mapping counts on cookies being no larger than the array's size.
            headerCount = cookies;
        } else {
            suggestions.clear();
            totalHeight = 0;
            headerCount = 0;
        }
        this.notifyDataSetChanged();
    }

    // Maps a list position to a data index, skipping the two section title rows
    public long getAdjustedPosition(int position) {
        // With headerCount 3, position 2 maps to index 1 and position 6 maps to 4; positions 0 and
        // 4 are title rows and come back unchanged.
        if (headerCount <= 0) {
            return position;
        } else {
            if (position > 0 && position < headerCount + 1) {
                position--;
            } else if (position > headerCount + 1) {
                position -= 2;
            } else {
                return position;
            }
            return position;
        }
    }

    public View createClearButton() {
        // Loaded once and captured by the anonymous view below.
        final Drawable bottomLine = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_input_select_line_fg_normal);
        ThemeTextView clearBtn = new ThemeTextView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (bottomLine != null) {
                    // Draws a 2-pixel strip along the bottom edge, after the text.
                    bottomLine.setBounds(getLeft(), getHeight() - 2, getWidth(), getHeight());
                    bottomLine.draw(canvas);
                }
            }
        };

        clearBtn.setGravity(Gravity.CENTER);
        clearBtn.setTextColorKey("theme_adrbar_input_list_btn_clear");
        clearBtn.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));

        clearBtn.setText(isHistoryMode ? ResourceHelper.getStringById(R.string.w) : ResourceHelper.getStringById(R.string.v));
        clearBtn.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_input_list_bkg));
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearDialog();
                StatManager3.getInstance().reportBehaviorOnce("N36");
            }
        });

        return clearBtn;
    }

    public void showClearDialog() {
        // The message, like the button text, depends on history mode.
        int messageId = isHistoryMode ? R.string.es : R.string.eq;

        (new DialogBuilder()).setMessage(messageId).setTitle((String) null).setButton1(ResourceHelper.getStringById(R.string.ey), CommonDialog.ButtonType.RED).setCancelable(false).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only id 100 starts a clear, and id 101 does nothing. State is reset only when
                // the clear call returns true, so a failed clear leaves the list as it was.
                if (view.getId() == 100) {
                    SearchManager manager = BrowserEngine.getInstance().getBookmarkHelper();
                    // History mode calls clearStorage, otherwise clearAllHistory.
                    boolean isOK = isHistoryMode ? manager.clearStorage() : manager.clearAllHistory();
                    if (isOK) {
                        suggestions.clear();
                        showFooter = false;
                        headerCount = 0;
                        totalHeight = 0;
                        notifyDataSetChanged();
                    }
                } else if (view.getId() == 101) {

                }
            }
        }).setButton2(R.string.be).show();
    }
}
