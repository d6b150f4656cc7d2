package com.syteza.safecenter.embedding;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Sizes and switch for the hub's two-pane (activity embedding) mode, used by
 * EmbeddingRulesController. Two panes are used on screens at least 600 dp wide on their smallest
 * side (pads), where SafeCenterApplication also initializes the SplitController.
 */
public class EmbeddingUtils {

    private static final float MIN_SMALLEST_SCREEN_SPLIT_WIDTH_DP = 600f;
    private static final float MIN_CURRENT_SCREEN_SPLIT_WIDTH_DP = 720f;
    private static final float SPLIT_RATIO = 0.5f;

    public static boolean isEmbeddingActivityEnabled(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= MIN_SMALLEST_SCREEN_SPLIT_WIDTH_DP;
    }

    public static int getMinCurrentScreenSplitWidthPx(Context context) {
        return dpToPx(context, MIN_CURRENT_SCREEN_SPLIT_WIDTH_DP);
    }

    public static int getMinSmallestScreenSplitWidthPx(Context context) {
        return dpToPx(context, MIN_SMALLEST_SCREEN_SPLIT_WIDTH_DP);
    }

    public static float getSplitRatio(Context context) {
        return SPLIT_RATIO;
    }

    private static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
