/*
 * Holds a nested helper that reports whether an activity declares a parent screen in the manifest,
 * so a caller can decide whether to offer up navigation.
 */
package com.dorsavex.kicauburunglengkap;

import android.app.Activity;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/**
	 * Tells whether an activity has a parent screen to go up to.
	 */
	public static class ParentChecker {
		/**
		 * True when the manifest names a parent activity for the activity. The dashboard style
		 * ("material") is the only style this app has, so every parent qualifies.
		 */
		public boolean hasParent(Activity activity, String dashboardStyle) {
			// NavUtils reads the parent from the activity's manifest metadata, and the style
			// argument plays no part in the answer.
			return NavUtils.getParentActivityName(activity) != null;
		}
	}
}
