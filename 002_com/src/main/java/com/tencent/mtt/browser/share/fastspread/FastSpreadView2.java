/*
 * Shows paired devices as a list of the user's account group followed by the QR-code group, under
 * an "add device" header row and above a cancel footer. Both groups come from FastSpreadManager
 * and are kept in defaultItems and qrGroupItems. Manager callbacks (bind changes, loaded items,
 * selection changes) update those lists, save them through the manager, and post a message to
 * FastSpreadHandler. The handler rebuilds or edits the adapter, which holds its own copy in
 * display order. Tapping a device spreads the share to it and dismisses the host SpreadDialog.
 */
package com.tencent.mtt.browser.share.fastspread;

import MTT.GetMbResponse;
import MTT.MbItem;
import MTT.MessageBindChange;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.tips.PushServiceClient;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FastSpreadView2 extends RelativeLayout implements View.OnClickListener, FastSpreadCallback,
		EditableAdapter.ItemListener {
	SkinLinearLayout headerLayout;
	EditableListView listView;
	SkinLinearLayout footerLayout;
	
	/**
	 * The "what" codes of the messages handled by FastSpreadHandler.
	 */
	private final int refreshMsgWhat = 2;
	private final int bindChangeMsgWhat = 3;
	private final int listMsgWhat = 4;
	private final int toastMsgWhat = 5;
	
	protected StyledButton cancelButton;
	ArrayList<MbItem> defaultItems = null;
	ArrayList<MbItem> qrGroupItems = null;
	ShareInfo shareListener = null;
	private SpreadDialog hostDialog = null;
	private FastSpreadAdapter adapter = null;

	/**
	 * Created on the constructing thread, so it runs its messages on that thread's looper;
	 * callbacks post here instead of touching the adapter directly.
	 */
	private class FastSpreadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case refreshMsgWhat:
				reloadItems(true);
				break;
			case bindChangeMsgWhat:{
				MessageBindChange bindChange = (MessageBindChange)msg.obj;
				reloadOnChange(bindChange);
			}
				break;
			case listMsgWhat:{
				// Only the first element of the loaded list is inserted, at its sorted position.
				ArrayList<MbItem> list = (ArrayList<MbItem>)msg.obj;
				insertItemSorted(list.get(0));
				break;
			}
				
			case toastMsgWhat:
				ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.afx), 0);
				break;
				
			default:
				break;
			}	
		}
	}
	
	FastSpreadHandler handler = new FastSpreadHandler();
	
	/**
	 * 配对列表的适配器
	 */
	public class FastSpreadAdapter extends EditableAdapter{
		private List<MbItem> itemList = null;
		public FastSpreadAdapter(ScrollbarRecyclerView recyclerView) {
			super(recyclerView);
			itemList = new ArrayList<MbItem>();
		}
		
		public void clear(){
			itemList.clear();
			super.notifyDataSetChanged();
		}
		
		public void addItem(MbItem itemAdd) {
			itemList.add(itemAdd);
			super.notifyDataSetChanged();
		}
		public void removeItem(MbItem itemDel) {
			itemList.remove(itemDel);
			super.notifyDataSetChanged();
		}
		public void insertItem(MbItem itemAdd, int index) {
			itemList.add(index,itemAdd);
			super.notifyDataSetChanged();
		}
		public int indexOf(MbItem item){
			return itemList.indexOf(item);
		}
		public MbItem getMbItem(int index){
			return itemList.get(index);
		}
		/**
		 * removeQrItem runs first because it only acts while adapter.indexOf still finds the item.
		 */
		public void onItemDeleted(int position) {
			MbItem item = itemList.get(position);
			
			removeQrItem(item);
			
			removeItem(item);
			StatManager3.getInstance().reportBehaviorOnce("N427");
		}
		
		@Override
		public void onBindCell(EditableItemBase holder, int position, int index) {
			holder.setSelectable(false);
			super.onBindCell(holder, position, index);
			FastSpreadItemView itemView = (FastSpreadItemView) holder.contentView;
			itemView.bindItem(itemList.get(position));
			// Items whose getItemType() is 1 cannot be dragged.
			if(itemView.getItemType() == 1){
				holder.setDraggable(false);
			}else{
				holder.setDraggable(true);
			}
		}
		
		@Override
		public int getHeaderCount() {
			return 1;
		}

		@Override
		public EditableItemBase createItemHolder(ViewGroup viewGroup, int position) {
			EditableItemBase item = new EditableItemBase();
			FastSpreadItemView itemView = new FastSpreadItemView(recyclerView.getContext());
			itemView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, itemView.getHeight()));
			item.contentView = itemView;
			return item;
		}

		@Override
		public int getHeaderHeight(int position) {
			return FastSpreadView3.defaultPadding;
		}

		@Override
		public int getItemHeight(int position) {
			return FastSpreadView3.defaultPadding;
		}

		@Override
		public int getItemCount() {
			return itemList.size();
		}

		@Override
		public int getTotalHeight() {
			// E.g. three items give 3 * defaultPadding; an empty list gives 0.
			if (itemList.size() > 0) {
				return itemList.size() * FastSpreadView3.defaultPadding;
			}
			return 0;
		}
		
		@Override
		public View getHeaderView(int header) {
			String noPairTip = ResourceHelper.getStringById(R.string.ag1);
			String isPairing = noPairTip;
			
			// The header's status line shows one of two strings, depending on whether the spread
			// manager reports a binding.
			if (FastSpreadManager.getInstance().spreadManager().isBound()) {
				isPairing = ResourceHelper.getStringById(R.string.ag0);
			}
			FastSpreadItemView itemView = new FastSpreadItemView(FastSpreadView2.this.getContext());
			itemView.setClickable(true);
			
			itemView.bindAddDevice(ResourceHelper.getStringById(R.string.ag_), isPairing);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatManager3.getInstance().reportBehaviorOnce("N408");
					FastSpreadManager.getInstance().addDevice(shareListener);
					
					if (hostDialog != null) {
						hostDialog.dismiss();
					}
				}
			});
			
			return itemView;
		}
	}

	public FastSpreadView2(Context context, ShareInfo listener) {
		super(context);
		
		// Must run first: it creates cancelButton and listView, which the next lines use.
		initViews();
	
		// Id 0 is what onClick checks to recognise the cancel button.
		cancelButton.setId(0);
		cancelButton.setOnClickListener(this);
		adapter = new FastSpreadAdapter(listView);
		adapter.setListener(this);
		listView.setAdapter(adapter);
		
		PushServiceClient.getInstance().flush();
		
		shareListener = listener;
		// The default group is keyed by the current account key, so each account has its own saved
		// device list.
		defaultItems = FastSpreadManager.getInstance().getDeviceItems(BrowserEngine.getInstance().getAccountManager().getAccountKey());
		qrGroupItems = FastSpreadManager.getInstance().getDeviceItems("qr_group");
		
		// The QR group is narrowed by filterNewItems against the account's devices before anything
		// is shown.
		qrGroupItems = FastSpreadManager.getInstance().filterNewItems(defaultItems, qrGroupItems);
		if (qrGroupItems != null) {
		}
		
		FastSpreadManager.getInstance().requestDefaultItems();
		reloadItems(false);
	}

	/**
	 * Compares devices by the hex form of their mac, ignoring case, and returns the first match.
	 * Returns -1 for a null item, a null or empty list, or no match.
	 */
	private int indexOfItem(MbItem item, ArrayList<MbItem> list){
		int itemIndex = -1;
		
		if (item == null || list == null || list.size() <= 0) {
			return itemIndex;
		}
		
		String strMac = StringUtils.byteToHexString(item.mac);
		
		int size = list.size();
		for (int i = 0; i < size; i++) {
			String itemMac = StringUtils.byteToHexString(list.get(i).mac);  
			if (strMac.equalsIgnoreCase(itemMac)){
				itemIndex = i;
				break;
			}
		}
		
		return itemIndex;
	}
	
	private void initViews() {
		Context c = this.getContext();
		
		headerLayout = new SkinLinearLayout(c);
		// The list is laid out between this id and the footer's 100003; RelativeLayout resolves
		// those rules when it lays out, so the footer may be added later.
		int i = 100001;
		headerLayout.setId(i);
		int height = ResourceHelper.getDimensionPixelOffset(R.dimen.a7m);
		
		SkinLinearLayout headerRootLayout = new SkinLinearLayout(c);
		headerRootLayout.setOrientation(1);
		headerRootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height));
		
		ThemeTextView textView = new ThemeTextView(c);
		textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		textView.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hp));
		textView.setGravity(Gravity.CENTER);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.fast_spread_view_title_text_color));
		textView.setText(ResourceHelper.getStringById(R.string.aew));
		
		headerRootLayout.addView(textView);
		
		SkinnableView headerLine = new SkinnableView(getContext());
		headerLine.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 1));
		headerLine.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_d4));
		headerRootLayout.addView(headerLine);	
		
		headerLayout.addView(headerRootLayout);
		
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headerLayout.setLayoutParams(layoutParam);
		addView(headerLayout);		
		
		listView = new EditableListView(getContext());
		layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParam.addRule(RelativeLayout.BELOW,100001);
		layoutParam.addRule(RelativeLayout.ABOVE, 100003);
		listView.setLayoutParams(layoutParam);
		listView.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.transparent));
		addView(listView);

		this.footerLayout = new SkinLinearLayout(getContext());
		this.footerLayout.setId(100003);
		int footerHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ib);
		
		SkinLinearLayout footerRootLayout = new SkinLinearLayout(getContext());
		footerRootLayout.setOrientation(1);
		footerRootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		
		SkinnableView footerLine = new SkinnableView(getContext());
		footerLine.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 1));
		footerLine.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_d4));
		footerRootLayout.addView(footerLine);

		
		cancelButton = new StyledButton(getContext(), 3);
		cancelButton.setText(ResourceHelper.getStringById(R.string.be));
		cancelButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				footerHeight));
		cancelButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
		footerRootLayout.addView(cancelButton);
		footerLayout.addView(footerRootLayout);
		
		RelativeLayout.LayoutParams footerLayoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				footerHeight + 1);
		footerLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerLayout.setLayoutParams(footerLayoutLp);
		addView(footerLayout);
		
		BrowserEngine.getInstance().getSettings();
		headerLayout.setUseMaskForNightMode(true);
		footerLayout.setUseMaskForNightMode(true);
	}

	@Override
	public void onSelectionChanged(int state) {
		// A selection change rebuilds the whole list through reloadItems(true) on the handler's
		// thread.
		Message msg = handler.obtainMessage(refreshMsgWhat);
		msg.arg1 = state;
		handler.sendMessage(msg);
	}

	@Override
	public void onBindChange(MessageBindChange change) {
		if (change == null) {
			return;
		}
		int action = change.action;
		int bindType = change.bindType;
		String group = change.group;
		// Bind type 2 is always stored under the "qr_group" key. Other types use the group named
		// in the change.
		if (bindType == 2) {
			group = "qr_group";
		}
		// Bind type 2 with action 4 only shows a toast; no list is touched.
		if (bindType == 2 && action == 4) {
			Message msg = handler.obtainMessage(toastMsgWhat);
			handler.sendMessage(msg);
			return;
		}
		
		MbItem changedItem = change.item;
		String strMac = StringUtils.byteToHexString(changedItem.mac);
		boolean changed = false;
		String replacedMac = change.replacedMac;
		ArrayList<MbItem> targetList = new ArrayList<MbItem>();
		if (bindType == 2) {
			if (qrGroupItems == null) {
				qrGroupItems = new ArrayList<MbItem>();
			}
			targetList = qrGroupItems;
			group = "qr_group";
		} else {
			if (defaultItems == null) {
				defaultItems = new ArrayList<MbItem>();
			}
			targetList = defaultItems;
		}
		
		int size = targetList == null ? 0 : targetList.size();
		int foundIndex = -1;
		int replacedIndex = -1;
		// A single pass finds both the changed item's index and, for a replace, the index of the
		// entry whose mac equals replacedMac.
		for (int i = 0; i < size; i++) {
			MbItem item = targetList.get(i);
			if (item == null) {
				continue;
			}
			String itemMac = StringUtils.byteToHexString(item.mac);
			if (action == 2 && itemMac.equalsIgnoreCase(replacedMac)) {
				replacedIndex = i;
			}
			if (strMac.equalsIgnoreCase(itemMac)) {
				foundIndex = i;
				// when replacing, the last match is used
				if (action != 2) {
					break;
				}
			}
		}
		
		// action 0 adds, 1 removes, 2 replaces the item
		if (action == 0) {
			// An add only happens if the item is not already in its target list.
			if (foundIndex == -1) {
				if (bindType == 2) {
					// A QR bind for a device already in the account list is refused: a toast is
					// shown, the manager deletes that mac, and nothing else changes.
					if (indexOfItem(changedItem, defaultItems) != -1) {
						Message msg = handler.obtainMessage(toastMsgWhat);
						handler.sendMessage(msg);
						FastSpreadManager.getInstance().deleteItem(StringUtils.byteToHexString(changedItem.mac));
						return;
					}
					if (indexOfItem(changedItem, qrGroupItems) == -1) {
						targetList.add(changedItem);
						changed = true;
						StatManager3.getInstance().reportBehaviorOnce("N162");
					} else {
						changed = false;
					}
				} else if (bindType == 1) {
					// Binding a device to the account moves it out of the QR group. The QR entry
					// is removed, deleted by mac and the QR list re-saved before the device is
					// added to the defaults.
					int qrIndex = indexOfItem(changedItem, qrGroupItems);
					if (qrIndex != -1) {
						qrGroupItems.remove(qrIndex);
						FastSpreadManager.getInstance().deleteItem(StringUtils.byteToHexString(changedItem.mac));
						FastSpreadManager.getInstance().saveDeviceItems(group, qrGroupItems);
					}
					if (indexOfItem(changedItem, defaultItems) == -1) {
						targetList.add(changedItem);
						changed = true;
					}
				}
			}
		} else if (action == 1) {
			if (foundIndex >= 0 && foundIndex < size) {
				targetList.remove(foundIndex);
				changed = true;
			}
		} else if (action == 2) {
			if (replacedIndex >= 0 && replacedIndex < size) {
				targetList.remove(replacedIndex);
			}
			if (foundIndex == -1) {
				targetList.add(changedItem);
				changed = true;
			}
		}
		
		// Only a real change triggers a full reload on the handler thread and saves the target
		// list under the chosen group.
		if (changed) {
			Message msg = handler.obtainMessage(bindChangeMsgWhat);
			msg.obj = change;
			handler.sendMessage(msg);
			FastSpreadManager.getInstance().saveDeviceItems(group, targetList);
		}
	}

	@Override
	public void onItemClick(View view, int positon, EditableItemBase itembase) {
		FastSpreadItemView itemView = (FastSpreadItemView) itembase.contentView;
		
		// The dialog is dismissed whether or not the manager allows the spread.
		if (FastSpreadManager.getInstance().checkSpreadAllowed(1)) {
			StatManager3.getInstance().reportBehaviorOnce("N184");
			FastSpreadManager.getInstance().spreadItem(itemView.getMbItem(), this.shareListener);
		}
		if (hostDialog != null) {
			hostDialog.dismiss();
		}
	}

	@Override
	public void onItemSelectChanged(View view, int position,
			EditableItemBase itemBase) {
	}

	@Override
	public void onItemCheckChanged(View view, int position, boolean state) {
	}

	public void setHostDialog(SpreadDialog dialog) {
		// Passing null keeps any dialog set before.
		if (dialog != null)
			this.hostDialog = dialog;
	}

	@Override
	public void onMbResponse(GetMbResponse response, int buffType) {

	}

	@Override
	public void onItemsLoaded(ArrayList<MbItem> t) {
		Message msg = handler.obtainMessage(listMsgWhat);
		msg.obj = t;
		handler.sendMessage(msg);
	}
	
	@Override
	public boolean onItemLongClick(View view, int position) {
		return false;
	}

	@Override
	public void onDataReceived(byte[] data) {
	}

	@Override
	public void onStateToggled(boolean state) {
		if(state){
			// Turning the state on asks the manager for items; turning it off only shows a toast.
			FastSpreadManager.getInstance().requestMbItems(4);
		}else{
			ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.afy), 0);
		}
	}

	void removeQrItem(MbItem itemDel) {
		// Acts only while the item is still shown. It removes the matching QR entry by mac, saves
		// "qr_group", then asks the manager to delete that mac; items not in the QR group are left
		// alone.
		if (itemDel != null && adapter.indexOf(itemDel) != -1) {
			int index = indexOfItem(itemDel, qrGroupItems);
			if (index != -1) {
				qrGroupItems.remove(index);
				String strMac = StringUtils.byteToHexString(itemDel.mac);
				FastSpreadManager.getInstance().saveDeviceItems("qr_group", qrGroupItems); // 分组二维码
				FastSpreadManager.getInstance().deleteItem(strMac);
			} 
		}
	}


	
	synchronized void reloadOnChange(MessageBindChange changeItem) {
		if (changeItem != null) {
			reloadItems(true);
		}
	}
	/**
	 * Type 2 goes before the first type-2 item, type 1 before the first type-1 or type-2 item, and
	 * any other type goes at the end. E.g. in a list of types [0,0,1,2], a type-1 item lands at
	 * index 2, a type-2 at index 3, and a type-0 at index 4.
	 */
	synchronized void insertItemSorted(MbItem item) {

		if (item != null) {
			int type = item.type;
			
			int i = 0;
			int size = adapter.getItemCount();
			for (i = 0; i < size; i++) {
				MbItem iteminlist = adapter.getMbItem(i);
				if (type == 2 && iteminlist.type == 2) {
					break;
				}else if (type == 1 && (iteminlist.type == 1 || iteminlist.type == 2)){
					break;
				}
			}
			adapter.insertItem(item, i);
			listView.invalidate();
		}
	}
	
	
	void reloadItems(boolean refresh) {
		// Both lists are sorted in place, so the stored lists keep MbItemComparator order. Account
		// devices are added first, then QR devices.
		adapter.clear();
		if (defaultItems != null && defaultItems.size() > 0) {
			Collections.sort(defaultItems, new MbItemComparator());
			for (int i = 0; i < defaultItems.size(); i++) {
				MbItem item = defaultItems.get(i);
				adapter.addItem(item);
			}
		} 
		
		if (qrGroupItems != null && qrGroupItems.size() > 0) {
			Collections.sort(qrGroupItems, new MbItemComparator());
			
			for (int i = 0, size = qrGroupItems.size(); i < size; i++) {
				MbItem item = qrGroupItems.get(i);
				adapter.addItem(item);
			}
		} 
		
		// With refresh false, as in the constructor, the list is not invalidated.
		if (refresh) {
			listView.invalidate();
		}
	}

	@Override
	public void onShow() {
		if (hostDialog != null) {
			hostDialog.dismiss();
		}
	}

	@Override
	public void onHide() {
		// The account list is re-read, since the current account key may have changed, and then
		// the list is rebuilt.
		defaultItems = FastSpreadManager.getInstance().getDeviceItems(BrowserEngine.getInstance()
				.getAccountManager().getAccountKey());
		reloadItems(true);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button has id 0. It dismisses the host dialog and tells the manager the
		// panel closed.
		if (v.getId() == 0) {
			if (hostDialog != null) {
				hostDialog.dismiss();
			}
			FastSpreadManager.getInstance().notifyClosed();
		}

	}
}
