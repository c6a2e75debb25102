/*
 * Receives push packets, unwraps the Command envelope (decrypting when cmdId is 4) and reads the
 * PushRsp inside. It then routes each accepted PushData item by appid to tips notifications, app
 * messages, account-bound common messages, video barrage or the remote push service. Control flows
 * onPacket → dispatchCommand → handlePushResponse → dispatchPushData → dispatchBatch or
 * dispatchSingle, and anything pushService.pushRawData does not take falls back to handleCommand.
 * Duplicates are filtered through the deduplicator shared with the service, and each parsed
 * response also updates the service's heartbeat interval, cookie and data version.
 */
package com.tencent.mtt.browser.push.service;

import MTT.AppMsg;
import MTT.CmdMsg;
import MTT.CommMsg;
import MTT.Command;
import MTT.Message;
import MTT.MessageBindChange;
import MTT.PushData;
import MTT.PushRsp;
import MTT.StateSyncCmdParam;
import MTT.TipsMsg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qq.taf.jce.JceInputStream;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.BrowserService;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.crypto.Decipher;
import com.tencent.mtt.base.network.Packet;
import com.tencent.mtt.base.network.PacketHandler;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.DefaultTaskListener;
import com.tencent.mtt.base.task.HttpFetchTask;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.file.weiyun.offline.OfflineNotifier;
import com.tencent.mtt.browser.intent.ShortcutUpdater;
import com.tencent.mtt.browser.notification.MessageNotifier;
import com.tencent.mtt.browser.push.PushJceCodec;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.tips.PushManager;
import com.tencent.mtt.browser.setting.PushSettingStore;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager2;
import com.tencent.mtt.browser.share.fastspread.FastSpreadUtils;
import com.tencent.mtt.browser.video.service.VideoPushManager;
import com.tencent.mtt.external.market.inhost.QQMarketService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 推送数据分发
 */
public class PushDispatcher implements PacketHandler {
    /**
     * Shows app messages for handleAppMsg; bound to the service in the constructor.
     */
    private AppPushNotifier notifier;
    private PushRemoteService pushService;
    /**
     * Taken from the service's push manager in the constructor; acceptPushData uses it to drop
     * items flagged for deduplication that were already received.
     */
    private PushDeduplicator pushDeduplicator;

    public PushDispatcher(PushRemoteService s) {
        pushService = s;
        pushDeduplicator = pushService.getPushManager();
        notifier = AppPushNotifier.getInstance(pushService);
    }

    /**
     * 应用市场的Tips分发给市场进行处理
     */
    private void dispatchMarketTips(int appid, int msgId, TipsMsg tips, boolean imm) {
        // Only market tips (tipsType 0 with extra type 4) are handled here; any other tips
        // reaching this method are dropped without a report.
        if (tips.tipsType == 0 && tips.extra.type == 4) {
            // When push type 9206 is disabled, the message is reported with state 5 instead of
            // being delivered.
            if (!pushService.isPushTypeEnabled(9206)) {
                PushNotifyManager.getInstance().reportState(appid, msgId, 5);
            } else {
                Intent it = new Intent(pushService.getApplicationContext(), QQMarketService.class);
                it.setAction("com.android.browserirob.qqmarket.engine.pushcmd");
                it.putExtra("appid", appid);
                it.putExtra("msgid", msgId);
                // The tips reach the market service as JCE-encoded bytes, so the receiving side
                // must decode them with the same struct.
                it.putExtra("tips", PushJceCodec.encodeStruct(tips));
                it.putExtra("remindflag", imm);
                pushService.startService(it);
            }
        }
    }

