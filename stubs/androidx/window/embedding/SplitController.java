// Stand-in for androidx.window.embedding.SplitController: the app calls initialize(Context,int),
// getInstance() and isActivityEmbedded(Activity), which no served androidx.window version has
// together. The host has no activity-embedding window extension, so no activity is ever embedded;
// registered rules are kept.
package androidx.window.embedding;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SplitController {
    private static volatile SplitController sInstance;

    private final Set<EmbeddingRule> mRules = new LinkedHashSet<>();

    private SplitController() {
    }

    /** Sets the controller up at start; the host has no split support, so static rules are not read. */
    public static void initialize(Context context, int staticRuleResourceId) {
        getInstance();
    }

    public static SplitController getInstance() {
        if (sInstance == null) {
            synchronized (SplitController.class) {
                if (sInstance == null) sInstance = new SplitController();
            }
        }
        return sInstance;
    }

    public synchronized void registerRule(EmbeddingRule rule) {
        mRules.add(rule);
    }

    public synchronized void clearRegisteredRules() {
        mRules.clear();
    }

    public boolean isActivityEmbedded(Activity activity) {
        return false;
    }
}
