/*
 * Builds an explicit intent that names a class of this app's package by its string name, and
 * starts it from the given context.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity of this app given its full class name.
 */
public class ActivityLauncher {
	public static void launch(Context context, String className) {
		context.startActivity(new Intent().setClassName(context, className));
	}
}
