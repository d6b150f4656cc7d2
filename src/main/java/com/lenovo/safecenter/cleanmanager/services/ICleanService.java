/*
 * Carries the clean engine's six calls across a binder, between a client and the process that
 * implements them. Stub.asInterface hands back the implementing object itself when the binder
 * lives in the caller's process, and otherwise wraps the binder in Proxy. Proxy writes the
 * interface token and the arguments into a Parcel and makes a blocking transact. Stub.onTransact
 * checks the token, reads the arguments back in the same order and calls the implementation, then
 * writes the no-exception status and any return value. Both sides take the transaction codes and
 * argument orders from this one file, so a change must keep them in step.
 */
package com.lenovo.safecenter.cleanmanager.services;

/**
 * Binder interface of the clean engine (CleanService, served by BnCleanService): UI progress
 * handler, rescan, watch-list flush, clean and restore.
 */
public interface ICleanService extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.lenovo.safecenter.cleanmanager.services.ICleanService
  {
    /**
     * Proxy writes this token before every call and enforceInterface checks it. A caller whose
     * token differs gets a SecurityException instead of a call.
     */
    private static final java.lang.String DESCRIPTOR = "com.lenovo.safecenter.cleanmanager.services.ICleanService";
    public Stub()
    {
      // Registering the object under the descriptor makes queryLocalInterface on this binder
      // return it, which is what lets asInterface skip the Proxy inside the implementing process.
      this.attachInterface(this, DESCRIPTOR);
    }
    public static com.lenovo.safecenter.cleanmanager.services.ICleanService asInterface(android.os.IBinder obj)
    {
      // A caller that has no binder, for example before the service is connected, gets null back
      // rather than a Proxy that would fail on first use.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.lenovo.safecenter.cleanmanager.services.ICleanService))) {
        return ((com.lenovo.safecenter.cleanmanager.services.ICleanService)iin);
      }
      // Any binder whose local interface is missing or of another type is treated as remote, so
      // every call through it is marshalled.
      return new com.lenovo.safecenter.cleanmanager.services.ICleanService.Stub.Proxy(obj);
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
        // A descriptor query is answered without enforceInterface, because the caller sends no
        // token with it.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_setUIHandler:
        {
          data.enforceInterface(descriptor);
          // A null binder read from the parcel becomes a null handler through asInterface, so the
          // implementation must accept null.
          this.setUIHandler(com.lenovo.safecenter.cleanmanager.services.ICallBack.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getUIHandler:
        {
          data.enforceInterface(descriptor);
          com.lenovo.safecenter.cleanmanager.services.ICallBack _result = this.getUIHandler();
          reply.writeNoException();
          // A null handler goes back as a null binder, and the Proxy's asInterface turns it back
          // into null.
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        case TRANSACTION_insertWatchRubbishIntoDataBase:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.insertWatchRubbishIntoDataBase();
          reply.writeNoException();
          // The boolean travels as 1 or 0. The Proxy reads any non-zero value as true.
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_restartScan:
        {
          data.enforceInterface(descriptor);
          this.restartScan((0!=data.readInt()));
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_cleanJunk:
        {
          data.enforceInterface(descriptor);
          // The reads follow the Proxy's write order: the all-trash flag, the lite flag, the typed
          // list, then the callback binder. Reordering either side silently mixes up the
          // arguments.
          boolean _arg0 = (0!=data.readInt());
          boolean _arg1 = (0!=data.readInt());
          // A list the Proxy wrote as null arrives as null, because createTypedArrayList returns
          // null for the length marker that writeTypedList writes for null.
          java.util.List<com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo> _arg2 = data.createTypedArrayList(com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo.CREATOR);
          com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback _arg3 = com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback.Stub.asInterface(data.readStrongBinder());
          this.cleanJunk(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_restoreJunk:
        {
          data.enforceInterface(descriptor);
          // restoreJunk sends the list first, then the callback, and puts the lite flag last. This
          // is unlike cleanJunk, where the flags lead.
          java.util.List<com.lenovo.safecenter.cleanmanager.services.JunkCollectorItemInfo> _arg0 = data.createTypedArrayList(com.lenovo.safecenter.cleanmanager.services.JunkCollectorItemInfo.CREATOR);
          com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback _arg1 = com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback.Stub.asInterface(data.readStrongBinder());
          boolean _arg2 = (0!=data.readInt());
          this.restoreJunk(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes this interface does not know, including the binder's own system codes, go to
          // Binder.onTransact.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.lenovo.safecenter.cleanmanager.services.ICleanService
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
      /** Sends one call with the arguments the writer puts after the token, and returns the reply. */
      private android.os.Parcel call(int code, java.util.function.Consumer<android.os.Parcel> writer) throws android.os.RemoteException
      {
        // Ownership of the parcels: _data is always recycled in the finally block. _reply is
        // recycled here only when the call fails, and otherwise it is returned, so the caller must
        // read from it and then recycle it.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          writer.accept(_data);
          // Flag 0 makes the call block until the remote side has written its reply.
          mRemote.transact(code, _data, _reply, 0);
          // If the implementation threw an exception that was written into the reply,
          // readException rethrows it here in the caller's thread.
          _reply.readException();
          return _reply;
        }
        catch (android.os.RemoteException | RuntimeException e) {
          _reply.recycle();
          throw e;
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void setUIHandler(com.lenovo.safecenter.cleanmanager.services.ICallBack handler) throws android.os.RemoteException
      {
        // The reply carries only the status, so it is recycled at once after call has checked it.
        call(Stub.TRANSACTION_setUIHandler, d -> d.writeStrongBinder((((handler!=null))?(handler.asBinder()):(null)))).recycle();
      }
      @Override public com.lenovo.safecenter.cleanmanager.services.ICallBack getUIHandler() throws android.os.RemoteException
      {
        android.os.Parcel _reply = call(Stub.TRANSACTION_getUIHandler, d -> {});
        try {
          // The returned handler may be a Proxy over the remote callback binder, or null when none
          // is set.
          return com.lenovo.safecenter.cleanmanager.services.ICallBack.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
        }
      }
      @Override public boolean insertWatchRubbishIntoDataBase() throws android.os.RemoteException
      {
        android.os.Parcel _reply = call(Stub.TRANSACTION_insertWatchRubbishIntoDataBase, d -> {});
        try {
          return (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
        }
      }
      @Override public void restartScan(boolean restart) throws android.os.RemoteException
      {
        call(Stub.TRANSACTION_restartScan, d -> d.writeInt(((restart)?(1):(0)))).recycle();
      }
      @Override public void cleanJunk(boolean isCleanAllTrash, boolean isLite, java.util.List<com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo> delete_list, com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback callback) throws android.os.RemoteException
      {
        call(Stub.TRANSACTION_cleanJunk, d -> {
          d.writeInt(((isCleanAllTrash)?(1):(0)));
          d.writeInt(((isLite)?(1):(0)));
          d.writeTypedList(delete_list);
          d.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
        }).recycle();
      }
      @Override public void restoreJunk(java.util.List<com.lenovo.safecenter.cleanmanager.services.JunkCollectorItemInfo> restore_list, com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback callback, boolean isLite) throws android.os.RemoteException
      {
        call(Stub.TRANSACTION_restoreJunk, d -> {
          d.writeTypedList(restore_list);
          d.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          d.writeInt(((isLite)?(1):(0)));
        }).recycle();
      }
    }
    /**
     * The codes are offsets 0 to 5 from FIRST_CALL_TRANSACTION. Inserting a method in the middle
     * shifts every later code, and both sides must then be rebuilt together.
     */
    static final int TRANSACTION_setUIHandler = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getUIHandler = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_insertWatchRubbishIntoDataBase = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_restartScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_cleanJunk = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_restoreJunk = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
  }
  public void setUIHandler(com.lenovo.safecenter.cleanmanager.services.ICallBack handler) throws android.os.RemoteException;
  public com.lenovo.safecenter.cleanmanager.services.ICallBack getUIHandler() throws android.os.RemoteException;
  public boolean insertWatchRubbishIntoDataBase() throws android.os.RemoteException;
  public void restartScan(boolean restart) throws android.os.RemoteException;
  public void cleanJunk(boolean isCleanAllTrash, boolean isLite, java.util.List<com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo> delete_list, com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback callback) throws android.os.RemoteException;
  public void restoreJunk(java.util.List<com.lenovo.safecenter.cleanmanager.services.JunkCollectorItemInfo> restore_list, com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback callback, boolean isLite) throws android.os.RemoteException;
}
