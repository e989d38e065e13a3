/*
 * Inflates the dashboard_item layout and looks up its root, image and title views once, so an
 * adapter can set a tile's picture and text without searching the view tree again.
 */
package com.dorsavex.kicauburunglengkap.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsavex.kicauburunglengkap.R;

/**
 * The views of one dashboard tile (layout dashboard_item), as the data binding compiler would
 * generate them.
 */
public class DashboardItemBinding extends ViewDataBinding {
	public final View itemRoot;
	public final ImageView itemImage;
	public final TextView itemTitle;

	private DashboardItemBinding(View root) {
		super(root);
		// findViewById also checks the view it is called on, so item_root may be the inflated root
		// itself.
		itemRoot = root.findViewById(R.id.item_root);
		itemImage = root.findViewById(R.id.item_image);
		itemTitle = root.findViewById(R.id.item_title);
	}

	public static DashboardItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// When attachToParent is true LayoutInflater returns parent rather than the tile, so the
		// binding's root and lookups then start from parent.
		return new DashboardItemBinding(inflater.inflate(R.layout.dashboard_item, parent, attachToParent));
	}
}
