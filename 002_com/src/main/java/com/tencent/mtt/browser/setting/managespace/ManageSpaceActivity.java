/*
 * Shows a checklist of browser data categories to clear, keeps each tick saved in AppSettings as
 * soon as it changes, and wipes the ticked categories when the clear button is pressed. onCreate
 * sizes the name, description and state arrays to 6 entries, or 7 when the X5 engine is enabled.
 * It fills mCheckBoxState from the saved settings, and refresh then binds the arrays to the list
 * through ItemListAdapter. A tap on a row or its checkbox goes through setC, which flips one slot
 * and makes saveCheckedItems rewrite every flag. The clear button starts a worker thread that
 * clears each flagged category, may show a toast, and then hands a message to
 * mCloseManageSpaceActivityHandler to end the screen or the process.
 */
package com.tencent.mtt.browser.setting.managespace;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.image.cache.ImageCache;
import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.external.collect.inhost.CollectEntryLoader;
import com.tencent.mtt.external.novel.engine.CoverImageLoader;
import com.tencent.mtt.external.read.PageInfoMapper;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageSpaceActivity extends QbActivityBase {
	public static final String TAG = "ManageSpaceActivity";
	public static final String TABLE_READ_CHANNEL_NAME = "read_channel";
	public static final String TABLE_READ_SUMMARY_NAME = "read_summary";
	public static final String COLUMN_SUMMARY_OFFLINE_DOWNLOAD_STATUS = "iISOfflineDownload";
	static final String COLUMN_CHANNEL_IS_OFFLINE = "CIsOffline";
	static final String TABLE_HISTORY = "history";
	static final String TABLE_INPUT_HISTORY = "inputhistory";
	static final String TABLE_STARTPAGE_SEARCH_HISTORY = "startpage_search";
	static final String TABLE_RECENT = "recent";
	/**
	 * Each flag mirrors one slot of mCheckBoxState once saveCheckedItems has run, and the worker
	 * thread reads these fields rather than the array.
	 */
	boolean               mClearInputHistoryChecked;
	boolean               mClearBrowsingHistoryChecked;
	boolean               mClearOffenVisitedChecked;
	public boolean		  mClearOfflineReadDataChecked;
	boolean               mClearPasswordChecked;
	boolean               mClearBufferChecked;
	boolean               mClearCookieChecked;
	boolean               mClearGeolocationPermissionChecked;
	boolean               mClearLbsInfoChecked;
	public boolean        mClearVideoCacheChecked;
    ItemListAdapter       mItemListAdapter;
    List<Map<String, Object>> mItemList;
    ListView              mListView;
    /**
     * Set to true by every category branch of the clear thread that finishes without an exception,
     * and only the toast reads it.
     */
    public boolean        mIsCheckedSomething = false;
    Button                mClearButton;
    Button                mCancelButton;
    String[]              mItemName;
    String[]              mItemdescription;
    /**
     * Indexes are fixed as follows: 0 input history, 1 browsing history, 2 often visited, 3
     * password, 4 buffer, 5 cookie, and 6 geolocation when X5 is enabled. onCreate,
     * saveCheckedItems and the name and description arrays must all keep this same order.
     */
    boolean[]             mCheckBoxState;
    AppSettings		      mUserSettingManager;
    
    /**
     * Built with the no-argument constructor while the activity is being created, so it is bound
     * to the main thread's Looper and handleMessage runs there, not on the worker thread.
     */
    Handler mCloseManageSpaceActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // the clear thread's loop, kept for its toast until now
            ((Looper) msg.obj).quit();
            // Under the new UI only this screen closes; otherwise the whole app process is killed,
            // which also ends any remaining threads.
            if (BrowserEngine.getInstance().getPageController().isNewUI()) {
                finish();
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };
    
    /**
     * Holds the three child views of a row and is stored as the row's tag, so recycled rows skip
     * the findViewById lookups.
     */
    public class ViewHolder {
         public TextView      titleView;
         public TextView      descriptionView;
         public CheckBox      checkBox;
    }

   /**
    * Rows are addressed only by position into mItemList and mCheckBoxState, so getItem and
    * getItemId return fixed placeholder values.
    */
   public class ItemListAdapter extends BaseAdapter {
       public int getCount(){
           return mItemList.size();
       }

       public Object getItem(int position) {
           return null;
       }

       public long getItemId(int position) {
           return 0;
       }

       /**
        * Row views may be recycled, so both click listeners are set again on every bind to capture
        * the current position; otherwise a reused view would toggle the slot of the row it showed
        * before.
        */
       public View getView(final int position, View convertView, ViewGroup parent){
           ViewHolder viewHolder;
           if (convertView == null) {
               viewHolder = new ViewHolder();
               convertView = LayoutInflater.from(ManageSpaceActivity.this).inflate(R.layout.j, null);
               viewHolder.titleView = (TextView) convertView.findViewById(R.id.ay);
               viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.az);
               viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.b0);
               convertView.setTag(viewHolder);
           } else {
               viewHolder = (ViewHolder) convertView.getTag();
           }

           final CheckBox checkBox = viewHolder.checkBox;
           viewHolder.titleView.setText((String)mItemList.get(position).get("ITEMNAME"));
           viewHolder.descriptionView.setText((String)mItemList.get(position).get("ITEMNDESCRIPTION"));
           convertView.setOnClickListener(new View.OnClickListener() {
               // The checkbox is set from the array after setC, so the widget and mCheckBoxState
               // agree whether the tap landed on the row or on the box.
               public void onClick(View v) {
                   setC(position);
                   if (mCheckBoxState[position]) {
                       checkBox.setChecked(true);
                   } else {
                       checkBox.setChecked(false);
                   }
               }
           });

           checkBox.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                   // A click on the CheckBox has already toggled the widget by itself; rewriting
                   // it from the array after setC keeps the two values matched.
                   setC(position);
                   if (mCheckBoxState[position]) {
                       checkBox.setChecked(true);
                   } else {
                       checkBox.setChecked(false);
                   }
               }
           });

           // Always set from the array, because a recycled view still carries the checked state of
           // whatever row it displayed last.
           if(mCheckBoxState[position]) {
               viewHolder.checkBox.setChecked(true);
           } else {
               viewHolder.checkBox.setChecked(false);
           }

           return convertView;
       }
   }
   
   /**
    * Rebuilds the row maps from mItemName and mItemdescription and attaches a new adapter. It runs
    * from onCreate and again from every onResume.
    */
   void refresh(){
       mListView = new ListView(this);
       // The list actually shown is the one taken from the layout.
       mListView = (ListView)findViewById(R.id.bp);
       // The list is cleared before it is filled, so repeated calls from onResume don't add a
       // second copy of every row.
       if(mItemList == null) {
           mItemList = new ArrayList<Map<String, Object>>();
        } else {
            mItemList.clear();
        }
        for (int i = 0; i < mItemName.length; i ++) {
            Map<String, Object> map = new HashMap<String, Object>();
            // The keys "ITEMNAME" and "ITEMNDESCRIPTION" must match the keys that getView reads.
            map.put("ITEMNAME", mItemName[i]);
            map.put("ITEMNDESCRIPTION", mItemdescription[i]);
            mItemList.add(map);
        }

        mItemListAdapter = new ManageSpaceActivity.ItemListAdapter();
        mListView.setAdapter(mItemListAdapter);
   }
   
   /**
    * Writes every slot, not just the one that changed, into its field and its AppSettings entry.
    * This keeps the fields that the clear thread reads equal to the checkboxes.
    */
   void saveCheckedItems(){
	   mClearInputHistoryChecked = mCheckBoxState[0];
   	   mUserSettingManager.setClearInputHistory(mClearInputHistoryChecked);
	   
	   mClearBrowsingHistoryChecked = mCheckBoxState[1];
   	   mUserSettingManager.setClearBrowsingHistory(mClearBrowsingHistoryChecked);
	   
	   mClearOffenVisitedChecked = mCheckBoxState[2];
	   mUserSettingManager.setClearOftenVisited(mClearOffenVisitedChecked);
	   
	   mClearPasswordChecked = mCheckBoxState[3];
	   mUserSettingManager.setClearPassword(mClearPasswordChecked);
	   
	   mClearBufferChecked = mCheckBoxState[4];
   	   mUserSettingManager.setClearBuffer(mClearBufferChecked);
	   
	   mClearCookieChecked = mCheckBoxState[5];
   	   mUserSettingManager.setClearCookie(mClearCookieChecked);
   	   
   	   // Slot 6 exists only when the array was sized for X5. Reading it without X5 would throw
   	   // ArrayIndexOutOfBoundsException.
   	   if (isX5) {
	   	   mClearGeolocationPermissionChecked = mCheckBoxState[6];
	   	   mUserSettingManager.setClearGeolocationPermission(mClearGeolocationPermissionChecked);
   	   }
   }

   /**
    * Flips one slot and saves everything. For example, if position 4 (buffer) is false, it becomes
    * true, and setClearBuffer(true) is written along with the unchanged values of the other slots.
    */
   public void setC(final int position){
       if(mCheckBoxState[position]){
           mCheckBoxState[position] = false;
       } else {
           mCheckBoxState[position] = true;
       }
       
       saveCheckedItems();
   }
   
   static final String X5_TABLE_COOKIE = "cookies";
   static final String X5_TABLE_PASSWORD = "password";
   static final String X5_TABLE_HTTPAUTH = "httpauth";
   static final String WEBVIEW_DATABASE_FILE = "webview_x5.db";
   
  /**
   * Opens webview_x5.db from the app's database directory and deletes all rows of the named table,
   * because the where clause is null. A missing file, a missing table or any other failure is
   * swallowed silently, and the database is closed whenever it was opened.
   */
  void clearTableInX5DB(String strTableName){
      if(null == strTableName) {
          return;
      }

      File dbFile = BrowserEngine.getInstance().getContext().getDatabasePath(WEBVIEW_DATABASE_FILE);
      SQLiteDatabase db = null;

      try {
          db = DBHelper.openDatabase(dbFile.getAbsolutePath());
          db.delete(strTableName, null, null);
      } catch (Exception e) {
      } finally {
          try {
              if (null != db) {
                  db.close();
              }
          } catch (Exception e) {
          }
      }
  }
   
   /**
    * Read once in onCreate. It decides between 6 and 7 list items and whether the geolocation flag
    * is loaded, saved and acted on.
    */
   boolean isX5 = false;
   @Override
   public void onCreate(Bundle savedInstanceState) {
   	super.onCreate(savedInstanceState);
   	super.setContentView(R.layout.m);
   	isX5 = EngineConfig.getInstance().isX5Enabled();
   	
   	int itemCount = 6;
   	if (isX5) {
       	itemCount = 7;
   	}

   	//自订义ListView
    mItemName = new String[itemCount];
    mItemName[0] = getResources().getString(R.string.jn);
    mItemName[1] = getResources().getString(R.string.jq);
    mItemName[2] = getResources().getString(R.string.jy);
    mItemName[3] = getResources().getString(R.string.jw);
    mItemName[4] = getResources().getString(R.string.jz);
    mItemName[5] = getResources().getString(R.string.k2);
    if (isX5) {
        mItemName[6] = getResources().getString(R.string.k3);
    }

    mItemdescription = new String[itemCount];
    mItemdescription[0] = getResources().getString(R.string.jo);
    mItemdescription[1] = getResources().getString(R.string.jv);
    mItemdescription[2] = getResources().getString(R.string.k1);
    mItemdescription[3] = getResources().getString(R.string.jx);
    mItemdescription[4] = getResources().getString(R.string.k0);
    mItemdescription[5] = getResources().getString(R.string.k6);
    if (isX5) {
    	mItemdescription[6] = getResources().getString(R.string.k7);
    }
	
    // A new boolean array starts all false, and the saved settings are copied into it below.
    mCheckBoxState = new boolean[itemCount];
	
    mUserSettingManager = new AppSettings(this);
    // Loads every saved flag, including the offline-read, video-cache and LBS flags that have no
    // row in this list.
    mClearInputHistoryChecked = mUserSettingManager.shouldClearInputHistory();
    mClearBrowsingHistoryChecked = mUserSettingManager.shouldClearBrowsingHistory();
    mClearPasswordChecked = mUserSettingManager.shouldClearPassword();
    mClearBufferChecked = mUserSettingManager.shouldClearBuffer();
    mClearCookieChecked = mUserSettingManager.shouldClearCookie();
    if (isX5) {
        mClearGeolocationPermissionChecked = mUserSettingManager.shouldClearGeolocationPermission();
    }
    mClearLbsInfoChecked = mUserSettingManager.shouldClearLbsInfo();
    mClearOffenVisitedChecked = mUserSettingManager.shouldClearOftenVisited();
    mClearOfflineReadDataChecked = mUserSettingManager.shouldClearOfflineReadData();
    mClearVideoCacheChecked = mUserSettingManager.shouldClearVideoCache();

    // Uses the same slot order as saveCheckedItems, so a reload shows each saved tick on its own
    // row.
    mCheckBoxState[0] = mClearInputHistoryChecked;
  	mCheckBoxState[1] = mClearBrowsingHistoryChecked;
  	mCheckBoxState[2] = mClearOffenVisitedChecked;
  	mCheckBoxState[3] = mClearPasswordChecked;
  	mCheckBoxState[4] = mClearBufferChecked;
  	mCheckBoxState[5] = mClearCookieChecked;
  	if (isX5) {
  		mCheckBoxState[6] = mClearGeolocationPermissionChecked;
  	}
  	
    refresh();
       
    mClearButton = (Button)findViewById(R.id.bq);
    mClearButton.setOnClickListener(new View.OnClickListener () {
        public void onClick(View v){
            // The clearing runs off the UI thread because it deletes files and database tables.
            new Thread () {
                public void run() {
                    // A Looper is prepared for this thread because the Toast is shown from here,
                    // and a Toast needs a Looper on the thread that creates it.
                    Looper.prepare();
                    // Read once and used to choose, for each category, between engine and manager
                    // calls and the older direct table and file deletes.
                    boolean isNewUI = BrowserEngine.getInstance().getPageController().isNewUI();
                    
                    // Each category has its own try block, so a failure in one still lets the
                    // later categories run. If clearAll below fails, mIsCheckedSomething has
                    // already been set.
                    if (mClearInputHistoryChecked) {
                        try {
                        	if (isNewUI) {
                        		if (CollectEntryLoader.getEntry() != null) {
                        		    CollectEntryLoader.getEntry().setSearchHistory(null);
                        		}
                                BrowserEngine.getInstance().getSearchManager().clearInputHistory();
								EngineConfig.getInstance().clearFormData();
                        	}
                        	else {
                        	    BrowserEngine.getInstance().getSearchManager().clearInputHistory();
                                MainDatabase.getInstance(ManageSpaceActivity.this).clearTable(TABLE_INPUT_HISTORY);
                                MainDatabase.getInstance(ManageSpaceActivity.this).clearTable(TABLE_STARTPAGE_SEARCH_HISTORY);
                        	}
                            // Runs in both branches, so under the new UI form data is cleared
                            // twice.
                            EngineConfig.getInstance().clearFormData();
                            mIsCheckedSomething = true;
                            BrowserEngine.getInstance().getSearchHistoryManager().clearAll();
                        } catch (Exception e) {}
                    }

                    if (mClearBrowsingHistoryChecked) {
                        try {
                        	if (isNewUI) {
                        		BrowserEngine.getInstance().getSearchManager().clearHistory();
                        	}
                        	else {
                        	    MainDatabase.getInstance(ManageSpaceActivity.this).clearTable(TABLE_HISTORY);
                        	}
                        	FileCacheManager.getInstance().clearReadRecords();
                            mIsCheckedSomething = true;
                        } catch (Exception e) {}
                    }
                    
                    if(mClearPasswordChecked){
                        try {
                        	if (isNewUI) {
								EngineConfig.getInstance().clearPasswords();
                        	}
                        	else {
                        	    // Under the old UI, passwords live in the data/accounts directory
                        	    // under the files directory and in the password and httpauth
                        	    // tables of the X5 database.
                        	    File dir = FileUtils.createDir(getFilesDir(), "data");
                                dir = FileUtils.createDir(dir, "accounts");
                                FileUtils.deleteQuietly(dir);
                                
                                ManageSpaceActivity.this.clearTableInX5DB(X5_TABLE_PASSWORD);
        						ManageSpaceActivity.this.clearTableInX5DB(X5_TABLE_HTTPAUTH);
                        	}
                        	mIsCheckedSomething = true;
                        } catch (Exception e) {}
                    }

                    if (mClearBufferChecked) {
                        try {
                        	if (isNewUI) {
								EngineConfig.getInstance().clearCache();
								ReadManager.getInstance().clearAllCache();
								BrowserEngine.getInstance().getImageCache().clear();
                        	}
                        	else {
								ImageCache ic = new ImageCache(BrowserEngine.getInstance().getContext(), "qimage");
								ic.clear();
								FileUtils.delete(BrowserFileHelper.getQQBrowserSubDir(ManageSpaceActivity.this.getResources().getString(R.string.a1u)));
								PageInfoMapper.clear();
                        	}
                        	// Whichever UI is active, the video cache is cleared when a video
                        	// manager exists, then the engine cache, the cache-cleared setting and
                        	// the cover-image cache are handled.
                        	IQbVideoManager manage = VideoPlayerManager.getInstance().getQbVideoManager();
                        	if (manage != null) {
                        		manage.getWonderCacheMgr().userDeleteCacheFile();
                        	}
	                        EngineConfig.getInstance().clearCache();
							BrowserEngine.getInstance().getSettings().setCacheCleared(true);
							new CoverImageLoader().clearCache(null);
                            mIsCheckedSomething = true;
                        } catch (Exception e) {}
                    }
                    
                    if (mClearCookieChecked) {
                        try {
                        	if (isNewUI) {
								EngineConfig.getInstance().clearCookies();
                        	}
                        	else {
        						ManageSpaceActivity.this.clearTableInX5DB(X5_TABLE_COOKIE);
        	                    EngineConfig.getInstance().clearCookies();
                        	}
                            mIsCheckedSomething = true;
                        } catch (Exception e) {}
                    }
                    
                    // The isX5 check is needed because the geolocation flag is only loaded and
                    // saved when X5 is enabled.
                    if (isX5 && mClearGeolocationPermissionChecked) {
                        try {
                            EngineConfig.getInstance().clearGeolocationPermissions();
                            mIsCheckedSomething = true;
                            StatManager3.getInstance().reportBehaviorOnce("AWNL105");
                        } catch (Exception e) {}
                    }

                    if(mClearOffenVisitedChecked){
                        try {
                        	if (isNewUI) {
                                BrowserEngine.getInstance().getSearchManager().clearFrequentVisits(false);
                        	}
                        	else {
                                MainDatabase.getInstance(ManageSpaceActivity.this).clearTable(TABLE_RECENT);
                        	}
                            mIsCheckedSomething = true;
                        } catch (Exception e) {}
                    }
                    
                    // The toast appears only if at least one ticked category finished without an
                    // exception; with nothing ticked the screen still closes.
                    if (mIsCheckedSomething) {
                        try {
                            Toast.makeText(ManageSpaceActivity.this.getApplicationContext(), getResources().getString(R.string.jm), Toast.LENGTH_SHORT).show();
                        } catch(Exception e) {}
                    }
                    // close the screen (or the process) shortly after the toast
                    mCloseManageSpaceActivityHandler.sendMessageDelayed(
                            mCloseManageSpaceActivityHandler.obtainMessage(0, Looper.myLooper()), 2000);
                    // Blocks this thread and dispatches the Toast's messages here, until the close
                    // message quits the loop and the thread ends.
                    Looper.loop();
                };
            }.start();
        }
    });
    
    // Cancel only closes the screen. The ticks stay saved, since setC already wrote them.
    mCancelButton = (Button)findViewById(R.id.br);
    mCancelButton.setOnClickListener(new View.OnClickListener () {
        public void onClick(View v){
            ManageSpaceActivity.this.finish();
        }
    });
    
}
   
   /**
    * Rebuilds the list so the checkboxes reflect mCheckBoxState each time the screen comes back.
    * Right after onCreate this is a second rebuild.
    */
   @Override
   public void onResume(){
       super.onResume();
       refresh();
    }
}
