/*
 * Runs a stub IDownloadService behind a binder that never reports itself local, so the generated
 * proxy must write each argument into a Parcel and read each result back. It checks that a
 * DownloadTaskInfo whose size is beyond int range survives the trip. It also checks that a null
 * result stays null and that a string argument reaches the stub unchanged.
 */
package com.tencent.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another app's calls reach the download service through the binder and come back whole. */
@RunWith(RobolectricTestRunner.class)
public class IDownloadServiceTest
{
  /**
   * Answers a lookup only for task id 7. Any other id yields null, which the proxy must also carry
   * back as null.
   */
  static class Service extends IDownloadService.Stub
  {
    String cancelledUrl;

    @Override
    public void addTaskObserver(DownloadTaskObserver observer)
    {
    }

    @Override
    public void removeTaskObserver(DownloadTaskObserver observer)
    {
    }

    @Override
    public boolean cancelTaskByWonderPlayer(String url)
    {
      // Recorded so the test can confirm that the url crossed the binder intact.
      cancelledUrl = url;
      return true;
    }

    @Override
    public DownloadTaskInfo getTaskFromDatabaseById(int taskId)
    {
      if (taskId != 7)
        return null;
      DownloadTaskInfo info = new DownloadTaskInfo();
      info.mTaskId = 7;
      info.mDownloadUrl = "http://host.example/a.apk";
      info.mFileName = "a.apk";
      // 2^33 is above Integer.MAX_VALUE, so the assertion on this size only passes if all 64 bits
      // cross the parcel.
      info.mDownloadSize = 1L << 33;
      info.mStatus = 3;
      info.mProgress = 1000;
      return info;
    }

    @Override
    public DownloadTaskInfo getTaskFromDatabaseByUrl(String url)
    {
      return null;
    }
  }

  /** A binder that is not local, so asInterface hands out the proxy that marshals the call. */
  static IBinder remote(final Binder target)
  {
    return new Binder()
    {
      @Override
      public IInterface queryLocalInterface(String descriptor)
      {
        return null;
      }

      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
      {
        return target.transact(code, data, reply, flags);
      }
    };
  }

  @Test
  public void callsCrossTheBinder() throws Exception
  {
    Service service = new Service();
    IDownloadService proxy = IDownloadService.Stub.asInterface(remote(service));
    // The proxy must be a distinct object; if asInterface had returned the stub itself, no
    // marshalling would take place.
    assertTrue(proxy != service);

    DownloadTaskInfo info = proxy.getTaskFromDatabaseById(7);
    assertEquals(7, info.mTaskId);
    assertEquals("a.apk", info.mFileName);
    assertEquals(1L << 33, info.mDownloadSize);
    assertEquals(1000, info.mProgress);
    assertNull(proxy.getTaskFromDatabaseById(8));

    assertTrue(proxy.cancelTaskByWonderPlayer("http://host.example/v.mp4"));
    assertEquals("http://host.example/v.mp4", service.cancelledUrl);
  }
}
