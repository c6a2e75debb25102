/*
 * Shares the current page, picture, video or file with other devices that are bound to the
 * signed-in account or paired by QR code, and keeps those device lists and the notifications that
 * report each send. Every server call goes through sendRequest with a small type code and an
 * optional bound object; the same request comes back in onWUPTaskSuccess or onWUPTaskFail, which
 * switch on that code and pass the result to a handle method, whose false return falls back to the
 * failure path. Device lists live in itemCache, keyed by account name or "qr_group". They are read
 * lazily from per-key files and written back on a new thread or, for keys touched by addToCache,
 * in shutdown. Paired QR ids form a separate saved list guarded by the instance lock, and
 * notifications and the tip dialog run through a Handler on the main looper, while registered
 * FastSpreadCallbacks and one SpreadListener hear about results.
 */
package com.tencent.mtt.browser.share.fastspread;

import MTT.BinaryGuid;
import MTT.GetMbRequest;
import MTT.GetMbResponse;
import MTT.Group;
import MTT.MbItem;
import MTT.MessageBindChange;
import MTT.MessageFile;
import MTT.MessageImage;
import MTT.MessageUrl;
import MTT.MessageVideo;
import MTT.SetBindInfoReq;
import MTT.TransportRequest;
import MTT.TransportResponse;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.manager.DialogRouter;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.FileTypeHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.share.SharePicLoader;
import com.tencent.mtt.browser.share.SharePicLoader.SharePicCallback;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.share.lanfile.FileShareUploader;
import com.tencent.mtt.browser.share.lanfile.ShareManager;
import com.tencent.mtt.browser.share.lanfile.SpreadManager;
import com.tencent.mtt.browser.share.lanfile.SpreadManager.ShareTask;
import com.tencent.mtt.browser.share.lanfile.TransferConfig;
import com.tencent.mtt.browser.share.lanfile.UploadListener;
import com.tencent.mtt.video.export.H5VideoTime;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives the results of its own requests sent with needCallback true, and as a ShutdownHandler
 * writes out cached device lists and QR ids when shutdown runs.
 */