    /**
     * Appid 4 is filtered first. Items for other accounts and fast-spread shares are removed, then
     * msgId 217 items are dispatched one by one. Only what is left takes the size, appid 1/2/14054 or
     * batch route.
     */
    private void dispatchBatch(int appid, ArrayList<RawPushData> datas) {
        // An empty group returns before handleFastSpread runs, so no share batch is posted for it.
        if (datas.isEmpty()) {
            return;
        }

        // 批量分发，但是还是有特殊任务需要单独处理
        if (appid == 4) {
            // 优先单独处理分享推送
            handleFastSpread(datas);

            // 离线下载提示推送单独处理
            Iterator<RawPushData> it = datas.iterator();
            // Removing through the iterator is required, because removing from the list inside a
            // for-each loop would throw ConcurrentModificationException.
            while (it.hasNext()) {
                RawPushData data = it.next();
                // Each msgId 217 item goes through dispatchSingle, which hands it to the remote
                // service and the offline notifier. It is then removed so the code below does not
                // dispatch it again.
                if (data.msgId == 217) {
                    dispatchSingle(data);
                    it.remove();
                }
            }
        }

        // Filtering may have emptied the list, in which case nothing more is dispatched.
        if (!datas.isEmpty()) {
            // A single leftover takes the single path whatever its appid. For example, an appid 4
            // group holding one ordinary message and one share reaches this point with one item
            // once the share has been removed.
            if (datas.size() == 1) {
                dispatchSingle(datas.get(0));
            } else {
                // These appids need per-item handling (tips, app messages, video barrage), so they
                // are never handed over as a batch.
                if (appid == 1 || appid == 2 || appid == 14054) {
                    for (RawPushData data : datas) {
                        dispatchSingle(data);
                    }
                } else if (!pushService.pushRawData(appid, datas)) {
                    for (RawPushData data : datas) {
                        handleCommand(data);
                    }
                }
            }
        }
    }

    /**
     * Appids 1 and 2 report state -1 before decoding. Appid 4 items are ignored unless they target
     * the signed-in account or no account at all.
     */
    private void dispatchSingle(RawPushData data) {
        switch(data.appId) {
        case 1:
            PushNotifyManager.getInstance().reportState(data.msgId, data.channel, -1);
            handleRichTips(data);
            break;
        case 2:
            PushNotifyManager.getInstance().reportState(data.msgId, data.channel, -1);
            handleAppMsg(data);
            break;
        case 4:
            if (isForCurrentAccount(data)) {
                CommMsg commMsg = PushJceCodec.decodeCommMsg(data);
                if (data.msgId == 217) {
                    pushService.pushRawData(data);
                    OfflineNotifier.instance.handleMessage(commMsg);
                } else if (data.msgId == 211) {
                    Message msg = PushJceCodec.decodeMessage(commMsg.payload);
                    if (FastSpreadUtils.isFastSpreadType(msg.type)) {
                        pushService.getPushManager().saveRawData(data);
                        FastSpreadManager2.getInstance().postSingle(false, data);
                    } else {
                        if (!pushService.pushRawData(data)) {
                            handleCommand(data);
                        }
                    }
                } else if (data.msgId == 75832) {
                    // Notification errors are swallowed so a bad message does not propagate out of
                    // dispatch.
                    try {
                        MessageNotifier.getInstance().showNotification(commMsg, data.msgId, data.channel);
                    } catch (Exception e) {
                    }
                } else if (!pushService.pushRawData(data)) {
                    handleCommand(data);
                }
            }
            break;
        case 14054:
            // Barrage pushes go to the video player that registered for them.
            VideoPushManager.getInstance().dispatchPushData(data.msgData);
            break;
        default:
            // Other appids go to the remote service first; handleCommand is the fallback.
            if (!pushService.pushRawData(data)) {
                handleCommand(data);
            }
            break;
        }
    }

    private void dispatchTips(RawPushData data, final TipsMsg tips) {
        // tipsType 0 goes to the market path. Other types may first be claimed by the remote
        // service, except tipsType 2, which is never offered to it and is handled locally.
        if (tips.tipsType == 0) {
            dispatchMarketTips(data.msgId, data.channel, tips, data.isImmediate());
        } else {
            // The expiry is copied onto the raw data before pushRawData or saveRawData, so
            // whichever consumer takes the item sees it.
            data.expireSeconds = tips.expireSeconds;
            if (tips.tipsType != 2 && pushService.pushRawData(data)) {
                return;
            }
            // Tips that cannot be displayed are stored raw instead of being notified.
            if (NotificationFactory.isDisplayableTips(tips)) {
                if (!pushService.isEnabled()) {
                    PushNotifyManager.getInstance().reportState(data.msgId, data.channel, 5);
                } else {
                    NotificationFactory.showTipsNotification(data.msgId, data.channel, tips, data.isImmediate());
                    String ref = UrlUtils2.normalizeUrl(tips.url);
                    // Prefetch runs only with flag 1, a normalized read-page URL and Wi-Fi. For
                    // example, prefetch 1 on a mobile network shows the notification but fetches
                    // nothing.
                    if (tips.prefetch == 1 && ref != null && ref.startsWith("qb://ext/read") && Apn.isWifiMode()) {
                        // 推送页面预取
                        Intent service = new Intent(pushService.getApplicationContext(), BrowserService.class);
                        service.setAction("com.android.browserirob.ACTION_PUSH_PREFETCH");
                        service.putExtra("pre-url", ref);
                        pushService.startService(service);
                    }
                }
            } else {
                pushService.getPushManager().saveRawData(data);
            }
        }
    }

