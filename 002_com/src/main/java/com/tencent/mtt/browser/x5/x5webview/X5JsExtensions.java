/*
 * Exposes browser features to page JavaScript as named API objects, each built on first request
 * from the shared host and reused afterwards. The flat methods forward straight to those objects,
 * so callers can reach common operations without fetching an API object first. Most of them go to
 * the video bridge; the rest go to read mode, novel, and the file and settings APIs inherited from
 * JsExtensions. The debug API is handed out only when a flag file with a specific MD5 digest is
 * present.
 */
package com.tencent.mtt.browser.x5.x5webview;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.browser.jsbridge.JsExtensions;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.jsbridge.X5JsHost;
import com.tencent.mtt.browser.jsbridge.api.LogReporterJsApi;
import com.tencent.mtt.browser.jsbridge.api.NovelJsApi;
import com.tencent.mtt.browser.jsbridge.api.ReadModeJsApi;
import com.tencent.mtt.browser.jsbridge.api.TestJsApi;
import com.tencent.mtt.browser.jsapi.VideoJsBridge;
import com.tencent.mtt.browser.jsapi.WebSettingsJsApi;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;

public class X5JsExtensions extends JsExtensions
{
    private final String tag = "X5JsExtensions";

    /**
     * Each field stays null until its accessor first runs. Because the fields are protected, a
     * subclass can preset one, and the accessor then returns that instance instead of building a
     * new one.
     */
    protected VideoJsBridge videoExtension;
    protected WebSettingsJsApi debugExtension;
    protected ReadModeJsApi readModeExtension;
    protected NovelJsApi novelExtension;
    protected LogReporterJsApi logReporterExtension;
    protected TestJsApi testExtension;

    public X5JsExtensions(JsBridgeHost host)
    {
        super(host);
    }

    public X5JsExtensions(X5JsHost host)
    {
        super(host);
    }

    /**
     * Wraps the webview in an X5JsHost and delegates to the X5JsHost constructor.
     */
    public X5JsExtensions(IX5WebView webview)
    {
        this(new X5JsHost(webview));
    }

    public void autoPlayNextVideo()
    {
        // Passes null as the argument to the bridge's autoPlayNextVideo.
        video().autoPlayNextVideo(null);
    }

    public String canDownload(String url)
    {
        return video().canDownload(url);
    }

    public boolean checkIsFollowsUpdate()
    {
        return video().checkIsFollowsUpdate();
    }

    // returns null or x5mtt.debug
    public WebSettingsJsApi debug()
    {
        // The flag file is "qbdebug" in the browser's root directory. Its whole content is hashed
        // with MD5 and compared with the fixed digest, so only a file with exactly that content
        // unlocks the API.
        File dbgFlagFile = new File(FileUtils.getQQBrowserDir().toString() + File.separator + "qbdebug");
        if (dbgFlagFile != null && dbgFlagFile.exists() && "24c8bd0c96b276dcdc38af58889e2e78".equals(Md5Utils.getMD5(dbgFlagFile)))
        {
            // The file check runs on every call, so deleting or changing the file makes later
            // calls return null even after the object has been built; while the check passes, the
            // cached object is reused.
            if (debugExtension == null)
            {
                debugExtension = new WebSettingsJsApi(host, "x5mtt.debug()");
            }
            return debugExtension;
        }
        return null;
    }

    public void deleteFollowShows(String url)
    {
        video().deleteFollowShows(url);
    }

    public void doFollowShows(String url)
    {
        video().doFollowShows(url);
    }

    public boolean doMultiCache(final String url)
    {
        return video().doMultiCache(url);
    }

    public boolean getAutoPlayNextVideoFlag()
    {
        return video().getAutoPlayNextVideoFlag();
    }

    public String getBase64ImageOffLine(String id)
    {
        // file() and settings() are defined in JsExtensions, not in this class.
        return file().getBase64ImageOffLine(id);
    }

    public String getBrowserSignature(String url)
    {
        return video().getBrowserSignature(url);
    }

    public boolean getFollowShows(String url)
    {
        return video().getFollowShows(url);
    }

    public String getHistory(String Url)
    {
        return video().getHistory(Url);
    }

    public String getLastHistory()
    {
        return video().getLastHistory();
    }

    public String getNewsContentOffLine(String newsContextId)
    {
        return file().getNewsContentOffLine(newsContextId);
    }

    public String getNovelHistory(String url)
    {
        // Novel history goes through the novel API, not through the video bridge's getHistory.
        return novel().getHistory(url);
    }

    public String getSpecificHistory(String extra)
    {
        return video().getSpecificHistory(extra);
    }

    public int getX5ReadModePageFontSize()
    {
        return readMode().getX5ReadModePageFontSize();
    }

    public boolean isX5ProxyEnabled()
    {
        return settings().getIsX5ProxyEnabled();
    }

    public void loadUrlInOriginalWebView(final String url)
    {
        readMode().loadUrlInOriginalWebView(url);
    }

    public void loadUrlWithoutReaderMode(final String url)
    {
        readMode().loadUrlWithoutReaderMode(url);
    }

    public LogReporterJsApi logReporter()
    {
        if (logReporterExtension == null)
        {
            // The second argument is the API object's name string; the other APIs here follow the
            // same "x5mtt.name()" pattern.
            logReporterExtension = new LogReporterJsApi(host, "x5mtt.logReporter()");
        }
        return logReporterExtension;
    }

    public NovelJsApi novel()
    {
        if (novelExtension == null)
        {
            novelExtension = new NovelJsApi(host, "x5mtt.novel()");
        }
        return novelExtension;
    }

    public void playEpisode(String episodeId)
    {
        video().playEpisode(episodeId);
    }

    public void playLastHistory()
    {
        video().playLastHistory();
    }

    public void prepareNextPageReadModeData()
    {
        readMode().prepareNextPageReadModeData();
    }

    public ReadModeJsApi readMode()
    {
        if (readModeExtension == null)
        {
            readModeExtension = new ReadModeJsApi(host, "x5mtt.readMode()");
        }
        return readModeExtension;
    }

    public boolean sniffVideoNotifyBrowser(String url)
    {
        return video().sniffVideoNotifyBrowser(url);
    }

    public void sniffVideoUrl(String url, int length, String extra)
    {
        video().sniffVideoUrl(url, length, extra);
    }

    public TestJsApi test()
    {
        if (testExtension == null)
        {
            // Unlike the other APIs, this one is named plain "test" rather than "x5mtt.test()".
            testExtension = new TestJsApi(host, "test");
        }
        return testExtension;
    }

    public VideoJsBridge video()
    {
        if (videoExtension == null)
        {
            // Created on first use by whichever of the video forwarding methods above runs first,
            // then shared by all of them.
            videoExtension = new VideoJsBridge(host, "x5mtt.video()");
        }
        return videoExtension;
    }

}