public class FastSpreadManager
    implements IWUPRequestCallBack, ShutdownHandler
{
    /**
     * Single UI listener set through setListener; notifyOpen, notifyClosed and notifyDismissed
     * call it, and the last two drop it afterwards, so each listener hears at most one close or
     * dismiss.
     */
    public static abstract interface SpreadListener
    {
        public abstract void onOpen();

        public abstract void onClose();

        public abstract void onDismiss();
    }

    /**
     * Bound to the main looper: message 1 shows a plain send-failed notification, 2 the finished
     * one, 3 the failed one in its repeated form, and 4 a one-button tip dialog; for codes 1 to 3
     * msg.obj carries the send bundle.
     */
    private class SpreadHandler extends Handler
    {
        public SpreadHandler(Looper looper)
        {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 1://失败
                    Bundle b = (Bundle)msg.obj;
                    // With repeated false the error notification stays until tapped or cleared,
                    // and its tap intent carries this bundle so handleShareIntent can send it
                    // again.
                    showErrorNotification(b, false);
                    // Failure codes 1 and 3 report the same stat key; every key here goes through
                    // reportBehaviorOnce.
                    StatManager3.getInstance().reportBehaviorOnce("N177");
                    break;
                case 2://成功
                    b = (Bundle)msg.obj;
                    // The bundle's nfid makes the finished notification replace the sending one
                    // shown by sendNotifiedTransport.
                    showFinishedNotification(b);
                    StatManager3.getInstance().reportBehaviorOnce("N176");
                    break;
                case 3://失败
                    b = (Bundle)msg.obj;
                    // Posted by handleTransportResponse when the server returns code 10; repeated
                    // true swaps the message text and removes the notification 2 seconds later.
                    showErrorNotification(b, true);
                    StatManager3.getInstance().reportBehaviorOnce("N177");
                    break;
                case 4:

                    DialogBuilder builder = new DialogBuilder();
                    // arg2 holds the mode passed to showTipDialog: 5 picks one message, and any
                    // other value, such as 3 from handleBindChange, picks the other.
                    if(msg.arg2==5)
                     builder.setMessage(ResourceHelper.getStringById(R.string.ahq));
                    else
                      builder.setMessage(ResourceHelper.getStringById(R.string.ahj));  
                    builder.setButton2(ResourceHelper.getStringById(R.string.bd),
                            CommonDialog.ButtonType.GREEN);
                    final CommonDialog dialog = builder.build();
                    // Only a click on the view with id 101 dismisses the dialog; clicks on views
                    // with other ids do nothing.
                    dialog.setClickListener(new View.OnClickListener()
                            {
                                public void onClick( View v )
                                {
                                     switch(v.getId())
                                     {
                                         case 101:{
                                             dialog.dismiss();
                                             break;
                                         }
                                         default:
                                             break;
                                     }
                                }

                    });
                    dialog.show();
                    break;

            }
        }
    }

    /**
     * Each dialog field lets a newly created dialog dismiss the one before it; the two spread
     * dialogs null their own field in onStop, which keeps isSpreadShowing from seeing a stopped
     * dialog.
     */
    SpreadDialog spreadDialog;
    FastSpreadDialog2 fastSpreadDialog;
    /**
     * Upload progress dialog created by uploadThenShare; cleared on finish, confirm or cancel, and
     * given progress -1 when a send fails.
     */
    com.tencent.mtt.browser.share.lanfile.SpreadDialog shareDialog;
    /**
     * Receives open, close and dismiss events; it may be null, and every call site checks it
     * first.
     */
    SpreadListener listener;
    private final String tag = "FastSpreadManager";
    private final String bundleKey = "bundle";
    private final String dataKey = "data";
    /**
     * These codes match the literals used with sendRequest and switched on in the WUP callbacks: 0
     * requestMbItems, 1 sendNotifiedTransport, 2 sendBind, 3 syncBindState, 4 sendUnbindWithData,
     * 5 sendBindWithData.
     */
    private final byte queryType = 0;
    private final byte sendType = 1;
    private final byte bindType = 2;
    private final byte unbindType = 3;
    private final byte unbindDataType = 4;
    private final byte bindDataType = 5;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    private final int modeFour = 4;
    /**
     * Created on the first getInstance call without locking; the public constructor can still make
     * other instances.
     */
    private static FastSpreadManager instance;
    /**
     * Every notify method walks this list in order; addCallback skips duplicates and
     * removeCallback removes one entry.
     */
    private ArrayList<FastSpreadCallback> callbacks = new ArrayList<FastSpreadCallback>();
    /**
     * Device lists keyed by account name or by "qr_group"; getDeviceItems fills entries from
     * files, updateDeviceItems replaces an entry, and addToCache moves one item to the end of its
     * list.
     */
    private HashMap<String, ArrayList<MbItem>> itemCache = new HashMap<String, ArrayList<MbItem>>();
    /**
     * Null until first needed, then loaded from its file; updateQrGroupId, syncQrGroup and
     * shutdown touch it while holding the instance lock.
     */
    private ArrayList<String> qrGroupIds = null;
    /**
     * Keys whose lists addToCache changed; shutdown saves those lists, clears this list and sets
     * it to null, and addToCache makes a new one when needed. A key can appear more than once.
     */
    private ArrayList<String> dirtyKeys = new ArrayList<String>();
    /**
     * When set, getShareInfo returns this instead of the current page's share bundle; addDevice
     * and setShareInfo set it.
     */
    ShareInfo shareInfo = null;
    private SpreadManager spreadManager = null;
    private final int stateIdle = 0;
    private final int stateBusy = 1;
    /**
     * Messages and runnables posted here run on the main thread, whichever thread posts them.
     */
    SpreadHandler handler = new SpreadHandler(Looper.getMainLooper());

    public FastSpreadManager() {
    }

    public static FastSpreadManager getInstance()
    {
        if (instance == null) {
            instance = new FastSpreadManager();
        }
        return instance;
    }

    /**
     * A null response is how notifyMbFailed tells the callbacks that a query failed for the given
     * mode.
     */
    private void notifyMbResponse(GetMbResponse response, int mode)
    {
        if ((this.callbacks != null) && (this.callbacks.size() > 0))
            for (FastSpreadCallback listener : this.callbacks)
                listener.onMbResponse(response, mode);
    }

    /**
     * Drops null requests and negative types; marks the request unencrypted, stamps the type the
     * callbacks switch on, and attaches the bind object that comes back with the response. Without
     * needCallback no result reaches onWUPTaskSuccess or onWUPTaskFail.
     */
    private void sendRequest(WUPRequest request, byte type, Object data, boolean needCallback)
    {
        if ((request == null) || (type < 0))
            return;
        request.setNeedEncrypt(false);
        request.setType(type);
        if (needCallback)
            request.setRequestCallBack(this);
        if (data != null)
            request.setBindObject(data);
        WupSender.send(request);
    }

    /**
     * These are the message types sendTransport can encode: 0 a URL message, 2 video, 4 image and
     * 5 file.
     */
    public static boolean isSupportedType(int type)
    {
        return (type == 0) || (type == 2) || (type == 4) || (type == 5);
    }

    /**
     * Error code 0 or 10 counts as success, with 10 also prompting login; a missing code, another
     * value or any exception leaves success false. Success tells callbacks the state is on and
     * reports a stat, while false leads onWUPTaskSuccess to onBindFailed, which tells them it is
     * off.
     */
    private boolean handleBindResponse(WUPResponseBase wupResp)
    {
        boolean success = false;
        try
        {
            if (wupResp != null)
            {
                Integer errorCode = (Integer)wupResp.get("");
                if (errorCode != null) {
                                            if (errorCode.intValue() == 0)
                    {
                        success = true;
                    }
                    else if (errorCode.intValue() == 10)
                    {
                        success = true;
                        BrowserEngine.getInstance().promptLoginIfLoggedOut();
                    }
                    else
                    {
                        success = false;
                    }
                    
                }

            }

            
        } catch (Exception e) {
        }
        if (success)
        {
            notifyStateToggled(true);
            StatManager3.getInstance().reportBehaviorOnce("N163");
        }

        return success;
    }

    /**
     * Returns true when the response was dealt with. Code 0 with a GetMbResponse notifies the
     * callbacks and then merges the groups into the cache, staying true even if either step
     * throws; code 0 without a response, other codes or a missing code return false, so the caller
     * reports failure for this mode.
     */
    private boolean handleMbResponse(WUPResponseBase wupResp, int mode)
    {
        if (wupResp != null)
        {
            try {
                Integer errorCode = (Integer)wupResp.get("");
                if (errorCode == null) {
                    return false;
                }
                if (errorCode.intValue() == 0)
                {
                    GetMbResponse response = (GetMbResponse)wupResp.get("stRsp");
                    if(response!=null)
                    {
                        try
                        {
                            // Callbacks see the raw response before applyMbGroups updates the
                            // cache and fires the selection and item notices.
                            notifyMbResponse(response,mode);
                            applyMbGroups(response, mode);
                        }
                        catch (Exception e)
                        {
                        }
                        
                        return true;
                    }
                    return false;
                }
                
                if (errorCode.intValue() == 10)          
                    {
                        try
                        {
                            // notifyShow prompts login itself when any callback exists, so the
                            // login prompt runs whether or not callbacks are registered.
                            if (!notifyShow())
                                BrowserEngine.getInstance().promptLoginIfLoggedOut();
                        }
                        catch (Exception e)
                        {
                        }

                        return true;
                    }
                    return false;

                
            } catch (Exception e) { return false;}

        }

        return false;
    }

    /**
     * Reads the per-device result map; every entry whose value is 0 posts a success message after
     * 2 seconds, and the method returns whether any did. A false return makes the caller post the
     * failure message instead, so a send that no device accepted ends with an error notification.
     */
    private boolean handleTransportResponse(WUPResponseBase wupResp, Bundle data)
    {
        if (wupResp != null)
        {
            try
            {
                Integer errorCode = (Integer)wupResp.get("");
               
                if(errorCode==null) return false;
    
                if (errorCode.intValue() ==0)
                {
                    TransportResponse transRsp = (TransportResponse)wupResp.get("stRsp");
                    if(transRsp!=null&&transRsp.a!=null&&transRsp.a.size()>0)
                    {   
                        // Keys are byte arrays, which compare by identity, so lookups only work
                        // with keys taken from this map's own key set, as the loop does.
                        Map<byte[], Integer> map = transRsp.a;
                        
                        Iterator<byte[]> iter = map.keySet().iterator();
                        boolean sent = false;
                        try
                        {
                            while(iter.hasNext())
                            {
                                byte[] keys = iter.next();
                                // A null value fails to unbox and throws; the catch below then
                                // returns whatever was sent before it.
                                if(map.get(keys)==0)
                                {
                                    try
                                    {
                                        Message msg = handler.obtainMessage(2);                
                                        msg.obj = data;   
                                        // Each accepting device posts its own message; with two
                                        // accepting devices, two finished notifications under the
                                        // same id follow 2 seconds later.
                                        handler.sendMessageDelayed(msg, 2000);   
                                        sent = true;
                                    }
                                    catch (Exception e)
                                    {
                                        return true;
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }
                        return sent;
                    }
                    return false;
                }
                if (errorCode.intValue() == 10)
                {
                    // Code 10 posts the repeated-failure message and returns true, so the caller
                    // does not also post message 1.
                    Message msg = handler.obtainMessage(3);
                    
                    msg.obj = data;
                    handler.sendMessageDelayed(msg,2000);
                    
                    try
                    {
                        if (!notifyShow())
                            BrowserEngine.getInstance().promptLoginIfLoggedOut();
                    }
                    catch (Exception e)
                    {
                    }
                    return true;
                }
            }
            catch(Exception e)
            {
                return false;
            }


        }

        return false;
    }

    /**
     * Code 0 removes the id from the saved QR group list and code 10 prompts login; both return
     * true, while any other or missing code, or an exception, returns false.
     */
    private boolean handleUnbindResponse(WUPResponseBase wupResp, String bindObject)
    {
        if (wupResp == null)
            return false;
        try
        {
            Integer errorCode = (Integer)wupResp.get("");
            if(errorCode==null) return false;

            if (errorCode.intValue() ==0)
            {
                try
                {
                    // This answers the type 3 request built by syncBindState, which addQrDevice
                    // and syncQrGroup send for saved ids, so a code 0 answer removes that id from
                    // the saved list.
                    updateQrGroupId(bindObject, false);
                }
                catch (Exception e)
                {
                }
                return true;
            }
            if (errorCode.intValue() == 10)
            {
                try
                {
                    BrowserEngine.getInstance().promptLoginIfLoggedOut();
                }
                catch (Exception e)
                {
                }
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Answers type 4 requests from sendUnbindWithData: code 0 hands the bound bytes to every
     * callback's onDataReceived, code 10 prompts login, and both count as handled.
     */
    private boolean handleBindDataResponse(WUPResponseBase wupResp, byte[] bindObject)
    {
        if (wupResp == null)
            return false;
        try
        {
            Integer errorCode = (Integer)wupResp.get("");
            if (errorCode == null) {
                return false;
            }
            if (errorCode.intValue() == 0)
            {
                try
                {
                    notifyDataReceived(bindObject);
                }
                catch (Exception e)
                {
                }
                return true;
            }
            if (errorCode.intValue() == 10)
            {
                try
                {
                    BrowserEngine.getInstance().promptLoginIfLoggedOut();
                }
                catch (Exception e)
                {
                }
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Returns true only when at least one callback received the data.
     */
    private boolean notifyDataReceived(byte[] data) {
        boolean res = false;

        if ((this.callbacks != null) && (this.callbacks.size() > 0)) {
            for (FastSpreadCallback listener : this.callbacks) {
                listener.onDataReceived(data);
            }
            res = true;
        }

        return res;
    }

    /**
     * Merges the server's device groups into the cache. curItems is the account's cached list,
     * qrItems the QR list minus devices also in the account list. Group id 2 is the QR group; any
     * other group matters only when its name equals the account name, ignoring case. A changed
     * group is saved and raises a selection notice at the end, whose mode is 1 only when the query
     * mode was 1 and some group had items, otherwise 0.
     */
    private void applyMbGroups(GetMbResponse mbRsp, int mode)
    {
        ArrayList curItems = getDeviceItems(BrowserEngine.getInstance().getAccountManager().getAccountName());
        ArrayList qrItems = getDeviceItems("qr_group");

        // filterNewItems also re-adds devices found in both lists as QR devices, which sends a
        // bind-state request for each.
        qrItems = filterNewItems(curItems, qrItems);
        boolean notifySelection = false;
        int selection = 0;
        if (mbRsp != null)
        {
            List groups = mbRsp.groups;
            Iterator iter = groups.iterator();
            while (iter.hasNext())
            {
                Group group = (Group)iter.next();
                // A null group ends the method at once, so no selection notice is sent for changes
                // already made.
                if (group == null)
                    return;
                int id = group.d;
                String name = group.c;
                ArrayList items = group.items;

                // In mode 4 the first group that is not the QR group ends the walk.
                if ((mode == 4) && (id != 2))
                    return;
                if ((mode == 1) && (items != null) && (items.size() > 0))
                    selection = mode;
                if (id == 2)
                {
                    if (!sameItems(qrItems, items))
                    {
                        ArrayList sendItems = new ArrayList();
                        // Cloned because qrItems is reassigned just below and mode 4 still needs
                        // the list from before.
                        ArrayList oldQrItems = qrItems == null ? null : (ArrayList)qrItems.clone();
                        // Example: account list [A, B] and server QR group [B, C] give key 0 [C]
                        // and key 1 [B]; B is re-added as a QR device and the QR list becomes [C].
                        // With an empty account list key 1 is absent and key 0 holds the server
                        // list itself.
                        HashMap itemMap = splitItems(curItems, items);
                        qrItems = (ArrayList)itemMap.get(Integer.valueOf(0));
                        ArrayList sameItems = (ArrayList)itemMap.get(Integer.valueOf(1));
                        if ((sameItems != null) && (sameItems.size() > 0))
                        {
                            int j = 0; for (int l = sameItems.size(); j < l; j++)
                                addQrDevice(StringUtils.byteToHexString(((MbItem)sameItems.get(j)).id));
                        }
                        if (mode == 4)
                        {
                            // Mode 4 sends only devices new to the QR list: old [C] and new [C, D]
                            // give [D]. If the old list is null or empty, the whole new list is
                            // sent.
                            itemMap = splitItems(oldQrItems, qrItems);
                            sendItems = (ArrayList)itemMap.get(Integer.valueOf(0));
                        }
                        updateDeviceItems(qrItems, "qr_group");
                        if ((sendItems != null) && (sendItems.size() > 0))
                        {
                            notifyItemsLoaded(sendItems);
                            // Returning here skips the remaining groups and the selection notice;
                            // callbacks get the new devices through onItemsLoaded instead.
                            return;
                        }
                        notifySelection = true;
                    }
                    continue;
                }
                if ((StringUtils.isEmpty(name)) || (!name.equalsIgnoreCase(BrowserEngine.getInstance().getAccountManager().getAccountName()))) {
                    continue;
                }
                if (!sameItems(curItems, items))
                {
                    // intersectItems removes the matches from qrItems, so a device that joined the
                    // account group leaves the QR list: QR [C, D] and account group [A, D] give
                    // [D] here and leave QR [C], which is then saved.
                    ArrayList sameItems = intersectItems(items, qrItems);
                    if ((sameItems != null) && (sameItems.size() > 0))
                    {
                        int k = 0; for (int m = sameItems.size(); k < m; k++)
                            addQrDevice(StringUtils.byteToHexString(((MbItem)sameItems.get(k)).id));
                        updateDeviceItems(qrItems, "qr_group");
                    }
                    updateDeviceItems(items, name);
                    notifySelection = true;
                    // Later groups compare against the new list.
                    curItems = items;
                }

            }


            if(notifySelection)
              notifySelectionChanged(selection);    

        }

    
    }

    /**
     * Message 1 shows the plain error notification 2 seconds later; the bundle goes with it so the
     * notification can resend.
     */
    private void scheduleTransport(Bundle b) {
        Message msg = this.handler.obtainMessage(1);
        msg.obj = b;
        this.handler.sendMessageDelayed(msg, 2000);
    }

    /**
     * Builds setBindInfo with the account argument as d. The four setBindInfo builders differ only
     * in b, c, the optional g bytes and the request type: here b 1, c 2, type 2; syncBindState b
     * 2, c 2, type 3; sendBindWithData b 1, c 1, type 5; sendUnbindWithData b 2, c 1, type 4.
     * Nothing is sent without an account string or a WUP context.
     */
    private void sendBind(String account, boolean silent)
    {
        if ((StringUtils.isEmpty(account)) ||
                (BrowserEngine.getInstance().getWupContext() == null))
            return;
        SetBindInfoReq req = new SetBindInfoReq();
        req.a = BrowserEngine.getInstance().getCommUserBase();
        req.b = 1;
        req.c = 2;
        req.d = account;
        req.f = DeviceUtils2.getQua();
        WUPRequest wupRequest = new WUPRequest();
        wupRequest.setServerName("bindrelation");
        wupRequest.setFuncName("setBindInfo");
        wupRequest.put("stReq", req);
        // The silent flag becomes needCallback: handleUrl passes false for an already known
        // device, so that bind gets no callback and changes no state.
        sendRequest(wupRequest, (byte)2, null, silent);
    }

    private void notifyItemsLoaded(ArrayList<MbItem> recentItems) {
        if ((this.callbacks != null) && (this.callbacks.size() > 0))
            for (FastSpreadCallback listener : this.callbacks)
                listener.onItemsLoaded(recentItems);
    }

    private void notifyStateToggled(boolean active)
    {
        if ((this.callbacks != null) && (this.callbacks.size() > 0))
            for (FastSpreadCallback listener : this.callbacks)
                listener.onStateToggled(active);
    }

    private boolean notifyBindChange(MessageBindChange msg)
    {
        boolean res = false;
        if ((this.callbacks != null) && (this.callbacks.size() > 0))
        {
            for (FastSpreadCallback listener : this.callbacks) {
                listener.onBindChange(msg);
            }
            res = true;
        }
        return res;
    }

    /**
     * Compares ids as hex strings, ignoring case. Key 0 holds the newItems absent from curItems
     * and key 1 those present, in newItems order. When curItems is null or empty only key 0 is
     * set, to newItems itself; when newItems is empty but curItems is not, the map is empty and
     * both lookups give null.
     */
    private HashMap<Integer, ArrayList<MbItem>> splitItems(ArrayList<MbItem> curItems, ArrayList<MbItem> newItems)
    {
        ArrayList diffItems = new ArrayList();
        ArrayList sameItems = new ArrayList();
        HashMap itemMap = new HashMap();

        if ((curItems != null) && (curItems.size() > 0))
        {
            if ((newItems != null) && (newItems.size() > 0))
            {
                int l = newItems.size();int i = 0; for (int j = curItems.size(); i < l; i++)
                {
                    MbItem item = (MbItem)newItems.get(i);
                    String newId = StringUtils.byteToHexString(item.id);
                    int m = 0; int k;
                    // k becomes 1 on any match, and the scan goes on to the end without breaking.
                    for (k = 0; m < j; m++)
                    {
                        MbItem dItem = (MbItem)curItems.get(m);
                        String curId = StringUtils.byteToHexString(dItem.id);
                        if (!curId.equalsIgnoreCase(newId)) {
                            continue;
                        }
                        k = 1;
                    }

                    if (k == 0)
                    {
                        if (diffItems == null)
                            diffItems = new ArrayList();
                        diffItems.add(item);
                    }
                    else
                    {
                        sameItems.add(item);
                    }
                }
                itemMap.put(Integer.valueOf(0), diffItems);
                itemMap.put(Integer.valueOf(1), sameItems);
            }
        }
        else
            itemMap.put(Integer.valueOf(0), newItems);

        return itemMap;
    }

    /**
     * Adding skips an exact duplicate; removal drops the first entry equal ignoring case, but only
     * after an exact contains check passes. The list is saved after either change, and an empty id
     * does nothing.
     */
    private synchronized void updateQrGroupId(String qrId, boolean add)
    {
        if (!StringUtils.isEmpty(qrId))
        {
            if (this.qrGroupIds == null)
                this.qrGroupIds = loadQrGroupIds();
            if (add)
            {
                if (!this.qrGroupIds.contains(qrId))
                    this.qrGroupIds.add(qrId);
            }
            else if (this.qrGroupIds.contains(qrId))
            {
                int i = 0; for (int j = this.qrGroupIds.size(); i < j; i++)
                    if (qrId.equalsIgnoreCase((String)this.qrGroupIds.get(i)))
                    {
                        this.qrGroupIds.remove(i);
                        break;
                    }
            }
            saveQrGroupIds(this.qrGroupIds);
        }
    }

    /**
     * Returns the entries of commonItems whose id matches one in items and removes each from
     * commonItems, so the caller's list shrinks; each common entry matches at most one item.
     */
    private ArrayList<MbItem> intersectItems(ArrayList<MbItem> items, ArrayList<MbItem> commonItems)
    {
        ArrayList sameItems = new ArrayList();
        if ((items != null) && (items.size() > 0) && (commonItems != null) && (commonItems.size() > 0))
        {
            int l = commonItems.size();int i = 0; for (int j = items.size(); i < j; i++)
            {
                MbItem item = (MbItem)items.get(i);
                String curId = StringUtils.byteToHexString(item.id);
                for (int k = 0; k < l; k++)
                {
                    MbItem cItem = (MbItem)commonItems.get(k);
                    String newId = StringUtils.byteToHexString(cItem.id);
                    if (!curId.equalsIgnoreCase(newId)) {
                        continue;
                    }
                    commonItems.remove(k);
                    // The size is refreshed after removal and the loop breaks, so the shifted
                    // indexes are not walked.
                    l = commonItems.size();
                    sameItems.add(cItem);
                    break;
                }
            }
        }

        return sameItems;
    }

    private void notifySelectionChanged(int mode)
    {
        if ((this.callbacks != null) && (this.callbacks.size() > 0))
            for (FastSpreadCallback listener : this.callbacks)
                listener.onSelectionChanged(mode);
    }

    private void notifyMbFailed(int mode)
    {
        notifyMbResponse(null, mode);
    }

    /**
     * Sends the type 3 setBindInfo for one QR id, bound to that id so handleUnbindResponse can
     * find it; there is no request without an id or a WUP context.
     */
    private void syncBindState(String qrGroupId) {
        WupRequestManager wupManager = BrowserEngine.getInstance().getWupContext();
        if ((StringUtils.isEmpty(qrGroupId)) || (wupManager == null)) {
            return;
        }
        SetBindInfoReq req = new SetBindInfoReq();
        req.a = BrowserEngine.getInstance().getCommUserBase();
        req.b = 2;
        req.c = 2;
        req.d = qrGroupId;
        req.f = DeviceUtils2.getQua();
        WUPRequest wupRequest = new WUPRequest();
        wupRequest.setServerName("bindrelation");
        wupRequest.setFuncName("setBindInfo");
        wupRequest.put("stReq", req);
        sendRequest(wupRequest, (byte)3, qrGroupId, true);
    }

    /**
     * Returns null when the username or WUP context is missing or the file does not exist. The
     * file holds a count followed by one UTF string per item, each the hex of the item's Jce
     * encoding in UTF-8; a read error keeps the items read so far, and items without an id are
     * skipped.
     */
    private ArrayList<MbItem> loadItemsFromFile(String username)
    {
        if ((StringUtils.isEmpty(username)) || (BrowserEngine.getInstance().getWupContext() == null))
            return null;
        String account = BrowserEngine.getInstance().getWupFactory().getGuid();
        ArrayList items = null;
        // The file key hashes the device guid together with the username, the same key
        // saveDeviceItems writes.
        String accountHash = Md5Utils.getMD5(account + username);
        File file = BrowserFileHelper.getSpreadDeviceFile(accountHash);
        if ((file != null) && (file.exists()))
        {
            items = new ArrayList();
            DataInputStream in = null;
            try
            {
                in = new DataInputStream(FileUtils.openInputStream(file));
                int count = in.readInt();
                for (int i = 0; i < count; i++)
                {
                    String d = in.readUTF();
                    byte[] dByte = StringUtils.hexStringToByte(d);
                    JceInputStream is = new JceInputStream(dByte);
                    is.setServerEncoding("UTF-8");
                    MbItem item = new MbItem();
                    item.readFrom(is);
                    if ((item != null) && (item.id != null) && (item.id.length > 0))
                        items.add(item);
                }
            }
            catch (Exception ex)
            {
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
            }
        }
        return items;
    }

    /**
     * Title-less dialog with one button and the given message, followed by a stat report.
     */
    private void showErrorDialog(int msgId)
    {
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(null);
        builder.setButton2(ResourceHelper.getStringById(R.string.bd));
        builder.setMessage(ResourceHelper.getStringById(msgId));
        builder.build().show();
        StatManager3.getInstance().reportBehaviorOnce("N424");
    }

    /**
     * Returns true only when callbacks exist, and in that case also prompts login after telling
     * them to show.
     */
    private boolean notifyShow()
    {
        boolean res = false;
        if ((this.callbacks != null) && (this.callbacks.size() > 0))
        {
            for (FastSpreadCallback listener : this.callbacks) {
                listener.onShow();
            }
            BrowserEngine.getInstance().promptLoginIfLoggedOut();
            res = true;
        }
        return res;
    }

    private boolean notifyHide()
    {
        boolean res = false;

        if ((this.callbacks != null) && (this.callbacks.size() > 0))
        {
            for (FastSpreadCallback listener : this.callbacks) {
                listener.onHide();
            }
            res = true;
        }
        return res;
    }

    /** The server's verdict on a device binding: anything but 0 is a failed binding. */
    public void onBindResult(int result) {
        if (result != 0) {
            onBindFailed();
        }
    }

    /**
     * Tells callbacks the state is off and reports the failure stat; used for failed type 2
     * requests and by onBindResult.
     */
    private void onBindFailed() {
        notifyStateToggled(false);
        StatManager3.getInstance().reportBehaviorOnce("add_device_fail");
    }

    private void onUnbindFailed()
    {
    }

    /**
     * True when either the account's list or the QR list is non-empty; both go through
     * getDeviceItems, so a cache miss reads the file.
     */
    private boolean hasDevices() {
        FastSpreadManager ins = getInstance();
        ArrayList webItems = ins.getDeviceItems(BrowserEngine.getInstance().getAccountManager().getAccountName());
        ArrayList qrItems = ins.getDeviceItems("qr_group");
        return ((webItems != null) && (webItems.size() > 0)) || (qrItems != null) && (qrItems.size() > 0);
    }

    /**
     * Never returns null: a missing file or a read error gives what was read, possibly nothing.
     * The file key hashes only "qr_group", without the device guid the device-list files use, and
     * empty strings are skipped.
     */
    private ArrayList<String> loadQrGroupIds()
    {
        ArrayList groupIds = new ArrayList();
        String accountHash = Md5Utils.getMD5("qr_group");
        File file = BrowserFileHelper.getSpreadDeviceFile(accountHash);
        if ((file != null) && (file.exists()))
        {
            DataInputStream in = null;
            try
            {
                in = new DataInputStream(FileUtils.openInputStream(file));
                int count = in.readInt();
                for (int i = 0; i < count; i++)
                {
                    String d = in.readUTF();
                    if (StringUtils.isEmpty(d)) {
                        continue;
                    }
                    groupIds.add(d);
                }
            }
            catch (Exception ex)
            {
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
            }
        }
        return groupIds;
    }

    /**
     * Shows the sending notification and returns its id, taken from nextNotificationId, which
     * sendNotifiedTransport stores as nfid so later notifications replace it. The type picks the
     * label put into the title: 4, 2 and 5 each have their own, and anything else gets the
     * default.
     */
    public int showNotification(int type, String shareTitle)
    {
        int NotificationId = NotificationHelper.DEFAULT_ID;
        Context context = BrowserEngine.getInstance().getContext();
        NotificationManager nm = (NotificationManager)context.getSystemService("notification");
        String imgString = ResourceHelper.getStringById(R.string.ag6);
        if (type == 4)
            imgString = ResourceHelper.getStringById(R.string.ag7);
        else if (type == 2)
            imgString = ResourceHelper.getStringById(R.string.ag8);
        else if (type == 5)
            imgString = ResourceHelper.getStringById(R.string.ag9);
        String contentTitle = ResourceHelper.getString(R.string.aeu, new Object[] { imgString });

        // The ticker shortens titles longer than four characters, so "Holiday" becomes "Holi...";
        // the content line below keeps the full title.
        String contentText = contentTitle + "-" + "\"" + ((StringUtils.isEmpty(shareTitle)) || (shareTitle.length() <= 4) ? shareTitle : new StringBuilder().append(shareTitle.substring(0, 4)).append("...").toString()) + "\"";
        int requestCode = NotificationHelper.nextNotificationId();
        Intent intent = new Intent("com.android.browserirob.action.SHARE");
        intent.putExtra("toApp", 0);
        intent.putExtra("share_msg_type", imgString);
        // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT, so an existing pending intent with this
        // request code takes the new extras.
        PendingIntent intent1 = PendingIntent.getActivity(context, requestCode, intent, 134217728);

        NotificationBuilder builder = new NotificationBuilder(context);
        builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_upload);
        builder.setTicker(contentText);
        builder.setLargeIcon(NotificationHelper.getLargeIcon(context));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setContentTitle(contentTitle);
        builder.setContentText("\"" + shareTitle + "\"");
        builder.setContentIntent(intent1);
        Notification n = builder.build();
        NotificationHelper.addNotificationId(requestCode);
        nm.notify(requestCode, n);
        return requestCode;
    }

    /**
     * Dismisses any earlier spread dialog before making a new one; the subclass nulls the field in
     * onStop so a stopped dialog is not reported as showing.
     */
    public SpreadDialog createSpreadDialog(Context context) {
        if (this.spreadDialog != null) {
            this.spreadDialog.dismiss();
            this.spreadDialog = null;
        }
        this.spreadDialog = new SpreadDialog(context, getShareInfo())
        {
            protected void onStop()
            {
                super.onStop();
                spreadDialog = null;
            }
        };
        return this.spreadDialog;
    }

    public FastSpreadDialog2 createFastSpreadDialog(Context context, int mode)
    {
        return createFastSpreadDialog(context, mode, null);
    }

    public FastSpreadDialog2 createFastSpreadDialog(Context context, int mode, String msg) {
        if (this.fastSpreadDialog != null) {
            this.fastSpreadDialog.dismiss();
            this.fastSpreadDialog = null;
        }
        this.fastSpreadDialog = new FastSpreadDialog2(context, getShareInfo(), mode, msg)
        {
            protected void onStop()
            {
                super.onStop();
                fastSpreadDialog = null;
            }
        };
        return this.fastSpreadDialog;
    }

    /**
     * Returns the new items absent from curItems, and re-adds each item found in both lists as a
     * QR device through addQrDevice. With an empty curItems the result is newItems itself; with an
     * empty newItems and a non-empty curItems it is null.
     */
    public ArrayList<MbItem> filterNewItems(ArrayList<MbItem> curItems, ArrayList<MbItem> newItems)
    {
        HashMap map = splitItems(curItems, newItems);
        ArrayList diffItems = (ArrayList)map.get(Integer.valueOf(0));
        ArrayList sameItems = (ArrayList)map.get(Integer.valueOf(1));
        if ((sameItems != null) && (sameItems.size() > 0))
        {
            int i = 0; for (int j = sameItems.size(); i < j; i++)
            {
                MbItem item = (MbItem)sameItems.get(i);
                String id = StringUtils.byteToHexString(item.id);
                getInstance().addQrDevice(id);
            }
        }
        return diffItems;
    }

    /**
     * Encodes one message of the given type from the bundle's url, title and type-specific keys,
     * wraps it with the targets into a transport packet, and sends it through
     * sendNotifiedTransport. Nothing happens without targets or a bundle. An exception while
     * reading the bundle keeps the body written so far and the defaults: mode 1, empty url and
     * title.
     */
    public void sendTransport(int msgType, ArrayList<BinaryGuid> toList, Bundle b)
    {
        if ((toList != null) && (toList.size() > 0) && (b != null))
        {
            String imgUrl = "";
            String title = "";
            int mode = 1;
            JceOutputStream bs = new JceOutputStream();
            bs.setServerEncoding("UTF-8");
            try {
                imgUrl = b.getString("url");
                title = b.getString("title");
                // A missing title is replaced by a default string so the notification has text.
                if (StringUtils.isEmpty(title))
                    title = ResourceHelper.getStringById(R.string.a3);
                mode = b.getInt("mode");
                Object msg;
                // Only one branch can match since msgType holds one value; any other type leaves
                // the body empty.
                if (msgType == 0)
                {
                    msg = new MessageUrl();
                    ((MessageUrl)msg).title = title;
                    ((MessageUrl)msg).url = imgUrl;

                    ((MessageUrl)msg).writeTo(bs);
                }
                if (msgType == 4)
                {
                    msg = new MessageImage();
                    ((MessageImage)msg).title = title;
                    ((MessageImage)msg).url = imgUrl;

                    ((MessageImage)msg).writeTo(bs);
                }
                if (msgType == 2)
                {
                    msg = new MessageVideo();
                    ((MessageVideo)msg).webUrl = imgUrl;
                    ((MessageVideo)msg).title = title;
                    ((MessageVideo)msg).b = "";
                    ((MessageVideo)msg).videoUrl = b.getString("videoUrl");
                    ((MessageVideo)msg).position = b.getInt("iSeconds");
                    ((MessageVideo)msg).duration = b.getInt("iTotalSeconds");

                    ((MessageVideo)msg).writeTo(bs);
                } else if (msgType == 5) {
                    msg = new MessageFile();
                    ((MessageFile)msg).title = title;
                    ((MessageFile)msg).url = imgUrl;
                    ((MessageFile)msg).modifyTime = b.getLong("fileLM");
                    ((MessageFile)msg).size = b.getLong("fileSize");
                    ((MessageFile)msg).mimeType = b.getString("fileType");
                    ((MessageFile)msg).writeTo(bs);
                }
            }
            catch (Exception ex) {
            }
            MTT.Message wupMsg = new MTT.Message();
            wupMsg.type = msgType;
            wupMsg.body = bs.toByteArray();
            wupMsg.c = DeviceUtils2.getQua();
            wupMsg.openMode = mode;
            TransportRequest req = new TransportRequest();
            req.a = BrowserEngine.getInstance().getCommUserBase();
            // the sender, stamped on the shared user base as the cloud's requests stamp it
            req.a.setUserId(BrowserEngine.getInstance().getAccountManager().getCurrentUserId());
            req.a.setSUin(BrowserEngine.getInstance().getAccountManager().getSUin());
            req.b = toList;
            req.c = wupMsg;
            // Login info is attached only for open mode 1; sendToDevice stores item.b under the
            // mode key read above.
            if (mode == 1)
                req.d = BrowserEngine.getInstance().getAccountManager().getLoginInfo();
            req.e = mode;
            // The packet is encoded here and later posted as raw data, so the WUPRequest needs no
            // servant or function of its own, and handleShareIntent can resend the same bytes.
            UniPacket pack = new UniPacket();
            pack.setRequestId(0);
            pack.setEncodeName("UTF-8");
            pack.setServantName("transporter");
            pack.setFuncName("transport");
            pack.put("stReq", req);
            byte[] data = pack.encode();
            // This bundle becomes the request's bind object and later the extras of the failure
            // notification.
            Bundle param = new Bundle();
            param.putCharSequence("title", title);
            param.putByteArray("data", data);
            sendNotifiedTransport(param, msgType, title);
        }
    }

    /**
     * Sends a share to one device. The item is first moved to the end of its cache list, under
     * "qr_group" when item.b is 2 and under the account name otherwise. A local file is uploaded
     * first; otherwise the URL is sent directly and the listener is dismissed.
     */
    public void spreadItem(MbItem item, ShareInfo info)
    {
        if ((item != null) && (info != null))
        {
            String account = null;
            if (item.b == 2)
                account = "qr_group";
            else {
                account = BrowserEngine.getInstance().getAccountManager().getAccountName();
            }
            addToCache(account, item);
            String url = UrlUtils2.resolveUrl(info.getUrl());
            if (url == null)
                url = ResourceHelper.getStringById(R.string.p6);
            // The fallback string doubles as a marker: if the resolved URL was null or equals that
            // string, or there is neither URL nor file, only a toast is shown.
            if (((TextUtils.isEmpty(url)) && (TextUtils.isEmpty(info.getSrcPath()))) || 
                    (url.equalsIgnoreCase(ResourceHelper.getStringById(R.string.p6)))) {
                ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.afa), 1);
            }
            else if (!TextUtils.isEmpty(info.getSrcPath()))
                uploadThenShare(info, item);
            else
            {
                sendToDevice(info, item, url, false);
                notifyDismissed();
            }
        }
    }

    /**
     * Kinds 3 and 5 sign the user out and show the matching tip, and any other kind goes to the
     * callbacks; a null message does nothing.
     */
    public void handleBindChange(MessageBindChange msg)
    {
        if (msg != null)
            if (msg.a == 3)
                showTipDialog(3);
            else if (msg.a == 5)
                showTipDialog(5);
            else
                notifyBindChange(msg);
    }

    /**
     * Resends a bundle carried back by a notification intent; the bundle still holds the encoded
     * data, and sendNotifiedTransport gives it a new notification id. The stat is reported even
     * without an intent.
     */
    public void handleShareIntent(Intent intent)
    {
        if (intent != null)
        {
            Bundle b = intent.getBundleExtra("bundle");
            int msgType = intent.getIntExtra("share_msg_type", 0);
            if (b != null) {
                sendNotifiedTransport(b, msgType, b.getString("title"));
            }
        }
        StatManager3.getInstance().reportBehaviorOnce("other_sendr");
    }

    /**
     * Tells the upload dialog it finished, then shows the finished notification under the bundle's
     * nfid so it replaces the sending one, and removes it after 2 seconds. Without a bundle the
     * default id, an empty title and the default label are used.
     */
    public void showFinishedNotification(Bundle b)
    {
        if (this.shareDialog != null)
        {
            this.shareDialog.onFinish();
            this.shareDialog = null;
        }
        Context context = BrowserEngine.getInstance().getContext();
        NotificationManager nm = (NotificationManager)context.getSystemService("notification");
        int NotificationId = NotificationHelper.DEFAULT_ID;
        String title = "";
        int type = -1;
        if (b != null)
        {
            title = b.getString("title");
            NotificationId = b.getInt("nfid");
            type = b.getInt("type");
        }
        String imgString = ResourceHelper.getStringById(R.string.ag6);
        if (type == 4)
        {
            imgString = ResourceHelper.getStringById(R.string.ag7);
            StatManager3.getInstance().reportBehaviorOnce("N173");
        }
        else if (type == 2)
        {
            imgString = ResourceHelper.getStringById(R.string.ag8);
            StatManager3.getInstance().reportBehaviorOnce("N174");
        }
        else if (type == 5)
        {
            imgString = ResourceHelper.getStringById(R.string.ag9);
        }
        String contentText = ResourceHelper.getString(R.string.af4, new Object[] { imgString });

        Intent intent = new Intent("com.android.browserirob.action.SHARE");
        intent.putExtra("toApp", 0);

        PendingIntent intent1 = PendingIntent.getActivity(context, NotificationId, intent, 134217728);

        NotificationBuilder builder = new NotificationBuilder(context);
        builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_finished);
        builder.setTicker(contentText);
        builder.setLargeIcon(NotificationHelper.getLargeIcon(context));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setContentTitle(contentText);
        builder.setContentText(title);
        builder.setContentIntent(intent1);
        final Notification n = builder.build();
        final int finalId = NotificationId;
        final NotificationManager finalNm = nm;
        NotificationHelper.addNotificationId(NotificationId);
        nm.notify(NotificationId, n);
        this.handler.postDelayed(new Runnable()
                {
                    public void run() {
                        NotificationHelper.removeNotificationId(finalId);
                        finalNm.cancel(finalId);
                    }
                }
                , 2000L);
    }

    /**
     * The notification comes first so its id and the type are in the bundle before it becomes the
     * bind object; the failure and finished notifications later read both.
     */
    public void sendNotifiedTransport(Bundle data, int type, String title)
    {
        if (data != null)
        {
            int nfId = showNotification(type, title);
            data.putInt("nfid", nfId);
            data.putInt("type", type);
            WUPRequest request = new WUPRequest();
            // The bytes were packed by sendTransport, so the request only carries them as post
            // data.
            request.setPostData(data.getByteArray("data"));
            sendRequest(request, (byte)1, data, true);
        }
    }

    /**
     * Marks the upload dialog as failed with progress -1 and shows a failure notification under
     * the bundle's nfid, whose tap intent carries the bundle for a resend. A repeated failure uses
     * the other text and is removed after 2 seconds; otherwise it stays.
     */
    public void showErrorNotification(Bundle b, boolean repeated)
    {
        if (this.shareDialog != null)
            this.shareDialog.onProgressChanged(-1);
        Context context = BrowserEngine.getInstance().getContext();
        NotificationManager nm = (NotificationManager)context.getSystemService("notification");
        int NotificationId = NotificationHelper.DEFAULT_ID;
        String title = "";
        String contentText = ResourceHelper.getStringById(R.string.bl);
        if (repeated)
            contentText = ResourceHelper.getStringById(R.string.bm);
        if (b != null)
        {
            title = b.getString("title");
            NotificationId = b.getInt("nfid");
            int type = b.getInt("type");
            if (type == 4)
                StatManager3.getInstance().reportBehaviorOnce("img_send_fal");
            else if (type == 2)
                StatManager3.getInstance().reportBehaviorOnce("N175");
        }
        Intent intent = new Intent("com.android.browserirob.action.SHARE");
        intent.putExtra("toApp", 0);
        intent.putExtra("bundle", b);
        PendingIntent intent1 = PendingIntent.getActivity(context, NotificationId, intent, 134217728);

        NotificationBuilder builder = new NotificationBuilder(context);
        builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_error);
        builder.setTicker(contentText);
        builder.setLargeIcon(NotificationHelper.getLargeIcon(context));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setContentTitle(contentText);
        builder.setContentText(title);
        builder.setContentIntent(intent1);
        final Notification n = builder.build();
        final int finalId = NotificationId;
        final NotificationManager finalNm = nm;
        NotificationHelper.addNotificationId(NotificationId);
        nm.notify(NotificationId, n);
        if (repeated)
            this.handler.postDelayed(new Runnable()
            {
                public void run() {
                    NotificationHelper.removeNotificationId(finalId);
                    finalNm.cancel(finalId);
                }
            }
            , 2000L);
    }

    /**
     * A LAN transfer's state, from lanfile.ShareManager: a start shows the sending notification,
     * a finish (finished = true) the finished one through handler message 2.
     */
    public void postMessage(Bundle b)
    {
        postMessage(b, false);
    }

    /**
     * A finished transfer posts message 2 at once, without the 2-second delay used for transports;
     * otherwise the sending notification is shown on the main thread. A null bundle does nothing.
     */
    public void postMessage(final Bundle b, boolean finished)
    {
        if (b == null)
            return;
        if (finished)
        {
            this.handler.obtainMessage(2, b).sendToTarget();
            return;
        }
        this.handler.post(new Runnable()
        {
            public void run() {
                showNotification(b.getInt("type"), b.getString("title"));
            }
        });
    }

    /**
     * Opens the QR scan that pairs a new device; the share waits in shareInfo until then.
     */
    public void addDevice(ShareInfo info)
    {
        // The share info stays set after this, so getShareInfo keeps returning it instead of the
        // current page until setShareInfo changes it.
        setShareInfo(info);
        Bundle dataBundle = new Bundle();
        dataBundle.putString("qrcodeDescription", ResourceHelper.getStringById(R.string.afn) + ",\r\n" + ResourceHelper.getStringById(R.string.afo));
        dataBundle.putInt("bussinessType", 1);
        BrowserEngine.getInstance().startQrcodeCapture(dataBundle);
    }

    /**
     * Forgets a paired QR device (its id is the hex of its MAC); the reverse of addQrDevice.
     */
    public void deleteItem(String qrDeviceId)
    {
        updateQrGroupId(qrDeviceId, false);
    }

    /** A user logged in: the devices bound to the account are asked for (mode 0 carries the login). */
    public void notifyLogin(String userId, byte[] loginData)
    {
        requestMbItems(0);
    }

    /** A user logged out: the devices cached for the account are dropped and the panels hide. */
    public void notifyLogout(String userId, byte[] data)
    {
        if (userId != null)
            this.itemCache.remove(userId);
        notifyHide();
    }

    /** The manager keeps the spread dialogs itself. */
    public FastSpreadManager getSpreadHelper()
    {
        return this;
    }

    public boolean isSpreadShowing()
    {
        // True while either spread dialog exists and is showing; both fields are nulled in onStop.
        return (this.spreadDialog != null && this.spreadDialog.isShowing())
                || (this.fastSpreadDialog != null && this.fastSpreadDialog.isShowing());
    }

    /** Closes the spread dialogs that are open. */
    public void dismissSpread()
    {
        if (this.spreadDialog != null)
            this.spreadDialog.dismiss();
        if (this.fastSpreadDialog != null)
            this.fastSpreadDialog.dismiss();
    }

    /** -1, the one value the callers pass, closes every spread dialog. */
    public void dismissView(int which)
    {
        dismissSpread();
    }

    public void addCallback(FastSpreadCallback callback)
    {
        // A null callback or one already added is ignored.
        if ((callback != null) && (this.callbacks != null) && 
                (!this.callbacks.contains(callback)))
            this.callbacks.add(callback);
    }

    public void setListener(SpreadListener listener) {
        this.listener = listener;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * Needs a current activity; without one nothing is shown or uploaded. The file upload runs
     * with a progress dialog, and on success sendToDevice sends the uploaded URL with the local
     * file's size, time and MIME type. Retry starts a new upload, confirm cancels it, and cancel
     * only drops the dialog reference.
     */
    public void uploadThenShare(final ShareInfo info, final MbItem item) {
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity != null) {
            this.shareDialog = new com.tencent.mtt.browser.share.lanfile.SpreadDialog(activity, info);
            final FileShareUploader uploader = new FileShareUploader();
            uploader.setListener(new UploadListener() {
                public void onProgress(Object p, int progress) {
                    if (FastSpreadManager.this.shareDialog != null)
                        FastSpreadManager.this.shareDialog.onProgressChanged(progress);
                }

                public void onError(Object p, String errorMsg)
                {
                    if (FastSpreadManager.this.shareDialog != null)
                        FastSpreadManager.this.shareDialog.onProgressChanged(-1);
                }

                public void onSuccess(Object p, String filename, final String url)
                {
                    // A file of type code 2 becomes share type 1, which sendToDevice turns into
                    // message type 4, an image message.
                    if (BrowserFileHelper.getFileTypeCode(filename) == 2)
                        info.setType(1);
                    // The send is moved onto the main looper.
                    FastSpreadManager.this.handler.post(new Runnable() {
                        public void run() {
                            final String newUrl = url;
                            FastSpreadManager.this.sendToDevice(info, item, newUrl, true);
                        }
                    });
                }
            });
            // The upload starts before the dialog is shown; the progress callbacks check for a
            // null dialog.
            uploader.startUpload(new File(info.getSrcPath()), null);
            this.shareDialog.setListener(new com.tencent.mtt.browser.share.lanfile.SpreadDialog.SpreadDialogListener() {
                public void onRetry() {
                    uploader.startUpload(new File(info.getSrcPath()), null);
                }

                public void onConfirm()
                {
                    uploader.cancel();
                    FastSpreadManager.this.shareDialog = null;
                }

                public void onCancel()
                {
                    FastSpreadManager.this.shareDialog = null;
                }
            });
            this.shareDialog.show();
        }
    }

    /**
     * Sends one share to a single device. Share type 3 becomes message type 2, with the first
     * video time converted from milliseconds to seconds (95000 ms becomes 95); 1 becomes 4, 4
     * becomes 5, and any other type 0. item.b is stored under the mode key.
     */
    void sendToDevice(ShareInfo info, MbItem item, String url, boolean addFileInfo) {
        int type = 0;
        ArrayList guids = new ArrayList();
        BinaryGuid guid = new BinaryGuid();
        guid.a = item.id;
        guids.add(guid);
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("title", info.getTitle());
        b.putInt("mode", item.b);
        if (info.getType() == 3) {
            type = 2;
            ArrayList videoTimes = info.getVideoTimes();
            if ((videoTimes != null) && (videoTimes.size() > 0)) {
                H5VideoTime time = (H5VideoTime)videoTimes.get(0);
                b.putInt("iSeconds", time.mCurrentPlayTime / 1000);
                b.putInt("iTotalSeconds", time.mDuration / 1000);
            }
            b.putString("videoUrl", info.getReferrer());
        } else if (info.getType() == 1) {
            type = 4;
        } else if (info.getType() == 4) {
            type = 5;
        }
        // Uploaded files add the local file's size, modification time and MIME type; URL shares
        // instead open the share dialog when the display is at least 480 pixels wide.
        if (addFileInfo) {
            File file = new File(info.getSrcPath());
            b.putLong("fileSize", file.length());
            b.putLong("fileLM", file.lastModified());
            b.putString("fileType", SpreadManager.getMimeType(file.getName()));
        }
        else if (ResourceHelper.getDisplayMetrics().widthPixels >= 480) {
            FastSpreadView3.showShareDialog(info);
        }

        getInstance().sendTransport(type, guids, b);
    }

    /**
     * new Handler() binds to the caller's looper, so this must run on a thread that has one; the
     * URL is handled 200 ms later.
     */
    public void postHandleUrl(final String url) {
        new Handler().postDelayed(new Runnable()
                {
                    public void run() {
                        FastSpreadManager.this.handleUrl(url); 
                      }
                }
                , 200L);
    }

    /**
     * Marks the group dirty for shutdown, increments f on the passed item, and moves the item to
     * the end of its group list, replacing any entry with the same hex id: [A, B, C] after
     * spreading B becomes [A, C, B]. A missing list is created with this item alone; an empty
     * group or null item does nothing.
     */
    public void addToCache(String group, MbItem item)
    {
        if ((!StringUtils.isEmpty(group)) && (item != null))
        {
            if (this.dirtyKeys == null)
                this.dirtyKeys = new ArrayList();
            this.dirtyKeys.add(group);
            item.f += 1;
            if (this.itemCache == null)
                this.itemCache = new HashMap();
            ArrayList items = (ArrayList)this.itemCache.get(group);
            if (items != null)
            {
                int jb = items.size();
                String id = StringUtils.byteToHexString(item.id);
                int jc = -1;
                for (int i = 0; i < jb; i++)
                {
                    MbItem dItem = (MbItem)items.get(i);
                    String dId = StringUtils.byteToHexString(dItem.id);
                    if (id.equalsIgnoreCase(dId))
                    {
                        jc = i;
                        break;
                    }
                }
                if (jc != -1)
                    items.remove(jc);
                items.add(item);

                this.itemCache.remove(group);
            }
            else {
                items = new ArrayList();
                items.add(item);
            }
            this.itemCache.put(group, items);
        }
    }

    /**
     * Writes the list in the format loadItemsFromFile reads: a count, then one hex string per
     * Jce-encoded item. An empty or null list deletes the file instead, and write errors are
     * ignored.
     */
    public void saveDeviceItems(String username, ArrayList<MbItem> items)
    {
        if ((StringUtils.isEmpty(username)) || (BrowserEngine.getInstance().getWupContext() == null)) {
            return;
        }
        // This holds the device guid; hashing it with the username gives the same file key
        // loadItemsFromFile uses.
        String accountHash = BrowserEngine.getInstance().getWupFactory().getGuid();
        String usernameHash = Md5Utils.getMD5(accountHash + username);
        File file = BrowserFileHelper.getSpreadDeviceFile(usernameHash);
        if ((items != null) && (items.size() > 0)) {
            DataOutputStream out = null;
            try
            {
                if (!file.exists())
                    file.createNewFile();
                out = new DataOutputStream(FileUtils.openOutputStream(file));
                int l = items.size();
                out.writeInt(l);
                for (int i = 0; i < l; i++)
                {
                    MbItem item = (MbItem)items.get(i);
                    JceOutputStream os = new JceOutputStream();
                    os.setServerEncoding("UTF-8");
                    item.writeTo(os);
                    String line = StringUtils.byteToHexString(os.toByteArray());
                    out.writeUTF(line);
                }
            }
            catch (Exception ex)
            {
            } finally {
                if (out != null)
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
            }
        } else if ((file != null) && (file.exists())) {
            file.delete();
        }
    }

    /**
     * Picks a stat key from the file's category: categories 2 to 6 each have a success and a
     * failure key, and every other category shares a last pair.
     */
    public void reportSendStatus(String path, boolean isSuccess)
    {
        FileTypeHelper.FileType ft = BrowserFileHelper.getFileType(path);
        if (ft.category == 2) {
            if (isSuccess)
                StatManager3.getInstance().reportBehaviorOnce("AHHK111");
            else
                StatManager3.getInstance().reportBehaviorOnce("AHHK211");
        }
        else if (ft.category == 3) {
            if (isSuccess)
                StatManager3.getInstance().reportBehaviorOnce("AHHK112");
            else
                StatManager3.getInstance().reportBehaviorOnce("AHHK212");
        }
        else if (ft.category == 4) {
            if (isSuccess)
                StatManager3.getInstance().reportBehaviorOnce("AHHK113");
            else
                StatManager3.getInstance().reportBehaviorOnce("AHHK213");
        }
        else if (ft.category == 5) {
            if (isSuccess)
                StatManager3.getInstance().reportBehaviorOnce("AHHK114");
            else
                StatManager3.getInstance().reportBehaviorOnce("AHHK214");
        }
        else if (ft.category == 6) {
            if (isSuccess)
                StatManager3.getInstance().reportBehaviorOnce("AHHK115");
            else
                StatManager3.getInstance().reportBehaviorOnce("AHHK215");
        }
        else if (isSuccess)
            StatManager3.getInstance().reportBehaviorOnce("AHHK116");
        else
            StatManager3.getInstance().reportBehaviorOnce("AHHK216");
    }

    /**
     * Needs a signed-in account; sends setBindInfo with the data bytes as g and request type 5,
     * with no bind object.
     */
    public void sendBindWithData(String qrGroupId, byte[] data)
    {
        if (BrowserEngine.getInstance().getAccountManager().getCurrentAccount() == null) {
            return;
        }
        SetBindInfoReq req = new SetBindInfoReq();
        req.a = BrowserEngine.getInstance().getCommUserBase();
        req.b = 1;
        req.c = 1;
        req.d = qrGroupId;
        req.f = DeviceUtils2.getQua();
        req.g = data;
        WUPRequest wupRequest = new WUPRequest();
        wupRequest.setServerName("bindrelation");
        wupRequest.setFuncName("setBindInfo");
        wupRequest.put("stReq", req);
        sendRequest(wupRequest, (byte)5, null, true);
    }

    /**
     * Nothing is written for a null or empty list; otherwise the file gets the count followed by
     * one UTF string per id, the format loadQrGroupIds reads.
     */
    public void saveQrGroupIds(ArrayList<String> qdIds)
    {
        if ((qdIds == null) || (qdIds.size() <= 0))
            return;
        String groupHash = Md5Utils.getMD5("qr_group");
        File file = BrowserFileHelper.getSpreadDeviceFile(groupHash);

        DataOutputStream out = null;
        try
        {
            if (!file.exists())
                file.createNewFile();
            out = new DataOutputStream(FileUtils.openOutputStream(file));
            int l = qdIds.size();
            out.writeInt(l);
            for (int i = 0; i < l; i++)
            {
                String qId = (String)qdIds.get(i);
                out.writeUTF(qId);
            }
        }
        catch (Exception ex)
        {
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * The cache entry is replaced at once, and each call starts a new thread to write the file, so
     * the caller does not wait on the disk. An empty username does nothing.
     */
    public void updateDeviceItems(final ArrayList<MbItem> items, final String username)
    {
        if (StringUtils.isEmpty(username)) {
            return;
        }
        if (this.itemCache != null)
        {
            this.itemCache.remove(username);
            this.itemCache.put(username, items);
        }
        Thread sd = new Thread("saveSpreadDeviceList")
        {
            public void run() {
                FastSpreadManager.this.saveDeviceItems(username, items);
            }
        };
        sd.start();
    }

    /**
     * Shows the full spread dialog when devices are known or the LAN link is bound, otherwise
     * FastSpreadDialog2 in mode 0; both need a current activity.
     */
    public void showSpreadPanel(boolean forever)
    {
        if ((hasDevices()) || (spreadManager().isBound()))
        {
            Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if (activity != null) {
                createSpreadDialog(activity).showWithFullscreen(forever);
            }
        }
        else {
            Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if (activity != null)
                createFastSpreadDialog(activity, 0).showWithFullscreen(forever);
        }
    }

    public IBinder asBinder()
    {
        return null;
    }

    public SpreadManager spreadManager() {
        if (this.spreadManager == null) {
            this.spreadManager = new SpreadManager(new ShareManager());
        }
        return this.spreadManager;
    }

    /**
     * Mode 4 goes to the server as 2, but the bind object keeps 4 so the response is handled in
     * mode 4. Login info is attached only for modes 0 and 1.
     */
    public void requestMbItems(int mode) {
        GetMbRequest mReq = new GetMbRequest();
        mReq.a = BrowserEngine.getInstance().getCommUserBase();
        mReq.b = (mode == 4 ? 2 : mode);
        mReq.d = DeviceUtils2.getQua();
        if ((mode == 1) || (mode == 0))
            mReq.c = BrowserEngine.getInstance().getAccountManager().getLoginInfo();

        WUPRequest wupRequest = new WUPRequest();
        wupRequest.setServerName("transporter");
        wupRequest.setFuncName("getMbItems");
        wupRequest.put("stReq", mReq);
        sendRequest(wupRequest, (byte)0, Integer.valueOf(mode), true);
    }

    public void removeCallback(FastSpreadCallback callback)
    {
        if ((callback != null) && (this.callbacks != null) && 
                (this.callbacks.contains(callback)))
            this.callbacks.remove(callback);
    }

    /**
     * When the LAN link is bound and the share passes checkSpreadAllowed(2), the current share
     * starts as a LAN task: types 4 and 1 show a progress dialog whose confirm pauses sending and
     * closes the listener, and other types show the share dialog and dismiss. Without a LAN
     * binding, FastSpreadDialog2 opens in mode 0 with a message.
     */
    public void startSpread(ShareInfo info)
    {
        if (spreadManager().isBound())
        {
            if (checkSpreadAllowed(2))
            {
                if ((info != null) && (spreadManager().isBound()))
                {
                    shareCurrent();
                    if ((info.getType() != 4) && (info.getType() != 1))
                    {
                        FastSpreadView3.showShareDialog(info);
                        notifyDismissed();
                    }
                    else {
                        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
                        if (activity != null) {
                            com.tencent.mtt.browser.share.lanfile.SpreadDialog dialog = new com.tencent.mtt.browser.share.lanfile.SpreadDialog(activity, info);
                            dialog.setListener(new com.tencent.mtt.browser.share.lanfile.SpreadDialog.SpreadDialogListener() {
                                public void onRetry() {
                                    FastSpreadManager.this.shareCurrent();
                                }

                                public void onConfirm()
                                {
                                    FastSpreadManager.this.spreadManager().pauseSending();
                                    FastSpreadManager.this.notifyClosed();
                                }

                                public void onCancel()
                                {
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            }
        } else {
            Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if (activity != null)
                createFastSpreadDialog(activity, 0, ResourceHelper.getStringById(R.string.ag_)).show();
        }
    }

    /**
     * Unwraps wrapped URLs first. The first prefix is a device QR code: the spread dialog opens
     * and the guid parameter is bound, without a callback but with a toast if the device is
     * already known, with a callback otherwise. The second prefix gives the LAN link its binding
     * from the whole URL, and other URLs are ignored.
     */
    void handleUrl(String url)
    {
        if (StringUtils.isEmpty(url))
            return;
        if (UrlUtils2.needsUnwrap(url)) {
            url = UrlUtils2.unwrapUrl(url);
        }
        if (url.startsWith("http://sc.share.example/qr/fx/?guid="))
        {
            Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if (activity != null) {
                createSpreadDialog(activity).show();
            }

            HashMap datas = UrlUtils.getUrlParam(url);
            boolean isValid = (datas != null) && (datas.size() > 0);
            if (isValid)
            {
                String guid = (String)datas.get("guid");
                if (containsDevice(guid))
                {
                    ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.afx), 0);
                    sendBind(guid, false);
                }
                else {
                    sendBind(guid, true);
                }
            }
        }
        else if (url.startsWith("http://kp.share.example/qr?uuid="))
        {
            spreadManager().setBindInfo(new TransferConfig(url));
        }
    }

    /**
     * Needs a signed-in account and a WUP context; the data bytes go both into the request and
     * into the bind object, so handleBindDataResponse can pass them to callbacks on success.
     */
    public void sendUnbindWithData(String qrGroupId, byte[] data)
    {
        WupRequestManager wupManager;
        AccountInfo account = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();
        wupManager = BrowserEngine.getInstance().getWupContext();
        if ((account != null) && (wupManager != null))
        {
            SetBindInfoReq req = new SetBindInfoReq();
            req.a = BrowserEngine.getInstance().getCommUserBase();
            req.b = 2;
            req.c = 1;
            req.d = qrGroupId;
            req.f = DeviceUtils2.getQua();
            req.g = data;
            WUPRequest wupRequest = new WUPRequest();
            wupRequest.setServerName("bindrelation");
            wupRequest.setFuncName("setBindInfo");
            wupRequest.put("stReq", req);
            sendRequest(wupRequest, (byte)4, data, true);
        }
    }

    /**
     * True when both lists are null, or when both have the same size and every item of curItems
     * has an item in newItems with the same hex id, ignoring case, and the same device name. Order
     * is ignored and only one direction is checked, so [A, A] and [A, B] count as the same.
     */
    public boolean sameItems(ArrayList<MbItem> curItems, ArrayList<MbItem> newItems) {
        if ((curItems == null) && (newItems == null))
            return true;
        if ((curItems == null) || (newItems == null))
            return false;
        if (curItems.size() != newItems.size())
            return false;
        int i = 0; for (int j = curItems.size(); i < j; i++)
        {
            MbItem tmpI = (MbItem)curItems.get(i);
            String tmpId = StringUtils.byteToHexString(tmpI.id);
            String tmpAc = tmpI.deviceName;

            boolean isSame = false;
            int k = 0; for (int l = newItems.size(); k < l; k++)
            {
                MbItem item = (MbItem)newItems.get(k);
                String id = StringUtils.byteToHexString(item.id);
                String ac = item.deviceName;
                try {
                    if (id.equalsIgnoreCase(tmpId)) {
                        // A null device name on either side ends in no match: a null on the new
                        // side fails equalsIgnoreCase, and a null on the current side throws and
                        // is caught.
                        if ((ac != "") || (tmpAc != ""))
                            isSame = tmpAc.equalsIgnoreCase(ac);
                        else
                            isSame = true;
                    }
                } catch (Exception ex) {
                    isSame = false;
                }
                if (isSame)
                    break;
            }
            if (!isSame)
                return false;
        }
        return true;
    }

    /**
     * Signed-in users query mode 0, others mode 2.
     */
    public void requestDefaultItems() {
        int defaultMode = BrowserEngine.getInstance().getAccountManager().isLoggedIn() ? 0 : 2;
        getInstance().requestMbItems(defaultMode);
    }

    /**
     * Only file shares, type 4, are checked. A missing path or file gives a toast and false. Above
     * 10485760 as measured by getFileSize with unit 0, mode 1 is always refused and mode 2 only
     * while the LAN state is 0, each with an error dialog; other modes pass.
     */
    public boolean checkSpreadAllowed(int mode) {
        ShareInfo info = getShareInfo();
        if (info.getType() == 4)
        {
            if ((TextUtils.isEmpty(info.getSrcPath())) || (!new File(info.getSrcPath()).exists()))
            {
                ToastHelper.showBottomToast(R.string.xj, 0);
                return false;
            }
            float size = BrowserFileHelper.getFileSize(new File(info.getSrcPath()), (byte)0);
            if (size > 10485760.0F) {
                if (mode == 1)
                {
                    showErrorDialog(R.string.agc);

                    return false;
                }
                if ((mode == 2) && (getInstance().spreadManager().getState() == 0))
                {
                    showErrorDialog(R.string.agd);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Looks for the id first in the QR list without account devices, then in the account list,
     * comparing hex ids ignoring case. Calling filterNewItems here can send bind-state requests
     * for devices found in both lists.
     */
    public boolean containsDevice(String qrGroupId) {
        if (StringUtils.isEmpty(qrGroupId)) {
            return false;
        }
        FastSpreadManager ins = getInstance();
        ArrayList webItems = ins.getDeviceItems(BrowserEngine.getInstance().getAccountManager().getAccountName());
        ArrayList qrItems = ins.getDeviceItems("qr_group");
        qrItems = ins.filterNewItems(webItems, qrItems);
        if ((qrItems != null) && (qrItems.size() > 0)) {
            int i = 0; for (int j = qrItems.size(); i < j; i++)
            {
                MbItem item = (MbItem)qrItems.get(i);
                String id = StringUtils.byteToHexString(item.id);
                if (qrGroupId.equalsIgnoreCase(id))
                    return true;
            }
        }
        if ((webItems != null) && (webItems.size() > 0)) {
            int i = 0; for (int j = webItems.size(); i < j; i++)
            {
                MbItem item = (MbItem)webItems.get(i);
                String id = StringUtils.byteToHexString(item.id);
                if (qrGroupId.equalsIgnoreCase(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A cached list is returned as is; on a miss the file is read and a non-null result cached, so
     * a missing file is read again next time. An empty account gives null.
     */
    public ArrayList<MbItem> getDeviceItems(String account) {
        ArrayList mbItems = null;
        if ((!StringUtils.isEmpty(account)) && (this.itemCache != null))
            if ((this.itemCache.size() > 0) && (this.itemCache.containsKey(account)))
            {
                mbItems = (ArrayList)this.itemCache.get(account);
            }
            else {
                mbItems = loadItemsFromFile(account);
                if ((mbItems != null) && (mbItems.size() >= 0))
                    this.itemCache.put(account, mbItems);
            }
        return mbItems;
    }

    /**
     * shareInfo wins when set; otherwise the current page's share bundle is used.
     */
    public ShareInfo getShareInfo()
    {
        return this.shareInfo == null ? BrowserEngine.getInstance().getCurrentPage().getShareBundle() : this.shareInfo;
    }

    public void notifyOpen() {
        if (this.listener != null)
            this.listener.onOpen();
    }

    /**
     * Signs out first, notes whether dialog 108 is on top, posts the tip dialog to the main thread
     * with the mode in arg2, then tells callbacks to hide.
     */
    public void showTipDialog(int mode)
    {
        BrowserEngine.getInstance().getAccountManager().logout();
        boolean isSaving = DialogRouter.getInstance().getTopDialogId() == 108;

        Message msg = this.handler.obtainMessage(4);
        msg.arg1 = (isSaving ? 1 : 0);
        msg.arg2 = mode;
        this.handler.sendMessage(msg);
        notifyHide();
    }

    public void notifyClosed() {
        if (this.listener != null) {
            this.listener.onClose();
            this.listener = null;
        }
    }

    /**
     * Loads the saved ids if needed and sends one bind-state request per id, holding the instance
     * lock while it walks them.
     */
    public synchronized void syncQrGroup() {
        if (this.qrGroupIds == null)
            this.qrGroupIds = loadQrGroupIds();
        if (this.qrGroupIds.size() > 0)
            for (String tId : this.qrGroupIds)
                syncBindState(tId);
    }

    /**
     * The id is saved before the sync request, so it stays on file even if the request fails.
     */
    public void addQrDevice(String qrDeviceId)
    {
        updateQrGroupId(qrDeviceId, true);
        syncBindState(qrDeviceId);
    }

    public void notifyDismissed() {
        if (this.listener != null) {
            this.listener.onDismiss();
            this.listener = null;
        }
    }

    /**
     * A local file is queued and started as a LAN task. A URL first prepares share pictures:
     * images send the picture file alone, other types send the title, URL and picture path, and a
     * failed preparation sends the title and URL without a picture. With neither, a task with the
     * title and a null URL is started.
     */
    public void shareCurrent()
    {
        final ShareInfo info = getShareInfo();
        final String url = info.getUrl();
        String srcPath = info.getSrcPath();
        if (srcPath != null)
        {
            ShareTask task = new ShareTask(new File(srcPath));
            spreadManager().enqueueTask(task);
            spreadManager().startTask(task);
        }
        else if (url != null)
        {
            SharePicLoader picLoader = new SharePicLoader();
            picLoader.prepare(getShareInfo(), new SharePicCallback()
            {
                public void onPicsReady(Bitmap mainBmp, Bitmap secondaryBmp, Bitmap largeBmp, File path) {
                    // getShareInfo is read again when the pictures are ready, so a change of
                    // shareInfo in between is seen here.
                    if (FastSpreadManager.this.getShareInfo().getType() == 1)
                        FastSpreadManager.this.spreadManager().startTask(new ShareTask(path));
                    else
                        FastSpreadManager.this.spreadManager().startTask(new ShareTask(FastSpreadManager.this.getShareInfo().getTitle(), url, path.getAbsolutePath()));
                }

                public void onFailed()
                {
                    FastSpreadManager.this.spreadManager().startTask(new ShareTask(FastSpreadManager.this.getShareInfo().getTitle(), url, null));
                }
            });
        }
        else {
            spreadManager().startTask(new ShareTask(getShareInfo().getTitle(), url, null));
        }
    }

    /**
     * Type 0 tells callbacks the query failed for the bound mode, 1 shows the failure notification
     * after 2 seconds, 2 turns the state off, and 3 and 4 go to onUnbindFailed, which does
     * nothing.
     */
    public void onWUPTaskFail(WUPRequestBase requestBase) {
        if (requestBase == null) {
            return;
        }
        switch (requestBase.getType()) {
        case 0:
            if (requestBase.getBindObject() != null) {
                int p = ((Integer)requestBase.getBindObject()).intValue();
                notifyMbFailed(p);
            }
            break;
        case 1:
            if (requestBase.getBindObject() != null) {
                Bundle b = (Bundle)requestBase.getBindObject();
                scheduleTransport(b);
            }
            break;
        case 2:
            onBindFailed();
            break;
        case 3:
            onUnbindFailed();
            break;
        case 4:
            onUnbindFailed();
            break;
        }
    }

    /**
     * A handler that returns false takes the same route as a failed request; type 0 and 1
     * responses without a bind object are ignored.
     */
    public void onWUPTaskSuccess(WUPRequestBase requestBase, WUPResponseBase respBase)
    {
        if ((requestBase == null) || (respBase == null)) {
            return;
        }
        switch (requestBase.getType()) {
        case 0:
            if (requestBase.getBindObject() != null)
            {
                int p = ((Integer)requestBase.getBindObject()).intValue();
                if (!handleMbResponse(respBase, p))
                    notifyMbFailed(p);
            }
            break;
        case 1:
            if (requestBase.getBindObject() != null)
            {
                if (!handleTransportResponse(respBase, (Bundle)requestBase.getBindObject())) {
                    scheduleTransport((Bundle)requestBase.getBindObject());
                }
            }
            break;
        case 2:
            if (!handleBindResponse(respBase)) {
                onBindFailed();
            }
            break;
        case 3:
            if ((requestBase.getBindObject() != null) && 
                    (!handleUnbindResponse(respBase, (String)requestBase.getBindObject()))) {
                onUnbindFailed();
            }
            break;
        case 4:
            // A type 4 request without bind data counts as handled.
            if ((requestBase.getBindObject() == null) || 
                    (handleBindDataResponse(respBase, (byte[])(byte[])requestBase.getBindObject()))) break;
            onUnbindFailed();
        }
    }

    /**
     * Saves each dirty key's non-empty cached list on the calling thread, then drops the dirty
     * list, and saves the QR ids under the instance lock.
     */
    public void shutdown()
    {
        if ((this.dirtyKeys != null) && (this.dirtyKeys.size() > 0) && (this.itemCache != null) && (this.itemCache.size() > 0))
        {
            for (String key : this.dirtyKeys)
            {
                ArrayList items = (ArrayList)this.itemCache.get(key);
                if ((items == null) || (items.size() <= 0)) {
                    continue;
                }
                saveDeviceItems(key, items);
            }
            this.dirtyKeys.clear();
            this.dirtyKeys = null;
        }
        synchronized (this) {
            saveQrGroupIds(this.qrGroupIds);
        }
    }
}
