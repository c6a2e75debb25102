/*
 * Keeps one process-wide catalog of jar plug-ins in memory, backed by the "jar_plugins" shared
 * preferences and a private folder of the same name. init must run first: it sets the context that
 * the preference and folder helpers need, then load rebuilds the catalog and the hidden set.
 * addPlugin and installPlugin change catalog entries and write them back through save. startPlugin
 * loads a jar's entry class through DexPluginLoader and records the instance in running. Event
 * methods and shutdown work on a copy of running, so each plug-in is called outside the lock.
 */
package com.tencent.mtt.browser.plugin.jar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.browser.plugin.engine.PluginDownloadTask;
import com.tencent.mtt.browser.plugin.engine.PluginEngine;
import com.tencent.mtt.browser.plugin.engine.PluginListener;
import com.tencent.mtt.plugin.IPluginAddon;
import com.tencent.mtt.plugin.IPluginBase;

/**
 * The jar plug-ins: which are known (with the versions offered), which are installed (jars kept in
 * the app's "jar_plugins" folder), which the user hid, and which are running. A plug-in jar names
 * the class that runs it in its manifest ("Plugin-Class") and may give its version
 * ("Plugin-Version"). Running add-ons hear the browser's events (screen, skin, windows).
 */
public class JarPluginLoader implements ShutdownHandler
{
    public static final String ATTR_CLASS = "Plugin-Class";
    public static final String ATTR_VERSION = "Plugin-Version";
    /**
     * The states rise in this order, and getPluginState reports the highest one that holds for a
     * package.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_KNOWN = 1;
    public static final int STATE_INSTALLED = 2;
    public static final int STATE_RUNNING = 3;
    /**
     * Names both the preferences file and the private folder that holds the jars, which pluginDir
     * gets from getDir.
     */
    static final String PREFS = "jar_plugins";

    /** Downloads a plug-in from the address it is offered at. */
    public interface DownloadHelper
    {
        boolean download(String packageName, PluginListener listener, boolean silent);
    }

    public interface UpdateListener
    {
        void onUpdate();
    }

    public interface Launcher
    {
        void launch();
    }

    public interface ToolboxProvider
    {
        void openToolbox();
    }

    private static JarPluginLoader instance;

    /**
     * Stays null until init; prefs(), pluginDir(), load and save all dereference it, so they
     * depend on init having run.
     */
    private Context context;
    private boolean ready = false;
    /**
     * Set by installPlugin and startPlugin outside the lock and read by isBusy on other threads,
     * hence volatile.
     */
    private volatile boolean busy = false;
    /**
     * Keyed by package name. Its order is the order in which load met the entries in getAll, or in
     * which addPlugin and installPlugin added them; getPluginList follows that order.
     */
    private final LinkedHashMap<String, PluginInfo> plugins = new LinkedHashMap<String, PluginInfo>();
    /**
     * Package names the user hid, stored as a string set under the key "hidden". It may name
     * packages the catalog doesn't hold.
     */
    private final Set<String> hidden = new HashSet<String>();
    /**
     * Live instances keyed by package name, guarded by this. An entry is added only after the
     * plug-in's onCreate has returned.
     */
    private final LinkedHashMap<String, IPluginBase> running = new LinkedHashMap<String, IPluginBase>();
    private final JarPluginSession session = new JarPluginSession(this);

    public static synchronized JarPluginLoader getInstance()
    {
        if (instance == null)
            instance = new JarPluginLoader();
        return instance;
    }

    public void init()
    {
        init(BrowserEngine.getInstance().getContext());
    }

