// Stand-in for androidx.window.embedding.ActivityFilter: no served androidx.window version has the
// embedding API the app calls (see SplitController). Matches activities by component name.
package androidx.window.embedding;

import android.content.ComponentName;

import java.util.Objects;

public final class ActivityFilter {
    private final ComponentName mComponentName;
    private final String mIntentAction;

    public ActivityFilter(ComponentName componentName, String intentAction) {
        mComponentName = componentName;
        mIntentAction = intentAction;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ActivityFilter)) return false;
        ActivityFilter other = (ActivityFilter) o;
        return Objects.equals(mComponentName, other.mComponentName)
                && Objects.equals(mIntentAction, other.mIntentAction);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mComponentName, mIntentAction);
    }
}
