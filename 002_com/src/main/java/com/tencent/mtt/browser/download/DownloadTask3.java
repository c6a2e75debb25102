/*
 * Downloads one byte range of a DownloadTask2 over HTTP on its own thread, feeding read buffers
 * and progress back to that task. A section supplies the start, end and resume position.
 * download() then loops: it builds a request with a Range header, handles redirects, backup URLs
 * and retryable status codes or I/O errors, and reads the body into pooled buffers. Each buffer is
 * tagged with the thread index and file offset and queued on the task info. State changes reach
 * listeners through notifyCurrentState, and the constructor adds the task info as a listener.
 * cancel() sets flags that the loop polls and closes the requester so a blocked read can end.
 */
package com.tencent.mtt.browser.download;

import android.os.SystemClock;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttResponse;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.http.HttpRequest;
import com.tencent.mtt.base.http.RequesterFactory;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class DownloadTask3 extends NetTask
{
    private BufferPool cache = null;    
    private DownloadTask2 taskInfo = null;
    /**
     * rangeStart and rangeEnd bound this thread's part of the file, and rangeEnd is inclusive. A
     * rangeEnd of -1 means the end is unknown, so the request asks for everything from position
     * onward.
     */
    protected long rangeStart=-1;
    protected long rangeEnd=-1;
    /**
     * Upper bound for retryCount. download() sets it to 5 or 8 from the file size.
     */
    private int maxRetries=5;
    
    /**
     * Absolute file offset of the next byte to read. Each received chunk advances it, and it
     * becomes the start of the Range header on the next pass.
     */
    private long position=0;        
    private Thread thread=null;
    private int threadIndex=-1;    
    /**
     * Wall-clock time of the last progress notification, used to send at most one progress state
     * per second.
     */
    private long lastProgressTime;
    private boolean completed=false;        

    private int errorCode=0;
    private int retryCount=0;
    /**
     * Read timeout in milliseconds. It is raised to 100 s after timeouts and gateway errors and
     * reset to 30 s on other error responses.
     */
    private int readTimeout=30000;
    private String redirectUrl=null;
    private boolean etagCheckEnabled=true;
    /**
     * Set after the first failure that is reported as error 10 in the exception path. Because it
     * is a field, a later run of download() on this object reports error 3 for the same case
     * instead.
     */
    private boolean noRangeWarned=false;
    private int statusCode=-1;
    /**
     * Once true, every pass requests the whole file from offset 0 without a Range header. The
     * retry loop also no longer ends on retryCount alone.
     */
    private boolean rangeDisabled=false;
    private String errorMessage="";
    /**
     * Set by cancel() alongside the inherited cancelled flag while a transfer is running. When it
     * is set, download() returns without any further notification, and notifyCurrentState is
     * muted.
     */
    private boolean cancelled3=false;
    /**
     * Counts waits taken while no network is connected, allowing at most two per run.
     */
    private int networkRetryCount=0;
    private int redirectCount=0;
    /**
     * Remembers whether the current URL's host was flagged by the check in download(). cancel()
     * reads it to decide whether to close the requester on a separate thread.
     */
    private boolean invalidHost=false;
    
    /**
     * Copies the section's start, end and current offsets. It uses the task's real URL when one is
     * set and falls back to the original URL, so download() can resume inside the section.
     */
    protected DownloadTask3(DownloadTask2 taskInfo, SectionFileStore.Section section, int threadIndex, BufferPool cache)
    {
        setBackground(true);
        if(cache != null)
            this.cache = cache;
        else
            this.cache = new BufferPool();
        this.taskInfo = taskInfo;
        this.threadIndex = threadIndex;
        rangeStart = section.startPos;
        rangeEnd   = section.getEndPos();
        position   = section.currentPos;
        statusCode = -1;
                
        request = new HttpRequest();
        request.setRequestType((byte) 104);    
        String url = taskInfo.getRealUrl();
        if(!TextUtils.isEmpty(url))
            request.setUrl(url);
        else        
            request.setUrl(taskInfo.getOriginalUrl());

        addListener(this.taskInfo);
    }

    /**
     * Reports the failure raised when the server's ETag differs from the stored one, using error
     * code 8.
     */
    private void notifyFailed()
    {
        errorCode = 8;
        state = 5;
        notifyCurrentState();
    }

    /**
     * Publishes state 6. The download loop uses it for every cancellation, and cancel() uses it
     * directly.
     */
    private void notifyAborted()
    {
        state = 6;
        notifyCurrentState();
    }

    public static DownloadTask3 create(DownloadTask2 taskInfo, SectionFileStore.Section section, int threadIndex, BufferPool cache)
    {
        return new DownloadTask3(taskInfo,section,threadIndex,cache);    
    }
    
    /**
     * Sleeps, ignoring interruption, and then counts one retry. Every status-based wait and
     * exception wait that goes through here uses up the retry budget.
     */
    private void sleepBeforeRetry(long sleepTime)
    {
        try{
            Thread.sleep(sleepTime);
        }catch(InterruptedException e){}
        retryCount++;
    }
    
    public int getThreadIndex()
    {
        return threadIndex;    
    }

    public  int getStatusCode()
    {
        return statusCode;    
    }
    
    public long getRangeEnd()
    {
        return rangeEnd;    
    }    

    public long getPosition()
    {
        return position;    
    }    
    
    /**
     * Bytes from position to rangeEnd. For example, rangeEnd 999 and position 500 give 499. With
     * rangeEnd -1 the result is negative.
     */
    public long getRemaining()
    {
        return rangeEnd-position;    
    }    
    
    public String getErrorMessage()
    {
        return errorMessage;
    }
    
    /**
     * Runs this task on a new thread named "downloader:" plus the thread index. updatePriority
     * only affects a thread started here.
     */
    public void startThread()
    {
        thread = new Thread() {
          @Override
          public void run()
          {
              DownloadTask3.this.run();
          }
        };
        thread.setName("downloader:" + threadIndex);
        thread.start();
    }    

    /**
     * Adjusts an already started thread: normal priority for high-priority tasks, minimum
     * otherwise. It does nothing before startThread.
     */
    public void updatePriority()
    {
        if(taskInfo != null && thread != null)
        {
            if(taskInfo.isHighPriority())
                thread.setPriority(Thread.NORM_PRIORITY); 
            else
                thread.setPriority(Thread.MIN_PRIORITY);     
        }
    }                
            
    public String getRedirectUrl()
    {
        return redirectUrl;
    }
    
    /**
     * Called at the start of each download() run on the downloading thread. Besides setting the
     * priority, it clears completed, errorCode and the inherited cancelled flag, so a run starts
     * from a clean state.
     */
    protected void applyPriority()
    {
        if(taskInfo.isHighPriority())
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        else
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        
        completed = false;
        errorCode = 0;
        cancelled = false;
    }    

    /**
     * A non-negative value makes run() report that many bytes and finish without any request. Here
     * it returns -1, so run() always downloads.
     */
    protected long getKnownLength()
    {
        return -1;            
    }
    
    protected void download()
    {        
        // A section whose position has already passed its end is complete at once. For example,
        // rangeEnd 999 and position 1000 give state 3 with no request.
        if(rangeEnd > 0 && position > rangeEnd )
        {
            completed = true;
            state = 3;
            notifyCurrentState();
            return;                
        }
        
        if(taskInfo == null)
            return;
                
        applyPriority();
                       
        state = 1;
        notifyCurrentState();                               
        
        String referer = taskInfo.getReferer();
        request.setReferer(referer);
        
        // A task that cannot resume restarts this range from offset 0. Every counter is reset per
        // run.
        if(!taskInfo.isResumable())
            position = 0;
        retryCount = 0;
        redirectCount = 0;
        networkRetryCount = 0;
        // Files under 50 MiB (52,428,800 bytes) get 5 retries, and larger ones get 8.
        if(taskInfo.getFileSize() < (50*1024*1024))
            maxRetries = 5;
        else
            maxRetries = 8;
        // backupTried limits the immediate 403 switch to the backup URL to one per run.
        // backupPending makes the next pass keep that backup URL instead of reloading it from
        // taskInfo.
        boolean backupTried = false, backupPending = false;
        
        while(retryCount <= maxRetries || rangeDisabled)
        {
            // More than 8 followed redirects fails with error 14. Every 3xx response is counted,
            // with or without a Location header.
            if(redirectCount > 8)
            {
                errorCode = 14;
                state = 5;
                notifyCurrentState();            
                return;                    
            }
            
            // The URL is reloaded from taskInfo on every pass except the one right after a 403
            // switched to the backup URL, replacing any URL set on the request at the end of the
            // previous pass.
            String url = taskInfo.getRealUrl();                    
            if(backupPending)
                request.setUrl(taskInfo.getBackupUrl());
            else if(!TextUtils.isEmpty(url))
                request.setUrl(url);                
            else
                request.setUrl(taskInfo.getOriginalUrl());            
            backupPending = false;

            //检查域名是否合法
            boolean isInvalidDomain=false;
            // A URL that fails to parse is left unchanged and sent as is, because the exception is
            // swallowed.
            try 
            {
                URL tempUrl = new URL(request.getUrl());
                String host = tempUrl.getHost();
                // The host counts as invalid only when it contains both an underscore and a space.
                // The flag picks the requester passed from the factory and changes how cancel()
                // closes it.
                if(!TextUtils.isEmpty(host) && host.contains("_") && host.contains(" "))
                {
                    isInvalidDomain=true;
                }
                String tempUrlStr=request.getUrl();
                if(!TextUtils.isEmpty(tempUrlStr) && tempUrlStr.contains(" "))
                {
                    // Every space in the full URL is encoded as %20 before the request, so the
                    // check above sees the unencoded form.
                    tempUrlStr=tempUrlStr.replace(" ", "%20");
                    request.setUrl(tempUrlStr);
                }
            } 
            catch (Exception ex) 
            {
            }
            
            invalidHost=isInvalidDomain;
            // A fresh requester is made on every pass. The finally block closes it after each
            // pass, including passes that end by continue.
            requester = RequesterFactory.create(1, isInvalidDomain?1:0);                    
            requester.setReadTimeout(readTimeout);
            try
            {
                // With Range skipped or disabled, any Range header from an earlier pass is removed
                // and the byte count restarts at 0.
                if(shouldSkipRange() || rangeDisabled)
                {
                    request.removeHeader("Range");
                    position = 0;
                }
                else
                {
                    // For example, position 500 gives "bytes=500-" for an open range, or
                    // "bytes=500-999" when rangeEnd is 999.
                    if(rangeEnd==-1)
                        request.addHeader("Range","bytes="+position+"-");
                    else
                        request.addHeader("Range","bytes="+position+"-"+rangeEnd);
                }                
                
                if(taskInfo.isPostRequest())
                {
                    request.setMethod((byte) 1);
                    request.setPostData(taskInfo.getPostData());
                }                

                // From the third retry on, an empty referer is replaced by the original URL. The
                // local referer keeps that value for later passes.
                if(retryCount > 1)
                {
                    if(TextUtils.isEmpty(referer))
                        referer = taskInfo.getOriginalUrl();
                    request.setReferer(referer);
                }
                                
                String urlToQbs=request.getUrl();
                long sconnectTimeBegin=0;
                sconnectTimeBegin=SystemClock.uptimeMillis();
                MttResponse response = requester.execute(request);                         
                setResponse(response);
                int sc = response.getStatusCode();
                // For URLs ending in ".qbs", connections slower than 5000 ms are reported as
                // "domainIp|status|ms", for example "…|200|6200".
                if(!TextUtils.isEmpty(urlToQbs) && urlToQbs.endsWith(".qbs"))
                {
                    long sconnectTimeG=SystemClock.uptimeMillis()-sconnectTimeBegin;
                    if(sconnectTimeG > 5000)
                    {
                        String domainIp=UrlUtils.getDomainIp(urlToQbs);
                        HashMap<String, String> hashMap=new HashMap<String,String>();
                        hashMap.put("skinconnect", domainIp+"|"+sc+"|"+sconnectTimeG);
                        StatManager3.getInstance().reportBeacon("skindownload", hashMap);
                    }
                }
                statusCode = sc;
                // A cancel that arrives while the request is running is seen here, before the
                // status code is handled.
                if(cancelled)
                {
                    notifyAborted();
                    return;
                }

                if(sc != HttpURLConnection.HTTP_OK && sc != HttpURLConnection.HTTP_PARTIAL)
                {                                
                    // Codes 300 to 307 are redirects, resolved against the current URL. Without a
                    // Location header the same request is retried, and it still counts toward
                    // redirectCount.
                    if(sc >= HttpURLConnection.HTTP_MULT_CHOICE && sc <= 307)
                    {
                        String location = response.getLocation();                            
                        if(!TextUtils.isEmpty(location))
                        {
                            String currentUrl = request.getUrl();
                            String realUrl = UrlUtils2.resolveUrl(currentUrl, location);
                            realUrl = UrlUtils.prepareUrl(realUrl);
                            request.setUrl(realUrl);
                            redirectUrl = request.getUrl();
                            taskInfo.setRedirectUrl(redirectUrl);
                        }
                        redirectCount++;
                        continue;//重定向后重新开始下载
                    }
                    
                    //使用备用url重新连接
                    String backupUrl = taskInfo.getBackupUrl();
                    String currentUrl = request.getUrl();
                    // The backup URL is used only when it differs from the current one. Only the
                    // first 403 retries at once; other codes go on to the handling below.
                    if(!TextUtils.isEmpty(backupUrl) && !backupUrl.equalsIgnoreCase(currentUrl))
                    {
                        // For any non-success code other than the first 403, the URL still moves
                        // to the backup and the redirect on taskInfo is cleared. The handling
                        // below then runs on that status.
                        request.setUrl(backupUrl);
                        taskInfo.setRedirectUrl(null);                                                            
                        if(sc == HttpURLConnection.HTTP_FORBIDDEN && !backupTried)//403时，备用url重连一次
                        {
                            backupTried = backupPending = true;
                            continue;
                        }
                    }
                    
                    readTimeout = 30000;
                    
                    //请求区域超过文件末尾
                    if(sc == 416 && rangeEnd != -1)
                    {
                        if(!TextUtils.isEmpty(url))
                        {
                            taskInfo.setRedirectUrl(null);                                                                                                                                
                            ToastHelper.showBottomToast(R.string.r1, 0);
                            notifyAborted();
                            return;
                        }
                        long length = taskInfo.getMaxLength();
                       
                        if(length > 0 && rangeEnd >= length)
                        {
                            rangeEnd = length-1;
                            continue;
                        }
                        
                        if(rangeEnd < position && rangeEnd > 0)
                        {
                            state = 3;
                        }
                        else
                        {
                            errorCode = 6;    
                            state = 5;
                        }
                    }
                    else if( (sc == HttpURLConnection.HTTP_FORBIDDEN ||  sc == 416 ||  sc == 406) && rangeEnd == -1)
                    {
                        errorCode = 10;    
                        state = 5;
                    }
                    else if(sc == HttpURLConnection.HTTP_ACCEPTED)//202                        
                    {
                        // A 202 repeats the request at once, without a wait and without changing
                        // retryCount.
                        continue;
                    }
                    else if(retryCount < maxRetries && sc == 503)
                    {
                        // The Retry-After value is passed to Thread.sleep as milliseconds, and a
                        // missing or non-positive value becomes 5 s.
                        long retryAfter = response.getRetryAfter();
                        if(retryAfter <= 0)
                            retryAfter = 5000L;
                        sleepBeforeRetry(retryAfter);
                        if(cancelled)
                        {
                            notifyAborted();
                            return;
                        }
                        continue;
                    }
                    else if(retryCount < maxRetries && 
                            (sc == 408 || 
                             sc == 504 ||
                             sc == HttpURLConnection.HTTP_BAD_GATEWAY || 
                             sc == 408))
                    {
                        // For 408, 504 and 502 the loop waits 5 s and retries with a 100 s read
                        // timeout.
                        sleepBeforeRetry(5000);
                        if(cancelled)
                        {
                            notifyAborted();
                            return;                                
                        }
                        readTimeout = 100*1000;
                        continue;
                    }
                    else
                    {                        
                        // When the total length is unknown and the status is not 410, the first
                        // such error turns Range off and restarts from offset 0. A second failure
                        // then gives code 6.
                        if(taskInfo.getMaxLength() <= 0 && !rangeDisabled && sc!=HttpURLConnection.HTTP_GONE)
                        {
                            rangeDisabled = true;//服务器不支持分段下载
                            
                            continue;//重头下载
                        }
                        errorCode = 6;    
                        state = 5;                            
                    }
                    
                    notifyCurrentState();
                    return;        
                }                
                
                // Hook run on every successful response before the body is read. Here it does
                // nothing.
                onResponse(response);

                // With no known end, taskInfo decides from the response whether this thread
                // continues. A false result returns without a state notification.
                if(isLengthUnknown())
                {
                    if(rangeDisabled)
                        taskInfo.setNoRangeSupport(true);
                    if(cancelled3)
                        return;
                    
                    if(!taskInfo.handleResponse(this, response))
                        return;
                }
                else
                {
                    String etag = taskInfo.getStoredEtag();
                    String responseEtag = response.getETag();
                    // The ETag check runs only on thread 0, only on a pass reached without
                    // redirects, and only when both tags are present and differ.
                    if( redirectCount == 0 && etagCheckEnabled && threadIndex==0 && 
                        !TextUtils.isEmpty(etag) && 
                        !TextUtils.isEmpty(responseEtag) && 
                        !etag.equals(responseEtag))
                    {//文件内容已经修改
                        notifyFailed();
                        return;
                    }
                }                
                
                {                    
                    try{
                        MttInputStream is = response.getInputStream();
                        if(is != null)
                        {
                            boolean out_of_range = false;
                            int smallestDataSize = 8192*1;
                            BufferPool.Buffer data;
                            int datalen;
                            
                            while(true){
                                // After cancel() has notified, the loop exits silently. The plain
                                // cancelled flag instead breaks out, so the code after the loop
                                // publishes the abort.
                                if(cancelled3)
                                {
                                    return;
                                }                           
                                if(cancelled)
                                {
                                    break;
                                }                                
                                data = BufferPool.obtain();
                                // Fills the buffer from its current length up to its capacity. A
                                // negative result marks the end of the stream and returns the
                                // unused buffer to the pool.
                                datalen = is.readFully(data.data, data.length, data.capacity);
                                if(datalen < 0)
                                {
                                    BufferPool.recycle(data);
                                    break;
                                }
                                else
                                {
                                    data.length = datalen;
                                }                    
                                            
                                if(cancelled)
                                {
                                    BufferPool.recycle(data);
                                    break;
                                }                                
                                // Tags the buffer with the cache key, this thread and the file
                                // offset of its first byte, which is position before it advances
                                // below.
                                data.set(taskInfo.getCacheKey(), threadIndex, position);
                                taskInfo.enqueueBuffer(data);
                                
                                if(BrowserEngine.getInstance().isResumed())
                                {                                    
                                    // While the browser engine reports itself resumed, each chunk
                                    // is followed by a pause of 100 ms divided by the thread
                                    // count. For example, 4 threads give 25 ms.
                                    long interval=100/taskInfo.getThreadCount();    
                                    try{Thread.sleep(interval);}catch(InterruptedException e){};
                                }                                                                 
                                if(rangeEnd > 0)
                                {                        
                                    if(position > rangeEnd)
                                    {
                                        break;   
                                    }                                    
                                    // Clips the count at the inclusive end. For example, position
                                    // 1000, rangeEnd 1099 and 200 bytes give 200 - (1200 - 1099 -
                                    // 1) = 100, so position becomes 1100 and the loop stops.
                                    if(position+datalen > rangeEnd+1)
                                    {
                                        out_of_range = true;
                                        datalen= (int)(datalen - (position+datalen-rangeEnd-1));
                                    }
                                    position += datalen;
                                    long remaining = rangeEnd - position;
                                    if(remaining > 0 && remaining < smallestDataSize)
                                    {
                                        smallestDataSize = (int)remaining;
                                    }
                                }
                                else
                                {
                                    position += datalen;
                                }

                                if(!cancelled3)
                                    taskInfo.onProgress(threadIndex, position, datalen);
                                               
                                {// 通知状态变化
                                    long now = System.currentTimeMillis();
                                    // Progress state is sent at most once per second while not
                                    // cancelled.
                                    if(!cancelled && (now - lastProgressTime) > 1000)
                                    {
                                        lastProgressTime = now;                              
                                        if(cancelled3)
                                            return;
                                        
                                        state = 2;
                                        notifyCurrentState();
                                    }
                                }
                                                                       
                                if(out_of_range)
                                {//已读完                            
                                    break;
                                }  
                        
                                if(cancelled3)
                                {
                                    return;
                                }
                            }//while                                                            
                            
                            is.close();                                        
                        }//end of if                            
                    }catch(IOException e){
                        if(cancelled3)
                        {
                            return;
                        }
                        errorMessage=e.toString();
                        StackTraceElement[] list_e=e.getStackTrace();
                        for(StackTraceElement stackTraceElement : list_e)
                        {
                            errorMessage += stackTraceElement.toString();
                        }
                        // Timeouts and socket errors with the network up keep position, so the
                        // retry asks only for the remaining bytes, with a 100 s timeout.
                        if((e instanceof SocketTimeoutException || e instanceof SocketException) 
                                        && Apn.isNetworkConnected() && retryCount<maxRetries)
                        {                                
                            readTimeout = 100*1000;
                            retryCount++;
                            continue;
                        }
                        errorCode = 3;
                        // Free space below 2024, as reported by getFreeSpace for the save path,
                        // turns code 3 into code 2.
                        if(BrowserFileHelper.getFreeSpace(taskInfo.getSavePath()) < 2024)
                        {
                            errorCode = 2;
                        }
                        //"unexpected"类错误，短时间等待后重试
                        if(e instanceof IOException && errorCode == 3 && 
                            Apn.isNetworkConnected() && errorMessage.contains("unexpected"))
                        {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException ex) { }
                            errorMessage="";
                            if(cancelled)
                            {
                                notifyAborted();
                                return;
                            }
                            continue;
                        }
                        // With no network, the loop waits 2 s and retries at most twice per run
                        // before failing.
                        if(!Apn.isNetworkConnected() && networkRetryCount<2)
                        {      
                            networkRetryCount++;
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException ex) { }
                            if(cancelled)
                            {
                                notifyAborted();
                                return;
                            }
                            continue;
                        }
                        state = 5;                                
                        notifyCurrentState();
                        return;
                    }                
                }
                
                if(cancelled)
                {
                    notifyAborted();
                    return;
                }                
                                
                // When taskInfo refuses, the range falls back to its start and fails with code 4.
                // Otherwise the range is complete.
                if(!taskInfo.canRetry())
                {
                    position = rangeStart;
                    errorCode = 4;
                    state = 5;
                    notifyCurrentState();
                    return;                                    
                }
                                
                completed = true;
                state = 3;
                notifyCurrentState();    
                return;
                
            }catch(Error e){                
                errorMessage=e.toString();
                StackTraceElement[] list_e=e.getStackTrace();
                for(StackTraceElement stackTraceElement : list_e)
                {
                    errorMessage += stackTraceElement.toString();
                }
                errorCode = 15;
                state = 5;
                notifyCurrentState();
                return;                
            }catch(Exception e1){
                if(cancelled3)
                    return;
                errorMessage=e1.toString();
                StackTraceElement[] list_e=e1.getStackTrace();
                for(StackTraceElement stackTraceElement : list_e)
                {
                    errorMessage += stackTraceElement.toString();
                }
                if(cancelled)
                {
                    notifyAborted();
                    return;
                }
                // Other exceptions retry after a 5 s wait. With the network up, they switch to a
                // differing backup URL if one exists. Otherwise the read timeout becomes 100 s for
                // a first-retry socket timeout when Range is skipped, and 30 s in other cases.
                if(retryCount < maxRetries)
                {   
                    sleepBeforeRetry(5000);
                    if(cancelled)
                    {
                        notifyAborted();
                        return;                                
                    }
                    if(Apn.isNetworkConnected())
                    {
                        String backupUrl =  taskInfo.getBackupUrl();
                        String currentUrl = request.getUrl();
                        if(!TextUtils.isEmpty(backupUrl) && !backupUrl.equalsIgnoreCase(currentUrl))
                        {
                            request.setUrl(backupUrl);                            
                            taskInfo.setRedirectUrl(null);
                        
                        }
                        else if(taskInfo.isRangeSkipped() && retryCount==1 && e1 instanceof SocketTimeoutException)
                        {
                            readTimeout=100*1000;
                        }
                        else
                        {
                            readTimeout=30000;
                        }
                    }
                    continue;//失败尝试重连 
                }
                // With retries used up, an open-ended range with Range not skipped reports code 10
                // once per object. Later failures fall through to the waits and code 3.
                if(rangeEnd == -1 && Apn.isNetworkConnected() && 
                        !taskInfo.isRangeSkipped() && noRangeWarned == false)
                {
                    errorCode = 10;
                    noRangeWarned = true;
                }
                else
                {                    
                    if(e1 instanceof IOException && Apn.isNetworkConnected()
                            && errorMessage.contains("unexpected"))
                    {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException ex) { }
                        errorMessage="";
                        if(cancelled)
                        {
                            notifyAborted();
                            return;                            
                        }
                        continue;
                    }
                    if(!Apn.isNetworkConnected() && networkRetryCount<2)
                    {      
                        networkRetryCount++;
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) { }
                        if(cancelled)
                        {
                            notifyAborted();
                            return;
                        }
                        continue;
                    }
                    errorCode = 3;
                }
                state = 5;
                notifyCurrentState();
                return;                                                            
            }finally{
                closeRequester();                    
            }//end of try
        }//end of while       
        
        // Reached when retryCount exceeds maxRetries without Range being disabled.
        errorCode = 3;
        state = 5;                            
        notifyCurrentState();        
    }

    //是否以内容长度未知的方式下载
    protected boolean isLengthUnknown()
    {
        // An end of -1 means the length is unknown, and taskInfo then judges the response in
        // download().
        return rangeEnd == -1;
    }
    
    protected boolean shouldSkipRange()
    {
        return taskInfo.isRangeSkipped();
    }    
    
    public boolean isCompleted()
    {
        return completed;
    }    
    
    public boolean shouldDeferCancel()
    {
        return false;
    }
    
    /**
     * Only the first call acts. During states 1 and 2 the abort is published before cancelled3 is
     * set, because notifyCurrentState drops everything once cancelled3 is true. The requester is
     * closed so a blocking read fails and the loop exits.
     */
    @Override
    public void cancel()
    {        
        if(!cancelled)
        {                    
            cancelled = true;
            if(shouldDeferCancel())           
                return;
            
            if(state == 1 || 
               state == 2)
            {                
                notifyAborted();
                cancelled3 = true;
                // On SDK 19 and later, or for a flagged host, the close runs on its own thread.
                // Otherwise it runs on the caller's thread.
                if(DeviceUtils2.getSdkVersion() >= 19 || invalidHost)
                {
                    new Thread("downloader-cancel") {
                        @Override
                        public void run()
                        {
                            closeRequester();
                        }
                    }.start();                    
                }
                else
                {                    
                    closeRequester();
                }
            }
            else
            {
                notifyAborted();
            }
        }    
    }
    
    public void setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
    }
    
    public BufferPool getCache(){return cache;}

    public void setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
    }
    
    protected void onResponse(MttResponse response)
    {
    }  
    
    public void setPosition(long position) {
        this.position = position;
    }
    
    /**
     * True once any bytes of this range have been counted past its start.
     */
    public boolean hasProgress()
    {
        return position > rangeStart;
    }    
    
    @Override
    public String getUrl()
    {
        return request.getUrl();
    }
    
    public void setEtagCheckEnabled(boolean enabled)
    {
        etagCheckEnabled = enabled;
    }    
    
    public void setCompleted(boolean completed)
    {
        this.completed = completed;
    }
    
    public boolean isRangeDisabled()
    {
        return rangeDisabled;
    } 
    
    @Override
    public void notifyCurrentState()
    {
        if(!cancelled3)
        {
            super.notifyCurrentState();
        }
    }
    
    /**
     * Synchronized on this task. With a known length, the whole length is reported as progress and
     * the range completes without a request.
     */
    @Override
    public synchronized void run()
    { 
        long len = getKnownLength();
        if(len >= 0)
        {
            if(!cancelled3)
            {
                taskInfo.onProgress(threadIndex, position, len);
            }            
            completed = true;
            state = 3;
            notifyCurrentState();    
            return;
        }
        
        download();
    }     
 
    public int getErrorCode()
    {
        return errorCode;
    }    
}
