/*
 * Carries callbacks from the page host back to the app, using the same proxy and dispatch scheme
 * as IDashboardPage. The host holds a Proxy that parcels each event and sends it one-way. The
 * app's Stub subclass receives the event in onTransact and runs the matching method. The eight
 * events carry ids, strings and flags, and only mapSurface carries a Surface. _Parcel adds a
 * presence marker so that a nullable Surface can cross the boundary.
 */
package dev.landarex.cluster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Surface;

/**
 * Implemented by the app: the host calls back into this. All methods are `oneway`.
 */
public interface IDashboardPageClient extends IInterface {
	/**
	 * This differs from IDashboardPage's token, so a binder of the other type fails the local
	 * lookup in asInterface, and a call carrying the wrong token is rejected by enforceInterface.
	 */
	String DESCRIPTOR = "dev.landarex.cluster.IDashboardPageClient";

	abstract class Stub extends Binder implements IDashboardPageClient {
		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Lets asInterface return this object directly to callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDashboardPageClient interface, generating a proxy if needed.
		 */
		public static IDashboardPageClient asInterface(IBinder obj) {
			// A null binder yields null; for example, a null client written by IDashboardPage's
			// open arrives this way.
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IDashboardPageClient))) {
				return ((IDashboardPageClient) iin);
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Only user call codes are token-checked; a mismatch throws before any field is read.
			if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}
			switch (code) {
				case TRANSACTION_opened: {
					int _arg0 = data.readInt();
					// The success flag arrives as an int; non-zero means true.
					boolean _arg1 = (0 != data.readInt());
					String _arg2 = data.readString();
					this.opened(_arg0, _arg1, _arg2);
					break;
				}
				case TRANSACTION_answered: {
					long _arg0 = data.readLong();
					String _arg1 = data.readString();
					this.answered(_arg0, _arg1);
					break;
				}
				case TRANSACTION_mapSurface: {
					long _arg0 = data.readLong();
					// Reads the presence int first; a 0 gives a null Surface without calling
					// Surface.CREATOR.
					Surface _arg1 = _Parcel.readTypedObject(data, Surface.CREATOR);
					this.mapSurface(_arg0, _arg1);
					break;
				}
				case TRANSACTION_acked: {
					long _arg0 = data.readLong();
					this.acked(_arg0);
					break;
				}
				case TRANSACTION_pageGone: {
					String _arg0 = data.readString();
					this.pageGone(_arg0);
					break;
				}
				// No arguments follow; only the token checked above was sent.
				case TRANSACTION_surfaceLost: {
					this.surfaceLost();
					break;
				}
				case TRANSACTION_mapFrames: {
					long _arg0 = data.readLong();
					this.mapFrames(_arg0);
					break;
				}
				case TRANSACTION_hostGone: {
					String _arg0 = data.readString();
					this.hostGone(_arg0);
					break;
				}
				// Other codes go to Binder's own onTransact.
				default: {
					return super.onTransact(code, data, reply, flags);
				}
			}
			// No reply is written, since all methods are one-way.
			return true;
		}

		public static class Proxy implements IDashboardPageClient {
			private IBinder mRemote;

			public Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void opened(int displayId, boolean success, String url) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(displayId);
					_data.writeInt(((success) ? (1) : (0)));
					_data.writeString(url);
					// Sent one-way with no reply parcel, so this returns without waiting for the
					// app, and an exception in the app's handler does not reach the host. The
					// finally recycles the parcel even if transact throws.
					mRemote.transact(Stub.TRANSACTION_opened, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * [requestId] echoes the one passed to [IDashboardPage.evaluate].
			 */
			@Override
			public void answered(long requestId, String result) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(requestId);
					_data.writeString(result);
					mRemote.transact(Stub.TRANSACTION_answered, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Sends a panel surface to the client; a null surface is written as absent.
			 */
			@Override
			public void mapSurface(long surfaceId, Surface surface) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(surfaceId);
					// Flags 0 write the Surface as a plain argument, without
					// PARCELABLE_WRITE_RETURN_VALUE.
					_Parcel.writeTypedObject(_data, surface, 0);
					mRemote.transact(Stub.TRANSACTION_mapSurface, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void acked(long requestId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(requestId);
					mRemote.transact(Stub.TRANSACTION_acked, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void pageGone(String reason) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(reason);
					mRemote.transact(Stub.TRANSACTION_pageGone, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void surfaceLost() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_surfaceLost, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void mapFrames(long frame) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(frame);
					mRemote.transact(Stub.TRANSACTION_mapFrames, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void hostGone(String reason) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(reason);
					mRemote.transact(Stub.TRANSACTION_hostGone, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		/**
		 * These codes are numbered separately from IDashboardPage's, restarting at
		 * FIRST_CALL_TRANSACTION, so hostGone is + 7, the last one handled. Both ends must share
		 * this order.
		 */
		static final int TRANSACTION_opened = (FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_answered = (FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_mapSurface = (FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_acked = (FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_pageGone = (FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_surfaceLost = (FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_mapFrames = (FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_hostGone = (FIRST_CALL_TRANSACTION + 7);
	}

	void opened(int displayId, boolean success, String url) throws RemoteException;

	void answered(long requestId, String result) throws RemoteException;

	void mapSurface(long surfaceId, Surface surface) throws RemoteException;

	void acked(long requestId) throws RemoteException;

	void pageGone(String reason) throws RemoteException;

	void surfaceLost() throws RemoteException;

	void mapFrames(long frame) throws RemoteException;

	void hostGone(String reason) throws RemoteException;

	/**
	 * Drops every event and returns null from asBinder, so passing it as a client sends a null
	 * binder.
	 */
	class Default implements IDashboardPageClient {
		@Override
		public void opened(int displayId, boolean success, String url) {
		}

		@Override
		public void answered(long requestId, String result) {
		}

		@Override
		public void mapSurface(long surfaceId, Surface surface) {
		}

		@Override
		public void acked(long requestId) {
		}

		@Override
		public void pageGone(String reason) {
		}

		@Override
		public void surfaceLost() {
		}

		@Override
		public void mapFrames(long frame) {
		}

		@Override
		public void hostGone(String reason) {
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}

	/**
	 * Encodes a nullable Parcelable as one int, 1 or 0, followed by the object's fields only when
	 * the int is 1. For example, a null Surface costs four bytes, a single 0, and the reader
	 * returns null at once.
	 */
	class _Parcel {
		static private <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
			// Any non-zero marker counts as present, so the reader must stay in step with
			// writeTypedObject, or the Surface fields are misread.
			if ((0 != parcel.readInt())) {
				return c.createFromParcel(parcel);
			} else {
				return null;
			}
		}

		/**
		 * The flags are passed to writeToParcel unchanged.
		 */
		static private <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
			if ((value != null)) {
				parcel.writeInt(1);
				value.writeToParcel(parcel, parcelableFlags);
			} else {
				parcel.writeInt(0);
			}
		}
	}
}
