/*
 * Downloads a plugin APK through the plugin manager's download task, can show a progress dialog,
 * and when the download ends it renames the .tmp file to .apk and opens the system package
 * installer. Download callbacks come in through TaskListener and are passed as message codes to a
 * Handler on the main looper, which makes the UI changes: 1 completed, 2 progress, 3 failed, 4
 * already downloaded. startDownload and that handler share the dialog, progressBar, percentText
 * and apkFile fields. File names come from ChannelInfo.getLocalName(url) inside downloadDir, so
 * the handler rebuilds the same temp and APK names from the URL carried in each message. For task
 * state 6 the callbacks only close the dialog (and, on failure or progress, clean the task up)
 * instead of posting a message.
 */
package com.tencent.mtt.browser.plugin.engine;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.NightMaskProgressView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.io.File;

public class PluginDownloadTask implements TaskListener
{
    /**
     * Set by handler codes 1 and 4 and read by dismissAndInstall; it keeps its earlier value, null
     * at first, when the expected file is missing.
     */
    File apkFile;
    /**
     * Null in silent mode and after any dismissal path that clears it.
     */
    CommonDialog dialog;
    NightMaskProgressView progressBar;
    /**
     * Resolved once, when the class loads, and shared by every instance and by isApkDownloaded.
     */
    static final String downloadDir = BrowserFileHelper.getDownloadDir().getAbsolutePath();
    int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hn);
    
    /**
     * Built in the constructor, not in startDownload, so the progress handler always has a view to
     * write to.
     */
    ThemeTextView percentText;
    SkinLinearLayout progressLayout;
    
    private String url;
    private String name;
    /**
     * Full path of the download target, for example downloadDir "/sdcard/dl" and local name "abc"
     * give "/sdcard/dl/abc.tmp"; startDownload splits it into directory and file name.
     */
    private String tempPath;
    private TaskHandler handler;
    private boolean silent = false;
    
    /**
     * Tied to the main looper, so handleMessage runs on the main thread whatever thread the
     * download callbacks use.
     */
    private class TaskHandler extends Handler
    {  
        TaskHandler()
        {
            super(Looper.getMainLooper());
        }
        
        @Override
        public void handleMessage(Message message)
        {
            switch(message.what)
            {                
                case 1: // download completed
                {
                    String name = (String) message.obj;
                    // Rebuilds the temp name from the URL in message.obj; this matches tempPath
                    // only because both use ChannelInfo.getLocalName on the same URL.
                    String tmpName = ChannelInfo.getLocalName(name) + ".tmp";
                    
                    File tmp = new File(downloadDir, tmpName);

                    if(tmp != null && tmp.exists()) {
                        apkFile = new File(tmp.getParentFile(), ChannelInfo.getLocalName(name) + ".apk");
                        
                        // Deletes an older .apk first so the name is free for the rename; if the
                        // rename still fails, the temp file is deleted and apkFile names a missing
                        // file, so installApk does nothing.
                        if(apkFile.exists())
                            apkFile.delete();
                        
                        if(!tmp.renameTo(apkFile))
                            tmp.delete();
                    }
                    
                    dismissAndInstall();                    
                    
                    break;
                }
                case 3: // download failed
                    showFailure();
                    break;
                    
                case 2: // download progress
                {
                    
                    // arg1 holds the percentage that onTaskProgress read from the download task.
                    int progress = message.arg1;

                    if(progressBar != null)
                        progressBar.setProgress(progress);
                        
                    if(percentText != null && progressLayout != null) {
                        String strProgress = progress +"%";
                        percentText.setText(strProgress);
                    }
                    
                    break;
                }
                case 4: // apk already downloaded
                {
                    String name = (String) message.obj;
                    
                    String localName =  ChannelInfo.getLocalName(name);
                    String fileName = localName + ".apk";
                    
                    File tmp = new File(downloadDir, fileName);

                    // Unlike code 1 there is no rename here: the .apk is expected to exist
                    // already, otherwise apkFile keeps its earlier value.
                    if(tmp != null && tmp.exists())
                        apkFile = tmp;

                    if(dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    
                    installApk(apkFile);
                    
                    break;
                }
            }
        }
    }
    
    public PluginDownloadTask(String url, String name) {
        this.url = url;
        
       
        // Temp name example: with local name "abc" this gives downloadDir + "/abc.tmp".
        tempPath = downloadDir + File.separator + ChannelInfo.getLocalName(url) + ".tmp";
        
        this.name = name;
        
        percentText =  new ThemeTextView(BrowserEngine.getInstance().getContext());
        progressLayout = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
        
        progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        // Created last; every callback and postMessage needs it.
        handler = new TaskHandler();
    }
    
    /**
     * Delays each message by 300 ms; progress messages are sent with no delay, so progress sent
     * before a completion or failure is handled before it.
     */
    private void postMessage(int command, Object obj)
    {
        Message message = handler.obtainMessage(command, obj);
        handler.sendMessageDelayed(message, 300);
    }
    
    /**
     * Checks for the same "<local name>.apk" file that handler code 4 installs; a null or empty
     * URL gives false.
     */
    public static boolean isApkDownloaded(String url)
    {
        if(!StringUtils.isEmpty(url))
        {
            String localName =  ChannelInfo.getLocalName(url);
            String fileName = localName + ".apk";
            
            File tmp = new File(downloadDir, fileName);

            if(tmp != null && tmp.exists())
                return true;
        }
        return false;
    }
    
    void dismissAndInstall()
    {
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        
           installApk(apkFile);
    }
    
    /**
     * Does nothing for a null or missing file. FLAG_ACTIVITY_NEW_TASK is needed because the
     * context from BrowserEngine need not be an activity, and any exception from startActivity is
     * caught and ignored.
     */
    void installApk(File f)
    {   

        if(f == null || !f.exists())
            return;
        
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BrowserEngine.getInstance().getContext().startActivity(intent);
        }
        catch(Exception e)
        {

        }
    }
            
    /**
     * Closes any progress dialog, then shows the failure toast.
     */
    void showFailure()
    {
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        
        ToastHelper.showBottomToast(R.string.sb, Toast.LENGTH_SHORT);
    }
        
    /**
     * Sends handler code 4 with the URL after the same 300 ms delay, so the existing APK is
     * installed without a new download.
     */
    public void onDownloaded(String url)
    {
        Message message = handler.obtainMessage(4, url);
        handler.sendMessageDelayed(message, 300);
    }

    @Override
    public void onTaskCompleted(NetTask task)
    {
        // Any state other than 6 counts as success and schedules the rename and install; the cast
        // assumes every task passed in is a DownloadTask2.
        if( task.getState() != 6 )
        {
            
            DownloadTask2 downloadTask2 = (DownloadTask2) task; 
            
            postMessage(1, downloadTask2.getUrl());
        } 
        else
        {
            if(dialog != null){
                dialog.dismiss();
                dialog = null;
            }
        }
        
    }
    @Override
    public void onTaskCreated(NetTask task)
    {
    }
    @Override
    public void onTaskExtEvent(NetTask task)
    {
        
    }
    @Override
    public void onTaskFailed(NetTask task)
    {
        // State 6 here cleans the task up and closes the dialog quietly, with no failure toast.
        if( task.getState() != 6 )
        {
            postMessage(3, null);
        }
        else
        {
            DownloadTask2 downloadTask = (DownloadTask2) task;
            downloadTask.cleanup();
            
            if(dialog != null){
                dialog.dismiss();
                dialog = null;
            }
        }
    }
    @Override
    public void onTaskProgress(NetTask task)
    {
        DownloadTask2 downloadTask = (DownloadTask2) task;
        
        // Progress is sent at once rather than through postMessage, so the bar keeps up with the
        // download.
        if( task.getState() != 6 )
        { 
            Message message = handler.obtainMessage(2);
            message.arg1 = downloadTask.getProgress();
            handler.sendMessage(message);
        }
        else
        {
            downloadTask.cleanup();
            
            if(dialog != null){
                dialog.dismiss();
                dialog = null;
            }
        }
    }
    @Override
    public void onTaskStarted(NetTask task)
    {
        
    }
        
    /**
     * Checks storage first; when it is unavailable only a one-button notice is shown, and its
     * listener closes it only for view id 100.
     */
    public void startDownload(boolean silent)
    {
        if(FileUtils2.isStorageUnavailable())
        {
            DialogBuilder builder = new DialogBuilder();
            
            builder.setButton1(ResourceHelper.getStringById(R.string.bd), CommonDialog.ButtonType.GREEN);
            
            final CommonDialog storageDialog =  builder.build();
            
            storageDialog.addDefaultText(ResourceHelper.getStringById(R.string.mp));
            
            storageDialog.setClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    
                    switch (v.getId())
                    {
                        case 100:
                        {
                            storageDialog.dismiss();
                            break;
                        }
                    }
                }
            });
            
            storageDialog.show();
            return;
        }
        
        this.silent = silent;
        
        int pos;
        String path = null;
        String filePath = null;
        
        {
            // Splits at the last '/', for example "/a/b/x.tmp" gives filePath "/a/b/" and path
            // "x.tmp"; with no '/' both stay null.
            if(tempPath != null && (pos = tempPath.lastIndexOf('/')) != -1 )
            {

                filePath = tempPath.substring(0, pos+1);
                path = tempPath.substring( pos+1, tempPath.length());
            }
                    
                    
            //创建下载任务
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.autoStart = false;
            downloadTask.url = url;
            downloadTask.wifiOnly = false;
            downloadTask.contentType = filePath;  //保存的path
            downloadTask.redirectUrl = path;      //保存的文件名称
            
            downloadTask.sourceInfo = this;
            
            final DownloadTask2 downloadTask2 = BrowserEngine.getInstance().getPluginManager().addTask(downloadTask);
            // The download starts before any dialog exists, so a callback that comes in early
            // finds dialog null and skips the dismissal.
            downloadTask2.start(true);
            
            // In silent mode no dialog or progress bar is built; the handler's null checks skip
            // the UI and only the install runs.
            if(silent)
                return;
            
            // Progress dialog
            DialogBuilder builder = new DialogBuilder();
            builder.setTitle((String) null);
            
            builder.setButton1(R.string.be, CommonDialog.ButtonType.GREEN);
            
            builder.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    switch(v.getId()){
                        
                        // Id 100 is the button id this listener handles: it cancels the download
                        // and closes the dialog but leaves the dialog field set.
                        case 100:
                            if(downloadTask2 != null) {
                               downloadTask2.cancel();
                            } 
                            
                            if(dialog != null)
                                dialog.dismiss();
                        break;
                    }
                }
                
            });
            
            dialog = builder.build();

            // Auto-dismiss is turned off, so closing is left to the click listener above.
            dialog.setAutoDismiss(false);

            // progressLayout and percentText are reused when startDownload is called again;
            // clearing the old children first avoids adding percentText while it still has a
            // parent, which Android rejects.
            progressLayout.removeAllViews();
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelOffset(R.dimen.ib));
            progressLayout.setLayoutParams(params);

            ThemeTextView downloadText = new ThemeTextView(BrowserEngine.getInstance().getContext());
            
            downloadText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            downloadText.setTextSize(textSize);
            downloadText.setText(ResourceHelper.getStringById(R.string.b7)+ResourceHelper.getStringById(R.string.sg));
            // Weight 1 makes the label take the width left after the percentage view, which wraps
            // its content at the right edge.
            downloadText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            progressLayout.addView(downloadText);
            
            percentText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            percentText.setTextSize(textSize);
            percentText.setText("0%");
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            percentText.setLayoutParams(params2);
            progressLayout.addView(percentText);
            
            dialog.addToContent(progressLayout);
            
            // Stored so handler code 2 can move the bar.
            progressBar = dialog.addProgressBar();

            dialog.show();
        }
    }
}
