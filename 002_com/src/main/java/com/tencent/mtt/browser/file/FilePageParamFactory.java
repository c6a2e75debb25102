/*
 * Builds FilePageParam objects for file-manager pages (recent, history, home, category, folder,
 * archive entry, Weiyun entry, SD-card selection and empty) by setting page type, sub type, title,
 * path and display flags. createPathPageParams turns a target path into one or two pages.
 * buildPageStack completes a page list by prepending ancestor pages chosen from the first entry's
 * category, then marks every page except the last two as outside the page stack.
 * createPathPageParam falls back to the recent page for an empty path, and the ancestor walk uses
 * it for each parent directory.
 */
package com.tencent.mtt.browser.file;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.file.weiyun.WeiyunFilePage;

import java.io.File;
import java.util.ArrayList;

public class FilePageParamFactory {
	
	/* 创建文件管理首页参数 */
	public static FilePageParam createHomePageParam() {
		// The home page has pageType 4, no path, and every action button hidden.
		FilePageParam param = new FilePageParam((byte) 5);
		param.pageType = 4;
		param.subType = 0;
		param.title = ResourceHelper.getStringById(R.string.wz);
		param.path = null;
		param.mShowTitleTab = false;
		param.mShowCleanPage = false;
		param.mShowDeleteButton = false;
		param.mShowSdButton = false;
		param.mSupportAlbumMode = true;
		param.mSearchable = true;
		param.mIsInPageStack = true;
		return param;
	}

	/* 创建以文件类别为参数的分类界面参数 */
	public static FilePageParam createCategoryPageParam(byte fileType) {
		// fileType is stored as subType and also picks the title.
		FilePageParam param = new FilePageParam((byte) 0);
		param.pageType = 2;
		param.subType = fileType;
		param.title = FileListUtils.getTypeName(fileType);
		param.mShowTitleTab = true;
		param.mShowCleanPage = true;
		param.mShowDeleteButton = true;
		param.mShowSdButton = false;
		param.mSupportAlbumMode = true;
		param.mSearchable = true;
		param.mIsInPageStack = true;
		
		return param;
	}
	
	public static FilePageParam createWeiyunPageParam(WeiyunFilePage.FileEntry param)
	{
		// An entry of type 1 becomes pageType 1, and any other type becomes pageType 2. The
		// entry's typeId travels in the extras under "type_id", while path and subType are left
		// unset here.
		FilePageParam pageParam = new FilePageParam((byte) 2);
		
		if(param.type==1)
			pageParam.pageType = 1;
		else
			pageParam.pageType = 2;
				
		pageParam.title = param.displayName;
		pageParam.mShowTitleTab = false;
		pageParam.mShowCleanPage = false;
		pageParam.mShowDeleteButton = false;
		pageParam.mShowSdButton = false;
		pageParam.mIsInPageStack = true;
		pageParam.mSearchable = false;
		
		pageParam.extras = new Bundle();
		pageParam.extras.putString("type_id", param.typeId);
		return pageParam;
	}
	
	/* 创建以文件夹路径为参数的界面参数 */
	public static FilePageParam createFolderPageParam(String title, String path) {
		// subType 2 keeps such pages out of the parent-directory walk in addAncestorPages, which
		// requires a subType other than 2.
		FilePageParam param = new FilePageParam((byte) 1);
		param.pageType = 1;
		param.subType = 2;
		param.title = title;
		param.path = path;
		param.mShowTitleTab = true;
		param.mShowCleanPage = true;
		param.mShowDeleteButton = true;
		param.mShowSdButton = true;
		param.mSupportAlbumMode = true;
		param.mSearchable = true;
		param.mIsInPageStack = true;
		return param;
	}
	
	/* 创建以文件夹路径为参数的界面参数 */
	public static FilePageParam createFolderPageParamWithLock(String title, String path, boolean isInPage) {
		// pageType 4 with subType 0 is the combination that addAncestorPages expands into parent
		// pages. isInPage decides stack membership.
		FilePageParam param = new FilePageParam((byte) 1);
		param.pageType = 4;
		param.subType = 0;
		param.title = title;
		param.path = path;
		param.mShowTitleTab = true;
		param.mShowCleanPage = true;
		param.mShowDeleteButton = false;
		param.mShowSdButton = true;
		param.mSupportAlbumMode = true;
		param.mSearchable = true;
		param.mIsInPageStack = isInPage;
		return param;
	}
	
	public static FilePageParam createPathPageParam(String path, boolean isInPage) {
		String title = ResourceHelper.getStringById(R.string.wz);
		// A null or empty path gives the recent page, always in the stack, whatever isInPage says.
		// Any other path gives a locked folder page titled with the generic string.
		return TextUtils.isEmpty(path) ? createRecentPageParam(true) : FilePageParamFactory.createFolderPageParamWithLock(title, path, isInPage);
	}
	
