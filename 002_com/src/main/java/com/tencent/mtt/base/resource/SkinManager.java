/*
 * Keeps one skin active for the browser UI. It reads the skin's INI config from a cache directory,
 * or parses it from bundled assets or from files on storage, then hands that config, the skin's
 * root and storage type, and any wallpaper bitmaps to a SkinResourceManager that resource lookups
 * go through. A switch starts in switchSkinWithWallpaper, which writes the name to settings;
 * applyWallpaper then runs reloadSkin, clears the resource caches, caches the wallpaper and a
 * blurred copy, and tells tabs, windows and plugins to redraw. Downloads go through downloadSkin,
 * which posts installSkin to the main looper; installSkin moves the files into the skins
 * directory, records a SkinDatabase row and notifies the ValueSink listeners. Dynamic skins pick
 * one of several sub-directories by weekday, by user choice or by daily rotation, and store the
 * next switch time that checkDynamicSkinTime compares against.
 */
package com.tencent.mtt.base.resource;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.IniFileParser.IniDocument;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileCopyUtils;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.multiwindow.libblur;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.ResourceFacade;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SkinManager
{
  /**
   * Static, so every instance shares it. switchSkinWithWallpaper sets it early for
   * applySkinSettings, and reloadSkin resets it and sets it again from the resolved skin name.
   */
  public static boolean nightModeEnabled = false;
  /**
   * Rebuilt as a new list by refreshSkinItems from three database queries, sorted by skinIndex.
   * Several callers clear it first, so a reference held from an earlier call may be stale.
   */
  public List<SkinItem> skinItems = new ArrayList();

  /**
   * Config of the active skin. It can be defaultConfig, a fresh night config, a cached copy, a
   * parsed INI, or null when nothing could be read.
   */
  private IniDocument currentConfig;
  private String skinDir;
  private String dynamicIndex;
  /**
   * How skinDir is resolved. 1 lists files through the AssetManager; 2, 4 and 5 are prefixed with
   * the skins directory; 3 is prefixed with external storage.
   */
  private int storageType;
  public String skinName;
  public String selectedName;
  /**
   * Held by downloadSkin while it loads the package info and decides whether the skin is already
   * installed.
   */
  private final Object listLock = new Object();
  /**
   * Serialises writes into the skin config cache directory.
   */
  private final Object fileLock = new Object();
  public boolean hasWallpaper = false;
  public boolean wallpaperLight = true;
  /**
   * Wallpaper configs keyed by wall_paper_type. Once a type has an entry, even a null one,
   * loadWallpaper skips it; the whole map is handed to skinResources.
   */
  private HashMap<String, IniDocument> configCache;
  public boolean isDynamic = false;
  /**
   * Stays -1 until a dynamic skin's "dynamic_count" value parses; computeDynamicIndex takes the
   * remainder modulo this count.
   */
  public int dynamicCount = -1;
  /**
   * The parsed dynamic_period: 0-23 rotate daily at that hour, 24 is user-chosen, 25 follows the
   * weekday.
   */
  public int dynamicType = -1;
  public String wallpaperType = "";
  private SkinDatabase skinDao;
  private boolean disabled = false;
  /**
   * The last fileName passed to downloadSkin. It is set before the space and package checks, so an
   * immediate retry of the same file is refused even after a failure.
   */
  private String lastInstallUrl = "";
  private Bitmap blurredWallpaper = null;
  private Bitmap wallpaperBitmap = null;
  /**
   * Listeners that receive install, removal and delete events. addListener skips a listener that
   * is already in the list.
   */
  ArrayList<ValueSink> listeners;
  private SkinResourceManager skinResources;
  /**
   * Built by createDefaultConfig(true) in initSkins. It is used whenever the skin is "lsjd" or
   * skins are disabled.
   */
  private IniDocument defaultConfig;
  private IniDocument nightConfig;
  /** Night mode as views read it: images dimmed, icons tinted with the theme's item colours. Set by reloadSkin. */
  public boolean dimmed, tintImages, useTintedIcons, useCheckedImageColors, useIconColorFilter, themeIconEnabled, fastPageEnabled;
  /** The skin's wallpaper: the toolbar takes its bottom slice (REGION_BOTTOM), the home page masks it. Set by reloadSkin. */
  public boolean readMode, wallpaperMaskEnabled;

  /**
   * Order matters. initEngine creates skinResources, which clearOldCacheOnce and initSkins both
   * use. defaultConfig and nightConfig are still null when clearOldCacheOnce runs, and initSkins
   * hands them to skinResources again afterwards.
   */
  public SkinManager()
  {
    ResourceNameTableA.preload();
    ResourceNameTableB.preload();
    this.configCache = new HashMap();
    initEngine();
    clearOldCacheOnce();
    initSkins();
    this.listeners = new ArrayList();
  }

  /**
   * Returns the sub-directory index as text and stores the next switch time. A non-numeric period
   * throws NumberFormatException to the caller. dynamicCount must be positive here, because every
   * branch takes a remainder modulo it. Any period outside 0-25 returns "" and stores nothing.
   */
  private String computeDynamicIndex(String period, boolean advance) {
    int type = Integer.valueOf(period).intValue();
    this.dynamicType = type;
    String index = "";
    PublicSettings settings;
    Calendar calendar;
    int value;
    switch (type)
    {
    case 25:
      calendar = Calendar.getInstance();
      calendar.setTimeInMillis(System.currentTimeMillis());
      // Field 7 is DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, so value is 0-6. On a Wednesday
      // with dynamicCount 5 the index is 3; with dynamicCount 2 it is 1. The next switch is the
      // coming midnight.
      value = calendar.get(7) - 1;
      index = String.valueOf(value % this.dynamicCount);
      BrowserEngine.getInstance().getSettings().setSkinDynamicTime(nextDayAtHour(0));
      break;
    // Type 24 uses the index the user picked through applyDynamicSkin. A stored value outside
    // 0..dynamicCount-1 falls back to 0.
    case 24:
      settings = BrowserEngine.getInstance().getSettings();
      value = settings.getSkinBackgroundIndex();
      if ((value < 0) || (value >= this.dynamicCount))
        value = 0;
      index = String.valueOf(value % this.dynamicCount);
      // nextDayAtHour(24) sets the hour to 24, which a lenient Calendar rolls over to the next
      // midnight. Adding a day then puts the switch time two midnights ahead.
      BrowserEngine.getInstance().getSettings().setSkinDynamicTime(nextDayAtHour(type));
      break;
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 23:
      // Periods 0-23 rotate through the images, and the period is also the hour of the next
      // switch. With a stored index of 2, dynamicCount 3 and advance set, the index wraps to 0 and
      // the next switch is tomorrow at that hour.
      settings = BrowserEngine.getInstance().getSettings();
      value = settings.getSkinDynamicIndex();
      if (advance)
        value++;
      value %= this.dynamicCount;
      index = String.valueOf(value);
      settings.setSkinDynamicIndex(value);
      settings.setSkinDynamicTime(nextDayAtHour(type));
    }

    return index;
  }

  /**
   * installSkin passes -1 as the index for a reinstall. For a reinstall the stale cached config is
   * deleted before listeners get addEntry; a new install sends putEntry instead.
   */
  private void notifyListeners(int index, String name, boolean installed)
  {
    if (installed)
      deleteSkinFile(name);
    if (this.listeners != null)
    {
      Iterator iterator = this.listeners.iterator();

      while (iterator.hasNext()) {
        ValueSink listener = (ValueSink)iterator.next();
        if (installed)
          listener.addEntry(index, name);
        else
          listener.putEntry(index, name);
      }
    }
  }

  /**
   * Writes only when the cache file is absent, so the first write wins. Callers that need a fresh
   * copy delete the file first, as installSkin does. A null config still creates the file, and
   * leaves it empty.
   */
  private void saveConfig(IniDocument config, String fileName)
  {
    synchronized (this.fileLock) {
      File cacheDir = BrowserFileHelper.getSkinConfigCacheDir();
      File configFile = new File(cacheDir, fileName);
      if ((configFile == null) || (configFile.exists())) {
        return;
      }

      BufferedWriter writer = null;
      try {
        writer = new BufferedWriter(new FileWriter(configFile, false));
        if ((writer != null) && (config != null))
          config.writeTo(writer);
      }
      catch (Exception e) {
        // a partly written cache file must not be read back later
        if (configFile != null)
          configFile.delete();
      }
      finally
      {
        if (writer != null)
          try {
            writer.close();
          }
          catch (IOException closeError)
          {
          }
      }
    }
  }

  /**
   * Records each image file as a "drawable" entry mapping its base name to its extension. For
   * example, "theme_x.9.png" becomes the key "theme_x" with the value ".9.png". Files with any
   * other extension are skipped.
   */
  private void registerDrawables(IniDocument config, String[] fileNames)
  {
    if ((fileNames == null) || (fileNames.length <= 0)) {
      return;
    }

    if (config.getSection("drawable") == null) {
      config.addSection("drawable");
    }

    for (int i = 0; i < fileNames.length; i++) {
      String str = fileNames[i];
      // ".9.png" must be tested before ".png"; otherwise the key would come out as "theme_x.9".
      if (str.endsWith(".9.png"))
        config.setValue("drawable", str.substring(0, str.length() - 6), ".9.png");
      else if (str.endsWith(".webp"))
        config.setValue("drawable", str.substring(0, str.length() - 5), ".webp");
      else if (str.endsWith(".png"))
        config.setValue("drawable", str.substring(0, str.length() - 4), ".png");
      else if (str.endsWith(".jpg"))
        config.setValue("drawable", str.substring(0, str.length() - 4), ".jpg");
    }
  }

  /**
   * Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. Called at 15:30 with hour 6,
   * it returns 06:00 the next day. It adds a fixed 86,400,000 ms, not a calendar day.
   */
  private long nextDayAtHour(int hour) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    calendar.set(11, hour);
    calendar.set(12, 0);
    calendar.set(13, 0);
    calendar.set(14, 0);
    return calendar.getTimeInMillis() + 86400000L;
  }

  /**
   * Expects currentConfig to hold the skin's base config, because it reads "dynamic_count" from
   * it. A missing value makes Integer.valueOf throw NumberFormatException, which is caught, and
   * dynamicCount keeps the -1 that reloadSkin set.
   */
  private void loadDynamicSkin(String period, boolean advance) {
    String listPath;
    String[] files;
    String configPath = null;
    InputStream stream = null;
    this.isDynamic = true;
    try {
      this.dynamicCount = Integer.valueOf(this.currentConfig.getValue("skin", "dynamic_count")).intValue();
    } catch (NumberFormatException e) {
    }
    this.dynamicIndex = computeDynamicIndex(period, advance);
    // Per-index configs are cached as name_index, for example "ocean_3", apart from the base
    // config cached under the plain name.
    this.currentConfig = loadConfig(this.skinName + "_" + this.dynamicIndex);
    if (this.currentConfig == null) {
      configPath = this.skinDir + this.skinName + "/" + this.dynamicIndex + "/config.ini";
      try {
        stream = this.skinResources.openSource(this.storageType, BrowserFileHelper.getSkinsDir().getAbsolutePath() + "/" + configPath);
        this.currentConfig = new IniFileParser().parseStream(stream);
        if (stream != null) {
          stream.close();
        }
      } catch (IOException e) {
      }
      // The image files of the chosen sub-directory become drawable entries, so lookups know each
      // image's extension.
      listPath = this.skinDir + this.skinName + "/" + this.dynamicIndex;
      try {
        if (this.storageType == 3) {
          listPath = Environment.getExternalStorageDirectory() + "/" + listPath;
        } else if ((this.storageType == 2) || (this.storageType == 4) || (this.storageType == 5)) {
          listPath = BrowserFileHelper.getSkinsDir().getAbsolutePath() + "/" + listPath;
        }
        if ((this.storageType == 3) || (this.storageType == 2) || (this.storageType == 4) || (this.storageType == 5)) {
          File directory = new File(listPath);
          files = directory.list();
        } else {
          files = BrowserFileHelper.getAssetManager().list(listPath);
        }
        if (this.currentConfig != null)
          registerDrawables(this.currentConfig, files);
      } catch (IOException e) {
      }
      // The result is cached even when parsing failed, in which case the cache file is left empty.
      saveConfig(this.currentConfig, this.skinName + "_" + this.dynamicIndex);
    }
  }

  /**
   * Rebuilds all skin state from the name stored in settings. The resets come first so that
   * wallpaper, dynamic and night flags from the previous skin do not carry over. The static region
   * ids are also put back to their default drawables. advance is passed down to
   * computeDynamicIndex.
   */
  private void reloadSkin(boolean advance)
  {
    boolean dayMode = true;
    this.currentConfig = null;
    nightModeEnabled = false;
    this.isDynamic = false;
    this.dynamicCount = -1;
    this.dynamicType = -1;
    this.wallpaperType = "";
    this.hasWallpaper = false;
    this.skinResources.overlayEnabled = false;
    SkinResourceManager.REGION_TOP = R.drawable.theme_adrbar_bkg_normal;
    SkinResourceManager.ID_WHOLE = R.drawable.theme_browser_content_image_bkg_normal;
    SkinResourceManager.ID_SPECIAL = R.drawable.theme_func_content_image_bkg_normal;
    SkinResourceManager.REGION_BOTTOM = R.drawable.theme_toolbar_read_bkg_normal;
    String name = BrowserEngine.getInstance().getSettings().getSkinName530835();
    // An empty stored name means the built-in "lsjd" skin.
    if (TextUtils.isEmpty(name)) {
      name = "lsjd";
    }
    if (TextUtils.isEmpty(BrowserEngine.getInstance().getSettings().getLastSkinName530835()));
    // setDisabled(true) forces the built-in skin whatever name is stored.
    if ((name.equals("lsjd")) || (this.disabled)) {
      this.skinDir = "skin/bmp/";
      this.storageType = 1;
      this.skinName = "lsjd";
      this.currentConfig = this.defaultConfig;
    }
    else {
      if (name.equals("night_mode")) {
        this.skinDir = "skin/bmp/";
        this.storageType = 1;
        this.skinName = "night_mode";
        this.nightConfig = createDefaultConfig(false);
        this.currentConfig = this.nightConfig;
        nightModeEnabled = true;
      } else {
        this.nightConfig = createDefaultConfig(false);
        if (name.equals("night_mode")) {
          nightModeEnabled = true;
        }

        InputStream stream = null;
        // The custom wallpaper skin has no database row. currentConfig is still null here, so the
        // INI is parsed below with storage type 2.
        if (name.endsWith("wallpaper_custom")) {
          this.skinDir = File.separator;
          this.storageType = 2;
          this.skinName = "wallpaper_custom";
        } else {
          SkinItem skinItem = findSkinByName(name);
          if (skinItem != null) {
            this.skinDir = skinItem.path;
            this.storageType = skinItem.pathType;
            this.skinName = skinItem.name;
          } else {
            // A name that is not in the database is replaced by "lsjd" in both the current and the
            // last-skin settings, so later launches also fall back to it.
            BrowserEngine.getInstance().getSettings().setSkinName530835("lsjd");
            BrowserEngine.getInstance().getSettings().setLastSkinName530835("lsjd");
            this.skinDir = "skin/bmp/";
            this.storageType = 1;
            this.skinName = "lsjd";
            this.currentConfig = this.defaultConfig;
          }
          // A cache hit skips parsing. If the cached config is a dynamic skin's base config,
          // loadDynamicSkin replaces it with the config of the current index.
          this.currentConfig = loadConfig(this.skinName);
          if (this.currentConfig != null) {
            String period = this.currentConfig.getValue("skin", "dynamic_period");
            if (!TextUtils.isEmpty(period))
            {
              loadDynamicSkin(period, advance);
            }
          }
        }
        if ((this.currentConfig == null) || (this.currentConfig.isEmpty())) {
          // For a downloaded skin named "abc", skinDir is "/" and storage type is 2, so the path
          // becomes the skins directory followed by "/abc/abc.ini". A built-in skin reads
          // "skin/bmp/abc/abc.ini" from assets.
          String iniPath = this.skinDir + this.skinName + "/" + this.skinName + ".ini";
          if (this.storageType == 3) {
            iniPath = Environment.getExternalStorageDirectory() + "/" + iniPath;
          } else if ((this.storageType == 2) || (this.storageType == 4) || (this.storageType == 5)) {
            iniPath = BrowserFileHelper.getSkinsDir().getAbsolutePath() + iniPath;
          }

          try
          {
            stream = this.skinResources.openSource(this.storageType, iniPath);
          } catch (IOException e) {
          }
          IniFileParser parser = new IniFileParser();
          if (stream != null)
            this.currentConfig = parser.parseStream(stream);
          else {
            this.currentConfig = null;
          }
          String[] files = null;
          if (this.currentConfig != null) {
            String period = this.currentConfig.getValue("skin", "dynamic_period");
            if (!TextUtils.isEmpty(period)) {
              // The base config is cached under the plain name before loadDynamicSkin replaces
              // currentConfig, so the next reload finds dynamic_period through the cache.
              saveConfig(this.currentConfig, this.skinName);
              loadDynamicSkin(period, advance);
            } else {
              String listPath = this.skinDir + this.skinName;
              try {
                if (this.storageType == 3) {
                  listPath = Environment.getExternalStorageDirectory() + "/" + listPath;
                } else if ((this.storageType == 2) || (this.storageType == 4) || (this.storageType == 5)) {
                  listPath = BrowserFileHelper.getSkinsDir().getAbsolutePath() + "/" + listPath;
                }

                if ((this.storageType == 3) || (this.storageType == 2) || (this.storageType == 4) || (this.storageType == 5)) {
                  File directory = new File(listPath);
                  files = directory.list();
                } else {
                  files = BrowserFileHelper.getAssetManager().list(listPath);
                }
                registerDrawables(this.currentConfig, files);
              } catch (IOException e) {
              }
            }
          }
          // A dynamic skin's per-index config was already cached by loadDynamicSkin under
          // name_index.
          if (!this.isDynamic) {
            saveConfig(this.currentConfig, this.skinName);
          }
          if (stream != null)
            try {
              stream.close();
            } catch (IOException e) {
            }
        }
        // A skin with wall_paper "true" turns on the resource overlay. Its wall_paper_type, if
        // given, sets wallpaperLight and loads that wallpaper config. wallpaperLight is not reset
        // above, so it keeps its previous value when no type is given.
        if (this.currentConfig != null) {
          String wallPaper = this.currentConfig.getValue("skin", "wall_paper");
          if ((!TextUtils.isEmpty(wallPaper)) && (wallPaper.equals("true"))) {
            this.hasWallpaper = true;
            this.skinResources.overlayEnabled = true;
            String type = this.currentConfig.getValue("skin", "wall_paper_type");
            if (!TextUtils.isEmpty(type)) {
              this.wallpaperType = type;
              this.wallpaperLight = this.wallpaperType.equals("light");
              loadWallpaper(type);
            }
          }
        }
      }
    }
    // Publishes the result. A dynamic skin is published as "name/index", so its resources resolve
    // from the chosen sub-directory.
    this.skinResources.setThemeRoot(this.skinDir);
    this.skinResources.setStorageType(this.storageType);
    if (this.isDynamic)
      this.skinResources.setSkinName(this.skinName + "/" + this.dynamicIndex);
    else {
      this.skinResources.setSkinName(this.skinName);
    }
    this.skinResources.setPrimaryConfig(this.currentConfig);
    this.skinResources.wallpaperId = this.wallpaperType;
    this.skinResources.nightMode = nightModeEnabled;
    QBUIAppEngine.sIsDayMode = nightModeEnabled ? false : dayMode;
    this.dimmed = this.tintImages = this.useTintedIcons = this.useCheckedImageColors = this.useIconColorFilter
        = this.themeIconEnabled = this.fastPageEnabled = nightModeEnabled;
    this.readMode = this.wallpaperMaskEnabled = this.hasWallpaper;
  }

  /**
   * Builds an in-memory config with three sections. true fills them from the NightSkinDefaults
   * tables (defaultConfig); false fills them from the ResourceTable tables (nightConfig).
   */
  private IniDocument createDefaultConfig(boolean useDefaults) {
    IniDocument config = new IniFileParser().getDocument();
    config.addSection("drawable");
    config.addSection("skin");
    config.addSection("color");
    if (useDefaults) {
      config.setValues("drawable", NightSkinDefaults.drawables);
      config.setValues("skin", NightSkinDefaults.skins);
      config.setValues("color", NightSkinDefaults.colors);
    } else {
      config.setValues("drawable", ResourceTable.imageSuffixes);
      config.setValues("skin", ResourceTable.nightModeNames);
      config.setValues("color", ResourceTable.colorValues);
    }
    return config;
  }

  /**
   * The image is written on a background thread while the INI is written straight away, so the INI
   * can exist before the PNG is finished. The bitmap is also read by that thread, so the caller
   * must keep it intact.
   */
  private void saveCustomWallpaper(final Bitmap wallpaper)
  {
    new Thread()
    {
      public void run() {
        File imageFile = new File(BrowserFileHelper.getWallpaperDir(), "theme_func_content_image_bkg_normal.png");
        FileUtils.saveImage(imageFile, wallpaper);
      }
    }
    .start();

    File configFile = new File(BrowserFileHelper.getWallpaperDir(), "wallpaper_custom.ini");
    if (configFile.exists()) {
      configFile.delete();
    }

    StringBuilder builder = new StringBuilder();
    // The brightness becomes wall_paper_type. reloadSkin reads it back to set wallpaperLight and
    // to choose the wallpaper config.
    String brightness = BitmapUtils.isHighlightWallPaper(wallpaper) ? "light" : "dark";
    FileUtils.save(configFile, builder.append(" [skin]\r\n" + "name = \"wallpaper_custom\"" + "\r\n" + "type = 2" + "\r\n" + "version = 0650" + "\r\n" + "description = \"自定义皮肤\"" + "\r\n" + "wall_paper = \"true\"" + "\r\n" + "wall_paper_type = \"").append(brightness).append("\"" + "\r\n" + "\r\n").toString().getBytes());
  }

  /**
   * Stores what applyStoredSkin later restores. applySkinSettings skips this in night mode, so the
   * stored name stays the last day skin.
   */
  private void saveSkinPrefs(String name, int bgType)
  {
    BrowserEngine.getInstance().getSettings().setLastSkinName530835(name);
    BrowserEngine.getInstance().getSettings().setLastSkinBgType53(bgType);
  }

  /**
   * Removes a skin's cached config, so the next reload parses its INI again.
   */
  private void deleteSkinFile(String fileName) {
    File cacheDir = BrowserFileHelper.getSkinConfigCacheDir();
    File configFile = new File(cacheDir, fileName);
    if ((configFile != null) && (configFile.exists()))
      configFile.delete();
  }

  /**
   * Returns null when the cache file is missing or reading it throws; callers then parse the
   * source INI instead.
   */
  private IniDocument loadConfig(String fileName)
  {
    IniDocument config = null;
    File cacheDir = BrowserFileHelper.getSkinConfigCacheDir();

    File configFile = new File(cacheDir, fileName);
    if ((configFile == null) || (!(configFile.exists()))) {
      return config;
    }

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(configFile)));
      if (reader != null) {
        IniFileParser parser = new IniFileParser();
        config = parser.parse(reader);
      }
    } catch (Exception e) {
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException closeError) {
        }
      }
    }
    return config;
  }

  /**
   * Each type is loaded once per manager, always from the bundled assets. For type "light" the
   * path is "skin/bmp/wallpaper_light/wallpaper_light.ini". A null result is still stored, so a
   * failed type is not retried.
   */
  private void loadWallpaper(String type)
  {
    if (this.configCache.containsKey(type)) {
      return;
    }

    IniDocument config = loadConfig("wallpaper_" + type);
    InputStream stream = null;
    if ((config == null) || (config.isEmpty())) {
      String path = "skin/bmp/" + "wallpaper_" + type + "/" + "wallpaper_" + type + ".ini";
      try {
        stream = BrowserFileHelper.getAssetManager().open(path);
      }
      catch (IOException e) {
      }
      IniFileParser parser = new IniFileParser();
      if (stream != null)
        config = parser.parseStream(stream);
      else {
        config = null;
      }
      String[] files = null;
      if (config != null) {
        path = "skin/bmp/" + "wallpaper_" + type;
        try {
          files = BrowserFileHelper.getAssetManager().list(path);
          registerDrawables(config, files);
        }
        catch (IOException e) {
        }
      }
      saveConfig(config, "wallpaper_" + type);
      if (stream != null) {
        try {
          stream.close();
        }
        catch (IOException e)
        {
        }
      }
    }

    this.configCache.put(type, config);
    this.skinResources.setWallpaperConfigs(this.configCache);
  }

  /**
   * Must run before anything touches skinResources. It installs the resource delegate and makes
   * skinResources the cache that ResourceHelper reads.
   */
  private void initEngine()
  {
    ResourceFacade.delegate = new ResourceProvider();
    this.skinResources = new SkinResourceManager();
    QBUIAppEngine.sSupportSkin = true;
    QBUIAppEngine.prefix = null;
    ResourceHelper.cache = null;
    ResourceHelper.cache = this.skinResources;
  }

  /**
   * Runs the cache clear when FlagSettings reports flag 1048576, then calls addFlag for the same
   * flag.
   */
  private void clearOldCacheOnce()
  {
    if (FlagSettings.hasFlag(1048576)) {
      clearSkinDirectory();
      FlagSettings.addFlag(1048576);
    }
  }

  /**
   * Deleting the whole config cache makes every skin parse its INI again on the next reload. The
   * fallback and overlay configs are then handed to skinResources again.
   */
  private void clearSkinDirectory() {
    File cacheDir = BrowserFileHelper.getSkinConfigCacheDir();
    if ((cacheDir != null) && (cacheDir.exists())) {
      try {
        FileUtils.delete(cacheDir);
      }
      catch (IOException e)
      {
      }
    }
    this.skinResources.setFallbackConfig(this.defaultConfig);
    this.skinResources.setOverlayConfig(this.nightConfig);
  }

  /**
   * Every call re-queries the database through getSkinItems and matches the name exactly. Returns
   * null when no skin matches.
   */
  public SkinItem findSkinByName(String name)
  {
    List items = getSkinItems();
    if ((items != null) && (items.size() > 0)) {
      for (int i = 0; i < items.size(); i++) {
        SkinItem skinItem = (SkinItem)items.get(i);
        if ((skinItem != null) && (skinItem.name.equals(name))) {
          return skinItem;
        }
      }

    }

    return null;
  }

  public SkinResourceManager getSkinResources() {
    return this.skinResources;
  }

  /**
   * Returns the last path component of the skin's download URL, or "" when there is none.
   */
  public String getSkinFileName(SkinItem skinItem) {
    if ((skinItem != null) && (!TextUtils.isEmpty(skinItem.url))) {
      return FileUtils.getFileName(skinItem.url);
    }

    return "";
  }

  /**
   * Columns are looked up by name. A missing column or any other exception is swallowed, leaving
   * the rows read so far (possibly none). The cursor is closed in every case.
   */
  public ArrayList<SkinItem> querySkins(int queryType) {
    ArrayList<SkinItem> skins = new ArrayList<SkinItem>();

    Cursor cursor = null;
    try {
      cursor = getSkinDao().querySkinsByType(queryType);
      if (cursor != null) {
        int idColumn = cursor.getColumnIndexOrThrow("id");
        int skinIndexColumn = cursor.getColumnIndexOrThrow("skin_index");
        int nameColumn = cursor.getColumnIndexOrThrow("name");
        int pathColumn = cursor.getColumnIndexOrThrow("path");
        int typeColumn = cursor.getColumnIndexOrThrow("type");
        int pathTypeColumn = cursor.getColumnIndexOrThrow("path_type");
        int startColorColumn = cursor.getColumnIndexOrThrow("start_color");
        int versionColumn = cursor.getColumnIndexOrThrow("version");
        int descriptionColumn = cursor.getColumnIndexOrThrow("description");
        int titleBmpColumn = cursor.getColumnIndexOrThrow("title_bmp_name");
        int thumbBmpColumn = cursor.getColumnIndexOrThrow("thumb_bmp_name");
        int modifiedDateColumn = cursor.getColumnIndexOrThrow("modified_date");
        int installDateColumn = cursor.getColumnIndexOrThrow("install_date");
        int ext1Column = cursor.getColumnIndexOrThrow("ext1");
        int ext2Column = cursor.getColumnIndexOrThrow("ext2");
        int md5Column = cursor.getColumnIndexOrThrow("md5");
        int iconUrlColumn = cursor.getColumnIndexOrThrow("iconurl");
        int urlColumn = cursor.getColumnIndexOrThrow("url");
        int priorityColumn = cursor.getColumnIndexOrThrow("priority");
        int skinIdColumn = cursor.getColumnIndexOrThrow("skinid");
        while (cursor.moveToNext()) {
          int id = cursor.getInt(idColumn);
          int skinIndex = cursor.getInt(skinIndexColumn);
          int skinType = cursor.getInt(typeColumn);
          String name = cursor.getString(nameColumn);
          String path = cursor.getString(pathColumn);
          int pathType = cursor.getInt(pathTypeColumn);
          int startColor = cursor.getInt(startColorColumn);
          int version = cursor.getInt(versionColumn);
          String description = cursor.getString(descriptionColumn);
          String titleBmpName = cursor.getString(titleBmpColumn);
          String thumbBmpName = cursor.getString(thumbBmpColumn);
          long modifiedDate = cursor.getLong(modifiedDateColumn);
          long installDate = cursor.getLong(installDateColumn);
          long ext1 = cursor.getLong(ext1Column);
          int ext2 = cursor.getInt(ext2Column);
          String md5 = cursor.getString(md5Column);
          String iconUrl = cursor.getString(iconUrlColumn);
          String url = cursor.getString(urlColumn);
          int priority = cursor.getInt(priorityColumn);
          int skinId = cursor.getInt(skinIdColumn);
          skins.add(new SkinItem(id, skinIndex, skinType, name, path, pathType, startColor, version, description, titleBmpName, thumbBmpName, modifiedDate, installDate, ext1, ext2, md5, iconUrl, url, priority, skinId));
        }
      }
    }
    catch (Exception e) {
    }
    finally
    {
      if (cursor != null) {
        try {
          cursor.close();
        }
        catch (SQLiteException closeError) {
        }
      }
    }

    return skins;
  }

  /**
   * Applies the named skin with background type 2, then drops that name's group from each
   * listener. installSkin uses this to apply a freshly installed skin.
   */
  void onSkinRemoved(int index, String name) {
    switchSkin(name, 2);
    if (this.listeners != null) {
      Iterator iterator = this.listeners.iterator();
      while (iterator.hasNext()) {
        ValueSink listener = (ValueSink)iterator.next();
        listener.removeGroup(name);
      }
    }
  }

  /**
   * A null bitmap is ignored. The switch is posted with the bitmap so that applyWallpaper caches
   * it directly. That caching happens only if the custom skin's config sets wall_paper to "true".
   */
  public void setCustomWallpaper(final Bitmap wallpaper) {
    if (wallpaper != null) {
      saveCustomWallpaper(wallpaper);
      if (this.listeners != null) {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
          ValueSink listener = (ValueSink)iterator.next();
          listener.removeGroup("wallpaper_custom");
        }
      }

      new Handler(Looper.getMainLooper()).post(new Runnable() {
        public void run() {
          SkinManager.this.switchSkinWithWallpaper("wallpaper_custom", 2, wallpaper);
        }
      });
    }
  }

  public void addListener(ValueSink listener)
  {
    if (!this.listeners.contains(listener))
      this.listeners.add(listener);
  }

  /**
   * Runs on the main looper, posted by downloadSkin. Files are copied to "name_tmp", the old
   * directory is deleted, and the copy is renamed, so a failed copy leaves the previous install in
   * place. If the rename fails, the old directory has already been removed. Each failure shows a
   * toast and sends listeners the current index.
   */
  void installSkin(final SkinInfo info, final String dir, final String fileName, final boolean installed, final boolean applyNow)
  {
    final String name = info.name;

    File skinsDir = BrowserFileHelper.getSkinsDir();

    // Rejects names that would leave the skins directory or nest inside it, such as "../x" or
    // "a/b".
    if (!isDirectChild(skinsDir, name)) {
      ToastHelper.showBottomToast(ResourceHelper.getString(com.android.browserirob.R.string.wg, new Object[] { info.description }), 0);
      return;
    }

    deleteSkinFile(name);

    String path = skinsDir.getAbsolutePath() + "/" + name + "_tmp";
    if (!FileCopyUtils.copy(dir + "/" + fileName, path))
    {
      if (this.listeners != null) {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
          ValueSink listener = (ValueSink)iterator.next();
          listener.updateEntry(getSkinDao().getSkinIndex(name), name);
        }
      }

      ToastHelper.showBottomToast(ResourceHelper.getString(com.android.browserirob.R.string.wg, new Object[] { info.description }), 0);
    }
    else {
      File tempDir = new File(path);
      path = skinsDir.getAbsolutePath() + "/" + name;

      File targetDir = new File(path);
      if (targetDir != null) {
        try {
          if (targetDir.exists())
            FileUtils.delete(targetDir);
        }
        catch (IOException e)
        {
        }
      }

      if (!tempDir.renameTo(targetDir)) {
        if (this.listeners != null) {
          Iterator iterator = this.listeners.iterator();
          while (iterator.hasNext()) {
            ValueSink listener = (ValueSink)iterator.next();
            listener.updateEntry(getSkinDao().getSkinIndex(name), name);
          }
        }

        ToastHelper.showBottomToast(ResourceHelper.getString(com.android.browserirob.R.string.wg, new Object[] { info.description }), 0);
      }
      else
      {
        int skinIndex = -1;
        int ext2 = 0;
        // A package of type 6 is stored with ext2 2; every other type is stored with 0.
        if (info.type == 6) {
          ext2 = 2;
        }
        // A reinstall rewrites the existing row as type 4 with path "/" and storage type 2, which
        // reloadSkin resolves under the skins directory. If no row is found, it returns without
        // notifying anyone.
        if (installed)
          try {
            SkinItem skinItem = findSkinByName(name);
            if (skinItem == null) {
              return;
            }
            skinItem.type = 4;
            skinItem.name = name;
            skinItem.path = "/";
            skinItem.pathType = 2;
            skinItem.ext2 = ext2;
            getSkinDao().updateSkin(skinItem);
          }
          catch (IndexOutOfBoundsException e)
          {
          }
        else {
          // A new skin takes the current row count as its index, which puts it last in the
          // skinIndex ordering.
          skinIndex = getSkinDao().getSkinCount();
          SkinItem newItem = new SkinItem(0, skinIndex, 4, name, "/", 2, 0, 10, info.description, info.titleIcon, info.thumbIcon, 0L, 0L, 0L, ext2);
          getSkinDao().insertSkin(newItem);
        }
        notifyListeners(skinIndex, name, installed);
        final int index = skinIndex;
        final boolean wasInstalled = installed;
        // Reinstalling a theme skin records the entry and toasts. Reinstalling the selected skin
        // reapplies it. A new install records and toasts unless applyNow is set, in which case it
        // is applied.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          public void run() {
            if (wasInstalled) {
              if (SkinManager.this.getSkinDao().isThemeSkin(name)) {
                if (SkinManager.this.listeners != null) {
                  Iterator iterator = SkinManager.this.listeners.iterator();

                  while (iterator.hasNext()) {
                    ValueSink listener = (ValueSink)iterator.next();
                    listener.recordEntry(index, name);
                  }
                }
                ToastHelper.showBottomToast(info.description + ResourceHelper.getStringById(com.android.browserirob.R.string.wk), 0);
              }
              else if ((!TextUtils.isEmpty(name)) && (name.equalsIgnoreCase(SkinManager.this.selectedName))) {
                SkinManager.this.onSkinRemoved(index, name);
              }
            }
            else if (!applyNow) {
              if (SkinManager.this.listeners != null) {
                Iterator iterator = SkinManager.this.listeners.iterator();
                while (iterator.hasNext()) {
                  ValueSink listener = (ValueSink)iterator.next();
                  listener.recordEntry(index, name);
                }
              }
              ToastHelper.showBottomToast(info.description + ResourceHelper.getStringById(com.android.browserirob.R.string.wk), 0);
            } else {
              SkinManager.this.onSkinRemoved(index, name);
            }
          }
        });
      }
    }
  }

  /**
   * Compares canonical paths. A name of "ocean" under "/data/skins" has the parent "/data/skins"
   * and passes; "../ocean" resolves to "/data/ocean" and fails. An IOException or an empty name
   * also fails.
   */
  private static boolean isDirectChild(File dir, String name) {
    if ((dir == null) || (TextUtils.isEmpty(name))) {
      return false;
    }
    try {
      File child = new File(dir, name).getCanonicalFile();
      return dir.getCanonicalFile().equals(child.getParentFile());
    } catch (IOException e) {
      return false;
    }
  }

  public void switchSkin(String name, int bgType) {
    switchSkinWithWallpaper(name, bgType, null);
  }

  /**
   * The name and background type are written to settings before applyWallpaper, because reloadSkin
   * reads the name from there. nightModeEnabled is set before applySkinSettings, which reads it;
   * reloadSkin later sets it again.
   */
  public void switchSkinWithWallpaper(String name, int bgType, Bitmap wallpaper) {
    boolean empty = TextUtils.isEmpty(name);
    if (empty) {
      name = "lsjd";
    }

    BrowserEngine.getInstance().getSettings().setSkinName530835(name);

    BrowserEngine.getInstance().getSettings().setSkinBgType53(bgType);

    if (name.equals("night_mode")) {
      nightModeEnabled = true;
    } else {
      nightModeEnabled = false;
    }
    applySkinSettings(name, bgType);

    applyWallpaper(wallpaper);

    if (!name.equals("night_mode")) {
      StatManager3.getInstance().reportBehaviorOnce("N52");
    }

    final String switchedName = name;
    // The ".switchskin" record is written on a background thread.
    new Thread() {
      public void run() {
        BrowserFileHelper.saveTextToBrowserDir(switchedName, ".switchskin");
      }
    }
    .start();
  }

  /**
   * Only changes the image of the skin that is already active. The index must lie in
   * 0..dynamicCount-1; unparseable text stays -1 and is rejected. With dynamicCount 4, "2" is
   * accepted and "4" is not.
   */
  public void applyDynamicSkin(String name, String indexText) {
    if ((TextUtils.isEmpty(name)) || (TextUtils.isEmpty(indexText))) {
      return;
    }

    int index = -1;
    try
    {
      index = Integer.valueOf(indexText).intValue();
    }
    catch (NumberFormatException e) {
    }
    if ((!name.equals(this.skinName)) || (index <= -1) || (index >= this.dynamicCount)) {
      return;
    }

    // The chosen index is stored for the type 24 branch of computeDynamicIndex, and the switch is
    // posted after 100 ms.
    BrowserEngine.getInstance().getSettings().setSkinDynamicTime(System.currentTimeMillis());
    BrowserEngine.getInstance().getSettings().setSkinBackgroundIndex(index);

    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      public void run() {
        SkinManager.this.switchSkin(SkinManager.this.skinName, 2);
      }
    }
    , 100L);
  }

  /**
   * Takes effect on the next reloadSkin.
   */
  public void setDisabled(boolean disabled)
  {
    this.disabled = disabled;
  }

  /**
   * Listeners and the plugin manager are told only when the database row was deleted. The plugin
   * call runs on a background thread.
   */
  public boolean deleteSkin(int index, int position, final String name)
  {
    this.skinItems.clear();
    boolean deleted = getSkinDao().deleteSkin(name);
    if (deleted) {
      deleteSkinFile(name);
      if (this.listeners != null) {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
          ValueSink listener = (ValueSink)iterator.next();
          listener.replaceEntry(position, name);
        }
      }

      new Thread() {
        public void run() {
          BrowserEngine.getInstance().getPluginManager().onSkinDeleted(name);
        }
      }
      .start();
    }
    return deleted;
  }

  /**
   * Returns true once the install is queued, not when it has finished. The package is validated
   * under listLock, and installed is decided by whether the database already knows the name.
   */
  public boolean downloadSkin(final String dir, final String fileName, String requestedName, final boolean applyNow)
  {
    if ((TextUtils.isEmpty(fileName)) || (fileName.equals(this.lastInstallUrl)))
      return false;
    this.lastInstallUrl = fileName;
    if ((this.listeners != null) && (!TextUtils.isEmpty(requestedName)) && (requestedName.equalsIgnoreCase(this.selectedName))) {
      Iterator iterator = this.listeners.iterator();
      while (iterator.hasNext()) {
        ValueSink listener = (ValueSink)iterator.next();
        listener.putGroup(requestedName);
      }
    }
    if (!BrowserFileHelper.hasEnoughDataSpace()) {
      ToastHelper.showBottomToast(ResourceHelper.getStringById(com.android.browserirob.R.string.wi), 0);
      return false;
    }
    synchronized (this.listLock) {
      final SkinInfo info = new SkinInfo();
      if (!info.load(dir, fileName)) {
        ToastHelper.showBottomToast(ResourceHelper.getString(com.android.browserirob.R.string.wg, new Object[] { info.description }), 0);
        if ((this.listeners != null) && (!TextUtils.isEmpty(this.selectedName))) {
          Iterator iterator = this.listeners.iterator();
          while (iterator.hasNext()) {
            ValueSink listener = (ValueSink)iterator.next();
            listener.updateEntry(getSkinDao().getSkinIndex(this.selectedName), this.selectedName);
          }
        }
        ToastHelper.showBottomToast(ResourceHelper.getString(com.android.browserirob.R.string.wg, new Object[] { info.description }), 0);
        return false;
      }

      final String name = info.name;

      final boolean installed = getSkinDao().getSkinIndex(name) != -1;
      // A theme skin is stored at index 0 in every listener before the install is queued.
      if ((getSkinDao().isThemeSkin(name)) && 
        (this.listeners != null)) {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
          ValueSink listener = (ValueSink)iterator.next();
          listener.storeEntry(0, name);
        }
      }

      new Handler(Looper.getMainLooper()).post(new Runnable() {
        public void run() {
          SkinManager.this.installSkin(info, dir, fileName, installed, applyNow);
        }
      });
    }
    return true;
  }

  /**
   * Created on first use, then reused.
   */
  SkinDatabase getSkinDao()
  {
    if (this.skinDao == null) {
      this.skinDao = new SkinDatabase();
    }

    return this.skinDao;
  }

  /**
   * Called after the skin name has been stored. reloadSkin(true) advances a rotating dynamic skin
   * by one. Every resource cache is then cleared so views load the new skin's images and colours.
   */
  public void applyWallpaper(Bitmap wallpaper) {
    if (TextUtils.isEmpty(BrowserEngine.getInstance().getSettings().getSkinName530835())) {
    }

    this.blurredWallpaper = null;
    this.wallpaperBitmap = null;

    reloadSkin(true);

    ResourceHelper.clearColorCache();

    this.skinResources.clearDrawableStates();

    this.skinResources.clearBitmapCache();

    this.skinResources.clearDrawableStateNames();

    this.skinResources.clearNamedBitmapCache();
    // The bitmap is used only when the reloaded skin declares a wallpaper. It is cached under both
    // the resource id and the name.
    if ((wallpaper != null) && (this.hasWallpaper)) {
      this.wallpaperBitmap = wallpaper;

      this.skinResources.cacheBitmap(R.drawable.theme_browser_content_image_bkg_normal, wallpaper);

      this.skinResources.cacheBitmapByName("theme_browser_content_image_bkg_normal", wallpaper);
      try {
        Bitmap copy = Bitmap.createBitmap(wallpaper.getWidth(), wallpaper.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(copy);
        Rect source = new Rect(0, 0, wallpaper.getWidth(), wallpaper.getHeight());
        Rect target = new Rect(0, 0, wallpaper.getWidth(), wallpaper.getHeight());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(wallpaper, source, target, paint);
        int width = copy.getWidth();
        int height = copy.getHeight();
        // The blurred copy is a quarter of the size on each side. A 1080x1920 wallpaper gives
        // 270x480, which is stack-blurred with radius 10 and used as the function-page background.
        int scaledWidth = width / 4;
        int scaledHeight = height / 4;
        Matrix matrix = new Matrix();
        float scaleX = (float) scaledWidth / width;
        float scaleY = (float) scaledHeight / height;
        matrix.postScale(scaleX, scaleY);
        Bitmap scaled = Bitmap.createBitmap(copy, 0, 0, width, height, matrix, true);
        libblur.getInstance().stackBlur(scaled, 10);
        copy.recycle();
        this.blurredWallpaper = scaled;

        this.skinResources.cacheBitmap(R.drawable.theme_func_content_image_bkg_normal, this.blurredWallpaper);

        this.skinResources.cacheBitmapByName("theme_func_content_image_bkg_normal", this.blurredWallpaper);
      }
      catch (OutOfMemoryError e) {
      }
    }
    int index;
    // Each releasable registered with the plugin factory holder is released so it rebuilds with
    // the new skin.
    if (BrowserEngine.getInstance().getPluginFactoryHolder().releasables.size() > 0) {
      for (index = 0; index < BrowserEngine.getInstance().getPluginFactoryHolder().releasables.size(); index++) {
        Releasable item = (Releasable)BrowserEngine.getInstance().getPluginFactoryHolder().releasables.get(index);
        if (item != null) {
          item.release();
        }
      }
    }
    BrowserEngine.getInstance().getTabManager().onSkinChanged();
    FunctionWindowManager windowManager = FunctionWindowManager.getInstance();
    windowManager.notifySkinChanged();
    // Views are refreshed only once launch has finished. When another activity is in front, the
    // refresh is delayed by a second.
    if (BrowserEngine.getInstance().getPageController().isLaunchFinished()) {
      if (windowManager.getMainActivity() == windowManager.getCurrentActivity()) {
        refreshSkinViews();
      }
      else {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          public void run() {
            SkinManager.this.refreshSkinViews();
          }
        }
        , 1000L);
      }

      MultiWindowManager.getInstance().release();
      JarPluginLoader.getInstance().onSkinChanged(0, isNightMode());
    }
  }

  public void removeListener(ValueSink listener) {
    if (this.listeners.contains(listener))
      this.listeners.remove(listener);
  }

  /**
   * Names unknown to the database are ignored. Listeners are walked through a copy, so a listener
   * that removes itself during removeGroup does not disturb the loop.
   */
  public void notifySkinApplied(final String name) {
    if (getSkinDao().getSkinIndex(name) == -1) {
      return;
    }

    if ((this.listeners != null) && (!TextUtils.isEmpty(name))) {
      ArrayList listenersCopy = new ArrayList(this.listeners);
      for (int i = 0; i < listenersCopy.size(); i++) {
        ValueSink listener = (ValueSink)listenersCopy.get(i);
        if (listener != null) {
          listener.removeGroup(name);
        }
      }
    }

    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        SkinManager.this.switchSkin(name, 2);
      }
    });
  }

  /**
   * In night mode the name is not saved as the last skin, so applyStoredSkin can return to the day
   * skin.
   */
  public void applySkinSettings(String name, int bgType) {
    boolean night = isNightMode();

    if (!night) {
      saveSkinPrefs(name, bgType);
    }
    BrowserEngine.getInstance().getTabManager().onNightModeChanged(night);
  }

  /**
   * Checks only downloaded skins (type 4), by exact name.
   */
  public boolean isInstalled(SkinItem skinItem) {
    Iterator iterator = querySkins(4).iterator();

    while (iterator.hasNext()) {
      SkinItem installedItem = (SkinItem)iterator.next();
      if (installedItem.name.equals(skinItem.name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns "" for an empty path, otherwise FileUtils.getFileName(path).
   */
  public String getBaseName(String path) {
    if (TextUtils.isEmpty(path)) {
      return "";
    }

    return FileUtils.getFileName(path);
  }

  /**
   * defaultConfig must exist before reloadSkin, whose "lsjd" and disabled branches use it.
   * Fallback and overlay configs are handed over after the reload.
   */
  public void initSkins()
  {
    this.defaultConfig = createDefaultConfig(true);
    if (!BrowserEngine.getInstance().getSettings().getSkinName530835().equals("lsjd"))
    {
      this.nightConfig = createDefaultConfig(false);
    }

    reloadSkin(false);

    this.skinResources.setFallbackConfig(this.defaultConfig);

    this.skinResources.setOverlayConfig(this.nightConfig);
  }

  /**
   * Rejects a name already in the list; otherwise returns the result of the database insert.
   */
  public boolean addSkin(SkinItem skinItem) {
    this.skinItems.clear();
    refreshSkinItems();
    Iterator iterator = this.skinItems.iterator();
    while (iterator.hasNext()) {
      SkinItem existing = (SkinItem)iterator.next();
      if (existing.name.equals(skinItem.name)) {
        return false;
      }
    }
    return getSkinDao().insertSkin(skinItem);
  }

  /**
   * Returns the part of FileUtils.getFileName(path) before its first underscore. A file name
   * "ocean_v2.zip" gives "ocean"; a name without an underscore is returned whole.
   */
  public String getSkinNameFromPath(String path) {
    String str = "";
    if (TextUtils.isEmpty(path)) {
      return str;
    }
    str = FileUtils.getFileName(path);
    if (!TextUtils.isEmpty(str)) {
      String[] parts = str.split("_");
      if (parts.length > 0) {
        str = parts[0];
        return str;
      }
    }
    return str;
  }

  public List<SkinItem> getSkinItems() {
    refreshSkinItems();
    return this.skinItems;
  }

  /**
   * The built-in row (type 2) with skinIndex 10 and ext2 0 is changed to ext2 1 and written back;
   * the loop stops at the first match. Types 2, 4 and 5 are then merged and sorted by skinIndex.
   * Collections.sort is stable, so rows with equal indexes keep that type order.
   */
  public void refreshSkinItems() {
    ArrayList<SkinItem> builtInSkins = querySkins(2);

    Iterator<SkinItem> iterator = builtInSkins.iterator();
    SkinItem skinItem;
    while (iterator.hasNext()) {
      skinItem = iterator.next();
      if ((skinItem.skinIndex == 10) && (skinItem.ext2 == 0)) {
        skinItem.ext2 = 1;
        getSkinDao().updateSkin(skinItem);
        break;
      }
    }

    ArrayList<SkinItem> downloadedSkins = querySkins(4);

    ArrayList<SkinItem> otherSkins = querySkins(5);

    this.skinItems = new ArrayList();
    this.skinItems.addAll(builtInSkins);
    this.skinItems.addAll(downloadedSkins);
    this.skinItems.addAll(otherSkins);

    Collections.sort(this.skinItems, new SkinOrderComparator());
  }

  /**
   * Re-queries the database and matches the name exactly; an empty name gives false.
   */
  public boolean containsSkin(String name) {
    this.skinItems.clear();
    refreshSkinItems();
    if (!TextUtils.isEmpty(name)) {
      Iterator iterator = this.skinItems.iterator();
      while (iterator.hasNext()) {
        SkinItem skinItem = (SkinItem)iterator.next();
        if (skinItem.name.equals(name)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Searches downloaded skins only. A match returns the hash code of its description; no match
   * returns -1.
   */
  public int getSkinHash(String name)
  {
    Iterator iterator = querySkins(4).iterator();
    while (iterator.hasNext()) {
      SkinItem skinItem = (SkinItem)iterator.next();
      if ((skinItem != null) && (skinItem.name.equals(name)))
        return skinItem.description.hashCode();
    }
    return -1;
  }

  public boolean isNightMode() {
    return nightModeEnabled;
  }

  public boolean dimImages() {
    return isNightMode();
  }

  /** false only after setDisabled(true), which keeps the built-in default skin. */
  public boolean isSkinEnabled() {
    return !this.disabled;
  }

  /** The home search view animates its hot-word panel only over a skin without a wallpaper. */
  public boolean isSearchHomeEnabled() {
    return !this.hasWallpaper;
  }

  public void setValue(String name, int bgType) {
    switchSkin(name, bgType);
  }

  public int getIconAlpha() {
    return getBackgroundAlpha();
  }

  /**
   * In night mode this is 102 of 255, about 40% opacity; otherwise fully opaque.
   */
  public int getBackgroundAlpha() {
    return isNightMode() ? 102 : 255;
  }

  public int getSkinCount() {
    return getSkinItems() == null ? 0 : getSkinItems().size();
  }

  public int getPageBackgroundColor() {
    return ResourceHelper.getColor("theme_page_bkg_normal");
  }

  /**
   * Restores the last day skin and background type saved by saveSkinPrefs.
   */
  public void applyStoredSkin() {
    PublicSettings settings = BrowserEngine.getInstance().getSettings();
    switchSkin(settings.getLastSkinName530835(), settings.getLastSkinBgType53());
  }

  /**
   * Does nothing until the tab container exists. The current page is refreshed between the
   * container's skin refreshes, and a redraw is then posted.
   */
  void refreshSkinViews() {
    HomeContentView homeContentView = BrowserEngine.getInstance().getTabManager().getTabContainer();
    if (homeContentView != null) {
      homeContentView.refreshAllSkins();
      BrowserPage browserPage = BrowserEngine.getInstance().getTabManager().getCurrentWindow();
      if (browserPage != null) {
        browserPage.refreshSkin();
      }
      homeContentView.switchSkin2();
      homeContentView.postInvalidate();
    }
  }

  public List<String> getDynamicImageNames() {
    return getSkinDao().getStyleSkinNames();
  }

  public List<String> getDynamicConfigNames() {
    return getSkinDao().getThemeSkinNames();
  }

  /**
   * Reloads a dynamic skin once its stored switch time has passed. Type 24 is skipped because its
   * index changes only through applyDynamicSkin.
   */
  public void checkDynamicSkinTime() {
    if ((!this.isDynamic) || (this.dynamicType == 24)) {
      return;
    }

    // The stored time is moved to now before the reload is posted, so further calls during the 100
    // ms delay post nothing more. The reload then stores the real next switch time through
    // computeDynamicIndex.
    long now = Calendar.getInstance().getTimeInMillis();
    if (now > BrowserEngine.getInstance().getSettings().getSkinDynamicTime()) {
      BrowserEngine.getInstance().getSettings().setSkinDynamicTime(now);

      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        public void run() {
          SkinManager.this.switchSkin(SkinManager.this.skinName, 2);
        }
      }
      , 100L);
    }
  }

  /**
   * Orders skins by ascending skinIndex; a null on either side compares as equal.
   */
  private class SkinOrderComparator implements Comparator {
    private SkinOrderComparator() {
    }

    public int compareSkins(SkinItem first, SkinItem second) {
      if ((first == null) || (second == null)) {
        return 0;
      }

      if (first.skinIndex < second.skinIndex)
        return -1;
      if (first.skinIndex > second.skinIndex) {
        return 1;
      }
      return 0;
    }

    public int compare(Object first, Object second) {
      return compareSkins((SkinItem)first, (SkinItem)second);
    }
  }
}
