/*
 * Shows a wall of tappable hot-search words, laid out as exactly two full-width rows or not at
 * all. The constructor filters the hot words, puts the current search word first and can rotate
 * the rest around url. setUpLayout() and arrangeRows() then pack the words into HotWordSlot rows
 * with placeItem(), and buildRowViews() turns those slots into HotWordButton views. All buttons
 * share clickListener, so the listener gets the tapped button and can read its item. The wall
 * stays empty on tablets, when module 11 is off, or when no word is left.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.content.HotWord;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class HotWordWall extends SkinLinearLayout
{
	/**
	 * A single word button whose width and left gap come from its HotWordSlot.
	 */
	public class HotWordButton extends ThemeTextView
	{
		public HotWord item;

		public HotWordButton(Context context)
		{
			super(context);
		}

		public void bind(HotWord item, int w, int l)
		{
			this.item = item;
			// A fixed width from the slot instead of wrap content, so the buttons in each row add
			// up to rowWidth.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, rowHeight);
			lp.gravity = Gravity.CENTER;
			lp.leftMargin = l;
			setLayoutParams(lp);
			setTextSize(textSize);
			
			setTextColorKey("theme_adrbar_hotwordwall_btn_text_normal");
			setResourceKeysWithTint(ViewBackgroundHelper.NONE, "theme_adrbar_hotwordwall_btn_normal", ViewBackgroundHelper.NONE, "theme_adrbar_hotwordwall_btn_pressed");
			
			setText(item.text);
			setSingleLine();
		}
	}

	/**
	 * One planned button: the word, its width in pixels and the gap before it, which is 0 at a
	 * row's start.
	 */
	public class HotWordSlot
	{
		public HotWord item;
		public int width;
		public int leftMargin;

		public void setPlacement(HotWord item, int width, int leftMargin)
		{
			this.item = item;
			this.width = width;
			this.leftMargin = leftMargin;
		}
	}

	ArrayList<HotWord> items = new ArrayList<HotWord>();
	/**
	 * Only key 0 is used. It holds the slots of both rows in order, or nothing when two rows could
	 * not be filled.
	 */
	SparseArray<ArrayList<HotWordSlot>> rows = new SparseArray<ArrayList<HotWordSlot>>();
	Context context;
	protected int textSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hl);
	protected int horizontalPadding = ResourceHelper.getDimensionPixelOffset(R.dimen.h1);
	protected int rowGap = ResourceHelper.getDimensionPixelOffset(R.dimen.h2);
	protected int itemPadding = ResourceHelper.getDimensionPixelOffset(R.dimen.h4);
	protected int rowHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.h3);
	protected int textColorNormal = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_hotwordwall_btn_text_normal);
	protected int buttonNormalColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_hotwordwall_btn_normal);
	protected int buttonPressedColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_hotwordwall_btn_pressed);
	/**
	 * rowWidth, maxItemWidth and minGap are recomputed by each arrangeRows() call from the current
	 * screen width.
	 */
	protected int rowWidth = 0;
	protected int maxItemWidth = 0;
	protected int minGap = 0;
	public OnClickListener clickListener;
	public boolean laidOut = false;

	public HotWordWall(Context context, OnClickListener clickListener, String url, String searchWord)
	{
		super(context);
		this.context = context;
		this.clickListener = clickListener;
		ArrayList<HotWord> hotWords = BrowserEngine.getInstance().getHomepageManager().getHotWords(11);
		PublicSettings settings = BrowserEngine.getInstance().getSettings();
		// Drops null or empty words and any word equal to the search word, which is added
		// separately.
		if(hotWords != null && settings.isModuleEnabled(11) && !DeviceUtils2.isTablet())
		{
			final Iterator<HotWord> itr = hotWords.iterator();
			while(itr.hasNext())
			{
				HotWord hotWord = itr.next();
				if(hotWord == null)
				{
					itr.remove();
					continue;
				}
				String word = hotWord.text;
				if(TextUtils.isEmpty(word))
				{
					itr.remove();
					continue;
				}
				if(word.equals(searchWord))
				{
					itr.remove();
					continue;
				}
			}

			// With nothing to show, setUpLayout() is skipped and laidOut stays false.
			if(hotWords.size() <= 0 && TextUtils.isEmpty(searchWord))
			{
				return;
			}

			items.clear();
			HotWord hotWord;
			// The search word itself, if there is one, becomes the first button.
			if(!TextUtils.isEmpty(searchWord))
			{
				hotWord = new HotWord();
				hotWord.text = searchWord;
				items.add(hotWord);
			}

			if(!TextUtils.isEmpty(url))
			{
				// Words after the given one come first, the given one and those before it follow
				int index = 0;
				// cursor starts at the last index and moves to the first word equal to url.
				// Example: words A, B, C, D with url "B" give C, D, A, B. With no match, or a
				// match only at the last index, the order is unchanged.
				int cursor = hotWords.size() - 1;
				for(Iterator<HotWord> iterator = hotWords.iterator(); iterator.hasNext();)
				{
					HotWord wd = iterator.next();
					String w = wd.text;
					if(index < cursor && url.equals(w))
					{
						cursor = index;
					} else
					if(index > cursor)
					{
						items.add(wd);
					}
					index++;
				}

				for(int i = 0; i <= cursor; i++)
				{
					HotWord hw = hotWords.get(i);
					items.add(hw);
				}

			} else
			{
				items.addAll(hotWords);
			}
			setUpLayout();
		}
	}

	/**
	 * Fills dest from the first word in list that fits in space, removes that word and returns its
	 * index. A word's cost is its text width plus padding on both sides, plus rowGap when it is
	 * not at the row's start, capped at maxItemWidth.
	 */
	private int placeItem(HotWordSlot dest, int space, ArrayList<HotWord> list)
	{
		// return: "index" of list placed; "-1" for failure
		boolean at_head = (space == rowWidth);
		int result = -1;
		int minScore = Integer.MAX_VALUE;
		int margin = (at_head ? 0 : rowGap);
		int minIndex = -1;
		for(int i = 0; i < list.size(); i++)
		{
			HotWord item = list.get(i);
			int score = StringUtils.getStringWidth(item.text, textSize) + itemPadding * 2 + margin;
			score = Math.min(score, maxItemWidth);
			if(score < minScore)
			{
				minScore = score;
				minIndex = i;
			}

			if(space < score)
			{
				continue;
			}

			result = i;
			// A leftover no wider than minGap goes to this word so the row ends flush. Example:
			// space 200, rowGap 10, cost 170 and minGap 40 leave 30, so the word gets width 190
			// and the row is full.
			if(space - score <= minGap)
			{
				dest.setPlacement(item, space - margin, margin);
			} else
			{
				dest.setPlacement(item, score - margin, margin);
			}
			break;
		}
		// At a row's start the row must not stay empty, so the narrowest word is taken and spans
		// the whole row.
		if(result == -1 && at_head)
		{
			result = minIndex;
			dest.setPlacement(list.get(result), space, margin);
		}
		if(result != -1)
		{
			list.remove(result);
		}
		return result;
	}

	private void setUpLayout()
	{
		this.setOrientation(LinearLayout.VERTICAL);
		// Top padding only; the space below the rows comes from each row's bottomMargin.
		int tb = ResourceHelper.getDimensionPixelOffset(R.dimen.h0);
		this.setPadding(horizontalPadding, tb, horizontalPadding, 0);
		arrangeRows();
		// Set even when arrangeRows() stored no rows and the wall shows nothing.
		laidOut = true;
		return;
	}

	/**
	 * Builds one horizontal row view per row of slots. A new row view starts whenever the slot
	 * widths use up rowWidth, matching the breaks made in arrangeRows().
	 */
	private void buildRowViews()
	{
		SkinLinearLayout row;
		removeAllViews();
		ArrayList<HotWordSlot> list = rows.get(0);
		int space = rowWidth;
		if(list == null)
		{
			return;
		}
		row = null;
		for(Iterator<HotWordSlot> iterator = list.iterator(); iterator.hasNext();)
		{
			HotWordSlot slot = iterator.next();
			if(row == null)
			{
				row = new SkinLinearLayout(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, rowHeight);
				lp.bottomMargin = rowGap;
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setLayoutParams(lp);
				addView(row);
				space = rowWidth;
			}
			final HotWordButton btn = new HotWordButton(context);
			btn.bind(slot.item, slot.width, slot.leftMargin);
			btn.setGravity(Gravity.CENTER);
			row.addView(btn);
			final OnClickListener click = clickListener;
			btn.setOnClickListener(click);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)btn.getLayoutParams();
			// Every stored row adds up to exactly rowWidth, so space reaches 0 at each row's last
			// slot and the next slot opens a new row view.
			space -= lp.width + lp.leftMargin;
			if(space <= 0)
			{
				row = null;
				space = rowWidth;
			}
		}

		// The list is non-empty here because arrangeRows() stores it only after two rows are filled.
		// The last word shown is passed to the homepage manager.
		HotWordSlot slot = list.get(list.size() - 1);
		BrowserEngine.getInstance().getHomepageManager().setLastHotWord(slot.item.text);
	}

	public void arrangeRows()
	{
		// With no items, the existing slots and views are left as they are.
		if(items.size() <= 0)
		{
			return;
		}
		rows.clear();
		ArrayList<HotWord> list = new ArrayList<HotWord>();
		list.addAll(items);
		rowWidth = BrowserEngine.getInstance().getWidth2() - horizontalPadding * 2;
		// Caps one word at 70% of the row; for a rowWidth of 1000 that is 700 pixels.
		maxItemWidth = (int)((double)rowWidth * 0.69999999999999996D);
		// Width of a three-character sample string; leftovers this small are merged into the word
		// before them.
		minGap = StringUtils.getStringWidth("\u56FD\u56FD\u56FD", textSize);
		int space = rowWidth;
		int total = 0;
		if(list != null)
		{
			total = list.size();
		}
		boolean newRow = true;
		int rowCount = 0;
		// Holds the slots, and hides the items field of the same name inside this method.
		ArrayList<HotWordSlot> items = new ArrayList<HotWordSlot>();
		// index counts placement attempts, not placed words, and a failed attempt also uses one
		// up. Each attempt removes at most one word, so list is never empty when placeItem() is
		// called.
		int index = 0;

		// Only a layout with two completely filled rows is kept
		while(index < total)
		{
			if(newRow)
			{
				// Reached only once the second row is full and words remain, so exactly two rows
				// are stored.
				if(rowCount >= 2)
				{
					rows.put(0, items);
					break;
				}
				newRow = false;
				space = rowWidth;
				rowCount++;
			}
			HotWordSlot slot = new HotWordSlot();
			int found = placeItem(slot, space, list);
			if(found != -1)
			{
				items.add(slot);
				space -= slot.width + slot.leftMargin;
			} else
			{
				// Nothing fits in the rest of this row, so the last slot is widened to end the row
				// flush. A slot always exists here because a row's first attempt always places a
				// word.
				HotWordSlot lastSlot = items.get(items.size() - 1);
				lastSlot.width += space;
				space = 0;
			}
			if(space <= 0)
			{
				newRow = true;
				space = rowWidth;
			}
			index++;
		}

		// Also stores the layout when the last word exactly completes row two. If the words ran
		// out earlier, nothing is stored and buildRowViews() leaves the wall empty.
		if(newRow && rowCount >= 2)
		{
			rows.put(0, items);
		}
		buildRowViews();
		return;
	}
}
