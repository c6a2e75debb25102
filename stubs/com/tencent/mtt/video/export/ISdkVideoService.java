// Stand-in for the outside video engine's export API: the browser's player service as SDK apps see
// it. Its Stub is used in process.
package com.tencent.mtt.video.export;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISdkVideoService extends IInterface {
    void registClient(ISdkVideoClient client, int flags) throws RemoteException;

    void requestActive() throws RemoteException;

    void switchServicePlay(H5VideoInfo info) throws RemoteException;

    void unRegistClient() throws RemoteException;

    abstract class Stub extends Binder implements ISdkVideoService {
        private static final String DESCRIPTOR = "com.tencent.mtt.video.export.ISdkVideoService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
