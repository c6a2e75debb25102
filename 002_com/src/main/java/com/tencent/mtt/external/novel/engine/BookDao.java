/*
 * Stores novel book records and purchase records in two tables of the account database,
 * tb_bookinfo and tb_novelbookpayment. Each table has a parser that turns a Cursor row into an
 * object and a builder that turns the object into ContentValues, and both use the same column
 * names as the column-definition arrays. A new column therefore has to be added to the parser, the
 * builder, the column array and an upgrade step. The constructor runs initTables, which creates a
 * missing table or adds columns to an existing book table. Every database call sits in an empty
 * catch, so failed writes are silent and failed reads return null, an empty list or -1.
 */
package com.tencent.mtt.external.novel.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.database.AccountDatabase;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.SerialIdCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields of its own; each method reaches the tables through AccountDatabase.getInstance().
 */
public class BookDao {

  /**
   * Every construction checks and possibly creates or alters tables, so building a BookDao is
   * itself a database operation.
   */
  public BookDao() {
    initTables();
  }

  /**
   * Reads the row the cursor is already positioned on into a new NovelBook, and returns null only
   * for a null cursor. Columns are found by name through getColumnIndex, so the cursor must carry
   * the tb_bookinfo columns; queryBooks supplies them with SELECT *.
   */
  private NovelBook parseBookInfo(Cursor cursor) {
    NovelBook book = null;
    if (cursor != null) {
      book = new NovelBook();
      book.bookId = cursor.getString(cursor.getColumnIndex("bookid"));
      book.name = cursor.getString(cursor.getColumnIndex("bookname"));
      book.copyrightId = cursor.getInt(cursor.getColumnIndex("copyrighttype"));
      book.sourceName = cursor.getString(cursor.getColumnIndex("site"));
      book.owner = cursor.getString(cursor.getColumnIndex("owner"));
      book.category = cursor.getString(cursor.getColumnIndex("subject"));
      book.publishNumber = cursor.getString(cursor.getColumnIndex("publishnumber"));
      book.publishHouse = cursor.getString(cursor.getColumnIndex("publishhouse"));
      book.contentSize = cursor.getInt(cursor.getColumnIndex("contentsize"));
      book.rating = cursor.getInt(cursor.getColumnIndex("score"));
      book.price = cursor.getFloat(cursor.getColumnIndex("price"));
      book.isFinish = cursor.getInt(cursor.getColumnIndex("isfinish"));
      book.updateTimeMillis = cursor.getLong(cursor.getColumnIndex("lastupdatetime"));
      book.lastSerialId = cursor.getInt(cursor.getColumnIndex("lastserialid"));
      book.lastSerialName = cursor.getString(cursor.getColumnIndex("lastserialname"));
      book.lastSerialUrl = cursor.getString(cursor.getColumnIndex("lastserialurl"));
      book.totalSerials = cursor.getInt(cursor.getColumnIndex("serialnum"));
      book.coverUrl = cursor.getString(cursor.getColumnIndex("orignpicurl"));
      book.cutPicUrl = cursor.getString(cursor.getColumnIndex("cutpicurl"));
      book.iconPicUrl = cursor.getString(cursor.getColumnIndex("iconpicurl"));
      book.intro = cursor.getString(cursor.getColumnIndex("summary"));
      book.serialId = cursor.getInt(cursor.getColumnIndex("readserialid"));
      book.readSerialName = cursor.getString(cursor.getColumnIndex("readserialname"));
      book.readSerialUrl = cursor.getString(cursor.getColumnIndex("readserialurl"));
      book.unreadCount = cursor.getInt(cursor.getColumnIndex("updatecount"));
      book.wordCount = cursor.getInt(cursor.getColumnIndex("wordsnum"));

      book.reportSucc = cursor.getInt(cursor.getColumnIndex("reportsucc"));

      book.lastReadTime = cursor.getLong(cursor.getColumnIndex("read_time"));
      book.novelType = cursor.getInt(cursor.getColumnIndex("novel_type"));
      book.localUpdateTime = cursor.getInt(cursor.getColumnIndex("local_last_modify_time"));
      book.serverUpdateTime = cursor.getInt(cursor.getColumnIndex("server_last_modify_time"));
      book.inPrivateBrowsing = cursor.getInt(cursor.getColumnIndex("inprivate_browsing"));
      book.chapterCount = cursor.getInt(cursor.getColumnIndex("last_chapter_id"));
      // This overwrites the value read from lastserialname a few lines up; bookValues writes the
      // same field to both columns, so rows written here agree.
      book.lastSerialName = cursor.getString(cursor.getColumnIndex("last_serial_name"));
      book.latestSerialId = cursor.getInt(cursor.getColumnIndex("last_serial_id"));
      book.readChapterId = cursor.getInt(cursor.getColumnIndex("read_chapter_id"));
      book.srcCpId = cursor.getInt(cursor.getColumnIndex("novel_import_src_cp_id"));
      book.cpId = cursor.getInt(cursor.getColumnIndex("novel_from_cp_id"));
      book.cpName = cursor.getString(cursor.getColumnIndex("novel_from_cp_name"));
      book.payType = cursor.getInt(cursor.getColumnIndex("novel_pay_type"));
      // This overwrites the price read from the price column; bookValues writes book.price to both
      // columns, so for rows written by this class the two match.
      book.price = cursor.getFloat(cursor.getColumnIndex("novel_book_price"));
      book.letterPrice = cursor.getFloat(cursor.getColumnIndex("novel_letter_price"));
      book.isCharge = cursor.getLong(cursor.getColumnIndex("novel_is_charge"));
      book.previewSerialNum = cursor.getLong(cursor.getColumnIndex("novel_max_free_ser_num"));
      book.sexType = cursor.getInt(cursor.getColumnIndex("novel_sex_type"));
      book.payAuto = cursor.getInt(cursor.getColumnIndex("novel_pay_auto"));

      // pos_array is stored as "key=value;key=value;..."
      String posArrStr = cursor.getString(cursor.getColumnIndex("pos_array"));
      // With "0=120;3=45;", split yields "0=120" and "3=45" because String.split drops trailing
      // empty pieces, and each pair goes into serialFlags. Any piece that does not split into
      // exactly two parts, such as "5" or "1=2=3", is skipped.
      if (!TextUtils.isEmpty(posArrStr)) {
        String[] posArr = posArrStr.split(";");
        for (String posStr : posArr) {
          String[] onePos = posStr.split("=");
          if (onePos.length == 2) {
            int key = StringUtils.parseInt(onePos[0], 0);
            int value = StringUtils.parseInt(onePos[1], 0);
            book.serialFlags.put(key, value);
          }
        }
        if (book.novelType == 0) {
        }
      } else {
        // fall back to the single legacy "pos" column
        int posColumn = cursor.getColumnIndex("pos");
        if (posColumn != -1) {
          int pos = cursor.getInt(posColumn);
          book.serialFlags.put(0, pos);
          if (book.novelType == 0) {
          }
        }
      }

    }
    return book;
  }

