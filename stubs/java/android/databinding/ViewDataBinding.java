/*
 * Stand-in for android.databinding.ViewDataBinding from Google's data binding runtime
 * (com.android.databinding:library), which the package registries don't serve. It keeps only
 * what this app uses: a binding holds the root view of the layout it was made from.
 */
package android.databinding;

import android.view.View;

/**
 * Only the root view is kept here; the library class also schedules and runs bindings, for example
 * through executePendingBindings, which this stub lacks.
 */
public abstract class ViewDataBinding {
	private final View root;

	protected ViewDataBinding(View root) {
		this.root = root;
	}

	public View getRoot() {
		return root;
	}
}
