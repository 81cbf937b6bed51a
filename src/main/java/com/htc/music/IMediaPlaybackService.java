/*
 * The same binder interface and Proxy under a second descriptor string. asInterface finds a local
 * object only when it was attached under this exact descriptor. A binder registered under the
 * other package's descriptor is therefore wrapped in a Proxy, not cast.
 */
package com.htc.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The part of the music player's playback service that the app uses, in the shape of an AIDL
 * interface: a client reaches the player's service through asInterface, in its own process or,
 * over the binder, in the player's.
 */
public interface IMediaPlaybackService extends IInterface {
    boolean isPlaying() throws RemoteException;

    void pause() throws RemoteException;

    void play() throws RemoteException;

    abstract class Stub extends Binder implements IMediaPlaybackService {
        private static final String DESCRIPTOR = "com.htc.music.IMediaPlaybackService";
        /**
         * The code tells the service which method to run, so these values must keep their order
         * from FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_IS_PLAYING = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_PAUSE = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_PLAY = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Attaching here makes the Stub its own local interface for asInterface.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMediaPlaybackService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A null result, as for a remote binder, leads to a new Proxy.
            final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMediaPlaybackService ? (IMediaPlaybackService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements IMediaPlaybackService {
            private final IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                // A nonzero int means playing, and a reply with no int counts as 0.
                return call(TRANSACTION_IS_PLAYING) != 0;
            }

            @Override
            public void pause() throws RemoteException {
                call(TRANSACTION_PAUSE);
            }

            @Override
            public void play() throws RemoteException {
                call(TRANSACTION_PLAY);
            }

            /** Sends the call and returns the int it answers with, 0 if none. */
            private int call(final int code) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    // The interface token goes first in the data parcel.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call wait for the reply.
                    remote.transact(code, data, reply, 0);
                    // A failure on the service's side comes back as an exception from this call.
                    reply.readException();
                    // pause and play ignore this int, so an empty reply is read as 0.
                    return reply.dataAvail() > 0 ? reply.readInt() : 0;
                } finally {
                    // Recycled in finally, so a failed call still frees both parcels.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
