// Stand-in for the X5 web engine's video sniffer (a part of the core, not in the tree): it reads the page's own HTML
// and answers with the video addresses it holds (<video>/<source> sources and links to video files; qvod:// and
// bdhd:// links for that sniff). The core's per-site sniffing scripts are not rebuilt.
package com.tencent.smtt.util.videosniffer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.export.internal.interfaces.IVideoSniffer;
import com.tencent.smtt.export.internal.interfaces.SniffObserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoSniffer implements IVideoSniffer {
    private static final Pattern HTML5 = Pattern.compile(
            "<(?:video|source)\\b[^>]*?\\ssrc\\s*=\\s*[\"']?([^\"'\\s>]+)"
                    + "|<a\\b[^>]*?\\shref\\s*=\\s*[\"']?([^\"'\\s>]+\\.(?:mp4|m4v|3gp|webm|mkv|mov|flv|avi|wmv|ts|m3u8)(?:[?#][^\"'\\s>]*)?)[\"'\\s>]",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern QVOD_BDHD = Pattern.compile("\\b((?:qvod|bdhd)://[^\"'\\s<>]+)()", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoSniffer(Context context) {
    }

    /** The domains the core has site scripts for; this stand-in reads every page the same way. */
    public void setSniffDomainList(List<String> domains) {
    }

    public void sniffVideo(String url, int handlerId, SniffObserver observer) {
        sniff(url, handlerId, observer, HTML5);
    }

    public void sniffHtml5Video(String url, int handlerId, SniffObserver observer) {
        sniff(url, handlerId, observer, HTML5);
    }

    public void sniffQvodBdhdVideo(String url, int handlerId, SniffObserver observer) {
        sniff(url, handlerId, observer, QVOD_BDHD);
    }

    /** Reads the page off the main thread and answers on it: state 0 with what was found, -1 when the page can't be read. */
    private void sniff(final String url, final int handlerId, final SniffObserver observer, final Pattern pattern) {
        new Thread("VideoSniffer") {
            public void run() {
                final List<String> found = new ArrayList<String>();
                String title = null;
                int state = 0;
                try {
                    String html = read(url);
                    Matcher m = pattern.matcher(html);
                    while (m.find()) {
                        String address = (m.group(1) != null ? m.group(1) : m.group(2)).replace("&amp;", "&");
                        if (!address.matches("(?i)[a-z][a-z0-9+.-]*:.*")) {
                            address = new URL(new URL(url), address).toString();
                        }
                        if (!found.contains(address)) {
                            found.add(address);
                        }
                    }
                    Matcher t = TITLE.matcher(html);
                    title = t.find() ? t.group(1).replace("&amp;", "&").trim() : null;
                } catch (Exception e) {
                    state = -1;
                }
                final String pageTitle = title;
                final int sniffState = state;
                mainHandler.post(new Runnable() {
                    public void run() {
                        observer.onSniffCompleted(found, 0, handlerId, url, pageTitle, sniffState, sniffState < 0 ? url : null);
                    }
                });
            }
        }.start();
    }

    private static String read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