  /**
   * Mirror of makePaymentValues: each pay_* column maps to the same SerialIdCodec field in both
   * directions, so the two methods must change together. Returns null only for a null cursor.
   */
  private SerialIdCodec parsePayment(Cursor cursor) {
    SerialIdCodec payment = null;
    if (cursor != null) {
      payment = new SerialIdCodec();
      payment.bookId = cursor.getString(cursor.getColumnIndex("pay_bookid"));
      payment.title = cursor.getString(cursor.getColumnIndex("pay_bookname"));
      payment.author = cursor.getString(cursor.getColumnIndex("pay_owner"));
      payment.subject = cursor.getString(cursor.getColumnIndex("pay_subject"));
      payment.srcCpId = cursor.getInt(cursor.getColumnIndex("pay_cpid"));
      payment.page = cursor.getInt(cursor.getColumnIndex("pay_type"));
      payment.category = cursor.getString(cursor.getColumnIndex("pay_chapter_ids"));
      // Only a stored 1 reads as true. makePaymentValues stores the boolean, which Android binds
      // as 1 or 0.
      payment.payFlag = cursor.getInt(cursor.getColumnIndex("pay_auto")) == 1;
      payment.price = cursor.getFloat(cursor.getColumnIndex("pay_price"));
      payment.coupons = cursor.getFloat(cursor.getColumnIndex("pay_coupons"));
      payment.updateTime = cursor.getLong(cursor.getColumnIndex("pay_time"));
      payment.coverUrl = cursor.getString(cursor.getColumnIndex("pay_pic_url"));
      payment.lastSerialUrl = cursor.getString(cursor.getColumnIndex("pay_src_url"));
    }
    return payment;
  }

