/*
 * Signs an account back in and reports the outcome to callers waiting on that account. Callers
 * register a listener per QQ or WeChat id through requestLogin, and only the first waiting
 * listener starts the work. QQ accounts either exchange tickets through the quick-login proxy,
 * whose state callbacks land here, or send a sid request. WeChat accounts refresh their access
 * token off the calling thread, and the result returns through onAccountResult. Successful steps
 * end in a qbId request, and WUP replies are routed by request type: 0 for sid and 1 for qbId.
 * notifyResult stores or logs out the account, then calls and removes every listener waiting on
 * that id.
 */
package com.tencent.mtt.browser.account;

import MTT.QBIdResponse;
import MTT.SidInfo;
import MTT.SidRequest;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.network.WifiLoginHelper;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountLoginManager implements IWUPRequestCallBack, IWTLoginStateListener, AccountResultListener
{
    private static final String TAG = AccountLoginManager.class.getName();
    
    /**
     * Created on first use by getInstance; later calls return the same object.
     */
    public static AccountLoginManager instance = null;
    
    /**
     * Monitor for listenersMap; notifyResult reacquires it from inside requestLogin, which Java's
     * reentrant monitors allow.
     */
    private Object lock = new byte[0];
    
    /**
     * Maps a QQ or WeChat id to the listeners still waiting for its result. A list is emptied each
     * time notifyResult reports for that id.
     */
    private HashMap<String, ArrayList<AccountResultListener>> listenersMap = null;

    // The QQ number whose tickets are being exchanged; a check image asked for fails it.
    private String exchangingQQ = null;
    
    public static AccountLoginManager getInstance()
    {
        if (instance == null)
            instance = new AccountLoginManager(); 
        return instance;
    }
    
    public AccountLoginManager()
    {
    }

    /**
     * Handles type-1 replies, the ones requestQbId sends. Missing request, reply or bound account
     * reports failure (2); a QBIdResponse under "stRsp" copies its qbId into the bound account and
     * reports success (0).
     */
    private void handleSidResponse(WUPRequestBase request, WUPResponseBase response)
    {
        if (response == null || request == null)
        {
            // With a null account notifyResult returns at once, so in these early exits no
            // listener is called.
            notifyResult(null, (byte) 2);
            return;
        }
        
        AccountInfo oldAccount = (AccountInfo)request.getBindObject();
        
        if (oldAccount == null || !(oldAccount instanceof AccountInfo))
        {
            notifyResult(null, (byte) 2);
            return;
        }
        
        QBIdResponse qbidResp = (QBIdResponse)response.get("stRsp");
        
        if (qbidResp == null)
            notifyResult(oldAccount, (byte) 2);
        else
        {   
            oldAccount.qbId = qbidResp.info.qbId;

            notifyResult(oldAccount, (byte) 0);
        }
    }

    /**
     * The QQ number fills both qq and uin; with a null account an empty request is returned.
     */
    private SidRequest buildSidRequest(AccountInfo account)
    {
        SidRequest sidRequest = new SidRequest();
        
        if (account != null)
        {
            sidRequest.sid = account.sid;
            sidRequest.qq = account.qq;
            sidRequest.uin = account.qq;
            sidRequest.a2 = account.A2;
        }
        
        return sidRequest;
    }

    /**
     * Handles type-0 replies to the sid request. A return code of -1 or -2, a null code, or no
     * "stSidInfo" data fail with 2. Otherwise the wxWeb value is stored and the flow moves on to
     * requestQbId, which makes the final report.
     */
    private void handleWxWebResponse(WUPRequestBase request, WUPResponseBase response)
    {
        if (request == null || request.getBindObject() == null)
        {
            notifyResult(null, (byte) 2);
            return;
        }
        AccountInfo account = (AccountInfo)request.getBindObject();
        if (response == null || response.getReturnCode() == null || response.getReturnCode()==-1 || response.getReturnCode()==-2)
        {
            notifyResult(account, (byte) 2);
            return;
        }
        SidInfo rsp = (SidInfo)response.getResponseData("stSidInfo");
        if (rsp == null)
        {
            notifyResult(account, (byte) 2);
            return;
        }
        account.stWxWeb = rsp.wxWeb;
        requestQbId(account);
    }
    
    /**
     * Returns false only when nothing could start: no id, or a QQ account without a quick-login
     * proxy. Load type 2 skips sign-in and goes straight to the qbId step.
     */
    private boolean login(AccountInfo account, byte loginType)
    {
        if ( account == null || TextUtils.isEmpty( account.getQQorWxId() ) )
            return false;

        if ( loginType == 2 )
            requestQbId( account );
        else if ( account.isQQAccount() )
        {
            IWTQuickLoginProxy userCenterProxy = BrowserEngine.getInstance().getUserCenter().getQuickLoginProxy();
            if ( userCenterProxy != null )
            {
                if ( !userCenterProxy.isNeedLoginWithPassword( account.qq ) )
                {
                    // Registering before exchangeTickets lets onLoginSucc, onLoginFail or
                    // onShowCheckImage receive this exchange's outcome; exchangingQQ is kept for
                    // the check-image case, whose callback carries no account.
                    userCenterProxy.addWTLoginStateListener( this );

                    exchangingQQ = account.qq;
                    userCenterProxy.exchangeTickets( account.qq );
                }
                else
                {
                    // Accounts that need a password go through the sid request instead; its reply
                    // arrives in onWUPTaskSuccess as type 0.
                    WUPRequest loginRequest = createSidWupRequest( account );                    
                    WupSender.send( loginRequest );
                }
            }
            else
                return false;
        }
        else if ( account.isWXAccount() )
        {
            // The token refresh runs on RoutineDaemon2; passing this as the listener sends its
            // result back through onAccountResult.
            RoutineDaemon2.getInstance().post( new Runnable() {
                @Override
                public void run()
                {
                    WXLoginProxy.getInstance().refreshAccessToken(  account, AccountLoginManager.this );
                }
            } );
        }
        return true;
    }

    private void requestQbId( final AccountInfo account )
    {
        if ( account == null )
        {
            notifyResult( account, (byte) 2 );
            return;
        }
        // A server round trip happens only when the account has a QQ number but no qbId yet. An
        // account that already has a qbId, or has no QQ number, is reported as success (0) at
        // once.
        if ( TextUtils.isEmpty( account.qbId ) && !TextUtils.isEmpty( account.qq ) )
        {
            if ( account.isQQAccount() )
            {
                WUPRequest wupReq = AccountManager2.newQBIdRequest( account, this );
                // Type 1 makes onWUPTaskSuccess route the reply to handleSidResponse.
                wupReq.setType( (byte) 1 );
                WupSender.send( wupReq );
            }
            else
            {
                WUPRequest wupReq = AccountManager2.newSimpleQBIdRequest( account, this );
                wupReq.setType( (byte) 1 );
                WupSender.send( wupReq );
            }
        }
        else
            notifyResult( account, (byte) 0 );
    }

    /**
     * Result codes: 0 is success, 1 comes from a missing network or the chosen login-fail codes,
     * and 2 is failure. A 2, or a 0 that still lacks a token or qbId, logs out the matching
     * current account. A complete 0 is stored. A 1 changes no account state.
     */
    private void notifyResult( AccountInfo account, byte result )
    {
        if ( account == null || TextUtils.isEmpty( account.getQQorWxId() ) )
            return;

        if ( result == 2 )
            refreshCurrentAccount( account );
        else if ( result == 0 )
        {
        	if(TextUtils.isEmpty(account.getQQorWxToken())
        			|| TextUtils.isEmpty(account.qbId)){
            	refreshCurrentAccount( account );
        	} else {
        		BrowserEngine.getInstance().getAccountManager().storeAccount(account);
                BrowserEngine.getInstance().getAccountManager().updateIfCurrent(account);
        	}
        }

        synchronized ( lock )
        {
            if ( listenersMap == null || listenersMap.size() <= 0 )
                return;

            ArrayList<AccountResultListener> listeners = listenersMap.get( account.getQQorWxId() );
            if ( listeners == null || listeners.size() <= 0 )
                return;

            // Goes from the end so removing by index does not skip entries. Every listener is
            // called once and removed, so a later requestLogin for this id starts a new login.
            for ( int i = listeners.size() - 1; i >= 0; i-- )
            {
                AccountResultListener l = listeners.get( i );
                if ( l != null )
                    l.onAccountResult( account, result );

                listeners.remove( i );
            }
        }
    }

    /**
     * Acts only while someone is signed in and the failing account is the current one, compared
     * without case; the browser then logs out and prompts for a new sign-in.
     */
    private void refreshCurrentAccount( AccountInfo account )
    {
        if ( !BrowserEngine.getInstance().getAccountManager().isLogined2() )
            return;

        AccountInfo currentAccount = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();
        if ( account == null || currentAccount == null )
            return;

        if ( !StringUtils.isStringEqualsIgnoreCase( currentAccount.getQQorWxId(), account.getQQorWxId() ) )
            return;

        BrowserEngine.getInstance().logoutAndPromptLogin( true );
        return;
    }

    public WUPRequest createSidWupRequest( AccountInfo account )
    {
        String service = "sidHex";
        String funcName = "getSidInfoHexV14";
        WUPRequest wuppRequest = new WUPRequest( service, funcName );
        wuppRequest.setRequestCallBack( this );
        // Type 0 sends the reply to handleWxWebResponse. The bound account is read back by both
        // the success and failure callbacks.
        wuppRequest.setType( (byte) 0 );
        wuppRequest.putRequestParam( "sidReq", buildSidRequest( account ) );
        wuppRequest.setBindObject( account );
        return wuppRequest;
    }

    @Override
    public void onAccountResult( AccountInfo account, byte result )
    {
        notifyResult( account, result );
    }

    /**
     * Renews the tickets (QQ) or the access token (WeChat) of a signed-in account; the result goes
     * to l. type is the caller's reason and does not change the request.
     */
    public boolean refreshToken( AccountInfo acctInfo, AccountResultListener l, int type )
    {
        return requestLogin( acctInfo, l );
    }

    public boolean requestLogin( AccountInfo acctInfo, AccountResultListener l )
    {
        return requestLogin( acctInfo, l, 1, (byte) 1 );
    }

    public boolean requestLogin( AccountInfo acctInfo, AccountResultListener l, int cnt )
    {
        return requestLogin( acctInfo, l, cnt, (byte) 1 );
    }
    
    /**
     * Returns true when a login was started, is already running for this id, or was reported at
     * once for lack of network. It returns false when the input is invalid or login could not
     * start, and then the listener is unregistered.
     */
    public boolean requestLogin(
            AccountInfo account, 
            AccountResultListener l,
            int cnt, 
            byte t )
    {
        if ( account == null || l == null || TextUtils.isEmpty( account.getQQorWxId() ) )
            return false;

        String userId = account.getQQorWxId();

        synchronized ( lock )
        {
            if ( listenersMap == null )
                listenersMap = new HashMap<String, ArrayList<AccountResultListener>>();

            ArrayList<AccountResultListener> listeners = listenersMap.get( userId );
            if ( listeners == null )
            {
                listeners = new ArrayList<AccountResultListener>();
                listenersMap.put( userId, listeners );
            }

            // The same listener added twice for one id is kept once, so it gets one callback.
            if ( !listeners.contains( l ) )
                listeners.add( l );

            // only the first listener for an account starts the login
            if ( listeners.size() == 1 )
            {
                // Without a network, result 1 goes out at once. That calls and removes this
                // listener, and the next request tries again.
                if ( !WifiLoginHelper.isNetworkAvailable() )
                {
                    notifyResult( account, (byte) 1 );
                    return true;
                }
                boolean started = login( account, t );
                if ( !started )
                    listeners.remove( l );
                return started;
            }
            else
                return true;
        }
    }

    @Override
    public IBinder asBinder()
    {
        return null;
    }

    /**
     * Codes -1000, -1007 and -1009 become result 1 and any other code becomes 2. The account is
     * rebuilt from the QQ number alone, since the callback gives nothing more.
     */
    @Override
    public void onLoginFail(
            String qq,
            int code,
            Bundle b )
    {
        AccountInfo temp = new AccountInfo();
        temp.qq = qq;

        if ( code == -1000 || code == -1007 || code == -1009 )
        {
            notifyResult( temp, (byte) 1 );
        }
        else
        {
            notifyResult( temp, (byte) 2 );
        }

        // The state listener is removed on RoutineDaemon2, after the result has been reported.
        RoutineDaemon2.getInstance().post( new Runnable() {
            @Override
            public void run()
            {
                IWTQuickLoginProxy userCenterProxy = BrowserEngine.getInstance().getUserCenter().getQuickLoginProxy();
                if ( userCenterProxy != null )
                    userCenterProxy.clearWTLoginStateListener( AccountLoginManager.this );
            }
        } );
    }
   
    @Override
    public void onLoginSucc(
            AccountInfo account )
    {
        if ( account != null && !TextUtils.isEmpty( account.getQQorWxId() ) )
        {
            // Copies a stored qbId onto the account, so requestQbId can report success without a
            // server request.
            AccountInfo ai = BrowserEngine.getInstance().getAccountManager().findAccount(  account.getQQorWxId()  );
            if ( ai != null && !TextUtils.isEmpty( ai.qbId ) )
                account.qbId = ai.qbId;
            
            requestQbId( account );

            RoutineDaemon2.getInstance().post( new Runnable() {
                @Override
                public void run()
                {
                    IWTQuickLoginProxy userCenterProxy = BrowserEngine.getInstance().getUserCenter().getQuickLoginProxy();
                    if ( userCenterProxy != null )
                        userCenterProxy.clearWTLoginStateListener( AccountLoginManager.this );
                }
            } );
        }
        else
            notifyResult( account, (byte) 2 );
    }
    
    @Override
    public void onShowCheckImage(
            Bitmap imageData )
    {
        AccountInfo temp = new AccountInfo();
        // The callback has no account, so the QQ number saved in login identifies who failed.
        temp.qq = exchangingQQ;
        notifyResult( temp, (byte) 2 );

        RoutineDaemon2.getInstance().post( new Runnable() {
            @Override
            public void run()
            {
                IWTQuickLoginProxy userCenterProxy = BrowserEngine.getInstance().getUserCenter().getQuickLoginProxy();
                if ( userCenterProxy != null )
                    userCenterProxy.clearWTLoginStateListener( AccountLoginManager.this );
            }
        } );
    }
    
    @Override
    public void onWUPTaskFail(WUPRequestBase request)
    {
        if (request == null)
        {
            notifyResult(null, (byte) 2);
            return;
        }
        AccountInfo oldAccount = (AccountInfo)request.getBindObject();
        
        if (oldAccount == null || !(oldAccount instanceof AccountInfo))
        {
            notifyResult(null, (byte) 2);
            return;
        }
        
        notifyResult(oldAccount, (byte) 2);
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
    {
        if (request == null || response == null)
            return;

        // The request type was set in createSidWupRequest (0) or requestQbId (1); other types are
        // ignored.
        switch (request.getType())
        {
        case 0:
            handleWxWebResponse(request, response);
            break;
        case 1:
            handleSidResponse(request, response);
            break;
        default:
            break;
        }
    }
}
