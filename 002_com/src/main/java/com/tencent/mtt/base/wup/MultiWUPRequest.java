/*
 * Batches WUP requests. RequestBatcher keeps pending requests grouped by key in a static
 * SparseArray and posts one main-looper message per key. Each enqueue under the same key removes
 * the pending message and posts a new one, so requests enqueued before the looper gets to it are
 * sent together. At dispatch a lone request is sent as is, and several are wrapped into one
 * MultiWUPRequest, which just holds its child requests.
 */
package com.tencent.mtt.base.wup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.tencent.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MultiWUPRequest extends WUPRequest {

    private ArrayList<WUPRequest> requests = null;

    /** The batcher callers enqueue into, as MultiWUPRequest.instance.enqueue(request, key). */
    public static final RequestBatcher instance = new RequestBatcher();

    public ArrayList<WUPRequest> getRequests() {
        return requests;
    }

    /**
     * Creates the list on first use. It rejects null and any request already present by equals,
     * and returns true only when something was added.
     */
    public boolean addRequest(WUPRequest req) {
        boolean result = false;

        if (requests == null) {
            requests = new ArrayList<WUPRequest>();
        }

        if (req != null && !requests.contains(req)) {
            requests.add(req);
            result = true;
        }

        return result;
    }

    public static class RequestBatcher {

        /**
         * Keyed by key.hashCode(), so two different keys with the same hash share one batch.
         */
        static SparseArray<Map<String, WUPRequest>> pendingRequests = new SparseArray<Map<String, WUPRequest>>();

        static Handler dispatchHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Map<String, WUPRequest> requestsOfKey = pendingRequests.get(msg.what);
                if (requestsOfKey != null) {
                    // The batch is removed before sending, so an enqueue after this point starts a
                    // new batch.
                    pendingRequests.remove(msg.what);

                    if(!requestsOfKey.isEmpty()) {
                        WUPRequest[] requests = requestsOfKey.values().toArray(new WUPRequest[requestsOfKey.size()]);

                        // A single request is sent unwrapped.
                        if (requests.length == 1) {
                            WupSender.send(requests[0]);

                        } else {
                            MultiWUPRequest mulReq = new MultiWUPRequest();

                            for (int i = 0; i < requests.length; i++) {
                                mulReq.addRequest(requests[i]);
                            }

                            WupSender.send(mulReq);
                        }
                    }
                }
            }
        };
        public static void enqueue(WUPRequest request, String key) {
            if (request != null) {
                // A null or empty key falls into the "default" batch.
                key = StringUtils.isEmpty(key) ? "default" : key;
                int id = key.hashCode();

                Map<String, WUPRequest> requestsOfKey = pendingRequests.get(id);
                if (requestsOfKey == null) {
                    requestsOfKey = new HashMap<>();
                    pendingRequests.put(id, requestsOfKey);
                } else {
                    // Dropping the pending message and posting again below pushes dispatch back
                    // until enqueues on this key stop before the looper runs.
                    dispatchHandler.removeMessages(id);
                }

                // The identity is the function name plus each parameter's class name. For example,
                // getDomain with one DomainWhiteListReq gives "getDomain@DomainWhiteListReq", and
                // a second such request in the same batch replaces the first.
                StringBuilder reqId = new StringBuilder(request.getFuncName());
                for (Object obj : request.getRequestParams()) {
                    reqId.append("@").append(obj.getClass().getSimpleName());
                }

                requestsOfKey.put(reqId.toString(), request);
                dispatchHandler.sendEmptyMessage(id);
            }
        }
    }
}
