package com.raltenex.messaging;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The app's message sender service, in the shape of an AIDL interface: whether a number is online
 * at the app's server, and sending a stored message to it over the app. Its name is the bind
 * action.
 */
public interface IMessageSender extends IInterface {
    boolean isOnline(String destination) throws RemoteException;

    /** 0: sent over the app, 1: the service sent it by SMS, any other: failed. */
    int send(long messageId, String destination, String body, boolean requestDeliveryStatus) throws RemoteException;

    abstract class Stub extends Binder implements IMessageSender {
        /**
         * Both sides must use this token: enforceInterface rejects a parcel written with any
         * other.
         */
        private static final String DESCRIPTOR = "com.raltenex.messaging.IMessageSender";
        /**
         * These codes are the wire contract between Proxy and Stub. Renumbering them breaks
         * callers built with the old numbers.
         */
        static final int TRANSACTION_IS_ONLINE = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_SEND = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageSender asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the Stub itself comes back and calls skip marshalling. Otherwise
            // calls go through a Proxy over the binder.
            return local instanceof IMessageSender ? (IMessageSender) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_IS_ONLINE:
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans cross as an int: 1 for true, 0 for false. The proxy reads any
                    // non-zero value as true.
                    final boolean online = isOnline(data.readString());
                    // The exception header goes first because the proxy's readException reads it
                    // before the result.
                    reply.writeNoException();
                    reply.writeInt(online ? 1 : 0);
                    return true;
                case TRANSACTION_SEND:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments must be read in the order the proxy writes them: long, String,
                    // String, int.
                    final int state = send(data.readLong(), data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                default:
                    // Other codes, including the framework's own, go to Binder.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements IMessageSender {
            private final IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isOnline(final String destination) throws RemoteException {
                final Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(destination);
                return call(TRANSACTION_IS_ONLINE, data) != 0;
            }

            @Override
            public int send(final long messageId, final String destination, final String body,
                    final boolean requestDeliveryStatus) throws RemoteException {
                final Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeLong(messageId);
                data.writeString(destination);
                data.writeString(body);
                data.writeInt(requestDeliveryStatus ? 1 : 0);
                return call(TRANSACTION_SEND, data);
            }

            /** Sends the call and returns the int it answers with. */
            private int call(final int code, final Parcel data) throws RemoteException {
                final Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes a blocking two-way call, so the reply is filled in when
                    // transact returns.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels are recycled even when the call throws. From here on, call owns
                    // the data parcel its caller obtained.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
