/*
 * Configures a dashboard grid screen for its base class through overridden getters (adapter,
 * columns, span limits, decoration, ads, toolbar, analytics names) and launches another activity
 * when a grid item is tapped. The string-array resource of class names is the single list behind
 * item clicks and getParentClassNamesArray, so an item's adapter position is its index into that
 * array. On a valid click, when the base class has shared elements enabled, the item's views get
 * per-item transition names matched to the target theme's app bar layout. The activity is then
 * launched by class name and the static DashboardState is reset. The item binding helper is
 * static, so all instances share one copy once it is created.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsavex.kicauburunglengkap.databinding.DashboardItemBinding;

import java.util.ArrayList;
import java.util.List;

public class Dashboard_000 extends DashboardActivity implements ItemClickListener, BindingProvider {
	/**
	 * isRootDashboard returns this constant, so with it true isParentReachable short-circuits to
	 * false without consulting parentChecker.
	 */
	private static final boolean rootDashboard = true;
	private boolean firstLaunch = true;
	private boolean loadingPending = true;

	/**
	 * Static, so one checker is shared by every instance of this screen.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP makes Android close the activities above an existing instance in the
	 * task and deliver the intent to it, rather than stacking a second dashboard.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, Dashboard_000.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}


	private void unbindDrawables(View viewGroup) {
		if (viewGroup != null) {
			if (viewGroup.getBackground() != null) {
				viewGroup.getBackground().setCallback(null);
			}
			if (viewGroup instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) viewGroup).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) viewGroup).getChildAt(i));
				}
				((ViewGroup) viewGroup).removeAllViews();
			}
		}
	}

	@Override
	protected AspectRatioAdapter createAdapter() {
		// The activity is passed twice because it implements both ItemClickListener and
		// BindingProvider; the "16:9" string goes to the adapter unchanged.
		return new AspectRatioAdapter(this, this, "16:9");
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Dashboard_000_activity_title);
	}


	@Override
	protected String getActivityTypeForAnalytics() {
		return "Dashboard";
	}

	/**
	 * No drawable id is given, matching getBackgroundImageEnabled returning false.
	 */
	@Override
	protected int getBackgroundImageDrawableId() {
		return 0;
	}

	@Override
	protected boolean getBackgroundImageEnabled() {
		return false;
	}

	/**
	 * Class.cast returns null for a null binding and throws ClassCastException for a binding of
	 * any other type.
	 */
	public DashboardItemBinding getBinding(ViewDataBinding dataBinding) {
		return DashboardItemBinding.class.cast(dataBinding);
	}

	/**
	 * Reads the same array that onItemClick indexes, but through the supplied context's resources
	 * rather than the activity's.
	 */
	@Override
	public String[] getClassNamesArray(Context context) {
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected float getDecorationSize() {
		return 4f;
	}

	@Override
	protected int getDecorationType() {
		return 1;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	public Class<DashboardItemBinding> getItemBindingClass() {
		return DashboardItemBinding.class;
	}

	private static DefaultItemBindingUtils itemBindingUtils;

	/**
	 * Created on the first call and then reused by every instance, because the field is static.
	 */
	@Override
	public ItemBindingUtils getItemBindingUtils() {
		if (itemBindingUtils == null) {
			itemBindingUtils = new DefaultItemBindingUtils();
		}
		return itemBindingUtils;
	}

	@Override
	protected int getLayoutColumns() {
		return 2;
	}

	@Override
	protected boolean getLayoutMatchNaturalSpanSize() {
		return true;
	}

	@Override
	protected float getLayoutMaxSpanSize() {
		return 0;
	}

	@Override
	protected int getLayoutMaxSpansLandscape() {
		return 5;
	}

	@Override
	protected int getLayoutMaxSpansPortrait() {
		return 4;
	}

	@Override
	protected float getLayoutMinSpanSize() {
		return 180f;
	}

	@Override
	protected int getLayoutMinSpans() {
		return 4;
	}

	@Override
	protected int getLayoutStyle() {
		return 1;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getShowAdsOnDashboard() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isHiddenActivity() {
		return false;
	}

	/**
	 * Only consults parentChecker when this is not the root dashboard, which here it is.
	 */
	@Override
	protected boolean isParentReachable() {
		return !isRootDashboard() && parentChecker.hasParent(this, "material");
	}

	@Override
	protected boolean isRootDashboard() {
		return rootDashboard;
	}

	@Override
	protected boolean isShareActionEnabled() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the base class finishes its own setup before the title is
		// set.
		setToolbarTitle(R.string.Dashboard_000_activity_title);
	}

	/**
	 * A position before the start (such as RecyclerView.NO_POSITION) or at or past the end of the
	 * class array does nothing. Launching and the state reset happen only for valid positions.
	 */
	public void onItemClick(View view, int position, long id, ViewDataBinding dataBinding) {
		String className;
		String[] classNames;
		String[] activityTitles;
		activityTitles = getResources().getStringArray(R.array.activity_000_titles);
		classNames = getResources().getStringArray(R.array.activity_000_classes);

		if (position >= 0 && position < classNames.length) {
			className = classNames[position];
			if (sharedElementsEnabled) {
				// Looks up the app_bar_layout attribute in the target activity's theme, so the
				// transition names chosen below depend on the screen being opened.
				int appBarLayout = ThemeUtils.resolveResourceId(ThemeUtils.getActivityTheme(this, className), R.attr.app_bar_layout);

				// Wire the shared image transition
				DashboardItemBinding binding = (DashboardItemBinding) dataBinding;

				boolean appBarNoImage = appBarLayout == R.layout.standard_app_bar_no_image;
				boolean appBarCollapsingNoImage = appBarLayout == R.layout.collapsing_app_bar_no_image;
				// True for either collapsing layout, with or without an image; appBarNoImage
				// covers only the standard bar.
				boolean appBarCollapsing = appBarCollapsingNoImage || appBarLayout == R.layout.collapsing_app_bar_with_image;

				if (binding.itemRoot != null) {
					// Appending the item id keeps names unique across grid items; for example, id
					// 7 gives "item_root_7".
					ViewCompat.setTransitionName(binding.itemRoot, "item_root_" + id);
				}
				ImageView activityImage = binding.itemImage;
				if (activityImage != null) {
					ViewCompat.setTransitionName(activityImage, "item_image_" + id);
				}

				// Create transition items
				View statusBar = findViewById(android.R.id.statusBarBackground);
				View navigationBar = findViewById(android.R.id.navigationBarBackground);
				List<Pair<View, String>> pairs = new ArrayList<>(8);
				if (activityImage != null) {
					Drawable drawable = activityImage.getDrawable();
					// An item showing only a ColorDrawable, or a target bar without an image, maps
					// the picture to "app_bar_layout"; otherwise it maps to "activity_image".
					boolean hasNoImage = drawable instanceof ColorDrawable || appBarNoImage || appBarCollapsingNoImage;
					Pair<View, String> shImageTransition = Pair.create(activityImage, hasNoImage ? "app_bar_layout" : "activity_image");
					pairs.add(shImageTransition);
				}
				TextView itemTitle = binding.itemTitle;
				if (itemTitle != null) {
					ViewCompat.setTransitionName(itemTitle, "item_title_" + id);
					// The title pairs with "collapsing_toolbar" when appBarCollapsing is true,
					// else with "toolbar".
					Pair<View, String> shTitleTransition = Pair.create(itemTitle, appBarCollapsing ? "collapsing_toolbar" : "toolbar");
					pairs.add(shTitleTransition);
				}
				Pair<View, String> shStatusTransition = Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME);
				Pair<View, String> shNavTransition = Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME);
				Pair<View, String> shToolbarTransition = Pair.create(toolbarView, "toolbar");
				pairs.add(shStatusTransition);
				pairs.add(shNavTransition);
				pairs.add(shToolbarTransition);

				Pair<View, String>[] transitions = (Pair<View, String>[]) new Pair[pairs.size()];
				transitions = pairs.toArray(transitions);
			}

			className = classNames[position];
			ActivityLauncher.launch(this, className);


			// Reset the dashboard state
			DashboardState.pendingRestore = false;
			DashboardState.scrollPosition = 0;
		}
	}

	@Override
	public void onItemClick(View view, ItemViewHolder viewHolder) {
		// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is changing,
		// and the bounds check in the other overload then ignores the click.
		onItemClick(view, viewHolder.getAdapterPosition(), viewHolder.getItemId(), viewHolder.binding);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.material_dashboard_vertical_main);
	}
}
