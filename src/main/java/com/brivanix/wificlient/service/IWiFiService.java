/*
 * Declares a single-call Binder interface that returns the service's current result code, written
 * by hand in the same shape as generated AIDL code. A service returns a Stub subclass. Clients
 * wrap the received IBinder with asInterface, which gives the object itself in the same process or
 * a Proxy that marshals the call across processes. Both sides must agree on the descriptor string
 * and on FIRST_CALL_TRANSACTION as the code for getResultCode.
 */
package com.brivanix.wificlient.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the WiFi detecting service, which detects whether the
 * connected WiFi can access Internet.
 */
public interface IWiFiService extends android.os.IInterface {
	int getResultCode() throws RemoteException;

	public static abstract class Stub extends Binder implements IWiFiService {
		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object when the binder
			// is local.
			this.attachInterface(this, "com.brivanix.wificlient.service.IWiFiService");
		}

		public static IWiFiService asInterface(IBinder binder) {
			if ((binder == null)) {
				return null;
			}
			IInterface iin = binder
					.queryLocalInterface("com.brivanix.wificlient.service.IWiFiService");
			if (((iin != null) && (iin instanceof IWiFiService))) {
				return ((IWiFiService) iin);
			}
			return new Stub.Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.brivanix.wificlient.service.IWiFiService");
				return true;
			}
			case IBinder.FIRST_CALL_TRANSACTION: {
				// Rejects a parcel that lacks this interface's token, matching the
				// writeInterfaceToken call in the proxy.
				data.enforceInterface("com.brivanix.wificlient.service.IWiFiService");
				int result = this.getResultCode();
				// The reply order, exception header then int, must match the readException then
				// readInt order in Proxy.
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IWiFiService {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public int getResultCode() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken("com.brivanix.wificlient.service.IWiFiService");
					this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					// Parcels come from a pool and are returned in finally, even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
