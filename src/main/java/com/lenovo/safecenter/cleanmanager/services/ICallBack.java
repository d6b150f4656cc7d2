/*
 * Defines a binder interface with a single updateProgress(ScanInfo) call, along with the standard
 * AIDL machinery that carries it between processes. Stub is the receiving side, and asInterface
 * gives callers either the local object or a Proxy that marshals each call into a Parcel and sends
 * it with transact. Both sides encode a nullable ScanInfo as an int flag, 1 for present and 0 for
 * null, followed by its parcel, so the flag and field order must match on each side.
 */
package com.lenovo.safecenter.cleanmanager.services;

public interface ICallBack extends android.os.IInterface
{
  /** Default implementation for ICallBack. */
  public static class Default implements com.lenovo.safecenter.cleanmanager.services.ICallBack
  {
    @Override public void updateProgress(com.lenovo.safecenter.cleanmanager.services.ScanInfo info) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.lenovo.safecenter.cleanmanager.services.ICallBack
  {
    private static final java.lang.String DESCRIPTOR = "com.lenovo.safecenter.cleanmanager.services.ICallBack";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.lenovo.safecenter.cleanmanager.services.ICallBack interface,
     * generating a proxy if needed.
     */
    public static com.lenovo.safecenter.cleanmanager.services.ICallBack asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface finds an object only if it was attached in this process under the same
      // descriptor; calls then go to it directly, with no parceling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.lenovo.safecenter.cleanmanager.services.ICallBack))) {
        return ((com.lenovo.safecenter.cleanmanager.services.ICallBack)iin);
      }
      return new com.lenovo.safecenter.cleanmanager.services.ICallBack.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_updateProgress:
        {
          // Checks that the caller wrote the same descriptor token that Proxy writes first; a
          // mismatch fails the transaction.
          data.enforceInterface(descriptor);
          com.lenovo.safecenter.cleanmanager.services.ScanInfo _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.lenovo.safecenter.cleanmanager.services.ScanInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateProgress(_arg0);
          // Writing no exception into the reply lets the Proxy's readException return normally.
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.lenovo.safecenter.cleanmanager.services.ICallBack
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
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
      @Override public void updateProgress(com.lenovo.safecenter.cleanmanager.services.ScanInfo info) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((info!=null)) {
            _data.writeInt(1);
            info.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // A false result from transact means the remote side did not handle the code; the call
          // then falls back to the default implementation if one is set. Otherwise readException
          // rethrows any exception the remote side reported.
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateProgress, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateProgress(info);
            return;
          }
          _reply.readException();
        }
        finally {
          // Both parcels came from the pool via obtain and are returned in finally, even when the
          // call throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.lenovo.safecenter.cleanmanager.services.ICallBack sDefaultImpl;
    }
    /**
     * This is the first and only method code, and Stub and Proxy must agree on it.
     */
    static final int TRANSACTION_updateProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    /**
     * Stores one non-null implementation per process: a second call after a successful one throws,
     * and passing null returns false without storing anything.
     */
    public static boolean setDefaultImpl(com.lenovo.safecenter.cleanmanager.services.ICallBack impl) {
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.lenovo.safecenter.cleanmanager.services.ICallBack getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void updateProgress(com.lenovo.safecenter.cleanmanager.services.ScanInfo info) throws android.os.RemoteException;
}
