package com.tencent.mtt.external.reader.music;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The music notification service as the player reaches it: messages wrapped in a Bundle under
 * "CALL_MSG", and the player's callback for the notification's buttons. Service and player share
 * the browser's process, so asInterface hands back the service's own Stub.
 */
public interface MusicPlayerService extends IInterface {
    void call(Bundle bundle) throws RemoteException;

    void registerListener(MusicPlayerCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements MusicPlayerService {
        private static final String DESCRIPTOR = "com.tencent.mtt.external.reader.music.MusicPlayerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind binder when it lives in this process, else null. */
        public static MusicPlayerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof MusicPlayerService ? (MusicPlayerService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