	public static FilePageParam createRecentPageParam(boolean isInPage) {
		FilePageParam param = new FilePageParam((byte) 0);
		param.pageType = 0;
		param.subType = 0;
		param.title = ResourceHelper.getStringById(R.string.wr);
		param.mShowTitleTab = false;
		param.mShowCleanPage = false;
		param.mShowSdButton = true;
		param.mSupportAlbumMode = true;
		param.mSearchable = true;
		param.mIsInPageStack = isInPage;
		return param;
	}
	
	/* 创建以文件夹路径为参数的界面参数列表 */
	public static ArrayList<FilePageParam> createPathPageParams(String path) {
		ArrayList<FilePageParam> params = new ArrayList<FilePageParam>();
		// A document file yields two pages: the type-2 category page, with delete hidden and kept
		// out of the stack, then the folder that contains the file.
		if (BrowserFileHelper.isDocumentFile(path)) {
			FilePageParam param = FilePageParamFactory.createCategoryPageParam((byte) 2);
			param.mShowDeleteButton = false;
			param.mIsInPageStack = false;
			params.add(param);
			File file = new File(path);
			file = file.getParentFile();
			params.add(FilePageParamFactory.createFolderPageParam(file.getName(), file.getAbsolutePath()));
		} else {
			params.add(FilePageParamFactory.createPathPageParam(path,true));
		}
		
		return params;
	}

	/* 通过传入的参数组建合理的参数堆栈 */
	public static ArrayList<FilePageParam> buildPageStack(ArrayList<FilePageParam> params, boolean autoGeneratePages) {
		
		// 无页显示的情况，显示文件管理最近使用的界面
		if (params == null) {
			// With no input, only the recent page is returned, marked as in the stack.
			params = new ArrayList<FilePageParam>();
			params.add(FilePageParamFactory.createRecentPageParam(true));
		} else {
			// Ancestors are added before the trimming loop so that it counts them.
			if (autoGeneratePages) {
				// 在相应情况增加后续自动导航页，如文件首页、文件最近页等。
				FilePageParamFactory.addAncestorPages(params);
			}
			// 最后两个参数之前的页面不在页面栈内
			for (int i=0; i<params.size()-2; ++i) {
				// Only the last two entries keep their flag. With four pages, indices 0 and 1 are
				// cleared while 2 and 3 are untouched; lists of two or fewer are left as they are.
				params.get(i).mIsInPageStack = false;
			}
		}
		
		return params;
	}
	
