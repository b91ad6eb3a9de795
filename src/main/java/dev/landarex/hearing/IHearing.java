/*
 * Defines a Binder IPC interface with three calls: load, which takes a string; hear, which takes a
 * token, a ParcelFileDescriptor of PCM audio, a rate and a timeout; and release. load and hear
 * return a String. Stub.asInterface gives callers either the in-process object or a Proxy, which
 * writes the interface token and arguments into a Parcel and makes a blocking transact. The
 * service side extends Stub, whose onTransact checks the token, reads the arguments in the same
 * order and calls the matching method. The write order in Proxy and the read order in Stub,
 * together with the three transaction codes, must stay in step.
 */
package dev.landarex.hearing;

import android.os.RemoteException;

public interface IHearing extends android.os.IInterface
{
  /** Default implementation for IHearing. */
  public static class Default implements dev.landarex.hearing.IHearing
  {
    /**
     * Default does nothing: every call returns null or has no effect, and asBinder is null, so
     * there is no remote side behind it.
     */
    @Override public java.lang.String load(java.lang.String path) {
      return null;
    }
    @Override public java.lang.String hear(java.lang.String token, android.os.ParcelFileDescriptor pcm, int rate, long timeoutMs) {
      return null;
    }
    @Override public void release() {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements dev.landarex.hearing.IHearing
  {
    /** Construct the stub at attach it to the interface. */
    @SuppressWarnings("this-escape")
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface find it in the same
      // process, so asInterface returns it directly instead of wrapping it in a Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an dev.landarex.hearing.IHearing interface,
     * generating a proxy if needed.
     */
    public static dev.landarex.hearing.IHearing asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // For a binder living in another process this returns null, and the code falls through to
      // building a Proxy around the raw binder.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof dev.landarex.hearing.IHearing))) {
        return ((dev.landarex.hearing.IHearing)iin);
      }
      return new dev.landarex.hearing.IHearing.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // Only codes in the user range carry the token that Proxy writes. enforceInterface checks it
      // against DESCRIPTOR before any argument is read, so a parcel meant for another interface
      // throws instead of being misread.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code)
      {
        // This is the system's descriptor query. It is answered with the descriptor string, with
        // no token check first.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      switch (code)
      {
        case TRANSACTION_load:
        {
          java.lang.String _arg0;
          // The read matches Proxy.load, which writes the token and then one string.
          _arg0 = data.readString();
          java.lang.String _result = this.load(_arg0);
          // The no-exception header must come before the result, because Proxy calls readException
          // first and only then reads the string.
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_hear:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.os.ParcelFileDescriptor _arg1;
          // The descriptor arrives as a presence int followed by the object, so a null pcm on the
          // caller side arrives here as null.
          _arg1 = _Parcel.readTypedObject(data, android.os.ParcelFileDescriptor.CREATOR);
          int _arg2;
          // The rate is an int and the timeout is a long, read in that order to match writeInt
          // then writeLong in Proxy.hear.
          _arg2 = data.readInt();
          long _arg3;
          _arg3 = data.readLong();
          java.lang.String _result = this.hear(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_release:
        {
          // release sends back only the no-exception header and no result value.
          this.release();
          reply.writeNoException();
          break;
        }
        default:
        {
          // Codes outside the three calls go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
      return true;
    }
    public static class Proxy implements dev.landarex.hearing.IHearing
    {
      /**
       * The binder that every proxied call transacts on. asBinder returns it unchanged.
       */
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
      @Override public java.lang.String load(java.lang.String path)
      {
        try {
          // Both parcels come from the shared pool. They are recycled in finally even when
          // transact or readException throws.
          android.os.Parcel _data = android.os.Parcel.obtain();
          android.os.Parcel _reply = android.os.Parcel.obtain();
          java.lang.String _result;
          try {
            // The token goes first so that the Stub's enforceInterface check passes.
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(path);
            // Flag 0 makes this a two-way call: the caller blocks until the service has filled
            // _reply.
            mRemote.transact(Stub.TRANSACTION_load, _data, _reply, 0);
            // Rethrows any exception the service wrote into the reply, before the result is read.
            _reply.readException();
            _result = _reply.readString();
          }
          finally {
            _reply.recycle();
            _data.recycle();
          }
          return _result;
        }
        catch (java.lang.Throwable thrown) {
          // Lets a checked RemoteException leave load, which declares no throws clause, without
          // wrapping it in another exception.
          throw sneakyThrow(thrown);
        }
      }
      @Override public java.lang.String hear(java.lang.String token, android.os.ParcelFileDescriptor pcm, int rate, long timeoutMs)
      {
        try {
          android.os.Parcel _data = android.os.Parcel.obtain();
          android.os.Parcel _reply = android.os.Parcel.obtain();
          java.lang.String _result;
          try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(token);
            // Writes 1 and then the descriptor, or 0 for null. The Stub decodes this with
            // readTypedObject.
            _Parcel.writeTypedObject(_data, pcm, 0);
            _data.writeInt(rate);
            _data.writeLong(timeoutMs);
            mRemote.transact(Stub.TRANSACTION_hear, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
          }
          finally {
            _reply.recycle();
            _data.recycle();
          }
          return _result;
        }
        catch (java.lang.Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }
      /**
       * Unlike load and hear, release declares RemoteException, so binder failures propagate
       * directly without sneakyThrow.
       */
      @Override public void release() throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_release, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /** Rethrows binder failures unchanged, without a throws clause on load/hear. */
      @SuppressWarnings("unchecked")
      private static <T extends java.lang.Throwable> java.lang.RuntimeException sneakyThrow(java.lang.Throwable thrown) throws T
      {
        // The cast to the type variable is erased and unchecked, so the original Throwable is
        // thrown unchanged. The declared RuntimeException return never happens; it only allows the
        // form throw sneakyThrow(...).
        throw (T) thrown;
      }
    }
    /** @hide */
    static final int TRANSACTION_load = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    /** @hide */
    static final int TRANSACTION_hear = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    /** @hide */
    static final int TRANSACTION_release = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  }
  public java.lang.String hear(java.lang.String token, android.os.ParcelFileDescriptor pcm, int sampleRate, long timeoutMs);
  public void release() throws android.os.RemoteException;
  public java.lang.String load(java.lang.String modelDir);
  /** @hide */
  static class _Parcel {
    static private <T> T readTypedObject(
        android.os.Parcel parcel,
        android.os.Parcelable.Creator<T> c) {
      // A nonzero leading int means an object follows. Zero encodes null, and in that case the
      // creator is never called.
      if (parcel.readInt() != 0) {
          return c.createFromParcel(parcel);
      } else {
          return null;
      }
    }
    static private <T extends android.os.Parcelable> void writeTypedObject(
        android.os.Parcel parcel, T value, int parcelableFlags) {
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      }
    }
  }
  /**
   * Every call writes this token and the Stub checks it, so both processes must hold the identical
   * string.
   */
  public static final java.lang.String DESCRIPTOR = "dev.landarex.hearing.IHearing";
}