    private void dispatchPushData(ArrayList<PushData> list) {
        // 收到的推送数据要进行分类，同类型的数据可以批量处理
        if (list.size() == 1) {
            PushData data = list.get(0);
            if (acceptPushData(data)) {
                dispatchSingle(new RawPushData(data));
            }
        } else {
            // 按照appid分类之后批量分发
            SparseArray<ArrayList<RawPushData>> arrays = new SparseArray<ArrayList<RawPushData>>();
            for (PushData data : list) {
                if (acceptPushData(data)) {
                    ArrayList<RawPushData> group = arrays.get(data.appId);
                    if (group == null) {
                        group = new ArrayList<RawPushData>();
                        arrays.put(data.appId, group);
                    }
                    group.add(new RawPushData(data));
                }
            }
            int size = arrays.size();
            for (int i = 0; i < size; i++) {
                dispatchBatch(arrays.keyAt(i), arrays.valueAt(i));
            }
        }
    }

    /**
     * 分发command请求，解析并分发push response
     */
    private void dispatchCommand(byte[] data) {
        if (data == null) {
            return;
        }

        // A malformed envelope is dropped without sending any feedback.
        Command cmd = new Command();
        try {
            JceInputStream is = new JceInputStream(data);
            is.setServerEncoding("utf8");
            cmd.readFrom(is);
        } catch (Exception e) {
            return;
        }
        if (cmd.payload != null) {
            @SuppressWarnings("unused")
            int dataLen = cmd.payload.length;
        }
        data = cmd.payload;
        if (data == null) {
            return;
        }

        // cmdId 2 carries a plain PushRsp and cmdId 4 one encrypted with the service's shared key;
        // any other cmdId is ignored.
        if (cmd.cmdId == 2) {
            handlePushResponse(data);
        } else if (cmd.cmdId == 4) {
            data = new Decipher(PushRemoteService.cipherKey).decrypt(data);
            // If decryption returns null, the packet is dropped.
            if (data != null) {
                handlePushResponse(data);
            }
        }
    }

    private static boolean hasContent(AppMsg msg) {
        // && binds tighter than ||, so this is true when the text is non-empty, or when resType is
        // 0 and resData has bytes. For example, resType 1 with empty text gives false.
        return msg.resType == 0 && (msg.resData != null && msg.resData.length > 0) || !TextUtils.isEmpty(msg.text);
    }

    private boolean acceptPushData(PushData data) {
        // Items without a payload are rejected. Only items with dedupFlag 1 are checked and then
        // recorded, so the first copy passes and later copies return false.
        if (data.payload != null) {
            if (data.dedupFlag == 1) {
                if (pushDeduplicator.isDuplicate(data)) {
                    return false;
                }

                pushDeduplicator.markReceived(data);
            }
            return true;
        }

        return false;
    }

    private void handleRichTips(final RawPushData data) {
        final TipsMsg tips = PushJceCodec.decodeTipsMsg(data);
        if (tips != null) {
            // Only imageFlag 1 with tipsType 0 or 2 fetches an image first; if the fetch fails,
            // the tips still go out without an image.
            if (tips.imageFlag == 1 && (tips.tipsType == 0 || tips.tipsType == 2)) {
                TaskManager.getInstance().execute(new HttpFetchTask(tips.imageUrl, new DefaultTaskListener() {
                    @Override
                    public void onTaskFailed(NetTask task) {
                        dispatchTips(data, tips);
                    }

                    @Override
                    public void onTaskCompleted(NetTask task) {
                        // If decoding or conversion throws, including OutOfMemoryError, these tips
                        // are not dispatched.
                        try {
                            Bitmap bmp = BitmapDecoder.decode(((HttpFetchTask) task).getResponseBytes());
                            tips.imageData = BitmapUtils.Bitmap2Bytes(bmp);
                            dispatchTips(data, tips);
                        } catch (Exception e) {
                        } catch (OutOfMemoryError e) {
                        }
                    }
                }));
            } else {
                dispatchTips(data, tips);
            }
        }
    }

