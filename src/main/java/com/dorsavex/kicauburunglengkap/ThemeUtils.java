/*
 * Builds a theme from an activity's manifest entry, so code outside that activity can resolve the
 * attributes it would see, and looks one attribute's resource id up in such a theme.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Reads themes of this app's activities.
 */
public class ThemeUtils {
	/**
	 * The theme the manifest gives the activity (the application's theme when it names none), or
	 * an empty theme when the activity is not in the manifest.
	 */
	public static Resources.Theme getActivityTheme(Context context, String className) {
		Resources.Theme theme = context.getResources().newTheme();
		try {
			int themeResId = context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0).getThemeResource();
			// With force true the style's values override any already present; on a fresh theme
			// there are none yet.
			theme.applyStyle(themeResId, true);
		} catch (PackageManager.NameNotFoundException e) {
			// An empty theme resolves no attribute
		}
		return theme;
	}

	/**
	 * The resource id the theme gives the attribute, or 0 when the theme does not set it.
	 */
	public static int resolveResourceId(Resources.Theme theme, int attr) {
		TypedValue value = new TypedValue();
		if (theme.resolveAttribute(attr, value, true)) {
			// resourceId is 0 when the attribute resolves to a literal value, such as an inline
			// color, rather than to a resource.
			return value.resourceId;
		}
		return 0;
	}
}
