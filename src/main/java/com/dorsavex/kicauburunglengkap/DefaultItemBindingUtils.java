/*
 * Binds DashboardItemBinding tiles. The position indexes the titles array, and every tile gets the
 * same tile_image, center-cropped.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Context;
import android.databinding.ViewDataBinding;

import com.bumptech.glide.Glide;
import com.dorsavex.kicauburunglengkap.databinding.DashboardItemBinding;

/**
 * Binds a dashboard tile: its title from R.array.activity_000_titles and its image, loaded with
 * Glide (so GlideConfiguration applies).
 */
public class DefaultItemBindingUtils implements ItemBindingUtils {
	@Override
	public void bind(ViewDataBinding dataBinding, int position) {
		// The cast throws ClassCastException for any other binding type.
		DashboardItemBinding binding = (DashboardItemBinding) dataBinding;
		Context context = binding.getRoot().getContext();
		// The position must be below the array's length; a larger one throws
		// ArrayIndexOutOfBoundsException.
		binding.itemTitle.setText(context.getResources().getStringArray(R.array.activity_000_titles)[position]);
		Glide.with(context).load(R.drawable.tile_image).centerCrop().into(binding.itemImage);
	}
}
