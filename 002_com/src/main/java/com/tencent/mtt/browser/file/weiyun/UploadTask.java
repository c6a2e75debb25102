/*
 * Sends one upload request with the given post data and keeps the response body. run sets state 5
 * and tries the request up to maxRetries times, pausing two seconds after each failed attempt; a
 * 200 response stores the body, sets state 3 and stops. cancel closes the current requester and
 * sets the flag the loop checks, and run ends by turning the state into 6 when cancelled and
 * reporting it through notifyCurrentState.
 */
package com.tencent.mtt.browser.file.weiyun;

import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttResponse;
import com.tencent.mtt.base.http.MttHttpRequester;
import com.tencent.mtt.base.http.MttRequest;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.ByteArrayOutputStream;

/**
 * 上传任务
 */
public class UploadTask extends NetTask
{

    private byte[] responseData;

    /**
     * Three attempts when a backup host is allowed; the constructor lowers it to one otherwise.
     */
    private int maxRetries = 3;// 最大尝试次数

    /**
     * Set from the constructor's callback argument; this class only stores it.
     */
    public Object callbackTarget;

    public UploadTask(String url, byte priority, byte[] postData, String checksum, String host,
                      Object
            callback ,boolean backupHost)
    {

        this.priority = priority;
        this.callbackTarget = callback;
        request = new MttRequest();
        request.setUrl(url);
        request.addHeader("Content-Type", "application/multipart-formdata");
        request.addHeader("Q-UA", UserAgentUtils.getDefaultUserAgent());
        if (BrowserEngine.getInstance().getSettings().isQua2Enabled()) {
            request.addHeader("Q-UA2", UserAgentUtils.getDefaultReportParams());
        }
        request.addHeader("Q-GUID", BrowserEngine.getInstance().getWupFactory().getGuid());
        // The checksum argument becomes the header name and host its value.
        request.addHeader(checksum, host);
        request.setMethod( (byte)1);
        // This one request object, post data included, is sent again on each retry.
        request.setPostData(postData);
        if(!backupHost)
        {
            maxRetries = 1;
        }
    }

    @Override
    public void cancel()
    {
        // Clears the response and closes the requester of the attempt in progress before flagging
        // cancelled, which stops the retry loop at its next check.
        setResponse(null);
        if (requester != null)
        {
            requester.close();
        }
        cancelled = true;
        state = 6;
    }

    public byte[] getResponseData()
    {
        return responseData;
    }

    @Override
    public void run()
    {
        // 状态: 3 表示完成, 6 表示已取消
        state = 5;
        int retryCount = 0;
        while (!cancelled && retryCount < maxRetries)
        {
            // A new requester each attempt, with 20-second connect and read timeouts, kept in the
            // field so cancel can close it.
            requester = new MttHttpRequester();
            requester.setConnectTimeout(20000);
            requester.setReadTimeout(20000);
            try
            {
                MttResponse response = requester.execute(request);
                setResponse(response);
                // Any other status, or anything thrown by execute, marks the attempt failed with
                // state 5 and leads to a retry.
                if (response.getStatusCode().intValue() == 200)
                {
                    MttInputStream in = response.getInputStream();
                    if (in != null)
                    {
                        ByteArrayOutputStream containter =
                                new ByteArrayOutputStream();
                        try
                        {
                            byte[] buffer = new byte[4096];
                            int count;
                            // Copies the body in 4096-byte blocks until read returns 0 or less.
                            while ((count = in.read(buffer, 0, buffer.length)) > 0)
                            {
                                containter.write(buffer, 0, count);
                            }
                            containter.flush();
                            // If reading runs out of memory, responseData keeps its previous
                            // value and the attempt still ends as complete; a read error fails it.
                            responseData = containter.toByteArray();
                            containter.close();
                        }
                        catch (OutOfMemoryError e)
                        {
                            BrowserEngine.getInstance().clearMemory(0);
                        }
                        finally
                        {
                        	closeRequester();
                        }
                    }
                    else
                    {
                        closeRequester();
                    }
                    // A 200 with no body also ends as complete, with responseData left null.
                    state = 3;
                    break;
                }
                else
                {
                    state = 5;
                }
            }catch (Throwable e){
                state = 5;
            }
            closeRequester();
            if (cancelled)
                break;
            // With a backup host, three failures give three attempts and three 2-second pauses
            // before state 5 is reported.
            retryCount++;
            try
            {
                // 休眠2秒
                Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {
            }
        }
        // A cancel that lands during the final attempt still overrides state 3 or 5 here.
        if (cancelled)
        {
            state = 6;
        }
        notifyCurrentState();
    }
}
