/*
 * Checks extension lookup in FileTypeHelper, the other classes that expose its constants, and the
 * download folder names of categories.
 */
package com.tencent.mtt.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FileTypeHelperTest {
    @Test
    public void extensionsMapToTheirCategoryAndIcon() {
        // Uppercase "GIF" still finds FILE_EXT_GIF, so lookup ignores case; unknown and null
        // extensions both give FILE_EXT_UNKNOWN.
        FileTypeHelper.FileType gif = FileTypeHelper.getTypeByExt("GIF");
        assertSame(FileTypeHelper.FileType.FILE_EXT_GIF, gif);
        assertEquals(FileTypeHelper.CATEGORY_IMAGE, gif.category);
        assertEquals(FileTypeHelper.FileIcon.FILE_ICON_GIF.code, gif.iconType);
        assertEquals(FileTypeHelper.CATEGORY_VIDEO, FileTypeHelper.getTypeInfo("m3u8").fileType);
        assertSame(FileTypeHelper.FileType.FILE_EXT_UNKNOWN, FileTypeHelper.getTypeByExt("xyz"));
        assertSame(FileTypeHelper.FileType.FILE_EXT_UNKNOWN, FileTypeHelper.getTypeByExt(null));
    }

    @Test
    public void otherNamesShareTheConstants() {
        // assertSame shows these names refer to the very same constant objects.
        assertSame(FileTypeHelper.FileType.FILE_EXT_GIF, FileConsts.FileExt.FILE_EXT_GIF);
        assertSame(FileTypeHelper.FileType.FILE_EXT_M3U8, FileTypeUtils.FileExt.FILE_EXT_M3U8);
        assertSame(FileTypeHelper.FileIcon.FILE_ICON_PPT, FileTypes.FileIcon.FILE_ICON_PPT);
        // Only the resource id is compared here, not the constant itself.
        assertEquals(FileTypeHelper.FileIcon.FILE_ICON_OTHER.resId, FileIcons.IconType.FILE_ICON_OTHER.resId);
    }

    @Test
    public void categoriesHaveDownloadFolders() {
        assertEquals("\u56fe\u7247", FileTypeHelper.getDirName(FileTypeHelper.CATEGORY_IMAGE));
        // Category 0 has no folder name, and neither has 9 in StorageDirs.
        assertNull(FileTypeHelper.getDirName((byte) 0));
        assertNull(StorageDirs.getDirName((byte) 9));
    }
}
