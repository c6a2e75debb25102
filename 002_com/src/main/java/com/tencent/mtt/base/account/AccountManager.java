/*
 * Keeps the browser's accounts in memory as a static tag-to-id map plus an account list, both
 * guarded by the shared lock, and stores them together in one encrypted file in the app's private
 * userdata directory, beside per-user folders for icons and settings. getCurrentAccount loads that
 * file on first use and picks the account stored under tag 50000, falling back to an empty
 * AccountInfo. When the file yields nothing and the settings flag asks for it, loadAccounts reads
 * the older single-user, tagged and user-setting files instead, converts each SyncUserInfo with
 * toAccountInfo and stores it through putAccount. Writers such as putAccount, updateAccount and
 * setCurrentAccount change the collections under the lock, release it, and then call saveTickets,
 * which takes the lock again while it serializes. The constructor also copies selected per-user
 * preference keys into the shared settings once.
 */
package com.tencent.mtt.base.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.browser.bookmark.engine.ObjectSerializer;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.PublicSettings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AccountManager
{
    /**
     * Private userdata directory, resolved in the constructor; getUserDirById and
     * getDefaultUserFile build per-user paths under it.
     */
    private File baseDir = null;
    
    public static final String DEFAULT_USER_KEY = "default_user";
    
    public static final String ACCOUNT_VERISION_KEY = "current_user";
    
    public static final String KEY_STWX_WEB = "_stWxWeb";
    
    /**
     * Single monitor for accountIdMap, accountList, the lazy load in getCurrentAccount and the
     * cached prefs; saveTickets holds it while writing, so the map and list are serialized as one
     * consistent pair.
     */
    public static Object lock = new Object();
    
    Context context = null;
    
    /**
     * Once set, getCurrentAccount returns this object on its unlocked fast path without reading
     * the file again.
     */
    protected static AccountInfo currentAccount = null;

    /**
     * Tag to account id, matched against getQQorWxId ignoring case; tag 50000 is the one
     * getCurrentAccount and setCurrentAccount use, and several tags may point at the same id.
     */
    private static Map<Integer, String> accountIdMap = null;

    /**
     * Accounts found by id rather than by position; putAccount and updateAccount replace one entry
     * with the same id and append the new one at the end.
     */
    private static List<AccountInfo> accountList = null;

    /**
     * Name of the file in the userdata directory that saveTickets writes, loadTickets reads and
     * getAccountFile returns.
     */
    private static final String USER_TICKET_INFO_FILE = "user_ticket_info_54";

    /**
     * Cached on first call for the whole process; later calls of getUserDataDir return it
     * regardless of which context they pass.
     */
    private static File userDataDir = null;
    
    /**
     * Memo for loadUserData; saveUserData sets it directly, so a later loadUserData returns it
     * without touching the file.
     */
    private String currentUserId = null;
    
    /**
     * Opened by getUserPrefs and kept together with prefsContext; reset clears both so the next
     * call opens them again.
     */
    private static SharedPreferences prefs = null;
    
    private static Context prefsContext = null;
    
    /**
     * migrateSettings runs first so account keys reach the public settings; migratePrefs then
     * calls getCurrentUserKey, which already loads the current account, so the final
     * getCurrentAccount only does the loading when that merge had been done before.
     */
    public AccountManager(Context context)
    {
        this.context = context;
        baseDir = getUserDataDir(context);
        migrateSettings();
        migratePrefs();
        getCurrentAccount();
    }
    
    /**
     * Returns a bitmap of the requested size, recycling the source once createScaledBitmap has
     * produced a new object. A null bitmap, a non-positive size or an already matching size
     * returns the input unchanged; on OutOfMemoryError the engine is asked to clear memory and the
     * unscaled bitmap is returned.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) 
    {
        try
        {
            if (null != bitmap && newWidth > 0 && newHeight > 0
                    && (bitmap.getWidth() != newWidth || bitmap.getHeight() != newHeight))
            {
                Bitmap tmp = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                // createScaledBitmap may return the source itself; recycling it in that case would
                // destroy the result handed back to the caller.
                if (tmp != bitmap)
                {
                    bitmap.recycle();
                    bitmap = tmp;
                }
            }
        }
        catch(OutOfMemoryError e)
        {
            BrowserEngine.getInstance().clearMemory(0);
        }
        catch(Exception e)
        {
        
        }
        return bitmap;
    }

    public static File getUserDataDir(Context context)
    {
        // A null context returns null before the cache is consulted, so a caller without context
        // gets nothing even when the directory is already known.
        if (context == null)
            return null;

        if (null != userDataDir)
        {
            return userDataDir;
        }

        // getDir creates the directory when it does not yet exist, which getUserDirById relies on
        // because its mkdir creates only one level.
        userDataDir = context.getDir("userdata", Context.MODE_PRIVATE);

        return userDataDir;
    }

    /**
     * Writes to a file with a _bak suffix first and renames it over the real file only after all
     * writes, so a failure midway leaves the previous file in place. Layout: a short tag count,
     * then per tag an int and a writeUTF id; then a short account count, then per account a short
     * length and the encrypted serialized AccountInfo. Example: one tag 50000 with id "abc" takes
     * 2 + 4 + 2 + 3 bytes before the account section.
     */
    public static void saveTickets()
    {
        File file = new File(getUserBaseDir(), USER_TICKET_INFO_FILE);
        File tmp = new File(getUserBaseDir(), USER_TICKET_INFO_FILE + "_bak");
        DataOutputStream ds = null;

        boolean bSuccess = false;

        try
        {
            if (!tmp.exists())
            {
                tmp.createNewFile();
            }
            ds = new DataOutputStream(FileUtils.openOutputStream(tmp));

            // Both counts and both loops run inside one lock so a concurrent putAccount cannot
            // change the map or list between them.
            synchronized (lock)
            {
                // A null accountIdMap throws here; the catch swallows it, bSuccess stays false and
                // the settings flag below is left as it was.
                int idCount = accountIdMap.size();
                ds.writeShort(idCount);
                for (Entry<Integer, String> entry : accountIdMap.entrySet())
                {
                    int tag = entry.getKey();
                    String id = entry.getValue();
                    ds.writeInt(tag);
                    ds.writeUTF(id);
                }

                int accountCount = 0;
                accountCount = accountList.size();
                ds.writeShort(accountCount);
                for(AccountInfo i : accountList)
                {
                    if(null == i || TextUtils.isEmpty(i.getQQorWxId()))
                    {
                        continue;
                    }
                    // loadTickets undoes these two steps in the opposite order:
                    // ChannelInfo.decrypt, then ObjectSerializer.deserialize.
                    byte bb[] = ChannelInfo.encrypt(ObjectSerializer.serialize(i));
                    ds.writeShort(bb.length);
                    ds.write(bb, 0, bb.length);
                }
            }

            // The old file is removed before the rename so the rename does not depend on replacing
            // an existing target.
            if (file.exists())
            {
                file.delete();
            }
            tmp.renameTo(file);
            bSuccess = true;
        }
        catch (Exception e)
        {
        }
        catch (OutOfMemoryError e)
        {
        }
        finally
        {
            if (null != ds)
            {
                try
                {
                    ds.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        // Only a completed save clears the flag that lets loadAccounts import the older files, so
        // after a failed save the import stays possible on the next load.
        if(true == bSuccess)
        {
            BrowserEngine.getInstance().getSettings().setNeedUpdateFromPreviousVersion(false);
        }
    }

    /**
     * Fills the caller's map and list from the file saveTickets writes and returns true only when
     * at least one account was read; tag entries alone do not count. Accounts whose id equals
     * "default_user" ignoring case are dropped. Any read or decode failure is swallowed, leaving
     * in the collections whatever was read before it.
     */
    private static boolean loadTickets(HashMap<Integer, String> idSet,
            ArrayList<AccountInfo> info)
    {
        File file = new File(getUserBaseDir(), USER_TICKET_INFO_FILE);
        DataInputStream ds = null;
        boolean bSuccess = false;

        if (null == file || false == file.exists())
        {
            return bSuccess;
        }

        if (null == idSet)
        {
            idSet = new HashMap<Integer, String>();
        }
        if(null == info)
        {
            info = new ArrayList<AccountInfo>();
        }
        
        try
        {
            ds = new DataInputStream(FileUtils.openInputStream(file));
            // Counts were written with writeShort, so they are read back as shorts in the same
            // order: tags first, then accounts.
            short idCount = ds.readShort();
            for (int k = 0; k < idCount; k++)
            {
                int tag = ds.readInt();
                String id = ds.readUTF();
                idSet.put(tag, id);
            }
            
            short accountCount = ds.readShort();
            for(int j = 0; j < accountCount; j++)
            {
                short l = ds.readShort();
                // l is the length prefix saveTickets wrote right before the encrypted bytes.
                byte b[] = FileUtils.read(ds, l);
                AccountInfo i = null;
                i = (AccountInfo) ObjectSerializer.deserialize(ChannelInfo.decrypt(b));
                if(null != i && !StringUtils.isStringEqualsIgnoreCase(i.getQQorWxId(), "default_user"))
                {
                    info.add(i);
                }
            }
            // Example: a file with two tags but whose only account is "default_user" returns
            // false, and loadAccounts then tries the older files.
            if(info.size() > 0)
            {
                bSuccess = true;
            }
        }
        catch (Exception e)
        {
        }
        catch (OutOfMemoryError e)
        {
        }
        finally
        {
            if (null != ds)
            {
                try
                {
                    ds.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        return bSuccess;
    }

    /**
     * Looks up the id for the tag, then scans the list from the end for a case-insensitive match,
     * so when two entries share an id the most recently appended one is returned. Negative tags,
     * empty collections and tags without an id return null. Example: map {50000 to "Abc"} and a
     * list holding an account with id "abc" returns that account.
     */
    public static AccountInfo getAccountById(int tag)
    {
        if (tag < 0)
            return null;

        synchronized (lock)
        {
            if (null == accountIdMap || accountIdMap.size() <= 0)
            {
                return null;
            }

            if (null == accountList || accountList.size() <= 0)
            {
                return null;
            }
            AccountInfo i = null;
            String id = accountIdMap.get(tag);
            if (TextUtils.isEmpty(id))
            {
                return null;
            }
            for (int j = accountList.size() - 1; j >= 0; j--)
            {
                i = accountList.get(j);
                if (null == i)
                {
                    // Null entries met during the scan are removed from the shared list, which is
                    // why the loop runs backwards: removal does not shift the indexes still to be
                    // visited.
                    accountList.remove(j);
                    continue;
                }
                if (id.equalsIgnoreCase(i.getQQorWxId()) == true)
                {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Records tag to id, removes the newest list entry with the same id ignoring case together
     * with any null or id-less entries passed on the way, appends newAccount and rewrites the
     * file. Returns false without any change for a negative tag, a null account or an empty id.
     * The lock is released before saveTickets, which takes it again itself.
     */
    private static boolean putAccount(int tag, AccountInfo newAccount, boolean forced)
    {
        if (tag < 0 || null == newAccount || TextUtils.isEmpty(newAccount.getQQorWxId()))
        {
            return false;
        }

        synchronized (lock)
        {
            if (null == accountIdMap)
            {
                accountIdMap = new HashMap<Integer, String>();
            }

            if (null == accountList)
            {
                accountList = new ArrayList<AccountInfo>();
            }

            // A tag already present is overwritten, so each tag points at one id at a time.
            accountIdMap.put(tag, newAccount.getQQorWxId());

            AccountInfo i = null;
            for (int j = accountList.size() - 1; j >= 0; j--)
            {
                i = accountList.get(j);
                if (null == i || TextUtils.isEmpty(i.getQQorWxId()))
                {
                    accountList.remove(j);
                    continue;
                }

                if (newAccount.getQQorWxId().equalsIgnoreCase(i.getQQorWxId()) == true)
                {
                    accountList.remove(j);
                    // Stopping at the first match means only the newest entry with this id is
                    // replaced; older ones with the same id stay in the list.
                    break;
                }

            }
            // Appended at the end, where the backward scan in getAccountById looks first.
            accountList.add(newAccount);
        }
        saveTickets();
        return true;
    }
    
    private static boolean putAccountForced(int tag, AccountInfo newAccount)
    {
        return putAccount(tag, newAccount, true);
    }

    @Deprecated
    public static String getCurrentUserName(Context context)
    {
        // Gives the same result as getCurrentUserKey; the context argument is not read.
        AccountInfo i = getCurrentAccount();
        String userName = i.getQQorWxId();
        if (TextUtils.isEmpty(userName))
        {
            userName = "default_user";
        }
        return userName;
    }

    /**
     * Double-checked loading: the unlocked path returns the cached account, and inside the lock
     * the check is repeated before the file is read and tag 50000 looked up. The result is not
     * null: with no stored account a fresh empty AccountInfo is cached and returned on every later
     * call until setCurrentAccount replaces it.
     */
    public static AccountInfo getCurrentAccount()
    {
        if (currentAccount != null)
        {
            return currentAccount;
        }
        synchronized (lock)
        {
            migrateSettings(); // only does work on the first access
            if (null == currentAccount)
            {
                loadAccounts();
                currentAccount = getAccountById(50000);
            }
            
            if(null == currentAccount)
            {
                // Caching the empty account means the file is not read again on later calls, even
                // if it appears afterwards.
                currentAccount = new AccountInfo();
            }
            
            return currentAccount;
        }
    }
    
    /**
     * One-time copy of selected keys from the per-user preferences into PublicSettings: the update
     * flag key, ACCOUNT_VERISION_KEY, and any key containing "_iconurl" or KEY_STWX_WEB. Only
     * String, Integer, Long, Boolean and Float values are copied; other types are skipped. The
     * merge flag is cleared and the editor committed even when the prefs are missing or the loop
     * throws, so the merge is not attempted again.
     */
    public static void migrateSettings()
    {
        PublicSettings settings = BrowserEngine.getInstance().getSettings();
        if (settings.isMergeSettingsFromUserData())
        {
            SharedPreferences.Editor editor = settings.getEditor();
            SharedPreferences prefs = getUserPrefs(BrowserEngine.getInstance().getContext());
            if (null != prefs)
            {
                Map<String, ?> all = prefs.getAll();
                if (null != all && all.size() > 0)
                {
                    Set<? extends Entry<String, ?>> entrys = all.entrySet();
                    try
                    {
                        for (Entry<String, ?> entry : entrys)
                        {
                            String key = entry.getKey();
                            // contains rather than equals matches per-user keys: for example
                            // "12345_iconurl" or "12345_stWxWeb" is copied with its full name.
                            if (key != null 
                                    && (key.equals("key_need_update_from_previus_version")
                                                         || key.equals(ACCOUNT_VERISION_KEY)
                                                         || key.contains("_iconurl")
                                                         || key.contains(KEY_STWX_WEB)))
                            {
                                Object obj = entry.getValue();
                                if (obj instanceof String)
                                {
                                    editor.putString(key, (String) obj);
                                }
                                else if (obj instanceof Integer)
                                {
                                    editor.putInt(key, (Integer) obj);
                                }
                                else if (obj instanceof Long)
                                {
                                    editor.putLong(key, (Long) obj);
                                }
                                else if (obj instanceof Boolean)
                                {
                                    editor.putBoolean(key, (Boolean) obj);
                                }
                                else if (obj instanceof Float)
                                {
                                    editor.putFloat(key, (Float) obj);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            settings.setMergeSettingsFromUserData(false, false);
            editor.commit();
        }
    }
    
    /**
     * Reads the file into local collections without touching the static state and returns the
     * account stored under tag 50000. Every miss, such as no file, no such tag or no matching id,
     * yields a new empty AccountInfo rather than null.
     */
    public static AccountInfo loadAccountFromTickets()
    {
        HashMap<Integer, String> idSet = new HashMap<Integer, String>();
        ArrayList<AccountInfo> info = new ArrayList<AccountInfo>();
        
        boolean loaded = loadTickets(idSet, info);
        if (true == loaded)
        {
            if (null == idSet || idSet.size() <= 0)
            {
                return new AccountInfo();
            }

            if (null == info || info.size() <= 0)
            {
                return new AccountInfo();
            }

            String id = idSet.get(50000);
            if (TextUtils.isEmpty(id))
            {
                return new AccountInfo();
            }

            AccountInfo i = null;
            for (int j = info.size() - 1; j >= 0; j--)
            {
                i = info.get(j);
                if (null == i)
                {
                    info.remove(j);
                    continue;
                }

                if (id.equalsIgnoreCase(i.getQQorWxId()) == true)
                {
                    return i;
                }
            }
        }
        
        return new AccountInfo();
    }
    
    /**
     * Replaces an account only when its id is already referenced by some tag; unknown ids and
     * empty collections are ignored and nothing is saved. Unlike putAccount it changes no tag
     * mapping, and only the newest list entry with the same id is replaced.
     */
    public static void updateAccount(AccountInfo newAccount)
    {
        synchronized (lock)
        {
            if (null == accountIdMap || accountIdMap.size() <= 0)
            {
                return;
            }

            if (null == accountList || accountList.size() <= 0)
            {
                return;
            }
            
            boolean hit = false;
            for(Entry<Integer, String> tmp : accountIdMap.entrySet())
            {
                if(StringUtils.isStringEqualsIgnoreCase(newAccount.getQQorWxId(), tmp.getValue()))
                {
                    hit = true;
                    break;
                }
            }
            
            if(true == hit)
            {
                AccountInfo i = null;
                for (int j = accountList.size() - 1; j >= 0; j--)
                {
                    i = accountList.get(j);
                    if (null == i || TextUtils.isEmpty(i.getQQorWxId()))
                    {
                        accountList.remove(j);
                        continue;
                    }

                    if (newAccount.getQQorWxId().equalsIgnoreCase(i.getQQorWxId()) == true)
                    {
                        accountList.remove(j);
                        break;
                    }

                }
                accountList.add(newAccount);
            }
            else
            {
                return;
            }
        }
        saveTickets();
    }
    
    /**
     * Field-by-field copy of a SyncUserInfo into a new AccountInfo; fields not listed keep
     * AccountInfo's defaults. A null argument throws NullPointerException.
     */
    public static AccountInfo toAccountInfo(SyncUserInfo i)
    {
        AccountInfo account = new AccountInfo();
        account.nickName = i.nickName;
        account.iconUrl = i.iconUrl;
        account.qbId = i.qbId;
        account.mType = i.mType;
        account.qq = i.qq;
        account.password = i.password;
        account.sid = i.sid;
        account.stWxWeb = i.stWxWeb;
        account.loginFlag = i.loginFlag;
        account.A2 = i.A2;
        account.skey = i.skey;
        account.access_token = i.access_token;
        account.expires_in = i.expires_in;
        account.refresh_token = i.refresh_token;
        account.openid = i.openid;
        account.scope = i.scope;
        account.sex = i.sex;
        account.language = i.language;
        account.city = i.city;
        account.province = i.province;
        account.country = i.country;
        account.provilege = i.provilege;
        account.unionid = i.unionid;
        
        return account;
    }

    /**
     * Unlike getAccountById this scans from the front, so with duplicate ids the earliest entry is
     * returned, and it leaves null entries in the list.
     */
    public static AccountInfo getAccountByQQ(String qq)
    {
        if (TextUtils.isEmpty(qq) == true)
            return null;
        synchronized (lock)
        {
            if (null == accountList || accountList.size() <= 0)
            {
                return null;
            }
            AccountInfo i = null;
            for (int j = 0; j < accountList.size(); j++)
            {
                i = accountList.get(j);
                if (null == i || TextUtils.isEmpty(i.getQQorWxId()))
                {
                    continue;
                }

                if (qq.equalsIgnoreCase(i.getQQorWxId()))
                {
                    return i;
                }
            }
        }
        return null;
    }
    
    /**
     * Parses the older user-setting file: an int count, then per user an int-length encrypted qq,
     * an int-length encrypted password, nickName and sid as UTF strings, and a boolean login flag.
     * Icon and web URLs come from PublicSettings keyed by qq; A2 and skey are filled from
     * loadSyncUserMap when that file holds the same qq. A missing file gives an empty list, while
     * IOExceptions propagate to the caller.
     */
    private static ArrayList<SyncUserInfo> readSyncUserInfos(Context context, File file)
            throws IOException
    {
        ArrayList<SyncUserInfo> userInfos = new ArrayList<SyncUserInfo>();
        DataInputStream ds = null;
        FileInputStream fs = null;

        if (null == file || file.exists() == false)
        {
            return userInfos;
        }

        try
        {
            fs = FileUtils.openInputStream(file);
            if (null != fs)
            {
                ds = new DataInputStream(fs);
                // available() of zero is treated as an empty file and leaves the list empty.
                if (ds.available() != 0)
                {
                    PublicSettings settings = BrowserEngine.getInstance().getSettings();

                    int total = ds.readInt();
                    for (int i = 0; i < total; i++)
                    {
                        SyncUserInfo info = new SyncUserInfo();
                        int len = ds.readInt();
                        byte qq[] = new byte[len];
                        ds.readFully(qq, 0, len);
                        byte retqq[] = null;
                        retqq = ChannelInfo.decrypt(qq);
                        // new String without a charset decodes with the platform default charset.
                        info.qq = new String(retqq);

                        len = ds.readInt();
                        byte password[] = new byte[len];
                        ds.readFully(password, 0, len);
                        byte retpassword[] = null;
                        retpassword = ChannelInfo.decrypt(password);
                        info.password = new String(retpassword);

                        info.nickName = ds.readUTF();
                        info.sid = ds.readUTF();
                        info.loginFlag = ds.readBoolean();
                        
                        //get iconurl/stWxWeb from settings
                        info.iconUrl = settings.getIconUrl(context, info.qq);
                        info.stWxWeb = settings.getWxWebUrl(context, info.qq);
                        userInfos.add(info);
                    }
                }
            }
        }
        finally
        {
            if (fs != null)
                fs.close();
            if (ds != null)
                ds.close();
        }
        
        if(null != userInfos && userInfos.size() > 0)
        {
            // The second file is read only when the first produced users; a user absent from it
            // keeps A2 and skey unset.
            HashMap<String, SyncUserInfo> map = loadSyncUserMap(context);
            if(null != map)
            {
                for(SyncUserInfo i : userInfos)
                {
                    if(TextUtils.isEmpty(i.qq))
                    {
                        continue;
                    }
                    SyncUserInfo tmp = map.get(i.qq);
                    if(null != tmp)
                    {
                        i.A2 = tmp.A2;
                        i.skey = tmp.skey;
                    }
                }
            }
        }

        return userInfos;
    }
    
    /**
     * Parses "usersetting_ex" into a map keyed by decrypted qq. Each record holds encrypted qq, a
     * visibility flag, icon and web URLs, encrypted A2 and skey, two UTF strings and two
     * length-prefixed byte blocks. Records with empty qq are not stored, and a later record with
     * the same qq replaces an earlier one. A missing file gives an empty map; IOExceptions
     * propagate.
     */
    private static HashMap<String, SyncUserInfo> loadSyncUserMap(Context context)
            throws IOException
    {
        HashMap<String, SyncUserInfo> map = new HashMap<String, SyncUserInfo>();
        DataInputStream ds = null;
        FileInputStream fs = null;
        File file = new File(getUserBaseDir(), "usersetting_ex");
        if (null == file || file.exists() == false)
        {
            return map;
        }

        try
        {
            fs = FileUtils.openInputStream(file);
            if (null != fs)
            {
                ds = new DataInputStream(fs);
                if (ds.available() != 0)
                {
                    int total = ds.readInt();
                    for (int i = 0; i < total; i++)
                    {
                        SyncUserInfo info = new SyncUserInfo();
                        int len = ds.readInt();
                        byte qq[] = new byte[len];
                        ds.readFully(qq, 0, len);
                        byte retqq[] = null;
                        retqq = ChannelInfo.decrypt(qq);
                        info.qq = new String(retqq);

                        info.isVisibled = ds.readBoolean();
                        info.iconUrl = ds.readUTF();
                        info.stWxWeb = ds.readUTF();
                        
                        len = ds.readInt();
                        byte A2[] = new byte[len];
                        ds.readFully(A2, 0, len);
                        byte retA2[] = null;
                        retA2 = ChannelInfo.decrypt(A2);
                        info.A2 = new String(retA2);
                        
                        len = ds.readInt();
                        byte skey[] = new byte[len];
                        ds.readFully(skey, 0, len);
                        byte retskey[] = null;
                        retskey = ChannelInfo.decrypt(skey);
                        info.skey = new String(retskey);
                        
                        // Both strings are read only to move the stream past them; their values
                        // are not kept.
                        ds.readUTF();
                        ds.readUTF();
                        
                        // The two byte blocks are read to reach the next record and are not stored
                        // in info.
                        len = ds.readInt();
                        byte wxskey[] = new byte[len];
                        ds.read(wxskey, 0, len);

                        len = ds.readInt();
                        byte code[] = new byte[len];
                        ds.read(code, 0, len);
                        
                        if(!TextUtils.isEmpty(info.qq))
                        {
                            map.put(info.qq, info);
                        }
                    }
                }
            }
        }
        finally
        {
            if (fs != null)
                fs.close();
            if (ds != null)
                ds.close();
        }

        return map;
    }

    public static File getUserBaseDir()
    {
        // Same cached directory as getUserDataDir, using the engine's context.
        return getUserDataDir(BrowserEngine.getInstance().getContext());
    }

    public static File getUserDir(Context context)
    {
        if (context == null)
        {
            return null;
        }
        // Unlike getUserDirById this does not create the folder; calling it also loads the current
        // account if that has not happened yet.
        return new File(getUserDataDir(context), getCurrentUserKey());
    }

    /**
     * Returns the cached prefs when called with the same context object. Otherwise, when a file
     * named "usersetting_pref" exists in userdata and the platform prefs XML of that name does
     * not, the file is copied into place first, so the prefs opened next start with its content.
     */
    private static SharedPreferences getUserPrefs(Context context)
    {
        if (context == null)
            return null;

        if (prefsContext == context && prefs != null)
            return prefs;
            
        File prefsBackUp = new File(getUserDataDir(context), "usersetting_pref");
        
        if(null != prefsBackUp && prefsBackUp.exists())
        {
            File prefFile = null;
            prefFile = BrowserFileHelper.getSharedPrefsFile(context, "usersetting_pref.xml");
            // An existing prefs file is not overwritten, and a null target path skips the copy.
            if(null == prefFile || prefFile.exists())
            {
                //nothing to do
            }
            else
            {
                BrowserFileHelper.copySharedPrefs(context, prefsBackUp, prefFile);
            }
        }
        
        prefs = context.getSharedPreferences("usersetting_pref", Context.MODE_PRIVATE);
        prefsContext = context;
        return prefs;
    }

    public static String getCurrentUserKey()
    {
        // Example: an account with an empty id gives "default_user", the same value as
        // DEFAULT_USER_KEY, so that user's folder is the default user's folder.
        AccountInfo i = getCurrentAccount();
        String userName = i.getQQorWxId();
        if (TextUtils.isEmpty(userName))
        {
            userName = "default_user";
        }
        return userName;
    }
    
    
    /**
     * Prefers the current file; only when it yields no account and the settings flag asks for an
     * import are the older files read. The older single-user file and the tagged file count as
     * data when either has content; otherwise the id cached in PublicSettings is looked up in the
     * older user-setting list. Imports go through saveSyncAccounts, which fills the static
     * collections and writes the current file.
     */
    private static void loadAccounts()
    {
        HashMap<Integer, String> idSet = new HashMap<Integer, String>();
        ArrayList<AccountInfo> info = new ArrayList<AccountInfo>();
        boolean loaded = loadTickets(idSet, info);
        if (true == loaded)
        {
            synchronized (lock)
            {
                // The loaded collections replace the statics as a whole; nothing already in memory
                // is merged into them.
                accountIdMap = idSet;
                accountList = info;
            }
        }
        else if(BrowserEngine.getInstance().getSettings().isNeedUpdateFromPreviousVersion())
        {
            SyncUserInfo u = readUserTicketInfo();
            HashMap<Integer, SyncUserInfo> authInfoMap = readUserAuthInfo();
            boolean changed = false;
            if(null != u || (null != authInfoMap && authInfoMap.size() > 0))
            {
                changed = true;
            }
            if(changed == true)
            {
                saveSyncAccounts(u, authInfoMap);
            }
            else
            {
                // getCachedUserId returns "default_user" when no user is cached, so
                // findSyncUserInfo still gets a non-empty id to look up.
                String cached = getCachedUserId();
                u = findSyncUserInfo(cached);
                if(null != u && !TextUtils.isEmpty(u.getQQorWxId()))
                {
                    saveSyncAccounts(u, null);
                }
            }
        }
    }
    
    /**
     * The single user goes under tag 50000, which makes it the account getCurrentAccount picks;
     * each entry of the tagged map keeps its own tag. Each putAccount already rewrites the file,
     * and the final saveTickets writes it once more after every entry is in.
     */
    private static void saveSyncAccounts(SyncUserInfo user, HashMap<Integer, SyncUserInfo> authInfoMap)
    {
        boolean changed = false;
        if (null != user && !TextUtils.isEmpty(user.getQQorWxId()))
        {
            putAccount(50000, toAccountInfo(user), false);
            changed = true;
        }
        
        if(null != authInfoMap && authInfoMap.size() > 0)
        {
            changed = true;
            for(Entry<Integer, SyncUserInfo> tmp : authInfoMap.entrySet())
            {
                putAccount(tmp.getKey(), toAccountInfo(tmp.getValue()), false);
            }
        }
        
        if(true == changed)
        {
            saveTickets();
        }
    }

    /**
     * Matches qq case-sensitively, unlike the case-insensitive lookups on AccountInfo ids. A null
     * or empty id, or a list that could not be read, gives null.
     */
    private static SyncUserInfo findSyncUserInfo(String id)
    {
        if(TextUtils.isEmpty(id))
        {
            return null;
        }
        
        ArrayList<SyncUserInfo> users = readUserSettingsList();
        if(null != users)
        {
            for(SyncUserInfo i : users)
            {
                if(id.equals(i.qq))
                {
                    return i;
                }
            }
        }
        return null;
    }
    
    /**
     * Reads the whole "user_ticket_info" file, decrypts it and deserializes one SyncUserInfo. A
     * missing file or an IOException gives null.
     */
    private static SyncUserInfo readUserTicketInfo()
    {
        File readFile = null;
        SyncUserInfo user = null;
        FileInputStream in = null;
        try
        {
            readFile = new File(getUserBaseDir(), "user_ticket_info");
            if (!readFile.exists())
            {
                return user;
            }
            in = FileUtils.openInputStream(readFile);
            if (null == in)
            {
                return user;
            }

            user = (SyncUserInfo) ObjectSerializer.deserialize(ChannelInfo.decrypt(FileUtils.toByteArray(in)));
        }
        catch (IOException e)
        {
            user = null;
        }
        catch (OutOfMemoryError e)
        {

        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // ignore exceptions
                }
            }
        }

        return user;
    }
    
    /**
     * Returns null when the file is missing, but an empty or partly filled map when reading fails
     * midway; loadAccounts counts any non-empty map as data to import. Layout: a short count, then
     * per entry an int tag, a short length and the encrypted serialized SyncUserInfo.
     */
    private static HashMap<Integer, SyncUserInfo> readUserAuthInfo()
    {
        File readFile = null;
        DataInputStream ds = null;
        HashMap<Integer, SyncUserInfo> userMap = new HashMap<Integer, SyncUserInfo>();
        readFile = new File(getUserBaseDir(), "user_auth_info");
        if (null == readFile || !readFile.exists())
        {
            return null;
        }
        try
        {
            ds = new DataInputStream(FileUtils.openInputStream(readFile));
            short idCount = ds.readShort();
            for(int i = 0; i < idCount; i++)
            {
                int tag = ds.readInt();
                SyncUserInfo user = null;
                // The length is read inside the argument list, after the tag, which matches the
                // on-disk order of tag, length, bytes.
                user = (SyncUserInfo) ObjectSerializer.deserialize(ChannelInfo.decrypt(FileUtils.read(ds, ds.readShort())));
                userMap.put(tag, user);
            }
        }
        catch (Exception e)
        {
        }
        catch (OutOfMemoryError e)
        {
            
        }
        finally
        {
            if(null != ds)
            {
                try
                {
                    ds.close();
                }
                catch (Exception e)
                {
                    //ignore
                }
            }
        }
        return userMap;
    }
    
    private static String getCachedUserId()
    {
        // The value read here comes from PublicSettings, where migrateSettings may have copied
        // ACCOUNT_VERISION_KEY from the per-user prefs.
        PublicSettings settings = BrowserEngine.getInstance().getSettings();
        String cached = settings.getCurrentUser();
        if(TextUtils.isEmpty(cached))
        {
            cached = "default_user";
        }
        
        return cached;
    }

    /**
     * Returns null on IOException, on OutOfMemoryError after asking the engine to free memory, and
     * on any other exception, so callers must check for null.
     */
    private static ArrayList<SyncUserInfo> readUserSettingsList()
    {
        ArrayList<SyncUserInfo> users = null;
        Context context = BrowserEngine.getInstance().getContext();
        try
        {
            File file = new File(getUserBaseDir(), "usersetting");
            users = readSyncUserInfos(context, file);
        }
        catch (IOException e)
        {
            users = null;
        }
        catch (OutOfMemoryError e)
        {
            BrowserEngine.getInstance().clearMemory(0);
        }
        catch (Exception e)
        {
        
        }
        
        return users;
    }
    
    /**
     * Loads the "icon" file from the id's folder, creating that folder if missing, and scales it
     * through scaleBitmap; bRmSlash is not read. An empty id, a null load or an OutOfMemoryError
     * while decoding gives null.
     */
    public Bitmap getUserIcon(boolean bRmSlash, String id, int newWidth, int newHeight)
    {
        Bitmap bitmap = null;
        if(!TextUtils.isEmpty(id))
        {
            try
            {
                bitmap = FileUtils.getImage(new File(getUserDirById(id), "icon"));
            }
            catch(OutOfMemoryError e)
            {
            }
 
            if (bitmap != null)
            {
                bitmap = scaleBitmap(bitmap, newWidth, newHeight);
            }
        }
        return bitmap;
    }

    /**
     * One-time move of the current user's preference keys into the public AppSettings with the
     * user prefix stripped. Example: with current user key "12345" the prefix is "12345_", so
     * "12345_homepage" is written as "homepage" and keys of other users are skipped. As in
     * migrateSettings, the flag is cleared and committed even when nothing was copied.
     */
    public void migratePrefs()
    {
        
        AppSettings publicPrefs = BrowserEngine.getInstance().getPreferences();
        if (publicPrefs.isNeedMergeSettings()) // merge only once
        {
            SharedPreferences userPrefs = getUserPrefs(context);
            SharedPreferences.Editor editor = publicPrefs.getEditor();
            if (null != userPrefs)
            {
                Map<String, ?> all = userPrefs.getAll();
                if (null != all && all.size() > 0)
                {
                    // getCurrentUserKey loads the current account if needed, so the prefix depends
                    // on the account file read at this point; with no account it is
                    // "default_user_".
                    String currentUserKey = getCurrentUserKey() + "_";
                    int processedKeyLength = currentUserKey.length();
                    Set<? extends Entry<String, ?>> entrys = all.entrySet();
                    try
                    {
                        for (Entry<String, ?> entry : entrys)
                        {
                            String key = entry.getKey();
                            Object obj = entry.getValue();
                            if (key != null && key.startsWith(currentUserKey))
                            {
                                key = key.substring(processedKeyLength);
                                if (obj instanceof String)
                                {
                                    editor.putString(key, (String) obj);
                                }
                                else if (obj instanceof Integer)
                                {
                                    editor.putInt(key, (Integer) obj);
                                }
                                else if (obj instanceof Long)
                                {
                                    editor.putLong(key, (Long) obj);
                                }
                                else if (obj instanceof Boolean)
                                {
                                    editor.putBoolean(key, (Boolean) obj);
                                }
                                else if (obj instanceof Float)
                                {
                                    editor.putFloat(key, (Float) obj);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            publicPrefs.setNeedMergeSettings(false, false);
            editor.commit();
        }
    }
    
    public void putAccountEntry(int tag, AccountInfo newAccount)
    {
        // The result of putAccountForced is dropped, so a rejected account with a negative tag or
        // no id leaves no trace for the caller.
        putAccountForced(tag, newAccount);
    }

    public void onAccountUpdated(AccountInfo acc)
    {
    }
    
    /**
     * Writes the bytes unchanged to the id's "icon" file, creating the folder; an empty id or
     * empty data leaves any existing icon in place.
     */
    public void saveUserIcon(String userId, byte [] icon)
    {
        if(!TextUtils.isEmpty(userId))
        {
            if(null != icon && icon.length >= 1)
            {
                FileUtils.save(new File(getUserDirById(userId), "icon"), icon);
            }
        }
    }

    public void clearUserSettings(boolean reset)
    {
        AppSettings prefs = BrowserEngine.getInstance().getPreferences();
        // Both sync MD5 values are set to the empty string; commitEditor is called only when reset
        // is true.
        prefs.setSyncMd5("", false);
        prefs.setSyncOpMd5("", false);
        if (reset)
        {
            prefs.commitEditor();
        }
    }

    /**
     * Opens the "default_user.db" database whatever userId is passed and clears the mtt_bookmarks
     * table through the bookmark engine; failures are swallowed and the database is closed either
     * way.
     */
    public void clearBookmarks(String userId)
    {
        SQLiteDatabase db = null;
        File dbFile = BrowserEngine.getInstance().getContext().getDatabasePath("default_user.db");
        try
        {
            db = DBHelper.openDatabase(dbFile.getAbsolutePath());
            BrowserEngine.getInstance().getBookmarkEngine().clearTable(db, "mtt_bookmarks", true);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            if (null != db)
            {
                try
                {
                    db.close();
                }
                catch (Exception e)
                {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Switches the cached current account under the lock, then stores it under tag 50000 and
     * rewrites the file through putAccountForced. An account without id is rejected before
     * anything changes and returns false.
     */
    public boolean setCurrentAccount(AccountInfo acc)
    {
        if(null == acc || TextUtils.isEmpty(acc.getQQorWxId()))
        {
            return false;
        }
        
        synchronized(lock)
        {
            currentAccount = acc;
        }
        //must put the account to the list
        return putAccountForced(50000, acc);
    }
    
    public AccountInfo getAccount(int tag)
    {
        return getAccountById(tag);
    }

    /**
     * Stores one id in the "userdata" file as an int length followed by the encrypted UTF-8 bytes,
     * the layout loadUserData reads back. currentUserId is set first, even to null or empty, so a
     * following loadUserData returns that value without reading the file. An empty id deletes the
     * file and returns false.
     */
    public boolean saveUserData(String id)
    {
        boolean success = true;
        currentUserId = id;
        File file = new File(getUserBaseDir(), "userdata");
        if (TextUtils.isEmpty(id))
        {
            if (file.exists())
            {
                file.delete();
            }
            success = false;
        }
        else
        {
            // The record is built in memory first, so the file is opened only once the whole
            // record exists.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(out);
            try
            {
                byte[] qq = ChannelInfo.encrypt(id.getBytes("UTF-8"));
                ds.writeInt(qq.length);
                ds.write(qq, 0, qq.length);
            }
            catch(Exception e)
            {
                success = false;
            }
            finally
            {
                try
                {
                    ds.flush();
                }
                catch (IOException e)
                {
                    success = false;
                }
                try
                {
                    ds.close();
                }
                catch (IOException e)
                {
                    success = false;
                }
            }

            byte[] data = out.toByteArray();
            if (data != null)
            {
                try
                {
                    if (!file.exists())
                    {
                        file.createNewFile();
                    }
                    FileUtils.save(file, data);
                }
                catch(Exception e)
                {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Creates the folder under baseDir on demand; mkdir makes only one level, which works because
     * getDir already created baseDir. An empty id returns null.
     */
    public File getUserDirById(String id)
    {
        if(TextUtils.isEmpty(id))
        {
            return null;
        }
        
        File file = new File(baseDir, id);
        if (!file.exists())
        {
            file.mkdir();
        }
        return file;
    }
    
    /**
     * Seeds a user's setting.xml from the default user's copy only when the user has none; an
     * existing file is not overwritten and copy errors are ignored.
     */
    public void copyDefaultSettings(String id)
    {
        //if file not found, get the default setting
        File userSettingFile = getSettingFile(id);
        if (!userSettingFile.exists())
        {
            File defaultSet =  getSettingFile(DEFAULT_USER_KEY);
            if (defaultSet.exists())
            {
                try
                {
                    userSettingFile.createNewFile();
                    FileUtils.copyFile(defaultSet.getAbsolutePath(), userSettingFile.getAbsolutePath());
                }
                catch(IOException e)
                {
                }
            }
        }
    }

    public File getSettingFile(String id)
    {
        File userDir = getUserDirById(id);
        return new File(userDir, "setting.xml");
    }

    /**
     * Returns the memoized id when set; otherwise decrypts the id from the "userdata" file and
     * stores the result. A null result is stored too, but only a non-null memo short-circuits, so
     * the file is read again on the next call.
     */
    public String loadUserData()
    {
        String qqOrWxId = null;
        if (currentUserId != null)
            return currentUserId;
        File file = new File(getUserBaseDir(), "userdata");
        if (file != null && file.exists())
        {
            FileInputStream in = null;
            DataInputStream ds = null;
            try
            {
                in = FileUtils.openInputStream(file);
                if (null != in)
                {
                    ds = new DataInputStream(in);
                    if (ds.available() != 0)
                    {
                        int len = ds.readInt();
                        byte qq[] = new byte[len];
                        ds.readFully(qq, 0, len);
                        byte retqq[] = null;
                        retqq = ChannelInfo.decrypt(qq);
                        qqOrWxId = new String(retqq);
                    }
                }
            }
            catch(Exception e)
            {
            }
            catch(OutOfMemoryError e)
            {
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
                if (ds != null)
                {
                    try
                    {
                        ds.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
        currentUserId = qqOrWxId;
        return qqOrWxId;
    }

    public File getCurrentUserDir()
    {
        // Example: with no signed-in id this is baseDir/default_user, the same path as
        // getDefaultUserFile, created here if missing.
        return getUserDirById(getCurrentUserKey());
    }

    public File getDefaultUserFile()
    {
        return new File(baseDir, DEFAULT_USER_KEY);
    }


    public void logout()
    {
        // resetUserState runs both before and after the switch to an empty account, so the sync
        // MD5 values are emptied on either side of it.
        resetUserState();
        BrowserEngine.getInstance().getPreferences().setBookmarkSyncMd5("");
        AccountInfo account = new AccountInfo();
        setCurrentAccount(account);
        resetUserState();
    }
    
    public void resetUserState()
    {
        clearUserSettings(true);
    }
    
    public boolean isQQLoginHintNeeded()
    {
        // Hint only for a user not signed in, and then only while the preferences report
        // isNeedInitData.
        if (getCurrentAccount().isLogined())
            return false;
        if (BrowserEngine.getInstance().getPreferences().isNeedInitData())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public boolean isWxLoginHintNeeded()
    {
        // Hint only for a user not signed in, and then only while the preferences report
        // isCompatibleForV34.
        if (getCurrentAccount().isLogined())
        {
            return false;
        }
        if (BrowserEngine.getInstance().getPreferences().isCompatibleForV34())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // The account store as AccountManager2 uses it.

    public static String getCurrentUserId()
    {
        // Delegates to getCurrentUserKey, so a signed-out state yields "default_user" rather than
        // null.
        return getCurrentUserKey();
    }

    public static File getDataDir(Context context)
    {
        return getUserDataDir(context);
    }

    public static String getAccountPath(Context context)
    {
        File dir = getUserDataDir(context);
        // Null when no context was given, because getUserDataDir returns null then.
        return dir == null ? null : dir.getAbsolutePath();
    }

    /** The account whose session pages are given. */
    public static AccountInfo getSpAccountInfo()
    {
        // Same object getCurrentAccount caches, so it is not null.
        return getCurrentAccount();
    }

    public File getAccountFile()
    {
        // Path of the file saveTickets writes; nothing is created here.
        return new File(getUserBaseDir(), USER_TICKET_INFO_FILE);
    }

    public File getIconFile()
    {
        // getCurrentUserDir creates the folder, so only the icon file itself may be missing.
        return new File(getCurrentUserDir(), "icon");
    }

    /** Makes account the signed-in one and stores its tickets; false for an account without id. */
    public boolean saveLoginAccount(AccountInfo account)
    {
        // setCurrentAccount already rewrote the file through putAccount; saveTickets writes it a
        // second time.
        boolean ok = setCurrentAccount(account);
        if (ok)
        {
            saveTickets();
        }
        return ok;
    }

    public void clearLogin()
    {
        logout();
    }

    public void setCurrentUser(String id)
    {
        saveUserData(id);
    }

    /** Reads the current user's stored data again. */
    public void refreshUser(String id)
    {
        // The id argument is not read; loadUserData returns early when an id is already memoized,
        // so the file is read again only when the memo is null.
        loadUserData();
    }

    /** Forgets the per-user settings read so far, so the next read is the new user's. */
    public void reset()
    {
        synchronized (lock)
        {
            // Clearing both makes the next getUserPrefs repeat the restore check and open the
            // prefs again.
            prefs = null;
            prefsContext = null;
        }
    }

    /** The key under which the fast links of a user without sign-in are kept on the server. */
    public String getFastLinkKey()
    {
        SharedPreferences p = getUserPrefs(BrowserEngine.getInstance().getContext());
        // Null when no context is available or the key was never stored.
        return p == null ? null : p.getString("fastlink_key", null);
    }

    public boolean saveFastLinkKey(String key)
    {
        SharedPreferences p = getUserPrefs(BrowserEngine.getInstance().getContext());
        if (p == null)
        {
            return false;
        }
        // A null key removes the entry; commit writes synchronously and reports whether the change
        // reached storage.
        return (key == null ? p.edit().remove("fastlink_key") : p.edit().putString("fastlink_key", key)).commit();
    }

    /** The local links changed in a way that only a full report brings to the server. */
    public void markDirty()
    {
        // needFullReport reads back the flag set here.
        BrowserEngine.getInstance().getAppSettings().setFullReport(true, true);
    }

    public boolean needFullReport()
    {
        return BrowserEngine.getInstance().getAppSettings().needFullReport();
    }

    public boolean needRefreshSnapshot()
    {
        return BrowserEngine.getInstance().getAppSettings().needRefreshSnapshot();
    }
}
