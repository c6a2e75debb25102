/*
 * Holds one process-wide session that carries viewer payloads between the static openers and the
 * viewer window. The static show methods store bitmaps, lists, share info or callbacks here before
 * opening the window, and the window reads them back while parsing its arguments. The session also
 * keeps the SelectionListener that receives image-list updates.
 */
package com.tencent.mtt.external.reader.imageviewer;

import MTT.FileInfo;

import android.graphics.Bitmap;

import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.x5.readmode.ReadModeHost;
import com.tencent.mtt.external.archiver.IMttArchiver;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class ImageViewerSession
{
    private SelectionListener listener = null;
    public Bitmap bitmap = null;
    public File file = null;
    public ShareInfo shareInfo = null;
    public LinkedList<String> imageList = null;
    public ReadModeHost selectionCallback = null;
    public ArrayList<FileInfo> fileInfos = null;
    public ArrayList<IMttArchiver> archives = null;

    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static ImageViewerSession instance = null;

    public static ImageViewerSession getInstance()
    {
        if(instance == null) {
            instance = new ImageViewerSession();
        }
        return instance;
    }

    public void setListener(SelectionListener select)
    {
        this.getInstance().listener= select;
    }

    /**
     * list must be non-null. Lists with at least one entry reach the listener; empty lists and the
     * no-listener case are dropped.
     */
    public void dispatchImageList(LinkedList<String> list)
    {
        if(list.size() >= 1 && getInstance().listener != null) {
            getInstance().listener.onImagesChanged(list);
        }
    }

    /**
     * Resets every payload field but keeps selectionCallback and the listener. clearSelection
     * clears the callback.
     */
    public void clearState()
    {
        this.instance.bitmap = null;
        this.instance.file = null;
        this.instance.shareInfo =null;
        this.instance.imageList = null;
        this.instance.fileInfos = null;
        this.instance.archives = null;
    }

    public void clearSelection()
    {
        this.instance.selectionCallback = null;
    }
}
