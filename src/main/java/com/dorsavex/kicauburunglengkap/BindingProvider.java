/*
 * Pairs the class names for a context with the ItemBindingUtils that binds their tiles.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Context;

/**
 * Supplies a dashboard adapter with its entries and with the code that fills each tile.
 */
public interface BindingProvider {
	String[] getClassNamesArray(Context context);

	ItemBindingUtils getItemBindingUtils();
}