	/**
	 * Inserts pages in place before the first entry, chosen by that entry's category. A first page
	 * with pageType 0 gets no ancestors, except in category 2, which always gets the recent page.
	 */
	private static void addAncestorPages(ArrayList<FilePageParam> params) {
		if (params == null) return;
		
		if (params.isEmpty()) {
			// 参数为空的情况，显示文件管理最近使用的界面
			params.add(FilePageParamFactory.createRecentPageParam(true));
		} else {
			FilePageParam param = params.get(0);
			switch (param.category) {
				case 0: {
					if (param.pageType != 0) {
						// The prepended recent page is built outside the stack.
						params.add(0, FilePageParamFactory.createRecentPageParam(false));
					}
					break;
				}
				case 2: {
					// The resulting order is recent, then history (only when pageType is not 0),
					// then the original pages.
					params.add(0, FilePageParamFactory.createRecentPageParam(false));
					if (param.pageType != 0) {
						params.add(1, FilePageParamFactory.createHistoryPageParam(false));
					}
					break;
				}
				case 1:
				case 4: {
					if (param.pageType != 0) {
						// The home page is added only when an SD card is mounted. position tracks
						// where the next page goes, so folder pages land after home.
						boolean sdMounted = FileUtils2.isSdcardMounted();
						int position = 0;
						if (sdMounted) {
							params.add(position, FilePageParamFactory.createHomePageParam());
							position++;
						}
						String root = FileUtils2.getStorageRoot(param.path);
						// The walk is skipped when the root is unknown or the path is the root
						// itself, compared case-insensitively.
						if (root != null && !root.equalsIgnoreCase(param.path)) {
							// 根目录本身不参与生成导航页
							if (param.pageType == 4 && !TextUtils.isEmpty(param.path) && param.subType != 2) {
								File file = new File(param.path);
								file = file.getParentFile();
								while (file != null) {
									String path = file.getAbsolutePath();
									// Inserting each higher parent at the same position puts the
									// root first. For /sdcard/a/b with root /sdcard and a mounted
									// card, the list becomes home, /sdcard, /sdcard/a, then the
									// original page.
									params.add(position, FilePageParamFactory.createPathPageParam(path, false));
									// The walk stops after adding the root. If no parent matches,
									// it goes on until getParentFile returns null at the
									// filesystem root.
									if (root.equalsIgnoreCase(path)) break;
									file = file.getParentFile();
								}
							}
						} 
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * 创建选择sdcard界面参数
	 * */
	public static FilePageParam createSelectSdcardPageParam() {
		// The isSelectSdcard extra is what distinguishes this page from the otherwise similar home
		// page.
		FilePageParam param = new FilePageParam((byte) 7);
		param.pageType = 4;
		param.subType = 0;
		param.title = ResourceHelper.getStringById(R.string.x0);
		param.path = null;
		param.mShowTitleTab = false;
		param.mShowCleanPage = false;
		param.mShowDeleteButton = false;
		param.mShowSdButton = false;
		param.mSupportAlbumMode = true;
		param.mSearchable = true;
		param.mIsInPageStack = true;
		
		param.extras = new Bundle();
		param.extras.putBoolean("isSelectSdcard", true);
		return param;
	}
	
	/**
	 * 创建以压缩文件的文件入口为参数的界面参数，这里使用压缩路径做为路径的判断，使用压缩的入口名称做展示
	 * @param path 压缩文件路径
	 * @param name 压缩文件入口路径
	 * @return 界面参数
	 */
	public static FilePageParam createArchiveEntryPageParam(String path, String name)
	{
		// The archive path is the text before the first colon, provided the colon is not at index
		// 0. For example, "/sdcard/x.zip:doc/a" gives "/sdcard/x.zip", while the full string is
		// kept as param.path.
		int pos = path.indexOf(":");
		String archivePath = (pos > 0) ? path.substring(0, pos) : path;
		String entryTitle = null;
		// The title is name when non-empty; otherwise it is the archive file's name, "x.zip" in
		// that example.
		String title = (!TextUtils.isEmpty(name)) ? name : ((TextUtils.isEmpty(entryTitle)) ? new File(archivePath).getName() : entryTitle);
		FilePageParam param = new FilePageParam((byte) 4);
		param.pageType = 2;
		param.subType = 0;
		param.title = title;
		param.path = path;
		param.mShowTitleTab = false;
		param.mShowCleanPage = false;
		param.mShowDeleteButton = false;
		param.mShowSdButton = false;
		param.mSupportAlbumMode = true;
		param.mSearchable = false;
		param.mIsInPageStack = true;
		param.extras = new Bundle();
		// name is stored as given, even when null or empty.
		param.extras.putString("entry_name", name);
		return param;
	}
	
	public static FilePageParam createHistoryPageParam(boolean isInPage) {
		// The history page has pageType 0 and is never searchable; isInPage chooses stack
		// membership.
		FilePageParam param = new FilePageParam((byte) 2);
		param.pageType = 0;
		param.title = ResourceHelper.getStringById(R.string.x1);
		param.mShowTitleTab = false;
		param.mShowCleanPage = false;
		param.mShowDeleteButton = false;
		param.mShowSdButton = false;
		param.mSearchable = false;
		param.mIsInPageStack = isInPage;
		return param;
	}
	
	public static FilePageParam createDocPageParam()
	{
		// The doc and picture pages share the same constructor argument and differ by pageType and
		// subType: 1/2 here and 2/7 in createPicPageParam.
		FilePageParam param = new FilePageParam((byte) 3);
		param.pageType = 1;
		param.subType = 2;
		param.title = ResourceHelper.getStringById(R.string.xd);
		param.mShowTitleTab = true;
		param.mShowCleanPage = true;
		param.mShowDeleteButton = true;
		param.mShowSdButton = false;
		param.mSupportAlbumMode = true;
		param.mSearchable = true;
		param.mIsInPageStack = true;
		return param;
	}
	
	public static FilePageParam createPicPageParam()
	{
		FilePageParam param = new FilePageParam((byte) 3);
		param.pageType = 2;
		param.subType = 7;
		param.title = ResourceHelper.getStringById(R.string.xe);
		param.mShowTitleTab = true;
		param.mShowCleanPage = true;
		param.mShowDeleteButton = true;
		param.mShowSdButton = false;
		param.mSupportAlbumMode = true;
		param.mSearchable = true;
		param.mIsInPageStack = true;
		return param;
	}	
	
	public static FilePageParam createEmptyPageParam() {
		// The empty page is always outside the stack and has every feature flag off.
		FilePageParam param = new FilePageParam((byte) 2);
		param.pageType = 3;
		param.subType = 0;
		param.title = ResourceHelper.getStringById(R.string.x1);
		param.mShowTitleTab = false;
		param.mShowCleanPage = false;
		param.mShowDeleteButton = false;
		param.mShowSdButton = false;
		param.mSupportAlbumMode = false;
		param.mSearchable = false;
		param.mIsInPageStack = false;
		return param;
	}
	
}