  /**
   * Returns null for a null payment; batchInsertPayments puts such a null into its list unchanged.
   */
  private ContentValues makePaymentValues(SerialIdCodec payment) {
    ContentValues cv = null;
    if (payment != null) {
      cv = new ContentValues();
      cv.put("pay_bookid", payment.bookId);
      cv.put("pay_bookname", payment.title);
      cv.put("pay_owner", payment.author);
      cv.put("pay_subject", payment.subject);
      cv.put("pay_cpid", payment.srcCpId);
      cv.put("pay_type", payment.page);
      cv.put("pay_chapter_ids", payment.category);
      cv.put("pay_auto", payment.payFlag);
      cv.put("pay_price", payment.price);
      cv.put("pay_coupons", payment.coupons);
      cv.put("pay_time", payment.updateTime);
      cv.put("pay_pic_url", payment.coverUrl);
      cv.put("pay_src_url", payment.lastSerialUrl);
    }
    return cv;
  }

  /**
   * Builds the row key that updateBook and deleteBook use, so the same bookid from two source cp
   * ids is two separate rows. Example: bookId abc'1 with srcCpId 3 gives bookid='abc''1' AND
   * novel_import_src_cp_id=3, where sqlEscapeString quotes the id and doubles the apostrophe.
   * String.valueOf turns a null bookId into the text null.
   */
  private String bookWhereClause(NovelBook book) {
    return ("bookid=" + DatabaseUtils.sqlEscapeString(String.valueOf(book.bookId))
        + " AND novel_import_src_cp_id=" + book.srcCpId);
  }

  /**
   * Inverse of parseBookInfo, used for both inserts and updates. Every mapped column is set, so an
   * update overwrites all stored fields, read progress included, with the object's current values.
   * Returns null for a null book.
   */
  private ContentValues bookValues(NovelBook book) {
    ContentValues cv = null;
    if (book != null) {
      cv = new ContentValues();
      cv.put("bookid", book.bookId);
      cv.put("bookname", book.name);
      cv.put("copyrighttype", book.copyrightId);
      cv.put("site", book.sourceName);
      cv.put("owner", book.owner);
      cv.put("subject", book.category);
      cv.put("publishnumber", book.publishNumber);
      cv.put("publishhouse", book.publishHouse);
      cv.put("contentsize", book.contentSize);
      cv.put("score", book.rating);
      cv.put("price", book.price);
      cv.put("isfinish", book.isFinish);
      cv.put("lastupdatetime", book.updateTimeMillis);
      cv.put("lastserialid", book.lastSerialId);
      cv.put("lastserialname", book.lastSerialName);
      cv.put("lastserialurl", book.lastSerialUrl);
      cv.put("serialnum", book.totalSerials);
      cv.put("orignpicurl", book.coverUrl);
      cv.put("cutpicurl", book.cutPicUrl);
      cv.put("iconpicurl", book.iconPicUrl);
      cv.put("summary", book.intro);
      cv.put("readserialid", book.serialId);
      cv.put("readserialname", book.readSerialName);
      cv.put("readserialurl", book.readSerialUrl);
      cv.put("updatecount", book.unreadCount);
      cv.put("reportsucc", book.reportSucc);
      cv.put("wordsnum", book.wordCount);
      cv.put("read_time", book.lastReadTime);
      cv.put("novel_type", book.novelType);
      cv.put("local_last_modify_time", book.localUpdateTime);
      cv.put("server_last_modify_time", book.serverUpdateTime);
      cv.put("inprivate_browsing", book.inPrivateBrowsing);
      cv.put("last_chapter_id", book.chapterCount);
      cv.put("last_serial_name", book.lastSerialName);
      cv.put("last_serial_id", book.latestSerialId);
      cv.put("read_chapter_id", book.readChapterId);
      cv.put("novel_import_src_cp_id", book.srcCpId);
      cv.put("novel_from_cp_id", book.cpId);
      cv.put("novel_from_cp_name", book.cpName);
      cv.put("novel_pay_type", book.payType);
      cv.put("novel_book_price", book.price);
      cv.put("novel_letter_price", book.letterPrice);
      cv.put("novel_is_charge", book.isCharge);
      cv.put("novel_max_free_ser_num", book.previewSerialNum);
      cv.put("novel_sex_type", book.sexType);
      cv.put("novel_pay_auto", book.payAuto);

      // Example: serialFlags holding {0:120, 3:45} is written as "0=120;3=45;", the format parseBookInfo
      // splits. An empty serialFlags writes "", which makes a later read fall back to the legacy pos column.
      StringBuilder onePosBuilder = new StringBuilder();
      for (int i = 0; i < book.serialFlags.size(); i++) {
        int key = book.serialFlags.keyAt(i);
        int value = book.serialFlags.valueAt(i);
        onePosBuilder.append(key).append("=").append(value).append(";");
      }
      cv.put("pos_array", onePosBuilder.toString());
    }
    return cv;
  }

