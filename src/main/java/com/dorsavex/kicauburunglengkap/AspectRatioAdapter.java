/*
 * Feeds a grid RecyclerView with dashboard tiles whose count comes from the binding provider's
 * class-name array, which is read when the adapter is attached. Each tile's image height is
 * computed from the column width and the parsed ratio when its holder is created. A layout
 * listener then keeps that height in step with the width the image actually gets. Filling a tile
 * is left to the provider's item binding utilities, and a tap hands the holder to the listener.
 */
package com.dorsavex.kicauburunglengkap;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsavex.kicauburunglengkap.databinding.DashboardItemBinding;

/**
 * One tile per entry of the provider's class names array, each image as wide as its grid column
 * and as high as the aspect ratio ("width:height") makes it. Taps go to the click listener.
 */
public class AspectRatioAdapter extends RecyclerView.Adapter<ItemViewHolder> {
	private final ItemClickListener itemClickListener;
	private final BindingProvider bindingProvider;
	private final float aspectRatio;
	/**
	 * Starts empty, so getItemCount reports 0 until onAttachedToRecyclerView has read the real
	 * array.
	 */
	private String[] classNames = new String[0];

	public AspectRatioAdapter(ItemClickListener itemClickListener, BindingProvider bindingProvider, String aspectRatio) {
		this.itemClickListener = itemClickListener;
		this.bindingProvider = bindingProvider;
		String[] sides = aspectRatio.split(":");
		// A ratio of "4:3" gives 1.333…, so a 300-pixel column yields a 225-pixel image. A string
		// without a colon makes sides[1] throw.
		this.aspectRatio = Float.parseFloat(sides[0]) / Float.parseFloat(sides[1]);
		// The ids are stable only in the sense that getItemId returns the position, so they hold
		// only while the array keeps its order.
		setHasStableIds(true);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Needs the RecyclerView's context, which the constructor does not have.
		classNames = bindingProvider.getClassNamesArray(recyclerView.getContext());
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		DashboardItemBinding binding = DashboardItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
		// Both casts hold only when the parent is the RecyclerView itself and its layout manager
		// is a GridLayoutManager; any other layout manager throws ClassCastException.
		int spanCount = ((GridLayoutManager) ((RecyclerView) parent).getLayoutManager()).getSpanCount();
		// The width is divided by the span count in integers first. A 1080-pixel parent with 3
		// columns gives 360, which at a ratio of 1.5 rounds to 240. A parent that has no width yet
		// starts the image at 0, and the listener below corrects it.
		binding.itemImage.getLayoutParams().height = Math.round(parent.getWidth() / spanCount / aspectRatio);
		// The column count can change after the first layout, so the height follows the width the
		// image is laid out at; the new height is laid out once the current layout is over.
		binding.itemImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(final View image, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int height = Math.round((right - left) / aspectRatio);
				// Comparing first ends the cycle: once the height matches the width, no further
				// layout is requested.
				if (image.getLayoutParams().height != height) {
					image.getLayoutParams().height = height;
					image.post(new Runnable() {
						@Override
						public void run() {
							image.requestLayout();
						}
					});
				}
			}
		});
		final ItemViewHolder viewHolder = new ItemViewHolder(binding);
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The holder is passed rather than a position, so the listener reads the holder's
				// own view and position at tap time.
				itemClickListener.onItemClick(view, viewHolder);
			}
		});
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
		// The position indexes the same class-name array that getItemCount counts.
		bindingProvider.getItemBindingUtils().bind(viewHolder.binding, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return classNames.length;
	}
}
