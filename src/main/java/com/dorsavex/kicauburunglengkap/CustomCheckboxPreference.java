/*
 * Check-box preference whose title may wrap onto several lines instead of being held to a single
 * line.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends CheckBoxPreference {

    public CustomCheckboxPreference(Context context) {
        super(context);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Called when the preference view is bound to its holder
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);

        // Layouts without a view with id android.R.id.title are left unchanged.
        if (titleView != null) {
            // Set the title TextView to display longer text
            titleView.setSingleLine(false);
        }
    }
}
