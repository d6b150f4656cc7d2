// Stand-in for the vendor UI SDK's resource class zui.platform.R (not served by any registry): the
// ids the app uses, with the platform's values so layouts can carry them as @android:id/...
package zui.platform;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int content = android.R.id.content;
    }
}
