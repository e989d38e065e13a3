/*
 * Abstract base for dashboard screens. onCreate sets the layout, shows or hides the toolbar,
 * builds a ColumnGridLayoutManager grid with equal padding around each tile, and installs the
 * subclass's adapter. The scroll position lives in DashboardState, shared by all instances, so a
 * recreated dashboard returns to the first visible tile it last settled on. Of the many abstract
 * getters, onCreate itself uses only the toolbar, parent, column, decoration-size and adapter
 * hooks; the menu uses the share hook.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * A screen of tiles under a toolbar: the grid (R.id.dashboard_grid in the layout set by
 * setContentView()) lays out the adapter from createAdapter() in getLayoutColumns() columns, or
 * as many as the screen width suits, spaced by getDecorationSize() dp. The toolbar carries the
 * share action when isShareActionEnabled().
 */
public abstract class DashboardActivity extends AndromoActivity {
	protected Toolbar toolbarView;
	/**
	 * Set once per instance from the running API level: true on Lollipop (21) and later.
	 */
	protected boolean sharedElementsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	/**
	 * Kept as a field because the scroll listener reads the first visible position from it.
	 */
	private ColumnGridLayoutManager layoutManager;

	protected abstract AspectRatioAdapter createAdapter();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract int getBackgroundImageDrawableId();

	protected abstract boolean getBackgroundImageEnabled();

	protected abstract float getDecorationSize();

	protected abstract int getDecorationType();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract int getLayoutColumns();

	protected abstract boolean getLayoutMatchNaturalSpanSize();

	protected abstract float getLayoutMaxSpanSize();

	protected abstract int getLayoutMaxSpansLandscape();

	protected abstract int getLayoutMaxSpansPortrait();

	protected abstract float getLayoutMinSpanSize();

	protected abstract int getLayoutMinSpans();

	protected abstract int getLayoutStyle();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean getShowAdsOnDashboard();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isHiddenActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isRootDashboard();

	protected abstract boolean isShareActionEnabled();

	protected abstract boolean isToolbarEnabled();

	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below; otherwise they return null.
		setContentView();

		toolbarView = findViewById(R.id.toolbar);
		if (isToolbarEnabled()) {
			setSupportActionBar(toolbarView);
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		} else {
			// A disabled toolbar is hidden rather than removed, so toolbarView stays non-null for
			// setToolbarTitle.
			toolbarView.setVisibility(View.GONE);
		}

		RecyclerView recyclerView = findViewById(R.id.dashboard_grid);
		layoutManager = new ColumnGridLayoutManager(this, getLayoutColumns());
		recyclerView.setLayoutManager(layoutManager);
		// Converts dp to pixels; for example, 4 dp at density 2.0 gives 8 px. Every side of every
		// tile gets this offset, so neighbouring tiles end up twice that far apart.
		final int space = Math.round(getDecorationSize() * getResources().getDisplayMetrics().density);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.set(space, space, space, space);
			}
		});
		recyclerView.setAdapter(createAdapter());

		// The last scroll position outlives this instance; a tile tap resets it
		if (DashboardState.pendingRestore) {
			layoutManager.scrollToPosition(DashboardState.scrollPosition);
		}
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// The position is saved only when scrolling stops, not on every frame.
					// Restoring brings that first visible item back into view.
					DashboardState.scrollPosition = layoutManager.findFirstVisibleItemPosition();
					DashboardState.pendingRestore = true;
				}
			}
		});
	}

	protected void setToolbarTitle(int resId) {
		toolbarView.setTitle(resId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without the share action, this method adds no items; the base class still decides the
		// return value.
		if (isShareActionEnabled()) {
			getMenuInflater().inflate(R.menu.dashboard, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Sends plain text through a system chooser, with the app name as subject and share_text
		// formatted with the package name as body.
		if (item.getItemId() == R.id.action_share) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, getPackageName()));
			startActivity(Intent.createChooser(share, getString(R.string.share)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
