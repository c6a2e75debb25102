/*
 * Resolves skin colors, drawables and bitmaps by name or resource id through a layered lookup: the
 * primary skin document first, then, when overlayEnabled is set, the wallpaper document selected
 * by wallpaperId, then the fallback document whose files live under skin/bmp/lsjd/, and for
 * id-based bitmaps finally the app's own resources. Decoded results go into weak-reference caches
 * keyed by name or id, each pair guarded by its own lock. Callers must first supply the storage
 * type, theme root, skin name and the INI documents through the setters, because file paths and
 * every lookup depend on them. A .png or .jpg file that cannot be opened is retried as a .webp
 * with the same base name. The clear methods empty the caches and recycle cached bitmaps that the
 * overlay document also names.
 */
package com.tencent.mtt.base.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.BitmapLoader;
import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.ui.draw.DrawAssets;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SkinResourceManager
{
  /**
   * Read once at construction; loadBitmap and getBitmapByName return null straight away while it
   * is null, and resource decodes use its Resources.
   */
  private final Context appContext = QBUIAppEngine.getInstance().getApplicationContext();
  /**
   * Id-keyed drawable state cache; the shown code only empties it, in clearDrawableStates and
   * clearBitmapCache.
   */
  private final SparseArray<WeakReference<Drawable.ConstantState>> drawableStates;
  /**
   * drawableLock guards both drawable-state caches and bitmapLock guards both bitmap caches, so
   * drawable and bitmap cache work do not block each other; getDrawable and getPrimaryDrawable
   * also synchronize on the instance itself.
   */
  private final Object drawableLock = new Object();
  private final Object bitmapLock = new Object();
  /**
   * Holds constant states rather than drawables, so every cache hit can build a fresh Drawable;
   * weak references let the collector reclaim states, and a cleared entry is removed the next time
   * it is looked up.
   */
  private final HashMap<String, WeakReference<Drawable.ConstantState>> drawableStateByName;
  /**
   * Name-keyed bitmap cache filled by cacheBitmapByName; entries whose bitmap was collected or
   * recycled are dropped on the next lookup of that name.
   */
  private final HashMap<String, WeakReference<Bitmap>> bitmapByName;
  /**
   * Id-keyed bitmap cache filled only through cacheBitmap, which may first convert the bitmap to
   * the config listed in drawableConfigs.
   */
  private final SparseArray<WeakReference<Bitmap>> bitmapById;
  /**
   * Filled once by populateThemedNames in the constructor and only read by isThemedDrawable.
   */
  private HashSet<String> themedDrawableNames;
  /**
   * Per resource id, the config a cached bitmap may not exceed in rank; cacheBitmap converts
   * bitmaps that rank higher.
   */
  private final SparseArray<Bitmap.Config> drawableConfigs;
  /**
   * Shared by every decode path in this class and exposed through getBitmapDecoder.
   */
  private BitmapLoader bitmapDecoder;
  /**
   * primaryConfig gates nearly every lookup, which returns nothing while it is null or empty;
   * fallbackConfig names files under skin/bmp/lsjd/; overlayConfig is read only by the two bitmap
   * clear methods to choose which bitmaps to recycle.
   */
  private IniFileParser.IniDocument primaryConfig, fallbackConfig, overlayConfig;
  /**
   * Types 2, 3, 4 and 5 open files through DrawAssets.openFile and any other value opens assets;
   * resolveFilePath prefixes type 3 paths with external storage and types 2, 4 and 5 with
   * DrawAssets' external directory.
   */
  private int storageType;

  /**
   * Together with skinName, forms the prefix of every primary-skin file path built by
   * resolveFilePath.
   */
  private String themeRoot;
  public String skinName;

  /**
   * Turns on the wallpaper lookups, the cropped address-bar and toolbar drawables, and the
   * substitution and processing of the content background images.
   */
  public boolean overlayEnabled = false;
  /**
   * Key into wallpaperConfigs and part of the wallpaper asset folder name; while empty, every
   * wallpaper lookup returns -2 or null without touching wallpaperConfigs.
   */
  public String wallpaperId = "";
  public boolean nightMode = false;
  
  /**
   * Maps wallpaper ids to their INI documents; must be set before any wallpaper lookup runs with a
   * non-empty wallpaperId, since those lookups call containsKey on it.
   */
  private HashMap<String, IniFileParser.IniDocument> wallpaperConfigs;
  
  /**
   * Set at the end of the constructor; decoders only receive a true webp flag once it is set.
   */
  private boolean initialized;
  // Quality rank per Bitmap.Config ordinal; a bitmap is downgraded when it ranks above its configured config
  private final int[] configRank = new int[] {0, 1, 2, 4, 2};
  /**
   * Screen size frozen at construction, used to scale the crop heights in createCroppedDrawable.
   */
  private int baseSize;
  private int altSize;

  public static boolean debugEnabled = false;

  /**
   * Negative pseudo-ids passed where resource ids go: ID_WHOLE and ID_SPECIAL are looked up
   * through ResourceNameTableA, and the REGION values select a crop band in createCroppedDrawable.
   */
  public static int REGION_TOP = -1;
  public static int ID_WHOLE = -2;
  public static int ID_SPECIAL = -3;
  public static int REGION_BOTTOM = -4;
  public static int REGION_TOP_LAND = -5;
  
  /**
   * Captures the screen size, creates the decoder and fills the two static tables; no skin
   * document is set yet, so lookups return nothing until the setters run.
   */
  public SkinResourceManager() {
    this.drawableStates = new SparseArray();
    this.bitmapById = new SparseArray();
    this.drawableStateByName = new HashMap();
    this.bitmapByName = new HashMap();
    this.baseSize = 0;
    this.altSize = 0;
    this.initialized = false;
    this.themedDrawableNames = new HashSet();
    this.drawableConfigs = new SparseArray(20);
    
    // In landscape, width and height are swapped so that baseSize always holds the side that is
    // the height in portrait and altSize the portrait width, whatever the orientation at startup.
    if (!BrowserEngine.getInstance().isLandscape()) {
      this.altSize = BrowserEngine.getInstance().getScreenWidth();
      this.baseSize = BrowserEngine.getInstance().getScreenHeight();
    } else {
      this.altSize = BrowserEngine.getInstance().getScreenHeight();
      this.baseSize = BrowserEngine.getInstance().getScreenWidth();
    }
    
    this.bitmapDecoder = new BitmapLoader();
    // Both tables must be filled before initialized is set true, because they are static data the
    // lookups consult rather than anything decoded.
    populateDrawableConfigs();
    populateThemedNames();
    this.initialized = true;
  }

  /**
   * Scales the source to a quarter of each side, e.g. 1080x1920 becomes 270x480, hands the result
   * in place to the processor from QBUIAppEngine's lib wrapper with argument 10, and returns it;
   * null in gives null out.
   */
  private Bitmap downscaleAndBlur(Bitmap src) {
    if (src != null) {
      int w = src.getWidth();
      int h = src.getHeight();
      int tw = w / 4;
      int th = h / 4;
      Matrix m = new Matrix();
      m.postScale((float) tw / w, (float) th / h);
      Bitmap target = Bitmap.createBitmap(src, 0, 0, w, h, m, true);
      // The input is recycled here, so callers must use only the returned bitmap from now on.
      src.recycle();
      QBUIAppEngine.getInstance().getLibWrapper().getProcessor().process(target, 10);
      return target;
    } else {
      return null;
    }
  }
  
  /**
   * Prefers the alternative name from SkinResourceNames.resourceNameMap only when the document
   * actually has that key: if "a" maps to "b" and the section holds "b", "b" is returned,
   * otherwise "a" is kept unchanged.
   */
  private String resolveAlias(IniFileParser.IniDocument doc, String section, String name) {
    if (SkinResourceNames.resourceNameMap.containsKey(name)) {
      String alias = SkinResourceNames.resourceNameMap.get(name);
      if (doc.hasValue(section, alias)) {
        return alias;
      }
    }
    return name;
  }

  /**
   * Stores the drawable's constant state under the name so later getCachedDrawable calls can
   * create new drawables from it without decoding again.
   */
  private void cacheDrawable(String name, Drawable drawable) {
    synchronized (this.drawableLock) {
      Drawable.ConstantState state = drawable.getConstantState();
      this.drawableStateByName.put(name, new WeakReference<Drawable.ConstantState>(state));
    }
  }

  /**
   * Opens a primary-skin file relative to themeRoot/skinName and decodes it as a tiled drawable;
   * returns null for an empty path or when neither the file nor its .webp sibling opens; isThemed
   * and flag are passed to the decoder unchanged.
   */
  private Drawable decodeDrawable(String path, boolean isThemed, boolean flag) {
    InputStream is = null;
    Drawable result = null;
    
    if (!TextUtils.isEmpty(path)) {
      String resolved = resolveFilePath(path);
      // Chosen from the path as written in the document; it becomes true below if the .webp
      // sibling is used instead.
      boolean isWebp = path.endsWith(".webp");
      
      try {
          is = openSource(this.storageType, resolved);
      } catch (IOException e) {
          // Strips the four-character extension and tries the same base as .webp, e.g.
          // "skin/blue/bar.png" becomes "skin/blue/bar.webp"; other extensions get no retry.
          if (!TextUtils.isEmpty(resolved) && (resolved.endsWith(".png") || resolved.endsWith(".jpg"))) {
            String base = resolved.substring(0, resolved.length() - 4);
            try {
                is = openWebpAsset(base);
                isWebp = true;
              } catch (IOException ex) {}
          }
      }
  
      if (is == null) {
          return result;
      }
  
      // The webp flag reaches the decoder only after construction has finished.
      result = this.bitmapDecoder.decodeTiledDrawable(is, isWebp && this.initialized, isThemed, flag);
      
      if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            return null;
          }
      }
    }
    
    return result;
  }

  /**
   * Looks the name up, via its alias when present, in the primary document's "drawable" section
   * and decodes the file it names; null when the primary document is missing or empty.
   */
  private Drawable loadPrimaryDrawable(String name, boolean isThemed, boolean flag) {
    Drawable result = null;
    
    if (this.primaryConfig != null && !this.primaryConfig.isEmpty()) {
      String alias = resolveAlias(this.primaryConfig, "drawable", name);
      String path = this.primaryConfig.getValue("drawable", alias);
      result = decodeDrawable(path, isThemed, flag);
    }
    
    return result;
  }

  /**
   * Default entry point used by getDrawable, always passing false for the extra decoder flag.
   */
  private Drawable loadDrawableDefault(String name, boolean isThemed) {
    return loadPrimaryDrawable(name, isThemed, false);
  }

  /**
   * Bitmap counterpart of decodeDrawable: same path resolution and .webp retry, decoded as
   * ARGB_8888 when highQuality is true and as RGB_565 otherwise, so low-quality bitmaps carry no
   * alpha channel.
   */
  private Bitmap decodePrimaryBitmap(String path, boolean highQuality) {
    Bitmap result = null;
    
    if (!TextUtils.isEmpty(path)) {
      String resolved = resolveFilePath(path);
      
      InputStream is = null;
      boolean isWebp = path.endsWith(".webp");
  
      try {
        is = openSource(this.storageType, resolved);
      } catch (IOException e) {
        if (!TextUtils.isEmpty(resolved) && (resolved.endsWith(".png") || resolved.endsWith(".jpg"))) {
          String base = resolved.substring(0, resolved.length() - 4);
          try {
            is = openWebpAsset(base);
            isWebp = true;
          } catch (IOException ex) {}
        }
      }
      
      if (is != null) {
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (highQuality) {
          config = Bitmap.Config.ARGB_8888;
        }
        
        result = this.bitmapDecoder.decodeBuffered(is, config, isWebp && this.initialized);
        
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {}
        }
      }
    }
    
    return result;
  }

  /**
   * Fixed list of drawable names that isThemedDrawable reports as themed; duplicates would be
   * harmless in the set.
   */
  private void populateThemedNames() {
    this.themedDrawableNames.add("theme_toolbar_bkg_normal");
    this.themedDrawableNames.add("menu_intercalate_right_prompt");
    this.themedDrawableNames.add("theme_adrbar_bkg_normal");
    this.themedDrawableNames.add("adrbar_btn_safe");
    this.themedDrawableNames.add("theme_adrbar_btn_voice");
    this.themedDrawableNames.add("theme_adrbar_btn_qrcode");
    this.themedDrawableNames.add("theme_adrbar_input_bkg");
    this.themedDrawableNames.add("theme_progress_blue_fg_normal");
    this.themedDrawableNames.add("theme_adrbar_bottom_shadow");
    this.themedDrawableNames.add("theme_home_mask_normal");
    this.themedDrawableNames.add("theme_home_mask_normal_top");
    this.themedDrawableNames.add("theme_home_nav_fold_content_shadow_left");
    this.themedDrawableNames.add("theme_home_nav_fold_content_shadow_right");
    this.themedDrawableNames.add("theme_home_nav_folder_title_bkg_open");
    this.themedDrawableNames.add("home_nav_folder_action_pressed");
    this.themedDrawableNames.add("home_nav_folder_action_normal");
    this.themedDrawableNames.add("theme_home_nav_folder_bkg");
    this.themedDrawableNames.add("navigation_weather_lbs_error");
    this.themedDrawableNames.add("theme_home_nav_search_bar");
    this.themedDrawableNames.add("theme_home_nav_search_button_pressed");
    this.themedDrawableNames.add("theme_home_nav_search_button");
    this.themedDrawableNames.add("uifw_theme_indicator_checked_fg_normal");
    this.themedDrawableNames.add("uifw_theme_indicator_unchecked_fg_normaler_bkg");
    this.themedDrawableNames.add("theme_home_nav_fold_content_shadow_bottom");
    this.themedDrawableNames.add("viewflipper_mask");
    this.themedDrawableNames.add("theme_scrollbar_horizontal_fg_normal");
    this.themedDrawableNames.add("uifw_theme_scrollbar_vertical_fg_normal");
    this.themedDrawableNames.add("uifw_fast_scroller");
    this.themedDrawableNames.add("theme_loading_fg_normal");
  }

  /**
   * Assigns ARGB_4444 to some icons and ALPHA_8 to watermarks and menu glyphs; cacheBitmap
   * converts a decoded bitmap with one of these ids down to the listed config.
   */
  private void populateDrawableConfigs() {
    Bitmap.Config my4444 = Bitmap.Config.ARGB_4444;
    Bitmap.Config myAlpha8 = Bitmap.Config.ALPHA_8;
    this.drawableConfigs.put(R.drawable.bookmark_type_bookmark_checked, my4444);
    this.drawableConfigs.put(R.drawable.bookmark_type_bookmark_unchecked, my4444);
    this.drawableConfigs.put(R.drawable.bookmark_type_home_checked, my4444);
    this.drawableConfigs.put(R.drawable.bookmark_type_home_unchecked, my4444);
    this.drawableConfigs.put(R.drawable.theme_bookmark_list_watermark_bkg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_download_watermark_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_history_watermark_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.filesystem_watermark_default, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_about_error_icon, my4444);
    this.drawableConfigs.put(R.drawable.theme_about_update_icon, my4444);
    this.drawableConfigs.put(R.drawable.theme_menu_btn_add_bookmark_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_btn_bookmark_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_btn_history_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_btn_setting_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_btn_account_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_btn_download_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_btn_share_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_btn_quit_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_btn_file_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_nightmode_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_nopicture_fg_normar, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_fullscreen_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_btn_collect_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_flow_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_nohistory_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_lockscreen_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_toolbox_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_refresh_fg_normal, myAlpha8);
    this.drawableConfigs.put(R.drawable.theme_menu_btn_video_fg_normal, myAlpha8);
  }

  /**
   * Crops a band from the ID_WHOLE bitmap into a new ARGB_8888 drawable: the top band for the
   * address bar in portrait or landscape, or the bottom band for the toolbar. Returns null when
   * overlay is off, the whole bitmap is missing, the region id is unknown, or allocation runs out
   * of memory.
   */
  private Drawable createCroppedDrawable(int i) {
    Drawable croppedDrawable = null;
    Bitmap loaded = loadBitmap(ID_WHOLE, true);
    if (loaded != null) {
      if (this.overlayEnabled) {
        Rect src = null;
        int c = 0;
        boolean valid = false;
        if (i == REGION_TOP) {
          // The crop height scales the bar height by the bitmap-to-screen ratio, e.g. a
          // 320-pixel-high bitmap, baseSize 1280 and a bar of 96 give 320*96/1280 = 24 rows.
          c = (loaded.getHeight() * DensityUtils.DimenConstants.ADDRESS_BAR_HEIGHT) / this.baseSize;
          src = new Rect(0, 0, loaded.getWidth(), c);
          valid = true;
        } else if (i == REGION_TOP_LAND) {
          // Scales the portrait result by altSize/baseSize, dividing first, so with the numbers
          // above and altSize 720 it is 24*720/1280 = 13 after integer truncation.
          c = ((loaded.getHeight() * DensityUtils.DimenConstants.ADDRESS_BAR_HEIGHT) / this.baseSize * this.altSize) / this.baseSize;
          src = new Rect(0, 0, loaded.getWidth(), c);
          valid = true;
        } else if (i == REGION_BOTTOM) {
          c = (loaded.getHeight() * DensityUtils.DimenConstants.TOOLBAR_HEIGHT) / this.baseSize;
          // Takes the last c rows of the bitmap, so the source rectangle runs from height - c to
          // height.
          src = new Rect(0, loaded.getHeight() - c, loaded.getWidth(), loaded.getHeight());
          valid = true;
        }
        
        if (valid && this.overlayEnabled) {
          try {
            Bitmap newBitmap = Bitmap.createBitmap(loaded.getWidth(), c, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newBitmap);
            Paint paint = new Paint();
            Rect dst = new Rect(0, 0, loaded.getWidth(), c);
            paint.setAntiAlias(true);
            // The new bitmap starts fully transparent, then the selected band is stretched into a
            // destination of the same size.
            cv.drawARGB(0, 0, 0, 0);
            paint.setColor(-16777216);
            cv.drawBitmap(loaded, src, dst, paint);
            croppedDrawable = new BitmapDrawable(newBitmap);
          } catch (OutOfMemoryError oom) {
          }
        }
      }
    }
    return croppedDrawable;
  }

  /**
   * Returns a live, unrecycled bitmap for the id or null; a cleared or recycled entry is deleted
   * so the next load decodes again.
   */
  private Bitmap getCachedBitmap(int id) {
      synchronized (this.bitmapLock) {
          WeakReference<Bitmap> ref = this.bitmapById.get(id);
          if (ref != null) {
              Bitmap bitmap = ref.get();
              if (bitmap != null && !bitmap.isRecycled()) {
                  return bitmap;
              }
              this.bitmapById.delete(id);
          }
          return null;
      }
  }
  
  private Drawable getOverlayDrawable(String name) {
    Drawable overlay = null;
    if (this.overlayEnabled && name != null) {
      // Only the three bar background names map to a region; any other name keeps
      // Integer.MAX_VALUE, which matches no region, so createCroppedDrawable returns null for it.
      int overlayId = Integer.MAX_VALUE;
      
      if (name.equals("theme_adrbar_bkg_normal")) {
        overlayId = REGION_TOP;
      } else if (name.equals("theme_adrbar_bkg_normal_land")) {
        overlayId = REGION_TOP_LAND;
      } else if (name.equals("theme_toolbar_read_bkg_normal")) {
        overlayId = REGION_BOTTOM;
      }
      overlay = createCroppedDrawable(overlayId);
    }
    return overlay;
  }

  /**
   * Builds themeRoot + skinName + "/" + filePath, e.g. "skins/" + "blue" + "/" + "bar.png" gives
   * "skins/blue/bar.png", then makes it absolute for file-based storage types; other types keep it
   * relative for asset lookup.
   */
  private String resolveFilePath(String filePath) {
    String result = new StringBuilder(themeRoot).append(skinName).append("/").append(filePath).toString();
    if (storageType == 3) {
        result = Environment.getExternalStorageDirectory() + "/" + result;
      } else if (storageType == 2 || storageType == 4 || storageType == 5) {
          File file = DrawAssets.getExternalDir();
          if (file != null) {
              result = file.getAbsolutePath() + "/" + result;
            }
      }
    return result;
  }

  /**
   * Opens base + ".webp" from the same source openSource would use for this storage type; throws
   * IOException when it does not exist.
   */
  private InputStream openWebpAsset(String basePath) throws IOException {
    InputStream webpStream = null;
    if (storageType == 3 || storageType == 2 || storageType == 4 || storageType == 5) {
      webpStream = DrawAssets.openFile(basePath + ".webp");
    } else {
      webpStream = DrawAssets.getAssets().open(basePath + ".webp");
    }
    return webpStream;
  }

  /**
   * Same stale-entry handling as getCachedBitmap, but for the name-keyed cache.
   */
  private Bitmap getCachedBitmapByName(String name) {
      synchronized (this.bitmapLock) {
          WeakReference<Bitmap> ref = this.bitmapByName.get(name);
          if (ref != null) {
              Bitmap cachedBitmap = ref.get();
              if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                  return cachedBitmap;
              }
              this.bitmapByName.remove(name);
          }
          return null;
      }
  }

  /**
   * Each hit returns a new Drawable built from the cached constant state, so callers can change
   * bounds or state without affecting other holders.
   */
  private Drawable getCachedDrawable(String name) {
    synchronized (this.drawableLock) {
        WeakReference<Drawable.ConstantState> ref = this.drawableStateByName.get(name);
        if (ref != null) {
            Drawable.ConstantState state = ref.get();
            if (state != null) {
              return state.newDrawable();
            }
            this.drawableStateByName.remove(name);
        }
    }
    return null;
  }

  /**
   * Tries the primary color (through its alias), then the wallpaper color when overlay is on, then
   * the fallback color, treating -2 from each as a miss; -2 is also returned for an empty name or
   * a missing or empty primary document.
   */
  public int getColor(String name) {
    if (!TextUtils.isEmpty(name)) {
      if (this.primaryConfig != null && !this.primaryConfig.isEmpty()) {
        String alias = resolveAlias(this.primaryConfig, "color", name);
        int color = this.primaryConfig.getColor("color", alias);
        if (color == -2 && this.overlayEnabled) {
          color = getWallpaperColor(name);
        }
        if (color == -2) {
          color = getFallbackColor(name);
        }
        return color;
      }
    }
    return -2;
  }

  /**
   * Caps the bitmap's quality using drawableConfigs: e.g. an ARGB_8888 bitmap (rank 4) registered
   * as ALPHA_8 (rank 0) is copied to ALPHA_8 and the original recycled, so callers must keep only
   * the returned bitmap. Ids not in the table are cached unchanged.
   */
  public Bitmap cacheBitmap(int id, Bitmap bitmap) {
    Bitmap result = bitmap;
    Bitmap.Config expectedConfig = this.drawableConfigs.get(id);
    
    if (expectedConfig != null) {
      Bitmap.Config actualConfig = bitmap.getConfig();
      int actualRank = this.configRank[actualConfig.ordinal()];
      int expectedRank = this.configRank[expectedConfig.ordinal()];
      if (actualRank > expectedRank) {
        // If the copy fails and returns null, the original bitmap is cached and returned instead.
        Bitmap converted = bitmap.copy(expectedConfig, false);
        if (converted != null) {
          bitmap.recycle();
          result = converted;
        }
      }
    }

    synchronized (this.bitmapLock) {
        this.bitmapById.put(id, new WeakReference<Bitmap>(result));
    }
    return result;
  }

  /**
   * Lookup order: placeholder check, primary skin by id (which also checks the id cache),
   * wallpaper when overlay is on, fallback skin, the id cache again, and finally the app resource
   * with this id. Out of memory is reported to QBUIAppEngine and yields null.
   */
  public Bitmap loadBitmap(int id, boolean isLarge) {
    Bitmap result = null;
    if (appContext == null) {
        return result;
    }
    
    try {
      // An id whose primary value is "f" yields null without consulting any other source.
      if (isPlaceholder(id)) {
          return result;
      }
      
      Bitmap loaded = getBitmapByResId(id, isLarge);
      if (loaded == null) {
          if (this.overlayEnabled) {
            loaded = loadWallpaperBitmapById(id);
          }
  
          if (loaded == null) {
            loaded = loadFallbackBitmapById(id);
          }
      }

      // When no skin layer has the image, the app's built-in resource is decoded once and cached
      // under the same id.
      if (loaded == null) {
          loaded = getCachedBitmap(id);
          if (loaded == null || loaded.isRecycled()) {
            loaded = null;
            try {
                loaded = BitmapFactory.decodeResource(appContext.getResources(), id);
              } catch (Exception ex) {
            }
            
            if (loaded != null) {
              loaded = cacheBitmap(id, loaded);
            }
          }
      }
      
      result = loaded;
    } catch (OutOfMemoryError oom) {
      // The message is passed unchanged to the engine's out-of-memory handler, and result stays
      // null.
      QBUIAppEngine.getInstance().onOutOfMemoryError("内存不足请关闭一些窗口");
    }
    
    return result;
  }

  /**
   * Loads a skin thumbnail as ARGB_8888 from the bundled assets under skin/icon/, then from the
   * skins directory, then for .png names from a .webp asset of the same base; null when none opens
   * or skinItem is null. The result is not cached.
   */
  public Bitmap loadSkinIcon(SkinItem skinItem) {
    Bitmap result = null;
    if (skinItem == null) {
        return result;
    }
    
    String assetPath = "skin/icon/" + skinItem.thumbBmpName;
    InputStream is = null;
    boolean isWebp = false;
    
    try {
      if (!TextUtils.isEmpty(assetPath)) {
          is = BrowserFileHelper.getAssetManager().open(assetPath);
          // The length check guarantees the path is longer than ".webp" before testing the suffix.
          isWebp = assetPath.length() > 5 && assetPath.endsWith(".webp");
      }
    } catch (IOException e) {
        // Not bundled: try the skins directory, then a .webp asset in place of a .png
        String fullPath = BrowserFileHelper.getSkinsDir().getPath() + "/" + skinItem.thumbBmpName;
        try {
          is = FileUtils.openInputStream(fullPath);
        } catch (IOException ex) {
          String name = skinItem.thumbBmpName;
          int length = name.length();
          // E.g. "blue.png" becomes "skin/icon/blue.webp"; names not ending in .png get no webp
          // retry.
          if (length > 4 && name.endsWith(".png")) {
            int newLength = length - 4;
            String webpPath = "skin/icon/" + name.substring(0, newLength) + ".webp";
            try {
              boolean opened = true;
              if (!TextUtils.isEmpty(webpPath)) {
                  is = BrowserFileHelper.getAssetManager().open(webpPath);
              } else {
                  opened = false;
              }
              isWebp = opened;
            } catch (IOException ex2) {
            }
          }
        }
    }
    
      if (is != null) {
        result = bitmapDecoder.decodeBuffered(is, Bitmap.Config.ARGB_8888, isWebp);
        try {
          is.close();
        } catch (IOException e2) {
        }
      }
    
    return result;
  }

  /**
   * Replaces any earlier entry for the name and returns the same bitmap, so it can be used inline
   * in a return.
   */
  public Bitmap cacheBitmapByName(String name, Bitmap bitmap) {
    synchronized (this.bitmapLock) {
        this.bitmapByName.put(name, new WeakReference<Bitmap>(bitmap));
        return bitmap;
    }
  }

  /**
   * Order: name cache, cropped overlay band, primary skin, wallpaper when overlay is on, then
   * fallback skin; a result from any layer is cached by name, and nothing is cached when all miss.
   * Returns null for an empty name or a missing or empty primary document.
   */
  public synchronized Drawable getDrawable(String name, boolean isThemed) {
    Drawable result = null;

    if (!TextUtils.isEmpty(name) && this.primaryConfig != null && !this.primaryConfig.isEmpty()) {
        // With overlay on, this background is served as a bitmap through getBitmapByName, which
        // processes it in getBitmapFromPrimary; it bypasses the drawable cache.
        if (name.equals("theme_func_content_image_bkg_normal") && this.overlayEnabled) {
            Bitmap loaded = getBitmapByName(name, true);
            if (loaded != null) {
                result = new BitmapDrawable(loaded);
            }
        } else {
          result = getCachedDrawable(name);
          if (result == null) {
              result = getOverlayDrawable(name);
              if (result == null) {
                result = loadDrawableDefault(name, isThemed);
                if (result == null) {
                  if (this.overlayEnabled) {
                    result = loadWallpaperDrawable(name);
                  }
                  if (result == null) {
                    result = loadFallbackDrawable(name);
                    if (result == null) {
                        return result;
                    }
                  }
                }
              }
              // Reached only with a non-null result, since a complete miss has already returned
              // above.
              cacheDrawable(name, result);
          }
        }
    }
    return result;
  }

  /**
   * Like getDrawable but limited to the cache, the primary skin and the fallback skin, with no
   * overlay crop or wallpaper layer; passes flag through to the tiled decoder.
   */
  public synchronized Drawable getPrimaryDrawable(String name, boolean isThemed, boolean flag) {
    Drawable result = null;

    if (this.primaryConfig != null && !this.primaryConfig.isEmpty()) {
        result = getCachedDrawable(name);
        if (result == null) {
          result = loadPrimaryDrawable(name, isThemed, flag);
          if (result == null) {
            result = loadFallbackDrawable(name);
            if (result == null) {
              return result;
            }
          }
          cacheDrawable(name, result);
        }
    }
    
    return result;
  }

  public BitmapLoader getBitmapDecoder() {
      return this.bitmapDecoder;
  }

  /**
   * Types 2, 3, 4 and 5 read a file path through DrawAssets.openFile; any other type reads the
   * path as an asset name. Missing resources surface as IOException, which callers turn into the
   * .webp retry.
   */
  public InputStream openSource(int storageType, String resourcePath) throws IOException {
      InputStream is = null;
      if (storageType != 3 && storageType != 2 && storageType != 4 && storageType != 5) {
          is = DrawAssets.getAssets().open(resourcePath);
      } else {
          is = DrawAssets.openFile(resourcePath);
      }
      return is;
  }

  public void setStorageType(int storageType) {
      this.storageType = storageType;
  }

  public void setPrimaryConfig(IniFileParser.IniDocument primaryConfig) {
      this.primaryConfig = primaryConfig;
  }

  /**
   * Keys are wallpaper ids compared against wallpaperId; the map is stored as given, not copied
   * here.
   */
  public void setWallpaperConfigs(HashMap<String, IniFileParser.IniDocument> wallpaperConfigs) {
      this.wallpaperConfigs = wallpaperConfigs;
  }

  /**
   * Looks up the name for the id in the primary "color" section without alias or fallback,
   * returning -2 when the primary document is missing or empty.
   */
  public int getColorByResId(int resourceId) {
    if (this.primaryConfig != null && !this.primaryConfig.isEmpty()) {
      String name = ResourceNameTableA.getName(resourceId);
      return this.primaryConfig.getColor("color", name);
    } else {
      return -2;
    }
  }

  /**
   * Same alias rule as resolveAlias, applied to the current wallpaper's "color" section; -2 when
   * wallpaperId is empty, unknown, or its document is null or empty.
   */
  public int getWallpaperColor(String name) {
    if (TextUtils.isEmpty(this.wallpaperId)) {
      return -2;
    }
    
    if (this.wallpaperConfigs.containsKey(this.wallpaperId)) {
      IniFileParser.IniDocument doc = this.wallpaperConfigs.get(this.wallpaperId);
      if (doc != null && !doc.isEmpty()) {
        if (SkinResourceNames.resourceNameMap.containsKey(name)) {
          String alias = SkinResourceNames.resourceNameMap.get(name);
          if (doc.hasValue("color", alias)) {
            name = alias;
          }
        }
        return doc.getColor("color", name);
      } else {
        return -2;
      }
    }
    
    return -2;
  }

    /**
     * Checks the id cache, then decodes the primary skin file named for the id; null when the
     * primary document is missing or empty, or the file cannot be decoded.
     */
    public Bitmap getBitmapByResId(int id, boolean isLarge) {
        if (this.primaryConfig == null || this.primaryConfig.isEmpty()) {
            return null;
        }
        Bitmap bitmap = getCachedBitmap(id);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        // With overlay on, ID_WHOLE reads the file named for ID_SPECIAL, yet the result is still
        // cached under ID_WHOLE.
        String name = ResourceNameTableA.getName(id == ID_WHOLE && this.overlayEnabled ? ID_SPECIAL : id);
        Bitmap decoded = decodePrimaryBitmap(this.primaryConfig.getValue("drawable", name), isLarge);
        if (decoded == null) {
            return null;
        }
        // Only ID_SPECIAL itself goes through downscaleAndBlur, so the ID_WHOLE substitution above
        // keeps full size.
        if (id == ID_SPECIAL && this.overlayEnabled) {
            Bitmap blurred = downscaleAndBlur(decoded);
            if (blurred != null) {
                return cacheBitmap(id, blurred);
            }
        }
        return cacheBitmap(id, decoded);
    }

    /**
     * Order: primary skin (which checks the name cache first), wallpaper when overlay is on,
     * fallback skin, then the name cache; out of memory yields null.
     */
    public Bitmap getBitmapByName(String name, boolean isLarge) {
        if (this.appContext == null) {
            return null;
        }
        try {
            Bitmap result = getBitmapFromPrimary(name, isLarge);
            if (result == null) {
                if (this.overlayEnabled) {
                    result = loadWallpaperBitmapByName(name);
                }
                if (result == null) {
                    result = loadFallbackBitmap(name);
                }
            }
            // The final cache check can still find a bitmap cached by name elsewhere, e.g. through
            // cacheBitmapByName.
            if (result == null) {
                Bitmap cached = getCachedBitmapByName(name);
                if (cached == null || cached.isRecycled()) {
                    return null;
                }
                result = cached;
            }
            return result;
        } catch (OutOfMemoryError oom) {
            return null;
        }
    }

  /**
   * Drops every id-cache slot and additionally recycles a live bitmap only when overlayConfig has
   * a non-empty "drawable" value for its resource name; bitmaps without such an entry are merely
   * dereferenced.
   */
  public void clearBitmapCache() {
    synchronized (this.bitmapLock) {
        int size = this.bitmapById.size();
        IniFileParser.IniDocument overlay = this.overlayConfig;
        for (int index = 0; index < size; ++index) {
          WeakReference<Bitmap> ref = this.bitmapById.valueAt(index);
          if (ref != null) {
              Bitmap bitmapRef = ref.get();
              int key = this.bitmapById.keyAt(index);
              String name = ResourceNameTableA.getName(key);
              if (overlay != null && bitmapRef != null && !TextUtils.isEmpty(name)) {
                  String overlayValue = overlay.getValue("drawable", name);
                  if (!bitmapRef.isRecycled() && !TextUtils.isEmpty(overlayValue)) {
                      bitmapRef.recycle();
                  }
              }
            // Slots are set to null rather than removed, and getCachedBitmap treats a null
            // reference as a miss.
            this.bitmapById.setValueAt(index, null);
          }
        }
        this.drawableStates.clear();
        // The collection request runs on a separate thread so the caller, which holds bitmapLock,
        // does not wait for it.
        new Thread() {
            @Override
            public void run() {
                System.gc();
            }
        }.start();
    }
  }

  public void setFallbackConfig(IniFileParser.IniDocument fallbackConfig) {
      this.fallbackConfig = fallbackConfig;
  }

  /**
   * Reads the fallback "color" section without alias; fallbackConfig must already be set.
   */
  public int getFallbackColor(String name) {
      return this.fallbackConfig.getColor("color", name);
  }

  /**
   * Checks the name cache, then decodes the primary skin file for the name through its alias and
   * caches the result under the name as requested; null for an empty name or when the primary
   * document is missing or empty.
   */
  public Bitmap getBitmapFromPrimary(String name, boolean flag) {
    if (TextUtils.isEmpty(name)) {
        return null;
    }
    
    if (this.primaryConfig != null && !this.primaryConfig.isEmpty()) {
        Bitmap cached = getCachedBitmapByName(name);
        if (cached != null && !cached.isRecycled()) {
          return cached;
        } else {
          String lookupName = name;
          // With overlay on, the browser content background reads the function background's file
          // but is cached under its own name.
          if (this.overlayEnabled && name.equals("theme_browser_content_image_bkg_normal")) {
            lookupName = "theme_func_content_image_bkg_normal";
          }
          lookupName = resolveAlias(this.primaryConfig, "drawable", lookupName);
          String path = this.primaryConfig.getValue("drawable", lookupName);
          Bitmap decoded = decodePrimaryBitmap(path, flag);
          if (decoded == null) {
            return null;
          } else if (this.overlayEnabled && name.equals("theme_func_content_image_bkg_normal")) {
            Bitmap blurred = downscaleAndBlur(decoded);
            return cacheBitmapByName(name, blurred);
          } else {
            return cacheBitmapByName(name, decoded);
          }
        }
    }
    return null;
  }

  /**
   * Name-keyed counterpart of clearBitmapCache: recycles only bitmaps that overlayConfig names,
   * then empties the map and requests a collection on another thread.
   */
  public void clearNamedBitmapCache() {
    synchronized (this.bitmapLock) {
        IniFileParser.IniDocument overlay = this.overlayConfig;
        for (Map.Entry<String, WeakReference<Bitmap>> entry : this.bitmapByName.entrySet()) {
          WeakReference<Bitmap> ref = entry.getValue();
          if (ref != null) {
            Bitmap bitmap = ref.get();
            String name = entry.getKey();
            if (overlay != null && bitmap != null && !TextUtils.isEmpty(name)) {
              String overlayValue = overlay.getValue("drawable", name);
              if (!bitmap.isRecycled() && !TextUtils.isEmpty(overlayValue)) {
                bitmap.recycle();
              }
            }
            // Replacing the value of an existing key is not a structural change, so the entry-set
            // iteration continues safely.
            this.bitmapByName.put(name, null);
          }
        }
        
        this.bitmapByName.clear();
        new Thread() {
            @Override
            public void run() {
                System.gc();
            }
        }.start();
    }
  }

  public void setOverlayConfig(IniFileParser.IniDocument overlayConfig) {
    this.overlayConfig = overlayConfig;
  }

  /**
   * True when the primary "drawable" section has a non-empty value under the id's name; no alias
   * is applied.
   */
  public boolean hasPrimaryDrawable(int resourceId) {
    if (this.primaryConfig != null && !this.primaryConfig.isEmpty()) {
        String name = ResourceNameTableA.getName(resourceId);
        String value = this.primaryConfig.getValue("drawable", name);
        if (!TextUtils.isEmpty(value)) {
            return true;
        }
    }
    return false;
  }

  /**
   * Decodes the fallback skin drawable named for the id from skin/bmp/lsjd/, with the usual .webp
   * retry; not cached here.
   */
  public Drawable loadFallbackDrawableById(int resourceId) {
    InputStream is = null;
    Drawable result = null;
    if (this.fallbackConfig != null && !this.fallbackConfig.isEmpty()) {
      String name = ResourceNameTableA.getName(resourceId);
      String value = this.fallbackConfig.getValue("drawable", name);
      if (!TextUtils.isEmpty(value)) {
        String assetPath = "skin/bmp/lsjd/" + value;
        boolean isWebp = value.endsWith(".webp");
        
        try {
          is = DrawAssets.getAssets().open(assetPath);
        } catch (IOException e) {
          if (!TextUtils.isEmpty(assetPath)
                  && (assetPath.endsWith(".png") || assetPath.endsWith(".jpg"))) {
              String basePath = assetPath.substring(0, assetPath.length() - 4);
              try {
                is = DrawAssets.getAssets().open(basePath + ".webp");
                isWebp = true;
              } catch (IOException e2) {
            }
          }
        }

        if (is != null) {
          result = bitmapDecoder.decodeDrawable(is, isWebp && initialized, false);
          if (is != null) {
            try {
              is.close();
            } catch (IOException e) {
            }
          }
        }
      }
    }
    return result;
  }

    /**
     * Decodes a drawable from the current wallpaper's asset folder using the name's alias when
     * present; null when wallpaperId is empty or unknown, the document is null or empty, or no
     * file opens. Not cached here; getDrawable caches it.
     */
    public Drawable loadWallpaperDrawable(String name) {
        Drawable result = null;
        if (TextUtils.isEmpty(this.wallpaperId)) {
            return null;
        }
        if (this.wallpaperConfigs.containsKey(this.wallpaperId)) {
            IniFileParser.IniDocument wallpaper = this.wallpaperConfigs.get(this.wallpaperId);
            if (wallpaper == null || wallpaper.isEmpty()) {
                return null;
            }
            name = resolveAlias(wallpaper, "drawable", name);
            String value = wallpaper.getValue("drawable", name);
            if (!TextUtils.isEmpty(value)) {
                // E.g. wallpaperId "3" and value "bg.jpg" give "skin/bmp/wallpaper_3/bg.jpg",
                // retried as "skin/bmp/wallpaper_3/bg.webp".
                String assetPath = "skin/bmp/wallpaper_" + this.wallpaperId + "/" + value;
                boolean isWebp = value.endsWith(".webp");
                InputStream is = null;
                try {
                    is = DrawAssets.getAssets().open(assetPath);
                } catch (IOException e) {
                    if (!TextUtils.isEmpty(assetPath) && (assetPath.endsWith(".png") || assetPath.endsWith(".jpg"))) {
                        String basePath = assetPath.substring(0, assetPath.length() - 4);
                        try {
                            is = DrawAssets.getAssets().open(basePath + ".webp");
                            isWebp = true;
                        } catch (IOException e2) {
                        }
                    }
                }
                if (is == null) {
                    return null;
                }
                result = this.bitmapDecoder.decodeDrawable(is, isWebp && this.initialized, false);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                    }
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Empties the id-keyed drawable cache under drawableLock; drawables already handed out keep
     * working because each was built from its state independently.
     */
    public void clearDrawableStates() {
        synchronized (this.drawableLock) {
            int size = this.drawableStates.size();
            for (int index = 0; index < size; ++index) {
                WeakReference<Drawable.ConstantState> ref = this.drawableStates.valueAt(index);
                if (ref != null && ((Drawable.ConstantState) ref.get()) != null) {
                    this.drawableStates.setValueAt(index, null);
                }
            }
            this.drawableStates.clear();
        }
    }

    /**
     * Id-keyed wallpaper bitmap load, decoded as RGB_565 and stored through cacheBitmap so the
     * drawableConfigs cap still applies; the name comes from ResourceNameTableA with no alias.
     */
    public Bitmap loadWallpaperBitmapById(int id) {
        Bitmap bitmap = null;
        IniFileParser.IniDocument wallpaper;
        if (TextUtils.isEmpty(this.wallpaperId)) {
            return null;
        } else if (this.wallpaperConfigs.containsKey(this.wallpaperId)) {
            wallpaper = this.wallpaperConfigs.get(this.wallpaperId);
            if (wallpaper == null || wallpaper.isEmpty()) {
                return null;
            }
            String value = wallpaper.getValue("drawable", ResourceNameTableA.getName(id));
            if (!TextUtils.isEmpty(value)) {
                String assetPath = "skin/bmp/wallpaper_" + this.wallpaperId + "/" + value;
                boolean isWebp = value.endsWith(".webp");
                InputStream is = null;
                try {
                    is = DrawAssets.getAssets().open(assetPath);
                } catch (IOException e) {
                    if (!TextUtils.isEmpty(assetPath) && (assetPath.endsWith(".png") || assetPath.endsWith(".jpg"))) {
                        String basePath = assetPath.substring(0, assetPath.length() - 4);
                        try {
                            is = DrawAssets.getAssets().open(basePath + ".webp");
                            isWebp = true;
                        } catch (IOException e2) {
                        }
                    }
                }
                if (is == null) {
                    return null;
                }
                bitmap = this.bitmapDecoder.decodeBuffered(is, Bitmap.Config.RGB_565, isWebp && this.initialized);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                    }
                }
                if (bitmap != null) {
                    return cacheBitmap(id, bitmap);
                }
            }
        }
        return bitmap;
    }

  /**
   * Decodes a fallback skin drawable by exact name (no alias) from skin/bmp/lsjd/, with the .webp
   * retry; null when the fallback document is missing or empty or has no file for the name.
   */
  public Drawable loadFallbackDrawable(String name) {
    InputStream is = null;
    Drawable result = null;
    if (this.fallbackConfig != null && !this.fallbackConfig.isEmpty()) {
      String value = this.fallbackConfig.getValue("drawable", name);
      if (!TextUtils.isEmpty(value)) {
        String assetPath = "skin/bmp/lsjd/" + value;
        boolean isWebp = value.endsWith(".webp");
        
        try {
          is = DrawAssets.getAssets().open(assetPath);
        } catch (IOException e) {
          if (!TextUtils.isEmpty(assetPath) && 
              (assetPath.endsWith(".png") || assetPath.endsWith(".jpg"))) {
            String basePath = assetPath.substring(0, assetPath.length() - 4);
            try {
              is = DrawAssets.getAssets().open(basePath + ".webp");
              isWebp = true;
            } catch (IOException e2) {
            }
          }
        }
        
        if (is == null) {
            return result;
        }
        
        result = bitmapDecoder.decodeDrawable(is, isWebp && initialized, false);
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
          }
        }
      }
    }
    return result;
  }

  /**
   * Empties the name-keyed drawable cache, so the next getDrawable call decodes again from the
   * current skin layers.
   */
  public void clearDrawableStateNames() {
    synchronized (this.drawableLock) {
        for (Map.Entry<String, WeakReference<Drawable.ConstantState>> entry : this.drawableStateByName.entrySet()) {
          WeakReference<Drawable.ConstantState> ref = entry.getValue();
          if (ref != null) {
            Drawable.ConstantState state = ref.get();
            String name = entry.getKey();
            this.drawableStateByName.put(name, null);
          }
        }
        
        this.drawableStateByName.clear();
    }
  }

  /**
   * Fallback counterpart of loadWallpaperBitmapById: decodes as RGB_565 from skin/bmp/lsjd/ and
   * caches by id through cacheBitmap.
   */
  public Bitmap loadFallbackBitmapById(int resourceId) {
    InputStream is = null;
    Bitmap result = null;
    if (this.fallbackConfig != null && !this.fallbackConfig.isEmpty()) {
      String name = ResourceNameTableA.getName(resourceId);
      String value = this.fallbackConfig.getValue("drawable", name);
      if (!TextUtils.isEmpty(value)) {
        String assetPath = "skin/bmp/lsjd/" + value;
        boolean isWebp = value.endsWith(".webp");
        
        try {
          is = DrawAssets.getAssets().open(assetPath);
        } catch (IOException e) {
          if (!TextUtils.isEmpty(assetPath)
                  && (assetPath.endsWith(".png") || assetPath.endsWith(".jpg"))) {
              String basePath = assetPath.substring(0, assetPath.length() - 4);
              try {
                is = DrawAssets.getAssets().open(basePath + ".webp");
                isWebp = true;
              } catch (IOException e2) {
            }
          }
        }

        if (is == null) {
          return null;
        }

        result = bitmapDecoder.decodeBuffered(is, Bitmap.Config.RGB_565, isWebp && initialized);
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
          }
        }
      
        if (result != null) {
          return cacheBitmap(resourceId, result);
        }
      }
    }
    return result;
  }

    /**
     * Looks up the alias in the wallpaper document but caches under the name as passed in, so
     * later name-cache hits use the caller's name.
     */
    public Bitmap loadWallpaperBitmapByName(String name) {
        Bitmap bitmap = null;
        IniFileParser.IniDocument wallpaper;
        if (TextUtils.isEmpty(this.wallpaperId)) {
            return null;
        } else if (this.wallpaperConfigs.containsKey(this.wallpaperId)) {
            wallpaper = this.wallpaperConfigs.get(this.wallpaperId);
            if (wallpaper == null || wallpaper.isEmpty()) {
                return null;
            }
            String value = wallpaper.getValue("drawable", resolveAlias(wallpaper, "drawable", name));
            if (!TextUtils.isEmpty(value)) {
                String assetPath = "skin/bmp/wallpaper_" + this.wallpaperId + "/" + value;
                boolean isWebp = value.endsWith(".webp");
                InputStream is = null;
                try {
                    is = DrawAssets.getAssets().open(assetPath);
                } catch (IOException e) {
                    if (!TextUtils.isEmpty(assetPath) && (assetPath.endsWith(".png") || assetPath.endsWith(".jpg"))) {
                        String basePath = assetPath.substring(0, assetPath.length() - 4);
                        try {
                            is = DrawAssets.getAssets().open(basePath + ".webp");
                            isWebp = true;
                        } catch (IOException e2) {
                        }
                    }
                }
                if (is == null) {
                    return null;
                }
                bitmap = this.bitmapDecoder.decodeBuffered(is, Bitmap.Config.RGB_565, isWebp && this.initialized);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                    }
                }
                if (bitmap != null) {
                    return cacheBitmapByName(name, bitmap);
                }
            }
        }
        return bitmap;
    }

  /**
   * Decodes a fallback bitmap by exact name as RGB_565 and caches it by that name; null for an
   * empty name or when nothing opens.
   */
  public Bitmap loadFallbackBitmap(String name) {
    InputStream is = null;
    Bitmap result = null;
    
    if (TextUtils.isEmpty(name)) {
        return result;
    }
    
    if (this.fallbackConfig != null && !this.fallbackConfig.isEmpty()) {
      String value = this.fallbackConfig.getValue("drawable", name);
      if (!TextUtils.isEmpty(value)) {
        String assetPath = "skin/bmp/lsjd/" + value;
        boolean isWebp = value.endsWith(".webp");
        
        try {
          is = DrawAssets.getAssets().open(assetPath);
        } catch (IOException e) {
          if (!TextUtils.isEmpty(assetPath) && 
              (assetPath.endsWith(".png") || assetPath.endsWith(".jpg"))) {
              String basePath = assetPath.substring(0, assetPath.length() - 4);
            try {
              is = DrawAssets.getAssets().open(basePath + ".webp");
              isWebp = true;
            } catch (IOException e2) {
            }
          }
        }
        
        if (is == null) {
            return result;
        }
        
        result = bitmapDecoder.decodeBuffered(is, Bitmap.Config.RGB_565, isWebp && initialized);
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
          }
        }
        
        if (result != null) {
          return cacheBitmapByName(name, result);
        }
      }
    }
    return result;
  }

  /**
   * An id whose primary "drawable" value is exactly "f" is a placeholder, and loadBitmap returns
   * null for it; a ClassCastException during the lookup counts as not a placeholder.
   */
  public boolean isPlaceholder(int resourceId) {
    try {
      String name = ResourceNameTableA.getName(resourceId);
      if (!TextUtils.isEmpty(name) && this.primaryConfig != null) {
        String value = this.primaryConfig.getValue("drawable", name);
        if (!TextUtils.isEmpty(value) && value.equals("f")) {
          return true;
        }
      }
    } catch (ClassCastException cce) {}
    
    return false;
  }

  public void setSkinName(String skinName) {
      this.skinName = skinName;
  }

  public void setThemeRoot(String themeRoot) {
      this.themeRoot = themeRoot;
  }

  /**
   * Shorthand for loadBitmap with the low-quality flag, so a primary skin file is decoded as
   * RGB_565.
   */
  public Bitmap getBitmap(int id) {
      return loadBitmap(id, false);
  }

  public boolean isThemedDrawable(String name) {
      return this.themedDrawableNames.contains(name);
  }

  /**
   * Uses only the id cache and the app's own resources, skipping every skin layer; decode failures
   * and out of memory both yield null, and a decoded bitmap goes through cacheBitmap.
   */
  public Bitmap loadBitmapFromResources(int id) {
    Bitmap cached = getCachedBitmap(id);
    if (cached != null && !cached.isRecycled()) {
        return cached;
    }
    
    Bitmap decoded = null;
    try {
        decoded = BitmapFactory.decodeResource(appContext.getResources(), id);
    } catch (Exception | OutOfMemoryError ignored) {
    }
    
    return decoded != null ? cacheBitmap(id, decoded) : null;
  }

  /**
   * Shorthand for getBitmapByName with the low-quality flag, decoding a primary skin file as
   * RGB_565.
   */
  public Bitmap getBitmapByNameDefault(String name) {
      return getBitmapByName(name, false);
  }
}
