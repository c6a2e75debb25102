/*
 * Keeps novel data on disk under the app's files directory and mirrors it in memory. Book folders
 * are named by safeName(bookId). Each chapter text is cached under the key "bookId/serialId", each
 * chapter list by book id, and the set of known book ids alongside. Reads try memory first, then
 * the file, and cache what they parse. Every write goes through writeFile's temp-file-then-rename
 * step, and memory is updated only after the write succeeds. findEntry, findLastContiguous and
 * collectPayPositions are built on readAllEntries and getContent. The server config is stored
 * JCE-encoded in novel/sysconfig. One CoverImageLoader is created on demand and shared through a
 * static field.
 */
package com.tencent.mtt.external.novel.engine;

import MTT.NovelSysConfig;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.novel.model.BookInfo;
import com.tencent.mtt.external.novel.model.ChapterContent;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.SerialNavigator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * The novels kept on the device: each book's chapter list and the chapters' text, under the app's
 * files in novel/<bookId>/ ("chapters" a JSON list, one "<serialId>" file a chapter), the
 * server's novel config, and the shelf's cover loader. Chapter texts read once stay in memory
 * until their book is removed.
 */
public class NovelCacheManager {
    /** Told after a chapter's text was written. */
    public interface CacheCallback {
        /**
         * Called synchronously on saveContent's thread, after the file is written and the memory
         * cache updated.
         */
        void onCacheWrite(CacheWriteInfo info);
    }

    /** A chapter written: its book, its id, when, its length, and 1 when it came offline. */
    public static class CacheWriteInfo {
        public String resourceId;
        public int serialId;
        /**
         * saveContent fills it with System.currentTimeMillis() at write time.
         */
        public long offset;
        /**
         * The text's length in chars (String.length), not bytes; 0 when the text is null.
         */
        public int length;
        public int offline;
    }

    /** The books' folders. */
    public class Storage {
        /**
         * The id passes through safeName, so "a/b" becomes the single folder "a_b".
         */
        public File bookDir(String bookId) {
            return new File(rootDir(), safeName(bookId));
        }

        public void deleteBook(String bookId) {
            // Deletes the folder and everything inside it, depth first.
            deleteTree(bookDir(bookId));
        }
    }

    static final String ROOT = "novel";
    static final String CHAPTERS = "chapters";
    static final String CONFIG = "sysconfig";

    private static NovelCacheManager instance;
    /**
     * Static and shared by all callers; both accessors reach it under the class lock.
     */
    private static CoverImageLoader coverLoader;

    private final Storage storage = new Storage();
    private final Set<String> books = new HashSet<String>();
    private final Map<String, ChapterContent> contents = new HashMap<String, ChapterContent>();
    private final Map<String, ArrayList<BookInfo>> chapterLists = new HashMap<String, ArrayList<BookInfo>>();

    public static synchronized NovelCacheManager getInstance() {
        if (instance == null) {
            instance = new NovelCacheManager();
        }
        return instance;
    }

    /** The shelf's cover loader, or null before the shelf made one. */
    public static synchronized CoverImageLoader getUuidFilter() {
        return coverLoader;
    }

    public synchronized CoverImageLoader getOrCreateUuidFilter() {
        // Takes the class lock inside the instance lock, the same lock the static getter uses, so
        // only one loader is ever created.
        synchronized (NovelCacheManager.class) {
            if (coverLoader == null) {
                coverLoader = new CoverImageLoader();
            }
            return coverLoader;
        }
    }

    public Storage getStorage() {
        return storage;
    }

    /** Makes sure the book being opened has its folder. */
    public void createHeader(SerialNavigator book) {
        if (book != null && !TextUtils.isEmpty(book.bookId)) {
            // The mkdirs result is not checked; the book id is registered either way.
            storage.bookDir(book.bookId).mkdirs();
            addBook(book);
        }
    }

    public synchronized boolean hasBook(String bookId) {
        // Also true for a book saved in an earlier run, found by its chapters file even when the
        // in-memory set does not hold it.
        return bookId != null && (books.contains(bookId) || new File(storage.bookDir(bookId), CHAPTERS).exists());
    }

    public synchronized void addBook(NovelBook book) {
        if (book != null && !TextUtils.isEmpty(book.bookId)) {
            books.add(book.bookId);
        }
    }

    /** Forgets the book and what of it is held in memory; its files stay. */
    public synchronized void removeBook(String bookId) {
        books.remove(bookId);
        chapterLists.remove(bookId);
        String prefix = bookId + "/";
        // The trailing slash keeps book "12" from matching keys of book "123", e.g. "123/5".
        contents.keySet().removeIf(key -> key.startsWith(prefix));
    }