    /**
     * Mutates the caller's list: items for other accounts and share items are removed, and the
     * rest are left for dispatchBatch.
     */
    private void handleFastSpread(ArrayList<RawPushData> datas) {
        ArrayList<RawPushData> shareDatas = new ArrayList<RawPushData>();
        Iterator<RawPushData> it = datas.iterator();
        while (it.hasNext()) {
            RawPushData data = it.next();
            if (!isForCurrentAccount(data)) {
                it.remove();
                continue;
            } else if (data.msgId == 211) {
                Message msg = PushJceCodec.decodeMessage(PushJceCodec.decodeCommMsg(data).payload);
                if (FastSpreadUtils.isFastSpreadType(msg.type)) {
                    shareDatas.add(data);

                    // Each share is saved raw before the batch is posted.
                    pushService.getPushManager().saveRawData(data);
                    it.remove();
                }
            }
        }

        // Posted even when no share was found, in which case postBatch receives an empty list.
        FastSpreadManager2.getInstance().postBatch(false, shareDatas);
    }

    /*
     * 解析PushRsp，交给客户端处理
     */
    @SuppressWarnings("unused")
    private void handlePushResponse(byte[] data) {
        PushRsp rsp = new PushRsp();
        try {
            JceInputStream is = new JceInputStream(data);
            is.setServerEncoding("utf8");
            rsp.readFrom(is);
        } catch (Exception e) {
            return;
        }

        final int ret = rsp.ret;
        final int interval = rsp.interval;
        final boolean allSent = rsp.allSentFlag != 0;

        if (pushService.isConnected()) {
        }

        // The heartbeat interval and cookie are applied for every parsed response, whatever ret
        // is.
        pushService.setHeartbeatInterval(interval);
        pushService.setCookie(rsp.cookie);

        // 更新推送数据版本号
        if (rsp.dataVersion != null) {
            PushSettingStore.setDataVersion(rsp.dataVersion);
        }

        // ret 0 delivers data, -3 asks the service to reconnect and 1 stops the service; any other
        // value only applies the settings above.
        if (ret == 0) {
            final ArrayList<PushData> list = rsp.pushDatas;
            if (list == null || list.isEmpty()) {
                if (!allSent) {// 如果不是allSent则请求发送反馈
                    pushService.flushFeedback();
                }
            } else {
                // Items are routed locally before the service processes the same list with the
                // allSent flag.
                dispatchPushData(list);
                pushService.handlePushData(list, allSent);
            }
        } else if (ret == -3) {
            pushService.requestConnect();
        } else if (ret == 1) {
            pushService.stopSelf();
        }
    }

    private boolean isForCurrentAccount(RawPushData data) {
        // content holds the target account. Empty or "0" matches any account, while a target with
        // no signed-in account rejects the item.
        if (!TextUtils.isEmpty(data.content) && !"0".equalsIgnoreCase(data.content)) {
            AccountInfo acc = AccountManager.loadAccountFromTickets();
            if (acc == null) {
                return false;
            }
            return StringUtils.isStringEqual(acc.qq, data.content);
        }

        return true;
    }

