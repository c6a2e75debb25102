package com.tencent.common.wup;

import java.util.ArrayList;

/**
 * One call to a WUP servant function: its named parameters, the callback told of the outcome,
 * and the bookkeeping (type, bound object, times, failure reason) that callers read back in
 * their callbacks. Subclasses encode it for the wire.
 */
public abstract class WUPRequestBase {
    protected String mServerName = "";
    protected String mFuncName = "";
    protected String mEncodeName = "UTF-8";
    /** Integer.MIN_VALUE means no id was set, so the sender's sequence number is used. */
    protected int mRequestID = Integer.MIN_VALUE;
    protected ArrayList<String> mRequestParamNames = new ArrayList<>();
    protected ArrayList<Object> mRequestParams = new ArrayList<>();
    protected IWUPRequestCallBack mRequestCallBack;
    /** When the request was handed to the sender, in milliseconds. */
    public long mRequestTime;

    private Object bindObject;
    private byte type;
    private String requestName;
    private String url;
    private byte[] postData;
    private String failedReason;
    private boolean needStatFlow;
    private boolean needEncrypt;
    private boolean inMultiPackage;
    private boolean backgroundTask;
    private long sendTime;
    private long endTime;

    public WUPRequestBase() {
    }

    public WUPRequestBase(String serverName, String funcName) {
        mServerName = serverName;
        mFuncName = funcName;
    }

    public WUPRequestBase(String serverName, String funcName, IWUPRequestCallBack callBack) {
        this(serverName, funcName);
        mRequestCallBack = callBack;
    }

    /** The encoded request body, with seqNo as its id when none was set; null when encoding fails. */
    public abstract byte[] getPostDataFromWUPRequest(int seqNo);

    /** Adds a named parameter; a name given again replaces its earlier value. */
    public void put(String name, Object value) {
        if (name == null || value == null) {
            return;
        }
        int at = mRequestParamNames.indexOf(name);
        if (at >= 0) {
            mRequestParams.set(at, value);
        } else {
            mRequestParamNames.add(name);
            mRequestParams.add(value);
        }
    }

    public void putRequestParam(String name, Object value) {
        put(name, value);
    }

    public ArrayList<Object> getRequestParams() {
        return mRequestParams;
    }

    public String getServerName() {
        return mServerName;
    }

    public void setServerName(String serverName) {
        mServerName = serverName;
    }

    public String getFuncName() {
        return mFuncName;
    }

    public void setFuncName(String funcName) {
        mFuncName = funcName;
    }

    public void setEncodeName(String encodeName) {
        mEncodeName = encodeName;
    }

    public int getRequstID() {
        return mRequestID;
    }

    public void setRequstID(int requestId) {
        mRequestID = requestId;
    }

    public IWUPRequestCallBack getRequestCallBack() {
        return mRequestCallBack;
    }

    public void setRequestCallBack(IWUPRequestCallBack callBack) {
        mRequestCallBack = callBack;
    }

    public Object getBindObject() {
        return bindObject;
    }

    public void setBindObject(Object bindObject) {
        this.bindObject = bindObject;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getRequestName() {
        return requestName;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    /** The address the request is posted to; null means the configured WUP server. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Bytes posted as they are instead of the encoded parameters. */
    public byte[] getPostData() {
        return postData;
    }

    public void setPostData(byte[] postData) {
        this.postData = postData;
    }

    public String getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(String failedReason) {
        this.failedReason = failedReason;
    }

    public boolean isNeedStatFlow() {
        return needStatFlow;
    }

    public void setNeedStatFlow(boolean needStatFlow) {
        this.needStatFlow = needStatFlow;
    }

    public boolean isNeedEncrypt() {
        return needEncrypt;
    }

    public void setNeedEncrypt(boolean needEncrypt) {
        this.needEncrypt = needEncrypt;
    }

    public boolean isInMultiPackage() {
        return inMultiPackage;
    }

    public void setInMultiPackage(boolean inMultiPackage) {
        this.inMultiPackage = inMultiPackage;
    }

    public boolean isBackgroudTask() {
        return backgroundTask;
    }

    public void setIsBackgroudTask(boolean backgroundTask) {
        this.backgroundTask = backgroundTask;
    }

    /** Milliseconds from handing the request over to the reply arriving. */
    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /** Milliseconds from handing the request over to its end being recorded. */
    public long getUsedTime() {
        return endTime > 0 ? endTime - mRequestTime : 0;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
