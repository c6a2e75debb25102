/*
 * Builds and sends the Weiyun WUP requests for password checks, file lists, the file type
 * signature and upload info, and turns their replies into Callback calls. Every request carries
 * the current account's common user base and login info. It also carries a bound RequestContext
 * holding the user id and, for lists and uploads, the data needed to read the reply. The WUP type
 * byte acts as a flow id: 0 is file type, 1 or 3 is a list, 2 is upload info, and 4 or 5 is a
 * password check. Replies are dropped unless their bound user id equals userId, so setUserId must
 * be called before any reply reaches callback.
 */
package com.tencent.mtt.browser.file.weiyun;

import MTT.GetFileTypeReq;
import MTT.GetFileTypeRsp;
import MTT.GetListReq;
import MTT.GetListRsp;
import MTT.GetUploadInfoReq;
import MTT.GetUploadInfoRsp;
import MTT.ThumbInfo;
import MTT.VerifyIndependentPasswordReq;
import MTT.VerifyIndependentPasswordRsp;

import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.EncodeUtils;
import com.tencent.mtt.base.wup.MultiWUPRequest;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;

/**
 * 微云 WUP 请求的封装
 */
public class WeiyunRequester implements IWUPRequestCallBack {

    /**
     * Receives every result and error; while it is null, replies are still checked but nothing is
     * reported.
     */
    public Callback callback;
    /**
     * Replies are delivered only when their bound user id equals this value, and two nulls count
     * as equal.
     */
    public String userId = null;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void verifyIndependentPassword(byte triggerSource, String md5Password) {
        VerifyIndependentPasswordReq stReq = new VerifyIndependentPasswordReq();
        stReq.userBase = BrowserEngine.getInstance().getCommUserBase();
        stReq.userBase.setUserId(BrowserEngine.getInstance().getAccountManager().getCurrentUserId());
        stReq.loginInfo = BrowserEngine.getInstance().getAccountManager().getLoginInfo();

        // Trigger source 4 sends verifyType 1 with no password, and any other source sends
        // verifyType 2 with the encoded password. The source also becomes the request type, and
        // only types 4 and 5 are dispatched on success, so any other source gets no success
        // callback.
        if (triggerSource == 4) {
            stReq.verifyType = 1;
        } else {
            stReq.verifyType = 2;
            stReq.encodedPassword = EncodeUtils.encodePassword(md5Password);
        }

        WUPRequest wupReq = new WUPRequest("fm", "verifyIndependentPassword", this);
        wupReq.setType(triggerSource);
        wupReq.put("stReq", stReq);

        // requestKind stays 0 because a password reply needs only the user id check.
        RequestContext requestContext = new RequestContext();
        requestContext.userId = BrowserEngine.getInstance().getAccountManager().getCurrentUserId();
        wupReq.setBindObject(requestContext);

        MultiWUPRequest.instance.enqueue(wupReq, "weiyun");
    }

    public void requestFileList(String parentId, int orderBy, int timeout) {
        GetListReq stReq = new GetListReq();
        stReq.userBase = BrowserEngine.getInstance().getCommUserBase();
        stReq.userBase.setUserId(BrowserEngine.getInstance().getAccountManager().getCurrentUserId());
        stReq.loginInfo = BrowserEngine.getInstance().getAccountManager().getLoginInfo();
        stReq.parentId = parentId;
        stReq.orderBy = orderBy;
        stReq.timeout = timeout;
        // Asks for small thumbnails of 128x128 and large ones of 320x320.
        stReq.smallThumb = new ThumbInfo(128,128);
        stReq.largeThumb = new ThumbInfo(320,320);

        WUPRequest wupReq = new WUPRequest("fm", "getList", this);

        // Order 0 is sent as type 1 and any other order as type 3. Both types reach the same reply
        // branch, which reads the order back from the context rather than from the type.
        if (orderBy == 0) {
            wupReq.setType((byte) 1);
        } else {
            wupReq.setType((byte) 3);
        }

        wupReq.put("stReq", stReq);

        // requestKind 1 marks this as a list request, so the reply branch reads parentId and
        // listMode and echoes them to onListResult.
        RequestContext requestContext = new RequestContext();
        requestContext.requestKind = 1;
        requestContext.userId = BrowserEngine.getInstance().getAccountManager().getCurrentUserId();
        requestContext.parentId = parentId;
        requestContext.listMode = orderBy;
        wupReq.setBindObject(requestContext);
        MultiWUPRequest.instance.enqueue(wupReq, "weiyun");
    }

