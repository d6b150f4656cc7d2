// Stand-in for the vendor UI SDK's zui.preference.PreferenceActivity (not served by any registry):
// the platform android.preference.PreferenceActivity.
package zui.preference;

public class PreferenceActivity extends android.preference.PreferenceActivity {
}
