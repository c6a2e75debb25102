/*
 * Maps file-name extensions to a category, an icon and a download sub-folder name. The nested
 * FileType constants register themselves in a shared extension map as the class initializes.
 * getTypeByExt looks an extension up in that map and falls back on an unknown type. Each FileType
 * carries its category byte and its FileIcon's code through FileInfo, and getDirName turns a
 * category byte into a folder name. The category codes double as indexes into the folder-name
 * table, so the two must stay in step.
 */
package com.tencent.mtt.base.utils;

import com.tencent.mtt.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * File types by extension. Each type has a category (code 1 installer, 2 image, 3 video, 4 audio,
 * 5 document, 6 archive, 0 other: the file portal's categories, in the order of its icons), an icon,
 * and a folder under the download folder.
 */
public class FileTypeHelper {
    /**
     * The category values run from 0 to 6 with no gaps, whatever order they are declared in;
     * getDirName and DIR_NAMES depend on that.
     */
    public static final byte CATEGORY_OTHER = 0;
    public static final byte CATEGORY_IMAGE = 2;
    public static final byte CATEGORY_DOCUMENT = 5;
    public static final byte CATEGORY_VIDEO = 3;
    public static final byte CATEGORY_AUDIO = 4;
    public static final byte CATEGORY_APK = 1;
    public static final byte CATEGORY_ARCHIVE = 6;
    /**
     * Indexed by category code. Slot 0 is null because other files get no folder, and slots 1 to 6
     * follow CATEGORY_APK through CATEGORY_ARCHIVE in value order, so a new category needs a name
     * at its index.
     */
    private static final String[] DIR_NAMES = {null, "\u5b89\u88c5\u5305", "\u56fe\u7247", "\u89c6\u9891", "\u97f3\u4e50", "\u6587\u6863", "\u538b\u7f29\u5305"};

    /** An icon: its code and drawable. */
    public static class FileIcon {
        public static final FileIcon FILE_ICON_OTHER = new FileIcon(0, R.drawable.filesystem_icon_default);
        public static final FileIcon FILE_ICON_PICTURE = new FileIcon(1, R.drawable.filesystem_grid_icon_photo);
        public static final FileIcon FILE_ICON_TEXT = new FileIcon(2, R.drawable.filesystem_grid_icon_text);
        public static final FileIcon FILE_ICON_VIDEO = new FileIcon(3, R.drawable.filesystem_grid_icon_movie);
        public static final FileIcon FILE_ICON_AUDIO = new FileIcon(4, R.drawable.filesystem_grid_icon_music);
        public static final FileIcon FILE_ICON_APK = new FileIcon(5, R.drawable.filesystem_grid_icon_apk);
        public static final FileIcon FILE_ICON_ZIP = new FileIcon(6, R.drawable.filesystem_grid_icon_zip);
        /**
         * PDF, PPT, Excel and EPUB reuse the text drawable but keep their own codes 7 to 10, so
         * code comparisons still tell them apart.
         */
        public static final FileIcon FILE_ICON_PDF = new FileIcon(7, R.drawable.filesystem_grid_icon_text);
        public static final FileIcon FILE_ICON_PPT = new FileIcon(8, R.drawable.filesystem_grid_icon_text);
        public static final FileIcon FILE_ICON_EXCEL = new FileIcon(9, R.drawable.filesystem_grid_icon_text);
        public static final FileIcon FILE_ICON_EPUB = new FileIcon(10, R.drawable.filesystem_grid_icon_text);
        public static final FileIcon FILE_ICON_GIF = new FileIcon(11, R.drawable.file_icon_gif);

        public final byte code;
        public final int resId;

        FileIcon(int code, int resId) {
            this.code = (byte) code;
            this.resId = resId;
        }
    }

    /** Another name for FileIcon. */
    public static class IconType extends FileIcon {
        /**
         * The private constructor keeps IconType from being created outside FileTypeHelper;
         * callers reach the inherited static constants through this name.
         */
        private IconType() {
            super(0, 0);
        }
    }

    /** What a file's type says: category (also as code and fileType), icon and list index. */
    public static class FileInfo {
        /**
         * code, category and fileType always hold the same category value; iconType is the icon's
         * code, and index is the position the type was registered at.
         */
        public final byte code;
        public final byte category;
        public final byte fileType;
        public final byte iconType;
        public final int index;

        FileInfo(int category, FileIcon icon, int index) {
            this.code = (byte) category;
            this.category = (byte) category;
            this.fileType = (byte) category;
            this.iconType = icon.code;
            this.index = index;
        }
    }

    /** A file type, one per extension. */
    public static class FileType extends FileInfo {
        /**
         * This map must stay above the constants. Static fields initialize in text order and the
         * constructors below write to this map, so moving it after them would leave it null and
         * fail class initialization with a NullPointerException.
         */
        private static final HashMap<String, FileType> BY_EXT = new HashMap<String, FileType>();
        /**
         * The unknown type has no extension, so it is kept out of the map and is only returned as
         * getTypeByExt's fallback.
         */
        public static final FileType FILE_EXT_UNKNOWN = new FileType(null, CATEGORY_OTHER, FileIcon.FILE_ICON_OTHER);
        public static final FileType FILE_EXT_JPG = new FileType("jpg", CATEGORY_IMAGE, FileIcon.FILE_ICON_PICTURE);
        public static final FileType FILE_EXT_JPEG = new FileType("jpeg", CATEGORY_IMAGE, FileIcon.FILE_ICON_PICTURE);
        public static final FileType FILE_EXT_PNG = new FileType("png", CATEGORY_IMAGE, FileIcon.FILE_ICON_PICTURE);
        public static final FileType FILE_EXT_GIF = new FileType("gif", CATEGORY_IMAGE, FileIcon.FILE_ICON_GIF);
        public static final FileType FILE_EXT_BMP = new FileType("bmp", CATEGORY_IMAGE, FileIcon.FILE_ICON_PICTURE);
        public static final FileType FILE_EXT_WEBP = new FileType("webp", CATEGORY_IMAGE, FileIcon.FILE_ICON_PICTURE);
        public static final FileType FILE_EXT_TXT = new FileType("txt", CATEGORY_DOCUMENT, FileIcon.FILE_ICON_TEXT);
        public static final FileType FILE_EXT_DOC = new FileType("doc", CATEGORY_DOCUMENT, FileIcon.FILE_ICON_TEXT);
        public static final FileType FILE_EXT_DOCX = new FileType("docx", CATEGORY_DOCUMENT, FileIcon.FILE_ICON_TEXT);
        public static final FileType FILE_EXT_XLS = new FileType("xls", CATEGORY_DOCUMENT, FileIcon.FILE_ICON_EXCEL);
        public static final FileType FILE_EXT_XLSX = new FileType("xlsx", CATEGORY_DOCUMENT, FileIcon.FILE_ICON_EXCEL);
        public static final FileType FILE_EXT_PPT = new FileType("ppt", CATEGORY_DOCUMENT, FileIcon.FILE_ICON_PPT);
        public static final FileType FILE_EXT_PPTX = new FileType("pptx", CATEGORY_DOCUMENT, FileIcon.FILE_ICON_PPT);
        public static final FileType FILE_EXT_PDF = new FileType("pdf", CATEGORY_DOCUMENT, FileIcon.FILE_ICON_PDF);
        public static final FileType FILE_EXT_EPUB = new FileType("epub", CATEGORY_DOCUMENT, FileIcon.FILE_ICON_EPUB);
        public static final FileType FILE_EXT_MP4 = new FileType("mp4", CATEGORY_VIDEO, FileIcon.FILE_ICON_VIDEO);
        public static final FileType FILE_EXT_3GP = new FileType("3gp", CATEGORY_VIDEO, FileIcon.FILE_ICON_VIDEO);
        public static final FileType FILE_EXT_AVI = new FileType("avi", CATEGORY_VIDEO, FileIcon.FILE_ICON_VIDEO);
        public static final FileType FILE_EXT_MKV = new FileType("mkv", CATEGORY_VIDEO, FileIcon.FILE_ICON_VIDEO);
        public static final FileType FILE_EXT_RMVB = new FileType("rmvb", CATEGORY_VIDEO, FileIcon.FILE_ICON_VIDEO);
        public static final FileType FILE_EXT_FLV = new FileType("flv", CATEGORY_VIDEO, FileIcon.FILE_ICON_VIDEO);
        public static final FileType FILE_EXT_WMV = new FileType("wmv", CATEGORY_VIDEO, FileIcon.FILE_ICON_VIDEO);
        public static final FileType FILE_EXT_MOV = new FileType("mov", CATEGORY_VIDEO, FileIcon.FILE_ICON_VIDEO);
        public static final FileType FILE_EXT_M3U8 = new FileType("m3u8", CATEGORY_VIDEO, FileIcon.FILE_ICON_VIDEO);
        public static final FileType FILE_EXT_MP3 = new FileType("mp3", CATEGORY_AUDIO, FileIcon.FILE_ICON_AUDIO);
        public static final FileType FILE_EXT_WAV = new FileType("wav", CATEGORY_AUDIO, FileIcon.FILE_ICON_AUDIO);
        public static final FileType FILE_EXT_AAC = new FileType("aac", CATEGORY_AUDIO, FileIcon.FILE_ICON_AUDIO);
        public static final FileType FILE_EXT_AMR = new FileType("amr", CATEGORY_AUDIO, FileIcon.FILE_ICON_AUDIO);
        public static final FileType FILE_EXT_OGG = new FileType("ogg", CATEGORY_AUDIO, FileIcon.FILE_ICON_AUDIO);
        public static final FileType FILE_EXT_FLAC = new FileType("flac", CATEGORY_AUDIO, FileIcon.FILE_ICON_AUDIO);
        public static final FileType FILE_EXT_M4A = new FileType("m4a", CATEGORY_AUDIO, FileIcon.FILE_ICON_AUDIO);
        public static final FileType FILE_EXT_APK = new FileType("apk", CATEGORY_APK, FileIcon.FILE_ICON_APK);
        public static final FileType FILE_EXT_ZIP = new FileType("zip", CATEGORY_ARCHIVE, FileIcon.FILE_ICON_ZIP);
        public static final FileType FILE_EXT_RAR = new FileType("rar", CATEGORY_ARCHIVE, FileIcon.FILE_ICON_ZIP);
        public static final FileType FILE_EXT_7Z = new FileType("7z", CATEGORY_ARCHIVE, FileIcon.FILE_ICON_ZIP);

        public final String ext;

        FileType(String ext, int category, FileIcon icon) {
            // The index is the map size before this type is added, so the unknown type and JPG
            // both get 0, JPEG gets 1 and PNG 2. A repeated extension would replace the earlier
            // map entry without raising the size, so the next type would share its index.
            super(category, icon, BY_EXT.size());
            this.ext = ext;
            if (ext != null) {
                BY_EXT.put(ext, this);
            }
        }
    }

    /** Other names for FileType, whose constants they share. */
    public static class FileExt extends FileType {
        /**
         * With a null extension this constructor registers nothing, and being private it can only
         * run inside FileTypeHelper; the FileType constants can be named through this class.
         */
        private FileExt() {
            super(null, CATEGORY_OTHER, FileIcon.FILE_ICON_OTHER);
        }
    }

    public static class FileExtType extends FileType {
        private FileExtType() {
            super(null, CATEGORY_OTHER, FileIcon.FILE_ICON_OTHER);
        }
    }

    /** The type of an extension (any case); FILE_EXT_UNKNOWN when it isn't known. */
    public static FileType getTypeByExt(String ext) {
        // Lower-casing with Locale.US keeps lookups stable on every device locale: under a Turkish
        // locale, "GIF" would otherwise lower to a dotless i and miss "gif". The extension is
        // matched as given, so a leading dot, as in ".jpg", yields the unknown type.
        FileType t = ext == null ? null : FileType.BY_EXT.get(ext.toLowerCase(Locale.US));
        return t == null ? FileType.FILE_EXT_UNKNOWN : t;
    }

    public static FileType getTypeInfo(String ext) {
        return getTypeByExt(ext);
    }

    /** The download sub-folder of a category; null for other files. */
    public static String getDirName(byte category) {
        // The range check turns 0, negative bytes and values past the table (7 or more) into null;
        // for example, 3 gives DIR_NAMES[3], the video category's name.
        return category > 0 && category < DIR_NAMES.length ? DIR_NAMES[category] : null;
    }
}