    /** Forgets the book and deletes its files. */
    public void deleteBookCache(String bookId) {
        // Memory is cleared before the files are deleted.
        removeBook(bookId);
        storage.deleteBook(bookId);
    }

    /** Writes a chapter's text; the callback (may be null) is told what was written. */
    public void saveContent(String bookId, ChapterContent content, boolean offline, CacheCallback callback) {
        // Bad input returns without writing and without calling the callback.
        if (TextUtils.isEmpty(bookId) || content == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", bookId);
            json.put("serialId", content.serialId);
            json.put("title", content.title);
            json.put("serialTitle", content.serialTitle);
            json.put("serialName", content.serialName);
            json.put("serialUrl", content.serialUrl);
            json.put("url", content.url);
            json.put("sourceId", content.sourceId);
            json.put("sourceName", content.sourceName);
            json.put("content", content.content);
            json.put("contentSource", content.contentSource);
            json.put("updateTime", content.updateTime);
        } catch (JSONException e) {
            return;
        }
        File dir = storage.bookDir(bookId);
        // Any failure from here on stops before the memory update and the callback, so the
        // callback means the file was written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // The file name is the serial id in decimal; serialId 17 goes to novel/<book>/17.
        if (!writeFile(new File(dir, String.valueOf(content.serialId)), json.toString().getBytes(StandardCharsets.UTF_8))) {
            return;
        }
        synchronized (this) {
            books.add(bookId);
            // Caches the caller's own object under the same key that getContent builds.
            contents.put(bookId + "/" + content.serialId, content);
        }
        if (callback != null) {
            CacheWriteInfo info = new CacheWriteInfo();
            info.resourceId = bookId;
            info.serialId = content.serialId;
            info.offset = System.currentTimeMillis();
            info.length = content.content != null ? content.content.length() : 0;
            info.offline = offline ? 1 : 0;
            callback.onCacheWrite(info);
        }
    }

    /** A chapter's text from memory or from its file; null when it was never saved. */
    public ChapterContent getContent(String bookId, int serialId) {
        String key = bookId + "/" + serialId;
        synchronized (this) {
            // A memory hit returns the same instance to every caller.
            ChapterContent cached = contents.get(key);
            if (cached != null) {
                return cached;
            }
        }
        // The file is read outside the lock, so two threads may both parse it; the later put wins.
        byte[] data = readFile(new File(storage.bookDir(bookId), String.valueOf(serialId)));
        if (data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            ChapterContent content = new ChapterContent();
            // Missing keys fall back to "" or 0, except bookId and serialId, which fall back to
            // the arguments.
            content.bookId = json.optString("bookId", bookId);
            content.serialId = json.optInt("serialId", serialId);
            content.title = json.optString("title");
            content.serialTitle = json.optString("serialTitle");
            content.serialName = json.optString("serialName");
            content.serialUrl = json.optString("serialUrl");
            content.url = json.optString("url");
            content.sourceId = json.optString("sourceId");
            content.sourceName = json.optString("sourceName");
            content.content = json.optString("content");
            content.contentSource = json.optInt("contentSource");
            content.updateTime = json.optLong("updateTime");
            // cacheKey is filled only on this file-loading path.
            content.cacheKey = key;
            synchronized (this) {
                contents.put(key, content);
            }
            return content;
        } catch (JSONException e) {
            // Malformed JSON gives null and is not cached, so each later call reads the file
            // again.
            return null;
        }
    }

