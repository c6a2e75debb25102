/*
 * Keeps a history of clipboard text in the SQLite table clipboard, plus a separate type 2 entry
 * that callers save and remove through debounced tasks. New clipboard text reaches the table
 * through the primary-clip listener or the read methods, which queue saves on a lazily started
 * HandlerThread. Every post re-arms a task that stops that thread after 60 seconds without posts,
 * and if the thread cannot start, tasks run on the caller's thread instead. Rows other than type 2
 * are trimmed to MAX_ROWS, oldest first. At construction the previous session's type 2 rows become
 * type 1, and shutdown deletes type 2 rows when the dirty flag is set, while the address-bar
 * methods pass URL state through flags in PublicSettings.
 */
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
  /**
   * Caps the rows of types other than 2 kept by trimOldRecords and the length of the list built by
   * getHistoryList; it also limits the rows read by queryLatestByType.
   */
  private static int MAX_ROWS = 9;
  /**
   * Column set for the history queries; datatime and extend_text are written but not selected
   * here.
   */
  static final String[] COLUMNS = { "_id", "content", "type", "match_url" };
  /**
   * Built once at class load from MAX_ROWS, which is declared above it and so is already 9; a
   * later change to MAX_ROWS would not reach this string.
   */
  static final String MAX_ROWS_STR = "" + MAX_ROWS;
  /**
   * Set true once the helper has opened and the table exists, and reset by shutdown; shutdown does
   * nothing while it is false.
   */
  private static boolean dbReady = false;
  ClipboardDialog dialog;
  private Context context = null;

  /**
   * Most recent clipboard text seen or set; comparing against it keeps the same text from being
   * queued again.
   */
  private String lastText = null;
  /**
   * Computed once in the constructor from the type 2 row left by the previous session; onResume
   * reads it on every resume.
   */
  private boolean hasSavedText = false;
  private SQLiteOpenHelper dbHelper = null;
  /**
   * Guards only the creation of dbHelper in getOpenHelper.
   */
  private Object dbLock = new Object();

  boolean dialogShowing = false;
  
  /**
   * Each pending task is kept so the next schedule call can cancel it, so a burst of calls leaves
   * only the last one to run.
   */
  private Runnable pendingSave = null;
  private Runnable pendingRemove = null;
  private Runnable pendingTrim = null;
  /**
   * Set by scheduleSave and saveTextWithType and cleared by removeType2Entries; while false, type
   * 2 removals are skipped.
   */
  private boolean dirty = false;

  /**
   * Both are created in startHandlerThread and set back to null by stopHandlerThread or by a
   * failed start.
   */
  private HandlerThread handlerThread = null;
  private Handler handler = null;
  
  /**
   * The order matters: hasSavedEntry reads the type 2 row before moveType2ToType1 turns it into
   * type 1. Both steps first check that the database file exists, so constructing this object does
   * not create an empty database.
   */
  public ClipboardHistory(Context context) {
    this.context = context;
    this.hasSavedText = hasSavedEntry();
    boolean exists = dbFileExists();
    if (exists) {
      moveType2ToType1();
    }
    int apiVersion = DeviceUtils2.getSdkVersion();
    // The primary-clip listener API exists only from API level 11, so older devices record clips
    // only when the history is read.
    if (apiVersion >= 11) {
      // Each new clip goes into the history when it is made, not only when the history is read.
      ((android.content.ClipboardManager) context.getSystemService("clipboard")).addPrimaryClipChangedListener(
          new android.content.ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
              String text = readClipboardText();
              // A clip equal to lastText is not queued again; lastText is updated before the save
              // is posted.
              if (!StringUtils.isStringEqual(lastText, text)) {
                lastText = text;
                saveToHistory(text);
              }
            }
          });
    }
  }

  /**
   * Returns the first type 0 item in list order, which is the newest because queryTextItems sorts
   * by datatime descending; null for a null or empty list or when no item has type 0.
   */
  private ClipboardItem findFirstTextItem(ArrayList<ClipboardItem> items)
  {
    int i = 0;
    if (items != null)
      i = items.size();
    
    if (i >= 1) { 
        for (int j = 0; j < i; ++j) {
        	  ClipboardItem item = items.get(j);
            if ((item != null) && (item.type == 0)) {
                return item;
            }
        } 
      return null;
    } 
    return null;
  }

  private void setClipboardText(CharSequence text)
  {
      try {
    	// A null value is written as an empty string, which is how the other methods clear the
    	// clipboard; any exception is swallowed.
    	text = text == null ? "" : text;
        Object obj = this.context.getSystemService("clipboard");
        ((ClipboardManager)obj).setText(text);
      } catch (Exception e) {}
  }

  /**
   * Synchronized with postTask and stopHandlerThread, so it never sees the handler while another
   * thread is replacing it.
   */
  private synchronized void cancelCallback(Runnable task)
  {
    if ((task != null) && (this.handler != null))
      this.handler.removeCallbacks(task);
  }

  /**
   * Starts the worker if needed, posts with the given delay and pushes the idle stop back by 60
   * seconds. If no handler could be made, the task runs at once on the calling thread, ignores the
   * delay, and runs outside the lock.
   */
  private void postTask(Runnable task, long delayMillis)
  {
    if (task != null) {
      Handler workerHandler;
      synchronized (this) {
        startHandlerThread();
        workerHandler = this.handler;
        if (workerHandler != null)
          workerHandler.postDelayed(task, delayMillis);
        scheduleTrim();
      }
      if (workerHandler == null)
        task.run();
    }
  }

  /**
   * Empty content is skipped; match_url is left unset and extend_text is written only when
   * non-empty. datatime is the ordering key for every later query and trim.
   */
  private void insertRecord(String content, int type, String extendText)
  {
    if (StringUtils.isEmpty(content))
      return;
    ContentValues values = new ContentValues();
    values.put("content", content);
    values.put("type", Integer.valueOf(type));
    values.put("datatime", Long.valueOf(System.currentTimeMillis()));
    if (!StringUtils.isEmpty(extendText))
      values.put("extend_text", extendText);
    try
    {
      SQLiteDatabase db = getDatabase();
      if (db != null)
        db.insert("clipboard", null, values);
    } catch (Exception e) {}
  }

  public static boolean isDbReady() {
    return dbReady;
  }

  /**
   * Returns the newest row of the given type with only id, content and type filled in. It returns
   * null when there is no row or on any error, including a null database, because the
   * NullPointerException is caught. The MAX_ROWS limit bounds the cursor, but only row 0 is read.
   */
  private ClipboardItem queryLatestByType(int type)
  {

      
      String str = "type=" + type;
      ClipboardItem item = null;
      int i = 0;
      Cursor cursor = null;
      try {
        cursor = getDatabase().query("clipboard", COLUMNS, str, null, null, null, "datatime DESC", MAX_ROWS_STR);
        
        if (cursor != null)
          i = cursor.getCount();
        if (i > 0) {
          int j = cursor.getColumnIndex("_id");
          int k = cursor.getColumnIndex("content");
          int m = cursor.getColumnIndex("type");
          if (cursor.moveToPosition(0)) {
            item = new ClipboardItem();
            item.id = cursor.getInt(j);
            item.content = cursor.getString(k);
            item.type = cursor.getInt(m);
          }
        }
      } catch (Exception e) {
        
      }
      finally {
        closeCursor(cursor);
      }
      
      return item;
  }

  /**
   * Deletes every type 1 row whose text equals the item's content, whatever its id.
   * moveType2ToType1 runs this first so the converted row does not sit beside a type 1 row with
   * the same text.
   */
  private void deleteItem(ClipboardItem item)
  {
    if ((item == null) || (StringUtils.isEmpty(item.content)))
      return;
    String arrayOfString[] = new String[2];
    arrayOfString[0] = item.content;
    arrayOfString[1] = "1";
    try {
      SQLiteDatabase db = getDatabase();
      if (db != null)
        db.delete("clipboard", "content=? AND type=?", arrayOfString);
    } catch (Exception e) {}
  }

  private void postImmediate(Runnable task) {
    postTask(task, 0L);
  }

  /**
   * Overwrites all columns built by buildValues on the row with the item's id. A null matchUrl
   * therefore clears that column.
   */
  private void updateItem(ClipboardItem item) {
    ContentValues values = buildValues(item);
    try {
      SQLiteDatabase db = getDatabase();
      if (db != null) {
        String str = "_id='" + item.id + "'";
        db.update("clipboard", values, str, null);
      }
    } catch (Exception e) {}
  }

  /**
   * extend_text is put only when non-empty, so an update with an empty extendText keeps the stored
   * value. For example, saveTextWithType with a null extra leaves the previous extend_text on the
   * row.
   */
  private ContentValues buildValues(ClipboardItem item) {
    ContentValues values = new ContentValues();
    values.put("content", item.content);
    values.put("type", Integer.valueOf(item.type));
    values.put("match_url", item.matchUrl);
    values.put("datatime", Long.valueOf(item.dateTime));
    if (!StringUtils.isEmpty(item.extendText))
      values.put("extend_text", item.extendText);
    return values;
  }

  /**
   * Returns the part after the last '@': "a@b@c" gives "c", and text with no '@' comes back whole.
   * Because split drops trailing empty strings, "abc@" gives "abc" and "@" yields an empty array,
   * so the result is null, as it is for null or empty input.
   */
  public static String getSuffixAfterAt(String text)
  {
    String str2 = null;
    if (!StringUtils.isEmpty(text)) {
      String[] arrayOfString = text.split("@");
      if ((arrayOfString != null) && (arrayOfString.length > 0)) {
        return arrayOfString[(arrayOfString.length - 1)];
      }
    }
    return str2;
  }

  /**
   * Only input for which classifyInput returns 1 is resolved; every other input is rejected
   * without resolving.
   */
  private boolean isValidUrl(String url)
  {
    if (StringUtils.isEmpty(url))
      return false;
    if (SearchButtonView.classifyInput(url) == 1)
      return checkUrl(url);
    return false;
  }

  /**
   * Brackets the resolve call with the handle-url flag. getTextForAddressBar reads that flag on
   * its next call and clears the history when it is still false.
   */
  private boolean checkUrl(String url)
  {
    PublicSettings settings = BrowserEngine.getInstance().getSettings();
    // the flag stays false if parsing crashes, so the clipboard gets cleared next time
    settings.setClipboardHandleUrlSuccess(false);
    boolean bool = UrlUtils2.resolveUrl(url) != null;
    settings.setClipboardHandleUrlSuccess(true);
    return bool;
  }

  private void saveToHistory(String text) {
    // Empty text is ignored; anything else is posted with no delay and saved as a type 0 row on
    // the worker.
    if (!StringUtils.isEmpty(text))
      postImmediate(new SaveTextTask(text));
  }

  /**
   * Never returns null: missing text, any Throwable, and text starting case-insensitively with
   * "intent:#intent;" all give an empty string.
   */
  private String readClipboardText()
  {
      try {
    	Object clip = this.context.getSystemService("clipboard");
        clip = ((ClipboardManager)clip).getText();
        if (clip != null)
        	clip = clip.toString();
        else {
          clip = "";
        }
        if (((String)clip).toLowerCase().startsWith("intent:#intent;"))
          clip = "";
        return (String)clip;
      } catch (Throwable t) {}
      
      return "";
  }

  /**
   * Seeds lastText from the newest type 0 row when it is empty. It then raises the suggest-url
   * flag only when the clipboard differs from lastText, ignoring case, and getStringUrl finds
   * exactly one URL in it. lastText is not updated here.
   */
  private void syncFromClipboard() {
    String str = readClipboardText();
    if (TextUtils.isEmpty(this.lastText)) {
      ClipboardItem item = queryMaxText();
      if (item != null)
        this.lastText = item.content;
    }
    if ((!TextUtils.isEmpty(str)) && (!str.equalsIgnoreCase(this.lastText))) {
      ArrayList<String> stringUrl = StringUtils.getStringUrl(str);
      if (stringUrl != null && stringUrl.size() == 1) {
    	  String url = stringUrl.get(0);
          PublicSettings settings = BrowserEngine.getInstance().getSettings();
          settings.setClipboardHaveSuggestUrl(true);
        } 
    } 
  }

  /**
   * Reads every type 0 and 1 row, newest first and without a limit. It returns null when there are
   * none; on an error it returns whatever was collected before the failure, and the cursor is
   * closed in either case.
   */
  private ArrayList<ClipboardItem> queryTextItems()
  {
      String str = "type=0 OR type=1";
      ArrayList<ClipboardItem> items = null;
      int i = 0;
      Cursor cursor = null;
      try {
        cursor = getDatabase().query("clipboard", COLUMNS, str, null, null, null, "datatime DESC", null);
        if (cursor != null)
          i = cursor.getCount();
        if (i > 0) {
          items = new ArrayList<ClipboardItem>();
          int j = cursor.getColumnIndex("_id");
          int k = cursor.getColumnIndex("content");
          int m = cursor.getColumnIndex("type");
          for (int n = 0; n < i; ++n) {
            if (cursor.moveToPosition(n)) {
            	ClipboardItem item = new ClipboardItem();
              item.id = cursor.getInt(j);
              item.content = cursor.getString(k);
              item.type = cursor.getInt(m);
              items.add(item);
            }
          }
        }
      } catch (Exception e) {
        return items;
      }
      finally {
        closeCursor(cursor);
      }
      return items;
  }

  /**
   * True only when the database file exists and the newest type 2 row holds at least 20
   * characters.
   */
  private boolean hasSavedEntry() {
      boolean bool = false;
      if (dbFileExists()) {
        ClipboardItem item = queryLatestByType(2);
        if ((item != null) && (!StringUtils.isEmpty(item.content)) && (item.content.length() >= 20))
          bool = true;
      }
      return bool;
  }

  /**
   * Resolves the path through the engine's context, not the context passed to the constructor.
   */
  private boolean dbFileExists() {
      boolean bool = false;
      BrowserEngine engine = BrowserEngine.getInstance();
      Context appContext = engine.getContext();
      File dbFile = appContext.getDatabasePath("clipboard.db");
      if ((dbFile != null) && (dbFile.exists()))
        bool = true;
      return bool;
  }

  private ClipboardItem queryMaxText()
  {
      // SQLite fills the bare columns from the row holding the maximum datatime. With no type 0
      // rows the aggregate still returns one row of nulls, so the result is an item with null
      // content, not null.
      String str = "SELECT MAX(datatime),_id,content,type,match_url FROM clipboard WHERE type=0";
      ClipboardItem item = null;
      Cursor cursor = null;
      try {
        cursor = getDatabase().rawQuery(str, null);
        if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
          item = new ClipboardItem();
          item.id = cursor.getInt(cursor.getColumnIndex("_id"));
          item.content = cursor.getString(cursor.getColumnIndex("content"));
          item.type = cursor.getInt(cursor.getColumnIndex("type"));
        }
      } catch (Exception e) {
        
      }
      finally {
        closeCursor(cursor);
      }
      
      return item;
  }

  private SQLiteOpenHelper getOpenHelper()
  {
      SQLiteDatabase db = null;
      
      // Unsynchronized fast path; the lock is taken only while the helper is still unset, and the
      // field is checked again inside it.
      if (this.dbHelper == null)
        synchronized (this.dbLock) {
          if (this.dbHelper != null) {
              return this.dbHelper;
          }
          BrowserEngine engine = BrowserEngine.getInstance();
          Context appContext = engine.getContext();
          try {
            // The helper is published only once its table exists, so a thread that finds the
            // field set (without the lock) never reads or writes before the table is made.
            SQLiteOpenHelper helper = DBHelper.openConnection(appContext, "clipboard.db", 1, null);
            
            db = helper.getWritableDatabase();
            boolean bool = DBHelper.existTable(db, "clipboard");
            if (!bool) {
                String str = SqlUtils.Tables.ClipboardTable.getCreateSql();
                db.execSQL(str);
            }
            this.dbHelper = helper;
            // Any failure above leaves dbHelper null, so the next call tries the whole setup
            // again.
            dbReady = true;
          } catch (Exception e) {
          } 
        } 
      return this.dbHelper;
  }

  /**
   * Returns null when the helper could not be made; callers either check for null or let the catch
   * around the call absorb the exception.
   */
  private SQLiteDatabase getDatabase()
    throws Exception
  {
      SQLiteDatabase db = null;
      SQLiteOpenHelper openHelper = getOpenHelper();
      if (openHelper != null)
        db = openHelper.getWritableDatabase();
      return db;
  }

  /**
   * Writes an empty clip repeatedly until a read returns null or empty text, stopping after at
   * most 1000 writes.
   */
  private void clearClipboard() {
      Object service = this.context.getSystemService("clipboard");
      ClipboardManager clipboard = (ClipboardManager)service;
      for (int i = 0; i < 1000; ++i) {
          CharSequence text = clipboard.getText();
          if ((text == null) || (StringUtils.isEmpty(text.toString()))) {
            break;
          }
          setClipboardText(null);
      }
  }

  /**
   * Called under the object lock from postTask, and does nothing while the thread is alive. Any
   * Throwable from start or getLooper nulls both fields, which makes postTask run its task inline.
   */
  private void startHandlerThread() {
      if (this.handlerThread == null) {
        this.handlerThread = new HandlerThread("ClipboardHandlerThread");
      }
      if (!(this.handlerThread.isAlive()))
        try {
          this.handlerThread.start();
          this.handler = new Handler(this.handlerThread.getLooper());
        } catch (Exception e) {
          this.handlerThread = null;
          this.handler = null;
        } catch (OutOfMemoryError oom) {
          this.handlerThread = null;
          this.handler = null;
        } catch (Throwable t) {
          this.handlerThread = null;
          this.handler = null;
        }
  }

  /**
   * Moves the single stop task to 60 seconds after the latest post. Because that delay is far
   * longer than the 100 to 150 ms task delays, queued work runs before the looper is told to quit.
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

  /**
   * Returns null when there is no current activity. The dialog is reused only while it belongs to
   * that same activity; otherwise a new one is built with dismissListener.
   */
  public ClipboardDialog showDialog(ClipboardDialog.ClipChosenListener listener, boolean animated)
  {
      FunctionWindowManager windowManager = FunctionWindowManager.getInstance();
      Activity activity = windowManager.getCurrentActivity();
      if (activity == null)
        return null;
      if ((this.dialog == null) || (this.dialog.getContext() != activity)) {
    	  this.dialog = new ClipboardDialog(activity, this.dismissListener);
      }
      this.dialog.setCallback(listener);
      this.dialog.setAnimated(animated);
      this.dialog.show();
      this.dialogShowing = true;
      return this.dialog;
  }

  public void deleteById(int id)
  {
      String str = "_id='" + id + "'";
      try {
        SQLiteDatabase db = getDatabase();
        if (db != null)
          db.delete("clipboard", str, null);
      } catch (Exception e) {}
  }

  public void closeCursor(Cursor cursor)
  {
      if (cursor != null)
        try {
          cursor.close();
        } catch (Exception e) {}
  }

  /**
   * An id of -1 deletes by content, which removes every row holding that text whatever its type;
   * any other id deletes that single row.
   */
  public void removeItem(ClipboardItem item)
  {
      if (item != null)
        if (item.id == -1) {
          deleteByContent(item.content);
        } else
          deleteById(item.id);
  }

  /**
   * Always writes the system clipboard, but queues a save only when the text differs from
   * lastText. A null text clears the clipboard and sets lastText to null, and saveToHistory then
   * ignores it.
   */
  public void setText2(String text)
  {
      setClipboardText(text);
      boolean bool = StringUtils.isStringEqual(this.lastText, text);
      if (!bool) {
          this.lastText = text;
          saveToHistory(text);
      }
  }

  public void scheduleSaveDefault(String text, String extra)
  {
      // Type 2 marks the entry that moveType2ToType1 converts at the next start and that
      // removeType2Entries deletes.
      scheduleSave(text, extra, 2);
  }

  /**
   * Debounces saves: each call cancels the pending one before posting. Calls at 0 ms and 100 ms
   * leave only the second, which runs at about 250 ms. dirty is set now so a scheduleRemove issued
   * before the save runs is not skipped.
   */
  public void scheduleSave(String text, String extra, int type)
  {
      this.dirty = true;
      long l = System.currentTimeMillis();
      if (this.pendingSave != null) {
          cancelCallback(this.pendingSave);
      }
      this.pendingSave = new SaveTypedTask(text, extra, type);
      postTask(this.pendingSave, 150L);
  }

  /**
   * Text that is not itself a URL but contains exactly one URL is reduced to that URL; anything
   * else is returned as read.
   */
  public String getClipboardText()
  {
      String str = readCurrentClipboard();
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
      // The url argument plays no part; the suggest-url flag is cleared whenever it is set.
      PublicSettings settings = BrowserEngine.getInstance().getSettings();
      if (settings.isClipboardHaveSuggestUrl())
        settings.setClipboardHaveSuggestUrl(false);
  }

  /**
   * Runs on the worker. Empty text turns into a removal of all type 2 rows. Otherwise it keeps a
   * single newest row for the type: it inserts one when none exists, rewrites it when the text
   * changed, and makes no write when the text is the same.
   */
  void saveTextWithType(String text, String extra, int type)
  {
      if (StringUtils.isEmpty(text)) {
        scheduleRemove(null);
        return;
      }
      long l = System.currentTimeMillis();
      
      ClipboardItem item = queryLatestByType(type);
      if (item == null) {
        insertRecord(text, type, extra);
      } else { 
          if (!(text.equals(item.content))) {
            item.content = text;
            item.dateTime = System.currentTimeMillis();
            item.extendText = extra;

            updateItem(item);
          }
      }
      this.dirty = true;
  }

  /**
   * When the clipboard differs from lastText, setText2 writes it back and queues a save. Empty
   * text falls back to the newest type 0 row. Trace: with lastText "abc" and an empty clipboard,
   * setText2("") sets lastText to "", then queryMaxText replaces it and that row's content is
   * returned.
   */
  public String readCurrentClipboard()
  {
      String str = readClipboardText();
      String current = null;
      if (str != null)
        current = str.toString();
      if (!StringUtils.isStringEqual(current, this.lastText)) {
          setText2(current);
      }
      if (!StringUtils.isEmpty(current)) {
          this.lastText = current;
      } else {
    	  ClipboardItem item = queryMaxText();
          if (item != null)
            this.lastText = item.content;
          current = this.lastText;
      }
      return current;
  }

  /**
   * Only runs while dirty is set, and it is debounced like scheduleSave. Both use a 150 ms delay
   * on the same handler, so a save and a removal run in the order they were scheduled.
   */
  public void scheduleRemove(String extra)
  {
      if (this.dirty) {
          if (this.pendingRemove != null)
            cancelCallback(this.pendingRemove);
          this.pendingRemove = new RemoveTextTask(extra);
          postTask(this.pendingRemove, 150L);
      }
  }

  void removeType2Entries(String extra)
  {
      if (!this.dirty)
        return;
      // A non-empty extra limits the delete to rows whose extend_text matches it; otherwise every
      // type 2 row is deleted.
      boolean hasExtra = !StringUtils.isEmpty(extra);
      String str = hasExtra ? "type='2' AND extend_text=?" : "type='2'";
      String[] arrayOfString = hasExtra ? new String[] { extra } : null;
      try {
    	  SQLiteDatabase db = getDatabase();
          if (db != null) {
            db.delete("clipboard", str, arrayOfString);
          }
      } catch (Exception e) {
        
      }
      
      // Cleared even when the delete failed, so a failed removal is not retried.
      this.dirty = false;
  }

  public boolean hasClipboardText()
  {
      // May also write the clipboard and queue a save through readCurrentClipboard, and counts the
      // fallback history text as present.
      String str = readCurrentClipboard();
      return (str != null) && (!(StringUtils.isEmpty(str.toString())));
  }

  public String getTextForAddressBar()
  {
      String str = null;
      PublicSettings settings = BrowserEngine.getInstance().getSettings();
      // A false flag means an earlier checkUrl did not finish. In that case the clipboard and
      // history are cleared, both flags are reset, and null is returned.
      if (!settings.isClipboardHandleUrlSuccess()) {
        clearAll();
        if (settings.isClipboardHaveSuggestUrl())
          settings.setClipboardHaveSuggestUrl(false);
        settings.setClipboardHandleUrlSuccess(true);
      } else {
        syncFromClipboard();
        if (settings.isClipboardHaveSuggestUrl()) {
          str = getClipboardText();
          // Any suggestion that fails isValidUrl is dropped, and its flag is cleared.
          if (!(isValidUrl(str))) {
            settings.setClipboardHaveSuggestUrl(false);
            str = null;
          }
        }
      }
      return str;
  }

  /**
   * Runs on the worker. When the newest type 0 row holds the same text, only its datatime is
   * refreshed. Otherwise a new type 0 row is inserted, the suggest-url flag is raised, and a trim
   * is queued. An empty table still yields an item with null content from queryMaxText, which
   * leads to the insert.
   */
  void saveTextItem(String text)
  {
      if (StringUtils.isEmpty(text))
        return;
      int i = 0;
      ClipboardItem item = queryMaxText();
      if (item != null) {
          i = 1;
      }
      
      if ((i != 0) && (text.equals(item.content))) {
        item.dateTime = System.currentTimeMillis();
        updateItem(item);
      } else {
          insertRecord(text, 0, null);
          PublicSettings settings = BrowserEngine.getInstance().getSettings();
          if (!settings.isClipboardHaveSuggestUrl())
            settings.setClipboardHaveSuggestUrl(true);
          scheduleTrimTask();
      }
  }

  /**
   * Adds the current clip at the front when it is not already the newest type 0 item, and also
   * queues it for saving. For example, 9 stored items and a new clip drop the 9th, oldest one from
   * both the list and the database, then put the clip at index 0, leaving 9. The new item has no
   * id or dateTime set here.
   */
  public ArrayList<ClipboardItem> getHistoryList()
  {
      int i = 0;
      String clipText = null;
      ArrayList<ClipboardItem> items = null;
      long l = System.currentTimeMillis();
      String rawText = readClipboardText();
      
      items = queryTextItems();
      if (rawText != null)
    	  clipText = rawText.toString();
      if (!(StringUtils.isEmpty(clipText))) {
        ClipboardItem firstText = findFirstTextItem(items);
        if ((firstText == null) || (!(clipText.equals(firstText.content)))) {
    	  if (items == null) {
    	      items = new ArrayList<ClipboardItem>();
    	  } else
              i = items.size();
      
    	  if (i + 1 > MAX_ROWS) {
    	      ClipboardItem oldest = items.get(i - 1);
    	      if (oldest != null) {
    	          items.remove(oldest);
    	          removeItem(oldest);
    	      }
    	  } 
      
    	  ClipboardItem newItem = new ClipboardItem();
    	  newItem.content = clipText;
    	  items.add(0, newItem);
    	  saveToHistory(clipText);
        }
      } 
      return items;
  }

  /**
   * Deletes every row with this exact content, of any type.
   */
  public void deleteByContent(String content)
  {
      try {
        SQLiteDatabase db = getDatabase();
        if (db != null) {
          db.delete("clipboard", "content=?", new String[] { content });
        }
      } catch (Exception e) {
        
      }
  }

  /**
   * Only acts when the newest type 2 row has content. Every type 2 row becomes type 1, stamped
   * with the current time and an empty extend_text, and a trim follows because the type 1 rows now
   * count toward MAX_ROWS.
   */
  public void moveType2ToType1()
  {
      ClipboardItem item = queryLatestByType(2);
      if ((item != null) && (!(StringUtils.isEmpty(item.content)))) {
        deleteItem(item);
        String str = "UPDATE clipboard SET type=1, datatime=" + System.currentTimeMillis() + ", extend_text='' WHERE type=2";
        try {
          SQLiteDatabase db = getDatabase();
          if (db != null) {
            db.execSQL(str);
          }
        } catch (Exception e) {
 
        }
        scheduleTrimTask();
      }
  }

  /**
   * Clears the clipboard only when it holds exactly the given text.
   */
  public void clearIfMatches(String text)
  {
      if (StringUtils.isEmpty(text))
        return;
      String str = readClipboardText();
      if (text.equals(str))
        setClipboardText(null);
  }

  /**
   * Queues trimOldRecords on the worker after 100 ms.
   */
  void scheduleTrimTask() {
      this.pendingTrim = new Runnable() {
          @Override
          public void run() {
        ClipboardHistory.this.trimOldRecords();
          }
      };
      cancelCallback(this.pendingTrim);
      postTask(this.pendingTrim, 100L);
  }

  /**
   * Type 2 rows are never counted or deleted. With 12 other rows, m is 3, so the ids of the 3
   * oldest by datatime are read and each is deleted; a failed count leaves k at 0 and nothing is
   * removed.
   */
  void trimOldRecords()
  {
      Cursor cursor = null;
      int k = 0;
      try {
        k = DBHelper.getRowCount(getDatabase(), "clipboard", "type<>2");
      } catch (Exception e) {}
      if (k > MAX_ROWS) {
          int m = k - MAX_ROWS;
          String[] arrayOfString = { "_id" };
          String limit = "" + m;
          try {
            cursor = getDatabase().query("clipboard", arrayOfString, "type<>2", null, null, null, "datatime ASC", limit);
            int n;
            if ((cursor != null) && (cursor.getCount() > 0)) {
              n = cursor.getCount();
              int i1 = cursor.getColumnIndex("_id");
              for (int i2 = 0; i2 < n; ++i2) {
                if (cursor.moveToPosition(i2)) {
                  int i3 = cursor.getInt(i1);
                  deleteById(i3);
                }
              }
            }
          } catch (Exception e) {
            
          }
          finally {
              closeCursor(cursor);
          }
      }
  }

  public void clearAll()
  {
      // Resets lastText and the clipboard first, then deletes every row except type 2.
      setText2(null);
      clearClipboard();
      try {
        SQLiteDatabase db = getDatabase();
        if (db != null)
          db.delete("clipboard", "type<>2", null);
      } catch (Exception e) {}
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

  /**
   * Restores the saved input only when the constructor found a type 2 row of 20 or more characters
   * and the current activity is a MainActivity; the flag is never reset, so this repeats on every
   * resume.
   */
  public void onResume()
  {
      if (this.hasSavedText) {
        FunctionWindowManager windowManager = FunctionWindowManager.getInstance();
        Activity activity = windowManager.getCurrentActivity();
        if ((activity instanceof MainActivity)) {
          BrowserEngine engine = BrowserEngine.getInstance();
          engine.getTabManager().restoreSavedInput();
        }
      }
  }

  /**
   * Synchronized with postTask, so once the fields are null the next post starts a fresh thread.
   * Quitting the looper drops any message still queued.
   */
  synchronized void stopHandlerThread()
  {
      if (this.handlerThread != null) {
        HandlerThread thread = this.handlerThread;
        this.handlerThread = null;
        try {
          Looper looper = thread.getLooper();
          if (looper != null) {
            looper.quit();
          }
          thread.interrupt();
        } catch (Exception e) {}
        
        this.handler = null;
      }
  }

  @Override
  public void shutdown()
  {
      // Skipped when the database was never opened or the shutdown step is 2.
      if ((!(isDbReady())) || (ShutManager.getShutdownStep() == 2))
        return;
      if (this.dbHelper != null)
        try {
          // Deletes the type 2 rows if dirty, commits a transaction left open on the connection,
          // and closes the helper.
          removeType2Entries(null);
          SQLiteDatabase db = getDatabase();
          if ((db != null) && (db.inTransaction())) {
            db.setTransactionSuccessful();
            db.endTransaction();
          }
          this.dbHelper.close();
          
          dbReady = false;
        } catch (Exception e) {}
  }
  
  /**
   * Posted by scheduleRemove; it carries the extend_text filter for removeType2Entries.
   */
  private class RemoveTextTask
    implements Runnable
  {
    private String text = null;

    public RemoveTextTask(String text) {
      this.text = text;
    }

    @Override
    public void run()
    {
      ClipboardHistory.this.removeType2Entries(this.text);
    }
  }

  /**
   * Posted by saveToHistory to store text as a type 0 row on the worker.
   */
  private class SaveTextTask
    implements Runnable
  {
    String text = null;

    public SaveTextTask(String text) {
      this.text = text;
    }

    @Override
    public void run()
    {
      ClipboardHistory.this.saveTextItem(this.text);
    }
  }

  /**
   * Posted by scheduleSave, carrying the text, extend_text and type for saveTextWithType.
   */
  private class SaveTypedTask
    implements Runnable
  {
    private String text = null;
    private String extra = null;
    private int type = 2;

    public SaveTypedTask(String text, String extra, int type) {
      this.text = text;
      this.extra = extra;
      this.type = type;
    }

    @Override
    public void run() {
        ClipboardHistory.this.saveTextWithType(this.text, this.extra, this.type);
    }
  }
  
  /**
   * Forwards the dismissal to the dialog's own listener, then drops the reference so the next
   * showDialog builds a new dialog.
   */
  DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
        if (ClipboardHistory.this.dialog != null) {
            DialogInterface.OnDismissListener contentListener = ClipboardHistory.this.dialog.getDismissListener();
            if (contentListener != null)
              contentListener.onDismiss(dialogInterface);
            ClipboardHistory.this.dialog = null;
          }
          ClipboardHistory.this.dialogShowing = false;
    }};

  /**
   * Created lazily by scheduleTrim, and the same instance is reposted each time.
   */
  private StopTrimTask stopTask = null;

  /**
   * Runs on the worker after 60 seconds without a post. It stops the thread from a separate
   * short-lived thread instead of from the looper's own thread, and any failure to start that
   * thread is swallowed.
   */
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
        new Thread()
        {
          @Override
          public void run()
          {
            ClipboardHistory.this.stopHandlerThread();
          }
        }
        .start();
      } catch (Throwable t) {
      }
    }
  }
}