    private void handleCommand(RawPushData data) {
        switch (data.appId) {
        case 4:
            CommMsg commMsg = PushJceCodec.decodeCommMsg(data);
            Message msg = PushJceCodec.decodeMessage(commMsg.payload);
            // Only message type 1 is acted on; its body is decoded as a MessageBindChange using
            // UTF-8.
            if (msg.type == 1) {
                // 分享消息
                MessageBindChange change = new MessageBindChange();
                JceInputStream jce = new JceInputStream(msg.body);
                jce.setServerEncoding("UTF-8");
                change.readFrom(jce);
                FastSpreadManager.getInstance().handleBindChange(change);
            }
            break;
        case 5:
            // 分发command，并发送回馈
            CmdMsg cmdmsg = PushJceCodec.decodeCmdMsg(data);
            // A command that cannot be decoded is answered with feedback type 3.
            if (cmdmsg == null) {
                pushService.addFeedback(data.msgId, data.channel, (byte) 3);
                break;
            }
            if ("CMD_STATE_SYNC".equals(cmdmsg.command)) {
                StatManager3.getInstance().reportBehaviorOnce("H75");

                int[] appids, msgids;
                byte[] types;
                int i = 0;

                StateSyncCmdParam param = PushJceCodec.decodeStruct(StateSyncCmdParam.class,
                        cmdmsg.params);
                // If the params or their msgIds are missing, no feedback is queued for this
                // state-sync command.
                if (param != null && param.msgIds != null) {
                    ArrayList<Integer> list = param.msgIds;
                    int size = list.size();

                    // The arrays hold one extra slot: index 0 acknowledges the command itself with
                    // type 3, and each listed id follows with type 4. For example, two ids give
                    // msgids [channel, id1, id2] and types [3, 4, 4], and every appids slot holds
                    // data.msgId.
                    appids = new int[size + 1];
                    msgids = new int[size + 1];
                    types = new byte[size + 1];

                    appids[0] = data.msgId;
                    msgids[0] = data.channel;
                    types[0] = 3;

                    StatManager3.getInstance().reportBehaviorOnce("H79");

                    for (; i < size; i++) {
                        appids[i + 1] = data.msgId;
                        msgids[i + 1] = list.get(i);
                        types[i + 1] = 4;

                        StatManager3.getInstance().reportBehaviorOnce("H76");
                    }

                    pushService.addFeedbacks(appids, msgids, types);
                }
            } else if ("CMD_CLEAR_CACHE".equals(cmdmsg.command)) {
                StatManager3.getInstance().reportBehaviorOnce("H72");
                try {
                    File pushDir = BrowserFileHelper.getPushDir();
                    // Cache clearing is signalled by a marker file in the push directory; a
                    // failure to create it is ignored.
                    new File(pushDir, "clearcache.cmd").createNewFile();
                } catch (Exception e) {
                }
                // Only priority 3 commands get success feedback (type 0).
                if (data.priority == 3) {
                    pushService.addFeedback(data.msgId, data.channel, (byte) 0);
                    StatManager3.getInstance().reportBehaviorOnce("H74");
                }
                break;
            } else {
                // Unrecognized commands get feedback type 3.
                pushService.addFeedback(data.msgId, data.channel, (byte) 3);

                StatManager3.getInstance().reportBehaviorOnce("H72");
                StatManager3.getInstance().reportBehaviorOnce("H73");
                StatManager3.getInstance().reportBehaviorOnce("H74");
            }
            break;
        default:
            // All other appids are stored raw.
            pushService.getPushManager().saveRawData(data);
        }
    }

    private void handleAppMsg(RawPushData data) {
        AppMsg appMsg = PushJceCodec.decodeAppMsg(data);
        if (appMsg == null) {
            return;
        }

        final int msgId = data.msgId;

        // The shortcut and the content are handled independently, so one message can both update a
        // shortcut and raise a notification.
        if (!TextUtils.isEmpty(appMsg.shortcut)) {
            // 便捷方式
            if (PushManager.getInstance().isShortcutEnabled(msgId)) {
                ShortcutUpdater.updateShortcut(msgId, appMsg.shortcut, false);
                if (!pushService.pushRawData(data)) {
                    pushService.getPushManager().saveRawData(data);
                }
            } else {
                // A disabled shortcut only marks the settings for sync.
                PushSettingStore.putBoolean("push_needSync", true);
            }
        }

        if (hasContent(appMsg)) {
            if (pushService.isPushTypeEnabled(msgId)) {
                notifier.pushMessage(msgId, data.channel, appMsg, data.isImmediate(), data.flags);
            } else {
                // The sync flag is set only when the push manager also reports this push disabled;
                // state 5 is reported either way.
                if (!PushManager.getInstance().isPushEnabled(msgId)) {
                    PushSettingStore.putBoolean("push_needSync", true);
                }

                PushNotifyManager.getInstance().reportState(data.msgId, data.channel, 5);
            }
        }
    }

    @Override
    public void onPacket(Packet packet) {
        // The wake lock keeps the device awake through decode, dispatch and stopServices, and the
        // finally block releases it even if dispatch throws.
        final byte[] data = packet.getData();
        if (data == null) {
            return;
        }

        pushService.acquireWakeLock();
        try {
            dispatchCommand(data);
            pushService.stopServices();
        } finally {
            pushService.releaseWakeLock();
        }
    }

    @Override
    public boolean acceptLength(int length) {
        // Lengths from 0xff00 up are refused and stop the services with state 2. Positive smaller
        // lengths are accepted and recorded as the state, while zero or negative lengths are
        // refused. For example, 512 is accepted and 65280 is refused.
        if (length >= 0xff00) {
            PushStateSetter.setState(pushService.isActiveState(), 2);
            pushService.stopServices();
        } else if (length > 0) {
            PushStateSetter.setState(pushService.isActiveState(), length);
            return true;
        }
        return false;
    }
}
