/*
 * Keeps an ordered list of WindowLayout pages for one FunctionWindow, with the last page as the
 * top, and forwards their styles and the host controls to that window. The constructor adds a root
 * page and registers the stack with the window. The first styling call afterwards performs the
 * entry step and clears the ready flag; after that, pushes add further pages. topIndex and
 * maxIndex track the top against the window's view positions, offset is fixed at construction, and
 * onStackChanged moves both indices as the window flips forward or back. Styles reach the window
 * only while rootActive is set.
 */
package com.tencent.mtt.base.functionwindow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.WindowLayout.WindowParams;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;

import java.util.ArrayList;
import java.util.List;

public class PageStack {
	FunctionWindow window;
	private Context context;
	private StackListener stackListener;
	private PageChangeListener pageChangeListener;
	private Bundle savedState;
	/**
	 * Styles, back presses and page-change callbacks reach the window or listeners only while this
	 * is true.
	 */
	boolean rootActive = false;
	
	private List<WindowLayout> pages = new ArrayList<WindowLayout>();

	public interface StackListener {
		public void onEnter();
		public void onExit();
	}
	
	public interface PageChangeListener{
		public void onPageChanged(int index, WindowLayout layout, int toIndex, WindowLayout toLayout);
	}

	public void refreshTopPage() {
		if (pages != null && pages.size() > 0)
			showPageOnWindow(pages.get(pages.size() - 1).getCurrentStyle());
	}
	
	/**
	 * True from construction until the first updatePageFull. While it is set, insertPage restyles
	 * the top page instead of adding one.
	 */
	private boolean ready = false;

	WindowCallback windowCallback;

	public PageStack(FunctionWindow window, Context context){
		this.window = window;
		this.context = context;
		topIndex = 0;
		// A window with no pages makes this stack active at once. In both branches maxIndex is one
		// past the window's current page index.
		if (window.getPageCount() == 0) {
			rootActive = true;
			maxIndex = window.getPageIndex() + 1;
		} else if (window.getPageCount() > 0)
			maxIndex = window.getPageIndex() + 1;
		startCount = window.getPageCount();
		// offset stays fixed, so updateIndices keeps maxIndex this far above topIndex; for
		// example, page index 2 gives maxIndex 3 and offset 3.
		offset = maxIndex - topIndex;
		// This push happens while ready is still false, so the root layout is actually added.
		// ready is set before the window takes the stack.
		pushNewPage(new WindowLayout.WindowStyle());
		ready = true;
		this.window.pushPage(this);
	}

	/**
	 * Returns the new page's index. It returns -1, adding nothing, when the layout is null or its
	 * background view already has a parent.
	 */
	private int addPage(WindowLayout layout) {
		if (layout == null)
			return -1;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		
		if (layout.getBackgroundView().getParent() == null) {
			pages.add(layout);
			window.addPageView(layout.getBackgroundView(), params);}
		else
			return -1;
		return pages.size() - 1;
	}

	/**
	 * Reads the page's other style, not its current one, and index must lie within the list.
	 */
	private WindowStyle pageAt(int index) {
		if (pages != null && pages.size() > 0)
		{
			return pages.get(index).getOtherStyle();
		}
		return null;
	}

	private int maxIndex = -1;
	private int topIndex = -1;
	private int startCount = -1;
	private int offset = 0;
	public int pushPageInfo(WindowParams params) {
		return insertPage(params.normalParams,
				params.alternateParams,
				!params.useAlternate);
	}

	public int pushPage(WindowStyle params, WindowStyle alteParams) {
		return insertPage(params, alteParams,true);
	}
	/**
	 * useAlternate is the inverse of showIt. While ready is set, the new layout is not attached:
	 * headerState goes to the existing top page through updatePageFull, and 0 is returned.
	 * Otherwise the layout is added, and when showIt is false the alternative style replaces it at
	 * once. A failed add returns -1, which replacePageAt rejects.
	 */
	public int insertPage(WindowStyle headerState, WindowStyle alternative, boolean showIt) {
		WindowParams params = new WindowParams();
		params.alternateParams = alternative;
		params.normalParams = headerState;
		params.useAlternate = !showIt;
		WindowLayout layout = new WindowLayout(context, params); 
		int index = 0;
		if (ready) {
			showPageOnTop(headerState);
		} else {
			index = addPage(layout);
			
			if (!showIt)
				replacePageAt(alternative, index);
		}
		return index;
	}
	
