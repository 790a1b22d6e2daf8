/*
 * Binder interface for a push-message connection, in the standard Android AIDL shape. A caller
 * turns an IBinder into an ISSPushAidlInterface through Stub.asInterface, which gives the Stub
 * itself in the same process and a Proxy otherwise. The Proxy writes the interface token and the
 * arguments into a Parcel and calls transact with a numeric code. On the serving side,
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * concrete method. Both sides must agree on the descriptor string, the codes and the argument
 * order.
 */
package com.zallato.gallery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISSPushAidlInterface extends IInterface {

    abstract class Stub extends Binder implements ISSPushAidlInterface {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks on
         * receipt; if the two ends use different strings, the call fails.
         */
        private static final String DESCRIPTOR = "com.zallato.gallery.ISSPushAidlInterface";
        /**
         * Transaction codes dispatched by onTransact and sent by the Proxy; renumbering only one
         * side would route a call to the wrong method.
         */
        static final int TRANSACTION_connectServer = 1;
        static final int TRANSACTION_setDeviceInfo = 2;
        static final int TRANSACTION_stopConnect = 3;
        static final int TRANSACTION_sendAppLogin = 4;
        static final int TRANSACTION_sendAppLogout = 5;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when the caller and the service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Otherwise it returns the local Stub when the binder
         * lives in this process, so calls skip parceling, or a new Proxy that marshals calls
         * across processes.
         */
        public static ISSPushAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof ISSPushAidlInterface) ? (ISSPushAidlInterface) iin : new ISSPushAidlInterface.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Handles one incoming call. INTERFACE_TRANSACTION answers with the descriptor; each
            // known code checks the token, reads the arguments in the exact order the Proxy wrote
            // them, runs the method and writes an empty no-exception reply. Unknown codes fall
            // through to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_connectServer: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.connectServer(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDeviceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the device type, id and name in the order setDeviceInfo writes them;
                    // reading them in another order would swap the values.
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.setDeviceInfo(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopConnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendAppLogin: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.sendAppLogin(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendAppLogout: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.sendAppLogout(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISSPushAidlInterface {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every Proxy method follows the same pattern: obtain two pooled parcels, write the
             * token and then the arguments, transact, and rethrow any remote exception. Both
             * parcels are recycled in finally, even when transact or readException throws.
             */
            public void connectServer(java.lang.String sURL) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(sURL);
                    remote.transact(TRANSACTION_connectServer, data, reply, 0);
                    // readException rethrows here an exception that the serving side recorded in
                    // the reply; a reply written with writeNoException passes through silently.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setDeviceInfo(int n_device_type, java.lang.String device_id, java.lang.String device_name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(n_device_type);
                    data.writeString(device_id);
                    data.writeString(device_name);
                    remote.transact(TRANSACTION_setDeviceInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stopConnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    remote.transact(TRANSACTION_stopConnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void sendAppLogin(int nAppid, int nUserid, java.lang.String sToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(nAppid);
                    data.writeInt(nUserid);
                    data.writeString(sToken);
                    remote.transact(TRANSACTION_sendAppLogin, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void sendAppLogout(int nAppid, int nUserid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(nAppid);
                    data.writeInt(nUserid);
                    remote.transact(TRANSACTION_sendAppLogout, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * The five operations a bound client can invoke; through the Proxy each one is a blocking
     * cross-process call.
     */
    void connectServer(java.lang.String sURL) throws RemoteException;

    void setDeviceInfo(int n_device_type, java.lang.String device_id, java.lang.String device_name) throws RemoteException;

    void stopConnect() throws RemoteException;

    void sendAppLogin(int nAppid, int nUserid, java.lang.String sToken) throws RemoteException;

    void sendAppLogout(int nAppid, int nUserid) throws RemoteException;
}
