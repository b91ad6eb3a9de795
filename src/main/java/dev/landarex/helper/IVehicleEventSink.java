/*
 * Defines a Binder interface with one call, onEvents, which delivers an int array of event types.
 * Callers get either the in-process object or a Proxy through Stub.asInterface. Proxy writes the
 * token and the array, then transacts with FLAG_ONEWAY and no reply parcel. Stub checks the token,
 * rebuilds the array and calls onEvents on the implementation. Default ignores every batch.
 */
package dev.landarex.helper;

import android.os.RemoteException;

public interface IVehicleEventSink extends android.os.IInterface
{
  /** Default implementation for IVehicleEventSink. */
  public static class Default implements dev.landarex.helper.IVehicleEventSink
  {
    @Override public void onEvents(int[] types) {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements dev.landarex.helper.IVehicleEventSink
  {
    /** Construct the stub at attach it to the interface. */
    @SuppressWarnings("this-escape")
    public Stub()
    {
      // Registering under DESCRIPTOR lets asInterface hand back this same object to callers in the
      // same process, with no marshalling.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an dev.landarex.helper.IVehicleEventSink interface,
     * generating a proxy if needed.
     */
    public static dev.landarex.helper.IVehicleEventSink asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A local object that does not implement this interface is wrapped in a Proxy like a remote
      // one.
      if (((iin!=null)&&(iin instanceof dev.landarex.helper.IVehicleEventSink))) {
        return ((dev.landarex.helper.IVehicleEventSink)iin);
      }
      return new dev.landarex.helper.IVehicleEventSink.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // Only user-range codes carry the token. A mismatch throws before the array is read.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      switch (code)
      {
        case TRANSACTION_onEvents:
        {
          int[] _arg0;
          // writeIntArray stores the length before the elements, and a negative length marks null,
          // so a null array sent by the caller arrives here as null.
          _arg0 = data.createIntArray();
          this.onEvents(_arg0);
          // Nothing is written to reply, because a one-way caller passes no reply parcel to read.
          break;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
      return true;
    }
    public static class Proxy implements dev.landarex.helper.IVehicleEventSink
    {
      private android.os.IBinder mRemote;
      public Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onEvents(int[] types) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeIntArray(types);
          // FLAG_ONEWAY returns once the data is queued. No reply parcel is needed, and an
          // exception thrown by the receiver's onEvents never reaches this caller. Transport
          // errors can still raise RemoteException.
          mRemote.transact(Stub.TRANSACTION_onEvents, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
    }
    /** @hide */
    static final int TRANSACTION_onEvents = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  /** One-way delivery of a batch of vehicle event types. */
  public void onEvents(int[] types) throws android.os.RemoteException;
  /**
   * The token checked in onTransact; it must match on both sides.
   */
  public static final java.lang.String DESCRIPTOR = "dev.landarex.helper.IVehicleEventSink";
}
