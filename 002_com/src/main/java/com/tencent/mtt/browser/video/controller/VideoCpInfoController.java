/*
 * Turns a video's provider info string into a launch URI for an external video app and decides how
 * to open it. can and getClarity decide whether a provider action is offered, using a one-entry
 * cache of parsed CpInfo objects keyed by the raw string. reqCpAction first checks that the
 * provider app is installed and new enough, and shows a download or upgrade dialog if it is not.
 * Otherwise it builds the action URI and either opens it or asks for confirmation, based on a
 * timestamp stored in shared preferences for each provider and action. Confirmations report stat
 * tags chosen by provider type, action type and the playerType given to the constructor.
 */
package com.tencent.mtt.browser.video.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.video.browser.export.player.ui.IVideoCpInfoController;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class VideoCpInfoController implements IVideoCpInfoController
{
	/**
	 * Parsed fields of one provider info string. Subclasses fill vid, cid and definitionText in
	 * their constructors and turn them into a launch URI for action type 1 or 2.
	 */
	public abstract static class CpInfo
	{
		public String vid=null;
		public String cid=null;
		protected String cpInfoUrl=null;			
		protected String[] definitionArray=null;
		protected String definitionText=null;
		
		/**
		 * Splits definitionText on both '|' and '&' by first turning each '|' into '&'. For
		 * example, "mp4|hd&shd" gives [mp4, hd, shd]. The result is also kept in definitionArray,
		 * and empty or null text gives null.
		 */
		public String[] getDefinitions()
		{
			if(!TextUtils.isEmpty(definitionText))
			{
						char oldChar = '|';
			            char newChar = '&';
			            String url = definitionText.replace(oldChar, newChar);
			            
			            if(url != null){
			                definitionArray = url.split("&");
			                return definitionArray;
			            }
			}
			return null;
		}
		
		/**
		 * The count is capped at 4: five entries such as mp4|hd|shd|fhd|x report 4, and no
		 * definitions report 0. getClarity returns this value, and can() treats 2 or more as high
		 * clarity.
		 */
		public int getDefinitionCount()
		{
			 String[] definitions = getDefinitions();
			 int count = definitions != null ? definitions.length : 0;
			 return count > 4 ? 4 : count;
		}
		
		/**
		 * Finds the first place in url where paramName is followed by '=' and returns the text up
		 * to the next '&', or to the end if no '&' follows. For "x?vid=abc&cid=7", "vid" gives
		 * "abc" and "cid" gives "7". A missing key or an empty url gives null.
		 */
		public String getQueryParam(String url, String paramName)
		{
			String result = null;
			if(!TextUtils.isEmpty(url))
			{
				int keyEnd=-1;
				int valueEnd=-1;
				String targetKey = paramName+"=";
				int paramStart=url.indexOf(targetKey);
				if(paramStart>=0)
				{
				   keyEnd=paramStart+targetKey.length();
			       valueEnd=url.indexOf("&",keyEnd);
			       int imax=url.length();
			       boolean found=(keyEnd>=0 && valueEnd<=imax && keyEnd<=imax);
			       if(found && valueEnd>=0)
			      {
					result=url.substring(keyEnd, valueEnd);
				  }
				  else if(found)
			     {
					result=url.substring(keyEnd);
				}
			 }
			}
			return result;
		  }	
			
		/**
		 * Stores the current time under sharedKEY for isStatExpired to compare against. Nothing is
		 * saved when the preferences are unavailable.
		 */
		public static void saveStatTime(String sharedKEY)
		{
            SharedPreferences preferences = PublicSettings.getInstance(BrowserEngine.getInstance().getContext()).getPrefs();
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(sharedKEY, System.currentTimeMillis());
                editor.commit();
            }
		}
		
		public static boolean isStatExpired(String sharedKEY)
		{
            SharedPreferences preferences = PublicSettings.getInstance(BrowserEngine.getInstance().getContext()).getPrefs();
            if (preferences == null)
                return true;

			// The result is true when more than one day (86,400,000 ms) has passed since
			// saveStatTime ran for this key. It is also true when the key was never saved, because
			// the default 0 counts as long ago.
			long lastTime = preferences.getLong(sharedKEY, 0);
			long now  = System.currentTimeMillis();

 			long oneday=24 * 60 * 60 *1000;
 			if((now-lastTime)>oneday)
				return true;
			
			return false;
		}				
		
		/**
		 * reqCpAction opens the returned URI, and a null or empty result makes it do nothing.
		 */
		public abstract String buildActionUrl(byte actionType, int videoLevel, int standardId);
		
		/**
		 * reqCpAction shows the confirmation dialog when this returns true and opens the URI
		 * directly when it returns false. The subclasses return isStatExpired for the key of that
		 * action.
		 */
		public abstract boolean hasReported(byte actionType);
		
		abstract String getJumpHint(byte actionType);
		
		/**
		 * Action type 1 gets one button label and every other type gets the second.
		 */
		public String getButtonText(byte actionType)
		{
			 return actionType == 1 ? ResourceHelper.getStringById(R.string.video_cp_cache_ok_bnt) : ResourceHelper.getStringById(R.string.video_cp_switch_clarity_ok_bnt);	
		}
		
		public abstract void markReported(byte actionType);
	}
	
	public static class TencentCpInfo extends CpInfo
	{
		public TencentCpInfo(String cpInfoUrl)
		{
			this.cpInfoUrl=cpInfoUrl;
			parseCpInfo(cpInfoUrl);
		}
		
		/**
		 * Maps a clarity level to a definition name. With more than four definitions it searches
		 * by name: level 1 takes the first "mp4" or "hd", level 2 takes "shd", level 3 takes
		 * "fhd", and other levels give null. Otherwise level is used as an index, so level 1 of
		 * [sd, hd] gives "hd" and an out-of-range level gives null.
		 */
		private String getDefinitionByLevel(int level)
		{
			String[] definitions = getDefinitions();
			if(definitions != null){
                if (definitions.length > 4) {
                    for(int i=0; i < definitions.length; i++){
                        String definition = (String)definitions[i];
                        if(level == 1 && (TextUtils.equals(definition, "mp4") || TextUtils.equals(definition, "hd")))
                            return definition;
                        else if(level == 2 && TextUtils.equals(definition, "shd"))
                            return definition;
                        else if(level == 3 && TextUtils.equals(definition, "fhd"))
                            return definition;
                    }

                    return null;
                }
                
                if(level < definitions.length && level >= 0)
                    return definitions[level];
			}
			return null;
		}

		
		@Override
		public String buildActionUrl(byte actionType, int videoLevel, int standardId)
		{
			// Without a video id no URI is built, so reqCpAction opens nothing.
			if(TextUtils.isEmpty(vid))
				return null;
			StringBuilder ajectContent = new StringBuilder();
			ajectContent.append("tenvideo2://?action=7");
		    ajectContent.append("&video_id=");
		    ajectContent.append(vid);
		    if(!TextUtils.isEmpty(cid))
		    {
		        ajectContent.append("&cover_id=");
		        ajectContent.append(cid);
		    }
		    // The definition parameter is left out when the level maps to no definition.
		    String definition = getDefinitionByLevel(videoLevel);
		    if(!TextUtils.isEmpty(definition))
		    {
		       ajectContent.append("&definition=");
		       ajectContent.append(definition);		    	
		    }
		    ajectContent.append("&source=");
		    ajectContent.append(752);
		    ajectContent.append("&jumpaction=");
		    ajectContent.append(1000);	    
		    return ajectContent.toString();
		}

		/**
		 * Only action 2 has a stored timestamp here, so other actions never get the confirmation
		 * dialog.
		 */
		@Override
		public boolean hasReported(byte actionType)
		{
			if(actionType == 2)
			{
				 return isStatExpired("key_video_cp_tx_play_ok");
			}
			return false;
		}
		
		@Override
		String getJumpHint(byte actionType)
		{
		    if(actionType == 2)
		    {
             return ResourceHelper.getStringById(R.string.video_cp_switch_clarity_tx_jump_hint);
		    }
		    return null;
		}				
		
		/**
		 * Called from the constructor. Each field is null when its parameter is absent from the
		 * URL.
		 */
		public void parseCpInfo(String cpInfoUrl)
		{
			this.cpInfoUrl = cpInfoUrl;
			vid = getQueryParam(cpInfoUrl, "vid");
			cid = getQueryParam(cpInfoUrl, "cid");
			definitionText = getQueryParam(cpInfoUrl,"definition");	
		}

		@Override
		public void markReported(byte actionType)
		{
			// The action type is ignored, and every action records under the play key.
			saveStatTime("key_video_cp_tx_play_ok");
		}
		
	}
	
	public static class SohuCpInfo extends CpInfo
	{
		/**
		 * These are filled from the matching query parameters. buildActionUrl uses fixed defaults
		 * when channelId or enterId is empty.
		 */
		public String channelId=null;
		public String enterId=null;
		public String appName=null;
		public String sid=null;
		
		public SohuCpInfo(String cpInfoUrl)
		{
			parseCpInfo(cpInfoUrl);
		}
		
		/**
		 * Reads the definition at index videoLevel as a number and maps 1 to 3 and 2 to 4. Any
		 * other value gives 3, including a non-number (parsed as 0) or an out-of-range index.
		 */
		private int getLevel(int videoLevel)
		{
			String[] definitions = getDefinitions();
			int definitionStr=0;
			if(definitions != null && videoLevel<definitions.length && videoLevel>=0)
				definitionStr=StringUtils.parseInt(definitions[videoLevel],0);
			if(definitionStr == 1)
				return 3;
			else if(definitionStr == 2)
				return 4;
			else 
			    return 3;
		}
		
		@Override
		public String buildActionUrl(byte actionType, int videoLevel, int standardId)
		{
			StringBuilder ajectContent = new StringBuilder();
        	// Only action types 2 and 1 get a scheme prefix; the parameters below are appended in
        	// every case.
        	if(actionType == 2)
        	{
        		ajectContent.append("sohuvideo://action.cmd?action=1.17");
        	}
        	else if(actionType == 1)
        	{
        		ajectContent.append("sohuvideo://action.cmd?action=1.22");	        		
        	}
            
        	if(!TextUtils.isEmpty(sid))
        	{
        	    ajectContent.append("&sid=");
        	    ajectContent.append(sid);
        	}
        	
        	if(!TextUtils.isEmpty(vid))
        	{
        	    ajectContent.append("&vid=");
        	    ajectContent.append(vid);
        	}
        	
        	if(!TextUtils.isEmpty(cid))
        	{
        	    ajectContent.append("&cid=");
        	    ajectContent.append(cid);
        	}
        	
        	ajectContent.append("&ex1=");
        	ajectContent.append(1);
        	
        	if(!TextUtils.isEmpty(channelId))
        	{
        		ajectContent.append("&channelid=");
        		ajectContent.append(channelId);
        	}
        	else
        	{
        		ajectContent.append("&channelid=");
        		ajectContent.append("1000120031");
        	}
        	
        	if(!TextUtils.isEmpty(enterId))
        	{
        		ajectContent.append("&enterid=");
        		ajectContent.append(enterId);
        	}
        	else
        	{
        		ajectContent.append("&enterid=");
        		ajectContent.append("7_1000120030");
        	}			        		
        	if(!TextUtils.isEmpty(appName))
        	{
        		ajectContent.append("&appname=");
        		ajectContent.append(appName);
        	}
        	
        	// The more parameter carries URL-encoded JSON of the form
        	// {"sourcedata":{"position":standardId,"level":L}}. For example, if clarity index 1
        	// holds "2", then L is 4.
        	String level = null;
        	JSONObject jpayParam = new JSONObject();
        	JSONObject jsourceData = new JSONObject();
			try
			{
				 jsourceData.put("position", standardId);
				 jsourceData.put("level", getLevel(videoLevel));
				 jpayParam.put("sourcedata", jsourceData);
				 level = jpayParam.toString();
				 level = URLEncoder.encode(level,"UTF-8");
			} catch (Exception e)
			{
			}
    	
        	if(!TextUtils.isEmpty(level))
        	{
        		ajectContent.append("&more=");
        		ajectContent.append(level);
        	}
			return ajectContent.toString();
			
		}
		
		@Override
		public boolean hasReported(byte actionType)
		{
			// Actions 1 and 2 use separate keys, so confirming one does not suppress the dialog
			// for the other.
			if(actionType == 1)
			{
			    return isStatExpired("key_video_cp_sohu_cache_ok");
			}
			
			if(actionType == 2)
			{
			    return isStatExpired("key_video_cp_sohu_play_ok");
			}
			return false;
		}
		
		@Override
		 String getJumpHint(byte actionType)
		{
		    if(actionType == 1)
		    {
		        return ResourceHelper.getStringById(R.string.video_cp_cache_sohu_jump_hint);
		    }
		    else if(actionType == 2)
		    {
	             return ResourceHelper.getStringById(R.string.video_cp_switch_clarity_sohu_jump_hint);
		    }
 			return null;		
	 }
		
		public void parseCpInfo(String cpInfoUrl)
		{
			this.cpInfoUrl = cpInfoUrl;
			vid = getQueryParam(cpInfoUrl, "vid");
			cid = getQueryParam(cpInfoUrl, "cid");
			sid = getQueryParam(cpInfoUrl, "sid");
			channelId = getQueryParam(cpInfoUrl, "channelid");
			enterId = getQueryParam(cpInfoUrl, "enterid");
			definitionText = getQueryParam(cpInfoUrl,"definition");				
			// appName comes from a string resource, not from the URL.
			appName=ResourceHelper.getStringById(R.string.j);
		}

		@Override
		public void markReported(byte actionType) 
		{
			 if(actionType == 1)
			    {
					 saveStatTime("key_video_cp_sohu_cache_ok");
			    }
			    else if(actionType == 2)
			    {
					 saveStatTime("key_video_cp_sohu_play_ok");
		    }			
		}
		
	}

	public CpInfo getCpInfo(String cpInfoUrl) {
 		// On a miss the whole cache is cleared before the new entry is added, so it holds at most
 		// one parsed string. Unknown provider types return null and are not cached.
 		CpInfo cpInfo=cpInfoCache.get(cpInfoUrl);
		if(cpInfo==null)
		{
			cpInfoCache.clear();
			int cpType = getCpType(cpInfoUrl);
			if(cpType==1)
				cpInfo=new SohuCpInfo(cpInfoUrl);
			else if(cpType==3)
			    cpInfo=new TencentCpInfo(cpInfoUrl);
			if(cpInfo!=null)
				cpInfoCache.put(cpInfoUrl,cpInfo);
		}
		return cpInfo;
	}
	
	private int getCpType(String cpInfoUrl)
	{
		// Types 1 and 3 come from the scheme prefix of the string. Anything else, including null
		// or empty, gives 0, which reqCpAction treats as no provider.
		if(!TextUtils.isEmpty(cpInfoUrl))
		{
			if(cpInfoUrl.startsWith("sohuvideo"))
				return 1;
			else if(cpInfoUrl.startsWith("tenvideo"))
				return 3;
		}
		return 0;
	}
	
    /**
     * Chooses between the two sets of stat tags, 1 or 2. Any other value leaves the tag null.
     */
    private int playerType;

    public VideoCpInfoController(int playerType)
    {
        this.playerType = playerType;
    }
	
	/**
	 * These are kept so a new request can dismiss a dialog that is still showing before it builds
	 * a replacement.
	 */
	public CommonDialog playDialog;
	public CommonDialog cacheDialog;

	
	public void reportPlayStat(final CpInfo cpInfo, final byte actionType)
	{
		// The tag depends on the CpInfo subclass, the action type and playerType. Combinations not
		// handled here leave tag null, and it is still passed to StatManager3.
		String tag = null;
		if(cpInfo instanceof TencentCpInfo)
		{
             if(actionType == 2)
             {
         			if(playerType==2)
                      tag="ABNP12";
         			else if(playerType==1)
         				tag="ABNP20";
             }
		}
		else if(cpInfo instanceof SohuCpInfo)
		{
              if(actionType == 2)
              {
         			if(playerType==2)
                      tag="ABNP16";
         			else if(playerType==1)
         				tag="ABNP24";
              }
              else if(actionType == 1)
              {
         			if(playerType==2)
                      tag="ABNP17";
         			else if(playerType==1)
         				tag="ABNP25";
              }
		}	
		StatManager3.getInstance().reportBehaviorOnce(tag);
	}
	
	/**
	 * Clicking view id 100 saves the timestamp before launching. For the next day hasReported then
	 * returns false, so the same action opens directly without this dialog. View id 101 only
	 * dismisses.
	 */
	public void showCacheDialog(final CpInfo cpInfo, final byte actionType, final String actionUrl)
	{
		if(cacheDialog!=null && cacheDialog.isShowing())
		     cacheDialog.dismiss();	
		DialogBuilder builder = new DialogBuilder();
		builder.setButton1(cpInfo.getButtonText(actionType), CommonDialog.ButtonType.GREEN);
		builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
		cacheDialog = builder.build();
		cacheDialog.addCenteredText(cpInfo.getJumpHint(actionType), true);
		
		cacheDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case 100:
					cacheDialog.dismiss();	
					cpInfo.markReported(actionType);
					reportPlayStat(cpInfo, actionType);
					openUri(actionUrl);							
					break;
				case 101:
						
					cacheDialog.dismiss();						
						break;					
					default:
						break;
					}
				}
			});
			cacheDialog.show();				
	}
	String cpInfoId = null;
	/**
	 * Keyed by the raw provider string; getCpInfo keeps at most one entry.
	 */
	HashMap<String, CpInfo> cpInfoCache = new HashMap<String, CpInfo>();
	
	
    /**
     * menuUrl holds the hint text from getHintText and is shown as the dialog message. On view id
     * 100 the method reports the stat and then handles updateUrl. An existing download task for it
     * is passed to addDownloadTask again. Otherwise a stored task whose file still exists is
     * opened, and failing that a new download starts.
     */
    public void showPlayDialog(String menuUrl, final String updateUrl, final boolean hasOldApp, final int cpType, final byte actionType)
    {
    	final String alertMenuUrl = menuUrl;
		if(playDialog!=null && playDialog.isShowing())
		    playDialog.dismiss();	
		DialogBuilder builder = new DialogBuilder();
		String btn1 = hasOldApp ? ResourceHelper.getStringById(R.string.aa) : ResourceHelper.getStringById(R.string.bb);
		builder.setButton1(btn1, CommonDialog.ButtonType.GREEN);
		builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
		playDialog = builder.build();
		playDialog.addCenteredText(alertMenuUrl, true);
		playDialog.setClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		switch (v.getId()) {
			case 100:
				reportClarityStat(cpType,actionType);
				playDialog.dismiss();
				DownloadManager2 downloadMgr = BrowserEngine.getInstance().getPluginManager();
				if(downloadMgr.findTaskByUrl(updateUrl) != null) {
					addDownloadTask(updateUrl);
					break;
				}
				// Only a non-empty file path that exists on disk is opened; any other case falls
				// through to a new download.
				DownloadTask2 task = downloadMgr.loadTaskByFileName(updateUrl);
			    if(task != null) {
			        String filePath = task.getFilePath();
			        if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
			            FileOpenHelper.openFileFromPath(filePath, -1);
			            break;
					}
				}
			    addDownloadTask(updateUrl);
				break;
			case 101:	
			    playDialog.dismiss();
			    break;	
			default:
			    break;
		     }
		   }
		});
		playDialog.show();			       
	}
    
    /**
     * Like reportPlayStat but keyed on the numeric provider type. It runs when the install or
     * upgrade dialog is confirmed, and unhandled combinations pass a null tag.
     */
    public void reportClarityStat(int cpType, byte actionType)
    {
 		String tag = null;
		if(cpType==3)
		{
			if(playerType==1)
			{
		     if(actionType == 2)
		     {
		    	 tag="ABNP18";
		     }
			}
			else if(playerType==2)
			{
 			     if(actionType == 2)
			     { 
			    tag="ABNP10";
			     }
			}
		}
		else if(cpType==1)
		{
			if(playerType==1)
			{
                 if(actionType == 1)
                 {
			        tag="ABNP23";
                 }		
		         else if(actionType == 2)
			     {
                     tag="ABNP22";
			     }
				
			}
			else if(playerType==2)
			{
				if(actionType == 1)
	            {
			    tag="ABNP15";
	            }		
		        else if(actionType == 2)
			    {
                tag="ABNP14";
			    }
			}
		}	
		StatManager3.getInstance().reportBehaviorOnce(tag);
	}
    /**
     * Does nothing when there is no current activity. Launch failures, such as no installed app
     * handling the scheme, are caught and ignored.
     */
    public void openUri(String uri)
    {
        Intent intent = new Intent();
	    intent.setAction("android.intent.action.VIEW");
	    Uri url = Uri.parse(uri);
	    intent.setData(url);
	    
	    Activity acitivity = FunctionWindowManager.getInstance().getCurrentActivity();
	    if (acitivity == null)
	        return;
	    
	    try {
	        acitivity.startActivity(intent);
	    } catch (Exception e)
	    {
	        
	    }
    }
    
    /**
     * High clarity means at least two definitions, counted up to 4.
     */
    public boolean isHighClarity(Bundle params)
    {
        return getClarity(params)>=2;
    }
    
    public void addDownloadTask(String url)
    {
    	// Starts a resumable download without a confirmation prompt.
    	DownloadTask task=new DownloadTask();
    	task.needConfirm=false;
    	task.canResume=true;
        task.url=url;
        DownloadManager2 downloadMgr = BrowserEngine.getInstance().getPluginManager();
        downloadMgr.createDownloadTask(task);
    }
    
	@Override
	public boolean can(int action,Bundle params) {
		// Both actions need the provider type listed by isCpAvailable. Action 2 then needs two or
		// more definitions, and action 1 is offered only for type 1.
		if(!isCpAvailable(getCpType(getCpInfoString(params))))
				return false;
		else
		{
			if(action==2)
			{
				return isHighClarity(params);
			}
			else if(action==1)
			{
				if(getCpType(getCpInfoString(params))==1)
				   return true;
			}
		}
		return false;
	}
	
    public String getCpInfoString(Bundle params)
    {
        if (params == null)
            return null;
        return params.getString("cp_info");
    }

	@Override
	public int getClarity(Bundle params) {	
		CpInfo cpInfo=getCpInfo(getCpInfoString(params));
		return cpInfo!=null?cpInfo.getDefinitionCount():0;
	}
	
	
	/**
	 * Checks the app list for the scheme name that matches the provider type. A null list or any
	 * other type gives false.
	 */
	public static boolean isCpAvailable(int cpType)
	{
	    ArrayList<String> cpApps = UserAgentUtils.getWupManager().getCpAppList();
		if(cpApps!=null)
		{
			if(cpType==3)
			{
		       return cpApps.contains("tenvideo");
			}
			else if(cpType==1)
			{
		       return cpApps.contains("sohuvideo");
			}
		
		}
		return false;
	}
	
	@Override
	public void reqCpAction(Bundle param)
	{
		// Reads cp_info, action_type, clarity and position from the bundle.
		String cpInfoUrl = getCpInfoString(param);
		byte oper = param.getByte("action_type");
		int videoLevel = param.getInt("clarity");
		int standardId = param.getInt("position");
		
 	    int cpType = getCpType(cpInfoUrl);
		// promptCpAppUpgrade runs first, and when it shows the install or upgrade dialog the
		// action stops here.
		if(cpType != 0 && !promptCpAppUpgrade(cpType,oper))
		{
			CpInfo cpInfo = getCpInfo(cpInfoUrl);
			if(cpInfo != null)
			{
				String actionUrl = cpInfo.buildActionUrl(oper, videoLevel, standardId);
				if(!TextUtils.isEmpty(actionUrl))
				{
					if(cpInfo.hasReported(oper))
						showCacheDialog(cpInfo, oper, actionUrl);
					else
					    openUri(actionUrl);	
				}
			}
		}
	}

	/**
	 * Picks install or update wording based on hasOldApp. It formats the tip resource for action 2
	 * or 1 with that wording and appends the matching confirm text. Other action types give null.
	 */
	public String getHintText(byte actionType,boolean hasOldApp,int updataTipResId,int cacheTipResId)
	{
		String menuUrl = null;
		String  value = ResourceHelper.getStringById(R.string.bb);
		String confirm = ResourceHelper.getStringById(R.string.video_download_cp_app_confirm_btn_txt);
		if(hasOldApp) {
            value = ResourceHelper.getStringById(R.string.aa);
            confirm = ResourceHelper.getStringById(R.string.video_update_cp_app_confirm_btn_txt);
        }		
	    if(actionType == 2)
		menuUrl = ResourceHelper.getString(updataTipResId, new Object[]{value})+confirm;
        else if(actionType == 1)
		menuUrl = ResourceHelper.getString(cacheTipResId, new Object[]{value})+confirm;
		return menuUrl;
  }
	
	/**
	 * Returns true after calling showPlayDialog when the provider's app package is not installed
	 * or its versionCode is below that provider's fixed minimum. Both cases use the same download
	 * URL and differ only in wording and hasOldApp. Type 0, or an installed app that is current,
	 * returns false.
	 */
	public boolean promptCpAppUpgrade(int cpType,byte actionType)	
	{
		boolean hasOldApp=false;
		boolean showDialog = false;
		String menuUrl = null;
		String updateUrl=null;
		
		if(cpType==1)
		{
			PackageInfo info = PackageUtils.getPackageInfo(  "com.sohu.sohuvideo" , BrowserEngine.getInstance().getContext() , PackageManager.GET_META_DATA );
			if(info==null)
			{
				showDialog=true;
				hasOldApp=false;
	 			menuUrl=getHintText(actionType,hasOldApp,R.string.video_download_sohu_video_app_play_hint,R.string.video_download_sohu_video_app_cache_hint);
	 			updateUrl="http://upgrade.m.tv.sohu.com/channels/hdv/common/SohuTV_common_1262_QB.apk";
			}
			else if(info.versionCode<4600)
			{
				showDialog=true;
				hasOldApp=true;
				menuUrl=getHintText(actionType,hasOldApp,R.string.video_download_sohu_video_app_play_hint,R.string.video_download_sohu_video_app_cache_hint);
				updateUrl="http://upgrade.m.tv.sohu.com/channels/hdv/common/SohuTV_common_1262_QB.apk";
			}
		}
		else if(cpType==3)
		{
			PackageInfo info = PackageUtils.getPackageInfo("com.tencent.qqlive", BrowserEngine.getInstance().getContext(), PackageManager.GET_META_DATA);
			if(info==null)
			{
				showDialog=true;
				hasOldApp=false;
				// 0 is passed as the cache tip resource; can() offers action 1 only for type 1.
				menuUrl=getHintText(actionType,hasOldApp,R.string.video_download_tx_video_app_play_hint,0);
				updateUrl="http://mcgi.v.qq.com/commdatav2?cmd=4&confid=752&platform=aphone";
			}
			else if(info.versionCode<6142)
			{
				showDialog=true;
   				hasOldApp=true;
				menuUrl=getHintText(actionType,hasOldApp,R.string.video_download_tx_video_app_play_hint,0);
				updateUrl="http://mcgi.v.qq.com/commdatav2?cmd=4&confid=752&platform=aphone";
			}
		}
		
		if(showDialog)
		{
			showPlayDialog(menuUrl,updateUrl,hasOldApp,cpType,actionType);
			return true;
		}
		
		return false;
	}

}