	/**
	 * Back is forwarded only to a registered callback and only while the stack is active.
	 */
	void dispatchBack() {
		if (windowCallback != null){
			if (rootActive) {
				windowCallback.onWindowBack();
			}
		}
	}
	public void removePage(int location) {
		if (pages != null) {
			if (pages.size() > location) {
				pages.remove(location);
				topIndex = pages.size() - 1;
				// maxIndex still holds its old value here. With maxIndex 3 and three pages,
				// removing location 1 gives topIndex 1 and removes view 3 - 1 + 1 = 3;
				// updateIndices then recomputes maxIndex.
				window.removeViewAt(maxIndex - topIndex + location);
				updateIndices();
			}
		}
	}

	void onStackChanged(int index, int count, int diff) {
		// diff 2 moves the stack forward, diff 0 moves it back
		if (maxIndex - topIndex == count && diff == 2) {
			rootActive = true;
		} else if (diff == 2) {
			maxIndex ++;
			topIndex ++;
			// Moving past the last page deactivates an active stack and clamps topIndex back. An
			// inactive stack keeps the larger indices.
			if (topIndex > pages.size() - 1) {
				if (rootActive) {
					rootActive = false;
					topIndex = pages.size() - 1;
					return;
				}
			} else if (pageChangeListener != null && rootActive) {
				// The listener receives the old index and layout, then the new ones, only while
				// the stack is active.
				pageChangeListener.onPageChanged(topIndex - 1, pages.get(topIndex - 1), topIndex, pages.get(topIndex));
			}
		} else if (diff == 0) {
			maxIndex --;
			topIndex--;
			// Going back below the root pops the whole stack from the window and deactivates it.
			// Otherwise the listener is told first, then the last layout is dropped from the list;
			// this method removes no view.
			if (topIndex < 0) {
				window.popPage(this);
				rootActive = false;
			} else {
				if (pageChangeListener != null && rootActive && pages.size() > topIndex + 1){
					pageChangeListener.onPageChanged(topIndex + 1, pages.get(topIndex + 1), topIndex, pages.get(topIndex));
				}
				if (pages.size() > 0)
					pages.remove(pages.size() - 1);
			}
		}
	}

	/**
	 * Always returns false after the window pops this stack.
	 */
	boolean onHostBack() {
		window.popPage(this);
		return false;
	}

	public void setSavedState(Bundle savedState) {
		this.savedState = savedState;
	}

	public void updateTopView(View view) {
		if (pages != null)
			updatePageView(view, pages.size() - 1);

	}

	public void updatePageView(View view, int index) {
		if (pages != null && pages.size() > 0) {
			if (pages.size() > index) {
				WindowLayout layout = pages.get(index);
				if (layout != null)
					layout.setContentView(view, false);
			}
		}
	}

	public void showPageOnWindow(WindowStyle state){
		if (rootActive)
		{
			window.applyPageStyle(state);
		}
	}
	
	public void showPageAt(WindowStyle state, int index) {
		updatePageFull(state, null, index, false, true);
	}
	
	public void showPageAtWithAnim(WindowStyle state, int index, boolean animation) {
		updatePageFull(state, null, index, false, animation);
	}

	public void updatePage(WindowStyle state, WindowStyle alternate, int index) {
		updatePageFull(state, alternate, index, false, true);
	}
	
