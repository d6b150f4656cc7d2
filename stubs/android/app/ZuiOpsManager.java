// Stand-in for the vendor OS's android.app.ZuiOpsManager (part of the vendor framework, not served by
// any registry): the one static member the permission manager calls, answered by the platform's
// AppOpsManager of the running application.
package android.app;

public class ZuiOpsManager {

    private ZuiOpsManager() {
    }

    /** The raw mode of an op for a package, without throwing for a package that does not match. */
    public static int unsafeCheckOpRawNoThrow(int op, int uid, String packageName) {
        AppOpsManager appOps = AppGlobals.getInitialApplication().getSystemService(AppOpsManager.class);
        return appOps.unsafeCheckOpRawNoThrow(op, uid, packageName);
    }
}