  /**
   * Name and type pairs for tb_bookinfo. getBookCreateSql uses them for CREATE TABLE, and the V55
   * step of upgradeTables looks up each added column's type here. CREATE runs only when the table
   * is absent, so a column added here also needs an upgrade step or existing tables never gain it.
   * The id, extend_1, extend_2 and extend_3 columns are created but never read or written by this
   * class.
   */
  private String[][] bookColumns() {
    String[][] cols =
        {
            {"id", "INTEGER PRIMARY KEY AUTOINCREMENT"},
            {"bookid", "TEXT NOT NULL"},
            {"bookname", "TEXT DEFAULT NULL"},
            {"copyrighttype", "INTEGER DEFAULT 0"},
            {"site", "TEXT DEFAULT NULL"},
            {"owner", "TEXT DEFAULT NULL"},
            {"subject", "TEXT DEFAULT NULL"},
            {"publishnumber", "TEXT DEFAULT NULL"},
            {"publishhouse", "TEXT DEFAULT NULL"},
            {"contentsize", "INTEGER DEFAULT 0"},
            {"score", "INTEGER DEFAULT 0"},
            {"price", "REAL"},
            {"isfinish", "INTEGER DEFAULT 0"},
            {"lastupdatetime", "INTEGER DEFAULT 0"},
            {"lastserialid", "INTEGER DEFAULT 0"},
            {"lastserialname", "TEXT DEFAULT NULL"},
            {"lastserialurl", "TEXT DEFAULT NULL"},
            {"serialnum", "INTEGER DEFAULT 0"},
            {"orignpicurl", "TEXT DEFAULT NULL"},
            {"cutpicurl", "TEXT DEFAULT NULL"},
            {"iconpicurl", "TEXT DEFAULT NULL"},
            {"summary", "TEXT DEFAULT NULL"},
            {"readserialid", "INTEGER DEFAULT 0"},
            {"readserialname", "TEXT DEFAULT NULL"},
            {"readserialurl", "TEXT DEFAULT NULL"},
            {"updatecount", "INTEGER DEFAULT 0"},
            {"wordsnum", "INTEGER DEFAULT 0"},
            {"pos_array", "TEXT DEFAULT NULL"},
            {"reportsucc", "INTEGER DEFAULT 0"},
            {"novel_type", "INTEGER DEFAULT 0"},
            {"read_time", "LONG DEFAULT 0"},
            {"local_last_modify_time", "LONG DEFAULT 0"},
            {"server_last_modify_time", "LONG DEFAULT 0"},
            {"inprivate_browsing", "INTEGER DEFAULT 0"},
            {"last_chapter_id", "INTEGER DEFAULT 0"},
            {"last_serial_name", "TEXT DEFAULT NULL"},
            {"last_serial_id", "INTEGER DEFAULT 0"},
            {"read_chapter_id", "INTEGER DEFAULT 0"},
            {"novel_import_src_cp_id", "INTEGER DEFAULT 0"},
            {"novel_from_cp_id", "INTEGER DEFAULT 0"},
            {"novel_from_cp_name", "TEXT DEFAULT NULL"},
            {"novel_pay_type", "INTEGER DEFAULT 2"},
            {"novel_book_price", "REAL"},
            {"novel_letter_price", "REAL"},
            {"novel_sex_type", "INTEGER DEFAULT 0"},
            {"novel_pay_auto", "INTEGER DEFAULT 0"},
            {"novel_is_charge", " LONG DEFAULT 0"},
            {"novel_max_free_ser_num", " LONG DEFAULT 0"},

            {"extend_1", "TEXT DEFAULT NULL"},
            {"extend_2", "TEXT DEFAULT NULL"},
            {"extend_3", "TEXT DEFAULT NULL"}

        };
    return cols;
  }

