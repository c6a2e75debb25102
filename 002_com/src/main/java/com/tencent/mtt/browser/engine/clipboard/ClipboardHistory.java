package com.tencent.mtt.browser.engine.clipboard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.base.database.SqlUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.addressbar.SearchButtonView;
import com.tencent.mtt.browser.clipboard.ClipboardDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;

import java.io.File;
import java.util.ArrayList;

public class ClipboardHistory
  implements ShutdownHandler
{
  private static int MAX_ROWS = 9;
  static final String[] COLUMNS = { "_id", "content", "type", "match_url" };
  /**
   * Fixed when the class loads, so it does not follow later changes to MAX_ROWS.
   */
  static final String MAX_ROWS_STR = "" + MAX_ROWS;
  private static boolean dbReady = false;
  ClipboardDialog dialog;
  private Context context = null;

  private String lastText = null;
  private boolean hasSavedText = false;
  private SQLiteOpenHelper dbHelper = null;
  private Object dbLock = new Object();

  boolean dialogShowing = false;
  
  private Runnable pendingSave = null;
  private Runnable pendingRemove = null;
  private Runnable pendingTrim = null;
  private boolean dirty = false;

  private HandlerThread handlerThread = null;
  private Handler handler = null;
  
  public ClipboardHistory(Context paramContext) {
    this.context = paramContext;
    // hasSavedEntry has to run before moveType2ToType1, because that call rewrites every type 2
    // row as type 1.
    this.hasSavedText = hasSavedEntry();
    boolean exists = dbFileExists();
    if (exists) {
      moveType2ToType1();
    }
    int apiVersion = DeviceUtils2.getSdkVersion();
    if (apiVersion >= 11) {
      // Each new clip goes into the history when it is made, not only when the history is read.
      ((android.content.ClipboardManager) paramContext.getSystemService("clipboard")).addPrimaryClipChangedListener(
          new android.content.ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
              String text = readClipboardText();
              if (!StringUtils.isStringEqual(lastText, text)) {
                lastText = text;
                saveToHistory(text);
              }
            }
          });
    }
  }

  private ClipboardItem findFirstTextItem(ArrayList<ClipboardItem> paramArrayList)
  {
    int i = 0;
    if (paramArrayList != null)
      i = paramArrayList.size();
    
    if (i >= 1) { 
        for (int j = 0; j < i; ++j) {
        	  ClipboardItem localClipboardItem = (ClipboardItem)paramArrayList.get(j);
            if ((localClipboardItem != null) && (localClipboardItem.type == 0)) {
                return localClipboardItem;
            }
        } 
      return null;
    } 
    return null;
  }

  private void setClipboardText(CharSequence paramCharSequence)
  {
      try {
    	// null is written as "", and failures from the clipboard service are ignored.
    	paramCharSequence = paramCharSequence == null ? "" : paramCharSequence;
        Object obj = this.context.getSystemService("clipboard");
        ((ClipboardManager)obj).setText(paramCharSequence);
      } catch (Exception e) {}
  }

  private synchronized void cancelCallback(Runnable paramRunnable)
  {
    if ((paramRunnable != null) && (this.handler != null))
      this.handler.removeCallbacks(paramRunnable);
  }

  /**
   * Runs the task on the worker thread after the delay, or at once on the calling thread when the
   * worker could not be started. Every post also pushes back the 60 s stop timer.
   */
  private void postTask(Runnable paramRunnable, long paramLong)
  {
    if (paramRunnable != null) {
      Handler localHandler;
      synchronized (this) {
        startHandlerThread();
        localHandler = this.handler;
        if (localHandler != null)
          localHandler.postDelayed(paramRunnable, paramLong);
        scheduleTrim();
      }
      if (localHandler == null)
        paramRunnable.run();
    }
  }

  private void insertRecord(String paramString1, int paramInt, String paramString2)
  {
    if (StringUtils.isEmpty(paramString1))
      return;
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("content", paramString1);
    localContentValues.put("type", Integer.valueOf(paramInt));
    localContentValues.put("datatime", Long.valueOf(System.currentTimeMillis()));
    if (!StringUtils.isEmpty(paramString2))
      localContentValues.put("extend_text", paramString2);
    try
    {
      SQLiteDatabase localSQLiteDatabase = getDatabase();
      if (localSQLiteDatabase != null)
        localSQLiteDatabase.insert("clipboard", null, localContentValues);
    } catch (Exception localException) {}
  }

  public static boolean isDbReady() {
    return dbReady;
  }

  private ClipboardItem queryLatestByType(int paramInt)
  {

      
      String str = "type=" + paramInt;
      ClipboardItem localClipboardItem = null;
      int i = 0;
      Cursor localCursor = null;
      try {
        // The query may return up to MAX_ROWS rows, but only the first (newest) is read. The
        // result is null when nothing matches or when the query fails, including when no database
        // could be opened.
        localCursor = getDatabase().query("clipboard", COLUMNS, str, null, null, null, "datatime DESC", MAX_ROWS_STR);
        
        if (localCursor != null)
          i = localCursor.getCount();
        if (i > 0) {
          int j = localCursor.getColumnIndex("_id");
          int k = localCursor.getColumnIndex("content");
          int m = localCursor.getColumnIndex("type");
          if (localCursor.moveToPosition(0)) {
            localClipboardItem = new ClipboardItem();
            localClipboardItem.id = localCursor.getInt(j);
            localClipboardItem.content = localCursor.getString(k);
            localClipboardItem.type = localCursor.getInt(m);
          }
        }
      } catch (Exception localException) {
        
      }
      finally {
        closeCursor(localCursor);
      }
      
      return localClipboardItem;
  }

  private void deleteItem(ClipboardItem paramClipboardItem)
  {
    // Only type 1 rows with exactly this content are deleted.
    if ((paramClipboardItem == null) || (StringUtils.isEmpty(paramClipboardItem.content)))
      return;
    String arrayOfString[] = new String[2];
    arrayOfString[0] = paramClipboardItem.content;
    arrayOfString[1] = "1";
    try {
      SQLiteDatabase localSQLiteDatabase = getDatabase();
      if (localSQLiteDatabase != null)
        localSQLiteDatabase.delete("clipboard", "content=? AND type=?", arrayOfString);
    } catch (Exception localException) {}
  }

  private void postImmediate(Runnable paramRunnable) {
    postTask(paramRunnable, 0L);
  }

  private void updateItem(ClipboardItem paramClipboardItem) {
    ContentValues localContentValues = buildValues(paramClipboardItem);
    try {
      SQLiteDatabase localSQLiteDatabase = getDatabase();
      if (localSQLiteDatabase != null) {
        String str = "_id='" + paramClipboardItem.id + "'";
        localSQLiteDatabase.update("clipboard", localContentValues, str, null);
      }
    } catch (Exception localException) {}
  }

  /**
   * Writes every column, match_url included even when it is null. extend_text is written only when
   * it is non-empty.
   */
  private ContentValues buildValues(ClipboardItem paramClipboardItem) {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("content", paramClipboardItem.content);
    localContentValues.put("type", Integer.valueOf(paramClipboardItem.type));
    localContentValues.put("match_url", paramClipboardItem.matchUrl);
    localContentValues.put("datatime", Long.valueOf(paramClipboardItem.dateTime));
    if (!StringUtils.isEmpty(paramClipboardItem.extendText))
      localContentValues.put("extend_text", paramClipboardItem.extendText);
    return localContentValues;
  }

  /**
   * Returns the text after the last '@', or the whole string if there is none: "a@b@c" gives "c"
   * and "abc" gives "abc". split drops trailing empty pieces, so "a@" gives "a" and "@" gives an
   * empty array, which returns null.
   */
  public static String getSuffixAfterAt(String paramString)
  {
    String str2 = null;
    if (!StringUtils.isEmpty(paramString)) {
      String[] arrayOfString = paramString.split("@");
      if ((arrayOfString != null) && (arrayOfString.length > 0)) {
        String str1 = arrayOfString[(arrayOfString.length - 1)];
        return str1;
      }
    }
    return str2;
  }

  private boolean isValidUrl(String paramString)
  {
    if (StringUtils.isEmpty(paramString))
      return false;
    // Only input that SearchButtonView.classifyInput reports as 1 goes on to the parse check.
    if (SearchButtonView.classifyInput(paramString) == 1)
      return checkUrl(paramString);
    return false;
  }

  private boolean checkUrl(String paramString)
  {
    PublicSettings localPublicSettings = BrowserEngine.getInstance().getSettings();
    // the flag stays false if parsing crashes, so the clipboard gets cleared next time
    localPublicSettings.setClipboardHandleUrlSuccess(false);
    boolean bool = UrlUtils2.resolveUrl(paramString) != null;
    localPublicSettings.setClipboardHandleUrlSuccess(true);
    return bool;
  }

  private void saveToHistory(String paramString) {
    if (!StringUtils.isEmpty(paramString))
      postImmediate(new SaveTextTask(paramString));
  }

  private String readClipboardText()
  {
      try {
    	Object localObject = this.context.getSystemService("clipboard");
        localObject = ((ClipboardManager)localObject).getText();
        if (localObject != null)
        	localObject = localObject.toString();
        else {
          localObject = "";
        }
        // Text starting with "intent:#intent;" in any letter case is treated as an empty
        // clipboard. This method never returns null; any Throwable yields "".
        if (((String)localObject).toLowerCase().startsWith("intent:#intent;"))
          localObject = "";
        return (String)localObject;
      } catch (Throwable localThrowable) {}
      
      return "";
  }

  private void syncFromClipboard() {
    String str = readClipboardText();
    if (TextUtils.isEmpty(this.lastText)) {
      ClipboardItem localClipboardItem = queryMaxText();
      if (localClipboardItem != null)
        this.lastText = localClipboardItem.content;
    }
    // The suggest flag is raised only for new clipboard text that contains exactly one URL.
    if ((!TextUtils.isEmpty(str)) && (!str.equalsIgnoreCase(this.lastText))) {
      ArrayList<String> stringUrl = StringUtils.getStringUrl(str);
      if (stringUrl != null && stringUrl.size() == 1) {
    	  String url = stringUrl.get(0);
          PublicSettings localPublicSettings = BrowserEngine.getInstance().getSettings();
          localPublicSettings.setClipboardHaveSuggestUrl(true);
        } 
    } 
  }

  private ArrayList<ClipboardItem> queryTextItems()
  {
      String str = "type=0 OR type=1";
      ArrayList<ClipboardItem> localArrayList = null;
      int i = 0;
      Cursor localCursor = null;
      try {
        // Newest first. The result is null when no rows match, and it can be partly filled if
        // reading stops on an exception.
        localCursor = getDatabase().query("clipboard", COLUMNS, str, null, null, null, "datatime DESC", null);
        if (localCursor != null)
          i = localCursor.getCount();
        if (i > 0) {
          localArrayList = new ArrayList<ClipboardItem>();
          int j = localCursor.getColumnIndex("_id");
          int k = localCursor.getColumnIndex("content");
          int m = localCursor.getColumnIndex("type");
          for (int n = 0; n < i; ++n) {
            if (localCursor.moveToPosition(n)) {
            	ClipboardItem localClipboardItem = new ClipboardItem();
              localClipboardItem.id = localCursor.getInt(j);
              localClipboardItem.content = localCursor.getString(k);
              localClipboardItem.type = localCursor.getInt(m);
              localArrayList.add(localClipboardItem);
            }
          }
        }
      } catch (Exception localException) {
        return localArrayList;
      }
      finally {
        closeCursor(localCursor);
      }
      return localArrayList;
  }

  /**
   * True only when the database file exists and its newest type 2 row holds at least 20
   * characters.
   */
  private boolean hasSavedEntry() {
      boolean bool = false;
      if (dbFileExists()) {
        ClipboardItem localClipboardItem = queryLatestByType(2);
        if ((localClipboardItem != null) && (!StringUtils.isEmpty(localClipboardItem.content)) && (localClipboardItem.content.length() >= 20))
          bool = true;
      }
      return bool;
  }

  private boolean dbFileExists() {
      boolean bool = false;
      BrowserEngine localBrowserEngine = BrowserEngine.getInstance();
      Context localContext = localBrowserEngine.getContext();
      File localFile = localContext.getDatabasePath("clipboard.db");
      if ((localFile != null) && (localFile.exists()))
        bool = true;
      return bool;
  }

  private ClipboardItem queryMaxText()
  {
      // SQLite fills the bare columns from the row holding the maximum datatime. With no type 0
      // rows the aggregate still returns one row of nulls, so the result is an item with null
      // content, not null.
      String str = "SELECT MAX(datatime),_id,content,type,match_url FROM clipboard WHERE type=0";
      ClipboardItem localClipboardItem = null;
      Cursor localCursor = null;
      try {
        localCursor = getDatabase().rawQuery(str, null);
        if ((localCursor != null) && (localCursor.getCount() > 0) && (localCursor.moveToFirst())) {
          localClipboardItem = new ClipboardItem();
          localClipboardItem.id = localCursor.getInt(localCursor.getColumnIndex("_id"));
          localClipboardItem.content = localCursor.getString(localCursor.getColumnIndex("content"));
          localClipboardItem.type = localCursor.getInt(localCursor.getColumnIndex("type"));
        }
      } catch (Exception localException) {
        
      }
      finally {
        closeCursor(localCursor);
      }
      
      return localClipboardItem;
  }

  private SQLiteOpenHelper getOpenHelper()
  {
      SQLiteDatabase localSQLiteDatabase2 = null;
      
      // Double-checked under dbLock, so only one thread opens the connection.
      if (this.dbHelper == null)
        synchronized (this.dbLock) {
          if (this.dbHelper != null) {
              return this.dbHelper;
          }
          BrowserEngine localBrowserEngine = BrowserEngine.getInstance();
          Context localContext = localBrowserEngine.getContext();
          try {
            // The helper is published only once its table exists, so a thread that finds the
            // field set (without the lock) never reads or writes before the table is made.
            SQLiteOpenHelper helper = DBHelper.openConnection(localContext, "clipboard.db", 1, null);
            
            localSQLiteDatabase2 = helper.getWritableDatabase();
            boolean bool = DBHelper.existTable(localSQLiteDatabase2, "clipboard");
            if (!bool) {
                String str = SqlUtils.Tables.ClipboardTable.getCreateSql();
                localSQLiteDatabase2.execSQL(str);
            }
            this.dbHelper = helper;
            // dbReady becomes true only once the table exists or has been created. If the open or
            // create throws, it stays false.
            dbReady = true;
          } catch (Exception localException) {
          } 
        } 
      return this.dbHelper;
  }

  /**
   * Returns null when no helper could be opened. getWritableDatabase may throw, which is why
   * callers wrap this call.
   */
  private SQLiteDatabase getDatabase()
    throws Exception
  {
      SQLiteDatabase localSQLiteDatabase = null;
      SQLiteOpenHelper localSQLiteOpenHelper = getOpenHelper();
      if (localSQLiteOpenHelper != null)
        localSQLiteDatabase = localSQLiteOpenHelper.getWritableDatabase();
      return localSQLiteDatabase;
  }

  private void clearClipboard() {
      Object localObject2 = this.context.getSystemService("clipboard");
      ClipboardManager localClipboardManager = (ClipboardManager)localObject2;
      // Bounded at 1000 attempts, so a clipboard that never reads back empty cannot hang the
      // caller.
      for (int i = 0; i < 1000; ++i) {
          CharSequence localCharSequence = localClipboardManager.getText();
          if ((localCharSequence == null) || (StringUtils.isEmpty(localCharSequence.toString()))) {
            break;
          }
          setClipboardText(null);
      }
  }

  private void startHandlerThread() {
      if (this.handlerThread == null) {
        this.handlerThread = new HandlerThread("ClipboardHandlerThread");
      }
      // Any failure here, including OutOfMemoryError, leaves handler null, and postTask then runs
      // tasks inline.
      if (!(this.handlerThread.isAlive()))
        try {
          this.handlerThread.start();
          this.handler = new Handler(this.handlerThread.getLooper());
        } catch (Exception localException1) {
          this.handlerThread = null;
          this.handler = null;
        } catch (OutOfMemoryError localOutOfMemoryError) {
          this.handlerThread = null;
          this.handler = null;
        } catch (Throwable localThrowable) {
          this.handlerThread = null;
          this.handler = null;
        }
  }

  /**
   * Removing before posting keeps a single stop timer pending, so the worker thread stops 60 s
   * after the most recent post rather than after the first one.
   */
  private void scheduleTrim() {
      if ((this.handlerThread != null) && (this.handler != null)) {
        if (this.stopTask == null) {
          this.stopTask = new StopTrimTask();
        }
        this.handler.removeCallbacks(this.stopTask);
        this.handler.postDelayed(this.stopTask, 60000L);
      }
  }

  public ClipboardDialog showDialog(ClipboardDialog.ClipChosenListener paramClipChosenListener, boolean paramBoolean)
  {
      FunctionWindowManager localFunctionWindowManager = FunctionWindowManager.getInstance();
      Activity localActivity = localFunctionWindowManager.getCurrentActivity();
      if (localActivity == null)
        return null;
      // A dialog is bound to its activity's context, so a new one is built whenever the current
      // activity has changed.
      if ((this.dialog == null) || (this.dialog.getContext() != localActivity)) {
    	  this.dialog = new ClipboardDialog(localActivity, this.dismissListener);
      }
      this.dialog.setCallback(paramClipChosenListener);
      this.dialog.setAnimated(paramBoolean);
      this.dialog.show();
      this.dialogShowing = true;
      return this.dialog;
  }

  public void deleteById(int paramInt)
  {
      String str = "_id='" + paramInt + "'";
      try {
        SQLiteDatabase localSQLiteDatabase = getDatabase();
        if (localSQLiteDatabase != null)
          localSQLiteDatabase.delete("clipboard", str, null);
      } catch (Exception localException) {}
  }

  public void closeCursor(Cursor paramCursor)
  {
      if (paramCursor != null)
        try {
          paramCursor.close();
        } catch (Exception localException) {}
  }

  public void removeItem(ClipboardItem paramClipboardItem)
  {
      if (paramClipboardItem != null)
        if (paramClipboardItem.id == -1) {
          deleteByContent(paramClipboardItem.content);
        } else
          deleteById(paramClipboardItem.id);
  }

  public void setText2(String paramString)
  {
      setClipboardText(paramString);
      boolean bool = StringUtils.isStringEqual(this.lastText, paramString);
      if (!bool) {
          this.lastText = paramString;
          saveToHistory(paramString);
      }
  }

  public void scheduleSaveDefault(String paramString1, String paramString2)
  {
      scheduleSave(paramString1, paramString2, 2);
  }

  /**
   * Debounced: a new call within 150 ms cancels the pending save, so only the last text, extra and
   * type get written. dirty is set here so that scheduleRemove will act later.
   */
  public void scheduleSave(String paramString1, String paramString2, int paramInt)
  {
      this.dirty = true;
      long l = System.currentTimeMillis();
      if (this.pendingSave != null) {
          cancelCallback(this.pendingSave);
      }
      this.pendingSave = new SaveTypedTask(paramString1, paramString2, paramInt);
      postTask(this.pendingSave, 150L);
  }

  public String getClipboardText()
  {
      String str = readCurrentClipboard();
      // Text that is not itself a URL but contains exactly one URL is reduced to that URL.
      // Anything else is returned unchanged.
      if ((!(TextUtils.isEmpty(str))) && (!(UrlUtils2.isUrl(str)))) {
        ArrayList<String> stringUrl = StringUtils.getStringUrl(str);
        if ((stringUrl != null) && (stringUrl.size() == 1)) {
      	  String url = stringUrl.get(0);
      	  str = url;
        }
      }
      return str;
  }

  public void clearAddressFlag(String url)
  {
      PublicSettings localPublicSettings = BrowserEngine.getInstance().getSettings();
      if (localPublicSettings.isClipboardHaveSuggestUrl())
        localPublicSettings.setClipboardHaveSuggestUrl(false);
  }

  void saveTextWithType(String paramString1, String paramString2, int paramInt)
  {
      // Empty text schedules removal of the type 2 rows instead of storing anything.
      if (StringUtils.isEmpty(paramString1)) {
        scheduleRemove(null);
        return;
      }
      long l = System.currentTimeMillis();
      
      // Only the newest row of this type is reused; it is updated in place. Identical content
      // leaves the row unchanged, timestamp included.
      ClipboardItem localClipboardItem = queryLatestByType(paramInt);
      if (localClipboardItem == null) {
        insertRecord(paramString1, paramInt, paramString2);
      } else { 
          if (!(paramString1.equals(localClipboardItem.content))) {
            localClipboardItem.content = paramString1;
            localClipboardItem.dateTime = System.currentTimeMillis();
            localClipboardItem.extendText = paramString2;

            updateItem(localClipboardItem);
          }
      }
      this.dirty = true;
  }

  public String readCurrentClipboard()
  {
      String str = readClipboardText();
      String lastText = null;
      if (str != null)
        lastText = str.toString();
      // A changed clipboard is written back through setText2, which also records it in the
      // history. An empty clipboard falls back to the newest saved type 0 text.
      if (!StringUtils.isStringEqual(lastText, this.lastText)) {
          setText2(lastText);
      }
      if (!StringUtils.isEmpty(lastText)) {
          this.lastText = lastText;
      } else {
    	  ClipboardItem localClipboardItem = queryMaxText();
          if (localClipboardItem != null)
            this.lastText = localClipboardItem.content;
          lastText = this.lastText;
      }
      return lastText;
  }

  public void scheduleRemove(String paramString)
  {
      // Does nothing unless a typed save happened since the last removal.
      if (this.dirty) {
          if (this.pendingRemove != null)
            cancelCallback(this.pendingRemove);
          this.pendingRemove = new RemoveTextTask(paramString);
          postTask(this.pendingRemove, 150L);
      }
  }

  void removeType2Entries(String paramString)
  {
      if (!this.dirty)
        return;
      boolean hasExtra = !StringUtils.isEmpty(paramString);
      String str = hasExtra ? "type='2' AND extend_text=?" : "type='2'";
      String[] arrayOfString = hasExtra ? new String[] { paramString } : null;
      try {
    	  SQLiteDatabase localSQLiteDatabase = getDatabase();
          if (localSQLiteDatabase != null) {
            localSQLiteDatabase.delete("clipboard", str, arrayOfString);
          }
      } catch (Exception localException) {
        
      }
      
      // dirty is cleared even when the delete failed or no database was available.
      this.dirty = false;
  }

  public boolean hasClipboardText()
  {
      String str = readCurrentClipboard();
      return (str != null) && (!(StringUtils.isEmpty(str.toString())));
  }

  public String getTextForAddressBar()
  {
      String str = null;
      PublicSettings localPublicSettings = BrowserEngine.getInstance().getSettings();
      // A false flag means the last checkUrl call never reached its second write, so the history
      // is wiped and the flags are reset instead of parsing the clipboard again. The method
      // returns null in that case.
      if (!localPublicSettings.isClipboardHandleUrlSuccess()) {
        clearAll();
        if (localPublicSettings.isClipboardHaveSuggestUrl())
          localPublicSettings.setClipboardHaveSuggestUrl(false);
        localPublicSettings.setClipboardHandleUrlSuccess(true);
      } else {
        syncFromClipboard();
        if (localPublicSettings.isClipboardHaveSuggestUrl()) {
          str = getClipboardText();
          if (!(isValidUrl(str))) {
            localPublicSettings.setClipboardHaveSuggestUrl(false);
            str = null;
          }
        }
      }
      return str;
  }

  void saveTextItem(String paramString)
  {
      if (StringUtils.isEmpty(paramString))
        return;
      int i = 0;
      ClipboardItem localClipboardItem = queryMaxText();
      if (localClipboardItem != null) {
          i = 1;
      }
      
      // Identical text only refreshes the timestamp. New text adds a row, raises the suggest-URL
      // flag and schedules a trim.
      if ((i != 0) && (paramString.equals(localClipboardItem.content))) {
        localClipboardItem.dateTime = System.currentTimeMillis();
        updateItem(localClipboardItem);
      } else {
          insertRecord(paramString, 0, null);
          PublicSettings localPublicSettings = BrowserEngine.getInstance().getSettings();
          if (!localPublicSettings.isClipboardHaveSuggestUrl())
            localPublicSettings.setClipboardHaveSuggestUrl(true);
          scheduleTrimTask();
      }
  }

  public ArrayList<ClipboardItem> getHistoryList()
  {
      int i = 0;
      String str1 = null;
      ArrayList<ClipboardItem> localObject1 = null;
      long l = System.currentTimeMillis();
      String str2 = readClipboardText();
      
      localObject1 = queryTextItems();
      if (str2 != null)
    	  str1 = str2.toString();
      if (!(StringUtils.isEmpty(str1))) {
        ClipboardItem localClipboardItem1 = findFirstTextItem(localObject1);
        // Clipboard text is prepended only when it differs from the first type 0 item. The new
        // item is built locally, and the row is written later by SaveTextTask.
        if ((localClipboardItem1 == null) || (!(str1.equals(localClipboardItem1.content)))) {
    	  if (localObject1 == null) {
    	      localObject1 = new ArrayList<ClipboardItem>();
    	  } else
              i = localObject1.size();
      
    	  // Keeps the list within MAX_ROWS. With 9 items, the last item (the oldest, since the
    	  // list is in datatime order) is dropped from the list and from the database, and then
    	  // the new entry goes in at position 0, leaving 9 items.
    	  if (i + 1 > MAX_ROWS) {
    	      ClipboardItem localClipboardItem = (ClipboardItem)localObject1.get(i - 1);
    	      if (localClipboardItem != null) {
    	          localObject1.remove(localClipboardItem);
    	          removeItem(localClipboardItem);
    	      }
    	  } 
      
    	  ClipboardItem localClipboardItem2 = new ClipboardItem();
    	  localClipboardItem2.content = str1;
    	  localObject1.add(0, localClipboardItem2);
    	  saveToHistory(str1);
        }
      } 
      return localObject1;
  }

  public void deleteByContent(String paramString)
  {
      try {
        SQLiteDatabase localSQLiteDatabase = getDatabase();
        if (localSQLiteDatabase != null) {
          localSQLiteDatabase.delete("clipboard", "content=?", new String[] { paramString });
        }
      } catch (Exception localException) {
        
      }
  }

  public void moveType2ToType1()
  {
      ClipboardItem localClipboardItem = queryLatestByType(2);
      if ((localClipboardItem != null) && (!(StringUtils.isEmpty(localClipboardItem.content)))) {
        // Rows of type 1 with the same content are deleted first, so the promoted entry does not
        // sit beside a copy of itself. The UPDATE then gives every type 2 row the current time and
        // an empty extend_text.
        deleteItem(localClipboardItem);
        String str = "UPDATE clipboard SET type=1, datatime=" + System.currentTimeMillis() + ", extend_text='' WHERE type=2";
        try {
          SQLiteDatabase localSQLiteDatabase = getDatabase();
          if (localSQLiteDatabase != null) {
            localSQLiteDatabase.execSQL(str);
          }
        } catch (Exception localException) {
 
        }
        scheduleTrimTask();
      }
  }

  public void clearIfMatches(String paramString)
  {
      if (StringUtils.isEmpty(paramString))
        return;
      String str = readClipboardText();
      // The clipboard is cleared only when it holds exactly this text.
      if (paramString.equals(str))
        setClipboardText(null);
  }

  void scheduleTrimTask() {
      this.pendingTrim = new Runnable() {
          @Override
          public void run() {
        ClipboardHistory.this.trimOldRecords();
          }
      };
      cancelCallback(this.pendingTrim);
      // The trim runs on the worker thread 100 ms later.
      postTask(this.pendingTrim, 100L);
  }

  void trimOldRecords()
  {
      Cursor localCursor = null;
      int k = 0;
      try {
        k = DBHelper.getRowCount(getDatabase(), "clipboard", "type<>2");
      } catch (Exception localException) {}
      // Only rows whose type is not 2 are counted and trimmed. For example, with 12 such rows and
      // MAX_ROWS of 9, the 3 oldest by datatime are fetched and deleted one by one by id.
      if (k > MAX_ROWS) {
          int m = k - MAX_ROWS;
          String[] arrayOfString = { "_id" };
          String str5 = "" + m;
          try {
            localCursor = getDatabase().query("clipboard", arrayOfString, "type<>2", null, null, null, "datatime ASC", str5);
            int n;
            if ((localCursor != null) && (localCursor.getCount() > 0)) {
              n = localCursor.getCount();
              int i1 = localCursor.getColumnIndex("_id");
              for (int i2 = 0; i2 < n; ++i2) {
                if (localCursor.moveToPosition(i2)) {
                  int i3 = localCursor.getInt(i1);
                  deleteById(i3);
                }
              }
            }
          } catch (Exception localException) {
            
          }
          finally {
              closeCursor(localCursor);
          }
      }
  }

  public void clearAll()
  {
      // Clears lastText before the clipboard itself is emptied. Type 2 rows survive; every other
      // row is deleted.
      setText2(null);
      clearClipboard();
      try {
        SQLiteDatabase localSQLiteDatabase = getDatabase();
        if (localSQLiteDatabase != null)
          localSQLiteDatabase.delete("clipboard", "type<>2", null);
      } catch (Exception localException) {}
  }

  public boolean isDialogShowing()
  {
      return ((this.dialog != null) && (this.dialog.isShowing()));
  }

  public void dismissDialog()
  {
      if (this.dialog != null)
        this.dialog.dismiss();
  }

  public void onResume()
  {
      // Restores saved input only when a long type 2 entry existed at construction and the current
      // activity is MainActivity.
      if (this.hasSavedText) {
        FunctionWindowManager localFunctionWindowManager = FunctionWindowManager.getInstance();
        Activity localActivity = localFunctionWindowManager.getCurrentActivity();
        if ((localActivity instanceof MainActivity)) {
          BrowserEngine localBrowserEngine = BrowserEngine.getInstance();
          localBrowserEngine.getTabManager().restoreSavedInput();
        }
      }
  }

  synchronized void stopHandlerThread()
  {
      if (this.handlerThread != null) {
        HandlerThread localHandlerThread = this.handlerThread;
        // The field is cleared before quitting, so the next postTask builds a new HandlerThread; a
        // Java thread that has finished cannot be started again.
        this.handlerThread = null;
        try {
          Looper localLooper = localHandlerThread.getLooper();
          if (localLooper != null) {
            localLooper.quit();
          }
          localHandlerThread.interrupt();
        } catch (Exception localException) {}
        
        this.handler = null;
      }
  }

  @Override
  public void shutdown()
  {
      // Skipped when the database never became ready or when the shutdown step is 2.
      if ((!(isDbReady())) || (ShutManager.getShutdownStep() == 2))
        return;
      if (this.dbHelper != null)
        try {
          removeType2Entries(null);
          SQLiteDatabase localSQLiteDatabase = getDatabase();
          // An open transaction is committed before the helper closes. dbReady goes false
          // afterwards, but dbHelper keeps its reference.
          if ((localSQLiteDatabase != null) && (localSQLiteDatabase.inTransaction())) {
            localSQLiteDatabase.setTransactionSuccessful();
            localSQLiteDatabase.endTransaction();
          }
          this.dbHelper.close();
          
          dbReady = false;
        } catch (Exception localException) {}
  }
  
  private class RemoveTextTask
    implements Runnable
  {
    private String text = null;

    public RemoveTextTask(String paramString) {
      this.text = paramString;
    }

    @Override
    public void run()
    {
      ClipboardHistory.this.removeType2Entries(this.text);
    }
  }

  private class SaveTextTask
    implements Runnable
  {
    String text = null;

    public SaveTextTask(String paramString) {
      this.text = paramString;
    }

    @Override
    public void run()
    {
      ClipboardHistory.this.saveTextItem(this.text);
    }
  }

  private class SaveTypedTask
    implements Runnable
  {
    private String text = null;
    private String extra = null;
    private int type = 2;

    public SaveTypedTask(String paramString1, String paramString2, int paramInt) {
      this.text = paramString1;
      this.extra = paramString2;
      this.type = paramInt;
    }

    @Override
    public void run() {
        ClipboardHistory.this.saveTextWithType(this.text, this.extra, this.type);
    }
  }
  
  DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

	@Override
	public void onDismiss(DialogInterface paramDialogInterface) {
        if (ClipboardHistory.this.dialog != null) {
            // The content's own dismiss listener is forwarded, and the dialog is dropped so the
            // next showDialog builds a fresh one.
            DialogInterface.OnDismissListener localOnDismissListener = ClipboardHistory.this.dialog.detachContent();
            if (localOnDismissListener != null)
              localOnDismissListener.onDismiss(paramDialogInterface);
            ClipboardHistory.this.dialog = null;
          }
          ClipboardHistory.this.dialogShowing = false;
    }};

  private StopTrimTask stopTask = null;

  private final class StopTrimTask
    implements Runnable
  {
    StopTrimTask()
    {
    }

    @Override
    public void run()
    {
      try
      {
        // The stop runs on a separate short-lived thread, not on the handler thread. A failure to
        // start that thread is swallowed, and the worker then keeps running until a later timer
        // succeeds.
        new Thread()
        {
          @Override
          public void run()
          {
            ClipboardHistory.this.stopHandlerThread();
          }
        }
        .start();
      } catch (Throwable localThrowable) {
      }
    }
  }
}
