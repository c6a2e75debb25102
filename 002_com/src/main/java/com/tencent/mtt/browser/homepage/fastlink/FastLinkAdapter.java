/*
 * Fills an editable grid with fast-link accounts and handles taps and long presses on them. The
 * constructor asks a FastLinkPager for page 0 and registers with the SnapshotManager. Each later
 * add, remove or update notification, and refresh(), repeats that same request, and onPageLoaded
 * rebuilds the whole item list from the result. While rebuilding, it also resets CardManager's URL
 * prefix lists from the loaded URLs. Cells are FastLinkItem views filled in onBindCell. A shared
 * "+" entry with id -1 is appended when fewer than eight accounts arrive, and the long-press menu
 * skips it.
 */
package com.tencent.mtt.browser.homepage.fastlink;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.R;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.AccountListener;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.QBBezierAnimView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.FastLinkPager;
import com.tencent.mtt.browser.popup.BrowserPopupMenu;
import com.tencent.mtt.browser.urlhandler.ResourceUrls;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableCheckItemView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;

import java.util.ArrayList;

public class FastLinkAdapter extends EditableAdapter implements AccountListener, FastLinkPager.PageCallback, EditableAdapter.ItemListener
{
	/**
	 * Kept only to supply the Context for new item views in createItemHolder.
	 */
	private ScrollbarRecyclerView recycler = null;
	/**
	 * Every reload goes through this pager with the same arguments (page 0, 7, this, true), and
	 * each result comes back through onPageLoaded.
	 */
	private FastLinkPager dataManager = null;
	
	public FastLinkAdapter(ScrollbarRecyclerView recycler)
	{
		super(recycler);
		// The adapter is its own ItemListener, so click, long-click and bind callbacks land in the
		// methods below.
		setListener(this);

		this.recycler = recycler;

		dataManager = new FastLinkPager();
		// Initial load; onPageLoaded later replaces whatever items exist at that point.
		dataManager.requestPage(0, 7, this, true);
		
		// onItemAdded, onItemRemoved and onItemUpdated each answer these notifications with a full
		// reload.
		SnapshotManager.peekInstance().addListener(this);
	}

	@Override
	public EditableItemBase createItemHolder(ViewGroup parent, int viewType)
	{
		//The viewType is no use for fast-link adapter
		EditableItemBase holder;
		holder = new EditableItemBase();

		// Each holder gets a fresh FastLinkItem; its data is set later in onBindCell.
		holder.contentView = new FastLinkItem(recycler.getContext());

		return holder;
	}

	@Override
	public void onPageLoaded(ArrayList<AccountInfo2> items, int req, int nextPage, boolean isLatest)
	{
		// A null page leaves the current grid untouched rather than clearing it.
		if (items == null)
			return;

		// The list is cleared first, so each load replaces the grid rather than appending to it.
		clearItems();

		// add "+" account
		if (items.size() < 8)
		{
			// This appends to the list passed in. For example, 7 loaded accounts become 8 cells
			// with "+" last, while 8 or more accounts get no "+" cell.
			items.add(getAddItem());
		}
		
		//add secondary url prefixes
		CardManager.clearSecondaryUrlPrefixes();
		CardManager.clearUrlPrefixes();
		// Both prefix lists were emptied just above, so afterwards they hold only this load's
		// URLs. Every non-null item, "+" included, adds a secondary prefix; only the three listed
		// ids also add a primary one.
		for (int i = 0; i < items.size(); i++)
		{
			AccountInfo2 item = items.get(i);

			ItemInfo ii = new ItemInfo();
			ii.data = item;
			// topMargin + height + bottomMargin equals FastLinkItem.itemHeight.
			ii.topMargin = FastLinkItem.iconSize;
			ii.bottomMargin = FastLinkItem.iconSize;
			ii.height = FastLinkItem.titleSize;

			// A null entry still gets a cell; onBindCell passes null to bindItem, which leaves
			// that view unchanged.
			if (item != null)
			{
				if (item.id == 14054 || item.id == 9396 || item.id == 11028)
					CardManager.addUrlPrefix(item.url);

				CardManager.addSecondaryUrlPrefix(item.url);
			}
			
			addItem(ii);
		}

		notifyDataSetChanged();
	}

