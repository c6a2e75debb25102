/*
 * Maps account items to icon bitmaps, using a pipe-separated config file that is read from the app
 * assets once, on the first lookup. ensureLoaded runs loadConfig one time, which files each usable
 * line under either a numeric id or a name. The icon spec in that line is either an asset path
 * under the config directory or a drawable resource name. loadBitmap finds the entry by the item's
 * id and then by its icon name, and decodes the resource or asset. It returns null on any failure.
 */
package com.tencent.mtt.base.account.fastlink;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class IconLoader {
    /**
     * Computed once, when the class is first initialised; every "assets:" spec is resolved against
     * it.
     */
    static final String assetsRoot = BrowserFileHelper.getAppConfDir();
    /**
     * Created lazily by the first successful registration. It stays null when none exist, which is
     * why every lookup null-checks it.
     */
    HashMap<String, IconSource> namedIcons = null;
    SparseArray<IconSource> idIcons = null;
    /**
     * Set true even when the config is missing or empty, so a failed parse is never retried.
     */
    boolean loaded = false;

    /**
     * Returns 0 for an empty name, and getIdentifier also yields 0 when no such drawable exists.
     * Callers treat any non-positive result as "not found".
     */
    int resolveDrawableId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        String pckg = BrowserEngine.getInstance().getContext().getPackageName();
        return ResourceHelper.getResources2().getIdentifier(name, "drawable", pckg);
    }

    IconSource findIconById(int id) {
        ensureLoaded();
        if (this.idIcons != null) {
            return this.idIcons.get(id);
        }
        return null;
    }

    synchronized void ensureLoaded() {
        if (!this.loaded) {
            loadConfig();
            this.loaded = true;
        }
    }

    /**
     * Ids below 1 and specs with neither known prefix are ignored, and a later line with the same
     * id replaces the earlier entry. Example: id 12 with "assets:icons/a.png" stores assetsRoot +
     * "/icons/a.png".
     */
    void registerIdIcon(int id, String What) {
        if (id >= 1 && !TextUtils.isEmpty(What)) {
            if (What.startsWith("assets:")) {
                if (this.idIcons == null) {
                    this.idIcons = new SparseArray<>();
                }
                String assetPath = assetsRoot + "/" + What.substring("assets:".length());
                IconSource source = new IconSource(assetPath);
                this.idIcons.put(id, source);
                return;
            }
            if (What.startsWith("drawable:")) {
                // A drawable spec is kept only when the name resolves to a real resource id, so
                // unknown names leave no entry.
                int resId = resolveDrawableId(What.substring("drawable:".length()));
                if (resId > 0) {
                    if (this.idIcons == null) {
                        this.idIcons = new SparseArray<>();
                    }
                    IconSource source2 = new IconSource(resId);
                    this.idIcons.put(id, source2);
                }
            }
        }
    }

    /**
     * Same rules as registerIdIcon, keyed by name. A non-null but empty toIcon passes the guard,
     * matches no prefix and stores nothing.
     */
    void registerNamedIcon(String What, String toIcon) {
        if (!TextUtils.isEmpty(What) && toIcon != null) {
            if (toIcon.startsWith("assets:")) {
                if (this.namedIcons == null) {
                    this.namedIcons = new HashMap<>();
                }
                String assetPath = assetsRoot + "/" + toIcon.substring("assets:".length());
                IconSource source = new IconSource(assetPath);
                this.namedIcons.put(What, source);
                return;
            }
            if (toIcon.startsWith("drawable:")) {
                int resId = resolveDrawableId(toIcon.substring("drawable:".length()));
                if (resId > 0) {
                    if (this.namedIcons == null) {
                        this.namedIcons = new HashMap<>();
                    }
                    IconSource source2 = new IconSource(resId);
                    this.namedIcons.put(What, source2);
                }
            }
        }
    }

    public boolean hasIcon(AccountInfo2 item) {
        return item != null && findIcon(item) != null;
    }

    /**
     * Each IconSource holds either a resource id or an asset path, so only one decode branch does
     * real work. OutOfMemoryError, decode exceptions and IOException are all swallowed, which
     * leaves null.
     */
    public Bitmap loadBitmap(AccountInfo2 item) {
        IconSource ics;
        Bitmap result = null;
        if (item != null && (ics = findIcon(item)) != null) {
            if (ics.resId > 0) {
                try {
                    result = BitmapFactory.decodeResource(ResourceHelper.getResources2(), ics.resId);
                } catch (OutOfMemoryError e) {
                } catch (Exception e2) {
                }
            }
            // Also reached when a resource decode fails, but only asset entries have a path to
            // fall back on.
            if (result == null && !TextUtils.isEmpty(ics.path)) {
                try {
                    result = decodeAsset(ics.path);
                } catch (IOException e3) {
                }
            }
        }
        return result;
    }

    IconSource findIconByName(String name) {
        ensureLoaded();
        if (name != null && this.namedIcons != null) {
            return this.namedIcons.get(name);
        }
        return null;
    }

    /**
     * The loaded check repeats here so a direct call after loading does nothing. The stream is
     * closed on every path, and an IOException leaves text null so nothing is registered. Any
     * other Throwable is rethrown after the stream is closed.
     */
    synchronized void loadConfig() {
        if (!this.loaded) {
            String configPath = BrowserFileHelper.getAppIniPath();
            InputStream is = null;
            String text = null;
            try {
                is = BrowserFileHelper.openAssetStream(configPath);
                if (is != null) {
                    text = BrowserFileHelper.readStreamAsString(is, "UTF-8");
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e2) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                    }
                }
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e4) {
                    }
                }
                throw th;
            }
            if (!TextUtils.isEmpty(text)) {
                // Lines are split only on "\r\n".
                String[] lines = text.split("\r\n");
                if (lines != null && lines.length >= 1) {
                    int i = 0;
                    int count = lines.length;
                    while (i < count) {
                        String line = lines[i];
                        if (line != null) {
                            String line2 = line.trim();
                            // Blank lines and lines starting with "#" are skipped.
                            if (line2 != null && line2.length() >= 1 && !line2.startsWith("#")) {
                                // Example: "12|x|mail|3|y|assets:mail.png" has a numeric fourth
                                // cell, so the icon goes under id 12. Had the fourth cell been
                                // empty or non-numeric, it would go under the name "mail" instead.
                                // A fourth cell of exactly "-1" counts as non-numeric, because -1
                                // is also the parse default.
                                String[] cells = line2.split("\\|");
                                if (cells != null && cells.length >= 6) {
                                    String icon = cells[5];
                                    if (!TextUtils.isEmpty(icon)) {
                                        if (StringUtils.parseInt(cells[3], -1) != -1) {
                                            int id = StringUtils.parseInt(cells[0], -1);
                                            if (id > 0) {
                                                registerIdIcon(id, icon);
                                            }
                                        } else {
                                            String name = cells[2];
                                            if (!TextUtils.isEmpty(name)) {
                                                registerNamedIcon(name, icon);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        i++;
                    }
                }
            }
        }
    }

    /**
     * The WebP flag comes only from the name's suffix. OutOfMemoryError gives null, while
     * IOException from opening or closing the stream reaches the caller.
     */
    Bitmap decodeAsset(String name) throws IOException {
        Bitmap result = null;
        if (!TextUtils.isEmpty(name)) {
            InputStream is = BrowserFileHelper.openAssetStream(name);
            if (is != null) {
                boolean webp = name.endsWith("webp");
                try {
                    result = BitmapDecoder.decodeStream(is, Bitmap.Config.ARGB_8888, webp);
                } catch (OutOfMemoryError e) {
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }
        }
        return result;
    }

    /**
     * item must be non-null; both public callers check this first. The id match wins over the name
     * match.
     */
    IconSource findIcon(AccountInfo2 item) {
        IconSource result = findIconById(item.id);
        if (result == null) {
            return findIconByName(item.iconName);
        }
        return result;
    }

    /**
     * Exactly one field is set, chosen by the constructor used; the other keeps its default of 0
     * or null.
     */
    static class IconSource {
        int resId = 0;
        String path = null;

        IconSource(int drawableId) {
            this.resId = drawableId;
        }

        IconSource(String assetPath) {
            this.path = assetPath;
        }
    }
}
