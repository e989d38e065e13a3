/*
 * Binds a CustomCheckboxPreference with a long title into a preference list row and checks that
 * the title view allows more than one line.
 */
package com.dorsavex.kicauburunglengkap;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomCheckboxPreferenceTest {
	@Test
	public void boundTitleWraps() {
		// Wrapping the context in PreferenceThemeOverlay gives the preference layouts the
		// attributes they read.
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.PreferenceThemeOverlay);
		PreferenceScreen screen = new PreferenceManager(context).createPreferenceScreen(context);
		CustomCheckboxPreference preference = new CustomCheckboxPreference(context);
		preference.setTitle("A long title that needs more than one line");
		screen.addPreference(preference);
		PreferenceGroupAdapter adapter = new PreferenceGroupAdapter(screen);
		RecyclerView list = new RecyclerView(context);
		list.setLayoutManager(new LinearLayoutManager(context));
		// Creating and binding row 0 through the adapter runs the preference's own binding, as a
		// shown list would.
		PreferenceViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
		adapter.bindViewHolder(holder, 0);
		// Checked after binding, so a line limit set while binding is what counts.
		assertTrue(((TextView) holder.findViewById(android.R.id.title)).getMaxLines() > 1);
	}
}
