/*
 * Loads a URL into a separately created X5 webview that is configured from the browser's current
 * settings, then saves the loaded page as an .mht archive in the collected-content directory.
 * openHiddenPage installs a client whose onReceivedError marks the view in the shared static
 * failedPages map, and onPageFinished reads and clears that mark to decide between saving and
 * failing. savePageToFile picks a free file name and hands a what=1 message to savePageToDisk, or
 * posts what=2 when there is no webview. The static handler runs on the main looper and turns
 * those messages into a notification or a toast.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.notify.NotifyHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HiddenPageSaver
{
    /**
     * Keyed by the webview that reported an error. onReceivedError puts an entry, and the next
     * onPageFinished for the same view removes it, so an entry lives only between those two
     * callbacks.
     */
    static Map<Object, Boolean> failedPages = new HashMap<Object, Boolean>();

    /**
     * Bound to the main looper, so the notification and the toast are shown on the UI thread
     * whichever thread sends the message.
     */
    static Handler messageHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
                // what=1 carries the saved path in its data bundle; if the "path" value is missing
                // or is not a String, an empty string is shown instead.
                NotifyHelper.showMessage(((msg.getData().get("path") instanceof String) ? ((String) msg.getData().get("path")) : ""));
                break;
            case 2:
                // what=2 is the failure case and shows a string resource as a bottom toast for
                // 3000 ms.
                ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.hr), 3000);
                break;
            default:
                break;
            }
        }
    };

    public static void openHiddenPage(String url)
    {
        // Declared final so the anonymous client below can hand this same instance to
        // savePageToFile when loading finishes.
        final IX5WebView webview = X5WebCoreEngine.getInstance().getWizard().createWebview(BrowserEngine.getInstance().getContext());

        IX5WebSettings settings = webview.getSettings();
        IX5WebSettingsExtension settingsExtension = webview.getSettingsExtension();
        settingsExtension.setDayOrNight(BrowserEngine.getInstance().getSettings().getDayOrNight());
        settingsExtension.setShouldTrackVisitedLinks(!BrowserEngine.getInstance().getSettings().isTrackingVisitedLinksDisabled());
        // Mode 0 is Context.MODE_PRIVATE, and getDir creates each of these directories under the
        // app's data directory if it does not exist yet.
        settings.setAppCachePath(BrowserEngine.getInstance().getContext().getDir("appcache", 0).getPath());
        settings.setDatabasePath(BrowserEngine.getInstance().getContext().getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(BrowserEngine.getInstance().getContext().getDir("geolocation", 0).getPath());
        settings.setLoadsImagesAutomatically(BrowserEngine.getInstance().getTabsController().isImageLoadingEnabled());
        // Password saving is turned off only when the save-password mode equals 3; every other
        // mode enables it.
        settings.setSavePassword(!(BrowserEngine.getInstance().getPreferences().getSavePasswordMode() == 3));
        settingsExtension.setPreFectch(BrowserEngine.getInstance().getPreferences().isPrefetchEnabled());
        settingsExtension.setFitScreen(BrowserEngine.getInstance().getPreferences().isFitScreenEnabled());
        settingsExtension.setWapSitePreferred(BrowserEngine.getInstance().getPreferences().isWapSitePreferred());
        settingsExtension.setEnableUnderLine(BrowserEngine.getInstance().getPreferences().isUnderlineEnabled());

        webview.setWebViewClient(new X5ProxyWebViewClient(X5WebCoreEngine.getInstance().getWizard())
        {

            @Override
            public void onPageFinished(IX5WebViewBase view, int x, int y, String url)
            {
                super.onPageFinished(view, x, y, url);
                boolean isFail = false;
                // isFail stays false unless an error was recorded for this view. The entry is
                // removed here so that a later load in the same view starts with no error mark.
                if (failedPages != null && failedPages.containsKey(view))
                {
                    isFail = failedPages.get(view);
                    failedPages.remove(view);
                }
                if (!isFail)
                {
                    savePageToFile(view.getTitle(), webview);
                } else
                {
                    // Passing a null webview sends savePageToFile to its what=2 failure toast.
                    savePageToFile(null, null);
                }
            }

            @Override
            public void onReceivedError(IX5WebViewBase view, int x, String y, String url)
            {
                super.onReceivedError(view, x, y, url);
                failedPages.put(view, true);
            }
        });
        // Loading starts only after the client is installed, so the client's finish and error
        // callbacks apply to this load.
        webview.loadUrl(url);

    }

    /**
     * Needs a non-null webview to save; a null webview posts the failure message instead. The
     * behavior stat is reported once, before the file name is chosen.
     */
    public static void savePageToFile(String title, IX5WebView webview)
    {
        if (webview != null)
        {
            StatManager3.getInstance().reportBehaviorOnce("N397");

            String dir = BrowserFileHelper.getCollectContentPath();
            // A null title stays null here, and string concatenation then makes the base name
            // "null".
            title = toFileName(title);
            // Example: the title "a/b" becomes "a_b", which gives "a_b.mht" after
            // renameFileIfExist runs and any % characters are removed. While a file with that name
            // exists, the loop tries "a_b(1).mht", then "a_b(2).mht", and so on.
            String fileName = FileUtils.renameFileIfExist(dir, title + ".mht").replaceAll("%", "");
            File file = new File(dir, fileName);
            int i = 1;
            while (file.exists())
            {
                String index = "(" + i + ")";
                fileName = FileUtils.renameFileIfExist(dir, title + index + ".mht").replaceAll("%", "");
                file = new File(dir, fileName);
                i++;
            }

            // The message holds both the bare file name and the full path and is passed to
            // savePageToDisk along with the path; the handler's what=1 case reads only "path".
            Message msg = messageHandler.obtainMessage(1);
            msg.getData().putString("fileName", fileName);

            String path = dir + File.separator + fileName;
            msg.getData().putString("path", path);
            webview.savePageToDisk(path, msg);
        } else
        {
            messageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Replaces both / and \ with _ so that the title cannot add directory levels to the file path.
     */
    private static String toFileName(String title)
    {
        if (title == null)
        {
            return null;
        }
        return title.replace('/', '_').replace('\\', '_');
    }

}
