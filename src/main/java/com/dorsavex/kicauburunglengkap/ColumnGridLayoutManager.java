/*
 * Lets a GridLayoutManager pick its own span count so that each column's pixel width comes close
 * to a reference width per column. When attached to a RecyclerView it searches upward from the
 * requested count and sets the best result; the view is held weakly and cleared on detach. If the
 * view has no width yet, a one-shot global-layout listener reruns the search after layout. The
 * spanCount field mirrors every setSpanCount call and is the starting point for each search.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Helper class that can select the spanCount for a GridLayoutManager
 * to end up with a column width close to a target column width.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Starting point for each search, updated by every setSpanCount call.
     */
    protected int spanCount;

    /**
     * Weak, so the layout manager does not keep a detached view alive.
     */
    protected WeakReference<RecyclerView> recyclerViewRef
            = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Returns the given count unchanged when there is no view, its width is still 0, or adaptive
     * columns are off.
     */
    protected final int computeSpanCount(final int spanCount) {
        final RecyclerView recyclerView = recyclerViewRef.get();

        // Just use the default spanCount
        if (recyclerView == null) {
            return spanCount;
        }

        if (recyclerView.getWidth() == 0) {
            // Width not yet known, call this method back later
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new SpanRefresher(recyclerView));
            return spanCount;
        }
        else {
            Context context = recyclerView.getContext();

            if (DisplayUtils.useAdaptiveColumns(context)) {
                int width = recyclerView.getWidth();

                // Search for the column count that gives us
                // an average column pixel size closest to
                // the recommended column size.
                int recommendedColumnPxWidth =
                        DisplayUtils.getReferenceWidthPx(context) / spanCount;
                int newSpanCount = spanCount;
                int bestDelta = Integer.MAX_VALUE;
                int lastDelta = Integer.MAX_VALUE;

                // Tries at most 9 counts, from spanCount to spanCount + 8, so the result is never
                // below spanCount; on a tie the smaller count is kept.
                for (int i = 0; i < 9; i++) {
                    int possibleSpanCount = spanCount+i;
                    int actualColumnPxWidth = width / possibleSpanCount;

                    int currentDelta = Math.abs(actualColumnPxWidth
                            - recommendedColumnPxWidth);

                    if (currentDelta < bestDelta) {
                        // We found a better pixel width
                        newSpanCount = possibleSpanCount;
                        bestDelta = currentDelta;
                    }
                    else if (currentDelta > lastDelta) {
                        // Minimum fit
                        break;
                    }
                    lastDelta = currentDelta;
                }

                return newSpanCount;
            }
            else {
                recyclerView.getWidth();
                return spanCount;
            }
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        // Recomputed on each attach, since the width and the adaptive setting may differ between
        // attachments.
        this.recyclerViewRef = new WeakReference<RecyclerView>(recyclerView);
        setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView,
                                     RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        this.recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /**
     * Removes itself before recomputing so it runs once; if the view was detached by then,
     * recyclerViewRef is empty and the count stays as it is.
     */
    protected final class SpanRefresher
            implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanRefresher(RecyclerView recyclerView) {
            super();
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            RecyclerView view = recyclerView;

            // Before Jelly Bean only the deprecated removeGlobalOnLayoutListener exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // The view's layout manager is cast to GridLayoutManager, so it must be one.
            GridLayoutManager layoutManager = (GridLayoutManager)
                    this.recyclerView.getLayoutManager();
            layoutManager.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