    public synchronized void init(Context context)
    {
        // Falls back to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        load();
        // Set only after load returns, so isReady and isLoaded() turn true once the catalog has
        // been read.
        ready = true;
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Unlike isLoaded(String), which reports running plug-ins, this reports only that init has
     * finished.
     */
    public boolean isLoaded()
    {
        return ready;
    }

    public synchronized boolean isLoaded(String packageName)
    {
        return running.containsKey(packageName);
    }

    public boolean isBusy()
    {
        return busy;
    }

    private SharedPreferences prefs()
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private File pluginDir()
    {
        return context.getDir(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads the known plug-ins back: each is stored as "version|update version|url|entry class". */
    private synchronized void load()
    {
        // Clearing first lets a refresh drop entries that are gone from preferences. Running
        // instances are not touched here.
        plugins.clear();
        hidden.clear();
        SharedPreferences p = prefs();
        // Copies the stored set into the field rather than keeping the set that preferences
        // returned.
        hidden.addAll(p.getStringSet("hidden", new HashSet<String>()));
        for (Map.Entry<String, ?> e : p.getAll().entrySet())
        {
            // Skips "hidden" and any other key not prefixed "plugin."; the hidden set is not a
            // String, so it would fail the instanceof check anyway.
            if (!e.getKey().startsWith("plugin.") || !(e.getValue() instanceof String))
                continue;
            // A limit of -1 keeps trailing empty fields. For example "2|4||" gives four fields:
            // versionCode 2, updateVersionCode 4, and url and entryClass null.
            String[] f = ((String) e.getValue()).split("\\|", -1);
            // Seven is the length of "plugin.", so what remains is the package name.
            PluginInfo info = new PluginInfo(e.getKey().substring(7));
            info.versionCode = f.length > 0 ? parseInt(f[0]) : 0;
            info.updateVersionCode = f.length > 1 ? parseInt(f[1]) : 0;
            info.url = f.length > 2 && f[2].length() > 0 ? f[2] : null;
            info.entryClass = f.length > 3 && f[3].length() > 0 ? f[3] : null;
            File jar = jarFile(info.packageName);
            // The install path comes from the jar file actually present in the folder, not from
            // stored data. A deleted jar leaves the plug-in known but not installed.
            info.installPath = jar.exists() ? jar.getAbsolutePath() : null;
            plugins.put(info.packageName, info);
        }
    }

    /**
     * Any non-numeric text maps to 0, including the "null" that installPlugin passes for a missing
     * version attribute.
     */
    private static int parseInt(String s)
    {
        try
        {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    private void save(PluginInfo info)
    {
        // Writes the four-field format load reads back, with an empty field for a null url or
        // entry class; apply writes to disk in the background.
        prefs().edit().putString("plugin." + info.packageName, info.versionCode + "|" + info.updateVersionCode + "|"
                + (info.url == null ? "" : info.url) + "|" + (info.entryClass == null ? "" : info.entryClass)).apply();
    }

    private File jarFile(String packageName)
    {
        return new File(pluginDir(), packageName + ".jar");
    }

    /** Makes packageName known, offered at url in version updateVersion. */
    public synchronized PluginInfo addPlugin(String packageName, String url, int updateVersion)
    {
        // An existing entry keeps its installed version, install path and entry class; only the
        // offered url and update version change.
        PluginInfo info = plugins.get(packageName);
        if (info == null)
        {
            info = new PluginInfo(packageName);
            plugins.put(packageName, info);
        }
        info.url = url;
        info.updateVersionCode = updateVersion;
        save(info);
        return info;
    }

    public synchronized PluginInfo getPluginInfo(String packageName)
    {
        return packageName == null ? null : plugins.get(packageName);
    }

    public PluginInfo findPlugin(String packageName)
    {
        return getPluginInfo(packageName);
    }

    public synchronized List<PluginInfo> getPluginList()
    {
        // A copy, so callers can iterate it without holding the lock while the catalog changes.
        return new ArrayList<PluginInfo>(plugins.values());
    }

    public boolean isPluginExist(String packageName)
    {
        return getPluginInfo(packageName) != null;
    }

    public boolean isInstalled(String packageName)
    {
        PluginInfo info = getPluginInfo(packageName);
        // Checks that the jar is still a file on disk, not only that a path was recorded.
        return info != null && info.installPath != null && new File(info.installPath).isFile();
    }

    public boolean isPluginInstalled(String packageName)
    {
        return isInstalled(packageName);
    }

    public boolean hasPlugin(String packageName)
    {
        return isInstalled(packageName);
    }

    public int getPluginState(String packageName)
    {
        // Running wins even if the jar has since been deleted.
        if (isLoaded(packageName))
            return STATE_RUNNING;
        if (isInstalled(packageName))
            return STATE_INSTALLED;
        return isPluginExist(packageName) ? STATE_KNOWN : STATE_UNKNOWN;
    }

    public boolean hasUpdate(String packageName)
    {
        PluginInfo info = getPluginInfo(packageName);
        // For example, versionCode 3 with updateVersionCode 5 gives true; equal values give false.
        return info != null && info.updateVersionCode > info.versionCode;
    }

    public int getUpdateVersion(String packageName)
    {
        PluginInfo info = getPluginInfo(packageName);
        return info == null ? 0 : info.updateVersionCode;
    }

    public synchronized boolean isPluginVisible(String packageName)
    {
        return !hidden.contains(packageName);
    }

    public synchronized void disablePlugin(String packageName)
    {
        hidden.add(packageName);
        // Stores a copy of the whole set, so later changes to hidden don't reach the set handed to
        // the editor.
        prefs().edit().putStringSet("hidden", new HashSet<String>(hidden)).apply();
    }

    public synchronized void enablePlugin(String packageName)
    {
        hidden.remove(packageName);
        prefs().edit().putStringSet("hidden", new HashSet<String>(hidden)).apply();
    }

    /** Settings reset: the plug-ins the user hid show again. */
    public synchronized void showAllPlugins()
    {
        hidden.clear();
        prefs().edit().putStringSet("hidden", new HashSet<String>(hidden)).apply();
    }

    /**
     * Installs the plug-in jar at path as packageName: copies it into the plug-in folder and reads
     * its entry class and version from the jar's manifest. False when the file isn't a jar that
     * names its entry class.
     */
    public boolean installPlugin(String path, String packageName)
    {
        // Empty input returns before busy is set.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(packageName))
            return false;
        busy = true;
        try
        {
            String entry;
            int version;
            // A file that isn't a readable jar throws IOException here, and installPlugin returns
            // false.
            JarFile jar = new JarFile(path);
            try
            {
                Manifest m = jar.getManifest();
                Attributes a = m == null ? null : m.getMainAttributes();
                entry = a == null ? null : a.getValue(ATTR_CLASS);
                // String.valueOf turns a missing attribute into "null", which parseInt maps to
                // version 0.
                version = a == null ? 0 : parseInt(String.valueOf(a.getValue(ATTR_VERSION)));
            }
            finally
            {
                // The jar is closed before anything is copied or returned.
                jar.close();
            }
            // The finally block below still clears busy on this early return.
            if (TextUtils.isEmpty(entry))
                return false;
            File target = jarFile(packageName);
            // Copies outside the lock; an existing jar of the same name is overwritten before the
            // entry is updated under the lock.
            copy(new File(path), target);
            synchronized (this)
            {
                PluginInfo info = plugins.get(packageName);
                if (info == null)
                {
                    info = new PluginInfo(packageName);
                    plugins.put(packageName, info);
                }
                info.entryClass = entry;
                info.versionCode = version;
                info.installPath = target.getAbsolutePath();
                // A fresh install resets the user's earlier cancel.
                info.userCancelled = false;
                save(info);
            }
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            busy = false;
        }
    }

    private static void copy(File from, File to) throws IOException
    {
        // Copying a file onto itself would truncate it when the output stream opens, before any
        // byte is read, so the copy is skipped.
        if (from.getCanonicalPath().equals(to.getCanonicalPath()))
            return;
        InputStream in = new FileInputStream(from);
        try
        {
            OutputStream out = new FileOutputStream(to);
            try
            {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of file, which ends the loop.
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }

    public boolean startPlugin(String packageName, Bundle bundle)
    {
        return startPlugin(packageName, bundle, true);
    }

    /**
     * Runs an installed plug-in: loads its entry class from its jar, binds it to the current
     * activity and the plug-in engine, and creates it with bundle. A running plug-in gets bundle
     * again. False when it isn't installed or can't be loaded.
     */
    public boolean startPlugin(String packageName, Bundle bundle, boolean show)
    {
        IPluginBase plugin;
        synchronized (this)
        {
            // Only the lookup holds the lock; a running plug-in's onCreate is called outside it.
            plugin = running.get(packageName);
        }
        if (plugin != null)
        {
            // A running plug-in is not reloaded; it just gets onCreate again with the new bundle.
            plugin.onCreate(bundle);
            return true;
        }
        PluginInfo info = getPluginInfo(packageName);
        if (info == null || !isInstalled(packageName) || TextUtils.isEmpty(info.entryClass))
            return false;
        busy = true;
        try
        {
            File jar = new File(info.installPath);
            Object o = DexPluginLoader.newInstance(jar.getParent(), jar.getName(), info.entryClass, true);
            // A null result or any object that isn't an IPluginBase makes the start fail, and
            // nothing is recorded.
            if (!(o instanceof IPluginBase))
                return false;
            plugin = (IPluginBase) o;
            // Binds to whatever activity is current at start time, and hands over the class loader
            // that loaded the entry class.
            plugin.init(info.installPath, FunctionWindowManager.getInstance().getCurrentActivity(),
                    o.getClass().getClassLoader(), null, PluginEngine.getInstance());
            plugin.onCreate(bundle);
            synchronized (this)
            {
                // Recorded only after init and onCreate return. If either throws, the exception
                // passes up, busy is cleared by the finally block, and the plug-in is not listed
                // as running.
                running.put(packageName, plugin);
            }
            return true;
        }
        finally
        {
            busy = false;
        }
    }

    public boolean runPlugin(String packageName, Bundle params)
    {
        return startPlugin(packageName, params, false);
    }

    /** Stops and forgets a running plug-in. */
    public void closePlugin(IPluginBase plugin, boolean keep)
    {
        if (plugin == null)
            return;
        synchronized (this)
        {
            // Removing through the values view drops the first mapping to this instance. The
            // plug-in leaves running before its callbacks, so event methods no longer reach it.
            running.values().remove(plugin);
        }
        plugin.onStop();
        // onStop always runs; onDestroy runs only when keep is false.
        if (!keep)
            plugin.onDestroy();
    }

    private synchronized List<IPluginBase> runningPlugins()
    {
        // A snapshot, so the event methods call into plug-ins without the lock, and a plug-in may
        // call back into the loader during its callback.
        return new ArrayList<IPluginBase>(running.values());
    }

    public void onScreenOff()
    {
        for (IPluginBase p : runningPlugins())
            p.onScreenOff();
    }

    public void onScreenOn()
    {
        for (IPluginBase p : runningPlugins())
            p.onScreenOn();
    }

    public void onConfigurationChanged(Configuration config)
    {
        for (IPluginBase p : runningPlugins())
            p.onConfigurationChanged(config);
    }

    public void onSkinChanged(int fromSkin, boolean nightMode)
    {
        // Only add-ons get skin and browser-window events; other running plug-ins are passed over.
        for (IPluginBase p : runningPlugins())
            if (p instanceof IPluginAddon)
                ((IPluginAddon) p).onSkinChanged(fromSkin, nightMode);
    }

    public void onWindowClosed(int windowId)
    {
        for (IPluginBase p : runningPlugins())
            if (p instanceof IPluginAddon)
                ((IPluginAddon) p).onBrowserWindowClosed(windowId);
    }

    public void onActiveTabChanged(int windowId)
    {
        for (IPluginBase p : runningPlugins())
            if (p instanceof IPluginAddon)
                ((IPluginAddon) p).onBrowserWindowChanged(windowId);
    }

    /** Reads the known plug-ins again. */
    public void refresh()
    {
        // Does nothing before init, since load needs the context.
        if (context != null)
            load();
    }

    public JarPluginSession getSession()
    {
        return session;
    }

    /** The plug-in's summary as shown: escaped line breaks become real ones. */
    public static String formatSummary(String summary)
    {
        // The pattern matches a backslash followed by n. For example "a\\nb " (backslash, n, then
        // a trailing space) becomes "a", a line break and "b", with the trailing space trimmed.
        return summary == null ? "" : summary.replace("\\n", "\n").trim();
    }

    public DownloadTask2 getTaskByUrl(String url)
    {
        return url == null ? null : BrowserEngine.getInstance().getDownloadManager().getTaskByUrl(url);
    }

    public DownloadHelper getDownloadHelper()
    {
        return new DownloadHelper()
        {
            public boolean download(String packageName, PluginListener listener, boolean silent)
            {
                // Returns false for an unknown plug-in or one offered without a url. Otherwise it
                // returns true once the download task has been started, not finished.
                PluginInfo info = getPluginInfo(packageName);
                if (info == null || TextUtils.isEmpty(info.url))
                    return false;
                new PluginDownloadTask(info.url, packageName).startDownload(silent);
                return true;
            }
        };
    }

    public UpdateListener getUpdateListener()
    {
        return new UpdateListener()
        {
            public void onUpdate()
            {
                // Re-reads the catalog from preferences.
                refresh();
            }
        };
    }

    /**
     * Both getPlugin and getPluginProvider open this same function window.
     */
    private void openPluginManager()
    {
        Bundle b = new Bundle();
        b.putInt("ViewID", 4);
        FunctionWindowManager.getInstance().openFunctionWindow(104, b);
    }

    /** What the menu's plug-in entry opens: the plug-in manager. */
    public Launcher getPlugin()
    {
        return new Launcher()
        {
            public void launch()
            {
                openPluginManager();
            }
        };
    }

    public ToolboxProvider getPluginProvider()
    {
        return new ToolboxProvider()
        {
            public void openToolbox()
            {
                openPluginManager();
            }
        };
    }

    @Override
    public void shutdown()
    {
        // Each plug-in is closed with keep false, so it gets onStop and then onDestroy, and
        // running ends up empty.
        for (IPluginBase p : runningPlugins())
            closePlugin(p, false);
    }
}
