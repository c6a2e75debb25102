package com.tencent.mtt.external.reader.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The music player as the notification service calls it back: play (toggle) and stop. The player
 * and the service share the browser's process, so the Stub is used as it is.
 */
public interface MusicPlayerCallback extends IInterface {
    void play() throws RemoteException;

    void stop() throws RemoteException;

    abstract class Stub extends Binder implements MusicPlayerCallback {
        private static final String DESCRIPTOR = "com.tencent.mtt.external.reader.music.MusicPlayerCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
