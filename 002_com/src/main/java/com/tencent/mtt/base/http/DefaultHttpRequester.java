/*
 * Sends an HTTP request through the X5 proxy and returns its response. It rewrites the target URL
 * onto the proxy base URL for the current APN and keeps the real host in the Host header. It then
 * adds identification headers, writes the headers and body, and wraps the reply stream with gzip
 * or deflate decoding. Cookies are stored when enabled. The request's mNetworkStatus moves from 1
 * to 4 as each stage finishes, so a caller can see how far execution got. The request, parsed URL,
 * connection and response are kept in inherited fields, and the cookie step at the end reuses mUrl
 * and mHttpConnection.
 */
package com.tencent.mtt.base.http;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.gzip.GZipInputStream;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.SettingsPaths;
import com.tencent.mtt.browser.x5.X5ProxyService;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public class DefaultHttpRequester extends MttHttpRequester
{
    @Override
    public MttResponse execute(MttRequestBase request) throws Exception
    {
        // A null request returns null before any field or status is touched.
        if (request == null)
        {
            return null;
        }
        request.mNetworkStatus = 1;
        mMttRequest = request;
        setApn(Apn.getApnTypeS());

        String reqURL = mMttRequest.getUrl();
        mUrl = UrlUtils.toURL(reqURL);

        // setDefaultHostnameVerifier is static, so this verifier applies to every later
        // HttpsURLConnection in the process, not just this one.
        if (UrlUtils.isHttpsUrl(reqURL)){
            HttpsURLConnection.setDefaultHostnameVerifier(new BrowserCompatHostnameVerifier());
        }

    	// 解析URL, 获取host
    	String sURL = mUrl.toString();
    	int nHostIndex = sURL.indexOf("://") + 3;
    	int nPathIndex = sURL.indexOf('/', nHostIndex);
    	
    	String sHost = (nPathIndex < 0 ? sURL.substring(nHostIndex) : sURL.substring(nHostIndex, nPathIndex));
    	
    	String sPath = nPathIndex < 0 ? "" : sURL.substring(nPathIndex);
        X5ProxyService service = X5ProxyService.getInstance();
        // The connection goes to the proxy base URL with the original path and query appended, so
        // the original host survives only in the Host header set below.
        String sProxyAddressURL = service.getProxyUrl(Apn.getApnType()) + sPath;
        URL url = new URL(sProxyAddressURL);
        mHttpConnection = (HttpURLConnection) url.openConnection();
        
        // 设置HOST
        mHttpConnection.setRequestProperty("Host", sHost);
        
        mHttpConnection.setRequestMethod(mMttRequest.getMethodName());
        // Redirects are not followed, so a 3xx response is returned to the caller as it is.
        mHttpConnection.setInstanceFollowRedirects(false);
        mHttpConnection.setConnectTimeout(mConnectTimeout);
        mHttpConnection.setReadTimeout(mReadTimeout);
        mHttpConnection.setDoInput(true);
        // Only POST, matched without regard to case, enables output; any other method sends no
        // body stream.
        if (mMttRequest.getMethodName().equalsIgnoreCase("POST"))
        {
            mHttpConnection.setDoOutput(true);
        }
        
        // These headers are placed on the request object before fillHeader is called, so they must
        // be added here and not after that call.
        if (request.getUserAgent() != null && !mIsRemoveHeader)
        {
            request.addHeader("User-Agent", request.getUserAgent());
        }
        request.addHeader("Q-GUID", service.getGUID());
        request.addHeader("Q-UA", service.getQUA(false, null, null));
        // Q-UA2 is filled from the same getQUA(false, null, null) call as Q-UA.
        if (BrowserEngine.getInstance().getSettings().isQUA2Enabled())
        	request.addHeader("Q-UA2", service.getQUA(false, null, null));
        request.addHeader("Q-Auth", service.getQAuth());
        
        // Type 104 requests get an extra User-Agent from the settings after the request's own, the
        // same rule MttHttpRequester.fillUserAgent applies.
        if (request.getRequestType() == 104){
            if (EngineConfig.getInstance().useDefaultUserAgent()){
                request.addHeader("User-Agent", SettingsPaths.getDefaultUserAgent());
            } else {
                request.addHeader("User-Agent", SettingsPaths.getUserAgent(BrowserEngine.getInstance().getContext()));
            }
        	// 该类型请求不接受压缩编码
        	request.addHeader("Accept-Encoding", "identity");
        }

        request.mNetworkStatus = 2;

        fillHeader(request);

        try
        {
            // If building the body runs out of memory, a toast is shown and the error is rethrown,
            // so the caller still sees the failure.
            fillPostBody(request);
        }
        catch (OutOfMemoryError e)
        {
            BrowserEngine.getInstance().showToast(R.string.r3);
            throw (e);
        }

        request.mNetworkStatus = 3;

        mMttResponse = new MttResponse();
        parseHeaders(mHttpConnection, mMttResponse);

        InputStream is = null;
        // An IOException on the normal stream, which HttpURLConnection raises for error statuses,
        // falls back to the error stream. If that is also missing, the response gets no input
        // stream.
        try
        {
            is = mHttpConnection.getInputStream();
        }
        catch (IOException e)
        {
            try
            {
                is = mHttpConnection.getErrorStream();
            }
            catch (Exception e1)
            {}
        }

        if (is != null)
        {
            // Type 104 skips decoding, which matches the identity Accept-Encoding it sent.
            if (request.getRequestType() != 104)
            {
                String gzipflag = mHttpConnection.getContentEncoding();
                // The match is a case-insensitive substring test, so a value such as x-gzip is
                // also treated as gzip.
                if (gzipflag != null && gzipflag.toLowerCase().indexOf("gzip") != -1)
                {
                    try
                    {
                        is = new GZIPInputStream(is);
                    }
                    catch (EOFException e)
                    {
                        // an empty body (HEAD, 204, 304) stays the plain empty stream; other errors are thrown
                    }
                }
                else if (gzipflag != null && gzipflag.toLowerCase().indexOf("deflate") != -1)
                {
                    is = new GZipInputStream(is, 0, false);
                }
            }

            mInputStream = new MttInputStream(is);
            mMttResponse.setInputStream(mInputStream);
        }
        // Cookies are stored against the original mUrl, not the proxy URL the connection actually
        // used.
        if (mCookieEnable)
        {
        	EngineConfig.getInstance().setCookies(mUrl, mHttpConnection.getHeaderFields());
        }

        // Status 4 is reached only when no exception escaped the steps above.
        request.mNetworkStatus = 4;

        return mMttResponse;
    }

}
