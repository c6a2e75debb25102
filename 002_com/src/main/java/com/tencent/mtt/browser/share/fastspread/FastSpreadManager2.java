/*
 * Turns pushed share messages (links, images, videos, files) into browser actions. Each one is
 * either opened at once or held and announced in a grouped status-bar notification, whose tap
 * brings the group back through handleShareIntent. postSingle and postBatch hand raw push data to
 * a handler on the main looper. That handler decodes each entry with parseItem, picks an open mode
 * with resolveOpenType and routes per-type groups to openGroup or showGroupNotification.
 * pendingItems holds items received while the browser is not in front, while itemsByType and
 * currentType hold the groups shown in the share list, which pickNextList consumes in a fixed type
 * order. setRemoteService must be called before any path that reads remoteService.
 */
package com.tencent.mtt.browser.share.fastspread;

import MTT.CommMsg;
import MTT.Message;
import MTT.MessageBindChange;
import MTT.MessageCMD;
import MTT.MessageFile;
import MTT.MessageImage;
import MTT.MessageUrl;
import MTT.MessageVideo;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.android.browserirob.R;
import com.qq.taf.jce.JceDecodeException;
import com.qq.taf.jce.JceInputStream;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.file.FilePageParamFactory;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.push.PushJceCodec;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.service.PushRemoteService;
import com.tencent.mtt.browser.push.tips.PushServiceClient;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.external.reader.imageviewer.ImageViewerWindow;
import com.tencent.mtt.video.export.H5VideoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FastSpreadManager2
{
    public FastSpreadManager2()
    {

    }
    
    /**
     * Created lazily by getInstance; the delayed callback in openCurrentAndRefresh reaches the
     * shared state through it.
     */
    private static FastSpreadManager2 instance;
    
    /**
     * Values for android.os.Message.what; PushHandler.handleMessage switches on the matching
     * literals 1 and 2, so changing these means changing those cases too.
     */
    private final int MSG_SINGLE = 1;
    private final int MSG_BATCH = 2;
    
    /**
     * Creates the instance on the first call and returns the same one afterwards, so pendingItems,
     * itemsByType and currentType are shared by every caller of getInstance.
     */
    public static FastSpreadManager2 getInstance()
    {
        if(instance == null)
            instance = new FastSpreadManager2();
        return instance;
    }
    
    /**
     * Needs a non-empty list, since l.get(l.size()-1) throws on an empty one; only the last
     * element is handed to handleVideoInfo together with its resume position.
     */
    private void openVideoGroup(List<SpreadDeviceInfo> l)
    {
        //最后一个视频进入当前Tab
        SpreadDeviceInfo last = l.get(l.size()-1);
        // Builds the video description from the fields parseItem fills for type 2: deviceId holds
        // the page URL, extraInfo the video URL, deviceModel the title and the sort key the
        // position in milliseconds.
        H5VideoInfo info = new H5VideoInfo();
        info.mWebUrl = last.deviceId;
        info.mVideoUrl = last.extraInfo;
        info.mWebTitle = last.deviceModel;
        info.mPostion = last.getSortKey();
        BrowserEngine.getInstance().handleVideoInfo(info);
        //其余视频延时逐个打开
        for(int i = l.size()-2; i >= 0; i--)
        {
            final SpreadDeviceInfo item = l.get(i);
            
            // Each remaining item is posted with the same 200 ms delay, not a growing one, so they
            // run back to back about 200 ms later, second-last first, each through openSpreadItem
            // with mode 15. new Handler() binds to the calling thread's looper, so this must run
            // on a looper thread.
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    openSpreadItem(item, 15);
                }
            }, 200);
        }
    }
    
    /**
     * 混合类型分组，需要打开file和url两种类型
     */
    private void openMixedGroup(List<SpreadDeviceInfo> l)
    {
        // Keeps the file browser window from opening more than once per group, however many
        // non-web items there are; it shows the whole temp directory rather than a single file.
        boolean bFileOpened = false;
        for(int i = 0; i < l.size(); i++)
        {
            SpreadDeviceInfo item = l.get(i);
            // Web URLs are handed one by one to the spread manager; every other entry is taken to
            // be a file in the temp directory.
            if(com.tencent.common.utils.UrlUtils.isWebUrl(item.deviceId))
            {
                FastSpreadManager.getInstance().spreadManager().onEvent(item);
            }
            else if(!bFileOpened)
            {
                FilePageParam fp = FilePageParamFactory.createPathPageParam(BrowserFileHelper.getTempDir().getAbsolutePath(), true);
                fp.shareMode = true;
                Bundle b = FileBrowserWindow.createParamBundle(fp, true);
                b.putInt("filefromwhere", 13);
                FunctionWindowManager.getInstance().openFunctionWindow(105, b);
                bFileOpened = true;
            }
        }
    }
    
    /**
     * 返回打开方式：0 通知栏提示，1 直接打开，2 分组展示
     */
    int resolveOpenType(Message message, boolean bBatch)
    {
        //不在前台，即弹通知提示
        if(remoteService.getServiceState() != 0 ||
                !FunctionWindowManager.getInstance().isMainActivityOnTop())
        {
            // Not in front means the remote service reports a state other than 0 or the main
            // activity is not on top; this needs remoteService to be set. A batch never yields 1.
            // For a single message, openMode 2 or a file message (type 5) forces grouping, so a
            // type 0 message with openMode 0 in the foreground gives 1.
            return 0;
        }
        else if(bBatch || message != null && (message.openMode == 2 || message.type == 5))
            return 2;
        else
            return 1;
    }
    
    /**
     * 解析单条推送消息
     */
    SpreadDeviceInfo parseItem(RawPushData raw)
    {
        // Decodes the outer CommMsg, then the Message in its payload, then the type-specific body
        // from a JCE stream set to utf8; decode errors propagate to the caller. The result reuses
        // SpreadDeviceInfo fields: errorCode holds the message type, deviceName the sender,
        // deviceModel the title and deviceId the URL.
        CommMsg msg = PushJceCodec.decodeCommMsg(raw);
        Message message = PushJceCodec.decodeMessage(msg.payload);
        
        SpreadDeviceInfo item = new SpreadDeviceInfo();
        item.deviceName = message.senderName;
        JceInputStream jce = new JceInputStream(message.body);
        jce.setServerEncoding("utf8");
        final int msgType = message.type;
        
        // For a type other than 0, 2, 4 or 5 the item is still returned, with only deviceName set
        // and errorCode left as SpreadDeviceInfo initialises it.
        switch(msgType)
        {
        case 5:
            MessageFile file = new MessageFile();
            file.readFrom(jce);
            item.errorCode = 5;
            item.deviceModel = file.title;
            // For files, deviceId holds file.url while url holds the separate download URL;
            // timestamp is filled only for this type.
            item.deviceId = file.url;
            item.timestamp = file.timestamp;
            item.url = file.downloadUrl;
            break;
        case 4:
            MessageImage image = new MessageImage();
            image.readFrom(jce);
            item.errorCode = 4;
            item.deviceModel = image.title;
            item.deviceId = image.url;
            break;
        case 0:
            MessageUrl m = new MessageUrl();
            m.readFrom(jce);
            item.errorCode = 0;
            item.deviceModel = m.title;
            item.deviceId = m.url;
            break;
        case 2:
            MessageVideo video = new MessageVideo();
            video.readFrom(jce);
            item.errorCode = 2;
            item.deviceModel = video.title;
            item.deviceId = video.webUrl;
            item.extraInfo = video.videoUrl;
            // The cast applies to position and duration alone, before the multiply, so a position
            // of 12 becomes 12000; openVideoGroup and openSpreadItem read this back through
            // getSortKey.
            item.setSortKeys((int) video.position * 1000, (int) video.duration * 1000);
            break;
        }
        
        return item;
    }
    
    /**
     * Items received while the browser was not in front. Entries stay here after their
     * notification is shown, so each new notification for a type lists every pending item of that
     * type; they leave only through removeItemsOfType or a rebuild in setPendingList.
     */
    List<SpreadDeviceInfo> pendingItems = new ArrayList<SpreadDeviceInfo>();
    
    
    public void removeItemsOfType(int type)
    {
        // Matches are collected first and removed afterwards, since removing inside the for-each
        // over pendingItems would throw ConcurrentModificationException.
        List<SpreadDeviceInfo> list = new ArrayList();
        for(SpreadDeviceInfo raw : pendingItems)
        {
            if(raw.errorCode == type)
                list.add(raw);
        }
        pendingItems.removeAll(list);
        NotificationManager notifyManager = (NotificationManager) BrowserEngine.getInstance().getContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Cancels the notification that showGroupNotification and showReceivedNotification post
        // for this type under the same id; type 4, for example, uses 109998.
        notifyManager.cancel(109994+type);
    }
    
    public void handleShareIntent(Bundle bundle)
    {
        // Reads what showGroupNotification or openGroup packed: the open type, the message type
        // and the serialized item list. Without ExtraUrlList nothing happens; an open type of 0,
        // as the notification intent sets it, only records the pending-remove id.
        int openType = bundle.getInt("share_open_type", -1);
        ArrayList urlList = (ArrayList)bundle.getSerializable("ExtraUrlList");
        if(urlList != null)
        {
            int msgType = bundle.getInt("share_msg_type", -1);
            PushServiceClient.getInstance().setPendingRemoveId(msgType);
            if(openType == 1)
            {
                BrowserEngine.getInstance().openUrlList(urlList, msgType);
                StatManager3.getInstance().reportBehaviorOnce("N181");
            }
            else if(openType == 2)
            {
                // Adds the items to itemsByType, which also moves currentType to the last item's
                // type, so the list shown is that type's group, including items classified earlier
                // and not yet cleared.
                classifyItems(urlList);
                List<SpreadDeviceInfo> list = getCurrentList();
                BrowserEngine.getInstance().getTabManager().showShareList(list);
                StatManager3.getInstance().reportBehaviorOnce("N178");
                // Null entries are skipped; every other entry must be a SpreadDeviceInfo or the
                // cast throws.
                for(int i = 0; i < urlList.size(); i++)
                {
                    if(urlList.get(i) != null)
                        FastSpreadManager.getInstance().reportSendStatus(((SpreadDeviceInfo)urlList.get(i)).deviceModel, true);
                }
            }
        }
    }
    
    /**
     * Set through setRemoteService; resolveOpenType and the notification methods dereference it
     * directly, so it must be set before they run.
     */
    private PushRemoteService remoteService;
    
    public void setRemoteService(PushRemoteService remoteService) {
        this.remoteService = remoteService;
    }
    
    /**
     * Main-looper handler, created lazily by whichever of postSingle, postBatch or
     * handleBindChange runs first.
     */
    private PushHandler pushHandler;
    
    void openSpreadItem (SpreadDeviceInfo item, int mode)
    {
        // openUrlSync returns the id of the tab it opened, or -1 when none; only for a real tab
        // and an item carrying a sort key (videos from parseItem) is the video position pushed
        // into that tab's web view.
        int id = BrowserEngine.getInstance().openUrlSync(item.deviceId, mode, (byte) 27);
        if(item.hasSortKey() && id != -1)
        {
            BrowserTab tab = BrowserEngine.getInstance().getTabManager().getTabById(id);
            if(tab != null)
            {
                BrowserPage page = tab.getPage();
                // Pages other than X5PageContainer have no such web view, so the position is
                // dropped for them.
                if(page != null && page instanceof X5PageContainer)
                    ((X5PageContainer)page).getWebView().setSharedVideoTime(item.getSortKey());
            }
        }
    }
    
    void showReceivedNotification(String fromWho, String deviceModel, String deviceId, int type)
    {
        // Does nothing unless the remote service reports itself enabled. The label string is
        // chosen by message type, falling back to ag6 for links and any other type.
        if(remoteService.isEnabled())
        {
            String defString = remoteService.getString(R.string.ag6);
            if(type == 4)
            {
                defString = remoteService.getString(R.string.ag7);
                StatManager3.getInstance().reportBehaviorOnce("img_rev_suc");
            }
            else if(type == 2)
            {
                defString = remoteService.getString(R.string.ag8);
                StatManager3.getInstance().reportBehaviorOnce("video_rev_suc");
            }
            else if(type == 5)
            {
                defString = remoteService.getString(R.string.ag9);
                StatManager3.getInstance().reportBehaviorOnce("video_rev_suc");
            }
            Resources res = remoteService.getResources();
            
            // Ongoing and not auto-cancelled, so it stays until its id is cancelled; that id,
            // 109994 plus the type, is the one showGroupNotification cancels and reuses, so a
            // later group notification replaces this one.
            PendingIntent launchIntent = PendingIntent.getActivity(remoteService, 109994,
                    new Intent(), 0);
            NotificationBuilder builder = new NotificationBuilder(remoteService);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            builder.setContentIntent(launchIntent);
            builder.setLargeIcon(NotificationHelper.getLargeIcon(remoteService));
            builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_finished);
            // The title is the sender followed by af1 filled with the type label; the body is the
            // item's title in quotes.
            String notifyTitle = fromWho + res.getString(R.string.af1, defString);
            builder.setContentTitle(notifyTitle);
            builder.setTicker(notifyTitle);
            builder.setContentText("\"" + deviceModel + "\"");
            NotificationManager notifyManager = (NotificationManager) remoteService.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notifyManager.notify(109994+type, builder.build());
        }
    }


    
    /**
     * 用之前的推送消息重建待处理列表
     */
    public void setPendingList(List<RawPushData> l)
    {
        // A null or empty list returns before clearing, so the existing pending items survive;
        // otherwise the list is rebuilt from scratch.
        if(l == null || l.size() == 0)
            return;
        pendingItems.clear();
        for(RawPushData raw : l)
        {
            // Only entries with msgId 211 are parsed; any failure in parseItem, including runtime
            // errors, is swallowed and that entry skipped.
            if(raw.msgId == 211)
            {
                try
                {
                    SpreadDeviceInfo item = parseItem(raw);
                    if(item != null)
                        pendingItems.add(item);
                }catch(Throwable t){}
            }
        }
    }

    /**
     * 发送分组通知
     * @param l 同组消息列表
     * @param errCode 消息类型
     */
    void showGroupNotification(List<SpreadDeviceInfo> l, int errCode)
    {
        // Nothing is shown when the remote service is disabled, the list is null or empty, or the
        // last item's URL does not resolve through resolveShareUrl.
        if(remoteService.isEnabled())
        {
            Resources res = remoteService.getResources();
            // The tap intent carries the whole group back to MainActivity with share_open_type 0,
            // under the keys handleShareIntent reads.
            Intent i = new Intent(remoteService, MainActivity.class);
            i.setAction("com.android.browserirob.action.VIEW_IN_VALID_WND");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("share_open_type", 0);
            i.putExtra("share_msg_type", errCode);
            i.putExtra("self_request", true);
            i.putExtra("fromWhere", (byte) 27);
            if(l != null && l.size() > 0)
            {
                String result = null;
                // The last item supplies the URL to resolve, the title in the heading, and the
                // sender in the single-item ticker.
                SpreadDeviceInfo si = l.get(l.size()-1);
                result = UrlUtils2.resolveShareUrl(l.get(l.size()-1).deviceId);
                if(result != null)
                {
                    // Appending the current time makes the intent data differ from any earlier
                    // one, so PendingIntent.getActivity with flags 0 does not return an older
                    // matching PendingIntent carrying an earlier ExtraUrlList.
                    i.setData(Uri.parse(result + System.currentTimeMillis()));
                    i.putExtra("ExtraUrlList", (Serializable)l);
                    // Request code and notification id are both 109994 plus the type, giving one
                    // notification per type.
                    PendingIntent launchIntent = PendingIntent.getActivity(remoteService, 109994 + errCode, i, 0);
                    NotificationBuilder builder = new NotificationBuilder(remoteService);
                    builder.setWhen(System.currentTimeMillis());
                    builder.setOngoing(true);
                    builder.setAutoCancel(false);
                    builder.setContentIntent(launchIntent);
                    String defString = remoteService.getString(R.string.ag6);
                    if(errCode == 4)
                    {
                        defString = remoteService.getString(R.string.ag7);
                    }
                    else if(errCode == 2)
                    {
                        defString = remoteService.getString(R.string.ag8);
                    }
                    else if(errCode == 5)
                    {
                        defString = remoteService.getString(R.string.ag9);
                    }
                    
                    builder.setLargeIcon(NotificationHelper.getLargeIcon(remoteService));
                    builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_finished);
                    builder.setContentTitle(res.getString(R.string.aev, defString) + "-" + "\"" + si.deviceModel + "\"");
                    if(l.size() == 1)
                    {
                        builder.setTicker(si.deviceName + res.getString(R.string.af1, defString));
                        builder.setContentText("\"" + si.deviceModel + "\"");
                    }
                    else
                    {
                        // For several items the ticker gives the count, and the body lists titles
                        // from last to first, each quoted and followed by 、, with the final
                        // separator cut off: titles A, B, C give "C"、"B"、"A".
                        builder.setTicker(remoteService.getString(R.string.af2, l.size(), defString));
                        String deviceIdList = "";
                        int i0 = l.size()-1;
                        while(i0 >= 0)
                        {
                            deviceIdList+= "\"" + l.get(i0).deviceModel + "\"" + "、";
                            i0--;
                        }
                        builder.setContentText(deviceIdList.substring(0, deviceIdList.length()-1));
                    }
                    NotificationManager notifyManager = (NotificationManager) remoteService.getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    // Cancelling before notifying replaces any notification of this type,
                    // including one from showReceivedNotification, with the fresh group.
                    notifyManager.cancel(109994 + errCode);
                    notifyManager.notify(109994 + errCode, builder.build());
                }
            }
        }
    }
    
    /**
     * 打开分组，若其中存在不合法url需去除
     * @param l 同组消息列表
     * @param errCode 消息类型
     */
    void openGroup(List<SpreadDeviceInfo> l, int errCode, int openType)
    {
        // Uses the same keys handleShareIntent reads, plus share_open_page and the open type
        // passed in.
        Bundle b = new Bundle();
        b.putBoolean("self_request", true);
        b.putBoolean("share_open_page", true);
        b.putInt("share_msg_type", errCode);
        b.putInt("share_open_type", openType);
        b.putByte("fromWhere", (byte) 27);
        List<SpreadDeviceInfo> removeList = new ArrayList();
        //l里面的url有可能无法解析，重设l
        for(SpreadDeviceInfo dt : l)
        {
            // Items whose URL does not resolve are removed from l itself, so the caller's list
            // shrinks. Each resolvable item overwrites ExtraNewUrl, which leaves the last one's
            // URL in the bundle.
            String url = UrlUtils2.resolveShareUrl(dt.deviceId);
            if(url == null)
            {
                removeList.add(dt);
                continue;
            }
            b.putString("ExtraNewUrl",url);
        }
        // Removal waits until after the loop, because removing while iterating would throw
        // ConcurrentModificationException.
        l.removeAll(removeList);
        b.putSerializable("ExtraUrlList", (Serializable)l);
        // If pushBundle returns false, the group is posted as a notification instead; if no
        // service instance exists, nothing happens.
        PushRemoteService srv = PushRemoteService.getInstance();
        if(srv != null && !srv.pushBundle(b))
            showGroupNotification(l, errCode);
    }
    
    /**
     * Only queues the data; decoding and routing happen later in PushHandler on the main thread.
     */
    public void postSingle(boolean bInited, RawPushData obj)
    {
        if(pushHandler == null)
            pushHandler = new PushHandler(Looper.getMainLooper());
        android.os.Message msg = pushHandler.obtainMessage();
        msg.what = MSG_SINGLE;
        msg.obj = obj;
        msg.sendToTarget();
    }
    
    /**
     * Decodes each entry on the calling thread to sort it. Entries of the four share types go into
     * one MSG_BATCH message queued after the loop, and every other entry is posted on its own as
     * MSG_SINGLE first. The batch message is sent even when nothing matched, carrying an empty
     * list, and l must not be null.
     */
    public void postBatch(boolean bInited, List<RawPushData> l)
    {
        if(pushHandler == null)
            pushHandler = new PushHandler(Looper.getMainLooper());
        List<RawPushData> specailList = new ArrayList();
        for(RawPushData raw : l)
        {
            CommMsg msg = PushJceCodec.decodeCommMsg(raw);
            Message message = PushJceCodec.decodeMessage(msg.payload);
            switch(message.type)
            {
            case 5:
            case 0:
            case 2:
            case 4:
                specailList.add(raw);
                break;
            default:
                postSingle(bInited, raw);
            }
        }
        android.os.Message msg = pushHandler.obtainMessage();
        msg.what = MSG_BATCH;
        msg.obj = specailList;
        msg.sendToTarget();
    }
    
    /**
     * Handles messages from postSingle and postBatch in the order they were sent, on the main
     * looper.
     */
    @SuppressLint("HandlerLeak")
    private class PushHandler extends Handler
    {
        public PushHandler(Looper loop)
        {
            super(loop);
        }
        
        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
            // Single message: only the four share types lead to any action; other types fall
            // through.
            case 1:
                RawPushData raw = (RawPushData)msg.obj;
                CommMsg msgi = PushJceCodec.decodeCommMsg(raw);
                Message message = PushJceCodec.decodeMessage(msgi.payload);
                switch(message.type)
                {
                case 5:
                case 0:
                case 2:
                case 4:
                    SpreadDeviceInfo item = null;
                    try
                    {
                        // A parse failure leaves item null and the message is dropped without
                        // notice.
                        item = parseItem(raw);
                    }catch(Exception ex){}
                    if(item != null)
                    {
                        // In front (1 or 2), a received notification is posted and the item is
                        // opened as a one-item group; openGroup may still fall back to a group
                        // notification. Not in front (0), it joins pendingItems and only its own
                        // type's group is re-notified, so a second image received in the
                        // background yields a notification listing both.
                        int openType = resolveOpenType(message, false);
                        if(openType == 2 || openType == 1)
                        {
                            showReceivedNotification(item.deviceName, item.deviceModel, item.deviceId, item.errorCode);
                            //单条直接打开
                            ArrayList<SpreadDeviceInfo> l = new ArrayList();
                            l.add(item);
                            openGroup(l, message.type, openType);
                            if(message.type == 2)
                                StatManager3.getInstance().reportBehaviorOnce("N431");
                        }
                        else if(openType == 0)
                        {
                            pendingItems.add(item);
                            dispatchGroups(pendingItems, item.errorCode, openType);
                        }
                        StatManager3.getInstance().reportBehaviorOnce("N421");
                    }
                    break;
                }
                break;
            case 2:
                // Batch: entries are parsed with no try here, so an exception from parseItem
                // propagates out of handleMessage and nothing is dispatched. Otherwise all items
                // join pendingItems and every type's group is dispatched with open type 0 or 2.
                List<RawPushData> batchList = (List<RawPushData>)msg.obj;
                List<SpreadDeviceInfo> sInfos = new ArrayList();
                for(RawPushData dt : batchList)
                {
                    sInfos.add(parseItem(dt));
                }
                pendingItems.addAll(sInfos);
                {
                    int openType = resolveOpenType(null, true);
                    dispatchGroups(pendingItems, -1, openType);
                }
                break;
            }
        }
        
        /**
         * 按类型分组后分发
         * @param l 待分组列表
         * @param type 指定分组类型，-1分发所有类型，其他值仅分发指定类型
         */
        private void dispatchGroups(List<SpreadDeviceInfo> l, int type, int openType)
        {
            // Splits by the type stored in errorCode, and items of any other type join no group;
            // N431 is reported for each video item seen.
            List<SpreadDeviceInfo> urlList = new ArrayList();
            List<SpreadDeviceInfo> imageList = new ArrayList();
            List<SpreadDeviceInfo> videoList = new ArrayList();
            List<SpreadDeviceInfo> fileList = new ArrayList();
            for(SpreadDeviceInfo dt : l)
            {
                switch (dt.errorCode)
                {
                case 5:
                    fileList.add(dt);
                    break;
                case 0:
                    urlList.add(dt);
                    break;
                case 2:
                    videoList.add(dt);
                    StatManager3.getInstance().reportBehaviorOnce("N431");
                    break;
                case 4:
                    imageList.add(dt);
                    break;
                }
            }
            // With -1, every non-empty group is routed in the order links, images, videos, files;
            // a specific type routes only that group. Empty groups are never routed.
            if(type == -1)
            {
                if(urlList.size() > 0)
                    routeGroup(urlList, 0, openType);
                if(imageList.size() > 0)
                    routeGroup(imageList, 4, openType);
                if(videoList.size() > 0)
                    routeGroup(videoList, 2, openType);
                if(fileList.size() > 0)
                    routeGroup(fileList, 5, openType);
            }
            else if(type == 0)
            {
                if(urlList.size() > 0)
                    routeGroup(urlList, 0, openType);
            }
            else if(type == 4)
            {
                if(imageList.size() > 0)
                    routeGroup(imageList, 4, openType);
            }
            else if(type == 2)
            {
                if(videoList.size() > 0)
                    routeGroup(videoList, 2, openType);
            }
            else if(type == 5)
            {
                if(fileList.size() > 0)
                    routeGroup(fileList, 5, openType);
            }
        }

        /**
         * Only open types 0 and 2 act here; 1 cannot arrive, since a batch never resolves to 1 and
         * the single path calls dispatchGroups only with 0.
         */
        private void routeGroup(List<SpreadDeviceInfo> l, int errCode, int openType)
        {
            if(openType == 0)
            {
                showGroupNotification(l, errCode);
            }
            else if(openType == 2)
            {
                openGroup(l, errCode, openType);
            }
        }
        
    }
    
    /**
     * Callable from any thread: off the main looper it re-posts itself to the main handler and
     * returns, so decoding and the notification run on the main thread.
     */
    public void handleBindChange(final byte[] data)
    {
        if(Looper.myLooper() != Looper.getMainLooper())
        {
            if(pushHandler == null)
                pushHandler = new PushHandler(Looper.getMainLooper());
            pushHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleBindChange(data);
                }
            });
        }
        else
        {
            // Null or empty data, or a body that fails to decode, is ignored.
            if(data == null || data.length <= 0)
                return;
            MessageBindChange change = new MessageBindChange();
            JceInputStream jce = new JceInputStream(data);
            jce.setServerEncoding("UTF-8");
            try
            {
                change.readFrom(jce);
            }
            catch (JceDecodeException e)
            {
                return;
            }
            if(change != null)
            {
                // Only change type 3 acts: it raises an ongoing notification under its own id
                // 109993, whose tap sends the device_logout action to MainActivity.
                if(change.changeType == 3)
                {
                    Intent intent = new Intent(remoteService, MainActivity.class);
                    intent.setAction("device_logout");
                    PendingIntent launchIntent = PendingIntent.getActivity(remoteService, 0,
                            intent, 0);
                    NotificationBuilder builder = new NotificationBuilder(remoteService);
                    builder.setWhen(System.currentTimeMillis());
                    builder.setOngoing(true);
                    builder.setAutoCancel(false);
                    builder.setContentIntent(launchIntent);
                    builder.setLargeIcon(NotificationHelper.getLargeIcon(remoteService));
                    builder.setSmallIcon(com.tencent.mtt.R.drawable.common_notification_ticker_icon);
                    String title = remoteService.getString(R.string.j);
                    String content = remoteService.getString(R.string.ag3);
                    builder.setTicker(title);
                    builder.setContentTitle(content);
                    builder.setContentText(content);
                    NotificationManager notifyManager = (NotificationManager) remoteService.getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    notifyManager.notify(109993, builder.build());
                }
            }
        }
    }
    
    /**
     * Type of the group shown in the share list; -1 until classifyItems or pickNextList sets it.
     */
    private int currentType = -1;
    
    public int getCurrentType() {
        return currentType;
    }

    /**
     * Share-list groups keyed by message type. Lists are created on first use and cleared in
     * place, never removed, so an empty list marks a consumed type.
     */
    private SparseArray<ArrayList<SpreadDeviceInfo>> itemsByType = new SparseArray();

    /**
     * Returns the live list, not a copy, or null when currentType is -1 or has no group.
     */
    public List<SpreadDeviceInfo> getCurrentList()
    {
        return itemsByType.get(currentType);
    }
    
    /**
     * Clears the tab manager's pending tabs whatever the type; a type with no group is skipped.
     */
    public void clearType(int type)
    {
        BrowserEngine.getInstance().getTabManager().clearPendingTabs();
        if(itemsByType.get(type) != null)
            itemsByType.get(type).clear();
    }
    
    /**
     * Appends each item to its type's list and sets currentType to each item's type in turn, so it
     * ends as the last item's type. That holds even for a type outside 0, 2, 4 and 5, for which no
     * list exists, so getCurrentList then returns null. An empty input leaves currentType
     * unchanged.
     */
    public void classifyItems(List<SpreadDeviceInfo> l)
    {
        ArrayList<SpreadDeviceInfo> list;
        for(SpreadDeviceInfo dt : l)
        {
            switch (dt.errorCode)
            {
            case 5:
                
                list = itemsByType.get(5);
                if(list == null)
                {
                    list = new ArrayList<SpreadDeviceInfo>();
                    itemsByType.put(5, list);
                }
                list.add(dt);
                break;
                
            case 0:
                
                list = itemsByType.get(0);
                if(list == null)
                {
                    list = new ArrayList<SpreadDeviceInfo>();
                    itemsByType.put(0, list);
                }
                list.add(dt);
                break;
               
            case 2:
                
                list = itemsByType.get(2);
                if(list == null)
                {
                    list = new ArrayList<SpreadDeviceInfo>();
                    itemsByType.put(2, list);
                }
                list.add(dt);
                break;
            case 4:

                list = itemsByType.get(4);
                if(list == null)
                {
                    list = new ArrayList<SpreadDeviceInfo>();
                    itemsByType.put(4, list);
                }
                list.add(dt);
                break;
            }
            currentType = dt.errorCode;
        }
    }
    
    /**
     * Hands a group to its opener by type and ignores other types; type 5 goes through
     * openMixedGroup, which handles both web links and files.
     */
    public void openByType(List<SpreadDeviceInfo> l, int type)
    {
        switch (type)
        {
        case 5:
            openMixedGroup(l);
            break;
        case 0:
            openWebGroup(l);
            break;
        case 2:
            openVideoGroup(l);
            StatManager3.getInstance().reportBehaviorOnce("N160");
            break;
        case 4:
            openInReader(l);
            StatManager3.getInstance().reportBehaviorOnce("N161");
            break;
        }
    }
    
    /**
     * Collects URLs from last to first, so the image viewer starts at index 0 with the last item.
     */
    private void openInReader(List<SpreadDeviceInfo> l)
    {
        LinkedList<String> urls = new LinkedList<String>();
        for(int i = l.size()-1; i >= 0; i--)
        {
            urls.add(l.get(i).deviceId);
        }
        ImageViewerWindow.showImageListWithReferrer(urls, 0, null, null);
    }
    
    private void openWebGroup(List<SpreadDeviceInfo> l)
    {
        //最后一项直接打开，其余延时逐个打开
        for(int i = l.size()-1; i >= 0; i--)
        {
            final SpreadDeviceInfo item = l.get(i);
            // The last item opens with mode 33 when the current tab is in video mode and 2
            // otherwise, which needs a current tab. The others are posted with the same 200 ms
            // delay and mode 15, second-last first; new Handler() needs a looper thread.
            if(i == l.size()-1)
            {
                openSpreadItem(item, 
                        BrowserEngine.getInstance().getTabManager().getCurrentTab().isVideoMode() ? 33 : 2);
                continue;
            }
            
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    openSpreadItem(item, 15);
                }
            }, 200);
        }
    }
    
    /**
     * 清空当前列表，随后展示下一个非空分组
     */
    public int openCurrentAndRefresh()
    {
        // Clears the group now and picks the next one 300 ms later, so the value returned is the
        // type just cleared, not the next one.
        clearType(currentType);
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // pickNextList updates currentType when it finds a group; with none left nothing
                // is shown and currentType stays at the cleared type.
                List<SpreadDeviceInfo> targetList = getInstance().pickNextList();
                
                if(targetList != null)
                    BrowserEngine.getInstance().getTabManager().showShareList(targetList);
            }
        }, 300);
        return currentType;
    }
    
    /**
     * Fixed priority of links, images, videos, files: the first non-empty group becomes current.
     * Returns null, leaving currentType untouched, when every group is empty or absent.
     */
    public List<SpreadDeviceInfo> pickNextList()
    {
        ArrayList<SpreadDeviceInfo> list = itemsByType.get(0);
        if(list != null && list.size() > 0)
        {
            currentType = 0;
            return list;
        }
        
        list = itemsByType.get(4);
        if(list != null && list.size() > 0)
        {
            currentType = 4;
            return list;
        }
        list = itemsByType.get(2);
        if(list != null && list.size() > 0)
        {
            currentType = 2;
            return list;
        }
        list = itemsByType.get(5);
        if(list != null && list.size() > 0)
        {
            currentType = 5;
            return list;
        }
        return null;
    }
    
    public void handlePushBatch(List<RawPushData> l)
    {
        // A null or empty list does nothing.
        if(l == null || l.size() <= 0)
            return;
        List<SpreadDeviceInfo> items = new ArrayList();
        for(RawPushData r : l)
        {
            // Entries whose CommMsg, payload, Message or body is null are skipped. Bind changes
            // (type 1) and commands (type 6) are handled here immediately, while share types are
            // parsed again from the raw data by parseItem.
            CommMsg msgi = PushJceCodec.decodeCommMsg(r);
            if(msgi != null && msgi.payload != null)
            {
                Message msg = PushJceCodec.decodeMessage(msgi.payload);
                if(msg == null || msg.body == null)
                    continue;
                JceInputStream jce = new JceInputStream(msg.body);
                jce.setServerEncoding("UTF-8");
                
                switch(msg.type)
                {
                case 1:
                    MessageBindChange change = new MessageBindChange();
                    try
                    {
                        change.readFrom(jce);
                    }
                    catch (JceDecodeException e)
                    {
                        break;
                    }
                    FastSpreadManager.getInstance().handleBindChange(change);
                    break;
                case 4:
                case 0:
                case 2:
                case 5:
                    try
                    {
                        // Only JceDecodeException is caught here; other exceptions from parseItem
                        // propagate and abandon the rest of the batch.
                        items.add(parseItem(r));
                    }
                    catch (JceDecodeException e)
                    {
                    }
                    break;
                case 6:
                    MessageCMD cmd = new MessageCMD();
                    try
                    {
                        cmd.readFrom(jce);
                    }
                    catch (JceDecodeException e1)
                    {
                        break;
                    }
                    FastSpreadManager.getInstance().spreadManager().onEvent(cmd);
                    break;
                }
            }
        }
        // Items join itemsByType rather than pendingItems; the share list appears only when the
        // group of the last item's type is non-empty.
        classifyItems(items);
        List<SpreadDeviceInfo> list = FastSpreadManager2.getInstance().getCurrentList();
        if(list != null && list.size() > 0)
        {
            BrowserEngine.getInstance().getTabManager().showShareList(list);
            StatManager3.getInstance().reportBehaviorOnce("N178");
        }
    }
    
    /**
     * Fetches the push client's stored data for the value 4 and feeds it through handlePushBatch;
     * a null result does nothing.
     */
    public void loadPendingFromPush()
    {
        PushServiceClient client = PushServiceClient.getInstance();
        List<RawPushData> l = client.getPushDataList(4);
        handlePushBatch(l);
    }

}
