/*
 * Pairs a text label with the map filter it stands for.
 */
package app.performance.ui;

import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

public class FilterView {

    public PreferencesManager.MapFilter filter;
    public TextView label;

    public FilterView(TextView aLabel, PreferencesManager.MapFilter aFilter) {
        label = aLabel;
        filter = aFilter;
    }
}