  /**
   * pay_bookid is the primary key, so a second row with the same id violates it. This table has no
   * upgrade step; initTables only creates it when it is missing.
   */
  private static String[][] paymentColumns() {
    String[][] cols =
        {
            {"pay_bookid", " TEXT PRIMARY KEY "},
            {"pay_bookname", " TEXT "},
            {"pay_owner", " TEXT"},
            {"pay_subject", " TEXT"},
            {"pay_cpid", " INTEGER DEFAULT 0 "},
            {"pay_type", " INTEGER DEFAULT 0 "},
            {"pay_chapter_ids", " TEXT "},
            {"pay_auto", " INTEGER DEFAULT 0 "},
            {"pay_price", " REAL"},
            {"pay_coupons", " REAL "},
            {"pay_time", " LONG DEFAULT 0 "},
            {"pay_pic_url", " TEXT  "},
            {"pay_src_url", " TEXT "},

        };
    return cols;
  }

  /**
   * Runs each schema step whose settings flag is still set, then clears that flag so the step runs
   * once per install. Each ADD is guarded by isColumnExist, so rerunning a step, or running it on
   * a table already built from the full bookColumns, adds nothing twice. An exception escapes to
   * initTables before the failing step clears its flag and before commitEditor is reached.
   */
  private void upgradeTables() throws Exception {
    boolean flag = false;

    AppSettings settings = BrowserEngine.getInstance().getPreferences();

    // The steps run in the order V521, V53, V55 and do not depend on each other. A table just
    // created by initTables never reaches this method in that run, so on a later construction the
    // flags find every column present, add nothing and are cleared.
    if (settings.isNovelAddColumnV521()) {
      if (!AccountDatabase.getInstance().isColumnExist("tb_bookinfo", "reportsucc")) {
        AccountDatabase.getInstance()
            .execSQL("ALTER TABLE tb_bookinfo ADD " + "reportsucc" + " INTEGER DEFAULT 0");
      }
      settings.setNovelAddColumnV521(false, false);
      flag = true;
    }

    if (settings.isNovelAddColumnV53()) {
      if (!AccountDatabase.getInstance().isColumnExist("tb_bookinfo", "novel_type")) {
        AccountDatabase.getInstance()
            .execSQL("ALTER TABLE tb_bookinfo ADD " + "novel_type" + " INTEGER DEFAULT 0");
      }

      if (!AccountDatabase.getInstance().isColumnExist("tb_bookinfo", "read_time")) {
        AccountDatabase.getInstance()
            .execSQL("ALTER TABLE tb_bookinfo ADD " + "read_time" + " LONG DEFAULT 0");
      }

      if (!AccountDatabase.getInstance().isColumnExist("tb_bookinfo", "local_last_modify_time")) {
        AccountDatabase.getInstance()
            .execSQL(
                "ALTER TABLE tb_bookinfo ADD " + "local_last_modify_time" + " LONG DEFAULT 0");
      }

      if (!AccountDatabase.getInstance().isColumnExist("tb_bookinfo", "server_last_modify_time")) {
        AccountDatabase.getInstance()
            .execSQL(
                "ALTER TABLE tb_bookinfo ADD " + "server_last_modify_time" + " LONG DEFAULT 0");
      }

      if (!AccountDatabase.getInstance().isColumnExist("tb_bookinfo", "inprivate_browsing")) {
        AccountDatabase.getInstance()
            .execSQL(
                "ALTER TABLE tb_bookinfo ADD " + "inprivate_browsing" + " INTEGER DEFAULT 0");
      }

      if (!AccountDatabase.getInstance().isColumnExist("tb_bookinfo", "last_chapter_id")) {
        AccountDatabase.getInstance()
            .execSQL(
                "ALTER TABLE tb_bookinfo ADD " + "last_chapter_id" + " INTEGER DEFAULT 0");
      }

      if (!AccountDatabase.getInstance().isColumnExist("tb_bookinfo", "last_serial_id")) {
        AccountDatabase.getInstance()
            .execSQL(
                "ALTER TABLE tb_bookinfo ADD " + "last_serial_id" + " INTEGER DEFAULT 0");
      }

      if (!AccountDatabase.getInstance().isColumnExist("tb_bookinfo", "last_serial_name")) {
        AccountDatabase.getInstance()
            .execSQL(
                "ALTER TABLE tb_bookinfo ADD " + "last_serial_name" + " TEXT DEFAULT NULL");
      }

      if (!AccountDatabase.getInstance().isColumnExist("tb_bookinfo", "extend_1")) {
        AccountDatabase.getInstance()
            .execSQL(
                "ALTER TABLE tb_bookinfo ADD " + "extend_1" + " TEXT DEFAULT NULL");
      }

      if (!AccountDatabase.getInstance().isColumnExist("tb_bookinfo", "extend_2")) {
        AccountDatabase.getInstance()
            .execSQL(
                "ALTER TABLE tb_bookinfo ADD " + "extend_2" + " TEXT DEFAULT NULL");
      }

      if (!AccountDatabase.getInstance().isColumnExist("tb_bookinfo", "extend_3")) {
        AccountDatabase.getInstance()
            .execSQL(
                "ALTER TABLE tb_bookinfo ADD " + "extend_3" + " TEXT DEFAULT NULL");
      }

      settings.setNovelAddColumnV53(false, false);
      flag = true;
    }

    if (settings.isNovelAddColumnV55()) {
      // add each missing column using its definition from bookColumns()
      flag = true;
      // Every name listed here must also appear in bookColumns. A name missing there is silently
      // skipped, because the inner loop never finds a match.
      String[] newCols =
          {
              "read_chapter_id",
              "novel_from_cp_id",
              "novel_from_cp_name", "novel_pay_type", "novel_book_price", "novel_letter_price",
              "novel_sex_type", "novel_pay_auto", "novel_import_src_cp_id",
              "novel_is_charge", "novel_max_free_ser_num", "pos_array"
          };

      for (String col : newCols) {
        for (String[] colsue : bookColumns()) {
          if (colsue[0].equals(col)) {
            if (!AccountDatabase.getInstance().isColumnExist("tb_bookinfo", col)) {
              AccountDatabase.getInstance()
                  .execSQL(
                      "ALTER TABLE tb_bookinfo ADD " + col + " " + colsue[1] + ";");
            }
            // The scan stops once the definition is found, so each name is added at most once.
            break;
          }

        }
      }
      settings.setNovelAddColumnV55(false, false);
    }

    // Commits only when at least one step ran and isDeferCommit reports false; otherwise nothing
    // is committed here.
    if (flag && !settings.isDeferCommit()) {
      settings.commitEditor();
    }
  }