    public void requestFileType(boolean ignoreMemoryCache) {
        String oldFileType = null;
        // When ignoreMemoryCache is false, the stored string from sendReloadMessage is sent as
        // bytes via hexStringToByte. When it is true, or nothing is stored, fileTypeSig is null.
        if (!ignoreMemoryCache) {
            oldFileType = BrowserEngine.getInstance().getPreferences().sendReloadMessage();
        }

        GetFileTypeReq stReq = new GetFileTypeReq();
        stReq.userBase = BrowserEngine.getInstance().getCommUserBase();
        stReq.userBase.setUserId(BrowserEngine.getInstance().getAccountManager().getCurrentUserId());
        stReq.loginInfo = BrowserEngine.getInstance().getAccountManager().getLoginInfo();
        stReq.fileTypeSig = (oldFileType == null) ? null : StringUtils.hexStringToByte(oldFileType);

        WUPRequest wupReq = new WUPRequest("fm", "getFileType", this);
        wupReq.setType((byte) 0);
        wupReq.put("stReq", stReq);

        RequestContext requestContext = new RequestContext();
        requestContext.userId = BrowserEngine.getInstance().getAccountManager().getCurrentUserId();
        wupReq.setBindObject(requestContext);

        MultiWUPRequest.instance.enqueue(wupReq, "weiyun");
    }

    public boolean requestUpload(UploadItem uploadItem) {
        boolean isRequestUpload = false;
        // If the file data cannot be read, a stat report is sent, no request is made and false is
        // returned.
        byte[] fileData = EncodeUtils.getFileData(uploadItem.filePath);
        if (fileData == null) {
            String statInfo = StatCollector.getInstance().buildReport(true, false, true);
            StatManager3.getInstance().reportBehaviorOnce("N239_" + statInfo);
        } else {
            GetUploadInfoReq uploadInfoReq = new GetUploadInfoReq();
            uploadInfoReq.userBase = BrowserEngine.getInstance().getCommUserBase();
            uploadInfoReq.userBase.setUserId(BrowserEngine.getInstance().getAccountManager().getCurrentUserId());
            uploadInfoReq.loginInfo = BrowserEngine.getInstance().getAccountManager().getLoginInfo();
            uploadInfoReq.sha1 = uploadItem.sha1;
            uploadInfoReq.fileData = fileData;
            uploadInfoReq.fileSize = uploadItem.fileSize;
            uploadInfoReq.fileName = uploadItem.fileName;
            uploadInfoReq.uploadFlag = 0;

            WUPRequest wupReq = new WUPRequest("fm", "getUploadInfo", this);
            wupReq.setType((byte) 2);
            wupReq.put("stReq", uploadInfoReq);

            RequestContext requestContext = new RequestContext();
            requestContext.requestKind = 2;
            requestContext.userId = BrowserEngine.getInstance().getAccountManager().getCurrentUserId();
            requestContext.uploadTask = uploadItem;
            wupReq.setBindObject(requestContext);

            // Sent directly through WupSender rather than through the weiyun queue the other
            // requests use; true only means the request was handed off.
            WupSender.send(wupReq);

            isRequestUpload = true;
        }

        return isRequestUpload;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase wupReq) {
        Object bindObject = wupReq.getBindObject();
        // Requests without a RequestContext, or bound to a different user, fail silently.
        if (!(bindObject instanceof RequestContext)) {
            return;
        }
        RequestContext requestContext = (RequestContext) bindObject;
        if (!TextUtils.equals(requestContext.userId, this.userId)) {
            return;
        }
        if (callback != null) {
            // Transport failures always report error code 1 with no message.
            callback.onRequestError(wupReq, 1, null);
        }
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase wupReq, WUPResponseBase wupRsp) {
        Object reqContext = wupReq.getBindObject();
        if (!(reqContext instanceof RequestContext)) {
            return;
        }
        RequestContext requestContext = (RequestContext) reqContext;
        if (!TextUtils.equals(requestContext.userId, this.userId)) {
            return;
        }

        // A missing response or return code is reported as error 1. A nonzero code, or a zero code
        // without an stRsp entry, is passed on as that code.
        if (wupRsp == null || wupRsp.getReturnCode() == null) {
            if (callback != null) {
                callback.onRequestError(wupReq, 1, "WUP response is null");
            }
            return;
        }

        int retCode = wupRsp.getReturnCode();

        if (retCode != 0 || wupRsp.get("stRsp") == null) {
            if (callback != null) {
                callback.onRequestError(wupReq, retCode, "WUP returned code " + retCode);
            }
            return;
        }

        Object stubRsp = wupRsp.get("stRsp");
        // The type chosen when sending decides how stRsp is read, and in each branch a payload of
        // the wrong class is reported as error 1 instead of being cast.
        int flowId = wupReq.getType();
        switch (flowId) {
            case 4:
            case 5:
                if (callback != null) {
                    if (stubRsp instanceof VerifyIndependentPasswordRsp) {
                        callback.onPasswordVerifyResult((VerifyIndependentPasswordRsp) stubRsp,
                                (byte)flowId);
                    } else {
                        callback.onRequestError(wupReq, 1,
                                "回包解析失败，可能是协议变化了");
                    }
                }
                break;
            case 0: {
                if (callback != null) {
                    if (stubRsp instanceof GetFileTypeRsp) {
                        // isFileTypeChanged also saves the new signature, so it runs only when the
                        // payload has the right class.
                        callback.onFileTypeResult((GetFileTypeRsp) stubRsp,
                                isFileTypeChanged((GetFileTypeRsp) stubRsp));
                    } else {
                        callback.onRequestError(wupReq, 1,
                                "回包解析失败，可能是协议变化了");
                    }
                }
            } break;
            case 1:
            case 3:
                if (callback != null) {
                    String parentId = null;
                    int listMode = 0;
                    // parentId is read only from list contexts, so a list-type reply whose context
                    // lacks it reports a binding error.
                    if (requestContext.requestKind == 1) {
                        parentId = requestContext.parentId;
                        listMode = requestContext.listMode;
                    }

                    if (parentId != null && stubRsp instanceof GetListRsp) {
                        callback.onListResult((GetListRsp) stubRsp, parentId, listMode);
                    } else if (parentId == null) {
                        callback.onRequestError(wupReq, 1,
                                "请求包绑定参数解析失败");
                    } else {
                        callback.onRequestError(wupReq, 1,
                                "回包解析失败，可能是协议变化了");
                    }
                }
                break;
            case 2:
                if (callback != null) {
                    // Both a GetUploadInfoRsp and a kind-2 context are required, so uploadTask is
                    // the item that was passed to requestUpload.
                    if (stubRsp instanceof GetUploadInfoRsp && requestContext.requestKind == 2) {
                        callback.onUploadInfoResult((GetUploadInfoRsp) stubRsp,
                                requestContext.uploadTask);
                    } else {
                        callback.onRequestError(wupReq, 1,
                                "回包解析失败，可能是协议变化了");
                    }
                }
                break;
            // Unknown types, including password sources other than 4 and 5, are dropped with no
            // callback.
            default:
                break;
        }
    }

