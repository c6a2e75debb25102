/*
 * Feeds the cloud picture grid from a WeiyunFileListPresenter, which is created only when
 * setSortMode receives 2. Each presenter entry is typed by its class, upload 16, offline task 17
 * or picture 18, and createItemHolder and onBindCell build and fill the matching tile. The
 * presenter's callback rebuilds the whole item list on every refresh, scrolling to the end asks it
 * for more, and tile taps come back through UploadListener2 as presenter actions. setMode holds 1
 * from construction and after a failed load, and reload sets it to 0.
 */
package com.tencent.mtt.browser.file.weiyun;

import MTT.FileInfo;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileTypeUtils;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.file.FileGridLayout;
import com.tencent.mtt.browser.file.FileListAdapter2;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.file.weiyun.offline.OfflineTaskInfo;
import com.tencent.mtt.browser.file.weiyun.offline.PicWallOfflineItem;
import com.tencent.mtt.external.reader.imageviewer.ImageViewerWindow;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 微云页面
 */
public class WeiyunPage extends FileListAdapter2 implements UploadListener2 {
    WeiyunFileListPresenter dataSource;

    protected HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    private WeiyunManager weiyunManager = WeiyunManager.getInstance();

    public WeiyunPage(ScrollbarRecyclerView container, FileBrowserWindow controller, FilePageParam param) {
        super(container, controller, param);
        init();
    }


    // 条目类型: 16 上传中的图片, 17 离线任务, 18 图片
    @Override
    public EditableItemBase createItemHolder(ViewGroup parent, int itemType) {
        // An unknown type still gets a holder, with no content view, which onBindCell then skips.
        EditableItemBase item = new EditableItemBase();
        switch (itemType) {
            case 16: {
                UploadStatusView uploadStatusView = new UploadStatusView(controller.context);
                // onBindCell sets the listener again on each bind, since holders are reused.
                uploadStatusView.setListener(this);
                item.contentView = uploadStatusView;
            }
            break;
            case 17:
                item.contentView = new PicWallOfflineItem(controller.context);
                break;
            case 18:
                ThumbnailView thumbnailView = new ThumbnailView(controller.context);
                item.contentView = thumbnailView;
                break;
            default:
                break;
        }

        item.setVisible(true);
        return item;
    }

    @Override
    public void setSortMode(byte sortMode) {
        // Mode 2 builds a new presenter, passing 60 and this page's callback; any other mode
        // reloads the existing presenter with that mode, so mode 2 has to come first.
        if (sortMode == 2) {
            dataSource = new WeiyunFileListPresenter(controller, pageParam, 60, loadCallback);
        } else {
            dataSource.requestLoad(true, sortMode);
            reload();
        }
    }

    @Override
    public void onItemClick(View view, int position, EditableItemBase item) {
        View clickView = null;
        if (item != null) {
            clickView = item.contentView;
        }

        // Clicks are ignored during a window transition or while the page is covered.
        if (clickView == null || controller.isTransitioning() || selector.isReady()) {
            return;
        }

        if (clickView instanceof ThumbnailView) {
            // The viewer gets the presenter's whole picture list and the index matched by fileId
            // rather than the adapter position, since adapter positions also count upload and
            // offline entries.
            ArrayList<FileInfo> picList = dataSource.cacheItems;
            FileInfo dustbinFileInfo = (FileInfo) (getItem(position).data);
            // A tap with no list or no data, or on a file whose fileId is not in the list, opens
            // nothing.
            if (dustbinFileInfo == null || picList == null) {
                return;
            }
            // 找到被点击的图片在列表中的位置并打开图片浏览
            for (int i = 0; i < picList.size(); i++) {
                FileInfo fileInfo = picList.get(i);
                if (StringUtils.isStringEqual(fileInfo.fileId, dustbinFileInfo.fileId)) {
                    ImageViewerWindow.showFileInfos(picList, i);
                    break;
                }
            }
        }
    }

    @Override
    public void onUploadStarted(UploadItem item) {
        if (dataSource != null) {
            dataSource.performItemAction(item);
        }
    }