	/**
	 * index must lie within the list. On the first call after construction, ready is cleared and
	 * the entry step runs: flipNext for a window that had no pages, otherwise enterWindow. The top
	 * style is then shown. With apply, the style is shown again and, while active, applied as page
	 * state with the locked flag.
	 */
	public void updatePageFull(WindowStyle state, WindowStyle alternate, int index, boolean locked, boolean apply) {
		if (pages != null) {
			if (pages.size() > 0) {
				WindowLayout layout = pages.get(index);
				layout.setStyles(state, alternate);
				WindowStyle top = layout.getCurrentStyle();
				if (ready ) {
					ready = false;
					if (startCount == 0)
						window.pageContainer.flipNext(true);
					else if (startCount > 0)
						enterWindow();
					showPageOnWindow(top);
				}
				if (apply) {
					showPageOnWindow(top);
					if (rootActive)	
						window.applyPageState(top, locked);
				}
			}
		}
		
	}
	public void setStackListener(StackListener listener) {
		this.stackListener = listener;
	}
	
	public void setPageChangeListener(PageChangeListener listener) {
		pageChangeListener = listener;
	}
	
	public void setWindowCallback(WindowCallback callback)
	{
		windowCallback = callback ;
	}

	public void setTopPageTitle(String title) {
		if (pages != null) 
			setPageTitle(title, pages.size() - 1);
	}

	public void setPageTitle( String title, int index) {
		if (pages != null && pages.size() != 0) {
			WindowLayout layout = pages.get(index);
			if (layout != null) {
				WindowStyle style = layout.getCurrentStyle();
				window.setTitle(style, title);
			}
		}
	}

	public void setHostEnabled(boolean isEnabled) {
		window.setTouchEnabled(isEnabled);
	}

	public void setHostEnabledAt(boolean isEnabled, int index) {
		window.scheduleSlideOut(isEnabled, index);
	}
	
	public boolean dispatchHostEvent(int action, int modifier, int l, int t, int w, int h, int x, int y, boolean compat) {
		if (window != null)
			return window.forwardTouch(action, modifier, l, t, w, h, x, y, compat);
		return false;
	}

	public int pushNewPage(WindowStyle style) {
		return pushPage(style, null);
	}

	/**
	 * A negative index gives null, so getTopView on an empty stack returns null; any other index
	 * must be in range.
	 */
	public View getPageView(int currentPageIndex) {
		if (currentPageIndex < 0)
			return null;
		return pages.get(currentPageIndex).getContentView();
	}

	public void replaceTopPageInfo(WindowParams windowParams) {
		if (windowParams != null)
			replaceTopPageAnim(windowParams.normalParams, windowParams.alternateParams, false);
	}
	/**
	 * Out-of-range indices, including -1 from a failed add, are ignored. Otherwise the style
	 * replaces the page's own, and the window hides layers for it, shows it and refreshes its top.
	 */
	public void replacePageAt(WindowStyle windowParams, int pageIndex) {
		if (pages != null && pageIndex < pages.size() && pageIndex >= 0)
		{
			WindowLayout layout = pages.get(pageIndex);
			if (layout != null) {
				layout.setStyle(windowParams);
				WindowStyle params = layout.getCurrentStyle();
				window.hideLayers(params);
				showPageOnWindow(params);
				window.refreshTop();
			}
		}
	}
	public void replaceTopPage(WindowStyle headerState, WindowStyle alternative) {
		replaceTopPageAnim(headerState, alternative, false);
	}
	
	public void replaceTopPageAnim(WindowStyle headerState, WindowStyle alternative, boolean transient_) {
		if (pages != null) {
			this.updatePageFull(headerState, alternative, pages.size() - 1, transient_, true);
		}
	}

	public void setHostVisible(boolean visible) {
		window.setEnableDragFlag(visible);
	}

	public void setHostVisibleAt(boolean visible, int index) {
		window.setPagingEnabled(visible, index);
	}

	public void onHostChanged(boolean landspace) {
	}

	public int pushEmptyPage() {
		return pushNewPage(new WindowStyle());
	}

	public WindowStyle getPageInfoAt(int winfowIndex) {
		if (pages != null && pages.size() > 0 && winfowIndex > -1 && winfowIndex < pages.size())
			return pages.get(winfowIndex).getCurrentStyle();
		else
			return null;
	}
	
	public void replaceCurrentPage(WindowStyle windowParams) {
		// After onStackChanged, topIndex can differ from the last list position, so this targets
		// the tracked top rather than pages.size() - 1.
		replacePageAt(windowParams, topIndex);
	}