	/**
	 * Animates the given text along a curve between the item's label and the centre of the top
	 * bar. Does nothing unless the view is an EditableCheckItemView wrapping a FastLinkItem and
	 * both the top-bar position and size are known.
	 */
	private static void showBezierTip(View view, String txt)
	{
		if (view instanceof EditableCheckItemView)
		{
			EditableCheckItemView itemView = (EditableCheckItemView) view;
			if (itemView.contentView instanceof FastLinkItem)
			{
				FastLinkItem iconView = (FastLinkItem) itemView.contentView;

				Point novelBubblePoint = BrowserEngine.getInstance().getTabManager().getTabContainer().getTopBarPosition();
				ImageSizeInfo info = BrowserEngine.getInstance().getTabManager().getTabContainer().getTopBarSize();

				if (novelBubblePoint != null && info != null)
				{
					// Centre of the top bar: a bar at (0, 40) sized 720x96 gives (360, 88).
					int sx = novelBubblePoint.x + info.width / 2;
					int sy = novelBubblePoint.y + info.height / 2;

					int[] dest = new int[2];
					iconView.textView.getLocationOnScreen(dest);

					// The label point is its horizontal centre at its top edge, because only the x
					// value is shifted.
					dest[0] += iconView.textView.getWidth() / 2;

					int bezierTextSize = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a6k);

					QBBezierAnimView bezierAnimView = new QBBezierAnimView();
					bezierAnimView.setAnimPoint(dest[0], dest[1], sx, sy);
					bezierAnimView.setContentText(view.getContext(), txt, bezierTextSize);
					bezierAnimView.show();
					bezierAnimView.startBezierAnim();
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(final View view, int pos)
	{
		// Always returns true, so the long press counts as handled even when no menu opens. That
		// happens when there is no activity, the cell has no data, or the cell is the "+" entry
		// (id -1).
		Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
		ItemInfo item = getItem(pos);
		final AccountInfo2 info = (item != null) ? (AccountInfo2) item.data : null;
		if (activity == null || info == null || info.id == -1)
			return true;

		// The highlight is cleared again by the dismiss listener below.
		view.setSelected(true); //highlight the current favorite item
		
		final BrowserPopupMenu popupMenu = new BrowserPopupMenu(activity);
		int[] position = new int[2];
		view.getLocationOnScreen(position);
		// Anchors at the horizontal centre of the item's top edge: an item at x=100 with width 180
		// gives x=190.
		popupMenu.setAnchor(new Point(position[0] + view.getWidth() / 2, position[1]));

		popupMenu.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dlg)
			{
				view.setSelected(false);
			}
		});
		
		// These are copied into finals so the click listener acts on the values captured when the
		// menu opened.
		final String url = info.url;
		final int id = info.id;
		final String title = info.title;

		final View.OnClickListener l = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The menu closes before any action, whatever was picked.
				popupMenu.dismiss();

				switch (v.getId())
				{
				case 500:
					// Opens the URL only when a current tab exists, then animates the title toward
					// the top bar.
					if ((BrowserEngine.getInstance().getTabManager().getCurrentTab() != null) && url != null)
					{
						BrowserEngine.getInstance().openUrlTyped(url, (byte) 5, 15);
						showBezierTip(view, title);
					}
					break;
				case 501:
					if (url != null)
						BrowserEngine.getInstance().openUrlTyped(url, (byte) 5, 2);
					break;
				case 3200:
					// Removes by the id captured at press time; this option is only added when
					// canDelete() held.
					BrowserEngine.getInstance().getSnapshotManager().removeFastLink(id, false);
					break;
				default:
					break;
				}
			}
		};

		popupMenu.addMenuItem(500, l);
		popupMenu.addMenuItem(501, l);

		if (info.canDelete())
			popupMenu.addMenuItem(3200, l);

		popupMenu.show();

		return true;
	}

	@Override
	public void onItemClick(View view, final int pos, EditableItemBase item)
	{
		// A tap opens any cell with data, including the "+" entry, whose url is
		// ResourceUrls.APP_CENTER_URL.
		ItemInfo iteminfo = getItem(pos);
		if (iteminfo == null)
			return;

		AccountInfo2 info = (AccountInfo2) iteminfo.data;
		if (info == null)
			return;

		BrowserEngine.getInstance().openUrlTyped(info.url, (byte) 6, 33);
	}

	@Override
	public void onItemCheckChanged(View v, int pos, boolean isChecked)
	{
	}

	@Override
	public void onItemAdded(AccountInfo2 info)
	{
		// Any change triggers a full reload of page 0, not an incremental edit.
		dataManager.requestPage(0, 7, this, true);
	}

	@Override
	public void onItemRemoved(AccountInfo2 info)
	{
		dataManager.requestPage(0, 7, this, true);
	}

	@Override
	public void onItemReplaced(AccountInfo2 info, AccountInfo2 by)
	{
	}

	@Override
	public void onItemUpdated(AccountInfo2 info)
	{
		dataManager.requestPage(0, 7, this, true);
	}

	@Override
	public void onPageChanged(int to, boolean isRefresh)
	{
	}

	@Override
	public void onLoadFailed(int page, int req, int retry)
	{
	}

	@Override
	public void onBindCell(EditableItemBase v, int pos, int item)
	{
		if (v == null)
			return;

		// The cast holds because createItemHolder always sets a FastLinkItem as the content view.
		FastLinkItem tview = (FastLinkItem) v.contentView;
		if (tview == null)
			return;

		ItemInfo iteminfo = getItem(pos);
		if (iteminfo == null)
			return;
		
		tview.bindItem((AccountInfo2) iteminfo.data);
	}

	@Override
	public void onItemSelectChanged(View view, int pos, EditableItemBase item)
	{
	}

	@Override
	public void onItemTitleChanged(AccountInfo2 account, String txt)
	{
	}
	
	/**
	 * One "+" entry is shared by every adapter and every load. The synchronized getter builds it
	 * once, so its icon bitmap is fetched only the first time.
	 */
	private static AccountInfo2 addItem = null;
	public static synchronized AccountInfo2 getAddItem()
	{
		if (addItem == null)
		{
			addItem = new AccountInfo2();
			// Id -1 is what onItemLongClick checks to skip the menu for this entry.
			addItem.id = -1;
			addItem.icon = ResourceHelper.getBitmapById(R.drawable.theme_tos_home_fastlink_add_icon);
			addItem.url = ResourceUrls.APP_CENTER_URL;
		}

		return addItem;
	}

	public void refresh()
	{
		if( dataManager !=null )
			dataManager.requestPage(0, 7, this, true);
	}
};