    @Override
    public void onBindCell(EditableItemBase item, int index, int count) {
        View contentView = item.contentView;
        Object data = getItem(index).data;
        if (contentView != null) {
            if (contentView instanceof UploadStatusView) {
                // Casts follow the tile class created for the type from getBaseType; any other
                // content view is taken as a ThumbnailView holding a FileInfo.
                UploadItem uploadItem = (UploadItem) data;
                UploadStatusView uploadStatusView = (UploadStatusView) contentView;
                uploadStatusView.setBadgeShown(BrowserFileHelper.isFileOfType(uploadItem.fileName,
                        FileTypeUtils.FileExtType.FILE_EXT_GIF));
                // cancelTaskWith gets the item id and this reused tile before the new item is
                // bound to it.
                weiyunManager.cancelTaskWith(uploadItem.id, uploadStatusView);
                uploadStatusView.setListener(this);
                uploadStatusView.bindItem(uploadItem);
            } else if (contentView instanceof PicWallOfflineItem) {
                OfflineTaskInfo info = (OfflineTaskInfo) data;
                PicWallOfflineItem view = (PicWallOfflineItem) contentView;
                view.setBadgeShown(BrowserFileHelper.isFileOfType(info.name, FileTypeUtils.FileExtType.FILE_EXT_GIF));
                view.setTask(info);
            } else {
                FileInfo info = (FileInfo) data;
                ThumbnailView view = (ThumbnailView) contentView;
                view.setBadgeShown(BrowserFileHelper.isFileOfType(info.name, FileTypeUtils.FileExtType.FILE_EXT_GIF));
                view.setFileInfo(info);
            }
        }
    }

    @Override
    public void onUploadFinished(UploadItem item) {
        // Reached from a tile's close button; the presenter's delete dialog handles it.
        if (dataSource != null) {
            dataSource.showDeleteDialog(item);
        }
    }

    @Override
    public int getBaseType(int position) {

        // With no presenter, or an entry of another class, the type is 0, which gets an empty
        // holder.
        if (dataSource != null) {
            Object object = dataSource.getItem(position);

            if (object instanceof UploadItem) {
                return 16;
            }
            if (object instanceof OfflineTaskInfo) {
                return 17;
            }
            if (object instanceof FileInfo) {
                return 18;
            }
        }
        return 0;
    }

    WeiyunFileListPresenter.Callback loadCallback = new WeiyunFileListPresenter.Callback() {

        @Override
        public void onRefresh() {
            // Every refresh starts from an empty list and re-adds all loaded entries as cells as
            // tall as one grid column is wide, with itemSpacing on the sides and twice that below.
            clearItems();

            if (dataSource != null) {

                // Mode goes back to 0 once the presenter reports nothing more to load.
                if (!dataSource.hasMore()) {
                    reload();
                }

                int loadCount = dataSource.getTotalCount();

                if (loadCount > 0) {
                    for (int i = 0; i < loadCount; i++) {
                        ItemInfo itemInfo = new ItemInfo();
                        itemInfo.data = dataSource.getItem(i);
                        itemInfo.height = FileGridLayout.getItemWidth();
                        itemInfo.bottomMargin = itemSpacing * 2;
                        itemInfo.leftMargin = itemSpacing;
                        itemInfo.rightMargin = itemSpacing;
                        addItem(itemInfo);
                    }
                } else {
                    // With no entries the watermark is shown after 50 ms instead of any cells.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setWatermarkVisible(true);
                            recyclerView.postInvalidate();
                        }
                    }, 50);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public void onLoadFailed() {
            setMode(1);
        }
    };

    @Override
    public void onItemChanged(int state) {
        // State 1 starts the controller; any other value stops it.
        if (state == 1) {
            controller.onStart();
        } else {
            controller.onStop();
        }
    };

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        if (dataSource != null) {
            // More is asked for, with reset false and mode 3, only while the presenter reports
            // more.
            if (dataSource.hasMore())
                if (dataSource != null) {
                    dataSource.requestLoad(false, (byte) 3);
                }
        }
    }

    @Override
    public boolean isEditMode() {
        return false;
    }

    public void onViewShown() {
        if (dataSource != null) {
            // Each showing reloads from the start with mode 1, then reload sets mode 0 straight
            // away.
            dataSource.requestLoad(true, (byte) 1);
        }
        reload();
    }

    @Override
    public void onDetached() {
        if (dataSource != null) {
            dataSource.release();
        }
    }

    @Override
    public byte getSortMode() {
        // Always 0, whatever setSortMode last received.
        return 0;
    }

    void init() {
        setMode(1);
    }


    void reload() {
        setMode(0);
    }

    @Override
    public boolean hasSelection() {
        // Reports the presenter's needsInitialLoad; false with no presenter.
        return dataSource != null ? dataSource.needsInitialLoad() : false;
    }
}
