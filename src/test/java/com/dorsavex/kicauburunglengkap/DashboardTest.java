/*
 * Launches Dashboard_000 through the package's launcher intent and checks its toolbar title, one
 * tile per entry of activity_000_classes, that positions outside the list start nothing, the share
 * action's send intent, and the grid's column count and tile shape on set screen sizes.
 */
package com.dorsavex.kicauburunglengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	private Dashboard_000 launch() {
		Context context = RuntimeEnvironment.getApplication();
		// Going through the launcher intent also checks that the manifest makes Dashboard_000 the
		// launcher activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(Dashboard_000.class.getName(), intent.getComponent().getClassName());
		// setup takes the activity to resumed and visible, so the grid has been laid out.
		return Robolectric.buildActivity(Dashboard_000.class, intent).setup().get();
	}

	@Test
	public void launcherIntentShowsTitleAndOneTilePerEntry() {
		Dashboard_000 dashboard = launch();
		assertEquals(dashboard.getString(R.string.Dashboard_000_activity_title),
				((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle());
		RecyclerView grid = (RecyclerView) dashboard.findViewById(R.id.dashboard_grid);
		assertEquals(dashboard.getResources().getStringArray(R.array.activity_000_classes).length,
				grid.getAdapter().getItemCount());
	}

	@Test
	public void positionPastTheEndStartsNothing() {
		Dashboard_000 dashboard = launch();
		int end = dashboard.getResources().getStringArray(R.array.activity_000_classes).length;
		// Position end is one past the last tile, so no class name exists for it.
		dashboard.onItemClick(null, end, end, null);
		// A tile tapped while the adapter updates has no position
		dashboard.onItemClick(null, RecyclerView.NO_POSITION, RecyclerView.NO_ID, null);
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void shareActionSharesTheApp() {
		Dashboard_000 dashboard = launch();
		shadowOf(dashboard).clickMenuItem(R.id.action_share);
		// The started activity is a chooser; the send intent rides inside it as EXTRA_INTENT.
		Intent send = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Bird Sounds", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Bird Sounds: com.dorsavex.kicauburunglengkap", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** ColumnGridLayoutManager's worked example: width 1080, target 200 (400 / 2 columns) -> 5. */
	@Test
	@Config(qualifiers = "w1080dp-h400dp-mdpi")
	public void gridPicksTheColumnCountClosestToTheTargetWidth() {
		Dashboard_000 dashboard = launch();
		RecyclerView grid = (RecyclerView) dashboard.findViewById(R.id.dashboard_grid);
		// At mdpi a dp is one pixel, so the 1080dp screen gives a 1080-pixel grid.
		assertEquals(1080, grid.getWidth());
		assertEquals(5, ((ColumnGridLayoutManager) grid.getLayoutManager()).getSpanCount());
	}

	/** Tiles made for the default 2 columns are 16:9 again once the grid picks 4 (640 / 180). */
	@Test
	@Config(qualifiers = "w640dp-h360dp-land-mdpi")
	public void tilesAreSixteenByNineAtTheColumnCountTheGridPicks() {
		Dashboard_000 dashboard = launch();
		// Idling the main looper runs the layout passes posted after the column count changes, so
		// tile sizes are final.
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView grid = (RecyclerView) dashboard.findViewById(R.id.dashboard_grid);
		assertEquals(4, ((ColumnGridLayoutManager) grid.getLayoutManager()).getSpanCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			View image = grid.getChildAt(i).findViewById(R.id.item_image);
			// Height must be within one pixel of width * 9 / 16; an image 160 wide passes at
			// heights 89 to 91.
			assertEquals(image.getWidth() * 9 / 16f, image.getHeight(), 1);
		}
	}
}