    /**
     * Returns false only when the reply carries a signature whose hex form equals the stored
     * string. Otherwise it saves the new hex string and returns true, so a reply without a
     * signature saves null and counts as changed.
     */
    private boolean isFileTypeChanged(GetFileTypeRsp stubRsp) {
        String newFileType = null;
        if (stubRsp.fileTypeSig != null) {
            String oldFileType = BrowserEngine.getInstance().getPreferences().sendReloadMessage();
            newFileType = StringUtils.byteToHexString(stubRsp.fileTypeSig);

            if (StringUtils.isStringEqual(oldFileType, newFileType)) {
                return false;
            }
        }

        BrowserEngine.getInstance().getPreferences().saveFileTypeSig(newFileType);
        return true;
    }

    public interface Callback {
        void onRequestError(WUPRequestBase wupReq, int errorCode, String errMsg);
        void onFileTypeResult(GetFileTypeRsp stubRsp, boolean isChanged);
        void onPasswordVerifyResult(VerifyIndependentPasswordRsp stubRsp, byte password_flow);
        void onListResult(GetListRsp stubRsp, String parentId, int listMode);
        void onUploadInfoResult(GetUploadInfoRsp stubRsp, UploadItem uploadTask);
    }

    /**
     * An inner class, so each instance holds its requester. requestKind is 0 for password and file
     * type requests, 1 for lists and 2 for uploads.
     */
    public class RequestContext {
        public byte requestKind = 0;
        public String userId = null;

        // attached to file list requests
        public String parentId = null;
        public int listMode = 0;

        // attached to upload info requests
        public UploadItem uploadTask = null;
    }

}
