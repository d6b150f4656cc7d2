/*
 * Non-cancelable alert telling the user that an app was denied a permission, with its ignore and
 * cancel buttons both routed to one caller-supplied listener. The constructor sets the buttons and
 * title, and setPolicy later builds the message from the note for mNoteCode and the app's label.
 */
package com.lenovo.xuipermissionmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

public class PermissionSuggestDialog extends AlertDialog {

    Context mContext;
    Resources res;
    int mNoteCode;
    String mPackageName;
    String mPermName;

    String[] permsNote;
    String mTitle = null;
    String mNote = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * mNote is still null here, so no message text appears until setPolicy is called.
     */
    protected PermissionSuggestDialog(Context context, int noteCode, String packageName, String permName,
                                      DialogInterface.OnClickListener listener) {
        super(context);
        mContext = context;
        res = context.getResources();
        mNoteCode = noteCode;
        mPackageName = packageName;
        mPermName = permName;
        setCancelable(false);
        setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.suggest_ignore), listener);
        setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.suggest_cancel), listener);
        setTitle(res.getString(R.string.permission_suggest));
        setMessage(mNote);
    }

    private String buildNoteMessage() {
        String noteTip ;

        // A missing note falls back to not_found_note, then perms_denied is formatted with the
        // permission name, the app label and the note.
        String note = ZuiOpsWrapper.getInstance(mContext).getNote(mNoteCode, mPackageName);

        if (note == null) {
            note = res.getString(R.string.not_found_note);
        }
        noteTip = res.getString(R.string.perms_denied, mPermName, getAppName(mPackageName), note);

        return noteTip;
    }

    /**
     * Returns null when the package is not installed, and that null then goes into the
     * perms_denied format arguments.
     */
    private String getAppName(String pckName) {
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo ai = null;
        String appname = null;
        try {
            ai = pm.getApplicationInfo(pckName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (ai == null) return null;
        appname = pm.getApplicationLabel(ai).toString();
        return appname;
    }

    public void setPolicy() {

        mNote = buildNoteMessage();
        setMessage(mNote);
    }

}
