/*
 * Fetches location-based video recommendations and turns the reply into a RadarInfo.
 * registerLocationListener subscribes to the data storage's location updates and restarts
 * location; each update builds and sends a WUP request carrying the location bytes, the default
 * user agent and the query string, then posts its own unsubscription to the main thread.
 * onWUPTaskSuccess parses the reply: the group whose name equals the reply message becomes the
 * main video list, and every other group becomes a VideoGroup. Success or a numeric error code
 * goes to callback, which clearCallback may set to null at any time.
 */
package com.tencent.mtt.browser.video.radar;

import MTT.DiscoveryVideoReq;
import MTT.DiscoveryVideoRsp;
import MTT.GeoCoordinate;
import MTT.GeoVideoInfo;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.common.http.Apn;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.location.LocationHelper;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.video.radar.RadarInfo.VideoGroup;

import java.util.ArrayList;
import java.util.Map;

public class DiscoveryVideoRequester implements IWUPRequestCallBack, LocationHelper.UpdateListener
{
	public static interface Callback
	{
		public void onRequestError(DiscoveryVideoRequester requester, int errorCode);
		public void onRequestSuccess(DiscoveryVideoRequester requester, RadarInfo groups);
	}
	/**
	 * Module and function name address the remote call; requestKey and responseKey are the keys
	 * the request body is put under and the response body is read from.
	 */
	private static String moduleName = "videocenter";
	private static String functionName = "discovVideo";
	private static byte requestType = 1;
	private static String requestKey = "stDiscoveryVideoReq";
	private static String responseKey = "stDiscoveryVideoRsp";
	/**
	 * Only the latest request is kept; each location update replaces it.
	 */
	private WUPRequest request = null;
	/**
	 * Public and nullable, so every delivery checks it first.
	 */
	public Callback callback = null;
	/**
	 * Bound to the main looper so that listener removal always runs on the main thread.
	 */
	private Handler handler = null;
	
	public DiscoveryVideoRequester()
	{
		handler = new Handler(Looper.getMainLooper());
	}
	
	public void clearCallback()
	{
		callback = null;
	}
	
	@Override
	public IBinder asBinder()
	{
		return null;
	}

	/**
	 * Set callback before calling this, because restartLocation leads to onLocationUpdate, which
	 * sends the request whose result goes to callback.
	 */
	public void registerLocationListener()
	{
		BrowserEngine.getInstance().getDataStorage().addListener(this);
		BrowserEngine.getInstance().getDataStorage().restartLocation();
	}
	
	/**
	 * Runs on every update, successful or not, so a request is sent even without a fresh position.
	 */
	@Override
    public void onLocationUpdate(boolean isSuccessed) 
    {
		// Detaching the previous request's callback keeps a late reply to an older request from
		// reaching this object, so only the newest request reports.
		if (request != null) {
			request.setRequestCallBack(null);
		}
		request = new WUPRequest(moduleName, functionName, this);
		request.setType(requestType);
		GeoCoordinate coordinate = new GeoCoordinate();
		// Uses the stored GPS bytes as they are; when none are available, a fixed 12-byte array is
		// sent in coordinate.data instead.
		byte[] locationData = BrowserEngine.getInstance().getDataStorage().getGpsData();
		if (locationData != null) {
			coordinate.data = locationData;
		} else {
			byte[] bA = new byte[12];
			bA[0] = 110;
			bA[1] = 117;
			bA[2] = 108;
			bA[3] = 108;
			bA[4] = 108;
			bA[5] = 111;
			bA[6] = 99;
			bA[7] = 97;
			bA[8] = 116;
			bA[9] = 105;
			bA[10] = 111;
			bA[11] = 110;
			coordinate.data = bA;
		}
		String regionStr = UserAgentUtils.getDefaultUserAgent();
		String queryStr = BrowserEngine.getInstance().getWupFactory().getQueryString();
		DiscoveryVideoReq req = new DiscoveryVideoReq();
		req.location = coordinate;
		req.region = regionStr;
		req.query = queryStr;
		request.put(requestKey, req);
		WupSender.send(request);
		// Removal is posted rather than done inline, so it happens on the main thread after this
		// callback returns.
		handler.post(new Runnable() {
            @Override
            public void run() {
            	BrowserEngine.getInstance().getDataStorage().removeListener(DiscoveryVideoRequester.this);
            }
        });
	}
	
    @Override
    public void onWUPTaskFail(WUPRequestBase base)
    { 
	  	if (this.callback != null)
	  	{
		  	// Error code 3 is reported when no network is connected, otherwise 1.
		  	if (!Apn.isNetworkConnected())
		  		this.callback.onRequestError(this, 3);
		  	else
		  		this.callback.onRequestError(this, 1);
	  	}
    }
    
    @Override
    public void onWUPTaskSuccess(WUPRequestBase base, WUPResponseBase response)
    {
    	// A null response or a missing return code is handled as a failure through onWUPTaskFail.
    	if ((response != null) && (response.getReturnCode() != null))
    	{
    		int retCode = response.getReturnCode().intValue();
    		// Return codes 0 and 10001 are both parsed; any other code goes to onWUPTaskFail.
    		if ((retCode == 0) || (retCode == 10001))
    		{
    			Object object =  response.get(responseKey);
    			if ((object instanceof DiscoveryVideoRsp))
    			{
    				DiscoveryVideoRsp rsp = (DiscoveryVideoRsp)object;
    				RadarInfo newGroups = new RadarInfo();
    				newGroups.title = rsp.message;
    				newGroups.groups = new ArrayList<VideoGroup>();
    				Map<String, ArrayList<GeoVideoInfo>> groups = rsp.videoGroups;
    				// Example: with message "A" and keys "A" and "B", videos becomes the list
    				// under "A" and groups holds one VideoGroup named "B"; if message is null, no
    				// key matches and videos stays null.
    				for (String groupName : groups.keySet()) {
    					if (groupName.equals(rsp.message)) {
    						newGroups.videos = groups.get(groupName);
    					} else {
    						VideoGroup groupItem = newGroups.new VideoGroup();
    						groupItem.name = groupName;
    						groupItem.videos = groups.get(groupName);
    						newGroups.groups.add(groupItem);
    					}
    				}
    				// 10001 is accepted like 0 but additionally marks the result as not
    				// expandable.
    				if (retCode == 10001) {
    					newGroups.expandable = false;
    				}
	    	  		// A result counts as usable only with a title and a non-empty main list;
	    	  		// otherwise error 4 is reported and success is never called.
	    	  		if ((newGroups.title == null) || (newGroups.videos == null) || (newGroups.videos.size() == 0))
	    	  		{
	    	  			if (this.callback != null)
	    	  				this.callback.onRequestError(this, 4);
	    	  			return;
	    	  		}
    	  			if (this.callback != null)
    	  				this.callback.onRequestSuccess(this, newGroups);
		    	} else {
		    		// A body that is missing or of the wrong type is also reported as error 4.
		    		if (this.callback != null)
		    			this.callback.onRequestError(this, 4);
		    	}
			} else {
				onWUPTaskFail(base);
			}
    	} else {
    		onWUPTaskFail(base);
    	}
    }

}
