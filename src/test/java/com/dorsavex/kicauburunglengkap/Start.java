/*
 * Launches the app's launcher activity under Robolectric and prints what its dashboard shows. It
 * takes the launch intent from the package manager, builds the activity that intent names through
 * setup, then prints the toolbar title and the title of every tile in the dashboard grid's
 * adapter.
 */
package com.dorsavex.kicauburunglengkap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command, not a test (surefire runs it only when named: -Dtest=Start). Starts the
 * manifest's MAIN/LAUNCHER activity under Robolectric and prints its toolbar title and its tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Null when the manifest declares no MAIN/LAUNCHER activity, in which case the next line
		// throws.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		System.out.println(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.dashboard_grid);
		RecyclerView.Adapter adapter = grid.getAdapter();
		System.out.println(adapter.getItemCount() + " tiles");
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// Holders are created and bound by hand so that every item is printed, not only those
			// the grid has laid out; the view type is passed along so adapters with several tile
			// kinds still work.
			RecyclerView.ViewHolder tile = adapter.createViewHolder(grid, adapter.getItemViewType(i));
			adapter.bindViewHolder(tile, i);
			System.out.println("  " + ((TextView) tile.itemView.findViewById(R.id.item_title)).getText());
		}
	}
}
