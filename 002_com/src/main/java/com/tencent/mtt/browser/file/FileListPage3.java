/*
 * Lists video files as a grouped movie list or, for page type 6, as the episodes of one group.
 * loadFiles fills fileList either by querying and grouping files or by reading the "movieInfos"
 * list that openFileItem packs into the next page's parameters. sortFileList, bindItemView and
 * bindItemActions then order and render items, and bindItemView's layout choices follow the edit
 * mode. Any action on a group (delete, read-only check) is applied to every file the group
 * contains, as returned by MovieInfoHelper.getMovieItems.
 */
package com.tencent.mtt.browser.file;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileConsts;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FileListPage3 extends FileListPage2 {
	
	public FileListPage3(FileBrowserWindow fileBrowserWindow, FilePageParam pageParam, ScrollbarRecyclerView recyclerView) {
		super(fileBrowserWindow, pageParam, recyclerView, false);
		// Row height comes from a dimension resource, not from the superclass.
		itemSize = ResourceHelper.getDimensionPixelSize(R.dimen.tb);
	}
	
	@Override
    public EditableItemBase createItemHolder(ViewGroup root, int type) {
        FileEditableRecyclerView tempView = new FileEditableRecyclerView();
        FileListItemView itemView = new FileListItemView(fileOperator.context, 1);
        itemView.wideLayout = true;
        boolean swipeEnabled = true;
        // Only view types 3 and 4 change the defaults. Type 4 rows show an arrow and can be swiped
        // only outside edit mode. Any other type keeps the arrow setting and is swipeable.
        switch (type) {
	        case 3:
	        	itemView.showArrow = false;
	        	break;
        	case 4:
        		itemView.showArrow = true;
        		swipeEnabled = !fileOperator.isEditMode();
        		break;
        }
        itemView.setTitleFields(new byte[]{0});
        itemView.setSizeMode((byte) 0);
        itemView.setLoadListener(this);
        itemView.setupItem();
        tempView.contentView = itemView;
        tempView.swipeEnabled = swipeEnabled;
        return tempView;
    }

	@Override
	protected void bindItemView(EditableItemBase holder, int position) {
        View view = holder.contentView;
        if (view != null && view instanceof FileListItemView) {
        	FSFileInfo fileInfo = items.get(position);
        	// A row is compact unless the page is in edit mode and the item is a directory.
        	// Compact decides the offset, draggability, visibility and compact layout below.
        	boolean compact = true;
        	
        	if (fileOperator.isEditMode()) {
        		if (fileInfo.isDirectory) {
        			compact = false;
        		}
        	}
        	
            FileListItemView itemView = (FileListItemView) view;
            if (compact)
            	holder.offset = itemView.getPaddingLeft();
            holder.setDraggable(compact);
        	itemView.setItem(fileInfo);
	        itemView.loadDefaultIcon();
	        FileThumbnails.ThumbnailEntry entry = bindings.get(fileInfo.filePath);
	        // Directories without a thumbnail binding still get an entry holding only their path,
	        // so the view has something to load from.
	        if (entry == null && fileInfo.isDirectory) {
	        	entry = new FileThumbnails.ThumbnailEntry();
	        	entry.path = fileInfo.filePath;
	        }
        	
        	itemView.setThumbnailInfo(entry);
        	itemView.startThumbnailLoad();
        	itemView.setCompact(compact);
        	holder.setVisible(compact);
	        // Highlighting is off for directories in edit mode and for every item on page type 7;
	        // otherwise it is on.
	        itemView.setHighlighted(fileOperator.isEditMode() && fileInfo.isDirectory ? false : pageParam.pageType == 7 ? false : true);
	        // Only non-directory .m3u8 files in edit mode are shown as disabled; every other item
	        // stays enabled.
	        itemView.setEnabledState(fileOperator.isEditMode() && fileInfo.isDirectory == false &&
			        BrowserFileHelper.isFileOfType(fileInfo.fileName, FileConsts.FileExt.FILE_EXT_M3U8) ? false : true);
	        bindItemActions(itemView, fileInfo);
	        // Expands or collapses the row according to whether the operator is enabled.
	        if (fileOperator.isEnabled()) {
	        	itemView.expandLayout();
	        } else {
	        	itemView.collapseLayout();
	        }
        }
	}

    @Override
    public void updateCheckbox(ScrollbarRecyclerView.EditableViewHolder holder, int position, int type) {
    	super.updateCheckbox(holder, position, type);

    	// On type 4 rows the checkbox mask is disabled after the superclass has set it up.
    	if (getItemViewType(position) == 4 && holder.maskView != null) {
    		holder.maskView.setEnabled(false);
    	}
    }

	@Override
    public void deleteItems(ArrayList<FSFileInfo> fileInfos,
                            FileManager.OperationListener listener) {
        ArrayList<String> paths = new ArrayList<String>();
        // A group is expanded into the paths of its members, so deleting a group of three episodes
        // sends three paths. A plain file contributes only its own path.
        for (FSFileInfo info : fileInfos) {
        	ArrayList<FSFileInfo> itemInfos = MovieInfoHelper.getMovieItems(info);
        	if (itemInfos != null) {
        		for (FSFileInfo itemInfo : itemInfos) {
        			paths.add(itemInfo.filePath);
        		}
        	} else {
        		paths.add(info.filePath);
        	}
        }
        FileManager.getInstance().deleteFiles(paths, listener);
    }

    @Override
    protected void bindItemActions(FileListItemView itemView, FSFileInfo fileInfo) {
        // Title type 5 is used when the item has a title and type 1 otherwise. Both directory
        // branches below clear the title fields the same way.
        itemView.setTitleType(fileInfo.title != null ? (byte) 5 : (byte) 1);
        if (fileInfo.isDirectory) {
        	if (StringUtils.isStringEqual(fileInfo.title, MovieInfoHelper.UNFILED_TITLE)) {
        		itemView.setTitleFields(new byte[]{});
        	} else {
        		itemView.setTitleFields(new byte[]{});
        	}
        	itemView.setSubtitleFields(null);
        } else {
        	itemView.setTitleFields(new byte[]{});
        	// The extra subtitle field 9 is added only outside edit mode and only for files with a
        	// play record.
        	if (!this.fileOperator.isEditMode() && FileUtils2.hasPlayRecord(fileInfo.filePath)) {
        		itemView.setSubtitleFields((byte) 3, (byte) 2, (byte) 9);
        	} else {
        		itemView.setSubtitleFields((byte) 3, (byte) 2);
        	}
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 123 that carry data are handled.
        if (requestCode != 123 || data == null) {
        	return;
        }
        
        String oldfilepath = data.getStringExtra("oldFilePath");
        String newfilepath = data.getStringExtra("newFilePath");
        
        if (!TextUtils.isEmpty(oldfilepath) && !TextUtils.isEmpty(newfilepath)) {
        	// Re-sorts with mode 4 only if the renamed file's old path is on this page, then stops
        	// at the first match.
        	for (FSFileInfo fileInfo : items) {
        		if (StringUtils.isStringEqual(fileInfo.filePath, oldfilepath)) {
        			setSortMode((byte) 4);
        			break;
        		}
        	}
        }
    }

	@Override
	protected void loadFiles() {
		// Episode pages (type 6) take their list from the extras set by openFileItem. If extras is
		// null, fileList is left as it was.
		if (pageParam.pageType == 6) {
			if (pageParam.extras != null) {
				fileList = pageParam.extras.getParcelableArrayList("movieInfos");
			}
			return;
		}
		Bundle b = new Bundle();
		b.putByte("fileType", FilePageParam.toFileType(pageParam.subType));
		// Other pages query files of the mapped type and group them into movies.
		fileList = MovieInfoHelper.groupMovies(FileQueryManager.getInstance().queryFiles((byte) 0, b));
	}

	@Override
	public void sortFileList() {
		// Lists with zero or one item are not sorted. Unfiled episode pages use the generic file
		// sort, other episode pages the episode order, and every other page the movie order.
		if (items.size() > 1) {
			if (pageParam.pageType == 6) {
				if (pageParam.isUnfiled) {
					FileListUtils.sortFileInfos(items, true);
				} else {
					MovieInfoHelper.sortEpisodes((List) items);
				}
			} else {
				MovieInfoHelper.sortMovies(items, false);
			}
		}
	}

	@Override
	public boolean canGoBack() {
		List<FSFileInfo> fileInfos = getSelectedItems();
		if (fileInfos == null || fileInfos.isEmpty()) {
			return false;
		}
		// Returns true as soon as any selected file, or any file inside a selected group, is not
		// read-only. Returns false if nothing is selected or everything is read-only.
		for (FSFileInfo fileInfo : fileInfos) {
			ArrayList<FSFileInfo> itemInfos = MovieInfoHelper.getMovieItems(fileInfo);
        	if (itemInfos != null) {
        		for (FSFileInfo itemInfo : itemInfos) {
        			if (!FileUtils2.isReadOnly(itemInfo.filePath)) {
        				return true;
        			}
        		}
        	} else {
        		if (!FileUtils2.isReadOnly(fileInfo.filePath)) {
        			return true;
        		}
        	}
		}
		return false;
	}

	@Override
	public void openFileItem(FSFileInfo fileInfo, int position) {
		FilePageParam param;
		// Reuses a page parameter stored on the item. Otherwise it builds a type 6 page whose
		// "movieInfos" extra carries the group's members for loadFiles to read back.
		if (fileInfo.extra instanceof FilePageParam) {
			param = (FilePageParam) fileInfo.extra;
		} else {
			param = FilePageParamFactory.createCategoryPageParam((byte) 3);
			param.pageType = 6;
			param.title = fileInfo.title;
			// The child page allows editing only when this page is not in edit mode.
			param.allowEdit = !fileOperator.isEditMode();
			param.isUnfiled = StringUtils.isStringEqual(fileInfo.title, MovieInfoHelper.UNFILED_TITLE);
			param.extras = new Bundle();
			param.extras.putParcelableArrayList("movieInfos", MovieInfoHelper.getMovieItems(fileInfo));
		}
		this.fileOperator.openPage(param);
	}
}
