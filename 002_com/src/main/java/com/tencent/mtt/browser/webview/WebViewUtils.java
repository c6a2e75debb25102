package com.tencent.mtt.browser.webview;

import android.util.Base64;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.image.cache.ImageCache;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.File;
import java.io.IOException;

/**
 * Images of a system-WebView page as local files: a data: image is decoded, a file: image is read where it is, and any
 * other address is taken from the browser's image cache. Saved images go to the browser folder's "images".
 */
public class WebViewUtils {

    /** The image's bytes, or null when it is neither inline, local nor cached. */
    public static byte[] decodeImageBytes(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("data:")) {
            int comma = url.indexOf(',');
            if (comma < 0) {
                return null;
            }
            String meta = url.substring(0, comma);
            String body = url.substring(comma + 1);
            try {
                return meta.endsWith(";base64") ? Base64.decode(body, Base64.DEFAULT) : body.getBytes("UTF-8");
            } catch (IllegalArgumentException | IOException e) {
                return null;
            }
        }
        if (url.startsWith("file://")) {
            return FileUtils.read(new File(url.substring("file://".length())));
        }
        return new ImageCache(BrowserEngine.getInstance().getContext(), "qimage").getBytes(url);
    }

    /** Where resolveLocalFile keeps the image of an address: a local file stays where it is. */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("file://")) {
            return url.substring("file://".length());
        }
        File dir = new File(FileUtils.getQQBrowserDir(), "images");
        return new File(dir, Md5Utils.getMD5(url) + ".jpg").getAbsolutePath();
    }

    /** The image as a file on the device (written there when needed), or null when its bytes cannot be had. */
    public static File resolveLocalFile(String url) {
        String path = getFileName(url);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (url.startsWith("file://")) {
            return file.isFile() ? file : null;
        }
        byte[] data = decodeImageBytes(url);
        if (data == null) {
            return null;
        }
        return FileUtils.save(file, data) ? file : null;
    }
}
