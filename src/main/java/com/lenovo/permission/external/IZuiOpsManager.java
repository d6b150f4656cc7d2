/*
 * Declares fifteen remote calls and a Stub that turns incoming Binder transactions back into those
 * calls. A caller writes the interface token and then the arguments in the declared order.
 * onTransact checks the token, reads the arguments in that same order, calls the implementation
 * and writes a no-exception marker before the result. Transaction codes run from 1 to 15 without
 * gaps, so a new call needs a new code and a wider range check in onTransact.
 */
package com.lenovo.permission.external;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the permission-policy service (PolicySyncService.onBind) for other system apps:
 * op/permission tables, category and mode texts, default modes, and the app-ops sync switch. Each call has
 * a fixed transaction code in Stub, in the order the service declares them.
 */
public interface IZuiOpsManager extends IInterface {
    String[] getCategoryText() throws RemoteException;

    String[] getModeText() throws RemoteException;

    String opToPermsName(int op) throws RemoteException;

    String opToPermission(int op) throws RemoteException;

    /**
     * On the wire, index is read first and pkg second; the boolean result travels as an int, 1 for
     * true and 0 for false.
     */
    boolean isInCategory(int index, String pkg) throws RemoteException;

    String opToPermsKey(int op) throws RemoteException;

    int[] getOpTemplate() throws RemoteException;

    int[] permsKeyToOpCodes(String key) throws RemoteException;

    int[] permissionToOpCodes(String permission) throws RemoteException;

    String[] getPermsKeyOrdered() throws RemoteException;

    boolean hasConsernPermission(String permission) throws RemoteException;

    int getDefaultMode(int op, int uid, String pkg) throws RemoteException;

    int getDefaultState(int op, int uid, String pkg) throws RemoteException;

    String getNote(int op, String pkg) throws RemoteException;

    void setAppOpsSync(int op, int uid, String pkg, boolean state) throws RemoteException;

    /** Server side: a service extends Stub and onTransact unpacks each incoming call. */
    abstract class Stub extends Binder implements IZuiOpsManager {
        /**
         * Interface token: a caller must write this string first, or enforceInterface in
         * onTransact throws SecurityException before any argument is read.
         */
        public static final String DESCRIPTOR = "com.lenovo.permission.external.IZuiOpsManager";
        /**
         * The caller must use exactly these codes, because onTransact picks the method by code
         * alone.
         */
        static final int TRANSACTION_getCategoryText = 1;
        static final int TRANSACTION_getModeText = 2;
        static final int TRANSACTION_opToPermsName = 3;
        static final int TRANSACTION_opToPermission = 4;
        static final int TRANSACTION_isInCategory = 5;
        static final int TRANSACTION_opToPermsKey = 6;
        static final int TRANSACTION_getOpTemplate = 7;
        static final int TRANSACTION_permsKeyToOpCodes = 8;
        static final int TRANSACTION_permissionToOpCodes = 9;
        static final int TRANSACTION_getPermsKeyOrdered = 10;
        static final int TRANSACTION_hasConsernPermission = 11;
        static final int TRANSACTION_getDefaultMode = 12;
        static final int TRANSACTION_getDefaultState = 13;
        static final int TRANSACTION_getNote = 14;
        static final int TRANSACTION_setAppOpsSync = 15;

        /**
         * attachInterface registers this object under DESCRIPTOR, so
         * queryLocalInterface(DESCRIPTOR) in the same process returns the object itself.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A descriptor query carries no interface token, so it is answered before
            // enforceInterface runs.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 15 are handed to Binder.onTransact; for example, code 16 never
            // reaches setAppOpsSync.
            if (code < TRANSACTION_getCategoryText || code > TRANSACTION_setAppOpsSync) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getCategoryText:
                    String[] category = getCategoryText();
                    // The marker goes before each result because the caller reads the exception
                    // header first; if the implementation throws, this method exits before the
                    // marker is written.
                    reply.writeNoException();
                    reply.writeStringArray(category);
                    return true;
                case TRANSACTION_getModeText:
                    String[] modes = getModeText();
                    reply.writeNoException();
                    reply.writeStringArray(modes);
                    return true;
                case TRANSACTION_opToPermsName:
                    String name = opToPermsName(data.readInt());
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                case TRANSACTION_opToPermission:
                    String permission = opToPermission(data.readInt());
                    reply.writeNoException();
                    reply.writeString(permission);
                    return true;
                case TRANSACTION_isInCategory:
                    int index = data.readInt();
                    boolean inCategory = isInCategory(index, data.readString());
                    reply.writeNoException();
                    reply.writeInt(inCategory ? 1 : 0);
                    return true;
                case TRANSACTION_opToPermsKey:
                    String key = opToPermsKey(data.readInt());
                    reply.writeNoException();
                    reply.writeString(key);
                    return true;
                case TRANSACTION_getOpTemplate:
                    int[] template = getOpTemplate();
                    reply.writeNoException();
                    reply.writeIntArray(template);
                    return true;
                case TRANSACTION_permsKeyToOpCodes:
                    int[] keyOps = permsKeyToOpCodes(data.readString());
                    reply.writeNoException();
                    reply.writeIntArray(keyOps);
                    return true;
                case TRANSACTION_permissionToOpCodes:
                    int[] permOps = permissionToOpCodes(data.readString());
                    reply.writeNoException();
                    reply.writeIntArray(permOps);
                    return true;
                case TRANSACTION_getPermsKeyOrdered:
                    String[] keys = getPermsKeyOrdered();
                    reply.writeNoException();
                    reply.writeStringArray(keys);
                    return true;
                case TRANSACTION_hasConsernPermission:
                    boolean concern = hasConsernPermission(data.readString());
                    reply.writeNoException();
                    reply.writeInt(concern ? 1 : 0);
                    return true;
                // Both calls take op, uid and pkg in the same order and return an int, so one
                // branch reads the arguments and the code decides which method runs.
                case TRANSACTION_getDefaultMode:
                case TRANSACTION_getDefaultState:
                    int op = data.readInt();
                    int uid = data.readInt();
                    String pkg = data.readString();
                    int mode = code == TRANSACTION_getDefaultMode
                            ? getDefaultMode(op, uid, pkg) : getDefaultState(op, uid, pkg);
                    reply.writeNoException();
                    reply.writeInt(mode);
                    return true;
                case TRANSACTION_getNote:
                    int noteOp = data.readInt();
                    String note = getNote(noteOp, data.readString());
                    reply.writeNoException();
                    reply.writeString(note);
                    return true;
                // Only code 15 can reach this branch: the range check lets through 1 to 15, and
                // codes 1 to 14 each have a case.
                default:
                    int syncOp = data.readInt();
                    int syncUid = data.readInt();
                    String syncPkg = data.readString();
                    // The fourth argument arrives as an int after pkg, and any non-zero value
                    // means true; the reply holds only the no-exception marker.
                    setAppOpsSync(syncOp, syncUid, syncPkg, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
            }
        }
    }
}
