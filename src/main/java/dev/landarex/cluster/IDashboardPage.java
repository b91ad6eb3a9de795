/*
 * Carries calls that open a dashboard page or map panel, run script in it and close it, from a
 * caller to another process over Binder. Stub.asInterface gives the caller either the local object
 * or a Proxy. The Proxy writes each call's arguments into a Parcel and sends it one-way. The
 * remote Stub's onTransact reads the arguments back in the same order and calls the matching
 * abstract method. No call returns data, so anything sent back must go through a client, such as
 * the IDashboardPageClient passed to open or openInActivity. Default is a no-op implementation.
 */
package dev.landarex.cluster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDashboardPage extends IInterface {
	/**
	 * Every Proxy call writes this as its interface token, and onTransact checks it with
	 * enforceInterface. attachInterface also registers it, which lets queryLocalInterface find a
	 * Stub in the same process.
	 */
	String DESCRIPTOR = "dev.landarex.cluster.IDashboardPage";

	void open(IDashboardPageClient client, int width, int height, int gravity, int xPos, int yPos, String url) throws RemoteException;

	void evaluate(long requestId, String javascript) throws RemoteException;

	/** Map panel. */
	void openMap(long mapId, int width, int height, int gravity, int xPos, int yPos, int displayId) throws RemoteException;

	/** Move/resize the panel. */
	void moveMap(int width, int height, int xPos, int yPos) throws RemoteException;

	void closeMap(long mapId) throws RemoteException;

	void setWindowShown(long windowId, boolean shown);

	void setPageVisible(long pageId, boolean visible);

	void close() throws RemoteException;

	void openInActivity(IDashboardPageClient client, int width, int height, int gravity, int xPos, int yPos, String url) throws RemoteException;

	abstract class Stub extends Binder implements IDashboardPage {
		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registering this object under DESCRIPTOR is what lets asInterface hand a caller in
			// the same process this very object instead of a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDashboardPage interface, generating a proxy if needed.
		 */
		public static IDashboardPage asInterface(IBinder obj) {
			// A null binder yields null rather than a Proxy, so callers must check the result.
			if ((obj == null)) {
				return null;
			}
			// A non-null local interface means the binder lives in this process, so calls reach
			// the object directly with no parceling; otherwise every call is marshalled through a
			// Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IDashboardPage))) {
				return ((IDashboardPage) iin);
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Only user call codes carry a token; system codes such as INTERFACE_TRANSACTION fall
			// outside this range. A token mismatch makes enforceInterface throw before any
			// argument is read.
			if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}
			// Each case must read fields in exactly the order and width its Proxy method writes
			// them; reading an int where a long was written shifts every later field.
			switch (code) {
				case TRANSACTION_open: {
					// A null client sent by the caller comes back as a null binder, and
					// asInterface then returns null here.
					IDashboardPageClient _arg0 = IDashboardPageClient.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					int _arg2 = data.readInt();
					int _arg3 = data.readInt();
					int _arg4 = data.readInt();
					int _arg5 = data.readInt();
					String _arg6 = data.readString();
					this.open(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
					break;
				}
				case TRANSACTION_evaluate: {
					long _arg0 = data.readLong();
					String _arg1 = data.readString();
					this.evaluate(_arg0, _arg1);
					break;
				}
				case TRANSACTION_openMap: {
					long _arg0 = data.readLong();
					int _arg1 = data.readInt();
					int _arg2 = data.readInt();
					int _arg3 = data.readInt();
					int _arg4 = data.readInt();
					int _arg5 = data.readInt();
					int _arg6 = data.readInt();
					this.openMap(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
					break;
				}
				case TRANSACTION_moveMap: {
					int _arg0 = data.readInt();
					int _arg1 = data.readInt();
					int _arg2 = data.readInt();
					int _arg3 = data.readInt();
					this.moveMap(_arg0, _arg1, _arg2, _arg3);
					break;
				}
				case TRANSACTION_closeMap: {
					long _arg0 = data.readLong();
					this.closeMap(_arg0);
					break;
				}
				case TRANSACTION_setWindowShown: {
					long _arg0 = data.readLong();
					// Booleans travel as ints: any non-zero value reads as true, matching the 1 or
					// 0 the Proxy writes.
					boolean _arg1 = (0 != data.readInt());
					this.setWindowShown(_arg0, _arg1);
					break;
				}
				case TRANSACTION_setPageVisible: {
					long _arg0 = data.readLong();
					boolean _arg1 = (0 != data.readInt());
					this.setPageVisible(_arg0, _arg1);
					break;
				}
				case TRANSACTION_close: {
					this.close();
					break;
				}
				case TRANSACTION_openInActivity: {
					IDashboardPageClient _arg0 = IDashboardPageClient.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					int _arg2 = data.readInt();
					int _arg3 = data.readInt();
					int _arg4 = data.readInt();
					int _arg5 = data.readInt();
					String _arg6 = data.readString();
					this.openInActivity(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
					break;
				}
				// Codes not listed go to Binder's own onTransact, which handles the platform's
				// system transactions.
				default: {
					return super.onTransact(code, data, reply, flags);
				}
			}
			// Nothing is written to reply because every method is one-way and void; true tells
			// Binder the call was handled.
			return true;
		}

		/**
		 * Forwards each method over mRemote and keeps no other state.
		 */
		public static class Proxy implements IDashboardPage {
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
			public void open(IDashboardPageClient client, int width, int height, int gravity, int xPos, int yPos, String url) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongInterface(client);
					_data.writeInt(width);
					_data.writeInt(height);
					_data.writeInt(gravity);
					_data.writeInt(xPos);
					_data.writeInt(yPos);
					_data.writeString(url);
					// FLAG_ONEWAY with a null reply makes transact return without waiting for the
					// remote method, so exceptions thrown there never reach this caller. The
					// finally recycles the parcel even when transact throws.
					mRemote.transact(Stub.TRANSACTION_open, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void evaluate(long requestId, String javascript) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(requestId);
					_data.writeString(javascript);
					mRemote.transact(Stub.TRANSACTION_evaluate, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void openMap(long mapId, int width, int height, int gravity, int xPos, int yPos, int displayId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(mapId);
					_data.writeInt(width);
					_data.writeInt(height);
					_data.writeInt(gravity);
					_data.writeInt(xPos);
					_data.writeInt(yPos);
					// displayId goes last, after the position, matching the read order in the
					// openMap case.
					_data.writeInt(displayId);
					mRemote.transact(Stub.TRANSACTION_openMap, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void moveMap(int width, int height, int xPos, int yPos) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(width);
					_data.writeInt(height);
					_data.writeInt(xPos);
					_data.writeInt(yPos);
					mRemote.transact(Stub.TRANSACTION_moveMap, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void closeMap(long mapId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(mapId);
					mRemote.transact(Stub.TRANSACTION_closeMap, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setWindowShown(long windowId, boolean shown) {
				try {
					Parcel _data = Parcel.obtain();
					try {
						_data.writeInterfaceToken(DESCRIPTOR);
						_data.writeLong(windowId);
						_data.writeInt(((shown) ? (1) : (0)));
						mRemote.transact(Stub.TRANSACTION_setWindowShown, _data, null, FLAG_ONEWAY);
					} finally {
						_data.recycle();
					}
				} catch (Throwable t) {
					// Written as throw so the compiler sees this branch end; rethrow already
					// throws, so its return value is never used.
					throw rethrow(t);
				}
			}

			@Override
			public void setPageVisible(long pageId, boolean visible) {
				try {
					Parcel _data = Parcel.obtain();
					try {
						_data.writeInterfaceToken(DESCRIPTOR);
						_data.writeLong(pageId);
						_data.writeInt(((visible) ? (1) : (0)));
						mRemote.transact(Stub.TRANSACTION_setPageVisible, _data, null, FLAG_ONEWAY);
					} finally {
						_data.recycle();
					}
				} catch (Throwable t) {
					throw rethrow(t);
				}
			}

			@Override
			public void close() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_close, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void openInActivity(IDashboardPageClient client, int width, int height, int gravity, int xPos, int yPos, String url) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongInterface(client);
					_data.writeInt(width);
					_data.writeInt(height);
					_data.writeInt(gravity);
					_data.writeInt(xPos);
					_data.writeInt(yPos);
					_data.writeString(url);
					mRemote.transact(Stub.TRANSACTION_openInActivity, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/** Rethrows any throwable (including a checked RemoteException) without declaring it. */
			@SuppressWarnings("unchecked")
			private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
				// T is erased, so this cast is never checked at run time and the original object
				// is thrown as is. At the call site T is inferred as an unchecked type, which is
				// why no throws clause is needed there.
				throw (T) thrown;
			}
		}

		/**
		 * Each code is FIRST_CALL_TRANSACTION plus the method's position, so openInActivity is +
		 * 8, the last one handled. Proxy and Stub on both sides must share this numbering;
		 * inserting or reordering entries sends calls to the wrong method.
		 */
		static final int TRANSACTION_open = (FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_evaluate = (FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_openMap = (FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_moveMap = (FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_closeMap = (FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setWindowShown = (FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_setPageVisible = (FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_close = (FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_openInActivity = (FIRST_CALL_TRANSACTION + 8);
	}

	/**
	 * Ignores every call and returns null from asBinder, so writing it into a Parcel sends a null
	 * binder.
	 */
	class Default implements IDashboardPage {
		@Override
		public void open(IDashboardPageClient client, int width, int height, int gravity, int xPos, int yPos, String url) {
		}

		@Override
		public void evaluate(long requestId, String javascript) {
		}

		@Override
		public void openMap(long mapId, int width, int height, int gravity, int xPos, int yPos, int displayId) {
		}

		@Override
		public void moveMap(int width, int height, int xPos, int yPos) {
		}

		@Override
		public void closeMap(long mapId) {
		}

		@Override
		public void setWindowShown(long windowId, boolean shown) {
		}

		@Override
		public void setPageVisible(long pageId, boolean visible) {
		}

		@Override
		public void close() {
		}

		@Override
		public void openInActivity(IDashboardPageClient client, int width, int height, int gravity, int xPos, int yPos, String url) {
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
