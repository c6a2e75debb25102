/*
 * Keeps the hot-word lists in memory, fetches them from the server and stores them on disk.
 * onWUPTaskSuccess hands a response to partitionAndSchedule, which splits it into type 9 words
 * (mainList) and words of every other type (otherList). Each part is then saved by a delayed
 * SaveTask on RoutineDaemon2, with saves made while the splash shows queued until
 * flushPendingTasks runs. getHotWords falls back to the cache files when memory is empty. Results
 * reach HotWordListener on the main thread through handler; scheduleLoad and refreshIfDue time
 * requests, and lock guards the lists, the queue and file writes.
 */
package com.tencent.mtt.browser.homepage.content;

import MTT.HotListRsp;
import MTT.HotWordInfo;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.launch.LaunchController;
import com.tencent.mtt.browser.setting.PublicSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class HotWordManager implements IWUPRequestCallBack, ConnectivityListener, ShutdownHandler {
    /**
     * In seconds: 21600 s is 6 hours. It is the floor for the refresh interval and the interval
     * used before the first response.
     */
    private final int defaultInterval = 21600;
	private Object lock = new Object();
	/**
	 * Plain list with no lock or duplicate check, so a listener added twice is called twice per
	 * result.
	 */
	private ArrayList<HotWordListener> listeners = new ArrayList<HotWordListener>();
	public interface HotWordListener {
	    void onHotWordsUpdated();   
	    void onHotWordsFailed();           
	}
	/**
	 * Runs on the main looper so listeners are called on the UI thread. onHotwordResponse posts 0,
	 * which calls notifyListeners(true); notifyFailure posts 1, which calls
	 * notifyListeners(false).
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
		    switch (msg.what) {
		        case 0:
		            notifyListeners(true);
		            break;
		        case 1:
		            notifyListeners(false);
		            break;
		    }
		};
	};
	public void addListener(HotWordListener l) {
	    listeners.add(l);   
	}
        
	/**
	 * Read only by refreshIfDue; onHotwordResponse sets it to the server's interval, but never
	 * below defaultInterval.
	 */
	private int intervalSec = defaultInterval;
	/**
	 * refreshIfDue requests this type, and nothing here reassigns it, so the periodic refresh is
	 * always for type 9.
	 */
	private int refreshType = 9;

    private long lastUpdateTime = 0;
    /**
     * At most one refresh is outstanding: scheduleLoad removes this task before posting a new one,
     * and cancelRefresh removes it.
     */
    private Runnable pendingRefresh = null;

    /**
     * Once flushPendingTasks sets it, saves are posted directly even while the splash shows;
     * nothing here sets it back.
     */
    boolean paused = false;
    /**
     * Holds SaveTasks while the splash is showing; it is created on demand and set back to null
     * once flushed.
     */
    ArrayList<Runnable> pendingTasks = null;


    private class SaveTask implements Runnable {
        /**
         * A copy of the given list, so later clears of mainList or otherList leave it intact; the
         * HotWord objects are shared. It stays null for a null list, and then run writes nothing.
         */
        ArrayList<HotWord> list = null;
        int type = -1;
        String source = "";

        SaveTask(ArrayList<HotWord> list, int type, String source) {
            appendList(list);
            this.type = type;
            this.source = source;
        }
        void appendList(ArrayList<HotWord> list) {
            if (list != null) {
                if (this.list == null) {
                    this.list = new ArrayList<HotWord>();
                }
                this.list.addAll(list);
            }
        }
        @Override
        public void run() {
            saveToDisk(list, type, source);
        }
    }
    
    /**
     * Set by the screen broadcasts; while it is true, scheduleLoad posts only when forced.
     */
    private boolean screenOff = false;
    
	/*
	 * 数据加载状态.
	 */
	private volatile boolean dataLoaded = false;
	
	/**
	 * Only the first failed read of each kind of cache sends a request. Nothing here resets the
	 * counts, so later bad reads of that kind only add to them.
	 */
	private int mainRetryCount = 0;
	private int subRetryCount = 0;
	/**
	 * Only setSource and getSource touch it; saves use the source carried by each response.
	 */
	private String source = null;

    public HotWordManager() {
        BrowserEngine.getInstance().getBrowserLoader().addListener(this);
    }


    /**
     * Cache layout: an int count, then for each word a UTF text, a UTF url, an int type and, in
     * the newest format, an int rank. With withUrl false the url field is still read but dropped.
     * Any failure, such as a truncated file ending in EOFException, deletes the file, clears the
     * stored source for that type and returns null.
     */
    private ArrayList<HotWord> readCache(File file, boolean withUrl, boolean withRank, int type) {
        final ArrayList<HotWord> list = new ArrayList<HotWord>();
        DataInputStream in = null;
        try {
            in = new DataInputStream(FileUtils.openInputStream(file));
            int len = in.readInt();
            for (int i = 0; i < len; i++) {
                HotWord hotWord = new HotWord();
                hotWord.text = in.readUTF();
                String url = in.readUTF();
                if (withUrl) {
                    hotWord.url = url;
                }
                hotWord.type = in.readInt();
                if (withRank) {
                    hotWord.rank = in.readInt();
                }
                list.add(hotWord);
            }
        } catch (Exception e) {
            file.delete();
            BrowserEngine.getInstance().getSettings().setHotWordSource(type, "");
            // Type 9 is the main list; any other type counts against the sub counter.
            if (type == 9) {
                if (mainRetryCount == 0) {
                    sendRequest(type);
                }
                mainRetryCount++;
            } else {
                if (subRetryCount == 0) {
                    sendRequest(type);
                }
                subRetryCount++;
            }
            return null;
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return list;
    }

    /**
     * 按分类存储数据
     */
    private HashSet<Integer> partitionAndSchedule(ArrayList<HotWord> ret, String source) {

        // Collects each raw type seen. Types 9, 9, 12 give two main words, one word stored under
        // 11, and {9, 12}, so onHotwordResponse updates settings for 9 but not for 11.
        HashSet<Integer> idtype = new HashSet<Integer>();

        synchronized (lock) {

            if (ret != null && ret.size() > 0) {
                ArrayList<HotWord> workList = new ArrayList<HotWord>();
                ArrayList<HotWord> indexList = new ArrayList<HotWord>();

                for (HotWord hotWord : ret) {
                    if (hotWord != null) {
                        if (hotWord.type == 9) {
                            indexList.add(hotWord);
                        } else {
                            workList.add(hotWord);
                        }
                        idtype.add(hotWord.type);
                    }
                }
                //是否需要更新list
                updateList(indexList,9);
                // An empty part leaves that in-memory list as it was, so a response without main
                // words keeps the old ones.
                updateList(workList,11);
                SaveTask t1 = workList.size() > 0 ? new SaveTask(workList, 11, source) : null;
                SaveTask t2 = indexList.size() > 0 ? new SaveTask(indexList, 9, source) : null;

                if (t1 != null || t2 != null) {
                    LaunchController lc = BrowserEngine.getInstance().getPageController();
                    // Saves are queued while the splash shows, unless flushPendingTasks already
                    // ran. Either way, each write starts no sooner than 5000 ms later.
                    if (paused || !lc.isSplashShowing()) {
                        if (t1 != null) {
                            RoutineDaemon2.getInstance().postDelayed(t1, 5000);
                        }
                        if (t2 != null) {
                            RoutineDaemon2.getInstance().postDelayed(t2, 5000);
                        }
                    } else {
                        if (pendingTasks == null) {
                            pendingTasks = new ArrayList<Runnable>();
                        }
                        if (t1 != null) {
                            pendingTasks.add(t1);    
                        }
                        if (t2 != null) {
                            pendingTasks.add(t2);    
                        }                        
                    }
                }
            }

        }
        return idtype;

    }

    /**
     * Not forced, so nothing is posted while the screen is off or the status is not 0.
     */
    private void scheduleRefresh(final int type, int seconds) {
        scheduleLoad(type, seconds, false);
    }

    private void loadCacheList(int type){
        // An empty or unreadable cache leaves the in-memory list untouched.
        ArrayList<HotWord> list = loadFromDisk(type);
        if(null != list && list.size() > 0){
            if(type == 9){
                mainList.clear();
                mainList.addAll(list);              
            }else{
                otherList.clear();
                otherList.addAll(list);    
            }
        }
    }
    
    private ArrayList<HotWord> loadFromDisk(int type) {
        ArrayList<HotWord> ret = null;
        // 加载数据
        // 1. 读取最新版本
        boolean isMain = (type == 9);
        // Only the first file that exists is read, so a corrupt newer file is deleted by readCache
        // and gives null without the older ones being tried. The oldest format exists only for the
        // main list and has neither url nor rank.
        File file = BrowserFileHelper.getDataSubFile(isMain ? "startpage_hotwords_v3" : "hotwordswall_hotwords_v2");
        if(null != file && file.exists()){
        	ret = readCache(file, true, true, type);
        }else{
           // 2. 读取早年版本
           file = BrowserFileHelper.getDataSubFile(isMain ? "startpage_hotwords_v2" : "hotwordswall_hotwords");
           if(null != file && file.exists()){
           	ret = readCache(file, true, false, type);
            }else{
               // 3. 读取最最早年版本
            	if(isMain){
                    file = BrowserFileHelper.getDataSubFile("startpage_hotwords");
                    if(null != file && file.exists()){
                        ret = readCache(file, false, false, type);
                    }            		
            	}
            }
        }    
        return ret;
    }
    
    private ArrayList<HotWord> otherList = new ArrayList<HotWord>();
    ArrayList<HotWord> mainList = new ArrayList<HotWord>();



    private volatile String lastHotWord;

    /** Remembers the hot word the user last picked. */
    public void setLastHotWord(String word) {
        this.lastHotWord = word;
    }

    /** The word the search box offers: the hot word last picked, else the first main hot word, else null. */
    public String getDefaultKeyword() {
        // An empty string counts as unset.
        if (lastHotWord != null && lastHotWord.length() > 0) {
            return lastHotWord;
        }
        // May read the cache file when memory is empty, and may send a request if that file is
        // bad.
        ArrayList<HotWord> words = getHotWords(9);
        return words.isEmpty() ? null : words.get(0).text;
    }

    /** At startup, the cached lists are read, so the start page shows words before the server answers. */
    public void load() {
        // Under lock, so a response arriving meanwhile cannot interleave with the list
        // replacement.
        synchronized (lock) {
            loadCacheList(9);
            loadCacheList(11);
        }
    }

    /**
     * A skin's card extension ("cardext&type&url"): the start-page cards of that type link to the
     * skin's page from now on.
     */
    public void handleCardExt(int type, String url) {
        CardManager cards = CardManager.getInstanceWithoutInit();
        ArrayList<NaviCard> visible = cards.getVisibleCards();
        if (visible != null) {
            for (NaviCard card : visible) {
                if (card.type == type) {
                    cards.setCardLink(card.id, url);
                }
            }
        }
    }

    public ArrayList<HotWord> getHotWords(int type) {
         synchronized (lock) {
        	 // Every non-9 type shares otherList, so the filter below matters: with words of types
        	 // 11 and 12 stored there, getHotWords(11) returns only the type 11 ones.
        	 ArrayList<HotWord> tmpList = type == 9 ? mainList : otherList;
        	 if(tmpList == null || tmpList.size() <= 0){
        	     // loadCacheList fills this same list object, so tmpList sees the new words.
        	     loadCacheList(type);
        	 }
	        // Callers get a fresh list, but the HotWord objects are shared with the cache.
	        ArrayList<HotWord> ret = new ArrayList<HotWord>();
	        if(null != tmpList && tmpList.size() > 0){
		        for (HotWord h : tmpList) {
		            if (h.type == type) {
		                ret.add(h);
		            }
		        }
	        }
	        return ret;
         }
    }


    public void flushPendingTasks() {
         synchronized (lock) {
             // Sets paused for good, so later saves go straight to RoutineDaemon2.
             paused = true;
             if (pendingTasks != null && pendingTasks.size() >= 1) {
                 for (Runnable r : pendingTasks) {
                     // Each queued save still waits 5000 ms.
                     RoutineDaemon2.getInstance().postDelayed(r, 5000);
                 }
                 pendingTasks.clear();
                 pendingTasks = null;
             }
         }
    }

    
	public void scheduleLoad(final int type, int sec, boolean force) {
		RoutineDaemon2 rd = RoutineDaemon2.getInstance();
		if (rd != null) {
			// 状态为0且未熄屏时(或强制时), 进行热词列表更新.
			boolean offline = (BrowserEngine.getInstance().getCurrentStatus() == 0 && screenOff == false ? false : true);
			if (force || !offline) {
				// 移除未执行的刷新任务.
				if (pendingRefresh != null) {
					rd.removeTask(pendingRefresh);
				}
				// 启动新刷新任务.
				pendingRefresh = new Runnable() {
					@Override
					public void run() {
						sendRequest(type);
					}
				};
				// Stamped when the refresh is scheduled; onHotwordResponse stamps it again on
				// success.
				lastUpdateTime = System.currentTimeMillis();
				// sec becomes milliseconds here; refreshIfDue passes 0.
				rd.postDelayed(pendingRefresh, sec * 1000);
			}
		}
	}

    @Override
    public void onBroadcast(Intent intent) {
        if (intent != null) {
           String action = intent.getAction();
           // Screen off cancels the pending refresh; screen on only clears the flag and schedules
           // nothing.
           if(action.equalsIgnoreCase("android.intent.action.SCREEN_OFF")){
              screenOff = true;
              cancelRefresh();
           }else if(action.equalsIgnoreCase("android.intent.action.SCREEN_ON")){
              screenOff = false;
           }
        }
     }
	
    public void onHotwordResponse(WUPRequestBase request, WUPResponseBase response) {
        if (response == null || request == null) {
            return;
        }
        // A missing "rsp" entry counts as a failure, while a null response or request returns
        // above without telling listeners.
        HotListRsp nativeResult = (HotListRsp) response.get("rsp");
        if (nativeResult == null) {
            notifyFailure();
            return;
        }
        final ArrayList<HotWordInfo> list = nativeResult.hotWords;
        // rank is not set here, so fresh words carry rank 0 into the saved file.
        ArrayList<HotWord> ret = new ArrayList<HotWord>();
        for (int i = 0; i < list.size(); i++) {
            HotWord hotWord = new HotWord();
            HotWordInfo hotWordInfo = list.get(i);
            hotWord.type = hotWordInfo.type;
            hotWord.text = hotWordInfo.text;
            hotWord.url = hotWordInfo.url;
            ret.add(hotWord);
        }

        HashSet<Integer> idtype = partitionAndSchedule(ret, nativeResult.source);

        PublicSettings settings = BrowserEngine.getInstance().getSettings();

        dataLoaded = true;
        lastUpdateTime = System.currentTimeMillis();
        // The server may lengthen the interval but not shorten it: 3600 gives 21600, and 43200
        // stays 43200.
        intervalSec = Math.max(defaultInterval, nativeResult.interval);

        // Settings change only for the types present in the response.
        if (idtype.contains(9)) {
            CardManager.getInstanceWithoutInit().notifyCardsUpdated();
            settings.setHotWordEnabled(9, !nativeResult.disabled);
        }
        if (idtype.contains(11)) {
            settings.setHotWordInterval(11, (long) Math.max(defaultInterval, nativeResult.interval));
            settings.setHotWordUpdateTime(11, System.currentTimeMillis());
            settings.setHotWordEnabled(11, !nativeResult.disabled);

        }

        // Dropping queued messages of both kinds first means listeners hear only the latest
        // outcome.
        handler.removeMessages(1);
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Called under lock from partitionAndSchedule; a null or empty list is ignored.
     */
    void updateList(ArrayList<HotWord> list,int type){
        if(null != list && list.size() > 0){
            boolean isMain = (type == 9);
            if(isMain){
                if(mainList != null){
                    mainList.clear();
                    mainList.addAll(list);
                }
            }else{
                if(otherList != null){
                    otherList.clear();
                    otherList.addAll(list);
                }
            }
        }
    }
    /**
     * Writes the newest format, with rank, to tempHost, then deletes the target and renames
     * tempHost onto it. Both types share tempHost, and lock keeps their writes from overlapping.
     */
    void saveToDisk(ArrayList<HotWord> list, int type, String source) {
        synchronized (lock) {
            if(null != list && list.size() > 0){
                boolean isMain = (type == 9);
                String name = isMain ? "startpage_hotwords_v3" : "hotwordswall_hotwords_v2";
                PublicSettings settings = BrowserEngine.getInstance().getSettings();
                // The source is recorded before the write, whatever the write's outcome.
                settings.setHotWordSource(type, source);
                File tempFile = BrowserFileHelper.getDataSubFile("tempHost");
                File realFile = BrowserFileHelper.getDataSubFile(name);
                DataOutputStream out = null;
                try {
                    if (!tempFile.exists()) {
                        tempFile.createNewFile();
                    }
                    out = new DataOutputStream(FileUtils.openOutputStream(tempFile));
                    out.writeInt(list.size());
                    for (HotWord hotWord : list) {
                        // Null text or url is written as an empty string, since writeUTF throws on
                        // null.
                        out.writeUTF(hotWord.text == null ? "" : hotWord.text);
                        out.writeUTF(hotWord.url == null ? "" : hotWord.url);
                        out.writeInt(hotWord.type);
                        out.writeInt(hotWord.rank);
                    }
                    // The older main caches are deleted on the first main save; the setting keeps
                    // this from repeating.
                    if(isMain && !settings.isOldHotWordCacheCleared()){
                        File oldfile = BrowserFileHelper.getDataSubFile("startpage_hotwords");
                        if(null != oldfile && oldfile.exists()){
                            oldfile.delete();
                        }
                        File tmpfile = BrowserFileHelper.getDataSubFile("startpage_hotwords_v2");
                        if(null != tmpfile && tmpfile.exists()){
                            tmpfile.delete();
                        }
                        settings.setOldHotWordCacheCleared(true);
                    }
                    out.flush();
                    out.close();
                    if (realFile.exists()) {
                        realFile.delete();
                    }
                    tempFile.renameTo(realFile);      
                } catch (Exception e) {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e1) {
                        }
                    }
                }
            }
         }
      }
	
    /**
     * 通知热词列表的更新结果.
     */
    public void notifyListeners(boolean success) {
        // Reached on the main thread through handler; size is read on each pass, so a listener
        // added during the loop is called too.
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                if (success) {
                    listeners.get(i).onHotWordsUpdated();
                } else {
                    listeners.get(i).onHotWordsFailed();
                }
            }
        }
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
    public ArrayList<HotWordListener> getListeners() {
        return listeners;
    }
    
    /**
     * The result comes back through onWUPTaskSuccess or onWUPTaskFail. With no WUP manager nothing
     * is sent and no listener is told.
     */
    public void sendRequest(int type) {
        WupRequestManager wupRequestManager = BrowserEngine.getInstance().getWupContext();
        if (wupRequestManager != null) {
            WUPRequest wuprequest = wupRequestManager.buildHotWordListRequest(type);
            wuprequest.setRequestCallBack(this);
            WupSender.send(wuprequest);
        }
    }

    public void notifyFailure() {
        // Also drops a pending success message, so the failure is the last outcome delivered.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

	/**
	 * Does nothing before the first successful response, since only onHotwordResponse sets
	 * dataLoaded.
	 */
	public void refreshIfDue() {
		// 数据加载过之后, 才进行后续处理.
		if (dataLoaded) {
		    // 计算距离下次刷新的时间(秒)
	        long schedule = Math.max((intervalSec * 1000 - Math.abs(System.currentTimeMillis() - lastUpdateTime)) / 1000, 0);
			// Seconds left = max((intervalSec*1000 - |now - lastUpdateTime|)/1000, 0). With 21600
			// s and a last update 7 hours ago, 21,600,000 - 25,200,000 is negative, so 0 and a
			// refresh now. An update 5 hours ago leaves 3600, and nothing is scheduled.
			if (schedule == 0) {
				// 如果超出刷新时间, 立即进行刷新.
				scheduleRefresh(this.refreshType, (int) schedule);
			}
		}
	}

    public void cancelRefresh() {
        RoutineDaemon2 rd = RoutineDaemon2.getInstance();
        if (rd != null) {
            // pendingRefresh stays set, and the next scheduleLoad removes it again before posting.
            rd.removeTask(pendingRefresh);
        }
    }    

    public String getSource() {
        return source;
    }
    
    @Override
    public void onWUPTaskFail(WUPRequestBase request){
       notifyFailure();
    }
    
    @Override
    public void onWUPTaskSuccess(WUPRequestBase request,WUPResponseBase response){
        if (null != response) {
            onHotwordResponse(request, response);
        } else {
            notifyFailure();
        }
    }
    
    @Override
    public void shutdown(){
       // Saves only the main list, on a new thread, and shutdown returns without waiting.
       // saveToDisk iterates mainList under lock, the same lock that guards its replacements.
       new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the source stored by the last main save.
                saveToDisk(mainList, 9, BrowserEngine.getInstance().getSettings().getHotWordSource(9));
            }
       }).start();
    }
}
