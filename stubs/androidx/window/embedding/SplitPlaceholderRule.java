// Stand-in for androidx.window.embedding.SplitPlaceholderRule: no served androidx.window version has
// the 8-argument constructor the app calls. It holds the rule's filters and placeholder intent.
package androidx.window.embedding;

import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public final class SplitPlaceholderRule extends EmbeddingRule {
    private final Set<ActivityFilter> mFilters;
    private final Intent mPlaceholderIntent;

    public SplitPlaceholderRule(Set<ActivityFilter> filters, Intent placeholderIntent,
            boolean isSticky, int finishPrimaryWithSecondary, int minWidth, int minSmallestWidth,
            float splitRatio, int layoutDirection) {
        mFilters = new HashSet<>(filters);
        mPlaceholderIntent = placeholderIntent;
    }
}
