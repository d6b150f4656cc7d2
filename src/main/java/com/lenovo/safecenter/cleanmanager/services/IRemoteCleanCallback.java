/*
 * Reports the progress of a clean or restore run back to its caller over a binder, in two one-way
 * calls. The Proxy sends each call with FLAG_ONEWAY and no reply parcel, so the sender returns
 * without waiting for the receiver. Stub.onTransact checks the token and then calls the
 * implementation, and nothing is written back. asInterface returns the local object when one is
 * registered under the descriptor, and a Proxy otherwise.
 */
package com.lenovo.safecenter.cleanmanager.services;

/**
 * One-way binder callback of a clean or restore run: onStartDeleteFile when deleting begins,
 * onResult with the freed size (or the restored count) when it ends.
 */
public interface IRemoteCleanCallback extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback
  {
    private static final java.lang.String DESCRIPTOR = "com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback";
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    public static com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback))) {
        return ((com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback)iin);
      }
      return new com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback.Stub.Proxy(obj);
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
        case TRANSACTION_onStartDeleteFile:
        {
          data.enforceInterface(descriptor);
          this.onStartDeleteFile();
          // No status is written to the reply, because the Proxy sends these calls one-way with no
          // reply parcel.
          return true;
        }
        case TRANSACTION_onResult:
        {
          data.enforceInterface(descriptor);
          // Reads the single long that the Proxy wrote after the token. An exception thrown here
          // never reaches the sender.
          this.onResult(data.readLong());
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback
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
      @Override public void onStartDeleteFile() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // With FLAG_ONEWAY the transact returns once the call is queued, so a slow or failing
          // receiver does not block the cleaning side.
          mRemote.transact(Stub.TRANSACTION_onStartDeleteFile, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onResult(long result) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(result);
          mRemote.transact(Stub.TRANSACTION_onResult, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
    }
    /**
     * Both sides take these two codes from here. Their order fixes the code of each method.
     */
    static final int TRANSACTION_onStartDeleteFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
  }
  public void onStartDeleteFile() throws android.os.RemoteException;
  public void onResult(long result) throws android.os.RemoteException;
}
