/*
 * Builds and rebuilds the breadcrumb bar shown above the page stack: a root label, then one
 * clickable label per path segment inside a horizontal scroll view, then a splitter line.
 * createRootView must run first, because updatePageParam reuses the rootView it creates. A click
 * on a label turns the label's view id into a page index in the FilePageContainer and removes the
 * pages above it. Every click that gets past the null check is then reported to StatManager.
 */
package com.tencent.mtt.browser.file;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;

public class FilePathBar implements View.OnClickListener{
        
	private final int itemHeight = com.tencent.mtt.base.resource.ResourceHelper.getDimensionPixelSize(R.dimen.to);
	private com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout rootView;//用于承载实际展示的路径信息的容器		
	
	private FilePageContainer pageContainer = null;
	private FileBrowserWindow host = null;
	private FilePageParam      pageParam = null;
	
	/**
	 * The number of segment labels from the last fill; onClick compares it with the view ids to
	 * find the target page.
	 */
	private int pathCount = 0;
	
	public FilePathBar(FileBrowserWindow host, FilePageContainer pageContainer, FilePageParam param){
		
		this.host = host;
		this.pageContainer = pageContainer;
		this.pageParam = param;
	}
	
	private void fillPathBar(ViewGroup pathContainer){
		
		final String  strPath = com.tencent.mtt.base.utils.PathUtils.getDisplayPath(pageParam.path);
		String[] separatedPath = null;		
		String strRootPath = null;
		pathCount = 0;
		if(!TextUtils.isEmpty(strPath)){
			
		    if(com.tencent.mtt.base.utils.PathUtils.useDefaultRootLabel()){ 
		    	
		    	// In default-root mode every split segment gets its own label and the root shows
		    	// the wz string. For example, "a/b" gives a and b with pathCount 2. A leading
		    	// slash adds an empty first segment, which still gets a label.
		    	separatedPath = strPath.split("\\/");
			    pathCount = separatedPath.length;
			    strRootPath = com.tencent.mtt.base.resource.ResourceHelper.getString(R.string.wz);
		    	
		    }else{
		    	
		    	String[] tmpPath = strPath.split("\\/");
		    	// A string made only of slashes splits into an empty array. The one-element
		    	// fallback keeps tmpPath[0] and the length - 1 array size valid, giving pathCount
		    	// 0.
		    	if(tmpPath.length == 0)
		    		tmpPath = new String[]{""};
				// Here the first segment becomes the root label and the rest become labels. For
				// example, "sd/a/b" gives root sd, segments a and b, and pathCount 2.
				strRootPath = tmpPath[0];	
		        separatedPath = new String[tmpPath.length - 1]; 
		        
				System.arraycopy(tmpPath, 1, separatedPath, 0, separatedPath.length);
				pathCount = separatedPath.length;
		    }
			
		}	
		
		// An empty root, from an empty path or from a leading slash in the second mode, falls back
		// to the wz string.
		if(TextUtils.isEmpty(strRootPath))
			strRootPath = com.tencent.mtt.base.resource.ResourceHelper.getString(R.string.wz);
		
		//fill title box
		com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout aBox = new com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout(host.context);		
		aBox.setClickable(false);
		aBox.setGravity(android.view.Gravity.TOP);
		int splitterHeight = (int) com.tencent.mtt.base.resource.ResourceHelper.getDimension(R.dimen.kq);
		// The box height leaves out the splitter height, so the box plus the splitter added
		// afterwards together fill itemHeight.
		aBox.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight - splitterHeight));
		pathContainer.addView(aBox);	
		
		com.tencent.mtt.base.ui.iconlabel.IconTextView pathItem = new com.tencent.mtt.base.ui.iconlabel.IconTextView(host.context, 2);
		pathItem.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT));
		pathItem.setLabelTextSize(com.tencent.mtt.base.resource.ResourceHelper.getDimensionPixelSize(R.dimen.hj));
		pathItem.label.setTextColorKeys("file_item_main_text", "file_item_main_text");
		pathItem.setLabelText(strRootPath);
		pathItem.setPadding(com.tencent.mtt.base.resource.ResourceHelper.getDimensionPixelSize(R.dimen.tp), 0, 0, 0);
		pathItem.setIconMargin(com.tencent.mtt.base.resource.ResourceHelper.getDimensionPixelSize(R.dimen.tp));
		pathItem.icon.setImageNormalIds("file_folder_indecator");
		pathItem.setGravity(Gravity.CENTER);
		pathItem.setClickable(true);
		pathItem.setOnClickListener(this);
		// The root label has id 0 and segment j gets id j + 1; onClick measures these ids against
		// pathCount.
		pathItem.setId(0);
		pathItem.setFocusable(true);
		aBox.addView(pathItem);
		
		//fill path list
		com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView  pathScrollView = new com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView(host.context){
			
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
				// keep the end of the path visible
				if(getContentSize() > getWidth())
					super.scrollTo(-getContentSize() + getWidth(), -1);
				
			}
			
		};
		
		pathScrollView.setFocusable(false);
		pathScrollView.setOrientation((byte) 0);
		aBox.addView(pathScrollView, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		// With no path, only the root label is shown and pathCount stays 0.
		if(separatedPath == null)
			return;
		
		int itemCount = separatedPath.length;		
		if(itemCount > 0){
			
			for(int j = 0; j < separatedPath.length; j++){
				String str = separatedPath[j];
				com.tencent.mtt.base.ui.iconlabel.IconTextView  item = new com.tencent.mtt.base.ui.iconlabel.IconTextView(host.context, 2);
				// A label longer than 10 characters shows its first 10 characters followed by
				// "..."; for example, "Downloads_2" (11 characters) becomes "Downloads_...".
				if(!TextUtils.isEmpty(str) && str.length() > 10)
					str = str.substring(0, 10) + "...";
				
				item.setId(j + 1);
				item.setLabelText(str);		
				item.setOnClickListener(this);		
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
				
				item.setIconMargin(com.tencent.mtt.base.resource.ResourceHelper.getDimensionPixelSize(R.dimen.tp));
				item.setPadding(com.tencent.mtt.base.resource.ResourceHelper.getDimensionPixelSize(R.dimen.tp), 0, 0, 0);
				item.setLabelTextSize(com.tencent.mtt.base.resource.ResourceHelper.getDimensionPixelSize(R.dimen.hj));
				item.label.setTextColorKeys("file_item_main_text", "file_item_main_text");
				item.icon.setImageNormalIds("file_folder_indecator");
				item.setFocusable(true);
				
				pathScrollView.addView(item);				
			}			
		}
	}
	
	public ViewGroup createRootView(){
		 rootView = new com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout(host.context);
		 rootView.setBackgroundNormalIds("uifw_theme_list_item_bg_normal", com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper.NONE);
		 rootView.setOrientation(LinearLayout.VERTICAL);
		 rootView.setFocusable(false);
		 rootView.setClickable(true);
		 rootView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight));
		 
		 fillPathBar(rootView);
		 
		 int splitterHeight = (int) com.tencent.mtt.base.resource.ResourceHelper.getDimension(R.dimen.kq);
		//fill splitter
		com.tencent.mtt.uifw2.base.ui.widget.SkinnableView splitter = new com.tencent.mtt.uifw2.base.ui.widget.SkinnableView(host.context);
		splitter.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, splitterHeight));
		splitter.setResourceKeys(com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper.NONE, "theme_color_setting_item_line");		
		rootView.addView(splitter);
		
		return rootView;
		
	}
	
	public void updatePageParam(FilePageParam param){
		
		pageParam = param;	
		
		// Clearing the root also removes the old splitter, which is why a new one is added after
		// the refill.
		rootView.removeAllViews();		
		fillPathBar(rootView); 
	 
		 int splitterHeight = (int) com.tencent.mtt.base.resource.ResourceHelper.getDimension(R.dimen.kq);
		//fill splitter
		com.tencent.mtt.uifw2.base.ui.widget.SkinnableView splitter = new com.tencent.mtt.uifw2.base.ui.widget.SkinnableView(host.context);
		splitter.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, splitterHeight));
		splitter.setResourceKeys(com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper.NONE, "theme_color_setting_item_line");		
		rootView.addView(splitter);
	}
	@Override
	public void onClick(View v) {
		
		if(pageContainer == null)
			return;
		int id = v.getId();
		
		 int currentIndex = pageContainer.getCurrentIndex();
		 // Ids are counted back from the top page. For example, with pathCount 3 and current index
		 // 3, id 1 gives 3 - (3 - 1) = 1, while id 3 gives 3 and changes nothing. A negative
		 // result is clamped to 0.
		 int targetIndex = currentIndex - (pathCount - id);
		 if(targetIndex < 0)
			 targetIndex = 0;
		 
		 if(targetIndex != currentIndex){

			 if(host != null){
					FilePageParam param = pageContainer.getCurrentParam();
					// The current page is paused only if the host is enabled, not in edit mode,
					// and the current page's subType is not 7. getCurrentParam must not return
					// null here.
					if(host.isEnabled() && !host.isEditMode() && param.subType != 7){
						host.pauseCurrentPage();
					}
			 }				 
		    pageContainer.removePagesAfter(targetIndex, true);

		 }				 
		 
		// Reported even when the click removes no page.
		com.tencent.mtt.base.stat.StatManager.getInstance().reportAction("N458");
	}
}
