/*
 * Sends a finger-search request to the remote "hotword" service and passes the reply to the X5 web
 * view. A caller starts with requestFingerSearchSafe, which creates the shared WupRequest on first
 * use, registers this helper as its listener and turns off retries. requestFingerSearch then packs
 * the selected text, its surrounding text, the selection bounds and the page URL and title into a
 * UniPacket. When the reply arrives, onReply hands it to handleResponse, which decodes the "rsp"
 * object and calls onFingerSearchResult on the web view.
 */
package com.tencent.mtt.browser.addressbar.input;

import MTT.FingerSearchReq;
import MTT.FingerSearchRsp;

import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;
import com.tencent.mtt.base.wup.WupRequest;
import com.tencent.mtt.base.wup.WupTaskInfo;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class FingerSearchHelper
    implements WupTaskInfo
{

    /**
     * Created lazily by ensureRequest and reused by every later call, so cancel and resendRequest
     * act on the most recent request.
     */
    private WupRequest request;
    private IX5WebView webView;

    /**
     * Throws RuntimeException when x5WebView is null, so handleResponse can call webView without a
     * null check.
     */
    public FingerSearchHelper(IX5WebView x5WebView)
    {
        request = null;
        webView = null;
        if (x5WebView == null)
        {
            throw new RuntimeException("Init FingerSearch Error with nullpointer!");
        } else
        {
            webView = x5WebView;
            return;
        }
    }

    /**
     * Runs only while request is null, so the listener and retry settings are applied once per
     * WupRequest.
     */
    private void ensureRequest()
    {
        if (request == null)
        {
            request = new WupRequest();
            request.setListener(this);
            request.setRetryEnabled(false);
            request.setRetryCount(0);
        }
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onReply(UniPacket packet)
    {
        if (packet != null)
        {
            handleResponse(packet);
        }
    }

    /**
     * Sends nothing until ensureRequest has created the request; requestFingerSearchSafe makes
     * sure of that. bounds must hold at least four entries in left, top, right, bottom order, or
     * indexing throws ArrayIndexOutOfBoundsException.
     */
    public void requestFingerSearch(String text, int textOffset, String surroundingText, int surroundingOffset, int bounds[], String url, String title)
    {
        if (request != null)
        {
            FingerSearchReq fingersearchreq = new FingerSearchReq();
            // The GUID comes from the engine's WUP factory on every call, so each request carries
            // the current value.
            fingersearchreq.guid = BrowserEngine.getInstance().getWupFactory().getGuid();
            fingersearchreq.text = text;
            fingersearchreq.textOffset = textOffset;
            fingersearchreq.surroundingText = surroundingText;
            fingersearchreq.surroundingOffset = surroundingOffset;
            fingersearchreq.left = bounds[0];
            fingersearchreq.top = bounds[1];
            fingersearchreq.right = bounds[2];
            fingersearchreq.bottom = bounds[3];
            fingersearchreq.url = url;
            fingersearchreq.title = title;
            UniPacket uniPacket = new UniPacket();
            // The servant name, function name and the "req" key must match what the server
            // expects; handleResponse reads the reply under "rsp".
            uniPacket.setServantName("hotword");
            uniPacket.setFuncName("getFingerSearchWord");
            uniPacket.setEncodeName("utf-8");
            uniPacket.put("req", fingersearchreq);
            request.send(uniPacket);
        }
    }

    @Override
    public void onError(Throwable throwable, int i)
    {
    }

    @Override
    public void onFinish()
    {
    }

    /**
     * If the reply object cannot be created, or "rsp" is absent or null, the web view is not
     * called.
     */
    public void handleResponse(UniPacket uniPacket)
    {
        FingerSearchRsp fingersearchrsp = null;
        try
        {
	        fingersearchrsp = (FingerSearchRsp)uniPacket.get("rsp");
        } catch (ObjectCreateException objectcreateexception)
        {
	        fingersearchrsp = null;
        }
        if (fingersearchrsp != null)
        {
	        String text = fingersearchrsp.text;
	        int type = fingersearchrsp.type;
	        String extra = fingersearchrsp.extra;
	        webView.onFingerSearchResult(text, type, extra);
        }
    }

    /**
     * The entry point to use: it creates and configures the request when none exists, then sends
     * it.
     */
    public void requestFingerSearchSafe(String text, int textOffset, String surroundingText, int surroundingOffset, int bounds[], String url, String title)
    {
        ensureRequest();
        requestFingerSearch(text, textOffset, surroundingText, surroundingOffset, bounds, url, title);
    }

    /**
     * Only registers this helper as the listener again and sets the retry count back to 0; it does
     * nothing while no request exists.
     */
    public void resendRequest()
    {
        if (request != null)
        {
            request.setListener(this);
            request.setRetryCount(0);
        }
    }

    public void cancel()
    {
        if (request != null)
            request.cancel();
    }
}
