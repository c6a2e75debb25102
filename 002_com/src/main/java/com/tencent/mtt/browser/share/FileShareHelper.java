/*
 * Shares content straight to Android's app chooser. A local file, taken from the source path first
 * and the file path second, is sent as a stream of the MIME type its name gives. Otherwise the
 * description or title is sent as text with the link added. The title becomes the subject whenever
 * it is set.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.lanfile.SpreadManager;

import java.io.File;

/**
 * Direct sharing (ShareManager.shareDirect): the share goes to Android's app chooser. A local
 * file is sent as a stream of its MIME type; anything else as text with the link.
 */
public class FileShareHelper {
    /**
     * Created on the first getInstance call; the synchronized getter keeps it to one instance.
     */
    private static FileShareHelper instance;

    private FileShareHelper() {
    }

    public static synchronized FileShareHelper getInstance() {
        if (instance == null) {
            instance = new FileShareHelper();
        }
        return instance;
    }

    public void shareFile(ShareInfo info) {
        Context context = BrowserEngine.getInstance().getContext();
        if (context == null || info == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        // The source path is preferred, and the file path is used only when the source path is
        // empty.
        String path = !TextUtils.isEmpty(info.getSrcPath()) ? info.getSrcPath() : info.getFilePath();
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        // Only an existing regular file is streamed; a missing path or a folder falls back to
        // text.
        if (file != null && file.isFile()) {
            send.setType(SpreadManager.getMimeType(file.getName()));
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            String text = !TextUtils.isEmpty(info.getDescription()) ? info.getDescription() : info.getTitle();
            String url = info.getUrl();
            if (TextUtils.isEmpty(text)) {
                text = url;
            } else if (!TextUtils.isEmpty(url) && !text.contains(url)) {
                text = text + " " + url;
            }
            send.setType("text/plain");
            // An empty string is sent when there is neither text nor a link.
            send.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        }
        if (!TextUtils.isEmpty(info.getTitle())) {
            send.putExtra(Intent.EXTRA_SUBJECT, info.getTitle());
        }
        // A null chooser title leaves the system's default heading. NEW_TASK lets the chooser
        // start from a non-Activity context.
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