    /**
     * Merges changed chapters into the book's list by serial index (replaceAll drops the old list
     * first) and writes it. Indexes still wanted by an offline download stay in pending.
     */
    public synchronized void writeChapters(String bookId, int cpId, String bookTitle, ArrayList<BookInfo> changed,
            boolean replaceAll, int offlineTask, Stack<Integer> pending) {
        // The TreeMap orders by serial index and keeps one chapter per index. Changed chapters
        // override stored ones with the same index.
        Map<Integer, BookInfo> byIndex = new java.util.TreeMap<Integer, BookInfo>();
        if (!replaceAll) {
            // Called while this lock is held; the monitor is reentrant, so readAllEntries does not
            // block here.
            for (BookInfo chapter : readAllEntries(bookId)) {
                byIndex.put(chapter.serialIndex, chapter);
            }
        }
        for (BookInfo chapter : changed) {
            // Modifies the caller's chapter objects: it sets bookId, and sets title when bookTitle
            // is non-empty.
            chapter.bookId = bookId;
            if (!TextUtils.isEmpty(bookTitle)) {
                chapter.title = bookTitle;
            }
            byIndex.put(chapter.serialIndex, chapter);
        }
        // Example: stored indexes 1, 2, 3 merged with changed 2 and 5 give 1, the new 2, 3, 5, in
        // that order.
        ArrayList<BookInfo> list = new ArrayList<BookInfo>(byIndex.values());
        JSONArray array = new JSONArray();
        try {
            for (BookInfo chapter : list) {
                JSONObject json = new JSONObject();
                json.put("serialId", chapter.serialId);
                json.put("serialIndex", chapter.serialIndex);
                json.put("serialName", chapter.serialName);
                json.put("serialKey", chapter.serialKey);
                json.put("chapterId", chapter.chapterId);
                json.put("cpId", chapter.cpId);
                json.put("title", chapter.title);
                json.put("score", (double) chapter.score);
                json.put("updateFlag", chapter.updateFlag);
                json.put("sourceId", chapter.sourceId);
                json.put("sourceName", chapter.sourceName);
                json.put("sourceUrl", chapter.sourceUrl);
                json.put("extInfo", chapter.extInfo);
                array.put(json);
            }
        } catch (JSONException e) {
            // A JSON error writes nothing and also leaves pending untouched.
            return;
        }
        File dir = storage.bookDir(bookId);
        if ((dir.isDirectory() || dir.mkdirs())
                && writeFile(new File(dir, CHAPTERS), array.toString().getBytes(StandardCharsets.UTF_8))) {
            // The memory list is replaced only when the file was written; otherwise the previous
            // cached list stays.
            chapterLists.put(bookId, list);
            books.add(bookId);
        }
        if (pending != null && offlineTask > 0) {
            for (BookInfo chapter : changed) {
                // Integer.valueOf forces Stack.remove(Object), which removes the first equal
                // element, rather than remove(int), which would remove by position. This pruning
                // runs even if the write failed.
                pending.remove(Integer.valueOf(chapter.serialIndex));
            }
        }
    }

