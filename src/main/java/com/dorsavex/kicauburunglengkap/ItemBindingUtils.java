/*
 * Implementations fill the tile's binding from the adapter position.
 */
package com.dorsavex.kicauburunglengkap;

import android.databinding.ViewDataBinding;

/**
 * Fills the tile at a position.
 */
public interface ItemBindingUtils {
	void bind(ViewDataBinding binding, int position);
}
