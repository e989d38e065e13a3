/*
 * Callback given the tapped view and its ItemViewHolder, which carries the tile's binding.
 */
package com.dorsavex.kicauburunglengkap;

import android.view.View;

/**
 * Receives taps on dashboard tiles.
 */
public interface ItemClickListener {
	void onItemClick(View view, ItemViewHolder viewHolder);
}
