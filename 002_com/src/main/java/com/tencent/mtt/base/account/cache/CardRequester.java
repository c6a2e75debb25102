/*
 * Builds and sends navigation-card requests to the navPage WUP server, and serves as the single
 * callback that handles the replies to all of them. Each outgoing request carries a type byte that
 * onWUPTaskSuccess and onWUPTaskFail switch on to reach a per-type handler. It may also carry a
 * bind object (CardInfoBinding, OptBinding or an Integer request id) that brings caller context
 * back to that handler. Handlers update CardManager or its card cache, call back the caller, and
 * report outcomes through CardStats. The cachedCards map is the state shared between optCards and
 * the opt handlers: it holds pending actions while their request is in flight, so they are not
 * sent twice.
 */
package com.tencent.mtt.base.account.cache;

import MTT.GetCardInfoByIdReq;
import MTT.GetCardInfoByIdRsp;
import MTT.GetCardListReq;
import MTT.GetCardListRsp;
import MTT.GetCardPoolReq;
import MTT.GetCardPoolRsp;
import MTT.NavUserInfo;
import MTT.OptCardReq;
import MTT.OptNavPageCard;
import MTT.SectionInfo;
import MTT.UploadCardReq;

import android.os.IBinder;

import com.qq.taf.jce.JceStruct;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.cache.CardManager.PendingAction;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupCostRecorder;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class CardRequester implements IWUPRequestCallBack {
    public static final String TAG = CardRequester.class.getSimpleName();

    /**
     * Pending actions whose optCard request is in flight, keyed by action id. filterNewCards adds
     * entries and removeFromCache takes them out when the request fails or returns. All access is
     * synchronized on the map itself.
     */
    private HashMap<Integer, PendingAction> cachedCards = new HashMap<Integer, PendingAction>();
    boolean ready = false;
    /**
     * A held card-list reply and its request; flushPendingResponse hands them to onCardListSuccess
     * and clears them.
     */
    private WUPResponseBase pendingResponse = null;
    private WUPRequest pendingRequest = null;

    /**
     * Removes the given actions from the in-flight map once their opt request has finished, so a
     * later optCards can send them again; null input or an empty map is a no-op.
     */
    private void removeFromCache(ArrayList<PendingAction> cards) {
        if (cards == null)
            return;

        synchronized (cachedCards) {
            if (cachedCards.size() < 1)
                return;

            HashMap<Integer, PendingAction> newCache = cachedCards;
            for (PendingAction action : cards) {
                if (newCache.containsKey(action.id)) {
                    newCache.remove(action.id);
                }
            }
        }
    }

    /**
     * Returns the cards whose action id is not already in flight and marks them as in flight in
     * the same synchronized block, so two callers cannot both claim one action. Returns null for
     * null or empty input but an empty list when every action is already in flight; e.g. ids 1, 2,
     * 3 with 2 cached gives 1 and 3, and the map then holds 1, 2 and 3.
     */
    private ArrayList<PendingAction> filterNewCards(ArrayList<PendingAction> cards) {
        if (cards == null || cards.size() < 1)
            return null;

        ArrayList<PendingAction> newCards = new ArrayList<PendingAction>();

        synchronized (cachedCards) {
            HashMap<Integer, PendingAction> newCache = cachedCards;
            for (PendingAction action : cards) {
                if (!newCache.containsKey(action.id)) {
                    newCards.add(action);
                    newCache.put(action.id, action);
                }
            }
        }

        return newCards;
    }

    /**
     * Routes a transport failure to the handler for the request's type byte; a type outside 1 to 5
     * is ignored.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase base) {
        if (base == null)
            return;

        // request types: 1 card list, 2 card info, 3 opt, 4 upload, 5 card pool
        switch (base.getType()) {
            case 1:
                onCardListFailed(base);
                break;
            case 2:
                onCardInfoFailed(base);
                break;
            case 3:
                onOptFailed(base);
                break;
            case 4:
                onUploadFailed(base);
                break;
            case 5:
                onCardPoolFailed(base);
                break;
        }
    }

    /**
     * Routes a reply to its type handler and then records its cost for any non-null request,
     * whatever its type.
     */
    @Override
    public void onWUPTaskSuccess(final WUPRequestBase base, final WUPResponseBase response) {
        if (base == null)
            return;

        switch (base.getType()) {
            case 1: {

                // When the page controller reports busy, the card-list reply is posted to
                // RoutineDaemon2 and handled later; otherwise it is handled right away. The other
                // types are always handled inline.
                boolean bNewUser = BrowserEngine.getInstance().getPageController().isBusy();

                if(bNewUser){
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            onCardListSuccess(base, response);
                        }
                    };

                    RoutineDaemon2.getInstance().post(task);
                }else {
                    onCardListSuccess(base, response);
                }

            }
            break;
            case 2:
                onCardInfoSuccess(base, response);
                break;
            case 3:
                onOptSuccess(base, response);
                break;
            case 4:
                onUploadSuccess(base, response);
                break;
            case 5:
                onCardPoolSuccess(base, response);
                break;
        }

        WupCostRecorder.getInstance().recordCost(base, response);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * A transport failure ends the refresh without touching the cards; stats get errorType 0, the
     * failure reason and errorCode -1.
     */
    private void onCardListFailed(WUPRequestBase base) {
        if (base == null)
            return;

        CardManager m = CardManager.getInstance();
        m.onStopRefresh();

        CardStats.reportRequest(1, 0, base.getFailedReason(), -1, base.mRequestTime);
    }

    /**
     * Return code 0 merges the cards through CardManager.updateCards and ends with finishRefresh,
     * while a missing or non-zero code only stops the refresh. A null response returns before the
     * refresh is stopped or anything is reported.
     */
    private void onCardListSuccess(WUPRequestBase base, WUPResponseBase response) {
        if (response == null)
            return;

        CardManager m = CardManager.getInstance();

        Integer errCode = response.getReturnCode();
        if (errCode == null) {
            m.onStopRefresh();
            CardStats.reportRequest(1, 1, "", -1, base.mRequestTime);
            return;
        }

        if (errCode == 0) {
            Object getCardListRsp = response.getResponseData("rsp");

            boolean updated = false;
            boolean bHaveMoreData = false;

            PublicSettings ps = BrowserEngine.getInstance().getSettings();

            if (getCardListRsp != null && getCardListRsp instanceof GetCardListRsp) {
                // The new-user default-cards flag is cleared before updateCards, but its prior
                // value is passed in, so later getCardList requests no longer ask for default
                // cards. Because CardStats reads this flag, the success report below then shows
                // isNewUser 0.
                boolean defaultCards = ps.isNeedRequestDefaultNaviCards();
                if(defaultCards){
                    ps.setNeedRequestDefaultNaviCards(false);
                }
                updated = m.updateCards(((GetCardListRsp) getCardListRsp).cards,defaultCards);

                bHaveMoreData = ((GetCardListRsp) getCardListRsp).hasMore;
            }

            //设置是否有更多数据
            if(bHaveMoreData && !ps.isHaveNewNaviCard()){
                // This class only ever raises the new-card flag, so once a reply reports more data
                // it stays set whatever later replies say.
                ps.setHaveNewNaviCard(true);
            }
            // Runs even when the rsp entry is missing or of another class; then updated and
            // hasMore are both false and the request is still reported as a success.
            m.finishRefresh(updated, bHaveMoreData);
            CardStats.reportRequestSuccess(1, base.mRequestTime);
        } else {
            // Error code 4 starts a full upload of card ids before the refresh is stopped.
            handleErrorCode(errCode);
            m.onStopRefresh();
            CardStats.reportRequest(1, 1, "", errCode, base.mRequestTime);
        }
    }

    /**
     * Gives the caller back the same cards it asked about so it can keep or retry them; a request
     * without a CardInfoBinding gets only the stats report.
     */
    private void onCardInfoFailed(WUPRequestBase base) {
        if (base == null)
            return;

        if (base.getBindObject() instanceof CardInfoBinding) {
            CardInfoBinding binding = (CardInfoBinding) base.getBindObject();

            if (binding.callback != null)
                binding.callback.onFailed(binding.cards);
        }

        CardStats.reportRequest(2, 0, base.getFailedReason(), -1, base.mRequestTime);
    }

    /**
     * Converts returned sections with the binding's sectionId, which is 0 without a binding. The
     * caller gets onSuccess only for a non-empty card list and onFailed with its original cards in
     * any other case: a null or non-zero return code, a missing rsp or an empty conversion. A null
     * request or response returns without any callback.
     */
    private void onCardInfoSuccess(WUPRequestBase base, WUPResponseBase response) {
        if (base == null || response == null)
            return;

        CardInfoBinding binding = null;
        if (base.getBindObject() instanceof CardInfoBinding) {
            binding = (CardInfoBinding) base.getBindObject();
        }

        CardManager m = CardManager.getInstance();

        ArrayList<NaviCard> newCards = null;

        Integer errCode = response.getReturnCode();
        if (errCode == null) {
            CardStats.reportRequest(2, 1, "", -1, base.mRequestTime);
        } else {
            if (errCode == 0) {
                Object getCardInfoByIdRsp = response.getResponseData("rsp");
                int sectionId = 0;

                if (binding != null) {
                    sectionId = binding.sectionId;
                }

                if (getCardInfoByIdRsp != null && getCardInfoByIdRsp instanceof GetCardInfoByIdRsp) {
                    newCards = m.convertSections(((GetCardInfoByIdRsp) getCardInfoByIdRsp).sections, sectionId);
                }
                CardStats.reportRequestSuccess(2, base.mRequestTime);
            } else {
                handleErrorCode(errCode);
                CardStats.reportRequest(2, 1, "", errCode, base.mRequestTime);
            }
        }

        if (binding != null) {
            if (newCards != null && newCards.size() > 0) {
                // call the success callback
                if (binding.callback != null)
                    binding.callback.onSuccess(newCards);
            } else {
                // call the failed callback
                if (binding.callback != null)
                    binding.callback.onFailed(binding.cards);
            }
        }
    }

    /**
     * Frees the actions for a retry by dropping them from the in-flight map;
     * CardManager.deleteActions is not called, so they stay stored.
     */
    private void onOptFailed(WUPRequestBase base) {
        if (base == null)
            return;

        OptBinding binding = null;
        Object obj = base.getBindObject();
        if (obj != null && obj instanceof OptBinding) {
            binding = (OptBinding) obj;
        }

        if (binding != null)
            removeFromCache(binding.cards);

        CardStats.reportRequest(3, 0, base.getFailedReason(), -1, base.mRequestTime);
    }

    private void onOptSuccess(WUPRequestBase base, WUPResponseBase response) {
        if (base == null || response == null)
            return;

        OptBinding binding = null;
        Object obj = base.getBindObject();
        if (obj != null && obj instanceof OptBinding) {
            binding = (OptBinding) obj;
        }

        ArrayList<PendingAction> cards = null;

        if (binding != null)
            cards = binding.cards;

        // The in-flight entries are removed whatever the return code, but the stored actions are
        // deleted only on code 0, so actions the server rejects remain stored.
        removeFromCache(cards);


        Integer errCode = response.getReturnCode();

        if (errCode == null) {
            CardStats.reportRequest(3, 1, "", -1, base.mRequestTime);
            return;
        }

        if (errCode == 0) {
            CardManager m = CardManager.getInstance();
            m.deleteActions(cards);
            CardStats.reportRequestSuccess(3, base.mRequestTime);
        } else {
            handleErrorCode(errCode);
            CardStats.reportRequest(3, 1, "", errCode, base.mRequestTime);
        }
    }

    /**
     * Upload outcomes only feed stats, under stats type 5 although the WUP type is 4; nothing is
     * retried.
     */
    private void onUploadFailed(WUPRequestBase base) {
        if (base == null)
            return;

        CardStats.reportRequest(5, 0, base.getFailedReason(), -1, base.mRequestTime);
    }

    private void onUploadSuccess(WUPRequestBase base, WUPResponseBase response) {
        if (base == null || response == null)
            return;

        Integer errCode = response.getReturnCode();
        if (errCode == null) {
            CardStats.reportRequest(5, 1, "", -1, base.mRequestTime);
        } else {
            if (errCode == 0) {
                CardStats.reportRequestSuccess(5, base.mRequestTime);
            } else {
                CardStats.reportRequest(5, 1, "", errCode, base.mRequestTime);
            }
        }
    }

    /**
     * The bind object is unboxed as the Integer request id, so every type-5 request needs one, as
     * requestCardPool sets. Listeners for that id are told the data is cleared, and stats use type
     * 4 for the pool.
     */
    private void onCardPoolFailed(WUPRequestBase base) {
        if (base == null)
            return;

        int requestId = (Integer) base.getBindObject();
        CardManager m = CardManager.getInstanceWithoutInit();
        m.getCardCache().notifyListenersCleared(requestId);

        CardStats.reportRequest(4, 0, base.getFailedReason(), -1, base.mRequestTime);
    }

    /**
     * Accepts either response class, since getCardPool and getCardPoolById requests both arrive
     * here as type 5. Any path that does not end with storeResponse returning true clears the
     * listeners for this request id instead: a null or non-zero code, an unexpected rsp or a
     * refused store. Non-zero codes here do not go through handleErrorCode.
     */
    private void onCardPoolSuccess(WUPRequestBase base, WUPResponseBase response) {
        if (base == null || response == null)
            return;


        Integer errCode = response.getReturnCode();
        Integer requestId = (Integer) base.getBindObject();

        boolean ok = false;
        if (errCode == null) {
            CardStats.reportRequest(4, 1, "", -1, base.mRequestTime);
        } else {
            if (errCode == 0) {
                Object getCardPoolRsp = response.getResponseData("rsp");

                if (getCardPoolRsp != null && (getCardPoolRsp instanceof GetCardPoolRsp || getCardPoolRsp instanceof GetCardInfoByIdRsp)) {
                    CardManager m = CardManager.getInstanceWithoutInit();
                    if (m.getCardCache().storeResponse(getCardPoolRsp, requestId))
                        ok = true;
                }

                CardStats.reportRequestSuccess(4, base.mRequestTime);
            } else {
                CardStats.reportRequest(4, 1, "", errCode, base.mRequestTime);
            }
        }

        if (!ok) {
            CardManager m = CardManager.getInstanceWithoutInit();
            m.getCardCache().notifyListenersCleared(requestId);
        }
    }

    /**
     * Only code 4 has a recovery action; the caller just reports other codes.
     */
    private void handleErrorCode(int errCode) {
        switch (errCode) {
            case 4:
                // the server asks for the full card list again
                uploadCards();
                break;
        }
    }

    /**
     * Sends the stored card actions not already in flight as one optCard request and returns them.
     * Returns null when optType is not 0 or 1, there is no user id, or nothing new is pending. The
     * returned actions stay in the in-flight map until onOptSuccess or onOptFailed removes them.
     */
    public ArrayList<PendingAction> optCards(int optType) {
        if (optType != 0 && optType != 1)
            return null;

        if (!BrowserEngine.getInstance().getWupFactory().hasUserId())
            return null;

        CardManager m = CardManager.getInstance();
        ArrayList<PendingAction> cards = m.readActions();

        ArrayList<PendingAction> newCards = filterNewCards(cards);

        if (newCards == null || newCards.size() < 1)
            return null;

        ArrayList<OptNavPageCard> optCards = new ArrayList<OptNavPageCard>();
        // Only cardId and action go into the request; the action id stays local as the in-flight
        // key.
        for (PendingAction a : newCards) {
            OptNavPageCard card = new OptNavPageCard();
            card.cardId = a.cardId;
            card.action = a.action;
            optCards.add(card);
        }

        NavUserInfo userInfo = new NavUserInfo();
        userInfo.userId = BrowserEngine.getInstance().getWupFactory().getUserId();
        userInfo.userAgent = UserAgentUtils.getDefaultUserAgent();

        OptCardReq optCardReq = new OptCardReq();
        optCardReq.userInfo = userInfo;
        optCardReq.cards = optCards;

        final WUPRequest request = new WUPRequest();
        request.setServerName("navPage");
        request.setFuncName("optCard");
        request.put("req", optCardReq);
        request.setType((byte) 3);
        request.setRequestCallBack(this);

        OptBinding binding = new OptBinding();
        binding.cards = newCards;
        binding.optType = optType;
        // The binding carries the exact list sent, so the reply handlers release and delete those
        // same actions.
        request.setBindObject(binding);

        WupSender.send(request);

        return newCards;
    }

    /**
     * Sends the ids of all cards CardManager holds as one uploadCard request, and with no cards it
     * still sends an empty id list. Unlike optCards it does not check for a user id, and it sets
     * no bind object.
     */
    public void uploadCards() {
        CardManager m = CardManager.getInstance();
        ArrayList<NaviCard> cards = m.getAllCards();

        ArrayList<Integer> ids = new ArrayList<Integer>();

        if (cards != null) {
            for (NaviCard card : cards) {
                ids.add(card.id);
            }
        }

        NavUserInfo userInfo = new NavUserInfo();
        userInfo.userId = BrowserEngine.getInstance().getWupFactory().getUserId();
        userInfo.userAgent = UserAgentUtils.getDefaultUserAgent();

        UploadCardReq req = new UploadCardReq();
        req.userInfo = userInfo;
        req.cardIds = ids;

        final WUPRequest request = new WUPRequest();
        request.setServerName("navPage");
        request.setFuncName("uploadCard");
        request.put("req", req);
        request.setType((byte) 4);
        request.setRequestCallBack(this);

        WupSender.send(request);
    }

    /**
     * Asks the server for the content of the given cards; a null or empty list returns without
     * calling the callback at all. The binding keeps the cards, the callback and sectionId for the
     * reply handlers, and onRequestStart fires before the request is sent.
     */
    public void requestCardInfo(ArrayList<NaviCard> cards, final CardCallback callback, int sectionId) {
        if (cards == null || cards.size() < 1) {
            return;
        }

        NavUserInfo userInfo = new NavUserInfo();
        userInfo.userId = BrowserEngine.getInstance().getWupFactory().getUserId();
        userInfo.userAgent = UserAgentUtils.getDefaultUserAgent();

        ArrayList<SectionInfo> sectionInfos = new ArrayList<SectionInfo>();
        for (NaviCard card : cards) {
            SectionInfo sectionInfo = new SectionInfo();
            sectionInfo.id = card.id;
            sectionInfo.name = card.name != null ? card.name : "";
            sectionInfos.add(sectionInfo);
        }

        GetCardInfoByIdReq req = new GetCardInfoByIdReq();
        req.userInfo = userInfo;
        req.sections = sectionInfos;

        CardInfoBinding binding = new CardInfoBinding();
        binding.sectionId = sectionId;
        binding.cards = cards;
        binding.callback = callback;

        final WUPRequest request = new WUPRequest();
        request.setServerName("navPage");
        request.setFuncName("getCardInfoById");
        request.put("req", req);
        request.setType((byte) 2);
        request.setRequestCallBack(this);
        request.setBindObject(binding);
        if (callback != null)
            callback.onRequestStart(cards);
        WupSender.send(request);
    }

    /**
     * Returns whatever WupSender.send reports for the built request.
     */
    public boolean requestCardList(boolean refresh) {
        WUPRequest request = buildCardListRequest(refresh);
        return WupSender.send(request);
    }

    /**
     * Builds but does not send a getCardList request that lists each current card with status 1
     * and its flags. refresh becomes 1 or 0, and needDefaultCards is 1 while the new-user flag is
     * set.
     */
    public WUPRequest buildCardListRequest(boolean refresh) {
        CardManager m = CardManager.getInstance();

        ArrayList<NaviCard> allCards = m.getAllCards();
        ArrayList<SectionInfo> navCards = new ArrayList<SectionInfo>();

        if (allCards != null) {
            for (NaviCard card : allCards) {
                SectionInfo sectionInfo = new SectionInfo();

                sectionInfo.id = card.id;
                sectionInfo.name =
                        card.name != null ? card.name : "";
                sectionInfo.flags = card.flags;
                sectionInfo.status = 1;

                navCards.add(sectionInfo);
            }
        }

        NavUserInfo userInfo = new NavUserInfo();
        userInfo.userId = BrowserEngine.getInstance().getWupFactory().getUserId();
        userInfo.userAgent = UserAgentUtils.getDefaultUserAgent();

        GetCardListReq req = new GetCardListReq();

        req.userInfo = userInfo;
        req.sections = navCards;
        req.refresh = refresh ? 1 : 0;
        req.needDefaultCards = BrowserEngine.getInstance().getSettings().isNeedRequestDefaultNaviCards() ? (short)1 : 0;

        final WUPRequest request = new WUPRequest();
        request.setServerName("navPage");
        request.setFuncName("getCardList");
        request.put("req", req);
        request.setType((byte) 1);
        request.setRequestCallBack(this);

        return request;
    }

    /**
     * Same as optCards(0), with its result discarded.
     */
    public void optDefaultCards() {
        optCards(0);
    }

    /**
     * Requests card-pool data for a cache request id. An id other than -1 sends getCardPoolById
     * with needPool true only when the pool is not yet cached. Both forms use type 5 and bind the
     * id as an Integer, so the handlers can notify that request's listeners.
     */
    public void requestCardPool(int requestId) {
        CardManager m = CardManager.getInstanceWithoutInit();
        CardSectionCache cache = m.getCardCache();
        ArrayList<SectionInfo> sectionInfos = cache.getSectionInfos(requestId);

        NavUserInfo userInfo = new NavUserInfo();
        userInfo.userId = BrowserEngine.getInstance().getWupFactory().getUserId();
        userInfo.userAgent = UserAgentUtils.getDefaultUserAgent();

        final WUPRequest request = new WUPRequest();
        request.setServerName("navPage");

        JceStruct obj;

        // -1 asks for the whole card pool
        if (requestId == -1) {
            request.setFuncName("getCardPool");
            GetCardPoolReq req = new GetCardPoolReq();
            req.userInfo = userInfo;
            req.sections = sectionInfos;
            obj = req;
        } else {
            request.setFuncName("getCardPoolById");
            GetCardInfoByIdReq req = new GetCardInfoByIdReq();
            req.userInfo = userInfo;
            req.sections = sectionInfos;
            req.needPool = !m.getCardCache().isCardPoolCached();
            obj = req;
        }

        request.put("req", obj);
        request.setType((byte) 5);
        request.setRequestCallBack(this);
        request.setBindObject(new Integer(requestId));

        WupSender.send(request);
    }

    /**
     * Marks the requester ready and, if a card-list reply is held, posts it to RoutineDaemon2 for
     * onCardListSuccess. The fields are cleared before posting, so the held reply is handled only
     * once.
     */
    public void flushPendingResponse() {
        ready = true;

        if (pendingResponse != null) {
            final WUPResponseBase response = pendingResponse;
            final WUPRequest request = pendingRequest;

            pendingResponse = null;
            pendingRequest = null;

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    onCardListSuccess(request, response);
                }
            };

            RoutineDaemon2.getInstance().post(task);
        }
    }

    /**
     * Context a getCardInfoById request carries to its handlers: the cards asked about, the
     * caller's callback, and the sectionId passed to convertSections.
     */
    public static class CardInfoBinding {
        int sectionId = 0;
        public ArrayList<NaviCard> cards = null;
        public CardCallback callback = null;
    }

    /**
     * Context an optCard request carries: the actions sent, which the handlers remove from the
     * in-flight map and, on success, delete.
     */
    private static class OptBinding {
        ArrayList<PendingAction> cards = null;
        int optType = 0;
    }
}