  /**
   * If upgradeTables throws, control jumps to the catch and the payment-table check below is
   * skipped for that run.
   */
  public void initTables() {
    try {
      if (!AccountDatabase.getInstance().exist("tb_bookinfo")) {
        AccountDatabase.getInstance().execSQL(getBookCreateSql());
      } else {
        upgradeTables();
      }

      if (!AccountDatabase.getInstance().exist("tb_novelbookpayment")) {
        AccountDatabase.getInstance().execSQL(getPaymentCreateSql());
      }
    } catch (Exception e) {

    }
  }

  /**
   * Overwrites every mapped column of the rows matching bookid and source cp id. If no row
   * matches, nothing changes and no row is inserted.
   */
  public void updateBook(NovelBook book) {
    ContentValues cv = bookValues(book);
    try {
      AccountDatabase.getInstance().update("tb_bookinfo", cv, bookWhereClause(book));
    } catch (Exception e) {
    }
  }

  /**
   * Deletes by the same key as updateBook, so copies of the same bookid from other sources remain.
   */
  public void deleteBook(NovelBook book) {
    try {
      AccountDatabase.getInstance().delete("tb_bookinfo", bookWhereClause(book));
    } catch (Exception e) {
    }
  }

  /**
   * With add true and novelType 1, at most one eviction is tried before the insert, which caps
   * type-1 books at 20. Example: with 20 stored, countAutoBooks returns 20, the least recently
   * read one is removed, and the insert brings the count back to 20. If that oldest book is kept,
   * nothing is removed and the count becomes 21. A count of -1 from a failed query skips eviction.
   */
  public void insertBook(NovelBook book, boolean add) {
    if ((add) && (book.novelType == 1) && countAutoBooks() >= 20) {
      NovelBook novelBook = removeOldestAutoBook();
      if (novelBook != null) {
        // Reached only when a row was actually deleted, because removeOldestAutoBook returns null
        // whenever it keeps the book.
        BookRemovalNotifier.getInstance().notifyBookRemoved(novelBook);
      }
    }

    if (book != null) {
      // There is no existence check, and bookColumns puts no unique constraint on bookid, so
      // inserting an existing book adds a second row.
      ContentValues cv = bookValues(book);
      try {
        AccountDatabase.getInstance().insert("tb_bookinfo", cv);
      } catch (Exception e) {

      }
    }
  }

