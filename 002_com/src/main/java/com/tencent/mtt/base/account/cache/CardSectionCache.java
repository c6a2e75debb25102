/*
 * Keeps an on-disk cache of card sections that arrive in JCE responses. The card pool (card id -1)
 * and each single card are serialized to their own .dat file. Each section's HTML content and icon
 * bytes go to separate files in the card pool directory and are emptied in the struct before the
 * response is saved. storeResponse is the write path: it applies each incoming section's opType
 * against the previously saved list, writes content and icons, re-serializes the kept sections and
 * then notifies the registered listeners. getCardUrl, getSectionInfos and cleanExpiredFiles read
 * the saved .dat files back.
 */
package com.tencent.mtt.base.account.cache;

import MTT.CardSection;
import MTT.GetCardInfoByIdRsp;
import MTT.GetCardPoolRsp;
import MTT.IconInfo;
import MTT.SectionInfo;

import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardSectionCache {
    public static final String TAG = CardSectionCache.class.getSimpleName();
    /**
     * Held by getCardUrl around its load, check and delete sequence, and by the delete loop of
     * cleanExpiredFiles; storeResponse and the listener methods do not take it.
     */
    private Object lock = new Object();
    /**
     * Created lazily by addListener; the notify methods return early while it is still null.
     */
    private ArrayList<Listener> listeners = null;

    /**
     * onSectionsChanged gets storeResponse's changed flag, which is true when some section changed
     * and the rewrite, if one ran, succeeded. onIdChanged is fired only from
     * notifyListenersCleared.
     */
    public interface Listener {
        public void onSectionsChanged(boolean sectionsChanged, int cardId);

        public void onIdChanged(int cardId);
    }

    ;

    /****************************************************************************/
    // Logging
    /****************************************************************************/
    private boolean logSection(CardSection section) {
        StringBuilder sb = new StringBuilder();
        // The content is reported as a present or absent flag, not as its text.
        sb.append("id: ").append(section.id).append(", name:").append(section.name).append(", opType:").append(section.opType).append(", content:")
                .append(!TextUtils.isEmpty(section.content)).append(", md5:").append(section.md5);
        return true;
    }

    private boolean logSections(ArrayList<CardSection> sections) {
        // Returns false for a null or empty list, so storeResponse can call it without checking
        // first.
        if (sections == null || sections.size() < 1)
            return false;
        int size = sections.size();
        for (int i = 0; i < size; i++) {
            CardSection section = sections.get(i);
            logSection(section);
        }
        return true;
    }

    /****************************************************************************/
    // Save
    /****************************************************************************/
    private boolean saveResponse(Object rsp, int cardId) {
        // Card id -1 requires a GetCardPoolRsp and any other id a GetCardInfoByIdRsp; the cast
        // runs before the try, so a mismatched type throws to the caller.
        boolean ret = false;
        if (rsp != null) {
            JceStruct jceStruct;
            if (cardId == -1) {
                jceStruct = (GetCardPoolRsp) rsp;
            } else {
                jceStruct = (GetCardInfoByIdRsp) rsp;
            }
            try {
                JceOutputStream jos = new JceOutputStream();
                // Must match the UTF-8 encoding that loadSections sets when reading the same file
                // back.
                jos.setServerEncoding("UTF-8");
                jceStruct.writeTo(jos);
                byte[] bytes = jos.toByteArray();
                FileUtils.save(BrowserFileHelper.getCardPoolFile(getFileName(cardId)), bytes);
                // A failed write is swallowed and leaves ret false, which storeResponse uses to
                // clear its changed flag.
                ret = true;
            } catch (Exception e) {
            }
        }
        return ret;
    }

    private boolean saveIcons(CardSection section) {
        // Returns true once any icon carries data, even when no file name was accepted and nothing
        // was written.
        ArrayList<IconInfo> icons = section.icons;
        boolean ret = false;
        if (icons != null && icons.size() >= 1) {
            try {
                for (IconInfo iconInfo : icons) {
                    if (iconInfo.data != null && iconInfo.data.length > 0) {
                        File file = getIconFile(section, iconInfo.id);
                        if (file != null) {
                            if (file.exists()) {
                                file.delete();
                            }
                            FileUtils.save(file, iconInfo.data);
                            // After the bytes are on disk, the struct that saveResponse serializes
                            // later carries this one-byte array instead of the image.
                            iconInfo.data = new byte[1];
                        }
                        ret = true;
                    }
                }
            } catch (Exception ee) {
            } catch (Error ee) {
            }
        }
        return ret;
    }

    private boolean saveHtmlContent(CardSection section) {
        // Returns true when there is nothing to write, including when the content is empty or no
        // file name is accepted; storeResponse then sets opType 4 even though no file was written.
        String html = section.content;
        boolean ret = true;
        if (!TextUtils.isEmpty(html)) {
            String fileName = getSectionFileName(section);
            if (!TextUtils.isEmpty(fileName)) {
                File file = BrowserFileHelper.getCardPoolFile(fileName);
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                    ret = FileUtils.save(file, html.getBytes("UTF-8"));
                    // The content is emptied even when save returned false, so the .dat keeps only
                    // metadata and the HTML is reached through getSectionUrl.
                    section.content = "";
                } catch (Exception e) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    /****************************************************************************/
    // Loading
    /****************************************************************************/
    private ArrayList<CardSection> loadSections(int cardId) {
        // Returns null when the file is missing, unreadable or fails to parse; otherwise it
        // returns the struct's sections, which may still be null or empty.
        ArrayList<CardSection> ret = null;
        File file = BrowserFileHelper.getCardPoolFile(getFileName(cardId));
        if (file.exists()) {
            try {
                byte[] bytes = FileUtils.read(file);
                if (bytes != null) {
                    JceInputStream jis = new JceInputStream(bytes);
                    jis.setServerEncoding("UTF-8");
                    if (cardId == -1) {
                        GetCardPoolRsp rsp = new GetCardPoolRsp();
                        rsp.readFrom(jis);
                        ret = rsp.sections;
                    } else {
                        GetCardInfoByIdRsp rsp = new GetCardInfoByIdRsp();
                        rsp.readFrom(jis);
                        ret = rsp.sections;
                    }
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /****************************************************************************/
    // Delete
    /****************************************************************************/
    private boolean deleteSectionFile(CardSection section) {
        boolean ret = false;
        // Returns true whenever a File object was obtained, whether or not a file existed or was
        // deleted.
        File file = getSectionFile(section);
        if (file != null) {
            try {
                if (file.exists()) {
                    file.delete();
                }
                ret = true;
            } catch (Exception e) {
            }
            // For a type 0 section, the .dat file built from the section id is deleted as well.
            if (section.type == 0) {
                deleteCardFile(section.id);
            }
        }
        return ret;
    }

    private void removeSectionFiles(CardSection section) {
        // Clears a section's old files before it is rewritten or removed.
        deleteSectionFile(section);
        deleteIconFiles(section);
    }

    private boolean deleteIconFiles(CardSection section) {
        // Results are ANDed, so it returns false if any icon delete threw; a section without icons
        // returns true.
        boolean ret = true;
        ArrayList<IconInfo> icons = section.icons;
        if (icons != null && icons.size() >= 1) {
            for (IconInfo iconInfo : icons) {
                ret &= deleteIconFile(section, iconInfo.id);
            }
        }
        return ret;
    }

    public static boolean deleteIconFile(CardSection section, int iconId) {
        // Returns true when the file is already absent, and false only when delete throws.
        File file = getIconFile(section, iconId);
        if (file != null && file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public static boolean deleteCardFile(int cardId) {
        // Card id -1 targets cardpool.dat.
        File file = BrowserFileHelper.getCardPoolFile(getFileName(cardId));
        if (file != null && file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /****************************************************************************/
    // operate the section list
    /****************************************************************************/
    private CardSection findSection(ArrayList<CardSection> sections, int id) {
        // Returns the first section whose id matches; a null list gives null.
        if (sections != null) {
            for (CardSection section : sections) {
                if (section.id == id) {
                    return section;
                }
            }
        }
        return null;
    }

    /****************************************************************************/
    // Get Methods
    /****************************************************************************/
    public static String getFileName(int cardId) {
        // For example, 42 gives "42.dat"; parseCardId maps the name back.
        if (cardId == -1)
            return "cardpool.dat";
        else
            return cardId + ".dat";
    }

    public static String getSectionFileName(CardSection section) {
        // Types 1 and 2 use the name sent with the section, filtered through nameInCardDir. Types
        // 0 and 3 use the id, so id 7 gives "7.html". Any other type, or a null section, gives
        // null.
        String ret = null;
        if (section != null) {
            switch (section.type) {
                case 1:
                case 2:
                    ret = nameInCardDir(section.name);
                    break;
                case 0:
                case 3:
                    ret = section.id + ".html";
                    break;
            }
        }
        return ret;
    }

    public static String getSectionUrl(CardSection section) {
        // No file name gives a null URL; otherwise the name is joined to the card pool path, which
        // getCardPoolPathSlash supplies with its trailing separator.
        String fileName = getSectionFileName(section);
        if (fileName == null)
            return null;
        return "file://" + BrowserFileHelper.getCardPoolPathSlash() + fileName;
    }

    public static String getIconFileName(CardSection section, int iconId) {
        // Returns null when no icon has this id, when its fileName is empty, or when nameInCardDir
        // rejects it.
        if (section != null && section.icons != null) {
            for (IconInfo iconInfo : section.icons) {
                if (iconId == iconInfo.id) {
                    return TextUtils.isEmpty(iconInfo.fileName) ? null : nameInCardDir(iconInfo.fileName);
                }
            }
        }
        return null;
    }

    private static String nameInCardDir(String name) {
        // A null or empty name is returned unchanged without any check.
        if (TextUtils.isEmpty(name))
            return name;
        try {
            // Both the directory and the joined path are made canonical, resolving ".." and links.
            // The name is accepted only when the result lies strictly below the directory:
            // "a/b.png" passes, but "../x", or a name that resolves to the directory itself, gives
            // null. The original name is returned, not the canonical path.
            File dir = new File(BrowserFileHelper.getCardPoolPathSlash()).getCanonicalFile();
            File file = new File(dir, name).getCanonicalFile();
            if (file.getPath().startsWith(dir.getPath() + File.separator))
                return name;
        } catch (IOException e) {
        }
        return null;
    }

    public static File getSectionFile(CardSection section) {
        // A null section gives null; otherwise the possibly null file name is passed to
        // getCardPoolFile as it is.
        if (section == null)
            return null;
        return BrowserFileHelper.getCardPoolFile(getSectionFileName(section));
    }

    public static File getIconFile(CardSection section, int iconId) {
        return BrowserFileHelper.getCardPoolFile(getIconFileName(section, iconId));
    }

    /****************************************************************************/
    // Get is cached
    /****************************************************************************/
    public static boolean isCardPoolCached() {
        File file = BrowserFileHelper.getCardPoolFile(getFileName(-1));
        return file != null && file.exists();
    }

    public static boolean isSectionCached(CardSection section) {
        File file = getSectionFile(section);
        return file != null && file.exists();
    }

    public String getCardUrl(int cardId) {
        // Returns the URL of the first type 0 section, but only when every section listed in the
        // card's .dat has its file on disk. For example, a type 1 file plus a type 0 section with
        // id 5 gives ".../5.html". If any file is missing, the .dat is deleted and null is
        // returned, so a later getSectionInfos reports just the card id.
        synchronized (lock) {
            ArrayList<CardSection> sections = loadSections(cardId);
            if (sections == null || sections.size() < 1)
                return null;
            String url = null;
            for (CardSection section : sections) {
                if (!isSectionCached(section)) {
                    deleteCardFile(cardId);
                    url = null;
                    break;
                }
                // Keeps the first type 0 URL; the loop goes on so that every section's file is
                // still checked.
                url = (url == null && section.type == 0) ? getSectionUrl(section) : url;
            }
            return url;
        }
    }

    /****************************************************************************/
    // Save and notify methods
    /****************************************************************************/

    public boolean storeResponse(Object rsp, int cardId) {
        // Returns false only for a null response and true in every other case. The same card-id
        // cast rule as saveResponse applies.
        if (rsp == null)
            return false;
        boolean changed = false;
        ArrayList<CardSection> sections = null;
        if (cardId == -1)
            sections = ((GetCardPoolRsp) rsp).sections;
        else
            sections = ((GetCardInfoByIdRsp) rsp).sections;
        logSections(sections);
        if (sections != null && sections.size() >= 1) {
            ArrayList<CardSection> storeList = new ArrayList<CardSection>();
            // The previous list is read before any file is rewritten, so unchanged sections can be
            // carried over with their saved fields.
            ArrayList<CardSection> originalSections = loadSections(cardId);
            for (CardSection section : sections) {
                CardSection store = null;
                switch (section.opType) {
                    // Removal: the files are deleted and store stays null, so the section is
                    // dropped from the saved list.
                    case 3:
                        removeSectionFiles(section);
                        changed = true;
                        break;
                    // The section is always kept and marks the card changed. With content, its old
                    // files are removed and the HTML is written; success sets opType 4, and
                    // failure empties md5 so getSectionInfos reports no checksum for it.
                    case 0:
                    case 1:
                        if (!TextUtils.isEmpty(section.content)) {
                            removeSectionFiles(section);
                            if (saveHtmlContent(section)) {
                                section.opType = 4;
                            } else {
                                section.md5 = "";
                            }
                        }
                        changed = true;
                        store = section;
                        break;
                    default:
                        // unchanged sections are taken from the cached list when present
                        store = findSection(originalSections, section.id);
                        if (store == null)
                            store = section;
                        break;
                }
                if (store == null) {
                    continue;
                }
                // Icons come from the incoming section, while a carried-over store keeps the icon
                // list that was saved before.
                saveIcons(section);
                store.extraInfo = (store.extraInfo == null) ? "" : store.extraInfo;
                storeList.add(store);
            }
            // When every section was removed, the card's .dat is deleted. When no section changed,
            // nothing is rewritten and the old file stays.
            if (storeList.size() == 0) {
                deleteCardFile(cardId);
            } else if (changed) {
                // The caller's response object is changed: its list is replaced by the kept
                // sections before it is serialized.
                if (cardId == -1)
                    ((GetCardPoolRsp) rsp).sections = storeList;
                else
                    ((GetCardInfoByIdRsp) rsp).sections = storeList;
                // changed stays true only if the write succeeded.
                changed &= saveResponse(rsp, cardId);
            }
        }
        // Runs for every non-null response, including one with no sections, where changed is
        // false.
        notifyListeners(changed, cardId);
        return true;
    }

    private void notifyListeners(boolean success, int cardId) {
        if (listeners == null)
            return;
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onSectionsChanged(success, cardId);
            }
        }
    }

    public void notifyListenersCleared(int cardId) {
        // Only fires the callbacks; no file is touched.
        if (listeners == null)
            return;
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onIdChanged(cardId);
            }
        }
    }

    public void notifyEngineCardChanged(int cardId) {
        // Reports true to the listeners of the cache held by the engine's card manager, which need
        // not be this instance.
        BrowserEngine.getInstance().getCardManager().getCardCache().notifyListeners(true, cardId);
    }

    /****************************************************************************/
    // Task specific methods
    /****************************************************************************/

    // ids and md5s of the cached sections of a card
    public ArrayList<SectionInfo> getSectionInfos(int cardId) {
        // A card with nothing cached yields one entry holding only the card id, with md5 left at
        // its default; the pool (-1) yields an empty list. Otherwise there is one id and md5 entry
        // per saved section.
        ArrayList<SectionInfo> sectionInfos = new ArrayList<SectionInfo>();
        ArrayList<CardSection> sections = loadSections(cardId);
        if (sections == null || sections.size() < 1) {
            if (cardId != -1) {
                SectionInfo sectionInfo = new SectionInfo();
                sectionInfo.id = cardId;
                sectionInfos.add(sectionInfo);
            }
        } else {
            for (CardSection section : sections) {
                SectionInfo sectionInfo = new SectionInfo();
                sectionInfo.id = section.id;
                sectionInfo.md5 = section.md5;
                sectionInfos.add(sectionInfo);
            }
        }
        return sectionInfos;
    }

    private int parseCardId(String fileName) {
        // "cardpool.dat" gives -1 and "42.dat" gives 42. A non-numeric prefix makes parseInt
        // throw, so it also returns -1, and loadSections then reads the pool file.
        int cardId = -1;
        if (!TextUtils.equals(fileName, "cardpool.dat")) {
            try {
                cardId = Integer.parseInt(fileName.substring(0, fileName.indexOf(".dat")));
            } catch (NumberFormatException e) {
            }
        }
        return cardId;
    }

    // deletes card files and their section files older than three days
    public void cleanExpiredFiles() {
        File directory = BrowserFileHelper.getCardPoolDir();
        if (directory == null)
            return;

        // Only per-card .dat files are listed, so the pool file is never a deletion candidate.
        String[] names = directory.list(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return (filename.endsWith(".dat") && !TextUtils.equals(filename, "cardpool.dat"));
            }
        });

        if (names == null || names.length == 0)
            return;
        List<String> extraFiles = new ArrayList<String>();
        int len = names.length;
        for (int i = 0; i < len; i++) {
            String name = names[i];
            // Each card's .dat and every section file it lists become candidates; the same name
            // can appear more than once.
            ArrayList<CardSection> sections = loadSections(parseCardId(name));
            if (sections != null) {
                for (int j = 0; j < sections.size(); j++) {
                    String filename = getSectionFileName(sections.get(j));
                    if (filename != null)
                        extraFiles.add(filename);
                }
            }
            extraFiles.add(name);
        }

        // keep files still referenced by the card pool
        ArrayList<CardSection> sections = loadSections(-1);
        // removeAll with a singleton drops every copy of a name that the pool still lists, so
        // shared section files survive even when a card file expires.
        if (sections != null) {
            for (int i = 0; i < sections.size(); i++) {
                String filename = getSectionFileName(sections.get(i));
                if (filename != null)
                    extraFiles.removeAll(Collections.singleton(filename));
            }
        }

        // Cutoff timestamp for deletion. File.lastModified returns 0 for a missing file, hence the
        // extra exists check.
        long expireTo = System.currentTimeMillis() - 259200000L;
        // Only the deletion runs under the lock; listing and parsing happen before it, outside the
        // lock.
        synchronized (lock) {
            for (int i = 0; i < extraFiles.size(); i++) {
                File file = BrowserFileHelper.getCardPoolFile(extraFiles.get(i));
                if (file.lastModified() < expireTo && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /****************************************************************************/
    // Listener related
    /****************************************************************************/
    public void addListener(Listener l) {
        // Null is ignored, and contains uses equals, so a listener already present is not added
        // twice.
        if (l == null)
            return;
        if (listeners == null)
            listeners = new ArrayList<Listener>();
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(Listener l) {
        // Removes one matching entry; null or an unknown listener is ignored.
        if (listeners == null || l == null)
            return;
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }
}
