/*
 * Exposes the browser's download manager to other processes through the IDownloadService binder
 * interface. Remote clients register DownloadTaskObserver callbacks. Each callback is wrapped in
 * an ObserverAdapter, added as a TaskListener on the manager, which turns every task event into a
 * DownloadTaskInfo sent back over IPC. observerMap links each client observer to its adapter so
 * removal can unregister the right listener. Lookups by id or url load a task through the manager
 * and return its info, or null.
 */
package com.tencent.mtt.browser.download;

import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.common.download.DownloadTaskInfo;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.download.IDownloadService;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.HashMap;
import java.util.Map;

public class DownloadServiceBinder extends IDownloadService.Stub{

  private DownloadManager2 taskManager = null;
  
  /**
   * An inner class so it can reach toTaskInfo. Each callback ignores null and non-DownloadTask2
   * tasks, and drops the RemoteException the binder raises when the client can no longer be
   * reached.
   */
  private class ObserverAdapter implements TaskListener{
    
    private DownloadTaskObserver observer;
    
    public ObserverAdapter(DownloadTaskObserver observer)
    {
      this.observer = observer;
    }
    
    @Override
    public void onTaskCompleted(NetTask task)
    {
      if(task != null && task instanceof DownloadTask2)
      {
          if(observer != null)
          {
              try{
                  observer.onTaskCompleted(toTaskInfo((DownloadTask2)task));
              }catch( RemoteException e)
              {
              }
          }
      }
    }

    @Override
    public void onTaskCreated(NetTask task)
    {
      if(task != null && task instanceof DownloadTask2)
      {
          if(observer != null)
          {
              try{
                  observer.onTaskCreated(toTaskInfo((DownloadTask2)task));
              }catch(RemoteException e )
              {
              }
          }
      }
    }

    @Override
    public void onTaskExtEvent(NetTask task)
    {
      if(task != null && task instanceof DownloadTask2)
      {
          if(observer != null)
          {
              try{
                  observer.onTaskExtEvent(toTaskInfo((DownloadTask2)task));
              }catch(RemoteException e )
              {
              }
          }
      }
    }

    @Override
    public void onTaskFailed(NetTask task)
    {
      if(task != null && task instanceof DownloadTask2)
      {
          if(observer != null)
          {
              try{
                observer.onTaskFailed(toTaskInfo((DownloadTask2)task));
             }catch(RemoteException e)
              {
              }
          }
      }
    }

    @Override
    public void onTaskProgress(NetTask task)
    {
      if(task != null && task instanceof DownloadTask2)
      {
          if(observer != null)
          {
              try{
                  observer.onTaskProgress(toTaskInfo((DownloadTask2)task));
              }catch(RemoteException e)
              {
              }
          }
      }
    }

    @Override
    public void onTaskStarted(NetTask task)
    {
      if(task != null && task instanceof DownloadTask2)
      {
          if(observer != null)
          {
              try{
                observer.onTaskStarted(toTaskInfo((DownloadTask2)task));
             }catch(RemoteException e)
              {
              }
          }
      }
    }
    
  };
  
  /**
   * Guarded by the synchronized add and remove methods, since binder calls can arrive on several
   * binder threads at once.
   */
  private Map<DownloadTaskObserver,ObserverAdapter> observerMap = null;
  
  public DownloadServiceBinder()
  {
    // The manager is fetched once; every lookup and listener change goes through it.
    taskManager = BrowserEngine.getInstance().getDownloadManager();
    observerMap = new HashMap<DownloadTaskObserver,ObserverAdapter>();
  }
  
  private DownloadTaskObserver findKey(DownloadTaskObserver observer)
  {
    // A client's observer can arrive as a different proxy object on each call, so a key matches
    // either by identity or by wrapping the same IBinder. The stored key is returned, and it may
    // differ from the argument. Callers pass only non-null observers.
    IBinder binder = observer.asBinder();
    for(DownloadTaskObserver key : observerMap.keySet())
    {
        if(key == observer || (binder != null && key.asBinder() == binder))
        {
            return key;
        }
    }
    return null;
  }
  
  //这里会被重复调用
  private DownloadTaskInfo toTaskInfo(DownloadTask2 task)
  {
    if(task == null)
    {
        return null;
    }
    
    // Holds the task's field values and progress at the time of the call; a fresh info is built
    // for every event.
    DownloadTaskInfo info = new DownloadTaskInfo();
    info.mDownloadSize = task.downloadedSize;
    info.mDownloadUrl = task.url;
    info.mErrorCode = task.errorCode;
    info.mFileName = task.fileName;
    info.mFilePath = task.filePath;
    info.mStatus = task.status;
    info.mTaskId = task.taskId;
    info.mFlag = task.flag;
    info.mProgress = task.getProgress();
    return info;
  }
  
  @Override
  public synchronized void addTaskObserver(DownloadTaskObserver observer) throws RemoteException
  {
    if(observer != null)
    {
        ObserverAdapter adapter = new ObserverAdapter(observer);
        // Re-registering the same client first unregisters its old adapter, so each client keeps
        // one adapter on the manager.
        if(findKey(observer) != null)
        {
            removeTaskObserver(observer);
        }
        // The new argument becomes the key, replacing the earlier proxy.
        observerMap.put(observer, adapter);
        taskManager.addListener(adapter);
    }
    
  }
  
  @Override
  public boolean cancelTaskByWonderPlayer(String url) throws RemoteException{
    
    // Pauses the matching task through the manager and returns the manager's result.
    return taskManager.pauseTaskByUrl(url);
  }
  
  @Override
  public DownloadTaskInfo getTaskFromDatabaseById(int taskId) throws RemoteException
  {
     // A null task from the manager becomes a null info.
     DownloadTask2 task = taskManager.loadTaskById(taskId);
     
     return toTaskInfo(task);
  }
  
  @Override
  public DownloadTaskInfo getTaskFromDatabaseByUrl(String url) throws RemoteException
  {
    DownloadTask2 task = taskManager.loadTaskByUrl(url);
    return toTaskInfo(task);
    
  }
  
  @Override 
  public synchronized void removeTaskObserver(DownloadTaskObserver observer) throws RemoteException
  {
    // Null or unknown observers are ignored; otherwise the adapter leaves the manager and the
    // entry leaves the map.
    DownloadTaskObserver key = observer != null ? findKey(observer) : null;
    if(key != null){
        ObserverAdapter adapter = observerMap.get(key);
        if(adapter != null){
            taskManager.removeListener(adapter);
        }
        observerMap.remove(key);
    }
  }

}