  /**
   * Type 2 clears every book, and 0 or 1 clears only rows of that novel_type. Any other type
   * clears nothing, so the list is added on top of the existing rows. The inserts pass add=false,
   * so the 20-book cap is skipped. A null list does nothing.
   */
  public void replaceBooks(List<NovelBook> bookList, int type) {
    if (bookList != null) {
      SQLiteDatabase db = null;
      try {
        db = AccountDatabase.getInstance().getSQLiteDatabase();
        if (db == null) {
          return;
        }

        // The clear and the inserts run between beginTransaction and endTransaction on this
        // database. insertBook catches its own errors, so a single failed insert does not stop the
        // transaction from being marked successful.
        db.beginTransaction();

        if (type == 2) {
          AccountDatabase.getInstance().clearTable("tb_bookinfo");
        } else {
          if (type == 0) {
            AccountDatabase.getInstance().clearTable("tb_bookinfo", "novel_type = 0");
          } else {
            if (type == 1) {
              AccountDatabase.getInstance().clearTable("tb_bookinfo", "novel_type = 1");
            }
          }
        }

        for (NovelBook book : bookList) {
          insertBook(book, false);
        }

        // This is reached only when nothing above threw. endTransaction in the finally block then
        // commits; without this call it rolls back, including the clear.
        db.setTransactionSuccessful();
      } catch (Exception ee) {

      } finally {
        if (db != null) {
          try {
            db.endTransaction();
          } catch (Exception er) {

          }
        }
      }

    }
  }

  /**
   * The clear and the batch insert are separate steps with no enclosing transaction, and the
   * insert runs even when the clear threw.
   */
  public void replacePayments(ArrayList<SerialIdCodec> payments) {
    try {
      AccountDatabase.getInstance().clearTable("tb_novelbookpayment");
    } catch (Exception e) {
    }
    batchInsertPayments(payments);
  }

  /**
   * Types 0 and 1 filter by novel_type and type 2 takes every row; all three sort by read_time
   * descending, most recently read first, and add a LIMIT when count > 0. Example: queryBooks(1,
   * 5) runs SELECT * FROM tb_bookinfo WHERE novel_type = 1 ORDER BY read_time DESC limit 5. Any
   * other type runs the plain SELECT * with no order or limit.
   */
  public ArrayList<NovelBook> queryBooks(int type, int count) {
    ArrayList<NovelBook> books = new ArrayList<NovelBook>();
    Cursor cursor = null;
    try {
      String sql = "SELECT * FROM tb_bookinfo";
      if (type == 1) {
        sql =
            "SELECT * FROM tb_bookinfo WHERE novel_type = 1 ORDER BY read_time DESC " +
                (count > 0 ? (" limit " + count) : "");
      } else if (type == 0) {
        sql =
            "SELECT * FROM tb_bookinfo WHERE novel_type = 0 ORDER BY read_time DESC " +
                (count > 0 ? (" limit " + count) : "");
      } else if (type == 2) {
        sql = "SELECT * FROM tb_bookinfo ORDER BY read_time DESC " +
            (count > 0 ? (" limit " + count) : "");
      }
      cursor = AccountDatabase.getInstance().query(sql);
      while (cursor.moveToNext()) {
        books.add(parseBookInfo(cursor));
      }
    } catch (Exception er) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return books;
  }

  /**
   * Because pay_bookid is the primary key, at most one row matches. Returns null when there is no
   * row or on any error.
   */
  public SerialIdCodec findPayment(String bookID) {
    SerialIdCodec ret = null;
    Cursor cursor = null;
    try {
      cursor = AccountDatabase.getInstance()
          .query("tb_novelbookpayment",
              "pay_bookid=" + DatabaseUtils.sqlEscapeString(String.valueOf(bookID)));
      if (cursor.moveToFirst()) {
        ret = parsePayment(cursor);
      }

    } catch (Exception er) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return ret;

  }

