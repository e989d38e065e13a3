/*
 * Two static resource reads: a boolean switch for adaptive columns, and the smallest screen width
 * converted from dp to pixels.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen figures for choosing grid columns.
 */
public class DisplayUtils {

    /**
     * Whether grids pick their column count from the screen width (R.bool.use_adaptive_columns).
     */
    public static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.use_adaptive_columns);
    }

    /**
     * The width the default column count is meant for: the screen's smallest width, in pixels.
     * A grid as wide as that keeps its default count; a wider one gets more columns.
     */
    public static int getReferenceWidthPx(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // smallestScreenWidthDp is the shorter side whatever the rotation, so the result is the
        // same in portrait and landscape; for example, 360 dp at density 3.0 gives 1080 px.
        return Math.round(config.smallestScreenWidthDp
                * context.getResources().getDisplayMetrics().density);
    }
}
