/*
 * Sends one association request per non-empty query and passes the answer to the listener. The
 * query is bound to the request, and pendingQuery holds the latest one. A success or failure
 * callback reaches the listener only while its bound query still equals pendingQuery. prepare and
 * cancel clear pendingQuery, so any answer still in flight is ignored.
 */
package com.tencent.mtt.browser.addressbar.input;

import MTT.AssociationalRsp;
import MTT.AssociationalWordInfo;
import MTT.BatchAssociationalReq;
import MTT.BatchAssociationalRsq;

import android.os.IBinder;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.WupSender;

import java.util.ArrayList;

/**
 * Asks the hot-word server for the words associated with what is typed, and hands the answer to
 * its listener. Only the answer to the latest query counts.
 */
public class AssociationalWordFetcher implements IWUPRequestCallBack {
    public interface FetchListener {
        void onResult(String query, ArrayList<AssociationalWordInfo> items);

        void onFetchEmpty();
    }

    /** One answer: the query it was for and the words. */
    public static class FetchResult {
        public String query;
        public ArrayList<AssociationalWordInfo> results;
    }

    private FetchListener listener;
    private String pendingQuery;

    /** Forgets any query still waiting, so a late answer is dropped. */
    public void prepare() {
        pendingQuery = null;
    }

    public FetchListener getListener() {
        return listener;
    }

    public void setListener(FetchListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        pendingQuery = null;
    }

    /** type 0 asks in search mode, 1 in address mode. */
    public void fetch(String query, int count, int type) {
        // An empty query sends nothing and leaves pendingQuery as it was, so an earlier request
        // still in flight can still be delivered.
        if (StringUtils.isEmpty(query)) {
            if (listener != null) {
                listener.onFetchEmpty();
            }
            return;
        }
        // This is set before sending, and each later fetch replaces it. Typing "ab" then "abc"
        // means the answer for "ab" is dropped when it arrives.
        pendingQuery = query;
        BatchAssociationalReq req = new BatchAssociationalReq();
        req.words = new ArrayList<String>();
        req.words.add(query);
        req.maxResultCount = count;
        // The search or address mode travels in the request's startIndex field.
        req.startIndex = type;
        WUPRequest wr = new WUPRequest("hotword", "batchGetAssociationalWords");
        wr.put("req", req);
        // The query rides along with the request so the callback can tell which query an answer
        // belongs to.
        wr.setBindObject(query);
        wr.setRequestCallBack(this);
        WupSender.send(wr);
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        Object query = request.getBindObject();
        // Stale answers, and any answer arriving while no listener is set, are dropped without
        // notice.
        if (listener == null || query == null || !query.equals(pendingQuery)) {
            return;
        }
        Object rsp = response == null ? null : response.get("rsp");
        ArrayList<AssociationalWordInfo> words = null;
        // Only the first response of the batch is read, since exactly one word was sent.
        if (rsp instanceof BatchAssociationalRsq && ((BatchAssociationalRsq) rsp).a != null
                && !((BatchAssociationalRsq) rsp).a.isEmpty()) {
            AssociationalRsp first = ((BatchAssociationalRsq) rsp).a.get(0);
            words = first == null ? null : first.b;
        }
        // A missing, mistyped or empty response is reported as empty, never as a result.
        if (words == null || words.isEmpty()) {
            listener.onFetchEmpty();
        } else {
            listener.onResult((String) query, words);
        }
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        // A failure is reported as empty, and only for the still-pending query.
        if (listener != null && request.getBindObject() != null && request.getBindObject().equals(pendingQuery)) {
            listener.onFetchEmpty();
        }
    }
}
