/*
 * Fills the list from launcher_titles; a tap passes ActivityLauncher the launcher_activities entry
 * at the same position, together with the tapped title.
 */
package com.solneria.toquesparawhatsapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The app's start: lists the five screens by title and opens the one tapped.
 */
public class LauncherActivity extends SherlockListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.launcher_titles)));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The two arrays pair by position only, so launcher_activities needs an entry for each
        // title, or tapping a row past its end throws ArrayIndexOutOfBoundsException.
        String[] activities = getResources().getStringArray(R.array.launcher_activities);
        ActivityLauncher.launchActivityByName(this, activities[position], (String) list.getItemAtPosition(position));
    }
}
