/*
 * Keeps one shared holder of the androidx SplitController that sets up activity embedding for the
 * main navigation screen. When the embedding check passes, initRules replaces every registered
 * split rule with a single placeholder rule. That rule pairs MainNavigationActivity with
 * PlaceHolderActivity, and its sizes and ratio come from EmbeddingUtils. The switchSecondaryWindow
 * overloads run registerTwoPanePairRule and then launch the named activity through ReflectUtils
 * with zero, one or two int extras. Callers reach the object through getInstance, and only
 * initRules stores the context.
 */
package com.syteza.safecenter.embedding;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.window.embedding.ActivityFilter;
import androidx.window.embedding.SplitController;
import androidx.window.embedding.SplitPlaceholderRule;

import com.lenovo.safecenter.utils.ReflectUtils;
import com.syteza.safecenter.ui.MainNavigationActivity;
import com.syteza.safecenter.ui.PlaceHolderActivity;

import java.util.HashSet;
import java.util.Set;

public class EmbeddingRulesController {

    private static final ComponentName COMPONENT_NAME_WILDCARD =
            new ComponentName("*", "*");
    private static final String TAG = "ActivityEmbeddingCtrl";
    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully built
     * instance.
     */
    private static volatile EmbeddingRulesController controller;
    /**
     * Stays null until initRules runs, and is set even when embedding turns out to be disabled.
     */
    private Context mContext;
    private SplitController mSplitController;

    private EmbeddingRulesController(){
        mSplitController = SplitController.getInstance();
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from each building a controller.
     */
    public static EmbeddingRulesController getInstance(){
        if (controller == null) {
            synchronized (EmbeddingRulesController.class) {
                if (controller == null) {
                    controller = new EmbeddingRulesController();
                }
            }
        }
        return controller;
    }

    /**
     * 初始化空壳界面规则
     *
     * @param context
     * @param startIntent
     */
    public void initRules(Context context, Intent startIntent) {
        mContext = context;
        // Returning here leaves any rules from an earlier call in place, because the clear below
        // only runs once the check has passed.
        if (!EmbeddingUtils.isEmbeddingActivityEnabled(context)) {
            Log.d(TAG, "Not support this feature now");
            return;
        }
        // Clearing first means repeated calls end with one placeholder rule rather than stacked
        // duplicates.
        mSplitController.clearRegisteredRules();
        //MainNavigationActivity---PlaceHolderActivity
        Set<ActivityFilter> fMNA_PHA = new HashSet<>();
        // A null intent action leaves the filter matching by component alone.
        ActivityFilter filter = new ActivityFilter(
                new ComponentName("com.syteza.safecenter", MainNavigationActivity.class.getName()), null);
        fMNA_PHA.add(filter);
        Intent intent = new Intent();
        final ComponentName ph = new ComponentName("com.syteza.safecenter", PlaceHolderActivity.class.getName());
        // With a start intent, its action and all extras are copied, so the placeholder receives
        // the same launch data. With null, the placeholder gets a bare intent.
        if (startIntent != null) {
            intent.setAction(startIntent.getAction());
            intent.putExtras(startIntent);
        }
        // Set after the copy, so the placeholder component is always the target, whatever the
        // start intent held.
        intent.setComponent(ph);
        // The literals false, 2 and 3 are passed by position to the rule constructor. The width
        // thresholds and the ratio are computed from the stored context.
        SplitPlaceholderRule splitRule = new SplitPlaceholderRule(fMNA_PHA, intent, false, 2,
                EmbeddingUtils.getMinCurrentScreenSplitWidthPx(mContext),
                EmbeddingUtils.getMinSmallestScreenSplitWidthPx(mContext),
                EmbeddingUtils.getSplitRatio(mContext), 3);
        mSplitController.registerRule(splitRule);

    }

    /**
     * Each overload runs the same pre-step and differs only in how many int extras the launch
     * carries.
     */
    public void switchSecondaryWindow(Activity activity, String packageName, String className) {

        registerTwoPanePairRule(activity, packageName, className);


        ReflectUtils.jumpActivity(activity, packageName, className);
    }

    public void switchSecondaryWindow(Activity activity, String packageName, String className, String key, int value) {

        registerTwoPanePairRule(activity, packageName, className);

        ReflectUtils.jumpActivityWithExtra(activity, packageName, className, key, value);
    }

    public void switchSecondaryWindow(Activity activity, String packageName, String className, String key, int value, String key2, int value2) {

        registerTwoPanePairRule(activity, packageName, className);

        ReflectUtils.jumpActivityWithTwoExtra(activity, packageName, className, key, value, key2, value2);
    }

    public void registerTwoPanePairRule(Activity activity, String primary, String secondary) {
        EmbeddingUtils.isEmbeddingActivityEnabled(activity);
    }

    /**
     * Answers from the SplitController's current split state for this particular activity.
     */
    public boolean isActivityEmbedded(Activity activity) {
        return mSplitController.isActivityEmbedded(activity);
    }
}
