/*
 * Shows a cloud picture tile with its mask on, sized from the w= and h= values in the file's
 * thumbUrl: setFileInfo parses them before binding, so getThumbSize reports them to the parent
 * view.
 */
package com.tencent.mtt.browser.file.weiyun;

import MTT.FileInfo;

import android.content.Context;

import com.tencent.mtt.browser.file.FileListUtils;
import com.tencent.mtt.browser.file.FilePicItemView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThumbnailView extends FilePicItemView
{

	private FileInfo fileInfo = null;
	int imageWidth = 0;
	int imageHeight = 0;

	public ThumbnailView(Context c) {
		super(c);
		setMaskVisible(true);
	}

	@Override
	protected ImageSizeInfo getThumbSize() {
		return new ImageSizeInfo(imageWidth, imageHeight);
	}

	public void setFileInfo(FileInfo info){
		fileInfo = info;
		try
		{
			// "w=120&h=90" in the url gives 120 by 90; with no match or a parse error the previous
			// size stays.
			Pattern pattern = Pattern.compile("w=(\\d+)&h=(\\d+)");
			Matcher matcher = pattern.matcher(fileInfo.thumbUrl);
			if(matcher.find() && matcher.groupCount()>=2)
			{
				imageWidth = Integer.parseInt(matcher.group(1));
				imageHeight = Integer.parseInt(matcher.group(2));
			}
		}catch (Exception e){}
		super.bindFile(FileListUtils.toFSFileInfo(fileInfo));
	}

}