  /**
   * There is no ORDER BY, so rows come back in whatever order the database yields them.
   */
  public ArrayList<SerialIdCodec> queryAllPayments() {
    ArrayList<SerialIdCodec> mPayments = new ArrayList<SerialIdCodec>();
    Cursor cursor = null;
    try {
      cursor = AccountDatabase.getInstance().query("SELECT * FROM tb_novelbookpayment");
      while (cursor.moveToNext()) {
        mPayments.add(parsePayment(cursor));
      }

    } catch (Exception e) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return mPayments;
  }

  /**
   * The filter compares novel_type with the text '1', and SQLite's type affinity for the INTEGER
   * column still makes this match stored 1 values. On failure it returns -1, which the >= 20 test
   * in insertBook treats as under the cap.
   */
  public int countAutoBooks() {
    int count = -1;
    try {
      count = AccountDatabase.getInstance().getRowCount("tb_bookinfo", "novel_type='1'");
    } catch (Exception er) {
    }
    return count;
  }

  /**
   * Reads the type-1 row with the smallest read_time, via read_time ASC with limit 1. That single
   * row is the only candidate, so a book kept here blocks eviction for that insert. On deletion it
   * also clears the book's cache and returns the parsed book; otherwise it returns null.
   */
  public NovelBook removeOldestAutoBook() {
    NovelBook book = null;
    Cursor cursor = null;
    try {
      cursor = AccountDatabase.getInstance().query(false, "tb_bookinfo", "novel_type='1'",
          null, null, "read_time ASC", "1");
      if (cursor != null && cursor.moveToFirst()) {
        book = parseBookInfo(cursor);
        if (book != null) {
          // only delete the book when it has no offline download
          if (NovelOfflineManager.getInstance().findBook(book.bookId) == null) {
            // deleteBook matches bookid and srcCpId, so only this source's row is removed.
            deleteBook(book);
            NovelCacheManager.getInstance().deleteBookCache(book.bookId);
          } else {
            book = null;
          }
        }

      }

    } catch (Exception er) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }

    }

    return book;
  }

  /**
   * An empty list still calls batchInsert, with an empty values list.
   */
  public void batchInsertPayments(ArrayList<SerialIdCodec> payments) {
    if (payments.size() >= 0) {
      ArrayList<ContentValues> values = new ArrayList<ContentValues>();
      for (SerialIdCodec payment : payments) {
        ContentValues v = makePaymentValues(payment);
        values.add(v);
      }
      try {
        AccountDatabase.getInstance().batchInsert("tb_novelbookpayment", values);
      } catch (Exception er) {

      }
    }
  }

  /**
   * Overwrites every pay_* column of the row whose key equals payment.bookId, including the key
   * itself with the same value.
   */
  public void updatePayment(SerialIdCodec payment) {
    ContentValues cv = makePaymentValues(payment);
    try {
      AccountDatabase.getInstance()
          .update("tb_novelbookpayment", cv,
              "pay_bookid=" + DatabaseUtils.sqlEscapeString(String.valueOf(payment.bookId)));
    } catch (Exception er) {
    }
  }

  /**
   * A payment whose bookId already exists conflicts with the pay_bookid primary key, and any
   * exception is swallowed.
   */
  public void insertPayment(SerialIdCodec payment) {
    ContentValues cv = makePaymentValues(payment);
    try {
      AccountDatabase.getInstance().insert("tb_novelbookpayment", cv);
    } catch (Exception er) {
    }
  }

  /**
   * Called by initTables only when tb_novelbookpayment does not exist yet.
   */
  public String getPaymentCreateSql() {
    String sql = buildCreateSql(paymentColumns(), "tb_novelbookpayment");
    return sql;
  }

  public String getBookCreateSql() {
    String sql = buildCreateSql(bookColumns(), "tb_bookinfo");
    return sql;
  }

  /**
   * Example: {{"a","TEXT"},{"b"," INTEGER DEFAULT 0 "}} with table t gives CREATE TABLE t ( a
   * TEXT, b  INTEGER DEFAULT 0 );. Names and types are joined unquoted, so each must be valid SQL
   * exactly as written.
   */
  private String buildCreateSql(String cols[][], String table) {
    StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " ( ");
    int i = 0;
    for (; i < cols.length; i++) {
      if (i > 0) {
        sql.append(", ");
      }
      sql.append(cols[i][0]).append(" ").append(cols[i][1]);
    }
    sql.append(");");
    return sql.toString();
  }
}
