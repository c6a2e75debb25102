/*
 * Builds the page for adding or editing a bookmark or folder inside a function window, and saves
 * the result through the bookmark manager or, for links, the snapshot manager. initContent lays
 * out either one title field (isFolder false) or title and URL fields plus a type switcher
 * (isFolder true), then a folder row when the manager holds any entries. The window's left and
 * right buttons both call onClick, which picks one of four save methods from the isEdit and
 * isFolder pair. Each save method guards itself with the inherited selected flag and reports
 * problems as bottom toasts. All save methods write under parentBookmark, which onBookmarksChanged
 * replaces whenever a new folder is delivered.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.fastlink.SnapshotStore;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.base.SearchInputView;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.bookmark.engine.BookmarkCallback;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManagerUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class BookmarkEditPage extends BookmarkItemBase implements OnClickListener, BookmarkCallback {
	/**
	 * Together with isFolder this chooses both the layout built by initContent and the save method
	 * run by onClick, so the two flags must not change after construction.
	 */
	boolean isEdit;
	boolean isFolder;

	/**
	 * Single title field, created only when isFolder is false; saveFolderEdit and saveFolderNew
	 * read it, and the delayed focus message targets it.
	 */
	SearchInputView primaryInput;
	
	/**
	 * Title and URL fields, created only when isFolder is true; saveBookmarkEdit and
	 * saveBookmarkNew read both without a null check, so they expect that layout.
	 */
	SearchInputView titleInput;
	SearchInputView urlInput;
	
	/**
	 * Row that opens the move page; it stays null when the manager had no entries at build time,
	 * which is why setFolderVisibility and onBookmarksChanged check it.
	 */
	ItemView folderSelector;
	// 0 saves into the bookmark manager, 2 into the history engine
	int saveType = 0;
	
	/**
	 * When editing, the folder last stored in preferences replaces the passed parent, unless its
	 * id equals this bookmark's own id or the manager can't find it. initContent runs last, once
	 * parentBookmark is settled.
	 */
	public BookmarkEditPage(Context context, BookmarkController listener,
			PageStack pages, Bookmark parent, Bookmark bookmark, boolean isEdit, boolean isFolder) {
		super(context, listener, pages, parent, bookmark);
		this.isEdit = isEdit;
		this.isFolder = isFolder;

		if(this.isEdit){
			int folderId = BrowserEngine.getInstance().getPreferences().getLastFolderId();
			// bookmark must be non-null in edit mode, as its id is read directly here.
			if(folderId != bookmark.id){		
				Bookmark b = manager.getBookmarkById(folderId);
				if(b != null){
					parentBookmark = b;
				}
			}
		}
		initContent();
	}

	/**
	 * Hides the keyboard and drops focus before leaving; the activity is only force-finished when
	 * the context is an MttFunctionActivity, otherwise the page stays.
	 */
	private void closePage(){
		hideKeyboard();
		contentView.clearFocus();
		if(context instanceof MttFunctionActivity){
			((MttFunctionActivity)context).forceFinishActivity();
		}
	}
	
	public void setFolderVisibility(int visibility){
		if(folderSelector != null){
			folderSelector.setVisibility(visibility);
		}
	}
	
	/**
	 * Takes the folder chosen elsewhere as the new parent and refreshes the folder row. Only in
	 * the isEdit-and-isFolder mode is its id stored as the last folder, which the constructor
	 * reads back the next time this page is built.
	 */
	@Override
	public void onBookmarksChanged(Bookmark parent, ArrayList<Bookmark> children) {
		parentBookmark = parent;
		if(folderSelector != null){
			folderSelector.setSubtitle(getDefaultTitle());
		}
		if(isEdit && isFolder){
			BrowserEngine.getInstance().getPreferences().setLastFolderId(parent.id);
		}
	}
	
	/**
	 * Reports whether every input shown in the current layout holds non-blank text; for example a
	 * title of three spaces fails because trim leaves an empty string. Inputs that were never
	 * created are skipped.
	 */
	@Override
	protected boolean getState(){
		boolean result = true;
		if(isFolder){
			if(titleInput != null){
				String text = titleInput.getInputText();
				if(TextUtils.isEmpty(text) || "".equals(text.trim())){
					result = false;
				}
			}
			if(urlInput != null){
				String text = urlInput.getInputText();
				if(TextUtils.isEmpty(text) || "".equals(text.trim())){
					result = false;
				}
			}
		} else {
			if(primaryInput != null){
				String text = primaryInput.getInputText();
				if(TextUtils.isEmpty(text) || "".equals(text.trim())){
					result = false;
				}
			}
		}
		return result;
	}
	
	public void initContent(){
		if(!isFolder){
			primaryInput = createItem("theme_item_bg_normal");
	    	((LinearLayout.LayoutParams) primaryInput.getLayoutParams()).topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.sb);
			primaryInput.setHintRes(R.string.a5g);
			// In edit mode this field starts empty; otherwise it is filled from bookmark.title.
			if(!isEdit){
				primaryInput.setInputText(bookmark.title);
			}
			contentView.addView(primaryInput);
		} else {
			titleInput = createItem("theme_setting_item_top_bkg_normal");
	    	((LinearLayout.LayoutParams) titleInput.getLayoutParams()).topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.sb);
			titleInput.setHintRes(R.string.a5h);
			titleInput.setInputText(bookmark.title);
			contentView.addView(titleInput);
			
			// One-pixel themed line between the title and URL fields, matching their top and
			// bottom item backgrounds.
			SkinnableView divider = new SkinnableView(context);
			divider.setResourceKeys(ViewBackgroundHelper.NONE, "theme_color_setting_item_line");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			divider.setLayoutParams(params);
			contentView.addView(divider);
			
			urlInput = createItem("theme_setting_item_bottom_bkg_normal");
			urlInput.setHintRes(R.string.a5i);
			urlInput.setInputText(bookmark.url);
			contentView.addView(urlInput);
			
			// The switcher writes saveType in its constructor, so the default choice is in effect
			// before any tap.
			TypeSwitcher typeSwitcher = new TypeSwitcher(context);
			contentView.addView(typeSwitcher);
		}
		
		// The folder row is only added when the manager reports at least one entry.
		if(manager.getCount() > 0){
			folderSelector = new ItemView(context);
			folderSelector.setSubtitle(getDefaultTitle());
			// Passes this page, a one-item list holding the current bookmark, and the current
			// parent to the move page.
			folderSelector.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();
					contentView.clearFocus();
					ArrayList<Bookmark> list = new ArrayList<Bookmark>();
					list.add(bookmark);
					listener.openMovePage(BookmarkEditPage.this, false, list, parentBookmark);
				}
			});
			contentView.addView(folderSelector);
		}
		// Only the single-field layout gets automatic focus, after 500 ms. The handler field is
		// assigned before the constructor body runs, so it already exists when the constructor
		// calls this method.
		if(!isFolder){
			handler.sendEmptyMessageDelayed(0, 500);
		}
	}

    /**
     * Bound to the looper of the thread that builds the page; only message 0 is handled, and it
     * does nothing when primaryInput was never created.
     */
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				if(primaryInput != null){
					primaryInput.requestFocus();
					primaryInput.focusEditor();
				}
				break;
			}
		}
	};

	/**
	 * The title text depends on the mode. The right button only appears when getState finds the
	 * current inputs valid, and that value is also kept in lastState. Both sides call back into
	 * onClick.
	 */
	public WindowStyle buildOptions(){
		WindowStyle style = new WindowStyle();
		
		if(isEdit){
			style.customTitle = isFolder ? ResourceHelper.getStringById(R.string.fj) :
				ResourceHelper.getStringById(R.string.fe);
		} else {
			style.customTitle = isFolder ? ResourceHelper.getStringById(R.string.fh) :
				ResourceHelper.getStringById(R.string.fi);
		}
		style.titleAlpha = 105;
		style.title = ResourceHelper.getStringById(R.string.be);
		style.showLeft = true;
		style.leftClickListener = this;
		style.leftAlpha = 105;
		style.subtitle = ResourceHelper.getStringById(R.string.f6);
		lastState = getState();
		style.showRight = lastState;
		style.rightClickListener = this;
		style.showBack = false;
		
		return style;
	}
	
    /**
     * Renames or moves the entry edited in the single-field layout. An unchanged title under an
     * unchanged parent counts as success with no write. Another entry with the same title in the
     * target folder blocks the save. The stored copy starts from copyBookmark and then takes the
     * new title and parent.
     */
    public boolean saveFolderEdit(){
    	boolean result = false;
    	// While selected is set, nothing is saved and false is returned. Every path after
    	// setSelected(true) clears it again.
    	if(!selected){
    		setSelected(true);
    		String title = primaryInput.getInputText();
    		if(!TextUtils.isEmpty(title) && !"".equals(title.trim())){
    			// Example: title "News", unchanged and still under the same parent id, returns
    			// true at once without touching the manager.
    			if(title.equals(bookmark.title) && bookmark.parentId == parentBookmark.id){
    				setSelected(false);
    				result = true;
    			} else {
    				Bookmark b2 = manager.getBookmarkByTitle(title, parentBookmark.id);
    				if(b2 != null){
        				setSelected(false);
    					ToastHelper.showBottomToast(R.string.de, Toast.LENGTH_SHORT);
        			} else {
        				Bookmark b = new Bookmark();
        				BookmarkManagerUtils.copyBookmark(bookmark, b);
        				b.title = title;
        				b.parentId = parentBookmark.id;
        				
        				StatCollector.getInstance().recordAction(36);
        				boolean r = manager.saveBookmark(bookmark, b, false, null);
        				if(r){
            				setSelected(false);
        					result = true;
        				} else {
            				setSelected(false);
        					ToastHelper.showBottomToast(R.string.cx, Toast.LENGTH_SHORT);
        				}
        			}
    			}
    			
    		} else {
				setSelected(false);
    			ToastHelper.showBottomToast(R.string.dg, Toast.LENGTH_SHORT);
    		}
    	}
    	return result;
    }
	
	/**
	 * Saves the title and URL fields over the existing bookmark. The URL is normalised first, and
	 * an empty result is rejected. The duplicate lookup only runs when the normalised URL differs
	 * from the stored one, ignoring case, so editing only the title never finds a clash.
	 */
	public boolean saveBookmarkEdit(){
		boolean result = false;
		if(!selected){
			setSelected(true);
			String title = titleInput.getInputText();
    		if(!TextUtils.isEmpty(title) && !"".equals(title.trim())){
    			String url = urlInput.getInputText();
    			if(!TextUtils.isEmpty(url) && !"".equals(url.trim())){
    				String text = UrlUtils2.normalizeUrl(url);
    				if(TextUtils.isEmpty(text)){
        				setSelected(false);
    					ToastHelper.showBottomToast(R.string.cg, Toast.LENGTH_SHORT);
        			} else {
        				boolean urlExist = false;
        				Bookmark urlBookmark = null;
        				
        				if(!text.equalsIgnoreCase(bookmark.url)){
        					if(saveType == 2){
        		        		urlExist = BrowserEngine.getInstance().getSnapshotManager().hasUrl(text);
        					} else if(saveType == 0){
            					Bookmark b2 = manager.getBookmarkByUrl(text, parentBookmark.id);
            					if(b2 != null){ 
            						urlExist = true;
            						urlBookmark = b2;
            					} 
        					}
        				}
        				
        				Bookmark b = new Bookmark();
        				BookmarkManagerUtils.copyBookmark(bookmark, b);
        				b.title = title;
        				b.url = text;
        				b.parentId = parentBookmark.id;
            			
            			// Type 2 adds the link to the snapshot manager, where 0 means success, and
            			// only then deletes the original from the bookmark manager. Type 0 updates
            			// in place and passes on any clashing bookmark found above.
            			if(saveType == 2){
            				StatCollector.getInstance().recordAction(35);
            				result = BrowserEngine.getInstance().getSnapshotManager().addLink(title, text, null, null, false, true) == 0;
            				if(result){
            					result = manager.deleteBookmark(bookmark.id);
            				}
            			} else if(saveType == 0){
            				StatCollector.getInstance().recordAction(34);
                    		result = manager.saveBookmark(bookmark, b, urlExist, urlBookmark);
                    		if(!result){
        						ToastHelper.showBottomToast(R.string.du, Toast.LENGTH_SHORT);
        					}
            			}
            			if(result && saveType == 2){
            				StatManager3.getInstance().reportBehaviorOnce("N204");
            			}
            			// selected is cleared on both save paths whatever the outcome, so the user
            			// can try again.
            			setSelected(false);
        			}
    			} else {
					setSelected(false);
	    			ToastHelper.showBottomToast(R.string.ce, Toast.LENGTH_SHORT);
    			}
    		} else {
				setSelected(false);
    			ToastHelper.showBottomToast(R.string.cf, Toast.LENGTH_SHORT);
    		}
		}
		return result;
	}
	
	/**
	 * Creates a new entry from the trimmed title and URL: type 2 goes into the snapshot manager,
	 * type 0 into parentBookmark through the bookmark manager. No duplicate lookup is made here,
	 * and each kind of empty input has its own toast.
	 */
	boolean saveBookmarkNew(){
		boolean result = false;
    	if(!selected){
    		setSelected(true);
    		String title = titleInput.getInputText().trim();
    		if(TextUtils.isEmpty(title)){
				setSelected(false);
    			ToastHelper.showBottomToast(R.string.cb, Toast.LENGTH_SHORT);
    		} else {
    	        String url = urlInput.getInputText().trim();
    	        if(TextUtils.isEmpty(url)){
    				setSelected(false);
        			ToastHelper.showBottomToast(R.string.cc, Toast.LENGTH_SHORT);
    	        } else {
    	        	String text = UrlUtils2.normalizeUrl(url);
        			if(TextUtils.isEmpty(text)){
        				setSelected(false);
    					ToastHelper.showBottomToast(R.string.cd, Toast.LENGTH_SHORT);
        			} else {
	        			if(saveType == 2){
        					StatCollector.getInstance().recordAction(27);
	        				String key = SnapshotStore.makeKey(16);
	    					result = BrowserEngine.getInstance().getSnapshotManager().addLink(title, text, null, null, false, true) == 0;
	            		} else if(saveType == 0){
	            			StatCollector.getInstance().recordAction(26);
	                		result = manager.addBookmark(title, text, parentBookmark.id, false);
	                	}
        				// N202 is reported for any successful add, and N201 as well for type 2.
        				if(result){
        					StatManager3.getInstance().reportBehaviorOnce("N202");
        					if(saveType == 2){
        						StatManager3.getInstance().reportBehaviorOnce("N201");
        					}
        				}
        				setSelected(false);
        			}
    	        }
    		}
    	}
    	return result;
	}
	
	/**
	 * Creates a folder named by primaryInput under parentBookmark. If that field does not exist in
	 * this layout, it clears selected and returns false. A folder with the same title already in
	 * the parent blocks it.
	 */
	public boolean saveFolderNew(){
    	boolean result = false;
    	if(!selected){
    		setSelected(true);
    		if(primaryInput == null){
	    		setSelected(false);
	    		return result;
	    	}
    		String title = primaryInput.getInputText();
    		if(!TextUtils.isEmpty(title) && !"".equals(title.trim())){
    			Bookmark b2 = manager.getBookmarkByTitle(title, parentBookmark.id);
    			if(b2 != null){
    				setSelected(false);
    				ToastHelper.showBottomToast(R.string.de, Toast.LENGTH_SHORT);
    			} else {
    				Bookmark b = new Bookmark();
    				b.title = title;
    				b.parentId = parentBookmark.id;
    				b.bookmarkType = 1;
    				b.folderFlag = 1;
    				b.sortIndex = 0;
    				
    				// addBookmark returns -1 on failure; any other value counts as success.
    				long r = manager.addBookmark(b, true);
    				if(r != -1){
        				setSelected(false);
    					result = true;
    				} else {
        				setSelected(false);
    					ToastHelper.showBottomToast(R.string.cw, Toast.LENGTH_SHORT);
    				}
    			}
    			
    		} else {
				setSelected(false);
    			ToastHelper.showBottomToast(R.string.dd, Toast.LENGTH_SHORT);
    		}
    	}
    	return result;
    }

	/**
	 * Ignored while the host reports itself active. View id 0 leaves without saving and id 1
	 * saves. isEdit with isFolder runs saveBookmarkNew, isEdit alone runs saveFolderNew, isFolder
	 * alone runs saveBookmarkEdit, and neither runs saveFolderEdit. A false result means a toast
	 * was shown or a save was already running, and the page stays open.
	 */
	@Override
	public void onClick(View v) {
		if(functionWindow.isHostActive()) return ;
		switch(v.getId()){
		case 0:
			if(isEdit && isFolder){
				closePage();
			} else {
				finish(false, false, false);
			}
			StatManager3.getInstance().reportBehaviorOnce("AINF5");
			break;
		case 1:
			if(isEdit){
				if(isFolder){
					if(saveBookmarkNew()){
						closePage();
					}
					break;
				}
				if(saveFolderNew()){
					finish(false, true, true);
				}
				break;
			}
			if(isFolder){
				if(saveBookmarkEdit()){
					// After a save outside edit mode, the page below this one is selected before
					// finishing.
					listener.selectPage(functionWindow.getTopIndex() - 1);
					finish(false, true, false);
				}
				break;
			}
			if(saveFolderEdit()){
				listener.selectPage(functionWindow.getTopIndex() - 1);
				finish(false, true, false);
			}
			break;
		}
	}

	/**
	 * Two-option row that sets the outer saveType: the left option, id 0, selects 0 and the right,
	 * id 1, selects 2. Picking the right option hides the folder row and picking the left shows it
	 * again; INVISIBLE keeps its space in the layout.
	 */
	class TypeSwitcher extends SkinLinearLayout {
		Context context;
    	
    	ThemeTextView titleView;
    	TypeOption bookmarkOption;
    	TypeOption folderOption;
    	
    	boolean isBookmarkSelected = true;
    	
    	public TypeSwitcher(Context context){
    		super(context);
    		this.context = context;
    		
    		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    		setOrientation(VERTICAL);
    		initViews();
    		
    		OnClickListener l = new OnClickListener(){
				@Override
				public void onClick(View v) {
					switch(v.getId()){
					case 0:
						StatCollector.getInstance().recordAction(24);
						hideKeyboard();
						contentView.clearFocus();
						// toggleSelection() toggles, so it is only called when the tapped option is not
						// already selected. Tapping the current choice changes nothing.
						if(!isBookmarkSelected){
							toggleSelection();
							setFolderVisibility(View.VISIBLE);
						}
						break;
					case 1:
						StatCollector.getInstance().recordAction(25);
						hideKeyboard();
						contentView.clearFocus();
						if(isBookmarkSelected){
							toggleSelection();
							setFolderVisibility(View.INVISIBLE);
						}
						break;
					}
				}
    		};
    		
    		bookmarkOption.setOnClickListener(l);
    		folderOption.setOnClickListener(l);
    		
			// saveType is written here too, so the outer page matches the initial choice without a
			// click.
			saveType = isBookmarkSelected ? 0 : 2; 
    		bookmarkOption.setSelected(isBookmarkSelected);
    		folderOption.setSelected(!isBookmarkSelected);
    	}
    	
    	/**
    	 * Keeps saveType and both options' selected states in step with isBookmarkSelected.
    	 */
    	void toggleSelection(){
    		isBookmarkSelected = !isBookmarkSelected;
    		saveType = isBookmarkSelected ? 0 : 2; 
    		bookmarkOption.setSelected(isBookmarkSelected);
    		folderOption.setSelected(!isBookmarkSelected);
    	}
    	
    	/**
    	 * A heading followed by a horizontal row where the two options split the width equally
    	 * through weights of 0.5.
    	 */
    	void initViews(){
    		titleView = new ThemeTextView(context);
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.MATCH_PARENT,
    				ResourceHelper.getDimensionPixelSize(R.dimen.ry));
    		params.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.s6);
    		params.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.sb);
    		params.bottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.sc);
    		titleView.setLayoutParams(params);
    		titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hk));
    		titleView.setTextColorKey("theme_color_setting_push_title_text_normal");
    		titleView.setText(ResourceHelper.getStringById(R.string.fm));
    		titleView.setClickable(false);
    		addView(titleView);
    		
    		SkinLinearLayout parent = new SkinLinearLayout(context);
    		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.MATCH_PARENT,
    				ResourceHelper.getDimensionPixelSize(R.dimen.rx));
    		parent.setLayoutParams(params2);
    		parent.setGravity(Gravity.CENTER_VERTICAL);
    		parent.setNormalImages("theme_item_bg_normal", ViewBackgroundHelper.NONE);
    		parent.setOrientation(HORIZONTAL);
    		
    		bookmarkOption = new TypeOption(context, true);
    		((LinearLayout.LayoutParams)bookmarkOption.getLayoutParams()).weight = 0.5f;
    		parent.addView(bookmarkOption);
    		
    		folderOption = new TypeOption(context, false);
    		((LinearLayout.LayoutParams)folderOption.getLayoutParams()).weight = 0.5f;
    		parent.addView(folderOption);
    		
    		addView(parent);
    	}
    	
    	/**
    	 * Icon above label; the id set here, 0 or 1, is what the TypeSwitcher listener switches
    	 * on, so the ids and the listener cases must change together.
    	 */
    	class TypeOption extends SkinLinearLayout {
    		Context context;
    		
    		QBImageView2 iconView;
    		ThemeTextView labelView;
    		boolean isBookmark;
    		
    		public TypeOption(Context context, boolean isBookmark){
    			super(context);
    			this.context = context;
    			this.isBookmark = isBookmark;
    			
    			setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    			setOrientation(VERTICAL);
    			setGravity(Gravity.CENTER);
    			setFocusable(true);
    			setClickable(true);
    			
    			if(isBookmark){
    				setId(0);
    			} else {
    				setId(1);
    			}
    			initViews();
    		}
    		
    		void initViews(){
    			iconView = new QBImageView2(context);
    			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.WRAP_CONTENT,
    					LinearLayout.LayoutParams.WRAP_CONTENT);
    			params.gravity = Gravity.CENTER_HORIZONTAL;
    			iconView.setLayoutParams(params);
    			if(isBookmark){
    				iconView.setImageNormalPressIds("bookmark_type_bookmark_unchecked",
    						ViewBackgroundHelper.NONE, "bookmark_type_bookmark_checked", ViewBackgroundHelper.NONE);
    			} else {
    				iconView.setImageNormalPressIds("bookmark_type_home_unchecked",
    						ViewBackgroundHelper.NONE, "bookmark_type_home_checked", ViewBackgroundHelper.NONE);
    			}
    			addView(iconView);
    			
    			labelView = new ThemeTextView(context);
    			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.WRAP_CONTENT,
    					LinearLayout.LayoutParams.WRAP_CONTENT);
    			params2.gravity = Gravity.CENTER_HORIZONTAL;
    			params2.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.s1);
    			labelView.setLayoutParams(params2);
    			labelView.setColorKeys("theme_common_color_a4", "theme_common_color_b1");
    			if(isBookmark){
    				labelView.setText(ResourceHelper.getStringById(R.string.f3));
    			} else {
    				labelView.setText(ResourceHelper.getStringById(R.string.db));
    			}
    			addView(labelView);
    		}
    	}
    }
}