    /** The book's chapter list in index order; empty when none was written. */
    public synchronized ArrayList<BookInfo> readAllEntries(String bookId) {
        ArrayList<BookInfo> cached = chapterLists.get(bookId);
        if (cached != null) {
            // Returns a copy of the list, so callers cannot reorder the cache, though the BookInfo
            // objects are shared.
            return new ArrayList<BookInfo>(cached);
        }
        ArrayList<BookInfo> list = new ArrayList<BookInfo>();
        byte[] data = readFile(new File(storage.bookDir(bookId), CHAPTERS));
        if (data != null) {
            try {
                JSONArray array = new JSONArray(new String(data, StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    BookInfo chapter = new BookInfo();
                    chapter.bookId = bookId;
                    chapter.serialId = json.optInt("serialId");
                    chapter.serialIndex = json.optInt("serialIndex");
                    chapter.serialName = json.optString("serialName");
                    chapter.serialKey = json.optString("serialKey");
                    chapter.chapterId = json.optInt("chapterId");
                    chapter.cpId = json.optInt("cpId");
                    chapter.title = json.optString("title");
                    chapter.score = (float) json.optDouble("score", 0);
                    chapter.updateFlag = json.optInt("updateFlag");
                    chapter.sourceId = json.optString("sourceId");
                    chapter.sourceName = json.optString("sourceName");
                    chapter.sourceUrl = json.optString("sourceUrl");
                    chapter.extInfo = json.optString("extInfo");
                    list.add(chapter);
                }
            } catch (JSONException e) {
                // A malformed file gives an empty list, and that empty list is cached below.
                list.clear();
            }
        }
        // Even an empty result is cached, so a missing file is looked for only once until
        // writeChapters or removeBook.
        chapterLists.put(bookId, list);
        return new ArrayList<BookInfo>(list);
    }

    /** The chapter at serialIndex, or null. */
    public BookInfo findEntry(String bookId, int serialIndex) {
        // Linear scan; the first chapter with the index wins.
        for (BookInfo chapter : readAllEntries(bookId)) {
            if (chapter.serialIndex == serialIndex) {
                return chapter;
            }
        }
        return null;
    }

    /** The name of the chapter with this serial id; "" when it is not in the list. */
    public String getSerialName(String bookId, int serialId, long updateTime, int cpId) {
        // Matches on serialId alone.
        for (BookInfo chapter : readAllEntries(bookId)) {
            if (chapter.serialId == serialId) {
                return chapter.serialName;
            }
        }
        return "";
    }

    /**
     * How many chapters from the first on are saved without a gap, at most totalSerialId (or the
     * list's length when that is 0). serialCount is where the count may start from: chapters up
     * to it are known to be saved.
     */
    public int findLastContiguous(String bookId, int cpId, int serialCount, int totalSerialId, List<BookInfo> chapters) {
        // The limit is totalSerialId when positive, else the number of chapters.
        int limit = totalSerialId > 0 ? totalSerialId : (chapters != null ? chapters.size() : 0);
        if (chapters == null || chapters.isEmpty()) {
            // With no chapter list, serialCount is only clamped to the range 0 to limit.
            return Math.min(Math.max(serialCount, 0), limit);
        }
        // Counting starts at serialCount without checking earlier chapters. Example: serialCount
        // 3, totalSerialId 0, ten chapters, with texts saved for positions 0 to 6: positions 3 to
        // 6 are checked, 7 is missing, and the result is 7.
        int count = Math.min(Math.max(serialCount, 0), Math.min(limit, chapters.size()));
        while (count < Math.min(limit, chapters.size())) {
            BookInfo chapter = chapters.get(count);
            // getContent may read files; the first null entry or unsaved text ends the count.
            if (chapter == null || getContent(bookId, chapter.serialId) == null) {
                break;
            }
            count++;
        }
        return count;
    }

    /**
     * Gathers, in reading order, the chapters of book still to be fetched that may be read: free
     * ones, ones already paid for (in paid, by chapter id) and, with a monthly record, every one.
     * Saved chapters are left out while a download is in progress. Then posts handled to handler
     * with obj {any found, book, positions} and arg1 the last chapter's index.
     */
    public void collectPayPositions(boolean inProgress, NovelBook book, Stack<Integer> positions, boolean hasPayRecord,
            Map<Integer, Integer> paid, Handler handler, Message handled, int mode) {
        ArrayList<BookInfo> chapters = readAllEntries(book.bookId);
        // Walking from the last chapter to the first means the first chapter is pushed last, so
        // popping the stack yields reading order.
        for (int i = chapters.size() - 1; i >= 0; i--) {
            BookInfo chapter = chapters.get(i);
            // A score of 0 or less counts as free.
            boolean readable = chapter.score <= 0 || hasPayRecord
                    || (paid != null && paid.containsKey(chapter.chapterId));
            if (!readable) {
                continue;
            }
            // Saved chapters are skipped when a download is in progress or mode is 0; in other
            // modes they are collected again.
            if ((inProgress || mode == 0) && getContent(book.bookId, chapter.serialId) != null) {
                continue;
            }
            // The caller's stack is not cleared first, so indexes are added after whatever it
            // already holds.
            positions.push(chapter.serialIndex);
        }
        if (handler != null && handled != null) {
            handled.obj = new Object[] { !positions.isEmpty(), book, positions };
            // The serial index of the last chapter in the list, or 0 for an empty list.
            handled.arg1 = chapters.isEmpty() ? 0 : chapters.get(chapters.size() - 1).serialIndex;
            handler.sendMessage(handled);
        }
    }

    public void saveSysConfig(NovelSysConfig config) {
        if (config == null) {
            return;
        }
        // Null configs are ignored, and a failed write is not reported.
        JceOutputStream out = new JceOutputStream();
        // loadSysConfig decodes with the same UTF-8 setting.
        out.setServerEncoding("UTF-8");
        config.writeTo(out);
        File root = rootDir();
        if (root.isDirectory() || root.mkdirs()) {
            writeFile(new File(root, CONFIG), out.toByteArray());
        }
    }

    /** The config last saved, or null. */
    public NovelSysConfig loadSysConfig() {
        byte[] data = readFile(new File(rootDir(), CONFIG));
        if (data == null) {
            return null;
        }
        try {
            JceInputStream in = new JceInputStream(data);
            in.setServerEncoding("UTF-8");
            NovelSysConfig config = new NovelSysConfig();
            config.readFrom(in);
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    static String safeName(String bookId) {
        // Each char outside letters, digits, '.', '_' and '-' becomes '_', e.g. "ab/12" becomes
        // "ab_12". A null id maps to "_".
        return bookId == null ? "_" : bookId.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static File rootDir() {
        Context context = BrowserEngine.getInstance().getContext();
        return new File(context.getFilesDir(), ROOT);
    }

    static boolean writeFile(File file, byte[] data) {
        // The data goes to a sibling ".tmp" file first and is then renamed over the target, so a
        // failed write leaves any earlier file in place.
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        // The rename's result is returned; callers treat false as "not written".
        return tmp.renameTo(file);
    }

    static byte[] readFile(File file) {
        // A missing path or a directory gives null.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads until read returns 0 or -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    static void deleteTree(File file) {
        // Children go first, since File.delete removes only empty directories. For a plain file,
        // listFiles is null and the file alone is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
