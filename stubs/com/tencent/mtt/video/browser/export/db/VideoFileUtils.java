// Stand-in for the outside video engine's export API: the engine's cache of show cover pictures, kept
// as files named by the picture URL's hash under the app's cache folder.
package com.tencent.mtt.video.browser.export.db;

import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoFileUtils {
    private static File fileFor(String url) {
        File dir = new File(BrowserEngine.getInstance().getContext().getCacheDir(), "video_pics");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    /** The saved picture, or null; deleteAfter removes the file once read. */
    public static byte[] loadVideoPicFromDisk(String url, boolean deleteAfter) {
        if (url == null) {
            return null;
        }
        File file = fileFor(url);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
        } catch (IOException e) {
            return null;
        }
        if (deleteAfter) {
            file.delete();
        }
        return data;
    }

    public static void saveVideoPicFile(String url, byte[] data) {
        if (url == null || data == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(fileFor(url))) {
            out.write(data);
        } catch (IOException e) {
            // The picture is fetched again next time.
        }
    }
}
