/*
 * Buffers usage statistics in memory and sends them through BeaconManager.reportUserAction: action
 * names and counts, event counts, app info entries, content page views, app-use lists and file
 * records, each kind under its own lock. Each add method other than addLoginRecord, when it stores
 * something, bumps the shared pendingCount, and past 5000 posts doFlush to RoutineDaemon2 through
 * flushAsync. doFlush runs the per-kind flushes in a fixed order and stops at the first failure.
 * Each flush drops only what was reported, so unsent data waits for the next attempt. Login
 * records are tried as soon as they are added.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.STCommonAppInfo;
import MTT.UserBehaviorPV;

import android.text.TextUtils;

import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.beacon.BeaconManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatManager2 implements ShutdownHandler {

	public static StatManager2 instance = null;
	private static final Object instanceLock = new byte[0];
	/**
	 * Reset to zero by doFlush; the post-increment test means the 5001st add since the last reset
	 * is the first to post a flush, and each add after it posts another until doFlush runs.
	 */
	private int pendingCount = 0;
	
	private HashMap<String, Integer> actionCounts = null;
	private ArrayList<String> actionNames = null;
	private Object actionLock = new byte[0];
	
    private HashMap<String, Integer> eventCounts = null;
    private Object eventLock = new byte[0];
    
    /**
     * Null until the first addAppInfo call; the flush treats null as empty.
     */
    private ArrayList<STCommonAppInfo> appInfos = null;
    private Object appInfoLock = new byte[0];
   
    /**
     * Keyed by the page-view fields joined with "_", so page views with equal fields share one
     * entry.
     */
    private HashMap<String, CommContentPV> contentPvs = null;
    private Object contentPvLock = new byte[0];
    
    private ArrayList<HashMap<String, String>> loginRecords = null;
    private Object loginLock = new byte[0];
    
    private ArrayList<HashMap<String, String>> useAppRecords = null;
    private Object useAppLock = new byte[0];
        
    private ArrayList<HashMap<String, String>> fileRecords = null;
    private Object fileLock = new byte[0];
    
    /**
     * Becomes true once flushCommonParams succeeds inside doFlush; after that doFlush no longer
     * sends those parameters.
     */
    private boolean initialized = false;
    
    /**
     * Only the action, event and content maps are made here; the other collections are created by
     * their add methods.
     */
    private StatManager2() {
    	synchronized(actionLock) {
    		this.actionCounts = new HashMap<String, Integer>();
    		this.actionNames = new ArrayList<String>();
    	}
    	synchronized(eventLock) {
    		this.eventCounts = new HashMap<String, Integer>();
    	}
    	synchronized(contentPvLock) {
    		this.contentPvs = new HashMap<String, CommContentPV>();
    	}
    	BrowserEngine.getInstance().getSettings().initUserCount();
    }
    
    public static StatManager2 getInstance() {
    	synchronized(instanceLock) {
    		if(instance == null) {
    			instance = new StatManager2();
    		}
    		return instance;
    	}
    }
    
    /**
     * Sends action names first, then counts, each as a DEBUG_ACTION report; a failure leaves that
     * part queued and returns false, though names already sent stay cleared even if the counts
     * then fail.
     */
    private boolean flushActions() {
    	synchronized(actionLock) {
    		if(actionNames != null && actionNames.size() > 0) {
    			long index = 0;
    			HashMap<String, String> names = new HashMap<String, String> ();
    			for(String name : actionNames) {
    				// The key index counts only non-empty names, so keys stay contiguous: names
    				// "a", "", "b" become BEACON_DKEY_0=a and BEACON_DKEY_1=b.
    				if(!TextUtils.isEmpty(name)) {
    					names.put("BEACON_DKEY_" + index, name);
    					index ++;
    				}
    			}
    			if(!BeaconManager.getInstance().reportUserAction("DEBUG_ACTION", names)) {
    				return false;
    			}
    			actionNames.clear();
    		}
    	
	        if(actionCounts == null || actionCounts.size() == 0) {
	        	return true;
	        }
	        HashMap<String, String> parameter = new HashMap<String, String>();
	        for(Map.Entry<String, Integer> entry : actionCounts.entrySet()) {
	        	parameter.put(entry.getKey(), entry.getValue().toString());
	        }
	    	
	        if(true == BeaconManager.getInstance().reportUserAction("DEBUG_ACTION", parameter)) {
	        	actionCounts.clear();
	        	return true;
	        }
    		return false;
    	}
    }
    
    /**
     * Walks the list from its last entry down, appending "appId,value,value;" per entry, and sends
     * the text as a MTT_STAT_PROTOCOL report once it reaches 512 characters or the walk reaches
     * index 0.
     */
    private boolean flushAppInfos() {
    	synchronized(appInfoLock) {
	    	if(appInfos != null && appInfos.size() > 0) {
	    		int start = appInfos.size()-1;
	    		StringBuilder builder = null;
	    		int index = appInfos.size() - 1;
				for(; index >= 0; index --) {
					if(builder == null) {
						builder = new StringBuilder();
					}
					STCommonAppInfo app = appInfos.get(index);
					if(app == null || app.values.size() == 0) {
						// Null or empty entries are skipped, but at index 0 the walk still falls
						// through to send text already built; skipped entries inside a sent range
						// are removed with it.
						if(index > 0 || builder.length() == 0) {
							continue;
						}
					} else {
						builder.append(app.appId);
						for(int k = 0; k < app.values.size(); k ++) {
							builder.append(",").append(app.values.get(k));
						}
						builder.append(";");
					}
					if(builder.length() >= 512 || index == 0) {
						HashMap<String, String> parameter = new HashMap<String, String>();
						parameter.put("protocal", builder.toString());
						if(BeaconManager.getInstance().reportUserAction("MTT_STAT_PROTOCOL", parameter)) {
							// Removes indices start down to index, the entries just covered;
							// removing from the top leaves the lower indices still to be read
							// unchanged. Example: three short entries go out in one report at
							// index 0, then indices 2, 1 and 0 are removed.
							for(int k = start; k >= index; k --) {
								appInfos.remove(k);
							}
						} else {
							// Chunks sent earlier in this call are already removed; the rest stay
							// for the next flush.
							return false;
						}
						builder = null;
						start = index-1;
					}
				}
	    	}
	    	
	    	return true;
    	}
    }
    
    /**
     * Packs event counts as "name,count;" text into MTT_STAT_PROTOCOL reports and removes only the
     * events whose report went through.
     */
    private boolean flushEventCounts() {
    	
        synchronized(eventLock) {
			if(eventCounts == null || eventCounts.size() == 0) {
				return true;
			}
	    	
			int count = 0;
			ArrayList<String> reportedList = new ArrayList<String>();
			ArrayList<HashMap<String, Integer>> pairs = new ArrayList<HashMap<String, Integer>>();
			StringBuilder builder = new StringBuilder();
			HashMap<String, Integer> reportedEvents = new HashMap<String, Integer>();
			for(Map.Entry<String, Integer> entry : eventCounts.entrySet()) {
				count ++;
				builder.append(entry.getKey()).append(",");
				builder.append(entry.getValue().toString()).append(";");
				reportedEvents.put(entry.getKey(), entry.getValue());
				// A chunk closes once its text reaches 512 characters or the last entry is added,
				// so it can run past 512 by one entry; pairs holds each chunk's events at the same
				// index as its text.
				if(builder.length() >= 512 || count == eventCounts.size()) {
					reportedList.add(builder.toString());
					builder.delete(0, builder.length());
					pairs.add(reportedEvents);
					reportedEvents = new HashMap<String, Integer>();
				}
			}
			int size = reportedList.size();
			int j = 0;
			for(j = 0; j < size; j ++) {
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("protocal", reportedList.get(j));
				if(true != BeaconManager.getInstance().reportUserAction("MTT_STAT_PROTOCOL", parameter)) {
					break;
				}
			}
			
			if(j == size) {
				eventCounts.clear();
				return true;
			} else {
				// drop only the chunks that were reported before the failure
				for(int k = 0; k < j; k ++) {
					HashMap<String, Integer> pair = pairs.get(k);
					for(Map.Entry<String, Integer> entry : pair.entrySet()) {
						eventCounts.remove(entry.getKey());
					}
				}
				return false;
			}
        }
    }    
	    
    /**
     * Sends the map from StatMapBuilder.collectStats in the same chunked form as event counts;
     * nothing is kept here, so the result only tells the caller whether every chunk was sent.
     */
    private boolean flushCommonParams() {
    	HashMap<String, String> params = StatMapBuilder.collectStats();
    	if(params == null || params.size() == 0) {
    		return true;
    	}
    	int count = 0;
		ArrayList<String> reportedList = new ArrayList<String>();
		ArrayList<HashMap<String, String>> pairs = new ArrayList<HashMap<String, String>>();
		StringBuilder builder = new StringBuilder();
		HashMap<String, String> reportedParams = new HashMap<String, String>();
		for(Map.Entry<String, String> entry : params.entrySet()) {
			count ++;
			builder.append(entry.getKey()).append(",");
			builder.append(entry.getValue().toString()).append(";");
			reportedParams.put(entry.getKey(), entry.getValue());
			if(builder.length() >= 512 || count == params.size()) {
				reportedList.add(builder.toString());
				builder.delete(0, builder.length());
				pairs.add(reportedParams);
				reportedParams.clear();
			}
		}
		int size = reportedList.size();
		int j = 0;
		for(j = 0; j < size; j ++) {
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("protocal", reportedList.get(j));
			if(true != BeaconManager.getInstance().reportUserAction("MTT_STAT_PROTOCOL", parameter)) {
				break;
			}
		}
		
		return (j == size);
    }
    
    /**
     * Reports each stored page view on its own, from the end of a copied list, and stops at the
     * first failure; the map is then rebuilt from the page views not yet sent.
     */
    private boolean flushContentPvs() {
    	
    	synchronized(contentPvLock) {
	    	if(contentPvs == null || contentPvs.size() == 0) {
	    		return true;
	    	}
	    	
	    	ArrayList<CommContentPV> values = new ArrayList<CommContentPV>(contentPvs.values());
	    	if(values == null || values.size() == 0) {
	    		contentPvs.clear();
	    		return true;
	    	}
	    	
	    	for(int i = values.size()-1; i >= 0; i --) {
	    		CommContentPV pv = values.get(i);
	    		if(pv == null) 
	    			continue;
	    		
	    		if(true == BeaconManager.getInstance().reportUserAction("MTT_STAT_NATIVE_CONTENT", pv.toMap()))
	    		{
	    			String key = "" + pv.contentType + "_" + pv.contentId + "_" + pv.sourceId + "_" + pv.channelId + "_" + pv.position + "_" + pv.pageId + "_" + pv.extra;
	    			values.remove(i);
	    		} else {
	    			break;
	    		}
	    	}
	    	
	    	contentPvs.clear();
	    	if(values.size() == 0) return true;
	
	    	// keep what could not be reported for the next flush
	    	for(int i = 0; i < values.size(); i ++) {
	    		CommContentPV pv = values.get(i);
	    		if(pv == null) continue;
	    		// Built as in addContentPv, so later page views with the same fields merge into
	    		// the restored entries.
	    		String key = "" + pv.contentType + "_" + pv.contentId + "_" + pv.sourceId + "_" + pv.channelId + "_" + pv.position + "_" + pv.pageId + "_" + pv.extra;
	    		contentPvs.put(key, pv);
	    	}
	    	return false;
    	}
    }    
 
    /**
     * Sends each queued app-use map as a MTT_STAT_APP_USE report, newest first, removing it on
     * success and dropping null entries; the first failure returns false with the unsent maps
     * still queued.
     */
    private boolean flushUseApps() {
    	synchronized(useAppLock) {
	        if (useAppRecords != null && useAppRecords.size() > 0) {
	        	for(int i = useAppRecords.size()-1; i >= 0; i --) {
	        		HashMap<String, String> map = useAppRecords.get(i);
	        		if(map != null) {
	        			for(Map.Entry<String, String> entry : map.entrySet()) {
	        			}
	        			if(true== BeaconManager.getInstance().reportUserAction("MTT_STAT_APP_USE", map)) {
	        				useAppRecords.remove(i);
	        			} else {
	        				return false;
	        			}
	        		} else {
	        			useAppRecords.remove(i);
	        		}
	        	}
	        	if(useAppRecords.size() == 0) {
	        		return true;
	        	} else {
	        		return false;
	        	}
	        }
	        return true;
    	}
    }
    
    /**
     * Same procedure as flushUseApps, reporting file records as MTT_STAT_FILE.
     */
    private boolean flushFileRecords() {
    	synchronized(fileLock) {
	        if (fileRecords != null && fileRecords.size() > 0) {
	        	for(int i = fileRecords.size() - 1; i >= 0; i --) {
	        		HashMap<String, String> map = fileRecords.get(i);
	        		if(map != null) {
	        			for(Map.Entry<String, String> entry : map.entrySet()) {
	        			}
	        			if(true== BeaconManager.getInstance().reportUserAction("MTT_STAT_FILE", map)) {
	        				fileRecords.remove(i);
	        			} else {
	        				return false;
	        			}
	        		} else {
	        			fileRecords.remove(i);
	        		}
	        	}
	        	if(fileRecords.size() == 0) {
	        		return true;
	        	} else {
	        		return false;
	        	}
	        }
	        return true;
    	}
    }

    /**
     * A page view whose fields match a stored one only adds its pvCount to the stored object:
     * counts 1 and 3 for the same fields leave one entry with 4, and the second object is not
     * kept.
     */
    public void addContentPv(CommContentPV pv) {
    	
    	if(pv == null) return;
    	String key = "" + pv.contentType + "_" + pv.contentId + "_" + pv.sourceId + "_" + pv.channelId + "_" + pv.position + "_" + pv.pageId + "_" + pv.extra;
    	synchronized(contentPvLock) {
    		CommContentPV oldPv = contentPvs.get(key);
    		if(oldPv == null) {
    			contentPvs.put(key, pv);
    		} else {
    			oldPv.pvCount += pv.pvCount;
    		}
    	}
    	if(pendingCount ++ >= 5000) {
    		flushAsync();
    	}
    }
 
    public void addAppInfo(STCommonAppInfo info) {
    	synchronized(appInfoLock) {
	    	if(appInfos == null) {
	    		appInfos = new ArrayList<STCommonAppInfo>();
	    	}
	    	
	    	// A null info creates the list but is neither stored nor counted toward pendingCount.
	    	if(info == null) return;
	    	
	    	appInfos.add(info);
    	}
    	if(pendingCount ++ >= 5000) {
    		flushAsync();
    	}
    }
    
    /**
     * pv must not be null. A new name stores pv.count; an existing one gets the sum when add is
     * true and is replaced otherwise: stored 3 with pv.count 2 gives 5 or 2.
     */
    public void addActionCount(UserBehaviorPV pv, boolean add) {
    	synchronized(actionLock) {
	    	if(actionCounts == null) {
	    		actionCounts = new HashMap<String, Integer>();
	    	}
	    	Integer count = actionCounts.get(pv.content);
	    	if(count == null) {
	    		actionCounts.put(pv.content, pv.count);
	    	} else {
	    		if(add) {
	    			count += pv.count;
	    		} else {
	    			count = pv.count;
	    		}
	    		actionCounts.put(pv.content, count);
	    	}
    	}
    	if(pendingCount ++ >= 5000) {
    		flushAsync();
    	}
    }
    
    public void addFileRecord(CommStatData data) {
    	if(data == null) return;
    	synchronized(fileLock) {
	    	if(fileRecords == null) {
	    		fileRecords = new ArrayList<HashMap<String, String>>();
	    	}
	    	HashMap<String, String> map = data.toMap();
	    	// An empty map from toMap is not queued and not counted.
	    	if(map.size() <= 0) return;
	    	fileRecords.add(map);
    	}
    	if(pendingCount ++ >= 5000) {
    		flushAsync();
    	}
    }
    
    /**
     * The name is queued as given; null or empty names are skipped only when flushActions builds
     * its report.
     */
    public void addAction(String name) {
    	synchronized(actionLock) {
		    	if(actionNames == null) {
		    		actionNames = new ArrayList<String>();
		    	}
		    	actionNames.add(name);
    	}
    	if(pendingCount ++ >= 5000) {
    		flushAsync();
    	}
    }

    /**
     * Rejects an empty loginTime or a negative type or duration, then queues the record and at
     * once tries every queued login record, newest first; the first failure leaves the rest for
     * the next call. These records are not counted toward pendingCount, and doFlush does not send
     * them.
     */
    public void addLoginRecord(String loginTime, int loginType, long loginUserTime, String partnerId, int loginPos) {
        if (!TextUtils.isEmpty(loginTime) && loginType >= 0 && loginUserTime >= 0) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("loginTime", loginTime);
            map.put("loginType", Integer.toString(loginType));
            // The duration is sent in whole seconds: 65432 becomes "65".
            map.put("useTime", Long.toString(loginUserTime/1000));
            map.put("userCount", Long.toString(BrowserEngine.getInstance().getSettings().getUserCount()));
            if(!TextUtils.isEmpty(partnerId)) {
            	map.put("partnerID", partnerId);
                map.put("partnerPos", Integer.toString(loginPos));
            }
            
            synchronized(loginLock) {
		            if (loginRecords == null) {
		                loginRecords = new ArrayList<HashMap<String, String>>();
		            }
		            loginRecords.add(map);
		            for(int i = loginRecords.size() - 1; i >= 0; i --) {
		            	HashMap<String, String> logMap = loginRecords.get(i);
		            	if(logMap == null) {
		            		loginRecords.remove(i);
		            	} else {
		            		if(true== BeaconManager.getInstance().reportUserAction("MTT_STAT_LOGIN_TIME", logMap, true)) {
		            			loginRecords.remove(i);
		            		} else {
		            			return;
		            		}
		            	}
		        	}
            }
        }
    }
    
    /**
     * Replaces any queued app-use records with the given names joined by ";"; a record closes once
     * its text exceeds 512 characters, and whatever remains forms one last record.
     */
    public void addUseApps(ArrayList<String> appName)
    {
    	if(appName == null || appName.size() <= 0) return;
    	
    	synchronized(useAppLock) {
			    	if(useAppRecords == null) {
			    		useAppRecords = new ArrayList<HashMap<String, String>>();
			    	}
			    	useAppRecords.clear();
			    	Iterator<String> i = appName.iterator();
			    	String useApp = "";
			    	while(i.hasNext()) {
			    		String app = i.next();
			    		useApp += app;
			    		useApp += ";";
			    		if(useApp.length() > 512) {
			    			HashMap<String, String> acMap = new HashMap<String, String>();
			    			acMap.put("useApp", useApp);
			    			useAppRecords.add(acMap);
			    			useApp = "";
			    		}
			    	}
			    	if(!TextUtils.isEmpty(useApp)) {
			    		HashMap<String, String> acMap = new HashMap<String, String>();
				    	acMap.put("useApp", useApp);
				    	useAppRecords.add(acMap);
			    	}
    	}
    	
    	if(pendingCount ++ >= 5000) {
    		flushAsync();
    	}
    }
    	
    /**
     * Runs doFlush on the RoutineDaemon2 thread; its result is not used, and unsent data stays
     * buffered.
     */
    public void flushAsync() {
    	RoutineDaemon2.getInstance().post(new Runnable() {
			@Override
			public void run() {
				doFlush();
			}
		});
    }
    
	public void addEventCount(UserBehaviorPV pv, boolean add) {
		synchronized(eventLock) {
	    	if(eventCounts == null) {
	    		eventCounts = new HashMap<String, Integer>();
	    	}
	    	Integer count = eventCounts.get(pv.content);
	    	if(count == null) {
	    		eventCounts.put(pv.content, pv.count);
	    	} else {
	    		if(add) {
	    			count += pv.count;
	    		} else {
	    			count = pv.count;
	    		}
	    		eventCounts.put(pv.content, count);
	    	}
		}
    	if(pendingCount ++ >= 5000) {
    		flushAsync();
    	}
    }

	/**
	 * Resetting pendingCount first lets adds made during the flush count toward the next one. The
	 * && chain runs the flushes in this order and skips all later ones once one returns false, so
	 * a failing event report holds back every other kind.
	 */
	public boolean doFlush() {
    	
    	pendingCount = 0;
    	boolean ok = (true
    			&& flushEventCounts() 
    			&& flushAppInfos() 
    			&& flushContentPvs() 
    			&& flushUseApps()
    			&& flushFileRecords()
	    	    && flushActions()
    			);
    	
    	if(ok) {
    		// Until the common parameters succeed, each fully successful doFlush retries them and
    		// returns their result.
    		if(!initialized) {
    			initialized = flushCommonParams(); 
    			return initialized;
    		}
    		return true;
    	}
    	
    	return false;
    }
    
	/**
	 * Posts the buffered flush and sends the common parameters right away on the calling thread,
	 * whatever initialized holds and without changing it.
	 */
	public void flushAll() {
		flushAsync();
		flushCommonParams();
	}

	@Override
	public void shutdown() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BeaconManager.getInstance().shutdown();				
			}
		}).start();
	}
}