	public void setHostCollapsed(boolean collapsed) {
		window.setAnimationEnabled(collapsed);
	}

	public WindowStyle getPageContentAt(int windowIndex) {
		if (pages != null && pages.size() > 0 && windowIndex > -1 && windowIndex < pages.size())
			return pages.get(windowIndex).getCurrentStyle();
		else
			return null;
	}

	public void enterWindow() {
		setHostEnabledAt(true, 0);
	}

	public void setHostHidden(boolean hidden) {
		window.setFullScreenLayout(hidden);
	}

	public void exitWindow() {
		setHostVisibleAt(true, 0);
	}

	public void setHostTransparent(boolean transparent) {
		// On a PadFunctionWindow, true gives a full-width panel with an invisible mask, and false
		// restores the 35% panel.
		window.onVisibilityChange(transparent);
	}

	public void popPage() {
		// Only an active, non-empty stack pops. The layout and the window's top view are both
		// removed, then the indices are recomputed.
		if (pages != null && pages.size() > 0 && rootActive) {
			pages.remove(pages.size() - 1);
			window.removeTopView();
			updateIndices();
		}
	}
	public void setHostLoading(boolean visible) {
		window.setTitleBarVisible(visible);
	}

	/**
	 * topIndex follows the list size, while maxIndex keeps the offset from construction: two pages
	 * with offset 3 give topIndex 1 and maxIndex 4.
	 */
	public void updateIndices() {
		topIndex = pages.size() - 1;
		maxIndex = topIndex + offset;
	}
	
	public void setHostFocusable(boolean focusable){
		if (window != null)
			window.setShadowEnabled(focusable);
	}

	public int getTopIndex() {
		return topIndex;
	}

	public void resumeHost() {
		window.lockSlide();
	}

	public void pauseHost() {
		window.unlockSlide();
	}

	public View getTopView() {
		return getPageView(pages.size() - 1);
	}

	public void clearTopPage() {
		replacePageAt(null, topIndex);
	}

	public void resumeTopPage() {
		resumePage(topIndex);
	}

	public boolean isSinglePage() {
		return pages.size() == 1;
	}

	/**
	 * Returns the current style of the page below the top, or null when there are fewer than two
	 * pages.
	 */
	WindowStyle getPreviousPage() {
		if (pages != null && pages.size() > 1) 
			return getPageInfoAt(pages.size() - 2);
		else
			return null;
	}
	
	public WindowStyle getTopPage() {
		if (pages != null && pages.size() > 0) 
			return getPageInfoAt(pages.size() - 1);
		else
			return null;
	}
	
	/**
	 * Unlike getTopPage, this returns the top page's other style.
	 */
	public WindowStyle getTopPageInfo() {
		if (pages != null && pages.size() > 0)
			return pageAt(pages.size() - 1);
		else
			return null;
	}

	/**
	 * Unlocks the page's style. The window is restyled only when this page is the tracked top.
	 */
	public void resumePage(int index) {
		if (pages != null && pages.size() > 0 && pages.size() > index && index >= 0) {
			WindowLayout layout = pages.get(index);
			if (layout != null) {
				layout.unlockStyle();
				if (index == getTopIndex()) {
					WindowStyle state = layout.getCurrentStyle();
					window.hideLayers(state);
					showPageOnWindow(state);
					window.refreshTop();
				}
			}
		}
	}
	
	public void handleBackPressed() {
		if (context instanceof MttFunctionActivity) 
			((MttFunctionActivity) context).backPressed();
	}

	public Bundle getSavedState() {
		return savedState;
	}

	public boolean isHostActive() {
		return window.isBusy();
	}

	public void showPageOnTop(WindowStyle style) {
		if (pages != null) {
			showPageAt(style, pages.size() - 1);
		}
	}

	public int getPageCount() {
		return pages.size();
	}

	void dispatchEnter() {
		if (stackListener != null)
			stackListener.onEnter();
	}

	/**
	 * The listener is told before the stack is deactivated.
	 */
	void dispatchExit() {
		if (stackListener != null)
			stackListener.onExit();
		rootActive = false;
	}
}
